package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.transforms.common.IPortFactory;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.etl.models.job.transforms.common.ITransformTemplate;

import java.util.List;

/** A data transform whose sources and targets are organized in ports. **/
public interface IMultiplePortTransformModel extends IDataTransform, IPortFactory
{

	/**
	 * The TEMPLATE key indicates that the model's
	 * <code>ITransformTemplate</code> has changed.
	 */
    public static final String TEMPLATE_CHANGED = "AbstractMultiplePortTransformModel:TemplateChanged";
    /**
     * The UPDATE_TABLE_METADATA key indicates that the model's update
     * table metadata setting has changed.
     */
    public final static String UPDATE_TABLE_METADATA_CHANGED = "AbstractMultiplePortTransformModel:UpdateTableChanged";

    /**
     * This prompt indicates that the target table metadata defined for the step 
     * should be automatically updated for the appropriate targets for the step.  
     */
    public static final String UPDATE_TABLE_METADATA_PROMPT_NAME = "UpdateTargetMetadata";
    
    
	/**
	 * Adds a data source object to the specified source port on the model
	 * 
	 * @param port
	 *            The port to which the source is to be added.
	 * @param dataSource
	 *            The data source object being added to the port.
	 */
    public void addDataSource(ITransformPort port, IDataObject dataSource);

	/**
	 * Adds a data target object to the specified target port on the model
	 * 
	 * @param port
	 *            The port to which the target is to be added.
	 * @param dataTarget
	 *            The data target object being added to the port.
	 */
    public void addDataTarget(ITransformPort port, IDataObject dataTarget);

	/**
	 * Finds a transform port in the collection of ports based on the specified
	 * names
	 * 
	 * @param portName
	 *            the name of the port
	 * @param ports
	 *            collection of ports to search in
	 * @return the port object that matches the name or null if not found
	 */
    ITransformPort<? extends IDataObject> findPortByName(String portName, List<ITransformPort<? extends IDataObject>> ports);

	/**
	 * Finds a transform port in the collection of ports based on the specified
	 * names
	 * 
	 * @param partnerName
	 *            the name of the partner port
	 * @param ports
	 *            collection of ports to search in
	 * @return the port object that matches the name or null if not found
	 */
    ITransformPort<? extends IDataObject> findPortByPartnerName(String partnerName, List<ITransformPort<? extends IDataObject>> ports);

	/**
	 * Finds the array of source port index(s) that a data object is assigned to
	 * 
	 * @param object
	 *            The data object or job data object
	 * @return Returns the array of index(s) that the data object is associated
	 *         with or null if not found
	 */
    int[] getSourcePortIndexWithObject(IDataObject object);

	/**
	 * Returns an array of source ports to which the data object is assigned to.
	 * 
	 * @param object
	 *            The data object
	 * @return The source port objects for which the corresponding object is
	 *         mapped to.
	 */
    ITransformPort<?>[] getSourcePortsWithObject(IDataObject object);

	/**
	 * Finds the array of target port index(s) that a data object is assigned to
	 * 
	 * @param object
	 *            The data object or job data object
	 * @return Returns the array of index(s) that the data object is associated
	 *         with or null if not found
	 */
    int[] getTargetPortIndexWithObject(IDataObject object);

	/**
	 * Retrieves the first port with which the data object is associated
	 * 
	 * @param object
	 *            The data object or job data object
	 * @return returns the first port that the data object is assigned to or
	 *         null if not found
	 */
    ITransformPort<?> getTargetPortWithObject(IDataObject object);

    /**
     * Retrieves all ports with which the data object is associated
     * 
     * @param object
     *        The data object or job data object
     * @return returns the ports that the data object is assigned to or
     *         null if not found
     */
    ITransformPort<?>[] getTargetPortsWithObject(IDataObject object);

    /**
     * Retrieves the transform template for the model.
     * @return An <code> ITransformTemplate </code> or null.
     */
    ITransformTemplate getTemplate();

    /**
     * Sets the template object within the model used for managing the transform's ports.
     * @param template An existing template object for the ports.
     */
    void setTemplate(ITransformTemplate template);

	/**
	 * Returns true if Add Input is available return false otherwise
	 * 
	 * @return boolean
	 */
    boolean isAddInputAvailable();

	/**
	 * Returns true if Add Output is available return false otherwise
	 * 
	 * @return boolean
	 */
    boolean isAddOutputAvailable();

	/**
	 * Returns true if Delete Input is available return false otherwise
	 * 
	 * @return boolean
	 */
    boolean isDeleteInputAvailable();

	/**
	 * Returns true if Delete Output is available return false otherwise
	 * 
	 * @return boolean
	 */
    boolean isDeleteOutputAvailable();

    /**
     * Adds a new source to the transform.  
	 */
    void addInput();

	/** Adds the port to the model of the specified type **/
    void addPort(boolean isSource, ITransformPort port);

	/** Removes the port from the model of the specified type **/
    void removePort(boolean isSource, ITransformPort port);

    /** Removes a data source object from the specified source port **/
    void removeDataSource(ITransformPort<? extends IDataObject> port, IDataObject dataSource);

    /** Removes a data target object from the specified target port **/
    void removeDataTarget(ITransformPort<? extends IDataObject> port, IDataObject dataSource);
    

    /** Returns the ITransformPort objects corresponding to the target **/
    List<ITransformPort<? extends IDataObject>> getTargetPorts();

    /** Returns the ITransformPort objects corresponding to the source **/
    List<ITransformPort<? extends IDataObject>> getSourcePorts();
    
    /** Enables or disables whether target table metadata is updated */
    void setUpdateTableMetadata(boolean enabled);
    
    
    /**
     * @return a boolean value that reflects whether or not table metadata should be updated.
     */
    boolean isUpdateTableMetadata();
    
    /**
     * Checks target ports that have no associated data objects.
     * @return A list of ports that have no associated data objects or an empty list.  Will not be null.
     */
    List<ITransformPort<? extends IDataObject>> getTargetPortsMissingObjects();
    
    /**
     * Checks source ports that have no associated data objects.
     * @return A list of ports that have no associated data objects or an empty list. Will not be null.
     */
    List<ITransformPort<? extends IDataObject>> getSourcePortsMissingObjects();
   
}
