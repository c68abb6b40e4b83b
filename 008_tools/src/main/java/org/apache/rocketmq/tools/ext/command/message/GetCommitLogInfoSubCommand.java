/*
 * Implements an mqadmin subcommand that fetches raw commit-log records from one broker, starting
 * at a physical offset, and prints each record's fields as a pipe-separated line. execute parses
 * the options and then loops. Each pass asks DefaultMQAdminExt for the bytes at the current offset
 * and checks the magic code. It then decodes the fixed-order header fields, the optional body, the
 * topic and the properties, and advances the offset by the record's total size. byte2Host and
 * numericToTextFormat turn the 8-byte host fields into text. A blank or unknown magic code ends
 * the loop early.
 */
package org.apache.rocketmq.tools.ext.command.message;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.rocketmq.common.UtilAll;
import org.apache.rocketmq.common.message.MessageConst;
import org.apache.rocketmq.common.message.MessageDecoder;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.srvutil.ServerUtil;
import org.apache.rocketmq.store.MessageExtBrokerInner;
import org.apache.rocketmq.tools.ext.admin.DefaultMQAdminExt;
import org.apache.rocketmq.tools.command.SubCommand;

/**
 * <p>
 *     获取存储文件对应物理偏移量的commitLog数据信息
 * </p>
 */
public class GetCommitLogInfoSubCommand implements SubCommand {
	/**
	 * Magic codes compared with the second int of each record: only a MessageMagicCode match is
	 * decoded, a BlankMagicCode match prints "no data", and anything else is reported in hex.
	 */
	private static final int MessageMagicCode = 0xAABBCCDD ^ 1880681586 + 8;
	private static final int BlankMagicCode = 0xBBCCDDEE ^ 1880681586 + 8;
	/**
	 * Lower bound, 100 MiB, for the size of the scratch buffer that variable-length fields are
	 * copied into.
	 */
	private static final int MessageMaxSize = 1024 * 1024 * 100;

	@Override
	public String commandName() {
		return "GetCommitLogInfo";
	}

	@Override
	public String commandDesc() {
		return "get commit log info";
	}

	@Override
	public Options buildCommandlineOptions(Options options) {
		Option opt = new Option("o", "offset", true, "physic offset");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("b", "broker", true, "broker address");
		opt.setRequired(true);
		options.addOption(opt);

		opt = new Option("v", "viewMessageBody", true, "view message body true|false");
		opt.setRequired(false);
		options.addOption(opt);

		opt = new Option("c", "msgCount", true, "message count");
		opt.setRequired(false);
		options.addOption(opt);
		return options;
	}

	/**
	 * Renders the first four bytes as a dotted IPv4 address; masking with 0xff stops bytes above
	 * 127 from printing as negative numbers.
	 */
	private String numericToTextFormat(byte[] src) {
		return (src[0] & 0xff) + "." + (src[1] & 0xff) + "." + (src[2] & 0xff) + "." + (src[3] & 0xff);
	}

	private String byte2Host(final byte[] data) {
		if (data.length < 8) {
			return "unknown";
		}

		final String ip = numericToTextFormat(data);
		final ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.put(data, 4, 4);
		byteBuffer.position(0);
		byteBuffer.limit(4);
		int port = byteBuffer.getInt();
		return ip + ":" + port;
	}

