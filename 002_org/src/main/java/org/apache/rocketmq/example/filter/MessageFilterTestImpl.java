/*
 * Implements RocketMQ's MessageFilter and decides for each message from its tag alone.
 */
package org.apache.rocketmq.example.filter;

import org.apache.rocketmq.common.filter.FilterContext;
import org.apache.rocketmq.common.filter.MessageFilter;
import org.apache.rocketmq.common.message.MessageExt;

public class MessageFilterTestImpl implements MessageFilter {
	public boolean match(MessageExt msg, FilterContext context) {
        // only messages tagged "TagA" pass the filter
        String tag = msg.getTags();
         // Calling equals on the literal makes a message with no tag (null) fail the match instead
         // of throwing.
         if ("TagA".equals(tag))
         {
                 return true;
        }

        return false;
    }
}
