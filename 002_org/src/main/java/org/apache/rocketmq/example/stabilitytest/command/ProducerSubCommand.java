/*
 * Implements the "produce" sub-command. buildCommandlineOptions registers the topic, thread count,
 * message count, size, key, broker and credential options, and only the first four are required.
 * execute reads the parsed values and fills a default for each optional one that is left out. It
 * then passes the eleven resolved values to Producer.test, which performs the sending. The parser
 * must be built from these options before execute runs, because execute reads the values they
 * declare.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.Producer;

public class ProducerSubCommand implements SubCommand {
    @Override
    public String commandName() {
        return "produce";
    }

    @Override
    public String commandDesc() {
        // This text is for display only. Parsing follows the options built below, which add
        // authID, authPWD, clusterName and tenantID and do not declare n.
        return "-n [namesrv] -t [topic] -c [threadCount] -m [msgCount] -s [msgSize] -k [keyEnable] -b [brokerName]";
    }

    @Override
    public Options buildCommandlineOptions(Options options) {
        // Because t, c, m and s are marked required, the commons-cli parser rejects any command
        // line that lacks one of them before execute is reached.
        Option opt = new Option("t", "topic", true, "topic Name");
        opt.setRequired(true);
        options.addOption(opt);

        Option opt2 = new Option("c", "threadCount", true, "threadCount");
        opt2.setRequired(true);
        options.addOption(opt2);

        Option opt6 = new Option("m", "msgCount", true, "msgCount");
        opt6.setRequired(true);
        options.addOption(opt6);

        Option opt3 = new Option("s", "msgSize", true, "msgSize");
        opt3.setRequired(true);
        options.addOption(opt3);

        Option opt4 = new Option("k", "keyEnable", true, "keyEnable");
        opt4.setRequired(false);
        options.addOption(opt4);

        Option opt5 = new Option("b", "brokerName", true, "brokerName");
        opt5.setRequired(false);
        options.addOption(opt5);

        // These options use the same word as both short and long name, so they can be given as
        // -authID or --authID.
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
        // The parser requires t, c, m and s; n must be given too, as getOptionValue returns null
        // for an absent option. k may be absent, since Boolean.parseBoolean(null) is false.
        String namesrv = commandLine.getOptionValue('n').trim();
        String topic = commandLine.getOptionValue('t').trim();
        // If c or m is not an integer, Integer.parseInt throws NumberFormatException. s is parsed
        // as a double, so a fractional size such as 0.5 is accepted.
        int threadCount = Integer.parseInt(commandLine.getOptionValue('c'));
        int msgCount = Integer.parseInt(commandLine.getOptionValue('m'));
        double msgSize = Double.parseDouble(commandLine.getOptionValue('s'));
        boolean keyEnable = Boolean.parseBoolean(commandLine.getOptionValue('k'));

        // brokerName stays null unless b carries non-blank text. The other four start from fixed
        // defaults, and the matching option replaces each one when it is present.
        String brokerName = null;
        String authID = "admin";
        String authPWD = "AUTH_PASSWORD_PLACEHOLDER";
        String clusterName ="defaultMQBrokerCluster";
        String tenantID ="defaultMQTenantID";

        // A blank value such as -b " " counts as absent, so null reaches Producer.test. A
        // non-blank value is passed as given, without trimming.
        if (commandLine.hasOption('b') && !commandLine.getOptionValue('b').trim().equals("")) {
            brokerName = commandLine.getOptionValue('b');
        }

        // Unlike b, these values are trimmed, and a blank value is kept. For example, -authID " "
        // yields an empty string rather than the default.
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
        // Producer.test is called on this thread, so execute returns only when test returns.
        Producer producer = new Producer();
        producer.test(namesrv, topic, threadCount, msgCount, msgSize,
                 keyEnable, brokerName, authID, authPWD, clusterName, tenantID);

    }
}
