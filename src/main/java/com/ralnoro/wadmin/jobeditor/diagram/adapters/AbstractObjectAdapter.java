package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.undo.UndoManager;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.decorators.ParametersIconDecorator;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.decorators.ViewIconDecorator;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.decorators.WebStreamIconDecorator;
import com.ralnoro.wadmin.visuals.common.ModelUndoManager;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsDecoratableIcon;
import com.ralnoro.workspace.models.ISimpleObjectDecorator;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * The base of the node adapters: the object, its names and tip, the decorated icon (view,
 * web stream and parameters decorations), the indicator buttons kept by indicator code, the
 * node's default and delete actions, and a properties dialog of the subclass's tabs.
 */
public abstract class AbstractObjectAdapter implements IDiagramNodeAdapter
{
    private static final WAdminResource bundle = WAdminResource.getBundle(AbstractObjectAdapter.class);

    private static final ISimpleObjectDecorator[] DECORATORS = {
        new ViewIconDecorator(), new WebStreamIconDecorator(), new ParametersIconDecorator() };

    private final IObject m_object;
    private final Map m_mIndicators = new LinkedHashMap();
    private Action m_actDefault;
    private Action m_actDelete;

    protected AbstractObjectAdapter(IObject obj)
    {
        m_object = obj;
    }

    public IObject getObject()
    {
        return m_object;
    }

    public String getName()
    {
        return m_object.getName();
    }

    public String getTitleText()
    {
        return getName();
    }

    /** The name, and the description when the object has one. */
    public String getToolTipText()
    {
        String sDescription = m_object instanceof IPersistableObject ? ((IPersistableObject) m_object).getDescription() : null;
        return sDescription != null && sDescription.length() > 0 ? getName() + ": " + sDescription : getName();
    }

    public Icon getDecoratedIcon(int iSize)
    {
        WsDecoratableIcon icon = new WsDecoratableIcon(getIcon(iSize));
        if (m_object instanceof SimpleObject)
            for (int i = 0; i < DECORATORS.length; i++)
                DECORATORS[i].decorateIcon(icon, (SimpleObject) m_object);
        return icon;
    }

    /** The indicator buttons by indicator code (IndicatorFactory's codes). */
    protected Map getIndicatorsMap()
    {
        return m_mIndicators;
    }

    public List getIndicatorButtons()
    {
        return new ArrayList(m_mIndicators.values());
    }

    /** Keeps the factory's indicator of the code while bShown (the same button), else drops it. */
    protected void setIndicator(int iType, boolean bShown, String sConnectionType)
    {
        if (!bShown)
            m_mIndicators.remove(Integer.valueOf(iType));
        else if (!m_mIndicators.containsKey(Integer.valueOf(iType)))
            m_mIndicators.put(Integer.valueOf(iType), IndicatorFactory.getInstance().getIndicator(iType, sConnectionType));
    }

    public String getInvalidConnectInputMessage(IObject obj, int iPort)
    {
        return null;
    }

    public String getInvalidConnectOutputMessage(IObject obj, int iPort)
    {
        return null;
    }

    public JMenuItem[] getPopupMenuItems()
    {
        return new JMenuItem[0];
    }

    public void addContextMenuItems(JPopupMenu mnuPopup)
    {
    }

    public WAPropertyTab getNodeDetailsPanel()
    {
        return null;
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

    /** The tabs of the object's properties dialog; null when they cannot be made. */
    protected abstract WAPropertyTab[] getPropertyTabs();

    /**
     * Shows the object's properties in the tabs; read only when the object's model is not
     * editable. Returns the dialog's return value (1 after OK; CANCEL_OPTION without tabs).
     */
    public int showPropertiesDialog(Window wdwParent)
    {
        IModel model = m_object instanceof IPersistableObject ? ((IPersistableObject) m_object).getModel() : null;
        // The tabs edit the model as the user works: their edits (from the tabs' making on) go to
        // an undo manager of the dialog, one edit of the model's manager after OK, undone otherwise.
        UndoManager mgrOld = model != null ? model.getUndoManager() : null;
        UndoManager mgrNew = new ModelUndoManager();
        if (model != null)
            model.setUndoManager(mgrNew);
        try
        {
            WAPropertyTab[] aTabs = getPropertyTabs();
            if (aTabs == null)
                return WAStandardDialog.CANCEL_OPTION;
            WATabbedPanel pnl = new WATabbedPanel();
            for (int i = 0; i < aTabs.length; i++)
                pnl.addTab(aTabs[i]);
            WAStandardDialog dlg = new WAStandardDialog(wdwParent, bundle.formatString("AbstractObjectAdapter.Properties.fmt", getName()),
                                                        true, pnl);
            dlg.setEditable(model == null || model.isEditable());
            dlg.setResizable(true);
            dlg.show();
            pnl.saveSettingsAndCleanUp();
            mgrNew.end();
            if (dlg.getReturnValue() != WAStandardDialog.OK_OPTION && mgrNew.canUndo())
                mgrNew.undo();
            else if (dlg.getReturnValue() == WAStandardDialog.OK_OPTION && mgrOld != null && mgrNew.isSignificant())
                mgrOld.addEdit(mgrNew);
            return dlg.getReturnValue();
        }
        finally
        {
            if (model != null)
                model.setUndoManager(mgrOld);
        }
    }
}
