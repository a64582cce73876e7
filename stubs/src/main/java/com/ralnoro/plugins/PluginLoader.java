/* Stand-in for the platform's plug-in loader: creates the plug-in classes named in plain lists that ship with the program. */
package com.ralnoro.plugins;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the plug-ins: the class names listed, one a line ('#' starts a comment), in every
 * classpath resource {@value #LIST_RESOURCE} and in the file {@value #LIST_FILE} of each plug-in
 * directory. Each class is created through its public no-argument constructor.
 */
public class PluginLoader
{
    /** The plug-in lists on the classpath. */
    public static final String LIST_RESOURCE = "com/ralnoro/plugins/plugins.txt";

    /** The plug-in list in a plug-in directory. */
    public static final String LIST_FILE = "plugins.txt";

    private static final Logger LOG = Logger.getLogger(PluginLoader.class.getName());

    private final List m_lPlugins = new ArrayList();

    /** Loads the plug-ins listed on the classpath. */
    public PluginLoader()
    {
        loadFromClasspath();
    }

    /** Loads the plug-ins listed on the classpath and in the directories. */
    public PluginLoader(List lPluginDirs) throws InvalidPluginDirectoryException
    {
        loadFromClasspath();
        for (int i = 0; lPluginDirs != null && i < lPluginDirs.size(); i++)
        {
            File dir = new File(String.valueOf(lPluginDirs.get(i)));
            if (!dir.isDirectory())
            {
                throw new InvalidPluginDirectoryException("Not a plug-in directory: " + dir.getPath());
            }
            File list = new File(dir, LIST_FILE);
            if (list.isFile())
            {
                try (InputStream in = new FileInputStream(list))
                {
                    load(in);
                }
                catch (IOException ex)
                {
                    LOG.log(Level.WARNING, "Plug-in list " + list + " could not be read", ex);
                }
            }
        }
    }

    private void loadFromClasspath()
    {
        try
        {
            ClassLoader loader = PluginLoader.class.getClassLoader();
            Enumeration urls = loader.getResources(LIST_RESOURCE);
            while (urls.hasMoreElements())
            {
                URL url = (URL) urls.nextElement();
                try (InputStream in = url.openStream())
                {
                    load(in);
                }
            }
        }
        catch (IOException ex)
        {
            LOG.log(Level.WARNING, "Plug-in lists could not be read", ex);
        }
    }

    private void load(InputStream in) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String sLine;
        while ((sLine = reader.readLine()) != null)
        {
            int iComment = sLine.indexOf('#');
            String sClass = (iComment >= 0 ? sLine.substring(0, iComment) : sLine).trim();
            if (sClass.length() == 0 || isLoaded(sClass))
            {
                continue;
            }
            try
            {
                m_lPlugins.add(Class.forName(sClass).getDeclaredConstructor().newInstance());
            }
            catch (Exception | LinkageError ex)
            {
                LOG.log(Level.WARNING, "Plug-in " + sClass + " could not be created", ex);
            }
        }
    }

    private boolean isLoaded(String sClass)
    {
        for (int i = 0; i < m_lPlugins.size(); i++)
        {
            if (m_lPlugins.get(i).getClass().getName().equals(sClass))
            {
                return true;
            }
        }
        return false;
    }

    /** Calls initPlugin() on each plug-in that has it. */
    public void initializePlugins()
    {
        for (int i = 0; i < m_lPlugins.size(); i++)
        {
            Object plugin = m_lPlugins.get(i);
            try
            {
                Method init = plugin.getClass().getMethod("initPlugin");
                init.invoke(plugin);
            }
            catch (NoSuchMethodException ex)
            {
                // a plug-in without initialisation
            }
            catch (Exception ex)
            {
                LOG.log(Level.WARNING, "Plug-in " + plugin.getClass().getName() + " could not be initialised", ex);
            }
        }
    }

    /** All loaded plug-ins. */
    public List getPlugins()
    {
        return new ArrayList(m_lPlugins);
    }

    /** The loaded plug-ins of a type (an interface they implement). */
    public List getPlugins(Class type)
    {
        List lOfType = new ArrayList();
        for (int i = 0; i < m_lPlugins.size(); i++)
        {
            if (type.isInstance(m_lPlugins.get(i)))
            {
                lOfType.add(m_lPlugins.get(i));
            }
        }
        return lOfType;
    }
}
