package org.apache.rocketmq.example.stabilitytest.command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Common interface of sub commands
 */
public interface SubCommand {
    /**
     * @return the name for command
     */
    public String commandName();

    /**
     * @return the description for command
     */
    public String commandDesc();

    /**
     * Options to start command.
     * @return the options
     */
    public Options buildCommandlineOptions(final Options options);

    /**
     * command running logic codes
     */
    public void execute(final CommandLine commandLine, final Options options);
}
