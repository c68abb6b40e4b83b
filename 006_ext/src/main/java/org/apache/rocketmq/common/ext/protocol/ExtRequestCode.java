package org.apache.rocketmq.common.ext.protocol;

/**
 * Request codes of the broker extensions, above the codes RocketMQ itself uses.
 */
public class ExtRequestCode {
    public static final int GET_COMMITLOG_INFO = 2001;
    public static final int GET_CONSUME_QUEUE_INFO = 2002;
    public static final int ADD_SUBSCRIPTION_GROUP_ALLOWD_TOPIC = 2003;
    public static final int ADD_PUBLISH_GROUP_ALLOWD_TOPIC = 2004;
    public static final int DELETE_CONSUMER_RELATION = 2005;
    /** Sent by an admin tool to the broker, and by the broker on to the client. */
    public static final int MODIFY_CLIENT_LOGGER_LEVEL = 2006;
}
