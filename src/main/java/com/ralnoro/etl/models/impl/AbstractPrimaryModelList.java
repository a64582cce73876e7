package com.ralnoro.etl.models.impl;

/**
 * The list of the primary side of a two-way relation (a table's columns, a job's transforms):
 * when an object is added, addTo gives it its back-reference to the owner; when it is removed,
 * removeFrom takes it away. The secondary side's helper then adds the object to this list again,
 * which is ignored while the object is being added.
 */
public abstract class AbstractPrimaryModelList extends ModelList
{
    private Object m_objInHook;

    public AbstractPrimaryModelList(AbstractPersistableObject owner, String[] aEventIDs)
    {
        super(owner, aEventIDs);
    }

    public AbstractPrimaryModelList(AbstractPersistableObject owner, String[] aEventIDs, int ePersistenceType)
    {
        super(owner, aEventIDs, ePersistenceType);
    }

    public AbstractPrimaryModelList(AbstractPersistableObject owner, String[] aEventIDs, int ePersistenceType,
        Class clsAllowedType)
    {
        super(owner, aEventIDs, ePersistenceType, clsAllowedType);
    }

    /** Gives the added object its reference to the owner of this list. */
    protected abstract void addTo(Object secondary);

    /** Takes the reference to the owner from the removed object. */
    protected abstract void removeFrom(Object secondary);

    public void add(int iObj, Object obj)
    {
        // The object's own setter adds it back while addTo runs; it is already in.
        if (obj != null && obj == m_objInHook && contains(obj))
        {
            return;
        }
        super.add(iObj, obj);
    }

    protected void postAdd(int iObj, Object obj)
    {
        Object objOld = m_objInHook;
        m_objInHook = obj;
        try
        {
            addTo(obj);
        }
        finally
        {
            m_objInHook = objOld;
        }
        super.postAdd(iObj, obj);
    }

    protected void postRemove(Object obj)
    {
        Object objOld = m_objInHook;
        m_objInHook = obj;
        try
        {
            removeFrom(obj);
        }
        finally
        {
            m_objInHook = objOld;
        }
        super.postRemove(obj);
    }
}
