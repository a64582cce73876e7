package com.ralnoro.etl.models.data;

/**
 * A Microsoft message queue (MSMQ).
 */
public interface IMessageQueueMS extends IMessageQueue
{
}
