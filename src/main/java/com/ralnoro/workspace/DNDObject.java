package com.ralnoro.workspace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Objects dragged within the designer. The transfer data (dndObjectDataFlavor) is a Vector of
 * the objects; the object's own flavor (a DNDObjectFlavor) carries the DNDObject itself, so a
 * drop target can see the objects while the drag is still over it.
 */
public class DNDObject implements Transferable
{
    /** The flavor of designer objects: a Vector of them. */
    public static final DataFlavor dndObjectDataFlavor = new DNDObjectFlavor(null);

    private final List m_lObjects;

    public DNDObject()
    {
        m_lObjects = new ArrayList();
    }

    public DNDObject(List lObjects)
    {
        m_lObjects = new ArrayList(lObjects);
    }

    public List getObjects()
    {
        return m_lObjects;
    }

    public void addObject(Object o)
    {
        m_lObjects.add(o);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { new DNDObjectFlavor(this) };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return dndObjectDataFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return new Vector(m_lObjects);
    }

    /** The flavor of designer objects, carrying the dragged DNDObject. */
    public static class DNDObjectFlavor extends DataFlavor
    {
        private final transient DNDObject m_data;

        public DNDObjectFlavor(DNDObject data)
        {
            // a flavor of this JVM's objects: the objects cross a drag as they are, unserialized
            super(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector", "Designer objects");
            m_data = data;
        }

        public DNDObject getData()
        {
            return m_data;
        }
    }
}
