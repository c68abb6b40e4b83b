/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent;

import java.util.concurrent.ConcurrentHashMap;

/** Agent settings; a key not set here is read from the system property of the same name. */
public final class Config {
    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public Object getValue(String key, Object defaultValue) {
        Object value = values.get(key);
        if (value == null && System.getProperty(key) != null) {
            value = defaultValue instanceof Boolean ? Boolean.valueOf(System.getProperty(key)) : System.getProperty(key);
        }
        return value != null ? value : defaultValue;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
