/*
 * Models the SQL order-by clause. Like GroupBy, it reports itself incomplete when it has no
 * columns. It also saves each column's sort direction as a "SortOrder" property in the metadata
 * repository and reads it back on load. On load, the short forms "asc" and "desc" become
 * "ascending" and "descending".
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.sql.impl.ClauseType;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;
import java.util.List;

public class OrderBy extends AbstractSQLSorting implements IOrderBy
{
  public OrderBy(String sID, IModel model)
  {
    super(sID, model);
    // GroupBy keeps the syntax type it inherits; order-by sets its own.
    setSyntaxType(2);
  }

  public String getDefaultName()
  {
    return "Order by";
  }

  public List getReasonsIncomplete()
  {
    List reasons = super.getReasonsIncomplete();

    if (size() == 0)
      reasons.add(RB.getStringResource("OrderBy.ReasonIncomplete.NoOrderByColumn.txt")); //$NON-NLS-1$
    return reasons;
  }

  public ClauseType getClauseType()
  {
    return ClauseType.ORDERBY;
  }

  protected void saveAdditionalProperties(OMRAdapter omr, ISortColumn sortColumn, BaseSorting.PropertySetTracker tracker, List lSetProperties) throws MdException, RemoteException
  {
    // With a tracker from an earlier load, the third recorded property ID is reused, so the
    // existing SortOrder object is updated in place. Without one, a fresh ID creates a new
    // property.
    String sPropertyID = (tracker != null ? (String) tracker.m_lPropertyIDs.get(2) : createIDForNewObject());
    Property mdoProp = (Property) omr.acquireOMRObject(sPropertyID, "Property");
    mdoProp.setName("SortOrder");
    mdoProp.setPropertyName("SortOrder");
    mdoProp.setPropertyRole("SortOrder");
    mdoProp.setDefaultValue(sortColumn.getDirection());
    mdoProp.setUseValueOnly((short) 1);
    // The property goes into the caller's list, which gathers the column's whole property set.
    lSetProperties.add(mdoProp);
  }

  protected void loadAdditionalProperties(OMRAdapter omr, BaseSorting.PropertySetTracker tracker, ISQLSortingColumn sortColumn, List lSetProperties) throws MdException, RemoteException
  {
    // A column with no SortOrder property ends up "ascending".
    String sDirection = "ascending";
    for (int i = 0; i < lSetProperties.size(); i++)
    {
      Property mdoProp = (Property) lSetProperties.get(i);
      String role = mdoProp.getPropertyRole();

      // Roles match case-insensitively. If several SortOrder properties exist, each FQID is
      // recorded and the last value wins. A match dereferences tracker, so tracker must be
      // non-null whenever such a property is present.
      if (role.equalsIgnoreCase("SortOrder"))
      {
        tracker.m_lPropertyIDs.add(mdoProp.getFQID());
        sDirection = mdoProp.getDefaultValue();
      }
    }
    
    // equals is case-sensitive, so "ASC" or "Desc" pass through unchanged, as do values already
    // written in full such as "descending".
    if (sDirection.equals("asc"))
      sDirection = "ascending";
    else if (sDirection.equals("desc"))
      sDirection = "descending"; 

    // With a null column the tracker still records the property ID, but no direction is applied.
    if (sortColumn != null)
      sortColumn.setDirection(sDirection);
  }
}
