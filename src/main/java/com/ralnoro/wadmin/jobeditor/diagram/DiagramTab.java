/*
 * Presents one job as an editable process-flow diagram inside a workspace tab and routes the
 * diagram's menu, toolbar and context commands to the job model. A DesignTimeJobModel supplies the
 * job, and the base class's factory hooks build the DiagramModel, DiagramPanel and scroll view
 * around it. Each diagram selection change rebuilds a cached array of selected business objects.
 * The inner action classes read that array, and so does updateActions, which recomputes every
 * action's enabled and checked state. Listeners on the job model, the diagram model and view, the
 * run and validate models and the application defaults file lead back into updateActions or into
 * toolbar, zoom and flow-direction state. Loading, saving and property edits run through
 * OpRequestUI with job-model events switched off, and the tab detaches its listeners once its last
 * registered reference is removed.
 */
package com.ralnoro.wadmin.jobeditor.diagram;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ObjectFactoryException;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.job.transforms.JobTransformModel;
import com.ralnoro.graphics.components.pfd.PFDLink;
import com.ralnoro.graphics.components.pfd.PFDModelEvent;
import com.ralnoro.graphics.components.pfd.PFDModelListener;
import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDScrollView;
import com.ralnoro.graphics.components.pfd.PFDView;
import com.ralnoro.graphics.components.pfd.PFDViewEvent;
import com.ralnoro.graphics.components.pfd.PFDViewListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.wadmin.app.AppFrameworkManager;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.app.AppPropertiesDialogFactory;
import com.ralnoro.wadmin.app.actions.AppActionsManager;
import com.ralnoro.wadmin.drill.DrillComponent;
import com.ralnoro.wadmin.drill.DrillEvent;
import com.ralnoro.wadmin.drill.DrillListener;
import com.ralnoro.wadmin.drill.DrillableComponent;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDrillableAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IControlLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDataTransformNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IDiagramStickyNote;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.IWorkTableNode;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.ControlLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.DataLink;
import com.ralnoro.wadmin.jobeditor.diagram.shapes.impl.StickyNoteNode;
import com.ralnoro.wadmin.run.RunEvent;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.run.RunModelEvent;
import com.ralnoro.wadmin.run.RunModelListener;
import com.ralnoro.wadmin.validate.ValidateEvent;
import com.ralnoro.wadmin.validate.ValidateModel;
import com.ralnoro.wadmin.validate.ValidateModelEvent;
import com.ralnoro.wadmin.validate.ValidateModelListener;
import com.ralnoro.wadmin.visuals.common.CheckpointSetupPanel;
import com.ralnoro.wadmin.visuals.common.ModelUIUtilities;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractApplicationActionsManager;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsActionContext;
import com.ralnoro.workspace.WsActionContextInterface;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsDropMenuAction;
import com.ralnoro.workspace.WsSelectionChangedEvent;
import com.ralnoro.workspace.WsSelectionChangedListener;
import com.ralnoro.workspace.WsSelectionProvider;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.models.SimpleObject;
import com.ralnoro.workspace.visuals.pfd.WsPFDModel;
import com.ralnoro.workspace.visuals.pfd.WsPFDPanel;
import com.ralnoro.workspace.visuals.pfd.WsPFDPropertyTab;
import com.ralnoro.workspace.visuals.pfd.WsPFDSelectionEvent;
import com.ralnoro.workspace.visuals.pfd.WsPFDSelectionListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Acts as a selection provider for the application framework and as a drill source, keeping the
 * diagram's selection, its actions and the job model in step; most behaviour is reached through
 * the private action classes declared inside it.
 */
public class DiagramTab extends WsPFDPropertyTab implements WsSelectionProvider, DrillableComponent, ISASApplicationServerDiagramPanel
{
    /**
     * Resource bundle for every label, message and format string shown by this tab, looked up by
     * key such as DiagramTab.Loading.txt.
     */
    private static final WAdminResource bundle = WAdminResource.getBundle(DiagramTab.class);
    
    /**
     * Context type given to WsActionContext when building popup menus for a multi-primitive
     * selection or the empty canvas; ActionContext reports the same text, so menus built from a
     * single node carry the same context type.
     */
    public static final String CONTEXT = "DiagramTab";
    
    /**
     * Preference key in the application defaults file, here DiagramTab.ShowDiagramToolbar; it is
     * read when the tab is built and AppDefaultsListener reacts when a change event for it
     * arrives.
     */
    private static final String SHOW_DIAGRAM_TOOLBAR_KEY = CONTEXT + ".ShowDiagramToolbar";
    
    /**
     * Property name that DiagramModelListener matches on PROPERTY_CHANGED events to refresh the
     * sticky-note colour toggles.
     */
    private static final String NOTE_COLOR_CHANGE = "fillColor";
    /**
     * Property name that DiagramModelListener matches, together with a sticky-note or
     * data-transform primitive, to recompute action states after a collapse or expand.
     */
    private static final String IS_COLLAPSED = "isCollapsed";

    // Data:
    private DesignTimeJobModel m_mdlJob;

    // UI:

    private JToolBar m_tools;
    /**
     * Toolbar built by createDiagramToolBar and handed out through getDiagramToolBar; whether it
     * shows is driven by the panel's toggle-toolbar action, not by this field.
     */
    private JToolBar m_barDiagram;
    /**
     * Each action field from here on is assigned in createActions and switched active or inactive
     * together in updateWorkspaceUIComponents; most also have their enabled or checked state
     * recomputed in updateActions.
     */
    private WsAbstractAction m_actProperties;
    private WsAbstractAction m_actDelete;
    private WsAbstractAction m_actSelectAll;
    private WsAbstractAction m_actConnections;
    private WsAbstractAction m_actReplace;
    private WsAbstractAction m_actRunFromSelected;
    private WsAbstractAction m_actRunSelected;
    private WsAbstractAction m_actRunToSelected;
    private WsAbstractToggleAction m_actCreateAsView;
    private WsAbstractAction m_actRegisterTable;
    private WsAbstractAction m_actJobPropagateToBeginning;
    private WsAbstractAction m_actJobPropagateToEnd;
    private WsAbstractAction m_actJobPropagateDefault;
    private WsAbstractAction m_actJobMap;
    private WsAbstractToggleAction m_actAutoPropagate;
    private WsAbstractToggleAction m_actAutoMap;
    private WsAbstractToggleAction m_actFromBeginningToEnd;
    private WsAbstractToggleAction m_actFromEndToBeginning;
    private WsAbstractToggleAction m_actCollectDiagnostics;
    private WsAbstractToggleAction m_actCollectRuntimeStatistics;
    private WsAbstractToggleAction m_actCollectTableStatistics;
    private WsAbstractToggleAction m_actDisableCheckpoints;
    private WsAbstractToggleAction m_actAssignAsRestartPoint;
    private WsAbstractAction m_actTransformationsMap;
    private WsAbstractAction m_actPropagateToTargetsFromSources;
    private WsAbstractAction m_actPropagateToTargetsFromBeginning;
    private WsAbstractAction m_actPropagateToTargetsFromEnd;
    private WsAbstractAction m_actPropagateToSourcesFromTargets;
    private WsAbstractAction m_actPropagateToSourcesFromBeginning;
    private WsAbstractAction m_actPropagateToSourcesFromEnd;
    private WsAbstractAction m_actPropagateFromTargetsToSources;
    private WsAbstractAction m_actPropagateFromTargetsToBeginning;
    private WsAbstractAction m_actPropagateFromTargetsToEnd;
    private WsAbstractAction m_actPropagateFromSourcesToTargets;
    private WsAbstractAction m_actPropagateFromSourcesToBeginning;
    private WsAbstractAction m_actPropagateFromSourcesToEnd;
    private WsDropMenuAction m_actSettings;
    private WsAbstractToggleAction m_actIncludeInPropagation;
    private WsAbstractToggleAction m_actIncludeInMapping;
    private WsAbstractToggleAction m_actExcludeFromRun;
    private WsAbstractAction m_actOpenDrillable;
    private WsAbstractAction m_actAddInputPort;
    private WsAbstractAction m_actDeleteInputPort;
    private WsAbstractAction m_actAddOutputPort;
    private WsAbstractAction m_actDeleteOutputPort;
    private WsAbstractAction m_actAddWorkTable;
    private WsAbstractToggleAction m_actLargeWorkTables;
    private WsAbstractAction m_actPopupAddStickyNote;
    private WsAbstractAction m_actAddStickyNote;
    private WsAbstractAction m_actCloseStickyNote;
    private WsAbstractAction m_actOpenStickyNote;
    private WsAbstractToggleAction m_actStickyNoteColorYellow;
    private WsAbstractToggleAction m_actStickyNoteColorBlue;
    private WsAbstractToggleAction m_actStickyNoteColorPink;
    private WsAbstractAction m_actAutoLayout;
    private WsAbstractToggleAction m_actLeftToRight;
    private WsAbstractToggleAction m_actTopToBottom;
    private WsAbstractToggleAction m_actBottomToTop;
    private WsAbstractToggleAction m_actZoomCustom;
    private WsAbstractToggleAction m_actZoom200;
    private WsAbstractToggleAction m_actZoom150;
    private WsAbstractToggleAction m_actZoom100;
    private WsAbstractToggleAction m_actZoom75;
    private WsAbstractToggleAction m_actZoom50;
    private WsAbstractToggleAction m_actZoom25;
    private WsAbstractToggleAction m_actZoom10;
    private WsAbstractToggleAction m_actZoomFitWidth;
    private WsAbstractToggleAction m_actZoomFitHeight;
    private WsAbstractToggleAction m_actZoomFitBoth;
    private WsAbstractToggleAction m_actShowGrid;
    private WsAbstractToggleAction m_actSnapToGrid;
    private WsAbstractToggleAction m_actGridStyleSolid;
    private WsAbstractToggleAction m_actGridStyleDot;
    private WsAbstractToggleAction m_actCollapse;
    private WsAbstractToggleAction m_actExpand;
    private WsAbstractToggleAction m_actControlOrder;
    /**
     * App server reference that is only stored and returned by this class; nothing here reads it
     * for its own work.
     */
    private WsAppServer m_srvrSASApp;
    /**
     * Last business object that was the sole selection; selectionChanged updates it only when
     * exactly one IObject is selected, so a multi-selection or an empty selection leaves the
     * previous value in place.
     */
    private IObject m_selectedObject;
    /**
     * Last sticky note that was the sole selection; as with the selected object, it changes only
     * on a single sticky-note selection, and the colour actions act on it.
     */
    private IDiagramStickyNote m_selectedStickyNote;

    // Listeners:
    private PropertyChangeListener m_lsnrAppDefaults;
    /**
     * Listener kept in a field so that saveSettingsAndCleanUp can remove exactly the instance that
     * the constructor registered on the diagram model.
     */
    private PFDModelListener m_lsnrDiagramModel;
    /**
     * View listener kept for removal in saveSettingsAndCleanUp; it forwards zoom, layout and
     * collapse events.
     */
    private PFDViewListener m_lsnrDiagram;
    /**
     * Job-model listener kept for removal; it raises the checkpoint setup dialog and refreshes
     * actions on the event types it recognises.
     */
    private IModelListener m_lsnrModel;
    
    // Models
    private RunModel m_mdlRun;
    /**
     * Validate model supplied from outside through setValidateModel; updateActions reads its
     * state, so one must be present before actions are first recomputed.
     */
    private ValidateModel m_mdlValidate;
    /**
     * Created in the constructor but attached only when setRunModel supplies a model, and detached
     * again when that model is replaced.
     */
    private RunModelListener m_lsnrRun;
    /**
     * Counterpart of the run listener for the validate model, attached and detached in
     * setValidateModel.
     */
    private ValidateModelListener m_lsnrValidate;

    // Drill events:
    private List m_lDrillListeners;
    
    // Debug events:
    private List m_lDebugListeners;

    //References
    private List m_lReferences;
    
    // Selection:
    private Object[] m_aSelectedObjects;
    
    /**
     * True only while delete() runs the panel's delete, so code called back during the deletion
     * can ask isDeleting to tell a user deletion apart from other changes.
     */
    private boolean m_bDeleting;

    /**
     * Reads the saved preference, defaulting to true, so a user who never changed it sees the
     * diagram toolbar.
     */
    public static boolean isUserPreferenceToShowDiagramToolBar()
    {
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean(SHOW_DIAGRAM_TOOLBAR_KEY, 
                                                                                true);
    }

    /**
     * Writes the preference into the shared defaults file; open tabs pick up the change through
     * AppDefaultsListener when the file reports it.
     */
    public static void setUserPreferenceToShowDiagramToolBar(boolean bShowDiagramToolBar)
    {
        Workspace.getWorkspace().getAppDefaultsFile().setPropertyBoolean(SHOW_DIAGRAM_TOOLBAR_KEY, 
                                                                         bShowDiagramToolBar);
    }

    /**
     * Tells callers which workspace object types may be added to a job diagram by matching the
     * public type against a fixed list; for example a Table or Library passes, while a WorkTable
     * returns false. A null public type returns false because the literal is the receiver of
     * equals, but a null obj throws.
     */
    public static boolean isAddSupportedFor(SimpleObject obj)
    {
        String sType = obj.getPublicType();
        return "Job".equals(sType) || "Table".equals(sType) ||
               "ExternalFile".equals(sType) || "GeneratedTransform".equals(sType) || 
               "Library".equals(sType) || "Document".equals(sType) || "MessageQueue".equals(sType);
    }

    /**
     * Builds a fresh design-time model for the job with this ID and hands it to the model
     * constructor; the job is not loaded until load() is called.
     */
    public DiagramTab(String sJobID)
    {
        this(DesignTimeJobModel.createModelForExistingJob(sJobID));
    }

    /**
     * Wires the tab to an already created job model. It relies on the base constructor having
     * already built the diagram panel and the action fields, since the panel is used at once and
     * createDiagramToolBar reads the actions.
     */
    public DiagramTab(DesignTimeJobModel mdlJob)
    {
        super();
        m_mdlJob = mdlJob;
        // The panel gets the job model before any listener is registered, so the panel has the job
        // in hand when the first diagram events are delivered.
        getDiagramPanel().setJobModel(mdlJob);

        m_lsnrAppDefaults = new AppDefaultsListener();
        Workspace.getWorkspace().getAppDefaultsFile().addPropertyChangeListener(m_lsnrAppDefaults);

        setName(bundle.getString("DiagramTab.Name.txt"));
        
        // The toolbar buttons wrap the sticky-note, propagate, map, settings and properties
        // actions, which must already exist at this point.
        m_barDiagram = createDiagramToolBar();
        // Applies the saved preference straight away so the tab opens with the toolbar shown or
        // hidden as the user last chose.
        setDiagramToolBarVisible(isUserPreferenceToShowDiagramToolBar());
        
        m_lDrillListeners = new ArrayList();
        m_lReferences = new ArrayList();
        // Starts with an empty selection; PropertiesAction treats an empty array as a request for
        // the job's own properties.
        m_aSelectedObjects = new Object[0];
        m_lDebugListeners = new ArrayList();
        
        // Listeners are registered only after all state above is set, because any of them may call
        // updateActions, which reads the selection array and the action fields.
        m_lsnrDiagramModel = new DiagramModelListener();
        getPFDModel().addPFDModelListener(m_lsnrDiagramModel);
        
        m_lsnrDiagram = new DiagramListener();
        getPFDComponent().addPFDViewListener(m_lsnrDiagram);

        m_lsnrModel = new ModelListener();
        m_mdlJob.addModelListener(m_lsnrModel);
        
        // Run and validate listeners are only created here; the models are not known yet, so
        // setRunModel and setValidateModel attach them later.
        m_lsnrRun = new RunJobModelListener();
        m_lsnrValidate = new ValidateJobModelListener();
        
        // Help product and topic passed to the base class for this tab's help lookup.
        setHelpProduct("wdb");
        setHelpTopic("process_editor");
    }

