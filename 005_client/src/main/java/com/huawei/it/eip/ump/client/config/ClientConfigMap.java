/*
 * Keeps a process-wide registry from a client id string to the client object, so other code can
 * find the client behind a given id. Consumer adds itself here under its RocketMQ client id while
 * building its push consumer.
 */
package com.huawei.it.eip.ump.client.config;

import com.huawei.it.eip.ump.client.AbstractClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端配置信息映射表
 */

public class ClientConfigMap {
    /**
     * One static map shared by every caller in the class loader; a plain HashMap, with no locking
     * of its own.
     */
    private static Map<String, AbstractClient> clientConfigMap = new HashMap<String, AbstractClient>();
    
    /**
     * 保存客户端
     * @param clientId
     * @param client
     */
    public static void put(String clientId, AbstractClient client) {
        // A second put with the same id replaces the earlier client.
        clientConfigMap.put(clientId , client);
    }
    
    /**
     * 获取某客户端配置信息
     * @param clientId
     * @return
     */
    public static AbstractClient get(String clientId) {
        // Returns null when the id was never registered or has been removed.
        return clientConfigMap.get(clientId);
    }
    
    /**
     * clientId在Map中是否存在
     * @param clientId
     * @return
     */
    public static boolean containsKey(String clientId) {
        return clientConfigMap.containsKey(clientId);
    }

    /**
     * 删除某个客户端
     * @param clientId
     * @return
     */
    public static AbstractClient remove(String clientId){
        // Returns the removed client, or null if the id was not present.
        return clientConfigMap.remove(clientId);
    }
    
}
