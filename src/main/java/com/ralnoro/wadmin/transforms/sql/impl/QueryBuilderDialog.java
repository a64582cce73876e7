/*
 * Runs a modal dialog that edits one query through five tabs (source, result, filter and sort,
 * group, process), all built on the same IQuery. For a subquery, an alias field sits above the
 * tabs, and a wrapper panel passes load and store on to the tabbed panel. The alias text is
 * written into the ISubquery when the field loses focus and again on OK, after a check that
 * rejects spaces. OK runs the alias checks, then the main panel's canClose, then every tab's
 * validateData and the data exchange, and sets the return value to 1 only when all of them pass.
 * Cancel restores the alias text that was there when the dialog opened.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.visuals.common.ProcessTab;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class QueryBuilderDialog extends WAStandardDialog implements FocusListener{
    private static WAdminResource bundle = WAdminResource.getBundle(QueryBuilderDialog.class);
    private IQuery query;
    private boolean m_isSubQuery = false;
    private boolean m_bAliasRequired;
    private boolean m_hasDefaultTable = true;
    private WATextField aliasnameField;

    private SourceTab sourceTab;
    private FilterAndSortTab filterAndSortTab;
    private ResultTab resultTab;
    private GroupTab groupTab;
    private ProcessTab processTab;
    
    /**
     * The alias as it was when the dialog opened; it stays empty when the subquery had no alias,
     * so any typed alias counts as a change on cancel.
     */
    private String oldAliasName = "";

    private void saveOldAliasName(String oldAliasName){
    	this.oldAliasName = oldAliasName;
    }
    
    private void resetAliasNameToOld(){
    	if( null != aliasnameField ){
    		aliasnameField.setText(oldAliasName);
    	}
    }
    
    /**
     * Compares the trimmed field text with the saved alias, so "t1 " against "t1" counts as
     * unchanged; a dialog without an alias field never reports a change.
     */
    private boolean isAliasNameChanged(){
    	if(null != aliasnameField){
    		return !aliasnameField.getText().trim().equals(oldAliasName);
    	}
    	return false;
    }
    
    
    public  QueryBuilderDialog(IQuery iQuery,boolean isSubquery) {
        this(iQuery, isSubquery, false);
    }
 
    public  QueryBuilderDialog(IQuery iQuery,boolean isSubquery,boolean isAliasRequired) {
        this(iQuery, isSubquery, isAliasRequired, true);
    }
   
   
    public  QueryBuilderDialog(IQuery iQuery,boolean isSubquery,boolean isAliasRequired,boolean hasDefault) {
        super(Workspace.getWorkspace(), bundle
                .getString("QueryBuilderDialog.title.txt"), true);
        if(isSubquery) {
            setTitle(bundle
                    .getString("QueryBuilderDialog.Subquery.title.txt"));
        }
        // These flags must be set before addMainPanel, which reads m_hasDefaultTable and
        // m_isSubQuery while building the tabs.
        m_isSubQuery = isSubquery;
        m_bAliasRequired = isAliasRequired;
        m_hasDefaultTable = hasDefault;
        this.query = iQuery;
        addMainPanel();
    }

    private WATabbedPanel m_Panel;

    private void addMainPanel() {
        m_Panel = new WATabbedPanel();
        sourceTab = new SourceTab(query, m_hasDefaultTable);
        m_Panel.addTab(sourceTab);
        resultTab = new ResultTab(query);
        m_Panel.addTab(resultTab);
        
        filterAndSortTab = new FilterAndSortTab(query);
        m_Panel.addTab(filterAndSortTab);
        
        groupTab = new GroupTab(query);
        m_Panel.addTab(groupTab);
 
        
        // The process tab works on the query's transform model rather than on the query itself.
        processTab = new ProcessTab(query.getTransformModel(), true,false);
        m_Panel.addTab(processTab);
        
        // Only subqueries get the alias panel, so aliasnameField stays null otherwise; the alias
        // helpers above check for that null.
        if (!m_isSubQuery) {
            setMainPanel(m_Panel);
        } else {
            WAPanel panel = new MyWAPanel();
            panel.setLayout(new BorderLayout());
            panel.add(getAliasPanel(), BorderLayout.NORTH);
            panel.add(m_Panel, BorderLayout.CENTER);
            setMainPanel(panel);
        }
    }

    public String getHelpTopic() {
    	return m_Panel.getHelpTopic();
    }
    
    public String getHelpProduct() {
    	return m_Panel.getHelpProduct();	
    }
    /**
     * For subqueries this wrapper, not the tabbed panel, is the main panel, so it forwards
     * moveDataToView and populateStore to m_Panel; only populateStore also calls the base method.
     */
    private class MyWAPanel extends WAPanel {
        public void moveDataToView() throws MdException, java.rmi.RemoteException {
            if (null != m_Panel)
                m_Panel.moveDataToView();
        }

        public void populateStore() throws MdException, java.rmi.RemoteException {
            super.populateStore();
            if (null != m_Panel)
                m_Panel.populateStore();
        }
    }

    /**
     * Casts the query to ISubquery, so it is only called for subqueries; the flow panel keeps the
     * label and field row at its preferred width instead of stretching it across the top.
     */
    private JPanel getAliasPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		aliasnameField = new WATextField();
		aliasnameField.addFocusListener(this);
		aliasnameField.setPreferredSize(new Dimension(250,20));

		// The old alias is saved only when one exists; otherwise it stays the empty string.
		if(((ISubquery)query).getAliasName()!=null){
		    aliasnameField.setText(((ISubquery)query).getAliasName());
		    saveOldAliasName(((ISubquery)query).getAliasName());
		}
		String nmLabel = bundle.getString("QueryBuilderDialog.Label.ALIAS.txt");
		JLabel lblName = WsUIUtilities.createLabelForComponent(aliasnameField, nmLabel);
		aliasnameField.setToolTipText(bundle.getString("QueryBuilderDialog.Label.ALIAS.ToolTip.txt"));

		panel.add(lblName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		panel.add(aliasnameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		JPanel temPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		temPanel.add(panel);

		return temPanel;
	}

    protected boolean onOK() {
        // This check reads the alias field, which only subquery dialogs create; whitespace-only
        // text such as "  " counts as empty.
        if (m_bAliasRequired && aliasnameField.getText().trim().length() == 0) {
            MessageUtil.displayMessage(bundle
                .getString("QueryBuilderDialog.AliasRequired.txt"), bundle
                .getString("QueryBuilderDialog.AliasRequired.title.txt"));
            return false;
        }
        if(m_isSubQuery){
            // The alias is stored untrimmed; text containing a space blocks OK with a message, and
            // empty text leaves the stored alias unchanged.
            if(aliasnameField.getText()!=null && aliasnameField.getText().length()>0){
            	if(!validateAliasName(aliasnameField.getText(),true)){
            		return false;
            	}
                ((ISubquery)query).setAliasName(aliasnameField.getText());   
                    	            
            }
        }
        // m_pnlMain and m_eReturnValue come from WAStandardDialog; a return value of 1 is what
        // QueryBuilderHelper treats as accepted.
        if ((m_pnlMain != null) && (!m_pnlMain.canClose()))
            return false;

        if ((validateData()) && (doDataExchange(true))) {
            m_eReturnValue = 1;
            if (m_pnlMain != null)
                m_pnlMain.onParentOK();
            return true;
        }
        return false;
    }

    protected boolean onCancel(){
    	// Marking the data changed before the base cancel lets an alias edit count like any other
    	// edit; the field is reset only when the cancel actually goes through, so a declined
    	// cancel keeps the typed alias.
    	if(isAliasNameChanged()){
    		super.setDataChanged(true);
    	}
    	boolean result = super.onCancel();
    	if(result){
    		resetAliasNameToOld();
    	}
    	return result;
    }
    
    public boolean validateData() {
    	
     	// Uses &= rather than && so that every tab's validateData runs even when an earlier tab
     	// fails.
     	boolean bValid = resultTab.validateData();
    	bValid &= filterAndSortTab.validateData();
        bValid &= groupTab.validateData(); 
    	bValid &= sourceTab.validateData();
 
        return bValid;
    }
    
    public void dispose() {
       // The tabs clean up after the base dispose; ResultTab drops its inner mappings tab here, so
       // the tabs must not be used afterwards.
       super.dispose();
        sourceTab.saveSettingsAndCleanUp();
        filterAndSortTab.saveSettingsAndCleanUp();
        resultTab.saveSettingsAndCleanUp();
        groupTab.saveSettingsAndCleanUp();
        processTab.saveSettingsAndCleanUp();
        return;
    }

	// Updates the subquery alias name when the alias field loses focus.
	public void focusGained(FocusEvent e) {

	}

	/**
	 * Validates silently (showMSG false): an alias with a space is neither stored nor reported,
	 * and empty text is skipped.
	 */
	public void focusLost(FocusEvent e) {
        if(m_isSubQuery 
                && aliasnameField.getText()!=null
                    && aliasnameField.getText().length()>0)
            if(validateAliasName(aliasnameField.getText(),false))
                ((ISubquery)query).setAliasName(aliasnameField.getText());                 
	}

	/**
	 * Rejects null and any text containing a space character, e.g. "my alias"; the empty string
	 * passes, and only ' ' is checked, so tabs pass.
	 */
	public boolean validateAliasName(String aliasname,boolean showMSG){
		if(null==aliasname)
			return false;
		if(aliasname.length()>0 && aliasname.contains(" ")){
			if(showMSG)
				MessageUtil.displayMessage(bundle.getString("QueryBuilderDialog.Error.RefuseBlank.txt"),JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}	 

}
