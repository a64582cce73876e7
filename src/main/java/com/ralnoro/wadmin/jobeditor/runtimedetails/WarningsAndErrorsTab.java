package com.ralnoro.wadmin.jobeditor.runtimedetails;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.run.RunEvent;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.run.RunModelEvent;
import com.ralnoro.wadmin.run.RunModelListener;
import com.ralnoro.wadmin.run.RunResults;
import com.ralnoro.wadmin.validate.ValidateEvent;
import com.ralnoro.wadmin.validate.ValidateModel;
import com.ralnoro.wadmin.validate.ValidateModelEvent;
import com.ralnoro.wadmin.validate.ValidateModelListener;
import com.ralnoro.wadmin.validate.ValidateResults;
import com.ralnoro.workspace.WATextPane;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsUIUtilities;
import com.ralnoro.workspace.models.SimpleObject;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLEditorKit;

public class WarningsAndErrorsTab extends RuntimeDetailsTab {
	private static WAdminResource bundle = WAdminResource.getBundle(WarningsAndErrorsTab.class);

	// Default max warning and error messages for each model object
	public static final int DEFAULT_MAX_MESSAGES_PER_STEP = 20;

	/**
	 * This is read from the application defaults every time a step's message is built, with
	 * DEFAULT_MAX_MESSAGES_PER_STEP as the fallback.
	 */
	public static final String MAX_MESSAGES_KEY = "WarningsAndErrorsTab.MaxMessagesPerStep";
	
	/**
	 * Link targets take the form "ACTION:id", where id is the object's hash code. SELECT instead
	 * carries "start:end" offsets into the log.
	 */
	public static final String LINKACTION_CODE = "CODE";
	public static final String LINKACTION_LOG = "LOG";
	public static final String LINKACTION_PROPERTIES = "PROPERTIES";
	public static final String LINKACTION_SELECT = "SELECT";

	// Listener for receiving events from the RunModel
	private RunModelListener m_lsrRun;
	// Listener for receiving events from the ValidateModel
	private ValidateModelListener m_lsrValidate;

	/***** Widgets *****/

	// Toolbar
	private JToolBar m_toolbar;

	// Warnings and errors
	private WATextPane m_txtWarningsErrors;
	private JScrollPane m_scrWarningsErrors;

	/***** Support fields *****/

	// Warning and error text
	private StringBuffer m_sbWarningsErrors;

	// Whether or not the current run is successful
	private boolean m_bCurrentRunSuccessful;

	// Whether or not the current validate is successful
	private boolean m_bCurrentValidateSuccessful;

	// Warning and error count
	private int m_iWarnings;
	private int m_iErrors;

	// Accumulator for accumulating the (log) length of warnings and errors strings
	private int m_iLogLength;

	// Whether or not to show the code for the warning or error messages
	private boolean m_bShowCodeLinks;

	// Whether or not to show the log for the warning or error messages
	private boolean m_bShowLogLinks;

	/**
	 * Constructor accepting the run model, and indicating whether we're showing code and log links
	 * 
	 * @param mdlRun  The RunModel reporting the results
	 */
	public WarningsAndErrorsTab(RunModel mdlRun, boolean bShowCodeLinks, boolean bShowLogLinks) {
		this(mdlRun, null, bShowCodeLinks, bShowLogLinks);
	}

	/**
	 * Constructor accepting the run model and the validate model, and indicating whether we're showing code and log links
	 * 
	 * @param mdlRun  The RunModel reporting the status
	 * @param mdlValidate  The ValidateModel reporting the status
	 */
	public WarningsAndErrorsTab(RunModel
	                            mdlRun, ValidateModel mdlValidate, boolean bShowCodeLinks, boolean bShowLogLinks) {
		super(mdlRun, mdlValidate);
		this.setName(bundle.getString("WarningsAndErrorsTab.Name.txt"));
		m_bShowCodeLinks = bShowCodeLinks;
		m_bShowLogLinks = bShowLogLinks;
	}

