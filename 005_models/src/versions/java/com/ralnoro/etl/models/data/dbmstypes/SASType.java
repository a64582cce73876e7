package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.TableLoaderTransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptModelCollection;
import com.ralnoro.etl.models.prompts.impl.BasePromptModel;
import com.ralnoro.etl.models.prompts.impl.BasePromptModelCollection;
import com.ralnoro.metadata.remote.MdException;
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

public class SASType extends BaseDBMSType
{
   private static final String CI_MODEL_TABLE = "work.etls_CITemplate";
   private static final String COMMANDS_WORK_TABLE = "etls_commands";
   private static final String COMPARE_WORK_TABLE1 = "etls_compare1";
   private static final String COMPARE_WORK_TABLE2 = "etls_compare2";
   private static final String CI_FILTER_PRELOAD = "when in ('PRE1','PRE2')";   
   private static final String CI_FILTER_POSTLOAD = "when in ('POST1','POST2')";
   private static final String IC_CREATE_COMMAND = "ic create";
   private static final String HAS_PREEXISTING_CONSTRAINTS_MVAR = "etls_hasPreExistingConstraint"; //$NON-NLS-1$
   // macrovar to indicate other tables have referential constraints on this table
   private static final String HAS_REFERENTIAL_CONSTRAINTS_MVAR = "etls_otherTablesReferToThisTable"; //$NON-NLS-1$
 
   protected static final String SAS_OPTION_TEMPLATE = "/com/ralnoro/wadmin/visuals/res/Options_SASTable_Template.xml"; //$NON-NLS-1$
   
   /** Creates a new instance of SASType */
   public SASType()
   {
      // SAS tables have no native truncate or passthrough, so emptying a table is simulated. NOT
      // NULL counts as a constraint, so it appears in constraint listings and is removed by "ic
      // delete _all_".
      setPassThroughSupport(false);
      setTruncateSupport(false);
      setSimulateTruncateSupport(true);
      setConstraintTypesDroppable("PUNR"); //$NON-NLS-1$
      setMatchingSimpleIndexNameRequired(true);
      setRereadExposureRequired(false);
      setNotNullIsConstraint(true);  //SAS defines NOT NULL as a constraint type 
   }
   
   /**
    * Appends to a statement the caller has already opened. The table options come first, then "key
    * = indexName", with "/ unique" when requested, and the statement is closed with ";".
    */
   public ICodeSegment genKeyedLookupStatement(final ICodeSegment codeSegment,
                                               final IPhysicalTable table,
                                               final IIndex indexForLookup,
                                               final boolean unique,
                                               final String additionalTableOptions)
   throws CodegenException, BadLibraryDefinitionException
   {
      String indexName = this.getIndexName(codeSegment, indexForLookup, false);
      codeSegment.addSourceCode(table.getTableOptions(true, null, additionalTableOptions));
      codeSegment.indent().addSourceCode("key = ").addSourceCode(indexName); //$NON-NLS-1$
      if (unique) codeSegment.addSourceCode(" / unique"); //$NON-NLS-1$
      codeSegment.addSourceCode(";\n\n").unIndent(); //$NON-NLS-1$
      return codeSegment;
   }

   /**
    * Views are skipped. A null indexList is replaced with the table's indexes to create. An empty
    * list generates nothing, so no empty proc datasets is written.
    */
   public ICodeSegment createIndexes2(final ICodeSegment codeSegment,
                                      final IPhysicalTable table,
                                      List indexList,
                                      final String altTableName)
   throws CodegenException, BadLibraryDefinitionException
   {
      if (table.isView()) return codeSegment;  // don't do indexes on views
      if (indexList == null)
         indexList = getIndexesToCreate(table);
      if (!indexList.isEmpty())
      {
         codeSegment.addSectionComment(RB.getStringResource(
            "BaseDBMSType.CreateIndex.msg.notrans")); //$NON-NLS-1$

         codeSegment.genPercentPutStatement(
            RB.getStringResource("BaseDBMSType.CreateIndex.note.sasmacro.notrans")); //$NON-NLS-1$

         String tabname = "";
         String tableDSOptions = "";
         // An alternate name such as work.etls_CITemplate gets no dataset options. It splits into
         // libref "work" and member "etls_CITemplate".
         if (altTableName != null && altTableName.length() > 0)
         {
            tabname = altTableName;
         }
         else
         {
            tabname = table.getFullNameQuotedAsNeeded(codeSegment);
            tableDSOptions = table.getTableOptions(true);
         }

         final String libname = DBMSNamesUtil.getLibrefPart(tabname);
         final String tableName = DBMSNamesUtil.getTableNamePart(tabname);
         codeSegment.addSourceCode(
            "proc datasets lib = "+libname+" nolist; \n").indent() //$NON-NLS-1$ //$NON-NLS-2$
            .addSourceCode("modify "+tableName+tableDSOptions+"; \n").indent(); //$NON-NLS-1$ //$NON-NLS-2$
         // write out code to create all defined simple indexes
         for (int i = 0; i < indexList.size(); i++)
         {
            final IIndex index = (IIndex) indexList.get(i);
            createSingleIndex(codeSegment, table, index);
         }
         codeSegment.unIndent().unIndent();
         codeSegment.addSourceCode("quit; \n\n").genRCSetCall("&syserr"); //$NON-NLS-1$
      }
      return codeSegment;
   }

   
   /**
    * Views are skipped. Nothing is generated unless the table has at least one NOT NULL column,
    * foreign key or unique key.
    */
   public ICodeSegment createConstraints(final ICodeSegment codeSegment,
                                         final IPhysicalTable table)
   throws CodegenException, BadLibraryDefinitionException
   {
      if (table.isView()) return codeSegment;  // don't do constraints on views
      final List foreignKeysList = table.getForeignKeysList();
      final List uniqueKeysList = table.getKeysList();
      final List notNullColumnsList = Arrays.asList(getNotNullCols(table));
      if (!notNullColumnsList.isEmpty() ||
          !foreignKeysList.isEmpty() ||
          !uniqueKeysList.isEmpty())
         genCreateConstraints(codeSegment, table, "",
            notNullColumnsList, uniqueKeysList, foreignKeysList);
      return codeSegment;
   }

   public ICodeSegment createSingleIndex(final ICodeSegment codeSegment,
                                         final IPhysicalTable table,
                                         final IIndex index)
   throws CodegenException, BadLibraryDefinitionException
   {
      final String indexName = getIndexName(codeSegment, index, false);
      List lColumns;     // columns used by index
      lColumns = index.getColumnsList();
      // A single-column SAS index must be named after its column, so a name that differs from the
      // column name fails here instead of in the generated code. A composite index needs at least
      // one column, and an empty column list is rejected.
      if (lColumns.size() == 1)
      {
         IColumn col = (IColumn)lColumns.get(0);
         String colname = this.getIndexColumnName(codeSegment, col);
         if (!colname.equals(indexName))
         {
            throw new CodegenException(MessageFormat.format(RB.getStringResource(
               "BaseDBMSType.IndexNoMatch.msg.txt"),  //$NON-NLS-1$
               (Object[]) new String[] { indexName, colname }), null);
         }
         codeSegment.addSourceCode("index create "+indexName); //$NON-NLS-1$
      }
      else
      {
         if (lColumns.size() <= 0)
         {
            throw new CodegenException(RB.getStringResource(
               "BaseDBMSType.NoColumnsOnIndex.msg.txt"), //$NON-NLS-1$
               null);
         }
         codeSegment.addSourceCode("index create "+indexName+" = "); //$NON-NLS-1$ //$NON-NLS-2$
         String indexColumns = codeSegment.makeColumnList(lColumns,
            false, // fully qualify?
            "                ", //$NON-NLS-1$
            false,  // add commas?
            " ",        //$NON-NLS-1$
            "",
            codeSegment.isQuoting(),
            "",        //$NON-NLS-1$
            false);
         codeSegment.addSourceCode("("+indexColumns+")"); //$NON-NLS-1$ //$NON-NLS-2$
      }

      StringBuffer opts = new StringBuffer(""); //$NON-NLS-1$
      if (index.isUnique())
      {
         opts.append(" unique"); //$NON-NLS-1$
      }

      if (index.isNoMissingValues())
      {
         opts.append(" nomiss"); //$NON-NLS-1$
      }

      // opts is either empty or starts with an option that includes its leading space. A length
      // above 1 therefore means at least one option is set, and both options give "/ unique
      // nomiss".
      if (opts.length() > 1)
      {
         codeSegment.addSourceCode("\n").indent(). //$NON-NLS-1$
            addSourceCode("/"+opts.toString()).unIndent(); //$NON-NLS-1$
      }

      codeSegment.addSourceCode(";\n");

      return codeSegment;
   }
   
   public ICodeSegment dropSingleIndex(final ICodeSegment codeSegment,
                                       final IPhysicalTable table)
   throws CodegenException
   {
      String table_opts = getIndexTableOptions();

      //if anything has the table options, wrap the options in "(" and ")"
      if (table_opts.length()>0)
         table_opts = "("+table_opts.trim()+")"; //$NON-NLS-1$ //$NON-NLS-2$

      //Generate the drop command
      boolean quoting = codeSegment.isQuoting();
      // The generated code expects etls_indexName and etls_indexTable to be set already. With
      // quoting on, the name is written as a "..."n name literal trimmed of blanks.
      if (quoting)
         codeSegment.addSourceCode("drop index \"%trim(%bquote(&etls_indexName))\"n on %bquote(&etls_indexTable)"); //$NON-NLS-1$
      else
         codeSegment.addSourceCode("drop index &etls_indexName on &etls_indexTable");
      codeSegment.addSourceCode(" "+table_opts+"\n"); //$NON-NLS-1$ //$NON-NLS-2$
      return codeSegment;
   }
   
