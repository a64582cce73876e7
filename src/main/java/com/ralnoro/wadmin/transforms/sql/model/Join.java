package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.workspace.PropertyHandler;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A join of a query's FROM clause: its type (Inner, Left, Right, Full, Cross, Union), its left and
 * right sides (a source table or another join) and its ON conditions. In the metadata store it is a
 * ClassifierMap among the query's Select's TransformationSources (role "StartJoin" for the FROM's
 * join, else "Join") whose ClassifierSources are its sides, the left one first (a table by its query
 * table, a join by its map), with its type and implicitness among its "OPTIONS".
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
        else if (m_left instanceof Join)
            ((Join) m_left).removeSource(source);
        if (m_right == source)
            m_right = null;
        else if (m_right instanceof Join)
            ((Join) m_right).removeSource(source);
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

    /** Reads the join (and the joins on its sides) from its metadata (see writeToStore). */
    void readFromStore(ClassifierMap map, Query query) throws MdException, RemoteException
    {
        m_bImplicit = "true".equals(new PropertyHandler(map, SQLModel.OPTIONS_SET_ROLE, true).getSpecificOptionValue("Implicit"));
        List sides = map.getClassifierSources();
        for (int i = 0; i < sides.size(); i++)
        {
            Object side = sides.get(i) instanceof QueryTable ? query.findSourceTable((QueryTable) sides.get(i))
                : query.createJoin((ClassifierMap) sides.get(i));
            if (i == 0)
                m_left = side;
            else
                m_right = side;
        }
        readExpressions(map);
    }

    /** Writes the join (and the joins on its sides) as new metadata, as the SQL join step reads it. */
    ClassifierMap writeToStore(String sRole) throws MdException, RemoteException
    {
        ClassifierMap map = getParentQuery().addTransformationSource(sRole);
        Object[] sides = { m_left, m_right };
        for (int i = 0; i < sides.length; i++)
        {
            if (sides[i] instanceof Join)
                map.getClassifierSources().add(((Join) sides[i]).writeToStore("Join"));
            else if (sides[i] instanceof AbstractTable)
                map.getClassifierSources().add(((AbstractTable) sides[i]).getQueryTable());
        }
        getSQLModel().setOption(map, SQLModel.OPTIONS_SET_ROLE, "JoinType", m_sType);
        getSQLModel().setOption(map, SQLModel.OPTIONS_SET_ROLE, "Implicit", String.valueOf(m_bImplicit));
        writeExpressions(map);
        return map;
    }
}
