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

/**
 * 
 * Class for a Subquery object. Its results are held in a subquery target
 * table, which is referenced through an alias table.
 */

public class Subquery extends BaseQuery implements ISubquery {

    /**
     * Default transform role set by the constructor and written to the Select in saveToOMR;
     * loadFromOMR replaces it with the stored role.
     */
    public static final String SUBQUERY_TRANSFORM_ROLE = "SUBQUERY"; //$NON-NLS-1$

    public static final String QUERY_TABLE_ROLE = "SubQuery"; //$NON-NLS-1$

    public static final String SUBQUERY_OPERAND = "SubQueryOperand"; //$NON-NLS-1$

    public static final String IN_LINE_VIEW_ROLE = "InLineView"; //$NON-NLS-1$

    /**
     * Holds the parent clause; getParent casts whatever it returns to IClause.
     */
    private SetSQLSourceParentHelper m_setParentHelper = new SetSQLSourceParentHelper(
            this);

    private IAliasTable m_alias;

    private String m_sRole;

    private IQuery m_parentQuery;

    /**
     * Constructor for Subquery
     * 
     * @param sID
     *            -- ID for object
     * @param model
     *            -- model
     */
    public Subquery(String sID, IModel model) {
        super(sID, model);

        // Only a new subquery gets fresh select results, target table and alias here; a loaded one
        // gets its target and alias in loadFromOMR.
        if (isNew()) {
            setSelectResults(new SelectResultsContainer(getID(), getModel(),
                    this));

            setUseImplicit(true);

            // The target must exist before the alias is made, because the alias is pointed at
            // getTargetTable() two steps later; setTargetTable also links the target back to this
            // subquery.
            setTargetTable(getModel().getObjectFactory()
                    .createNewSQLSubqueryTargetTable(getID()));

            setAliasTable(getModel().getObjectFactory()
                    .createNewSQLAliasTable(getID()));
            m_alias.setRole("Alias"); //$NON-NLS-1$
            m_alias.setAliasedTable(getTargetTable());
        }

        // Runs for new and loaded objects alike; loadFromOMR overwrites it with the saved role.
        setRole(SUBQUERY_TRANSFORM_ROLE);
    }

    /**
     * Sets the target table which is the temporary table that holds the results
     * of the subquery.
     * 
     * @param target
     *            -- table for the query
     */
    public void setTargetTable(ITable target) {
        // A null target is ignored, so this method cannot clear the target. Setting the same
        // target again is a no-op, so the base setter and the back-link do not run twice.
        if (target == null) {
            return;
        }
        if (getTargetTable() == target) {
            return;
        }
        super.setTargetTable(target);

        // Only subquery target tables get the parent back-reference; other table types are stored
        // without it.
        if (target instanceof ISubqueryTargetTable) {
            ((ISubqueryTargetTable) target).setParentQuery(this);
        }
    }

    /**
     * Get the default name for this object
     * 
     * @return -- default name for the object
     */
    public String getDefaultName() {
        return "Subquery"; //$NON-NLS-1$
    }

    /**
     * Method getTransformRole.
     * 
     * @return String
     */
    public static String getTransformRole() {
        return SUBQUERY_TRANSFORM_ROLE;
    }

    /**
     * Returns the clause type SUBQUERY.
     */
    public ClauseType getClauseType() {
        return ClauseType.SUBQUERY;
    }

    /**
     * Returns the alias name for the subquery
     * 
     * @return -- alias name as a string
     */
    public String getAliasName() {
        // Requires m_alias to be set, which the constructor or loadFromOMR arranges.
        return m_alias.getAliasName();
    }

