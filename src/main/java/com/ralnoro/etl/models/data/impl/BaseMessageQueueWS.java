package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IMessageQueueWS;

/**
 * A WebSphere MQ queue: a message queue of that type from the start.
 */
public class BaseMessageQueueWS extends BaseMessageQueue implements IMessageQueueWS
{
    public BaseMessageQueueWS(String sID, IModel model)
    {
        super(sID, model);
        setMessageQueueType(MESSAGEQUEUE_TYPE_WSMQ);
    }
}
