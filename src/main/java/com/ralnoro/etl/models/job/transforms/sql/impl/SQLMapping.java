package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.Text;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the mapping from an expression to a column in SQL.
 * 
 */
public class SQLMapping extends BaseMapping
{

	/**
	 * @param ID
	 *            The ID to be assigned to this object. This may be null to
	 *            indicate that one should be generated.
	 * @param model The model to which this object belongs.
	 * @param parent The parent object of this Mapping.
	 */
	public SQLMapping(String ID, IModel model, ISelectResultsContainer parent)
	{
		super(ID, model);
		// The parent provides the parent query for new expressions and, cast to
		// SelectResultsContainer, the source-table lookup used when loading sources.
		m_parent = parent;
	}

	/**
	 * Overridden to handle NotifyEvents from the BaseExpression.  If the source
	 * of the NotifyEvent is an instance of ICaseStatement or ISubquery, then a
	 * corresponding ModelChangedEvent is fired so that interested listeners are
	 * notified to the modification to the Mapping.
	 *
	 * @see com.ralnoro.etl.models.job.IMapping#notify(NotifyEvent)
	 */
	public void notify(NotifyEvent ev)
	{
		Object source = ev.getSource();		
		// Only event type 1 is translated. A case statement or subquery source both produce the
		// same ExpressionChanged event with this mapping as payload. The base class always sees
		// the event.
		if (ev.getType() == 1) {
			// Process CaseStatement events
			if (source instanceof ICaseStatement) {
				fireModelChangedEvent("Mapping:ExpressionChanged", this); //$NON-NLS-1$
			}
			// Process Subqueries
			if (source instanceof ISubquery) {
				fireModelChangedEvent("Mapping:ExpressionChanged", this); //$NON-NLS-1$
			}
		}
		super.notify(ev);
	}
	
	/**
	 * @see com.ralnoro.etl.models.job.IMapping#createNewExpression()
	 */
	public IExpression createNewExpression()
	{
	    // The text operand and its text expression are both created with this mapping's ID and
	    // attached to the parent query.
	    ITextOperand expr = getModel().getObjectFactory().createNewSQLTextOperand(getID(), m_parent.getParentQuery());
	    ITextExpression text = getModel().getObjectFactory().createNewSQLTextExpression(getID(), m_parent.getParentQuery());
	    expr.setTextExpression(text);
	    return expr;
	}
	
	/**
	 * Calls setExpression on super, then removes ourself as a NotifyListener
	 * on the old expression and registers as a NotifyListener on the new
	 * expression (if the expression is a CaseStatement or a Subquery).
	 *
	 * @see com.ralnoro.etl.models.job.IMapping#setExpression(com.ralnoro.etl.models.job.IExpression)
	 */
	public void setExpression(IExpression expression)
	{
		// The old expression is captured before the base call replaces it, so the listener can be
		// removed from it.
		IExpression oldExpr = getExpression();
		
		super.setExpression(expression);

		// Remove old Case Statement or Subquery from listeners list
		if (oldExpr != null) {
			// The listener is removed from any previous expression, whatever its type.
			oldExpr.removeNotifyListener(this);
		}
		
		// Add new CaseStatement or Subquery to listeners list
		IExpression newExpr = getExpression();
		// The mapping listens only to case statements and subqueries, which are the sources
		// notify() reacts to.
		if (newExpr != null && (newExpr instanceof ICaseStatement || newExpr instanceof ISubquery)) {
			getExpression().addNotifyListener(this);
		}
	}
	
