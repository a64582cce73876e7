package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.impl.SQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.splitter.IRowSelector;
import com.ralnoro.etl.models.job.transforms.splitter.IRowSelectorTransform;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.GroupByClause;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.OrderByClause;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
* ExtractTransformModel is the java model of a SQL extract transform.
* The SQL extract transform corresponds to an SQL select that operates on a
* source table and a target table.
* <p>
* The extract transform holds a row selector object that contains the 
* "where" clause expression. A new extract transform gets a default row selector
* (empty where clause expression). When the transform is loaded from the OMR and
* no row selector is stored, a default row selector is created as well.
* <p>
* The transform role is SASExtract. The string is returned from getTransformRole().
* 
*/
public class  ExtractTransformModel extends AbstractDataTransform 
                                   implements IRowSelectorTransform
{
/**
* Transformation class of this transform.
*/
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.SASExtract";

/**
* SASExtract is the transformation role of this transform. 
*/
    private static final String TRANSFORMATION_ROLE = "SASExtract";

/**
* Name of the transform shown to the user.
*/
    private static final String ARM_DISPLAY_NAME = "Extract";
    
/**
* Published when the order by list is changed.
*/
    private static final String ORDER_BY_CHANGED = TRANSFORMATION_ROLE + ":OrderByChanged";
    
/**
* Published when the group by list is changed.
*/
    private static final String GROUP_BY_CHANGED = TRANSFORMATION_ROLE + ":GroupByChanged";
    
/**
* Published when the row selector is changed.
*/
    private static final String ROW_SELECTOR_CHANGED = TRANSFORMATION_ROLE + ":RowSelectorChanged";

/**
* Published when DISTINCT option is changed
*/
    public static final String DISTINCT_OPTION_CHANGED = TRANSFORMATION_ROLE + ":DistinctChanged";
    
    private static final String DISTINCT_OPTION = "DISTINCT";

/**
* Row selector stores the where fields. Only one row selector is used 
* in this transformation.
*/
    private ModelList m_lRowSels;

/**
* Holds 0..N columns for a group by clause.
*/
    private IGroupBy m_groupBy;
    
/**
* Holds 0..N columns for an order by clause.
*/
    private IOrderBy m_orderBy;
    
/**
* true if unique option specified on query definition
*/
    private boolean m_isDistinctOptionSet = false;
    
/**
* Prompt model for the options dialog
*/
    private cExtractOptionModel m_extractOptionModel;

/**
* Create an instance of an Extract transformation.
*/
    public ExtractTransformModel(String sID,  IModel model)
    {
        super(sID, model);
        // The list exists for both new and loaded transforms. Its addImpl and removeImpl hook and
        // unhook each selector.
        m_lRowSels = new cRowSelectorList(
            this,
            new String[] {
                "RowSelector:RowSelectorAdded",
                "RowSelector:RowSelectorRemoved"},
            3, 
            IRowSelector.class);

        // Only a new transform gets its children here. A loaded transform gets them in
        // loadFromOMR, so m_groupBy and m_orderBy are null until then. That is why delete,
        // isChanged, updateIDs and the isXxxColumns methods check for null.
        if (isNew())
        {
            IRowSelector rowSel = getModel().getObjectFactory().createNewRowSelector(getID());
            m_lRowSels.add(rowSel);
            m_groupBy = getModel().getObjectFactory().createNewSQLGroupBy(getID());
            m_orderBy = getModel().getObjectFactory().createNewSQLOrderBy(getID());
        }
    }

/**
* Returns the default DBI Direct Execution setting of this transform.
* 
* @return DBIDIRECTEXEC
*/
    protected String getDefaultDBIDirectExecValue()
    {
        return "DBIDIRECTEXEC"; //$NON-NLS-1$
    }
    
/**
* Retrieves the type ID of this transform. 
*
* @return the transform type ID 
*/
    public static String getTransformTypeID()
    {
    	return TRANSFORMATION_CLASS;
    }
    
/**
* Retrieves the role of this transform.
*
* @return the transform role
*/
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

/**
* Returns the ETL class for this transform. 
*
* @return the transform ETL class
*/
    protected String getTransformClass()
    {
    	return TRANSFORMATION_CLASS;
    }
    
    protected String getDefaultName()
    {
        return RB.getStringResource("ExtractTransformModel.Name.txt");
    }

/**
* Retrieves the display type of this transform. 
*
* @return the transform display type 
*/
    public String getDisplayType()
    {
        return RB.getStringResource("ExtractTransformModel.DisplayType.txt");
    }

/**
* Return the name of the transform when the user sees a menu or search results
* @return the name of the transform
*/

    public String getAbsoluteName(){
    	return ARM_DISPLAY_NAME;
    }

/**
* Overriden to delete child objects: row selector, group by and order by.
*/
    @Override
    public void delete()
    {
        // The children are deleted before the transform itself. The group by and order by may be
        // null on a transform that has not been loaded.
        m_lRowSels.delete();
        if (m_groupBy!=null) m_groupBy.delete();
        if (m_orderBy!=null) m_orderBy.delete();
        super.delete();
    }

/**
* Overriden to delete child objects: row selector, group by and order by.
*/
    @Override
    public void deleteFromOMR(OMRAdapter omr)
                             throws MdException,
                                    RemoteException
    {
        // A transform never saved has nothing in the OMR, so neither it nor its children are
        // deleted there.
        if (isNew()) return;
        super.deleteFromOMR(omr);
        if (m_groupBy!=null)
            m_groupBy.deleteFromOMR(omr);
        if (m_orderBy!=null)
            m_orderBy.deleteFromOMR(omr);
        m_lRowSels.deleteFromOMR(omr);
    }

/**
* Overriden to check the row selectors are complete.
*/
    @Override
    public boolean isComplete()
    {
        // A transform is complete only when its row selectors are also complete.
        return super.isComplete() &&
            m_lRowSels.isComplete();
    }

/**
* Gets a list of string descriptions of reasons this object is
* incomplete, to be used by the user interface when displaying
* problems with the overall definition.
*
* If object is complete, then returns an empty list.
*
* The list should not be used to check whether the object is
* complete. Call isComplete() instead.
*/
    @Override
    public List getReasonsIncomplete()
    {
        List lReasons = super.getReasonsIncomplete();
        lReasons.addAll(
            m_lRowSels.getReasonsIncomplete());
        return lReasons;
    }

/**
* Persists this object in the OMR. the SQL select options are also saved.
*/
    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // isChanged also counts the children and isUsingUserWrittenCode. When user written code is
        // used, this always saves.
        if (!isChanged())
        {
            return;
        }

        super.saveToOMR(omr);
        // The cast holds because getClassifierMapType returns "Select".
        Select mdoCM = (Select) getClassifierMapObject(omr);

        // save distinct property 
        savePropertyToOMR(omr, "OPTIONS", DISTINCT_OPTION, "DISTINCT", DISTINCT_OPTION,//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                isDistinctOptionSet() ? "YES" : "NO",
                12, 2); //$NON-NLS-1$ //$NON-NLS-2$

        // row selector
        getRowSelector().setClassifierMapID(getClassifierMapId());
        // The row selector's classifier map ID is refreshed after super.saveToOMR before the
        // selector list is saved against the Select's row selector association.
        m_lRowSels.saveToOMR(omr, mdoCM.getAssociatedRowSelectors(false));


        // groupBy
        IGroupBy groupBy = getGroupBy();
        // The group by is saved before its OMR object is acquired and associated with the Select.
        // The order by below follows the same order.
        groupBy.saveToOMR(omr);
        mdoCM.setGroupByForSelect((GroupByClause)omr.acquireOMRObject(groupBy));

        // orderBy
        IOrderBy orderBy = getOrderBy();
        orderBy.saveToOMR(omr);
        mdoCM.setOrderByForSelect((OrderByClause)omr.acquireOMRObject(orderBy));

        // The flag is cleared only after every child is saved. An exception from any save leaves
        // the transform marked changed.
        setChanged(false);
    }

