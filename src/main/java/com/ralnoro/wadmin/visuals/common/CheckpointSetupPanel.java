/*
 * Lets a job's alternate temporary library and checkpoint state library be picked from the default
 * repository's SAS libraries. Both combo boxes hold an empty item at index 0, meaning no library,
 * followed by the libraries in m_lLibraries order, so item i+1 stands for library i.
 * moveDataToView reads the libraries through its own object store and selects the job's current
 * ones. moveDataToStore turns the selected items back into ILibrary objects of the job's model,
 * and saveSettingsAndCleanUp disposes the store.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

/**
 * The restart-point setup of a job: the library that holds the job's temporary tables while it
 * can be restarted, and the library that holds its checkpoint state, chosen among the
 * repository's libraries.
 */
public class CheckpointSetupPanel extends WAPanel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(CheckpointSetupPanel.class);

    private final IJob m_job;
    private final JComboBox m_cmbTemporary = new JComboBox();
    private final JComboBox m_cmbState = new JComboBox();
    /** The repository's libraries (Root), in the order of the combo boxes' items after the empty one. */
    private final List m_lLibraries = new ArrayList();
    /**
     * Made in moveDataToView, which reads the libraries into it, and disposed in
     * saveSettingsAndCleanUp.
     */
    private MdObjectStore m_store;

    public CheckpointSetupPanel(IJob job)
    {
        m_job = job;
        setLayout(new GridBagLayout());
        add(new JLabel(bundle.getString("CheckpointSetupPanel.TemporaryLibrary.txt")),
            new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        add(m_cmbTemporary, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        add(new JLabel(bundle.getString("CheckpointSetupPanel.StateLibrary.txt")),
            new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        add(m_cmbState, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        listenForDataChangesTo(m_cmbTemporary);
        listenForDataChangesTo(m_cmbState);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        m_store = Workspace.getMdFactory().createObjectStore();
        m_lLibraries.addAll(Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(
            m_store, Workspace.getWorkspace().getDefaultRepository().getFQID(), "SASLibrary", 0, null));
        // Index 0 of each combo box means no library.
        m_cmbTemporary.addItem("");
        m_cmbState.addItem("");
        for (int i = 0; i < m_lLibraries.size(); i++)
        {
            String sName = ((Root) m_lLibraries.get(i)).getName();
            m_cmbTemporary.addItem(sName);
            m_cmbState.addItem(sName);
        }
        // If the job's temporary library is the third library read (list index 2), its item is at
        // index 3.
        m_cmbTemporary.setSelectedIndex(indexOf(m_job.getAlternateTemporaryLibrary()));
        m_cmbState.setSelectedIndex(indexOf(m_job.getCheckpointStateLibrary()));
    }

    private int indexOf(ILibrary library) throws RemoteException
    {
        // Compares the library's id with each library's FQID. A null library, or one not found,
        // gives 0, the empty item.
        for (int i = 0; library != null && i < m_lLibraries.size(); i++)
            if (((Root) m_lLibraries.get(i)).getFQID().equals(library.getID()))
                return i + 1;
        return 0;
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        m_job.setAlternateTemporaryLibrary(libraryAt(m_cmbTemporary.getSelectedIndex()));
        m_job.setCheckpointStateLibrary(libraryAt(m_cmbState.getSelectedIndex()));
    }

    private ILibrary libraryAt(int iItem) throws MdException, RemoteException
    {
        // Both 0 (the empty item) and -1 (nothing selected) clear the job's library.
        if (iItem <= 0)
            return null;
        // Item 3 stands for m_lLibraries.get(2); the job model's object factory turns that
        // repository object into a model library.
        return (ILibrary) m_job.getModel().getObjectFactory().createObjectFromOMRObject((Root) m_lLibraries.get(iItem - 1));
    }

    public void saveSettingsAndCleanUp()
    {
        super.saveSettingsAndCleanUp();
        try
        {
            // The store is null when moveDataToView never ran.
            if (m_store != null)
                m_store.dispose();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
    }
}
