/*
 * Builds a property tab for a query, with an editor for its GROUP BY columns above an editor for
 * its HAVING filter. It follows the same scheme as the filter and sort tab. A missing clause is
 * created detached with the query as its parent, attached when its panel gets a first entry, and
 * removed when the panel empties, each inside one compound undoable step. GROUP BY columns are
 * edited with a SortingPanel subclass, and HAVING expressions with a FilterPanel subclass that
 * does not listen for clauses added elsewhere.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

/**
 * Property page for the T_SQL group by and having properties.
 * 
 * 
 */
public class GroupTab extends WAPropertyTab implements FocusListener{
    
    /**
     * Texts come from FilterAndSortTab's bundle under keys that start with GroupTab.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(FilterAndSortTab.class);

    private IQuery query;
    private FilterPanel havingPanel;
    /**
     * A SortingPanel subclass is reused to edit GROUP BY columns.
     */
    private SortingPanel groupPanel; 

    /**
     * Constructs a tab for the group by and having properties of the supplied query.
     */
    public GroupTab(IQuery query) {
        super();
        setName(bundle.getString("GroupTab.Title.txt")); // NLS
        this.query = query;
        setHelpProduct("wdb");
        setHelpTopic("sql_qrybld_grp");
        initialize();
        layoutWidgets();
    }

    /**
     * Initialize any widgets.
     */
    protected void initialize()
    {
    }
    
    /**
     * Creates and layout widgets from pre-initialized widgets
     */
    protected void layoutWidgets()
    {
        // create, initialize and add the having panel
        if (query.getHaving() == null){
            // The HAVING is detached until GroupFilterPanel.createNewExpression adds it to the
            // query.
            IHaving h = query.getModel().getObjectFactory().createNewSQLHaving(query.getID());
            h.setParentQuery(query);
            havingPanel = new GroupFilterPanel(h);           
        }
        else
            havingPanel = new GroupFilterPanel(query.getHaving());

        // create, initialize and add the group by panel
        if (query.getGroupBy() == null){
            // The GROUP BY is detached until GroupSortingPanel holds at least one column.
            IGroupBy g = query.getModel().getObjectFactory().createNewSQLGroupBy(query.getID());
            g.setParentQuery(query);
            groupPanel = new GroupSortingPanel(g);
        }
        else
            groupPanel = new GroupSortingPanel(query.getGroupBy());

        
        // When focus enters the group panel, focusGained calls havingPanel.onParentOK.
        groupPanel.setFocusListener(this);

        JPanel groupPane = new JPanel(new BorderLayout(5, 5));
        groupPane.add(new JLabel(bundle.getString("GroupTab.Group.Label.txt")), BorderLayout.NORTH); // NLS
        groupPane.add(groupPanel, BorderLayout.CENTER);
       
        JPanel filterPane = new JPanel(new BorderLayout(5, 5));
        filterPane.add(new JLabel(bundle.getString("GroupTab.Filter.Label.txt")), BorderLayout.NORTH); // NLS
        filterPane.add(havingPanel, BorderLayout.CENTER);
        filterPane.setBorder(new EmptyBorder(5, 0, 0, 0));
        
        // GROUP BY sits above HAVING, the reverse of the filter and sort tab's order.
        JSplitPane m_splter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, groupPane, filterPane);
        m_splter.setOneTouchExpandable(true);
        m_splter.setDividerSize(10);
        m_splter.setContinuousLayout(true);
        m_splter.setBorder(null);
        m_splter.setResizeWeight(0.5);
        m_splter.setDividerLocation(0.5);
    
        setLayout(new BorderLayout());
        add(m_splter, BorderLayout.CENTER);
    }
    
    private class GroupFilterPanel extends FilterPanel{

        public GroupFilterPanel(IBooleanExpressionContainer expressionModel) {
            super(expressionModel);
        }

        /**
         * The HAVING is attached before the superclass adds the expression, so one undo reverts
         * both. The null check keeps it from being added twice.
         */
        protected void createNewExpression() {
            m_expressionModel.getModel().startCompoundUndoable();

            try {

                if (query.getHaving() == null)
                    query.addClause((IHaving)m_expressionModel);

                super.createNewExpression();
            }
            finally{
                m_expressionModel.getModel().endCompoundUndoable();
            }
        }

        protected void deleteExpressions() {

            // The deletion and the emptiness check that follows it form one undoable step. The
            // HAVING clause is removed only after its last expression is gone.
            m_expressionModel.getModel().startCompoundUndoable();

            try {
                super.deleteExpressions();

                List m_expressions = m_expressionModel.getBooleanExpressionsList();

                if (m_expressions.size() <= 0 && query.getHaving() != null)
                    query.removeClause((IHaving)m_expressionModel);
            }
            finally{
                m_expressionModel.getModel().endCompoundUndoable();
            }
        }

    }

    private class GroupSortingPanel extends SortingPanel{
        /**
         * Settings prefix, different from the one FilterAndSortTab's sorting panel uses.
         */
        private static final String SETTINGS_PREFIX = "SQL.GroupSortingPanel";
        
        public GroupSortingPanel(ISorting sorting){
            super(sorting);
            setSettingsPrefix(SETTINGS_PREFIX);
        }

        protected void createNewExpression() {
            m_sorting.getModel().startCompoundUndoable();

            try{
                // The GROUP BY is attached after the superclass adds the entry, and only when the
                // list is then non-empty.
                super.createNewExpression();

                List m_expressions = m_sorting.getSortColumnList();
                
                if (m_expressions.size() >0 && query.getGroupBy() == null)
                    query.addClause((IGroupBy)m_sorting);
            }
            finally{
                m_sorting.getModel().endCompoundUndoable();    
            }
        }

        protected void deleteExpressions() {
            
            m_sorting.getModel().startCompoundUndoable();

            try{
                super.deleteExpressions();

                List m_expressions = m_sorting.getSortColumnList();
                
                // Removing the last GROUP BY column detaches the clause in the same undoable step.
                if (m_expressions.size() <= 0 && query.getGroupBy() != null)
                    query.removeClause((IGroupBy)m_sorting);
            }
            finally{
                m_sorting.getModel().endCompoundUndoable();    
            }
        }

        /**
         * Always returns true and ignores the superclass result. When no row names a column, the
         * GROUP BY is detached from the query.
         */
        public boolean validateData(){
            super.validateData();

            List m_expressions = m_sorting.getSortColumnList();
            for (int i=0; i<m_expressions.size(); i++){
                if (((ISortColumn)m_expressions.get(i)).getColumn() != null)
                    return true;
            }

            if (query.getGroupBy() != null)
                query.removeClause((IGroupBy)m_sorting);


            return true;
        }
    }



    /**
     * The data is valid when both panels' data is (each panel is checked).
     */
    public boolean validateData() {
        boolean bValid = havingPanel.validateData();
        // &= runs the group panel's validateData even when the having panel is invalid, so an
        // empty GROUP BY is still removed.
        bValid &= groupPanel.validateData();
        
        return bValid;
    }
 
    /**
     * Both panels clean up before the tab's own cleanup.
     */
    public void saveSettingsAndCleanUp(){
        havingPanel.saveSettingsAndCleanUp();
        groupPanel.saveSettingsAndCleanUp();
        
        super.saveSettingsAndCleanUp();
    }

    /**
     * Fired by the group panel through the listener set in layoutWidgets.
     */
    public void focusGained(FocusEvent e){
        havingPanel.onParentOK();
    }

    public void focusLost(FocusEvent e){
    }
    
}
