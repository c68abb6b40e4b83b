/*
 * Prints topic-deletion progress verbatim, info messages to standard output and errors to standard
 * error, adding no newline.
 */
package org.apache.rocketmq.tools.admin.api;

public class DeleteTopicCallBackSystemOutImpl implements DeleteTopicCallBack {

	@Override
	public void onProgressInfoOutput(String progressInfo) {
		System.out.printf("%s", progressInfo);
	}

	@Override
	public void onProgressErrorOutput(String progressInfo) {
		System.err.printf("%s", progressInfo);
	}
    
}
