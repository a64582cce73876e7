package com.ralnoro.wadmin.transforms.sql;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

/**
 * Asks for the alias of a table that is already a source of the query: a name without blanks.
 * showDialog returns JOptionPane.OK_OPTION (0) when the user gave one.
 */
public class AliasNameDialog
{
    private static final WAdminResource bundle = WAdminResource.getBundle(AliasNameDialog.class);

    private final JTextField m_txtAlias = new JTextField(20);
    private String m_sTableName = "";

    public AliasNameDialog()
    {
    }

    /** Proposes an alias for the table: its name with the blanks taken out. */
    public void setDefault(IPhysicalTable table)
    {
        m_sTableName = table.getName();
        m_txtAlias.setText(m_sTableName.replaceAll("\\s", ""));
    }

    /** Shows the dialog until an alias without blanks is given or it is cancelled. */
    public int showDialog()
    {
        JPanel pnl = new JPanel(new BorderLayout(4, 4));
        pnl.add(new JLabel(bundle.formatString("AliasNameDialog.Prompt.fmt", m_sTableName)), BorderLayout.NORTH);
        pnl.add(m_txtAlias, BorderLayout.CENTER);
        java.awt.Component parent = Workspace.getWorkspace() != null ? Workspace.getWorkspace().getMainWindow() : null;
        while (true)
        {
            int iResult = JOptionPane.showConfirmDialog(parent, pnl, bundle.getString("AliasNameDialog.Title.txt"),
                                                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (iResult != JOptionPane.OK_OPTION)
                return iResult;
            String sAlias = getAliasText();
            if (sAlias.length() > 0 && !sAlias.matches(".*\\s.*"))
                return iResult;
            MessageUtil.displayMessage(bundle.getString("AliasNameDialog.Error.Blanks.txt"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public String getAliasText()
    {
        return m_txtAlias.getText().trim();
    }
}
