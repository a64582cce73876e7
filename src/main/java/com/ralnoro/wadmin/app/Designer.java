package com.ralnoro.wadmin.app;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.ObjectFactory;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.user.UserContext;
import com.ralnoro.wadmin.app.actions.AppActionsManager;
import com.ralnoro.wadmin.jobeditor.diagram.DebugEvent;
import com.ralnoro.wadmin.jobeditor.diagram.DebugEventListener;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramTab;
import com.ralnoro.wadmin.jobeditor.runtimedetails.WarningsAndErrorsTab;
import com.ralnoro.wadmin.run.RunEvent;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.run.RunModelEvent;
import com.ralnoro.wadmin.run.RunModelListener;
import com.ralnoro.wadmin.run.RunResults;
import com.ralnoro.wadmin.validate.ValidateEvent;
import com.ralnoro.wadmin.validate.ValidateModel;
import com.ralnoro.wadmin.validate.ValidateModelEvent;
import com.ralnoro.wadmin.validate.ValidateModelListener;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractVersionedObjectManager;
import com.ralnoro.workspace.WsAppServer;

/**
 * The designer's start: opens the job named on the command line in the job editor's diagram.
 * It makes the workspace with its settings files (application defaults and workspace file, in
 * the directory the setting "ralnoro.designer.settings" names, else ~/.ralnoro-designer), the
 * connection to the metadata repository (the file the workspace file's "repository" names, else
 * the setting "ralnoro.metadata.repository"), loads the plug-ins, and shows the job's diagram in
 * a window, with the palette of transformations beside it. A job the repository does not hold is
 * reported and nothing opens (exit code 1).
 *
 * Usage: Designer jobId [-debug] [-consoleLog]
 */
public class Designer
{
    private static final WAdminResource bundle = WAdminResource.getBundle(Designer.class);

    private final DiagramTab m_tab;
    private final JFrame m_frame;

