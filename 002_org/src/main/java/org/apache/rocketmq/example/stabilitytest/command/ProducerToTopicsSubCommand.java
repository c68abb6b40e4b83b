/*
 * Implements the "produceToTopics" sub-command, which sends to a group of topics rather than to a
 * single topic. buildCommandlineOptions registers the group, topic count, per-topic message count,
 * size, key and credential options. execute parses those values, applies defaults for the optional
 * ones and passes ten values to ProducerToTopics.test. Unlike "produce", it has no broker option,
 * and keyEnable defaults to true.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ProducerToTopics;

public class ProducerToTopicsSubCommand implements SubCommand {
    @Override
    public String commandName() {
        return "produceToTopics";
    }

    @Override
    public String commandDesc() {
        return "-n [namesrv] -g [topicGroup] -i[topicNum] -m [msgCount] -s [msgSize] -k [keyEnable] ";
    }

    @Override
    public Options buildCommandlineOptions(Options options) {
        // g, i, m and s are required. The help text for i describes each topic name as the group
        // name, an underscore and an index from 0 to topicNum-1. The help text for m says the
        // count applies to each topic.
        Option opt = new Option("g", "topicGroup", true, "topic group Name,用于创建topic");
        opt.setRequired(true);
        options.addOption(opt);

        Option opt2 = new Option("i", "topicNum", true, "topic具体名称一般为【topic组名_i】,i为正整数，范围(0-(topicNum-1))");
        opt2.setRequired(true);
        options.addOption(opt2);

        Option opt6 = new Option("m", "msgCount", true, "msgCount,向每个topic发送消息的数目");
        opt6.setRequired(true);
        options.addOption(opt6);

        Option opt3 = new Option("s", "msgSize", true, "msgSize");
        opt3.setRequired(true);
        options.addOption(opt3);

        Option opt4 = new Option("k", "keyEnable", true, "keyEnable");
        opt4.setRequired(false);
        options.addOption(opt4);

        // There is no b option in this command, and ProducerToTopics.test takes no broker name.
        Option opt7 = new Option("authID", "authID", true, "authID");
        opt7.setRequired(false);
        options.addOption(opt7);

        Option opt8 = new Option("authPWD", "authPWD", true, "authPWD");
        opt8.setRequired(false);
        options.addOption(opt8);

        Option opt9 = new Option("clusterName", "clusterName", true, "clusterName");
        opt9.setRequired(false);
        options.addOption(opt9);

        Option opt10 = new Option("tenantID", "tenantID", true, "tenantID");
        opt7.setRequired(false);
        options.addOption(opt10);
        return options;
    }

    @Override
    public void execute(CommandLine commandLine, Options options) {
        // If n is absent, getOptionValue returns null and trim throws NullPointerException, so n
        // has to be present on the command line.
        String namesrv = commandLine.getOptionValue('n').trim();
        String group = commandLine.getOptionValue('g').trim();
        // A non-integer value for i or m throws NumberFormatException before any sending starts.
        int topicNum = Integer.parseInt(commandLine.getOptionValue('i'));
        int msgCount = Integer.parseInt(commandLine.getOptionValue('m'));
        double msgSize = Double.parseDouble(commandLine.getOptionValue('s'));
        // keyEnable is true unless k has non-blank text. Boolean.parseBoolean then gives true only
        // for "true" in any case: -k TRUE stays true, while -k yes or -k " true" gives false.
        boolean keyEnable = true;
        if (commandLine.hasOption('k') && !commandLine.getOptionValue('k').trim().equals("")) {
            keyEnable = Boolean.parseBoolean(commandLine.getOptionValue('k'));
        }

        // Each default is replaced by its option value after trimming. A blank value becomes an
        // empty string rather than falling back to the default.
        String authID = "admin";
        String authPWD = "AUTH_PASSWORD_PLACEHOLDER";
        String clusterName ="defaultMQBrokerCluster";
        String tenantID ="defaultMQTenantID";

        if (commandLine.hasOption("authID") ) {
            authID = commandLine.getOptionValue("authID").trim();
        }

        if (commandLine.hasOption("clusterName") ) {
            clusterName = commandLine.getOptionValue("clusterName").trim();
        }

        if (commandLine.hasOption("tenantID") ) {
            tenantID = commandLine.getOptionValue("tenantID").trim();
        }

        if (commandLine.hasOption("authPWD") ) {
            authPWD = commandLine.getOptionValue("authPWD").trim();
        }
        // ProducerToTopics.test runs on the calling thread, so execute returns when test returns.
        ProducerToTopics producer = new ProducerToTopics();
        producer.test(namesrv, group, topicNum, msgCount, msgSize,
                keyEnable, authID, authPWD, clusterName, tenantID);

    }
}
