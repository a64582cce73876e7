/*
 * Generates the select list of an SQL query and keeps its DISTINCT flag in step with the Select
 * object in the metadata store. Code generation walks the parent query's target columns in order
 * and asks getExpression for each one. That method searches the model's ClassifierMap feature maps
 * for one that targets the column. It prefers stored text, then a mapped source column found among
 * the query's source tables, then a source column of the same name. Changing DISTINCT through
 * setUseDistinct fires a change event on the shared SQL model; readFromStore sets the flag without
 * one.
 */
package com.ralnoro.wadmin.transforms.sql.model;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.metadata.remote.Column;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Select;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.PropertyHandler;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The SELECT clause of a query: DISTINCT or not (the Select's Distinct, YES or NO, in its
 * "SelectProperties" set, as the SQL join step reads it), and the target's
 * columns, each from its mapping (a FeatureMap of the transform's ClassifierMap): an expression
 * (the Text of the map or of its TextOperand map), else its source column.
 */
public class SelectResults extends AbstractClause
{
    /**
     * Event name passed to the model's fireChangeEvent, only when setUseDistinct actually changes
     * the flag.
     */
    public static final String DISTINCTCHANGED = "DistinctChanged";

    /**
     * True when the clause generates "select distinct"; it is loaded by readFromStore and written
     * as YES or NO.
     */
    private boolean m_bDistinct;

    public String getName()
    {
        return "Select";
    }

    public void setUseDistinct(boolean bDistinct)
    {
        // Returning early on an unchanged value means listeners hear nothing when nothing changed,
        // and no event is fired while the clause has no model.
        if (m_bDistinct == bDistinct)
            return;
        m_bDistinct = bDistinct;
        if (getSQLModel() != null)
            getSQLModel().fireChangeEvent(this, DISTINCTCHANGED);
    }

    void readFromStore(Select select) throws MdException, RemoteException
    {
        // Any value but YES in any case, null included, reads as not distinct.
        m_bDistinct = "YES".equalsIgnoreCase(new PropertyHandler(select, "SelectProperties", true).getSpecificOptionValue("Distinct"));
    }

    void writeToStore(Select select) throws MdException, RemoteException
    {
        // An explicit NO is written rather than leaving the option out, so a later readFromStore
        // gets the same flag back; the clause must already have a model here.
        getSQLModel().setOption(select, "SelectProperties", "Distinct", m_bDistinct ? "YES" : "NO");
    }

    /** The column, removed from the query, is no longer a source of the mappings. */
    public void removeSourceFromResultMappings(TableColumn column)
    {
        try
        {
            // Once the metadata column is dropped from every feature map's sources, getExpression
            // can no longer resolve a target through it; maps without it are untouched.
            List maps = getSQLModel().getClassifierMap().getFeatureMaps();
            for (int i = 0; i < maps.size(); i++)
                ((FeatureMap) maps.get(i)).getFeatureSources().remove(column.getColumn());
        }
        catch (RemoteException re)
        {
            // A remote failure goes to the workspace handler, and the maps not yet reached keep
            // the column.
            Workspace.handleRemoteException(re);
        }
    }

    /** The selected columns' names, comma-separated ("*" without a target). */
    public String getResultColumnNames()
    {
        // Only target names are listed, not expressions: target columns ID and NAME give "ID,
        // NAME".
        TargetTable target = getParentQuery().getTargetTable();
        if (target == null || target.getTableColumns().isEmpty())
            return "*";
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < target.getTableColumns().size(); i++)
            buf.append(i > 0 ? ", " : "").append(((TableColumn) target.getTableColumns().get(i)).getName());
        return buf.toString();
    }

    public void appendClauseCode(CodegenRequest cgReq, boolean resetPosition)
    {
        // Start and end offsets in the source buffer are recorded only when resetPosition is true.
        if (resetPosition)
            setStartingPosition(cgReq.getSourceBuffer().length());
        // The select items sit one indent level in; the unIndent at the end still runs after a
        // remote failure, because the catch does not return.
        cgReq.addSourceCode(m_bDistinct ? "select distinct\n" : "select\n").indent();
        try
        {
            TargetTable target = getParentQuery().getTargetTable();
            // A missing target counts as having no columns, so the clause falls back to select *.
            List columns = target == null ? java.util.Collections.EMPTY_LIST : target.getTableColumns();
            if (columns.isEmpty())
                cgReq.addSourceCode("*");
            for (int i = 0; i < columns.size(); i++)
            {
                TableColumn column = (TableColumn) columns.get(i);
                String sExpr = getExpression(column);
                // The separator goes before every item but the first, giving one item per line.
                cgReq.addSourceCode(i > 0 ? ",\n" : "");
                // a column of the target's name keeps its name without "as"
                boolean bSameName = sExpr.equalsIgnoreCase(column.getName())
                    || (sExpr.toUpperCase().endsWith("." + column.getName().toUpperCase())
                        && sExpr.matches("[\\w$#.\"]+"));
                // A worked case: expression a.ID for column ID is emitted as a.ID. upper(a.NAME)
                // for NAME is not a plain qualified name and becomes "upper(a.NAME) as NAME". The
                // "." placeholder also gets "as".
                cgReq.addSourceCode(bSameName ? sExpr : sExpr + " as " + column.getName());
            }
        }
        catch (RemoteException re)
        {
            // On a remote failure the items emitted so far stay in the buffer and the clause is
            // still closed.
            Workspace.handleRemoteException(re);
        }
        cgReq.unIndent().addSourceCode("\n");
        if (resetPosition)
            setEndingPosition(cgReq.getSourceBuffer().length());
    }

    /**
     * The expression of a target column: its map's text, else its map's source column, else a
     * source column of the same name; "." (missing) when nothing gives it.
     */
    private String getExpression(TableColumn target) throws RemoteException
    {
        // The first map that targets the column and yields something decides; a map with neither
        // text nor a resolvable source lets the search go on to later maps.
        List maps = getSQLModel().getClassifierMap().getFeatureMaps();
        for (int i = 0; i < maps.size(); i++)
        {
            FeatureMap map = (FeatureMap) maps.get(i);
            if (!map.getFeatureTargets().contains(target.getColumn()))
                continue;
            // The map's own text wins; its transformation targets that are feature maps are tried
            // in order only while no text has been found.
            String sText = getText(map.getSourceCodes());
            List operands = map.getTransformationTargets();
            for (int j = 0; sText == null && j < operands.size(); j++)
                if (operands.get(j) instanceof FeatureMap)
                    sText = getText(((FeatureMap) operands.get(j)).getSourceCodes());
            if (sText != null)
                return sText;
            if (!map.getFeatureSources().isEmpty())
            {
                // Only the first feature source counts, and it must be the same metadata object as
                // a column of one of the query's source tables.
                TableColumn source = findSourceColumn((Column) map.getFeatureSources().get(0), null);
                if (source != null)
                    return source.getQualifiedName();
            }
        }
        // The name fallback ignores case and searches the source tables in order, so the first
        // table with a matching column wins.
        TableColumn source = findSourceColumn(null, target.getName());
        return source != null ? source.getQualifiedName() : ".";
    }

    private static String getText(List texts) throws RemoteException
    {
        for (int i = 0; i < texts.size(); i++)
        {
            Text text = (Text) texts.get(i);
            // Only non-empty stored text counts; other Text kinds are skipped, and null means none
            // was found.
            if (text instanceof TextStore && ((TextStore) text).getStoredText().length() > 0)
                return ((TextStore) text).getStoredText();
        }
        return null;
    }

    private TableColumn findSourceColumn(Column column, String sName)
    {
        // With a column given, a match is by reference to the same metadata object; otherwise it
        // is by name, ignoring case.
        List tables = getParentQuery().getSourceTables();
        for (int i = 0; i < tables.size(); i++)
        {
            List columns = ((AbstractTable) tables.get(i)).getTableColumns();
            for (int j = 0; j < columns.size(); j++)
            {
                TableColumn tCol = (TableColumn) columns.get(j);
                if (column != null ? tCol.getColumn() == column : tCol.getName().equalsIgnoreCase(sName))
                    return tCol;
            }
        }
        return null;
    }

    /**
     * Writes nothing itself; the DISTINCT flag is written by writeToStore, which takes the Select
     * as a parameter.
     */
    public void moveDataToStore() throws MdException, RemoteException
    {
    }
}
