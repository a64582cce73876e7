/*
 * Adds an undoable HTTP proxy setting to a TCP/IP connection and loads it from the ProxyURL
 * property. setHTTPServerProxy records an undo edit when undo is supported and fires a model
 * change event. loadFromOMR uses that setter and then clears the changed flag.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.IHTTPTCPIPConnection;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseHTTPTCPIPConnection extends BaseTCPIPConnection implements IHTTPTCPIPConnection {

    private String m_httpServerProxy = "";

    public BaseHTTPTCPIPConnection(String sID, IModel model) {
        super(sID, model);
    }

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
    }

    @Override
    public void setHTTPServerProxy(String proxy) {
        // An unchanged value returns early, so no undo edit or change event is produced.
        if (m_httpServerProxy.equals(proxy)) {
            return;
        }

        if (isUndoSupported()) {
            undoableEditHappened(new HTTPServerProxyUndoable(m_httpServerProxy, proxy));
        }

        m_httpServerProxy = proxy;
        fireModelChangedEvent("IHTTPTCPIPConnection:HTTPServerProxyChanged", null);

    }

    @Override
    public String getHTTPServerProxy() {
        return m_httpServerProxy;
    }

    @Override
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
        super.loadFromOMR(omr);

        setHTTPServerProxy(loadPropertyFromOMR(omr, "", "ProxyURL", "", 1));

        // Cleared after the setter so that loading does not leave the connection marked as
        // changed.
        setChanged(false);
    }

    private final static String PROXY_URL_PROPERTY_NAME = "ProxyURL";

    /**
     * Holds the old and new proxy values. Undo and redo replay them through the setter, which
     * fires the change event again.
     */
    private class HTTPServerProxyUndoable extends AbstractUndoableEdit {

        private String m_HTTPServerProxyOld;
        private String m_HTTPServerProxyNew;


        public HTTPServerProxyUndoable(String oldProxy, String newProxy) {
            m_HTTPServerProxyOld = oldProxy;
            m_HTTPServerProxyNew = newProxy;
        }

        @Override
        public void undo() {
            super.undo();

            setHTTPServerProxy(m_HTTPServerProxyOld);

        }

        @Override
        public void redo() {
            super.redo();
            setHTTPServerProxy(m_HTTPServerProxyNew);
        }

    }

}
