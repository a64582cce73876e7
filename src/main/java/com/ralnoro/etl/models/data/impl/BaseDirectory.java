/*
 * Holds one directory location as a persistable model object: a path name, a role string and a
 * relative flag. Each setter ignores a value equal to the current one, records an undoable edit
 * when undo is supported, then stores the value and fires a model-changed event. loadFromOMR
 * copies the three values from the repository's Directory object through those setters, and
 * saveToOMR writes them back only when the object is marked changed. The three private edit
 * classes restore old or new values by calling the same setters.
 */
package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IDirectory;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

/**
 *
 * This base class implements the IDirectory interface. This class represents
 * a directory location.
 *
 * @see IDirectory
 **/
public class BaseDirectory extends AbstractPersistableObject
	implements IDirectory
{
	/**
	 * Path text, copied to and from the repository unchanged.
	 */
	private String m_strDirectoryName;
	/**
	 * Kept as a boolean here but stored in the repository as an int, 1 for true and 0 for false.
	 */
	private boolean m_bRelative;
	private String m_strDirectoryRole;

	/**
	 * This is the primary constructor. It takes an identifier which represents
	 * the globally unique ID in the repository, and a model which represents
	 * the model that this object belongs in.
	 *
	 * @param sID
	 * @param model
	 */
	public BaseDirectory(String sID, IModel model)
	{
        super(sID, model);
        // The setters call equals on the current value, so starting from "" rather than null lets
        // the first set work; a first set to "/data" records an edit from "" to "/data".
        m_strDirectoryName = "";
        m_strDirectoryRole = "";
        m_bRelative = false;
	}

	public String getDirectoryName()
	{
	    return m_strDirectoryName;
	}

	public void setDirectoryName(String newDirectoryName)
	{
	    // Assigning the current value again returns here, leaving the undo history and listeners
	    // untouched.
	    if (m_strDirectoryName.equals(newDirectoryName))
	    {
            return;
        }

        if (isUndoSupported())
        {
            // The edit is built before the field is assigned, so it captures the prior value.
            undoableEditHappened(new SetDirectoryNameUndoable(m_strDirectoryName, newDirectoryName));
        }

        m_strDirectoryName = newDirectoryName;
        this.fireModelChangedEvent("IDirectory:DirectoryNameChanged", m_strDirectoryName);
	}

	public String getDirectoryRole()
	{
	    return m_strDirectoryRole;
	}

	public void setDirectoryRole(String newDirectoryRole)
	{
	    if (m_strDirectoryRole.equals(newDirectoryRole))
	    {
            return;
        }

        if (isUndoSupported())
        {
            undoableEditHappened(new SetDirectoryRoleUndoable(m_strDirectoryRole, newDirectoryRole));
        }

        m_strDirectoryRole = newDirectoryRole;
        this.fireModelChangedEvent("IDirectory:DirectoryRoleChanged", m_strDirectoryRole);
	}

	public boolean isRelative()
	{
	    return m_bRelative;
	}

	public void setRelative(boolean isRelative)
	{
	    if (m_bRelative == isRelative)
	    {
            return;
        }

        if (isUndoSupported())
        {
            undoableEditHappened(new SetRelativeUndoable(m_bRelative, isRelative));
        }

        m_bRelative = isRelative;
        // Listeners receive null rather than the new flag and must read isRelative() themselves.
        this.fireModelChangedEvent("IDirectory:Relativehanged", null);
	}

    /**
     * return the OMR type to be used when creating and looking up objects
     *
     * @return the type.
	 */
	public String getOMRType()
	{
		return "Directory";
	}


	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
	{
		super.loadFromOMR(omr);

		Directory mdoDirectory = (Directory) omr.acquireOMRObject(this);

		setDirectoryName(mdoDirectory.getDirectoryName());
		setDirectoryRole(mdoDirectory.getDirectoryRole());
		// Only 1 maps to true; 0 or any other value, such as 2, gives false.
		setRelative((mdoDirectory.getIsRelative() == 1) ? true : false);
	}


    public void saveToOMR (OMRAdapter omr) throws MdException, RemoteException
	{
		// An unchanged object makes no repository writes at all, not even for the base class
		// attributes.
		if (!isChanged())
		{
			return;
		}

		super.saveToOMR (omr);

	    Directory mdoDirectory = (Directory) omr.acquireOMRObject(this);
	    mdoDirectory.setDirectoryName(getDirectoryName());
	    mdoDirectory.setDirectoryRole(getDirectoryRole());
        // Mirrors the encoding in loadFromOMR, so a load after a save gives back the same flag.
        mdoDirectory.setIsRelative(isRelative() ? 1 : 0);
	}

	public Map getOMRLoadTemplateMap()
	{
        Map map = super.getOMRLoadTemplateMap();
	    // Takes the list the base class template holds under the "Directory" key, the same string
	    // getOMRType returns; adding to it in place is what puts DeployedComponents into the
	    // returned map.
	    List lAssociations = (List) map.get("Directory");
        lAssociations.add("DeployedComponents");
	    return map;
	}

    /**
     * Maintains undo and redo of the directory name.
     */
    private class SetDirectoryNameUndoable extends AbstractUndoableEdit
    {
        private String m_oldName;
        private String m_newName;

        public SetDirectoryNameUndoable(String oldName,
                                String newName)
        {
            this.m_oldName = oldName;
            this.m_newName = newName;
        }

        public void undo()
        {
            super.undo();
            // Undo goes through the public setter, so listeners get the same change event as for
            // an ordinary edit.
            BaseDirectory.this.setDirectoryName(m_oldName);
        }

        public void redo()
        {
            super.redo();
            BaseDirectory.this.setDirectoryName(m_newName);
        }
    }

    /**
     * Maintains undo and redo of the directory role.
     */
    private class SetDirectoryRoleUndoable extends AbstractUndoableEdit
    {
        private String m_oldRole;
        private String m_newRole;

        public SetDirectoryRoleUndoable(String oldRole,
                                String newRole)
        {
            this.m_oldRole = oldRole;
            this.m_newRole = newRole;
        }

        public void undo()
        {
            super.undo();
            // Restores the role through setDirectoryRole, which skips the event when the role
            // already matches.
            BaseDirectory.this.setDirectoryRole(m_oldRole);
        }

        public void redo()
        {
            super.redo();
            BaseDirectory.this.setDirectoryRole(m_newRole);
        }
    }

    /**
     * Maintains undo and redo of the relative flag.
     */
    private class SetRelativeUndoable extends AbstractUndoableEdit
    {
        private boolean m_oldRelative;
        private boolean m_newRelative;

        public SetRelativeUndoable(boolean oldRelative,
                                boolean newRelative)
        {
            this.m_oldRelative = oldRelative;
            this.m_newRelative = newRelative;
        }

        public void undo()
        {
            super.undo();
            // Restores the flag through setRelative, which again fires the event with a null
            // value.
            BaseDirectory.this.setRelative(m_oldRelative);
        }

        public void redo()
        {
            super.redo();
            BaseDirectory.this.setRelative(m_newRelative);
        }
    }
}
