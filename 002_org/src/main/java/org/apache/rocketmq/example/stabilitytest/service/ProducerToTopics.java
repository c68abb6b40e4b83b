/*
 * Runs a multi-topic send load test: test starts one ProducerThread per topic, and thread i sends
 * to the topic named from topicGroup and i until the shared quota in needSend runs out. Each
 * thread configures its own producer with setters, sends synchronously with a pause after each
 * send, and records counts, total time and the largest response time in one shared stats object. A
 * daemon timer snapshots those stats each second into a ten-entry deque and, from the tenth second
 * on, prints throughput and average RT for that window. test waits on a latch that each thread
 * counts down, prints a final report and exits the JVM.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;
import com.ctg.mq.api.impl.MQProducerImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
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
import org.apache.rocketmq.example.util.Utils;

public class ProducerToTopics {

    /**
     * Resets the quota fields that this instance's threads share and ends with System.exit;
     * topicNum sets both the thread count and the number of topics.
     */
    public void test(String namesrv, String topicGroup, int topicNum, int msgCount, double messageSize, boolean keyEnable, String userName, String passwd, String clusterName, String tenantID) {
        System.out.println(String.format("topicGroup %s topicNum %d  messageSize %f messageCount %s keyEnable %s"
                , topicGroup, topicNum, messageSize , msgCount, keyEnable));

        sendMsgCount = new AtomicLong(0l);
        this.msgCount = msgCount;
        // 定义步骤同步器资源
        final CountDownLatch countDownLatch = new CountDownLatch(topicNum);
        final StatsBenchmarkProducer statsBenchmark = new StatsBenchmarkProducer();
        final Timer timer = new Timer("BenchmarkTimerThread", true);

        // Exactly topicNum threads, one per topic, all sending at once; a topicNum of 0 throws
        // IllegalArgumentException here because a fixed pool needs at least one thread.
        ExecutorService sendThreadPool = Executors.newFixedThreadPool(topicNum);
        for(int i = 0; i < topicNum; i++) {
            sendThreadPool.execute(new ProducerThread(namesrv, messageSize, topicGroup, i, keyEnable,  statsBenchmark, countDownLatch, userName, passwd,clusterName,  tenantID));
        }
        // Holds at most ten per-second snapshots, so the periodic figures cover about nine
        // seconds.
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
                if (snapshotList.size() >= 10) {
                    Long[] begin = snapshotList.getFirst();
                    Long[] end = snapshotList.getLast();

                    // E.g. 18 more successes at index 3 over 9000 ms at index 0 gives 18 / 9000 ×
                    // 1000 = 2 TPS.
                    final long sendTps = (long) (((end[3] - begin[3]) / (double) (end[0] - begin[0])) * 1000L);
                    // E.g. growth of 9000 at index 5 over 18 successes gives 500.000; with no
                    // successes in the window this is 0 / 0.0, which is NaN.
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
                }
            }

            @Override
            public void run() {
                try {
                    // An exception escaping a TimerTask would kill the shared Timer thread and
                    // stop the snapshots, so it is caught here.
                    this.printStats();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000, 1000);

        try {
            // Blocks until every topic thread has finished; an interrupt only prints the trace
            // before the report.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Final snapshot after the last send; it also ensures the deque is not empty even when the
        // run was shorter than one timer tick.
        snapshotList.addLast(statsBenchmark.createSnapshot());

        Long[] begin = snapshotList.getFirst();
        Long[] end = snapshotList.getLast();

        // If the run ended before the first tick, begin and end are the same snapshot and the NaN
        // ratio casts to 0.
        final long sendTps = (long) (((end[3] - begin[3]) / (double) (end[0] - begin[0])) * 1000L);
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
        // Stops the JVM, since the pool's non-daemon threads are never shut down.
        System.exit(0);
    }

    public static void main(String[] args) {
        ProducerToTopics producer = new ProducerToTopics();
        // Ten topics, stablilityTopicA_0 to stablilityTopicA_9, one million messages in total
        // shared between them, 0.3 KiB bodies and keys from the send second.
        producer.test("10.142.90.28:7876", "stablilityTopicA",
                10, 1000000, 0.3, true, "admin", "YOUR_PASSWORD", "defaultMQBrokerCluster", "defaultMQTenantID");
    }

    public static AtomicBoolean stop = new AtomicBoolean(false);
    public static Logger LOGGER = LoggerFactory.getLogger(ProducerToTopics.class);
    /**
     * Shared by every thread; getAndDecrement yields 1, 0, -1 and so on, so group names differ
     * between threads.
     */
    public static AtomicLong name = new AtomicLong(1);



    /**
     * 控制发送消息的总量
     */
    private AtomicLong sendMsgCount;
    private int msgCount;
    /**
     * Synchronized so the check and the increment act as one step; otherwise two threads could
     * both pass at msgCount - 1 and send one message over the quota.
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
     * Reads the enclosing instance's quota through needSend; each thread creates, uses and closes
     * its own producer.
     */
    class ProducerThread implements Runnable{
        String namesrv;
        double msgSize;
        String topicGroup;
        int topicIndex;
        boolean keyEnable;
        StatsBenchmarkProducer statsBenchmark;
        CountDownLatch countDownLatch;
        String authID;
        String authPWD;
        String clusterName;
        String tenantID;

        /**
         * topicIndex is this thread's index, which picks its topic.
         */
        public ProducerThread(String namesrv, double msgSize, String topicGroup, int topicIndex,  boolean keyEnable, StatsBenchmarkProducer statsBenchmark ,CountDownLatch countDownLatch, String authID, String authPWD, String clusterName, String tenantID) {
            this.namesrv = namesrv;
            this.msgSize = msgSize;
            this.topicGroup = topicGroup;
            this.keyEnable = keyEnable;
            this.statsBenchmark = statsBenchmark;
            this.countDownLatch = countDownLatch;
            this.topicIndex = topicIndex;
            this.authID = authID;
            this.authPWD = authPWD;
            this.clusterName = clusterName;
            this.tenantID = tenantID;
        }

        @Override
        public void run(){
            MQProducerImpl producer = null;
            try {
                // The producer group name is unique per thread: the decreasing counter plus the
                // current milliseconds.
                producer = new MQProducerImpl(namesrv, "stest-p-"+ name.getAndDecrement() +"-" + System.currentTimeMillis());
                producer.setAuthID(authID);
                producer.setAuthPWD(authPWD);
                producer.setClusterName(clusterName);
                producer.setTenantID(tenantID);
                // 5242880 bytes is 5 × 1024 × 1024; the send timeout is 5000 ms.
                producer.setMaxMessageSize(5242880);
                producer.setSendMsgTimeout(5000);
                // Stays -1 if connect throws; this thread's topic then gets no messages, while the
                // other threads use up the shared quota on their own topics.
                int result = -1;
                try {
                    result = producer.connect();
                    // Printed whenever connect does not throw, even if it returns a value other
                    // than 0.
                    System.out.println("启动一个生产者");
                } catch (MQException e2) {
                    e2.printStackTrace();
                }
                if(result == 0) {
                    while (needSend()) {
                        // The slot is claimed before sending, so failures still use up quota.
                        // For example, "stablilityTopicA" and index 3 give topic
                        // "stablilityTopicA_3".
                        MQMessage msg = Utils.buildMessage(msgSize, topicGroup + "_" + topicIndex);

                        final long beginTimestamp = System.currentTimeMillis();
                        if (keyEnable) {
                            // Whole seconds of the send time, e.g. 123456789 ms gives "123456", so
                            // messages from the same second share a key.
                            msg.setKey(String.valueOf(beginTimestamp / 1000));
                        }
                        // Counted before sending, so it includes sends that fail later.
                        statsBenchmark.getSendTotalCount().incrementAndGet();
                        InetAddress addr = null;
                        try {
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
                        MQSendResult sendResult = null;
                        try {
                            // Synchronous send; the random pause after it falls inside the RT
                            // measured below.
                            sendResult = producer.send(msg);
                            Thread.sleep(Utils.getRandomInt(1000));
                        } catch (MQException | InterruptedException e) {
                            statsBenchmark.getSendRequestFailedCount().incrementAndGet();
                            e.printStackTrace();
                            continue;
                        }
                        // A null result counts as neither a success nor a failure.
                        if (sendResult != null) {
                            statsBenchmark.getSendRequestSuccessCount().incrementAndGet();
                            statsBenchmark.getReceiveResponseSuccessCount().incrementAndGet();
                            final long currentRT = System.currentTimeMillis() - beginTimestamp;
                            statsBenchmark.getSendMessageSuccessTimeTotal().addAndGet(currentRT);
                            // Lock-free max: compareAndSet is retried until the stored value is at
                            // least currentRT; e.g. with 40 stored and threads at 55 and 70, if 70
                            // wins, the 55 thread rereads 70 and stops.
                            long prevMaxRT = statsBenchmark.getSendMessageMaxRT().get();
                            while (currentRT > prevMaxRT) {
                                boolean updated = statsBenchmark.getSendMessageMaxRT().compareAndSet(prevMaxRT, currentRT);
                                if (updated) {
                                    break;
                                }
                                prevMaxRT = statsBenchmark.getSendMessageMaxRT().get();
                            }
                        }
                    }
                }
            } finally {
                // Runs on every exit path, so the latch in test reaches zero even after a failed
                // connect.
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
