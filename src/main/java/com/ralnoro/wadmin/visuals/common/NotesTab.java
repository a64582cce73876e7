/*
 * Shows an object's private note in an editable, wrapping text area and the names of its other
 * notes in a read-only list, split vertically. The constructor builds and lays out the widgets.
 * moveDataToView fills them from the object, and moveDataToStore writes only the private note
 * back, and only when its text differs from the stored one.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;

/** The Notes tab: the object's private note (edited here) and the names of its other notes. */
public class NotesTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(NotesTab.class);

    private final IComplexPersistableObject m_object;
    private WATextArea m_txtNote;
    private DefaultListModel m_mdlNotes;

    public NotesTab(IComplexPersistableObject object)
    {
        m_object = object;
        setName(bundle.getString("NotesTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_txtNote = new WATextArea();
        m_txtNote.setLineWrap(true);
        m_mdlNotes = new DefaultListModel();
        // Only the text area reports edits, since the notes list is display-only.
        listenForDataChangesTo(m_txtNote);
    }

    protected void layoutWidgets()
    {
        JScrollPane scrNote = new JScrollPane(m_txtNote);
        scrNote.setBorder(BorderFactory.createTitledBorder(bundle.getString("NotesTab.PrivateNote.txt")));
        JPanel pnlNotes = new JPanel(new BorderLayout());
        pnlNotes.setBorder(BorderFactory.createTitledBorder(bundle.getString("NotesTab.Notes.txt")));
        pnlNotes.add(new JScrollPane(new JList(m_mdlNotes)), BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrNote, pnlNotes);
        // 0.7 gives the private note seven tenths of any extra height when the split pane is
        // resized.
        split.setResizeWeight(0.7);
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    public void moveDataToView()
    {
        // Listening is off while the widgets are filled and back on at the end, so loading the
        // object's note is not taken as a user's edit.
        setListeningForChanges(false);
        m_txtNote.setText(m_object.getPrivateNote() != null ? m_object.getPrivateNote() : "");
        m_mdlNotes.clear();
        INote[] aNotes = m_object.getNotes();
        // A null notes array leaves the list empty instead of failing.
        for (int i = 0; aNotes != null && i < aNotes.length; i++)
            m_mdlNotes.addElement(aNotes[i].getName());
        setListeningForChanges(true);
    }

    public void moveDataToStore()
    {
        String sNote = m_txtNote.getText();
        // A null stored note counts as empty, so saving an untouched empty area does not replace
        // null with an empty string.
        if (!sNote.equals(m_object.getPrivateNote() != null ? m_object.getPrivateNote() : ""))
            m_object.setPrivateNote(sNote);
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_txtNote.setEditable(bEditable);
    }
}
