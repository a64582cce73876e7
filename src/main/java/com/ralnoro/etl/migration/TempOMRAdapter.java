package com.ralnoro.etl.migration;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IOMRPersistable;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

/**
 * Subclass of the adapter which reuses objects already held by the model
 * before creating and loading new ones.
 */
public class TempOMRAdapter extends OMRAdapter {
    
        private IModel m_model = null;
        
    public TempOMRAdapter(IModel model, MdFactory factory, String sDebugName) throws RemoteException {
        super(model, factory, sDebugName);
        m_model = model;
    }
    

    @Override
    public IOMRPersistable acquireObject( Root mdo ) throws MdException, RemoteException {
                        
        // An object the model already holds for this FQID is returned as is, so the same metadata
        // is not built twice.
        IOMRPersistable obj = (IPersistableObject)m_model.getObject(mdo.getFQID());
        
        if ( obj != null ) {
            return obj;
        } else {
            
            // A new object is created, then populated, then loaded from OMR through this adapter.
            obj = (IOMRPersistable)m_model.getObjectFactory().createObjectFromOMRObject(mdo);
                                
            // Populate the metadata data
            populateFor(obj);
                
            // Now have the object load from OMR
            obj.loadFromOMR(this);
            
            return obj;
        }
    }
}
