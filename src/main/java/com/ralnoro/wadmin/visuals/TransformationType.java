package com.ralnoro.wadmin.visuals;

import java.net.URL;

import javax.swing.Icon;

/** A kind of transformation the designer's palette offers: its name, category, description, icons and type id. */
public interface TransformationType
{
    String getName();

    String getCategory();

    String getDescription();

    /** The icon of the size (16 or 24). */
    Icon getIcon(int iSize);

    URL getIconURL(int iSize);

    /** The id the models, adapters and plug-ins know the transformation by. */
    String getTypeID();
}
