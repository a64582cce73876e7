/*
 * Wraps one WAPanel with an OK, Cancel, Apply and Help button row, and routes every way of closing
 * through onOK or onCancel, which decide whether to dispose. The buttons are rebuilt each time
 * initialize runs. The button visibility flags and the edit state are stored in fields and
 * reapplied by updateButtons, so they can be set before or after the panel. The dialog keeps its
 * own changed flag next to the panel's and pushes it into the panel before storing. Escape and the
 * window's close box both behave as Cancel.
 */
package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.undo.UndoManager;

import com.ralnoro.metadata.remote.MdException;

/**
 * The designer's OK/Cancel dialog around one WAPanel (the main panel). Showing it moves the
 * panel's data to the view; OK checks the input (validateData), stores it (doDataExchange(true))
 * and closes with return value 1; Cancel or closing the window returns CANCEL_OPTION. Apply
 * stores without closing. Ctrl+Z and Ctrl+Y undo and redo through the undo manager given.
 */
public class WAStandardDialog extends JDialog
{
    /** getReturnValue after OK. */
    public static final int OK_OPTION = 1;
    /** getReturnValue after Cancel or closing the window. */
    public static final int CANCEL_OPTION = 2;

    protected WAPanel m_pnlMain;
    protected JButton m_btnOk;
    protected JButton m_btnCancel;
    protected JButton m_btnApply;
    protected JButton m_btnHelp;
    /**
     * Starts as CANCEL_OPTION, so any close other than a successful OK reports cancel.
     */
    protected int m_eReturnValue = CANCEL_OPTION;

