package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IExtendedAttributesPropertySet;

import org.apache.commons.configuration.ConfigurationException;

/**
 * A server of product HADOOP that can resolve its service addresses and name generated files;
 * files of HDFS are read and written through it (the access server of an external file).
 */
public interface IHadoopServer extends IServer, IFileAccessServer
{
	public static final String HADOOP_PRODUCT_NAME="HADOOP";
	
	/**
	 * Key under which the default Hadoop server is stored among workspace settings.
	 */
	public static final String KEY_HADOOP_SERVER="Workspace.DefaultHadoopServer";

	public static final String OBJECT_TYPE = "ServerComponent";

	//These properties are a subset of the properties ....very likely there are others
	//And these may change with new versions of hadoop.....
	public static final String PROPERTY_NAME_DFS_HTTP = "DFSHttpAddress";
	
	public static final String PROPERTY_NAME_DFS_SEC_HTTP = "DFSSecondaryHttpAddress";
	
	public static final String PROPERTY_NAME_JOB_TRACKER_HTTP = "JobTrackerHttpAddress";
	
	/**
	 * Returns the address held in the named property, for example PROPERTY_NAME_DFS_HTTP.
	 */
	public String getPropertyUrl(String PropertyName);

	public String getGeneratedFileNameDSCode(String userID) throws ConfigurationException, CodegenException;
	/**
	 * Same as the one-argument form, with an extended-attributes entry as extra input.
	 */
	public String getGeneratedFileNameDSCode(String userID, IExtendedAttributesPropertySet entry)throws ConfigurationException, CodegenException;

	/** The grid options of the PROC statements that run on this server's cluster */
	public String getSASGridOptions() throws com.ralnoro.etl.models.ServerException;


}