	/**
	 * Initialize instance variables
	 */
	@Override
	protected void initialize() {
		super.initialize();

		m_lsrRun = createRunModelListener();
		m_mdlRun.addListener(m_lsrRun);

		// Without a validate model, no validate listener is created and only run events fill the
		// pane.
		if (m_mdlValidate != null) {
			m_lsrValidate = createValidateModelListener();
			m_mdlValidate.addListener(m_lsrValidate);
		}

		m_txtWarningsErrors = new WATextPane();
		m_txtWarningsErrors.setAutoSelect(false);
		// The pane must be non-editable for the HTML links to fire hyperlink events to the
		// listeners added through addHyperlinkListener.
		m_txtWarningsErrors.setEditable(false);
		m_txtWarningsErrors.setEditorKit(new HTMLEditorKit());
		m_scrWarningsErrors = new JScrollPane(m_txtWarningsErrors);
		m_scrWarningsErrors.setPreferredSize(new Dimension(200, 100));

		m_toolbar = WsUIUtilities.createToolBar();

		// Buttons
		m_btnPrint = WsUIUtilities.createFlatToolButton(createPrintAction());
	}

	/**
	 * Lay out the widgets
	 */
	@Override
	protected void layoutWidgets() {
		setLayout(new GridBagLayout());

		// Toolbar
		m_toolbar.add(m_btnPrint);
		add(m_toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		add(m_barCommon, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));

		// Warnings and errors
		add(m_scrWarningsErrors, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void saveSettingsAndCleanUp() {
		m_mdlRun.removeListener(m_lsrRun);
		if (m_mdlValidate != null && m_lsrValidate != null) {
			m_mdlValidate.removeListener(m_lsrValidate);
		}

		// Reset the EditorKit to the default
		m_txtWarningsErrors.setEditorKit(new StyledEditorKit());
	}

	/**
	 * Set which items selected in the job tree are selected
	 * 
	 * @param aObjects  The objects selected in the job tree
	 */
	public void setSelectedModelObjects(IObject[] aObjects) {
		setSelectionInProgress(true);

		// The array must not be null; null elements are skipped. Each scroll overrides the
		// previous one, so the last non-null object decides the final position.
		for (int iObject = 0; iObject < aObjects.length; iObject++) {
			if (aObjects[iObject] != null) {
				String key = String.valueOf(aObjects[iObject].hashCode());
				m_txtWarningsErrors.scrollToReference(key);
			}
		}

		setSelectionInProgress(false);
	}

	/**
	 * Clear out the contents
	 */
	public void clear() {
		m_sbWarningsErrors = new StringBuffer();
		// Resetting the buffer drops the messages of the previous run or validation before the new
		// segments are appended.
		m_txtWarningsErrors.setText("");
	}
	
	@Override
	protected void printTab() {
		String sAffiliateName = "";
		SimpleObject objRunAffiliate = m_mdlRun.getAffiliate();
		if (objRunAffiliate != null) {
			sAffiliateName = objRunAffiliate.getName();
		}
		// If the run model has no affiliate, an empty name is used in the print title.
		String sPrintTitle = bundle.formatString("WarningsAndErrorsTab.PrintTitle.fmt", sAffiliateName);
		printImpl(m_txtWarningsErrors, sPrintTitle);
	}

	/**
	 * Get the number of warnings
	 * 
	 * @return  The number of warnings
	 */
	public int getWarningCount() {
		return m_iWarnings;
	}

	/**
	 * Get the number of errors
	 * 
	 * @return  The number of errors
	 */
	public int getErrorCount() {
		return m_iErrors;
	}
	
	public void addHyperlinkListener(HyperlinkListener hl) {
		m_txtWarningsErrors.addHyperlinkListener(hl);
	}

	/**
	 * Create the RunModelListener for receiving events from the RunModel
	 * 
	 * @return A RunModelListener
	 */
	protected RunModelListener createRunModelListener() {
		return new cRunModelListener();
	}

	/**
	 * Create the ValidateModelListener for receiving events from the ValidateModel
	 * 
	 * @return A ValidateModelListener
	 */
	protected ValidateModelListener createValidateModelListener() {
		return new cValidateModelListener();
	}

	/**
	 * Concrete implementation of the RunModelListener, receiving events from the RunModel.
	 */
	private class cRunModelListener implements RunModelListener {
		// Keep track of the current segment node for showing the correct run status
		private int m_iCurrentNode;

		/**
		 * Do nothing because we only care about the results, not the run model itself
		 * 
		 * @see com.ralnoro.wadmin.run.RunModelListener#modelChanged(com.ralnoro.wadmin.run.RunModelEvent)
		 */
		public void modelChanged(RunModelEvent evt) {
			// Ignore run object events; look at run results events
		}

		/**
		 * Report the results of the run
		 * 
		 * @see com.ralnoro.wadmin.run.RunModelListener#runEventHappened(com.ralnoro.wadmin.run.RunEvent)
		 */
		public void runEventHappened(RunEvent evt) {
			// These events may be one of many types; pick only the warnings and errors events
			String sType = evt.getType();

			if ("RunStarted".equals(sType)) {
				// Reset the warnings and errors pane
				clear();
				// Starting at -1 makes the first SegmentCompleted event index 0.
				m_iCurrentNode = -1;
				m_bCurrentRunSuccessful = true;
				// Only one success flag can be set at a time, so updateWarningsAndErrorsText
				// reports the kind of run that started most recently.
				m_bCurrentValidateSuccessful = false;
				m_iWarnings = 0;
				m_iErrors = 0;
				m_iLogLength = 0;
			} else if ("SegmentCompleted".equals(sType)) {
				// Increase our counter
				m_iCurrentNode++;

				// Get the RunResults
				RunResults runResults = evt.getResults();

				// Get the model object
				IObject runObject = runResults.getModelObject();

				// Check to see if it's a failure before processing the warnings and errors
				int iRC = runResults.getStatus();
				// A run segment counts as failed for any status except 0 and 5, so status 5 adds
				// nothing to the pane and keeps the run successful. Validation at the matching
				// check accepts only 0.
				if (iRC != 0 && iRC != 5) {
					// Set a flag
					m_bCurrentRunSuccessful = false;

					String sObjectName;

					// Check to see if it's user-written code
					if (runObject instanceof IUserWrittenCodeContainer) {
						// User-written code in the first segment is labelled as pre-code and in
						// the last segment as post-code. With a single segment, index 0 matches
						// first, so it is labelled pre-code.
						if (m_iCurrentNode == 0) {
							sObjectName = bundle.getString("StatisticsTable.PreCode.txt");
						} else if (m_iCurrentNode == m_mdlRun.getCodeSegments().length - 1) {
							sObjectName = bundle.getString("StatisticsTable.PostCode.txt");
						} else {
							sObjectName = runObject.getName();
						}
					} else {
						// Just use the object name
						sObjectName = runObject.getName();
					}

					// This must be built before this segment's log length is added to
					// m_iLogLength, or the SELECT offsets would be shifted past the segment they
					// belong to.
					m_sbWarningsErrors.append(buildFormattedMessage(sObjectName, runObject,
					                                                runResults.getWarningsAndErrors(),
					                                                runResults.getWarningsAndErrorsStartLineNumbers(),
					                                                runResults.getWarningsAndErrorsStartIndexes(),
					                                                runResults.getWarningsAndErrorsEndIndexes()));
				}

				// Add to the total log length
				m_iLogLength += runResults.getLogLength();
			}
		}
	}

	/**
	 * Concrete implementation of the ValidateModelListener, receiving events from the ValidateModel.
	 */
	private class cValidateModelListener implements ValidateModelListener {
		// Keep track of the current segment node for showing the correct validate status
		private int m_iCurrentNode;

		/**
		 * Do nothing because we only care about the results, not the validate model itself
		 * 
		 * @see com.ralnoro.wadmin.validate.ValidateModelListener#modelChanged(com.ralnoro.wadmin.validate.ValidateModelEvent)
		 */
		public void modelChanged(ValidateModelEvent evt) {
			// Ignore validate object events; look at validate results events
		}

		/**
		 * Report the results of the validate
		 * 
		 * @see com.ralnoro.wadmin.validate.ValidateModelListener#validateEventHappened(com.ralnoro.wadmin.validate.ValidateEvent)
		 */
		public void validateEventHappened(ValidateEvent evt) {
			// These events may be one of many types; pick only the warnings and errors events
			String sType = evt.getType();

			if ("ValidateStarted".equals(sType)) {
				// Reset the warnings and errors pane
				clear();
				m_iCurrentNode = -1;
				m_bCurrentValidateSuccessful = true;
				m_bCurrentRunSuccessful = false;
				m_iWarnings = 0;
				m_iErrors = 0;
				m_iLogLength = 0;
			} else if ("SegmentCompleted".equals(sType)) {
				// Increase our counter
				m_iCurrentNode++;

				// Get the ValidateResults
				ValidateResults validateResults = evt.getResults();

				// Get the model object
				IObject validateObject = validateResults.getModelObject();

				// Check to see if it's a failure before processing the warnings and errors
				int iRC = validateResults.getStatus();
				if (iRC != 0) {
					// Set a flag
					m_bCurrentValidateSuccessful = false;

					String sObjectName;

					// Check to see if it's user-written code
					if (validateObject instanceof IUserWrittenCodeContainer) {
						if (m_iCurrentNode == 0) {
							sObjectName = bundle.getString("StatisticsTable.PreCode.txt");
						} else if (m_iCurrentNode == m_mdlValidate.getCodeSegments().length - 1) {
							sObjectName = bundle.getString("StatisticsTable.PostCode.txt");
						} else {
							sObjectName = validateObject.getName();
						}
					} else {
						// Just use the object name
						sObjectName = validateObject.getName();
					}

					m_sbWarningsErrors.append(buildFormattedMessage(sObjectName, validateObject,
					                                                validateResults.getWarningsAndErrors(),
					                                                validateResults.getWarningsAndErrorsStartLineNumbers(),
					                                                validateResults.getWarningsAndErrorsStartIndexes(),
					                                                validateResults.getWarningsAndErrorsEndIndexes()));
				}

				// Add to the total log length
				m_iLogLength += validateResults.getLogLength();
			}
		}
	}

	/**
	 * Update the warnings and errors text
	 */
	public void updateWarningsAndErrorsText() {
		// Check to see if we were successful or not
		if (m_bCurrentRunSuccessful) {
			// A success flag takes precedence over the accumulated text, so a fully successful run
			// shows only the success message.
			m_txtWarningsErrors.setText(bundle.getString("WarningsAndErrorsTab.RunSuccessful.txt"));
		} else if (m_bCurrentValidateSuccessful) {
			m_txtWarningsErrors.setText(bundle.getString("WarningsAndErrorsTab.ValidateSuccessful.txt"));
		} else {
			m_txtWarningsErrors.setText(m_sbWarningsErrors.toString());
		}

		// Reset the scroll to the top
		m_txtWarningsErrors.setCaretPosition(0);
	}

	/**
	 * Build the formatted message
	 * 
	 * @param sRunObjectName  The name of the run object
	 * @param runObject  The generic object (which is a model segment)
	 * @param warningAndErrorMessages  An array of all the warning, error, and other messages from the log
	 * @param warningAndErrorStartLineNumbers  The line numbers where the warnings and errors start 
	 * @param warningAndErrorStartIndexes  The string position indexes where the warnings and errors start
	 * @param warningAndErrorEndIndexes  The string position indexes where the warnings and errors end
	 * @return  A formatted message to display on the warnings and errors tab
	 */
	private String buildFormattedMessage(String sRunObjectName, IObject runObject, String[] warningAndErrorMessages, int[] warningAndErrorStartLineNumbers,
	                                     int[] warningAndErrorStartIndexes, int[] warningAndErrorEndIndexes) {
		// Get the max number of messages that we'll display
		int iMaxMessagesPerStep = Workspace.getWorkspace().getAppDefaultsFile().getPropertyInt(MAX_MESSAGES_KEY, DEFAULT_MAX_MESSAGES_PER_STEP);

		// The hash code is the key shared by the anchor, the SCROLL/CODE/LOG/PROPERTIES links and
		// setSelectedModelObjects, so all of them must derive it the same way.
		String sRunObjectID = String.valueOf(runObject.hashCode());

		StringBuffer sb = new StringBuffer();

		// Add the HTML anchor using the run segment hashcode as the reference
		sb.append("<a name=\"");
		sb.append(sRunObjectID);
		sb.append("\"></a>");

		// Check to see if it's a transform; if so, then prefix the node text with the image
		if (runObject instanceof ITransform) {
			// A transform type without an icon URL gets a header with no image.
			URL icon = AppIconFactory.getAppInstance().getIconURLForTransformation(((ITransform) runObject).getType());
			if (icon != null) {
				sb.append("<img src=\"");
				sb.append(icon);
				sb.append("\">&nbsp;");
			}
		}

		// Add the header with the name, and a hyperlink to the step in the tree
		sb.append("<a href=\"");
		// SCROLL is written as a literal here rather than as one of the LINKACTION constants.
		// Listeners must match this exact text.
		sb.append("SCROLL");
		sb.append(":");
		sb.append(sRunObjectID);
		sb.append("\">");
		sb.append(sRunObjectName);
		sb.append("</a><br>");

		// Get the message and the (error or warning) status
		if (warningAndErrorMessages != null) {
			// With no messages, the step still gets its header and the See links.
			for (int i = 0; i < warningAndErrorMessages.length; i++) {
				String sMessage = warningAndErrorMessages[i];
				
				// Check for error or warning message
				if (sMessage.indexOf(RunResults.ERRORS_TAG) == 0) {
					m_iErrors++;
	
					// Include the image if we are within the max
					if (i < iMaxMessagesPerStep) {
						sb.append("<img src=\"");
						sb.append(ERROR_ICON_URL);
						sb.append("\">&nbsp;");
					}
				} else if (sMessage.indexOf(RunResults.WARNINGS_TAG) == 0) {
					m_iWarnings++;
	
					// Include the image if we are within the max
					if (i < iMaxMessagesPerStep) {
						sb.append("<img src=\"");
						sb.append(WARNING_ICON_URL);
						sb.append("\">&nbsp;");	
					}
				}
	
				// Check to see if we can still add this
				if (i < iMaxMessagesPerStep) {
					// Build the hyperlink for showing the line number, selecting that line of text and identifying the log length
					if (m_bShowLogLinks) {
						// The three index arrays are read at the same position as the message, so
						// when log links are shown they must be at least as long as the message
						// array.
						sb.append("<a href=\"");
						sb.append(LINKACTION_SELECT);
						sb.append(":");
						// Start and end offsets are relative to this segment's own log, so the log
						// length of all earlier segments is added to point into the combined log.
						// For example, 1200 earlier characters and a message at 40..95 give
						// "SELECT:1240:1295".
						sb.append(warningAndErrorStartIndexes[i]  + m_iLogLength);
						sb.append(":");
						sb.append(warningAndErrorEndIndexes[i] + m_iLogLength);
						sb.append("\">");
						sb.append(bundle.formatString("WarningsAndErrorsTab.LineNumber.fmt", Integer.valueOf(warningAndErrorStartLineNumbers[i])));
						sb.append("</a> ");
					}
	
					// Display the message
					sb.append(sMessage);
					sb.append("<br><br>");
				} else if (i == iMaxMessagesPerStep) {			
					if (iMaxMessagesPerStep == 0) {
						sb.append(bundle.getString("WarningsAndErrorsTab.TooManyMessages.None.txt"));
					} else if (iMaxMessagesPerStep == 1) {
						sb.append(bundle.getString("WarningsAndErrorsTab.TooManyMessages.One.txt"));
					} else {
						sb.append(bundle.formatString("WarningsAndErrorsTab.TooManyMessages.Many.fmt.txt", Integer.toString(iMaxMessagesPerStep)));
					}
					sb.append("<br><br>");
				}
			}
		}

		// Give links to the user for viewing the code, the log, and launching the properties dialog
		sb.append("<b>");
		sb.append(bundle.getString("WarningsAndErrorsTab.See.txt"));
		// Each optional link closes itself and reopens an href, so the chain always ends with the
		// PROPERTIES link. Keep this order when adding or removing links.
		sb.append("</b> <a href=\"");
		if (m_bShowCodeLinks) {
			sb.append(LINKACTION_CODE);
			sb.append(":");
			sb.append(sRunObjectID);
			sb.append("\">");
			sb.append(bundle.getString("WarningsAndErrorsTab.Code.txt"));
			sb.append("</a> | <a href=\"");
		}
		if (m_bShowLogLinks) {
			sb.append(LINKACTION_LOG);
			sb.append(":");
			sb.append(sRunObjectID);
			sb.append("\">");
			sb.append(bundle.getString("WarningsAndErrorsTab.Log.txt"));
			sb.append("</a> | <a href=\"");
		}
		sb.append(LINKACTION_PROPERTIES);
		sb.append(":");
		sb.append(sRunObjectID);
		sb.append("\">");
		sb.append(bundle.getString("WarningsAndErrorsTab.Properties.txt"));
		sb.append("</a><br><br>");

		return sb.toString();
	}
}
