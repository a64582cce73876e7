/*
 * Property tab that stacks a set-assignments panel above a where-clause area in a vertical split
 * pane for an update-style transform. The where area holds a description, an all-rows checkbox
 * and, when a where container was supplied, a WhereExpressionPanel; the checkbox writes the
 * transform's all-rows flag and adds or removes that panel. The tab registers itself as focus
 * listener on both child panels and, on focus gained, on OK and on validation, asks them to commit
 * their edits through onParentOK. The constructor stores all three arguments before initialize(),
 * which reads them.
 */
package com.ralnoro.wadmin.transforms.sql.update.visuals;

import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.wadmin.transforms.sql.update.SQLUpdateTransformPlugin;
import com.ralnoro.wadmin.transforms.sql.update.model.ISQLSetContainer;
import com.ralnoro.wadmin.transforms.sql.update.model.SetStatement;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Property tab for the SQL Update Transform.  
 * 
 */
public class SQLUpdateSetPropertyTab extends WAPropertyTab implements FocusListener {

	private static WAdminResource bundle = WAdminResource.getBundle(SQLUpdateTransformPlugin.class);
	private ISQLSetContainer m_loader;
	private SetStatement m_set;
	private IBooleanExpressionContainer m_where;
    /**
     * After initialize this is either a WhereExpressionPanel or an empty WAPanel placeholder,
     * never null, so later code can call it without null checks.
     */
    private WAPanel wherePanel;
    private JPanel wherePanelContainer;
    private SetExpressionPanel setPanel;
    
	/**
	 * <p>
	 * This class puts together the assignment and the where clause panels
	 */
    public SQLUpdateSetPropertyTab(ISQLSetContainer loader, SetStatement set, IBooleanExpressionContainer where)
		{
			m_loader = loader;		
				m_set = set;
			m_where = where;
		setHelpProduct("wdb");
		setHelpTopic("sql_update_update");
        initialize();
    }

	/**
	 * Overridable hook called from initialize, so it runs during construction after the fields are
	 * set.
	 */
	protected SetExpressionPanel createSetExpressionPanel()
	{
	    return new SetExpressionPanel(m_loader, m_set);
	}
	
	protected SetStatement getSetStatement()
	{
	    return m_set;
	}
	
	protected ISQLSetContainer getParentTransform()
	{
	    return m_loader;
	}

	/**
	 * <p>
	 * This places the set assignments panel at the top, and the where clause
	 * panel at the bottom.  This is the input method called during instantiation.
	 */
    protected void initialize()
		{		
		setName(bundle.getString("SQLUpdate.title.txt")); //$NON-NLS-1$

        setPanel = createSetExpressionPanel();
        setPanel.setFocusListener(this);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		wherePanelContainer = new JPanel(new BorderLayout());
		
	    // Without a where container an empty placeholder stands in, so the checkbox listener and
	    // cleanup still have a panel to work on.
	    if (m_where != null)
        {
	        wherePanel = new WhereExpressionPanel(m_loader, m_where);
            ((WhereExpressionPanel)wherePanel).setFocusListener(this);			
	   }
	    else
	    {
	        wherePanel = new WAPanel();
	    }
		JPanel northPanel = new JPanel(new GridLayout(2,1));

		JCheckBox allRowCheckBox = WsUIUtilities.createCheckBox(bundle, "WhereExpressionPanel.AllRows", 1); //$NON-NLS-1$
	    allRowCheckBox.setSelected(m_loader.isAllRows());
	    allRowCheckBox.addItemListener(new cItemListener());
	    
		northPanel.add(new JLabel(bundle.getString("WhereExpressionPanel.Description.txt")));  //$NON-NLS-1$
		northPanel.add(allRowCheckBox);
	    // The placeholder is always hidden; the real where panel is hidden when the transform is
	    // set to all rows.
	    if (m_where != null)
		{			
	        wherePanel.setVisible(!m_loader.isAllRows());
		}
		else
		{
			wherePanel.setVisible(false);
		}
		
	    wherePanelContainer.setLayout(new BorderLayout());
        wherePanelContainer.setBorder(
			    BorderFactory.createCompoundBorder(
					WsUIUtilities.createTitledBorder(bundle.getString("WhereExpressionPanel.title.txt")), //$NON-NLS-1$
	            BorderFactory.createEmptyBorder(1, 5, 5, 5)));					
	    // The where panel is added only when not all rows; the checkbox listener adds or removes
	    // it afterwards.
	    if (!m_loader.isAllRows())
	    {
	    	wherePanelContainer.add(wherePanel, BorderLayout.CENTER);
	    }
		wherePanelContainer.add(northPanel, BorderLayout.NORTH);
		centerPanel.add(wherePanelContainer, BorderLayout.NORTH); 
	
		// Assignments go in the top half and the where area in the bottom; a resize weight of 0.5
		// shares extra space equally between them.
		JSplitPane m_splter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, setPanel, centerPanel);
		m_splter.setOneTouchExpandable(true);
		m_splter.setDividerSize(10);
		m_splter.setContinuousLayout(true);
		m_splter.setBorder(null);
		m_splter.setResizeWeight(0.5);
		m_splter.setDividerLocation(0.5);

		//add the contents into the tab
		setLayout(new BorderLayout(10,10));
		add(m_splter, BorderLayout.CENTER);		
		}

    /**
     * The null checks cover a call made before initialize finished creating the panels.
     */
    public void saveSettingsAndCleanUp()
	{
        super.saveSettingsAndCleanUp();
    		
        if (setPanel != null)
            setPanel.saveSettingsAndCleanUp();
        if (wherePanel != null)
            wherePanel.saveSettingsAndCleanUp();
	}
	
    /**
     * Valid only after initialize, since setPanel is created there.
     */
    public void setSetHeaderText(String text)
    {
        setPanel.setHeaderText(text);
    }

    public void setWhereVisible(boolean bVisible)
    {
        wherePanelContainer.setVisible(bVisible);
    }

	/**
	 * Checked means all rows: the where panel is hidden and removed and the flag is stored;
	 * unchecked re-adds it at the center. validate() re-lays out the tab after the change.
	 */
	private class cItemListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			JCheckBox ckBox = (JCheckBox) e.getSource();
			boolean bSelected = ckBox.isSelected();

			wherePanel.setVisible(!bSelected);
			if (bSelected)
			{
			    wherePanelContainer.remove(wherePanel);
			}
			else
			{
			    wherePanelContainer.add(wherePanel, BorderLayout.CENTER);
			}
			m_loader.setIsAllRows(bSelected);
			SQLUpdateSetPropertyTab.this.validate();
		}
	}
	
    public void onParentOK()
    {
        setPanel.onParentOK();
        if (wherePanel instanceof WhereExpressionPanel)
            ((WhereExpressionPanel)wherePanel).onParentOK();
    }
	
	/**
	 * Commits like onParentOK and always returns true, so it never blocks the parent dialog.
	 */
	public boolean validateData()
	{
        setPanel.onParentOK();
        if (wherePanel instanceof WhereExpressionPanel)
            ((WhereExpressionPanel)wherePanel).onParentOK();
        return true;
	}
	
	/**
	 * Any focus gained in a child panel commits pending edits at once.
	 */
	public void focusGained(FocusEvent e) {
		onParentOK();
	}

	public void focusLost(FocusEvent e) {
	}

	
}
