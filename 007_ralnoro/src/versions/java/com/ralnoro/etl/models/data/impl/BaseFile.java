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

/**
 * This class defines the basic behavior for the file (without any type). 
 */
public class BaseFile extends AbstractPersistableObject implements IFile
{
    /** Name of the file including extension. */
    private String m_sFileName = "";
    
    /** Server where the file resides. */
    private IServer m_server;

    /** Text role for the file. */
    private String m_sTextRole = "";

    /** Text type for the file. */
    private String m_sTextType = "";

    /** File extension for the file. */
    private String m_sFileExtension = "";

    public BaseFile(String sID, IModel model)
    {
        super(sID, model);
    }

    /************************ Methods from IFile *********************/

    /**
     * @see com.ralnoro.etl.models.data.IFile#setFileName(String)
     */
    public void setFileName(String sFileName)
    {
        // The equality test runs before the null test. The stored name is never null, so a null
        // argument fails the test and reaches the throw below, while a repeated value returns
        // without recording an undo edit or firing an event.
        if(this.m_sFileName.equals(sFileName))
            return;
        
        if(sFileName == null)
            throw new NullPointerException("file name can't be null");

        // The edit captures the old value before the field changes, so undo can restore it through
        // this same setter.
        if(isUndoSupported())
            undoableEditHappened(new SetFileNameUndoable(
                this.m_sFileName,sFileName));

        this.m_sFileName = sFileName;
        
        // The event carries no value; listeners must read the new name through getFileName().
        fireModelChangedEvent( "IFile:FileNameChanged", null);
    }

    /**
     * @return String
     * @see com.ralnoro.etl.models.data.IFile#getFileName()
     */
    public String getFileName()
    {
        return m_sFileName;
    }

    
    /**
     * @see com.ralnoro.etl.models.data.IFile#getServer()
     */
    public IServer getServer()
    {
        return m_server;
    }

    /**
     * @see com.ralnoro.etl.models.data.IFile#setServer(IServer)
     */
    public void setServer(IServer server)
    {
        // Servers are compared by reference, so a distinct but equivalent server instance still
        // counts as a change and is recorded for undo.
        if(this.m_server == server)
            return;

        if(isUndoSupported())
            undoableEditHappened(new SetServerUndoable(
                this.m_server,server));

        this.m_server = server;
        
        fireModelChangedEvent( "IFile:ServerChanged", this.m_server );
    }
  
    /**
     * @return String
     * @see com.ralnoro.etl.models.data.IFile#getTextRole()
     */
    public String getTextRole()
    {
        return m_sTextRole;
    }

    /**
     * @see com.ralnoro.etl.models.data.IFile#setTextRole(String)
     */
    public void setTextRole(String role)
    {
        if(this.m_sTextRole.equals(role))
            return;
        
        if(isUndoSupported())
            undoableEditHappened(new SetTextRoleUndoable(
                this.m_sTextRole,role));

        this.m_sTextRole = role;
        
        fireModelChangedEvent("IFile:RoleChanged",this.m_sTextRole);
    }

    /**
     * @return String
     * @see com.ralnoro.etl.models.data.IFile#getTextType()
     */
    public String getTextType()
    {
        return m_sTextType;
    }

    /**
     * @see com.ralnoro.etl.models.data.IFile#setTextType(String)
     */
    public void setTextType(String type)
    {    
        if(this.m_sTextType.equals(type))
            return;
        
        if(isUndoSupported())
            undoableEditHappened(new SetTextTypeUndoable(
                this.m_sTextType,type));

        this.m_sTextType = type;
        
        fireModelChangedEvent("IFile:TypeChanged",this.m_sTextType);
    }
  
    /**
     * @param sFileExtension String
     */
    public void setFileExtension(String sFileExtension)
    {
        if(this.m_sFileExtension.equals(sFileExtension))
            return;

        if(isUndoSupported())
            undoableEditHappened(new SetFileExtensionUndoable
                (this.m_sFileExtension,sFileExtension));

        this.m_sFileExtension = sFileExtension;
        
        fireModelChangedEvent("IFile:FileExtensionChanged", null);
    }

    /************************* Methods for OMRSupport from AbstractPersistableObject ******************************/

    /** 
     * Extracted from loadFromOMR to make class more extendable.
     * @param omr OMRAdapter to communicate with the OMR.
     * @throws MdException
     * @throws RemoteException
     */
    protected void loadServerFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Only the first deployed component becomes the server. With none, the current server is
        // left as it is rather than cleared.
        File mdoFile = (File)omr.acquireOMRObject(this);
        
        List comps = mdoFile.getDeployedComponents();
        
