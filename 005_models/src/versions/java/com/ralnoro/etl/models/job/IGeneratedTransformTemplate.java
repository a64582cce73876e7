package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IPhysicalTable;

/**
 * The <code>IGeneratedTransformTemplate</code> interface is the representation
 * of a template of an 'IGeneratedTransform'. It contains the following information: 
 * (1) its source and target ports,
 * (2) min/max source ports connected, (3) min/max target ports connected
 * 
 * <p>
 * Any class that implements this interface should be sub-classed from an
 * existing implementation from the <code>AbstractModel*</code> folder.
 */
public interface IGeneratedTransformTemplate
	extends IPersistableObject
{
	// //////////////////////////////////////////////////////////////////////
	// Global Data members
	// ////////////////////////////////////////////////////////////////////////

	
	final static String SOURCE_MAXIMUM_CHANGED = "IGeneratedTransformTemplate:SourceMaximumChanged"; //$NON-NLS-1$
	/**
	 * Source and target minimums and maximums each fire their own name. A listener for one limit
	 * does not see changes to the others.
	 */
	final static String SOURCE_MINIMUM_CHANGED = "IGeneratedTransformTemplate:SourceMinimumChanged"; //$NON-NLS-1$
	final static String TARGET_MAXIMUM_CHANGED = "IGeneratedTransformTemplate:TargetMaximumChanged"; //$NON-NLS-1$
	final static String TARGET_MINIMUM_CHANGED = "IGeneratedTransformTemplate:TargetMinimumChanged"; //$NON-NLS-1$
	/**
	 * Fired by the add and remove methods for source and target ports, including the indexed add
	 * overloads.
	 */
	final static String SOURCE_PORT_ADDED = "IGeneratedTransformTemplate:SourcePortAdded"; //$NON-NLS-1$
	final static String SOURCE_PORT_REMOVED = "IGeneratedTransformTemplate:SourcePortRemoved"; //$NON-NLS-1$
	final static String TARGET_PORT_ADDED = "IGeneratedTransformTemplate:TargetPortAdded"; //$NON-NLS-1$
	final static String TARGET_PORT_REMOVED = "IGeneratedTransformTemplate:TargetPortRemoved"; //$NON-NLS-1$
	/**
	 * Fired when the transform model tied to this template changes.
	 */
	final static String TRANSFORM_MODEL_CHANGED = "IGeneratedTransformTemplate:TransformModelChanged"; //$NON-NLS-1$
	

	// //////////////////////////////////////////////////////////////////////
	// Interface Methods
	// //////////////////////////////////////////////////////////////////////


	/**
	 * Returns the target <code>IGeneratedTransformPort</code> objects for this template.
	 * 
	 * @return <code>IGeneratedTransformPort</code> array for this template.
	 * 
	 * @see #addTargetPort(int, IGeneratedTransformPort)
	 */
	public IGeneratedTransformPort[] getTargetPorts();
	

	/**
	 * Source-side counterpart of getTargetPorts(); getSourcePortCount() gives its length.
	 */
	public IGeneratedTransformPort[] getSourcePorts();
	

	/**
	 * Sets minimum number of input tables needed to model transform 
	 * 
	 * @param number number of input tables needed to model transform
	 * 
	 * @see #getSourceMinimum()
	 */
	public void setSourceMinimum(int number);
	

	/**
	 * Returns minimum number of input tables needed to model transform 
	 * 
	 * @return number of input tables needed to model transform
	 * 
	 * @see #setSourceMinimum(int)
	 */
	public int getSourceMinimum();
	

	/**
	 * Sets maximum number of input tables allowed to model transform 
	 * 
	 * @param number number of input tables allowed to model transform
	 * 
	 * @see #getSourceMaximum()
	 */
	public void setSourceMaximum(int number);
	

	/**
	 * Returns maximum number of input tables allowed to model transform 
	 * 
	 * @return number of input tables allowed to model transform
	 * 
	 * @see #setSourceMaximum(int)
	 */
	public int getSourceMaximum();
	

	/**
	 * Sets minimum number of output tables needed to model transform 
	 * 
	 * @param number number of output tables needed to model transform
	 * 
	 * @see #getTargetMinimum()
	 */
	public void setTargetMinimum(int number);
	

	/**
	 * Returns minimum number of output tables needed to model transform 
	 * 
	 * @return number of output tables needed to model transform
	 * 
	 * @see #setTargetMinimum(int)
	 */
	public int getTargetMinimum();
	

	/**
	 * Sets maximum number of output tables allowed to model transform 
	 * 
	 * @param number number of output tables allowed to model transform
	 * 
	 * @see #getTargetMaximum()
	 */
	public void setTargetMaximum(int number);
	

	/**
	 * Returns maximum number of output tables allowed to model transform 
	 * 
	 * @return number of output tables allowed to model transform
	 * 
	 * @see #setTargetMaximum(int)
	 */
	public int getTargetMaximum();
	

	/**
	 * Copies the template.
	 * 
	 * @return copied template
	 * 
	 * @see #updateTemplate(IGeneratedTransformTemplate)
	 */
	public IGeneratedTransformTemplate copy(String name);
	

	/**
	 * Removes any ports that are empty
	 * 
	 * @return copied template
	 */
	public IGeneratedTransformTemplate cleanPorts();
	

	/**
	 * Searches source ports for a specific table
	 * 
	 * @return index of table if found, -1 if not
	 * @param table to look for
	 */
	public int findInSourcePorts(IPhysicalTable table);
	

	/**
	 * Searches target ports for a specific table
	 * 
	 * @return index of table if found, -1 if not
	 * @param table to look for
	 */
	public int findInTargetPorts(IPhysicalTable table);
	

	/**
	 * Return the next available separator port to copy information into
	 * @param isInput search for next input, or target port
	 */
	public IGeneratedTransformPort getNextAvailablePort(boolean isInput);
	

	/**
	 * Returns the number of optional source/target ports in this template
	 * @param isInput search for input, or target port
	 * @return number of optional source/target ports in this template
	 */
	public int getOptionalPortCount(boolean isInput);
	

	/**
	 * Returns whether a port can be removed from template
	 */
	public boolean canPortBeRemoved(boolean isInput);
	

	/**
	 * Return the port to be removed from the drawer 
	 * @param isInput search for next input, or target port
	 */
	public IGeneratedTransformPort getPortToRemove(boolean isInput);
	

	/**
	 * Returns whether a port can be added to current template
	 */
	public boolean canPortBeAdded(boolean isInput);
	

	/**
	 * Returns the port that is to be added to the model
	 * @param templateToCopyFrom template being used as the drawer
	 * @param isInput search for input, or target port
	 */
	public IGeneratedTransformPort getPortToBeAdded(IGeneratedTransformTemplate templateToCopyFrom, boolean isInput);
	

	/**
	 * Display the separators in the proper place
	 */
	public IGeneratedTransformTemplate updateDisplayedPorts();
	

	/**
	 * Adds a port to the template at the next available spot.
	 * 
	 * @param port port to be added 
	 */
	public void addSourcePort(IGeneratedTransformPort port);
	

	/**
	 * Adds a port to the template at the given index.
	 * 
	 * @param port port to be added at given index
	 * @param index index to add the port at
	 */
	public void addSourcePort(int index, IGeneratedTransformPort port);
	

	/**
	 * Removes the given source port.
	 * 
	 * @param port to be removed
	 */
	public void removeSourcePort(IGeneratedTransformPort port);
	

	/**
	 * Adds a port to the template at the next available spot.
	 * 
	 * @param port port to be added at given index
	 */
	public void addTargetPort(IGeneratedTransformPort port);
	

	/**
	 * Adds a port to the template at the given index.
	 * 
	 * @param port port to be added at given index
	 * @param index index to add the port at
	 */
	public void addTargetPort(int index, IGeneratedTransformPort port);
	

	/**
	 * Removes the given target port.
	 * 
	 * @param port to be removed
	 */
	public void removeTargetPort(IGeneratedTransformPort port);
	
	/**
	 * Finds the index of the given port in this IGeneratedTransformTemplate.
	 * @return integer value of the index of the port, -1 if not found
	 * @param port port to find
	 */
	public int getPortIndex(IGeneratedTransformPort port);

	/**
	 * Copies the ports from the passed-in template.
	 * 
	 * @return copied template
	 * 
	 * @see #copy(String)
	 */
	public IGeneratedTransformTemplate updateTemplate(IGeneratedTransformTemplate templateToCopyFrom);
	

	/**
	 * Returns the number of input data ports for this template.
	 * 
	 * @return Number of input data ports in this template
	 */
	public int getSourcePortCount();
	

	/**
	 * Returns the number of target data ports for this template.
	 * 
	 * @return Number of target data ports in this template
	 */
	public int getTargetPortCount();
	

	/**
	 * Checks how many ports are templated off of a certain table.
	 * @param table
	 * @return Number of ports templated off of a specific table
	 */
	public int getNumberTimesTableUsedInTargets(IPhysicalTable table);
	

	/**
	 * Checks how many ports are templated off of a certain table.
	 * @param table
	 * @return Number of ports templated off of a specific table
	 */
	public int getNumberTimesTableUsedInSources(IPhysicalTable table);
	

}
