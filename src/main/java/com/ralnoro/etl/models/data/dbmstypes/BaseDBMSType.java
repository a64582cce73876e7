package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.JobTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.rio.MVAResultSet;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The base class from which all DBMS types are derived.
 * Provides default implementations for the methods.
*/
public class BaseDBMSType implements IDBMSType
{
	private static final String DBCREATE_TABLE_OPTS = "DBCREATE_TABLE_OPTS";

    /**
     * The word used in SQL code to designate a clustered index.
     * Default is "CLUSTER"
     */
    protected String m_ClusWord;
    
    //the maximum character length of an index name.
    protected String m_indexNameLength = "200";

    // Indicates whether truncate operation is supported by the dbms
    protected boolean m_truncateSupport = true;
    // Indicates whether truncate operation is simulated by using
    // the deleteAll method
	protected boolean m_simulateTruncateSupport = false;
   	// Indicates whether the DBMS supports creating temporary tables to hold result-sets
	protected boolean m_DBMSTempSupport = false;

    // Whether the DBMS supports indexes
    protected boolean m_indexSupport = true;
    // Whether the DBMS supports constraints
    // Checking this flag also controls primary-, unique- and foreign-key construction
    protected boolean m_constraintSupport = true;
    // Whether the DBMS supports simultaneous deletion of all rows
    // in the table using a single SQL statement
    // If this returns false, then one row at a time must be deleted
    // The support for Truncate operation is controlled by m_truncateSupport
    protected boolean m_deleteAllRowsSupport = true;
    // Whether the DBMS supports passthru
    // Passthru is required for CI construction
    protected boolean m_passthru = true;
    // Whether the DBMS supports random access by key
    protected boolean m_randomAccessSupport = true;
    // Whether the DBMS supports upsert
    protected boolean m_upsertSupport = false;
    //does not null act as constraint?
    protected boolean m_notNullIsConstraint = false;
    //Get the Constraint types that can be dropped
    protected String m_constraintTypesDroppable = "";
    //Get the SQLINSERTOPTIONS
    protected String m_SQLInsertOptions = "";
    //Add Key Delimiter.
    protected String m_addKeyDelimiter = "";
    //does alter table create/add require repetition
    protected boolean m_repeatAddKeyCommand = true;	// Platform-dependent constraint properties
    /**
     * When true, each key is added in its own execute block with its own end and commit. When
     * false, all keys share one alter table statement.
     */
    protected boolean m_addOneKeyPerExecute = false;
    /**
     * getIndexesToCreate reads this flag: true skips the indexes of all unique keys, false skips
     * only the primary-key index.
     */
    protected boolean m_excludeCOwnFromIndexCreate = true;

    // Action that should be taken when unquoted name is specified.
    protected String m_unquotedTableNameAction = "N";	// N for none

    // What keyword should be used to generate a table alias?
    // e.g. for Oracle no "as" keyword, for SQLServer add " as " between table name and alias
    protected String m_tableAliasKeyword = " as ";
    // Indicates whether support for the delete table operation is supported. If not,
    // genTableDelete will not generate any code
    protected boolean m_bDeleteTableSupport = true;
    // Indicates whether options for specifying a tablespace are supported
    protected boolean m_bTablespaceSupport = false;
	//is the simple index name required to match the user-specified index name?
    // If it is not, then the simple index name is devised from the
    // user-specified name
    protected boolean m_bMatchingSimpleIndexNameRequired = false;
    //does engine require reread exposure to be set when doing delete & update?
    protected boolean m_bRereadExposureRequired = true;
    //Should passthru be used to drop indexes in dropIndexes?
    protected boolean m_bPassthruUsedForDropIndexes = true;
    //when passthru is used, what kind of quoted names are required?
    protected String m_sQuoteTypeForPassthru = DOUBLE_QUOTE;

    //quote characters for passthru syntax
    static final String DOUBLE_QUOTE = "DOUBLE";
    /**
     * Only this value changes the output: names are then wrapped by wrapInBackQuotes. Any other
     * quote type leaves names as built.
     */
    static final String BACK_QUOTE = "BACK";

    //the command used to add a key in an alter table statement
    private static final String IC_CREATE_COMMAND = "add";

    /**
     * Subclasses can replace the cluster word with setClusterWord after this call.
     */
    public BaseDBMSType()
    {
        setClusterWord("CLUSTER");
    }

	/**
	 * getTableAliasKeyword returns this when passthru is not used.
	 */
	final static public String DEFAULT_TABLE_ALIAS_KEYWORD = " as ";

    /**
     * Provides the DBMS id for Other database engine type.
     * Use this ID since an "Other" does not have any real platform specific definitions here.
     * @return id of the DBMS
     */
    public int getDBMSTypeID()
    {
        return GENERIC_DBMS_TYPE;
    }

    /**
     * Provides the DBMS Type Name for Other database engine type.
     * @return name of the DBMS type
     */
    public String getDBMSTypeName()
    {
        return "Other";
    }

    /**
     * Provides the engine connection type that can be used
     * in the Connection CLOB to generate the proper SAS code.
     * @return connection type; always null because there is no real type for Other
     */
    public String getConnectionType()
    {
        return null;
    }

    /**
     * Sub classes should override this method if more unique key choices are available.
     * @param table
     * @return
     * @throws CodegenException
     */
    public List getUniqueKeysToCreate(IPhysicalTable table) throws CodegenException
    {
        // A new list is returned, so callers may change it without touching the table's own key
        // list. createConstraints writes the keys in this list's order.
        return new ArrayList<IKey>(table.getKeysList());
    }

    /**
     * Create Primary and Foreign-key Constraints.
     */
    public ICodeSegment createConstraints(ICodeSegment s_code, IPhysicalTable vTable)
                                throws RemoteException, MdException, BadLibraryDefinitionException,
                                BadServerDefinitionException, CodegenException, ServerException
    {
        // Views return the segment unchanged, without reading any key lists.
        if (vTable.isView())
        {
            //Temp views do not have keys or constraints.
            return s_code;
        }
        List lForeignKeys = vTable.getForeignKeysList();
        List lUniqueKeys = this.getUniqueKeysToCreate(vTable);

        // When the table has neither foreign keys nor unique keys, nothing at all is emitted: no
        // section comment, no proc sql step and no return-code check.
        if ( !lForeignKeys.isEmpty() || !lUniqueKeys.isEmpty() )
        {
            String fullName = vTable.getFullNameQuotedAsNeeded(s_code, true);

            // Only the table part of the full name follows "alter table". The back-quote wrap is
            // applied before the DBMS customization hook, so the hook receives the already wrapped
            // name.
            String tableNameStr = DBMSNamesUtil.getTableNamePart(fullName);
            //in case this dbms doesn't use SAS-style quotes...
            if (BACK_QUOTE.equals(getQuoteTypeForPassthru()))
                tableNameStr = wrapInBackQuotes(tableNameStr);
            
            // Get the Table Name Customized for
            // DBMS Types like Oracle, DB2 etc.
            tableNameStr = getTableNameCustomizedForDBMS(s_code, vTable, tableNameStr);
            
            s_code.addSectionComment(RB.getStringResource("BaseDBMSType.CreateConstraint.msg.notrans"));
            s_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateConstraint.note.sasmacro.notrans"));

            s_code.addSourceCode("proc sql;\n");
            s_code.indent();
            genConnect(s_code, vTable);
            s_code.addSourceCode("reset noprint; \n\n");

            String sDelimiter = "";
            String sCommand = IC_CREATE_COMMAND;
            int iForeignKeysSize = lForeignKeys.size();
            // Every foreign key is checked before any alter text is written. A null key, a missing
            // partner key or a partner key without a table stops generation with a
            // CodegenException. The access path of the referenced table's library on the current
            // server is also emitted here.
            for (int iKey = 0; iKey < iForeignKeysSize; iKey++)
            {
                IForeignKey oKey = (IForeignKey) lForeignKeys.get(iKey);
                if ( oKey == null )
                {
                    throw new CodegenException(RB.getStringResource(
                                "BaseDBMSType.NoFKeyReference.msg.txt"), vTable);
                }
                try
                {
                    IKey oPartnerKey = oKey.loadPartnerKeyFromOMR();
                    if ( oPartnerKey == null )
                    {
                        throw new CodegenException(RB.getStringResource(
                                "BaseDBMSType.NoPartnerKeyReference.msg.txt"), vTable);
                    }
                    IPhysicalTable oPrimKeyTable = oPartnerKey.getTable();
                    if ( oPrimKeyTable == null )
                    {
                        throw new CodegenException(RB.getStringResource(
                                "BaseDBMSType.NoPartnerKeyReference.msg.txt"), vTable);
                    }

                    // check if library ref on PrimKeyTable is defined on the codegenserver within the current DS server
                    ILibrary oPrimKeyLib = oPrimKeyTable.getCodeGenLibrary(s_code.getCurrentServer());
                    oPrimKeyLib.genAccessPath(s_code, true);
                }
                catch( MdException exce )
                {
                    throw new CodegenException(exce,vTable);
                }
                catch(RemoteException exce)
                {
                    throw new CodegenException(exce, vTable);
                }
                catch (BadServerDefinitionException e)
                {
                    throw new CodegenException(e, vTable);
                }
            }

            // firstKey is shared by the unique-key loop and the foreign-key loop. A table with
            // only foreign keys still opens the execute block in the second loop, and a table with
            // both kinds gets a single block for all of them.
            boolean firstKey = true;
            // This text is built once and written again for every block that is opened. With an
            // empty prefix it reads "execute \n( \n   alter table <name>".
            StringBuffer executeAlterCode = new StringBuffer();
            executeAlterCode.append(this.getExecuteBegin("").toString())
            .append("   ")
            .append(new StringBuffer().append("alter table ").append(tableNameStr).toString());
            int iSize = lUniqueKeys.size();

            for (int i = 0; i < iSize; i++)
            {
                // With m_addOneKeyPerExecute, every key opens its own "execute ( alter table ..."
                // block. Otherwise only the first key of either list opens it, and all later keys
                // are appended to that one statement.
                if(this.m_addOneKeyPerExecute || firstKey)
                {
                    s_code.addSourceCode(executeAlterCode);
                    s_code.indent(2);
                }
                IKey oKey = (IKey) lUniqueKeys.get(i);
                String sColumns = this.makeColumnListInDBMSTypeFormat(s_code, oKey.getColumnsList());

                // The delimiter is empty for the first key and m_addKeyDelimiter for every later
                // key, and it is written before the line break. With delimiter "," and
                // m_repeatAddKeyCommand true, a primary key on a and a unique key on b come out as
                // "add primary key (a),\nadd unique (b)" in one alter table.
                s_code.addSourceCode(new StringBuffer().append(sDelimiter).append("\n").toString())
                .addSourceCode(new StringBuffer().append(sCommand).append(" ").toString());
                if (!oKey.isPrimary())
                {
                    s_code.addSourceCode((new StringBuffer()).append("unique ").toString());
                }
                else
                {
                    s_code.addSourceCode((new StringBuffer()).append("primary key ").toString());
                }
                s_code.addSourceCode("(")
                .addSourceCode(sColumns)
                .addSourceCode(")");

                if(this.m_addOneKeyPerExecute)
                {
                    s_code.addSourceCode("\n").unIndent();
                    this.genExecuteEnd(s_code, vTable, "");
                    this.genExecuteCommit(s_code, vTable, "");
                }
                sDelimiter = this.m_addKeyDelimiter;
                // When m_repeatAddKeyCommand is false, the word "add" is written only for the
                // first key. Later keys get three spaces in its place, so the second key above
                // becomes "   unique (b)".
                sCommand = this.m_repeatAddKeyCommand ? IC_CREATE_COMMAND : "   ";
                firstKey = false;
            }

            // Foreign keys are always added after the primary and unique keys. They reuse the
            // delimiter and command state left by the first loop.
            for ( int iKey = 0 ; iKey < iForeignKeysSize ; iKey++ )
            {
                if(this.m_addOneKeyPerExecute || firstKey)
                {
                    s_code.addSourceCode(executeAlterCode);
                    s_code.indent(2);
                }
                IForeignKey oKey = (IForeignKey) lForeignKeys.get(iKey);
                s_code.addSourceCode(new StringBuffer().append(sDelimiter).append("\n").toString());
                s_code.addSourceCode(createSingleFKey(s_code, oKey, sCommand));

                if(m_addOneKeyPerExecute)
                {
                    s_code.addSourceCode("\n").unIndent();
                    this.genExecuteEnd(s_code, vTable, "");
                    this.genExecuteCommit( s_code, vTable, "");                        
                }
                sDelimiter = this.m_addKeyDelimiter;
                sCommand = this.m_repeatAddKeyCommand ? IC_CREATE_COMMAND : "   ";
                firstKey = false;
            }
            // In the shared-block mode, the single execute block is closed once here. This point
            // is only reached when at least one key exists, so the block has always been opened by
            // then.
            if(!this.m_addOneKeyPerExecute)
            {
                s_code.addSourceCode("\n").unIndent();
                this.genExecuteEnd(s_code, vTable, "");
                this.genExecuteCommit(s_code, vTable, "");
            }
            genDisconnect(s_code, vTable);
            s_code.unIndent();
            s_code.addSourceCode("quit;\n\n");
            // Plug return code & format error
            s_code.genRCSetCall("&sqlrc");
        }
        return s_code;
    }

