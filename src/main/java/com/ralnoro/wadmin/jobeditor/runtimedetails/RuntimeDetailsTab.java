package com.ralnoro.wadmin.jobeditor.runtimedetails;

import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.run.RunModel;
import com.ralnoro.wadmin.validate.ValidateModel;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

/**
 * A tab of a job's run details: it follows the job's run model (and validate model, when given),
 * has a tool bar of its own and the common one (print), and prints what it shows.
 */
public abstract class RuntimeDetailsTab extends WAPanel {
	private static WAdminResource bundle = WAdminResource.getBundle(RuntimeDetailsTab.class);

	/** The images the tabs put before error and warning messages (HTML img sources). */
	protected static final URL ERROR_ICON_URL = bundle.getIconURL("RuntimeDetailsTab.Error.image");
	protected static final URL WARNING_ICON_URL = bundle.getIconURL("RuntimeDetailsTab.Warning.image");

	protected RunModel m_mdlRun;
	protected ValidateModel m_mdlValidate;

	/** The tool bar of the actions every tab has (print). */
	protected JToolBar m_barCommon;
	protected JButton m_btnPrint;

	// Whether the tab itself is changing the selection (so it does not answer its own change)
	private boolean m_bSelectionInProgress;

	protected RuntimeDetailsTab(RunModel mdlRun, ValidateModel mdlValidate) {
		m_mdlRun = mdlRun;
		m_mdlValidate = mdlValidate;
		initialize();
		layoutWidgets();
	}

	@Override
	protected void initialize() {
		m_barCommon = WsUIUtilities.createToolBar();
	}

	/** Prints what the tab shows. */
	protected abstract void printTab();

	/** The action printing the tab. */
	protected Action createPrintAction() {
		Action act = new AbstractAction(bundle.getString("RuntimeDetailsTab.Print.txt"),
				AppIconFactory.getInstance().getIconForAction("Common:Print")) {
			public void actionPerformed(ActionEvent e) {
				printTab();
			}
		};
		act.putValue(Action.SHORT_DESCRIPTION, bundle.getString("RuntimeDetailsTab.Print.tip"));
		return act;
	}

	/** Prints the text with the title as its page header. */
	protected void printImpl(JTextComponent txt, String sTitle) {
		try {
			txt.print(new MessageFormat(sTitle.replace("'", "''")), null);
		} catch (PrinterException ex) {
			MessageUtil.displayMessage(bundle.formatString("RuntimeDetailsTab.PrintFailed.fmt", ex.getLocalizedMessage()), JOptionPane.ERROR_MESSAGE);
		}
	}

	public boolean isSelectionInProgress() {
		return m_bSelectionInProgress;
	}

	protected void setSelectionInProgress(boolean b) {
		m_bSelectionInProgress = b;
	}
}
