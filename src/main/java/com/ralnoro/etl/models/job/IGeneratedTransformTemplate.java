package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IPhysicalTable;

/**
 * <p>
 * An <code>IGeneratedTransformTemplate</code> object represents a specific
 * transform template compatible with a specific type of the job's transform. A
 * <code>ITransformDefinition</code> object can have several
 * <code>IGeneratedTransformTemplate</code> objects available for it, but a
 * transform can have only one instance of the
 * <code>IGeneratedTransformTemplate</code> set.
 * </p>
 * 
 * <p>
 * An <code>IGeneratedTransformTemplate</code> object consists of a target and a
 * source ports. The template can also specify maximum and minimum number of
 * source and target ports.
 * </p>
 * 
 * <p>
 * <code>IGeneratedTransformPort</code> objects that are a part of the
 * <code>IGeneratedTransformTemplate</code> object have information which columns
 * from different sources or targets are used within the transformation
 * definition.
 * </p>
 * <p>
 * Every <code>IGeneratedTransformPort</code> object that can be found in
 * <code>IGeneratedTransformTemplate</code> objects of the
 * <code>IDataTransform</code> has different information than the
 * <code>IGeneratedTransformPortTemplate</code> given in the
 * <code>ITransformDefinitionTemplate</code> object. See
 * <code>IGeneratedTransformPort</code> for details.
 * </p>
 * 
 * 
 * @see ITransformDefinition
 * @see IGeneratedTransformPort
 */

public interface IGeneratedTransformTemplate extends IPersistableObject {

    /**
     * Event Type fired when source maximum changes
     */
    public static final String SOURCE_MAXIMUM_CHANGED = "IGeneratedTransformTemplate:SourceMaximumChanged";

    /**
     * Event Type fired when source Minimum changes
     */
    public static final String SOURCE_MINIMUM_CHANGED = "IGeneratedTransformTemplate:SourceMinimumChanged";

    /**
     * Event Type fired when target maximum changes
     */
    public static final String TARGET_MAXIMUM_CHANGED = "IGeneratedTransformTemplate:TargetMaximumChanged";

    /**
     * Event Type fired when target minimum changes
     */
    public static final String TARGET_MINIMUM_CHANGED = "IGeneratedTransformTemplate:TargetMinimumChanged";

    /**
     * Event Type fired when source port added
     */
    public static final String SOURCE_PORT_ADDED = "IGeneratedTransformTemplate:SourcePortAdded";

    /**
     * Event Type fired when source port is removed
     */
    public static final String SOURCE_PORT_REMOVED = "IGeneratedTransformTemplate:SourcePortRemoved";

    /**
     * Event Type fired when target port is added
     */
    public static final String TARGET_PORT_ADDED = "IGeneratedTransformTemplate:TargetPortAdded";

    /**
     * Event Type fired when target port is removed
     */
    public static final String TARGET_PORT_REMOVED = "IGeneratedTransformTemplate:TargetPortRemoved";

    /**
     * Event Type fired when the role of the template is changed or how much
     * effects the model is changed
     */
    public static final String TRANSFORM_MODEL_CHANGED = "IGeneratedTransformTemplate:TransformModelChanged";

    /**
     * Returns array of the target ports.
     * 
     * @return The array of IGeneratedTransformPort object. If there are no
     * target ports the method returns null.
     * @see IGeneratedTransformPort
     */
    public IGeneratedTransformPort[] getTargetPorts();

    /**
     * Returns array of the source ports.
     * 
     * @return The array of IGeneratedTransformPort object. If there are no
     * source ports the method returns null.
     * @see IGeneratedTransformPort
     */
    public IGeneratedTransformPort[] getSourcePorts();

    /**
     * Sets minimum of the number of source ports associated with this generated
     * template.
     * 
     * @param min The minimum number
     * @see #getSourceMinimum()
     */
    public void setSourceMinimum(int min);

    /**
     * Returns the minimum number of source ports for this generated template.
     * 
     * @return Returns the minimum number of source ports for this generated
     * template
     */
    public int getSourceMinimum();

    /**
     * Sets maximum of the number of source ports associated with this generated
     * template.
     * 
     * @param max The maximum number
     * @see #getSourceMaximum()
     */
    public void setSourceMaximum(int max);

    /**
     * Returns the maximum number of source ports for this generated template.
     * 
     * @return Returns the maximum number of source ports for this generated
     * template
     */
    public int getSourceMaximum();

    /**
     * Sets minimum of the number of target ports associated with this generated
     * template.
     * 
     * @param min The minimum number
     * @see #getTargetMinimum()
     */
    public void setTargetMinimum(int min);

    /**
     * Returns the minimum number of target ports for this generated template.
     * 
     * @return Returns the minimum number of target ports for this generated
     * template
     */
    public int getTargetMinimum();

    /**
     * Sets maximum of the number of target ports associated with this generated
     * template.
     * 
     * @param max The maximum number
     * @see #getTargetMaximum()
     */
    public void setTargetMaximum(int max);

    /**
     * Returns the maximum number of target ports for this generated template.
     * 
     * @return Returns the maximum number of target ports for this generated
     * template
     */
    public int getTargetMaximum();

    /**
     * Creates a deep copy of this generated transform template.
     * 
     * @return The copy of this object
     */
    public IGeneratedTransformTemplate copy(String role);

