/*
 * Builds the SQL group-by clause of a sorting model from its list of sort columns. It adds an
 * incompleteness reason when the list is empty and stores no extra per-column properties in the
 * metadata repository. Each column's generated name is written as a comma-separated list.
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

public class GroupBy extends AbstractSQLSorting implements IGroupBy
{
  public GroupBy(String sID, IModel model)
  {
    super(sID, model);
  }

  public String getDefaultName()
  {
    return "Group by";
  }

  public List getReasonsIncomplete()
  {
    List reasons = super.getReasonsIncomplete();

    // The reason is appended to whatever the superclass already reported, so an empty group-by
    // adds exactly one more entry.
    if (size() == 0)
      reasons.add(RB.getStringResource("GroupBy.ReasonIncomplete.NoGroupByColumn.txt")); //$NON-NLS-1$
    return reasons;
  }

  public ClauseType getClauseType()
  {
    return ClauseType.GROUPBY;
  }
  
  public String getOMRType()
  {
    return "GroupByClause";
  }

  /**
   * Both hooks are empty: unlike OrderBy, a group-by column has no sort order, so nothing beyond
   * the base properties is saved or loaded.
   */
  protected void saveAdditionalProperties(OMRAdapter omr, ISortColumn sortColumn, BaseSorting.PropertySetTracker tracker,List lSetProperties) throws MdException, RemoteException {}

  protected void loadAdditionalProperties(OMRAdapter omr, BaseSorting.PropertySetTracker tracker,ISQLSortingColumn sortColumn, List lSetProperties) throws MdException, RemoteException {}

  public StringBuffer getCode(boolean quoting, boolean passthru)
  {
    StringBuffer code = new StringBuffer();

    // Returning an empty buffer rather than a bare "group by" keeps invalid SQL out of the
    // generated query.
    if (size() == 0)
    {
      // Don't add a group by if there are no columns....
      return code;
    }
    String desc = getDescription();
    // getDescription() must not return null here. A non-empty description becomes a SQL block
    // comment placed before the keyword.
    if (desc.length() > 0)
      code.append("/* ").append(desc).append(" */").append("\n"); //$NON-NLS-1$         //$NON-NLS-2$
    code.append("group by").append("\n"); //$NON-NLS-1$  //$NON-NLS-2$
    for (int i = 0; i < size(); i++)
    {
      ISortColumn sortColumn = (ISortColumn) getSortColumnList().get(i);

      IColumn column = sortColumn.getColumn();

      code.append("   ").append(getCodeGeneratedColumnName(column, quoting, passthru)); //$NON-NLS-1$
      // A comma follows every column but the last. For columns A and B the result is "group by\n
      // A,\n   B\n".
      if (i != (size() - 1))
        code.append(","); //$NON-NLS-1$
      code.append("\n"); //$NON-NLS-1$
    }

    return code;
  }
}
