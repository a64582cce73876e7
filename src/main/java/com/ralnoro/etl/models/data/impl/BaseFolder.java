package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The BaseFolder contains common behavior for all OMI Folder objects.
 */
public class BaseFolder extends AbstractPersistableObject
    implements IFolder
{
    /** The SBIP URL where the folder resides. */
    private PathUrl m_sbipURL;

    /**
     * Explicit constructor for instantiating a Folder.
     * @param sID String ID for the folder.
     * @param model IModel where this folder resides.
     */
    public BaseFolder(String sID, IModel model)
    {
        super(sID, model);
    }
    
    /**
     * The repository type is "Tree", while getPublicType reports "Folder".
     */
    public String getOMRType()
    {
        return "Tree";
    }

    /** 
     * @return String which names the public type this object represents
     * @see com.ralnoro.etl.models.IThing#getPublicType()
     */
    public String getPublicType()
    {
        return "Folder";
    }

    /**
     * @return UsageVersion the architectural version number of this folder
     */
    public UsageVersion getArchitectureVersionNumber()
    {
        return Folder.CURRENT_VERSION;
    }
    
    /**
     * @param bipURL PathUrl 
     */
    private void setPathUrl(PathUrl bipURL)
    {
        // URLs are compared by reference, so an equal but distinct PathUrl is still recorded as a
        // change.
        if(this.m_sbipURL == bipURL)
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetSBIPUrlUndoable(this.m_sbipURL, bipURL));

        this.m_sbipURL = bipURL;
        fireModelChangedEvent("IFolder:SBIPUrlChanged", null);
    }

    /**
     * @return PathUrl
     */
    public PathUrl getPathUrl()
    {
        return m_sbipURL;
    }
    
    
    /** 
     * @return String with the URL of the folder without the object
     */
    public String getURLtoFolder()
    {
        String url = "";
        PathUrl pathurl = getPathUrl();

        if (pathurl != null)
        {
            // The URL is cloned so that clearing its type does not alter the stored URL. Clearing
            // the type leaves the path of the folder itself. Without a URL the result is "".
            PathUrl upURL = (PathUrl) pathurl.clone();
            upURL.setType("");
            url = upURL.getAbsolutePath();
        }
        return url;
    }

    
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        Tree mdoTree = (Tree)omr.acquireOMRObject(this);
        try
        {
            //get the path url from metadata
            //first get the authorization server
            ServerInterface server = Workspace.getWorkspace().
              getUserContext().getAuthServer();
            // get a child of it
            ServerInterface transaction = server.newChild(true);
            try
            {
                // try to fech the directory
                MetadataInterface metadata = transaction.
                  fetch(mdoTree.getFQID() + "/"  + this.getOMRType(),true);
                if (metadata != null)
                {
                    // fetch the pathURL to this object
                    PathUrl url = metadata.getPathUrl();
                    // When no metadata or no URL comes back, the previously held URL is kept.
                    if (url!=null)
                      this.setPathUrl(url);
                }
            }
            finally
            {
                transaction.destroy();
            }
        }
        catch (ServiceException exc)
        {
            // ServiceException is wrapped so it fits the MdException signature of loadFromOMR.
            throw new MdException(exc);
        }
        
    }
    
    
    /**
     * Nothing is written, so a path URL set on a folder is never persisted.
     */
    public void saveToOMR(OMRAdapter mdo) 
        throws MdException, RemoteException
    {
        //folders don't know how to save to metadata.
    }

    
    /*****************************************************************************
     * IMPLEMENTATION SUPPORT METHODS AND CLASSES 
     *****************************************************************************/
    

    /**
     * Support class for SBIP URL, Undoable for setSBIPURL
     */
    private class SetSBIPUrlUndoable extends AbstractUndoableEdit
    {
        private PathUrl m_bOldURL;
        private PathUrl m_bNewURL;

        public SetSBIPUrlUndoable(PathUrl bOldURL, PathUrl bNewURL)
        {
            m_bOldURL = bOldURL;
            m_bNewURL = bNewURL;
        }
        public void undo()
        {
            super.undo();
            setPathUrl(m_bOldURL);
        }
        public void redo()
        {
            super.redo();
            setPathUrl(m_bNewURL);
        }
    }
   
  
}
