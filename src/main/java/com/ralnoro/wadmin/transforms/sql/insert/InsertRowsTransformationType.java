/*
 * Describes the InsertRows transform for the diagram palette: its category, name, description,
 * tooltip and its 16 and 24 pixel icons. Every value except the type ID is read from the resource
 * bundle once, in the constructor, and the getters return those cached fields. The type ID is a
 * fixed string that matches the plugin's model type ID.
 */
package com.ralnoro.wadmin.transforms.sql.insert;

import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The InsertRowsTransformationType class provides information about the InsertRows Transform that can be inserted into the transform diagram.
 */
public class InsertRowsTransformationType implements TransformationType {
    /**
     * Static, so the bundle is resolved once per class, but each constructor call still performs
     * its own lookups.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(InsertRowsTransformationType.class);
    private ImageIcon m_icon16;
    private ImageIcon m_icon24;
    private String m_category;
    private String m_name;
    private String m_descripe;
    private String m_tooltip;

    /**
     * Instantiates a new InsertRowsTransformationType.
     */
    public InsertRowsTransformationType() {
        super();
        // Icons and texts are fetched here rather than in the getters, so later getter calls never
        // go back to the bundle.
        m_icon16 = bundle.getImageIcon("InsertRows.Insert.image16");
        m_icon24 = bundle.getImageIcon("InsertRows.Insert.image24");
        m_tooltip = bundle.getString("InsertRows.ToolTip.txt");
        m_category = bundle.getString("InsertRows.Category.txt");
        m_name = bundle.getString("InsertRows.Name.txt");
        m_descripe = bundle.getString("InsertRows.description.txt");
    }

    /* (non-Javadoc)
     *
     * @see com.ralnoro.wadmin.visuals.TransformationType#getCategory() */
    public String getCategory() {
        return m_category;
    }

    /* (non-Javadoc)
     *
     * @see com.ralnoro.wadmin.visuals.TransformationType#getDescription() */
    public String getDescription() {
        return m_descripe;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.wadmin.visuals.TransformationType#getIcon(int)
     */
    public Icon getIcon(int size) {
        // Any size other than 16 falls back to the 24 pixel icon; for example, a request for 32
        // gets m_icon24. The diagram adapter's getIcon, by contrast, throws for unknown sizes.
        if (size == 16) {
            return m_icon16;
        } else {
            return m_icon24;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.wadmin.visuals.TransformationType#getIconURL(int)
     */
    public URL getIconURL(int size) {
        // No URL is given for any size, even though getIcon does return icons.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.wadmin.visuals.TransformationType#getName()
     */
    public String getName() {
        return m_name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.wadmin.visuals.TransformationType#getTypeID()
     */
    public String getTypeID() {
        // Same string as InsertRowsTransformPlugin.getTransformModelTypeID, whose
        // createTransformModel builds a model only for that exact ID.
        return "com.ralnoro.wadmin.transforms.sql.insert.InsertRows";
    }

}
