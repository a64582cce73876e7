package com.ralnoro.workspace;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * The designer's combo box; made editable or not, over an array or vector of items. It can keep
 * its items sorted, and keep a history of entered texts in the application defaults.
 */
public class WAComboBox extends JComboBox
{
    private boolean m_bSorted;

    public WAComboBox()
    {
    }

    public WAComboBox(boolean bEditable)
    {
        setEditable(bEditable);
    }

    public WAComboBox(Object[] aItems)
    {
        super(aItems);
    }

    public WAComboBox(Vector vItems)
    {
        super(vItems);
    }

    /** The editable combo's text, or the selected item's text; "" when there is none. */
    public String getText()
    {
        if (isEditable())
        {
            JTextComponent txt = getTextComponent();
            if (txt != null)
                return txt.getText();
        }
        Object o = getSelectedItem();
        return o == null ? "" : o.toString();
    }

    /** The text editor of an editable combo box (null when it has none). */
    public JTextComponent getTextComponent()
    {
        Component cmp = getEditor().getEditorComponent();
        return cmp instanceof JTextComponent ? (JTextComponent) cmp : null;
    }

    /** Keeps the items in order of their text (items added later go in their place). */
    public void setSorted(boolean bSorted)
    {
        m_bSorted = bSorted;
        if (bSorted)
        {
            Object selected = getSelectedItem();
            List lItems = new ArrayList();
            for (int i = 0; i < getItemCount(); i++)
                lItems.add(getItemAt(i));
            removeAllItems();
            for (int i = 0; i < lItems.size(); i++)
                addItem(lItems.get(i));
            setSelectedItem(selected);
        }
    }

    public void addItem(Object item)
    {
        if (!m_bSorted)
        {
            super.addItem(item);
            return;
        }
        int i = 0;
        while (i < getItemCount() && String.valueOf(getItemAt(i)).compareToIgnoreCase(String.valueOf(item)) <= 0)
            i++;
        insertItemAt(item, i);
    }

    /** Fills the items with the history kept under the key (at most iMax, newest first). */
    public void loadItems(String sKey, int iMax)
    {
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        for (int i = 0; i < iMax; i++)
        {
            String sItem = defaults.getPropertyString(sKey + "." + i);
            if (sItem == null)
                break;
            addItem(sItem);
        }
    }

    /** Puts the current text at the head of the history kept under the key (at most iMax). */
    public void saveItems(String sKey, int iMax)
    {
        List lItems = new ArrayList();
        String sText = getText();
        if (sText.length() > 0)
            lItems.add(sText);
        for (int i = 0; i < getItemCount() && lItems.size() < iMax; i++)
        {
            String sItem = String.valueOf(getItemAt(i));
            if (sItem.length() > 0 && !lItems.contains(sItem))
                lItems.add(sItem);
        }
        WorkspaceFile defaults = Workspace.getWorkspace().getAppDefaultsFile();
        for (int i = 0; i < iMax; i++)
            defaults.setPropertyString(sKey + "." + i, i < lItems.size() ? (String) lItems.get(i) : null);
    }

    /** The item standing for a separator line between groups of items. */
    public static final String SEPARATOR = "----------";
}
