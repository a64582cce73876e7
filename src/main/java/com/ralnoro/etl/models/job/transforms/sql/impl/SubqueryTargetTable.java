package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.impl.AbstractTable;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Role;
import com.ralnoro.services.information.metadata.OMRPhysicalTable;
import com.ralnoro.util.UsageVersion;
import com.ralnoro.workspace.metadata.WsMetadataNameUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class extends the AbstractTable object to provide an OMR implementation of the ISubqueryTargetTable interface.
 * 
 * 
 */
public class SubqueryTargetTable extends AbstractTable implements ISubqueryTargetTable
{
	/**
	 * SUBQUERY_TABLE_ROLE="SubQuery"
	 */
	public static final String SUBQUERY_TABLE_ROLE ="SubQuery"; //Query Table

	/**
	 * Defaults to SubQuery until loaded. m_sRoleID stays null until a Role is loaded or saved.
	 */
	private String m_sRole = SUBQUERY_TABLE_ROLE;
	private String m_sRoleID;
	
	private static final String TARGET_TABLE_DEFAULT_NAME = RB.getStringResource("Subquery.TargetTableName.txt");
	private IQuery m_parentQuery;
	
	/**
	 * @param sID
	 * @param model
	 */
	public SubqueryTargetTable(String sID, IModel model)
	{
		super(sID,model);
	}
	
	/** 
	 * @see com.ralnoro.etl.models.IObject#getDefaultName()
	 */
	public String getDefaultName()
	{
		//create unique name before creating any object.
		String sName = WsMetadataNameUtil.getUniqueNameForType("QueryTable",TARGET_TABLE_DEFAULT_NAME);
		// Spaces become underscores, so "A B" becomes "A_B". The name is unique among QueryTable
		// objects.
		return sName.replaceAll(" ","_");		 //$NON-NLS-1$ //$NON-NLS-2$		
	}

	

	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable#setRole(java.lang.String)
	 */
	public void setRole(String sRole)
	{
		m_sRole = sRole;
	}

	/** 
	 * @see com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable#getRole()
	 */
	public String getRole()
	{
		return m_sRole;
	}
	
