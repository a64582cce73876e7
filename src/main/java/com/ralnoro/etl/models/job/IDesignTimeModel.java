package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IModel;

/**
 * The model of a job while it is designed: it propagates and maps columns through the job.
 */
public interface IDesignTimeModel extends IModel
{
    IJob getJob();
}
