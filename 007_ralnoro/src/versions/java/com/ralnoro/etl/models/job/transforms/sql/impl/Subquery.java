/*
 * Models a nested SELECT inside a SQL transform on top of BaseQuery. Each subquery owns a target
 * table and an alias table that points at that target, and it passes source-table changes up to
 * the transform's main query or to its parent query. Code generation wraps the base query text in
 * parentheses and appends an alias when the parent clause allows one. Saving writes the Select
 * role, the target QueryTable as the only classifier target and the alias classifier map as a
 * transformation source. Loading reads these back before BaseQuery loads the source tables.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IFromContainer;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * This is the default implementation of the ISubquery interface.
 *
 */
public class Subquery extends BaseQuery implements ISubquery
{
	/**
	 * SUBQUERY_TRANSFORM_ROLE="SUBQUERY"
	 */
	public static final String SUBQUERY_TRANSFORM_ROLE ="SUBQUERY"; //Classifier Map
	/**
	 * QUERY_TABLE_ROLE="SubQuery"
	 */
	public static final String QUERY_TABLE_ROLE ="SubQuery"; //Query Table
	/**
	 * SUBQUERY_OPERAND="SubQueryOperand"
	 */
	public static final String SUBQUERY_OPERAND = "SubQueryOperand";
	/**
	 * IN_LINE_VIEW_ROLE="InLineView"
	 */
	public static final String IN_LINE_VIEW_ROLE = "InLineView"; //Table Alias	
	
	
	/**
	 * Holds the parent clause for setParent and getParent; getParent casts whatever the helper
	 * returns to IClause.
	 */
	private SetSQLSourceParentHelper m_setParentHelper = new SetSQLSourceParentHelper(this);
	
	/**
	 * Alias table whose aliased table is the target table; getAliasName, isAliased and
	 * setAliasName all go through it, so it must be set before they are called.
	 */
	private IAliasTable m_alias;
	private String m_sRole;
	/**
	 * When this is null, getParentQuery returns this subquery itself rather than null.
	 */
	private IQuery m_parentQuery;
	
	/**
	 * @param sID
	 * @param model
	 */
	public Subquery(String sID, IModel model)
	{
		super(sID,model);
		
		// Only new objects build their result container, target and alias here; loaded objects get
		// them in loadFromOMR. The target must be set before the alias, because the alias is
		// pointed at getTargetTable().
		if (isNew())
		{
		  setSelectResults(new SelectResultsContainer(getID(),getModel(),this));
		  setUseImplicit(true);
		  setTargetTable(getModel().getObjectFactory().createNewSQLSubqueryTargetTable(getID()));
		  setAliasTable(getModel().getObjectFactory().createNewSQLAliasTable(getID()));
		  m_alias.setRole("Alias");
		  m_alias.setAliasedTable(getTargetTable());
		}
		// Applies to new and loaded objects alike; loadFromOMR later replaces it with the stored
		// transform role.
		setRole(Subquery.SUBQUERY_TRANSFORM_ROLE);
	}
	
    /** 
     * @see com.ralnoro.etl.models.job.transforms.sql.impl.BaseQuery#setTargetTable(com.ralnoro.etl.models.data.ITable)
     */
    public void setTargetTable(ITable target)
	{
        
		// A null target, or the same target set again, leaves the current target and its back-link
		// as they are.
		if ( target == null)
		  return;
		if ( this.getTargetTable() == target)
		  return;
		super.setTargetTable(target);
        
        // Back-links the target to this query so the target table can find the subquery that
        // produces it.
        if(target instanceof ISubqueryTargetTable)
            ((ISubqueryTargetTable)target).setParentQuery(this);
	}

	/** 
	 * @see com.ralnoro.etl.models.IObject#getDefaultName()
	 */
	public String getDefaultName()
	{
		return "Subquery";
	}
	
