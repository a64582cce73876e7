package com.ralnoro.etl.models.data;

/**
 * A message queue (WebSphere MQ or MSMQ) used as the source of a queue reader
 * or the target of a queue writer.
 */
public interface IMessageQueue extends IDataObject
{
    /** The queue name; for a private MSMQ queue, qualified as machine\private$\name. */
    public String getMessageQueueName();

    public void setMessageQueueName(String sQueueName);

    /** One of BaseMessageQueue.MESSAGEQUEUE_TYPE_OTHER, _WSMQ, _MSMQ. */
    public int getMessageQueueType();

    public void setMessageQueueType(int queueType);

    /** The name of the queue manager the queue belongs to. */
    public String getMQManagerName();

    public void setMQManagerName(String sMQManagerName);
}
