/*
 * Builds a property tab for a query, with an editor for its WHERE filter above an editor for its
 * ORDER BY sort columns. When the query lacks either clause, a detached clause is created with the
 * query as its parent and handed to the panel. That clause is attached through addClause only once
 * the panel holds an entry, and removed through removeClause when the panel empties. Each attach
 * or remove shares one compound undoable step with the edit that caused it. The filter panel also
 * listens for SQL:ClauseAdded events and switches to a WHERE that is added to the same query from
 * somewhere else. Validation, settings cleanup and focus handling are passed on to both panels.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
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
 * Property page for the T_SQL filter and sort properties.
 * 
 */
public class FilterAndSortTab extends WAPropertyTab implements FocusListener{
    
    /**
     * GroupTab also reads its texts from this class's bundle.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(FilterAndSortTab.class);

    
    /**
     * Both panels add and remove their clauses on this query.
     */
    private IQuery query;
    private FilterPanel filterPanel;
    private SortingPanel sortingPanel;
    
    /**
     * Constructs a tab for the filter and sort properties of the supplied query.
     */
    public FilterAndSortTab(IQuery query) {
        super();
        setName(bundle.getString("FilterAndSortTab.Title.txt")); // NLS
        this.query = query;
        setHelpProduct("wdb");
        setHelpTopic("sql_qrybld_fltr");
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
     * The data is valid when both panels' data is (each panel is checked). The sorting panel's
     * validateData may remove an empty ORDER BY as a side effect.
     */
    public boolean validateData()
    {
        // Uses &= instead of && so the sorting panel's validateData always runs and can remove an
        // empty ORDER BY, even when the filter is invalid.
        boolean bValid = filterPanel.validateData();
        bValid &= sortingPanel.validateData();
        
        return bValid;
    }

    /**
     * Creates and layout widgets from pre-initialized widgets
     */
    protected void layoutWidgets()
    {
        // create, initialize, register and add the filterPanel
        if (query.getWhere() == null){
            // The new WHERE has its parent set but is not yet part of the query.
            // FilterAndSortFilterPanel.createNewExpression adds it when the first expression is
            // created.
            IWhere w = query.getModel().getObjectFactory().createNewSQLWhere(query.getID());
            w.setParentQuery(query);
            filterPanel = new FilterAndSortFilterPanel(w);           
        }
        else
            filterPanel = new FilterAndSortFilterPanel(query.getWhere());

        // create, initialize and add the order by panel
        if (query.getOrderBy() == null){
            // Likewise detached; FilterAndSortSortingPanel adds it once it holds at least one sort
            // column.
            IOrderBy o = query.getModel().getObjectFactory().createNewSQLOrderBy(query.getID());
            o.setParentQuery(query);
            sortingPanel = new FilterAndSortSortingPanel(o);
        }
        else
            sortingPanel = new FilterAndSortSortingPanel(query.getOrderBy());

        // When focus enters the sorting panel, focusGained calls filterPanel.onParentOK.
        sortingPanel.setFocusListener(this);

        JPanel filterPane = new JPanel(new BorderLayout(5, 5));
        filterPane.add(new JLabel(bundle.getString("FilterAndSortTab.Filter.Label.txt")), BorderLayout.NORTH); // NLS
        filterPane.add(filterPanel, BorderLayout.CENTER);
       
        JPanel groupPane = new JPanel(new BorderLayout(5, 5));
        groupPane.add(new JLabel(bundle.getString("FilterAndSortTab.Sort.Label.txt")), BorderLayout.NORTH); // NLS
        groupPane.add(sortingPanel, BorderLayout.CENTER);
        groupPane.setBorder(new EmptyBorder(5, 0, 0, 0));
        
        JSplitPane m_splter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, filterPane, groupPane);
        
        m_splter.setOneTouchExpandable(true);
        m_splter.setDividerSize(10);
        m_splter.setContinuousLayout(true);
        m_splter.setBorder(null);
        // Extra height is shared equally between the two panes, and the divider starts halfway
        // down.
        m_splter.setResizeWeight(0.5);
        m_splter.setDividerLocation(0.5);
    
        setLayout(new BorderLayout());
        add(m_splter, BorderLayout.CENTER);
    }
    
    private class FilterAndSortFilterPanel extends FilterPanel{
        /**
         * Registered on the model in the constructor and removed in saveSettingsAndCleanUp, so
         * each add is paired with a remove.
         */
        private IModelListener m_lsrClauseAdded = new ClauseAddedModelListener();
        
