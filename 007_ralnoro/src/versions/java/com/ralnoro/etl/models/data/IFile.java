package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.etl.models.other.IServer;

/** Interface for all files.  Local files or file defined through file imports.
 *
 */
public interface IFile extends IPersistableObject, ICodeFragment {
	
	/** Event passed as argument in updateChanged to indicate underlying filename changed. */
	public final static String FILE_NAME_CHANGED = "IFile:FileNameChanged";

	/** Event passed as argument in updateChanged to indicate underlying file extension changed. */
	public final static String FILE_EXTENSION_CHANGED = "IFile:FileExtensionChanged";
	
	/** Event passed as argument in updateChanged to indicate underlying server changed */
	public final static String SERVER_CHANGED = "IFile:ServerChanged";

	/** Event passed as argument in updateChanged to indicate the text role changed */
	public final static String FILE_TEXT_ROLE_CHANGED = "IFile:RoleChanged";

	/** Event passed as argument in updateChanged to indicate the text type changed */
	public final static String FILE_TEXT_TYPE_CHANGED = "IFile:TypeChanged";


	/**
	 * Sets the name of the file - must not include the directory it is in.
	 * 
     * @param name String defining the file.
	 */
	public void setFileName(String name);
	
	/**
	 * Returns the name of this file as set.  Does not add the directory prefix.
	 * 
     * @return String defining the name of this file.
	 */
	public String getFileName();
	
	/** 
	 * Returns the server this table/file is defined on.
	 * 
     * @return IServer the server object.
	 */
	public IServer getServer();

	/** 
	 * Sets the server this table/file is defined on.
	 *
     * @param server IServer server.
	 */
	public void setServer(IServer server);

	/**
	 * Indicates whether this file exists on server.
	 * 
	 * @throws ServerException
	 * @return true if the file exists.
	 */
	public boolean doesFileExist() throws ServerException;
	
	/** Returns the role associated with the file as a String. */
	public String getTextRole();

	/** Method to set/change the associated role. */
	public void setTextRole(String role);

	/** Gets the associated type. */
	public String getTextType();

	/** Method to set/change the associated text type. */
	public void setTextType(String type);

	/**
	 * Setter for the fileExtension property.
	 * Note: file extensions for files in structured file collections may be
	 * allowed to change without unnative.  Extensions for files as 
	 * components in an ETLS Job will allow unnative for a change.
	 * 
	 * @param fileExtension the fileExtension to set
	 */
	public void setFileExtension(String fileExtension);
}
