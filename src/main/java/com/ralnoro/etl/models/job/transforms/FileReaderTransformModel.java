package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * FileReaderTransformModel
 *
 */
public class FileReaderTransformModel extends AbstractDataTransform
{
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.FileReader";
    private static final String TRANSFORMATION_ROLE = "FileReader";
    private static final String ARM_DISPLAY_NAME = "FileReader"; // locale-independent

    /**
     * Constructor
     */
    public FileReaderTransformModel(String id, IModel model)
    {
        super(id, model);
    }

    /**
     * @see AbstractDataTransform#getTransformRole()
     */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Get the transform type ID
     * @return the transform type ID for this type of step
     */
    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
     * @see AbstractDataTransform#getTransformClass()
     */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
     * Return the display type for this transform that is suitable for UI.
     * The correct NLS translation depends on site and user locale settings.
     * @return the translated transform display type
     */
    public String getDisplayType()
    {
        return RB.getStringResource("FileReaderTransformModel.DisplayType.txt");
    }

    /**
     * Get the absolute transform name -- this name does not change with the users NLS locale settings
     * @return the locale-independent technical name of this transform 
     */
    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }
    
    /**
     * @see AbstractDataTransform#getDefaultName()
     */
    protected String getDefaultName()
    {
        return RB.getStringResource("FileReaderTransformModel.Name.txt");
    }

    /**
     * @see AbstractDataTransform#addNewWorkTable()
     */
    public IWorkTable addNewWorkTable()
    {
        startCompoundUndoable();

        try
        {
            IWorkTable work = super.addNewWorkTable();
            work.setView(true);
            return work;
        }
        finally
        {
            endCompoundUndoable();
        }
    }

    /**
     * Default settings for file reader transform.
     */
    public void addDefaultSettings()
    {
        addNewWorkTable();
    }
    
    /**
     * Get the server on which this step runs.
     */
    public IServer getServerForStep(IServer libServerAddedFromTreePath) throws BadServerDefinitionException, BadLibraryDefinitionException
    {
        // Get the server from the source table instead of the library server passed in.
        if (getDataSources().length == 0)
            return null;
        
        IExternalTable sourceTable = (IExternalTable) getDataSources()[0];
        IServer serverTable = sourceTable.getServer();
        IServer libServer = libServerAddedFromTreePath;

        // The source table's own server wins; the passed server is used only when the table has
        // none.
        return (serverTable != null) ? serverTable : libServer;
    }    
    
    /**
     * @see AbstractDataTransform#getGeneratedCode(ICodeSegment)
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        super.getGeneratedCode(codeSegment);

        // Generate extract code for this file reader.

        IExternalTable sourceTable = (IExternalTable) getDataSources()[0];
        IPhysicalTable target = (IPhysicalTable) getDataTargets()[0];

        // Generate a reference to the target table we're going to write to.
        String targetName = target.getFullNameQuotedAsNeeded(codeSegment);
        String datastepTargetName = "";
        // When mapping is needed, the data step writes an intermediate table and mapping code
        // copies it to the real target.
        boolean mappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, target, null, true); 

        // When mapping is needed, the data step writes to an intermediate table with an "etls_" name;
        // long target names get a generated unique name instead.
        if (mappingNeeded)
        {
        	// A target name over 27 characters is replaced by the libref part, ".etls_" and a
        	// unique work table name. A shorter name keeps its library and gets an "etls_" prefix.
        	if(targetName.length() > 27)
        	{
        	    String shortName = DBMSNamesUtil.getLibrefPart(targetName)+".etls_"+codeSegment.getUniqueWorkTableName();
        	    datastepTargetName= shortName;
        	}
        	else
        	{
				datastepTargetName = target.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(), false, true, "etls_");
        	}
        }
        else
        {
        	datastepTargetName = targetName;
        }
                
        // Check if table exists, prepare to write to it.
        codeSegment.genTableDelete(datastepTargetName);

        ITransformTableOptions targetOptionObj = getTableOptionObject(target, false);
        codeSegment.addSourceCode(sourceTable.getDataStepCodeToCreateTable(codeSegment.getCodeGenerationEnvironment(),
                datastepTargetName, 
                target.isView(), 
                mappingNeeded ? "" : targetOptionObj.getTableOptions(false, codeSegment.getCurrentServer()), 
                mappingNeeded));

        // The return code covers the data step alone, before any mapping code.
        codeSegment.genRCSetCall("&syserr");

        // If mapping is needed, then write out mapping code from the intermediate table to the target table.
        if (mappingNeeded)
        {
            // Reads from the intermediate table and writes the real target.
            getOrdinaryMappingCode(codeSegment, sourceTable, target, targetName, datastepTargetName, "", targetOptionObj.getTableOptions(codeSegment.getCurrentServer()), target.isView(), true, true, null, 
            		null, false, null, null, null);
        }

        return codeSegment;
    }

    /**
     * For this type of step, running without mappings means that the step is incomplete,
     * but only if user-written code is not used.
     * @return true unless user-written code is used
     */
    protected boolean doesNoMappingsMeanIncomplete()
    {
        // With a source, its user-written-code flag decides; without one, the step's own flag
        // does.
        if (getDataSourcesCount() > 0)
        {
            IExternalTable sourceTable = (IExternalTable) getDataSources()[0];
            return !sourceTable.isUsingUserWrittenCode();
        }
        else
        {
            return !isUsingUserWrittenCode();
        }
    }        

}
