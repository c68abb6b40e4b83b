/*
 * Runs a one-way send load test: test starts one ProducerThread per requested thread on a fixed
 * pool, and each thread connects its own producer and sends until the shared quota in needSend
 * runs out. The threads record counts and times in one shared stats object. A daemon timer
 * snapshots that object every second into a deque of at most ten entries and, from the tenth
 * second on, prints throughput over that window. test blocks on a latch that each thread releases
 * in its finally block, then takes a last snapshot, prints the totals and exits the JVM.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQProducer;
import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.exception.MQException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProducerOneWay {

    /**
     * Resets sendMsgCount and msgCount, which every ProducerThread of this instance shares, so it
     * is meant for one run per instance; it does not return after the final report because it ends
     * in System.exit.
     */
    public void test(String namesrv, String topicUuid, int sendThreadCount, int msgCount, double messageSize, boolean keyEnable, String brokerName, String authID, String authPWD, String clusterName, String tenantID) {
        System.out.println(String.format("topic %s threadCount %d messageSize %f messageCount %s keyEnable %s brokerName %s"
                , topicUuid, sendThreadCount, messageSize, msgCount, keyEnable, brokerName));

        // Start time for the total printed at the end, which covers thread start, connecting and
        // every send.
        final long beginTime = System.currentTimeMillis();

        sendMsgCount = new AtomicLong(0l);
        this.msgCount = msgCount;
        // 定义步骤同步器资源
        final CountDownLatch countDownLatch = new CountDownLatch(sendThreadCount);
        final StatsBenchmarkOneWayProducer statsBenchmark = new StatsBenchmarkOneWayProducer();
        // Daemon timer, so its thread alone does not keep the JVM alive; both stats tasks below
        // run on this single timer thread.
        final Timer timer = new Timer("BenchmarkTimerThread", true);

        // One pool thread per ProducerThread so all of them send at once; the pool is never shut
        // down, which is why test ends with System.exit.
        ExecutorService sendThreadPool = Executors.newFixedThreadPool(sendThreadCount);
        for(int i = 0; i < sendThreadCount; i++) {
            sendThreadPool.execute(new ProducerThread(namesrv, messageSize, topicUuid, keyEnable,   brokerName, statsBenchmark, countDownLatch, authID, authPWD, clusterName, tenantID));
        }
        // Sliding window of snapshots: the task below appends one per second and drops the oldest
        // past ten, so once full the first and last are about nine seconds apart.
        final ConcurrentLinkedDeque<Long[]> snapshotList = new ConcurrentLinkedDeque<>();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                snapshotList.addLast(statsBenchmark.createSnapshot());
                if (snapshotList.size() > 10) {
                    snapshotList.removeFirst();
                }
            }
        }, 1000, 1000);
        timer.scheduleAtFixedRate(new TimerTask() {
            private void printStats() {
                // Prints only once the window is full, so each periodic line covers the same span
                // of about nine seconds.
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();

                    // Index 0 is used as a time in milliseconds (it is also formatted as the date)
                    // and index 3 is the count printed as Send Succeed; e.g. 4500 more successes
                    // over 9000 ms gives 4500 / 9000 × 1000 = 500 TPS.
                    final long sendTps = (long) (((end[3] - begin[3]) / (double) (end[0] - begin[0])) * 1000L);
                    // The periodic line always prints 0 here; only the final report below computes
                    // an average.
                    double averageRT = 0;

                    // After the two computed values come the last snapshot's raw totals, placed
                    // under the labels in format-string order, e.g. index 2 under Send Failed and
                    // index 10 under Send Total Count.
                    System.out.printf(
                            "[%s] Send TPS: %d Max RT: %d Average RT: %7.3f Send Succeed: %d Send Failed: %d Response Failed: %d Send Ok:%d "
                                    + "Flush Disk Timeout %d Flush Slave Timeout %d Slave Not Available %d Send Total Count %d\n",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end[0]),
                            sendTps,
                            statsBenchmark.getSendMessageMaxRT().get(),
                            averageRT,
                            end[3],
                            end[2],
                            end[4],
                            end[6],
                            end[7],
                            end[8],
                            end[9],
                            end[10]
                    );
                }
            }

            @Override
            public void run() {
                // Catches everything because an exception escaping a TimerTask kills the Timer
                // thread, which would also stop the snapshot task.
                try {
                    this.printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000, 1000);

        try {
            // Waits until every ProducerThread has counted down; if interrupted, the trace is
            // printed and the final report runs early.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Final snapshot after all sends, so the report reaches the last message and the deque is
        // never empty here, even if the run ended before the first timer tick.
        snapshotList.addLast(statsBenchmark.createSnapshot());

        Long[] begin = snapshotList.getFirst();
        Long[] end = snapshotList.getLast();

        // Covers roughly the last ten seconds, not the whole run; if only this final snapshot
        // exists, begin and end are the same, 0 / 0.0 is NaN and the cast yields 0.
        final long sendTps = (long) (((end[3] - begin[3]) / (double) (end[0] - begin[0])) * 1000L);
        // Growth of index 5 divided by growth of index 3, e.g. 9000 over 4500 gives 2.000; with no
        // successes in the window this is NaN.
        double averageRT = (end[5] - begin[5]) / (double) (end[3] - begin[3]);

        System.out.printf(
                "[%s] Send TPS: %d Max RT: %d Average RT: %7.3f Send Succeed: %d Send Failed: %d Response Failed: %d Send Ok:%d "
                        + "Flush Disk Timeout %d Flush Slave Timeout %d Slave Not Available %d Send Total Count %d\n",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end[0]),
                sendTps,
                statsBenchmark.getSendMessageMaxRT().get(),
                averageRT,
                end[3],
                end[2],
                end[4],
                end[6],
                end[7],
                end[8],
                end[9],
                end[10]
        );
        System.out.println("Producer processor takes" + (System.currentTimeMillis()- beginTime) + " ms totally");
        // Stops the JVM; the pool's non-daemon threads would otherwise keep it running.
        System.exit(0);
    }

    public static void main(String[] args) {
        ProducerOneWay producer = new ProducerOneWay();

        // One sending thread, 100000 messages of 1 KiB each, keys from the send second, and no
        // broker name.
        producer.test("10.142.90.28:8477", "reliabilityTopic",
                1, 100000, 1, true, null, "admin", "YOUR_PASSWORD", "defaultMQBrokerCluster", "defaultMQTenantID");


    }

    public static AtomicBoolean stop = new AtomicBoolean(false);
    public static Logger LOGGER = LoggerFactory.getLogger(ProducerOneWay.class);
    /**
     * Shared by every thread and instance; getAndDecrement hands out 1, 0, -1 and so on, which
     * together with the millisecond time keeps producer group names apart.
     */
    public static AtomicLong name = new AtomicLong(1);

    /**
     * Picks each character uniformly from the 62 letters and digits; the int counter is compared
     * against a double, so a fractional length rounds up, e.g. 307.2 gives 308 characters, and a
     * length of 0 or less gives an empty string.
     */
    public static String getRandomString(double length) {
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<length; i++){
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * The body is messageSize × 1024 random ASCII characters, e.g. 1 gives 1024, which is one byte
     * per character in UTF-8; the topic goes first and two empty strings follow it.
     */
    private static MQMessage buildMessage(final double messageSize, final String topicName) {
        MQMessage msg = new MQMessage(topicName,
                "", "",
                getRandomString(messageSize * 1024).getBytes());
        return msg;
    }

    /**
     * 控制发送消息的总量
     */
    private AtomicLong sendMsgCount;
    /**
     * Total sends allowed across all threads; sendMsgCount counts claimed slots, not successful
     * sends.
     */
    private int msgCount;
    /**
     * Returns true while fewer than msgCount sends have been claimed, and claims one, so that
     * threads together never claim more than msgCount.
     */
    private synchronized boolean needSend() {
        if(sendMsgCount.get() < msgCount) {
            sendMsgCount.incrementAndGet();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inner class, so it reaches the enclosing instance's quota through needSend; each instance
     * creates, uses and closes its own producer.
     */
    class ProducerThread implements Runnable{
        String namesrv;
        double msgSize;
        String topic;
        boolean keyEnable;
        StatsBenchmarkOneWayProducer statsBenchmark;
        CountDownLatch countDownLatch;
        String brokerName;
        String authID;
        String authPWD;
        String clusterName;
        String tenantID;


        public ProducerThread(String namesrv, double msgSize, String topic, boolean keyEnable, String brokerName, StatsBenchmarkOneWayProducer statsBenchmark ,CountDownLatch countDownLatch, String authID, String authPWD, String clusterName, String tenantID) {
            this.namesrv = namesrv;
            this.msgSize = msgSize;
            this.topic = topic;
            this.keyEnable = keyEnable;
            this.statsBenchmark = statsBenchmark;
            this.countDownLatch = countDownLatch;
            this.brokerName = brokerName;
            this.authID = authID;
            this.authPWD = authPWD;
            this.clusterName = clusterName;
            this.tenantID = tenantID;
        }

        @Override
        public void run(){
            IMQProducer producer = null;
            try {
                Properties properties = new Properties();
                properties.setProperty("producerGroupName", "stest-p-"+ name.getAndDecrement() +"-" + System.currentTimeMillis());
                // Only the current milliseconds, so two threads that start in the same millisecond
                // get the same instance name.
                properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
                properties.setProperty("namesrvAddr",namesrv);
                properties.setProperty("authId",authID);
                properties.setProperty("authPwd",authPWD);
                properties.setProperty("clusterName",clusterName);
                properties.setProperty("tenantID",tenantID);
                properties.setProperty("sendMaxRetryTimes", "5");
                // 5242880 bytes is 5 × 1024 × 1024; the send timeout is 5000 ms and failed sends
                // are retried up to 5 times.
                properties.setProperty("maxMessageSize", "5242880");
                properties.setProperty("sendMsgTimeout",String.valueOf(5000));
                properties.setProperty("compressMsgBodyOverHowmuch","1");

                producer = CTGMQFactory.createProducer(properties);

                // Stays -1 if connect throws, so the thread sends nothing and only counts down,
                // and the other threads take the remaining quota.
                int result = -1;
                try {
                    result = producer.connect();
                } catch (MQException e2) {
                    e2.printStackTrace();
                }
                if(result == 0) {
                    // A slot is claimed before the message is built, so failed sends still use up
                    // quota.
                    while (needSend()) {
                        MQMessage msg = buildMessage(msgSize, topic);

                        final long beginTimestamp = System.currentTimeMillis();
                        if (keyEnable) {
                            // The key is the send time in whole seconds, e.g. 123456789 ms gives
                            // "123456", so all messages from the same second share one key.
                            msg.setKey(String.valueOf(beginTimestamp / 1000));
                        }
                        // Counted before sending, so it includes sends that fail later.
                        statsBenchmark.getSendTotalCount().incrementAndGet();
                        InetAddress addr = null;
                        try {
                            // Looked up again for each message; if the lookup fails, "localhost"
                            // goes into the key instead.
                            addr = InetAddress.getLocalHost();
                        } catch (UnknownHostException e1) {
                            e1.printStackTrace();
                        }
                        String hostname = addr != null ? addr.getHostName() : "localhost"; //获取本机计算机名称
                        String keyStr = hostname + "-" + statsBenchmark.getMsgKeyNum().incrementAndGet()+"-"+System.currentTimeMillis();
                        // Without keyEnable each message gets this hostname key; with it, the key
                        // set above (the second of the send) stays.
                        if (!keyEnable) {
                            msg.setKey(keyStr);
                        }
                        try {
				            producer.sendOneway(msg);
				            // A 1 ms pause after each send keeps one thread under 1000 sends a
				            // second, and the pause falls inside the time measured below.
				            Thread.sleep(1);
                        } catch (MQException | InterruptedException e) {
                            statsBenchmark.getSendRequestFailedCount().incrementAndGet();
                            e.printStackTrace();
                            continue;
                        }
                        statsBenchmark.getSendRequestSuccessCount().incrementAndGet();
                        // A one-way send gets no reply, so any send that does not throw counts as
                        // both a sent request and a received response.
                        statsBenchmark.getReceiveResponseSuccessCount().incrementAndGet();
                        final long currentRT = System.currentTimeMillis() - beginTimestamp;
                        statsBenchmark.getSendMessageSuccessTimeTotal().addAndGet(currentRT);
                    }
                }
            } finally {
                // Runs on every exit path, including failed connects and exceptions, so the latch
                // in test reaches zero.
                countDownLatch.countDown();
                if (producer != null) {
                    try {
                        producer.close();
                    } catch (MQException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
