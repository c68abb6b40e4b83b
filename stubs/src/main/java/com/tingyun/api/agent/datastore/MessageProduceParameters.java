/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent.datastore;

import com.tingyun.api.agent.OutHeaders;

/** A produced message as reported: library, name-server host and port, destination, size, headers. */
public final class MessageProduceParameters {
    private final String library;
    private final String host;
    private final int port;
    private final DestinationType destinationType;
    private final String destinationName;
    private final OutHeaders outboundHeaders;
    private volatile int byteSize;

    private MessageProduceParameters(Builder builder) {
        this.library = builder.library;
        this.host = builder.host;
        this.port = builder.port;
        this.destinationType = builder.destinationType;
        this.destinationName = builder.destinationName;
        this.outboundHeaders = builder.outboundHeaders;
        this.byteSize = builder.byteSize;
    }

    public static Builder library(String library, String host, int port) {
        Builder builder = new Builder();
        builder.library = library;
        builder.host = host;
        builder.port = port;
        return builder;
    }

    public String getLibrary() {
        return library;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public DestinationType getDestinationType() {
        return destinationType;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public OutHeaders getOutboundHeaders() {
        return outboundHeaders;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    @Override
    public String toString() {
        return "produce " + library + " " + host + ":" + port + " " + destinationType + " " + destinationName
            + " " + byteSize + " bytes";
    }

    public static final class Builder {
        private String library;
        private String host;
        private int port;
        private DestinationType destinationType;
        private String destinationName;
        private OutHeaders outboundHeaders;
        private int byteSize;

        public Builder destinationType(DestinationType destinationType) {
            this.destinationType = destinationType;
            return this;
        }

        public Builder destinationName(String destinationName) {
            this.destinationName = destinationName;
            return this;
        }

        public Builder outboundHeaders(OutHeaders outboundHeaders) {
            this.outboundHeaders = outboundHeaders;
            return this;
        }

        public Builder byteSize(int byteSize) {
            this.byteSize = byteSize;
            return this;
        }

        public MessageProduceParameters build() {
            return new MessageProduceParameters(this);
        }
    }
}
