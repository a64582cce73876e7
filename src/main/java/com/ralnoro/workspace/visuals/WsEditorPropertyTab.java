/*
 * Hosts a text editor pane in a property tab, with Open, Save, Save As, Cut, Copy and Paste
 * actions. Insertions into and removals from the document mark the tab changed while it listens
 * for changes, and a caret listener updates the actions as the selection moves. setText and open
 * turn that listening off, so text loaded by code does not count as an edit. Save writes to the
 * document's file name when it is an absolute path and otherwise falls back to Save As, and a
 * successful write clears the changed flag. promptedSave lets callers ask before the text is
 * replaced.
 */
package com.ralnoro.workspace.visuals;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.ralnoro.editor.TextEditorComponent;
import com.ralnoro.editor.TextEditorPane;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WsAbstractAction;

/**
 * A tab that edits text in the platform's code editor: open a local file, save, save as, cut,
 * copy and paste. The constructor makes the actions (createActions), the editor (initialize)
 * and the layout (layoutWidgets). Typing marks the tab changed; promptedSave asks whether to
 * save before the text is replaced.
 */
public class WsEditorPropertyTab extends WAPropertyTab
{
    /**
     * The pane that holds the text; m_cmpEditor wraps it and is the component added to the layout.
     */
    protected TextEditorPane m_txtEditor;
    protected TextEditorComponent m_cmpEditor;
    protected WsAbstractAction m_actOpen;
    protected WsAbstractAction m_actSave;
    protected WsAbstractAction m_actSaveAs;
    protected WsAbstractAction m_actCut;
    protected WsAbstractAction m_actCopy;
    protected WsAbstractAction m_actPaste;

    /** promptedSave answers. */
    public static final int SAVED = 0;
    public static final int NOT_SAVED = 1;
    public static final int CANCELLED = 2;

    public WsEditorPropertyTab()
    {
        // The actions are made first, so that updateActions, called from the caret listener that
        // initialize installs and again at the end here, finds them when it sets their enabled
        // state.
        createActions();
        initialize();
        layoutWidgets();
        updateActions();
    }

