package com.ralnoro.workspace.models;

import java.util.List;

/** Which objects a tree shows under an object (the tables of a library, the columns of a table ...). */
public interface ISimpleObjectHierarchyModel
{
    /** Whether objects of the public type have children in this hierarchy. */
    boolean hasChildren(String sPublicType);

    /** The child objects (SimpleObjects) of the object. */
    List getChildren(SimpleObject parent);
}
