/*
 * Runs a validation pass over a job and reports it to listeners. validate moves the state to
 * VALIDATING, fires a start event and asks the job for its code segments through a code generation
 * environment. It builds one results object per segment from the incompleteness reasons of the
 * segment's model object. Then it fires the end event and moves to COMPLETED. Listeners are copied
 * under the model's lock before each notification, so the list may change while they are being
 * told.
 */
package com.ralnoro.wadmin.validate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ralnoro.editor.LogListHolder;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.wadmin.visuals.common.CodeGenerationEnvironmentFactory;
import com.ralnoro.wadmin.visuals.common.ModelUIUtilities;
import com.ralnoro.workspace.WsAppServer;

/**
 * Validates a job without running it: its code is generated segment by segment, and each
 * segment's object that is not complete gets an error for each reason; a job whose code cannot
 * be generated gets one segment holding the error. Listeners hear when validation starts, as
 * each segment is checked, and when it ends.
 */
public class ValidateModel
{
    /** Validate states: not validated yet, validating, validated. */
    public static final int READY = 0;
    public static final int VALIDATING = 1;
    public static final int COMPLETED = 2;

    private final IJob m_job;
    private int m_eState = READY;
    /**
     * Empty until the first validation, and kept from the previous run if generating the segments
     * throws.
     */
    private ICodeSegment[] m_aSegments = new ICodeSegment[0];
    private final List m_lListeners = new ArrayList();

    public ValidateModel(IJob job)
    {
        m_job = job;
    }

    public int getValidateState()
    {
        return m_eState;
    }

    /** The code segments of the last validation. */
    public ICodeSegment[] getCodeSegments()
    {
        return m_aSegments;
    }

    public synchronized void addListener(ValidateModelListener lsnr)
    {
        m_lListeners.add(lsnr);
    }

    public synchronized void removeListener(ValidateModelListener lsnr)
    {
        m_lListeners.remove(lsnr);
    }

    /** Validates the job (on the calling thread). */
    public void validate()
    {
        // The state change comes before the start event, and the completion event before the final
        // state change, so VALIDATING and COMPLETED bracket all events.
        setState(VALIDATING);
        fireEvent(ValidateEvent.VALIDATE_STARTED, null);
        try
        {
            // The server is looked up for the job's model with no application server given; a
            // failure here or in any segment jumps to the catch and skips the remaining segments.
            m_aSegments = m_job.getCodeSegments(CodeGenerationEnvironmentFactory.getInstance().createCodeGenerationEnvironment(
                m_job, ModelUIUtilities.getServerForAppServer(m_job.getModel(), (WsAppServer) null)));
            for (int i = 0; i < m_aSegments.length; i++)
            {
                IObject obj = m_aSegments[i].getModelObject();
                StringBuilder sbLog = new StringBuilder();
                // Objects that are not persistable, or are complete, produce an empty log but
                // still get a SEGMENT_COMPLETED event.
                if (obj instanceof IPersistableObject && !((IPersistableObject) obj).isComplete())
                {
                    List lReasons = ((IPersistableObject) obj).getReasonsIncomplete();
                    for (Iterator it = lReasons.iterator(); it.hasNext();)
                        sbLog.append("ERROR: ").append(it.next()).append('\n');
                }
                fireEvent(ValidateEvent.SEGMENT_COMPLETED, results(obj, sbLog.toString()));
            }
        }
        catch (Exception ex)
        {
            // Any exception becomes one results entry against the job itself, with the exception's
            // message as its single error line; segments already reported keep their events.
            fireEvent(ValidateEvent.SEGMENT_COMPLETED, results(m_job, "ERROR: " + ex.getLocalizedMessage()));
        }
        // Reached whether or not an exception was caught, so listeners get a completion event and
        // the state ends at COMPLETED.
        fireEvent(ValidateEvent.VALIDATE_COMPLETED, null);
        setState(COMPLETED);
    }

    private static ValidateResults results(IObject obj, String sLog)
    {
        ValidateResults results = new ValidateResults();
        results.setModelObject(obj);
        // The -1 limit keeps trailing empty strings: "ERROR: a\nERROR: b\n" splits into three
        // lines, the last one empty, and an empty log gives one empty line.
        String[] aLines = sLog.split("\n", -1);
        Integer[] aTypes = new Integer[aLines.length];
        for (int i = 0; i < aLines.length; i++)
            aTypes[i] = Integer.valueOf(aLines[i].startsWith("ERROR") ? 6 : 2);
        results.setLog(new LogListHolder(aLines, aTypes));
        results.parseLog();
        return results;
    }

    private void setState(int eState)
    {
        // The state is set before listeners are told, so getValidateState called inside
        // modelChanged already sees the new value.
        m_eState = eState;
        ValidateModelEvent ev = new ValidateModelEvent(this, ValidateModelEvent.VALIDATE_STATE_CHANGED);
        Object[] a;
        synchronized (this)
        {
            // The copy is taken under the same lock as addListener and removeListener, but
            // listeners are called outside it, so listener code never holds that lock.
            a = m_lListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            ((ValidateModelListener) a[i]).modelChanged(ev);
    }

    private void fireEvent(String sType, ValidateResults results)
    {
        ValidateEvent ev = new ValidateEvent(this, sType, results);
        Object[] a;
        synchronized (this)
        {
            a = m_lListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            ((ValidateModelListener) a[i]).validateEventHappened(ev);
    }
}
