/*
 * A boolean-expression container for SQL queries: it switches on SQL syntax, is tied to a parent
 * query, and keeps its expressions' operands in step as query sources and subqueries are added or
 * removed. Case statements are found by scanning the left and right operand of each held
 * expression. Those case statements, together with the inherited subquery list, feed both the
 * repository save and ID remapping. Text and code generation either join each expression's output
 * or emit the user-written code in its place. setParentQuery must be called before
 * createNewSubquery; quoting and pass-through fall back to false while no query is set.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Select;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractSQLBooleanExpressionContainer extends AbstractBooleanExpressionContainer implements ISQLBooleanExpressionContainer {
    /**
     * Parent query, null until setParentQuery; createNewSubquery dereferences it directly, while
     * isQuotingNeeded and isPassThru treat null as false.
     */
    private IQuery m_query;

    public AbstractSQLBooleanExpressionContainer(String sID, IModel model) {
        super(sID, model);
        // The inherited SQL-syntax flag is turned on at construction, before any expression can be
        // added.
        setUseSQLSyntax(true);
    }
    
	/**
	 * Events of type 31 and 32 are re-fired to this container's own listeners before the inherited
	 * handling runs; type 32 is also the one fired below when a subquery operand is removed.
	 */
	public void notify(NotifyEvent ev) {
        if (ev.getType() == 31) {
            fireNotifyEvent(31);
        }
        if (ev.getType() == 32) {
            fireNotifyEvent(32);
        }
        super.notify(ev);		
	}

    public ISubquery createNewSubquery() {
        return m_query.createNewSubquery();
    }

    /**
     * After the inherited removal, each side that holds a subquery gets its own SubqueryRemoved
     * model event plus a type-32 notify, so an expression with subqueries on both sides fires both
     * pairs.
     */
    public void removeBooleanExpression(IBooleanExpression expression) {
        super.removeBooleanExpression(expression);
        IExpression rightOperand = expression.getRightOperand();
        IExpression leftOperand = expression.getLeftOperand();
        if (rightOperand != null && (rightOperand instanceof ISubquery)) {
            fireModelChangedEvent("BooleanExpression.SubqueryRemoved", rightOperand);
            fireNotifyEvent(32);
        }
        if (leftOperand != null && (leftOperand instanceof ISubquery)) {
            fireModelChangedEvent("BooleanExpression.SubqueryRemoved", leftOperand);
            fireNotifyEvent(32);
        }
    }

    /**
     * Matches by identity (==), not equals; stops at the first expression holding the subquery,
     * and checks right before left, so a subquery on both sides of one expression only loses its
     * right slot. If no expression holds it, nothing changes.
     */
    public void removeSubqueryFromExpression(ISubquery subquery) {
        IBooleanExpression[] aExpressions = getBooleanExpressions();
        int index = 0;
        while (index < aExpressions.length) {
            IBooleanExpression expression = aExpressions[index];
            IExpression rightOperand = expression.getRightOperand();
            IExpression leftOperand = expression.getLeftOperand();
            if (rightOperand != null && rightOperand == subquery) {
                expression.setRightOperand(null);
                // Walks from the last table down and re-reads the array each pass, so each removal
                // takes the current last element and no index shifts; with 3 tables it removes
                // index 2, then 1, then 0.
                for (int index2 = subquery.getQuerySourceTableCount() - 1; index2 > -1; index2--) {
                    subquery.removeQuerySourceTable(subquery.getQuerySourceTables()[index2]);
                }
                break;
            }
            if (leftOperand == null || leftOperand != subquery) {
                index++;
                continue;
            }
            expression.setLeftOperand(null);
            for (int index2 = subquery.getQuerySourceTableCount() - 1; index2 > -1; index2--) {
                subquery.removeQuerySourceTable(subquery.getQuerySourceTables()[index2]);
            }
            break;
        }
    }

    public ICaseStatement[] getCaseStatements() {
        List lCases = getCaseStatementList();
        return (ICaseStatement[])lCases.toArray(new ICaseStatement[lCases.size()]);
    }

    /**
     * Builds a fresh list each call, in expression order and left before right, keeping operands
     * whose type is "CaseOperand" ignoring case; the loop bound comes from size() while indexing
     * the getBooleanExpressions array, so the two counts are expected to match.
     */
    public List getCaseStatementList() {
        List lCases = new ArrayList();
        IBooleanExpression[] alExpression = getBooleanExpressions();
        for (int i = 0; i < size(); i++) {
            IBooleanExpression expression = alExpression[i];
            IExpression leftOperand = expression.getLeftOperand();
            if (leftOperand != null && leftOperand.getExpressionType().equalsIgnoreCase("CaseOperand")) {
                lCases.add(leftOperand);
            }
            IExpression rightOperand = expression.getRightOperand();
            if (rightOperand != null && rightOperand.getExpressionType().equalsIgnoreCase("CaseOperand")) {
                lCases.add(rightOperand);
            }
        }
        return lCases;
    }

    /**
     * Null and any source that is neither a subquery nor a source table are ignored; a subquery
     * contributes the columns of its alias table. Every column of that table that appears in any
     * expression is replaced with null.
     */
    public void removeSQLSource(ISQLSource source) {
        if (source == null) {
            return;
        }
        ITable table = null;
        if (source instanceof ISubquery) {
            table = ((ISubquery) source).getAliasTable();
        } else if (source instanceof ISourceTable) {
            table = (ITable) source;
        } else {
            return;
        }
        for (int i = size() - 1; i >= 0; i--) {
            IBooleanExpression expression = (IBooleanExpression) getBooleanExpressionsList().get(i);
            IColumn[] aCols = table.getColumns();
            for (int index = 0; index < aCols.length; index++) {
                if (expression.containsColumn(aCols[index])) {
                    expression.replaceColumn(aCols[index], null);
                }
            }
        }
    }

    /**
     * Mirror of removeSQLSource: for the same resolved table, columns that
     * containsRememberedColumn reports for an expression are put back through replaceColumn(null,
     * column).
     */
    public void addSQLSource(ISQLSource source) {
        if (source == null) {
            return;
        }
        ITable table = null;
        if (source instanceof ISubquery) {
            table = ((ISubquery) source).getAliasTable();
        } else if (source instanceof ISourceTable) {
            table = (ITable) source;
        } else {
            return;
        }
        for (int i = size() - 1; i >= 0; i--) {
            IBooleanExpression expression = (IBooleanExpression) getBooleanExpressionsList().get(i);
            IColumn[] aCols = table.getColumns();
            for (int index = 0; index < aCols.length; index++) {
                if (expression.containsRememberedColumn(aCols[index])) {
                    expression.replaceColumn(null, aCols[index]);
                }
            }
        }
    }

    public void setParentQuery(IQuery query) {
        m_query = query;
    }

    public IQuery getParentQuery() {
        return m_query;
    }

    /**
     * Quoting is decided by the parent query's transform model; false when either the query or its
     * model is absent.
     */
    public boolean isQuotingNeeded() {
        boolean quote = false;
        if (m_query != null && m_query.getTransformModel()!=null) {
            quote = m_query.getTransformModel().isQuotingNeeded();
        }
        return quote;
    }

    public IBooleanExpression createNewBooleanExpression() {	
		return getModel().getObjectFactory().createNewSQLBooleanExpression(getID(), this);
    }	

    /**
     * The repository ID is looked up in the model first, so loading the same object twice returns
     * the existing instance; only a new object is built and then filled by loadFromOMR.
     */
    public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException {	
        String sID = mdo.getFQID();		
		// could exist already
		IBooleanExpression object = (IBooleanExpression)getModel().getObject(sID);
		if (object != null) {		
			return object;
		}
		// does not exist
		object = getModel().getObjectFactory().createSQLBooleanExpression(sID, this);
		object.loadFromOMR(omr);
		return object;	
    }	
    /**
     * @inheritDoc
     */
    public boolean isPassThru() {
        boolean passthru=false;
        IQuery query =getParentQuery();
        if (query!=null && query.getTransformModel()!=null){
           passthru = query.getTransformModel().isPassThru();	
        }
        return passthru;
    }
    
	/**
	 * @inheritDoc
	**/
	public String getText (IServer currentServer, boolean quotes)
		throws
  			com.ralnoro.etl.models.job.impl.CodegenException,
			com.ralnoro.metadata.remote.MdException,
	        java.rmi.RemoteException,
	        com.ralnoro.etl.models.other.BadServerDefinitionException,
			com.ralnoro.etl.models.data.BadLibraryDefinitionException,
			com.ralnoro.etl.models.ServerException {
					
		// Same as the three-argument form with pass-through off.
		return getText(currentServer, quotes, false);		
	}

    /**
     * @inheritDoc
    **/
    public String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException {
    
        // Expression texts are joined with no separator, skipping null or empty pieces; when
        // user-written code is flagged it replaces the expressions entirely. With neither, the
        // result is an empty string, and a ServerException from the user code is logged and
        // rethrown.
        StringBuffer text = new StringBuffer();
        IBooleanExpression[] expressions = getBooleanExpressions();
        boolean userWritten = isUsingUserWrittenCode();
        if (!userWritten && expressions != null && expressions.length>0) {
            for (int i = 0; i < expressions.length;i++) {
                IBooleanExpression expr = expressions[i];
                String code = expr.getText(currentServer, quotes, passthru);
                if (code != null && code.length() > 0) {
                    text.append(code);
                }
            }
        } else if (userWritten) {
            try {
                String code = getUserWrittenCode().getCode();
                if (code != null && code.length() > 0) {
                    text.append(code);
                }
            } catch (ServerException exc) {
                ModelLogger.getDefaultLogger().error("ServerException", exc);
                throw exc;
            }
        }
        return text.toString();
    }
    
    /**
     * {@inheritDoc}
     */
    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {		    	
		// Same choice as getText, but the code is written into the given segment and that same
		// segment is returned. A newline follows every expression even if it added nothing, but
		// follows user code only when that code is non-empty.
		IBooleanExpression[] expressions = getBooleanExpressions();
		boolean userWritten = isUsingUserWrittenCode();
		if (!userWritten && expressions!=null && expressions.length >0) {		
			for (int i = 0; i < expressions.length;i++) {	
				IBooleanExpression expr = expressions[i];
			    expr.getGeneratedCode(codeSegment, passthru);
				// Line break after each expression
		        codeSegment.addSourceCode("\n");		        
			}
		} else if (userWritten) { 
		        String code = getUserWrittenCode().getCode();
		        if (code != null && code.length() > 0) {
					// Line break after the user written code
		            codeSegment.addSourceCode(code).addSourceCode("\n");
		        }
		}
		return codeSegment;
    }

	public void saveToOMR(OMRAdapter omr) throws java.rmi.RemoteException, MdException {		
		// Unchanged objects are skipped. After the inherited save, each case statement and
		// subquery is appended to the parent Select's TransformationSources list. The changed flag
		// is cleared only at the end, so an exception leaves it set for a retry.
		if (!isChanged()) {
			return;
		}
		super.saveToOMR(omr);
		
		IQuery parent = getParentQuery();
		if (parent != null) {
			Select mdoSelect = (Select) omr.acquireOMRObject(getParentQuery());
			AssociationList lTransSources = mdoSelect.getTransformationSources(false);		
			ICaseStatement[] aCases = getCaseStatements();
			for (int iCase=0; iCase < aCases.length; iCase++) {
				ICaseStatement oCase = aCases[iCase];
				lTransSources.add(omr.acquireOMRObject(oCase));
			}		
			ISubquery[] aSubqueries = getSubqueries();
			for (int iSub=0; iSub < aSubqueries.length; iSub++) {
				ISubquery oSub = aSubqueries[iSub];
				lTransSources.add(omr.acquireOMRObject(oSub));
			}		
		}		
		
		setChanged(false);
	}

    public Map getOMRLoadTemplateMap()
    {		
		// Adds TransformationSources to the association list stored under this object's repository
		// type so loads fetch it; the inherited map must already hold a list for that type.
		Map map = super.getOMRLoadTemplateMap();

		List lAssociations = (List)map.get(getOMRType());
		lAssociations.add("TransformationSources");
		map.put(getOMRType(), lAssociations);

        return map;
    }	
	public void updateIDs(Map mapIDs)
	{
		// After the inherited remapping, the same ID map is passed to every subquery and case
		// statement so nested objects follow the new IDs.
		super.updateIDs(mapIDs);

		//update IDs in subqueries
		List lSubqueries =getSubqueryList();
		for (int index = 0; index< lSubqueries.size(); index++)
		{
			ISubquery sq =(ISubquery) lSubqueries.get(index);
			sq.updateIDs(mapIDs);
		}

 	   //update IDs in case statements
		List lCaseStats=getCaseStatementList();

		for (int index =0; index< lCaseStats.size(); index++)
		{
		  ICaseStatement caseStat =(ICaseStatement) lCaseStats.get(index);
		  caseStat.updateIDs(mapIDs);
		}
	}

}
