/*
 * Stand-in for the platform's old query model of a designer join step (SASJoin): the query a step
 * of the old join transformation holds, read from the step's metadata.
 *
 * The step's first transformation is a Select; its ClassifierSources are the query's tables, in
 * order. Its SourceSpecifications hold a TextStore of TextRole "SASJoinQuery" whose text is the rest
 * of the query, one item a line:
 *   Distinct                                   duplicate rows are removed (rule 0; else rule 1)
 *   Table <table id> <correlation name>        a source table's correlation name
 *   Join <type> <left> <right> <condition>     a join (type Inner, Left, Right, Full, Cross or Union)
 *   JoinCondition <left> <right> <condition>   another relationship of the join before
 *   Where [AND|OR] <condition>                 a WHERE condition, joined to the one before by AND (default) or OR
 *   Having [AND|OR] <condition>                a HAVING condition
 *   GroupBy <expression>                       a GROUP BY item
 *   OrderBy <expression> [ASC|DESC]            an ORDER BY item
 * <left> and <right> name a table by its correlation name or its table name. An <expression> is
 * "@<column id>" for a column, else SQL text (a number n is the n-th selected column).
 */
package com.ralnoro.query.wa;

import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.query.models.ColumnExpression;
import com.ralnoro.query.models.DataSourceColumn;
import com.ralnoro.query.models.DataSourceTable;
import com.ralnoro.query.models.Expression;
import com.ralnoro.query.models.FilterTree;
import com.ralnoro.query.models.GroupItem;
import com.ralnoro.query.models.GroupItemList;
import com.ralnoro.query.models.Join;
import com.ralnoro.query.models.JoinList;
import com.ralnoro.query.models.JoinRelationship;
import com.ralnoro.query.models.OrderItem;
import com.ralnoro.query.models.OrderItemList;
import com.ralnoro.query.models.PhysicalColumn;
import com.ralnoro.query.models.SqlLogic;
import com.ralnoro.query.models.Table;
import com.ralnoro.query.models.TableList;
import com.ralnoro.query.models.UnparsedExpression;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

public class WAQuery
{
    /** The TextRole of the query's text among the Select's SourceSpecifications. */
    public static final String QUERY_TEXT_ROLE = "SASJoinQuery";

