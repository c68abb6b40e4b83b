/*
 * Defines an mqadmin subcommand that asks one producer or consumer client, picked out by group and
 * client id, to set one of its loggers to a new level. The options declared in
 * buildCommandlineOptions are read back in execute. execute starts a DefaultMQAdminExt, checks the
 * level, sends the request and prints whether it succeeded. Once execute reaches its try block,
 * the finally block always shuts the admin client down.
 */
package org.apache.rocketmq.tools.ext.command.log;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.tools.ext.admin.DefaultMQAdminExt;
import org.apache.rocketmq.tools.command.SubCommand;

/**
 * 修改客户端日志的级别
 */
public class ModifyClientLoggerLevelSubCommand implements SubCommand {
	@Override
	public String commandName() {
		return "modifyClientLoggerLevel";
	}

	@Override
	public String commandDesc() {
		return "modify client log level.";
	}

	@Override
	public Options buildCommandlineOptions(Options options) {
		Option opt = new Option("g", "groupName", true, "consumerGroup or producerGroup");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("c", "clientId", true, "clientId,default clientId : IP@instanceName");
		opt.setRequired(true);
		options.addOption(opt);

		// -t is the only optional option; when it is absent, execute passes a null topic.
		opt = new Option("t", "topic", true, "topic name,consumer not necessary;producer is necessary;");
		opt.setRequired(false);
		options.addOption(opt);

		opt = new Option("i", "identity", true, "producer or consumer,producer 1 ;consumer 2");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("l", "loggerName", true, "logger name");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("e", "loggerLevel", true, "logger level, DEBUG, INFO, WARN, ERROR, FATAL");
		opt.setRequired(true);
		options.addOption(opt);
		return options;
	}

	@Override
	public void execute(CommandLine commandLine, Options options,
						RPCHook rpcHook) {
		DefaultMQAdminExt defaultMQAdminExt = new DefaultMQAdminExt(rpcHook);
		// Names the admin instance after the current time in milliseconds, so each run gets its
		// own instance name.
		defaultMQAdminExt.setInstanceName(Long.toString(System.currentTimeMillis()));

		try {
			defaultMQAdminExt.start();
			String group = commandLine.getOptionValue('g').trim();

			// An absent -t gives null rather than an empty string, and only a present value is
			// trimmed.
			String topic = commandLine.getOptionValue('t') == null ? null : commandLine.getOptionValue('t').trim();
			//消费或者生产
			String identity = commandLine.getOptionValue('i').trim();

			String loggerName = commandLine.getOptionValue('l').trim();

			String loggerLevel = commandLine.getOptionValue('e').trim();
			// The comparison is exact after trimming, so "debug" or "Info" is rejected with a
			// message; the return still passes through finally, which shuts the admin client down.
			if (!loggerLevel.equals("DEBUG") &&
					!loggerLevel.equals("INFO") &&
					!loggerLevel.equals("WARN") &&
					!loggerLevel.equals("ERROR") &&
					!loggerLevel.equals("FATAL")) {
				System.out.printf("level %s is not valid.\n", loggerLevel);
				return;
			}

			String clientId = commandLine.getOptionValue('c').trim();
			boolean result = false;

			// Only the exact value "1" sends the producer flag (true); "2" or any other text is
			// sent as a consumer request.
			if (identity.trim().equals("1")) {
				result = defaultMQAdminExt.modifyClientLoggerLevel(group, topic, clientId, true, loggerName, loggerLevel);
			} else {
				result = defaultMQAdminExt.modifyClientLoggerLevel(group, topic, clientId, false, loggerName, loggerLevel);
			}
			if (result) {
				System.out.println("succ to modify logger level.");
			} else {
				System.out.println("fail to modify logger level.");
			}

		} catch (Exception e) {
			// Failures from start or from the remote call are printed, not rethrown, so the
			// command returns normally.
			e.printStackTrace();
		} finally {
			defaultMQAdminExt.shutdown();
		}
	}
}