/**
* Loads this object from OMR. 
*/
    @Override
    public void loadFromOMR(OMRAdapter omr)
                           throws MdException,
                                  RemoteException
    {
        super.loadFromOMR(omr);

        // Only the exact value "YES" turns the option on. A missing property defaults to "NO".
        // setDistinctOption may record an undo and fire DISTINCT_OPTION_CHANGED while loading.
        setDistinctOption("YES".equals(loadPropertyFromOMR(omr, "OPTIONS", DISTINCT_OPTION, "NO", 2)));
        
        ClassifierMap mdoCM = getClassifierMapObject(omr);
        
        // row selector
        AssociationList rows = mdoCM.getAssociatedRowSelectors();
        // With no stored selector a default one is added, so getRowSelector returns non-null after
        // a load.
        if (!rows.isEmpty())
            m_lRowSels.loadFromOMR(omr, rows);
        else {
            // if a row selector was not collected, create a default one
            IRowSelector rowSel = getModel().getObjectFactory().createNewRowSelector(getID());
            m_lRowSels.add(rowSel);
        }
        
        IObjectFactory factory = getModel().getObjectFactory();
        
        // group by
        GroupByClause gbc = ((Select)mdoCM).getGroupByForSelect();
        IGroupBy groupBy = null;
        // A missing clause gets a new empty group by, so getGroupBy is never null after a load.
        // setGroupBy also registers this transform as its listener.
        if (gbc != null)
        {
            groupBy = factory.createSQLGroupBy(gbc.getFQID());
            groupBy.loadFromOMR(omr);
        }
        else
        {
            groupBy = getModel().getObjectFactory().createNewSQLGroupBy(getID());
        }
        setGroupBy(groupBy);

        // order by
        OrderByClause obc = ((Select)mdoCM).getOrderByForSelect();
        IOrderBy orderBy = null;
        if (obc != null)
        {
            orderBy = factory.createSQLOrderBy(obc.getFQID());
            orderBy.loadFromOMR(omr);
        }
        else
        {
            orderBy = getModel().getObjectFactory().createNewSQLOrderBy(getID());
        }
        setOrderBy(orderBy);
        
        // This is cleared last because loading the children fires change events. isChanged still
        // consults the children and user written code, so this flag alone does not make it false.
        setChanged(false);
    }
    
    @Override
    protected IPromptModel createOptionModel()
        throws IOException, 
               ParserConfigurationException, 
               SAXException, 
               FileNotFoundException,
                ServerConnectionException,
                ServiceException,
                com.ralnoro.metadata.remote.MdException
    {
        m_extractOptionModel = new cExtractOptionModel();
        return m_extractOptionModel;
    }

