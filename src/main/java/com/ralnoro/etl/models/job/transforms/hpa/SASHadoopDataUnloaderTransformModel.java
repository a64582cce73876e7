/*
 * Models a job transform that generates a SAS procedure step to remove a source table stored in
 * HDFS (the SASHDAT type) through the Hadoop server behind that table. Completeness and code
 * generation depend on the first data source: it must be a physical table whose DBMS type is
 * SASHDAT, and its database server must be an IHadoopServer. getGeneratedCode reads that table's
 * library PATH option and the server's grid options and writes a "proc oliphant ... remove ...
 * path=...; run;" step after the base class's code. The inner OptionModel builds the option
 * prompts from a template merged with the base prompt group and attaches listeners that react to
 * model events and prompt edits.
 */
package com.ralnoro.etl.models.job.transforms.hpa;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.SASHDATType;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SASHadoopDataUnloaderTransformModel extends AbstractDataTransform
{

    /**
     * getTransformClass and the static getTransformTypeID both return this value, so the instance
     * class and the type ID stay identical.
     */
    private static final String TRANSFORMATION_CLASS = "SASHadoopDataUnloader";
    private static final String TRANSFORMATION_ROLE = "SASHadoopDataUnloader";
    private static final String ARM_DISPLAY_NAME = "SAS Data in HDFS Unloader";

    /**
     * Option name looked up on the source table's library during code generation; that option's
     * default value becomes the quoted path= argument.
     */
    private static final String LIBRARY_PATH = "PATH";

    public SASHadoopDataUnloaderTransformModel(String sID, IModel model)
    {
        super(sID, model);
    }

    @Override
    public String getDefaultName()
    {
        return RB.getStringResource("SASHadoopDataUnloaderTransformModel.Name.txt");
    }

    public String getDisplayType()
    {
        return RB.getStringResource("SASHadoopDataUnloaderTransformModel.DisplayType.txt");
    }

    public String getAbsoluteName()
    {
        return ARM_DISPLAY_NAME;
    }

    @Override
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    @Override
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    @Override
    public boolean doesNoMappingsMeanIncomplete()
    {
        return false;
    }

    @Override
    public boolean doesNoTargetsMeanIncomplete()
    {
        return false;
    }

    @Override
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {

        // Returns without writing anything when the model is unchanged; loadFromOMR clears the
        // flag, so a transform that is loaded but never edited is not saved back.
        if (!isChanged())
            return;

        super.saveToOMR(omr);
    }

    @Override
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        super.loadFromOMR(omr);
        // Cleared after the base load so saveToOMR's isChanged check sees a freshly loaded
        // transform as unmodified.
        setChanged(false);

    }

    @Override
    public boolean isComplete()
    {
        // Because && short-circuits, the first data source is cast and checked only when the base
        // completeness check has already passed; a source of any type other than SASHDAT makes the
        // transform incomplete.
        return super.isComplete() && ((IPhysicalTable)getDataSources()[0]).getDBMSType() instanceof SASHDATType;
    }

    @Override
    public List getReasonsIncomplete()
    {
        List reasons = super.getReasonsIncomplete();

        // The source-type reason is added only when at least one source exists, and only the first
        // source is examined; other sources are never checked here.
        if (getDataSourcesCount() > 0)
        {
            //add check to verify that the incoming table is in HDFS (SASHDAT)
            if (!(((IPhysicalTable)getDataSources()[0]).getDBMSType() instanceof SASHDATType))
            {
                reasons.add(RB.getStringResource("SASHadoopDataUnloaderTransformModel.SourceTableError.txt"));
            }
        }

        return reasons;
    }

    /**
     * Yields null unless the first source is a SASHDAT table whose database server is an
     * IHadoopServer, so callers get null for an empty source list, a non-HDFS table or a
     * non-Hadoop server.
     */
    public IHadoopServer getHadoopServer()
    {
        if (getDataSourcesCount() > 0)
        {
            IPhysicalTable table = (IPhysicalTable)getDataSources()[0];
            if (table.getDBMSType() instanceof SASHDATType)
            {
                IServer server = table.getDatabaseServer();
                if (server instanceof IHadoopServer)
                    return (IHadoopServer)server;
            }
        }

        return null;
    }

    @Override
    protected ICodeSegment getGeneratedCode(ICodeSegment oCodeSegment) throws CodegenException, MdException, RemoteException,
                                                                              BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The base class writes its code into the same segment first; everything below is appended
        // after it.
        super.getGeneratedCode(oCodeSegment);

        IPhysicalTable srcTable = (IPhysicalTable)getDataSources()[0];

        // The PATH option comes from the library the job uses for the source table, and its
        // default value is placed in the generated path= argument.
        IProperty path = srcTable.getLibraryForUseInJob().findOption(LIBRARY_PATH);

        // The procedure header is followed directly by the Hadoop server's grid options and closed
        // with a semicolon.
        oCodeSegment.addSourceCode("proc oliphant ");

        oCodeSegment.addSourceCode(getHadoopServer().getSASGridOptions());
        oCodeSegment.addSourceCode(";");
        oCodeSegment.newLine();

        oCodeSegment.indent();
        oCodeSegment.addSourceCode("remove ");
        oCodeSegment.addSourceCode(srcTable.getTableName());

        ITransformTableOptions oOptions = getTableOptionObject(srcTable, true);

        // Options are resolved for the segment's current server, so the same table can yield
        // different option text depending on where the code runs.
        String srcTableOptions = oOptions.getTableOptions(oCodeSegment.getCurrentServer());
        // A null or empty option string adds nothing; for example, options "a=1" are written as
        // "(a=1) " and a newline right after the table name.
        if (srcTableOptions != null && srcTableOptions.length() > 0)
        {
            oCodeSegment.indent().addSourceCode("(" + srcTableOptions + ") \n").unIndent();
        }

        // The path value is wrapped in double quotes exactly as stored, with no other change.
        oCodeSegment.addSourceCode(" path=\"" + path.getDefaultValue() + "\"");

        oCodeSegment.addSourceCode(";");
        oCodeSegment.newLine();
        // The indent added before the remove statement is undone here, so "run;" lines up with the
        // proc line.
        oCodeSegment.unIndent();
        oCodeSegment.addSourceCode("run;");
        oCodeSegment.newLine();

        return oCodeSegment;
    }

    @Override
    protected IPromptModel createOptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException,
                                                      ServiceException, MdException
    {
        return new OptionModel();
    }

    /**
     * Prompt model for the transform's options; it is bound to the enclosing transform and its
     * model, and supplies the prompt group and the two listeners below.
     */
    protected class OptionModel extends BaseDataTransformPromptModel implements IPromptModel
    {

        /**
         * Constructor
         * @throws MdException
         * @throws ServiceException
         * @throws ServerConnectionException
         * @throws FileNotFoundException
         * @throws SAXException
         * @throws ParserConfigurationException
         * @throws IOException
         */
        public OptionModel() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, ServerConnectionException, ServiceException,
                                        MdException
        {
            super(SASHadoopDataUnloaderTransformModel.this.getModel(), SASHadoopDataUnloaderTransformModel.this);
        }

        /**
         * Creates the prompt group for the transform
         *
         * @return A prompt Group from which to construct the UI.
         * @throws IOException
         * @throws ParserConfigurationException
         * @throws SAXException
         * @throws FileNotFoundException
         */
        @Override
        protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
        {

            PromptGroupInterface grp = super.getPromptGroup();

            // The template is loaded relative to this class's package and combined with the base
            // group, so the returned group holds both the template's prompts and the inherited
            // ones.
            PromptGroupInterface grp1 = createPromptGroup(SASHadoopDataUnloaderTransformModel.class.getResource("res/Options_OLIPHANT_Template.xml"));

            // Add the prompt group to the parent group
            return combinePromptGroups(grp1, grp);
        }

        /**
         * Do various adjustments so that the obj reflects the values in the transform model
         *
         * @throws MdException
         * @throws ServiceException
         * @throws ServerConnectionException
         */
        @Override
        protected void setValuesFromModel() throws RemoteException, MdException, ServiceException, ServerConnectionException
        {
            // Adds nothing beyond the base behavior; any transform-specific values would need to
            // be set after this call.
            super.setValuesFromModel();
        }

        @Override
        protected IModelListener createModelListener()
        {
            return new PromptModelListener();
        }

        @Override
        protected IPromptValueChangeListener createChangeListener()
        {
            return new PromptChangeListener();
        }

        private class PromptModelListener extends BaseDataTransformModelListener
        {

            public PromptModelListener()
            {
                // Gives the base listener both the outer transform and this option model, so
                // getModelObject and getPromptModel refer to them.
                super(SASHadoopDataUnloaderTransformModel.this, OptionModel.this);
            }

            /**
             * A model has changed.
             * 
             * @param ev the ModelEvent describing the change.
             */
            @Override
            public void modelChanged(ModelEvent ev)
            {

                // if this model event wasn't fired for the model we care about then do nothing upon the event
                if (ev.getModelObject() != getModelObject())
                    return;

                // Base handling runs only for events about this transform's own model object;
                // events for other objects return earlier without effect.
                super.modelChanged(ev);
                // Once the base handling has run, listening for prompt value changes is switched
                // off on the prompt model while the event is handled, then back on.
                getPromptModel().setListeningForChanges(false);

                switch (ev.getType())
                {
                }
                getPromptModel().setListeningForChanges(true);
            }
        }

        private class PromptChangeListener extends BaseDataTransformValueChangedListener
        {

            public PromptChangeListener()
            {
                // Binds the listener to the outer transform and this option model, which getOwner
                // and isListeningForChanges then use.
                super(SASHadoopDataUnloaderTransformModel.this, OptionModel.this);
            }

            @Override
            public void promptValueChanged(PromptValueChangeEventInterface ev)
            {
                // Sometimes we need to temporarily stop responding to prompt value changes (i.e. when we're setting many
                // prompt values at once) so just return out of here if we're not listening.
                if (!isListeningForChanges())
                    return;

                // Opens a compound undo that the finally block always closes, so every change made
                // while handling one prompt edit becomes a single undo step, even if the handling
                // throws.
                getOwner().getModel().startCompoundUndoable();
                try
                {
                    // The base listener applies the prompt change to the transform inside the
                    // compound undo.
                    super.promptValueChanged(ev);

                    PromptDefinitionInterface promptDefinition = ev.getPromptDefinition();

                    String name = promptDefinition.getPromptName();

                    Object oValue = m_model.getOptionValue(promptDefinition.getPromptName());
                    // return the empty string over returning null
                    if (oValue == null)
                        oValue = "";
                }
                finally
                {
                    getOwner().getModel().endCompoundUndoable();
                }
            }
        }
    }

}
