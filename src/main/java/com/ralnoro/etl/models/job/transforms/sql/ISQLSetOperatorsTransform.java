package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A transform that joins queries by set operators.
 */
public interface ISQLSetOperatorsTransform extends ISQLTransform
{
    void addToTransformsDeletedObjects(IPersistableObject obj);

    void removeFromTransformsDeletedObjects(IPersistableObject obj);
}
