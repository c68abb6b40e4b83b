package org.apache.rocketmq.tools.admin.api;

/**
 * 删除Topic 的 CallBack，供API 集成 Topic删除操作进度提供支持
 * 
 *
 */
public interface DeleteTopicCallBack {
    /**
     * Receives each informational progress message while a topic is being deleted.
     */
    void onProgressInfoOutput(String progressInfo);
    
    /**
     * Receives each error message while a topic is being deleted.
     */
    void onProgressErrorOutput(String progressInfo);
}
