package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.data.impl.TableUtil;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingRule;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSetOperatorsTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISetOperator;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Transformation model class to support the SQLSetOperators transformation
 */
public class SQLSetOperatorsTransformModel 
	extends AbstractSQLTransform
	implements ISQLSetOperatorsTransform
{

	private static final String TRANSFORMATION_CLASS = "job.transforms.SQLSetOperatorsTransformModel"; //$NON-NLS-1$

	private static final String TRANSFORMATION_ROLE = "job.transforms.SQLSetOperatorsTransformModel"; //$NON-NLS-1$

	/**
	 * Transformation name used by the ARM.
	 */
	private static final String ARM_DISPLAY_NAME = "SQLSetOperators"; //$NON-NLS-1$	
	
	/**
	 * The list of SQL Set Operator objects.
	 */
	private ModelList m_lSetOperators;

	/**
	 * Pass Through element property name.
	 */
	private static final String PROPERTY_NAME_PASSTHRU = "PASSTHRU"; //$NON-NLS-1$
	/**
	 * Target Pass Through element property name.
	 */
	private static final String PROPERTY_NAME_TARGET_PASSTHRU = "TARGETPASSTHRU"; //$NON-NLS-1$
	/**
	 * SQL Options element property name.
	 */
	private static final String PROPERTY_NAME_SQL_OPTIONS = "ADDITIONALSQLOPTIONS"; //$NON-NLS-1$
	/**
	 * Buffer Size element property name.
	 */
	private static final String PROPERTY_NAME_BUFFER_SIZE = "buffersize"; //$NON-NLS-1$
	/**
	 * Max Input Rows element property name.
	 */
	private static final String PROPERTY_NAME_INOBS = "inobs"; //$NON-NLS-1$
	/**
	 * Max Output Rows element property name.
	 */
	private static final String PROPERTY_NAME_OUTOBS = "outobs"; //$NON-NLS-1$
	/**
	 * Threads element property name.
	 */
	private static final String PROPERTY_NAME_THREADS = "threads"; //$NON-NLS-1$

	/**
	 * Additional SPDS Options element property name.
	 */
	private static final String PROPERTY_NAME_SPDS_OPTIONS = "AdditionalSPDSOptions"; //$NON-NLS-1$

	/**
	 * Target Pass Through Action element property name.
	 */
	private static final String PROPERTY_NAME_PRETARGETPASSTHRUACTION = "preTargetPassthruAction"; //$NON-NLS-1$
	
	/**
	 * Debug property name
	 */
	private static final String PROPERTY_NAME_DEBUG = "DEBUG"; //$NON-NLS-1$

	/**
	 * Property value used to denote 'true'.  Value is "YES".
	 */
	private static final String OPTIONS_TRUE = "YES"; //$NON-NLS-1$
	
	/**
	 * Property value used to denote 'false'.  Value is "NO".
	 */
	private static final String OPTIONS_FALSE = "NO"; //$NON-NLS-1$
	
	/**
	 * The default targetPassthru value.
	 */
	private static final boolean DEFAULT_TARGET_PASSTHRU = true;

	/**
	 * The default magic value.
	 */
	private static final boolean DEFAULT_MAGIC = false;  

	/**
	 * Flag identifying that the target is a Passthru target.
	 */
	private boolean m_bTargetIsPassThru;

	/**
	 * The action performed on the target table before Passthru processing takes place.
	 */
	private String m_sPreTargetPassThruAction;

	/**
	 * The SQL options specified by the user.
	 */
	private String m_sSQLOptions;

	/**
	 * The SPDS MAGIC option.
	 */
	private boolean m_bSuggestSortMergeJoin;

	/**
	 * A legal value for the BUFFERSIZE option in PROC SQL.
	 */
	private String m_sBufferSize;

	/**
	 * A legal value for the INOBS option in PROC SQL.
	 */
	private String m_sMaxInputRows;

	/**
	 * A legal value for the OUTOBS option in PROC SQL.
	 */
	private String m_sMaxOutputRows;

	/**
	 * A legal value for the THREADS option in PROC SQL.
	 */
	private String m_sThreads;

	/**
	 * A legal value for the SPDS parallel join option in PROC SQL.
	 */
	private String m_sSPDSParallelJoin;

	/**
	 * Additional SPDS options specified by the user.
	 */
	private String m_sSPDSOptions;

	/**
	 * The description to be added to the code file for this transform.
	 */
	private String m_sCreateDescription;

	/**
	 * Is Debug
	 */
	private boolean m_bIsDebug;

	/**
	 * Are source tables SPDS.
	 */
	private boolean m_bSPDSTables;

	/**
	 * Is the target the same SPDS as the sources
	 */
	private boolean m_bTargetPassThruEnabled;
	/**
	 * Whether the table is in the process of replacing a source table.
	 */
	private boolean m_bIsReplacingSourceTable;

    /** Whether model is currently loading. */
    private boolean m_bIsLoading;
	
	/**
	 * Create and initialize a new instance of SQLSetOperatorsTransformModel.
	 * 
	 * @param sID The ID of this object, previously created if known, or pass null for a new ID to be created.
	 * @param oModel The model that owns this object.
	 */
	public SQLSetOperatorsTransformModel(String sID, IModel oModel)
	{
		super(sID, oModel);
		// Runs before the operator list is created.
		createConditionActionSetTemplates();
		// The methods below keep one rule on this list: operator i+1's first query is operator i's
		// second query. So n operators chain n+1 queries, and [(A,B), (B,C)] stands for A op B op
		// C. Code generation walks the list in order.
		m_lSetOperators = new ModelList(
			this,
			new String[] { 
				"SQLSetOperatorsTransformModel:SetOperatorAdded", //$NON-NLS-1$
				"SQLSetOperatorsTransformModel:SetOperatorRemoved", //$NON-NLS-1$
				"SQLSetOperatorsTransformModel:SetOperatorMoved" //$NON-NLS-1$
			},
			3,	
			ISetOperator.class 
		);
		// Set Magic option
		m_bSuggestSortMergeJoin = DEFAULT_MAGIC;
		// Target is passThru
		m_bTargetIsPassThru = DEFAULT_TARGET_PASSTHRU;
		// String options start as "" rather than null because the setters and code generation call
		// equals and trim on them.
		m_sBufferSize = ""; //$NON-NLS-1$
		m_sMaxInputRows = ""; //$NON-NLS-1$
		m_sMaxOutputRows = ""; //$NON-NLS-1$
		m_sSPDSOptions = ""; //$NON-NLS-1$
		m_sSQLOptions = ""; //$NON-NLS-1$
		m_sCreateDescription =  ""; //$NON-NLS-1$
		// "systemdefault" makes code generation write no THREADS keyword. The validating setters
		// also fall back to it.
		m_sSPDSParallelJoin = "systemdefault"; //$NON-NLS-1$
		// "delete" is also the fallback in setPreTargetPassThruAction and the load default.
		m_sPreTargetPassThruAction = "delete"; //$NON-NLS-1$
		m_sThreads = "systemdefault"; //$NON-NLS-1$
		m_bSPDSTables = false;
		m_bTargetPassThruEnabled = false;
		
		// Pass-through starts disabled and the DBMS type starts at the default until sources are
		// added and the update methods run.
		setPassThruEnabled(false);
		setDBMSType(DBMSTypeFactory.getDefaultType());
		m_bIsReplacingSourceTable = false;
        m_bIsLoading = false;
	}

	/**
	 * Returns whether the transformation has changed or not.
	 * 
	 * @return <code>true</code> if the transformation has changed,
	 *         <code>false</code> otherwise.
	 */
	public boolean isChanged()
	{
		// Changes inside the set operators count as changes to the transform.
		if (!super.isChanged() && !m_lSetOperators.isChanged())
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns whether the transform model is complete or not.
	 * 
	 * @return <code>true</code> if the transform model is complete,
	 *         <code>false</code> otherwise.
	 */
	public boolean isComplete()
	{
		// With user-written code, the operators need not be complete.
		return (super.isComplete() && (this.isUsingUserWrittenCode() || m_lSetOperators.isComplete()));
	}
	
	/**
	 * Returns a List of Strings describing the reasons why this model is not complete. An
	 * empty List returned means this model is complete.
	 * 
	 * @return List of Strings describing the reasons why this model is not complete.
	 * An empty List means this model is complete.
	 */
	public List getReasonsIncomplete()
	{
		List lReasons = super.getReasonsIncomplete();
		// Operator reasons are added only when the operators' completeness matters.
		if (!this.isUsingUserWrittenCode() && !m_lSetOperators.isComplete())
		{
			lReasons.addAll(m_lSetOperators.getReasonsIncomplete());
		}
		return lReasons;
	}
	
	// ---------------------------------------------------------------------
	// SQLSetOperators specific methods
	// ---------------------------------------------------------------------
	/**
	 * Create a new SQL set operator owned by the current SQL Set Operator
	 * transformation.
	 * 
	 * @return A new instance of ISetOperator.
	 */
	public ISetOperator createNewSetOperator()
	{
	   // The operator is created under this transform's ID and owned by it, but is not added to
	   // the list here.
	   ISetOperator sqlSetOperator = getModel().getObjectFactory().createNewSQLSetOperator(getID());
	   sqlSetOperator.setOwner(this);
	   return sqlSetOperator;
	}
	
	/**
	 * This is called by the transform queries.  It not only adds a set
	 * operator but looks for the transform query on the other side of this
	 * query and sets it as sources.
	 * 
	 * @param query the query that will be added.
	 * @return   A new instance of ISetOperator.
	 */
	public ISetOperator createNewSetOperatorAndAddToList(IQuery query)
	{
		ISetOperator oSetOperator = createNewSetOperator();
		m_lSetOperators.add(oSetOperator);
		// The operator was just appended, so index is the last position.
		int index = m_lSetOperators.indexOf(oSetOperator);
		ISetOperator prevOperator;
		if (index > 0)
		{
			// Taking the previous operator's second query as this operator's first query keeps the
			// chain. For example, [(A,B)] plus C gives (B,C).
			prevOperator = (ISetOperator)m_lSetOperators.get(index - 1);
			oSetOperator.setFirstQuery(prevOperator.getSecondQuery());
			oSetOperator.setSecondQuery(query);
		}
		else 
		{
			// The very first operator gets only its first query. Its second slot stays null until
			// addQueryToASetOperator fills it.
			oSetOperator.setFirstQuery(query);
		}
		
		return oSetOperator;
	}
	
	/**
	 * Create a new query for the current SQL Set Operator transformation.
	 * 
	 * @return A new instance of IQuery.
	 */
	public IQuery createNewQuery()
	{
	   IQuery query = getModel().getObjectFactory().createNewSQLQuery(getID());
	   query.setTransformModel(this);
	   // Each query gets its own select results container.
	   query.setSelectResults(new SelectResultsContainer(query.getID(), getModel(), query));
	   // With no target yet, postAddDataTarget sets the target later.
	   if (this.getTargetTables().length > 0)
	   {
		   query.setTargetTable(getTargetTables()[0]);
	   }
	   return query;
	}
	
	/**
	 * Creates a new SQL Set Operator query from the table passed in.
	 * 
	 * @param table the ITable to source from the new query.
	 * @return the new query.
	 */
	public IQuery createNewQuery(ITable table)
	{
		 IQuery query = createNewQuery();
		 query.setSourceOfFrom(query.addQuerySourceTable(table));
		 return query;
	}

	/**
	 * This method is called when a query is added.  It will assign
	 * the query to a set operator.
	 * 
	 * @param query IQuery query to be added to a set operator
	 */
	public void addQueryToASetOperator(IQuery query){
		// Fills the first empty slot in list order, trying the first slot before the second. An
		// operator is appended only when every slot is full. Example: with no operators, A gives
		// (A,null). B then fills that operator to (A,B), and C appends (B,C).
		boolean wasAdded = false;
	   for(int i = 0; i < m_lSetOperators.size(); i++)
	   {
		   ISetOperator oSetOperator = (ISetOperator)m_lSetOperators.get(i);
		   if (oSetOperator.getFirstQuery() == null)
		   {
		   	oSetOperator.setFirstQuery(query);
		   	wasAdded = true;
		   	break;
		   }
		   else if (oSetOperator.getSecondQuery() == null)
		   {
		   	oSetOperator.setSecondQuery(query);
		   	wasAdded = true;
		   	break;
		   }
	   }
	
	   if (!wasAdded)
	   {
	   	createNewSetOperatorAndAddToList(query);
	   }
	}

	/**
	 * Retrieve the list of SQL Set Operators for the current SQLSetOperators
	 * transformation.
	 * 
	 * @return A list of ISetOperator objects.
	 */
	public ISetOperator[] getSetOperatorObjects()
	{
	   return (ISetOperator[]) m_lSetOperators.toArray(new ISetOperator[m_lSetOperators.size()]);
	}
	
	/**
	 * Returns the list of set operators.
	 * 
	 * @return List of ISetOperator objects.
	 */
	public List getSetOperatorsList()
	{
		// Returns the live list, not a copy. Adding or removing through it skips the chain upkeep
		// done by the methods above.
		return m_lSetOperators;
	}
	
	/**
	 * When a query is moved up, the first query is accessed and
	 * set as the second query and the query that is set is put
	 * first.  The query after the second is set to have the first
	 * query as it first query.  If there is a query in front of the
	 * selected query it will have the second query added.
	 * 
	 * 
	 */
	public void moveUp(IQuery query, ISetOperator setOp){
		// move queries up the set operators list
		startCompoundUndoable();
		// All slot changes form one compound undo step. The finally block closes the step even if
		// a setter throws.
		try
		{
			// Expects query to be setOp's second query. The two slots are swapped, then both
			// neighbours are relinked so the chain rule still holds. Example: moveUp(C, operator
			// 1) on [(A,B), (B,C), (C,D)] gives (A,C), (C,B), (B,D), which is the query order A,
			// C, B, D.
			IQuery firstQuery = setOp.getFirstQuery();
			setOp.setFirstQuery(query);
			setOp.setSecondQuery(firstQuery);		
			
			int index = m_lSetOperators.indexOf(setOp);
			// The previous operator's second query must equal this operator's new first query.
			if (index - 1 > -1)
			{
				ISetOperator prevOperator = (ISetOperator)m_lSetOperators.get(index - 1); 
				prevOperator.setSecondQuery(query);
			}
			// The next operator's first query must equal this operator's new second query, which
			// is the old first query.
			if (index + 1 <= m_lSetOperators.size() - 1)
			{
				ISetOperator nextOperator = (ISetOperator)m_lSetOperators.get(index + 1);
				nextOperator.setFirstQuery(firstQuery);
			}
		}
		finally 
		{
			endCompoundUndoable();
		}
	}
	
	/**
	 * When a query is moved down the second query is accessed 
	 * from the set operator and the first query is set to be second
	 * query.  The second query is then set to the query that is
	 * being moved down.  The query in front of the moved query
	 * will have its second query set to the first query.  The query after
	 * the moved query has it first query set to the moved query. 
	 * 
	 * 
	 */	
	public void moveDown(IQuery query, ISetOperator setOp){
		startCompoundUndoable();
		try
		{
			// Expects query to be setOp's first query, and mirrors moveUp. Example: moveDown(B,
			// operator 1) on [(A,B), (B,C), (C,D)] also gives (A,C), (C,B), (B,D).
			IQuery secondQuery = setOp.getSecondQuery();
			setOp.setFirstQuery(secondQuery);
			setOp.setSecondQuery(query);
			
			//  place query move down one set Operator list position
			int index = m_lSetOperators.indexOf(setOp);
			// The next operator's first query must equal the moved query, which is now this
			// operator's second query.
			if (index + 1 <= m_lSetOperators.size() - 1)
			{
				ISetOperator nextOperator = (ISetOperator)m_lSetOperators.get(index + 1);
				nextOperator.setFirstQuery(query);
			}
			// The previous operator's second query must equal this operator's new first query.
			if (index - 1 > -1)
			{
				ISetOperator prevOperator = (ISetOperator)m_lSetOperators.get(index - 1); 
				prevOperator.setSecondQuery(secondQuery);
			} 
		}
		finally 
		{
			endCompoundUndoable();
		}
	}

	// ---------------------------------------------------------------------
	// SQLBaseTransform specific methods
	// ---------------------------------------------------------------------
	/**
	 * Adds the source table to the SQL Set Operator transformation.
	 * 
	 * @param source The giving source table to add.
	 * @param iSource The index of the source table in the source table list.
  	 */
    public void addDataSource(int iSource, IDataObject source) 
    {
        // Prevent duplicate sources
        if(!(containsInDataSources(source)) && null != source)
        {
        	// Null sources and sources already present are ignored without error.
        	super.addDataSource(iSource, source);
        }
    }
	
	/**
	 * Method invoked before a source is added to this transform.
	 * 
	 * @param source IDataObject to be added to the transform.
	 */
	protected void preAddDataSource(IDataObject source)
	{
		super.preAddDataSource(source);
        // During a load the saved operators already hold the queries.
        if (m_bIsLoading)
		{
	        return;
	    }
		// During replaceSourceTable the existing queries are rewired instead. In every other case
		// each new source gets its own query, placed by addQueryToASetOperator, and the source
		// must be an ITable.
		if (!m_bIsReplacingSourceTable)
		{
			addQueryToASetOperator(createNewQuery((ITable)source));
		}
	}
	
	/**
	 * Method invoked after a source is added to this transform.
	 * 
	 * @param source IDataObject to be added to the transform.
	 */
	protected void postAddDataSource(IDataObject source)
	{
		super.postAddDataSource(source);
		
		// The SPDS and pass-through flags are recomputed first, then the DBMS type, which reads
		// the pass-through flag.
		updateSourceTableTypesAttributes();
		updateDBMSType();
	}
	
	/**
	 * Method invoked after a target is added to this transform.
	 * 
	 * @param target IDataObject to be added to the transform.
	 */
	protected void postAddDataTarget(IDataObject target)
	{
		// Every query writes to the single data target.
		super.postAddDataTarget(target);
        // get all of the queries
		List<IQuery> queries = this.getAllQueries();
		// for each query
        for (int i = 0; i < queries.size(); i++)
        {
            IQuery query = queries.get(i);
            // set the table to be the target
            query.setTargetTable((ITable)target);
        }
		updateTargetTableTypesAttributes();
	}

	/**
	 * Method invoked before a source is removed from this transform.
	 * Precondition: If source has been aliases, source is the alias table.
	 * Postcondition: The queries containing the source table are removed.
	 * 
	 * @param source The table that is being removed as a source.
	 */
	protected void preRemoveDataSource(IDataObject source)
	{
        super.preRemoveDataSource(source);
        // Runs before super removes the source, so the queries holding it can still be found.
        updateSourceTableTypesAttributes();
        // During replaceSourceTable the queries are kept for rewiring.
        if (!m_bIsReplacingSourceTable)
        {
        // At this point, the list should still be whole, so we will be able to properly remove the query containing the source
	        List<IQuery> lQueries = findQueriesContainingSourceTable(source);
	        for (int i = 0; i < lQueries.size(); i++)
	        {
	        	// Each query holding the source leaves the chain. Half-empty operators are dropped
	        	// afterwards.
	        	removeQuery(lQueries.get(i));
	        }
	        cleanUpSetOperators();
        }
	}

	/**
	 * Method invoked after a source is removed from this transform.
	 * 
	 * @param source IDataObject to be removed from the transform.
	 */
	protected void postRemoveDataSource(IDataObject source)
	{
		super.postRemoveDataSource(source);
		
		updateSourceTableTypesAttributes();
		// Same order as after an add: flags first, then the DBMS type.
		updateDBMSType();
	}

	/**
	 * Removes the given source table from the transform.  If an alias table was passed
	 * in, then the source table that is aliased is removed.
	 * 
	 * @param source The source table to remove.
	 */
	public void removeDataSource(IDataObject source)
	{
		// An alias is resolved to its underlying table first, because queries are matched through
		// containsAliasedTable.
		if (source instanceof ISourceTable)
		{
			source = ((ISourceTable)source).getAliasedTable();	
		}
		super.removeDataSource(source);
	}
	
	/**
	 * Removes the given connected source table from the transform.  If an alias table was passed
	 * in, then the source table that is aliased is removed.
	 * 
	 * @param source The source table to remove.
	 */
	public void removeConnectedSource(IDataObject source)
	{
		// Resolves an alias to its table, as removeDataSource does.
		if (source instanceof ISourceTable)
		{
			source = ((ISourceTable)source).getAliasedTable();	
		}
		super.removeConnectedSource(source);
	}
	
	/**
	 * Method invoked after a target is removed from this transform.
	 * 
	 * @param target IDataObject to be removed from the transform.
	 */
	protected void postRemoveDataTarget(IDataObject target)
	{
		// No query keeps a target once the target is removed.
		super.postRemoveDataTarget(target);
        // get all of the queries
		List<IQuery> queries = this.getAllQueries();
		// for each query
        for (int i = 0; i < queries.size(); i++)
        {
            IQuery query = queries.get(i);
            // clear the target table
            query.setTargetTable(null);
        }
		updateTargetTableTypesAttributes();
	}
	
	/**
	 * Event notification listener that is notified of any changes this model
	 * might want to be aware of.
	 *
	 * @param ev Information describing the notify request that occurred.
	 */
	public void notify(NotifyEvent ev)
	{
		Object obj = ev.getSource();
		ModelEvent mdEv = ev.getModelEvent();
		if (mdEv != null)
		{
			String sType = mdEv.getType();
			// A library change on a physical table used by this transform can change its SPDS,
			// pass-through and DBMS type state.
			if (obj instanceof IPhysicalTable && "PhysicalTable:LibraryChanged".equals(sType)) //$NON-NLS-1$
			{
				List<ISourceTable> srcs = this.getSourceTablesContainingTable((IPhysicalTable)obj);
				for (int i = 0; i < srcs.size(); i++)
				{
					// Sources flagged for moving to the upload library do not trigger this. The
					// recomputation runs once for each matching source.
					if (!srcs.get(i).isMoveTableToUploadLibrary())
					{
						updateSourceTableTypesAttributes();
						updateDBMSType();
					}
				}
				// The target's pass-through support can change with its library too.
				if (obj == this.getDataTarget())
				{
					updateTargetTableTypesAttributes();
				}
			}
		}
        // The superclass is notified for every event, handled or not.
        super.notify(ev);
	}
	
	/**
	 * This method is used to clean-up after a source table has been deleted.
	 * If the SetOperator's first or secondQuery has been set to null, then the 
	 * SetOperator is removed. 
	 */
	private void cleanUpSetOperators(){
		// Walks backward so that removing an entry does not shift indexes still to be visited. Any
		// operator with an empty slot is dropped. This includes a lone operator whose other query
		// is still set: removing B from [(A,B)] leaves (A,null), which is removed, so A is no
		// longer held by any operator.
		for(int i = m_lSetOperators.size() - 1; i >= 0; i--)
		{
			ISetOperator operator = (ISetOperator)m_lSetOperators.get(i);
			if (operator.getFirstQuery() == null || operator.getSecondQuery() == null)
			{
			    m_lSetOperators.remove(operator);
			}
		}
	}
	
	/**
	 * Remove the selected query if it is contained in the SetOperator list.
	 * 
	 * @param query IQuery to be removed from the SetOperator List.
	 */
	private void removeQuery(IQuery query)
	{	
		// The first slot of operator 0 is the only first slot cleared directly. Every other query
		// is found in some operator's second slot. A cleared slot leaves the operator half empty,
		// and cleanUpSetOperators drops it. Example with [(A,B), (B,C), (C,D)]: removing A clears
		// operator 0 and leaves [(B,C), (C,D)]. Removing D clears the last second slot and leaves
		// [(A,B), (B,C)].
		for(int i = 0; i < m_lSetOperators.size(); i++)
		{
			ISetOperator operator = (ISetOperator)m_lSetOperators.get(i);
			if (operator.getFirstQuery() == query && i == 0)
			{
				operator.setFirstQuery(null);
				break;
			}
			else if (operator.getSecondQuery() == query)
			{
				operator.setSecondQuery(null);
				// make sure that the set operator isn't the last set operator
				if (i + 1 <= m_lSetOperators.size() - 1)
				{
					// For a middle query, this operator's first query is handed to the next
					// operator and this operator is emptied, so the chain closes over the gap.
					// Removing C from [(A,B), (B,C), (C,D)] gives [(A,B), (null,null), (B,D)],
					// which becomes [(A,B), (B,D)] after clean-up.
					ISetOperator nextOperator = (ISetOperator)m_lSetOperators.get(i + 1);
					IQuery firstQuery = operator.getFirstQuery();
					operator.setFirstQuery(null);
					nextOperator.setFirstQuery(firstQuery);
				}
			}
		}

	}
	
	/**
	 * This is utilized by the subclasses of SQLQuery to add to the deleted objects
	 * list for the transform. 
	 * 
	 * @param obj IPersistableObject to be added to the deleted objects list.
	 */
	public void addToTransformsDeletedObjects(IPersistableObject obj)
	{
		this.addToDeletedObjects(obj);
	}
	
	/**
	 * This is utilized by the subclasses of SQLQuery to remove from the deleted objects
	 * list for the transform. 
	 * 
	 * @param obj IPersistableObject to be removed from the deleted objects list.
	 */
	public void removeFromTransformsDeletedObjects(IPersistableObject obj)
	{
		this.removeFromDeletedObjects(obj);
	}
	
	/**
	 * Returns a list of source tables in the transform that match the given IPhysicalTable, taking aliases
	 * into consideration.
	 * 
	 * @param table
	 * @return List of ISourceTables that match the given IPhysicalTable.
	 */
	private List<ISourceTable> getSourceTablesContainingTable(IPhysicalTable table)
	{
        List<ISourceTable> lSources = new ArrayList<ISourceTable>();
        List<IQuery> lQueries = this.findQueriesContainingSourceTable(table);
        for (int i = 0; i < lQueries.size(); i++)
        {
        	IQuery query = lQueries.get(i);
        	// Only the first source table of each query is taken, and queries with none are
        	// skipped.
        	if (query.getQuerySourceTableCount() > 0)
        	{
        		lSources.add(query.getQueryOnlySourceTables()[0]);
        	}
        }
		return lSources;
	}
	
	/**
	 * Finds the Queries that contain the specified IDataObject.
	 * 
	 * @param source The IDataObject used to find the associated queries.
	 * @return Queries that contain the specified IDataObject.
	 */
	private List<IQuery> findQueriesContainingSourceTable(IDataObject source)
	{
		List<IQuery> lQueries = new ArrayList<IQuery>();
		for(int i = 0; i < m_lSetOperators.size(); i++)
		{
			ISetOperator operator = (ISetOperator)m_lSetOperators.get(i);
			if (operator.getFirstQueryTable() != null)
			{
				// The source must be an ITable. A query shared by neighbouring operators can be
				// added twice, once for each slot.
				if (operator.getFirstQueryTable().containsAliasedTable((ITable)source))
				{
					lQueries.add(operator.getFirstQuery());
				}
			}
			if (operator.getSecondQueryTable() != null)
			{
				if (operator.getSecondQueryTable().containsAliasedTable((ITable)source))
				{
					lQueries.add(operator.getSecondQuery());
				}
			}
		}
		return lQueries;
	}
	
	/**
	 * Add objects to the model object needed for the first time transform dialog is opened.
	 * 
	 * @exception MdException
	 *                Metadata repository error
	 * @exception RemoteException
	 *                RPC communications error
	 */
	public void addDefaultSettings()
		throws MdException, RemoteException
	{
	    addNewWorkTable();
	}
	
	/**
	 * Adds a new work table to the transformation.
	 * 
	 * @return the added work table.
	 */
	public IWorkTable addNewWorkTable()
	{
		startCompoundUndoable();
		try
		{
			IWorkTable workTable = super.addNewWorkTable();
			// The new work table becomes a view within the same undo step.
			workTable.setView(true);
			return workTable;
		}
		finally
		{
			endCompoundUndoable();
		}
	}

	// ---------------------------------------------------------------------
	// IODBSTransform specific methods
	// ---------------------------------------------------------------------
	/**
	 * Returns the unique identifier of the transformation type.
	 * 
	 * @return The transformation type.
	 */
	public static String getTransformTypeID()
	{
		return TRANSFORMATION_CLASS;
	}
	
	/**
     * Return the transform definition element that the transform model
	 * element uses.
     * 
     * @return The definition element name.
	 */
	protected String getTransformClass()
	{
		return TRANSFORMATION_CLASS;
	}
	
	/**
	 * Return the transform's role.
	 * 
	 * @return The transformation's role.
	 */
	protected String getTransformRole()
	{
		return TRANSFORMATION_ROLE;
	}
	
	/**
	 * Returns the absolute (not localized) name of this transformation.
	 * 
	 * @return The absolute name of this transformation.
	 */
	public String getAbsoluteName()
	{
		return ARM_DISPLAY_NAME;
	}
	
	/**
	 * Returns the name the object should use by default when created.
	 * 
	 * @return The object's default name.
	 */
	protected String getDefaultName()
	{
		return RB.getStringResource("SQLSetOperatorsTransformModel.Name.txt"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the display name of the object's type.
	 * 
	 * @return The object's display type.
	 */
	public String getDisplayType()
	{
		return RB.getStringResource("SQLSetOperatorsTransformModel.Name.txt"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the maximum number of source tables that this transformation facilitates.
	 * 
	 * @return The maximum number of source tables that this transformation facilitates.
	 */
	protected int getMaximumDataSourceCount()
	{
	   // No limit on the number of sources.
	   return Integer.MAX_VALUE;
	}

	/**
	 * Returns the value to return for the method, doesNoMappingsMeanIncomplete.
	 * 
	 * @return false, as this value has no bearing on the completeness of this transform.
	 */
	protected boolean doesNoMappingsMeanIncomplete()
	{
		return false;
	}	
	
	/**
	 * Save the transform properties to the OMR.
	 * 
	 * @param omr The OMR adapter to save the properties to.
	 *
	 * @exception RemoteException
	 *                The remote call failed.
	 * @exception MdException
	 *                Unable to write to the associated metadata repository.
	 */
	public void saveToOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// Nothing is written when neither the transform nor its operators have changed.
		if (!isChanged())
		{
			return;
		}

		super.saveToOMR(omr);

		// Get the classifier map.
		ClassifierMap mdoCM = getClassifierMapObject(omr);

		// Set the role attribute.
		mdoCM.setTransformRole(ARM_DISPLAY_NAME);
		
		// The transformation sources are cleared and rewritten from the operator list, so the
		// saved list matches the current one.
		AssociationList tranSrcs = mdoCM.getTransformationSources(false);
		tranSrcs.clear();
		
		m_lSetOperators.saveToOMR(omr, tranSrcs);
		
		// These property names must match the ones read in loadFromOMR and used by the option
		// model.
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_PASSTHRU,
				 isPassThru());
		
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_TARGET_PASSTHRU,
				 isTargetPassThru());

		saveStringOptionToOMR(omr, PROPERTY_NAME_BUFFER_SIZE,
			 getBufferSize());
		
		saveStringOptionToOMR(omr, PROPERTY_NAME_INOBS,
			 getMaxInputRows());
		
		saveStringOptionToOMR(omr, PROPERTY_NAME_OUTOBS,
			 getMaxOutputRows());
		
		saveStringOptionToOMR(omr, PROPERTY_NAME_PRETARGETPASSTHRUACTION,
			 getPreTargetPassThruAction());

		saveStringOptionToOMR(omr, PROPERTY_NAME_SPDS_OPTIONS,
			 getSPDSOptions());
		
		saveStringOptionToOMR(omr, PROPERTY_NAME_SQL_OPTIONS,
			 getSQLOptions());
		
		saveStringOptionToOMR(omr, PROPERTY_NAME_THREADS,
			 getThreads());
		
		saveBooleanOptionToOMR(omr, PROPERTY_NAME_DEBUG,
				isDebug());
	
		// Cleared only after every property is written, so an exception leaves the transform
		// marked changed.
		setChanged(false);
	}
	
	/**
	 * Save mappings to the data target columns.
	 * 
	 * @param omr The OMR adapter to save the properties to.
	 *
	 * @exception RemoteException
	 *                The remote call failed.
	 * @exception MdException
	 *                Unable to write to the associated metadata repository.
	 */
	protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, ITable tblTarget)
		throws MdException, RemoteException
	{
		// Don't need anything here as the SetOperator list does the mappings.
	}

	/**
	 * Load transform properties from the OMR document.
	 *
	 * @param omr
	 *            The OMR adapter object to read the transform properties from.
	 *
	 * @exception MdException
	 *                Unable to read from the associated metadata repository.
	 * @exception RemoteException
	 *                The remote call failed.
	 */
	public void loadFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
        // While m_bIsLoading is set, preAddDataSource creates no queries, because the queries come
        // from the saved set operators. The finally block clears the flag even if loading fails.
        m_bIsLoading = true;
		try
		{
            super.loadFromOMR(omr);
	        // Drops operators from any earlier state so the load does not duplicate them.
	        m_lSetOperators.clear();
			TransformationStep mdoStep = (TransformationStep)omr.acquireOMRObject(this);
			AssociationList lTransforms = mdoStep.getTransformations();
			ClassifierMap mdoCM = null;
			// Only the first transformation of the step is read. With none, the operator list
			// stays empty.
			if (!lTransforms.isEmpty())
			{
				mdoCM = (ClassifierMap)lTransforms.get(0);
				AssociationList lTranSrcs = mdoCM.getTransformationSources();
				m_lSetOperators.loadFromOMR(omr, lTranSrcs);
			}
			
			// Set the queries's targets and set the transform model
			List<IQuery> lQueries = getAllQueries();
			// Every loaded query is pointed at this transform and at the current data target.
			for (int i = 0; i < lQueries.size(); i++)
			{
				IQuery query = lQueries.get(i);
				query.setTargetTable((ITable)getDataTarget());
				query.setTransformModel(this);
			}


			setPassThru(loadBooleanOptionFromOMR(omr,
				PROPERTY_NAME_PASSTHRU, false));
			
			setTargetPassThru(loadBooleanOptionFromOMR(omr,
				PROPERTY_NAME_TARGET_PASSTHRU, DEFAULT_TARGET_PASSTHRU));
	
			// The string defaults here match the constructor's initial values for the same fields.
			setBufferSize(loadStringOptionFromOMR(omr,
				PROPERTY_NAME_BUFFER_SIZE, "")); //$NON-NLS-1$
	
			setMaxInputRows(loadStringOptionFromOMR(omr,
				PROPERTY_NAME_INOBS, "")); //$NON-NLS-1$
			
			setMaxOutputRows(loadStringOptionFromOMR(omr,
				PROPERTY_NAME_OUTOBS, "")); //$NON-NLS-1$
	
			setPreTargetPassThruAction(loadStringOptionFromOMR(omr,
				PROPERTY_NAME_PRETARGETPASSTHRUACTION, "delete")); //$NON-NLS-1$
	
			setSPDSOptions(loadStringOptionFromOMR(omr,
				PROPERTY_NAME_SPDS_OPTIONS, "")); //$NON-NLS-1$
			
			setSQLOptions(loadStringOptionFromOMR(omr,
				PROPERTY_NAME_SQL_OPTIONS, "")); //$NON-NLS-1$
			
			setThreads(loadStringOptionFromOMR(omr, 
			    PROPERTY_NAME_THREADS, "systemdefault")); //$NON-NLS-1$
			
			setIsDebug(loadBooleanOptionFromOMR(omr,
					PROPERTY_NAME_DEBUG, false));
			
			// Saved metadata can list operators in a different order. The chain is restored here
			// because code generation follows list order.
			if (isOperatorsOutOfOrder())
			{
				reOrderSetOperators();
			}
			
			// Called last so that the setters and the reorder above do not leave a freshly loaded
			// transform marked changed.
			setChanged(false);
		}
		finally 
		{
            m_bIsLoading  =false;
		}
	}
	
	/**
	 * Checks if the the set operator list as been properly saved and 
	 * its order determained. For set operators, the the second query of 
	 * the previous one is the first query of the next one. If this is not
	 * the case, then the list needs to be reordered for usage in 
	 * the code segment.
	 * 
	 * @return boolean whether the list needs to be reordered.
	 */
	private boolean isOperatorsOutOfOrder(){
		// Zero or one operator has no link to check.
		if (m_lSetOperators.size() <= 1)
		{
			return false;
		}
		IQuery firstQuery = null;
		for (int i = 0; i < m_lSetOperators.size(); i++)
		{
			ISetOperator setOperator = (ISetOperator)m_lSetOperators.get(i);
			// firstQuery holds the first operator's first query for the whole scan.
			if (i == 0)
			{
				firstQuery = setOperator.getFirstQuery();
			}
			IQuery secondQuery = setOperator.getSecondQuery();
			
			if (i + 1 <= m_lSetOperators.size() - 1)
			{
				ISetOperator nextOperator = (ISetOperator)m_lSetOperators.get(i + 1);
				IQuery nextFirstQuery = nextOperator.getFirstQuery();
				// The list is out of order when the next operator's first query differs from this
				// operator's second query. It is also out of order when the next first query is
				// non-null and equals the opening query of the whole chain. Because && binds
				// tighter than ||, the test reads a || (b && c). Example: [(A,B), (C,D)] fails the
				// first test because C is not B.
				if (nextFirstQuery != secondQuery || (!(nextFirstQuery == null)) && (firstQuery == nextFirstQuery))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The fix involves ensuring that the list is in its original order. If
	 * one of the set operators has the appropriate ids in their query ids then
	 * ensure that that set operator is at the top of the list. Otherwise just change 
	 * the location of all set operators to match the list. 
	 * 
	 * The idea is to have the same ordering as the set operators list is the
	 * order comes out of the code generation.
	 */
	private void reOrderSetOperators(){
	    // Rebuilds the chain from query identity instead of list position. A null query is
	    // recorded as "" so that both ID lists have one entry per operator and share the operator
	    // list's indexes. Example: the loaded order [(B,C), (A,B), (C,D)] gives first IDs [B, A,
	    // C] and second IDs [C, B, D]. A is the only first query that is no operator's second
	    // query, so (A,B) heads the chain. B then leads to (B,C) and C leads to (C,D), giving
	    // [(A,B), (B,C), (C,D)].
	    ModelLogger.getDefaultLogger().debug("SQLSetOperatorsTransformModel:SetOperators order is invalid, reorder occuring"); //$NON-NLS-1$
		List<String> predecessorIDs = new ArrayList<String>();
		List<String> successorIDs = new ArrayList<String>();
		for (int i = 0; i < m_lSetOperators.size(); i++)
		{
			ISetOperator operator = (ISetOperator)m_lSetOperators.get(i);
			if (operator.getFirstQuery() != null)
			{
				predecessorIDs.add(operator.getFirstQuery().getID());
			}else
			{
				predecessorIDs.add(""); //$NON-NLS-1$
			}
			if (operator.getSecondQuery() != null)
			{
				successorIDs.add(operator.getSecondQuery().getID());
			}else{
				successorIDs.add(""); //$NON-NLS-1$
			}
		}
		List<ISetOperator> orderedList = new ArrayList<ISetOperator>(); 
		int index;
		ISetOperator firstOne = null;
		// The head is the first operator, in current list order, whose first query is not the
		// second query of any operator. If every first query also appears as a second query, as in
		// a closed loop, no head is found and the list is left unchanged.
		for (int i = 0; i < predecessorIDs.size(); i++)
		{
			index = successorIDs.indexOf(predecessorIDs.get(i));
			if (index == -1)
			{
				firstOne = (ISetOperator)m_lSetOperators.get(i);
				break;
			}
		}
		if (firstOne != null)
		{
			orderedList.add(firstOne);
			IQuery query = firstOne.getSecondQuery();
			// Each step finds the operator whose first query is the current second query. The walk
			// stops at a null second query, at an operator already taken (a loop), or when no
			// operator continues the chain.
			while (orderedList.size() < m_lSetOperators.size())
			{
				String successorID = "";  //$NON-NLS-1$
				if (query == null)
				{
					break;
				}
				successorID = query.getID();
				index = predecessorIDs.indexOf(successorID);
				if(index > -1)
				{
					ISetOperator operator = (ISetOperator)m_lSetOperators.get(index);
					if (!orderedList.contains(operator))
					{
						orderedList.add(operator);
						query = operator.getSecondQuery();
					}
					else
					{
						// the chain loops back on itself
						break;
					}
				}
				else
				{
					// the chain ends before covering all of the set operators
					break;
				}
			}
		}
		
		// if orderedList is the same size as m_lSetOperators, then clear m_lSetOperators and add
		// all of the items back in their proper order. Otherwise sort m_lSetOperators  
		if (orderedList.size() == m_lSetOperators.size())
		{
			// A chain that covers every operator replaces the whole list in chain order.
			m_lSetOperators.clear();
			for (int i= 0; i < orderedList.size(); i++){
				m_lSetOperators.add(orderedList.get(i));
			}
		}else if (orderedList.size() > 0) 
		{
			// A partial chain is moved to the front in chain order. Operators it did not reach
			// keep their relative order behind it, because each remove and insert at index i
			// leaves the earlier placed operators in front.
			for (int i = 0; i < orderedList.size(); i++)
			{
				ISetOperator operator = orderedList.get(i);
				m_lSetOperators.remove(operator);
				m_lSetOperators.add(i, operator);
			}
		}
		
	}
	
	/**
	 * Deletes the set operators and this transform.
	 */
	public void delete()
	{
		// The operators are deleted before the transform.
		m_lSetOperators.delete();
		super.delete();
	}

	/**
	 * Delete the transform from the OMR.
	 * 
	 * @param omr The OMR adapter used to perform the deletion from the OMR repository.
	 * @exception MdException
	 *                Unable to write to the associated metadata repository.
	 * @exception RemoteException
	 *                The remote call failed.
	 */
	public void deleteFromOMR(OMRAdapter omr)
		throws MdException, RemoteException
	{
		// A transform that was never saved has nothing to delete.
		if (isNew())
		{
			return;
		}
		// The operators are deleted before the transform itself.
		m_lSetOperators.deleteFromOMR(omr);
		
		super.deleteFromOMR(omr);
	}
	
	/**
	 * Updates the attributes of all of the mapped columns to match the target
	 * columns that have the same position in the given list.
	 *
	 * @param aSourceColumns The source columns to use in the update.
	 * @param tblTarget The target table to use in the update.
	 * 
	 * @return the mapped columns that were updated.
	 */
	public IColumn[] updateMappedColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget)
	{
		// Target-side column updates go through the first query only. Returns an empty array when
		// there is none.
		IQuery query = this.getQuery();
		if (query != null)
		{
			return query.getSelectResults().updateMappedColumnsToTargetTable(aSourceColumns, tblTarget);
		}
		return new IColumn[0];
	}

	/**
	 * Updates the attributes of all of the mapped columns to match the target
	 * columns that have the same position in the given list.
	 *
	 * @param tblSource The source table to use in the update.
	 * @param aTargetColumns The target columns to use in the update.
	 * 
	 * @return the mapped columns that were updated.
	 */
	public IColumn[] updateMappedColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns)
	{
		List<IColumn> lColumns = new ArrayList<IColumn>();
		List<IQuery> lQueries = this.getAllQueries();
		// Every query updates its own columns, and the results are concatenated in query order.
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			IColumn[] columns = query.getSelectResults().updateMappedColumnsToSourceTable(tblSource, aTargetColumns);
			lColumns.addAll(Arrays.asList(columns));
		}
		return lColumns.toArray(new IColumn[lColumns.size()]);
	}

	/**
     * Maps columns based on identical names between source and target columns.
     */
	public void mapColumns()
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().mapColumns();
		}
	}

	/**
     * Maps columns based on identical names between source table and target
     * table columns.
     *
     * @param tblSource The source table to use with the mapping.
     * @param tblTarget The target table to use with the mapping.
     */
	public void mapColumns(ITable tblSource, ITable tblTarget)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().mapColumns(tblSource, tblTarget);
		}

	}

	/**
     * Maps columns based on identical names between source columns and
     * target columns.
     *
     * @param aSources The source columns to use with the mapping.
     * @param aTargets The target columns to use with the mapping.
     */
	public void mapColumns(IColumn[] aSources, IColumn[] aTargets)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().mapColumns(aSources, aTargets);
		}
	}

	/**
	 * Maps columns based on the specified mapping rules.
	 *
	 * @param aRules The mapping rules to use in this mapping.
	 */
	public void mapColumns(IMappingRule[] aRules)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().mapColumns(aRules);
		}
	}

	/**
	 * Maps columns based on the specified mapping rules.
	 *
	 * @param tblSource The source table to use with the mapping.
	 * @param tblTarget The target table to use with the mapping.
	 * @param aRules The mapping rules to use in this mapping.
	 */
	public void mapColumns(ITable tblSource, ITable tblTarget, IMappingRule[] aRules)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().mapColumns(tblSource, tblTarget, aRules);
		}
	}

	/**
	 * Maps columns based on the specified mapping rules.
	 *
	 * @param aSources The source columns to use with the mapping.
	 * @param aTargets The target columns to use with the mapping.
	 * @param aRules The mapping rules to use in this mapping.
	 */
	public void mapColumns(IColumn[] aSources, IColumn[] aTargets, IMappingRule[] aRules)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().mapColumns(aSources, aTargets, aRules);
		}
	}

	/**
	 * Propagate all of the columns of the connected target table to the
	 * associated source tables.
	 */
	public void propagateColumnsToSourceTables()
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().propagateColumnsToSourceTables();
		}
	}

	/**
	 * Propagate all of the columns of the connected target table to the
	 * associated source tables.
	 *
	 * @param eNonWorkTableHandling The constant that identifies, when a source table is not
	 * an editable work table, whether its location should be returned or a new work
	 * table should be created.  The corresponding constant should be either:
	 *
	 * <ul>
	 *   <li>{@link #STRATEGY_CREATE_NEW}
	 *   <li>{@link #STRATEGY_RETURN_ITSELF}
	 * </ul>
	 */
	public void propagateColumnsToSourceTables(int eNonWorkTableHandling)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().propagateColumnsToSourceTables(eNonWorkTableHandling);
		}
	}

	/**
	 * Propagate all target columns to the corresponding source columns of the
	 * corresponding source tables.
	 *
	 * @param aSourceTables The source tables whose columns are to be placed into the model.
	 * @param aTargetTables The target tables to which the matching source columns will be added.
	 */
	public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().propagateColumnsToSourceTables(aSourceTables, aTargetTables);
		}
	}

	/**
	 * Propagate all target columns to the corresponding source columns of the
	 * corresponding source tables.
	 *
	 * @param aSourceTables The source tables whose columns are to be placed into the model.
	 * @param aTargetTables The target tables to which the matching source columns will be added.
	 * @param eNonWorkTableHandling The constant that identifies, when a source table is not
	 * an editable work table, whether its location should be returned or a new work
	 * table should be created.  The corresponding constant should be either:
	 *
	 * <ul>
	 *   <li>{@link #STRATEGY_CREATE_NEW}
	 *   <li>{@link #STRATEGY_RETURN_ITSELF}
	 * </ul>
	 */
	public void propagateColumnsToSourceTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().propagateColumnsToSourceTables(aSourceTables, aTargetTables, eNonWorkTableHandling);
		}
	}

	/**
	 * Propagates the columns of the given target table to the Set Operator model.
	 */
	public void propagateColumnsToTargetTables()
	{
		IQuery query = this.getQuery();
		if (query != null)
		{
			query.getSelectResults().propagateColumnsToTargetTables();
		}
	}

	/**
	 * Propagates the columns of the given target table to the Set Operator model.
	 *
	 * @param eNonWorkTableHandling The constant that identifies, when a source table is not
	 * an editable work table, whether its location should be returned or a new work
	 * table should be created.  The corresponding constant should be either:
	 *
	 * <ul>
	 *   <li>{@link #STRATEGY_CREATE_NEW}
	 *   <li>{@link #STRATEGY_RETURN_ITSELF}
	 * </ul>
	 *
	 */
	public void propagateColumnsToTargetTables(int eNonWorkTableHandling)
	{
		IQuery query = this.getQuery();
		if (query != null)
		{
			query.getSelectResults().propagateColumnsToTargetTables(eNonWorkTableHandling);
		}
	}

	/**
	 * Propagates the columns of the given target table to the Set Operator model.
	 *
	 * @param aSourceTables The source tables whose columns are to be placed into the model.
	 * @param aTargetTables The target tables to which the matching source columns will be added.
	 */
	public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables)
	{
		IQuery query = this.getQuery();
		if (query != null)
		{
			query.getSelectResults().propagateColumnsToTargetTables(aSourceTables, aTargetTables);
		}
	}

	/**
	 * Propagates the columns of the given target table to the Set Operator model.
	 *
	 * @param aSourceTables The source tables whose columns are to be placed into the model.
	 * @param aTargetTables The target tables to which the matching source columns will be added.
	 * @param eNonWorkTableHandling The constant that identifies, when a source table is not
	 * an editable work table, whether its location should be returned or a new work
	 * table should be created.  The corresponding constant should be either:
	 *
	 * <ul>
	 *   <li>{@link #STRATEGY_CREATE_NEW}
	 *   <li>{@link #STRATEGY_RETURN_ITSELF}
	 * </ul>
	 */
	public void propagateColumnsToTargetTables(ITable[] aSourceTables, ITable[] aTargetTables, int eNonWorkTableHandling)
	{
		IQuery query = this.getQuery();
		if (query != null)
		{
			query.getSelectResults().propagateColumnsToTargetTables(aSourceTables, aTargetTables, eNonWorkTableHandling);
		}
	}

	/**
     * Create if necessary and propagate the Set Operator target columns that are mapped to
     * the specified source table.
     *
     * @param tblSource The source table to use in the propagation of
     * columns.
	 * @param aTargetColumns The columns whose corresponding source columns will be created.
	 *
	 * @return propagated source columns
	 */
    public IColumn[] propagateColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns)
    {
		List<IColumn> lColumns = new ArrayList<IColumn>();
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			IColumn[] columns = query.getSelectResults().propagateColumnsToSourceTable(tblSource, aTargetColumns);
			lColumns.addAll(Arrays.asList(columns));
		}
		return lColumns.toArray(new IColumn[lColumns.size()]);
    }

    /**
     * Create if necessary and propagate the Set Operator target columns that are mapped to
     * the specified source table.
     *
     * @param tblSource The source table to use in the propagation of
     * columns.
	 * @param aTargetColumns The columns whose corresponding source columns will be created.
     * @param eNonWorkTableHandling The constant that identifies, when a source table is not
     * an editable work table, whether its location should be returned or a new work
     * table should be created.  The corresponding constant should be either:
     *
     * <ul>
     *   <li>{@link #STRATEGY_CREATE_NEW}
     *   <li>{@link #STRATEGY_RETURN_ITSELF}
     * </ul>
	 *
	 */
    public IColumn[] propagateColumnsToSourceTable(ITable tblSource, IColumn[] aTargetColumns, int eNonWorkTableHandling)
    {
		List<IColumn> lColumns = new ArrayList<IColumn>();
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			IColumn[] columns = query.getSelectResults().propagateColumnsToSourceTable(tblSource, aTargetColumns, eNonWorkTableHandling);
			lColumns.addAll(Arrays.asList(columns));
		}
		return lColumns.toArray(new IColumn[lColumns.size()]);
	}

	/**
	 * For each target column whose name corresponds to the name of the input column, the
	 * metadata of the input column is propagated to the target column counterpart.
	 *
	 * @param aSourceColumns The source columns to be propagated.
	 * @param tblTarget The target table to which the target columns
	 * that correspond to the propagated column names are to be found or created.
	 *
	 * @return The columns that were propagated.
	 */
    public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget)
    {
    		IQuery query = this.getQuery();
    		if (query != null)
    		{
    			return query.getSelectResults().propagateColumnsToTargetTable(aSourceColumns, tblTarget);
    		}
    		return new IColumn[0];
    }

	/**
	 * For each target column whose name corresponds to the name of the input column, the
	 * metadata of the input column is propagated to the target column counterpart.
	 *
	 * @param aSourceColumns The source columns to be propagated.
	 * @param tblTarget The target table to which the target columns
	 * that correspond to the propagated column names are to be found or created.
	 * @param eNonWorkTableHandling The constant that identifies, when a target table is not
	 * an editable work table, whether its location should be returned or a new work
	 * table should be created.  The corresponding constant should be either:
	 *
	 * <ul>
	 *   <li>{@link #STRATEGY_CREATE_NEW}
	 *   <li>{@link #STRATEGY_RETURN_ITSELF}
	 * </ul>
	 *
	 * @return The columns that were propagated.
	 */
    public IColumn[] propagateColumnsToTargetTable(IColumn[] aSourceColumns, ITable tblTarget, int eNonWorkTableHandling)
    {
		IQuery query = this.getQuery();
		if (query != null)
		{
			return query.getSelectResults().propagateColumnsToTargetTable(aSourceColumns, tblTarget, eNonWorkTableHandling);
		}
		return new IColumn[0];
	}
    
    /**
     * Replaces all of the relationships matching the old columns with the matching
     * new column.
     *
     * @param aOldColumns The columns whose relationships will be replaced.
     * @param aNewColumns Columns that will replace the current relationship columns.
     */
    public void replaceSourceColumns(IColumn[] aOldColumns, IColumn[] aNewColumns)
    {
    		// An empty array does nothing. All old columns are taken to belong to the first
    		// column's table.
    		if (aOldColumns.length > 0)
    		{
    			ITable table = aOldColumns[0].getTable();
        		if (table instanceof ISourceTable)
        		{
        			table = ((ISourceTable)table).getAliasedTable();
        		}
        		List<IQuery> lQueries = this.findQueriesContainingSourceTable(table);
        		for (int i = 0; i < lQueries.size(); i++)
        		{
        			IQuery query = lQueries.get(i);
        			query.getSelectResults().replaceSourceColumns(aOldColumns, aNewColumns);
        		}
    		}
    }

	/**
	 * The old table is replaced by the new table by first trying to find the 
	 * queries that contain the old table. Then each of the query's
	 * columns are replaced by the the new table columns. Finally, the old
	 * source table is replaced on all queries by a newly created source table
	 * and the old one is just removed. 
	 * 
	 * @param oldTable
	 * @param newTable
	 * @param columnsMap
	 */
	public void replaceSourceTable(ITable oldTable, ITable newTable, Map columnsMap)
	{
		startCompoundUndoable();
		try
		{
			// Set before super so the source hooks neither add nor remove queries during the swap.
			// It is cleared in finally after the undo step ends.
			m_bIsReplacingSourceTable = true;
			
			super.replaceSourceTable(oldTable, newTable, columnsMap);
		
			// Get all of the queries connected to this table
        	List<IQuery> aQueries = findQueriesContainingSourceTable(oldTable);
        	// for each query found containing the table
        	for (int i = 0; i < aQueries.size(); i++)
        	{
        		// The queries still hold the old table at this point because the hooks left them
        		// alone, so the lookup by oldTable finds them.
        		IQuery query = aQueries.get(i);
        	        		
        		ISourceTable[] sources = query.getQuerySourceTables();
        		// Only the first source table of each query is swapped. Columns are remapped while
        		// the old source is still attached. Then the old source is removed, and the fresh
        		// source table aliasing newTable is added and made the FROM source.
        		if (sources.length > 0)
        		{
        		  ISourceTable	newSource = getModel().getObjectFactory().createNewSQLSourceTable(this.getID());
        		  newSource.setAliasedTable(newTable);    
        		  query.replaceTableColumns(sources[0], newSource);
        		  query.removeQuerySourceTable(sources[0]);
        		  query.addQuerySourceTable(newSource);
        		  query.setSourceOfFrom(newSource);
        		}
        	}
		}
		finally 
		{
			endCompoundUndoable();
			m_bIsReplacingSourceTable = false;
		}
	}

	/**
     * The old table is replaced by the new table in all of the set operator
     * queries' mappings.
     * 
     * @param oldTable     ITable: The old table.
     * @param newTable 	   ITable: The new table.
     * @param columnsMap   Map: The mapping of columns from the old to the new
     *                     table.
     */
	protected void replaceSourceMappings(ITable oldTable, ITable newTable,
			Map columnsMap)
	{
		//Nothing is needed here, the new source and old source columns have already been setup in the
		//queries when the table is completed replaced. 
	}
	
	/**
	 * The old table is replaced by the new table by setting the target
	 * table of all of the queries to be the new table. 
	 * 
	 * @param oldTable
	 * @param newTable
	 * @param columnsMap
	 */
	public void replaceTargetTable(ITable oldTable, ITable newTable, Map columnsMap)
	{
		startCompoundUndoable();
		try
		{
			super.replaceTargetTable(oldTable, newTable, columnsMap);
			
			// Get all of the queries
        	List<IQuery> aQueries = getAllQueries();
        	
        	for (int i = 0; i < aQueries.size(); i++)
        	{    		
        		IQuery query = aQueries.get(i);
        		
        		query.setTargetTable(newTable);      		
        	}
		}
		finally 
		{
			endCompoundUndoable();
		}
	}
	
	/**
     * The old table is replaced by the new table in all of the mappings.
     * 
     * @param oldTable     ITable: The old table.
     * @param newTable 	   ITable: The new table.
     * @param columnsMap   Map: The mapping of columns from the old to the new
     *                     table.
     */
	protected void replaceTargetMappings(ITable oldTable, ITable newTable,
			Map columnsMap)
	{
		startCompoundUndoable();
		try
		{
			List<IQuery> lQueries = this.getAllQueries();
			for (int i = 0; i < lQueries.size(); i++)
			{
				IQuery query = lQueries.get(i);
				List lChangedMappings = new ArrayList();
				IMapping[] aMappings = query.getSelectResults().getMappings();
				IColumn[] aNewColumns = newTable.getColumns();
				for (int iMap = 0; iMap < aMappings.length; iMap++)
				{
					IMapping mapping = aMappings[iMap];
					IColumn[] aColumns = mapping.getTargets();
					for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
					{
						IColumn column = aColumns[iColumn];
						// An explicit entry in columnsMap takes precedence over matching by name.
						if (columnsMap != null && ((IColumn)columnsMap.get(aColumns[iColumn])) != null)
						{
							mapping.replaceTargetColumn(column, (IColumn)columnsMap.get(aColumns[iColumn]));
							lChangedMappings.add(mapping);
						}
						else
						{
							if (oldTable.containsColumn(column))
							{
								int iNewColumn = 0;
								// Name matching is case-sensitive when quoting is needed or the
								// new table is quoted.
								boolean bCaseSenistive = isQuotingNeeded() || newTable.isQuoted();
								while (iNewColumn < aNewColumns.length)
								{
									IColumn newColumn = aNewColumns[iNewColumn];
									// A new column qualifies only if it has the same type and a
									// length not greater than the old column's. Example: old NAME
									// with length 20 matches a new NAME with length 15, but not
									// one with length 30.
									if (column.equalsName(newColumn, bCaseSenistive)
											&& column.getLength() >= newColumn.getLength()
											&& column.getType() == newColumn.getType())
									{
										mapping.replaceTargetColumn(column, newColumn);
										lChangedMappings.add(mapping);
										break;
									}
									else
									{
										iNewColumn++;
									}
								}
							}
							else
							{
								// A target column that is not from the old table keeps the
								// mapping.
								lChangedMappings.add(mapping);
							}
						}
					}
				}
				// One-to-one mappings left unchanged in this query are removed. Other mapping
				// types are kept even when unmatched.
				for (int iMap = 0; iMap < aMappings.length; iMap++)
				{
					IMapping mapping = aMappings[iMap];
					if (lChangedMappings.indexOf(mapping) == -1)
					{
						if ("ONETOONE".equals(mapping.getType())) //$NON-NLS-1$
						{
							query.getSelectResults().removeMapping(mapping);
						}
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
	 * Replaces the references to the old column with the new column in all of the queries.
	 * 
	 * @param aOldColumns The old columns whose references are to be replaced.
	 * @param aNewColumns The new columns that replace the old columns.
	 */
	 public void replaceTargetColumns(IColumn[] aOldColumns, IColumn[] aNewColumns)
    {
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().replaceTargetColumns(aOldColumns, aNewColumns);
		}
    }

	/**
	 * Removes all column references to the given source table from the model.
	 *
	 * @param tbl The table whose column references are to be removed from this model.
	 */
	public void removeSourceTableFromMappings(ITable tbl)
	{
		// An alias is resolved so the query lookup matches through containsAliasedTable.
		if (tbl instanceof ISourceTable)
		{
			tbl = ((ISourceTable)tbl).getAliasedTable();
		}
		List<IQuery> lQueries = this.findQueriesContainingSourceTable(tbl);
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().removeSourceTableFromMappings(tbl);
		}
	}

	/**
	 * Removes all references in the model to the given column.
	 *
	 * @param column The column whose references are to be removed from the model.
	 */
	public void removeSourceColumnFromMappings(IColumn column)
	{
		// A null column is ignored.
		if (column != null)
		{
			ITable table = column.getTable();
			if (table instanceof ISourceTable)
			{
				table = ((ISourceTable)table).getAliasedTable();
			}
			List<IQuery> lQueries = this.findQueriesContainingSourceTable(table);
			for (int i = 0; i < lQueries.size(); i++)
			{
				IQuery query = lQueries.get(i);
				query.getSelectResults().removeSourceColumnFromMappings(column);
			}
		}
	}

	/**
	 * Removes all column references to the given table from the model.
	 *
	 * @param tbl The table whose column references are to be removed from this model.
	 */
	public void removeTargetTableFromMappings(ITable tbl)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().removeTargetTableFromMappings(tbl);
		}
	}

	/**
	 * Removes all references in the model to the given column.
	 *
	 * @param column The column whose references are to be removed from the model.
	 */
	public void removeTargetColumnFromMappings(IColumn column)
	{
		List<IQuery> lQueries = this.getAllQueries();
		for (int i = 0; i < lQueries.size(); i++)
		{
			IQuery query = lQueries.get(i);
			query.getSelectResults().removeTargetColumnFromMappings(column);
		}
	}

	/**
	 * Return all of the mappings defined for this model, as a list.  This method should be used
	 * instead of {@link #getMappings()}!
	 *
	 * @return The list of column mappings defined for this model.
	 *
	 * @see #getMappings()
	 */
	public List getMappingsList()
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().getMappingsList();
		}
		return new ArrayList();
	}

	/**
	 * Creates and adds a mapping to the model. This should not be called directly
	 * because a mapping from this model cannot be directly added back into this
	 * model.
	 *
	 * @param aSources The source columns for the mapping.
	 * @param aTargets The target columns for the mapping.
	 *
	 * @return The IMapping created.
	 *
	 * @see #addMapping(IMapping)
	 */
	public IMapping addMapping(IColumn[] aSources, IColumn[] aTargets)
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().addMapping(aSources, aTargets);
		}
		return null;
	}

	/**
	 * Adds the mapping to the model.
	 *
	 * @param aSourceColumns The source columns for the mapping.
	 * @param aTargetColumns Target columns.
	 * @param sType This mapping's type.
	 * @param oExpression The expression to be used when defining this column mapping.
	 *
	 * @return IMapping
	 */
	public IMapping addMapping(IColumn[] aSourceColumns, IColumn[] aTargetColumns, String sType, IExpression oExpression)
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().addMapping(aSourceColumns, aTargetColumns, sType, oExpression);
		}
		return null;
	}

	/**
	 * Adds the mapping to the model.
	 *
	 * @param mapping The mapping to be added to the model.
	 */
	public void addMapping(IMapping mapping)
	{
		if (this.getQuery() != null)
		{
			this.getQuery().getSelectResults().addMapping(mapping);
		}
	}

	/**
	 * Adds the mapping to the model at the index specified.
	 *
	 * @param iMapping Index where the mapping should be added.
	 * @param mapping The mapping to be added to the model.
	 */
	public void addMapping(int iMapping, IMapping mapping)
	{
		if (this.getQuery() != null)
		{
			this.getQuery().getSelectResults().addMapping(iMapping, mapping);
		}
	}

	/**
	 * Remove the mapping from the model.
	 *
	 * @param mapping The mapping to be removed from the model.
	 */
	public void removeMapping(IMapping mapping)
	{
		if (this.getQuery() != null)
		{
			this.getQuery().getSelectResults().removeMapping(mapping);
		}
	}

	/**
	 * Determines whether the given mapping is contained in the model.
	 *
	 * @param mapping The mapping to be searched for.
	 *
	 * @return <code>true</code> if the mapping is contained in the model, <code>false</code> otherwise.
	 */
	public boolean containsMapping(IMapping mapping)
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().containsMapping(mapping);
		}
		return false;
	}

	/**
	 * Returns all of the columns defined by all tables attached to this model that
	 * should be excluded from mapping.
	 *
	 * @return All of the columns defined by all tables attached to this model that
	 * should be excluded from mapping.
	 */
	public IColumn[] getColumnsExcludedFromMapping()
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().getColumnsExcludedFromMapping();
		}
		return new IColumn[0];
	}

	/**
	 * Returns all of the columns defined by all tables attached to this model that
	 * should be excluded from mapping, as a list.
	 *
	 * @return All of the columns defined by all tables attached to this model that
	 * should be excluded from mapping, as a list.
	 */
	public List getListOfColumnsExcludedFromMapping()
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().getListOfColumnsExcludedFromMapping();
		}
		return new ArrayList();
	}

	/**
	 * Returns all of the columns defined by all tables attached to this model that
	 * should be excluded from propagation.
	 *
	 * @return All of the columns defined by all tables attached to this model that
	 * should be excluded from propagation.
	 */
	public IColumn[] getColumnsExcludedFromPropagation()
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().getColumnsExcludedFromPropagation();
		}
		return new IColumn[0];
	}

	/**
	 * Returns all of the columns defined by all tables attached to this model that
	 * should be excluded from propagation, as a list.
	 *
	 * @return All of the columns defined by all tables attached to this model that
	 * should be excluded from propagation, as a list.
	 */
	public List getListOfColumnsExcludedFromPropagation()
	{
		if (this.getQuery() != null)
		{
			return this.getQuery().getSelectResults().getListOfColumnsExcludedFromPropagation();
		}
		return new ArrayList();
	}

	/**
	 * Does nothing for this transform.
	 * 
	 * @param table The table to connect.
	 * @param portIndex The index of the table in the connectedSources list.
	 */
	public void connectDataSource(IDataObject table, int portIndex)
	{
	}

	/**
	 * Does nothing for this transform.
	 * 
	 * @param table The table to disconnect.
	 * @param portIndex The index of the table in the connectedSources list.
	 */
	public void disconnectDataSource(IDataObject table, int portIndex)
	{
	}
	
	/**
	 * Get all of the query source tables for all QueryObjects.
	 * 
	 * @return an array of ISourceTables.
	 */
	public ISourceTable[] getAllQuerySourceTables()
	{
		//all the query source tables
		//there are no joinedQueries. All "joins" are via the set operators
		List<ISourceTable> lAllQuerySources = new ArrayList<ISourceTable>();
		// m_lSetOperators is assigned only after super(...) returns in the constructor, and this
		// guard keeps the method usable before then.
		if (m_lSetOperators != null)
		{
			for(int i = 0; i < m_lSetOperators.size(); i++)
			{
				ISetOperator setOperator = (ISetOperator)m_lSetOperators.get(i);
				if (setOperator.getFirstQueryTable() != null)
				{
					ISourceTable table = setOperator.getFirstQueryTable();
					// A query sitting in one operator's second slot and the next operator's first
					// slot is seen twice, and contains() keeps one copy.
					if (!lAllQuerySources.contains(table))
					{
						lAllQuerySources.add(table);
					}
				}
				if (setOperator.getSecondQueryTable() != null)
				{
					ISourceTable table = setOperator.getSecondQueryTable();
					if (!lAllQuerySources.contains(table))
					{
						lAllQuerySources.add(table);
					}
				}
			}
		}
		
		return lAllQuerySources.toArray(new ISourceTable[lAllQuerySources.size()]);
	}
	
	/**
	 * Find all of the queries in the set operators and return them in a list.
	 * 
	 * @return a List of IQueries
	 */
	private List<IQuery> getAllQueries()
	{
		List<IQuery> lQueries = new ArrayList<IQuery>();
		
		for(int i = 0; i < m_lSetOperators.size(); i++)
		{
			ISetOperator setOperator = (ISetOperator)m_lSetOperators.get(i);
			// Queries without a source table are left out. A query shared by neighbouring
			// operators is listed once.
			if (setOperator.getFirstQueryTable() != null)
			{
				IQuery query = setOperator.getFirstQuery();
				if (!lQueries.contains(query))
				{
					lQueries.add(query);
				}
			}
			if (setOperator.getSecondQueryTable() != null)
			{
				IQuery query = setOperator.getSecondQuery();
				if (!lQueries.contains(query))
				{
					lQueries.add(query);
				}
			}
		}
		
		return lQueries;		
	}
	
	/**
	 * Sets the code description to be used on the code file.
	 * 
	 * @param sCreateDescripion String The description to be added to the code.
	 */
	public void setCreateDescription(String sCreateDescripion)
	{	
		if (m_sCreateDescription.equals(sCreateDescripion))
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetCreateDescriptionUndoable(m_sCreateDescription, sCreateDescripion));
		}
		m_sCreateDescription = sCreateDescripion;
		fireModelChangedEvent("SQLJoinTransformMOdel:CreateDescriptionChanged", null); //$NON-NLS-1$
	}
	
	/**
	 * Get the description desired for the create statement in the code, if it exists.
	 * @return String the description to be used in the create.
	 */
	public String getCreateDescription()
	{
		return m_sCreateDescription;
	}
	
	/**
	 * Sets the additional options added to the PROC SQL statement.
	 *
	 * @param sOptions The SQL options.
	 */
	public void setSQLOptions(String sOptions)
	{	
		if (m_sSQLOptions.equals(sOptions))
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetSQLOptionsUndoable(m_sSQLOptions, sOptions));
		}
		m_sSQLOptions = sOptions;
		fireModelChangedEvent("SQLJoinTransformModel:SqlOptionsChanged", null); //$NON-NLS-1$
	}
	
	/**
	 * Gets the additional options added to the PROC SQL statement.
	 *
	 * @return String
	 */
	public String getSQLOptions()
	{
		return m_sSQLOptions;
	}
	/**
	 * setTargetPassThru
	 *
	 * Sets the targetIsPassThru value.
	 *
	 * @param bTargetPassThru boolean
	 */
	public void setTargetPassThru(boolean bTargetPassThru)
	{
		if (m_bTargetIsPassThru == bTargetPassThru)
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetTargetPassThruUndoable(m_bTargetIsPassThru, bTargetPassThru));
		}
		m_bTargetIsPassThru = bTargetPassThru;
		fireModelChangedEvent("SQLJoinTransformModel:TargetPassThroughChanged", null); //$NON-NLS-1$
		// Target pass-through availability is recomputed after every real change.
		updateTargetTableTypesAttributes();
	}

    /**
     * isTargetPassThru
     *
     * Returns the targetIsPassThru value.
     *
     * @return boolean
     */
	public boolean isTargetPassThru()
	{
		return m_bTargetIsPassThru;
	}
	
	/**
	 * Set the String representing the action to take on the target table
	 * before Passthru processesing takes place.
	 * @param String
	 */
	public void setPreTargetPassThruAction(String sPreTargetPassThruAction)
	{
		if (m_sPreTargetPassThruAction.equals(sPreTargetPassThruAction))
		{
			return;
		}
		// Values outside PRETARGET_PASSTHRU_VALUES become "delete". If the action is already
		// "delete", nothing changes and no event or undo edit is produced.
		if (!Arrays.asList(PRETARGET_PASSTHRU_VALUES).contains(sPreTargetPassThruAction))
		{
		    ModelLogger.getDefaultLogger().debug("Invalid value has been given, " + sPreTargetPassThruAction + ", forcing the value to be the default."); //$NON-NLS-1$ //$NON-NLS-2$
		    if (m_sPreTargetPassThruAction.equalsIgnoreCase("delete")) //$NON-NLS-1$
		    {
		    	return;
		    }
			sPreTargetPassThruAction="delete"; //$NON-NLS-1$
		}
		// The undo edit records the value after coercion, so redo replays it unchanged.
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetPreTargetPassThruActionUndoable(m_sPreTargetPassThruAction, sPreTargetPassThruAction));
		}
		m_sPreTargetPassThruAction = sPreTargetPassThruAction;
		fireModelChangedEvent("SQLJoinTransformModel:TargetPassThroughActionChanged", null); //$NON-NLS-1$
	}

	/**
	 * Get the String representing the action to take on the target table
	 * before Passthru processesing takes place.
	 * @return String
	 */
	public String getPreTargetPassThruAction()
	{
		return m_sPreTargetPassThruAction;
	}
	
	/**
	 * setSuggestSortMergeJoin
	 *
	 * Set the magic option so that MAGIC=102 (Adding Sort/Merge join)
	 * is added to the SPDS options.
	 *
	 * @param  boolean
	 */
	public void setSuggestSortMergeJoin(boolean bSuggestSortMerge)
	{
		if (m_bSuggestSortMergeJoin == bSuggestSortMerge)
		{
			return;
		}
		if (this.isUndoSupported())
		{
	       this.undoableEditHappened(new SetSuggestSortMergeJoinUndoable(m_bSuggestSortMergeJoin, bSuggestSortMerge));
		}
		m_bSuggestSortMergeJoin = bSuggestSortMerge;
		fireModelChangedEvent("SQLJoinTransformModel:SuggestSortMergeChanged", null); //$NON-NLS-1$
	}

    /**
     * isSuggestSortMergeJoin
     *
     * Whether or not we have a sort/merge join
     *
     * @return boolean
     */
	public boolean isSuggestSortMergeJoin()
	{
		return m_bSuggestSortMergeJoin;
	}

	/**
	 * Whether or not validation of the transform is available.
	 * 
	 * @return boolean <code>true</code> as this transform can be validated.
	 */
	public boolean isValidateAvailable()
	{
		return true;
	}
	
	/**
	 * Get is Debug
	 * @return boolean
	 */
	public boolean isDebug()
	{
		return m_bIsDebug;
	}
	
	/**
	 * Set is Debug.
	 * @param bDebug debug to set.
	 */
	public void setIsDebug(boolean bDebug)
	{
		if (m_bIsDebug == bDebug)
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetDebugUndoable(m_bIsDebug, bDebug));
		}
		m_bIsDebug = bDebug;
		fireModelChangedEvent("SQLJoinTransformModel:DebugChanged", null); //$NON-NLS-1$
	}
	
	/**
	 * setBufferSize
	 *
	 * A legal value for the BUFFERSIZE option in PROC SQL.
	 *
	 * @param  String
	 */
	public void setBufferSize(String sBufferSize)
	{
		if (m_sBufferSize.equals(sBufferSize))
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetBufferSizeUndoable(m_sBufferSize, sBufferSize));
		}
		m_sBufferSize = sBufferSize;
		fireModelChangedEvent("SQLJoinTransformModel:BufferSizeChanged", null); //$NON-NLS-1$
	}

	/**
	 * getBufferSize
	 *
	 * A legal value for the BUFFERSIZE option in PROC SQL.
	 *
	 * @return String
	 */
	public String getBufferSize()
	{
		return m_sBufferSize;
	}

	/**
	 * setMaxInputRows
	 *
	 * A legal value for the INOBS option in PROC SQL.
	 *
	 * @param  String
	 */
	public void setMaxInputRows(String sMaxInputRows)
	{
		if (m_sMaxInputRows.equals(sMaxInputRows))
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetMaxInputRowsUndoable(m_sMaxInputRows, sMaxInputRows));
		}
		m_sMaxInputRows = sMaxInputRows;
		fireModelChangedEvent("SQLJoinTransformModel:InObsChanged", null); //$NON-NLS-1$
	}
	/**
	 * getMaxInputRows
	 *
	 * A legal value for the INOBS option in PROC SQL.
	 *
	 * @return String
	 */
	public String getMaxInputRows()
	{
		return m_sMaxInputRows;
	}
	
	/**
	 * setMaxOutputRows
	 *
	 * A legal value for the OUTOBS option in PROC SQL.
	 *
	 * @param  String
	 */
	public void setMaxOutputRows(String sMaxOutputRows)
	{
		if (m_sMaxOutputRows.equals(sMaxOutputRows))
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetMaxOutputRowsUndoable(m_sMaxOutputRows, sMaxOutputRows));
		}
		m_sMaxOutputRows = sMaxOutputRows;
		fireModelChangedEvent("SQLJoinTransformModel:OutobsChanged", null); //$NON-NLS-1$
	}
	/**
	 * getMaxOutputRows
	 *
	 * A legal value for the OUTOBS option in PROC SQL.
	 *
	 * @return String
	 */
	public String getMaxOutputRows()
	{
		return m_sMaxOutputRows;
	}
	
	/**
	 * setThreads
	 *
	 * A legal value for the THREADS option in PROC SQL.
	 *
	 * @param  String
	 */
	public void setThreads(String sThreads)
	{
		if (m_sThreads.equals(sThreads))
		{
			return;
		}
		// Values outside THREAD_VALUES become "systemdefault". If the value is already the
		// default, nothing changes.
		if (!Arrays.asList(THREAD_VALUES).contains(sThreads))
		{
			ModelLogger.getDefaultLogger().debug("An invalid value has been given, " + sThreads + ", forcing the value to be the default."); //$NON-NLS-1$ //$NON-NLS-2$
			if (m_sThreads.equalsIgnoreCase("systemdefault")) //$NON-NLS-1$
			{
				return;
			}
			sThreads = "systemdefault"; //$NON-NLS-1$
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetThreadsUndoable(m_sThreads, sThreads));
		}
		m_sThreads = sThreads;
		fireModelChangedEvent("SQLJoinTransformModel:ThreadsChanged", null); //$NON-NLS-1$
	}

	/**
	 * getThreads
	 *
	 * A legal value for the THREADS option in PROC SQL.
	 *
	 * @return String
	 */
	public String getThreads()
	{
		return m_sThreads;
	}

	/**
	 * setSPDSParallelJoin
	 *
	 * A legal value for the SPDS parallel join option.
	 *
	 * @param  String
	 */
	public void setSPDSParallelJoin(String sSPDSParallelJoin)
	{
		if (m_sSPDSParallelJoin.equals(sSPDSParallelJoin))
		{
			return;
		}
		// Values outside SPDS_PARALLEL_VALUES become "systemdefault". If the value is already the
		// default, nothing changes.
		if (!Arrays.asList(SPDS_PARALLEL_VALUES).contains(sSPDSParallelJoin))
		{
			ModelLogger.getDefaultLogger().debug("Invalid value has been given, " + sSPDSParallelJoin + ", forcing the value to be the default."); //$NON-NLS-1$ //$NON-NLS-2$
			if (m_sSPDSParallelJoin.equalsIgnoreCase("systemdefault")) //$NON-NLS-1$
			{
				return;
			}
			sSPDSParallelJoin = "systemdefault"; //$NON-NLS-1$
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetSPDSParallelJoinUndoable(m_sSPDSParallelJoin, sSPDSParallelJoin));
		}
		m_sSPDSParallelJoin = sSPDSParallelJoin;
		fireModelChangedEvent("SQLJoinTransformModel:SpdsParallelJoinChanged", null); //$NON-NLS-1$
	}

	/**
	 * getSPDSParallelJoin
	 *
	 * A legal value for the SPDS parallel join option.
	 *
	 * @return String
	 */
	public String getSPDSParallelJoin()
	{
		return m_sSPDSParallelJoin;
	}

	/**
	 * setSPDSOptions
	 *
	 * @param  String
	 */
	public void setSPDSOptions(String sSPDSOptions)
	{	
		// Compared ignoring case, so a change in letter case alone is not stored and fires no
		// event.
		if (m_sSPDSOptions.equalsIgnoreCase(sSPDSOptions))
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetSPDSOptionsUndoable(m_sSPDSOptions, sSPDSOptions));
		}
		m_sSPDSOptions = sSPDSOptions;
	   fireModelChangedEvent("SQLJoinTransformModel:AdditionalSpdsOptionsChanged", null); //$NON-NLS-1$
	}
	
	/**
	 * getSPDSOptions
	 *
	 * @return String
	 */
	public String getSPDSOptions()
	{
		return m_sSPDSOptions;
	}
	
	/**
	 * Auto join is not supported by this transform, so this does nothing.
	 *
	 * @param bAutoJoin ignored.
	 */
    public void setAutoJoinEnabled(boolean bAutoJoin)
	{
		return;
	}

    /**
     * isAutoJoinEnabled
     *
     * @return boolean
     */
	public boolean isAutoJoinEnabled()
	{
		return false;
	}	
	
	/**
	 * Method invoked to update the source tables types attributes to the transform.
	 */
	protected void updateSourceTableTypesAttributes()
	{
		try
		{
			// Flagged tables are moved first so the SPDS and pass-through checks read their moved
			// attributes. The finally block resets them.
			ISourceTable[] st = getAllQuerySourceTables();
			for (int i = 0; i < st.length; i++)
			{
				ISourceTable table = st[i];
				if (table.isMoveTableToUploadLibrary())
				{
					table.moveTable();
				}
			}
			IPhysicalTable[] srcTables = new IPhysicalTable[st.length];
			// Both flags start true and any source can clear them. With no source tables, nothing
			// clears them before the server check.
			boolean spds = true;
			boolean passthru = true;
			for (int i = 0; i < st.length; i++)
			{
				ISourceTable table = st[i];
				if (!table.isSPDSTable())
				{
					spds = false;
				}
				if (!table.isPassThruSupported())
				{
					passthru = false;
				}
				else
				{
					// Only pass-through-capable tables are recorded. If any source is not capable,
					// passthru is already false and the array is not used.
					srcTables[i] = (IPhysicalTable)table.getAliasedTable();
				}
			}
			if (passthru)
			{
				try
				{
					// Pass-through also requires the sources to have equal deployed components on
					// the execution server.
					passthru = TableUtil.hasEqualDeployedComponents(this.getExecutionServer(), srcTables);
				}
				catch (BadLibraryDefinitionException e)
				{
	                ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException", e); //$NON-NLS-1$
	                passthru = false;
				}
			}
			this.setSPDSTables(spds);
			this.setPassThruEnabled(passthru);
			// Target pass-through depends on the enabled flag just set, so it is recomputed
			// afterwards.
			this.updateTargetTableTypesAttributes();
		}
		finally 
		{
			fixMovedTables();
		}
	}
	
	/**
	 * Update the transforms DBMS type, which will base it's value
	 * off the source tables.
	 *
	 */
	protected void updateDBMSType()
	{
		// The DBMS type follows the sources only when pass-through is both allowed and chosen.
		// Otherwise the default type is used.
		if (this.isPassThruEnabled() && this.isPassThru())
		{
			ISourceTable[] srcs = this.getAllQuerySourceTables();
			ISourceTable sourceTable = null;
			// The first source whose aliased table is set decides the type.
			for (int i = 0; i < srcs.length; i++)
			{
				IPhysicalTable table = (IPhysicalTable)srcs[i].getAliasedTable();
				if (table != null)
				{
					sourceTable = srcs[i];
					break;
				}
			}
			if (sourceTable != null)
			{
				try 
				{
					if(sourceTable.isMoveTableToUploadLibrary())
					{
						sourceTable.moveTable();
					}
					this.setDBMSType(((IPhysicalTable)sourceTable.getAliasedTable()).getDBMSType());
				}
				finally
				{
					fixMovedTables();
				}
			}
			else
			{
				this.setDBMSType(DBMSTypeFactory.getDefaultType());
			}
		}
		else
		{
			this.setDBMSType(DBMSTypeFactory.getDefaultType());
		}	
	}
	
	/**
	 * Get the "isTargetPassThruEnabled" flag.
	 * @return boolean
	 */
	public boolean isTargetPassThruEnabled()
	{
		return m_bTargetPassThruEnabled;
	}
	
	/**
	 * Set the "isTargetPassThruEnabled" flag.
	 * 
	 * @param targetPassThruEnabled boolean. boolean flag to set targetPassThruEnabled.
	 */
	private void setTargetPassThruEnabled(boolean targetPassThruEnabled)
	{
		// This flag is derived, yet changes to it still record an undo edit.
		if (m_bTargetPassThruEnabled == targetPassThruEnabled)
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetTargetPassThruEnabledUndoable(m_bTargetPassThruEnabled, targetPassThruEnabled));
		}
		m_bTargetPassThruEnabled = targetPassThruEnabled;
		fireModelChangedEvent("SQLJoinTransformModel:TargetPassThruChanged", null); //$NON-NLS-1$
	}
	
	/**
	 * Fix the moved attribute of the source tables.
	 * 
	 */
	private void fixMovedTables()
	{
		ISourceTable[] srcs = this.getAllQuerySourceTables();
		for (int i = 0; i < srcs.length; i++)
		{
			ISourceTable table = srcs[i];
			if (table.isMoved())
			{
				table.resetAttributes();
			}
		}
	}
	
	/**
	 * Get if the tables are SPDS.
	 * @return boolean.
	 */
	public boolean isSPDSQuery()
	{
		return m_bSPDSTables;
	}
	
	/**
	 * Set the SPDSTables.
	 * @param spdsTables boolean.
	 */
	private void setSPDSTables(boolean spdsTables)
	{
		if (m_bSPDSTables == spdsTables)
		{
			return;
		}
		if (this.isUndoSupported())
		{
		   this.undoableEditHappened(new SetSPDSTablesUndoable(m_bSPDSTables, spdsTables));
		}
		m_bSPDSTables = spdsTables;
		fireModelChangedEvent("SQLJoinTransformModel:SPDSSourceTablesChanged", null); //$NON-NLS-1$
	}
	
	/**
	 * Update the targeted tables types attributes to the transform.
	 */
	protected void updateTargetTableTypesAttributes()
	{
		IDataObject[] targets = this.getDataTargets();
		boolean targetPassThru = this.isPassThruEnabled();
		// Only the first target is considered. A missing target or one that is not a physical
		// table disables target pass-through.
		if ( targets.length > 0 && targets[0] instanceof IPhysicalTable)
		{
			IPhysicalTable table = (IPhysicalTable)targets[0];
			targetPassThru = targetPassThru && table.getDBMSType().isPassThroughSupported();
		}
		else
		{
			targetPassThru = false;
		}
		this.setTargetPassThruEnabled(targetPassThru);
	}
	
	/**
	 * Get the transform table option objects for all of the source and target tables.
	 * @return ITransformTableOptions[]
	 */
	public ITransformTableOptions[] getTableOptionObjects()
	{
		List lTableOptions = new ArrayList();
		ISourceTable[] sources = this.getAllQuerySourceTables();
		for (ISourceTable source : sources)
		{
			lTableOptions.add(source.getTransformSourceTableOption());
		}
		// The data target, when present, must be a physical table because of the cast.
		IPhysicalTable target = (IPhysicalTable)getDataTarget();
		if (target != null)
		{
			ITransformTableOptions options = getTableOptionObject(target, false, super.getTableOptionObjects());
			if (options != null)
			{
				lTableOptions.add(options);
			}
		}
		return (ITransformTableOptions[])lTableOptions.toArray(new ITransformTableOptions[lTableOptions.size()]);
	}
	
	/**
	 * Get the Query.
	 * @return IQuery
	 */
	public IQuery getQuery()
	{
		// The transform's single "query" is the first operator's first query. Mapping, clause and
		// target-propagation methods act on it alone. Returns null when there are no operators.
		if ( m_lSetOperators.size() > 0)
		{
			return ((ISetOperator)m_lSetOperators.get(0)).getFirstQuery();
		}
		else
		{
		 return null ;
		}
	}
	
	/**
	 * Get the data target.
	 * @return IDataObject
	 */
	public IDataObject getDataTarget()
	{
		if ( this.getDataTargetsCount() > 0)
		{
			return this.getDataTargets()[0];
		}
		else
		{
		 return null ;
		}
	}

	/**
	 * Add a new clause of the type specified.  If the clause already exists, this does nothing and returns the current
	 * clause identified by the specified type.
	 * 
	 * @param type The type of clause being added.
	 * 
	 * @return The newly added clause.
	 */
	public IClause addClause(ClauseType type)
	{
		// Requires at least one operator, since getQuery() is not null-checked here.
		return getQuery().addClause(type);
	}

	/**
	 * Remove the specified clause from the model.
	 * 
	 * @param clause The clause to be removed.
	 */
	public void removeClause(IClause clause)
	{
		// Requires at least one operator, like addClause.
		getQuery().removeClause(clause);
	}

	/**
	 * Return the clause of the specified type.
	 * 
	 * @param type The type of clause.
	 * 
	 * @return The clause identified by the specified type.
	 */
	public IClause getClause(ClauseType type)
	{
		// Requires at least one operator, like addClause.
		return getQuery().getClause(type);
	}

	/**
	 * Return all of the clauses supported for this query.
	 * 
	 * @return an empty array, as this transform has no clauses of its own.
	 */
	public IClause[] getClauses()
	{
		List<IClause> lClauses = new ArrayList<IClause>();
		return lClauses.toArray(new IClause[lClauses.size()]);
	}

	/**
	 * Does nothing for this transform.
	 * 
	 * @param source
	 */
	public void removeSQLSource(ISQLSource source)
	{
	}

	/**
	 * Does nothing for this transform.
	 * 
	 * @param source
	 */
	public void addSQLSource(ISQLSource source)
	{
	}

    /**
     * Does nothing for this transform.
     * 
     * @param query The query with which to associate this source.
     */
	public void setParentQuery(IQuery query)
	{
	}

	/**
	 * Get the parent query for the source.
	 * 
	 * @return IQuery.
	 */
	public IQuery getParentQuery()
	{
		return this.getQuery();
	}

	/**
	 * Return the type of this clause.
	 * 
	 * @return The type of this clause.
	 */
	public ClauseType getClauseType()
	{
		return ClauseType.FROM;
	}
	
	/**
	 * Get the default DBIDirectExec value.
	 * @return String
	 */
	protected String getDefaultDBIDirectExecValue()
	{
	    return "DBIDIRECTEXEC"; //$NON-NLS-1$
	}
	
	/**
	 * Create the option model for the transform
	 * @return IPromptModel 
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws FileNotFoundException
	 * @throws ServerConnectionException
	 * @throws ServiceException
	 * @throws MdException
	 */
	protected IPromptModel createOptionModel() 
		throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
	{
		IPromptModel model = new cSetOperatorsOptionModel(this);
		// The DBI direct exec option is made visible with this transform's default value. It is
		// skipped when the model has no such prompt.
		IPromptDefinitionValue dbiDefinition = model.getPromptDefinitionValue("OPTION_DBI_DIRECT_EXEC"); //$NON-NLS-1$
	    if (dbiDefinition != null)
	    {
	    	dbiDefinition.setHidden(false);
			dbiDefinition.setDefaultValue(getDefaultDBIDirectExecValue());
	    }
		return model;
	}
	
	/**
	 * @see ISQLTransform#getGeneratedCode(ICodeSegment, boolean)
	 * @param codeSegment ISegment.
	 * @param validateCode boolean.
	 * @return ISegment.
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean validateCode)
		throws CodegenException, MdException, RemoteException, 
		BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		// Emits target preparation, optional SPDS and debug setup, and one PROC SQL step that
		// writes the set-operator chain into the target. Clean-up, index rebuilds and return-code
		// checks follow. With validateCode the step is noexec against a unique work table name,
		// and table moves, target preparation, the spdssqlr macro, index creation and condition
		// checks are skipped. Requires a data target and at least one data source, since both are
		// dereferenced without a null or length check.
		super.getGeneratedCode(codeSegment, validateCode);
		
		IPhysicalTable target = (IPhysicalTable)getDataTarget();
		
		ISourceTable[] sourceTables = getAllQuerySourceTables();
        List<ISourceTable> movedSourceTables = new ArrayList<ISourceTable>();
		// Tables are moved to the upload library before any server call so that later code reads
		// their moved attributes. Each moved table is remembered so its clean-up code can be
		// written after quit.
		if (!validateCode)
		{
			// Move all of the necessary tables before we make any calls to the server.
			for (int i = 0; i < sourceTables.length; i++)
	        {
				ISourceTable table = sourceTables[i];
	            if (table.isMoveTableToUploadLibrary())
	            {
	            	table.moveTableToUploadLibrary(codeSegment);
	                movedSourceTables.add(table);
	            }
	        }
		}

		boolean passthru = this.isPassThru();
		// Both pass-through flags are user settings. They are narrowed for this run only and
		// restored in the finally block, so generation never leaves them changed.
		boolean targetPassthru = m_bTargetIsPassThru;
        try
        {
			boolean isDebug = isDebug();
			if (passthru)
			{
	        	// A requested source pass-through is dropped when the current sources do not allow
	        	// it.
	        	this.setPassThru(isPassThruEnabled());
			}
			if (targetPassthru)
			{	
				// Target pass-through survives only when source pass-through survived and the
				// target supports it. It is never switched on here when the user had it off.
				m_bTargetIsPassThru = isPassThru() && m_bTargetPassThruEnabled;
			}
			boolean targetIsView = target.isView();
			// A pass-through table target is prepared in its own macro before PROC SQL. With
			// "delete" the table is deleted and recreated. Otherwise an existence check is
			// followed by the create call and, in the %else branch, deletion of all rows.
			if ( !validateCode && m_bTargetIsPassThru && !targetIsView)
			{
				codeSegment.addSourceCode("%macro etls_prepareTarget();\n")  //$NON-NLS-1$
					.indent();
				if ("delete".equals(m_sPreTargetPassThruAction)) //$NON-NLS-1$
				{
					// Delete the target table.
					genTableDelete(codeSegment, target);
					// Create the table.
					target.getDBMSType().create(codeSegment, target, false, false, false, false, "", null); //$NON-NLS-1$
					codeSegment.addSourceCode("%let etls_tableExist = 0;\n\n");  //$NON-NLS-1$
				}
				else
				{
					target.genTableExist(codeSegment);
					target.getDBMSType().create(codeSegment, target, true, false, false, false, "", this);  //$NON-NLS-1$
					codeSegment.addSourceCode("%else; \n") //$NON-NLS-1$
						.addSourceCode("%do;\n")  //$NON-NLS-1$
						.indent();
					target.getDBMSType().deleteAllRows(codeSegment, target, true);
					codeSegment.unIndent()
						.addSourceCode("%end;\n\n"); //$NON-NLS-1$
				}
				codeSegment.unIndent()
					.addSourceCode("%mend etls_prepareTarget;\n")	 //$NON-NLS-1$
					.addSourceCode("%etls_prepareTarget;\n\n"); //$NON-NLS-1$
			}
			else if ((!m_bTargetIsPassThru || targetIsView) && !validateCode)
			{
				// Non-pass-through targets and views are always deleted first, whatever the
				// pre-target action says, because they are rebuilt with create below.
				genTableDelete(codeSegment, target);
			}
			  	
			// Create the spdssqlr macro variable.
			boolean hasSPDSOptions = isDebug || 
				   !"".equals(m_sSPDSOptions) ||  //$NON-NLS-1$
				   !"".equals(m_sMaxInputRows) || //$NON-NLS-1$
				   !"".equals(m_sMaxOutputRows); //$NON-NLS-1$
			
			// The current sastrace, fullstimer and sql_ip_trace settings are saved in macro
			// variables before the debug options change them. They are restored after quit.
			if (isDebug)
			{
				codeSegment.addSourceCode("%let etls_sasTrace = %sysfunc(getoption(sastrace));\n") //$NON-NLS-1$
					.addSourceCode("%let etls_fullSTimer = %sysfunc(getoption(fullstimer));\n") //$NON-NLS-1$
					.addSourceCode("%let etls_sqlIpTrace = %sysfunc(getoption(sql_ip_trace));\n") //$NON-NLS-1$
					.genDebugOptionCode();
			}

			//Set the SPDSSQLR macro.
			if (!validateCode)
			{
				// spdssqlr is defined only for non-pass-through runs where every source is SPDS.
				// When no SPDS-related option is set it is still defined, but empty.
				// hasSPDSOptions is true when debug is on or when the SPDS options, inobs or
				// outobs text is non-empty. The sort/merge flag alone does not make it true.
				if (!isPassThru() && m_bSPDSTables && hasSPDSOptions)
				{
					codeSegment.addSourceCode("%let spdssqlr = "); //$NON-NLS-1$
					if (isDebug)
					{
						codeSegment.addSourceCode(" _method"); //$NON-NLS-1$
					}
					// If MAX_INPUT_ROWS has been set, add it to the SPDS in-line view code
					if (!"".equals(m_sMaxInputRows)) //$NON-NLS-1$
					{
						codeSegment.addSourceCode(" inobs = ") //$NON-NLS-1$
							.addSourceCode(m_sMaxInputRows);
					}
					
					// If MAX_OUTPUT_ROWS has been set, add it to the SPDS inline view code
					if (!"".equals(m_sMaxOutputRows)) //$NON-NLS-1$
					{
						codeSegment.addSourceCode(" outobs = ") //$NON-NLS-1$
							.addSourceCode(m_sMaxOutputRows);
					}
	        		
					// If MAGIC is 'Yes', add magic = 102
					if (m_bSuggestSortMergeJoin)
					{	
						codeSegment.addSourceCode(" magic = 102"); //$NON-NLS-1$
					}

					// If some SPDS options have been set, add them to the inline view code
					if (!"".equals(m_sSPDSOptions)) //$NON-NLS-1$
					{	
						codeSegment.addSourceCode("\n") //$NON-NLS-1$
							.indent()
							.addSourceCode(m_sSPDSOptions)
							.addSourceCode("\n") //$NON-NLS-1$
							.unIndent();
					}
					codeSegment.addSourceCode(";\n\n");  //$NON-NLS-1$
				}
	        	else if ( !isPassThru() && m_bSPDSTables && !hasSPDSOptions )
				{
					codeSegment.addSourceCode("%let spdssqlr = ;\n\n");  //$NON-NLS-1$
				}
			}

	        // With validateCode, noexec is added so the statement is checked but not run.
	        codeSegment.addSourceCode("proc sql"); //$NON-NLS-1$
	        if (validateCode)
	        {
	        	codeSegment.addSourceCode(" noexec"); //$NON-NLS-1$
	        }
			if (isDebug)
			{
				codeSegment.addSourceCode(" _method"); //$NON-NLS-1$
			}
	        // Buffer size is tested after trimming but written as entered.
	        if (!"".equals(m_sBufferSize.trim())) //$NON-NLS-1$
	        {
	            codeSegment.addSourceCode(" buffersize = ") //$NON-NLS-1$
	            	.addSourceCode(m_sBufferSize);
	        }
			// If MAX_INPUT_ROWS has been set, add it to the JOIN code
	        if (!"".equals(m_sMaxInputRows)) //$NON-NLS-1$
	        {
				codeSegment.addSourceCode(" inobs = ") //$NON-NLS-1$
					.addSourceCode(m_sMaxInputRows);
	        }
			
			// If MAX_OUTPUT_ROWS has been set, add it to the JOIN code
			if (!"".equals(m_sMaxOutputRows)) //$NON-NLS-1$
			{
				codeSegment.addSourceCode(" outobs = ") //$NON-NLS-1$
					.addSourceCode(m_sMaxOutputRows);
			}
	        // If THREADS has been set to anything but System Default, add it to the JOIN code
	        if (!"systemdefault".equalsIgnoreCase(m_sThreads)) //$NON-NLS-1$
	        {
	            // Any threads value other than "systemdefault" (in any case) is written as is.
	            codeSegment.addSourceCode(" ") //$NON-NLS-1$
	                .addSourceCode(m_sThreads);
	        }
	        // If any SQL options have been set, add them to the JOIN code
	        if (m_sSQLOptions.trim().length() > 0)
	        {
	            codeSegment.addSourceCode("\n") //$NON-NLS-1$
	            	.indent()
					.addSourceCode(m_sSQLOptions)
					.addSourceCode("\n") //$NON-NLS-1$
					.unIndent();
			}
			
			codeSegment.addSourceCode(";\n") //$NON-NLS-1$
				.indent(); 
			// The first data source supplies the DBMS type used for all connect, execute, commit
			// and disconnect code. The cast requires it to be a physical table.
			IPhysicalTable sourceTable = (IPhysicalTable)getDataSources()[0];
	        
			if (isPassThru()  && sourceTable != null)
			{
				sourceTable.getDBMSType().genConnect(codeSegment, sourceTable);
			}
	
			// This block runs under the same condition as the non-empty spdssqlr branch above. It
			// repeats inobs, outobs, the extra SPDS options and magic inside an execute block
			// through a reset statement.
			if (sourceTable != null && !isPassThru() && m_bSPDSTables && hasSPDSOptions)
			{
				// Build a string for the SPDS options
				sourceTable.getDBMSType().genExecuteBegin(codeSegment, sourceTable, ""); //$NON-NLS-1$
				
				codeSegment.addSourceCode("reset\n").indent(); //$NON-NLS-1$
				if (isDebug) 
				{
					codeSegment.addSourceCode(" _method\n"); //$NON-NLS-1$
				}
				// If MAX_INPUT_ROWS has been set, add it to the SPDS in-line view code
				if (!"".equals(m_sMaxInputRows)) //$NON-NLS-1$
				{
					codeSegment.addSourceCode(" inobs = ").addSourceCode(m_sMaxInputRows).addSourceCode("\n");  //$NON-NLS-1$//$NON-NLS-2$
				}
					
				// If MAX_OUTPUT_ROWS has been set, add it to the SPDS inline view code
				if (!"".equals(m_sMaxOutputRows)) //$NON-NLS-1$
				{
					codeSegment.addSourceCode(" outobs = ").addSourceCode(m_sMaxOutputRows).addSourceCode("\n");  //$NON-NLS-1$//$NON-NLS-2$
				}
				// If some SPDS options have been set, add them to the inline view code
				if (!"".equals(m_sSPDSOptions)) //$NON-NLS-1$
				{	
					codeSegment.addSourceCode(" ").addSourceCode(m_sSPDSOptions).addSourceCode("\n"); //$NON-NLS-1$//$NON-NLS-2$
				}
	        		
				// If MAGIC is 'Yes', add magic = 102
				if (m_bSuggestSortMergeJoin)
				{	
					codeSegment.addSourceCode(" magic = 102\n"); //$NON-NLS-1$
				}
				codeSegment.unIndent();
				sourceTable.getDBMSType().genExecuteEnd(codeSegment, sourceTable, ""); //$NON-NLS-1$
			}
			
	        // Creating work tables are never implemented as pass through.  Views are always created with the
	        // create statement whereas tables can created with either create table or insert into.
            boolean useCreateSyntax = !m_bTargetIsPassThru || target.isView();
            
			// With target pass-through, an execute block opens on the source table's connection,
			// so the create or insert below runs inside it. The block is closed after the
			// set-operator code.
			if (m_bTargetIsPassThru)
			{
				// Begin the pass-through execute block for the target
				sourceTable.getDBMSType().genExecuteBegin(codeSegment, sourceTable, ""); //$NON-NLS-1$
			}
			
			// Check for a create decription, if one exists, inserted into the code. 
			String desc = this.getCreateDescription();
			if (desc.length() > 0)
			{
				codeSegment.addCommentLine(desc);
			}
	        
	        // Begin a Create Table as or Insert Into statement.
			if (useCreateSyntax)
			{
				// A view or a non-pass-through table uses "create ... as". A pass-through table
				// uses "insert into" because the prepare-target macro has already handled the
				// table.
				codeSegment.addSourceCode("create").addSourceCode(target.isView() ? " view " : " table "); //$NON-NLS-1$//$NON-NLS-2$
			}
			else
			{
			    codeSegment.addSourceCode("insert into "); //$NON-NLS-1$
			}
			
			// During validation the target name is replaced by a unique work table name in the
			// target's library.
			String targetName = !validateCode ? target.getFullNameQuotedAsNeeded(codeSegment, m_bTargetIsPassThru) 
                                        		: target.getLibref(codeSegment.getCurrentServer()) + "." + codeSegment.getUniqueWorkTableName(); //$NON-NLS-1$
			codeSegment.addSourceCode(targetName);
			// Print the target table options 
			StringBuffer targetOptions = getQuery().getTargetTableOptions();  
			// Get the data options.
			ITransformTableOptions targetOptionModel = getTableOptionObject(target, false);  
			String targetDataOptions = targetOptionModel.getTableOptions(false, "", targetOptions.toString(),  //$NON-NLS-1$
				codeSegment.getCurrentServer());
			
			// Table options in parentheses are written only for non-pass-through targets. A
			// pass-through target gets only the text of its AdditionalOptions prompt.
			if (!m_bTargetIsPassThru && targetOptions != null && targetDataOptions.length() > 0)
			{
				codeSegment.addSourceCode("\n").addSourceCode("(").indent().addSourceCode("\n").addSourceCode(targetDataOptions).unIndent().addSourceCode("\n").addSourceCode(")"); 	 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$   //$NON-NLS-5$ 
			}
			// Pass through has additional options to add
			else if (m_bTargetIsPassThru)
			{
				PhysicalTablePromptModelCollection optionModel = targetOptionModel.getOptionModel();
				if (optionModel != null)
				{
					IPromptDefinitionValue definition =  optionModel.findDefinition("AdditionalOptions"); //$NON-NLS-1$
					if (definition != null)
					{
						try
						{
							codeSegment.addSourceCode(optionModel.getOptionsString(new IPromptDefinitionValue[] { definition }, 
							null, null));
						}
						catch (ServerConnectionException e)
						{
							// Prompt server failures are rethrown as ServerException, which this
							// method declares.
							throw new ServerException(e);
						}
						catch (ServiceException e)
						{
							throw new ServerException(e);
						}
					}
				}
			}
			if (useCreateSyntax)
			{
				codeSegment.addSourceCode(" as"); //$NON-NLS-1$
			}
			codeSegment.addSourceCode("\n"); //$NON-NLS-1$
	        
	        
	        // Generate the code for the set operator queries.
	        for (int i = 0; i < m_lSetOperators.size(); i++)
			{
				ISetOperator oSetOperator = (ISetOperator)m_lSetOperators.get(i);
				
				boolean isFirstSetOperator = false;
				
				if (i == 0)
				{
					isFirstSetOperator = true;
					// Create a passthrough section of the code to create one select
    				// statement that connects to the database
					if (isPassThru() && !m_bTargetIsPassThru)
					{
						// For source-only pass-through, one select-from-connection wrapper opens
						// around the whole chain. It is built from the first query's pass-through
						// select list.
						sourceTable.getDBMSType().genBeginSelectAllFromConnect(codeSegment, sourceTable, ((BaseQuery)oSetOperator.getFirstQuery()).getSelectResultsForPassthru(codeSegment));
					}
				}
	
				// Each operator is told whether the next one opens a parenthesis and whether it is
				// the only operator.
				boolean doesNextOneHaveParenthesis = false;
				
				if (i + 1 <= m_lSetOperators.size() - 1)
				{
					doesNextOneHaveParenthesis = ((ISetOperator)m_lSetOperators.get(i + 1)).hasParenthesis();
				}
				
				oSetOperator.getGeneratedCode(codeSegment, isPassThru(), isFirstSetOperator, doesNextOneHaveParenthesis, (m_lSetOperators.size() == 1));
			}
			// See if there is a need to end a select statement
	        if (isPassThru() && !m_bTargetIsPassThru)
			{
	        	// Closes the wrapper opened at the first operator.
	        	codeSegment.unIndent();
				sourceTable.getDBMSType().genEndSelectAllFromConnect(codeSegment, sourceTable);
			}
	        
	    	// Closes the target execute block opened before the create or insert.
	    	if (isPassThru() && m_bTargetIsPassThru && sourceTable != null)
	    	{
	    		codeSegment.addSourceCode("\n"); //$NON-NLS-1$
	    		sourceTable.getDBMSType().genExecuteEnd(codeSegment, sourceTable, ""); //$NON-NLS-1$
	    	}
	    	
	        // Disconnect off the databse
	    	if (isPassThru() && sourceTable != null)
			{
				// Every pass-through run commits and disconnects after the statement.
				sourceTable.getDBMSType().genExecuteCommit(codeSegment, sourceTable, ""); //$NON-NLS-1$
	    		sourceTable.getDBMSType().genDisconnect(codeSegment, sourceTable);
			}
		
	        // End the main section of the SQL code
			if (!isPassThru())
			{
    			// Only the non-pass-through statement is closed with a semicolon here. The
    			// pass-through paths end through the DBMS type calls above.
    			codeSegment.addSourceCode(";\n");  //$NON-NLS-1$
			}
			codeSegment.unIndent()
				.addSourceCode("quit;\n\n"); //$NON-NLS-1$
	        codeSegment.genPushDownMacroCode();
			if (isDebug)
			{	
				// Restores the options saved before PROC SQL.
				codeSegment.addSourceCode("options sql_ip_trace = &etls_sqlIpTrace sastrace = \"&etls_sasTrace\" &etls_fullSTimer ; \n\n");  //$NON-NLS-1$
			}
	        // Generate any rc specific code.
	        codeSegment.genRCSetCall("&sqlrc");  //$NON-NLS-1$
			// Clean-up runs only for tables moved at the start, and none are moved when
			// validating.
			for (int i = 0; i < movedSourceTables.size(); i++)
	        {
	            ISourceTable table = movedSourceTables.get(i);
	            table.genCleanUpMovedTableCode(codeSegment);
	        }
			
			// Indexes and constraints are rebuilt only on a real run with the "delete" action, for
			// a table (not a view) that has any.
			if (isGenerateIndexesOnTargetTables() && !validateCode)
			{
				IDBMSType targetType = target.getDBMSType();
				if ("delete".equals(m_sPreTargetPassThruAction) && !target.isView() //$NON-NLS-1$
				 && (targetType.hasConstraints(target) || targetType.hasIndexes(target)))
				{
					codeSegment.addSourceCode("%macro etls_completeTarget();\n")  //$NON-NLS-1$
						.indent();
					targetType.createIndexes2(codeSegment, target, null, ""); //$NON-NLS-1$
					targetType.createConstraints(codeSegment, target);
					codeSegment.unIndent()
						.addSourceCode("%mend etls_completeTarget;\n")	 //$NON-NLS-1$
						.addSourceCode("%etls_completeTarget;\n\n"); //$NON-NLS-1$
				}
			}
			// The return-code condition macro follows the rc set call and is not written when
			// validating.
			if (!validateCode)
			{
				genCodeConditionCheck(codeSegment);
			}
        }
        finally 
        {
            // Restoring in finally keeps the user's pass-through settings even when generation
            // throws. fixMovedTables then resets every source table still marked as moved.
            this.setPassThru(passthru);
            m_bTargetIsPassThru = targetPassthru;
            fixMovedTables();
        }
		return codeSegment;
	}
	
	/**
	 * Generate any code regarding the setting of the rc from the code.
	 * @param codeSegment ICodeSegment to add the code to.
	 */
	protected void genCodeConditionCheck(ICodeSegment codeSegment) 
		throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
	{
		IConditionActionSet[] conditionActions = this.getConditionActionSets();
		// With no condition-action sets, no macro is written at all.
		if (conditionActions.length == 0)
		{
			return;
		}
        codeSegment.addCommentLine(RB.getStringResource("SQLJoinTransformModel.RCCheck.msg.txt")); //$NON-NLS-1$
		codeSegment.addSourceCode( "%macro etls_sqlRcCheck; \n").indent(); //$NON-NLS-1$
		for (int iEvent = 0; iEvent < conditionActions.length; iEvent++)
		{
			IConditionActionSet lEvent = conditionActions[iEvent];
			String eventRole = lEvent.getUniqueIdentifier();
			// Only the three roles registered in createConditionActionSetTemplates produce code,
			// and any other set is skipped. Each becomes a condition call on trans_rc followed by
			// a %do; ... %end; block of its actions.
			if ( "DIS_SETSUCCESS".equals(eventRole) //$NON-NLS-1$
				|| "DIS_SETWARN".equals(eventRole) //$NON-NLS-1$
				|| "DIS_SETERROR".equals(eventRole)) //$NON-NLS-1$
			{
				ICondition lEventCondition = lEvent.getCondition();
				codeSegment.addSourceCode(lEventCondition.getConditionMacroCall("trans_rc") + "\n"); //$NON-NLS-1$//$NON-NLS-2$
				codeSegment.addSourceCode("%do; \n").indent(); //$NON-NLS-1$
				IConditionAction[] actions = lEvent.getActions();
				for (int iAction = 0; iAction < actions.length; iAction++)
				{
					codeSegment.addSourceCode(actions[iAction].getActionMacroCall(getJob().isUsingNLSDateFormat(), codeSegment));
				}
				codeSegment.unIndent().addSourceCode("%end; \n\n"); //$NON-NLS-1$
			}
		}
		codeSegment.unIndent().addSourceCode("%mend etls_sqlRcCheck; \n") //$NON-NLS-1$ 
					.addSourceCode("%etls_sqlRcCheck; \n\n"); //$NON-NLS-1$
	}
	
	/**
	 * Create the condition action set templates that are used in the transform.
	 */
	protected void createConditionActionSetTemplates()
	{
		// Called from the constructor before m_lSetOperators exists, so overrides must not use the
		// set operators.
		getDefinedConditionActionSetUniqueIds().add("DIS_SETSUCCESS"); //$NON-NLS-1$
		getDefinedConditionActionSetUniqueIds().add("DIS_SETWARN"); //$NON-NLS-1$
		getDefinedConditionActionSetUniqueIds().add("DIS_SETERROR"); //$NON-NLS-1$
	}
	
	/**
	 * This class is used to hold the metadata xml description of one of
	 * the transform options, as well as a collection of all of the prompts and their current values.
	 *
	 * @see BasePromptModel
	 * @see IPromptModel
	 */
	protected class cSetOperatorsOptionModel extends BaseDataTransformPromptModel
	{
		/**
		 * Constructor, models the options for the given transform.
		 *
		 * @param model The transform model that owns this object.
		 *
		 * @exception IOException
		 * @exception ParserConfigurationException
		 * @exception SAXException
		 * @exception FileNotFoundException
		 * @exception ServiceException
		 * @exception ServerConnectionException
		 */
		public cSetOperatorsOptionModel(SQLSetOperatorsTransformModel model) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException, MdException
		{
			super(model.getModel(), model);
		}
		
		/**
		 * Read the prompts file and definitions and fill this prompt group.
		 *
		 * @exception IOException Unable to complete parse all of the data (especially the user readable xml) files.
		 * @exception ParserConfigurationException Unable to parse definition xml document.
		 * @exception SAXException  Unable to parse definition xml document.
		 * @exception FileNotFoundException Unable to find the xml definitions.
		 */
		protected PromptGroupInterface getPromptGroup()
			throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
		{
			PromptGroupInterface grp = super.getPromptGroup();
			// The set-operators template group is combined with the base group, with the template
			// passed first.
			PromptGroupInterface grp1 = createPromptGroup(cSetOperatorsOptionModel.class.getResource("res/Options_SQLSetOperators_Template.xml")); //$NON-NLS-1$
			return combinePromptGroups(grp1, grp);
		}
		/**
		 * Set the values into the option model based on the values in the transformation model.
		 *
		 * @throws RemoteException Unable to open dialog.
		 * @throws MdException Unable to open dialog.
		 * @throws ServiceException Unable to open dialog.
		 * @throws ServerConnectionException Unable to open dialog.
		 */
		protected void setValuesFromModel() throws RemoteException, MdException, ServiceException, ServerConnectionException
		{
			super.setValuesFromModel();
			SQLSetOperatorsTransformModel transform = (SQLSetOperatorsTransformModel)getOwner();
			// Option names must match the property names saved to and loaded from the metadata.
			// Booleans are shown as "YES" or "NO".
			setOptionValue(PROPERTY_NAME_PASSTHRU, transform.isPassThru() ? OPTIONS_TRUE : OPTIONS_FALSE);
			setOptionValue(PROPERTY_NAME_TARGET_PASSTHRU, transform.isTargetPassThru() ? OPTIONS_TRUE : OPTIONS_FALSE);
			setOptionValue(PROPERTY_NAME_SQL_OPTIONS, transform.getSQLOptions());
			setOptionValue(PROPERTY_NAME_BUFFER_SIZE, transform.getBufferSize());
			setOptionValue(PROPERTY_NAME_INOBS, transform.getMaxInputRows());
			setOptionValue(PROPERTY_NAME_OUTOBS, transform.getMaxOutputRows());
			setOptionValue(PROPERTY_NAME_THREADS, transform.getThreads());
			setOptionValue(PROPERTY_NAME_SPDS_OPTIONS, transform.getSPDSOptions());
			setOptionValue(PROPERTY_NAME_PRETARGETPASSTHRUACTION, transform.getPreTargetPassThruAction());
			setOptionValue(PROPERTY_NAME_DEBUG, transform.isDebug() ? OPTIONS_TRUE : OPTIONS_FALSE);
		}

		/**
		 * Create the model listener to be used when adding a model listener to the transform model.
		 * @return IModelListener
		 */
		protected IModelListener createModelListener()
		{
			return new cSetOperatorsModelChangeListener();
		}
		
		/**
		 * Creates the value changed listener needed to maintain the integrity of
		 * the model.
		 * @return IPromptValueChangeListener to be applied to the option model.
		 */
		public IPromptValueChangeListener createChangeListener()
		{
			return new SetOperatorsTransformValueChangedListener((SQLSetOperatorsTransformModel)getOwner(), this);
		}
		
		/**
		 * This class is used to update the prompt model based on changes that occur in
		 * its owning model.  'Listeners' listen for change events, such as an incoming
		 * metadata property change, and respond appropriately.
		 *
		 * @see IModelListener
		 */
		private class cSetOperatorsModelChangeListener extends BaseDataTransformModelListener
		{
			/**
			 * Constructor, sets the model and model object to listen for changes to.
			 */
			public cSetOperatorsModelChangeListener()
			{
				super(cSetOperatorsOptionModel.this.getOwner(), cSetOperatorsOptionModel.this);
			}

			/**
			 * This method is invoked when the listener is notified of a change in the model
			 * object.  It is used to turn off listening during a programmatic change
			 * that requires value change events to be ignored, and respond to the
			 * change.
			 *
			 * @param ev Contains details describing the model change that occurred.
			 */
			public void modelChanged(ModelEvent ev)
			{
				
				// Events from other model objects are ignored.
				if (ev.getModelObject() != this.getModelObject())
				{
					return;
				}
				super.modelChanged(ev);
				// Listening is turned off so the option values set below raise no value-change
				// events that would call the setters again. The finally block turns it back on.
				getPromptModel().setListeningForChanges(false);

				String type = ev.getType();
			    
				try
				{
				    if (type.equals("SQLJoinTransformModel:PassThroughChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_PASSTHRU, SQLSetOperatorsTransformModel.this.isPassThru() ? OPTIONS_TRUE : OPTIONS_FALSE);
				    }
				    else if (type.equals("SQLJoinTransformModel:TargetPassThroughChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_TARGET_PASSTHRU, SQLSetOperatorsTransformModel.this.isTargetPassThru() ? OPTIONS_TRUE : OPTIONS_FALSE);
				    }
				    else if (type.equals("SQLJoinTransformModel:SqlOptionsChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_SQL_OPTIONS, SQLSetOperatorsTransformModel.this.getSQLOptions());
				    }
				    else if (type.equals("SQLJoinTransformModel:BufferSizeChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_BUFFER_SIZE, SQLSetOperatorsTransformModel.this.getBufferSize());
				    }
				    else if (type.equals("SQLJoinTransformModel:InObsChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_INOBS, SQLSetOperatorsTransformModel.this.getMaxInputRows());
				    }
				    else if (type.equals("SQLJoinTransformModel:OutobsChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_OUTOBS, SQLSetOperatorsTransformModel.this.getMaxOutputRows());
				    }
				    else if (type.equals("SQLJoinTransformModel:ThreadsChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_THREADS, SQLSetOperatorsTransformModel.this.getThreads());
				    }
				    else if (type.equals("SQLJoinTransformModel:AdditionalSpdsOptionsChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_SPDS_OPTIONS, SQLSetOperatorsTransformModel.this.getSPDSOptions());
				    }
				    else if (type.equals("SQLJoinTransformModel:TargetPassThroughActionChanged")) //$NON-NLS-1$
				    {
						cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_PRETARGETPASSTHRUACTION, SQLSetOperatorsTransformModel.this.getPreTargetPassThruAction());
				    }
				    else if (type.equals("SQLJoinTransformModel:DebugChanged")) //$NON-NLS-1$
				    {
				        cSetOperatorsOptionModel.this.setOptionValue(PROPERTY_NAME_DEBUG, SQLSetOperatorsTransformModel.this.isDebug() ? OPTIONS_TRUE : OPTIONS_FALSE);
				    }
				}
				catch (RemoteException exc)
				{
					// Failures are logged, not rethrown, so one failed option update does not stop
					// model event delivery.
					ModelLogger.getDefaultLogger().error("RemoteException", exc); //$NON-NLS-1$
				}
				catch (MdException exc)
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

		/**
		 * This class is used to respond to any changes to the values when using the transform editor,
		 * in order to support undo and redo functionality.
		 *
		 * @see BaseDataTransformValueChangedListener
		 */
		private class SetOperatorsTransformValueChangedListener extends BaseDataTransformValueChangedListener
		{
			/**
			 * Default constructor.
			 */
			public SetOperatorsTransformValueChangedListener(SQLSetOperatorsTransformModel transformModel, IPromptModel promptModel)
			{
				super(transformModel, promptModel);
			}

			/**
			 * This method is invoked when either an option cell or description cell (in the advanced
			 * editing mode) has its value changed in the dialog.
			 *
			 * @param event The event object that describes the underlying event that occurred in the dialog.
			 */
			public void promptValueChanged(PromptValueChangeEventInterface event)
			{
				// Dialog changes are ignored while the model pushes its own values into the
				// prompts.
				if (!isListeningForChanges())
				{
					return;
				}
				// The base handling and the setter call below form one undo step.
				this.getOwner().getModel().startCompoundUndoable();
				try
				{
					super.promptValueChanged(event);
					PromptDefinitionInterface def = event.getPromptDefinition();
					String optionName = def.getPromptName();
					Object value = m_model.getOptionValue(def.getPromptName());
					// A missing value is treated as "". Boolean options compare against "YES", so
					// a missing value sets them false.
					if (value == null)
					{
						value = ""; //$NON-NLS-1$
					}
					
					if (optionName.equals(PROPERTY_NAME_BUFFER_SIZE))
					{
					    SQLSetOperatorsTransformModel.this.setBufferSize(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_INOBS))
					{
					    SQLSetOperatorsTransformModel.this.setMaxInputRows(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_OUTOBS))
					{
					    SQLSetOperatorsTransformModel.this.setMaxOutputRows(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_PASSTHRU))
					{
					    SQLSetOperatorsTransformModel.this.setPassThru(value.equals(OPTIONS_TRUE));
					}
					else if (optionName.equals(PROPERTY_NAME_PRETARGETPASSTHRUACTION))
					{
					    SQLSetOperatorsTransformModel.this.setPreTargetPassThruAction(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_SPDS_OPTIONS))
					{
					    SQLSetOperatorsTransformModel.this.setSPDSOptions(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_SQL_OPTIONS))
					{
					    SQLSetOperatorsTransformModel.this.setSQLOptions(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_TARGET_PASSTHRU))
					{
					    SQLSetOperatorsTransformModel.this.setTargetPassThru(value.equals(OPTIONS_TRUE));
					}
					else if (optionName.equals(PROPERTY_NAME_THREADS))
					{
					    SQLSetOperatorsTransformModel.this.setThreads(value.toString());
					}
					else if (optionName.equals(PROPERTY_NAME_DEBUG))
					{
					    SQLSetOperatorsTransformModel.this.setIsDebug(value.equals(OPTIONS_TRUE));
					}
				}
				finally 
				{
					this.getOwner().getModel().endCompoundUndoable();
					// Listening is re-enabled on the transform's prompt model even if a setter
					// threw.
					SQLSetOperatorsTransformModel.this.getPromptModel().setListeningForChanges(true);
					// set the button toolbar last
					cSetOperatorsOptionModel.this.setChanged(true);
				}
			}
		}
	}
	
	/**
	 * This class is used to handle undo requests for the create Description does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetCreateDescriptionUndoable extends AbstractUndoableEdit
	{
		private String m_oldCreateDescription;
		private String m_newCreateDescription;

		/**
		 * Constructor
		 *
		 * @param oldCreateDescription String.
		 */
		public SetCreateDescriptionUndoable(String oldCreateDescription, String newCreateDescription)
		{
			m_oldCreateDescription = oldCreateDescription;
			m_newCreateDescription  = newCreateDescription;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			// Undo and redo go through the public setters, so value checks and change events apply
			// again.
			setCreateDescription(m_oldCreateDescription);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setCreateDescription(m_newCreateDescription);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the SQLOptions does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetSQLOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_oldSQLOptions;
		private String m_newSQLOptions;

		/**
		 * Constructor
		 *
		 * @param oldSQLOptions String.
		 */
		public SetSQLOptionsUndoable(String oldSQLOptions, String newSQLOptions)
		{
			m_oldSQLOptions = oldSQLOptions;
			m_newSQLOptions  = newSQLOptions;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setSQLOptions(m_oldSQLOptions);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setSQLOptions(m_newSQLOptions);
		}
	}

	/**
	 * This class is used to handle undo requests for the TargetIsPassThru does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetTargetPassThruUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldTargetPassThru;
		private boolean m_newTargetPassThru;

		/**
		 * Constructor
		 *
		 * @param oldTargetPassThru boolean.
		 */
		public SetTargetPassThruUndoable(boolean oldTargetPassThru, boolean newTargetPassThru)
		{
			m_oldTargetPassThru = oldTargetPassThru;
			m_newTargetPassThru  = newTargetPassThru;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setTargetPassThru(m_oldTargetPassThru);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setTargetPassThru(m_newTargetPassThru);
		}
	}

	/**
	 * This class is used to handle undo requests for the PreTargetPassThruAction does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetPreTargetPassThruActionUndoable extends AbstractUndoableEdit
	{
		private String m_oldTargetPassThruAction;
		private String m_newTargetPassThruAction;

		/**
		 * Constructor
		 *
		 * @param oldTargetPassThruAction String.
		 */
		public SetPreTargetPassThruActionUndoable(String oldTargetPassThruAction, String newTargetPassThruAction)
		{
			m_oldTargetPassThruAction = oldTargetPassThruAction;
			m_newTargetPassThruAction  = newTargetPassThruAction;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setPreTargetPassThruAction(m_oldTargetPassThruAction);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setPreTargetPassThruAction(m_newTargetPassThruAction);
		}
	}
	
	/**
	 *  This class is used to handle undo requests for the SuggestSortMergeJoin does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetSuggestSortMergeJoinUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldSuggestSortMergeJoin;
		private boolean m_newSuggestSortMergeJoin;

		/**
		 * Constructor
		 *
		 * @param oldSuggestSortMergeJoin boolean.
		 */
		public SetSuggestSortMergeJoinUndoable(boolean oldSuggestSortMergeJoin, boolean newSuggestSortMergeJoin)
		{
			m_oldSuggestSortMergeJoin = oldSuggestSortMergeJoin;
			m_newSuggestSortMergeJoin  = newSuggestSortMergeJoin;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setSuggestSortMergeJoin(m_oldSuggestSortMergeJoin);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setSuggestSortMergeJoin(m_newSuggestSortMergeJoin);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the BufferSize does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetBufferSizeUndoable extends AbstractUndoableEdit
	{
		private String m_oldBufferSize;
		private String m_newBufferSize;

		/**
		 * Constructor
		 *
		 * @param oldBufferSize String.
		 */
		public SetBufferSizeUndoable(String oldBufferSize, String newBufferSize)
		{
			m_oldBufferSize = oldBufferSize;
			m_newBufferSize  = newBufferSize;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setBufferSize(m_oldBufferSize);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setBufferSize(m_newBufferSize);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the MaxInputRow does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetMaxInputRowsUndoable extends AbstractUndoableEdit
	{
		private String m_oldInObs;
		private String m_newInObs;

		/**
		 * Constructor
		 *
		 * @param oldInObs String.
		 */
		public SetMaxInputRowsUndoable(String oldInObs, String newInObs)
		{
			m_oldInObs = oldInObs;
			m_newInObs  = newInObs;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setMaxInputRows(m_oldInObs);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setMaxInputRows(m_newInObs);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the MaxOutputRow does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetMaxOutputRowsUndoable extends AbstractUndoableEdit
	{
		private String m_oldOutObs;
		private String m_newOutObs;

		/**
		 * Constructor
		 *
		 * @param oldOutObs String.
		 */
		public SetMaxOutputRowsUndoable(String oldOutObs, String newOutObs)
		{
			m_oldOutObs = oldOutObs;
			m_newOutObs  = newOutObs;
		}

		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setMaxOutputRows(m_oldOutObs);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setMaxOutputRows(m_newOutObs);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the Threads does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetThreadsUndoable extends AbstractUndoableEdit
	{
		private String m_oldThreads;
		private String m_newThreads;

		/**
		 * Constructor
		 *
		 * @param oldThreads String.
		 */
		public SetThreadsUndoable(String oldThreads, String newThreads)
		{
			m_oldThreads = oldThreads;
			m_newThreads  = newThreads;
		}
		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setThreads(m_oldThreads);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setThreads(m_newThreads);
		}
	}

	/**
	 * This class is used to handle undo requests for the SPDSParallelJoin does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetSPDSParallelJoinUndoable extends AbstractUndoableEdit
	{
		private String m_oldSPDSParallelJoin;
		private String m_newSPDSParallelJoin;

		/**
		 * Constructor
		 *
		 * @param oldSPDSParallelJoin String.
		 */
		public SetSPDSParallelJoinUndoable(String oldSPDSParallelJoin, String newSPDSParallelJoin)
		{
			m_oldSPDSParallelJoin = oldSPDSParallelJoin;
			m_newSPDSParallelJoin  = newSPDSParallelJoin;
		}
		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setSPDSParallelJoin(m_oldSPDSParallelJoin);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setSPDSParallelJoin(m_newSPDSParallelJoin);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the SPDSOptions does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetSPDSOptionsUndoable extends AbstractUndoableEdit
	{
		private String m_oldSPDSOptions;
		private String m_newSPDSOptions;

		/**
		 * Constructor
		 *
		 * @param oldSPDSOptions String.
		 */
		public SetSPDSOptionsUndoable(String oldSPDSOptions, String newSPDSOptions)
		{
			m_oldSPDSOptions = oldSPDSOptions;
			m_newSPDSOptions  = newSPDSOptions;
		}
		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setSPDSOptions(m_oldSPDSOptions);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setSPDSOptions(m_newSPDSOptions);
		}
	}
	
	/**
	 *  This class is used to handle undo requests for the Debug does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetDebugUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldDebug;
		private boolean m_newDebug;

		/**
		 * Constructor
		 *
		 * @param oldDebug boolean.
		 */
		public SetDebugUndoable(boolean oldDebug, boolean newDebug)
		{
			m_oldDebug = oldDebug;
			m_newDebug  = newDebug;
		}
		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setIsDebug(m_oldDebug);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setIsDebug(m_newDebug);
		}
	}
	
	/**
	 *  This class is used to handle undo requests for the SPDSTables does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetSPDSTablesUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldSPDSTables;
		private boolean m_newSPDSTables;

		/**
		 * Constructor
		 *
		 * @param oldSPDSTables boolean.
		 */
		public SetSPDSTablesUndoable(boolean oldSPDSTables, boolean newSPDSTables)
		{
			m_oldSPDSTables = oldSPDSTables;
			m_newSPDSTables  = newSPDSTables;
		}
		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			setSPDSTables(m_oldSPDSTables);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setSPDSTables(m_newSPDSTables);
		}
	}
	
	/**
	 * This class is used to handle undo requests for the Target PassThru does.
	 *
	 * @see AbstractUndoableEdit
	 */
	private class SetTargetPassThruEnabledUndoable extends AbstractUndoableEdit
	{
		private boolean m_oldTargetPassThruEnabled;
		private boolean m_newTargetPassThruEnabled;

		/**
		 * Constructor
		 *
		 * @param oldTargetPassThruEnabled boolean.
		 */
		public SetTargetPassThruEnabledUndoable(boolean oldTargetPassThruEnabled, boolean newTargetPassThruEnabled)
		{
			m_oldTargetPassThruEnabled = oldTargetPassThruEnabled;
			m_newTargetPassThruEnabled  = newTargetPassThruEnabled;
		}
		/**
		 * Undo the change to the model.
		 */
		public void undo()
		{
			super.undo();
			// Goes through the private setter, so undo also fires the change event.
			setTargetPassThruEnabled(m_oldTargetPassThruEnabled);
		}

		/**
		 * Redo the undone change to the model.
		 */
		public void redo()
		{
			super.redo();
			setTargetPassThruEnabled(m_newTargetPassThruEnabled);
		}
	}
}