    private boolean m_bEditable = true;
    /**
     * Set through setDataChanged; before a store it is copied into the panel, so the panel writes
     * even when its own listeners saw no edit.
     */
    private boolean m_bDataChanged;
    private String m_sHelpProduct;
    private String m_sHelpTopic;
    private UndoManager m_undoManager;
    private boolean m_bOKVisible = true;
    private boolean m_bCancelVisible = true;
    /**
     * Apply and Help start hidden, OK and Cancel start shown.
     */
    private boolean m_bApplyVisible;
    private boolean m_bHelpVisible;
    /**
     * One action serves both the OK button and the panel's default action; the dialog is disposed
     * only when onOK returns true, so failed validation keeps it open.
     */
    private final Action m_actOK = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (onOK())
                dispose();
        }
    };

    public WAStandardDialog(Frame owner, String sTitle, boolean bModal)
    {
        super(owner, sTitle, bModal);
        init();
    }

    public WAStandardDialog(Dialog owner, String sTitle, boolean bModal)
    {
        super(owner, sTitle, bModal);
        init();
    }

    public WAStandardDialog(Window owner, String sTitle, boolean bModal)
    {
        // This Window constructor takes a modality type, so the boolean maps to APPLICATION_MODAL
        // or MODELESS.
        super(owner, sTitle, bModal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        init();
    }

    /** A dialog of the workspace, owned by the window in front. */
    public WAStandardDialog(Workspace workspace, String sTitle, boolean bModal)
    {
        // The owner is whichever window is active when the dialog is built.
        this(activeWindow(), sTitle, bModal);
    }

    public WAStandardDialog(Workspace workspace, String sTitle, boolean bModal, WAPanel pnlMain)
    {
        this(activeWindow(), sTitle, bModal, pnlMain);
    }

    private static Window activeWindow()
    {
        return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }

    public WAStandardDialog(Frame owner, String sTitle, boolean bModal, WAPanel pnlMain)
    {
        this(owner, sTitle, bModal);
        // Runs after init, so the key bindings already exist when initialize builds the content.
        setMainPanel(pnlMain);
    }

    public WAStandardDialog(Window owner, String sTitle, boolean bModal, WAPanel pnlMain)
    {
        this(owner, sTitle, bModal);
        setMainPanel(pnlMain);
    }

    private void init()
    {
        // Closing the window does nothing by itself; the listener below runs onCancel and disposes
        // only when it returns true.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                if (onCancel())
                    dispose();
            }
        });
        JComponent root = getRootPane();
        // Bound WHEN_IN_FOCUSED_WINDOW so Escape cancels whichever child has the focus.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "WACancel");
        root.getActionMap().put("WACancel", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (onCancel())
                    dispose();
            }
        });
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), "WAUndo");
        root.getActionMap().put("WAUndo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ignored when no undo manager is set or there is nothing to undo; the canUndo
                // check keeps undo from throwing CannotUndoException.
                if (m_undoManager != null && m_undoManager.canUndo())
                    m_undoManager.undo();
            }
        });
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK), "WARedo");
        root.getActionMap().put("WARedo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (m_undoManager != null && m_undoManager.canRedo())
                    m_undoManager.redo();
            }
        });
    }

    /** Makes the panel the dialog's content and lays the dialog out (initialize). */
    public void setMainPanel(WAPanel pnlMain)
    {
        m_pnlMain = pnlMain;
        // Calling this again rebuilds the whole content, so the earlier button objects are
        // replaced.
        initialize();
    }

    public WAPanel getMainPanel()
    {
        return m_pnlMain;
    }

    /**
     * Lays out the main panel above the button row, and makes OK the panel's default action and
     * the dialog's default button.
     */
    protected void initialize()
    {
        // Clears the old panel and button row so repeated calls don't stack them.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        if (m_pnlMain != null)
        {
            m_pnlMain.setBorder(new EmptyBorder(8, 8, 8, 8));
            getContentPane().add(m_pnlMain, BorderLayout.CENTER);
            // Enter or a double click handled by the panel runs the same OK path as the button.
            m_pnlMain.setDefaultAction(m_actOK);
        }
        JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // The OK and Cancel captions come from the look and feel when it defines them; Apply and
        // Help have fixed captions.
        m_btnOk = new JButton(UIManagerText("OptionPane.okButtonText", "OK"));
        m_btnOk.addActionListener(m_actOK);
        m_btnCancel = new JButton(UIManagerText("OptionPane.cancelButtonText", "Cancel"));
        m_btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (onCancel())
                    dispose();
            }
        });
        m_btnApply = new JButton("Apply");
        m_btnApply.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onApply();
            }
        });
        m_btnHelp = new JButton("Help");
        m_btnHelp.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Shows the resolved help product and topic, which may come from the panel when
                // the dialog has none of its own.
                JOptionPane.showMessageDialog(WAStandardDialog.this, "Help topic: " + getHelpProduct() + "/" + getHelpTopic(),
                                              getTitle(), JOptionPane.INFORMATION_MESSAGE);
            }
        });
        pnlButtons.add(m_btnOk);
        pnlButtons.add(m_btnCancel);
        pnlButtons.add(m_btnApply);
        pnlButtons.add(m_btnHelp);
        getContentPane().add(pnlButtons, BorderLayout.SOUTH);
        // Makes Enter in the dialog press OK.
        getRootPane().setDefaultButton(m_btnOk);
        // Applies visibility flags that may have been set before the buttons existed.
        updateButtons();
    }

    private static String UIManagerText(String sKey, String sDefault)
    {
        String s = javax.swing.UIManager.getString(sKey);
        return s != null ? s : sDefault;
    }

    private void updateButtons()
    {
        // The visibility setters can run before initialize has created any buttons; their flags
        // are kept and applied at the end of initialize.
        if (m_btnOk == null)
            return;
        m_btnOk.setVisible(m_bOKVisible);
        m_btnCancel.setVisible(m_bCancelVisible);
        m_btnApply.setVisible(m_bApplyVisible);
        m_btnHelp.setVisible(m_bHelpVisible);
        // A read-only dialog keeps Apply visible if so flagged but disables it.
        m_btnApply.setEnabled(m_bEditable);
    }

    /** Shows the dialog: the panel's data goes to the view first; a modal dialog blocks until closed. */
    public void show()
    {
        if (m_pnlMain == null)
            setMainPanel(new WAPanel());
        m_pnlMain.setEditable(m_bEditable);
        // A read failure has already been shown to the user by doDataExchange; the dialog is then
        // not displayed at all.
        if (!doDataExchange(false))
            return;
        pack();
        setLocationRelativeTo(getOwner());
        super.show();
    }

    /** OK: checks and stores the panel's data; true closes the dialog. */
    protected boolean onOK()
    {
        // The panel can refuse to close before any validation or storing happens.
        if (m_pnlMain != null && !m_pnlMain.canClose())
            return false;
        // Because of the short-circuit, invalid input is never stored, and a failed store leaves
        // the return value unchanged.
        if (validateData() && doDataExchange(true))
        {
            m_eReturnValue = OK_OPTION;
            if (m_pnlMain != null)
                m_pnlMain.onParentOK();
            return true;
        }
        return false;
    }

    /** Cancel: leaves the data as it was; true closes the dialog. */
    protected boolean onCancel()
    {
        // Stores nothing, but data already written by an earlier Apply stays written.
        m_eReturnValue = CANCEL_OPTION;
        return true;
    }

    /** Apply: checks and stores the data, and keeps the dialog open. */
    protected boolean onApply()
    {
        if (validateData() && doDataExchange(true))
        {
            // The panel's exchange does not clear its flag after storing, so it is cleared here; a
            // later OK with no new edits then writes nothing again.
            setDataChanged(false);
            return true;
        }
        return false;
    }

    public boolean validateData()
    {
        // With no panel there is nothing to check.
        return m_pnlMain == null || m_pnlMain.validateData();
    }

    /**
     * Moves the panel's data to the store (true) or to the view; metadata failures are shown to
     * the user and give false.
     */
    public boolean doDataExchange(boolean bSaveToStore)
    {
        if (m_pnlMain == null)
            return true;
        try
        {
            // A read-only dialog skips the store and reports success, so OK still closes it.
            if (bSaveToStore && !m_bEditable)
                return true;
            // For example, after setDataChanged(true) on the dialog with no user edits, OK still
            // makes the panel call moveDataToStore.
            if (bSaveToStore && m_bDataChanged)
                m_pnlMain.setDataChanged(true);
            return m_pnlMain.doDataExchange(bSaveToStore);
        }
        catch (MdException ex)
        {
            // Errors are shown here and turned into false. OK then keeps the dialog open, and show
            // then does not display it.
            MessageUtil.displayMetadataExceptionMessage(ex, bSaveToStore ? "Writing" : "Reading");
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        return false;
    }

    /** The button that closed the dialog: OK_OPTION (1) or CANCEL_OPTION. */
    public int getReturnValue()
    {
        return m_eReturnValue;
    }

    public boolean hasDataChanged()
    {
        // Either flag counts, so a change marked on the dialog alone still reports true.
        return m_bDataChanged || (m_pnlMain != null && m_pnlMain.hasDataChanged());
    }

    public void setDataChanged(boolean bChanged)
    {
        m_bDataChanged = bChanged;
        // Setting the panel's flag can fire its dataChanged property to listeners such as an
        // enclosing panel.
        if (m_pnlMain != null)
            m_pnlMain.setDataChanged(bChanged);
    }

    public boolean isEditable()
    {
        return m_bEditable;
    }

    /** A read-only dialog shows the data and stores nothing. */
    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
        if (m_pnlMain != null)
            m_pnlMain.setEditable(bEditable);
        // Reapplies the Apply button's enabled state to match.
        updateButtons();
    }

    public void setUndoManager(UndoManager undoManager)
    {
        // Read on each Ctrl+Z or Ctrl+Y, so it can be swapped while the dialog is open.
        m_undoManager = undoManager;
    }

    public UndoManager getUndoManager()
    {
        return m_undoManager;
    }

    public String getHelpProduct()
    {
        // The dialog's own value wins; when it is null the panel's value is used, so a null dialog
        // topic with a panel topic of "x" gives "x".
        return m_sHelpProduct != null || m_pnlMain == null ? m_sHelpProduct : m_pnlMain.getHelpProduct();
    }

    public void setHelpProduct(String sProduct)
    {
        m_sHelpProduct = sProduct;
    }

    public String getHelpTopic()
    {
        return m_sHelpTopic != null || m_pnlMain == null ? m_sHelpTopic : m_pnlMain.getHelpTopic();
    }

    public void setHelpTopic(String sTopic)
    {
        m_sHelpTopic = sTopic;
    }

    public void setOKButtonVisible(boolean bVisible)
    {
        m_bOKVisible = bVisible;
        updateButtons();
    }

    public void setCancelButtonVisible(boolean bVisible)
    {
        m_bCancelVisible = bVisible;
        updateButtons();
    }

    public void setApplyButtonVisible(boolean bVisible)
    {
        m_bApplyVisible = bVisible;
        updateButtons();
    }

    public void setHelpButtonVisible(boolean bVisible)
    {
        m_bHelpVisible = bVisible;
        updateButtons();
    }
}
