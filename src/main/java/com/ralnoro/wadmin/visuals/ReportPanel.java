package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Report;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * This panel should be displayed by anything that wants to allow
 * users to edit report metadata.
 * 
 */
public class ReportPanel extends WAPanel {
	protected JLabel m_lblReportType;

	protected WATextField m_tfReportType;

	protected SourceCodePanel m_pnlLocation;

	protected boolean m_bEditable = true;

	protected Report m_metadata;

	private static WAdminResource bundle = WAdminResource.getBundle(ReportPanel.class);

	/**
	 * Creates the panel for the given Report object.
	 * 
	 * @param inReport The Report object this panel should display
	 */
	public ReportPanel(Report inReport) {
		// The no-argument constructor builds and lays out all widgets first, and only then is the
		// report stored. So nothing during construction can rely on m_metadata.
		this();
		m_metadata = inReport;
	}

	/**
	 * Public constructor--this class is reusable, subject to the condition
	 * that it must have a Report passed into it.  It simply isn't useful
	 * without it.
	 */
	public ReportPanel() {
		// initialize must run before layoutWidgets, because layoutWidgets adds the fields that
		// initialize creates.
		super();
		initialize();
		layoutWidgets();
	}

	/**
	 * Instantiate all child widgets
	 */
	protected void initialize() {
		// Report type text box
		m_lblReportType = new JLabel(bundle.getString("ReportPanel.lblReportType.txt"));
		// Only the first character of the mnemonic resource is used.
		m_lblReportType.setDisplayedMnemonic(bundle.getString("ReportPanel.lblReportType.mnem").charAt(0));
		m_tfReportType = new WATextField();
		m_lblReportType.setLabelFor(m_tfReportType);
		// Edits in the report type field are recorded with the panel's undo manager.
		m_tfReportType.getDocument().addUndoableEditListener(new DocUndoableEditListener());
		listenForDataChangesTo(m_tfReportType);
		m_tfReportType.setToolTipText(bundle.getString("ReportPanel.tfReportType.ToolTip.txt"));

		// Report source code panel
		m_pnlLocation = new SourceCodePanel();
	}

