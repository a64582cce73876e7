package com.ralnoro.etl.models.job.transforms.queues.impl;

import java.text.MessageFormat;

/**
 * Texts and message formatting for the WebSphere MQ code generators.
 */
public class MQLog
{
	public static final String IBMWSQWriterCodegen_MsgWrittenToQueue = "Message written to queue:";

	/**
	 * Fills the {0} placeholder of a message format with the argument.
	 */
	public static String formatString(String sFormat, Object oArgument)
	{
		return MessageFormat.format(sFormat, new Object[] { oArgument });
	}
}
