package com.ralnoro.wadmin.transforms.sql.editor;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.Workspace;

/**
 * Lets the user give the values of a column to build expressions from, one a line: character
 * values are quoted as the column's type needs.
 */
public class ChooseValuesPanel extends WAPanel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ChooseValuesPanel.class);

    private final IColumn m_column;
    private final WATextArea m_txtValues = new WATextArea();

    public ChooseValuesPanel(IColumn column)
    {
        m_column = column;
        m_txtValues.setRows(10);
        setLayout(new BorderLayout(4, 4));
        add(new JLabel(bundle.formatString("ChooseValuesPanel.Prompt.fmt", column.getName())), BorderLayout.NORTH);
        add(new JScrollPane(m_txtValues), BorderLayout.CENTER);
    }

    /** The values given (blank lines skipped), quoted for a character column. */
    public List getValues()
    {
        List lValues = new ArrayList();
        String[] aLines = m_txtValues.getText().split("\\r?\\n");
        for (int i = 0; i < aLines.length; i++)
        {
            String sValue = aLines[i].trim();
            if (sValue.length() == 0)
                continue;
            if (m_column.getType() == IColumn.TYPE_CHARACTER && !(sValue.startsWith("\"") || sValue.startsWith("'")))
                sValue = "\"" + sValue.replaceAll("\"", "\"\"") + "\"";
            lValues.add(sValue);
        }
        return lValues;
    }

    /**
     * The values of the column the user gives, or null on Cancel; the server the values are
     * meant for and the help topic of the dialog are given by the caller.
     */
    public static List showChooseValuesDialog(WsAppServer appServer, IColumn column, String sHelpTopic)
    {
        ChooseValuesPanel pnl = new ChooseValuesPanel(column);
        pnl.setHelpTopic(sHelpTopic);
        WAStandardDialog dlg = new WAStandardDialog(Workspace.getWorkspace(), bundle.getString("ChooseValuesPanel.Title.txt"), true, pnl);
        dlg.setResizable(true);
        dlg.show();
        return dlg.getReturnValue() == WAStandardDialog.OK_OPTION ? pnl.getValues() : null;
    }
}
