package org.apache.rocketmq.common.ext.protocol.body;

/**
 * One entry of a {@link BDBOffsetBody} list.
 */
public class BDBOffsetMessage {
}
