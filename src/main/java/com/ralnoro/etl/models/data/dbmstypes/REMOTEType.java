/*
 * Remote-engine variant of the SAS type: the constructor turns off pass-through, index and
 * constraint support. Index creation and dropping emit only a notice comment, and creation does so
 * only when the table defines indexes. The alternate index path and constraint creation emit
 * nothing. The table-options dialog is built from the shared DBMS table template as a single
 * prompt model inside a PhysicalTablePromptModelCollection.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.IIndex;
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

public class REMOTEType extends SASType
{
	public REMOTEType()
	{
		super();
		setPassThroughSupport(false);
		setIndexSupport(false);
		setConstraintSupport(false);
	}
	
	public ICodeSegment createIndexes(final ICodeSegment codeSegment, 
            final IPhysicalTable table) throws CodegenException {
			// An empty index list produces no output; one or more indexes produce only the notice
			// comment and a blank line, since no indexes are built.
			List indices = table.getIndexesList();
			/* no indexes available for remote engine; only a comment is generated */
			if (indices.size() > 0) {				
                codeSegment
					.addCommentLine(
                    RB.getStringResource("DBMSSTORE.REMOTE.NoIndex.msg.notrans"));
				codeSegment.addSourceCode("\n");
			}
			return codeSegment;
	}
	
	/* Remote engine doesn't support indexes/constraints. */
	public ICodeSegment createIndexes2(final ICodeSegment codeSegment, 
            final IPhysicalTable table, final List modifyCriteria,
            final String altTableReference) {
        // Nothing is generated; the segment comes back unchanged so calls can still be chained.
        return codeSegment;
    }
	/* Remote engine doesn't support indexes/constraints. */
	public ICodeSegment createConstraints(final ICodeSegment codeSegment, final IPhysicalTable table) throws CodegenException
	{

		return codeSegment;
	}

	/**
     * "Remote engine doesn't support indexes." Only comments are generated,
     * to alert the user. 
     */
	public ICodeSegment dropIndexes(final ICodeSegment codeSegment, 
			final IPhysicalTable table, final IIndex keepThisIndex) 
	throws CodegenException
	{		
		// Unlike createIndexes, the notice is written every time, even for a table without
		// indexes.
		codeSegment.addCommentLine(
            RB.getStringResource("DBMSSTORE.REMOTE.NoIndex.msg.notrans"));
		codeSegment.addSourceCode("\n");		
		return codeSegment;
	}
	
	//Uses the default DBMS table options template
	public PhysicalTablePromptModelCollection getTableOptionCollection(
            final IModel parentModel, final IObject table)
	throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException
	{
		// getClass() resolves the template relative to the runtime class's package, so a subclass
		// reads res/Options_DBMSTable_Template.xml from its own package.
		BasePromptModel optionModel = new BasePromptModel(parentModel, table);
		optionModel.setPromptGroup(
            optionModel.createPromptGroup(
            this.getClass().getResource("res/Options_DBMSTable_Template.xml")));
		optionModel.setUsePropertySet(false);
		optionModel.setSetRole("");
		/*BasePromptModelCollection containing a single model (optionModel) 
		 * providing the options. */
		PhysicalTablePromptModelCollection collection = new PhysicalTablePromptModelCollection();
		// The single model is stored under the key table_options_win with a localized title, and
		// values are saved as strings.
		collection.addModel(optionModel, "table_options_win",
                RB.getStringResource("BaseDBMSType.Options.title.txt"));
		collection.setSaveValuesAsStrings(true);
		return collection;
	}
	
}