	/**
	 * Place all widgets in this object's layout
	 */
	protected void layoutWidgets() {
		
		// Create the border panel to store the source code panel
		WAPanel pnlBorder = new WAPanel();
		pnlBorder.setBorder(BorderFactory.createTitledBorder(bundle.getString("ReportPanel.LocationBorder.txt")));
		pnlBorder.setLayout(new GridBagLayout());
		pnlBorder.add(m_pnlLocation, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		// Place widgets in the default panel
		setLayout(new GridBagLayout());
		// Labels
		add(m_lblReportType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 5), 0, 0));
		// Fields
		add(m_tfReportType, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 10, 0), 0, 0));
		// Panels
		add(pnlBorder, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

	}

	/**
	 * Go through all fields and verify that they look okay
	 * 
	 * @return true to continue, false otherwise
	 */
	public boolean validateData() {
		return (m_pnlLocation.validateData());
	}

	/**
	 * Perform data exchange between the panel and a Metadata object
	 * 
	 * @param saveToModel true to copy data to the object, false to copy data from the object
	 * @return true to continue, false to abort
	 */
	public boolean doDataExchange(boolean saveToModel) throws MdException, RemoteException {
		// Every failure, including the declared MdException and RemoteException, is logged and
		// turned into a false return. Callers never see these exceptions.
		try {
			// Copy from the panel to the objects
			if (saveToModel) {
				// Copy the source code location to the location text association
				// We explicitly call the doDataExchange method, so that we will set
				// the new values into the text objects before trying to flush the list.
				m_pnlLocation.doDataExchange(true);
				AssociationList alReportLocations = m_metadata.getReportLocations();
				// After this step the list holds at most one entry, the location panel's Text, and
				// no entry when that Text is null.
				alReportLocations.flushAll();
				Text mdText = m_pnlLocation.getTextObject();
				if (mdText!=null) alReportLocations.add(mdText);
				alReportLocations.setState(16);
				// Copy the other data to the object
				m_metadata.setReportType(m_tfReportType.getText());
				
				// Retrieve data from objects by refresh
			} else {
				m_tfReportType.setText(m_metadata.getReportType());
				// Only the first location is shown
				AssociationList al = m_metadata.getReportLocations();
				// Only the first report location is loaded. A report with no locations clears the
				// location panel's current object, and its doDataExchange(false) still
				// runs.
				if (al.size()>0) {
					m_pnlLocation.setMetadataObject((Text)al.get(0));
				} else {
					m_pnlLocation.setMetadataObject((Text)null);
				}
				m_pnlLocation.doDataExchange(false);
			}

			return true;
		} catch (Exception e) {
			Workspace.getDefaultLogger().error("", e);
			return false;
		}
	}

	/**
	 * Set the editable status of the ReportPanel
	 */
	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		m_tfReportType.setEditable(bEditable);
		m_pnlLocation.setEditable(bEditable);
		// This mirrors the last value passed in. It starts as true.
		m_bEditable = bEditable;
	}
	
	/**
	 * Sets the initial Report metadata object
	 * 
	 * @param inReport The Report this ReportPanel should work with
	 */
	public void setMetadataObject(Report inReport) {
		// This only replaces the reference. The fields keep their old values until
		// doDataExchange(false) is called.
		m_metadata = inReport;
	}
	
	/////////////////////////////////////////////////////////////////////
	//// TRANSLATED DATA ACCESSOR METHODS
	////	(These methods handle mostly
	///		calculations and retrieval methods)
	////////////////////////////////////////////////////////////////////
	
	/**
	 * Get the report type as entered by the user
	 * 
	 * @return Report type
	 */
	public String getReportType() {
		return m_tfReportType.getText();
	}
	
	/**
	 * Gets the underlying storage source for the report object.
	 *
	 * @return Description of the selected storage source
	 */
	public String getReportObjectType() {
		return m_pnlLocation.getSourceType();
	}
	
	/**
	 * Returns information about the report object's location.
	 * 
	 * @return Text describing the report object's location
	 */
	public String getReportObjectInfo() {
		// These values are compared against getSourceTypeEnum. Any other value returns just the
		// header line. For example, type 1 gives the LocationInfo text, a newline, five spaces,
		// the path label, two spaces and the path.
		int FileSourceType = 1;
		int SASSourceType = 2;
		int MetaSourceType = 3;
		// Run through all types of report source
		String strInfo = bundle.getString("ReportPanel.LocationInfo.txt") + "\n     ";
		int iSourceType = m_pnlLocation.getSourceTypeEnum();
		if (iSourceType==FileSourceType) {
			// Path:  %s
			strInfo += bundle.getString("RemoteFilePanel.lblPath.txt") + "  "
				+ m_pnlLocation.getPath();
		} else if (iSourceType==SASSourceType) {
			// Host:  %s\nLibrary:  %s\nCatalog:  %s\nCat Entry:  %s
			strInfo += bundle.getString("SourceCodePanel.lblHost.txt") + "  "
				+ m_pnlLocation.getSASHostLoc() + "\n     "
				+ bundle.getString("SourceCodePanel.lblLibrary.txt") + "  "
				+ m_pnlLocation.getLibrary() + "\n     "
				+ bundle.getString("SourceCodePanel.lblCatalog.txt") + "  "
				+ m_pnlLocation.getCatalog() + "\n     "
				+ bundle.getString("SourceCodePanel.lblCatEntry.txt") + "  "
				+ m_pnlLocation.getCatEntry();
		} else if (iSourceType==MetaSourceType) {
			// Name:  %s\nDescription:  %s
			strInfo += bundle.getString("SourceCodePanel.lblName.txt") + "  "
				+ m_pnlLocation.getMetaName() + "\n     "
				+ bundle.getString("SourceCodePanel.lblDesc.txt") + "  "
				+ m_pnlLocation.getMetaDesc();
		}
		
		return strInfo;
	}

	/**
	 * Inner class for undo event management.
	 */
	class DocUndoableEditListener implements UndoableEditListener {
	    /**
	     * Each edit is handed to the undo manager of the enclosing panel.
	     */
	    public void undoableEditHappened(UndoableEditEvent e) {
	        //Remember the edit
	    	getWAUndoManager().addEdit(e.getEdit());
	    }
	}

}
