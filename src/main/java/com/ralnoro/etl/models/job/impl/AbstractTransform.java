/*
 * Models one job step as an abstract base: subclasses supply the option model, the parameters and
 * the generated body, while the base holds the step's job, server, flags and user-written code
 * container and turns them into code. Code generation runs getCompleteCode, which wraps
 * getBodyCode in a header, optional run-time statistics macros and a footer, and writes a
 * commented list of reasons instead when the step is incomplete. The setters for the job, the
 * server, the code-generation flag and the system options fire change events and record undoable
 * edits, and those edits replay through the same setters. Persistence goes through OMRAdapter:
 * saveToOMR and loadFromOMR write and read the flags as options, then hand over to the
 * user-written container and the option model.
 */
package com.ralnoro.etl.models.job.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.impl.ModelList;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.job.ICodeSource;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.util.UsageVersion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Base of the transforms of a job. It holds what every step has (its job, execution server,
 * options, user-written code, condition/action sets, parameters) and generates the step's code:
 * getCompleteCode writes the step header, the body and the footer; the body is the user-written
 * code when the user wrote it, otherwise the code the transform generates in getGeneratedCode.
 * The transform's class is kept in the "Class" property of its repository object, where the
 * object factory reads it to create the right model on load.
 */
public abstract class AbstractTransform extends AbstractPrePostCodeContainer implements ITransform
{
    /**
     * The job that owns the step. It is null while the step is not attached, and then the
     * job-derived answers such as isClearLibrefEnabled and isCPRStepCodeNeeded fall back to false.
     */
    private IJob m_job;
    /**
     * The step's own execution server. Null means the step uses whatever default server
     * getServerForStep is given.
     */
    private IServer m_serverExecution;
    /**
     * Holds the user-written code. It stays null when the constructor gets no model or no object
     * factory, so every use below checks for null first.
     */
    private IUserWrittenCodeContainer m_codeUserWritten;
    /**
     * Built lazily by getOptionModel and set back to null by dispose.
     */
    private IPromptModel m_optionModel;
    private boolean m_bCodeGenerationEnabled;
    private boolean m_bGenerateDISHeaderAndFooters;
    private boolean m_bRunAlways;
    private boolean m_bCheckpointEnabled;
    private boolean m_bCollectDiagnostics;
    private boolean m_bCleanUpRequired;
    /**
     * Never null: the constructor, the setter and loadFromOMR all store "" in place of null.
     */
    private String m_sSystemOptions;
    /**
     * isClearLibrefEnabled compares this case-insensitively with "YES" and "NO". Any other value,
     * including the empty default, defers to the job.
     */
    private String m_sClearLibrefGeneration;
    private int m_iInstanceVersion;

    public AbstractTransform(String sID, IModel model)
    {
        super(sID, model);
        m_bCodeGenerationEnabled = true;
        m_bGenerateDISHeaderAndFooters = true;
        m_sSystemOptions = "";
        m_sClearLibrefGeneration = "";
        // Without a model or its object factory no container is made. Such a step can never use
        // user-written code, because isUsingUserWrittenCode requires a non-null container.
        if (model != null && model.getObjectFactory() != null)
        {
            m_codeUserWritten = model.getObjectFactory().createUserWrittenHelper(this);
            // Ties the container to this step's id and repository type, so the code it saves
            // belongs to this object.
            m_codeUserWritten.setContainerId(sID);
            m_codeUserWritten.setContainerOMRType(getOMRType());
            // The code is kept on the step itself, whose role the container writes: the transform's.
            m_codeUserWritten.setContainerRole(getTransformRole());
            m_codeUserWritten.setActiveFlagLocation(0x02);
        }
    }

    // ------------------------------------------------------------------ type

    /** The class of the transform, kept in the repository; the type id by default. */
    protected String getTransformClass()
    {
        // Returns the runtime subclass's fully qualified name; for example, class X in package p
        // gives "p.X". getType and getTransformRole both derive from this, so overriding it
        // changes all three values.
        return getClass().getName();
    }