/**
* Overriden to include the row selectors, the order by and group by objects
* and the use of user written code.
*/
    @Override
    public boolean isChanged()
    {
        // The children may still be null for a transform that is not new and has not been loaded.
        boolean orderByChanged = false;
        boolean groupByChanged = false;
        if (m_orderBy != null)
            orderByChanged = m_orderBy.isChanged();
        if (m_groupBy != null)
            groupByChanged = m_groupBy.isChanged();
        return super.isChanged() ||
            m_lRowSels.isChanged() ||
            orderByChanged || groupByChanged || isUsingUserWrittenCode();
    }

/**
* Query definitions support group by columns if the m_groupBy property
* has any mapped columns.
*
* @return true if the query definition has any mapped group by columns
*/
    public boolean isGroupByColumns()
    {
        if (m_groupBy == null) {
            return false;
        }
        if (m_groupBy.getSortColumnList().size() > 0) {
            return true;
        }
        return false;
    }
    
/**
* Query definitions support order by columns if the m_orderBy property
* has any mapped columns.
*
* @return true if the query definition has any mapped order by columns
*/
    public boolean isOrderByColumns()
    {
        if (m_orderBy == null) {
            return false;
        }
        if (m_orderBy.getSortColumnList().size() > 0) {
            return true;
        }
        return false;
    }

/**
* Update IDs that were changed during a save to the OMR.
* Updates row selector, group by, and orderby.
*/
    @Override
    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        IRowSelector rowSel = getRowSelector();
        if (rowSel != null)
            rowSel.updateIDs(mapIDs);
        if (m_orderBy != null)
            m_orderBy.updateIDs(mapIDs);
        if (m_groupBy != null)
            m_groupBy.updateIDs(mapIDs);
    }

/**
* A map returned by this method defines how objects should be loaded from
* an object graph rooted at the ClassifierMap object. This map
* defines the directed graph of objects that should be hydrated.
*/
    @Override
    public Map getOMRLoadTemplateMap()
    {
        // get default map from super
        Map map = super.getOMRLoadTemplateMap();
        
        // get set of associations, and add new ones associated with this type
        List lAssociations = (List) map.get(getClassifierMapType());
        // These associations must be hydrated for loadFromOMR to read the group by, order by and
        // row selectors. The list taken from super's map is changed in place and must exist for
        // the "Select" key.
        lAssociations.add("GroupByForSelect");
        lAssociations.add("OrderByForSelect");
        lAssociations.add("AssociatedRowSelector");
        return map;
    }

/**
* Retrieves the type of object to be created in the OMR for this 
* data transformation.
* 
* @return classifier map type (i.e. "Select")
*/
    @Override
    public String getClassifierMapType()
    {
        return "Select";
    }

/**
* Adds the default work table as the target of the transform.
*/
    @Override
    public void addDefaultSettings()
    {
        addNewWorkTable();
    }

/**
* Creates the default work table that serves as the transformation target.
* 
* @return newly created table
*/
    @Override
    public IWorkTable addNewWorkTable()
    {
        // Creating the work table and marking it a view undo as one step.
        startCompoundUndoable();
        try {
            IWorkTable table = super.addNewWorkTable();

            // no inserts/updates to view are allowed
            table.setView(true);
    
            return table;
        } finally {
            endCompoundUndoable();
        }
    }

/**
* Returns the 1 and only row selector for this extract select transformation.
* Returns null if the row selector list is empty.
*/
    public IRowSelector getRowSelector()
    {
        // Only index 0 is used. setRowSelector keeps the list at one entry.
        if (!m_lRowSels.isEmpty())
            return (IRowSelector) m_lRowSels.get(0);
        return null;
    }
    
