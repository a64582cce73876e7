package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStoreUtil;
import com.ralnoro.metadata.remote.MiningResult;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.wadmin.pfd.MappingUtil;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsTree;
import com.ralnoro.workspace.WsTreeNode;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This tab gives the ability to choose a specific MiningResult object for a transformation.
 */
public class  MiningResultsPropertyTab extends WAPropertyTab
  {

    /**
     * Static, so it is loaded once when the class is loaded and shared by all tabs.
     */
    private static WAdminResource bundle = WAdminResource.getBundle( MiningResultsPropertyTab.class );

     /**
      * Turns on server fetches only around reading the mining result's transformation sources in
      * moveDataToStore; the flag is set back to false right after.
      */
     private static final boolean g_bGotoServer = true;

    protected MdObjectStore m_oStore;
    protected TransformationStep m_mdTS;
    protected MiningResult m_mdMR;
    /**
     * The mining result read from the step when the view was loaded. Changing to a different
     * result is detected by comparing against it, and that comparison decides whether target
     * columns are rebuilt and whether the user is prompted.
     */
    protected MiningResult m_mdFirstMR;

    protected ObjectsSelectorTreeModel m_mdlMRSelector;
    protected WsTree m_treeMRSelector;
    
    protected MiningModelInfoPanel m_pnlMRInfo;

    /** Mining Results target Column objects */
    protected AssociationList m_alTargetColumnObjects;
    
    /**
     * The object store has to exist before initialize(), because the selector tree model is built
     * on it.
     */
    public MiningResultsPropertyTab(TransformationStep mdTS)
      {
        m_mdTS = mdTS;
        try
          {
            m_oStore = Workspace.getMdFactory().createObjectStore();
          }
        catch (RemoteException e)
          {    Workspace.handleRemoteException(e); }
        initialize();
        setHelpProduct("wdb");
        setHelpTopic("mining_results_query_tab");
      }


    protected void initialize()
      {
        // Set up the object selector tree on the left
        m_mdlMRSelector = new ObjectsSelectorTreeModel(m_oStore);
        String[] aTypes = {"MiningResult"};
        m_mdlMRSelector.setTypesToShow(aTypes);
        String[] titles = { bundle.getString("MiningResultsPropertyTab.AllMiningResults.Title.txt") };
        m_mdlMRSelector.setTreesToShow(2);
        m_mdlMRSelector.addInventoryNodes(titles, aTypes);

        m_treeMRSelector = new WsTree(m_mdlMRSelector);
        m_treeMRSelector.setEditable(false);
        m_treeMRSelector.setDefaultActionEnabled(false);
        // Single selection is required because the info panel and validateModelChange read only
        // getSelectedNode().
        m_treeMRSelector.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        m_treeMRSelector.getSelectionModel().addTreeSelectionListener(new cTreeSelectionListener());
        m_mdlMRSelector.addListenersToTree(m_treeMRSelector);

        JScrollPane scrObjectSelector = new JScrollPane(m_treeMRSelector);
        scrObjectSelector.setPreferredSize(new Dimension(200, 200));
        JLabel lblSelect = WsUIUtilities.createLabelForComponent(m_treeMRSelector, bundle,"MiningResultsPropertyTab.treeMRSelector");

        // Now do the info panel on the right
        m_pnlMRInfo = new MiningModelInfoPanel(true);

        // Set up the new layout for the tab
        setLayout(new GridBagLayout());
        add(lblSelect, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        add(scrObjectSelector, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,0,0,5), 0, 0));
        add(m_pnlMRInfo, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,0,0), 0, 0));
      }


    /**
     * The tab must fill in the model at this time, as well as
     * setting the storePopulated boolean.
     * It should read in all relevant pieces of metadata that will be needed to display
     * and manipulate the model.
     * @see #setStorePopulated
     */
    public void populateStore() throws MdException, RemoteException
      {
        // Nothing is read ahead of time; moveDataToView takes the source specifications straight
        // from the step.
        setStorePopulated(true);
      }

    /**
     * Takes the metadata in storePopulated and translates it to
     * appropriate user interface elements.
     */
    public void moveDataToView() throws MdException, RemoteException
      {
        // Listening is turned off so that selecting the current result in the tree does not reach
        // cTreeSelectionListener and mark the tab as changed.
        setListeningForChanges(false);
        // Clears the target columns left by an earlier validateModelChange call.
        m_alTargetColumnObjects = null;
        List lSourceSpecs = getSourceSpecList();
        
        // This is null when the step has no transformations, and then nothing is selected.
        if (lSourceSpecs != null)
          {
            for (int i=0; i<lSourceSpecs.size(); i++)
              {
                CMetadata mdSourceSpec = (CMetadata) lSourceSpecs.get(i);
                if (mdSourceSpec instanceof MiningResult)
                  {
                    // copy it into the local store so there is no issue with it changing
                    m_mdMR = (MiningResult) Workspace.getMdFactory().createComplexMetadataObject(m_oStore, mdSourceSpec);
                    // This becomes the baseline for later "has the model changed" checks.
                    m_mdFirstMR = m_mdMR;
                    // If the result is not in the tree, the info panel still shows it, but nothing
                    // is selected.
                    WsTreeNode tnNodeToSelect = m_mdlMRSelector.find(m_mdMR, true);
                    if (tnNodeToSelect != null) 
                      {
                        TreeNode[] aPath = m_mdlMRSelector.getPathToRoot(tnNodeToSelect);
                        TreePath tpPath = new TreePath(aPath);
                        m_treeMRSelector.setSelectionPath(tpPath);
                      }
                    m_pnlMRInfo.setMiningResult(m_mdMR);
                    // Only the first MiningResult among the source specifications is shown.
                    break;
                  }
              }          
          }
        setListeningForChanges(true);
      }

    /**
     * Takes the UI elements and moves their metadata back into storePopulated.
     * If the user has made no changes to the UI, the method will not be called.
     */
    public void moveDataToStore() throws MdException, RemoteException
      {
        // Let's do some quickmaps!

        if (hasDataChanged())
          {
            // MiningResults are removed from the back of the list so that later indices do not
            // shift. The current selection is then added back, so at most one MiningResult
            // remains.
            List lSourceSpecs = getSourceSpecList();
            if (lSourceSpecs == null)
              {
                setDataChanged(false);
                return;
              }

            // remove all MiningResults as source specs
            for (int i=lSourceSpecs.size()-1; i>=0; i--) if (lSourceSpecs.get(i) instanceof MiningResult) lSourceSpecs.remove(i);
            // add the MiningResult to the list
            if (m_mdMR != null)
              {
                // The copy is made in the step's own store so the saved spec does not depend on
                // this tab's local store, which is disposed when the tab closes.
                MiningResult newMiningResult = (MiningResult) Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore) m_mdTS.getObjectStore(), m_mdMR);
                MdStoreUtil.copyObjectAttributes(m_mdMR, newMiningResult, 2);

                // If we have actually changed the model
                if (!m_mdMR.equals(m_mdFirstMR))
                {
                  // Reached only when a different result was chosen. Every classifier map on the
                  // step loses its target columns, and one with no feature maps is quick-mapped
                  // again.
                  AssociationList alCMs = m_mdTS.getTransformations();
                  int nCMs = alCMs.size();

                  for (int iCM = 0; iCM < nCMs; iCM++)
                  {
                    // Remove the previous TargetColumnObjects
                    ClassifierMap oCM = (ClassifierMap) alCMs.get(iCM);

                    List lTargetTables = oCM.getClassifierTargets();
                    int nTargetTables = lTargetTables.size();

                    for ( int iTargetTable = 0; iTargetTable < nTargetTables; iTargetTable++)
                    {
                      DataTable  oTargetTable = (DataTable) lTargetTables.get( iTargetTable );
                      AssociationList alTargetColumnObjects = oTargetTable.getColumns();

                      // Create a shallow copy of the current list of target column objects
                      List alOldTargetColumnObjects = new ArrayList(alTargetColumnObjects);

                      // Remove old column objects from list before creating new ones
                      int nTargetColumnObjects = alOldTargetColumnObjects.size();

                      alTargetColumnObjects.removeAllElements();

                      // Remove the old column objects from the store
                      for (int iTargetColumnObject = 0; iTargetColumnObject < nTargetColumnObjects; iTargetColumnObject++)
                      {
                        Column oTargetColumnObject = (Column) alOldTargetColumnObjects.get( iTargetColumnObject );
                        // Each old column is removed from the step's store.
                        m_mdTS.getObjectStore().removeObjectFromStore( oTargetColumnObject, "<Column/>" );
                      }
                    }

                    // Create the new set of target column objects
                    AssociationList alFMs = oCM.getFeatureMaps();
                    // Quick mapping runs only when the map has no feature maps. A map that already
                    // has feature maps keeps them and gets no new mapping.
                    if (alFMs.isEmpty())
                    {
                      DataTable oSource = null;
                      DataTable oRequiredInputTable = null;

                      AssociationList alSources = oCM.getClassifierSources();
                      int nSources = alSources.size();
                      // When the loop ends, oSource holds the last source table. It stays null
                      // when there are no sources, and then no mapping is made.
                      for (int iSource = 0; iSource < nSources; iSource++)
                      {
                        oSource = (DataTable) alSources.get(iSource);
                      }

                      // Fetch the mining result's required input tables from the server
                      newMiningResult.getObjectStore().setIsGotToServerForMetadata(g_bGotoServer);
                      // This relation is read from the server only for this call.
                      AssociationList alRequiredInputTables = newMiningResult.getTransformationSources();
                      newMiningResult.getObjectStore().setIsGotToServerForMetadata(false);

                      // get the first table
                      if (!alRequiredInputTables.isEmpty()) oRequiredInputTable = (DataTable)alRequiredInputTables.get(0);

                      // if we got related entities
                      if (oRequiredInputTable != null) {
                        // Query the metadata repository here to load the table's columns.
                        oRequiredInputTable.getColumns();
                      }
                      // both have to be non-null
                      if (oSource != null && oRequiredInputTable != null)
                        MappingUtil.quickMap(oSource, oRequiredInputTable, oCM);
                    }
                  }
                }
                // This is added even when the result is unchanged, because every MiningResult was
                // removed from the list above.
                lSourceSpecs.add(newMiningResult);
              }
            // Clearing the flag keeps a second call from redoing the remapping.
            setDataChanged(false);
          }
      }


    /**
     * Have the tab verify that the changes made to the UI are sufficient.
     * This does not check to make sure that the user can save.  Anything to
     * prevent the user from saving will get disabled at a top level.  This should
     * check for correctness.  If the user did something wrong, this method would
     * alert them to it and return false.  The user will only be allowed to leave the
     * tab if this returns true.
     */
    public boolean validateData()
      {
        // If listener is fired - always set this to true. Validation only for changed model.
        // Doesn't hurt to always do updateInfoPanel too.

        if (isListeningForChanges())
          {
            // Starts as true, so after a metadata or remote error the panel still updates and the
            // tab is still marked as changed.
            boolean Valid = true;
            try
              {
                Valid = validateModelChange();
              }
            catch (MdException me)
              {
                MessageUtil.displayMetadataExceptionMessage(me,"Accessing");
              }
            catch (RemoteException re)
              { Workspace.handleRemoteException(re); }
                
            if (Valid)
              {
                updateInfoPanel();
                setDataChanged(true);
              }
          }

        // This always returns true, so the user can always leave the tab. When the change is
        // declined, validateModelChange has already put the selection back.
        return true;
      }


    /** If they have changed to a different mining model
     * and they currently have a mapping, this will prompt.
     * @return  false if the user declined the change */
    public boolean validateModelChange() throws MdException, RemoteException
      {
        WsTreeNode tnSelectedMR = m_treeMRSelector.getSelectedNode();
        if (tnSelectedMR != null)
          {
            CMetadata mdSelectedObject = tnSelectedMR.getMetadata();
            if (mdSelectedObject != null && mdSelectedObject instanceof MiningResult)
              {
                MiningResult mdMR = (MiningResult)mdSelectedObject;
                // There is no prompt when the original result is selected again.
                if (!mdMR.equals(m_mdFirstMR))
                  {
                    AssociationList alCMs = m_mdTS.getTransformations();
                    m_alTargetColumnObjects = null;
                    int nCMs = alCMs.size();

                    for (int iCM = 0; iCM < nCMs; iCM++)
                      {
                        ClassifierMap oCM = (ClassifierMap)alCMs.get(iCM);
                        List lTargetTables = oCM.getClassifierTargets();
                        int nTargetTables = lTargetTables.size();

                        for ( int iTargetTable = 0; iTargetTable < nTargetTables; iTargetTable++)
                          {
                            DataTable  oTargetTable = (DataTable) lTargetTables.get( iTargetTable );
                            // Only the columns of the last target table of the last classifier map
                            // are kept. For example, with two maps of one target table each, the
                            // second map's columns decide whether the prompt appears.
                            m_alTargetColumnObjects = oTargetTable.getColumns();
                          }
                      }
                    // The prompt appears only when that last target table already has columns.
                    if (m_alTargetColumnObjects != null && !m_alTargetColumnObjects.isEmpty())
                      {
                        int eAnswer = MessageUtil.displayMessage(bundle.getString("MiningResultsPropertyTab.ChangedMiningResultsModelMessage.txt"),
                                                        bundle.getString("MiningResultsPropertyTab.ChangedMiningResultsModelTitle.txt"),
                                                        2, 0);
                        // Any answer other than 0 counts as declining. The selection returns to
                        // the first result, or is cleared if there was none.
                        if (eAnswer != 0)
                          {
                            // reset the view to the first 
                            if (m_mdFirstMR != null)
                              {
                                WsTreeNode tnNodeToSelect = m_mdlMRSelector.find(m_mdFirstMR, true);
                                if (tnNodeToSelect != null)
                                  {
                                    TreeNode[] aPath = m_mdlMRSelector.getPathToRoot(tnNodeToSelect);
                                    TreePath tpPath = new TreePath(aPath);
                                    m_treeMRSelector.setSelectionPath(tpPath);
                                  }
                                else
                                  {
                                    // not in the tree: nothing selected, the first result stays
                                    m_treeMRSelector.clearSelection();
                                    m_mdMR = m_mdFirstMR;
                                    m_pnlMRInfo.setMiningResult(m_mdMR);
                                  }
                              }
                            else
                                m_treeMRSelector.clearSelection();
                            return false;
                          }
                      }
                  }
              }
          }
        return true;
      }


    /**
     * Indicates whether the tab is currently editable or not.  Some sections will be
     * used in both read and write situations, so the tab will need to remember this boolean
     * and act accordingly.
     */
    public void setEditable(boolean bEditable)
      {
        super.setEditable(bEditable);
        // In read-only mode the tree is disabled, so the selection, and with it the saved result,
        // cannot change.
        m_treeMRSelector.setEnabled(bEditable);
      }

    /**
     * This gives the tab a chance to cleanup resources and save any
     * settings that it may need to before its UI is taken down.
     */
    public void saveSettingsAndCleanUp()
      {
        try
          {
            // The store owns the copies made in moveDataToView, so they must not be used after
            // this.
            m_oStore.dispose();
          }
        catch (RemoteException e)
          {    Workspace.handleRemoteException(e); }
      }


    /**
     * Grab the parameter specification.
     * Do the assumption here that there is only one classifier map per TransformationStep.
     */
    protected List getSourceSpecList() throws MdException, RemoteException
      {
        // Only the first transformation is cast to ClassifierMap and read. This returns null when
        // the step has no transformations.
        List lTransformations = m_mdTS.getTransformations();
        // Do the assumption here that there is only one classifier map per TransformationStep.
        if (!lTransformations.isEmpty())
          {
            ClassifierMap map = (ClassifierMap)lTransformations.get(0);
            return map.getSourceSpecifications();
          }
        return null;
      }


     /** This refreshes the information panel with the selected mining model */
     protected void updateInfoPanel()
     {
        try
          {
            WsTreeNode tnSelectedMR = m_treeMRSelector.getSelectedNode();
                if (tnSelectedMR != null)
                  {
                    CMetadata mdSelectedObject = tnSelectedMR.getMetadata();
                    if (mdSelectedObject != null && mdSelectedObject instanceof MiningResult)
                      {
                        // m_mdMR always follows the tree selection. When nothing or a
                        // non-MiningResult node is selected it becomes null, and moveDataToStore
                        // then removes every MiningResult and adds none.
                        m_mdMR = (MiningResult) mdSelectedObject;
                        m_pnlMRInfo.setMiningResult(m_mdMR);
                        return;
                      }
                  }
            m_mdMR = null;
            m_pnlMRInfo.setMiningResult(null);
          }
        catch (MdException mde)
          { MessageUtil.displayMetadataExceptionMessage(mde,"Accessing"); }
        catch (RemoteException re)
          { Workspace.handleRemoteException(re); }
     }

     /** Listener for the mining result selector tree */
    protected class cTreeSelectionListener implements TreeSelectionListener
      {
        public void valueChanged(TreeSelectionEvent event)
          {
              // Selection changes made while listening is off, as in moveDataToView, do not mark
              // the tab as changed.
              if (isListeningForChanges())
                {
                  updateInfoPanel();
                  setDataChanged(true);
                }
          }


     }

 }
