package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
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

/**
 * Implements IConnection.
 * <p/>
 * This model is the base implementation for connections stored in the metadata repository. It loads and saves the data of metadata objects of type
 * Connection.
 */

public class BaseConnection
        extends AbstractPersistableObject
        implements IConnection {
    /**
     * No check-out template is defined for connections, so this returns null.
     */
    @Override
    public Map getOMRCheckOutTemplateMap() {
        return null;
    }

    /**
     * No copy template is defined for connections, so this returns null.
     */
    @Override
    public Map getOMRCopyTemplateMap() {
        return null;
    }

    /**
     * No export template is defined for connections, so this returns null.
     */
    @Override
    public Map getOMRExportTemplateMap() {
        return null;
    }

    /**
     * Text fields start as empty strings rather than null, so the equals check at the top of each
     * setter can run on the current value.
     */
    private String m_applicationProtocol = "";

    private String m_authenticationType = "";

    private String m_communicationProtocol = "";

    private String m_userid = "";

    private String m_password = "";

    private String m_hostName = "";

    /**
     * A port of -1 means no port has been set.
     */
    private int m_port = -1;

    private String m_service = "";

    private IServer m_server;

    /**
     * This field stays null until loadFromOMR finds an authentication domain. That is why
     * setAuthDomain compares with ObjectComparator instead of equals.
     */
    private String m_authDomain;

    /**
     * Holds the option objects acquired from the metadata Connection. loadFromOMR clears and
     * rebuilds this list.
     */
    private List m_options = new ArrayList();

    /**
     * Maps each property set name to the properties in that set. This map is rebuilt on every
     * load.
     */
    private Map<String, List<IProperty>> m_propertySetProperties = new HashMap<String, List<IProperty>>();

    /**
     * Constructor.
     * 
     * @param sID
     *            the ID of the OMR object used by this model.
     * @param model
     *            the model that owns this instance.
     */
    public BaseConnection(String sID, IModel model) {
        super(sID, model);
    }

    /**
     * Unlike the other setters, this records no undo edit and fires no event.
     */
    public void setServer(IServer server) {
        if (m_server == server)
            return;
        m_server = server;
    }

    /**
     * Returns the parent server that owns this connection.
     * 
     * @return the parent server that owns this connection.
     */
    public IServer getServer() {
        return m_server;
    }

    /**
     * Returns the user ID for the connection.
     * 
     * @return the user ID for the connection.
     */
    public String getUserid() {
        return m_userid;
    }

    /**
     * Sets the user ID of the connection.
     * 
     * @param userid
     *            the user ID to associate with the connection.
     */
    public void setUserId(String userid) {
        // An unchanged value records no undo edit and fires no event.
        if (m_userid.equals(userid))
            return;

        // The undo edit is built before the field is overwritten. If it were built after the
        // assignment, it would capture the new value as both the old and the new value.
        if (isUndoSupported())
            this.undoableEditHappened(new UserIdUndoable(m_userid, userid));

        m_userid = userid;
        // The event fires after the assignment, so listeners read the new value. No value is
        // passed with the event.
        fireModelChangedEvent(USERID_CHANGED, null);
    }

    /**
     * Returns the password associated with the user ID.
     * 
     * @return the password associated with the user ID.
     */
    public String getPassword() {
        return m_password;
    }

    public String getAuthDomain() {
        return m_authDomain;
    }

    /**
     * Null is a valid domain here. Changing the domain records no undo edit and fires no event.
     */
    public void setAuthDomain(String domain) {
        if (ObjectComparator.isEqual(m_authDomain, domain))
            return;

        m_authDomain = domain;
    }

    /**
     * Sets the password associated with the user ID. The previous password (if any) is replaced by the new password.
     * 
     * @param password
     *            the password associated with the user ID.
     */
    public void setPassword(String password) {
        if (m_password.equals(password))
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new PasswordUndoable(m_password, password));

        m_password = password;
        fireModelChangedEvent(PASSWORD_CHANGED, null);
    }

    /**
     * Returns the encoded password for the connection. If encoding fails, the plain password is returned.
     * 
     * @return the encoded password for the connection.
     */
    public String getEncodedPassword() {
        // Encodes the password with the sas002 scheme on every call. If encoding throws, the plain
        // password is returned unchanged.
        String password = getPassword();
        try {
            password = SasPasswordString.encode("sas002", password);
        } catch (SasPasswordEncodingException e) {
        }
        return password;
    }

    /**
     * Returns the application protocol associated with the connection.
     * 
     * @return the application protocol associated with the connection.
     */
    public String getApplicationProtocol() {
        return m_applicationProtocol;
    }

    /**
     * Sets the application protocol associated with the connection.
     * 
     * @param applicationProtocol
     *            the application protocol associated with the connection.
     */
    public void setApplicationProtocol(String applicationProtocol) {
        if (m_applicationProtocol.equals(applicationProtocol))
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new ApplicationProtocolUndoable(m_applicationProtocol, applicationProtocol));

        m_applicationProtocol = applicationProtocol;
        fireModelChangedEvent(APPLICATION_PROTOCOL_CHANGED, null);
    }

    /**
     * Returns the authentication type associated with this connection.
     * 
     * @return the authentication type associated with this connection.
     */
    public String getAuthenticationType() {
        return m_authenticationType;
    }

    /**
     * Sets the authentication type associated with this connection.
     * 
     * @param authenticationType
     *            the authentication type associated with the connection.
     */
    public void setAuthenticationType(String authenticationType) {
        if (m_authenticationType.equals(authenticationType))
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new AuthenticationTypeUndoable(m_authenticationType, authenticationType));

        m_authenticationType = authenticationType;
        fireModelChangedEvent(AUTHENTICATION_TYPE_CHANGED, null);
    }

    /**
     * Returns the communication protocol associated with this connection.
     * 
     * @return the communication protocol associated with this connection.
     */
    public String getCommunicationProtocol() {
        return m_communicationProtocol;
    }

    /**
     * Sets the communication protocol associated with this connection.
     * 
     * @param communicationProtocol
     *            the communication protocol associated with the connection.
     */
    public void setCommunicationProtocol(String communicationProtocol) {
        if (m_communicationProtocol.equals(communicationProtocol))
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new CommunicationProtocolUndoable(m_communicationProtocol, communicationProtocol));

        m_communicationProtocol = communicationProtocol;
        fireModelChangedEvent(COMMUNICATION_PROTOCOL_CHANGED, null);
    }

    /**
     * Returns the port of the connection.
     * 
     * @return the port of the connection, -1 if not set.
     */
    public int getPort() {
        return m_port;
    }

    /**
     * Sets the port of the connection.
     * 
     * @param port
     *            the port to be used by the connection.
     */
    public void setPort(int port) {
        if (port == m_port)
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new PortUndoable(m_port, port));

        m_port = port;
        fireModelChangedEvent(PORT_CHANGED, null);
    }

    /**
     * Returns the host name of the connection.
     * 
     * @return the host name of the connection.
     */
    public String getHostName() {
        return m_hostName;
    }

    /**
     * Sets the host name or ip address for this connection.
     * 
     * @param hostName
     *            the host name or ip address.
     */
    public void setHostName(String hostName) {
        if (m_hostName.equals(hostName))
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new HostNameUndoable(m_hostName, hostName));

        m_hostName = hostName;
        fireModelChangedEvent(HOSTNAME_CHANGED, null);
    }

    /**
     * Returns the service of the connection.
     * 
     * @return the service of the connection.
     */
    public String getService() {
        return m_service;
    }

    /**
     * Sets the service of the connection.
     * 
     * @param service
     *            the service of the connection.
     */
    public void setService(String service) {
        if (m_service.equals(service))
            return;

        if (isUndoSupported())
            this.undoableEditHappened(new ServiceUndoable(m_service, service));

        m_service = service;
        fireModelChangedEvent(SERVICE_CHANGED, null);
    }

    @Override
    public void saveToOMR(OMRAdapter omr)
            throws MdException, RemoteException {
        // An unchanged object is not written at all.
        if (!isChanged())
            return;

        // The superclass writes its common data first. The Connection attributes are set
        // afterwards on the same acquired object.
        super.saveToOMR(omr);

        Connection mdoSC = (Connection) omr.acquireOMRObject(this);

        // Only the three protocol and authentication-type attributes are written here. User,
        // password, host, port, service and options are not saved by this method.
        mdoSC.setCommunicationProtocol(getCommunicationProtocol());
        mdoSC.setAuthenticationType(getAuthenticationType());
        mdoSC.setApplicationProtocol(getApplicationProtocol());

        // The changed flag is cleared only after every write succeeds. If an exception is thrown,
        // the flag stays set and the object is saved again next time.
        setChanged(false);
    }

    public String getOMRType() {
        return "Connection";
    }

    @Override
    public void loadFromOMR(OMRAdapter omr)
            throws MdException, RemoteException {

        super.loadFromOMR(omr);

        // The protocol fields below are assigned directly, bypassing the setters, so loading them
        // records no undo edits and fires no events.
        Connection mdoSC = (Connection) omr.acquireOMRObject(this);

        // set instance data
        m_applicationProtocol = mdoSC.getApplicationProtocol();
        m_authenticationType = mdoSC.getAuthenticationType();
        m_communicationProtocol = mdoSC.getCommunicationProtocol();

        // take the credentials for the authentication domain from the workspace login
        AuthenticationDomain dom = mdoSC.getDomain();
        // Without a domain, the user ID, password and auth domain keep their current values.
        if (dom != null) {
            ConnectionManager cManager = Workspace.getWorkspace().getConnectionManager();

            // Looks up the workspace login stored for this domain name. The lookup returns null
            // when there is none.
            PasswordAuthentication pw = cManager.getLogin(dom.getName());

            if (pw != null) {
                // These calls go through the setters, so unlike the fields above they can record
                // undo edits and fire USERID_CHANGED and PASSWORD_CHANGED.
                setUserId(pw.getUserName());
                setPassword(new String(pw.getPassword()));
            }

            // The domain name is kept even when no stored login exists, so AuthDomain-based
            // options still work.
            setAuthDomain(dom.getName());
        }

        // The list is cleared first so that a repeated load does not append duplicate options.
        m_options.clear();
        List connectionOptions = mdoSC.getProperties();
        int sizeCOptions = connectionOptions.size();
        for (int i = 0; i < sizeCOptions; i++) {
            Property prop = (Property) connectionOptions.get(i);
            IPersistableObject p = (IPersistableObject) omr.acquireObject(prop);
            m_options.add(p);
        }

        // The map is cleared first so that property sets removed from the metadata do not survive
        // a reload.
        m_propertySetProperties.clear();
        //fill up the property set data
        List propertySets = mdoSC.getPropertySets();
        for (PropertySet pSet : (PropertySet[]) propertySets.toArray(new PropertySet[propertySets.size()])) {
            String name = pSet.getPropertySetName();

            List<IProperty> lst = new ArrayList<IProperty>();

            for (Property prop : (Property[]) pSet.getSetProperties().toArray(new Property[pSet.getSetProperties().size()])) {
                IProperty p = (IProperty) omr.acquireObject(prop);
                lst.add(p);
            }

            // If two property sets share a name, the later one replaces the earlier one.
            m_propertySetProperties.put(name, lst);

        }

    }

    /**
     * Matches by exact, case-sensitive name and returns the first match.
     */
    public IProperty findPropertyInPropertySet(String propertySetName, String propertyName) {
        if (!m_propertySetProperties.containsKey(propertySetName))
            return null;

        List<IProperty> lst = m_propertySetProperties.get(propertySetName);

        for (IProperty property : lst) {
            if (property.getPropertyName().equals(propertyName))
                return property;
        }

        return null;
    }

    public IProperty[] getPropertiesInPropertySet(String propertySetName) {
        if (!m_propertySetProperties.containsKey(propertySetName))
            return null;

        List lst = m_propertySetProperties.get(propertySetName);

        if (lst == null)
            return null;

        // Each call builds a new array, so changing the array does not affect the stored list.
        return (IProperty[]) lst.toArray(new IProperty[lst.size()]);
    }

    /**
     * Returns a list of IProperty options objects defined in the metadata connection options list.
     * 
     * @return a list of IProperty options objects defined in the metadata connection options list.
     */
    public List getOptionsList() {
        // Returns the live list, not a copy. Changes made by callers alter this connection's
        // options until the next load.
        return m_options;
    }

    /**
     * Returns an array of IProperty options objects defined in the metadata.
     * 
     * @return an array of IProperty options objects defined in the metadata.
     */
    public IProperty[] getOptions() {
        // Each call builds a new array from the live option list.
        return (IProperty[]) getOptionsList().toArray(new IProperty[getOptionsList().size()]);
    }

    /**
     * Returns the option property with the given name.
     * 
     * @param propertyName
     *            the name of the option property to return.
     * 
     * @return the option property named by propertyName, or null if there is none.
     */
    public IProperty getProperty(String propertyName) {
        // Linear search with exact, case-sensitive matching. The first option with the name wins,
        // and null is returned when none matches.
        IProperty[] props = getOptions();
        for (int i = 0; i < props.length; i++)
            if (props[i].getPropertyName().equals(propertyName))
                return props[i];
        return null;
    }

    /**
     * @return true if passwords are encoded, otherwise false
     */
    protected boolean isEncodingPasswords() {
        // Reads the Workspace.EncodePasswords flag from the application defaults file. The flag
        // defaults to false when it is absent.
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyBoolean("Workspace.EncodePasswords", false);
    }

    public String getUserIdPasswordString(boolean useAuthDomain, boolean encoded) {
        // Uses the labels "user" and "pass".
        return getUserIdPasswordString(useAuthDomain, encoded, "user", "pass");
    }

    /**
     * For example, user ID u1 with password p1 and labels user/pass gives " user='u1' pass='p1'".
     * With useAuthDomain set, domain D1 gives " AuthDomain=\"D1\"". The leading space lets the
     * result be appended directly after other options.
     */
    public String getUserIdPasswordString(boolean useAuthDomain, boolean encoded, String userStringOption, String passwordStringOption) {
        StringBuffer options = new StringBuffer();
        if (!useAuthDomain) {
            String userid = getUserid();
            // An empty user ID produces an empty string, and the password is then left out too.
            if (userid.length() > 0) {
                options.append(" ").append(userStringOption)
                        .append("='").append(getUserid().replace("'", "''")).append("' ")
                        .append(passwordStringOption)
                        .append("='").append((encoded ? getEncodedPassword() : getPassword()).replace("'", "''")).append("'");
            }
        } else {
            String authDomain = getAuthDomain();
            // A null or empty domain produces an empty string.
            if (authDomain != null && authDomain.length() > 0) {
                options.append(" AuthDomain=\"").append(authDomain).append("\"");
            }
        }

        return options.toString();
    }

    /**
     * Undo and redo go back through setUserId, so listeners receive USERID_CHANGED for each undo
     * or redo, as they do for a direct change.
     */
    private class UserIdUndoable
            extends AbstractUndoableEdit {
        private String m_UserIdOld;

        private String m_UserIdNew;

        public UserIdUndoable(String UserIdOld, String UserIdNew) {
            m_UserIdOld = UserIdOld;
            m_UserIdNew = UserIdNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            // AbstractUndoableEdit.undo throws CannotUndoException when undo is not allowed.
            // Calling it first keeps the setter from running in that case.
            super.undo();
            setUserId(m_UserIdOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            // AbstractUndoableEdit.redo throws CannotRedoException when redo is not allowed.
            // Calling it first keeps the setter from running in that case.
            super.redo();
            setUserId(m_UserIdNew);
        }

    }

    /**
     * Replays the password change through setPassword, so PASSWORD_CHANGED fires on undo and redo.
     */
    private class PasswordUndoable
            extends AbstractUndoableEdit {
        private String m_PasswordOld;

        private String m_PasswordNew;

        public PasswordUndoable(String PasswordOld, String PasswordNew) {
            m_PasswordOld = PasswordOld;
            m_PasswordNew = PasswordNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setPassword(m_PasswordOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setPassword(m_PasswordNew);
        }

    }

    /**
     * Replays the change through setApplicationProtocol, so APPLICATION_PROTOCOL_CHANGED fires on
     * undo and redo.
     */
    private class ApplicationProtocolUndoable
            extends AbstractUndoableEdit {
        private String m_ApplicationProtocolOld;

        private String m_ApplicationProtocolNew;

        public ApplicationProtocolUndoable(String ApplicationProtocolOld, String ApplicationProtocolNew) {
            m_ApplicationProtocolOld = ApplicationProtocolOld;
            m_ApplicationProtocolNew = ApplicationProtocolNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setApplicationProtocol(m_ApplicationProtocolOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setApplicationProtocol(m_ApplicationProtocolNew);
        }

    }

    /**
     * Replays the change through setCommunicationProtocol, so COMMUNICATION_PROTOCOL_CHANGED fires
     * on undo and redo.
     */
    private class CommunicationProtocolUndoable
            extends AbstractUndoableEdit {
        private String m_CommunicationProtocolOld;

        private String m_CommunicationProtocolNew;

        public CommunicationProtocolUndoable(String CommunicationProtocolOld, String CommunicationProtocolNew) {
            m_CommunicationProtocolOld = CommunicationProtocolOld;
            m_CommunicationProtocolNew = CommunicationProtocolNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setCommunicationProtocol(m_CommunicationProtocolOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setCommunicationProtocol(m_CommunicationProtocolNew);
        }

    }

    /**
     * Replays the change through setAuthenticationType, so AUTHENTICATION_TYPE_CHANGED fires on
     * undo and redo.
     */
    private class AuthenticationTypeUndoable
            extends AbstractUndoableEdit {
        private String m_AuthenticationTypeOld;

        private String m_AuthenticationTypeNew;

        public AuthenticationTypeUndoable(String AuthenticationTypeOld, String AuthenticationTypeNew) {
            m_AuthenticationTypeOld = AuthenticationTypeOld;
            m_AuthenticationTypeNew = AuthenticationTypeNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setAuthenticationType(m_AuthenticationTypeOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setAuthenticationType(m_AuthenticationTypeNew);
        }

    }

    /**
     * Replays the change through setHostName, so HOSTNAME_CHANGED fires on undo and redo.
     */
    private class HostNameUndoable
            extends AbstractUndoableEdit {
        private String m_HostNameOld;

        private String m_HostNameNew;

        public HostNameUndoable(String HostNameOld, String HostNameNew) {
            m_HostNameOld = HostNameOld;
            m_HostNameNew = HostNameNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setHostName(m_HostNameOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setHostName(m_HostNameNew);
        }

    }

    /**
     * Replays the change through setService, so SERVICE_CHANGED fires on undo and redo.
     */
    private class ServiceUndoable
            extends AbstractUndoableEdit {
        private String m_ServiceOld;

        private String m_ServiceNew;

        public ServiceUndoable(String ServiceOld, String ServiceNew) {
            m_ServiceOld = ServiceOld;
            m_ServiceNew = ServiceNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setService(m_ServiceOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setService(m_ServiceNew);
        }

    }

    /**
     * Replays the change through setPort, so PORT_CHANGED fires on undo and redo.
     */
    private class PortUndoable
            extends AbstractUndoableEdit {
        private int m_PortOld;

        private int m_PortNew;

        public PortUndoable(int PortOld, int PortNew) {
            m_PortOld = PortOld;
            m_PortNew = PortNew;
        }

        /*
         * Undo the edit
         */
        public void undo() {
            super.undo();
            setPort(m_PortOld);
        }

        /*
         * Redo the edit
         */
        public void redo() {
            super.redo();
            setPort(m_PortNew);
        }

    }

}