        public FilterAndSortFilterPanel(IBooleanExpressionContainer expressionModel) {
            super(expressionModel);

            expressionModel.getModel().addModelListener(m_lsrClauseAdded);
        }

        public void saveSettingsAndCleanUp(){
            m_expressionModel.getModel().removeModelListener(m_lsrClauseAdded);

            super.saveSettingsAndCleanUp();
        }

        /**
         * The WHERE is attached before the superclass adds the expression, and both happen in one
         * undoable step. The null check keeps the clause from being added twice.
         */
        protected void createNewExpression() {
            m_expressionModel.getModel().startCompoundUndoable();

            try {

                if (query.getWhere() == null)
                    query.addClause((IWhere)m_expressionModel);

                super.createNewExpression();
            }
            finally{
                m_expressionModel.getModel().endCompoundUndoable();
            }
        }

        protected void deleteExpressions() {

            // The deletion and the possible clause removal form one undoable step.
            m_expressionModel.getModel().startCompoundUndoable();

            try {
                super.deleteExpressions();

                List m_expressions = m_expressionModel.getBooleanExpressionsList();

                // For example, deleting the only expression leaves a size of 0, so the WHERE is
                // detached; if any expression remains, the clause stays.
                if (m_expressions.size() <= 0 && query.getWhere() != null)
                    query.removeClause((IWhere)m_expressionModel);
            }
            finally{
                m_expressionModel.getModel().endCompoundUndoable();
            }
        }

        private class ClauseAddedModelListener implements IModelListener{
            public void modelChanged(ModelEvent event){
                String eventType = event.getType();
                // Only SQL:ClauseAdded events, matched without regard to case, whose data is an
                // IWhere are handled.
                if (eventType.equalsIgnoreCase("SQL:ClauseAdded") && event.getData() instanceof IWhere){
                    IWhere newWhere = (IWhere)event.getData();
                    // A WHERE equal to the panel's current model is ignored, so adding the panel's
                    // own clause causes no switch.
                    if (newWhere.equals(m_expressionModel))
                        return;

                    // The panel switches only to a WHERE of the same parent query; a WHERE added
                    // to another query leaves it unchanged.
                    if (newWhere.getParentQuery().equals(((IWhere)m_expressionModel).getParentQuery()))
                        setExpressionModel(newWhere);
                }
            }
        }
    }

    private class FilterAndSortSortingPanel extends SortingPanel{
        /**
         * Prefix under which this panel's settings are stored; it differs from the one GroupTab's
         * sorting panel uses.
         */
        private static final String SETTINGS_PREFIX = "SQL.SortingPanel";
        
        public FilterAndSortSortingPanel(ISorting sorting){
            super(sorting);
            setSettingsPrefix(SETTINGS_PREFIX);
        }

        protected void createNewExpression() {
            m_sorting.getModel().startCompoundUndoable();

            try{
                // Unlike the filter panel, the clause is attached after the superclass adds the
                // entry, and only when the list is then non-empty.
                super.createNewExpression();

                List m_expressions = m_sorting.getSortColumnList();
                
                if (m_expressions.size() >0 && query.getOrderBy() == null)
                    query.addClause((IOrderBy)m_sorting);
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
                
                if (m_expressions.size() <= 0 && query.getOrderBy() != null)
                    query.removeClause((IOrderBy)m_sorting);
            }
            finally{
                m_sorting.getModel().endCompoundUndoable();    
            }
        }

        /**
         * Always returns true and ignores the superclass result. If no sort row names a column,
         * for example two rows with no column chosen, the loop finds none and the ORDER BY is
         * detached.
         */
        public boolean validateData(){
            super.validateData();
            List m_expressions = m_sorting.getSortColumnList();
            for (int i=0; i<m_expressions.size(); i++){
                if (((ISortColumn)m_expressions.get(i)).getColumn() != null)
                    return true;
            }

            if (query.getOrderBy() != null)
                query.removeClause((IOrderBy)m_sorting);

            return true;
        }
    }
 
    /**
     * The filter panel's cleanup removes its model listener before the tab's own cleanup runs.
     */
    public void saveSettingsAndCleanUp(){
        filterPanel.saveSettingsAndCleanUp();
        sortingPanel.saveSettingsAndCleanUp();

        super.saveSettingsAndCleanUp();
    }

    /**
     * Fired by the sorting panel through the listener set in layoutWidgets.
     */
    public void focusGained(FocusEvent e){
        filterPanel.onParentOK();
    }

    public void focusLost(FocusEvent e){}
}