	@Override
	public void execute(CommandLine commandLine, Options options,
						RPCHook rpcHook) {

		// Both -o and -b are needed; otherwise usage help is printed and no broker is contacted.
		if (commandLine.hasOption('o')
				&& commandLine.hasOption('b')) {
			//获取外部传入的broker地址
			String brokerAddress = commandLine.getOptionValue("b");
			// A non-numeric -o or -c throws NumberFormatException here, before the admin client is
			// created.
			long oriPhysicOffset = Long.parseLong(commandLine.getOptionValue("o"));
			boolean viewMsgBody = false;
			if (commandLine.hasOption('v')) {
				viewMsgBody = Boolean.parseBoolean(commandLine.getOptionValue("v"));
			}

			// Defaults to a single record when -c is absent.
			long msgNum = 1;
			if (commandLine.hasOption('c')) {
				msgNum = Long.parseLong(commandLine.getOptionValue("c"));
			}

			DefaultMQAdminExt defaultMQAdminExt = new DefaultMQAdminExt(rpcHook);
			defaultMQAdminExt.setInstanceName(Long.toString(System.currentTimeMillis()));

			try {
				defaultMQAdminExt.start();
				long offset = oriPhysicOffset;
				long num = 0;
				long msgSize = 0;

				/*
				 * 循环获取消息，注意这里是每次获取指定物理偏移条消息
				 */
				while (num < msgNum) {
					//根据物理偏移获取消息
					byte[] data = defaultMQAdminExt.getCommitLogInfo(brokerAddress, offset);

					// Copies the fetched bytes into a buffer and rewinds it, so the reads below
					// start at the record's first byte.
					ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
					byteBuffer.put(data);
					byteBuffer.position(0);
					byteBuffer.limit(data.length);

					StringBuilder comitlogInfoStringBuilder = new StringBuilder();

					// The record's total length, kept in msgSize because it is the step to the
					// next record.
					int totalSize = byteBuffer.getInt();
					comitlogInfoStringBuilder.append("totalSize=").append(totalSize).append("|");
					msgSize = totalSize;
					int magicCode = byteBuffer.getInt();

					switch (magicCode) {
						case MessageMagicCode:
							comitlogInfoStringBuilder.append("magicCode=").append(magicCode).append("|");
							break;
						case BlankMagicCode:
							System.out.println("no data");
							return;
						default:
							System.out.println("found a illegal magic code 0x" + Integer.toHexString(magicCode) + ", totalSize " + totalSize);
							return;
					}

					// Scratch space for host, body, topic and properties bytes: at least
					// MessageMaxSize + 8, and larger only when totalSize is above that floor. For
					// example, totalSize 500 still gets 100 MiB + 8. A fresh buffer is made for
					// each record.
					ByteBuffer byteBufferMessage = null;
					if (totalSize > MessageMaxSize) {
						byteBufferMessage = ByteBuffer.allocate(totalSize + 8);
					} else {
						byteBufferMessage = ByteBuffer.allocate(MessageMaxSize + 8);
					}
					byte[] bytesContent = byteBufferMessage.array();

					// The fields below must be read in exactly this order, because each getInt or
					// getLong moves the buffer position on to the next field of the record layout.
					int bodyCRC = byteBuffer.getInt();
					comitlogInfoStringBuilder.append("bodyCRC=").append(bodyCRC).append("|");
					int queueId = byteBuffer.getInt();
					comitlogInfoStringBuilder.append("queueId=").append(queueId).append("|");
					int flag = byteBuffer.getInt();
					comitlogInfoStringBuilder.append("flag=").append(flag).append("|");
					long queueOffset = byteBuffer.getLong();
					comitlogInfoStringBuilder.append("queueOffset=").append(queueOffset).append("|");
					long physicOffset = byteBuffer.getLong();
					comitlogInfoStringBuilder.append("physicOffset=").append(physicOffset).append("|");
					int sysFlag = byteBuffer.getInt();
					comitlogInfoStringBuilder.append("sysFlag=").append(sysFlag).append("|");
					long bornTimeStamp = byteBuffer.getLong();
					comitlogInfoStringBuilder.append("bornTimeStamp=").append(UtilAll.timeMillisToHumanString(bornTimeStamp)).append("|");
					// Host fields are read as 8 raw bytes into the scratch array and decoded by
					// byte2Host.
					byteBuffer.get(bytesContent, 0, 8);
					comitlogInfoStringBuilder.append("BORNHOST=").append(byte2Host(bytesContent)).append("|");

					long storeTimestamp = byteBuffer.getLong();
					comitlogInfoStringBuilder.append("storeTimestamp=").append(UtilAll.timeMillisToHumanString(storeTimestamp)).append("|");
					byteBuffer.get(bytesContent, 0, 8);
					comitlogInfoStringBuilder.append("STOREHOST=").append(byte2Host(bytesContent)).append("|");
					int reconsumeTimes = byteBuffer.getInt();
					comitlogInfoStringBuilder.append("reconsumeTimes=").append(reconsumeTimes).append("|");
					long preparedTransactionOffset = byteBuffer.getLong();
					comitlogInfoStringBuilder.append("preparedTransactionOffset=").append(preparedTransactionOffset).append("|");

					int bodyLen = byteBuffer.getInt();
					// A zero or negative length adds no body entry at all.
					if (bodyLen > 0) {
						comitlogInfoStringBuilder.append("body=");
						if (viewMsgBody) {
							// With -v true, the body is copied out and its CRC32 compared with the
							// stored bodyCRC; a mismatch is printed, but the body is still shown.
							byteBuffer.get(bytesContent, 0, bodyLen);
							int crc = UtilAll.crc32(bytesContent, 0, bodyLen);
							if (crc != bodyCRC) {
								System.out.println("CRC check failed " + crc + " " + bodyCRC);
							}
							comitlogInfoStringBuilder.append(new String(bytesContent, 0, bodyLen));
						} else {
							// Without -v, the body bytes are skipped by moving the position, which
							// keeps the topic read that follows in line.
							byteBuffer.position(byteBuffer.position() + bodyLen);
						}
						comitlogInfoStringBuilder.append("|");
					}

					// The topic is stored as a one-byte length followed by that many bytes.
					byte topicLen = byteBuffer.get();
					byteBuffer.get(bytesContent, 0, topicLen);
					String topic = new String(bytesContent, 0, topicLen);
					comitlogInfoStringBuilder.append("topic=").append(topic).append("|");

					long tagsCode = 0;
					String keys = "";
					// Properties are a short length followed by a string parsed into a map; with
					// length 0 the keys, tags and tagsCode entries are left out.
					short propertiesLength = byteBuffer.getShort();
					if (propertiesLength > 0) {
						byteBuffer.get(bytesContent, 0, propertiesLength);
						String properties = new String(bytesContent, 0, propertiesLength);
						Map<String, String> propertiesMap = MessageDecoder.string2messageProperties(properties);
						// A missing keys property gives null, which StringBuilder prints as
						// "null".
						keys = propertiesMap.get(MessageConst.PROPERTY_KEYS);

						String tags = propertiesMap.get(MessageConst.PROPERTY_TAGS);
						// tagsCode stays 0 unless a non-empty tags property exists; it is then
						// computed from the tags, with the filter type taken from sysFlag.
						if (tags != null && tags.length() > 0) {
							tagsCode =
									MessageExtBrokerInner.tagsString2tagsCode(MessageExt.parseTopicFilterType(sysFlag), tags);
						}
						comitlogInfoStringBuilder.append("keys=").append(keys).append("|");
						comitlogInfoStringBuilder.append("tags=").append(tags).append("|");
						comitlogInfoStringBuilder.append("tagsCode=").append(tagsCode).append("|");
					}

					System.out.println(comitlogInfoStringBuilder.toString());
					// Counts the printed record; the offset then moves on by its totalSize, so
					// offset 1000 with totalSize 250 reads next at 1250.
					num++;

					//下一个偏移
					offset += msgSize;
				}
			} catch (Exception e) {
				// Any failure, including a read past the end of the fetched bytes, is printed and
				// ends the loop; finally still shuts the admin client down.
				e.printStackTrace();
			} finally {
				defaultMQAdminExt.shutdown();
			}
		} else {
			ServerUtil.printCommandLineHelp("mqadmin " + this.commandName(), options);
		}
	}
}
