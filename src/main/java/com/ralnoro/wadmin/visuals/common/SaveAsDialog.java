/*
 * Asks whether code goes to the repository as source code (name and description) or to a file on
 * an application server (folder and file name). The dialog's fields hold the last chosen values,
 * and only the server id and the defaults may be null. The inner panel copies these values into
 * its widgets in moveDataToView, filling empty ones from the defaults, and copies the widgets back
 * in moveDataToStore. validateData checks the name or file name of the chosen target, and the
 * Browse button opens the file server to pick a folder and disposes of it afterwards.
 */
package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks where code is saved: as source code in the repository (name and description) or as a file
 * on an application server (folder and file name).
 */
public class SaveAsDialog extends WAStandardDialog
{
    private static WAdminResource bundle = WAdminResource.getBundle(SaveAsDialog.class);

    private final SaveAsPanel m_panel = new SaveAsPanel();

    /**
     * Which target is chosen; true (the repository) until set otherwise.
     */
    private boolean m_bSaveAsMetadata = true;
    private String m_sMetadataName = "";
    private String m_sMetadataDescription = "";
    private String m_sFileServer;
    private String m_sFileLocation = "";
    private String m_sFileName = "";
    /**
     * Defaults shown when the matching value is empty; null means there is no default.
     */
    private String m_sDefaultFileName;
    private String m_sDefaultMetadataName;
    private String m_sDefaultMetadataDesc;

    public SaveAsDialog(Workspace workspace)
    {
        super(workspace, bundle.getString("SaveAsDialog.Title.txt"), true);
        setMainPanel(m_panel);
    }

    public WAPanel getSaveAsPanel()
    {
        return m_panel;
    }

    public int getReturnValue()
    {
        return m_eReturnValue;
    }

    public boolean isSaveAsMetadata()
    {
        return m_bSaveAsMetadata;
    }

    public void setSaveAsMetadata(boolean b)
    {
        m_bSaveAsMetadata = b;
    }

    public String getMetadataName()
    {
        return m_sMetadataName;
    }

    public void setMetadataName(String s)
    {
        // These setters turn null into empty text so that moveDataToView can call length() on the
        // value.
        m_sMetadataName = s == null ? "" : s;
    }

    public String getMetadataDescription()
    {
        return m_sMetadataDescription;
    }

    public void setMetadataDescription(String s)
    {
        m_sMetadataDescription = s == null ? "" : s;
    }

    /** Sets the id of the server the file is saved on (null: the default application server). */
    public void setFileServer(String sServerId)
    {
        m_sFileServer = sServerId;
    }

    /** The application server the file is saved on, opened (the caller disposes it). */
    public WsAppServer getFileServer() throws WsAppServerFailException
    {
        // A null or empty id falls back to the default server; either way the server is opened
        // before it is returned.
        WsAppServer server = m_sFileServer != null && m_sFileServer.length() > 0
            ? WsAppServer.createAppServer(m_sFileServer) : WsAppServer.createDefaultAppServer();
        server.open();
        return server;
    }

    public String getFileLocation()
    {
        return m_sFileLocation;
    }

    public void setFileLocation(String s)
    {
        m_sFileLocation = s == null ? "" : s;
    }

    public String getFileName()
    {
        return m_sFileName;
    }

    public void setFileName(String s)
    {
        m_sFileName = s == null ? "" : s;
    }

    public void setDefaultFileName(String s)
    {
        m_sDefaultFileName = s;
    }

    public void setDefaultMetadataName(String s)
    {
        m_sDefaultMetadataName = s;
    }

    public void setDefaultMetadataDesc(String s)
    {
        m_sDefaultMetadataDesc = s;
    }

    /** The fields of the dialog; the defaults fill the fields left empty. */
    private class SaveAsPanel extends WAPanel
    {
        private final JRadioButton m_rbMetadata = new JRadioButton(bundle.getString("SaveAsDialog.Metadata.txt"));
        private final JRadioButton m_rbFile = new JRadioButton(bundle.getString("SaveAsDialog.File.txt"));
        private final JTextField m_txtName = new JTextField(30);
        private final JTextField m_txtDesc = new JTextField(30);
        private final JTextField m_txtLocation = new JTextField(30);
        private final JTextField m_txtFile = new JTextField(30);
        private final JButton m_btnBrowse = new JButton(bundle.getString("SaveAsDialog.Browse.txt"));