    private static final List JOIN_TYPES = Arrays.asList(new String[] { "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "UNION" });

    private final TransformationStep m_step;
    private final TableList m_tables = new TableList();
    private final JoinList m_joins = new JoinList();
    private final FilterTree m_where = new FilterTree();
    private final FilterTree m_having = new FilterTree();
    private final GroupItemList m_groupItems = new GroupItemList();
    private final OrderItemList m_orderItems = new OrderItemList();
    private final SqlLogic m_logic = new SqlLogic(m_tables);
    private int m_iDuplicateRowsRule = 1;

    public WAQuery(WAdminDataSource ds, TransformationStep step)
    {
        m_step = step;
    }

    /** Reads the query from the step; false when the step holds no old join query. */
    public boolean loadModelFromMetadata()
    {
        try
        {
            List transformations = m_step.getTransformations();
            if (transformations.isEmpty() || !(transformations.get(0) instanceof Select))
                return false;
            Select select = (Select) transformations.get(0);
            String sText = null;
            List specs = select.getSourceSpecifications();
            for (int i = 0; i < specs.size(); i++)
                if (specs.get(i) instanceof TextStore && QUERY_TEXT_ROLE.equals(((TextStore) specs.get(i)).getTextRole()))
                    sText = ((TextStore) specs.get(i)).getStoredText();
            if (sText == null)
                return false;
            List sources = select.getClassifierSources();
            for (int i = 0; i < sources.size(); i++)
                m_tables.addElement(new Table(new DataSourceTable(sources.get(i))));
            String[] lines = sText.split("\n");
            for (int i = 0; i < lines.length; i++)
                if (lines[i].trim().length() > 0)
                    readItem(lines[i].trim());
            return true;
        }
        catch (RemoteException ex)
        {
            return false;
        }
        catch (RuntimeException ex)
        {
            // an item of the text that cannot be read
            return false;
        }
    }

    private void readItem(String sLine) throws RemoteException
    {
        String[] words = sLine.split("\\s+", 2);
        String sKind = words[0];
        String sRest = words.length > 1 ? words[1] : "";
        if (sKind.equals("Distinct"))
            m_iDuplicateRowsRule = 0;
        else if (sKind.equals("Table"))
        {
            String[] parts = sRest.split("\\s+");
            for (int i = 0; i < m_tables.size(); i++)
            {
                Table table = (Table) m_tables.elementAt(i);
                if (((DataTable) table.getDataSourceTable().getUnderlyingTable()).getFQID().equals(parts[0]))
                    table.setCorrelationName(parts[1]);
            }
        }
        else if (sKind.equals("Join") || sKind.equals("JoinCondition"))
        {
            String[] parts = sRest.split("\\s+", sKind.equals("Join") ? 4 : 3);
            int iFirst = 0;
            if (sKind.equals("Join"))
            {
                int iType = JOIN_TYPES.indexOf(parts[0].toUpperCase());
                if (iType < 0)
                    throw new IllegalArgumentException("Unknown join type: " + parts[0]);
                m_joins.addElement(new Join(iType));
                iFirst = 1;
            }
            Join join = (Join) m_joins.lastElement();
            String sCondition = parts.length > iFirst + 2 ? parts[iFirst + 2] : "";
            join.getRelationships().addElement(new JoinRelationship(findTable(parts[iFirst]), findTable(parts[iFirst + 1]),
                sCondition.length() > 0 ? new UnparsedExpression(sCondition) : null));
        }
        else if (sKind.equals("Where") || sKind.equals("Having"))
        {
            String sOp = "AND";
            String[] parts = sRest.split("\\s+", 2);
            if (parts.length > 1 && (parts[0].equalsIgnoreCase("AND") || parts[0].equalsIgnoreCase("OR")))
            {
                sOp = parts[0].toUpperCase();
                sRest = parts[1];
            }
            (sKind.equals("Where") ? m_where : m_having).addCondition(new UnparsedExpression(sRest), sOp);
        }
        else if (sKind.equals("GroupBy"))
            m_groupItems.addElement(new GroupItem(readExpression(sRest)));
        else if (sKind.equals("OrderBy"))
        {
            int iDirection = OrderItem.ASCENDING;
            String sUpper = sRest.toUpperCase();
            if (sUpper.endsWith(" DESC") || sUpper.endsWith(" ASC"))
            {
                iDirection = sUpper.endsWith(" DESC") ? OrderItem.DESCENDING : OrderItem.ASCENDING;
                sRest = sRest.substring(0, sRest.lastIndexOf(' ')).trim();
            }
            m_orderItems.addElement(new OrderItem(readExpression(sRest), iDirection));
        }
        else
            throw new IllegalArgumentException("Unknown query item: " + sLine);
    }

    private Expression readExpression(String sText) throws RemoteException
    {
        if (sText.startsWith("@"))
        {
            // a column of one of the query's tables
            for (int i = 0; i < m_tables.size(); i++)
            {
                List columns = ((DataTable) ((Table) m_tables.elementAt(i)).getDataSourceTable().getUnderlyingTable()).getColumns();
                for (int j = 0; j < columns.size(); j++)
                    if (((Column) columns.get(j)).getFQID().equals(sText.substring(1)))
                        return new ColumnExpression(new PhysicalColumn(new DataSourceColumn(columns.get(j))));
            }
            throw new IllegalArgumentException("No column " + sText + " in the query's tables");
        }
        return new UnparsedExpression(sText);
    }

    private Table findTable(String sName) throws RemoteException
    {
        for (int i = 0; i < m_tables.size(); i++)
        {
            Table table = (Table) m_tables.elementAt(i);
            if (table.getSQLName().equalsIgnoreCase(sName))
                return table;
        }
        throw new IllegalArgumentException("No table " + sName + " in the query");
    }

    public SqlLogic getSqlLogic()
    {
        return m_logic;
    }

    public TableList getTables()
    {
        return m_tables;
    }

    public int getTableCount()
    {
        return m_tables.size();
    }

    /** 0 when duplicate rows are removed (SELECT DISTINCT), 1 when all rows are kept. */
    public int getDuplicateRowsRule()
    {
        return m_iDuplicateRowsRule;
    }

    /** The query's FROM clause: its tables, joined as its joins say (empty without tables). */
    public String getFromString()
    {
        try
        {
            StringBuffer buf = new StringBuffer();
            if (m_joins.isEmpty())
            {
                for (int i = 0; i < m_tables.size(); i++)
                    buf.append(i > 0 ? ", " : "").append(tableText((Table) m_tables.elementAt(i)));
                return buf.toString();
            }
            for (int i = 0; i < m_joins.size(); i++)
            {
                Join join = (Join) m_joins.elementAt(i);
                JoinRelationship first = (JoinRelationship) join.getRelationships().elementAt(0);
                if (i == 0)
                    buf.append(tableText(first.getLeftTable()));
                buf.append(' ').append(((String) JOIN_TYPES.get(join.getJoinType())).toLowerCase()).append(" join ")
                    .append(tableText(first.getRightTable()));
                String sOn = "";
                for (int j = 0; j < join.getRelationships().size(); j++)
                {
                    Expression cond = ((JoinRelationship) join.getRelationships().elementAt(j)).getExpression();
                    if (cond != null)
                        sOn += (sOn.length() > 0 ? " and " : "") + cond.generateSQL(m_logic, 0);
                }
                if (sOn.length() > 0)
                    buf.append(" on ").append(sOn);
            }
            return buf.toString();
        }
        catch (RemoteException ex)
        {
            return "";
        }
    }

    private String tableText(Table table) throws RemoteException
    {
        String sName = ((DataTable) table.getDataSourceTable().getUnderlyingTable()).getSASTableName();
        return table.getCorrelationName() == null ? sName : sName + " " + table.getCorrelationName();
    }

    public JoinList getJoins()
    {
        return m_joins;
    }

    public FilterTree getWhereFilterTree()
    {
        return m_where;
    }

    public FilterTree getHavingFilterTree()
    {
        return m_having;
    }

    public int getGroupItemCount()
    {
        return m_groupItems.size();
    }

    public GroupItemList getGroupItems()
    {
        return m_groupItems;
    }

    public int getOrderItemCount()
    {
        return m_orderItems.size();
    }

    public OrderItemList getOrderItems()
    {
        return m_orderItems;
    }
}
