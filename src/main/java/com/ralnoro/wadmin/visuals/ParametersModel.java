package com.ralnoro.wadmin.visuals;

import java.rmi.RemoteException;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IParametersContainer;
import com.ralnoro.etl.models.impl.AbstractComplexPersistableObject;
import com.ralnoro.etl.models.impl.BaseModel;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.Workspace;

/**
 * The parameters of a repository object (a table ...), read through the object's model.
 */
public class ParametersModel
{
    private final Root m_object;

    public ParametersModel( Root object)
    {
        m_object = object;
    }

    /**
     * The code that gives each parameter its default value when it has none (as the object's
     * model generates it for a job), or null when the object has no parameters.
     */
    public StringBuffer getParameterMacroCode() throws MdException, RemoteException
    {
        IModel model = new BaseModel();
        OMRAdapter omr = new OMRAdapter( model, Workspace.getMdFactory(), "ParametersModel");
        try
        {
            Object obj = omr.acquireObjectUsingTemplate( m_object);
            if (!(obj instanceof IParametersContainer) || !((IParametersContainer) obj).hasParameters())
                return null;
            ICodeSegment codeSegment = new CodeGenerationEnvironment( null).createNewCodeSegment( (IParametersContainer) obj);
            codeSegment.setGenerateParameterDefaultSetting( true);
            return ((AbstractComplexPersistableObject) obj).getGeneratedDefaultParameterCode( codeSegment).getGeneratedCode();
        }
        catch (MdException ex)
        {
            throw ex;
        }
        catch (RemoteException ex)
        {
            throw ex;
        }
        catch (Exception ex)
        {
            throw new MdException( ex);
        }
        finally
        {
            model.dispose();
            omr.dispose();
        }
    }
}
