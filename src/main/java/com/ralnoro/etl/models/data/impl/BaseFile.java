/*
 * BaseFile models a file that lives on a server. It holds the file name, extension, text role,
 * text type and the server. Each setter records an undo edit when undo is supported and then fires
 * a model change event. loadFromOMR and saveToOMR copy these values between the object and its
 * repository File, and the server is kept as that File's deployed component. The file's contents
 * are read and written through a WsAppServer connection. That connection is opened lazily for the
 * current server, then closed and dropped when the server changes or the object is disposed.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.UndoException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseFile extends AbstractPersistableObject implements IFile
{
  /**
   * Starts as "" so the equals call in setFileName has a non-null receiver. setFileName rejects
   * null, so this field never holds null.
   */
  private String m_sFileName = "";
  private IServer m_server;
  /**
   * Set to "" in the constructor; setTextRole calls equals on this field before assigning to it.
   */
  private String m_sTextRole;
  private String m_sTextType;
  /**
   * Starts as "" for the same reason as the file name: setFileExtension calls equals on it first.
   */
  private String m_sFileExtension = "";
  
  /**
   * Connection cache used by getAppServer. It stays null until first needed, and is reset to null
   * by setServer and dispose so it never outlives the server it was opened for.
   */
  private WsAppServer m_appServer;  
  
  /*------------------------------------------------------------------------------------------------*/
  /** constructor 
   *  @param sID the ID of this object
   * @param model The model object to be used for logging/calling common services.
   */
  public BaseFile(String sID, IModel model)
  {
    super(sID, model);
    m_sTextRole = "";
    m_sTextType = "";
  }

  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#setFileName()
   */  
  public void setFileName(String sFileName)
  {
    // An unchanged name returns early, so no undo edit and no event. equals(null) is false, so a
    // null argument falls through to the check below and throws.
    if (m_sFileName.equals(sFileName))
      return;
    if(sFileName == null) throw new NullPointerException("file name can't be null");
    // The edit captures the old and new names before the field is overwritten; its undo and redo
    // call back into this setter.
    if (isUndoSupported())
      undoableEditHappened(new SetFileNameUndoable(m_sFileName, sFileName));
    m_sFileName = sFileName;
    fireModelChangedEvent("IFile:FileNameChanged", null);
  }

  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#getFileName()
   */  
  public String getFileName() 
  {
    return m_sFileName;
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#getPath()
   */  
  public String getPath() 
  {
    // the path stays empty if the server can't be used
    String sPath = "";
    // The path is left as "" when no server is set or any of the three server failures occurs.
    try 
    {
      // May open the connection on this first use; it returns null when no server is set.
      WsAppServer server = getAppServer();
      if (server != null) 
      {
        // The split result is indexed as element 0 for the directory part; getShortFileName makes
        // the same call and takes element 1.
        String[] path = server.getSplitFileName(m_sFileName);
        sPath = path[0];
      }
    } 
    catch (WsAppServerFailException e) 
    {
    }
    catch (GenericError e) 
    {
    }
    catch (ServerException e) 
    {
    }
    return sPath;
  }
  

  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#getShortFileName()
   */  
  public String getShortFileName() 
  {
    // the short name stays empty if the server can't be used
    String sShortFileName = "";
    // The same fallback as getPath: "" when there is no server or the call fails.
    try 
    {
      WsAppServer server = getAppServer();
      if (server != null) 
      {
        String[] path = server.getSplitFileName(m_sFileName);
        // Element 1 of the same split array is the short name.
        sShortFileName = path[1];
      }
    } 
    catch (WsAppServerFailException e) 
    {
    }
    catch (GenericError e) 
    {
    }
    catch (ServerException e) 
    {
    }
    return sShortFileName;
  }  
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#getServer()
   */  
  public IServer getServer()
  {
    return m_server;
  }

  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#setServer()
   */  
  public void setServer(IServer server)
  {
    // Compares by identity, not equals, so a different IServer instance counts as a change.
    if (m_server == server)
      return;
    if (isUndoSupported())
      undoableEditHappened(new SetServerUndoable(m_server, server));
    m_server = server;
    // The cached connection belongs to the previous server. m_server is already updated here, so
    // the next getAppServer call opens a connection for the new server's ID.
    if (m_appServer != null)
    {
      m_appServer.dispose();
      m_appServer = null;
    }
    // The event carries the new server, which may be null.
    fireModelChangedEvent("IFile:ServerChanged", m_server);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * Opens the application server for the current server on first use.
   */  
  private WsAppServer getAppServer() throws ServerException
  {
    // A connection is created only when none is cached and a server exists. With no server this
    // returns null, and callers must handle that.
    if (m_appServer == null && m_server != null)
    {
      try
      {
        // The connection is built from the server's ID and must be opened before use.
        m_appServer = WsAppServer.createAppServer(m_server.getID());
        m_appServer.open();
      }
      catch(WsAppServerFailException ex)
      {
        // Clearing the field on failure lets the next call try again instead of reusing a
        // connection that failed to open.
        m_appServer = null;
        throw new ServerException(ex);
      }
    }
    return m_appServer;
  }

  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see com.ralnoro.etl.models.IPersistableObject#dispose()
   */
  public void dispose()
  {
    // The superclass is disposed first; then the connection is closed so a disposed object holds
    // no open server.
    super.dispose();
    if(m_appServer != null)
    {
      m_appServer.dispose();
      m_appServer = null;
    }
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#getTextRole()
   */  
  public String getTextRole()
  {
    return m_sTextRole;
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#setTextRole()
   */  
  public void setTextRole(String role)
  {
    // This follows the same change check, undo and event steps as setFileName, but null is not
    // rejected here; the event carries the new role.
    if (m_sTextRole.equals(role))
      return;
    if (isUndoSupported())
      undoableEditHappened(new SetTextRoleUndoable(m_sTextRole, role));
    m_sTextRole = role;
    fireModelChangedEvent("IFile:RoleChanged", m_sTextRole);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#getTextType()
   */  
  public String getTextType()
  {
    return m_sTextType;
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#setTextType()
   */  
  public void setTextType(String type)
  {
    // This follows the same steps as setTextRole; the event carries the new type.
    if (m_sTextType.equals(type))
      return;
    if (isUndoSupported())
      undoableEditHappened(new SetTextTypeUndoable(m_sTextType, type));
    m_sTextType = type;
    fireModelChangedEvent("IFile:TypeChanged", m_sTextType);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /*
   * @see com.ralnoro.etl.models.data.IFile#setFileExtension()
   */
  public void setFileExtension(String sFileExtension) 
  {
    // Unchanged values are ignored; the event carries null rather than the new extension.
    if (m_sFileExtension.equals(sFileExtension))
      return;
    if (isUndoSupported())
      undoableEditHappened(new SetFileExtensionUndoable(m_sFileExtension, sFileExtension));
    m_sFileExtension = sFileExtension;
    fireModelChangedEvent("IFile:FileExtensionChanged", null);
  }
    
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * Loads the server from the first deployed component of the file.
   */  
  protected void loadServerFromOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    // Maps this model object to its repository File record.
    File mdoFile = (File)omr.acquireOMRObject(this);
    List comps = mdoFile.getDeployedComponents();
    // Only the first deployed component is used. With an empty list the current server is left as
    // it is.
    if (!comps.isEmpty())
    {
      DeployedComponent deployedComponent = (DeployedComponent)comps.get(0);
      // Maps the repository component back to a model object, which is expected to be an IServer.
      IServer server = (IServer)omr.acquireObject(deployedComponent);
      setServer(server);
    }
  }

  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#loadFromOMR(OMRAdapter)
   */  
  public void loadFromOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    // The superclass loads first and the server is loaded before the file fields. Loading goes
    // through the public setters, so events and undo edits can occur. setChanged(false) at the end
    // makes the freshly loaded state count as unchanged.
    super.loadFromOMR(omr);
    loadServerFromOMR(omr);
    File mdoFile = (File)omr.acquireOMRObject(this);
    setFileName(mdoFile.getFileName());
    setFileExtension(mdoFile.getFileExtension());
    setTextRole(mdoFile.getTextRole());
    setTextType(mdoFile.getTextType());
    setChanged(false);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#saveToOMR(OMRAdapter)
   */
  public void saveToOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    // Nothing is written when the object is unchanged.
    if (isChanged() == false)
      return;
    // Fields are written only after the superclass has saved its part.
    super.saveToOMR(omr);
    File mdoFile = (File)omr.acquireOMRObject(this);
    mdoFile.setFileExtension(m_sFileExtension);
    mdoFile.setFileName(m_sFileName);
    mdoFile.setTextRole(m_sTextRole);
    mdoFile.setTextType(m_sTextType);
    // The server link is written last, and then the changed flag is cleared.
    saveServerToOMR(omr);
    setChanged(false);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * Replaces the deployed components of the file with the current server.
   */  
  protected void saveServerToOMR(OMRAdapter omr)
    throws MdException, RemoteException
  {
    File mdoFile = (File)omr.acquireOMRObject(this);
    // The returned list is cleared and refilled in place rather than set back on mdoFile.
    // Afterwards it holds the current server's repository object, or nothing when the server is
    // null.
    List depComponents = mdoFile.getDeployedComponents(false);
    depComponents.clear();
    IServer server = getServer();
    if (server != null)
    {
      depComponents.add(omr.acquireOMRObject(server));
    }
  }

  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#getOMRType()
   */
  public String getOMRType()
  {
    // This type name is also the key used in getOMRLoadTemplateMap.
    return "File";
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#getOMRCopyTemplateMap()
   */
  public Map getOMRCopyTemplateMap()
  {
    // The copy, export and check-out template maps are all null for this class.
    return null;
  }

  /*------------------------------------------------------------------------------------------------*/
  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#getOMRExportTemplateMap()
   */
  public Map getOMRExportTemplateMap()
  {
    return null;
  }

  /*------------------------------------------------------------------------------------------------*/
  /* (non-Javadoc)
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#getOMRCheckOutTemplateMap()
   */
  public Map getOMRCheckOutTemplateMap()
  {
    return null;
  }

  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see com.ralnoro.etl.models.impl.AbstractOMRObject#getOMRLoadTemplateMap()
   */
  public Map getOMRLoadTemplateMap()
  {
    // Extends the superclass load map under the "File" key. For example, a super map of {"File":
    // [X]} becomes {"File": [X, FileRefs, DeployedComponents]}, so loading also fetches the file's
    // references and deployed components.
    Map map = super.getOMRLoadTemplateMap();
    List lAssociations = (List)map.get(getOMRType());
    // A fresh list is made when the superclass has no entry for "File".
    if (lAssociations == null)
      lAssociations = new ArrayList();
    lAssociations.add("FileRefs");
    lAssociations.add("DeployedComponents");
    map.put(getOMRType(), lAssociations);
    return map;
  }  
  
  /*------------------------------------------------------------------------------------------------*/
  /*
 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#isComplete()
 */  
  public boolean isComplete()
  {
    // The file is complete only if the superclass is complete, the name is non-empty and a server
    // is set; the first failing check returns false.
    if(!super.isComplete())
      return false;
    String filename = getFileName();
    if(filename == null || filename.length() == 0)
      return false;
    if(getServer() == null)
      return false;
    return true;
  }  
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getReasonsIncomplete()
   */
  public List getReasonsIncomplete()
  {
    // The superclass reasons come first. The missing-server message is added before the
    // missing-name message, and both may be added. Each message is formatted with getName(), not
    // the file name.
    List reasons = super.getReasonsIncomplete();
    
    // check server
    if(getServer() == null)
      reasons.add(MessageFormat.format(RB.getStringResource("BaseFile.NoServer.msg.txt"), new Object[]{getName()}));
    
    // check name
    String filename = getFileName();
    if(filename == null || filename.length() == 0)
      reasons.add(MessageFormat.format(RB.getStringResource("BaseFile.NoFile.msg.txt"), new Object[]{getName()}));
    
    return reasons;
  }  
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see ICodeSource#setCode(String)
   */  
  public void setCode(String sCode)
    throws ServerException
  {
    //fix if a null is passed in
    if(sCode == null) sCode = "";
    
    //get old code
    boolean fileExist = doesFileExist();
    // A file that does not exist counts as having old code "". The equality shortcut below applies
    // only to existing files, so writing "" to a new file still goes ahead.
    String oldCode = "";
    // doesFileExist runs before the name check and throws a ServerException when no server is set.
    if(fileExist)
      oldCode = getCode();
    
    //ignore if the same value is passed in
    if(fileExist && sCode.equals(oldCode)) 
      return;
    
    // set change for undo
    if(isUndoSupported())
      undoableEditHappened(new SetCodeUndoable(oldCode, sCode));
    
    //get name
    String filename = getFileName();
    // An empty or null file name is reported as an UnsupportedOperationException, not a
    // ServerException.
    if(filename == null || filename.length() == 0)
      throw new UnsupportedOperationException(MessageFormat.format(RB.getStringResource("BaseFile.NoFile.msg.txt"), new Object[]{getName()}));
    
    //get server
    IServer server = getServer();
    if(server == null) throw new UnsupportedOperationException(MessageFormat.format(RB.getStringResource("BaseFile.NoServer.msg.txt"), new Object[]{getFileName()}));

    //write file
    try { getAppServer().writeFile(sCode, filename); }
    catch(GenericError ex) { throw new ServerException(ex); }
    catch(WsAppServerFailException ex) { throw new ServerException(ex); }
    
    //fire event 
    fireModelChangedEvent("CodeSource:CodeChanged", null);
  }
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see ICodeSource#doesFileExist()
   */  
  public boolean doesFileExist()
    throws ServerException
  {
    // Null server throws a ServerException. Otherwise the app server is asked about the current
    // file name, and its two failure types are wrapped in ServerException.
    boolean exist = false;
    IServer server = getServer();
    if(server == null)
      throw new ServerException(MessageFormat.format(RB.getStringResource("BaseFile.NoServer.msg.txt"), new Object[]{getFileName()}));
    
    try { exist = getAppServer().doesFileExist(getFileName()); }
    catch(GenericError ex) { throw new ServerException(ex); }
    catch(WsAppServerFailException ex) { throw new ServerException(ex); }
    
    return exist;
  }  
  
  /*------------------------------------------------------------------------------------------------*/
  /**
   * @see ICodeSource#getCode()
   */  
  public String getCode()
    throws ServerException
  {
    // Unlike setCode, this does not check for an empty file name before reading.
    String filename = getFileName();
    IServer server = getServer();
    if(server == null)
      throw new ServerException(MessageFormat.format(RB.getStringResource("BaseFile.NoServer.msg.txt"), new Object[]{getFileName()}));
    
    // Returns the whole file as a single string; server failures are wrapped in ServerException.
    try { return getAppServer().readFile(filename); }
    catch(GenericError ex) { throw new ServerException(ex); }
    catch(WsAppServerFailException ex) { throw new ServerException(ex); }
  } 
  
  /**
   * Each undoable below stores an old and a new value and replays it through the owning setter.
   * super.undo() and super.redo() run first, and the standard Swing AbstractUndoableEdit throws
   * there when the edit is not in a state that allows the step.
   */
  private class SetFileNameUndoable extends AbstractUndoableEdit  
  {
    private String m_oldFileName;
    private String m_newFileName;
    
    public SetFileNameUndoable(String oldFileName, String newFileName)
    {
      m_oldFileName = oldFileName;
      m_newFileName = newFileName;
    }

    public void undo()
    {
      super.undo();
      setFileName(m_oldFileName);
    }

    public void redo()
    {
      super.redo();
      setFileName(m_newFileName);
    }
  }

  /**
   * Replays setServer, so undoing also drops the cached connection opened for the newer server.
   */
  private class SetServerUndoable extends AbstractUndoableEdit
  {
    private IServer m_serverOld;
    private IServer m_serverNew;
    
    public SetServerUndoable(IServer serverOld, IServer serverNew)
    {
      m_serverOld = serverOld;
      m_serverNew = serverNew;
    }
    
    public void undo()
    {
      super.undo();
      setServer(m_serverOld);
    }

    public void redo()
    {
      super.redo();
      setServer(m_serverNew);
    }
  }
  
  /**
   * Undo and redo rewrite the file's contents on the server through setCode.
   */
  private class SetCodeUndoable extends AbstractUndoableEdit
  {
    private String m_oldCode;
    private String m_newCode;

    public SetCodeUndoable(String oldCode, String newCode)
    {
      m_oldCode = oldCode;
      m_newCode = newCode;
    }

    public void undo()
    {
      super.undo();
      try
      {
        setCode(m_oldCode);
      }
      catch(ServerException e)
      {
        // undo cannot throw a checked exception, so a ServerException from setCode is wrapped in
        // an UndoException.
        throw new UndoException(e);
      }
    }

    public void redo()
    {
      super.redo();
      try
      {
        setCode(m_newCode);
      }
      catch(ServerException e)
      {
        // Redo wraps the failure the same way undo does.
        throw new UndoException(e);
      }

    }
  }
  
  /**
   * Replays setFileExtension with the stored value.
   */
  private class SetFileExtensionUndoable extends AbstractUndoableEdit
  {
    private String m_oldValue;
    private String m_newValue;

    public SetFileExtensionUndoable(String oldValue, String newValue)
    {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }

    public void undo()
    {
      super.undo();
      setFileExtension(m_oldValue);
    }

    public void redo()
    {
      super.redo();
      setFileExtension(m_newValue);
    }
  }
  
  /**
   * Replays setTextRole with the stored value.
   */
  private class SetTextRoleUndoable extends AbstractUndoableEdit
  {
    private String m_oldValue;
    private String m_newValue;

    public SetTextRoleUndoable(String oldValue, String newValue)
    {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }

    public void undo()
    {
      super.undo();
      setTextRole(m_oldValue);
    }

    public void redo()
    {
      super.redo();
      setTextRole(m_newValue);
    }
  }
  
  /**
   * Replays setTextType with the stored value.
   */
  private class SetTextTypeUndoable extends AbstractUndoableEdit
  {
    private String m_oldValue;
    private String m_newValue;

    public SetTextTypeUndoable(String oldValue, String newValue)
    {
      m_oldValue = oldValue;
      m_newValue = newValue;
    }

    public void undo()
    {
      super.undo();
      setTextType(m_oldValue);
    }

    public void redo()
    {
      super.redo();
      setTextType(m_newValue);
    }
  }
}
