package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.job.IDataTransform;
import java.util.List;

/**
 * A data object: a table, a library, a file ... that transforms read or write.
 */
public interface IDataObject extends IComplexPersistableObject, IParametersContainer
{
    boolean containsInProducerTransforms(IDataTransform transform);

    boolean containsInConsumerTransforms(IDataTransform transform);

    String getPublicType();

    void addConsumerTransform(IDataTransform transform);

    void removeConsumerTransform(IDataTransform transform);

    void addProducerTransform(IDataTransform transform);

    void removeProducerTransform(IDataTransform transform);

    List getRefreshObjects();
    IDataTransform[] getProducerTransforms();

    IDataTransform[] getConsumerTransforms();

    String getChangedNodeId();

    void setChangedNodeId(String sNodeId);
}