	/**
	 * Saves all the sources of this mapping into the specified FeatureMap object.
	 * If any of the columns in the sources list is an alias column, a custom list is used
	 * to store the alias tables used in the sources.
	 * 
	 * @param omr
	 *            The adapter to the OMR.
	 * @param mdoFM
	 *            The Feature Map to save the sources to.
	 * @throws MdException
	 *             Thrown when a requested property could not be set.
	 * @throws RemoteException
	 *             Thrown when a connection to a server has failed.
	 */
	protected void saveSourcesToOMR(OMRAdapter omr, FeatureMap mdoFM) 
											throws MdException, RemoteException
	{
		IColumn[] alCols = getSources();
		// Sources are rewritten from scratch in getSources order. loadSourcesFromOMR matches them
		// to saved tables by position.
		List lSources = mdoFM.getFeatureSources(false);
		lSources.clear(); // <-- Remove any column
		
		
		// some of the sources in the list may be part of an alias table
		// if that is the case, we need to save the alias tables in a custom list
		List lTables = new ArrayList(); 
		// Every source adds its table, so the custom list matches the source count and the
		// loader can match tables to sources by position.
		boolean bHasAlias = false;
		for (int iSource=0; iSource<alCols.length; ++iSource)
		{
			IColumn column = alCols[iSource];
			
			// If the table is an AliasTable, remember it.
			if (column instanceof IAliasColumn)
			{
				IAliasTable table = (IAliasTable)column.getTable();
				lTables.add(table);
				bHasAlias = true;
			}
			else
			{
				lTables.add(column.getTable());
			}

			// Save column to the OMR
			lSources.add(omr.acquireOMRObject(column));
		}
		
		// If needed, save the special sources we had to add to the list
		if (bHasAlias)
		{
		    // The custom list is written only when at least one source is an alias column.
		    saveCustomListToOMR(omr, SOURCES_CUSTOMLIST_NAME, 
		            (ITable[]) lTables.toArray(new ITable[lTables.size()]));
		}
	}
	
	/**
	 * Overridden to load the sources into the IColumn.  This
	 * method will look up the AliasTable and AliasColumn objects
	 * that are needed to reference the sources.  The sources are
	 * added in the order in which they were saved.
	 * 
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#loadSourcesFromOMR(com.ralnoro.etl.models.impl.OMRAdapter, com.ralnoro.metadata.remote.FeatureMap)
	 */
	protected void loadSourcesFromOMR(OMRAdapter omr, FeatureMap mdoFM) 
					throws RemoteException, MdException
	{
		// Saved custom list of tables
		IObject[] alTables = loadCustomListFromOMR(omr, SOURCES_CUSTOMLIST_NAME);
		
		// Read the sources in the data mapping (could not be real sources)
		List lSources = mdoFM.getFeatureSources();
		// Each source starts as the column the adapter resolves and may be swapped below for the
		// column a model client actually sees.
		for (int iSource=0; iSource<lSources.size(); ++iSource)
		{
			Column mdoColumn = (Column)lSources.get(iSource);
			DataTable mdoTable = mdoColumn.getTable();
			IColumn column = (IColumn)omr.acquireObject(mdoColumn);
			if (mdoTable instanceof QueryTable)
			{
				// If the target table of the source is a query table
				//   (the result of a query transform) then we will
				//   use the query table we obtain from our reader 
				ITable table = (ITable)omr.acquireObject(mdoTable);
				// For an ordinary query table, the column is matched by SAS column name, ignoring
				// case, to avoid a second copy of it. If no name matches, the resolved column is
				// kept. The flag records that the load altered the data.
				if (!(table instanceof ISubqueryTargetTable))
				{
				  	// In some cases, the Table in the mdo that matches our Query Table, 
				  	// will have a different name than our table.
				  	// Therefore we look the Column up by name in our Query Table,
				  	// otherwise we will get multiple copies of the same Column.
				
					m_bChangedDuringLoad = true;
					IColumn[] aColumns = table.getColumns();
					String sName = mdoColumn.getSASColumnName();
					for (int index=0; index<aColumns.length; ++index) {
						if (sName.equalsIgnoreCase(aColumns[index].getColumnName(false))) {
							column = aColumns[index];
							break;
						}
					} // for index
				}
				else
				{
					// Expressions use copies of columns
					// If the table is the target of a subquery, we need to find
					//   the column in the subquery's alias table
					IQuery subquery = ((ISubqueryTargetTable)table).getParentQuery();
					// For a subquery target, the column is replaced by the alias column in the
					// subquery's alias table that contains it, when one exists.
					if (subquery != null)
					{
						// First obtain the subquery's alias table
						table = ((ISubquery)subquery).getAliasTable();
						// Now find the alias column associated to the column
						IAliasColumn aliasColumn = ((IAliasTable)table).findAlaisedColumnContainingColumn(column);
						if (aliasColumn != null)
							column = aliasColumn;
					}
				}
			}
			else
			{
				// Remember this is an expression and the column we reference was
				//   marked as actual but can be either a formula result or
				//   an aliased column.

				if (alTables.length == lSources.size())
				{
					// Table defined, use it
					
					// Alias Table or Physical Table?
					IObject table = alTables[iSource];
					// The saved tables are used by index, which holds only when the list has one
					// entry per source.
					if (table instanceof IAliasTable)
					{
						IAliasColumn aliasColumn = ((IAliasTable)table).findAlaisedColumnContainingColumn(column);
						if (aliasColumn != null)
							column = aliasColumn;
					}
					else 
					{
						// A physical table is mapped to the query's source alias table for it.
						// Without one, the column is kept as is.
						ITable qTable = ((SelectResultsContainer)m_parent).findSourceTable((IPhysicalTable)table);
						if (qTable != null)
						{
							IAliasColumn aliasColumn = ((IAliasTable)qTable).findAlaisedColumnContainingColumn(column);
							if (aliasColumn != null)
								column = aliasColumn;
						}
					}
				}
				else 
				{
					// No aliases
					// Check if the current column is an aliased column
					ITable table = column.getTable();
					// With no usable custom list, the column's own table is assumed physical and
					// looked up among the query's sources.
					ITable qTable = ((SelectResultsContainer)m_parent).findSourceTable((IPhysicalTable)table);
					if (qTable != null)
					{
						IAliasColumn aliasColumn = ((IAliasTable)qTable).findAlaisedColumnContainingColumn(column);
						if (aliasColumn != null)
							column = aliasColumn;
					}
				}
			}
			
			// Now we have a correct reference to the column as seen by a
			//   model client
			if (column != null) addSource(column);
		}
		
	}
	
