package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.INotifyListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Text;

import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * The UserWrittenCodeContainer is an implementation of the IUserWrittenCodeContainer.
 */
public class UserWrittenCodeContainer implements IUserWrittenCodeContainer, INotifyListener
{
	private ICodeSource m_userWrittenCode;
	private IPersistableObject m_owner;
	private IModel m_model;
	private boolean m_bIsChanged; // user written code is not changed
	private String m_containerOMRType;
	private String m_containerId;
	private List m_lDeletedObjects;
	private String m_name;
	private String m_containerRole;
	private boolean m_bIsActive;
	private int m_activeFlag;
	private String m_activeEventName;
	private String m_codeChangeEventName;
	private String m_description;
	private String m_tempId;
	private String m_sTextRole;
	private String m_sTextType;
	private boolean m_bSourceAttributes;
	
    /**
    * Constructor.
    *
    * @param owner The owner of this user written code.
    */
    public UserWrittenCodeContainer(IPersistableObject owner)
    {
        // The owner must be non-null, because its model is read immediately.
        setOwner(owner);
        m_model = owner.getModel();
        m_bIsChanged = false;
        m_lDeletedObjects = new ArrayList();
        m_containerRole = "UserWrittenSourceCode";
        m_name = "";
        m_bIsActive = false;
        // By default the active state is kept in the IsActive flag, location 1.
        m_activeFlag = 1;
        m_activeEventName = "IUserWrittenCode:activeChanged";
        m_codeChangeEventName = "IUserWrittenCode:codeChanged";
        m_containerOMRType = "TransformationStep";
		m_description = "SAS Code";
		m_sTextRole = "SAS code";
		m_sTextType = "SAS";
    }

    public Map getOMRLoadTemplateMap(Map map)
    {
        // The "SourceCode" association is appended to any list already registered for the
        // container type. Calling this twice adds it twice.
        List lAssociations = (List)map.get(getContainerOMRType());
        if (lAssociations == null)
            lAssociations = new ArrayList();
        lAssociations.add("SourceCode");
        map.put(getContainerOMRType(), lAssociations);
        return map;
    }

	public void setSourceAttributes(boolean setAttrs)
	{
		m_bSourceAttributes = setAttrs;
	}
    
    public void setTextRole(String textRole)
    {
    	m_sTextRole = textRole;
    }
    
    public void setTextType(String textType)
    {
    	m_sTextType = textType;
    }
    
    public String getTextRole()
    {
    	return m_sTextRole;
    }
    
    public String getTextType()
    {
    	return m_sTextType;
    }

    /**
     * Process a NotifyEvent sent back from a registered listener - mostly job/userwritten code events.
     *
     * @param ev - a NotifyEvent object.
     */
    public void notify(NotifyEvent ev)
    {
        // Only events from the current code source are forwarded. A type 0 event or a
        // CodeSource:CodeChanged model event is fired again with the owner as source, under the
        // configured code-change name.
        if (ev.getSource() == getUserWrittenSourceCode())
        {
            ModelEvent mdEv = ev.getModelEvent();
            if(0 == ev.getType() ||
               (mdEv != null && "CodeSource:CodeChanged".equals(mdEv.getType())))
                m_model.fireModelEvent(new ModelEvent(m_model, m_owner, m_codeChangeEventName, m_userWrittenCode));
        }
    }
    
    public void addNotifyListener(INotifyListener lsnr)
    {
    	// not implemented
    }
    
    public void removeNotifyListener(INotifyListener lsnr)
    {
    	// do nothing
    }

    /*
    * (non-Javadoc)
    * @see com.ralnoro.etl.models.IPersistableObject#dispose()
    */
    public void dispose()
    {
		if (m_userWrittenCode != null)
			m_userWrittenCode.dispose();
    }