        SaveAsPanel()
        {
            ButtonGroup grp = new ButtonGroup();
            grp.add(m_rbMetadata);
            grp.add(m_rbFile);
            // One listener serves both radio buttons and re-enables the fields of whichever target
            // is now chosen.
            ActionListener enable = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    updateFields();
                }
            };
            m_rbMetadata.addActionListener(enable);
            m_rbFile.addActionListener(enable);
            // Every radio button and text field reports changes; Browse only fills the location
            // field, which is itself watched.
            for (Component cmp : new Component[] { m_rbMetadata, m_rbFile, m_txtName, m_txtDesc, m_txtLocation, m_txtFile })
                listenForDataChangesTo(cmp);
            m_btnBrowse.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    browse();
                }
            });
            setLayout(new GridBagLayout());
            int y = 0;
            // Each radio button spans all three grid columns, and its fields go on the rows
            // beneath it.
            add(m_rbMetadata, gbc(0, y++, 3));
            y = row(y, "SaveAsDialog.Name.txt", m_txtName, null);
            y = row(y, "SaveAsDialog.Description.txt", m_txtDesc, null);
            add(m_rbFile, gbc(0, y++, 3));
            y = row(y, "SaveAsDialog.Location.txt", m_txtLocation, m_btnBrowse);
            // Rows run from 0 to 5: repository button, name, description, file button, location
            // with Browse, and file name.
            row(y, "SaveAsDialog.FileName.txt", m_txtFile, null);
        }

        private int row(int y, String sKey, JTextField txt, JButton btn)
        {
            GridBagConstraints c = gbc(0, y, 1);
            // The wider left inset of 24 indents the label under its radio button.
            c.insets = new Insets(2, 24, 2, 4);
            add(new JLabel(bundle.getString(sKey)), c);
            c = gbc(1, y, 1);
            c.fill = GridBagConstraints.HORIZONTAL;
            // The text field alone takes the extra width and stretches across column 1.
            c.weightx = 1;
            add(txt, c);
            if (btn != null)
                add(btn, gbc(2, y, 1));
            // Returns the next free row, so callers can chain rows without counting them.
            return y + 1;
        }

        private GridBagConstraints gbc(int x, int y, int w)
        {
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = x;
            c.gridy = y;
            c.gridwidth = w;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(2, 4, 2, 4);
            return c;
        }

        private void updateFields()
        {
            boolean bMd = m_rbMetadata.isSelected();
            m_txtName.setEnabled(bMd);
            m_txtDesc.setEnabled(bMd);
            m_txtLocation.setEnabled(!bMd);
            m_txtFile.setEnabled(!bMd);
            // Browse serves only the file target, so it is enabled together with the file fields.
            m_btnBrowse.setEnabled(!bMd);
        }

        private void browse()
        {
            WsAppServer server = null;
            try
            {
                // Opens the chosen file server, and the prompt starts at the folder already typed.
                server = getFileServer();
                String sDir = server.promptForDirectory(bundle.getString("SaveAsDialog.Location.txt"), m_txtLocation.getText(), null);
                // A null answer leaves the location field unchanged.
                if (sDir != null)
                    m_txtLocation.setText(sDir);
            }
            catch (WsAppServerFailException ex)
            {
                MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                // The server is disposed whether the prompt succeeds or fails; it stays null if
                // getFileServer threw, and then nothing is disposed.
                if (server != null)
                    server.dispose();
            }
        }

        public void moveDataToView()
        {
            m_rbMetadata.setSelected(m_bSaveAsMetadata);
            m_rbFile.setSelected(!m_bSaveAsMetadata);
            // A stored value wins and only an empty one shows the default: an empty name with
            // default "Report" shows "Report", while a stored "Mine" shows "Mine".
            m_txtName.setText(m_sMetadataName.length() == 0 && m_sDefaultMetadataName != null ? m_sDefaultMetadataName : m_sMetadataName);
            m_txtDesc.setText(m_sMetadataDescription.length() == 0 && m_sDefaultMetadataDesc != null ? m_sDefaultMetadataDesc : m_sMetadataDescription);
            m_txtLocation.setText(m_sFileLocation);
            m_txtFile.setText(m_sFileName.length() == 0 && m_sDefaultFileName != null ? m_sDefaultFileName : m_sFileName);
            // Called last so that the enabled fields match the target just selected, because
            // setSelected does not fire the action listeners.
            updateFields();
        }

        public void moveDataToStore()
        {
            m_bSaveAsMetadata = m_rbMetadata.isSelected();
            // Name, location and file name are trimmed, while the description keeps its spaces.
            m_sMetadataName = m_txtName.getText().trim();
            m_sMetadataDescription = m_txtDesc.getText();
            m_sFileLocation = m_txtLocation.getText().trim();
            m_sFileName = m_txtFile.getText().trim();
        }

        /**
         * Code can be saved where it was asked to go: a name for source code in the repository,
         * a file name for a file (read from the fields while the dialog shows, else from what
         * was chosen last).
         */
        public boolean validateData()
        {
            // isDisplayable is the test for whether the dialog is showing.
            boolean bShown = isDisplayable();
            boolean bMd = bShown ? m_rbMetadata.isSelected() : m_bSaveAsMetadata;
            String s = bMd ? (bShown ? m_txtName.getText() : m_sMetadataName) : (bShown ? m_txtFile.getText() : m_sFileName);
            // Blank text also fails, because a name of three spaces trims to length 0.
            if (s.trim().length() > 0)
                return true;
            // The error message appears only while the dialog is shown, so a check made without it
            // just returns false.
            if (bShown)
                MessageUtil.displayMessage(bundle.getString(bMd ? "SaveAsDialog.NoName.txt" : "SaveAsDialog.NoFileName.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
