/*
 * Runs a synchronous-send load test. test starts sendThreadCount ProducerThreads, each with its
 * own connected producer. Each thread loops on needSend, builds a random-body message, sends it,
 * and records the outcome and response time in one shared StatsBenchmarkProducer. Meanwhile a
 * daemon timer takes a snapshot every second and, from the tenth second on, prints the rate
 * between the oldest and newest of the last 10. Each thread counts down the latch when it stops,
 * also after a failed connect. test then prints a final report over the kept window and exits the
 * JVM.
 */
package org.apache.rocketmq.example.stabilitytest.service;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQProducer;
import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.rocketmq.example.util.Utils;

/**
 * Load test for synchronous sends. All sender threads share a single quota of msgCount messages,
 * report into one stats object, and count each send status the printed columns name.
 */
public class Producer {

    /**
     * Shared by all Producer instances and only decremented, so group names carry 1, 0, -1 and
     * onward; the timestamp added next to it keeps names apart across runs.
     */
    public static AtomicLong name = new AtomicLong(1);

    /**
     * Messages claimed so far out of msgCount; test resets it to 0 on each call.
     */
    private AtomicLong sendMsgCount;
    private int msgCount;

    public void test(String namesrv, String topic, int sendThreadCount, int msgCount, double messageSize, boolean keyEnable, String brokerName, String authID, String authPWD, String clusterName, String tenantID) {
        System.out.println(String.format("topic %s threadCount %d messageSize %f messageCount %s keyEnable %s brokerName %s"
                , topic, sendThreadCount, messageSize, msgCount, keyEnable, brokerName));
        final long beginTime = System.currentTimeMillis();
        // Both quota fields are set before any thread starts, so needSend always sees this run's
        // values.
        sendMsgCount = new AtomicLong(0L);
        this.msgCount = msgCount;
        final CountDownLatch countDownLatch = new CountDownLatch(sendThreadCount);
        final StatsBenchmarkProducer statsBenchmark = new StatsBenchmarkProducer();
        final Timer timer = new Timer("BenchmarkTimerThread", true);

        ExecutorService sendThreadPool = Executors.newFixedThreadPool(sendThreadCount);
        for (int i = 0; i < sendThreadCount; i++) {
            sendThreadPool.execute(new ProducerThread(namesrv, messageSize, topic, keyEnable, statsBenchmark, countDownLatch, authID, authPWD, clusterName, tenantID));
        }
        // A concurrent deque, because the main thread appends the final snapshot while the timer
        // thread may still be adding and removing.
        final ConcurrentLinkedDeque<Long[]> snapshotList = new ConcurrentLinkedDeque<>();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                snapshotList.addLast(statsBenchmark.createSnapshot());
                // Caps the window at 10 snapshots, as in ConsumerV2Pull.StatsPrinter.
                if (snapshotList.size() > 10) {
                    snapshotList.removeFirst();
                }
            }
        }, 1000, 1000);
        // Starts after 10 s and prints only once 10 snapshots exist, so each periodic rate spans
        // the same 9-second window. The catch keeps one failed print from stopping the timer,
        // since a Timer thread ends for good when a task throws.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (snapshotList.size() >= 10) {
                        printStats(snapshotList.getFirst(), snapshotList.getLast(), statsBenchmark);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000, 1000);

        try {
            // Returns once every thread has counted down, including threads that quit because
            // connect failed; an interrupt only prints its trace and falls through to the report.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Adds the closing state so that the last report reaches the end of the run. If the timer
        // had taken no snapshot yet, first and last are this one array. The time span is then 0,
        // the double divisions give NaN, TPS prints as 0 and average RT as NaN.
        snapshotList.addLast(statsBenchmark.createSnapshot());
        printStats(snapshotList.getFirst(), snapshotList.getLast(), statsBenchmark);
        System.out.println("Producer processor takes" + (System.currentTimeMillis() - beginTime) + " ms totally");
        // Ends the JVM, which also stops the pool's idle non-daemon workers, so test never returns
        // normally.
        System.exit(0);
    }

    static void printStats(Long[] begin, Long[] end, StatsBenchmarkProducer statsBenchmark) {
        // Index 3 (successful sends) over index 0 (time). Example: 500 more successes across 9000
        // ms give (500 / 9000.0) * 1000 = 55.5, truncated to 55.
        final long sendTps = (long) (((end[3] - begin[3]) / (double) (end[0] - begin[0])) * 1000L);
        // Mean ms per successful send in the window. Example: an RT total rising by 2500 over
        // those 500 successes prints 5.000; with no new successes the result is NaN.
        final double averageRT = (end[5] - begin[5]) / (double) (end[3] - begin[3]);
        // Max RT is read live from the counter, not from the snapshots, so it is the highest of
        // the whole run so far, not of the window.
        System.out.printf(
                "[%s] Send TPS: %d Max RT: %d Average RT: %7.3f Send Succeed: %d Send Failed: %d Response Failed: %d Send Ok:%d "
                        + "Flush Disk Timeout %d Flush Slave Timeout %d Slave Not Available %d Send Total Count %d\n",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end[0]),
                sendTps, statsBenchmark.getSendMessageMaxRT().get(), averageRT,
                end[3], end[2], end[4], end[6], end[7], end[8], end[9], end[10]);
    }

    /** Claims one message of the shared quota; false once msgCount messages are claimed. */
    synchronized boolean needSend() {
        // The check and the increment both happen under this object's lock, so all threads
        // together claim exactly msgCount slots. Example: msgCount 5 with 3 threads gives 5 true
        // results in total.
        if (sendMsgCount.get() < msgCount) {
            sendMsgCount.incrementAndGet();
            return true;
        }
        return false;
    }

    /**
     * An inner class, so run reaches needSend and the quota of the enclosing Producer; all threads
     * of one test share that quota.
     */
    class ProducerThread implements Runnable {
        String namesrv;
        double msgSize;
        String topic;
        boolean keyEnable;
        StatsBenchmarkProducer statsBenchmark;
        CountDownLatch countDownLatch;
        String authID;
        String authPWD;
        String clusterName;
        String tenantID;

        public ProducerThread(String namesrv, double msgSize, String topic, boolean keyEnable, StatsBenchmarkProducer statsBenchmark, CountDownLatch countDownLatch, String authID, String authPWD, String clusterName, String tenantID) {
            this.namesrv = namesrv;
            this.msgSize = msgSize;
            this.topic = topic;
            this.keyEnable = keyEnable;
            this.statsBenchmark = statsBenchmark;
            this.countDownLatch = countDownLatch;
            this.authID = authID;
            this.authPWD = authPWD;
            this.clusterName = clusterName;
            this.tenantID = tenantID;
        }

        @Override
        public void run() {
            // Stays null if building the properties or the producer throws; finally then only
            // counts down.
            IMQProducer producer = null;
            try {
                Properties properties = new Properties();
                // Each thread gets its own group and instance name, so the threads act as separate
                // producers.
                properties.setProperty("producerGroupName", "stest-p-" + name.getAndDecrement() + "-" + System.currentTimeMillis());
                properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
                properties.setProperty("namesrvAddr", namesrv);
                properties.setProperty("authId", authID);
                properties.setProperty("authPwd", authPWD);
                properties.setProperty("clusterName", clusterName);
                properties.setProperty("tenantID", tenantID);
                properties.setProperty("sendMaxRetryTimes", "5");
                // 5242880 bytes is 5 * 1024 * 1024, a 5 MiB cap on message size.
                properties.setProperty("maxMessageSize", "5242880");
                properties.setProperty("sendMsgTimeout", String.valueOf(5000));
                producer = CTGMQFactory.createProducer(properties);
                int result = -1;
                try {
                    result = producer.connect();
                } catch (MQException e) {
                    e.printStackTrace();
                }
                // A failed connect returns at once; finally still counts down, so test's await
                // does not hang on this thread.
                if (result != 0) {
                    System.out.println("init producer error,exit.....code:" + result);
                    return;
                }
                // The fallback used in keys when the local host name can't be resolved.
                String hostname = "localhost";
                try {
                    hostname = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // Each pass claims one quota slot before it builds the message.
                while (needSend()) {
                    MQMessage msg = Utils.buildMessage(msgSize, topic);
                    final long beginTimestamp = System.currentTimeMillis();
                    if (keyEnable) {
                        // Host name, a number from the shared counter, and the start time; the
                        // shared counter keeps keys unique across this run's threads.
                        msg.setKey(hostname + "-" + statsBenchmark.getMsgKeyNum().incrementAndGet() + "-" + beginTimestamp);
                    }
                    // Counted before sending, so this is a count of attempts, failures included.
                    statsBenchmark.getSendTotalCount().incrementAndGet();
                    MQSendResult sendResult;
                    try {
                        sendResult = producer.send(msg);
                    } catch (MQException e) {
                        // A failed send has already used its quota slot, so it is not retried, and
                        // the run ends with fewer than msgCount successes.
                        statsBenchmark.getSendRequestFailedCount().incrementAndGet();
                        e.printStackTrace();
                        continue;
                    }
                    // The two success counters move together, so the printed Send Succeed and the
                    // response count agree.
                    statsBenchmark.getSendRequestSuccessCount().incrementAndGet();
                    statsBenchmark.getReceiveResponseSuccessCount().incrementAndGet();
                    switch (sendResult.getSendStatus()) {
                        case SEND_OK:
                            statsBenchmark.getSendOkCount().incrementAndGet();
                            break;
                        case FLUSH_DISK_TIMEOUT:
                            statsBenchmark.getFlushDiskTimeoutCount().incrementAndGet();
                            break;
                        case FLUSH_SLAVE_TIMEOUT:
                            statsBenchmark.getFlushSlaveTimeoutCount().incrementAndGet();
                            break;
                        // Catches SLAVE_NOT_AVAILABLE and any other status, so each successful
                        // send lands in exactly one of the four status counters.
                        default:
                            statsBenchmark.getSlaveNotAvailableCount().incrementAndGet();
                            break;
                    }
                    // Timed from before the key and the send to after the status count; failed
                    // sends add no RT.
                    final long currentRT = System.currentTimeMillis() - beginTimestamp;
                    statsBenchmark.getSendMessageSuccessTimeTotal().addAndGet(currentRT);
                    long prevMaxRT = statsBenchmark.getSendMessageMaxRT().get();
                    // Lock-free maximum: it retries only while this RT is still higher and another
                    // thread changed the value in between. Example: max 40, this RT 60, and
                    // another thread sets 50 first; the CAS fails, prevMaxRT becomes 50, and the
                    // next CAS sets 60.
                    while (currentRT > prevMaxRT && !statsBenchmark.getSendMessageMaxRT().compareAndSet(prevMaxRT, currentRT)) {
                        prevMaxRT = statsBenchmark.getSendMessageMaxRT().get();
                    }
                }
            } finally {
                // Counts down before closing, so the main thread may reach its final report and
                // exit while close is still running.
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
