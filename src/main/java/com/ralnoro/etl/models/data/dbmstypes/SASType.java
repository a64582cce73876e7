package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.TableLoaderTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SASType extends BaseDBMSType {
    private final static String CI_MODEL_TABLE = "work.etls_CITemplate";
    private final static String COMMANDS_WORK_TABLE = "etls_commands";
    private final static String COMPARE_WORK_TABLE1 = "etls_compare1";
    private final static String COMPARE_WORK_TABLE2 = "etls_compare2";
    /**
     * The phase names here must match the when values written by etls_syncCICmds. Rows marked SKIP
     * are never selected.
     */
    private static final String CI_FILTER_PRELOAD = "when in ('PRE1','PRE2')";
    private static final String CI_FILTER_POSTLOAD = "when in ('POST1','POST2')";
    private static final String IC_CREATE_COMMAND = "ic create";
    private static final String HAS_PREEXISTING_CONSTRAINTS_MVAR = "etls_hasPreExistingConstraint";
    private static final String HAS_REFERENTIAL_CONSTRAINTS_MVAR = "etls_otherTablesReferToThisTable";
    protected final static String SAS_OPTION_TEMPLATE = "/com/ralnoro/wadmin/visuals/res/Options_SASTable_Template.xml";

    public int getDBMSTypeID() {
        return SAS_DBMS_TYPE;
    }

    public String getDBMSTypeName() {
        return "SAS";
    }

    public SASType() {
        this.setPassThroughSupport(false);
        this.setTruncateSupport(false);
        // There is no native truncate, so truncate() below rebuilds the table empty instead.
        this.setSimulateTruncateSupport(true);
        this.setConstraintTypesDroppable("PUNR");
        this.setMatchingSimpleIndexNameRequired(true);
        this.setRereadExposureRequired(false);
        this.setNotNullIsConstraint(true);
    }

    /**
     * Generate the code template to handle the key lookup.<BR>
     * 
     * For SAS: 
     * The template is the text in the KEY= option, preceded by the table options if any.<BR>
     *          
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param indexForLookup The index to be used for lookup
     * @param unique Whether to add the unique option to the key
     * @param allTableOptions The table options to apply
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genKeyedLookupStatement(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexForLookup, boolean unique, String allTableOptions) throws CodegenException, BadLibraryDefinitionException {
        // add the table options if they exist.

        String indexName = getIndexName(codeSegment, indexForLookup, false);
        // The options are wrapped in parentheses so they form a data set option list placed ahead
        // of the KEY= text.
        if (allTableOptions != null && allTableOptions.length() > 0) {
            codeSegment.addSourceCode("(" + allTableOptions + ")\n");
        }
        codeSegment.indent().addSourceCode("key = ").addSourceCode(indexName);
        if (unique) {
            codeSegment.addSourceCode(" / unique");
        }
        codeSegment.addSourceCode(";\n\n").unIndent();
        return codeSegment;
    }

    public ICodeSegment createIndexes2(ICodeSegment codeSegment, IPhysicalTable table, List indexList, String altTableName) throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        // Views are skipped, and the segment is returned unchanged.
        if (table.isView()) {
            return codeSegment;
        }
        if (indexList == null) {
            // A null list means the indexes to create are taken from the table. An empty list
            // produces no code at all.
            indexList = this.getIndexesToCreate(table);
        }
        if (!indexList.isEmpty()) {
            codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.CreateIndex.msg.notrans"));
            codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateIndex.note.sasmacro.notrans"));
            String tabname = "";
            String tableDSOptions = "";
            // The real table's read options are only added when the real table itself is modified,
            // not when an alternate name is given.
            if (altTableName != null && altTableName.length() > 0) {
                tabname = altTableName;
            } else {
                tabname = table.getFullNameQuotedAsNeeded(codeSegment);
                tableDSOptions = table.getReadTableOptions(true);
            }
            // Proc datasets takes the library and the member separately, so the two-level name is
            // split here.
            String libname = DBMSNamesUtil.getLibrefPart(tabname);
            String tableName = DBMSNamesUtil.getTableNamePart(tabname);

            codeSegment.addSourceCode ("proc datasets lib = " + libname + " nolist; \n").indent();
            codeSegment.addSourceCode ("modify " + tableName + tableDSOptions + "; \n").indent();

            for (int i = 0; i < indexList.size(); i++) {
                IIndex index = (IIndex) indexList.get(i);
                this.createSingleIndex(codeSegment, table, index);
            }
            codeSegment.unIndent().unIndent();
            codeSegment.addSourceCode("quit; \n\n");
            // The return code of the proc datasets step is captured from &syserr.
            codeSegment.genRCSetCall("&syserr");
        }
        return codeSegment;
    }

    /**
     * Generate the code to create the not null, referential integrity and unique key constraints for this table.<BR>
    * Based on the MD for the Table.<BR>
    *
    * Nothing is generated for views or when the table has no constraints.<br>
    *
    * @param codeSegment The output code segment
    * @param table table transform that is being processed
    * @exception CodegenException Problem in code generation
    */
    public ICodeSegment createConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        if (table.isView()) {
            return codeSegment;
        }

        List foreignKeysList = table.getForeignKeysList();
        List uniqueKeysList = table.getKeysList();
        List notNullColumnsList = Arrays.asList(getNotNullCols(table));

        if (!notNullColumnsList.isEmpty() || !foreignKeysList.isEmpty() || !uniqueKeysList.isEmpty()) {
            genCreateConstraints(codeSegment, table, "", notNullColumnsList, uniqueKeysList, foreignKeysList);
        }
        return codeSegment;
    }

    /**
     * Write the indexing code segment for a single index for the table specified.<BR>
     *
     * For SAS:<BR>
     *
     * Program segment will include leading spaces (e.g. indent) if set previously.<p>
     *
     * For a simple index the index name must match the column name.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param index The index to be added
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment createSingleIndex(ICodeSegment codeSegment, IPhysicalTable table, IIndex index) throws CodegenException, BadLibraryDefinitionException {
        // assume that codeSegment is already positioned at the proper indentation spot!
        String indexName = getIndexName(codeSegment, index, false);

        List lColumns = index.getColumnsList();
        if (lColumns.size() == 1) {
            IColumn col = (IColumn) lColumns.get(0);
            String colname = getIndexColumnName(codeSegment, col);
            // A simple index must be named after its column. A mismatch is reported at generation
            // time rather than failing later in the job.
            if (!(colname.equals(indexName))) {
                throw new CodegenException(MessageFormat.format(RB.getStringResource("BaseDBMSType.IndexNoMatch.msg.txt"), (Object[]) new String[] { indexName, colname }), null);
            }
            codeSegment.addSourceCode("index create " + indexName);
        } else if (lColumns.size() > 0) {
            codeSegment.addSourceCode("index create " + indexName + " = ");
            String indexColumns = codeSegment.makeColumnList(lColumns, false, "                ", false, " ", "", codeSegment.isQuoting(), "", false);
            codeSegment.addSourceCode("(" + indexColumns + ")");
        } else {
            // An index without columns cannot be generated and is reported as an error.
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnsOnIndex.msg.txt"), null);
        }

        // build the index options
        StringBuffer opts = new StringBuffer("");
        if (index.isUnique()) opts.append(" unique");
        if (index.isNoMissingValues()) opts.append(" nomiss");
        // Each option starts with a space, so a length above 1 means at least one option was added
        // and the "/" clause is needed.
        if (opts.length() > 1) {
            codeSegment.addSourceCode("\n").indent();
            codeSegment.addSourceCode("/" + opts.toString());
            codeSegment.unIndent();
        }
        codeSegment.addSourceCode(";\n");
        return codeSegment;
    }

    /**
     * Generate the proc sql statement to drop a single index from a table.<BR>
     * The index name and table are taken from the macro variables<BR>
     * etls_indexName and etls_indexTable.<BR>
     *
     * @param codeSegment The output code segment
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        String table_opts = getIndexTableOptions();
        if (table_opts.length() > 0) {
            table_opts = "(" + table_opts.trim() + ")";
        }
        boolean quoting = codeSegment.isQuoting();
        if (quoting) {
            // With quoting on, the name is written as a name literal. %bquote masks special
            // characters in the macro value and %trim removes trailing blanks.
            codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\"n on %bquote(&etls_indexTable)");
        } else {
            codeSegment.addSourceCode("drop index &etls_indexName on &etls_indexTable");
        }
        // When there are no table options, only a trailing space and a newline are added.
        codeSegment.addSourceCode(" " + table_opts + "\n");
        return codeSegment;
    }

    /**
     * Generate the code template to query the indexes for a table from dictionary.indexes.<BR>
     * The template contains two columns: index name and the table fullName.<BR>
     * Note that the index name does not get qualified with the table name<BR>
     * for SAS.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException {
        String tabname = table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false);
        // Both sides are upcased, so the dictionary lookup does not depend on the case of the
        // library or member name.
        String outlib = DBMSNamesUtil.getLibrefPart(tabname).toUpperCase();
        String outmem = DBMSNamesUtil.getTableNamePart(tabname).toUpperCase();

        codeSegment.indent().addSourceCode("from \n").addSourceCode("( \n").indent();
        codeSegment.addSourceCode("select distinct indxname as idxname, \n");
        // The table name is emitted as a string literal, so every row carries the same table name
        // value.
        codeSegment.addSourceCode("       \"" + tabname + "\" as tabname \n").indent();
        codeSegment.addSourceCode("from dictionary.indexes \n").indent();
        codeSegment.addSourceCode("where upcase(libname) eq \"" + outlib + "\" and upcase(memname) eq \"" + outmem + "\" \n").unIndent().unIndent().unIndent();
        codeSegment.addSourceCode("); \n").unIndent();

        return codeSegment;
    }

    /**
     * Generate the code to create various constraints.<BR>
     * The Lists passed will contain keys that need to be defined.<BR>
     * The primary key, if present, is created after the other unique keys.<BR>
     * The alternate table name is passed when we are not creating the REAL table but <BR>
     * rather a temporary one.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param altTableName The alternate file name to be used
     * @param notNullColumns The not null columns
     * @param uniqueKeys The unique and primary keys
     * @param foreignKeys The foreign keys
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genCreateConstraints(ICodeSegment codeSegment, IPhysicalTable table, String altTableName, List notNullColumns, List uniqueKeys, List foreignKeys) throws java.rmi.RemoteException, com.ralnoro.metadata.remote.MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String tabname = "";
        String dsOptions = "";
        // An alternate name targets a temporary or model table, so the real table's read options
        // are not applied to it.
        if (altTableName != null && altTableName.length() > 0) {
            tabname = altTableName;
        } else {
            dsOptions = table.getReadTableOptions(true);
            tabname = table.getFullNameQuotedAsNeeded(codeSegment);
        }

        String libname = DBMSNamesUtil.getLibrefPart(tabname);
        String tableName = DBMSNamesUtil.getTableNamePart(tabname);

        // add code to assign the libraries of the tables referenced by the foreign keys
        int foreignKeysSize = foreignKeys.size();
        for (int i = 0; i < foreignKeysSize; i++) {
            IForeignKey key = (IForeignKey) foreignKeys.get(i);
            IKey partnerKey;

            try {
                // A foreign key without a partner key in metadata stops code generation, because
                // the REFERENCES clause cannot be written without it.
                partnerKey = key.loadPartnerKeyFromOMR();
                if (partnerKey == null) {
                    throw new CodegenException(RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"), table);
                }

                IPhysicalTable keyTable = partnerKey.getTable();
                if (keyTable != null) {
                    // The library of the referenced table is assigned before the constraint is
                    // created, so the generated code can refer to that library. If the partner key
                    // has no table, this step is skipped.
                    ILibrary lib = keyTable.getCodeGenLibrary(codeSegment.getCurrentServer());
                    try {
                        codeSegment = lib.genAccessPath(codeSegment);
                    } catch (com.ralnoro.metadata.remote.MdException e) {
                        throw new CodegenException(e, lib);
                    } catch (com.ralnoro.etl.models.data.BadLibraryDefinitionException e) {
                        throw new CodegenException(e, lib);
                    } catch (com.ralnoro.etl.models.other.BadServerDefinitionException e) {
                        throw new CodegenException(e, lib);
                    } catch (java.rmi.RemoteException e) {
                        throw new CodegenException(e, lib);
                    }

                }
            } catch (com.ralnoro.metadata.remote.MdException e) {
                throw new CodegenException(e, table);
            } catch (java.rmi.RemoteException e) {
                throw new CodegenException(e, table);
            }
        }

        // add the modify code
        codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.CreateConstraint.msg.notrans"));
        codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateConstraint.note.sasmacro.notrans"));
        codeSegment.addSourceCode("proc datasets library=").addSourceCode(libname).addSourceCode(" nolist;\n");
        codeSegment.indent().addSourceCode("modify ").addSourceCode(tableName).addSourceCode(dsOptions).addSourceCode(";\n").indent();

        // do the notNullColumns
        for (int i = 0; i < notNullColumns.size(); i++) {
            IColumn col = (IColumn) notNullColumns.get(i);
            // Each not-null column becomes its own constraint, in list order.
            String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
            codeSegment.addSourceCode(IC_CREATE_COMMAND).addSourceCode(" ").addSourceCode("not null (").addSourceCode(columnName).addSourceCode(");\n");
        }

        // generate the foreign keys
        for (int i = 0; i < foreignKeysSize; i++) {
            IForeignKey key = (IForeignKey) foreignKeys.get(i);
            codeSegment.addSourceCode(createSingleFKey(codeSegment, key, "ic create") + ";").addSourceCode("\n");
        }

        // do the unique keys - the primary key (if present) is moved to the end of the list
        // use getIndexUsedInUniqueKey() to name the index that matches the key
        int uniqueSize = uniqueKeys.size();
        List uniqKeys = new ArrayList();
        IKey primaryKey = null;
        for (int i = 0; i < uniqueSize; i++) {
            IKey key = (IKey) uniqueKeys.get(i);
            if (key.isPrimary()) {
                primaryKey = key;
            } else {
                uniqKeys.add(key);
            }
        }
        // put the primarykey last in unique list.
        if (primaryKey != null) {
            uniqKeys.add(primaryKey);
        }

        for (int i = 0; i < uniqueSize; i++) {
            IKey key = (IKey) uniqKeys.get(i);
            codeSegment.addSourceCode(IC_CREATE_COMMAND + " ");
            // When an index of the table matches the key, the constraint is given that index's
            // name, so the constraint and the index share one name.
            IIndex keyIndex = getIndexUsedInUniqueKey(table, key);
            if (keyIndex != null) {
                codeSegment.addSourceCode(getIndexName(codeSegment, keyIndex, false) + " = ");
            }
            if (key.isPrimary()) {
                codeSegment.addSourceCode("primary key ");
            } else {
                codeSegment.addSourceCode("unique ");
            }
            String colList = codeSegment.makeColumnList(key.getColumnsList(), false, codeSegment.getIndentString() + "   ", false, " ", "", codeSegment.isQuoting(), "", false);
            codeSegment.addSourceCode("(").addSourceCode(colList).addSourceCode(");\n");
        }

        codeSegment.unIndent().unIndent();
        codeSegment.addSourceCode("quit;\n\n");
        codeSegment.genRCSetCall("&syserr");
        return codeSegment;
    }

    /**
     * Create the options portion of the foreign key.  This is called by createSingleFKey in BaseDBMSType
     * as part of creating the foreign key constraint.
     * 
     * @param codeSegment The output code segment
     * @param code The code segment
     * @param partnerKey The partner key
     * @exception CodegenException Problem in code generation
     */
    public StringBuffer createFKeyOptions(ICodeSegment codeSegment, StringBuffer code, com.ralnoro.etl.models.data.IKey partnerKey) throws CodegenException, BadLibraryDefinitionException {
        // Referenced rows can be neither updated nor deleted while this key refers to them.
        code.append(" on update Restrict on delete Restrict");
        return code;
    }

    /**
     * A list of columns formatted in DBMS-specific format.
     *
     * @param codeSegment The output code segment
     * @param lColumns List of columns to format.
     * @return a string containing the formatted columns
     * @exception CodegenException if the method failed
     */
    public String makeColumnListInDBMSTypeFormat(ICodeSegment codeSegment, List lColumns) throws CodegenException {
        String indexColumns = codeSegment.makeColumnList(lColumns, false, codeSegment.getIndentString() + "   ", false, " ", "", codeSegment.isQuoting(), "", false);
        return indexColumns;
    }

    /**
     * Generate the code to sync the constraints and indexes (including unique key ones) of this table.
     * The constraints and indexes are built on an empty model table in work, then the contents of the
     * real table and the model table are compared to build the proc datasets commands that bring the
     * real table in sync.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param indexToKeep The index to keep
     * @param ciSelected The constraint and index selections
     * @return true when the sync code was generated
     * @exception CodegenException Problem in code generation
     */
    public boolean syncCISetup(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexToKeep, String ciSelected) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        // A table without a name cannot be used to build sync commands, so this is an error.
        if (tableName == null || tableName.length() == 0) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
        }

        List indexList = getIndexesToCreate(table);
        List foreignKeysList = table.getForeignKeysList();
        List uniqueKeysList = table.getKeysList();
        List notNullColumnsList = Arrays.asList(getNotNullCols(table));

        if (indexList.size() < 0 && foreignKeysList.size() < 0 && notNullColumnsList.size() < 0 && uniqueKeysList.size() < 0) {
            return false;
        }

        // create the empty model table
        codeSegment.addSourceCode("/* Prepare table to use as model for indexing */ \n");
        // SET followed by STOP writes a table with no rows that has the same columns as
        // &etls_lastTable. Indexes and constraints can then be built on it without touching data.
        codeSegment.addSourceCode("data " + CI_MODEL_TABLE + "; \n").indent();
        codeSegment.addSourceCode("set &etls_lastTable" + table.getReadTableOptions(true) + ";\n");
        codeSegment.addSourceCode("stop; \n").unIndent();
        codeSegment.addSourceCode("run; \n");

        // build the index on CI_MODEL_TABLE
        createIndexes2(codeSegment, table, indexList, CI_MODEL_TABLE);

        // create the not null and unique constraints on the model table
        if (!notNullColumnsList.isEmpty() || !uniqueKeysList.isEmpty()) {
            String tabname = CI_MODEL_TABLE;
            // Foreign keys are not created on the model table. syncCIFKeys adds them to the model
            // listing as rows instead, which is why an empty list is passed here.
            genCreateConstraints(codeSegment, table, tabname, notNullColumnsList, uniqueKeysList, new ArrayList());
        }

        // macro to list the constraints and indexes of a table in a work table
        genCIContentsMacro(codeSegment, table, true, "", "");

        //generate calls to execute the macro
        codeSegment.addSourceCode("%etls_CIContents(table=" + tableName + ", workTableOut=" + COMPARE_WORK_TABLE1 + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n");
        codeSegment.addSourceCode("%etls_CIContents(table=" + CI_MODEL_TABLE + ", workTableOut=" + COMPARE_WORK_TABLE2 + ");\n\n");

        // add the foreign keys to the model listing
        syncCIFKeys(codeSegment, table, COMPARE_WORK_TABLE2, foreignKeysList);

        // generate commands to sync up entire set of cis
        genSyncCICmdsMacro(codeSegment, table, indexToKeep, tableName, CI_MODEL_TABLE, ciSelected);

        // execute macro to generate list of proc datasets commands to get the 2 tables in sync
        codeSegment.addSourceCode("%etls_syncCICmds(physTable=" + COMPARE_WORK_TABLE1 + ",mdlTable=" + COMPARE_WORK_TABLE2 + ",workTableOut=" + COMMANDS_WORK_TABLE + ");\n\n");
    
        // Only the comparison listings are deleted here. etls_commands must survive, because
        // syncCIPreLoad and syncCIPostLoad run commands from it later.
        codeSegment.genTableDelete(COMPARE_WORK_TABLE1 + " " + COMPARE_WORK_TABLE2);

        return true;
    }

    /**
     * Generate the macro to output the constraints and/or indexes on the table passed.<BR>
     * The output data set will be a work table, with columns for:  recreate, type and name.<BR>
     * 
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param addRecreate Indicates whether to add the recreate2 column
     * @param referentialCheckMacrovar The optional referential check macro variable that will be defined and set to one if
     *  referential constraints are found.  If no checking is to be done, just pass a blank.<BR>
     * @param referentialMessageType The prefix of the message written when referential constraints are found. The default is NOTE:.
     * @return The code segment with the appended code
     */
    private ICodeSegment genCIContentsMacro(ICodeSegment codeSegment, IPhysicalTable table, boolean addRecreate, String referentialCheckMacrovar, String referentialMessageType) {

        if (referentialMessageType.equals("")) referentialMessageType = "NOTE:";
        if (!referentialCheckMacrovar.equals("")) {
            // The flag starts at 0 and is set to 1 only by CALL SYMPUT inside the macro, so a
            // value left over from an earlier call cannot carry through.
            codeSegment.addSourceCode("%let " + referentialCheckMacrovar + "=0;\n\n");
        }
        
        codeSegment.addSourceCode("%macro etls_CIContents(table=,workTableOut=,inDSOptions=);\n").indent();

        codeSegment.addSourceCode("%put NOTE: Building table listing Constraints and Indexes for: &table;\n");

        // build the work table containing current constraints and indexes
        codeSegment.addSourceCode("proc datasets lib=work nolist; delete &workTableOut; quit;\n");
        // OUT2= lists the indexes and integrity constraints of the table, one row each, together
        // with their recreate commands.
        codeSegment.addSourceCode("proc contents data=&table&inDSOptions out2=&workTableOut noprint; run;\n\n");

        codeSegment.addSourceCode("data &workTableOut;\n").indent();
        // Declaring lengths before SET fixes the column lengths regardless of the lengths in the
        // PROC CONTENTS output.
        codeSegment.addSourceCode("length name $60 type $20 icown idxUnique idxNoMiss $3 recreate $600;\n");
        codeSegment.addSourceCode("set &workTableOut;\n");
        if (addRecreate) {
            // recreate2 is the recreate command without the Updatecentiles option
            codeSegment.addSourceCode("length recreate2 $600;").addSourceCode("retain match 0;\n");
            codeSegment.addSourceCode("drop match;\n");
            // This pattern strips "/ Updatecentiles=n" or "Updatecentiles=n" from the recreate
            // text, so an index whose only difference is its centile setting still matches when
            // etls_syncCICmds merges the two listings by recreate2.
            codeSegment.addSourceCode("if _N_ = 1 then match = prxparse(\"s/\\/ Updatecentiles=[0-9]+|Updatecentiles=[0-9]+//\");\n");
        }
        codeSegment.addSourceCode("type=upcase(type);\n");
        codeSegment.addSourceCode("if type eq 'REFERENTIAL' then\n");
        codeSegment.addSourceCode("do;\n");
        codeSegment.indent();
        if (!referentialCheckMacrovar.equals("")) {
            codeSegment.genPutStatement(RB.getStringResource("SASType.ReferentialConstraintFound.msg.txt"), referentialMessageType, "ref", false);
            codeSegment.addSourceCode("call symput('" + referentialCheckMacrovar + "','1');\n");
        }
        // Referential rows are removed from the listing, so commands built from it never delete or
        // recreate a constraint of that kind. The optional macro variable records that at least
        // one was seen.
        codeSegment.addSourceCode("delete;\n");
        codeSegment.unIndent();
        codeSegment.addSourceCode("end;\n");
        // Indexes owned by an integrity constraint exist only through that constraint, so only the
        // constraint row is kept.
        codeSegment.addSourceCode("if type='INDEX' and ICOwn eq 'YES' then delete;\n");
        if (addRecreate) {
            codeSegment.addSourceCode("\n");
            // A count of -1 replaces every occurrence of the pattern, not just the first.
            codeSegment.addSourceCode("CALL PRXCHANGE(match,-1,recreate,recreate2);\n");
        }
        codeSegment.unIndent().addSourceCode("run;\n");
        codeSegment.genRCSetCall("&syserr");

        codeSegment.unIndent().addSourceCode("%mend etls_CIContents;\n");

        return codeSegment;
    }

    /**
     * Generate the code to drop the constraints and/or indexes (including unique key ones) for this table.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param dropC Indicates whether the constraints should be removed
     * @param dropI Indicates whether the indexes other than the index to keep should be removed
     * @param indexToKeep The index to keep
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment dropCI(ICodeSegment codeSegment, IPhysicalTable table, boolean dropC, boolean dropI, IIndex indexToKeep) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);

        genCIContentsMacro(codeSegment, table, false, "", "");
        codeSegment.addSourceCode("%etls_CIContents(table=" + tableName + ", workTableOut=" + COMMANDS_WORK_TABLE + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n\n");
        // build the delete commands in work
        codeSegment.addSourceCode("data " + COMMANDS_WORK_TABLE + "; \n").indent();
        // The user choices become retained 0 or 1 variables, so the OUTPUT tests below can use
        // them directly.
        codeSegment.addSourceCode("retain dropC " + (dropC ? 1 : 0) + " dropI " + (dropI ? 1 : 0) + "; /* user choices */ \n");
        codeSegment.addSourceCode("set " + COMMANDS_WORK_TABLE + "; \n");
        codeSegment.addSourceCode("if upcase(type)='INDEX' then command='index delete '||trim(name)||';';\n");
        codeSegment.addSourceCode("else command='ic delete '||trim(name)||';';\n");
        // Constraint rows are output only when constraints are to be dropped, and index rows only
        // when indexes are to be dropped.
        codeSegment.addSourceCode("if dropC and upcase(type) ne 'INDEX' then output;\n").addSourceCode("else if dropI and upcase(type) eq 'INDEX'");
        if (indexToKeep != null) {
            // The index to keep is excluded by comparing the index name column with its name.
            codeSegment.addSourceCode(" and name ne \"" + indexToKeep.getName() + "\"");
        }
        codeSegment.addSourceCode(" then output;\n");
        codeSegment.unIndent().addSourceCode("run; \n\n");

        // execute the commands
        this.executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, "", "");

        codeSegment.genTableDelete(COMMANDS_WORK_TABLE);
        return codeSegment;
    }

    /**
     * Generate the code to modify the constraints and indexes (including unique key ones) for this table.<BR>
     * Executes PreLoad commands.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param cOFFBefore Indicates whether constraints should be turned off (not removed) at start of load
     * @param cONBefore Indicates whether constraints should be turned on at start of load
     * @param iOFFBefore Indicates whether indexes should be turned off at start of load
     * @param iONBefore Indicates whether indexes should be turned on at start of load
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment syncCIPreLoad(ICodeSegment codeSegment, IPhysicalTable table, boolean cOFFBefore, boolean cONBefore, boolean iOFFBefore, boolean iONBefore) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        // This runs only the PRE1 and PRE2 commands from etls_commands, so the commands table must
        // already have been built by syncCISetup.
        return this.executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, CI_FILTER_PRELOAD, "");
    }

    /**
     * Modify the constraints and/or indexes (including unique key ones) for this table.<BR>
     * Executes for Postload the commands generated in Pre-Load<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param indexToKeep The index to keep
     * @param cOFFBefore Indicates whether constraints should be turned off (not removed) at start of load
     * @param cONAfter Indicates whether constraints should be turned on at end of load
     * @param cOFFAfter Indicates whether constraints should be turned off at end of load
     * @param iOFFBefore Indicates whether indexes should be turned off at start of load
     * @param iONAfter Indicates whether indexes should be turned on at end of load
     * @param iOFFAfter Indicates whether indexes should be turned off at end of load
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment syncCIPostLoad(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexToKeep, boolean cOFFBefore, boolean cONAfter, boolean cOFFAfter, boolean iOFFBefore, boolean iONAfter, boolean iOFFAfter) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        // This runs the POST1 and POST2 commands from the same etls_commands table that was built
        // before the load.
        return this.executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, CI_FILTER_POSTLOAD, "");
    }

    /**
     * Add command file entries for the foreign keys that are recreated.<BR>
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param commandTable The work table to use
     * @param foreignKeys The foreign keys
     * @exception CodegenException Problem in code generation
     */
    private void syncCIFKeys(ICodeSegment codeSegment, IPhysicalTable table, String commandTable, List foreignKeys) throws CodegenException, BadLibraryDefinitionException {

        int foreignKeysSize = foreignKeys.size();
        for (int i = 0; i < foreignKeysSize; i++) {
            IForeignKey key = (IForeignKey) foreignKeys.get(i);
            com.ralnoro.etl.models.data.IKey partnerKey;
            try {
                partnerKey = key.loadPartnerKeyFromOMR();
                if (partnerKey == null) {
                    throw new CodegenException(RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"), table);
                }

                IPhysicalTable primKeyTable = partnerKey.getTable();
                if (primKeyTable == null) {
                    throw new CodegenException(RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"), table);
                }

                try {
                    codeSegment = primKeyTable.genAccessPath(codeSegment);
                } catch (com.ralnoro.metadata.remote.MdException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (com.ralnoro.etl.models.data.BadLibraryDefinitionException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (com.ralnoro.etl.models.other.BadServerDefinitionException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (java.rmi.RemoteException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (ServerException e) {
                    throw new CodegenException(e, primKeyTable);
                }
            } catch (RemoteException ex) {
                throw new CodegenException(ex, key.getTable());
            } catch (MdException ex) {
                throw new CodegenException(ex, key.getTable());
            }
        }
        if (foreignKeysSize > 0) {
            codeSegment.addSourceCode("data " + commandTable + "; \n").indent();
            // "if 0" never executes the SET at run time, but the compiler still takes the column
            // attributes from it, so the assigned strings get the listing's lengths rather than
            // those of the first value.
            codeSegment.addSourceCode("if 0 then set " + commandTable + "; /* sets correct column lengths */\n");
            codeSegment.addSourceCode("type = \"foreign key\";\n");
            for (int i = 0; i < foreignKeysSize; i++) {
                IForeignKey key = (IForeignKey) foreignKeys.get(i);
                codeSegment.addSourceCode("recreate =\"");
                // Double quotes are doubled because the command is placed inside a double-quoted
                // SAS string literal.
                codeSegment.addSourceCode(createSingleFKey(codeSegment, key, IC_CREATE_COMMAND).replaceAll("\"", "\"\""));
                // recreate2 is set to recreate so the foreign-key row can match the existing
                // table's listing in the merge by recreate2.
                codeSegment.addSourceCode("\"; \nrecreate2=recreate;\noutput;\n");
            }
            // Because of MODIFY, the step updates the listing in place, and each OUTPUT above
            // appends a foreign-key row to the listing instead of replacing the table. STOP ends
            // the step before MODIFY reads any row.
            codeSegment.addSourceCode("modify " + commandTable + "; \n");
            codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode("run;\n\n");
        }
    }

    /**
     * Generate the macros that build the CI sync commands.<BR>
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param keepIndex The index to keep
     * @param targetTable Name of the table
     * @param modelTable Name of the model table
     * @param ciSelected The selections for constraints before/after and indexes before/after
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genSyncCICmdsMacro(ICodeSegment codeSegment, IPhysicalTable table, IIndex keepIndex, String targetTable, String modelTable, String ciSelected) throws CodegenException {
        codeSegment.addSourceCode("%macro etls_CIDelete(when);\n").indent();
        codeSegment.addSourceCode("do;\n").indent();
        codeSegment.addSourceCode("command=typeCmd||' delete '||trim(name)||';';\n");
        codeSegment.addSourceCode("when=\"&when\";\n");
        codeSegment.addSourceCode("output;\n");
        codeSegment.unIndent().addSourceCode("end;\n");
        codeSegment.unIndent().addSourceCode("%mend;\n");

        codeSegment.addSourceCode("%macro etls_CICreate(when);\n").indent();
        codeSegment.addSourceCode("do;\n").indent();
        codeSegment.addSourceCode("command=recreate;\n");
        codeSegment.addSourceCode("when=\"&when\";\n");
        codeSegment.addSourceCode("output;\n");
        codeSegment.unIndent().addSourceCode("end;\n");
        codeSegment.unIndent().addSourceCode("%mend;\n");

        codeSegment.addSourceCode("%macro etls_syncCICmds(physTable=,mdlTable=,workTableOut=);\n\n").indent();
        codeSegment.addSourceCode("%let CISelected=" + ciSelected + ";  /* constrainst before/after, misc indexes before/after */ \n\n");
        codeSegment.addSourceCode("proc sort data=&physTable; by recreate2 name type; run;\n");
        codeSegment.addSourceCode("proc sort data=&mdlTable; by recreate2 name type; run;\n\n");

        codeSegment.addSourceCode("data &workTableOut;\n").indent();
        // Renaming keeps the existing index name and flags apart from the model's values. Where
        // both sides have a row, name holds the model's name. Where only the existing table has a
        // row, the block below copies the old values back.
        codeSegment.addSourceCode("merge &physTable(in=inExisting keep=recreate2 type name recreate IdxUnique IdxNoMiss rename=(IdxUnique=IUOld IdxNoMiss=IMOld name=nameOld))\n");
        codeSegment.addSourceCode("      &mdlTable(in=inToBe keep=recreate2 type name recreate IdxUnique IdxNoMiss name);\n");
        // The merge is by recreate2 alone, so an existing item and a model item count as the same
        // item when their recreate commands match once centiles are removed.
        codeSegment.addSourceCode("by recreate2;\n");
        // The four values of &CISelected fill the array row by row. Row 1 holds the constraint
        // settings and row 2 the index settings, with column 1 as before-load and column 2 as
        // after-load. For example, the values OFF ON ASIS ASIS give CISelections(1,1)='OFF',
        // CISelections(1,2)='ON', CISelections(2,1)='ASIS' and CISelections(2,2)='ASIS'.
        codeSegment.addSourceCode("array CISelections(2,2) $8 _temporary_ (&CISelected);\n");
        codeSegment.addSourceCode("keep command when typeCmd type selPtr isConstraining;\n");
        codeSegment.addSourceCode("length command $1000 when $6 typeCmd $5;\n");
        codeSegment.addSourceCode("type=upcase(type);\n");
        codeSegment.addSourceCode("if type='INDEX' then typeCmd='index';\n");
        codeSegment.addSourceCode("else typeCmd='ic';\n");
        codeSegment.addSourceCode("if not inToBe then\n");
        codeSegment.addSourceCode("do;\n").indent();
        codeSegment.addSourceCode("IdxUnique=IUOld;\n");
        codeSegment.addSourceCode("IdxNoMiss=IMOld;\n");
        codeSegment.addSourceCode("name=nameOld;\n");
        codeSegment.unIndent().addSourceCode("end;\n");
        codeSegment.addSourceCode("if type='INDEX' then isConstraining=0;\n");
        codeSegment.addSourceCode("else isConstraining=1;\n");
        codeSegment.addSourceCode("if isConstraining then selPtr=1;\n");
        codeSegment.addSourceCode("else selPtr=2;\n");
        codeSegment.addSourceCode("/* Identify matches */\n");
        // Constraints match on the recreate command alone. Indexes must also keep the same name,
        // so a renamed index is treated as one removal plus one addition.
        codeSegment.addSourceCode("if inExisting and inToBe and \n");
        codeSegment.addSourceCode("   ((type ne 'INDEX') or (type='INDEX' and nameOld eq name)) then\n");
        codeSegment.addSourceCode("do;\n").indent();
        // For a matched item, an OFF before-load setting deletes it in phase PRE1. Otherwise the
        // row is marked SKIP, so it is listed but never executed.
        codeSegment.addSourceCode("if CISelections(selPtr,1) in ('OFF') then %etls_CIDelete(PRE1)\n");
        codeSegment.addSourceCode("else /* on,asis */ %etls_CICreate(SKIP);\n");
        // The after-load delete is only issued when the item was not already deleted before the
        // load. An ON after-load setting only recreates the item when it was deleted before the
        // load.
        codeSegment.addSourceCode("if CISelections(selPtr,2) in ('OFF') and not (CISelections(selPtr,1) in ('OFF')) then %etls_CIDelete(POST1)\n");
        codeSegment.addSourceCode("else if CISelections(selPtr,2) in ('ON') and CISelections(selPtr,1)='OFF' then %etls_CICreate(POST2)\n");
        codeSegment.addSourceCode("else /* asis */ %etls_CICreate(SKIP);\n");
        // This ends the iteration for a matched row, so the unmatched branches below never add
        // commands for it.
        codeSegment.addSourceCode("return;\n").unIndent().addSourceCode("end;\n");
        codeSegment.addSourceCode("/* For those that didn't match... clean out any no longer defined... */\n");
        codeSegment.addSourceCode("/* unless user doesn't want anything changed.                        */\n");
        codeSegment.addSourceCode("if inExisting then\n");
        codeSegment.addSourceCode("do;\n").indent();
        codeSegment.addSourceCode("if CISelections(selPtr,1) in('ASIS') and CISelections(selPtr,2) in('ASIS') then %etls_CICreate(SKIP)\n");
        codeSegment.addSourceCode("else do; \n").indent();
        codeSegment.addSourceCode("if CISelections(1,1)='ASIS' and CISelections(2,1)='ASIS' then %etls_CIDelete(POST1) \n");
        codeSegment.addSourceCode("else %etls_CIDelete(PRE1) \n").unIndent().addSourceCode("end; \n").unIndent().addSourceCode("end;\n");
        codeSegment.addSourceCode("/* Add any not yet defined (or name changed)... */\n");
        codeSegment.addSourceCode("if inToBe then\n").addSourceCode("do;\n").indent();
        // This branch handles an item that exists only in the model. An ON before-load setting
        // creates it in PRE2, which runs after the PRE1 deletions.
        codeSegment.addSourceCode("if CISelections(selPtr,1) in('ON') then %etls_CICreate(PRE2)\n");
        codeSegment.addSourceCode("else /* off,asis */ %etls_CICreate(SKIP)\n");
        // An item that is not created before the load but is ON after the load is created in
        // POST2. An item created before the load but OFF after the load is deleted again in POST2.
        codeSegment.addSourceCode("if CISelections(selPtr,2) in('ON') and not (CISelections(selPtr,1) in('ON')) then %etls_CICreate(POST2)\n");
        codeSegment.addSourceCode("else if CISelections(selPtr,2) in ('OFF') and CISelections(selPtr,1) in ('ON') then %etls_CIDelete(POST2)\n");
        codeSegment.addSourceCode("else /* asis */ %etls_CICreate(SKIP)\n").unIndent().addSourceCode("end;\n");

        codeSegment.unIndent().addSourceCode("run;\n\n");
        codeSegment.genRCSetCall("&syserr");

        //Remove duplicate commands.
        codeSegment.addSourceCode("proc sort data=&workTableOut nodupkey; by when isconstraining command; run;\n");

        codeSegment.unIndent().addSourceCode("%mend etls_syncCICmds;\n");
        return codeSegment;
    }

    /**
     * Find the index of the table that matches the unique key passed.<BR>
     *
     * @param table The transform that is being processed
     * @param uniqKey The unique key
     * @return The matching index, or null if none matches
     * @exception CodegenException Problem in code generation
     */
    public IIndex getIndexUsedInUniqueKey(IPhysicalTable table, IKey uniqKey) throws CodegenException {
        // The first index of the table that matches the key is returned. The result is null when
        // the table has no indexes.
        List indexList = table.getIndexesList();
        for (int i = 0; i < indexList.size(); i++) {
            IIndex index = (IIndex) indexList.get(i);
            if (table.indexMatchesUniqueKey(index, uniqKey)) {
                return index;
            }
        }
        return null;
    }

    /**
     *
     * @return "" the table options to use when deleting indexes
     *
     */
    protected String getIndexTableOptions() {
        // An empty value adds no parenthesised options to the drop index statement.
        return "";
    }

    /**
     * Generate the column name for use in an index<BR>
     *
     * @param codeSegment The output code segment
     * @param column The column to be added to the index
     * @return The column name quoted as needed
     * @exception CodegenException Problem in code generation
     */
    public String getIndexColumnName(ICodeSegment codeSegment, IColumn column) throws CodegenException {
        String colname = DBMSNamesUtil.getQuotedColumnName(column, codeSegment.isQuoting(), false);
        if (colname == null || colname.length() == 0) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnName.msg.txt"), column);
        }
        return colname;
    }

    /**
     * Generate the code to read the commands file and <BR>
     * execute its commands in a proc datasets modify of the table<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param commandFile File containing the commands to be executed
     * @param filter If specified then process only those commands
     * @param tableName The table to modify; if blank the full name of the table is used
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    private ICodeSegment executeProcDatasetsCmds(ICodeSegment codeSegment, IPhysicalTable table, String commandFile, String filter, String tableName) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        // A blank table name means the table's own full name is used.
        if (tableName.equals("")) {
            tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        }
        codeSegment.addSourceCode("data _null_;\n").indent();
        codeSegment.addSourceCode("set " + commandFile);
        if (!filter.equals("")) {
            codeSegment.addSourceCode("(where=(" + filter + "))");
        }
        codeSegment.addSourceCode(" end=eof;\n");
        codeSegment.addSourceCode("if _n_=1 then \n").indent();
        // The first row opens a proc datasets modify step through CALL EXECUTE. Single quotes in
        // the read options are doubled because they sit inside a single-quoted string. If the
        // filter leaves no rows, the step reads nothing and no proc datasets is queued.
        codeSegment.addSourceCode("call execute('proc datasets nolist lib=" + DBMSNamesUtil.getLibrefPart(tableName) + ";modify " + DBMSNamesUtil.getTableNamePart(tableName) + (table.getReadTableOptions(true)).replaceAll("'", "''") + ";');\n").unIndent();
        // The leading semicolon ends the last queued command before QUIT is issued. QUIT is only
        // queued when the last row has been read.
        codeSegment.addSourceCode("call execute(command);\n").addSourceCode("if eof then call execute('; quit;');\n");
        codeSegment.unIndent().addSourceCode("run;\n");
        codeSegment.genRCSetCall("&syserr");
        return codeSegment;
    }

    /**
     * Generate the code template to build the connect to the parent database.
     * Implementation of method makes no sense for DBMS type SAS. Pass through support is NO.
     *
     * 
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return null
     * @exception CodegenException Problem in code generation
     */
    public StringBuffer getConnect(ICodeSegment codeSegment, IPhysicalTable table) throws MdException, RemoteException, com.ralnoro.etl.models.job.impl.CodegenException, BadLibraryDefinitionException {
        return null;
    }

    /**
     * Get the pass through support of this DBMS
     *
     * @return boolean which indicates whether the DBMS supports pass through
     */
    public boolean getPassThroughSupport() {
        return false;
    }

    /**
     * Generate the code template to handle the select (all columns) statement from the
     * target table for the database engine.  This subclass does nothing because pass through is not supported.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The Statement to be appended
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        return codeSegment;
    }

    /**
     * Generate the code template to handle the select (all columns) statement from the
     * target table for the database engine.  This subclass does nothing because pass through is not supported.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param columnCode StringBuffer to which additional columns can be added.
     * @return The Statement to be appended
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table, StringBuffer columnCode) throws CodegenException {
        return codeSegment;
    }

    /**
     * Generate the code template to complete the select statement from the
     * target table for the database engine.  This subclass does nothing because pass through is not supported.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The Statement to be appended
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genEndSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        return codeSegment;
    }

    /**
     * Generate the code template to issue a disconnect, as applicable to this DBMSType.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The code segment containing the generated code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genDisconnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        return codeSegment;
    }

    /**
     * Generates the code prefix to start an execution statement.<BR>
     * Nothing is generated for SAS.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param callPrefix prefix to get the instruction introduced. We don't use this for SAS
     * @return The Statement to be appended
     */
    public ICodeSegment genExecuteBegin(ICodeSegment codeSegment, IPhysicalTable table, String callPrefix) {
        return codeSegment;
    }

    /**
     * Generates the closing code for an execution statement.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param callSuffix suffix to terminate instruction, followed by a semicolon
     * @return The Statement to be appended
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genExecuteEnd(ICodeSegment codeSegment, IPhysicalTable table, String callSuffix) throws CodegenException {
        // The suffix is always closed with a semicolon.
        codeSegment.addSourceCode(callSuffix + "; \n");
        return codeSegment;
    }

    /**
     * Get the label text from the table that is being processed
     * 
     * @param table The table that appears on the properties tab
     * @returns the description to use for labelling a dataset, or "" if there is none
     */
    public String getDataTableLabel(IPhysicalTable table) {
        String vdesc = null;
        vdesc = table.getDescription();
        // A blank or missing description is returned as an empty string, never null.
        if (vdesc == null || vdesc.trim().length() == 0) vdesc = "";
        return vdesc;
    }

    /**
     * Generate the code to assign a libname.<BR>
     * Nothing is generated for SAS tables.
     *
     * @param codeSegment The output code segment
     * @param table table transform that is being processed
     * @param resetLibname Whether to reset the libname
     * @return The code segment containing the generated code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genLibname(ICodeSegment codeSegment, IPhysicalTable table, boolean resetLibname) throws CodegenException, BadLibraryDefinitionException {
        return codeSegment;
    }

    /**
     * Get the value to represent the null value for a variable<BR>
     *
     * @param codeSegment not needed for this type of DBMS
     * @param table The table for which the NULL value is required.
     * @return The string value representing a null value
     * @exception CodegenException Problem in code generation
     */
    public String getDBNULL(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        return "";
    }

    /**
     * Generate the code to drop all the integrity constraints for this table.
     * It can drop not_null constraints if there are any(SAS may store not_null columns
     * as constraints).
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment dropConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        List foreignKeys = table.getForeignKeysList();
        List uniqueKeys = table.getKeysList();
        List notNullColumnsList = Arrays.asList(getNotNullCols(table));

        if (!notNullColumnsList.isEmpty() || !foreignKeys.isEmpty() || !uniqueKeys.isEmpty()) {
            String tabname = table.getFullNameQuotedAsNeeded(codeSegment);
            String libname = DBMSNamesUtil.getLibrefPart(tabname);
            String tableName = DBMSNamesUtil.getTableNamePart(tabname);
            codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.DropConstraint.msg.notrans"));
            codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropConstraint.note.sasmacro.notrans"));
            codeSegment.addSourceCode("proc datasets library=").addSourceCode(libname).addSourceCode(" nolist;\n");
            codeSegment.indent().addSourceCode("modify ").addSourceCode(tableName).addSourceCode(table.getReadTableOptions(true)).addSourceCode(";\n").indent();
            // This removes every integrity constraint on the table, not only those in the metadata
            // lists checked above.
            codeSegment.addSourceCode("ic delete _all_;\n");
            codeSegment.unIndent().unIndent();
            codeSegment.addSourceCode("quit;\n\n");
            codeSegment.genRCSetCall("&syserr");
        }
        return codeSegment;
    }

    /**
     * Generate the sql statement to delete all rows of the table.
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation
     */
    public ICodeSegment genDeleteAll(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        // build the delete statement
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        if (tableName == null || tableName.length() == 0) {
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);
        }
        // The table's read options are appended directly after the name in the delete statement.
        codeSegment.addSourceCode("delete * from " + tableName + table.getReadTableOptions(true) + " \n");

        return codeSegment;
    }

    /**
     * Generate a select statement to count the number of rows in the table
     * and set the value to the macro variable specified
     *
     * @param codeSegment The output code segment
     * @param tableName The name of the table
     * @param tableOptions The table options
     * @param macroVariable The macro variable into which the number of rows will be placed
     * @return The code segment with the appended code
     */
    public ICodeSegment genGetNumRows(ICodeSegment codeSegment, String tableName, String tableOptions, String macroVariable) {
        return codeSegment.genGetNumRows(tableName, tableOptions, macroVariable, true);
    }

    /**
     * Get the default type of refresh to be used when no type is specified<BR>
     * The current default is to replace the entire table.<BR> 
     *
     * @return the default type of refresh to use.
     */
    public String getPreferredReplaceType() {
        return "EntireTable";
    }

    /**
     * @return the Standard prompt group with table type specific options
     */
    protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException, FileNotFoundException {
        // A relative resource path is resolved against this class's package.
        PromptGroupInterface group = PromptUtils.combinePromptGroups(PromptUtils.getPromptGroupFromFile(getClass().getResource("res/Options_SASTable_Template.xml")), getPromptGroupGeneral());
        return group;
    }

    /**
     * Get the model for use in the Output Table Options dialog. Use the promptgroup 
     * from the Options_SASTable_Template.xml file.
     * 
     * @param model The model that is being processed
     * @param table The Table that appears on the Properties tab
     * @return PhysicalTablePromptModelCollection 
     * @exception IOException
     * @exception ParserConfigurationException
     * @exception SAXException
     * @exception FileNotFoundException
     */
    public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model, IObject table) throws IOException, ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException, ServerConnectionException, ServiceException{
        PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
        optionModel.setPromptGroup(getPromptGroup());
        optionModel.setUsePropertySet(false);
        optionModel.setSetRole("");

        PhysicalTablePromptModelCollection collection = new PhysicalTablePromptModelCollection();
        collection.addModel(optionModel, "table_options_sas", RB.getStringResource("BaseDBMSType.Options.title.txt"));

        // Option values are saved as strings.
        collection.setSaveValuesAsStrings(true);
        return collection;
    }

    /**
     * Generate the code to replace the entire table when it exists, then create it.<BR>
     *
     * @param codeSegment The output code segment
     * @param table table transform that is being read
     * @param bConstraintEnabled Whether constraint is enabled
     * @param bCreateConstraints Whether to create constraint
     * @param bCreateIndexes Whether to create indexes
     * @param dataTableOptions Table options as passed from the model
     * @param bRecreateConstraintsASIS Whether to recreate constraints ASIS
     * @param callingTransform transform that is doing the replacement
     * @exception CodegenException
     */
    public ICodeSegment genReplaceEntireTable(ICodeSegment codeSegment, IPhysicalTable table,
            boolean bConstraintEnabled, boolean bCreateConstraints, boolean bCreateIndexes, String dataTableOptions,
            boolean bRecreateConstraintsASIS, ITransform callingTransform) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        codeSegment.addSourceCode("%if &etls_tableExist %then \n").addSourceCode("%do;").addCommentLine("table exists").indent();

        if (bRecreateConstraintsASIS) {
            replaceTableSimulateTruncate(codeSegment, table, bConstraintEnabled, callingTransform);
        } else {
            replaceTableSimple(codeSegment, table, bConstraintEnabled, bCreateConstraints, bCreateIndexes, dataTableOptions, callingTransform);
        }
        genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", callingTransform, table);
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("table exists").addSourceCode("\n");

        // This is emitted outside the table-exists block, so the create step runs whether or not
        // the table existed beforehand.
        create(codeSegment, table, true, bCreateConstraints, bCreateIndexes, true, dataTableOptions, callingTransform);

        return codeSegment;
    }

    /**
     * Generate the code to empty the table while keeping its constraints.<BR>
     *<BR>
     * If other tables refer to this table, the rows are deleted.<BR>
     * Otherwise the constraints are removed, the table is recreated without rows<BR>
     * and the pre-existing constraints are reapplied.<BR>
     *<BR>
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param constraintEnabled whether constraints are enabled
     * @param callingTransform The transform that is doing the replacement
     * @exception CodegenException
     */
    public ICodeSegment replaceTableSimulateTruncate(ICodeSegment codeSegment, IPhysicalTable table,
            boolean constraintEnabled, ITransform callingTransform) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);

        //Cleanup previous work tables if still around
        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_C ");

        // This is reset before the listing runs, so a value from an earlier step cannot trigger
        // the constraint delete and reapply.
        codeSegment.addSourceCode("%let " + HAS_PREEXISTING_CONSTRAINTS_MVAR + "=0; \n");

        // Build info for table to replace - all but the referential constraints - use etls_CIContents
        genCIContentsMacro(codeSegment, table, true, HAS_REFERENTIAL_CONSTRAINTS_MVAR, "");

        codeSegment.addSourceCode("\n");
        codeSegment.addSourceCode("%etls_CIContents(table=" + fullTableName + ", workTableOut=" + COMMANDS_WORK_TABLE + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n\n");

        // keep the recreate commands of the constraints
        codeSegment.addSourceCode("data " + COMMANDS_WORK_TABLE + "_C;\n").indent();
        codeSegment.addSourceCode("set " + COMMANDS_WORK_TABLE + "; \n");
        //ONLY re-set NON index constraints
        codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.CommandsForReapplyingConstraints.msg.notrans"));
        // Index rows are excluded because indexes are handled separately, according to the
        // index-before setting: they are dropped here or recreated by createIndexes2 below.
        codeSegment.addSourceCode("if upcase(type) ne 'INDEX' then \n").addSourceCode("do; \n").indent();
        codeSegment.addSourceCode("command=recreate;\n");
        codeSegment.addSourceCode("output " + COMMANDS_WORK_TABLE + "_C; \n");
        // The flag is only raised when at least one non-index constraint was saved, and it gates
        // both the constraint delete and the reapply step.
        codeSegment.addSourceCode("call symput('" + HAS_PREEXISTING_CONSTRAINTS_MVAR + "','1'); \n");
        codeSegment.unIndent().addSourceCode("end; \n");
        codeSegment.unIndent().addSourceCode("run; \n\n");

        // determine if referential constraints...need to delete rows instead
        codeSegment.addSourceCode("%if &" + HAS_REFERENTIAL_CONSTRAINTS_MVAR + " %then \n");
        codeSegment.addSourceCode("%do; ").addCommentLine("has referential constraints").addSourceCode("\n").indent();

        // if indexBefore is OFF then drop all indexes
        if (((TableLoaderTransformModel) callingTransform).getIndexBeforeValue().equals("OFF")) {
            dropIndexes(codeSegment, table, null);
        }

        genDeleteRowsDueToReferentialConstraints(codeSegment, table);

        genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", callingTransform, table);
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("has referential constraints").addSourceCode("%else\n").addSourceCode("%do; ").addCommentLine("okay - no referential constraints").addSourceCode("\n").indent();

        // drop + stop 
        genDropWithStop(codeSegment, table, "&" + HAS_PREEXISTING_CONSTRAINTS_MVAR);

        // recreate pre-existing constraints on the newly truncated table
        codeSegment.addSourceCode("%if &" + HAS_PREEXISTING_CONSTRAINTS_MVAR + " %then \n").addSourceCode("%do; ").addCommentLine("recreating preexisting constraints").addSourceCode("\n").indent();
        codeSegment.addCommentLine(RB.getStringResource("BaseDBMSType.ReapplyConstraints.msg.notrans"));
        // The saved recreate commands are reapplied to the table that has just been rewritten
        // empty.
        executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE + "_C", "", "");
        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + "_C"); // no longer needed
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("recreating preexisting constraints");

        if (((TableLoaderTransformModel) callingTransform).getIndexBeforeValue().equals("ON")) {
            codeSegment.addSourceCode("\n");
            // A null list makes createIndexes2 take the table's own index list.
            createIndexes2(codeSegment, table, null, "");
        }
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("okay - no referential constraints").addSourceCode("\n");

        return codeSegment;
    }

    /**
     * Generate the code to completely replace the table using a drop/create style of replacement.<BR>
     * The foreign keys are removed before the table is dropped.<BR>
     *<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param constraintEnabled whether constraints are enabled
     * @param createConstraints whether to add constraints
     * @param createIndexes whether to add indexes
     * @param dataTableOptions Table options as passed
     * @param callingTransform The transform that is doing the replacement
     * @exception CodegenException
     */
    public ICodeSegment replaceTableSimple(ICodeSegment codeSegment, IPhysicalTable table,
            boolean constraintEnabled, boolean createConstraints, boolean createIndexes, String dataTableOptions, ITransform callingTransform)
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException,
            ServerException {
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);

        codeSegment.addSourceCode("%let " + HAS_PREEXISTING_CONSTRAINTS_MVAR + "=0; \n\n");

        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_F");

        // prepare to do the commands for foreign keys
        genCIContentsMacro(codeSegment, table, false, HAS_REFERENTIAL_CONSTRAINTS_MVAR, "WARNING%QUOTE(:)");
        codeSegment.addSourceCode("\n");
        codeSegment.addSourceCode("%etls_CIContents(table=" + fullTableName + ", workTableOut=" + COMMANDS_WORK_TABLE + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n\n");

        // If other tables refer to this table, warn that the replace will fail.
        codeSegment.addSourceCode("%if &" + HAS_REFERENTIAL_CONSTRAINTS_MVAR + " %then \n").indent();
        // No foreign keys are removed in this case. The drop below is still emitted, and it is
        // expected to fail, as the warning says.
        codeSegment.addSourceCode("%put WARNING%QUOTE(:) Replacing entire table will fail. Consider an alternate load technique or revising constraints.; \n");
        codeSegment.unIndent().addSourceCode("%else \n").addSourceCode("%do; ").addCommentLine("okay - remove foreign keys").addSourceCode("\n").indent();

        // delete all foreign keys
        codeSegment.addSourceCode("data " + COMMANDS_WORK_TABLE + "_F; \n").indent().addSourceCode("set " + COMMANDS_WORK_TABLE + "; \n");
        // Only FOREIGN KEY rows become commands, so the table's other constraints are left in
        // place until the drop.
        codeSegment.addSourceCode("if upcase(type)=\"FOREIGN KEY\" then \n").addSourceCode("do; \n").indent();
        codeSegment.addSourceCode("command='ic delete '||trim(name)||';';\n");
        codeSegment.addSourceCode("output " + COMMANDS_WORK_TABLE + "_F; \n");
        codeSegment.unIndent().addSourceCode("end; \n");
        codeSegment.unIndent().addSourceCode("run; \n\n");

        // execute the commands
        codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DeleteFKeys.note.sasmacro.notrans"));
        executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE + "_F", "", "");

        codeSegment.unIndent().unIndent().addSourceCode("%end; ").addCommentLine("okay - remove foreign keys").addSourceCode("\n");

        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_F");

        // drop the table
        drop(codeSegment, table, true);
        return codeSegment;
    }

    /**
     * Generate the code to truncate the table.<BR>
     * The constraints of the table are read with proc contents.<BR>
     * If another table refers to this table, all rows are deleted.<BR>
     * Otherwise the constraints are removed, the table is recreated without rows<BR>
     * and the constraints are recreated.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @return The code segment with the appended code
     * @exception CodegenException Problem in code generation.
     */
    public ICodeSegment truncate(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.Truncate.msg.notrans"));
        codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.Truncate.note.sasmacro.notrans"));
        // query the table to see which indexes/constraints exist.
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
        String tableName = DBMSNamesUtil.getTableNamePart(fullTableName);
        String libRef = DBMSNamesUtil.getLibrefPart(fullTableName);
        // This work table name is fixed, and the table is deleted when the method ends.
        String constraintTableName = "work.etls_constraints";

        // Build proc contents statements (to create the constraints work table)
        codeSegment.addCommentLine("get the constraints from the table").addSourceCode("proc contents data = " + fullTableName + table.getReadTableOptions(true) + "\n").addSourceCode("              out2 = " + constraintTableName + " \n").addSourceCode("              noprint; \n").addSourceCode("run;\n\n");

        // Insert statements to check for constraints data table
        codeSegment.addCommentLine("get the number of constraints (number of rows)");
        // This sets etls_hasRows from the row count of the listing. Zero means the table has no
        // indexes and no constraints.
        codeSegment.genGetNumRows(constraintTableName, null, "etls_hasRows", false, "1");

        // These defaults keep the %if tests below valid when the listing is empty and the block
        // that sets them never runs.
        codeSegment.addSourceCode("%let ").addSourceCode("etls_numICOwned").addSourceCode(" = 0;\n");
        codeSegment.addSourceCode("%let etls_primaryKey = NO; \n\n");
        codeSegment.addSourceCode("%if &etls_hasRows %then  \n");
        codeSegment.addSourceCode("%do;  ").addCommentLine("table has constraints").addSourceCode("\n").indent();
        // This counts the indexes that are owned by a constraint. A count above zero is the
        // condition for deleting all constraints before the table is rewritten.
        codeSegment.addCommentLine("determine if the indexes are owned by any integrity constraint(s)").addSourceCode("proc sql noprint;\n").indent().addSourceCode("select count(*) into :etls_numICOwned \n").indent();

        // sql select statements to query the data table
        codeSegment.addSourceCode(" from ").addSourceCode(constraintTableName).addSourceCode(" where ICOwn = 'YES';\n").unIndent().unIndent().addSourceCode("quit;\n\n");

        // data step to modify the data table
        codeSegment.addCommentLine("determine if another table has a foreign key that points to this table").addSourceCode("data " + constraintTableName + "; \n").indent();

        codeSegment.addSourceCode("set " + constraintTableName + "; \n");

        codeSegment.addSourceCode("type = upcase(type); \n").addSourceCode("if (type eq \"REFERENTIAL\") then \n").addSourceCode("do; \n").indent();
        // When a referential row is found, the flag is set and the step ends. The shortened
        // listing is not reused in that case, because the YES branch deletes rows instead of
        // recreating constraints.
        codeSegment.addSourceCode("call symput(\"etls_primaryKey\", \"YES\"); \n").addSourceCode("stop; \n").unIndent().addSourceCode("end; \n\n");

        codeSegment.addCommentLine("delete any indexes that are created by another constraint");
        // Indexes owned by an integrity constraint are dropped from the listing, so they come back
        // only through their constraint's recreate command and not as a separate index.
        codeSegment.addSourceCode("if (type eq \"INDEX\" and ICOwn eq \"YES\") then \n").indent().addSourceCode("delete; \n").unIndent().unIndent().addSourceCode("run; \n\n").unIndent().addSourceCode("%end; ").addCommentLine("table has constraints").addSourceCode("\n");

        // delete the rows if another table refers to this table, otherwise recreate the table
        codeSegment.addSourceCode("%if (&etls_primaryKey eq YES) %then \n").addSourceCode("%do;  ").addCommentLine("table has primary key and referential constraints").addSourceCode("\n").indent();
        genDeleteRowsDueToReferentialConstraints(codeSegment, table);
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("table has primary key and referential constraints");

        codeSegment.addSourceCode("\n").addSourceCode("%else \n").addSourceCode("%do;  ").addCommentLine("table does not have a primary key and referential constraints").addSourceCode("\n").indent();
        // Constraints are deleted before the rewrite only when at least one index is owned by a
        // constraint.
        genDropWithStop(codeSegment, table, "&etls_numICOwned gt 0");
        codeSegment.addSourceCode("%if &etls_hasRows %then \n").addSourceCode("%do;  ").addCommentLine("table has constraints").addSourceCode("\n").indent();
        codeSegment.addCommentLine("Recreate the constraints on the table").addSourceCode("data _null_; \n\n").indent().addSourceCode("set " + constraintTableName + " end=eof; \n\n").addSourceCode("if _n_ eq 1 then \n").addSourceCode("do; \n\n").indent();
        // Single quotes in the table options are doubled because the modify statement is passed to
        // CALL EXECUTE inside single quotes.
        codeSegment.addSourceCode("call execute(\"proc datasets lib = " + libRef + " nolist;\"); \n").addSourceCode ("call execute('   modify " + tableName + (table.getReadTableOptions(true)).replaceAll("'", "''") + ";'); \n").unIndent().addSourceCode("end; \n\n");
        // Each saved recreate command is queued after the modify statement, and QUIT closes the
        // step once the last listing row has been read.
        codeSegment.addSourceCode("call execute(\"      \" || recreate); \n\n").addSourceCode("if eof then \n").indent().addSourceCode("call execute(\"quit;\"); \n\n").unIndent().unIndent().addSourceCode("run; \n\n");
        codeSegment.genRCSetCall("&syserr");
        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("table has constraints").addSourceCode("\n").unIndent().addSourceCode("%end; ").addCommentLine("table does not have a primary key and referential constraints").addSourceCode("\n");
        codeSegment.genTableDelete(constraintTableName);
        return codeSegment;
    }

    /**
     * Deletes all constraints when the condition holds, then recreates the table<BR>
     * without rows using a data step with "stop".<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param hasConstraintCondition Macro condition that determines whether there are constraints
     * @exception CodegenException Problem in code generation
     */
    private ICodeSegment genDropWithStop(ICodeSegment codeSegment, IPhysicalTable table, String hasConstraintCondition) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
        // The conditional constraint delete is emitted ahead of the rewrite, so the table has no
        // constraints by the time it is rewritten.
        genDeleteAllConstraints(codeSegment, table, hasConstraintCondition);
        String readTableDSOptions = table.getReadTableOptions(true);
        String writeTableDSOptions = table.getWriteTableOptions(true, null);

        // recreate table to physically delete all the records (note no constraints).
        codeSegment.addCommentLine("Recreate table to physically delete all the records from the table.");
        codeSegment.addCommentLine("Note: Any revised metadata for the table columns is being ignored.");
        // SET followed by STOP rewrites the table with no rows, keeping the existing column
        // attributes and applying the write options to the new table.
        codeSegment.addSourceCode("data " + fullTableName + writeTableDSOptions + "; \n").indent().addSourceCode("set " + fullTableName + readTableDSOptions + "; \n");
        codeSegment.addSourceCode("stop; \n").unIndent().addSourceCode("run; \n\n");
        codeSegment.genRCSetCall("&syserr");
        return codeSegment;
    }

    /**
     * Generate code to delete all constraints for the table with proc datasets.<BR>
     * The constraints are only deleted when hasConstraintCondition holds.<BR>
     *
     * @param codeSegment The output code segment
     * @param table The transform that is being processed
     * @param hasConstraintCondition Determines whether there are contraints
     * @exception CodegenException Problem in code generation
     */
    private ICodeSegment genDeleteAllConstraints(ICodeSegment codeSegment, IPhysicalTable table, String hasConstraintCondition) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);

        String tableName = DBMSNamesUtil.getTableNamePart(fullTableName);
        String libRef = DBMSNamesUtil.getLibrefPart(fullTableName);
        // The parentheses let the caller pass either a macro reference or a comparison expression
        // as the condition.
        codeSegment.addSourceCode("%if (" + hasConstraintCondition + ") %then\n");
        codeSegment.addSourceCode("%do;  ").addCommentLine("table has constraints").addSourceCode("\n").indent();
        codeSegment.addCommentLine("delete the constraints from the table").addSourceCode("proc datasets lib = " + libRef + " nolist; \n").indent();
        codeSegment.addSourceCode("modify " + tableName + table.getReadTableOptions(true) + "; \n").indent();
        codeSegment.addSourceCode("ic delete _all_; \n").unIndent().unIndent();
        codeSegment.addSourceCode("quit; \n\n").unIndent();
        codeSegment.addSourceCode("%end; ").addCommentLine("table has constraints").addSourceCode("\n");
        return codeSegment;
    }

    /**
     * Generate the code to delete all rows of a table that has referential integrity constraints.<BR>
     * A warning is written first that the table cannot be replaced and the rows will only be<BR>
     * logically deleted.<BR>
     *
     * @param codeSegment The output code segment
     * @param target table transform that is being processed
     * @exception CodegenException Problem in code generation
     */
    private ICodeSegment genDeleteRowsDueToReferentialConstraints(ICodeSegment codeSegment, IPhysicalTable target) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String warningMessage = "Target table cannot be replaced.  It was found to have referential integrity constraint(s). \n" + "An attempt will be made to remove all rows. This procedure may fail if the \n" + "constraints are violated.  Note that if the procedure is successful, the rows \n" + "will only be logically deleted, not physically deleted.";

        // The warning is split into pieces of at most 80 characters. Each piece becomes a separate
        // quoted PUT item on its own line.
        List warnList = codeSegment.splitString(warningMessage, 80, false);
        StringBuffer warningBuffer = new StringBuffer();
        for (int i = 0; i < warnList.size(); i++) {
            warningBuffer.append("\n    \" ").append((String) warnList.get(i)).append("\"");
        }

        codeSegment.addSourceCode("data _null_; \n").indent();
        codeSegment.addSourceCode("put \"WARNING:\"" + warningBuffer.toString() + "; \n").unIndent();
        codeSegment.addSourceCode("run; \n\n");

        codeSegment.addSourceCode("proc sql;\n").indent();
        genDeleteAll(codeSegment, target);
        codeSegment.unIndent().addSourceCode("quit; \n");
        // The step is PROC SQL, so its return code is taken from &sqlrc rather than &syserr.
        codeSegment.genRCSetCall("&sqlrc");

        return codeSegment;
    }

}
