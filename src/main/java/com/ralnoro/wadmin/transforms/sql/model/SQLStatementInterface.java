package com.ralnoro.wadmin.transforms.sql.model;

import java.util.List;

/** The statement of an SQL transform: its clauses, its target table and its source tables. */
public interface SQLStatementInterface extends ClauseInterface
{
    /** The statement's clauses in code order, the statement first. */
    List getClauses();

    TargetTable getTargetTable();

    /** The source tables (SourceTable) of the statement's query. */
    List getSourceTables();
}
