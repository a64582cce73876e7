package com.ralnoro.workspace;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * The designer's base action. Its texts come from a bundle under a key prefix: "<prefix>.txt"
 * (name), "<prefix>.mnem" (mnemonic, first character) and "<prefix>.tip" (tool tip; the name
 * when absent). An action is usable only when it is both enabled and active: a view sets its
 * actions active while it is the active view, so their menu items and buttons work only there.
 */
public abstract class WsAbstractAction extends AbstractAction
{
    /** Style flag: the action sits on a tool bar; its buttons show the icon, with the name as tip. */
    public static final int STYLE_TOOLBAR = 16;
    /** Style flag: the action sits in menus; its items show the name. */
    public static final int STYLE_MENU = 256;

    /** Action value key of the id under which menus find the action. */
    public static final String MENU_SUPPORT_ID = "WsMenuSupportId";

    private boolean m_bEnabled = true;
    private boolean m_bActive = true;
    private final int m_iStyle;

    /** An action without texts; the subclass sets its name, icon or menu id. */
    public WsAbstractAction()
    {
        m_iStyle = 0;
    }

    /**
     * An action named from the bundle under the key prefix; iStyle holds the STYLE_* flags (0 or
     * KeyEvent.VK_UNDEFINED: none).
     */
    public WsAbstractAction(WAdminResource bundle, String sKeyPrefix, int iStyle)
    {
        m_iStyle = iStyle;
        readTexts(this, bundle, sKeyPrefix);
    }

    /** An action named from the bundle under the key prefix, without style flags. */
    public WsAbstractAction(WAdminResource bundle, String sKeyPrefix)
    {
        this(bundle, sKeyPrefix, 0);
    }

    /** An action named from the bundle; the flags say whether it is a tool bar and a menu action. */
    public WsAbstractAction(WAdminResource bundle, String sKeyPrefix, boolean bToolBar, boolean bMenu)
    {
        this(bundle, sKeyPrefix, (bToolBar ? STYLE_TOOLBAR : 0) | (bMenu ? STYLE_MENU : 0));
    }

    /** Puts the name, mnemonic and tool tip the bundle holds under the prefix into the action. */
    static void readTexts(Action action, WAdminResource bundle, String sKeyPrefix)
    {
        String sName = optString(bundle, sKeyPrefix + ".txt");
        if (sName != null)
            action.putValue(Action.NAME, sName);
        String sMnemonic = optString(bundle, sKeyPrefix + ".mnem");
        if (sMnemonic != null && sMnemonic.length() > 0)
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.getExtendedKeyCodeForChar(sMnemonic.charAt(0))));
        String sTip = optString(bundle, sKeyPrefix + ".tip");
        if (sTip == null)
            sTip = sName;
        if (sTip != null)
            action.putValue(Action.SHORT_DESCRIPTION, sTip);
    }

    /** The bundle's text for the key, or null when the bundle lacks the key. */
    static String optString(WAdminResource bundle, String sKey)
    {
        if (bundle == null)
            return null;
        String sValue = bundle.getString(sKey);
        return sKey.equals(sValue) ? null : sValue;
    }

    /** The STYLE_* flags the action was made with. */
    public int getStyle()
    {
        return m_iStyle;
    }

    public String getName()
    {
        return (String) getValue(Action.NAME);
    }

    public void setName(String sName)
    {
        putValue(Action.NAME, sName);
    }

    public void setIcon(Icon icon)
    {
        putValue(Action.SMALL_ICON, icon);
    }

    public Icon getIcon()
    {
        return (Icon) getValue(Action.SMALL_ICON);
    }

    public void setToolTipText(String sTip)
    {
        putValue(Action.SHORT_DESCRIPTION, sTip);
    }

    public void setMenuSupportId(String sId)
    {
        putValue(MENU_SUPPORT_ID, sId);
        WsAbstractApplicationActionsManager.actionIdentified(this);
    }

    public String getMenuSupportId()
    {
        return (String) getValue(MENU_SUPPORT_ID);
    }

    public void setEnabled(boolean bEnabled)
    {
        m_bEnabled = bEnabled;
        super.setEnabled(m_bEnabled && m_bActive);
    }

    /** Whether the action's own state allows it, whether or not its view is active. */
    public boolean isEnabledIgnoringActive()
    {
        return m_bEnabled;
    }

    /** Sets whether the view owning the action is the active one. */
    public void setActive(boolean bActive)
    {
        m_bActive = bActive;
        super.setEnabled(m_bEnabled && m_bActive);
    }

    public boolean isActive()
    {
        return m_bActive;
    }
}
