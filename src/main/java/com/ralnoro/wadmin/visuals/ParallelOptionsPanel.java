package com.ralnoro.wadmin.visuals;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.metadata.ServerContextInterface;
import com.ralnoro.wadmin.visuals.common.ModelUIUtilities;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAIntTextField;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * ParallelOptionsPanel. This is a visual element for the parallel execution
 * options: execute in parallel, log output location, workload, wait for
 * completion, maximum concurrent processes, additional signon options,
 * signon retries and treating an unknown status as an error.
 */
public class ParallelOptionsPanel extends WAPanel
{
  /**
   * Resource bundle for this panel's labels, tool tips and messages, also used by the static NONE
   * label.
   */
  private static WAdminResource bundle = WAdminResource.getBundle(ParallelOptionsPanel.class);
  
  private JCheckBox m_ckbExecuteParallel;
  private JLabel m_lblLogOutputLocation;
  private WATextField m_txtLogOutputLocation;
  private JButton m_butLogOutputLocation;
  private JLabel m_lblWorkload;
  private WAComboBox m_cmbWorkload;
  private JCheckBox m_ckbWaitfor;
  private SASParallelMaximumConcurrentProcessesPanel m_pnlMaxCurrentProcs;
  private JLabel m_lblAdditionalOptions;
  private WATextField m_txtAdditionalOptions;
  private JLabel m_lblSignonRetries;
  private WAIntTextField m_txtSignonRetries;
  private JCheckBox m_ckbUnknownStatusError;
  
  public static final int DEFAULT_SIGNON_RETRIES = 3;
  public static final boolean EXECUTE_PARALLEL_DEFAULT = false;
  public static final boolean SIGNOFF_DEFAULT = true;
  public static final boolean WAITFOR_DEFAULT = true;
  public static final boolean UNKNOWN_STATUS_ERROR_DEFAULT = false;

  /**
   * Display label for the "no workload" entry. The combo box shows it, but getWorkload reports it
   * to callers as an empty string.
   */
  public final static String NONE = ParallelOptionsPanel.bundle.getString("Common.None.txt");
  
  private IServer  m_server;
  
  /**
   * When true, the panel acts as if parallel execution were always selected, and only the
   * workload, additional signon options and signon retries are laid out.
   */
  private boolean m_bShowOnlySubmitToGridOptions = false;

  /**
   * One action listener is shared by the check boxes and the workload combo box. It sorts events
   * by their source.
   */
  private WsAbstractAction m_lstnComponent;
  private PropertyChangeListener m_lstnPanel;

  
  /**
   * Constructor that takes IServer;
   * @param server
   */
  public ParallelOptionsPanel(IServer server, String helpTopic)
  {
    this(server, helpTopic, false);
  }
  
  /**
   * Constructor which takes no server. When the workload list is updated,
   * the default server will be chosen.
   */
  public ParallelOptionsPanel(String helpTopic)
  {
    this((IServer)null, helpTopic, false);
  }

  /**
   * Constructor for Submit to Grid task options panel.  Does not 
   * include the execute in parallel checkbox, the log output location,
   * the wait for completion checkbox, the maximum concurrent processes
   * and the unknown status checkbox.
   * @param helpTopic 
   */
  public ParallelOptionsPanel(String helpTopic, boolean bShowOnlySubmitToGridOptions)
  {
    this((IServer)null, helpTopic, bShowOnlySubmitToGridOptions);
  }


  /**
   * Constructor which takes the server, the help topic and whether only the
   * Submit to Grid options are shown.
   * @param server
   * @param helpTopic
   */
  public ParallelOptionsPanel(IServer server, String helpTopic, boolean bShowOnlySubmitToGridOptions)
  {
    m_bShowOnlySubmitToGridOptions = bShowOnlySubmitToGridOptions;
    m_server = server;
    setHelpTopic(helpTopic);
    // Listeners must exist before initialize runs, because initialize attaches them to the
    // controls.
    createListeners();
    initialize();
  }
  
