package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IPersistableObject;
import java.util.List;

/**
 * The port template of a transform: source and target ports with their minimum and maximum.
 */
public interface ITransformTemplate extends IPersistableObject
{
    ITransformPort<?> findTargetPort(String partnerName);

    List<ITransformPort<?>> getTargetPorts();

    void addTargetPort(ITransformPort<?> port);

    List<ITransformPort<?>> getSourcePorts();

    IPortFactory getPortFactory();

    void addSourcePort(ITransformPort<?> port);

    void setSourceMaximum(int max);

    void setSourceMinimum(int min);

    void setTargetMaximum(int max);

    void setTargetMinimum(int min);

    void addTargetPort(int index, ITransformPort<?> port);
}
