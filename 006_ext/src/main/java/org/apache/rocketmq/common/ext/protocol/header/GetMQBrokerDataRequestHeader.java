/*
 * Request header that carries one broker address string. checkFields does not validate it.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class GetMQBrokerDataRequestHeader implements CommandCustomHeader {
	/**
	 * Has no not-null marker, unlike most fields in these headers, so it may be left null.
	 */
	String brokerAddr;
	@Override
	public void checkFields() throws RemotingCommandException {
	}
	public String getBrokerAddr() {
		return brokerAddr;
	}
	public void setBrokerAddr(String brokerAddr) {
		this.brokerAddr = brokerAddr;
	}

}
