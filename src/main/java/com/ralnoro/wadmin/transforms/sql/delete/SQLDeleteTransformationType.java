/*
 * Describes the SQL Delete transformation for the transformation list, reading its name, category,
 * description, tooltip and 16- and 24-pixel icons from this class's resource bundle when each
 * instance is created.
 */
package com.ralnoro.wadmin.transforms.sql.delete;

import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SQLDeleteTransformationType implements TransformationType {
	private static WAdminResource bundle = WAdminResource.getBundle(SQLDeleteTransformationType.class);
	private ImageIcon m_icon16 = bundle.getImageIcon("SQLDelete.Insert.image16");
	private ImageIcon m_icon24 = bundle.getImageIcon("SQLDelete.Insert.image24");
	private String m_tooltip = bundle.getString("SQLDelete.ToolTip.txt");
	private String m_category = bundle.getString("SQLDelete.Category.txt");
	private String m_name = bundle.getString("SQLDelete.Name.txt");
	private String  m_descripe = bundle.getString("SQLDelete.description.txt");


	public String getCategory() {
		return m_category;
	}

	public String getDescription() {
		return m_descripe;
	}

	/**
	 * Any size other than 16 gets the 24-pixel icon, so a request for 32 returns m_icon24.
	 */
	public Icon getIcon(int size) {
		if (size == 16)
			return m_icon16;
		else
			return m_icon24;
	}

	public URL getIconURL(int size) {
		return null;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Must equal the string SQLDeleteTransformPlugin.createTransformModel compares against, or
	 * that method returns null for this type.
	 */
	public String getTypeID() {
		return "com.ralnoro.wadmin.transforms.sql.delete.SQLDelete";
	}

	
}