	/**
	 * Overrides loadExpressionFromOMR to take the Expression described in 
	 * the Transforms SourceCode feature map and then create an instance
	 * object by first checking the model hash table and then creating
	 * a new sub-query/condition ourself from the OMR object ID that was saved 
	 * in the Transformation Targets list.
	 * 
	 * @param omr The adapter to the OMR.
	 * @param mdoFM The Feature Map to load the details from.
	 * @throws MdException Thrown when a requested property could not be set.
	 * @throws RemoteException Thrown when a connection to a server has failed.
	 * 
	 * @see com.ralnoro.etl.models.job.impl.BaseMapping#loadExpressionFromOMR(com.ralnoro.etl.models.impl.OMRAdapter, com.ralnoro.metadata.remote.FeatureMap)
	 */
	protected void loadExpressionFromOMR(OMRAdapter omr, FeatureMap mdoFM)
								throws RemoteException, MdException
	{
		// Check if we have a source code object.
		Text mdoExpression = mdoFM.getSourceCode();
		// Plain text expressions go to the base class. Without source code, the expression comes
		// from the first transformation target only.
		if (mdoExpression != null) {
			// Call the base class to process the expression text.
			super.loadExpressionFromOMR(omr, mdoFM);
		} else {
			List lTransTargets = mdoFM.getTransformationTargets();
			if (lTransTargets != null && !lTransTargets.isEmpty())
			{
				// Get the Expression object out of the list.
				Root mdoTarget = (Root)lTransTargets.get(0);
				IExpression exp = loadSpecialExpression(omr, mdoTarget);
				
				// Set the expression on the Mapping.
				setExpression(exp);
			}
		}
	}
	
