package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;

/**
 * A wizard of pages (WAPropertyTab) the user goes through with Back and Next along the
 * transitions of its wizard model; Finish is offered on the pages added as last. The pages share
 * wizard data: "OBJECTSTORE" is the metadata store the new objects are made in and "REPOSITORY"
 * the repository they go to. Finish stores every page's data and writes the store to the
 * repository; Cancel throws the store away.
 */
public class WAWizardDialog extends JDialog
{
    private final WATransitionWizardModel m_model = new WATransitionWizardModel();
    private final Map m_mData = new HashMap();
    private final Map m_mTabs = new LinkedHashMap();
    private final Map m_mTitles = new HashMap();
    private final Map m_mIcons = new HashMap();
    private final List m_lLastTabs = new ArrayList();
    private final List m_lHistory = new ArrayList();
    private final CardLayout m_cards = new CardLayout();
    private final JPanel m_pnlPages = new JPanel(m_cards);
    private final JLabel m_lblTitle = new JLabel();
    private final JLabel m_lblDescription = new JLabel();
    private final JButton m_btnBack = new JButton("< Back");
    private final JButton m_btnNext = new JButton("Next >");
    private final JButton m_btnFinish = new JButton("Finish");
    private final JButton m_btnCancel = new JButton("Cancel");
    private String m_sCurrent;
    private int m_eReturnValue = WAStandardDialog.CANCEL_OPTION;

