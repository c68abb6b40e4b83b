/* Stands in for the APM agent API that the 001 plug-in is written against (the agent is not served by any registry): it records what the plug-in reports so that a run can print it. The weaving itself is not rebuilt. */
package com.tingyun.api.agent.datastore;

import com.tingyun.api.agent.InHeaders;

/** A consumed message as reported: library, host and port it came from, destination, size, headers. */
public final class MessageConsumeParameters {
    private final String library;
    private final String host;
    private final int port;
    private final DestinationType destinationType;
    private final String destinationName;
    private final InHeaders inboundHeaders;
    private final int byteSize;

    private MessageConsumeParameters(Builder builder) {
        this.library = builder.library;
        this.host = builder.host;
        this.port = builder.port;
        this.destinationType = builder.destinationType;
        this.destinationName = builder.destinationName;
        this.inboundHeaders = builder.inboundHeaders;
        this.byteSize = builder.byteSize;
    }

    public static Builder library(String library) {
        Builder builder = new Builder();
        builder.library = library;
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

    public InHeaders getInboundHeaders() {
        return inboundHeaders;
    }

    public int getByteSize() {
        return byteSize;
    }

    @Override
    public String toString() {
        return "consume " + library + " " + host + ":" + port + " " + destinationType + " " + destinationName
            + " " + byteSize + " bytes";
    }

    public static final class Builder {
        private String library;
        private String host;
        private int port;
        private DestinationType destinationType;
        private String destinationName;
        private InHeaders inboundHeaders;
        private int byteSize;

        public Builder instance(String host, int port) {
            this.host = host;
            this.port = port;
            return this;
        }

        public Builder destinationType(DestinationType destinationType) {
            this.destinationType = destinationType;
            return this;
        }

        public Builder destinationName(String destinationName) {
            this.destinationName = destinationName;
            return this;
        }

        public Builder inboundHeaders(InHeaders inboundHeaders) {
            this.inboundHeaders = inboundHeaders;
            return this;
        }

        public Builder byteSize(int byteSize) {
            this.byteSize = byteSize;
            return this;
        }

        public MessageConsumeParameters build() {
            return new MessageConsumeParameters(this);
        }
    }
}
