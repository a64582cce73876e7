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

/**
 * This class contains the implementation of the SAS DBMS type (type id 9).
 */
public class SASType extends BaseDBMSType {
    private static final String CI_MODEL_TABLE = "work.etls_CITemplate";

    private static final String COMMANDS_WORK_TABLE = "etls_commands";

    private static final String COMPARE_WORK_TABLE1 = "etls_compare1";

    private static final String COMPARE_WORK_TABLE2 = "etls_compare2";

    private static final String CI_FILTER_PRELOAD = "when in ('PRE1','PRE2')";

    private static final String CI_FILTER_POSTLOAD = "when in ('POST1','POST2')";

    private static final String IC_CREATE_COMMAND = "ic create";

    private static final String HAS_PREEXISTING_CONSTRAINTS_MVAR = "etls_hasPreExistingConstraint";

    private static final String HAS_REFERENTIAL_CONSTRAINTS_MVAR = "etls_otherTablesReferToThisTable";

    protected static final String SAS_OPTION_TEMPLATE = "/com/ralnoro/wadmin/visuals/res/Options_SASTable_Template.xml";

    /**
     * SASType constructor. It sets the following parameters:
     *
     * <ul>
     * <li>passThroughSupport false</li>
     * <li>truncateSupport false</li>
     * <li>simulateTruncateSupport true</li>
     * <li>constraintTypesDroppable PUNR</li>
     * <li>matchingSimpleIndexNameRequired true</li>
     * <li>rereadExposureRequired false</li>
     * <li>notNullIsConstraint true</li>
     *
     * </ul>
     */
    public SASType() {
        setPassThroughSupport(false);
        setTruncateSupport(false);
        setSimulateTruncateSupport(true);
        setConstraintTypesDroppable("PUNR");
        // With this set, createSingleIndex rejects a single-column index whose name differs from
        // its column.
        setMatchingSimpleIndexNameRequired(true);
        setRereadExposureRequired(false);
        setNotNullIsConstraint(true); // using constraints for nulls
    }

    /**
     * getDBMSTypeID
     *
     * @return id for SAS server
     *
     */
    @Override
    public int getDBMSTypeID() {
        return 9;
    }

    /**
     * getDBMSTypeName
     *
     * @return returns SAS server name.
     *
     */
    @Override
    public String getDBMSTypeName() {
        return "SAS";
    }

    /**
     * genKeyedLookupStatement
     *
     * This method formulates in the dbms type specific code segment the portion
     * of a lookup query that references a keyed table.
     *
     * @param codeSegment
     *            is an ICodeSegment object, the code segment for the transform
     *            model code generation.
     * @param table
     *            is an IPhysicalTable object, the physical table referenced.
     * @param indexForLookup
     *            an IIndex object, the index to use for the lookup...may be
     *            null.
     * @param unique
     *            a boolean value, true if the lookup is on a unique index,
     *            false otherwise
     * @param allTableOptions
     *            string containing all options for the table, both special
     *            options (if any) and dataset options.
     * @return code segment with data step source phrase added.
     *
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.data.BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     */
    @Override
    public ICodeSegment genKeyedLookupStatement(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexForLookup,
            boolean unique, String allTableOptions) throws CodegenException, BadLibraryDefinitionException {
        // The options, when present, go in parentheses directly after the table reference, which
        // the caller has already written. Example: (where=(x>1)), then key = custid / unique;.
        String indexName = getIndexName(codeSegment, indexForLookup, false);
        if (allTableOptions != null && allTableOptions.length() > 0)
            codeSegment.addSourceCode("(" + allTableOptions + ")\n");
        codeSegment.indent().addSourceCode("key = ").addSourceCode(indexName);
        if (unique)
            codeSegment.addSourceCode(" / unique");
        codeSegment.addSourceCode(";\n\n").unIndent();
        return codeSegment;
    }

    /**
     * createIndexes2 This method generates a proc datasets step that creates
     * the given indexes on the table.
     *
     * @param codeSegment
     *            is an ICodeSegment object, the code segment for the transform
     *            model code generation.
     * @param table
     *            is the physical table object for the expose.
     * @param indexList
     *            list of indexes; if null, the indexes to create for the table
     *            are used
     * @param altTableName
     *            may have a temp table name...specialized usage
     * @return code segment with modify statements added.
     *
     * @throws RemoteException
     *             if connection problems encountered.
     * @throws MdException
     *             if problems encountered during the retrieval from metadata.
     * @throws BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     * @throws BadServerDefinitionException
     *             if the server for the library is resolved, then its DBMS type
     *             does not match this one, or parameters are inconsistent or
     *             missing.
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment createIndexes2(ICodeSegment codeSegment, IPhysicalTable table, // exposed
                                                                                       // table
            List indexList, // list of indexes
            String altTableName) // may have a temp table name...specialized
                                 // usage
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {
        // Views get no indexes, and nothing is generated for them.
        if (table.isView())
            return codeSegment;
        if (indexList == null)
            indexList = getIndexesToCreate(table);
        if (!indexList.isEmpty()) {
            codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.CreateIndex.msg.notrans"));
            codeSegment
                    .genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateIndex.note.sasmacro.notrans"));
            String tabname = ""; // qualified name of table
            String tableDSOptions = "";
            // A replacement name is used as given, without the target table's read options.
            if (altTableName != null && altTableName.length() > 0)
                tabname = altTableName;
            else {
                tabname = table.getFullNameQuotedAsNeeded(codeSegment);
                tableDSOptions = table.getReadTableOptions(true);
            } // fi tabname assigned

            String libname = DBMSNamesUtil.getLibrefPart(tabname);
            String tableName = DBMSNamesUtil.getTableNamePart(tabname);
            codeSegment.addSourceCode("proc datasets lib = " + libname + " nolist; \n").indent()
                    .addSourceCode("modify " + tableName + tableDSOptions + "; \n").indent();
            for (int i = 0; i < indexList.size(); i++) {
                IIndex index = (IIndex) indexList.get(i);
                createSingleIndex(codeSegment, table, index);
            } // done for each index on the table
            // &syserr from the proc datasets step is handed to genRCSetCall.
            codeSegment.unIndent().unIndent().addSourceCode("quit; \n\n").genRCSetCall("&syserr");
        } // fi at least one index
        return codeSegment;

    } // createIndexes2

    /**
     * createConstraints This generates the code that creates the constraints
     * of the table in one proc datasets step:
     *
     * - NOT NULL definitions on columns, based on nullability metadata
     *
     * - unique/primary key constraints, based on keys metadata
     *
     * - referential constraints based on foreign key metadata information.
     *
     * Nothing is generated for views or tables without any of these.
     *
     * @param codeSegment
     *            is an ICodeSegment object, the code segment for the transform
     *            model code generation.
     * @param table
     *            the physical table to create constraints for
     * @return code segment with modify statements added.
     *
     * @throws RemoteException
     *             if connection problems encountered.
     * @throws MdException
     *             if problems encountered during the retrieval from metadata.
     * @throws BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     * @throws BadServerDefinitionException
     *             if the server for the library is resolved, then its DBMS type
     *             does not match this one, or parameters are inconsistent or
     *             missing.
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment createConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException,
            MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        if (table.isView())
            return codeSegment;
        List foreignKeysList = table.getForeignKeysList();
        List uniqueKeysList = table.getKeysList();
        List notNullColumnsList = Arrays.asList(getNotNullCols(table));

        // generate one proc datasets call to establish all constraints
        if (notNullColumnsList.isEmpty() && foreignKeysList.isEmpty() && uniqueKeysList.isEmpty()) {
            return codeSegment;
        }

        String tableDSOptions = "";
        // The empty string is passed as altTableName, so the target table and its read options are
        // used.
        genCreateConstraints(codeSegment, table, tableDSOptions, notNullColumnsList, uniqueKeysList, foreignKeysList);

        return codeSegment;
    }

    /**
     * createSingleIndex This method adds the code to create the current index
     * on tableName. The index is a standard SAS DBMS index. Unique and
     * NOMISS options are supported.
     *
     * This call expects the proc datasets call to open already be generated.
     *
     * @param codeSegment
     *            Object that contains the code for the SAS code generation.
     * @param table
     *            PhysicalTable type parameter that identifies the table that
     *            the index is to be created on.
     * @param index
     *            IIndex object that holds the (IColumn) list of columns for the
     *            index.
     * @return the updated code segment.
     *
     * @throws CodegenException
     *             if there are problems generating code for the current index.
     * @throws com.ralnoro.etl.models.data.BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     */
    public ICodeSegment createSingleIndex(ICodeSegment codeSegment, IPhysicalTable table, // assume
                                                                                          // open
            IIndex index) throws CodegenException, BadLibraryDefinitionException {

        String indexName = getIndexName(codeSegment, index, false);

        List lColumns = index.getColumnsList();

        if (lColumns.size() == 1) {
            // single column name form...index and column names must match
            IColumn col = (IColumn) lColumns.get(0);
            String colname = getIndexColumnName(codeSegment, col);
            // A single-column SAS index must have the same name as its column, which matches
            // setMatchingSimpleIndexNameRequired(true). Example: index custid on column custid
            // generates index create custid.
            if (!colname.equals(indexName))

                throw new CodegenException(MessageFormat.format(
                                RB.getStringResource("BaseDBMSType.IndexNoMatch.msg.txt"),
                                (Object[]) new String[] {indexName, colname}), null);
            codeSegment.addSourceCode("index create " + indexName);
        } else {
            if (lColumns.size() <= 0) {
                // should never happen, just in case
                throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnsOnIndex.msg.txt"), null);
            }

            // Composite form. Example: index idx1 over columns a and b generates index create idx1
            // = (a b).
            codeSegment.addSourceCode("index create " + indexName + " = ");

            String indexColumns = codeSegment.makeColumnList(lColumns, false, "                ", false, " ", "",
                    codeSegment.isQuoting(), "", false);
            codeSegment.addSourceCode("(" + indexColumns + ")");
        }

        StringBuffer opts = new StringBuffer("");
        if (index.isUnique())
            opts.append(" unique");
        if (index.isNoMissingValues())
            opts.append(" nomiss");

        // opts is either empty or a leading blank plus option words, so a length above 1 just
        // means an option was added. Example: " unique nomiss" generates / unique nomiss.
        if (opts.length() > 1) {
            codeSegment.addSourceCode("\n").indent().addSourceCode("/" + opts.toString()).unIndent();
        }

        codeSegment.addSourceCode(";\n");

        return codeSegment;
    }

