package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;

import java.util.List;

/**
 * The FROM clause of a query: a join (the outermost of the query's joins), or, without one, the
 * query's source tables listed.
 */
public class From extends AbstractClause
{
    private SourceTableInterface m_source;

    public String getName()
    {
        return "From";
    }

    /** The join read from, or null when the query's tables are listed. */
    public SourceTableInterface getSource()
    {
        return m_source;
    }

    public void setSource(SourceTableInterface source)
    {
        m_source = source;
        if (source instanceof Join)
            ((Join) source).setParentClause(this);
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, "SourceChanged");
    }

    /** A table leaving the query leaves the clause. */
    public void removeSource(SourceTableInterface source)
    {
        if (m_source == source)
            m_source = null;
        if (m_source instanceof Join)
            ((Join) m_source).removeSource(source);
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode("from\n").indent();
        if (m_source instanceof Join)
            cgReq.addSourceCode(((Join) m_source).getSourceText(cgReq));
        else
        {
            List tables = getParentQuery().getSourceTables();
            for (int i = 0; i < tables.size(); i++)
            {
                AbstractTable table = (AbstractTable) tables.get(i);
                cgReq.addSourceCode(i > 0 ? ",\n" : "").addSourceCode(table.getDataTableName(cgReq))
                    .addSourceCode(table.isAliased() ? " " + table.getAlias() : "");
            }
        }
        cgReq.unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }
}