/**
* Indicates that a transform has code to validate  
* 
* @return true 
*/
    @Override
    public boolean isValidateAvailable()
    {
    	return true;
    }

/**
* Generate the transformation._sasprog code for this transformation.
*
* @param  codeSegment        transformation._sasprog is generated into this code segment
* @param  validateCode       generate code to validate job only
*/
	@Override
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validateCode)
			throws 
				ServerException, 
				CodegenException,
				RemoteException,
				MdException,
				BadLibraryDefinitionException,
                BadServerDefinitionException
	{
        super.getGeneratedCode(codeSegment, validateCode);
        // Get source, target, and where from property store
        IPhysicalTable source = (IPhysicalTable) getDataSources()[0];
        // Only the first source and the first target are used, and both must be physical tables.
        // With no source or no target the array index fails.
        IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];

        IRowSelector rowSelector;
        ITextExpression textExpression;
        String expression = null;
        String whereClause = null;

        // whereClause stays null when there is no row selector or it has no expression. An empty
        // expression gives "". Otherwise "where " is prefixed, so the expression x > 1 becomes
        // "where x > 1".
        rowSelector = getRowSelector();
        if (rowSelector != null)
        {
            textExpression = rowSelector.getExpression();
            if (textExpression != null)
            {
            	// The flag is set before getText so the text comes out in code generation syntax.
            	// The flag stays set on the expression afterwards.
            	textExpression.setUseSQLSyntax(false);	// Generation time flag: use code gen syntax
                expression = textExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
                if (expression.length() > 0)
                {
                    whereClause = new StringBuffer().append("where ").append(expression).toString(); 
                }
                else
                {
                    whereClause = ""; 
                }
            }
        }

        ITransformTableOptions sourceOpts = getTableOptionObject(source, true);
        ITransformTableOptions targetOpts = getTableOptionObject(target, false);

        boolean useDistinctKeyword = isDistinctOptionSet();
        
        // generate _sasprog code

		List columnsToExcludeFromMapping = new ArrayList();

         // When only validating, the target name is the target's libref, a dot, and the segment's
         // unique work table name. The real target is not written. Both exclusion arrays are built
         // from the same empty list, so they always have length 0.
         getOrdinaryMappingCode(
				codeSegment, // intoCodeSegment
                source, // source
                target, // target
                (!validateCode)
                ? target.getFullNameQuotedAsNeeded(codeSegment) // targetNameForFinalCode
                :
                // validate code writes to a uniquely named work table
                new StringBuffer()
                .append(target.getLibref(codeSegment.getCurrentServer())).append(".").append(codeSegment.getUniqueWorkTableName()).toString(), //$NON-NLS-1$
                "&SYSLAST", // targetNameForWriteback
                sourceOpts.getTableOptions(false, codeSegment.getCurrentServer()), 		// sourceOptions
                targetOpts.getTableOptions(false, codeSegment.getCurrentServer()), 		// targetOptions
                target.isView(),
                true,
                true,
                (IColumn[])columnsToExcludeFromMapping.toArray(new IColumn[columnsToExcludeFromMapping.size()]),
                (IColumn[])columnsToExcludeFromMapping.toArray(new IColumn[columnsToExcludeFromMapping.size()]),
                useDistinctKeyword,
                whereClause,
                getGroupBy(),
                getOrderBy(),
                true,
                true,
                validateCode
            ); 

        // This runs after the mapping code so that the return code set from &sqlrc follows the
        // generated SQL.
        codeSegment.genPushDownMacroCode();

        codeSegment.genRCSetCall("&sqlrc");	//$NON-NLS-1$

        return codeSegment;
    }

/**
* Sets the row selector for this extract select transformation.
*
* @param    newRowSelector        not null
*/
    public void setRowSelector(IRowSelector newRowSelector)
    {
        // A null selector is rejected. Setting the same instance again returns without changing
        // the list.
        if (newRowSelector == null)
            throw new IllegalArgumentException("row selector cannot be null");

        IRowSelector rowSel = getRowSelector();
        if (rowSel == newRowSelector) {
            return;
        }
        // Clearing and then adding keeps exactly one selector. removeImpl unhooks the old one, and
        // addImpl hooks the new one and sets its classifier map ID and table.
        m_lRowSels.clear();
        m_lRowSels.add(newRowSelector);
    }

/**
* Returns the group by object for this extract select transformation.
*
* @return the group by object
*/
    public IGroupBy getGroupBy() 
    {
            return m_groupBy;
    }
            
