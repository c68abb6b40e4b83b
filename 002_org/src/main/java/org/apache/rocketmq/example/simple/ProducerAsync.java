/*
 * Sends num asynchronous messages of random text to one topic and closes the producer once every
 * send has been reported as succeeded or failed. Optional arguments override, in order, the name
 * server address, topic, message count, body size in kilobytes and tag. The loop submits sends and
 * the success and failure callbacks update two shared atomic counters. The loop ends when count
 * plus failed equals num. If connect returns anything other than 0, nothing is sent and the code
 * goes straight to close.
 */
package org.apache.rocketmq.example.simple;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQProducer;
import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendCallback;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;

import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class ProducerAsync {
    /**
     * The number of sends confirmed through onSuccess. The callbacks and the send loop both touch
     * it, so it is an AtomicInteger.
     */
    static AtomicInteger count = new AtomicInteger();
    /**
     * Failed sends, incremented both from onException and when sendAsync itself throws
     * MQException.
     */
    static AtomicInteger failed = new AtomicInteger();
    public static void main(String[] args) throws  MQException {
        String namesrvAddr = (args.length >= 1) ? args[0] :"127.0.0.1:8876";
        final String topic = (args.length >= 2) ? args[1] :"topictest661";
        // A non-numeric third or fourth argument makes Integer.parseInt throw
        // NumberFormatException before any connection is made.
        final int num = (args.length >= 3) ? Integer.parseInt(args[2]) : 100000;
        // The body has 1024 times size characters; with the default of 1 that is 1024. The
        // characters are ASCII letters and digits, so the byte count equals the character count in
        // common charsets.
        final int size = (args.length >= 4) ? Integer.parseInt(args[3]) : 1; // 单位 K
        final String tag = (args.length >= 5) ? args[4] :"";

        IMQProducer producer = null;
        Properties properties = new Properties();
        properties.setProperty("producerGroupName", "stest-p-" + System.currentTimeMillis());
        properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
        properties.setProperty("namesrvAddr", namesrvAddr);
        properties.setProperty("authId", "admin");
        properties.setProperty("authPwd", "<auth-password>");
        properties.setProperty("maxMessageSize", "5242880");
        properties.setProperty("clusterName", "defaultMQBrokerCluster");
        properties.setProperty("tenantID", "defaultMQTenantID");
        properties.setProperty("sendMaxRetryTimes", "5");
        properties.setProperty("sendMsgTimeout", String.valueOf(5000));
        properties.setProperty("compressMsgBodyOverHowmuch", String.valueOf(4096));

        producer = CTGMQFactory.createProducer(properties);
        int connect = producer.connect();
        if (connect == 0) {
            System.out.println("start producer");
            long startWorkTime = System.currentTimeMillis();
            // count grows in onSuccess and failed on a failed send, so the loop ends once each of
            // the num sends has succeeded or failed; sendCount counts submissions.
            for (int sendCount = 0;count.get() + failed.get() < num;sendCount++) {
                // The key is the current success count as text, so messages built while callbacks
                // are still pending can share a key.
                MQMessage mqMessage = new MQMessage(topic, count.get()+"", tag, null);
                mqMessage.setBody(getRandomString(1024 * size).getBytes());
                try {
                    // No more than num sends are submitted; after that the loop only waits for
                    // the callbacks of the sends still pending.
                    if(sendCount<num)
                    producer.sendAsync(mqMessage, new MQSendCallback() {
                        @Override
                        public void onSuccess(MQSendResult sendResult) {
                            // addAndGet returns the new total, so the first confirmed send prints
                            // NO 1 and the one that brings count to num prints NO num.
                            String content = "NO " + count.addAndGet(1) + " " + sendResult.getSendStatus() + " , send to topic:" + topic + " ,msgId:" + sendResult.getMessageID();
                            System.out.println(content);
                            // Only the callback that brings count to exactly num prints the
                            // elapsed time. If even one send failed, for example 1 of 100000,
                            // count stops at 99999 and this line is never printed.
                            if(count.get()==num){
                                System.out.println("end send and producer cost "+(System.currentTimeMillis()-startWorkTime)+" ms");
                            }
                        }

                        @Override
                        public void onException(Throwable e) {
                            failed.incrementAndGet();
                            System.out.println("send fail");
                        }
                    } );
                } catch (MQException e) {
                    // A send rejected synchronously is counted as failed at once, so the totals
                    // can still add up to num.
                    failed.incrementAndGet();
                    e.printStackTrace();
                }
                // Checked at the end of each pass as well as in the for condition, so the loop
                // leaves as soon as the totals reach num.
                if(count.get() + failed.get()==num){
                    break;
                }
            }
        }
        // Reached whether or not connect returned 0, and after the loop has seen all num outcomes.
        producer.close();
    }

    /**
     * Builds a string of the given length, each character drawn from the 62 letters and digits in
     * str. nextInt(62) yields 0 to 61, exactly the valid indices of str. A new Random is created
     * for each call, and a length of 0 returns an empty string.
     */
    public  static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
