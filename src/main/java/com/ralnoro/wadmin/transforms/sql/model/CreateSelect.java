/*
 * Models a "create view/table … as" or "insert into" statement whose rows come from a single Query
 * built over a Select metadata object. moveDataToModel must run before most other methods, since
 * it builds m_query and many of them dereference it without a null check. moveDataToStore writes
 * the Select back as the classifier map's sole transformation source. appendClauseCode emits the
 * SQL text, wrapping it in connect and execute calls from the model's single source store when
 * pass-through is in effect. Target and option changes are announced through the model's change
 * events, using the string constants below as event names.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.codegen.DBMSSTORE;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class CreateSelect extends AbstractClause
implements SQLStatementInterface
{
    private static final WAdminResource bundle = WAdminResource.getBundle(CreateSelect.class);

    /**
     * Event names passed with this clause to the model's fireChangeEvent.
     */
    public static final String TABLETYPECHANGED = "tableTypeChanged";
    public static final String TARGETCHANGED = "targetChanged";
    public static final String TARGETREMOVED = "targetRemoved";
    public static final String TARGETOPTIONSCHANGED = "targetOptionsChanged";

    private DataTable         m_table;
    private Select            m_select;
    private Query             m_query;
    private TargetTable       m_targetTable;
    /**
     * Starts empty rather than null.
     */
    private String            m_options = "";

    public CreateSelect()
    {
        // With no Select, moveDataToModel creates a default one; with no table, no target is
        // attached.
        this(null, null);
    }

    public CreateSelect(Select select, DataTable target)
    {
        m_select = select;
        m_table = target;
    }

    public String getName()
    {
        return "Create";
    }

    public boolean isSourceTablesPassThruEnabled(CodegenRequest cgReq)
    {
        return m_query.isSourceTablesPassThruEnabled(cgReq);
    }

    public boolean isTargetTablePassThruEnabled(CodegenRequest cgReq)
    {
        return m_query.isTargetTablePassThruEnabled(cgReq);
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        // Recording the buffer offset lets the clause's generated span be located later.
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        // Defaults to true, so a statement with no target table is generated as "create view".
        boolean createView = true;
        SQLModel mdl = getSQLModel();
        boolean isTargetPassThru = mdl.isTargetPassThru();
        boolean isPassThru = mdl.isPassThrough();
        DBMSSTORE sourceTableCG = mdl.getSingleSourceStore(cgReq);
        
        // If the target is pass-through, the statement is wrapped in an execute block.
        if (isTargetPassThru)
        {
        	// The block opened here is closed by genExecuteEnd further down, only when the model
        	// is also pass-through.
        	sourceTableCG.genExecuteBegin(cgReq, "");
        }
        
        try
        {
            if (m_targetTable != null)
                createView = m_targetTable.isTableAView();
            // Cases: target not pass-through gives create syntax; pass-through target that is a
            // view gives "create view"; pass-through target that is a table gives "insert into".
            boolean useCreateSyntax = (!isTargetPassThru || createView);
            String desc = getDescription();
            if (desc.length() > 0)
            {
                cgReq.addCommentLine(desc);
            }
            if (useCreateSyntax)
                cgReq.addSourceCode("create ")
                        .addSourceCode(createView ? "view" : "table")
                        .addSourceCode(" ");
            else
            {
                cgReq.addSourceCode("insert into ");
            }
            if (m_targetTable != null)
            {
                // The location text depends on whether the target is pass-through.
                cgReq.addSourceCode(m_targetTable.getDataTableLocation(cgReq, isTargetPassThru));
                m_targetTable.genTableOptions(cgReq);
            }
            else
            {
                // A missing target does not stop generation; a comment line stands where the table
                // name would be.
                cgReq.addCommentLine(bundle.getString("CreateSelect.MissingTarget.Error.txt"));
            }
            if (useCreateSyntax)
                cgReq.addSourceCode(" as");
            cgReq.addSourceCode("\n").indent();
        	
            // When the source is pass-through but the target is not, the query is wrapped in a
            // select-all-from-connect block; with a query present, its pass-through select results
            // are passed along.
            if (sourceTableCG != null && mdl.isPassThrough() && !isTargetPassThru)
            {
                if(null != m_query)
                    sourceTableCG.genBeginSelectAllFromConnect(cgReq,m_query.getSelectResultsForPassthru());
                else
                   sourceTableCG.genBeginSelectAllFromConnect(cgReq);
            }
            if (m_query != null)
                m_query.appendClauseCode(cgReq, resetPosition);
            if (sourceTableCG != null && !isTargetPassThru)
                sourceTableCG.genEndSelectAllFromConnect(cgReq);
            if (isPassThru && isTargetPassThru && sourceTableCG != null)
            {
            	// Newline and unindent happen before the execute block is closed, matching the
            	// indent added above.
            	cgReq.addSourceCode("\n");
            	cgReq.unIndent();
            	sourceTableCG.genExecuteEnd(cgReq, "");
            }
            if (isPassThru && sourceTableCG != null)
            {
            	// Pass-through statements end with commit and disconnect instead of a semicolon.
            	sourceTableCG.genExecuteCommit(cgReq, "");
            	sourceTableCG.genDisconnect(cgReq);
            }
            if (!isPassThru)
            	cgReq.addSourceCode(";\n");
            cgReq.unIndent();
            if (resetPosition)
                setEndingPosition(cgReq.getSourceBuffer().length() - 3);
        }
        catch (MdException exc)
        {
            // Silent mode prints the error to standard output instead of showing a message dialog.
            if (getSQLModel().isSilentModeEnabled())
            {
                System.out.print(exc.getLocalizedMessage());
            }
            else
            {
                MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
            }
        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
    }

    public List getClauses()
    {
        // This clause comes first, followed by every clause of the query; the capacity is only a
        // sizing hint.
        List lClauses = new ArrayList(7);
        lClauses.add(this);
        lClauses.addAll(m_query.getClauses());
        return lClauses;
    }

    /**
     * @return Returns the query.
     */
    public Query getQuery()
    {
        return m_query;
    }

    public Query getParentQuery()
    {
        return m_query;
    }

    public TargetTable getTargetTable()
    {
        return m_targetTable;
    }

    public List getSourceTables()
    {
        // Unlike the other source-table methods, this one returns an empty list before the query
        // exists.
        ArrayList list = new ArrayList();
        if (m_query != null)
            list.addAll(m_query.getSourceTables());
        return list;
    }

    public List getSourceDataTables()
    {
        return m_query.getSourceDataTables();
    }
    
    public List getAllSourceTables()
    {
        ArrayList list = new ArrayList();
        // Direct and subquery source tables are concatenated; duplicates are not removed.
        list.addAll(m_query.getSourceTables());
        list.addAll(m_query.getSubQuerySourceTables());
        return list;
    }
    
    public List findAllSourceTables(DataTable table)
    {
        return m_query.findAllSourceTables(table);
    }

    public boolean isSourceDataTablesSPDS()
    {
        return m_query.isSourceDataTablesSPDS();
    }

    public void setTargetTable(DataTable table)
    {
        // A new TargetTable wraps the given table and is attached to this clause and its model.
        TargetTable tgtTable = new TargetTable(table);
        tgtTable.setSQLModel(getSQLModel());
        tgtTable.setParent(this);

        // The previous target is removed before it is replaced. The query is then given the same
        // reference, so both see one target.
        if (m_targetTable != null)
            m_targetTable.remove();
        m_targetTable = tgtTable;
        m_query.setTargetTable(m_targetTable);

        getSQLModel().fireChangeEvent(this, TARGETCHANGED);
    }
    
    protected void removeTargetTable()
    {
        // The stored target, the query's reference and listeners are all updated.
        m_targetTable = null;
        // The query drops its reference too, so it no longer points at the removed target.
        m_query.setTargetTable(null);
        getSQLModel().fireChangeEvent(this, TARGETREMOVED);
    }

    public void setOptions(String options)
    {
        // Reference comparison: only the very same String object skips the update. An equal but
        // distinct string still reassigns the options and fires the event.
        if (m_options == options)
            return;
        m_options = options;
        getSQLModel().fireChangeEvent(this, TARGETOPTIONSCHANGED);
    }

    public String getOptions()
    {
        return m_options;
    }

    public void moveDataToModel() throws MdException, RemoteException
    {
        SQLModel model = getSQLModel();
        if (m_select == null)
        {
            // With no Select supplied, a default one is created whose sources are the model's
            // transform sources. It is registered as a transformation source of the classifier
            // map.
            m_select = createDefaultSelectMetadata();
            List ltransSources = model.getTransformSources();
            //Add the source to the select
            AssociationList clsSources = m_select.getClassifierSources();
            for (int i = 0; i < ltransSources.size(); i ++)
                clsSources.addElement(ltransSources.get(i));
            ClassifierMap mainMap = model.getClassifierMap();
            //Add the select to the classifier map transformation sources.
            mainMap.getTransformationSources().addElement(m_select);
        }
        // The description comes from the classifier map; moveDataToStore copies it back at the
        // end.
        setDescription(model.getClassifierMap().getDesc());
        // The query must exist before setTargetTable, which passes the target to it.
        m_query = new Query(m_select);
        m_query.setParentClause(this);
        m_query.setSQLModel(model);
        if (m_table != null)
        {
            setTargetTable(m_table);
        }
        // The query loads its own data only after its parent, model and target are set.
        m_query.moveDataToModel();
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        SQLModel model = getSQLModel();
        ClassifierMap mainMap = model.getClassifierMap();
        AssociationList srcTrans = mainMap.getTransformationSources();
        // Clearing first leaves m_select as the only transformation source, whatever was stored
        // before.
        srcTrans.removeAllElements();
        srcTrans.add(m_select);
        m_query.moveDataToStore();
        mainMap.setDesc(getDescription());
    }

    public void dispose()
    {
        // The query is disposed before the Select is removed from the object store. If removal
        // throws, m_select keeps its reference.
        m_query.dispose();
        m_query = null;
        try
        {
            getSQLModel().getObjectStore().removeObjectFromStore(m_select, null);
            m_select = null;
        }
        catch (MdException me)
        {
            if (getSQLModel().isSilentModeEnabled())
            {
                System.out.print(me.getLocalizedMessage());
            }
            else
            {
                MessageUtil.displayMetadataExceptionMessage(me, "Deleting");
            }

        }
        catch (RemoteException re)
        {
            Workspace.handleRemoteException(re);
        }
    }

    /**
     * @return Returns the select.
     */
    public Select getSelect()
    {
        return m_select;
    }

    private Select createDefaultSelectMetadata() throws MdException, RemoteException
    {
        // The Select is created in the model's object store and repository, with the transform
        // role set to "CreateSelect".
        Select select = (Select)Workspace.getMdFactory()
                .createComplexMetadataObject(getSQLModel().getObjectStore(), "CreateSelect",
                "Select", getSQLModel().getRepositoryId());
        select.setTransformRole("CreateSelect");
        return select;
    }

}
