/*
 * Shows a metadata object's name and description as editable fields and, when the constructor
 * flags ask for them, its id, public type and dates as read-only fields. setMetadataObject sets
 * the object, moveDataToView copies its values into the fields, and moveDataToStore writes the
 * edited name and description back, skipping a value that did not change. validateData rejects a
 * blank name. getOwningTree finds the object's folder, falling back to the folder chosen on a
 * wizard when the panel sits in one. doDataExchange sends a save straight to moveDataToStore.
 */
package com.ralnoro.workspace.visuals;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAWizardDialog;

/**
 * The general properties of a metadata object: its name and description, and, when asked for,
 * its id, public type and its created and updated dates (read only).
 */
public class WAGeneralPanel extends WAPanel
{
    private final WATextField m_txtName = new WATextField(30);
    private final JTextArea m_txtDescription = new JTextArea(4, 30);
    private final WATextField m_txtId = new WATextField();
    private final WATextField m_txtType = new WATextField();
    private final WATextField m_txtDates = new WATextField();
    /**
     * The object being edited; it stays null until setMetadataObject is called, and while it is
     * null both moveDataToView and moveDataToStore return without doing anything.
     */
    private Root m_mdo;

    /**
     * A panel under the title (shown as its border); the flags show the object's id, its public
     * type, and its created and updated dates.
     */
    public WAGeneralPanel(String sTitle, boolean bShowId, boolean bShowType, boolean bShowDates)
    {
        setBorder(BorderFactory.createTitledBorder(sTitle));
        setLayout(new GridBagLayout());
        // Rows are numbered only for the fields that are actually added, so a hidden field leaves
        // no empty grid row; with only the id flag set, Id lands in row 2.
        int iRow = 0;
        iRow = addRow(iRow, "Name:", m_txtName, false);
        m_txtDescription.setLineWrap(true);
        m_txtDescription.setWrapStyleWord(true);
        iRow = addRow(iRow, "Description:", new JScrollPane(m_txtDescription), true);
        if (bShowId)
            iRow = addRow(iRow, "Id:", m_txtId, false);
        if (bShowType)
            iRow = addRow(iRow, "Type:", m_txtType, false);
        if (bShowDates)
            iRow = addRow(iRow, "Created / updated:", m_txtDates, false);
        // The three fields are made read only whether or not they are shown, so none of them ever
        // takes an edit.
        m_txtId.setBehavior(WATextField.BEHAVIOR_READ_ONLY);
        m_txtType.setBehavior(WATextField.BEHAVIOR_READ_ONLY);
        m_txtDates.setBehavior(WATextField.BEHAVIOR_READ_ONLY);
        // Only the name and description report changes, the same two values that moveDataToStore
        // writes back.
        listenForDataChangesTo(m_txtName);
        listenForDataChangesTo(m_txtDescription);
    }

    private int addRow(int iRow, String sLabel, java.awt.Component cmp, boolean bGrow)
    {
        // The label sits in column 0 with no weight, and the component in column 1 takes all extra
        // width; only a growing row (the description) also takes extra height and fills both ways.
        add(new JLabel(sLabel), new GridBagConstraints(0, iRow, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                                                       GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
        add(cmp, new GridBagConstraints(1, iRow, 1, 1, 1, bGrow ? 1 : 0, GridBagConstraints.NORTHWEST,
                                        bGrow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
                                        new Insets(2, 0, 2, 2), 0, 0));
        return iRow + 1;
    }

    public void setMetadataObject(Root mdo)
    {
        m_mdo = mdo;
        // The panel counts as populated exactly when it has an object to show.
        setStorePopulated(mdo != null);
    }

    public Root getMetadataObject()
    {
        return m_mdo;
    }

    /**
     * The folder the object is in: the object's first folder; for a new object on a wizard, the
     * folder chosen for it there (wizard data "GROUP"); else null.
     */
    public Tree getOwningTree() throws MdException, RemoteException
    {
        // An object that is already in folders answers with its first one; the wizard is consulted
        // only for an object with no folder, or when there is no object at all.
        if (m_mdo != null && !m_mdo.getTrees().isEmpty())
            return (Tree) m_mdo.getTrees().get(0);
        if (getTopLevelAncestor() instanceof WAWizardDialog)
        {
            Object group = ((WAWizardDialog) getTopLevelAncestor()).getWizardData("GROUP");
            if (group instanceof Tree)
                return (Tree) group;
        }
        return null;
    }

    public JTextComponent getNameComponent()
    {
        return m_txtName;
    }

    public JTextComponent getDescriptionComponent()
    {
        return m_txtDescription;
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_txtName.setEditable(bEditable);
        m_txtDescription.setEditable(bEditable);
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        if (m_mdo == null)
            return;
        m_txtName.setText(m_mdo.getName());
        // A null description shows as an empty field.
        m_txtDescription.setText(m_mdo.getDesc() != null ? m_mdo.getDesc() : "");
        m_txtId.setText(m_mdo.getFQID());
        m_txtType.setText(m_mdo.getPublicType());
        // The created and updated values are joined with " / " into the one read-only field.
        m_txtDates.setText(m_mdo.getMetadataCreated() + " / " + m_mdo.getMetadataUpdated());
    }

    /** Writes the name and description to the object (whether or not they changed). */
    public void moveDataToStore() throws MdException, RemoteException
    {
        if (m_mdo == null)
            return;
        // The name is compared after trimming, so "  Sales " against "Sales" writes nothing, while
        // "Sales2 " writes "Sales2". A null description counts as "", so an empty field leaves it
        // null.
        if (!m_txtName.getText().trim().equals(m_mdo.getName()))
            m_mdo.setName(m_txtName.getText().trim());
        String sOld = m_mdo.getDesc() != null ? m_mdo.getDesc() : "";
        if (!m_txtDescription.getText().equals(sOld))
            m_mdo.setDesc(m_txtDescription.getText());
    }

    public boolean doDataExchange(boolean bSaveToStore) throws MdException, RemoteException
    {
        // A save writes to the object directly and reports success without calling the superclass;
        // a load is left to the superclass.
        if (bSaveToStore)
        {
            moveDataToStore();
            return true;
        }
        return super.doDataExchange(false);
    }

    /** The name must not be empty. */
    public boolean validateData()
    {
        // A name of only spaces such as "   " counts as empty, and focus goes back to the name
        // field so it can be fixed.
        if (m_txtName.getText().trim().length() == 0)
        {
            MessageUtil.displayMessage("Enter a name.", JOptionPane.WARNING_MESSAGE);
            m_txtName.requestFocusInWindow();
            return false;
        }
        return true;
    }
}
