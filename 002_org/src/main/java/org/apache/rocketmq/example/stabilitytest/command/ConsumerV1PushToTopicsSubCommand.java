/*
 * Implements the "v1pushtopics" command, which starts ConsumerV1PushToTopics over a numbered range
 * of topics given by a topic group name, a start index and a topic count. It registers its options
 * on the caller's Options. execute then converts the parsed strings and calls test once, and
 * connection settings take defaults when omitted.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV1PushToTopics;

public class ConsumerV1PushToTopicsSubCommand implements SubCommand {

    @Override
    public String commandName() {
        return "v1pushtopics";
    }

    @Override
    public String commandDesc() {
        return "-n [namesrv] -g [groupname] -t [topicGroup] -s [startPos] -i [topicNum] ";
    }

    @Override
    public Options buildCommandlineOptions(Options options) {
        Option opt = new Option("g", "groupname", true, "consumerGroup Name");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("t", "topicGroup", true, "topic组名,topic具体名称一般为【topic组名_i】,i为正整数，范围（0-消费者数量数）");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("s", "startPos", true, "topic下标起始位置");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("i", "topicNum", true, "topic数量");
        opt.setRequired(true);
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
        String topic = commandLine.getOptionValue('t').trim();
        // Both index values must be integers, and a non-numeric value throws
        // NumberFormatException. Nothing here keeps startPos or topicNum non-negative.
        int startPos = Integer.parseInt(commandLine.getOptionValue('s'));
        int topicNum = Integer.parseInt(commandLine.getOptionValue('i'));
        String authID = "admin";
        String authPWD = "123456";
        String clusterName = "defaultMQBrokerCluster";
        String tenantID = "defaultMQTenantID";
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

        ConsumerV1PushToTopics consumerV1PushToTopics = new ConsumerV1PushToTopics();
        // test takes topicNum before startPos, the reverse of the order they are parsed in.
        // Swapping them here would silently exchange the two: -s 2 -i 5 would be read as 2 topics
        // starting at index 5.
        consumerV1PushToTopics.test(namesrv, groupname, topic, topicNum, startPos, authID, authPWD, clusterName, tenantID);

    }
}