   public ICodeSegment queryIndexes(final ICodeSegment codeSegment,
                                    final IPhysicalTable table)
   throws CodegenException, BadLibraryDefinitionException
   {
      final String tabname =
         table.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false);
      final String outlib = DBMSNamesUtil.getLibrefPart(tabname).toUpperCase();
      final String outmem = DBMSNamesUtil.getTableNamePart(tabname).toUpperCase();

      // Emits only the from clause, a subquery over dictionary.indexes. The caller writes the
      // select around it. Library and member are compared in upper case on both sides, so the
      // match ignores case.
      codeSegment.indent().addSourceCode("from \n"). //$NON-NLS-1$
         addSourceCode("( \n").indent(). //$NON-NLS-1$
         addSourceCode("select distinct indxname as idxname, \n"). //$NON-NLS-1$
         addSourceCode("       "+'"'+tabname+'"'+" as tabname \n")  //$NON-NLS-1$ //$NON-NLS-2$
         .indent().
         addSourceCode("from dictionary.indexes \n").indent(). //$NON-NLS-1$
         addSourceCode("where upcase(libname) eq "+'"'+outlib+'"'  //$NON-NLS-1$
            +" and upcase(memname) eq "+'"'+outmem+'"'+" \n"). //$NON-NLS-1$ //$NON-NLS-2$
         unIndent().unIndent().unIndent().
         addSourceCode("); \n").unIndent(); //$NON-NLS-1$
      return codeSegment;
   }

   
   /**
    * Order of the generated statements: access paths for referenced libraries, then NOT NULL,
    * foreign keys, unique keys, and the primary key last. With altTableName set, the table options
    * are left out because the alternate name is used as given.
    */
   public ICodeSegment genCreateConstraints(ICodeSegment codeSegment,
                                            final IPhysicalTable table,
                                            final String altTableName,
                                            final List notNullColumns,
                                            final List uniqueKeys,
                                            final List foreignKeys)
   throws CodegenException, BadLibraryDefinitionException
   {
      // Determine table name
      String tabname = "";
      String dsOptions = "";
      if (altTableName != null && altTableName.length() > 0)
         tabname = altTableName;
      else
      {
         dsOptions = table.getTableOptions(true);
         tabname = table.getFullNameQuotedAsNeeded(codeSegment);
      }
      final String libname = DBMSNamesUtil.getLibrefPart(tabname);
      final String tableName = DBMSNamesUtil.getTableNamePart(tabname);

      // generate access paths to the libraries of the referenced tables
      final int foreignKeysSize = foreignKeys.size();
      for (int i = 0; i < foreignKeysSize; i++)
      {
         final IForeignKey key = (IForeignKey) foreignKeys.get(i);
         try
         {
            IKey partnerKey = key.loadPartnerKeyFromOMR();
            if (partnerKey == null)
            {
               throw new CodegenException(
                  RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"), //$NON-NLS-1$
                  table); //$NON-NLS-1$
            }
            IPhysicalTable keyTable = partnerKey.getTable();
            if (keyTable != null)
            {
               ILibrary lib = keyTable.getCodeGenLibrary(codeSegment.getCurrentServer());
               try
               {
                  codeSegment = lib.genAccessPath(codeSegment);
               }
               catch (MdException e)
               {
                  throw new CodegenException(e, lib);
               }
               catch (BadLibraryDefinitionException e)
               {
                  throw new CodegenException(e, lib);
               }
               catch (BadServerDefinitionException e)
               {
                  throw new CodegenException(e, lib);
               }
               catch (RemoteException e)
               {
                  throw new CodegenException(e, lib);
               }
            }
         }
         catch (MdException e)
         {
            throw new CodegenException(e, table);
         }
         catch (RemoteException e)
         {
            throw new CodegenException(e, table);
         }
      }

      codeSegment.addSectionComment(RB.getStringResource(
         "BaseDBMSType.CreateConstraint.msg.notrans")); //$NON-NLS-1$
      codeSegment.genPercentPutStatement(
         RB.getStringResource("BaseDBMSType.CreateConstraint.note.sasmacro.notrans")); //$NON-NLS-1$
      codeSegment.addSourceCode("proc datasets library=").addSourceCode(libname). //$NON-NLS-1$
         addSourceCode(" nolist;\n"); //$NON-NLS-1$
      codeSegment.indent().addSourceCode("modify "). //$NON-NLS-1$
         addSourceCode(tableName).addSourceCode(dsOptions).
         addSourceCode(";\n").indent(); //$NON-NLS-1$
      for (int i = 0; i < notNullColumns.size(); i++)
      {
         final IColumn col = (IColumn) notNullColumns.get(i);
         final String columnName = DBMSNamesUtil.getQuotedColumnName(col,
            codeSegment.isQuoting(), false);
         codeSegment.addSourceCode("ic create "). //$NON-NLS-1$
            addSourceCode("not null ("). //$NON-NLS-1$
            addSourceCode(columnName).addSourceCode(");\n"); //$NON-NLS-1$
      }

      for (int i = 0; i < foreignKeysSize; i++)
      {
         final IForeignKey key = (IForeignKey) foreignKeys.get(i);
         codeSegment.addSourceCode((createSingleFKey(codeSegment, key, "ic create")
                                     +";")).addSourceCode("\n");
      }
      
      // The primary key is moved to the end of the list. The second loop walks uniqueSize entries
      // of this reordered list.
      final int uniqueSize = uniqueKeys.size();
      // reorder so that primary key is last
      List uniqKeys = new ArrayList();
      IKey primaryKey = null;
      for (int i = 0; i < uniqueSize; i++)
      {
         IKey key = (IKey) uniqueKeys.get(i);
         if (key.isPrimary())
            primaryKey = key;
         else
            uniqKeys.add(key);
      }
      if (primaryKey != null)
         uniqKeys.add(primaryKey);
      
      for (int i = 0; i < uniqueSize; i++)
      {
         final IKey key = (IKey) uniqKeys.get(i);
         codeSegment.addSourceCode("ic create "); //$NON-NLS-1$
         
         IIndex keyIndex = getIndexUsedInUniqueKey(table, key);
         // If a physical index exactly matches the key's columns, the constraint is created under
         // that index's name, as in "ic create idx = primary key (a b);".
         if (keyIndex != null)
         {
            String indexName =
                  getIndexName(codeSegment, keyIndex, false);
            codeSegment.addSourceCode(indexName+" = ");
         }
         if (key.isPrimary()) // primary key
            codeSegment.addSourceCode(
               "primary key "); //$NON-NLS-1$
         else // unique
            codeSegment.addSourceCode(
               "unique "); //$NON-NLS-1$

         final String colList = codeSegment.makeColumnList(key.getColumnsList(),
            false,
            codeSegment.getIndentString()+"   ", //$NON-NLS-1$
            false,
            " ", //$NON-NLS-1$
            "", //$NON-NLS-1$
            codeSegment.isQuoting(),
            "", //$NON-NLS-1$
            false);
         codeSegment.addSourceCode("("). //$NON-NLS-1$
            addSourceCode(colList). //$NON-NLS-1$
            addSourceCode(");\n"); //$NON-NLS-1$
      }
      codeSegment.unIndent().unIndent();
      codeSegment.addSourceCode("quit;\n\n"); //$NON-NLS-1$
      codeSegment.genRCSetCall("&syserr"); //$NON-NLS-1$
      return codeSegment;
   }

   /**
    * Every foreign key gets restrict for both update and delete, whatever the partner key.
    */
   public StringBuffer createFKeyOptions(final ICodeSegment codeSegment, final StringBuffer code, IKey partnerKey)
   throws CodegenException, BadLibraryDefinitionException
   {
      code.append(" on update Restrict on delete Restrict");
      return code;
   }

   /**
    * Creates a space separated list of the columns given in the lColumns List.
    *
    * @param   lColumns  List of columns to generate a column list for
    *
    * @return          String line of space separated column names
    */
   public String makeColumnListInDBMSTypeFormat(final ICodeSegment codeSegment,
                                          final List lColumns)
   throws CodegenException
   {
      return codeSegment.makeColumnList(lColumns,
         false,
         codeSegment.getIndentString()+"   ", //$NON-NLS-1$
         false,
         " ", //$NON-NLS-1$
         "", //$NON-NLS-1$
         codeSegment.isQuoting(),
         "", //$NON-NLS-1$
         false);
   }
   
   /**
    * Builds etls_commands, which syncCIPreLoad and syncCIPostLoad read later, so this must run
    * before either of them. The two compare listings are deleted at the end, but the command table
    * is kept for those later calls.
    */
   public boolean syncCISetup(final ICodeSegment codeSegment,
                              final IPhysicalTable table,
                              final IIndex indexToKeep,
                              final String ciSelected)
   throws CodegenException, BadLibraryDefinitionException
   {
		String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
		if (tableName == null || tableName.length() == 0)
			throw new CodegenException(RB.getStringResource(
			"BaseDBMSType.NoTableReference.msg.txt"), //$NON-NLS-1$
				table);

		List indexList = getIndexesToCreate(table);
		List foreignKeysList = table.getForeignKeysList();
		List uniqueKeysList = table.getKeysList();
		List notNullColumnsList = Arrays.asList(getNotNullCols(table));

		if (indexList.size() <0 && foreignKeysList.size() <0 && notNullColumnsList.size()<0 && uniqueKeysList.size()<0)
			return false;

		// create a model table with any indexes and/or constraints
		codeSegment.addSourceCode(
			"/* Prepare table to use as model for indexing */ \n"). //$NON-NLS-1$
			addSourceCode("data work.etls_CITemplate; \n").indent(). //$NON-NLS-1$
			addSourceCode("set &etls_lastTable"). //$NON-NLS-1$
			addSourceCode(table.getTableOptions(true)).
			addSourceCode(";\n"). //$NON-NLS-1$
			addSourceCode("stop; \n").unIndent(). //$NON-NLS-1$
			addSourceCode("run; \n"); //$NON-NLS-1$
		// write out code to create all defined simple indexes
		createIndexes2(codeSegment, table, indexList, CI_MODEL_TABLE);

		if (!notNullColumnsList.isEmpty() ||
			!uniqueKeysList.isEmpty())
		{
			// Determine table name
			final String tabname = CI_MODEL_TABLE;
			// Foreign keys are left off the template here. syncCIFKeys adds their commands to the
			// model listing instead.
			genCreateConstraints(codeSegment, table, tabname,
				notNullColumnsList, uniqueKeysList,
				new ArrayList());
		}
		// The macro is defined once and run on both the physical table and the template. Only the
		// physical call passes table options, because the work template does not carry the
		// target's dataset options.
		genCIContentsMacro(codeSegment, table, true, "", ""); //$NON-NLS-1$
		codeSegment.addSourceCode("%etls_CIContents(table="). //$NON-NLS-1$
			addSourceCode(tableName).addSourceCode(", workTableOut="). //$NON-NLS-1$
			addSourceCode(COMPARE_WORK_TABLE1).addSourceCode(", inDSOptions="). //$NON-NLS-1$
			addSourceCode(table.getTableOptions(true)).
			addSourceCode(");\n"). //$NON-NLS-1$

		addSourceCode("%etls_CIContents(table="). //$NON-NLS-1$
			addSourceCode(CI_MODEL_TABLE).
			addSourceCode(", workTableOut="). //$NON-NLS-1$
			addSourceCode(COMPARE_WORK_TABLE2). //$NON-NLS-1$
			addSourceCode(");\n\n"); //$NON-NLS-1$

			// determine forign keys that exist remain the same or which have new or modified reference tables...
			// add commands to update etls tables to keep track of these
			syncCIFKeys(codeSegment, table, COMPARE_WORK_TABLE2, foreignKeysList);

			// write out code to handle indexes and constraints
			genSyncCICmdsMacro(codeSegment, table, indexToKeep, tableName, CI_MODEL_TABLE, ciSelected);
			// Arguments are physical listing, model listing and command output. Swapping the first
			// two would turn deletes into creates.
			codeSegment.addSourceCode("%etls_syncCICmds(physTable="). //$NON-NLS-1$
			addSourceCode(COMPARE_WORK_TABLE1).
			addSourceCode(",mdlTable="). //$NON-NLS-1$
			addSourceCode(COMPARE_WORK_TABLE2).
			addSourceCode(",workTableOut="). //$NON-NLS-1$
			addSourceCode(COMMANDS_WORK_TABLE). //$NON-NLS-1$
			addSourceCode(");\n\n"); //$NON-NLS-1$

		codeSegment.genTableDelete(COMPARE_WORK_TABLE1 + " " + COMPARE_WORK_TABLE2); //$NON-NLS-1$

        return true;
    }

    private ICodeSegment genCIContentsMacro(final ICodeSegment codeSegment,
                                            final IPhysicalTable table,
                                            final boolean addRecreate,
                                            final String referentialCheckMacrovar,
                                            String referentialMessageType)
    {
        if (!referentialCheckMacrovar.equals(""))
        {
            if (referentialMessageType.equals(""))
                referentialMessageType = "NOTE:";
            codeSegment.addSourceCode("%let " + referentialCheckMacrovar + "=0;\n\n");
        }
        // The old output table is deleted first so a listing from an earlier call is never merged
        // into this one. out2 lists the table's indexes and integrity constraints, one row each,
        // with a recreate statement per row.
        codeSegment.addSourceCode("%macro etls_CIContents(table=,workTableOut=,inDSOptions=);\n").indent(). //$NON-NLS-1$
            addSourceCode("%put NOTE: Building table listing Constraints and Indexes for: &table;\n"). //$NON-NLS-1$
            addSourceCode("proc datasets lib=work nolist; delete &workTableOut; quit;\n"). //$NON-NLS-1$
            addSourceCode("proc contents data=&table&inDSOptions out2=&workTableOut noprint; run;\n\n"); //$NON-NLS-1$

        codeSegment.addSourceCode("data &workTableOut;\n").indent(). //$NON-NLS-1$
            addSourceCode("length name $60 type $20 icown idxUnique idxNoMiss $3 recreate $600;\n"). //$NON-NLS-1$
            addSourceCode("set &workTableOut;\n"); //$NON-NLS-1$

        // Only this branch creates recreate2. syncCISetup passes true because etls_syncCICmds
        // sorts and merges on recreate2; with false the merge key would not exist. The regex
        // removes every "/ Updatecentiles=n" or "Updatecentiles=n" from the recreate text. This
        // way a physical index and its model copy compare equal even when only that option
        // differs.
        if (addRecreate)
        {
            // adjust prompt syntax -- remove Updatecentiles=num; prompts for option lists
           codeSegment.addSourceCode("length recreate2 $600;").
              addSourceCode("retain match 0;\n").
              addSourceCode("drop match;\n").
               addSourceCode("if _N_ = 1 then match = prxparse(\"s/\\/ Updatecentiles=[0-9]+|Updatecentiles=[0-9]+//\");\n"
   );
        }
        codeSegment.addSourceCode("type=upcase(type);\n"); //$NON-NLS-1$
        // REFERENTIAL rows describe foreign keys that other tables hold on this table. They are
        // always removed from the listing, so they are never deleted or recreated here. The only
        // trace left is the optional message and the flag macro variable.
        codeSegment.addSourceCode("if type eq 'REFERENTIAL' then\n"); //$NON-NLS-1$
        codeSegment.addSourceCode("do;\n"); //$NON-NLS-1$
        codeSegment.indent();
        // With an empty referentialCheckMacrovar no flag is set and no message is written. Callers
        // that pass a name get it preset to 0 above and set to 1 when at least one REFERENTIAL row
        // is seen.
        if (!referentialCheckMacrovar.equals(""))  //$NON-NLS-1$
        {
           // output message about referential constraints to log and set the macro variable
           codeSegment.genPutStatement(RB.getStringResource(
              "SASType.ReferentialConstraintFound.msg.txt"),
              referentialMessageType, "ref", false); //$NON-NLS-1$ //$NON-NLS-2$
           codeSegment.addSourceCode("call symput('" + referentialCheckMacrovar + "','1');\n");
        }
        // Indexes owned by a constraint are dropped from the listing next. They are created and
        // deleted together with their constraint, so listing them as well would issue a second
        // command for the same object.
        codeSegment.addSourceCode("delete;\n"); //$NON-NLS-1$
        codeSegment.unIndent();
    	codeSegment.addSourceCode("end;\n"); //$NON-NLS-1$
        // ignore indexes created by constraints...
        codeSegment.addSourceCode("if type='INDEX' and ICOwn eq 'YES' then delete;\n"); //$NON-NLS-1$

        // PRXCHANGE with -1 replaces every occurrence. The result goes to recreate2 and recreate
        // itself is left unchanged, so the command that is later executed still carries the full
        // original syntax.
        if (addRecreate)
        {
           // adjust prompt syntax
            codeSegment.addSourceCode("\n"); //$NON-NLS-1$
            codeSegment.addSourceCode(
               "CALL PRXCHANGE(match,-1,recreate,recreate2);\n"); //$NON-NLS-1$
        }

        codeSegment.unIndent().addSourceCode("run;\n") //$NON-NLS-1$
           .genRCSetCall("&syserr").unIndent()
           .addSourceCode("%mend etls_CIContents;\n"); //$NON-NLS-1$
       return codeSegment;
    }

   /**
    * Lists the table's objects, then keeps a delete command for each chosen kind. dropC and dropI
    * are written as the constants 1 and 0 and retained across rows. The index named like
    * indexToKeep is excluded from the index deletes.
    */
   public ICodeSegment dropCI(final ICodeSegment codeSegment,
                              final IPhysicalTable table,
                              final boolean dropC,
                              final boolean dropI,
                              final IIndex indexToKeep)
   throws CodegenException, BadLibraryDefinitionException
   {
      String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
		genCIContentsMacro(codeSegment, table, false, "", ""); //$NON-NLS-1$
      codeSegment.addSourceCode("%etls_CIContents(table="). //$NON-NLS-1$
         addSourceCode(tableName).addSourceCode(", workTableOut="). //$NON-NLS-1$
         addSourceCode(COMMANDS_WORK_TABLE).addSourceCode(", inDSOptions="). //$NON-NLS-1$
         addSourceCode(table.getTableOptions(true)).
         addSourceCode(");\n\n"); //$NON-NLS-1$

      codeSegment.addSourceCode("data "+ COMMANDS_WORK_TABLE +"; \n").indent(). //$NON-NLS-1$ //$NON-NLS-2$
         addSourceCode("retain dropC "+(dropC ? 1 : 0)+" dropI "+(dropI ? 1 : 0)+"; /* user choices */ \n"). //$NON-NLS-1$ //$NON-NLS-2$
         addSourceCode("set "+COMMANDS_WORK_TABLE+"; \n"). //$NON-NLS-1$ //$NON-NLS-2$
         addSourceCode("if upcase(type)='INDEX' then command='index delete '||trim(name)||';';\n"). //$NON-NLS-1$
         addSourceCode("else command='ic delete '||trim(name)||';';\n"). //$NON-NLS-1$
         addSourceCode("if dropC and upcase(type) ne 'INDEX' then output;\n"). //$NON-NLS-1$
         addSourceCode("else if dropI and upcase(type) eq 'INDEX'"); //$NON-NLS-1$

      // With a null indexToKeep every index is a candidate for deletion.
      if (indexToKeep != null)
      {
         codeSegment.addSourceCode(" and name ne "+'"'+indexToKeep+'"');
      }
      codeSegment.addSourceCode(" then output;\n"). //$NON-NLS-1$
         unIndent(). //$NON-NLS-1$
         addSourceCode("run; \n\n"); //$NON-NLS-1$
      executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, "", "");
      codeSegment.genTableDelete(COMMANDS_WORK_TABLE);
      return codeSegment;
   }


   /**
    * Runs only the commands tagged PRE1 or PRE2. After the final nodupkey sort in etls_syncCICmds,
    * deletes (PRE1) come before creates (PRE2).
    */
   public ICodeSegment syncCIPreLoad(final ICodeSegment codeSegment,
                                     final IPhysicalTable table,
                                     final boolean cOFFBefore,
                                     final boolean cONBefore,
                                     final boolean iOFFBefore,
                                     final boolean iONBefore)
   throws CodegenException, BadLibraryDefinitionException
   {
      return executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, CI_FILTER_PRELOAD, "");
   }

   /**
    * Runs only the POST1 and POST2 commands left in etls_commands by syncCISetup.
    */
   public ICodeSegment syncCIPostLoad(final ICodeSegment codeSegment,
                                     final IPhysicalTable table,
                                     final IIndex indexToKeep,
                                     final boolean cOFFBefore,
                                     final boolean cONAfter,
                                     final boolean cOFFAfter,
                                     final boolean iOFFBefore,
                                     final boolean iONAfter,
                                     final boolean iOFFAfter)
   throws CodegenException, BadLibraryDefinitionException
   {
      return executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE, CI_FILTER_POSTLOAD, "");
   }

   private void syncCIFKeys(ICodeSegment codeSegment,
                            final IPhysicalTable table,
                            final String commandTable,
                            final List foreignKeys)
   throws CodegenException, BadLibraryDefinitionException
   {

    // for code handling forign keys - could be refered to in more than one table
    final int foreignKeysSize = foreignKeys.size();
    for (int i = 0; i < foreignKeysSize; i++)
    {
        final IForeignKey key = (IForeignKey) foreignKeys.get(i);
        try
        {
            IKey partnerKey = key.loadPartnerKeyFromOMR();
            if (partnerKey == null)
            {
                // A foreign key whose partner key, or the partner key's table, cannot be loaded
                // stops code generation. There is no way to write the references clause without
                // it.
                throw new CodegenException(
                        RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"), //$NON-NLS-1$
                        table); //$NON-NLS-1$
            }

            IPhysicalTable primKeyTable = partnerKey.getTable();
            if (primKeyTable == null)
            {
                throw new CodegenException(
                        RB.getStringResource("SASType.NoPartnerKeyReference.msg.txt"), //$NON-NLS-1$
                        table); //$NON-NLS-1$
            }

            try
            {
                // An access path to the referenced table's library is generated before any foreign
                // key is written. Otherwise "ic create ... references" could not resolve that
                // libref when the generated code runs.
                codeSegment = primKeyTable.genAccessPath(codeSegment);
            }
            catch (MdException e)
            {
                throw new CodegenException(e, primKeyTable);  //$NON-NLS-1$
            }
            catch (BadLibraryDefinitionException e)
            {
                throw new CodegenException(e, primKeyTable);  //$NON-NLS-1$
            }
            catch (BadServerDefinitionException e)
            {
                throw new CodegenException(e, primKeyTable);  //$NON-NLS-1$
            }
            catch (RemoteException e)
            {
                throw new CodegenException(e, primKeyTable);  //$NON-NLS-1$
            }
            catch (ServerException e)
            {
                 throw new CodegenException(e, primKeyTable);  //$NON-NLS-1$
            }
        }
        catch (RemoteException ex)
        {
            throw new CodegenException(ex, key.getTable() );
        }
        catch (MdException ex)
        {
            throw new CodegenException(ex, key.getTable() );
        }
    }

    // process all forign keys
    if (foreignKeysSize > 0)
    {
        // "if 0 then set" never reads a row. It only gives the new variables the column lengths of
        // commandTable, and modify plus output then appends rows in place. The template table gets
        // its constraints without foreign keys (an empty list is passed at the
        // genCreateConstraints call in syncCISetup), so foreign-key recreate commands are added to
        // the model listing here instead.
        codeSegment.addSourceCode("data "+commandTable+"; \n"). //$NON-NLS-1$ //$NON-NLS-2$
        indent().addSourceCode("if 0 then set "+commandTable+"; /* sets correct column lengths */\n"). //$NON-NLS-1$ //$NON-NLS-2$
        addSourceCode("type = \"foreign key\";\n"); //$NON-NLS-1$
        for (int i = 0; i < foreignKeysSize; i++)
        {
            final IForeignKey key = (IForeignKey) foreignKeys.get(i);
            // Embedded double quotes are doubled because the command becomes a double-quoted SAS
            // string literal. For example, a name "a b"n turns into ""a b""n inside recreate =
            // "...".
            codeSegment.addSourceCode("recreate =\"").
               addSourceCode(
                       (createSingleFKey(codeSegment, key, "ic create")).replaceAll("\"", "\"\""));
            // recreate2 is copied unchanged. Foreign-key text never passes through the
            // Updatecentiles regex, so it only matches an existing key whose recreate2 is
            // identical.
            codeSegment.addSourceCode("\"; \nrecreate2=recreate;\noutput;\n");
        }
        // stop ends the step after the appended rows are written. Without it the modify loop would
        // keep reading commandTable.
        codeSegment.addSourceCode("modify "+commandTable+"; \n"); //$NON-NLS-1$ //$NON-NLS-2$
        codeSegment.addSourceCode("stop;\n").unIndent().addSourceCode("run;\n\n");
    }
        return;
    }



   public ICodeSegment genSyncCICmdsMacro(final ICodeSegment codeSegment,
                                          final IPhysicalTable table,
                                          final IIndex keepIndex,
                                          final String targetTable,
                                          final String modelTable,
                                          final String ciSelected)
   throws CodegenException
   {
      // Both helper macros expand to a do-block that writes one command row tagged with &when.
      // They must be defined before etls_syncCICmds runs, because its data step calls them in a
      // bare if/else. typeCmd is "index" or "ic", so a delete becomes "index delete name;" or "ic
      // delete name;".
      codeSegment.addSourceCode(
         "%macro etls_CIDelete(when);\n").indent(). //$NON-NLS-1$
         addSourceCode("do;\n").indent().   //$NON-NLS-1$
         addSourceCode("command=typeCmd||' delete '||trim(name)||';';\n").  //$NON-NLS-1$
         addSourceCode("when=\"&when\";\n"). //$NON-NLS-1$
         addSourceCode("output;\n").unIndent().addSourceCode("end;\n"). //$NON-NLS-1$ //$NON-NLS-2$
         unIndent().addSourceCode("%mend;\n"); //$NON-NLS-1$
      codeSegment.addSourceCode(
         "%macro etls_CICreate(when);\n").indent(). //$NON-NLS-1$
         addSourceCode("do;\n").indent().   //$NON-NLS-1$
         addSourceCode("command=recreate;\n").  //$NON-NLS-1$
         addSourceCode("when=\"&when\";\n"). //$NON-NLS-1$
         addSourceCode("output;\n").unIndent().addSourceCode("end;\n"). //$NON-NLS-1$ //$NON-NLS-2$
         unIndent().addSourceCode("%mend;\n"); //$NON-NLS-1$
      // This macro turns the two listings into a command table. Each row of &workTableOut gets a
      // "when" tag (PRE1, PRE2, POST1, POST2 or SKIP). syncCIPreLoad later runs only the PRE1/PRE2
      // rows and syncCIPostLoad only the POST1/POST2 rows, so SKIP rows are never executed.
      // ciSelected must hold four quoted values such as 'OFF' 'ON' 'ASIS' 'ASIS'. The array fills
      // row by row, so row 1 is constraints and row 2 is indexes, and column 1 is before load and
      // column 2 is after load.
      codeSegment.
         addSourceCode("%macro etls_syncCICmds(physTable=,mdlTable=,workTableOut=);\n\n").indent(). //$NON-NLS-1$
         addSourceCode("%let CISelected="+ciSelected+";  /* constrainst before/after, misc indexes before/after */ \n\n"). //$NON-NLS-1$ //$NON-NLS-2$

         addSourceCode("proc sort data=&physTable; by recreate2 name type; run;\n"). //$NON-NLS-1$
         addSourceCode("proc sort data=&mdlTable; by recreate2 name type; run;\n\n"). //$NON-NLS-1$
         addSourceCode("data &workTableOut;\n").indent(). //$NON-NLS-1$
         addSourceCode("merge &physTable(in=inExisting keep=recreate2 type name recreate IdxUnique IdxNoMiss rename=(IdxUnique=IUOld IdxNoMiss=IMOld name=nameOld))\n"). //$NON-NLS-1$
         addSourceCode("      &mdlTable(in=inToBe keep=recreate2 type name recreate IdxUnique IdxNoMiss name);\n"). //$NON-NLS-1$
         addSourceCode("by recreate2;\n"). //$NON-NLS-1$
         addSourceCode("array CISelections(2,2) $8 _temporary_ (&CISelected);\n"). //$NON-NLS-1$
         addSourceCode("keep command when typeCmd type selPtr isConstraining;\n"). //$NON-NLS-1$
         addSourceCode("length command $1000 when $6 typeCmd $5;\n"). //$NON-NLS-1$
         addSourceCode("type=upcase(type);\n"); //$NON-NLS-1$
      // selPtr picks the array row: 1 for any constraint type, 2 for an index. Rows match only on
      // recreate2, the recreate text without Updatecentiles, so an object whose definition text
      // changed is treated as one old object to delete and one new object to create.
      codeSegment.
         addSourceCode("if type='INDEX' then typeCmd='index';\n"). //$NON-NLS-1$
         addSourceCode("else typeCmd='ic';\n"). //$NON-NLS-1$
         addSourceCode("if not inToBe then\n"). //$NON-NLS-1$
         addSourceCode("do;\n").indent(). //$NON-NLS-1$
         addSourceCode("IdxUnique=IUOld;\n"). //$NON-NLS-1$
         addSourceCode("IdxNoMiss=IMOld;\n"). //$NON-NLS-1$
         addSourceCode("name=nameOld;\n").unIndent(). //$NON-NLS-1$
         addSourceCode("end;\n"). //$NON-NLS-1$
         addSourceCode("if type='INDEX' then isConstraining=0;\n"). //$NON-NLS-1$
         addSourceCode("else isConstraining=1;\n"). //$NON-NLS-1$
         addSourceCode("if isConstraining then selPtr=1;\n"). //$NON-NLS-1$
         addSourceCode("else selPtr=2;\n"). //$NON-NLS-1$
         addSourceCode("/* Identify matches */\n"). //$NON-NLS-1$
         addSourceCode("if inExisting and inToBe and \n"). //$NON-NLS-1$
         addSourceCode("   ((type ne 'INDEX') or (type='INDEX' and nameOld eq name)) then\n"). //$NON-NLS-1$
         addSourceCode("do;\n").indent(). //$NON-NLS-1$
         addSourceCode("if CISelections(selPtr,1) in ('OFF') then %etls_CIDelete(PRE1)\n"). //$NON-NLS-1$
         addSourceCode("else /* on,asis */ %etls_CICreate(SKIP);\n"). //$NON-NLS-1$
         addSourceCode("if CISelections(selPtr,2) in ('OFF') and not (CISelections(selPtr,1) in ('OFF')) then %etls_CIDelete(POST1)\n"). //$NON-NLS-1$
         addSourceCode("else if CISelections(selPtr,2) in ('ON') and CISelections(selPtr,1)='OFF' then %etls_CICreate(POST2)\n"). //$NON-NLS-1$
         addSourceCode("else /* asis */ %etls_CICreate(SKIP);\n"). //$NON-NLS-1$
         addSourceCode("return;\n").unIndent(). //$NON-NLS-1$
         addSourceCode("end;\n"). //$NON-NLS-1$
         addSourceCode("/* For those that didn't match... clean out any no longer defined... */\n"). //$NON-NLS-1$
         addSourceCode("/* unless user doesn't want anything changed.                        */\n"). //$NON-NLS-1$
         addSourceCode("if inExisting then\n"). //$NON-NLS-1$
         addSourceCode("do;\n").indent(). //$NON-NLS-1$
         addSourceCode("if CISelections(selPtr,1) in('ASIS') and CISelections(selPtr,2) in('ASIS') then %etls_CICreate(SKIP)\n"). //$NON-NLS-1$
         addSourceCode("else do; \n").indent(). //$NON-NLS-1$
         addSourceCode("if CISelections(1,1)='ASIS' and CISelections(2,1)='ASIS' then %etls_CIDelete(POST1) \n"). //$NON-NLS-1$
         addSourceCode("else %etls_CIDelete(PRE1) \n").unIndent(). //$NON-NLS-1$
         addSourceCode("end; \n").unIndent(). //$NON-NLS-1$
         addSourceCode("end;\n"). //$NON-NLS-1$
         addSourceCode("/* Add any not yet defined (or name changed)... */\n"). //$NON-NLS-1$
         addSourceCode("if inToBe then\n"). //$NON-NLS-1$
         addSourceCode("do;\n").indent(). //$NON-NLS-1$
         addSourceCode("if CISelections(selPtr,1) in('ON') then %etls_CICreate(PRE2)\n"). //$NON-NLS-1$
         addSourceCode("else /* off,asis */ %etls_CICreate(SKIP)\n"). //$NON-NLS-1$
         addSourceCode("if CISelections(selPtr,2) in('ON') and not (CISelections(selPtr,1) in('ON')) then %etls_CICreate(POST2)\n"). //$NON-NLS-1$
         addSourceCode("else if CISelections(selPtr,2) in ('OFF') and CISelections(selPtr,1) in ('ON') then %etls_CIDelete(POST2)\n"). //$NON-NLS-1$
         addSourceCode("else /* asis */ %etls_CICreate(SKIP)\n").unIndent(). //$NON-NLS-1$
         addSourceCode("end;\n").unIndent(). //$NON-NLS-1$
         addSourceCode("run;\n\n").genRCSetCall("&syserr"). //$NON-NLS-1$
         addSourceCode("proc sort data=&workTableOut nodupkey; by when isconstraining command; run;\n").unIndent(). //$NON-NLS-1$
         addSourceCode("%mend etls_syncCICmds;\n"); //$NON-NLS-1$
      return codeSegment;
   }

   /**
    * Returns the first physical index that matches the key exactly, or null when none does.
    */
   public IIndex getIndexUsedInUniqueKey(final IPhysicalTable table,
                                         final IKey uniqKey)
   throws CodegenException
   {
      // get any physical table index which exactly matches that of the provided key
      List indexList = table.getIndexesList();
      for (int i = 0; i < indexList.size(); i++)
      {
         IIndex index = (IIndex) indexList.get(i);
         if (table.indexMatchesUniqueKey(index, uniqKey))
         {
            return index;
         }
      }
      return null;
   }

   protected String getIndexTableOptions()
   {
      return "";  //Nothing
   }
   /**
    * This method returns the column name to be used on SAS Indexes.
    */
   public String getIndexColumnName(final ICodeSegment codeSegment, final IColumn column)
   throws CodegenException
   {
      // An empty or null column name stops generation, because an index cannot be created without
      // one.
      String colname = DBMSNamesUtil.getQuotedColumnName(column, codeSegment.isQuoting(), false);
      if (colname == null || colname.length() == 0)
      {
         throw new CodegenException(RB.getStringResource(
            "BaseDBMSType.NoColumnName.msg.txt"), //$NON-NLS-1$
            column);
      }
      return colname;
   }
   
   /**
    * A call execute queue of the form "proc datasets ...; modify ...;", then each row's command,
    * then "; quit;". An empty command table, or a filter that matches no rows, runs zero
    * iterations, so no procedure is generated at all. An empty tableName means the table's own
    * quoted full name is used.
    */
   private ICodeSegment executeProcDatasetsCmds(final ICodeSegment codeSegment,
                                      final IPhysicalTable table,
                                      final String commandFile,
                                      final String filter,
                                      String tableName)
   throws CodegenException, BadLibraryDefinitionException
   {
      if (tableName.equals(""))
         tableName = table.getFullNameQuotedAsNeeded(codeSegment);
      codeSegment.addSourceCode("data _null_;\n").indent(). //$NON-NLS-1$
         addSourceCode("set "+commandFile); //$NON-NLS-1$
      if (!filter.equals(""))
         codeSegment.addSourceCode("(where=("+filter+"))");  
      // eof flags the last row read through the where filter, so the quit is queued after the last
      // command that is actually executed, not after the last row in the file.
      codeSegment.addSourceCode( " end=eof;\n"). //$NON-NLS-1$
      addSourceCode("if _n_=1 then \n").indent(). //$NON-NLS-1$
      addSourceCode("call execute("). //$NON-NLS-1$
         addSourceCode('\''+"proc datasets nolist lib="+ //$NON-NLS-1$
         DBMSNamesUtil.getLibrefPart(tableName)+";"+"modify "+
         DBMSNamesUtil.getTableNamePart(tableName)+
         table.getTableOptions(true)+";'"+");\n").unIndent().addSourceCode("call execute(command);\n"). //$NON-NLS-1$ //$NON-NLS-2$
         addSourceCode("if eof then call execute('; quit;');\n").unIndent(). //$NON-NLS-1$
         addSourceCode("run;\n").genRCSetCall("&syserr"); //$NON-NLS-1$ //$NON-NLS-2$
      return codeSegment;
   }

   public StringBuffer getConnect(ICodeSegment codeSegment, IPhysicalTable table) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException 
   {
       return null;
   }

   // Does this DBMS support passthrough?
   public boolean getPassThroughSupport()
   {
	   return false;
   }

   // Generate additional code to begin a passthrough select statement. 
   // used in ColumnUsage exposure definition if "include all columns" passthrough is selected.
   public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException
   {
	   return codeSegment; // nothing specific to a sascontrol table
   }

   // Generate additional code to begin a passthrough select statement for a column subset. 
   // used in ColumnUsage exposure definition if "include all columns" passthrough is selected.
   public ICodeSegment genBeginSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table, StringBuffer columnCode) throws CodegenException
   {
	   return codeSegment; // nothing specific to a sascontrol table
   }

   // Generate additional code to end a passthrough select statement. 
   // used in ColumnUsage exposure definition if "include all columns" passthrough is selected.
   public ICodeSegment genEndSelectAllFromConnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException
   {
	   return codeSegment; // nothing specific to a sascontrol table
   }

   // Generate additional code to terminate the PassThrough.
   // used in ColumnUsage exposure definition if "include all columns" passthrough is selected.
   public ICodeSegment genDisconnect(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException
   {
	   return codeSegment; // nothing specific to a sascontrol table
   }
   
  /**
   * Generate additional code to begin a command (such as SQL)
   * @param codeSegment - the code segment to code gen
   * @param table - the main table involved
   * @param prefix - any prefix to add if you want to add indenting or such... 
   * @return ICodeSegment - a code segment which may need more code added
   */
  public ICodeSegment genExecuteBegin(final ICodeSegment codeSegment, 
                                        final IPhysicalTable table, 
                                        final String prefix)
  {
    return codeSegment;
  }

  /**
   * Generate additional code to end a command (such as SQL)
   * @param codeSegment - the code segment to code gen
   * @param table - the main table involved
   * @param prefix - any prefix to add if you want to add indenting or such... 
   * @throws com.ralnoro.etl.models.job.impl.CodegenException 
   * @return ICodeSegment - a code segment which may need more code added
   */
  public ICodeSegment genExecuteEnd(final ICodeSegment codeSegment, 
                                      final IPhysicalTable table, 
                                      final String prefix)
  throws CodegenException
  {
    codeSegment.addSourceCode(prefix+"; \n"); //$NON-NLS-1$
    return codeSegment;
  }
  
  /**
   * An optional method used to get the tables label (description).
   * @param table
   *
   */
  public String getDataTableLabel(final IPhysicalTable table)
  {
    String vdesc = null;
    vdesc = table.getDescription();
    // Never returns null; a missing or blank description becomes "".
    if (vdesc == null || vdesc.trim().length() == 0)
       vdesc = "";
    return vdesc;
  }
  
  /**
   * The generated code to establish a Libname connection.
   * When dealing creating a generic code segment, this method should
   * generate code to connection to the tables library
   * *without resetting the current libname*.
   * <p>
   * When building code for a specific server, a libname
   * may or may not need code - it depends on the server design
   * for libname processing when you are not reseting the current setting.
   * @param codeSegment
   * @param table
   * @param resetLibname - generate code to declare the current set
   * @throws com.ralnoro.etl.models.job.impl.CodegenException 
   * @throws BadLibraryDefinitionException
   */
  public ICodeSegment genLibname(final ICodeSegment codeSegment, 
                                 final IPhysicalTable table,
                                 final boolean resetLibname)
  throws CodegenException, BadLibraryDefinitionException
  {
    return codeSegment;
  }
  
  public String getDBNULL(final ICodeSegment codeSegment, final IPhysicalTable table)
  throws CodegenException
  {
     return "";  //Nothing to do with substr compare
  }

  
  /** Drop the constraints for the  given table.
    * @param codeSegment - the code segment to code gen
    * @param table - the table whose constraints are dropped
    * @throws com.ralnoro.etl.models.job.impl.CodegenException
    * @throws BadLibraryDefinitionException
    */
  public ICodeSegment dropConstraints(final ICodeSegment codeSegment,
                                      final IPhysicalTable table)
  throws CodegenException, BadLibraryDefinitionException
  {
    final List foreignKeys = table.getForeignKeysList();
    final List uniqueKeys = table.getKeysList();
    final List notNullColumnsList = Arrays.asList(getNotNullCols(table));
    // Nothing is generated when the table has no NOT NULL columns, foreign keys or keys. Otherwise
    // every constraint is deleted at once with _all_.
    if (!notNullColumnsList.isEmpty() ||
        !foreignKeys.isEmpty() ||
        !uniqueKeys.isEmpty())
    {
      final String tabname = table.getFullNameQuotedAsNeeded(codeSegment);
      final String libname = DBMSNamesUtil.getLibrefPart(tabname);
      final String tableName = DBMSNamesUtil.getTableNamePart(tabname);
      codeSegment.addSectionComment(RB.getStringResource(
         "BaseDBMSType.DropConstraint.msg.notrans")); //$NON-NLS-1$
      codeSegment.genPercentPutStatement(
         RB.getStringResource("BaseDBMSType.DropConstraint.note.sasmacro.notrans")); //$NON-NLS-1$
      codeSegment.addSourceCode("proc datasets library=").addSourceCode(libname). //$NON-NLS-1$
            addSourceCode(" nolist;\n"); //$NON-NLS-1$
      codeSegment.indent().addSourceCode("modify ").addSourceCode(tableName). //$NON-NLS-1$
            addSourceCode(table.getTableOptions(true)).
            addSourceCode(";\n").indent(); //$NON-NLS-1$
      codeSegment.addSourceCode("ic delete _all_;\n"); //$NON-NLS-1$
      codeSegment.unIndent().unIndent();
      codeSegment.addSourceCode("quit;\n\n"); //$NON-NLS-1$
      codeSegment.genRCSetCall("&syserr"); //$NON-NLS-1$
    }
    return codeSegment;
  }
  
  /**
   * Writes only the SQL delete statement, without proc sql or quit, so it must be placed inside a
   * proc sql block. A missing table name stops generation.
   */
  public ICodeSegment genDeleteAll(final ICodeSegment codeSegment, 
                                   final IPhysicalTable table)
  throws CodegenException, BadLibraryDefinitionException
  {
      final String tableName = table.getFullNameQuotedAsNeeded(codeSegment);
      if (tableName == null || tableName.length() == 0)
         throw new CodegenException(RB.getStringResource(
            "BaseDBMSType.NoTableReference.msg.txt"), //$NON-NLS-1$
            table);

      codeSegment.addSourceCode("delete * from "+ //$NON-NLS-1$
         tableName+table.getTableOptions(true)+" \n"); //$NON-NLS-1$
      return codeSegment;
  }
   
  public ICodeSegment genGetNumRows(final ICodeSegment codeSegment,
                                    final String tableName,
                                    final String tableOptions,
                                    final String macroVariable)
  {
    return codeSegment.genGetNumRows(tableName, tableOptions, macroVariable, true);
  }

  
  /** Return the string that is preferred when prompting for a replace option
    * for a destination table.
    */
  public String getPreferredReplaceType()
  {
    return "EntireTable"; //$NON-NLS-1$
  }

    public IPromptModelCollection getTableOptionCollection(final IModel model,
                                                           final IPhysicalTable table)
        throws IOException, ParserConfigurationException, SAXException, FileNotFoundException,
               RemoteException, MdException, ServerConnectionException, ServiceException
    {
        final BasePromptModel optionModel = new BasePromptModel(model, table);
        // The option prompts come from a resource resolved relative to this class's package.
        optionModel.setPromptGroup(
           optionModel.createPromptGroup(getClass().getResource("res/Options_SASTable_Template.xml"))); //$NON-NLS-1$
        optionModel.setUsePropertySet(false);
        optionModel.setSetRole(""); //$NON-NLS-1$
        final BasePromptModelCollection collection = new BasePromptModelCollection();
        collection.addModel(optionModel, "table_options_sas_win", //$NON-NLS-1$
           RB.getStringResource("BaseDBMSType.Options.title.txt")); //$NON-NLS-1$
        // Option values are saved as strings.
        collection.setSaveValuesAsStrings(true);
        return collection;
    }


   public ICodeSegment genReplaceEntireTable(final ICodeSegment codeSegment,
                                             final IPhysicalTable table,
                                             final boolean bConstraintEnabled,
                                             final boolean bCreateConstraints,
                                             final boolean bCreateIndexes,
                                             final String dataTableOptions,
                                             final boolean bRecreateConstraintsASIS,
                                             final ITransform callingTransform)
      throws CodegenException, BadLibraryDefinitionException
   {
      //If the table exists, perform replace option on it
      codeSegment.addSourceCode("%if &etls_tableExist %then \n").  // Does the table already exist?
         addSourceCode("%do;").addCommentLine("table exists").indent();

      // In ASIS mode the existing constraints are kept and only the rows are emptied. Otherwise
      // the table is dropped and rebuilt from metadata.
      if (bRecreateConstraintsASIS)
      {
         // preserve constraints and empty the table
         replaceTableSimulateTruncate(codeSegment, table, bConstraintEnabled, callingTransform);
      }
      else
      {
        // this version drop constraints, delete table and then create proper table/indexes & constraints
        replaceTableSimple(codeSegment, table, bConstraintEnabled, bCreateConstraints, bCreateIndexes, dataTableOptions, callingTransform);
      }
      genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", callingTransform, table);
      // The create call follows the %end, so it runs whether or not the table existed. It is
      // expected to handle both an emptied table and a dropped one.
      codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("table exists").addSourceCode("\n");
      // now either the table is empty - with any constraints needed or the table was dropped...
      create(codeSegment, table, true, bCreateConstraints, bCreateIndexes, true,
         dataTableOptions, callingTransform);

      return codeSegment;
   }

	public ICodeSegment replaceTableSimulateTruncate(final ICodeSegment codeSegment,
																	 final IPhysicalTable table,
																	 final boolean constraintEnabled,
																	 final ITransform callingTransform)
      throws CodegenException, BadLibraryDefinitionException
   {
	  String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);

     codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_C "); //$NON-NLS-1$  //$NON-NLS-2$
     // create table to hold list of existing indexes and constraints
     codeSegment.addSourceCode("%let "+HAS_PREEXISTING_CONSTRAINTS_MVAR+"=0; \n");
     // Passing true gives the listing a recreate2 column. The referential flag is preset to 0 by
     // the macro and set to 1 if any REFERENTIAL row is found.
     genCIContentsMacro(codeSegment, table, true,
        HAS_REFERENTIAL_CONSTRAINTS_MVAR, ""); //$NON-NLS-1$
     codeSegment.addSourceCode("\n").addSourceCode("%etls_CIContents(table="). //$NON-NLS-1$ //$NON-NLS-2$
           addSourceCode(fullTableName).addSourceCode(", workTableOut="). //$NON-NLS-1$
           addSourceCode(COMMANDS_WORK_TABLE).addSourceCode(", inDSOptions="). //$NON-NLS-1$
           addSourceCode(table.getTableOptions(true)).
           addSourceCode(");\n\n"); //$NON-NLS-1$

     // keep the commands needed to reapply all preexisting constraints (not indexes)
      codeSegment.addSourceCode("data "+COMMANDS_WORK_TABLE+"_C;\n"). //$NON-NLS-1$ //$NON-NLS-2$
        indent().
        addSourceCode("set "+COMMANDS_WORK_TABLE+"; \n"); //$NON-NLS-1$ //$NON-NLS-2$
     // Only constraint rows are kept. Recreating the table through set and stop removes all
     // indexes, and indexes are rebuilt separately below only when they are ON before load.
     codeSegment.addCommentLine(RB.getStringResource(
        "BaseDBMSType.CommandsForReapplyingConstraints.msg.notrans")). //$NON-NLS-1$
        addSourceCode("if upcase(type) ne 'INDEX' then \n"). //$NON-NLS-1$
        addSourceCode("do; \n").indent(). //$NON-NLS-1$
        addSourceCode("command=recreate;\n"). //$NON-NLS-1$
        addSourceCode("output "+COMMANDS_WORK_TABLE+"_C; \n"). //$NON-NLS-1$  //$NON-NLS-2$
        addSourceCode("call symput('"+HAS_PREEXISTING_CONSTRAINTS_MVAR+"','1'); \n"). //$NON-NLS-1$  
        unIndent().
        addSourceCode("end; \n"); //$NON-NLS-1$
     codeSegment.unIndent().addSourceCode("run; \n\n"); 

     // other tables have referential constraints on this table: only delete the rows
     codeSegment.addSourceCode("%if &"+HAS_REFERENTIAL_CONSTRAINTS_MVAR+" %then \n"); //has referential constraints
     codeSegment.addSourceCode("%do; ").addCommentLine("has referential constraints").addSourceCode("\n").indent();
     // callingTransform must be a TableLoaderTransformModel, because the cast fails for any other
     // transform. When indexes are OFF before load they are dropped here, so the row deletion that
     // follows does not update them.
     if (((TableLoaderTransformModel)callingTransform).getIndexBeforeValue().equals("OFF"))
     {
        // indexes are turned off before loading, so drop them before deleting the rows
    	 dropIndexes(codeSegment, table, null);
     } 
     // Other tables reference this one, so it cannot be dropped and recreated. The rows are
     // removed with an SQL delete, which only marks them deleted.
     genDeleteRowsDueToReferentialConstraints(codeSegment, table);
     genCodeConditionCheck(codeSegment, "DIS_CTABLEDROPPED", callingTransform, table);
     codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("has referential constraints"); //has referential constraints
     // no referential constraints on other tables
     codeSegment.addSourceCode("%else\n"). 
                 addSourceCode("%do; ").addCommentLine("okay - no referential constraints").addSourceCode("\n").indent();
     // drop constraints and recreate the table without rows
     genDropWithStop(codeSegment, table, "&"+HAS_PREEXISTING_CONSTRAINTS_MVAR);
     // recreate any preexisting constraints
     // this should have no effect if none exist
     codeSegment.addSourceCode("%if &"+HAS_PREEXISTING_CONSTRAINTS_MVAR+" %then \n").
                 addSourceCode("%do; ").addCommentLine("recreating preexisting constraints").addSourceCode("\n").indent().
                 addCommentLine(RB.getStringResource(
                    "BaseDBMSType.ReapplyConstraints.msg.notrans")); //$NON-NLS-1$
      // Reapplies the saved constraints after the table was recreated empty. This runs only when
      // the _C listing had at least one row.
      executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE+"_C", "", ""); 
      codeSegment.genTableDelete(COMMANDS_WORK_TABLE+"_C").unIndent(). //$NON-NLS-1$ //$NON-NLS-2$ 
            addSourceCode("%end; ").addCommentLine("recreating preexisting constraints"); //$NON-NLS-1$ 
      // recreate indexes when they are turned on before loading
     if (((TableLoaderTransformModel)callingTransform).getIndexBeforeValue().equals("ON")) 
     {
 	    codeSegment.addSourceCode("\n");
        // Passing a null list makes createIndexes2 compute the indexes to create from the table's
        // metadata.
        createIndexes2(codeSegment, table, null, "");
     }
     codeSegment.unIndent().addSourceCode("%end; ").addCommentLine("okay - no referential constraints").addSourceCode("\n"); //no referential constraints

     return codeSegment;
   }

	/**
	 * Drops and rebuilds the table. If other tables reference it, only a warning is written, and
	 * the drop below still runs.
	 */
	public ICodeSegment replaceTableSimple(final ICodeSegment codeSegment,
                                          final IPhysicalTable table,
                                          final boolean constraintEnabled,
                                          final boolean createConstraints,
                                          final boolean createIndexes,
                                          final String dataTableOptions,
                                          final ITransform callingTransform)
	throws CodegenException, BadLibraryDefinitionException
	{
	   String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
      codeSegment.addSourceCode("%let "+HAS_PREEXISTING_CONSTRAINTS_MVAR+"=0; \n\n");

	   codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_F"); //$NON-NLS-1$  //$NON-NLS-2$
      // create table to hold list of existing indexes and constraints
      genCIContentsMacro(codeSegment, table, false,
         HAS_REFERENTIAL_CONSTRAINTS_MVAR, "WARNING%QUOTE(:)"); //$NON-NLS-1$

      codeSegment.addSourceCode("\n").addSourceCode("%etls_CIContents(table="). //$NON-NLS-1$ //$NON-NLS-2$
            addSourceCode(fullTableName).addSourceCode(", workTableOut="). //$NON-NLS-1$
            addSourceCode(COMMANDS_WORK_TABLE).addSourceCode(", inDSOptions="). //$NON-NLS-1$
            addSourceCode(table.getTableOptions(true)).
            addSourceCode(");\n\n"); //$NON-NLS-1$

      // when foreign keys of other tables reference this table, only warn that replacing will fail
      codeSegment.addSourceCode("%if &"+HAS_REFERENTIAL_CONSTRAINTS_MVAR+" %then \n").indent().
        addSourceCode("%put WARNING%QUOTE(:) Replacing entire table will fail. Consider an alternate load technique or revising constraints.; \n").unIndent().
        addSourceCode("%else \n").
        addSourceCode("%do; ").addCommentLine("okay - remove foreign keys").addSourceCode("\n").indent();

      // remove the foreign keys of this table
      codeSegment.addSourceCode("data "+COMMANDS_WORK_TABLE+"_F; \n").indent(). //$NON-NLS-1$
         addSourceCode("set "+COMMANDS_WORK_TABLE+"; \n"). //$NON-NLS-1$
         addSourceCode("if upcase(type)=\"FOREIGN KEY\" then \n"). //$NON-NLS-1$ //$NON-NLS-2$
         addSourceCode("do; \n").indent(). //$NON-NLS-1$
         addSourceCode("command='ic delete '||trim(name)||';';\n"). //$NON-NLS-1$
         addSourceCode("output "+COMMANDS_WORK_TABLE+"_F; \n").unIndent().          //$NON-NLS-1$
         addSourceCode("end; \n"); //$NON-NLS-1$
      // Foreign keys owned by this table are deleted first, before the table itself is dropped.
      codeSegment.unIndent().addSourceCode("run; \n\n");  //$NON-NLS-1$
      codeSegment.genPercentPutStatement(
         RB.getStringResource("BaseDBMSType.DeleteFKeys.note.sasmacro.notrans")); //$NON-NLS-1$
      executeProcDatasetsCmds(codeSegment, table, COMMANDS_WORK_TABLE + "_F", "", ""); //$NON-NLS-1$ //$NON-NLS-2$
      codeSegment.unIndent().unIndent(). 
            addSourceCode("%end; ").addCommentLine("okay - remove foreign keys").addSourceCode("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      codeSegment.genTableDelete(COMMANDS_WORK_TABLE + " " + COMMANDS_WORK_TABLE + "_F");  //$NON-NLS-1$  //$NON-NLS-2$
      // remove remaining constraints and table
      drop(codeSegment, table, true);

      return codeSegment;
	}
   

  /** Generates code to make the table empty.
    *
    * @param codeSegment - the code segment to code gen
    * @param table - the table to empty
    * @throws com.ralnoro.etl.models.job.impl.CodegenException
    * @throws BadLibraryDefinitionException
    */
   public ICodeSegment truncate(final ICodeSegment codeSegment,
                                final IPhysicalTable table)
   throws CodegenException, BadLibraryDefinitionException
   {
      codeSegment.addSectionComment(
         RB.getStringResource("BaseDBMSType.Truncate.msg.notrans")); //$NON-NLS-1$

      codeSegment.genPercentPutStatement(
         RB.getStringResource("BaseDBMSType.Truncate.note.sasmacro.notrans")); //$NON-NLS-1$

      final String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
      final String tableName = DBMSNamesUtil.getTableNamePart(fullTableName);
      final String libRef = DBMSNamesUtil.getLibrefPart(fullTableName);
      final String constraintTableName = "work.etls_constraints";

      codeSegment.addCommentLine("get the constraints" + " from the table") //$NON-NLS-1$
			.addSourceCode("proc contents data = " + fullTableName //$NON-NLS-1$
			+ table.getTableOptions(true) + "\n") //$NON-NLS-1$
			.addSourceCode("              out2 = " + constraintTableName //$NON-NLS-1$
			+ " \n") //$NON-NLS-1$
			.addSourceCode("              noprint; \n").addSourceCode("run;\n\n"); //$NON-NLS-1$ //$NON-NLS-2$

      codeSegment.addCommentLine("get the number of constraints (number of rows)");
      // etls_hasRows is nonzero when the out2 listing has at least one row, meaning the table has
      // any index or constraint.
      codeSegment.genGetNumRows(constraintTableName, null, "etls_hasRows", false, "1"); //$NON-NLS-1$
      codeSegment.addSourceCode("%let ").addSourceCode("etls_numICOwned"). //$NON-NLS-1$ //$NON-NLS-2$
            addSourceCode(" = 0;\n"); //$NON-NLS-1$
      // etls_primaryKey becomes YES only when a REFERENTIAL row exists. It stays NO if the table
      // has no indexes or constraints, because then this block does not run.
      codeSegment.addSourceCode("%let etls_primaryKey = NO; \n\n"). //$NON-NLS-1$
            addSourceCode("%if &etls_hasRows %then  \n").addSourceCode("%do;  ").  //$NON-NLS-1$ //$NON-NLS-2$
            addCommentLine("table has constraints").addSourceCode("\n").indent(). //$NON-NLS-1$ 
            addCommentLine("determine if the indexes are owned by any integrity constraint(s)"). //$NON-NLS-1$
            addSourceCode("proc sql noprint;\n").indent(). //$NON-NLS-1$
            addSourceCode("select count(*) into :etls_numICOwned \n").indent(). //$NON-NLS-1$
            addSourceCode(" from ").addSourceCode(constraintTableName). //$NON-NLS-1$
            addSourceCode(" where ICOwn = 'YES';\n").unIndent().unIndent(). //$NON-NLS-1$
            addSourceCode("quit;\n\n").addCommentLine( //$NON-NLS-1$
            "determine if another table has a foreign key that points to this table"). //$NON-NLS-1$
            addSourceCode("data " + constraintTableName + "; \n").indent(). //$NON-NLS-1$ //$NON-NLS-2$
            addSourceCode("set " + constraintTableName + "; \n"). //$NON-NLS-1$ //$NON-NLS-2$
            addSourceCode("type = upcase(type); \n"). //$NON-NLS-1$
            addSourceCode("if (type eq \"REFERENTIAL\") then \n"). //$NON-NLS-1$
            addSourceCode("do; \n").indent(). //$NON-NLS-1$
            addSourceCode("call symput(\"etls_primaryKey\", "). //$NON-NLS-1$
            addSourceCode("\"YES\"); \n"). //$NON-NLS-1$
            addSourceCode("stop; \n").unIndent().addSourceCode("end; \n\n"). //$NON-NLS-1$ //$NON-NLS-2$
            addCommentLine( //$NON-NLS-1$
            "delete any indexes that are created by another constraint"). //$NON-NLS-1$
            addSourceCode("if (type eq \"INDEX\" and ICOwn eq "). //$NON-NLS-1$
            addSourceCode("\"YES\") then \n").indent(). //$NON-NLS-1$
            addSourceCode("delete; \n").unIndent().unIndent(). //$NON-NLS-1$
            addSourceCode("run; \n\n").unIndent().addSourceCode("%end; "). //$NON-NLS-1$ //$NON-NLS-2$
            addCommentLine("table has constraints").addSourceCode("\n"). //$NON-NLS-1$
            addSourceCode("%if (&etls_primaryKey eq YES) %then \n"). //$NON-NLS-1$
            addSourceCode("%do;  ").addCommentLine( //$NON-NLS-1$
            "table has primary key and referential constraints"). //$NON-NLS-1$
            addSourceCode("\n").indent(); //$NON-NLS-1$
      // A REFERENTIAL row means another table's foreign key points here. The table cannot be
      // recreated, so rows are deleted in place.
      genDeleteRowsDueToReferentialConstraints(codeSegment, table);
      codeSegment.unIndent().addSourceCode("%end; "). //$NON-NLS-1$
            addCommentLine( //$NON-NLS-1$
            "table has primary key and referential constraints"). //$NON-NLS-1$
            addSourceCode("\n"). //$NON-NLS-1$
            addSourceCode("%else \n").addSourceCode("%do;  ").addCommentLine( //$NON-NLS-1$ //$NON-NLS-2$
            "table does not have a " + "primary key and referential constraints").addSourceCode( //$NON-NLS-1$ //$NON-NLS-2$
            "\n").indent(); //$NON-NLS-1$
      // Constraints are deleted before the table is recreated only when at least one index is
      // owned by a constraint.
      genDropWithStop(codeSegment, table,"&etls_numICOwned gt 0"); //$NON-NLS-1$
      // Every remaining listing row is replayed, including indexes not owned by a constraint.
      // Constraint-owned indexes were removed above and come back with their constraints.
      codeSegment.addSourceCode("%if &etls_hasRows %then \n"). //$NON-NLS-1$
            addSourceCode("%do;  ").addCommentLine("table has constraints").addSourceCode( //$NON-NLS-1$ //$NON-NLS-2$
            "\n").indent().addCommentLine("Recreate the constraints on the table"). //$NON-NLS-1$ 
            addSourceCode("data _null_; \n\n").indent(). //$NON-NLS-1$
            addSourceCode("set " + constraintTableName + " end=eof; \n\n"). //$NON-NLS-1$ //$NON-NLS-2$
            addSourceCode("if _n_ eq 1 then \n").addSourceCode("do; \n\n"). //$NON-NLS-1$
            indent().addSourceCode("call execute(\"proc datasets lib = " + //$NON-NLS-1$
            libRef + " nolist;\"); \n").addSourceCode("call execute('   modify " +  //$NON-NLS-1$
            tableName + table.getTableOptions(true) + ";');" + //$NON-NLS-1$
            " \n").unIndent().addSourceCode("end; \n\n").addSourceCode( //$NON-NLS-1$
            "call execute(\"      \" || recreate); \n\n").addSourceCode( //$NON-NLS-1$
            "if eof then \n").indent().addSourceCode("call execute(\"quit;\"); \n\n"). //$NON-NLS-1$ //$NON-NLS-2$
            unIndent().unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr"). //$NON-NLS-1$ 
            unIndent().addSourceCode("%end; ").addCommentLine( //$NON-NLS-1$
            "table has constraints").addSourceCode("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      codeSegment.unIndent().addSourceCode("%end; "). //$NON-NLS-1$
            addCommentLine( //$NON-NLS-1$
            "table does not have a primary key and referential constraints"). //$NON-NLS-1$
            addSourceCode("\n"). //$NON-NLS-1$
            genTableDelete(constraintTableName);
      return codeSegment;
   }

   /**
    * Generate code to delete all constraints (when the condition holds) and
    * recreate the table without rows.
    */
   // hasConstraintCondition is the macro condition that decides whether
   // the constraints are deleted first
   private ICodeSegment genDropWithStop(final ICodeSegment codeSegment,
                                         final IPhysicalTable table,
                                         final String hasConstraintCondition) 
   throws CodegenException, BadLibraryDefinitionException
   {
      String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
      // The delete is wrapped in %if (hasConstraintCondition), so the caller passes a macro
      // expression. For example, "&etls_numICOwned gt 0" deletes only when that count is above
      // zero.
      genDeleteAllConstraints(codeSegment, table, hasConstraintCondition);
      String tableDSOptions = table.getTableOptions(true);
      // set followed by stop writes zero rows but keeps the column attributes. Indexes and
      // constraints do not survive, which is why callers reapply them.
      codeSegment.addCommentLine("Recreate table to physically delete all the records from the table."). //$NON-NLS-1$ //$NON-NLS-2$
         addCommentLine(
         "Note: Any" +" revised metadata for the table columns is being ignored."). //$NON-NLS-1$
         addSourceCode("data " + fullTableName + tableDSOptions + "; \n").indent(). //$NON-NLS-1$
         addSourceCode("set " + fullTableName + tableDSOptions + "; \n"). //$NON-NLS-1$ 
         addSourceCode("stop; \n").unIndent().addSourceCode("run; \n\n").genRCSetCall("&syserr"); //$NON-NLS-1$ //$NON-NLS-2$

      return codeSegment;
   }  
   
   // hasConstraintCondition is the macro condition that decides whether
   // the constraints are deleted
   private ICodeSegment genDeleteAllConstraints(final ICodeSegment codeSegment,
                                         final IPhysicalTable table,
                                         final String hasConstraintCondition) 
   throws CodegenException, BadLibraryDefinitionException
   {
	   String fullTableName = table.getFullNameQuotedAsNeeded(codeSegment);
	   String tableName = DBMSNamesUtil.getTableNamePart(fullTableName);
	   String libRef = DBMSNamesUtil.getLibrefPart(fullTableName);
      // The condition goes inside parentheses as given, so it must be a valid macro %if
      // expression.
      codeSegment.addSourceCode("%if ("
           + hasConstraintCondition + ") %then\n").addSourceCode("%do;  ").addCommentLine( //$NON-NLS-1$ //$NON-NLS-2$
            "table has constraints").addSourceCode("\n").indent(); //$NON-NLS-1$ //$NON-NLS-2$

     codeSegment.addCommentLine("delete the constraints" + " from the table") //$NON-NLS-1$ //$NON-NLS-2$
           .addSourceCode("proc datasets lib = " + libRef + " nolist; \n").indent() //$NON-NLS-1$ //$NON-NLS-2$
           .addSourceCode("modify " + tableName + table.getTableOptions(true) + "; \n").indent() //$NON-NLS-1$ //$NON-NLS-2$
           .addSourceCode("ic delete _all_; \n").unIndent().unIndent().addSourceCode("quit; \n\n").unIndent() //$NON-NLS-1$ //$NON-NLS-2$
           .addSourceCode("%end; ").addCommentLine("table has constraints").addSourceCode("\n"); //$NON-NLS-1$ //$NON-NLS-2$
      return codeSegment;
   }
   
	private ICodeSegment genDeleteRowsDueToReferentialConstraints(final ICodeSegment codeSegment,
                                         final IPhysicalTable target)
	throws CodegenException, BadLibraryDefinitionException
	{
        final String warningMessage = "Target table cannot be replaced.  It was found to have referential integrity constraint(s). \nAn attempt will be made to remove all rows. This procedure may fail if the \nconstraints are violated.  Note that if the procedure is successful, the rows \nwill only be logically deleted, not physically deleted.";
        // The warning is split into pieces of at most 80 characters. Each piece becomes its own
        // quoted item after the "WARNING:" prefix in one put statement.
        final List warnList = codeSegment.splitString(warningMessage, 80, false);
        StringBuffer warningBuffer = new StringBuffer();
        for (int i = 0; i < warnList.size(); i++)
        {
          warningBuffer.append("\n    \" ").append((String)warnList.get(i)).append("\"");
        }
        codeSegment.addSourceCode("data _null_; \n").
                    indent().
                    addSourceCode("put "+"\"WARNING:\""+warningBuffer.toString()+"; \n"). //$NON-NLS-1$
                    unIndent().
                    addSourceCode("run; \n\n"); //$NON-NLS-1$ 

   	    // genDeleteAll emits only the delete statement, so it must sit inside this proc sql.
   	    // Success is checked through &sqlrc, not &syserr.
   	    codeSegment.addSourceCode("proc sql;\n").indent();  //$NON-NLS-1$
	    genDeleteAll(codeSegment, target).unIndent().addSourceCode("quit; \n").genRCSetCall("&sqlrc"); //$NON-NLS-1$ //$NON-NLS-2$
   		return codeSegment;
	}
  
}
