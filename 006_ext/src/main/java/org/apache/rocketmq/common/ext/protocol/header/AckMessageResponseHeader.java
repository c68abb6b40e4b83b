/*
 * Empty response header for an ack reply. It has no fields, and checkFields validates nothing, so
 * it never throws.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class AckMessageResponseHeader implements CommandCustomHeader{
	@Override
	public void checkFields() throws RemotingCommandException {
	}
}
