package com.ralnoro.wadmin.visuals.common;

import javax.swing.undo.AbstractUndoableEdit;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.workspace.WsAppServer;

/** Helpers of the screens over models. */
public class ModelUIUtilities
{
    /**
     * The edit recorded after a change that was written to the repository at once (a data
     * object's properties): it cannot be undone, so undo stops there and does not take back
     * edits made before it.
     */
    public static class UnableToUndoUndoable extends AbstractUndoableEdit
    {
        private final IModel m_model;

        public UnableToUndoUndoable(IModel model)
        {
            m_model = model;
        }

        public IModel getModel()
        {
            return m_model;
        }

        public boolean canUndo()
        {
            return false;
        }

        public boolean canRedo()
        {
            return false;
        }
    }

    /**
     * The model's server object of the application server (of the default application server
     * when none is given), or null when no server is known.
     */
    public static IServer getServerForAppServer(IModel model, WsAppServer appServer)
    {
        return appServer == null ? acquireModelForDefaultSASAppServer(model) : getServerForAppServer(model, appServer.getServerFQID());
    }

    /** The model's server object of the server with the id, made when the model has none yet. */
    public static IServer getServerForAppServer(IModel model, String serverId)
    {
        if (serverId == null || serverId.length() == 0)
            return null;
        IObject obj = model.getObject(serverId);
        return obj instanceof IServer ? (IServer) obj : model.getObjectFactory().createServer(serverId);
    }

    /** The model's server object of the default application server (null when none is known). */
    public static IServer acquireModelForDefaultSASAppServer(IModel model)
    {
        try
        {
            return getServerForAppServer(model, WsAppServer.createDefaultAppServer(false).getServerFQID());
        }
        catch (com.ralnoro.workspace.WsAppServerFailException e)
        {
            return null;
        }
    }
}
