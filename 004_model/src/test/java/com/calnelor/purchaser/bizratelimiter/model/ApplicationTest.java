/*
 * Starts redis-server and a RocketMQ 5 server on free loopback ports once for the class, then
 * builds applications against them through small helpers and checks delivery, permit use and
 * shutdown. A channel with code "c" under env "t" and app "app" gets topic t-app-c and, for each
 * limit, the Redis limiter key t-app-c-<limit key>. Each test therefore uses its own channel code
 * to keep topics and limiters apart. Limiter state is read straight from Redis through the
 * application's own Redisson client, taken by reflection.
 */
package com.calnelor.purchaser.bizratelimiter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.purchaser.bizratelimiter.config.ApplicationConfig;
import com.calnelor.purchaser.bizratelimiter.config.ChannelConfig;
import com.calnelor.purchaser.bizratelimiter.config.RateLimitConfig;
import com.calnelor.purchaser.bizratelimiter.config.RedisConfig;
import com.calnelor.purchaser.bizratelimiter.config.ReservoirConfig;
import com.calnelor.purchaser.bizratelimiter.config.RmqConfig;
import com.calnelor.purchaser.bizratelimiter.exception.BizRateLimiterException;
import com.calnelor.purchaser.bizratelimiter.exception.DowngradeException;
import com.calnelor.purchaser.bizratelimiter.model.impl.RmqChannelPipeOut;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Against a real Redis server and a real RocketMQ 5 proxy, each started here in a process of its own. */
class ApplicationTest
{
    /**
     * Shared by every test; both processes are killed after the last one.
     */
    static Process redis;
    static Process rocketmq;
    static int redisPort;
    static int proxyPort;

