package com.ralnoro.etl.models;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.etl.models.data.IFolder;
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

    /** The repository folder the object is kept in; null when it is in none. */
    IFolder getFolder();

    void setFolder(IFolder folder);

    /** The path of the object in the repository folders, e.g. "SBIP://Foundation/Shared Data/Cube(Cube)". */
    String getSBIPUrl() throws MdException;
}
