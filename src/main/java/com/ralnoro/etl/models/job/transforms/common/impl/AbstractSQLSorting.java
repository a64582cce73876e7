package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.QueryClause;
import com.ralnoro.metadata.remote.QueryTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Transformation;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Base class for SQL sorting clauses.
 * 
 * @see com.ralnoro.etl.models.job.transforms.sql.IClause
 */
public abstract class AbstractSQLSorting extends BaseSorting implements IClause {
	/**
	 * Null for a clause that is not inside a subquery. Load then uses the base column loading;
	 * otherwise sort columns are built from the property sets.
	 */
	private IQuery m_parentQuery;
	
	// common SQL sortby and groupby properties
	protected static final String PROPERTY_NAME_DISPLAY_INTEGER = "DisplayInteger";
	protected static final String PROPERTY_NAME_COLUMN = "Column";
	protected static final String VALUE_YES = "YES";
	protected static final String VALUE_NO = "NO";

	protected static final String CUSTOMASSOCSOURCENAME = "QuerySourceTable";

	/**
	 * FQIDs of property sets found unusable during load; deleteFromOMR removes them.
	 */
	private List m_lCleanUpPropertySetFQIDs = new ArrayList();
	/***************************************************************************************************************
	 * List to hold the property fqids that must be removed because their property set was found to be
	 * improperly constructed during a load
	 **************************************************************************************************************/
	private List m_lCleanUpPropertyFQIDs = new ArrayList();

	public AbstractSQLSorting(String sID, IModel model) {
		super(sID, model);
	}

	public void setParentQuery(IQuery query) {
		m_parentQuery = query;
	}

	public IQuery getParentQuery() {
		return m_parentQuery;
	}

	public ISortColumn createSortColumn(IColumn column) {
		return getModel().getObjectFactory().createNewSQLSortingColumn(getID(), column);
	}
	
	/**
	 * The new sort column keeps the old column's reference, so name versus position output is
	 * unchanged.
	 */
	protected void replaceAdditionalProperties(ISortColumn oldSortColumn,
			ISortColumn newSortColumn) {
		((ISQLSortingColumn)newSortColumn).setColumnReference(((SQLSortingColumn)oldSortColumn).getColumnReference());
	}
	
	protected Object createRememberedAttributesObject() {
		return new RememberedSQLSortColumnAttributes();
	}
	
	protected void setRememberedAttributesToNewSortColumn(Object rememberedAttrs,
			ISortColumn sortColumn) {
		sortColumn.setDirection(((RememberedSQLSortColumnAttributes)rememberedAttrs).getDirection());																																	
		// Direction applies to any sort column; the column reference applies only to SQL sorting
		// columns.
		if (sortColumn instanceof ISQLSortingColumn) {
			((ISQLSortingColumn)sortColumn).setColumnReference(((RememberedSQLSortColumnAttributes)rememberedAttrs).getReference());
		} 
	}
	
	protected void setOldSortColumnAttributesInRememberedObject(
			Object rememberedAttrs, ISortColumn oldSortColumn) {
		((RememberedSQLSortColumnAttributes)rememberedAttrs).setLocation(getSortColumnList().indexOf(oldSortColumn));
		((RememberedSQLSortColumnAttributes)rememberedAttrs).setDirection(oldSortColumn.getDirection());	
		if (oldSortColumn instanceof ISQLSortingColumn) {
			((RememberedSQLSortColumnAttributes)rememberedAttrs).setReference(((ISQLSortingColumn)oldSortColumn).getColumnReference());
		} 
	}
	
	protected void addSortColumnToRememberedLocation(Object rememberedAttrs,
			ISortColumn sortColumn) {
		// put the sort column where we expect
		addSortColumn(((RememberedSQLSortColumnAttributes)rememberedAttrs).getLocation(), sortColumn);
	}
	
	/**
	 * Snapshot of a removed sort column's list index, direction and reference. When its column
	 * returns, it can be restored at the same place.
	 */
	private class RememberedSQLSortColumnAttributes {
        
        private int m_iLocation;
        
        private String m_sDirection;
        
        private int m_iReference;
        
        public void setLocation(int iLocation) {
            m_iLocation = iLocation;
        }
        
