/*
 * Holds the editable settings of a metadata connection: protocols, authentication type, host,
 * port, service, user id and password. Each setter returns early on a value equal to the current
 * one. Otherwise it records an inner undo edit holding the old and new value when undo is
 * supported, stores the value, and then fires a model-changed event named after the property. Undo
 * and redo call back into the same setter. loadFromOMR fills the protocols, options and named
 * property sets from the remote Connection object, and takes credentials from the workspace
 * connection manager by authentication domain. saveToOMR writes the protocol and authentication
 * fields back only when the object is marked changed, and getUserIdPasswordString builds a quoted
 * user and password fragment, with the password optionally encoded.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IConnection;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AuthenticationDomain;
import com.ralnoro.metadata.remote.Connection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.util.SasPasswordEncodingException;
import com.ralnoro.util.SasPasswordString;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.connection.ConnectionManager;

import java.net.PasswordAuthentication;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseConnection extends AbstractPersistableObject implements IConnection 
{
    /**
     * All string settings start as the empty string rather than null, so each setter's equals call
     * on the current field has a value to work on before anything is set.
     */
    private String m_applicationProtocol = "";
    private String m_authenticationType  = "";
    private String m_communicationProtocol = "";
    private String m_userid = "";
    private String m_password = "";
    
    private String m_hostName = "";
    /**
     * Starts at -1; setPort is the only method here that changes it, and loadFromOMR does not
     * touch it.
     */
    private int m_port = -1;
    private String m_service = "";
    
    /**
     * Plain reference kept by setServer and returned by getServer; the load and save methods here
     * neither read nor write it.
     */
    private IServer m_server;

    /**
     * Raw list of the model objects acquired for the remote connection's properties; loadFromOMR
     * clears and refills it, and getOptionsList hands out this same list.
     */
    private List m_options = new ArrayList();
    
    /**
     * Maps each property set name to the model properties acquired from that set; loadFromOMR
     * rebuilds it from scratch.
     */
    private Map<String, List<IProperty>> m_propertySetProperties = new HashMap<String, List<IProperty>>();
    
    /**
     * @param sID
     * @param model
     */
    public BaseConnection(String sID, IModel model) 
    {
        super(sID, model);
    }
    
    /**
     * @param server
     */
    public void setServer(IServer server)
    {
        // Identity check only; unlike the other setters, no undo edit is recorded and no change
        // event is fired.
        if(m_server == server) return;
        
        m_server = server;
    }

    /**
     * @return the static server
     */
    public IServer getServer()
    {
        return m_server;
    }

    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getUserid()
     */
    public String getUserid()
    {
        return m_userid;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setUserId()
     */
    public void setUserId(String userid)
    {
        // A value equal to the current one returns early, so it produces no undo edit and no
        // event; every setter below repeats this pattern.
        if(m_userid.equals(userid)) return;
        if(isUndoSupported())
        {
           // The edit captures the old value before the next line overwrites the field; recording
           // it after the assignment would store the new value twice.
           undoableEditHappened(new UserIdUndoable(m_userid, userid));
        }
        
        m_userid = userid;
        
        // The event carries only its name; the null argument adds no payload.
        fireModelChangedEvent("IConnection:UserIDChanged", null);
    }
    
    /**
     * Undoable object for setting user id.
     */
    private class UserIdUndoable extends AbstractUndoableEdit
    {
        /**
         * Old and new values are fixed at construction, so the edit does not depend on the field's
         * later state.
         */
        private String m_UserIdOld;
        private String m_UserIdNew;

        /**
         * @param UserIdOld the old user id
         * @param UserIdNew the new user id
         */
        public UserIdUndoable(String UserIdOld, String UserIdNew)
        {
            m_UserIdOld = UserIdOld;
            m_UserIdNew = UserIdNew;
        }

        /*
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo()
        {
            super.undo();
            // Undo and redo go back through the public setter, so the equality check and the
            // change event apply to them as well.
            setUserId(m_UserIdOld);
        }
        
        public void redo()
        {
            super.redo();
            setUserId(m_UserIdNew);
        }
    }
      
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getPassword()
     */
    public String getPassword()
    {
        return m_password;
    }
      
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setPassword(java.lang.String)
     */
    public void setPassword(String password)
    {
        // Same order as setUserId: early return on an equal value, then the undo edit, then the
        // field, then the event.
        if(m_password.equals(password)) return;
        if(isUndoSupported())
        {
            undoableEditHappened(new PasswordUndoable(m_password, password));
        }
        
        m_password = password;
        
        fireModelChangedEvent("IConnection:PasswordChanged", null);
    }
    
    /**
     * Undoable object for setting m_password.
     */
    private class PasswordUndoable extends AbstractUndoableEdit
    {
        private String m_PasswordOld;
        private String m_PasswordNew;
      
        /**
         * @param PasswordOld the old m_password
         * @param PasswordNew the new m_password
         */
        public PasswordUndoable(String PasswordOld, String PasswordNew)
        {
            m_PasswordOld = PasswordOld;
            m_PasswordNew = PasswordNew;
        }
      
        /*
         * @see javax.swing.undo.AbstractUndoableEdit#undo()
         */
        public void undo()
        {
            super.undo();
            setPassword(m_PasswordOld);
        }
      
        public void redo()
        {
            super.redo();
            setPassword(m_PasswordNew);
        }
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getEncodedPassword()
     */
    public String getEncodedPassword()
    {
        // Starts from the plain password so that a value is returned whether or not encoding
        // succeeds.
        String password = getPassword();
        try
        {
            // On success the encoded form replaces the plain password; the first argument is
            // passed to the library as it stands.
            password = SasPasswordString.encode("sas002", password);
        }
        catch (SasPasswordEncodingException e)
        {
            // fall back to the plain password
        }
        // If encoding throws, the plain password comes back unchanged, so the result alone does
        // not show whether encoding happened.
        return password;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getApplicationProtocol()
     */
    public String getApplicationProtocol()
    {
        return m_applicationProtocol;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setApplicationProtocol(java.lang.String)
     */
    public void setApplicationProtocol(String applicationProtocol)
    {
        if(m_applicationProtocol.equals(applicationProtocol)) return;
        
        if(isUndoSupported())
        {
          undoableEditHappened(new ApplicationProtocolUndoable(m_applicationProtocol, applicationProtocol));
        }
        
        m_applicationProtocol = applicationProtocol;
        // Each setter fires an event named IConnection: followed by the property name and Changed.
        fireModelChangedEvent("IConnection:ApplicationProtocolChanged", null);
    }
 
    /**
     * Undoable object for setting m_applicationProtocol.
     */
    private class ApplicationProtocolUndoable extends AbstractUndoableEdit
    {
      private String m_ApplicationProtocolOld;
      private String m_ApplicationProtocolNew;
      
      /**
       * @param ApplicationProtocolOld the old m_applicationProtocol
       * @param ApplicationProtocolNew the new m_applicationProtocol
       */
      public ApplicationProtocolUndoable(String ApplicationProtocolOld, String ApplicationProtocolNew)
      {
        m_ApplicationProtocolOld = ApplicationProtocolOld;
        m_ApplicationProtocolNew = ApplicationProtocolNew;
      }
      
      /*
       * @see javax.swing.undo.AbstractUndoableEdit#undo()
       */
      public void undo()
      {
        super.undo();
        setApplicationProtocol(m_ApplicationProtocolOld);
      }
      
      public void redo()
      {
        super.redo();
        setApplicationProtocol(m_ApplicationProtocolNew);
      }
    }

    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getAuthenticationType()
     */
    public String getAuthenticationType()
    {
        return m_authenticationType;
    }

    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setAuthenticationType(java.lang.String)
     */
    public void setAuthenticationType(String authenticationType)
    {
        if(m_authenticationType.equals(authenticationType)) return;
        
        if(isUndoSupported())
        {
          undoableEditHappened(new AuthenticationTypeUndoable(m_authenticationType, authenticationType));
        }
        
        m_authenticationType = authenticationType;
        fireModelChangedEvent("IConnection:AuthenticationTypeChanged", null);      
    }

    /**
     * Undoable object for setting m_authenticationType. 
     */
    private class AuthenticationTypeUndoable extends AbstractUndoableEdit
    {
      private String m_AuthenticationTypeOld;
      private String m_AuthenticationTypeNew;
      
      /**
       * @param AuthenticationTypeOld the old m_authenticationType
       * @param AuthenticationTypeNew the new m_authenticationType
       */
      public AuthenticationTypeUndoable(String AuthenticationTypeOld, String AuthenticationTypeNew)
      {
        m_AuthenticationTypeOld = AuthenticationTypeOld;
        m_AuthenticationTypeNew = AuthenticationTypeNew;
      }
      
      /*
       * @see javax.swing.undo.AbstractUndoableEdit#undo()
       */
      public void undo()
      {
        super.undo();
        setAuthenticationType(m_AuthenticationTypeOld);
      }
      
      public void redo()
      {
        super.redo();
        setAuthenticationType(m_AuthenticationTypeNew);
      }
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getCommunicationProtocol()
     */
    public String getCommunicationProtocol()
    {
        return m_communicationProtocol;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setCommunicationProtocol(java.lang.String)
     */
    public void setCommunicationProtocol(String communicationProtocol)
    {
        if(m_communicationProtocol.equals(communicationProtocol)) return;
        
        if(isUndoSupported())
        {
          undoableEditHappened(new CommunicationProtocolUndoable(m_communicationProtocol, communicationProtocol));
        }
        
        m_communicationProtocol = communicationProtocol;
        fireModelChangedEvent("IConnection:CommunicationProtocolChanged", null);
    }
    

    
    /**
     * Undoable object for setting m_communicationProtocol.
     */
    private class CommunicationProtocolUndoable extends AbstractUndoableEdit
    {
      private String m_CommunicationProtocolOld;
      private String m_CommunicationProtocolNew;
      
      /**
       * @param CommunicationProtocolOld the old m_communicationProtocol
       * @param CommunicationProtocolNew the new m_communicationProtocol
       */
      public CommunicationProtocolUndoable(String CommunicationProtocolOld, String CommunicationProtocolNew)
      {
        m_CommunicationProtocolOld = CommunicationProtocolOld;
        m_CommunicationProtocolNew = CommunicationProtocolNew;
      }
      
      /*
       * @see javax.swing.undo.AbstractUndoableEdit#undo()
       */
      public void undo()  
      {
        super.undo();
        setCommunicationProtocol(m_CommunicationProtocolOld);
      }
      
      public void redo()
      {
        super.redo();
        setCommunicationProtocol(m_CommunicationProtocolNew);
      }
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getPort()
     */
    public int getPort()
    {
        return m_port;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setPort(int)
     */
    public void setPort(int port)
    {
        // Primitive comparison, so this check works for any int, the initial -1 included.
        if(port == m_port) return;
        
        if(isUndoSupported())
        {
          undoableEditHappened(new PortUndoable(m_port, port));
        }
        
        m_port = port;
        fireModelChangedEvent("IConnection:PortChanged", null);
    }
    
    /**
     * Undoable object for setting m_port.
     */
    private class PortUndoable extends AbstractUndoableEdit
    {
      private int m_PortOld;
      private int m_PortNew;
      
      /**
       * @param PortOld the old m_port
       * @param PortNew the new m_port
       */
      public PortUndoable(int PortOld, int PortNew)
      {
        m_PortOld = PortOld;
        m_PortNew = PortNew;
      }
      
      /*
       * @see javax.swing.undo.AbstractUndoableEdit#undo()
       */
      public void undo()
      {
        super.undo();
        setPort(m_PortOld);
      }
      
      public void redo()
      {
        super.redo();
        setPort(m_PortNew);
      }
    }

    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getHostName()
     */
    public String getHostName()
    {
        return m_hostName;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setHostName(java.lang.String)
     */
    public void setHostName(String hostName)
    {
        if(m_hostName.equals(hostName)) return;
        
        if(isUndoSupported())
        {
          undoableEditHappened(new HostNameUndoable(m_hostName, hostName));
        }
        
        m_hostName = hostName;
        fireModelChangedEvent("IConnection:HostNameChanged", null);
    }
    
    /**
     * Undoable object for setting m_hostName.
     */
    private class HostNameUndoable extends AbstractUndoableEdit
    {
      private String m_HostNameOld;
      private String m_HostNameNew;
      
      /**
       * @param HostNameOld the old m_hostName
       * @param HostNameNew the new m_hostName
       */
      public HostNameUndoable(String HostNameOld, String HostNameNew)
      {
        m_HostNameOld = HostNameOld;
        m_HostNameNew = HostNameNew;
      }
      
      /*
       * @see javax.swing.undo.AbstractUndoableEdit#undo()
       */
      public void undo()
      {
        super.undo();
        setHostName(m_HostNameOld);
      }
      
      public void redo()
      {
        super.redo();
        setHostName(m_HostNameNew);
      }
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#getService()
     */
    public String getService()
    {
        return m_service;
    }
    
    /* 
     * @see com.ralnoro.etl.models.other.IConnection#setService(java.lang.String)
     */
    public void setService(String service)
    {
        if(m_service.equals(service)) return;
        
        if(isUndoSupported())
        {
          undoableEditHappened(new ServiceUndoable(m_service, service));
        }
        
        m_service = service;
        fireModelChangedEvent("IConnection:ServiceChanged", null);
    }

    /**
     * Undoable object for setting m_service.
     */
    private class ServiceUndoable extends AbstractUndoableEdit
    {
      private String m_ServiceOld;
      private String m_ServiceNew;
      
      /**
       * @param ServiceOld the old m_service
       * @param ServiceNew the new m_service
       */
      public ServiceUndoable(String ServiceOld, String ServiceNew)
      {
        m_ServiceOld = ServiceOld;
        m_ServiceNew = ServiceNew;
      }
      
      /*
       * @see javax.swing.undo.AbstractUndoableEdit#undo()
       */
      public void undo()
      {
        super.undo();
        setService(m_ServiceOld);
      }
      
      public void redo()
      {
        super.redo();
        setService(m_ServiceNew);
      }
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
    public void saveToOMR(OMRAdapter omr) throws MdException,
        RemoteException
    {
        // An object not marked changed writes nothing, and the superclass save is not called
        // either.
        if(!isChanged()) return;
        super.saveToOMR(omr);
        
        // The remote counterpart is fetched after the superclass save and cast to Connection, the
        // type name getOMRType reports.
        Connection mdoSC = (Connection) omr.acquireOMRObject(this);
        
        // Only the communication protocol, authentication type and application protocol are
        // written back here.
        mdoSC.setCommunicationProtocol(getCommunicationProtocol());
        mdoSC.setAuthenticationType(getAuthenticationType());
        mdoSC.setApplicationProtocol(getApplicationProtocol());
        // Cleared last, so if a remote call above throws, the object stays marked changed and a
        // later save runs again.
        setChanged(false);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCheckOutTemplateMap()
     */
    public Map getOMRCheckOutTemplateMap()
    {
        // No check-out template map is supplied; the copy and export variants below also return
        // null.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRCopyTemplateMap()
     */
    public Map getOMRCopyTemplateMap()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRExportTemplateMap()
     */
    public Map getOMRExportTemplateMap()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.IPersistableObject#getOMRType()
     */
    public String getOMRType()
    {
        // Type name of the remote object this model maps to.
        return "Connection";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
     */
     public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
     {
         // Unlike saveToOMR, loading runs whatever the changed flag says.
         super.loadFromOMR(omr);

         Connection mdoSC = (Connection) omr.acquireOMRObject(this);
         
         // These three are assigned to the fields directly, bypassing the setters, so loading them
         // records no undo edit and fires no event.
         m_applicationProtocol = mdoSC.getApplicationProtocol();
         m_authenticationType = mdoSC.getAuthenticationType();
         m_communicationProtocol = mdoSC.getCommunicationProtocol();

         // Credentials are not read from the connection object itself; they come from the login
         // the workspace connection manager holds for the connection's authentication domain.
         AuthenticationDomain dom = mdoSC.getDomain();
         if(dom != null)
         {
            ConnectionManager cManager = Workspace.getWorkspace().getConnectionManager();
            PasswordAuthentication pw = cManager.getLogin(dom.getName());
            if(pw != null)
            {
                // Set through the public setters, so unlike the protocol fields these can record
                // undo edits and fire events. With no domain or no stored login, the previous user
                // id and password stay as they were.
                setUserId(pw.getUserName());
                setPassword(new String(pw.getPassword()));
            }
         }
         
         // Cleared first so that a repeated load replaces the options instead of appending to
         // them.
         m_options.clear();
         List connectionOptions = mdoSC.getProperties();
         int sizeCOptions = connectionOptions.size();
         for (int i = 0; i < sizeCOptions; i++) 
         {

             Property prop = (Property) connectionOptions.get(i);
             // Each remote Property is mapped to its model object through the adapter, and the
             // remote order is kept.
             IPersistableObject p = (IPersistableObject)omr.acquireObject(prop);
             m_options.add(p);
         }
         
         // Cleared for the same reason as the options list.
         m_propertySetProperties.clear();
         List propertySets = mdoSC.getPropertySets();
         // Copied into an array before iterating; each set's own properties are copied the same
         // way below.
         PropertySet[] psarray = (PropertySet[]) propertySets.toArray(new PropertySet[propertySets.size()]);
         for(PropertySet pSet : psarray)
         {
             String name = pSet.getPropertySetName();
             
             List<IProperty> lst = new ArrayList<IProperty>();
             Property[] parray = (Property[]) pSet.getSetProperties().toArray(new Property[pSet.getSetProperties().size()]);
             for(Property prop : parray)
             {
                 IProperty p = (IProperty) omr.acquireObject(prop);
                 lst.add(p);
             }

             // If two remote sets share a name, put keeps the one that comes later.
             m_propertySetProperties.put(name, lst);
         }
     }

     /* (non-Javadoc)
      * @see com.ralnoro.etl.models.other.IConnection#findPropertyInPropertySet(java.lang.String, java.lang.String)
      */
     public IProperty findPropertyInPropertySet(String propertySetName, String propertyName)
     {
         // Returns null both when the set name is unknown and when no property in the set has the
         // given name.
         if(!m_propertySetProperties.containsKey(propertySetName)) return null;
         
         List<IProperty> lst = m_propertySetProperties.get(propertySetName);
         for (IProperty property : lst)
         {
            // Exact, case-sensitive comparison; the first matching property in load order wins.
            if (property.getPropertyName().equals(propertyName))
                return property;
        }
         return null;
     }
     
     /* (non-Javadoc)
      * @see com.ralnoro.etl.models.other.IConnection#getPropertiesInPropertySet(java.lang.String)
      */
     public IProperty[] getPropertiesInPropertySet(String propertySetName)
     {
         // Null for an unknown set name; otherwise a new array, so changing the array does not
         // alter the stored list.
         if(!m_propertySetProperties.containsKey(propertySetName)) return null;

         List lst = m_propertySetProperties.get(propertySetName);
         if(lst == null) return null;
         return (IProperty[]) lst.toArray(new IProperty[lst.size()]);
     }

     
     /**
     * @return connection options list
     */
    public List getOptionsList()
    {
        // Returns the field itself, not a copy, so a caller's changes show up in getOptions and
        // getProperty.
        return m_options;
    }
     
    /**
    * @return connection options array
    */
    public IProperty[] getOptions()
    {
        // Builds a fresh array on every call; every element must be an IProperty, or the typed
        // toArray throws ArrayStoreException.
        return (IProperty[]) getOptionsList().toArray(new IProperty[getOptionsList().size()]);
    }    
    
    /**
     * @param propertyName
     * @return the property with the given name or null if none 
     */
    public IProperty getProperty(String propertyName)
    {
        // Linear scan over a new copy of the options; returns the first exact, case-sensitive name
        // match, or null if none matches.
        IProperty[] props = getOptions();
        for(int i=0; i<props.length; i++)
        {
            if(props[i].getPropertyName().equals(propertyName))
            {
                return props[i];
            }
        }
        return null;
    }

    /**
     * Whether we're encoding passwords in strings. Default is false.
     * 
     * @return true if we should be encoding passwords in strings
     */
    protected boolean isEncodingPasswords()
    {
        // Reads the boolean Workspace.EncodePasswords from the application defaults and falls back
        // to false when it is absent.
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", false);
    }

    /**
     * Get the user and pass strings.
     * 
     * @param encodePasswords whether the password should be encoded
     * @return a string containing the user id and password, as in " user='Joe' pass='pa$$word'"
     */
    public String getUserIdPasswordString(boolean encodePasswords)
    {
        // Uses the labels user and pass.
        return getUserIdPasswordString(encodePasswords, "user", "pass");
    }
    
    /**
     * Get the user and pass strings.
     * 
     * @param encodePasswords whether the password should be encoded
     * @param userLabel the label used in the string to describe the user id, e.g. user
     * @param passwordLabel the label used in the string to describe the password, e.g. pass
     * @return a string containing the user id and password, as in " user='Joe' pass='pa$$word'"
     */
    public String getUserIdPasswordString(boolean encodePasswords, String userLabel, String passwordLabel)
    { 
        // Stays empty when the user id is empty, so the password is then left out as well.
        StringBuffer options = new StringBuffer();
        String userid = getUserid();
        // Example: user id O'Neil, password a'b, encodePasswords false, default labels gives "
        // user='O''Neil' pass='a''b'"; each single quote is doubled so that it stays inside the
        // quoted value.
        if (userid.length() > 0)
            options.append(" ").append(userLabel).append("='").append(getUserid().replace("'", "''")).append("' ")
                    .append(passwordLabel).append("='").append(
                            (encodePasswords
                                    ? getEncodedPassword()
                                    : getPassword()).replace("'", "''"))
                    .append("'");
            
        return options.toString();
    }
}
