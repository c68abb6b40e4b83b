/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent;

public enum HeaderType {
    MESSAGE
}
