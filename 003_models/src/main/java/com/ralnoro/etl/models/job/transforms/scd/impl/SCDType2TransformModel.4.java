package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.scd.ISCDType2TransformModel;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.text.SASFormat;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Model of the SCD Type 2 transform; generates a SAS macro that loads the target, tracking history
 * by dates, current indicator or version number.
 */
public class SCDType2TransformModel
 extends AbstractSCDTransformModel
  implements ISCDType2TransformModel {
  
   private IColumn m_versionColumn;
   
   private IColumn m_currentIndicatorColumn;
   
   private IColumn m_generatedKeyColumn;
   private ITextExpression m_newRecordGenKeyExpression;
   private ITextExpression m_changedRecordGenKeyExpression;
   
   private boolean m_bUpdateTableWithMaxKey;
   private ITextExpression m_maxKeyRowSelectorExpression;
   private IColumn m_maxKeyColumn;
   
   private IUserWrittenCodeContainer m_maxKeyUserWrittenCodeContainer;
   
   private List m_mlType1Columns;
   
   /**
    * Generates the etls_scdloader macro that loads the target table and
    * the code that executes it.
    */
   @Override
   protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment)
    throws CodegenException, MdException, RemoteException, BadServerDefinitionException
          , BadLibraryDefinitionException, ServerException {
     
     super.getGeneratedCode(codeSegment);
     
     // Only the first source and first target are used.
     IPhysicalTable sourceTable = (IPhysicalTable) getDataSources()[0];
     IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
     String targetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
     ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());
     IDBMSType targetTableDBMSType = targetTable.getDBMSType();

     // All loader steps below are generated inside this macro so %goto error can reach its labels.
     codeSegment.addSourceCode("%macro etls_scdloader;\n\n").indent();
     
     targetLibrary.getEngine();
     boolean usePassThru = isSQLPassThruEnabled(targetLibrary);
     boolean useTempLibrary = useTempLibrary(codeSegment);
     
     //---------- setup common variables regardless of which method will be used ------

     List lSCDColumns = new ArrayList();
     
     boolean hasGeneratedKey = true;
     if (m_generatedKeyColumn == null) {
          hasGeneratedKey = false;
     }
     else {
          lSCDColumns.add(m_generatedKeyColumn);
     }
     
     if (isTrackChangesByDates()) {
          lSCDColumns.add(getFromDateColumn());
     }
     if (isTrackChangesByCurrentIndicator()) {
          lSCDColumns.add(m_currentIndicatorColumn);
     }
     if (isTrackChangesByVersionNumber()) {
          lSCDColumns.add(m_versionColumn);
     }
     
     IColumn codegenVersionCol = null;
     if (isTrackChangesByVersionNumber()) {
          codegenVersionCol = m_versionColumn;
     }
     
     IColumn codegenCurrentIndCol = null;
     if (isTrackChangesByCurrentIndicator()) {
          codegenCurrentIndCol = m_currentIndicatorColumn;
     }
    
     // ---- by and order by column lists of the business key
     
     lSCDColumns.addAll(getBusinessKeyColumnsList());
     
     // Space-separated business key list for BY statements.
     String byBusinessCols = codeSegment.makeColumnList(getBusinessKeyColumnsList(), false, 
                                                        "   ", false, " ", "", 
                                                        codeSegment.isQuoting(), "", false);
     
     // Comma-separated business key list qualified with alias B, for SQL ORDER BY against the
     // target.
     String orderByBusinessCols = codeSegment.makeColumnList(getBusinessKeyColumnsList(), false, 
                                                             "   ", false, ", ", "B",
                                                             codeSegment.isQuoting(), "", false);

     // -- Create Digest Value --
     String strDigestValues = createDigestParameter(codeSegment);
     
     //--------------------------
     List l_type1ColumnsList = this.getType1ColumnsList();
     
     boolean genType1Digest = false;
     String strDigestValuesType1 = "";
     // A type 1 digest is built only when type 1 columns exist; otherwise the digest string stays
     // empty.
     if( l_type1ColumnsList != null && (l_type1ColumnsList.size()) > 0) {
         genType1Digest = true;
         strDigestValuesType1 = this.createDigestType1(l_type1ColumnsList, null, codeSegment);
     }
     //---------------------------
     
     List tempTblList = new ArrayList();

     List lIndexColumns = new ArrayList();

     // These columns back an index created as unique, so together they must identify one target
     // row: the generated key, joined by the from date when keys are retained, or else the
     // business key plus the from date.
     if (hasGeneratedKey) {
          lIndexColumns.add(m_generatedKeyColumn);
          if (isGenerateRetainedKey()) {
               lIndexColumns.add(getFromDateColumn());
          }
     }
     else {
          lIndexColumns.addAll(getBusinessKeyColumnsList());
          lIndexColumns.add(getFromDateColumn());
     }
     
     boolean wasAnIndexMatchFound = false;
     
     // Arrays.equals compares the columns pairwise in order, so an index on the same columns in a
     // different order is not a match and a temporary index is still added.
     IColumn[] aCompareToIndexColumns = (IColumn[]) ((IColumn[]) lIndexColumns.toArray(new IColumn[lIndexColumns.size()]));
     IIndex[] aIndexes = targetTable.getIndexes();
     for (int index = 0; index < aIndexes.length; index++) {
          IColumn[] aIndexCols = aIndexes[index].getColumns();
          if (java.util.Arrays.equals(aIndexCols, aCompareToIndexColumns)) {
               wasAnIndexMatchFound = true;
               break;
          }
     }
     
    
     // When the target table has no index on the xref columns, a temporary
     // index is added for the table create and removed again afterwards
     boolean bEventsEnabled = getModel().isModelEventsEnabled();
     boolean bUndoSupported = getModel().isUndoSupported();
     
     // Events and undo are off so that adding and removing the temporary index neither notifies
     // listeners nor enters the undo history; the finally block restores both settings even when
     // code generation throws.
     getModel().setModelEventsEnabled(false);
     getModel().setUndoSupported(false);

     // Saved so that the temporary index edit does not leave the target table flagged as changed
     // once generation is done.
     boolean bTargetTableChanged = targetTable.isChanged();
     
     try {
          IIndex xRefIndex = null;
          if (!wasAnIndexMatchFound) {
               xRefIndex = getModel().getObjectFactory().createNewIndex(getID());
               xRefIndex.setUnique(true);
               for (int index = 0; index < lIndexColumns.size(); index++) {
                    IColumn indexColumn = (IColumn) lIndexColumns.get(index);
                    xRefIndex.getColumnsList().add(indexColumn);
               }
               // Some DBMS types require a single-column index to carry the column's name.
               if ((lIndexColumns.size() == 1) 
                        && (targetTable.getDBMSType().isMatchingSimpleIndexNameRequired())) {
                    xRefIndex.setName(((IColumn) lIndexColumns.get(0)).getName());
            
               }
               else {
                    // A unique work table name keeps the temporary index name from clashing with
                    // others.
                    xRefIndex.setName("XRef" + codeSegment.getUniqueWorkTableName());
               }
               targetTable.getIndexesList().add(xRefIndex);
          }
          
          //---- create target table ----
          genCreateTargetTable(codeSegment);
          
          // The index only has to exist while the create code is generated; it is then detached
          // from the table, emptied and disposed.
          if (xRefIndex != null) {
               targetTable.getIndexesList().remove(xRefIndex);
               xRefIndex.getColumnsList().clear();
               xRefIndex.dispose();
          }

     } finally {
          targetTable.setChanged(bTargetTableChanged);
          getModel().setModelEventsEnabled(bEventsEnabled);
          getModel().setUndoSupported(bUndoSupported);
     }
     
     // Emits the table-created condition check after the create code.
     targetTable.getDBMSType().genCodeConditionCheck(codeSegment, 
                                                     "DIS_CTABLECREATED", this, targetTable);
     
     String sXRefTblName = getXrefTableName();
     IPhysicalTable xRefTable = null;
     String sXrefInputName = "";
     boolean isXrefPermanent = false;
     String sTargetEngine = "";
     sTargetEngine = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()).getEngine();
     // A non-blank xref table name selects a permanent cross-reference table; blank uses a
     // temporary one.
     if (sXRefTblName.trim().length() > 0) {
          // permanent xref table being used
          isXrefPermanent = true;
          
          List lXrefColumns = new ArrayList();
          if (hasGeneratedKey) {
               lXrefColumns.add(m_generatedKeyColumn);
               if (isGenerateRetainedKey()) {
                    lXrefColumns.add(getFromDateColumn());
               }
          }
          lXrefColumns.addAll(getBusinessKeyColumnsList());
          if (isTrackChangesByVersionNumber()) {
               lXrefColumns.add(m_versionColumn);
          }
          
          // Check to see if the fromDate already exists. It would be a mistake to add it twice.
          boolean hasfromDate = isFromDateColumnInList(lXrefColumns, getFromDateColumn());
          // With a retained generated key the from date is already in the list, and the check
          // above also stops a second copy in any other case.
          if (isTrackChangesByDates() && (!hasGeneratedKey || isGenerateRetainedKey()) && !hasfromDate) {
               lXrefColumns.add(getFromDateColumn());
          }

          xRefTable = genCreatePermanentXRefTable(codeSegment, lXrefColumns, lIndexColumns, true);
          // From here on the name is the fully qualified, quoted name of the created xref table.
          sXRefTblName = xRefTable.getFullNameQuotedAsNeeded(codeSegment);

          
          if (isTrackChangesByDates()) {
              
              String selectList = codeSegment.makeColumnList(lXrefColumns, true, "   ", false, 
                                                               ",", "A", codeSegment.isQuoting(), " ", true);
              String fromDateName = getFromDateColumn().getColumnName(codeSegment);
              String toDateName = getToDateColumn().getColumnName(codeSegment);

              codeSegment.addCommentLine("Add date to the cross reference file for " + 
                                           "detecting history records").addSourceCode("proc sql;\n").indent();

              codeSegment.addSourceCode("create table ").
                          addSourceCode("work.etls_sortedxref");

              // m_mlType1Columns must be non-null here; a non-empty list adds the type 1 digest
              // columns below.
              if( m_mlType1Columns.size() > 0) {
                  // the type 1 string is only needed to compute its digest
                  codeSegment.addSourceCode(" ( drop = " + "ETLS_STR )");
              }
              
              codeSegment.addSourceCode(" as\n").indent().addSourceCode("select ").
              	  addSourceCode(selectList).addSourceCode(",\n").indent().
              	    addSourceCode("A.DIGEST_VALUE,\n");
                  
              // A non-retained generated key leaves the from date out of the xref columns, so it
              // is read from the target row B.
              if(hasGeneratedKey && !isGenerateRetainedKey()) {
                  codeSegment.addSourceCode("B.").addSourceCode(fromDateName).addSourceCode(",\n");
              }
              codeSegment.addSourceCode("B.").addSourceCode(toDateName);
              
              if(m_mlType1Columns.size() > 0) {
            	  // ETLS_STR wraps the type 1 values in double quotes and only feeds the MD5;
            	  // CALCULATED refers to that alias inside the same SELECT, and $HEX32. turns the
            	  // 16-byte MD5 into 32 hex characters.
            	  String t1Digest = this.createDigestType1(m_mlType1Columns, "B", codeSegment);
            	  codeSegment.addSourceCode(",\n").
            	   	  addSourceCode("'\"' || ").addSourceCode(t1Digest)
            	   	      .addSourceCode(" || '\"'").addSourceCode(" as ")
            	   		  .addSourceCode("ETLS_STR").addSourceCode(",\n").
            	  	    addSourceCode("put(MD5(calculated ETLS_STR ), $hex32. ) as ")
            	  	          .addSourceCode("DIGEST_VALUE_TYPE1 format=$32.");
              }

              codeSegment.addSourceCode("\n").unIndent()
                         .addSourceCode("from ").addSourceCode(sXRefTblName)
                         .addSourceCode(" A, ");

              String sTargetReadOptions = targetTable.getReadTableOptions(true);
          
              if (sTargetReadOptions.length() > 0) {
            	  codeSegment.addSourceCode("\n");
              }
              
              codeSegment.addSourceCode(targetDSName).
                          addSourceCode(" ").addSourceCode(sTargetReadOptions).
                          addSourceCode(" B\n");

              if (hasGeneratedKey) {
                  codeSegment.addSourceCode("where ");
                  String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);
                  if (isGenerateRetainedKey()) {
                      codeSegment.addSourceCode("A.").addSourceCode(genKeyName)
                                 .addSourceCode(" = B.").addSourceCode(genKeyName)
                                 .addSourceCode("\n").indent().addSourceCode(" and A.")
                                 .addSourceCode(fromDateName).addSourceCode(" = B.")
                                 .addSourceCode(fromDateName);
                      
                      // ORDER BY is added unless the target is a BASE data set read without an
                      // index; that case is sorted by PROC SORT further down, so both paths leave
                      // work.etls_sortedxref in business key and from date order.
                      if( (!sTargetEngine.equals("BASE")) || (isUseIndexIfReadingSasds() && sTargetEngine.equals("BASE")) ) {
                          codeSegment.addSourceCode(" \n").unIndent()
                                     .addSourceCode("order by ").addSourceCode(orderByBusinessCols)
                                     .addSourceCode(" , ").addSourceCode(" A.").addSourceCode(fromDateName);
                      }
                  }
                  else {
                      codeSegment.addSourceCode("A.").addSourceCode(genKeyName)
                                 .addSourceCode(" = B.").addSourceCode(genKeyName);
                      if( (!sTargetEngine.equals("BASE")) || (isUseIndexIfReadingSasds() && sTargetEngine.equals("BASE")) ) {
                          codeSegment.addSourceCode(" \n").unIndent()
                                     .addSourceCode("order by ").addSourceCode(orderByBusinessCols)
                                     .addSourceCode(" , ").addSourceCode(" B.").addSourceCode(fromDateName);
                      }
                  }
              }
              else {
                  // Join on the business key and the from date
                  String sbWhereClause = makeAnEqualJoinWhereClause(getBusinessKeyColumnsList(), false, "", 
                                                                    "A", "B", codeSegment, false);
                  codeSegment.addSourceCode("where ").addSourceCode(sbWhereClause).indent()
                             .addSourceCode("and A.").addSourceCode(fromDateName)
                             .addSourceCode(" = B.").addSourceCode(fromDateName);
                  if( (!sTargetEngine.equals("BASE")) || (isUseIndexIfReadingSasds() && sTargetEngine.equals("BASE")) ) {
                    codeSegment.addSourceCode(" \n").unIndent()
                    .addSourceCode("order by ").addSourceCode(orderByBusinessCols)
                    .addSourceCode(" , ").addSourceCode(" A.").addSourceCode(fromDateName);
                  }
              }

              codeSegment.addSourceCode(";\n").unIndent().addSourceCode("quit;\n\n").
              genRCSetCall("&sqlrc");

              /*
               * A SAS dataset target without index use is not ordered by the query,
               * so the cross-reference table is sorted here.
               */
              if( (sTargetEngine.equals("BASE")) && (!isUseIndexIfReadingSasds()) ) {
                  codeSegment.addCommentLine("Sort the cross-reference table into business key order")
                             .addSourceCode("proc sort data=").addSourceCode("work.etls_sortedxref")
                             .addSourceCode("\n").indent().addSourceCode("out=")
                             .addSourceCode("work.etls_sortedxref")
                             .addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusinessCols)
                             .addSourceCode(" ").addSourceCode(getFromDateColumn().getColumnName(codeSegment))
                             .addSourceCode(";\n").unIndent().addSourceCode("run;\n\n")
                             .genRCSetCall("&syserr");
              }
              // Later steps read the sorted work copy, not the permanent xref table.
              sXrefInputName = "work.etls_sortedxref";
          } // end if track by Dates
          else {
        	  if( m_mlType1Columns.size() > 0 ) {
        		  // no date columns but type 1 columns
                  
        		  // Copy the xref table with a type 1 digest added
                  String selectList = codeSegment.makeColumnList(lXrefColumns, true, "   ", false, 
                                                                    ",", "A", codeSegment.isQuoting(), " ", true);
                  codeSegment.addCommentLine("Add type 1 digest to the cross reference file for " + 
                                               "detecting history records").addSourceCode("proc sql;\n")
                                             .indent();
                  codeSegment.addSourceCode("create table ").
                              addSourceCode("work.etls_sortedxref")
                              .addSourceCode(" ( drop = " + "ETLS_STR )")
                              .addSourceCode(" as\n")
                              .indent().addSourceCode("select ").addSourceCode(selectList).addSourceCode(",\n").indent()
                  	  				   .addSourceCode("A.DIGEST_VALUE,\n");

                  String t1Digest = this.createDigestType1(m_mlType1Columns, "B", codeSegment);
      	  	      codeSegment.addSourceCode("'\"' || ").addSourceCode(t1Digest).addSourceCode(" || '\"'").addSourceCode(" as ").addSourceCode("ETLS_STR")
                  	  				   .addSourceCode(",\n").addSourceCode("put(MD5(calculated ETLS_STR ), $hex32. ) as ").addSourceCode("DIGEST_VALUE_TYPE1 format=$32.")
                  	  				   .addSourceCode("\n").unIndent().addSourceCode("from ").addSourceCode(sXRefTblName)
                  	  				   .addSourceCode(" A, ")
                                           .addSourceCode(targetDSName).addSourceCode(" B\n");
                  
                  codeSegment.addSourceCode("where ");
                  // The join uses the generated key alone, so this branch relies on
                  // m_generatedKeyColumn being set.
                  String genKeyName = m_generatedKeyColumn.getColumnName(codeSegment);

                  codeSegment.addSourceCode("A.").addSourceCode(genKeyName).addSourceCode(" = B.").addSourceCode(genKeyName);
                  codeSegment.addSourceCode(" \n").unIndent()
                             .addSourceCode("order by ").addSourceCode(orderByBusinessCols);

                  codeSegment.addSourceCode(";\n").unIndent().addSourceCode("quit;\n\n").
                              genRCSetCall("&sqlrc");
                  
                  sXrefInputName = "work.etls_sortedxref";
        	  }
        	  else {
        		  // no date columns and no type 1 columns
        		  if( (sTargetEngine.equals("BASE")) && (!isUseIndexIfReadingSasds()) ) {
        		      
        			  codeSegment.addCommentLine("Sort the cross-reference table into business key order")
        			  .addSourceCode("proc sort data=").addSourceCode(sXRefTblName)
        			  .addSourceCode("\n").indent().addSourceCode("out=")
        			  .addSourceCode("work.etls_sortedxref")
        			  .addSourceCode(";\n").addSourceCode("by ").addSourceCode(byBusinessCols)
        			  .addSourceCode(";\n").unIndent().addSourceCode("run;\n\n")
        			  .genRCSetCall("&syserr");

        			  sXrefInputName = "work.etls_sortedxref";
          			  // Only this sorted copy is listed for deletion; the permanent xref table
          			  // read directly in the else branch is kept.
          			  tempTblList.add(sXrefInputName);
        		  }
                  else {
                	  // Read the permanent xref table directly
                      sXrefInputName = sXRefTblName;
                  }
        	  }
          }
     } // end if XrefTbl specified
     else {
          codeSegment.addSectionComment("Temporary cross reference table being used");

          List lKeyColumns = new ArrayList();
          if (hasGeneratedKey) {
               lKeyColumns.add(m_generatedKeyColumn);
          }
          
          sXrefInputName = this.genCreateTempXrefTable(targetDSName, 
                                                       getBusinessKeyColumnsList(),
                                                       lKeyColumns,
                                                       codegenCurrentIndCol,
                                                       codegenVersionCol, 
                                                       isGenerateRetainedKey(), 
                                                       true,
                                                       strDigestValues,
                                                       "work.etls_sortedxref",
                                                       codeSegment,
                                                       sTargetEngine,
                                                       strDigestValuesType1,
                                                       this.getType1ColumnsList(),
                                                       getDigestVarsList(),
                                                       this.getCurrentIndicatorYesValue(),
                                                       this.getCurrentIndicatorNoValue());
          
          // The temporary xref table is listed so the cleanup step at the end removes it.
          tempTblList.add(sXrefInputName);
     } // end if no permanent XRef table

     //-----------------------------------

     boolean isMappingNeeded;
     String mappingStepOutputName = "";
     isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, targetTable);
        
     if (isMappingNeeded) {
    	 
         ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
         String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());
         
         // Do the mapping
         mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);
         getOrdinaryMappingCode(codeSegment, sourceTable, targetTable,
                                mappingStepOutputName,
                                sourceTable.getFullNameQuotedAsNeeded(codeSegment),
                                sSrcTableOptions.length() > 0 ? "&etls_tableOptions" : "",
                                null,
                                true,
                                true,
                                false,
                                null,
                                null,
                                false,
                                null,
                                null,
                                null);

         codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
         codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");
     }

     //-----------------------------------
     codeSegment.genRCSetCall("&sqlrc");
     
     // ---- we may have to do add type 1 columns digest value
     boolean bGenType1Digest = false;
     if( !strDigestValuesType1.equals("") && (strDigestValuesType1.length() > 0) ) {
    	 bGenType1Digest = true;
     }
     
     String sourceTblName;
     if( isMappingNeeded ) {
    	 // The mapping step produced the most recent table, so &syslast names its output.
    	 sourceTblName = "&syslast";
     }
     else {
    	 sourceTblName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);
     }
     
     this.genDigestValue(strDigestValues, sourceTblName, 
                         "work.etls_source", codeSegment, genType1Digest, strDigestValuesType1);
    
     //-----------------------------------
     if (isTrackChangesByDates()) {
          String sFromDateExpr = "";
          if (getFromDateExpression() != null) {
               sFromDateExpr = getFromDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          String sToDateExpr = "";
          if (getToDateExpression() != null) {
               sToDateExpr = getToDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          // add the From date macro expression
          codeSegment.addCommentLine("Generate the from date expression");
          // No from-date expression set, so a default based on the column format is used.
          if (sFromDateExpr.length() == 0) {
               String sFormat = getFromDateColumn().getFormat();
               SASFormat sasFormat = null;
               if (sFormat != null && sFormat.length() > 0) {
                    sasFormat = SASFormat.getInstance(sFormat);
               }
               // A date format on the from-date column gives today's date in DATE9. form; any
               // other format, or none, gives the current datetime.
               if (sasFormat != null && sasFormat.isDateFormat()) {
                    codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = %sysfunc(date(), date9.); \n\n");
               }
               else {
                    codeSegment.addSourceCode("%let etls_begdate = %SYSFUNC(DATETIME()); \n\n");
               }
          }
          else {
               // plain date/time functions are wrapped in %SYSFUNC
               if (!(sFromDateExpr.equalsIgnoreCase("DATE()") || sFromDateExpr.equalsIgnoreCase("TODAY()")
                         || sFromDateExpr.equalsIgnoreCase("TIME()") || sFromDateExpr.equalsIgnoreCase("DATETIME()"))) {
                    codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode(sFromDateExpr)
                               .addSourceCode(";\n");
               }
               else {
                    codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode("%SYSFUNC(" + sFromDateExpr + ")")
                               .addSourceCode(";\n");
               }
          }
          // add the To date macro expression
          codeSegment.addCommentLine("Generate the default to date expression");
          // No to-date expression set, so the default to-date code is generated.
          if (sToDateExpr.length() == 0) {
               genToDateExpression(codeSegment);
          }
          else {
               codeSegment.addSourceCode("%let ").addSourceCode("etls_enddate")
                          .addSourceCode(" = ").addSourceCode(sToDateExpr)
                          .addSourceCode(";\n\n");
          }
          
          String fromDateName = getFromDateColumn().getColumnName(codeSegment);
          String toDateName = getToDateColumn().getColumnName(codeSegment);
          // date fixerupper logic
          genDateFixerUpperCode(codeSegment, fromDateName, toDateName, getBusinessKeyColumnsList(),
                                getDateFormatType(), isMultiUpdatesPerDayAllowed());
    
     } // end of trackdates setup
     
     //-----------------------------------
     
     
     String sGenChgKeyExpr = "";
     String sGenNewKeyExpr = "";
    
     if (hasGeneratedKey) {
          codeSegment.addSectionComment("Generate the maximum generated key");
          // just run the max key code
          if ((m_maxKeyUserWrittenCodeContainer != null) && isUseMaxKeyUserWrittenCode()) {
               codeSegment.addCommentLine("Start max key user written code").
               addSourceCode(m_maxKeyUserWrittenCodeContainer.getCode()).
               addSourceCode("\n").addCommentLine("End of max key user written code");
               genCheckForOldMaxKeyMacroUsed(codeSegment);
          }
          else {
               if (isGenerateMaxKeyCode()) {
                    if (m_maxKeyColumn != null) {
                         // A max key column other than the generated key means the maximum comes
                         // from a lookup table.
                         if (m_maxKeyColumn != m_generatedKeyColumn) {
                              codeSegment.addSectionComment("Use a lookup table to retrieve the maximum generated key");
                              IPhysicalTable maxKeyTable = (IPhysicalTable) m_maxKeyColumn.getTable();
                              // When the lookup column lives in the target itself, the maximum is
                              // read from the generated key column with no row selector.
                              if (maxKeyTable != targetTable) {
                                   maxKeyTable.genAccessPath(codeSegment, null);
                                    
                                   codeSegment.addCommentLine("Verify that the lookup table exists");
                                   maxKeyTable.genTableExist(codeSegment);
                                   // A missing lookup table jumps to the %error label, which sets
                                   // sysrc to 9999.
                                   codeSegment.addCommentLine("if table does not exist").
                                               addSourceCode("%if &etls_tableExist = 0 %then \n%do; ").indent()
                                               .genPercentPutStatement("Generated key lookup table does not exist", "ERROR%QUOTE(:)").addSourceCode("%goto error;\n")
                                               .unIndent().addSourceCode("%end;\n\n");
                                   genGeneratedKeyMaxKey(m_maxKeyColumn,
                                                         m_maxKeyRowSelectorExpression,
                                                         isNextKeyValueInGenKey(), codeSegment);
                
                                   // Writes the new maximum back to the lookup table using that
                                   // table's own library and pass-through setting.
                                   if (m_bUpdateTableWithMaxKey) { // update the max key lookup table
                                        ILibrary mkLibrary = maxKeyTable.getCodeGenLibrary(codeSegment.getCurrentServer());
                                        boolean usePassThruMK = this.isSQLPassThruEnabled(mkLibrary);
                       
                                        genUpdateMaxKeyLookupTable(getBusinessKeyColumnsList(), m_maxKeyColumn,
                                                             m_maxKeyRowSelectorExpression,
                                                             getFromDateColumn(), sXrefInputName,
                                                             isGenerateRetainedKey(), 
                                                             true,
                                                             strDigestValues, usePassThruMK,
                                                             "work.etls_source", codeSegment);
                                  }
                              }
                              else {
                                   genGeneratedKeyMaxKey(m_generatedKeyColumn, null, false, codeSegment);
                              }
                         }
                         else {
                              genGeneratedKeyMaxKey(m_maxKeyColumn, m_maxKeyRowSelectorExpression, isNextKeyValueInGenKey(), codeSegment);
                         }
                    }
                    else {
                         genGeneratedKeyMaxKey(m_generatedKeyColumn, null, false, codeSegment);
                    }
               }
          }
          
          if( m_newRecordGenKeyExpression != null) {
        	  sGenNewKeyExpr = m_newRecordGenKeyExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          else {
        	  // Default new key is one above the current maximum; SAS SUM skips missing values, so
        	  // NewMaxKey 41 gives 42 and a missing NewMaxKey gives 1.
        	  sGenNewKeyExpr = "sum(NewMaxKey, 1)";
          }
          
          if( m_changedRecordGenKeyExpression != null) {
        	  sGenChgKeyExpr = m_changedRecordGenKeyExpression.getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
          }
          else {
        	  sGenChgKeyExpr = "sum(NewMaxKey, 1)";
          }
     } // end if hasGeneratedKey

     String strBusinessKey = codeSegment.makeColumnList(getBusinessKeyColumnsList(), " ", codeSegment.isQuoting());
     List lKeyColumns = new ArrayList();
     
     if (hasGeneratedKey) {
          lKeyColumns.add(m_generatedKeyColumn);
     }
     
     // The three tracking methods are exclusive by precedence: dates win over current indicator,
     // which wins over version number, so exactly one update block is generated when any method is
     // on.
     if (isTrackChangesByDates()) {
          codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Beginning/End Date Method");
          
          // Update data source where target table is out-dated
          genDateDataMergeStep(getBusinessKeyColumnsList(), 
                                  codegenCurrentIndCol, codegenVersionCol, isGenerateRetainedKey(), 
                                  isGenerateUniqueRetainedKey(), m_generatedKeyColumn,
                                  sGenChgKeyExpr, sGenNewKeyExpr, 
                                  true, "work.etls_source", sXrefInputName, 
                                  m_mlType1Columns, codeSegment,
                                  this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue());
          
          if (getJob().isSendJobStatusEnabled()) {
               codeSegment.genJobStatusUpdateBefore(targetTable);
          }
          genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), 
                  				    isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
                  				    m_mlType1Columns != null && m_mlType1Columns.size() > 0 ,
                  				    codeSegment);
          
          // ************ Update the final target table ************
          genDateUpdateTargetTable(getBusinessKeyColumnsList(), 
            usePassThru, useTempLibrary, m_generatedKeyColumn, isGenerateRetainedKey(), 
            codegenCurrentIndCol, m_mlType1Columns, codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue() );
          
          // ************ Update Xref Table ******************************
          if (isXrefPermanent) {
               
               genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(),
                              codegenCurrentIndCol,
                              codegenVersionCol, true, usePassThru, strDigestValues, lKeyColumns,
                              codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue() );
          }

          
          // Points etls_lastTable at the loaded target for later steps.
          codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
          
          targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                       "DIS_CDATAMODIFIED", this, targetTable);
     } // end of trackdates
     
     // Reached only when dates are not tracked, even if version numbers are also tracked.
     if (isTrackChangesByCurrentIndicator() && !isTrackChangesByDates()) {
          // sort the input source table by business key
          codeSegment.addCommentLine("Sort input source table by the business key");
          // The merge step that follows reads work.etls_source in business key order, so it is
          // sorted first.
          codeSegment.addSourceCode("proc sort data=")
                     .addSourceCode("work.etls_source")
                     .addSourceCode(";\n").indent()
                     .addSourceCode("by ")
                     .addSourceCode(strBusinessKey)
                     .addSourceCode(";\n").unIndent()
                     .addSourceCode("run;\n\n")
                     .genRCSetCall("&syserr");
          
          codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Current Indicator Method");
          
          // Update data source where target table is out-dated
          genCurrIndDataMergeStep(getBusinessKeyColumnsList(), codegenCurrentIndCol, 
                                   codegenVersionCol, getLoadTimeColumn(), getGenerateKeyColumn(),
                                   sGenChgKeyExpr, sGenNewKeyExpr, codeSegment.isQuoting(),
                                   "work.etls_source",
                                   sXrefInputName, codeSegment);
          
          if (getJob().isSendJobStatusEnabled()) {
               codeSegment.genJobStatusUpdateBefore(targetTable);
          }
          genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), 
				  				    isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
			  				        m_mlType1Columns != null && m_mlType1Columns.size() > 0 ,
			  				        codeSegment);
          
          // Update the final target table
          genCurrIndUpdateTargetTable(usePassThru, useTempLibrary, targetTable, codeSegment);
          
          // ************ Update Xref Table ******************************
          if (isXrefPermanent) {               
               genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), 
                                   codegenCurrentIndCol, 
                                   codegenVersionCol, true, 
                                   usePassThru, strDigestValues, lKeyColumns,
                                   codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue() );
          }
          
          codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
          
          targetTableDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);
          
     } // end of current indicator

     // Reached only when version number is the sole tracking method.
     if (isTrackChangesByVersionNumber() && 
         !isTrackChangesByDates() && !isTrackChangesByCurrentIndicator()) {
          
          // sort the input source table by business key
          codeSegment.addCommentLine("Sort input source table by the business key");
          codeSegment.addSourceCode("proc sort data=")
                     .addSourceCode("work.etls_source")
                     .addSourceCode(";\n").indent()
                     .addSourceCode("by ")
                     .addSourceCode(strBusinessKey)
                     .addSourceCode(";\n").unIndent()
                     .addSourceCode("run;\n\n")
                     .genRCSetCall("&syserr");
     
          codeSegment.addSectionComment("Slowly Changing Dimension Type 2 Version Number");
          
          // Update data source where target table is out-dated
          genVersNumDataMergeStep(getBusinessKeyColumnsList(), getVersionColumn(), 
                                   getLoadTimeColumn(), getGenerateKeyColumn(),
                                   sGenChgKeyExpr, sGenNewKeyExpr, codeSegment.isQuoting(),
                                   "work.etls_source",
                                   sXrefInputName, getTempTableLibref(), codeSegment);
          
          if (getJob().isSendJobStatusEnabled()) {
               codeSegment.genJobStatusUpdateBefore(targetTable);
          }
          genCheckUpdateTableStats("scdldout", isTrackChangesByDates(), 
				  				    isTrackChangesByCurrentIndicator(), isTrackChangesByVersionNumber(),
			  				        m_mlType1Columns != null && m_mlType1Columns.size() > 0 ,
			  				        codeSegment);
          // Update the final target table
          genVersNumUpdateTargetTable(usePassThru, useTempLibrary, targetTable, codeSegment);
          
          // ************ Update Xref Table ******************************
          if (isXrefPermanent) {               
               // Version-number tracking has no current indicator, so none is passed.
               genUpdateXrefTable(sTargetEngine, targetDSName, xRefTable, getBusinessKeyColumnsList(), 
                                   null, codegenVersionCol, true, 
                                   usePassThru, strDigestValues, lKeyColumns,
                                   codeSegment, this.getCurrentIndicatorYesValue(), this.getCurrentIndicatorNoValue());
          }
          
          codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(targetDSName).addSourceCode(");\n\n");
          
          targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                                    "DIS_CDATAMODIFIED", this, targetTable);
     } // end of version number

     //--------------------------------------- end of the major update step ----------------------------------------------------------

     tempTblList.add("work.etls_source");
     
     // temporary tables are kept when debugging
     codeSegment.addSourceCode("%if &etls_debug lt 2 %then\n").
                 addSourceCode("%do;\n\n").indent().genTableDelete(tempTblList).
                 unIndent().addSourceCode("%end;\n\n");
                 
     // The normal path jumps over %error; an error path sets sysrc to 9999 and falls through to
     // %scdldout, so both reach the job status update and the macro end.
     codeSegment.addSourceCode("%goto scdldout;\n").
                 addSourceCode("%error:\n").indent().
                 addSourceCode("%let sysrc = 9999;\n").
                 genRCSetCall("&sysrc").unIndent().
                 addSourceCode("%scdldout:\n");
                     
     if (getJob().isSendJobStatusEnabled()) {
          codeSegment.indent().genJobStatusUpdateAfter(targetTable).unIndent();
     }
                                
     // Closes the macro opened at the start; the %goto labels above only resolve inside it.
     codeSegment.unIndent().addSourceCode("%mend etls_scdloader;\n\n");
     
     // The macro is only defined above; this call runs it, and the success, warning and error
     // checks follow it.
     codeSegment.addCommentLine("Execute the SCD Type 2 Loader").addSourceCode("%etls_scdloader;\n\n");
     targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                               "DIS_CSUCCESSFUL", this, targetTable);
     
     targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                               "DIS_CWARNINGS", this, targetTable);
     targetTableDBMSType.genCodeConditionCheck(codeSegment, 
                                               "DIS_CERRORS", this, targetTable);
     
     // The mapping output is a work table and is dropped after the loader runs, except when the
     // target is a view.
     if( isMappingNeeded && !targetTable.isView() ) {
     
         // the mapping output is a temporary work table
         codeSegment.genTableDelete(mappingStepOutputName);
     }
     
     return codeSegment;
    }

    
}