        public int getLocation() {
            return m_iLocation;
        }
        
        public void setDirection(String sDirection) {
            m_sDirection = sDirection;
        }
        
        public String getDirection() {
            return m_sDirection;
        }
        
        public void setReference(int iReference) {
            m_iReference = iReference;
        }
        
        public int getReference() {
            return m_iReference;
        }
    }	
	
	/**
	 * Sort columns whose column belongs to the removed source are replaced with null. For a
	 * subquery the comparison is made against its alias table, and other source kinds are ignored.
	 */
	public void removeSQLSource(ISQLSource source) {
		if (source == null) { return; }
		
		ITable sourceTable = null;
		if (source instanceof ISubquery) {
			sourceTable = ((ISubquery)source).getAliasTable();
		} 
		else if (source instanceof ISourceTable) {
			sourceTable = (ITable)source;
		} 
		else {
			return;
		}
    
        ISortColumn[] alSortCols = getSortColumns();
		for (int i = 0; i < alSortCols.length; i++) {
			ISortColumn sortColumn = alSortCols[i];
			IColumn column = sortColumn.getColumn();
            if (column != null) {
                ITable table = column.getTable();
                if (table == sourceTable) {
                    replaceSortColumn(column, null);
                }
            }
		}
	}
	
	/**
	 * Only source tables restore remembered sort columns; other sources do nothing.
	 */
	public void addSQLSource(ISQLSource source) {
		if (source instanceof ISourceTable) {
			// Restore remembered columns that belong to the added source
			IColumn[] aCols = ((ISourceTable)source).getColumns();

			for (int iCol = 0; iCol < aCols.length; iCol++) {
				if (containsRememberedColumn(aCols[iCol])) {
					replaceSortColumn(null, aCols[iCol]);
				}
			}
		}
	}

