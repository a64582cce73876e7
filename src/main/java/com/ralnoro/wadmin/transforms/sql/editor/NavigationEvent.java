package com.ralnoro.wadmin.transforms.sql.editor;

import java.util.EventObject;

/**
 * Tells the query editor's listeners that the user moved to another model object (a subquery
 * or a case statement opened from an expression), so they can show it.
 */
public class NavigationEvent extends EventObject
{
    private final Object m_modelObject;

    /**
     * @param source the panel the navigation started in
     * @param modelObject the model object navigated to
     */
    public NavigationEvent(Object source, Object modelObject)
    {
        super(source);
        m_modelObject = modelObject;
    }

    /** The model object navigated to. */
    public Object getModelObject()
    {
        return m_modelObject;
    }
}