/**
* Sets the group by object for this extract select transformation. The old
* one is removed before adding the new one.
*
* @param    newGroupBy        object to add
*/
    public void setGroupBy(IGroupBy newGroupBy) {

            // A null group by is rejected, and setting the same instance again does nothing.
            if (newGroupBy == null)
                throw new IllegalArgumentException("group by object cannot be null");

            if (m_groupBy == newGroupBy)
            {
                return;
            }

            // The undo edit is recorded with the previous object before the swap.
            if (isUndoSupported()) {
                undoableEditHappened(new SetGroupByUndoable(m_groupBy, newGroupBy));
            }
            
            // The listener moves with the object, so notify only reacts to the current group by.
            if (m_groupBy != null) {
                m_groupBy.removeNotifyListener(this);
            }
            m_groupBy = newGroupBy;
            if (m_groupBy != null) {
                m_groupBy.addNotifyListener(this);
            }
            fireModelChangedEvent(GROUP_BY_CHANGED, null);
    }

/**
* Returns the order by object for this extract select transformation.
*
* @return the order by object
*/
    public IOrderBy getOrderBy()
    {
            return m_orderBy;
    }
    
/**
* Sets the order by object for this extract select transformation. The old
* one is removed before adding the new one.
*
* @param   newOrderBy        not null
*/
    public void setOrderBy(
                IOrderBy newOrderBy)
    {
            if (newOrderBy == null)
                    throw new IllegalArgumentException("order by cannot be null");

            if (m_orderBy == newOrderBy)
            {
                    return;
            }

            // The undo edit is recorded with the previous object before the swap.
            if (isUndoSupported())
            {
                undoableEditHappened(new SetOrderByUndoable(m_orderBy, newOrderBy));
            }
        
            // The listener moves with the object, so notify only reacts to the current order by.
            if (m_orderBy != null)
            {
                m_orderBy.removeNotifyListener(this);
            }

            m_orderBy = newOrderBy;
            if (m_orderBy != null)
            {
                m_orderBy.addNotifyListener(this);
            }

            fireModelChangedEvent(ORDER_BY_CHANGED, null);
    }

/**
* Listener to object changed events. Fires a model changed event when the
* row selector, group by or order by object reports a change of type 1.
*/
    public void notify(
                NotifyEvent ev)
    {
        // Each child is tested separately, and super.notify always runs afterwards.
        if (ev.getSource() == getRowSelector() &&
            ev.getType() == 1)
            fireModelChangedEvent(ROW_SELECTOR_CHANGED, null);
        if (ev.getSource() == m_groupBy &&
            ev.getType() == 1)
            fireModelChangedEvent(GROUP_BY_CHANGED, null);
        if (ev.getSource() == m_orderBy &&
            ev.getType() == 1)
            fireModelChangedEvent(ORDER_BY_CHANGED, null);
        super.notify(ev);
    }

/**
* Clean up is not required for this transform
*/
    public boolean isCleanUpRequired()
    {
        return false;
    }
    
/**
* @param newDistinctOptionSet true if the row with unique values option is selected, false otherwise
*/
    public void setDistinctOption(boolean newDistinctOptionSet)		
    {
        startCompoundUndoable();
        try 
        {
            // An unchanged value returns without an undo edit or event. Being inside try, the
            // compound undoable is still ended.
            if (m_isDistinctOptionSet == newDistinctOptionSet)
            {
            	return;
            }
    
            if (isUndoSupported()) 
            {
                undoableEditHappened(new SetDistinctOptionUndoable(m_isDistinctOptionSet, newDistinctOptionSet));
            }        

            m_isDistinctOptionSet = newDistinctOptionSet;
                
            fireModelChangedEvent(DISTINCT_OPTION_CHANGED, null);
        }
        finally 
        {
	         endCompoundUndoable();
		}
    }	

/**
* Adds a data source
*/
    @Override
    public void addDataSource(
    		IDataObject source)
    {
        super.addDataSource(source);
    }

/**
* Overriden to update the row selector for the new source table
*/
    @Override
    public void replaceSourceTable(
    		ITable oldTable,
    		ITable newTable,
    		Map columnsMap,
    		Integer[] portIndexes)
    {
        startCompoundUndoable();
        try 
        {
    		// patch up the row selector
            ITextExpression exp = getRowSelector().getExpression();
            // The row selector must exist here. Its expression is remapped from the old table to
            // the new one, and the selector is repointed, before super replaces the table.
            if (exp != null)
                exp.replaceTableColumns(oldTable, newTable);
            getRowSelector().setClassifierMapID(getClassifierMapId());
    		getRowSelector().setTable(newTable);
    		
    		// do the rest
    		super.replaceSourceTable(oldTable, newTable, columnsMap, portIndexes);
        }
        finally 
        {
		    endCompoundUndoable();
		}
    }
        
