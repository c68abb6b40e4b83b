package com.huawei.it.eip.ump.common.util;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.rocketmq.common.UtilAll;

/**
 * 通用工具
 */
public class CommonUtils {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A mutable copy; null gives an empty map. */
    public static Map<String, String> mapCoppy(Map<String, String> source) {
        return source == null ? new HashMap<String, String>() : new HashMap<String, String>(source);
    }

    /** Inflates a body compressed with zlib. */
    public static byte[] uncompress(byte[] data) throws IOException {
        return UtilAll.uncompress(data);
    }

    /**
     * A message tag must be one of the client's tags ("TagA||TagB"); "*" or no client tags allow
     * any, and a message without a tag always passes.
     */
    public static boolean verifyTags(String clientTags, String messageTags) {
        if (isEmpty(clientTags) || "*".equals(clientTags.trim()) || isEmpty(messageTags)) {
            return true;
        }
        for (String tag : clientTags.split("\\|\\|")) {
            if (tag.trim().equals(messageTags.trim())) {
                return true;
            }
        }
        return false;
    }

    /** Characters other than letters, digits, %, |, _ and - become '-'. */
    public static String formatAppId(String appId) {
        return appId.replaceAll("[^%|a-zA-Z0-9_-]", "-");
    }

    /** Tags as a group-name suffix: "TagA||TagB" gives "TagA_TagB"; "*" or none give "". */
    public static String formatTags(String tags) {
        if (isEmpty(tags) || "*".equals(tags.trim())) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String tag : tags.split("\\|\\|")) {
            if (isNotEmpty(tag)) {
                if (sb.length() > 0) {
                    sb.append('_');
                }
                sb.append(tag.trim().replaceAll("[^%a-zA-Z0-9_-]", "-"));
            }
        }
        return sb.toString();
    }

    /** yyyyMMddHHmmss, the form of a consumer's consume timestamp. */
    public static String timeMillisToHumanString3(long millis) {
        return UtilAll.timeMillisToHumanString3(millis);
    }
}
