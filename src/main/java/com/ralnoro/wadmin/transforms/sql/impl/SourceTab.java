/*
 * Edits which kind of source a query's FROM uses, a single table, a join of several tables or an
 * inline subquery, and shows a matching editor below a type combo box. A change in the combo runs
 * an updateSourceTo method, which rewrites the model inside one compound undoable edit, and then
 * an updateViewTo method, which rebuilds the center panel. The last source of each kind is kept in
 * the temp fields, so switching back to a kind reuses it. Each compound edit is bracketed by
 * marker edits that fire IS_USING_SOURCE_TABLE_CHANGED on undo and redo, and ModelListener answers
 * that event by matching the combo and view to the model again.
 */
package com.ralnoro.wadmin.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.BaseQuery;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.models.SimpleObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * This class is the Source tab of the properties dialog for a query
 * object.
 * 
 */
public class SourceTab extends WAPropertyTab {
    /**
     * Event type fired by SetUsingSourceTableUndoable; ModelListener compares it by reference, so
     * the event must carry this same constant.
     */
    public static final String IS_USING_SOURCE_TABLE_CHANGED = "SourceTab:IsUsingSourceTableChanged";

    /**
     * Query builder bundle
     */
    private static WAdminResource bundle = WAdminResource.getBundle(SourceTab.class);

    /**
     * save Select object
     */
    private IQuery m_query;

    /**
     * Single table text field
     */
    private WATextField tablenameField;

    /**
     * single type of table
     */
    private String singleTableType = 
        bundle.getString("SourceTab.TableType.Single.txt");

    /**
     * multi type of table
     */
    private String multiTableType = 
        bundle.getString("SourceTab.TableType.Multi.txt");

    /**
     * subquery type of table
     */
    private String subqueryType = 
        bundle.getString("SourceTab.TableType.Subquery.txt");

    /**
     * save the temple source table, only for single table type
     */
    private ISourceTable tempSourceTable;

    /**
     * save the temple join, only for multi table type
     */
    private IJoin tempJoin;

    /**
     * save the temple subquery, only for subquery table type
     */
    private ISubquery tempsSubquery;

    /**
     * save the temple last time selected table type combo box string
     */
    private String lastSelectedTypeString = "";

    /**
     * the panel for sub table panel
     */
    private JPanel centerPanel;

    /**
     * the combo box of table type
     */
    private WAComboBox tableTypesBox;

    /** The text field of the subquery alias name */
    private WATextField subqueryTextField;

    /** to set this is a new subquery */
    private boolean isNewSubquery = false;

    /** true if a source table should get set automatically */
    private boolean m_hasDefaultTable = true;
    
    /** Model listener listening for property changes of the select dialog */
    private ModelListener m_lsrModel;

    /** If using a subquery any changes to its alias table will trigger a view update */
    private SubqueryModelListener m_subLsrModel;
    
    /** Listener of the type combo box */
    private ItemListener m_cmbListener;
    
    /** Join panel, if used */
    private JoinsPanel joinPanel;
    
    /**
     * Constructor
     * 
     * @param query the select object
     */
    public SourceTab(IQuery query) {
        // Defaults hasDefault to true.
        this(query, true);
    }

