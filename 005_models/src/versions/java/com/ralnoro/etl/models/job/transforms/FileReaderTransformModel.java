package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

public class FileReaderTransformModel extends AbstractDataTransform
{
    // Transformation Class and Role attribute values for FeatureMap 
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.visuals.FileReader";
    private static final String TRANSFORMATION_ROLE = "FileReader";
    private static final String ARM_DISPLAY_NAME = "FileReader";

	/**
	 * Constructor for the model.
	 */
	public FileReaderTransformModel(String sID, IModel model)
	{
		super(sID, model);
	}
	protected String getTransformRole()
	{
	    return TRANSFORMATION_ROLE;
	}
	/**
	 * Return the transformation type id that is used to search and store the 
	 * class specification for transformation models
	 * @return id
	 */
	public static String getTransformTypeID()
	{
	    return TRANSFORMATION_CLASS;
	}
	/**
	 * Get the class of the transformation.
	 * @return transformation class
	 */
	protected String getTransformClass()
	{
		return TRANSFORMATION_CLASS;
	}
	/**
	 * Get the user visible type name of the operator
	 * @return user visible type
	 */
	public String getDisplayType()
	{	
		return RB.getStringResource("FileReaderTransformModel.DisplayType.txt"); //$NON-NLS-1$
	}
	/**
     * Return a more specific default name 
     * @return default name
     */
    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }
	/**
	 * get the default name for this object
	*/
	protected String getDefaultName() 
	{
		return RB.getStringResource("FileReaderTransformModel.Name.txt"); //$NON-NLS-1$
	}
    /**
     * Add new work table as child. Table is created as a view.
     * @return the child table
     */
    public IWorkTable addNewWorkTable() 
    {
        startCompoundUndoable();
        try
        {
            IWorkTable tbl = super.addNewWorkTable();
            tbl.setView(true);
            return tbl;
        }
        finally
        {
            endCompoundUndoable();
        }
    }
    /**
     * Adds the default work table as data target.
     */
    public void addDefaultSettings()
    {
        addNewWorkTable();
    }
    /**
     * {@inheritDoc}
     */
    public IServer getServerForStep(IServer defServer) 
        throws BadServerDefinitionException, BadLibraryDefinitionException
    {
    	// With no sources, no server is chosen for the step.
    	if (getDataSources().length == 0)
    		return null;
    		
        // The first source must be an external table. Its own server wins, and the default server
        // is used only when it has none.
        IExternalTable external = (IExternalTable)getDataSources()[0];
        IServer server = external.getServer();

        if (server == null)
            server = defServer;
        return server;
    }
    /**
     * Generate the formatted SAS Code to perform the transformation functions.
     * @param codeSegment code block for storing the generated code
     * @return the code block (for convenience)
     */
    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
        throws CodegenException, MdException, RemoteException, 
               BadServerDefinitionException,BadLibraryDefinitionException,
               ServerException
    {
        /* Let super class generate its part first */
        super.getGeneratedCode(codeSegment);
        
        // Only the first source and the first target are used.
        IExternalTable sourcePhysicalTable = (IExternalTable)getDataSources()[0];
        IPhysicalTable tTarget = (IPhysicalTable)getDataTargets()[0];
        String tableTargetNameQuoted = tTarget.getFullNameQuotedAsNeeded(codeSegment);
        String dataStepTargetName = "";

        // Determine if to copy to the data step target only table
        boolean mappingNeeded;
        mappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourcePhysicalTable, tTarget, null, true);
    
        // When a mapping is needed, the data step writes to an intermediate "etls_" table, and the
        // mapping code then copies it into the real target. If the quoted target name is longer
        // than 27 characters, a unique name in the target's library is used instead of prefixing
        // the target name.
        if (mappingNeeded)
        	if (tableTargetNameQuoted.length() > 27)
        		dataStepTargetName = DBMSNamesUtil.getLibrefPart(tableTargetNameQuoted) + ".etls_" + codeSegment.getUniqueWorkTableName();
        	else
        		dataStepTargetName = tTarget.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), codeSegment.isQuoting(),false,true, "etls_");
        else
        	dataStepTargetName = tableTargetNameQuoted;

        // Whichever table the data step writes, intermediate or target, is deleted first.
        codeSegment.genTableDelete(dataStepTargetName);

        // Generate the data step code
        codeSegment.addSourceCode(sourcePhysicalTable.getDataStepCodeToCreateTable(codeSegment.getCodeGenerationEnvironment(), dataStepTargetName, tTarget.isView(), ((mappingNeeded)? "" : tTarget.getTableOptions(false)), mappingNeeded));
        
	
	    // The return code is captured before the mapping code runs, so it reflects the data step.
	    codeSegment.genRCSetCall("&syserr"); 
	    
        if (mappingNeeded) {
            // The intermediate table is the mapping's source and the real target its destination.
            // The source gets no options because the data step already applied them.
            getOrdinaryMappingCode(codeSegment, sourcePhysicalTable, tTarget, tableTargetNameQuoted, dataStepTargetName, ""
                    , tTarget.getTableOptions(), tTarget.isView(), true, true, null, null, false, null, null, null);
        }
        
        return codeSegment;
    }
    /**
     * Missing mappings mean the transformation is incomplete unless the source
     * table (or, without sources, the transformation) uses user-written code.
     * @return true if a missing mapping means the transformation is incomplete, false
     * otherwise.
     */
    protected boolean doesNoMappingsMeanIncomplete() 
    {
        // Only the first source's user-written-code setting counts.
        if (getDataSourcesCount() > 0)
        {
        	IExternalTable external = (IExternalTable)getDataSources()[0];
            return !(external.isUsingUserWrittenCode()); 
        }
        else
            return !isUsingUserWrittenCode();
    }
}