        if(!comps.isEmpty())
        {
            DeployedComponent deployedComponent = (DeployedComponent)comps.get(0);
            IServer server = (IServer)omr.acquireObject(deployedComponent);
            setServer(server);
        }
    }

    /**
     * Load data from open metadata repository.
     * @param omr OMRAdapter to communicate with the OMR.
     * @throws MdException
     * @throws RemoteException
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The superclass loads first, and then each field is applied through its public setter, so
        // the usual change events fire during a load.
        super.loadFromOMR(omr);
        
        File mdoFile = (File)omr.acquireOMRObject(this);
        
        // A null file name from the repository makes setFileName throw NullPointerException and
        // aborts the rest of the load.
        setFileName(mdoFile.getFileName());  
        setFileExtension(mdoFile.getFileExtension());
        setTextRole(mdoFile.getTextRole());
        setTextType(mdoFile.getTextType());
        
        loadServerFromOMR(omr);

        // This is cleared last so the values just read from the repository are not treated as
        // pending edits.
        setChanged(false);
    }
    
    /**
     * Save data from model to open metadata repository.
     * @param omr OMRAdapter to communicate with the OMR.
     * @throws MdException
     * @throws RemoteException
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // An unchanged object skips the whole save, including the superclass part.
        if(!isChanged())
            return;
        
        super.saveToOMR(omr);
        
        File mdoFile = (File)omr.acquireOMRObject(this);

        mdoFile.setFileExtension(m_sFileExtension);
        mdoFile.setFileName(m_sFileName);
        mdoFile.setTextRole(m_sTextRole);
        mdoFile.setTextType(m_sTextType);
        
        // server
        saveServerToOMR(omr);
        setChanged(false);
    }

    /**
     * Extracted from saveToOMR to make the class more extendable.
     * @param omr OMRAdapter to communicate with the OMR.
     * @throws MdException
     * @throws RemoteException
     */
    protected void saveServerToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        File mdoFile = (File)omr.acquireOMRObject(this);
        
        List depComponents = 
            mdoFile.getDeployedComponents(false);
        
        // All deployed components are dropped and at most one is put back: the current server, or
        // nothing when no server is set.
        depComponents.clear();
        
        IServer server = getServer();
        
        if(server != null)
        {
            depComponents.add(omr.acquireOMRObject(server));
        }
    }

    /**
     * @return String
     * @see com.ralnoro.etl.models.AbstractObject#getOMRType()
     */
    public String getOMRType()
    {
        return "File";
    }

    /**
     * @see com.ralnoro.etl.models.AbstractObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap()
    {
        return null;    // Nothing to copy.
    }

    /**
     * @see com.ralnoro.etl.models.AbstractObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    /**
     * @see com.ralnoro.etl.models.AbstractObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap()
    {
        return null;    // Nothing to check-out.
    }

    /**
     * @see com.ralnoro.etl.models.AbstractObject#getOMRLoadTemplateMap()
     */
    public Map getOMRLoadTemplateMap()
    {
        // This extends any association list the superclass already has for "File" instead of
        // replacing it.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List)map.get(getOMRType());
        if(lAssociations == null)
            lAssociations = new ArrayList();
        /** need to add OMR assn names on which this object depends */
        lAssociations.add("FileRefs");
        lAssociations.add("DeployedComponents");
        map.put(getOMRType(), lAssociations);
        return map;
    }

    /******************** Methods from IsComplete from Workspace Models ***********************/

    /**
     * This method indicates whether the file is complete or not.
     * This check is done by checking certain values of the instance variables.
     * @return boolean whether file is complete.
     */
    public boolean isComplete()
    {
        // A file is complete only with a non-empty name, a server and an existing file on that
        // server.
        if(!super.isComplete())
          return false;
        
        // if file name is null returning false.
        String filename = getFileName();
        
        if(filename == null || filename.length() == 0)
          return false;
        
        // if server is not set returning false.
        if (getServer() == null)
          return false;
     
        // Now check to see if file exists in that path.
        try
        {
            if (doesFileExist())
                return true;
        
            return false;
        }
        catch (ServerException e)   // This is an error so don't return false.
        {
            // When the server cannot be queried, the file is still reported complete, so server
            // trouble alone never marks it incomplete.
            return true;
        }
    }   //  end of isComplete

    /**
     * This method gets a list of reasons as to why this object is not complete.
     * @return List of String messages determing who why the object failed the complete test.
     */
    public List getReasonsIncomplete()
    {
        // With no server, doesFileExist below throws, and that exception is swallowed, so the
        // no-server message is not followed by a second "file does not exist" reason.
        List reasons = super.getReasonsIncomplete();

        IServer server = getServer();
        
        if (server == null)
        {
          String msg =  MessageFormat.format(
              RB.getStringResource("BaseFile.NoServer.msg.txt"),
              new Object[] { getName() });
          reasons.add(msg);
        }
     
        String filename = getFileName();
        
        if(filename == null || filename.length() == 0)
        {
          String msg =  MessageFormat.format(
              RB.getStringResource("BaseFile.NoFile.msg.txt"), 
              new Object[]{getName()});
          reasons.add(msg);
        }
        try
        {
            if (!doesFileExist())
            {
                String msg =  MessageFormat.format(
                        RB.getStringResource("BaseFIle.FileNotExist.txt"), 
                        new Object[]{getFileName()});
                reasons.add(msg);
            }
        }
        catch (ServerException e)   // This is an error so don't add as reason.
        {
        }
        
        return reasons;
    }


    /******************** Methods from CodeSource interface ************************************/

    /**
     * Method to write the code to the file on the server.
     * @param sCode String which contains the source code.
     */
    public void setCode(String sCode) throws ServerException
    {
        // Null code is written as an empty file.
        if (sCode == null)
            sCode = "";
        
        // This opens a server connection, and it throws ServerException before any undo edit is
        // recorded when no server is set.
        boolean fileExist = doesFileExist();
        String oldCode = "";
        
        if (fileExist)
            oldCode = getCode();
        
        // Only code equal to the file's, letter case included, is not written. A missing file is
        // always written, even with empty code.
        if(fileExist && sCode.equals(oldCode))
            return;
        
        // When the file did not exist, the old code is "". Undoing therefore writes an empty file
        // rather than deleting it.
        if (isUndoSupported())
            undoableEditHappened(new SetCodeUndoable(oldCode,
                    sCode));

        String filename = getFileName();

        if (filename == null || filename.length() == 0)
            throw new UnsupportedOperationException(MessageFormat.format(
                            RB.getStringResource("BaseFile.NoFile.msg.txt"),
                            new Object[]
                            { getName() }));

        IServer server = getServer();

        if (server == null)
            throw new UnsupportedOperationException(MessageFormat.format(
                    RB.getStringResource("BaseFile.NoServer.msg.txt"),
                    new Object[]
                    { getFileName() }));

        // Each call creates its own server connection, and the finally block disposes of it even
        // when open or write fails.
        WsAppServer wsAppServer = WsAppServer.createAppServer(server.getID());

        try
        {
            wsAppServer.open();

            wsAppServer.writeFile(sCode, filename);
        }
        catch (GenericError ex)
        {
            // Both server failure types reach the caller as ServerException.
            throw new ServerException(ex);
        }
        catch (WsAppServerFailException ex)
        {
            throw new ServerException(ex);
        }
        finally
        {
            wsAppServer.dispose();
        }
        
        fireModelChangedEvent("CodeSource:CodeChanged", null);

    }
    
    /**
     * Method to verify if file exists
     */
    public boolean doesFileExist() throws ServerException
    {
        // The result is false only when the server answers that the file is absent. A missing
        // server or a failed connection throws instead.
        boolean exist = false;
        
        IServer server = getServer();
 
        if (server == null)
            throw new ServerException(MessageFormat.format(
                    RB.getStringResource("BaseFile.NoServer.msg.txt"),
                    new Object[]
                    { getFileName() }));

        WsAppServer wsAppServer = WsAppServer.createAppServer(server.getID());

        try
        {
            wsAppServer.open();

            exist = wsAppServer.doesFileExist(getFileName());
        }
        catch (GenericError ex)
        {
            throw new ServerException(ex);
        }
        catch (WsAppServerFailException ex)
        {
            throw new ServerException(ex);
        }
        finally
        {
            wsAppServer.dispose();
        }
        return exist;
    }

    /**
     * Method to read the text file
     */
    public String getCode() throws ServerException
    {
        // The file name is not checked here. An empty name goes to the server as it is.
        String code = "";
        
        String filename = getFileName();
        
        IServer server = getServer();
 
        if (server == null)
            throw new ServerException(MessageFormat.format(
                    RB.getStringResource("BaseFile.NoServer.msg.txt"),
                    new Object[]
                    { getFileName() }));

        WsAppServer wsAppServer = WsAppServer.createAppServer(server.getID());

        try
        {
            wsAppServer.open();

            code = wsAppServer.readFile(filename);
        }
        catch (GenericError ex)
        {
            throw new ServerException(ex);
        }
        catch (WsAppServerFailException ex)
        {
            throw new ServerException(ex);
        }
        finally
        {
            wsAppServer.dispose();
        }
        return code;
    }
    /************************* Undoable Edits *******************************/
    
    private class SetFileNameUndoable extends AbstractUndoableEdit
    {
        /**
         * The undoable edits below re-apply values through the public setters, so undo and redo
         * fire the same change events as a normal edit.
         */
        private String m_oldFileName;
        private String m_newFileName;

        public SetFileNameUndoable(String oldFileName,String newFileName)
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
    
    private class SetServerUndoable extends AbstractUndoableEdit
    {
        private IServer    m_serverOld;
        private IServer    m_serverNew;

        public SetServerUndoable(IServer serverOld,IServer serverNew)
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
    
    private class SetCodeUndoable extends AbstractUndoableEdit
    {
        private String m_oldCode;
        private String m_newCode;

        public SetCodeUndoable(String oldCode, String newCode)
        {
            m_oldCode = oldCode;
            m_newCode = newCode;
        }
        
        /**
         * Undo and redo rewrite the file on the server. Because undo() and redo() declare no
         * checked exceptions, ServerException is wrapped in UndoException.
         */
        public void undo() 
        {
            super.undo();
            try
            {
                setCode(m_oldCode);
            }
            catch (ServerException e)
            {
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
            catch (ServerException e)
            {
                throw new UndoException(e);   
            }
        }
    }
}   //  end of class BaseFile
