/*
 * Dispatches the first argument to one of the registered stability-test subcommands and passes it
 * the remaining arguments. The static block builds the subcommand list once. Lookup compares names
 * exactly and returns the first match, and a missing or unknown name falls back to listing every
 * command with its description. Parsing combines the shared server options with the subcommand's
 * own options, and execute runs only if parsing returned a command line.
 */
package org.apache.rocketmq.example.stabilitytest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.apache.rocketmq.example.stabilitytest.command.ConsumerV1PullSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ConsumerV1PushSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ConsumerV1PushToTopicsSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ConsumerV2PullSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ConsumerV2PushSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ProducerOneWaySubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ProducerSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.ProducerToTopicsSubCommand;
import org.apache.rocketmq.example.stabilitytest.command.SubCommand;
import org.apache.rocketmq.srvutil.ServerUtil;

/**
 * Starts the stability-test tool: {@code <command> [options]}. With no command, or an unknown one,
 * it prints the commands; {@code <command> -h} prints the command's options.
 */
public class StabilityTestStartup {
    /**
     * printHelp lists commands in this order. If two commands share a name, only the earlier one
     * can be reached.
     */
    private static final List<SubCommand> SUB_COMMANDS = new ArrayList<SubCommand>();

    static {
        SUB_COMMANDS.add(new ProducerSubCommand());
        SUB_COMMANDS.add(new ProducerOneWaySubCommand());
        SUB_COMMANDS.add(new ProducerToTopicsSubCommand());
        SUB_COMMANDS.add(new ConsumerV1PullSubCommand());
        SUB_COMMANDS.add(new ConsumerV1PushSubCommand());
        SUB_COMMANDS.add(new ConsumerV1PushToTopicsSubCommand());
        SUB_COMMANDS.add(new ConsumerV2PullSubCommand());
        SUB_COMMANDS.add(new ConsumerV2PushSubCommand());
    }

    public static void main(String[] args) {
        SubCommand cmd = args.length > 0 ? findSubCommand(args[0]) : null;
        if (cmd == null) {
            printHelp();
            return;
        }
        // The command name is dropped, so for args {cmd, -n, x}, subargs becomes {-n, x}, and for
        // a bare command it is empty.
        String[] subargs = new String[args.length - 1];
        System.arraycopy(args, 1, subargs, 0, subargs.length);
        Options options = ServerUtil.buildCommandlineOptions(new Options());
        CommandLine commandLine = ServerUtil.parseCmdLine("stabilitytest " + cmd.commandName(), subargs,
            cmd.buildCommandlineOptions(options), new PosixParser());
        // When parseCmdLine gives no command line, execute is skipped and main simply returns.
        if (commandLine != null) {
            cmd.execute(commandLine, options);
        }
    }

    private static SubCommand findSubCommand(String name) {
        for (SubCommand cmd : SUB_COMMANDS) {
            if (cmd.commandName().equals(name)) {
                return cmd;
            }
        }
        return null;
    }

    private static void printHelp() {
        System.out.println("The most commonly used stabilitytest commands are:");
        for (SubCommand cmd : SUB_COMMANDS) {
            // Each name is padded to 20 columns so the descriptions line up.
            System.out.printf("   %-20s %s%n", cmd.commandName(), cmd.commandDesc());
        }
        System.out.println("\nSee 'stabilitytest <command> -h' for more information on a specific command.");
    }
}
