package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;

/**
 * A mapping of source columns to target columns (one to one, or derived through an expression).
 */
public interface IMapping extends IPersistableObject
{
    IColumn[] getTargets();

    IColumn[] getSources();

    int getTargetCount();

    int getSourceCount();

    String getType();

    void addTarget(IColumn column);

    void replaceTargetColumn(IColumn oldColumn, IColumn newColumn);

    void setType(String sType);

    void replaceSourceColumn(IColumn oldColumn, IColumn newColumn);

    IExpression getExpression();

    void addSource(IColumn column);

    boolean containsInTargets(IColumn column);

    void setExpression(IExpression expression);

    void clearTargets();

    boolean containsInSources(IColumn column);

    void removeTarget(IColumn column);

    void removeSource(IColumn column);

    boolean isSpecial();

    boolean isReplacing();

    boolean isDead();

    boolean isOrdinary();
    /** True when the mapping from the source table needs a mapping step (renames, derivations, changed attributes). */
    boolean isMappingNeeded(boolean quoting, ITable sourceTable);
}
