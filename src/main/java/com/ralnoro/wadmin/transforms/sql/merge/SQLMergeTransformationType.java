package com.ralnoro.wadmin.transforms.sql.merge;

import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;

import java.net.URL;

import javax.swing.Icon;

/**
 * Transformation type for SQL Merge, used in the SQLMergeTransformPlugin.
 */
public class SQLMergeTransformationType implements TransformationType {
	private static final WAdminResource bundle = WAdminResource.getBundle(SQLMergeTransformationType.class);

	/**
	 * Get folder name.
	 * 
	 * @return folder name.
	 */
	public String getCategory() {
		// The category text is the folder the transform is listed under.
		return bundle.getString("SQLMergeTransformModel.TransformGroup.txt");
	}
	
	/**
	 * Returns description of transformation.
	 *
	 * @return transformation description string.
	 */
	public String getDescription() {
		return bundle.getString("SQLMergeTransformModel.Description.txt");
	}
	
	/**
	 * Returns the transformation icon. Size 24 gives the 24x24 icon, any
	 * other size the 16x16 icon.
	 * 
	 * @param  iSize The icon size.
	 * @return transformation icon.
	 */
	public Icon getIcon(int iSize) {
		// Every size other than 24, including unsupported sizes, falls back to the 16x16 image.
		// The adapter's getIcon instead throws for unknown sizes.
		if (iSize == 24) {
			return bundle.getImageIcon("SQLMergeTransformationType.24.image");
		}
		return bundle.getImageIcon("SQLMergeTransformationType.16.image");
	}
	
	/**
	 * Returns the URL to the transformation icon. Size 24 gives the 24x24
	 * icon, any other size the 16x16 icon.
	 * 
	 * @param  iSize The icon size.
	 * @return transformation icon url.
	 */
	public URL getIconURL(int iSize) {
		if (iSize == 24) {
			return bundle.getIconURL("SQLMergeTransformationType.24.image");
		}
		return bundle.getIconURL("SQLMergeTransformationType.16.image");
	}
	
	/**
	 * Returns display name of transformation.
	 *
	 * @return transformation display name.
	 */
	public String getName() {
		return bundle.getString("SQLMergeTransformModel.Name.txt");
	}
	
	/**
     * Gets the unique identifier.
     * 
     * @return the id.
     */
    public String getTypeID() {
		  // This is the same id the model, plugin and adapter use, which ties this type to the SQL
		  // Merge transform.
		  return SQLMergeTransformModel.getTransformTypeID();
    }
}
