package com.ralnoro.workspace;

import java.awt.Insets;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Makes the designer's buttons, menu items, labels and tool bars the same way everywhere: from
 * actions, or from bundle texts under a key prefix ("<prefix>.txt", ".mnem", ".tip").
 */
public class WsUIUtilities
{
    private WsUIUtilities()
    {
    }

    public static JMenuItem createMenuItem(Action action)
    {
        JMenuItem item = new JMenuItem(action);
        item.setToolTipText(null);
        return item;
    }

    /** A menu named after the action; the caller adds its items. */
    public static JMenu createMenu(Action action)
    {
        JMenu mnu = new JMenu((String) action.getValue(Action.NAME));
        Object mnemonic = action.getValue(Action.MNEMONIC_KEY);
        if (mnemonic instanceof Integer)
            mnu.setMnemonic(((Integer) mnemonic).intValue());
        mnu.setEnabled(action.isEnabled());
        return mnu;
    }

    public static JCheckBoxMenuItem createCheckBoxMenuItem(Action action)
    {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
        item.setToolTipText(null);
        return item;
    }

    public static JRadioButtonMenuItem createRadioButtonMenuItem(Action action)
    {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
        item.setToolTipText(null);
        return item;
    }

    /**
     * A tool bar button showing the action's icon (its name when it has none, or only the blank
     * placeholder of a missing image), tip on hover.
     */
    public static JButton createToolButton(Action action)
    {
        JButton btn = new JButton(action);
        Object icon = action.getValue(Action.SMALL_ICON);
        if (icon != null && icon != WAdminResource.getBlankIcon())
            btn.setHideActionText(true);
        btn.setMargin(new Insets(1, 1, 1, 1));
        btn.setFocusable(false);
        return btn;
    }

    /** A tool button without border until the mouse is over it. */
    public static JButton createFlatToolButton(Action action)
    {
        JButton btn = createToolButton(action);
        makeFlat(btn);
        return btn;
    }

    /** A flat button showing the action's icon and its name. */
    public static JButton createFlatTextIconButton(Action action)
    {
        JButton btn = new JButton(action);
        btn.setMargin(new Insets(1, 2, 1, 2));
        btn.setFocusable(false);
        makeFlat(btn);
        return btn;
    }

    /** A flat button that drops down the action's menu when pressed. */
    public static JButton createDropMenuButton(Action action)
    {
        JButton btn = createFlatTextIconButton(action);
        if (action.getValue(Action.SMALL_ICON) != null)
            btn.setHideActionText(true);
        btn.setText(btn.getHideActionText() ? "\u25BE" : btn.getText() + " \u25BE");
        return btn;
    }