    /**
     * dropSingleIndex creates the code segment to remove an existing index,
     * ASSUMES THAT THE parms etls_indexName, etls_indexTable HAVE BEEN SET
     *
     * @param codeSegment
     *            the generated code to DROP an index
     * @param table
     *            reference to our PhysicalTable that the index is to be dropped
     *            from.
     * @return modified codeSegment
     *
     * @throws CodegenException
     */
    @Override
    public ICodeSegment dropSingleIndex(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {

        String table_opts;

        table_opts = getIndexTableOptions(); // returns only the options for
                                             // dropping the index

        if (table_opts.length() > 0)
            table_opts = "(" + table_opts.trim() + ")";

        // use bquote since SAS code generator echo's user data
        boolean quoting = codeSegment.isQuoting();
        if (quoting)
            codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\"n on " + "%bquote(&etls_indexTable)");
        else
            codeSegment.addSourceCode("drop index &etls_indexName on &etls_indexTable");

        // With no index options, only a blank and a newline follow the drop statement.
        codeSegment.addSourceCode(" " + table_opts + "\n");
        return codeSegment;

    }

    /**
     * queryIndexes creates the code snippet to query an exposure to determine
     * the list of current indexes.
     *
     * NOTE that by convention, we qualify the key of a possible "matching"
     * index on the combination of its name and table it is found on (read from
     * dictionary.indexes result rows)
     *
     * @param codeSegment
     *            the proc sql code generated
     * @param table
     *            reference to our PhysicalTable that the indexes are to be
     *            queried from.
     * @return modified codeSegment
     *
     * @throws CodegenException
     * @throws com.ralnoro.etl.models.data.BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     */
    @Override
    public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException,
            BadLibraryDefinitionException {

        String tabname = table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false); // qualified

        // extract the home libref and name part of the table -- dictionary
        // values are upper case
        String outlib = DBMSNamesUtil.getLibrefPart(tabname).toUpperCase();
        // dictionary.indexes stores libname and memname in upper case, so both parts are
        // upper-cased. Example: mylib.Cust gives MYLIB and CUST.
        String outmem = DBMSNamesUtil.getTableNamePart(tabname).toUpperCase();

        // Only the from clause with a subquery is generated, and the caller supplies the outer
        // select. tabname is selected as a constant, so each row is keyed by index name plus
        // table.
        codeSegment
                .indent()
                .addSourceCode("from \n")
                .addSourceCode("( \n")
                .indent()
                .addSourceCode("select distinct indxname as idxname, \n")
                .addSourceCode("       \"" + tabname + "\" as tabname \n")
                .indent()
                .addSourceCode("from dictionary.indexes \n")
                .indent()
                .addSourceCode(
                        "where libname eq \"" + outlib + "\" and memname eq \"" + outmem + "\" \n")
                .unIndent().unIndent().unIndent().addSourceCode("); \n").unIndent();