    protected void createActions()
    {
        // Each action calls one method: Open and the two saves go to this class, while Cut, Copy
        // and Paste work on the pane's selection and the clipboard.
        m_actOpen = new EditorAction("Open...")
        {
            public void actionPerformed(ActionEvent e)
            {
                open();
            }
        };
        m_actSave = new EditorAction("Save")
        {
            public void actionPerformed(ActionEvent e)
            {
                save();
            }
        };
        m_actSaveAs = new EditorAction("Save As...")
        {
            public void actionPerformed(ActionEvent e)
            {
                saveAs();
            }
        };
        m_actCut = new EditorAction("Cut")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_txtEditor.cut();
            }
        };
        m_actCopy = new EditorAction("Copy")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_txtEditor.copy();
            }
        };
        m_actPaste = new EditorAction("Paste")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_txtEditor.paste();
            }
        };
    }

    protected void initialize()
    {
        m_txtEditor = new TextEditorPane();
        m_cmpEditor = new TextEditorComponent(m_txtEditor);
        // Inserts and removals count as edits; changedUpdate, which reports attribute changes, is
        // ignored.
        m_txtEditor.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                changed();
            }

            public void removeUpdate(DocumentEvent e)
            {
                changed();
            }

            public void changedUpdate(DocumentEvent e)
            {
            }
        });
        // A caret move can change the selection, so the Cut and Copy states are refreshed.
        m_txtEditor.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                updateActions();
            }
        });
    }

    private void changed()
    {
        // Changes made while listening is off leave the changed flag as it is.
        if (isListeningForChanges())
            setDataChanged(true);
    }

    protected void layoutWidgets()
    {
        setLayout(new BorderLayout());
        add(m_cmpEditor, BorderLayout.CENTER);
    }

    protected void updateActions()
    {
        super.updateActions();
        // Returns early on any call made before createActions and initialize have created the
        // actions and the editor.
        if (m_cmpEditor == null || m_actCut == null)
            return;
        // Copy needs a non-empty selection, so start 5 and end 5 disables it. Cut follows the
        // editor component, Paste and Save follow editability, and Open and Save As are not
        // changed here.
        boolean bSelection = m_txtEditor.getSelectionEnd() > m_txtEditor.getSelectionStart();
        m_actCut.setEnabled(m_cmpEditor.canCut());
        m_actCopy.setEnabled(bSelection);
        m_actPaste.setEnabled(isEditable());
        m_actSave.setEnabled(isEditable());
    }

    public void updateWorkspaceUIComponents(boolean bActive)
    {
        super.updateWorkspaceUIComponents(bActive);
        // Every action is activated or deactivated together with the tab.
        m_actOpen.setActive(bActive);
        m_actSave.setActive(bActive);
        m_actSaveAs.setActive(bActive);
        m_actCut.setActive(bActive);
        m_actCopy.setActive(bActive);
        m_actPaste.setActive(bActive);
    }

    public void setEditable(boolean bEditable)
    {
        super.setEditable(bEditable);
        m_txtEditor.setEditable(bEditable);
        // Open follows editability because loading a file replaces the text.
        m_actOpen.setEnabled(bEditable);
        updateActions();
    }

    public String getText()
    {
        return m_txtEditor.getText();
    }

    /** Replaces the text; this is not a change by the user. */
    public void setText(String sText)
    {
        // The previous listening state is restored in finally, so a failure leaves it as it was
        // found.
        boolean bListening = isListeningForChanges();
        setListeningForChanges(false);
        try
        {
            m_txtEditor.setText(sText);
        }
        finally
        {
            setListeningForChanges(bListening);
        }
    }

    /** The name of the file the text belongs to (shown and used by save). */
    public void setTemporaryFileName(String sFileName)
    {
        m_txtEditor.getCodeEditorDocument().setFilename(sFileName);
    }

    public String getFileName()
    {
        return m_txtEditor.getCodeEditorDocument().getFilename();
    }

    /**
     * Asks whether to save the changed text: SAVED after a save, NOT_SAVED when the user
     * declines, CANCELLED when the user cancels (or the save fails).
     */
    public int promptedSave()
    {
        // The question's dialog is titled with the tab's name.
        int eAnswer = MessageUtil.displayMessage("The text has changed. Save the changes?", getName(),
                                                 JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (eAnswer == JOptionPane.YES_OPTION)
            return save() ? SAVED : CANCELLED;
        // Closing the dialog without an answer counts as cancelling as well.
        return eAnswer == JOptionPane.NO_OPTION ? NOT_SAVED : CANCELLED;
    }

    /** Reads a local file the user chooses into the editor. */
    public boolean open()
    {
        // Unchanged text is replaced without asking; a NOT_SAVED answer goes ahead and the edits
        // are lost.
        if (hasDataChanged() && promptedSave() == CANCELLED)
            return false;
        JFileChooser dlg = new JFileChooser();
        if (dlg.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return false;
        try
        {
            // Listening is off so that loading the file does not mark the tab changed; finally
            // turns it back on whether or not the load succeeded.
            setListeningForChanges(false);
            m_txtEditor.openFile(dlg.getSelectedFile().getPath());
            setDataChanged(false);
            return true;
        }
        catch (IOException ex)
        {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        finally
        {
            setListeningForChanges(true);
        }
    }

    /** Writes the text to its file, or asks for one when it has none. */
    public boolean save()
    {
        String sFile = getFileName();
        // An empty or relative name, such as "notes.txt", sends the user to Save As, while an
        // absolute path is written directly.
        if (sFile.length() == 0 || !new File(sFile).isAbsolute())
            return saveAs();
        return writeFile(sFile);
    }

    /** Writes the text to a local file the user chooses. */
    public boolean saveAs()
    {
        JFileChooser dlg = new JFileChooser();
        // The dialog starts on the current file name when there is one.
        if (getFileName().length() > 0)
            dlg.setSelectedFile(new File(getFileName()));
        if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return false;
        return writeFile(dlg.getSelectedFile().getPath());
    }

    private boolean writeFile(String sFile)
    {
        try
        {
            m_txtEditor.saveFile(sFile);
            // The flag is cleared only after a successful write; a failed write leaves the text
            // marked changed and returns false, which promptedSave reports as CANCELLED.
            setDataChanged(false);
            return true;
        }
        catch (IOException ex)
        {
            MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Base of the six anonymous actions; it only sets each action's display name.
     */
    private abstract static class EditorAction extends WsAbstractAction
    {
        EditorAction(String sName)
        {
            setName(sName);
        }
    }
}