    private static void makeFlat(final AbstractButton btn)
    {
        btn.setBorderPainted(false);
        btn.setContentAreaFilled(false);
        btn.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseEntered(java.awt.event.MouseEvent e)
            {
                if (btn.isEnabled())
                {
                    btn.setBorderPainted(true);
                    btn.setContentAreaFilled(true);
                }
            }

            public void mouseExited(java.awt.event.MouseEvent e)
            {
                btn.setBorderPainted(false);
                btn.setContentAreaFilled(false);
            }
        });
    }

    /** A button showing the action's name. */
    public static JButton createTextButton(Action action)
    {
        JButton btn = new JButton(action);
        btn.setIcon(null);
        return btn;
    }

    public static JToolBar createToolBar()
    {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setRollover(true);
        return bar;
    }

    public static JRadioButton createRadioButton(Action action)
    {
        return new JRadioButton(action);
    }

    /** A radio button with the bundle's text, mnemonic and tip; the mnemonic underlined at the index. */
    public static JRadioButton createRadioButton(WAdminResource bundle, String sKeyPrefix, int iMnemonicIndex)
    {
        JRadioButton rbn = new JRadioButton(bundle.getString(sKeyPrefix + ".txt"));
        String sMnemonic = WsAbstractAction.optString(bundle, sKeyPrefix + ".mnem");
        if (sMnemonic != null && sMnemonic.length() > 0)
            rbn.setMnemonic(sMnemonic.charAt(0));
        else if (iMnemonicIndex >= 0 && iMnemonicIndex < rbn.getText().length())
        {
            rbn.setMnemonic(rbn.getText().charAt(iMnemonicIndex));
            rbn.setDisplayedMnemonicIndex(iMnemonicIndex);
        }
        String sTip = WsAbstractAction.optString(bundle, sKeyPrefix + ".tip");
        if (sTip != null)
            rbn.setToolTipText(sTip);
        return rbn;
    }

    public static JCheckBox createCheckBox(Action action)
    {
        return new JCheckBox(action);
    }

    /** A check box without text that tells the listener when it is checked or cleared. */
    public static JCheckBox createCheckBox(ItemListener lsnr)
    {
        JCheckBox ckb = new JCheckBox();
        ckb.addItemListener(lsnr);
        return ckb;
    }

    /** A check box with the bundle's text, mnemonic and tip under the key prefix. */
    public static JCheckBox createCheckBox(WAdminResource bundle, String sKeyPrefix)
    {
        JCheckBox ckb = new JCheckBox(bundle.getString(sKeyPrefix + ".txt"));
        String sMnemonic = WsAbstractAction.optString(bundle, sKeyPrefix + ".mnem");
        if (sMnemonic != null && sMnemonic.length() > 0)
            ckb.setMnemonic(sMnemonic.charAt(0));
        String sTip = WsAbstractAction.optString(bundle, sKeyPrefix + ".tip");
        if (sTip != null)
            ckb.setToolTipText(sTip);
        return ckb;
    }

    /** As createCheckBox(bundle, prefix), with the mnemonic underlined at the given index of the text. */
    public static JCheckBox createCheckBox(WAdminResource bundle, String sKeyPrefix, int iMnemonicIndex)
    {
        JCheckBox ckb = createCheckBox(bundle, sKeyPrefix);
        if (iMnemonicIndex >= 0 && iMnemonicIndex < ckb.getText().length())
        {
            ckb.setMnemonic(ckb.getText().charAt(iMnemonicIndex));
            ckb.setDisplayedMnemonicIndex(iMnemonicIndex);
        }
        return ckb;
    }

    /** A label with the text for the component; a "&" before a letter marks the mnemonic. */
    public static JLabel createLabelForComponent(JComponent cmp, String sText)
    {
        JLabel lbl = new JLabel();
        int i = sText.indexOf('&');
        if (i >= 0 && i < sText.length() - 1)
        {
            lbl.setText(sText.substring(0, i) + sText.substring(i + 1));
            lbl.setDisplayedMnemonic(sText.charAt(i + 1));
            lbl.setDisplayedMnemonicIndex(i);
        }
        else
            lbl.setText(sText);
        lbl.setLabelFor(cmp);
        return lbl;
    }

    /** A label for the component with the bundle's text and mnemonic under the key prefix. */
    public static JLabel createLabelForComponent(JComponent cmp, WAdminResource bundle, String sKeyPrefix)
    {
        JLabel lbl = createLabelForComponent(cmp, bundle.getString(sKeyPrefix + ".txt"));
        String sMnemonic = WsAbstractAction.optString(bundle, sKeyPrefix + ".mnem");
        if (sMnemonic != null && sMnemonic.length() > 0)
            lbl.setDisplayedMnemonic(sMnemonic.charAt(0));
        return lbl;
    }

    /** As createLabelForComponent(cmp, bundle, prefix), and gives the component the ".tip" text. */
    public static JLabel createLabelAndToolTipForComponent(JComponent cmp, WAdminResource bundle, String sKeyPrefix)
    {
        JLabel lbl = createLabelForComponent(cmp, bundle, sKeyPrefix);
        String sTip = WsAbstractAction.optString(bundle, sKeyPrefix + ".tip");
        if (sTip != null)
            cmp.setToolTipText(sTip);
        return lbl;
    }

    public static Border createTitledBorder(String sTitle)
    {
        return BorderFactory.createTitledBorder(sTitle);
    }
}
