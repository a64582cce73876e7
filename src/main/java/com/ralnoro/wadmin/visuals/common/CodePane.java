package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.editor.EditableRegion;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsAbstractIconFactory;
import com.ralnoro.workspace.WsAbstractToggleAction;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.WsAppServerFailException;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.visuals.WsEditorPropertyTab;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;

/**
 * Special version of editor property tab that handles the peculiarities of storing code
 * segments in DI Studio
 */
public class CodePane extends WsEditorPropertyTab {
	private static final WAdminResource bundle = WAdminResource.getBundle(CodePane.class);

	private static final Color READONLY_TEXT_COLOR = Color.BLACK;
	private static final Color READONLY_BACKGROUND_COLOR = SystemColor.control;

	protected WsAbstractAction m_actNew;
	protected WsAbstractAction m_actDelete;

	// Shows where the code is stored: a file on a server or a metadata source code.
	private JLabel m_lblStatus;

	private JToolBar m_toolbar;
	private JButton m_btnNew, m_btnOpen, m_btnSave, m_btnSaveAs;
	private JButton m_btnCut, m_btnCopy, m_btnPaste, m_btnDelete;
	private SaveAsDialog m_dlgSave;

	// Keeps track of the environment for the code generator
	private ICodeGenerationEnvironment m_environment;

	private String m_sDefaultFileName;
	private String m_sDefaultMetadataName;
	private String m_sDefaultMetadataDesc;
	// Current IObject in the code pane
	private IObject m_selectedObject;

	private IUserWrittenCodeContainer m_parentObject;
	private CodeGenerationController m_codeGenerator;
	// The stored code could not be read, so the editor does not hold it and OK keeps it.
	private boolean m_bCodeUnreadable;

	private int m_iHeaderLength;
	private int m_iFooterLength;

	private IModelListener m_lsnrModel;

	private String m_sFullPath;
	private String m_sFileName;

	private String m_sSaveKey;

	public CodePane(IUserWrittenCodeContainer parentObject) {
		this(parentObject, null, "");
	}

	public CodePane(IUserWrittenCodeContainer parentObject,
			CodeGenerationController codeGenerator) {
		this(parentObject, codeGenerator, "");
	}

	public CodePane(IUserWrittenCodeContainer parentObject,
			CodeGenerationController codeGenerator, String sSaveKey) {
		// These fields are set before setCodeSource, because it reads the generator and registers
		// m_lsnrModel.
		m_codeGenerator = codeGenerator;
		m_sSaveKey = sSaveKey;
		m_lsnrModel = new ModelListener();
		setCodeSource(parentObject);

		setHelpProduct("texteditor");
		setHelpTopic("editorspace");
	}

	protected void initialize() {
		super.initialize();

		// Create the toolbar buttons
		m_btnNew = WsUIUtilities.createFlatToolButton(m_actNew);
		m_btnOpen = WsUIUtilities.createFlatToolButton(m_actOpen);
		m_btnSave = WsUIUtilities.createFlatToolButton(m_actSave);
		m_btnSaveAs = WsUIUtilities.createFlatToolButton(m_actSaveAs);
		m_btnCut = WsUIUtilities.createFlatToolButton(m_actCut);
		m_btnCopy = WsUIUtilities.createFlatToolButton(m_actCopy);
		m_btnPaste = WsUIUtilities.createFlatToolButton(m_actPaste);
		m_btnDelete = WsUIUtilities.createFlatToolButton(m_actDelete);

		// Built after the buttons because createToolbar adds them.
		m_toolbar = createToolbar();
		m_dlgSave = new SaveAsDialog(Workspace.getWorkspace());
		m_lblStatus = new JLabel();
	}

	public JEditorPane getEditor() {
		return m_txtEditor;
	}

	public IUserWrittenCodeContainer getCodeSource() {
		return m_parentObject;
	}

	/**
	 * Return the file types to list for the open dialog. Subclasses may override. The
	 * map's key is the description of the file type, and the value is the extension to
	 * display.
	 */
	protected LinkedHashMap getOpenFileTypes() {
		LinkedHashMap mapFileTypes = new LinkedHashMap();

		// Only allow SAS and All file types.
		mapFileTypes.put(bundle.getString("CodePane.OpenPanel.SASFileTypes.txt"), "SAS");
		mapFileTypes.put(bundle.getString("CodePane.OpenPanel.AllFileTypes.txt"), "*");

		return mapFileTypes;
	}

	private WsAppServer getWsAppServer(String serverId) {
		WsAppServer server = null;
		// Opened; a null or empty ID falls back to the default application server.
		try {
			if (serverId != null && serverId.length() > 0) {
				server = WsAppServer.createAppServer(serverId);
			} else {
				server = WsAppServer.createDefaultAppServer();
			}
			server.open();
		} catch (WsAppServerFailException e) {
			// no server: the callers go on without one
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}
		return server;
	}

	public void setCodeSource(IUserWrittenCodeContainer codeSource) {
		// Without a controller the flag is true, but the header branch also requires a generator,
		// so the plain code is shown.
		setCodeSource(m_codeGenerator, codeSource, true, m_codeGenerator != null ?
				m_codeGenerator.getCodeGenerator().isGenerateDISHeaderAndFooters() : true);
	}

