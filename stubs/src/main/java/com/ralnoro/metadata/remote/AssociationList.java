/*
 * Stand-in for the platform's association list: the live list of objects one metadata object holds
 * under one association. Adding or removing marks the owner changed and keeps the other end of a
 * two-way association (see MdObject.INVERSE) in step, so a column added to a table's Columns has
 * that table as its Table.
 */
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AssociationList extends ArrayList
{
    private final transient MdObject m_owner;
    private final String m_sName;

    AssociationList( MdObject owner, String sName)
    {
        m_owner = owner;
        m_sName = sName;
    }

    public String getAssociationName()
    {
        return m_sName;
    }

    /** Adds without marking anything; used when the list is read from the repository. */
    void rawAdd( Object obj)
    {
        super.add( obj);
    }

    void rawRemove( Object obj)
    {
        super.remove( obj);
    }

    public boolean add( Object obj)
    {
        if (obj == null)
            return false;
        super.add( obj);
        linked( obj);
        return true;
    }

    public void add( int index, Object obj)
    {
        if (obj == null)
            return;
        super.add( index, obj);
        linked( obj);
    }

    public boolean addAll( Collection c)
    {
        boolean bChanged = false;
        for (Iterator it = new ArrayList( c).iterator(); it.hasNext();)
            bChanged |= add( it.next());
        return bChanged;
    }

    public boolean addAll( int index, Collection c)
    {
        int i = index;
        for (Iterator it = new ArrayList( c).iterator(); it.hasNext();)
            add( i++, it.next());
        return !c.isEmpty();
    }

    public Object set( int index, Object obj)
    {
        Object old = super.set( index, obj);
        unlinked( old);
        linked( obj);
        return old;
    }

    public Object remove( int index)
    {
        Object old = super.remove( index);
        unlinked( old);
        return old;
    }

    public boolean remove( Object obj)
    {
        if (!super.remove( obj))
            return false;
        unlinked( obj);
        return true;
    }

    public boolean removeAll( Collection c)
    {
        boolean bChanged = false;
        for (Iterator it = new ArrayList( c).iterator(); it.hasNext();)
            while (remove( it.next()))
                bChanged = true;
        return bChanged;
    }

    public void clear()
    {
        Object[] old = toArray();
        super.clear();
        for (int i = 0; i < old.length; i++)
            unlinked( old[i]);
    }

    private void linked( Object obj)
    {
        if (m_owner != null)
            m_owner.linked( m_sName, obj);
    }

    private void unlinked( Object obj)
    {
        if (m_owner != null && obj != null && !contains( obj))
            m_owner.unlinked( m_sName, obj);
    }
}
