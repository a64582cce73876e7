package com.ralnoro.etl.models.job.transforms.common;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IGeneratedTable;
import com.ralnoro.etl.models.data.IGeneratedTableColumn;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.other.IProperty;

import java.util.List;

/**
 * A transform port that points at one object of type T; the same type is used by getObject,
 * setObject and both copy methods.
 */
public interface ITransformPort<T> extends IPersistableObject {
	/**
	 * Partner name a port has when none is set explicitly.
	 */
	public final static String PARTNER_NAME_DEFAULT = "DEFAULT";
	public final static String INPUT = "INPUT";
	public final static String OUTPUT = "OUTPUT";

	// gui events Change Event Names
	public final static String DISPLAYED_CHANGED = "ITransformPort:DisplayChanged";
	public final static String INDEX_CHANGED = "ITransformPort:IndexChanged";
	public final static String OPTIONAL_CHANGED = "ITransformPort:OptionalChanged";

	/**
	 * The string says TableChanged while the constant is named OBJECT_CHANGED. Listeners match on
	 * the string, so changing it breaks any code that compares against the literal.
	 */
	public final static String OBJECT_CHANGED = "ITransformPort:TableChanged";

	public static final String INPUT_CHANGED = "ITransformPort:InputChanged";
	public final static String MAXIMUM_CHANGED = "ITransformPort:MaximumChanged";
	public final static String MINIMUM_CHANGED = "ITransformPort:MinimumChanged";
	public final static String PARTNER_NAME_CHANGED = "ITransformPort:PartnerNameChanged";
	public final static String PORT_CHANGED = "ITransformPort:PortChanged";
	public final static String GENERATED_TABLE_CHANGED = "ITransformPort:GeneratedTableChanged";

	/**
	 * Returns true if this port can propagate columns.
	 * 
	 * @return true if this port can propagate columns
	 */
	boolean canPropagateColumns();

	/**
	 * Gets the Name attribute of the ITransformPort object
	 * 
	 * @return The Name value
	 */
	String getName();

	/**
	 * Sets the Name attribute of the ITransformPort object
	 * 
	 * @param name
	 *            The new Name value
	 */
	void setName(String name);

	/**
	 * Get the object that this port points to
	 */
	T getObject();

	/**
	 * Sets the object that this port points to.
	 */
	void setObject(T object);

	/**
	 * Returns true if this port provides an input template for the
	 * model; false if this port is an output port.
	 * 
	 * @return true if this port provides an input template false if
	 * this port is output port.
	 */
	boolean isInputTemplate();

	int getMinimum();

	int getMaximum();

	ITransformPort<T> copy(String globalInstanceID);

	/**
	 * Indicates whether the port is optional.
	 */
	boolean isOptional();

	public void setOptional(boolean bOptional);

	public void setMaximum(int maximum);

	public String getPartnerName();

	public void setPartnerName(String partnerName);

	public void setAsInputTemplate(boolean bInputTemplate);

	public void setMinimum(int minimum);

	void setOwningTemplate(ITransformTemplate owningTemplate);

	ITransformTemplate getOwningTemplate();

	int getPortIndex();

	boolean isInUndoOrRedo();

	/**
	 * Copies only the simple attributes into newPort and returns a port.
	 */
	ITransformPort<T> copySimpleAttributes(ITransformPort<T> newPort);

	ITransformTableOptions getTransformTableOption();

	void addProperty(IProperty property);

	IProperty getProperty(String name);

	void setObjectTypes(String[] strings);

	String[] getObjectTypes();

	void setObjectName(String string);

	String getObjectName();

	IGeneratedTable<? extends IGeneratedTableColumn> getGeneratedTable();

	void setGeneratedTable(IGeneratedTable<? extends IGeneratedTableColumn> table);

	boolean canIncludeSourceColumns();

	void setCanIncludeSourceColumns(boolean bCanIncludeSourceColumns);

	/**
	 * Completeness is judged against the supplied input columns. getReasonsIncomplete takes the
	 * same array and lists why the port is not complete.
	 */
	boolean isComplete(IColumn[] inputColumns);

	List getReasonsIncomplete(IColumn[] inputColumns);

}
