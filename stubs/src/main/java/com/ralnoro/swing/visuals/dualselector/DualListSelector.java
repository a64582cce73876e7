/* Stand-in for the platform's dual list selector: two lists (available and chosen) with buttons that move the selected items, or all, between them. */
package com.ralnoro.swing.visuals.dualselector;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DualListSelector extends JPanel
{
    private final JList m_lstSource = new JList();
    private final JList m_lstTarget = new JList();
    private final JButton m_btnAdd = new JButton(">");
    private final JButton m_btnRemove = new JButton("<");
    private final JButton m_btnAddAll = new JButton(">>");
    private final JButton m_btnRemoveAll = new JButton("<<");

    public DualListSelector()
    {
        JPanel pnlButtons = new JPanel(new GridLayout(0, 1, 0, 5));
        pnlButtons.add(m_btnAdd);
        pnlButtons.add(m_btnRemove);
        pnlButtons.add(m_btnAddAll);
        pnlButtons.add(m_btnRemoveAll);
        JPanel pnlCenter = new JPanel(new BorderLayout());
        pnlCenter.add(pnlButtons, BorderLayout.NORTH);
        setLayout(new GridLayout(1, 3, 5, 0));
        add(new JScrollPane(m_lstSource));
        add(pnlCenter);
        add(new JScrollPane(m_lstTarget));
        m_btnAdd.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(m_lstSource, m_lstTarget, false);
            }
        });
        m_btnRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(m_lstTarget, m_lstSource, false);
            }
        });
        m_btnAddAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(m_lstSource, m_lstTarget, true);
            }
        });
        m_btnRemoveAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                move(m_lstTarget, m_lstSource, true);
            }
        });
    }

    private static void move(JList from, JList to, boolean bAll)
    {
        DefaultListModel mdlFrom = (DefaultListModel) from.getModel();
        DefaultListModel mdlTo = (DefaultListModel) to.getModel();
        int[] aIndices = from.getSelectedIndices();
        if (bAll)
        {
            aIndices = new int[mdlFrom.size()];
            for (int i = 0; i < aIndices.length; i++)
                aIndices[i] = i;
        }
        for (int i = 0; i < aIndices.length; i++)
            mdlTo.addElement(mdlFrom.get(aIndices[i]));
        for (int i = aIndices.length - 1; i >= 0; i--)
            mdlFrom.remove(aIndices[i]);
    }

    /** The model of the available items. */
    public void setModel(DefaultListModel model)
    {
        m_lstSource.setModel(model);
    }

    /** The model of the chosen items. */
    public void setTargetModel(DefaultListModel model)
    {
        m_lstTarget.setModel(model);
    }

    public void setTransferAllControlsVisible(boolean bVisible)
    {
        m_btnAddAll.setVisible(bVisible);
        m_btnRemoveAll.setVisible(bVisible);
    }

    /** Button styles of the platform's selector; this stand-in draws plain buttons either way. */
    public void setAlternatingMultipleButtonStyle(boolean bAlternating)
    {
    }

    /**
     * The flag is ignored here as well, so the single-move buttons look the same whatever is
     * passed.
     */
    public void setAlternatingSingleButtonStyle(boolean bAlternating)
    {
    }
}
