package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * 
 * Provides functionality common to all objects that contain user written code.
 */
public interface IUserWrittenCodeContainer extends IObject 
	{

	// Constants for property container changes events
	public String USER_WRITTEN_CODE_CHANGED = "IUserWrittenCode:codeChanged";
	/**
	 * These are only the default event names. setActiveEventName and setCodeChangeEventName can
	 * change the names fired. A listener that hard-wires these constants can miss events from a
	 * container given other names.
	 */
	public String USER_WRITTEN_ACTIVE_CHANGED = "IUserWrittenCode:activeChanged";
		
	// Constant for the container role
	public static final String USER_WRITTEN_CONTAINER_ROLE = "UserWrittenSourceCode";
	
	// Constants for the Active flag location
	public static final int USE_ALWAYS_ACTIVE = 0;
	/**
	 * Location codes run 0 to 2 for getActiveFlagLocation and setActiveFlagLocation. The parameter
	 * is a plain int, so any other number still compiles. Pass one of these three constants.
	 */
	public static final int USE_ISACTIVE_ATTRIBUTE = 1;
	public static final int USE_ISUSERDEFINED_ATTRIBUTE = 2;
	
	/**
	 * Sets the event name that is fired whenever the active state is set 
	 */
	public void setActiveEventName(String eventName);
	
	/**
	 * Sets the event name that is fired whenever the code is changed 
	 */
	public void setCodeChangeEventName(String eventName);
	
	/**
	 * 
	 * Returns the location of where the active flag is stored, at the container, the code segment, or the code or at the 
	 * Attribute level.
	 * @return The location of the active flag  
	 */
	public int getActiveFlagLocation();

	/**
	 * 
	 * Set the location of where the active flag is stored, at the container, the code segment, or the code or at the 
	 * Attribute level.
	 * @param location The location of the active flag  
	 */
	public void setActiveFlagLocation(int location);

	
	/**
	 * 
	 * Indicates if the active flag is set
	 * @return True if the container is active, false if not active
	 */
	public boolean isActive();
	
	/**
	 * 
	 * Sets the is active flag
	 * @param newValue Flag indicating the new active value
	 */
	public void setIsActive(boolean newValue);
	
	/**
	 * 
	 * Gets the displayable name for the container
	 * @return The displayable name for this container
	 */
	public String getName();
	
	/**
	 * 
	 * Sets the displayable name for the container
	 * @param name The displayable name for this container
	 */
	public void setName(String name);
	
	/**
	 * 
	 * Gets the user written source code for this container.
	 * @return An ICodeSource or null if none is set.
	 */
	public ICodeSource getUserWrittenSourceCode();
	
	/**
	 * Sets the user written source code for this container
	 * @param sourceCode the ICodeSource object to use for this container.
	 */
	public void setUserWrittenSourceCode(ICodeSource sourceCode);
	
	/**
	 * 
	 * Sets the owner for this type 
	 */
	public void setOwner(IPersistableObject owner);
	
	/**
	 * 
	 * Gets the owner for this type 
	 */
	public IPersistableObject getOwner();

	/**
	 * 
	 * Sets the container OMRType for this type
	 * @param containerOMRType
	 */
	public void setContainerOMRType(String containerOMRType);

	/**
	 * 
	 * Returns the container OMRType for this type
	 * @return The container OMRType for this type
	 */
	public String getContainerOMRType();

	/**
	 * 
	 * Sets the container Id for this type
	 * @param containerId
	 */
	public void setContainerId(String containerId);

	/**
	 * 
	 * Gets the container Id for this type
	 * @return The containerId for this type
	 */
	public String getContainerId();

	/**
	 * 
	 * Sets the container Role for this type
	 */
	public void setContainerRole(String containerRole);

	/**
	 * 
	 * Gets the container Role for this type
	 * @return The containerRole for this type
	 */
	public String getContainerRole();

	/**
	 * 
	 * Indicates if the model has changed
	 * @return True if model changed, false if not
	 */
	public boolean isChanged();

	/**
	 * 
	 * Set if the model has changed or not
	 * @param isChanged True if has changed, false if not
	 */
	public void setChanged(boolean isChanged);
	
	/**
	 * 
	 * Loads the model from OMR.
	 */
	public void loadFromOMR(OMRAdapter persistence) throws RemoteException, MdException;
	
	/**
	 * Saves the model to OMR.
	 * @param persistence A persistence instance to use to save the model.
	 */
	public void saveToOMR(OMRAdapter persistence) throws RemoteException, MdException;
		
	/**
	 * 
	 * Gets the IModel instance this container belongs to
	 * @return The IModel this container belongs to
	 */
	public IModel getModel();
	
	/**
	 * Method to be called when a code segment is needed, this method will take care of initializing the code segment if needed 
	 * @return The generated source code
	 * @throws ServerException 
	 */
	public String getCode() throws ServerException;
	
	/**
	 * 
	 * Deletes the OMR container storing this code
	 * @param persistence The OMRAdapter reference to use
	 * @throws RemoteException 
	 * @throws MdException 
	 */
	public void deleteFromOMR(OMRAdapter persistence) throws MdException, RemoteException;
	
	/**
	 * 
	 * Returns a flag indicating if the user written source code is a file
	 * @return True if the source code is a file, false if not
	 */
	public boolean isFile();
	
	/**
	 * Creates a file code container for the transform.
	 * @return The created IFile.
	 */
	public IFile createUserWrittenSourceCodeFile(IServer server);

	/**
	 * Creates a file code container for the transform.
	 * @param server - server to associate with the file container
	 * @return The created IFile.
	 */
	public IFile createUserWrittenSourceCodeFile(String filename, IServer server);

	/**
	 * Creates an IText for the transformation.
	 * @return The created IText.
	 */
	public ICodeFragment createUserWrittenSourceCodeText();

	/**
	 * Creates an IText for the transformation.
	 * @param text - text to define this object
	 * @return The created IText.
	 */
	public ICodeFragment createUserWrittenSourceCodeText(String text);

	/**
	 * Adjust ids of ByPeer and ExternalRef elements to reflect the runtime
	 * id of the assigned source model's peer / external ref object.
	 */
	public void updateIds(Map tableMap);
	
	/**
	 * Gets the abstract transformation that contains this UserWrittenCode.
	 * If none has yet been created, one will be created and stored.
	 */
	public AbstractTransformation getOMRContainer(OMRAdapter persistence) throws RemoteException, MdException;
	
	/**
	 * Sets the abstract transformation that contains this UserWrittenCode.
	 */
	public void setContainer(AbstractTransformation container) throws RemoteException, MdException;

	/**
	 * Sets the model's information with user written code
	 * 
	 * @param userWrittenCode - the code to set as the user written code
	 */
	public void setUserWrittenCode(String userWrittenCode);
	
	/**
	 * 
	 * Returns a map of load templates for loading Code segments for the OMR layer
	 * @param templates Map of templates to add the container's templates to
	 * @return A map of templates for loading the Code segments
	 */
	public Map getOMRLoadTemplateMap(Map templates);	
	
	/**
	 * 
	 * Sets a flag indicating if the containers are source containers or target containers
	 * @param flag True if source attributes, otherwise false
	 */
	public void setSourceAttributes(boolean flag);

	/**
	 * The text role and type are plain strings. They are kept apart from the container role set by
	 * setContainerRole and from USER_WRITTEN_CONTAINER_ROLE.
	 */
	public void setTextRole(String role);
	
	/**
	 * Pairs with getTextType. The value is stored as given.
	 */
	public void setTextType(String type);
	
	/**
	 * Returns the role set by setTextRole, not the container role.
	 */
	public String getTextRole();

	/**
	 * Returns the type set by setTextType.
	 */
	public String getTextType();

	/**
	 * Complete when the container is not active or holds complete code.
	 */
	public boolean isComplete();

	/**
	 * Why the container is not complete; empty when it is.
	 */
	public java.util.List getReasonsIncomplete();
	}