    /**
     * Factory hook that supplies the view. It casts the base's model to DiagramModel, which holds
     * because createPFDModel returns one. It also routes the panel's popup requests back to the
     * createXxxPopupMenu methods and feeds selection changes into selectionChanged.
     */
    protected WsPFDPanel createPFDComponent()
    {
        DiagramPanel pfd = new DiagramPanel((DiagramModel) getPFDModel());
        pfd.setPopupMenuRequestListener(createDefaultPopupMenuRequestListener());
        pfd.getSelectionModel().addSelectionListener(new SelectionListener());
        return pfd;
    }

    /**
     * Factory hook that supplies the diagram model; createPFDComponent depends on this being a
     * DiagramModel.
     */
    protected WsPFDModel createPFDModel()
    {
        return new DiagramModel();
    }
    
    /**
     * Wraps the diagram panel in a scroll view; setDiagramToolBarVisible revalidates this view
     * after showing or hiding the toolbar.
     */
    protected PFDScrollView createScrollComponent()
    {
        return new PFDScrollView(getDiagramPanel());
    }
    
    /**
     * Typed access to the view component, valid because createPFDComponent always returns a
     * DiagramPanel.
     */
    public DiagramPanel getDiagramPanel()
    {
        return (DiagramPanel) getPFDComponent();
    }
 
    /**
     * Instantiates every action after the base actions. Several action constructors read zoom,
     * grid, flow direction and collapse state from the panel, so the panel must exist before this
     * runs.
     */
    protected void createActions()
    {
        super.createActions();

        m_actProperties = new PropertiesAction();
        m_actDelete = new DeleteAction();
        m_actSelectAll = new SelectAllAction();
        m_actConnections = new ConnectionsAction();
        m_actReplace = new ReplaceAction();
        m_actRunFromSelected = new RunFromSelectedTransformation();
        m_actRunSelected = new RunSelectedTransformations();
        m_actRunToSelected = new RunToSelectedTransformation();
        m_actCreateAsView = new CreateAsViewAction();
        m_actRegisterTable = new RegisterTableAction();
        m_actJobPropagateToBeginning = new JobPropagateToBeginningAction();
        m_actJobPropagateToEnd = new JobPropagateToEndAction();
        m_actJobPropagateDefault = new JobPropagateDefaultAction();
        m_actJobMap = new JobMapAction();
        m_actAutoPropagate = new AutoPropagateAction();
        m_actAutoMap = new AutoMapAction();
        m_actFromBeginningToEnd = new FromBeginningToEndAction();
        m_actFromEndToBeginning = new FromEndToBeginningAction();
        m_actCollectDiagnostics = new CollectDiagnosticsAction();
        m_actCollectRuntimeStatistics = new CollectRuntimeStatisticsAction();
        m_actCollectTableStatistics = new CollectTableStatisticsAction();
        m_actDisableCheckpoints = new DisableCheckpointsAction();
        m_actSettings = new SettingsAction();
        // The settings drop menu is built here rather than in the action's constructor because it
        // holds the auto-propagate, auto-map, direction and checkpoint toggles, all of which are
        // created on the lines above; moving this earlier would put null actions into the menu.
        m_actSettings.setDropMenu(createSettingsDropMenu());
        m_actAssignAsRestartPoint = new AssignAsRestartPointAction();
        m_actTransformationsMap = new TransformationsMapAction();
        m_actPropagateToTargetsFromSources = new PropagateToTargetsFromSourcesAction();
        m_actPropagateToTargetsFromBeginning = new PropagateToTargetsFromBeginningAction();
        m_actPropagateToTargetsFromEnd = new PropagateToTargetsFromEndAction();
        m_actPropagateToSourcesFromTargets = new PropagateToSourcesFromTargetsAction();
        m_actPropagateToSourcesFromBeginning = new PropagateToSourcesFromBeginningAction();
        m_actPropagateToSourcesFromEnd = new PropagateToSourcesFromEndAction();
        m_actPropagateFromTargetsToSources = new PropagateFromTargetsToSourcesAction();
        m_actPropagateFromTargetsToBeginning = new PropagateFromTargetsToBeginningAction();
        m_actPropagateFromTargetsToEnd = new PropagateFromTargetsToEndAction();
        m_actPropagateFromSourcesToTargets = new PropagateFromSourcesToTargetsAction();
        m_actPropagateFromSourcesToBeginning = new PropagateFromSourcesToBeginningAction();
        m_actPropagateFromSourcesToEnd = new PropagateFromSourcesToEndAction();
        m_actIncludeInPropagation = new IncludeInPropagationAction();
        m_actIncludeInMapping = new IncludeInMappingAction();
        m_actExcludeFromRun = new ExcludeFromRunAction();
        m_actAddInputPort = new AddInputPortAction();
        m_actDeleteInputPort = new DeleteInputPortAction();
        m_actAddOutputPort = new AddOutputPortAction();
        m_actDeleteOutputPort = new DeleteOutputPortAction();
        m_actAddWorkTable = new AddWorkTableAction();
        m_actLargeWorkTables = new LargeWorkTablesAction();
        m_actOpenDrillable = new OpenDrillableAction();
        m_actPopupAddStickyNote = new AddStickyNotePopupMenuAction();
        m_actAddStickyNote = new AddStickyNoteAction();
        m_actCloseStickyNote = new CloseStickyNoteAction();
        m_actOpenStickyNote = new OpenStickyNoteAction();
        m_actStickyNoteColorYellow = new StickyNoteColorYellowAction();
        m_actStickyNoteColorBlue = new StickyNoteColorBlueAction();
        m_actStickyNoteColorPink = new StickyNoteColorPinkAction();
        m_actAutoLayout = new AutoLayoutAction();
        m_actLeftToRight = new FlowDirectionLeftToRightAction();
        m_actTopToBottom = new FlowDirectionTopToBottomAction();
        m_actBottomToTop = new FlowDirectionBottomToTopAction();
        m_actZoomCustom = new ZoomCustomAction();
        m_actZoom200 = new Zoom200Action();
        m_actZoom150 = new Zoom150Action();
        m_actZoom100 = new Zoom100Action();
        m_actZoom75 = new Zoom75Action();
        m_actZoom50 = new Zoom50Action();
        m_actZoom25 = new Zoom25Action();
        m_actZoom10 = new Zoom10Action();
        m_actZoomFitWidth = new ZoomFitWidthAction();
        m_actZoomFitHeight = new ZoomFitHeightAction();
        m_actZoomFitBoth = new ZoomFitBothAction();
        m_actShowGrid = new ShowGridAction();
        m_actSnapToGrid = new SnapToGridAction();
        m_actGridStyleSolid = new GridStyleSolidAction();
        m_actGridStyleDot = new GridStyleDotAction();
        m_actCollapse = new CollapseAction();
        m_actExpand = new ExpandAction();
        m_actControlOrder = new ControlOrderAction();
        
        // The panel gets the delete action, and properties becomes its default action, so
        // panel-level delete and default commands go through the same enablement rules as the
        // menus.
        getDiagramPanel().setDeleteAction(m_actDelete);
        getDiagramPanel().setDefaultAction(m_actProperties);
    }

    /**
     * Picks a context menu by primitive kind. Nodes get the application-wide menu built from their
     * adapter; sticky notes, control links and data links get local menus; any other link gets
     * delete only. The specific link classes are tested before PFDLink so their own menus win when
     * they are also PFDLink instances. Any other primitive type throws
     * UnsupportedOperationException.
     */
    protected JPopupMenu createPrimitivePopupMenu(PFDPrimitive prim)
    {
        if (prim instanceof IDiagramNode) {
            IDiagramNodeAdapter adapter = ((IDiagramNode) prim).getAdapter();
            return AppActionsManager.getInstance().createPopupMenuFor(new ActionContext(adapter));
        }
        // The cast to Object lets the instanceof test compile against the class StickyNoteNode
        // whatever the static type of prim.
        if ((Object) prim instanceof StickyNoteNode) {
            return createStickyNotePopupMenu();
        }
        if (prim instanceof ControlLink) {
            return createControlLinkPopupMenu();
        }
        if (prim instanceof DataLink) {
            return createDataLinkPopupMenu();
        }
        if (prim instanceof PFDLink) {
            return createPFDLinkPopupMenu();
        }
        throw new UnsupportedOperationException("Unable to create popup menu for " + prim);
    }
    
    /**
     * Sticky notes offer delete only; colour and open or close are reached through the contextual
     * actions instead.
     */
    private JPopupMenu createStickyNotePopupMenu()
    {
        JPopupMenu mnuPopup = new JPopupMenu();
        mnuPopup.add(WsUIUtilities.createMenuItem(m_actDelete));
        return mnuPopup;
    }
    
    private JPopupMenu createControlLinkPopupMenu()
    {
        JPopupMenu mnuPopup = new JPopupMenu();
 
        return mnuPopup;
    }
    
    /**
     * Menu for a link that is neither a control link nor a data link; delete is its only entry.
     */
    private JPopupMenu createPFDLinkPopupMenu()
    {
        JPopupMenu mnuPopup = new JPopupMenu();
        mnuPopup.add(WsUIUtilities.createMenuItem(m_actDelete));
        return mnuPopup;
    }
   
    /**
     * Data links may be deleted from their menu, but a transform-to-work-table link still fails
     * the delete enablement check in updateActions, so the item appears disabled for that case.
     */
    private JPopupMenu createDataLinkPopupMenu()
    {
        JPopupMenu mnuPopup = new JPopupMenu();
        mnuPopup.add(WsUIUtilities.createMenuItem(m_actDelete));
        return mnuPopup;
    }
    
    /**
     * Multi-selection menus come from the application action manager with this tab as context, so
     * the items listed are those contextual actions whose isValidForContext accepts the cached
     * selection.
     */
    protected JPopupMenu createPrimitivesPopupMenu(PFDPrimitive[] aPrimitives)
    {
        WsActionContext context = new WsActionContext(CONTEXT, this);
        return AppActionsManager.getInstance().createPopupMenuFor(context);
    }

    /**
     * A right-click on empty canvas makes the job itself the selection and fires the change before
     * the menu is built, so job-level actions such as propagate, map and add sticky note pass
     * isContextForMainJob. For example, after the menu opens, getSelectedObjects returns an array
     * holding only the job.
     */
    protected JPopupMenu createCanvasPopupMenu()
    {
        m_aSelectedObjects = new Object[] { m_mdlJob.getJob() };
        fireSelectionChangedEvent();
        WsActionContext context = new WsActionContext(CONTEXT, this);
        JPopupMenu menuPopup = AppActionsManager.getInstance().createPopupMenuFor(context);
        return menuPopup;
    }

