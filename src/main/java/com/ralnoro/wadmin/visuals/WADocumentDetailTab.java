/*
 * Shows and edits the location (URI) of a metadata document inside a property tab. The outer tab
 * holds one panel with a path text field, its label and two browse buttons, and forwards data
 * exchange, editability and workspace UI updates to that panel. Typing in the field flags the tab
 * as changed and records undoable edits in the tab's undo manager. A path picked through the local
 * file dialog marks the panel local, and one picked through a server prompt marks it remote; that
 * mark decides the URI type written on save.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.codegen.TransformationActivityCG;
import com.ralnoro.io.File;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TransformationStep;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.PlainDocument;
import javax.swing.undo.UndoableEdit;

public class WADocumentDetailTab extends WAPropertyTab
{
    /**
     * Supplies every label, tooltip, mnemonic and dialog title used here, looked up by resource
     * key.
     */
    private static WAdminResource bundle = WAdminResource.getBundle(WADocumentDetailTab.class);
    Document m_doc = null;
    /**
     * Passed on to the panel, which casts it to Document, so callers must supply a Document.
     */
    CMetadata m_metadata;
    protected cDocPanel m_pnlDoc;
    
    // constructor
    public WADocumentDetailTab(CMetadata metadata)
    {
        // Stored before initialize runs because the panel is built from this value.
        m_metadata = metadata;
        
        // create widgets for this tab
        initialize();
        
        // layout widgets for this tab
        layoutWidgets();
        
        // Help lookups for this tab use the shared product and the documents details topic.
        setHelpProduct("shared");
        setHelpTopic("details_tab_documents");
    }
    
    // Creates the document panel and hands it this tab's undo manager.
    public void initialize()
    {
        // Must run after m_metadata is set, since the panel reads it in its own constructor.
        m_pnlDoc = new cDocPanel(m_metadata);
        m_pnlDoc.setWAUndoManager(getWAUndoManager());
    }
    
    /**
     * No checks are made, so any path text, including none, is accepted.
     */
    public boolean validateData()
    {
        return true;
    }
    
    /**
     * Delegates the load or save to the panel, then resets the change state of the tab itself.
     */
    public boolean doDataExchange(boolean bSaveToModel)
        throws MdException, RemoteException
    {
        try
        {
            m_pnlDoc.doDataExchange(bSaveToModel);
        }
        finally
        {
            // Runs even if the panel call throws, so a failed exchange never leaves the tab
            // flagged as changed and never keeps undo history across a load or save.
            setDataChanged(false);
            waum.discardAllEdits();
        }
        return true;
    }
    
    public void setEditable(boolean bEditable)
    {
        // The base class is updated first, then the panel's field and buttons follow the same
        // state.
        super.setEditable(bEditable);
        m_pnlDoc.setEditable(bEditable);
    }
    
    protected void layoutWidgets()
    {
        setLayout(new GridBagLayout());
        
        // The single panel sits top-left, stretches horizontally and takes half of any extra
        // vertical weight.
        add(m_pnlDoc, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.5,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    }
    
    public void updateWorkspaceUIComponents(boolean bActive)
    {
        super.updateWorkspaceUIComponents(bActive);
        // Forwarded so the panel sees the same active state as the tab.
        m_pnlDoc.updateWorkspaceUIComponents(bActive);
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // class that listens for change events on a JTextField
    class DocDetailListener implements DocumentListener
    {
     /**
      * Every kind of text change, including programmatic setText during a load, marks the tab
      * changed; doDataExchange clears the flag again in its finally block.
      */
     public void changedUpdate(DocumentEvent e) { setDataChanged(true); }
     public void insertUpdate(DocumentEvent e) { setDataChanged(true); }
     public void removeUpdate(DocumentEvent e) { setDataChanged(true); }
    }
    
   /////////////////////////////////////////////////////////////////////////////
   // class that listens for undoable edit events on a JTextField
    class DocUndoableEditListener implements UndoableEditListener
    {
     public void undoableEditHappened(UndoableEditEvent e) 
     {
         // Edits typed in the path field go straight into the outer tab's undo manager, the same
         // one doDataExchange empties.
         getWAUndoManager().addEdit(e.getEdit());
     }        
    }  
    
    /**
     * Kills the given UndoableEdit when the list selection changes.
     */
    class UndoWorkaround implements ListSelectionListener
    {
     /**
      * The edit given at construction; any selection change on the list this is attached to ends
      * it, after which it can no longer be undone or redone.
      */
     UndoableEdit ed = null;

     public UndoWorkaround( UndoableEdit ue )
     {
         ed = ue;
     }

     public void valueChanged( ListSelectionEvent e )
     {
         ed.die();
     }
    }
    
    ///////////////////////////////////////////////////////////////////
    // inner class that handles the Document panel
    class cDocPanel extends WAPanel
    {
        /**
         * Starts false; set true only by the local file dialog and false by either server prompt,
         * and read on save to choose the URI type.
         */
        private boolean m_isLocal;
        // class members
        protected WATextField   m_txtDoc;
        protected JLabel        m_doclabel;
        protected CMetadata     m_docMetadata;
        protected Document      m_document;
        protected JButton       m_pathButton;
        protected JButton       m_btnRemoteFile;
        
        // Constructor
        public cDocPanel(CMetadata metadata)
        {
            // set the metadata for Document
            m_docMetadata = metadata;
            
            // Fails with ClassCastException if the metadata is not a Document.
            m_document = (Document) m_docMetadata;
            
            initialize();
            layoutWidgets();
        }
        
        public void initialize()
        {
            m_txtDoc = new WATextField();
            m_txtDoc.setToolTipText(bundle.getString("WADocumentDetailTab.Path.Tooltip.txt"));
            // The same mnemonic character is used as the field's focus accelerator and as the
            // label's displayed mnemonic.
            m_txtDoc.setFocusAccelerator((bundle.getString("WADocumentDetailTab.Path.mnem")).charAt(0));
            PlainDocument pd = new PlainDocument();
            // A fresh PlainDocument is installed first so that both listeners below attach to the
            // document the field actually uses.
            m_txtDoc.setDocument(pd);
            pd.addDocumentListener(new DocDetailListener());
            pd.addUndoableEditListener(new DocUndoableEditListener());
            m_txtDoc.setEnabled(true);

            m_doclabel = new JLabel(bundle.getString("WADocumentDetailTab.Label.Path.txt"));
            m_doclabel.setDisplayedMnemonic((bundle.getString("WADocumentDetailTab.Path.mnem")).charAt(0));
            // Linking the label to the field makes its mnemonic move focus into the path field.
            m_doclabel.setLabelFor(m_txtDoc);

            m_pathButton = new JButton(bundle.getString("WADocumentDetailTab.PathButton.txt"));
            m_pathButton.setMnemonic((bundle.getString("WADocumentDetailTab.PathButton.mnem")).charAt(0));
            m_pathButton.setToolTipText(bundle.getString("WADocumentDetailTab.PathButton.Tooltip.txt"));
            m_pathButton.addActionListener(
                     new ActionListener()
                     {
                         // Chooses between a server-side file prompt, used for documents with the
                         // HPFOUTPUT text role that have associated objects, and the local AWT
                         // file dialog for everything else.
                         public void actionPerformed(ActionEvent event)
                         { 
                         
                         try
                         {
                             // get the object array list
                             com.ralnoro.metadata.remote.AssociationList objList = null;
                             try
                             {
                                 // A remote failure while reading the associations is reported and
                                 // ends the action with the field unchanged.
                                 objList = m_document.getObjects();
                             }
                             catch (RemoteException re)
                             {
                                 Workspace.handleRemoteException(re);
                                 return;
                             }

                             // Both conditions must hold; an HPFOUTPUT document with no associated
                             // objects falls through to the local dialog.
                             if (((m_document.getTextRole()).equals("HPFOUTPUT")) && (!objList.isEmpty()) )
                             {
                                 try
                                 {
                                     // Every associated object is checked, and each hpf step
                                     // prompts separately, so with two such steps the user is
                                     // prompted twice and the second chosen path is the one left
                                     // in the field.
                                     for (int i = 0; i < objList.size(); i++)
                                     {
                                         if (objList.get(i) instanceof TransformationStep)
                                         {
                                             TransformationStep tStep = (TransformationStep )objList.get(i);
                                             if ((tStep.getTransformRole()).equals("com.ralnoro.wadmin.transform.hpf"))
                                             {
                                                 // Resolves the server tied to this step, with the
                                                 // default app server's context as the starting
                                                 // point; a null result falls back to the default app
                                                 // server.
                                                 ServerContext server = TransformationActivityCG.getServerForStep(
                                                     tStep, WsAppServer.createDefaultAppServer().getServerContext());
                                                 WsAppServer appServer = null;
                                                 if (server != null)
                                                 {
                                                     appServer = WsAppServer.createAppServer(server);
                                                 }
                                                 else
                                                 {
                                                     appServer = WsAppServer.createDefaultAppServer();
                                                 }
                                                 try
                                                 {
                                                     // The prompt opens at the current field text.
                                                     String filepath = appServer.promptForFilename(bundle.getString("RemoteFilePanel.RemoteFileSelector.Title.txt"), m_txtDoc.getText(), null);
                                                     // Set only when a path is chosen, so cancelling
                                                     // the server prompt keeps the previous marking.
                                                     // A null path means the prompt was cancelled, and
                                                     // the field keeps its old text.
                                                     if (filepath != null)
                                                     {
                                                         m_isLocal = false;
                                                         m_txtDoc.setText(filepath);
                                                     }
                                                 }
                                                 catch (GenericError err)
                                                 {
                                                     // Prompt errors are shown to the user and the loop
                                                     // continues with the next object.
                                                     MessageUtil.displayMessage(err.getLocalizedMessage());
                                                 }
                                                 catch (WsAppServerFailException exc)
                                                 {
                                                     MessageUtil.displayMessage(exc.getLocalizedMessage());
                                                 }
                                             }  // if transform role is hpf                             
                                         }  // if transformationStep
                                     } // for
                                 } // try 
                                 catch (WsAppServerFailException exc)
                                 {
                                     // the stand-in server may fail where the platform's does not
                                     MessageUtil.displayMessage(exc.getLocalizedMessage());
                                 }
                                 catch (MdException exc)
                                 {
                                     // Metadata errors from reading step roles or resolving
                                     // servers end the loop and are reported with "Accessing" as
                                     // the operation text.
                                     MessageUtil.displayMetadataExceptionMessage(exc,"Accessing");
                                 }
                                 catch (RemoteException re)
                                 {
                                     Workspace.handleRemoteException(re);
                                 }
                             } // text role is HPFOUTPUT
                             else 
                             {    
                                 java.awt.FileDialog m_fileSelect = null;
                                 String m_selectedDir = null;

                                 // The dialog is parented on the workspace main window.
                                 m_fileSelect = new  java.awt.FileDialog( Workspace.getWorkspace().getMainWindow());

                                 // With text in the field, the dialog starts in that path's parent
                                 // directory; with no text or no parent it starts in the workspace
                                 // default path.
                                 if ((m_txtDoc != null) && (m_txtDoc.getText().length() > 0) )
                                 {
                                     File tempFile = new File(m_txtDoc.getText());
                                     m_selectedDir = tempFile.getParent();
                                 }

                                 if (m_selectedDir != null)
                                     m_fileSelect.setDirectory(m_selectedDir);
                                 else
                                     m_fileSelect.setDirectory(Workspace.getWorkspace().getDefaultPath());

                                 m_fileSelect.setTitle(bundle.getString("WADocumentDetailTab.SelectFileDialog.Title.txt"));
                                 // LOAD mode opens an open-file dialog, and setVisible blocks
                                 // until the user closes it.
                                 m_fileSelect.setMode(java.awt.FileDialog.LOAD);
                                 m_fileSelect.setVisible(true);

                                 // getFile returns null when the dialog is cancelled, leaving the
                                 // field and the local mark as they were.
                                 String uFile = m_fileSelect.getFile();
                                 m_selectedDir = m_fileSelect.getDirectory();

                                 if (uFile != null)
                                 {
                                     m_isLocal = true;
                                     String uDir = m_fileSelect.getDirectory();
                                     // The directory string from the dialog is joined directly to
                                     // the file name with no separator added, so a directory of
                                     // "/home/u/" and file "a.txt" give "/home/u/a.txt".
                                     String wholeName = (uDir + uFile);
                                     if (wholeName != null)
                                     {
                                         m_txtDoc.setText(wholeName);
                                     }
                                 }
                             }  // otherwise select a local file

                             
                         }
                         catch (RemoteException e)
                         {
                          com.ralnoro.workspace.Workspace.handleRemoteException(e);
                         }

                         }
                     });
            
            // The second browse button is built from the remote-file action, which takes its text
            // and settings from the bundle.
            m_btnRemoteFile =  WsUIUtilities.createTextButton(new cSelectRemoteFileAction());
        }
        
        protected class cSelectRemoteFileAction
            extends WsAbstractAction
        {
            private final static long serialVersionUID = 1L;

            public cSelectRemoteFileAction()
            {
                // Reads its display settings from the bundle under this key prefix; VK_UNDEFINED
                // gives the action no mnemonic key.
                super(bundle, "WADocumentDetailTab.SelecteRemoteFile", KeyEvent.VK_UNDEFINED);
            }
            
            public void actionPerformed(ActionEvent e)
            {
                String sFileName = getRemoteFilename();
                // Null (cancel or error) and empty (no app server) results both leave the field
                // and the local mark unchanged.
                if ((sFileName != null) && (sFileName.length() > 0))
                {
                    m_isLocal = false;
                    m_txtDoc.setText(sFileName);
                }
            }        
        }
        
        private String getRemoteFilename()
        {
            WsAppServer appserver = null;
            String sSelectedFile = null;
            try
            {
                // When no app server is returned, "" is returned at once; otherwise the server is
                // opened if it is not open yet.
                appserver = WsAppServer.createDefaultAppServer(true);
                if (appserver == null)
                {
                    return "";
                }
                else  if (!appserver.isOpen())
                {
                    appserver.open();
                }
                
                String file = m_txtDoc.getText();
                // The prompt starts at whatever path is currently in the field.
                sSelectedFile = appserver.promptForFilename(bundle.getString("NewDocumentDialog.SelectFileDialog.Title.txt"), file, null);
            }
            catch (WsAppServerFailException e)
            {
                // The error is shown and null is returned, which the caller treats as no
                // selection.
                MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                return sSelectedFile;
            }
            catch (GenericError ge)
            {
                MessageUtil.displayMessage(ge.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
                return sSelectedFile;
            }
            finally
            {
                // Whenever a server was obtained, it is closed after the prompt, whether the
                // prompt succeeded or failed.
                if (appserver != null)
                {
                    appserver.close();
                }
            }
            return sSelectedFile;
        }
        
        public void setEditable(boolean bEditable)
        {
            super.setEditable(bEditable);
            
            // The text field and the browse buttons follow the editable state of the tab.
            m_txtDoc.setEditable(bEditable);
            // With the tab read-only, both browse buttons are disabled so no dialog can rewrite
            // the path.
            m_pathButton.setEnabled(bEditable);
            m_btnRemoteFile.setEnabled(bEditable);
        }

        protected void layoutWidgets()
        {
            setLayout(new GridBagLayout());
            
            // Label in row 0, field in row 1 spanning two columns and taking all extra width,
            // button panel in row 2, column 1, aligned right.
            add(m_doclabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

            add(m_txtDoc, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 0, 0, 0), 0, 0));            
            // Both buttons share a plain JPanel so they sit side by side in one grid cell.
            JPanel btnsPanel = new JPanel();
            btnsPanel.add(m_pathButton);
            btnsPanel.add(m_btnRemoteFile);
            add(btnsPanel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 0), 0, 0));

        }      

        /**
         * false copies the model URI into the field; true writes the field text and the URI type
         * back to the document.
         */
        public boolean doDataExchange(boolean bSaveToModel)
        {
            try
            {
                if (!bSaveToModel)  // if we are updating the UI from model data
                {
                    // This setText fires the document listener and records an edit; the finally
                    // block clears both so a load is never seen as a user change.
                    m_txtDoc.setText(m_document.getURI());    
                }
                else  // we are setting model data
                {
                    m_document.setURI(m_txtDoc.getText());
                    // m_isLocal starts false and only the local picker sets it true, so a save
                    // marks the URI as REMOTE unless the last pick in this panel came from the
                    // local dialog, which clears the mark (a local URI has no type).
                    m_document.setURIType(m_isLocal ? "" : "REMOTE");
                }
            }
            catch (RemoteException re)
            {
                // The error is reported and true is still returned, so callers carry on as after a
                // successful exchange.
                com.ralnoro.workspace.Workspace.handleRemoteException(re);
                return true;
            }
            finally
            {
                // Runs on load, on save and after an error alike, resetting the changed flag and
                // the undo history.
                setDataChanged(false);
                waum.discardAllEdits();
            }
            return true;
        }
        
        public boolean validateData()
        {
            // No checks are made, so any path text is accepted.
            return true;
        }
        
        public void updateWorkspaceUIComponents(boolean bActive)
        {
            super.updateWorkspaceUIComponents(bActive);
        }
    }
}
