/*
 * Describes the database type for XML tables: the constructor switches off indexes, pass-through,
 * deletes, truncate, constraints, random access and upsert. The index, truncate, delete-all and
 * constraint code-generation hooks hand back the code segment they receive without adding
 * anything. The one method with real work builds the table-options prompt model from an XML
 * template resource and wraps it in a collection that saves option values as strings.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XMLType extends BaseDBMSType 
{	
	/**
	 * Turns off indexes, pass-through, deletes, truncate, constraints, random access and upsert
	 * for XML tables.
	 */
	public XMLType()
	{
        setIndexSupport(false);
        setDeleteAllRowsSupport(false);
        setPassThroughSupport(false);
        setDeleteTableSupport(false);
        setTruncateSupport(false);
        setConstraintSupport(false);
        setRandomAccessSupport(false);
        setUpsertSupport(false);
    }

    /**
     * Returns the segment unchanged, so no index code is generated even if this is called.
     */
    public ICodeSegment createIndexes2(ICodeSegment codeSegment, IPhysicalTable table, List altIndexList, String altTableName) throws CodegenException
    {
        // skip
        return codeSegment;
    }
    
    /**
     * Returns the segment unchanged, matching the truncate support disabled in the constructor, so
     * a truncate step adds no generated code.
     */
    public ICodeSegment truncate(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException
    {
        // no action
        return codeSegment;
    }
    
    /**
     * Returns the segment unchanged, which agrees with the delete-all support disabled in the
     * constructor.
     */
    public ICodeSegment genDeleteAll(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException
    {
        // no action
        return codeSegment;
    }
    
    /**
     * Adds no index-query code and returns the same segment, consistent with index support being
     * off.
     */
    public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException
    {
        // no action
        return codeSegment;
    }
 
    /**
     * Builds a single prompt model bound to the given model and table, loads its prompt group from
     * a template, and returns it as the only entry of a new collection.
     */
    public PhysicalTablePromptModelCollection getTableOptionCollection(
            IModel model, IObject table) 
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException,
            ServerConnectionException, ServiceException 
    {
        BasePromptModel optionModel = new BasePromptModel(model, table);
        // The relative resource name is resolved against the package of the runtime class, so a
        // subclass in another package looks for the template under its own package.
        optionModel.setPromptGroup(
            optionModel.createPromptGroup(this.getClass().getResource("res/Options_DBMSTable_Template.xml")));
        
        optionModel.setUsePropertySet(false);
        optionModel.setSetRole("");
        
        PhysicalTablePromptModelCollection collection = new PhysicalTablePromptModelCollection();
        // Registers the model under the key "table_options_win", titled with the shared options
        // text from the resource bundle.
        collection.addModel(optionModel,
            "table_options_win", RB.getStringResource("BaseDBMSType.Options.title.txt"));
        // Option values are saved as strings rather than as typed values.
        collection.setSaveValuesAsStrings(true);        
    
        return collection;
    }
    
   /**
    * Generates no constraint code, in line with constraint support being disabled.
    */
   public ICodeSegment createConstraints(ICodeSegment codeSegment, IPhysicalTable table)
       throws CodegenException
    {
        // no action
        return codeSegment;
    }
    
    /**
     * Returns the segment unchanged, as no constraints are ever created for XML tables.
     */
    public ICodeSegment dropConstraints(ICodeSegment codeSegment, IPhysicalTable table)
       throws CodegenException
    {
        // no action
        return codeSegment;
    }
}
