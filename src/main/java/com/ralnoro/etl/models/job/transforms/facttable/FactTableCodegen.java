package com.ralnoro.etl.models.job.transforms.facttable;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.dataValidation.ValidationUtil;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class generates the SAS code for the Fact Table transform.  It sets the surrogate key
 * for each record of the source table.
 *
 */
public class FactTableCodegen
{
   /**
    * Each FactTableCodegen instance keeps its own model.
    */
   private FactTableTransformModel m_oFTTModel; // the model

   /**
    * Actions are compared for exact equality with these strings. Any other action text is treated
    * as NONE.
    */
   protected static String moveAction  = "Move row to error table";
   protected static String abortAction = "Abort job";

   private static final String MACRO_NAME            = "etls_factTableLookup";

   private static final String MOVE                  = "MOVE";
   private static final String ABORT                 = "ABORT";
   private static final String NONE                  = "NONE";

   private static final String WORK_FMT_TABLE        = "work.etls_fmtData";
   private static final String WORK_EXCEPTIONS_TABLE = "work.etls_Exceptions";

   private static final String NUMERIC               = "N";
   private static final String CHARACTER             = "C";
   private static final String INFMT                 = "I";

   /**
    * Constructor.
    */
   public FactTableCodegen(FactTableTransformModel model)
   {
      m_oFTTModel = model;
   }

   /**
    * Generates the SAS code for the Fact Table transform.  It sets the surrogate key
    * for each record of the source table.
    *
    * @param codeSegment                the code segment.
    *
    * @return the generated code.
    */
   public ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws BadLibraryDefinitionException, CodegenException, RemoteException, BadServerDefinitionException, ServerException, MdException
   {
      IPhysicalTable oSourceTbl;    // the source table or view
      IPhysicalTable oTargetTbl;    // the target table or view
      String         targetDSName;  // the name of the target table or view to write to
      String         errorDSName;   // the name of the error table or view to write to

      oSourceTbl   = m_oFTTModel.getSourceTable();
      oTargetTbl   = m_oFTTModel.getTargetTable();
      targetDSName = oTargetTbl.getFullNameQuotedAsNeeded(codeSegment);
      errorDSName  = m_oFTTModel.getErrorTableName();
      boolean       needExceptionTable = ValidationUtil.isExceptionTableNeeded(m_oFTTModel);

      List          lFactTableLkups;      // a list of FactTablLookupRecords
      List          ignoreColumnsList = new ArrayList();

      boolean       abort = false;        // This boolean variable will be set to true if any of the FactTableLookupRecords has "Abort" in for the action.
      boolean       move  = false;        // This boolean variable will be set to true if any of the FactTableLookupRecords has "Move" in for the action.

      lFactTableLkups = Arrays.asList(m_oFTTModel.getFactTableMappings()); // get the list of FactTableLookupRecords

      //find whether there is any move/abort actions in the lookup records
      for(int i = 0; i < lFactTableLkups.size(); i++)
      {
         IFactTableMapping FTLkup_i = (IFactTableMapping)lFactTableLkups.get(i);

         IColumn targetColumn = FTLkup_i.getTargetColumn();
         // Every lookup's target column goes into the ignore list, so the ordinary mapping step
         // does not overwrite the surrogate keys the lookups produce.
         ignoreColumnsList.add(targetColumn);

         String action = FTLkup_i.getAction();
         if (action.equals(moveAction))
            move = true;
         else if (action.equals(abortAction))
            abort = true;
      }

      //check if there is no fact table lookup recors left to process
      if(lFactTableLkups.size() <= 0)
      {
         // Generate a comment line stating there are no Fact Table Lookups
         codeSegment.addCommentLine(RB.getStringResource("FactTableCodegen.NoLookups.comment.txt"));

         String mappingStepOutputName = "";
         // There are no lookups here, so the ignore list is empty and nothing is excluded from the
         // mapping.
         boolean bIsMappingStepNeeded = m_oFTTModel.isMappingNeeded(codeSegment.isQuoting(), oSourceTbl, oTargetTbl, null, true);

         //If mapping is needed, use the regular (non-creating data mapping) to do the copy + mapping.
         if (bIsMappingStepNeeded)
         {
            // The mapping step reads &SYSLAST and writes this temporary table. SAS then points
            // &SYSLAST at that table, so the copy step below reads the mapped rows. Without
            // mapping, it reads the source.
            mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);

            m_oFTTModel.getOrdinaryMappingCode(codeSegment, oSourceTbl, oTargetTbl, mappingStepOutputName, "&SYSLAST", "",
                                               oTargetTbl.getTableOptions(false), true, true, true,
                                               (IColumn[])ignoreColumnsList.toArray(new IColumn[ignoreColumnsList.size()]),
                                               null,
                                               false, null, null, null);
         }

         // If no Fact Table lookups exist a "data set" step must be generated because
         // the purpose of executing this transformation is to generate a target
         // table that is an exact replica of the source table since there are no lookup
         // records to process.
         codeSegment.addSourceCode("data " + targetDSName + ";\n").
                     indent().
                     addSourceCode("set &SYSLAST; \n").
                     unIndent().
                     addSourceCode("run; \n").
                     genRCSetCall("&syserr");

         // The temporary mapping output is kept when the target is a view.
         if (bIsMappingStepNeeded && (!oTargetTbl.isView()))
            codeSegment.genTableDelete(mappingStepOutputName);

         // With no lookups, the code is returned without the macro wrapper, the format steps or
         // any error handling.
         return codeSegment;
      }