	/**
	 * Loads a special expression such as a subquery or case statement. Should
	 * not be called directly. Called by loadExpressionFromOMR method.
	 * 
	 * @param omr The adapter to the OMR.
	 * @param mdo The Root object from which to load the new expression.
	 * @return The new expression derived from the Root object.
	 * @throws MdException Thrown when a requested property could not be set.
	 * @throws RemoteException Thrown when a connection to a server has failed.
	 */
	private IExpression loadSpecialExpression(OMRAdapter omr, Root mdo)
		throws MdException, RemoteException
	{
		IExpression expression = null;
		
		// Unlike the ClassifierMap test, the SUBQUERY role is compared case-sensitively. A Select
		// with another role yields null, which clears the mapping's expression.
		if (mdo.getCMetadataType().equalsIgnoreCase("Select")) {
			String sRole = ((Select)mdo).getTransformRole();
			if ("SUBQUERY".equals(sRole)) //$NON-NLS-1$
			{
				// Get the sub-query from the cache, or create a new one if we don't have
				// an instance of the object in the cache (IE, we have never seen this guy before).
				ISubquery subquery = (ISubquery)getModel().getObject(mdo.getFQID());
				if (subquery == null)
				{
					// We need to create a new instance of the subquery and load its contents from
					// the OMR.
					subquery = (ISubquery)getModel().getObjectFactory().createObjectFromOMRObject(mdo);
					IQuery parentQuery = m_parent.getParentQuery();
					// The parent query and transform model are set before loadFromOMR so the
					// loaded subquery is attached to the model.
					subquery.setParentQuery(m_parent.getParentQuery());
					subquery.setTransformModel(parentQuery.getTransformModel());
					
					subquery.loadFromOMR(omr);
				}

				// Set the subquery as the expression.
				expression = subquery;
			}
		} else if (mdo.getCMetadataType().equalsIgnoreCase("FeatureMap")) {
			expression = createNewTextOperand(omr, mdo);			
		} else if (mdo.getCMetadataType().equalsIgnoreCase("ClassifierMap") && //$NON-NLS-1$
								((ClassifierMap)mdo).getTransformRole().equalsIgnoreCase(
																"CaseStatement")) { //$NON-NLS-1$
			// A case statement already in the model under this FQID is reused. Otherwise one is
			// created under the parent query and loaded.
			expression = (IExpression)getModel().getObject(mdo.getFQID());
			if (expression == null) {
				expression = getModel().getObjectFactory().createSQLCaseStatement(
												mdo.getFQID(), m_parent.getParentQuery()); 
				expression.loadFromOMR(omr);
			}
		} else {
			// Normal expression case.
			expression = (IExpression)omr.acquireObject(mdo);
		}

		return expression;
	}
	
	/**
	 * Creates a new ITextOperand object with the specified Root Object.
	 * 
	 * @param omr The OMR adapter used to load objects from the OMR root.
	 * @param mdo The Root object that contains the expression.
	 * @return The ITextOperand object created from the FeatureMap.
	 * @throws MdException Thrown when a requested property could not be set.
	 * @throws RemoteException Thrown when a connection to a server has failed.
	 */
	protected ITextOperand createNewTextOperand(OMRAdapter omr, Root mdo) throws MdException, RemoteException
	{
		// An operand already in the model under this FQID is reused. A new one is created and
		// loaded only when none exists.
		ITextOperand operand = (ITextOperand) getModel().getObject(mdo.getFQID());
		if (operand == null)
		{
			IQuery parent = m_parent.getParentQuery();
			operand = getModel().getObjectFactory().createSQLTextOperand(mdo.getFQID(), parent);
			operand.loadFromOMR(omr);
		}
		
		return operand;
	}
	
	/** Parent container for this Mapping */
	private ISelectResultsContainer m_parent;
	
	/** Name of the custom list in the OMR used to store the Alias Tables used in the sources. */
	private static final String SOURCES_CUSTOMLIST_NAME = "SQLMappingSourceTables";
}
