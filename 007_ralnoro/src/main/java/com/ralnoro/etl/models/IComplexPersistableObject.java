package com.ralnoro.etl.models;

import java.util.List;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.other.IExtendedAttribute;
/**
 * A persistable object that also holds notes, documents and extended attributes.
 */
public interface IComplexPersistableObject extends IPersistableObject, INotesContainer
{
    IExtendedAttribute[] getExtendedAttributes();

    List getExtendedAttributesList();

    List getNotesList();

    IDocument[] getDocuments();

    List getDocumentsList();

    void setPrivateNote(String sNote);
}
