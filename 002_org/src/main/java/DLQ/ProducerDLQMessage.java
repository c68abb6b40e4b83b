/*
 * Sends a fixed number of small test messages to one topic through a synchronous producer and
 * prints each send result. It then reports the elapsed time and closes the producer. The arguments
 * give the name server, topic, message count, size and tag. Keys run key_1, key_2 and so on, so
 * num 3 sends key_1 to key_3, which a refusing consumer such as ConsumerDLQMaker can push toward
 * the dead-letter topic.
 */
package DLQ;

import com.ctg.mq.api.CTGMQFactory;
import com.ctg.mq.api.IMQProducer;
import com.ctg.mq.api.bean.MQMessage;
import com.ctg.mq.api.bean.MQSendResult;
import com.ctg.mq.api.exception.MQException;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public class ProducerDLQMessage {
    /**
     * Goes up only after send returns, so the printed "NO n" counts successful sends, not
     * attempts.
     */
    static AtomicInteger count = new AtomicInteger();

    public static void main(String[] args) throws MQException  {

        String namesrvAddr = args.length >= 1 ? args[0]  : "127.0.0.1:8876";
        String topic       = args.length >= 2 ? args[1]  : "crmDLQ";
        int  num           = args.length >= 3 ? Integer.parseInt(args[2]) : 1;
         int size           = args.length >= 4 ? Integer.parseInt(args[3]) : 1;
         String tag         = args.length >= 5 ? args[4] :"";

         IMQProducer producer = null;
         Properties properties = new Properties();
         // The timestamp suffix gives each run a fresh producer group name.
         properties.setProperty("producerGroupName","stest-p-" +  System.currentTimeMillis());
         properties.setProperty("instanceName", Long.toString(System.currentTimeMillis()));
         properties.setProperty("namesrvAddr", namesrvAddr);
         properties.setProperty("authId", "admin");
         properties.setProperty("authPwd", "your-auth-password");
         // 5242880 bytes is 5 × 1024 × 1024, or 5 MiB, the message size limit passed to the
         // client.
         properties.setProperty("maxMessageSize", "5242880");
         properties.setProperty("sendMaxRetryTimes", "5");
         properties.setProperty("sendMsgTimeout", String.valueOf(5000));
         // Bodies longer than 4 × 1024 = 4096 bytes are compressed before sending, and the fixed
         // test body here is far below that.
         properties.setProperty("compressMsgBodyOverHowmuch", String.valueOf(4 * 1024));

        //创建producer
            producer = CTGMQFactory.createProducer(properties);
        //建立连接
        int connect=producer.connect();
        // A nonzero connect result skips all sending, but the producer is still closed below.
        if (connect == 0) {
            System.out.println("start producer ");
            long startWorkTime = System.currentTimeMillis();
            //发送消息
            for (int i = 0; i < num; i++) {
                MQMessage message = new MQMessage(topic,"key_" + (i + 1), tag,null);
                message.setBody("testDLQXXXXBODY".getBytes());
                try {
                    MQSendResult result = producer.send(message);
                    String content = "NO " + count.addAndGet(1) + " success , msgKey:" + message.getKey() + " ,msgId:" + result.getMessageID();
                    System.out.println(content);
                } catch (MQException e) {
                    // A failed send is printed and the loop moves on to the next key, so one
                    // failure does not end the run.
                    e.printStackTrace();
                }
            }
            System.out.println("end send and producer cost " + (System.currentTimeMillis() - startWorkTime) + " ms");
        }

        //关闭连接
        producer.close();
    }


}
