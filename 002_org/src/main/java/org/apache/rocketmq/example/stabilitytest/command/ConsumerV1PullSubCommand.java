/*
 * Implements the "v1pull" command: it declares the options that command accepts, reads them back
 * from a parsed command line, and hands the resulting values to ConsumerV1Pull.test in one call.
 * buildCommandlineOptions has to fill the Options used for parsing before execute runs, because
 * execute only reads values the parser collected. Optional settings fall back to built-in defaults
 * when absent.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV1Pull;

public class ConsumerV1PullSubCommand implements SubCommand {

    @Override
    public String commandName() {
        return "v1pull";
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
        // -n is not among the options declared above. If the parsed command line lacks it,
        // getOptionValue returns null and trim() throws NullPointerException.
        String namesrv = commandLine.getOptionValue('n').trim();
        String groupname = commandLine.getOptionValue('g').trim();
        String topic = commandLine.getOptionValue('t').trim();
        String authID = "admin";
        String authPWD = "123456";
        String clusterName = "defaultMQBrokerCluster";
        String tenantID = "defaultMQTenantID";
        // The -c value is parsed without trimming, so a non-numeric value makes parseInt throw
        // NumberFormatException before any consumer is created.
        int threadCount = Integer.parseInt(commandLine.getOptionValue('c'));
        boolean orderly = false;
        // Boolean.parseBoolean yields true only for "true" in any letter case, so -o yes or -o 1
        // leaves orderly false.
        if (commandLine.hasOption('o')) {
            orderly = Boolean.parseBoolean(commandLine.getOptionValue('o'));
        }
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

        ConsumerV1Pull consumerV1Pull = new ConsumerV1Pull();
        consumerV1Pull.test(namesrv, groupname, topic, threadCount, orderly, authID, authPWD, clusterName,
            tenantID);

    }
}
