package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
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
 * Model object for an OMR DatabaseSchema that holds a schema name, a server and a library. Each
 * setter records an undo edit and fires a model change event, but only when the value really
 * changes.
 */
public class BaseDatabaseSchema  extends AbstractPersistableObject
          implements IDatabaseSchema
{
    private String m_schemaName;
    private ILibrary m_library;
    private IServer m_server;

    /**
     * This is the primary constructor. It takes an identifier which represents the
     * globally unique ID of this object in the repository, and a model which
     * represents the model that this object belongs in.
     *
     * @param sID
     * @param model
     */
    public BaseDatabaseSchema(String sID, IModel model)
	{
        super(sID, model);
        // Starts as an empty string, not null, so the equals comparison in setSchemaName always
        // has a non-null receiver.
        m_schemaName = "";
	}
	/**
     * This is the accessor method for the current value of the schema name.
     *
     * @return The name of the associated schema
     *
     * @see #setSchemaName(String)
     */
    public String getSchemaName() {
        return m_schemaName;
    }

    /**
     * This is the modifier method for the value of the schema name.
     *
     * @param schemaName  the name for this implicit schema
     *
     * @exception IllegalArgumentException will be thrown if the parameter is
     * null
     * @see #getSchemaName()
     */
    public void setSchemaName(String schemaName) {
        // Null is rejected so the name never becomes null and the equals check below can't fail.
        if (schemaName == null)
		{
            throw new IllegalArgumentException(
                        "null not allowed for schema name");
        }
        // Setting the same name returns early, so no undo edit is recorded and no event is fired.
        if (m_schemaName.equals(schemaName))
		{
            return;
        }

        // The edit is built before the field is overwritten so that it captures the old name.
        if (isUndoSupported())
		{
            undoableEditHappened(new SetSchemaNameUndoable(m_schemaName,
                    schemaName));
        }

        this.m_schemaName = schemaName;
        this.fireModelChangedEvent("IDatabaseSchema:SchemaNameChanged",
                    m_schemaName );
    }

    /**
     * This is the modifier method for the value of the destination server. The
     * destination server is typically a deployed component in the metadata
     * repository
     *
     * @param server
     *
     * @see #getServer()
     */
    public void setServer(IServer server)
	{
        // This is an identity comparison, not equals, so an equal but distinct server still counts
        // as a change.
        if (m_server == server)
		{
            return;
        }

        if (isUndoSupported())
		{
            undoableEditHappened(new SetServerUndoable(m_server,
                    server));

        }

        m_server = server;
        this.fireModelChangedEvent("IDatabaseSchema:ServerChanged",
                m_server);
    }

    /**
     * This is the accessor method for the destination server. The destination
     * server is typically a deployed component in the metadata repository
     *
     * @return the current server associated to this schema
     *
     * @see #setServer(IServer)
     */
    public IServer getServer()
	{
        return m_server;
    }

    /**
     * Delegates to the library's DBMS type, so a library must be set first. With no library,
     * getLibrary() returns null and this call throws.
     */
    public String getSchemaName(     IServer currentServer, IPhysicalTable table,
                                         boolean quotes )
                throws BadLibraryDefinitionException
	{

        return getLibrary().getDBMSType().getSchemaName( currentServer,
            table, quotes );

    }

    /**
     * This is the accessor method for the library
     *
     * @return the current library associated with this schema
     *
     * @see #setLibrary(ILibrary)
     */
    public ILibrary getLibrary()
	{
        return m_library;
    }
    /**
     * This is the modifier method for the value of the associated library
     *
     * @param lib   the library to associate to this schema
     *
     * @see #getLibrary()
     */
    public void setLibrary(ILibrary lib)
	{

        if (m_library == lib)
            return;

        // Brackets this edit and any edits made by the library's back-link in one compound edit.
        // The finally block closes the compound even if a step throws.
        startCompoundUndoable();
        try
		{
            if (isUndoSupported())
                undoableEditHappened(new SetLibraryUndoable(m_library, lib));

            m_library = lib;
            this.fireModelChangedEvent ("IDatabaseSchema:LibraryChanged",
                m_library );

            //
            // make sure we create a valid library pair here
            //
            if (m_library != null)
                m_library.setDatabaseSchema(this);
        }
        finally
		{
            endCompoundUndoable();
        }

    }

//OMR
  	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded to build this object. The map contains a key of the name of the
     * omr type and the value are Lists that contain the names of the
     * associations at that level must be loaded.
     * <p>
     * @return the map of associations to load.
	 */
	public Map getOMRLoadTemplateMap()
	{
        // Adds the two associations that loadFromOMR reads to this type's list. The list is
        // created when the base map has none for this type.
        Map map = super.getOMRLoadTemplateMap();
	    List lAssociations = (List) map.get(getOMRType());
	    if (lAssociations == null)
	    {
	        lAssociations = new ArrayList();
	    }
	    	
        lAssociations.add("UsedByPackages");
        lAssociations.add("DeployedComponents");
	    map.put(getOMRType(), lAssociations);
		return map;
	}


	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded in order to checkout this object.
     * <p>
     * @return the map of associations
     */
    public Map getOMRCheckOutTemplateMap()
    {
         return null;
    }

	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded in order to copy this object.
     * <p>
     * @return the map of associations
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}


	/**
     * obtain a Map that identifies the set of associations that need to be
     * loaded in order to export this object.
     * <p>
     * @return the map of associations
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	/**
	 * return the OMR type to be used when creating and looking up objects
	 * @return the type.
	 */
	public String getOMRType()
	{
		return "DatabaseSchema";
	}

	/**
	 * loadFromOMR - override to allow an object to load its contents
	 * from the OMR.
	 *
	 * @param omr - the persistence service adapter
	 * @throws MdException - any metadata exception
	 * @throws RemoteException -any RPC error
	 */
	public void loadFromOMR (OMRAdapter omr)
			throws MdException, RemoteException
	{
		// The setters below go through the normal undo and event path. setChanged(false) at the
		// end keeps freshly loaded values from counting as unsaved changes.
		super.loadFromOMR(omr);

		DatabaseSchema mdoSchema = (DatabaseSchema)
			omr.acquireOMRObject(this);

		setSchemaName(mdoSchema.getSchemaName());

		//
		// load the server
		//
		List servers = mdoSchema.getDeployedComponents();
		// Only the first deployed component becomes the server; any others are ignored.
		if (!servers.isEmpty())
		{
			DeployedComponent comp = (DeployedComponent) servers.get(0);
			setServer((IServer) omr.acquireObject(comp));
		}


		//
		// load the library but make sure its a library
		//
		List lPackages = mdoSchema.getUsedByPackages();
		for (int iPackage = 0; iPackage < lPackages.size(); ++iPackage)
		{
			Object obj = lPackages.get(iPackage);
			// UsedByPackages may hold packages that are not libraries. The first SASLibrary wins,
			// and setLibrary also links it back to this schema.
			if (obj instanceof SASLibrary)
			{
				setLibrary((ILibrary)
					omr.acquireObject((SASLibrary)obj));
				break;
			}
		}
		setChanged(false);
	}

	/**
	 * saveToOMR - override to allow an object to save its contents
	 * to the OMR.
	 *
	 * @param omr - the persistence service adapter
	 * @throws MdException - any metadata exception
	 * @throws RemoteException -any RPC error
	 */
	public void saveToOMR (OMRAdapter omr)
			throws MdException, RemoteException
	{
		//
		// if we're not changed, then return
		//
		if (!isChanged())
		{
			// An unchanged schema writes nothing, not even its server or library.
			return;
		}

		//
		// save off base class attributes.
		//
	    super.saveToOMR (omr);

		//
		// get the implementation of the object
		//
	    DatabaseSchema mdoSchema = (DatabaseSchema)
	    	omr.acquireOMRObject(this);

	    //
	    // set attributes
	    //
	    mdoSchema.setSchemaName(getSchemaName());

	    //
	    // set associations
	    //
	    List comps = mdoSchema.getDeployedComponents();
	    // The association is rebuilt from scratch, so it ends up holding the current server or
	    // nothing at all.
	    comps.clear();
	    IServer server = getServer();
	    if (server != null)
	    {
	    	// The server is saved before its OMR object is linked into the association.
	    	server.saveToOMR(omr);
	    	comps.add(omr.acquireOMRObject(server));
	    }

	    List lPackages = mdoSchema.getUsedByPackages();
	    // Same rebuild rule as the deployed components: the list ends up holding at most the
	    // current library.
	    lPackages.clear();

	    ILibrary library = getLibrary();
	    if (library != null)
	    {
	    	library.saveToOMR(omr);
	    	lPackages.add(omr.acquireOMRObject(library));
	    }
	    setChanged(false);			// were done
	}

