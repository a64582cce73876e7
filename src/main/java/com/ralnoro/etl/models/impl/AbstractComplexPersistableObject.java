/*
 * Extends the persistable base with notes, documents, extended attributes, a private note and a
 * folder, and with their repository loading and saving. Loading runs the base first, then takes
 * the private note from the role-matched text store. It then splits the Documents association into
 * notes and documents by the kind of object each entry becomes, and reads the extensions and the
 * first tree as the folder. Saving mirrors this: it creates, updates or deletes the private note
 * store, rebuilds Documents from notes followed by documents, and writes the extensions. A
 * parameter container can also emit code that gives its parameters their default values.
 */
package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.TextStore;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A persistable object that also holds notes, documents, extended attributes and a private note.
 * Notes and documents are kept in the repository object's "Documents" association, extended
 * attributes in its "Extensions", and the private note as a text store of role "PrivateNote" in
 * its "Notes".
 */
public abstract class AbstractComplexPersistableObject extends AbstractPersistableObject
    implements IComplexPersistableObject
{
    /**
     * False by default; when true, getGeneratedDefaultParameterCode writes code even if the
     * segment does not ask for it.
     */
    private boolean m_bIgnoreCodeSegmentParameterSetting;

    /**
     * Marks the private note among the text stores in Notes; a store created on save also gets it
     * as its name.
     */
    private static final String PRIVATE_NOTE_ROLE = "PrivateNote";

    /**
     * Each list fires its own added and removed event types and is built with a different
     * ModelList save mode.
     */
    private ModelList m_lNotes;
    private ModelList m_lDocuments;
    private ModelList m_lExtendedAttributes;
    /**
     * Empty rather than null after construction and loading; setPrivateNote can store null, which
     * saveToOMR treats like empty.
     */
    private String m_sPrivateNote;
    private IFolder m_folder;

    public AbstractComplexPersistableObject(String sID, IModel model)
    {
        super(sID, model);
        m_lNotes = new ModelList(this, new String[] { "Object:NoteAdded", "Object:NoteRemoved" },
            ModelList.SAVE_CHANGED_OBJECTS);
        m_lDocuments = new ModelList(this, new String[] { "Object:DocumentAdded", "Object:DocumentRemoved" },
            ModelList.SAVE_REFERENCES_ONLY);
        m_lExtendedAttributes = new ModelList(this,
            new String[] { "Object:ExtendedAttributeAdded", "Object:ExtendedAttributeRemoved" },
            ModelList.SAVE_AS_OWNER_OF_OBJECTS);
        m_sPrivateNote = "";
    }

    public INote[] getNotes()
    {
        // A new array sized to the list, so changing it does not change the object; the List
        // getters return the live lists instead.
        return (INote[]) m_lNotes.toArray(new INote[m_lNotes.size()]);
    }

    public List getNotesList()
    {
        return m_lNotes;
    }

    public IDocument[] getDocuments()
    {
        return (IDocument[]) m_lDocuments.toArray(new IDocument[m_lDocuments.size()]);
    }

    public List getDocumentsList()
    {
        return m_lDocuments;
    }

    public IExtendedAttribute[] getExtendedAttributes()
    {
        return (IExtendedAttribute[]) m_lExtendedAttributes.toArray(
            new IExtendedAttribute[m_lExtendedAttributes.size()]);
    }

    public List getExtendedAttributesList()
    {
        return m_lExtendedAttributes;
    }

    public String getPrivateNote()
    {
        return m_sPrivateNote;
    }

    public void setPrivateNote(String sNote)
    {
        // This comparison handles null on both sides; an equal value fires no event and records no
        // undo.
        if (sNote == null ? m_sPrivateNote == null : sNote.equals(m_sPrivateNote))
        {
            return;
        }
        String sOld = m_sPrivateNote;
        m_sPrivateNote = sNote;
        // The event marks the object changed through the base and carries only the new value.
        fireModelChangedEvent("Object:PrivateNoteChanged", sNote);
        if (isUndoSupported())
        {
            undoableEditHappened(new SetPrivateNoteUndoable(sOld, sNote));
        }
    }

    /** The repository folder the object is kept in; null when it is in none. */
    public IFolder getFolder()
    {
        return m_folder;
    }

    public void setFolder(IFolder folder)
    {
        // Compared by identity; setting the same folder does nothing, and unlike the private note,
        // a folder change records no undo.
        if (folder == m_folder)
        {
            return;
        }
        m_folder = folder;
        fireModelChangedEvent("Object:FolderChanged", folder);
    }

    /**
     * The path of the object in the repository folders: the folder's path, the name and, in
     * parentheses, the public type; null when the object is in no folder.
     */
    public String getSBIPUrl() throws MdException
    {
        if (m_folder == null)
        {
            return null;
        }
        String sType = getPublicType();
        // With folder URL "/Shared/Jobs", name "Load" and type "Job" the result is
        // "/Shared/Jobs/Load(Job)"; with no public type it is "/Shared/Jobs/Load".
        return m_folder.getURLtoFolder() + "/" + getName() + (sType != null ? "(" + sType + ")" : "");
    }

    public boolean isChanged()
    {
        // The documents list is not consulted here, only the base state and the notes and extended
        // attribute lists.
        return super.isChanged() || m_lNotes.isChanged() || m_lExtendedAttributes.isChanged();
    }

    public Map getOMRLoadTemplateMap()
    {
        Map map = super.getOMRLoadTemplateMap();
        // The list the base put under this object's repository type; the three associations are
        // added so loadFromOMR below can read them.
        List lAssociations = (List) map.get(getOMRType());
        lAssociations.add("Notes");
        lAssociations.add("Documents");
        lAssociations.add("Extensions");
        return map;
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The base reads the name, description and user properties and clears the changed flag
        // before this class reads its parts.
        super.loadFromOMR(omr);
        Root mdo = omr.acquireOMRObject(this);

        // The private note is the text store of its role; other text stores are not ours.
        String sPrivate = "";
        List lTexts = mdo.getNotes();
        for (int i = 0; i < lTexts.size(); i++)
        {
            TextStore text = (TextStore) lTexts.get(i);
            // When several stores carry the role, the last one wins; saveToOMR picks the same one.
            if (PRIVATE_NOTE_ROLE.equals(text.getTextRole()))
            {
                sPrivate = text.getStoredText();
            }
        }
        // Set directly rather than through setPrivateNote, so loading fires no event and records
        // no undo.
        m_sPrivateNote = sPrivate == null ? "" : sPrivate;

        // Notes and documents share the Documents association; notes are the INote objects.
        List lNotes = new ArrayList();
        List lDocuments = new ArrayList();
        List lDocs = mdo.getDocuments();
        for (int i = 0; i < lDocs.size(); i++)
        {
            Root mdoDoc = (Root) lDocs.get(i);
            // Each entry is turned into a model object only to test its kind; the lists receive
            // the raw repository entries.
            IPersistableObject obj = (IPersistableObject) omr.acquireObject(mdoDoc);
            if (obj instanceof INote)
            {
                lNotes.add(mdoDoc);
            }
            else
            {
                lDocuments.add(mdoDoc);
            }
        }
        m_lNotes.loadFromOMR(omr, lNotes);
        m_lDocuments.loadFromOMR(omr, lDocuments);
        m_lExtendedAttributes.loadFromOMR(omr, mdo.getExtensions());

        List lTrees = mdo.getTrees();
        // Only the first tree counts; with none the object has no folder.
        m_folder = lTrees.isEmpty() ? null : (IFolder) omr.acquireObject((Root) lTrees.get(0));
        // Cleared again after this class's parts are read, so the object counts as unchanged right
        // after loading.
        setChanged(false);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The base first writes the name, description and user properties and deletes the objects
        // removed from this one.
        super.saveToOMR(omr);
        Root mdo = omr.acquireOMRObject(this);

        List lTexts = mdo.getNotes();
        TextStore textPrivate = null;
        for (int i = 0; i < lTexts.size(); i++)
        {
            TextStore text = (TextStore) lTexts.get(i);
            if (PRIVATE_NOTE_ROLE.equals(text.getTextRole()))
            {
                textPrivate = text;
            }
        }
        // A non-empty note reuses the role-matched store or creates one with a new id, the role as
        // name and role, and text type "text".
        if (m_sPrivateNote != null && m_sPrivateNote.length() > 0)
        {
            if (textPrivate == null)
            {
                textPrivate = (TextStore) omr.acquireOMRObject(createIDForNewObject(), "TextStore");
                textPrivate.setName(PRIVATE_NOTE_ROLE);
                textPrivate.setTextRole(PRIVATE_NOTE_ROLE);
                textPrivate.setTextType("text");
                lTexts.add(textPrivate);
            }
            textPrivate.setStoredText(m_sPrivateNote);
        }
        else if (textPrivate != null)
        {
            // An empty or null note removes an existing store from the list and deletes it from
            // the repository.
            lTexts.remove(textPrivate);
            omr.deleteOMRObject(textPrivate.getFQID(), "TextStore");
        }

        List lDocs = new ArrayList();
        // Notes and documents are written into one association, notes first, replacing whatever it
        // held; loadFromOMR splits them again by kind.
        m_lNotes.saveToOMR(omr, lDocs);
        List lOnlyDocs = new ArrayList();
        m_lDocuments.saveToOMR(omr, lOnlyDocs);
        lDocs.addAll(lOnlyDocs);
        List lMdoDocs = mdo.getDocuments();
        lMdoDocs.clear();
        lMdoDocs.addAll(lDocs);

        m_lExtendedAttributes.saveToOMR(omr, mdo.getExtensions());

        if (m_folder != null)
        {
            List lTrees = mdo.getTrees();
            Root mdoFolder = omr.acquireOMRObject(m_folder);
            // A folder already among the trees leaves them as they are; otherwise the trees are
            // replaced by this folder alone, and with no folder they are left untouched.
            if (!lTrees.contains(mdoFolder))
            {
                lTrees.clear();
                lTrees.add(mdoFolder);
            }
        }
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Extended attributes are removed only for saved objects; the base then deletes the
        // properties and the object itself.
        if (!isNew())
        {
            m_lExtendedAttributes.deleteFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        // Besides this object's own id, only the extended attributes are remapped here, not notes
        // or documents.
        for (int i = 0; i < m_lExtendedAttributes.size(); i++)
        {
            ((IPersistableObject) m_lExtendedAttributes.get(i)).updateIDs(mapIDs);
        }
    }

    /**
     * Undo and redo go back through setPrivateNote, so listeners see the change again;
     * AbstractUndoableEdit's undo and redo throw when the edit is not in a state to be undone or
     * redone.
     */
    private class SetPrivateNoteUndoable extends AbstractUndoableEdit
    {
        private String m_sOld;
        private String m_sNew;

        SetPrivateNoteUndoable(String sOld, String sNew)
        {
            m_sOld = sOld;
            m_sNew = sNew;
        }

        public void undo()
        {
            super.undo();
            setPrivateNote(m_sOld);
        }

        public void redo()
        {
            super.redo();
            setPrivateNote(m_sNew);
        }
    }

    /** Whether the default parameter code is written whatever the code segment's setting. */
    public void setIgnoreCodeSegmentParameterSetting(boolean bIgnore)
    {
        // Kept only in memory; it is neither saved nor loaded by this class.
        m_bIgnoreCodeSegmentParameterSetting = bIgnore;
    }

    /**
     * When the code segment asks for them (or the object ignores the segment's setting), the default
     * values of the object's parameters: each parameter that has a default is made global and gets
     * it unless it already has a value.
     */
    public ICodeSegment getGeneratedDefaultParameterCode(ICodeSegment codeSegment) throws CodegenException,
        MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The segment is returned untouched when the object is not a parameter container, or when
        // neither the segment nor this object's flag asks for the code.
        if (!(this instanceof IParametersContainer) || (!m_bIgnoreCodeSegmentParameterSetting && !codeSegment.isGenerateParameterDefaultSetting()))
        {
            return codeSegment;
        }
        IPromptDefinitionValue[] aParameters = ((IParametersContainer) this).getParameters();
        for (int i = 0; aParameters != null && i < aParameters.length; i++)
        {
            // Parameters with no default set, or with a null default, get no code.
            if (!aParameters[i].isDefaultValueSet() || aParameters[i].getDefaultValue() == null)
            {
                continue;
            }
            String sName = aParameters[i].getName();
            // Double quotes are doubled so the value stays inside its quoted literal: a default of
            // a"b becomes a""b.
            String sValue = String.valueOf(aParameters[i].getDefaultValue()).replaceAll("\"", "\"\"");
            // For parameter X with default 5 this appends "%global X;", a data step holding if
            // symget("X") = "" then call symputx("X", "5", "G");, and "run;", so a value already
            // set is kept.
            codeSegment.addSourceCode("%global ").addSourceCode(sName).addSourceCode(";\n");
            codeSegment.addSourceCode("data _null_;\n").indent();
            codeSegment.addSourceCode("if symget(\"").addSourceCode(sName)
                .addSourceCode("\") = \"\" then call symputx(\"").addSourceCode(sName).addSourceCode("\", \"")
                .addSourceCode(sValue).addSourceCode("\", \"G\");\n");
            // Ends the indent begun with the data step, so the next parameter's code starts at the
            // outer level.
            codeSegment.unIndent().addSourceCode("run;\n\n");
        }
        return codeSegment;
    }
}