	//
	// Returns the code to edit in the editor.
	// bReload = true: the code currently stored in the code source
	// bReload = false: the code regenerated by the controller (body only or complete),
	// which is also stored as the user written code
	//
	private String getCodeToEdit(CodeGenerationController controller,
			IUserWrittenCodeContainer codeSource, boolean bReload,
			boolean useCompleteCode) throws ServerException, CodegenException,
			RemoteException, BadLibraryDefinitionException,
			BadServerDefinitionException, MdException {
		String code = ""; //$NON-NLS-1$
		if (bReload) {
			// Reads from m_parentObject. setCodeSource assigns codeSource to it before calling
			// here, so both are the same object.
			code = m_parentObject.getCode();
		} else {
			IModel model = codeSource.getModel();
			// Undo support and the active flag are saved so the finally block can restore them
			// even when code generation throws. The regenerated code is stored without leaving an
			// undo entry.
			boolean oldUndo = model.isUndoSupported();
			boolean oldActive = codeSource.isActive();
			model.setUndoSupported(false);

			try {
				// Make the user written code non-active to avoid a lot of unnecessary
				// events being sent.

				codeSource.setIsActive(false);

				// Get the user written code from the embedded code
				if (!useCompleteCode) {
					code = controller.getBodyCode(true).toString();
				} else {
					code = controller.getCode(true).toString();
				}
					
				codeSource.setUserWrittenCode(code);

			} finally {
				// Now re-activate the user written code object if necessary.
				codeSource.setIsActive(oldActive);
				model.setUndoSupported(oldUndo);
			}
		}
		return code;
	}

