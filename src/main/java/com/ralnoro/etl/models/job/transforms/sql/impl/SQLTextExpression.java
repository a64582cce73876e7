package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.impl.BaseTextExpression;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Variable;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class represents a complex extended Where or Having expression that can have specially formatted
 * sub-objects such as columns and tables contained within it.
 * Extends the BaseTextExpression class to add the specific Query/Table/Column object tokenization.
 */

public class SQLTextExpression extends BaseTextExpression
{
	/**
	 * Prefix for the per-variable table custom list; an index is appended, giving names such as
	 * SQLExpressionColumnTable0.
	 */
	private static final String EXPRESSION_CUSTOMLIST_NAME = "SQLExpressionColumnTable";
	private IQuery m_query;

	/**
	 * Constructor
	 * 
	 * @param sID
	 */
	public SQLTextExpression( String sID, IModel model, IQuery query )
	{
		super( sID, model );
		m_query = query;
	}

	/**
	 * This method saves the list of objects referenced within the expression into the OMR
	 * database. In our case these substitution variables are i.e. tables, columns etc.
	 *
	 * @param omr - OMR Adapter
	 * @param mdoAnchor - Anchor object in the OMR database
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void saveSubstituteVariablesToOMR( OMRAdapter omr, AbstractTransformation mdoAnchor )
			throws MdException, RemoteException
	{
		// Existing variable IDs are reused in order so the saved variables keep their metadata
		// identity; any IDs not reused are deleted at the end.
		List lOldSubstituteVariablesIDs = m_lSubstituteVariablesIDs;
		m_lSubstituteVariablesIDs = new ArrayList( 1 );

		List lSubVars = mdoAnchor.getSubstitutionVariables( false ); // false ==> don't load the existing children

		// The anchor's variable list is rebuilt from scratch, so only the current token objects
		// end up attached.
		lSubVars.clear();

		Map tokenObjects = getTokenObjects();

		Iterator iterKeys = tokenObjects.keySet().iterator();

		// Counts the variables saved, so each custom list suffix matches the position of its
		// variable in the anchor's list.
		int index = 0;
		while( iterKeys.hasNext() )
		{
			String marker = ( String ) iterKeys.next();
			IOMRPersistable object = ( IOMRPersistable ) tokenObjects.get( marker );

			Root mdoObject = null;

			// A marker with no object produces no variable and consumes no reused ID.
			if( object != null )
			{
				mdoObject = omr.acquireOMRObject( object );

				// New IDs are created only after every old ID has been reused.
				String sVariableID = lOldSubstituteVariablesIDs.isEmpty() ? createIDForNewObject() :
					( String ) lOldSubstituteVariablesIDs.remove( 0 );
				m_lSubstituteVariablesIDs.add( sVariableID );

				Variable mdoVar = ( Variable ) omr.acquireOMRObject( sVariableID, "Variable" );
				mdoVar.setName( marker + " - " + ( ( IObject ) object ).getName() );
				mdoVar.setMarker( marker );

				// The value type is fixed on first use and kept for every later variable,
				// including those loaded earlier from metadata.
				if( m_sVariableValueType == null || m_sVariableValueType.length() == 0 )
					m_sVariableValueType = isUseSQLSyntax() ? "long name" : "short name";
				mdoVar.setValueType( m_sVariableValueType );

				mdoVar.setAssociatedObject( mdoObject );

				lSubVars.add( mdoVar );

				//	save the table as a custom list associated with the variable if needed
				if( object instanceof IAliasColumn )
				{
					ITable[] aTables = new ITable[1];
					ITable table = ( ( IAliasColumn ) object ).getTable();
					if( table instanceof ISourceTable )
					{
						aTables[0] = table;
						saveCustomListToOMR( omr, mdoVar, EXPRESSION_CUSTOMLIST_NAME +
								new Integer( index ).toString(), aTables );
					}
				}
				++index;
			}
		}

		//	clean up unused obsolete substitution variables
		while( !lOldSubstituteVariablesIDs.isEmpty() )
			omr.deleteOMRObject( ( String ) lOldSubstituteVariablesIDs.remove( 0 ), "Variable" );
	}

	/**
	 * Load the list of objects referenced by the expression from the OMR database.
	 * In our case these substitution variables are i.e. tables, columns etc.
	 *
	 * @param omr - OMR Adapter
	 * @param mdoAnchor - Anchor object in the OMR database
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void loadSubstituteVariablesFromOMR(OMRAdapter omr,
			AbstractTransformation mdoAnchor)
			throws MdException, RemoteException
	{
		// Both lists are rebuilt from the anchor's variables, so stale entries from a previous
		// load must go.
		m_lSubstituteVariablesIDs.clear();
		m_hmTokenizedVarObjects.clear();

		List lObjects = new ArrayList();
		List lVariables = mdoAnchor.getSubstitutionVariables();
		for( int i = 0; i < lVariables.size(); ++i )
		{
			Variable mdoVariable = ( Variable ) lVariables.get( i );
			m_lSubstituteVariablesIDs.add( mdoVariable.getFQID() );

			// Each variable overwrites this, so the last variable's value type wins.
			m_sVariableValueType = mdoVariable.getValueType();
			
			String marker = mdoVariable.getMarker();

			Root assocObject = mdoVariable.getAssociatedObject();
			if( assocObject == null )
			{
				// The marker is still registered with a null object so the token stays known.
				m_hmTokenizedVarObjects.put( marker, null );
			}
			else
			{
				IOMRPersistable modelObject = null;
	
				//	See if we have a "duplicate" derived column created from the variable columnName attribute
				//	Only try needed if column, not calculated column
				if( assocObject instanceof Column )
				{
					Column mdoColumn = ( Column ) assocObject;

					//	it is a Column
					DataTable mdoTable = mdoColumn.getTable();

					//	Check for new derived subquery/calculated columns created in previous sync
					//	that ended up being duplicates of the actual stored associated
					//	columns.
					if( mdoTable instanceof QueryTable )
					{
						//	Need to check and see if this referenced column
						//	exists in the IQuery/ITable attached to the mdoTable
						//	IF present, so IColumn will be returned
						//	Else, return nothing
						ITable table = ( ITable ) omr.acquireObject( mdoTable );

						//	if query - ignore - should have been resolved in query loading of substitution variables
						//	if target table, then should already have the correct object by standard loading of referenced objects!
						if( !( table instanceof ISubqueryTargetTable ) )
						{
							IColumn[] aColumns = table.getColumns();
							String sName = mdoColumn.getSASColumnName();
							// The first column whose name matches the stored SAS column name,
							// ignoring case, is taken.
							for( int index = 0; index < aColumns.length; ++index )
							{
								if( sName.equalsIgnoreCase( aColumns[index].getColumnName( false ) ) )
								{
									modelObject = aColumns[index];
									break;
								}
							}
							// Flagged as changed whether or not a matching column was found.
							m_bChangedDuringLoad = true;
						}
					}

					//	Load referenced object if not a duplicate of stored derived subquery/calculated column.
					//	Questions about the presence of referenced objects are resolved further down in this method,
					//	after the value custom list has been loaded.
					if( modelObject == null )
					{
						// Falls back to the stored associated object when no column on the query
						// table matched.
						modelObject = omr.acquireObject( assocObject );
					}
		
					//	load custom list as a single-element list
					IObject[] alTables = loadCustomListFromOMR( omr, mdoVariable,
							EXPRESSION_CUSTOMLIST_NAME + new Integer( i ).toString() );
	
					// Only plain columns are remapped to the alias column that represents them
					// within this query.
					if( !( modelObject instanceof IAliasColumn ) )
					{
						if( alTables.length > 0 )
						{
							//	this table belongs to a query and has to be a IAliasTable
							IObject table = alTables[0];
							if( table instanceof IAliasTable )
							{
								//	if there are columns in the aliased table then find the IAliasColumn for this column
								//	if not, then it was a derived subquery column that was not used, so the IAliasColumn
								//	was never mapped in the previous sync of the Model to OMR.
								//	Therefore, get the target table of this IColumn and then get the IAliasTable it is
								//  mapped to, and find the associated IAliasColumn representing this IColumn in this context

								IColumn[] columns = ( (( IAliasTable ) table).getColumns());

								// An alias table with columns already maps this column. An empty
								// one was only created temporarily during load and is queued for
								// deletion below.
								if ( columns.length > 0)
								{
									IAliasColumn aliasColumn = (( IAliasTable ) table).findAlaisedColumnContainingColumn(( IColumn ) modelObject);
									if( aliasColumn != null )
									{
										modelObject = aliasColumn;
									}
								}
								else
								{
									// next, delete the IAliasTable we created to wrap (Table, Column) in temporarily as part of Model Load
									if (null != m_query)
									{
										m_query.addToQueryDeletedObjects((IPersistableObject) table);
									}

									// Marks the expression as changed so the save step can rewrite
									// the variables.
									m_bChangedDuringLoad = true; // add possible substitution variable referencing this table that needs to be removed

									// next, determine if alias table should be allocated to
									table = (( IColumn ) modelObject).getTable();
									if ( table instanceof ISubqueryTargetTable )
									{
										// A subquery target column is resolved through the
										// subquery's own alias table.
										IQuery subquery = (( ISubqueryTargetTable) table).getParentQuery();
										if (null != subquery)
										{
											//  finally allocate to the IAliasColumn  representing this IColumn and wrapped in a IAliasTable in this context
											IAliasTable aliasTable =  ((ISubquery) subquery).getAliasTable();
											IAliasColumn aliasColumn = aliasTable.findAlaisedColumnContainingColumn((IColumn ) modelObject);
											if( aliasColumn != null )
											{
												modelObject = aliasColumn;
											}
										}
									}
									else
									{
										table = (( IColumn ) modelObject).getTable();
										// Otherwise the first source table of the query that wraps
										// the column's table is used.
										ISourceTable[] alSrcTbls = m_query.findQuerySourceTables(( ITable ) table);

										if (alSrcTbls.length > 0)
										{
											//	finally allocate to the IAliasColumn  representing this IColumn and wrapped in a IAliasTable in this context
											IAliasColumn aliasColumn = alSrcTbls[0].findAlaisedColumnContainingColumn((IColumn ) modelObject);
											if( aliasColumn != null )
											{
												modelObject = aliasColumn;
											}
										}
									}
								}
							}
						}
						else
						{
							//	if this was in a query and no custom list existed, the column must have not
							//	been referenced in the query prior to it being saved. Still is mapped to the
							//	physical table.  If present in the Query's table map that is the target table
							//	return that column instead.  Else keep the simple physical table column

							if( m_query != null )
							{
								// No custom list was saved for this column, so it is resolved
								// through the query the same way as the empty alias table case
								// above.
								ITable table = ( ( IColumn ) modelObject ).getTable();
								
								if ( table instanceof ISubqueryTargetTable ) 
								{
									IQuery subquery = ((ISubqueryTargetTable) table).getParentQuery();
									if (null != subquery)
									{
										IAliasTable aliasTable = ((ISubquery) subquery).getAliasTable();
										IAliasColumn aliasColumn = aliasTable.findAlaisedColumnContainingColumn((IColumn ) modelObject);
										if( aliasColumn != null )
										{
											modelObject = aliasColumn;
										}
									}
								}
								else
								{

									ISourceTable[] alSrcTbls = m_query.findQuerySourceTables(table);
								
									if (alSrcTbls.length > 0)
									{
										//	finally allocate to the IAliasColumn  representing this IColumn and wrapped in a IAliasTable in this context
										IAliasColumn aliasColumn = alSrcTbls[0].findAlaisedColumnContainingColumn((IColumn ) modelObject);
										if( aliasColumn != null )
										{
											modelObject = aliasColumn;
										}
									}
								}
	
								// Set whenever a query is present, even if the column stays mapped
								// to its physical table.
								m_bChangedDuringLoad = true;
							}
						}
					}
				}
	
				if( modelObject != null )
				{
					m_hmTokenizedVarObjects.put( marker, modelObject );
					lObjects.add( modelObject );
	
					( ( IObject )modelObject ).addNotifyListener( this );
				}
				else
					m_hmTokenizedVarObjects.put( marker, null );
			}
		}

		// Holds only the resolved non-null objects, in variable order.
		m_lObjects = ( IObject[] ) lObjects.toArray( new IObject[lObjects.size()] );
	}

	/**
	 * Get the SQL equivalent for the given referenced sub-object.
	 *
	 * @param currentServer - Current server, may be null
	 * @param object - Object (Table/Column etc.) to get SQL equivalent for
	 * @param useQuotes - If true using SQL syntax should quote literals
	 * @param usePassthru - If true using SQL syntax should quote as Pass-Thru
	 * @return the substitution text, empty if none could be determined
	 */
	protected String getSubstitutionText( IServer currentServer, Object object,
			boolean useQuotes, boolean usePassthru )
	{
		// Stays empty for null objects and for types other than columns and physical or external
		// tables.
		String text = "";
		if( object != null )
		{
			if( object instanceof IColumn )
			{
				IColumn col = ( IColumn ) object;

				if( isUseSQLSyntax() )
				{
					// Alias columns are qualified through the query's table map.
					if( col instanceof IAliasColumn )
					{
						//	if we can get a fully qualified column name using the query's table map, then use that
						//	else just use the normal column syntax
						text = ( ( IAliasColumn ) col ).getFullColumnName( useQuotes,
								usePassthru, m_query );
					}
					else if ( m_query != null && m_query.getTargetTable() == col.getTable() )
						text = col.getColumnName( useQuotes, usePassthru );
					else
						text = col.getFullColumnName( useQuotes, usePassthru );
				}
				else
					text = col.getColumnName( useQuotes, usePassthru );
			}
			else if( object instanceof ITable )
			{
				ITable table = ( ITable ) object;
				if( table instanceof IPhysicalTable )
				{
					if( isUseSQLSyntax() )
					{
						try
						{
							text = table.getFullNameQuotedAsNeeded( currentServer, useQuotes, usePassthru );
						}
						catch( BadLibraryDefinitionException e )
						{
							// The error is only logged, and the text stays empty.
							ModelLogger.getDefaultLogger().error( "BadlibraryDefinitionException", e );
						}
					}
					else
						text = ( ( IPhysicalTable ) table ).getTableName( useQuotes, usePassthru );
				}
				else if( table instanceof IExternalTable )
				{
					// External tables have no library qualifier, so only their name is used.
					String extName = table.getName();
					if( !useQuotes )
						text = extName;
					else
						text = "\"" + extName + "\"n";
				}
			}
		}

		return text;
	}
}
