package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A join of a query's FROM clause: its type (Inner, Left, Right, Full, Cross, Union), its left and
 * right sides (a source table or another join) and its ON conditions. In the metadata store it is a
 * Join whose ClassifierSources are its table sides (an aliased table by its query table) and whose
 * TransformationSources hold a join on its left side; its conditions are its "ON" RowSelector.
 */
public class Join extends AbstractExpression implements SourceTableInterface
{
    public static final String SIDECHANGED = "JoinSideChanged";

    private final String m_sType;
    private Object m_left;
    private Object m_right;
    private boolean m_bImplicit;

    public Join(String sType)
    {
        m_sType = sType;
    }

    public String getName()
    {
        return m_sType + " Join";
    }

    protected String getRowSelectorRole()
    {
        return "ON";
    }

    /** The left side: a source table or a join. */
    public void setLeftSide(Object left)
    {
        m_left = left;
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, SIDECHANGED);
    }

    public void setRightSide(Object right)
    {
        m_right = right;
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, SIDECHANGED);
    }

    /** Whether the join is written implicitly (tables listed, the conditions in WHERE). */
    public void setUseImplicit(boolean bImplicit)
    {
        m_bImplicit = bImplicit;
    }

    /** A table leaving the query leaves the join's sides. */
    public void removeSource(SourceTableInterface source)
    {
        if (m_left == source)
            m_left = null;
        if (m_right == source)
            m_right = null;
    }

    /** The join's code: "left <type> join right on <conditions>" (a cross join has no conditions). */
    public String getSourceText(CodegenRequest cgReq)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(sideText(cgReq, m_left)).append('\n').append(m_sType.toLowerCase()).append(" join ")
            .append(sideText(cgReq, m_right));
        String sOn = getExpressionText();
        if (!"Cross".equalsIgnoreCase(m_sType) && sOn.length() > 0)
            buf.append("\non (").append(sOn).append(')');
        return buf.toString();
    }

    private static String sideText(CodegenRequest cgReq, Object side)
    {
        if (side instanceof Join)
            return ((Join) side).getSourceText(cgReq);
        if (side instanceof AbstractTable)
        {
            AbstractTable table = (AbstractTable) side;
            return table.getDataTableName(cgReq) + (table.isAliased() ? " " + table.getAlias() : "");
        }
        return "";
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode(getSourceText(cgReq));
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }

    /** Reads the join (and the joins on its sides) from its metadata. */
    void readFromStore(com.ralnoro.metadata.remote.Join mdJoin, Query query) throws MdException, RemoteException
    {
        m_bImplicit = mdJoin.getIsImplicit() == 1;
        List tables = mdJoin.getClassifierSources();
        List joins = mdJoin.getTransformationSources();
        int iTable = 0;
        for (int i = 0; i < joins.size(); i++)
            if (joins.get(i) instanceof com.ralnoro.metadata.remote.Join)
                m_left = query.createJoin((com.ralnoro.metadata.remote.Join) joins.get(i));
        if (m_left == null && iTable < tables.size())
            m_left = query.findSourceTable((DataTable) tables.get(iTable++));
        if (iTable < tables.size())
            m_right = query.findSourceTable((DataTable) tables.get(iTable));
        readExpressions(mdJoin);
    }

    /** Writes the join (and the joins on its sides) as new metadata. */
    com.ralnoro.metadata.remote.Join writeToStore() throws MdException, RemoteException
    {
        com.ralnoro.metadata.remote.Join mdJoin = (com.ralnoro.metadata.remote.Join) Workspace.getMdFactory()
            .createComplexMetadataObject(getSQLModel().getObjectStore(), getName(), "Join", getSQLModel().getRepositoryId());
        mdJoin.setTransformRole("Join");
        mdJoin.setJoinType(m_sType);
        mdJoin.setIsImplicit(m_bImplicit ? 1 : 0);
        Object[] sides = { m_left, m_right };
        for (int i = 0; i < sides.length; i++)
        {
            if (sides[i] instanceof Join)
                mdJoin.getTransformationSources().add(((Join) sides[i]).writeToStore());
            else if (sides[i] instanceof AbstractTable)
            {
                AbstractTable table = (AbstractTable) sides[i];
                QueryTable qTable = table.getQueryTable();
                mdJoin.getClassifierSources().add(qTable != null ? (CMetadata) qTable : table.getDataTable());
            }
        }
        writeExpressions(mdJoin);
        return mdJoin;
    }

    /** Deletes the join's metadata, with its conditions and the joins on its sides. */
    static void deleteFromStore(SQLModel model, com.ralnoro.metadata.remote.Join mdJoin) throws MdException, RemoteException
    {
        List joins = mdJoin.getTransformationSources();
        for (int i = 0; i < joins.size(); i++)
            if (joins.get(i) instanceof com.ralnoro.metadata.remote.Join)
                deleteFromStore(model, (com.ralnoro.metadata.remote.Join) joins.get(i));
        model.getObjectStore().removeObjectsFromStore(mdJoin.getAssociatedRowSelectors());
        model.getObjectStore().removeObjectFromStore(mdJoin, null);
    }
}
