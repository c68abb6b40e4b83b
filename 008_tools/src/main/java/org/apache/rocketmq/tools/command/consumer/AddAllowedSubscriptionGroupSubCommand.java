/*
 * Implements the mqadmin addAllowedSubGroup command, which grants one subscription group access to
 * a list of topics, each paired with an optional TPS threshold. execute parses the comma-separated
 * topic and limit options into parallel lists and builds a topic-to-SubscribeLimit map. It sends
 * that map either to the single broker given by -b or to every master address resolved from the
 * cluster named by -c. The -b path wins when both are given, and with neither only the usage help
 * is printed. The admin client is started only inside those two paths and is shut down in the
 * finally block on every exit.
 */
package org.apache.rocketmq.tools.command.consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.common.ext.protocol.body.SubscribeLimit;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.srvutil.ServerUtil;
import org.apache.rocketmq.tools.ext.admin.DefaultMQAdminExt;
import org.apache.rocketmq.tools.command.CommandUtil;
import org.apache.rocketmq.tools.command.SubCommand;

public class AddAllowedSubscriptionGroupSubCommand implements SubCommand {
	@Override
	public String commandName() {
		return "addAllowedSubGroup";
	}

	@Override
	public String commandDesc() {
		return "add topic allow subscription group";
	}

	@Override
	public Options buildCommandlineOptions(Options options) {
		Option opt = new Option("b", "brokerAddr", true, "add to which broker");
		opt.setRequired(false);
		options.addOption(opt);

		opt = new Option("t", "topic", true, "topic name,example:topicA,topicB,topicC.#代表所有topic");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("g", "subscriptionGroup", true, "subscriptionGroup name");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("c", "clusterName", true, "topic to which cluster");
		opt.setRequired(false);
		options.addOption(opt);
		
        opt = new Option("l", "limit", true, "subscribe limit, tps...,按照topic的顺序,example:5000,10000,20000");
        opt.setRequired(false);
        options.addOption(opt);

		return options;
	}

	@Override
	public void execute(CommandLine commandLine, Options options, RPCHook rpcHook) {
		DefaultMQAdminExt defaultMQAdminExt = new DefaultMQAdminExt(rpcHook);
		defaultMQAdminExt.setInstanceName(Long.toString(System.currentTimeMillis()));
		try {
			// Blank entries are dropped after trimming, so "topicA,,topicB" yields [topicA,
			// topicB]; the position of each kept topic is what pairs it with a limit.
			List<String> allowdTopic = new ArrayList<String>();

			String subscriptionGroup = commandLine.getOptionValue('g').trim();
			if (commandLine.hasOption('t')) {
				String[] topics = commandLine.getOptionValue('t').trim().split(",");
				for (int i = 0; i < topics.length; i++) {
					if (null != topics[i] && !topics[i].trim().equals("") && !topics[i].trim().equals(",")) {
						allowdTopic.add(topics[i].trim());
					}
				}
			}
			List<String> subscribeLimits = new ArrayList<String>();

			if (commandLine.hasOption('l')) {
				String[] limits = commandLine.getOptionValue('l').trim().split(",");
				for (int i = 0; i < limits.length; i++) {
					if (null != limits[i] && !limits[i].trim().equals("") && !limits[i].trim().equals(",")) {
						subscribeLimits.add(limits[i].trim());
					}
				}
				// Limits pair with topics by position, so the counts must match: -t topicA,topicB
				// with -l 5000 gives 2 versus 1 and returns here before any broker is contacted.
				if (subscribeLimits.size() != allowdTopic.size()) {
					System.out.printf("The number of topic and limit are not equel.topis:%s limit:%s \n", allowdTopic.size(), subscribeLimits.size());
					return;
				}
			}

			// Keyed by topic, so a repeated topic keeps only its last limit: -t a,a -l 1,2 stores
			// topic a with threshold 2.
			HashMap<String,SubscribeLimit> subscribeMap = new HashMap<String,SubscribeLimit>();
			if (commandLine.hasOption('b')) {
				String addr = commandLine.getOptionValue('b').trim();

				defaultMQAdminExt.start();
				for (int i = 0; i < allowdTopic.size(); i++) {
				    SubscribeLimit subscribeLimit = new SubscribeLimit();
				    // Without -l the SubscribeLimit keeps its defaults; a non-numeric limit makes
				    // Integer.valueOf throw, and the catch below prints that exception.
				    if (commandLine.hasOption('l') && subscribeLimits != null && subscribeLimits.size() > 0) {
				        subscribeLimit.setTpsThreshold(Integer.valueOf(subscribeLimits.get(i)));
				    }
				    subscribeMap.put(allowdTopic.get(i),subscribeLimit);
				}
                defaultMQAdminExt.addSubscriptionGroupAllowdTopic(addr, subscriptionGroup,subscribeMap);
				System.out.printf("add subscription to topic %s at %s success.\n", allowdTopic.toString(), addr);
				return;
			}

			if (commandLine.hasOption('c')) {
				String clusterName = commandLine.getOptionValue('c').trim();

				defaultMQAdminExt.start();

				// The same map is sent to each master in turn; an exception from one broker skips
				// the remaining ones because the loop sits inside the try.
				Set<String> masterSet = CommandUtil.fetchMasterAddrByClusterName(defaultMQAdminExt, clusterName);
				for (String addr : masterSet) {
                    for (int i = 0; i < allowdTopic.size(); i++) {
                        SubscribeLimit subscribeLimit = new SubscribeLimit();
                        if (commandLine.hasOption('l') && subscribeLimits != null && subscribeLimits.size() > 0) {
                            subscribeLimit.setTpsThreshold(Integer.valueOf(subscribeLimits.get(i)));
                        }
                        subscribeMap.put(allowdTopic.get(i),subscribeLimit);
                    }
					defaultMQAdminExt.addSubscriptionGroupAllowdTopic(addr, subscriptionGroup,subscribeMap);
					System.out.printf("add subscription to topic %s at %s success.\n", allowdTopic.toString(), addr);
				}
				return;
			}

			ServerUtil.printCommandLineHelp("mqadmin " + this.commandName(), options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			defaultMQAdminExt.shutdown();
		}
	}
}