	public int setCodeSource(CodeGenerationController controller,
			IUserWrittenCodeContainer codeSource, boolean bReloadCode,
			boolean useDISHeaderandFooters) {

		// Remove the model listener from the old code source, if any
		if (m_parentObject != null) {
			// The listener is moved before m_parentObject is replaced. Removing it after the
			// reassignment would leave it registered on the old model.
			m_parentObject.getModel().removeModelListener(m_lsnrModel);
		}

		// Add a model listener to the new code source, if any
		m_parentObject = codeSource;
		m_bCodeUnreadable = false;

		if (m_parentObject != null) {
			m_parentObject.getModel().addModelListener(m_lsnrModel);
		}

		try {
			// onNew and showOpenDialog drop the dialog to reset its defaults. It is rebuilt here
			// before its fields are filled in.
			if (m_dlgSave == null) {
				m_dlgSave = new SaveAsDialog(Workspace.getWorkspace());
			}

			boolean bActiveSourceSet = false;
			if (m_parentObject != null && m_cmpEditor != null) {
				// Header and footer are shown only with a generator and when requested. Otherwise
				// the complete generated or stored code goes into the editor without them.
				if (m_codeGenerator != null && useDISHeaderandFooters) {
					// Show the entire code, including the header.

					StringBuffer sbCompleteCode = new StringBuffer();
					IServer defaultServer = ModelUIUtilities
							.acquireModelForDefaultSASAppServer(m_codeGenerator.getCodeGenerator()
									.getModel());
					IServer stepServer = m_codeGenerator.getCodeGenerator().getServerForStep(
							defaultServer);
					// The step counts as remote when it runs on a server other than the default
					// application server. This flag shapes the header and footer text.
					boolean isRemote = !ObjectComparator.isEqual(defaultServer, stepServer);

					// Get only the Body code.
					String sBody = getCodeToEdit(controller, codeSource, bReloadCode, false);

					ICodeGenerationEnvironment env = CodeGenerationEnvironmentFactory
							.getInstance().createCodeGenerationEnvironment(
									m_codeGenerator.getCodeGenerator().getJob(), defaultServer);
					String sHeader = m_codeGenerator.getCodeGenerator().getGeneratedCodeHeader(
							env.createNewCodeSegment(m_parentObject), defaultServer, isRemote)
							.getGeneratedCode().toString();
					String sFooter = m_codeGenerator.getCodeGenerator().getGeneratedCodeFooter(
							env.createNewCodeSegment(m_parentObject), defaultServer, isRemote)
							.getGeneratedCode().toString();

					// getEditableText strips exactly these lengths later, so they must match the
					// strings put into the editor.
					m_iHeaderLength = sHeader.length();
					m_iFooterLength = sFooter.length();

					sbCompleteCode.append(sHeader);
					sbCompleteCode.append(sBody);
					sbCompleteCode.append("\n");
					sbCompleteCode.append(sFooter);

					setText(sbCompleteCode.toString());

					// Make the header and footer unmodifiable
					int iHeaderLines = sHeader.split("\n", -1).length - 1;
					int iBodyLines = sBody.split("\n", -1).length;

					// Only the body lines stay editable. Body "x\ny" after that header gives 2
					// body lines, so the region spans lines 2 to 3. The newline appended after the
					// body starts the footer on the next line.
					EditableRegion editableRegion = new EditableRegion(iHeaderLines, iHeaderLines
							+ iBodyLines - 1);
					m_cmpEditor.setEditableRegion(editableRegion, READONLY_TEXT_COLOR,
							READONLY_BACKGROUND_COLOR);
				} else {
					String code;
					try {
						code = getCodeToEdit(controller, codeSource, bReloadCode, true);
						setText(code);
					} catch (ServerException e) {
						// A missing server leaves the editor text as it was and shows a message,
						// and the rest of the setup still runs.
						m_bCodeUnreadable = true;
						MessageUtil.displayMessage(bundle.formatString(
								"CodePane.MissingServer.fmt.txt", e.getLocalizedMessage()),
								JOptionPane.ERROR_MESSAGE);
					}

				}
			} else if (m_cmpEditor != null) {
				setText("");
			}

			// The save dialog is prefilled from the current source only when that source is active
			// and has a user-written source. Otherwise the defaults below are used.
			if (m_parentObject != null
					&& m_parentObject.getUserWrittenSourceCode() != null
					&& m_parentObject.isActive()) {
				if (!m_parentObject.isFile()) {
					ICodeSource src = m_parentObject.getUserWrittenSourceCode();
					m_dlgSave.setMetadataName(src.getName());
					m_dlgSave.setMetadataDescription(src.getDescription());
					m_dlgSave.setSaveAsMetadata(true);
					bActiveSourceSet = true;
				} else {
					m_dlgSave.setSaveAsMetadata(false);
					IFile file = (IFile) m_parentObject.getUserWrittenSourceCode();
					IServer server = file.getServer();

					// Determine what type of server to use to split the file name into a
					// directory
					// and file.
					String serverId = null;
					if (server != null) {
						serverId = server.getID();
						m_dlgSave.setFileServer(serverId);
					}

					WsAppServer wsServer = getWsAppServer(serverId);
					String directory = ""; //$NON-NLS-1$
					String filename = file.getFileName();

					try {
						if (wsServer != null) {
							// Make sure the file's server is set.
							if (server == null) {
								file.setServer(ModelUIUtilities.getServerForAppServer(file
										.getModel(), wsServer));
							}
							// Split the file into a directory and filename
							try {
								// If splitting fails, the message is shown and the dialog gets an
								// empty directory and the full stored file name.
								String[] path = wsServer.getSplitFileName(file.getFileName());
								directory = path[0];
								filename = path[1];
							} catch (GenericError e) {
								MessageUtil.displayMessage(e.getLocalizedMessage(),
										JOptionPane.ERROR_MESSAGE);
							} catch (WsAppServerFailException e) {
								MessageUtil.displayMessage(e.getLocalizedMessage(),
										JOptionPane.ERROR_MESSAGE);
							}
						}
					} finally {
						// The application server is released even if splitting throws.
						if (wsServer != null)
							wsServer.dispose();
					}
					// Set the directory and filename
					m_dlgSave.setFileLocation(directory);
					m_dlgSave.setFileName(filename);
					bActiveSourceSet = true;
				}
			}

			if (!bActiveSourceSet) {
				m_dlgSave.setMetadataName(getDefaultMetadataName());
				m_dlgSave.setMetadataDescription(getDefaultMetadataDesc());
			}

		} catch (RemoteException re) {
			Workspace.handleRemoteException(re);
		} catch (MdException me) {
			MessageUtil.displayMetadataExceptionMessage(me, "Reading");
		} catch (ServerException e) {
			m_bCodeUnreadable = true;
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (BadServerDefinitionException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (BadLibraryDefinitionException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		} catch (CodegenException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
		}

		updateStatusLabel();
		// Returns the header length from the most recent header-and-footer display, or 0 if none
		// has happened yet.
		return m_iHeaderLength;

	}

	public String getEditableText(boolean bStripHeaderAndFooter) {
		String completeText = getText();
		int completeTextLength = completeText.length();
		// Strips what setCodeSource wrapped around the body: the header, the body, one "\n" and
		// the footer, so the end index drops both the footer and that one newline. Example: a
		// 10-character header, body "abc" and a 5-character footer give 19 characters, and
		// substring(10, 19 - 5 - 1) yields "abc". The lengths come from the last header and footer
		// shown, and stay 0 until one is shown. Empty text is returned as is.
		if (m_codeGenerator != null && bStripHeaderAndFooter && completeTextLength > 0) {
			// strip off the the heads and tails
			return completeText.substring(m_iHeaderLength, completeTextLength - m_iFooterLength
					- 1);
		}
		return completeText;
	}

	/** On OK: the code typed, when the step or job uses user-written code. */
	public void moveDataToStore() {
		if (m_parentObject != null && m_codeGenerator != null && !m_bCodeUnreadable
				&& m_codeGenerator.getCodeGenerator().isUsingUserWrittenCode()) {
			m_parentObject.setUserWrittenCode(getEditableText(
					m_codeGenerator.getCodeGenerator().isGenerateDISHeaderAndFooters()));
		}
	}

	protected void layoutWidgets() {
		// Overridden from WSEditorPropertyTab to move the toolbar from
		// the text editor to the panel. Also puts the status label
		// below the editor.
		setLayout(new BorderLayout());

		add(m_toolbar, BorderLayout.NORTH);

		add(m_cmpEditor, BorderLayout.CENTER);
		add(m_lblStatus, BorderLayout.SOUTH);
	}

	protected JToolBar createToolbar() {
		// Moved from WsEditorPropertyTab to override the toolbar.

		JToolBar toolbar = WsUIUtilities.createToolBar();
		toolbar.add(m_btnNew);
		toolbar.add(m_btnOpen);
		toolbar.add(m_btnSave);
		toolbar.add(m_btnSaveAs);
		toolbar.addSeparator();
		toolbar.add(m_btnCut);
		toolbar.add(m_btnCopy);
		toolbar.add(m_btnPaste);
		toolbar.add(m_btnDelete);
		return toolbar;
	}

	protected void createActions() {
		super.createActions();
		m_actNew = createNewAction();
		m_actDelete = createDeleteAction();
	}

	protected void updateActions() {
		super.updateActions();
		if (m_cmpEditor != null) {
			// Delete follows the same condition as Cut.
			m_actDelete.setEnabled(m_cmpEditor.canCut());
		}
	}

	public void updateWorkspaceUIComponents(boolean bActive) {
		super.updateWorkspaceUIComponents(bActive);
		m_actDelete.setActive(bActive);
	}

	public void setText(String text) {
		super.setText(text);
		// New text invalidates any previous selection of a model object.
		m_selectedObject = null;
		m_txtEditor.setCaretPosition(0);
	}

	public void setCodeGenerationEnvironment(ICodeGenerationEnvironment codeGenerationEnvironment) {
		m_environment = codeGenerationEnvironment;
	}

	public ICodeGenerationEnvironment getCodeGenerationEnvironment() {
		return m_environment;
	}

	public void setSelectedModelObject(IObject object) {
		// Requires setCodeGenerationEnvironment first. The positions themselves are read from the
		// controller's environment.
		if (m_environment == null) {
			throw new UnsupportedOperationException(
					"setCodeSegments() must be called before calling this method");
		}

		// Only select the object if it has code associated with it.
		int startIndex = m_codeGenerator.getEnvironment().getCodeGenerationStart(object);
		// -1 means the object produced no code, so nothing is selected.
		if (startIndex == -1)
			return;

		int endIndex = m_codeGenerator.getEnvironment().getCodeGenerationEnd(object);
		m_selectedObject = object;

		try {
			// The end is scrolled into view and the caret set there, then moved to the start. This
			// selects the range with the caret left at its start.
			m_txtEditor.scrollRectToVisible(m_txtEditor.modelToView(endIndex));
			m_txtEditor.setCaretPosition(endIndex);
			m_txtEditor.moveCaretPosition(startIndex);
		} catch (BadLocationException ex) {
			// Really shouldn't happen.
			ex.printStackTrace();
		}
	}

	public IObject getSelectedModelObject() {
		return m_selectedObject;
	}

	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);

		m_actNew.setEnabled(bEditable);
		m_actDelete.setEnabled(bEditable);
		m_actSave.setEnabled(bEditable);
	}

