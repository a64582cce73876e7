/*
 * Declares the port layout of a transform. It keeps separate source and target port lists, each
 * with a settable minimum and maximum, and a settable port factory. Ports can be found by partner
 * name, inserted at an index, removed, counted and checked for completeness. copy,
 * updateDisplayedPorts and cleanPorts each return a template.
 */
package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IObject;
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

    void setPortFactory(IPortFactory factory);

    /**
     * Port counts and source or target counts are declared separately, as are the two target
     * counts below.
     */
    int getSourcePortCount();

    int getSourceCount();

    int getTargetCount();

    int getTargetPortCount();

    boolean isSourcePortsComplete();

    boolean isTargetPortsComplete();

    int[] findInSourcePorts(IObject obj);

    int[] findInTargetPorts(IObject obj);

    int getNumberTimesObjectUsedInTargets(IObject object);

    int getNumberTimesObjectUsedInSources(IObject object);

    void addSourcePort(int index, ITransformPort<?> port);

    void removeSourcePort(ITransformPort<?> port);

    ITransformPort<?> findSourcePort(String partnerName);

    int getPortIndex(ITransformPort<?> port);

    void removeTargetPort(ITransformPort<?> port);

    int getSourceMinimum();

    int getSourceMaximum();

    int getTargetMinimum();

    int getTargetMaximum();

    List<ITransformPort<?>> getPorts();

    ITransformTemplate copy(ITransformTemplate newTemplate);

    /**
     * The sourcePorts flag picks the side that the optional-port count and the remove and add
     * checks below look at.
     */
    int getOptionalPortCount(boolean sourcePorts);

    boolean canPortBeRemoved(boolean sourcePorts);

    ITransformPort<?> getPortToRemove(boolean sourcePorts);

    boolean canPortBeAdded(boolean sourcePorts);

    ITransformTemplate updateDisplayedPorts();

    ITransformTemplate updateDisplayedPorts(boolean useTableCheck);

    ITransformTemplate cleanPorts();

    /**
     * The isSource flag picks the side to search, as sourcePorts does above.
     */
    ITransformPort<?> getNextAvailablePort(boolean isSource);
}
