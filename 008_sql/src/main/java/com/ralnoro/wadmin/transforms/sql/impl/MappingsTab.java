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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

public class MappingsTab extends WAPropertyTab {

	/**
	 * Configuration properties for the mappings tab
	 */
	public static class Configuration
	{
        /**
         * Identifiers for the expression actions. They are the values held in the hidden
         * expression actions array and checked by isActionHidden.
         */
        public static final int CHOOSE_COLUMNS_ACTION    = 0;
        public static final int CASE_ACTION              = 1;
        public static final int SUBQUERY_ACTION          = 2;
        public static final int ADVANCED_ACTION          = 3;

		/**
		 * Allowed values for setPropagationActionsVisible. The setter does not check its argument,
		 * so any other int is stored unchanged.
		 */
		public static final int ALL_PROPAGATION_ACTIONS = 0;
		public static final int SOURCE_TO_TARGET_PROPAGATION_ACTIONS = 1;
		public static final int NO_PROPAGATION_ACTIONS = 2;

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
		 * These are column indexes hidden by default in the source and target columns tables. The
		 * two tables use different indexes.
		 */
		private int[] m_aHiddenColumnsInSourceColumnsTable = new int[] { 2, 3 } ;
		private int[] m_aHiddenColumnsInTargetColumnsTable = new int[] { 5, 6 } ;
		/**
		 * By default CASE_ACTION and SUBQUERY_ACTION are hidden, leaving CHOOSE_COLUMNS_ACTION and
		 * ADVANCED_ACTION visible.
		 */
		private int[] m_aHiddenExpressionActions = new int[]{
			CASE_ACTION,
            SUBQUERY_ACTION };
		/**
		 * The default labels come from the shared bundle of the common MappingsTab class, not from
		 * this package's newbundle, so both tabs show the same label text unless a caller
		 * overrides it.
		 */
		private String m_sSourceTableLabel = bundle.getString( "MappingsTab.Label.SourceTable.txt");
		private String m_sTargetTableLabel = bundle.getString( "MappingsTab.Label.TargetTable.txt");
		/**
		 * The default prefix for settings keys. Callers that need separate settings pass their own
		 * prefix.
		 */
		private String m_sSettingsKeyPrefix = "MappingsTab";
		private boolean m_bSourceTablesEditable = false;
		private boolean m_bTargetTablesEditable = true;
		/**
		 * By default only mappings whose isOrdinary() returns true pass.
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

		public void setHiddenExpressionActions( int[] aHiddenExpressionActions)
		{
			// The caller's array is kept as is, not copied, so later changes to it by the caller
			// change what isActionHidden reports.
			m_aHiddenExpressionActions = aHiddenExpressionActions;
		}

		public int[] getHiddenExpressionActions()
		{
			return m_aHiddenExpressionActions;
		}

		/**
		 * A linear scan of the hidden expression actions. An empty array hides nothing, and
		 * duplicate entries are harmless. A null array, which setHiddenExpressionActions accepts,
		 * throws NullPointerException here.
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

		public void setHiddenColumnsInSourceColumnsTable( int[] aHiddenColumnIndexes)
		{
			// The array is stored by reference, so the caller's later edits to it show through.
			// The same applies to the target array below.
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
	 * Two bundles are kept: newbundle for this class, and bundle for the common MappingsTab, which
	 * supplies the tab name and the default labels.
	 */
	private static final WAdminResource newbundle
			= WAdminResource.getBundle( MappingsTab.class);
	private static final WAdminResource bundle
			= WAdminResource.getBundle( com.ralnoro.wadmin.visuals.common.MappingsTab.class);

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
	 * Direction values for moving entries up or down.
	 */
	private static final int UP = 0;
	private static final int DOWN = 1;

	private IMappingsContainer m_container;
	private DesignTimeJobModel m_mdlJob;

