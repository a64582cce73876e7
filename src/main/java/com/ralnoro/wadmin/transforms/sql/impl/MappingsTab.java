/*
 * Builds and drives a Swing tab that edits how the source columns of an SQL select-results
 * container map to its target columns. It shows a source column table, a mappings panel and a
 * target column table, held in two nested split panes. A Configuration passed at construction
 * decides which menus, toolbar buttons, editable cells and set-operator checkboxes exist.
 * moveDataToView fills the three table models from the container and has to run before the tab
 * shows data; after that a model listener keeps the source and target table lists, labels and
 * action states in step with model events, and selection changes all lead back to updateActions.
 * Edits go to the job model inside compound undoables, and saveSettingsAndCleanUp stores table and
 * divider settings and unregisters the listeners.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IFilter;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.IMappingsContainer;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.wadmin.visuals.common.ColumnsTab;
import com.ralnoro.wadmin.visuals.common.MappingsModel;
import com.ralnoro.wadmin.visuals.common.SourceColumnsTableModel;
import com.ralnoro.wadmin.visuals.common.TargetColumnsTableModel;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsTable;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.workspace.WsUIUtilities;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.swing.visuals.tableview.TableRowModelEvent;
import com.ralnoro.wadmin.visuals.common.TableUIUtilities;
import com.ralnoro.workspace.WsDefaultTableRowModel;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTableRowModelEvent;
import com.ralnoro.workspace.WsTableRowModelListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import com.ralnoro.workspace.WsDropMenuTableCellEditor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsColumnMetadataUtil;
import com.ralnoro.workspace.WsObjectSelectionEvent;
import com.ralnoro.workspace.WsObjectSelectionListener;
import com.ralnoro.workspace.WsUndoManager;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.undo.UndoManager;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WsMapping;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.visuals.objectselector.ObjectsSelectorPanel;
import java.rmi.RemoteException;
import java.util.ArrayList;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IReflectiveObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.job.IExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.SelectResultsContainer;
import com.ralnoro.wadmin.transforms.sql.editor.INavigationListener;
import com.ralnoro.wadmin.transforms.sql.editor.NavigationEvent;
import com.ralnoro.wadmin.transforms.sql.editor.SQLExpressionActions;
import com.ralnoro.wadmin.visuals.common.ExpressionBuilderTab;
import com.ralnoro.wadmin.visuals.common.ModelUndoManager;
import com.ralnoro.wadmin.visuals.common.TablesPaletteTreeModel;
import java.util.Arrays;
import javax.swing.undo.AbstractUndoableEdit;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import java.awt.Cursor;
import javax.swing.SwingUtilities;
import javax.swing.JTable;

/**
 * Holds three coordinated views of one container (source columns, mappings, target columns) plus
 * the set-operator panel and the lazily built columns view. All of them share the selected source
 * and target table state kept in the fields below.
 */
public class MappingsTab extends WAPropertyTab {

	/**
	 * Configuration properties for the mappings tab
	 */
	public static class Configuration
	{
        /**
         * Codes for the four expression actions. isActionHidden compares against these, and
         * addActionToMenu leaves out any action whose code is in the hidden array, both in the
         * toolbar drop menu and in the target table popup.
         */
        public static final int CHOOSE_COLUMNS_ACTION    = 0;
        public static final int CASE_ACTION              = 1;
        public static final int SUBQUERY_ACTION          = 2;
        public static final int ADVANCED_ACTION          = 3;

		/**
		 * Codes for getPropagationActionsVisible: ALL builds the full nested propagate menus,
		 * SOURCE_TO_TARGET builds three flat source-to-target items, and NO_PROPAGATION_ACTIONS
		 * leaves the propagate drop menu empty and keeps every propagate button off the toolbar.
		 */
		public static final int ALL_PROPAGATION_ACTIONS = 0;
		public static final int SOURCE_TO_TARGET_PROPAGATION_ACTIONS = 1;
		public static final int NO_PROPAGATION_ACTIONS = 2;

		/**
		 * Many of these values are read only while MappingsTab builds its actions, menus and
		 * tables, so they should be set before the Configuration is passed to the MappingsTab
		 * constructor; a later setter call does not rebuild menus that already exist.
		 */
		private boolean m_bSetOperatorSpecificsEnabled = false;
		private boolean m_bMultipleSourceTablesEnabled = false;
		private boolean m_bMultipleTargetTablesEnabled = false;
		private boolean m_bDragMultipleSourceColumnsEnabled = true;
		private boolean m_bDragMultipleTargetColumnsEnabled = true;
		private int m_ePropagationActionsVisible = ALL_PROPAGATION_ACTIONS;
		private boolean m_bSettingsActionVisible = true;
		private boolean m_bExpressionActionsVisible = true;
		private boolean m_bUseSQLSyntax = false;
		/**
		 * Indexes of columns removed from the source and target WsTables when they are created; by
		 * default the source table hides its table and description columns and the target table
		 * hides its sort-order and summary-role columns.
		 */
		private int[] m_aHiddenColumnsInSourceColumnsTable = new int[] { SourceColumnsTableModel.TABLE_COLUMN, SourceColumnsTableModel.DESCRIPTION_COLUMN } ;
		private int[] m_aHiddenColumnsInTargetColumnsTable = new int[] { TargetColumnsTableModel.SORT_ORDER_COLUMN, TargetColumnsTableModel.SUMMARY_ROLE_COLUMN } ;
		/**
		 * By default the case and subquery actions are hidden, so the expression menus offer only
		 * choose-columns and advanced unless a caller passes a different array.
		 */
		private int[] m_aHiddenExpressionActions = new int[]{
			CASE_ACTION,
            SUBQUERY_ACTION };
		/**
		 * The default labels come from the shared bundle field of the outer class, which is static
		 * and so is already loaded when a Configuration is created.
		 */
		private String m_sSourceTableLabel = bundle.getString( "MappingsTab.Label.SourceTable.txt");
		private String m_sTargetTableLabel = bundle.getString( "MappingsTab.Label.TargetTable.txt");
		/**
		 * Prefix for the application-defaults keys that store table settings
		 * (".SourceColumnsTable", ".TargetColumnsTable") and divider positions
		 * (".OuterLocation.x", ".InnerLocation.x"); two tabs with different prefixes keep separate
		 * settings.
		 */
		private String m_sSettingsKeyPrefix = "MappingsTab";
		/**
		 * Source tables are read-only and target tables are editable by default. These flags gate
		 * the delete, new-column, import and move menu items and the column editability in the
		 * table models.
		 */
		private boolean m_bSourceTablesEditable = false;
		private boolean m_bTargetTablesEditable = true;
		/**
		 * The default filter passes only mappings whose isOrdinary returns true. The same filter
		 * object is handed to both the target columns model and the mappings model, so they agree
		 * on which mappings exist.
		 */
		private IFilter m_filter = new OrdinaryMappingsFilter();

		public Configuration()
		{
		}

		public void setSetOperatorSpecificsEnabled( boolean bEnabled)
		{
			m_bSetOperatorSpecificsEnabled = bEnabled;
		}

		public boolean isSetOperatorSpecificsEnabled()
		{
			return m_bSetOperatorSpecificsEnabled;
		}

		public void setMultipleSourceTablesEnabled( boolean bEnabled)
		{
			m_bMultipleSourceTablesEnabled = bEnabled;
		}

		public boolean isMultipleSourceTablesEnabled()
		{
			return m_bMultipleSourceTablesEnabled;
		}

		public void setMultipleTargetTablesEnabled( boolean bEnabled)
		{
			m_bMultipleTargetTablesEnabled = bEnabled;
		}

		public boolean isMultipleTargetTablesEnabled()
		{
			return m_bMultipleTargetTablesEnabled;
		}

		public void setDragMultipleSourceColumnsEnabled( boolean bEnabled)
		{
			m_bDragMultipleSourceColumnsEnabled = bEnabled;
		}

		public boolean isDragMultipleSourceColumnsEnabled()
		{
			return m_bDragMultipleSourceColumnsEnabled;
		}

		public void setDragMultipleTargetColumnsEnabled( boolean bEnabled)
		{
			m_bDragMultipleTargetColumnsEnabled = bEnabled;
		}

		public boolean isDragMultipleTargetColumnsEnabled()
		{
			return m_bDragMultipleTargetColumnsEnabled;
		}

		public void setPropagationActionsVisible( int ePropagationActionsVisible)
		{
			m_ePropagationActionsVisible = ePropagationActionsVisible;
		}

		public int getPropagationActionsVisible()
		{
			return m_ePropagationActionsVisible;
		}

		public void setSettingsActionVisible( boolean bVisible)
		{
			m_bSettingsActionVisible = bVisible;
		}

		public boolean isSettingsActionVisible()
		{
			return m_bSettingsActionVisible;
		}

		public void setExpressionActionsVisible( boolean bVisible)
		{
			m_bExpressionActionsVisible = bVisible;
		}

		public boolean isExpressionActionsVisible()
		{
			return m_bExpressionActionsVisible;
		}

		/**
		 * Stores the array by reference without copying; a caller that changes the array
		 * afterwards changes which actions count as hidden for any menu built later.
		 */
		public void setHiddenExpressionActions( int[] aHiddenExpressionActions)
		{
			m_aHiddenExpressionActions = aHiddenExpressionActions;
		}

		public int[] getHiddenExpressionActions()
		{
			return m_aHiddenExpressionActions;
		}

		/**
		 * Linear scan of the hidden list. With the default array {CASE_ACTION, SUBQUERY_ACTION},
		 * isActionHidden(SUBQUERY_ACTION) returns true and isActionHidden(ADVANCED_ACTION) returns
		 * false. An empty array hides nothing.
		 */
		public boolean isActionHidden( int eAction)
		{
			for( int iAction=0; iAction < m_aHiddenExpressionActions.length; iAction++)
			{
				if( m_aHiddenExpressionActions[ iAction] == eAction)
				{
					return true;
				}
			}

			return false;
		}

		public void setUseSQLSyntax( boolean bUseSQLSyntax)
		{
			m_bUseSQLSyntax = bUseSQLSyntax;
		}

		public boolean isUsingSQLSyntax()
		{
			return m_bUseSQLSyntax;
		}

		/**
		 * These indexes are passed one by one to WsTable.removeColumn in createSourceColumnsTable,
		 * before saved table settings are restored.
		 */
		public void setHiddenColumnsInSourceColumnsTable( int[] aHiddenColumnIndexes)
		{
			m_aHiddenColumnsInSourceColumnsTable = aHiddenColumnIndexes;
		}

		public int[] getHiddenColumnsInSourceColumnsTable()
		{
			return m_aHiddenColumnsInSourceColumnsTable;
		}

		public void setHiddenColumnsInTargetColumnsTable( int[] aHiddenColumnIndexes)
		{
			m_aHiddenColumnsInTargetColumnsTable = aHiddenColumnIndexes;
		}

		public int[] getHiddenColumnsInTargetColumnsTable()
		{
			return m_aHiddenColumnsInTargetColumnsTable;
		}

		public void setSourceTableLabel( String sLabel)
		{
			m_sSourceTableLabel = sLabel;
		}

		public String getSourceTableLabel()
		{
			return m_sSourceTableLabel;
		}

		public void setTargetTableLabel( String sLabel)
		{
			m_sTargetTableLabel = sLabel;
		}

		public String getTargetTableLabel()
		{
			return m_sTargetTableLabel;
		}

		public void setSettingsKeyPrefix( String sKeyPrefix)
		{
			m_sSettingsKeyPrefix = sKeyPrefix;
		}

		public String getSettingsKeyPrefix()
		{
			return m_sSettingsKeyPrefix;
		}

		public void setSourceTablesEditable( boolean bEditable)
		{
			m_bSourceTablesEditable = bEditable;
		}

		public boolean isSourceTablesEditable()
		{
			return m_bSourceTablesEditable;
		}

		public void setTargetTablesEditable( boolean bEditable)
		{
			m_bTargetTablesEditable = bEditable;
		}

		public boolean isTargetTablesEditable()
		{
			return m_bTargetTablesEditable;
		}

		/**
		 * Whatever filter is set here has to accept IMapping objects, since the default
		 * implementation casts each object it is given to IMapping.
		 */
		public void setMappingsFilter( IFilter filter)
		{
			m_filter = filter;
		}

		public IFilter getMappingsFilter()
		{
			return m_filter;
		}
	}

	/**
	 * newbundle holds strings specific to this SQL variant of the tab (the all-fields and
	 * distinct-rows toggles and the select-all warning); bundle holds the strings shared with the
	 * common mappings tab and is used everywhere else.
	 */
	private static final WAdminResource newbundle
			= WAdminResource.getBundle( MappingsTab.class);
	private static final WAdminResource bundle
			= WAdminResource.getBundle( com.ralnoro.wadmin.visuals.common.MappingsTab.class);

	/**
	 * Size limits for the tables, the mappings panel and the whole tab. The same values appear as
	 * plain literals in createSourceColumnsTable, createTargetColumnsTable, createMappingsPanel,
	 * layoutComponents and doLayout, so the two need to be kept in step when sizes change.
	 */
	private static final int MIN_TABLE_WIDTH = 50;
	private static final int MIN_TABLE_HEIGHT = 100;
	private static final int PREF_TABLE_WIDTH = 150;
	private static final int PREF_TABLE_HEIGHT = 200;
	private static final int MIN_MAPPINGS_WIDTH = 20;
	private static final int MIN_MAPPINGS_HEIGHT = 100;
	private static final int PREF_MAPPINGS_WIDTH = 50;
	private static final int PREF_MAPPINGS_HEIGHT = 200;
	private static final int MIN_WIDTH = 120;
	private static final int MEDIUM_WIDTH = 320;
	private static final int PREF_WIDTH = 350;

	/**
	 * Direction codes matching what moveSelectedTargetColumns accepts: 0 moves the selection up
	 * and 1 moves it down. The move actions pass the literal values.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;

	/**
	 * The container whose mappings are edited. Its model is cast to DesignTimeJobModel in the
	 * constructor, so the tab can only be built for containers that live in a design-time job
	 * model.
	 */
	private ISelectResultsContainer m_container;
	private DesignTimeJobModel m_mdlJob;

	private SourceColumnsTableModel m_mdlSourceColumns;
	private TargetColumnsTableModel m_mdlTargetColumns;
	private MappingsModel m_mdlMappings;
	/**
	 * m_aSourceTableEditables and m_aTargetTableEditables run parallel to the table arrays: entry
	 * i says whether table i may be edited. They stay null until moveDataToView or a model event
	 * recomputes them.
	 */
	private ITable[] m_aSourceTables;
	private boolean[] m_aSourceTableEditables;
	private ITable[] m_aTargetTables;
	private boolean[] m_aTargetTableEditables;

	/**
	 * Fixed for the life of the tab; read during construction and again by updateActions, the
	 * refresh methods and the model listener.
	 */
	private Configuration m_configuration;

	/**
	 * Both checkboxes and their panel exist only when set-operator specifics are enabled;
	 * otherwise they stay null, which is why stopCellEditing null-checks m_ckbAllFields.
	 */
	private JCheckBox m_ckbAllFields;
	private JCheckBox m_ckbDistinctRows;
	private JPanel m_pnlSetOperatorSpecifics;

	private JToolBar m_barTools;

	private JSplitPane m_spltInner;
	private JSplitPane m_spltOuter;

	/**
	 * Scroll pane around the columns view shown instead of the mapping editor while all-fields is
	 * selected; built lazily by createColumnsTab.
	 */
	private JScrollPane m_columnsTab;

	private WsTable m_tblSourceColumns;
	private JScrollPane m_scrSourceColumns;
	private JLabel m_lblSourceTables;
	private WAComboBox m_cmbSourceTables;
	private JLabel m_lblSourceTable;
	private JButton m_btnExpandSourcePanel;
	private JButton m_btnCollapseSourcePanel;
	private JToolBar m_pnlSourceLabel;
	private JPanel m_pnlSource;
	private JPopupMenu m_mnuSourceTablePopup;
	private JPopupMenu m_mnuSourceViewportPopup;

	private WsTable m_tblTargetColumns;
	private JScrollPane m_scrTargetColumns;
	private JLabel m_lblTargetTables;
	private WAComboBox m_cmbTargetTables;
	private JLabel m_lblTargetTable;
	private JButton m_btnExpandTargetPanel;
	private JButton m_btnCollapseTargetPanel;
	private JToolBar m_pnlTargetLabel;
	private JPanel m_pnlTarget;
	private JPopupMenu m_mnuTargetTablePopup;
	private JPopupMenu m_mnuTargetViewportPopup;

	private TableMappingsPanel m_pnlMappings;
	private JPanel m_pnlCenterLabel;
	private JPanel m_pnlCenter;
	private JPopupMenu m_mnuMappingsPopup;
	private JPopupMenu m_mnuExpressionsPopup;

	private WsAbstractAction m_actPropagate;
	private WsDropMenuAction m_actPropagateDropMenu;
	private WsAbstractAction m_actToTargets;
	private WsAbstractAction m_actToTargetsFromSources;
	private WsAbstractAction m_actToTargetsFromBeginning;
	private WsAbstractAction m_actToTargetsFromEnd;
	private WsAbstractAction m_actToSources;
	private WsAbstractAction m_actToSourcesFromTargets;
	private WsAbstractAction m_actToSourcesFromBeginning;
	private WsAbstractAction m_actToSourcesFromEnd;

	private WsAbstractAction m_actFromTargets;
	private WsAbstractAction m_actFromTargetsToSources;
	private WsAbstractAction m_actFromTargetsToBeginning;
	private WsAbstractAction m_actFromTargetsToEnd;
	private WsAbstractAction m_actFromSources;
	private WsAbstractAction m_actFromSourcesToTargets;
	private WsAbstractAction m_actFromSourcesToBeginning;
	private WsAbstractAction m_actFromSourcesToEnd;
	private WsAbstractAction m_actSelectedTargetColumns;
	private WsAbstractAction m_actSelectedTargetColumnsToSources;
	private WsAbstractAction m_actSelectedTargetColumnsToBeginning;
	private WsAbstractAction m_actSelectedTargetColumnsToEnd;
	private WsAbstractAction m_actSelectedSourceColumns;
	private WsAbstractAction m_actSelectedSourceColumnsToTargets;
	private WsAbstractAction m_actSelectedSourceColumnsToBeginning;
	private WsAbstractAction m_actSelectedSourceColumnsToEnd;
	private WsAbstractAction m_actUpdateSelectedTargetColumns;
	private WsAbstractAction m_actUpdateSelectedTargetColumnsToSources;
	private WsAbstractAction m_actUpdateSelectedTargetColumnsToBeginning;
	private WsAbstractAction m_actUpdateSelectedTargetColumnsToEnd;
	private WsAbstractAction m_actUpdateSelectedSourceColumns;
	private WsAbstractAction m_actUpdateSelectedSourceColumnsToTargets;
	private WsAbstractAction m_actUpdateSelectedSourceColumnsToBeginning;
	private WsAbstractAction m_actUpdateSelectedSourceColumnsToEnd;
	private WsAbstractAction m_actMapAll;
	private WsAbstractAction m_actMapSelected;
	private WsDropMenuAction m_actSettings;
	private WsAbstractToggleAction m_actIncludeTransformationInPropagation;
	private WsAbstractToggleAction m_actIncludeTransformationInMapping;
	private WsAbstractToggleAction m_actIncludeColumnsInPropagation;
	private WsAbstractToggleAction m_actIncludeColumnsInMapping;
	private WsAbstractAction m_actSaveCurrentSourceColumnOrder;
	private WsAbstractAction m_actNewColumn;
	private WsAbstractAction m_actImportColumns;
	private WsAbstractAction m_actMoveUp;
	private WsAbstractAction m_actMoveDown;
	private WsAbstractAction m_actSaveCurrentTargetColumnOrder;
	private WsAbstractAction m_actFixWarningMenu;
	private WsDropMenuAction m_actFixWarningDropMenu;
	private WsAbstractAction m_actFixSourceColumn;
	private WsAbstractAction m_actFixTargetColumn;
	private WsAbstractAction m_actFixExpressionMappings;
	private WsAbstractAction m_actUndo;
	private WsAbstractAction m_actRedo;
	private WsAbstractAction m_actExpression;
	private WsDropMenuAction m_actExpressionDropMenu;
	private WsAbstractAction m_actChooseColumns;
	private WsAbstractAction m_actCase;
	private WsAbstractAction m_actSubquery;
	private WsAbstractAction m_actAdvanced;
	private WsDropMenuAction m_actDelete;
	private WsAbstractAction m_actDeleteSourceColumns;
	private WsAbstractAction m_actDeleteMappings;
	private WsAbstractAction m_actDeleteTargetColumns;
	private WsAbstractAction m_actExpandSourcePanel;
	private WsAbstractAction m_actCollapseSourcePanel;
	private WsAbstractAction m_actExpandTargetPanel;
	private WsAbstractAction m_actCollapseTargetPanel;
	private WsAbstractAction m_actSelectAllSourceColumns;
	private WsAbstractAction m_actSelectAllMappings;
	private WsAbstractAction m_actSelectAllTargetColumns;
	private WsAbstractToggleAction m_actAllFields;
	private WsAbstractToggleAction m_actDistinctRows;

	/**
	 * Kept so saveSettingsAndCleanUp can remove exactly the listeners this tab added; m_lsnrUndo
	 * also marks whether initializeUndo has already run.
	 */
	private ChangeListener m_lsnrUndo;
	private ModelListener m_lsnrModel;

	/**
	 * Created on the first addSQLNavigationListener call; fireNavigationEvent returns early while
	 * it is still null.
	 */
	private List m_lSQLNavigateListeners;
	private boolean m_bSQLNavigateEventsEnabled;

	private Border m_brdrPanel;

	/**
	 * A null selected table means "all tables"; getSelectedSourceTables and
	 * getSelectedTargetTables then return the whole table array.
	 */
	private ITable m_tblSelectedSource;
	private boolean m_bSelectedSourceTableEditable;
	private ITable m_tblSelectedTarget;
	private boolean m_bSelectedTargetTableEditable;

	/**
	 * Expansion state and the divider positions and size saved when a panel is expanded, used to
	 * restore the layout on collapse and by saveSettingsAndCleanUp.
	 */
	private boolean m_bSourcePanelExpanded;
	private boolean m_bTargetPanelExpanded;
	/**
	 * Set once doLayout has placed the dividers, so the initial placement happens only on the
	 * first layout pass.
	 */
	private boolean m_bSplitLocationSet;
	private int m_cxInnerOriginal;
	private int m_cxOuterOriginal;
	private int m_cxDividerSize;

	/**
	 * Looked up lazily by setWaitCursor, because the tab has no root pane until it is added to a
	 * window.
	 */
	private JRootPane m_rootPane;

	/**
	 * The ColumnsTab whose table is shown in m_columnsTab; stopCellEditing uses its table while
	 * all-fields is selected.
	 */
	private ColumnsTab columnsTab;

	/**
	 * Default mappings filter: keeps only mappings that report themselves as ordinary.
	 */
	private static class OrdinaryMappingsFilter implements IFilter
	{
		public boolean pass( Object obj)
		{
			return ( ( IMapping)obj).isOrdinary();
		}
	}

	/**
	 * Uses a default Configuration: single source and target table, source read-only, target
	 * editable, all propagation actions shown.
	 */
	public MappingsTab( ISelectResultsContainer container)
	{

		this( container, new Configuration());

	}

	/**
	 * m_configuration has to be assigned before initialize runs, because the action constructors
	 * and every create method read it.
	 */
	public MappingsTab( ISelectResultsContainer container, Configuration configuration)
	{

		m_container = container;
		// The cast means the container's model has to be a DesignTimeJobModel; propagation and
		// fix-warning actions go through m_mdlJob.
		m_mdlJob = (DesignTimeJobModel) container.getModel();
		m_configuration = configuration;

		// Navigation events start enabled; fireNavigationEvent still does nothing until a listener
		// registers.
		m_bSQLNavigateEventsEnabled = true;

		initialize();

		setName( bundle.getString( "MappingsTab.Name.txt")); //$NON-NLS-1$
		setHelpProduct( "wdb"); //$NON-NLS-1$
		setHelpTopic( "mapping_tab"); //$NON-NLS-1$

	}

	/**
	 * Builds the components in dependency order and then loads the table lists and starts
	 * listening to the model. It does not load column data; that happens in moveDataToView.
	 */
	protected void initialize()
	{

		// Actions come first because the toolbar, every popup menu and the expression cell editor
		// reference them, and createActions also builds m_mnuExpressionsPopup, which
		// createTargetColumnsTableModel attaches to the cell editor.
		createActions();
		createSetOperatorSpecifics();
		createToolBar();
		createPanelBorder();
		// The source model has to exist before its table, and the table before the panel label,
		// because the label is created as a label for m_tblSourceColumns when only one source
		// table is allowed.
		createSourceColumnsTableModel();
		createSourceColumnsTable();
		createSourceColumnsTablePopupMenu();
		createSourceColumnsViewportPopupMenu();
		createSourcePanelLabel();
		createSourcePanel();
		createTargetColumnsTableModel();
		createTargetColumnsTable();
		createTargetColumnsTablePopupMenu();
		createTargetColumnsViewportPopupMenu();
		createTargetPanelLabel();
		createTargetPanel();
		// The mappings model takes both column models, so it is created only after the source and
		// target models exist.
		createMappingsModel();
		createMappingsPanel();
		createMappingsPopupMenu();
		createCenterPanelLabel();
		createCenterPanel();
		// The inner split holds source and center; the outer split wraps it and adds the target
		// panel, giving source | mappings | target from left to right.
		m_spltInner = createSplitPane( m_pnlSource, m_pnlCenter);
		m_spltInner.setName("inner");
		m_spltOuter = createSplitPane( m_spltInner, m_pnlTarget);
		m_spltOuter.setName("outer");
		// Layout reads the preferred heights of both panel labels, so it runs only after both
		// labels are built.
		layoutComponents();

		// The table arrays are read after layout; they are refreshed later by the model listener
		// whenever sources, targets or joins change.
		m_aSourceTables = getNoSameSourceTables();
		m_aTargetTables = m_container.getTargetTables();

		// Registered last, so no model event reaches the tab before all components exist. It stays
		// registered until saveSettingsAndCleanUp removes it.
		m_lsnrModel = new ModelListener();
		m_container.getModel().addModelListener( m_lsnrModel);

	}

