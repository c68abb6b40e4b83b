/*
 * Starts the RocketMQ admin command line with six extra subcommands added to its built-in set.
 * First, it makes sure a RocketMQ home is set: the system property is checked first, then the
 * environment variable. Only when neither is present does it build a temporary home holding
 * conf/logback_tools.xml, copied from the classpath, and point the system property at it. It then
 * registers each extra command with MQAdminStartup.initCommand before handing the arguments to
 * MQAdminStartup.main. The order matters because main can only dispatch to commands that are
 * already registered.
 */
package org.apache.rocketmq.tools.ext.command;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.rocketmq.common.MixAll;
import org.apache.rocketmq.tools.command.MQAdminStartup;
import org.apache.rocketmq.tools.command.consumer.AddAllowedSubscriptionGroupSubCommand;
import org.apache.rocketmq.tools.command.producer.AddAllowedPublishGroupSubCommand;
import org.apache.rocketmq.tools.ext.command.consumer.DeleteConsumerRelationCommand;
import org.apache.rocketmq.tools.ext.command.log.ModifyClientLoggerLevelSubCommand;
import org.apache.rocketmq.tools.ext.command.message.GetCommitLogInfoSubCommand;
import org.apache.rocketmq.tools.ext.command.message.GetConsumeQueueInfoSubCommand;

/**
 * The RocketMQ admin tool with the six extension commands registered beside its own.
 */
public class ExtMQAdminStartup {

    public static void main(String[] args) throws IOException {
        // The admin tool reads its logging configuration from <rocketmq home>/conf/logback_tools.xml.
        if (System.getProperty(MixAll.ROCKETMQ_HOME_PROPERTY, System.getenv(MixAll.ROCKETMQ_HOME_ENV)) == null) {
            // A fresh uniquely named directory keeps separate runs from overwriting each other's
            // copy.
            File home = Files.createTempDirectory("rocketmq-tools").toFile();
            home.deleteOnExit();
            File conf = new File(home, "conf");
            conf.mkdirs();
            // The configuration must be on the classpath at /conf/logback_tools.xml. Without it,
            // getResourceAsStream gives null and the copy fails before any command runs.
            try (InputStream in = ExtMQAdminStartup.class.getResourceAsStream("/conf/logback_tools.xml")) {
                Files.copy(in, new File(conf, "logback_tools.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            new File(conf, "logback_tools.xml").deleteOnExit();
            conf.deleteOnExit();
            // The property is set only for this JVM, and the admin tool reads it later to locate
            // its conf directory.
            System.setProperty(MixAll.ROCKETMQ_HOME_PROPERTY, home.getPath());
        }
        MQAdminStartup.initCommand(new AddAllowedSubscriptionGroupSubCommand());
        MQAdminStartup.initCommand(new AddAllowedPublishGroupSubCommand());
        MQAdminStartup.initCommand(new ModifyClientLoggerLevelSubCommand());
        MQAdminStartup.initCommand(new DeleteConsumerRelationCommand());
        MQAdminStartup.initCommand(new GetCommitLogInfoSubCommand());
        MQAdminStartup.initCommand(new GetConsumeQueueInfoSubCommand());
        // The first argument names the subcommand, so any of the six commands registered above can
        // be chosen from here.
        MQAdminStartup.main(args);
    }
}
