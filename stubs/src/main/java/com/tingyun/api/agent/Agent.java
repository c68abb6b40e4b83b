/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.tingyun.agent.proxy.TracedMethod;
import com.tingyun.api.agent.datastore.MessageConsumeParameters;
import com.tingyun.api.agent.datastore.MessageProduceParameters;

/** The one agent of this JVM, holding everything the plug-in reported since the last reset. */
public final class Agent {
    /** The header in which the agent carries its trace id from producer to consumer. */
    public static final String TRACE_HEADER = "X-Agent-Trace-Id";

    static final Agent INSTANCE = new Agent();

    private final Logger logger = new Logger();
    private final Config config = new Config();
    private final Action action = new Action();
    final List<External> externals = Collections.synchronizedList(new ArrayList<External>());
    final Map<String, Object> customAttributes = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    private Agent() {
    }

    public Logger getLogger() {
        return logger;
    }

    public Config getConfig() {
        return config;
    }

    public Action getAction() {
        return action;
    }

    /**
     * The traced method of the current call. A reported produce writes a new trace id into the
     * message's headers; a reported consume reads the trace id the message carries.
     */
    public TracedMethod getTracedMethod() {
        return new TracedMethod() {
            @Override
            public void reportAsExternal(Object parameters) {
                String traceId = null;
                if (parameters instanceof MessageProduceParameters
                    && ((MessageProduceParameters) parameters).getOutboundHeaders() != null) {
                    traceId = java.util.UUID.randomUUID().toString();
                    ((MessageProduceParameters) parameters).getOutboundHeaders().setHeader(TRACE_HEADER, traceId);
                } else if (parameters instanceof MessageConsumeParameters
                    && ((MessageConsumeParameters) parameters).getInboundHeaders() != null) {
                    traceId = ((MessageConsumeParameters) parameters).getInboundHeaders().getHeader(TRACE_HEADER);
                }
                externals.add(new External(parameters, traceId));
            }
        };
    }

    /** One external call as reported, with the trace id written (produce) or read (consume). */
    public static final class External {
        public final Object parameters;
        public final String traceId;

        External(Object parameters, String traceId) {
            this.parameters = parameters;
            this.traceId = traceId;
        }

        @Override
        public String toString() {
            return parameters + ", trace id " + traceId;
        }
    }

    /** The external calls reported, in order. */
    public List<External> getExternals() {
        synchronized (externals) {
            return new ArrayList<External>(externals);
        }
    }

    public Map<String, Object> getCustomAttributes() {
        synchronized (customAttributes) {
            return new LinkedHashMap<String, Object>(customAttributes);
        }
    }

    public void addCustomAttribute(String key, Object value) {
        customAttributes.put(key, value);
    }

    /** Forgets everything recorded. */
    public void reset() {
        externals.clear();
        customAttributes.clear();
        action.reset();
    }
}
