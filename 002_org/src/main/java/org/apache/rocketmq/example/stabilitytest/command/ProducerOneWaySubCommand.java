/*
 * Implements the "produceOneWay" command, which collects a topic, thread count, message count,
 * message size and optional key and broker settings and passes them to ProducerOneWay.test.
 * buildCommandlineOptions declares four required and six optional options on the caller's Options.
 * execute then reads the parsed result, applies defaults and makes a single call. The parser has
 * to be built from those options first for the required checks to take effect.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ProducerOneWay;

public class ProducerOneWaySubCommand implements SubCommand {

    @Override
    public String commandName() {
        return "produceOneWay";
    }

    @Override
    public String commandDesc() {
        return "-n [namesrv] -t [topic] -c [threadCount] -m [msgCount] -s [msgSize] -k [keyEnable] -b [brokerName]";
    }

    @Override
    public Options buildCommandlineOptions(Options options) {
        Option opt = new Option("t", "topic", true, "topic Name");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("c", "threadCount", true, "threadCount");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("m", "msgCount", true, "msgCount");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("s", "msgSize", true, "msgSize");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("k", "keyEnable", true, "keyEnable");
        opt.setRequired(false);
        options.addOption(opt);

        opt = new Option("b", "brokerName", true, "brokerName");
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
        // -t, -c, -m and -s are required by the parser; -n is read without a check and must be
        // supplied, or trim() throws.
        String namesrv = commandLine.getOptionValue('n').trim();
        String topic = commandLine.getOptionValue('t').trim();
        int threadCount = Integer.parseInt(commandLine.getOptionValue('c'));
        int msgCount = Integer.parseInt(commandLine.getOptionValue('m'));
        // msgSize is parsed as a double, so fractional values such as 0.5 are accepted here, while
        // a non-numeric value throws NumberFormatException.
        double msgSize = Double.parseDouble(commandLine.getOptionValue('s'));
        // An absent -k gives null, which parseBoolean turns into false. Only "true" in any letter
        // case sets keyEnable.
        boolean keyEnable = Boolean.parseBoolean(commandLine.getOptionValue('k'));
        // brokerName stays null unless -b has a non-blank value. The value passed on is the
        // original, untrimmed string, so -b " b1 " arrives with its spaces.
        String brokerName = null;
        String authID = "admin";
        String authPWD = "123456";
        String clusterName = "defaultMQBrokerCluster";
        String tenantID = "defaultMQTenantID";
        if (commandLine.hasOption('b') && !commandLine.getOptionValue('b').trim().equals("")) {
            brokerName = commandLine.getOptionValue('b');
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

        ProducerOneWay producer = new ProducerOneWay();
        // brokerName is the only argument that can be null here, since every other value is either
        // parsed from a present option or given a default.
        producer.test(namesrv, topic, threadCount, msgCount, msgSize, keyEnable, brokerName, authID, authPWD, clusterName, tenantID);

    }
}
