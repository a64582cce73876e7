package com.ralnoro.workspace;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Helpers of the transformation plug-ins on their steps' metadata. */
public class PluginUtil
{
    private static final String METADATA_PACKAGE = "com.ralnoro.metadata.remote.";

    private PluginUtil()
    {
    }

    /**
     * Removes the object and the objects the template takes with it from the store (they are
     * deleted from the repository at the store's next update). The template is the object's
     * element; each child element names an association whose objects go too, and the elements
     * within name the types whose own associations (their child elements) go with them, e.g.
     * "<TransformationStep><Properties/><Transformations><Select><FeatureMaps/></Select></Transformations></TransformationStep>".
     */
    public static void doRemoveFromChildStore(MdObjectStore store, String sTemplateXml, CMetadata object)
        throws MdException, RemoteException
    {
        Document doc = store.getFactory().getOMIUtil().parseXML(sTemplateXml);
        List objects = new ArrayList();
        objects.add(object);
        collect(object, doc.getDocumentElement(), objects);
        store.removeObjectsFromStore(objects);
    }

    /** Adds the objects of the element's associations of the object, and theirs, to the list. */
    private static void collect(CMetadata object, Node element, List objects) throws RemoteException
    {
        NodeList assocs = element.getChildNodes();
        for (int i = 0; i < assocs.getLength(); i++)
        {
            Node assoc = assocs.item(i);
            if (assoc.getNodeType() != Node.ELEMENT_NODE)
                continue;
            List associated = getAssociation(object, assoc.getNodeName());
            for (int j = 0; j < associated.size(); j++)
            {
                if (!(associated.get(j) instanceof CMetadata) || objects.contains(associated.get(j)))
                    continue;
                CMetadata child = (CMetadata) associated.get(j);
                objects.add(child);
                NodeList types = assoc.getChildNodes();
                for (int k = 0; k < types.getLength(); k++)
                    if (types.item(k).getNodeType() == Node.ELEMENT_NODE && isOfType(child, types.item(k).getNodeName()))
                        collect(child, types.item(k), objects);
            }
        }
    }

    /** The objects of the association (get<Name>s(), or the one object of get<Name>()); none when the object lacks it. */
    private static List getAssociation(CMetadata object, String sAssoc) throws RemoteException
    {
        List list = new ArrayList();
        String[] getters = { "get" + sAssoc + (sAssoc.endsWith("s") ? "" : "s"), "get" + sAssoc };
        for (int i = 0; i < getters.length; i++)
        {
            try
            {
                Method method = object.getClass().getMethod(getters[i], new Class[0]);
                Object result = method.invoke(object, new Object[0]);
                if (result instanceof Collection)
                    list.addAll((Collection) result);
                else if (result instanceof CMetadata)
                    list.add(result);
                else
                    continue;
                return list;
            }
            catch (NoSuchMethodException ex)
            {
                // try the other form
            }
            catch (IllegalAccessException ex)
            {
                // try the other form
            }
            catch (InvocationTargetException ex)
            {
                if (ex.getTargetException() instanceof RemoteException)
                    throw (RemoteException) ex.getTargetException();
                throw new RemoteException("Cannot read association " + getters[i], ex.getTargetException());
            }
        }
        return list;
    }

    private static boolean isOfType(CMetadata object, String sType)
    {
        try
        {
            return Class.forName(METADATA_PACKAGE + sType).isInstance(object);
        }
        catch (ClassNotFoundException ex)
        {
            return false;
        }
    }
}