    public static void main(String[] args) throws Exception
    {
        if (args.length < 1 || args[0].startsWith("-"))
        {
            System.err.println(bundle.getString("Designer.Usage.txt"));
            System.exit(2);
        }
        startWorkspace(args);
        final String sJobID = args[0];
        final Designer[] aDesigner = new Designer[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                aDesigner[0] = open(sJobID);
            }
        });
        if (aDesigner[0] == null)
        {
            System.err.println(bundle.formatString("Designer.NoJob.fmt", sJobID));
            System.exit(1);
        }
    }

    /**
     * Makes the workspace: settings files, repository connection, user, plug-ins (the loader's
     * list, the model factory's and the transform manager's).
     */
    public static Workspace startWorkspace(String[] args) throws Exception
    {
        Workspace.processCommandLineArguments(args);
        File dirSettings = new File(System.getProperty("ralnoro.designer.settings",
                                                       System.getProperty("user.home") + File.separator + ".ralnoro-designer"));
        dirSettings.mkdirs();
        WorkspaceFile fileDefaults = new WorkspaceFile(new File(dirSettings, "appdefaults.properties"));
        WorkspaceFile fileWorkspace = new WorkspaceFile(new File(dirSettings, "workspace.properties"));
        String sRepository = fileWorkspace.getPropertyString("repository");
        MdFactory factory = sRepository != null ? new MdFactory(new File(sRepository)) : new MdFactory();
        String sUser = fileWorkspace.getPropertyString("user", System.getProperty("user.name"));
        MetadataServer server = new MetadataServer(factory, fileWorkspace.getPropertyString("host", "localhost"),
                                                   fileWorkspace.getPropertyInt("port", 8561));
        Workspace wksp = new Workspace(factory, new UserContext(sUser, server));
        wksp.setAppDefaultsFile(fileDefaults);
        wksp.setWorkspaceFile(fileWorkspace);
        WsAbstractVersionedObjectManager.setInstance(new VersionedObjectManager());

        PluginLoader loader = new PluginLoader();
        loader.initializePlugins();
        wksp.setPluginLoader(loader);
        ObjectFactory.initializePlugins(loader);
        TransformManager.getInstance();
        return wksp;
    }

    /**
     * Loads the job and shows its diagram in a window (on the event thread); null when the job
     * could not be loaded (the load reported why).
     */
    public static Designer open(String sJobID)
    {
        DesignTimeJobModel mdlJob = DesignTimeJobModel.createModelForExistingJob(sJobID);
        // the user edits the job (the repository has no check-outs) and can undo the edits; the
        // screens' undo actions follow the manager (a WsUndoManager tells its listeners)
        mdlJob.setEditable(true);
        mdlJob.setUndoManager(new com.ralnoro.workspace.WsUndoManager());
        DiagramTab tab = new DiagramTab(mdlJob);
        // the run and validate models must be there before load(): updateActions reads both
        RunModel mdlRun = new RunModel(mdlJob.getJob());
        tab.setRunModel(mdlRun);
        tab.setValidateModel(new ValidateModel(mdlJob.getJob()));
        try
        {
            WsAppServer server = WsAppServer.createDefaultAppServer();
            tab.setSASAppServer(server);
            mdlRun.setAppServer(server);
        }
        catch (Exception ex)
        {
            Workspace.getDefaultLogger().warn("No application server: " + ex.getMessage());
        }
        if (!tab.load() || mdlJob.getJob().getName() == null)
        {
            tab.saveSettingsAndCleanUp();
            return null;
        }
        mdlJob.setUndoSupported(true);
        return new Designer(tab);
    }

    private Designer(DiagramTab tab)
    {
        m_tab = tab;
        m_frame = new JFrame(tab.getRunModel().getJob().getName());
        Workspace.getWorkspace().setMainWindow(m_frame);
        AppViewFactory.getInstance().registerOpenView(tab.getRunModel().getJob(), m_frame);
        m_tab.addReference(this);
        m_tab.setToolBar(m_tab.getDiagramToolBar());
        // the palette beside the diagram (as wide as its entries): its transformations drag into
        // the job; below the diagram the warnings and errors of the last run or validation
        TransformManager mgr = TransformManager.getInstance();
        JScrollPane scrPalette = new JScrollPane(new TransformPalette(mgr.getTransforms(), mgr.getTransformationTypes()));
        WarningsAndErrorsTab tabWarnings = new WarningsAndErrorsTab(tab.getRunModel(), tab.getValidateModel(), true, true);
        JSplitPane splDiagram = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_tab.getPanel(), tabWarnings);
        splDiagram.setResizeWeight(1);
        JSplitPane splWindow = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrPalette, splDiagram);
        splWindow.setDividerLocation(scrPalette.getPreferredSize().width + scrPalette.getVerticalScrollBar().getPreferredSize().width);
        m_frame.getContentPane().add(splWindow, BorderLayout.CENTER);
        WarningsUpdater updater = new WarningsUpdater(tabWarnings);
        tab.getRunModel().addListener(updater);
        tab.getValidateModel().addListener(updater);
        tabWarnings.addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent ev)
            {
                if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                    openLink(tabWarnings, ev.getDescription().split(":"));
            }
        });
        m_tab.updateWorkspaceUIComponents(true);
        m_tab.addDebugListener(new DebugEventListener()
        {
            public void debugActionTriggered(DebugEvent ev)
            {
                runPart(ev.getType());
            }
        });
        m_frame.setJMenuBar(createMenuBar());
        m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        m_frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });
        m_frame.setSize(1000, 700);
        m_frame.setVisible(true);
    }

    public DiagramTab getDiagramTab()
    {
        return m_tab;
    }

    public JFrame getFrame()
    {
        return m_frame;
    }

    private JMenuBar createMenuBar()
    {
        JMenuBar bar = new JMenuBar();
        JMenu mnuFile = new JMenu(bundle.getString("Designer.File.txt"));
        mnuFile.add(item(new AbstractAction(bundle.getString("Designer.Save.txt"))
        {
            public void actionPerformed(ActionEvent e)
            {
                m_tab.save();
            }
        }, KeyEvent.VK_S));
        mnuFile.add(item(new AbstractAction(bundle.getString("Designer.Run.txt"))
        {
            public void actionPerformed(ActionEvent e)
            {
                run();
            }
        }, KeyEvent.VK_R));
        mnuFile.add(new JMenuItem(new AbstractAction(bundle.getString("Designer.Validate.txt"))
        {
            public void actionPerformed(ActionEvent e)
            {
                validate();
            }
        }));
        mnuFile.addSeparator();
        mnuFile.add(new JMenuItem(new AbstractAction(bundle.getString("Designer.Exit.txt"))
        {
            public void actionPerformed(ActionEvent e)
            {
                close();
            }
        }));
        bar.add(mnuFile);

        JMenu mnuEdit = AppActionsManager.getInstance().createMenuFor("Edit", bundle.getString("Designer.Edit.txt"));
        mnuEdit.insert(item(new AbstractAction(bundle.getString("Designer.Undo.txt"))
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getUndoManager().canUndo())
                    getUndoManager().undo();
            }
        }, KeyEvent.VK_Z), 0);
        mnuEdit.insert(item(new AbstractAction(bundle.getString("Designer.Redo.txt"))
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getUndoManager().canRedo())
                    getUndoManager().redo();
            }
        }, KeyEvent.VK_Y), 1);
        JMenu mnuCommon = AppActionsManager.getInstance().createMenuFor("Common", "");
        while (mnuCommon.getMenuComponentCount() > 0)
            mnuEdit.add(mnuCommon.getMenuComponent(0));
        bar.add(mnuEdit);
        bar.add(AppActionsManager.getInstance().createMenuFor("View", bundle.getString("Designer.View.txt")));
        bar.add(AppActionsManager.getInstance().createMenuFor("Actions", bundle.getString("Designer.Actions.txt")));
        return bar;
    }

    private javax.swing.undo.UndoManager getUndoManager()
    {
        return m_tab.getDiagramPanel().getDiagramModel().getObjectModel().getUndoManager();
    }

    private static JMenuItem item(Action action, int iKey)
    {
        JMenuItem item = new JMenuItem(action);
        item.setAccelerator(KeyStroke.getKeyStroke(iKey, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        return item;
    }

    /** Runs the job on the application server (off the event thread); the nodes show each step's status. */
    public Thread run()
    {
        return run(null);
    }

    /** Runs the given steps of the job (null: all), as run() runs the job. */
    private Thread run(final ITransform[] aTransforms)
    {
        AppViewFactory.getInstance().showRuntimeStatusView();
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                m_tab.getRunModel().run(aTransforms);
            }
        }, "Run " + m_frame.getTitle());
        thread.start();
        return thread;
    }

    /** Validates the job (off the event thread); the nodes show each step's validation. */
    public Thread validate()
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                m_tab.getValidateModel().validate();
            }
        }, "Validate " + m_frame.getTitle());
        thread.start();
        return thread;
    }

    /**
     * Runs the part of the job the diagram asks for ("RunSelectedTransforms", or the
     * transformations from or to the selected one in the job's control order), in control order.
     */
    private void runPart(String sType)
    {
        IJob job = m_tab.getRunModel().getJob();
        List lSelected = Arrays.asList(m_tab.getSelectedObjects());
        ITransform[] aOrder = job.getControlOrderedTransforms();
        int iSelected = 0;
        while (iSelected < aOrder.length && !lSelected.contains(aOrder[iSelected]))
            iSelected++;
        List lRun = new ArrayList();
        for (int i = 0; i < aOrder.length; i++)
        {
            boolean bRun = "RunSelectedTransforms".equals(sType) ? lSelected.contains(aOrder[i])
                         : "RunFromSelectedTransforms".equals(sType) ? i >= iSelected : i <= iSelected;
            if (bRun)
                lRun.add(aOrder[i]);
        }
        run((ITransform[]) lRun.toArray(new ITransform[lRun.size()]));
    }

    /**
     * Opens what a link of the warnings and errors names: a message's place in the run's log (the
     * log, with the message selected), or for its step (or job) its messages in the tab (SCROLL),
     * its code (the properties dialog on its Code tab), its properties or the run's log.
     */
    private void openLink(WarningsAndErrorsTab tabWarnings, String[] aLink)
    {
        if (WarningsAndErrorsTab.LINKACTION_SELECT.equals(aLink[0]))
        {
            showLog(null).select(Integer.parseInt(aLink[1]), Integer.parseInt(aLink[2]));
            return;
        }
        IJob job = m_tab.getRunModel().getJob();
        List lObjects = new ArrayList(job.getTransformsList());
        lObjects.add(job);
        for (int i = 0; i < lObjects.size(); i++)
        {
            IComplexPersistableObject obj = (IComplexPersistableObject) lObjects.get(i);
            if (!String.valueOf(obj.hashCode()).equals(aLink[1]))
                continue;
            if ("SCROLL".equals(aLink[0]))
                tabWarnings.setSelectedModelObjects(new IObject[] { obj });
            else if (WarningsAndErrorsTab.LINKACTION_LOG.equals(aLink[0]))
                showLog(obj);
            else if (WarningsAndErrorsTab.LINKACTION_CODE.equals(aLink[0]) || WarningsAndErrorsTab.LINKACTION_PROPERTIES.equals(aLink[0]))
            {
                // the dialog is modal: its Code tab is chosen once it shows
                if (WarningsAndErrorsTab.LINKACTION_CODE.equals(aLink[0]))
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            showCodeTab();
                        }
                    });
                m_tab.showPropertiesDialog(obj);
            }
        }
    }

    /** Shows the Code tab of the properties dialog that the window shows. */
    private void showCodeTab()
    {
        Window[] aWindows = m_frame.getOwnedWindows();
        for (int i = 0; i < aWindows.length; i++)
            if (aWindows[i].isShowing() && aWindows[i] instanceof WAStandardDialog
                && ((WAStandardDialog) aWindows[i]).getMainPanel() instanceof WATabbedPanel)
                ((WATabbedPanel) ((WAStandardDialog) aWindows[i]).getMainPanel()).setSelectedTab(bundle.getString("AppPropertiesDialogFactory.Code.txt"));
    }

    /** The last run's log (its segments' logs in turn) in a window, at the object's segment (null: at the start). */
    private JTextArea showLog(IObject obj)
    {
        JTextArea txt = new JTextArea(30, 90);
        txt.setEditable(false);
        RunResults[] aResults = m_tab.getRunModel().getResults();
        int iAt = -1;
        for (int i = 0; i < aResults.length; i++)
        {
            if (iAt < 0 && aResults[i].getModelObject() == obj)
                iAt = txt.getDocument().getLength();
            txt.append(String.join("\n", aResults[i].getLog().getLineArray()) + "\n");
        }
        JDialog dlg = new JDialog(m_frame, bundle.formatString("Designer.Log.fmt", m_frame.getTitle()));
        dlg.getContentPane().add(new JScrollPane(txt));
        dlg.pack();
        dlg.setVisible(true);
        txt.setCaretPosition(Math.max(iAt, 0));
        return txt;
    }

    /** Shows the warnings and errors of a run or validation in the tab when it ends. */
    private static class WarningsUpdater implements RunModelListener, ValidateModelListener
    {
        private final WarningsAndErrorsTab m_tabWarnings;

        WarningsUpdater(WarningsAndErrorsTab tabWarnings)
        {
            m_tabWarnings = tabWarnings;
        }

        public void modelChanged(RunModelEvent ev)
        {
        }

        public void modelChanged(ValidateModelEvent ev)
        {
        }

        public void runEventHappened(RunEvent ev)
        {
            if (RunEvent.RUN_COMPLETED.equals(ev.getType()))
                update();
        }

        public void validateEventHappened(ValidateEvent ev)
        {
            if (ValidateEvent.VALIDATE_COMPLETED.equals(ev.getType()))
                update();
        }

        private void update()
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    m_tabWarnings.updateWarningsAndErrorsText();
                }
            });
        }
    }

    /** Closes the window (its tab's actions leave the application's menus); the tab is cleaned up when its last reference goes. */
    public void close()
    {
        m_frame.dispose();
        m_tab.updateWorkspaceUIComponents(false);
        m_tab.removeReference(this);
        Workspace.getWorkspace().setMainWindow(null);
    }
}