    /** The role the transform's repository object has. */
    protected String getTransformRole()
    {
        return getTransformClass();
    }

    public String getType()
    {
        return getTransformClass();
    }

    public String getDisplayType()
    {
        // The display type is the transform's default name, not its class name.
        return getDefaultName();
    }

    public String getOMRType()
    {
        // Unless a subclass overrides this, transforms share one repository type and are told
        // apart only by the saved "Class" property.
        return "TransformationStep";
    }

    public UsageVersion getModelVersion()
    {
        return getArchitectureVersionNumber();
    }

    public int getInstanceVersion()
    {
        return m_iInstanceVersion;
    }

    public void setInstanceVersion(int iVersion)
    {
        m_iInstanceVersion = iVersion;
    }

    /** The name of the transform with the name of its job, e.g. "Job 1.Extract". */
    public String getAbsoluteName()
    {
        // With no job, only the step's own name is returned.
        return m_job == null ? getName() : m_job.getName() + "." + getName();
    }

    // ------------------------------------------------------------------ job and server

    public IJob getJob()
    {
        return m_job;
    }

    public void setJob(IJob job)
    {
        // Compares by identity, so setting the job already held produces no event and no undo
        // entry.
        if (job == m_job)
        {
            return;
        }
        // Keeps the previous job so the undo edit can restore it.
        IJob old = m_job;
        m_job = job;
        // Fires after the field is assigned, so listeners that call getJob see the new job.
        fireModelChangedEvent("Transform:JobChanged", job);
        if (isUndoSupported())
        {
            undoableEditHappened(new SetValueUndoable("Job", old, job));
        }
    }

    public IServer getExecutionServer()
    {
        return m_serverExecution;
    }

    public void setExecutionServer(IServer server)
    {
        // Same identity check as setJob: a no-op set fires nothing.
        if (server == m_serverExecution)
        {
            return;
        }
        IServer old = m_serverExecution;
        m_serverExecution = server;
        fireModelChangedEvent("Transform:ExecutionServerChanged", server);
        if (isUndoSupported())
        {
            undoableEditHappened(new SetValueUndoable("ExecutionServer", old, server));
        }
    }

