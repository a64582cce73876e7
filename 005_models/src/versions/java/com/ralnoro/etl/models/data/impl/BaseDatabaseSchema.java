package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.DatabaseSchema;
import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.SASLibrary;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base implementation of IDatabaseSchema.
 *
 */
public class BaseDatabaseSchema extends AbstractPersistableObject 
    implements IDatabaseSchema 
{
    
    /**
     * Schema name on the database.
     */
    private String m_schemaName = "";
    
    /**
     * Library associated with this schema.
     */
    private ILibrary m_library;
    
    /**
     * Optional server associated with this schema.
     */
    private IServer m_server;

    public BaseDatabaseSchema(String sID, IModel model) 
    {
        super(sID, model);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDatabaseSchema#getSchemaName()
     */
    public String getSchemaName() {
        return m_schemaName;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDatabaseSchema#setSchemaName(java.lang.String)
     */
    public void setSchemaName(String schemaName) {
        // Records no undo and fires no event. The default is an empty string, not null.
        m_schemaName = schemaName;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDatabaseSchema#setServer(com.ralnoro.etl.models.other.IServer)
     */
    public void setServer(IServer server) 
    {
        // Identity check only. No undo is recorded and no event is fired. loadFromOMR assigns
        // m_server directly and skips this setter.
        if(m_server==server) return;
        m_server = server;
    }    

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDatabaseSchema#getLibrary()
     */
    public ILibrary getLibrary() 
    {
        return m_library;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.IDatabaseSchema#setLibrary(com.ralnoro.etl.models.data.ILibrary)
     */
    public void setLibrary(ILibrary lib) 
    {
        // Identity comparison. Passing the same instance returns before a compound undoable is
        // opened.
        if(m_library==lib) return;

    		// Any edits recorded by m_library.setDatabaseSchema are grouped with this one, so a
    		// single undo reverts both.
    		startCompoundUndoable();
    		try
    		{        
	    		if (isUndoSupported())
	    			undoableEditHappened(new SetLibraryUndoable(m_library, lib));
	    			
	        // Only the new library is linked back to this schema. The previous library is left as
	        // it is.
	        m_library = lib;
	        fireModelChangedEvent("IDatabaseSchema:LibraryChanged", m_library);
	        if(m_library!=null)     
	            m_library.setDatabaseSchema(this); // failsafe code to ensure a link        
    		}
    		finally
    		{
			 // The finally block closes the compound even if a listener or setDatabaseSchema
			 // throws.
			 endCompoundUndoable();
    		}
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRLoadTemplateMap()
     */
    public Map getOMRLoadTemplateMap() {
        // iteratively append additional associations:
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations;
        // The super map may have no entry for this type. A new list is created, then put back
        // under getOMRType().
        lAssociations = (List) map.get(getOMRType());
        if(lAssociations==null) lAssociations=new ArrayList();
        lAssociations.add("UsedByPackages");
        lAssociations.add("DeployedComponents"); // server
        map.put(getOMRType(), lAssociations);
        return map;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap() {
        // No check-out, copy or export template is supplied for schemas.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.IPersistableObject#getOMRType()
     */
    public String getOMRType() {
        return "DatabaseSchema";
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException 
    {
        super.loadFromOMR(omr); // handle the ID/Name/URI/Desc.
        
    		DatabaseSchema mdoSchema = (DatabaseSchema)omr.acquireOMRObject(this);
    		
        // Get the library associated with this schema
        setSchemaName(mdoSchema.getSchemaName());
        List lPackages = mdoSchema.getUsedByPackages();
        for(int iPackage=0; iPackage<lPackages.size(); iPackage++) {
        		Object obj = lPackages.get(iPackage);
        		// Only the first SASLibrary among the used-by packages is linked. Other package
        		// types are skipped.
        		if(obj instanceof SASLibrary)
        		{
	            SASLibrary lib = (SASLibrary)lPackages.get(iPackage);
	            // We just link up to one library per schema:
	            setLibrary((ILibrary)omr.acquireObject(lib));
	            break;        			
        		}
        }

        // Grab the server from the deployed components
        List servers = mdoSchema.getDeployedComponents();
        if(!servers.isEmpty())
        {
            // Only the first deployed component is used. Any further servers are ignored.
            DeployedComponent comp = (DeployedComponent)servers.get(0); // take the first one only
            m_server = (IServer)omr.acquireObject(comp);
        }
        
        // Clears the changed flag set by the setLibrary and setSchemaName calls made during load.
        setChanged(false);        
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException 
    {
        // Nothing is written to the repository here. The method only clears the changed flag.
        setChanged(false);        
    }

    /**
     * Gets the server associated with this schema.
     * @return A server model.
     */
    public IServer getServer() 
    {
        return m_server;
    }

    /**
     * This class implements the undoable edits for the
     * {@link BaseDatabaseSchema#setLibrary(ILibrary)} method.
     */
    private class SetLibraryUndoable extends AbstractUndoableEdit 
    {
        private ILibrary m_oldLibrary;
        private ILibrary m_newLibrary;
        
        /**
         * Constructor.
         * @param oldLibrary the library previously associated with this schema
         * @param newLibrary the library newly associated with this schema
         */
        public SetLibraryUndoable(ILibrary oldLibrary, ILibrary newLibrary)
        {
            m_oldLibrary = oldLibrary;
            m_newLibrary = newLibrary;
        }

        /**
         * Undoes the <code>setLibrary</code> operation.
         */
        public void undo()
        {
            super.undo();
            setLibrary(m_oldLibrary);
        }

        /**
         * Redoes the <code>setLibrary</code> operation.
         */
        public void redo()
        {
            super.redo();
            setLibrary(m_newLibrary);
        }
    }    
}