      // generate some code that we need to reference here before we need to generate it later on.
      String keepList = "keep = " +
                        codeSegment.makeColumnList(oSourceTbl, false, "                ", false, " ", "", codeSegment.isQuoting(), "");

      //Start a macro
      codeSegment.addSourceCode("%macro " + MACRO_NAME + "; \n\n").indent();

      // The source name is captured before anything else runs. Later steps in this macro, such as
      // the format steps, create data sets, and each one would change &SYSLAST before the lookup
      // data step reads it.
      codeSegment.addSourceCode("%let etls_sourceTable = &SYSLAST; \n\n");

      // generate makeReport macro
      ValidationUtil.genMakeReportMacro(m_oFTTModel, codeSegment, oSourceTbl, false);

      //generate the abort job macro if needed
      ValidationUtil.genAbortJobMacro(codeSegment, abort);

      // Delete the target table if it is different from the source table
      if (!oTargetTbl.getTableName().equals(oSourceTbl.getTableName()))
         codeSegment.genTableDelete(oTargetTbl);

      // Delete/create working error table
      ValidationUtil.setupErrorTable(codeSegment, errorDSName, move);

      // generate formats based on lookup records
      genFormats(codeSegment, lFactTableLkups);
      codeSegment.addSourceCode("%let m_excp = 0;\n");
      // m_abort is only initialised when some lookup uses the abort action.
      if (abort)
         codeSegment.addSourceCode("%let m_abort = 0; \n");
      codeSegment.addSourceCode("\n");

      boolean       bIsMappingStepNeeded = m_oFTTModel.isMappingNeeded(codeSegment.isQuoting(), oSourceTbl, oTargetTbl, (IColumn[])ignoreColumnsList.toArray(new IColumn[ignoreColumnsList.size()]), false);

      // make the data step, side-by-side style
      codeSegment.addSectionComment(RB.getStringResource("FactTableCodegen.BeginLookups.comment.txt")).
                  addSourceCode("data ").
                  addSourceCode(targetDSName);

      if (needExceptionTable)
      {
         // These names must match the attrib statements in genExcpColumns and the assignments in
         // genCreateFactKey. The target drops them, and the exceptions table keeps only them.
         StringBuffer exceptionColumns = new StringBuffer("x_row x_naturalKey x_surrogateKey x_nkValue x_action");
         codeSegment.addSourceCode("\n").
                     indent().
                     addSourceCode("     (drop = ").addSourceCode(exceptionColumns).addSourceCode(")").
                     unIndent().
                     addSourceCode("\n").
                     addSourceCode("     " + WORK_EXCEPTIONS_TABLE + " \n").
                     indent().
                     addSourceCode("     (keep = ").addSourceCode(exceptionColumns).addSourceCode(")").
                     unIndent();
      }

      if (move)
      {
         // The same work.etls_Errors literal is used by the exception handling, the error table
         // update and the delete below, so all of them must stay in step. This table keeps only
         // the source columns.
         codeSegment.addSourceCode("\n").
                     addSourceCode("     work.etls_Errors\n").indent().addSourceCode("     (" + keepList + ")").unIndent();
      }

      // This semicolon ends the data statement's list of output tables.
      codeSegment.addSourceCode("; \n\n");

      // perform the set
      codeSegment.indent().
                  addSourceCode("set &etls_sourceTable end = eof;\n\n");

      // if an exception table is to be made, then we will need some "count" columns
      if (needExceptionTable)
      {
         codeSegment.addCommentLine(RB.getStringResource("FactTableCodegen.ETLExceptionsColumns.comment.txt"));
         genExcpColumns(codeSegment);
         // _n_ is the data step iteration count, which here is the input row number.
         codeSegment.addSourceCode("x_row = _n_;\n\n");
      }

      // some variables to keep counts during execution
      if (move)
         codeSegment.addSourceCode("i_move = 0;\n");

