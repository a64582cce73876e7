/*
 * Models a nested SELECT that serves as a SQL operand or inline view inside a query transform,
 * building on BaseQuery for the query body. It adds an alias table pointing at its own target
 * table, a link to a parent query, and a parent clause held through a helper. Source tables added
 * or removed here are forwarded to the transform's top query, or else to the parent query, and
 * each change recomputes the target's case sensitivity from whether any source is quoted. Text
 * generation wraps the base query in parentheses and appends the alias only under a FROM container
 * or an aliased join. Persistence saves and loads the Select, its target QueryTable and the alias
 * through an OMRAdapter, and loading sets the target before rebuilding the alias that points at
 * it.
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
import com.ralnoro.etl.models.job.impl.RB;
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

public class Subquery extends BaseQuery implements ISubquery {
    /**
     * Role given to every instance by the constructor and returned by getTransformRole;
     * loadFromOMR replaces it with the stored role.
     */
    public static final String SUBQUERY_TRANSFORM_ROLE = "SUBQUERY";
    public static final String QUERY_TABLE_ROLE = "SubQuery";
    /**
     * Reported by getExpressionType when this subquery is used as an expression operand.
     */
    public static final String SUBQUERY_OPERAND = "SubQueryOperand";
    public static final String IN_LINE_VIEW_ROLE = "InLineView";

    /**
     * Holds the parent clause for setParent and getParent; getParent casts whatever the helper
     * returns to IClause.
     */
    private SetSQLSourceParentHelper m_setParentHelper = new SetSQLSourceParentHelper(this);
    /**
     * Alias whose aliased table is the target table; its name becomes the alias in generated SQL.
     * getAliasName and isAliased dereference it, so it must be set before they are called.
     */
    private IAliasTable m_alias;
    /**
     * Written to the Select's transform role by saveToOMR and read back by loadFromOMR.
     */
    private String m_sRole;
    /**
     * When null, getParentQuery returns this subquery instead.
     */
    private IQuery m_parentQuery;

    /**
     * Creates a new instance of Subquery
     */
    public Subquery(String sID, IModel model) {
        super(sID, model);
        // Only brand-new objects get fresh select results, target and alias here; loaded objects
        // get their target and alias in loadFromOMR.
        if (isNew()) {
            setSelectResults(new SelectResultsContainer(getID(), getModel(), this));
            setUseImplicit(true);
            // The target is created before the alias so that the alias can point at it below;
            // setTargetTable also gives a subquery target table this object as its parent query.
            setTargetTable(getModel().getObjectFactory()
                .createNewSQLSubqueryTargetTable(getID()));
            setAliasTable(getModel().getObjectFactory().createNewSQLAliasTable(getID()));
            m_alias.setRole("Alias");
            m_alias.setAliasedTable(getTargetTable());
        }
        // Runs for both new and loaded objects.
        setRole(SUBQUERY_TRANSFORM_ROLE);
    }

    @Override
	public void setTargetTable(ITable target){
		// Null and same-target calls change nothing, so a target cannot be cleared through this
		// method and the parent link is not reset for an unchanged target.
		if(target == null){
//			Remove target case, do nothing.
		    return;
		}
		if(getTargetTable() == target){
//			If setting the same target table just return.
		    return;
		}
        super.setTargetTable(target);
        // Only subquery target tables receive the back link to this query.
        if(target instanceof ISubqueryTargetTable){
            ((ISubqueryTargetTable)target).setParentQuery(this);
        }
    }
    public String getDefaultName() {
        return "Subquery";
    }

    public static String getTransformRole() {
        return SUBQUERY_TRANSFORM_ROLE;
    }

    public ClauseType getClauseType() {
        return ClauseType.SUBQUERY;
    }

    public String getAliasName() {
        return m_alias.getAliasName();
    }

    public boolean isAliased() {
        // True only for a non-empty alias name; an empty name gives false.
        if (getAliasName().length() > 0)
            return true;
        else
            return false;
    }

    public void setAliasName(String sAliasName) {
        m_alias.setAliasName(sAliasName);
    }

    public void setAliasTable(IAliasTable aliasTable) {
        m_alias = aliasTable;
    }

    public IAliasTable getAliasTable() {
        return m_alias;
    }

    public void setRole(String sRole) {
        m_sRole = sRole;
    }

    public String getRole() {
        return m_sRole;
    }

    public void addQuerySourceTable(int index, ISourceTable source) {
        super.addQuerySourceTable(index, source);
        // After the base class adds the source, it is also registered with the transform's top
        // query if one exists, otherwise with a parent query other than this one. Every branch
        // then recomputes case sensitivity, so a quoted source makes the target case sensitive.
        if (getTransformModel().getQuery() != null) {
            //propagate changes here.. 
            getTransformModel().getQuery().addSubquerySourceTable(source);
            updateSubqueryTargetForCaseSensitive();
        } else if (m_parentQuery != null && m_parentQuery != this) {
            //propagate changes here.. 
            m_parentQuery.addSubquerySourceTable(source);
            updateSubqueryTargetForCaseSensitive();
        }else{
			// With no query to forward to, only the target's case sensitivity is updated.
			updateSubqueryTargetForCaseSensitive();
        }
    }

    public void removeQuerySourceTable(ISourceTable source) {
        super.removeQuerySourceTable(source);
        // Removal goes to the query that addQuerySourceTable registered the source with.
        if (getTransformModel().getQuery() != null) {
            //propagate changes here.. 
            getTransformModel().getQuery().removeSubquerySourceTable(source);
        } else if (m_parentQuery != null && m_parentQuery != this) {
            m_parentQuery.removeSubquerySourceTable(source);
        }
        // Recomputed after removal, so removing the last quoted source makes the target
        // case-insensitive again.
        updateSubqueryTargetForCaseSensitive();
    }
    
    /**
     * <p>Follow case sensitive behavior of Transform Query, if any of the incoming tables are case sensitive
     * then the Target must be case sensitive. If none are then Target is not case sensitive.</p>
     */ 
    private void updateSubqueryTargetForCaseSensitive(){
		// Scans all source tables and stops at the first quoted one. For sources A unquoted and B
		// quoted, the target is set case sensitive at B; with no sources or none quoted, it is set
		// case-insensitive.
		List lSources = getAllSourceTables();
		boolean isQuotes = false;
		for (int i = 0; i < lSources.size(); i++) {
		    ISourceTable source = (ISourceTable)lSources.get(i);
		    if(source.isQuoted()){
		        getTargetTable().setCaseSensitive(true);
		        isQuotes = true;
		        break;
		    }
		}
		if(!isQuotes){
		    getTargetTable().setCaseSensitive(false);
		}
    }

    public void setParent(IClause clause) {
        // The parent clause decides whether generated text carries the alias.
        m_setParentHelper.set(clause);
    }

    public IClause getParent() {
        return (IClause)m_setParentHelper.get();
    }

    public void setParentQuery(IQuery query) {
        m_parentQuery = query;
    }

    public IQuery getParentQuery() {
        // Never returns null: an unset parent query makes this subquery its own parent, and text
        // generation relies on that to reach a transform model.
        if (m_parentQuery == null)
            return this;
        else
            return m_parentQuery;
    }

    public boolean hasOpenPorts() {
        ISQLSource oFrom = getSourceOfFrom();
        // With a FROM source, the answer comes from that source.
        if (oFrom == null) {
            // no from set yet means we have 1 open connection
            return true;
        }
        return oFrom.hasOpenPorts();
    }

    public ISQLSource[] getObjectsWithOpenPorts() {
        List lObjects = new ArrayList();

        // Without a FROM source, this subquery itself is the object with an open port.
        if (getSourceOfFrom() != null) {
            ISQLSource[] alObjects = getSourceOfFrom().getObjectsWithOpenPorts();
            lObjects.addAll(Arrays.asList(alObjects));
        } else {
            lObjects.add(this);
        }

        //add all subquery queries from subquery operands 
        IQuery[] alSubqueries = getSubqueries();
        // Nested subqueries with no FROM source contribute nothing; duplicates between sources are
        // not removed.
        for (int i = 0; i < alSubqueries.length; i++) {
            IQuery subquery = alSubqueries[i];
            ISQLSource source = subquery.getSourceOfFrom();
            if (source != null) {
                ISQLSource[] alObjects = source.getObjectsWithOpenPorts();
                lObjects.addAll(Arrays.asList(alObjects));
            }
        }

        return (ISQLSource[])lObjects.toArray(new ISQLSource[lObjects.size()]);
    }

    public ISourceTable[] getSQLSourceTables() {
        List lObjects = new ArrayList();

        // Unlike getObjectsWithOpenPorts, a missing FROM source adds nothing, so the result can be
        // empty.
        if (getSourceOfFrom() != null) {
            ISourceTable[] alObjects = getSourceOfFrom().getSQLSourceTables();
            lObjects.addAll(Arrays.asList(alObjects));
        }

        //add all subquery queries from subquery operands
        IQuery[] alSubqueries = getSubqueries();
        for (int i = 0; i < alSubqueries.length; i++) {
            IQuery subquery = alSubqueries[i];
            ISQLSource source = subquery.getSourceOfFrom();
            if (source != null) {
                ISourceTable[] alObjects = source.getSQLSourceTables();
                lObjects.addAll(Arrays.asList(alObjects));
            }
        }

        return (ISourceTable[])lObjects.toArray(new ISourceTable[lObjects.size()]);
    }

    public ISubquery[] getSQLSourceSubqueries() {
        List lSubqueries = new ArrayList();
        // This subquery always comes first, followed by every entry of getSubqueryList.
        lSubqueries.add(this);
        lSubqueries.addAll(getSubqueryList());
        return (ISubquery[])lSubqueries.toArray(new ISubquery[lSubqueries.size()]);
    }

    public ITable[] getSourcesInFrom() {
        List lTables = new ArrayList();
        // Starts with the input tables of the FROM source, if any.
        if (getSourceOfFrom() != null) {
            lTables.addAll(Arrays.asList(getSourceOfFrom().getInputTables()));
        }
        // Only a subquery with no parent clause also lists the parent query's query-only source
        // tables; with no parent query set, getParentQuery returns this, so its own are used.
        if (getParent() == null) {
            IQuery parent = getParentQuery();
            if (parent != null) {
                lTables.addAll(Arrays.asList(parent.getQueryOnlySourceTables()));
            }
        }
        return (ITable[])lTables.toArray(new ITable[lTables.size()]);
    }

    public ITable[] getInputTables() {
        // Callers that read input tables see the alias table, not the target table.
        return new ITable[] { getAliasTable() };
    }

    public List getAllJoins() {
        List lJoins = new ArrayList();

        // Joins are collected from the FROM source only when it is a join.
        if (getSourceOfFrom() != null && getSourceOfFrom() instanceof IJoin) {
            lJoins.addAll(getSourceOfFrom().getAllJoins());
        }
        IQuery[] alSubqueries = getSubqueries();
        for (int i = 0; i < alSubqueries.length; i++) {
            IQuery subquery = alSubqueries[i];
            // The equality check keeps this object from calling its own getAllJoins.
            if (!subquery.equals(this))
                lJoins.addAll(((ISQLSource)subquery).getAllJoins());
        }

        return lJoins;
    }

    public boolean containsColumn(IColumn column) {
        //left and right tables
        List lSourceTables = new ArrayList();
        // Checks both the direct source tables and the source tables registered from nested
        // subqueries.
        lSourceTables.addAll(getQuerySourceTableList());
        lSourceTables.addAll(getSubquerySourceTableList());
        for (int i = 0; i < lSourceTables.size(); i++) {
            ISourceTable source = (ISourceTable)lSourceTables.get(i);
            // Each aliased table is cast to IPhysicalTable, so every source here must alias a
            // physical table; the first one whose columns contain the column by equals gives true.
            IPhysicalTable pTable = (IPhysicalTable)source.getAliasedTable();
            if (pTable != null) {
                IColumn[] alColumns = pTable.getColumns();
                List lColumns = Arrays.asList(alColumns);
                if (lColumns.contains(column))
                    return true;
            }
        }
        return false;
    }
    
    public boolean containsTable(ITable table){
        // Membership in either list is tested with equals, not identity alone.
        if(getQuerySourceTableList().contains(table)){
            return true;
        }else if(getSubquerySourceTableList().contains(table)){
            return true;
        }else{
            return false;
        }
    }

    public String getExpressionType() {
        return SUBQUERY_OPERAND;
    }

    public boolean contentEquals(Object obj) {
        // Reduces to obj.equals(this), with null giving false.
        if (obj == null)
            return false;
        else if (obj.equals(this))
            return true;
        else
            return false;
    }

    public String getText(IServer currentServer, boolean quotes)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException {

        // Same as the three-argument form with passthru false.
        return getText(currentServer, quotes, false);
    }

    /**
     * Gets the SQL text associated with this <code>ISQLExpression</code>
     * 
     * @param currentServer
     *            A <code>IServer</code> - Server to use to generate
     *            server specific code in the expression
     * @param quotes
     *            <b>true</b> if generated text should contain quotes.
     * @param passthru
     *            <b>true</b> if operator is part of passthrough code.
     * @return A <code>String</code> contains the SQL text representation.
     * @throws CodegenException
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     * 
     */
    public String getText(IServer currentServer, boolean quotes, boolean passthru)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException {

        // A fresh environment is built for the given server; getWarnings passes a null server
        // here.
        ICodeGenerationEnvironment environment = new CodeGenerationEnvironment(currentServer);
        ICodeSegment codeSegment = environment.createNewCodeSegment(this);
        // The base query text goes between parentheses on its own indented lines.
        codeSegment.addSourceCode("(\n").indent();
        codeSegment.addSourceCode(super.getText(codeSegment.getCurrentServer(), quotes, passthru));
        codeSegment.unIndent().addSourceCode(")");
        // only attach alias when the parent is a IFromContainer or an aliased IJoin
        IClause parentClause = getParent();

        // Under a FROM container the alias is added whenever its name is non-empty; under a join
        // only when isAliased is true; any other parent, such as a predicate operand, gets no
        // alias.
        if (parentClause instanceof IFromContainer
            || (parentClause instanceof IJoin && isAliased())) {
            String alias = getAliasName();
            if (alias != null && alias.length() > 0) {
                // The alias keyword comes from the parent query's DBMS type and may differ for
                // pass-through code; for alias sq1 the output is the parenthesised query, that
                // keyword, then sq1.
                codeSegment.addSourceCode(
                    getParentQuery().getTransformModel().getDBMSType().getTableAliasKeyword(
                        passthru)).addSourceCode(alias);
            }
        }
        return codeSegment.getGeneratedCode().toString();
    }

    public IObject[] getSources() {

        return getQuerySourceTables();
    }

    // No operator precedence checks, always use sql syntax
    public boolean isUseSQLSyntax() {
        return true;
    }

    public void setUseSQLSyntax(boolean useSQLSyntax) {
    // Not relevant for subqueries.
    }

    /**
     * Gets the generated SQL text associated with this <code>Subquery</code>
     * 
     * @param parentSegment
     *            the parent code segment
     * @return A <code>ICodeSegment</code> segment with the SQL text.
     * @throws CodegenException
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException {
        // Pass-through mode comes from the transform model.
        return getGeneratedCode(parentSegment, getTransformModel().isPassThru());
    }

    /**
     * 
     * Gets the SQL text associated with this <code>Subquery</code>
     * 
     * @param parentSegment
     *            the parent code segment
     * @param isPassThru
     *            pass through indicator - true or false
     * @return A <code>ICodeSegment</code> segment with the SQL text.
     * @throws CodegenException
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean isPassThru)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException {

        // Builds a child of the caller's segment and lets the base class write the query into it,
        // instead of rendering a string as getText does; the alias rule below matches getText.
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);
        codeSegment.addSourceCode("(\n").indent();
        super.getGeneratedQuery(codeSegment, isPassThru);
        codeSegment.unIndent().addSourceCode(")");
        // only attach alias when the parent is a IFromContainer or an aliased IJoin
        IClause parentClause = getParent();

        if (parentClause instanceof IFromContainer
            || (parentClause instanceof IJoin && isAliased())) {
            String alias = getAliasName();
            if (alias != null && alias.length() > 0) {
                codeSegment.addSourceCode(
                    getParentQuery().getTransformModel().getDBMSType().getTableAliasKeyword(
                        isPassThru)).addSourceCode(alias);
            }
        }
        return codeSegment;
    }

    /**
     * returns warnings about the generated subquery text (if any)
     */
    public List getWarnings() {
        List reasons = new ArrayList();

        // validate subquery code generation.
        try {
            // Renders with a null server and quotes on.
            String text = getText(null, true);

            int lineBreakIndex = text.indexOf("\n");
            // A warning is added only when the text is longer than 150 characters and contains no
            // newline; the message is formatted with 255.
            if (text.length() > 150 && lineBreakIndex == -1) {
                reasons.add(MessageFormat.format(RB
                    .getStringResource("Expression.ReasonsIncomplete.NoLineBreaks.txt"),
                    new Integer(255)));
            }
        } catch (RemoteException e) {
            // Checked failures are only logged at debug level, so the method returns the warnings
            // found so far, possibly none; unchecked exceptions still propagate.
            ModelLogger.getDefaultLogger().debug("RemoteExcpetion", e);
        } catch (CodegenException e) {
            ModelLogger.getDefaultLogger().debug("CodegenException", e);
        } catch (MdException e) {
            ModelLogger.getDefaultLogger().debug("MdException", e);
        } catch (BadServerDefinitionException e) {
            ModelLogger.getDefaultLogger().debug("BadServerDefinitionException", e);
        } catch (BadLibraryDefinitionException e) {
            ModelLogger.getDefaultLogger().debug("BadLibraryDefinitionException", e);
        } catch (ServerException e) {
            ModelLogger.getDefaultLogger().debug("ServerException", e);
        }
        return reasons;
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {

        // save only if changed
        if (!isChanged()) {
            // Unchanged objects are not written again.
            return;
        }
        // The base class saves first; the Select for this object is then fetched from the adapter.
        super.saveToOMR(omr);

        Select mdoSelect = (Select)omr.acquireOMRObject(this);
        mdoSelect.setTransformRole(getRole());

        // Preparing targets ; clearing old targets
        List lClsTargets = mdoSelect.getClassifierTargets(false);
        // Old classifier targets are cleared so that only the current target's QueryTable is
        // listed afterwards.
        lClsTargets.clear();

        // The target must be a subquery target table, or this cast fails.
        ISubqueryTargetTable target = (ISubqueryTargetTable)getTargetTable();
        // Target and alias are saved before their metadata objects are fetched from the adapter
        // and linked to the Select.
        target.saveToOMR(omr);
        
        m_alias.saveToOMR(omr);
        // adjusting sources
        QueryTable mdoQT = (QueryTable)omr.acquireOMRObject(target);
        lClsTargets.add(mdoQT);
        mdoSelect.getTransformationSources(false).add(
            m_alias.getClassifierMapObject(omr));

        // Cleared only after every step succeeds, so a failed save leaves the object marked as
        // changed.
        setChanged(false);
    }

    protected void saveQueryProperties(OMRAdapter omr) throws MdException, RemoteException {
        // Distinct and implicit flags are stored as the strings YES or NO under SelectProperties,
        // the form loadQueryProperties reads back.
        saveStringOptionToOMR(omr, "SelectProperties", "Distinct", (useDistinct()? "YES"
            : "NO"));
        saveStringOptionToOMR(omr, "SelectProperties", "Implicit", (useImplicit()? "YES"
            : "NO"));
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        Select mdoSelect = (Select)omr.acquireOMRObject(this);
        setRole(mdoSelect.getTransformRole());

        List lClsTargets = mdoSelect.getClassifierTargets();
        // Only the first classifier target is used as the target table; with no targets, target
        // and alias are left as they are.
        if (!lClsTargets.isEmpty()) {
            QueryTable mdoQT = (QueryTable)lClsTargets.get(0);
            setTargetTable((ITable)omr.acquireObject(mdoQT));
            //re-create alias
            List lClsSources = mdoQT.getSourceClassifierMaps();
            for (int i = 0; i < lClsSources.size(); i++) {
                ClassifierMap mdoCM = (ClassifierMap)lClsSources.get(i);
                String role = mdoCM.getTransformRole();
                // Only source maps with the TableAlias role, in any letter case, rebuild the
                // alias.
                if (role.equalsIgnoreCase("TableAlias")) {
                    List lTargets = mdoCM.getClassifierTargets();
                    if (!lTargets.isEmpty()) {
                        // might have been loaded for another join mdo,
                        // if not - create a new one
                        QueryTable mdoAlias = (QueryTable)lTargets.get(0);
                        // An alias already loaded into the model under the same ID is reused
                        // rather than duplicated.
                        m_alias = (IAliasTable)getModel().getObject(mdoAlias.getFQID());
                        if (m_alias == null) {
                            m_alias = getModel().getObjectFactory().createSQLAliasTable(
                                mdoAlias.getFQID());
                            m_alias.setClassifierMapID(mdoCM.getFQID());
                            m_alias.loadFromOMR(omr);
                        }
                    } else {
                        // A map with no target gets a new alias tied to that map's ID and pointing
                        // at the target table.
                        m_alias = getModel().getObjectFactory()
                            .createNewSQLAliasTable(getID());
                        m_alias.setClassifierMapID(mdoCM.getFQID());
                        m_alias.setRole("Alias");
                        m_alias.setAliasedTable(getTargetTable());
                    }
                }
            }
            // When no TableAlias map produced an alias, or there are no source maps at all, a new
            // alias with a newly created map ID is made.
            if (m_alias == null || lClsSources.isEmpty()) {
                m_alias = getModel().getObjectFactory().createNewSQLAliasTable(getID());
                m_alias.setClassifierMapID(createIDForNewObject());
                m_alias.setRole("Alias");
                m_alias.setAliasedTable(getTargetTable());
            }
        }
        // Target and alias are in place before the base class loads the rest of the query.
        super.loadFromOMR(omr);
        //propagate changes for subqueries
        for (int index = 0; index < getQuerySourceTableCount(); index++) {
            ISQLTransform model = getTransformModel();
            if (model != null) {
                IQuery query = model.getQuery();
                query.addSubquerySourceTable(getQuerySourceTables()[index]);
            }
        }
        // Loading leaves the object unchanged, so saveToOMR skips it until something is edited.
        setChanged(false);
    }

    protected void loadQueryProperties(OMRAdapter omr) throws MdException, RemoteException {
        // A missing option defaults to NO, giving false; the comparison ignores case.
        setUseDistinct(loadStringOptionFromOMR(omr, "SelectProperties", "Distinct", "NO")
            .equalsIgnoreCase("YES"));
        setUseImplicit(loadStringOptionFromOMR(omr, "SelectProperties", "Implicit", "NO")
            .equalsIgnoreCase("YES"));
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {

        // New objects have nothing stored yet, so there is nothing to delete.
        if (isNew())
            return;

        // Alias and target are deleted before the base class deletes the query itself.
        if (m_alias != null)
            m_alias.deleteFromOMR(omr);
        if (getTargetTable() != null)
            getTargetTable().deleteFromOMR(omr);

        super.deleteFromOMR(omr);
    }

    /**
     * Update old IDs with new ones
     */
    public void updateIDs(Map mapIDs) {
        // The alias has its IDs remapped along with the base query.
        super.updateIDs(mapIDs);
        if (m_alias != null)
            m_alias.updateIDs(mapIDs);
    }

}
