package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import com.ralnoro.metadata.remote.MdException;

/**
 * A panel of the designer's dialogs that edits data held elsewhere (metadata, a model). The
 * life of its data: populateStore reads what it needs, moveDataToView shows it, the user edits
 * (the fields it listens to mark it changed), validateData checks the input, and moveDataToStore
 * writes it back; doDataExchange runs these in order for the dialog holding the panel.
 */
public class WAPanel extends JPanel
{
    /** The property fired when the panel's changed flag changes. */
    public static final String DATA_CHANGED_PROPERTY = "dataChanged";

    private boolean m_bDataChanged;
    private boolean m_bListeningForChanges = true;
    private boolean m_bStorePopulated;
    private boolean m_bEditable = true;
    private String m_sHelpProduct;
    private String m_sHelpTopic;
    private Action m_actDefault;
    /** The undo manager the panel's edits go to (waum: set by setWAUndoManager). */
    protected WAUndoManager waum;

    private final ChangeNotifier m_notifier = new ChangeNotifier();

    /** Whether the panel has been put on the screen (its window made displayable) yet. */
    protected boolean m_bHasBeenShown;

    public WAPanel()
    {
    }

    public void addNotify()
    {
        super.addNotify();
        m_bHasBeenShown = true;
    }

    /** Creates the panel's widgets; subclasses call it from their constructors. */
    protected void initialize()
    {
    }

    /** Places the widgets made by initialize. */
    protected void layoutWidgets()
    {
    }

    /** Reads what the panel shows; the default has nothing to read. */
    public void populateStore() throws MdException, RemoteException
    {
        setStorePopulated(true);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
    }

    /** Whether the input may be stored; a subclass tells the user what is wrong. */
    public boolean validateData()
    {
        return true;
    }

    /**
     * Moves the data between the store and the view. To the view: populates the store when not
     * yet done, then shows the data with change listening off and clears the changed flag. To
     * the store: writes the data when it has changed. Returns true to go on.
     */
    public boolean doDataExchange(boolean bSaveToStore) throws MdException, RemoteException
    {
        if (bSaveToStore)
        {
            if (hasDataChanged())
                moveDataToStore();
            return true;
        }
        if (!isStorePopulated())
            populateStore();
        boolean bListening = isListeningForChanges();
        setListeningForChanges(false);
        try
        {
            moveDataToView();
        }
        finally
        {
            setListeningForChanges(bListening);
        }
        setDataChanged(false);
        return true;
    }

    /** Whether the dialog holding the panel may close now. */
    public boolean canClose()
    {
        return true;
    }

    /** Called after the dialog's OK has stored the data. */
    public void onParentOK()
    {
    }

    public boolean isStorePopulated()
    {
        return m_bStorePopulated;
    }

    public void setStorePopulated(boolean bPopulated)
    {
        m_bStorePopulated = bPopulated;
    }

    public boolean hasDataChanged()
    {
        return m_bDataChanged;
    }

    public void setDataChanged(boolean bChanged)
    {
        boolean bOld = m_bDataChanged;
        m_bDataChanged = bChanged;
        if (bOld != bChanged)
            firePropertyChange(DATA_CHANGED_PROPERTY, bOld, bChanged);
    }

    public boolean isListeningForChanges()
    {
        return m_bListeningForChanges;
    }

    public void setListeningForChanges(boolean bListening)
    {
        m_bListeningForChanges = bListening;
    }

    /**
     * Marks the panel changed whenever the user changes the component (text, check box, radio
     * button, combo box, list selection, or an inner panel's data) while listening is on.
     */
    public void listenForDataChangesTo(Component cmp)
    {
        if (cmp instanceof JTextComponent)
            ((JTextComponent) cmp).getDocument().addDocumentListener(m_notifier);
        else if (cmp instanceof AbstractButton)
            ((AbstractButton) cmp).addItemListener(m_notifier);
        else if (cmp instanceof JComboBox)
        {
            ((JComboBox) cmp).addItemListener(m_notifier);
            if (((JComboBox) cmp).isEditable())
            {
                Component editor = ((JComboBox) cmp).getEditor().getEditorComponent();
                if (editor instanceof JTextComponent)
                    ((JTextComponent) editor).getDocument().addDocumentListener(m_notifier);
            }
        }
        else if (cmp instanceof JList)
            ((JList) cmp).addListSelectionListener(m_notifier);
        else if (cmp instanceof WAPanel)
            cmp.addPropertyChangeListener(DATA_CHANGED_PROPERTY, m_notifier);
    }

    public boolean isEditable()
    {
        return m_bEditable;
    }

    public void setEditable(boolean bEditable)
    {
        m_bEditable = bEditable;
    }

    /** Re-enables the panel's actions from its state; subclasses add theirs. */
    protected void updateActions()
    {
    }

    /** Called when the view holding the panel becomes active (true) or inactive. */
    public void updateWorkspaceUIComponents(boolean bActive)
    {
    }

    /** Called when the panel's dialog closes: stores settings and lets go of listeners. */
    public void saveSettingsAndCleanUp()
    {
        setListeningForChanges(false);
    }

    public String getHelpProduct()
    {
        return m_sHelpProduct;
    }

    public void setHelpProduct(String sProduct)
    {
        m_sHelpProduct = sProduct;
    }

    public String getHelpTopic()
    {
        return m_sHelpTopic;
    }

    public void setHelpTopic(String sTopic)
    {
        m_sHelpTopic = sTopic;
    }

    /** The action a double click or Enter in the panel performs (the dialog's OK by default). */
    public Action getDefaultAction()
    {
        return m_actDefault;
    }

    public void setDefaultAction(Action actDefault)
    {
        m_actDefault = actDefault;
    }

    /** The undo manager the panel's edits go to; its own unless the dialog gave it a shared one. */
    public WAUndoManager getWAUndoManager()
    {
        if (waum == null)
            waum = new WAUndoManager();
        return waum;
    }

    public void setWAUndoManager(WAUndoManager undoManager)
    {
        waum = undoManager;
    }

    private class ChangeNotifier implements DocumentListener, ItemListener, ListSelectionListener, PropertyChangeListener
    {
        private void changed()
        {
            if (isListeningForChanges())
                setDataChanged(true);
        }

        public void insertUpdate(DocumentEvent e)
        {
            changed();
        }

        public void removeUpdate(DocumentEvent e)
        {
            changed();
        }

        public void changedUpdate(DocumentEvent e)
        {
            changed();
        }

        public void itemStateChanged(ItemEvent e)
        {
            changed();
        }

        public void valueChanged(ListSelectionEvent e)
        {
            if (!e.getValueIsAdjusting())
                changed();
        }

        public void propertyChange(PropertyChangeEvent e)
        {
            if (Boolean.TRUE.equals(e.getNewValue()))
                changed();
        }
    }
}
