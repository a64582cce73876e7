package com.ralnoro.etl.models.job.transforms.hpf;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.impl.BaseMapping;

/**
 * A column mapping of a forecasting (HPF) transformation: the columns of its input mapped to the
 * columns of its forecast output, kept like any other mapping of the job.
 */
public class HPFMapping extends BaseMapping
{
    public HPFMapping(String sID, IModel model)
    {
        super(sID, model);
    }
}
