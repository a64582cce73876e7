package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;

import java.util.List;

/**
 * Server model.
 */
public interface IServer extends IPersistableObject
{
  /**
   * These identifiers mix upper- and lower-case hex digits. Keep them exactly as written, because
   * a case-sensitive string comparison would not match a re-cased copy.
   */
  public static final String CONNECT_CLSID = "028e4060-d545-11d5-880d-aa0004006d06";
  public static final String WORKSPACE_CLSID = "440196D4-90F0-11D0-9F41-00A024BB830C";
  public static final String GRID_CLSID = "D7E796B4-654C-4ab3-B690-657EE79309FB";

	IServer[] getSubComponents();

	String getOMRType();

	String getClassIdentifier();

	/**
	 *  Retrieves the major portion of the version number.
	 *
	 */

	int getMajor();

	/**
	 *  Retrieves the minor portion of the version number.
	 *
	 */
	int getMinor();

	String getProductName();

	String getSoftwareVersion();

	String getVendor();

	String getInstallationLocation();

	int getIsLicensed();

	String getPlatform();

	String getProductIdentifier();

	String getSpecVendor();

	/**
	 * Retrieves a Grid server in the parent LS object list of subcomponents
	 *
	 */

	IServer getGridLogicalServer();
	
	String getSpecVersion();

	String getVendorIdentifier();

	/**
	 * This returns every client connection as an array, while getConnection returns a single one.
	 */
	IConnection[] getClientConnections();
	
	IConnection getConnection();
	
	ISASClientConnection getConnectClient();

	/**
	 * Method getServerOptions
	 *
	 * @param arg_bEncoded true if the password should be encoded.
	 */
	String getServerOptions( boolean arg_bEncoded ) throws BadServerDefinitionException;

	/**
	 * Method getServerOptions
	 *
	 * @param arg_bEncoded true if the password should be encoded.
	 * @param arg_sCmdLineOpts extra command line options to append to server options
	 */
	String getServerOptions( boolean arg_bEncoded, String arg_sCmdLineOpts  ) throws BadServerDefinitionException;

	
	/**
	 * This returns a raw List with no declared element type, so callers cast each element
	 * themselves.
	 */
	public List getWorkloadList();
	
	/**
	 * Returns List of Grid workload servers
	 * @return List<IServer>
	 */
	public List getGridWorkloads();
	
	/**
   * Accessor method.
   * @return The name of the server host.
   */
  public String getHost();
  
  /**
   * Sets Server on Parent Server... used for recursion in subcomponents.
   * @param arg_objParentServer Parent Server, or null.
   */
  public void setServerParent(IServer arg_objParentServer);
  
  /**
   * Gets you access to the parent IServer.
   * @return IServer parent, or null if not a sub-server.
   */
  public IServer getServerParent();
  
  /**
   * Gets you access to the server context.
   * @return IServer of the Server Context.
   */
  public IServer getServerContext();
  
  /**
   * Pairs with getServerContext, which returns the server that was stored here.
   */
  public void setServerContext(IServer arg_objServerContext);
}
