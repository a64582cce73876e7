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
    private int m_iState;

    AssociationList( MdObject owner, String sName)
    {
        m_owner = owner;
        m_sName = sName;
    }

    /** An empty list not held by any object, e.g. to hand to a setter of an association. */
    public AssociationList( String sName)
    {
        this( sName, null);
    }

    /** A list not held by any object, e.g. to hand to a setter of an association. */
    public AssociationList( String sName, Collection objects)
    {
        m_owner = null;
        m_sName = sName;
        if (objects != null)
            for (Iterator it = objects.iterator(); it.hasNext();)
                add( it.next());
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

    /** An object stands once in an association: adding it again changes nothing. */
    public boolean add( Object obj)
    {
        if (obj == null || contains( obj))
            return false;
        super.add( obj);
        linked( obj);
        return true;
    }

    public void add( int index, Object obj)
    {
        if (obj == null || contains( obj))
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
        {
            Object obj = it.next();
            while (remove( obj))
                bChanged = true;
        }
        return bChanged;
    }

    public void clear()
    {
        Object[] old = toArray();
        super.clear();
        for (int i = 0; i < old.length; i++)
            unlinked( old[i]);
    }

    public void addElement( Object obj)
    {
        add( obj);
    }

    public Object elementAt( int index)
    {
        return get( index);
    }

    public boolean removeElement( Object obj)
    {
        return remove( obj);
    }

    public void removeAllElements()
    {
        clear();
    }

    /** Empties the list (the objects stay in their store). */
    public void flushAll()
    {
        clear();
    }

    /** State flags the caller keeps with the list; the list's contents are what is written. */
    public void setState( int iState)
    {
        m_iState = iState;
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