  protected void createListeners()
  {
    m_lstnComponent = new cExecuteParallelAction();
    m_lstnPanel = new PanelPropertyListener();
  }
  
  protected void initialize()
  {
    m_ckbExecuteParallel = WsUIUtilities.createCheckBox(bundle, "ParallelOptionsPanel.ExecuteParallel");
    m_ckbExecuteParallel.addActionListener(m_lstnComponent);
    listenForDataChangesTo(m_ckbExecuteParallel);
    
    m_txtLogOutputLocation = new WATextField();
    m_lblLogOutputLocation = WsUIUtilities.createLabelAndToolTipForComponent(m_txtLogOutputLocation, bundle, "ParallelOptionsPanel.LogOutputLocation");    
    m_butLogOutputLocation = WsUIUtilities.createTextButton(new cBrowseAction());
    listenForDataChangesTo(m_txtLogOutputLocation);
    
    m_cmbWorkload = new WAComboBox();
    m_cmbWorkload.setSorted(true);
    m_cmbWorkload.setEditable(false);
    m_lblWorkload = WsUIUtilities.createLabelAndToolTipForComponent(m_cmbWorkload, bundle, "ParallelOptionsPanel.Workload");
    m_cmbWorkload.addActionListener(m_lstnComponent);
    listenForDataChangesTo(m_cmbWorkload);
    
    m_ckbWaitfor = WsUIUtilities.createCheckBox(bundle, "ParallelOptionsPanel.Waitfor");
    m_ckbWaitfor.addActionListener(m_lstnComponent);    
    listenForDataChangesTo(m_ckbWaitfor);
        
    m_txtAdditionalOptions = new WATextField();
    m_lblAdditionalOptions = WsUIUtilities.createLabelAndToolTipForComponent(m_txtAdditionalOptions, bundle, "ParallelOptionsPanel.AdditionalSignonOptions");
    listenForDataChangesTo(m_txtAdditionalOptions);
    
    m_txtSignonRetries = new WAIntTextField(false);
    m_lblSignonRetries = WsUIUtilities.createLabelAndToolTipForComponent(m_txtSignonRetries, bundle, "ParallelOptionsPanel.SignonRetries");
    m_txtSignonRetries.setColumns(10);    
    // GridBagLayout falls back to minimum sizes when space is short, so this keeps the ten-column
    // field from shrinking.
    m_txtSignonRetries.setMinimumSize(m_txtSignonRetries.getPreferredSize());
    listenForDataChangesTo(m_txtSignonRetries);
    
    m_ckbUnknownStatusError = WsUIUtilities.createCheckBox(bundle, "ParallelOptionsPanel.UnknownStatusError");
    m_ckbUnknownStatusError.addActionListener(m_lstnComponent);    
    listenForDataChangesTo(m_ckbUnknownStatusError);
    
    m_pnlMaxCurrentProcs = new SASParallelMaximumConcurrentProcessesPanel(
      bundle.getString("ParallelOptionsPanel.MaximumProcs.Title.txt"));
    m_pnlMaxCurrentProcs.addPropertyChangeListener(m_lstnPanel);
    listenForDataChangesTo(m_pnlMaxCurrentProcs);
    
    // Every control is created in both modes, even those not added below. This lets setEditable
    // and the getters and setters use them without null checks.
    setLayout(new GridBagLayout());
    // Rows 0, 1, 3, 4 and 7 are left out in Submit to Grid mode. GridBagLayout collapses the empty
    // rows.
    if(false == m_bShowOnlySubmitToGridOptions)
    {
      add(m_ckbExecuteParallel, new GridBagConstraints(0, 0, 2, 1, 0, 0, 
          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
      add(m_lblLogOutputLocation, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
      add(m_txtLogOutputLocation, new GridBagConstraints(1, 1, 1, 1, 1, 0, 
        GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
      add(m_butLogOutputLocation, new GridBagConstraints(2, 1, 1, 1, 0, 0, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    }
    add(m_lblWorkload, new GridBagConstraints(0, 2, 1, 1, 0, 0, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    add(m_cmbWorkload, new GridBagConstraints(1, 2, 3, 1, 1, 0, 
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
    if(false == m_bShowOnlySubmitToGridOptions)
    {
      add(m_ckbWaitfor, new GridBagConstraints(0, 3, 2, 1, 0, 0, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
      add(m_pnlMaxCurrentProcs, new GridBagConstraints(0, 4, 4, 1, 0, 0, 
        GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    }
    add(m_lblAdditionalOptions, new GridBagConstraints(0, 5, 1, 1, 0, 0, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    add(m_txtAdditionalOptions, new GridBagConstraints(1, 5, 3, 1, 0, 0, 
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
    add(m_lblSignonRetries, new GridBagConstraints(0, 6, 1, 1, 0, 0, 
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    add(m_txtSignonRetries, new GridBagConstraints(1, 6, 2, 1, 0, 0, 
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
    if(false == m_bShowOnlySubmitToGridOptions)
    {
      // A weighty of 1 on the last row takes up the extra vertical space, so the rows above stay
      // at the top.
      add(m_ckbUnknownStatusError, new GridBagConstraints(0, 7, 3, 1, 0, 1, 
        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
    }
  }  
  
  /**
   * Gets the server for the default application server, created in the
   * given model. It is used to try to get the workloads if no server is
   * assigned the panel.
   * @param model the model in which the server is created
   * @return the server, or null if there is no default application server
   * @throws MdException
   * @throws RemoteException
   */
  private IServer getDefaultServer(IModel model) throws MdException, RemoteException
  {
    // Returns null when the default application server cannot be found. Callers then have no
    // workloads, or fall back to the default app server.
    IServer server = null;

    String defaultServerId = WsAppServer.getDefaultAppServerFQID();
    ServerContextInterface logicalServer = WsAppServer.findAppServer(defaultServerId);
    if(logicalServer != null)
    {
      server = ModelUIUtilities.getServerForAppServer(model, defaultServerId);
    }
    return server;
  }
  
  /**
   * Public method to set the server
   * @param server the server to use to select and calculate resources
   */
  public void setServer(IServer server)
  {
    // Passing the same server again does nothing, so the workload list is not fetched again.
    if(m_server == server)
      return;
    
    m_server = server;
    try
    {
      this.updateWorkloadList(m_server);
    }
    catch (RemoteException e)
    {
      Workspace.handleRemoteException(e);
    }
    catch (MdException e)
    {
      MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
    }
  }
  
  /**
   * Updates the list of workloads based on the given server, or on the
   * default server if none is given.
   */
  protected void updateWorkloadList(IServer server) throws MdException, RemoteException
  {
    // A temporary model is created only when no server is given. Only that model is disposed in
    // the finally block; a caller's server is never disposed here.
    boolean disposeModel = false;
    BaseModel mdl = null;
    try
    {
      if(server == null)
      {
        disposeModel = true;
        mdl = new BaseModel();
        mdl.setDebugName("workload update");
        server = getDefaultServer(mdl);
      }
      
      List workloads = new ArrayList();
      if(server != null)
      {
        workloads.addAll(server.getGridWorkloads());
      }     
  
      // NONE is always present at index 0, so the list is never empty even with no server or no
      // grid workloads.
      workloads.add(0, ParallelOptionsPanel.NONE);
      
      // The current selection is kept only if it still appears in the new list. An empty or
      // vanished workload falls back to NONE.
      String workload = (String)m_cmbWorkload.getSelectedItem();
      if("".equals(workload) || workloads.contains(workload) == false)
        workload = NONE;
        
      m_cmbWorkload.removeAllItems();
      for(int i = 0; i < workloads.size(); i++)
      {
        m_cmbWorkload.addItem(workloads.get(i));
      }
  
      m_cmbWorkload.setSelectedItem(workload);
    }
    finally
    {
      if(disposeModel && mdl != null)
        mdl.dispose();
    }
  }
  
  public static String EXECUTE_PARALLEL_CHANGED = "ExecuteParallelChanged";
  public static String WORKLOAD_CHANGED = "WorkloadChanged";
  public static String WAIT_FOR_CHANGED = "WaitForCompletionChanged";
  public static String UNKNOWN_STATUS_IS_ERROR_CHANGED = "UnknownStatusIsErrorChanged";
  
  // ========================== public setters and getters used by dialogs ======================================
  
  /**
   * Sets the property to execute parallel.
   */  
  public void setExecuteParallel(boolean parallel)
  {
    // Returns early when nothing changes, so no property change is fired for a no-op.
    boolean sel = m_ckbExecuteParallel.isSelected();
    if(sel == parallel)
      return;
    m_ckbExecuteParallel.setSelected(parallel);
    updateExecuteParallel();
  }
  
  protected void updateExecuteParallel()
  {
    // The workload, wait, log, signon and maximum process controls are enabled only while parallel
    // is checked. Their state is applied again after every toggle.
    setEditable(isEditable());
    // The old value is taken as the negation of the new one, which holds because this runs only
    // after the check box changes.
    firePropertyChange(EXECUTE_PARALLEL_CHANGED,
      !m_ckbExecuteParallel.isSelected(), m_ckbExecuteParallel.isSelected());
  }

  /**
   * Retrieves whether user wants to execute in parallel.
   *
   * @return boolean - whether user wants to execute in parallel
   */
  public boolean getExecuteParallel()
  {
    return m_ckbExecuteParallel.isSelected();
  }
  
  /**
   * Sets user preference for log output location.
   *
   * @param logOutput - value for log output location
   */
  public void setLogOutputLocation(String logOutput)
  {
    m_txtLogOutputLocation.setText(logOutput);
  }
  
  /**
   * Retrieves user preference on log output location.
   *
   * @return String - value for the log output location
   */
  public String getLogOutputLocation()
  {
    return m_txtLogOutputLocation.getText();
  }

  /**
   * Sets user preference on the workload.
   *
   * @param newWorkload - value for workload
   */
  public void setWorkload(String newWorkload)
  {
    // newWorkload must not be null; pass an empty string for no workload. That empty string maps
    // to the NONE entry.
    if ("".equals(newWorkload))
      newWorkload = ParallelOptionsPanel.NONE;
    String workload = (String)m_cmbWorkload.getSelectedItem();
    if(newWorkload.equals(workload))
      return;
    m_cmbWorkload.setSelectedItem(newWorkload);
    // The old value is always reported as an empty string, not as the previous selection.
    firePropertyChange(WORKLOAD_CHANGED, "",
      getWorkload());
  }

  /**
   * Retrieves workload.
   *
   * @return String - value for workload
   */
  public String getWorkload()
  {
    String workload = (String) m_cmbWorkload.getSelectedItem();
    // For example, NONE selected returns "", and setWorkload("") selects NONE again.
    if(ParallelOptionsPanel.NONE.equals(workload))
      workload = "";
    return workload;
  }

  /**
   * Sets the user's preference on whether to wait for completion.
   *
   * @param wait - value for wait flag
   */
  public void setWaitForWhenComplete(boolean wait)
  {
    boolean oldValue = m_ckbWaitfor.isSelected();
    if (oldValue == wait)
      return;
    m_ckbWaitfor.setSelected(wait);
    firePropertyChange(WAIT_FOR_CHANGED,
      !wait, wait);
  }

  /**
   * Retrieves the value on whether to wait for completion.
   *
   * @return boolean - whether to wait for completion
   */
  public boolean getWaitForWhenComplete()
  {
    return m_ckbWaitfor.isSelected();
  }

  /**
   * Sets the maximum number of concurrent processes.
   *
   * @param max - maximum number of concurrent processes
   */
  public void setMaximumConcurrentSetting(String max)
  {
    m_pnlMaxCurrentProcs.setMaximumConcurrentSetting(max);
  }

  /**
   * Retrieves the maximum number of concurrent processes.
   *
   * @return String - maximum number of concurrent processes
   */
  public String getMaximumConcurrentSetting()
  {
    return m_pnlMaxCurrentProcs.getMaximumConcurrentSetting();
  }

  /**
   * Sets the additional signon options for a parallel session.
   *
   * @param add - additional signon options
   */
  public void setAdditionalSignonOptions(String add)
  {
    m_txtAdditionalOptions.setText(add);
  }

  /**
   * Retrieves the additional signon options for a parallel session.
   *
   * @return String - additional signon options
   */
  public String getAdditionalSignonOptions()
  {
    return m_txtAdditionalOptions.getText();
  }

  /**
   * Sets the number of signon retries for a parallel session
   * whenever the signon fails.
   *
   * @param count - number of signon retries to set
   */
  public void setSignonRetries(int count)
  {
    // Starts empty. Nothing here applies DEFAULT_SIGNON_RETRIES.
    m_txtSignonRetries.setValue(count);
  }

  /**
   * Retrieves the number of signon retries for parallel sessions.
   *
   * @return int - number of signon retries
   */
  public int getSignonRetries()
  {
    return m_txtSignonRetries.getValue();
  }

  /**
   * Sets the flag on whether to consider an unknown status
   * an error.
   *
   * @param error - whether an unknown status is an error
   */
  public void setUnknownStatusAsError(boolean error)
  {
    boolean oldValue = m_ckbUnknownStatusError.isSelected();
    if (oldValue == error)
      return;
    m_ckbUnknownStatusError.setSelected(error);
    this.firePropertyChange(UNKNOWN_STATUS_IS_ERROR_CHANGED, 
      !error, error);
  }

  /**
   * Retrieves whether an unknown status is considered an error.
   *
   * @return boolean - whether an unknown status is an error
   */
  public boolean getUnknownStatusAsError()
  {
    return m_ckbUnknownStatusError.isSelected();
  }

  //========================  Editor functions ======================================  
  
  public void moveDataToView() throws MdException, RemoteException 
  {
    // Listening is switched off while the workload list is rebuilt, so filling the combo box does
    // not mark the panel as changed.
    setListeningForChanges(false);
    try
    {
      updateWorkloadList(m_server);
      setEditable(isEditable());
    }
    finally
    {
      setListeningForChanges(true);
    }
    // The panel starts out unchanged after loading, whatever events fired while listening was off.
    setDataChanged(false);
  }
  
  public boolean validateData()
  {
    // The maximum processes panel is validated only when it is laid out. In Submit to Grid mode
    // there is nothing to check.
    if(false == m_bShowOnlySubmitToGridOptions)
      return m_pnlMaxCurrentProcs.validateData();
    else
      return true;
  }
  
  public void setEditable(boolean editable)
  {
    super.setEditable(editable);

    // In Submit to Grid mode, parallel counts as always selected, so the dependent controls follow
    // only the editable flag.
    boolean parallel = (m_bShowOnlySubmitToGridOptions || m_ckbExecuteParallel.isSelected()) && editable;
    // The execute parallel check box follows only the editable flag, so the user can always turn
    // parallel on.
    m_ckbExecuteParallel.setEnabled(editable);
    m_ckbWaitfor.setEnabled(parallel);
    m_txtLogOutputLocation.setEditable(parallel);
    m_butLogOutputLocation.setEnabled(parallel);
    m_cmbWorkload.setEnabled(parallel);
    m_txtAdditionalOptions.setEditable(parallel);
    m_ckbUnknownStatusError.setEnabled(parallel);
    m_txtSignonRetries.setEditable(parallel);
    m_pnlMaxCurrentProcs.setEditable(parallel);
  }

  // ======================== private helper functions ==============================================
  
  private void browseForLogOutputLocation()
  {
    WsAppServer appServer = null;
    boolean disposeModel = false;
    BaseModel mdl = null;
    IServer server = m_server;
    try
    {
      // With no assigned server, the default server is looked up in a temporary model that is
      // disposed in the finally block.
      if(server == null)
      {
        disposeModel = true;
        mdl = new BaseModel();
        mdl.setDebugName("workload update");
        server = getDefaultServer(mdl);
      }

      // If no default server can be found, the default application server is created directly.
      if(server != null)
        appServer = WsAppServer.createAppServer(server.getID());
      else
        appServer = WsAppServer.createDefaultAppServer();

      String path = null;
      // On a server that reports operating system "OS", no directory prompt is shown. A message
      // appears and the path stays null.
      if(appServer.getOperatingSystem().equalsIgnoreCase("OS"))
      {
        MessageUtil.displayMessage
            (bundle.getString("ParallelOptionsPanel.UnableToBrowse.txt"),
             0);
      }
      else
      {
        path = appServer.promptForDirectory(bundle.getString("ParallelOptionsPanel.BrowseLogOutput.Title.txt"),
          m_txtLogOutputLocation.getText(), null);
      }
      // A null path, from the message branch or from the prompt, leaves the log output location
      // unchanged.
      if(path != null)
      {
        setLogOutputLocation(path);
      }
    }
    catch (GenericError err)
    {
        MessageUtil.displayMessage(err.getLocalizedMessage());
    }
    catch (WsAppServerFailException exc)
    {
        MessageUtil.displayMessage(exc.getLocalizedMessage());
    }
    catch (MdException exc)
    {
      MessageUtil.displayMetadataExceptionMessage(exc, "Accessing");
    }
    catch (RemoteException re)
    {
      Workspace.handleRemoteException(re);
    }
    finally
    {
      // The application server created here is always disposed, whether browsing succeeded, failed
      // or was skipped.
      if(appServer != null)
        appServer.dispose();
      if(disposeModel && mdl != null)
        mdl.dispose();
    }
  }
  
  //========================= Action Listeners ============================================
  private class cBrowseAction extends WsAbstractAction
  {
    public cBrowseAction()
    {
      super(bundle, "ParallelOptionsPanel.BrowseLogOutputLocation");
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      browseForLogOutputLocation();
    }
    
  }
  private class cExecuteParallelAction extends WsAbstractAction
  {
    public cExecuteParallelAction()
    {
    }
    
    public void actionPerformed(java.awt.event.ActionEvent event)
    {
      Object source = event.getSource();
      if(source == m_ckbExecuteParallel)
      {
        updateExecuteParallel();
      }
      else if(source == m_cmbWorkload)
      {
        String workload = (String)m_cmbWorkload.getSelectedItem();
        // A null selection, such as while the combo box is being refilled, is reported like NONE
        // as an empty string.
        if(workload == null || NONE.equals(workload))
          workload = "";
        // The old value is always reported as NONE, not as the previous selection.
        firePropertyChange(WORKLOAD_CHANGED, NONE, workload);
      }
      else if(source == m_ckbWaitfor)
      {
        // Fired after the click has toggled the box, so the old value is the negation of the
        // current state.
        firePropertyChange(WAIT_FOR_CHANGED,
          !m_ckbWaitfor.isSelected(), m_ckbWaitfor.isSelected());
      }
      else if(source == m_ckbUnknownStatusError)
      {
        firePropertyChange(UNKNOWN_STATUS_IS_ERROR_CHANGED, 
          !m_ckbUnknownStatusError.isSelected(), m_ckbUnknownStatusError.isSelected());
      }
    }
  }
  
  /**
   * This listener forwards changes of the maximum concurrent processes
   * setting from the inner panel to the listeners of this panel.
   */
  private class PanelPropertyListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent ev)
    {
      // Only the maximum concurrent setting is forwarded, under the same property name, so
      // listeners of this panel need not know about the inner panel.
      if(SASParallelMaximumConcurrentProcessesPanel.MAX_CONCURRENT_CHANGED.equals(ev.getPropertyName()))
      {
        ParallelOptionsPanel.this.firePropertyChange
          (SASParallelMaximumConcurrentProcessesPanel.MAX_CONCURRENT_CHANGED,
            ev.getOldValue(), ev.getNewValue());
      }
    }
  }

}
