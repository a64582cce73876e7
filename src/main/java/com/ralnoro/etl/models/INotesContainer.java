package com.ralnoro.etl.models;

import com.ralnoro.etl.models.other.INote;

/**
 * An object that holds notes (documentation) and a private note.
 */
public interface INotesContainer
{
	INote[] getNotes();

	String getPrivateNote();
}
