/*
 * Binds one data object of type T to a transform template as either a source or a target port. It
 * holds the port's cardinality, optional flag, partner name, named custom properties and, for
 * physical tables, a table-options object that this port owns. The setters for the object,
 * direction, cardinality, optional flag, partner name and table options record an undoable edit
 * when undo is supported and then fire a model-changed event; the private undoable classes replay
 * changes by calling those same setters. loadFromOMR fills these fields from an
 * AssociationProperty metadata object and rebuilds or discards the stored table options, while
 * saveToOMR writes them back only when something changed. delete, deleteFromOMR, updateIDs and
 * dispose each pass the call on to the options and to the properties or listener registration
 * first.
 */
package com.ralnoro.etl.models.job.transforms.common.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IGeneratedTable;
import com.ralnoro.etl.models.data.IGeneratedTableColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.BaseTransformTableOptions;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.etl.models.job.transforms.common.ITransformTemplate;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseTransformPort<T> extends AbstractPersistableObject implements
		ITransformPort<T> {

	/**
	 * Bound data object; while set and an IObject, this port is registered as its notify listener.
	 */
	private T m_dataObject = null;
	/**
	 * True for a source port. It decides which owner list getPortIndex searches, the INPUT/OUTPUT
	 * metadata type and the access type given to new table options.
	 */
	private boolean m_bInput = true;
	/**
	 * Starts as "DEFAULT"; copy passes it to the port factory when creating the new port.
	 */
	private String m_strPartnerName = "DEFAULT";
	private int m_intMinimum = 1;
	private int m_intMaximum = 1;
	/**
	 * Persisted inverted as IsRequired, where 0 means optional; an optional port counts as
	 * complete without an object.
	 */
	private boolean m_bOptional = false;
	private ITransformTemplate m_owningTemplate = null;

	/**
	 * True only while a SetObjectUndoable or SetTransformTableOptionUndoable is replaying, so
	 * listeners can tell replays apart through isInUndoOrRedo.
	 */
	private boolean m_bInUndoOrRedo = false;
	/**
	 * Table options for the bound object; created only for IPhysicalTable objects and owned by
	 * this port.
	 */
	private ITransformTableOptions m_tableOption;

	/**
	 * Custom properties keyed by property name, so each name holds at most one property.
	 */
	private Map<String, IProperty> m_properties;
	private String m_objectTypes[] = { "PhysicalTable", "WorkTable" };
	/**
	 * Label for the bound object used in the incomplete-port message.
	 */
	private String m_objectName = RB.getStringResource("Table.txt");
	private boolean m_includeSourceColumns = true;
	private boolean m_canPropagateColumns = true;

	public BaseTransformPort(String sID, IModel model) {
		super(sID, model);
		m_properties = new HashMap<String, IProperty>();
	}

	public boolean canIncludeSourceColumns() {
		return m_includeSourceColumns;
	}

	public void setCanIncludeSourceColumns(boolean includeSourceColumns) {
		m_includeSourceColumns = includeSourceColumns;
	}

	public void setCanPropagateColumns(boolean canProp) {
		m_canPropagateColumns = canProp;
	}

	public boolean canPropagateColumns() {
		return m_canPropagateColumns;
	}

	/**
	 * Generated table; changing it fires an event but records no undoable edit.
	 */
	private IGeneratedTable<? extends IGeneratedTableColumn> m_generatedTable;

	public void setGeneratedTable(
			IGeneratedTable<? extends IGeneratedTableColumn> table) {
		// Identity check, so assigning the same table fires no event.
		if (m_generatedTable == table)
			return;
		m_generatedTable = table;
		fireModelChangedEvent("ITransformPort:GeneratedTableChanged",
				m_generatedTable);

	}

	public IGeneratedTable<? extends IGeneratedTableColumn> getGeneratedTable() {
		return m_generatedTable;
	}

	/**
	 * Besides storing the owner, refreshes the options' display name, which is taken from the port
	 * name.
	 */
	public void setOwningTemplate(ITransformTemplate template) {
		m_owningTemplate = template;
		// need to set the display name
		ITransformTableOptions tableOptions = getTransformTableOption();
		if (tableOptions != null) {
			tableOptions.setDisplayName(getOptionDisplayName());
		}
	}

	public ITransformTemplate getOwningTemplate() {
		return m_owningTemplate;
	}

	/**
	 * Position in the owner's source list for input ports or target list otherwise; for example
	 * the second source port returns 1. Returns -1 when there is no owner or the port is not in
	 * that list.
	 */
	public int getPortIndex() {
		if (m_owningTemplate != null)
			return this.isInputTemplate()
					? m_owningTemplate.getSourcePorts().indexOf(this)
					: m_owningTemplate.getTargetPorts().indexOf(this);
		else
			return -1;
	}

	/**
	 * Complete when the base object is complete and the port is either optional or has an object
	 * bound.
	 */
	public boolean isComplete(IColumn[] columns) {
		return super.isComplete() && (isOptional() || getObject() != null);
	}

	/**
	 * Adds one formatted message naming the direction, the port's description or name, and the
	 * object label when a required port has no object.
	 */
	public List getReasonsIncomplete(IColumn[] columns) {
		List lst = super.getReasonsIncomplete();
		if (!isOptional() && getObject() == null) {
			String type = isInputTemplate()
					? RB.getStringResource("BaseTransformPort.Source.txt")
					: RB.getStringResource("BaseTransformPort.Target.txt");
			lst.add(MessageFormat.format(
					RB.getStringResource("BaseTransformPort.PortMissingObject.txt"),
					type, getDisplayString(), getObjectName()));
		}
		return lst;

	}

	public void setObjectName(String name) {
		m_objectName = name;
	}

	public String getObjectName() {
		return m_objectName;
	}

	public void setObjectTypes(String[] types) {
		m_objectTypes = types;
	}

	public String[] getObjectTypes() {
		return m_objectTypes;
	}

	/**
	 * Falls back to the name when the description is null or empty.
	 */
	private String getDisplayString() {
		String s = getDescription();
		if (s == null || s.length() == 0) {
			s = getName();
		}
		return s;
	}

	public String getDefaultName() {
		return RB.getStringResource("BaseTransformPort.DefaultName.txt");
	}

	/**
	 * Adds the "UsingPrototype" association to this metadata type's list so the bound object is
	 * loaded with the port, creating the list when the base map has none.
	 */
	public Map getOMRLoadTemplateMap() {
		Map map = super.getOMRLoadTemplateMap();
		List lAssociation = (List) map.get(getOMRType());
		if (lAssociation == null)
			lAssociation = new ArrayList();
		lAssociation.add("UsingPrototype");
		map.put(getOMRType(), lAssociation);
		return map;
	}

	public Map getOMRCheckOutTemplateMap() {
		return null;
	}

	public Map getOMRCopyTemplateMap() {
		return null;
	}

	public Map getOMRExportTemplateMap() {
		return null;
	}

	/**
	 * Return the metadata type associated with BaseTransformPort. Always return
	 * "AssociationProperty". Subtypes may override this
	 * method to return a different type.
	 * 
	 * @return The object type.
	 */
	public String getOMRType() {
		return "AssociationProperty";
	}

	public boolean isOptional() {
		return m_bOptional;
	}

	public void setOptional(boolean optional) {
		if (m_bOptional == optional) {
			return;
		}

		// The edit captures the old and new values before the field changes, so undo can restore
		// the exact prior value.
		if (isUndoSupported()) {
			undoableEditHappened(new SetOptionalUndoable(m_bOptional, optional));
		}
		m_bOptional = optional;
		fireModelChangedEvent("ITransformPort:OptionalChanged",
				Boolean.valueOf(m_bOptional));

	}

	/**
	 * Undo and redo reapply the stored value through setOptional, which also fires the change
	 * event.
	 */
	private class SetOptionalUndoable extends AbstractUndoableEdit {
		private boolean m_oldOptional;
		private boolean m_newOptional;

		public SetOptionalUndoable(boolean oldOptional, boolean newOptional) {
			super();
			m_oldOptional = oldOptional;
			m_newOptional = newOptional;
		}

		public void undo() {
			super.undo();
			setOptional(m_oldOptional);
		}

		public void redo() {
			super.redo();
			setOptional(m_newOptional);
		}
	}

	public boolean isInUndoOrRedo() {
		return m_bInUndoOrRedo;
	}

	public T getObject() {
		return m_dataObject;
	}

	public void setObject(T dataObject) {
		setObject(dataObject, true);
	}

	/**
	 * Notifications from the bound object are re-fired as PortChanged with that object as payload;
	 * any other source goes to the base handling.
	 */
	public void notify(NotifyEvent ev) {
		if (ev.getSource() == getObject()) {
			fireModelChangedEvent("ITransformPort:PortChanged", ev.getSource());
		} else {
			super.notify(ev);
		}
	}

	/**
	 * Order matters: leave the old object's listeners, record the edit, swap, listen to the new
	 * object, then replace the options. Options are replaced only when createOptions is true and
	 * the new object is an IPhysicalTable; binding null or any other type keeps the current
	 * options. TableChanged carries both new and old objects.
	 */
	public void setObject(T dataObject, boolean createOptions) {
		if (m_dataObject == dataObject) {
			return;
		}
		if (m_dataObject instanceof IObject) {
			((IObject) m_dataObject).removeNotifyListener(this);
		}
		if (isUndoSupported()) {
			undoableEditHappened(new SetObjectUndoable(m_dataObject,
					dataObject));
		}
		T oldObject = m_dataObject;
		m_dataObject = dataObject;

		if (m_dataObject instanceof IObject) {
			((IObject) m_dataObject).addNotifyListener(this);
		}
		if (createOptions && dataObject instanceof IPhysicalTable) {
			setTransformTableOption(m_dataObject != null
					? createTransformTableOption((IPhysicalTable) m_dataObject)
					: null);
		}
		fireModelChangedEvent("ITransformPort:TableChanged", dataObject,
				oldObject);
	}

	/**
	 * Remaps IDs on the owned options and every property as well as on the port.
	 */
	public void updateIDs(Map mapIDs) {
		super.updateIDs(mapIDs);
		if (m_tableOption != null) {
			m_tableOption.updateIDs(mapIDs);
		}
		for (IProperty property : getProperties()) {
			property.updateIDs(mapIDs);
		}
	}

	public void deleteFromOMR(OMRAdapter omr) throws MdException,
			RemoteException {
		// New ports have nothing in the repository, so neither their options nor their properties
		// are deleted there.
		if (isNew())
			return;
		// Options and properties are removed before the port itself.
		if (m_tableOption != null) {
			m_tableOption.deleteFromOMR(omr);
		}
		for (IProperty property : getProperties()) {
			property.deleteFromOMR(omr);
		}
		super.deleteFromOMR(omr);
	}

	public void delete() {
		if (m_tableOption != null) {
			m_tableOption.delete();
		}
		for (IProperty property : getProperties()) {
			property.delete();
		}
		super.delete();
	}

	/**
	 * Counts a change to the options alone, so saveToOMR is not skipped in that case.
	 */
	public boolean isChanged() {
		return super.isChanged()
				|| (m_tableOption != null && m_tableOption.isChanged());
	}

	/**
	 * Unregisters from the bound object so it stops forwarding notifications to a disposed port.
	 */
	public void dispose() {
		if (m_dataObject instanceof IObject) {
			((IObject) m_dataObject).removeNotifyListener(this);
		}
		if (m_tableOption != null) {
			m_tableOption.dispose();
		}
		super.dispose();
	}

	/**
	 * Replays through setObject(T), which passes createOptions as true and so builds fresh options
	 * for a physical table.
	 */
	private class SetObjectUndoable extends AbstractUndoableEdit {
		private T m_oldTable;
		private T m_newTable;

		public SetObjectUndoable(T oldTable, T newTable) {
			super();
			m_oldTable = oldTable;
			m_newTable = newTable;
		}

		public void undo() {
			// Flag is cleared in finally so a failing undo cannot leave it set.
			m_bInUndoOrRedo = true;
			try {
				super.undo();
				setObject(m_oldTable);
			} finally {
				m_bInUndoOrRedo = false;
			}
		}

		public void redo() {
			m_bInUndoOrRedo = true;
			try {
				super.redo();
				setObject(m_newTable);
			} finally {
				m_bInUndoOrRedo = false;
			}
		}
	}

	/**
	 * New options get a fresh ID, the given table, an access type matching the port direction,
	 * this port as owner and the port name as display name.
	 */
	protected ITransformTableOptions createTransformTableOption(
			IPhysicalTable table) {
		ITransformTableOptions optionSet = new BaseTransformTableOptions(
				createIDForNewObject(), getModel());
		optionSet.setOptionTable(table);
		optionSet.setAccessTypeInput(isInputTemplate());
		// also set the owner here
		optionSet.setOwner(this);
		optionSet.setDisplayName(getOptionDisplayName());
		return optionSet;
	}

	public ITransformTableOptions getTransformTableOption() {
		return m_tableOption;
	}

	/**
	 * The outgoing options are queued for deletion and the incoming ones taken off that queue. For
	 * example, undoing a switch from A to B queues B and restores A from the queue.
	 */
	public void setTransformTableOption(ITransformTableOptions tableOptions) {
		if (tableOptions == m_tableOption)
			return;
		if (m_tableOption != null) {
			addToDeletedObjects(m_tableOption);
		}
		if (isUndoSupported()) {
			undoableEditHappened(new SetTransformTableOptionUndoable(
					m_tableOption, tableOptions));
		}
		m_tableOption = tableOptions;
		if (m_tableOption != null) {
			removeFromDeletedObjects(m_tableOption);
			// Ownership is set on every assignment, including options restored by undo or loaded
			// from the repository.
			m_tableOption.setOwner(this);
		}
		this.fireModelChangedEvent("DataTransform.TransformTableOptionAddded",
				m_tableOption);
	}

	private class SetTransformTableOptionUndoable extends AbstractUndoableEdit {
		private ITransformTableOptions m_oldObject;
		private ITransformTableOptions m_newObject;

		public SetTransformTableOptionUndoable(ITransformTableOptions oldObject,
				ITransformTableOptions newObject) {
			super();
			m_oldObject = oldObject;
			m_newObject = newObject;
		}

		public void undo() {
			m_bInUndoOrRedo = true;
			try {
				super.undo();
				setTransformTableOption(m_oldObject);
			} finally {
				m_bInUndoOrRedo = false;
			}
		}

		public void redo() {
			m_bInUndoOrRedo = true;
			try {
				super.redo();
				setTransformTableOption(m_newObject);
			} finally {
				m_bInUndoOrRedo = false;
			}
		}

		/**
		 * Drops both option references when the edit is discarded.
		 */
		public void die() {
			m_newObject = null;
			m_oldObject = null;
			super.die();
		}
	}

	public boolean isInputTemplate() {
		return m_bInput;
	}

	public void setAsInputTemplate(boolean input) {
		// Switching direction does not change the access type of options that already exist.
		if (m_bInput == input) {
			return;
		}

		if (isUndoSupported()) {
			undoableEditHappened(new SetInputUndoable(m_bInput, input));
		}
		m_bInput = input;
		fireModelChangedEvent("ITransformPort:InputChanged", null);
	}

	private class SetInputUndoable extends AbstractUndoableEdit {
		private boolean m_oldInput;
		private boolean m_newInput;

		public SetInputUndoable(boolean oldInput, boolean newInput) {
			super();
			m_oldInput = oldInput;
			m_newInput = newInput;
		}

		public void undo() {
			super.undo();
			setAsInputTemplate(m_oldInput);
		}

		public void redo() {
			super.redo();
			setAsInputTemplate(m_newInput);
		}
	}

	public int getMinimum() {
		return m_intMinimum;
	}

	public void setMinimum(int min) {
		if (m_intMinimum == min) {
			return;
		}

		if (isUndoSupported()) {
			undoableEditHappened(new SetMinimumUndoable(m_intMinimum, min));
		}
		m_intMinimum = min;
		// Fires with a null payload, whereas setMaximum sends the new value.
		fireModelChangedEvent("ITransformPort:MinimumChanged", null);
	}

	private class SetMinimumUndoable extends AbstractUndoableEdit {
		private int m_oldMinimum;
		private int m_newMinimum;

		public SetMinimumUndoable(int oldMinimum, int newMinimum) {
			super();
			m_oldMinimum = oldMinimum;
			m_newMinimum = newMinimum;
		}

		public void undo() {
			super.undo();
			setMinimum(m_oldMinimum);
		}

		public void redo() {
			super.redo();
			setMinimum(m_newMinimum);
		}
	}

	public int getMaximum() {
		return m_intMaximum;
	}

	public void setMaximum(int max) {
		if (m_intMaximum == max) {
			return;
		}

		if (isUndoSupported()) {
			undoableEditHappened(new SetMaximumUndoable(m_intMaximum, max));
		}
		m_intMaximum = max;
		fireModelChangedEvent("ITransformPort:MaximumChanged",
				Integer.valueOf(m_intMaximum));
	}

	private class SetMaximumUndoable extends AbstractUndoableEdit {
		private int m_oldMaximum;
		private int m_newMaximum;

		public SetMaximumUndoable(int oldMaximum, int newMaximum) {
			super();
			m_oldMaximum = oldMaximum;
			m_newMaximum = newMaximum;
		}

		public void undo() {
			super.undo();
			setMaximum(m_oldMaximum);
		}

		public void redo() {
			super.redo();
			setMaximum(m_newMaximum);
		}
	}

	public void setPartnerName(String partnerName) {
		// Compared with String.equals on the current name before any edit is recorded.
		if (m_strPartnerName.equals(partnerName)) {
			return;
		}
		if (isUndoSupported()) {
			undoableEditHappened(new SetPartnerNameUndoable(m_strPartnerName,
					partnerName));
		}
		m_strPartnerName = partnerName;
		fireModelChangedEvent("ITransformPort:PartnerNameChanged",
				m_strPartnerName);
	}

	private class SetPartnerNameUndoable extends AbstractUndoableEdit {
		private String m_oldPartnerName;
		private String m_newPartnerName;

		public SetPartnerNameUndoable(String oldPartnerName,
				String newPartnerName) {
			super();
			m_oldPartnerName = oldPartnerName;
			m_newPartnerName = newPartnerName;
		}

		public void undo() {
			super.undo();
			setPartnerName(m_oldPartnerName);
		}

		public void redo() {
			super.redo();
			setPartnerName(m_newPartnerName);
		}
	}

	public String getPartnerName() {
		return m_strPartnerName;
	}

	/**
	 * Tests equality based on the port's attributes and object.
	 */
	public boolean equals(ITransformPort<T> port) {
		// Compares cardinality, optional flag, direction, null-safe name and partner name, and the
		// bound object by identity; description, properties and options are not compared.
		boolean equals = false;
		if (port != null) {
			equals = port.getMaximum() == getMaximum()
					&& port.getMinimum() == getMinimum()
					&& port.isOptional() == isOptional()
					&& port.isInputTemplate() == isInputTemplate()
					&& ObjectComparator.isEqual(port.getName(), getName())
					&& ObjectComparator.isEqual(port.getPartnerName(),
							getPartnerName())
					&& port.getObject() == getObject();
		}
		return equals;
	}

	public ITransformPort<T> copy(String containerId) {
		// Needs an owning template, since the new port comes from its port factory.
		ITransformPort port = getOwningTemplate().getPortFactory()
				.createNewPort(getModel(), containerId, getPartnerName());

		port.setName(getName());
		port.setDescription(getDescription());
		// The bound object is shared by reference rather than cloned; the new port builds its own
		// options for a table, while properties are not carried over.
		port.setObject(getObject());
		port.setPartnerName(getPartnerName());
		port.setMinimum(getMinimum());
		port.setMaximum(getMaximum());
		port.setAsInputTemplate(isInputTemplate());
		port.setOptional(isOptional());

		return port;
	}

	/**
	 * Copy the simple attributes of an existing ITransformPort to this
	 * BaseTransformPort.
	 * 
	 * @param portToCopy the port whose attributes are copied
	 * @return The ITransformPort with the copied attributes.
	 */
	public ITransformPort<T> 
		copySimpleAttributes(ITransformPort<T> portToCopy) {
		// Grouped into one compound edit so a single undo reverses every attribute; the bound
		// object is not copied.
		startCompoundUndoable();
		try {
			setName(portToCopy.getName());
			setDescription(portToCopy.getDescription());
			setPartnerName(portToCopy.getPartnerName());
			setMinimum(portToCopy.getMinimum());
			setMaximum(portToCopy.getMaximum());
			setAsInputTemplate(portToCopy.isInputTemplate());
			setOptional(portToCopy.isOptional());
		} finally {
			endCompoundUndoable();
		}
		return this;
	}

	/**
	 * Options are labelled with the port's name.
	 */
	private String getOptionDisplayName() {
		return getName();
	}

	protected boolean loadTransformTableOptionsFromOMR(OMRAdapter omr)
			throws MdException, RemoteException {
		// Scans the port's property sets for the "TransformTableOptions" role and rebuilds options
		// from each one found.
		Root mdAnchor = omr.acquireOMRObject(this);
		boolean changed = false;
		List propertySets = mdAnchor.getPropertySets();
		for (int i = 0; i < propertySets.size(); i++) {
			PropertySet pSet = (PropertySet) propertySets.get(i);
			if ("TransformTableOptions".equals(pSet.getSetRole())) {
				ITransformTableOptions transformOpts = new BaseTransformTableOptions(
						pSet.getFQID(), getModel());
				IPhysicalTable associatedtable = transformOpts
						.loadAssociatedObject(omr, pSet.getFQID());
				// Matching options are owned, loaded and installed; options stored for any other
				// table are queued for deletion and make the result true. For example, one set for
				// the current table and one stale set install the first, drop the second and
				// return true.
				if (getObject() == associatedtable) {
					// first set this port as the owner of the options
					transformOpts.setOwner(this);
					transformOpts.loadFromOMR(omr);
					// also set the display name
					transformOpts.setDisplayName(getOptionDisplayName());
					this.setTransformTableOption(transformOpts);
				} else {
					this.addToDeletedObjects(transformOpts);
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Searches the same property sets but returns the first options whose table matches, without
	 * installing them or setting a display name; a null table returns null at once.
	 */
	protected ITransformTableOptions findTransformTableOptionsFromOMR(
			OMRAdapter omr, IPhysicalTable table) throws MdException,
			RemoteException {
		// used when the port has no table set, but the caller wants to find
		// its options
		if (table == null)
			return null;
		Root mdAnchor = omr.acquireOMRObject(this);
		List propertySets = mdAnchor.getPropertySets();
		for (int i = 0; i < propertySets.size(); i++) {
			PropertySet pSet = (PropertySet) propertySets.get(i);
			if ("TransformTableOptions".equals(pSet.getSetRole())) {
				ITransformTableOptions transformOpts = new BaseTransformTableOptions(
						pSet.getFQID(), getModel());
				IPhysicalTable associatedtable = transformOpts
						.loadAssociatedObject(omr, pSet.getFQID());
				if (associatedtable == table) {
					// first set this port as the owner of the options
					transformOpts.setOwner(this);
					transformOpts.loadFromOMR(omr);
					return transformOpts;
				}
			}
		}
		return null;

	}

	public void addProperty(IProperty property) {
		// A property whose name is already present is ignored, even if it is a different instance.
		if (m_properties.containsKey(property.getPropertyName())) {
			return;
		}
		// Taken off the deletion queue so a removed and re-added property survives saving.
		removeFromDeletedObjects(property);
		m_properties.put(property.getPropertyName(), property);
	}

	public void removeProperty(IProperty property) {
		if (!m_properties.containsKey(property.getPropertyName())) {
			return;
		}
		m_properties.remove(property.getPropertyName());
		// Queued for deletion rather than dropped, so the repository copy can be removed later.
		addToDeletedObjects(property);
	}

	public IProperty[] getProperties() {
		// Snapshot array in hash-map order; changing the map afterwards does not affect it.
		return m_properties.values().toArray(new IProperty[m_properties.size()]);
	}

	public IProperty getProperty(String name) {
		return m_properties.get(name);
	}

	public String toString() {
		return getName();
	}

	/**
	 * Order: base fields, then properties, then attributes, then the object, then the options,
	 * then the change flag.
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		super.loadFromOMR(omr);
		AssociationProperty associationProperty = (AssociationProperty) omr
				.acquireOMRObject(this);
		IPersistableObject[] properties = loadCustomListFromOMR(omr,
				"PROPERTIES");
		for (IPersistableObject property : properties) {
			if (property instanceof IProperty) {
				property.loadFromOMR(omr);
				addProperty((IProperty) property);
			}
		}

		setPartnerName(associationProperty.getPartnerName());
		// Only the metadata type "INPUT" marks an input port; any other value makes it an output
		// port.
		setAsInputTemplate(associationProperty.getMetadataType().equals(
				"INPUT"));
		Root mdObj = associationProperty.getUsingPrototype();
		T modelObject = null;
		if (mdObj != null)
			modelObject = (T) omr.acquireObject(mdObj);
		// Options are not created here so that stored options can be loaded in the next step.
		setObject(modelObject, false);
		setMinimum(associationProperty.getMinimum());
		setMaximum(associationProperty.getMaximum());
		// IsRequired of 0 means optional; any other value means required.
		setOptional(associationProperty.getIsRequired() == 0);

		// True when stale options were discarded, which then leaves the port marked changed so the
		// next saveToOMR runs.
		boolean changed = loadTransformTableOptionsFromOMR(omr);
		// we need to add the transformtableoptions if there is a table object
		// but no
		// options because the options are missing
		if (modelObject != null && getTransformTableOption() == null
				&& modelObject instanceof IPhysicalTable) {
			// Builds default options when a table is bound but none were stored for it.
			setTransformTableOption(createTransformTableOption((IPhysicalTable) modelObject));
		}
		setChanged(changed);
	}

	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// Skips all writes, including properties and options, when neither the port nor its
		// options changed.
		if (!isChanged())
			return;
		super.saveToOMR(omr);
		AssociationProperty associationProperty = (AssociationProperty) omr
				.acquireOMRObject(this);
		// Each property is saved before the PROPERTIES list that refers to them is written.
		for (IProperty property : getProperties()) {
			property.saveToOMR(omr);
		}
		saveCustomListToOMR(omr, "PROPERTIES",
				getProperties());
		associationProperty.setName(getName());
		associationProperty.setPartnerName(getPartnerName());
		associationProperty
				.setMetadataType(isInputTemplate() ? "INPUT" : "OUTPUT");
		// Input ports are stored as ClassifierSources and output ports as ClassifierTargets.
		associationProperty
				.setAssociationName(isInputTemplate()
						? "ClassifierSources"
						: "ClassifierTargets");
		T modelObject = getObject();
		// The bound object must implement IOMRPersistable to be stored as the prototype; with no
		// object, existing prototypes are cleared.
		if (modelObject != null) {
			associationProperty.setUsingPrototype(omr
					.acquireOMRObject((IOMRPersistable) modelObject));
		} else {
			associationProperty.getUsingPrototypes().clear();
		}
		associationProperty.setMinimum(getMinimum());
		associationProperty.setMaximum(getMaximum());
		associationProperty.setIsVisible(1);
		associationProperty.setIsRequired(isOptional() ? 0 : 1);
		// Options are saved last and the change flag is cleared only after every write succeeds.
		saveTransformTableOptions(omr);
		setChanged(false);
	}

	/**
	 * Saves the owned options, if any, as part of saveToOMR.
	 */
	protected void saveTransformTableOptions(OMRAdapter omr)
			throws MdException, RemoteException {
		ITransformTableOptions opts = getTransformTableOption();
		if (opts != null) {
			opts.saveToOMR(omr);
		}
	}

}
