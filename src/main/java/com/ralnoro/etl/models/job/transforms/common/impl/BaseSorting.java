package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.QueryClause;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* This extends AbstractPersistableObject and provides an implementation for a fairly generic Sort
* which can order rows by one or more columns.  The columns themselves are represented by ISortColumn objects
* and contained within this BaseSorting.
*/
public class BaseSorting extends AbstractPersistableObject
					   implements ISorting
{
	protected static final String	PROPERTY_SET_NAME		= "ColumnProperties";

	protected static final String	PROPERTY_NAME_SORT_ORDER	= "SortOrder";
						
	/**
	* the list of ISortColumn objects in this Sort
	*/
	private List 		m_lSortColumns 			= new ModelList(
											this,
											new String[] {
												"Sorting:ColumnAdded",
												"Sorting:ColumnRemoved" },
											0,
											(sortColumnClass == null
											 ? sortColumnClass = classForName("com.ralnoro.etl.models.job.transforms.common.ISortColumn")
											 : sortColumnClass));

	private String		m_sNotSortedOption;

	private int		m_iSyntaxType;

	/**
	* This is a map from a column name/type to a RememberedSortColumnAttributes.
	* When an input column is removed from a ISortColumn it may be remembered,
	* so that the RememberedSortColumnAttributes will be saved until such a time
	* that the column is restored.  At that time the attributes will be given to
	* a newly created ISortColumn.<br>
	*/
	private HashMap		m_hmLocationToRememberedColumns;

	/**
	* tracks the metadata ids of the saved property sets so they can be re-used or deleted
	*/
	protected List 		m_lPropertySetTrackers 		= new ArrayList();

	/**
	* used during loading from OMR to remember if there were any changes caused by re-creating the ISortColumns 
	*/
	protected boolean	m_bChangedDuringLoad;

	/**
	* Create a new Sorting with a specific id.
	*/
	public BaseSorting(String sID, IModel model)
	{
		super(sID, model);
		// Defaults to the BY statement syntax; only 2 selects ORDER BY.
		m_iSyntaxType						= 1;
		m_hmLocationToRememberedColumns		= new HashMap();
		m_bChangedDuringLoad 					= false;
	}

	public String getDefaultName()
	{
		return "Order By Clause";
	}


	/**
	* Gets an array of the List of ISortColumn objects owned by this Sorting.
	* @return iSortColumn[] - a list of the sort columns.
	*/
	public ISortColumn []getSortColumns()
	{
		// This returns a new array, so callers can remove sort columns while walking it.
		return (ISortColumn [])m_lSortColumns.toArray(new ISortColumn[m_lSortColumns.size()]);
	}



	/**
	* Gets the List of ISortColumn objects owned by this Sorting.
	* @return List - a list of the sort columns.
	*/
	public List getSortColumnList()
	{
		// This is the live list. Adding or removing through it skips the listener registration
		// done by addSortColumn and removeSortColumn.
		return m_lSortColumns;
	}

	/**
	* Creates a new ISortColumn and initializes it with a IColumn.  A ISortColumn represents the
	* column in the sort clause.  This call does not add the ISortColumn to this Sorting.
	*/
	public ISortColumn createSortColumn(IColumn column)
	{
		// The sort column is created for this sorting's id but not added to the list.
		return getModel().getObjectFactory().createNewSortColumn(getID(),column);
	}

	/**
	* Adds this ISortColumn to the end of the existing list of columns
	* in this Sorting.
	*/
	public void addSortColumn(ISortColumn sortColumn)
	{
		addSortColumn(m_lSortColumns.size(),sortColumn);
	}

	/**
	* Adds this ISortColumn to the List of columns
	* in this Sorting at a particular location.
	* @param index - the index location to add the sort column
	* @param sortColumn - the ISortColumn to add
	*/
	public void addSortColumn(int index, ISortColumn sortColumn)
	{
		m_lSortColumns.add(index,sortColumn);

		IColumn col = sortColumn.getColumn();

		if(col != null)
		{
			// This sorting listens to each referenced column so that notify can react to it.
			// removeSortColumn unregisters the listener, so sort columns should be added and
			// removed through these methods.
			col.addNotifyListener(this);
		}
	}


	/**
	* Removes this ISortColumn from the List of columns
	* in this Sorting.
	*/
	public void removeSortColumn(ISortColumn sortColumn)
	{
		IColumn col = sortColumn.getColumn();

		if(col != null)
		{
			col.removeNotifyListener(this);
		}

		m_lSortColumns.remove(sortColumn);
	}

	/**
	* Removes the List of ISortColumns owned by this Sorting
	*/
	public void removeAllSortColumns()
	{
		// The loop walks a copy because removeSortColumn shrinks m_lSortColumns.
		ISortColumn [] aISortColumn = getSortColumns();

		for(int i = 0; i < aISortColumn.length; i++)
		{
			removeSortColumn(aISortColumn[i]);
		}
	}

	/**
	* Returns true if this ISortColumn is in the List of
	* columns in this Sorting.
	*/
	public boolean containsSortColumn(ISortColumn sortColumn)
	{
		return m_lSortColumns.contains(sortColumn);
	}

	/**
	* Gets the index into the List of Sort columns owned by this Sorting of the 
	* ISortColumn that was given as a parameter.  Or if that ISortColumn is not 
	* in the list of Sort columns owned by this Sorting then it returns -1.
	* @param sortColumn - the ISortColumn to look for
	* @return int - the index into the sort columns array for that sortColumn or -1 if not found.
	*/
	public int indexOfSortColumn(ISortColumn sortColumn)
	{
		return m_lSortColumns.indexOf(sortColumn);
	}


	/**
	* Basic search; iterates through all the sort columns to find if any reference
	* this IColumn.
	*/
	public boolean containsColumn(IColumn column)
	{
		for(int i = 0; i < m_lSortColumns.size(); i++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);

			if(sortColumn.containsColumn(column))
			{
				return true;
			}
		}

		return false;
	}


	/**
	* Basic search; iterates through all the sort columns to find return the first ISortCoumn
	* that references the given IColumn.
	* @param column - The column that will be compared with the columns contained by the ISortColumns.
	* @return ISortColumn - the ISortColumn that references the column.  If no such column exists
	*	then null will be returned.
	*/
	public ISortColumn getSortColumnContainingColumn(IColumn column)
	{
		for(int i = 0; i < m_lSortColumns.size(); i++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);

			// This compares by identity, while containsColumn asks each sort column. The two may
			// disagree.
			if(sortColumn.getColumn() == column)
			{
				return sortColumn;
			}
		}

		return null;
	}

	/**
	* Determines if the Sorting has a ISortColumn containing attributes that had been remembered.
	*/
	public boolean containsRememberedColumn(IColumn column)
	{
		String sName = getRememberedName(column);

		return m_hmLocationToRememberedColumns.containsKey(sName);
	}

	/**
	* Gets the name that is used to remember the column's ISortColumn
	*/
	private String getRememberedName(IColumn column)
	{
		// Key is the column name, a space, then its type. For example, a column named AMOUNT whose
		// type is 1 gives the key "AMOUNT 1". Columns equal in both name and type share one
		// remembered entry.
		return new StringBuffer().append(column.getName()).append(" ").append(column.getType()).toString();
	}


	/*
	*	is called when the table for this sort changes, and finds a column with the same name and
	*	type in the new table and uses it.  If there is no new table the old column is removed
	*	and remembered.
	*/
	public void replaceSortColumns(ITable oldTable, ITable newTable)
	{
		// With no old table there is nothing to map from, so the sort is left as is.
		if (oldTable == null)
		{
			return;
		}

		// All replacements are grouped into one compound undoable, so a single undo reverts the
		// whole table change.
		startCompoundUndoable();

		try
		{
			IColumn [] oldColumns = oldTable.getColumns();
			IColumn [] newColumns = null;

			if(newTable != null)
			{
				newColumns = newTable.getColumns();
			}

			for (int i = 0; i < oldColumns.length; i++)
			{
				if(containsColumn(oldColumns[i]))
				{
					if(newColumns != null)
					{
						for (int j = 0; j < newColumns.length; j++)
						{
							// A new column is used only when both its quoted name and its type
							// match. Old columns with no match are left in the sort unchanged.
							if(newColumns[j].getColumnName(true).equals(oldColumns[i].getColumnName(true)) &&
							   newColumns[j].getType() == oldColumns[i].getType())
							{
								replaceSortColumn(oldColumns[i],newColumns[j]);
								break;
							}
						}
					}
					else
					{
						// With no new table, each referenced column is removed from the sort and
						// remembered so it can be restored later.
						replaceSortColumn(oldColumns[i],null);
					}
				}
			}
		}
		finally 
		{
			endCompoundUndoable();
		}
	}

	/**
	* 	replaces a column in the sort when the column table is replaced
	*
	*	this will replace any reference of the old column with a reference to
	*	the new column even if it has a different name...
	*/

	public void replaceSortColumn(IColumn oldColumn, IColumn newColumn)
	{
		startCompoundUndoable();

		try
		{
			if(oldColumn == null)
			{
				if(newColumn != null && containsRememberedColumn(newColumn))
				{
					// a column was previously removed and has now been added back
					String sName = getRememberedName(newColumn);
					// The rebuilt sort column gets the remembered direction and returns at the
					// index it had when it was removed. The entry is then dropped so it is
					// restored only once.
					Object oRememberedAttributes = m_hmLocationToRememberedColumns.get(sName);

					ISortColumn sortColumn = createSortColumn(newColumn);

					setRememberedAttributesToNewSortColumn(oRememberedAttributes,sortColumn);
					addSortColumnToRememberedLocation(oRememberedAttributes,sortColumn);

					m_hmLocationToRememberedColumns.remove(sName);
				}
			}
			else if(containsColumn(oldColumn))
			{
				ISortColumn oldSortColumn = getSortColumnContainingColumn(oldColumn);

				String sName = getRememberedName(oldColumn);

				if(newColumn == null)
				{
					// remember the column...
					Object oRememberedAttributes = createRememberedAttributesObject();
					// The location has to be read here, before removeSortColumn below, because
					// indexOf returns -1 once the sort column has left the list.
					setOldSortColumnAttributesInRememberedObject(oRememberedAttributes, oldSortColumn);

					m_hmLocationToRememberedColumns.put(sName,oRememberedAttributes);

					removeSortColumn(oldSortColumn);
				}
				else
				{
					oldColumn.removeNotifyListener(this);
					oldSortColumn.setColumn(newColumn);
					newColumn.addNotifyListener(this);

					// in case this column had been previously removed...
					m_hmLocationToRememberedColumns.remove(sName);					
				}
			}
		}
		finally 
		{
			endCompoundUndoable();
		}
	}

	/**
	* Allows subclasses to store other properties about the column in this object.
	* @return Object - an object that will be used as the rememembered attributes object for each column
	*/
	protected Object createRememberedAttributesObject()
	{
		return new RememberedSortColumnAttributes();
	}

	/**
	* Allows the subclass to apply other properties to the new sort column
	*/
	protected void setRememberedAttributesToNewSortColumn(Object oRememberedAttributes, ISortColumn sortColumn)
	{
		// Subclasses that return another object from createRememberedAttributesObject must
		// override this and the two methods below, since they cast to
		// RememberedSortColumnAttributes.
		sortColumn.setDirection (((RememberedSortColumnAttributes)oRememberedAttributes).getDirection ()); 
	}

	/**
	* Allows the subclasses to store other properties (besides location and direction) about the
	* column when the column is removed.
	*/
	protected void setOldSortColumnAttributesInRememberedObject(Object oRememberedAttributes, ISortColumn oldSortColumn)
	{
		((RememberedSortColumnAttributes) oRememberedAttributes).setLocation(getSortColumnList().indexOf(oldSortColumn));
		((RememberedSortColumnAttributes) oRememberedAttributes).setDirection(oldSortColumn.getDirection()); 
	}

	protected void addSortColumnToRememberedLocation(Object oRememberedAttributes, ISortColumn sortColumn)
	{
		// The stored location is the index the sort column had in the list when it was removed.
		addSortColumn(Math.min(((RememberedSortColumnAttributes) oRememberedAttributes).getLocation(), m_lSortColumns.size()), sortColumn);
	}



	/**
	*	finds a column with the same name in the new columns for each sort column and uses it;
	*	sort columns without a match are removed
	*/

	public void replaceSortColumns(IColumn [] newColumns, String tableName)
	{
		for(int j = 0; j < m_lSortColumns.size(); j++)
		{
			boolean found = false;

			ISortColumn oldSortColumn = (ISortColumn)m_lSortColumns.get(j);

			for(int i = 0; i< newColumns.length; i++)
			{
				IColumn newCol = newColumns[i];
				
				// Matching here is by quoted column name only; type is not compared, unlike the
				// table-based replaceSortColumns.
				if(oldSortColumn.getColumn().getColumnName(true).equals(newColumns[i].getColumnName(true)))
				{
					// The old sort column is removed and the new one is inserted at the same index
					// j. This keeps its place in the order, so j is not adjusted on this path.
					removeSortColumn(oldSortColumn);
	
					newCol.getTable();
										
					ISortColumn newSortCol = createSortColumn(newCol);
					newSortCol.setDirection(oldSortColumn.getDirection());
					replaceAdditionalProperties(oldSortColumn,newSortCol);

					addSortColumn(j,newSortCol);
														
					found = true;

					break;
				}
			}		

			if (!found)
			{
				removeSortColumn(oldSortColumn);
				// the next sort column has moved into index j
				j--;
			}
		} // end of for j
	}

	/**
	* Allows the subclass to replace some other properties on the old column to another column when the
	* original column is replaced.
	*/
	protected void replaceAdditionalProperties(ISortColumn oldSortColumn, ISortColumn newSortColumn)
	{
	}

	public void notify(NotifyEvent ev)
	{
		// An event of type 0 whose source is a column in this sort removes that column's sort
		// column before the event is passed to the superclass. Only the first matching sort column
		// is removed.
		if (ev.getType() == 0)
		{
			IColumn column = (IColumn)ev.getSource();

			if(containsColumn(column))
			{
				ISortColumn sortColumn = getSortColumnContainingColumn(column);

				removeSortColumn(sortColumn);
			}
		}

		super.notify(ev);
	}

	/**
	* return the current size of the SortColumns
	*/	
	public int size()
	{
		return m_lSortColumns.size();
	}

	/**
	* Gets all the columns in the sort.
	* @return IColumn [] - The columns contained by the ISortColumn objects contained in this ISorting.
	*/
	public IColumn [] getColumnObjects()
	{
		IColumn [] aCols = new IColumn[m_lSortColumns.size()];

		for(int i = 0; i < m_lSortColumns.size(); i++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);

			aCols[i] = sortColumn.getColumn();
		}

		return aCols;
	}

	/**
	* Set a string as the alternate NOTSORTED option.
	*/	
	public void setNotSorted(String sNotSorted)
	{
		m_sNotSortedOption = sNotSorted;
	}

	/**
	* Get the NOTSORTED option specified by the user.
	*/	
	public String getNotSorted()
	{
		return m_sNotSortedOption;
	}

	/**
	* Override to check if any of the ISortColumns have been changed.
	*/
	public boolean isChanged()
	{
		return super.isChanged() ||
			   hasSortColumnsChanged();
	}

	private boolean hasSortColumnsChanged()
	{
		for(int iColumn = 0; iColumn < m_lSortColumns.size(); iColumn++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(iColumn);

			if(sortColumn.isChanged())
			{
				return true;
			}
		}

		return false;
	}

	public boolean isComplete()
	{
		// A sort with no columns is never complete.
		return super.isComplete() &&
				size () > 0;
	}


	/**
	* Create a CodeSegment that has the text for this ORDER BY clause.
	* @param parentSegment - the segment used to create the new code segment
	* @param passthru - passed on when generating the column names
	* @return ICodeSegment - the code segment for this ORDER BY clause
	*/	
	public ICodeSegment getGeneratedCode(ICodeSegment parentSegment, boolean passthru) throws 	CodegenException,
																	MdException,
																	RemoteException,
																	BadServerDefinitionException,
																	BadLibraryDefinitionException, 
																	ServerException
	{
		ICodeSegment codeSegment = parentSegment.createNewCodeSegment(this);

		// With no sort columns the segment is returned empty, and no ORDER BY or BY text is
		// written.
		if(size() == 0)
		{
			// nothing
			return codeSegment;
		}

		codeSegment.addSourceCode(getCode(codeSegment.isQuoting(),passthru));

		return codeSegment;
	}

	/** 
	* Generate the code text for the sort, either an SQL ORDER BY clause or a BY statement
	*/
	public StringBuffer getCode(boolean quoting,boolean passthru)
	{
		StringBuffer code = new StringBuffer();

		if(size() == 0)
		{
			return code;
		}

		// Syntax type 2 emits an SQL ORDER BY clause; any other value emits a BY statement. For A
		// ascending and B descending, type 2 gives "order by\n   A,\n   B desc" and the default
		// gives "by\n   A\ndescending    B\n;\n".
		if(getSyntaxType() == 2)
		{
			String desc = getDescription();
			if (desc.length() > 0)
			{
				code.append("/* ").append(desc).append(" */\n");
			}
			code.append("order by\n");

			for(int i = 0; i < size(); i++)
			{
				ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);
	
				IColumn column = sortColumn.getColumn();
			
				code.append("   ").append(getCodeGeneratedColumnName(column,quoting,passthru));
			
				String sDirection = sortColumn.getDirection();
	
				// Only the exact string "descending" adds desc here, whereas the BY branch ignores
				// case.
				if("descending".equals(sDirection))
				{
					code.append(" ").append("desc");
				}
	
				if (i != size() - 1)
				{
					code.append(",");
		
					code.append("\n");
				}
			}
		}
		else
		{
			code.append("by").append("\n");
	
			for(int i = 0; i < size(); i++)
			{
				ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);

				IColumn column = sortColumn.getColumn();

				String sDirection = sortColumn.getDirection();

				if(sDirection.equalsIgnoreCase("descending"))
				{
					code.append("descending").append(" ");
				}

				code.append("   ").append(column.getColumnName(quoting));

				code.append("\n");
			}

			// The NOTSORTED text is placed after the last column and before the closing semicolon.
			String notSortedOpt = getNotSorted();
			if (notSortedOpt != null)
			{
				code.append(getNotSorted());
			}

			code.append(";").append("\n");
		}

		return code;
	}


	/**
	* Allows subclass to override what string is used for the column name.
	*/
	protected String getCodeGeneratedColumnName(IColumn column, boolean quoting, boolean passthru)
	{
		return column.getColumnName(quoting,passthru);
	}
	
	public int getSyntaxType()
	{
		return m_iSyntaxType;
	}

	public void setSyntaxType(int iSyntaxType)
	{
		m_iSyntaxType = iSyntaxType;
	}


	public String getOMRType()
	{
		return "OrderByClause";
	}

	/**
	* Saves this BaseSorting to the Object Model Repository.
	*/
	public void saveToOMR(OMRAdapter omr) throws MdException,RemoteException
	{
		// be efficient..
		if (!isChanged())
		{
			return;
		}

		super.saveToOMR(omr);

		// find the OrderByClause metadata object
		QueryClause mdoClause = (QueryClause)omr.acquireOMRObject(this);

		// clear the existing property sets, but remember them so that they might be re-used
		List lPropertySets = mdoClause.getPropertySets(false);
		// Property sets and columns are cleared and then rebuilt in list order. The metadata
		// column order therefore is the sort order that loadSortColumnsFromOMR restores.
		lPropertySets.clear();

		// The trackers loaded or saved last time are moved aside. savePropertiesToOMR takes them
		// from the front to reuse their metadata ids, and whatever is left afterwards is deleted.
		List lOldPropertyTrackers = m_lPropertySetTrackers;
		m_lPropertySetTrackers = new ArrayList();

		// clear the existing columns
		List lColumns = mdoClause.getColumns(false);
		lColumns.clear();

		for (int iColumn = 0; iColumn < m_lSortColumns.size(); iColumn++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(iColumn);

			IColumn column = sortColumn.getColumn();

			lColumns.add(omr.acquireOMRObject(column));
			
			savePropertiesToOMR(omr, lPropertySets, sortColumn, lOldPropertyTrackers);

			// save the column back
			column.saveToOMR(omr);
		}
		// This has to come after the loop, so that only trackers the current sort columns did not
		// reuse are deleted from the repository.
		deletePropertiesFromOMR(omr, lOldPropertyTrackers);

		// Each sort column's flag is reset as well, because isChanged also reports changed sort
		// columns.
		for(int i = 0; i < m_lSortColumns.size(); i++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);
			
			sortColumn.setChanged(false);		
		}

		setChanged(false);
	}

	protected void savePropertiesToOMR(OMRAdapter omr, List lPropertySets, ISortColumn sortColumn, List lPropertyTrackers) 
		throws MdException, RemoteException
	{
		String sPropSetID = createIDForNewObject();
		String sCustAssocID = createIDForNewObject();
		PropertySetTracker tracker = null;

		if (!lPropertyTrackers.isEmpty())
		{
			// A reused tracker supplies the property set and custom association ids, which replace
			// the two ids just created above.
			tracker = (PropertySetTracker)lPropertyTrackers.remove(0);

			sPropSetID = tracker.m_sPropertySetID;
			sCustAssocID = tracker.m_sCustomAssocID;
		}

		PropertySet mdoPropSet = (PropertySet)omr.acquireOMRObject(sPropSetID, "PropertySet");
		mdoPropSet.setName(PROPERTY_SET_NAME);
		mdoPropSet.setSetRole(PROPERTY_SET_NAME);
		lPropertySets.add(mdoPropSet);

		// get rid of the old assoc. but remember the metadata object in case we can re-use it
		List lCustAssoc = mdoPropSet.getCustomAssociations();
		// The association list is emptied and then given a single custom association pointing to
		// this sort column's column.
		lCustAssoc.clear();

		CustomAssociation mdoCA = (CustomAssociation)omr.acquireOMRObject(sCustAssocID, "CustomAssociation");
		mdoCA.setName(PROPERTY_NAME_SORT_ORDER);
		mdoCA.setPartnerName(PROPERTY_NAME_SORT_ORDER + "Partner");
		mdoCA.setisOwned(0);
		List lObjects = mdoCA.getAssociatedObjects();
		lObjects.clear();
		lObjects.add(omr.acquireOMRObject(sortColumn.getColumn()));
		lCustAssoc.add(mdoCA);

		// this should be either null or contain one property
		List lSetProps = mdoPropSet.getSetProperties(false);
		lSetProps.clear();

		// A reused tracker takes its first recorded property id, so that Property object is
		// rewritten rather than a new one being created.
		String sPropID = (tracker != null && !tracker.m_lPropertyIDs.isEmpty()) ? (String)tracker.m_lPropertyIDs.get(0) : createIDForNewObject();
		Property mdoProp = (Property)omr.acquireOMRObject(sPropID, "Property");
		mdoProp.setName(PROPERTY_NAME_SORT_ORDER);
		mdoProp.setPropertyName(PROPERTY_NAME_SORT_ORDER);
		mdoProp.setPropertyRole(PROPERTY_NAME_SORT_ORDER);
		// The sort direction is stored as the property's default value, and loadPropertiesFromOMR
		// reads it back from there.
		mdoProp.setDefaultValue(sortColumn.getDirection());
		lSetProps.add(mdoProp);

		PropertySetTracker savedTracker = new PropertySetTracker(sPropSetID);
		savedTracker.m_sCustomAssocID = sCustAssocID;
		savedTracker.m_lPropertyIDs.add(sPropID);
		m_lPropertySetTrackers.add(savedTracker);
	}

	protected void deletePropertiesFromOMR(OMRAdapter omr, List lOldPropertyTrackers) 
		throws MdException, RemoteException
	{
		while (!lOldPropertyTrackers.isEmpty())
		{
			PropertySetTracker tracker = (PropertySetTracker)lOldPropertyTrackers.remove(0);

			// Each id is deleted only when set, so partly filled trackers are handled.
			if (tracker.m_sPropertySetID != null)
			{
				omr.deleteOMRObject(tracker.m_sPropertySetID, "PropertySet");
			}
			if (tracker.m_sHolderID != null)
			{
				omr.deleteOMRObject(tracker.m_sHolderID, "Transformation");
			}
			if (tracker.m_sCustomAssocID != null)
			{
				omr.deleteOMRObject(tracker.m_sCustomAssocID, "CustomAssociation");
			}
			for (int i = 0; i < tracker.m_lPropertyIDs.size(); i++)
			{
				omr.deleteOMRObject((String)tracker.m_lPropertyIDs.get(i), "Property");
			}
		}
	}

	/*
	* Loads the BaseSorting from a OMR.  
	* 
	*/
	public void loadFromOMR(OMRAdapter omr) throws MdException,RemoteException
	{
		super.loadFromOMR(omr);

		// This is reset before loading so the flag reflects only this load.
		m_bChangedDuringLoad = false;

		// load the original order by clause
		QueryClause mdoClause = (QueryClause)omr.acquireOMRObject(this);

		// now load the columns and properties
		loadSortColumnsFromOMR(omr, mdoClause);
		// Properties are loaded after the columns because each property set finds its sort column
		// through getSortColumnContainingColumn. Run before the columns exist, every direction
		// would be dropped.
		loadPropertiesFromOMR(omr, mdoClause);

		for(int i = 0; i < m_lSortColumns.size(); i++)
		{
			ISortColumn sortColumn = (ISortColumn)m_lSortColumns.get(i);
			
			sortColumn.setChanged(false);		
		}

		// Set this after changing the changed flag on the ISortColumns in case the changed flag was turned on.
		// Make sure the changedDuringLoad flag is set false before loading a new object.
		setChanged(m_bChangedDuringLoad);
	}	

	protected void loadSortColumnsFromOMR(OMRAdapter omr, QueryClause mdoOrderBy) 
		throws MdException, RemoteException
	{
		// load each of the sort columns
		List lColumns = mdoOrderBy.getColumns();

		for(int iColumn = 0; iColumn < lColumns.size(); iColumn++)
		{
			Column mdoColumn = (Column)lColumns.get(iColumn);

			IColumn column = (IColumn)omr.acquireObject(mdoColumn);

			ISortColumn sortColumn = createSortColumn(column);

			addSortColumn(sortColumn);
		}
	}

	protected void loadPropertiesFromOMR(OMRAdapter omr, QueryClause mdoOrderBy) 
		throws MdException, RemoteException
	{
		// load the properties associated with the columns
		List lPropSets = mdoOrderBy.getPropertySets();

		for (int i = 0; i < lPropSets.size(); i++)
		{
			PropertySet mdoPropSet = (PropertySet)lPropSets.get(i);
			// A tracker is made for every property set, including ones with another role, so the
			// next save can reuse or delete it.
			PropertySetTracker tracker = new PropertySetTracker(mdoPropSet.getFQID());
			m_lPropertySetTrackers.add(tracker);

			if (mdoPropSet.getSetRole().equalsIgnoreCase(PROPERTY_SET_NAME))
			{
				ISortColumn sortColumn = null;

				List lCustAssocs = mdoPropSet.getCustomAssociations();
				if (!lCustAssocs.isEmpty())
				{
					// Only the first custom association and its first associated column are read.
					// A set without them still records its property id, but no direction is
					// applied.
					CustomAssociation custAssoc = (CustomAssociation)lCustAssocs.get(0);
					tracker.m_sCustomAssocID = custAssoc.getFQID();

					List lObjects = custAssoc.getAssociatedObjects();
					if (!lObjects.isEmpty())
					{
						Column mdoCol = (Column)lObjects.get(0);

						IColumn column = (IColumn)omr.acquireObject(mdoCol);
						sortColumn = getSortColumnContainingColumn(column);
					}
				}

				List lSetProps = mdoPropSet.getSetProperties();
				if (!lSetProps.isEmpty())
				{
					Property prop = (Property)lSetProps.get(0);
					if (prop.getPropertyRole().equalsIgnoreCase(PROPERTY_NAME_SORT_ORDER))
					{
						tracker.m_lPropertyIDs.add(prop.getFQID());
						if (sortColumn != null)
						{
							sortColumn.setDirection(prop.getDefaultValue());
						}
					}
				}
			}
		}
	}


	/**
	* Deletes the BaseSorting from the repository.
	*/
	public void deleteFromOMR(OMRAdapter omr) throws MdException,RemoteException
	{
		// if this is a new object, just return
		if (isNew())
		{
			return;
		}
		
		super.deleteFromOMR(omr);

		// get rid of the property sets
		while (!m_lPropertySetTrackers.isEmpty())
		{
			PropertySetTracker tracker = (PropertySetTracker)m_lPropertySetTrackers.remove(0);

			if (tracker.m_sPropertySetID != null)
			{
				omr.deleteOMRObject(tracker.m_sPropertySetID, "PropertySet");
			}
			if (tracker.m_sHolderID != null)
			{
				omr.deleteOMRObject(tracker.m_sHolderID, "Transformation");
			}
			if (tracker.m_sCustomAssocID != null)
			{
				omr.deleteOMRObject(tracker.m_sCustomAssocID, "CustomAssociation");
			}
			for (int i = 0; i < tracker.m_lPropertyIDs.size(); i++)
			{
				omr.deleteOMRObject((String)tracker.m_lPropertyIDs.get(i), "Property");
			}
		}
	}


	/**
	* Updates current IDs of objects to the specified new IDs.  The mapIDs parameter consists of
	* a Map where the keys are the current IDs, the values being the new IDs, for the about to be
	* committed model before the updateIDs method was called on each of its IPersistableObject's.
	* @param mapIDs - a Map of 'current ID - future ID' pairs.
	*/
	public void updateIDs(Map mapIDs)
	{
		super.updateIDs(mapIDs);

		// now update the IDs for the property-sets
		for (int i = 0; i < m_lPropertySetTrackers.size(); i++)
		{
			PropertySetTracker tracker = (PropertySetTracker)m_lPropertySetTrackers.get(i);

			// Tracker ids are mapped as well, so later reuse or deletion refers to the committed
			// ids.
			tracker.m_sPropertySetID = updateSubordinateID(tracker.m_sPropertySetID, mapIDs);
			tracker.m_sCustomAssocID = updateSubordinateID(tracker.m_sCustomAssocID, mapIDs);
			tracker.m_sHolderID = updateSubordinateID(tracker.m_sHolderID, mapIDs);

			for (int j = 0; j < tracker.m_lPropertyIDs.size(); j++)
			{
				String sPropertyID = (String)tracker.m_lPropertyIDs.get(j);
				sPropertyID = updateSubordinateID(sPropertyID, mapIDs);
				tracker.m_lPropertyIDs.set(j, sPropertyID);
			}
		}
	}

	/**
	* Gets a Map of what subordinant objects to load from the OMR for this object.
	* @return Map - a Map whose keys are metadata object types to Strings 
	* 	that have values of subordinant association names that should be loaded from the OMR
	*/
	public Map getOMRLoadTemplateMap()
	{
		Map map = super.getOMRLoadTemplateMap();

		List lAssociations = (List)map.get("OrderByClause");
		if (lAssociations == null)
		{
			lAssociations = new ArrayList();
		}

		// These associations must be loaded for loadFromOMR to see the clause's columns and
		// property sets.
		lAssociations.add("Columns");
		lAssociations.add("PropertySets");

		map.put("OrderByClause", lAssociations);

		return map;
	}

	public Map getOMRCopyTemplateMap()
	{
		return null;
	}

	public Map getOMRExportTemplateMap()
	{
		return null;
	}

	public Map getOMRCheckOutTemplateMap()
	{
		return null;
	}


	/**
	* Inner class RememberedSortColumnAttributes 
	* used to remember the attributes of the ISortColumn that will be 
	* lost when the IColumn is removed from the ISortColumn.
	*/
	private class RememberedSortColumnAttributes
	{
		private int		m_iLocation;
		private String		m_sDirection;		
		
		public void setLocation(int iLocation)
		{
			m_iLocation = iLocation;
		}
		
		public int getLocation()
		{
			return m_iLocation;
		}
	
		public void setDirection(String sDirection)
		{
			m_sDirection = sDirection;
		}
		
		public String getDirection()
		{
			return m_sDirection;
		}
	}

	protected static class PropertySetTracker
	{
		public String m_sPropertySetID;
		public String m_sCustomAssocID;
		public String m_sHolderID;
		public List m_lPropertyIDs;

		/**
		 * The tracker starts with only the property set id; the other ids are filled in while
		 * loading.
		 */
		public PropertySetTracker(String sFQID)
		{
			m_sPropertySetID = sFQID;
			m_lPropertyIDs = new ArrayList();
		}
	}

	/**
	 * This caches the ISortColumn class resolved lazily by the m_lSortColumns initializer.
	 */
	static Class sortColumnClass;
	static Class classForName(String className) 
	{
		try 
		{
			return Class.forName(className);
		} 
		catch (ClassNotFoundException e) 
		{
			// A missing class is rethrown as an Error with the original exception as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause( e);
		}
	}

}