    @BeforeAll
    static void startServers() throws Exception
    {
        redisPort = freePort();
        // Redis runs with snapshots and the append-only file turned off, so no data outlives the
        // process; its output goes to target/redis.log.
        redis = new ProcessBuilder("redis-server", "--port", String.valueOf(redisPort), "--bind", "127.0.0.1",
            "--save", "", "--appendonly", "no").redirectErrorStream(true).redirectOutput(new File("target/redis.log")).start();
        proxyPort = freePort();
        File launcher = new File("../stubs/rocketmq5/target");
        // The class path is the server's compiled classes plus the dependency list read from
        // classpath.txt, trimmed of surrounding whitespace.
        String classpath = new File(launcher, "classes").getPath() + File.pathSeparator
            + new String(Files.readAllBytes(new File(launcher, "classpath.txt").toPath())).trim();
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "--add-opens", "java.base/java.nio=ALL-UNNAMED", "--add-opens", "java.base/sun.nio.ch=ALL-UNNAMED",
            "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", classpath, "stubs.rocketmq5.LocalRocketMq5",
            String.valueOf(proxyPort)));
        // Topic names handed to the server after the port: the example's test-app1-ch1 and
        // t-app-<code> for every channel code used below.
        command.addAll(Arrays.asList("test-app1-ch1", "t-app-ch1", "t-app-ch2", "t-app-big", "t-app-slow", "t-app-stop", "t-app-two"));
        rocketmq = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(rocketmq.getInputStream()));
        String line;
        // Blocks until the server prints a line starting with "ready"; null means its output ended
        // first, which the assertion then reports.
        while ((line = out.readLine()) != null && !line.startsWith("ready"))
        {
        }
        assertNotNull(line, "RocketMQ 5 server did not start");
        // Keeps reading the server's output after startup so a full pipe can't stall it.
        Thread drain = new Thread(() -> {
            try
            {
                while (out.readLine() != null)
                {
                }
            }
            catch (Exception e)
            {
                // the server stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        // Redis is ready once it accepts a connection; after 10 seconds the wait just ends and the
        // tests fail on their own.
        long deadline = System.currentTimeMillis() + 10000;
        while (!accepts(redisPort) && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(100);
        }
    }

    @AfterAll
    static void stopServers() throws InterruptedException
    {
        // destroyForcibly returns the process, so waitFor blocks until each one is gone.
        rocketmq.destroyForcibly().waitFor();
        redis.destroyForcibly().waitFor();
    }

    static int freePort() throws Exception
    {
        try (ServerSocket socket = new ServerSocket())
        {
            // Port 0 lets the OS pick a free port; the socket closes on return, which frees the
            // port for a server to take.
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            return socket.getLocalPort();
        }
    }

    static boolean accepts(int port)
    {
        // Any successful connect means something is listening; every failure reads as not ready.
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * One limit keyed "limit" allows rate permits every interval seconds; for example,
     * channel("slow", 1, 60) lets one permit through a minute.
     */
    static ChannelConfig channel(String code, long rate, long interval)
    {
        RateLimitConfig limit = new RateLimitConfig();
        limit.setRateLimitKey("limit");
        limit.setRate(rate);
        limit.setRateInterval(interval);
        limit.setRateIntervalUnit(RateLimit.IntervalUnit.SECONDS);
        ChannelConfig config = new ChannelConfig();
        config.setCode(code);
        config.setName(code + " name");
        config.setRateLimits(Collections.singletonList(limit));
        return config;
    }

    /**
     * Builds a full application on the local servers with the given channels; the caller must shut
     * it down.
     */
    static Application application(ChannelConfig... channels)
    {
        RedisConfig redisConfig = new RedisConfig();
        redisConfig.setAddress("redis://127.0.0.1:" + redisPort);
        RmqConfig rmqConfig = new RmqConfig();
        rmqConfig.setEndpoints("127.0.0.1:" + proxyPort);
        rmqConfig.setAccessKey("");
        rmqConfig.setSecretKey("");
        ReservoirConfig reservoir = new ReservoirConfig();
        reservoir.setRedis(redisConfig);
        reservoir.setRocketmq(rmqConfig);
        ApplicationConfig config = new ApplicationConfig();
        config.setCode("app");
        config.setName("application");
        config.setReservoir(reservoir);
        config.setChannels(Arrays.asList(channels));
        return Application.createInstance(config, "t");
    }

    static org.redisson.api.RedissonClient redissonOf(Application application) throws Exception
    {
        // The Redisson client is private to the application's context field and is reached here by
        // reflection; renaming that field breaks these tests.
        java.lang.reflect.Field context = Application.class.getDeclaredField("context");
        context.setAccessible(true);
        return ((ApplicationContext) context.get(application)).getRedissonClient();
    }

    /**
     * Gives up silently at the deadline; callers assert afterwards, and that assertion reports the
     * failure.
     */
    static void await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(100);
        }
    }

    @Test
    void exampleHandsRequestsOnAtTheLimitedRate() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The example prints its progress, so System.out is captured here and restored in finally
        // even if main throws.
        System.setOut(new PrintStream(buffer, true));
        long start = System.currentTimeMillis();
        try
        {
            ApplicationExample.main(new String[] {"redis://127.0.0.1:" + redisPort, "127.0.0.1:" + proxyPort});
        }
        finally
        {
            System.setOut(out);
        }
        String printed = buffer.toString();
        assertTrue(printed.contains("all requests handed on"), printed);
        for (int i = 1; i <= 6; i++)
        {
            assertTrue(printed.contains("BizRequest(bizId=req-" + i + ", bizQuantity=1)"), printed);
        }
        // 6 requests at 2 a second need at least two more seconds after the first two
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }

    @Test
    void applicationBuildsItsChannelsOnTopicsNamedByEnvAppAndChannel() throws Exception
    {
        Application application = application(channel("ch1", 10, 1), channel("ch2", 10, 1));
        try
        {
            assertEquals("app", application.getCode());
            Channel channel = application.loadChannel("ch1");
            assertEquals("ch1 name", channel.getName());
            assertEquals(10, channel.getRateLimits().get(0).getRate());
            // An unknown channel code yields null, not an exception.
            assertNull(application.loadChannel("nope"));
            // Flowing in before any sender is registered is refused with this message.
            BizRateLimiterException refused = assertThrows(BizRateLimiterException.class,
                () -> channel.flowInRateLimit(new BizRequest("early", 1)));
            assertEquals("bizSender has not been registered", refused.getMessage());
            List<BizRequest> received = new CopyOnWriteArrayList<>();
            channel.register(received::add);
            channel.flowInRateLimit(new BizRequest("r1", 3));
            await(() -> received.size() == 1, 20000);
            assertEquals("r1", received.get(0).getBizId());
            assertEquals(3, received.get(0).getBizQuantity());
            // A rate of 10 less the quantity 3 leaves 7 permits.
            assertEquals(7, redissonOf(application).getRateLimiter("t-app-ch1-limit").availablePermits());
            // ch2 got no request, yet its limiter key exists in Redis.
            assertEquals(1, redissonOf(application).getKeys().countExists("t-app-ch2-limit"));
        }
        finally
        {
            application.gracefullyShutdown();
        }
    }

    @Test
    void quantityAboveTheRateTakesOnlyTheRatesPermits() throws Exception
    {
        Application application = application(channel("big", 5, 60));
        try
        {
            List<BizRequest> received = new CopyOnWriteArrayList<>();
            application.loadChannel("big").register(received::add);
            application.loadChannel("big").flowInRateLimit(new BizRequest("huge", 100));
            // Quantity 100 against a rate of 5: the request is still delivered once, and the
            // limiter ends at 0, so it took only the 5 permits there are.
            await(() -> received.size() == 1, 20000);
            assertEquals(1, received.size());
            assertEquals(0, redissonOf(application).getRateLimiter("t-app-big-limit").availablePermits());
        }
        finally
        {
            application.gracefullyShutdown();
        }
    }

    @Test
    void refusedRequestIsNotHandedOnWhileTheLimiterRefuses() throws Exception
    {
        Application application = application(channel("slow", 1, 60));
        try
        {
            List<BizRequest> received = new CopyOnWriteArrayList<>();
            Channel channel = application.loadChannel("slow");
            channel.register(received::add);
            // At 1 permit per 60 seconds the first request takes the only permit, so the second
            // must stay undelivered through the five-second wait.
            channel.flowInRateLimit(new BizRequest("first", 1));
            channel.flowInRateLimit(new BizRequest("second", 1));
            await(() -> received.size() >= 1, 20000);
            Thread.sleep(5000);
            assertEquals(1, received.size());
        }
        finally
        {
            application.gracefullyShutdown();
        }
    }

    @Test
    void limiterThatGrantedKeepsItsPermitsWhileAnotherRefuses() throws Exception
    {
        ChannelConfig config = channel("two", 3, 60);
        RateLimitConfig narrow = new RateLimitConfig();
        narrow.setRateLimitKey("narrow");
        narrow.setRate(1);
        narrow.setRateInterval(2);
        narrow.setRateIntervalUnit(RateLimit.IntervalUnit.SECONDS);
        // Two limits, "limit" at 3 a minute and "narrow" at 1 every 2 seconds; each request must
        // pass both.
        config.setRateLimits(Arrays.asList(config.getRateLimits().get(0), narrow));
        Application application = application(config);
        try
        {
            List<BizRequest> received = new CopyOnWriteArrayList<>();
            Channel channel = application.loadChannel("two");
            channel.register(received::add);
            for (int i = 0; i < 3; i++)
            {
                channel.flowInRateLimit(new BizRequest("r" + i, 1));
            }
            // the first limit has 3 permits a minute, one for each request, whatever the second refuses
            await(() -> received.size() == 3, 20000);
            assertEquals(3, received.size());
            // All three delivered with 0 left on "limit" means each request took exactly one of
            // its 3 permits; a request taking a second one would leave another stuck for a minute,
            // past the 20-second wait.
            assertEquals(0, redissonOf(application).getRateLimiter("t-app-two-limit").availablePermits());
        }
        finally
        {
            application.gracefullyShutdown();
        }
    }

    @Test
    void gracefulShutdownClosesTheChannelsAndRedis() throws Exception
    {
        Application application = application(channel("stop", 10, 1));
        Channel channel = application.loadChannel("stop");
        channel.register(request -> {
        });
        application.gracefullyShutdown();
        // Shutdown closes the Redisson client, and a channel of the closed application then fails
        // with DowngradeException.
        assertTrue(redissonOf(application).isShutdown());
        assertThrows(DowngradeException.class, () -> channel.flowInRateLimit(new BizRequest("late", 1)));

        // idle: the last request was handed on some seconds ago and a new receive is waiting
        Application idle = application(channel("stop", 10, 1));
        Set<Thread> before = receivingThreads();
        List<BizRequest> received = new CopyOnWriteArrayList<>();
        idle.loadChannel("stop").register(received::add);
        idle.loadChannel("stop").flowInRateLimit(new BizRequest("last", 1));
        await(() -> received.size() == 1, 20000);
        Set<Thread> receiver = receivingThreads();
        // Threads running RmqChannelPipeOut code after the new channel starts, less those from
        // before; what remains must be that channel's single receiver.
        receiver.removeAll(before);
        assertEquals(1, receiver.size());
        Thread.sleep(3000);
        // Shutdown runs on its own thread so this one can time the receiver, which must end within
        // 5 seconds of shutdown starting.
        Thread shutdown = new Thread(idle::gracefullyShutdown);
        shutdown.start();
        // the waiting receive would hold the thread for many seconds more, or for ever
        receiver.iterator().next().join(5000);
        // isAlive being false after the join shows the receiver ended, rather than the join timing
        // out.
        assertFalse(receiver.iterator().next().isAlive());
        // Then waits for shutdown itself to finish.
        shutdown.join();
    }

    static Set<Thread> receivingThreads()
    {
        // A prefix match also covers nested classes, whose names start with the outer name
        // followed by '$'.
        return Thread.getAllStackTraces().entrySet().stream()
            .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith(RmqChannelPipeOut.class.getName())))
            .map(Map.Entry::getKey)
            .collect(Collectors.toSet());
    }
}
