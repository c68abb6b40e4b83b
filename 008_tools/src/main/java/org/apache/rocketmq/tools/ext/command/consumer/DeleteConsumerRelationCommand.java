/*
 * Implements the mqadmin delConsumerRelation command, which removes the link between one group and
 * one topic on every broker serving that topic. execute looks up the topic's route through the
 * given name server. It then walks each broker entry in that route and issues delConsumerRelation
 * to each of its addresses in turn, passing the optional force flag unchanged. The admin client is
 * shut down in the finally block whether the run succeeds, fails or only prints help.
 */
package org.apache.rocketmq.tools.ext.command.consumer;

import java.util.Collection;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.common.protocol.route.BrokerData;
import org.apache.rocketmq.common.protocol.route.TopicRouteData;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.srvutil.ServerUtil;
import org.apache.rocketmq.tools.ext.admin.DefaultMQAdminExt;
import org.apache.rocketmq.tools.command.SubCommand;

public class DeleteConsumerRelationCommand implements SubCommand {
    @Override
    public String commandName() {
        return "delConsumerRelation";
    }

    @Override
    public String commandDesc() {
        return "Delete consumer relation.";
    }

    @Override
    public Options buildCommandlineOptions(Options options) {
        Option opt = new Option("n", "nameserver", true, "nameserver");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("t", "topic", true, "topic name");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("g", "groupName", true, "group name");
        opt.setRequired(true);
        options.addOption(opt);

        opt = new Option("f", "forceDel", true, "force deletion, true or false");
        opt.setRequired(false);
        options.addOption(opt);

        return options;
    }

    @Override
    public void execute(CommandLine commandLine, Options options, RPCHook rpcHook) {
        DefaultMQAdminExt adminExt = new DefaultMQAdminExt(rpcHook);
        adminExt.setInstanceName(Long.toString(System.currentTimeMillis()));
        try {
            // The three options are also declared required; this check prints usage instead of
            // running when any of them is absent.
            if (!commandLine.hasOption('n') || !commandLine.hasOption('g') || !commandLine.hasOption('t')) {
                ServerUtil.printCommandLineHelp("mqadmin " + this.commandName(), options);
            } else {
                String nameServer = commandLine.getOptionValue('n').trim();
                String groupName = commandLine.getOptionValue('g').trim();
                String topicName = commandLine.getOptionValue('t').trim();
                boolean forceDelete = false;
                // Boolean.parseBoolean yields true only for "true" in any letter case, so values
                // such as "yes" or "1" leave forceDelete false.
                if (commandLine.hasOption('f')) {
                    forceDelete = Boolean.parseBoolean(commandLine.getOptionValue('f').trim());
                }
                adminExt.setNamesrvAddr(nameServer);
                adminExt.start();
                TopicRouteData topicRouteData = adminExt.examineTopicRouteInfo(topicName);
                List<BrokerData> brokerDatas = topicRouteData.getBrokerDatas();
                for (BrokerData bd : brokerDatas) {
                    // Broker entries with no address map are skipped rather than treated as
                    // errors.
                    if (bd.getBrokerAddrs() == null || bd.getBrokerAddrs().isEmpty()) {
                        continue;
                    }
                    // Every address in the entry is used, not just one, so each broker node listed
                    // in the route receives the same request.
                    Collection<String> brokerAddrs = bd.getBrokerAddrs().values();
                    for (String brokerAddr : brokerAddrs) {
                        System.out.println("brokerAddress=" + brokerAddr + ", topicName=" + topicName + ", groupName=" + groupName + ", forceDelete=" + forceDelete);
                        // A failure here jumps to the catch, skipping later addresses and the
                        // success line, so brokers already processed stay changed.
                        adminExt.delConsumerRelation(brokerAddr, groupName, topicName,forceDelete);
                    }
                }
                System.out.println("deleteConsumerRelation ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            adminExt.shutdown();
        }
    }
}
