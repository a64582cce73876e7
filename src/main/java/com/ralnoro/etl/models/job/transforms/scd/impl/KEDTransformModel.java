package com.ralnoro.etl.models.job.transforms.scd.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;

import java.util.ArrayList;
import java.util.List;

/**
 * Key Effective Date transform
 * 
 */
public class KEDTransformModel extends AbstractSCDTransformModel {

    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.scd.KeyEffectiveDate";
    private static final String TRANSFORMATION_ROLE = "KeyEffDateLoader";

    /**
     * This name is returned by getAbsoluteName regardless of the localized display name.
     */
    private static final String ARM_DISPLAY_NAME = "KeyEffDate";

    /**
     * Mapping Transform Role code for key columns.
     * 
     */
    private static final String KEYEFFDT_TRANSFORMROLE = "SCD2_KEYEFFDATE";

    /**
     * This work table holds the sorted xref. It is read by the merge step and deleted unless
     * &etls_debug is 2 or more.
     */
    private static final String WORKSORTEDXREFNAME = "work.etls_sortedxref";

    /**
     * This work table holds the sorted, de-duplicated source. It is read by the merge step and
     * deleted like the xref work table.
     */
    private static final String WORKINPUTSOURCE = "work.etls_source";

    /**
     * Constructor for Key Effective Date transform model.
     */
    public KEDTransformModel(String sID, IModel model) {
        super(sID, model);
    }
    
