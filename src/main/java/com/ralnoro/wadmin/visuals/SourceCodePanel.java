/*
 * Edits where a piece of source is kept, as one of three kinds of Text: a File (the path field), a
 * TextStore (the name and description fields), or any other Text, which is treated as a catalog
 * entry whose name is library.catalog.entry and whose description is the host. getSourceTypeEnum
 * picks the kind from the Text's class, or from which fields are filled when there is no Text.
 * showFields hides every row that does not belong to that kind. moveDataToView fills the fields
 * from the Text, and moveDataToStore writes them back, first creating a File or TextStore when the
 * panel has no Text yet.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.File;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Report;
import com.ralnoro.metadata.remote.Text;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Where a piece of source (a report, code) is kept, as its location Text in the repository: a
 * file (its path), an entry of a SAS catalog on a host (the Text's name is
 * library.catalog.entry, its description the host) or text stored in the repository (name and
 * description). The kind follows the Text object given; without one, a path entered makes a
 * new file and a name new stored text, in the store of the report the panel is on.
 */
public class SourceCodePanel extends WAPanel {
	private static WAdminResource bundle = WAdminResource.getBundle(SourceCodePanel.class);

	/** The kinds of location (getSourceTypeEnum). */
	public static final int NONE = 0;
	public static final int FILE = 1;
	/**
	 * SAS is reported only for a Text that is neither a File nor a TextStore; without a Text the
	 * kind is FILE, METADATA or NONE.
	 */
	public static final int SAS = 2;
	public static final int METADATA = 3;

	/**
	 * The location being edited; it stays null until setMetadataObject or moveDataToStore supplies
	 * one.
	 */
	private Text m_text;
	final WATextField m_tfPath = new WATextField();
	private final WATextField m_tfHost = new WATextField();
	private final WATextField m_tfLibrary = new WATextField();
	private final WATextField m_tfCatalog = new WATextField();
	private final WATextField m_tfCatEntry = new WATextField();
	final WATextField m_tfName = new WATextField();
	private final WATextField m_tfDesc = new WATextField();
	private final JLabel m_lblType = new JLabel();

