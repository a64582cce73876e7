package com.ralnoro.wadmin.visuals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.TransformationVisualsFactoryPluginInterface;
import com.ralnoro.wadmin.plugins.TransformInterface;
import com.ralnoro.workspace.Workspace;

/**
 * The transformations the designer knows: the palette transformations (TransformInterface, by
 * class name) and the transformation types of the visuals plug-ins (by type id), both taken from
 * the workspace's plug-in loader.
 */
public class TransformManager
{
    private static TransformManager s_instance;

    private final Map m_mTransforms = new LinkedHashMap();
    private final Map m_mTypes = new LinkedHashMap();

    private TransformManager(PluginLoader loader)
    {
        for (Iterator it = loader.getPlugins(TransformInterface.class).iterator(); it.hasNext();)
        {
            TransformInterface transform = (TransformInterface) it.next();
            m_mTransforms.put(transform.getClass().getName(), transform);
        }
        for (Iterator it = loader.getPlugins(TransformationVisualsFactoryPluginInterface.class).iterator(); it.hasNext();)
        {
            TransformationType[] aTypes = ((TransformationVisualsFactoryPluginInterface) it.next()).getTransformationTypes();
            for (int i = 0; aTypes != null && i < aTypes.length; i++)
                m_mTypes.put(aTypes[i].getTypeID(), aTypes[i]);
        }
    }

    /**
     * The manager, made at first use from the workspace's plug-in loader; null while there is
     * no workspace or plug-in loader yet.
     */
    public static synchronized TransformManager getInstance()
    {
        if (s_instance == null && Workspace.getWorkspace() != null && Workspace.getWorkspace().getPluginLoader() != null)
            s_instance = new TransformManager(Workspace.getWorkspace().getPluginLoader());
        return s_instance;
    }

    /** Makes the manager anew, from the workspace's plug-in loader or, without one, the classpath's plug-in lists. */
    public static synchronized TransformManager createInstance()
    {
        PluginLoader loader = Workspace.getWorkspace() != null ? Workspace.getWorkspace().getPluginLoader() : null;
        s_instance = new TransformManager(loader != null ? loader : new PluginLoader());
        return s_instance;
    }

    /**
     * The palette transformation of the class name: a loaded plug-in, else the class created by
     * name (steps name the class of their transformation); null when there is no such class.
     */
    public synchronized TransformInterface getTransform(String sClassName)
    {
        if (sClassName == null)
            return null;
        TransformInterface transform = (TransformInterface) m_mTransforms.get(sClassName);
        if (transform == null)
        {
            try
            {
                Object o = Class.forName(sClassName).newInstance();
                if (o instanceof TransformInterface)
                {
                    transform = (TransformInterface) o;
                    transform.initPlugin();
                    m_mTransforms.put(sClassName, transform);
                }
            }
            catch (ClassNotFoundException ex)
            {
                Workspace.getDefaultLogger().warn("No transformation class " + sClassName);
            }
            catch (InstantiationException ex)
            {
                Workspace.getDefaultLogger().warn("Transformation class " + sClassName + " cannot be created: " + ex);
            }
            catch (IllegalAccessException ex)
            {
                Workspace.getDefaultLogger().warn("Transformation class " + sClassName + " cannot be created: " + ex);
            }
        }
        return transform;
    }

    /** The palette transformations loaded. */
    public synchronized List getTransforms()
    {
        return new ArrayList(m_mTransforms.values());
    }

    /** The transformation type of the type id, or null. */
    public TransformationType getTransformationType(String sTypeID)
    {
        return (TransformationType) m_mTypes.get(sTypeID);
    }

    public TransformationType[] getTransformationTypes()
    {
        return (TransformationType[]) m_mTypes.values().toArray(new TransformationType[m_mTypes.size()]);
    }
}
