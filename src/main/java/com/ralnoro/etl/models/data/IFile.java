package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.etl.models.other.IServer;

/**
 * A file is both persisted and usable as a code fragment, so implementations carry both contracts.
 */
public interface IFile extends IPersistableObject, ICodeFragment {
	/**
	 * Listeners match these event names as whole strings, so changing a value breaks every
	 * listener that checks for it.
	 */
	public static final String FILE_NAME_CHANGED = "IFile:FileNameChanged"; //$NON-NLS-1$
	public static final String FILE_EXTENSION_CHANGED = "IFile:FileExtensionChanged"; //$NON-NLS-1$
	/**
	 * Interface fields are implicitly public, so these are as visible as the two marked public.
	 */
	static final String SERVER_CHANGED = "IFile:ServerChanged"; //$NON-NLS-1$
	static final String FILE_TEXT_ROLE_CHANGED = "IFile:RoleChanged"; //$NON-NLS-1$
	static final String FILE_TEXT_TYPE_CHANGED = "IFile:TypeChanged"; //$NON-NLS-1$

    /**
     * Sets the String representing the physical location of the 
     * file without the directory path or possibly the extension.  
     */
	public void setFileName(String fileName);

    /**
     * Returns a String representing the physical location of the 
     * file without the directory path or possibly the extension.  
     */
	public String getFileName();
	/**
	 * getFileName returns no directory path, so use this method when the path is needed.
	 */
	public String getPath();

	/**
	 * Returns the fileName (with the extension) without the path.
	 * 
	 * @return File name with extension but without the file path Or "" if the fileName (without path) cannot be extracted. 
	 */
	public abstract String getShortFileName();
	
	/**
	 * Returns a IServer object representing the Server that is
	 * associated with this file.
	 * 
	 */
	public abstract IServer getServer();

	/**
	 * Sets the Server that is associated with this file.
	 */
	public abstract void setServer(IServer server);
	
    /**
     * Indicates that a file object (with a name and a server) already exists on the 
     * operations management repository.  If this method returns <code>true</code> then 
     * the implementation of this method should handle auto-setting the <code>objectId</code>
     * in this class.
     */
	public abstract boolean doesFileExist() throws ServerException;
	
	/**
	 * Set the file role (Data, Catalog, Script or DDL)
	 * @postcondititon
	 * <code>getTextRole()</code> will not return <code>null</code>
	 */
	public void setTextRole(String string);

	/**
	 * Get the file role (Data, Catalog, Script or DDL)
	 * @return role, one of <code>FileTextRoleType</code>
	 */
	public String getTextRole();

	/**
	 * Set the file type (Delimited or Fixed)
	 * @postcondititon
	 * <code>getTextType()</code> will not return <code>null</code>
	 */
	public void setTextType(String string);

	/**
	 * Get the file type (Delimited or Fixed)
	 * @return role, one of <code>FileTextTypeType</code>
	 */
	public String getTextType();

	/**
	 * Set the file extension for this file
	 */
	public void setFileExtension(String string);
	

}
