/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The current action (transaction): its name, whether it is ignored, and the saved message parameters. */
public final class Action {
    private volatile String actionName;
    private volatile boolean ignored;
    private final List<Map<String, Object>> messageParameters =
        Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public void setActionName(ActionNamePriority priority, boolean override, String category, String name) {
        this.actionName = category + "/" + name;
    }

    public void ignore() {
        this.ignored = true;
    }

    public void saveMessageParameters(Map<String, Object> parameters) {
        messageParameters.add(parameters);
    }

    public String getActionName() {
        return actionName;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public List<Map<String, Object>> getMessageParameters() {
        synchronized (messageParameters) {
            return new ArrayList<Map<String, Object>>(messageParameters);
        }
    }

    void reset() {
        actionName = null;
        ignored = false;
        messageParameters.clear();
    }
}