    /**
     * Returns the text of one foreign-key clause, "<command> foreign key (<cols>) references
     * <table>", followed by any options from createFKeyOptions. Nothing is written to s_code. The
     * partner key is loaded again here, after the check already made in createConstraints.
     */
    public String createSingleFKey(ICodeSegment s_code, IForeignKey oKey, String sCommand)
    throws CodegenException, BadLibraryDefinitionException
    {
        StringBuffer sbCode = new StringBuffer("");
        try
        {
            // resolve the referenced table through the partner key
            IKey oPartnerKey = oKey.loadPartnerKeyFromOMR();
            if ( oPartnerKey == null )
            {
                throw new CodegenException(RB.getStringResource(
                                                "BaseDBMSType.NoPartnerKeyReference.msg.txt"), oKey.getTable());
            }
            IPhysicalTable oPrimKeyTable = oPartnerKey.getTable();
            if ( oPrimKeyTable == null )
            {
                throw new CodegenException(RB.getStringResource(
                                                "BaseDBMSType.NoPartnerKeyReference.msg.txt"), oKey.getTable());
            }

            // The referenced table is quoted according to m_passthru, while the altered table in
            // createConstraints is always quoted for passthru.
            String primkeytablename = oPrimKeyTable.getFullNameQuotedAsNeeded(s_code, this.m_passthru);
            //in case this dbms doesn't use SAS-style quotes...
            if (BACK_QUOTE.equals(getQuoteTypeForPassthru()))
                primkeytablename = wrapInBackQuotes(primkeytablename);

            // Get the Table Name Customized for
            // DBMS Types like Oracle, DB2 etc.
            primkeytablename = getTableNameCustomizedForDBMS(s_code, oPrimKeyTable, primkeytablename);

            String sColumns = makeColumnListInDBMSTypeFormat(s_code, oKey.getColumnsList());
            sbCode.append(new StringBuffer().append(sCommand).append(" ").toString())
            .append("foreign key (")
            .append(sColumns)
            .append(") references ")
            .append(primkeytablename);

            // This is the hook for DBMS types to append text after the references part. The base
            // leaves sbCode as it is.
            createFKeyOptions(s_code, sbCode, oPartnerKey);
        }
        catch( MdException exce )
        {
            throw new CodegenException(exce,oKey.getTable());
        }
        catch(RemoteException exce)
        {
            throw new CodegenException(exce, oKey.getTable());
        }

        return sbCode.toString();
    }

    /**
     * The base implementation adds no foreign-key options and returns the same buffer it was
     * given.
     */
    public StringBuffer createFKeyOptions(ICodeSegment s_code, StringBuffer sbCode, IKey oPartnerKey)
    throws CodegenException, BadLibraryDefinitionException
    {
        return sbCode;
    }

    /**
     * Drops vTable and outputs errors.
     * @param s_code
     * @param vTable
     * @param setExistMacro
     * @return
     * @throws RemoteException
     * @throws MdException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    public ICodeSegment drop(ICodeSegment s_code, IPhysicalTable vTable, boolean setExistMacro)
    throws RemoteException, MdException, BadLibraryDefinitionException,
    BadServerDefinitionException, CodegenException, ServerException
    {
        s_code.addSectionComment(RB.getStringResource("BaseDBMSType.DropTable.msg.notrans"));
        s_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropTable.note.sasmacro.notrans"));

        s_code.genTableDelete(vTable);

        // The drop result is taken from &syserr, not from &sqlrc.
        s_code.genRCSetCall("&syserr");
        // Resetting etls_tableExist to 0 lets the later "%if (&etls_tableExist eq 0)" guards in
        // create and createIndexAndConstraintsConditionally run after a drop.
        if (setExistMacro)
            s_code.addSourceCode("%let etls_tableExist = 0;\n\n");

        return s_code;
    }

    /**
     * @param t_code Provides the Matching rows SQL statement satisfying the DBMS, before executing upsert.
     *               By default base returns the same code that brought in which will generally satisfy the requirements.
     *               If the base from the DBMS does not satisfy the match statement requirement, it should override this.
     * @return
     */
    public ICodeSegment genMatchingRowsPrelim(ICodeSegment t_code)
    {
        return t_code;
    }


    /**
     * Provides the code to generate libname. Code is needed in Loader and SourceEXtractor
     * @param s_code
     * @param vTable
     * @param bResetLibname
     * @return
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     */
    public ICodeSegment genLibname(ICodeSegment s_code, IPhysicalTable vTable,
                                     boolean bResetLibname)
    throws CodegenException, BadLibraryDefinitionException, BadServerDefinitionException
    {
        ILibrary oLib = vTable.getCodeGenLibrary(s_code.getCurrentServer());
        // With bResetLibname, the library statement text is fetched and always written. Otherwise
        // the library's genAccessPath writes it.
        if(bResetLibname)
        {
            StringBuffer s_codeBuffer = new StringBuffer();
            try
            {
                s_codeBuffer = oLib.getAccessPath(s_code.getCodeGenerationEnvironment(),false);
            }
            catch(MdException exc)
            {
                throw new CodegenException(exc, oLib);
            }
            catch(RemoteException exc)
            {
                throw new CodegenException(exc, oLib);
            }
            s_code.addSourceCode(new StringBuffer().append(
                                    s_codeBuffer.toString()).append("\n").toString());
        }
        else
        {
            try
            {
                oLib.genAccessPath(s_code,false);
            }
            catch(MdException exc)
            {
                throw new CodegenException(exc, oLib);
            }
            catch(RemoteException exc)
            {
                throw new CodegenException(exc, oLib);
            }
        }
        return s_code;
    }


    /**
     * If the engine requires it set REREAD_EXPOSURE to yes.
     * This needs to be done for a delete or update load if the row must be
     * re-read before the record is deleted or modified.
     *
     * @param s_code
     * @param vTable
     * @return boolean
     * @throws CodegenException
     * @throws BadLibraryDefinitionException
     */
    public boolean genRereadExposure(ICodeSegment s_code, IPhysicalTable vTable)
                            throws CodegenException, BadLibraryDefinitionException
    {
    	/* check to see if this dbmstype requires rereadexpo */
    	if(!this.isRereadExposureRequired())
    		return false ;

        String s_codeString = "";
        ILibrary oLib = vTable.getCodeGenLibrary(s_code.getCurrentServer());
        StringBuffer s_codeBuffer = new StringBuffer();
        try
        {
            s_codeBuffer = oLib.getAccessPath(s_code.getCodeGenerationEnvironment(),false);
        }
        catch(MdException exc)
        {
            throw new CodegenException(exc, oLib);
        }
        catch(BadLibraryDefinitionException exc)
        {
            throw new CodegenException(exc, oLib);
        }
        catch(BadServerDefinitionException exc)
        {
            throw new CodegenException(exc, oLib);
        }
        catch(RemoteException exc)
        {
            throw new CodegenException(exc, oLib);
        }
        
        
        s_codeString = s_codeBuffer.toString();
        if(!oLib.isPreAssigned())
        {
            // Spaces are removed and case is folded before the search. An existing
            // "reread_exposure = yes" in any case or spacing therefore counts, and no second
            // option is added.
            if((s_codeString.toUpperCase().replaceAll(" ","").indexOf("REREAD_EXPOSURE=YES")) < 0)
            {
                s_code.addSourceCode("\n").addCommentLine(RB.getStringResource("BaseDBMSType.UpdateModifyWarning.msg.notrans"));
                StringBuffer libCodeBuffer = new StringBuffer();
                libCodeBuffer.append(s_codeString);
                // The option goes in front of the last semicolon of the library statement.
                // Example: "libname x oracle user=u;" becomes "libname x oracle user=u
                // REREAD_EXPOSURE=YES;".
                int val = libCodeBuffer.lastIndexOf(";");
                libCodeBuffer.insert(val," REREAD_EXPOSURE=YES");
                s_code.addSourceCode(libCodeBuffer.toString()).addSourceCode("\n\n");
                // This returns true only when a modified library statement was written. A
                // preassigned library, an access path that already has the option, or a type that
                // does not require it all give false.
                return true;
            }
        }
        else
        {
        	// The library is pre-assigned. We generally don't regenerate it when building the job.
        	// REREAD_EXPOSURE would be done outside the job
        	return false;
        } 
        return false;
    }

    

    /**
     * Generate the code using the SAS keyed lookup statement.
     * (This method is sort of a control code generator.
     * Actual statement text is handled by the dbms.)
     */
    public ICodeSegment genKeyedLookupStatement(ICodeSegment s_code,
                                                    IPhysicalTable vTable,
                                                    IIndex modifyIndex,
                                                    boolean bKeyLookupLock,
                                                    String allTableOptions)
        throws CodegenException, BadLibraryDefinitionException
    {
        // gets the columns of the modify index
        List modifyColumns = modifyIndex.getColumnsList();

        // Example for index columns a and b with the lock flag: "(<options>\n cntllev = rec \n
        // dbkey = (<columns>)\n) key = dbkey / unique;". A single column is written without the
        // inner parentheses.
        s_code.addSourceCode("(");
        // Table options
        s_code.addSourceCode(allTableOptions);

        // keyed lookup condition
        s_code.addSourceCode("\n").indent().addSourceCode("cntllev = rec \n").addSourceCode("dbkey = ");
        if ((modifyColumns.size()) > 1)
        {
            s_code.addSourceCode("(");
        }
        s_code.addSourceCode(s_code.makeColumnList(
                                           modifyColumns,false,"   ",false," ","",
                                            s_code.isQuoting(),"",false));
        if ((modifyColumns.size()) > 1)
        {
            s_code.addSourceCode(")");
        }

        // keyed lookup record lock option
        s_code.addSourceCode("\n").unIndent().addSourceCode(")");
        s_code.addSourceCode(" key = dbkey");
        if (bKeyLookupLock)
            s_code.addSourceCode(" / unique");

        // Required for Loader generation
        s_code.addSourceCode(";\n\n");

        return s_code;
    }


    

    /**
     * Plug connect statement to read from DBMS.
     * If there is no Connection CLOB - this is a wrapup call for
     * translating connect to its text string for SQL.
     */
    public ICodeSegment genConnect(ICodeSegment c_code, IPhysicalTable vTable)
                            throws CodegenException
    {
        StringBuffer sbConnect = null;

        try
        {
            sbConnect = getConnect(c_code, vTable);
        }
        catch(RemoteException exce)
        {
            throw new CodegenException(exce, vTable);
        }
        catch( MdException me )
        {
            throw new CodegenException(me, vTable);
        }
        catch (BadLibraryDefinitionException e)
        {
            throw new CodegenException(e, vTable);
        }

        // Only a null buffer suppresses the connect statement. The base getConnect returns an
        // empty buffer, never null, so with no options it still writes "connect to <engine> ( );".
        if (sbConnect != null)
        {
            c_code.addSourceCode(new StringBuffer().append("connect to ").append(
            					getNickName(c_code, vTable)).append("\n").toString())
            .addSourceCode("( \n").indent();

            c_code.addSourceCode(sbConnect);
            c_code.unIndent().addSourceCode("); \n");
        }
        return c_code;
    }

