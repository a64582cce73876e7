package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * A directory represents a top-level directory associated with a library. A
 * directory reference represents a fully qualified path\ or a relative path
 * (relative to the hosted server). A directory may be associated with any
 * number of roles.
 */
public interface IDirectory extends IPersistableObject {
    /**
     * The property name used to notify listeners when a directory name changes.
     */
    public static final String DIRECTORY_NAME_CHANGED = "IDirectory:DirectoryNameChanged";
    /**
     * The property name used to notify listeners when the directory role
     * changes.
     */
    public static final String DIRECTORY_ROLE_CHANGED = "IDirectory:DirectoryRoleChanged";
    /**
     * The property name used to notify listeners when the relative path
     * indicator changes.
     */
    public static final String RELATIVE_CHANGED = "IDirectory:Relativehanged";

    /**
     * Return the directory name.
     * 
     * @return The directory name.
     */
    public String getDirectoryName();

    /**
     * Return the directory role.
     * 
     * @return The directory role.
     */
    public String getDirectoryRole();

    public void setDirectoryRole(String sDirectoryRole);

    /**
     * Return the "Relative" indicator.
     * 
     * @return The Relative indicator.
     */
    public boolean isRelative();
}
