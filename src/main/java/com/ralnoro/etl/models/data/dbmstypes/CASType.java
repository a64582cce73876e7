package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/** The metadata information for the SAS CAS Server DBMS type.
 */
public class CASType extends BaseDBMSType {

    /**
     * Matches "tag" as a whole word, in any case, then "=", then a quoted value (spaces allowed)
     * or a run with no whitespace or '*'. group(0) is the whole match, e.g. "TAG = lib1".
     */
    private static final Pattern TAG_PATTERN =
        Pattern.compile("(?i)\\b(tag)\\s*=\\s*(\\\"[^\\\"]*\\\"|[^\\s*]*)");
    private static final String LIBRARY_TAG = "TAG";

    /**
     * Constructor.
     */
    public CASType()
    {
        // CAS tables report no constraint, index, delete-all-rows or truncate support.
        setConstraintSupport(false);
        setIndexSupport(false);
        setDeleteAllRowsSupport(false);
        setTruncateSupport(false);
    }

    /**
     * @see IDBMSType#updateTransformTableOptions(ITransformTableOptions,boolean)
     */
    public void updateTransformTableOptions(ITransformTableOptions options, boolean isSource)
    {
        // Promote is set to YES for sources and targets alike. Failures are swallowed so callers
        // carry on without it.
        try
        {
            //set the promote table option
            options.getOptionModel().setOptionValue("Promote", "YES");
        }
        catch( RemoteException re )
        {
            //ignored
        }
        catch( IllegalStateException ise )
        {
            //setting the option failed; nothing to do
        }
        catch( ServiceException se )
        {
            //setting the option failed; nothing to do
        }
        catch( ServerConnectionException sce )
        {
            //the server connection is closed; nothing to do
        }
        catch( com.ralnoro.metadata.remote.MdException md )
        {
            //ignored
        }
    }

    public String getTag( IPhysicalTable table )
        throws RemoteException,
               com.ralnoro.metadata.remote.MdException,
               BadLibraryDefinitionException,
               BadServerDefinitionException,
               CodegenException,
               ServerException
    {
        // An empty result means no tag option was found, so the library fallback below is used.
        String tag = parseOptions( table.getReadTableOptions( false ), TAG_PATTERN );

        if( tag != null && tag.trim().length() != 0 )
        {
            //Parse TAG value
            String[] opt = tag.split( "=" );
            // "TAG = lib1" splits into two parts and gives "lib1". A quoted value that contains
            // '=' splits into more parts, so the whole matched text is returned unchanged.
            if( opt.length == 2 )
                tag = opt[1].replaceAll( "\"", "" ).trim();
        }
        else
        {
            //first try and parse the tag out of the library
            //if we do not succeed use libref as tag
            IProperty libraryPath = table.getLibraryForUseInJob().findOption( LIBRARY_TAG );
            // The library's TAG option default wins. The libref is used only when the library has
            // no such option.
            tag = ( libraryPath != null ? libraryPath.getDefaultValue() :
                table.getLibref( null ) );

        }
        return tag;
    }

    //Utility method parsing the options passed in using the input pattern
    private String parseOptions( String sTableOptions, Pattern pattern )
    {
        Matcher oMatcher = pattern.matcher( sTableOptions );
        return ( oMatcher.find() ? oMatcher.group( 0 ) : "" );
    }

    /**
     * @see IDBMSType#getDBNULL(ICodeSegment, IPhysicalTable)
     */
    public String getDBNULL(ICodeSegment codeSegment, IPhysicalTable table)
    {
        // CAS needs no DBNULL option text.
        return "";
    }

    /**
     * @see IDBMSType#getDBMSTypeID
     */
    public int getDBMSTypeID() {return 33;}

    /**
     * @see IDBMSType#getDBMSTypeName
     */
    public String getDBMSTypeName() {return "SAS Cloud Analytic Services Server";}


    /**
     * @see BaseDBMSType#getTableOptionCollection(IModel, IObject)
     */
    public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model, IObject table)
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
        RemoteException, MdException, ServerConnectionException, ServiceException
    {
        //create the model for the cas options
        PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
        // The resource path is resolved relative to the runtime class's package.
        optionModel.setPromptGroup(optionModel.createPromptGroup(getClass().getResource( "res/Options_CASTable_Template.xml" )));
        optionModel.setUsePropertySet(false);
        optionModel.setSetRole("");

        //create the model collection
        PhysicalTablePromptModelCollection collection = super.getTableOptionCollection(model, table);
        // The CAS page is added after the base models, and the collection saves all values as
        // strings.
        collection.addModel(optionModel, "table_options_cas", RB.getStringResource("CASType.Options.title.txt"));
        collection.setSaveValuesAsStrings(true);
        return collection;
    }
}
