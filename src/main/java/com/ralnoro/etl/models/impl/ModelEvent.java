package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;

import java.util.EventObject;

/**
 * An event of a model: the object that changed (null for the model as a whole), the type of the
 * change (e.g. "Object:NameChanged"), and the data that goes with it.
 */
public class ModelEvent extends EventObject
{
    private IObject m_modelObject;
    private String m_sType;
    private Object m_data;
    private Object m_additionalData;

    public ModelEvent(IModel model, IObject modelObject, String sType, Object data)
    {
        this(model, modelObject, sType, data, null);
    }

    public ModelEvent(IModel model, IObject modelObject, String sType, Object data, Object additionalData)
    {
        // EventObject refuses a null source; an object without a model gives its object instead.
        super(model != null ? (Object) model : (modelObject != null ? (Object) modelObject : (Object) ModelEvent.class));
        m_modelObject = modelObject;
        m_sType = sType;
        m_data = data;
        m_additionalData = additionalData;
    }

    /** The model the event comes from. */
    public IModel getModel()
    {
        return getSource() instanceof IModel ? (IModel) getSource() : null;
    }

    public IObject getModelObject()
    {
        return m_modelObject;
    }

    public String getType()
    {
        return m_sType;
    }

    public Object getData()
    {
        return m_data;
    }

    public Object getAdditionalData()
    {
        return m_additionalData;
    }

    public String toString()
    {
        return "ModelEvent:" + m_sType + " from " + m_modelObject + (m_data != null ? " (" + m_data + ")" : "");
    }
}
