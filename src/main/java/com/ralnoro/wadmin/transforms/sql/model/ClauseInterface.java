package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;

/** A clause of an SQL statement (select, from, where, join ...). */
public interface ClauseInterface extends SQLObjectInterface
{
    /** The clause's name, as shown. */
    String getName();

    String getDescription();

    void setDescription(String sDescription);

    /** The query the clause belongs to. */
    Query getParentQuery();

    /** Appends the clause's code; resetPosition records where the clause's code starts and ends. */
    void appendClauseCode(CodegenRequest cgReq, boolean resetPosition);
}
