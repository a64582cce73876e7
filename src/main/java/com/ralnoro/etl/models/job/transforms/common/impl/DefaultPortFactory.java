/*
 * Builds transform ports for a parent model and then configures them. createNewPort asks the
 * parent for a fresh ID seeded by the port kind and hands it to createPort, which wraps the ID and
 * parent in a BaseTransformPort. The two setters act on an existing port, giving it its accepted
 * object types and a display name from the resource bundle.
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.transforms.common.IPortFactory;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;

/**
 * A default implementation for creating data port objects.
 */
public class DefaultPortFactory implements IPortFactory {

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.job.transforms.common.IPortFactory#createNewPort(com.ralnoro.etl.models.IModel,
     *      java.lang.String, java.lang.String)
     */
    public ITransformPort<?> createNewPort(IModel parent, String portKind, String portRole) {

        return createPort(parent, parent.createIDForNewObject(portKind), portRole);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.job.transforms.common.IPortFactory#createPort(com.ralnoro.etl.models.IModel,
     *      java.lang.String, java.lang.String)
     */
    public ITransformPort<?> createPort(IModel parent, String id, String portRole) {

        // The portRole argument is not read, so every role produces the same port class.
        ITransformPort<?> port = new BaseTransformPort<>(id, parent);

        return port;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.job.transforms.common.IPortFactory#setPortObjectTypes(com.ralnoro.etl.models.job.transforms.common.ITransformPort)
     */
    public void setPortObjectTypes(ITransformPort<?> port) {
        // A new array literal is built on each call, so no two ports are handed the same array
        // instance.
        port.setObjectTypes(new String[]{"PhysicalTable", "WorkTable"});
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.job.transforms.common.IPortFactory#setPortObjectName(com.ralnoro.etl.models.job.transforms.common.ITransformPort)
     */
    public void setPortObjectName(ITransformPort<?> port) {
        port.setObjectName(RB.getStringResource("Table.txt"));

    }

}
