package com.ralnoro.wadmin.run;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.wadmin.visuals.common.CodeGenerationEnvironmentFactory;
import com.ralnoro.wadmin.visuals.common.ModelUIUtilities;
import com.ralnoro.workspace.WsAppServer;
import com.ralnoro.workspace.models.SimpleObject;

/**
 * Runs a job on an application server: the job's code, segment by segment (pre-code, each
 * step, post-code), goes to the server, and each segment's log is parsed into its results
 * (status, errors and warnings). Listeners hear when the run starts, as each segment completes,
 * and when it ends; stop makes the segments not yet sent end as stopped.
 */
public class RunModel
{
    /** Run states: not run yet, running, run. */
    public static final int READY = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETED = 2;

    private final IJob m_job;
    private WsAppServer m_server;
    private int m_eState = READY;
    private ICodeSegment[] m_aSegments = new ICodeSegment[0];
    private RunResults[] m_aResults = new RunResults[0];
    private final List m_lListeners = new ArrayList();
    private volatile boolean m_bStop;

    public RunModel(IJob job)
    {
        m_job = job;
    }

    public IJob getJob()
    {
        return m_job;
    }

    /** The object the run belongs to (its job), as the workspace shows it. */
    public SimpleObject getAffiliate()
    {
        return m_job instanceof SimpleObject ? (SimpleObject) m_job : null;
    }

    /** The server the job runs on (null: the default application server). */
    public void setAppServer(WsAppServer server)
    {
        m_server = server;
    }

    public int getRunState()
    {
        return m_eState;
    }

    /** The code segments of the last run. */
    public ICodeSegment[] getCodeSegments()
    {
        return m_aSegments;
    }

    /** The results of the last run's segments, in order. */
    public RunResults[] getResults()
    {
        return m_aResults;
    }

    public synchronized void addListener(RunModelListener lsnr)
    {
        m_lListeners.add(lsnr);
    }

    public synchronized void removeListener(RunModelListener lsnr)
    {
        m_lListeners.remove(lsnr);
    }

    /** Asks the running job to stop: the segments not yet sent are not run. */
    public void stop()
    {
        m_bStop = true;
    }

    /**
     * Runs the job (on the calling thread). A job whose code cannot be generated, or a server
     * that cannot be reached, ends the run with one aborted segment holding the error.
     */
    public void run()
    {
        run(null);
    }

    /** Runs the given steps of the job in their order (null: the whole job), as run() runs the job. */
    public void run(ITransform[] aTransforms)
    {
        m_bStop = false;
        RuntimeStatusTableModel.runStarted(this);
        setState(RUNNING);
        fireRunEvent(RunEvent.RUN_STARTED, null);
        List lResults = new ArrayList();
        WsAppServer server = m_server;
        try
        {
            if (server == null)
                server = WsAppServer.createDefaultAppServer();
            // the code is generated for the server it runs on (its name and options head the code)
            ICodeGenerationEnvironment env = CodeGenerationEnvironmentFactory.getInstance().createCodeGenerationEnvironment(
                m_job, ModelUIUtilities.getServerForAppServer(m_job.getModel(), server));
            m_aSegments = aTransforms == null ? m_job.getCodeSegments(env) : getCodeSegments(env, aTransforms);
            for (int i = 0; i < m_aSegments.length; i++)
            {
                RunResults results = new RunResults();
                results.setModelObject(m_aSegments[i].getModelObject());
                results.setStartTime(System.currentTimeMillis());
                if (m_bStop)
                {
                    results.setLog(toLog(""));
                    results.setStatus(RunResults.STOPPED);
                }
                else
                {
                    results.setLog(toLog(server.submitSASCode(m_aSegments[i].getGeneratedCode().toString())));
                    results.parseLog();
                }
                results.setStopTime(System.currentTimeMillis());
                lResults.add(results);
                fireRunEvent(RunEvent.SEGMENT_COMPLETED, results);
            }
        }
        catch (Exception ex)
        {
            RunResults results = new RunResults();
            results.setModelObject(m_job);
            results.setLog(toLog("ERROR: " + ex.getLocalizedMessage()));
            results.parseLog();
            results.setStatus(RunResults.ABORTED);
            lResults.add(results);
            fireRunEvent(RunEvent.SEGMENT_COMPLETED, results);
        }
        finally
        {
            if (server != null && server != m_server)
                server.dispose();
        }
        m_aResults = (RunResults[]) lResults.toArray(new RunResults[lResults.size()]);
        fireRunEvent(RunEvent.RUN_COMPLETED, null);
        setState(COMPLETED);
    }

    /** The job's pre-code, the steps' code and the job's post-code (those there are). */
    private ICodeSegment[] getCodeSegments(ICodeGenerationEnvironment env, ITransform[] aTransforms) throws Exception
    {
        List lSegments = new ArrayList();
        lSegments.add(m_job.getPreJobCode(env));
        lSegments.addAll(Arrays.asList(m_job.getTransformCodeSegments(env, aTransforms)));
        lSegments.add(m_job.getPostJobCode(env));
        lSegments.removeAll(Collections.singleton(null));
        return (ICodeSegment[]) lSegments.toArray(new ICodeSegment[lSegments.size()]);
    }

    /** The log's lines with their types (6 error, 7 warning, 2 other lines). */
    static LogListHolder toLog(String sLog)
    {
        String[] aLines = sLog.split("\r?\n", -1);
        Integer[] aTypes = new Integer[aLines.length];
        for (int i = 0; i < aLines.length; i++)
            aTypes[i] = Integer.valueOf(aLines[i].startsWith("ERROR") ? 6 : aLines[i].startsWith("WARNING") ? 7 : 2);
        return new LogListHolder(aLines, aTypes);
    }

    private void setState(int eState)
    {
        m_eState = eState;
        RunModelEvent ev = new RunModelEvent(this, RunModelEvent.RUN_STATE_CHANGED);
        Object[] a;
        synchronized (this)
        {
            a = m_lListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            ((RunModelListener) a[i]).modelChanged(ev);
    }

    private void fireRunEvent(String sType, RunResults results)
    {
        RunEvent ev = new RunEvent(this, sType, results);
        Object[] a;
        synchronized (this)
        {
            a = m_lListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            ((RunModelListener) a[i]).runEventHappened(ev);
    }
}
