package com.ralnoro.etl.models.impl;

import java.util.ArrayList;

/**
 * The list of the secondary side of a two-way relation (the transforms that read or write a data
 * object): adding an object calls addTo, which records the relation on the primary side too;
 * removing it calls removeFrom. An object already in the list is not added twice.
 */
public abstract class AbstractSecondaryModelList extends ArrayList
{
    public AbstractSecondaryModelList()
    {
        super();
    }

    /** Records the relation on the primary object. */
    protected abstract void addTo(Object primary);

    /** Removes the relation from the primary object. */
    protected abstract void removeFrom(Object primary);

    public boolean add(Object primary)
    {
        if (contains(primary))
        {
            return false;
        }
        super.add(primary);
        addTo(primary);
        return true;
    }

    public boolean remove(Object primary)
    {
        if (!super.remove(primary))
        {
            return false;
        }
        removeFrom(primary);
        return true;
    }
}