/**
* Override to remove the source from the row selector, prior to removing it
*/
    @Override
    protected void preRemoveDataSource(
                            IDataObject source)
    {
    	super.preRemoveDataSource(source);
    	
        // remove the source from the row selector objects
    	
        IRowSelector rowSelector = getRowSelector();
        if (rowSelector == null)
        {
            return;
        }
        rowSelector.setTable(null);
        // Every column of the removed source is replaced by null in the row selector expression
        // after the selector loses its table. The source must be an ITable.
        IColumn[] aCols = ((ITable) source).getColumns();
        for (int index=0; index < aCols.length; index++)
        {
            IExpression expr = rowSelector.getExpression();
            if (expr != null)
                expr.replaceColumn(aCols[index], null);
        }
    }

/**
* Override to add the source to the row selector, after adding it
*/
    @Override  
    protected void postAddDataSource(IDataObject source)
    {
        startCompoundUndoable();
        try 
        {
            // Super runs first, then the selector is pointed at the new source.
            super.postAddDataSource(source);
            
            // add the source to the row selector objects
            
            IRowSelector rowSelector = getRowSelector();
            if (rowSelector == null)
            {
                return;
            }
            rowSelector.setTable((ITable)source);
            IColumn[] aCols = ((ITable) source).getColumns();
            // Each column of the new source is passed to the expression as the replacement for
            // null, the value left in place when a source is removed.
            for (int index=0; index < aCols.length; index++)
            {
                IExpression expr = rowSelector.getExpression();
                if (expr != null)
                    expr.replaceColumn(null, aCols[index]);
            }
        }
        finally 
        {
            endCompoundUndoable();
        }
    }
         
/**
* Overriden to update the group by and order by columns for the new target table
*/
    @Override
    public void replaceTargetTable(
    		ITable oldTable,
    		ITable newTable,
    		Map columnsMap,
    		Integer[] portIndexes)
    {
        startCompoundUndoable();
        try 
        {
    		// patch up name in group by and order by
            IColumn[] aNewColumns = newTable.getColumns();
            // Sort columns are matched to the new table's columns and name before super replaces
            // the table.
            getGroupBy().replaceSortColumns(aNewColumns, newTable.getTableName());
            getOrderBy().replaceSortColumns(aNewColumns, newTable.getTableName());
            
    		// do the rest
    		super.replaceTargetTable(oldTable, newTable, columnsMap, portIndexes);
        }
        finally 
        {
 		    endCompoundUndoable();
		}
    }

/**
* Removes a target table, together with the group by and order by columns
* that belong to it.
*/
    @Override
    public void removeDataTarget(IDataObject target)
    {
        startCompoundUndoable();
        try 
        {
            // The target is removed before its sort columns are looked at.
            super.removeDataTarget(target);
            
            // remove the group by and order by columns of the removed target
            if(getGroupBy().getSortColumnList().size()>0)
            {
                List groupList = getGroupBy().getSortColumnList();
                SQLSortingColumn col = (SQLSortingColumn)groupList.get(0);
                // Only the first sort column's table is compared with the removed target. Each
                // list is treated as coming wholly from one table.
                if(col.getColumn().getTable().equals(target))
                {
                    for(int i=0;i<groupList.size();i++)
                    {
                        getGroupBy().removeSortColumn((ISortColumn)(groupList.get(i)));
                    }
                }
            }
            if(getOrderBy().getSortColumnList().size()>0)
            {
                List orderByList = getOrderBy().getSortColumnList();
                SQLSortingColumn col = (SQLSortingColumn)orderByList.get(0);
                if(col.getColumn().getTable().equals(target))
                {
                    for(int j=0;j<orderByList.size();j++)
                    {
                        getOrderBy().removeSortColumn((ISortColumn)(orderByList.get(j)));
                    }
                }
            }
        }
        finally 
        {
	        endCompoundUndoable();
		}
    }

/**
* @return distinct yes or no option
*/
    public boolean isDistinctOptionSet()
    {
        return m_isDistinctOptionSet;
    }
    
/** 
* @return IModelList of IRowSelectorObjects that hold the where clauses for the transformation
*/
    public List getRowSelectorList() 
    {
        return m_lRowSels;
    }

