/*
 * Lets the user build an expression by typing or by inserting pieces from the tables palette, the
 * functions list and the operator buttons, each of which goes through insert at the caret. The
 * clause label and the select-list check are set from outside before validateData runs, and
 * getExpression hands back the trimmed text. Only the text area is watched for data changes, so
 * palette and list picks count as edits only through the text they insert.
 */
package com.ralnoro.wadmin.visuals.common;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;

/**
 * The expression builder: the expression text, the tables and columns it may use (a column is
 * inserted at the caret as table.column), the functions and the operators. The expression is
 * checked for balanced parentheses and quotes before it is accepted.
 */
public class ExpressionBuilderTab extends WAPropertyTab
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ExpressionBuilderTab.class);

    private static final String[] FUNCTIONS = { "UPCASE()", "LOWCASE()", "TRIM()", "SUBSTR(, , )", "COALESCE(, )",
                                                "SUM()", "COUNT()", "MIN()", "MAX()", "AVG()", "PUT(, )", "INPUT(, )",
                                                "DATEPART()", "TODAY()" };
    private static final String[] OPERATORS = { "+", "-", "*", "/", "=", "<>", "<", ">", "AND", "OR", "NOT", "||", "(", ")" };

    private final IColumn[] m_aContext;
    private final ITable[] m_aTables;
    private final boolean m_bSQL;
    /**
     * Empty when no clause is set, and setClause keeps it non-null.
     */
    private String m_sClause = "";
    /**
     * Off by default, so a trailing comma passes unless setUseValidateSelect(true) is called.
     */
    private boolean m_bValidateSelect;
    private WATextArea m_txtExpression;
    private TablesPaletteTreePanel m_pnlTables;
    private JList m_lstFunctions;
    private JLabel m_lblClause;

    /**
     * @param aContext the columns the expression is about (shown in the title), or null
     * @param aTables the tables whose columns the expression may use
     * @param bSQL whether the expression is SQL (else SAS)
     */
    public ExpressionBuilderTab(IColumn[] aContext, ITable[] aTables, boolean bSQL)
    {
        m_aContext = aContext != null ? aContext : new IColumn[0];
        m_aTables = aTables != null ? aTables : new ITable[0];
        m_bSQL = bSQL;
        setName(bundle.getString("ExpressionBuilderTab.Title.txt"));
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_txtExpression = new WATextArea();
        m_txtExpression.setLineWrap(true);
        m_txtExpression.setRows(5);
        m_pnlTables = new TablesPaletteTreePanel(new TablesPaletteTreeModel(m_aTables));
        m_pnlTables.setDefaultAction(new javax.swing.AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                String sName = m_pnlTables.getSelectedTableColumnName();
                // A null name is skipped, and the default action then inserts nothing.
                if (sName != null)
                    insert(sName);
            }
        });
        // COUNT and AVG summarise rows: SQL only.
        java.util.List lFunctions = new java.util.ArrayList(java.util.Arrays.asList(FUNCTIONS));
        // Removal matches by equal string, so these texts must match the FUNCTIONS entries
        // exactly.
        if (!m_bSQL)
        {
            lFunctions.remove("COUNT()");
            lFunctions.remove("AVG()");
        }
        m_lstFunctions = new JList(lFunctions.toArray());
        m_lstFunctions.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent e)
            {
                // Only a double-click on an item inserts it, as its full template, for example
                // "SUBSTR(, , )".
                if (e.getClickCount() == 2 && m_lstFunctions.getSelectedValue() != null)
                    insert((String) m_lstFunctions.getSelectedValue());
            }
        });
        m_lblClause = new JLabel();
        listenForDataChangesTo(m_txtExpression);
    }

    protected void layoutWidgets()
    {
        StringBuffer sbContext = new StringBuffer();
        for (int i = 0; i < m_aContext.length; i++)
            sbContext.append(i > 0 ? ", " : "").append(m_aContext[i].getName());
        JPanel pnlTop = new JPanel(new BorderLayout());
        pnlTop.add(m_lblClause, BorderLayout.NORTH);
        // The context line appears only when context columns were given: columns A and B give "A,
        // B".
        if (sbContext.length() > 0)
            pnlTop.add(new JLabel(bundle.formatString("ExpressionBuilderTab.Context.fmt", sbContext.toString())), BorderLayout.SOUTH);
        pnlTop.add(new JScrollPane(m_txtExpression), BorderLayout.CENTER);

        JPanel pnlOperators = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        for (int i = 0; i < OPERATORS.length; i++)
        {
            // Each button gets its own final copy, so each listener inserts its own operator.
            final String sOperator = OPERATORS[i];
            JButton btn = new JButton(sOperator);
            btn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The spaces on both sides keep words apart, so AND becomes " AND " between
                    // two column names.
                    insert(" " + sOperator + " ");
                }
            });
            pnlOperators.add(btn);
        }
        pnlTop.add(pnlOperators, BorderLayout.EAST);

        m_pnlTables.setBorder(BorderFactory.createTitledBorder(bundle.getString("ExpressionBuilderTab.Tables.txt")));
        JScrollPane scrFunctions = new JScrollPane(m_lstFunctions);
        scrFunctions.setBorder(BorderFactory.createTitledBorder(bundle.getString("ExpressionBuilderTab.Functions.txt")));
        JSplitPane splitBottom = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_pnlTables, scrFunctions);
        splitBottom.setResizeWeight(0.5);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pnlTop, splitBottom);
        // The top part gets 40% of any extra height, and the palette and the functions list share
        // the bottom evenly.
        split.setResizeWeight(0.4);
        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    /** Inserts the text at the caret (in place of the selection). */
    private void insert(String sText)
    {
        m_txtExpression.replaceSelection(sText);
        // Focus goes back to the text so the user can keep typing after a click in the palette or
        // on a button.
        m_txtExpression.requestFocusInWindow();
    }

    /** The clause the expression is for ("where", "having", "select" ...), shown above it. */
    public void setClause(String sClause)
    {
        m_sClause = sClause != null ? sClause : "";
        // An empty clause clears the label, and any other clause shows in upper case, so "where"
        // shows as WHERE.
        m_lblClause.setText(m_sClause.length() > 0 ? bundle.formatString("ExpressionBuilderTab.Clause.fmt", m_sClause.toUpperCase()) : "");
    }

    /** Whether the expression is checked as an item of a select list. */
    public void setUseValidateSelect(boolean bValidateSelect)
    {
        m_bValidateSelect = bValidateSelect;
    }

    public void setExpression(String sExpression)
    {
        m_txtExpression.setText(sExpression != null ? sExpression : "");
    }

    public String getExpression()
    {
        // Leading and trailing spaces are dropped, and validateData checks this trimmed text.
        return m_txtExpression.getText().trim();
    }

    /**
     * Parentheses must balance and quotes must close; a select list item must not end with a
     * comma (it would start another item).
     */
    public boolean validateData()
    {
        String sText = getExpression();
        int iDepth = 0;
        char cQuote = 0;
        // Scanning stops once the depth goes below zero, so ")(" ends at -1 and fails instead of
        // balancing back to 0.
        for (int i = 0; i < sText.length() && iDepth >= 0; i++)
        {
            char c = sText.charAt(i);
            // Inside a quote only the same quote character ends it, and parentheses and the other
            // quote kind count as plain text, so f('a)') balances.
            if (cQuote != 0)
            {
                if (c == cQuote)
                    cQuote = 0;
            }
            else if (c == '\'' || c == '"')
                cQuote = c;
            else if (c == '(')
                iDepth++;
            else if (c == ')')
                iDepth--;
        }
        String sError = null;
        // Errors are checked in the order quote, parentheses, select comma, and only the first one
        // found is shown.
        if (cQuote != 0)
            sError = bundle.getString("ExpressionBuilderTab.Error.Quote.txt");
        else if (iDepth != 0)
            sError = bundle.getString("ExpressionBuilderTab.Error.Parentheses.txt");
        else if (m_bValidateSelect && sText.endsWith(","))
            sError = bundle.getString("ExpressionBuilderTab.Error.Select.txt");
        if (sError != null)
        {
            MessageUtil.displayMessage(sError, javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
