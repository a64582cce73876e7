package com.ralnoro.wadmin.run;

import com.ralnoro.wadmin.app.AppViewFactory;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractAction;
import com.ralnoro.workspace.WsPopupMenuRequestListener;
import com.ralnoro.workspace.WsTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*******************************************************************************
 * Panel showing the runtime status of jobs.
 ******************************************************************************/
public class RuntimeStatusPanel extends JPanel {
	private static final WAdminResource bundle = WAdminResource.getBundle(RuntimeStatusPanel.class);

	// The model for the runtime status table.
	private RuntimeStatusTableModel m_mdlJobStatus;

	private WsTable m_tblJobStatus;

	// Scroll pane the table to allow arbitrary sizing.
	private JScrollPane m_scrJobStatus;

	private WsAbstractAction m_actOpenJob;
	private WsAbstractAction m_actStopJobs;

	/***
	 * Constructs the Job Status Panel.
	 */
	public RuntimeStatusPanel() {
		super();
		initialize();
	}

	/***
	 * Initializes the Job Status Panel.
	 */
	protected void initialize() {
		createActions();
		createTableModel();
		createTable();
		// Actions are created first so the listeners installed by createTable never see null
		// actions. The table needs the model, so the model must exist before the table.
		layoutComponents();
	}

	/***
	 * Create the table model.
	 */
	private void createTableModel() {
		m_mdlJobStatus = new RuntimeStatusTableModel();
	}

	/***
	 * Create the table showing the runtime status.
	 */
	private void createTable() {
		m_tblJobStatus = new WsTable(m_mdlJobStatus);
		m_tblJobStatus.setEditable(false);
		m_tblJobStatus.setRowsReorderable(false);
		m_tblJobStatus.setColumnsReorderable(false);
		m_tblJobStatus.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		m_tblJobStatus.setNonEditableCellBackground(UIManager.getColor("TextField.inactiveBackground"));
		m_tblJobStatus.setCellSelectionEnabled(false);
		m_tblJobStatus.setRowSelectionAllowed(true);
		WsPopupMenuRequestListener lsnr = new TablePopupMenuRequestListener();
		m_tblJobStatus.setRowHeaderPopupMenuRequestListener(lsnr);
		m_tblJobStatus.setTablePopupMenuRequestListener(lsnr);
		m_tblJobStatus.setViewportPopupMenuRequestListener(lsnr);

		m_tblJobStatus.getRowModel().getSelectionModel().addListSelectionListener(new TableSelectionListener());

		// Scroll the job status table to allow arbitrary sizing.
		m_scrJobStatus = new JScrollPane(m_tblJobStatus);
	}

	/***
	 * Make the control appear on the panel.
	 */
	private void layoutComponents() {
		setLayout(new BorderLayout());
		add(m_scrJobStatus, BorderLayout.CENTER);
	}

	private void openJob() {
		// Row indexes from the view are converted to the model, because the table may show rows in
		// a different order.
		int iRow = m_tblJobStatus.convertRowIndexToModel(m_tblJobStatus.getSelectedRow());
		AppViewFactory.getInstance().showOpenView(m_mdlJobStatus.getRunModel(iRow).getAffiliate());
	}

	/** Stop the selected jobs after the user confirms. */
	private void stopJobs() {
		// Confirm that the user really wants to stop the job.
		int eAnswer = MessageUtil.displayMessage(bundle
				.getString("RuntimeStatusPanel.Message.ConfirmStop.txt"), bundle
				.getString("RuntimeStatusPanel.Message.ConfirmStop.Title.txt"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.ERROR_MESSAGE);
		// Only a Yes answer continues. Any other answer cancels without stopping anything.
		if (eAnswer != JOptionPane.YES_OPTION) {
			return;
		}

		// Iterate over all selected rows and stop the jobs.
		int[] aSelectedRows = m_tblJobStatus.getSelectedRowsFromSelectedCells();
		// The array is read as model indexes after this call, so the conversion is expected to
		// write into the same array.
		m_tblJobStatus.convertRowIndexesToModel(aSelectedRows);
		for (int iRow = 0; iRow < aSelectedRows.length; iRow++) {
			m_mdlJobStatus.getRunModel(aSelectedRows[iRow]).stop();
		}
	}

	/***
	 * Create the actions used in this dialog.
	 */
	private void createActions() {
		m_actOpenJob = new OpenJobAction();
		m_actStopJobs = new StopJobsAction();
	}

	/*******************************************************************************
	 * Open a job for editing action.
	 ******************************************************************************/
	private class OpenJobAction extends WsAbstractAction {
		public OpenJobAction() {
			super(bundle, "RuntimeStatusPanel.Action.OpenJob", STYLE_MENU);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			openJob();
		}
	}

	/*******************************************************************************
	 * Stop the selected jobs action.
	 ******************************************************************************/
	private class StopJobsAction extends WsAbstractAction {
		public StopJobsAction() {
			super(bundle, "RuntimeStatusPanel.Action.StopJobs", STYLE_MENU);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			stopJobs();
		}
	}

	/*******************************************************************************
	 * Updates the actions' enabled state based on the current selection.
	 ******************************************************************************/
	private void updateActions() {
		// Open needs exactly one selected row. Stop needs at least one selected row, and every
		// selected row must have run state 1. For example, two selected rows with run state 1
		// enable stop but leave open disabled.
		boolean bOneRowSelected = false;
		boolean bAllJobsRunning = false;

		// Check whether all selected rows are running jobs.
		int[] aSelectedRows = m_tblJobStatus.getSelectedRowsFromSelectedCells();
		bOneRowSelected = (aSelectedRows.length == 1);
		// Starts true only when something is selected, so an empty selection never enables stop.
		bAllJobsRunning = (aSelectedRows.length > 0);
		m_tblJobStatus.convertRowIndexesToModel(aSelectedRows);
		for (int iRow = 0; iRow < aSelectedRows.length; iRow++) {
			if (m_mdlJobStatus.getRunModel(aSelectedRows[iRow]).getRunState() != 1) {
				// If any row is not a running job, the stop action is disabled.
				bAllJobsRunning = false;
				break;
			}
		}

		m_actOpenJob.setEnabled(bOneRowSelected);
		// Both actions share one enabled state, which the popup menu items and any other users of
		// the actions pick up.
		m_actStopJobs.setEnabled(bAllJobsRunning);
	}

	private class TableSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			updateActions();
		}
	}

	private class TablePopupMenuRequestListener implements WsPopupMenuRequestListener {
		@Override
		public void popupMenuRequested(MouseEvent evt) {
			// Update the actions so that the menu options appear appropriately.
			updateActions();

			// Create the menu using the open and stop actions.
			JPopupMenu mnuPopup = new JPopupMenu();
			mnuPopup.add(new JMenuItem(m_actOpenJob));
			mnuPopup.add(new JMenuItem(m_actStopJobs));

			mnuPopup.show((Component)evt.getSource(), evt.getX(), evt.getY());
		}
	}
}
