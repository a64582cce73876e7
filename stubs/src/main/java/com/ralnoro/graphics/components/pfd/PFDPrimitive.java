/* Stand-in for the platform's process-flow diagram component: a primitive of a diagram (node or link) that draws itself and can be selected and dragged. */
package com.ralnoro.graphics.components.pfd;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public abstract class PFDPrimitive
{
    private PFDModel m_model;
    private boolean m_bSelected;
    private boolean m_bSelectable = true;
    private boolean m_bDraggable = true;

    /** The model holding the primitive, or null. */
    public PFDModel getModel()
    {
        return m_model;
    }

    void setModel(PFDModel model)
    {
        m_model = model;
    }

    public boolean isSelected()
    {
        return m_bSelected;
    }

    public void setSelected(boolean bSelected)
    {
        m_bSelected = bSelected && m_bSelectable;
    }

    public boolean isSelectable()
    {
        return m_bSelectable;
    }

    public void setSelectable(boolean bSelectable)
    {
        m_bSelectable = bSelectable;
    }

    public boolean isDraggable()
    {
        return m_bDraggable;
    }

    public void setDraggable(boolean bDraggable)
    {
        m_bDraggable = bDraggable;
    }

    /** The area the primitive covers, in model coordinates. */
    public abstract Rectangle getBounds();

    public boolean contains(Point pt)
    {
        return getBounds().contains(pt);
    }

    /** Draws the primitive (model coordinates). */
    public abstract void paint(Graphics2D g);

    /** The tip shown over the primitive, or null. */
    public String getToolTipText(Point pt)
    {
        return null;
    }

    /** Tells the model's listeners that the property changed. */
    protected void firePropertyChanged(String sProperty)
    {
        if (m_model != null)
            m_model.fireModelChanged(PFDModelEvent.PROPERTY_CHANGED, this, sProperty);
    }
}
