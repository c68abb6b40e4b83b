/*
 * Implements the "v2push" command, declaring its options, converting the parsed values and passing
 * them to ConsumerV2Push.test. Group, topic and thread count are required; orderly and four
 * connection settings are optional and take defaults. The Options behind the parsed command line
 * must be the ones buildCommandlineOptions filled, or the required checks do not apply.
 */
package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.example.stabilitytest.service.ConsumerV2Push;

public class ConsumerV2PushSubCommand implements SubCommand {

    @Override
    public String commandName() {
        return "v2push";
    }

    @Override
    public String commandDesc() {
        return "-n [namesrv] -g [groupname] -t [topic] -c [threadCount] -o [orderly] ";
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
        // The parser enforces -g, -t and -c. -n must still be given, or trim() throws
        // NullPointerException.
        String namesrv = commandLine.getOptionValue('n').trim();
        String groupname = commandLine.getOptionValue('g').trim();
        String topic = commandLine.getOptionValue('t').trim();
        // A non-numeric -c makes parseInt throw NumberFormatException, so threadCount always
        // comes from the command line.
        int threadCount = Integer.parseInt(commandLine.getOptionValue('c'));
        String authID = "admin";
        String authPWD = "123456";
        String clusterName = "defaultMQBrokerCluster";
        String tenantID = "defaultMQTenantID";
        // orderly defaults to false, and only a literal "true" in any letter case switches it on;
        // -o 1 or -o yes leave it false.
        boolean orderly = false;
        if (commandLine.hasOption('o')) {
            orderly = Boolean.parseBoolean(commandLine.getOptionValue('o'));
        }
        // Connection settings override their defaults only when present, and their values are
        // trimmed before use.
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

        ConsumerV2Push consumerV2Push = new ConsumerV2Push();
        // The positional order must match ConsumerV2Push.test. The four connection strings are
        // adjacent and share a type, so swapping two of them would still compile; their order has
        // to be kept by hand.
        consumerV2Push.test(namesrv, groupname, topic, threadCount, orderly, authID, authPWD, clusterName, tenantID);

    }
}
