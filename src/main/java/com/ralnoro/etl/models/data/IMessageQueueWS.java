package com.ralnoro.etl.models.data;

/**
 * A WebSphere MQ queue.
 */
public interface IMessageQueueWS extends IMessageQueue
{
}
