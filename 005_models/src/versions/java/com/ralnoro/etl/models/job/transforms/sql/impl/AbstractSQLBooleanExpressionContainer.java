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

/**
 * Abstract class for implementing the ISQLBooleanExpressionContainer interface.
 *
 */
public abstract class AbstractSQLBooleanExpressionContainer extends AbstractBooleanExpressionContainer 
	                                                        implements ISQLBooleanExpressionContainer {
		
	/**
	 * Set only through setParentQuery and null until then. isQuotingNeeded and isPassThru treat a
	 * null query as false.
	 */
	private IQuery m_query;

	/**
	 * Creates a new instance of this class.
	 * @param sID Object ID for the new instance
     * @param oModel IModel for the new instance
	 */
	public AbstractSQLBooleanExpressionContainer(String sID, IModel oModel) {
		super(sID, oModel);
		// Every expression in this container renders with SQL syntax, because it belongs to an SQL
		// clause.
		setUseSQLSyntax(true);
	}

	

	/**
	 * Looks for events that signal that a subquery was added or removed and
	 * fires an event that will cause the IdName column to be refreshed.
	 * Also passes the event to any parent notification objects.
	 * @param oEvent NotifyEvent that describes the change
	 */
	public void notify(com.ralnoro.etl.models.NotifyEvent oEvent)
	{
		// Types 31 and 32 are re-fired from this container so its parents are told too. Type 32 is
		// also what removeBooleanExpression fires when a subquery operand goes away. Every event
		// still reaches the superclass afterwards.
		if (oEvent.getType() == 31)
		{
			// tell all parents
			fireNotifyEvent(31);
		}
		if (oEvent.getType() == 32)
		{
			// tell all parents
			fireNotifyEvent(32);
		}
		super.notify(oEvent);
	}

	/**
	 * Returns an array of subquery objects that are used in any of the this object's IBooleanExpressions.
	 * @return an array of subqueries
	 */
	public ISubquery[] getSubqueries() {		
		List lSubqueries = getSubqueryList();	
		return (ISubquery[])(ISubquery[])lSubqueries.toArray(new ISubquery[ lSubqueries.size() ]);		
	}

	/**
	 * Returns a list of subquery objects that are used in any of the this object's IBooleanExpressions.
	 * @return a list of subqueries
	 */
	public List getSubqueryList() {
		List lSubqueries = new ArrayList();
		IBooleanExpression[] alExpression = getBooleanExpressions();

		// This loop relies on size() equalling the length of getBooleanExpressions().
		for (int i = 0; i < size(); i++) {
			IBooleanExpression oExpression = alExpression[i];
			IExpression oLeftOperand       = oExpression.getLeftOperand();
			// Subqueries are matched by the case-insensitive type name "SubQueryOperand". Both
			// operands are checked, and one subquery used in two places is listed twice.
			if (oLeftOperand != null && oLeftOperand.getExpressionType().equalsIgnoreCase("SubQueryOperand"))
				lSubqueries.add(oLeftOperand);
			IExpression oRightOperand = oExpression.getRightOperand();
			if (oRightOperand != null && oRightOperand.getExpressionType().equalsIgnoreCase("SubQueryOperand"))
				lSubqueries.add(oRightOperand);
		}
		return lSubqueries;
	}

	/**
     * Creates a new instance of {@link ISubquery}. The initial instance will be blank and a
     * new instance is required each time one is needed. The use of new instances is
     * preferable to re-using old ones as that is difficult to implement properly.
     * @return A new, blank, instance of {@link ISubquery}
     */
	public ISubquery createNewSubquery() {
		return m_query.createNewSubquery();
	}


    /**
     * Removes the passed in ISQLBooleanExpression from the list of
     * boolean expressions being maintained for the SQL clause.
     * Fires a ModelChanged event for the removal of any subqueries
     * found in the expression.
     *
     * @param expression The ISQLBooleanExpression to be removed
     */
    public void removeBooleanExpression(IBooleanExpression expression)
    {
		// Superclass removal comes first. One event pair is fired per subquery operand, so up to
		// two pairs when both sides are subqueries. Unlike getSubqueryList, this matches with
		// instanceof.
		super.removeBooleanExpression(expression);
    	IExpression oRightOperand = expression.getRightOperand();
    	IExpression oLeftOperand = expression.getLeftOperand();
        if(oRightOperand!= null)
        {
            if (oRightOperand instanceof ISubquery) {
                fireModelChangedEvent("BooleanExpression.SubqueryRemoved", oRightOperand);
                fireNotifyEvent(32);
            }
        }
        if(oLeftOperand!= null)
        {
			if (oLeftOperand instanceof ISubquery) {
				fireModelChangedEvent("BooleanExpression.SubqueryRemoved", oLeftOperand);
				fireNotifyEvent(32);
			}
        }

    }

    /**
     * Removes all references to the specified subquery from this expression container.
     * @param oSubquery The subquery to remove.
     */
    public void removeSubqueryFromExpression(ISubquery oSubquery) {
    	IBooleanExpression[] aExpressions = getBooleanExpressions();
    	for (int index = 0; index < aExpressions.length; index++) {
    		IBooleanExpression oExpression = aExpressions[index];
        	IExpression oRightOperand = oExpression.getRightOperand();
        	IExpression oLeftOperand = oExpression.getLeftOperand();
            // Identity comparison. The loop stops at the first expression holding oSubquery, and a
            // right-operand match leaves the left operand unchecked.
            if (oRightOperand != null && oRightOperand == oSubquery) {
            	oExpression.setRightOperand(null);
            	// Removes from the last index down so removals never shift an index still to
            	// visit. With a count of 3, it removes 2, then 1, then 0.
            	for (int subIndex = oSubquery.getQuerySourceTableCount()-1; subIndex > -1; subIndex--)
            		oSubquery.removeQuerySourceTable(oSubquery.getQuerySourceTables()[subIndex]);
            	break;
            } else if (oLeftOperand != null && oLeftOperand == oSubquery) {
            	oExpression.setLeftOperand(null);
            	for (int subIndex = oSubquery.getQuerySourceTableCount()-1; subIndex > -1; subIndex--)
            		oSubquery.removeQuerySourceTable(oSubquery.getQuerySourceTables()[subIndex]);
            	break;
            }
    	}
    }
    
	/**
     * {@inheritDoc}
     */
	public ICaseStatement[] getCaseStatements() {	
		List lCases = getCaseStatementList();
		return (ICaseStatement[]) (ICaseStatement[]) lCases.toArray(new ICaseStatement[lCases.size()]);		
	}

	/**
     * {@inheritDoc}
     */
	public List getCaseStatementList() {
		List lCases = new ArrayList();
		IBooleanExpression[] alExpression = getBooleanExpressions();

		for (int i = 0; i < size(); i++) {
			IBooleanExpression oExpression = alExpression[i];
			IExpression oLeftOperand       = oExpression.getLeftOperand();
			if (oLeftOperand != null && oLeftOperand.getExpressionType().equalsIgnoreCase("CaseOperand"))
				lCases.add(oLeftOperand); 
			IExpression oRightOperand = oExpression.getRightOperand();
			if (oRightOperand != null && oRightOperand.getExpressionType().equalsIgnoreCase("CaseOperand"))
				lCases.add(oRightOperand);
		}
		return lCases;
	}

	/**
     * {@inheritDoc}
     */
	public void removeSQLSource(ISQLSource oSource) {
		// Null and source kinds other than ISubquery or ISourceTable are ignored. A subquery is
		// handled through its alias table.
		if (oSource == null)
			return;
		
		ITable oTable = null;
		if (oSource instanceof ISubquery)
			oTable = ((ISubquery) oSource).getAliasTable();
		else if (oSource instanceof ISourceTable)
			oTable = (ITable) oSource;
		else
			return;
		
		// Walks backward over the expressions. Each column of the source table is replaced with
		// null, so nothing refers to it any longer.
		for (int i = size()-1; i >= 0; i--) {			
			IBooleanExpression oBoolExp = (IBooleanExpression)getBooleanExpressionsList().get(i);
			IColumn[] aCols = oTable.getColumns();
            // make sure we search the entire items, and don't return in the middle
            for (int j = 0; j < aCols.length; j++)
            	if (oBoolExp.containsColumn(aCols[j]))
            		oBoolExp.replaceColumn(aCols[j], null);
		}
	}

	/**
     * {@inheritDoc}
     */
	public void addSQLSource(ISQLSource oSource) {
		if (oSource == null)
			return;
		
		ITable oTable = null;
		if (oSource instanceof ISubquery)
			oTable = ((ISubquery) oSource).getAliasTable();
		else if (oSource instanceof ISourceTable)
			oTable = (ITable) oSource;
		else
			return;
			
		// The inverse of removeSQLSource. Columns the expression still remembers are put back by
		// replacing null with the column.
		for (int i = size()-1; i >= 0; i--) {			
			IBooleanExpression oBoolExp = (IBooleanExpression)getBooleanExpressionsList().get(i);
			IColumn[] aCols = oTable.getColumns();
			// make sure we search the entire items, and don't return in the middle
		    for (int j = 0; j < aCols.length; j++)
            	if (oBoolExp.containsRememberedColumn(aCols[j]))
            		oBoolExp.replaceColumn(null, aCols[j]);
		}
	}

	/**
     * Sets the query this instance is in
     * @param query IQuery containing this instance
	 */
	public void setParentQuery(IQuery query) { m_query = query;	}
	
	/**
     * Returns the query this instance is in
     * @return IQuery containing this instance
	 */
	public IQuery getParentQuery() { return m_query; }
	
	/**
     * {@inheritDoc}
     */
	public boolean isQuotingNeeded() {
		boolean bQuote = false;
		// Without a query or a transform model, no quoting is applied.
		if (m_query != null && m_query.getTransformModel() != null)
			bQuote = m_query.getTransformModel().isQuotingNeeded();
		return bQuote;
	}

	/**
     * Creates a new instance of IBooleanExpression. The initial instance will be blank and a
     * new instance is required each time one is needed. The use of new instances is
     * preferable to re-using old ones as that is difficult to implement properly.
     * @return a newly instantiated IBooleanExpression instance
	 */
	public IBooleanExpression createNewBooleanExpression() {
		// The factory gets this container's ID and the container itself, so the new expression is
		// bound to this clause.
		return getModel().getObjectFactory().createNewSQLBooleanExpression(getID(), this);
	}

	/**
     * {@inheritDoc}
     */
	public IBooleanExpression createBooleanExpression(OMRAdapter omr, FeatureMap mdo) throws MdException, RemoteException {
		// Metadata objects are looked up by FQID so one object maps to one model instance. Only a
		// new instance is loaded from the OMR.
		String sID = mdo.getFQID();
		// see if we have an instance already
		IBooleanExpression oExpression = (IBooleanExpression)getModel().getObject(sID);
		if (oExpression != null)
			return oExpression;
		
		// need to load a new instance from the OMR
		oExpression = (IBooleanExpression) getModel().getObjectFactory().createSQLBooleanExpression(sID, this);
		oExpression.loadFromOMR(omr);
		return oExpression;
	}
	
    public boolean isPassThru() {
    	boolean supportsPassThru = false;
    	IQuery query = getParentQuery();
    	if (query != null && query.getTransformModel() != null)
    		supportsPassThru = query.getTransformModel().isPassThru();
    	return supportsPassThru;
    }

    public String getText(IServer objServer, boolean tempTablePrefix) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
    	// Defaults passthru to false.
    	return getText(objServer, tempTablePrefix, false);
    }


    public String getText(IServer objServer, boolean tempTablePrefix, boolean passthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // using a StringBuffer for better performance
        StringBuffer t = new StringBuffer();

        // just loop through the array of expressions
        IBooleanExpression[] list = getBooleanExpressions();
        boolean isUserWritten = isUsingUserWrittenCode();
        // User-written code, when used, replaces every expression. Expression texts are joined
        // with no separator, and null or empty texts are skipped.
        if (!isUserWritten && list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++)
            {
                IBooleanExpression oExpression = list[i];
                String s =  oExpression.getText(objServer, tempTablePrefix, passthru);
                if (s != null && s.length() > 0)
                    t.append(s);
            }
        } else if (isUserWritten) {
			// user written code
        	try
			{
				String  userWrittenCode = getUserWrittenCode().getCode();
				if (userWrittenCode != null && userWrittenCode.length() > 0)
				{
					t.append(userWrittenCode);
				}
			}
			catch (ServerException e)
			{
				// A ServerException from the user code is logged and passed on to the caller.
				ModelLogger.getDefaultLogger().error("ServerException", e);
				throw e;
			}
        }
        return t.toString();
    }

    public ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean passThruSupported) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
    	
    	// just loop through the array of expressions
        IBooleanExpression[] list = getBooleanExpressions();
        boolean isUserWritten = isUsingUserWrittenCode();
        // A newline follows each expression, even one that adds no code. Here a ServerException
        // from the user code propagates rather than being logged.
        if (!isUserWritten && list != null && list.length > 0) {
            for (int i = 0; i < list.length; i++)
            {
                IBooleanExpression expression = list[i];
                expression.getGeneratedCode(codeSegment, passThruSupported);
                codeSegment.addSourceCode("\n");
            }
        } else if (isUserWritten) {
        	// user written code
        	String  userWrittenCode = getUserWrittenCode().getCode();
			if (userWrittenCode != null && userWrittenCode.length() > 0)
			{
				codeSegment.addSourceCode(userWrittenCode);
				codeSegment.addSourceCode("\n");
			}
        }
        return codeSegment;
    }

	/**
     * {@inheritDoc}
     */
	public void saveToOMR(OMRAdapter omr) throws RemoteException, MdException {
		// Unchanged objects are not written. setChanged(false) runs only after a successful save,
		// so a failed save leaves the object marked for a retry.
		if (!isChanged())
			return;
		
		super.saveToOMR(omr);
		
		// get the parent query's MDO
		IQuery parentQuery = getParentQuery();
		if (parentQuery != null)
		{
			// Each case statement is added to the TransformationSources of the parent query's
			// Select. getOMRLoadTemplateMap asks for that association so the case statements load
			// back.
			Select mdoSelect = (Select) omr.acquireOMRObject(getParentQuery());
			AssociationList lTransSources = mdoSelect.getTransformationSources(false);
			
			ICaseStatement[] aCases = getCaseStatements();
			for (int iCase = 0; iCase < aCases.length; iCase++) {
				ICaseStatement oCase = aCases[iCase];
				lTransSources.add(omr.acquireOMRObject(oCase));
			}
		}
		
		setChanged(false);
	}

	/**
     * {@inheritDoc}
     */
	public java.util.Map getOMRLoadTemplateMap() {
		Map map = super.getOMRLoadTemplateMap();
		// add in the sources
		List lAssociations = (List) map.get(getOMRType());
		// This assumes the superclass map already holds a list for this OMR type. A missing list
		// would fail here.
		lAssociations.add("TransformationSources");
		map.put(getOMRType(), lAssociations);
		return map;
	}

	public void updateIDs(Map newIDMap) {
		super.updateIDs(newIDMap);

		// After the superclass update, subqueries and case statements found in the operands get
		// new IDs as well. A subquery listed twice is updated twice.
		List lSubqueries = getSubqueryList();
		ISubquery oSubquery;
		for (int index = 0; index < lSubqueries.size(); index++) {			
			oSubquery = (ISubquery)lSubqueries.get(index);
			oSubquery.updateIDs(newIDMap);
		}
		
		List lCaseStats = getCaseStatementList();
		ICaseStatement oCase;
		for (int index = 0; index < lCaseStats.size(); index++) {			
			oCase = (ICaseStatement)lCaseStats.get(index);
			oCase.updateIDs(newIDMap);
		}
	}
}