    /**
     * Returns whether or not this object is aliased
     * 
     * @return -- true or false as a boolean
     */
    public boolean isAliased() {

        // An empty alias name means not aliased. The name must not be null, since its length is
        // read directly.
        if (getAliasName().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets the alias name for the subquery
     * 
     * @param sAliasName
     *            -- alias name to set
     */
    public void setAliasName(String sAliasName) {
        m_alias.setAliasName(sAliasName);
    }

    /**
     * Sets the alias table for a given subquery
     * 
     * @param aliasTable
     *            -- the IAliasTable for the object
     */
    public void setAliasTable(IAliasTable aliasTable) {
        m_alias = aliasTable;

    }

    /**
     * Returns the alias table for the subquery object
     * 
     * @return -- IAliasTable for the object
     */
    public IAliasTable getAliasTable() {
        return m_alias;
    }

    /**
     * Set the role for the object
     * 
     * @param sRole
     *            -- role for the object to be set.
     */
    public void setRole(String sRole) {
        m_sRole = sRole;
    }

    /**
     * Return the role for the object
     * 
     * @return -- role for the object as a string
     */
    public String getRole() {
        return m_sRole;
    }

    /**
     * add the sub-query source table to the parent query
     * 
     * @param index
     *            -- index of the source table
     * @param source
     *            -- the source table
     */
    public void addQuerySourceTable(int index, ISourceTable source) {
        super.addQuerySourceTable(index, source);

        // Each source of a subquery is also registered on the transform's top-level query;
        // removeQuerySourceTable undoes this in the same way.
        getTransformModel().getQuery().addSubquerySourceTable(source);
    }

    /**
     * remove the source table from the sub-query and parent query.
     * 
     * @param source
     *            -- the source table
     */
    public void removeQuerySourceTable(ISourceTable source) {
        super.removeQuerySourceTable(source);

        getTransformModel().getQuery().removeSubquerySourceTable(source);
    }

    /**
     * @see ISQLSource#setParent(IClause)
     */
    public void setParent(IClause clause) {
        m_setParentHelper.set(clause);
    }

    /**
     * @see ISQLSource#getParent()
     */
    public IClause getParent() {
        return (IClause) m_setParentHelper.get();
    }

    /*---------------------------------------------------------------------------
     Code associated with the ISubQuery
     ---------------------------------------------------------------------------*/

    /**
     * Set the subqueries parent query
     * 
     * @param query
     *            -- parent query
     */
    public void setParentQuery(IQuery query) {
        // The parent query, as opposed to the parent clause held by m_setParentHelper.
        m_parentQuery = query;
    }

    /**
     * Return the subqueries parent query
     * 
     * @return -- parent query
     */
    public IQuery getParentQuery() {
        return m_parentQuery;
    }

    /**
     * With no from source, the subquery itself counts as having open ports.
     */
    public boolean hasOpenPorts() {
        ISQLSource oFrom = getSourceOfFrom();
        if (oFrom == null)
            return true;

        return oFrom.hasOpenPorts();
    }

    /**
     * Returns the list of objects that have open ports, from this subquery's
     * from clause and from those of its subqueries.
     * 
     * @see ISQLSource#getObjectsWithOpenPorts()
     */
    public ISQLSource[] getObjectsWithOpenPorts() {

        List lObjects = new ArrayList();

        // Without a from source this subquery reports itself, matching hasOpenPorts.
        if (getSourceOfFrom() != null) {
            ISQLSource[] alObjects = getSourceOfFrom()
                    .getObjectsWithOpenPorts();
            lObjects.addAll(Arrays.asList(alObjects));
        } else
            lObjects.add(this);

        // Add the objects with open ports from each subquery's from clause
        IQuery oSubqueries[] = getSubqueries();
        // A subquery without a from source adds nothing here, unlike this subquery, which adds
        // itself.
        for (int i = 0; i < oSubqueries.length; i++) {
            IQuery oSubquery = oSubqueries[i];
            ISQLSource oSource = oSubquery.getSourceOfFrom();
            if (oSource != null) {
                ISQLSource[] alObjects = oSource.getObjectsWithOpenPorts();
                lObjects.addAll(Arrays.asList(alObjects));
            }

        }

        return (ISQLSource[]) (ISQLSource[]) lObjects.toArray(new ISQLSource[lObjects
                .size()]);
    }

    /**
     * @see ISQLSource#getSQLSourceTables()
     */
    public ISourceTable[] getSQLSourceTables() {

        List lObjects = new ArrayList();

        if (getSourceOfFrom() != null) {
            ISourceTable[] alObjects = getSourceOfFrom().getSQLSourceTables();
            lObjects.addAll(Arrays.asList(alObjects));
        }

        IQuery oSubqueries[] = getSubqueries();
        for (int i = 0; i < oSubqueries.length; i++) {
            IQuery oSubquery = oSubqueries[i];
            ISQLSource oSource = oSubquery.getSourceOfFrom();
            if (oSource != null) {
                ISourceTable[] alObjects = oSource.getSQLSourceTables();
                lObjects.addAll(Arrays.asList(alObjects));
            }
        }

        return (ISourceTable[]) lObjects
                .toArray(new ISourceTable[lObjects.size()]);
    }

    /**
     * Returns this subquery followed by its subqueries.
     */
    public ISubquery[] getSQLSourceSubqueries() {
        // Order is fixed: this subquery first, then getSubqueryList in its own order.
        List lSubqueries = new ArrayList();
        lSubqueries.add(this); // Add this node to the list
        lSubqueries.addAll(getSubqueryList());

        return (ISubquery[]) lSubqueries
                .toArray(new ISubquery[lSubqueries.size()]);
    }

    /**
     * @see ISQLSource#getSourcesInFrom()
     */
    public ITable[] getSourcesInFrom() {
        List lTables = new ArrayList();
        if (getSourceOfFrom() != null) {
            lTables.addAll(Arrays.asList(getSourceOfFrom().getInputTables()));
        }

        // The parent query's query-only source tables are offered only while the subquery is not
        // attached to a clause.
        if (getParent() == null) {
            IQuery oParentQuery = getParentQuery();
            if (oParentQuery != null) {
                lTables.addAll(Arrays.asList(oParentQuery
                        .getQueryOnlySourceTables()));
            }
        }

        return (ITable[]) lTables.toArray(new ITable[lTables.size()]);
    }

    /**
     * @see ISQLSource#getInputTables()
     */
    public ITable[] getInputTables() {
        // The parent sees this subquery only through its alias table, never through the target
        // table directly.
        return new ITable[] { getAliasTable() };
    }

    /**
     * Used to populate the left & right table initially with a reasonable value
     * - This implementation returns all the IJoins used in the from clause and
     * subqueries.
     * 
     * @return A list of IJoins
     */
    public List getAllJoins() {
        List lJoins = new ArrayList();

        // Only a join as the from source contributes joins; a plain table source adds none.
        if (getSourceOfFrom() != null && getSourceOfFrom() instanceof IJoin) {
            lJoins.addAll(getSourceOfFrom().getAllJoins());
        }

        IQuery oSubqueries[] = getSubqueries();
        for (int i = 0; i < oSubqueries.length; i++) {
            IQuery oSubquery = oSubqueries[i];
            // Skips this subquery if the subquery list contains it, so the call does not recurse
            // into itself.
            if (oSubquery.equals(this))
                continue;
            // Assumes every subquery is also an ISQLSource.
            lJoins.addAll(((ISQLSource) oSubquery).getAllJoins());
        }

        return lJoins;
    }

    /**
     * @see ITransformExpressionContainer#containsColumn(IColumn)
     */
    public boolean containsColumn(IColumn column) {
        // Matches against the columns of the tables that each source aliases, covering both direct
        // and subquery sources. Each aliased table is cast to IPhysicalTable, and sources with no
        // aliased table are skipped.
        List lSourceTables = new ArrayList();

        lSourceTables.addAll(getQuerySourceTableList());
        lSourceTables.addAll(getSubquerySourceTableList());

        for (int i = 0; i < lSourceTables.size(); i++) {
            ISourceTable source = (ISourceTable) lSourceTables.get(i);
            IPhysicalTable pTable = (IPhysicalTable) source.getAliasedTable();

            if (pTable != null) {
                IColumn[] alColumns = pTable.getColumns();
                List lColumns = Arrays.asList(alColumns);
                if (lColumns.contains(column)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * @see ITransformExpressionContainer#containsTable(ITable)
     */
    public boolean containsTable(ITable table) {
        // Unlike containsColumn, this compares against the source table entries themselves, not
        // the tables they alias.
        if (getQuerySourceTableList().contains(table)) {
            return true;
        } else if (getSubquerySourceTableList().contains(table)) {
            return true;
        }
        return false;
    }

    /**
     * @see ISQLSource#getExpressionType()
     */
    public String getExpressionType() {
        return SUBQUERY_OPERAND;
    }

    /**
     * @see ISQLSource#contentEquals(Object)
     */
    public boolean contentEquals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Content equality is the same as equals here.
        if (obj.equals(this)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Method getText
     * 
     * @param currentServer
     * @param quotes
     * @return String
     * @throws CodegenException
     * @throws MdException
     * @throws RemoteException
     * @throws BadServerDefinitionException
     * @throws BadLibraryDefinitionException
     * @throws ServerException
     */
    public String getText(IServer currentServer, boolean quotes)
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException {
        // Text is produced without pass-through.
        return getText(currentServer, quotes, false);
    }

    /**
     * Returns the text of the subquery in parentheses, followed by its alias
     * where one applies.
     */
    public String getText(IServer currentServer, boolean quotes,
            boolean passthru) throws CodegenException, MdException,
            RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException {
        // Uses its own environment and segment, so the text is built apart from any caller's code
        // segment.
        ICodeGenerationEnvironment environment = new CodeGenerationEnvironment(
                currentServer);
        ICodeSegment codeSegment = environment.createNewCodeSegment(this);

        codeSegment.addSourceCode("(\n").indent(); //$NON-NLS-1$
        // The inner query is indented inside the parentheses and generated with the segment's
        // server and the requested quoting.
        String sql = super.getText(codeSegment.getCurrentServer(),
                quotes, passthru);
        codeSegment.addSourceCode(sql);

        codeSegment.unIndent().addSourceCode(")"); //$NON-NLS-1$
        IClause parentClause = getParent();
        // An alias follows only inside a from container, or inside a join when the subquery is
        // aliased; other parents get the bare parenthesized query. The alias keyword comes from
        // the parent query's DBMS type, so a parent query must be set in those cases. Keep this
        // rule identical to getGeneratedCode.
        if (parentClause instanceof IFromContainer
                || ((parentClause instanceof IJoin) && isAliased())) {
            String alias = getAliasName();
            if ((alias != null) && (alias.length() > 0)) {
                codeSegment.addSourceCode(getParentQuery().getTransformModel()
                        .getDBMSType().getTableAliasKeyword(passthru));
                codeSegment.addSourceCode(alias);
            }
        }
        return codeSegment.getGeneratedCode().toString();
    }

    /**
     * @see ISQLSource#getSources()
     */
    public IObject[] getSources() {
        return getQuerySourceTables();
    }

    public boolean isUseSQLSyntax() {
        return true;
    }

    public void setUseSQLSyntax(boolean useSQLSyntax) {
        // do nothing for now
    }

    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment)
            throws CodegenException, MdException, RemoteException,
            BadServerDefinitionException, BadLibraryDefinitionException,
            ServerException {
        // The pass-through flag comes from the owning transform.
        return getGeneratedCode(parentSegment, getTransformModel().isPassThru());
    }

    /**
     * Generates the subquery in parentheses, followed by its alias where one
     * applies, into a new child code segment.
     */
    public ICodeSegment getGeneratedCode(ICodeSegment parentSegment,
            boolean isPassThru) throws CodegenException, MdException,
            RemoteException, BadServerDefinitionException,
            BadLibraryDefinitionException, ServerException {

        // The output goes into a new child of the caller's segment, not into the parent segment
        // directly.
        ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

        codeSegment.addSourceCode("(\n").indent(); //$NON-NLS-1$
        super.getGeneratedQuery(codeSegment, isPassThru);
        codeSegment.unIndent().addSourceCode(")"); //$NON-NLS-1$
        IClause parentClause = getParent();

        // The same alias rule as getText; both must change together.
        if (parentClause instanceof IFromContainer
                || ((parentClause instanceof IJoin) && isAliased())) {
            String alias = getAliasName();

            if ((alias != null) && (alias.length() > 0)) {
                codeSegment.addSourceCode(getParentQuery().getTransformModel()
                        .getDBMSType().getTableAliasKeyword(isPassThru));
                codeSegment.addSourceCode(alias);
            }

        }

        return codeSegment;
    }

    /**
     * Returns a warning when the generated text is long and has no line breaks.
     */
    public List getWarnings() {
        List reasons = new ArrayList();
        // Any failure while generating the text is only logged at debug level, and then no warning
        // is returned.
        try {
            // Generates with no server and with quoting on, only to measure the resulting text.
            String text = getText(null, true);

            int lineBreakIndex = text.indexOf("\n"); //$NON-NLS-1$

            // Warns only when both are true: more than 150 characters and no newline anywhere. For
            // example, 200 characters on one line warn; 200 characters containing one newline do
            // not.
            if (text.length() > 150 && lineBreakIndex == -1) {
                reasons
                        .add(MessageFormat
                                .format(
                                        com.ralnoro.etl.models.job.impl.RB
                                                .getStringResource("Expression.ReasonsIncomplete.NoLineBreaks.txt"), //$NON-NLS-1$
                                        new Integer(255)));
            }
        } catch (RemoteException exc) {
            ModelLogger.getDefaultLogger().debug("RemoteExcpetion", exc); //$NON-NLS-1$
        } catch (CodegenException e) {
            ModelLogger.getDefaultLogger().debug("CodegenException", e); //$NON-NLS-1$
        } catch (MdException mdex) {
            ModelLogger.getDefaultLogger().debug("MdException", mdex); //$NON-NLS-1$
        } catch (BadServerDefinitionException e) {
            ModelLogger
                    .getDefaultLogger().debug("BadServerDefinitionException", e); //$NON-NLS-1$
        } catch (BadLibraryDefinitionException e) {
            ModelLogger
                    .getDefaultLogger().debug("BadLibraryDefinitionException", e); //$NON-NLS-1$
        } catch (ServerException e) {
            ModelLogger.getDefaultLogger().debug("ServerException", e); //$NON-NLS-1$            
        }

        return reasons;
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // Unchanged subqueries are not written again.
        if (isChanged() == false) {
            return;
        }

        // The base query is saved before the subquery-specific associations are set on the same
        // Select.
        super.saveToOMR(omr);

        final Select mdoSelect = (Select) omr.acquireOMRObject(this);
        mdoSelect.setTransformRole(getRole());

        // Target tables
        List lClsTargets = mdoSelect.getClassifierTargets(false);
        // Cleared first so that after each save the target list holds only this subquery's query
        // table.
        lClsTargets.clear();
        // Assumes the target table is a subquery target table.
        ISubqueryTargetTable target = (ISubqueryTargetTable) getTargetTable();
        // The target and the alias are saved before their metadata objects are acquired and linked
        // below.
        target.saveToOMR(omr);
        m_alias.saveToOMR(omr);
        QueryTable mdoQT = (QueryTable) omr.acquireOMRObject(target);
        lClsTargets.add(mdoQT);
        // The alias's classifier map is recorded as a transformation source of this Select.
        mdoSelect.getTransformationSources(false).add(
                m_alias.getClassifierMapObject(omr));

        ISQLTransform model = getTransformModel();
        // The Select is linked into the parent Select's sources only when both a transform and a
        // parent query exist.
        if (model != null) {
            IQuery parentQuery = getParentQuery();
            if (parentQuery != null) {
                Select mdoParentQuery = (Select) omr
                        .acquireOMRObject(parentQuery);
                mdoParentQuery.getTransformationSources(false).add(mdoSelect);
            }
        }

        setChanged(false);
    }

    /**
     * Saves the distinct and implicit query properties.
     */
    protected void saveQueryProperties(OMRAdapter omr) throws MdException,
            RemoteException {
        saveStringOptionToOMR(omr, "SelectProperties", //$NON-NLS-1$
                "Distinct", useDistinct() ? "YES" : "NO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        saveStringOptionToOMR(omr, "SelectProperties", //$NON-NLS-1$
                "Implicit", useImplicit() ? "YES" : "NO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        // Reads the role first, replacing the default that the constructor set.
        final Select mdoSelect = (Select) omr.acquireOMRObject(this);
        setRole(mdoSelect.getTransformRole());

        // Targets
        List lClsTargets = mdoSelect.getClassifierTargets();
        // With no stored target, neither the target table nor the alias is assigned here.
        if (lClsTargets.isEmpty() == false) {
            // Only the first classifier target is used.
            QueryTable mdoQT = (QueryTable) lClsTargets.get(0);
            setTargetTable((ITable) omr.acquireObject(mdoQT));

            List lClsSources = mdoQT.getSourceClassifierMaps();
            for (int i = 0; i < lClsSources.size(); i++) {
                ClassifierMap mdoCM = (ClassifierMap) lClsSources.get(i);
                String role = mdoCM.getTransformRole();

                // Only classifier maps with the TableAlias role are treated as the alias; the role
                // is compared ignoring case.
                if (role.equalsIgnoreCase("TableAlias") == true) { //$NON-NLS-1$
                    List lTargets = mdoCM.getClassifierTargets();
                    if (lTargets.isEmpty() == false) {
                        QueryTable mdoAlias = (QueryTable) lTargets.get(0);
                        // Reuses an alias already in the model under the same ID; otherwise it is
                        // created and loaded from the stored map.
                        m_alias = (IAliasTable) getModel().getObject(
                                mdoAlias.getFQID());

                        if (m_alias == null) {
                            m_alias = getModel().getObjectFactory()
                                    .createSQLAliasTable(mdoAlias.getFQID());
                            m_alias.setClassifierMapID(mdoCM.getFQID());
                            m_alias.loadFromOMR(omr);
                        }
                    } else {
                        // A TableAlias map without targets gets a new alias over the target table,
                        // keeping the stored map's ID.
                        m_alias = getModel().getObjectFactory()
                                .createNewSQLAliasTable(getID());
                        m_alias.setClassifierMapID(mdoCM.getFQID());
                        m_alias.setRole("Alias"); //$NON-NLS-1$
                        m_alias.setAliasedTable(getTargetTable());
                    }
                }
            }

            // Falls back to a new alias with a new classifier map ID when none was found or the
            // query table has no source maps.
            if ((m_alias == null) || lClsSources.isEmpty()) {
                m_alias = getModel().getObjectFactory().createNewSQLAliasTable(
                        getID());
                m_alias.setClassifierMapID(this.createIDForNewObject());
                m_alias.setRole("Alias"); //$NON-NLS-1$
                m_alias.setAliasedTable(getTargetTable());
            }
        }

        // The base query loads after the target and the alias are in place.
        super.loadFromOMR(omr);

        // Mirrors addQuerySourceTable: each loaded source is also registered on the transform's
        // top-level query, but only when a transform is present.
        for (int index = 0; index < getQuerySourceTableCount(); index++) {
            ISQLTransform model = getTransformModel();
            if (model != null) {
                IQuery query = model.getQuery();
                query.addSubquerySourceTable(getQuerySourceTables()[index]);
            }

        }

        setChanged(false);
    }

    /**
     * Loads the distinct and implicit query properties.
     */
    protected void loadQueryProperties(OMRAdapter omr) throws MdException,
            RemoteException {
        // A missing option defaults to NO; any value other than YES, compared ignoring case, reads
        // as false.
        setUseDistinct(loadStringOptionFromOMR(omr,
                "SelectProperties", "Distinct", "NO") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .equalsIgnoreCase("YES")); //$NON-NLS-1$

        setUseImplicit(loadStringOptionFromOMR(omr,
                "SelectProperties", "Implicit", "NO") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                .equalsIgnoreCase("YES")); //$NON-NLS-1$
    }

}// end Subquery
