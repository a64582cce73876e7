/*
 * Diagram component for workspace tabs that routes user gestures to pluggable handlers. The Delete
 * key runs the delete action, a context click goes to the popup listener, and a double click runs
 * a node's own default action or else the panel's. Selection changes reported by the base view are
 * forwarded to the panel's selection model, which tells its listeners.
 */
package com.ralnoro.workspace.visuals.pfd;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import com.ralnoro.graphics.components.pfd.PFDPrimitive;
import com.ralnoro.graphics.components.pfd.PFDView;
import com.ralnoro.workspace.WsPopupMenuRequestListener;

/**
 * The diagram view of a workspace tab: its selection model, the popup request listener asked
 * for context menus, the default action run by a double click (a node's own default action
 * first) and the delete action run by the Delete key.
 */
public class WsPFDPanel extends PFDView
{
    /**
     * Built with this panel, through which it reads and sets the selection.
     */
    private final WsPFDSelectionModel m_selection = new WsPFDSelectionModel(this);
    private WsPopupMenuRequestListener m_lsnrPopup;
    private Action m_actDefault;
    private Action m_actDelete;

    public WsPFDPanel(WsPFDModel model)
    {
        super(model);
        // Bound only while the panel has focus, so Delete typed in other components never reaches
        // this action.
        getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "WsPFDDelete");
        getActionMap().put("WsPFDDelete", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Nothing happens unless a delete action is set and enabled and something is
                // selected.
                if (m_actDelete != null && m_actDelete.isEnabled() && !m_selection.isEmpty())
                    m_actDelete.actionPerformed(e);
            }
        });
    }

    public WsPFDModel getPFDModel()
    {
        return (WsPFDModel) getModel();
    }

    public WsPFDSelectionModel getSelectionModel()
    {
        return m_selection;
    }

    /**
     * Hook from the base view: each selection change becomes one WsPFDSelectionEvent sent to the
     * model's listeners.
     */
    protected void selectionChanged()
    {
        m_selection.fireSelectionChanged();
    }

    public void setPopupMenuRequestListener(WsPopupMenuRequestListener lsnr)
    {
        m_lsnrPopup = lsnr;
    }

    protected void popupMenuRequested(MouseEvent ev)
    {
        // With no listener set, a context click shows no menu.
        if (m_lsnrPopup != null)
            m_lsnrPopup.popupMenuRequested(ev);
    }

    public Action getDefaultAction()
    {
        return m_actDefault;
    }

    public void setDefaultAction(Action actDefault)
    {
        m_actDefault = actDefault;
    }

    public Action getDeleteAction()
    {
        return m_actDelete;
    }

    public void setDeleteAction(Action actDelete)
    {
        m_actDelete = actDelete;
    }

    /** Runs the node's own default action, else the panel's. */
    protected void primitiveDoubleClicked(PFDPrimitive prim)
    {
        super.primitiveDoubleClicked(prim);
        // A node's own action wins whenever it is non-null. If that action is disabled, nothing
        // runs, and the panel's action is not tried instead.
        Action act = prim instanceof WsPFDPrimitive ? ((WsPFDPrimitive) prim).getDefaultAction() : null;
        if (act == null)
            act = m_actDefault;
        if (act != null && act.isEnabled())
            act.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "default"));
    }
}
