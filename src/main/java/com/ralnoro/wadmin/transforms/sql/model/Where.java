/*
 * Emits the WHERE clause as its keyword on one line and the expression text, indented, beneath it,
 * optionally recording the clause's offsets in the source buffer.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;

/** The WHERE clause of a query. */
public class Where extends AbstractExpression
{
    public String getName()
    {
        return "Where";
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode("where\n").indent().addSourceCode(getExpressionText()).unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }
}