    /** A wizard of the workspace, owned by the window in front. */
    public WAWizardDialog(Workspace workspace, String sTitle)
    {
        this(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), sTitle);
    }

    public WAWizardDialog(Window owner, String sTitle)
    {
        super(owner, sTitle, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                onCancel();
            }
        });
        try
        {
            MdObjectStore store = Workspace.getMdFactory().createObjectStore();
            m_mData.put("OBJECTSTORE", store);
            m_mData.put("REPOSITORY", Workspace.getWorkspace().getDefaultRepository());
        }
        catch (MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, "Accessing");
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }

        JPanel pnlHeader = new JPanel(new BorderLayout());
        m_lblTitle.setFont(m_lblTitle.getFont().deriveFont(Font.BOLD));
        pnlHeader.add(m_lblTitle, BorderLayout.NORTH);
        pnlHeader.add(m_lblDescription, BorderLayout.CENTER);
        pnlHeader.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        m_pnlPages.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        pnlButtons.add(m_btnBack);
        pnlButtons.add(m_btnNext);
        pnlButtons.add(m_btnFinish);
        pnlButtons.add(m_btnCancel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pnlHeader, BorderLayout.NORTH);
        getContentPane().add(m_pnlPages, BorderLayout.CENTER);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);

        m_btnBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onBack();
            }
        });
        m_btnNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onNext();
            }
        });
        m_btnFinish.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onFinish();
            }
        });
        m_btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCancel();
            }
        });
    }

    /** The wizard model the plug-in adds its transitions to. */
    public WATransitionWizardModel getWizardModel()
    {
        return m_model;
    }

    public void addTab(String sTitle, String sId, WAPropertyTab tab, String sGifName, Icon icon)
    {
        addTab(sTitle, sId, tab, sGifName, icon, false);
    }

    /**
     * Adds a page under the id (the transitions name pages by id); the first page added is the
     * one the wizard starts on; a last page offers Finish. The gif name is the page's picture
     * file; the icon shown is the one given.
     */
    public void addTab(String sTitle, String sId, WAPropertyTab tab, String sGifName, Icon icon, boolean bLast)
    {
        m_mTabs.put(sId, tab);
        m_mTitles.put(sId, sTitle);
        m_mIcons.put(sId, icon);
        if (bLast)
            m_lLastTabs.add(sId);
        m_pnlPages.add(tab, sId);
        if (m_sCurrent == null)
            m_sCurrent = sId;
    }

    public Object getWizardData(String sKey)
    {
        return m_mData.get(sKey);
    }

    public void addWizardData(String sKey, Object value)
    {
        m_mData.put(sKey, value);
    }

    /**
     * Makes the new object's id one of the repository's. The repository stand-in holds one
     * repository, in which new objects already get their ids, so the id stays as it is.
     */
    public void fixupID(CMetadata mdo, String sRepositoryFQID)
    {
    }

    /** WAStandardDialog.OK_OPTION after Finish, else CANCEL_OPTION. */
    public int getReturnValue()
    {
        return m_eReturnValue;
    }

    /** Shows the first page; a modal wizard returns when finished or cancelled. */
    public void show()
    {
        if (m_sCurrent == null || !enterPage(m_sCurrent))
        {
            close();
            return;
        }
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }

    private WAPropertyTab getTab(String sId)
    {
        return (WAPropertyTab) m_mTabs.get(sId);
    }

    /** Moves the page's data to its view and shows it. */
    private boolean enterPage(String sId)
    {
        WAPropertyTab tab = getTab(sId);
        m_sCurrent = sId;
        m_cards.show(m_pnlPages, sId);
        m_lblTitle.setText((String) m_mTitles.get(sId));
        m_lblTitle.setIcon((Icon) m_mIcons.get(sId));
        m_lblDescription.setText(tab instanceof WsDescriptionWizardTab ? ((WsDescriptionWizardTab) tab).getDescription() : "");
        boolean bOk = exchange(tab, false);
        m_btnBack.setEnabled(!m_lHistory.isEmpty());
        m_btnNext.setEnabled(m_model.getTransition(sId, WATransitionWizardModel.NEXT) != null);
        m_btnFinish.setEnabled(m_lLastTabs.contains(sId));
        getRootPane().setDefaultButton(m_btnNext.isEnabled() ? m_btnNext : m_btnFinish);
        return bOk;
    }

    private boolean exchange(WAPropertyTab tab, boolean bSave)
    {
        try
        {
            return tab.doDataExchange(bSave);
        }
        catch (MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, bSave ? "Writing" : "Reading");
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return false;
    }

    /** Leaving a page forward: its input is checked and kept. */
    private boolean leavePage()
    {
        WAPropertyTab tab = getTab(m_sCurrent);
        if (!tab.validateData())
            return false;
        tab.setDataChanged(true);
        return exchange(tab, true);
    }

    protected void onNext()
    {
        String sNext = m_model.getTransition(m_sCurrent, WATransitionWizardModel.NEXT);
        if (sNext == null || !leavePage())
            return;
        m_lHistory.add(m_sCurrent);
        enterPage(sNext);
    }

    protected void onBack()
    {
        if (m_lHistory.isEmpty())
            return;
        enterPage((String) m_lHistory.remove(m_lHistory.size() - 1));
    }

    /**
     * Finish: keeps the last page's data, then every page visited stores its data once more, in
     * order, now that the later pages' data is known (a new object goes into the folder chosen on
     * a later page); then the new objects are written to the repository.
     */
    protected void onFinish()
    {
        if (!leavePage())
            return;
        for (java.util.Iterator it = m_lHistory.iterator(); it.hasNext();)
        {
            if (!exchange(getTab((String) it.next()), true))
                return;
        }
        try
        {
            MdObjectStore store = (MdObjectStore) getWizardData("OBJECTSTORE");
            if (store != null)
                store.updatedMetadataAll();
        }
        catch (MdException ex)
        {
            MessageUtil.displayMetadataExceptionMessage(ex, "Writing");
            return;
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
            return;
        }
        m_eReturnValue = WAStandardDialog.OK_OPTION;
        close();
    }

    protected void onCancel()
    {
        m_eReturnValue = WAStandardDialog.CANCEL_OPTION;
        close();
    }

    private void close()
    {
        for (java.util.Iterator it = m_mTabs.values().iterator(); it.hasNext();)
            ((WAPropertyTab) it.next()).saveSettingsAndCleanUp();
        try
        {
            MdObjectStore store = (MdObjectStore) getWizardData("OBJECTSTORE");
            if (store != null)
                store.dispose();
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        dispose();
    }

    /** Makes the object the wizard creates its master object (wizard data "MASTEROBJECT"). */
    public void setMasterObject(CMetadata mdo)
    {
        addWizardData("MASTEROBJECT", mdo);
    }
}
