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

/** SASESOCK type: indexes, constraints, pass-through, deletes, truncation, random access
 * and upserts are not supported, so the related code generation does nothing. */
public class SASESOCKType extends SASType {
    
	/**
	 * Every capability is switched off here. The overrides below also return the segment
	 * unchanged, so nothing is emitted even when a caller ignores these flags.
	 */
	public SASESOCKType() {
		super();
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
	 * Constraints are not supported, so no code is emitted.
	 */
	public ICodeSegment createConstraints(final ICodeSegment codeSegment, final IPhysicalTable table) throws CodegenException {
		return codeSegment;
	}

	/**
	 * Indexes are not supported. The modify criteria and alternate table reference are ignored.
	 */
	public ICodeSegment createIndexes2(
            final ICodeSegment codeSegment, final IPhysicalTable table, 
            final List modifyCriteria, final String altTableReference) 
	throws CodegenException {
		return codeSegment;
	}

	/**
	 * Constraints are not supported, so there is nothing to drop.
	 */
	public ICodeSegment dropConstraints(
            final ICodeSegment codeSegment, final IPhysicalTable table)
	throws CodegenException	{
        return codeSegment;
    }
	//Override genDeleteAll to do nothing since Esock targets do not handle passthrough
	   public ICodeSegment genDeleteAll(
               final ICodeSegment codeSegment, final IPhysicalTable table) 
	throws CodegenException {
       // Delete-all would need pass-through, which this type lacks.
       return codeSegment;
   }

	public ICodeSegment queryIndexes(
            final ICodeSegment codeSegment, final IPhysicalTable table)
	throws CodegenException {
		// Nothing is emitted, so a caller expecting a FROM clause gets an empty fragment.
		return codeSegment;
	}

	/** Truncation is not supported for this type; no code is generated. */
	public ICodeSegment truncate(
            final ICodeSegment codeSegment, final IPhysicalTable newTable)
	throws CodegenException 
    {
		return codeSegment;
	}

	//return only options from the table options template and skip table properties
	public PhysicalTablePromptModelCollection getTableOptionCollection(
            IModel parentModel, IObject table) 
	throws IOException, ParserConfigurationException, SAXException, 
		FileNotFoundException, RemoteException, MdException, 
		ServerConnectionException, ServiceException {
		BasePromptModel optionModel = new BasePromptModel(parentModel, table);
		optionModel.setPromptGroup(optionModel.createPromptGroup(
            this.getClass().getResource("res/Options_DBMSTable_Template.xml")));
		optionModel.setUsePropertySet(false);
		optionModel.setSetRole("");
		/* Here we use a BasePromptModelCollection containing a single model 
		 * (optionModel) providing the options. */
		final PhysicalTablePromptModelCollection collection = new PhysicalTablePromptModelCollection();
		collection.addModel(
            optionModel, "table_options_win", 
            RB.getStringResource("BaseDBMSType.Options.title.txt"));
		// Option values are saved as strings.
		collection.setSaveValuesAsStrings(true);
		return collection;

    }
}