    /** The server the step runs on: its own execution server, else the default one. */
    public IServer getServerForStep(IServer defaultServer)
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Picks the step's own server when one is set; otherwise it returns defaultServer, which
        // may itself be null.
        return m_serverExecution != null ? m_serverExecution : defaultServer;
    }

    // ------------------------------------------------------------------ options

    public boolean isCodeGenerationEnabled()
    {
        return m_bCodeGenerationEnabled;
    }

    public void setCodeGenerationEnabled(boolean bEnabled)
    {
        // The early return ensures the value really flips, so the undo entry below can record the
        // old value as the negation of the new one.
        if (bEnabled == m_bCodeGenerationEnabled)
        {
            return;
        }
        m_bCodeGenerationEnabled = bEnabled;
        fireModelChangedEvent("Transform:CodeGenerationEnabledChanged", Boolean.valueOf(bEnabled));
        if (isUndoSupported())
        {
            // Booleans are boxed because SetValueUndoable keeps its values as Objects and unboxes
            // them again when it replays.
            undoableEditHappened(new SetValueUndoable("CodeGenerationEnabled", Boolean.valueOf(!bEnabled),
                Boolean.valueOf(bEnabled)));
        }
    }

    public boolean isGenerateDISHeaderAndFooters()
    {
        return m_bGenerateDISHeaderAndFooters;
    }

    public void setGenerateDISHeaderAndFooters(boolean bGenerate)
    {
        // A plain assignment, with no change event and no undo entry, unlike the setters around
        // it.
        m_bGenerateDISHeaderAndFooters = bGenerate;
    }

    public boolean isRunAlways()
    {
        return m_bRunAlways;
    }

    public void setRunAlways(boolean bRunAlways)
    {
        if (bRunAlways == m_bRunAlways)
        {
            return;
        }
        // Fires a change event but records no undo entry; the checkpoint and diagnostics setters
        // below work the same way.
        m_bRunAlways = bRunAlways;
        fireModelChangedEvent("Transform:RunAlwaysChanged", Boolean.valueOf(bRunAlways));
    }

    public boolean isCheckpointEnabled()
    {
        return m_bCheckpointEnabled;
    }

    public void setCheckpointEnabled(boolean bEnabled)
    {
        if (bEnabled == m_bCheckpointEnabled)
        {
            return;
        }
        m_bCheckpointEnabled = bEnabled;
        fireModelChangedEvent("Transform:CheckpointEnabledChanged", Boolean.valueOf(bEnabled));
    }

    public boolean isCollectingDiagnostics()
    {
        return m_bCollectDiagnostics;
    }

    public void setCollectDiagnostics(boolean bCollect)
    {
        if (bCollect == m_bCollectDiagnostics)
        {
            return;
        }
        m_bCollectDiagnostics = bCollect;
        fireModelChangedEvent("Transform:CollectDiagnosticsChanged", Boolean.valueOf(bCollect));
    }

    public String getSystemOptions()
    {
        return m_sSystemOptions;
    }

    public void setSystemOptions(String sOptions)
    {
        // Turns null into "" before comparing, so a change from "" to null counts as no change and
        // the field never holds null.
        String sNew = sOptions == null ? "" : sOptions;
        if (sNew.equals(m_sSystemOptions))
        {
            return;
        }
        String sOld = m_sSystemOptions;
        m_sSystemOptions = sNew;
        fireModelChangedEvent("Transform:SystemOptionsChanged", sNew);
        if (isUndoSupported())
        {
            undoableEditHappened(new SetValueUndoable("SystemOptions", sOld, sNew));
        }
    }

    public String getClearLibrefGeneration()
    {
        return m_sClearLibrefGeneration;
    }

    public void setClearLibrefGeneration(String sValue)
    {
        // There is no equality check here, so the event fires even when the value is unchanged.
        m_sClearLibrefGeneration = sValue == null ? "" : sValue;
        fireModelChangedEvent("Transform:ClearLibrefGenerationChanged", m_sClearLibrefGeneration);
    }

    /** Librefs are cleared after the step when the transform says so, else as the job says. */
    public boolean isClearLibrefEnabled()
    {
        // Traced: "yes" returns true, "No" returns false, and "" or "maybe" fall through to the
        // job's setting, which is false when no job is set.
        if ("YES".equalsIgnoreCase(m_sClearLibrefGeneration))
        {
            return true;
        }
        if ("NO".equalsIgnoreCase(m_sClearLibrefGeneration))
        {
            return false;
        }
        return m_job != null && m_job.isClearLibrefEnabled();
    }

    public boolean isCleanUpRequired()
    {
        return m_bCleanUpRequired;
    }

    public void setCleanUpRequired(boolean bRequired)
    {
        m_bCleanUpRequired = bRequired;
    }

    public boolean isExplicitOn()
    {
        return false;
    }

    public boolean isCorrect()
    {
        // In this base class, correct means only complete; transforms that need stricter checks
        // override this.
        return isComplete();
    }

    public boolean isCompleteWithUserWritten()
    {
        // A step with active user-written code counts as complete even when its own settings are
        // not, because getBodyCode will emit the user's code.
        return isUsingUserWrittenCode() || isComplete();
    }

    /** Whether the transform can validate its code; transforms that can say so. */
    public boolean isValidateAvailable()
    {
        return false;
    }

    // ------------------------------------------------------------------ checkpoint / restart

    public boolean isCustomRestartSupported()
    {
        return false;
    }

    public boolean isCPRStepCodeNeeded()
    {
        // All three conditions must hold. For example, a step with its checkpoint flag on but no
        // job gets false.
        return isCheckpointEnabled() && m_job != null && !m_job.isDisableCheckpoints();
    }

    public boolean isCPRStepCodeNeeded(boolean bPrePost)
    {
        // The flag is ignored: pre- and post-process code get the same answer as the step itself.
        return isCPRStepCodeNeeded();
    }

    public boolean isCPRStepSetupComplete()
    {
        // Setup is complete when no checkpoint code is needed at all, or when the job has a
        // checkpoint state library to write into.
        return !isCPRStepCodeNeeded() || (m_job != null && m_job.getCheckpointStateLibrary() != null);
    }

    public ICodeSegment getCPRCustomPreStepCode(ICodeSegment codeSegment)
    {
        // Returns the segment unchanged; a transform with custom restart support adds its own
        // pre-step code.
        return codeSegment;
    }

    public ICodeSegment getCPRCustomPostStepCode(ICodeSegment codeSegment)
    {
        return codeSegment;
    }

    // ------------------------------------------------------------------ user-written code

    public IUserWrittenCodeContainer getUserWrittenCode()
    {
        return m_codeUserWritten;
    }

    public boolean isUsingUserWrittenCode()
    {
        // All three conditions are needed. Switching the container to active without any source
        // code still leaves the step on generated code.
        return m_codeUserWritten != null && m_codeUserWritten.isActive()
            && m_codeUserWritten.getUserWrittenSourceCode() != null;
    }

    public void setUseUserWrittenCode(boolean bUse)
    {
        if (m_codeUserWritten != null)
        {
            // Ignored when the step has no container.
            m_codeUserWritten.setIsActive(bUse);
        }
    }

    public void setUserWrittenCode(ICodeSource code)
    {
        if (m_codeUserWritten != null)
        {
            m_codeUserWritten.setUserWrittenSourceCode(code);
        }
    }

    // ------------------------------------------------------------------ parameters and options

    /** The option model of the transform, created on first use from createOptionModel. */
    public IPromptModel getOptionModel() throws IOException, ParserConfigurationException, SAXException,
        FileNotFoundException, ServiceException, MdException, ServerConnectionException
    {
        // If createOptionModel returns null, as this base does, the field stays null and every
        // later call tries to build the model again.
        if (m_optionModel == null)
        {
            m_optionModel = createOptionModel();
        }
        return m_optionModel;
    }

    /** The option model, or null when it cannot be built. */
    public IPromptModel getPromptModel()
    {
        try
        {
            return getOptionModel();
        }
        catch (Exception ex)
        {
            // Any exception, including runtime ones, is logged and turned into null. Callers such
            // as loadFromOMR then simply skip the options.
            ModelLogger.getDefaultLogger().error("The options of " + getName() + " could not be read", ex);
            return null;
        }
    }

    /** Creates the option model; a transform without options has none. */
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException,
        FileNotFoundException, ServerConnectionException, ServiceException, MdException
    {
        return null;
    }

    /** The group of the transform's parameters; a transform defines none of its own. */
    public PromptGroupInterface getPromptGroup()
    {
        return null;
    }

    public IPromptDefinitionValue[] getParameters()
    {
        return getParameters(true);
    }

    public IPromptDefinitionValue[] getParameters(boolean bIncludeTable)
    {
        // The flag is unused here. The empty array makes hasParameters false unless a subclass
        // overrides this.
        return new IPromptDefinitionValue[0];
    }

    public boolean hasParameters()
    {
        // Goes through the no-argument form, so tables are included in the count.
        return getParameters().length > 0;
    }

    public void addDefaultSettings() throws MdException, RemoteException
    {
    }

    // ------------------------------------------------------------------ code generation

    public ICodeSegment getCompleteCode(ICodeGenerationEnvironment env) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // Starts from a fresh segment that the environment creates for this step.
        return getCompleteCode(env.createNewCodeSegment(this));
    }

    /**
     * The step's code: header, body and footer when the transform is complete; a comment with the
     * reasons when it is not. Errors are reported to the segment and passed on.
     */
    public ICodeSegment getCompleteCode(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        try
        {
            // A disabled step contributes nothing, not even a header. The segment comes back
            // exactly as it was passed in.
            if (!isCodeGenerationEnabled())
            {
                return codeSegment;
            }
            if (isCompleteWithUserWritten())
            {
                // Reads the server once and hands the same value to both the header and the
                // footer.
                IServer server = codeSegment.getCurrentServer();
                if (isGenerateDISHeaderAndFooters())
                {
                    getGeneratedCodeHeader(codeSegment, server, false);
                }
                if (codeSegment.isRunStatisticsEnabled())
                {
                    // Must come before getRuntimeStatistics, because the %perfstrt it writes reads
                    // &transformID. For example, ID A1 gives %let transformID = %quote(A1);
                    codeSegment.addSourceCode("%let transformID = %quote(" + getID() + ");\n");
                    getRuntimeStatistics(codeSegment);
                }
                getBodyCode(codeSegment);
                if (codeSegment.isRunStatisticsEnabled())
                {
                    // Checks the same flag as the start, so %perfstop is written only when
                    // %perfstrt was.
                    getRuntimeStatisticsEnd(codeSegment);
                }
                if (isGenerateDISHeaderAndFooters())
                {
                    getGeneratedCodeFooter(codeSegment, server, false);
                }
            }
            else
            {
                String divider = codeSegment.repeat(ICodeSegment.STEP_DIVIDER, 77);
                codeSegment.addSourceCode("/*").addSourceCode(divider).addSourceCode(" \n");
                codeSegment.genCommentLine(codeSegment.getCommentLabelForTransform(), this);
                codeSegment.addSourceCode(" *").addSourceCode(divider).addSourceCode("/ \n\n");
                // Each reason becomes one comment line. An empty list leaves only the box and a
                // blank line.
                List lReasons = getReasonsIncomplete();
                for (int i = 0; i < lReasons.size(); i++)
                {
                    codeSegment.addCommentLine(String.valueOf(lReasons.get(i)));
                }
                codeSegment.addSourceCode("\n");
            }
            return codeSegment;
        }
        catch (CodegenException ex)
        {
            // Every catch reports the exception to the segment and then rethrows the same object,
            // so callers still see its original type. Unchecked exceptions skip this reporting.
            codeSegment.handleException(ex);
            throw ex;
        }
        catch (MdException ex)
        {
            codeSegment.handleException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            codeSegment.handleException(ex);
            throw ex;
        }
        catch (BadServerDefinitionException ex)
        {
            codeSegment.handleException(ex);
            throw ex;
        }
        catch (BadLibraryDefinitionException ex)
        {
            codeSegment.handleException(ex);
            throw ex;
        }
        catch (ServerException ex)
        {
            codeSegment.handleException(ex);
            throw ex;
        }
    }

    public ICodeSegment getBodyCode(ICodeGenerationEnvironment env) throws CodegenException, RemoteException,
        MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        return getBodyCode(env.createNewCodeSegment(this));
    }

    /**
     * The user-written code when the user wrote the step, else the generated code; an incomplete
     * step has the reasons instead, as comment lines (as a job's body has).
     */
    public ICodeSegment getBodyCode(ICodeSegment codeSegment) throws CodegenException, RemoteException,
        MdException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // User-written code comes first, even when isComplete is false.
        if (isUsingUserWrittenCode())
        {
            codeSegment.genUserWrittenCode(this);
        }
        else if (isComplete())
        {
            getGeneratedCode(codeSegment);
        }
        else
        {
            // Reached only when there is neither user-written code nor a complete step. This
            // matches the incomplete branch of getCompleteCode, but without the box.
            List lReasons = getReasonsIncomplete();
            for (int i = 0; i < lReasons.size(); i++)
            {
                codeSegment.addCommentLine(String.valueOf(lReasons.get(i)));
            }
        }
        return codeSegment;
    }

    public ICodeSegment[] getCodeSegments(ICodeGenerationEnvironment env) throws MdException, RemoteException,
        BadLibraryDefinitionException, BadServerDefinitionException, ServerException, CodegenException
    {
        // The whole step is returned as a single segment.
        return new ICodeSegment[] { getCompleteCode(env) };
    }

    /**
     * The code the transform generates for its step; transforms add theirs after calling this. The
     * base writes the step's system options.
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The trim test means options made only of spaces produce nothing; for example, "  " is
        // skipped.
        if (m_sSystemOptions != null && m_sSystemOptions.trim().length() > 0)
        {
            codeSegment.genSystemOptions(m_sSystemOptions);
        }
        return codeSegment;
    }

    /** Comment lines a transform adds to its step header after its tables; none by default. */
    public ICodeSegment getAdditionalTransformationComment(ICodeSegment codeSegment)
        throws CodegenException, BadLibraryDefinitionException
    {
        return codeSegment;
    }

    /**
     * The step header: a boxed comment naming the transform, its description, the tables a data
     * transform reads and writes and its notes; then the pre-process code.
     */
    public ICodeSegment getGeneratedCodeHeader(ICodeSegment codeSegment, IServer server, boolean bQuoted)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException
    {
        String divider = codeSegment.repeat(ICodeSegment.STEP_DIVIDER, 77);
        codeSegment.addSourceCode("/*").addSourceCode(divider).addSourceCode(" \n");
        codeSegment.genCommentLine(codeSegment.getCommentLabelForTransform(), this);
        codeSegment.genCommentLine(codeSegment.getCommentLabelForDescription(), getDescription(), "");
        // Only data transforms list tables, and the check is made on this object's own type.
        if (this instanceof IDataTransform)
        {
            IDataObject[] aSources = ((IDataTransform) this).getDataSources();
            IDataObject[] aTargets = ((IDataTransform) this).getDataTargets();
            // A blank comment line separates the description from the table lines, but only when
            // there is at least one source or target.
            if (aSources.length > 0 || aTargets.length > 0)
            {
                codeSegment.genCommentLine();
            }
            codeSegment.genCommentTableLine(aSources, codeSegment.getCommentLabelForSource(),
                codeSegment.getCommentLabelForSources());
            codeSegment.genCommentTableLine(aTargets, codeSegment.getCommentLabelForTarget(),
                codeSegment.getCommentLabelForTargets());
        }
        // The subclass hook runs after the tables and before the notes, as its comment states.
        getAdditionalTransformationComment(codeSegment);
        codeSegment.genCommentNotesLine(this, divider);
        codeSegment.addSourceCode(" *").addSourceCode(divider).addSourceCode("/ \n\n");
        // The pre-process code sits in the header after the box, so within getCompleteCode it runs
        // before the statistics start and before the body.
        if (isUsingPreProcessCode())
        {
            codeSegment.genCodeSource(getPreProcessCode().getUserWrittenSourceCode(),
                ICodeSegment.PREPROCESS_START_COMMENT, ICodeSegment.PREPROCESS_END_COMMENT);
        }
        return codeSegment;
    }

    /**
     * Starts the run-time statistics of the step before its body when the job collects them, under
     * the step's ARM name; with table statistics its row count is metric 6.
     */
    public ICodeSegment getRuntimeStatistics(ICodeSegment codeSegment) throws CodegenException
    {
        codeSegment.addSourceCode("%etls_setPerfInit;\n");
        // With table statistics on, the step for job "Job 1" named "Extract" writes
        // %perfstrt(txnname=%BQUOTE(_DISARM|&transformID|&syshostname|Job 1.Extract),
        // metrNam6=_DISROWCNT, metrDef6=Count32)   ;
        codeSegment.addSourceCode("%perfstrt(txnname=%BQUOTE(_DISARM|&transformID|&syshostname|" + getAbsoluteName() + ")");
        if (codeSegment.isRunTableStatisticsEnabled())
        {
            codeSegment.addSourceCode(", metrNam6=_DISROWCNT, metrDef6=Count32");
        }
        // The closing parenthesis is always written, so both forms of the call are complete.
        return codeSegment.addSourceCode(")   ;\n\n");
    }

    /** Stops the step's run-time statistics after its body; with table statistics, with the row count in etls_recnt. */
    protected ICodeSegment getRuntimeStatisticsEnd(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        if (!codeSegment.isRunTableStatisticsEnabled())
        {
            // Without table statistics no metric was declared at the start, so the stop passes
            // none.
            return codeSegment.addSourceCode("%perfstop;\n\n");
        }
        // Passes &etls_recnt as metric 6, matching the metric declared at the start, then sets
        // etls_recnt to -1.
        return codeSegment.addSourceCode("%perfstop(metrVal6=&etls_recnt);\n%let etls_recnt=-1;\n\n");
    }

    /** The step footer: the post-process code. */
    public ICodeSegment getGeneratedCodeFooter(ICodeSegment codeSegment, IServer server, boolean bQuoted)
        throws CodegenException, MdException, RemoteException, BadServerDefinitionException,
        BadLibraryDefinitionException, ServerException
    {
        if (isUsingPostProcessCode())
        {
            codeSegment.genCodeSource(getPostProcessCode().getUserWrittenSourceCode(),
                ICodeSegment.POSTPROCESS_START_COMMENT, ICodeSegment.POSTPROCESS_END_COMMENT);
        }
        // The trailing newline is written even when there is no post-process code.
        codeSegment.addSourceCode("\n");
        return codeSegment;
    }

    // ------------------------------------------------------------------ persistence

    public Map getOMRLoadTemplateMap()
    {
        // The container adds its own load templates on top of the superclass map, so loading a
        // step also fetches its user-written code.
        Map map = super.getOMRLoadTemplateMap();
        if (m_codeUserWritten != null)
        {
            map = m_codeUserWritten.getOMRLoadTemplateMap(map);
        }
        return map;
    }

    /** Keeps the transform's class where the object factory reads it. */
    protected void saveTransformClassToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Written under the name "Class", the property that the class overview says the object
        // factory reads.
        savePropertyToOMR(omr, null, "Class", "Class", "", getTransformClass(), 12, 1);
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The superclass saves first; this step's own values follow it.
        super.saveToOMR(omr);
        saveTransformClassToOMR(omr);
        // These option names must match the ones loadFromOMR reads, or the values load as their
        // defaults.
        saveBooleanOptionToOMR(omr, "RunAlways", m_bRunAlways);
        saveBooleanOptionToOMR(omr, "CheckpointEnabled", m_bCheckpointEnabled);
        saveBooleanOptionToOMR(omr, "CollectDiagnostics", m_bCollectDiagnostics);
        saveBooleanOptionToOMR(omr, "CodeGenerationEnabled", m_bCodeGenerationEnabled);
        saveStringOptionToOMR(omr, "SystemOptions", m_sSystemOptions);
        saveStringOptionToOMR(omr, "ClearLibrefGeneration", m_sClearLibrefGeneration);
        if (m_codeUserWritten != null)
        {
            m_codeUserWritten.saveToOMR(omr);
        }
        // the values of the transform's options (its option model keeps them)
        if (m_optionModel != null)
        {
            // Saved only if the model was already built; saving never creates it.
            m_optionModel.saveToOMR(omr);
        }
    }

    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        // The defaults match the constructor: code generation true, the other flags false, and
        // both strings "".
        m_bRunAlways = loadBooleanOptionFromOMR(omr, "RunAlways", false);
        m_bCheckpointEnabled = loadBooleanOptionFromOMR(omr, "CheckpointEnabled", false);
        m_bCollectDiagnostics = loadBooleanOptionFromOMR(omr, "CollectDiagnostics", false);
        m_bCodeGenerationEnabled = loadBooleanOptionFromOMR(omr, "CodeGenerationEnabled", true);
        m_sSystemOptions = loadStringOptionFromOMR(omr, "SystemOptions", "");
        m_sClearLibrefGeneration = loadStringOptionFromOMR(omr, "ClearLibrefGeneration", "");
        if (m_codeUserWritten != null)
        {
            m_codeUserWritten.loadFromOMR(omr);
        }
        // Unlike saving, loading builds the option model through getPromptModel. The result is
        // null when the transform has no options or when building the model failed and was logged.
        IPromptModel options = getPromptModel();
        if (options != null)
        {
            options.loadFromOMR(omr);
        }
        // Clears the change flag as the last step of loading.
        setChanged(false);
    }

    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // The container is removed only for a step that is not new, and before the superclass
        // deletes the step.
        if (m_codeUserWritten != null && !isNew())
        {
            m_codeUserWritten.deleteFromOMR(omr);
        }
        super.deleteFromOMR(omr);
    }

    public boolean isChanged()
    {
        // A step counts as changed when either it or its user-written code container changed.
        return super.isChanged() || (m_codeUserWritten != null && m_codeUserWritten.isChanged());
    }

    public void updateIDs(Map mapIDs)
    {
        super.updateIDs(mapIDs);
        if (m_codeUserWritten != null)
        {
            // The container's ids are remapped with the same map as the step's.
            m_codeUserWritten.updateIds(mapIDs);
        }
    }

    public List getReasonsIncomplete()
    {
        // Returns a copy of the superclass list, so callers and subclasses can add reasons without
        // altering it.
        return new ArrayList(super.getReasonsIncomplete());
    }

    public void dispose()
    {
        if (m_optionModel != null)
        {
            m_optionModel.dispose();
            // Set to null so a later getOptionModel builds a new model rather than using the
            // disposed one.
            m_optionModel = null;
        }
        if (m_codeUserWritten != null)
        {
            m_codeUserWritten.dispose();
        }
        // The superclass is disposed last, after the parts this class owns.
        super.dispose();
    }

    /** Undoes and redoes a change of one of the fields above. */
    private class SetValueUndoable extends AbstractUndoableEdit
    {
        /**
         * One of "Job", "ExecutionServer", "CodeGenerationEnabled" or "SystemOptions", as passed
         * by the setters. apply matches on these exact names.
         */
        private String m_sField;
        private Object m_old;
        private Object m_new;

        SetValueUndoable(String sField, Object old, Object newValue)
        {
            m_sField = sField;
            m_old = old;
            m_new = newValue;
        }

        private void apply(Object value)
        {
            // Dispatches on the field name and replays through the public setter, so change events
            // fire again. An unknown name does nothing.
            if ("Job".equals(m_sField))
            {
                setJob((IJob) value);
            }
            else if ("ExecutionServer".equals(m_sField))
            {
                setExecutionServer((IServer) value);
            }
            else if ("CodeGenerationEnabled".equals(m_sField))
            {
                // Unboxes the value, which the setter stored as a Boolean.
                setCodeGenerationEnabled(((Boolean) value).booleanValue());
            }
            else if ("SystemOptions".equals(m_sField))
            {
                setSystemOptions((String) value);
            }
        }

        public void undo()
        {
            // super.undo runs first, so AbstractUndoableEdit throws CannotUndoException before any
            // field changes when the edit cannot be undone.
            super.undo();
            apply(m_old);
        }

        public void redo()
        {
            // The same order applies to redo: the state check comes first, then the new value is
            // applied.
            super.redo();
            apply(m_new);
        }
    }
}
