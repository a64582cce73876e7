package com.ralnoro.wadmin.run;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractTableColumn;
import com.ralnoro.workspace.WsAbstractTableModel;
import com.ralnoro.workspace.WsStringTableColumn;

/**
 * The rows of the runtime status panel: the job runs of the session, in the order they started,
 * each with its job and its state (ready, running, completed), which the row follows. A run
 * joins when it starts (RunModel.run).
 */
public class RuntimeStatusTableModel extends WsAbstractTableModel
{
    private static final WAdminResource bundle = WAdminResource.getBundle(RuntimeStatusTableModel.class);

    /** The session's runs (RunModel), in the order they started. */
    private static final List s_lRuns = new ArrayList();
    /** The open tables (weakly held RuntimeStatusTableModels). */
    private static final List s_lTables = new ArrayList();

    /** This table's runs, row by row. */
    private final List m_lRuns = new ArrayList();
    private final RunModelListener m_lsnrRun = new RunListener();

    public RuntimeStatusTableModel()
    {
        m_aColumns = new WsAbstractTableColumn[] {
            new WsStringTableColumn(0, bundle.getString("RuntimeStatusTableModel.Job.txt"), 250),
            new WsStringTableColumn(1, bundle.getString("RuntimeStatusTableModel.State.txt"), 100) };
        synchronized (RuntimeStatusTableModel.class)
        {
            for (Iterator it = s_lRuns.iterator(); it.hasNext();)
                addRun((RunModel) it.next());
            s_lTables.add(new WeakReference(this));
        }
    }

    /** A run started: it joins the session's runs and every open table (once). */
    static synchronized void runStarted(final RunModel run)
    {
        if (s_lRuns.contains(run))
            return;
        s_lRuns.add(run);
        for (Iterator it = s_lTables.iterator(); it.hasNext();)
        {
            final RuntimeStatusTableModel table = (RuntimeStatusTableModel) ((WeakReference) it.next()).get();
            if (table == null)
                it.remove();
            else
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        table.addRun(run);
                    }
                });
        }
    }

    private void addRun(RunModel run)
    {
        m_lRuns.add(run);
        run.addListener(m_lsnrRun);
        insertRow(m_lData.size() - 1, new ArrayList(Arrays.asList(new Object[] { run.getJob().getName(), stateText(run) })));
    }

    /** The run of the row (model index). */
    public RunModel getRunModel(int iRow)
    {
        return (RunModel) m_lRuns.get(iRow);
    }

    private static String stateText(RunModel run)
    {
        switch (run.getRunState())
        {
            case RunModel.RUNNING:
                return bundle.getString("RuntimeStatusTableModel.Running.txt");
            case RunModel.COMPLETED:
                return bundle.getString("RuntimeStatusTableModel.Completed.txt");
            default:
                return bundle.getString("RuntimeStatusTableModel.Ready.txt");
        }
    }

    /** A run's row shows its new state. */
    private class RunListener implements RunModelListener
    {
        public void modelChanged(final RunModelEvent ev)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    int iRow = m_lRuns.indexOf(ev.getSource());
                    if (iRow >= 0)
                        setValueAt(stateText((RunModel) ev.getSource()), iRow, 1);
                }
            });
        }

        public void runEventHappened(RunEvent ev)
        {
        }
    }
}
