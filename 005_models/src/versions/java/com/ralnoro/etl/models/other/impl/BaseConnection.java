package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.Connection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.connection.ConnectionManager;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Every setter follows the same order: return on an equal value, record an undo edit holding the
 * old value, assign, then fire the change event. Listeners therefore see the new value, and the
 * undo edit never holds the new value as the old one.
 */
public class BaseConnection extends AbstractPersistableObject implements IConnection
{
  /**
   * Fields start as empty strings so the equals checks in the setters never see null. Passing null
   * to a setter stores it, and the next call to that setter throws NullPointerException.
   */
  private String m_applicationProtocol = "";
  private String m_authenticationType = "";
  private String m_communicationProtocol = "";
  private String m_userid = "";
  private String m_password = "";
  private String m_hostName = "";
  /**
   * -1 stands for a port that has not been set yet.
   */
  private int    m_port = -1;
  private String m_service = "";
  private IServer m_server = null;
  
  public BaseConnection(String arg_sID, IModel arg_objModel)
  {
    super(arg_sID, arg_objModel);
  }
  
  /**
   * Sets the Server of this Connection.
   * @param arg_objServer the server
   */
  public void setServer(IServer arg_objServer) 
  {
  	// The server reference is set with no undo edit and no change event.
  	if( m_server == arg_objServer ) 
  	{
  		return;
  	}
    m_server = arg_objServer;
  }
  
  public IServer getServer() 
  { 
  	return m_server; 
  }
  
  
  /**
   * This method returns the UserId associated with this connection.
   * @return the userid
   */
  public String getUserid() 
  { 
  	return m_userid; 
  }
  
  /**
    * This sets the userid for a Connection object.
    * @param arg_sUserid Sets the user id
    */
  public void setUserId( String arg_sUserid )
  {
    // Returning on an equal value avoids empty undo edits and redundant events. It also lets an
    // undo or redo that replays the current value end here.
    if (m_userid.equals(arg_sUserid))
    {
      return;
    }
    // The old value must be captured here, before the assignment below overwrites it.
    if (isUndoSupported())
    {
      undoableEditHappened(new UserIdUndoable(m_userid, arg_sUserid));
    }
    m_userid = arg_sUserid;
    fireModelChangedEvent(USERID_CHANGED, null);
  }
  
  /**
    * This method returns the password associated with this Connection.
    * @return the password.
    */
  public String getPassword() 
  { 
  	return m_password; 
  }
  