      // i_abort and i_excp are retained, so once any row sets them they stay 1 for the rest of the
      // step. i_move is reset to 0 on every row, so it flags only the current row.
      if (abort)
         codeSegment.addSourceCode("retain i_abort 0; \n");

      codeSegment.addSourceCode("retain i_excp 0; \n\n");

      //Create the fact keys based on the Fact Table lookups records
      genCreateFactKey(codeSegment, lFactTableLkups, targetDSName, needExceptionTable);

      // generate the end of data step code, which builds the error table
      // as needed based upon what type of move action is specified.
      ValidationUtil.genExceptionHandling(codeSegment, targetDSName, "work.etls_Errors", move, abort);

      // close out the data step, and set the sysrc (return code) macro-var to include any errors
      codeSegment.unIndent().addSourceCode("\n").
                  addSourceCode("run; \n\n").
                  genRCSetCall("&syserr");

      if (move)
      {
         // update the error table, and delete the temporary error table.
         ValidationUtil.genUpdateErrorTable(codeSegment, "work.etls_Errors", errorDSName);
         codeSegment.genTableDelete("work.etls_Errors");
      }

      // generate "abort" calls and exception reporting as needed
      if (abort)
         codeSegment.addSourceCode("%abortJob; \n\n");

      if (needExceptionTable)
         codeSegment.addSourceCode("%makeReport; \n\n");

      String       mappingStepOutputName = "";
      //If there is column mapping, do it based into a temp table, and then overwite the target table back
      if (bIsMappingStepNeeded)
      {
         //do the column mapping
         mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);

         // The mapping step reads the lookup result from the target and writes a temporary table,
         // which is then copied back over the target.
         m_oFTTModel.getOrdinaryMappingCode(codeSegment, oSourceTbl, oTargetTbl, mappingStepOutputName, targetDSName, "",
                                            oTargetTbl.getTableOptions(false), true, true, true,
                                            (IColumn[])ignoreColumnsList.toArray(new IColumn[ignoreColumnsList.size()]),
                                            null,
                                            false, null, null, null);

         // Copy the result back to the target table
         codeSegment.addSourceCode("data " + targetDSName + "; \n").
                     indent().
                     addSourceCode("set " + mappingStepOutputName + "; \n").
                     unIndent().
                     addSourceCode("run; \n\n");

