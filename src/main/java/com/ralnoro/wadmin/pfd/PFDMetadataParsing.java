package com.ralnoro.wadmin.pfd;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.workspace.Workspace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills metadata objects from a transformation's XML template (TransformInterface.getXML): each
 * XML attribute is an attribute of the object, each child element an association of it holding
 * new objects of the types of its child elements, filled the same way.
 */
public class PFDMetadataParsing
{
    private PFDMetadataParsing()
    {
    }

    /**
     * Fills the object from the attributes and child elements of a template element; new objects
     * are made in the object's store with new ids of the repository. Association properties
     * (AssociationProperty) whose MetadataType holds INPUT or OUTPUT are added to inputs or outputs.
     *
     * @return the object filled
     */
    public static CMetadata populateNewObjects(CMetadata metaObject, NamedNodeMap simpleNodeMap, NodeList complexNodeList,
                                               String sReposId, List inputs, List outputs) throws RemoteException
    {
        // attributes first, then the child elements turned into objects, then the associations set
        doSimple(metaObject, simpleNodeMap, inputs, outputs);
        List names = new ArrayList();
        List objects = new ArrayList();
        doComplex(metaObject, complexNodeList, sReposId, names, objects, inputs, outputs);
        setComplex(metaObject, names, objects);
        return metaObject;
    }

    /** Each attribute through set<Name>(String, int state 1), else set<Name>(String); attributes without a setter are skipped. */
    private static void doSimple(CMetadata object, NamedNodeMap nodeMap, List inputs, List outputs) throws RemoteException
    {
        if (nodeMap == null)
            return;
        boolean bAssocProperty = object instanceof com.ralnoro.metadata.remote.AssociationProperty;
        for (int i = 0; i < nodeMap.getLength(); i++)
        {
            String sName = nodeMap.item(i).getNodeName();
            String sValue = nodeMap.item(i).getNodeValue();
            if (bAssocProperty && sName.equals("MetadataType"))
            {
                if (sValue.indexOf("INPUT") > -1)
                    inputs.add(object);
                else if (sValue.indexOf("OUTPUT") > -1)
                    outputs.add(object);
            }
            Method method = findMethod(object, "set" + sName, new Class[] { String.class, int.class });
            Object[] args = { sValue, Integer.valueOf(1) };
            if (method == null)
            {
                method = findMethod(object, "set" + sName, new Class[] { String.class });
                args = new Object[] { sValue };
            }
            if (method == null && findMethod(object, "set" + sName, new Class[] { int.class }) != null)
            {
                method = findMethod(object, "set" + sName, new Class[] { int.class });
                try
                {
                    args = new Object[] { Integer.valueOf(sValue) };
                }
                catch (NumberFormatException ex)
                {
                    method = null;
                }
            }
            if (method != null)
                invoke(method, object, args);
        }
    }

    /** The objects of each child element of the associations, made and filled. */
    private static void doComplex(CMetadata object, NodeList nodeList, String sReposId, List names, List objects,
                                  List inputs, List outputs) throws RemoteException
    {
        MdObjectStore store = object.getObjectStore();
        for (int k = 0; k < nodeList.getLength(); k++)
        {
            Node assoc = nodeList.item(k);
            if (assoc.getNodeType() != Node.ELEMENT_NODE)
                continue;
            List assocObjects = new ArrayList();
            NodeList children = assoc.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                Node nameNode = child.getAttributes().getNamedItem("Name");
                CMetadata complexObject = Workspace.getMdFactory().createComplexMetadataObject(store, null,
                    nameNode != null ? nameNode.getNodeValue() : "", child.getNodeName(), sReposId);
                populateNewObjects(complexObject, child.getAttributes(), child.getChildNodes(), sReposId, inputs, outputs);
                assocObjects.add(complexObject);
            }
            names.add(assoc.getNodeName());
            objects.add(assocObjects);
        }
    }

    /** Each association through set<Name>s(AssociationList); associations the object lacks are logged and skipped. */
    private static void setComplex(CMetadata object, List names, List objects) throws RemoteException
    {
        for (int i = 0; i < names.size(); i++)
        {
            String sAssoc = (String) names.get(i);
            String sSetter = "set" + sAssoc + (sAssoc.endsWith("s") ? "" : "s");
            Method method = findMethod(object, sSetter, new Class[] { AssociationList.class });
            if (method == null)
            {
                Workspace.getDefaultLogger().debug("PFDMetadataParsing::setComplex -> Can't set association: " + sAssoc
                    + ", on object:" + object.getCMetadataType() + ", ID: " + object.getFQID());
                continue;
            }
            AssociationList list = new AssociationList(sAssoc, (List) objects.get(i));
            invoke(method, object, new Object[] { list });
        }
    }

    private static Method findMethod(Object object, String sName, Class[] types)
    {
        try
        {
            return object.getClass().getMethod(sName, types);
        }
        catch (NoSuchMethodException ex)
        {
            return null;
        }
    }

    private static void invoke(Method method, Object object, Object[] args) throws RemoteException
    {
        try
        {
            method.invoke(object, args);
        }
        catch (InvocationTargetException ex)
        {
            if (ex.getTargetException() instanceof RemoteException)
                throw (RemoteException) ex.getTargetException();
            Workspace.getDefaultLogger().debug("PFDMetadataParsing -> Can't call method: " + method.getName() + ": " + ex.getTargetException());
        }
        catch (IllegalAccessException ex)
        {
            Workspace.getDefaultLogger().debug("PFDMetadataParsing -> Can't call method: " + method.getName() + ", No Permission");
        }
    }
}