  /**
    * This method sets the password for a Connection object.
    * @param arg_sPassword Sets the password
    */
  public void setPassword( String arg_sPassword )
  {
    if (m_password.equals(arg_sPassword))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new PasswordUndoable(m_password, arg_sPassword));
    }
    m_password = arg_sPassword;
    fireModelChangedEvent(PASSWORD_CHANGED, null);
  }
  
  public String getEncodedPassword()
  {
    String sPassword = getPassword();
  
    try
    {
      // This reads through getPassword, so an overriding getPassword decides what gets encoded.
      sPassword = SasPasswordString.encode( "sas002", sPassword);
    }
    catch( SasPasswordEncodingException e )
    {
      // ignore; fall back to the plain password
    }
    return sPassword;
  }
  
  /**
    * This method returns the application protocol associated with this Connection.
    * @return the application protocol.
    */
  public String getApplicationProtocol() 
  { 
  	return m_applicationProtocol; 
  }
  
  /**
    * This method sets the application protocol for a Connection object.
    * @param arg_sApplicationProtocol Sets the application protocol
    */
  public void setApplicationProtocol( String arg_sApplicationProtocol )
  {
    if (m_applicationProtocol.equals(arg_sApplicationProtocol))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new ApplicationProtocolUndoable(m_applicationProtocol, arg_sApplicationProtocol));
    }
    m_applicationProtocol = arg_sApplicationProtocol;
    fireModelChangedEvent(APPLICATION_PROTOCOL_CHANGED, null);
  }
  
  /**
    * This method returns the authentication type associated with this Connection.
    * @return the authentication type.
    */
  public String getAuthenticationType() 
  { 
  	return m_authenticationType; 
  }
  
  /**
    * This method sets the authentication type for a Connection object.
    * @param arg_sAuthenticationType Sets the authentication type.
    */
  public void setAuthenticationType( String arg_sAuthenticationType )
  {
    if (m_authenticationType.equals(arg_sAuthenticationType))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new AuthenticationTypeUndoable(m_authenticationType, arg_sAuthenticationType));
    }
    m_authenticationType = arg_sAuthenticationType;
    fireModelChangedEvent(AUTHENTICATION_TYPE_CHANGED, null);
  }
  
  /**
    * This method returns the communication protocol associated
    * with this Connection.
    * @return the communication protocol.
    */
  public String getCommunicationProtocol() 
  { 
  	return m_communicationProtocol; 
  }
  
  /**
    * This method sets the communication protocol for a Connection object.
    * @param arg_sCommunicationProtocol Sets the communication protocol
    */
  public void setCommunicationProtocol( String arg_sCommunicationProtocol )
  {
    if (m_communicationProtocol.equals(arg_sCommunicationProtocol))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new CommunicationProtocolUndoable(m_communicationProtocol, arg_sCommunicationProtocol));
    }
    m_communicationProtocol = arg_sCommunicationProtocol;
    fireModelChangedEvent(COMMUNICATION_PROTOCOL_CHANGED, null);
  }
  
  /**
    * This method returns the port associated with this Connection.
    * @return the port.
    */
  public int getPort() { return m_port; }
  
  /**
    * This method sets the port for a Connection object.
    * @param arg_iPort Sets the port
    */
  public void setPort( int arg_iPort )
  {
    // Ports are ints, so == compares values here.
    if (arg_iPort == m_port)
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new PortUndoable(m_port, arg_iPort));
    }
    m_port = arg_iPort;
    fireModelChangedEvent(PORT_CHANGED, null);
  }
  
  /**
    * This method returns the hostname associated with this Connection.
    * @return the hostname.
    */
  public String getHostName() 
  { 
  	return m_hostName; 
  }
  
  /**
    * This method sets the hostname for a Connection object.
    * @param arg_sHostName Sets the hostname
    */
  public void setHostName( String arg_sHostName )
  {
    if (m_hostName.equals(arg_sHostName))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new HostNameUndoable(m_hostName, arg_sHostName));
    }
    m_hostName = arg_sHostName;
    fireModelChangedEvent(HOSTNAME_CHANGED, null);
  }
  
  /**
    * This method returns the service associated with this Connection.
    * @return the service.
    */
  public String getService() 
  { 
  	return m_service; 
  }
  
  /**
    * This method sets the service for a Connection object.
    * @param arg_sService Sets the service
    */
  public void setService( String arg_sService )
  {
    if (m_service.equals(arg_sService))
    {
      return;
    }
    if (isUndoSupported())
    {
      undoableEditHappened(new ServiceUndoable(m_service, arg_sService));
    }
    m_service = arg_sService;
    fireModelChangedEvent(SERVICE_CHANGED, null);
  }
  
  public void saveToOMR(OMRAdapter arg_objOMRA) throws MdException, RemoteException
  {
  
  }
  
  /**
   * No check-out template map is used.
   * @return null.
   */
  public Map getOMRCheckOutTemplateMap()
  {
    // Null means no check-out template map is used.
    return null;
  }
  
  /**
   * No copy template map is used.
   * @return null.
   */
  public Map getOMRCopyTemplateMap()
  {
    return null;
  }
  
  /**
   * No export template map is used.
   * @return null.
   */
  public Map getOMRExportTemplateMap()
  {
    return null;
  }
  
  /**
   * Returns the OMR Type for the Repository
   * @return The OMR Type for the repository.
   */
  public String getOMRType() { return ("Connection"); }
  
  /**
   * Loads/reloads from OMR.
   * @param arg_objOMRA OMRAdapter to load the object from.
   * @throws MdException MD has thrown an error.
   * @throws RemoteException a remote call has failed.
   */
  public void loadFromOMR( OMRAdapter arg_objOMRA ) throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException
  {
    // The base state loads first. The object returned below must be a Connection, or the cast
    // throws ClassCastException.
    super.loadFromOMR(arg_objOMRA);
    Connection mdoSC = (Connection) arg_objOMRA.acquireOMRObject(this);
    
    // Lets assign fields as best we can...
    m_applicationProtocol   = mdoSC.getApplicationProtocol();
    // These fields are assigned directly, not through the setters, so loading them records no undo
    // edits and fires no events.
    m_authenticationType    = mdoSC.getAuthenticationType();
    m_communicationProtocol = mdoSC.getCommunicationProtocol();

    // Add login from the authentication domain...
    AuthenticationDomain dom = mdoSC.getDomain();
    // With no authentication domain, the user id and password keep whatever values they already
    // had.
    if (dom != null)
    {
      ConnectionManager cManager = Workspace.getWorkspace().getConnectionManager();
      // The login is looked up by domain name. A null result also leaves the credentials
      // unchanged.
      PasswordAuthentication pa = cManager.getLogin(dom.getName());
      if (pa != null)
      {
        // Unlike the fields above, the credentials go through the setters, so they can record undo
        // edits and fire change events.
        setUserId(pa.getUserName());
        setPassword(new String(pa.getPassword()));
      }
    }
  }
  
  /**
    * This method is to determine (based on the preference) if we should
    * encode the passwords or not.
    * @return true if we should.
    */
  protected boolean isEncodingPasswords()
  {
    // Do we want to encode passwords???
    return( Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", false));
  }
  
  /**
    * This method will return the User Id and Password String to be used
    * for logging in.
    * @param arg_bEncoded true if the password should be encoded.
    * @return the String to log in with.
    */
  public String getUserIdPasswordString(boolean arg_bEncoded)
  {
    StringBuffer sBuffer = new StringBuffer();
    
    String sUserId = getUserid();
    // An empty user id yields an empty string, and the password is then left out as well. Example:
    // user "u1", password "pw", not encoded gives " user='u1' pass='pw'", with the leading space
    // kept for appending to other options.
    if (sUserId.length() > 0)
    {
      sBuffer.append(" user='")
             .append(getUserid())
             .append("' pass='")
             .append((arg_bEncoded)?getEncodedPassword():getPassword())
             .append("'");
    }
    
    return(sBuffer.toString());
  }
  
  /**
   * Each undoable stores the old and new values. undo and redo reapply them through the setter,
   * which returns early if the value is already equal.
   */
  private class UserIdUndoable extends AbstractUndoableEdit
  {
    private String m_UserIdOld;
    private String m_UserIdNew;
    public UserIdUndoable(String UserIdOld, String UserIdNew)
    {
      m_UserIdOld = UserIdOld;
      m_UserIdNew = UserIdNew;
    }
    
    /**
     * super.undo() runs first so AbstractUndoableEdit throws CannotUndoException before any value
     * changes. redo relies on the same check.
     */
    public void undo() { super.undo(); setUserId(m_UserIdOld); }
    public void redo() { super.redo(); setUserId(m_UserIdNew); }
  }
  
  private class PasswordUndoable extends AbstractUndoableEdit
  {
    private String m_PasswordOld;
    private String m_PasswordNew;
    public PasswordUndoable(String PasswordOld, String PasswordNew)
    {
      m_PasswordOld = PasswordOld;
      m_PasswordNew = PasswordNew;
    }
    
    public void undo() { super.undo(); setPassword(m_PasswordOld); }
    public void redo() { super.redo(); setPassword(m_PasswordNew); }
  }
  
  private class ApplicationProtocolUndoable extends AbstractUndoableEdit
  {
    private String m_ApplicationProtocolOld;
    private String m_ApplicationProtocolNew;
    public ApplicationProtocolUndoable(String ApplicationProtocolOld, String ApplicationProtocolNew)
    {
      m_ApplicationProtocolOld = ApplicationProtocolOld;
      m_ApplicationProtocolNew = ApplicationProtocolNew;
    }
    
    public void undo() { super.undo(); setApplicationProtocol(m_ApplicationProtocolOld); }
    public void redo() { super.redo(); setApplicationProtocol(m_ApplicationProtocolNew); }
  }
  
  private class CommunicationProtocolUndoable extends AbstractUndoableEdit
  {
    private String m_CommunicationProtocolOld;
    private String m_CommunicationProtocolNew;
    public CommunicationProtocolUndoable(String CommunicationProtocolOld, String CommunicationProtocolNew)
    {
      m_CommunicationProtocolOld = CommunicationProtocolOld;
      m_CommunicationProtocolNew = CommunicationProtocolNew;
    }
    
    public void undo() { super.undo(); setCommunicationProtocol(m_CommunicationProtocolOld); }
    public void redo() { super.redo(); setCommunicationProtocol(m_CommunicationProtocolNew); }
  }
  
  private class AuthenticationTypeUndoable extends AbstractUndoableEdit
  {
    private String m_AuthenticationTypeOld;
    private String m_AuthenticationTypeNew;
    public AuthenticationTypeUndoable(String AuthenticationTypeOld, String AuthenticationTypeNew)
    {
      m_AuthenticationTypeOld = AuthenticationTypeOld;
      m_AuthenticationTypeNew = AuthenticationTypeNew;
    }
    
    public void undo() { super.undo(); setAuthenticationType(m_AuthenticationTypeOld); }
    public void redo() { super.redo(); setAuthenticationType(m_AuthenticationTypeNew); }
  }
  
  private class HostNameUndoable extends AbstractUndoableEdit
  {
    private String m_HostNameOld;
    private String m_HostNameNew;
    public HostNameUndoable(String HostNameOld, String HostNameNew)
    {
      m_HostNameOld = HostNameOld;
      m_HostNameNew = HostNameNew;
    }
    
    public void undo() { super.undo(); setHostName(m_HostNameOld); }
    public void redo() { super.redo(); setHostName(m_HostNameNew); }
  }
  
  private class ServiceUndoable extends AbstractUndoableEdit
  {
    private String m_ServiceOld;
    private String m_ServiceNew;
    public ServiceUndoable(String ServiceOld, String ServiceNew)
    {
      m_ServiceOld = ServiceOld;
      m_ServiceNew = ServiceNew;
    }
    
    public void undo() { super.undo(); setService(m_ServiceOld); }
    public void redo() { super.redo(); setService(m_ServiceNew); }
  }
  
  /**
   * This does the same as the string undoables but holds int port values.
   */
  private class PortUndoable extends AbstractUndoableEdit
  {
    private int m_PortOld;
    private int m_PortNew;
    public PortUndoable(int PortOld, int PortNew)
    {
      m_PortOld = PortOld;
      m_PortNew = PortNew;
    }
    
    public void undo() { super.undo(); setPort(m_PortOld); }
    public void redo() { super.redo(); setPort(m_PortNew); }
  }
}