        return codeSegment;

    }

    /**
     * genCreateConstraints core logic for "createConstraints". Generates the
     * proc datasets call to add Not-null/ Unique keys/foreign keys/primary
     * keys through the IC CREATE mechanism.
     *
     *
     * @param codeSegment
     *            codesegment for before updates
     * @param table
     *            Table object on disk
     * @param altTableName
     *            if null or empty, use target table
     * @param notNullColumns
     *            list of columns with not null constraints
     * @param uniqueKeys
     *            list of unique/primary constraints
     * @param foreignKeys
     *            list of foreign key constraints
     *
     * @return codeSegment with the constraint creation code added.
     *
     * @throws RemoteException
     *             if connection problems encountered.
     * @throws MdException
     *             if problems encountered during the retrieval from metadata.
     * @throws BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     * @throws BadServerDefinitionException
     *             if the server for the library is resolved, then its DBMS type
     *             does not match this one, or parameters are inconsistent or
     *             missing.
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    public ICodeSegment genCreateConstraints(ICodeSegment codeSegment, IPhysicalTable table, String altTableName,
            List notNullColumns, List uniqueKeys, List foreignKeys) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        String tabname = ""; // qualified name of table
        String dsOptions = "";
        if (altTableName == null || altTableName.length() <= 0) {
            dsOptions = table.getReadTableOptions(true);
            tabname = table.getFullNameQuotedAsNeeded(codeSegment);
        } else
            tabname = altTableName;
        String libname = DBMSNamesUtil.getLibrefPart(tabname);
        String tableName = DBMSNamesUtil.getTableNamePart(tabname);

        // proc datasets requires the libraries of the referenced tables to be
        // available for the relationships to be created.
        int foreignKeysSize = foreignKeys.size();
        // The referenced tables' libraries are made available before proc datasets, because the
        // foreign keys cannot be created without them. A missing partner key is an error.
        for (int i = 0; i < foreignKeysSize; i++) // for each foreign key
        {
            IForeignKey key = (IForeignKey) foreignKeys.get(i);
            try {
                IKey partnerKey = key.loadPartnerKeyFromOMR();
                if (partnerKey == null)
                    throw new CodegenException(RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"),
                            table);

                IPhysicalTable keyTable = partnerKey.getTable();
                // A partner key without a table is skipped here without any error.
                if (keyTable != null) // add library for this table
                {
                    ILibrary lib = keyTable.getCodeGenLibrary(codeSegment.getCurrentServer());
                    try {
                        codeSegment = lib.genAccessPath(codeSegment);
                    } catch (MdException e) {
                        throw new CodegenException(e, lib);
                    } catch (BadLibraryDefinitionException e) {
                        throw new CodegenException(e, lib);
                    } catch (BadServerDefinitionException e) {
                        throw new CodegenException(e, lib);
                    } catch (RemoteException e) {
                        throw new CodegenException(e, lib);
                    }
                }
            } catch (MdException e) {
                throw new CodegenException(e, table);
            } catch (RemoteException e) {
                throw new CodegenException(e, table);
            }
        }

        codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.CreateConstraint.msg.notrans"));
        codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.CreateConstraint.note.sasmacro.notrans"));
        codeSegment.addSourceCode("proc datasets library=").addSourceCode(libname).addSourceCode(" nolist;\n");
        // defines the modify statement within the proc datasets above

        codeSegment.indent().addSourceCode("modify ").addSourceCode(tableName).addSourceCode(dsOptions).addSourceCode(
                ";\n").indent();

        // generate the NOT NULL contraints
        for (int i = 0; i < notNullColumns.size(); i++) {
            IColumn col = (IColumn) notNullColumns.get(i);
            String columnName = DBMSNamesUtil.getQuotedColumnName(col, codeSegment.isQuoting(), false);
            codeSegment.addSourceCode(IC_CREATE_COMMAND + " ").addSourceCode("not null (").addSourceCode(columnName)
                    .addSourceCode(");\n");
        }

        // *** generate FOREIGN KEY relationships
        for (int i = 0; i < foreignKeysSize; i++) {
            // Foreign keys are created after the not null constraints and before the unique and
            // primary keys.
            IForeignKey key = (IForeignKey) foreignKeys.get(i);
            codeSegment.addSourceCode(createSingleFKey(codeSegment, key, IC_CREATE_COMMAND) + ";").addSourceCode("\n");
        }

        int uniqueSize = uniqueKeys.size();

        // ...copy the unique keys list and move the primary key to the end,
        // so any unique constraints are created first, then the primary key.
        List uniqKeys = new ArrayList();
        IKey primaryKey = null;
        for (int i = 0; i < uniqueSize; i++) // for each unique key
        {
            IKey key = (IKey) uniqueKeys.get(i);
            if (key.isPrimary()) {
                primaryKey = key;
            } else {
                uniqKeys.add(key);
            }
        }

        if (primaryKey != null) {
            uniqKeys.add(primaryKey);
        }

        for (int i = 0; i < uniqueSize; i++) // for each unique key
        {
            IKey key = (IKey) uniqKeys.get(i); // at end, the primary key will
                                               // be last

            codeSegment.addSourceCode(IC_CREATE_COMMAND + " ");
            IIndex keyIndex = getIndexUsedInUniqueKey(table, key);
            // When a metadata index matches the key, the constraint is given that index's name,
            // for example ic create custid = primary key (custid).
            if (keyIndex != null)
                codeSegment.addSourceCode(getIndexName(codeSegment, keyIndex, false) + " = ");

            // identify if ic for PK/unique
            if (key.isPrimary()) {
                codeSegment.addSourceCode("primary key "); // only one possible
                                                           // in SAS
            } else {
                codeSegment.addSourceCode("unique ");
            }

            // generate column list
            String colList = codeSegment.makeColumnList(key.getColumnsList(), false, codeSegment.getIndentString()
                    + "   ", false, " ", "", codeSegment.isQuoting(), "", false);
            codeSegment.addSourceCode("(").addSourceCode(colList).addSourceCode(");\n");
        }

        codeSegment.unIndent().unIndent();

        codeSegment.addSourceCode("quit;\n\n");
        codeSegment.genRCSetCall("&syserr");

        return codeSegment;

    }

    /**
     * createFKeyOptions appends the referential actions of the foreign key
     * relationship (always ON UPDATE/ON DELETE RESTRICT for SAS).
     *
     * @param codeSegment
     *            the generated code (should not be null)
     * @param code
     *            a stringbuffer containing the foreign key column list (i.e.
     *            (col1,col2,..)
     * @param partnerKey
     *            IKey object for the primary key lookup..
     * @return StringBuffer with modifications from this routine for specific
     *         options.
     * @throws CodegenException
     * @throws com.ralnoro.etl.models.data.BadLibraryDefinitionException
     *             if the library for the table is resolved, then its engine
     *             does not match this one, the server, or parameters are
     *             inconsistent or missing.
     *
     */
    @Override
    public StringBuffer createFKeyOptions(ICodeSegment codeSegment, StringBuffer code, IKey partnerKey)
            throws CodegenException, BadLibraryDefinitionException {

        code.append(" on update Restrict on delete Restrict");
        return code;

    }

    /**
     * makeColumnListInDBMSTypeFormat generates a properly formatted rendition
     * of a list of columns so they can be placed in a statement recognizable
     * by the target DBMS engine. For SAS, this generates a blank separated
     * list of column names
     *
     * @param codeSegment
     *            the generated code (should not be null)
     * @param lColumns
     *            List of columns (IColumn objects) to convert into a list
     * @return resulting column list
     * @throws CodegenException
     */
    @Override
    public String makeColumnListInDBMSTypeFormat(ICodeSegment codeSegment, List lColumns) throws CodegenException {
        return codeSegment.makeColumnList(lColumns, false,
                                          codeSegment.getIndentString() + "   ", false, " ", "",
                                          codeSegment.isQuoting(), "", false);
    }

    /**
     * syncCISetup builds a model table with the constraints/indexes defined
     * in metadata, compares it with the physical table and generates the
     * etls_commands work table with the commands needed to synchronize them.
     *
     * @param codeSegment
     *            codesegment created from loader model
     * @param table
     *            The physical table that is the target table.
     * @param indexToKeep
     *            An index to persist (never drop, even if there was no match
     *            for it)
     * @param ciSelected
     *            the constraint/index before/after choices passed to the
     *            CISelected macro variable
     *
     * @return true if the sync commands were generated
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation, or the table has
     *             no name.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public boolean syncCISetup(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexToKeep, String ciSelected)
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        if (tableName == null || tableName.length() == 0)
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);

        // get a list of possible items to be created
        List indexList = getIndexesToCreate(table);
        List foreignKeysList = table.getForeignKeysList();
        List uniqueKeysList = table.getKeysList();
        List notNullColumnsList = Arrays.asList(getNotNullCols(table));

        if (indexList.size() < 0 && foreignKeysList.size() < 0 && notNullColumnsList.size() < 0
                && uniqueKeysList.size() < 0)
            return false;

        String tabname;

        // The model table is a zero-row copy of &etls_lastTable, so that macro variable must
        // already be set when this code runs. Indexes go onto it through the factory's SAS type,
        // so their syntax is always SAS syntax. Not null, unique and primary keys go on through
        // genCreateConstraints. Foreign keys are never created on it; syncCIFKeys adds their
        // commands to its contents listing instead.
        codeSegment.addSourceCode("/* Prepare table to use as model for indexing */ \n").addSourceCode(
                "data " + CI_MODEL_TABLE + "; \n").indent().addSourceCode(
                "set &etls_lastTable" + table.getReadTableOptions(true) + ";\n").addSourceCode("stop; \n")
                .unIndent().addSourceCode("run; \n");

        // create any indexes and unique keys on the static (empty) model
        // table
        DBMSTypeFactory.getInstance().getDBMSType("SAS")
                .createIndexes2(codeSegment, table, indexList, CI_MODEL_TABLE);

        // set up creation of constraints on the model table
        if (!notNullColumnsList.isEmpty() || !uniqueKeysList.isEmpty()) {
            tabname = CI_MODEL_TABLE;
            genCreateConstraints(codeSegment, table, tabname, notNullColumnsList, uniqueKeysList, new ArrayList());
        }

        // we've recreated the indexes and constraints...
        genCIContentsMacro(codeSegment, // add index/constraint info to the
                                        // commands list
                table, true, "", ""); // do not identify if constraints being
                                      // referenced

        // current state of physical table, then the model table
        codeSegment.addSourceCode(
                "%etls_CIContents(table=" + tableName + ", workTableOut=" + COMPARE_WORK_TABLE1 +
                    ", inDSOptions=" + table.getReadTableOptions(true) + ");\n").addSourceCode(
                "%etls_CIContents(table=" + CI_MODEL_TABLE + ", workTableOut=" + COMPARE_WORK_TABLE2 + ");\n\n");

        // generate the reference constraints
        syncCIFKeys(codeSegment, table, COMPARE_WORK_TABLE2, foreignKeysList);

        // generate the macro that synchs up the constraints/indexes
        genSyncCICmdsMacro(codeSegment, table, indexToKeep, tableName, CI_MODEL_TABLE, ciSelected);

        // COMMANDS_WORK_TABLE contains a list of the updates for
        // adding/deleting/reapplying
        // various constraints and indexes.
        codeSegment.addSourceCode("%etls_syncCICmds(physTable=" + COMPARE_WORK_TABLE1 + ",mdlTable="
                + COMPARE_WORK_TABLE2 + ",workTableOut=" + COMMANDS_WORK_TABLE + ");\n\n");

        // The order matters. The macros must be defined before they are called, and syncCIFKeys
        // appends to COMPARE_WORK_TABLE2, which therefore has to exist first. Only the two compare
        // tables are deleted here. COMMANDS_WORK_TABLE stays behind for syncCIPreLoad and
        // syncCIPostLoad.
        codeSegment.genTableDelete(COMPARE_WORK_TABLE1 + " " + COMPARE_WORK_TABLE2);

        return true;

    }

    /*
     * private CodeSegment genCIContentsMacro create the macro to get contents
     * and return only the constraint/index information.
     */
    private ICodeSegment genCIContentsMacro(ICodeSegment codeSegment, IPhysicalTable table, boolean addRecreate,
            String referentialCheckMacrovar, String referentialMessageType) {

        // An empty message type falls back to NOTE:, so the referential row is reported as a note
        // unless the caller asks for something else.
        if (referentialMessageType.equals(""))
            referentialMessageType = "NOTE:";
        // The flag is reset in open code where the macro is defined, not inside the macro. It
        // stays 1 once any later call to %etls_CIContents finds a referential row.
        if (!referentialCheckMacrovar.equals(""))
            codeSegment.addSourceCode("%let " + referentialCheckMacrovar + "=0;\n\n");
        codeSegment
                .addSourceCode("%macro etls_CIContents(table=,workTableOut=,inDSOptions=);\n")
                .indent()
                .addSourceCode(
                        "%put NOTE: Building table listing Constraints and Indexes for: &table;\n")
                .addSourceCode(
                        "proc datasets lib=work nolist; delete &workTableOut; quit;\n")
                .addSourceCode(
                        "proc contents data=&table&inDSOptions out2=&workTableOut noprint; run;\n\n");

        codeSegment
                .addSourceCode("data &workTableOut;\n")
                .indent()
                .addSourceCode(
                        "length name $60 type $20 icown idxUnique idxNoMiss $3 recreate $600;\n")
                .addSourceCode("set &workTableOut;\n");
        // With addRecreate, recreate2 is recreate with any Updatecentiles setting stripped out, so
        // two definitions that differ only in that setting still merge as equal. match is retained
        // so the regular expression is compiled only once, on the first row. genSyncCICmdsMacro
        // merges by recreate2, so listings meant for it must be built with addRecreate true.
        if (addRecreate)
            codeSegment
                    .addSourceCode("length recreate2 $600;")
                    .addSourceCode("retain match 0;\n")
                    .addSourceCode("drop match;\n")
                    .addSourceCode(
                            "if _N_ = 1 then match = prxparse(\"s/\\/ Updatecentiles=[0-9]+|Updatecentiles=[0-9]+//\");\n");
        codeSegment.addSourceCode("type=upcase(type);\n");

        // referential constraints are removed from the list and optionally
        // reported through the given macro variable
        codeSegment.addSourceCode("if type eq 'REFERENTIAL' then\n");
        // Referential rows never reach the output listing. The macro variable, when one is given,
        // is the only trace that they were present.
        codeSegment.addSourceCode("do;\n");
        codeSegment.indent();
        if (!referentialCheckMacrovar.equals("")) // no default -- must be
                                                  // specified, or no message
                                                  // will be reported
        {
            codeSegment.genPutStatement(RB.getStringResource("SASType.ReferentialConstraintFound.msg.txt"),
                    referentialMessageType, "ref", false);
            codeSegment.addSourceCode("call symput('" + referentialCheckMacrovar + "','1');\n");
        }
        codeSegment.addSourceCode("delete;\n");
        codeSegment.unIndent();
        codeSegment.addSourceCode("end;\n");
        // also...any index owned by an integrity constraint is not listed
        // separately
        codeSegment.addSourceCode("if type='INDEX' and ICOwn eq 'YES' then delete;\n");
        if (addRecreate)
            codeSegment.addSourceCode("\n").addSourceCode("CALL PRXCHANGE(match,-1,recreate,recreate2);\n");

        codeSegment.unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");

        codeSegment.unIndent().addSourceCode("%mend etls_CIContents;\n");

        return codeSegment;
    }

    /**
     * drop Constraints/indexes should be called BEFORE applying new metadata
     * version of the table information, and attempts to remove ALL constraints.
     *
     * @param codeSegment
     *            data step code
     * @param table
     *            the PhysicalTable object representing the the table
     * @param dropC
     *            true = drop constraints
     * @param dropI
     *            true = drop indexes
     * @param indexToKeep
     *            this index NEVER gets dropped if dropI is set
     * @return codesegment after constraints and/or indexes are dropped.
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment dropCI(ICodeSegment codeSegment, IPhysicalTable table, boolean dropC, boolean dropI,
            IIndex indexToKeep) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);

        genCIContentsMacro(codeSegment, table, false, "", ""); // just need list
                                                               // of commands
                                                               // to delete
                                                               // constraints
        codeSegment.addSourceCode("%etls_CIContents(table=" + tableName + ", workTableOut=" + COMMANDS_WORK_TABLE
                + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n\n");
        // The user's choices are baked in as constants. For example, dropC true and dropI false
        // generate retain dropC 1 dropI 0.
        codeSegment.addSourceCode("data " + COMMANDS_WORK_TABLE + "; \n").indent().addSourceCode(
                "retain dropC " + (dropC ? 1 : 0) + " dropI " + (dropI ? 1 : 0) + "; /* user choices */ \n")
                .addSourceCode("set " + COMMANDS_WORK_TABLE + "; \n");

        //
        // rather than use bquote flags on every generated statement...
        // determine if the "n" will be required or not, and build in.
        //
        String indexNameCode = "'||trim(name)||'";
        // With quoting, each name is written as a "name"n literal, so names with blanks or special
        // characters survive the generated ic/index delete.
        if (codeSegment.isQuoting())
            indexNameCode = "\"'||trim(name)||'\"n";
        // add/fill a "command" field to the table for doing the actual proc
        // datasets call
        codeSegment.addSourceCode("if upcase(type)='INDEX' then command='index delete ").addSourceCode(indexNameCode)
                .addSourceCode(";';\n").addSourceCode("else command='ic delete ").addSourceCode(indexNameCode).addSourceCode(";';\n");

        // Constraint rows are kept only when dropC is set, and index rows only when dropI is set.
        // The index named by indexToKeep is excluded from the index rows.
        codeSegment.addSourceCode("if dropC and upcase(type) ne 'INDEX' then output;\n").addSourceCode(
                "else if dropI and upcase(type) eq 'INDEX'");
        if (indexToKeep != null)
            codeSegment.addSourceCode(" and name ne \"" + indexToKeep + "\"");
        codeSegment.addSourceCode(" then output;\n").unIndent().addSourceCode("run; \n\n");

        executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, "", "");

        // This work table has the same name as the one syncCISetup fills for the pre- and
        // post-load phases, and it is deleted here.
        codeSegment.genTableDelete(COMMANDS_WORK_TABLE);

        return codeSegment;
    }

    /**
     * preload SYNC CONSTRAINTS/INDEXES METHODS: executes the PRE1/PRE2
     * commands of the etls_commands work table.
     *
     * @param codeSegment
     *            code to add the commands execution to
     * @param table
     *            the physical definition of the table we're reapplying indexes
     *            and constraints to
     * @param cOFFBefore
     *            true if want to drop existing constraints
     * @param cONBefore
     *            true if want to drop then recreate existing constraints
     * @param iOFFBefore
     *            true if want to drop existing indexes
     * @param iONBefore
     *            true if want to drop then recreate existing indexes
     *
     * @return codesegment with the commands execution added
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment syncCIPreLoad(ICodeSegment codeSegment, IPhysicalTable table, boolean cOFFBefore,
            boolean cONBefore, boolean iOFFBefore, boolean iONBefore) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        // The flags are not read here. The before/after choices were already applied through
        // ciSelected when syncCISetup tagged each command with its phase.
        return executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, CI_FILTER_PRELOAD, "");

    }

    /**
     * postload SYNC CONSTRAINTS/INDEXES METHODS: executes the POST1/POST2
     * commands of the etls_commands work table.
     *
     * @param codeSegment
     *            code to add the commands execution to
     * @param table
     *            the physical definition of the table we're reapplying indexes
     *            and constraints to
     * @param indexToKeep
     *            an index whose name should never change, never dropped
     * @param cOFFBefore
     *            true if want to drop existing constraints
     * @param cONAfter
     *            true to create new constraints, loader is done
     * @param cOFFAfter
     *            true if we leave all existing constraints out
     * @param iOFFBefore
     *            true if want to drop existing indexes
     * @param iONAfter
     *            true if we leave or add all indexes as defined in metadata
     * @param iOFFAfter
     *            true if we leave all existing indexes out
     *
     * @return codesegment with the commands execution added
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment syncCIPostLoad(ICodeSegment codeSegment, IPhysicalTable table, IIndex indexToKeep,
            boolean cOFFBefore, boolean cONAfter, boolean cOFFAfter, boolean iOFFBefore, boolean iONAfter,
            boolean iOFFAfter) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException {

        // As with the pre-load, the flags are unused here, and indexToKeep does not affect which
        // rows run. Only rows tagged POST1 or POST2 are executed.
        return executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, CI_FILTER_POSTLOAD, "");

    }

    /*
     * Makes the libraries of the tables referenced by the foreign keys
     * available and adds an "ic create" command row for each foreign key to
     * the given command table.
     */
    private void syncCIFKeys(ICodeSegment codeSegment, IPhysicalTable table, String commandTable, List foreignKeys)
            throws CodegenException, BadLibraryDefinitionException {

        int foreignKeysSize = foreignKeys.size();
        for (int i = 0; i < foreignKeysSize; i++) {
            IForeignKey key = (IForeignKey) foreignKeys.get(i);
            try {
                IKey partnerKey = key.loadPartnerKeyFromOMR();

                if (partnerKey == null)
                    throw new CodegenException(RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"),
                            table);

                IPhysicalTable primKeyTable = partnerKey.getTable();
                // Unlike genCreateConstraints, a partner key without a table is an error here,
                // because its table's access path is needed for the later ic create.
                if (primKeyTable == null)
                    throw new CodegenException(RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"),
                            table);

                try {
                    codeSegment = primKeyTable.genAccessPath(codeSegment);
                } catch (MdException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (BadLibraryDefinitionException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (BadServerDefinitionException e) {
                    throw new CodegenException(e, primKeyTable);
                } catch (RemoteException e) {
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

        // The command rows are appended only when there are foreign keys. With none, the model
        // listing is left as proc contents produced it.
        if (foreignKeysSize > 0) {
            // "if 0 then set" is never executed, but it makes the step take the column definitions
            // of the command table. The assigned values are then cut to the same lengths as the
            // existing rows.
            codeSegment
                    .addSourceCode("data " + commandTable + "; \n")
                    .indent()
                    .addSourceCode(
                            "if 0 then set " + commandTable + "; /* sets correct column lengths */\n")
                    .addSourceCode("type = \"foreign key\";\n");

            // create a set of command records for the foreign keys.
            for (int i = 0; i < foreignKeysSize; i++) {
                IForeignKey key = (IForeignKey) foreignKeys.get(i);
                // The foreign key command is embedded in a double-quoted SAS string, so each
                // double quote in it is doubled. Example: ic create "fk 1"n ... becomes ic create
                // ""fk 1""n ....
                codeSegment
                        .addSourceCode("recreate =\"")
                        .addSourceCode(createSingleFKey(codeSegment, key, IC_CREATE_COMMAND).replaceAll("\"", "\"\""))
                        .addSourceCode(
                                "\"; \nrecreate2=recreate;\noutput;\n");
            }

            // With modify on the same table, each output above appends a row to the existing table
            // instead of rewriting it. stop ends the step after one pass, so the appended rows are
            // not read again.
            codeSegment.addSourceCode("modify " + commandTable + "; \n");
            codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode("run;\n\n");
        }

    }

    //
    // genSyncCICmdsMacro: creates the macros that merge the contents table of
    // the physical table with the one of the model table and produce the
    // list of delete/create commands, tagged with the phase (PRE1, PRE2,
    // POST1, POST2, SKIP) they belong to according to the CISelected choices.
    //
    public ICodeSegment genSyncCICmdsMacro(ICodeSegment codeSegment, IPhysicalTable table, IIndex keepIndex,
            String targetTable, // current state of disk
            String modelTable, // what defn'n we'd like it to be
            String ciSelected // choices for constraint/index
                              // processing before/after
    ) throws CodegenException {

        // etls_CIDelete and etls_CICreate expand to a complete do; ... end; block that outputs one
        // row. They can therefore stand directly after a "then" or "else" in the merge step below.
        // Delete commands are built from the name; create commands reuse the recreate text from
        // proc contents.
        codeSegment.addSourceCode("%macro etls_CIDelete(when);\n").indent().addSourceCode("do;\n").indent();
        if (!codeSegment.isQuoting())
            codeSegment.addSourceCode("command=typeCmd||' delete '||trim(name)||';';\n");
        else
            codeSegment.addSourceCode("command=typeCmd||' delete \"'||trim(name)||'\"n;';\n");

        codeSegment.addSourceCode("when=\"&when\";\n").addSourceCode("output;\n").unIndent().addSourceCode(
                "end;\n").unIndent().addSourceCode("%mend;\n");

        // creation
        codeSegment.addSourceCode("%macro etls_CICreate(when);\n").indent().addSourceCode("do;\n").indent()
                .addSourceCode("command=recreate;\n").addSourceCode("when=\"&when\";\n").addSourceCode(
                        "output;\n").unIndent().addSourceCode("end;\n").unIndent().addSourceCode("%mend;\n");

        // ciSelected is pasted verbatim as the initial values of the CISelections array. It must
        // therefore hold four quoted character values in the order constraints-before,
        // constraints-after, indexes-before, indexes-after. Example: 'OFF' 'ON' 'ASIS' 'ASIS'.
        codeSegment.addSourceCode("%macro etls_syncCICmds(physTable=,mdlTable=,workTableOut=);\n\n").indent()
                .addSourceCode(
                        "%let CISelected=" + ciSelected + ";  /* constrainst before/after, misc indexes before/after */ \n\n");

        // sort both tables so they can be merged by recreate2
        codeSegment.addSourceCode("proc sort data=&physTable; by recreate2 name type; run;\n").addSourceCode(
                "proc sort data=&mdlTable; by recreate2 name type; run;\n\n");

        // CISelections is a 2x2 array filled in row-major order from &CISelected. Row 1 holds
        // constraint choices and row 2 holds index choices, picked through selPtr. Column 1 is the
        // choice before the load and column 2 the choice after it. Each cell is 'ON', 'OFF' or
        // 'ASIS'.
        codeSegment
                .addSourceCode("data &workTableOut;\n")
                .indent()
                .addSourceCode(
                        "merge &physTable(in=inExisting keep=recreate2 type name "
                                + "recreate IdxUnique IdxNoMiss rename=(IdxUnique=IUOld IdxNoMiss=IMOld name=nameOld))\n")
                .addSourceCode(
                        "      &mdlTable(in=inToBe keep=recreate2 type name recreate IdxUnique IdxNoMiss name);\n")
                .addSourceCode("by recreate2;\n")
                .addSourceCode(
                        "array CISelections(2,2) $8 _temporary_ (&CISelected);\n")
                .addSourceCode(
                        "keep command when typeCmd type selPtr isConstraining;\n")
                .addSourceCode(
                        "length command $1000 when $6 typeCmd $5;\n")
                .addSourceCode("type=upcase(type);\n");

        // A physical row and a model row pair up only when their recreate2 text is equal. An index
        // must also keep the same name, so a renamed index with an unchanged definition counts as
        // one delete and one create. Each output row is tagged with its phase. PRE1 deletes and
        // PRE2 creates before the load, and POST1/POST2 act after it. SKIP rows are never selected
        // by the pre-load or post-load filters. Example: a matched constraint with 'OFF' before
        // and 'ON' after is deleted in PRE1 and created again in POST2.
        codeSegment.addSourceCode("if type='INDEX' then typeCmd='index';\n").addSourceCode("else typeCmd='ic';\n").addSourceCode(
                "if not inToBe then\n").addSourceCode("do;\n").indent().addSourceCode(
                "IdxUnique=IUOld;\n").addSourceCode("IdxNoMiss=IMOld;\n").addSourceCode(
                "name=nameOld;\n").unIndent().addSourceCode("end;\n").addSourceCode(
                "if type='INDEX' then isConstraining=0;\n").addSourceCode("else isConstraining=1;\n").addSourceCode(
                "if isConstraining then selPtr=1;\n").addSourceCode("else selPtr=2;\n")
                .addSourceCode("/* Identify matches */\n").addSourceCode("if inExisting and inToBe and \n")
                .addSourceCode(
                        "   ((type ne 'INDEX') or (type='INDEX' and nameOld eq name)) then\n").addSourceCode(
                "do;\n").indent().addSourceCode(
                "if CISelections(selPtr,1) in ('OFF') then %etls_CIDelete(PRE1)\n").addSourceCode(
                "else /* on,asis */ %etls_CICreate(SKIP);\n").addSourceCode(
                "if CISelections(selPtr,2) in ('OFF') and "
                        + "not (CISelections(selPtr,1) in ('OFF')) then %etls_CIDelete(POST1)\n").addSourceCode(
                "else if CISelections(selPtr,2) in ('ON') and "
                        + "CISelections(selPtr,1)='OFF' then %etls_CICreate(POST2)\n").addSourceCode(
                "else /* asis */ %etls_CICreate(SKIP);\n").addSourceCode("return;\n").unIndent().addSourceCode(
                "end;\n")
                .addSourceCode(
                        "/* For those that didn't match... clean out any no longer defined... */\n")
                .addSourceCode("/* unless user doesn't want anything changed.                        */\n")
                .addSourceCode("if inExisting then\n").addSourceCode("do;\n").indent().addSourceCode(
                "if CISelections(selPtr,1) in('ASIS') and " + "CISelections(selPtr,2) in('ASIS') then %etls_CICreate(SKIP)\n").addSourceCode(
                "else do; \n").indent().addSourceCode("if CISelections(1,1)='ASIS' and CISelections(2,1)='ASIS' then "
                        + "%etls_CIDelete(POST1) \n").addSourceCode("else %etls_CIDelete(PRE1) \n").unIndent().addSourceCode(
                "end; \n").unIndent().addSourceCode("end;\n").addSourceCode(
                "/* Add any not yet defined (or name changed)... */\n").addSourceCode("if inToBe then\n")
                .addSourceCode(
                        "do;\n").indent().addSourceCode("if CISelections(selPtr,1) in('ON') then "
                        + "%etls_CICreate(PRE2)\n").addSourceCode("else /* off,asis */ %etls_CICreate(SKIP)\n")
                .addSourceCode(
                        "if CISelections(selPtr,2) in('ON') and "
                                + "not (CISelections(selPtr,1) in('ON')) then %etls_CICreate(POST2)\n")
                .addSourceCode(
                        "else if CISelections(selPtr,2)"
                                + " in ('OFF') and CISelections(selPtr,1) in ('ON') then"
                                + " %etls_CIDelete(POST2)\n")
                .addSourceCode("else /* asis */ %etls_CICreate(SKIP)\n").unIndent().addSourceCode(
                        "end;\n")
                .unIndent().addSourceCode("run;\n\n").genRCSetCall("&syserr");

        // After this sort the rows within each phase run in file order, with indexes
        // (isConstraining=0) ahead of constraints. The phases sort as POST1, POST2, PRE1, PRE2,
        // SKIP, so PRE1 deletes run before PRE2 creates under the same pre-load filter. nodupkey
        // drops repeated commands within a phase.
        codeSegment.addSourceCode(
                "proc sort data=&workTableOut nodupkey; by when isconstraining command; run;\n");

        codeSegment.unIndent().addSourceCode("%mend etls_syncCICmds;\n");

        return codeSegment;
    } // genSyncCICmdsMacro

    // returns the first index of the table that matches the given unique key,
    // or null if there is none
    public IIndex getIndexUsedInUniqueKey(IPhysicalTable table, IKey uniqKey) throws CodegenException {
        // The first matching index in list order wins.
        List indexList = table.getIndexesList();
        for (int i = 0; i < indexList.size(); i++) {
            IIndex index = (IIndex) indexList.get(i);
            if (table.indexMatchesUniqueKey(index, uniqKey))
                return index;
        }

        return null;

    }

    /**
     * getIndexTableOptions provides the table options to attach when an
     * index is dropped.
     *
     * @return internal table options string for drop index (excluding the
     *         parenthesis)
     */
    protected String getIndexTableOptions() {
        return "";
    }

    /**
     * getIndexColumnName Assembles name for index column
     *
     * @param codeSegment
     *            Object that contains the code for the SAS code generation.
     * @param column
     *            IColumn object tha holds column for which the name is to be
     *            returned
     *
     * @return column name, quoted as needed.
     * @throws CodegenException
     *             if the column has no name.
     */
    @Override
    public String getIndexColumnName(ICodeSegment codeSegment, IColumn column) throws CodegenException {

        String colname = DBMSNamesUtil.getQuotedColumnName(column, codeSegment.isQuoting(), false);

        if (colname == null || colname.length() == 0)
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoColumnName.msg.txt"), column);

        return colname;
    }

    //
    // executeProcDatasetsCmds: Assume you have a list of commands in
    // commandFile. Only the commands selected by the filter parm provided
    // are applied.
    //
    private ICodeSegment executeProcDatasetsCmds(ICodeSegment codeSegment, IPhysicalTable table,
            String commandFile, String filter, String tableName) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        // An empty tableName means the command table is applied to the target table itself.
        if (tableName.equals(""))
            tableName = table.getFullNameQuotedAsNeeded(codeSegment);

        if ("SPDE".equals(table.getDBMSProductName())) {
            dropIndexSQL(codeSegment, table, commandFile, filter);

        } else {
            //
            // use call execute to issue the proc datasets commands from a
            // data _null_ step
            //

            codeSegment.addSourceCode("data _null_;\n").indent().addSourceCode(
                    "set " + commandFile);
            // The filter is a where clause on the when column, for example when in
            // ('PRE1','PRE2'). An empty filter runs every row of the command table.
            if (!filter.equals(""))
                codeSegment.addSourceCode("(where=(" + filter + "))");
            // call execute only queues the text, so proc datasets runs after this data _null_ step
            // ends. With one row, _n_=1 and eof are both true, giving open, command, quit in that
            // order. If the filter selects no rows, none of these statements run and no proc
            // datasets is generated at runtime. Single quotes in the member name and options are
            // doubled because they sit inside a single-quoted literal, so O'Brien becomes
            // O''Brien.
            codeSegment
                    .addSourceCode(" end=eof;\n")
                    .addSourceCode("if _n_=1 then \n")
                    .indent()
                    .addSourceCode(
                            "call execute('proc datasets nolist lib="
                                    + DBMSNamesUtil.getLibrefPart(tableName)
                                    + ";modify "
                                    + DBMSNamesUtil.getTableNamePart(tableName).replaceAll("'", "''")
                                    + table.getReadTableOptions(true).replaceAll("'", "''") + ";');\n").unIndent()
                    .addSourceCode("call execute(command);\n").addSourceCode("if eof then call execute('; quit;');\n")
                    .unIndent().addSourceCode("run;\n");
        }

        codeSegment.genRCSetCall("&syserr");

        return codeSegment;
    }

    /**
     * The following connection methods generate nothing for SAS, since
     * there is no connection to make.
     *
     */
    @Override
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table)
            throws CodegenException {
        return codeSegment;
    }

    @Override
    public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table,
            StringBuffer columnCode) throws CodegenException {
        return codeSegment;
    }

    @Override
    public ICodeSegment genEndSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table)
            throws CodegenException {
        return codeSegment;
    }

    @Override
    public ICodeSegment genDisconnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        return codeSegment;
    }

    @Override
    public ICodeSegment genExecuteBegin(ICodeSegment codeSegment, IPhysicalTable table, String prefix) {
        return codeSegment;
    }

    @Override
    public ICodeSegment genExecuteEnd(ICodeSegment codeSegment, IPhysicalTable table, String prefix)
            throws CodegenException {
        // Example: the prefix quit produces quit; followed by a blank and a newline.
        codeSegment.addSourceCode(prefix + "; \n");
        return codeSegment;
    }

    /**
     * getDataTableLabel returns the description of the table as its label.
     *
     * @param table
     *            Reference to the PhysicalTable that we are generating a label
     *            for..
     * @return the table description, or an empty string if there is none
     *
     */
    @Override
    public String getDataTableLabel(IPhysicalTable table) {
        String vdesc = null;

        vdesc = table.getDescription(); // get the label from the Physical Table
        // A description that is blank or only whitespace gives an empty label.
        if (vdesc == null || vdesc.trim().length() == 0) {
            vdesc = "";
        }
        return vdesc;
    }

    /**
     * genLibname SAS implementation of genLibName. Generates nothing.
     *
     * @param codeSegment
     *            requires the full physicaltablename on the table be set.
     * @param table
     *            PhysicalTable object to identify which libref this code should
     *            be creating.
     * @param resetLibname
     *            if the libname should be reset
     * @return the unchanged code segment.
     *
     */
    @Override
    public ICodeSegment genLibname(ICodeSegment codeSegment, IPhysicalTable table, boolean resetLibname)
            throws CodegenException, BadLibraryDefinitionException {
        return codeSegment;
    }

    /**
     * getDBNULL Return database version of null
     *
     * @param codeSegment
     *            Special quoting parms passed in through codesegment.
     * @param table
     *            Is the physicalTable object being referenced
     * @return an empty string
     *
     * @throws CodegenException
     */
    @Override
    public String getDBNULL(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException {
        return "";
    }

    /**
     *
     * dropConstraints deletes all integrity constraints of the table.
     *
     * @param codeSegment
     *            the proc datasets code (should not be null), target of
     *            dropping constraints
     * @param table
     *            the PhysicalTable object representing the the table to delete
     *            ALL constraints from
     * @return the code segment; unchanged if the table has no constraints
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     *
     *             Uses proc datasets modify/ic delete _all_.
     */
    @Override
    public ICodeSegment dropConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException,
            MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        List foreignKeys = table.getForeignKeysList();
        List uniqueKeys = table.getKeysList();
        List notNullColumnsList = Arrays.asList(getNotNullCols(table));
        // Metadata decides whether anything is generated, but ic delete _all_ removes every
        // constraint present on the physical table.
        if (!notNullColumnsList.isEmpty() || !foreignKeys.isEmpty() || !uniqueKeys.isEmpty()) {
            String tabname = table.getFullNameQuotedAsNeeded(codeSegment);
            String libname = DBMSNamesUtil.getLibrefPart(tabname);
            String tableName = DBMSNamesUtil.getTableNamePart(tabname);

            codeSegment
                    .addSectionComment(RB.getStringResource("BaseDBMSType.DropConstraint.msg.notrans"));
            codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.DropConstraint.note.sasmacro.notrans"));
            codeSegment.addSourceCode("proc datasets library=").addSourceCode(libname).addSourceCode(" nolist;\n");

            // defines the modify statement within the proc datasets above
            codeSegment.indent().addSourceCode("modify ")
                    .addSourceCode(tableName)
                    .addSourceCode(table.getReadTableOptions(true)).addSourceCode(";\n").indent();

            // drop all notnull/unique/pk/fk constraints
            codeSegment.addSourceCode("ic delete _all_;\n");

            // end of modify and proc datasets
            codeSegment.unIndent().unIndent();

            codeSegment.addSourceCode("quit;\n\n");
            codeSegment.genRCSetCall("&syserr");
        } // fi

        return codeSegment;
    }

    /**
     *
     * genDeleteAll generates an SQL delete statement removing all rows from
     * the table.
     *
     * @param codeSegment
     *            requires the full physicaltablename on the tablebe set.
     * @param table
     *            Reference to the PhysicalTable being deleted
     *
     * @return code generated for the specific generation requests
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if the table has no name.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     *
     */
    @Override
    public ICodeSegment genDeleteAll(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException,
            MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
        if (tableName == null || tableName.length() == 0)
            throw new CodegenException(RB.getStringResource("BaseDBMSType.NoTableReference.msg.txt"), table);

        // Only the delete statement is generated, so the caller must open and close proc sql
        // around it.
        codeSegment.addSourceCode("delete * from " + tableName + table.getReadTableOptions(true) + " \n");

        return codeSegment;
    } // genDeleteAll

    /**
     * genGetNumRows
     *
     * this creates a non-sql method of getting the number of rows in a set.
     *
     * @param codeSegment
     *            Object that contains the code for the SAS code generation.
     * @param tableName
     *            the table to count rows from
     * @param tableOptions
     *            any kind of special options for reading the table
     * @param macroVariable
     *            save the number of rows here
     *
     * @return codesegment returned.
     */
    @Override
    public ICodeSegment genGetNumRows(ICodeSegment codeSegment, String tableName, String tableOptions,
            String macroVariable) {
        return codeSegment.genGetNumRows(tableName, tableOptions, macroVariable, true);
    }

    /**
     * getPreferredReplaceType returns a string that describes how the dbms
     * provider prefers to handle replace requests.
     *
     * @return "EntireTable"
     *
     */
    @Override
    public String getPreferredReplaceType() {
        return "EntireTable";
    } // getPreferredReplaceType

    /**
     * getPromptGroup retrieves the option template file for this DBMS Type.
     *
     * @return option SAS prompt group
     *
     * @throws FileNotFoundException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     */
    protected PromptGroupInterface getPromptGroup() throws IOException, ParserConfigurationException, SAXException,
            FileNotFoundException {
        // A relative resource name is resolved against the package of the runtime class, so a
        // subclass in another package looks for its own res folder. The result is combined with
        // the general prompt group.
        return PromptUtils.combinePromptGroups(PromptUtils.getPromptGroupFromFile(this.getClass().getResource(
                "res/Options_SASTable_Template.xml")), getPromptGroupGeneral());

    }

    /**
     * getTableOptionCollection
     *
     * Gets the default option collection for the Physical Table objects
     * represented by the DBMS type. This implementation returns a collection
     * containing one option prompt group for SAS server type on the table
     *
     * @param model
     *            model object that owns the collection
     * @param table
     *            parent object for the option collection
     * @return collection containing one prompt group model
     *
     * @exception ParserConfigurationException
     *                Exception
     * @exception SAXException
     *                Sax Exception
     * @exception IOException
     *                IOException
     * @exception FileNotFoundException
     *                File not found exception on template file
     * @exception RemoteException
     *                For metadata exceptions
     * @exception MdException
     *                For metadata exceptions
     * @exception ServiceException
     *                If a service error occurs
     * @exception ServerConnectionException
     *                If any remote server exceptions occurred
     */
    @Override
    public PhysicalTablePromptModelCollection getTableOptionCollection(IModel model, IObject table) throws IOException,
            ParserConfigurationException, SAXException, FileNotFoundException, RemoteException, MdException,
            ServerConnectionException, ServiceException {

        PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model, table);
        optionModel.setPromptGroup(getPromptGroup());
        optionModel.setUsePropertySet(false);
        optionModel.setSetRole("");
        PhysicalTablePromptModelCollection collection = new PhysicalTablePromptModelCollection();
        collection.addModel(optionModel, "table_options_sas", RB.getStringResource("BaseDBMSType.Options.title.txt"));
        collection.setSaveValuesAsStrings(true);

        return collection;
    }

    /**
     * genReplaceEntireTable
     *
     * Empties or drops the existing table and creates it again.
     *
     * @param codeSegment
     *            the generated code
     * @param table
     *            the table to replace
     * @param bConstraintEnabled
     *            true if constraints are enabled
     * @param bCreateConstraints
     *            true if constraints should be created
     * @param bCreateIndexes
     *            true if indexes should be created
     * @param dataTableOptions
     *            options used when creating the table
     * @param bRecreateConstraintsASIS
     *            true if the existing constraints should be reapplied as
     *            they were
     * @param callingTransform
     *            The transform model
     * @return the codeSegment with the new code.
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment genReplaceEntireTable(ICodeSegment codeSegment, IPhysicalTable table,
        boolean bConstraintEnabled, boolean bCreateConstraints,
            boolean bCreateIndexes, String dataTableOptions,
            boolean bRecreateConstraintsASIS, ITransform callingTransform) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        // &etls_tableExist must be set by earlier generated code. Both replace paths run only when
        // the table already exists.
        codeSegment.addSourceCode("%if &etls_tableExist %then \n").addSourceCode("%do;").addCommentLine("table exists")
                .indent();

        if (bRecreateConstraintsASIS) {
            replaceTableSimulateTruncate(codeSegment, table, bConstraintEnabled, callingTransform);
        } else {
            replaceTableSimple(codeSegment, table, bConstraintEnabled, bCreateConstraints, bCreateIndexes, dataTableOptions, callingTransform);
        }

        // set the table cleared condition
        genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", callingTransform, table);

        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("table exists").addSourceCode("\n");

        // The create is generated outside the %if, so it runs whether or not the table existed
        // before.
        create(codeSegment, table, true, bCreateConstraints, bCreateIndexes, true, dataTableOptions, callingTransform);

        return codeSegment;
    }

    /**
     * replaceTableSimulateTruncate empties the table while keeping its
     * constraints.
     *
     * 1. Use proc contents to list the constraints and indexes on the table.
     * 2. Save the recreate commands of the non-index entries.
     * 3. If other tables refer to this table, delete all rows with sql
     * delete. Otherwise delete all constraints, recreate the table empty and
     * reapply the saved constraints.
     *
     * @param codeSegment
     *            discrete handling for SAS
     * @param table
     *            dataset
     * @param constraintEnabled
     *            if true create constraint capability
     * @param callingTransform
     *            the table loader transform
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    public ICodeSegment replaceTableSimulateTruncate(ICodeSegment codeSegment, IPhysicalTable table,
        boolean constraintEnabled, ITransform callingTransform) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment); // full name of table

        // 1. set up COMMANDS_WORK_TABLE with all constraints and indexes
        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_C ");
        // The flag starts at 0 and is set to 1 by the listing step below only if a non-index row
        // exists.
        codeSegment.addSourceCode("%let " + HAS_PREEXISTING_CONSTRAINTS_MVAR + "=0; \n");
        genCIContentsMacro(codeSegment, table, true, HAS_REFERENTIAL_CONSTRAINTS_MVAR, "");
        codeSegment.addSourceCode("\n");
        // This listing is built with addRecreate and with the referential flag, so a table
        // referred to by others takes the row-delete path below.
        codeSegment.addSourceCode("%etls_CIContents(table=" + fullTableName + ", workTableOut=" + COMMANDS_WORK_TABLE
                + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n\n");

        // 2. keep the recreate commands of all the constraints in
        // COMMANDS_WORK_TABLE_C
        codeSegment.addSourceCode("data " + COMMANDS_WORK_TABLE + "_C;\n").indent().addSourceCode(
                "set " + COMMANDS_WORK_TABLE + "; \n");
        // Only constraint rows are saved, with their full recreate text. Indexes are handled
        // separately through the index-before choice.
        codeSegment.addCommentLine(
                RB.getStringResource("BaseDBMSType.CommandsForReapplyingConstraints.msg.notrans")).addSourceCode(
                "if upcase(type) ne 'INDEX' then \n").addSourceCode("do; \n").indent().addSourceCode(
                "command=recreate;\n").addSourceCode("output " + COMMANDS_WORK_TABLE + "_C; \n").addSourceCode(
                "call symput('" + HAS_PREEXISTING_CONSTRAINTS_MVAR + "','1'); \n").unIndent().addSourceCode("end; \n");
        codeSegment.unIndent().addSourceCode("run; \n\n");

        // 3. if table is referenced by referential constraints, only delete
        // the rows
        codeSegment.addSourceCode("%if &" + HAS_REFERENTIAL_CONSTRAINTS_MVAR + " %then \n");
        codeSegment.addSourceCode("%do; ").addCommentLine("has referential constraints")
                .addSourceCode("\n").indent();

        // callingTransform must be a TableLoaderTransformModel, or this cast throws. An
        // index-before choice of OFF drops the indexes before the rows are deleted.
        if ((((TableLoaderTransformModel) callingTransform).getIndexBeforeValue()).equals("OFF"))

            dropIndexes(codeSegment, table, null);

        // try to delete the rows out of the table...
        genDeleteRowsDueToReferentialConstraints(codeSegment, table);

        // set the table cleared condition
        genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", callingTransform, table);

        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("has referential constraints").addSourceCode(
                "\n").addSourceCode("%else\n").addSourceCode("%do; ").addCommentLine("okay - no referential constraints")
                .addSourceCode("\n").indent();

        // no referential constraints: delete constraints and recreate the
        // table empty
        genDropWithStop(codeSegment, table, "&" + HAS_PREEXISTING_CONSTRAINTS_MVAR);

        codeSegment.addSourceCode("%if &" + HAS_PREEXISTING_CONSTRAINTS_MVAR + " %then \n");
        codeSegment.addSourceCode("%do; ").addCommentLine("recreating preexisting constraints").addSourceCode(
                "\n").indent();
        codeSegment.addCommentLine(
                RB.getStringResource("BaseDBMSType.ReapplyConstraints.msg.notrans"));
        executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE + "_C", "", "");
        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + "_C").unIndent().addSourceCode("%end; ")
                .addCommentLine("recreating preexisting constraints");

        // reapply the indexes if requested
        if ((((TableLoaderTransformModel) callingTransform).getIndexBeforeValue()).equals("ON")) {
            // The empty-table rewrite leaves the table without its plain indexes. They come back
            // here only when index-before is ON.
            codeSegment.addSourceCode("\n");
            createIndexes2(codeSegment, table, null, "");
        } // fi indexBefore on

        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("okay - no referential constraints").addSourceCode(
                "\n");

        return codeSegment;
    }

    /**
     * ReplaceTableSimple removes the foreign keys of the table (unless other
     * tables refer to it) and drops the table.
     *
     * @param codeSegment
     *            discrete handling for SAS
     * @param table
     *            SAS dataset
     * @param constraintEnabled
     *            true if can create constraints
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    public ICodeSegment replaceTableSimple(ICodeSegment codeSegment, IPhysicalTable table,
        boolean constraintEnabled, boolean createConstraints, boolean createIndexes,
        String dataTableOptions, ITransform callingTransform) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {
        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment); // full name of table

        codeSegment.addSourceCode("%let " + HAS_PREEXISTING_CONSTRAINTS_MVAR + "=0; \n\n");
        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_F");
        // The referential flag is reported at WARNING level. Only foreign key rows are deleted
        // when no other table refers to this one.
        genCIContentsMacro(codeSegment, table, false, HAS_REFERENTIAL_CONSTRAINTS_MVAR, "WARNING%QUOTE(:)");
        codeSegment.addSourceCode("\n");
        codeSegment.addSourceCode("%etls_CIContents(table=" + fullTableName + ", workTableOut=" + COMMANDS_WORK_TABLE
                + ", inDSOptions=" + table.getReadTableOptions(true) + ");\n\n");
        // this time around, we're concerned about what set of foreign keys
        // are to be dropped.
        codeSegment.addSourceCode("%if &" + HAS_REFERENTIAL_CONSTRAINTS_MVAR + " %then \n").indent().addSourceCode(
                "%put WARNING%QUOTE(:) Replacing entire table will fail. Consider an alternate load technique or revising constraints.; \n")
                .unIndent().addSourceCode("%else \n").addSourceCode("%do; ").addCommentLine(
                        "okay - remove foreign keys").addSourceCode("\n").indent();

        // strip out all but the foreign keys from the rowset
        codeSegment.addSourceCode("data " + COMMANDS_WORK_TABLE + "_F; \n").indent().addSourceCode(
                "set " + COMMANDS_WORK_TABLE + "; \n").addSourceCode(
                "if upcase(type)=\"FOREIGN KEY\" then \n").addSourceCode("do; \n").indent().addSourceCode(
                "command='ic delete '||trim(name)||';';\n").addSourceCode("output " + COMMANDS_WORK_TABLE + "_F; \n")
                .unIndent().addSourceCode("end; \n");
        codeSegment.unIndent().addSourceCode("run; \n\n");

        // remove the foreign key constraint(s)
        codeSegment.genPercentPutStatement(
                RB.getStringResource("BaseDBMSType.DeleteFKeys.note.sasmacro.notrans"));
        // Only the foreign key deletions are run here, using the names from the listing.
        executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE + "_F", "", "");

        codeSegment.unIndent().unIndent().addSourceCode("%end; ").addCommentLine(
                "okay - remove foreign keys").addSourceCode("\n");

        codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_F");

        // The table is dropped even when the referential warning was issued. genReplaceEntireTable
        // generates the create afterwards.
        drop(codeSegment, table,true);

        return codeSegment; // do not create here
    }

    /**
     * Use this method to add logic to your transform to TRUNCATE the specified
     * table.
     *
     * @param codeSegment
     *            the generated code (should not be null)
     * @param table
     *            Object that contains the information relative to the DBMS
     *            table.
     * @return codeSegment returned.
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    @Override
    public ICodeSegment truncate(ICodeSegment codeSegment, IPhysicalTable table) throws RemoteException, MdException,
            BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException {

        codeSegment.addSectionComment(RB.getStringResource("BaseDBMSType.Truncate.msg.notrans"));
        codeSegment.genPercentPutStatement(RB.getStringResource("BaseDBMSType.Truncate.note.sasmacro.notrans"));

        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
        String tableName = DBMSNamesUtil.getTableNamePart(fullTableName);
        String libRef = DBMSNamesUtil.getLibrefPart(fullTableName);
        String constraintTableName = "work.etls_constraints";

        codeSegment.addCommentLine("get the constraints from the table").addSourceCode(
                "proc contents data = " + fullTableName + table.getReadTableOptions(true) + "\n").addSourceCode(
                "              out2 = " + constraintTableName + " \n").addSourceCode("              noprint; \n")
                .addSourceCode("run;\n\n");

        // get the number of rows
        codeSegment.addCommentLine("get the number of constraints (number of rows)");
        codeSegment.genGetNumRows(constraintTableName, null, "etls_hasRows", false, "1");
        codeSegment.addSourceCode("%let ").addSourceCode("etls_numICOwned").addSourceCode(
                " = 0;\n");
        // etls_numICOwned and etls_primaryKey get default values first. The %if tests below then
        // still resolve when the table has no constraints and the proc sql and data step are
        // skipped.
        codeSegment.addSourceCode("%let etls_primaryKey = NO; \n\n").addSourceCode(
                "%if &etls_hasRows %then  \n").addSourceCode("%do;  ").addCommentLine(
                "table has constraints").addSourceCode("\n").indent().addCommentLine(
                "determine if the indexes are owned by any integrity constraint(s)").addSourceCode(
                "proc sql noprint;\n").indent().addSourceCode(
                "select count(*) into :etls_numICOwned \n").indent().addSourceCode(
                " from ").addSourceCode(constraintTableName).addSourceCode(" where ICOwn = 'YES';\n")
                .unIndent().unIndent().addSourceCode("quit;\n\n").addCommentLine(
                "determine if another table has a foreign key that points to this table").addSourceCode(
                "data " + constraintTableName + "; \n").indent().addSourceCode(
                "set " + constraintTableName + "; \n").addSourceCode("type = upcase(type); \n").addSourceCode(
                "if (type eq \"REFERENTIAL\") then \n").addSourceCode("do; \n").indent().addSourceCode(
                "call symput(\"etls_primaryKey\", \"YES\"); \n").addSourceCode("stop; \n")
                .unIndent().addSourceCode("end; \n\n").addCommentLine("delete any indexes that are created by another constraint").addSourceCode(
                "if (type eq \"INDEX\" and ICOwn eq \"YES\") then \n").indent().addSourceCode("delete; \n").unIndent()
                .unIndent().addSourceCode("run; \n\n").unIndent().addSourceCode("%end; ").addCommentLine(
                "table has constraints").addSourceCode("\n").addSourceCode(
                "%if (&etls_primaryKey eq YES) %then \n").addSourceCode("%do;  ").addCommentLine(
                "table has primary key and referential constraints").addSourceCode("\n").indent();

        // A referential row stops the listing step early, so the rewritten listing may be
        // incomplete. It is read again only in the %else branch, which this YES value skips.
        genDeleteRowsDueToReferentialConstraints(codeSegment, table);

        codeSegment.unIndent().addSourceCode("%end; ").addCommentLine(
                "table has primary key and referential constraints").addSourceCode("\n").addSourceCode("%else \n")
                .addSourceCode("%do;  ").addCommentLine("table does not have a primary key and referential constraints")
                .addSourceCode("\n").indent();
        // Constraints are deleted only when some index is owned by a constraint. The empty-table
        // rewrite follows in either case.
        genDropWithStop(codeSegment, table, "&etls_numICOwned gt 0");

        // When the table had constraints, every saved recreate command is replayed on the
        // rewritten table. Indexes owned by a constraint were removed from the listing, so they
        // come back only through their constraint.
        codeSegment.addSourceCode("%if &etls_hasRows %then \n").addSourceCode("%do;  ").addCommentLine(
                "table has constraints").addSourceCode("\n").indent().addCommentLine(
                "Recreate the constraints on the table").addSourceCode(
                "data _null_; \n\n").indent().addSourceCode(
                "set " + constraintTableName + " end=eof; \n\n").addSourceCode(
                "if _n_ eq 1 then \n").addSourceCode("do; \n\n").indent().addSourceCode(
                "call execute(\"proc datasets lib = " + libRef + " nolist;\"); \n").addSourceCode(
                "call execute('   modify " + tableName + table.getReadTableOptions(true).replaceAll("'", "''") + ";'); \n")
                .unIndent().addSourceCode("end; \n\n").addSourceCode("call execute(\"      \" || recreate); \n\n")
                .addSourceCode("if eof then \n").indent().addSourceCode("call execute(\"quit;\"); \n\n").unIndent()
                .unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr").unIndent().addSourceCode("%end; ").addCommentLine(
                "table has constraints").addSourceCode("\n").unIndent().addSourceCode("%end; ").addCommentLine(
                "table does not have a primary key and referential constraints").addSourceCode("\n").genTableDelete(
                constraintTableName);

        return codeSegment;
    }

    /**
     * genDropWithStop
     *
     * 1. Delete all constraints on table if the condition holds 2. Recreate
     * the table using a data step and then stop immediately.
     *
     * @param codeSegment
     *            code to add constraints delete/create structure to
     * @param table
     *            the physical table we're discretely handling here
     * @param hasConstraintCondition
     *            condition is true if want to delete all constraints
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     *
     */
    private ICodeSegment genDropWithStop(ICodeSegment codeSegment, IPhysicalTable table, String hasConstraintCondition)
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);

        // Constraints are removed before the rewrite, and the callers re-create them afterwards
        // from their saved commands.
        genDeleteAllConstraints(codeSegment, table, hasConstraintCondition);

        // data step to drop all rows from the table.
        String readTableDSOptions = table.getReadTableOptions(true);
        String writeTableDSOptions = table.getWriteTableOptions(true, null);

        // data and set on the same table with stop before any row is read. This replaces the table
        // with zero rows and its existing column attributes. The write options apply to the new
        // copy and the read options to the old one.
        codeSegment
                .addCommentLine("Recreate table to physically delete all the records from the table.")
                .addCommentLine("Note: Any revised metadata for the table columns is being ignored.")
                .addSourceCode(
                        "data " + fullTableName + writeTableDSOptions + "; \n").indent().addSourceCode(
                        "set " + fullTableName + readTableDSOptions + "; \n").addSourceCode("stop; \n").unIndent()
                .addSourceCode("run; \n\n").genRCSetCall("&syserr");

        return codeSegment;
    }

    /**
     * genDeleteAllConstraints Generates the proc datasets code to drop all
     * constraints on an object
     *
     * @param codeSegment
     *            code to add constraints delete/create structure to
     * @param table
     *            the table whose constraints are deleted
     * @param hasConstraintCondition
     *            when it evaluates as true, the generated code deletes the
     *            constraints
     * @return the codeSegment with new code
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    private ICodeSegment genDeleteAllConstraints(ICodeSegment codeSegment, IPhysicalTable table,
            String hasConstraintCondition) throws RemoteException, MdException, BadLibraryDefinitionException,
            BadServerDefinitionException, CodegenException, ServerException {

        String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
        String tableName = DBMSNamesUtil.getTableNamePart(fullTableName);
        String libRef = DBMSNamesUtil.getLibrefPart(fullTableName);

        // The condition is macro expression text resolved at runtime. Examples:
        // &etls_hasPreExistingConstraint, or &etls_numICOwned gt 0.
        codeSegment.addSourceCode("%if (" + hasConstraintCondition + ") %then\n");
        codeSegment.addSourceCode("%do;  ").addCommentLine("table has constraints").addSourceCode("\n").indent();

        codeSegment.addCommentLine("delete the constraints from the table")
                .addSourceCode("proc datasets lib = " + libRef + " nolist; \n").indent().addSourceCode(
                        "modify " + tableName + table.getReadTableOptions(true) + "; \n").indent().addSourceCode(
                        "ic delete _all_; \n").unIndent().unIndent().addSourceCode("quit; \n\n").unIndent().addSourceCode(
                        "%end; ").addCommentLine("table has constraints").addSourceCode("\n");

        return codeSegment;
    }

    /**
     * genDeleteRowsDueToReferentialConstraints writes a warning to the log and
     * deletes all rows of the table with sql.
     *
     *
     * @param codeSegment
     *            codesegemtn
     * @param target
     *            table def
     *
     * @throws java.rmi.RemoteException
     *             Usual stuff about connections
     * @throws com.ralnoro.metadata.remote.MdException
     *             Usual stuff about connections
     * @throws BadLibraryDefinitionException
     *             Usual stuff about connections
     * @throws BadServerDefinitionException
     *             Usual stuff about connections
     * @throws CodegenException
     *             if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException
     *             if problems encountered during the getCurrentServer call.
     */
    private ICodeSegment genDeleteRowsDueToReferentialConstraints(ICodeSegment codeSegment, IPhysicalTable target)
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        // The text is placed inside double-quoted put strings, so it must not contain a double
        // quote.
        String warningMessage = "Target table cannot be replaced.  It was found to have referential integrity "
                + "constraint(s). \nAn attempt will be made to remove all rows. This procedure may fail if the \n"
                + "constraints are violated.  Note that if the procedure is successful, the rows \n"
                + "will only be logically deleted, not physically deleted.";

        // split the string into lines of at most 78 characters
        List warnList = codeSegment.splitString(warningMessage, 78, false); // false
                                                                            // for
                                                                            // no
                                                                            // macros
        StringBuffer warningBuffer = new StringBuffer(); // will contain the
                                                         // string lines
                                                         // separated by \n and
                                                         // surrounded by
                                                         // quotes
        for (int i = 0; i < warnList.size(); i++) {
            // Each piece becomes its own quoted string on a new source line of the put statement.
            warningBuffer.append("\n    \" ").append((String) warnList.get(i)).append("\"");
        } // end for

        // write warning to log
        codeSegment.addSourceCode("data _null_; \n").indent().addSourceCode(
                "put \"WARNING:\"" + warningBuffer.toString() + "; \n").unIndent().addSourceCode(
                "run; \n\n");

        codeSegment.addSourceCode("proc sql;\n").indent();
        genDeleteAll(codeSegment, target);
        // &sqlrc is passed to genRCSetCall for this proc sql step.
        codeSegment.unIndent().addSourceCode("quit; \n").genRCSetCall("&sqlrc");

        return codeSegment;
    }

    /**
     *
     * dropIndexSQL generates nothing for this type and returns null.
     *
     * @param codeSegment
     *            the proc sql code (should not be null)
     * @param table
     *            the PhysicalTable object representing the the table
     * @param commandFile
     *            the table that is created with command statements
     * @param filter filter
     *
     * @throws RemoteException Usual stuff about connections
     * @throws MdException Usual stuff about connections
     * @throws BadLibraryDefinitionException Usual stuff about connections
     * @throws BadServerDefinitionException Usual stuff about connections
     * @throws CodegenException if problems encountered during generation.
     * @throws com.ralnoro.etl.models.ServerException if problems encountered during
     *         the getCurrentServer call.
     *
     * @return  null
     */
    public ICodeSegment dropIndexSQL(
        ICodeSegment codeSegment, IPhysicalTable table, String commandFile, String filter)
            throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException,
            CodegenException, ServerException {

        return null;

    }

}