	private SourceColumnsTableModel m_mdlSourceColumns;
	private TargetColumnsTableModel m_mdlTargetColumns;
	private MappingsModel m_mdlMappings;
	private ITable[] m_aSourceTables;
	private boolean[] m_aSourceTableEditables;
	private ITable[] m_aTargetTables;
	private boolean[] m_aTargetTableEditables;

	private Configuration m_configuration;

	private JCheckBox m_ckbAllFields;
	private JCheckBox m_ckbDistinctRows;
	private JPanel m_pnlSetOperatorSpecifics;

	private JToolBar m_barTools;

	private JSplitPane m_spltInner;
	private JSplitPane m_spltOuter;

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

	private ChangeListener m_lsnrUndo;
	private ModelListener m_lsnrModel;

	private List m_lSQLNavigateListeners;
	private boolean m_bSQLNavigateEventsEnabled;

	private Border m_brdrPanel;

	private ITable m_tblSelectedSource;
	private boolean m_bSelectedSourceTableEditable;
	private ITable m_tblSelectedTarget;
	private boolean m_bSelectedTargetTableEditable;

	private boolean m_bSourcePanelExpanded;
	private boolean m_bTargetPanelExpanded;
	private boolean m_bSplitLocationSet;
	private int m_cxInnerOriginal;
	private int m_cxOuterOriginal;
	private int m_cxDividerSize;

	private JRootPane m_rootPane;

	private ColumnsTab columnsTab;

	private static class OrdinaryMappingsFilter implements IFilter
	{
		public boolean pass( Object obj)
		{
			// Any object that is not an IMapping makes this cast throw ClassCastException, so this
			// filter must only be applied to collections of mappings.
			return ( ( IMapping)obj).isOrdinary();
		}
	}

	/**
	 * Uses a default Configuration, which means a single source table, a single target table,
	 * editable targets and the ordinary-mappings filter.
	 */
	public MappingsTab( IMappingsContainer container)
	{

		this( container, new Configuration());

	}

	public MappingsTab( IMappingsContainer container, Configuration configuration)
	{

		m_container = container;
		// The container's model must be a DesignTimeJobModel; any other model type makes this cast
		// throw ClassCastException during construction.
		m_mdlJob = (DesignTimeJobModel) container.getModel();
		// These fields are set before initialize() runs, so the steps it calls can read the
		// container, job model and configuration.
		m_configuration = configuration;

		// Navigation events start out enabled.
		m_bSQLNavigateEventsEnabled = true;

		// initialize() is protected and is called from the constructor, so an override in a
		// subclass runs before that subclass's own field initializers have run.
		initialize();

		setName( bundle.getString( "MappingsTab.Name.txt")); //$NON-NLS-1$
		setHelpProduct( "wdb"); //$NON-NLS-1$
		setHelpTopic( "mapping_tab"); //$NON-NLS-1$

	}

	protected void initialize()
	{

		createActions();
		createSetOperatorSpecifics();
		createToolBar();
		createPanelBorder();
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
		createMappingsModel();
		createMappingsPanel();
		createMappingsPopupMenu();
		createCenterPanelLabel();
		createCenterPanel();
		// The split panes wrap panels that are built above, so these calls must come after
		// createSourcePanel, createCenterPanel and createTargetPanel. The inner pane holds source
		// and center, and the outer pane holds that inner pane and the target.
		m_spltInner = createSplitPane( m_pnlSource, m_pnlCenter);
		m_spltInner.setName("inner");
		m_spltOuter = createSplitPane( m_spltInner, m_pnlTarget);
		m_spltOuter.setName("outer");
		// Layout comes after both split panes exist because it places the outer pane, which
		// already contains the inner one.
		layoutComponents();

		// Source tables are fetched through getNoSameSourceTables, while target tables come
		// straight from the container.
		m_aSourceTables = getNoSameSourceTables();
		m_aTargetTables = m_container.getTargetTables();

		// The model listener is added last, after the source and target table arrays are filled.
		// m_container.getModel() is the same object as m_mdlJob.
		m_lsnrModel = new ModelListener();
		m_container.getModel().addModelListener( m_lsnrModel);

	}

}
