package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IRole;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.impl.AbstractPrimaryModelList;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.DBMSNamesPropertyHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Default implementation of the ITable interface.
 */
public abstract class AbstractTable extends AbstractDataObject implements
        ITable {

    /**
     * Columns are held in ColumnsList, which sets each column's back-reference to this table and
     * fires add, remove and move events.
     */
    protected List m_lColumns = new ColumnsList();

    private boolean m_bView;
    
    private static final String WEB_STREAM_NAME = "ETLS_WEB_STREAM";
    
    private boolean m_bCaseSensitive;
    
    private boolean m_bSpecialCharacters;
    
    /**
     * Property names and Y/N values stored under the DBMSNames group in the repository. Load and
     * save must use the same strings.
     */
    private static final String DBMSNAMES="DBMSNames";
    private static final String CASE="Case";
    private static final String SPECIAL_CHARS="SpecChar";    
    private static final String NO="N";
    private static final String YES="Y";
    
    /**
     * Roles list. It is not a ColumnsList, so roles get no back-reference to this table.
     */
    private ModelList m_lRoles = new ModelList(this, new String[] { "Table::RoleAdded", "Table::RoleRemoved" }, ModelList.SAVE_REFERENCES_ONLY, IRole.class);
    
	/**
	 * Creates a new table with the given ID.
	 * 
	 * @param sID
	 *            The table's ID.
	 * @param model
	 *            The table's model.
	 */
    public AbstractTable(String sID, IModel model) {
        super(sID, model);
        m_bView = false;
        // The case and special-character flags start from the global DBMS-names settings, not from
        // false.
        m_bCaseSensitive = DBMSNamesPropertyHandler.getGlobalCaseValue()==YES ;
        m_bSpecialCharacters = DBMSNamesPropertyHandler.getGlobalSpecCharValue()==YES;
        setIgnoreCodeSegmentParameterSetting(true);
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#getColumns() 
     */
    public int getColumnCount() {
        return m_lColumns.size();
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#getColumns()
     */    
    public IColumn[] getColumns() {
        // Returns a copy as an array, so callers may add or remove columns while iterating over
        // the result.
        return (IColumn[]) m_lColumns.toArray(new IColumn[m_lColumns.size()]);
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#addColumn(com.ralnoro.etl.models.data.IColumn)
     */    
    public void addColumn(IColumn column) {
        // Appends at the end. For example, with 3 columns the new column goes in at index 3.
        addColumn(m_lColumns.size(), column);
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#addColumn(int,
     *      com.ralnoro.etl.models.data.IColumn)
     */
    public void addColumn(int iColumn, IColumn column) {
        m_lColumns.add(iColumn, column);
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#removeColumn(com.ralnoro.etl.models.data.IColumn)
     */
    public void removeColumn(IColumn column) {
        m_lColumns.remove(column);
    }
    
    /**
     * @see com.ralnoro.etl.models.IModel#notify(com.ralnoro.etl.models.NotifyEvent)
     */
    public void notify(NotifyEvent ev) {
        Object source = ev.getSource();
        // Column events are re-fired as this table's own events, so listeners on the table see
        // changes to its columns. All other events go to the superclass.
        if (source instanceof IColumn) {
            // the source is a column, so pass its event on to this table's listeners
            fireNotifyEvent(1, ev.getModelEvent());
        } else {
            super.notify(ev);
        }
    }        

    /**
     * @see com.ralnoro.etl.models.data.ITable#moveColumn(com.ralnoro.etl.models.data.IColumn)
     */
    public void moveColumn(IColumn column, int iTo) {
        ((ModelList)m_lColumns).move(column, iTo);
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#indexOfColumn(com.ralnoro.etl.models.data.IColumn)
     */    
    public int indexOfColumn(IColumn column) {
        return m_lColumns.indexOf(column);
    }

    /**
     * Returns true if the column is part of this table.
     * 
     * @param column
     *            Column to query.
     * @return True if the column is part of the table, false otherwise.
     */    
    public boolean containsColumn(IColumn column) {
        return m_lColumns.contains(column);
    }
    
	/**
	 * Indicates whether there are any columns of the given type in the table.
	 * 
	 * @param columnType
	 *            The type of the column. Standard SAS global static variables
	 *            such as SAS.NUMERIC, SAS.CHARACTER, etc. are used to
	 *            distinguish types of columns.
	 */    
    public boolean containsColumnOfType(int columnType) {
        IColumn cols[] = getColumns();
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].getType() == columnType)
                return true;
        }
        return false;
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#getColumnWithMatchingName(java.lang.String)
     */    
    public IColumn getColumnWithMatchingName(String columnName) {
        IColumn cols[] = getColumns();
        for (int i = 0; i < cols.length; i++) {
            // Case counts only when the table's names are quoted. Unquoted names are compared
            // through equalsName with case off.
            if (cols[i].equalsName(columnName,isQuoted()))
                return cols[i];
        }
        return null;
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#getColumnWithMatchingName(java.lang.String, boolean)
     */    
    public IColumn getColumnWithMatchingName(String columnName, boolean useCase) {
        // The caller's useCase is honoured only for a quoted table. For example, useCase=true on
        // an unquoted table still ignores case.
        return getColumnWithMatchingName(getColumns(), columnName, useCase && isQuoted());
    }

	/**
	 * @see com.ralnoro.etl.models.data.ITable#getColumnWithMatchingName(IColumn[],
	 *      String, boolean)
	 */
    public static IColumn getColumnWithMatchingName(IColumn cols[], String columnName, boolean useCase) {
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].equalsName(columnName, useCase))
                return cols[i];
        }
        return null;
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#removeUnmappedColumns()
     */    
    public void removeUnmappedColumns() {
        // Every removal is grouped into one compound edit, so a single undo restores all the
        // removed columns.
        startCompoundUndoable();
        try {
            // Iterates over an array snapshot, so removing columns inside the loop does not shift
            // the indices.
            IColumn[] aColumns = getColumns();
            
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
                boolean bMapped = false;
                
                // A column counts as mapped if any consumer mapping uses it as a source or any
                // producer mapping uses it as a target. The loops stop at the first match.
                IDataTransform[] aConsumerTransforms = getConsumerTransforms();
                for (int iTransform = 0; iTransform < aConsumerTransforms.length && !bMapped; iTransform++) {
                    IMapping[] aMappings = aConsumerTransforms[iTransform].getMappings();
                    for (int iMapping = 0; iMapping < aMappings.length && !bMapped; iMapping++) {
                        if (aMappings[iMapping].containsInSources(aColumns[iColumn])) {
                            bMapped = true;
                        }
                    }
                }
                
                IDataTransform[] aProducerTransforms = getProducerTransforms();
                for (int iTransform = 0; iTransform < aProducerTransforms.length && !bMapped; iTransform++) {
                    IMapping[] aMappings = aProducerTransforms[iTransform].getMappings();
                    for (int iMapping = 0; iMapping < aMappings.length && !bMapped; iMapping++) {
                        if (aMappings[iMapping].containsInTargets(aColumns[iColumn])) {
                            bMapped = true;
                        }
                    }
                }
                
                if (!bMapped) {
                    removeColumn(aColumns[iColumn]);
                }
            }
        }
        finally {
            endCompoundUndoable();
        }
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#setView(boolean)
     */
    public void setView(boolean bView) {
        // Returns early when nothing changes, so undo and redo record no empty edits or events.
        if (m_bView == bView) return;
        if (isUndoSupported()) {
            undoableEditHappened(new SetViewUndoable(bView));
        }
        m_bView = bView;
        fireModelChangedEvent("Table:ViewChanged", null);

    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#isView()
     */
    public boolean isView() {
        return m_bView;
    }
        
    /**
     * Undoable for a change in m_bView
     */    
    private class SetViewUndoable extends AbstractUndoableEdit {

        private boolean m_bNewView;

        public SetViewUndoable(boolean bNewView) {
            m_bNewView = bNewView;
        }

        public void undo() {
            super.undo();
            // Undo reapplies the opposite boolean. This relies on the flag having been different
            // before the edit, which the early return guarantees.
            setView(!m_bNewView);
        }

        public void redo() {
            super.redo();
            setView(m_bNewView);
        }
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#isSpecialCharacters()
     */    
    public boolean isSpecialCharacters() {
        return m_bSpecialCharacters;
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#setSpecialCharacters(boolean)
     */
    public void setSpecialCharacters(boolean bSpecialChars) {
        // Turning special characters on first forces case sensitivity on inside the same compound
        // edit, so one undo reverts both.
        if (m_bSpecialCharacters == bSpecialChars) return;
        if (isUndoSupported()) startCompoundUndoable();
        try {
            // Case is changed before the special-characters flag is recorded. Undo runs in
            // reverse, so special characters go off before case goes off; otherwise
            // setCaseSensitive(false) would throw.
            if (bSpecialChars  && !isCaseSensitive())
                setCaseSensitive(true);
            
            if (isUndoSupported()) undoableEditHappened(new SetSpecialCharsUndoable(bSpecialChars));
        } finally {
            if (isUndoSupported()) endCompoundUndoable();
        }
        
        m_bSpecialCharacters = bSpecialChars;
        fireModelChangedEvent("Table:SpecialCharsChanged", null);        
    }
    
    /**
     * Undoable for a change in m_bSpecialChars
     */    
    private class SetSpecialCharsUndoable extends AbstractUndoableEdit {

        private boolean m_bSpecialChars;

        public SetSpecialCharsUndoable(boolean bSpecialChars) {
            m_bSpecialChars = bSpecialChars;
        }

        public void undo() {
            super.undo();
            setSpecialCharacters(!m_bSpecialChars);
        }

        public void redo() {
            super.redo();
            setSpecialCharacters(m_bSpecialChars);
        }
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#isCaseSensitive()
     */    
    public boolean isCaseSensitive() {
        return m_bCaseSensitive;
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#setCaseSensitive(boolean)
     */    
    public void setCaseSensitive(boolean bCaseChars) {
        if (m_bCaseSensitive == bCaseChars) return;        
        // Rule: case sensitivity cannot be cleared while special characters are on. Clear special
        // characters first.
        if (m_bSpecialCharacters && !bCaseChars)
            throw new UnsupportedOperationException("case-sensitive flag cannot be set to false when special characters flag is true");

        if (isUndoSupported()) undoableEditHappened(new SetCaseUndoable(bCaseChars));

        m_bCaseSensitive = bCaseChars;
        fireModelChangedEvent("Table:CaseChanged", null);                
    }

    /**
     * Undoable for a change in m_bCase
     */        
    private class SetCaseUndoable extends AbstractUndoableEdit {

        private boolean m_bCase;

        public SetCaseUndoable(boolean bCaseChars) {
            m_bCase = bCaseChars;
        }

        public void undo() {
            super.undo();
            setCaseSensitive(!m_bCase);
        }

        public void redo() {
            super.redo();
            setCaseSensitive(m_bCase);
        }
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#isQuoted()
     */
    public boolean isQuoted() {
        // Names are quoted when either flag is on.
        return isCaseSensitive() || isSpecialCharacters();
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#getTableName()
     */
    public String getTableName() {
        return getTableName(isQuoted(), false);
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#getTableName(boolean, boolean)
     */    
    public String getTableName(boolean quotes, boolean passthru) {
        if(quotes){
            // The name is quoted through DBMSNamesUtil, with the passthru flag forwarded
            // unchanged.
            return DBMSNamesUtil.getQuotedString(getName(), passthru);
        }
        return getName();
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#getTableName(boolean)
     */        
    public String getTableName(boolean quotes) {
        return getTableName(quotes, false);
    }

    /**
     * @see com.ralnoro.etl.models.job.ICodeSegmentObject#getGeneratedDefaultParameterCode(ICodeSegment)
     */    
    public ICodeSegment getGeneratedDefaultParameterCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {
        return super.getGeneratedDefaultParameterCode(codeSegment);
    }
    
    /**
     * Returns the first transform that puts data into or gets data from this table.
     * 
     * @return First transform involving this table, or null if no such transform exists.
     */
    protected ITransform getTransform() {
        // Consumer transforms take precedence over producers. Returns null for a table with
        // neither.
        if (getConsumerTransforms().length > 0) return getConsumerTransforms()[0];
        if (getProducerTransforms().length > 0) return getProducerTransforms()[0];
        
        return null;
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#getRoles()
     */    
    public IRole[] getRoles() {
        return (IRole[]) m_lRoles.toArray(new IRole[m_lRoles.size()]);
    }
    
    /**
     * @see com.ralnoro.etl.models.data.ITable#addRole(com.ralnoro.etl.models.data.IRole)
     */    
    public void addRole(IRole role) {
        addRole(m_lRoles.size(), role);
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#addRole(int, com.ralnoro.etl.models.data.IRole)
     */    
    public void addRole(int index, IRole role) {
        m_lRoles.add(index, role);
    }

    /**
     * @see com.ralnoro.etl.models.data.ITable#removeRole(com.ralnoro.etl.models.data.IRole)
     */    
    public void removeRole(IRole role) {
        m_lRoles.remove(role);
    }
    

	public void dump(PrintStream strm) {
		super.dump(strm);

		strm.println("<Columns>");
		for (int iColumn = 0; iColumn < m_lColumns.size(); iColumn++) {
			((IColumn) m_lColumns.get(iColumn)).dump(strm);
		}
		strm.println("</Columns>");
	}

	/**
	 * The table counts as changed if it or any one of its columns changed.
	 */
	public boolean isChanged() {

		if (super.isChanged()) {
			return true;
		}

		for (int iColumn = 0; iColumn < m_lColumns.size(); iColumn++) {
			IColumn column = (IColumn) m_lColumns.get(iColumn);
			if (column.isChanged()) {
				return true;
			}
		}
		return false;
	}

	public void saveXMLToStream(OutputStream strm) throws IOException {
	}

	public void loadXMLFromStream(InputStream strm) throws IOException {
	}
        
	/**
	 * @see com.ralnoro.etl.models.impl.AbstractModel#saveToOMR(OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {

        // Unchanged tables, including all their columns, are not written back.
        if (!isChanged()) return;

		super.saveToOMR(omr);

		DataTable mdoTable = (DataTable) omr.acquireOMRObject(this);
		mdoTable.setTableName(getName());

		//
		// Columns
		//
		saveColumns(omr);

        //
        // Roles
        //
        saveRoles(omr);
		
        //
        // Quotation settings
        //
        saveQuotationSettings(omr);
        
	}

	/**
	 * Saves the Columns of the table to the OMR.
	 */
	protected void saveColumns(OMRAdapter omr) throws MdException, RemoteException {
		DataTable mdoTable = (DataTable) omr.acquireOMRObject(this);
		List lColumns = mdoTable.getColumns(false);

		// The set of columns is always rewritten
		lColumns.clear();
		for (int iColumn = 0; iColumn < m_lColumns.size(); iColumn++) {
			// Each column is saved before its repository object is added to the association.
			IColumn column = (IColumn)m_lColumns.get(iColumn);
			
		    // Save the Column
		    column.saveToOMR(omr);
			
			// Add it to the associations with the table

			lColumns.add(omr.acquireOMRObject(column));
		}
	}

    /**
     * Saves roles from the collection in this table to the MDO.
     */
    protected void saveRoles(OMRAdapter omr) throws MdException, RemoteException {
        DataTable table = (DataTable) omr.acquireOMRObject(this);
        m_lRoles.saveToOMR(omr, table.getRoles(false));
    }
    
    
    /**
     * Saves Table quotation settings to the OMR.
     * 
     * @param omr The OMRAdapter.
     */
    protected void saveQuotationSettings(OMRAdapter omr) throws RemoteException, MdException {
        
        String sCase = "Case";
        String sSpecChars = "SpecChar";
        String sCaseValue = NO;
        String sSpecCharsValue = NO;
        
        if (isCaseSensitive()) {
            sCaseValue = YES;
        }
        
        if (isSpecialCharacters()) {
            sSpecCharsValue = YES;
        }
        
        // Both flags are always written, as Y or N, even when they are off.
        savePropertyToOMR(omr, DBMSNAMES, sCase, CASE, "", sCaseValue, 1, 2);
        savePropertyToOMR(omr, DBMSNAMES, sSpecChars, SPECIAL_CHARS, "", sSpecCharsValue, 1, 2);
        
    }

	/**
	 * @see com.ralnoro.etl.models.IModel#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		super.loadFromOMR(omr);

		//
		// Columns
		//
		loadColumns(omr);
		
        //
        // Roles
        //
        loadRoles(omr);
        
        //
        // Quotation settings
        //
        loadQuotationSettings(omr);        
        
		// Loading runs the setters, which fire change events. The flag is cleared afterwards so a
		// freshly loaded table reports no changes.
		setChanged(false);
	}

	/**
	 * Loads the Columns for the Table.
	 */
	protected void loadColumns(OMRAdapter omr) throws MdException, RemoteException {
	    DataTable mdoTable = (DataTable) omr.acquireOMRObject(this);
		
		((ModelList) m_lColumns).loadFromOMR(omr, mdoTable.getColumns());
	}

    /**
     * Loads Table Roles from the OMR.
     */
    protected void loadRoles(OMRAdapter omr) throws MdException, RemoteException {
        DataTable table = (DataTable) omr.acquireOMRObject(this);
        m_lRoles.loadFromOMR(omr, table.getRoles());
    }
    
    /**
     * Loads Table quotation settings from the OMR.
     * 
     * @param omr The OMRAdapter.
     */
    protected void loadQuotationSettings(OMRAdapter omr) throws MdException, RemoteException {

        // A missing property defaults to N. The comparison ignores case, so "y" also counts as on.
        String sCaseValue = loadPropertyFromOMR(omr, DBMSNAMES, CASE, NO, 2);
        String sSpecCharValue = loadPropertyFromOMR(omr, DBMSNAMES, SPECIAL_CHARS, NO, 2);
        
        boolean bSpecChars = false;
        boolean bCase = false;
        
        if (sSpecCharValue.equalsIgnoreCase(YES)) 
            bSpecChars = true;
        
        if (sCaseValue.equalsIgnoreCase(YES)) 
            bCase = true;
        
        // Special characters are set before case. When both go from on to off, this order lets
        // setCaseSensitive(false) succeed instead of throwing.
        setSpecialCharacters(bSpecChars);
        setCaseSensitive(bCase);
    }
    
	public void delete() {
	    ((ModelList) m_lColumns).delete();
		super.delete();
	}

	public void deleteFromOMR(OMRAdapter omr) throws com.ralnoro.metadata.remote.MdException, java.rmi.RemoteException {
		// A new table has nothing in the repository, so there is nothing to delete.
		if (isNew()) {
			return;
		}

		// Columns are deleted before the table itself.
		for (int iColumn = 0; iColumn < m_lColumns.size(); iColumn++) {
			((IColumn)m_lColumns.get(iColumn)).deleteFromOMR(omr);
		}


		super.deleteFromOMR(omr);
	}
	
	/**
	 * @see IModelFactory#getOMRLoadTemplateMap()
	 */
	public Map getOMRLoadTemplateMap() {
		Map map = super.getOMRLoadTemplateMap();
		// Requires the superclass map to hold a List for this type; adding "Columns" makes table
		// loads bring in their columns.
		List lAssociations = (List) map.get(getOMRType());
		lAssociations.add("Columns");
		return map;
	}
	
	
    /**
     * Indicates if the table is a web stream that can be accessed through a LIBNAME
     * created with UTL_WEB.
     * 
     * @return  True if the table is a web stream, false otherwise.
     */
    public boolean isWebStream() {
        //
        //	Is the table marked as a web stream?
        //
        IExtendedAttribute[] attributes = getExtendedAttributes();

        for (int i = 0; i < attributes.length; i++) {
            // Matches the attribute name ignoring case.
            if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName()))
                return true;
        }
        return false;
    }
    
    /**
     * Marks the table as backed by a web stream that can be accessed
     * through a LIBNAME created with UTL_WEB, or removes the mark.
     * 
     * @param isWebStream True if it is a web stream, false otherwise.
     */
    public void setIsWebStream(boolean isWebStream) {
        //
        //	Is the Table already marked as a web stream?
        //
        IExtendedAttribute[] attributes = getExtendedAttributes();

        // At most one web-stream attribute is added. If one already exists, false removes it.
        for (int i = 0; i < attributes.length; i++) {
            if (WEB_STREAM_NAME.equalsIgnoreCase(attributes[i].getName())) {
                if (!isWebStream)
                    getExtendedAttributesList().remove(attributes[i]);
                return;
            }
        }
        
        if (!isWebStream)
            return;

        List extAttrs = getExtendedAttributesList();
        // Creating and adding the attribute form one undoable step.
        startCompoundUndoable();
        try {
            IExtendedAttribute attribute = getObjectFactory()
            .createNewExtendedAttribute(getID());
            attribute.setName(WEB_STREAM_NAME);
            extAttrs.add(attribute);
        }
        finally {
            endCompoundUndoable();
        }
    }
    
    /**
     * Indicates whether this table is a web stream data source.
     * 
     * @return  Always false.
     */
    public boolean isWebStreamDataSource() {
        return false;
    }

    /**
     * Indicates whether this table is a web stream data target.
     * 
     * @return  Always false.
     */
    public boolean isWebStreamDataTarget() {
        return false;
    }
    
    /**
     * For type safety, we don't override add(Object).  
     */
    private class ColumnsList extends AbstractPrimaryModelList {
        public ColumnsList() {
            // Three event names, for column added, removed and moved.
            super(AbstractTable.this, new String[] {
                    "Table:ColumnAdded",
                    "Table:ColumnRemoved",
                    "Table:ColumnMoved" }, ModelList.SAVE_AS_OWNER_OF_OBJECTS, IColumn.class);
            // Owner notification lets the notify override receive column events.
            setOwnerNotified(true);
        }

        /**
         * Adding a column points it at this table, and removing it clears that link, so a column's
         * table always matches the list that holds it.
         */
        protected void addTo(Object secondary) {
            ((IColumn)secondary).setTable(AbstractTable.this);
        }
        
        protected void removeFrom(Object secondary) {
            ((IColumn)secondary).setTable(null);
        }
        
    }

    /** Whether the table's columns may be changed here: its model is editable. */
    public boolean isEditable()
    {
        return getModel() == null || getModel().isEditable();
    }
}
