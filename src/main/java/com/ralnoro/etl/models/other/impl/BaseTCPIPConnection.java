package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.ITCPIPConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.TCPIPConnection;

import java.rmi.RemoteException;

/**
 * A TCP/IP connection to a server (FTP, HTTP ...): the connection's protocols and logins plus
 * the host name and port, stored as TCPIPConnection metadata.
 */
public class BaseTCPIPConnection extends BaseConnection implements ITCPIPConnection {

    public BaseTCPIPConnection(String sID, IModel model) {
        super(sID, model);
    }

    public String getOMRType() {
        return "TCPIPConnection";
    }

    @Override
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);

        TCPIPConnection mdoConnection = (TCPIPConnection) omr.acquireOMRObject(this);
        setHostName(mdoConnection.getHostName());
        setPort(mdoConnection.getPort());

        // Values just read are not unsaved edits.
        setChanged(false);
    }

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
        if (!isChanged())
            return;

        // Written before the base class save, which clears the changed flag.
        TCPIPConnection mdoConnection = (TCPIPConnection) omr.acquireOMRObject(this);
        mdoConnection.setHostName(getHostName());
        mdoConnection.setPort(getPort());

        super.saveToOMR(omr);
    }
}