	public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru, boolean quotes, String prefix)
	{
		// Every full-name variant returns null, so callers that format table names must handle
		// null for this type.
		return null;
	}

    /** 
     * @see com.ralnoro.etl.models.data.ITable#getFullNameQuotedAsNeeded(IServer, boolean)
     */
    public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting)
    {
        return null;
    }

	/** 
	 * @see com.ralnoro.etl.models.data.ITable#getFullNameQuotedAsNeeded(com.ralnoro.etl.models.job.ICodeSegment)
	 */
	public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment)
	{
		return null;
	}
	
	/** 
	 * @see com.ralnoro.etl.models.data.ITable#getFullNameQuotedAsNeeded(com.ralnoro.etl.models.job.ICodeSegment,boolean)
	 */
	public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment, boolean passthru) throws BadLibraryDefinitionException
	{
		return null;
	}	
	
	/** 
	 * @see com.ralnoro.etl.models.data.impl.AbstractTable#getFullNameQuotedAsNeeded(com.ralnoro.etl.models.other.IServer,boolean,boolean)
	 */
	public String getFullNameQuotedAsNeeded(IServer currentServer, boolean environmentQuoting, boolean passthru) throws BadLibraryDefinitionException
	{
		return null;
	}
	/** 
	 * @see com.ralnoro.etl.models.impl.ModelObject#getOMRType()
	 */
	public String getOMRType()
	{
		return "QueryTable";
	}


	/** 
	 * @see com.ralnoro.etl.models.IObject#isChanged()
	 */
	public boolean isChanged()
	{
		if(super.isChanged())
			return true;
		return false;
	}
	
	/** 
	 * This is the default behavior for this class.
	 * Override for custom behavior.
	 * <p> 
	 * @see com.ralnoro.etl.models.IObject#saveToOMR(OMRAdapter)
	 * @throws MdException 
	 * @throws RemoteException 
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		// Unchanged tables write nothing. The stored Role id is reused when present; otherwise a
		// new id is made and kept.
		if (!isChanged())
		  return; //Nothing to save
		
		super.saveToOMR(omr);
		QueryTable mdoQueryTable = (QueryTable) omr.acquireOMRObject(this);
		String sRoleID = (m_sRoleID == null || m_sRoleID.length() == 0) ?  (m_sRoleID = createIDForNewObject()) : m_sRoleID ;		
		
		//The role's context, object role and name all carry the table role
		Role mdoRole = (Role) omr.acquireOMRObject(sRoleID,"Role");
		mdoRole.setContext(getRole());
		mdoRole.setObjectRole(getRole());
		mdoRole.setName(getRole());
		List lRoles = mdoQueryTable.getRoles();
		// The table keeps exactly one Role, and earlier entries are dropped.
		lRoles.clear();
		lRoles.add(mdoRole);
		
		setChanged(false);
	}

	/** 
	 * @see com.ralnoro.etl.models.data.impl.AbstractTable#saveRoles(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	protected void saveRoles(OMRAdapter omr) throws MdException, RemoteException
	{
		//No Roles of themselves last for QueryTables, passes it to the Role Attribute and saves it later
	}

	
	/** 
	 * This is the default behavior for this class.
	 * Override for custom behavior.
	 * <p> 
	 * @see com.ralnoro.etl.models.IObject#loadFromOMR(OMRAdapter)
	 * @throws MdException 
	 * @throws RemoteException 
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);  // will load roles and columns
		QueryTable mdoQueryTable = (QueryTable) omr.acquireOMRObject(this);
		List lRoles = mdoQueryTable.getRoles();
		if(!lRoles.isEmpty())
		{
			Role mdoRole = (Role) lRoles.get(0);
			m_sRoleID = mdoRole.getFQID(); //Reference_id(fqid) of Role object
			// Only the first Role is read, and its context is taken as the role. This matches
			// save, which writes the role into context, object role and name. With no Role, the
			// default role and a null id remain.
			m_sRole = mdoRole.getContext(); //Table role is context and table name is role name
		}
		setChanged(false);
	}
	
	/** 
	 * Filters bad columns from the sourceObj list and loads the resulting goodColumns.
	 * @see com.ralnoro.etl.models.data.impl.AbstractTable#loadColumns(OMRAdapter)
	 */
	protected void loadColumns(OMRAdapter omr) throws MdException, RemoteException
	{
		// Only columns that pass verifyColumns reach the column list.
		DataTable mdoTable = (DataTable) omr.acquireOMRObject(this);
		List lColumns = verifyColumns(mdoTable);
		((ModelList)m_lColumns).loadFromOMR(omr,lColumns);
	}

	// Keeps only columns that have a SAS column name
	private List verifyColumns( DataTable table) throws MdException, RemoteException
	{
		List lGoodColumns = new ArrayList();
		List lColumns = table.getColumns();
		for (int i = 0; i < lColumns.size(); i++)
		{
			Column col = (Column) lColumns.get(i);
			String sName = col.getSASColumnName();
			// Columns with a null or empty SAS column name are dropped.
			if (sName != null && sName.length() > 0)
			  lGoodColumns.add(col);
		}
		return lGoodColumns;		
	}

	/** 
	 * There are no roles
	 * @see com.ralnoro.etl.models.data.impl.AbstractTable#loadRoles(OMRAdapter)
	 */
	protected void loadRoles(OMRAdapter omr) throws MdException, RemoteException
	{
		//DataRoles are not put on QueryTables directly
	}
	

	/** 
	 * This is the default behavior for this class.
	 * Override for custom behavior.
	 * <p> 
	 * @see com.ralnoro.etl.models.IObject#deleteFromOMR(OMRAdapter)
	 */
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
	  // Unsaved tables have nothing to delete. The Role is deleted first, and only when its id is
	  // known.
	  if (isNew()) return;
	  if (m_sRoleID != null && m_sRoleID.length() >0 )
	  	omr.deleteOMRObject(m_sRoleID, "Role");
	  super.deleteFromOMR(omr);
	}
	
	/**
	 * Updates all IDs contained OMR logical TagSets and its descendents linking models tags to 
	 * the correct IDs.
	 * 
	 *@param mapIDs - Map containing temporary ID to OMR FQID link.  keys=TemporaryID, values=FQID
	 *<p>  
	 */
	public void updateIDs(Map mapIDs)
	{
        super.updateIDs(mapIDs);
        // Swaps a temporary Role id for its FQID after a save.
        if (m_sRoleID != null && m_sRoleID.length() > 0)
		  m_sRoleID = updateSubordinateID( m_sRoleID, mapIDs );
	}
	
	/** 
	 * Return  empty string.  See QueryTable.getTransformRole().
	 * @see com.ralnoro.etl.models.data.ITable#getPublicType()
	 */
	public String getPublicType()
	{
		return ""; //$NON-NLS-1$
	}
	
	/** 
	 * @see com.ralnoro.etl.models.data.impl.AbstractTable#getOMRLoadTemplateMap()
	 */
	public Map getOMRLoadTemplateMap()
	{
		// Adds the Roles association to the QueryTable entry so that loading fetches the Role read
		// by loadFromOMR. The list is created when the base map has none.
		Map map = super.getOMRLoadTemplateMap();
		List lAssociations = (List) map.get(this.getOMRType());
		if(lAssociations == null)
		{
			lAssociations = new ArrayList();
			lAssociations.add("Roles");  //$NON-NLS-1$
			map.put(this.getOMRType(),lAssociations);
		}
		else
			lAssociations.add("Roles");  //$NON-NLS-1$
		return map;
	}
	
	/**
	 * Return null.
	 * See ModelObject for base implementation.
	 */
	public Map getOMRCheckOutTemplateMap()
	{
		// No checkout template. The copy and export templates below are null as well.
		return null;
	}
	
	/**
	 * Return null.
	 * See ModelObject for base implementation.
	 */
	public Map getOMRCopyTemplateMap()
	{
		return null;
	}
	
	/**
	 * Return null.
	 * See ModelObject for base implementation.
	 */
	public Map getOMRExportTemplateMap()
	{
		return null;
	}
	 
	
	/**
	 * This is the default implementation for OMRPhysicalTables.  This may need to be overriden for extended Types.
	 * @return VersionNumber
	 * @see com.ralnoro.etl.models.data.impl.AbstractTable#getArchitectureVersionNumber()
	 */
	public UsageVersion getArchitectureVersionNumber()
	{
	  // Uses the physical-table architecture version.
	  return OMRPhysicalTable.CURRENT_VERSION;
	}


    /** 
     * @see com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable#getParentQuery()
     */
    public IQuery getParentQuery()
    {
        // Set by Subquery.setTargetTable as a back-link, and null until then.
        return this.m_parentQuery;
    }

    /** @see com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable#setParentQuery(com.ralnoro.etl.models.job.transforms.sql.IQuery)
     */
    public void setParentQuery(IQuery query)
    {
        m_parentQuery = query;
    }
	
	
}
