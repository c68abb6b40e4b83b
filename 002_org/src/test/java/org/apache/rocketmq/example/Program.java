/*
 * Starts a class's main method in a child JVM on the test's own JDK and class path, hands it the
 * name server address as a system property, and copies the child's merged stdout and stderr into a
 * buffer on a daemon thread. Callers then poll that buffer with count or await, wait for a natural
 * exit with finish, or read CPU time, and close kills the child. The buffer keeps growing while
 * they read, so each call sees only what has arrived so far.
 */
package org.apache.rocketmq.example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs a program's main in its own JVM, as a user would, with every name server pointed here. */
public final class Program implements AutoCloseable {
    private final Process process;
    /**
     * A StringBuffer, since the reader thread appends while test threads read and match it.
     */
    private final StringBuffer output = new StringBuffer();

    private Program(Process process) {
        this.process = process;
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                // readLine drops line terminators, so each line is stored ending in a plain '\n'
                // whatever the child wrote.
                while ((line = in.readLine()) != null) {
                    output.append(line).append('\n');
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        // Daemon, so a reader blocked on a live child never keeps the test JVM from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    public static Program start(String namesrvAddr, Class<?> main, String... args) throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(Arrays.asList("--add-opens", "java.base/java.nio=ALL-UNNAMED",
            "--add-opens", "java.base/sun.nio.ch=ALL-UNNAMED",
            "-Dmq.namesrvAddr=" + namesrvAddr, "-cp", System.getProperty("java.class.path"), main.getName()));
        // The arguments follow the main class name, so they reach main rather than the JVM.
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets the one reader capture both streams.
        return new Program(new ProcessBuilder(command).redirectErrorStream(true).start());
    }

    public String output() {
        return output.toString();
    }

    /** CPU time the program has used so far, in milliseconds. */
    public long cpuMillis() {
        // Empty when the OS gives no CPU figure, and 0 is returned then.
        return process.info().totalCpuDuration().map(java.time.Duration::toMillis).orElse(0L);
    }

    public int count(String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(output);
        int n = 0;
        // find counts non-overlapping matches: "aa" in "aaaa" counts 2, not 3.
        while (matcher.find()) {
            n++;
        }
        return n;
    }

    /** Waits until the output holds the regex `times` times; returns the output. */
    public String await(String regex, int times, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        // Polls every 100 ms; because count is checked before the deadline, a match that arrives
        // late still returns.
        while (count(regex) < times) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no " + times + " x '" + regex + "' in:\n" + output);
            }
            Thread.sleep(100);
        }
        return output();
    }

    /** Waits for the program to end by itself; returns its output. */
    public String finish(long timeoutMillis) throws InterruptedException {
        if (!process.waitFor(timeoutMillis, java.util.concurrent.TimeUnit.MILLISECONDS)) {
            throw new AssertionError("still running:\n" + output);
        }
        // Gives the reader thread time to append the last lines after the child exits.
        Thread.sleep(200);
        return output();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroyForcibly();
        process.waitFor();
    }
}
