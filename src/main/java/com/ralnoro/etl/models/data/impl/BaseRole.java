package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IRole;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Role;

import java.rmi.RemoteException;

/**
 * BaseRole stores all data and behavior in common with IRole, i.e.<br>
 * <ul>
 * <li>m_context : the context where the source Object Role resides</li>
 * <li>m_objectRole : a role to the data for the table within the source Object
 * Role</li>
 * </ul>
 * 
 */
public class BaseRole extends AbstractPersistableObject implements IRole {

    /**
     * The context where the source Object Role resides.
     */
    private String m_context;
    
    /**
     * A role to the data for the table within the source Object Role.
     */
    private String m_objectRole;
    
    public BaseRole(String id, IModel model) {
        super(id, model);
    }
    
    /**
     * @see com.ralnoro.etl.models.data.IRole#setContext(java.lang.String)
     */
    public void setContext(String context) {
        m_context = context;
    }
    
    /**
     * @see com.ralnoro.etl.models.data.IRole#getContext()
     */
    public String getContext() {
        return m_context;
    }
    
    /**
     * @see com.ralnoro.etl.models.data.IRole#setObjectRole(String)
     */
    public void setObjectRole(String objectRole) {
        m_objectRole = objectRole;
    }
    
    /**
     * @see com.ralnoro.etl.models.data.IRole#getObjectRole()
     */
    public String getObjectRole() {
        return m_objectRole;
    }

    public String getOMRType() {
        return "Role";
    }
    
    public void loadFromOMR(OMRAdapter adapter) 
    throws MdException, RemoteException {
        super.loadFromOMR(adapter);
        // Runs after the base load, then copies context and object role from the acquired OMR
        // role.
        Role role = (Role)adapter.acquireOMRObject(this);
        setContext(role.getContext());
        setObjectRole(role.getObjectRole());
        // The setters above only assign fields; clearing the flag marks the loaded values as
        // matching the repository.
        setChanged(false);
    }
    
    public void saveToOMR(OMRAdapter adapter) 
    throws MdException, RemoteException {
        // An unchanged role writes nothing and does not acquire its OMR object.
        if ( !isChanged() )
            return;
        super.saveToOMR(adapter);
        Role role = (Role)adapter.acquireOMRObject(this);
        role.setContext(m_context);
        role.setObjectRole(m_objectRole);
        // Reset only after both fields are written, so a throw above leaves the role marked
        // changed.
        setChanged(false);
    }
}
