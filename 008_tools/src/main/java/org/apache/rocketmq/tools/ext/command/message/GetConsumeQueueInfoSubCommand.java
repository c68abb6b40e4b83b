/*
 * Implements an mqadmin subcommand that maps consecutive logical offsets of one topic queue on a
 * broker to their physical commit-log offsets. execute asks DefaultMQAdminExt about each offset in
 * turn and prints one line per offset it queries. It takes the queue's minimum and maximum logical
 * offsets from the first reply and prints them. Those bounds then steer the loop: offsets below
 * the minimum are counted but not queried, and reaching the maximum stops the loop.
 */
package org.apache.rocketmq.tools.ext.command.message;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.common.ext.protocol.body.GetConsumeQueueInfoReponseBody;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.srvutil.ServerUtil;
import org.apache.rocketmq.tools.ext.admin.DefaultMQAdminExt;
import org.apache.rocketmq.tools.command.SubCommand;

public class GetConsumeQueueInfoSubCommand implements SubCommand {
	@Override
	public String commandName() {
		return "GetConsumeQueueInfo";
	}

	@Override
	public String commandDesc() {
		return "get consume queue info";
	}

	@Override
	public Options buildCommandlineOptions(Options options) {
		Option opt = new Option("t", "topic", true, "topic name");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("q", "queueId", true, "queue id");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("o", "offset", true, "logic offset");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("a", "address", true, "broker address");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("c", "msgCount", true, "message count");
		opt.setRequired(false);
		options.addOption(opt);

		return options;
	}

	@Override
	public void execute(CommandLine commandLine, Options options,
						RPCHook rpcHook) {

		// All four of -t, -q, -o and -a must be present; otherwise usage help is printed.
		if (commandLine.hasOption('t')
				&& commandLine.hasOption('q')
				&& commandLine.hasOption('o')
				&& commandLine.hasOption('a')) {

			//获取主题名
			String topic = commandLine.getOptionValue("t");
			//获取队列ID信息
			int queueId = Integer.parseInt(commandLine.getOptionValue("q"));

			String brokerAddress = commandLine.getOptionValue("a");
			long oriLogicOffset = Long.parseLong(commandLine.getOptionValue("o"));

			long msgNum = 1;
			if (commandLine.hasOption('c')) {
				msgNum = Long.parseLong(commandLine.getOptionValue("c"));
			}

			DefaultMQAdminExt defaultMQAdminExt = new DefaultMQAdminExt(rpcHook);
			defaultMQAdminExt.setInstanceName(Long.toString(System.currentTimeMillis()));

			try {
				defaultMQAdminExt.start();
				// Sentinel values meaning the bounds are not yet known; while either is still a
				// sentinel, no offset is skipped or cut off.
				long minLogicOffset = Long.MIN_VALUE;
				long maxLogicOffset = Long.MAX_VALUE;
				long offset = oriLogicOffset;
				long num = 0;

				/*
				 * 循环获取消息，注意这里是每次获取第N个消息
				 */
				while (num < msgNum) {
					// Example: starting at 5 with -c 3 and reply bounds 10 and 20, offset 5 is
					// queried and printed. Offsets 6 and 7 are below 10, so each is counted
					// without a query, and the loop ends having printed one offset.
					if ((minLogicOffset != Long.MIN_VALUE) && (maxLogicOffset != Long.MAX_VALUE)) {
						if (offset < minLogicOffset) {
							num++;
							offset++;
							continue;
						}
						// Offsets at or past maxLogicOffset end the loop, even if fewer than
						// msgNum were printed.
						if (offset >= maxLogicOffset) {
							break;
						}
					}
					GetConsumeQueueInfoReponseBody body = defaultMQAdminExt.getConsumeQueueInfo(brokerAddress, topic, queueId, offset);
					// The bounds come only from the reply for the starting offset, which is the
					// first query.
					if (oriLogicOffset == offset) {
						minLogicOffset = body.getMinLogicOffset();
						maxLogicOffset = body.getMaxLogicOffset();
						System.out.printf("minLogicOffset=%d|maxLogicOffset=%d\n", minLogicOffset, maxLogicOffset);
					}
					// A physical offset of 0 is printed with a note that the lookup may have
					// failed.
					if (body.getPhyOffset() != 0) {
						System.out.printf("logicOffset=%d|phyOffset=%d\n", offset, body.getPhyOffset());
					} else {
						System.out.printf("logicOffset=%d|phyOffset=%d, maybe query physical offset failure.\n", offset, body.getPhyOffset());
					}
					num++;
					offset++;
				}
			} catch (Exception e) {
				// Errors are printed rather than rethrown; finally shuts the admin client down.
				e.printStackTrace();
			} finally {
				defaultMQAdminExt.shutdown();
			}
		} else {
			ServerUtil.printCommandLineHelp("mqadmin " + this.commandName(), options);
		}
	}
}