    /**
     * Remove any ports which have no column mappings and thus theoretically
     * should be removable
     * 
     * @return
     */
    public IGeneratedTransformTemplate cleanPorts();

    /**
     * Returns the index of the source port using the tab as this port is the
     * first one using tab.
     * 
     * @param dataObj The tab from which the port is searched for.
     * @return the first index for this table in this template, return -1 if not
     * found
     */
    public int findInSourcePorts(IPhysicalTable dataObj);

    /**
     * Returns the index of the target port using the tab as this port is the
     * first one using tab.
     * 
     * @param dataObj The tab from which the port is searched for.
     * @return the first index for this table in this template, return -1 if not
     * found
     */
    public int findInTargetPorts(IPhysicalTable dataObj);

    /**
     * The method returns the next not used port role.
     * 
     * @param sourceFlag Specifies if it is a source port or a target one.
     * @return The next not used port role. Null is returned when all ports are
     * used.
     */
    public IGeneratedTransformPort getNextAvailablePort(boolean sourceFlag);

    /**
     * Returns the number of optional ports.
     * 
     * @param checkSource <code>True</code> number of source check is returned,
     * <code>false</code> to get the number of target ports.
     * @return The number of optional ports.
     */
    public int getOptionalPortCount(boolean checkSource);

    /**
     * Returns a Boolean indicating whether this port can be removed from the
     * transformation.
     * 
     * @param checkSource A <code>Boolean</code> indicating whether the port
     * being checked for removal is a source or not.
     * @return A <code>Boolean</code> indicating whether this port can be
     * removed from the transformation.
     */
    public boolean canPortBeRemoved(boolean checkSource);

    /**
     * Returns a port object to be removed.
     * 
     * @param checkSource A <code>Boolean</code> indicating whether the port
     * object to be removed is a source or not.
     * @return The port object to be removed.
     */
    public IGeneratedTransformPort getPortToRemove(boolean checkSource);

    /**
     * Returns a Boolean indicating whether this port can be added to the
     * transformation.
     * 
     * @param checkSource A <code>Boolean</code> indicating whether the port
     * being checked for addition is a source or not.
     * @return A <code>Boolean</code> indicating whether this port can be added
     * from the transformation.
     */
    public boolean canPortBeAdded(boolean checkSource);

    /**
     * Returns a port object to be added.
     * 
     * @param formulatedTemplate The <code>IGeneratedTransformTemplate</code>
     * object to load the port role for this table.
     * @param checkSource A <code>Boolean</code> indicating whether the port
     * object to be added is a source or not.
     * @return The port object to be added.
     */
    public IGeneratedTransformPort getPortToBeAdded(IGeneratedTransformTemplate formulatedTemplate, boolean checkSource);

    /**
     * Returns a freshly built template for the tab
     * 
     * @return
     */
    public IGeneratedTransformTemplate updateDisplayedPorts();

    /**
     * Adds a source port to the template.
     * 
     * @param port The port to add.
     * @see IGeneratedTransformPort
     */
    public void addSourcePort(IGeneratedTransformPort port);

    /**
     * Add port to specified position
     * 
     * @param index index in list to add port to
     * @param port Port object
     */
    public void addSourcePort(int index, IGeneratedTransformPort port);

    /**
     * Removes a source port from the template.
     * 
     * @param port The port to remove.
     * @see IGeneratedTransformPort
     */
    public void removeSourcePort(IGeneratedTransformPort port);

    /**
     * Adds a destination port to this template.
     * 
     * @param port The port to add.
     * @see IGeneratedTransformPort
     */
    public void addTargetPort(IGeneratedTransformPort port);

    /**
     * Add port to specified position
     * 
     * @param index index in list to add port to
     * @param port Port object
     */
    public void addTargetPort(int index, IGeneratedTransformPort port);

    /**
     * Removes a destination port from this template.
     * 
     * @param port The port to remove.
     * @see IGeneratedTransformPort
     */
    public void removeTargetPort(IGeneratedTransformPort port);

    /**
     * Returns this port's index
     * 
     * @param port
     * @return -1 if the port is not found in this template
     * @see IPhysicalTable
     */
    public int getPortIndex(IGeneratedTransformPort port);

    /**
     * Modifies this formulated template by syncing with the ruled based
     * template. This method should not change display names for ports or add or
     * remove ports. This method will be called when the template role is changed
     * so that global changes to a transform model can be implemented as easily
     * as possible.
     * 
     * @return The template replaced
     */
    public IGeneratedTransformTemplate updateTemplate(IGeneratedTransformTemplate ruleTemplate);

    /**
     * Returns the number of source ports that this generatedTemplate has
     * 
     * @return the number of source ports for this template
     */
    public int getSourcePortCount();

    /**
     * Returns the number of target ports that this generatedTemplate has
     * 
     * @return the number of target ports for this template
     */
    public int getTargetPortCount();

    /**
     * Get the number of times the given table has been used in the target ports
     * of this generated template
     * 
     * @param tab
     * @return
     */
    public int getNumberTimesTableUsedInTargets(IPhysicalTable tab);

    /**
     * Get the number of times the given table has been used in the source ports
     * of this generated template
     * 
     * @param tab
     * @return
     */
    public int getNumberTimesTableUsedInSources(IPhysicalTable tab);

    /**
     * As the source ports and target ports are not two different sets of spots
     * in the generated port, we'll need a way to return all ports at once.
     * 
     * @return
     */
    public IGeneratedTransformPort[] getPorts();

}
