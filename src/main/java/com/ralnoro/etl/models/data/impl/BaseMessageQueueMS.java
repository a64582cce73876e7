package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IMessageQueueMS;

/**
 * A Microsoft message queue (MSMQ): a message queue of that type from the start.
 */
public class BaseMessageQueueMS extends BaseMessageQueue implements IMessageQueueMS
{
    public BaseMessageQueueMS(String sID, IModel model)
    {
        super(sID, model);
        setMessageQueueType(MESSAGEQUEUE_TYPE_MSMQ);
    }
}
