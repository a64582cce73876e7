/*
 * Writes a HAVING clause: the keyword on its own line, then its conditions indented and joined by
 * their logical operators, recording where the clause's code starts and ends when asked.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;

/** The HAVING clause of a query. */
public class Having extends AbstractExpression
{
    public String getName()
    {
        return "Having";
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        cgReq.addSourceCode("having\n").indent().addSourceCode(getExpressionText()).unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }
}