    /*
    * (non-Javadoc)
    * @see com.ralnoro.etl.models.IPersistableObject#dump(java.io.PrintStream)
    */
    public void dump(PrintStream strm) 
    {
    	// not implemented
    }

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#getDescription()
	*/
	public String getDescription()
	{
		return m_description;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#getID()
	*/
	public String getID() 
	{
		// The temporary id is cached, so repeated calls return the same id until a real container
		// id is set. isNew checks only the container id, never this temporary one.
		if (m_containerId != null)
			return m_containerId;

		// We have not set a user written id
		// so use the normal id generation code for special case 
		// Use a temporary id for now, when we set actual id we'll 
		// no longer return this value
		if (m_tempId == null)
			m_tempId = getModel().createIDForNewObject(getOwner().getID());
		return m_tempId;

	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#isNew()
	*/
	public boolean isNew() 
	{
		return m_model.isNewObjectID(m_containerId);
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#getUserProperty(java.lang.String)
	*/
	public String getUserProperty(String sName)
	{
		// not supported. it must be implemented to fulfill the interface
		return null;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#isComplete()
	*/
	public boolean isComplete()
	{
		// An inactive container is always complete. An active one needs a code source that is
		// itself complete.
		if (isActive() && getUserWrittenSourceCode() == null)
			return false;
		if (isActive() && getUserWrittenSourceCode() != null &&
			!getUserWrittenSourceCode().isComplete())
			return false;
		return true;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#getReasonsIncomplete()
	*/
	public List getReasonsIncomplete()
	{
		List lReasons = new ArrayList();
		if (isActive() && getUserWrittenSourceCode() == null)
			lReasons.add(RB.getStringResource("UserWrittenCodeContainer.NoSourceCode.msg.txt"));
		else if (isActive() && getUserWrittenSourceCode() != null)
		{
			List uwReasons = getUserWrittenSourceCode().getReasonsIncomplete();
			// Each reason from the code source is prefixed with this container's name, for example
			// "Pre: reason".
			for( int i = 0; i < uwReasons.size(); i++)
				lReasons.add(getName() + ": " + uwReasons.get(i));
		}
		return lReasons;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#hasWarnings()
	*/
	public boolean hasWarnings()
	{
		// always does not have warnings
		return false;
	}
	
	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#getWarnings()
	*/
	public List getWarnings()
	{
		// always does not have warnings
		return new ArrayList();
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#removeUserProperty(java.lang.String)
	*/
	public void removeUserProperty(String sName)
	{
		// not supported. it must be implemented to fulfill the interface
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setDescription(java.lang.String)
	*/
	public void setDescription(String sDescription)
	{
		m_description = sDescription;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#setUserProperty(java.lang.String, java.lang.String)
	*/
	public void setUserProperty(String sName, String sValue)
	{
		// not supported. it must be implemented to fulfill the interface
	}

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setActiveEventName(java.lang.String)
	*/
    public void setActiveEventName(String eventName)
    {
        m_activeEventName = eventName;
    }
    
   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setCodeChangeEventName(java.lang.String)
	*/
    public void setCodeChangeEventName(String eventName)
    {
        m_codeChangeEventName = eventName;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#getActiveFlagLocation()
	*/
    public int getActiveFlagLocation()
    {
        return m_activeFlag;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setActiveFlagLocation(int)
	*/
    public void setActiveFlagLocation(int activeFlagLocation)
    {
        // 0 = built in, 1 = IsActive flag, 2 = IsUserDefined flag
        if (activeFlagLocation != 0 &&
            activeFlagLocation != 1 &&
            activeFlagLocation != 2)
            throw new IllegalArgumentException("Wrong active flag location");

        m_activeFlag = activeFlagLocation;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#isActive()
	*/
    public boolean isActive()
    {
        return m_bIsActive;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setIsActive(boolean)
	*/
    public void setIsActive(boolean active)
    {
        // Setting the current value does nothing: no undo step, no change mark, no event.
        if(m_bIsActive == active)
            return;

        // The undo edit records the old and new values before the field changes.
        if(m_model.isUndoSupported())
            m_model.undoableEditHappened(new SetUserWrittenActiveUndoable(m_bIsActive, active));

        m_bIsActive = active;

        setChanged(true);

        m_model.fireModelEvent(new ModelEvent(m_model, m_owner, m_activeEventName, null));
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setName(java.lang.String)
	*/
	public void setName(String name)
    {
        m_name = name;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#getName()
	*/
	public String getName()
    {
        return m_name;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#setContainerRole(String)
	*/
	public void setContainerRole(String containerRole)
    {
        m_containerRole = containerRole;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#getContainerRole()
	*/
	public String getContainerRole()
    {
        return m_containerRole;
    }

   /*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCodeContainer#deleteFromOMR(OMRAdapter)
	*/
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Deleted objects go first. The container is removed only if its id was persisted, not if
        // it is still a new-object id. Then the code source is deleted.
        deleteDeletedObjectsFromOMR(omr);

		String containerId = getContainerId();
		if ( containerId != null && !m_model.isNewObjectID(containerId) )
			omr.deleteOMRObject(containerId, getContainerOMRType());

        ICodeSource codeSource = getUserWrittenSourceCode();
        if (codeSource != null)
            codeSource.deleteFromOMR(omr);
    }
  
    /**
    * Add the object to the list of deleted objects - this will delete it from OMR on save.
    *
    * @param obj - The object to add to the list of deleted objects.
    */
    protected void addToDeletedObjects(IPersistableObject obj)
    {
        if (m_lDeletedObjects == null)
			m_lDeletedObjects = new ArrayList();
        // The object is removed from the model so it can no longer be found by id.
        m_lDeletedObjects.add(obj);

		// get it out of the model so it can no longer be accessed by id from the model
		getModel().removeObject(obj);
        
        // get rid of its listeners
		obj.delete();
    }
  
    /**
    * Remove the object from the list of deleted objects and put it back into the model.
    *
    * @param obj object to remove from the list of deleted objects.
    */
    protected void removeFromDeletedObjects(IPersistableObject obj)
    {
        if (obj == null) {
 	        return;
        }
        
        if (m_lDeletedObjects == null) {
            return;
        }
       
        m_lDeletedObjects.remove(obj);
		// add it back into the model so we can access it again by id
		getModel().putObject(obj);
    }
  
    private void deleteDeletedObjectsFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        if (m_lDeletedObjects == null)
            return;

        for (int iObject=0; iObject < m_lDeletedObjects.size(); iObject++)
        {
            ((IPersistableObject)m_lDeletedObjects.get(iObject)).deleteFromOMR(omr);
        }
        // The list is cleared only after every delete succeeds. An exception leaves the whole
        // list, including entries already deleted, for the next call.
        m_lDeletedObjects.clear();
    }
    
	/**
	 * Create a user written source code file named after this container.
	 *
	 * @param server - The server of the file.
	 *
	 * @return the newly-created user written source code file.
	 */
	public IFile createUserWrittenSourceCodeFile(IServer server)
	{
        return createUserWrittenSourceCodeFile(getName(), server);
	}
    
	/**
	 * Create a user written source code file. The file is not set as the user written code.
	 *
	 * @param sName - The name to give the user written code file.
	 * @param server - The server of the file.
	 *
	 * @return the newly-created user written source code file.
	 */
	public IFile createUserWrittenSourceCodeFile(String sName, IServer server)
	{
        // The file is only created and named here. It does not become this container's code, and
        // the setters form one undo step.
        IFile srcCode = m_model.getObjectFactory().createNewFile(m_owner.getID());
        m_model.startCompoundUndoable();
   		try
   		{
    		srcCode.setName(sName);
            srcCode.setServer(server);
        }
        finally
        {
            m_model.endCompoundUndoable();
        }
    	return srcCode;
	}

	/**
	 * Create the user written source code fragment. This replaces pre-existing user written code.
	 *
  	 * @use getCode() or setCode() to manipulate the code after this is created.
	 *
	 * @return the newly-created user written source code fragment.
	 */
	public ICodeFragment createUserWrittenSourceCodeText()
	{
        // treat the default 'name' of an empty string as the obvious default
        String name = getName();
        // An empty or null name falls back to "UserWrittenSourceCode".
        if (name == null || name.length() == 0)
            name = "UserWrittenSourceCode";
        return createUserWrittenSourceCodeText(name);
	}
    
	/**
	 * Create the user written source code fragment. This replaces pre-existing user written code.
	 *
	 * @param sName - The name to give the user written code fragment.
	 *
  	 * @use getCode() or setCode() to manipulate the code after this is created.
	 *
	 * @return the newly-created user written source code fragment.
	 */
	public ICodeFragment createUserWrittenSourceCodeText(String sName)
	{
        // Creating, naming and installing the fragment form one undo step, and the fragment
        // replaces any current code.
        ICodeFragment srcCode = m_model.getObjectFactory().createNewCodeFragment(m_owner.getID());
        m_model.startCompoundUndoable();
   		try
   		{
    		srcCode.setName(sName);
            setUserWrittenSourceCode(srcCode);
        }
        finally
        {
            m_model.endCompoundUndoable();
        }
    	return srcCode;
	}

	public boolean isFile()
	{
        return m_userWrittenCode instanceof IFile;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#getModel()
	*/
	public IModel getModel()
	{
		return m_model;
	}
	
	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#getOwner()
	*/
	public IPersistableObject getOwner()
	{
		return m_owner;
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#setOwner( IPersistableObject )
	*/
	public void setOwner(IPersistableObject owner)
	{
		m_owner = owner;
	}

    public void setContainerOMRType(String containerOMRType)
    {
        m_containerOMRType = containerOMRType;
    }

    public String getContainerOMRType()
    {
        return m_containerOMRType;
    }

	public void setContainerId(String containerId)
    {
        m_containerId = containerId;
    }

	public String getContainerId()
    {
        return m_containerId;
    }

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCode#getCode()
	*/
	public String getCode() throws ServerException
	{
		// An empty string is returned when there is no code source.
		String code = "";
		if(m_userWrittenCode != null)
			code = m_userWrittenCode.getCode();
		return code;
	}

  	/*
	 * (non-Javadoc)
	 * @see com.ralnoro.etl.models.job.IUserWrittenCode#getUserWrittenSourceCode()
     */
    public ICodeSource getUserWrittenSourceCode()
    {
        return m_userWrittenCode;
    }
    
	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCode#setUserWrittenSourceCode(ICodeSource)
	*/
	public void setUserWrittenSourceCode(ICodeSource userWritten)
	{
		// Returning early on the same instance keeps a repeated set from recording an undo step,
		// firing an event or moving the code into the deleted list.
		if (userWritten == m_userWrittenCode)
            return;

		// The old code is queued for deletion and detached before the new one is attached. It is
		// removed from the model and its listeners are dropped, so it is deleted from OMR on the
		// next save.
		if (m_userWrittenCode != null)
        {
			addToDeletedObjects(m_userWrittenCode);
            m_userWrittenCode.removeNotifyListener(this);
        }
		// This is needed when undo brings back a code source that was replaced earlier: it leaves
		// the deleted list and returns to the model. Any non-null argument is put into the model,
		// even one that was never in the list.
		removeFromDeletedObjects(userWritten);

		// The undo edit has to be built before the field is assigned, so that it captures the
		// previous code source.
		if(m_model.isUndoSupported())
			m_model.undoableEditHappened(new SetUserWrittenCodeUndoable(m_userWrittenCode, userWritten));

		m_userWrittenCode = userWritten;
		if (m_userWrittenCode != null)
            m_userWrittenCode.addNotifyListener(this);

		setChanged(true);
		m_model.fireModelEvent(new ModelEvent(m_model, m_owner, m_codeChangeEventName, m_userWrittenCode));
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#isChanged()
	*/
	public boolean isChanged()
	{
		// The container counts as changed if its own flag is set or its code source reports a
		// change.
		return m_bIsChanged || (m_userWrittenCode != null && m_userWrittenCode.isChanged());
	}
	
	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#setChanged(boolean)
	*/
	public void setChanged(boolean changed)
	{
		m_bIsChanged = changed;
	}
	
	public void updateIds(Map mapIDs)
	{
        m_containerId = updateSubordinateID(m_containerId, mapIDs);
		ICodeSource code = getUserWrittenSourceCode();
		if (code != null)
		{
			code.updateIDs(mapIDs);
		}
	}

    protected final String updateSubordinateID(String sSubordinateID, Map mapIDs)
    {
        // Only new-object ids are remapped. A new id missing from the map (an object saved apart
        // from the one saved now) stays as it is.
        if (sSubordinateID != null && m_model.isNewObjectID(sSubordinateID) && mapIDs.containsKey(sSubordinateID))
            return (String)mapIDs.get(sSubordinateID);
        return sSubordinateID;
    }

    /**
	 * Get the Object Metadata Repository (OMR) container transformation of this user written code.
     * 
     * If the userWrittenCodeContainer does not have a container id, then this method
     * returns null. To get an OMR transformation, you can set the containerID on the
     * userWrittenCodeContainer.
	 *
	 * @param omr The OMR interface through which all metadata access occurs.
	 *
 	 * @return The container transformation, or null if there is no container id.
     * @throws com.ralnoro.metadata.remote.MdException
	 */
    public AbstractTransformation getOMRContainer(OMRAdapter omr) throws RemoteException, MdException 
    {
        // This public form never creates a container. It returns null while there is no container
        // id.
        return getOMRContainer(omr, false);
    }

    private AbstractTransformation getOMRContainer(OMRAdapter omr, boolean createContainer) throws RemoteException, MdException
    {
        String containerId = getContainerId();

        // Only the save path creates the container. A missing id gets a new model id, so saveToOMR
        // always receives a non-null transformation.
        if (containerId == null && createContainer)
        {
            containerId = m_model.createIDForNewObject(m_owner.getID());
            setContainerId(containerId);
        }
        AbstractTransformation container = null;
        if (containerId != null)
        {
            container = (AbstractTransformation)omr.acquireOMRObject(containerId, getContainerOMRType());

          // set transformation role
          if(!"".equals(container.getTransformRole()) || !"".equals(getContainerRole()))
              container.setTransformRole(getContainerRole());
            
          // set container name
          if("".equals(container.getName()) && !"".equals(getName()))
              container.setName(getName());
        }
        return container;
    }
    
	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.job.IUserWrittenCode#setUserWrittenCode(String)
	*/
	public void setUserWrittenCode(String userCode)
	{
	    // undo support
	    m_model.startCompoundUndoable();
	    try
	    {
	        ICodeSource newCode = null;
	        // An existing text fragment is reused. A file, or no code at all, is replaced by a new
	        // fragment.
	        if (!isFile() && m_userWrittenCode != null)
                newCode = m_userWrittenCode;
            else
                newCode = createUserWrittenSourceCodeText();
		    try
		    {
			    newCode.setCode(userCode);
		    }
		    catch (ServerException exc) { /* ignored */ }

	        // When the text was just created, createUserWrittenSourceCodeText has already
	        // installed it, so this call returns at the identity check.
	        setUserWrittenSourceCode(newCode);
        }
	    finally
	    {
	        m_model.endCompoundUndoable();
	    }
	}

    public void setContainer(AbstractTransformation container) throws RemoteException, MdException
    {
        // A null container leaves the type, id and name unchanged.
        if (container != null)
        {
            setContainerOMRType(container.getCMetadataType());
            setContainerId(container.getFQID());
            setName(container.getName());
        }
    }
    
	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	*/
	public void loadFromOMR(OMRAdapter omr) throws RemoteException, MdException
	{
        AbstractTransformation rt = getOMRContainer(omr);
        if (rt == null)
            return;
        
	   // An empty stored name keeps the current name rather than clearing it.
	   if(!"".equals(rt.getName()))
           setName(rt.getName());

		Text sourceCode = rt.getSourceCode();
		if (sourceCode != null)
        {
            // The text role is applied to the OMR Text before it is acquired as a model object. An
            // unnamed text gets the default name.
            sourceCode.setTextRole(getTextRole());
            if("".equals(sourceCode.getName()))
                sourceCode.setName("UserWrittenSourceCode");
			setUserWrittenSourceCode((ICodeSource)omr.acquireObject(sourceCode));
        }
        else
            setUserWrittenSourceCode(null);

        // Location 0 means the flag is built in: the container is always active after a load, and
        // nothing is read from OMR.
        int activeFlag = getActiveFlagLocation();
        if (activeFlag == 1)
            setIsActive(rt.getIsActive() == 1);
        else if (activeFlag == 2)
            setIsActive(rt.getIsUserDefined() == 1);
        else if (activeFlag == 0)
            setIsActive(true);

		// This must come last. The setters above mark the container changed, and a fresh load
		// should not count as a pending change.
		setChanged(false);
	}

	/*
	* (non-Javadoc)
	* @see com.ralnoro.etl.models.IPersistableObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	*/
	public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException
	{
		// isChanged also counts changes in the code source, so an edit made only to the code still
		// triggers a save.
		if (!isChanged())
			return;

		AbstractTransformation rt = getOMRContainer(omr, true);

        // set container name
        if ("".equals(rt.getName()))
            rt.setName(getName());
        
        // set transformation role
        if(!"".equals(getContainerRole()))
      	    rt.setTransformRole(getContainerRole());

     	// set user written code source
     	Text omrSourceCode = null;
		ICodeSource codeSource = getUserWrittenSourceCode();
        if (codeSource != null)
        {
			// Role and type are copied onto a fragment before it is saved, so the stored text gets
			// this container's settings. A file keeps its own.
			if(codeSource instanceof ICodeFragment)
			{
				ICodeFragment fragment = (ICodeFragment)codeSource;
				fragment.setTextRole(getTextRole());
				fragment.setTextType(getTextType());
			}
            // The code source must be saved before its OMR Text can be acquired and linked. With
            // no code source, the container's source code link is set to null.
            codeSource.saveToOMR(omr);
            omrSourceCode = (Text)omr.acquireOMRObject(codeSource);
        }
		rt.setSourceCode(omrSourceCode);

        int activeFlag = getActiveFlagLocation();
        int active = ( isActive() ? 1 : 0);
        // Location 0 writes no flag.
        if (activeFlag == 1)
            rt.setIsActive( active );
        else if (activeFlag == 2)
            rt.setIsUserDefined( active );

        // Replaced code is deleted only after the new code has been saved and linked.
        deleteDeletedObjectsFromOMR(omr);

		setChanged(false);
	}

    private class SetUserWrittenCodeUndoable extends AbstractUndoableEdit
    {
        private ICodeSource m_codeOld;
        private ICodeSource m_codeNew;

        public SetUserWrittenCodeUndoable(ICodeSource codeOld, ICodeSource codeNew)
        {
            m_codeOld = codeOld;
            m_codeNew = codeNew;
        }

        /**
         * Undo and redo go back through the public setter, so they re-run listener moves, the
         * change mark and model events.
         */
        public void undo()
        {
            super.undo();
            setUserWrittenSourceCode(m_codeOld);
        }

        public void redo()
        {
            super.redo();
            setUserWrittenSourceCode(m_codeNew);
        }
    }

    private class SetUserWrittenActiveUndoable extends AbstractUndoableEdit
    {
        private boolean m_ActiveOld;
        private boolean m_ActiveNew;

        public SetUserWrittenActiveUndoable(boolean ActiveOld, boolean ActiveNew)
        {
            m_ActiveOld = ActiveOld;
            m_ActiveNew = ActiveNew;
        }

        /**
         * This goes through setIsActive, so undo fires the active-changed event again.
         */
        public void undo()
        {
            super.undo();
            setIsActive(m_ActiveOld);
        }

        public void redo()
        {
            super.redo();
            setIsActive(m_ActiveNew);
        }
    }

}
