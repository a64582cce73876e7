package com.ralnoro.workspace;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A settings file of the workspace (the application defaults, or the workspace file with the
 * metadata server profile): named string properties, read as text, boolean or int. A file made
 * with a path is read from it and written back on each change; one made without stays in memory.
 */
public class WorkspaceFile
{
    private final Properties m_properties = new Properties();
    private final File m_file;
    private final PropertyChangeSupport m_listeners = new PropertyChangeSupport( this);

    /** An empty settings file kept in memory only. */
    public WorkspaceFile()
    {
        m_file = null;
    }

    /** The settings file at the given path; read now if it exists. */
    public WorkspaceFile( File file) throws IOException
    {
        m_file = file;
        if (file.exists())
        {
            InputStream in = new FileInputStream( file);
            try
            {
                m_properties.load( in);
            }
            finally
            {
                in.close();
            }
        }
    }

    public String getPropertyString( String key)
    {
        return m_properties.getProperty( key);
    }

    public String getPropertyString( String key, String defaultValue)
    {
        return m_properties.getProperty( key, defaultValue);
    }

    public boolean getPropertyBoolean( String key, boolean defaultValue)
    {
        String value = m_properties.getProperty( key);
        return value == null ? defaultValue : Boolean.valueOf( value.trim()).booleanValue();
    }

    public int getPropertyInt( String key, int defaultValue)
    {
        String value = m_properties.getProperty( key);
        if (value == null)
            return defaultValue;
        try
        {
            return Integer.parseInt( value.trim());
        }
        catch (NumberFormatException ex)
        {
            return defaultValue;
        }
    }

    /**
     * Sets the property (null removes it), writes the file when it has one, and tells the
     * listeners (the property name is the key).
     */
    public void setPropertyString( String key, String value)
    {
        String oldValue = m_properties.getProperty( key);
        if (value == null)
            m_properties.remove( key);
        else
            m_properties.setProperty( key, value);
        save();
        m_listeners.firePropertyChange( key, oldValue, value);
    }

    public void setPropertyBoolean( String key, boolean value)
    {
        setPropertyString( key, String.valueOf( value));
    }

    public void setPropertyInt( String key, int value)
    {
        setPropertyString( key, String.valueOf( value));
    }

    public void addPropertyChangeListener( PropertyChangeListener listener)
    {
        m_listeners.addPropertyChangeListener( listener);
    }

    public void removePropertyChangeListener( PropertyChangeListener listener)
    {
        m_listeners.removePropertyChangeListener( listener);
    }

    private void save()
    {
        if (m_file == null)
            return;
        try
        {
            OutputStream out = new FileOutputStream( m_file);
            try
            {
                m_properties.store( out, null);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException ex)
        {
            Workspace.getDefaultLogger().error( "Cannot write settings file " + m_file + ": " + ex.getMessage());
        }
    }
}