	/**
	 * Creates every action object and wires the drop menus. A drop menu is attached only after all
	 * the actions it lists exist, which keeps each menu item bound to a real action.
	 */
	private void createActions() {
		// Create the propagate actions.
		m_actPropagate = new PropagateAction();

		m_actPropagateDropMenu = new PropagateDropMenuAction();
		m_actToTargets = new ToTargetsAction();
		m_actToTargetsFromSources = new ToTargetsFromSourcesAction();
		m_actToTargetsFromBeginning = new ToTargetsFromBeginningAction();
		m_actToTargetsFromEnd = new ToTargetsFromEndAction();
		m_actToSources = new ToSourcesAction();
		m_actToSourcesFromTargets = new ToSourcesFromTargetsAction();
		m_actToSourcesFromBeginning = new ToSourcesFromBeginningAction();
		m_actToSourcesFromEnd = new ToSourcesFromEndAction();
		m_actFromTargets = new FromTargetsAction();
		m_actFromTargetsToSources = new FromTargetsToSourcesAction();
		m_actFromTargetsToBeginning = new FromTargetsToBeginningAction();
		m_actFromTargetsToEnd = new FromTargetsToEndAction();
		m_actFromSources = new FromSourcesAction();
		m_actFromSourcesToTargets = new FromSourcesToTargetsAction();
		m_actFromSourcesToBeginning = new FromSourcesToBeginningAction();
		m_actFromSourcesToEnd = new FromSourcesToEndAction();
		m_actSelectedTargetColumns = new SelectedTargetColumnsAction();
		m_actSelectedTargetColumnsToSources = new SelectedTargetColumnsToSourcesAction();
		m_actSelectedTargetColumnsToBeginning = new SelectedTargetColumnsToBeginningAction();
		m_actSelectedTargetColumnsToEnd = new SelectedTargetColumnsToEndAction();
		m_actSelectedSourceColumns = new SelectedSourceColumnsAction();
		m_actSelectedSourceColumnsToTargets = new SelectedSourceColumnsToTargetsAction();
		m_actSelectedSourceColumnsToBeginning = new SelectedSourceColumnsToBeginningAction();
		m_actSelectedSourceColumnsToEnd = new SelectedSourceColumnsToEndAction();
		m_actUpdateSelectedTargetColumns = new UpdateSelectedTargetColumnsAction();
		m_actUpdateSelectedTargetColumnsToSources = new UpdateSelectedTargetColumnsToSourcesAction();
		m_actUpdateSelectedTargetColumnsToBeginning = new UpdateSelectedTargetColumnsToBeginningAction();
		m_actUpdateSelectedTargetColumnsToEnd = new UpdateSelectedTargetColumnsToEndAction();
		m_actUpdateSelectedSourceColumns = new UpdateSelectedSourceColumnsAction();
		m_actUpdateSelectedSourceColumnsToTargets = new UpdateSelectedSourceColumnsToTargetsAction();
		m_actUpdateSelectedSourceColumnsToBeginning = new UpdateSelectedSourceColumnsToBeginningAction();
		m_actUpdateSelectedSourceColumnsToEnd = new UpdateSelectedSourceColumnsToEndAction();
		// Built here rather than later because createToolBar adds m_actPropagateDropMenu as a drop
		// button and expects its menu to be in place.
		m_actPropagateDropMenu.setDropMenu(createPropagateDropMenu());
		m_actMapAll = new MapAllAction();
		m_actMapSelected = new MapSelectedColumnsAction();

		// Create the settings actions.
		m_actSettings = new SettingsAction();
		m_actIncludeTransformationInPropagation = new IncludeTransformationInPropagationAction();
		m_actIncludeTransformationInMapping = new IncludeTransformationInMappingAction();
		m_actIncludeColumnsInPropagation = new IncludeColumnsInPropagationAction();
		m_actIncludeColumnsInMapping = new IncludeColumnsInMappingAction();
		m_actSettings.setDropMenu(createSettingsDropMenu());

		// Create the toolbar actions.
		m_actSaveCurrentSourceColumnOrder = new SaveCurrentSourceColumnOrderAction();
		m_actNewColumn = new NewColumnAction();
		m_actImportColumns = new ImportColumnsAction();
		m_actMoveUp = new MoveUpAction();
		m_actMoveDown = new MoveDownAction();
		m_actSaveCurrentTargetColumnOrder = new SaveCurrentTargetColumnOrderAction();

		// Create the context menu actions.
		m_actFixWarningMenu = new FixWarningAction();
		m_actFixWarningDropMenu = new FixWarningDropMenuAction();
		m_actFixSourceColumn = new FixSourceColumnAction();
		m_actFixTargetColumn = new FixTargetColumnAction();
		m_actFixExpressionMappings = new FixExpressionMappingsAction();
		m_actFixWarningDropMenu.setDropMenu(createFixWarningDropMenu());
		m_actUndo = new UndoAction();
		m_actRedo = new RedoAction();

		// Create the actions on the expression dropdown menu.
		m_actExpression = new ExpressionAction();
		m_actExpressionDropMenu = new ExpressionDropMenuAction();
		m_actChooseColumns = new ChooseColumnsAction();
		m_actCase = new CaseAction();
		m_actSubquery = new SubqueryAction();
		m_actAdvanced = new AdvancedAction();
		// Builds m_mnuExpressionsPopup now; createExpressionCellEditor later hands the same popup
		// to the target expression cell editor.
		createExpressionsDropMenu();
		m_actExpressionDropMenu.setDropMenu(m_mnuExpressionsPopup);

		// Create the Set Operator Specifics actions.
		m_actAllFields = new AllFieldsToggleAction();
		m_actDistinctRows = new DistinctRowsToggleAction();

		// Create the panel related actions
		m_actExpandSourcePanel = new ExpandSourcePanelAction();
		m_actCollapseSourcePanel = new CollapseSourcePanelAction();
		m_actExpandTargetPanel = new ExpandTargetPanelAction();
		m_actCollapseTargetPanel = new CollapseTargetPanelAction();

		m_actDelete = new DeleteAction();
		m_actDeleteSourceColumns = new DeleteSourceColumnsAction();
		m_actDeleteMappings = new DeleteMappingsAction();
		m_actDeleteTargetColumns = new DeleteTargetColumnsAction();
		m_actDelete.setDropMenu(createDeleteDropMenu());

		m_actSelectAllSourceColumns = new SelectAllSourceColumnsAction();
		m_actSelectAllMappings = new SelectAllMappingsAction();
		m_actSelectAllTargetColumns = new SelectAllTargetColumnsAction();

		// Register action keys
		ActionMap mapActions = getActionMap();
		// Only the mappings versions of delete and select-all are bound at tab level; the source
		// and target tables get their own delete-key actions in their create methods.
		mapActions.put("delete", m_actDeleteMappings);
		mapActions.put("selectAll", m_actSelectAllMappings);

		// The bindings work whenever focus is anywhere inside the tab, so Delete removes selected
		// mappings and Ctrl+A selects all mappings unless a focused child handles the key first.
		InputMap mapInput = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		mapInput.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK), "selectAll");
	}

	// Propagate Actions
	private JPopupMenu createPropagateDropMenu() {
		// The shape of the menu depends on the configuration. ALL gives eight submenus, each a
		// header action with three concrete variants, split into three groups by separators.
		// SOURCE_TO_TARGET gives three flat source-to-target items, and NO_PROPAGATION_ACTIONS
		// returns an empty menu.
		JPopupMenu mnuDrop = new JPopupMenu();
		int ePropagationActionsVisible = m_configuration.getPropagationActionsVisible();

		if (ePropagationActionsVisible == Configuration.ALL_PROPAGATION_ACTIONS) {
			// Each header action (for example m_actToTargets) has an empty actionPerformed and
			// serves only as the submenu's label; the work is done by the three items added under
			// it.
			JMenu mnuToTargets = WsUIUtilities.createMenu(m_actToTargets);
			mnuToTargets.add(WsUIUtilities.createMenuItem(m_actToTargetsFromSources));
			mnuToTargets.add(WsUIUtilities.createMenuItem(m_actToTargetsFromBeginning));
			mnuToTargets.add(WsUIUtilities.createMenuItem(m_actToTargetsFromEnd));

			JMenu mnuToSources = WsUIUtilities.createMenu(m_actToSources);
			mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromTargets));
			mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromBeginning));
			mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromEnd));

			JMenu mnuFromTargets = WsUIUtilities.createMenu(m_actFromTargets);
			mnuFromTargets.add(WsUIUtilities.createMenuItem(m_actFromTargetsToSources));
			mnuFromTargets.add(WsUIUtilities.createMenuItem(m_actFromTargetsToBeginning));
			mnuFromTargets.add(WsUIUtilities.createMenuItem(m_actFromTargetsToEnd));

			JMenu mnuFromSources = WsUIUtilities.createMenu(m_actFromSources);
			mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
			mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToBeginning));
			mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToEnd));

			JMenu mnuTargetColumns = WsUIUtilities.createMenu(m_actSelectedTargetColumns);
			mnuTargetColumns.add(WsUIUtilities.createMenuItem(m_actSelectedTargetColumnsToSources));
			mnuTargetColumns.add(WsUIUtilities.createMenuItem(m_actSelectedTargetColumnsToBeginning));
			mnuTargetColumns.add(WsUIUtilities.createMenuItem(m_actSelectedTargetColumnsToEnd));

			JMenu mnuSourceColumns = WsUIUtilities.createMenu(m_actSelectedSourceColumns);
			mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
			mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToBeginning));
			mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToEnd));

			JMenu mnuUpdateTargetColumns = WsUIUtilities.createMenu(m_actUpdateSelectedTargetColumns);
			mnuUpdateTargetColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedTargetColumnsToSources));
			mnuUpdateTargetColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedTargetColumnsToBeginning));
			mnuUpdateTargetColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedTargetColumnsToEnd));

			JMenu mnuUpdateSourceColumns = WsUIUtilities.createMenu(m_actUpdateSelectedSourceColumns);
			mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
			mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToBeginning));
			mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToEnd));

			mnuDrop.add(mnuToTargets);
			mnuDrop.add(mnuToSources);
			mnuDrop.add(mnuFromTargets);
			mnuDrop.add(mnuFromSources);
			mnuDrop.addSeparator();
			mnuDrop.add(mnuTargetColumns);
			mnuDrop.add(mnuSourceColumns);
			mnuDrop.addSeparator();
			mnuDrop.add(mnuUpdateTargetColumns);
			mnuDrop.add(mnuUpdateSourceColumns);
		}
		else if (ePropagationActionsVisible == Configuration.SOURCE_TO_TARGET_PROPAGATION_ACTIONS) {
			// Only the source-to-target variants are offered here, matching the buttons
			// createToolBar shows for this setting.
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
		}

		return mnuDrop;
	}

	// Settings Actions
	private JPopupMenu createSettingsDropMenu() {
		// Two pairs of check items: whole-transformation inclusion, then inclusion of the selected
		// target columns. updateActions sets their checked state from the container on each call.
		JPopupMenu mnuDrop = new JPopupMenu();
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeTransformationInPropagation));
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeTransformationInMapping));
		mnuDrop.addSeparator();
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeColumnsInPropagation));
		mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actIncludeColumnsInMapping));
		return mnuDrop;
	}

	private JPopupMenu createDeleteDropMenu() {
		JPopupMenu mnuDrop = new JPopupMenu();

		// Source and target column deletion appear only when the configuration allows editing that
		// side; mapping deletion is always offered.
		if (m_configuration.isSourceTablesEditable()) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actDeleteSourceColumns));
		}

		mnuDrop.add(WsUIUtilities.createMenuItem(m_actDeleteMappings));

		if (m_configuration.isTargetTablesEditable()) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actDeleteTargetColumns));
		}

		return mnuDrop;
	}

	private JPopupMenu createFixWarningDropMenu() {
		JPopupMenu mnuDrop = new JPopupMenu();
		mnuDrop.add(WsUIUtilities.createMenuItem(m_actFixSourceColumn));
		mnuDrop.add(WsUIUtilities.createMenuItem(m_actFixTargetColumn));

		// Reads the field directly instead of isExpressionActionsVisible; the expression-mappings
		// fix is left out when expression actions are hidden.
		if (m_configuration.m_bExpressionActionsVisible) {
			mnuDrop.add(WsUIUtilities.createMenuItem(m_actFixExpressionMappings));
		}

		return mnuDrop;
	}

	private void createExpressionsDropMenu() {
		// The popup is kept in a field because the target expression cell editor reuses the same
		// menu.
		m_mnuExpressionsPopup = new JPopupMenu();

		// Add actions according to the hidden status
		addActionToMenu(Configuration.CHOOSE_COLUMNS_ACTION, m_actChooseColumns, m_mnuExpressionsPopup);
		addActionToMenu(Configuration.CASE_ACTION, m_actCase, m_mnuExpressionsPopup);
		addActionToMenu(Configuration.SUBQUERY_ACTION, m_actSubquery, m_mnuExpressionsPopup);
		addActionToMenu(Configuration.ADVANCED_ACTION, m_actAdvanced, m_mnuExpressionsPopup);
	}

	/**
	 * Returns whether the action was added, so a caller can tell hidden actions apart; the callers
	 * here ignore the result.
	 */
	private boolean addActionToMenu(int eAction, WsAbstractAction action, JComponent menu) {
		if (m_configuration.isActionHidden(eAction)) {
			return false;
		}

		menu.add(WsUIUtilities.createMenuItem(action));
		return true;
	}

	// Set operator specifics
	private void createSetOperatorSpecifics() {
		// Without set-operator specifics the checkboxes and panel stay null and layoutComponents
		// uses the plain toolbar-and-split layout.
		if (!m_configuration.isSetOperatorSpecificsEnabled()) {
			return;
		}

		this.m_ckbAllFields = WsUIUtilities.createCheckBox(m_actAllFields);
		this.m_ckbDistinctRows = WsUIUtilities.createCheckBox(m_actDistinctRows);
		// Both checkboxes are registered with listenForDataChangesTo, inherited from the base tab,
		// so toggling them counts as a data change of the tab.
		listenForDataChangesTo(m_ckbAllFields);
		listenForDataChangesTo(m_ckbDistinctRows);

		m_pnlSetOperatorSpecifics = new JPanel(new GridBagLayout());
		// Distinct rows sits in row 0 and all fields in row 1, both in column 0.
		m_pnlSetOperatorSpecifics.add(m_ckbDistinctRows, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_pnlSetOperatorSpecifics.add(m_ckbAllFields, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// Empty panels with full weight fill the rest of each row so the checkboxes stay packed at
		// the left.
		m_pnlSetOperatorSpecifics.add(new JPanel(), new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		m_pnlSetOperatorSpecifics.add(new JPanel(), new GridBagConstraints(1, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		m_pnlSetOperatorSpecifics.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.controlShadow));
	}

	/**
	 * Header action for the propagate submenus in the column table popups; performing it does
	 * nothing.
	 */
	private class PropagateAction extends WsAbstractAction {
		public PropagateAction() {
			super(bundle, "MappingsTab.Action.Propagate", 256);
			setIcon(AppIconFactory.getInstance().getIconForAction("Actions:PropagateColumns"));
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

   /**
    * Any change in source row selection re-evaluates action states, since many actions depend on
    * whether source columns are selected.
    */
   private class SourceColumnsSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent ev) {
         updateActions();
      }
   }

   private class SourceColumnsTablePopupListener implements WsPopupMenuRequestListener {
      public void popupMenuRequested(MouseEvent ev) {
         m_mnuSourceTablePopup.show(m_tblSourceColumns, ev.getX(), ev.getY());
      }
   }

   private class SourceColumnsViewportPopupListener implements WsPopupMenuRequestListener {
      public void popupMenuRequested(MouseEvent ev) {
         m_mnuSourceViewportPopup.show(m_tblSourceColumns, ev.getX(), ev.getY());
      }
   }

    // when the source columns get moved around, move them in the model as well
    private class SourceRowModelListener implements WsTableRowModelListener
    {
        /**
         * Dragging a row in the view is turned into a real column move in the table model, after
         * the view's stored row moves are cleared so the view order and the model order do not
         * both apply the drag.
         */
        public void rowDragged(TableRowModelEvent ev)
        {
            // kill the sorter since we're dragging rows in the model
            WsDefaultTableRowModel mdlRows =
                (WsDefaultTableRowModel) m_tblSourceColumns.getRowModel();
            mdlRows.clearRowMoves();

            moveSourceColumn(ev.getFromIndex(), ev.getToIndex());
        }

        /**
         * Row remapping (such as sorting) changes whether the table counts as sorted, which gates
         * the save-order, new-column and move actions.
         */
        public void rowsRemapped(ChangeEvent ev)
        {
            updateActions();
        }

        public void rowsHidden(WsTableRowModelEvent ev)
        {}

        public void rowsShown(WsTableRowModelEvent ev)
        {}
    }

   private void createToolBar()
   {
      // Groups are added in a fixed order (propagate, map, settings, column edits, expressions,
      // then undo, redo and delete), each guarded by its configuration flag and followed by a
      // separator.
      m_barTools = WsUIUtilities.createToolBar();

      // Propagate button -------------------------------
      if (m_configuration.getPropagationActionsVisible() != Configuration.NO_PROPAGATION_ACTIONS)
      {
         // The source-to-target button is shown for both ALL and SOURCE_TO_TARGET settings; the
         // target-to-source button next to it only for ALL.
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actFromSourcesToTargets));
      }
      if (m_configuration.getPropagationActionsVisible() == Configuration.ALL_PROPAGATION_ACTIONS)
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actFromTargetsToSources));

      if (m_configuration.getPropagationActionsVisible() != Configuration.NO_PROPAGATION_ACTIONS)
      {
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actPropagateDropMenu));
         m_barTools.addSeparator();
      }
      // ------------------------- end of Propagate button


      // Map button -------------------------------------
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMapAll));
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMapSelected));
      m_barTools.addSeparator();
      // ------------------------------------ end of Map button

      if (m_configuration.isSettingsActionVisible())
      {
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actSettings));
         m_barTools.addSeparator();
      }

      // Column editing buttons make sense only where target tables can be edited, so they follow
      // the target editability flag.
      if (m_configuration.isTargetTablesEditable())
      {
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actNewColumn));
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actImportColumns));
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMoveUp));
         m_barTools.add(WsUIUtilities.createFlatToolButton(m_actMoveDown));
         m_barTools.addSeparator();
      }
      // The expression and fix-warning drop buttons share the expression-actions flag.
      if (m_configuration.isExpressionActionsVisible())
      {
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actExpressionDropMenu));
         m_barTools.add(WsUIUtilities.createDropMenuButton(m_actFixWarningDropMenu));
         m_barTools.addSeparator();
      }
      // Undo, redo and delete are always shown; updateActions and the undo listener decide whether
      // they are enabled.
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actUndo));
      m_barTools.add(WsUIUtilities.createFlatToolButton(m_actRedo));
      m_barTools.add(WsUIUtilities.createDropMenuButton(m_actDelete));
   }

   /**
    * Uses the deduplicating model so a table that occurs twice among the container's sources shows
    * its columns once.
    */
   private void createSourceColumnsTableModel()
   {
      m_mdlSourceColumns = new NoSameTableSourceColumnsTableModel(m_container);

      // When source tables are not editable at all, every column of the model is made read-only
      // once here; setSourceColumnsTableEditable then returns early and never turns them back on.
      if (!m_configuration.isSourceTablesEditable())
         for (int iColumn = 0; iColumn < m_mdlSourceColumns.getColumnCount(); iColumn++)
            m_mdlSourceColumns.getColumn(iColumn).setEditable(false);
   }

   /**
    * Overrides the source table list with the deduplicated list and changes the reload rule when
    * the selected table is set.
    */
   private class NoSameTableSourceColumnsTableModel extends SourceColumnsTableModel
   {
      public NoSameTableSourceColumnsTableModel(IMappingsContainer container)
      {super(container);}
      /**
       * Returns the same deduplicated array the tab keeps in m_aSourceTables, so the model and the
       * combo box agree on table order.
       */
      protected ITable[] getSourceTables()
      {return getNoSameSourceTables();}

      @Override
      public void setSelectedTable(ITable tbl)
      {
         // Skips the reload only when the same non-null table is selected again; selecting null
         // ("all tables") always reloads, so the model rebuilds from every source table.
         if ((m_tblSelected == tbl) && (tbl != null)) return;

         m_tblSelected = tbl;
         moveDataToModel();
      }
   }

   /**
    * The table keeps sorted order on edits and allows multiple-selection drags only if the
    * configuration enables them.
    */
   private void createSourceColumnsTable()
   {
      m_tblSourceColumns = new WsTable(m_mdlSourceColumns);
      m_tblSourceColumns.setName("source");
      m_tblSourceColumns.setKeepSortedEnabled(true);
      m_tblSourceColumns.setMultipleSelectionDragEnabled(m_configuration.isDragMultipleSourceColumnsEnabled());

      // Hidden columns are removed before restoreSettings so the saved widths and order apply to
      // the columns that are actually shown.
      int[] aHiddenColumns = m_configuration.getHiddenColumnsInSourceColumnsTable();
      for (int iColumn = 0; iColumn < aHiddenColumns.length; iColumn++)
         m_tblSourceColumns.removeColumn(aHiddenColumns[iColumn]);

     // Settings are restored under the configured prefix and saved under the same key in
     // saveSettingsAndCleanUp.
     m_tblSourceColumns.restoreSettings(m_configuration.getSettingsKeyPrefix() + ".SourceColumnsTable");
     // The Delete key on the source table deletes source columns, not mappings; updateActions
     // enables this only when source editing is allowed.
     m_tblSourceColumns.setDeleteKeyAction(m_actDeleteSourceColumns);
     // One listener serves both the cells and the row header, so both show the same source column
     // popup.
     WsPopupMenuRequestListener lsnr = new SourceColumnsTablePopupListener();
        m_tblSourceColumns.setTablePopupMenuRequestListener(lsnr);
        m_tblSourceColumns.setRowHeaderPopupMenuRequestListener(lsnr);
        m_tblSourceColumns.setViewportPopupMenuRequestListener(new SourceColumnsViewportPopupListener());
        // Both the selection listener and the row model listener call updateActions, so action
        // states follow every selection change and every sort or remap.
        m_tblSourceColumns.getSelectionModel().addListSelectionListener(new SourceColumnsSelectionListener());
        ((WsDefaultTableRowModel)m_tblSourceColumns.getRowModel()).addRowModelListener(new SourceRowModelListener());

     // Minimum 50x100 and preferred 150x200, the table size values from the constants above.
     m_scrSourceColumns = new JScrollPane(m_tblSourceColumns);
     m_scrSourceColumns.setMinimumSize(new Dimension(50, 100));
     m_scrSourceColumns.setPreferredSize(new Dimension(150, 200));

     // Remove the scrollpane border
     m_scrSourceColumns.setBorder(BorderFactory.createEmptyBorder());
   }

   /**
    * Propagate entries depend on the configuration; the map, select-all and, when source editing
    * is allowed, delete and save-order items follow in that order.
    */
   private void createSourceColumnsTablePopupMenu()
   {
      JMenu mnuToSources;
      JMenu mnuFromSources;
      JMenu mnuSourceColumns;
      JMenu mnuUpdateSourceColumns;
      JMenu mnuPropagate;

      m_mnuSourceTablePopup = new JPopupMenu();
      int ePropagationActionsVisible = m_configuration.getPropagationActionsVisible();
      // Only source-side submenus go into the nested propagate menu here; the target table popup
      // carries the target-side ones.
      if (ePropagationActionsVisible == Configuration.ALL_PROPAGATION_ACTIONS)
      {
         // Popup menu when propagation actions need to be separated:

         mnuToSources = WsUIUtilities.createMenu(m_actToSources);
         mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromTargets));
         mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromBeginning));
         mnuToSources.add(WsUIUtilities.createMenuItem(m_actToSourcesFromEnd));

         mnuFromSources = WsUIUtilities.createMenu(m_actFromSources);
         mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
         mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToBeginning));
         mnuFromSources.add(WsUIUtilities.createMenuItem(m_actFromSourcesToEnd));

         mnuSourceColumns = WsUIUtilities.createMenu(m_actSelectedSourceColumns);
         mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
         mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToBeginning));
         mnuSourceColumns.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToEnd));

         mnuUpdateSourceColumns = WsUIUtilities.createMenu(m_actUpdateSelectedSourceColumns);
         mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
         mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToBeginning));
         mnuUpdateSourceColumns.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToEnd));

         mnuPropagate = WsUIUtilities.createMenu(m_actPropagate);

         mnuPropagate.add(mnuToSources);
         mnuPropagate.add(mnuFromSources);
         mnuPropagate.addSeparator();
         mnuPropagate.add(mnuSourceColumns);
         mnuPropagate.add(mnuUpdateSourceColumns);

         m_mnuSourceTablePopup.add(mnuPropagate);
      }
      else if (ePropagationActionsVisible == Configuration.SOURCE_TO_TARGET_PROPAGATION_ACTIONS)
      {
         // A single propagate submenu holding the three source-to-target variants, matching the
         // drop menu for this setting.
         mnuPropagate = WsUIUtilities.createMenu(m_actPropagate);
         mnuPropagate.add(WsUIUtilities.createMenuItem(m_actFromSourcesToTargets));
         mnuPropagate.add(WsUIUtilities.createMenuItem(m_actSelectedSourceColumnsToTargets));
         mnuPropagate.add(WsUIUtilities.createMenuItem(m_actUpdateSelectedSourceColumnsToTargets));
         m_mnuSourceTablePopup.add(mnuPropagate);
      }
      m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actMapAll));
      m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actMapSelected));
      m_mnuSourceTablePopup.addSeparator();
      m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actSelectAllSourceColumns));

      // Delete and save-current-order are offered only where source tables may be edited; the
      // actions themselves are further gated by updateActions.
      if (m_configuration.isSourceTablesEditable())
      {
         m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actDeleteSourceColumns));
         m_mnuSourceTablePopup.addSeparator();
         m_mnuSourceTablePopup.add(WsUIUtilities.createMenuItem(m_actSaveCurrentSourceColumnOrder));
      }
   }

   /**
    * Right-clicking empty space under the rows offers only select-all and, where editable,
    * save-current-order, since no row is under the pointer.
    */
   private void createSourceColumnsViewportPopupMenu()
   {
      m_mnuSourceViewportPopup = new JPopupMenu();
      m_mnuSourceViewportPopup.add(WsUIUtilities.createMenuItem(m_actSelectAllSourceColumns));
      if (m_configuration.isSourceTablesEditable())
      {
         m_mnuSourceViewportPopup.addSeparator();
         m_mnuSourceViewportPopup.add(WsUIUtilities.createMenuItem(m_actSaveCurrentSourceColumnOrder));
      }
   }

   /**
    * Header bar above the source table: either a label plus combo box for choosing among several
    * source tables, or a label plus the single table's name, followed by the expand and collapse
    * buttons.
    */
   private void createSourcePanelLabel()
   {
      m_pnlSourceLabel = WsUIUtilities.createToolBar();
      m_pnlSourceLabel.setLayout(new GridBagLayout());

      m_btnExpandSourcePanel = WsUIUtilities.createFlatToolButton(m_actExpandSourcePanel);
      m_btnCollapseSourcePanel = WsUIUtilities.createFlatToolButton(m_actCollapseSourcePanel);
      // The collapse button starts hidden; setSourcePanelExpanded swaps the visibility of the
      // expand and collapse buttons.
      m_btnCollapseSourcePanel.setVisible(false);

      // With several source tables the combo box drives the selection through
      // SourceTableSelectionListener; refreshSourcePanelLabel fills it.
      if (m_configuration.isMultipleSourceTablesEnabled())
      {
         m_cmbSourceTables = new WAComboBox();
         m_cmbSourceTables.addItemListener(new SourceTableSelectionListener());

         // Label
         m_lblSourceTables = WsUIUtilities.createLabelForComponent(
           m_cmbSourceTables, m_configuration.getSourceTableLabel());
         m_pnlSourceLabel.add(m_lblSourceTables, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 0, 0));

         // Combo box
         m_pnlSourceLabel.add(m_cmbSourceTables, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));

         // Expand and collapse buttons
         m_pnlSourceLabel.add(m_btnExpandSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         // Expand and collapse share grid cell (2,0); only one of them is visible at a time, so
         // they appear to swap in place.
         m_pnlSourceLabel.add(m_btnCollapseSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      }
      else
      {
         // With a single source table the name goes into this plain label, and
         // refreshSourcePanelLabel selects the first table directly.
         m_lblSourceTable = new JLabel();

         m_lblSourceTables = WsUIUtilities.createLabelForComponent(
           m_tblSourceColumns, m_configuration.getSourceTableLabel());
         m_pnlSourceLabel.add(m_lblSourceTables, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

         m_pnlSourceLabel.add(m_lblSourceTable, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 3), 0, 0));

         // Expand and collapse buttons
         m_pnlSourceLabel.add(m_btnExpandSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         m_pnlSourceLabel.add(m_btnCollapseSourcePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
           GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      }
   }

   /**
    * Copies the parent query's distinct and implicit flags into the checkboxes. It does nothing
    * unless set-operator specifics are enabled, which is also the only case where the checkboxes
    * exist.
    */
   private void refreshSQLSetOperatorsSpecifics()
   {
      IQuery query = null;
      if ((m_container instanceof ISelectResultsContainer) &&
        m_configuration.isSetOperatorSpecificsEnabled())
               query = ((ISelectResultsContainer)m_container).getParentQuery();
      else return;

      // Setting the checkbox state here goes through the toggle actions' check boxes; it does not
      // write back to the query.
      m_ckbDistinctRows.setSelected(query.useDistinct());
      m_ckbAllFields.setSelected(query.useImplicit());
   }

   /**
    * Rebuilds the source table chooser and restores the previous selection where possible. The
    * combo box holds "All tables" at index 0, a separator at index 1, and table i at index i + 2.
    */
   private void refreshSourcePanelLabel()
   {
      if (m_configuration.isMultipleSourceTablesEnabled())
      {
         ITable tblSelected = getSelectedSourceTable();
         // The current selection is read before the items are cleared, so the same table can be
         // selected again after the rebuild.
         m_cmbSourceTables.removeAllItems();
         m_cmbSourceTables.addItem(bundle.getString("MappingsTab.ComboBoxItem.AllTables.txt"));
         m_cmbSourceTables.addItem(WAComboBox.SEPARATOR);

         for (int iTable = 0; iTable < m_aSourceTables.length; iTable++)
         {
            // Example: with tables A, B, C and B previously selected, B is at iTable 1, so index 3
            // is selected.
            m_cmbSourceTables.addItem(TableUIUtilities.getViewName(m_aSourceTables[iTable]));
            // Select original table if possible:
            if (m_aSourceTables[iTable] == tblSelected )
               m_cmbSourceTables.setSelectedIndex(iTable + 2);   // because of "All Tables" and separator
         }

         // Select the only possible table, if present:
         if (m_aSourceTables.length == 1)
            m_cmbSourceTables.setSelectedIndex(2);   // because of "All Tables" and separator
         // With a single table, index 2 is always selected. With several tables and the previous
         // one no longer in the list, selection falls back to "All tables" at index 0, which the
         // listener turns into a null selected table.
         if (m_aSourceTables.length > 1 && indexOfSourceTable(tblSelected) == -1)
            m_cmbSourceTables.setSelectedIndex(0);   // All tables
      }
      else {
         // An empty table list shows an empty name and selects null, which sets editability from
         // the empty editables array.
         m_lblSourceTable.setText((m_aSourceTables.length > 0 ? TableUIUtilities.getViewName(m_aSourceTables[0]) : ""));
         setSelectedSourceTable(m_aSourceTables.length > 0 ? m_aSourceTables[0] : null);
      }
   }

   /**
    * The same bevel border instance is shared by the source, center and target panels.
    */
   private void createSourcePanel()
   {
      m_pnlSource = new JPanel(new BorderLayout());
      m_pnlSource.setBorder(m_brdrPanel);

      m_pnlSource.add(m_pnlSourceLabel, BorderLayout.NORTH);
      m_pnlSource.add(m_scrSourceColumns, BorderLayout.CENTER);
   }

   /**
    * Does nothing when the configuration forbids source editing, so per-table editability can only
    * narrow what the configuration allows.
    */
   private void setSourceColumnsTableEditable(boolean bEditable)
   {
      if (!m_configuration.isSourceTablesEditable())
         return;

      for (int iColumn = 0; iColumn < m_mdlSourceColumns.getColumnCount(); iColumn++)
         m_mdlSourceColumns.getColumn(iColumn).setEditable(bEditable);
   }

    // event handler for target table comboBox
    private class TargetTableSelectionListener implements ItemListener
    {
        /**
         * Index 0 ("All tables") and index 1 (the separator) both map to null; an index of 2 or
         * more maps to target table index - 2, so index 4 selects m_aTargetTables[2].
         */
        public void itemStateChanged(ItemEvent ev)
        {
            // do we have a new selection?
            int iSelect = m_cmbTargetTables.getSelectedIndex();

            // reset selected target table
            if (iSelect >= 2)
            {
                setSelectedTargetTable(m_aTargetTables[iSelect - 2]);
            }
            else
            {
                setSelectedTargetTable(null);
            }

            // update UI
            updateActions();
        }
    }

   /**
    * Target row selection changes re-evaluate actions such as move up/down, map-selected and the
    * fix-warning entries.
    */
   private class TargetColumnsSelectionListener
         implements ListSelectionListener
   {
      public void valueChanged( ListSelectionEvent ev )
      {
         updateActions();
      }
   }

   private class TargetColumnsTablePopupListener implements WsPopupMenuRequestListener
   {
      public void popupMenuRequested( MouseEvent ev ) { m_mnuTargetTablePopup.show( m_tblTargetColumns, ev.getX(), ev.getY() ); }
   }

   private class TargetColumnsViewportPopupListener implements WsPopupMenuRequestListener
   {
      public void popupMenuRequested( MouseEvent ev ) { m_mnuTargetViewportPopup.show( m_tblTargetColumns, ev.getX(), ev.getY() ); }
   }

   private class TargetRowModelListener
         implements WsTableRowModelListener
   {
      /**
       * Same pattern as the source listener: clear the view's row moves, then move the column in
       * the model so undo and redo see a real change.
       */
      public void rowDragged( TableRowModelEvent ev )
      {
         WsDefaultTableRowModel mdlRows = (WsDefaultTableRowModel) m_tblTargetColumns.getRowModel();
         mdlRows.clearRowMoves();

         moveTargetColumn( ev.getFromIndex(), ev.getToIndex() );
      }


      public void rowsHidden( WsTableRowModelEvent ev ) { /* unused */ }
      public void rowsShown( WsTableRowModelEvent ev ) { /* unused */ }
      public void rowsRemapped( ChangeEvent ev )
   { updateActions(); }
   }

   /**
    * Target model uses SQL syntax for expressions if configured and the same mappings filter as
    * the mappings model.
    */
   private void createTargetColumnsTableModel()
   {
      m_mdlTargetColumns = new TargetColumnsTableModel( m_container);
      m_mdlTargetColumns.setUseSQLSyntax( m_configuration.isUsingSQLSyntax() );
      m_mdlTargetColumns.setMappingsFilter(
                  m_configuration.getMappingsFilter() );

      // The cell editor is attached while the model is built so the expression column can show the
      // expressions drop menu from the first edit.
      createExpressionCellEditor();

      // target tables not editable ... then disable
      // most cells in the table.
      if( ! m_configuration.isTargetTablesEditable() )
         for( int iColumn=0; iColumn < m_mdlTargetColumns.getColumnCount(); ++iColumn )
         {
            // Model columns 0, 1 and 4 remain editable even when target tables are read-only;
            // every other column is locked.
            if( iColumn == 0
                || iColumn == 1
                || iColumn == 4 )
               continue;
            m_mdlTargetColumns.getColumn( iColumn ).setEditable( false );
         }

   }

   /**
    * Multi-line editor whose drop menu is the expressions popup, so the same
    * choose-columns/case/subquery/advanced entries are available while editing an expression cell.
    */
   private void createExpressionCellEditor()
   {
      WsDropMenuTableCellEditor editor = new WsDropMenuTableCellEditor();
      editor.setMultiLineEdit( true );
      editor.setDropMenu( m_mnuExpressionsPopup );

      m_mdlTargetColumns.setExpressionCellEditor( editor );
   }

   /**
    * Target table: sorted on edits, header tooltips enabled, and multiple-selection drag as
    * configured.
    */
   private void createTargetColumnsTable()
   {
      m_tblTargetColumns = new WsTable( m_mdlTargetColumns );
      m_tblTargetColumns.setName( "target" );
      m_tblTargetColumns.setKeepSortedEnabled( true );
      m_tblTargetColumns.setColumnHeaderToolTipsEnabled( true );
      m_tblTargetColumns.setMultipleSelectionDragEnabled(
            m_configuration.isDragMultipleTargetColumnsEnabled() );
      // The first two view columns are fixed in width.
      m_tblTargetColumns.getColumnModel()
            .getColumn( 0 )
            .setResizable( false );
      m_tblTargetColumns.getColumnModel()
            .getColumn( 1 )
            .setResizable( false );


      // remove hidden columns
      int[] aHiddenColumns = m_configuration.getHiddenColumnsInTargetColumnsTable();
      // Hidden target columns are removed before restoring saved settings, as for the source
      // table.
      for( int iColumn=0; iColumn < aHiddenColumns.length; ++iColumn )
         m_tblTargetColumns.removeColumn( aHiddenColumns[iColumn] );

      m_tblTargetColumns.restoreSettings( m_configuration.getSettingsKeyPrefix() + ".TargetColumnsTable" );

      // The Delete key on the target table removes target columns.
      m_tblTargetColumns.setDeleteKeyAction( m_actDeleteTargetColumns );

      // One listener for cells and row header; a separate one for the empty viewport area.
      WsPopupMenuRequestListener lsnr = new TargetColumnsTablePopupListener();

      m_tblTargetColumns.setTablePopupMenuRequestListener( lsnr );
      m_tblTargetColumns.setRowHeaderPopupMenuRequestListener( lsnr );
      m_tblTargetColumns.setViewportPopupMenuRequestListener(
            new TargetColumnsViewportPopupListener() );

      m_tblTargetColumns.getSelectionModel().addListSelectionListener(
            new TargetColumnsSelectionListener() );

      ((WsDefaultTableRowModel)m_tblTargetColumns.getRowModel() )
            .addRowModelListener( new TargetRowModelListener() );

      // Empty border so the panel's bevel border is the only frame around the table.
      m_scrTargetColumns = new JScrollPane( m_tblTargetColumns );
      m_scrTargetColumns.setBorder( BorderFactory.createEmptyBorder() );
      m_scrTargetColumns.setMinimumSize( new Dimension( 50, 100 ) );
      m_scrTargetColumns.setPreferredSize( new Dimension( 150, 200 ) );
   }

   /**
    * Target popup: propagate submenus when all propagation actions are visible, then map actions,
    * column editing, expressions and fix-warning, select-all, and editable-only delete and
    * save-order.
    */
   private void createTargetColumnsTablePopupMenu()
   {
      m_mnuTargetTablePopup = new JPopupMenu();

      if( m_configuration.getPropagationActionsVisible() == Configuration.ALL_PROPAGATION_ACTIONS)
      {
      JMenu mnuToTargets = WsUIUtilities.createMenu( m_actToTargets );
      mnuToTargets.add( WsUIUtilities.createMenuItem( m_actToTargetsFromSources ) );
      mnuToTargets.add( WsUIUtilities.createMenuItem( m_actToTargetsFromBeginning ) );
      mnuToTargets.add( WsUIUtilities.createMenuItem( m_actToTargetsFromEnd ) );

      JMenu mnuFromTargets = WsUIUtilities.createMenu( m_actFromTargets );
      mnuFromTargets.add( WsUIUtilities.createMenuItem( m_actFromTargetsToSources ) );
      mnuFromTargets.add( WsUIUtilities.createMenuItem( m_actFromTargetsToBeginning ) );
      mnuFromTargets.add( WsUIUtilities.createMenuItem( m_actFromTargetsToEnd ) );

      JMenu mnuTargetColumns = WsUIUtilities.createMenu( m_actSelectedTargetColumns );
      mnuTargetColumns.add( WsUIUtilities.createMenuItem( m_actSelectedTargetColumnsToSources ) );
      mnuTargetColumns.add( WsUIUtilities.createMenuItem( m_actSelectedTargetColumnsToBeginning ) );
      mnuTargetColumns.add( WsUIUtilities.createMenuItem( m_actSelectedTargetColumnsToEnd ) );

      JMenu mnuUpdateTargetColumns = WsUIUtilities.createMenu( m_actUpdateSelectedTargetColumns );
      mnuUpdateTargetColumns.add( WsUIUtilities.createMenuItem( m_actUpdateSelectedTargetColumnsToSources ) );
      mnuUpdateTargetColumns.add( WsUIUtilities.createMenuItem( m_actUpdateSelectedTargetColumnsToBeginning ) );
      mnuUpdateTargetColumns.add( WsUIUtilities.createMenuItem( m_actUpdateSelectedTargetColumnsToEnd ) );

      JMenu mnuPropagate = WsUIUtilities.createMenu( m_actPropagate );
      mnuPropagate.add( mnuToTargets );
      mnuPropagate.add( mnuFromTargets );
      mnuPropagate.addSeparator();
      mnuPropagate.add( mnuTargetColumns );
      mnuPropagate.add( mnuUpdateTargetColumns );

      m_mnuTargetTablePopup.add( mnuPropagate );

      }


      // Built unconditionally but added only when expression actions are visible; hidden
      // expression actions are left out of it.
      JMenu mnuExpressions = WsUIUtilities.createMenu( m_actExpression );
      addActionToMenu( Configuration.CHOOSE_COLUMNS_ACTION, m_actChooseColumns, mnuExpressions);
      addActionToMenu( Configuration.CASE_ACTION, m_actCase, mnuExpressions );
      addActionToMenu( Configuration.SUBQUERY_ACTION, m_actSubquery, mnuExpressions );
      addActionToMenu( Configuration.ADVANCED_ACTION, m_actAdvanced, mnuExpressions );

      // Unlike the toolbar fix-warning drop menu, this submenu always includes the
      // expression-mappings fix.
      JMenu mnuFixWarning = WsUIUtilities.createMenu( m_actFixWarningMenu );
      mnuFixWarning.add( WsUIUtilities.createMenuItem( m_actFixSourceColumn ) );
      mnuFixWarning.add( WsUIUtilities.createMenuItem( m_actFixTargetColumn ) );
      mnuFixWarning.add( WsUIUtilities.createMenuItem( m_actFixExpressionMappings ) );

      m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMapAll ) );
      m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMapSelected ) );

      m_mnuTargetTablePopup.addSeparator();

      // Column editing entries follow the target editability flag, as on the toolbar.
      if( m_configuration.isTargetTablesEditable() )
      {
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actNewColumn ) );
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actImportColumns ) );
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMoveUp ) );
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actMoveDown ) );

         m_mnuTargetTablePopup.addSeparator();
      }
      if( m_configuration.isExpressionActionsVisible() )
      {
         m_mnuTargetTablePopup.add( mnuExpressions );
         m_mnuTargetTablePopup.add( mnuFixWarning );

         m_mnuTargetTablePopup.addSeparator();
      }

      m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actSelectAllTargetColumns ) );

      if( m_configuration.isTargetTablesEditable() )
      {
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actDeleteTargetColumns ) );
         m_mnuTargetTablePopup.addSeparator();
         m_mnuTargetTablePopup.add( WsUIUtilities.createMenuItem( m_actSaveCurrentTargetColumnOrder ) );
      }
   }

   /**
    * Right-clicking empty space offers new and import column when targets are editable, plus
    * select-all.
    */
   private void createTargetColumnsViewportPopupMenu()
   {
      m_mnuTargetViewportPopup = new JPopupMenu();

      if( m_configuration.isTargetTablesEditable() )
      {
   	   m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actNewColumn ) );
   	   m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actImportColumns ) );

   	   m_mnuTargetViewportPopup.addSeparator();
      }

      // select all is always available.
      m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actSelectAllTargetColumns ) );

	   if( m_configuration.isTargetTablesEditable() )
      {
	      m_mnuTargetViewportPopup.addSeparator();
         m_mnuTargetViewportPopup.add( WsUIUtilities.createMenuItem( m_actSaveCurrentTargetColumnOrder ) );
      }
   }


   /**
    * Mirror of createSourcePanelLabel for the target side, using m_cmbTargetTables when several
    * target tables are enabled.
    */
   private void createTargetPanelLabel()
   {
      m_pnlTargetLabel = WsUIUtilities.createToolBar();
      m_pnlTargetLabel.setLayout( new GridBagLayout() );

      m_btnExpandTargetPanel = WsUIUtilities.createFlatToolButton( m_actExpandTargetPanel );
      m_btnCollapseTargetPanel = WsUIUtilities.createFlatToolButton( m_actCollapseTargetPanel );

      // Collapse starts hidden; setTargetPanelExpanded swaps the two buttons.
      m_btnCollapseTargetPanel.setVisible( false );

      // The combo box drives selection through TargetTableSelectionListener;
      // refreshTargetPanelLabel fills it.
      if( m_configuration.isMultipleTargetTablesEnabled() )
      {
         m_cmbTargetTables = new WAComboBox();
         m_cmbTargetTables.addItemListener( new TargetTableSelectionListener() );
         m_lblTargetTables = WsUIUtilities.createLabelForComponent(
               m_cmbTargetTables, m_configuration.getTargetTableLabel() );

         m_pnlTargetLabel.add( m_lblTargetTables, new GridBagConstraints(0,0,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,3,0,3),0,0) );
         m_pnlTargetLabel.add( m_cmbTargetTables, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,3),0,0) );
         m_pnlTargetLabel.add( m_btnExpandTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
         m_pnlTargetLabel.add( m_btnCollapseTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
      }
      else
      {
         m_lblTargetTable = new JLabel();

         m_lblTargetTables = WsUIUtilities.createLabelForComponent(
               m_tblTargetColumns, m_configuration.getTargetTableLabel());
         m_pnlTargetLabel.add( m_lblTargetTables, new GridBagConstraints(0,0,1,1,0.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,3,3,3),0,0) );
         m_pnlTargetLabel.add( m_lblTargetTable, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(3,0,3,3),0,0) );

         m_pnlTargetLabel.add( m_btnExpandTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
         m_pnlTargetLabel.add( m_btnCollapseTargetPanel, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0) );
      }

   }

   /**
    * Rebuilds the target chooser with the same layout as the source one: "All tables" at 0,
    * separator at 1, table i at i + 2.
    */
   private void refreshTargetPanelLabel()
   {
      if( m_configuration.isMultipleTargetTablesEnabled() )
      {
         // The current target is read before clearing so it can be selected again after the
         // rebuild.
         ITable tblSelected = getSelectedTargetTable();
         m_cmbTargetTables.removeAllItems();
         m_cmbTargetTables.addItem( bundle.getString( "MappingsTab.ComboBoxItem.AllTables.txt" ) );
         m_cmbTargetTables.addItem( WAComboBox.SEPARATOR );
         for( int iTable=0; iTable < m_aTargetTables.length; ++iTable )
         {
            m_cmbTargetTables.addItem( TableUIUtilities.getViewName( m_aTargetTables[ iTable ] ) );
            if( m_aTargetTables[ iTable ] == tblSelected )
               m_cmbTargetTables.setSelectedIndex( iTable + 2 );
         }

         // A single target table is selected automatically at index 2. There is no fallback to
         // "All tables" here.
         if( m_aTargetTables.length == 1 )
            m_cmbTargetTables.setSelectedIndex( 2 );
      }
      else
      {
         // Single-table mode shows the first target's name and selects it, or shows an empty name
         // and selects null when there are no targets.
         m_lblTargetTable.setText( m_aTargetTables.length > 0 ?
               TableUIUtilities.getViewName( m_aTargetTables[0] ) : "" );

         setSelectedTargetTable( m_aTargetTables.length > 0 ? m_aTargetTables[0] : null );
      }
   }


   private void createTargetPanel()
   {
      m_pnlTarget = new JPanel( new BorderLayout() );
      m_pnlTarget.setBorder( m_brdrPanel );
      m_pnlTarget.add( m_pnlTargetLabel, BorderLayout.NORTH );
      m_pnlTarget.add( m_scrTargetColumns, BorderLayout.CENTER );
   }

   /**
    * Does nothing when the configuration forbids target editing; otherwise toggles every column
    * except 0, 1 and 4.
    */
   private void setTargetColumnsTableEditable( boolean bEditable )
   {
      if( ! m_configuration.isTargetTablesEditable() )
         return;

      // columns 0, 1 and 4 keep their editable state; all others follow bEditable.
      for( int iColumn=0; iColumn < m_mdlTargetColumns.getColumnCount(); ++iColumn )
      {
         if( iColumn == 0
               || iColumn == 1
               || iColumn == 4 )
            continue;
         m_mdlTargetColumns.getColumn( iColumn ).setEditable( bEditable );
      }
   }

   /**
    * The mappings model links source rows to target rows through the two column models and uses
    * the configured filter, so it shows only the mappings that the target model also treats as
    * present.
    */
   private void createMappingsModel()
   {
      m_mdlMappings = new MappingsModel( m_container, m_mdlSourceColumns, m_mdlTargetColumns );
      m_mdlMappings.setMappingsFilter( m_configuration.getMappingsFilter() );
   }

    private void createMappingsPanel()
    {
        // The mappings panel draws lines between rows of the two WsTables, so it takes both tables
        // as well as the container.
        m_pnlMappings = new TableMappingsPanel(m_tblSourceColumns, m_tblTargetColumns, m_container);
        m_pnlMappings.setMappingsModel(m_mdlMappings);
        m_pnlMappings.setPreferredSize(new Dimension(50, 200));
        m_pnlMappings.setMinimumSize(new Dimension(20, 100));
        // Auto-select keeps table row selection and mapping selection in step; selectAllMappings
        // and selectPairings turn it off temporarily.
        m_pnlMappings.setAutoSelectEnabled(true);
        m_pnlMappings.getSelectionModel().addObjectSelectionListener(new MappingsTab.MappingsSelectionListener());
        m_pnlMappings.setPopupMenuRequestListener(new MappingsTab.MappingsPopupListener());
    }

    /**
     * Mappings popup: map all, select all mappings, delete mappings.
     */
    private void createMappingsPopupMenu()
    {
        m_mnuMappingsPopup = new JPopupMenu();
        m_mnuMappingsPopup.add(WsUIUtilities.createMenuItem(m_actMapAll));
        m_mnuMappingsPopup.add(WsUIUtilities.createMenuItem(m_actSelectAllMappings));
        m_mnuMappingsPopup.add(WsUIUtilities.createMenuItem(m_actDeleteMappings));
    }

    /**
     * An empty panel used only to line up with the two table headers; layoutComponents gives it
     * the common label height.
     */
    private void createCenterPanelLabel()
    {
        m_pnlCenterLabel = new JPanel();
    }

    private void createCenterPanel()
    {
        m_pnlCenter = new JPanel(new BorderLayout());
        m_pnlCenter.setBorder(m_brdrPanel);
        m_pnlCenter.add(m_pnlCenterLabel, "North");
        m_pnlCenter.add(m_pnlMappings, "Center");
    }

    /**
     * Lowered-style bevel border shared by the three panels.
     */
    private void createPanelBorder()
    {
        m_brdrPanel = BorderFactory.createBevelBorder(1, SystemColor.controlHighlight, SystemColor.controlShadow);
    }

    /**
     * The right component receives all extra width because the resize weight is 0, and the divider
     * is half the look-and-feel default with no border.
     */
    private JSplitPane createSplitPane(JComponent cmpLeft, JComponent cmpRight)
    {
        JSplitPane splt = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, cmpLeft, cmpRight);
        splt.setContinuousLayout(true);
        splt.setResizeWeight(0.0);
        splt.setBorder((Border)null);
        splt.setDividerSize(splt.getDividerSize() / 2);
        ((BasicSplitPaneUI)splt.getUI()).getDivider().setBorder((Border)null);
        return splt;
    }

    /**
     * Rebuilds the tab's contents. Removes every child first, then chooses one of three layouts:
     * toolbar over the split panes; the set-operator panel, toolbar and split panes in a grid; or
     * the set-operator panel over the read-only columns view while all-fields is on.
     */
    private void layoutComponents()
    {
        // All three headers get the height of the taller of the source and target label bars so
        // the table tops line up across the split panes.
        int height = Math.max(this.m_pnlSourceLabel.getPreferredSize().height, this.m_pnlTargetLabel.getPreferredSize().height);
        this.m_pnlSourceLabel.setMinimumSize(new Dimension(50, height));
        this.m_pnlSourceLabel.setPreferredSize(new Dimension(150, height));
        this.m_pnlCenterLabel.setMinimumSize(new Dimension(20, height));
        this.m_pnlCenterLabel.setPreferredSize(new Dimension(50, height));
        this.m_pnlTargetLabel.setMinimumSize(new Dimension(50, height));
        this.m_pnlTargetLabel.setPreferredSize(new Dimension(150, height));
        // removeAll lets this method run again from updateAllFields without adding components
        // twice.
        this.removeAll();
        if(this.m_pnlSetOperatorSpecifics != null) {
            // The query's implicit flag picks the layout, so the all-fields checkbox and the query
            // agree after a relayout.
            IQuery query = ((ISelectResultsContainer)this.m_container).getParentQuery();
            boolean isAllField = query.useImplicit();
            if(!isAllField) {
                this.setLayout(new GridBagLayout());
                this.add(this.m_pnlSetOperatorSpecifics, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(0, 0, 0, 0), 0, 0));
                this.add(this.m_barTools, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
                this.add(this.m_spltOuter, new GridBagConstraints(0, 3, 1, 1, 1.0D, 1.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
                // Filler in row 4 with no weight; the split pane in row 3 takes all extra space.
                this.add(new JPanel(), new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, 17, 1, new Insets(0, 0, 0, 0), 0, 0));
            } else {
                this.setLayout(new BorderLayout());
                this.add(this.m_pnlSetOperatorSpecifics, "North");
                // The columns view is built once and reused; createColumnsTab(query, false) builds
                // it without touching mappings or columns.
                if(this.m_columnsTab == null) {
                    this.createColumnsTab(query, false);
                }

                this.add(this.m_columnsTab, "Center");
            }
        } else {
            this.setLayout(new BorderLayout());
            this.add(this.m_barTools, "North");
            this.add(this.m_spltOuter, "Center");
        }

    }

    /**
     * Places the split dividers on the first layout pass, once the tab has a real width, then lets
     * the layout manager do the rest.
     */
    public void doLayout()
    {
        if(!this.m_bSplitLocationSet) {
            Insets insTab = this.getInsets();
            Insets insSource = this.m_pnlSource.getInsets();
            Insets insCenter = this.m_pnlCenter.getInsets();
            Insets insTarget = this.m_pnlTarget.getInsets();
            // cxAvailable is the width left for the two tables and the mappings panel after
            // subtracting the tab insets, each panel's insets and both divider widths.
            int cxAvailable = this.getWidth() - insTab.left - insSource.left - insSource.right - this.m_spltInner.getDividerSize() - insCenter.left - insCenter.right - this.m_spltOuter.getDividerSize() - insTarget.left - insTarget.right - insTab.right;
            // default widths shrink when space is short; saved divider locations override them
            int cxTable;
            int cxMappings;
            // Width is split as table + mappings + table. Examples: 90 gives deficit 10, tables 40
            // and mappings 10; 200 gives deficit 60, tables 90 and mappings 20; 340 gives tables
            // 150 and mappings 40; 450 gives extra 50, tables 200 and mappings 50. Each total
            // equals cxAvailable except where integer division drops a remainder.
            if(cxAvailable < 120) {
                int cxDeficit = (120 - cxAvailable) / 3;
                cxTable = 50 - cxDeficit;
                cxMappings = 20 - cxDeficit;
            } else if(cxAvailable < 320) {
                int cxDeficit = (320 - cxAvailable) / 2;
                cxTable = 150 - cxDeficit;
                cxMappings = 20;
            } else if(cxAvailable < 350) {
                int cxDeficit = 350 - cxAvailable;
                cxTable = 150;
                cxMappings = 50 - cxDeficit;
            } else {
                int cxExtra = (cxAvailable - 350) / 2;
                cxTable = 150 + cxExtra;
                cxMappings = 50;
            }

            // Divider positions are measured from the tab's left edge: the inner divider sits
            // after the source panel, the outer one after the source panel, inner divider and
            // mappings panel.
            int xInner = cxTable + insSource.left + insSource.right;
            int xOuter = xInner + this.m_spltInner.getDividerSize() + cxMappings + insCenter.left + insCenter.right;
            // Saved positions from an earlier session override the computed ones; the computed
            // values are only the fallback defaults.
            WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
            this.m_spltOuter.setDividerLocation(appDefaults.getPropertyInt(this.m_configuration.getSettingsKeyPrefix() + ".OuterLocation.x", xOuter));
            this.m_spltInner.setDividerLocation(appDefaults.getPropertyInt(this.m_configuration.getSettingsKeyPrefix() + ".InnerLocation.x", xInner));
            // Set even when saved values were used, so later resizes keep whatever the user
            // dragged.
            this.m_bSplitLocationSet = true;
        }

        super.doLayout();
    }

    /**
     * Switches the source view to one table (or to all tables for null), updates editability, and
     * refreshes the mappings drawn between the tables.
     */
    private void setSelectedSourceTable(ITable tbl)
    {
        // For "all tables", the view is editable only if every source table is editable; an empty
        // or null editables array gives false.
        if(tbl == null) {
            this.m_bSelectedSourceTableEditable = this.allTrue(this.m_aSourceTableEditables);
            this.setSourceColumnsTableEditable(this.m_bSelectedSourceTableEditable);
        }

        // A null selection always goes through again, so the column and mapping models reload even
        // when null was already selected.
        if(this.m_tblSelectedSource != tbl || tbl == null) {
            // Cancels any open edit before the model changes, so a half-typed value is not written
            // into a different table's row.
            this.m_tblSourceColumns.cancelCellEditing();
            this.m_tblSelectedSource = tbl;
            this.m_mdlSourceColumns.setSelectedTable(tbl);
            if(tbl != null) {
                int iSourceTable = this.indexOfSourceTable(tbl);
                // The editables array is null until moveDataToView runs, so early selections are
                // treated as read-only.
                if(this.m_aSourceTableEditables == null) {
                    this.m_bSelectedSourceTableEditable = false;
                } else {
                    this.m_bSelectedSourceTableEditable = this.m_aSourceTableEditables[iSourceTable];
                }

                this.setSourceColumnsTableEditable(this.m_bSelectedSourceTableEditable);
            }

            // Mappings are redrawn after both column models reflect the new table, since mapping
            // rows are indexes into those models.
            this.m_mdlMappings.moveDataToModel();
        }
    }

    private ITable getSelectedSourceTable()
    {
        return this.m_tblSelectedSource;
    }

    /**
     * Target counterpart of setSelectedSourceTable. Unlike the source version, selecting null
     * again does not reload.
     */
    private void setSelectedTargetTable(ITable tbl)
    {
        if(tbl == null) {
            this.m_bSelectedTargetTableEditable = this.allTrue(this.m_aTargetTableEditables);
            this.setTargetColumnsTableEditable(this.m_bSelectedTargetTableEditable);
        }

        if(this.m_tblSelectedTarget != tbl) {
            this.m_tblTargetColumns.cancelCellEditing();
            this.m_tblSelectedTarget = tbl;
            this.m_mdlTargetColumns.setSelectedTable(tbl);
            if(tbl != null) {
                int iTargetTable = this.indexOfTargetTable(tbl);
                // Editability is looked up at the table's position in m_aTargetTables; the
                // parallel array is filled by moveDataToView and by target-change events.
                this.m_bSelectedTargetTableEditable = this.m_aTargetTableEditables[iTargetTable];
                this.setTargetColumnsTableEditable(this.m_bSelectedTargetTableEditable);
            }

            this.m_mdlMappings.moveDataToModel();
        }
    }

    private ITable getSelectedTargetTable()
    {
        return this.m_tblSelectedTarget;
    }

    /**
     * Expanding the source panel pushes both dividers to the right so the source table fills the
     * tab, hides the dividers, and saves the old positions and divider size for the collapse.
     */
    private void setSourcePanelExpanded(boolean bExpanded)
    {
        if(this.m_bSourcePanelExpanded != bExpanded) {
            this.m_bSourcePanelExpanded = bExpanded;
            // Both expand buttons are hidden while expanded, so only one panel can be expanded at
            // a time.
            this.m_btnExpandSourcePanel.setVisible(!bExpanded);
            this.m_btnExpandTargetPanel.setVisible(!bExpanded);
            this.m_btnCollapseSourcePanel.setVisible(bExpanded);
            if(bExpanded) {
                this.m_cxInnerOriginal = this.m_spltInner.getDividerLocation();
                this.m_cxOuterOriginal = this.m_spltOuter.getDividerLocation();
                // The outer divider moves first and the outer split is validated, so the inner
                // split has its new width before its own divider is moved to the far right.
                this.m_spltOuter.setDividerLocation(1.0D);
                this.m_spltOuter.validate();
                this.m_spltInner.setDividerLocation(1.0D);
                // The divider size is saved before being zeroed so collapsing can restore it.
                this.m_cxDividerSize = this.m_spltInner.getDividerSize();
                this.m_spltInner.setDividerSize(0);
                this.m_spltOuter.setDividerSize(0);
            } else {
                // Collapsing restores the saved absolute positions and divider size; a window
                // resize while expanded is not taken into account.
                this.m_spltOuter.setDividerLocation(this.m_cxOuterOriginal);
                this.m_spltInner.setDividerLocation(this.m_cxInnerOriginal);
                this.m_spltOuter.setDividerSize(this.m_cxDividerSize);
                this.m_spltInner.setDividerSize(this.m_cxDividerSize);
            }

        }
    }

    private boolean isSourcePanelExpanded()
    {
        return this.m_bSourcePanelExpanded;
    }

    /**
     * Target counterpart: both dividers go to the left edge so the target panel fills the tab.
     */
    private void setTargetPanelExpanded(boolean bExpanded)
    {
        if(this.m_bTargetPanelExpanded != bExpanded) {
            this.m_bTargetPanelExpanded = bExpanded;
            this.m_btnExpandTargetPanel.setVisible(!bExpanded);
            this.m_btnCollapseTargetPanel.setVisible(bExpanded);
            if(bExpanded) {
                this.m_cxInnerOriginal = this.m_spltInner.getDividerLocation();
                this.m_cxOuterOriginal = this.m_spltOuter.getDividerLocation();
                this.m_spltOuter.setDividerLocation(0.0D);
                this.m_spltInner.setDividerLocation(0.0D);
                this.m_cxDividerSize = this.m_spltInner.getDividerSize();
                this.m_spltInner.setDividerSize(0);
                this.m_spltOuter.setDividerSize(0);
            } else {
                this.m_spltOuter.setDividerLocation(this.m_cxOuterOriginal);
                this.m_spltInner.setDividerLocation(this.m_cxInnerOriginal);
                this.m_spltOuter.setDividerSize(this.m_cxDividerSize);
                this.m_spltInner.setDividerSize(this.m_cxDividerSize);
            }

        }
    }

    private boolean isTargetPanelExpanded()
    {
        return this.m_bTargetPanelExpanded;
    }

    /**
     * Runs only once per tab even though moveDataToView may be called many times, so the undo
     * listener is never added twice. Undo and redo start enabled or disabled to match the model's
     * undo manager.
     */
    private void initializeUndo()
    {
        if(this.m_lsnrUndo == null) {
            WsUndoManager mgrUndo = (WsUndoManager)(Object)this.m_container.getModel().getUndoManager();
            this.m_lsnrUndo = new MappingsTab.UndoManagerListener();
            mgrUndo.addChangeListener(this.m_lsnrUndo);
            this.m_actUndo.setEnabled(mgrUndo.canUndo());
            this.m_actRedo.setEnabled(mgrUndo.canRedo());
        }
    }

    /**
     * Fills all three models from the container, recomputes table editability, refreshes labels
     * and set-operator checkboxes, updates actions, and hooks up undo. The model listener also
     * calls it on unknown changes or mining result changes.
     */
    public void moveDataToView()
    {
        this.m_mdlSourceColumns.moveDataToModel();
        this.m_mdlTargetColumns.moveDataToModel();
        this.m_mdlMappings.moveDataToModel();
        // Editables are computed before the labels are refreshed, because the refresh selects
        // tables and setSelected... reads these arrays.
        this.m_aSourceTableEditables = this.getTableEditables(this.m_aSourceTables);
        this.m_aTargetTableEditables = this.getTableEditables(this.m_aTargetTables);
        this.refreshSourcePanelLabel();
        this.refreshTargetPanelLabel();
        this.refreshSQLSetOperatorsSpecifics();
        // Actions are updated after labels, since the refresh may change the selected table that
        // updateActions reads.
        this.updateActions();
        this.initializeUndo();
    }

    /**
     * Editability per table: work tables follow the job's editability, fixed-width external tables
     * are never editable, and any other table asks the workspace. The result runs parallel to the
     * input array.
     */
    private boolean[] getTableEditables(ITable[] aTables)
    {
        boolean[] aEditables = new boolean[aTables.length];

        for(int iTable = 0; iTable < aTables.length; ++iTable) {
            if(aTables[iTable] instanceof IWorkTable) {
                aEditables[iTable] = this.m_mdlJob.isEditable();
            } else if(aTables[iTable] instanceof IExternalTable && ((IExternalTable)aTables[iTable]).isFixedWidth()) {
                aEditables[iTable] = false;
            } else {
                aEditables[iTable] = Workspace.isObjectEditable(aTables[iTable]);
            }
        }

        return aEditables;
    }

    /**
     * Commits open cell edits first; an edit that cannot be committed fails validation at once.
     * Source columns are checked before target columns, and the first invalid cell stops the
     * check.
     */
    public boolean validateData()
    {
        return !this.stopCellEditing()?false:this.validateSourceColumns() && this.validateTargetColumns();
    }

    /**
     * Checks each source row's informat and format names against its data type. The code reads
     * model columns 6 and 7 for these values, and any value other than WsColumnMetadataUtil.NONE
     * has to be valid for the type.
     */
    private boolean validateSourceColumns()
    {
        // View indexes of the two columns; -1 when the column is hidden, in which case the error
        // is shown but no cell is opened.
        int iViewInformatColumn = this.m_tblSourceColumns.convertColumnIndexToView(6);
        int iViewFormatColumn = this.m_tblSourceColumns.convertColumnIndexToView(7);

        for(int iRow = 0; iRow < this.m_tblSourceColumns.getRowCount(); ++iRow) {
            // Rows are walked in view order so the cell opened for editing is the one the user
            // sees, while values are read by model row.
            int iModelRow = this.m_tblSourceColumns.convertRowIndexToModel(iRow);
            // Type code 0 is checked as the character type and every other code as numeric.
            String sType = this.m_mdlSourceColumns.getSourceColumn(iModelRow).getType() == 0?WsColumnMetadataUtil.getDataCharacterType():WsColumnMetadataUtil.getDataNumericType();
            String sInformat = (String)this.m_mdlSourceColumns.getValueAt(iModelRow, 6);
            if(!sInformat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isInformatNameValid(sInformat, sType)) {
                String sMessage = bundle.getString("MappingsTab.Error.InvalidInformat.txt");
                MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
                // On the first invalid value the message is shown and the offending cell is
                // selected and opened for editing, then validation stops.
                if(iViewInformatColumn != -1) {
                    this.m_tblSourceColumns.selectCell(iRow, iViewInformatColumn);
                    this.m_tblSourceColumns.editCellAt(iRow, iViewInformatColumn);
                }

                return false;
            }

            String sFormat = (String)this.m_mdlSourceColumns.getValueAt(iModelRow, 7);
            if(!sFormat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isFormatNameValid(sFormat, sType)) {
                String sMessage = bundle.getString("MappingsTab.Error.InvalidFormat.txt");
                MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
                if(iViewFormatColumn != -1) {
                    this.m_tblSourceColumns.selectCell(iRow, iViewFormatColumn);
                    this.m_tblSourceColumns.editCellAt(iRow, iViewFormatColumn);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * Keeps the undo and redo buttons in step with the model's undo manager after every change it
     * reports.
     */
    private class UndoManagerListener
        implements ChangeListener
    {
        public void stateChanged(ChangeEvent ev)
        {
            UndoManager mgrUndo = MappingsTab.this.m_container.getModel().getUndoManager();
            MappingsTab.this.m_actUndo.setEnabled(mgrUndo.canUndo());
            MappingsTab.this.m_actRedo.setEnabled(mgrUndo.canRedo());
        }
    }

    /**
     * Shows the mappings popup at the mouse position on the mappings panel.
     */
    private class MappingsPopupListener
        implements WsPopupMenuRequestListener
    {
        public void popupMenuRequested(MouseEvent ev)
        {
            MappingsTab.this.m_mnuMappingsPopup.show(MappingsTab.this.m_pnlMappings, ev.getX(), ev.getY());
        }
    }

    /**
     * Mapping selection changes affect delete-mappings and related actions, so actions are
     * re-evaluated.
     */
    private class MappingsSelectionListener
        implements WsObjectSelectionListener
    {
        public void objectChangedSelection(WsObjectSelectionEvent ev)
        {
            MappingsTab.this.updateActions();
        }
    }

  /**
   * Validates all target columns for the container and displays error message if validation fails.
   *
   * @return <code>true</code> if all target columns are correct; <code>false</code> otherwise
   */
  private boolean validateTargetColumns()
    {
    // Model columns 9 and 10 hold the informat and the format of a target column.
    int iViewInformatColumn = m_tblTargetColumns.convertColumnIndexToView(9);
    int iViewFormatColumn = m_tblTargetColumns.convertColumnIndexToView(10);

    // Same walk as validateSourceColumns: view order for the user, model rows for values.
    for (int iRow = 0; iRow < m_tblTargetColumns.getRowCount(); iRow ++)
      {
      int iModelRow = m_tblTargetColumns.convertRowIndexToModel(iRow);

      // Type code 0 is treated as character data; every other type is validated as numeric.
      String sType = m_mdlTargetColumns.getTargetColumn(iModelRow).getType() == 0
                      ? WsColumnMetadataUtil.getDataCharacterType() : WsColumnMetadataUtil.getDataNumericType();

      String sInformat = (String)m_mdlTargetColumns.getValueAt(iModelRow, 9);

      if (!sInformat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isInformatNameValid(sInformat, sType))
        {
        String sMessage = bundle.getString("MappingsTab.Error.InvalidInformat.txt");

        MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);

        // A hidden informat column gives -1, so only the message is shown.
        if (iViewInformatColumn != -1)
          {
          m_tblTargetColumns.selectCell(iRow, iViewInformatColumn);
          m_tblTargetColumns.editCellAt(iRow, iViewInformatColumn);
          }

        return false;
        }

      String sFormat = (String)m_mdlTargetColumns.getValueAt(iModelRow, 10);

      if (!sFormat.equals(WsColumnMetadataUtil.NONE) && !WsColumnMetadataUtil.isFormatNameValid(sFormat, sType))
        {
        String sMessage = bundle.getString("MappingsTab.Error.InvalidFormat.txt");

        MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);

        if (iViewFormatColumn != -1)
          {
          m_tblTargetColumns.selectCell(iRow, iViewFormatColumn);
          m_tblTargetColumns.editCellAt(iRow, iViewFormatColumn);
          }

        return false;
        }
      }

    return true;
    }

  /**
   * Saves UI settings and cleans up.
   * <p/>
   * Note, that this method must be called to avoid memory leaks.
   */
  @Override
  public void saveSettingsAndCleanUp()
    {
    // Save columns table settings.

    m_tblSourceColumns.saveSettings(m_configuration.getSettingsKeyPrefix() + ".SourceColumnsTable");
    // Table settings are saved under the same keys restoreSettings read in the create methods.
    m_tblTargetColumns.saveSettings(m_configuration.getSettingsKeyPrefix() + ".TargetColumnsTable");

    // Save panel divider location settings.

    boolean bUseSavedValues = isSourcePanelExpanded() || isTargetPanelExpanded();

    // While a panel is expanded the live dividers sit at an edge, so the positions saved before
    // expanding are stored instead.
    int xOuter = bUseSavedValues ? m_cxOuterOriginal : m_spltOuter.getDividerLocation();
    int xInner = bUseSavedValues ? m_cxInnerOriginal : m_spltInner.getDividerLocation();

    WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();

    // These keys are the ones doLayout reads on the next session.
    appDefaults.setPropertyInt(m_configuration.getSettingsKeyPrefix() + ".OuterLocation.x", xOuter);
    appDefaults.setPropertyInt(m_configuration.getSettingsKeyPrefix() + ".InnerLocation.x", xInner);

    // Dispose.

    m_mdlSourceColumns.dispose();
    m_mdlTargetColumns.dispose();
    m_mdlMappings.dispose();

    // Listeners are removed from the model so it no longer holds references to this tab.
    IModel mdl = m_container.getModel();

    ((WsUndoManager)mdl.getUndoManager()).removeChangeListener(m_lsnrUndo);
    mdl.removeModelListener(m_lsnrModel);
    }

  /**
   * Enables/disables user to edit mapping panel along with its columns and mappings related to the model.
   *
   * @param bEditable true, user may edit mapping panel; false, otherwise
   */
  @Override
  public void setEditable(boolean bEditable)
    {
    // The base class stores the flag that isEditable returns; updateActions reads it afterwards.
    super.setEditable(bEditable);

    // Dragging between tables to create mappings follows editability, as do cell edits in both
    // tables.
    m_pnlMappings.setDraggingFromSourceTableEnabled(bEditable);
    m_pnlMappings.setDraggingFromTargetTableEnabled(bEditable);

    m_tblSourceColumns.setEditable(bEditable);
    m_tblTargetColumns.setEditable(bEditable);

    updateActions();
    }

  /**
   * Enables/disables actions depending on the user operation context.
   */
  protected void updateActions()
    {
    // Recomputes the enabled state of every action from the current editability, sort state,
    // selected tables and selected rows. Called after nearly every selection, model and layout
    // change.
    boolean bEditable = isEditable();
    // A sorted table shows rows in a different order from the model, so row moves, new columns and
    // imports require an unsorted view, while saving the current order requires a sorted one.
    boolean bSourceNotSorted = !m_tblSourceColumns.isSorted();
    boolean bTargetNotSorted = !m_tblTargetColumns.isSorted();

    // "One table" means a specific table is chosen; null means all tables are in view.
    boolean bOneSourceTable = getSelectedSourceTable() != null;
    boolean bOneTargetTable = getSelectedTargetTable() != null;
    boolean bAtLeastOneSourceTable = m_aSourceTables.length > 0;
    boolean bAtLeastOneTargetTable = m_aTargetTables.length > 0;

    // Editability is that of the selected table, or of all tables when none is selected, and
    // counts only if there is at least one table.
    boolean bSourceTablesEditable = bAtLeastOneSourceTable && m_bSelectedSourceTableEditable;
    boolean bTargetTablesEditable = bAtLeastOneTargetTable && m_bSelectedTargetTableEditable;

    // Selected rows come from selected cells, so selecting a single cell counts as selecting its
    // row.
    int[] aSourceRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();
    int[] aTargetRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
    List  lMappings = m_pnlMappings.getSelectedMappings();

    boolean bAtLeastOneSourceColumn = aSourceRows.length > 0;
    boolean bAtLeastOneTargetColumn = aTargetRows.length > 0;
    boolean bAtLeastOneMapping = lMappings.size() > 0;

    boolean bOneTargetColumn = aTargetRows.length == 1;
    // Rows are in view order; first and last compare against the view. Example: 5 rows with rows 2
    // and 4 selected gives last = 4 = rowCount - 1, so move down is disabled.
    boolean bFirstTargetColumn = bAtLeastOneTargetColumn && aTargetRows[0] == 0;
    boolean bLastTargetColumn  = bAtLeastOneTargetColumn && aTargetRows[aTargetRows.length - 1] == m_tblTargetColumns.getRowCount() - 1;

    // Check whether any selected target column is included in propagation or mapping.

    boolean bAnyIncludedInPropagation = false;
    boolean bAnyIncludedInMapping = false;

    // Stops early once both flags are true. A column counts as included when it is absent from the
    // container's exclusion list.
    for (int iTargetRow = 0; iTargetRow < aTargetRows.length; ++ iTargetRow)
      {
      int iModelRow = m_tblTargetColumns.convertRowIndexToModel(aTargetRows[iTargetRow]);

      IColumn column = m_mdlTargetColumns.getTargetColumn(iModelRow);

      if (!m_container.getListOfColumnsExcludedFromPropagation().contains(column))
        bAnyIncludedInPropagation = true;
      if (!m_container.getListOfColumnsExcludedFromMapping().contains(column))
        bAnyIncludedInMapping = true;
      if (bAnyIncludedInMapping && bAnyIncludedInPropagation)
        break;
      }

    // Propagate and Map actions.

    m_actToTargetsFromSources.setEnabled(bEditable && bAtLeastOneSourceTable && bTargetTablesEditable);
    // Propagating into targets needs an editable target side; directions that also write to
    // sources need an editable source side.
    m_actToTargetsFromBeginning.setEnabled(bEditable && bSourceTablesEditable && bTargetTablesEditable);
    m_actToTargetsFromEnd.setEnabled(bEditable && bTargetTablesEditable);
    m_actToSourcesFromTargets.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetTable);
    m_actToSourcesFromBeginning.setEnabled(bEditable && bSourceTablesEditable);
    m_actToSourcesFromEnd.setEnabled(bEditable && bSourceTablesEditable && bTargetTablesEditable);

    m_actFromTargetsToSources.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetTable);
    m_actFromTargetsToBeginning.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetTable);
    m_actFromTargetsToEnd.setEnabled(bEditable && bAtLeastOneTargetTable);
    m_actFromSourcesToTargets.setEnabled(bEditable && bAtLeastOneSourceTable && bTargetTablesEditable);
    m_actFromSourcesToBeginning.setEnabled(bEditable && bAtLeastOneSourceTable);
    m_actFromSourcesToEnd.setEnabled(bEditable && bAtLeastOneSourceTable && bTargetTablesEditable);

    m_actSelectedTargetColumnsToSources.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actSelectedTargetColumnsToBeginning.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actSelectedTargetColumnsToEnd.setEnabled(bEditable && bAtLeastOneTargetColumn);
    m_actSelectedSourceColumnsToTargets.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);
    m_actSelectedSourceColumnsToBeginning.setEnabled(bEditable && bAtLeastOneSourceColumn);
    m_actSelectedSourceColumnsToEnd.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);

    m_actUpdateSelectedTargetColumnsToSources.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actUpdateSelectedTargetColumnsToBeginning.setEnabled(bEditable && bSourceTablesEditable && bAtLeastOneTargetColumn);
    m_actUpdateSelectedTargetColumnsToEnd.setEnabled(bEditable && bAtLeastOneTargetColumn);
    m_actUpdateSelectedSourceColumnsToTargets.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);
    m_actUpdateSelectedSourceColumnsToBeginning.setEnabled(bEditable && bAtLeastOneSourceColumn);
    m_actUpdateSelectedSourceColumnsToEnd.setEnabled(bEditable && bAtLeastOneSourceColumn && bTargetTablesEditable);

    // Map-all needs at least one table on each side; map-selected needs at least one source column
    // and exactly one target column, since it pairs all selected sources with one target.
    m_actMapAll.setEnabled(bEditable && bAtLeastOneSourceTable && bAtLeastOneTargetTable);
    m_actMapSelected.setEnabled(bEditable && bAtLeastOneSourceColumn && bOneTargetColumn);

    // Inclusion/exclusion groups.

    m_actIncludeTransformationInPropagation.setEnabled(bEditable);
    m_actIncludeTransformationInMapping.setEnabled(bEditable);
    // The transformation-level toggles show the container's current flags every time, so a change
    // from undo or elsewhere is reflected here.
    m_actIncludeTransformationInPropagation.setSelected(m_container.isIncludedInPropagation());
    m_actIncludeTransformationInMapping.setSelected(m_container.isIncludedInMapping());

    m_actIncludeColumnsInPropagation.setEnabled(bEditable && bAtLeastOneTargetColumn);
    m_actIncludeColumnsInMapping.setEnabled(bEditable && bAtLeastOneTargetColumn);
    // The column toggles show checked when any selected target column is still included; toggling
    // then acts on all selected columns.
    m_actIncludeColumnsInPropagation.setSelected(bEditable && bAnyIncludedInPropagation);
    m_actIncludeColumnsInMapping.setSelected(bEditable && bAnyIncludedInMapping);

    // Save-current-order actions and other column actions.

    m_actSaveCurrentSourceColumnOrder.setEnabled(bEditable && bOneSourceTable && bSourceTablesEditable && !bSourceNotSorted);

    // New and import column insert at a row position, so they need one specific target table and
    // an unsorted view.
    m_actNewColumn.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bTargetNotSorted);
    m_actImportColumns.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bTargetNotSorted);

    m_actExpressionDropMenu.setEnabled(bEditable);
    // Expression actions act on a single target row.
    m_actChooseColumns.setEnabled(bEditable && bOneTargetColumn);
    m_actCase.setEnabled(bEditable && bOneTargetColumn);
    m_actSubquery.setEnabled(bEditable && bOneTargetColumn);
    m_actAdvanced.setEnabled(bEditable && bOneTargetColumn);

    // Saving the current order is offered only while sorted, since it turns the sorted view order
    // into the real column order.
    m_actSaveCurrentTargetColumnOrder.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && !bTargetNotSorted);

    // Move up is off when the first selected row is row 0, and move down when the last selected
    // row is the last row.
    m_actMoveUp.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bAtLeastOneTargetColumn && bTargetNotSorted && !bFirstTargetColumn);
    m_actMoveDown.setEnabled(bEditable && bOneTargetTable && bTargetTablesEditable && bAtLeastOneTargetColumn && bTargetNotSorted && !bLastTargetColumn);

    // Fix mapping actions.

    boolean bOneToOneWarning = false;
    boolean bExpressionWarning = false;

    // Fix-warning checks look only at a single selected target row and its mapping.
    if (bOneTargetColumn)
      {
      int iRow = m_tblTargetColumns.convertRowIndexToModel(aTargetRows[0]);
      IMapping mapping = m_mdlTargetColumns.getMapping(iRow);

      if (mapping != null && mapping.hasWarnings())
        {
        // A ONETOONE warning, or a DERIVED mapping without an expression, can be fixed by copying
        // type and length; a DERIVED mapping with an expression can be fixed by syncing its
        // sources with the expression.
        if (mapping.getType().equals("ONETOONE"))
          bOneToOneWarning = true;
        else
        if (mapping.getType().equals("DERIVED"))
          {
          if (mapping.getExpression() == null)
            bOneToOneWarning = true;
          else
            bExpressionWarning = true;
          }
        }
      }

    m_actFixWarningDropMenu.setEnabled(bEditable);
    // Fixing the source column writes to the source side and fixing the target column to the
    // target side, so each needs that side to be editable.
    m_actFixSourceColumn.setEnabled(bEditable && bOneTargetColumn && bSourceTablesEditable && bOneToOneWarning);
    m_actFixTargetColumn.setEnabled(bEditable && bOneTargetColumn && bTargetTablesEditable && bOneToOneWarning);
    m_actFixExpressionMappings.setEnabled(bEditable && bOneTargetColumn && bExpressionWarning);

    // Deletion actions.

    m_actDeleteSourceColumns.setEnabled(bEditable && m_configuration.isSourceTablesEditable() && bSourceTablesEditable && bAtLeastOneSourceColumn);
    // Column deletion needs the configuration flag, the selected table's editability and a
    // selected row.
    m_actDeleteTargetColumns.setEnabled(bEditable && m_configuration.isTargetTablesEditable() && bTargetTablesEditable && bAtLeastOneTargetColumn);
    m_actDeleteMappings.setEnabled(bEditable && bAtLeastOneMapping);

    // Select-all actions depend only on there being something to select, not on editability.
    m_actSelectAllMappings.setEnabled(m_pnlMappings.getMappingsCount() > 0);
    m_actSelectAllSourceColumns.setEnabled(m_tblSourceColumns.getRowCount() > 0);
    m_actSelectAllTargetColumns.setEnabled(m_tblTargetColumns.getRowCount() > 0);

    // Reorder operations.

    m_tblSourceColumns.setRowsReorderable(bEditable && m_configuration.isSourceTablesEditable() && bOneSourceTable && bSourceTablesEditable && bSourceNotSorted);
    // Row dragging is allowed only in an unsorted view of one editable table, since a drag is
    // turned into a model column move.
    m_tblTargetColumns.setRowsReorderable(bEditable && m_configuration.isTargetTablesEditable() && bOneTargetTable && bTargetTablesEditable && bTargetNotSorted);

    // View actions.

    m_actAllFields.setEnabled(bEditable);
    // The set-operator toggles follow editability only.
    m_actDistinctRows.setEnabled(bEditable);
    }

  // Private actions.

  /**
   * Propagates columns to the selected target tables.
   *
   * <p>Columns are propagated from the selected source tables through the transformation
   * to the selected target tables.
   */
  private void propagateToTargetsFromSources()
    {
    // Commits or cancels any open cell edit first; if an edit cannot be committed, the propagation
    // is skipped.
    if (!stopCellEditing())
      return;

    // The wait cursor is reset in finally, so it is cleared even when propagation throws.
    setWaitCursor(true);
    try
      {
      // Source and target selections are each a single table or all tables, depending on the combo
      // boxes.
      m_mdlJob.propagateFromSourcesToTargets(m_container,
                                             getSelectedSourceTables(),
                                             getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

  /**
   * Propagates columns to the selected target tables.
   *
   * <p>Columns are propagated from the beginning of the source paths to the selected target tables.
   */
  private void propagateToTargetsFromBeginning()
    {
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    try
      {
      // Propagates from the start of the source paths; the source tables passed limit which paths
      // are used.
      m_mdlJob.propagateFromBeginningToTargets(m_container,
                                               getSelectedSourceTables(),
                                               getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

  /**
   * Propagates columns to the selected target tables.
   *
   * <p>Columns are propagated from the end of the paths to the selected target tables.
   */
  private void propagateToTargetsFromEnd()
    {
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    try
      {
      // Only the target selection is passed; propagation starts from the end of the paths.
      m_mdlJob.propagateFromEndToTargets(m_container, getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

  /**
   * Propagates columns to source tables from the target tables.
   *
   * <p>Columns are propagated from the selected target tables through the transformation
   * to the selected source tables.
   */
  private void propagateToSourcesFromTargets()
    {
    if (!stopCellEditing())
      return;

    setWaitCursor(true);
    try
      {
      // Calls the same model method as propagateFromTargetsToSources with the same arguments.
      m_mdlJob.propagateFromTargetsToSources(m_container,
                                             getSelectedSourceTables(),
                                             getSelectedTargetTables());
      }
    finally
      {
      setWaitCursor(false);
      }
    }

    /**
     * Called when the columns should be propagated from the beginning to the
     * sources.
     */
    private void propagateToSourcesFromBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Only the source selection is passed.
            m_mdlJob.propagateFromBeginningToSources(m_container,
                    getSelectedSourceTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the columns should be propagated from the end to the
     * sources.
     */
    private void propagateToSourcesFromEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Both selections are passed, sources first.
            m_mdlJob.propagateFromEndToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the target columns should be propagated to the sources.
     */
    private void propagateFromTargetsToSources() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Same model call as propagateToSourcesFromTargets; both menu entries reach it.
            m_mdlJob.propagateFromTargetsToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the target columns should be propagated to the beginning.
     */
    private void propagateFromTargetsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Both selections are passed to the model method.
            m_mdlJob.propagateFromTargetsToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the target columns should be propagated to the end.
     */
    private void propagateFromTargetsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Only the target selection is passed.
            m_mdlJob.propagateFromTargetsToEnd(m_container,
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the source columns should be propagated to the targets.
     */
    private void propagateFromSourcesToTargets() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Same model call as propagateToTargetsFromSources.
            m_mdlJob.propagateFromSourcesToTargets(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the source columns should be propagated to the beginning.
     */
    private void propagateFromSourcesToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Only the source selection is passed.
            m_mdlJob.propagateFromSourcesToBeginning(m_container,
                    getSelectedSourceTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the source columns should be propagated to the end.
     */
    private void propagateFromSourcesToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Both selections are passed, sources first.
            m_mdlJob.propagateFromSourcesToEnd(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be propagated to the
     * sources.
     */
    private void propagateSelectedTargetColumnsToSources() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // The selected target columns replace the target tables as the second argument, so
            // only those columns are propagated.
            m_mdlJob.propagateFromTargetsToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be propagated to the
     * beginning.
     */
    private void propagateSelectedTargetColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Source table selection plus the selected target columns.
            m_mdlJob.propagateFromTargetsToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be propagated to the
     * end.
     */
    private void propagateSelectedTargetColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Target table selection plus the selected target columns.
            m_mdlJob.propagateFromTargetsToEnd(m_container,
                    getSelectedTargetTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be propagated to the
     * targets.
     */
    private void propagateSelectedSourceColumnsToTargets() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // The selected source columns replace the source tables as the first argument.
            m_mdlJob.propagateFromSourcesToTargets(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be propagated to the
     * beginning.
     */
    private void propagateSelectedSourceColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Source table selection plus the selected source columns.
            m_mdlJob.propagateFromSourcesToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedSourceColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be propagated to the
     * end.
     */
    private void propagateSelectedSourceColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Selected source columns first, then the target table selection.
            m_mdlJob.propagateFromSourcesToEnd(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be updated in all of the
     * source end of mappings.
     */
    private void updateSelectedTargetColumnsToSources() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Updates columns already mapped from the selected target columns; it does not add new
            // columns.
            m_mdlJob.updateMappedColumnsFromTargetsToSources(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be updated in the mapped
     * columns toward the beginning.
     */
    private void updateSelectedTargetColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Source table selection plus the selected target columns.
            m_mdlJob.updateMappedColumnsFromTargetsToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected target columns should be updated in the mapped
     * columns toward the end.
     */
    private void updateSelectedTargetColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Target table selection plus the selected target columns.
            m_mdlJob.updateMappedColumnsFromTargetsToEnd(m_container,
                    getSelectedTargetTables(),
                    getSelectedTargetColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be updated in all the
     * target mappings.
     */
    private void updateSelectedSourceColumnsToTargets() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Selected source columns and target table selection.
            m_mdlJob.updateMappedColumnsFromSourcesToTargets(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be updated in the mapped
     * columns toward the beginning.
     */
    private void updateSelectedSourceColumnsToBeginning() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Source table selection plus the selected source columns.
            m_mdlJob.updateMappedColumnsFromSourcesToBeginning(m_container,
                    getSelectedSourceTables(),
                    getSelectedSourceColumns());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Called when the selected source columns should be updated in the mapped
     * columns toward the end.
     */
    private void updateSelectedSourceColumnsToEnd() {
        if (!stopCellEditing()) {
            return;
        }

        setWaitCursor(true);
        try {
            // Selected source columns and target table selection.
            m_mdlJob.updateMappedColumnsFromSourcesToEnd(m_container,
                    getSelectedSourceColumns(),
                    getSelectedTargetTables());
        } finally {
            setWaitCursor(false);
        }
    }

    /**
     * Create a pairing between all of the selected source columns and the
     * first selected target column.
     */
    private void createPairingsBetweenSelectedColumns() {
        // Find the selected target row and source rows.
        int iTargetRow = m_tblTargetColumns.convertRowIndexToModel(
                m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
        // Requires at least one selected target row; map-selected is enabled only with exactly
        // one. Each pairing holds a source model row and the target model row.
        int[] aSourceRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();

        // Now create each of the pairings.
        m_container.getModel().startCompoundUndoable();
        // All pairings are created inside one compound undoable, so one undo removes them all.
        try {
            int iSourceRow;
            // Example: source rows 1 and 3 selected with target row 0 gives pairings (1,0) and
            // (3,0), each source row converted to its model index.
            List lPairings = new ArrayList(aSourceRows.length);
            for (iSourceRow = 0; iSourceRow < aSourceRows.length; iSourceRow++) {
                lPairings.add(new WsMapping(m_tblSourceColumns.convertRowIndexToModel(
                        aSourceRows[iSourceRow]), iTargetRow));
            }

            // The mappings panel turns the row pairs into mappings in the container.
            m_pnlMappings.onCreateMappings(lPairings);
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Map the columns of each selected source table to each selected target
     * table.
     */
    private void mapColumns() {
        // Maps every source table onto every target table; 2 sources and 3 targets give 6
        // mapColumns calls, undone as one step.
        m_container.getModel().startCompoundUndoable();
        setWaitCursor(true);
        try {
            ITable[] aSourceTables = getSelectedSourceTables();
            ITable[] aTargetTables = getSelectedTargetTables();
            for (int iSourceTable = 0; iSourceTable < aSourceTables.length; iSourceTable++) {
                for (int iTargetTable = 0; iTargetTable < aTargetTables.length; iTargetTable++) {
                    m_container.mapColumns(aSourceTables[iSourceTable],
                            aTargetTables[iTargetTable]);
                }
            }
        } finally {
            // The compound undoable closes and the cursor resets even when a mapping call fails.
            m_container.getModel().endCompoundUndoable();
            setWaitCursor(false);
        }
    }

    /**
     * Select all of the mappings in the mappings panel.
     */
    private void selectAllMappings() {
        // Auto-select is off while selecting so the tables do not follow every single mapping;
        // they are synced once from the full selection in finally.
        m_pnlMappings.setAutoSelectEnabled(false);
        try {
            m_pnlMappings.selectAllMappings();
        } finally {
            m_pnlMappings.setAutoSelectEnabled(true);
            m_pnlMappings.autoSelectFromMappings();
        }
    }

    /**
     * Add the selected columns to the exclude from propagation list.
     */
    private void addSelectedColumnsToExcludeFromPropagation() {
        // Adds each selected target column to the container's propagation exclusion list unless
        // already there, and records an undoable that reselects the changed columns on undo and
        // redo.
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the list of columns to exclude.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            // The result is not assigned; the rows read below are the contents of aRows after this
            // call.
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            // The container's own list is changed directly, so the change takes effect without a
            // setter.
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromPropagation();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                // Only columns that were actually added go into the undoable, so undo reselects
                // just those.
                if (!lExcludedColumns.contains(column)) {
                    lExcludedColumns.add(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            // Selects the changed columns on both undo and redo, so the user sees which rows were
            // affected.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Removes the selected columns from the exclude from propagation list.
     */
    private void removeSelectedColumnsFromExcludeFromPropagation() {
        // Reverse of addSelectedColumnsToExcludeFromPropagation: removes each selected column that
        // is on the list and records the same kind of undoable.
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the selected rows.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromPropagation();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                // Columns not on the list are skipped and left out of the undoable.
                if (lExcludedColumns.contains(column)) {
                    lExcludedColumns.remove(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Add the selected columns to the exclude from mapping list.
     */
    private void addSelectedColumnsToExcludeFromMapping() {
        // Same pattern for the mapping exclusion list.
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the list of columns to exclude.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromMapping();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                // Already excluded columns are skipped.
                if (!lExcludedColumns.contains(column)) {
                    lExcludedColumns.add(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Removes the selected columns from the exclude from mapping list.
     */
    private void removeSelectedColumnsFromExcludeFromMapping() {
        // Removes selected columns from the mapping exclusion list.
        m_container.getModel().startCompoundUndoable();
        try {
            // Get the selected rows.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            m_tblTargetColumns.convertRowIndexesToModel(aRows);

            List lChangedColumns = new ArrayList();
            List lExcludedColumns = m_container.getListOfColumnsExcludedFromMapping();
            for (int iRow = 0; iRow < aRows.length; iRow++) {
                IColumn column = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
                // Only columns present on the list are removed and recorded.
                if (lExcludedColumns.contains(column)) {
                    lExcludedColumns.remove(column);
                    lChangedColumns.add(column);
                }
            }

            // Tell the UndoManager that this may be undoable.
            IColumn[] aChangedColumns = (IColumn[])lChangedColumns.toArray(new IColumn[lChangedColumns.size()]);
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    aChangedColumns, true, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Creates a new target column located after the last selected row.
     */
    private void createNewTargetColumn() {
        // Inserts a new column after the last selected row, or at the end of the table when
        // nothing is selected, then selects it and starts editing its default edit column.
        if (!stopCellEditing()) {
            return;
        }

        // Clear the selection and create the new column.
        m_container.getModel().startCompoundUndoable();
        try {
            // A specific target table is required; the action is enabled only with one target
            // table selected.
            ITable tbl = getSelectedTargetTable();
            int iRow = m_tblTargetColumns.getLastSelectedRow();
            // Example: 5 columns and no selection gives iColumn 4, so the column is inserted at 5
            // (the end). Selecting a row whose column sits at index 2 gives insertion at 3.
            int iColumn = (iRow == -1
                    ? tbl.getColumnCount()-1
                    : (tbl.indexOfColumn(m_mdlTargetColumns.getTargetColumn(
                    iRow))));

            // The selection is cleared before the insert so row indexes do not shift under a live
            // selection.
            m_tblTargetColumns.clearSelection();

            // Create new column and add it to the table.
            IColumn colNew = m_container.getModel().getObjectFactory().createNewColumn(
                    tbl.getID());
            // The model picks a name not used by the current target columns.
            colNew.setName(m_mdlTargetColumns.createUniqueNameForNewColumn());
            tbl.addColumn(iColumn+1, colNew);
            // The new row is the last row when nothing was selected, otherwise the row after the
            // selection; both assume view rows match model order, which holds because the action
            // needs an unsorted view.
            int iNewRow = (iRow == -1 ? m_tblTargetColumns.getRowCount() - 1 : iRow + 1);

            // Tell the UndoManager about it.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                    colNew, false, true));

            // Select the new column and start editing the name.
            m_tblTargetColumns.selectRow(iNewRow);

            // The model chooses the column to edit; it is converted to view coordinates since
            // hidden or moved columns change positions.
            int iEditColumn = m_tblTargetColumns.convertColumnIndexToView(
                    m_mdlTargetColumns.getDefaultEditColumnIndex());
            m_tblTargetColumns.editCellAt(iNewRow, iEditColumn);
        } finally {
            // The compound undoable closes even when editing cannot start, so the column creation
            // can still be undone.
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Show the column selection dialog.
     */
    private String[] showColumnsSelectionDialog() throws MdException, RemoteException {
        // Create a dummy datastore to hang this off of
        MdObjectStore store = Workspace.getMdFactory().createObjectStore(null,
                "ImportColumns"); //$NON-NLS-1$
        // The temporary object store is disposed in finally, whether the dialog is confirmed,
        // cancelled or fails.
        try {
            ObjectsSelectorPanel pnl = new ObjectsSelectorPanel(
                    Workspace.getWorkspace().getUserContext(),
                    4);
            String sImportDialogTitle = bundle.getString("MappingsTab.ImportColumns.Title.txt");
            WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(),
                    sImportDialogTitle, true, pnl);
            dlg.setResizable(true);
            dlg.setHelpProduct("shared");
            dlg.setHelpTopic("import_column_win");
            dlg.show();

            // Any dialog return value other than 1 counts as cancel and yields null, which
            // importColumns treats as "nothing to do".
            if (dlg.getReturnValue() != 1) {
                return null;
            }

            // Only the IDs are returned; loadColumns resolves them against a separate model.
            SimpleObject[] aColumns = pnl.getSelectedObjects();
            String[] aIDs = new String[aColumns.length];
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
                aIDs[iColumn] = aColumns[iColumn].getID();
            }

            return aIDs;
        } finally {
            store.dispose();
        }
    }

    /**
     * Load the models for the columns based on the specified IDs.
     */
    private IColumn[] loadColumns(IModel mdl, String[] aIDs) throws RemoteException, MdException {
        // Create an OMR to get the column.
        OMRAdapter omr = new OMRAdapter(mdl, Workspace.getMdFactory(), "LoadImportedColumns");
        // The adapter is disposed in finally even if loading one column fails. The result keeps
        // the order of the IDs.
        try {
            IColumn[] aColumns = new IColumn[aIDs.length];
            for (int iID = 0; iID < aIDs.length; iID++) {
                // Each ID is fetched as a metadata Column, then turned into a model column using
                // it as a template.
                Column mdoColumn = (Column)omr.acquireOMRObject(aIDs[iID], "Column");
                aColumns[iID] = (IColumn)omr.acquireObjectUsingTemplate(mdoColumn);
            }

            return aColumns;
        } finally {
            omr.dispose();
        }
    }

    /**
     * Brings up a dialog to let the user select columns to be copied to the
     * selected target table.
     */
    private void importColumns() {
        // Flow: commit open edits, pick columns in a dialog, load them into a throwaway model,
        // copy them into the selected target table, then dispose the temporary model.
        if (!stopCellEditing()) {
            return;
        }

        // Get the list of columns to import
        try {
            // A null result means the user cancelled; nothing is loaded or changed.
            String[] aIDs = showColumnsSelectionDialog();
            if (aIDs == null) {
                return;
            }

            // Load a temporary model to load the columns.
            IModel mdl = new BaseModel();
            // The copies are made inside this try, before the temporary model is disposed in
            // finally, so only the copies reach the target table.
            try {
                // Now load the actual column models
                IColumn[] aColumns = loadColumns(mdl, aIDs);

                // Add the columns to the table.
                addCopyOfColumns(aColumns);
            } finally {
                mdl.dispose();
            }
        } catch (MdException ex) {
            // Metadata errors are reported to the user; remote errors go to the workspace handler.
            // Neither is rethrown.
            MessageUtil.displayMetadataExceptionMessage(ex,
                    "Reading");
        } catch (RemoteException ex) {
            Workspace.handleRemoteException(ex);
        }
    }

    /**
     * Add a copy of the columns to the target table after the last selected column.
     */
    private void addCopyOfColumns(IColumn[] aColumns) {
        // Copies columns into the selected target table after the last selected row, skipping
        // names already in the table, then selects the copies and tells the user which names were
        // skipped.
        ITable tblSelected = getSelectedTargetTable();

        // Start with initial search state.
        List lDuplicateColumns = new ArrayList();
        List lAddedColumns = new ArrayList();
        // Names are checked only against the columns present before the import, so two imported
        // columns with the same name can both be added.
        IColumn[] aOriginalColumns = tblSelected.getColumns();

        // Find the column which is after the current selection.
        int iRow = m_tblTargetColumns.getLastSelectedRow();
        // No selection starts at the end; otherwise insertion starts right after the selected
        // column.
        int iStart = (iRow == -1
                ? tblSelected.getColumnCount()
                : tblSelected.indexOfColumn(m_mdlTargetColumns.getTargetColumn(iRow))+1);

        // Add all of the new columns to the table.
        m_tblTargetColumns.clearSelection();

        // The compound undoable is opened on the target table's model, which owns the inserted
        // columns.
        tblSelected.getModel().startCompoundUndoable();
        try {
            int iInsert = iStart;
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
                IColumn column = aColumns[iColumn];
                // Example: table with ID and NAME, case-insensitive, importing name and AGE: name
                // is rejected as a duplicate and AGE is inserted at the start position.
                if (isColumnNameUnique(column.getName(), aOriginalColumns)) {
                    IColumn columnNew = tblSelected.getModel().getObjectFactory().createNewColumn(
                            tblSelected.getID());
                    // A fresh column is created for the target table and the imported one is
                    // deep-copied into it.
                    column.deepCopy(columnNew);
                    // iInsert advances after each insert so the copies keep their imported order.
                    tblSelected.addColumn(iInsert++, columnNew);
                    lAddedColumns.add(columnNew);
                } else {
                    lDuplicateColumns.add(column.getName());
                }
            }

            // Select all of the added columns.
            if (!lAddedColumns.isEmpty()) {
                // Only added columns are selected and recorded; when everything was a duplicate,
                // nothing is selected and no undoable is added.
                IColumn[] aAddedColumns = (IColumn[])lAddedColumns.toArray(new IColumn[lAddedColumns.size()]);
                selectTargetColumns(aAddedColumns);

                // Tell the UndoManager that this may be undoable.
                m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(
                        aAddedColumns, false, true));
            }

            // Display the message telling the user that some columns were not copied.
            if (!lDuplicateColumns.isEmpty()) {
                // The skipped names are listed in one message after the loop.
                String sMessage = bundle.getString("MappingsTab.Warning.DuplicateColumnsRemoved.txt");
                MessageUtil.displayListMessage(sMessage, lDuplicateColumns);
            }
        } finally {
            tblSelected.getModel().endCompoundUndoable();
        }
    }

    /**
     * Return true if the specified column name is unique in the specified
     * array of columns.
     */
    private boolean isColumnNameUnique(String sTestName, IColumn[] aColumns) {
        // Case sensitivity comes from the selected target table, so a table that ignores case
        // treats AGE and age as the same name.
        boolean bCaseSensitive = getSelectedTargetTable().isCaseSensitive();
        for (int iColumn = 0; iColumn < aColumns.length; iColumn++) {
            String sColumnName = aColumns[iColumn].getName();
            boolean bEquals = (bCaseSensitive
                    ? sTestName.equals(sColumnName)
                    : sTestName.equalsIgnoreCase(sColumnName));
            if (bEquals) {
                return false;
            }
        }

        return true;
    }

    /**
     * Undoable edit that reselects a set of mapping pairings on undo and/or redo, so the user sees
     * which mappings a change affected.
     */
    private class SelectPairingsUndoable extends AbstractUndoableEdit {
        private WsMapping[] m_aPairings;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        public SelectPairingsUndoable(WsMapping[] aPairings, boolean bOnUndo, boolean bOnRedo) {
            m_aPairings = aPairings;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        @Override
		public void undo() {
            super.undo();
            // super.undo runs first so the base edit's state checks happen before anything is
            // selected.
            if (m_bOnUndo) MappingsTab.this.selectPairings(m_aPairings);
        }

        @Override
		public void redo() {
            super.redo();
            if (m_bOnRedo) MappingsTab.this.selectPairings(m_aPairings);
        }

        /**
         * This undoable is no longer needed by the undo manager.
         */
        @Override
		public void die() {
            // Clears the array so the dead edit no longer holds the pairings.
            super.die();
            Arrays.fill(m_aPairings, null);
            m_aPairings = null;
        }
    }

    private void moveSourceColumn(int iFrom, int iTo) {
        // Moves a source column to a new position inside one compound undoable, with selection
        // undoables before and after so undo and redo each reselect the moved column.
        if (!stopCellEditing()) return;

        ITable table = getSelectedSourceTable();
        table.getModel().startCompoundUndoable();
        try {
            m_tblSourceColumns.clearSelection();
            IColumn column = m_mdlSourceColumns.getSourceColumn(iFrom);
            // This undoable selects the column on undo only, restoring the selection at its old
            // place.
            table.getModel().undoableEditHappened(new SelectSourceColumnsUndoable(column, true, false));
			// The model move happens between the two selection edits so undo replays them in
			// reverse order around it.
			table.moveColumn(column, iTo);
			m_tblSourceColumns.selectRow(iTo);
            // Selects the column on redo only, after the move has been replayed.
            table.getModel().undoableEditHappened(new SelectSourceColumnsUndoable(column, false, true));
        } finally {
            table.getModel().endCompoundUndoable();
        }
    }

    /**
     * Target counterpart of moveSourceColumn with the same undoable pattern.
     */
    private void moveTargetColumn(int iFrom, int iTo) {
        if (!stopCellEditing()) return;

        ITable table = getSelectedTargetTable();
        table.getModel().startCompoundUndoable();
        try {
            m_tblTargetColumns.clearSelection();
            IColumn column = m_mdlTargetColumns.getTargetColumn(iFrom);
            table.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(column, true, false));
            table.moveColumn(column, iTo);
            m_tblTargetColumns.selectRow(iTo);
            table.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(column, false, true));
        } finally {
            table.getModel().endCompoundUndoable();
        }
    }

    // eDir is 0 for up and 1 for down
    private void moveSelectedTargetColumns(int eDir) {
        // Any direction other than 0 or 1 is rejected before any state changes.
        if (eDir != 0 && eDir != 1) {
            throw new IllegalArgumentException("Direction must be UP or DOWN but is: " + eDir);
        }

        if (!stopCellEditing()) return;

        // The selection undoable, the moves and the reselect are all one compound edit.
        m_container.getModel().startCompoundUndoable();

        this.setWaitCursor(true);
        try {
            // Determine the selected rows.
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            // Rows are used directly as model rows; the action is enabled only when the target
            // view is not sorted.
            IColumn[] aColumns = new IColumn[aRows.length];
            for (int iRow = 0; iRow < aRows.length; ++iRow) {
                aColumns[iRow] = m_mdlTargetColumns.getTargetColumn(aRows[iRow]);
            }

            // Clear the selection and add an undoable.
            m_tblTargetColumns.clearSelection();
            // Selects the original columns on undo, so undo restores the selection the user had.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(aColumns, true, false));

            // Move the rows.
            ITable table = getSelectedTargetTable();
            // Moving down runs from the last selected row to the first so each column moves into a
            // slot not yet needed by another selected column. Example: A, B, C at rows 1 to 3 with
            // rows 1 and 2 selected: B goes to 3 first, then A to 2, giving C, A, B.
            if (eDir == 1) {
                for (int iRow = aRows.length - 1; iRow >= 0; --iRow) table.moveColumn(aColumns[iRow], aRows[iRow] + 1);
            } else {
                // Moving up runs from the first selected row to the last for the same reason.
                for (int iRow = 0; iRow < aRows.length; ++iRow) table.moveColumn(aColumns[iRow], aRows[iRow] - 1);
            }

            // Select the columns.
            selectTargetColumns(aColumns);
            // Selects the moved columns on redo.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(aColumns, false, true));
        } finally {
            m_container.getModel().endCompoundUndoable();
            this.setWaitCursor(false);
        }
    }

    /**
     * Turns the current sorted view order into the real column order of the selected source table.
     */
    private void saveCurrentSourceColumnOrder() {
        if (!stopCellEditing()) return;

        m_container.getModel().startCompoundUndoable();
        try {
            // Determine the current order of columns.
            IColumn[] aColumns = new IColumn[m_tblSourceColumns.getRowCount()];
            // Captures the columns in view order before resetting the sorter.
            for (int iViewRow = 0; iViewRow < m_tblSourceColumns.getRowCount(); ++iViewRow) {
                aColumns[iViewRow] = m_mdlSourceColumns.getSourceColumn(m_tblSourceColumns.convertRowIndexToModel(iViewRow));
            }

            // Reset the table to its original order.
            m_tblSourceColumns.resetToOriginalOrder();

            // Reorder the columns in the column model.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                // Example: view order C, A, B moves C to 0, A to 1 and B to 2, so the table
                // becomes C, A, B.
                getSelectedSourceTable().moveColumn(aColumns[iColumn], iColumn);
            }
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Target counterpart of saveCurrentSourceColumnOrder.
     */
    private void saveCurrentTargetColumnOrder() {
        if (!stopCellEditing()) return;

        m_container.getModel().startCompoundUndoable();
        try {
            // Determine the current order of columns.
            IColumn[] aColumns = new IColumn[m_tblTargetColumns.getRowCount()];
            for (int iViewRow = 0; iViewRow < m_tblTargetColumns.getRowCount(); ++iViewRow) {
                aColumns[iViewRow] = m_mdlTargetColumns.getTargetColumn(m_tblTargetColumns.convertRowIndexToModel(iViewRow));
            }

            // Reset the table to its original order.
            m_tblTargetColumns.resetToOriginalOrder();

            // Reorder the columns in the column model.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                // Each column goes to its view position, making the sorted order permanent.
                getSelectedTargetTable().moveColumn(aColumns[iColumn], iColumn);
            }
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Deletes the selected source columns in one undoable step, but only if none of them is used
     * in a physical table constraint.
     */
    private void deleteSelectedSourceColumns() {
        if (!stopCellEditing()) return;

        // Determine the columns to delete.
        int[] aRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        // Every column is checked before any is deleted; the first one used in a constraint shows
        // an error and cancels the whole deletion.
        for (int iRow = aRows.length - 1; iRow >= 0; --iRow) {
            int iModelRow = m_tblSourceColumns.convertRowIndexToModel(aRows[iRow]);
            aColumns[iRow] = m_mdlSourceColumns.getSourceColumn(iModelRow);
            // Reflective columns are replaced by their underlying metadata objects, and those are
            // checked and deleted.
            if (aColumns[iRow] instanceof IReflectiveObject) {
                aColumns[iRow] = (IColumn)((IReflectiveObject)aColumns[iRow]).getOMRObject();
            }
            
            ITable table = aColumns[iRow].getTable();
            if (table instanceof IPhysicalTable &&
                ((IPhysicalTable)table).isColumnUsedInConstraint(aColumns[iRow])) {
                String sMessage = bundle.formatString("MappingsTab.Error.DeleteColumnInConstraint.txt", aColumns[iRow].getName());
                MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // The selection is cleared before deletion so the table does not hold indexes to removed
        // rows.
        m_tblSourceColumns.clearSelection();

        this.setWaitCursor(true);
        m_container.getModel().startCompoundUndoable();
        try {
            // Reselects the deleted columns on undo.
            m_container.getModel().undoableEditHappened(new SelectSourceColumnsUndoable(aColumns, true, false));

            // Delete the columns.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                IColumn column = aColumns[iColumn];
                // Each column is removed from its own table, which may differ among selected
                // columns when all source tables are shown.
                column.getTable().removeColumn(column);
            }
            // The table's clear-selection undoable goes last in the compound edit.
            m_container.getModel().undoableEditHappened(m_tblSourceColumns.createClearSelectionUndoable(true, true));
        } finally {
            this.setWaitCursor(false);
            m_container.getModel().endCompoundUndoable();
        }

        // Try to keep a row selected: the row that followed the last deleted one, or the last row.
        int iRow = Math.min(aRows[aRows.length - 1] - (aRows.length - 1), m_tblSourceColumns.getRowCount() - 1);
        if (iRow >= 0) m_tblSourceColumns.selectRow(iRow);
    }

    /**
     * Target counterpart of deleteSelectedSourceColumns with the same constraint check, undoables
     * and reselection.
     */
    private void deleteSelectedTargetColumns() {
        if (!stopCellEditing()) return;

        // Determine the columns to delete.
        int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int iRow = aRows.length - 1; iRow >= 0; --iRow) {
            int iModelRow = m_tblTargetColumns.convertRowIndexToModel(aRows[iRow]);
            aColumns[iRow] = m_mdlTargetColumns.getTargetColumn(iModelRow);
            if (aColumns[iRow] instanceof IReflectiveObject) {
                aColumns[iRow] = (IColumn)((IReflectiveObject)aColumns[iRow]).getOMRObject();
            }
            
            ITable table = aColumns[iRow].getTable();
            if (table instanceof IPhysicalTable &&
                ((IPhysicalTable)table).isColumnUsedInConstraint(aColumns[iRow])) {
                String sMessage = bundle.formatString("MappingsTab.Error.DeleteColumnInConstraint.txt", aColumns[iRow].getName());
                MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        // Clear the selection.
        m_tblTargetColumns.clearSelection();

        this.setWaitCursor(true);
        m_container.getModel().startCompoundUndoable();
        try {
            // Reselects the deleted target columns on undo.
            m_container.getModel().undoableEditHappened(new SelectTargetColumnsUndoable(aColumns, true, false));

            // Delete the columns.
            for (int iColumn = 0; iColumn < aColumns.length; ++iColumn) {
                IColumn column = aColumns[iColumn];
                column.getTable().removeColumn(column);
            }
            // Clear-selection undoable for the target table.
            m_container.getModel().undoableEditHappened(m_tblTargetColumns.createClearSelectionUndoable(true, true));
        } finally {
            this.setWaitCursor(false);
            m_container.getModel().endCompoundUndoable();
        }

        // Try to keep a row selected: the row that followed the last deleted one, or the last row.
        int iRow = Math.min(aRows[aRows.length - 1] - (aRows.length - 1), m_tblTargetColumns.getRowCount() - 1);
        if (iRow >= 0) m_tblTargetColumns.selectRow(iRow);
    }

    /**
     * Deletes the selected mappings by removing each pairing's source column from its target's
     * mapping, all in one compound undoable.
     */
    private void deleteSelectedPairings() {
        if (!stopCellEditing()) return;

        this.setWaitCursor(true);
        m_container.getModel().startCompoundUndoable();
        try {
            // The selection is read before deselecting, since the pairings to delete are taken
            // from it.
            List lMappings = m_pnlMappings.getSelectedMappings();
            m_pnlMappings.deselectAllMappings();

            WsMapping[] aMappings = (WsMapping[])lMappings.toArray(new WsMapping[lMappings.size()]);
            // Reselects the deleted pairings on undo.
            m_container.getModel().undoableEditHappened(new SelectPairingsUndoable(aMappings, true, false));

            for (int iMapping = 0; iMapping < aMappings.length; ++iMapping) {
                WsMapping pairing = aMappings[iMapping];
                // A pairing holds model row indexes: its source index is looked up in the source
                // model and its target index gives the mapping in the target model.
                IColumn colSource = m_mdlSourceColumns.getSourceColumn(pairing.getSource());
                IMapping mapping = m_mdlTargetColumns.getMapping(pairing.getTarget());
                // Only the link is removed; the mapping object itself stays on the target column.
                mapping.removeSource(colSource);
            }
        } finally {
            this.setWaitCursor(false);
            m_container.getModel().endCompoundUndoable();
        }
    }
    
    /**
     * Fires the SQL navigation event.
     * @param ev the navigation event to be fired to the listeners.
     */
    public void fireNavigationEvent(NavigationEvent ev) {
        // Events are dropped while disabled or before any listener registers.
        if (!m_bSQLNavigateEventsEnabled) return;
        if (m_lSQLNavigateListeners == null) return;

        fireNavigationEventImpl(ev);
    }

    /**
     * Fires the SQL navigation event with the specified model object reference.
     * @param modelObject model object reference to be set in the NavigationEvent.
     */
    public void fireNavigationEvent(IObject modelObject) {
        // Wraps a model object in an event whose source is this tab.
        NavigationEvent ev = new NavigationEvent(this, modelObject);
        fireNavigationEvent(ev);
    }
    
    /**
     * Logs the SQL navigation event and fires it to the listeners.
     * @param ev the event to be fired to the listeners.
     */
    private void fireNavigationEventImpl(NavigationEvent ev) {
        // Each event is logged at debug level before listeners are notified.
        logNavigationEvent(ev);

        // Listeners are called in registration order on the calling thread.
        for (int iListener= 0; iListener < m_lSQLNavigateListeners.size(); ++iListener) {
            INavigationListener lsnr = (INavigationListener)m_lSQLNavigateListeners.get(iListener);
            lsnr.navigationChanged(ev);
        }
    }

    /**
     * Logs the fired NavigationEvent to the logger.
     * @param ev the navigation event used to get the modelObject property to be logged
     */
    private void logNavigationEvent(NavigationEvent ev) {
        // Write to the debug log.
        String sObject =  (ev.getModelObject() != null) ? ev.getModelObject().toString() : "model";
        // Events without a model object are logged as "model".
        ModelLogger.getDefaultLogger().debug("NavigationEvent:for "+sObject);
    }

    /**
     * Creates the list on first use; the same listener may be added more than once.
     */
    public void addSQLNavigationListener(INavigationListener lsnr) {
        if (m_lSQLNavigateListeners == null) m_lSQLNavigateListeners = new ArrayList();
        m_lSQLNavigateListeners.add(lsnr);
    }

    /**
     * Safe to call before any listener was added.
     */
    public void removeSQLNavigationListener(INavigationListener lsnr) {
        if (m_lSQLNavigateListeners != null) m_lSQLNavigateListeners.remove(lsnr);
    }
    
    /**
     * Undoes the model's last edit with a wait cursor; undo and redo buttons are updated by
     * UndoManagerListener.
     */
    private void undo() {
        this.setWaitCursor(true);
        try {
            m_container.getModel().getUndoManager().undo();
        } finally {
            this.setWaitCursor(false);
        }
    }

    private void redo() {
        this.setWaitCursor(true);
        try {
            m_container.getModel().getUndoManager().redo();
        } finally {
            this.setWaitCursor(false);
        }
    }

    private void showExpressionBuilderDialog() {
        // Requires one selected target row; the advanced action is enabled only with exactly one.
        int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
        String sExpression = m_mdlTargetColumns.getExpressionText(iRow);
        String sNewExpression = showExpressionBuilderDialog(iRow, sExpression);
        // A null result means the dialog was cancelled and the expression stays unchanged.
        if (sNewExpression != null) {
            m_mdlTargetColumns.setExpressionText(iRow, sNewExpression);
        }
    }

    /**
     * Opens the expression builder for one target row and returns the edited text, or null when
     * cancelled.
     */
    private String showExpressionBuilderDialog(int iRow, String sExpression) {
        IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
        // Offers the mapping's source columns, or none when the row has no mapping yet.
        IColumn[] aSourceColumns = (mapping != null) ? mapping.getSources() : new IColumn[0];
        ITable[] aSourceTables = m_container.getSourceTables();

        boolean bUseQuotes = false;
        for (int iSourceTable = 0; iSourceTable < aSourceTables.length && !bUseQuotes; ++iSourceTable) {
            bUseQuotes = aSourceTables[iSourceTable].isQuoted();
        }

        // The builder gets the deduplicated source tables and the configured SQL syntax setting.
        ExpressionBuilderTab tabExpression = new ExpressionBuilderTab(aSourceColumns,
                QueryBuilderHelper.getNoSameSourceTables(m_container.getSourceTables()),
                m_configuration.isUsingSQLSyntax());                                                              
        // Validation of the select is turned on only for the concrete SelectResultsContainer
        // class.
        if (m_container instanceof SelectResultsContainer) tabExpression.setUseValidateSelect(true);
		tabExpression.setExpression(sExpression);
        WAStandardDialog dialog = new WAStandardDialog(Workspace.getWorkspace(),
                bundle.getString("MappingsTab.Expression.Title.txt"), true, tabExpression);
        dialog.setResizable(true);
        dialog.show();
        // Only a return value of 1 counts as OK.
        return (dialog.getReturnValue() == 1) ? tabExpression.getExpression() : null;
    }

    /**
     * Opens the case editor for the selected target row, creating a mapping when the row has none
     * and a new case statement when the current expression is not one.
     */
    private void showCaseDialog() {
        int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
        IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
        // Creates a mapping with no sources and the row's target column.
        if (mapping == null) {
            mapping = m_container.addMapping(new IColumn[0],
                                              new IColumn[] { m_mdlTargetColumns.getTargetColumn(iRow) });
        }

        IExpression expression = mapping.getExpression();
        ICaseStatement caseStatement = null;
        boolean bNew = false;
        // An existing expression whose type is "CaseOperand" (any letter case) is edited in place.
        if (expression != null && expression.getExpressionType().equalsIgnoreCase("CaseOperand")) {
            caseStatement = (ICaseStatement)expression;
        } else  {
            IQuery query = null;
            if (m_container instanceof ISelectResultsContainer) {
                query = ((ISelectResultsContainer)m_container).getParentQuery();
            }
            // A new statement is bound to the mapping's ID and the parent query; bNew marks that
            // it still has to be attached to the mapping.
            caseStatement = m_mdlJob.getObjectFactory().createNewSQLCaseStatement(mapping.getID(), query);
            bNew = true;
        }

        showCaseDialog(caseStatement, mapping, bNew);
    }

    /**
     * Dialog edits go to a separate undo manager; the outcome decides whether they are replayed
     * into the model, discarded with a new statement, or undone on an existing one.
     */
    private void showCaseDialog(ICaseStatement caseStatement, IMapping mapping, boolean bNew) {
        m_container.getModel().startCompoundUndoable();
        try {
            // A private manager collects the dialog's edits apart from the model's undo history.
            UndoManager mgrNew = new ModelUndoManager();
            boolean bOK = SQLExpressionActions.showCaseDialog(caseStatement, (IClause)m_container, mgrNew);
            // Ending the manager, as with any UndoManager, turns it into one compound edit, so a
            // single undo reverses everything done in the dialog.
            mgrNew.end();

            // On OK the collected edits become one undoable in the statement's model, together
            // with attaching a new statement to the mapping.
            if (bOK) {
                IModel mdl = caseStatement.getModel();
                mdl.startCompoundUndoable();
                try {
                    mdl.undoableEditHappened(mgrNew);
                    if (bNew) mapping.setExpression(caseStatement);
                } finally {
                    mdl.endCompoundUndoable();
                }
            } else if (bNew) {
                // A cancelled new statement was never attached, so it is disposed.
                caseStatement.dispose();
            } else {
                // A cancelled edit of an existing statement is rolled back by undoing everything
                // collected.
                mgrNew.undo();
            }
        } finally {
            // This is where we commit the changes.
            m_container.getModel().endCompoundUndoable();
        }
    }

    /**
     * Lets the user pick columns from a tree of the container's source tables and writes the
     * resulting expression text into the selected target row.
     */
    private void showChooseColumnsDialog() {
        int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);

        // Uses the container's source tables as returned, without removing duplicates.
        TablesPaletteTreeModel mdlTree = new TablesPaletteTreeModel(m_container.getSourceTables());
        String sExpression = SQLExpressionActions.showChooseColumnsDialog(mdlTree, m_configuration.isUsingSQLSyntax());
        if (sExpression != null) {
            m_mdlTargetColumns.setExpressionText(iRow, sExpression);
        }
    }

    /**
     * Attaches a subquery expression to the selected target row, creating the mapping and subquery
     * when missing, then asks listeners to navigate to it.
     */
    private void showSubquery() {
        m_container.getModel().startCompoundUndoable();
        try {
            // An early return still runs the finally block, so the compound undoable is always
            // closed.
            if (!(m_container instanceof ISelectResultsContainer)) return;

            int iRow = m_tblTargetColumns.convertRowIndexToModel(m_tblTargetColumns.getSelectedRowsFromSelectedCells()[0]);
            IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
            if (mapping == null) {
                mapping = m_container.addMapping(new IColumn[0], new IColumn[] { m_mdlTargetColumns.getTargetColumn(iRow) });
            }

            IExpression expression = mapping.getExpression();
            ISubquery subquery = null;
            if (expression instanceof ISubquery) subquery = (ISubquery)expression;

            if (subquery == null) {
                // The new subquery is created by the container and set as the mapping's expression
                // in the same compound edit.
                subquery = ((ISelectResultsContainer)m_container).createNewSubquery();
                mapping.setExpression(subquery);
            }

            // Navigation listeners receive the subquery, new or existing.
            this.fireNavigationEvent(subquery);
        } finally {
            m_container.getModel().endCompoundUndoable();
        }
    }
    
    /**
     * Commits any open cell edit in the visible editor; returns false when an edit cannot be
     * committed.
     */
    private boolean stopCellEditing() {
        // While all-fields is selected the columns view replaces the mapping editor, so only its
        // table is stopped.
        if (m_ckbAllFields != null && m_ckbAllFields.isSelected()) {
            return columnsTab.getTable().stopCellEditing();
        } else {
            // The source table is stopped first; the target table is stopped only if the source
            // succeeded.
            return m_tblSourceColumns.stopCellEditing() && m_tblTargetColumns.stopCellEditing();
        }
    }

    /**
     * Membership is by identity against m_aSourceTables.
     */
    private boolean isSourceTable(ITable tbl) {
        return indexOfSourceTable(tbl) != -1;
    }

    private boolean isTargetTable(ITable tbl)
    {
        return indexOfTargetTable(tbl) != -1;
    }

    // returns the position of the table in the source tables, or -1 if absent
    private int indexOfSourceTable(ITable tbl)
    {
        // Compares with ==, so a table equal to but not the same object as a listed table is not
        // found.
        for (int iTable = 0; iTable < m_aSourceTables.length; iTable++)
        {
            if (m_aSourceTables[iTable] == tbl)
            {
                return iTable;
            }
        }
        return -1;
    }

    // returns the position of the table in the target tables, or -1 if absent
    private int indexOfTargetTable(ITable tbl)
    {
        for (int iTable = 0; iTable < m_aTargetTables.length; iTable++)
        {
            if (m_aTargetTables[iTable] == tbl)
            {
                return iTable;
            }
        }
        return -1;
    }

    /**
     * Selects the given source columns in the table without letting the mappings panel follow each
     * step, then syncs the mappings once from the table.
     */
    private void selectSourceColumns(IColumn[] aColumns)
    {
        // Auto-select is restored in finally even when a lookup fails.
        m_pnlMappings.setAutoSelectEnabled(false);
        try
        {
            m_tblSourceColumns.clearSelection();
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
            {
                // Columns not in the current model (for example in another source table) are
                // skipped.
                int iRow = m_mdlSourceColumns.getRowIndex(aColumns[iColumn]);
                if (iRow != -1)
                {
                    m_tblSourceColumns.addRowToSelection(m_tblSourceColumns.convertRowIndexToView(iRow));
                }
            }
        }
        finally
        {
            m_pnlMappings.setAutoSelectEnabled(true);
            // true syncs mapping selection from the source table; selectTargetColumns passes false
            // for the target table.
            m_pnlMappings.autoSelectFromTable(true);
        }
    }

    /**
     * Target counterpart of selectSourceColumns.
     */
    private void selectTargetColumns(IColumn[] aColumns)
    {
        m_pnlMappings.setAutoSelectEnabled(false);
        try
        {
            m_tblTargetColumns.clearSelection();
            for (int iColumn = 0; iColumn < aColumns.length; iColumn++)
            {
                int iRow = m_mdlTargetColumns.getRowIndex(aColumns[iColumn]);
                if (iRow != -1)
                {
                    m_tblTargetColumns.addRowToSelection(m_tblTargetColumns.convertRowIndexToView(iRow));
                }
            }
        }
        finally
        {
            m_pnlMappings.setAutoSelectEnabled(true);
            // Syncs mapping selection from the target table.
            m_pnlMappings.autoSelectFromTable(false);
        }
    }

    /**
     * Replaces the mapping selection with the given pairings, then syncs the tables from it once.
     */
    private void selectPairings(WsMapping[] aPairings)
    {
        setWaitCursor(true);
        m_pnlMappings.setAutoSelectEnabled(false);
        try
        {
            // Existing selections are cleared first so only the given pairings remain selected.
            m_pnlMappings.deselectAllMappings();
            for (int iPairing = 0; iPairing < aPairings.length; iPairing++)
            {
                m_pnlMappings.selectMapping(aPairings[iPairing]);
            }
        }
        finally
        {
            m_pnlMappings.setAutoSelectEnabled(true);
            // Tables are synced once after all pairings are selected, not once per pairing.
            m_pnlMappings.autoSelectFromMappings();
            setWaitCursor(false);
        }
    }

    // the selected source table, or all source tables if none is selected
    private ITable[] getSelectedSourceTables()
    {
        ITable tbl = getSelectedSourceTable();
        // Returns a one-element array for a chosen table, otherwise the shared m_aSourceTables
        // array itself.
        return tbl != null ? new ITable[] { tbl } : m_aSourceTables;
    }

    // the selected target table, or all target tables if none is selected
    private ITable[] getSelectedTargetTables()
    {
        ITable tbl = getSelectedTargetTable();
        return tbl != null ? new ITable[] { tbl } : m_aTargetTables;
    }

    /**
     * Converts each selected view row to its model row before looking up the column; the result
     * follows selection order.
     */
    private IColumn[] getSelectedSourceColumns()
    {
        int[] aRows = m_tblSourceColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int iRow = 0; iRow < aRows.length; iRow++)
        {
            // Model rows are used because the view may be sorted.
            aColumns[iRow] = m_mdlSourceColumns.getSourceColumn(m_tblSourceColumns.convertRowIndexToModel(aRows[iRow]));
        }
        return aColumns;
    }

    /**
     * Target counterpart of getSelectedSourceColumns.
     */
    private IColumn[] getSelectedTargetColumns()
    {
        int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
        IColumn[] aColumns = new IColumn[aRows.length];
        for (int iRow = 0; iRow < aRows.length; iRow++)
        {
            aColumns[iRow] = m_mdlTargetColumns.getTargetColumn(m_tblTargetColumns.convertRowIndexToModel(aRows[iRow]));
        }
        return aColumns;
    }

    // true only if the array is non-null and every value is true
    private boolean allTrue(boolean[] aValues)
    {
        // Null counts as not all true, so tables whose editability is not yet known are treated as
        // read-only.
        if (aValues == null)
        {
            return false;
        }
        // An empty array returns true: with no tables there is nothing that is not editable.
        for (int iValue = 0; iValue < aValues.length; iValue++)
        {
            if (!aValues[iValue])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Switches the root pane cursor between wait and default; callers reset it in finally blocks.
     */
    private void setWaitCursor(boolean bWait)
    {
        // The root pane is found once and cached; the tab must already sit in a window at the
        // first call.
        if (m_rootPane == null)
        {
            m_rootPane = SwingUtilities.getRootPane(this);
        }
        Cursor cursor = bWait ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor();
        m_rootPane.setCursor(cursor);
    }

    //-------------------------------------- classes ---------------------------------------------

    // event handler for source table comboBox
    private class SourceTableSelectionListener implements ItemListener
    {
        /**
         * Same index rule as the target listener: index 2 or more selects m_aSourceTables[index -
         * 2], while "All tables", the separator or no selection give null.
         */
        public void itemStateChanged(ItemEvent ev)
        {
            // do we have a new selection?
            int iSelect = m_cmbSourceTables.getSelectedIndex();

            // reset selected source table
            if (iSelect >= 2)
            {
                // Example: with tables A, B and C, choosing index 4 selects C.
                setSelectedSourceTable(m_aSourceTables[iSelect - 2]);
            }
            else
            {
                setSelectedSourceTable(null);
            }

            // update UI
            updateActions();
        }
    }

    // handle model events
    private class ModelListener implements IModelListener
    {
        /**
         * Dispatches model events by type and subject. Unknown changes reload everything;
         * container, parent query, join and parent transform events refresh table lists or
         * checkboxes; table events refresh names or select-all actions. The first branch whose
         * subject matches wins.
         */
        public void modelChanged(ModelEvent ev)
        {
            // kill any open cell editors
            m_tblSourceColumns.cancelCellEditing();
            m_tblTargetColumns.cancelCellEditing();

            // get type and subject
            String sType = ev.getType();
            IObject obj = ev.getModelObject();

            // need to do a complete refresh?
            if (sType == "ModelController:UnknownChanges")
            {
                // A complete reload, as on first display.
                moveDataToView();
            }
            else
            // our container changed
            if (obj == m_container)
            {
                // is it a new source or target table?
                if (sType == "DataTransform.DataSourceAdded"
                    || sType == "DataTransform.DataSourceRemoved")
                {
                    // Source tables added or removed: the list and its editability are recomputed
                    // before the label refresh, which selects from them.
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
                else
                {
                    if (sType == "DataTransform.DataTargetAdded"
                        || sType == "DataTransform.DataTargetRemoved")
                    {
                        // Target tables changed: recompute targets and their editability, then
                        // refresh the chooser and actions.
                        m_aTargetTables = m_container.getTargetTables();
                        m_aTargetTableEditables = getTableEditables(m_aTargetTables);

                        refreshTargetPanelLabel();
                        updateActions();
                    }
                    else
                    {
                        // is it a column propagation status change?
                        if (sType == "MappingsContainer:IncludeInPropagationChanged"
                            || sType == "MappingsContainer:IncludeInMappingsChanged")
                        {
                            // Propagation or mapping inclusion changed, which changes the checked
                            // state of the toggle actions.
                            updateActions();
                        }
                        else
                        // is it a mapping change?
                        if (sType == "MappingsContainer:MappingAdded"
                            || sType == "MappingsContainer:MappingRemoved")
                        {
                            // Only select-all-mappings depends on the mapping count, so it alone
                            // is updated here.
                            m_actSelectAllMappings
                                .setEnabled(m_container.getMappingsList().size() != 0);
                        }
                        else
                        if (sType == "MappingsContainer:MappingChanged")
                        {
                            updateActions();
                        }
                        else
                        // is it a MiningResultTransformModel mining result change?
                        if (sType == "MiningResultTransformModel:MiningResultChanged")
                        {
                            // Treated like an unknown change: the whole view is reloaded.
                            moveDataToView();
                        }
                    }
                }
            }
            else
            // if we're dealing with a SelectResultsContainer, the parent query may have
            // changed
            if (m_container instanceof ISelectResultsContainer
                && ((ISelectResultsContainer) m_container).getParentQuery() == obj)
            {
                // does 'use distinct' apply, and was it changed?
                if (sType == "SelectResults:UseDistinctChanged"
                    && m_configuration.isSetOperatorSpecificsEnabled())
                {
                    // update distinct rows checkbox
                    m_ckbDistinctRows.setSelected(((IQuery) obj).useDistinct());
                }

                // does 'select all fields' apply, and was it changed?
                if (sType == "SelectResults:UseImplicitChanged"
                    && m_configuration.isSetOperatorSpecificsEnabled())
                {
                    // The checkbox and layout change only when the query's implicit flag differs
                    // from the checkbox, which stops a change the tab itself made from triggering
                    // a second relayout.
                    if (m_ckbAllFields.isSelected() != ((IQuery) obj).useImplicit())
                    {
                        // update all fields checkbox and panels
                        m_ckbAllFields.setSelected(((IQuery) obj).useImplicit());
                        // false: the query already holds the new value, so only the layout is
                        // rebuilt.
                        updateAllFields(false);
                    }
                }

                // is it a new source table?
                if (sType == "SQLObject:QueryTableAdded"
                    || sType == "SQLObject:QueryTableRemoved"
                    || sType == "BaseQuery:SubqueryAdded"
                    || sType == "BaseQuery:SubqueryRemoved"
                    || sType == "SQLFrom:SourceOfFromChanged")
                {
                    // Any change to the query's tables, subqueries or FROM source may change the
                    // source table list.
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
            }
            else
            // if we're dealing with a SelectResultsContainer, a join in the parent
            // query may have changed
            if (m_container instanceof ISelectResultsContainer && obj instanceof IJoin)
            {
                // A join side change may swap which tables are sources.
                if (sType == "Join:LeftSideChanged" || sType == "Join:RightSideChanged")
                {
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
            }
            else
            // if we're dealing with a SelectResultsContainer, the parent transform model
            // may have changed
            if (m_container instanceof ISelectResultsContainer
                && ((ISelectResultsContainer) m_container).getParentQuery().getTransformModel() == obj)
            {
                // was there a target change event?
                if (sType == "DataTransform.DataTargetAdded"
                    || sType == "DataTransform.DataTargetRemoved")
                {
                    // Target changes reported on the parent query's transform model.
                    m_aTargetTables = m_container.getTargetTables();
                    m_aTargetTableEditables = getTableEditables(m_aTargetTables);

                    refreshTargetPanelLabel();
                    updateActions();
                }
                else
                // was there a source change event?
                if (sType == "DataTransform.DataSourceAdded"
                    || sType == "DataTransform.DataSourceRemoved")
                {
                    // Source changes reported on the parent query's transform model.
                    m_aSourceTables = getNoSameSourceTables();
                    m_aSourceTableEditables = getTableEditables(m_aSourceTables);

                    refreshSourcePanelLabel();
                    updateActions();
                }
            }
            else
            // did a table's name change?
            if (obj instanceof ITable)
            {
                // A renamed table changes the name shown in the matching label or combo box.
                if (sType == "Object:NameChanged")
                {
                    if (isSourceTable((ITable) obj))
                    {
                        refreshSourcePanelLabel();
                    }
                    else
                    if (isTargetTable((ITable) obj))
                    {
                        refreshTargetPanelLabel();
                    }
                }
                else
                // was a column added to/removed from a table?
                if (sType == "Table:ColumnAdded" || sType == "Table:ColumnRemoved")
                {
                    // Column count changes affect only whether select-all can be offered for that
                    // side.
                    if (isSourceTable((ITable) obj))
                    {
                        m_actSelectAllSourceColumns.setEnabled(m_tblSourceColumns.getRowCount() > 0);
                    }
                    else
                    if (isTargetTable((ITable) obj))
                    {
                        m_actSelectAllTargetColumns.setEnabled(m_tblTargetColumns.getRowCount() > 0);
                    }
                }
            }
        }
    }

    // the container's source tables with duplicates removed
    private ITable[] getNoSameSourceTables()
    {
        // Keeps the first occurrence of each table, compared with equals, in the original order.
        // Example: A, B, A gives A, B.
        ITable[] tempTables = m_container.getSourceTables();
        // Arrays of zero or one table are returned as given, without copying.
        if (tempTables.length <= 1)
            return tempTables;

        List tempList = new ArrayList();
        for (int i = 0; i < tempTables.length; i++)
        {
            ITable table = tempTables[i];
            boolean isExisting = false;
            for (int j = 0; j < tempList.size(); j++)
            {
                // Linear search of the tables kept so far; fine for the small number of source
                // tables in a query.
                if (table.equals(tempList.get(j)))
                {
                    isExisting = true;
                    break;
                }
            }
            if (!isExisting)
            {
                tempList.add(table);
            }
        }
        return (ITable[]) tempList.toArray(new ITable[tempList.size()]);
    }

    /**
     * Toolbar drop button that shows the propagate menu built in createActions.
     */
    private class PropagateDropMenuAction extends WsDropMenuAction
    {
        public PropagateDropMenuAction()
        {
            super(bundle, "MappingsTab.Action.PropagateDropMenu", 16);

            // set icon
            setIcon(AppIconFactory.getInstance().getIconForAction("PropagateColumnsDropMenu")); //$NON-NLS-1$
        }

    }

    /**
     * Header for the "to targets" submenu; performing it does nothing.
     */
    private class ToTargetsAction extends WsAbstractAction
    {
        public ToTargetsAction()
        {
            super(bundle, "MappingsTab.Action.ToTargets", 256);
        }

        public void actionPerformed(ActionEvent ev)
        {}

    }

	/**
	 * Propagate <strong>all</strong> source columns to targets (associated to this container),
	 * obeying all the propagation filtering rules.
	 */
	private class ToTargetsFromSourcesAction extends WsAbstractAction {
		/**
		 * Icon shared with FromSourcesToTargetsAction, since both run the same model call.
		 */
		public ToTargetsFromSourcesAction() {
			super(bundle, "MappingsTab.Action.ToTargetsFromSources", 256);
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Actions:PropagateColumns:FromSources:ToTargets"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToTargetsFromSources();
		}
	}

	/**
	 * Propagate selected source columns from the first position in the target areas's
	 * column definition.
	 */
	private class ToTargetsFromBeginningAction extends WsAbstractAction {
		public ToTargetsFromBeginningAction() {
			super(bundle, "MappingsTab.Action.ToTargetsFromBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToTargetsFromBeginning();
		}
	}

	/**
	 * Propagate selected source columns at the end of the target areas's column
	 * definition.
	 */
	private class ToTargetsFromEndAction extends WsAbstractAction {
		public ToTargetsFromEndAction() {
			super(bundle, "MappingsTab.Action.ToTargetsFromEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToTargetsFromEnd();
		}
	}

	/**
	 * Header for the "to sources" submenu; performing it does nothing.
	 */
	private class ToSourcesAction extends WsAbstractAction {
		public ToSourcesAction() {
			super(bundle, "MappingsTab.Action.ToSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate <strong>all</strong> target columns to sources (associated to this container),
	 * obeying all the propagation filtering rules.
	 */
	private class ToSourcesFromTargetsAction extends WsAbstractAction {
		public ToSourcesFromTargetsAction() {
			super(bundle, "MappingsTab.Action.ToSourcesFromTargets", 256);
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Actions:PropagateColumns:FromTargets:ToSources"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToSourcesFromTargets();
		}
	}

	/**
	 * Propagate all target columns from the first position in the source areas column
	 * definition.
	 */
	private class ToSourcesFromBeginningAction extends WsAbstractAction {
		public ToSourcesFromBeginningAction() {
			super(bundle, "MappingsTab.Action.ToSourcesFromBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToSourcesFromBeginning();
		}
	}

	/**
	 * Propagate all target columns at the end of the source areas column definition.
	 */
	private class ToSourcesFromEndAction extends WsAbstractAction {
		public ToSourcesFromEndAction() {
			super(bundle, "MappingsTab.Action.ToSourcesFromEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateToSourcesFromEnd();
		}
	}

	/**
	 * See FromTargetsToSourcesAction.
	 */
	private class FromTargetsAction extends WsAbstractAction {
		/**
		 * Header for the "from targets" submenu; performing it does nothing.
		 */
		public FromTargetsAction() {
			super(bundle, "MappingsTab.Action.FromTargets", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate all target columns to sources (associated to this container), obeying all
	 * the filtering rules.
	 */
	private class FromTargetsToSourcesAction extends WsAbstractAction {
		public FromTargetsToSourcesAction() {
			// Shown as a toolbar button when all propagation actions are visible.
			super(bundle, "MappingsTab.Action.FromTargetsToSources", 0);
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Actions:PropagateColumns:FromTargets:ToSources"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromTargetsToSources();
		}
	}

	/**
	 * Propagate all target columns from the first position in the source areas column
	 * definition.
	 */
	private class FromTargetsToBeginningAction extends WsAbstractAction {
		public FromTargetsToBeginningAction() {
			super(bundle, "MappingsTab.Action.FromTargetsToBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromTargetsToBeginning();
		}
	}

	/**
	 * Propagate all target columns at the end of the source areas column definition.
	 */
	private class FromTargetsToEndAction extends WsAbstractAction {
		public FromTargetsToEndAction() {
			super(bundle, "MappingsTab.Action.FromTargetsToEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromTargetsToEnd();
		}
	}

	/**
	 * See FromSourcesToTargetsAction.
	 */
	private class FromSourcesAction extends WsAbstractAction {
		public FromSourcesAction() {
			super(bundle, "MappingsTab.Action.FromSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate <strong>all</strong> source columns to targets (associated to this container),
	 * obeying all the propagation filtering rules.
	 */
	private class FromSourcesToTargetsAction extends WsAbstractAction {
		public FromSourcesToTargetsAction() {
				// The resource key depends on the configuration, so the alternate label is used
				// when only source-to-target actions are shown; the configuration is already set
				// because createActions runs after the constructor assigns it.
				super(bundle, (m_configuration.getPropagationActionsVisible() == Configuration.ALL_PROPAGATION_ACTIONS ? "MappingsTab.Action.FromSourcesToTargets" : "MappingsTab.Action.FromSourcesToTargets2"),0);
				setIcon(AppIconFactory.getInstance().getIconForAction("Actions:PropagateColumns:FromSources:ToTargets"));
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromSourcesToTargets();
		}
	}

	/**
	 * Propagate all source columns from the first position in the target areas column
	 * definition.
	 */
	private class FromSourcesToBeginningAction extends WsAbstractAction {
		public FromSourcesToBeginningAction() {
			super(bundle, "MappingsTab.Action.FromSourcesToBeginning", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromSourcesToBeginning();
		}
	}

	/**
	 * Propagate all source columns at the end of the target areas column definition.
	 */
	private class FromSourcesToEndAction extends WsAbstractAction {
		public FromSourcesToEndAction() {
			super(bundle, "MappingsTab.Action.FromSourcesToEnd", 257);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateFromSourcesToEnd();
		}
	}

	/**
	 * See SelectedTargetColumnsToSourcesAction.
	 */
	private class SelectedTargetColumnsAction extends WsAbstractAction {
		/**
		 * Header for the selected-target-columns submenu; performing it does nothing.
		 */
		public SelectedTargetColumnsAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate the selected target columns to sources (associated to this container),
	 * obeying all the filtering rules.
	 */
	private class SelectedTargetColumnsToSourcesAction extends WsAbstractAction {
		public SelectedTargetColumnsToSourcesAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumnsToSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedTargetColumnsToSources();
		}
	}

	/**
	 * Propagate the selected target columns from the first position in the source areas
	 * column definition.
	 */
	private class SelectedTargetColumnsToBeginningAction extends WsAbstractAction {
		public SelectedTargetColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedTargetColumnsToBeginning();
		}
	}

	/**
	 * Propagate the selected target columns at the end of the source areas column
	 * definition.
	 */
	private class SelectedTargetColumnsToEndAction extends WsAbstractAction {
		public SelectedTargetColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.SelectedTargetColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedTargetColumnsToEnd();
		}
	}

	/**
	 * See SelectedSourceColumnsToTargetsAction.
	 */
	private class SelectedSourceColumnsAction extends WsAbstractAction {
		public SelectedSourceColumnsAction() {
			super(bundle, "MappingsTab.Action.SelectedSourceColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Propagate selected source columns to targets (associated to this container),
	 * obeying all the filtering rules.
	 */
	private class SelectedSourceColumnsToTargetsAction extends WsAbstractAction {
		public SelectedSourceColumnsToTargetsAction() {
				// The resource key depends on the propagation setting, as in
				// FromSourcesToTargetsAction.
				super(bundle, (m_configuration.getPropagationActionsVisible() == Configuration.ALL_PROPAGATION_ACTIONS ? "MappingsTab.Action.SelectedSourceColumnsToTargets" : "MappingsTab.Action.SelectedSourceColumnsToTargets2"), 257);
				// Any icon is removed unless only source-to-target actions are shown.
				if (m_configuration.getPropagationActionsVisible() != Configuration.SOURCE_TO_TARGET_PROPAGATION_ACTIONS)
					setIcon(null);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedSourceColumnsToTargets();
		}
	}

	/**
	 * Propagate selected source columns from the first position in the target areas
	 * column definition.
	 */
	private class SelectedSourceColumnsToBeginningAction extends WsAbstractAction {
		public SelectedSourceColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.SelectedSourceColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedSourceColumnsToBeginning();
		}
	}

	/**
	 * Propagate selected source columns at the end of the target areas column definition.
	 */
	private class SelectedSourceColumnsToEndAction extends WsAbstractAction {
		public SelectedSourceColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.SelectedSourceColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			propagateSelectedSourceColumnsToEnd();
		}
	}

	/**
	 * See UpdateSelectedTargetColumnsToSourcesAction.
	 */
	private class UpdateSelectedTargetColumnsAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Update the selected target columns to sources (associated to this container),
	 * obeying all the filtering rules.
	 */
	private class UpdateSelectedTargetColumnsToSourcesAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsToSourcesAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumnsToSources", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedTargetColumnsToSources();
		}
	}

	/**
	 * Update the selected target columns from the first position in the source areas
	 * column definition.
	 */
	private class UpdateSelectedTargetColumnsToBeginningAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedTargetColumnsToBeginning();
		}
	}

	/**
	 * Update the selected target columns at the end of the source areas column definition.
	 */
	private class UpdateSelectedTargetColumnsToEndAction extends WsAbstractAction {
		public UpdateSelectedTargetColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedTargetColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedTargetColumnsToEnd();
		}
	}

	/**
	 * See UpdateSelectedSourceColumnsToTargetsAction.
	 */
	private class UpdateSelectedSourceColumnsAction extends WsAbstractAction {
		/**
		 * Header for the update-selected-source-columns submenu; performing it does nothing.
		 */
		public UpdateSelectedSourceColumnsAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedSourceColumns", 256);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Update selected source columns to targets (associated to this container), obeying
	 * all the filtering rules.
	 */
	private class UpdateSelectedSourceColumnsToTargetsAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsToTargetsAction() {
				// The resource key depends on the propagation setting, and the icon is cleared in
				// the same case as for SelectedSourceColumnsToTargetsAction.
				super(bundle, (m_configuration.getPropagationActionsVisible() == Configuration.ALL_PROPAGATION_ACTIONS ? "MappingsTab.Action.UpdateSelectedSourceColumnsToTargets" : "MappingsTab.Action.UpdateSelectedSourceColumnsToTargets2"), 257);
				if (m_configuration.getPropagationActionsVisible() != Configuration.SOURCE_TO_TARGET_PROPAGATION_ACTIONS)
					setIcon(null);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedSourceColumnsToTargets();
		}
	}

	/**
	 * Update selected source columns from the first position in the target areas
	 * column definition.
	 */
	private class UpdateSelectedSourceColumnsToBeginningAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsToBeginningAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedSourceColumnsToBeginning", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedSourceColumnsToBeginning();
		}
	}

	/**
	 * Update selected source columns at the end of the target areas column definition.
	 */
	private class UpdateSelectedSourceColumnsToEndAction extends WsAbstractAction {
		public UpdateSelectedSourceColumnsToEndAction() {
			super(bundle, "MappingsTab.Action.UpdateSelectedSourceColumnsToEnd", 256);
		}

		public void actionPerformed(ActionEvent ev) {
			updateSelectedSourceColumnsToEnd();
		}
	}

	private class MapAllAction extends WsAbstractAction {
		public MapAllAction() {
			super(bundle, "MappingsTab.Action.MapAll",
				1);
			setIcon(AppIconFactory.getInstance().getIconForAction("Actions:MapColumns"));
		}

		/**
		 * Maps every selected source table onto every selected target table in one undoable step.
		 */
		public void actionPerformed(ActionEvent ev) {
			mapColumns();
		}
	}

	private class MapSelectedColumnsAction extends WsAbstractAction {
		public MapSelectedColumnsAction() {
			super(bundle, "MappingsTab.Action.MapSelectedColumns",
				1);
			setIcon(AppIconFactory.getInstance()
					.getIconForAction("MapSelectedColumns"));
		}

		/**
		 * Pairs all selected source columns with the selected target column.
		 */
		public void actionPerformed(ActionEvent ev) {
			createPairingsBetweenSelectedColumns();
		}
	}

	/**
	 * Toolbar drop button for the inclusion toggles.
	 */
	private class SettingsAction extends WsDropMenuAction {
		public SettingsAction() {
			super(bundle, "MappingsTab.Action.Settings",
				16);
			setIcon(AppIconFactory.getInstance().getIconForAction("OptionsDropMenu"));
		}
	}

	private class IncludeTransformationInPropagationAction
		extends WsAbstractToggleAction {
		public IncludeTransformationInPropagationAction() {
			super(bundle, "MappingsTab.Action.IncludeTransformationInPropagation",
				256);
		}

		/**
		 * Writes the toggle's new state to the container; the model event that follows refreshes
		 * the actions.
		 */
		public void actionPerformed(ActionEvent ev) {
			m_container.setIncludedInPropagation(isSelected());
		}
	}

	private class IncludeTransformationInMappingAction
		extends WsAbstractToggleAction {
		public IncludeTransformationInMappingAction() {
			super(bundle, "MappingsTab.Action.IncludeTransformationInMapping",
				256);
		}

		/**
		 * Writes the toggle's new state to the container's mapping inclusion flag.
		 */
		public void actionPerformed(ActionEvent ev) {
			m_container.setIncludedInMapping(isSelected());
		}
	}

	private class IncludeColumnsInPropagationAction extends WsAbstractToggleAction {
		public IncludeColumnsInPropagationAction() {
			super(
					bundle,
					"MappingsTab.Action.IncludeSelectedColumnsInPropagation",
					256);
		}

		/**
		 * A checked toggle includes the selected columns by removing them from the exclusion list;
		 * unchecking adds them to it.
		 */
		public void actionPerformed(ActionEvent ev) {
			if (isSelected())
				removeSelectedColumnsFromExcludeFromPropagation();
			else
				addSelectedColumnsToExcludeFromPropagation();
		}
	}

	private class IncludeColumnsInMappingAction extends WsAbstractToggleAction {
		public IncludeColumnsInMappingAction() {
			super(bundle, "MappingsTab.Action.IncludeSelectedColumnsInMapping",
				256);
		}

		/**
		 * Same rule for the mapping exclusion list.
		 */
		public void actionPerformed(ActionEvent ev) {
			if (isSelected())
				removeSelectedColumnsFromExcludeFromMapping();
			else
				addSelectedColumnsToExcludeFromMapping();
		}
	}

	private class NewColumnAction extends WsAbstractAction {
		public NewColumnAction() {
			super(bundle, "MappingsTab.Action.NewColumn",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:NewColumn"));
		}

		public void actionPerformed(ActionEvent ev) {
			// Inserts a new column after the selection and starts editing it.
			createNewTargetColumn();
		}
	}

	private class ImportColumnsAction extends WsAbstractAction {
		public ImportColumnsAction() {
			super(bundle, "MappingsTab.Action.ImportColumns",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction(
					"Common:ImportColumns"));
		}

		public void actionPerformed(ActionEvent ev) {
			// Copies columns chosen in a metadata dialog into the selected target table.
			importColumns();
		}
	}

	private class MoveUpAction extends WsAbstractAction {
		public MoveUpAction() {
			super(bundle, "MappingsTab.Action.MoveUp",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveUp"));
		}

		public void actionPerformed(ActionEvent ev) {
			// 0 moves the selected target columns up one row.
			moveSelectedTargetColumns(0);
		}
	}

	private class MoveDownAction extends WsAbstractAction {
		public MoveDownAction() {
			super(bundle, "MappingsTab.Action.MoveDown",
				0);
			setIcon(AppIconFactory.getInstance().getIconForAction("Common:MoveDown"));
		}

		public void actionPerformed(ActionEvent ev) {
			// 1 moves the selected target columns down one row.
			moveSelectedTargetColumns(1);
		}
	}

	/**
	 * Header for the fix-warning submenu in the target popup; performing it does nothing.
	 */
	private class FixWarningAction extends WsAbstractAction {
		public FixWarningAction() {
			super(bundle, "MappingsTab.Action.FixWarning",
				258);
		}

		public void actionPerformed(ActionEvent ev) {
		}
	}

	/**
	 * Toolbar drop button for the fix-warning menu.
	 */
	private class FixWarningDropMenuAction extends WsDropMenuAction {
		public FixWarningDropMenuAction() {
			super(bundle, "MappingsTab.Action.FixWarningDropMenu",
				18);
		}

	}

	private class FixSourceColumnAction extends WsAbstractAction {
		public FixSourceColumnAction() {
			super(bundle, "MappingsTab.Action.FixSourceColumn",
				256);
		}

		/**
		 * Copies type and length from the target column onto the source column of a one-to-one
		 * mapping.
		 */
		public void actionPerformed(ActionEvent ev) {
			int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();

			if (aRows.length != 1)
				return;

			int iRow = m_tblTargetColumns.convertRowIndexToModel(aRows[0]);
			// updateActions enables this only when the single selected row has a mapping with
			// warnings.
			IMapping mapping = m_mdlTargetColumns.getMapping(iRow);

			IColumn[] sources = mapping.getSources();
			IColumn[] targets = mapping.getTargets();

			// only a one-to-one mapping can be fixed
			if (sources.length != 1 || targets.length != 1)
				return;

			// Both property changes are one undoable step on the job model.
			m_mdlJob.startCompoundUndoable();

			try {
				sources[0].setType(targets[0].getType());
				sources[0].setLength(targets[0].getLength());
			}
			finally {
				m_mdlJob.endCompoundUndoable();
			}
		}
	}

	private class FixTargetColumnAction extends WsAbstractAction {
		public FixTargetColumnAction() {
			super(bundle, "MappingsTab.Action.FixTargetColumn",
				256);
		}

		/**
		 * Reverse of FixSourceColumnAction: copies type and length from the source column onto the
		 * target column.
		 */
		public void actionPerformed(ActionEvent ev) {
			int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();

			if (aRows.length != 1)
				return;

			int iRow = m_tblTargetColumns.convertRowIndexToModel(aRows[0]);
			IMapping mapping = m_mdlTargetColumns.getMapping(iRow);

			IColumn[] sources = mapping.getSources();
			IColumn[] targets = mapping.getTargets();

			// only a one-to-one mapping can be fixed
			if (sources.length != 1 || targets.length != 1)
				return;

			m_mdlJob.startCompoundUndoable();

			try {
				targets[0].setType(sources[0].getType());
				targets[0].setLength(sources[0].getLength());
			}
			finally {
				m_mdlJob.endCompoundUndoable();
			}
		}
	}
    private class FixExpressionMappingsAction extends WsAbstractAction
    {
        public FixExpressionMappingsAction()
        {
            super(bundle, "MappingsTab.Action.FixExpressionMappings", 256);
        }

        /**
         * Makes a mapping's source list match the columns its expression uses: adds missing ones,
         * then removes ones the expression no longer uses, all as one undoable step.
         */
        public void actionPerformed(ActionEvent ev)
        {
            int[] aRows = m_tblTargetColumns.getSelectedRowsFromSelectedCells();
            if (aRows.length != 1)
                return;
            int iRow = m_tblTargetColumns.convertRowIndexToModel(aRows[0]);
            IMapping mapping = m_mdlTargetColumns.getMapping(iRow);
            IExpression expression =mapping.getExpression();
            if (expression == null)
                return;

            // Fix the expression mapping by doing the following:
            //   First, look at all of the columns in the expression.
            //   Add any column that is not already a source column
            //   Second, remove any source column that does not exist in the expression


            m_mdlJob.startCompoundUndoable();
            try {
                // Only expression sources that are columns are considered; other objects are
                // ignored.
                IObject[] aExpressionColumns = expression.getSources();
                for (int iExpressionColumn = 0;
                     iExpressionColumn < aExpressionColumns.length;
                     iExpressionColumn++) {
                    if (aExpressionColumns[iExpressionColumn] instanceof IColumn &&
                            ! mapping.containsInSources((IColumn) aExpressionColumns[iExpressionColumn]))
                        mapping.addSource((IColumn) aExpressionColumns[iExpressionColumn]);
                }
                // The source list is read again after the additions, so newly added columns are
                // checked too and kept because the expression uses them.
                IColumn[] aMappingSources = mapping.getSources();
                for (int iMappingColumn = 0;
                     iMappingColumn < aMappingSources.length;
                     iMappingColumn++) {
                    if (! expression.containsColumn(aMappingSources[iMappingColumn]))
                        mapping.removeSource(aMappingSources[iMappingColumn]);
                }
            }
            finally {
                m_mdlJob.endCompoundUndoable();
            }
        }
    }

    // Handles saving the current source column order
    private class SaveCurrentSourceColumnOrderAction extends WsAbstractAction
    {
        public SaveCurrentSourceColumnOrderAction()
        {
            super(bundle, "MappingsTab.Action.SaveCurrentSourceColumnOrder", 257);
        }

        /**
         * Makes the sorted source view order permanent.
         */
        public void actionPerformed(ActionEvent ev)
        {
            saveCurrentSourceColumnOrder();
        }
    }

    // Handles saving the current target column order
    private class SaveCurrentTargetColumnOrderAction extends WsAbstractAction
    {
        public SaveCurrentTargetColumnOrderAction()
        {
            super(bundle, "MappingsTab.Action.SaveCurrentTargetColumnOrder", 257);
        }

        /**
         * Makes the sorted target view order permanent.
         */
        public void actionPerformed(ActionEvent ev)
        {
            saveCurrentTargetColumnOrder();
        }
    }

    // Handles undoing a model change
    private class UndoAction extends WsAbstractAction
    {
        public UndoAction()
        {
            super(bundle, "MappingsTab.Action.Undo", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("Common:Undo"));
        }

        /**
         * Undoes the model's last edit under a wait cursor.
         */
        public void actionPerformed(ActionEvent ev)
        {
            undo();
        }
    }


    private class RedoAction extends WsAbstractAction
    {
        public RedoAction()
        {
            super(bundle, "MappingsTab.Action.Redo", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("Common:Redo"));
        }

        /**
         * Redoes the model's last undone edit under a wait cursor.
         */
        public void actionPerformed(ActionEvent ev)
        {
            redo();
        }
    }

    private class ExpandSourcePanelAction extends WsAbstractAction
    {
        public ExpandSourcePanelAction()
        {
            super(bundle, "MappingsTab.Action.ExpandSourcePanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ExpandLeftPanel"));
        }

        /**
         * Expands the source panel to fill the tab.
         */
        public void actionPerformed(ActionEvent ev)
        {
            setSourcePanelExpanded(true);
        }
    }

    private class CollapseSourcePanelAction extends WsAbstractAction
    {
        public CollapseSourcePanelAction()
        {
            super(bundle, "MappingsTab.Action.CollapseSourcePanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ShowBothPanels"));
        }

        /**
         * Restores the three-panel layout saved on expand.
         */
        public void actionPerformed(ActionEvent e)
        {
            setSourcePanelExpanded(false);
        }
    }
    private class ExpandTargetPanelAction extends WsAbstractAction
    {
        public ExpandTargetPanelAction()
        {
            super(bundle, "MappingsTab.Action.ExpandTargetPanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ExpandRightPanel"));
        }

        /**
         * Expands the target panel to fill the tab.
         */
        public void actionPerformed(ActionEvent ev)
        {
            setTargetPanelExpanded(true);
        }
    }

    // Handles collapsing the target panel
    private class CollapseTargetPanelAction extends WsAbstractAction
    {
        public CollapseTargetPanelAction()
        {
            super(bundle, "MappingsTab.Action.CollapseTargetPanel", 16);
            this.setIcon(AppIconFactory.getInstance().getIconForAction("ShowBothPanels"));
        }

        public void actionPerformed(ActionEvent e)
        {
            setTargetPanelExpanded(false);
        }
    }

    // Handles the top-level delete action
    private class DeleteAction extends WsDropMenuAction
    {
        /**
         * Toolbar drop button holding the delete actions the configuration allows.
         */
        public DeleteAction()
        {
            super(bundle, "MappingsTab.Action.Delete", 16);
            setIcon(AppIconFactory.getInstance().getIconForAction("DeleteDropMenu"));
        }
    }

    // Handles deleting selected source columns
    private class DeleteSourceColumnsAction extends WsAbstractAction
    {
        /**
         * Also bound to the Delete key of the source table.
         */
        public DeleteSourceColumnsAction()
        {
            super(bundle, "MappingsTab.Action.DeleteSourceColumns", 257);
        }

        public void actionPerformed(ActionEvent ev)
        {
            deleteSelectedSourceColumns();
        }
    }

    // Handles deleting selected target columns
    private class DeleteTargetColumnsAction extends WsAbstractAction
    {
        /**
         * Also bound to the Delete key of the target table.
         */
        public DeleteTargetColumnsAction()
        {
            super(bundle, "MappingsTab.Action.DeleteTargetColumns", 257);
        }

        public void actionPerformed(ActionEvent ev)
        {
            deleteSelectedTargetColumns();
        }
    }

    // Handles deleting selected mappings
    private class DeleteMappingsAction extends WsAbstractAction
    {
        /**
         * Also bound to the Delete key at tab level.
         */
        public DeleteMappingsAction()
        {
            super(bundle, "MappingsTab.Action.DeleteMappings", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            deleteSelectedPairings();
        }
    }

    // Expression action; performing it does nothing itself
    private class ExpressionAction extends WsAbstractAction
    {
        /**
         * Header for the expressions submenu in the target popup; also supplies the name and icon.
         */
        public ExpressionAction()
        {
            super(bundle, "MappingsTab.Action.Expression", 256);
            setIcon(AppIconFactory.getInstance().getIconForAction("Expression"));
        }

        public void actionPerformed(ActionEvent ev)
        {
        }
    }

    /**
     * Toolbar drop button holding the expressions popup.
     */
    private class ExpressionDropMenuAction extends WsDropMenuAction
    {
        public ExpressionDropMenuAction()
        {
            super(bundle, "MappingsTab.Action.ExpressionDropMenu", 16);
            setIcon(AppIconFactory.getInstance().getIconForAction("ExpressionDropMenu"));
        }
    }

    // Handles choosing columns
    private class ChooseColumnsAction extends WsAbstractAction
    {
        /**
         * Builds an expression from chosen source columns for the selected target row.
         */
        public ChooseColumnsAction()
        {
            super(bundle, "MappingsTab.Action.ChooseColumns", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showChooseColumnsDialog();
        }
    }

    // Handles the case expression
    private class CaseAction extends WsAbstractAction
    {
        /**
         * Opens the case statement editor for the selected target row.
         */
        public CaseAction()
        {
            super(bundle, "MappingsTab.Action.Case", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showCaseDialog();
        }
    }

    // Handles the subquery expression
    private class SubqueryAction extends WsAbstractAction
    {
        /**
         * Attaches or reuses a subquery for the selected target row and navigates to it.
         */
        public SubqueryAction()
        {
            super(bundle, "MappingsTab.Action.Subquery", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showSubquery();
        }
    }

    // Handles the advanced expression
    private class AdvancedAction extends WsAbstractAction
    {
        /**
         * Opens the free-form expression builder for the selected target row.
         */
        public AdvancedAction()
        {
            super(bundle, "MappingsTab.Action.Advanced", 257);
        }

        public void actionPerformed(ActionEvent e)
        {
            showExpressionBuilderDialog();
        }
    }

    /**
     * The source, target and mappings select-all actions share one resource key and differ only in
     * what they select.
     */
    private class SelectAllSourceColumnsAction extends WsAbstractAction {
        public SelectAllSourceColumnsAction() {
            super(bundle, "MappingsTab.Action.SelectAll", 257);
        }

        public void actionPerformed(ActionEvent ev) {
            m_tblSourceColumns.selectAll();
        }
    }

    private class SelectAllTargetColumnsAction extends WsAbstractAction {
        public SelectAllTargetColumnsAction() {
            super(bundle, "MappingsTab.Action.SelectAll", 257);
        }

        public void actionPerformed(ActionEvent ev) {
            m_tblTargetColumns.selectAll();
        }
    }

    private class SelectAllMappingsAction extends WsAbstractAction {
        public SelectAllMappingsAction() {
            super(bundle, "MappingsTab.Action.SelectAll", 257);
        }

        /**
         * Goes through selectAllMappings so the tables are synced once, not once per mapping.
         */
        public void actionPerformed(ActionEvent ev) {
            selectAllMappings();
        }
    }

    /**
     * Uses the SQL-specific bundle; the checkbox built from this action is the one read in
     * updateAllFields and stopCellEditing.
     */
    private class AllFieldsToggleAction extends WsAbstractToggleAction {
        public AllFieldsToggleAction() {
            super(newbundle, "MappingsTab.Action.AllFields", 0);
        }

        /**
         * true: the user toggled it, so the new value has to be written to the query.
         */
        public void actionPerformed(ActionEvent e) {
            updateAllFields(true);
        }
    }

    /**
     * Switches between the mapping editor and the read-only columns view. With isUpdateImplicit
     * true, the checkbox value is first written to the parent query and, when checked, the columns
     * view is rebuilt; in both cases the layout is rebuilt.
     */
    private void updateAllFields(boolean isUpdateImplicit) {

        IQuery query = null;
        // Only select-results containers have a parent query; for any other container nothing
        // changes.
        if (m_container instanceof ISelectResultsContainer) {
            if (isUpdateImplicit) {
                // The query change and any column or mapping rebuild are one undoable step.
                m_container.getModel().startCompoundUndoable();
                try {
                    query = ((ISelectResultsContainer) m_container).getParentQuery();
                    query.setUseImplicit(m_ckbAllFields.isSelected());
                    // Rebuilding with isNeedRemove true may replace target columns and mappings,
                    // so it happens only on a user toggle to checked.
                    if (m_ckbAllFields.isSelected()) {
                        createColumnsTab(query, true);
                    }
                } finally {
                    m_container.getModel().endCompoundUndoable();
                }


            }
            // layoutComponents reads the query's implicit flag and picks the layout; validate and
            // repaint apply it at once.
            layoutComponents();
            this.validate();
            this.repaint();
        }
    }

    /**
     * Builds the read-only ColumnsTab for the query's target table and wraps its table in
     * m_columnsTab. With isNeedRemove, a work-table target is rebuilt from scratch; any other
     * target is only checked for matching column and mapping counts.
     */
    private void createColumnsTab(IQuery query, boolean isNeedRemove) {
        if (isNeedRemove) {
            // A work table target loses all its mappings and columns and is refilled by
            // propagation from the select results.
            if (query.getTargetTable() instanceof IWorkTable) {
                IMapping mappings[] = query.getSelectResults().getMappings();
                for (int i = 0; i < mappings.length; i++) {
                    query.getSelectResults().removeMapping(mappings[i]);
                }
                IColumn[] columns = query.getTargetTable().getColumns();
                for (int i = 0; i < columns.length; i++) {
                    query.getTargetTable().removeColumn(columns[i]);
                }


                // Propagation recreates target columns from the current sources.
                query.getSelectResults().propagateColumnsToTargetTables();


            } else {
                // For other targets nothing is removed; the counts are compared to warn the user
                // when a one-to-one select-all is not possible.
                int sColumnsCount = 0;
                int tCoulmnsCount = 0;
                int mappingCount = query.getSelectResults().getMappings().length;
                for (int i = 0; i < query.getSelectResults().getSourceTables().length; i++) {
                    sColumnsCount += query.getSelectResults().getSourceTables()[i].getColumnCount();
                }

                for (int i = 0; i < query.getSelectResults().getTargetTables().length; i++) {
                    tCoulmnsCount += query.getSelectResults().getTargetTables()[i].getColumnCount();
                }

                // Example: 4 source columns across all tables, 4 target columns and 3 mappings
                // fails the check, so the warning is shown. Only when all three counts match is no
                // message shown.
                if (sColumnsCount != tCoulmnsCount || sColumnsCount != mappingCount || tCoulmnsCount != mappingCount)
                    MessageUtil.displayMessage(newbundle.getString("MappingsTab.SelectAllWarnning.txt"), newbundle.getString("MappingsTab.SelectAllWarnning.title.txt"));

            }
        }

        // The columns view has column reordering disabled and a fixed set of permanently hidden
        // columns and hidden actions, given as index arrays.
        com.ralnoro.wadmin.visuals.common.ColumnsTab.Configuration configuration = new ColumnsTab.Configuration();
        configuration.setColumnReorderingEnabled(false);
        configuration.setPermanentlyHiddenColumns(new int[]{3, 4, 5, 6, 7, 8, 9, 10});
        configuration.setHiddenActions(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});

        // The ColumnsTab is kept in a field because stopCellEditing uses its table while
        // all-fields is on.
        columnsTab = new ColumnsTab(query.getTargetTable(), configuration);

        // Data is loaded only when the query has a target table.
        if (query.getTargetTable() != null) {
            columnsTab.moveDataToView();
        }


        // The table fills the available width and cannot be edited, sorted or given a popup, so it
        // only displays the columns.
        columnsTab.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);


        columnsTab.getTable().setPopupMenuEnabled(false);
        columnsTab.getTable().setSortingEnabled(false);
        columnsTab.getTable().setEditable(false);

        // The scroll pane is what layoutComponents places in the center of the tab.
        m_columnsTab = new JScrollPane(columnsTab.getTable());
    }

    private class DistinctRowsToggleAction extends WsAbstractToggleAction {
        public DistinctRowsToggleAction() {
            super(newbundle, "MappingsTab.Action.DistinctRows", 0);
        }

        /**
         * Writes the checkbox state to the parent query's distinct flag; the model event that
         * follows keeps the checkbox in step.
         */
        public void actionPerformed(ActionEvent e) {
            IQuery query = null;
            if (m_container instanceof ISelectResultsContainer) {
                query = ((ISelectResultsContainer) m_container).getParentQuery();
                query.setUseDistinct(m_ckbDistinctRows.isSelected());
            }
        }
    }

    /**
     * Undoable edit that reselects source columns on undo and/or redo; moveSourceColumn and
     * deleteSelectedSourceColumns add one before and one after their change.
     */
    private class SelectSourceColumnsUndoable extends AbstractUndoableEdit {
        private IColumn [] m_aColumns;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        /**
         * Convenience form for a single column.
         */
        public SelectSourceColumnsUndoable(IColumn column, boolean bOnUndo, boolean bOnRedo) {
            this(new IColumn[]{column}, bOnUndo, bOnRedo);
        }

        public SelectSourceColumnsUndoable(IColumn[] aColumns, boolean bOnUndo, boolean bOnRedo) {
            super();
            m_aColumns = aColumns;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        /**
         * super.undo runs first so the base edit's state checks come before reselecting.
         */
        public void undo() {
            super.undo();
            if (m_bOnUndo)
                selectSourceColumns(m_aColumns);
        }

        /**
         * Reselects after the base redo when bOnRedo is set.
         */
        public void redo() {
            super.redo();
            if (m_bOnRedo)
                selectSourceColumns(m_aColumns);
        }

        /**
         * Clears the array so the dead edit no longer holds the columns.
         */
        public void die() {
            super.die();
            Arrays.fill(m_aColumns, null);
            m_aColumns = null;
        }
    }

    /**
     * Target counterpart of SelectSourceColumnsUndoable, used by the target move, delete, create,
     * import and exclusion methods.
     */
    private class SelectTargetColumnsUndoable extends AbstractUndoableEdit {
        private IColumn [] m_aColumns;
        private boolean m_bOnUndo;
        private boolean m_bOnRedo;

        public SelectTargetColumnsUndoable(IColumn column, boolean bOnUndo, boolean bOnRedo) {
            this(new IColumn[]{column}, bOnUndo, bOnRedo);
        }

        public SelectTargetColumnsUndoable(IColumn [] aColumns, boolean bOnUndo, boolean bOnRedo) {
            super();
            m_aColumns = aColumns;
            m_bOnUndo = bOnUndo;
            m_bOnRedo = bOnRedo;
        }

        /**
         * Reselects the target columns after the base undo when bOnUndo is set.
         */
        public void undo() {
            super.undo();
            if (m_bOnUndo)
                selectTargetColumns(m_aColumns);
        }

        public void redo() {
            super.redo();
            if (m_bOnRedo)
                selectTargetColumns(m_aColumns);
        }

        /**
         * Releases the column references once the undo manager discards this edit.
         */
        public void die() {
            super.die();
            Arrays.fill(m_aColumns, null);
            m_aColumns = null;
        }
    }

}