         if (!oTargetTbl.isView())
            codeSegment.genTableDelete(mappingStepOutputName);
      }

      // "goto" statement to terminate the macro if all went OK
      codeSegment.addSourceCode("%goto endMacro; \n\n");

      // location to place if there is an error.
      codeSegment.unIndent().
                  addSourceCode("%error: \n").
                  indent().
                  addSourceCode("%let sysrc = 9999; \n").
                  genRCSetCall("&sysrc");

      // macro end
      codeSegment.unIndent().
                  addSourceCode("%endMacro: \n").
                  addSourceCode("%mend " +  MACRO_NAME + ";\n\n").
                  addSourceCode("%" + MACRO_NAME + ";\n\n");

      return codeSegment;
   }

   /**
    * Generates the "counting" columns that make up a standard set of ETL Exceptions
    * against the target table.
    *
    * @param codeSegment    the code segment.
    *
    */
   private void genExcpColumns(ICodeSegment codeSegment)
   {
      // x_row holds the input row number. The other exception columns are 50 characters long, so
      // longer names or values are cut to 50.
      codeSegment.addSourceCode("attrib " + "x_row          length=4   label=\"").addSourceCode(RB.getStringResource("FactTableCodegen.RowNumber.label.txt")).addSourceCode("\";\n").
                  addSourceCode("attrib " + "x_naturalKey   length=$50 label=\"").addSourceCode(RB.getStringResource("FactTableCodegen.NaturalKey.label.txt")).addSourceCode("\";\n").
                  addSourceCode("attrib " + "x_surrogateKey length=$50 label=\"").addSourceCode(RB.getStringResource("FactTableCodegen.SurrogateKey.txt")).addSourceCode("\";\n").
                  addSourceCode("attrib " + "x_nkValue      length=$50 label=\"").addSourceCode(RB.getStringResource("FactTableCodegen.NaturalKeyValue.label.txt")).addSourceCode("\";\n").
                  addSourceCode("attrib " + "x_action       length=$50  label=\"").addSourceCode(RB.getStringResource("FactTableCodegen.ActionTaken.label.txt")).addSourceCode("\";\n\n");
   }

   /**
    * Loop through the list of fact table lookup records and generate a format for
    * each.  These formats will be needed by the create fact key section of code.
    *
    * @param codeSegment               the code segment.
    * @param lFactTableRecords         the list of fact table lookup records.
    */

   private void genFormats(ICodeSegment codeSegment, List lFactTableRecords) throws BadLibraryDefinitionException, CodegenException
   {
      for (int i = 0; i < lFactTableRecords.size(); i++)
      {
         IFactTableMapping oFTMapping = (IFactTableMapping)lFactTableRecords.get(i);
         IColumn         oSourceColumn = oFTMapping.getSourceColumn();

         // This value becomes the format's default width. 32 matches the 32. width used when
         // numbers are turned into text. A character source uses its own length.
         int             colLength = 32; // assume col will likely be numeric, but if a character col - we fix it below

         // String columns (type 0) may have lengths other than 32 by default
         if (oSourceColumn.getType() == IColumn.TYPE_CHARACTER)
            colLength = oSourceColumn.getLength();

         IColumn startColumn = oFTMapping.getTranslationSourceColumn();
         if (startColumn == null)
           throw new CodegenException(RB.getStringResource("FactTableCodegen.NoFromColumn.message.txt"), m_oFTTModel);

         IColumn labelColumn = oFTMapping.getTranslationTargetColumn();
         if (labelColumn == null)
           throw new CodegenException(RB.getStringResource("FactTableCodegen.NoToColumn.message.txt"), m_oFTTModel);

         IPhysicalTable lookupTable =  (IPhysicalTable) startColumn.getTable();
         if (lookupTable == null)
           throw new CodegenException(RB.getStringResource("FactTableCodegen.NoLookupTable.message.txt"),m_oFTTModel);

         // retrieve the table name in the context of the current server, quoted as needed
         String tableName = lookupTable.getFullNameQuotedAsNeeded(codeSegment.getCurrentServer(), false, false, false, "");
         // Each embedded double quote is doubled so the name can sit inside a SAS double-quoted
         // literal. For example, a"b becomes a""b.
         String unquotedTableName = tableName.replaceAll("\"", "\"\"");

         // drop any and all quotes out of the library ref for
         // a library server, since librefs are NOT quoted in code
         String libRef = DBMSNamesUtil.getLibrefPart(tableName);
         tableName = DBMSNamesUtil.getTableNamePart(tableName);

         // run access code for the lookup table
         try
         {
           // This emits the access code for the lookup table's library before the steps that read
           // it.
           lookupTable.genAccessPath(codeSegment);
         }
         catch (com.ralnoro.metadata.remote.MdException e)
         {
           // Every checked failure from the access code is rethrown as a CodegenException tied to
           // the lookup table.
           throw new CodegenException(e, lookupTable);

        }
        catch (BadLibraryDefinitionException e)
        {
           throw new CodegenException(e, lookupTable);
        }
        catch (BadServerDefinitionException e)
        {
           throw new CodegenException(e, lookupTable);
        }
        catch (RemoteException e)
        {
           throw new CodegenException(e, lookupTable);
        }
        catch (ServerException e)
        {
           throw new CodegenException(e, lookupTable);
        }

        // determine type for condition and output label (type 0 is character)
        String startColumnType = startColumn.getType() == IColumn.TYPE_CHARACTER ? CHARACTER : NUMERIC;
        String labelColumnType = labelColumn.getType() == IColumn.TYPE_CHARACTER ? CHARACTER : NUMERIC;

        // A numeric label needs an informat (type I), so that input() yields a number. Otherwise
        // the format's type follows the start column: C gives a $ format, N a numeric one.
        String formatType = null;
        if (labelColumnType.equals(NUMERIC))
           formatType = INFMT; // the format type will have to be an informat to generate
                               // a number.
        else
           formatType = startColumnType;

        String startColumnName          = startColumn.getColumnName(false);
        String labelColumnName          = labelColumn.getColumnName(false);

        String unquotedStartColumnName  = startColumnName.replaceAll("\"", "\"\"");
        String unquotedLabelColumnName  = labelColumnName.replaceAll("\"", "\"\"");

        // check if the column needs to be quoted and if it does then actually use the quoted
        // representation of the column name when generating the format data.
        boolean bLkpNeedQuotes        = lookupTable.isQuoted();
        // This is true only when validvarname=any was turned on just for this format step. It is
        // reset at the end of the loop body.
        boolean bNeedValidVarnameReset = false;

        if (bLkpNeedQuotes)
        {
           startColumnName = DBMSNamesUtil.getQuotedString(startColumnName, false);
           labelColumnName = DBMSNamesUtil.getQuotedString(labelColumnName, false);
           tableName = libRef + "." + DBMSNamesUtil.getQuotedString(tableName, false);

           if (!codeSegment.isQuoting())
           {
              // Check if we need to turn on quoting for the target table. We need to do it if
              // there is any target column that needs quoting. Otherwise, just turn on validvarname=any for the output dataset.
              if(isQuotingNeededForTargetColumns(codeSegment, lFactTableRecords))
              {
                 // Quoting turned on here stays on for the rest of the code segment and is not
                 // reset.
                 codeSegment.setQuoting(true);
                 codeSegment.genValidvarnameOptionAny(false);
              }
              else
              {
                 codeSegment.genValidvarnameOptionAny(true);
                 bNeedValidVarnameReset = true;
              }
           }
        }
        else
        {
           tableName = libRef + "." + tableName;
        }

        // The doubled-quote name is kept for the error messages below.
        String originalUnquotedTableName = unquotedTableName;

        // The format name depends only on the record's position in the list; the third record, for
        // example, gives _2FMT. genCreateFactKey builds the same name from the same index, so both
        // loops must walk the same list in the same order.
        String formatName   = "_" + String.valueOf(i).trim() + "FMT";

        codeSegment.addSectionComment(MessageFormat.format(RB.getStringResource("FactTableCodegen.CreateFormatSection.comment.txt"),
                                                           new Object[]{unquotedTableName})).
                    addSourceCode("data _null_; \n\n").
                    indent().
                    addSourceCode("dsid = open(\"" + unquotedTableName + "\"); \n").
                    addSourceCode("call symput(\"etls_dsid\", compress(put(dsid, 10.))); \n\n").
                    addSourceCode("if (dsid gt 0) then \n").
                    addSourceCode("do; ").addCommentLine(RB.getStringResource("FactTableCodegen.TableOpened.comment.txt")).addSourceCode(" \n").
                    indent().
                    addSourceCode("varnum = varnum(dsid, \"").addSourceCode(unquotedStartColumnName).addSourceCode("\"); \n").
                    addSourceCode("call symput(\"etls_startVar\", compress(put(varnum, 10.))); \n").
                    addSourceCode("varnum = varnum(dsid, \"").addSourceCode(unquotedLabelColumnName).addSourceCode("\"); \n").
                    addSourceCode("call symput(\"etls_labelVar\", compress(put(varnum, 10.))); \n").
                    addSourceCode("call symput(\"etls_anyRecords\", put(attrn(dsid, \"ANY\"), 1.)); \n").
                    addSourceCode("dsid = close(dsid); \n\n").
                    unIndent().
                    addSourceCode("end; ").addCommentLine(RB.getStringResource("FactTableCodegen.TableOpened.comment.txt")).addSourceCode(" \n").
                    unIndent().
                    addSourceCode("run; \n\n").
                    addSourceCode("%if (&etls_dsid eq 0) %then \n").
                    addSourceCode("%do; \n").
                    indent().
                    genPercentPutStatement(RB.getStringResource("FactTableCodegen.TableNotOpened.comment.sasmacro.notrans"), "ERROR%QUOTE(:)").
                    addSourceCode("%goto error; \n").
                    unIndent().
                    addSourceCode("%end; \n\n").
                    addSourceCode("%if (&etls_startVar eq 0) %then \n").
                    addSourceCode("%do; \n").
                    indent().
                    genPercentPutStatement(MessageFormat.format(RB.getStringResource("FactTableCodegen.NoStartColumn.sasmacro.notrans"), new Object[]{unquotedStartColumnName, originalUnquotedTableName}), "ERROR%QUOTE(:)").
                    addSourceCode("%goto error; \n").
                    unIndent().
                    addSourceCode("%end; \n\n").
                    addSourceCode("%if (&etls_labelVar eq 0) %then \n").
                    addSourceCode("%do; \n").
                    indent().
                    genPercentPutStatement(MessageFormat.format(RB.getStringResource("FactTableCodegen.NoLabelColumn.sasmacro.notrans"), new Object[]{unquotedLabelColumnName, originalUnquotedTableName}), "ERROR%QUOTE(:)").
                    addSourceCode("%goto error; \n").
                    unIndent().
                    addSourceCode("%end; \n\n").
                    addSourceCode("%if (&etls_anyRecords eq 0) %then \n").
                    addSourceCode("%do; \n").
                    indent().
                    genPercentPutStatement(MessageFormat.format(RB.getStringResource("FactTableCodegen.NoRecords.sasmacro.notrans"), new Object[]{originalUnquotedTableName}), "ERROR%QUOTE(:)").
                    addSourceCode("%goto error; \n").
                    unIndent().
                    addSourceCode("%end; \n\n").
                    addCommentLine(RB.getStringResource("FactTableCodegen.MakeFormat.comment.txt")).
                    addSourceCode("data ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" (keep = fmtName start label type hlo default); \n\n").
                    indent().
                    addSourceCode("length label ");

        // Labels are numbers of length 8 for an informat; otherwise they are text of at most 32
        // characters.
        if (formatType.equals(INFMT))
        {
           codeSegment.addSourceCode("8");
        }
        else
        {
           codeSegment.addSourceCode("$32");
        }
        codeSegment.addSourceCode("\n").
                    addSourceCode("       start ");

        // start is numeric only for a numeric format. An informat's start is text, converted
        // below.
        if (startColumnType.equals(NUMERIC) && !formatType.equals(INFMT))
           codeSegment.addSourceCode("8");
        else
           codeSegment.addSourceCode("$32");
        codeSegment.addSourceCode("; \n\n").
                    addSourceCode("set " + tableName + " end = eof; \n\n");

        if (startColumnType.equals(NUMERIC) && formatType.equals(INFMT))
        {
           // A numeric start value is written as left-aligned text with the 32. format, because an
           // informat's ranges are text. genCreateFactKey converts numeric natural keys with the
           // same left(put(..., 32.)), so 42 becomes "42" on both sides and the lookup matches.
           codeSegment.addSourceCode("start = left(put(").addSourceCode(startColumnName).addSourceCode(",32.)); \n");
        }
        else
        {
          codeSegment.addSourceCode("start = ").addSourceCode(startColumnName).addSourceCode("; \n");
        }

        // Each lookup row becomes one start/label pair. After the last row, one more row with hlo
        // "O" is written, which makes it the OTHER range. Every value not found in the lookup
        // table then maps to -1, the value genCreateFactKey tests for.
        codeSegment.addSourceCode("label = ").addSourceCode(labelColumnName).addSourceCode("; \n").
                    addSourceCode("fmtName = \"").addSourceCode(formatName).addSourceCode("\"; \n").
                    addSourceCode("type = \"").addSourceCode(formatType).addSourceCode("\"; \n").
                    addSourceCode("default = ").addSourceCode(String.valueOf(colLength)).addSourceCode("; \n\n").
                    addSourceCode("output; \n\n").
                    addSourceCode("if eof then \n").
                    addSourceCode("do; \n").
                    indent().
                    addSourceCode("start = ");
        // The OTHER row's start has the same type as the other start values.
        if (startColumnType.equals(NUMERIC) && !formatType.equals(INFMT))
           codeSegment.addSourceCode("-9999999");
        else
           codeSegment.addSourceCode("\"-9999999\"");

        codeSegment.addSourceCode("; \n").
                    addSourceCode("hlo = \"O\"; \n");
        if (formatType.equals(INFMT))
           codeSegment.addSourceCode("label = -1; \n");
        else
           codeSegment.addSourceCode("label = \"-1\"; \n");

        // A &syserr above 4 jumps to %error. Sorting with nodupkey keeps one row per start value,
        // so duplicate natural keys in the lookup table give one entry. The format is stored in
        // the work library.
        codeSegment.addSourceCode("output; \n").
                    unIndent().
                    addSourceCode("end; \n\n").
                    unIndent().
                    addSourceCode("run; \n\n").
                    addSourceCode("%if (&syserr gt 4) %then \n").
                    indent().
                    addSourceCode("%goto error; \n\n").
                    unIndent().
                    addCommentLine(RB.getStringResource("FactTableCodegen.DeleteDups.comment.txt")).
                    addSourceCode("proc sort data = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" nodupkey; \n").
                    indent().
                    addSourceCode("by start; \n").
                    unIndent().
                    addSourceCode("run; \n\n").
                    addSourceCode("%if (&syserr gt 4) %then \n").
                    indent().
                    addSourceCode("%goto error; \n\n").
                    unIndent().
                    addCommentLine(RB.getStringResource("FactTableCodegen.CreateFormat.comment.txt")).
                    addSourceCode("proc format cntlin = ").addSourceCode(WORK_FMT_TABLE).addSourceCode(" library = work; \n").
                    addSourceCode("run; \n\n").
                    addSourceCode("%if (&syserr gt 4) %then \n").
                    indent().
                    addSourceCode("%goto error; \n\n").
                    unIndent().
                    genTableDelete(WORK_FMT_TABLE);

        //Reset the validvarname option to the original setting if it had been
        //set to ANY
        if(bNeedValidVarnameReset)
           codeSegment.genValidvarnameOptionReset();
     }
   }

   /**
    * Returns true if any lookup's target column name is not a valid SAS V7 name. Records without a
    * target column are skipped.
    */
   private boolean isQuotingNeededForTargetColumns(ICodeSegment codeSegment, List lFactTableRecords)
   {
      for (int i = 0; i < lFactTableRecords.size(); i++)
      {
         IFactTableMapping factTableRecord_i = (IFactTableMapping)lFactTableRecords.get(i);
         IColumn           targetColumn = factTableRecord_i.getTargetColumn();

         //If there is a column that does not have valid SASV7 name, then it needs quoting
         if(targetColumn != null && !targetColumn.isColumnNameValidSASV7())
            return true;
      }
       
      return false;
   }

   /**
    * Traverse the list of Fact Table lookups and generate a code
    * block for each one based on the lookup type.
    *
    * @param codeSegment            the codesegment.
    * @param lFactTableRecords      the list of Fact Table lookup records.
    * @param targetDSName           the target dataset name.
    */
   private void genCreateFactKey(ICodeSegment codeSegment, List lFactTableRecords, String targetDSName, boolean needExceptionTable) throws CodegenException, MdException
   {
      IColumn factTableLookupSourceColumn; //specifies the data dictionary entry for the column in the source table that will be used for the lookup.
      IColumn factTableLookupTargetColumn; //specifies the data dictionary entry for the column in the target table that receives the surrogate key.
      String  factTableLookupSourceColumnName;
      String  factTableLookupTargetColumnName;

      String  unquotedSourceColumnName; //unquoted column names with embedded double quotes doubled, for use inside quoted string literals
      String  unquotedTargetColumnName;

      String  nkValueName;
      String  strActionToDisplay;
      String  action;
      String  actionFlag;
      String  formatName;

      String  sourceType;
      String  targetType;
      String  formatType;

      for(int i = 0; i < lFactTableRecords.size(); i++)
      {
         IFactTableMapping factTableRecord_i = (IFactTableMapping)lFactTableRecords.get(i);

         factTableLookupSourceColumn = factTableRecord_i.getSourceColumn(); //retrieve the name of the column from the source table to use in the lookup

         // A missing source column is reported with the same message as a missing translation
         // source column in genFormats.
         if(factTableLookupSourceColumn == null)
            throw new CodegenException(RB.getStringResource("FactTableCodegen.NoFromColumn.message.txt"), m_oFTTModel);

         factTableLookupSourceColumnName = factTableLookupSourceColumn.getColumnName(codeSegment);
         unquotedSourceColumnName = factTableLookupSourceColumn.getColumnName(false).replaceAll("\"", "\"\"");

         factTableLookupTargetColumn = factTableRecord_i.getTargetColumn(); //retrieve the column of the target table that receives the lookup result

         if(factTableLookupTargetColumn == null)
            throw new CodegenException(RB.getStringResource("FactTableCodegen.NoToColumn.message.txt"), m_oFTTModel);

         factTableLookupTargetColumnName = factTableLookupTargetColumn.getColumnName(codeSegment);
         unquotedTargetColumnName = factTableLookupTargetColumn.getColumnName(false).replaceAll("\"", "\"\"");

         action = factTableRecord_i.getAction();  //retrieve the action to take when a lookup is not found

         // NONE is the default, so an unmatched action text behaves like NONE.
         strActionToDisplay = RB.getStringResource("FactTableCodegen.Action.None.txt");
         actionFlag = NONE;

         if(action.equals(moveAction))
         {
            actionFlag = MOVE;
            strActionToDisplay = RB.getStringResource("FactTableCodegen.Action.MoveRowToErrorTable.txt");
         }
         else if(action.equals(abortAction))
         {
            actionFlag = ABORT;
            strActionToDisplay = RB.getStringResource("FactTableCodegen.Action.AbortJob.txt");
         }

         // type 0 is character
         sourceType = factTableLookupSourceColumn.getType() == IColumn.TYPE_CHARACTER ? CHARACTER : NUMERIC;
         targetType = factTableLookupTargetColumn.getType() == IColumn.TYPE_CHARACTER ? CHARACTER : NUMERIC;

         formatType = null;

         if(targetType.equals(NUMERIC))
            formatType = INFMT; // the format type will have to be an informat to generate
                                // a number.
         else
            formatType = sourceType;

         // The trailing period makes this a format reference. A character format gets a leading $,
         // so index 2 becomes $_2FMT.
         formatName   = "_" + String.valueOf(i).trim() + "FMT.";      // name of the format, same for all NK values

         if (formatType.equalsIgnoreCase(CHARACTER))
            formatName = "$" + formatName;

         codeSegment.addSectionComment(RB.getStringResource("FactTableCodegen.CreateSurrogateKey.comment.txt"));

         // Each lookup has its own temporary variable, which is dropped from the output.
         nkValueName     = "etls_nkValue" + String.valueOf(i);

         // check for length if we are tables that contain character values
         if (sourceType.equals(CHARACTER))
         {
            // The length is set before the assignment so the temporary variable takes the source
            // column's length.
            String sourceLength = String.valueOf(factTableLookupSourceColumn.getLength()).trim();
            codeSegment.addSourceCode("length ").addSourceCode(nkValueName).addSourceCode(" $").addSourceCode(sourceLength).addSourceCode("; \n");
         }

         // assign the value to the temporary variable
         codeSegment.addSourceCode(nkValueName).addSourceCode(" = ").addSourceCode(factTableLookupSourceColumnName).addSourceCode("; \n");

         // keep the temporary variable out of the output
         codeSegment.addSourceCode("drop ").addSourceCode(nkValueName).addSourceCode("; \n\n");

         // look at the type of the target column and generate the lookup value accordingly.
         // if the target column is character or numeric type informat, then do this
         if (formatType.equals(INFMT))
         {
            codeSegment.addSourceCode(factTableLookupTargetColumnName).addSourceCode(" = input(");

            // we need to handle numbers in numbers, but character source values must be numeric informat
            if (sourceType.equals(NUMERIC))
               codeSegment.addSourceCode("left(put(").addSourceCode(nkValueName).addSourceCode(",32.))");
            else
               codeSegment.addSourceCode(nkValueName);

            // -1 is the label of the OTHER range built by genFormats, so it marks a natural key
            // that is not in the lookup table. A missing result is handled the same way.
            codeSegment.addSourceCode(", ").addSourceCode(formatName).addSourceCode("); \n\n");

            // check for a natural key not in the lookup or for a null nk value
            codeSegment.addSourceCode("if ((").addSourceCode(factTableLookupTargetColumnName).addSourceCode(" eq -1) or \n").
                        addSourceCode("    (").addSourceCode(factTableLookupTargetColumnName).addSourceCode(" eq .)) then \n");
         }
         else
         {
            // otherwise do this if we are a numeric or character format
            codeSegment.addSourceCode(factTableLookupTargetColumnName).addSourceCode(" = put(").addSourceCode(nkValueName).addSourceCode(", ").addSourceCode(formatName).addSourceCode("); \n\n");

            codeSegment.addSourceCode("if (").addSourceCode(factTableLookupTargetColumnName).addSourceCode(" eq ");
            if (targetType.equals(NUMERIC))
               codeSegment.addSourceCode("-1");
            else
               codeSegment.addSourceCode("\"-1\"");

            codeSegment.addSourceCode(") then \n");
         }

         codeSegment.addSourceCode("do; ").addCommentLine(RB.getStringResource("FactTableCodegen.UnknownValue.comment.txt")).addSourceCode("\n").
                     indent().
                     addSourceCode("i_excp = 1; \n");

         if (needExceptionTable)
         {
            codeSegment.addSourceCode("\n").
                        addSourceCode("x_naturalKey = \"").addSourceCode(unquotedSourceColumnName).addSourceCode("\"; \n").
                        addSourceCode("x_surrogateKey = \"").addSourceCode(unquotedTargetColumnName).addSourceCode("\"; \n");

            // A numeric natural key is turned into left-aligned text so it fits the character
            // x_nkValue column.
            if (sourceType.equals(NUMERIC))
               codeSegment.addSourceCode("x_nkValue = left(put(").addSourceCode(nkValueName).addSourceCode(",32.)); \n");
            else
               codeSegment.addSourceCode("x_nkValue = ").addSourceCode(nkValueName).addSourceCode("; \n");

            codeSegment.addSourceCode("x_action = \"").addSourceCode(strActionToDisplay).addSourceCode("\"; \n").
                        addSourceCode("output ").addSourceCode(WORK_EXCEPTIONS_TABLE).addSourceCode("; \n\n");
         }

         if (actionFlag.equals(MOVE))
            codeSegment.addSourceCode("i_move = 1; \n\n");
         else if (actionFlag.equals(ABORT))
            codeSegment.addSourceCode("i_abort = 1; \n\n");

         // for the NONE option, assign the nk value to the surrogate key column of the table
         else
         {
            codeSegment.addSourceCode(factTableLookupTargetColumnName).addSourceCode(" = ");
            // With the NONE action, the natural key itself is stored in the surrogate key column,
            // converted when the types differ. The ?? modifier makes input() return missing,
            // without log errors, when the text is not a number.
            if (targetType.equals(NUMERIC) && sourceType.equals(CHARACTER))
               codeSegment.addSourceCode("input(").addSourceCode(nkValueName).addSourceCode(", ?? 32.)");
            else if (targetType.equals(CHARACTER) && sourceType.equals(NUMERIC))
               codeSegment.addSourceCode("left(put(").addSourceCode(nkValueName).addSourceCode(",32.))");
            else
               codeSegment.addSourceCode(nkValueName);

            codeSegment.addSourceCode("; \n\n");
         }

         codeSegment.unIndent().addSourceCode("end; ").addCommentLine(RB.getStringResource("FactTableCodegen.UnknownValue.comment.txt")).addSourceCode("\n");
      }
   }
}