	public SourceCodePanel() {
		setLayout(new GridBagLayout());
		// The type label is the first component added, so it has index 0, and showFields skips it
		// by starting its loop at 1.
		add(m_lblType, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
		// Rows are numbered by gridy: 1 is the path, 2 to 5 are the catalog entry, and 6 and 7 are
		// the stored text. showFields relies on these numbers.
		row(1, "RemoteFilePanel.lblPath.txt", m_tfPath);
		row(2, "SourceCodePanel.lblHost.txt", m_tfHost);
		row(3, "SourceCodePanel.lblLibrary.txt", m_tfLibrary);
		row(4, "SourceCodePanel.lblCatalog.txt", m_tfCatalog);
		row(5, "SourceCodePanel.lblCatEntry.txt", m_tfCatEntry);
		row(6, "SourceCodePanel.lblName.txt", m_tfName);
		row(7, "SourceCodePanel.lblDesc.txt", m_tfDesc);
		showFields();
	}

	private void row(int y, String sKey, WATextField tf) {
		JLabel lbl = new JLabel(bundle.getString(sKey));
		lbl.setLabelFor(tf);
		add(lbl, new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 2, 5), 0, 0));
		add(tf, new GridBagConstraints(1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 2, 0), 0, 0));
		listenForDataChangesTo(tf);
	}

	private void showFields() {
		int type = getSourceTypeEnum();
		for (int i = 1; i < getComponentCount(); i++) {
			int y = ((GridBagLayout) getLayout()).getConstraints(getComponent(i)).gridy;
			// A row's label and field share the same gridy, so both are shown or hidden together.
			// With NONE, the path row and the stored-text rows stay visible so that either can be
			// filled in. A File shows only row 1, and a catalog entry shows rows 2 to 5.
			getComponent(i).setVisible(type == NONE ? y == 1 || y >= 6 : type == FILE ? y == 1 : type == SAS ? y >= 2 && y <= 5 : y >= 6);
		}
		m_lblType.setText(getSourceType());
	}

	public void setMetadataObject(Text text) {
		m_text = text;
		showFields();
	}

	/** The location Text (null when none was given). */
	public Text getTextObject() {
		return m_text;
	}

	public int getSourceTypeEnum() {
		// Without a Text, a typed path wins over a typed name: path "a.sas" with name "x" gives
		// FILE. A name alone gives METADATA, and neither gives NONE.
		return m_text == null ? (getPath().length() > 0 ? FILE : getMetaName().length() > 0 ? METADATA : NONE)
				: m_text instanceof File ? FILE : m_text instanceof TextStore ? METADATA : SAS;
	}

	public String getSourceType() {
		// Builds the resource key from the kind's number; for example, SAS gives
		// "SourceCodePanel.Type2.txt".
		return bundle.getString("SourceCodePanel.Type" + getSourceTypeEnum() + ".txt");
	}

	public String getPath() {
		return m_tfPath.getText().trim();
	}

	public String getSASHostLoc() {
		return m_tfHost.getText().trim();
	}

	public String getLibrary() {
		return m_tfLibrary.getText().trim();
	}

	public String getCatalog() {
		return m_tfCatalog.getText().trim();
	}

	public String getCatEntry() {
		return m_tfCatEntry.getText().trim();
	}

	public String getMetaName() {
		return m_tfName.getText().trim();
	}

	public String getMetaDesc() {
		// Unlike the other getters, this returns the description as typed, without trimming.
		return m_tfDesc.getText();
	}

	public void setEditable(boolean bEditable) {
		super.setEditable(bEditable);
		WATextField[] a = { m_tfPath, m_tfHost, m_tfLibrary, m_tfCatalog, m_tfCatEntry, m_tfName, m_tfDesc };
		for (int i = 0; i < a.length; i++)
			a[i].setEditable(bEditable);
	}

	/** A file needs its path, a catalog entry its library, catalog and entry, stored text its name. */
	public boolean validateData() {
		int type = getSourceTypeEnum();
		boolean ok = type == FILE ? getPath().length() > 0
				: type == SAS ? getLibrary().length() > 0 && getCatalog().length() > 0 && getCatEntry().length() > 0
				: type != METADATA || getMetaName().length() > 0;
		if (!ok)
			MessageUtil.displayMessage(bundle.getString("SourceCodePanel.Incomplete.txt"), JOptionPane.ERROR_MESSAGE);
		return ok;
	}

	public void moveDataToView() throws MdException, RemoteException {
		if (m_text instanceof File) {
			m_tfPath.setText(((File) m_text).getFileName());
		} else if (m_text instanceof TextStore) {
			m_tfName.setText(m_text.getName());
			m_tfDesc.setText(m_text.getDesc());
		} else if (m_text != null) {
			// The two appended dots and the limit of -1 keep empty trailing parts, so the array
			// always has at least three entries. "work.src" becomes "work", "src" and "", which
			// leaves the entry field empty. "a.b.c.d" puts "c" in the entry and drops "d".
			String[] a = (m_text.getName() + "..").split("\\.", -1);
			m_tfLibrary.setText(a[0]);
			m_tfCatalog.setText(a[1]);
			m_tfCatEntry.setText(a[2]);
			m_tfHost.setText(m_text.getDesc());
		} else {
			// Without a Text, only the path, name and description are cleared; the catalog fields
			// keep whatever they held.
			m_tfPath.setText("");
			m_tfName.setText("");
			m_tfDesc.setText("");
		}
		// Refreshing afterwards makes the visible rows follow the filled fields when there is no
		// Text.
		showFields();
	}

	public void moveDataToStore() throws MdException, RemoteException {
		if (m_text == null && getSourceTypeEnum() != NONE) {
			// Needs a ReportPanel among this panel's ancestors, because the new object is created
			// in that report's object store and repository.
			Report report = ((ReportPanel) SwingUtilities.getAncestorOfClass(ReportPanel.class, this)).m_metadata;
			// The kind cannot be SAS without a Text, so a new object is always a File or a
			// TextStore. It is created with an empty name, which the branches below then set.
			m_text = (Text) Workspace.getMdFactory().createComplexMetadataObject(report.getObjectStore(),
					"", getSourceTypeEnum() == FILE ? "File" : "TextStore", report.getRepositoryID());
		}
		if (m_text instanceof File) {
			((File) m_text).setFileName(getPath());
		} else if (m_text instanceof TextStore) {
			m_text.setName(getMetaName());
			m_text.setDesc(getMetaDesc());
		} else if (m_text != null) {
			// The parts are joined back with dots: library "work", catalog "src" and entry "prog"
			// give "work.src.prog", which moveDataToView splits again.
			m_text.setName(getLibrary() + "." + getCatalog() + "." + getCatEntry());
			m_text.setDesc(getSASHostLoc());
		}
	}
}