    public SourceTab(IQuery query, boolean hasDefault) {
        super();

        setName(bundle.getString("SourceTab.Title.txt"));

        m_query = query;
        // Both listeners are created before layoutWidgets, which may attach the subquery listener,
        // and the query listener is registered first so it also hears the model changes made
        // during layout.
        m_lsrModel = new ModelListener();
        m_subLsrModel = new SubqueryModelListener();
        m_query.getModel().addModelListener(m_lsrModel);
        m_hasDefaultTable = hasDefault;
        setHelpProduct("wdb");
        setHelpTopic("sql_qrybld_srce");
        // initialize is empty here; layoutWidgets builds the combo and needs m_query and the
        // listeners already set.
        initialize();
        layoutWidgets();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.ralnoro.workspace.WAPropertyTab#saveSettingsAndCleanUp()
     */
    public void saveSettingsAndCleanUp() {
        // Detaches every listener added by this tab (combo, subquery model, query model) so the
        // model no longer holds on to the closed tab, then lets the join panel clean up its own
        // state.
        super.saveSettingsAndCleanUp();
        tableTypesBox.removeItemListener(m_cmbListener);
        if (tempsSubquery != null)
        	tempsSubquery.getModel().removeModelListener(m_subLsrModel);
        m_query.getModel().removeModelListener(m_lsrModel);
        if (joinPanel != null) {
        	joinPanel.saveSettingsAndCleanUp();
        }
    }

    /**
     * Initialize widgets
     */
    protected void initialize() {

    }


    /**
     * layout the widgets
     */
    protected void layoutWidgets() {
        // Chooses the starting type from the query's current FROM source and seeds
        // lastSelectedTypeString with it; this must happen after getTypePanel, which creates
        // tableTypesBox.
        ISQLSource source = m_query.getSourceOfFrom();
        setLayout(new BorderLayout());
        add(getTypePanel(), BorderLayout.NORTH);

        centerPanel = new JPanel(new BorderLayout());
        // With no source yet, the explicit calls build the model and the view here rather than
        // relying on the item listener; lastSelectedTypeString equals the selection, so
        // deleteOldObject is skipped.
        if (source == null) {
            lastSelectedTypeString = singleTableType;
            tableTypesBox.setSelectedItem(singleTableType);
            updateSourceToSingle();
            updateViewToSingle();
        } else if (source instanceof ISourceTable) {
            lastSelectedTypeString = singleTableType;
            tempSourceTable = (ISourceTable) source;
            // An alias that is empty but not null is replaced by the table's name; a null alias is
            // left as it is.
            if (tempSourceTable.getAliasName() != null && tempSourceTable.getAliasName().length() == 0)
            	tempSourceTable.setAliasName(tempSourceTable.getAliasedTable().getTableName(false));
            tableTypesBox.setSelectedItem(singleTableType);
            updateViewToSingle();
        } else if (source instanceof IJoin) {
            lastSelectedTypeString = multiTableType;
            tempJoin = (IJoin) source;
            // The join is the query's already: the item listener would add it again, an edit whose
            // undo (Cancel) removes the join from the query. This branch builds the view only.
            tableTypesBox.removeItemListener(m_cmbListener);
            tableTypesBox.setSelectedItem(multiTableType);
            tableTypesBox.addItemListener(m_cmbListener);
            updateViewToMulti();
        } else if (source instanceof ISubquery) {
            lastSelectedTypeString = subqueryType;
            // Set to true so the item listener fired by setSelectedItem only builds the view for
            // the existing subquery and does not create a new one or open its dialog.
            isNewSubquery = true;
            tempsSubquery = (ISubquery) source;
            // Lets the alias text field follow later changes to this subquery's alias table.
            tempsSubquery.getModel().addModelListener(m_subLsrModel);
            tableTypesBox.setSelectedItem(subqueryType);
        }
        add(centerPanel, BorderLayout.CENTER);

    }


    /**
     * create the type panel
     * 
     * @return return the type panel
     */
    private JPanel getTypePanel() {
        // The order of the addItem calls fixes the indices ModelListener uses: 0 single, 1 multi,
        // 2 subquery.
        JPanel panel = new JPanel(new GridBagLayout());

        tableTypesBox = new WAComboBox();
        tableTypesBox.setEditable(false);
        tableTypesBox.addItem(singleTableType);
        tableTypesBox.addItem(multiTableType);
        tableTypesBox.addItem(subqueryType);

        JLabel label = 
            WsUIUtilities.createLabelForComponent(tableTypesBox, 
                                                  bundle.getString("SourceTab.Label.TablesTypeCombo.txt"));
        tableTypesBox.setToolTipText(bundle.getString("SourceTab.Label.TablesTypeCombo.ToolTip.txt"));

        // Kept in a field so it can be detached while the selection is set from code
        // (layoutWidgets, ModelListener) and removed in saveSettingsAndCleanUp.
        m_cmbListener = new cItemListener();
        tableTypesBox.addItemListener(m_cmbListener);

        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
                                                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        panel.add(tableTypesBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        JPanel temPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        temPanel.add(panel);

        return temPanel;
    }


    /**
     * delete old created join, subquery or tableObject.
     */
    private void deleteOldObject() {
    	// Takes apart the FROM source of the previous type before a new type is set up. Each
    	// branch returns early when that type's temp field is null, so a source this tab has never
    	// adopted is left as it is.
    	Object object = m_query.getSourceOfFrom();

    	if (object == null) {
            return;
    	}

    	if (object instanceof IJoin) {
            if (tempJoin == null) {
                return;
            }

            IJoin join = (IJoin) object;
            // The temp field now points at the query's current join, which stays cached after it
            // is emptied below.
            tempJoin = join;

            ISQLSource srcLeft = join.getLeftSide();
            ISQLSource srcRight = join.getRightSide();

            // The join's tables are removed from the query before its sides are cleared and before
            // the join clause itself is removed.
            ISourceTable[] joinSourceTables = join.getSQLSourceTables();
            for (int i = 0; i < joinSourceTables.length; i++) {
                m_query.removeQuerySourceTable(joinSourceTables[i]);
            }

            if (srcLeft != null) {
                join.setLeftSide(null);
            }

            if (srcRight != null) {
                join.setRightSide(null);
            }
            
           	m_query.removeClause((IClause)object);
        } else if (object instanceof ISubquery) {
            if (tempsSubquery == null) {
                return;
            }
            // A subquery with a parent clause is detached from it first; one without a parent is
            // either an inline subquery of this query or is removed from its parent query's
            // expressions and from the clauses.
            IClause parent = ((ISubquery) object).getParent();
            if (parent != null) {
            	((ISubquery) object).setParent(null);
            	m_query.removeInlineSubquery((ISubquery) object);
            } else {
            	if (m_query.getInlineSubqueryList().contains(object)) {
            		m_query.removeInlineSubquery((ISubquery) object);
            	} else {
            		IQuery parentQuery = ((ISubquery) object).getParentQuery();
            		parentQuery.removeSubqueryFromExpression((ISubquery) object);
            		m_query.removeClause((IClause)object);
            	}
            }    		
    	} else if (object instanceof ISourceTable) {
            if (tempSourceTable == null) {
                return;
            }
            
            
            // A table with no parent clause belongs to this query or, failing that, to one of its
            // direct subqueries; with a parent, the owning query is the parent itself when that is
            // a query, else the parent's query.
            IClause parent = ((ISourceTable) object).getParent();
            if (parent == null) {
            	//If parent is not set then object is located in the top query and has
            	//to be deleted there
            	List lSources = m_query.getQuerySourceTableList();
            	if (!lSources.contains(object)) {
            		//so it is located in a subquery. We can't delete it from top. We have to ask the
            		//subquery. Only the direct subqueries are searched.
                    List lSubqueries = m_query.getSubqueryList();
            		// Only the first direct subquery that lists the table removes it; nested
            		// subqueries are not searched, and the method returns whether or not a match
            		// is found.
            		for (int index=0;index<lSubqueries.size();index++) {
            			IQuery subQuery = (IQuery) lSubqueries.get(index);
            			List lSubSources = subQuery.getQuerySourceTableList();
            			if (lSubSources.contains(object)) {
            				subQuery.removeQuerySourceTable((ISourceTable) object);
            				break;
            			} 
            		}
            		return;
            	}
            	m_query.removeQuerySourceTable((ISourceTable) object);
            } else {
            	IQuery query = null;
            	if (parent instanceof IQuery) {
            		query = (IQuery)parent;
            	} else {
            		query = parent.getParentQuery();
            	}
            	if (query != null) {
            		query.removeQuerySourceTable((ISourceTable) object);
            	}
            }
       	}
    }


    /**
     * Browsing the single table
     */
    protected class SelectTableAction extends WsAbstractAction {
        /**
         * the Action
         */
        public SelectTableAction() {
            super(bundle, "SourceTab.SelectTableAction",0);
        }


        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
        	// The current FROM table, if it is a single table, is handed to the selector;
        	// otherwise it gets null.
        	ISourceTable sourceTable = null;
        	if (m_query.getSourceOfFrom() != null && m_query.getSourceOfFrom() instanceof ISourceTable) {
                sourceTable = (ISourceTable) m_query.getSourceOfFrom();
            }
        	String sTitle = bundle.getString("SourceTab.TableSelector.title.txt");
            TableSelector pnl = new TableSelector(m_query.getTransformModel(), Workspace.getWorkspace().getUserContext(), sourceTable, true,sTitle);

            WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), sTitle, true, pnl);
			dlg.setResizable(true);

            dlg.show();

            ITable oTable = null;

            // A return value of 1 is taken as the user accepting the dialog; any other value
            // leaves the model and text field unchanged.
            if (dlg.getReturnValue() == 1) {
                SimpleObject table = pnl.getSelectedObject();
                setSingleTable(sourceTable, table, pnl.getAliasName());
                tablenameField.setText(tempSourceTable.getTableName());
            }
        }
    }

    /**
     * Set the single table.
     * 
     * @param oldSrcTable the old source table.
     * @param table the table SimpleObject
     * @param aliasString a string of the table alias name
     */
    protected void setSingleTable(ISourceTable oldSrcTable, SimpleObject table, String aliasString) {
        // Loads the chosen metadata table and makes it the query's single FROM table, all in one
        // compound undoable edit. The metadata object is fetched by ID as a PhysicalTable and
        // turned into a model table through the adapter, which is disposed whether or not loading
        // fails.
        ITable oTable = null;

        IModel jobModel = m_query.getModel();
        jobModel.startCompoundUndoable();
        try {
            QueryBuilderHelper.setWaitCursor(true, this);
            
            OMRAdapter omr = new OMRAdapter(m_query.getModel(), Workspace.getMdFactory(), "SourceTab.loadTable");
            try {
                // With a null table, oTable stays null and the replace branch below runs with it.
                if (table != null) {
                	// create PhysicalTable Object
                    PhysicalTable mdoTable = 
                        (PhysicalTable) omr.acquireOMRObject(table.getID(), "PhysicalTable");
                    // get physical table for data transformation model
                    oTable = (ITable) omr.acquireObjectUsingTemplate(mdoTable);
                }
            } finally {
                omr.dispose();
            }
            // if table not changed then only update the alias name
            if (oldSrcTable != null && oldSrcTable.getAliasedTable().equals(oTable)) {
            	tempSourceTable.setAliasName(aliasString);
            } else {
            	// Work tables are added straight to the query; every other table is cast to
            	// IPhysicalTable and goes through BaseQuery, so m_query must be a BaseQuery here.
            	if (oTable instanceof IWorkTable) {
            		tempSourceTable = m_query.addQuerySourceTable(oTable);
            	} else {
            		tempSourceTable = ((BaseQuery)m_query).createASourceTableAndAddToJob((IPhysicalTable) oTable);
            	}
	            
	            // An empty alias keeps the source table's own alias, or uses the table name when
	            // that alias is empty; any other value, null included, is set as given. For
	            // example, an empty alias on a new table whose alias is also empty sets the alias
	            // to that table's name.
	            if (aliasString != null && aliasString.length() == 0) {
	                if (tempSourceTable.getAliasName() != null && tempSourceTable.getAliasName().length() == 0)
	                    tempSourceTable.setAliasName(tempSourceTable.getAliasedTable().getTableName(false));
	            } else {
	                tempSourceTable.setAliasName(aliasString);
	            }
	            
	            // The old source is read before it is replaced so that, when it was a single
	            // table, it can be removed from the query afterwards.
	            ISQLSource oldSource = m_query.getSourceOfFrom();
	            m_query.setSourceOfFrom(tempSourceTable);
	            // after set source table. if old source is ISourceTable, remove this table
	            // this table maybe get from browser or not.
	            if (oldSource != null && oldSource instanceof ISourceTable) {
	                m_query.removeQuerySourceTable((ISourceTable) oldSource);
	            }
            }
        } catch (RemoteException ex) {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            return;
        } catch (MdException ex) {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            jobModel.endCompoundUndoable();
            QueryBuilderHelper.setWaitCursor(false, this);
        }
    }

    /**
     * Get the subquery
     *
     */
    protected class SubqueryAction extends WsAbstractAction {
        /**
         * the Action
         */
        public SubqueryAction() {
            super(bundle, "SourceTab.SubQueryAction",0);
        }


        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            // With the subquery type already chosen, no old object is deleted and no subquery is
            // created, so this reopens the existing subquery's dialog.
            updateSourceToSubquery();
        }
    }


    /**
     * Define a listener for the item combo item change. it include updating the view and model
     *
     */
    private class cItemListener implements ItemListener {
        /* (non-Javadoc)
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged(ItemEvent e) {
            // Only the SELECTED half of a selection change is handled, so each change runs one
            // model update and one view rebuild.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                WAComboBox cmBox = (WAComboBox) e.getSource();
                Object item = cmBox.getSelectedItem();

                if (item.equals(singleTableType)) {
                    updateSourceToSingle();
                    updateViewToSingle();
                } else if (item.equals(multiTableType)) {
                    updateSourceToMulti();
                    updateViewToMulti();
                } else if (item.equals(subqueryType)) {
                    // Skips creating or reopening a subquery when the flag says one was just set
                    // up, either by layoutWidgets or by updateSourceToSubquery itself.
                    if (!isNewSubquery) {
                        updateSourceToSubquery();
                    }
                    updateViewToSubquery();
                }
            }
        }
    }

    /**
     * update the view to single
     * 
     */
    private void updateViewToSingle() {
        // update the view
        centerPanel.removeAll();
        // Builds a read-only table name field with a browse button, both sized from the combo's
        // height.
        JPanel panel = new JPanel(new GridBagLayout());

        tablenameField = new WATextField();
        tablenameField.setPreferredSize(new Dimension(250, tableTypesBox.getPreferredSize().height));

        tablenameField.setEditable(false);

        JButton broswerButton = new JButton(new SelectTableAction());
        broswerButton.setPreferredSize(new Dimension(tableTypesBox.getPreferredSize().height, 
                                                     tableTypesBox.getPreferredSize().height));

        JLabel label = 
            WsUIUtilities.createLabelForComponent(tablenameField, 
                                                  bundle.getString("SourceTab.Label.Table.txt"));

        tablenameField.setToolTipText(bundle.getString("SourceTab.Label.Table.ToolTip.txt"));

        panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, 
                                                GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        panel.add(tablenameField, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
                                                         GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        panel.add(broswerButton, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, 
                                                        GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));

        JPanel temPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        temPanel.add(panel);
        centerPanel.add(temPanel, BorderLayout.CENTER);
        validate();
        // Leaving the subquery type clears the flag, so choosing subquery again runs
        // updateSourceToSubquery.
        isNewSubquery = false;
        lastSelectedTypeString = singleTableType;
        if (tempSourceTable != null){
        	tablenameField.setText(tempSourceTable.getTableName());
        }
    }

    /**
     * update the source to single type
     * 
     */
    private void updateSourceToSingle() {
        // Switches the model to a single FROM table: the previous type's object is deleted, then
        // the cached table is reused or, failing that, one is made from the transform's first data
        // source.
        IModel jobModel = m_query.getModel();
        jobModel.startCompoundUndoable();

        try {
            // A marker edit at each end of the compound means that, with edits undone in reverse
            // and redone in order, the event fires last on undo and last on redo, so listeners see
            // the finished state either way.
            if (m_query.getModel().isUndoSupported())
            {
                m_query.getModel().undoableEditHappened(new SetUsingSourceTableUndoable()); 
            }
        	
	        // The combo already shows the new type while lastSelectedTypeString still holds the
	        // old one, so the old source is deleted only when the type really changes.
	        if (!tableTypesBox.getSelectedItem().equals(lastSelectedTypeString)) {
	            deleteOldObject();
	        }
	
	        if (tempSourceTable != null) {
	            m_query.setSourceOfFrom(tempSourceTable);
           } 
	        // create a table
           else {
                if (m_query.getTransformModel() != null) {
                    IDataObject[] sor = m_query.getTransformModel().getDataSources();
                    // The default is taken only when the first data source is a SimpleObject;
                    // setSingleTable is given an empty alias, so the alias becomes the table name,
                    // and the resulting source is read back from the query.
                    if (sor.length >= 1&& sor[0] instanceof SimpleObject) {
                        setSingleTable(null,(SimpleObject) sor[0], "");
                        tempSourceTable = (ISourceTable) m_query.getSourceOfFrom();
                    }
                }
            }
        } finally {
            if (m_query.getModel().isUndoSupported())
            {
                m_query.getModel().undoableEditHappened(new SetUsingSourceTableUndoable()); 
            }
            
            jobModel.endCompoundUndoable();
        }

    }

    /**
     * update to view to multi type
     * 
     */
    private void updateViewToMulti() {
        // update the view
        centerPanel.removeAll();

        // The panel is given the cached join, which may be null.
        joinPanel = 
            new JoinsPanel(tempJoin, true);
        centerPanel.add(joinPanel, BorderLayout.CENTER);
        validate();
        isNewSubquery = false;
        lastSelectedTypeString = multiTableType;

    }

    /**
     * udpate the source to mutil type
     * 
     */
    private void updateSourceToMulti() {
        // Switches the model to a join: a cached join is reattached and reused; otherwise a new
        // inner join is built from the cached single table or from the transform's data sources.
        IModel jobModel = m_query.getModel();
        jobModel.startCompoundUndoable();

        try {
            if (m_query.getModel().isUndoSupported())
            {
                m_query.getModel().undoableEditHappened(new SetUsingSourceTableUndoable()); 
            }
        	
	        if (!tableTypesBox.getSelectedItem().equals(lastSelectedTypeString)) {
	            deleteOldObject();
	        }
	
	        // if join is not null then use it
	        if (tempJoin != null) {
	        	// A cached join with no parent query is attached to this query before it is added
	        	// back as a clause and made the FROM source.
	        	if (tempJoin.getParentQuery() == null) {
	        		// attach the join to this query before reusing it
	        		tempJoin.setParentQuery(m_query);
	        	}
	        	m_query.addClause(tempJoin);        	
	            m_query.setSourceOfFrom(tempJoin);
	        } 
	        // return a join
	        else {
	            // With a usable cached single table, that table starts the new inner join and the
	            // other side is the first data source that is a table and differs from it. For
	            // example, with sources A, B, C and the cached table on A, the other side becomes
	            // B; with only A, no other side is set.
	            if (tempSourceTable != null && tempSourceTable instanceof ISourceTable && tempSourceTable.getAliasedTable() != null) {
	            	tempJoin = m_query.createAJoin(tempSourceTable, null, "Inner");
	            	m_query.setSourceOfFrom(tempJoin);
	
	                if (m_query.getTransformModel() != null) {
	                    IDataObject[] sor = m_query.getTransformModel().getDataSources();
	
		                for (int i = 0; i < sor.length; i++) {
		                    // add the data source to model source list
		                    if (sor[i] instanceof ITable &&! sor[i].equals(tempSourceTable.getAliasedTable())){
		                        ISourceTable qSource = m_query.addQuerySourceTable((ITable)sor[i]);
		                        tempJoin.setRightSide(qSource);
		                        break;
		                    }
		                }
	                }
	
	            } else {            	
	            	// Without a cached table, an inner join is inserted into FROM; the first data
	            	// source becomes its left side and the second, if there is one, its right
	            	// side, each cast to ITable.
	            	tempJoin = m_query.createAndInsertAJoinInFrom("Inner", null);
	                m_query.setSourceOfFrom(tempJoin);
	
	                if (m_query.getTransformModel() != null) {
	                    IDataObject[] sor = m_query.getTransformModel().getDataSources();
	                    if (sor.length >= 1) {
	                    	ISourceTable fSource = m_query.addQuerySourceTable((ITable)sor[0]);
	                        tempJoin.setLeftSide(fSource);
	                        if (sor.length >= 2) {
	                        	ISourceTable tSource = m_query.addQuerySourceTable((ITable)sor[1]);
	                            tempJoin.setRightSide(tSource);
	                        }
	                    }
	                }
	
	            }
	        }
        } finally {
            if (m_query.getModel().isUndoSupported())
            {
                m_query.getModel().undoableEditHappened(new SetUsingSourceTableUndoable()); 
            }

            jobModel.endCompoundUndoable();
        }
    }


    /**
     * update the view to subquery type
     * 
     */
    private void updateViewToSubquery() {
        // update the view

        centerPanel.removeAll();

        JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        subqueryTextField = new WATextField();
        subqueryTextField.setPreferredSize(new Dimension(500, 22));

        subqueryTextField.setEditable(false);

        JButton broswerButton = new JButton(new SubqueryAction());
        subPanel.add(broswerButton);
        subPanel.add(subqueryTextField);

        centerPanel.add(subPanel, BorderLayout.CENTER);
        validate();

        lastSelectedTypeString = subqueryType;
        // Expects tempsSubquery to be set; the text shows its alias name.
        subqueryTextField.setText(tempsSubquery.getAliasName());
    }

    /**
     * update the source to subquery type
     * 
     */
    private void updateSourceToSubquery() {
        // Switches the model to an inline subquery and then opens that subquery's own dialog.
        IModel jobModel = m_query.getModel();
        jobModel.startCompoundUndoable();
        try {
            if (m_query.getModel().isUndoSupported())
            {
            	m_query.getModel().undoableEditHappened(new SetUsingSourceTableUndoable());
            }
        	
	        if (!tableTypesBox.getSelectedItem().equals(lastSelectedTypeString)) {
	            deleteOldObject();
	        }
	
	        // the supquery is null, then creat a sub query
	        if (tempsSubquery == null) {
	        	// A new subquery is listened to, added as a clause, set to not use implicit mode
	        	// and made this query's FROM source.
	        	tempsSubquery = m_query.createNewInlineSubquery(); 
	        	tempsSubquery.getModel().addModelListener(m_subLsrModel);
	        	m_query.addClause(tempsSubquery);
	        	
	            tempsSubquery.setUseImplicit(false);
	            m_query.setSourceOfFrom(tempsSubquery);
	            // A cached single table becomes the new subquery's own FROM source, so the table
	            // moves inside the subquery.
	            if (tempSourceTable != null && tempSourceTable.getAliasedTable() != null) 
	                tempsSubquery.setSourceOfFrom(tempSourceTable);
	            else
	            	m_query.setSourceOfFrom(tempsSubquery);
	           
	        }
        } finally {
            if (m_query.getModel().isUndoSupported())
            {
            	m_query.getModel().undoableEditHappened(new SetUsingSourceTableUndoable()); 
            	   
            }
            jobModel.endCompoundUndoable();        
            // Set after the compound closes, so the item listener that follows only rebuilds the
            // view.
            isNewSubquery = true;

        }
        // The dialog opens after the compound edit has ended, so edits made in it are not part of
        // this compound.
        int rdl = 
            QueryBuilderHelper.showDialog(tempsSubquery, true, true, false);  
        
        // On a return of 1 the view is rebuilt so the text field shows the subquery's current
        // alias.
        if (rdl == 1)
        {
            updateViewToSubquery();
        }

    }
        
    ///////////////////////////////////////////////////////////////////

    /**
     * This class is an undoable edit that fires the source table changed
     * event on undo and redo
     *
     */
	private class SetUsingSourceTableUndoable extends AbstractUndoableEdit
	{
	    
	    /**
	     * Constructor
	     *
	     */
	    public SetUsingSourceTableUndoable()
	    {
	    }
	    
	    /**
	     * Carries no model state: undoing or redoing it only fires the event, after the base class
	     * has checked that the edit may be undone or redone.
	     */
	    public void undo()
	    {
	        super.undo();
	    	m_query.getModel().fireModelEvent(m_query, IS_USING_SOURCE_TABLE_CHANGED, null);        	
	    }
	    
	    public void redo()
	    {
	        super.redo();
	        m_query.getModel().fireModelEvent(m_query, IS_USING_SOURCE_TABLE_CHANGED, null);
	    }
	}

    ///////////////////////////////////////////////////////////////////

    /**
     * 
     * This class will listen to the changes of the Sorce table changed
     *
     */
    private class ModelListener implements IModelListener {
        public void modelChanged(ModelEvent ev) {
        	// Tab change tracking is switched off while the view is synced to the model and
        	// restored to its previous value afterwards.
        	boolean bWasListeningForChanges=isListeningForChanges();
            setListeningForChanges(false);
            // Reload the view if property of the select itself
            // changes.
            if (ev.getModelObject() == m_query && ev.getType() == IS_USING_SOURCE_TABLE_CHANGED) {
            	try {
                    ISQLSource sourceTable = m_query.getSourceOfFrom();
                    // The combo listener is detached so setting the index from code changes only
                    // the view and never runs an updateSourceTo method.
                    tableTypesBox.removeItemListener(m_cmbListener);
                    if (sourceTable != null) {
                        if (sourceTable instanceof ISourceTable) {
                            // Index 0 is the single type; the view is rebuilt only when the combo
                            // showed another type, but the table name is refreshed every time.
                            if (tableTypesBox.getSelectedIndex() != 0) {
                                tableTypesBox.setSelectedIndex(0);
                                updateViewToSingle();
                            }
                            tablenameField.setText(((ISourceTable)sourceTable).getTableName());
                        }

                        if (sourceTable instanceof IJoin) {
                            if (tableTypesBox.getSelectedIndex() != 1) {
                            	// The model's join is cached before the view is rebuilt, because
                            	// updateViewToMulti builds the join panel from tempJoin.
                            	tempJoin = (IJoin) sourceTable;
                                tableTypesBox.setSelectedIndex(1);
                                updateViewToMulti();
                            }
                        }

                        if (sourceTable instanceof ISubquery) {
                            if (tableTypesBox.getSelectedIndex() != 2) {
                                tableTypesBox.setSelectedIndex(2);
                                updateViewToSubquery();
                            }
                            if (subqueryTextField != null) {
                                subqueryTextField.setText(((ISubquery)sourceTable).getAliasName());
                            }
                        }
                    }
                    //Clear the table name only if single source table is deleted.
                    else if (tableTypesBox.getSelectedIndex() == 0) {
                    	// The field exists only once the single view has been built.
                    	if (tablenameField != null) 
                    		tablenameField.setText(""); 
                    }
            	} finally {
    				// Runs even if the sync throws, so the combo listener is always reattached.
    				tableTypesBox.addItemListener(m_cmbListener);
    				// A cached table whose aliased table is gone is dropped, so it is not reused
    				// when switching back to the single type.
    				if (tempSourceTable !=null && tempSourceTable.getAliasedTable() == null){
    					tempSourceTable = null;
    				}
    				setListeningForChanges(bWasListeningForChanges);        	
            	}
       	
            }
            
            // Compared by reference to a string literal; keeps the table name field in step when
            // the FROM source is replaced or cleared.
            if (ev.getModelObject() == m_query && ev.getType() == "SQLFrom:SourceOfFromChanged") {
            	//If source of from was set to null delete the text for the table
            	if (m_query.getSourceOfFrom() == null) {
                	if (tablenameField != null) 
                		tablenameField.setText(""); 
            	}
                if (m_query.getSourceOfFrom() != null && m_query.getSourceOfFrom() instanceof ISourceTable) {
                	if (tablenameField != null) 
                 		tablenameField.setText(((ISourceTable)m_query.getSourceOfFrom()).getTableName());
                } 
            }
            setListeningForChanges(bWasListeningForChanges);
        }
    }

    ///////////////////////////////////////////////////////////////////

    /**
     * 
     * This class will listen to the changes of the subquery alias table
     *
     */
    private class SubqueryModelListener implements IModelListener {
        public void modelChanged(ModelEvent ev) {
        	boolean bWasListeningForChanges=isListeningForChanges();
            // When the alias table of the subquery changes
            // the shown alias name is updated.
            if (tempsSubquery != null && ev.getModelObject() == tempsSubquery.getAliasTable()) {
                // Only events on the current subquery's alias table update the shown alias name;
                // tab change tracking is off while the text is set.
                setListeningForChanges(false);
            	try {
                	if (subqueryTextField != null)
                		subqueryTextField.setText(tempsSubquery.getAliasName());
            	} finally {
            		setListeningForChanges(bWasListeningForChanges);        	
            	}

            }
        }
    }
    
    /**
     * Check to make sure the data is ok
     * 
     */
    public boolean validateData() {
    	// The join panel checks its data only when the FROM source is a join and the panel exists.
    	if( m_query.getSourceOfFrom()!=null && m_query.getSourceOfFrom() instanceof IJoin 
        		&& joinPanel != null) {
        	joinPanel.validateData();
        }
        
        // Returns true in every case; the join panel's result is not used.
        return true;
    }
}
