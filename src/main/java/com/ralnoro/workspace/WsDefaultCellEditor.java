package com.ralnoro.workspace;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * The designer's cell editor for tables and trees. The editing component and a delegate that
 * moves the value in and out of it are set with initialize; an editor may hold several and
 * switch between them (m_cmpEditor, m_delegate) per cell. notify records the cell being edited.
 */
public class WsDefaultCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor
{
    protected JComponent m_cmpEditor;
    protected cEditorDelegate m_delegate;
    protected JTable m_table;
    protected int m_iRow = -1;
    protected int m_iColumn = -1;

    /** The value an empty whole-number field stands for (null: none). */
    protected Integer m_iMissingValue;

    /** Sets the value an empty whole-number field stands for. */
    public void setMissingValue(Integer iMissingValue)
    {
        m_iMissingValue = iMissingValue;
    }

    public WsDefaultCellEditor()
    {
    }

    public WsDefaultCellEditor(JTextField txt)
    {
        initialize(txt, new cTextFieldDelegate(this, txt));
    }

    public WsDefaultCellEditor(JComboBox cmb)
    {
        initialize(cmb, new cComboBoxDelegate(this, cmb));
    }

    /** Makes the component the editor's, with the delegate moving its value. */
    protected void initialize(JComponent cmp, cEditorDelegate delegate)
    {
        m_cmpEditor = cmp;
        m_delegate = delegate;
        delegate.install(cmp);
    }

    /** Records the table cell about to be edited. */
    public void notify(JTable table, int iRow, int iColumn)
    {
        m_table = table;
        m_iRow = iRow;
        m_iColumn = iColumn;
    }

    public JTable getTable()
    {
        return m_table;
    }

    public int getRow()
    {
        return m_iRow;
    }

    public int getColumn()
    {
        return m_iColumn;
    }

    public JComponent getComponent()
    {
        return m_cmpEditor;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean bSelected, int iRow, int iColumn)
    {
        notify(table, iRow, iColumn);
        m_delegate.setValue(value);
        return m_cmpEditor;
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded,
                                                boolean bLeaf, int iRow)
    {
        m_delegate.setValue(tree.convertValueToText(value, bSelected, bExpanded, bLeaf, iRow, false));
        return m_cmpEditor;
    }

    public Object getCellEditorValue()
    {
        return m_delegate.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject ev)
    {
        return m_delegate == null || m_delegate.isCellEditable(ev);
    }

    public boolean shouldSelectCell(EventObject ev)
    {
        return true;
    }

    public boolean stopCellEditing()
    {
        return m_delegate.stopCellEditing() && super.stopCellEditing();
    }

    public void cancelCellEditing()
    {
        m_delegate.cancelCellEditing();
        super.cancelCellEditing();
    }

    /** Moves the value between the editor's component and the cell, and ends the edit on commit. */
    public static abstract class cEditorDelegate implements ActionListener, ItemListener
    {
        protected final WsDefaultCellEditor m_editor;
        protected Object m_value;
        protected int m_iClickCountToStart = 2;

        protected cEditorDelegate(WsDefaultCellEditor editor)
        {
            m_editor = editor;
        }

        /** Hooks the delegate to the component's commit events. */
        protected void install(JComponent cmp)
        {
        }

        public Object getCellEditorValue()
        {
            return m_value;
        }

        /** The value the delegate's component holds now. */
        public Object getValue()
        {
            return getCellEditorValue();
        }

        public void setValue(Object value)
        {
            m_value = value;
        }

        public boolean isCellEditable(EventObject ev)
        {
            if (ev instanceof MouseEvent)
                return ((MouseEvent) ev).getClickCount() >= m_iClickCountToStart;
            return true;
        }

        public boolean stopCellEditing()
        {
            return true;
        }

        public void cancelCellEditing()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            m_editor.stopCellEditing();
        }

        public void itemStateChanged(ItemEvent e)
        {
            if (e.getStateChange() == ItemEvent.SELECTED)
                m_editor.stopCellEditing();
        }
    }

    /** Edits the value as the text of a text field; Enter commits. */
    public static class cTextFieldDelegate extends cEditorDelegate
    {
        protected final JTextField m_txt;

        public cTextFieldDelegate(WsDefaultCellEditor editor, JTextField txt)
        {
            super(editor);
            m_txt = txt;
        }

        protected void install(JComponent cmp)
        {
            m_txt.addActionListener(this);
        }

        public void setValue(Object value)
        {
            super.setValue(value);
            m_txt.setText(value == null ? "" : value.toString());
        }

        public Object getCellEditorValue()
        {
            return m_txt.getText();
        }
    }

    /** Edits a whole number in a text field; an empty field gives null. */
    public static class cIntTextFieldDelegate extends cTextFieldDelegate
    {
        public cIntTextFieldDelegate(WsDefaultCellEditor editor, JTextField txt)
        {
            super(editor, txt);
        }

        public Object getCellEditorValue()
        {
            String s = m_txt.getText().trim();
            if (s.length() == 0)
                return m_editor.m_iMissingValue;
            try
            {
                return Integer.valueOf(s);
            }
            catch (NumberFormatException ex)
            {
                return null;
            }
        }

        public boolean stopCellEditing()
        {
            return m_txt.getText().trim().length() == 0 || getCellEditorValue() != null;
        }
    }

    /** Edits the value as a combo box choice (or text, when editable); a choice commits. */
    public static class cComboBoxDelegate extends cEditorDelegate
    {
        protected final JComboBox m_cmb;

        public cComboBoxDelegate(WsDefaultCellEditor editor, JComboBox cmb)
        {
            super(editor);
            m_cmb = cmb;
            m_iClickCountToStart = 1;
        }

        protected void install(JComponent cmp)
        {
            m_cmb.addActionListener(this);
        }

        public void setValue(Object value)
        {
            super.setValue(value);
            m_cmb.setSelectedItem(value);
        }

        public Object getCellEditorValue()
        {
            if (m_cmb.isEditable() && m_cmb.getEditor().getItem() != null)
                return m_cmb.getEditor().getItem();
            return m_cmb.getSelectedItem();
        }

        public boolean stopCellEditing()
        {
            if (m_cmb.isEditable())
                m_cmb.actionPerformed(new ActionEvent(m_editor, 0, ""));
            return true;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == m_cmb && m_cmb.isPopupVisible())
                return;
            if (e.getSource() == m_cmb)
                m_editor.stopCellEditing();
        }
    }

    /** Edits a Boolean as a choice of two texts (the combo's first item is true, the second false). */
    public static class cBooleanComboDelegate extends cComboBoxDelegate
    {
        public cBooleanComboDelegate(WsDefaultCellEditor editor, JComboBox cmb)
        {
            super(editor, cmb);
        }

        public void setValue(Object value)
        {
            m_value = value;
            if (m_cmb.getItemCount() >= 2 && value instanceof Boolean)
                m_cmb.setSelectedIndex(((Boolean) value).booleanValue() ? 0 : 1);
            else
                m_cmb.setSelectedItem(value);
        }

        public Object getCellEditorValue()
        {
            if (m_cmb.getItemCount() >= 2 && m_cmb.getSelectedIndex() >= 0)
                return Boolean.valueOf(m_cmb.getSelectedIndex() == 0);
            return m_value;
        }
    }
}
