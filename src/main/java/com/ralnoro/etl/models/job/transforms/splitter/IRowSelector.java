package com.ralnoro.etl.models.job.transforms.splitter;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ITextExpression;

/**
 * Selects the rows that a transform writes to one target table: all rows, the rows meeting a
 * condition (its expression), or user-written statements. It is kept in the repository as a row
 * selector associated with the classifier map of the transform.
 */
public interface IRowSelector extends IPersistableObject
{
    /**
     * @return the condition (or user-written statements) that selects the rows
     */
    public ITextExpression getExpression();

    /**
     * @return the kind of row selection, e.g. "All Rows", "Row Selection Conditions" or
     *         "User Defined Statements"
     */
    public String getRowSelectorType();

    /**
     * @return the table the selected rows are written to
     */
    public ITable getTable();

    /**
     * Sets the table the selected rows are written to.
     * @param table
     */
    public void setTable(ITable table);

    /**
     * @param table
     * @return true when the selector writes to this table
     */
    public boolean containsTable(ITable table);

    /**
     * Sets the id of the classifier map the selector belongs to.
     * @param sClassifierID
     */
    public void setClassifierMapID(String sClassifierID);

    /**
     * @return the id of the classifier map the selector belongs to
     */
    public String getClassifierMapID();
}