	public void saveSettingsAndCleanUp() {
		if (m_parentObject != null) {
			// Detaches from the model so it stops notifying this pane once it is cleaned up.
			m_parentObject.getModel().removeModelListener(m_lsnrModel);
		}
		super.saveSettingsAndCleanUp();
	}

	private void splitFullPath(String sFullPath, String sServerID) {
		// The path is cached before splitting. A failed split is therefore not retried for the
		// same path, and the label shows an empty file name until the path changes.
		m_sFullPath = sFullPath;
		m_sFileName = ""; //$NON-NLS-1$
		WsAppServer appServer = getWsAppServer(sServerID);
		if (appServer == null)
			return;
		try {
			String[] path = appServer.getSplitFileName(sFullPath);
			m_sFileName = path[1];
		} catch (GenericError e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return;
		} catch (WsAppServerFailException e) {
			MessageUtil.displayMessage(e.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return;
		} finally {
			appServer.dispose();
		}
	}

	private void updateStatusLabel() {
		String sText = ""; //$NON-NLS-1$
		String sTooltip = ""; //$NON-NLS-1$

		if (m_parentObject != null && m_parentObject.isActive()) {
			if (m_parentObject.isFile()) {
				IFile file = (IFile) m_parentObject.getUserWrittenSourceCode();
				IServer server = file.getServer();

				String sServerID = (server == null) ? null : server.getID();
				String sServerName = (server == null) ? "" : server.getName(); //$NON-NLS-1$
				String sFullPath = file.getFileName();
				// Splitting needs a server round trip, so it runs only when the stored path
				// differs from the cached one.
				if (!sFullPath.equals(m_sFullPath)) {
					splitFullPath(sFullPath, sServerID);
				}

				// The label shows only the file name; the tooltip carries the full path.
				sText = bundle.formatString("SaveAsDialog.FileStatusLabel.fmt", sServerName, m_sFileName);
				sTooltip = bundle.formatString("SaveAsDialog.FileStatusLabel.fmt", sServerName, m_sFullPath);
			} else {
				ICodeSource src = m_parentObject.getUserWrittenSourceCode();
				if (src != null) {
					sText = bundle.formatString("SaveAsDialog.MetadataStatusLabel.fmt", src.getName());
					sTooltip = sText;
				}
			}
		}

		m_lblStatus.setText(sText);
		m_lblStatus.setToolTipText(wrapFileName(sTooltip));
	}

	// Wraps the file name as HTML so it can be used as a tooltip.
	private String wrapFileName(String sText) {
		StringBuffer buf = new StringBuffer(sText);
		// Inserts "<P>" every 100 characters, starting from the end so earlier positions are not
		// shifted by later insertions. A 250-character path gets breaks at 200 and 100. An exact
		// multiple such as 200 also gets one at the very end. Empty text yields just the HTML
		// tags.
		for (int i = sText.length() - sText.length() % 100; i > 0; i -= 100)
			buf.insert(i, "<P>"); //$NON-NLS-1$
		buf.insert(0, "<HTML>"); //$NON-NLS-1$
		buf.append("</HTML>"); //$NON-NLS-1$
		return buf.toString();
	}

	protected void onNew() {
		if (hasDataChanged()) {
			// Any prompt result other than 0 or 1 cancels.
			int savePrompt = promptedSave();
			if (savePrompt != 0
					&& savePrompt != 1) {
				// Cancel the open by returning
				return;
			}
		}

		// Reset the save dialog so that the default is restored
		m_dlgSave = null;

		// Clear the editor text
		setText("");

		// The stored code is cleared before the reload below, which reads the stored code back and
		// wraps it in a fresh header and footer.
		if (m_parentObject != null) {
			m_parentObject.setUserWrittenCode("");
			m_bCodeUnreadable = false;
		}
		if (m_codeGenerator != null
				&& m_codeGenerator.getCodeGenerator().isUsingUserWrittenCode()
				&& m_codeGenerator.getCodeGenerator().isGenerateDISHeaderAndFooters()) {
			setCodeSource(m_codeGenerator, m_parentObject, true, true);
		}

		setTemporaryFileName("");

		setDataChanged(false);
	}

	/**
	 * Prompts for a file and loads its contents into the text edit pane.
	 */
	public boolean open() {
		if (hasDataChanged()) {
			int savePrompt = promptedSave();
			if (savePrompt != 0
					&& savePrompt != 1) {
				// Cancel the open by returning
				return false;
			}
		}

		// Make the header and footer editable
		if (m_codeGenerator != null
				&& m_codeGenerator.getCodeGenerator().isUsingUserWrittenCode()
				&& m_codeGenerator.getCodeGenerator().isGenerateDISHeaderAndFooters()) {
			// Lifted so the loaded file can replace the whole text.
			m_cmpEditor.setEditableRegion(null, null, null);
		}
		
		boolean bReturn = showOpenDialog();
		
		if (m_codeGenerator != null
				&& m_codeGenerator.getCodeGenerator().isUsingUserWrittenCode()
				&& m_codeGenerator.getCodeGenerator().isGenerateDISHeaderAndFooters()) {
			// Runs whether or not a file was loaded, so the header, footer and read-only region
			// come back around the stored code either way.
			setCodeSource(m_codeGenerator, m_parentObject, true, true);
		}
		
		return bReturn;
	}

	private boolean showOpenDialog() {
		OpenPanel pnlOpen = new OpenPanel(m_sSaveKey);
		Window wdwParent = SwingUtilities.getWindowAncestor(this);
		String sTitle = bundle.getString("CodePane.OpenPanel.title");
		WAStandardDialog dlg = (wdwParent instanceof Frame) ? new WAStandardDialog(
				(Frame) wdwParent, sTitle, true) : new WAStandardDialog((Dialog) wdwParent,
				sTitle, true);
		dlg.setMainPanel(pnlOpen);
		dlg.show();

		// Only a return value of 1 goes on to read the file.
		if (dlg.getReturnValue() != 1) {
			return false;
		}

		String sFileName = pnlOpen.getFileName();
		boolean bSuccess = (pnlOpen.isFileLocal()) ? readLocalFile(sFileName)
				: readRemoteFile(sFileName);

		if (bSuccess) {
			// Reset the save dialog so that the new file name is used as the default
			m_dlgSave = null;
			// One compound undoable groups the new code and any attachment into a single undo
			// step. The finally block closes it even on failure.
			m_parentObject.getModel().startCompoundUndoable();
			try {
				// Set the text of the user-written code
				m_parentObject.setUserWrittenCode(getText());
				m_bCodeUnreadable = false;

				// If we are attaching to the file, change the file name in the source
				// code
				if (pnlOpen.getOpenMode() == OpenPanel.ATTACH_TO) {
					try {
						IServer iServer = ModelUIUtilities.getServerForAppServer(
								m_parentObject.getModel(), WsAppServer
										.getDefaultAppServerFQID());
						ICodeSource srcCode = m_parentObject.getUserWrittenSourceCode();
						// A new file source on the default application server is created when
						// there is no source or the current one is metadata text. The full path
						// serves as both file name and name.
						if (srcCode == null || !m_parentObject.isFile()) {
							srcCode = m_parentObject.createUserWrittenSourceCodeFile(
									sFileName, iServer);
						}
						IFile srcFile = (IFile) srcCode;
						srcFile.setFileName(sFileName);
						srcFile.setName(sFileName);
						m_parentObject.setUserWrittenSourceCode(srcFile);
					} finally {
						// (the model's file source reads no repository here: nothing to catch)
					}
				}
			} finally {
				m_parentObject.getModel().endCompoundUndoable();
			}
		}
		return bSuccess;
	}

	private boolean readRemoteFile(String sFileName) {
		WsAppServer appServer = null;
		try {
			appServer = WsAppServer.createDefaultAppServer();
			String contents = appServer.readFile(sFileName);
			m_txtEditor.setText(contents);
			m_txtEditor.getCodeEditorDocument().setFilename(sFileName);
			return true;
		} catch (GenericError ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (WsAppServerFailException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			if (appServer != null)
				appServer.dispose();
		}
	}

	private boolean readLocalFile(String sFileName) {
		try {
			m_txtEditor.openFile(sFileName);
			return true;
		} catch (IOException ex) {
			MessageUtil.displayMessage(ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public boolean save() {
		// First verify that the data already present is correct
		if (!validateData()) {
			return false;
		}

		// Save without prompting if the save dialog exists and has valid data
		if ((m_dlgSave != null) && (m_dlgSave.getSaveAsPanel().validateData())
				&& saveFromDialog()) {
			return true;
		}

		// If we make it here, it is either a first save-from-open, or an attempt was made
		// to save and then canceled. Either way, open a save dialog to get the file
		// location.
		return saveAs(false);
	}

	public boolean saveAsLocal() {
		return super.saveAs();
	}

	public boolean saveAs() {
		return saveAs(true);
	}

	protected void handleSaveAsAction() {
		// Editable code is saved to metadata or a server file; otherwise save it locally.
		if (isEditable()){
			saveAs();
		}else{
			saveAsLocal();
		}
			
	}

	/**
	 * Get the Default File Name
	 * 
	 * @return String fileName
	 */
	protected String getDefaultFileName() {
		return m_sDefaultFileName;
	}

	/**
	 * Set the Default File Name
	 * 
	 * @param defaultName the default file name
	 */
	protected void setDefaultFileName(String defaultName) {
		m_sDefaultFileName = defaultName;
	}

	/**
	 * Get the Default MetaData Name
	 * 
	 * @return String metaDataName
	 */
	protected String getDefaultMetadataName() {
		return m_sDefaultMetadataName;
	}

	/**
	 * Set the Default MetaData Name
	 * 
	 * @param defaultName the default metadata name
	 */
	protected void setDefaultMetadataName(String defaultName) {
		m_sDefaultMetadataName = defaultName;
	}

	/**
	 * Get the Default MetaData Description
	 * 
	 * @return String metaDataDescription
	 */
	protected String getDefaultMetadataDesc() {
		return m_sDefaultMetadataDesc;
	}

	/**
	 * Set the Default MetaData Description
	 * 
	 * @param defaultDesc the default metadata description
	 */
	protected void setDefaultMetadataDesc(String defaultDesc) {
		m_sDefaultMetadataDesc = defaultDesc;
	}

	public boolean saveAs(boolean bCheckValidData) {
		// First verify that the data already present is valid
		if (bCheckValidData && !validateData()) {
			return false;
		}

		if (m_dlgSave == null) {
			m_dlgSave = new SaveAsDialog(Workspace.getWorkspace());
		}

		m_dlgSave.setDefaultFileName(m_sDefaultFileName);
		m_dlgSave.setDefaultMetadataName(m_sDefaultMetadataName);
		m_dlgSave.setDefaultMetadataDesc(m_sDefaultMetadataDesc);

		// Show the dialog
		m_dlgSave.show();

		// If user clicked OK, then save the file according to the user's choices
		if (m_dlgSave.getReturnValue() == 1) {
			return saveFromDialog();
		}
		return false;
	}

	private boolean saveFromDialog() {
		Workspace.getDefaultLogger().debug("Saving code");

		//	  Set the cursor to busy
		getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Workspace.getWorkspace().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The busy cursor set above is reset in the outer finally, whatever the outcome.
		try {
			IModel model = m_parentObject.getModel();
			ICodeSource srcCode = m_parentObject.getUserWrittenSourceCode();
			// Header and footer are stripped only when they were generated; getEditableText also
			// needs a generator to strip anything.
			boolean bHeaderFooterOn = m_codeGenerator != null
					&& m_codeGenerator.getCodeGenerator().isGenerateDISHeaderAndFooters();

			// use a compound undoable to group all changes into one undo item
			model.startCompoundUndoable();

			try {
				if (m_dlgSave.isSaveAsMetadata()) {
					// A new metadata text source replaces a missing or file-based one. An existing
					// metadata source is updated in place.
					if (srcCode == null || m_parentObject.isFile()) {
						// create a new metadata source code
						srcCode = m_parentObject.createUserWrittenSourceCodeText(m_dlgSave
								.getMetadataName());
					}

					// store name and description in metadata
					srcCode.setName(m_dlgSave.getMetadataName());
					srcCode.setDescription(m_dlgSave.getMetadataDescription());
					srcCode.setCode(getEditableText(bHeaderFooterOn));
				} else {
					WsAppServer server = m_dlgSave.getFileServer();
					try {
						// create a new file source code
						IServer iServer = ModelUIUtilities.getServerForAppServer(model, server);
						// The reverse for files: a missing or metadata source is replaced by a new
						// file source, and an existing file source is reused.
						if (srcCode == null || !m_parentObject.isFile()) {
							srcCode = m_parentObject.createUserWrittenSourceCodeFile(m_dlgSave
									.getFileName(), iServer);
						}
						// The stored file name is the full path the server builds from the
						// dialog's location and name. The metadata name is only the short name.
						IFile srcFile = (IFile) srcCode;

						// get full path name
						srcFile.setFileName(server.getFileFullPath(m_dlgSave.getFileLocation(),
								m_dlgSave.getFileName()));

						// write code to file
						srcFile.setCode(getEditableText(bHeaderFooterOn));

						// get name from file for metadata
						srcFile.setName(m_dlgSave.getFileName());
						m_parentObject.setUserWrittenSourceCode(srcFile);
					} finally {
						if (server != null)
							server.dispose();
					}
				}

			} finally {
				// close the compound undoable
				model.endCompoundUndoable();
			}
			return true;
		} catch (ServerException ex) {
			// A ServerException is only logged, and no message is shown.
			Workspace.getDefaultLogger().error("", ex);
			return false;
		} catch (WsAppServerFailException we) {
			MessageUtil.displayMessage(we.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (GenericError ge) {
			MessageUtil.displayMessage(ge.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			Workspace.getDefaultLogger().debug("Finished saving source code");

			//	    Set the cursor back to normal
			getParent().setCursor(Cursor.getDefaultCursor());
			Workspace.getWorkspace().setCursor(Cursor.getDefaultCursor());
		}
	}

	//------------------------------------------------------------
	// OpenPanel
	//------------------------------------------------------------

	/**
	 * OpenPanel is a panel that lets the user specify the method to use when opening the
	 * file (import or attach), and the file name.
	 */
	private class OpenPanel extends WAPanel {
		/**
		 * Mode values start at 1, so the initial field value 0 differs from both and the first
		 * setOpenMode call is never skipped.
		 */
		public static final int IMPORT = 1;
		public static final int ATTACH_TO = 2;

		/**
		 * The state key is appended to these names, so each pane keeps its own last files and its
		 * own local or remote choice.
		 */
		private static final String LAST_LOCAL_FILE_KEY = "CodePane.OpenPanel.ImportFile";
		private static final String LAST_REMOTE_FILE_KEY = "CodePane.OpenPanel.AttachToFile";
		private static final String LAST_OPEN_LOCAL = "CodePane.OpenLocal.OpenLocal";

		private JRadioButton m_rbnImport, m_rbnAttachTo;
		private WATextField m_txtImport, m_txtAttachTo;
		private JButton m_btnImportLocal, m_btnImportRemote, m_btnAttachToRemote;
		private WsAbstractToggleAction m_actImport, m_actAttachTo;
		private WsAbstractAction m_actImportLocal, m_actImportRemote, m_actAttachToRemote;
		private int m_eOpenMode;
		private boolean m_bLocal;
		private String m_sLastLocal, m_sLastRemote;
		private String m_sStateKey;

		public OpenPanel(String sStateKey) {
			super();
			createActions();
			createComponents();
			layoutComponents();
			// The state key must be set before restoreSettings builds the preference names from
			// it.
			m_sStateKey = sStateKey;
			restoreSettings();

			// The "Import From" radio button is selected by default
			m_actImport.setSelected(true);
			setOpenMode(IMPORT);

			setHelpProduct("wdb");
			setHelpTopic("code_tab_open");
		}

		/**
		 * Called by WAStandardDialog when the dialog closes
		 */
		public void saveSettingsAndCleanUp() {
			saveSettings();
		}

		private void createActions() {
			m_actImport = new ImportAction();
			m_actImportLocal = new ImportLocalAction();
			m_actImportRemote = new ImportRemoteAction();

			m_actAttachTo = new AttachToAction();
			m_actAttachToRemote = new AttachToRemoteAction();
		}

		private void createComponents() {
			m_rbnImport = WsUIUtilities.createRadioButton(m_actImport);
			m_rbnAttachTo = WsUIUtilities.createRadioButton(m_actAttachTo);

			ButtonGroup grp = new ButtonGroup();
			grp.add(m_rbnImport);
			grp.add(m_rbnAttachTo);

			m_txtImport = new WATextField(40);
			m_txtAttachTo = new WATextField(40);

			m_btnImportLocal = WsUIUtilities.createTextButton(m_actImportLocal);
			m_btnImportRemote = WsUIUtilities.createTextButton(m_actImportRemote);
			m_btnAttachToRemote = WsUIUtilities.createTextButton(m_actAttachToRemote);
		}

		private void layoutComponents() {
			setLayout(new GridBagLayout());

			add(m_rbnImport, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			add(m_txtImport, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 0, 0), 0, 0));
			add(m_btnImportLocal, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
			add(m_btnImportRemote, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));

			add(m_rbnAttachTo, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
			add(m_txtAttachTo, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 10, 0), 0, 0));
			add(m_btnAttachToRemote, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 10, 0), 0, 0));
		}

		private void restoreSettings() {
			WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
			m_sLastLocal = appDefaults.getPropertyString(LAST_LOCAL_FILE_KEY + m_sStateKey, ""); //$NON-NLS-1$
			m_sLastRemote = appDefaults.getPropertyString(LAST_REMOTE_FILE_KEY + m_sStateKey, ""); //$NON-NLS-1$
			setFileLocal(appDefaults.getPropertyBoolean(LAST_OPEN_LOCAL + m_sStateKey, true));

			// The import field shows the path of whichever kind was used last. The attach field
			// always shows the last remote path.
			m_txtImport.setText((isFileLocal()) ? m_sLastLocal : m_sLastRemote);
			m_txtAttachTo.setText(m_sLastRemote);
		}

		private void saveSettings() {
			WorkspaceFile appDefaults = Workspace.getWorkspace().getAppDefaultsFile();
			appDefaults.setPropertyString(LAST_LOCAL_FILE_KEY + m_sStateKey, m_sLastLocal);
			appDefaults.setPropertyString(LAST_REMOTE_FILE_KEY + m_sStateKey, m_sLastRemote);
			appDefaults.setPropertyBoolean(LAST_OPEN_LOCAL + m_sStateKey, isFileLocal());
		}

		public void setFileLocal(boolean bLocal) {
			m_bLocal = bLocal;
		}

		public boolean isFileLocal() {
			return m_bLocal;
		}

		public String getFileName() {
			if (m_eOpenMode == IMPORT) {
				return m_txtImport.getText();
			} else {
				return m_txtAttachTo.getText();
			}
		}

		public void setOpenMode(int eOpenMode) {
			// return early if no changes made
			if (m_eOpenMode == eOpenMode) {
				return;
			}

			m_eOpenMode = eOpenMode;

			m_txtImport.setEnabled(eOpenMode == IMPORT);
			m_txtAttachTo.setEnabled(eOpenMode == ATTACH_TO);

			m_actImportLocal.setEnabled(eOpenMode == IMPORT);
			m_actImportRemote.setEnabled(eOpenMode == IMPORT);
			m_actAttachToRemote.setEnabled(eOpenMode == ATTACH_TO);
		}

		public int getOpenMode() {
			return m_eOpenMode;
		}

		private void importLocal() {
			// Starts from the field only when it holds a local path; otherwise starts from the
			// last local one.
			String sFileName = m_bLocal ? m_txtImport.getText() : m_sLastLocal;
			sFileName = showLocalOpenDialog(sFileName);
			if (sFileName != null) {
				m_txtImport.setText(sFileName);
				m_sLastLocal = sFileName;
				setFileLocal(true);
			}
		}

		private void importRemote() {
			// Starts from the field only when it holds a remote path; otherwise starts from the
			// last remote one.
			String sFileName = (!m_bLocal) ? m_txtImport.getText() : m_sLastRemote;
			sFileName = showRemoteOpenDialog(sFileName);
			if (sFileName != null) {
				m_txtImport.setText(sFileName);
				m_sLastRemote = sFileName;
				setFileLocal(false);
			}
		}

		private void attachToRemote() {
			String sFileName = m_txtAttachTo.getText();
			// An empty field falls back to the last remote path.
			if (sFileName.length() == 0) {
				sFileName = m_sLastRemote;
			}
			sFileName = showRemoteOpenDialog(sFileName);
			if (sFileName != null) {
				m_txtAttachTo.setText(sFileName);
				m_sLastRemote = sFileName;
				setFileLocal(false);
			}
		}

		private String showLocalOpenDialog(String sFileName) {
			String sDirectory = sFileName;
			// Only a backslash separates the directory. With no backslash, or one at index 0, the
			// whole text is passed as the start directory.
			int iLastSlash = sDirectory.lastIndexOf('\\');
			if (iLastSlash > 0) {
				sDirectory = sDirectory.substring(0, iLastSlash);
			}

			String sTitle = bundle.getString("CodePane.OpenPanel.LocalOpen.title");

			// Create initial dialog, defaulting to the directory of the given file
			final JFileChooser chooser = new JFileChooser(sDirectory);

			chooser.setDialogTitle(sTitle);
			chooser.setAcceptAllFileFilterUsed(false);

			List<FileFilter> filters = getFileFilters();
			for (Iterator<FileFilter> it = filters.iterator(); it.hasNext();) {
				FileFilter f = it.next();
				chooser.addChoosableFileFilter(f);
			}

			// The first type listed by getOpenFileTypes becomes the selected filter.
			if (filters.size() > 0) {
				chooser.setFileFilter(filters.get(0));
			}

			// Display the dialog
			int returnVal = chooser.showOpenDialog((Dialog) SwingUtilities
					.getWindowAncestor(this));
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				return chooser.getSelectedFile().getAbsolutePath();
			}
			// Else they canceled the prompt
			else {
				return null;
			}
		}

		protected List<FileFilter> getFileFilters() {
			List<FileFilter> lst = new ArrayList<FileFilter>();
			HashMap map = getOpenFileTypes();
			// Keys are descriptions and values are extensions, so the two are swapped for the
			// constructor. The insertion order of the LinkedHashMap carries through to the
			// chooser.
			for (Object key : map.keySet()) {
				lst.add(new cFileFilter((String)map.get(key), (String)key));
			}
			return lst;
		}
		
		// file filter for the open files panel
		private class cFileFilter extends FileFilter{
			// Accept all directories and files that have an extension that matches
			// the set extension
			
			private String _extension;
			private String _description;
			
			/**
			 * Create a new file filter for the given file extension.
			 * @param extension - String
			 * @param description - String 
			 */
			public cFileFilter(String extension, String description){
				_extension=extension;
				_description=description;
			}
			
			public boolean accept(File f){
				// Directories always pass so the user can navigate; "*" passes every file.
				if (f.isDirectory() || "*".equals(_extension)){
					return true;
				}
				
				String name=f.getName();
				// Only the text after the last dot counts, compared ignoring case: "job.v2.SAS"
				// matches "sas". Names with no dot never match.
				int pos=name.lastIndexOf('.');
				if (pos>-1){
					return _extension.equalsIgnoreCase(name.substring(pos+1));
				}
				return false;
			}
			
			public String getDescription(){
				return _description;
			}
			
		}
		
		private String showRemoteOpenDialog(String sFileName) {
			WsAppServer server = null;
			try {
				server = WsAppServer.createDefaultAppServer();
				// A path whose parent directory is missing on the server is dropped, so the prompt
				// starts without it.
				if (sFileName.length() == 0 || !server.doesFileExist(server.getParentDirectory(sFileName))) {
					sFileName = "";
				}
				String sTitle = bundle.getString("CodePane.OpenPanel.RemoteOpen.title");
				return server.promptForFilename(sTitle, sFileName, getOpenFileTypes());
			} catch (WsAppServerFailException we) {
				MessageUtil.displayMessage(we.getLocalizedMessage(),
						JOptionPane.ERROR_MESSAGE);
			} catch (GenericError ge) {
				MessageUtil.displayMessage(ge.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
			} finally {
				if (server != null)
					server.dispose();
			}

			// Reached only after an error. Callers treat null as no selection and leave the fields
			// unchanged.
			return null;
		}

		//------------------------------------------------------------
		// OpenPanel - Actions
		//------------------------------------------------------------

		private class ImportAction extends WsAbstractToggleAction {
			public ImportAction() {
				super(bundle, "CodePane.OpenPanel.Action.Import", 256);
			}

			public void actionPerformed(ActionEvent ev) {
				setOpenMode(IMPORT);
			}
		}

		private class AttachToAction extends WsAbstractToggleAction {
			public AttachToAction() {
				super(bundle, "CodePane.OpenPanel.Action.AttachTo",
						256);
			}

			public void actionPerformed(ActionEvent ev) {
				setOpenMode(ATTACH_TO);
			}
		}

		private class ImportLocalAction extends WsAbstractAction {
			public ImportLocalAction() {
				super(bundle, "CodePane.OpenPanel.Action.ImportLocal",
						256);
			}

			public void actionPerformed(ActionEvent ev) {
				importLocal();
			}
		}

		private class ImportRemoteAction extends WsAbstractAction {
			public ImportRemoteAction() {
				super(bundle, "CodePane.OpenPanel.Action.ImportRemote",
						256);
			}

			public void actionPerformed(ActionEvent ev) {
				importRemote();
			}
		}

		private class AttachToRemoteAction extends WsAbstractAction {
			public AttachToRemoteAction() {
				super(bundle, "CodePane.OpenPanel.Action.AttachToRemote",
						256);
			}

			public void actionPerformed(ActionEvent ev) {
				attachToRemote();
			}
		}
	}

	/**
	 * ModelListener watches for code and name changes on the code source and updates the
	 * status label.
	 */
	private class ModelListener implements IModelListener {
		public void modelChanged(ModelEvent ev) {
			String sType = ev.getType();
			IObject obj = ev.getModelObject();

			// Events are matched by identity against the owner of the code source and against its
			// source code object. Anything else is ignored.
			if (obj == m_parentObject.getOwner()) {
				// One of the source code events
				if ("IUserWrittenCode:activeChanged".equals(sType)
						|| "IUserWrittenCode:codeChanged".equals(sType)
						|| "IPrePostCode:PreProcessCodeChanged".equals(sType)
						|| "IPrePostCode:PostProcessCodeChanged".equals(sType)) {
					updateStatusLabel();
				}
			} else if (obj == m_parentObject.getUserWrittenSourceCode()) {
				// Metadata name or file name was changed
				if ("Object:NameChanged".equals(sType)
						|| "IFile:FileNameChanged".equals(sType)) {
					updateStatusLabel();
				}
			}
		}
	}

	protected WsAbstractAction createNewAction() {
		return new cNewAction();
	}

	protected WsAbstractAction createDeleteAction() {
		return new cDeleteAction();
	}

	protected WsAbstractAction createSaveAction() {
		return new cSaveAction();
	}

	protected WsAbstractAction createSaveAsAction() {
		return new cSaveAsAction();
	}

	/*
	 * CodePane (Text) New action
	 */
	protected class cNewAction extends WsAbstractAction {
		public cNewAction() {
			super(bundle, "CodePane.NewAction", 16);
			AppIconFactory factory = AppIconFactory.getAppInstance();
			setIcon(factory.getIconForAction("File:New:Code"));
		}

		public void actionPerformed(ActionEvent e) {
			onNew();
		}
	}

	/*
	 * CodePane (Text) Delete action
	 */
	protected class cDeleteAction extends WsAbstractAction {
		public cDeleteAction() {
			super(bundle, "CodePane.DeleteAction", 16);
			setMenuSupportId("Common:Delete");

			setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Delete"));
		}

		public void actionPerformed(ActionEvent e) {
			// Delete the selected text
			m_txtEditor.replaceSelection(""); // replaces or deletes the selection
		}
	}

	/*
	 * CodePane (Text) Save action
	 */
	protected class cSaveAction extends WsAbstractAction {
		public cSaveAction() {
			super(bundle, "CodePane.SaveAction", 16);
			setMenuSupportId("save");

			setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:Save"));
		}

		public void actionPerformed(ActionEvent e) {
			CodePane.this.save();
		}
	}

	/*
	 * CodePane (Text) SaveAs action
	 */
	protected class cSaveAsAction extends WsAbstractAction {
		public cSaveAsAction() {
			super(bundle, "CodePane.SaveAsAction", 16);
			setMenuSupportId("saveas");

			setIcon(WsAbstractIconFactory.getInstance().getIconForAction("Common:SaveAs"));
		}

		public void actionPerformed(ActionEvent e) {
			handleSaveAsAction();
		}
	}
}
