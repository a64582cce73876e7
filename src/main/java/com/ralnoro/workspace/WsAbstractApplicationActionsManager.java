package com.ralnoro.workspace;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Builds context menus out of the application's contextual actions. Every action given a menu
 * id ("Group:Submenu:Item") is known here; a context menu holds the actions that are active,
 * enabled and valid for the context, grouped by the id's first part (groups apart by separators,
 * "Hidden" ids never shown), with the middle parts as submenus (named after them, as are
 * actions without a name), and then the context's own items.
 */
public abstract class WsAbstractApplicationActionsManager
{
    /** An action that can say whether it applies to a context. */
    public interface ContextualAction
    {
        boolean isValidForContext(WsActionContextInterface context);
    }

    private static final String HIDDEN_GROUP = "Hidden";

    /** The actions with a menu id, in the order they got it; weakly held, so closed views' go. */
    private static final List s_lActions = new ArrayList();

    /** Called when an action gets its menu id. */
    static synchronized void actionIdentified(WsAbstractAction action)
    {
        for (Iterator it = s_lActions.iterator(); it.hasNext();)
        {
            Object o = ((WeakReference) it.next()).get();
            if (o == null)
                it.remove();
            else if (o == action)
                return;
        }
        s_lActions.add(new WeakReference(action));
    }

    private static synchronized List getIdentifiedActions()
    {
        List lActions = new ArrayList();
        for (Iterator it = s_lActions.iterator(); it.hasNext();)
        {
            Object o = ((WeakReference) it.next()).get();
            if (o == null)
                it.remove();
            else
                lActions.add(o);
        }
        return lActions;
    }

    /** The context menu for the context. */
    public JPopupMenu createPopupMenuFor(WsActionContextInterface context)
    {
        // group name -> (submenu path -> items), both in first-seen order
        Map mGroups = new LinkedHashMap();
        for (Iterator it = getIdentifiedActions().iterator(); it.hasNext();)
        {
            WsAbstractAction action = (WsAbstractAction) it.next();
            if (!(action instanceof ContextualAction) || !action.isActive() || !action.isEnabled())
                continue;
            String sId = action.getMenuSupportId();
            String[] aParts = sId.split(":");
            if (aParts.length < 2 || HIDDEN_GROUP.equals(aParts[0]))
                continue;
            if (!((ContextualAction) action).isValidForContext(context))
                continue;
            StringBuilder sbPath = new StringBuilder();
            for (int i = 1; i < aParts.length - 1; i++)
                sbPath.append(i > 1 ? ":" : "").append(aParts[i]);
            Map mMenus = (Map) mGroups.get(aParts[0]);
            if (mMenus == null)
                mGroups.put(aParts[0], mMenus = new LinkedHashMap());
            List lItems = (List) mMenus.get(sbPath.toString());
            if (lItems == null)
                mMenus.put(sbPath.toString(), lItems = new ArrayList());
            lItems.add(action);
        }

        JPopupMenu mnuPopup = new JPopupMenu();
        for (Iterator itGroup = mGroups.values().iterator(); itGroup.hasNext();)
        {
            if (mnuPopup.getComponentCount() > 0)
                mnuPopup.addSeparator();
            Map mMenus = (Map) itGroup.next();
            Map mSubmenus = new LinkedHashMap();
            for (Iterator itMenu = mMenus.entrySet().iterator(); itMenu.hasNext();)
            {
                Map.Entry entry = (Map.Entry) itMenu.next();
                String sPath = (String) entry.getKey();
                JComponent parent = sPath.length() == 0 ? (JComponent) mnuPopup : getSubmenu(mnuPopup, mSubmenus, sPath);
                for (Iterator itItem = ((List) entry.getValue()).iterator(); itItem.hasNext();)
                    parent.add(createItem((Action) itItem.next()));
            }
        }
        context.addContextMenuItems(mnuPopup);
        return mnuPopup;
    }

    /**
     * The menu of a group of the application's actions (the actions whose menu id starts with
     * the group, "View:Zoom:200%"), active ones only, with the id's middle parts as submenus.
     */
    public JMenu createMenuFor(String sGroup, String sTitle)
    {
        JMenu mnu = new JMenu(sTitle);
        Map mSubmenus = new LinkedHashMap();
        for (Iterator it = getIdentifiedActions().iterator(); it.hasNext();)
        {
            WsAbstractAction action = (WsAbstractAction) it.next();
            String[] aParts = action.getMenuSupportId().split(":");
            if (aParts.length < 2 || !sGroup.equals(aParts[0]) || !action.isActive())
                continue;
            JMenu parent = mnu;
            StringBuilder sbPath = new StringBuilder();
            for (int i = 1; i < aParts.length - 1; i++)
            {
                sbPath.append(':').append(aParts[i]);
                JMenu sub = (JMenu) mSubmenus.get(sbPath.toString());
                if (sub == null)
                {
                    mSubmenus.put(sbPath.toString(), sub = new JMenu(label(aParts[i])));
                    parent.add(sub);
                }
                parent = sub;
            }
            parent.add(createItem(action));
        }
        return mnu;
    }

    private static JMenu getSubmenu(JPopupMenu mnuPopup, Map mSubmenus, String sPath)
    {
        JMenu mnu = (JMenu) mSubmenus.get(sPath);
        if (mnu != null)
            return mnu;
        int i = sPath.lastIndexOf(':');
        mnu = new JMenu(label(sPath.substring(i + 1)));
        if (i < 0)
            mnuPopup.add(mnu);
        else
            getSubmenu(mnuPopup, mSubmenus, sPath.substring(0, i)).add(mnu);
        mSubmenus.put(sPath, mnu);
        return mnu;
    }

    /** The item of the action; an action without a name is named after its menu id's last part. */
    private static JMenuItem createItem(Action action)
    {
        JMenuItem item = action instanceof WsAbstractToggleAction
                         ? WsUIUtilities.createCheckBoxMenuItem((WsAbstractToggleAction) action)
                         : WsUIUtilities.createMenuItem(action);
        if (action.getValue(Action.NAME) == null)
        {
            String sId = ((WsAbstractAction) action).getMenuSupportId();
            item.setText(label(sId.substring(sId.lastIndexOf(':') + 1)));
        }
        return item;
    }

    /** "SelectAll" -> "Select All". */
    private static String label(String sIdPart)
    {
        return sIdPart.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ");
    }
}
