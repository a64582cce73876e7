package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IPhysicalTable;

/**
 * The <code>IGeneratedTransformPort</code> interface is the representation
 * of a port of an 'IGeneratedTransform'. It contains the following
 * information: (1) the name of the port, (2) the type of the associated
 * macro, (3) the data object for the port, (4) the template data type of
 * the port
 * 
 * <p>
 * Any class that implements this interface should be sub-classed from an
 * existing implementation from the <code>AbstractModel*</code> folder.
 */
public interface IGeneratedTransformPort
	extends IPersistableObject
{
	// //////////////////////////////////////////////////////////////////////
	// Global Data members
	// ////////////////////////////////////////////////////////////////////////
	public final static String INPUT = "INPUT"; //$NON-NLS-1$
	/**
	 * Direction words for a port. isInputTemplate() gives the same information as a boolean.
	 */
	public final static String OUTPUT = "OUTPUT"; //$NON-NLS-1$
	/**
	 * Property names fired when a port attribute changes. Listeners match the exact text.
	 */
	final static String DISPLAYED_CHANGED = "IGeneratedTransformPort:DisplayChanged"; //$NON-NLS-1$
	final static String INDEX_CHANGED = "IGeneratedTransformPort:IndexChanged"; //$NON-NLS-1$
	final static String OPTIONAL_CHANGED = "IGeneratedTransformPort:OptionalChanged"; //$NON-NLS-1$
	final static String TABLE_CHANGED = "IGeneratedTransformPort:TableChanged"; //$NON-NLS-1$
	final static String INPUT_CHANGED = "IGeneratedTransformPort:InputChanged"; //$NON-NLS-1$
	/**
	 * Fired by setMaximum(int) and setMinimum(int) respectively.
	 */
	final static String MAXIMUM_CHANGED = "IGeneratedTransformPort:MaximumChanged"; //$NON-NLS-1$
	final static String MINIMUM_CHANGED = "IGeneratedTransformPort:MinimumChanged"; //$NON-NLS-1$
	/**
	 * Fired by setPartnerName(String), the name of the connected job port.
	 */
	final static String PARTNER_NAME_CHANGED = "IGeneratedTransformPort:PartnerNameChanged"; //$NON-NLS-1$
	

	// //////////////////////////////////////////////////////////////////////
	// Interface Methods
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Returns the name of this port.
	 * 
	 * @return the name of this port
	 * 
	 * @see #setName(String)
	 * 
	 */
	public String getName();

	/**
	 * Sets the name for this port
	 * 
	 * @param name
	 *            the new name for this port.
	 * 
	 * @see #getName()
	 * 
	 */
	public void setName(String name);
	

	/**
	 * Returns the macro that will be used in the code template to replace all
	 * occurences of IGeneratedTransform Port to the proper macro call.
	 * 
	 * @return the macro that will be used in the code template.
	 * 
	 */
	public String getMacro();
	

	/**
	 * Returns the template table that this port is based on.
	 * 
	 */
	public IPhysicalTable getTable();
	

	/**
	 * Sets the template table that this port is based on.
	 * @param pTable 
	 * 
	 */
	public void setTable(IPhysicalTable pTable);
	

	/**
	 * Returns whether this port is an input port or an output port.
	 * @return true if this is an input port, false if it is an output port.
	 */
	public boolean isInputTemplate();
	

	/**
	 * Gets the min number of this type of port that needs to be connected.
	 * @return  number of this type of port that needs to be connected.
	 */
	public int getMinimum();
	

	/**
	 * Gets the max number of this type of port this it accepts.
	 * @return  number of this type of port it accepts.
	 */
	public int getMaximum();
	

	/**
	 * Copy.
	 * @param name 
	 * 
	 */
	public IGeneratedTransformPort copy(String name);
	

	/**
	 * Checks to see if this port is from the default template.
	 * @return true if port is from default template.
	 */
	public boolean isDefaultTemplate();
	

	/**
	 * Returns the optional header flag
	 */
	public boolean isOptional();
	

	/**
	 * Sets the optional header flag
	 * @param optional
	 */
	public void setOptional(boolean optional);

	/**
	 * Sets the number of this port type allowed
	 * @param maximum number of this port type allowed
	 */
	public void setMaximum(int maximum);
	

	/**
	 * Returns name of connected job port partner
	 * @return name of connected job port partner
	 */
	public String getPartnerName();
	

	/**
	 * Sets name of connected job port partner
	 * @param partnerName name of connected job port partner
	 */
	public void setPartnerName(String partnerName);

	/**
	 * Input template to be set to true if the port is an input port, false if it is an output port
	 * @param inputTemplate
	 */
	public void setAsInputTemplate(boolean inputTemplate);
	

	/**
	 * Sets the min number of this type of port that needs to be connected.
	 * @param min min number of this type of port that needs to be connected.
	 */
	public void setMinimum(int min);
	

	/**
	 * Sets the owning template for this port
	 * @param owningTemplate owning template for this port
	 */
	public void setOwningTemplate(IGeneratedTransformTemplate owningTemplate);
	

	/**
	 * Checks if any undo or redo operations are being performed currently
	 * @return true any undo or redo operations are being performed, false if not
	 */
	boolean isInUndoOrRedo();

	/**
	 * Takes the port to copy into, unlike copy(String), which is given only a name.
	 */
	IGeneratedTransformPort copySimpleAttributes(IGeneratedTransformPort newPort);
}