    /**
     * Plug Delete All statement to to delete all rows from the DBMS.
     */
    public ICodeSegment genDeleteAll(ICodeSegment c_code, IPhysicalTable vtable)
    throws RemoteException, MdException, BadLibraryDefinitionException,
    BadServerDefinitionException, CodegenException, ServerException
    {
        // Both arguments are required, and an empty resolved table name is also rejected.
        if ( vtable == null || c_code == null )
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), vtable);
        }
        String sTableName = vtable.getFullNameQuotedAsNeeded(c_code, true );
        if ( sTableName == null || sTableName.length() == 0 )
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), vtable);
        }
        //in case this dbms doesn't use SAS-style quotes...
        if (BACK_QUOTE.equals(getQuoteTypeForPassthru()))
            sTableName = wrapInBackQuotes(sTableName);
        
        // Unlike genTruncate, this does not pass the name through getTableNameCustomizedForDBMS.
        c_code.addSourceCode(new StringBuffer().append("delete from ").append(sTableName).append("\n").toString());
        return c_code;
    }

    public ICodeSegment genDeleteAll2(ICodeSegment c_code, IPhysicalTable vtable)
                            throws RemoteException, MdException, BadLibraryDefinitionException,
                            BadServerDefinitionException, CodegenException, ServerException
    {
        // deleteAllRows calls this entry point and truncate calls genDeleteAll, so the two paths
        // can be overridden separately.
        return this.genDeleteAll(c_code, vtable);
    }

    /**
     * Plug Select statement to read from DBMS.
     * If there is no Connection CLOB - this is a wrapup call for
     * translating connect to its text string for SQL.
     */
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment c_code, IPhysicalTable vTable)
                            throws CodegenException
    {
        // Get library
        String s_engine = getNickName(c_code, vTable);
        // A null engine is an error, while an empty engine writes nothing.
        // genEndSelectAllFromConnect makes the same test, so the opening "(" and its closing ");"
        // are written together or not at all.
        if (s_engine == null)
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), vTable);
        }
        if (s_engine.length() > 0)
        {
            c_code.addSourceCode("select * from connection to ").addSourceCode(s_engine).addSourceCode("\n(\n").indent();
        }
        return c_code;
    }

    /**
     * Plug Select statement to read from DBMS, then add the speciafied columns.
     */
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment c_code, IPhysicalTable vTable,
                                                    StringBuffer s_codeBuffer)
                            throws CodegenException
    {
        // Get library
        String s_engine = getNickName(c_code, vTable);
        if (s_engine == null)
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), vTable);
        }
        if (s_engine.length() > 0)
        {
            // The given column text takes the place of "*" in the select list.
            c_code.addSourceCode("select\n").indent().addSourceCode(s_codeBuffer).unIndent()
            .addSourceCode("\nfrom connection to ").addSourceCode(s_engine)
            .addSourceCode("\n(\n").indent();
        }
        return c_code;
    }

    public ICodeSegment genEndSelectAllFromConnect(ICodeSegment c_code, IPhysicalTable vTable)
                    throws CodegenException
    {
        // Get library
        String s_engine = getNickName(c_code, vTable);
        if (s_engine == null)
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), vTable);
        }
        if (s_engine.length() > 0)
        {
            // This closes the parenthesis opened by genBeginSelectAllFromConnect, ends the
            // statement and adds the &sqlrc check.
            c_code.addSourceCode("\n);\n").unIndent().addSourceCode("\n").genRCSetCall("&sqlrc");
        }
        return c_code;
    }

    public ICodeSegment genDisconnect(ICodeSegment s_code, IPhysicalTable vTable)
                        throws CodegenException
    {
        // Get library
        String s_engine = getNickName(s_code, vTable);
        if (s_engine == null)
        {
            throw new CodegenException(
                    RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), vTable);
        }
        // With an empty engine, nothing is written.
        if (s_engine.length() > 0)
        {
        	s_code.addSourceCode(new StringBuffer().append("disconnect from ").append(s_engine).append("; \n").toString());
        }
        return s_code;
    }

    public ICodeSegment genExecuteBegin(ICodeSegment s_code, IPhysicalTable vtable, String sPrefix)
    {

        s_code.addSourceCode(this.getExecuteBegin(sPrefix).toString()).indent();

        return s_code;
    }

    public ICodeSegment genExecuteCommit(ICodeSegment tran_code, IPhysicalTable vtable, String sPrefix)
    throws CodegenException
    {
        // The base type has no commit step and writes only the prefix. genExecuteCommitToUnlock
        // writes an explicit commit.
        tran_code.addSourceCode(sPrefix);
        return tran_code;
    }

    public ICodeSegment genExecuteCommitToUnlock(ICodeSegment tran_code, IPhysicalTable vtable)
                throws CodegenException
    {
        return tran_code.addSourceCode(new StringBuffer().append("execute (commit) by ")
                                                .append(getNickName(tran_code, vtable))
                                                .append("; \n").toString());
    }

    public ICodeSegment genExecuteEnd(ICodeSegment tran_code, IPhysicalTable vtable, String sPrefix)
                                throws CodegenException
    {
        // Get library
        String s_engine = getNickName(tran_code, vtable);
        if(s_engine == null)
        {
            throw new CodegenException(
                    RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"), vtable);
        }
        // The unIndent undoes the indent from genExecuteBegin. sPrefix goes in front of ") by
        // <engine>;", just as getExecuteBegin puts it before "execute" and "(".
        tran_code.unIndent().addSourceCode(new StringBuffer().append(sPrefix)
                                        .append(") by ").append(getNickName(tran_code, vtable))
                                        .append("; \n\n").toString());
        // Each execute block gets its own &sqlrc check.
        tran_code.genRCSetCall("&sqlrc");
        return tran_code;
    }

    public ICodeSegment genTruncate(ICodeSegment s_code, IPhysicalTable vTable)
        throws CodegenException, BadLibraryDefinitionException
    {
        // The name is checked first, then wrapped in back quotes if needed, and only then passed
        // to the DBMS hook.
        String sTableName = vTable.getFullNameQuotedAsNeeded(s_code, true );
        if ( sTableName == null || sTableName.length() == 0 )
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), vTable);
        }
        //in case this dbms doesn't use SAS-style quotes...
        if (BACK_QUOTE.equals(getQuoteTypeForPassthru()))
            sTableName = wrapInBackQuotes(sTableName);
        
        // Allow DBMS types to handle specific customizations for Truncate
        sTableName = getTableNameCustomizedForDBMS(s_code, vTable, sTableName);

        // Truncate the table.
        s_code.addSourceCode(new StringBuffer().append("truncate table ").append(sTableName).append("\n").toString());
        return s_code;
    }

    /**
     * Override this for each DBMS to handle any customizations for
     * Truncate table and other table names as required.
     */
    @SuppressWarnings("unused")
	public String getTableNameCustomizedForDBMS(ICodeSegment s_code, IPhysicalTable vTable, String sTableName)
    		throws CodegenException, BadLibraryDefinitionException
    {
        return sTableName;
    }

    /**
     * Replace the entire table.
     */
    public ICodeSegment genReplaceEntireTable(ICodeSegment tran_code,
                                              IPhysicalTable target_vtable,
                                              boolean bConstraintsEnabledBeforeLoad,
                                              boolean bMakeConstraintsPostLoad,
                                              boolean bMakeIndexesPostLoad,
                                              String dataTableOptions,
                                              boolean bSimulatingTruncate,
                                              ITransform oCaller)
        throws RemoteException, MdException, BadLibraryDefinitionException,
        BadServerDefinitionException, CodegenException, ServerException
    {
        // Since index tablespaces are determined before dropping of the table,
        // the tablespace macro variables need to be populated (if tablespaces
        // are supported)
        if (isTablespaceSupported() && bMakeIndexesPostLoad)
        {
            // The tablespace macro variables are built before the drop, while the old indexes and
            // their tablespaces can still be queried.
            genIndexTablespaceOptionMacroVariables(tran_code, target_vtable, "");
        }

        //Drop the table
        drop(tran_code,target_vtable, true);

        // The "table dropped" condition is checked between the drop and the re-create. The create
        // below passes false for macro logic, so the table is rebuilt without the etls_tableExist
        // guard, and it checks the "table created" condition itself.
        genCodeConditionCheck(tran_code,"DIS_CTABLEDROPPED",oCaller,target_vtable);

        // Re-create the table
        create(tran_code,target_vtable, false, bMakeConstraintsPostLoad,
                bMakeIndexesPostLoad, true, dataTableOptions, oCaller);

        return tran_code;
    }

    /*------------------------------------------------------------ *\
     * Methods for generating SQL code for use during load & copy  *
    \*------------------------------------------------------------ */
    /**
     * Get the connect statement for use in generating load or copy code.
     */
    public StringBuffer getConnect(ICodeSegment s_code, IPhysicalTable vTable)
                            throws MdException, RemoteException, CodegenException,
                                    BadLibraryDefinitionException
    {
        return getConnect(s_code, vTable.getCodeGenLibrary(s_code.getCurrentServer()));
    }

    /**
     * Get the connect statement for use in generating load or copy code.
     * Since libraries can exist in isolation, this method must exist
     * on the generic IDBMSType.
     */
    public StringBuffer getConnect(ICodeSegment s_code, ILibrary vLibrary)
                    throws MdException, RemoteException, CodegenException
    {
        StringBuffer sbCode = new StringBuffer();
        String dbmsOptions = "";
        String dbmsOptionsExtra = "";

        // A table without a code-generation library gets an empty buffer, not an error.
        if ( vLibrary == null )
        {
            return sbCode;
        }

        dbmsOptions = vLibrary.getConnectionOptions();
        dbmsOptionsExtra = getAdditionalConnectionOptions(vLibrary, dbmsOptions);

        // Get library
        if( vLibrary.getLibref()==null)
        {
            // The libref is checked after the options have been read. A missing libref stops
            // generation.
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoLibraryEngine.msg.txt"),vLibrary);
        }

        // Library options and additional options each go on their own line; empty ones add
        // nothing.
        if ( dbmsOptions.length() > 0 )
        {
            sbCode.append(new StringBuffer().append(dbmsOptions).append("\n").toString());
        }
        if (dbmsOptionsExtra.length() > 0)
        {
            sbCode.append(new StringBuffer().append(dbmsOptionsExtra).append("\n").toString());
        }

        return sbCode;
    }

    public StringBuffer getExecuteBegin(String sPrefix)
    {
        StringBuffer code = new StringBuffer();
        // Example: with prefix "" the text is "execute \n( \n". The closing ") by <engine>;" comes
        // from genExecuteEnd.
        code.append(new StringBuffer().append(sPrefix).append("execute \n").toString())
        .append(new StringBuffer().append(sPrefix).append("( \n").toString());
        return code;
    }

    /**
     * Gets the name of an index column; the column name must not be empty.
     */
    public String getIndexColumnName(ICodeSegment s_code, IColumn index_column)
                                throws CodegenException
    {
        String col_name = index_column.getColumnName(s_code, true);
        if (col_name == null || col_name.length() == 0)
        {
            throw new CodegenException(
                            RB.getStringResource("BaseDBMSType.NoColumnName.msg.txt"), index_column);
        }
        return col_name;
    }

    public IColumn[] getNotNullCols(IPhysicalTable p_table)
    {
        // The column order is kept. The array is empty when every column is nullable.
        ArrayList oNotNullCols = new ArrayList();
        IColumn[] oCols = p_table.getColumns();
        for ( int iCol = 0 ; iCol < oCols.length ; iCol ++ )
        {
            if ( !oCols[iCol].isNullable() )
            {
                oNotNullCols.add(oCols[iCol]);
            }
        }
        return (IColumn[]) oNotNullCols.toArray(new IColumn[oNotNullCols.size()]);
    }

    public String getPreferredReplaceType()
    {
        // "Truncate" needs both delete-all and truncate support. Delete-all alone gives "Delete".
        // Without delete-all the whole table is replaced, even when truncate is supported.
        if ( isDeleteAllRowsSupported() )
        {
            if ( isTruncateSupported() )
            {
                return "Truncate";
            }
            return "Delete";
        }
        // must be "EntireTable"
        return "EntireTable";
    }

    @SuppressWarnings("unused")
	public ICodeSegment dropSingleConstraint(ICodeSegment c_code, IPhysicalTable vTable) throws CodegenException, BadLibraryDefinitionException
    {
    	return c_code;
    }

    public ICodeSegment genSingleIndex(ICodeSegment indexCode,
    		                            IPhysicalTable p_Table,
                                         IIndex p_Index)
        throws CodegenException, BadLibraryDefinitionException
    {
        String preopts = getPreIndexOptions(p_Index);
        String tableopts = getIndexTableOptions(indexCode, p_Index);

        // Write Create Index Statement
        String idxname = this.getIndexName(indexCode, p_Index, true); //true = passthru syntax
        if (idxname != null && idxname.trim().length() > 0)
        {
            if (p_Index.getTable() == null)
            {
                throw new CodegenException(RB.getStringResource("IndexCG.MissingIndexTable.msg.txt"), p_Index);
            }
            
            // Example: a unique clustered index gives "create UNIQUE CLUSTER index <name>\n on
            // <table>\n (<cols>) \n". The caller supplies the surrounding execute block.
            indexCode.addSourceCode("create ");

            if (preopts.length() > 0)
            {
                indexCode.addSourceCode(new StringBuffer().append(preopts.trim()).append(" ").toString());
            }
            
            String tableNameStr = p_Table.getFullNameQuotedAsNeeded(indexCode, this.m_passthru);
            //in case this dbms doesn't use SAS-style quotes...
            if (BACK_QUOTE.equals(getQuoteTypeForPassthru()))
            {
                // The index name and the table name are both wrapped in back quotes before the
                // table-name hook runs.
                idxname = wrapInBackQuotes(idxname);
                tableNameStr = wrapInBackQuotes(tableNameStr);
            }
            
            // Get the Table Name Customized for
            // DBMS Types like Oracle, DB2 etc.
            tableNameStr = getTableNameCustomizedForDBMS(indexCode, p_Table, tableNameStr);
            
            indexCode.addSourceCode(new StringBuffer().append("index ").append(idxname).append("\n").toString())
                        .indent()
                        .addSourceCode(new StringBuffer().append("on ").append(tableNameStr).append("\n").toString())
                        .indent();

            // Parentheses around the column list
            indexCode.addSourceCode("  (");

            // Write Table Options
            if (tableopts.length() > 0)
            {
                // Table options go inside the parenthesis, ahead of the column list.
                indexCode.addSourceCode(new StringBuffer().append(tableopts).append("\n   ").toString());
            }

            // Write columns
            List lColumns = null;

            lColumns = p_Index.getColumnsList();
            // An index without columns stops generation.
            if ( lColumns.isEmpty() )
            {
                throw new CodegenException(
                                RB.getStringResource("BaseDBMSType.NoColumnsOnIndex.msg.txt"), p_Index);
            }
            String columns = this.makeColumnListInDBMSTypeFormat(indexCode, lColumns);

            indexCode.addSourceCode(columns).addSourceCode(") \n")
                .unIndent().unIndent();
            
            return indexCode;
        }
        else
        {
            throw new CodegenException(
                    RB.getStringResource("BaseDBMSType.IndexNameUndefined.msg.txt"), p_Index);
        }
    }

    public String makeColumnListInDBMSTypeFormat(ICodeSegment s_code, List lColumns)
                        throws CodegenException
    {
        // Columns are comma-separated, each indented three spaces past the current indent, and
        // quoted for passthru when m_passthru is set.
        return s_code.makeColumnList(lColumns,true,
                                        s_code.getIndentString() + "   ",
                                        this.m_passthru, ",", "",
                                        s_code.isQuoting(),s_code.getIndentString(),false);
    }

    public ICodeSegment genTablespaceName(ICodeSegment s_code, IIndex p_Index)
    {
	    return s_code;
	}


    public String getIndexTableOptions(ICodeSegment s_code, IIndex i_index)
    {
        return "";
    }

    public String getNickName(ICodeSegment s_code, IPhysicalTable vTable)
    throws CodegenException
    {
        ILibrary lib = null;
        try
        {
            lib = vTable.getCodeGenLibrary(s_code.getCodeGenerationEnvironment().getCurrentServer());
        }
        catch (BadLibraryDefinitionException e)
        {
            throw new CodegenException(e, vTable);
        }
        if(lib == null)
        {
            // The table name is appended to the message text.
            throw new CodegenException(new String(
                    new StringBuffer().append(
                    RB.getStringResource("BaseDBMSType.NoLibrary.msg.txt")).append(
                        vTable.getName()).toString()),
                            vTable);
        }
        // The library engine serves as the connection name in "connect to", ") by" and "disconnect
        // from".
        return lib.getEngine();
    }

    public String getPreIndexOptions(IIndex i_index)
    {
        boolean bunique = false;

        bunique = i_index.isUnique();
        boolean bclustered = false;

        bclustered = i_index.isClustered();
        StringBuffer preopts = new StringBuffer("");
        // Index Settings
        if (bunique)
            preopts.append("UNIQUE ");
        // The cluster word has no trailing space; genSingleIndex trims the text and adds one.
        if (bclustered)
            preopts.append(this.m_ClusWord);
        return preopts.toString();
    }

    public String getPostIndexOptions(IIndex i_index)
    // Index options
    {
        StringBuffer opts = new StringBuffer("");
        List optlist = i_index.getPropertyList();
        if (optlist != null)
        {
            for (int j = 0; j < optlist.size(); j++)
            {
                IProperty option = (IProperty) optlist.get(j);
                if (j > 0)
                {
                    opts.append(" ");
                }
                // Example: properties A with default 1 and B with default x give A = "1" B = "x".
                // The default value is what gets written, and a null list gives "".
                opts.append(new StringBuffer().append(option.getName()).append(" = \"").append(
                                option.getDefaultValue()).append("\"").toString());
            }
        }
        return opts.toString();
    }

    public String getSchemaName(IServer oCodeGenServer, IPhysicalTable oIndexedTable, boolean quotes)
                            throws BadLibraryDefinitionException
    {
        String sSchemaName = "";

        IDatabaseSchema oSchema = oIndexedTable.getDatabaseSchema();
        if (oSchema != null)
        {
            sSchemaName = oSchema.getSchemaName().trim();
            if (sSchemaName.length() > 0)
            {
                // Double quotes are added only when quoting is asked for, the table is quoted, and
                // the schema is not already in single or double quotes, so dbo becomes "dbo". No
                // schema, or a blank one, gives "".
                if (quotes && oIndexedTable.isQuoted())
                {
                    if (!(sSchemaName.startsWith("'") && sSchemaName.endsWith("'"))
                           && !(sSchemaName.startsWith("\"") && sSchemaName.endsWith("\"")))
                        sSchemaName = new StringBuffer().append("\"").append(sSchemaName).append("\"").toString();
                }
            }
        }
        return sSchemaName;
    }

    public String getIndexNamePrefix(IPhysicalTable oTable)
    {
        //Base prefix
        return "Index";
    }

    public String getIndexName(ICodeSegment s_code, IIndex i_index, boolean passthru)
                        throws CodegenException
    {
    	String name = i_index.getName();
        if (name == null || name.trim().length() <= 0)
        {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.MissingIndexName.msg.txt"), i_index);
        }
        IPhysicalTable oTable = i_index.getTable();
        if ( oTable == null )
        {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.MissingIndexTable.msg.txt"), i_index);
        }
        // The name and the table are checked first. The returned text comes from DBMSNamesUtil,
        // quoted for the segment's quoting and the passthru flag.
        name = DBMSNamesUtil.getQuotedIndexName(i_index, s_code.isQuoting(), passthru);
        return name;
    }

    /**
     * Plug Load with Upsert Method to load or upsert on table
     */
    public ICodeSegment loadWithUpsert(ICodeSegment tran_code,
                                              IPhysicalTable target_vtable, List lMappedOldTargetEqualSourceColumns,
                                              boolean unmapped_key_reference,
                                              List lUnmappedPrimKeyColumns,
                                              String additionalTableOptions, IDataTransform oCallervTable)
                                          throws RemoteException, MdException, BadLibraryDefinitionException
    											, BadServerDefinitionException, CodegenException, ServerException
    {
        return tran_code;
    }

    /**
     * For the metadata model to track what is in the
     * target DBMS, a query is first issued to the DBMS for a physical
     * list of the indexes.  This function must be generic or overloaded
     * for the DBMS type.
     */
    public ICodeSegment queryIndexes(ICodeSegment s_code, IPhysicalTable vTable)
                                throws CodegenException, BadLibraryDefinitionException
    {
        // This uses the SAS table name, not the quoted full name that queryConstraints uses.
        String sTableName = vTable.getSASTableName();
        if (sTableName == null || sTableName.length() == 0)
        {
            throw new CodegenException(
               RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), vTable );
        }
        String sSchemaName = this.getSchemaName(s_code.getCurrentServer(), vTable, s_code.isQuoting());
        // Only the "from ( select ... from connection to <engine> (DBMS::Indexes(...)) );" part is
        // written here; the create table head comes from genQueryIndexesSQL. The four indents and
        // four unindents leave the indent level as found.
        s_code.indent()
        .addSourceCode("from \n")
        .indent()
        .addSourceCode("( \n")
        .addSourceCode(" select distinct index_name as idxname, \n")
        .addSourceCode("        table_name as tabname \n")
        .indent()
        .addSourceCode(" from connection to ")
        .addSourceCode(getNickName(s_code, vTable))
        .addSourceCode("\n")
        .indent()
        .addSourceCode(new StringBuffer().append(" (DBMS::Indexes (\"\", ").append(sSchemaName)
                       .append(", ").append(sTableName).append(")) \n").toString())
        .unIndent()
        .unIndent()
        .addSourceCode(");\n")
        .unIndent()
        .unIndent();

        return s_code;
    }


    protected void setClusterWord(String p_word)
    {
    	m_ClusWord = p_word;
    }


    /**
     * For the metadata model to track what is in the
     * target DBMS, a query is first issued to the DBMS for a physical
     * list of the constraints. By default the primary keys are retrieved
     * with a passthru query. Deviating database types can override this method.
     */
    public ICodeSegment queryConstraints(ICodeSegment s_code, IPhysicalTable vTable)
                                throws CodegenException, BadLibraryDefinitionException
    {
        String sFullTableName = vTable.getFullNameQuotedAsNeeded(s_code, true);
        String sTableName = DBMSNamesUtil.getTableNamePart(sFullTableName );
        if (sTableName == null || sTableName.length() == 0)
        {
            throw new CodegenException(
               RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), vTable );
        }
        String sSchemaName = this.getSchemaName(s_code.getCurrentServer(), vTable, true);
        // Every returned row gets type 'P' and name 'NA', so each row records only that a primary
        // key exists.
        s_code.indent()
        .addSourceCode("from \n")
        .indent()
        .addSourceCode("( \n")
        .addSourceCode(" select 'P' as constType, 'NA' as constName \n")
        .indent()
        .addSourceCode(" from connection to ")
        .addSourceCode(getNickName(s_code, vTable))
        .addSourceCode("\n")
        .indent()
        .addSourceCode(new StringBuffer().append(" (DBMS::PrimaryKeys (\"\", ").append(sSchemaName)
                       .append(", ").append(sTableName).append(")) \n").toString())
        .unIndent()
        .unIndent()
        .addSourceCode(");\n")
        .unIndent()
        .unIndent();

        return s_code;
    }

    /**
     * Drops the constraints of the table.
     * @param c_code
     * @param vTable
     * @return
     * @throws RemoteException
     * @throws MdException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    public ICodeSegment dropConstraints(ICodeSegment c_code,
    		                              IPhysicalTable vTable)
            throws RemoteException, MdException, BadLibraryDefinitionException,
                   BadServerDefinitionException, CodegenException, ServerException
    {
        c_code.addSectionComment(RB.getStringResource("BaseDBMSType.DropConstraint.msg.notrans"));
        c_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropConstraint.note.sasmacro.notrans"));

        // Make sure there is no CIdrop table left over.
        String deleteTableList = "etls_CIList";
        // The list table is deleted before it is rebuilt, so a leftover from an earlier step is
        // never read.
        c_code.genTableDelete(deleteTableList);

        // Generate connect statement for generic DBMS Types.
        c_code.addSourceCode("proc sql; \n\n")
        .indent();
        genConnect(c_code,vTable );
        c_code.addSourceCode("reset noprint; \n\n");

        // Generate code for CIDropList by retrieving the current list of constraints.
        c_code.addSourceCode("create table etls_CIList as \n")
        .indent()
        .addSourceCode("select consttype length=20, \n")
        .addSourceCode(new StringBuffer().append("       constname length=").append(this.m_indexNameLength).append(" \n").toString())
        .unIndent();
        this.queryConstraints(c_code,vTable );
        // etls_numConst takes &sqlObs from the create table just above, so it holds the number of
        // constraint rows.
        c_code.addSourceCode("%let etls_numConst = &sqlObs; \n");

        // Now iterate through CIDropList to get current constraint info to actually drop it.
        c_code.addSourceCode("\n%let etls_deleteList= etls_CIList; \n");

        // This is an iterative %do, which SAS accepts only inside a macro definition, so this code
        // must be placed inside one. Each pass reads row n of the list with firstobs=n and obs=n
        // into etls_constName and etls_constType.
        c_code.addSourceCode("\n")
        .genPercentPutStatement(RB.getStringResource("BaseDBMSType.NumberConstraints.msg.sasmacro.notrans"))
        .addSourceCode("\n")
        .addSourceCode("%do etls_ConstCount = 1 %to &etls_numConst; \n\n")
        .indent()
        .addSourceCode("select constname, consttype into :etls_constName , :etls_constType \n")
        .indent()
        .addSourceCode("from &etls_deleteList \n")
        .addSourceCode("        (firstobs = &etls_ConstCount \n")
        .addSourceCode("         obs = &etls_ConstCount); \n\n")
        .unIndent()
        .genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropSingleConstraint.msg.sasmacro.notrans"), "NOTE:", false)
        .addSourceCode("\n");

        // The base dropSingleConstraint writes nothing. In this class the loop only reads each
        // row; DBMS types supply the drop text.
        dropSingleConstraint(c_code, vTable);
        genExecuteCommit(c_code, vTable,"");

        c_code.addSourceCode("\n")
        .unIndent()
        .addSourceCode("%end;  ")
        .addCommentLine(RB.getStringResource("BaseDBMSType.ConstraintDoLoop.msg.notrans"));
        genDisconnect(c_code, vTable);

        // Complete and terminate PROC SQL statement
        c_code.addSourceCode("\n")
        .unIndent()
        .addSourceCode("quit; \n\n")
        .genRCSetCall("&sqlrc");
        // etls_CIList2 is deleted as well, because dropIndexes can create that copy.
        c_code.genTableDelete("etls_CIList etls_CIList2");

        return c_code;
    }
    
    /**
     * Conditional code to create the indexes chosen and follow it with conditional
     * code to create the constraints chosen but check first that  there is at least
     * one constraint or index at all that is defined on the table
     *
     * @param t_code
     * @param vTable
     * @return ICodeSegment
    */
	public ICodeSegment createIndexAndConstraintsConditionally(ICodeSegment t_code, IPhysicalTable vTable ) throws RemoteException, MdException,BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
	    // Nothing is written, not even the %if, when the table has no indexes and no constraints
	    // to build.
	    if(this.hasIndexes(vTable) || hasConstraints(vTable))
	    {
	        // Indexes and constraints are only built when etls_tableExist is 0, the value drop
	        // sets.
	        t_code.addSourceCode("%if (&etls_tableExist eq 0) %then\n")
	              .addSourceCode("%do;\n")
	              .indent();

	        this.createIndexes2(t_code,vTable,null,"");
	        this.createConstraints(t_code,vTable);

	        t_code.unIndent()
	              .addSourceCode("%end;\n");
	    }
		return t_code;
	}

    /**
     *
     * @param table
     * @return
     */
    public List getIndexesToCreate(IPhysicalTable table)
    {
        // Without constraint support, every index is created as a plain index, including indexes
        // that back keys.
        if ( !this.isConstraintSupported())
        {
            return new ArrayList<IIndex>(table.getIndexesList());
        }
        // With constraint support, indexes covered by keys are left to the constraints. By default
        // all unique-key indexes are skipped; otherwise only the primary-key index is skipped.
        if (this.m_excludeCOwnFromIndexCreate)
        {
            return table.getIndexesNotInUniqKeys();
        }
        else
        {
            return table.getIndexesNotInPrimaryKey();
        }
    }

    /**
     * Create indexes from a list in SAS.
     * This method creates the indexes based on the information
     * passed in through the List.  The environment for the generated
     * code such as libname needs to be established in the calling routine.
     * @param codeSegment ICodeSegment The SAS code segment collector.
     * @param vTable IPhysicalTable The table for which the Index(es) is being
     * created.  This might be a suffixed temporary table.
     * @param indexList List a List of IIndex objects.
     * @param altTableName String the alternate name that an UPDATE_INDEX should be created
     * on.
     * @return ICodeSegment The generated code.
     * Logically the dropIndexes proc goes with the createIndexes macro.
     * @throws RemoteException
     * @throws MdException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    public ICodeSegment createIndexes2(ICodeSegment codeSegment, IPhysicalTable vTable,
                                        List indexList, String altTableName)
                            throws RemoteException, MdException, BadLibraryDefinitionException,
                                    BadServerDefinitionException, CodegenException, ServerException
    {
	    if (vTable.isView())
	    {
	        //Temp views do not have indexes
	        return codeSegment;
	    }

	    // A null list means the indexes this type would create. An empty list writes nothing.
	    if (indexList == null)
	    {
	        indexList = this.getIndexesToCreate(vTable);
	    }
        int indexCount= indexList.size();
        if (indexCount > 0)
        {
            codeSegment.addSectionComment(
            		RB.getStringResource("BaseDBMSType.CreateIndex.msg.notrans"));
            codeSegment.genPercentPutStatement(
            		RB.getStringResource("BaseDBMSType.CreateIndex.note.sasmacro.notrans"));

            // The macro is defined and invoked at once.
            codeSegment.addSourceCode("%macro etls_createIndexes;\n").indent()
                        .addSourceCode("proc sql; \n").indent();
            genConnect(codeSegment, vTable);
            codeSegment.addSourceCode("reset noprint; \n");
            
            for (int i = 0; i < indexCount; i++)
            {
                // Each index gets its own execute block, ended and committed before the next index
                // starts. Inside the block the order is the create statement, then the post
                // options, then the tablespace option.
                this.genExecuteBegin(codeSegment, vTable, "");
                IIndex i_index = (IIndex) indexList.get(i);
                this.genSingleIndex(codeSegment, vTable, i_index);
                String opts = this.getPostIndexOptions(i_index);
                if (opts.length() > 0)
                {
                    codeSegment.indent()
                                .addSourceCode(new StringBuffer().append(opts).append("\n").toString())
                                .unIndent();
                }
                genIndexTablespaceOption(codeSegment, i_index);
                this.genExecuteEnd(codeSegment, vTable, "");
                this.genExecuteCommit(codeSegment, vTable, "");
            }
            genDisconnect(codeSegment, vTable);

            // Complete and terminate PROC SQL statement
            codeSegment.unIndent()
                        .addSourceCode("quit; \n\n")
                        .genRCSetCall("&sqlrc");

            // Terminate the macro
            codeSegment.unIndent()
                        .addSourceCode("%mend etls_createIndexes;\n")
                        .addSourceCode("%etls_createIndexes;\n\n");
        }
        return codeSegment;
    }

    /**
     * Drop indexes.
     * - Gives you a list of names for the indexes that will be dropped.
     * - Drops the indexes using a loop.
     * The dropping is responsible for generating the text and the loop.
     * Logically the dropIndexes proc goes with the createIndexes macro.
     */
    public ICodeSegment dropIndexes(ICodeSegment s_code, IPhysicalTable vTable, IIndex p_idxToKeepIndex)
    throws CodegenException, BadLibraryDefinitionException
    {
        // Name of an index to keep
        String sKeepIndexName = "";
        if ( p_idxToKeepIndex != null )
        {
            sKeepIndexName = p_idxToKeepIndex.getName();
        }

        s_code.addSectionComment(RB.getStringResource("BaseDBMSType.DropIndex.msg.notrans"));
        s_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropIndex.note.sasmacro.notrans"));
        // Make sure there is no indexList drop table that is left over.
        s_code.genTableDelete("etls_CIList");
        s_code.addSourceCode("proc sql; \n\n").indent();

        //Don't do passthru if bPassthruUsedForDropIndexes is false
        boolean bDropWithPassthru = this.isPassthruUsedForDropIndexes();
        // The connect statement is added only when drops go through passthru. No disconnect is
        // added here.
        genQueryIndexesSQL(s_code, vTable, "etls_CIList", bDropWithPassthru, false);
        s_code.addSourceCode("\n%let etls_deleteList= etls_CIList; \n");
        // No code for a kept index is generated when no index was given or its name is empty.
        if (!sKeepIndexName.equals(""))
        {
            // The lookup ignores case: the stored name is upcased in SAS and the kept name is
            // upcased here.
            s_code.addSourceCode("select '1' into: etls_hasUpdateIndex \n")
            	.indent()
    			.addSourceCode("from &etls_deleteList \n")
		    	.indent()
		    	.addSourceCode(new StringBuffer().append("where upcase(idxname) = \"")
		                                        .append(sKeepIndexName.toUpperCase())
		                                        .append("\"; \n\n").toString())
		      	.unIndent()
		      	.unIndent();

            // When the kept index is present, the delete list and etls_numIndex switch to a copy
            // without it, so the loop below never drops that index.
            s_code.addSourceCode("/* Exclude from delete list the index needed in upcoming step */ \n")
    			.addSourceCode("%if &etls_hasUpdateIndex %then \n")
    			.addSourceCode("%do; \n")
    			.indent()
    			.addSourceCode("create table &etls_deleteList.2 as \n")
    			.indent()
    			.addSourceCode("select * \n")
    			.indent()
    			.addSourceCode("from &etls_deleteList \n")
    			.addSourceCode(new StringBuffer().append("where upcase(idxname) ne \"")
    			          .append(sKeepIndexName.toUpperCase()).append("\"; \n").toString())
    			.unIndent()
    			.unIndent()
    			.addSourceCode("%let etls_numIndex = &sqlObs; \n")
    			.addSourceCode("%let etls_deleteList= &etls_deleteList.2; \n");
            
            s_code.unIndent()
    			.addSourceCode("%end; \n");
        }

        // Now iterate through CIDropList to drop index.
        s_code.addSourceCode("\n")
        	.genPercentPutStatement(RB.getStringResource("BaseDBMSType.NumberIndexes.msg.sasmacro.notrans"))
        	.addSourceCode("\n")
        	.addSourceCode("%do etls_indexCount = 1 %to &etls_numIndex; \n\n")
        	.indent()
        	.addSourceCode("select idxname, tabname into :etls_indexName , :etls_indexTable \n")
        	.indent()
        	.addSourceCode("from &etls_deleteList \n")
        	.addSourceCode("        (firstobs = &etls_indexCount \n")
        	.addSourceCode("         obs = &etls_indexCount); \n\n")
        	.unIndent()
        	.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropSingleIndex.msg.sasmacro.notrans"),
        										 "NOTE:",
        										 false)
        	.addSourceCode("\n");

        // Add execute/end statement for the drop command if dropping with
        // passthru. If not passthru, end the drop command with a semicolon
        if (bDropWithPassthru)
        {
            // With passthru, each drop gets its own execute block, end and commit. Without
            // passthru, the drop is a plain PROC SQL statement closed by the semicolon below.
            genExecuteBegin(s_code, vTable, "");
        }
        // This is written inside the %do loop over etls_numIndex and uses &etls_indexName from the
        // current row. Like the constraint loop, the generated code must sit inside a macro
        // definition.
        dropSingleIndex(s_code, vTable);
        if (bDropWithPassthru)
        {
            genExecuteEnd(s_code, vTable, "");
            genExecuteCommit(s_code, vTable,"");
        }
        else
        {
            s_code.addSourceCode(";");
        }

        s_code.addSourceCode("\n")
        	.unIndent()
        	.addSourceCode("%end;  ")
        	.addCommentLine(RB.getStringResource("BaseDBMSType.IndexDoLoop.msg.notrans"));
        // The disconnect is written only in the passthru case, matching the connect added through
        // genQueryIndexesSQL.
        if (bDropWithPassthru)
        {
            genDisconnect(s_code, vTable);
        }

        // Complete and terminate PROC SQL statement
        s_code.addSourceCode("\n")
        	.unIndent()
        	.addSourceCode("quit; \n\n")
        	.genRCSetCall("&sqlrc");

        // This runs after the drops but before etls_CIList is deleted. Tablespace assignments are
        // therefore taken from the index list captured before the drop.
        genIndexTablespaceOptionMacroVariables(s_code, vTable, "etls_CIList");
        s_code.genTableDelete("etls_CIList etls_CIList2");

        return s_code;
    }

    /**
     * Issue query to retrieve the current list of indexes on the table.
     */
    public ICodeSegment genQueryIndexesSQL(ICodeSegment s_code,
                                            IPhysicalTable vTable,
                                            String sOutputTableName,
                                            boolean bAddConnect,
                                            boolean bAddDisconnect)
        throws CodegenException, BadLibraryDefinitionException
    {
        if (bAddConnect)
        {
            // Generate connect statement
            genConnect(s_code, vTable );
        }

        // Issue query to retrieve the current list of indexes on the table.
        s_code.addSourceCode("reset noprint; \n\n");
        // m_indexNameLength is inserted as text: "200" gives "idxname length=200".
        s_code.addSourceCode("create table " + sOutputTableName + " as \n" )
              .indent()
              .addSourceCode("select tabname length=100, \n")
              .addSourceCode(new StringBuffer().append("       idxname length=").append(this.m_indexNameLength).append(" \n").toString())
              .unIndent();
        this.queryIndexes(s_code, vTable);
        // etls_numIndex takes &sqlObs of this create table, the index count that dropIndexes loops
        // over.
        s_code.addSourceCode("%let etls_numIndex = &sqlObs; \n");

        if (bAddDisconnect)
        {
            // Generate disconnect statement
            genDisconnect(s_code, vTable );
        }
        return s_code;
    }


    public ICodeSegment dropSingleIndex(ICodeSegment s_code, IPhysicalTable vTable)
                        throws CodegenException, BadLibraryDefinitionException
    {
        boolean bIsQuoting = s_code.isQuoting();
        
        if(bIsQuoting)
        {
            // Values stored by select into keep trailing blanks, so the name is trimmed before it
            // is put in double quotes. %bquote masks special characters in the name during the
            // trim.
            s_code.addSourceCode(new StringBuffer().append("drop index \"")
                                               .append("%trim(%bquote(&etls_indexName))").append("\" \n").toString());
        }
        else
        {
            s_code.addSourceCode(new StringBuffer().append("drop index &etls_indexName ").append("\n").toString());
        }
        return s_code;
    }


    
    
    /**
     *
     * This is a common routine implementing Constraint and/or Index Drop command.
     * Typically used in a Cut-Paste approach to CI creation/deletion/existence check code
     *
     * @param codeSegment
     * @param vTable
     * @param bDropC
     * @param bDropI
     * @param oUpdIndexToKeep (Determines if an UPDATE_INDEX needs to be excluded.)
     * @return codeSegment - SAS DROP CI code
     * @throws RemoteException
     * @throws MdException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws CodegenException
     * @throws ServerException
     */
    public ICodeSegment dropCI(ICodeSegment codeSegment, IPhysicalTable vTable,
                                boolean bDropC, boolean bDropI, IIndex oUpdIndexToKeep)
                    throws RemoteException, MdException, BadLibraryDefinitionException,
                      BadServerDefinitionException, CodegenException, ServerException
    {
        // Constraints are always dropped before indexes.
        if(bDropC)
        	this.dropConstraints(codeSegment, vTable);
        if(bDropI)
        	this.dropIndexes(codeSegment, vTable, oUpdIndexToKeep);
        return codeSegment;
    }


    /**
     * Sets up constraint and index synchronization.
     * The base implementation always returns true.
     *
     * @param codeSegment
     * @param vTable
     * @param oUpdIndexToKeep (Determines if an UPDATE_INDEX needs to be excluded.)
     * @param sTableNameToUseForDrop
     * @throws RemoteException
     * @throws MdException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws CodegenException
     * @throws ServerException
     * @return
     */
    public boolean syncCISetup(ICodeSegment codeSegment, IPhysicalTable vTable,
                                IIndex oUpdIndexToKeep, String sTableNameToUseForDrop)
                    throws RemoteException, MdException, BadLibraryDefinitionException,
                      BadServerDefinitionException, CodegenException, ServerException
    {
    	// The base always returns true and writes nothing.
    	return true;
    }


    /**
     * Pre Load Sync CI building block that is commonly shared.
     * Drops the constraints/indexes selected and re-creates those
     * that are to be on before the load.
     *
     * @return ICodeSegment
     */
    public ICodeSegment syncCIPreLoad(ICodeSegment s_code,
                                       IPhysicalTable vTable,
                                       boolean bConstructConstraintsOff,
                                       boolean bConstructConstraintsOn,
                                       boolean bConstructIndexesOff,
                                       boolean bConstructIndexesOn)
                         throws RemoteException, MdException, BadLibraryDefinitionException,
                                BadServerDefinitionException, CodegenException, ServerException
    {
        // Everything built either before or after the load is dropped first. Only the "on" ones
        // are rebuilt here, indexes before constraints.
        this.dropCI(s_code, vTable, (bConstructConstraintsOn || bConstructConstraintsOff),
                                    (bConstructIndexesOn || bConstructIndexesOff), null);
        // Handle Drop column constraints/indexes script
        if ( bConstructIndexesOn )
        {
            this.createIndexes2(s_code, vTable, null, "");
        }
        if ( bConstructConstraintsOn )
        {
            this.createConstraints(s_code, vTable);
        }
        return s_code;
    }

    /**
     * Post Load Sync CI Drop building block that is commonly shared.
     * This block determines what it does based off of what it has going into the preprocess.
     *
     * @return ICodeSegment
     */
    public ICodeSegment syncCIPostLoad(ICodeSegment s_code,
                                        IPhysicalTable vTable, IIndex oIndex,
                                        boolean bConstructConstraintsOffBeforeLoad,
                                        boolean bConstructConstraintsOnAfterLoad,
                                        boolean bDropConstraintsAfterLoad,
                                        boolean bConstructIndexesOffBeforeLoad,
                                        boolean bConstructIndexesOnAfterLoad,
                                        boolean bDropIndexesAfterLoad)
                            throws RemoteException, MdException, BadLibraryDefinitionException,
                            BadServerDefinitionException, CodegenException, ServerException
    {
        // Constraints are dropped after the load when they are rebuilt after the load but were not
        // taken off before it, or when a drop is requested. With on-after true and off-before true
        // there is no drop here, since syncCIPreLoad drops them when its off flag is set. With
        // on-after true and off-before false they are dropped and rebuilt.
        boolean bDropC = (bConstructConstraintsOnAfterLoad && !bConstructConstraintsOffBeforeLoad)
                          || bDropConstraintsAfterLoad;
        boolean bDropI = (bConstructIndexesOnAfterLoad && !bConstructIndexesOffBeforeLoad)
                          || bDropIndexesAfterLoad;

        this.dropCI(s_code, vTable, bDropC, bDropI ,null);

        // Re-create indexes/constraints as specified
        if ( bConstructIndexesOnAfterLoad )
        {
            this.createIndexes2(s_code, vTable, null, "");
        }
        if ( bConstructConstraintsOnAfterLoad )
        {
            this.createConstraints(s_code, vTable);
        }
        return s_code;
    }

    /**
     * Generates the SAS SQL code to drop the individual specified Index.
     * @param indexCode
     * @param p_Index
     * @return indexCode
     * @throws CodegenException
     */
    public ICodeSegment dropSingleIndex2(ICodeSegment indexCode,IIndex p_Index )
    			throws CodegenException
    {
    	// The same name rules as genSingleIndex apply, so drop and create name an index the same
    	// way.
    	String indexNameStr1 = this.getIndexName(indexCode, p_Index, true);
    	
    	//in case this dbms doesn't use SAS-style quotes...
        if (BACK_QUOTE.equals(getQuoteTypeForPassthru()))
            indexNameStr1 = wrapInBackQuotes(indexNameStr1);
    	
    	indexCode.addSourceCode(new StringBuffer()
    								.append("drop index ")
    								.append(indexNameStr1)
									.append(" \n")
    								.toString());
    	
    	return indexCode;
    }


    /**
     * Are constraints supported at all and at least one constraint needs to be created
     */
    public boolean hasConstraints (IPhysicalTable vTable)
    {
        boolean bHasConstraints = false;
        //vTable can be null
        if ( vTable != null )
        {
            IColumn[] oNotNullCols = this.getNotNullCols(vTable);
            // Not-null columns count only when constraints are supported and not-null is treated
            // as a constraint. Foreign keys and unique keys count regardless of
            // isConstraintSupported.
            bHasConstraints = ((this.isConstraintSupported() && this.isNotNullIsConstraint()
                                  && oNotNullCols.length > 0)
                                   || vTable.getForeignKeysList().size() > 0
                                   || vTable.getKeysList().size() > 0 );
        }
        return bHasConstraints;
    }

    /**
     * Is there just one single Constraint that would be created
     * @param vTable
     * @return
     */
    public boolean hasSingleConstraint (IPhysicalTable vTable)
    {
        int iHasConstraints = 0;
        //vTable can be null
        if ( vTable != null )
        {
            IColumn[] oNotNullCols = this.getNotNullCols(vTable);
            // Each of the three kinds adds one only when it holds exactly one entry. The result is
            // true when the sum is one.
            iHasConstraints = (((this.isConstraintSupported() && this.isNotNullIsConstraint()
                                        && oNotNullCols.length == 1)
                    ? 1 : 0) + (vTable.getForeignKeysList().size() == 1 ? 1 : 0)
                    + (vTable.getKeysList().size() == 1 ? 1 : 0));
        }
        return (iHasConstraints == 1);
    }
    

    public boolean hasIndexes ( IPhysicalTable vTable )
    {
        boolean bHasIndexes = false;
        //vTable can be null
        if ( vTable != null )
        {
            bHasIndexes = (this.isIndexSupported() && (vTable.getIndexesList().size() > 0));
        }
        return bHasIndexes;
    }

    /**
     * Are indexes supported?
     */
    public boolean isIndexSupported()
    {
    	return this.getIndexSupport();
    }

    public boolean getIndexSupport()
    {
        return this.m_indexSupport;
    }

    protected void setIndexSupport(boolean bIndexSupport)
    {
    	m_indexSupport = bIndexSupport;
    }


    /**
     * Are constraints supported?
     */
    public boolean isConstraintSupported()
    {
    	return this.getConstraintSupport();
    }

    public boolean getConstraintSupport()
    {
        return m_constraintSupport;
    }

    protected void setConstraintSupport(boolean bConstraintSupport)
    {
    	m_constraintSupport = bConstraintSupport;
    }


    /**
     * Are passthru statements supported?
     */
    public boolean isPassThroughSupported()
    {
    	return this.getPassThroughSupport();
    }

    public boolean getPassThroughSupport()
    {
        return m_passthru;
    }

    protected void setPassThroughSupport(boolean bPassThroughSupport)
    {
    	m_passthru = bPassThroughSupport;
    }


    /**
     * Is any form of update supported?
     */
    public boolean isRandomAccessSupported()
    {
    	return this.getRandomAccessSupport();
    }

    public boolean getRandomAccessSupport()
    {
        return m_randomAccessSupport;
    }
    protected void setRandomAccessSupport(boolean bRandomAccessSupport)
    {
    	m_randomAccessSupport = bRandomAccessSupport;
    }

    /**
     * Should indexes on unique keys be excluded when doing create index?
     */
    public boolean getExcludeCOwnFromIndexCreate()
    {
        return m_excludeCOwnFromIndexCreate;
    }
    protected void setExcludeCOwnFromIndexCreate(boolean flag)
    {
        m_excludeCOwnFromIndexCreate = flag;
    }

    /**
     * Does engine support delete all using single SQL statement?
     */
    public boolean isDeleteAllRowsSupported()
    {
    	return this.getDeleteAllRowsSupport();
    }

    public boolean getDeleteAllRowsSupport()
    {
        return m_deleteAllRowsSupport;
    }
    protected void setDeleteAllRowsSupport(boolean bDeleteAllRows2Support)
    {
    	m_deleteAllRowsSupport = bDeleteAllRows2Support;
    }

    /**
     * Get the word to use when generating clustered index
     */
    public String getClusterWord()
    {
        return m_ClusWord;
    }

    /**
     * Does the DBMS support the truncate operation?
     */
    public boolean isTruncateSupported()
    {
    	return this.getTruncateSupport();
    }

    public boolean getTruncateSupport()
    {
        return m_truncateSupport;
    }

    /**
     * Get action to be taken when an unquoted name is detected
     */
    public String getUnquotedTableNameAction()
    {
    	return m_unquotedTableNameAction;
    }

    public void setTableAliasKeyword(String sKeyword)
    {
    	m_tableAliasKeyword = sKeyword;
    }

    public String getTableAliasKeyword(boolean bIsPassThruSupported)
    {
    	// Without passthru, " as " is used whatever m_tableAliasKeyword holds.
    	if (bIsPassThruSupported)
    		return m_tableAliasKeyword;
    	else
    		return DEFAULT_TABLE_ALIAS_KEYWORD;
    }

    protected void setTruncateSupport(boolean bTruncateSupport)
    {
    	m_truncateSupport = bTruncateSupport;
    }

    /**
     * Is the truncate operation simulated using the deleteAll method?
     */
    public boolean isSimulateTruncateSupported()
    {
    	return this.m_simulateTruncateSupport;
    }

    protected void setSimulateTruncateSupport(boolean bSimulateTruncateSupport)
    {
    	m_simulateTruncateSupport = bSimulateTruncateSupport;
    }

    protected void setDBMSTempSupport(boolean bDBMSTempSupport)
    {
    	m_DBMSTempSupport = bDBMSTempSupport;
    }
    /**
     * Does the DBMS support creating temporary tables?
     */
    public boolean isDBMSTempSupported()
    {
    	return this.m_DBMSTempSupport;
    }

    public void setUnquotedTableNameAction(String sAction)
    {
        m_unquotedTableNameAction = sAction;
    }

    /**
     * Is any form of upsert supported?
     */
    public boolean isUpsertSupported()
    {
        return this.getUpsertSupport();
    }

    public boolean getUpsertSupport()
    {
        return m_upsertSupport;
    }

    protected void setUpsertSupport(boolean bUpsertSupport)
    {
    	    this.m_upsertSupport = bUpsertSupport;
    }

    protected void setDeleteTableSupport(boolean bDeleteTableSupport)
    {
    	m_bDeleteTableSupport = bDeleteTableSupport;
    }

	public boolean isDeleteTableSupported ()
	{
		return m_bDeleteTableSupport;
	}

	/**
	 * A wrapper around the ICodeSegment.genTableDelete() method. It will only call
	 * genTableDelete for the codeSegment if "Delete Table" is supported for
	 * the DBMS.
	 *
	 * @param codeSegment
	 * @param bVTable
	 * @param sTableName
	 * @param sPasswordOpts
	 * @return
	 * @throws BadLibraryDefinitionException
	 * @throws CodegenException
	 * @throws RemoteException
	 * @throws ServerException
	 * @throws MdException
	 * @throws BadServerDefinitionException
	 */
	public ICodeSegment genTableDelete(ICodeSegment codeSegment,
									   boolean bVTable,
									   String sTableName,
								       String sPasswordOpts)
		 throws BadLibraryDefinitionException, CodegenException,
                RemoteException, ServerException, MdException,
                BadServerDefinitionException
	{
		// When the DBMS type does not support deleting tables, nothing is written and the segment
		// is returned as is.
		if (this.isDeleteTableSupported())
			codeSegment.genTableDelete (sTableName, sPasswordOpts);

		return codeSegment;
	}

	/**
 	 * A wrapper around the ICodeSegment.genTableProcDelete() method. It will
 	 * call genTableProcDelete for the codeSegment if the table is not a view,
 	 * otherwise genTableDelete.
	 *
 	 * @param codeSegment
	 * @param bVTable
 	 * @param sTableName
 	 * @param sPasswordOpts
 	 * @return
 	 * @throws BadLibraryDefinitionException
 	 * @throws CodegenException
 	 * @throws RemoteException
 	 * @throws ServerException
 	 * @throws MdException
 	 * @throws BadServerDefinitionException
 	 */
	protected ICodeSegment genTableProcDelete(ICodeSegment codeSegment,
											  boolean bVTable,
											  String sTableName,
										  	  String sPasswordOpts)
   		throws BadLibraryDefinitionException, CodegenException,
                RemoteException, ServerException, MdException,
                BadServerDefinitionException
   	{
   		// Views are removed with genTableDelete and other tables with genTableProcDelete.
   		if (!bVTable)
   			codeSegment.genTableProcDelete (sTableName, sPasswordOpts);
   		else
   			codeSegment.genTableDelete (sTableName, sPasswordOpts);

   		return codeSegment;
   	}

	protected void setTablespaceSupport(boolean bTablespaceSupport)
	{
		this.m_bTablespaceSupport = bTablespaceSupport;
	}

	 /**
     * is the simple index name required to match the user-specified index name?
     */
    public boolean isMatchingSimpleIndexNameRequired()
    {
    	return this.m_bMatchingSimpleIndexNameRequired;
    }

    protected void setMatchingSimpleIndexNameRequired(boolean bMatchingSimpleIndexNameRequired)
    {
    	this.m_bMatchingSimpleIndexNameRequired = bMatchingSimpleIndexNameRequired;
    }

    /**
     * does engine require reread exposure to be set when doing delete & update?
     * @return
     */
    public boolean isRereadExposureRequired()
    {
    	return this.m_bRereadExposureRequired;
    }

    protected void setRereadExposureRequired(boolean bRereadExposureRequired)
    {
    	this.m_bRereadExposureRequired = bRereadExposureRequired;
    }


    public boolean isPassthruUsedForDropIndexes()
    {
    	// Drops use passthru only when passthru is supported at all and the type asks for it.
    	return (this.isPassThroughSupported() && this.m_bPassthruUsedForDropIndexes);
    }

    protected void setPassthruUsedForDropIndexes(boolean bUse)
    {
    	this.m_bPassthruUsedForDropIndexes = bUse;
    }

    public String getQuoteTypeForPassthru()
    {
        return this.m_sQuoteTypeForPassthru;
    }
    
    protected void setQuoteTypeForPassthru(String sQuoteType)
    {
        this.m_sQuoteTypeForPassthru = sQuoteType;
    }

    public boolean isTablespaceSupported()
    {
		return m_bTablespaceSupport;
	}

    public boolean isNotNullIsConstraint()
    {
    	return this.m_notNullIsConstraint;
    }

    public boolean getNotNullIsConstraint()
    {
        return this.m_notNullIsConstraint;
    }

    protected void setNotNullIsConstraint(boolean bNotNullIsConstraint)
    {
     	m_notNullIsConstraint = bNotNullIsConstraint;
    }

    /**
     * Provides the Constraint types that can be dropped.
     * @return
     */
    public String getConstraintTypesDroppable()
    {
        return this.m_constraintTypesDroppable;
    }
    protected void setConstraintTypesDroppable(String sConstraintTypesDroppable)
    {
    	m_constraintTypesDroppable = sConstraintTypesDroppable;
    }
    
    public String getSQLInsertOptions()
    {
    	return this.m_SQLInsertOptions;
    }
    protected void setSQLInsertOptions(String sSQLInsertOptions)
    {
    	this.m_SQLInsertOptions = sSQLInsertOptions;
    }

    public String getAddKeyDelimiter()
    {
        return this.m_addKeyDelimiter;
    }
    protected void setAddKeyDelimiter(String sDelim)
    {
        this.m_addKeyDelimiter = sDelim;
    }

    public boolean getRepeatAddKeyCommand()
    {
        return this.m_repeatAddKeyCommand;
    }
    protected void setRepeatAddKeyCommand(boolean bRepeatAddKeyCommand)
    {
        this.m_repeatAddKeyCommand = bRepeatAddKeyCommand;
    }

    public boolean getAddOneKeyPerExecute()
    {
        return this.m_addOneKeyPerExecute;
    }

    protected void setAddOneKeyPerExecute(boolean addOneKeyPerExecute)
    {
        this.m_addOneKeyPerExecute = addOneKeyPerExecute;
    }

	protected void setIndexNameLength(String sIdxNameLength)
	{
		this.m_indexNameLength = sIdxNameLength;
	}


    /**
     * Get the index column header length.
     */
    public String getIndexNameLength()
    {
    	return this.m_indexNameLength;
    }

    /**
     * Provides the Additional connection options that are common across all
     * DBMS Types. This method can be overriden for each DBMS Type to plug
     * the databasename, databasename parameter, separated these Options to new
     * line etc.,
     * @param oLib -- IDataLibrary that is associated with the data table.
     * @param dbmsOptions -- Library options of the IDataLibrary.
     * @return
     */
    public String getAdditionalConnectionOptions(ILibrary oLib, String dbmsOptions) throws MdException, RemoteException
    {
    	return "";
    }
    
    public ICodeSegment create(ICodeSegment c_code, IPhysicalTable vTable,
                                boolean bUseMacroLogic, boolean bMakeConstraints,
                                boolean bMakeIndexes, boolean doTableCreateCodeCondition,
                                String additionalTableOptions,
                                ITransform oCallervTable)
    					throws RemoteException, MdException, BadLibraryDefinitionException,
    							BadServerDefinitionException, CodegenException, ServerException
    {
    	// The existence flag defaults to etls_tableExist, the variable that drop resets to 0.
    	return create(c_code, vTable, bUseMacroLogic, bMakeConstraints,
	                    		bMakeIndexes, doTableCreateCodeCondition,
	                    		additionalTableOptions, oCallervTable,
	                    		"etls_tableExist");
    }

    public ICodeSegment create(ICodeSegment c_code, IPhysicalTable vTable,
	                            boolean bUseMacroLogic, boolean bMakeConstraints,
	                            boolean bMakeIndexes, boolean doTableCreateCodeCondition,
	                            String additionalTableOptions,
	                            ITransform oCallervTable,
								String sExistMacroName)
    					throws RemoteException, MdException, BadLibraryDefinitionException,
    							BadServerDefinitionException, CodegenException, ServerException
    {
        c_code.addSectionComment(RB.getStringResource("BaseDBMSType.Create.msg.notrans"));
        if (bUseMacroLogic)
        {
            // The whole create is wrapped in "%if (&<macro> eq 0) %then %do;". The table is only
            // built when the flag named by sExistMacroName is 0; the matching %end is written at
            // the end.
            c_code.addSourceCode("%if (&").addSourceCode(sExistMacroName).addSourceCode(" eq 0) %then \n")
                .addSourceCode("%do;  ")
                .addCommentLine(RB.getStringResource("BaseDBMSType.TableDoesNotExist.msg.notrans"))
                .addSourceCode("\n").indent();
            // create table code.
            c_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.Create.note.sasmacro.notrans"));
            c_code.addSourceCode("\n");
        }
        StringBuffer gen_opts = new StringBuffer();
        //Write table options now
        //get the label if exists
        String s_label = this.getDataTableLabel(vTable);
        if(s_label.length() > 0)
        {
            gen_opts.append(CodeSegment.getLabelStatement(s_label)).append("\n         ");
        }
        //Write Table options
        gen_opts.append(vTable.getWriteTableOptions(false, additionalTableOptions));

        //Add the dbnull option
        String dbnull_opts = this.getDBNULL(c_code, vTable);
        // getDBNULL returns "" for a table without columns, so this test skips it. Otherwise the
        // option is joined to earlier options on a new indented line.
        if( dbnull_opts.length() > 1)
        {
            if( gen_opts.length() > 0)
            {
                gen_opts.append("\n         ");
            }
            gen_opts.append(dbnull_opts);
        }
        String s_options = "";
        if (gen_opts.length() > 0)
        {
            // The options are trimmed and written as "\n        (<options>)" after the table name.
            // With no options, nothing follows the name.
            s_options = new StringBuffer().append("\n        (").append(gen_opts.toString().trim()).append(")").toString();
        }
        c_code.addSourceCode("data ").addSourceCode(vTable.getFullNameQuotedAsNeeded(c_code))
                .addSourceCode(s_options)
                .addSourceCode(";\n").indent();

        this.genscols(c_code, vTable);

        //Blank out the variables
        if (vTable.getColumnCount() > 0)
        {
            // Every column exists only through its attrib statement, so setting all of them to
            // missing keeps SAS from writing uninitialized-variable notes.
            c_code.addSourceCode("call missing(of _all_);\n");
        }
        // stop ends the step before any row is written, so the table is created empty, with the
        // column attributes only.
        c_code.addSourceCode("stop;\n").unIndent()
        	  .addSourceCode("run;\n\n")
        	  .genRCSetCall("&syserr");   // plug return code check error
        // Indexes are built before constraints, and both before the "table created" condition
        // check.
        if(bMakeIndexes)
        {
            this.createIndexes2(c_code, vTable,  null, "");
        }
        if(bMakeConstraints)
        {
            this.createConstraints(c_code,vTable);
        }

        // Note: This code condition corresponds to the "Table created" condition.
        if (doTableCreateCodeCondition)
            genCodeConditionCheck(c_code, "DIS_CTABLECREATED", oCallervTable, vTable);

        if (bUseMacroLogic)
        {
            c_code.unIndent().addSourceCode("%end;  ")
                .addCommentLine(RB.getStringResource("BaseDBMSType.TableDoesNotExist.msg.notrans"))
                .addSourceCode("\n");
        }
        return c_code;
    }

    public String getDBCreateStatements(IPhysicalTable vTable)
    {
    	String sDBCreateOpts = "";
        return sDBCreateOpts;
    }

    /**
     * Get the output table label.
     */
    public String getDataTableLabel(IPhysicalTable vTableDesc)
    {
        return "";
    }

    /**
     * Builds the dbnull table option listing the nullability of each column.
     * @param s_code
     * @param vTable
     * @throws CodegenException
     */

    public String getDBNULL(ICodeSegment s_code, IPhysicalTable vTable)
                            throws CodegenException
    {
        // Example: column a nullable and column b not nullable give "dbnull = (\n a = YES\n b =
        // NO)". A table without columns gives "".
        StringBuffer s_options = new StringBuffer();
        List oCols = Arrays.asList(vTable.getColumns());
        if (oCols.size() > 0)
        {
            s_options.append("dbnull = (");
        }
        for (int i = 0; i < oCols.size(); i++)
        {
            IColumn oColumn = (IColumn) oCols.get(i);
            String s_columnName = DBMSNamesUtil.getQuotedColumnName(oColumn, s_code.isQuoting(), false);
            s_options.append("\n                   ");
            if (oColumn.isNullable())
            {
                s_options.append(new StringBuffer().append(s_columnName).append(" = YES").toString());
            }
            else
            {
                s_options.append(new StringBuffer().append(s_columnName).append(" = NO").toString());
            }
        }
        if (s_options.length() > 0)
        {
            s_options.append(")");
        }
        return s_options.toString();
    }
    
    /**
     * Output the SAS attribute statements for each column
     * in their natural order.
     */
    public ICodeSegment genscols(ICodeSegment s_code, IPhysicalTable vTable)
                    throws CodegenException
    {
        String attrib = "";
        List oColumns = Arrays.asList(vTable.getColumns());
        if (oColumns.size() > 0)
        {
            for (int i = 0; i < oColumns.size(); i++)
            {
                IColumn oColumn = (IColumn) oColumns.get(i);
                attrib = oColumn.getAttribStatement(s_code.isQuoting(), true, true, true);
                s_code.addSourceCode(attrib);
            }
        }
        else
        {
            // A table without columns stops generation before any column text is written.
            throw new CodegenException(
                    RB.getStringResource("BaseDBMSType.NoColumnsDefined.msg.txt"), vTable);
        }
        return s_code;
    }

	public ICodeSegment genCodeConditionCheck( ICodeSegment s_code,
							   								   String sType,
							   								   ITransform oCallervTable,
							   								   IPhysicalTable vTable
							   								  )
		throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException
	{
		// Nothing is generated when none of the caller's condition-action sets has this type.
		List lConditionActionSets = oCallervTable.getConditionActionSetsList();
		for (int iCount = 0; iCount < lConditionActionSets.size(); iCount++)
		{
			IConditionActionSet oConActnSet= (IConditionActionSet)lConditionActionSets.get(iCount);

			ICondition oCondition = oConActnSet.getCondition();

			String sCondition = oCondition.getUniqueIdentifier();

			// The condition identifier is matched ignoring case, but the data-modified branch
			// below compares the exact text.
			if (sCondition.equalsIgnoreCase(sType))
			{
				if (sType.equals("DIS_CDATAMODIFIED"))
				{
					// generate the code for getting the number of rows modified/inserted into the load table
					s_code.addCommentLine(RB.getStringResource("BaseDBMSType.CodeConditionCheck.msg.notrans"));
					// For data-modified, the row count of &etls_lastTable is put into the macro
					// variable send before the condition macro runs.
					genGetNumRows( s_code, "&etls_lastTable", vTable.getReadTableOptions(false), "send");
				}

				// Each matching set defines etls_loaderCheck and calls it at once, so several
				// matches redefine the macro one after another.
				s_code.addCommentLine(RB.getStringResource("BaseDBMSType.CodeConditionLoader.msg.notrans"));

				// Macro for loader check
				s_code.addSourceCode("%macro etls_loaderCheck; \n").indent();

				// get the macro variable for trans_rc
				String sMacvar = "trans_rc";

				// Job-level callers test job_rc; all other transforms test trans_rc.
				if (oCallervTable instanceof JobTransformModel)
					sMacvar = "job_rc";
				// condition macro call
				s_code.addSourceCode(oCondition.getConditionMacroCall(sMacvar));

				// If condition is met do this
				s_code.addSourceCode("\n");
				s_code.addSourceCode("%do; \n").indent();

				// generate the option check and corresponding log
				boolean bUsingCNLSDateFormat = oCallervTable.getJob().isUsingNLSDateFormat();
				s_code.genActionCodeConditionCheck(bUsingCNLSDateFormat, s_code, oConActnSet, vTable, vTable.getCodeGenLibrary(s_code.getCurrentServer()));
				s_code.addSourceCode("\n").unIndent();

				// end the if statement
				s_code.addSourceCode("%end; \n").unIndent();
				// end the macro loaderCheck
				s_code.addSourceCode("%mend etls_loaderCheck; \n").addSourceCode("%etls_loaderCheck; \n\n");
			}
		}
		return s_code;
	}


	/**
	 * The macro variable is set to 0 first, so it is defined even when the table does not exist.
	 * The count runs only when the table exists, inside etls_recordCheck, which is called right
	 * after its definition.
	 */
	public ICodeSegment genGetNumRows( ICodeSegment s_code, String sTableName, String sTableOptions, String sMacroName)
	{
		// initialize the variable
		s_code.addSourceCode("%let ").addSourceCode(sMacroName).addSourceCode(" = 0;\n");

		// retrieve the database rowcount if the table referred
		// existed
		// Macro for record check
		s_code.addSourceCode("%macro etls_recordCheck; \n")
				.indent();
		s_code.genTableExist(sTableName, null, "etls_recCheckExist", false);
		s_code.addSourceCode("%if (&etls_recCheckExist) %then\n").addSourceCode("%do;\n").indent();
		s_code.addSourceCode("proc sql noprint;\n");
		s_code.indent();
		s_code.addSourceCode("select count(*) into :").addSourceCode(sMacroName)
					.addSourceCode(" from ").addSourceCode(sTableName).addSourceCode(";\n");
		s_code.unIndent();
		s_code.addSourceCode("quit;\n");
		s_code.unIndent().addSourceCode("%end;\n").unIndent();

		// end the macro recordCheck
		s_code.addSourceCode("%mend etls_recordCheck;\n").addSourceCode("%etls_recordCheck;\n\n");
		return s_code;
	}

	/**
	 * Use this code to delete all rows from the table.
	 *
	 * @param s_code
	 * @param vTable
	 * @param needTruncate - boolean which determines  if we should try and use Truncate if supported
	 * @return
	 * @throws CodegenException
	 */
	public ICodeSegment deleteAllRows(ICodeSegment s_code, IPhysicalTable vTable, boolean needTruncate )
    throws RemoteException, MdException, BadLibraryDefinitionException,
    BadServerDefinitionException, CodegenException, ServerException
    {

        // The header and the body pick the same branch: truncate only when it is asked for and
        // supported, otherwise delete all rows.
        if (needTruncate && this.isTruncateSupported())
        {
            s_code.addSectionComment(RB.getStringResource("BaseDBMSType.Truncate.msg.notrans"));
            s_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.Truncate.note.sasmacro.notrans"));
        }
        else
        {
            s_code.addSectionComment(RB.getStringResource("BaseDBMSType.DeleteAllRows.msg.notrans"));
            s_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DeleteAllRows.note.sasmacro.notrans"));
        }
        s_code.addSourceCode("proc sql;\n").indent();

        genConnect(s_code, vTable);
        s_code.addSourceCode("reset noprint; \n\n");

        // The truncate or delete is sent inside one execute block over the connection opened
        // above.
        this.genExecuteBegin(s_code, vTable, "");
        // Allow the engine to override delete of all rows and issue
        // a delete all statment against the DBMS.
        if (needTruncate && this.getTruncateSupport())
        {
            this.genTruncate(s_code, vTable);
        }
        else
        {
            this.genDeleteAll2(s_code, vTable);            
        }
        
        this.genExecuteEnd(s_code, vTable, "");
        this.genExecuteCommit( s_code, vTable, "");            

        genDisconnect(s_code, vTable);

        // Complete and terminate PROC SQL statement
        s_code.unIndent().addSourceCode("quit; \n\n")
        .genRCSetCall("&sqlrc");   // plug return code check error

        return s_code;
    }

	/**
	 * Use this code to truncate the entire table.
	 *
	 * @param tran_code
	 * @param vtable
	 * @return
	 * @throws CodegenException
	 */
	public ICodeSegment truncate(ICodeSegment tran_code, IPhysicalTable vtable)
    throws RemoteException, MdException, BadLibraryDefinitionException,
    BadServerDefinitionException, CodegenException, ServerException
    {
        // Generate the starting remarks
        tran_code.addSectionComment(RB.getStringResource("BaseDBMSType.Truncate.msg.notrans"));
        tran_code.genPercentPutStatement(RB.getStringResource("BaseDBMSType.Truncate.note.sasmacro.notrans"));
        tran_code.addSourceCode("\n");
        tran_code.addSourceCode("proc sql;\n").indent();

        genConnect(tran_code, vtable);
        tran_code.addSourceCode("reset noprint; \n\n");

        genExecuteBegin(tran_code, vtable, "");
        // The body comes from genDeleteAll, so the statement written here is whatever genDeleteAll
        // produces for this type.
        genDeleteAll(tran_code, vtable);
        genExecuteEnd(tran_code, vtable, "");
        genExecuteCommit(tran_code, vtable, "");

        genDisconnect(tran_code, vtable);

        // Complete and terminate PROC SQL statement
        tran_code.addSourceCode("\n");
        tran_code.unIndent();
        tran_code.addSourceCode("quit; \n\n");
        tran_code.genRCSetCall("&sqlrc");   // plug return code check error

        return tran_code;
    }

	public String wrapInBackQuotes(String sName)
	{
	   //strip quotes in case it came in quoted.
	    sName = sName.replaceAll("\"","");
	    // Double quotes are stripped before the back quotes are added. Single quotes are then
	    // masked with %str(%') so the SAS macro processor does not see an unmatched quote.
	    // Examples: "x" with its quotes becomes `x`, and a'b becomes `a%str(%')b`.
	    sName = new StringBuffer().append("`").append(sName).append("`").toString();

	    // Now handle any single quotes, as they must be part of the name also.
	    sName = sName.replaceAll("'", "%str(%')");
	    
	    return sName;
	}
	
	/**
	 * Sets up the tablespace option for each index to create, using
	 * macro variables (named etls_TS&lt;uniqid&gt;) that default to the
	 * tablespace previously assigned to the table's indexes.
	 *
	 * @param s_code
	 * @param vTable
	 * @param sTempTSDynamicTable - which if not empty indicates that the caller has already set up
	 *                              the table of current index tablespace assignments.  Otherwise the
	 *                              table is built by querying the current indexes of the table.
	 * @return
	 * @throws CodegenException
	 * @throws BadLibraryDefinitionException
	 */
	public ICodeSegment genIndexTablespaceOptionMacroVariables(ICodeSegment s_code, IPhysicalTable vTable, String sTempTSDynamicTable)
        		throws CodegenException, BadLibraryDefinitionException
	{
         // The table's own DBMS type decides tablespace support and the list of indexes, not this
         // instance.
         if ( !vTable.getDBMSType().isTablespaceSupported() )
         {
            return s_code;
         }

         //Indicates that dbms supports tablespace index options.
         List lIndexes = vTable.getDBMSType().getIndexesToCreate(vTable);
	        // If there are no indexes there is nothing to assign
	        if ( lIndexes == null || lIndexes.size() == 0 ) return s_code;

	        // Collect and store pre existing indexes/tables and tablespaces
	        if (sTempTSDynamicTable.equals(""))
	        {
	            // When the caller gives no table, an empty etls_indexTablespace is created first,
	            // so the later %sysfunc(exist()) tests find it even when the target table does not
	            // exist. It is only filled when &etls_tableExist is true.
	            sTempTSDynamicTable = "etls_indexTablespace";

	            //make sure the tabspace dynamic profile is empty
	            s_code.addCommentLine("Initialize temp table to store pre-existing index tablespace assignments");
	            s_code.addSourceCode(new StringBuffer().append("data ").append(sTempTSDynamicTable).append(";\n").toString());
	            s_code.indent();
	            s_code.addSourceCode("length tabname $100;\n");
	            s_code.addSourceCode("tabname='';\n");
	            s_code.addSourceCode("stop;\n");
	            s_code.unIndent();
	            s_code.addSourceCode("run;\n\n");

	            s_code.addSourceCode("%if (&etls_tableExist) %then \n");
	            s_code.addSourceCode("%do;\n").indent();
	            s_code.addSourceCode("proc sql; \n").indent();
	            //Note: this generates its own connect and disconnect code.
	            vTable.getDBMSType().genQueryIndexesSQL(s_code, vTable, sTempTSDynamicTable, true, true);
	            s_code.unIndent();
	            s_code.addSourceCode("quit; \n\n").genRCSetCall("&sqlrc");
	            s_code.unIndent();
	            s_code.addSourceCode("%end;\n\n");
	        }

	        // The table name is put into a SAS string literal with embedded single quotes doubled,
	        // so a'b becomes 'a''b'. It is compared with the tabname values of the index list
	        // table.
	        String sQuotedTableName = new StringBuffer().append("'").append(DBMSNamesUtil.getTableNamePart(
	                                        vTable.getFullNameQuotedAsNeeded(s_code.getCurrentServer(), s_code.isQuoting(), true, false, ""))
	                                            .replaceAll("'","''")).append("'").toString();

	        // Start by defaulting etls_TS<uniq_id>
	        s_code.addSourceCode("/* Assign TableSpace macro variables (etls_TS_<uniqid>) for each index - based on any previous tablespace assignements */ \n");
	        s_code.addSourceCode("%let etls_TSdefault=; \n\n");

	        s_code.addSourceCode(new StringBuffer().append("%if %sysfunc(exist(").append(sTempTSDynamicTable).append(")) %then \n").toString());
	        s_code.addSourceCode("%do; \n").indent();
	        s_code.addSourceCode("data _null_; \n").indent();
	        s_code.addSourceCode("length tablespacename $100; \n");
	        s_code.addSourceCode("tablespacename=''; \n");
	        // Only the first index row of this table is read (obs=1). Its tablespace becomes the
	        // default for every index, including indexes that did not exist before.
	        s_code.addSourceCode(new StringBuffer().append("set ").append(sTempTSDynamicTable).append("(where=(tabname=").append(sQuotedTableName).append(") obs=1); \n").toString());
	        s_code.addSourceCode("call symput('etls_TSdefault','TABLESPACE '||trim(tablespacename)); \n");
	        s_code.addSourceCode("put 'Note: >>> Default tablespace name will be: ' tablespacename; \n");
	        s_code.unIndent();
	        s_code.addSourceCode("run; \n\n");
	        s_code.unIndent();
	        s_code.addSourceCode("%end; \n");

            // Each index first gets its own etls_TS<id> variable set to the default. The variable
            // therefore exists even for indexes the query did not return.
            for (int i = 0; i < lIndexes.size(); i++)
	        {
	            IIndex oIndex = (IIndex) lIndexes.get(i);
	            s_code.addSourceCode(new StringBuffer().append("%let etls_TS")
                                 		.append(s_code.formatObjectIDForMacroVar(oIndex))
	                                    .append("=&").append("etls_TS").append("default; \n")
	                                    .toString());
	        }

	        //Now based on whats actually in the dynamic table, set the ones to tablespace
	        //that we can to their current tablespace values.
	        s_code.addSourceCode(new StringBuffer().append("%if %sysfunc(exist(").append(sTempTSDynamicTable).append(")) %then \n").toString());
	        s_code.addSourceCode("%do; \n").indent();
	            s_code.addSourceCode("\ndata _null_; \n").indent();
	            s_code.addSourceCode(new StringBuffer().append("length idxname $").append(this.getIndexNameLength())
	                                    .append(" tablespacename $100; \n").toString());
	            s_code.addSourceCode("tablespacename=''; \n");
	            s_code.addSourceCode("idxname=''; \n");
	            s_code.addSourceCode(new StringBuffer().append("set ").append(sTempTSDynamicTable)
	                                    .append("(where=(tabname=").append(sQuotedTableName).append(")); \n").toString());
	            s_code.addSourceCode("select(idxname); \n").indent();
	            // The select/when overrides the default with the tablespace an existing index of
	            // the same name already had. The when values compare the exact text, so names that
	            // differ only in case do not match.
	            for (int i = 0; i < lIndexes.size(); i++)
	            {
	                IIndex oIndex2 = (IIndex) lIndexes.get(i);
	                String s_quotedIndexName = new StringBuffer().append("'")
	                							.append( oIndex2.getName().replaceAll("'","''") )
	                							.append("'").toString();
	                s_code.addSourceCode(new StringBuffer().append("when(").append(s_quotedIndexName)
                                             .append(") call symput('").append("etls_TS")
                                             .append(s_code.formatObjectIDForMacroVar(oIndex2))
	                                         .append("','TABLESPACE '||tablespacename); \n").toString());
	            }
	            s_code.addSourceCode("otherwise; \n").unIndent();
	            s_code.addSourceCode("end; \n").unIndent();
	            s_code.addSourceCode("run; \n\n").unIndent();
	        s_code.addSourceCode("%end; \n");

	        //Delete the temp table only if it was created here
	        if (sTempTSDynamicTable.equals("etls_indexTablespace"))
	        {
	            // The temp table is deleted only when its name is etls_indexTablespace. A table
	            // the caller passed in is left alone unless it has this same name.
	            s_code.genTableDelete("etls_indexTablespace");
	        }
	        return s_code;
	 }

	/** Generate the tablespace option of an index create statement.
	 * If tablespaces are supported, this adds a reference to the index's
	 * etls_TS&lt;uniqid&gt; macro variable when it exists.
	 *
	 * @param s_code
	 * @param p_Index
	 * @return
	 */
	public ICodeSegment genIndexTablespaceOption(ICodeSegment s_code,
                                                 IIndex p_Index )
	{
    	if (this.isTablespaceSupported())
        {
    		//The target index object is assumed to have the macro variable below
    		// defined by genIndexTablespaceOptionMacroVariables.
    		String sUniqIDForMacvar = s_code.formatObjectIDForMacroVar(p_Index);
    		// No tablespace text is written when the index yields no id for a macro variable name.
    		if (!sUniqIDForMacvar.equals(""))
    		{
   			  String sMacvarName = new StringBuffer().append("etls_TS")
	                                  .append(sUniqIDForMacvar).toString();

   			  // The %symexist test keeps the create statement valid when
   			  // genIndexTablespaceOptionMacroVariables did not define a variable for this index.
   			  // The option is then empty.
   			  s_code.indent().indent().addSourceCode(new StringBuffer().append("%if %symexist(").append(sMacvarName)
	                                 .append(") %then &").append(sMacvarName).append(";\n").toString()
	                                   ).unIndent().unIndent();

    		}
    	}
    	return s_code;
	}

    /**
     * The connect statement of getConnect as one piece of text: the engine, then the
     * connection options in parentheses, e.g. "connect to ORACLE (user=x path=y)".
     */
    public StringBuffer getConnectUnformatted(ICodeSegment c_code, IPhysicalTable vTable)
                            throws CodegenException
    {
        StringBuffer sbConnect = null;
        try
        {
            sbConnect = getConnect(c_code, vTable);
        }
        catch(RemoteException exce)
        {
            throw new CodegenException(exce, vTable);
        }
        catch( MdException me )
        {
            throw new CodegenException(me, vTable);
        }
        catch (BadLibraryDefinitionException e)
        {
            throw new CodegenException(e, vTable);
        }
        return new StringBuffer().append("connect to ").append(getNickName(c_code, vTable))
            .append(" (").append(sbConnect.toString().replace('\n', ' ').trim()).append(")");
    }

    /**
     * The name of the table in the database. The base type uses the name as given.
     */
    public String getDBMSTableName(ILibrary library, String sTableName, boolean isPassthru)
    {
        return sTableName;
    }

    /**
     * A new table option collection for the table: a DBMS type builds a new one on every call.
     */
    public PhysicalTablePromptModelCollection getTableOptionCollectionInstance(IModel mdlTable, IObject mdoDefinition)
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
            RemoteException, MdException, ServerConnectionException, ServiceException
    {
        return getTableOptionCollection(mdlTable, mdoDefinition);
    }

    /**
     * Whether the indexes and constraints of a temporary table are created only after it is
     * loaded. The base type creates them with the table.
     */
    public boolean isCreateTempIndexAndConstraintAfterLoad()
    {
        return false;
    }

    /**
     * Native function sets (the database's own functions offered in expressions) are not known
     * to the base type.
     */
    public boolean isNativeFunctionSetsSupported()
    {
        return false;
    }

    /**
     * Model manager function sets (scoring functions published to the database) are not known
     * to the base type.
     */
    public boolean isModelManagerFunctionSetsSupported()
    {
        return false;
    }

    /**
     * No query lists native function sets of the base type.
     */
    public StringBuffer getNativeFunctionSetsQuery(ILibrary library, boolean isUnique)
    {
        return null;
    }

    /**
     * No query lists native function sets of the base type, so there are no functions to create.
     */
    public List createNativeFunctionsFromQueryResults(MVAResultSet rsResult) throws SQLException
    {
        return new ArrayList();
    }

    /**
     * No query lists model manager function sets of the base type.
     */
    public StringBuffer getModelManagerFunctionSetsQuery(ILibrary library, boolean isUnique, List modelManagerProjectsQueryResults)
    {
        return null;
    }

    /**
     * No query lists model manager projects of the base type.
     */
    public StringBuffer getModelManagerProjectsQuery(ILibrary library, boolean isUnique)
    {
        return null;
    }

	/* Loads the general DBMS table option prompts.
	 */
	protected final PromptGroupInterface getPromptGroupGeneral() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
	{
		// getClass().getResource resolves the relative name against the runtime class's package,
		// so a subclass in another package looks for res/ under its own package.
		return PromptUtils.getPromptGroupFromFile(getClass().getResource("res/Options_AbstractDBMSTable_Template.xml"));
	}

	private PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException
	{
		// The general prompts come first, and the DBMS table prompts are combined after them.
		return PromptUtils.combinePromptGroups(getPromptGroupGeneral(),
		                               PromptUtils.getPromptGroupFromFile(getClass().getResource("res/Options_DBMSTable_Template.xml")));
	}

	protected PhysicalTablePromptModel createTableOptionModel(IModel model, IObject table)
			throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException,
			MdException, ServerConnectionException, ServiceException
	{
		PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
		optionModel.setPromptGroup(getPromptGroup());
		optionModel.setUsePropertySet(false);		// we don't use property sets for DBMS tables for now
		optionModel.setSetRole("");
		return optionModel;
	}

	public PhysicalTablePromptModelCollection getTableOptionCollection(IModel owner, IObject table)
			throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException,
			MdException, ServerConnectionException, ServiceException
	{
		PhysicalTablePromptModel optionModel = createTableOptionModel(owner, table);
		PhysicalTablePromptModelCollection omc = new PhysicalTablePromptModelCollection();
   		omc.addModel(optionModel, "table_options_gen", RB.getStringResource("BaseDBMSType.Options.title.txt"));
		// Prompt values are stored as strings.
		omc.setSaveValuesAsStrings(true);				// Store values as strings
		return omc;
	}
}
