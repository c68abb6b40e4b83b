/*
 * Response header reporting the progress of a consumer offset reset as one
 * ResetConsumeOffsetStatus value. That value runs from RUNNING to FINISH or one of the ERROR
 * cases.
 */
package org.apache.rocketmq.common.ext.protocol.header;

import org.apache.rocketmq.common.ext.protocol.consume.ResetConsumeOffsetStatus;
import org.apache.rocketmq.remoting.CommandCustomHeader;
import org.apache.rocketmq.remoting.exception.RemotingCommandException;

public class QueryResetConsumerOffsetResponseHeader implements CommandCustomHeader {

	/**
	 * Holds the enum itself rather than a string. It has no default and no not-null marker, so it
	 * stays null until set.
	 */
	private ResetConsumeOffsetStatus resetConsumeOffsetStatus;

	@Override
	public void checkFields() throws RemotingCommandException {

	}

	public ResetConsumeOffsetStatus getResetConsumeOffsetStatus() {
		return resetConsumeOffsetStatus;
	}

	public void setResetConsumeOffsetStatus(ResetConsumeOffsetStatus resetConsumeOffsetStatus) {
		this.resetConsumeOffsetStatus = resetConsumeOffsetStatus;
	}
}
