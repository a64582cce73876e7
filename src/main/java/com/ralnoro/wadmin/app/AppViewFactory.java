package com.ralnoro.wadmin.app;

import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.wadmin.run.RuntimeStatusPanel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

/**
 * The designer's open views (a job's editor window ...), by the object they show: the view that
 * opens an object registers its window, and showOpenView brings it to the front.
 */
public class AppViewFactory
{
    private static final WAdminResource bundle = WAdminResource.getBundle(AppViewFactory.class);
    private static final AppViewFactory s_instance = new AppViewFactory();

    /** object id (or the object itself) -> its view's window */
    private final Map m_mViews = new HashMap();

    public static AppViewFactory getInstance()
    {
        return s_instance;
    }

    /** Records the window showing the object; a disposed window is forgotten when next asked for. */
    public void registerOpenView(Object obj, Window wdwView)
    {
        m_mViews.put(key(obj), wdwView);
    }

    /** Brings the object's open view to the front; tells the user when the object has none. */
    public void showOpenView(Object obj)
    {
        Window wdw = (Window) m_mViews.get(key(obj));
        if (wdw != null && !wdw.isDisplayable())
        {
            m_mViews.remove(key(obj));
            wdw = null;
        }
        if (wdw == null)
        {
            String sName = obj instanceof IObject ? ((IObject) obj).getName() : String.valueOf(obj);
            MessageUtil.displayMessage(bundle.formatString("AppViewFactory.NotOpen.fmt", sName), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (wdw instanceof Frame && (((Frame) wdw).getExtendedState() & Frame.ICONIFIED) != 0)
            ((Frame) wdw).setExtendedState(((Frame) wdw).getExtendedState() & ~Frame.ICONIFIED);
        wdw.setVisible(true);
        wdw.toFront();
    }

    /**
     * Shows the runtime status view (the session's job runs, RuntimeStatusPanel) in its window
     * beside the main window (it closes with it), made the first time; the runs started since
     * join its table.
     */
    public void showRuntimeStatusView()
    {
        Window wdw = (Window) m_mViews.get(RuntimeStatusPanel.class);
        if (wdw == null || !wdw.isDisplayable())
        {
            JDialog dlg = new JDialog(Workspace.getWorkspace().getMainWindow(), bundle.getString("AppViewFactory.RuntimeStatus.txt"));
            dlg.getContentPane().add(new RuntimeStatusPanel());
            dlg.setSize(450, 250);
            registerOpenView(RuntimeStatusPanel.class, wdw = dlg);
        }
        wdw.setVisible(true);
        wdw.toFront();
    }

    private static Object key(Object obj)
    {
        return obj instanceof IObject && ((IObject) obj).getID() != null ? ((IObject) obj).getID() : obj;
    }
}
