/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.agent.proxy;

import com.tingyun.api.agent.Agent;
import com.tingyun.api.agent.Tingyun;

public final class AgentProxy {
    /** Attributes added to the current action. */
    public static final PrivateApi privateApi = new PrivateApi();

    private AgentProxy() {
    }

    public static Agent getAgent() {
        return Tingyun.getAgent();
    }

    public static final class PrivateApi {
        public void addCustomAttribute(String key, Object value) {
            Tingyun.getAgent().addCustomAttribute(key, value);
        }
    }
}
