package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;

/**
 * 
 * <code>ITransformTableOptions</code> is a class for a transform specific
 * options that are placed on an table.
 * 
 * 
 */

public interface ITransformTableOptions extends IPersistableObject {

    /**
     * Table Access Constant for input.
     */
    public static final String ACCESS_TYPE_INPUT = "Read";

    /**
     * Table Access Constant for output.
     */
    public static final String ACCESS_TYPE_OUTPUT = "Write";

    /**
     * Property Role used to identify these.
     */
    public static final String PROPERTY_ROLE = "TransformTableOptions";

    /**
     * Returns table object that information applies to
     * 
     * @return The table object
     * @see com.ralnoro.etl.models.data.IPhysicalTable
     */
    public IPhysicalTable getOptionTable();

    /**
     * Sets the table object that information applies to.
     * 
     * @param compositeTable
     * @see com.ralnoro.etl.models.data.IPhysicalTable
     */
    public void setOptionTable(IPhysicalTable compositeTable);

    /**
     * Gets indicator of whether role is input of transform option object
     * 
     * @return <code>true</code> if role is "Read", otherwise <code>false</code>
     */
    public boolean isAccessTypeInput();

    /**
     * Sets table option object access to output or input based on the param
     * 
     * @param accessTypeInput <code>true</code> is considered input,
     * <code>false</code> is considered output
     */
    public void setAccessTypeInput(boolean accessTypeInput);

    /**
     * Returns model for the table option object, providing specific library and
     * table tweaking
     * 
     * @return Model for the table option object, providing specific library and
     * table tweaking
     * @see com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection
     */
    public PhysicalTablePromptModelCollection getOptionModel();

    /**
     * Method is called when the option gets added to the transform from another
     * table options object. Normally the table options object gets added to the
     * options transform object as an owner of it. In some cases, the property
     * is a child of the table option object, so is needs to create a
     * bi-directional link between the two objects.
     * 
     * @param owner
     */
    public void setOwner(IPersistableObject owner);

    /**
     * Returns the object that this table option object is associated with.
     * 
     * @return owner <code>IPersistableObject</code> This may be null in
     * spurious cases
     */
    public IPersistableObject getOwner();

    /**
     * Returns the options string for the table
     * 
     * @param server Needed in case the owner is null. This may allow the
     * correct action to occur in spurious cases
     * @return <code>String</code> option string for this table
     */
    public String getTableOptions(IServer server);

    /**
     * Generates complete table libname and table name
     * 
     * @param input for use of input table option object
     * @param server for server info, needed if owner is null. This may allow
     * the correct action to occur in spurious cases
     * @return TableOptions for this table
     */
    public String getTableOptions(boolean input, IServer server);

    /**
     * Generates complete table name given a libref name
     * 
     * @param input flag for logical name
     * @param libname libref name
     * @param server for srv info
     * @return TableOptions for this name
     */
    public String getTableOptions(boolean input, String libname, IServer server);

    /**
     * Generate complete table name if table object is unset. This is a
     * specialized call only used in model translation and this information is
     * passed in based on the transformation information that is being
     * translated.
     * 
     * @param input - flag for input or output, True is input
     * @param libname - The output library, which if there is a real library
     * used, must be provided separately, since we need a Libname to generate
     * @param tableToApplyTo - The destination table, which if there is a real
     * table, must be provided separately, since we need a table specified to
     * generate
     * @param server - IServer - for fallback options for logical table and a
     * server if the libref ends up being physical and that ends up being
     * orphaned.
     * @return string with options for the physical table
     */
    public String getTableOptions(boolean input, String libname, String tableToApplyTo, IServer server);

    /**
     * As getTableOptions(boolean, String, String, IServer), for the given option definitions only.
     */
    public String getTableOptions(boolean input, String libname, String tableToApplyTo, IServer server, IPromptDefinitionValue[] definitions);

    /**
     * Loads the table these options belong to, from the property set saved under the given id.
     */
    public IPhysicalTable loadAssociatedObject(OMRAdapter omr, String id) throws MdException, RemoteException;

    /**
     * Method shows prompts for any property that is specific to the transform
     * owner that is specific for data transform table options.
     */
    public void setShowTransformSpecificOptions();

    /**
     * Provides prompt listener that will replace ownerTransform as property
     * change listener after creation.
     * 
     * @return
     */
    public IPromptValueChangeListener getPromptChangeListener();

    /**
     * Display name of this options object. It is separate from the table returned by
     * getOptionTable(), and nothing in this interface ties the two together, so don't assume one
     * follows the other.
     */
    public String getDisplayName();

    /**
     * Sets the name returned by getDisplayName(). The interface states no rule for null or empty
     * input, so code that shows this name should cope with both.
     */
    public void setDisplayName(String dispName);

    /**
     * Set a way to not export transform options.
     * 
     * @param generateOption
     */
    public void setGenerateTransformSpecificOptions(boolean generateOption);

}
