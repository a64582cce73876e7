package com.ralnoro.wadmin.visuals.common;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeGenerator;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * Generates the code of a job or a step for the code tab of its properties: the complete code or
 * the body, in an environment of the job's default server; the environment of the last
 * generation tells where each object's code is.
 */
public class CodeGenerationController
{
    private final ICodeGenerator m_generator;
    private ICodeGenerationEnvironment m_environment;

    public CodeGenerationController(ICodeGenerator generator)
    {
        m_generator = generator;
    }

    public ICodeGenerator getCodeGenerator()
    {
        return m_generator;
    }

    /** The environment of the last generation (null before the first). */
    public ICodeGenerationEnvironment getEnvironment()
    {
        return m_environment;
    }

    /**
     * The complete code (header, body, footer). With bGenerated, the code the generator makes
     * itself, not the user-written code that may stand for it.
     */
    public StringBuffer getCode(boolean bGenerated) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        boolean bUserWritten = m_generator.isUsingUserWrittenCode();
        if (bGenerated && bUserWritten)
            m_generator.setUseUserWrittenCode(false);
        try
        {
            return m_generator.getCompleteCode(newEnvironment()).getGeneratedCode();
        }
        finally
        {
            if (bGenerated && bUserWritten)
                m_generator.setUseUserWrittenCode(true);
        }
    }

    /** The body of the code, without the header and footer (bGenerated as for getCode). */
    public StringBuffer getBodyCode(boolean bGenerated) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        boolean bUserWritten = m_generator.isUsingUserWrittenCode();
        if (bGenerated && bUserWritten)
            m_generator.setUseUserWrittenCode(false);
        try
        {
            return m_generator.getBodyCode(newEnvironment()).getGeneratedCode();
        }
        finally
        {
            if (bGenerated && bUserWritten)
                m_generator.setUseUserWrittenCode(true);
        }
    }

    private ICodeGenerationEnvironment newEnvironment()
    {
        m_environment = CodeGenerationEnvironmentFactory.getInstance().createCodeGenerationEnvironment(
            m_generator.getJob(), ModelUIUtilities.acquireModelForDefaultSASAppServer(m_generator.getModel()));
        return m_environment;
    }
}