    /****************************************************************************************************************
     * Stores the column property set for the specified sort column.
     ***************************************************************************************************************/
    protected void savePropertiesToOMR(OMRAdapter omr,
                                       List lPropertySets,
                                       ISortColumn sortColumn,
                                       List lPropertyTrackers) 
        throws MdException, RemoteException {
        
        // Fresh IDs are the default. If a tracker from the last load is left, its IDs replace
        // them, so the existing OMR objects are rewritten instead of duplicated. Trackers are
        // consumed from the front, one per saved sort column.
        String sPropSetID = createIDForNewObject();
        String sHolderID = createIDForNewObject();
        String sCustAssocID = createIDForNewObject();
        
        PropertySetTracker tracker = null;
        if (! lPropertyTrackers.isEmpty()) {
            tracker = (PropertySetTracker) lPropertyTrackers.remove(0);
            sPropSetID = tracker.m_sPropertySetID;
            sHolderID = tracker.m_sHolderID;
            if (tracker.m_sCustomAssocID != null) sCustAssocID = tracker.m_sCustomAssocID;
            
        }
        // Create or reuse the propertyset
        PropertySet mdoPropSet = (PropertySet) omr.acquireOMRObject(sPropSetID, "PropertySet");
        
        //Set the property set attributes
        mdoPropSet.setName("ColumnProperties");
        mdoPropSet.setSetRole("ColumnProperties");
        lPropertySets.add(mdoPropSet);
        List lSetProps = mdoPropSet.getSetProperties(false);
        lSetProps.clear();
        
        // Add a property to lSetProps for the column reference
        String sPropID = tracker != null ? (String)tracker.m_lPropertyIDs.get(0) : createIDForNewObject();
        Property mdoProp = (Property) omr.acquireOMRObject(sPropID, "Property");
        mdoProp.setName(PROPERTY_NAME_DISPLAY_INTEGER);
        mdoProp.setPropertyName(PROPERTY_NAME_DISPLAY_INTEGER);
        mdoProp.setPropertyRole(PROPERTY_NAME_DISPLAY_INTEGER);
        // A reference of 0 is stored as NO and any other value as YES. Load maps YES back to 1, so
        // only 0 and 1 survive a round trip.
        mdoProp.setDefaultValue(((ISQLSortingColumn)sortColumn).getColumnReference() == 0 ? VALUE_NO : VALUE_YES);
        mdoProp.setUseValueOnly(1);
        lSetProps.add(mdoProp);
        
        // Add a property to lSetProps for Column
        sPropID = tracker != null ? (String)tracker.m_lPropertyIDs.get(1) : createIDForNewObject();
        Property mdoProp2 = (Property) omr.acquireOMRObject(sPropID, "Property");
        mdoProp2.setName(PROPERTY_NAME_COLUMN);
        mdoProp2.setPropertyName(PROPERTY_NAME_COLUMN);
        mdoProp2.setPropertyRole(PROPERTY_NAME_COLUMN);
        mdoProp2.setDefaultValue(PROPERTY_NAME_COLUMN);
        mdoProp2.setUseValueOnly(1);
        lSetProps.add(mdoProp2);
        
        // add the holder
        Transformation mdoTransform = (Transformation) omr.acquireOMRObject(sHolderID, "Transformation");
        mdoTransform.setName(PROPERTY_NAME_COLUMN);
        mdoTransform.setTransformRole(PROPERTY_NAME_COLUMN);
        // The sort column is reached through property, holder Transformation and first source
        // specification. loadPropertiesFromOMR follows the same path, so both methods must change
        // together.
        mdoProp2.getSpecTargetTransformations().add(mdoTransform);
        
        //Set sources
        List lObjects = mdoTransform.getSourceSpecifications(false);
        // The lists are cleared before filling, so a reused object does not keep entries from an
        // earlier save.
        lObjects.clear();   
        lObjects.add(omr.acquireOMRObject(sortColumn.getColumn()));
        
        List lCustAssoc = mdoPropSet.getCustomAssociations(false);
        lCustAssoc.clear();
        
        // add the QuerySourceTable
        IColumn column = sortColumn.getColumn();
        // The QuerySourceTable association is written only for alias columns that have a table.
        // Load relies on it when the query holds the same table more than once.
        if (column instanceof IAliasColumn) {
            IAliasTable table = (IAliasTable) ((column).getTable());
            if (table != null) {
            
                CustomAssociation mdoCA = (CustomAssociation) omr.acquireOMRObject(sCustAssocID, "CustomAssociation");
                mdoCA.setName(CUSTOMASSOCSOURCENAME);
                mdoCA.setPartnerName(CUSTOMASSOCSOURCENAME+"Partner");
                mdoCA.setisOwned(0);
                List lAssocObjects = mdoCA.getAssociatedObjects(false);
                lAssocObjects.clear();
                lAssocObjects.add(omr.acquireOMRObject(table));
                lCustAssoc.add(mdoCA);
            }
        }
        
        saveAdditionalProperties(omr, sortColumn, tracker, lSetProps);
        
        // Track what was saved, property IDs in set order, so the next save reuses it and delete removes it.
        PropertySetTracker savedTracker = new PropertySetTracker(sPropSetID);
        savedTracker.m_sHolderID = sHolderID;
        if (!lCustAssoc.isEmpty()) savedTracker.m_sCustomAssocID = sCustAssocID;
        for (int i = 0; i < lSetProps.size(); i++) {
            savedTracker.m_lPropertyIDs.add(((Property) lSetProps.get(i)).getFQID());
        }
        m_lPropertySetTrackers.add(savedTracker);

    }

    /**
     * Save any properties to OMR that are additional to the property set
     * @param omr
     * @param sortColumn
     * @param Tracker
     * @param lSetProps
     * @throws MdException
     * @throws RemoteException 
     */
    protected abstract void saveAdditionalProperties(OMRAdapter omr, 
                                                          ISortColumn sortColumn, 
                                                          PropertySetTracker Tracker, 
                                                          List lSetProps) 
        throws MdException, RemoteException;
    

    /**
     * Load sort columns from OMR
     * @param omr
     * @param mdoClause
     * @throws MdException
     * @throws RemoteException
     */
    protected void loadSortColumnsFromOMR(OMRAdapter omr, 
                                              QueryClause mdoClause) 
        throws MdException, RemoteException {
        
        // if this is not a subquery sorting clause, use the default implementation
        // for subquery sorting clauses, properties will be restored into the sort 
        // columns in the loadPropertiesFromOMR method

        if (m_parentQuery == null) {
            // With a parent query nothing is loaded here; loadPropertiesFromOMR builds the columns
            // instead.
            super.loadSortColumnsFromOMR(omr, mdoClause);
        }

        // otherwise, do nothing because columns will be created in loadPropertiesFromOMR
    }
    
