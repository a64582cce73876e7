/*
 * Stand-in for the platform's metadata object implementation: the one class behind every metadata
 * type interface of this package (Root, Column, PhysicalTable, ...), through java.lang.reflect.Proxy.
 *
 * A call is served by its name and signature:
 *   getFQID/getId, getCMetadataType, getObjectStore, getRepositoryID  the object's identity;
 *   getXs() / getXs(boolean) returning a List   the live AssociationList of association Xs;
 *   getX() returning a metadata type            the one object of association Xs (or null);
 *   getX()/isX() returning a value              attribute X ("" / 0 / false when unset);
 *   setX(metadata object) / setXs(List)         association Xs;  setX(value)  attribute X;
 *   isNewObject, delete, updateMetadataAll, addElementToChangeList   see invoke.
 * An association is kept under its list name: "Xs", or X itself when X ends in "s" (the
 * one-object form getTablePackage() and the list form getTablePackages() read the same list).
 * An object that is not new reads its attributes and associations from the repository at first use.
 */
package com.ralnoro.metadata.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MdObject implements InvocationHandler
{
    /**
     * Two-way associations: { type declaring the association, association, association at the
     * other end, "1" when the other end holds one object }.
     */
    private static final String[][] INVERSE = {
        { "DataTable", "Columns", "Tables", "1" },
        { "Column", "Tables", "Columns", "" },
        { "DeployedDataPackage", "Tables", "TablePackages", "1" },
        { "DataTable", "TablePackages", "Tables", "" },
        { "Property", "AssociatedObjects", "Properties", "" },
        { "PropertySet", "OwningObjects", "PropertySets", "" },
        { "Extension", "OwningObjects", "Extensions", "" },
        { "Root", "Properties", "AssociatedObjects", "1" },
        { "Root", "PropertySets", "OwningObjects", "1" },
        { "Root", "Extensions", "OwningObjects", "1" },
        { "ClassifierMap", "AssociatedRowSelectors", "OwningClassifierMaps", "1" },
        { "RowSelector", "OwningClassifierMaps", "AssociatedRowSelectors", "1" },
        { "ClassifierMap", "ClassifierTargets", "TargetClassifierMaps", "" },
        { "ClassifierMap", "ClassifierSources", "SourceClassifierMaps", "" },
        { "DataTable", "TargetClassifierMaps", "ClassifierTargets", "" },
        { "DataTable", "SourceClassifierMaps", "ClassifierSources", "" },
        { "FeatureMap", "FeatureTargets", "SourceFeatureMaps", "" },
        { "FeatureMap", "FeatureSources", "TargetFeatureMaps", "" },
        { "Feature", "SourceFeatureMaps", "FeatureTargets", "" },
        { "Feature", "TargetFeatureMaps", "FeatureSources", "" },
        { "AbstractTransformation", "TransformationSources", "TargetTransformations", "" },
        { "AbstractTransformation", "TransformationTargets", "SourceTransformations", "" },
        { "Root", "TargetTransformations", "TransformationSources", "" },
        { "Root", "SourceTransformations", "TransformationTargets", "" },
        { "Tree", "ParentTrees", "SubTrees", "" },
        { "Tree", "SubTrees", "ParentTrees", "1" },
        { "TransformationActivity", "Steps", "Activities", "" },
        { "TransformationStep", "Activities", "Steps", "" },
        { "TransformationStep", "Transformations", "Steps", "" },
        { "AbstractTransformation", "Steps", "Transformations", "" },
        { "Job", "JobActivities", "Jobs", "" },
        { "TransformationActivity", "Jobs", "JobActivities", "" },
        // a step's PredecessorDependencies are the precedences it is a predecessor in (as the join
        // conversion moves them), its SuccessorDependencies those it is a successor in
        { "StepPrecedence", "Predecessors", "PredecessorDependencies", "" },
        { "TransformationStep", "PredecessorDependencies", "Predecessors", "" },
        { "StepPrecedence", "Successors", "SuccessorDependencies", "" },
        { "TransformationStep", "SuccessorDependencies", "Successors", "" },
        { "AbstractTransformation", "SourceCodes", "AssociatedTransformations", "" },
        { "Text", "AssociatedTransformations", "SourceCodes", "" },
        { "SASLibrary", "UsingPackages", "UsedByPackages", "" },
        { "RelationalSchema", "UsedByPackages", "UsingPackages", "" },
    };

    private static final Map INTERFACES = new HashMap();

    private final MdObjectStore m_store;
    private final String m_sType;
    private String m_sId;
    private boolean m_bNew;
    private boolean m_bLoaded;
    private boolean m_bDirty;
    private boolean m_bDeleted;
    private final Map m_attrs = new LinkedHashMap();      // String -> Object
    private final Map m_rawAssocs = new LinkedHashMap();  // String -> List of ids, as read
    private final Map m_lists = new LinkedHashMap();      // String -> AssociationList
    private final CMetadata m_proxy;

    MdObject( MdObjectStore store, String sId, String sType, boolean bNew)
    {
        m_store = store;
        m_sId = sId;
        m_sType = sType;
        m_bNew = bNew;
        m_bLoaded = bNew;
        m_proxy = (CMetadata) Proxy.newProxyInstance( MdObject.class.getClassLoader(),
            new Class[] { interfaceFor( sType) }, this);
    }

    /** The interface of this package named by a metadata type; Root for types it lacks. */
    static synchronized Class interfaceFor( String sType)
    {
        Class c = (Class) INTERFACES.get( sType);
        if (c == null)
        {
            c = Root.class;
            try
            {
                Class named = Class.forName( MdObject.class.getPackage().getName() + "." + sType);
                if (named.isInterface() && CMetadata.class.isAssignableFrom( named))
                    c = named;
            }
            catch (ClassNotFoundException ex)
            {
                // a type no caller names: served as Root
            }
            INTERFACES.put( sType, c);
        }
        return c;
    }

    /** True when this package has an interface for the metadata type. */
    static boolean isKnownType( String sType)
    {
        return "Root".equals( sType) || interfaceFor( sType) != Root.class;
    }

    /** True when objects of type sType are objects of type sWanted (a type without an interface only is itself). */
    static boolean isOfType( String sType, String sWanted)
    {
        if (sType.equals( sWanted))
            return true;
        return isKnownType( sWanted) && interfaceFor( sWanted).isAssignableFrom( interfaceFor( sType));
    }

    /** The implementation behind a metadata object, or null for anything else. */
    static MdObject of( Object obj)
    {
        if (obj != null && Proxy.isProxyClass( obj.getClass()))
        {
            InvocationHandler h = Proxy.getInvocationHandler( obj);
            if (h instanceof MdObject)
                return (MdObject) h;
        }
        return null;
    }

    CMetadata proxy()
    {
        return m_proxy;
    }

    String id()
    {
        return m_sId;
    }

    void setId( String sId)
    {
        m_sId = sId;
    }

    String type()
    {
        return m_sType;
    }

    MdObjectStore store()
    {
        return m_store;
    }

    boolean isNew()
    {
        return m_bNew;
    }

    boolean isDirty()
    {
        return m_bDirty;
    }

    boolean isDeleted()
    {
        return m_bDeleted;
    }

    void markDeleted()
    {
        m_bDeleted = true;
    }

    void committed()
    {
        m_bNew = false;
        m_bDirty = false;
    }

    private void ensureLoaded()
    {
        // A store told not to go to the server keeps what the object holds so far.
        if (m_bLoaded || !m_store.getIsGotToServerForMetadata())
            return;
        m_bLoaded = true;
        MdRepository.Record rec = m_store.getFactory().repository().get( m_sId);
        if (rec == null)
            return;
        m_attrs.putAll( rec.attrs);
        for (Iterator it = rec.assocs.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            m_rawAssocs.put( e.getKey(), new ArrayList( (List) e.getValue()));
        }
    }

    /** Reads the object from the repository now (a no-op for new or already read objects). */
    void load()
    {
        ensureLoaded();
    }

    void changed()
    {
        ensureLoaded();
        m_bDirty = true;
    }

    AssociationList list( String sName)
    {
        ensureLoaded();
        AssociationList list = (AssociationList) m_lists.get( sName);
        if (list == null)
        {
            list = new AssociationList( this, sName);
            List ids = (List) m_rawAssocs.get( sName);
            if (ids != null)
            {
                for (int i = 0; i < ids.size(); i++)
                {
                    MdObject target = m_store.objectFor( (String) ids.get( i));
                    if (target != null)
                        list.rawAdd( target.proxy());
                }
            }
            m_lists.put( sName, list);
        }
        return list;
    }

    Object attribute( String sName)
    {
        ensureLoaded();
        return m_attrs.get( sName);
    }

    void setAttribute( String sName, Object value)
    {
        changed();
        m_attrs.put( sName, value);
    }

    /** The attributes, for copying. */
    Map attributes()
    {
        ensureLoaded();
        return m_attrs;
    }

    // Called by AssociationList when obj joined or left this object's association sName.
    void linked( String sName, Object obj)
    {
        changed();
        MdObject target = of( obj);
        String[] inv = inverse( sName);
        if (target == null || inv == null)
            return;
        AssociationList back = target.list( inv[2]);
        target.changed();
        if ("1".equals( inv[3]))
        {
            Object[] old = back.toArray();
            for (int i = 0; i < old.length; i++)
            {
                if (old[i] == m_proxy)
                    continue;
                back.rawRemove( old[i]);
                MdObject oldOwner = of( old[i]);
                if (oldOwner != null)
                {
                    oldOwner.list( sName).rawRemove( obj);
                    oldOwner.changed();
                }
            }
        }
        if (!back.contains( m_proxy))
            back.rawAdd( m_proxy);
    }

    void unlinked( String sName, Object obj)
    {
        changed();
        MdObject target = of( obj);
        String[] inv = inverse( sName);
        if (target == null || inv == null)
            return;
        AssociationList back = target.list( inv[2]);
        while (back.contains( m_proxy))
            back.rawRemove( m_proxy);
        target.changed();
    }

    private String[] inverse( String sName)
    {
        Class mine = m_proxy.getClass().getInterfaces()[0];
        for (int i = 0; i < INVERSE.length; i++)
            if (INVERSE[i][1].equals( sName) && interfaceFor( INVERSE[i][0]).isAssignableFrom( mine))
                return INVERSE[i];
        return null;
    }

    /** Drops a deleted object from this object's lists, without marking anything. */
    void forget( Object obj)
    {
        for (Iterator it = m_lists.values().iterator(); it.hasNext();)
        {
            AssociationList list = (AssociationList) it.next();
            while (list.contains( obj))
                list.rawRemove( obj);
        }
    }

    /** The record to write; new ids are already given to every new object of the store. */
    MdRepository.Record toRecord()
    {
        ensureLoaded();
        MdRepository.Record rec = new MdRepository.Record( m_sId, m_sType);
        for (Iterator it = m_attrs.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getValue() != null)
                rec.attrs.put( e.getKey(), String.valueOf( e.getValue()));
        }
        for (Iterator it = m_rawAssocs.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            if (!m_lists.containsKey( e.getKey()))
                rec.assocs.put( e.getKey(), new ArrayList( (List) e.getValue()));
        }
        for (Iterator it = m_lists.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            List ids = new ArrayList();
            for (Iterator itObj = ((List) e.getValue()).iterator(); itObj.hasNext();)
            {
                MdObject target = of( itObj.next());
                if (target != null && !target.isDeleted())
                    ids.add( target.id());
            }
            rec.assocs.put( e.getKey(), ids);
        }
        return rec;
    }

    public Object invoke( Object proxy, Method method, Object[] args) throws Throwable
    {
        String sMethod = method.getName();
        int nArgs = args == null ? 0 : args.length;
        Class ret = method.getReturnType();

        if (nArgs == 1 && "equals".equals( sMethod))
        {
            MdObject other = of( args[0]);
            return Boolean.valueOf( other == this || (other != null && other.m_sId.equals( m_sId)));
        }
        if (nArgs == 0 && "hashCode".equals( sMethod))
            return Integer.valueOf( m_sId.hashCode());
        if (nArgs == 0 && "toString".equals( sMethod))
        {
            Object name = attribute( "Name");
            return name != null ? String.valueOf( name) : m_sType + ":" + m_sId;
        }
        if (nArgs == 0 && ("getFQID".equals( sMethod) || "getId".equals( sMethod)))
            return m_sId;
        if (nArgs == 0 && "getCMetadataType".equals( sMethod))
            return m_sType;
        if (nArgs == 0 && "getObjectStore".equals( sMethod))
            return m_store;
        if (nArgs == 0 && "getRepositoryID".equals( sMethod))
            return MdRepository.REPOSITORY_FQID;

        if (nArgs == 0 && "isNewObject".equals( sMethod))
            return Boolean.valueOf( m_bNew);
        if (nArgs == 0 && "delete".equals( sMethod))
        {
            m_store.deleteObject( m_proxy);
            return null;
        }
        if (nArgs == 0 && "updateMetadataAll".equals( sMethod))
        {
            // Writes the store that holds this object.
            m_store.updatedMetadataAll();
            return null;
        }
        if (nArgs == 1 && "addElementToChangeList".equals( sMethod))
        {
            // The object is written with this object's store at the next update.
            MdObject other = of( args[0]);
            if (other != null)
                other.changed();
            return null;
        }

        boolean bGetter = sMethod.startsWith( "get") && sMethod.length() > 3 && ret != void.class
            && (nArgs == 0 || (nArgs == 1 && method.getParameterTypes()[0] == boolean.class));
        if (bGetter)
        {
            String sName = sMethod.substring( 3);
            if (List.class.isAssignableFrom( ret))
                return list( listName( sName));
            if (CMetadata.class.isAssignableFrom( ret))
            {
                List list = list( listName( sName));
                return list.isEmpty() ? null : list.get( 0);
            }
            return convert( attribute( sName), ret);
        }
        if (nArgs == 0 && sMethod.startsWith( "is") && sMethod.length() > 2 && ret == boolean.class)
            return convert( attribute( sMethod.substring( 2)), ret);
        if (nArgs >= 1 && sMethod.startsWith( "set") && sMethod.length() > 3)
        {
            // A second argument (flags) is not kept.
            String sName = sMethod.substring( 3);
            Class param = method.getParameterTypes()[0];
            if (CMetadata.class.isAssignableFrom( param))
            {
                AssociationList list = list( listName( sName));
                if (!(list.size() == 1 && list.get( 0) == args[0]))
                {
                    list.clear();
                    if (args[0] != null)
                        list.add( args[0]);
                }
            }
            else if (List.class.isAssignableFrom( param))
            {
                AssociationList list = list( listName( sName));
                if (list != args[0])
                {
                    List items = args[0] == null ? new ArrayList() : new ArrayList( (List) args[0]);
                    list.clear();
                    list.addAll( items);
                }
            }
            else
            {
                setAttribute( sName, args[0]);
            }
            return null;
        }
        throw new UnsupportedOperationException( "metadata object " + m_sType + " has no " + method);
    }

    /** The name an association's list is kept under: "TablePackage" and "TablePackages" give "TablePackages". */
    static String listName( String sName)
    {
        return sName.endsWith( "s") ? sName : sName + "s";
    }

    private static Object convert( Object value, Class ret)
    {
        String s = value == null ? null : String.valueOf( value);
        if (ret == String.class || ret == Object.class)
            return s == null ? "" : s;
        if (ret == int.class || ret == Integer.class)
            return Integer.valueOf( s == null || s.length() == 0 ? 0 : (int) Double.parseDouble( s));
        if (ret == long.class || ret == Long.class)
            return Long.valueOf( s == null || s.length() == 0 ? 0L : (long) Double.parseDouble( s));
        if (ret == double.class || ret == Double.class)
            return Double.valueOf( s == null || s.length() == 0 ? 0.0 : Double.parseDouble( s));
        if (ret == boolean.class || ret == Boolean.class)
            return Boolean.valueOf( s != null && ("1".equals( s) || "true".equalsIgnoreCase( s)));
        return value;
    }
}