	/**
	 * Return constant value.
	 * @return String
	 */
	public static String getTransformRole()
	{
		return SUBQUERY_TRANSFORM_ROLE;
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IClause#getClauseType()
	 */
	public ClauseType getClauseType() 
	{
		return ClauseType.SUBQUERY;
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IAliasTable#getAliasName()
	 */
	public String getAliasName()
	{
		return m_alias.getAliasName();
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IAliasTable#isAliased()
	 */
	public boolean isAliased()
	{
		// A subquery counts as aliased only when its alias name is non-empty; this decides whether
		// an alias is emitted under a join parent.
		if (getAliasName().length() > 0)
		  return true;
		else
		  return false;
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IAliasTable#setAliasName(String)
	 */
	public void setAliasName(String sAliasName)
	{
		m_alias.setAliasName(sAliasName);
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IAliasTable#setAliasTable(IAliasTable)
	 */
	public void setAliasTable(IAliasTable aliasTable)
	{
		m_alias = aliasTable;
	}
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISubquery#getAliasTable()
	 */
	public IAliasTable getAliasTable()
	{
		return m_alias;
	}
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISubquery#setRole(java.lang.String)
	 */
	public void setRole(String sRole)
	{
		m_sRole = sRole;
	}

	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISubquery#getRole()
	 */
	public String getRole()
	{
		return m_sRole;
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.impl.BaseClause#addQuerySourceTable(int,com.ralnoro.etl.models.job.transforms.sql.ISourceTable)
	 */
	public void addQuerySourceTable(int index, ISourceTable source)
	{
		super.addQuerySourceTable(index,source);
		// A new source table is also registered with the transform's main query when there is one.
		// Otherwise it goes to getParentQuery(), which falls back to this subquery, so the else
		// branch is taken whenever there is no main query.
		if(this.getTransformModel().getQuery() != null)
		{
			this.getTransformModel().getQuery().addSubquerySourceTable(source);
		}
		else if(getParentQuery() != null)
		{
			getParentQuery().addSubquerySourceTable(source);
		}
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.impl.BaseClause#removeQuerySourceTable(com.ralnoro.etl.models.job.transforms.sql.ISourceTable)
	 */
	public void removeQuerySourceTable(ISourceTable source)
	{
		// Mirrors addQuerySourceTable so the table is removed from the same query it was
		// registered with.
		super.removeQuerySourceTable(source);
		if(this.getTransformModel().getQuery() != null)
		{
			this.getTransformModel().getQuery().removeSubquerySourceTable(source);
		}
		else if(getParentQuery() != null)
		{
			getParentQuery().removeSubquerySourceTable(source);
		}
	}
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IClause#setParent(com.ralnoro.etl.models.job.transforms.sql.IClause)
	 */
	public void setParent(IClause clause)
	{
		m_setParentHelper.set(clause);
	}
	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IClause#getParent()
	 */
	public IClause getParent()
	{
		return (IClause) m_setParentHelper.get();
	}

	/** @see com.ralnoro.etl.models.job.transforms.sql.IQuery#setParentQuery(com.ralnoro.etl.models.job.transforms.sql.IQuery)
	 */
	public void setParentQuery(IQuery query)
	{
		m_parentQuery = query;
		
	}

	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.IQuery#getParentQuery()
	 */
	public IQuery getParentQuery()
	{
		// Falling back to this means callers such as addQuerySourceTable and getText never receive
		// null.
		if(m_parentQuery == null)
			return this;
		return m_parentQuery;
	}
	
	/** @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#hasOpenPorts()
	 */
	public boolean hasOpenPorts()
	{
		// A subquery with nothing in its FROM yet counts as having an open port, so a source can
		// still be connected to it.
		ISQLSource oFrom = getSourceOfFrom();
		if(oFrom == null)
			return true;
		else
			return oFrom.hasOpenPorts();
	}

	/** @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getObjectsWithOpenPorts()
	 */
	public ISQLSource[] getObjectsWithOpenPorts()
	{
		// Collects the FROM source's open-port objects, or this subquery itself when the FROM is
		// empty. It then adds those of each nested subquery's FROM source; nested subqueries with
		// an empty FROM add nothing.
		List lObjects = new ArrayList();
		if(getSourceOfFrom() != null)
		{
			ISQLSource[] alObjects = getSourceOfFrom().getObjectsWithOpenPorts();
			lObjects.addAll(Arrays.asList(alObjects));
		}
		else
		{
			lObjects.add(this);
		}
		IQuery[] alSubqueries = getSubqueries();
		for(int i =0;i<alSubqueries.length;i++)
		{
			IQuery subquery = alSubqueries[i];
			ISQLSource source = (ISQLSource) subquery.getSourceOfFrom();
			if(source != null)
			{
				ISQLSource[] alObjects = source.getObjectsWithOpenPorts();
				lObjects.addAll(Arrays.asList(alObjects));
			}
		}
		
		return (ISQLSource[]) ((ISQLSource[])(lObjects.toArray(new ISQLSource[lObjects.size()])));
	}
	
	/** @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getSQLSourceTables()
	 */
	public ISourceTable[] getSQLSourceTables()
	{
        
		// Same walk as getObjectsWithOpenPorts, except that an empty FROM contributes nothing
		// instead of this subquery.
		List lObjects = new ArrayList();
		if(getSourceOfFrom() != null)
		{
			ISourceTable[] alObjects = getSourceOfFrom().getSQLSourceTables();
			lObjects.addAll(Arrays.asList(alObjects));
		}
        
		IQuery[] alSubqueries = getSubqueries();
		for(int i =0;i<alSubqueries.length;i++)
		{
			IQuery subquery = alSubqueries[i];
			ISQLSource source = (ISQLSource) subquery.getSourceOfFrom();
			if(source != null)
			{
				ISourceTable[] alObjects = source.getSQLSourceTables();
				lObjects.addAll(Arrays.asList(alObjects));
			}
		}
		
		return (ISourceTable[])(lObjects.toArray(new ISourceTable[lObjects.size()]));
	}
    
    /** * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getSQLSourceSubqueries() */
    public ISubquery[] getSQLSourceSubqueries()
    {
    
        // The result always starts with this subquery, followed by the entries of getSubqueryList
        // in their list order.
        List lSubqueries = new ArrayList();
        lSubqueries.add(this);
        lSubqueries.addAll(getSubqueryList());
        return (ISubquery[]) (ISubquery[]) 
            (lSubqueries.toArray(new ISubquery[lSubqueries.size()]));
    }

	
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getSourcesInFrom()
	 */
	public ITable[] getSourcesInFrom() 
	{
		// Returns the input tables of the FROM source (a join or unary operator). When the
		// subquery has no parent clause, it also returns the parent query's query-only source
		// tables, which is this subquery's own when no parent query is set.
		List lTables = new ArrayList();
		//Join or Unary Source Operator
		if(getSourceOfFrom() != null)
		{
			lTables.addAll(Arrays.asList(getSourceOfFrom().getInputTables()));
		}
		//Only Subqueries at level
		//Undefined parents
		//Only retrieve source first level sources.
		if(getParent() == null)
		{
			IQuery parent = getParentQuery();
			if(parent != null)
				lTables.addAll(Arrays.asList(parent.getQueryOnlySourceTables()));
		}
		return (ITable[]) lTables.toArray(new ITable[lTables.size()]);
	}	

	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getInputTables()
	 */
	public ITable[] getInputTables()
	{
		// Outer clauses see the subquery only through its alias table, never through the target
		// table directly.
		return new ITable[] { getAliasTable()};
	}	

	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISubquery#getAllJoins()
	 */
	public  List getAllJoins()
	{
		List lJoins = new ArrayList();
		// Only a FROM source that is a join contributes its joins; a unary source adds none.
		if(getSourceOfFrom() != null && getSourceOfFrom() instanceof IJoin)
		{
			lJoins.addAll(getSourceOfFrom().getAllJoins());
		} 
		IQuery[] alSubqueries = getSubqueries();
		for(int i =0;i<alSubqueries.length;i++)
		{
			IQuery subquery = alSubqueries[i];
			// Skips an entry equal to this subquery, because calling getAllJoins on it would
			// re-enter this same method.
			if (subquery.equals(this)) continue;
			lJoins.addAll(((ISQLSource) subquery).getAllJoins());
		}			
		return lJoins;
	}


	/**
	 * Return true if this subquery contains the IColumn passed in.  
	 * <p> 
	 * This method has the logic to check each column of every source table. 
	 * @param column
	 * @return boolean
	 */
	public boolean containsColumn(IColumn column)
	{
		// Checks both the directly added source tables and those registered from subqueries,
		// comparing the column against each aliased physical table's columns with List.contains
		// (equals).
		List lSourceTables = new ArrayList();
		lSourceTables.addAll(this.getQuerySourceTableList());
		lSourceTables.addAll(this.getSubquerySourceTableList());
		for(int i=0; i < lSourceTables.size(); i++)
		{
			ISourceTable source = (ISourceTable) lSourceTables.get(i);
			IPhysicalTable pTable = (IPhysicalTable) source.getAliasedTable();
			if(pTable!=null)
			{
				IColumn[] alColumns = pTable.getColumns();
				List lColumns = Arrays.asList(alColumns);
				if(lColumns.contains(column))
					return true;
			}
		}

		return false;		
	}	
	/**
	 * Return true if the source table passed in is being used.
	 * 
	 * @param table 
	 * @return boolean
	 */
	public boolean containsTable(ITable table)
	{
		// Membership uses List.contains against the query source tables first, then the subquery
		// source tables.
		if(this.getQuerySourceTableList().contains(table))return true;
		if(this.getSubquerySourceTableList().contains(table))return true;
		return false;
	}

/** 
 * @see com.ralnoro.etl.models.job.transforms.sql.ISubquery#getExpressionType()
 */
 public String getExpressionType()
 {
	 return Subquery.SUBQUERY_OPERAND;
 }

	/** 
	 * @see com.ralnoro.etl.models.job.IExpression#contentEquals(java.lang.Object)
	 */
	public boolean contentEquals(Object obj) 
	{
		// Two expressions are content-equal here only when obj.equals(this) holds; no
		// field-by-field comparison is made.
		if(obj == null) return false;
		if(obj.equals(this)) return true;
		return false;
	}

/** 
 * @see com.ralnoro.etl.models.job.transforms.Queriable#getText(com.ralnoro.etl.models.other.IServer, boolean)
 */
public String getText(IServer currentServer, boolean quotes)
		throws CodegenException, MdException, RemoteException,
		BadServerDefinitionException, BadLibraryDefinitionException,
		ServerException 
{
    // Renders without pass-through syntax.
    return getText (currentServer, quotes, false);
}

    /**
     * @see com.ralnoro.etl.models.job.transforms.Queriable#getText(com.ralnoro.etl.models.other.IServer, boolean, boolean)
     */
    public String getText(IServer currentServer, boolean quotes, boolean passthru)
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException
    {
        // Builds a fresh environment for the given server and renders "(", a newline, the indented
        // base query text and ")". The alias follows it. For example, alias t1 under a FROM
        // container gives the parenthesised query, then the DBMS alias keyword, then t1.
        ICodeGenerationEnvironment environment = new CodeGenerationEnvironment(
                currentServer);
        ICodeSegment codeSegment = environment.createNewCodeSegment(this);
        codeSegment.addSourceCode("(\n").indent(); //$NON-NLS-1$
        codeSegment.addSourceCode(super.getText(codeSegment
                .getCurrentServer(), quotes, passthru));
        codeSegment.unIndent().addSourceCode(")"); //$NON-NLS-1$
        IClause parentClause = getParent();

        // An alias is emitted under a FROM container regardless of isAliased, and under a join
        // only when aliased; an empty or null alias adds nothing in either case.
        if ((parentClause instanceof IFromContainer)
                || ((parentClause instanceof IJoin) && isAliased()))
        {
            String alias = getAliasName();
            if ((alias != null) && (alias.length() > 0))
            {
                codeSegment.addSourceCode(
                        getParentQuery().getTransformModel().getDBMSType()
                                .getTableAliasKeyword(passthru)).addSourceCode(
                        alias);
            }
        }
        return codeSegment.getGeneratedCode().toString();
    }


/** 
 * @see com.ralnoro.etl.models.job.transforms.sql.IQuery#getSources()
 */
public IObject[] getSources()
{
	return getQuerySourceTables();
}

/** @see com.ralnoro.etl.models.job.transforms.sql.IQuery#isUseSQLSyntax()
 */
public boolean isUseSQLSyntax()
{
	return true;
}

/** @see com.ralnoro.etl.models.job.transforms.sql.IQuery#setUseSQLSyntax(boolean)
 */
public void setUseSQLSyntax(boolean useSQLSyntax)
{
    //NA for subqueries	
}
	
	 
	/** 
	 * @see com.ralnoro.etl.models.job.transforms.Queriable#getGeneratedCode(com.ralnoro.etl.models.job.ICodeSegment)
	 */
	public ICodeSegment getGeneratedCode(ICodeSegment parentSegment)
	throws CodegenException, MdException, RemoteException,
	       BadServerDefinitionException, BadLibraryDefinitionException,
	       ServerException
	{
	    // Takes the pass-through setting from the transform model instead of from the caller.
	    return getGeneratedCode(parentSegment, this.getTransformModel().isPassThru());
	}
	
    /** 
     * @see com.ralnoro.etl.models.job.transforms.Queriable#getGeneratedCode(com.ralnoro.etl.models.job.ICodeSegment, boolean)
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean isPassThru)
    throws CodegenException, MdException, RemoteException,
           BadServerDefinitionException, BadLibraryDefinitionException,
           ServerException
    {
        // Same layout as getText, but the text is written into a child segment of the caller's
        // segment, and that segment is returned without being rendered to a string.
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);
        codeSegment.addSourceCode("(\n").indent(); //$NON-NLS-1$
        super.getGeneratedQuery(codeSegment, isPassThru);
        codeSegment.unIndent().addSourceCode(")"); //$NON-NLS-1$
        IClause parentClause = getParent();

        if ((parentClause instanceof IFromContainer)
                || ((parentClause instanceof IJoin) && isAliased()))
        {
            String alias = getAliasName();
            if ((alias != null) && (alias.length() > 0))
            {
                codeSegment.addSourceCode(
                        getParentQuery().getTransformModel().getDBMSType()
                                .getTableAliasKeyword(isPassThru)).addSourceCode(
                        alias);
            }
        }
        return codeSegment;
    }


	/** 
	 * @see com.ralnoro.etl.models.job.transforms.Queriable#getWarnings()
	 */
	public List getWarnings()
	{
	  List reasons = new ArrayList();

	  // Every checked exception from rendering is logged at debug level and swallowed, so a failed
	  // render yields an empty warning list rather than an error.
	  try
	  {
		// Renders with a null server. A warning is added only when the text is longer than 150
		// characters and contains no newline; the message is formatted with 255. For example, a
		// 200-character single-line text gives one warning.
		String text = this.getText(null,true);
		int lineBreakIndex = text.indexOf("\n"); //$NON-NLS-1$
	    if(text.length() > 150 && lineBreakIndex == -1 )
	    {
	        String phrase = com.ralnoro.etl.models.job.impl.RB.getStringResource("Expression.ReasonsIncomplete.NoLineBreaks.txt"); //$NON-NLS-1$
	        reasons.add( MessageFormat.format(phrase,new Object[] {new Integer(255)}));
	    }
	  }
	  catch (RemoteException e)
	  {
		ModelLogger.getDefaultLogger().debug("RemoteExcpetion",e); //$NON-NLS-1$
	  }
	  catch (CodegenException e)
	  {
		ModelLogger.getDefaultLogger().debug("CodegenException",e); //$NON-NLS-1$
	  }
	  catch (MdException e)
	  {
		ModelLogger.getDefaultLogger().debug("MdException",e); //$NON-NLS-1$
	  }
	  catch (BadServerDefinitionException e)
	  {
		ModelLogger.getDefaultLogger().debug("BadServerDefinitionException",e); //$NON-NLS-1$
	  }
	  catch (BadLibraryDefinitionException e)
	  {
		ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException",e); //$NON-NLS-1$
	  }
	  catch (ServerException e)
	  {
		ModelLogger.getDefaultLogger().debug("ServerException",e); //$NON-NLS-1$
	  }

	  return reasons;
	}		

	/** 
	 * This is the default behavior for this class.
	 * Override for custom behavior.
	 * <p> 
	 * @throws RemoteException 
	 * @throws MdException 
	 * @see com.ralnoro.etl.models.IObject#saveToOMR(OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr)  throws MdException, RemoteException
	{
		// Unchanged subqueries write nothing, including their target and alias.
		if (!isChanged())
		  return; //Nothing to save;

		super.saveToOMR(omr);
		Select mdoSelect = (Select) omr.acquireOMRObject(this);
		mdoSelect.setTransformRole(this.getRole());
		// The list is cleared so that, after saving, the target QueryTable is the single
		// classifier target.
		List lClsTargets = mdoSelect.getClassifierTargets(false);
		lClsTargets.clear(); //clear as will only have one target
		
		// The target and alias are saved before their OMR objects are acquired for linking below.
		// The cast requires the target to be an ISubqueryTargetTable.
		ISubqueryTargetTable target = (ISubqueryTargetTable) this.getTargetTable();
		target.saveToOMR(omr);
		m_alias.saveToOMR(omr);
		QueryTable mdoQT = (QueryTable) omr.acquireOMRObject(target);
		lClsTargets.add(mdoQT);
		// Links the alias through its classifier map as a source of this Select, which is how
		// loadFromOMR finds the alias again.
		mdoSelect.getTransformationSources(false).add(m_alias.getClassifierMapObject(omr)); //alias classifier map becomes a transformation source
		
		// Marked unchanged only after the target and alias have been saved, so a later save skips
		// all three.
		setChanged(false);
	}

	/**
	 * This method is called by the saveToOMR() method to add query properties, Distinct and Implicit.
	 *<p>
	 * @param omr
	 * @throws MdException 
	 * @throws RemoteException
	 */
	protected void saveQueryProperties(OMRAdapter omr) throws MdException, RemoteException
	{
		// Booleans are stored as YES/NO strings under SelectProperties; loadQueryProperties reads
		// them back.
		saveStringOptionToOMR(omr,"SelectProperties","Distinct",  useDistinct()  ?  "YES"  : "NO" );
		saveStringOptionToOMR(omr,"SelectProperties","Implicit",  useImplicit() ?  "YES"  : "NO" );
	}
	
	/** 
	 * This is the default behavior for this class.
	 * Override for custom behavior.
	 * <p> 
	 * @throws RemoteException 
	 * @throws MdException 
	 * @see com.ralnoro.etl.models.IObject#loadFromOMR(OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr)  throws MdException, RemoteException
	{
		//Needs to be loaded prior to any SourceTables
		Select mdoSelect = (Select) omr.acquireOMRObject(this);
		// Replaces the role set by the constructor with the stored transform role.
		this.setRole(mdoSelect.getTransformRole());

		List lClsTargets = mdoSelect.getClassifierTargets();
		if(!lClsTargets.isEmpty())
		{
			// Only the first classifier target is used as the target table, matching the single
			// target that saveToOMR writes.
			QueryTable mdoQT = (QueryTable) lClsTargets.get(0);  //Only one allowed
			this.setTargetTable((ITable) omr.acquireObject(mdoQT));
			
			List lClsSources = mdoQT.getSourceClassifierMaps();
			for (int i = 0; i < lClsSources.size(); i++)
			{
				ClassifierMap mdoCM = (ClassifierMap) lClsSources.get(i);
				String role = mdoCM.getTransformRole();
				// Only source maps with the TableAlias role define the alias; other roles are
				// ignored in this loop.
				if(role.equalsIgnoreCase("TableAlias"))
				{
					//Add Alias
					List lTargets =  mdoCM.getClassifierTargets();
					// When the map has a target, the alias already in the model is reused, or it
					// is created and loaded from OMR. When the map has no target, a new alias is
					// built over the target table and keeps this map's id.
					if(!lTargets.isEmpty())
					{
						QueryTable mdoAlias = (QueryTable) lTargets.get(0);
						m_alias = (IAliasTable) getModel().getObject(mdoAlias.getFQID());
						if(m_alias == null)
						{
							m_alias = getModel().getObjectFactory().createSQLAliasTable(mdoAlias.getFQID());
							m_alias.setClassifierMapID(mdoCM.getFQID());
							m_alias.loadFromOMR(omr);
						}
					}
					else
					{
						//no aliased table create from members
						m_alias = getModel().getObjectFactory().createNewSQLAliasTable(getID());
						m_alias.setClassifierMapID(mdoCM.getFQID());
						m_alias.setRole("Alias");
						m_alias.setAliasedTable(this.getTargetTable());
					}
				}
			}
			// Falls back to a fresh alias with a newly created classifier-map id when no
			// TableAlias map was found, or when the target has no source maps at all.
			if(m_alias == null || lClsSources.isEmpty())
			{
				//Create a new member
				m_alias = getModel().getObjectFactory().createNewSQLAliasTable(this.getID());
				m_alias.setClassifierMapID(createIDForNewObject());
				m_alias.setRole("Alias");
				m_alias.setAliasedTable(this.getTargetTable());
			}
		}
		// Runs after the target and alias are set, so source tables loaded by BaseQuery find them
		// in place.
		super.loadFromOMR(omr);
		// Each loaded source table is also registered with the transform's main query, as
		// addQuerySourceTable does. Nothing is registered when the subquery has no transform
		// model or the model has no main query.
		for(int index = 0; index < getQuerySourceTableCount();index++ )
		{
			ISQLTransform model = this.getTransformModel();
			if(model != null)
			{
				IQuery query = model.getQuery();
				if(query != null)
					query.addSubquerySourceTable(this.getQuerySourceTables()[index]);
			}
		}	
		// Leaves the freshly loaded object marked unchanged, so saving immediately after loading
		// writes nothing.
		setChanged(false);
	}
	
	
	/**
	 * This method loads the query properties directly from OMR for distinct and implicit.  This is for the initial construction of the object.
	 * <p> 
	 * @param omr
	 * @throws MdException
	 * @throws RemoteException
	 */
	protected void loadQueryProperties(OMRAdapter omr) throws MdException, RemoteException
	{
		// A missing option loads as NO, so both flags default to false.
		setUseDistinct(loadStringOptionFromOMR(omr,"SelectProperties","Distinct","NO").equalsIgnoreCase("YES") )  ;
		setUseImplicit(loadStringOptionFromOMR(omr,"SelectProperties","Implicit","NO").equalsIgnoreCase("YES") ); 	
	}
	/** 
	 * This is the default behavior for this class.  Deletes the alias table and the target table, then the subquery itself.
	 * @param omr
	 * Override for custom behavior.
	 * <p> 
	 * @throws RemoteException 
	 * @throws MdException 
	 * @see com.ralnoro.etl.models.IObject#deleteFromOMR(OMRAdapter)
	 */
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// New subqueries were never stored, so there is nothing to delete. The alias and the
		// target are deleted before the subquery itself.
		if (isNew())
		  return;
		if(m_alias != null)
			m_alias.deleteFromOMR(omr);
		if(getTargetTable() != null)
			getTargetTable().deleteFromOMR(omr);
		super.deleteFromOMR(omr);
	}
	
	/**
	 * Updates all IDs contained OMR logical TagSets and its descendents linking models tags to 
	 * the correct IDs.
	 * 
	 *@param mapIDs - Map containing temporary ID to OMR FQID link.  keys=TemporaryID, values=FQID
	 *<p>  
	 */
	public void updateIDs(Map mapIDs)
	{
		// The alias is a separate model object, so its temporary IDs must be mapped to FQIDs as
		// well.
		super.updateIDs(mapIDs);
		if(m_alias != null)
			m_alias.updateIDs(mapIDs);
	}
}