    /****************************************************************************************************************
     * loadPropertiesFromOMR() - This method loads the column property sets from OMR.  
     ***************************************************************************************************************/   
    protected void loadPropertiesFromOMR(OMRAdapter omr, QueryClause mdoClause) 
        throws MdException, RemoteException {
        
        //Create list of property sets and the list of columns
        List lPropSets = mdoClause.getPropertySets();
        List lMetadataColumns = mdoClause.getColumns();
        // Maps each clause column FQID to its position in the clause column list. Rebuilt sort
        // columns are placed at these positions to keep the saved order.
        Map<String, Integer> mapColumnIndexes = new HashMap<String, Integer>();
        for (int i = 0; i < lMetadataColumns.size(); i++) {
            mapColumnIndexes.put(((Root)lMetadataColumns.get(i)).getFQID(), Integer.valueOf(i));
        }
        //Place the columns in a vector and size the vector to the number of metadata columns
        Vector<ISortColumn> lSortColumns = new Vector<ISortColumn>();
        // setSize fills the vector with nulls, so set(index) works at any position. Slots never
        // filled stay null and are skipped when adding.
        lSortColumns.setSize(lMetadataColumns.size());

        /***************************************************************************************************************
         * Check for the clean up required flag.  Check all the property sets and set the boolen to true if 
         * the property set is no longer used or has an improperly constructed metadata model.
         **************************************************************************************************************/
        //Create a list of the valid property sets
        List lPropertySets = new ArrayList();
        for (int i = 0; i < lPropSets.size(); i++) {
        	//Set clean up required to false
        	boolean isCleanUpRequired = false;
        	Column mdoColumn = null;
            PropertySet mdoPropSet = (PropertySet) lPropSets.get(i);
            // Sets with any other role are skipped. They are neither loaded nor scheduled for
            // deletion.
            if (!mdoPropSet.getSetRole().equalsIgnoreCase("ColumnProperties")) {
            	//skip to the next property set
                continue;
            }
            List lSetProps = mdoPropSet.getSetProperties();
            for (int j = 0; j < lSetProps.size(); j++) {
            	//once set to true don't change it
            	if (isCleanUpRequired) { 
            		m_lCleanUpPropertyFQIDs.add(((Property)lSetProps.get(j)).getFQID());
            		continue;
            	}
                Property mdoProp = (Property) lSetProps.get(j);
                String role = mdoProp.getPropertyRole();
                if (role.equalsIgnoreCase(PROPERTY_NAME_COLUMN)
 						|| mdoProp.getPropertyName().equalsIgnoreCase(PROPERTY_NAME_COLUMN)) {
                    List lTransforms = mdoProp.getSpecTargetTransformations();
                    if (lTransforms.isEmpty()) {
                    	isCleanUpRequired = true;
                    } else {
                        Transformation mdoHolder = (Transformation) lTransforms.get(0);
                        List lObjects = mdoHolder.getSourceSpecifications();
                        if (lObjects.isEmpty()) {
                        	isCleanUpRequired = true;
                        } else {
                            mdoColumn = (Column) lObjects.get(0);
                            //Check the column for invalid source.  If this null then report clean up required
                            if (mdoColumn == null) {
                            	isCleanUpRequired = true;
                            }
                        }
                    }
                } 
                //if there is a problem check if there is orphaned properties to delete later
            	if (isCleanUpRequired && j > 0) {
            		for (int k = j; k >= 0; k--) {
            			m_lCleanUpPropertyFQIDs.add(((Property)lSetProps.get(k)).getFQID());
            		}
            	}
            }
            //add to set of valid property sets if all is good and add to property sets for later clean up if needed
            if (!isCleanUpRequired && (mdoColumn != null)) {
            	lPropertySets.add(mdoPropSet);
            } else {
            	m_lCleanUpPropertySetFQIDs.add(mdoPropSet.getFQID()); 
            }
        }

        /***************************************************************************************************************
         * Build the sort columns from the valid property sets.
         **************************************************************************************************************/        
        //For each property set in the collection
        for (int i = 0; i < lPropertySets.size(); i++) {
            ISQLSortingColumn sortColumn = null;
            int iColumnReference = 0;
            
            //Get the property set
            PropertySet mdoPropSet = (PropertySet) lPropertySets.get(i);
            
            //Create a new tracker for this property set and add the tracker to the tracker list
            PropertySetTracker tracker = new PropertySetTracker(mdoPropSet.getFQID());
            // One tracker per valid set, in set order. savePropertiesToOMR later takes them back
            // in the same order.
            m_lPropertySetTrackers.add(tracker);
            
            //For each property
            List lSetProps = mdoPropSet.getSetProperties();
            for (int j = 0; j < lSetProps.size(); j++) {
                //Get the column reference property
                Property mdoProp = (Property) lSetProps.get(j);
                String role = mdoProp.getPropertyRole();
                if (role.equalsIgnoreCase(PROPERTY_NAME_DISPLAY_INTEGER)) {
                    //Add the property id to the tracker
                    tracker.m_lPropertyIDs.add(mdoProp.getFQID());
                    //Read the column reference
                    String sValue = mdoProp.getDefaultValue();
                    // Any value other than YES, in any case, reads as 0.
                    iColumnReference = sValue.equalsIgnoreCase(VALUE_YES) ? 1 : 0;
                } else if (role.equalsIgnoreCase(PROPERTY_NAME_COLUMN)
						|| mdoProp.getPropertyName().equalsIgnoreCase(PROPERTY_NAME_COLUMN)) {
						//Add the property id to the tracker
                    tracker.m_lPropertyIDs.add(mdoProp.getFQID());
                    
                    // get the column from the holder
                    List lTransforms = mdoProp.getSpecTargetTransformations();
                    if (! lTransforms.isEmpty()) {
                        Transformation mdoHolder = (Transformation) lTransforms.get(0);
                        tracker.m_sHolderID = mdoHolder.getFQID();
                        List lObjects = mdoHolder.getSourceSpecifications();
                        if (! lObjects.isEmpty()) {
                            IColumn column = null;
                            
                            Column mdoColumn = (Column) lObjects.get(0);

                            // First try to make column from java object associated with
                            // current queryTable 
                            DataTable mdoTable = mdoColumn.getTable();
                            // A column of a query table that is not a subquery target is first
                            // matched by name, ignoring case, among the model table's columns.
                            // Taking this path marks the clause as changed during load.
                            if (mdoTable instanceof QueryTable) {
                                ITable table = (ITable) omr.acquireObject(mdoTable);
                                if (!(table instanceof ISubqueryTargetTable)) {
                                	m_bChangedDuringLoad = true;
                                    IColumn[] aColumns = table.getColumns();
                                    String sName = mdoColumn.getSASColumnName();
                                    for (int index = 0; index < aColumns.length; index++) {
                                        if (sName.equalsIgnoreCase(aColumns[index].getColumnName(false))) {
                                            column = aColumns[index];
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // failing that, convert from omr
                            if (column == null) {
                                column = (IColumn) omr.acquireObject(mdoColumn);
                            }
                                                       		                            
                            // Look for an aliased column we can add instead
                            IQuery query = getParentQuery();
                            // In a subquery clause a plain column is swapped for the alias column
                            // that wraps it, so the sort refers to the query's alias.
                            if (query != null && (! (column instanceof IAliasColumn))) {
                                ITable table = column.getTable();
                                if (table instanceof ISubqueryTargetTable) {
                                    IQuery subquery = ((ISubqueryTargetTable)table).getParentQuery();
                                    if (subquery != null) {
                                        IAliasTable aliasTable = ((ISubquery) subquery).getAliasTable();
                                        IAliasColumn aliasColumn = 
                                            aliasTable.findAlaisedColumnContainingColumn(column);
                                        if (aliasColumn != null) {
                                            column = aliasColumn;
                                        }
                                    }
                                } 
                                else { //SourceTable
                                    ISourceTable[] alSrcTbls = query.findQuerySourceTables(table);
                                    // Exactly one source table for this table: use its alias.
                                    // Several: only the stored custom association can choose.
                                    // None: the column stays as loaded.
                                    if (alSrcTbls.length == 1) {
                                        IAliasColumn aliasColumn = 
                                            alSrcTbls[0].findAlaisedColumnContainingColumn(column);
                                        if (aliasColumn != null) {
                                            column = aliasColumn;    
                                        }
                                    } else if (alSrcTbls.length > 1) {
                                        // query has multiples of table, check for customassociation
                                        ITable queryTable = findQueryTableCustomAssocation(omr, mdoPropSet, tracker);
                                        if (queryTable instanceof ISourceTable) {
                                            IAliasColumn aliasColumn = 
                                                ((ISourceTable)queryTable).findAlaisedColumnContainingColumn(column);
                                            if (aliasColumn != null) {
                                                column = aliasColumn;    
                                            }
                                        }
                                    }
                                }
                            }
                            
                            if (column != null) {
                            	// If a sort column already contains this column, it is reused.
                            	// Only its reference and extra properties are then updated, and it
                            	// is not placed in the vector again.
                            	sortColumn = (ISQLSortingColumn) findSortColumnFromColumn(column);
                            	if (sortColumn == null) {
                            		sortColumn = (ISQLSortingColumn) createSortColumn(column);
                            		if (column instanceof IAliasColumn) {
                            			// The position map is keyed by the underlying column, so
                            			// an alias is unwrapped before the lookup.
                            			column = ((IAliasColumn)column).getAliasedColumn();
                            		}
                            		int index = mapColumnIndexes.get(column.getID()).intValue();
                            		//add the column to the list of sort columns
                            		if (sortColumn != null) lSortColumns.set(index, sortColumn);
                            	}
                            }
                        }
                    }
                }                
            }
            // A valid set always has its column property; one without the display-integer property
            // still gets the first slot, so the IDs that save and its subclasses read stay in place.
            if (tracker.m_lPropertyIDs.size() < 2) {
                tracker.m_lPropertyIDs.add(0, createIDForNewObject());
            }

            // sortColumn is the last one resolved while scanning this set's properties.
            if (sortColumn != null) {        
                sortColumn.setColumnReference(iColumnReference);
                loadAdditionalProperties(omr, tracker, sortColumn, lSetProps);
            }
        }
        
        //Update the sort columns in the model
        for (ISortColumn sortColumn: lSortColumns) {
        	if (sortColumn != null) addSortColumn(sortColumn);
        }
        if (m_lCleanUpPropertyFQIDs.size() > 0 || m_lCleanUpPropertySetFQIDs.size() > 0) {
        	//Register an edit so the required clean up is recorded on the model
        	ModelLogger.getDefaultLogger().debug("Loading: Property clean up required");
        	// Undo support is forced on only long enough to post the cleanup edit, then the
        	// earlier setting is put back.
        	boolean bSupported = this.isUndoSupported();
        	getModel().setUndoSupported(true);
        	undoableEditHappened(new SetCleanUpRequiredUndoable());
        	getModel().setUndoSupported(bSupported);
        }
    }
    
    /**
     * Only the first QuerySourceTable association is used. Its ID is kept in the tracker so a
     * later save reuses it. Returns null when there is none or when its object is not an ITable.
     */
    private ITable findQueryTableCustomAssocation(OMRAdapter omr, Root mdoAnchor, 
                                                  PropertySetTracker tracker) 
        throws MdException, RemoteException {
        
        List lCustAssocs = findAllCustomAssociations(omr, mdoAnchor, CUSTOMASSOCSOURCENAME);
        if (lCustAssocs.size() > 0) {
            CustomAssociation ca = (CustomAssociation) lCustAssocs.get(0);
            tracker.m_sCustomAssocID = ca.getFQID();
            List lObjects = ca.getAssociatedObjects(false);
            IPersistableObject[] aObjects = new IPersistableObject[1];
            aObjects[0] = (IPersistableObject)omr.acquireObject((Root)lObjects.get(0));
            if (aObjects[0] instanceof ITable ) {
                return (ITable)aObjects[0];
            }
        }
        return null;
    }
    
    /**
     * Loads any additional properties for the sub class
     * @param omr
     * @param tracker
     * @param sortColumn
     * @param lSetProps
     */
    protected abstract void loadAdditionalProperties(OMRAdapter omr, 
                                                     PropertySetTracker tracker,
                                                     ISQLSortingColumn sortColumn, 
                                                     List lSetProps) 
        throws MdException, RemoteException;


	/***************************************************************************************************************
	 * @see com.ralnoro.etl.models.IPersistableObject#deleteFromOMR(OMRAdapter)
	 **************************************************************************************************************/
	public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		//Do not do anything if this is a new object
		if (isNew()) return;
		// The cleanup lists from the last load are deleted only after the base deletion.
		super.deleteFromOMR(omr);
		/***************************************************************************************************************
		 * Delete any additional property sets
		 **************************************************************************************************************/
		for (int i = 0; i < m_lCleanUpPropertySetFQIDs.size(); i++) {
			omr.deleteOMRObject((String)m_lCleanUpPropertySetFQIDs.get(i), "PropertySet");
		}
		/***************************************************************************************************************
		 * Delete the orphaned properties
		 **************************************************************************************************************/
		for (int i = 0; i < m_lCleanUpPropertyFQIDs.size(); i++) {
			omr.deleteOMRObject((String)m_lCleanUpPropertyFQIDs.get(i), "Property");
		}
	}


	/** 
     * Returns the code generated column name for the specified column.
     * 
     * @param column the column
     * @param quoting If this is true then squareQuoting is created as per SAS validated names in datasets
	 * @param passthru If this is true then parenthesis are,
	 * 		  not put around condition and columns are not returned with quotes
	 * @return String code generated column name for the specified column.
	 */
 	protected String getCodeGeneratedColumnName(IColumn column, boolean quoting,boolean passthru) {
		ISQLSortingColumn srtColumn = (ISQLSortingColumn)getSortColumnContainingColumn(column);
		IQuery query = getParentQuery();
		if (column == null)
		{
			return "";
		}
		if (column.getTable() == null)
		{
			return "";
		}
		// Reference 0 gives the column name. Any other value gives the 1-based position in the
		// table, so the third column yields "3".
		if (srtColumn.getColumnReference() == 0) {
	        // default sorting behavior - column name
			if (query != null) {				
			    // A column of the query's own target table always uses the short name.
			    if (query.getTargetTable() == column.getTable()) {
			        // column is a target - full name must not be used even though it is an alias
			        return column.getColumnName(quoting,passthru);
			    } 
			    if (column instanceof IAliasColumn) {
			        return ((IAliasColumn)column).getFullColumnName(quoting,passthru,query);
			    } 
			    return column.getFullColumnName(quoting,passthru);
			} 
	        return column.getColumnName(quoting,passthru);	        
		} 
		 
		// Column position
		int index = Arrays.asList(column.getTable().getColumns()).indexOf(column);
        if (index > -1) {
            return Integer.toString(index+1);
        }
        // shouldn't be here
        return column.getColumnName(quoting,passthru);
	}
 	
 	//Locate column in the sort column list
	protected ISortColumn findSortColumnFromColumn(IColumn column) {
		List lSortCols = getSortColumnList();
		for (int i = 0; i < lSortCols.size(); i++) {
			ISortColumn sortColumn = (ISortColumn) lSortCols.get(i);
			// Only SQL sorting columns count as a match; other sort column kinds are passed over.
			if ((sortColumn != null) && (sortColumn.containsColumn(column))) {
				if (sortColumn instanceof ISQLSortingColumn) return sortColumn;
			}
		}
		return null;
	}
	
	   /**
	    * This edit holds no state, so undo and redo only update the edit's own flags. Posting it
	    * just records that cleanup is pending on the model.
	    */
	   private class SetCleanUpRequiredUndoable extends AbstractUndoableEdit {

	   	public SetCleanUpRequiredUndoable() {
	   		super();
	   	}

	   	public void undo() {
	   		super.undo();
	   		
	   	}

	   	public void redo() {
	   		super.redo();
	   	}
	   }

}
