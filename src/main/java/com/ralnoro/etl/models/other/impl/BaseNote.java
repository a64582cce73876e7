/*
 * Holds a note's text and stores it as an OMR Document whose single Notes entry is a TextStore
 * holding the text as html. setText is undoable and fires change events. loadFromOMR reads the
 * first stored note back through setText, and getOMRLoadTemplateMap adds the Notes association so
 * that data is fetched when the note is loaded.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.services.information.metadata.OMRNote;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseNote extends AbstractComplexPersistableObject implements INote {

    private String m_sText = "";

    public BaseNote(String sID, IModel model) {
        super(sID, model);
    }

    @Override
    public String getText() {
        return m_sText;
    }

    @Override
    public void setText(String sText) {
        // Null is rejected, so m_sText is never null when the equals check below runs.
        if (sText == null)
            throw new IllegalArgumentException("Text must not be null");
        if (m_sText.equals(sText))
            return;

        if (isUndoSupported())
            undoableEditHappened(new SetTextUndoable(m_sText, sText));

        m_sText = sText;
        fireModelChangedEvent("Note:TextChanged", null);
    }

    @Override
    public String getOMRType() {
        return "Document";
    }

    @Override
    public String getPublicType() {
        return "Note";
    }

    @Override
    public UsageVersion getArchitectureVersionNumber() {
        return OMRNote.CURRENT_VERSION;
    }

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        // An unchanged note skips all writing.
        if (!isChanged())
            return;

        super.saveToOMR(omr);

        Document mdoc = (Document) omr.acquireOMRObject(this);
        mdoc.setPublicType("Note");
        mdoc.setUsageVersion(OMRNote.CURRENT_VERSION.encode());
        mdoc.setTextRole(getTextRole());

        // Each save creates a new TextStore with a fresh ID and replaces everything in the Notes
        // list, so the document ends with exactly one note.
        TextStore mtxt = (TextStore) omr.acquireOMRObject(createIDForNewObject(), "TextStore");

        mtxt.setName(getName());
        mtxt.setTextRole(getTextRole());
        mtxt.setTextType("html");
        mtxt.setStoredText(m_sText);

        List lNotes = mdoc.getNotes(false);
        lNotes.clear();
        lNotes.add(mtxt);

        setChanged(false);
    }

    @Override
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);

        Document mdoc = (Document) omr.acquireOMRObject(this);

        List lNotes = mdoc.getNotes();

        // Only the first note is read; an empty list leaves the current text in place.
        if (!lNotes.isEmpty()) {
            TextStore mtxt = (TextStore) lNotes.get(0);

            setText(mtxt.getStoredText());
        }

        // setText marks the object as changed, so the flag is reset once loading is done.
        setChanged(false);
    }

    @Override
    public Map getOMRLoadTemplateMap() {
        // Expects the parent map to hold a list for "Document" already. Appending "Notes" makes
        // the load fetch the associations that loadFromOMR reads.
        Map map = super.getOMRLoadTemplateMap();
        List lAssociations = (List) map.get(getOMRType());
        lAssociations.add("Notes");

        return map;
    }

    /**
     * The same text role is written to both the Document and its TextStore.
     */
    public static String getTextRole() {
        return "Note";
    }

    /**
     * Undo and redo restore the text through setText, which fires the change event again.
     */
    private class SetTextUndoable extends AbstractUndoableEdit {

        private String m_oldText;
        private String m_newText;


        public SetTextUndoable(String oldText, String newText) {
            m_oldText = oldText;
            m_newText = newText;
        }

        @Override
        public void undo() {
            super.undo();

            setText(m_oldText);
        }

        @Override
        public void redo() {
            super.redo();
            setText(m_newText);
        }

    }

}
