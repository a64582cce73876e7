/*
 * Lets a user pick the table or work table that an SQL transform reads, and give it an alias,
 * inside a property tab. The inventory trees come from TabbedTreePanel, and
 * CustomedTabbedTreePanel adds a tab listing the job's tables and the transform's source work
 * tables. Selection moves through m_selectedObject: the constructor seeds it from the source
 * table, moveDataToView shows it in the trees with change listening switched off,
 * cTreeSelectionListener updates it and the alias as the user clicks, and moveDataToStore reads it
 * back from the trees. validateData checks the selection against m_selectableObjectsFilter and
 * refuses aliases containing blanks.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTree;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreePanel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsSelectionChangedEvent;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.changemanagement.CMMetadataUtil;
import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.ISimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.models.impl.SimpleObjectHierarchyModel;
import com.ralnoro.workspace.models.tree.ITreeNode;
import com.ralnoro.workspace.models.tree.inventory.LibraryElement;
import com.ralnoro.workspace.models.tree.inventory.TableElement;
import com.ralnoro.workspace.visuals.objectselector.ObjectSelectorFilterFactory;
import com.ralnoro.workspace.visuals.objectselector.ObjectSelectorPanel;
import com.ralnoro.workspace.visuals.objectselector.TabbedTreePanel;
import com.ralnoro.workspace.visuals.tree.AbstractBaseTree;
import com.ralnoro.workspace.visuals.tree.IBaseTree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TableSelector extends WAPropertyTab {
	private static final WAdminResource bundle = WAdminResource.getBundle(ObjectSelectorPanel.class);
	private static final WAdminResource newbundle = WAdminResource.getBundle(TableSelector.class);
	private static WAdminResource abstractbundle = WAdminResource.getBundle(AbstractBaseTree.class);
	private UserContextInterface m_userContext;

	//Customed TabbedTreePanel with Job Tables tab added
	private CustomedTabbedTreePanel m_treePanel;
	private WATextField m_txtSelection;
	private WATextField aliasnameField;
	private SimpleObject m_selectedObject;
	/**
	 * Whether getAliasPanel adds a Clear button next to the selected-table field.
	 */
	private boolean m_bShowClear;
	/**
	 * When true, validateData accepts an empty selection instead of showing the error message.
	 */
	private boolean m_bOptional;
	/**
	 * Read by cTreeSelectionListener to decide whether a user's tree click marks the tab's data as
	 * changed.
	 */
	private boolean m_bUpdateDataChanged;
	/**
	 * Error text shown by validateData for a missing or rejected selection; when null the bundle's
	 * table-required message is used.
	 */
	private String m_invalidObjectSelectedErrorMessage;
	private ISQLTransform m_transform;

	/**
	 * Decides which tree objects may become m_selectedObject; configureSelectionType sets it to
	 * accept Table and WorkTable types.
	 */
	private ISimpleObjectFilter m_selectableObjectsFilter;
	private ISourceTable m_sourceTable;
	/**
	 * Guards doDataExchange so the view is loaded only on its first load call.
	 */
	private boolean m_bDoDataExchanged;
	private String m_labelString;

	public TableSelector(ISQLTransform transform, UserContextInterface userContext, ISourceTable sourceTable,
			boolean bShowClear, String lableString) {
		m_transform = transform;
		m_userContext = userContext;
		m_bShowClear = bShowClear;
		m_sourceTable = sourceTable;
		m_labelString = lableString;
		// The source's aliased table is wrapped as a SimpleObject so moveDataToView can later
		// select it in the trees by ID.
		if (m_sourceTable != null) {
			setSelectedObject(new TableObject(m_sourceTable.getAliasedTable()));
		}
		setHelpProduct("wdb");
		setHelpTopic("table_selector_window_sql");
		// initialize runs after the fields above are set, because the tree panel it builds reads
		// m_transform and m_userContext.
		initialize();
	}

	public String getAliasName() {
		return aliasnameField.getText();
	}

	protected void initialize() {
		// The tree panel must exist before configureSelectionType, whose setters all call into
		// m_treePanel.
		m_treePanel = new CustomedTabbedTreePanel(m_userContext, false, false);
		m_treePanel.addSelectionChangedListener(new cTreeSelectionListener());
		m_treePanel.setDefaultAction(getDefaultAction());

		// Deals with Table and Library and WorkTable selection in the trees
		configureSelectionType();

		// m_txtSelection is created before getAliasPanel is called below, because that panel
		// places and labels this field.
		m_txtSelection = new WATextField();
		m_txtSelection.setBehavior(WATextField.BEHAVIOR_READ_ONLY);
		// Add an empty border to the text field
		m_txtSelection.setBorder(new CompoundBorder(new EmptyBorder(0, 5, 0, 5), m_txtSelection.getBorder()));

		setPreferredSize(new Dimension(450, 300));
		setLayout(new BorderLayout(10, 10));
		JLabel label = new JLabel(m_labelString);
		add(label, BorderLayout.NORTH);
		add(m_treePanel, BorderLayout.CENTER);
		// The south panel holds the read-only selected-table field over the editable alias field.
		add(getAliasPanel(), BorderLayout.SOUTH);

	}

	private JPanel getAliasPanel() {
		aliasnameField = new WATextField();
		JLabel label = WsUIUtilities.createLabelForComponent(aliasnameField,
				newbundle.getString("TableSelector.Label.ALIAS.txt")); //$NON-NLS-1$;
		aliasnameField.setToolTipText(newbundle.getString("TableSelector.Label.ALIAS.ToolTip.txt")); //$NON-NLS-1$;
		aliasnameField.setMaxCharacters(250);
		JLabel lblSelection = WsUIUtilities.createLabelAndToolTipForComponent(m_txtSelection, bundle,
				"ObjectSelectorPanel.Label.SelectedTable"); //$NON-NLS-1$
		// Labels and fields sit in matching two-row grids, so each label lines up with its row:
		// selection first, then alias.
		JPanel labelPanel = new JPanel(new GridLayout(2, 1, 10, 10));
		labelPanel.add(lblSelection);
		labelPanel.add(label);
		JPanel selPanel = new JPanel(new BorderLayout(10, 10));
		selPanel.add(m_txtSelection, BorderLayout.CENTER);
		if (m_bShowClear) {
			JButton btnClear = new JButton(new cClearAction());
			selPanel.add(btnClear, BorderLayout.EAST);
		}
		JPanel aliasPanel = new JPanel(new BorderLayout(10, 10));
		aliasPanel.add(aliasnameField, BorderLayout.CENTER);
		JPanel temPanel = new JPanel(new GridLayout(2, 1, 10, 10));
		temPanel.add(selPanel);
		temPanel.add(aliasPanel);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(labelPanel, BorderLayout.WEST);
		panel.add(temPanel, BorderLayout.CENTER);
		return panel;
	}

	private void configureSelectionType() {
		// Libraries are visible so tables can be reached beneath them, but only tables and work
		// tables are selectable.
		String[] aSelectableTypes = { "Table", "WorkTable" };
		String[] aVisibleTypes = { "Table", "Library", "WorkTable" };
		setSelectableTypes(aSelectableTypes);
		setVisibleTypes(aVisibleTypes);
		setInventoryTypes(aVisibleTypes);

		// Failures are shown to the user rather than thrown, so the selector is still built, just
		// without the Library-to-Table hierarchy model.
		try {
			SimpleObjectHierarchyModel hierarchyModel;
			hierarchyModel = new SimpleObjectHierarchyModel(m_userContext.getAuthServer());

			hierarchyModel.addElement(new LibraryElement(), "Library"); //$NON-NLS-1$
			hierarchyModel.addElement(new TableElement(false), "Table"); //$NON-NLS-1$

			setAdditionalHierarchyModel(hierarchyModel);
		} catch (RemoteException ex) {
			Workspace.handleRemoteException(ex);
		} catch (ServiceException ex) {
			MessageUtil.displayServiceExceptionMessage(ex);
		}
	}

	public void setSelectableTypes(String[] aSelectableTypes) {
		m_selectableObjectsFilter = ObjectSelectorFilterFactory.createObjectFilter(aSelectableTypes);
	}

	public void setInvalidObjectSelectedErrorMessage(String aInvalidObjectSelectedErrorMessage) {
		m_invalidObjectSelectedErrorMessage = aInvalidObjectSelectedErrorMessage;
	}

	public void setSelectableObjectsFilter(ISimpleObjectFilter filter) {
		m_selectableObjectsFilter = filter;
	}

	public void setVisibleTypes(String[] aPublicTypes) {
		setVisibleObjectsFilter(ObjectSelectorFilterFactory.createObjectFilter(aPublicTypes));
	}

	public void setVisibleObjectsFilter(ISimpleObjectFilter filter) {
		// Before the tab has been shown, the filter is only stored; the refreshTrees in
		// moveDataToView applies it later.
		m_treePanel.setNodeFilter(filter);
		if (m_bHasBeenShown) {
			m_treePanel.refreshTrees();
		}
	}

	public void setInventoryTypes(String[] aVisibleTypes) {
		setInventoryTypesFilter(ObjectSelectorFilterFactory.createTypeFilter(aVisibleTypes));
	}

	public void setInventoryTypesFilter(IPublicTypeFilter filter) {
		m_treePanel.setInventoryTypesFilter(filter);
		if (m_bHasBeenShown) {
			m_treePanel.refreshTrees();
		}
	}

	public void setAdditionalHierarchyModel(ISimpleObjectHierarchyModel model) {
		m_treePanel.setAdditionalHierarchyModel(model);
		if (m_bHasBeenShown) {
			m_treePanel.refreshTrees();
		}
	}

	public void setSelectedObject(SimpleObject selectedObject) {
		m_selectedObject = selectedObject;
	}

	/**
	 * Reads the live tree selection rather than m_selectedObject; returns null when nothing is
	 * selected or the first object is not a SimpleObject.
	 */
	public SimpleObject getSelectedObject() {
		Object[] aSelectedObjects = m_treePanel.getSelectedObjects();

		if ((aSelectedObjects.length > 0) && (aSelectedObjects[0] instanceof SimpleObject)) {
			return (SimpleObject) aSelectedObjects[0];
		}

		return null;
	}

	public void setTreeModelComparator(Comparator cmp) {
		m_treePanel.setTreeModelComparator(cmp);
		if (m_bHasBeenShown) {
			m_treePanel.refreshTrees();
		}
	}

	public void setSelectionOptional(boolean bOptional) {
		m_bOptional = bOptional;
	}

	public boolean isSelectionOptional() {
		return m_bOptional;
	}

	/**
	 * When set, a selection change in the trees marks the data of this tab as changed.
	 */
	public void setUpdateDataChanged(boolean bUpdateDataChanged) {
		m_bUpdateDataChanged = bUpdateDataChanged;
	}

	public boolean isUpdatingDataChanged() {
		return m_bUpdateDataChanged;
	}

	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		m_treePanel.setEditable(bEditable);
	}

	public void setDefaultAction(Action actDefault) {
		super.setDefaultAction(actDefault);
		m_treePanel.setDefaultAction(actDefault);
	}

	/**
	 * Fails when nothing is selected and the selection is not optional, or when the first selected
	 * object is not an accepted SimpleObject; an empty tree selection still counts as empty even
	 * if m_selectedObject is set.
	 */
	public boolean validateData() {
		Object[] aSelectedObjects = m_treePanel.getSelectedObjects();

		// An empty tree selection or a cleared m_selectedObject passes only when the selection is
		// optional; otherwise it falls through to the error below.
		if ((0 == aSelectedObjects.length) || (null == m_selectedObject)) {
			if (m_bOptional) {
				return true;
			}
		} else if (aSelectedObjects[0] instanceof SimpleObject) {
			SimpleObject simpleObj = (SimpleObject) aSelectedObjects[0];

			if (m_selectableObjectsFilter.accept(simpleObj)) {
				String aliasName = getAliasName();
				if (null != aliasName) {
					// The trimmed alias is written back to the field, so " t1 " is stored as "t1"
					// and passes, while " my alias " becomes "my alias" and is refused for its
					// inner blank.
					aliasName = aliasName.trim();
					aliasnameField.setText(aliasName);
					// An empty alias is allowed here; only a non-empty alias with a space is
					// rejected.
					if (aliasName.length() > 0 && aliasName.contains(" ")) {
						MessageUtil.displayMessage(newbundle.getString("TableSelector.Error.RefuseBlank.txt"), //$NON-NLS-1$
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
				return true;
			}
		}

		// getSelectedObject returned an invalid result
		String errorMessage;

		if (m_invalidObjectSelectedErrorMessage != null) {
			errorMessage = m_invalidObjectSelectedErrorMessage;
		} else {
			String sMessageKey = "ObjectSelectorPanel.Error.TableSelectionRequired.txt";
			errorMessage = bundle.getString(sMessageKey);
		}
		MessageUtil.displayMessage(errorMessage, JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/**
	 * Nothing is loaded into a store; the method only sets the populated flag once.
	 */
	public void populateStore() throws MdException, RemoteException {
		if (isStorePopulated()) {
			return;
		}
		setStorePopulated(true);
	}

	public void moveDataToView() throws MdException, RemoteException {
		// The trees are refreshed first so filters and models set before the tab was shown take
		// effect before the object is selected in them.
		m_treePanel.refreshTrees();

		if (m_selectedObject != null) {
			// Ensure selecting the objects in the trees does not fire selection
			// changed events
			setListeningForChanges(false);

			try {
				selectObjectInTrees(m_selectedObject);
				m_txtSelection.setText(m_selectedObject.getName());

				if (m_sourceTable != null) {
					aliasnameField.setText(m_sourceTable.getAliasName());
					// An empty stored alias falls back to the table's own name, so the alias field
					// is never left blank for an existing source.
					if (m_sourceTable.getAliasName().length() == 0)
						aliasnameField.setText(m_sourceTable.getAliasedTable().getTableName(false));
				}
			} finally {
				// Listening is restored in finally so a failing selection or lookup does not leave
				// the tab deaf to user clicks.
				setListeningForChanges(true);
			}
		}
	}

	public void moveDataToStore() throws MdException, RemoteException {
		// Only the first selected object is kept, cast directly to SimpleObject; an empty
		// selection clears m_selectedObject.
		Object[] aSelectedObjects = m_treePanel.getSelectedObjects();

		if (0 == aSelectedObjects.length) {
			m_selectedObject = null;
		} else {
			m_selectedObject = (SimpleObject) aSelectedObjects[0];
		}

		// Storing the selection counts as saving it, so the changed flag is reset.
		setDataChanged(false);
	}

	public boolean doDataExchange(boolean bSaveToModel) throws MdException, RemoteException {
		// A load call moves data to the view only the first time; a save call moves the tree
		// selection into m_selectedObject every time. The result is always true.
		if (!bSaveToModel) {
			// Make sure we do this only once
			if (!m_bDoDataExchanged) {
				m_bDoDataExchanged = true;
				moveDataToView();
				populateStore();
			}
		} else {
			moveDataToStore();
		}
		return true;
	}

	public void updateWorkspaceUIComponents(boolean bActive) {
		// Don't need to do anything in this method
	}

	/**
	 * Stores the current selection before leaving the page, showing metadata and remote errors
	 * instead of propagating them.
	 */
	public void onNext() {
		try {
			moveDataToStore();
		} catch (MdException e) {
			MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
		} catch (RemoteException re) {
			Workspace.handleRemoteException(re);
		}
	}

	public void saveSettingsAndCleanUp() {
		m_treePanel.dispose();
	}

	/**
	 * A null object becomes an empty array, which clears the selection in the inventory trees.
	 */
	private void selectObjectInTrees(SimpleObject selectedObject) {
		SimpleObject[] aSelectedObjects;
		if (selectedObject != null) {
			aSelectedObjects = new SimpleObject[] { selectedObject };
		} else {
			aSelectedObjects = new SimpleObject[0];
		}

		m_treePanel.setSelectedObjects(aSelectedObjects);

		// Clear the job tables selection when no object is selected
		if (aSelectedObjects.length <= 0) {
			m_treePanel.m_jobTablesTree.getTreeTables().clearSelection();
		}
	}

	/**
	 * Clears the stored selection, both text fields and the tree selections together, so no stale
	 * alias stays behind a removed table.
	 */
	protected class cClearAction extends WsAbstractAction {
		public cClearAction() {
			super(bundle, "ObjectSelectorPanel.Action.Clear", 0); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent e) {
			m_selectedObject = null;
			m_txtSelection.setText(""); //$NON-NLS-1$
			aliasnameField.setText("");
			selectObjectInTrees(null);
		}
	}

	class cTreeSelectionListener implements WsSelectionChangedListener {
		public void selectionChanged(WsSelectionChangedEvent ev) {
			// Selections made by moveDataToView with listening switched off are ignored here.
			if (!isListeningForChanges()) {
				return;
			}
			if (m_bUpdateDataChanged) {
				setDataChanged(true);
			}
			// The field is cleared first, so a multiple, non-SimpleObject or rejected selection
			// leaves it empty while m_selectedObject keeps its earlier value.
			m_txtSelection.setText(""); //$NON-NLS-1$

			IBaseTree sourceTree = (IBaseTree) ev.getSource();
			Object[] aObjects = sourceTree.getSelectedObjects();

			if ((aObjects.length == 1) && (aObjects[0] instanceof SimpleObject)) {
				SimpleObject selectedObject = (SimpleObject) aObjects[0];

				if (m_selectableObjectsFilter.accept(selectedObject)) {
					m_txtSelection.setText(selectedObject.getName());
					m_selectedObject = selectedObject;

					// The stored alias comes back only when the user reselects the source's own
					// table, compared by ID; any other table starts with a blank alias.
					if (m_sourceTable != null
							&& m_sourceTable.getAliasedTable().getID().equals(m_selectedObject.getID())) {
						aliasnameField.setText(m_sourceTable.getAliasName());
					} else {
						aliasnameField.setText("");
					}

					// Status text is set only for selections in the job tables tree, whose model
					// is the custom palette model.
					if (sourceTree.getModel() instanceof CustomedTabbedTreePanel.cTablesPaletteTreeModel) {
						String sStatusText = ""; //$NON-NLS-1$
						try {
							String sObjectName = selectedObject.getName();
							String sPublicType = selectedObject.getPublicType();
							TypeDescriptorInterface typeInterface = Workspace.getWorkspace().getUserContext()
									.getAuthServer().getTypeDescriptor(sPublicType);
							String sPublicTypeForStatusText = sPublicType;
							if (typeInterface != null) {
								sPublicTypeForStatusText = typeInterface.getType();
							}

							// A checked-out object's status names the user holding it; otherwise
							// it shows just the name and type.
							String sUserName = CMMetadataUtil.getLockedByName(selectedObject);
							if (sUserName != null) {
								sStatusText = abstractbundle.formatString("AbstractBaseTree.ObjectCheckedOutBy.fmt", //$NON-NLS-1$
										sObjectName, sPublicTypeForStatusText, sUserName);
							} else {
								sStatusText = abstractbundle.formatString("AbstractBaseTree.ObjectNameAndPublicType.fmt", //$NON-NLS-1$
										sObjectName, sPublicTypeForStatusText);
							}
						} catch (Exception exception) {
							// Ignore exceptions when determining the status
							// text.
						}

						// If looking up the type or lock fails, the status line is still set, to
						// the empty string.
						Workspace.getWorkspace().setStatusText(sStatusText);
					}
				}
			}
		}
	}

	/**
	 * Adds a job tables tab to the inventory tabs and routes selection, listeners and the default
	 * action to whichever tree is involved.
	 */
	private class CustomedTabbedTreePanel extends TabbedTreePanel {
		private cTablesPaletteTreePanel m_jobTablesTree;
		private String TITLE = newbundle.getString("TableSelector.JobTables.Title.txt"); //$NON-NLS-1$

		public CustomedTabbedTreePanel(UserContextInterface userContext, boolean showColumnSortOption,
				boolean allowMultiSelection) {
			super(userContext, showColumnSortOption, allowMultiSelection);
			initJobTables();
		}

		public void addSelectionChangedListener(WsSelectionChangedListener lsnr) {
			super.addSelectionChangedListener(lsnr);

			// The same listener serves both the inventory trees and the job tables tree, so
			// cTreeSelectionListener reads the tree from the event source.
			m_jobTablesTree.addTreeSelectionListener(lsnr);
		}

		public Object[] getSelectedObjects() {
			// The job tables tab is the only cWAPropertyTab, so its type identifies it; other tabs
			// use the inventory selection.
			if (getTabbedPanel().getSelectedTab() instanceof cWAPropertyTab) {
				return m_jobTablesTree.getTreeTables().getSelectedObjects();
			}

			return super.getSelectedObjects();
		}

		public void setSelectedObjects(Object[] aObjects) {
			super.setSelectedObjects(aObjects);

			// An object the inventory does not show, such as a work table, is selected in the job
			// tables tree, and that tab is shown, as getSelectedObjects reads that tree only then.
			if (aObjects.length > 0 && super.getSelectedObjects().length == 0) {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) m_jobTablesTree.getTreeTables().getModel().getRoot();
				for (int i = 0; i < root.getChildCount(); i++) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
					if (((ITable) node.getUserObject()).getID().equals(((SimpleObject) aObjects[0]).getID())) {
						m_jobTablesTree.getTreeTables().setSelectionPath(new TreePath(node.getPath()));
						// The tab is switched as well as the tree selection, since
						// getSelectedObjects reads the job tables tree only while that tab is
						// selected.
						getTabbedPanel().setSelectedTab(TITLE);
					}
				}
			}
		}

		private void initJobTables() {
			// Without a transform there is no job to list tables from, so the job tables tab is
			// not added.
			if (m_transform == null) {
				return;
			}

			// The model starts empty and is filled from getAllTables before the tree panel is
			// built on it.
			cTablesPaletteTreeModel mdlTableView = new cTablesPaletteTreeModel(new ITable[0]);
			mdlTableView.addTables(getAllTables());

			m_jobTablesTree = new cTablesPaletteTreePanel(mdlTableView);

			cWAPropertyTab mainPanel = new cWAPropertyTab();
			mainPanel.setLayout(new BorderLayout());
			mainPanel.add(m_jobTablesTree, BorderLayout.CENTER);

			getTabbedPanel().addTab(TITLE, mainPanel);
		}

		public void setDefaultAction(Action actDefault) {
			super.setDefaultAction(actDefault);

			m_jobTablesTree.getTreeTables().setUserDefaultAction(actDefault);
		}

		/**
		 * Collects the job's physical tables other than work tables, then the work tables among
		 * this transform's own data sources, in that order.
		 */
		private ITable[] getAllTables() {
			List tables = new ArrayList();

			IDataObject[] jobObjs = m_transform.getJob().getDataObjects();
			for (int i = 0; i < jobObjs.length; i++) {
				// Work tables are skipped here, so a work table is listed only when it is one of
				// this transform's sources.
				if (jobObjs[i] instanceof IPhysicalTable && !(jobObjs[i] instanceof IWorkTable))
					tables.add(jobObjs[i]);
			}

			IDataObject[] sor = m_transform.getDataSources();
			for (int i = 0; i < sor.length; i++) {
				if (sor[i] instanceof IWorkTable)
					tables.add(sor[i]);
			}

			// The untyped list is copied into an ITable array, as the model expects; each added
			// element is already a physical table or a work table.
			ITable[] results = new ITable[tables.size()];
			for (int i = 0; i < results.length; i++) {
				results[i] = (ITable) tables.get(i);
			}
			return results;
		}

		/**
		 * Empty subclass used as a marker type, so getSelectedObjects can recognize the job tables
		 * tab.
		 */
		class cWAPropertyTab extends WAPropertyTab {

		}

		class cTablesPaletteTreePanel extends TablesPaletteTreePanel {
			public cTablesPaletteTreePanel(TablesPaletteTreeModel mdlTree) {
				super(mdlTree);
			}

			/**
			 * Exposes the protected tree so the outer panel can read and set its selection,
			 * default action and model.
			 */
			public TablesPaletteTree getTreeTables() {
				return m_treeTables;
			}

			/**
			 * Lays out only the scroll pane holding the tree.
			 */
			protected void layoutWidgets() {
				setLayout(new BorderLayout());
				add(m_scrTablesTree, BorderLayout.CENTER);
			}
		}

		private class cTablesPaletteTreeModel extends TablesPaletteTreeModel {
			public cTablesPaletteTreeModel(ITable[] tables) {
				super(tables);
			}

			/**
			 * Adds each ITable as a leaf under the root; any other data object is dropped without
			 * a node.
			 */
			public void addTable(IDataObject oTable) {
				ITreeNode rootNode = (ITreeNode) getRoot();
				cTableNode tableNode;

				if (oTable instanceof ITable) {
					tableNode = new cTableNode(this, (ITable) oTable);
					tableNode.setAllowsChildren(false);

					addChild(tableNode, rootNode);
				}
			}

		}
	}

	/**
	 * The source's table as the selector's selected object: its id, name and public type, as the
	 * trees find and show it.
	 */
	private static class TableObject implements SimpleObject {
		private final ITable m_table;

		TableObject(ITable table) {
			m_table = table;
		}

		/**
		 * The ID is what the trees and cTreeSelectionListener match on when relating this object
		 * to the source's table.
		 */
		public String getID() {
			return m_table.getID();
		}

		public String getName() {
			return m_table.getName();
		}

		/**
		 * Always reports the "Table" public type, the same type string configureSelectionType
		 * passes to the selectable filter.
		 */
		public String getPublicType() {
			return "Table";
		}

		public boolean isPublicObject() {
			return true;
		}
	}
}