/** 
* @return array of IRowSelectorObjects in a list that hold the where clauses for the transformation
*/
    public IRowSelector[] getRowSelectorObjects() 
    {
        // The array is sized to the list, so toArray fills it without allocating another.
        return (IRowSelector[]) m_lRowSels.toArray(new IRowSelector[m_lRowSels.size()]);
    }
        private class cRowSelectorList extends ModelList
        {
                public cRowSelectorList(
                        AbstractPersistableObject      owner,  
                        String[]             aEventIDs, 
                        int                  ePersistenceType,  
                        Class                clsAllowedType)
                {
                    super(owner,aEventIDs, ePersistenceType,clsAllowedType);
                }
                protected void addImpl(
                        int          iObj,
                        Object       obj)
                {
                    super.addImpl(iObj, obj);
                    
                    IRowSelector rowSel = (IRowSelector)obj;
                    // Every row selector added gets this transform's classifier map ID and
                    // notifications. It also gets the first source table if a source exists. A
                    // selector added before any source has no table until postAddDataSource sets
                    // one.
                    rowSel.setClassifierMapID(ExtractTransformModel.this.getClassifierMapId());
                    rowSel.addNotifyListener(ExtractTransformModel.this);
                    if (ExtractTransformModel.this.getSourceTables().length > 0)
                        rowSel.setTable(ExtractTransformModel.this.getSourceTables()[0]);
                }
                protected Object removeImpl(
                        int          iObject)
                {
                    IRowSelector rowSel = (IRowSelector)super.removeImpl(iObject);
                    // The removed selector stops reporting to this transform.
                    rowSel.removeNotifyListener(ExtractTransformModel.this);
                    return rowSel;
                }
        }
        protected class cExtractOptionModel 
                extends BaseDataTransformPromptModel 
                implements IPromptModel
        {
            public cExtractOptionModel() 
                throws IOException, 
                       ParserConfigurationException, 
                       SAXException, 
                       FileNotFoundException,
                       ServerConnectionException,
                       ServiceException,
                       com.ralnoro.metadata.remote.MdException
            {
                super(ExtractTransformModel.this.getModel(), ExtractTransformModel.this);
                
             // show the DBI Direct Execution option with this transform's default
             IPromptDefinitionValue dbiDefinition = getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC");
             // The prompt definition may be absent. When present, it is shown and defaulted to
             // "DBIDIRECTEXEC".
             if (dbiDefinition != null)
             {
                 dbiDefinition.setHidden(false);
                 dbiDefinition.setDefaultValue(ExtractTransformModel.this.getDefaultDBIDirectExecValue());
             }
            }

            protected PromptGroupInterface getPromptGroup() 
                throws IOException, 
                       ParserConfigurationException, 
                       SAXException, 
                       FileNotFoundException 
            {
                PromptGroupInterface grp = super.getPromptGroup();
                
                PromptGroupInterface grp1 = createPromptGroup(
                    cExtractOptionModel.class.getResource("res/Options_SQLExtract_Template.xml"));
                // The extract template group is combined with the base transform's group.
                return combinePromptGroups(grp1, grp);
            }
            
            protected void setValuesFromModel()
                throws RemoteException,
                       com.ralnoro.metadata.remote.MdException,
                       ServiceException,
                       ServerConnectionException
            {
                super.setValuesFromModel();

                // read options from model 
                ExtractTransformModel transform = 
                    (ExtractTransformModel)getOwner();
    
                // Distinct rows
                String yesno = "NO"; //$NON-NLS-1$
                if (transform.isDistinctOptionSet())
                {
                    yesno = "YES"; //$NON-NLS-1$
                }
                // The prompt uses the same "YES" and "NO" values that saveToOMR writes.
                setOptionValue(DISTINCT_OPTION, yesno);
            }

            @Override
            protected IModelListener createModelListener()
            {
                return new cExtractModelChangeListener();
            }

            private class cExtractModelChangeListener
                extends BaseDataTransformModelListener
            {
                public cExtractModelChangeListener()
                {
                    super(
                        cExtractOptionModel.this.getOwner(),
                        cExtractOptionModel.this);
                }

                public void modelChanged(
                    ModelEvent ev)
                {
                    // Events from other model objects are ignored.
                    if (ev.getModelObject() != getModelObject())
                    {
                        return;
                    }
                    super.modelChanged(ev);
    
                    // do not listen for prompt changes while the prompt values are updated
                    getPromptModel().setListeningForChanges(false);
    
                    // Prompt listening is off while the option value is pushed back into the
                    // prompt model. This keeps setOptionValue from re-entering the model through
                    // promptValueChanged. The finally block turns listening back on even after a
                    // logged exception.
                    String type = ev.getType();
                    try
                    {
                        if (type.equals(DISTINCT_OPTION_CHANGED))
                        {
                            // distinct option 
                            cExtractOptionModel.this.setOptionValue(DISTINCT_OPTION, ExtractTransformModel.this.isDistinctOptionSet() ? "YES" : "NO");      //$NON-NLS-1$  //$NON-NLS-2$
                        }
                    }
                    catch (RemoteException exc)
                    {
                        ModelLogger.getDefaultLogger().error("RemoteException", exc); //$NON-NLS-1$
                    }
                    catch (com.ralnoro.metadata.remote.MdException exc)
                    {
                        ModelLogger.getDefaultLogger().error("MdException", exc); //$NON-NLS-1$
                    }
                    catch (ServerConnectionException exc)
                    {
                        ModelLogger.getDefaultLogger().error("ServerConnectionException", exc); //$NON-NLS-1$
                    }
                    catch (ServiceException exc)
                    {
                        ModelLogger.getDefaultLogger().error("ServiceException", exc); //$NON-NLS-1$
                    }
                    finally
                    {
                        getPromptModel().setListeningForChanges(true);
                    }
                }
            }

            @Override
            public IPromptValueChangeListener createChangeListener()
            {
                return new ExtractTransformValueChangedListener(
                    (ExtractTransformModel) getOwner(),this);
            }
    
            private class ExtractTransformValueChangedListener 
                extends BaseDataTransformValueChangedListener
            {
                public ExtractTransformValueChangedListener(
                        ExtractTransformModel transformModel, IPromptModel promptModel)
                {
                    super(transformModel,promptModel);
                }
                
                public void promptValueChanged(
                        PromptValueChangeEventInterface event)
                {
                    // Skipped while the model listener is writing values back, to avoid a loop.
                    if (!isListeningForChanges())
                    {
                        return;
                    }

                    // The base handling and the distinct change undo as a single compound step.
                    ((IPersistableObject)getOwner()).getModel().startCompoundUndoable();
                    try
                    {
                        super.promptValueChanged(event);
    
                        PromptDefinitionInterface def = event.getPromptDefinition();
                        String optionName = def.getPromptName();
                        Object value = m_model.getOptionValue(def.getPromptName());
                        // A missing value becomes "", which is not "YES", so the distinct option
                        // is turned off.
                        if (value == null)
                        {
                            value = ""; //$NON-NLS-1$
                        }
        
                        if (optionName.equals(DISTINCT_OPTION))
                        {
                                ExtractTransformModel.this.setDistinctOption(value.toString().equals("YES"));        	        //$NON-NLS-1$
                        }
    
                    }
                    finally
                    {
                        ((IPersistableObject)getOwner()).getModel().endCompoundUndoable();
                        // These run in finally, so listening is restored and the prompt model is
                        // marked changed even when the update throws.
                        ExtractTransformModel.this.getPromptModel().setListeningForChanges(true);
                        cExtractOptionModel.this.setChanged(true);
                    }
                }
            }
        }

