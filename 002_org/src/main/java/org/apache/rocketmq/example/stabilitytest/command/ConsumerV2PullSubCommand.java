/*
 * Implements the "v2pull" command: it declares options, turns the parsed strings into values and
 * calls ConsumerV2Pull.test once. Unlike the other consumer commands, it accepts a pull size. The
 * pull size stays a string until the call, so an empty -s can fall back to the default of 32.
 * buildCommandlineOptions must have populated the parsing Options before execute runs.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV2Pull;

public class ConsumerV2PullSubCommand implements SubCommand {

    @Override
    public String commandName() {
        return "v2pull";
    }

    @Override
    public String commandDesc() {
        return "-n [namesrv] -g [groupname] -t [topic] -c [threadCount] -o [orderly] -s [pullSize]";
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

        opt = new Option("s", "pullSize", true, "pullSize 每次请求拉取数量，默认32");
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
        String namesrv = commandLine.getOptionValue('n').trim();
        String groupname = commandLine.getOptionValue('g').trim();
        // The parser requires -g, -t and -c; -n must still be given, or trim() throws
        // NullPointerException.
        String topic = commandLine.getOptionValue('t').trim();
        int threadCount = Integer.parseInt(commandLine.getOptionValue('c'));
        // No hasOption check is needed here, because an absent -o gives getOptionValue null and
        // Boolean.parseBoolean(null) is false. Only "true" in any letter case yields true.
        boolean orderly = Boolean.parseBoolean(commandLine.getOptionValue('o'));
        String authID = "admin";
        String authPWD = "123456";
        String clusterName = "defaultMQBrokerCluster";
        String tenantID = "defaultMQTenantID";
        String pullSize = "32";
        // An -s made only of spaces keeps the default. For example, -s " " leaves pullSize at
        // "32", while -s " 64 " becomes "64".
        if (commandLine.hasOption('s') && !commandLine.getOptionValue('s').trim().equals("")) {
            pullSize = commandLine.getOptionValue('s').trim();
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

        ConsumerV2Pull consumerV2Pull = new ConsumerV2Pull();
        // pullSize is converted to a number only here. A non-numeric -s such as "abc" therefore
        // throws NumberFormatException at this point, after every other option has already been
        // read.
        consumerV2Pull
                .test(namesrv, groupname, topic, threadCount, orderly, Integer.parseInt(pullSize), authID, authPWD,
                        clusterName, tenantID);

    }
}