    /**
     * Get the Transformation Class name for this transform.
     * 
     * @return the Transformation Class name
     */
    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }
    
    /**
     * Get the Transformation Role name for this transform.
     * 
     * @return the Transformation Role name
     */
    protected String getTransformRole()
    {
        return TRANSFORMATION_ROLE;
    }

    /**
     * Return the class name that represents this type.
     * 
     * @return the class name that represents this type
     */
    public static String getTransformTypeID() {
        return TRANSFORMATION_CLASS;
    }

    /**
     * Gets the type of this transform model. e.g. Extract, Loader, Sorter etc.
     * 
     */
    public String getDisplayType() {
        return RB.getStringResource("KeyEffectiveDateTransformModel.DisplayType.txt");
    }

    /**
     * Return an absolute name for the transform.
     * 
     * @return the name for this type
     */
    public String getAbsoluteName() {
        return ARM_DISPLAY_NAME;
    }
    
    protected String getDefaultName() {
        return RB.getStringResource("KeyEffectiveDateTransformModel.Name.txt");
    }

    public List getReasonsIncomplete() {
        List lReasons = super.getReasonsIncomplete();

        // business key list (must have at least one column)
        if (getBusinessKeyColumnsList().size() == 0) {
            lReasons.add(RB.getStringResource("KEDTransformModel.ReasonIncomplete.NoKeyColumns.txt"));
        }

        // business key list (must have at least one columns that includes all columns except the date column)
        if (isBusinessKeyComplete() == false) {
            // Both reasons can be reported together, because each check adds its own message.
            lReasons.add(RB.getStringResource("KEDTransformModel.ReasonIncomplete.InvalidKey.txt"));
        }
        
        return lReasons;
    }

    public void loadFromOMR(OMRAdapter omr) throws java.rmi.RemoteException, MdException {
        super.loadFromOMR(omr);
        // Date tracking is forced on after the parent load, so a stored setting cannot turn it
        // off.
        setTrackChangesByDates(true); 
    }

    public void saveToOMR(OMRAdapter omr) throws MdException, java.rmi.RemoteException {

        // An unchanged model skips both the parent save and the role assignment.
        if (isChanged() == false) {
            return; // no need to save
        }

        super.saveToOMR(omr);

        ClassifierMap mdoCM = getClassifierMapObject(omr);
        // The transform role is set only after the parent save has run.
        mdoCM.setTransformRole(TRANSFORMATION_ROLE);
    }

    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
            java.rmi.RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException {

        super.getGeneratedCode(codeSegment);

        // Get the source table and target table
        IPhysicalTable sourceTable = (IPhysicalTable) getDataSources()[0];
        // Only the first source and the first target are used. Both are cast to physical tables.
        IPhysicalTable targetTable = (IPhysicalTable) getDataTargets()[0];
        ILibrary targetLibrary = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer());

        String sTargetDSName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
        // Pass-through applies to both the target update and the xref update.
        boolean usePassThru = isSQLPassThruEnabled(targetLibrary);

        // Define the macro that will be used as a method.
        codeSegment.addSourceCode("%macro etls_kedloader;\n\n")
                .indent();

        // Create target table code
        genCreateTargetTable(codeSegment);

        // Remove the key effective date to determine the actual list of columns to sort the data set
        List lKeyColumnsNoFromDate = new ArrayList(getBusinessKeyColumnsList());
        // The from-date column is taken out of the key so rows are grouped by the other key
        // columns and then ordered by date within each group. If the from-date column is not in
        // the key list, nothing is removed.
        lKeyColumnsNoFromDate.remove(getFromDateColumn());
        // This BY list is shared by both sorts and by the date-conversion data step, so all three
        // produce and expect the same order.
        String sByColumns = codeSegment.makeColumnList(lKeyColumnsNoFromDate, "   ", codeSegment.isQuoting());
        
        IPhysicalTable xRefTable = null;
        boolean isXrefPermanent = false;
        String sXrefTableName = getXrefTableName();
        String sXrefInputName = "";
        
        // if the XRef table name is blank, create a temp XRef table
        if (sXrefTableName.length() > 0) {

            // create a new permanent XRef table

            isXrefPermanent = true;
            // A non-empty xref name selects a permanent xref table. The else branch instead builds
            // a temporary xref from the target table into the same work table. The name must not
            // be null here because its length is read.
            List lXrefColumns = new ArrayList();
            lXrefColumns.addAll(getBusinessKeyColumnsList());
            // The from-date column is appended only if the key does not already hold it, so the
            // xref never lists it twice.
            if (!lXrefColumns.contains(getFromDateColumn())) {
                lXrefColumns.add(getFromDateColumn()); // add active date column
            }

            // index the permanent xref table columns
            List lIndexColumns = new ArrayList();
            lIndexColumns.addAll(lXrefColumns);

            // boolean false is to tell the xref table to not add 
            // the delete column in this new xref table.
            xRefTable = genCreatePermanentXRefTable(codeSegment, lXrefColumns, lIndexColumns, false); 

            sXrefInputName = xRefTable.getFullNameQuotedAsNeeded(codeSegment);

            // Sorting into work.etls_sortedxref gives the merge step one input name, whether the
            // xref is permanent or temporary.
            codeSegment.addCommentLine("Sort the cross-reference table into key order").addSourceCode(
                    "proc sort data=").addSourceCode(sXrefInputName).addSourceCode("\n").indent().addSourceCode(
                    "out=").addSourceCode(WORKSORTEDXREFNAME).addSourceCode(";\n").addSourceCode("by ").addSourceCode(sByColumns)
                    .addSourceCode(" ").addSourceCode(getFromDateColumn().getColumnName(codeSegment)).addSourceCode(
                            ";\n").unIndent().addSourceCode("run;\n").genRCSetCall("&syserr");
            
        } else {

            String sTargetTableType = "";
            sTargetTableType = targetTable.getDBMSProductName();
            // The temporary xref is keyed by the key columns without the from-date column.
            genCreateTempXrefTable(targetTable.getFullNameQuotedAsNeeded(codeSegment), lKeyColumnsNoFromDate, 
                    null, null, null, false, false, null, WORKSORTEDXREFNAME, codeSegment, 
                    sTargetTableType, "");
        }

        // Generate the date expressions

        String sFromDateExpr = "";    // From date expression
        if (getFromDateExpression() != null) {
            sFromDateExpr = getFromDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
        }

        String sToDateExpr = "";    // To date expression
        if (getToDateExpression() != null) {
            sToDateExpr = getToDateExpression().getText(codeSegment.getCurrentServer(), codeSegment.isQuoting());
        }

        // With no from-date expression, the load time from DATETIME() is used. A given function
        // is wrapped in %sysfunc so it is evaluated when the macro variable is set; a macro call
        // (the default %SYSFUNC(DATETIME())) is already evaluated and stands as written.
        if (sFromDateExpr.length() == 0) {
            // Generate the from date expression
            codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode(
                    "%SYSFUNC(DATETIME())").addSourceCode("; \n\n");
        } else {
            // Generate the from date expression
        	codeSegment.addSourceCode("%let ").addSourceCode("etls_begdate").addSourceCode(" = ").addSourceCode(
					(sFromDateExpr.startsWith("%") ? sFromDateExpr : "%sysfunc(" + sFromDateExpr + ")")).addSourceCode(";\n");
        }

        // A given to-date expression is assigned as written, without %sysfunc.
        if (sToDateExpr.length() == 0) {
            genToDateExpression(codeSegment);
        } else {
            // Generate the to date expression
            codeSegment.addCommentLine("Generate the to date expression").addSourceCode("%let ").addSourceCode(
                    "etls_enddate").addSourceCode(" = ").addSourceCode(sToDateExpr).addSourceCode(";\n\n");
        }


        // Generate the source table mapping

        boolean isMappingNeeded = isMappingNeeded(codeSegment.isQuoting(), sourceTable, targetTable);
        String mappingStepOutputName = "";
        if (isMappingNeeded) {

            mappingStepOutputName = codeSegment.getUniqueWorkTableName(true, 0);

            // Get the source table options (if necessary)
            ITransformTableOptions sourceTableOptions = getTableOptionObject(sourceTable, true);
            // When the source has table options, the mapping reads them through the
            // &etls_tableOptions macro reference rather than as literal text.
            String sSrcTableOptions = sourceTableOptions.getTableOptions(codeSegment.getCurrentServer());

            // Generate the mapping SAS code
            getOrdinaryMappingCode(codeSegment, sourceTable, // sourceTable
                    targetTable, // targetTable
                    mappingStepOutputName, // outputTable
                    sourceTable.getFullNameQuotedAsNeeded(codeSegment), // inputName
                    sSrcTableOptions.length() > 0 ? "&etls_tableOptions" : "", // inputOptions
                    null, // lookupInputName
                    true, // performJoin,
                    true, // quoteMappedColumns,
                    false, // performWhere
                    null, // outputWhereClause
                    null, // outputOrderBy
                    false, // useIgnoreErrors,
                    null, // outputOptions,
                    null, // warningStmt
                    null); // errorStmt

            codeSegment.addSourceCode("%let etls_lastTable = &SYSLAST; \n");
            // The options macro variable is cleared so later steps do not reuse the source
            // options.
            codeSegment.addSourceCode("%let etls_tableOptions = ; \n\n");

        } // end if Mapping needed

        // The return code is set from &sqlrc even when no mapping step was generated.
        codeSegment.genRCSetCall("&sqlrc");

        String sFromDate;
        sFromDate = getFromDateColumn().getColumnName(codeSegment);

        String sToDate;
        sToDate = getToDateColumn().getColumnName(codeSegment);

        // Sort the source table so that we can perform the effective date logic below on every row.

        // add a step to sort the source data
        String sourceTblName;
        if (isMappingNeeded) {
            // After mapping, &syslast names the mapping output, which is the most recently created
            // table.
            sourceTblName = "&syslast";
        } else {
            sourceTblName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);
        }

        // Sorting with nodupkey keeps one source row for each combination of key columns plus
        // from-date. Later duplicates of that combination are dropped before the merge.
        codeSegment.addCommentLine("Sort the source table by the key").addSourceCode("proc sort data=")
                .addSourceCode(sourceTblName).addSourceCode("\n").indent().addSourceCode("out=").addSourceCode(
                        WORKINPUTSOURCE).addSourceCode(" nodupkey").addSourceCode(";\n").addSourceCode("by ").addSourceCode(
                        sByColumns).addSourceCode(" ").addSourceCode(sFromDate).addSourceCode(";\n").unIndent()
                .addSourceCode("run; \n").genRCSetCall("&syserr");
        
        // if Format Type for Date is set to DATE,
        // then the dates stored in the Target table need to be
        // in SAS datetime format.
        if (getDateFormatType().equals("DATE")) {
            // DHMS(d,0,0,0) turns a SAS date (days) into a datetime (seconds) at midnight. For
            // example, 1 becomes 86400. Missing values are left missing. The data step rewrites
            // work.etls_source in place, and its BY statement relies on the sort above.
            codeSegment.addCommentLine("Automatically convert the dates if \"Format Type for Date\" option is set to DATE")
            .addSourceCode("data ").addSourceCode(WORKINPUTSOURCE).addSourceCode("; \n").indent()
            .addSourceCode("set ").addSourceCode(WORKINPUTSOURCE).addSourceCode("; \n")
            .addSourceCode("by ").addSourceCode(sByColumns).addSourceCode("; \n")
            .addSourceCode("if ").addSourceCode(sFromDate).addSourceCode(" ne . \n").indent()
            .addSourceCode("then ").addSourceCode(sFromDate)
            .addSourceCode(" = DHMS(").addSourceCode(sFromDate).addSourceCode(",0,0,0);\n").unIndent()
            .addSourceCode("if ").addSourceCode(sToDate).addSourceCode(" ne . \n").indent()
            .addSourceCode("then ").addSourceCode(sToDate)
            .addSourceCode(" = DHMS(").addSourceCode(sToDate).addSourceCode(",0,0,0);\n").unIndent()
            .unIndent()
            .addSourceCode("run;\n").genRCSetCall("&syserr");        
        }
                

        // add a data merge step to perform the Key Effective Date
        genDateDataMergeStep(lKeyColumnsNoFromDate, null, null, false, false, null, null, null, 
                false, WORKINPUTSOURCE, WORKSORTEDXREFNAME, null, codeSegment, "1", "0");

        // Send the job status update before loading the target
        if (getJob().isSendJobStatusEnabled()) {
            codeSegment.genJobStatusUpdateBefore(targetTable);
        }

        // Check and update the table statistics
        genCheckUpdateTableStats("kedldout", true, false, false, false, codeSegment);

        // add a Data Step table update for the target table
        String sTargetEngine = "";

        genDateUpdateTargetTable(lKeyColumnsNoFromDate, usePassThru, null, false, null, null, codeSegment, "1", "0");

        // The target engine is read here for the xref update only.
        sTargetEngine = targetTable.getCodeGenLibrary(codeSegment.getCurrentServer()).getEngine();

        // This list is passed empty.
        List lKeyColumns = new ArrayList();
        
        if (isXrefPermanent) {
            // Generate the xref table update
            genUpdateXrefTable(sTargetEngine, sTargetDSName, xRefTable, lKeyColumnsNoFromDate, null, null, false, usePassThru, "", lKeyColumns, codeSegment, "1", "0");
        }

        // %nrquote masks special characters in the target name so later macro code does not
        // resolve them.
        codeSegment.addSourceCode("%let etls_lastTable = %nrquote(").addSourceCode(sTargetDSName).addSourceCode(
                ");\n\n");

        IDBMSType oDBMSType = targetTable.getDBMSType();
        // This check is generated inside the macro, while the success, warning and error checks
        // below are generated after the macro call.
        oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CDATAMODIFIED", this, targetTable);

        // Delete the work tables.
        codeSegment.addSourceCode("%if &etls_debug lt 2 %then\n").addSourceCode("%do;\n\n").indent().genTableDelete(
                WORKINPUTSOURCE).genTableDelete(WORKSORTEDXREFNAME).unIndent().addSourceCode("%end;\n\n");

        // On success, control jumps past the %error block, which sets sysrc to 9999. The label
        // name must stay equal to the "kedldout" given to genCheckUpdateTableStats.
        codeSegment.addSourceCode("%goto kedldout;\n").addSourceCode("%error:\n").indent().addSourceCode(
                "%let sysrc = 9999;\n").genRCSetCall("&sysrc").unIndent().addSourceCode("%kedldout:\n");

        // This runs after the kedldout label, so the status update is sent on both the success
        // path and the error path.
        if (getJob().isSendJobStatusEnabled()) {
            codeSegment.indent().genJobStatusUpdateAfter(targetTable).unIndent();
        }

        // After the transformation is complete, close the macro code definition
        codeSegment.unIndent().addSourceCode("%mend etls_kedloader;\n\n");

        // Generate the code to execute the macro
        codeSegment.addCommentLine("Execute the Key Effective Date Loader").addSourceCode("%etls_kedloader;\n\n");

    	oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", this, targetTable);
    	oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", this, targetTable);
    	oDBMSType.genCodeConditionCheck(codeSegment, "DIS_CERRORS", this, targetTable);

        // delete the mapping work table
        // if the target is a view, then we will not have renamed the work table
        if (isMappingNeeded && !targetTable.isView()) {
            // A view target keeps its mapping work table, so that table is deleted only for
            // non-view targets.
            codeSegment.genTableDelete(mappingStepOutputName);
        }
        
        return codeSegment;
    }

    /**
     * Load the list of business key columns from the Mapping Transform Roles of
     * type SCD2_KEYEFFDATE.
     * 
     * @param omr
     *            an OMR Adapter object used when loading properties
     * @exception MdException
     *                if an error occurs while loading business key columns
     * @exception java.rmi.RemoteException
     *                if an error occurs while loading business key columns
     */
    protected void loadBusinessKeyColumns(OMRAdapter omr) throws MdException, java.rmi.RemoteException {
        IColumn[] aCols;
        IMapping keyMapping = findTargetMapping(KEYEFFDT_TRANSFORMROLE);
        if (keyMapping != null) {
            aCols = keyMapping.getTargets();
            for (int index = 0; index < aCols.length; index++) {
                // Key columns are added in the order of the mapping's targets.
                addBusinessKeyColumn(aCols[index]);
            }
        }
    }

    /**
     * Save mappings to the OMR. This method adds and updates columns in the
     * business key mapping.
     * 
     * @param omr
     *            an OMR Adapter object used when saving
     * @exception MdException
     *                if an error occurs while saving transform roles
     * @exception java.rmi.RemoteException
     *                if an error occurs while saving
     */
    protected void saveMappingsToOMR(OMRAdapter omr, ClassifierMap mdoCM, ITable tblTarget) throws MdException,
            java.rmi.RemoteException {
        IMapping mapping;
        IColumn[] aCols;

        mapping = findTargetMapping(KEYEFFDT_TRANSFORMROLE);
        // A non-empty key list creates or refreshes the key mapping. An empty list removes it.
        if (getBusinessKeyColumnsList().size() > 0) {

            // need to store the business keys
            if (mapping == null) {

                // need to create and store the business key mapping

                // create an empty mapping and set its name
                mapping = createNewMapping();
                mapping.setName("KED Key Columns");

                // set up the mapping transform role
                mapping.setType(KEYEFFDT_TRANSFORMROLE);

                // add all business key columns as mapping targets
                aCols = getBusinessKeyColumns();
                for (int index = 0; index < aCols.length; index++) {
                    mapping.addTarget(aCols[index]);
                }

                addMapping(mapping);

            } else {
                // business key mapping already exists, just replace
                // the target columns with the new business key columns
                aCols = mapping.getTargets(); 
                // All old targets are removed first, so the mapping ends up holding exactly the
                // current key columns, in their current order.
                for (int index = 0; index < aCols.length; index++) {
                    mapping.removeTarget(aCols[index]);
                }
                aCols = getBusinessKeyColumns(); 
                for (int index = 0; index < aCols.length; index++) {
                    mapping.addTarget(aCols[index]);
                }
            }
        } else {
            // get rid of the business key mapping
            removeMapping(mapping);
        }

        // do the parent's save mapping's work
        super.saveMappingsToOMR(omr, mdoCM, tblTarget);
    }
}