    /**
     * Builds the drop menu for the settings toolbar button: two check items, a pair of radio items
     * for the propagation direction, then the checkpoint check item. updateActions keeps the radio
     * pair consistent by selecting one from the job's direction value, 0 or 1.
     */
    private JPopupMenu createSettingsDropMenu()
    {
        JPopupMenu mnuDrop = new JPopupMenu();
        mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actAutoPropagate));
        mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actAutoMap));
        mnuDrop.addSeparator();
        mnuDrop.add(WsUIUtilities.createRadioButtonMenuItem(m_actFromBeginningToEnd));
        mnuDrop.add(WsUIUtilities.createRadioButtonMenuItem(m_actFromEndToBeginning));
        mnuDrop.addSeparator();
        mnuDrop.add(WsUIUtilities.createCheckBoxMenuItem(m_actDisableCheckpoints));
        return mnuDrop;
    }

    /**
     * Toolbar buttons in order: add sticky note, default propagation, map columns, the settings
     * drop menu and properties, split into three groups by separators.
     */
    private JToolBar createDiagramToolBar()
    {
        JToolBar barDiagram = WsUIUtilities.createToolBar();
        barDiagram.add(WsUIUtilities.createFlatTextIconButton(m_actAddStickyNote));
        barDiagram.addSeparator();
        barDiagram.add(WsUIUtilities.createFlatTextIconButton(m_actJobPropagateDefault));
        barDiagram.add(WsUIUtilities.createFlatTextIconButton(m_actJobMap));
        barDiagram.add(WsUIUtilities.createDropMenuButton(m_actSettings));
        barDiagram.addSeparator();
        barDiagram.add(WsUIUtilities.createFlatTextIconButton(m_actProperties));
        return barDiagram;
    }
    
    public JToolBar getDiagramToolBar()
    {
        return m_barDiagram;
    }

    /**
     * Detaches the four listeners registered in the constructor before the base class saves its
     * own settings; removeReference calls this when the last referrer leaves.
     */
    public void saveSettingsAndCleanUp()
    {
        Workspace.getWorkspace().getAppDefaultsFile().removePropertyChangeListener(m_lsnrAppDefaults);
        getPFDModel().removePFDModelListener(m_lsnrDiagramModel);
        getPFDComponent().removePFDViewListener(m_lsnrDiagram);
        m_mdlJob.removeModelListener(m_lsnrModel);
        super.saveSettingsAndCleanUp();
    }

    /**
     * When the tab gains or loses focus in the workspace, every action is switched active or
     * inactive together, and the tab registers itself as the framework's selection provider only
     * while active; when inactive it clears the provider to null.
     */
    public void updateWorkspaceUIComponents(boolean bActive)
    {
        super.updateWorkspaceUIComponents(bActive);

        m_actDelete.setActive(bActive);
        m_actSelectAll.setActive(bActive);
        m_actProperties.setActive(bActive);
        m_actConnections.setActive(bActive);
        m_actReplace.setActive(bActive);
        m_actCreateAsView.setActive(bActive);
        m_actRegisterTable.setActive(bActive);
        m_actJobPropagateToBeginning.setActive(bActive);
        m_actJobPropagateToEnd.setActive(bActive);
        m_actJobPropagateDefault.setActive(bActive);
        m_actJobMap.setActive(bActive);
        m_actAutoPropagate.setActive(bActive);
        m_actAutoMap.setActive(bActive);
        m_actFromBeginningToEnd.setActive(bActive);
        m_actFromEndToBeginning.setActive(bActive);
        m_actCollectDiagnostics.setActive(bActive);
        m_actCollectRuntimeStatistics.setActive(bActive);
        m_actCollectTableStatistics.setActive(bActive);
        m_actDisableCheckpoints.setActive(bActive);
        m_actAssignAsRestartPoint.setActive(bActive);
        m_actTransformationsMap.setActive(bActive);
        m_actRunFromSelected.setActive(bActive);
        m_actRunSelected.setActive(bActive);
        m_actRunToSelected.setActive(bActive);
        m_actPropagateToTargetsFromSources.setActive(bActive);
        m_actPropagateToTargetsFromBeginning.setActive(bActive);
        m_actPropagateToTargetsFromEnd.setActive(bActive);
        m_actPropagateToSourcesFromTargets.setActive(bActive);
        m_actPropagateToSourcesFromBeginning.setActive(bActive);
        m_actPropagateToSourcesFromEnd.setActive(bActive);
        m_actPropagateFromTargetsToSources.setActive(bActive);
        m_actPropagateFromTargetsToBeginning.setActive(bActive);
        m_actPropagateFromTargetsToEnd.setActive(bActive);
        m_actPropagateFromSourcesToTargets.setActive(bActive);
        m_actPropagateFromSourcesToBeginning.setActive(bActive);
        m_actPropagateFromSourcesToEnd.setActive(bActive);
        m_actIncludeInPropagation.setActive(bActive);
        m_actIncludeInMapping.setActive(bActive);
        m_actExcludeFromRun.setActive(bActive);
        m_actAddInputPort.setActive(bActive);
        m_actDeleteInputPort.setActive(bActive);
        m_actAddOutputPort.setActive(bActive);
        m_actDeleteOutputPort.setActive(bActive);
        m_actAddWorkTable.setActive(bActive);
        m_actLargeWorkTables.setActive(bActive);
        m_actOpenDrillable.setActive(bActive);
        m_actAddStickyNote.setActive(bActive);
        m_actPopupAddStickyNote.setActive(bActive);
        m_actCloseStickyNote.setActive(bActive);
        m_actOpenStickyNote.setActive(bActive);
        m_actStickyNoteColorYellow.setActive(bActive);
        m_actStickyNoteColorBlue.setActive(bActive);
        m_actStickyNoteColorPink.setActive(bActive);
        m_actAutoLayout.setActive(bActive);
        m_actLeftToRight.setActive(bActive);
        m_actTopToBottom.setActive(bActive);
        m_actBottomToTop.setActive(bActive);
        m_actZoomCustom.setActive(bActive);
        m_actZoom200.setActive(bActive);
        m_actZoom150.setActive(bActive);
        m_actZoom100.setActive(bActive);
        m_actZoom75.setActive(bActive);
        m_actZoom50.setActive(bActive);
        m_actZoom25.setActive(bActive);
        m_actZoom10.setActive(bActive);
        m_actZoomFitWidth.setActive(bActive);
        m_actZoomFitHeight.setActive(bActive);
        m_actZoomFitBoth.setActive(bActive);
        m_actShowGrid.setActive(bActive);
        m_actSnapToGrid.setActive(bActive);
        m_actGridStyleSolid.setActive(bActive);
        m_actGridStyleDot.setActive(bActive);
        m_actCollapse.setActive(bActive);
        m_actExpand.setActive(bActive);
        m_actControlOrder.setActive(bActive);
        
        AppFrameworkManager.getInstance().setSelectionProvider(bActive ? this : null);
    }

    /**
     * Recomputes enabled and checked state for the actions from the cached selection, the job's
     * flags and the run and validate states. It reads the run and validate models without a null
     * check, so both must have been set before selection, load or model events reach it.
     */
    protected void updateActions()
    {
        super.updateActions();

        boolean bEditable = isEditable();
        boolean bZeroObjects = m_aSelectedObjects.length == 0;
        boolean bOnePrimitive = m_aSelectedObjects.length == 1;
        // bOneObject means exactly one selected entry that is a SimpleObject, so a lone link or
        // sticky note counts as one primitive but not one object.
        boolean bOneObject = bOnePrimitive && (m_aSelectedObjects[0] instanceof SimpleObject);
        boolean bSelectedDataObjects = !bZeroObjects;
        for(int iObject = 0; iObject < m_aSelectedObjects.length && bSelectedDataObjects; iObject++)
            bSelectedDataObjects &= (m_aSelectedObjects[iObject] instanceof IDataObject);
        // Both transform flags start true for a non-empty selection and the loop stops as soon as
        // both are false; for example [transform, table] clears both on the table, while an empty
        // selection leaves both false from the start.
        boolean bSelectedTransforms = !bZeroObjects;
        boolean bSelectedDataTransforms = !bZeroObjects;
        for(int iObject = 0; iObject < m_aSelectedObjects.length && (bSelectedDataTransforms || bSelectedTransforms); iObject++)
        {
            bSelectedTransforms &= (m_aSelectedObjects[iObject] instanceof ITransform);
            bSelectedDataTransforms &= (m_aSelectedObjects[iObject] instanceof IDataTransform);
        }
        
        int eRunState = getRunModel().getRunState();
        int eValidateState = getValidateModel().getValidateState();
        
        // When the job needs checkpoint-restart code, the three run-selected actions below are
        // disabled whatever the run state.
        boolean bCheckpointOn = m_mdlJob.getJob().isCPRJobCodeNeeded();

        // Both start true and are ANDed across the selected transforms; with one transform
        // collecting diagnostics and one not, the second flag ends false and the diagnostics check
        // box is cleared. The loop exits early once both flags are false.
        boolean bAllSelectedTransformsCodegenDisabled = true;
        boolean bAllSelectedTransformsCollectDiagnostics = true;
        if (bSelectedTransforms)
        {
        	for (int i = 0; i < m_aSelectedObjects.length && (bAllSelectedTransformsCodegenDisabled || bAllSelectedTransformsCollectDiagnostics); i++)
        	{
        		ITransform transform = (ITransform)m_aSelectedObjects[i];
        		bAllSelectedTransformsCodegenDisabled &= !transform.isCodeGenerationEnabled();
        		bAllSelectedTransformsCollectDiagnostics &= transform.isCollectingDiagnostics();
        	}
        }
        
        boolean bSelectedDataTransform = bOneObject && bSelectedDataTransforms;
        boolean bSelectedTransform = bOneObject && bSelectedTransforms;
        boolean bAtLeastOneWorkTable = false;
        // Scans the single data transform's targets and stops at the first work table;
        // bSelectedDataTransformWithWorkTables then gates the large-work-tables toggle.
        if (bSelectedDataTransform)
        {
        	IDataObject[] targetTables = ((IDataTransform)m_aSelectedObjects[0]).getDataTargets();
        	for (int iWorkTable = 0; iWorkTable < targetTables.length; iWorkTable++)        
        		if(targetTables[iWorkTable] instanceof IWorkTable)
        		{
        			bAtLeastOneWorkTable = true;
        			break;
        		}
        }
        boolean bSelectedDataTransformWithWorkTables = bSelectedDataTransform && bAtLeastOneWorkTable;
        // Identity test against the job instance, true when the canvas popup or an empty selection
        // has put the job into the selection.
        boolean bMainJob = bOneObject && m_aSelectedObjects[0] == m_mdlJob.getJob();
        String sType = bOneObject ? ((SimpleObject) m_aSelectedObjects[0]).getPublicType() : null;
        boolean bSelectedTable = bOneObject && "Table".equals(sType);
        boolean bSelectedWorkTable = bOneObject && "WorkTable".equals(sType);
        boolean bControlLinkSelected = bOnePrimitive && (m_aSelectedObjects[0] instanceof IControlLink);
        boolean bOneStickyNoteSelected = bOnePrimitive && m_aSelectedObjects[0] instanceof IDiagramStickyNote;
        boolean bStickyNoteCollapsed = bOneStickyNoteSelected && ((IDiagramStickyNote)m_aSelectedObjects[0]).isCollapsed();
        // The collapsed flag is read from the first selected primitive. With one selected data
        // transform this is its node, because selectionChanged builds the object array index by
        // index from these primitives.
        PFDPrimitive [] aPrimitives = getDiagramPanel().getSelectionModel().getPrimitives();
        boolean bDataTransformCollapsed = bSelectedDataTransform && 
                                     ((IDataTransformNode)aPrimitives[0]).isCollapsed(); 
        
        // A link from a data transform node to a work table node blocks deletion, so such links
        // stay in place while selected.
        boolean bTransformWorkTableLink = false;
        if (bOnePrimitive && m_aSelectedObjects[0] instanceof IDiagramLink)
        {
            IDiagramLink link = (IDiagramLink) m_aSelectedObjects[0];
            if (link.getFromNode() instanceof IDataTransformNode &&
                link.getToNode() instanceof IWorkTableNode)
            {
                bTransformWorkTableLink = true;
            }
        }
        
        // Each editability loop stops at the first non-editable table; for example sources
        // [editable, read-only] give bAllSourcesEditable false, and a transform with no sources
        // gives both source flags false.
        boolean bAllSourcesEditable = false;
        boolean bAllTargetsEditable = false;
        boolean bAtLeastOneSource = false;
        boolean bAtLeastOneTarget = false;
        if (bSelectedDataTransform)
        {
            IDataTransform xfm = (IDataTransform) m_aSelectedObjects[0];
            
            ITable [] aSources = xfm.getSourceTables();
            bAtLeastOneSource = aSources.length > 0;
            bAllSourcesEditable = bAtLeastOneSource;
            for(int iSource = 0; iSource < aSources.length && bAllSourcesEditable; iSource++)
            {
                bAllSourcesEditable = aSources[iSource].isEditable();
            }
            
            ITable [] aTargets = xfm.getTargetTables();
            bAtLeastOneTarget = aTargets.length > 0;
            bAllTargetsEditable = bAtLeastOneTarget;
            for(int iTarget = 0; iTarget < aTargets.length && bAllTargetsEditable; iTarget++)
            {
                bAllTargetsEditable = aTargets[iTarget].isEditable();
            }
        }
        
        // Delete needs a non-empty selection and an editable job, and is refused for a
        // transform-to-work-table link, a control link or the job itself.
        m_actDelete.setEnabled(m_aSelectedObjects.length > 0 && isEditable() && !bTransformWorkTableLink 
        		&& !bControlLinkSelected && !bMainJob);
        // Properties stays available with no selection, when PropertiesAction falls back to the
        // job.
        m_actProperties.setEnabled(bOneObject || bZeroObjects);
        m_actConnections.setEnabled(bEditable && bOneObject && !bMainJob);
        m_actReplace.setEnabled(bEditable && (bSelectedTable || bSelectedWorkTable));
        // The three run actions share one rule: run state 0 or 2, validate state not 1, checkpoint
        // code not needed, and a suitable transform selection, which is one transform for run-from
        // and run-to and any number of transforms for run-selected.
        m_actRunFromSelected.setEnabled((eRunState == 0 || eRunState == 2) 
        		&& eValidateState != 1 && bSelectedTransform && !bCheckpointOn);
        m_actRunSelected.setEnabled((eRunState == 0 || eRunState == 2) 
        		&& eValidateState != 1 && bSelectedTransforms && !bCheckpointOn);
        m_actRunToSelected.setEnabled((eRunState == 0 || eRunState == 2) 
        		&& eValidateState != 1 && bSelectedTransform && !bCheckpointOn);
        m_actCreateAsView.setEnabled(bEditable);
        m_actRegisterTable.setEnabled(bEditable && bSelectedWorkTable);
        m_actJobPropagateToBeginning.setEnabled(bEditable);
        m_actJobPropagateToEnd.setEnabled(bEditable);
        m_actJobPropagateDefault.setEnabled(bEditable);
        m_actJobMap.setEnabled(bEditable);
        m_actAutoPropagate.setEnabled(bEditable);
        m_actAutoMap.setEnabled(bEditable);
        m_actFromBeginningToEnd.setEnabled(bEditable);
        m_actFromEndToBeginning.setEnabled(bEditable);
        m_actCollectDiagnostics.setEnabled(bEditable);
        m_actCollectRuntimeStatistics.setEnabled(bEditable);
        // Table statistics can only be toggled while the job collects runtime statistics.
        m_actCollectTableStatistics.setEnabled(bEditable && m_mdlJob.getJob().isCollectingStatistics());
        m_actDisableCheckpoints.setEnabled(bEditable);
        m_actAssignAsRestartPoint.setEnabled(bEditable && bSelectedTransform);
        m_actTransformationsMap.setEnabled(bEditable && bSelectedDataTransforms);
        // Propagation enablement follows the sides each variant touches. For example, a transform
        // with one editable source and a read-only target enables propagate to sources from
        // beginning, disables propagate to targets from end, and enables propagate from sources to
        // beginning, which only needs one source.
        m_actPropagateToTargetsFromSources.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAtLeastOneSource && bAllTargetsEditable);
        m_actPropagateToTargetsFromBeginning.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAllSourcesEditable && bAllTargetsEditable);
        m_actPropagateToTargetsFromEnd.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAllTargetsEditable);
        m_actPropagateToSourcesFromTargets.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAllSourcesEditable && bAtLeastOneTarget);
        m_actPropagateToSourcesFromBeginning.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAllSourcesEditable);
        m_actPropagateToSourcesFromEnd.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAllSourcesEditable && bAllTargetsEditable);
        m_actPropagateFromTargetsToSources.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAllSourcesEditable && bAtLeastOneTarget);
        m_actPropagateFromTargetsToBeginning.setEnabled(bEditable
        		&& bSelectedDataTransform && bAllSourcesEditable && bAtLeastOneTarget);
        m_actPropagateFromTargetsToEnd.setEnabled(bEditable
        		&& bSelectedDataTransform && bAtLeastOneTarget);
        m_actPropagateFromSourcesToTargets.setEnabled(bEditable 
        		&& bSelectedDataTransform && bAtLeastOneSource && bAllTargetsEditable);
        m_actPropagateFromSourcesToBeginning.setEnabled(bEditable
        		&& bSelectedDataTransform && bAtLeastOneSource);
        m_actPropagateFromSourcesToEnd.setEnabled(bEditable
        		&& bSelectedDataTransform && bAtLeastOneSource && bAllTargetsEditable);
        m_actExcludeFromRun.setEnabled(bEditable && bSelectedTransforms);
        m_actIncludeInPropagation.setEnabled(bEditable && bSelectedDataTransform);
        m_actIncludeInMapping.setEnabled(bEditable && bSelectedDataTransform);
        // The port and work-table calls on the transform are reached only when
        // bSelectedDataTransform is true, thanks to short-circuit evaluation, so the cast inside
        // getSelectedDataTransformation applies to the single selected data transform.
        m_actAddInputPort.setEnabled(bEditable && bSelectedDataTransform &&
                                                  getSelectedDataTransformation().isAddInputAvailable());
        m_actDeleteInputPort.setEnabled(bEditable && bSelectedDataTransform &&
                                                     getSelectedDataTransformation().isDeleteInputAvailable());
        m_actAddOutputPort.setEnabled(bEditable && bSelectedDataTransform &&
                                                   getSelectedDataTransformation().isAddOutputAvailable());
        m_actDeleteOutputPort.setEnabled(bEditable && bSelectedDataTransform &&
                                                      getSelectedDataTransformation().isDeleteOutputAvailable());
        m_actAddWorkTable.setEnabled(bEditable && bSelectedDataTransform &&
                                                  getSelectedDataTransformation().isAddWorkTableAvailable());
        m_actLargeWorkTables.setEnabled(bSelectedDataTransformWithWorkTables);
        m_actAddStickyNote.setEnabled(bEditable);
        m_actPopupAddStickyNote.setEnabled(bEditable);
        m_actCloseStickyNote.setEnabled(bOneStickyNoteSelected && bEditable && !bStickyNoteCollapsed);
        m_actOpenStickyNote.setEnabled(bOneStickyNoteSelected && bEditable && bStickyNoteCollapsed);
        m_actStickyNoteColorYellow.setEnabled(bOneStickyNoteSelected && bEditable);
        m_actStickyNoteColorBlue.setEnabled(bOneStickyNoteSelected && bEditable);
        m_actStickyNoteColorPink.setEnabled(bOneStickyNoteSelected && bEditable);
        
        // The cast to ITable runs only when the single selection is a Table or WorkTable, because
        // of short-circuit evaluation.
        m_actCreateAsView.setSelected((bSelectedTable || bSelectedWorkTable) && 
                                      ((ITable) getSelectedObject()).isView());
        m_actCollectRuntimeStatistics.setSelected(m_mdlJob.getJob().isCollectingStatistics());
        m_actCollectTableStatistics.setSelected(m_mdlJob.getJob().isCollectingTableStatistics());
        m_actAutoMap.setSelected(m_mdlJob.getJob().isMappingAutomatically());
        m_actAutoPropagate.setSelected(m_mdlJob.getJob().isPropagatingAutomatically());
        // Direction 0 checks beginning-to-end and direction 1 checks end-to-beginning, the same
        // values the two direction actions write.
        m_actFromBeginningToEnd.setSelected(m_mdlJob.getJob().getAutomaticPropagationDirection() == 0);
        m_actFromEndToBeginning.setSelected(m_mdlJob.getJob().getAutomaticPropagationDirection() == 1);
        m_actDisableCheckpoints.setSelected(m_mdlJob.getJob().isDisableCheckpoints());
        m_actAssignAsRestartPoint.setSelected(bSelectedTransform && ((ITransform)getSelectedObject()).isCheckpointEnabled());
        
        // With transforms selected, the diagnostics box shows whether all of them collect
        // diagnostics; with anything else selected it mirrors the job-level flag.
        boolean bCollectDiagnostics = bSelectedTransforms ? bAllSelectedTransformsCollectDiagnostics : m_mdlJob.getJob().isCollectingDiagnostics();
        m_actCollectDiagnostics.setSelected(bCollectDiagnostics);
        
        // Checked only when every selected transform has code generation turned off, matching
        // ExcludeFromRunAction, which writes the inverse of its checked state.
        m_actExcludeFromRun.setSelected(bSelectedTransforms && bAllSelectedTransformsCodegenDisabled);
        
        m_actIncludeInPropagation.setSelected(bSelectedDataTransform &&
                 getSelectedDataTransformation().isIncludedInPropagation());
        m_actIncludeInMapping.setSelected(bSelectedDataTransform &&
                 getSelectedDataTransformation().isIncludedInMapping());
        
        // Checked when the single data transform has work tables and its node is not collapsed.
        m_actLargeWorkTables.setSelected(!bDataTransformCollapsed && bSelectedDataTransformWithWorkTables);
        m_actCollapse.setSelected(isCollapsed());
        m_actExpand.setSelected(!isCollapsed());

        // The flow-direction toggles compare against the strings Up, Down and Right, the same
        // values the flow-direction actions pass to the panel.
        m_actBottomToTop.setSelected(getFlowDirection().equals("Up"));
        m_actTopToBottom.setSelected(getFlowDirection().equals("Down"));
        m_actLeftToRight.setSelected(getFlowDirection().equals("Right"));        
        
        // The colour toggles are synced only for a sticky-note selection; for other selections
        // they keep their last state but are disabled above.
        if (bOneStickyNoteSelected)
        {
            setSelectedStickyNoteColor();
        }
    }

    /**
     * Loads the job with model events turned off, showing a progress operation, then titles
     * printing and image export after the job, reports invalid transformation steps and refreshes
     * actions. Events are turned back on in finally, even when loading throws. The result is
     * whatever LoadRunnable recorded.
     */
    public boolean load()
    {
        m_mdlJob.setModelEventsEnabled(false);
        try {
            LoadRunnable run = new LoadRunnable();
            OpRequestUI op = new OpRequestUI();
            op.setTitle(getName());
            op.setMessage(bundle.getString("DiagramTab.Loading.txt"));
            op.execute(run);
            String sJobName = m_mdlJob.getJob().getName();
            setPrintJobTitle(sJobName);
            // Image export is named after the job with a .png suffix, for example MyJob.png.
            setGIFFileName(sJobName + ".png");
            
            List badTrans = m_mdlJob.getJob().getInvalidTransformationStepsList();
            
            // Builds one message naming each invalid transformation step: the first name follows a
            // newline and later names follow a comma and newline, so [A, B] gives "\nA,\nB".
            if (! badTrans.isEmpty())
            {
                StringBuffer names = new StringBuffer();
                Iterator iterNames = badTrans.iterator();
                while (iterNames.hasNext())
                {
                    if (names != null && names.length() > 0)
                    {
                        names.append(",\n");
                    }
                    else
                    {
                        names.append("\n");
                    }
                    String name = (String)iterNames.next();
                    names.append(name);
                }
                
                MessageUtil.displayMessage(bundle.formatString(
                    "DiagramTab.Warning.TransfRemoved.fmt", names));
            }
            
            // Runs while model events are still disabled, so the refresh does not depend on events
            // fired during loading.
            updateActions();
            return run.wasSuccessful();
        }
        finally {
            m_mdlJob.setModelEventsEnabled(true);
            Workspace.getDefaultLogger().debug("COMPLETE!!");
        }
    }

    /**
     * Saves the job through SaveRunnable with model events turned off and back on in finally; the
     * result reports whether both stores and the undo reset completed.
     */
    public boolean save()
    {
        m_mdlJob.setModelEventsEnabled(false);
        try {
            SaveRunnable run = new SaveRunnable();
            OpRequestUI op = new OpRequestUI();
            op.setTitle(m_mdlJob.getJob().getName());
            op.setMessage(bundle.getString("DiagramTab.Saving.txt"));
            op.execute(run);
            return run.wasSuccessful();
        }
        finally {
            m_mdlJob.setModelEventsEnabled(true);
        }
    }

    /**
     * Selection listeners share the inherited listenerList, keyed by their class, and
     * fireSelectionChangedEvent reads them back from it.
     */
    public void addSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        listenerList.add(WsSelectionChangedListener.class, lsnr);
    }

    public void removeSelectionChangedListener(WsSelectionChangedListener lsnr)
    {
        listenerList.remove(WsSelectionChangedListener.class, lsnr);
    }

    /**
     * Returns the cached array itself; selectionChanged and createCanvasPopupMenu replace it with
     * a new array rather than changing it in place.
     */
    public Object[] getSelectedObjects()
    {
        return m_aSelectedObjects;
    }
    
    /**
     * Rebuilds the selection cache from the panel's selected primitives: nodes contribute their
     * business object and other primitives contribute themselves, at the same index. A single
     * IObject or sticky note is remembered for the actions that work on one item, and an empty
     * selection becomes the job. Listeners are notified before actions are recomputed.
     */
    private void selectionChanged()
    {
        // Cache for use by fireSelectionChangedEvent().
        PFDPrimitive [] aPrimitives = getDiagramPanel().getSelectionModel().getPrimitives();
        m_aSelectedObjects = new Object[aPrimitives.length];
        for(int iPrimitive = 0; iPrimitive < aPrimitives.length; iPrimitive++)
        {
            if (aPrimitives[iPrimitive] instanceof IDiagramNode)
            {
                m_aSelectedObjects[iPrimitive] = ((IDiagramNode) aPrimitives[iPrimitive]).getObject();
            }
            else 
            {
                m_aSelectedObjects[iPrimitive] = aPrimitives[iPrimitive];
            }
        }
        
        if (m_aSelectedObjects.length == 1 && m_aSelectedObjects[0] instanceof IObject)
        {
            setSelectedObject((IObject)m_aSelectedObjects[0]);
        }
        else if(m_aSelectedObjects.length == 1 && m_aSelectedObjects[0] instanceof IDiagramStickyNote)
        {
            setSelectedStickyNote((IDiagramStickyNote)m_aSelectedObjects[0]);
        }
        else if (m_aSelectedObjects.length == 0)
        {
            // Substituting the job means the properties, settings and propagate actions address
            // the job when the user clicks away from every node.
            m_aSelectedObjects = new Object[] { m_mdlJob.getJob() };
        }        
        fireSelectionChangedEvent();
        updateActions();
    }
    
    /**
     * Takes a snapshot of the registered listeners and returns without building an event when none
     * are present; the event carries only the source, so listeners call getSelectedObjects for the
     * new contents.
     */
    private void fireSelectionChangedEvent()
    {
        WsSelectionChangedListener [] aListeners =
            listenerList.getListeners(WsSelectionChangedListener.class);
        if (aListeners.length == 0)
        {
            return;
        }
        WsSelectionChangedEvent ev = new WsSelectionChangedEvent(this);
        for(int iListener = 0; iListener < aListeners.length; iListener++)
        {
            aListeners[iListener].selectionChanged(ev);
        }
    }

    /**
     * Swaps the run listener from the old model to the new one; null is accepted and simply leaves
     * no model attached, and the panel receives the same model.
     */
    public void setRunModel(RunModel mdlRun)
    {
        if (m_mdlRun != null)
        {
            m_mdlRun.removeListener(m_lsnrRun);
        }
        m_mdlRun = mdlRun;
        if (m_mdlRun != null)
        {
            m_mdlRun.addListener(m_lsnrRun);
        }
        
        getDiagramPanel().setRunModel(mdlRun);
    }
    
    public RunModel getRunModel()
    {
        return m_mdlRun;
    }
    
    /**
     * Same swap as setRunModel, for validation state; updateActions reads the model's validate
     * state.
     */
    public void setValidateModel(ValidateModel mdlValidate)
    {
        if (m_mdlValidate != null)
        {
            m_mdlValidate.removeListener(m_lsnrValidate);
        }
        m_mdlValidate = mdlValidate;
        if (m_mdlValidate != null)
        {
            m_mdlValidate.addListener(m_lsnrValidate);
        }
        
        getDiagramPanel().setValidateModel(mdlValidate);
    }
    
    public ValidateModel getValidateModel()
    {
        return m_mdlValidate;
    }
    
    /**
     * Reacts only to run-state changes, the one kind of run event that affects action enablement
     * here.
     */
    private class RunJobModelListener implements RunModelListener
    {
        public void modelChanged(RunModelEvent ev)
        {
            String sType = ev.getType();
            if (sType == "RunStateChanged")
            {
                updateActions();
            }
        }

        public void runEventHappened(RunEvent ev) { }
    }
    
    /**
     * Reacts only to validation-state changes, which feed the run-action rules in updateActions.
     */
    private class ValidateJobModelListener implements ValidateModelListener
    {
        public void modelChanged(ValidateModelEvent ev)
        {
            String sType = ev.getType();
            if (sType == "ValidateStateChanged")
            {
                updateActions();
            }
        }

        public void validateEventHappened(ValidateEvent ev) { }
    }

    /**
     * Stores the app server reference; this class only keeps it and returns it from the getter.
     */
    public void setSASAppServer(WsAppServer srvrSASApp)
    {
        m_srvrSASApp = srvrSASApp;
    }
    
    public WsAppServer getSASAppServer()
    {
        return m_srvrSASApp;
    }
    
    /**
     * Installs a toolbar at the top of the tab with the North constraint. Passing the same
     * instance does nothing, and passing null removes the current one without adding a
     * replacement.
     */
    public void setToolBar(JToolBar tools)
    {
        if(m_tools == tools)
            return;
        if(m_tools != null)
            remove(m_tools);
        m_tools = tools;
        if(m_tools != null)
            add(m_tools, "North");
    }
    
    public JToolBar getToolBar()
    {
        return m_tools;
    }
    
    /**
     * Requires a toolbar to have been installed with setToolBar; with none, m_tools is null and
     * this throws.
     */
    public void setToolBarVisible(boolean bVisible)
    {
        m_tools.setVisible(bVisible);
    }
    
    public boolean isToolBarVisible()
    {
        return m_tools.isVisible();
    }

    /**
     * Visibility is stored as the selected value of the panel's toggle-toolbar action, and the
     * scroll view is revalidated so its layout makes room for the toolbar or reclaims the space.
     */
    private void setDiagramToolBarVisible(boolean bVisible)
    {
        getDiagramPanel().getAction("ACTION_TOGGLE_TOOLBAR").putValue(
            "pfdAbstractAction.selected", bVisible);
        getScrollComponent().revalidate();
    }
    
    /**
     * Reads back the same action value; a missing value counts as hidden.
     */
    public boolean isDiagramToolBarVisible()
    {
        Boolean bValue = (Boolean) getDiagramPanel().getAction("ACTION_TOGGLE_TOOLBAR").getValue(
            "pfdAbstractAction.selected");
        return bValue == null ? false : bValue.booleanValue();
    }    
    
    private String getFlowDirection()
    {
        return getDiagramPanel().getFlowDirection();
    }
    
    private void setFlowDirection(String sFlowDirection)
    {
        getDiagramPanel().setFlowDirection(sFlowDirection);

    }
    
    /**
     * The identity check leaves the field unchanged when the same note is selected again.
     */
    private void setSelectedStickyNote(IDiagramStickyNote note)
    {
        if(m_selectedStickyNote  == note)
            return;
        m_selectedStickyNote = note;
    }
    
    private void setSelectedObject(IObject obj)
    {
        if(m_selectedObject  == obj)
            return;
        m_selectedObject = obj;  
    }
    
    private IObject getSelectedObject()
    {
        return m_selectedObject;
    }

    public boolean isDeleting()
    {
        return m_bDeleting;
    }
 
    /**
     * Sets the deleting flag around the panel's delete; finally clears it even if delete throws,
     * so isDeleting cannot stay true afterwards.
     */
    private void delete()
    {
        m_bDeleting = true;
        try {
            getDiagramPanel().delete();
        }
        finally {
            m_bDeleting = false;
        }
    }

    private void closeStickyNote()
    {
        getDiagramPanel().closeStickyNote();
    }
    
    private void openStickyNote()
    {
        getDiagramPanel().openStickyNote();
    }
    
    private void registerTable()
    {
        getDiagramPanel().registerTable();
    }

    private void selectAll()
    {
        getDiagramPanel().selectAll();
    }

    /**
     * Selects the diagram nodes that show the given object, which in turn runs selectionChanged
     * through the panel's selection listener.
     */
    public void selectObject(IObject obj)
    {
        getDiagramPanel().selectNodes(obj);
    }
    
    public void setModeOnTransformNodes(int eMode)
    {
        getDiagramPanel().setModeOnTransformNodes(eMode);
    }
    
    public IDiagramNode[] findNodes(IObject obj)
    {
        return getDiagramPanel().findNodes(obj);
    }

    /**
     * Shows the checkpoint setup panel for the job in a resizable standard dialog with its own
     * help topic; ModelListener calls this when a checkpoint is enabled before the job has both
     * libraries it needs.
     */
    public void showCheckpointSetupDialog()
    {
        CheckpointSetupPanel pnl = new CheckpointSetupPanel(m_mdlJob.getJob());
        String sTitle = 
            bundle.getString("CheckpointSetupPanel.Title.txt");
        WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(),
                                                    sTitle,
                                                    true,
                                                    pnl);
        dlg.setResizable(true);
        dlg.setHelpProduct("wdb");
        dlg.setHelpTopic("checkpoint_setup_window");
        dlg.show();
    }
 
    /**
     * Opens the properties dialog that fits the object: a job transformation shows its inner job,
     * a job shows its own dialog, and anything else goes through its diagram adapter. An object
     * with no adapter returns at once. Afterwards any changed data objects are saved with model
     * events off, and when undo is supported an edit is added that cannot be undone.
     */
    public void showPropertiesDialog(IComplexPersistableObject obj)
    {
        if (obj instanceof JobTransformModel)
            AppPropertiesDialogFactory.getInstance().showPropertiesDialog(
                Workspace.getWorkspace().getMainWindow(), ((JobTransformModel) obj).getInnerJob());
        else if (obj instanceof IJob)
            AppPropertiesDialogFactory.getInstance().showPropertiesDialog(
                Workspace.getWorkspace().getMainWindow(), obj.getModel(), obj);
        else {
            IDiagramNodeAdapter adapter = getDiagramPanel().getDiagramModel().getAdapter(obj);
            if (adapter == null)
                return;
            adapter.showPropertiesDialog(Workspace.getWorkspace().getMainWindow());
        }
        
        if(m_mdlJob.areAnyDataObjectsChanged())
        {
            SaveDataObjectsRunnable run = new SaveDataObjectsRunnable();
            m_mdlJob.setModelEventsEnabled(false);
            try {
            	OpRequestUI op = new OpRequestUI();
                op.setTitle(bundle.getString("DiagramTab.SavingChanges.txt"));
                op.setMessage(bundle.getString("DiagramTab.Saving.txt"));
                op.execute(run);
            }
            finally {
            	// The edit is added in finally, so it is recorded whether or not saving the data
            	// objects succeeded.
            	if(m_mdlJob.isUndoSupported())
                    m_mdlJob.getUndoManager().addEdit(new ModelUIUtilities.UnableToUndoUndoable(m_mdlJob));
                m_mdlJob.setModelEventsEnabled(true);
            }
        }
    }
    
    /**
     * Creates a sticky note in the user's preferred colour at the saved click point, converted
     * from view to model coordinates, then expands it so it opens ready for text.
     */
    private void addStickyNote()
    {
        IDiagramStickyNote note = new StickyNoteNode();
        note.setNoteStyleContext(DiagramPanel.getUserPreferenceForStickyNoteColor());
        Point pt = getSavedClickedPoint();
        
        getDiagramPanel().ViewToModel(pt);
       
        getDiagramPanel().addStickyNote(note, pt);
        note.expand();
    }
    
    public WAPanel getPanel()
    {
        return this;
    }
    
    /**
     * Records a referrer; the same referrer may be added more than once, and each addition then
     * needs its own removal.
     */
    public void addReference(Object referrer)
    {
        m_lReferences.add(referrer);
        Workspace.getDefaultLogger().debug("Reference added to " + this + ": " + referrer);
    }
    
    /**
     * Removes one occurrence of the referrer and throws IllegalStateException for one that was
     * never added. When the last reference goes, the tab cleans itself up; for example, after two
     * adds and two removes, the second remove detaches the listeners.
     */
    public void removeReference(Object referrer)
    {
        if (! m_lReferences.remove(referrer))
            throw new IllegalStateException(
                "Attempt to remove a reference that does not exist: " + referrer);
        Workspace.getDefaultLogger().debug("Reference removed from " + this + ": " + referrer);
        if (m_lReferences.isEmpty())
            saveSettingsAndCleanUp();
    }
    
    /**
     * Returns a new empty array on each call, so no actions are shared.
     */
    public WsAbstractAction[] getSharedActions()
    {
        return new WsAbstractAction[0];
    }
    
    public void addDebugListener(DebugEventListener lsnr)
    {
        m_lDebugListeners.add(lsnr);
    }
    
    public void removeDebugListener(DebugEventListener lsnr)
    {
    	m_lDebugListeners.remove(lsnr);
    }
    
    /**
     * Notifies each debug listener in registration order with an event carrying the type string
     * given by the run actions, such as RunSelectedTransforms.
     */
    private void fireDebugEvent(String type)
    {
    	if(m_lDebugListeners == null)
    		return;
    	DebugEvent ev = new DebugEvent(this, type);
    	for (int iListener = 0; iListener < m_lDebugListeners.size(); iListener++)
    	{
    		((DebugEventListener)m_lDebugListeners.get(iListener)).debugActionTriggered(ev);
    	}
    }
    
    public void addDrillListener(DrillListener lsnr)
    {
        m_lDrillListeners.add(lsnr);
    }
    
    public void removeDrillListener(DrillListener lsnr)
    {
        m_lDrillListeners.remove(lsnr);
    }
    
    /**
     * Builds one drill event from the source tab and the target component and hands it to each
     * drill listener in registration order.
     */
    private void fireDrillEvent(DrillableComponent cmpSource, DrillComponent cmpTarget)
    {
        DrillEvent ev = new DrillEvent(cmpSource, cmpTarget);
        
        for(int iListener = 0; iListener < m_lDrillListeners.size(); iListener++)
        {
            DrillListener lsnr = (DrillListener)m_lDrillListeners.get(iListener);
            lsnr.drilled(ev);
        }
    }

    /**
     * True only when the context holds exactly one object and that object is the job instance
     * itself; the job-level propagate, map and settings actions use it.
     */
    private boolean isContextForMainJob(WsActionContextInterface context)
    {
        Object [] aObjects = context.getSelectedObjects();
        return (aObjects.length == 1) && 
               (aObjects[0] instanceof SimpleObject) && 
               (aObjects[0] == m_mdlJob.getJob());
    }
    
    private boolean isContextForType(WsActionContextInterface context, String sType)
    {
        return isContextForTypes(context, new String[] { sType });
    }
    
    /**
     * True when every selected object is a SimpleObject whose public type is in the list; any
     * other object or type returns false, and so does an empty selection. For example, with
     * {Table, WorkTable}, a Table plus a WorkTable passes but adding a Library fails.
     */
    private boolean isContextForTypes(WsActionContextInterface context, String [] aTypes)
    {
        Object [] aObjects = context.getSelectedObjects();
        
        if(aObjects.length == 0)
            return false;
	        
        for(int iObject = 0; iObject < aObjects.length; iObject++)
        {
            if (! (aObjects[iObject] instanceof SimpleObject))
                return false;
               
            String sType = ((SimpleObject) aObjects[iObject]).getPublicType();
            
            boolean bFound = false;
	        for(int iType = 0; iType < aTypes.length && !bFound; iType++)
	        {
	            bFound = aTypes[iType].equals(sType);
	        }
	        
	        if (! bFound)
	            return false;
        }
        return true;
    }

    /**
     * True when the selection is non-empty and every entry is an ITransform.
     */
    private boolean isContextForTransformations(WsActionContextInterface context)
    {
    	Object [] aObjects = context.getSelectedObjects();
        
        if(aObjects.length == 0)
            return false;
	    
        for(int iObject = 0; iObject < aObjects.length; iObject++)
        {
            if (! (aObjects[iObject] instanceof ITransform))
                return false;
        }
        
        return true;
        
    }
    
    /**
     * Like isContextForTransformations, but requires IDataTransform and rejects job
     * transformations, so a selection containing a nested job fails even if it is a data
     * transform.
     */
    private boolean isContextForDataTransformations(WsActionContextInterface context)
    {
        Object [] aObjects = context.getSelectedObjects();
        
        if(aObjects.length == 0)
            return false;
	    
        for(int iObject = 0; iObject < aObjects.length; iObject++)
        {
            if (! (aObjects[iObject] instanceof IDataTransform))
                return false;
            
            if(aObjects[iObject] instanceof JobTransformModel)
            	return false;
        }
        
        return true;
    }
    
    /**
     * Single-object version of the data-transformation check, used by the propagate and include
     * actions that work on one transform.
     */
    private boolean isContextForDataTransformation(WsActionContextInterface context)
    {
        Object [] aObjects = context.getSelectedObjects();
        return (aObjects.length == 1) && 
               (aObjects[0] instanceof IDataTransform) &&
               ! (aObjects[0] instanceof JobTransformModel);
    }
    
    /**
     * Casts the remembered single selection; callers are gated by updateActions so this runs only
     * while one data transform is selected.
     */
    private IDataTransform getSelectedDataTransformation()
    {
        return (IDataTransform) getSelectedObject();
    }
    
    private IDiagramStickyNote getSelectedStickyNote()
    {
        return m_selectedStickyNote;
    }
    
    /**
     * Collapse and expand both write the panel's single collapsed flag, expand with the opposite
     * sense, so the two toggles describe one state.
     */
    private void setCollapse(boolean bVisible)
    {
        getDiagramPanel().setCollapse(bVisible);
    }
    
    private boolean isCollapsed()
    {
        return getDiagramPanel().isCollapsed();
    }
    
    private void setExpand(boolean bVisible)
    {
        getDiagramPanel().setCollapse(!bVisible);
    }
    
    private boolean isExpanded()
    {
        return !getDiagramPanel().isCollapsed();
    }
    
    private void setControlOrderVisible(boolean bVisible)
    {
        getDiagramPanel().setControlOrderVisible(bVisible);
    }
    
    private boolean isControlOrderVisible()
    {
        return getDiagramPanel().isControlOrderVisible();
    }
    
    private void setShowGrid(boolean bShowGrid)
    {
        getDiagramPanel().setShowGrid(bShowGrid);
    }
    
    private boolean isShowGrid()
    {
        return getDiagramPanel().isShowGrid();
    }
    
    private void doAutoLayout()
    {
        getDiagramPanel().updateLayout();
    }
    
    /**
     * Checks the colour toggle that matches the selected note's style; a style other than the
     * three known ones leaves the toggles as they were.
     */
    private void setSelectedStickyNoteColor()
    {
        IDiagramStickyNote note = getSelectedStickyNote();
        if (note != null)
        {
            if ((note.getNoteStyleContext()).equals("NoteStyleYellow"))
                m_actStickyNoteColorYellow.setSelected(true);
            else if ((note.getNoteStyleContext()).equals("NoteStyleBlue"))
                m_actStickyNoteColorBlue.setSelected(true);
            else if ((note.getNoteStyleContext()).equals("NoteStylePink"))
                m_actStickyNoteColorPink.setSelected(true);
        }
    }
    
    /**
     * Maps a view scale to its fixed zoom toggle by exact comparison. Any other value, such as 0.8
     * after a fit, clears all fixed toggles and checks the custom one. DiagramListener calls this
     * on every view transform change.
     */
    public void setZoom(double iZoom)
    {
        if (iZoom == 2.0)
        	m_actZoom200.setSelected(true);
        else if (iZoom == 1.5)
        	m_actZoom150.setSelected(true);
        else if (iZoom == 1)
        	m_actZoom100.setSelected(true);
        else if (iZoom == .75)
        	m_actZoom75.setSelected(true);
        else if (iZoom == .5)
        	m_actZoom50.setSelected(true);
        else if (iZoom == .25)
        	m_actZoom25.setSelected(true);
        else if (iZoom == .1)
        	m_actZoom10.setSelected(true);
        else
        {
        	m_actZoom10.setSelected(false);
        	m_actZoom25.setSelected(false);
            m_actZoom50.setSelected(false);
            m_actZoom100.setSelected(false);
            m_actZoom150.setSelected(false);
            m_actZoom200.setSelected(false); 
            m_actZoom75.setSelected(false);
        	m_actZoomCustom.setSelected(true);
        }
    }
    
    /**
     * Passes the zoom string to the panel and then reads the resulting zoom back, so the check
     * against the fixed levels uses what the panel actually applied.
     */
    private void setZoom(String sZoom)
    {
        getDiagramPanel().setZoom(sZoom);
        // Fit modes and any zoom not among the fixed levels count as a custom zoom.
        if(sZoom.equals("FitBoth")||
           sZoom.equals("FitHeight")||
           sZoom.equals("FitWidth")||
           (!getZoom().equals("2.0")&& !getZoom().equals("1.5")&&
            !getZoom().equals("1")&& !getZoom().equals(".75")&&
            !getZoom().equals(".5") && !getZoom().equals(".25")&& !getZoom().equals(".1")))
           	m_actZoomCustom.setSelected(true);
    }
    
    protected void installDefaults()
    {
    }
    
    private String getZoom()
    {
        return getDiagramPanel().getZoom();
    }
    
    /**
     * Snap-to-grid state lives only in the panel; SnapToGridAction reads it once at construction
     * and writes it when toggled.
     */
    public void setSnapToGrid(boolean bSnapToGrid)
    {
        getDiagramPanel().setSnapToGrid(bSnapToGrid);
    }

    public boolean isSnapToGrid()
    {
        return getDiagramPanel().isSnapToGrid();
    }
    
    /**
     * Grid style takes the PFDView grid constants; the two style actions check themselves against
     * these at construction.
     */
    private void setGridStyle(int iGridStyle)
    {
        getDiagramPanel().setGridStyle(iGridStyle);
    }
    
    private int getGridStyle()
    {
        return getDiagramPanel().getGridStyle();
    }
 
    /**
     * Opens properties for the first selected object, or for the job when nothing is selected. It
     * is valid for any context whose entries are all SimpleObjects, including an empty one.
     */
    private class PropertiesAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropertiesAction()
        {
            super(bundle, "DiagramTab.Action.Properties", STYLE_TOOLBAR);
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:Properties"));
            setMenuSupportId("Edit:Properties");
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Only the first entry is used, and updateActions enables this action for at most one
            // object, so a multi-selection never reaches here through the enabled action.
            IComplexPersistableObject obj = m_aSelectedObjects.length == 0 ?
			                                ((IComplexPersistableObject) m_mdlJob.getJob()) :
			                                ((IComplexPersistableObject) m_aSelectedObjects[0]);
			showPropertiesDialog(obj);
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {     
	        Object [] aObjects = context.getSelectedObjects();
	        for(int iObject = 0; iObject < aObjects.length; iObject++)
            {
	            if (! (aObjects[iObject] instanceof SimpleObject))
	                return false;
            }
	        return true;
        }
    }
 
    /**
     * Reopens a collapsed sticky note; it is contextual only when the selection is exactly one
     * sticky note, and updateActions enables it only while that note is collapsed.
     */
    private class OpenStickyNoteAction extends WsAbstractAction 
    implements WsAbstractApplicationActionsManager.ContextualAction
	{
	    public OpenStickyNoteAction()
	    {
	        setMenuSupportId("Actions:StickyNote:Open");
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	    	openStickyNote();
	    }
	
	    public boolean isValidForContext(WsActionContextInterface context)
	    {     
	        Object [] aObjects = context.getSelectedObjects();
	        if(aObjects.length != 1)
	            return false;
	        if(aObjects[0] instanceof IDiagramStickyNote) 
	            return true;
	        else
	            return false;
	    }
	}

    /**
     * Collapses the selected sticky note; it is enabled by updateActions only for a single open
     * note on an editable job.
     */
    private class CloseStickyNoteAction extends WsAbstractAction 
	{
	    public CloseStickyNoteAction()
	    {
	        setMenuSupportId("Actions:StickyNote:Close");
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	    	closeStickyNote();
	    }
	}

    /**
     * The three colour toggles write a style name onto the remembered sticky note; the resulting
     * fill-colour property change brings DiagramModelListener back to setSelectedStickyNoteColor,
     * which checks the matching toggle.
     */
    private class StickyNoteColorYellowAction extends WsAbstractToggleAction 
	{
	    public StickyNoteColorYellowAction()
	    {
	        setMenuSupportId("Actions:StickyNote:Yellow");
	        setSelected(false);
	        
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	    	getSelectedStickyNote().setNoteStyleContext("NoteStyleYellow");
	    }
	}

   private class StickyNoteColorBlueAction extends WsAbstractToggleAction 
	{
	    public StickyNoteColorBlueAction()
	    {
	        setMenuSupportId("Actions:StickyNote:Blue");
	        setSelected(false);
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	    	getSelectedStickyNote().setNoteStyleContext("NoteStyleBlue");
	    }
	}
    
    private class StickyNoteColorPinkAction extends WsAbstractToggleAction 
	{
	    public StickyNoteColorPinkAction()
	    {
	        setMenuSupportId("Actions:StickyNote:Pink");
	        setSelected(false);
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	    	getSelectedStickyNote().setNoteStyleContext("NoteStylePink");
	    }
	}
    /**
     * Deletes through the tab's delete method so the deleting flag is set; it is contextual for
     * any non-empty selection except the job on its own.
     */
    private class DeleteAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public DeleteAction()
        {
            super(bundle, "DiagramTab.Action.Delete", STYLE_MENU);
            setIcon(AppIconFactory.getInstance().getIconForAction("Common:Delete"));
	        setMenuSupportId("Common:Delete");
        }

        public void actionPerformed(ActionEvent ev)
        {
            DiagramTab.this.delete();
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
            Object [] aObjects = context.getSelectedObjects();
	        if(aObjects.length == 0)
	            return false;
	        else
	        	return !isContextForMainJob(context);
        }
    }

    /**
     * Select all is offered in every context; the new selection then flows through
     * selectionChanged.
     */
    private class SelectAllAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public SelectAllAction()
        {
	        setMenuSupportId("Edit:SelectAll");
        }

        public void actionPerformed(ActionEvent ev)
        {
            DiagramTab.this.selectAll();
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return true;
        }
    }

    /**
     * Attaches a fresh help object with the connections topic to the panel's dialog before each
     * showing, then opens it; it is valid for object selections other than the job itself.
     */
    private class ConnectionsAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public ConnectionsAction()
        {
	        setMenuSupportId("Edit:Connections");
        }
      
        public void actionPerformed(ActionEvent ev)
        {
        	SASJavaHelp help = new SASJavaHelp();
        	getDiagramPanel().getConnectionsDialog().setSASJavaHelp(help,
        		                                                    "wdb",
        		                                                    "connections_win");
            getDiagramPanel().showConnectionsDialog();
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
        	if(isContextForMainJob(context))
                return false;
            
            Object [] aSelectedObjects = context.getSelectedObjects();
            for(int iObject = 0; iObject < aSelectedObjects.length; iObject++)
            {
                if (! (aSelectedObjects[iObject] instanceof SimpleObject))
                    return false;
            }
            return true;
        }
    }

    /**
     * Replaces the selected table through the panel; it is valid only when every selected object
     * is a Table or WorkTable and the first is not a job transformation.
     */
    private class ReplaceAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public ReplaceAction()
        {
	        setMenuSupportId("Actions:Replace");
        }

        public void actionPerformed(ActionEvent ev)
        {
            getDiagramPanel().replaceTable();
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
	        Object [] aObjects = context.getSelectedObjects();
	        // A job transformation as the first selected object is not valid for replacing.
	        if(aObjects.length > 0 && aObjects[0] instanceof JobTransformModel) 
	            return false;
            return isContextForTypes(context, new String[] { "Table", "WorkTable" });
        }
    }

    /**
     * Sets the view flag on each selected table to the toggle's state inside one compound
     * undoable, so a single undo reverts all of them; finally ends the compound step even if a
     * setter throws.
     */
    private class CreateAsViewAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public CreateAsViewAction()
        {
	        setMenuSupportId("Context:CreateAsView");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.startCompoundUndoable();
            try {
                for(int iObject = 0; iObject < m_aSelectedObjects.length; iObject++){
                    ITable table = (ITable) m_aSelectedObjects[iObject];
                    table.setView(isSelected());
                }
            }
            finally {
                m_mdlJob.endCompoundUndoable();
            }
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForType(context, "WorkTable");
        }
    }
    
    /**
     * Registers the selected work table through the panel; it is offered only when every selected
     * object is a WorkTable.
     */
    private class RegisterTableAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public RegisterTableAction()
        {
            setMenuSupportId("Actions:RegisterTable");
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForType(context, "WorkTable");
        }

        public void actionPerformed(ActionEvent ev)
        {
        	registerTable();
        }
    }

    /**
     * Job-level propagation from the end back to the beginning, offered only when the job itself
     * is the selection.
     */
    private class JobPropagateToBeginningAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public JobPropagateToBeginningAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ForJob:ToBeginning");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromEndToBeginning();
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Job-level propagation from the beginning to the end, offered only when the job itself is the
     * selection.
     */
    private class JobPropagateToEndAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public JobPropagateToEndAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ForJob:ToEnd");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromBeginningToEnd();
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Toolbar propagation that follows the job's saved direction: 0 propagates beginning to end,
     * and any other value, such as 1, propagates end to beginning.
     */
    private class JobPropagateDefaultAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public JobPropagateDefaultAction()
        {
            super(bundle, "DiagramTab.Action.JobPropagateDefault", STYLE_TOOLBAR);
            setIcon(AppIconFactory.getInstance().getIconForAction("Actions:PropagateColumns"));
	        setMenuSupportId("Toolbar:PropagateColumnsForJobDefault");
        }

        public void actionPerformed(ActionEvent ev)
        {
            if (m_mdlJob.getJob().getAutomaticPropagationDirection() == 0)
                m_mdlJob.propagateFromBeginningToEnd();
            else
                m_mdlJob.propagateFromEndToBeginning();
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Maps columns across the whole job; it is on the toolbar and offered only for the job
     * selection.
     */
    private class JobMapAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public JobMapAction()
        {
            super(bundle, "DiagramTab.Action.JobMap", STYLE_TOOLBAR);
            setIcon(AppIconFactory.getInstance().getIconForAction("Actions:MapColumns"));
	        setMenuSupportId("Actions:MapColumns:ForJob");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.mapColumns();
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Writes the job's automatic-propagation flag; the resulting model event lets updateActions
     * re-read the flag so the check box matches the job.
     */
    private class AutoPropagateAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public AutoPropagateAction()
        {
            super(bundle, "DiagramTab.Action.AutoPropagateJob", STYLE_MENU);
	        setMenuSupportId("Context:Settings:AutomaticallyPropagateColumns");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setPropagateAutomatically(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Writes the job's automatic-mapping flag, synced back the same way through ModelListener.
     */
    private class AutoMapAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public AutoMapAction()
        {
            super(bundle, "DiagramTab.Action.AutoMapJob", STYLE_MENU);
	        setMenuSupportId("Context:Settings:AutomaticallyMapColumns");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setMapAutomatically(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Direction value 0, read by JobPropagateDefaultAction and AddWorkTableAction as beginning to
     * end.
     */
    private class FromBeginningToEndAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public FromBeginningToEndAction()
        {
            super(bundle, "DiagramTab.Action.FromBeginningToEnd", STYLE_MENU);
	        setMenuSupportId("Context:Settings:FromBeginningToEnd");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setAutomaticPropagationDirection(0);
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Direction value 1, which the default propagation treats as end to beginning.
     */
    private class FromEndToBeginningAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public FromEndToBeginningAction()
        {
            super(bundle, "DiagramTab.Action.FromEndToBeginning", STYLE_MENU);
	        setMenuSupportId("Context:Settings:FromEndToBeginning");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setAutomaticPropagationDirection(1);
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }
    
    /**
     * Marks the selected transform as a checkpoint; ModelListener then opens the checkpoint setup
     * dialog if the job still lacks either library. It is offered only for TransformInstance
     * selections and enabled for a single transform.
     */
    private class AssignAsRestartPointAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public AssignAsRestartPointAction()
        {
            super(bundle, "DiagramTab.Action.AssignAsRestartPoint", STYLE_MENU);
	        setMenuSupportId("Context:Assign as Restart-Point");
        }

        public void actionPerformed(ActionEvent ev)
        {
            ((ITransform) getSelectedObject()).setCheckpointEnabled(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForTypes(context, new String[] { "TransformInstance" });
        }
    }

    /**
     * Writes the job's disable-checkpoints flag from the toggle; it appears in the settings drop
     * menu and is offered only for the job selection.
     */
    private class DisableCheckpointsAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public DisableCheckpointsAction()
        {
            super(bundle, "DiagramTab.Action.DisableCheckpoints", STYLE_MENU);
	        setMenuSupportId("Context:Settings:DisableCheckpoints");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setDisableCheckpoints(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Applies the toggle's state to every selected transform, and to the job when the job is the
     * selection, inside one compound undoable; other kinds of selected entries are skipped.
     */
    private class CollectDiagnosticsAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public CollectDiagnosticsAction()
        {
	        setMenuSupportId("Context:CollectDiagnostics");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.startCompoundUndoable();
            try {
                boolean bCollectDiagnostics = isSelected();
                for(int i = 0; i < m_aSelectedObjects.length; i++)
                {
                    if(m_aSelectedObjects[i] instanceof ITransform)                    
                        ((ITransform)m_aSelectedObjects[i]).setCollectDiagnostics(bCollectDiagnostics);
                    else if (m_aSelectedObjects[i] instanceof IJob)
                        ((IJob)m_aSelectedObjects[i]).setCollectDiagnostics(bCollectDiagnostics);
                }
            }
            finally {
                m_mdlJob.endCompoundUndoable();
            }
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context) || isContextForTransformations(context);
        }
    }

    /**
     * Turns runtime statistics on or off for the job; turning it off also disables the
     * table-statistics toggle in updateActions.
     */
    private class CollectRuntimeStatisticsAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public CollectRuntimeStatisticsAction()
        {
	        setMenuSupportId("Context:CollectRuntimeStatistics");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setCollectStatistics(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * Writes the job's table-statistics flag, which updateActions allows only while runtime
     * statistics are on.
     */
    private class CollectTableStatisticsAction extends WsAbstractToggleAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public CollectTableStatisticsAction()
        {
	        setMenuSupportId("Context:CollectTableStatistics");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.getJob().setCollectTableStatistics(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForMainJob(context);
        }
    }

    /**
     * The toolbar variant resets the saved click point to the origin before adding, so a note
     * added from the toolbar is placed at (0, 0) in view terms before conversion.
     */
    private class AddStickyNoteAction extends WsAbstractAction 
	    implements WsAbstractApplicationActionsManager.ContextualAction
	{
	    public AddStickyNoteAction()
	    {
	        super(bundle, "DiagramTab.Action.AddStickyNote", STYLE_TOOLBAR);
	        setIcon(AppIconFactory.getInstance().getIconForAction("Actions:StickyNote:Add"));
	        setMenuSupportId("Actions:StickyNote:Add");
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	        setSavedClickedPoint(new Point());
	        addStickyNote();
	    }
	
	    public boolean isValidForContext(WsActionContextInterface context)
	    {
	        return isContextForMainJob(context);
	    }
	}

    /**
     * The popup variant places the note where the canvas was right-clicked, then resets the saved
     * point to the origin so a later toolbar add does not reuse that click position.
     */
    private class AddStickyNotePopupMenuAction extends WsAbstractAction 
	    implements WsAbstractApplicationActionsManager.ContextualAction
	{
	    public AddStickyNotePopupMenuAction()
	    {
	        super(bundle, "DiagramTab.Action.AddStickyNote", STYLE_MENU);
	        setMenuSupportId("Context:StickyNote:Add");
	    }
	
	    public void actionPerformed(ActionEvent ev)
	    {
	    	setSavedClickedPoint(getPFDComponent().getClickedPoint());
	        addStickyNote();
	        setSavedClickedPoint(new Point());
	    }
	
	    public boolean isValidForContext(WsActionContextInterface context)
	    {
	        return isContextForMainJob(context);
	    }
	}

    
    /**
     * Maps columns for each selected data transform that is included in mapping and skips the
     * others, all inside one compound undoable; it is offered only when every selected entry is a
     * data transform that is not a job transformation.
     */
    private class TransformationsMapAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public TransformationsMapAction()
        {
            setMenuSupportId("Actions:MapColumns:ForTransformations");
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            m_mdlJob.startCompoundUndoable();
            try {
                for(int iObject = 0; iObject < m_aSelectedObjects.length; iObject++)
                {
		    IDataTransform transform = (IDataTransform) m_aSelectedObjects[iObject];
                    if(transform.isIncludedInMapping())
			transform.mapColumns();
                }
            }
            finally {
                m_mdlJob.endCompoundUndoable();
            }
        }        
    }
    
    /**
     * Shares its model call with PropagateFromSourcesToTargetsAction and has the same enablement
     * rule; the two differ only in menu placement.
     */
    private class PropagateToTargetsFromSourcesAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateToTargetsFromSourcesAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ToTargets:FromSources");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromSourcesToTargets(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    /**
     * Propagates from the job's beginning up to the transform's targets; updateActions requires
     * both its sources and targets to be editable.
     */
    private class PropagateToTargetsFromBeginningAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateToTargetsFromBeginningAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ToTargets:FromBeginning");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromBeginningToTargets(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    /**
     * Propagates from the job's end to the transform's targets, needing only editable targets.
     */
    private class PropagateToTargetsFromEndAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateToTargetsFromEndAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ToTargets:FromEnd");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromEndToTargets(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    /**
     * Shares its model call and enablement with PropagateFromTargetsToSourcesAction and differs
     * only in menu placement.
     */
    private class PropagateToSourcesFromTargetsAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateToSourcesFromTargetsAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ToSources:FromTargets");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromTargetsToSources(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    /**
     * Propagates from the job's beginning to the transform's sources, needing editable sources.
     */
    private class PropagateToSourcesFromBeginningAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateToSourcesFromBeginningAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ToSources:FromBeginning");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromBeginningToSources(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    /**
     * Propagates from the job's end to the transform's sources; updateActions asks for editable
     * sources and targets.
     */
    private class PropagateToSourcesFromEndAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateToSourcesFromEndAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:ToSources:FromEnd");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromEndToSources(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    private class PropagateFromTargetsToSourcesAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateFromTargetsToSourcesAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:FromTargets:ToSources");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromTargetsToSources(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    /**
     * Carries columns from the transform's targets back toward the job's beginning, needing at
     * least one target and editable sources.
     */
    private class PropagateFromTargetsToBeginningAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateFromTargetsToBeginningAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:FromTargets:ToBeginning");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromTargetsToBeginning(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }

    /**
     * Carries columns from the transform's targets toward the job's end, needing at least one
     * target.
     */
    private class PropagateFromTargetsToEndAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateFromTargetsToEndAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:FromTargets:ToEnd");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromTargetsToEnd(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    private class PropagateFromSourcesToTargetsAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateFromSourcesToTargetsAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:FromSources:ToTargets");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromSourcesToTargets(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    /**
     * Carries columns from the transform's sources back toward the job's beginning, needing at
     * least one source.
     */
    private class PropagateFromSourcesToBeginningAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateFromSourcesToBeginningAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:FromSources:ToBeginning");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromSourcesToBeginning(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    /**
     * Carries columns from the transform's sources toward the job's end, needing at least one
     * source and editable targets.
     */
    private class PropagateFromSourcesToEndAction extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public PropagateFromSourcesToEndAction()
        {
	        setMenuSupportId("Actions:PropagateColumns:FromSources:ToEnd");
        }

        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.propagateFromSourcesToEnd(getSelectedDataTransformation());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    private class DirectionAction extends WsDropMenuAction
    {
        public DirectionAction()
        {
            super(bundle, "DiagramTab.Action.Direction", STYLE_TOOLBAR);
            setIcon(AppIconFactory.getInstance().getIconForAction("OptionsDropMenu"));
        }
    }

    /**
     * Toolbar drop button whose menu createActions fills with the job settings toggles right after
     * constructing it.
     */
    private class SettingsAction extends WsDropMenuAction
    {
        public SettingsAction()
        {
            super(bundle, "DiagramTab.Action.Settings", STYLE_TOOLBAR);
            setIcon(AppIconFactory.getInstance().getIconForAction("OptionsDropMenu"));
        }
    }
    
    /**
     * Flags whether the single selected data transform takes part in propagation; mapping uses the
     * separate include-in-mapping flag.
     */
    private class IncludeInPropagationAction extends WsAbstractToggleAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public IncludeInPropagationAction()
        {
            setMenuSupportId("Context:Settings:IncludeInPropagation");
        }

        public void actionPerformed(ActionEvent e)
        {
            
            getSelectedDataTransformation().setIncludedInPropagation(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    /**
     * Flags whether the transform takes part in mapping; TransformationsMapAction skips transforms
     * with this off.
     */
    private class IncludeInMappingAction extends WsAbstractToggleAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public IncludeInMappingAction()
        {
            setMenuSupportId("Context:Settings:IncludeInMappings");
        }

        public void actionPerformed(ActionEvent e)
        {
            getSelectedDataTransformation().setIncludedInMapping(isSelected());
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformation(context);
        }
    }
    
    /**
     * Checking the box turns code generation off for each selected transform inside one compound
     * undoable, and unchecking turns it back on; other kinds of selected entries are left alone.
     */
    private class ExcludeFromRunAction extends WsAbstractToggleAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public ExcludeFromRunAction()
        {
            setMenuSupportId("Context:ExcludeFromRun");
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
        	return isContextForTypes(context, new String[] { "TransformInstance",
                    "GeneratedTransform" });
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            m_mdlJob.startCompoundUndoable();
            try {
                boolean bCodegenEnabled = !isSelected();
                for(int i = 0; i < m_aSelectedObjects.length; i++)
                {
                    if(m_aSelectedObjects[i] instanceof ITransform)                    
                        ((ITransform)m_aSelectedObjects[i]).setCodeGenerationEnabled(bCodegenEnabled);
                }
            }
            finally {
                m_mdlJob.endCompoundUndoable();
            }
        }
    }
    
    /**
     * The context test accepts several data transforms, but the action adds an input to the single
     * remembered transform, and updateActions enables it only for one selected transform that
     * reports an input can be added.
     */
    private class AddInputPortAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public AddInputPortAction()
        {
            setMenuSupportId("Actions:Ports:AddInputPort");
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }

        public void actionPerformed(ActionEvent ev)
        {
            getSelectedDataTransformation().addInput();
        }
    }
    
    /**
     * Removes an input from the remembered transform, enabled only when that transform reports an
     * input can be deleted.
     */
    private class DeleteInputPortAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public DeleteInputPortAction()
        {
            setMenuSupportId("Actions:Ports:DeleteInputPort");

        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }

        public void actionPerformed(ActionEvent ev)
        {
            getSelectedDataTransformation().deleteInput();
        }
    }
    
    /**
     * Adds an output to the remembered transform, enabled only when it reports an output can be
     * added.
     */
    private class AddOutputPortAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public AddOutputPortAction()
        {
            setMenuSupportId("Actions:Ports:AddOutputPort");
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }

        public void actionPerformed(ActionEvent ev)
        {
            getSelectedDataTransformation().addOutput();
        }
    }
    
    /**
     * Removes an output from the remembered transform, enabled only when it reports an output can
     * be deleted.
     */
    private class DeleteOutputPortAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public DeleteOutputPortAction()
        {
            setMenuSupportId("Actions:Ports:DeleteOutputPort");
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }

        public void actionPerformed(ActionEvent ev)
        {
            getSelectedDataTransformation().deleteOutput();
        }
    }
       
    /**
     * Adds a new work table to the selected transform and, when the job propagates automatically,
     * propagates into it right away in the job's direction: 0 from beginning to end, any other
     * value from end to beginning.
     */
    private class AddWorkTableAction extends WsAbstractAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public AddWorkTableAction()
        {
            setMenuSupportId("Actions:AddWorkTable");
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }

        public void actionPerformed(ActionEvent ev)
        {
            IWorkTable workTable =
                getSelectedDataTransformation().addNewWorkTable();
            if (m_mdlJob.getJob().isPropagatingAutomatically()) {
                if (m_mdlJob.getJob().getAutomaticPropagationDirection() == 0)
                    m_mdlJob.propagateFromBeginningToEnd(getSelectedDataTransformation(), workTable);
                else 
                    m_mdlJob.propagateFromEndToBeginning(getSelectedDataTransformation(), workTable);                      
            }
        }
    }
    
    /**
     * Flips both the forced port display and the collapsed flag on each selected data transform
     * node. The toggle then shows the last node's expanded state; for example, two nodes starting
     * collapsed and expanded end expanded and collapsed, so the toggle is cleared.
     */
    private class LargeWorkTablesAction extends WsAbstractToggleAction
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public LargeWorkTablesAction()
        {
            setMenuSupportId("Actions:ExpandWorkTables");
            setSelected(false);
        }
        
        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForDataTransformations(context);
        }

        public void actionPerformed(ActionEvent ev)
        {
            boolean bSelected = isSelected();
            PFDPrimitive [] aPrimitives = getDiagramPanel().getSelectionModel().getPrimitives();            
            for (int iPrimitive = 0; iPrimitive < aPrimitives.length; iPrimitive++)
            {
                if (aPrimitives[iPrimitive] instanceof IDataTransformNode)
                {
	                 ((IDataTransformNode)aPrimitives[iPrimitive]).setForceShowPorts(
	                                                       !((IDataTransformNode)aPrimitives[iPrimitive]).isForceShowPorts());
	                 ((IDataTransformNode)aPrimitives[iPrimitive]).setCollapsed(
	                                                        !((IDataTransformNode)aPrimitives[iPrimitive]).isCollapsed());
	                 bSelected = !((IDataTransformNode)aPrimitives[iPrimitive]).isCollapsed();                                      
                }
            }
            setSelected(bSelected);
        }
    }
    
    /**
     * Drills into the single selected node when its adapter can drill, firing a drill event whose
     * target comes from that adapter and the current run model. Validity is judged from the
     * panel's own selected primitives rather than from the context's objects.
     */
    private class OpenDrillableAction extends WsAbstractToggleAction
		implements WsAbstractApplicationActionsManager.ContextualAction
	{
	    public OpenDrillableAction()
	    {
	        setMenuSupportId("Context:Open");
	    }
	
	    public boolean isValidForContext(WsActionContextInterface context)
	    {
	    	
	        PFDPrimitive [] aPrimitives = getDiagramPanel().getSelectionModel().getPrimitives();
            return aPrimitives.length == 1 && (aPrimitives[0]instanceof IDiagramNode) &&
            ((IDiagramNode) aPrimitives[0]).getAdapter() instanceof IDrillableAdapter;
	    }
	    
	    public void actionPerformed(ActionEvent ev)
	    {
	        PFDPrimitive [] aPrimitives = getDiagramPanel().getSelectionModel().getPrimitives();            
	        if(aPrimitives.length == 1 && (aPrimitives[0]instanceof IDiagramNode))
	        {
	            IDiagramNodeAdapter adapter = ((IDiagramNode) aPrimitives[0]).getAdapter();    
	            if(adapter instanceof IDrillableAdapter)
	            {
	                fireDrillEvent(DiagramTab.this, ((IDrillableAdapter)adapter).getDrillComponent(getRunModel()));
	            }
	        }
	    }
	}
  
    /**
     * Shows or hides the control-order display on the panel; its initial check state is read from
     * the panel when created.
     */
    private class ControlOrderAction extends WsAbstractToggleAction
    {
        public ControlOrderAction()
        {
            setMenuSupportId("View:ControlOrder");
            setSelected(isControlOrderVisible());
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setControlOrderVisible(isSelected());
        }
    }
    
    /**
     * Lays out the whole diagram again through the panel.
     */
    private class AutoLayoutAction extends WsAbstractToggleAction
    {
        public AutoLayoutAction()
        {
            setMenuSupportId("View:Layout:DoLayout");
        }
        public void actionPerformed(ActionEvent ev)
        {
            doAutoLayout();
        }
    }
    
    /**
     * The three flow-direction actions pass the strings Right, Down and Up to the panel;
     * DiagramModelListener then syncs the toggles from the model's own flow-direction event.
     */
    private class FlowDirectionLeftToRightAction extends WsAbstractToggleAction
    {
        public FlowDirectionLeftToRightAction()
        {
            setMenuSupportId("View:Layout:LeftToRight");
            setSelected(getFlowDirection().equals("Right"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setFlowDirection("Right");
        }
    }

    private class FlowDirectionTopToBottomAction extends WsAbstractToggleAction
    {
        public FlowDirectionTopToBottomAction()
        {
            setMenuSupportId("View:Layout:TopToBottom");
            setSelected(getFlowDirection().equals("Down"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setFlowDirection("Down");
        }
    }
    
    private class FlowDirectionBottomToTopAction extends WsAbstractToggleAction
    {
        public FlowDirectionBottomToTopAction()
        {
            setMenuSupportId("View:Layout:BottomToTop");
            setSelected(getFlowDirection().equals("Up"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setFlowDirection("Up");
        }
    }
      
    /**
     * Checked at creation when the panel's zoom string is none of the seven fixed levels;
     * afterwards it is checked by the two setZoom methods, not by the user.
     */
    private class ZoomCustomAction extends WsAbstractToggleAction
    {
        public ZoomCustomAction()
        {
            setMenuSupportId("Hidden:Zoom:Custom");
            setSelected(!(getZoom().equals("2.0")) && !(getZoom().equals("1.5")) &&
                        !(getZoom().equals("1")) && !(getZoom().equals(".75")) &&
                        ! (getZoom().equals(".5")) && !(getZoom().equals(".25")) && !(getZoom().equals(".1")));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
        }
    }
    
    /**
     * The fixed zoom actions pass strings that must match the values listed in setZoom(String) and
     * ZoomCustomAction; any other spelling, such as 2 instead of 2.0, would be treated as a custom
     * zoom.
     */
    private class Zoom200Action extends WsAbstractToggleAction
    {
        public Zoom200Action()
        {
            setMenuSupportId("View:Zoom:200%");
            setSelected(getZoom().equals("2.0"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setZoom("2.0");
        }
    }
    
    private class Zoom150Action extends WsAbstractToggleAction
    {
        public Zoom150Action()
        {
            setMenuSupportId("View:Zoom:150%");
            setSelected(getZoom().equals("1.5"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setZoom("1.5");
        }
    }
    
    private class Zoom100Action extends WsAbstractToggleAction
    {
        public Zoom100Action()
        {
            setMenuSupportId("View:Zoom:100%");
            setSelected(getZoom().equals("1"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
        	setZoom("1");
        }
    }
    
    /**
     * This level sets its own check state from the zoom read back after applying it, instead of at
     * construction.
     */
    private class Zoom75Action extends WsAbstractToggleAction
    {
        public Zoom75Action()
        {
            setMenuSupportId("View:Zoom:75%");
        }
        
        public void actionPerformed(ActionEvent ev)
        {
        	setZoom(".75");
        	setSelected(getZoom().equals(".75"));
        }
    }

    private class Zoom50Action extends WsAbstractToggleAction
    {
        public Zoom50Action()
        {
            setMenuSupportId("View:Zoom:50%");
            setSelected(getZoom().equals(".5"));
        }
        public void actionPerformed(ActionEvent ev)
        {
             setZoom(".5");
        }
    }
    
    private class Zoom25Action extends WsAbstractToggleAction
    {
        public Zoom25Action()
        {
            setMenuSupportId("View:Zoom:25%");
            setSelected(getZoom().equals(".25"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setZoom(".25");
        }
    }
    
    private class Zoom10Action extends WsAbstractToggleAction
    {
        public Zoom10Action()
        {
            setMenuSupportId("View:Zoom:10%");
            setSelected(getZoom().equals(".1"));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setZoom(".1");
        }
    }

	  /**
	   * The fit modes are not among the fixed levels, so setZoom(String) checks the custom toggle
	   * after applying them.
	   */
	  private class ZoomFitWidthAction extends WsAbstractToggleAction
	    {
	        public ZoomFitWidthAction()
	        {
	            setMenuSupportId("View:Zoom:FitWidth");
	        }
	        
	        public void actionPerformed(ActionEvent ev)
	        {
	            setZoom("FitWidth");
	        }
	    }
	    
	    private class ZoomFitHeightAction extends WsAbstractToggleAction
	    {
	        public ZoomFitHeightAction()
	        {
	            setMenuSupportId("View:Zoom:FitHeight");
	        }
	        
	        public void actionPerformed(ActionEvent ev)
	        {
	            setZoom("FitHeight");
	        }
	    }
	    
	    private class ZoomFitBothAction extends WsAbstractToggleAction
	    {
	        public ZoomFitBothAction()
	        {
	            setMenuSupportId("View:Zoom:FitBoth");
	        }
	        
	        public void actionPerformed(ActionEvent ev)
	        {
	            setZoom("FitBoth");
	        }
	    }

    /**
     * Shows or hides the grid; the initial check state comes from the panel.
     */
    private class ShowGridAction extends WsAbstractToggleAction
    {
        public ShowGridAction()
        {
            setMenuSupportId("View:Grid:ShowGrid");
            setSelected(isShowGrid());
            
        }
        public void actionPerformed(ActionEvent ev)
        {
            setShowGrid(isSelected());
        }
    }
    
    private class SnapToGridAction extends WsAbstractToggleAction
    {
        public SnapToGridAction()
        {
            setMenuSupportId("View:Grid:SnapToGrid");
            setSelected(isSnapToGrid());
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setSnapToGrid(isSelected());
        }
    }
    
    /**
     * The two grid-style actions each set the panel to their PFDView constant, and each checks
     * itself at creation when the panel already uses that style.
     */
    private class GridStyleSolidAction extends WsAbstractToggleAction
    {
        public GridStyleSolidAction()
        {
            setMenuSupportId("View:Grid:Solid");
            setSelected(getGridStyle() == PFDView.GRID_SOLID);
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setGridStyle(PFDView.GRID_SOLID);
        }
    }

    private class GridStyleDotAction extends WsAbstractToggleAction
    {
        public GridStyleDotAction()
        {
            setMenuSupportId("View:Grid:Dot");
            setSelected(getGridStyle() == PFDView.GRID_DOT);
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setGridStyle(PFDView.GRID_DOT);
        }
    }
    
    /**
     * Writes the panel's collapsed flag from this toggle; updateActions then sets this toggle and
     * the expand toggle to opposite values.
     */
    private class CollapseAction extends WsAbstractToggleAction
    {
        public CollapseAction()
        {
            setMenuSupportId("View:Collapse");
            setSelected(isCollapsed());
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setCollapse(isSelected());
        }
    }

    /**
     * Expand is the inverse view of the same collapsed flag, so checking it clears collapse on the
     * panel.
     */
    private class ExpandAction extends WsAbstractToggleAction
    {
        public ExpandAction()
        {
            setMenuSupportId("View:Expand");
            setSelected(isExpanded());
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            setExpand(isSelected());
        }
    }
    
    /**
     * Asks debug listeners to run the job up to the selected transformation; the running itself is
     * done by whoever listens.
     */
    private class RunToSelectedTransformation extends WsAbstractAction 
    implements WsAbstractApplicationActionsManager.ContextualAction
{
    public RunToSelectedTransformation()
    {
        setMenuSupportId("Context:RunToSelectedTransformation");
    }

    public boolean isValidForContext(WsActionContextInterface context)
    {
    	return isContextForTransformations(context);
    }
    
    public void actionPerformed(ActionEvent ev)
    {
    	fireDebugEvent("RunToSelectedTransform");    	
    }
}

    /**
     * Asks debug listeners to run from the selected transformation onward; enabled only for one
     * transform under the run-state rules in updateActions.
     */
    private class RunFromSelectedTransformation extends WsAbstractAction 
    implements WsAbstractApplicationActionsManager.ContextualAction
{
    public RunFromSelectedTransformation()
    {
        setMenuSupportId("Context:RunFromSelectedTransformation");
    }

    public boolean isValidForContext(WsActionContextInterface context)
    {
    	return isContextForTransformations(context);
    }
    
    public void actionPerformed(ActionEvent ev)
    {
        fireDebugEvent("RunFromSelectedTransforms");
    }
}
    
    /**
     * Asks debug listeners to run only the selected transformations, enabled for any number of
     * selected transforms.
     */
    private class RunSelectedTransformations extends WsAbstractAction 
        implements WsAbstractApplicationActionsManager.ContextualAction
    {
        public RunSelectedTransformations()
        {
            setMenuSupportId("Context:RunSelectedTransformations");
        }

        public boolean isValidForContext(WsActionContextInterface context)
        {
            return isContextForTransformations(context);
        }
        
        public void actionPerformed(ActionEvent ev)
        {
    		fireDebugEvent("RunSelectedTransforms");
        }
    }
 
    /**
     * Applies a change of the diagram-toolbar preference to this tab; other properties in the
     * defaults file are ignored.
     */
    private class AppDefaultsListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent ev)
        {
            if(SHOW_DIAGRAM_TOOLBAR_KEY.equals(ev.getPropertyName()))
            {
                setDiagramToolBarVisible(((Boolean) ev.getNewValue()).booleanValue());
            }
        }
    }

    private class SelectionListener implements WsPFDSelectionListener
    {
        public void selectionChanged(WsPFDSelectionEvent ev)
        {
            DiagramTab.this.selectionChanged();
        }
    }
    
    /**
     * Turns view events into tab state: a transform change updates the zoom toggles from the
     * view's scale, a layout refreshes actions, a collapse change syncs the panel's flag, and
     * other types are only logged at debug level.
     */
    private class DiagramListener implements PFDViewListener
    {
        public void viewChanged(PFDViewEvent ev)
        {
            switch(ev.getType())
            {
	            case PFDViewEvent.TRANSFORM_CHANGED:
	            {
	                onTransformChangedAction(ev);
	                break;
	            }
	            case PFDViewEvent.LAYOUT:
	            {
	            	onLayoutAction(ev);
	            	break;
	            }
	            case PFDViewEvent.COLLAPSE_CHANGED:
	            {
	            	onCollapsedChangedAction(ev);
	            	break;
	            }
	            default:
	            {
	                Workspace.getDefaultLogger().debug(
	                        "Event type=" + ev.getType() + ", Event property = " + ev.getProperty());
	            }
            }
        }
        
        private void onLayoutAction(PFDViewEvent ev)
        {
            updateActions();
            
        }
        
        private void onCollapsedChangedAction(PFDViewEvent ev)
        {        	
        	// Only the property value true collapses; any other value is treated as expanded.
        	if(ev.getProperty() == "true")
        		setCollapse(true);
        	else
        		setCollapse(false);
        	
        	updateActions();        	
        }
        
        private void onTransformChangedAction(PFDViewEvent ev)
        {
            setZoom(getPFDComponent().getScale());        
        }        
    }

    /**
     * Syncs the flow-direction toggles and the panel when the model's direction changes, with the
     * panel's automatic layout switched off during the change and back on after it. A note colour
     * change resyncs the colour toggles, and a collapse on a sticky note or data transform node
     * refreshes actions.
     */
    private class DiagramModelListener implements PFDModelListener
    {
        public void modelChanged(PFDModelEvent ev)
        {
            if (ev.getType() == PFDModelEvent.FLOW_DIRECTION_CHANGED)
            {
            	String sFlowDirection = null;
                getDiagramPanel().setDoLayout(false);               
                if (ev.getProperty().equals("Down"))
                {
                	m_actTopToBottom.setSelected(true);
                	sFlowDirection = "Down";
                }
                else if (ev.getProperty().equals("Right"))
                {
                	m_actLeftToRight.setSelected(true);
                	sFlowDirection = "Right";
                }
                else if (ev.getProperty().equals("Up"))
                {
                	m_actBottomToTop.setSelected(true);
                	sFlowDirection = "Up";
                }
                getDiagramPanel().setFlowDirection(sFlowDirection);
                getDiagramPanel().setDoLayout(true);
            }
            else if (ev.getType() == PFDModelEvent.PROPERTY_CHANGED)
            {
            	if (ev.getProperty().equals(NOTE_COLOR_CHANGE))
                    setSelectedStickyNoteColor();
            	else if(ev.getProperty().equals(IS_COLLAPSED)
            			&& (ev.getPrimitive() instanceof IDiagramStickyNote || ev.getPrimitive() instanceof IDataTransformNode))
            		updateActions();            	
            }
        }
    }

    /**
     * On a checkpoint change it opens the setup dialog when the selected transform is now a
     * checkpoint, no undo is in progress and the job lacks either library, so undoing does not
     * raise the dialog. Any event type in the list below then refreshes actions.
     */
    private class ModelListener implements IModelListener 
    {
        public void modelChanged(ModelEvent ev)
        {
            String sType = ev.getType();
            if (sType == "ITransform:CheckpointEnabledChanged") {
                if ((getSelectedObject() instanceof ITransform) && 
                    ((ITransform) getSelectedObject()).isCheckpointEnabled() &&
                     !m_mdlJob.isUndoing())
                {
                    if (m_mdlJob.getJob().getAlternateTemporaryLibrary() == null ||
                        m_mdlJob.getJob().getCheckpointStateLibrary() == null)
                    {
                        showCheckpointSetupDialog();
                    }
                }
            }
            
            if (
                sType == "ModelController:UnknownChanges" ||
                sType == "Table:ViewChanged" ||
                sType == "IJob:CollectStatisticsChanged" ||
                sType == "IJob:CollectTableStatisticsChanged" ||
                sType == "IJob:CollectDiagnosticsChanged" ||
                sType == "IJob:MapAutomaticallyChanged" ||
                sType == "IJob:PropagateAutomaticallyChanged" ||
                sType == "IJob:AutomaticPropagationDirectionChanged" ||
                sType == "ITransform:CollectDiagnosticsChanged" ||
                sType == "ITransform:CodeGenerationEnabledChanged" ||
                sType == "MappingsContainer:IncludeInPropagationChanged" ||
                sType == "MappingsContainer:IncludeInMappingsChanged" ||
                sType == "DataTransform.InputAdded" ||
                sType == "DataTransform.InputRemoved" ||
                sType == "DataTransform.OutputAdded" ||
                sType == "DataTransform.OutputRemoved" ||
                sType == "DataTransform.DataTargetAdded" ||
                sType == "DataTransform.DataTargetRemoved" ||                
                sType == "DataTransform.DataSourceAdded" ||
                sType == "DataTransform.DataSourceRemoved" ||
                sType == "ITransform:CheckpointEnabledChanged") 
            {
                updateActions();
            }
        }
    }

    /**
     * Starts marked unsuccessful so that each caught failure leaves load() returning false. Remote
     * errors go to the workspace handler, object-factory errors are shown and logged, and metadata
     * errors are shown as a reading failure.
     */
    private class LoadRunnable extends AbstractWasSuccessfulRunnable
    {
        public void run()
        {
            setSuccessful(false);
            try {
                m_mdlJob.loadFromOMR(Workspace.getMdFactory());
                setSuccessful(true);
            }
            catch(RemoteException ex) {
                Workspace.handleRemoteException(ex);
            }
            catch (ObjectFactoryException ex)
            {
                String sMessage = bundle.formatString(
                    "DiagramTab.Error.Loading.fmt", ex.getLocalizedMessage());
                MessageUtil.displayMessage(sMessage, JOptionPane.ERROR_MESSAGE);
                Workspace.getDefaultLogger().error(sMessage);
            } catch (MdException ex) {
                MessageUtil.displayMetadataExceptionMessage(
                    new MdException(ex), "Reading");
                Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Stores the job, then the diagram layout, then discards undo history. Success and a clean
     * data flag are recorded only after all three finish, so a failed save keeps the undo history
     * and the unsaved-changes state.
     */
    private class SaveRunnable extends AbstractWasSuccessfulRunnable
    {
        public void run()
        {
            setSuccessful(false);
            try {
                m_mdlJob.saveToOMR(Workspace.getMdFactory());
                getDiagramPanel().save();
                m_mdlJob.getUndoManager().discardAllEdits();
                setSuccessful(true);
                setDataChanged(false);
            }
            catch(RemoteException ex) {
                Workspace.handleRemoteException(ex);
            } catch (MdException ex) {
                MessageUtil.displayMetadataExceptionMessage(
                    new MdException(ex), "Writing");
                Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Saves only the data objects that changed after a properties dialog; failures are reported as
     * writing errors and leave the runnable unsuccessful.
     */
    private class SaveDataObjectsRunnable extends AbstractWasSuccessfulRunnable
    {
        public void run()
        {
            setSuccessful(false);
            try {
                m_mdlJob.saveChangedDataObjects(Workspace.getMdFactory());
                setSuccessful(true);
            }
            catch (RemoteException ex) {
                Workspace.handleRemoteException(ex);
            } catch (MdException ex) {
                MessageUtil.displayMetadataExceptionMessage(ex, "Writing");
                Workspace.getDefaultLogger().error(ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Shared result holder for the runnables passed to OpRequestUI; callers read wasSuccessful
     * once execute has returned.
     */
    private abstract class AbstractWasSuccessfulRunnable implements Runnable
    {
        private boolean m_bSuccessful;
        
        public boolean wasSuccessful()
        {
            return m_bSuccessful;
        }
        
        protected void setSuccessful(boolean bSuccessful)
        {
            m_bSuccessful = bSuccessful;
        }
    }
    
    /**
     * Context for a single node's popup menu: the node's adapter adds its own menu items, while
     * the selected objects come from the tab's cached selection, so contextual actions judge the
     * same objects that updateActions uses.
     */
    private class ActionContext implements WsActionContextInterface {
        private IDiagramNodeAdapter m_adapter;

        public ActionContext(IDiagramNodeAdapter adapter) {
            super();
            m_adapter = adapter;
        }

        public void addContextMenuItems(JPopupMenu mnuPopup) {
            m_adapter.addContextMenuItems(mnuPopup);
        }

        public Object[] getSelectedObjects() {
            return DiagramTab.this.getSelectedObjects();
        }

        public String getType() {
            return "DiagramTab";
        }
    }
}