//UNDO
    /**
     * Maintains the core attributes for undo and redo of "SchemaName" for an implicit
     * schema
     */
    private class SetSchemaNameUndoable extends AbstractUndoableEdit
	{
        private String m_oldSchemaName;
        private String m_newSchemaName;

        public SetSchemaNameUndoable(String oldSchemaName, String newSchemaName)
		{
            this.m_oldSchemaName = oldSchemaName;
            this.m_newSchemaName = newSchemaName;
        }

        public void undo() {
            super.undo();
            BaseDatabaseSchema.this.setSchemaName( m_oldSchemaName );
        }

        public void redo() {
            super.redo();
            BaseDatabaseSchema.this.setSchemaName( m_newSchemaName );
        }

    }
    /**
      * Maintains the core attributes for undo and redo of the
      * IServer for an implicit schema
      */
    private class SetServerUndoable extends AbstractUndoableEdit
    {
         private IServer m_oldServer;
         private IServer m_newServer;

         public SetServerUndoable(IServer oldServer,
                 		IServer newServer)
		{

            this.m_oldServer = oldServer;
            this.m_newServer = newServer;
         }

         public void undo()
		 {

             super.undo();
             BaseDatabaseSchema.this.setServer(m_oldServer);
         }

         public void redo()
		 {

             super.redo();
             BaseDatabaseSchema.this.setServer(m_newServer);
         }


         /**
          * Drops both server references so that a discarded edit no longer holds them.
          */
         public void die()
		 {

             this.m_oldServer = null;
             this.m_newServer = null;
         }

     }

    /**
     * Maintains the core attributes for undo and redo of the
     * ILibrary for an implicit schema
     */
   private class SetLibraryUndoable extends AbstractUndoableEdit
   {

        private ILibrary m_oldLibrary;
        private ILibrary m_newLibrary;

        public SetLibraryUndoable(ILibrary oldLibrary, ILibrary newLibrary)
		{

            this.m_oldLibrary = oldLibrary;
            this.m_newLibrary = newLibrary;
        }

        public void undo()
		{

            super.undo();
            BaseDatabaseSchema.this.setLibrary(m_oldLibrary);
        }

        public void redo() {

            super.redo();
            BaseDatabaseSchema.this.setLibrary(m_newLibrary);
        }
    }

}