/** 
 * undo/redo support for extract transform 
 */
private class SetGroupByUndoable 
                                extends AbstractUndoableEdit
        {
                private IGroupBy m_oldGroupBySetting;
                private IGroupBy m_newGroupBySetting;

                public SetGroupByUndoable(
        			IGroupBy oldGroupBySetting,		// old option
				    IGroupBy newGroupBySetting)		// new option to set
                {
					m_oldGroupBySetting	= oldGroupBySetting;
                    m_newGroupBySetting  = newGroupBySetting;
                }

                public void undo()
                {
                        // super.undo runs first, so an edit that cannot be undone throws before
                        // the model is touched. The redo methods below follow the same order.
                        super.undo();
						ExtractTransformModel.this.setGroupBy(m_oldGroupBySetting);
                }

                public void redo()
                {
                        super.redo();
						ExtractTransformModel.this.setGroupBy(m_newGroupBySetting);
                }
        }

    private class SetOrderByUndoable 
                            extends AbstractUndoableEdit
    {
                        private IOrderBy m_oldOrderBySetting;
                        private IOrderBy m_newOrderBySetting;
        
                        public SetOrderByUndoable(
                    IOrderBy oldSetting, // old option
                    IOrderBy newSetting) // new option to set
        {
        	m_oldOrderBySetting		= oldSetting;
                    m_newOrderBySetting = newSetting;
        }

        public void undo()
        {
                super.undo();
			ExtractTransformModel.this.setOrderBy(m_oldOrderBySetting);
        }

        public void redo()
        {
                super.redo();
			ExtractTransformModel.this.setOrderBy(m_newOrderBySetting);
        }
    }
    
    private class SetDistinctOptionUndoable 
                            extends AbstractUndoableEdit
    {
        private boolean m_oldDistinctOptionSetting;
        private boolean m_newDistinctOptionSetting;
        
        public SetDistinctOptionUndoable(
                boolean oldSetting, // old option
                boolean newSetting) // new option to set
        {
            m_oldDistinctOptionSetting        = oldSetting;
            m_newDistinctOptionSetting        = newSetting;
        }

        public void undo()
        {
            super.undo();
            // The setter returns early when the value already matches, so an undo to the current
            // value fires no event.
            ExtractTransformModel.this.setDistinctOption(m_oldDistinctOptionSetting);
        }

        public void redo()
        {
            super.redo();
            ExtractTransformModel.this.setDistinctOption(m_newDistinctOptionSetting);
        }
    }

}
