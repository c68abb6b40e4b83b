/*
 * Implements the "v1push" command: it declares its options, parses them into typed values with
 * defaults for the optional ones, and passes twelve arguments to ConsumerV1Push.test in a fixed
 * positional order. buildCommandlineOptions has to populate the Options used for parsing before
 * execute reads the result. Besides the settings shared with the pull command, it exposes a sleep
 * time, a pull interval and a per-queue threshold.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV1Push;

public class ConsumerV1PushSubCommand implements SubCommand {

    @Override
    public String commandName() {
        return "v1push";
    }

    @Override
    public String commandDesc() {
        return "-n [namesrv] -g [groupname] -t [topic] -c [threadCount] -o [orderly]";
    }

    @Override
    public Options buildCommandlineOptions(Options options) {
        Option opt = new Option("g", "groupname", true, "consumerGroup Name");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("t", "topic", true, "topic Name");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("c", "threadCount", true, "threadCount");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("s", "sleep time", true, "sleep time");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("i", "pullInterval", true, "pullInterval");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("d", "consumerPushThresholdForQueue", true, "consumerPushThresholdForQueue");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("o", "orderly", true, "orderly");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("authID", "authID", true, "authID");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("authPWD", "authPWD", true, "authPWD");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("clusterName", "clusterName", true, "clusterName");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("tenantID", "tenantID", true, "tenantID");
        opt.setRequired(false);
        options.addOption(opt);

        return options;
    }

    @Override
    public void execute(CommandLine commandLine, Options options) {
        // -n is not declared by this command. When it is absent, getOptionValue gives null and
        // trim() throws NullPointerException.
        String namesrv = commandLine.getOptionValue('n').trim();
        String groupname = commandLine.getOptionValue('g').trim();
        String topic = commandLine.getOptionValue('t').trim();
        String authID = "admin";
        String authPWD = "123456";
        String clusterName = "defaultMQBrokerCluster";
        String tenantID = "defaultMQTenantID";
        int threadCount = Integer.parseInt(commandLine.getOptionValue('c'));
        // Defaults used when a flag is absent are a sleep time of 0, a pull interval of 0 and a
        // per-queue threshold of 100. A supplied value replaces a default as parsed, with no range
        // check, so negative numbers go straight to ConsumerV1Push.
        int sleepTime = 0;
        if (commandLine.hasOption('s')) {
            sleepTime =  Integer.parseInt(commandLine.getOptionValue('s'));
        }
        long pullInterval = 0L;
        if (commandLine.hasOption('i')) {
            // pullInterval is a long, so a value such as 5000000000 is accepted here. The same
            // number given to -s or -d overflows int, and parseInt throws NumberFormatException.
            pullInterval =  Long.parseLong(commandLine.getOptionValue('i'));
        }
        int consumerPushThresholdForQueue = 100;
        if (commandLine.hasOption('d')) {
            consumerPushThresholdForQueue =  Integer.parseInt(commandLine.getOptionValue('d'));
        }
        boolean orderly = false;
        if (commandLine.hasOption('o')) {
            orderly = Boolean.parseBoolean(commandLine.getOptionValue('o'));
        }
        // Each connection setting keeps its built-in default unless its option appears. A present
        // value is trimmed, so -authID " ops " becomes "ops".
        if (commandLine.hasOption("authID")) {
            authID = commandLine.getOptionValue("authID").trim();
        }
        if (commandLine.hasOption("clusterName")) {
            clusterName = commandLine.getOptionValue("clusterName").trim();
        }
        if (commandLine.hasOption("tenantID")) {
            tenantID = commandLine.getOptionValue("tenantID").trim();
        }
        if (commandLine.hasOption("authPWD")) {
            authPWD = commandLine.getOptionValue("authPWD").trim();
        }

        // The argument order must match ConsumerV1Push.test's parameters, with the three numeric
        // tuning values placed between threadCount and orderly.
        ConsumerV1Push consumerV1Push = new ConsumerV1Push();
        consumerV1Push.test(namesrv, groupname, topic, threadCount, sleepTime, pullInterval,
            consumerPushThresholdForQueue, orderly, authID, authPWD, clusterName, tenantID);

    }
}
