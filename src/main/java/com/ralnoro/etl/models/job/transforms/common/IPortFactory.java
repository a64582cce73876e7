/*
 * Declares how a transform's ports are created: from an existing id, or as a new port of a kind,
 * each with a role.
 */
package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IModel;

/**
 * Creates the ports of a transform.
 */
public interface IPortFactory
{
    ITransformPort<?> createPort(IModel parent, String id, String portRole);
    ITransformPort<?> createNewPort(IModel parent, String portKind, String portRole);
}
