package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.impl.AbstractTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.other.IServer;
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
 * This class stores information relating to the query table in a subquery.
 * It serves only as a holder of a name, type, and role for the intermediate
 * table. The full name methods inherited from AbstractTable always return
 * null in this class.
 */
public class SubqueryTargetTable extends AbstractTable implements
        ISubqueryTargetTable {

    /**
     * Holds the same text as Subquery.QUERY_TABLE_ROLE.
     */
    public static final String SUBQUERY_TABLE_ROLE = "SubQuery"; //$NON-NLS-1$

    // This is the default SubQuery role.
    private String m_sRole = SUBQUERY_TABLE_ROLE;

    /**
     * Empty until loadFromOMR finds a stored role or saveToOMR creates a new ID, which it then keeps.
     */
    private String m_sRoleID;

    /**
     * Default Name
     */
    private static final String TARGET_TABLE_DEFAULT_NAME = RB
            .getStringResource("Subquery.TargetTableName.txt"); //$NON-NLS-1$

    private IQuery m_parentQuery;

    /**
     * Constructor method
     * 
     * @param sID
     * @param model
     */
    public SubqueryTargetTable(String sID, IModel model) {
        super(sID, model);
    }

    /**
     * Return the default name of the target table
     * 
     * @return
     */
    public String getDefaultName() {
        // The name is made unique among QueryTable objects, then spaces become underscores; for
        // example, "a b" becomes "a_b".
        String sName = WsMetadataNameUtil
                .getUniqueNameForType("QueryTable", TARGET_TABLE_DEFAULT_NAME); //$NON-NLS-1$
        return sName.replaceAll(" ", "_"); // replace spaces in the Default
                                            // Name with underscores
    }

    /**
     * Method setRole.
     * 
     * @param sRole
     */
    public void setRole(String sRole) {
        m_sRole = sRole;
    }

    /**
     * Method getRole.
     * 
     * @return String
     */
    public String getRole() {
        return m_sRole;
    }

    /*------------------------------------------------------------------
        Inherited from AbstractTable
      ------------------------------------------------------------------*/

    public String getFullNameQuotedAsNeeded(IServer currentServer,
            boolean environmentQuoting, boolean passthru, boolean quotes,
            String prefix) {
        // All full-name variants return null, so callers cannot build a table reference from this
        // table.
        return null;
    }

    public String getFullNameQuotedAsNeeded(IServer currentServer,
            boolean environmentQuoting) {
        return null;
    }

    public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment) {
        return null;
    }

    public String getFullNameQuotedAsNeeded(ICodeSegment codeSegment,
            boolean passthru) throws BadLibraryDefinitionException {
        return null;
    }

    public String getFullNameQuotedAsNeeded(IServer currentServer,
            boolean environmentQuoting, boolean passthru)
            throws BadLibraryDefinitionException {
        return null;
    }

    public String getOMRType() {
        return "QueryTable"; //$NON-NLS-1$
    }

    /**
     * Has any aspect of this query table changed?
     */
    public boolean isChanged() {
        if (super.isChanged()) {
            return true;
        }

        return false;
    }

    /**
     * Save the query table into the OMR
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        if (isChanged() == false) {
            // No changes to save
            return;
        }

        super.saveToOMR(omr);

        QueryTable mdoQueryTable = (QueryTable) omr.acquireOMRObject(this);

        // role object
        String sRoleID = (m_sRoleID == null) || (m_sRoleID.length() == 0) ? this
                .createIDForNewObject()
                : m_sRoleID;
        m_sRoleID = sRoleID;

        Role mdoRole = (Role) omr.acquireOMRObject(sRoleID, "Role"); //$NON-NLS-1$
        // Context, object role and name all carry the role; loadFromOMR reads it back from the
        // context.
        mdoRole.setContext(getRole());
        mdoRole.setObjectRole(getRole());
        mdoRole.setName(getRole());

        List lRoles = mdoQueryTable.getRoles();
        // Cleared so the query table holds exactly this one role after every save.
        lRoles.clear();
        lRoles.add(mdoRole);

        setChanged(false);
    }

    /* Override method only to remove role handling */
    protected void saveRoles(OMRAdapter omr) throws MdException, RemoteException {
        // do nothing
    }

    /**
     * Load the query table from the OMR
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);

        QueryTable mdoQueryTable = (QueryTable) omr.acquireOMRObject(this);
        List lRoles = mdoQueryTable.getRoles();
        // Only the first role is read; with no roles, the default role stays and no role ID is
        // kept.
        if (lRoles.isEmpty() == false) {
            Role mdoRole = (Role) lRoles.get(0);
            m_sRoleID = mdoRole.getFQID();
            m_sRole = mdoRole.getContext();
        }

        setChanged(false);
    }

    /* Override method only to remove role handling */
    protected void loadRoles(OMRAdapter omr) throws MdException, RemoteException {
        // do nothing
    }

    /**
     * Delete this table from the OMR
     */
    public void deleteFromOMR(OMRAdapter omr) throws MdException,
            RemoteException {
        // A new table has never been saved, so there is nothing to delete.
        if (isNew()) {
            return;
        }

        // The role object is deleted before the table itself.
        if ((m_sRoleID != null) && (m_sRoleID.length() > 0)) {
            omr.deleteOMRObject(m_sRoleID, "Role"); //$NON-NLS-1$
        }

        super.deleteFromOMR(omr);
    }

    /**
     * Updates the IDs, including the role ID.
     */
    public void updateIDs(Map mapIDs) {
        super.updateIDs(mapIDs);

        // The role ID is remapped together with the table's own IDs, so later saves and deletes
        // find the right role.
        if ((m_sRoleID != null) && (m_sRoleID.length() > 0)) {
            m_sRoleID = updateSubordinateID(m_sRoleID, mapIDs);
        }
    }

    /* Public type string for the information model browser */
    public String getPublicType() {
        return ""; //$NON-NLS-1$
    }

    /*------------------------------------------------------------------
    Overrides of AbstractTable
    ------------------------------------------------------------------*/

    /**
     * Subordinate association names for loading
     */
    public Map getOMRLoadTemplateMap() {
        // Adds "Roles" to the associations loaded for QueryTable, either to the list already in
        // the map or to a new one, so loadFromOMR can read the role.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List) map.get(getOMRType());
        if (lAssociations == null) {
            lAssociations = new ArrayList();
            lAssociations.add("Roles"); //$NON-NLS-1$
            map.put(getOMRType(), lAssociations);
        } else {
            lAssociations.add("Roles"); //$NON-NLS-1$
        }

        return map;
    }

    /**
     * Subordinate association names for checkout
     */
    public Map getOMRCheckOutTemplateMap() {
        // Returns null, as the copy and export template methods below also do.
        return null;
    }

    /**
     * Subordinate association names for copy
     */
    public Map getOMRCopyTemplateMap() {
        return null;
    }

    /**
     * Subordinate association names for export
     */
    public Map getOMRExportTemplateMap() {
        return null;
    }

    /**
     * Return the current physical table object implementation version.
     * 
     * @return version
     */
    public UsageVersion getArchitectureVersionNumber() {
        return OMRPhysicalTable.CURRENT_VERSION;
    }

    /**
     * Get the parent query
     */
    public IQuery getParentQuery() {
        return m_parentQuery;
    }

    /**
     * Set by Subquery.setTargetTable when this table becomes that subquery's target.
     */
    public void setParentQuery(IQuery query) {
        m_parentQuery = query;
    }
}// SubqueryTargetTable
