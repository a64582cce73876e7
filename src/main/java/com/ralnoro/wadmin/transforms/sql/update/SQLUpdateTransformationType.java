/*
 * Describes the SQL update transform for visual listings. Each instance loads its two icons and
 * four strings from the resource bundle in field initializers, and the getters return those stored
 * values. The type ID returned here is the same string the plugin uses to create models.
 */
package com.ralnoro.wadmin.transforms.sql.update;

import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SQLUpdateTransformationType implements TransformationType {

	private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformationType.class);

	private ImageIcon m_icon16 = bundle.getImageIcon("SQLUpdate.Insert.image16");
	private ImageIcon m_icon24 = bundle.getImageIcon("SQLUpdate.Insert.image24");
	private String m_tooltip = bundle.getString("SQLUpdate.ToolTip.txt");
	private String m_category = bundle.getString("SQLUpdate.Category.txt");
	private String m_name = bundle.getString("SQLUpdate.Name.txt");
	private String m_descripe = bundle.getString("SQLUpdate.description.txt");

	public String getCategory() {
		return m_category;
	}

	public String getDescription() {
		return m_descripe;
	}

	/**
	 * Any size other than 16 gets the 24-pixel icon, e.g. 32 returns m_icon24 instead of throwing
	 * as the adapter's getIcon does.
	 */
	public Icon getIcon(int size) {
		if (size == 16) {
			return m_icon16;
		}
		else {
			return m_icon24;
		}

	}

	/**
	 * No icon URL is provided for any size.
	 */
	public URL getIconURL(int size) {
		return null;
	}

	public String getName() {
		return m_name;
	}

	public String getTypeID() {
		return "com.ralnoro.wadmin.transforms.sql.update.SQLUpdate";
	}

}
