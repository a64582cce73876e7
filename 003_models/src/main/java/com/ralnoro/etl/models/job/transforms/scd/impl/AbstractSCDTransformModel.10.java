package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractSCDTransformModel extends AbstractLoaderTransform implements ISCDTransformModel
{
    protected void genUpdateUsingModify(List lKeyColumns,
            String sGenKeyColumnName, String sFromDateColumnName,
            String sToDateColumnName, String sCurrentIndColumnName,
            String sLoadTimeColumnName, String sTargetDSName, 
            boolean bHasFromDateRename, boolean bIsVersionUpdate, List lType1Columns,
            ICodeSegment codeSegment, String currentIndicatorYesValue, String currentIndicatorNoValue)
    {
    
        // The first data target is cast to IPhysicalTable, so a target of any other type fails
        // here with a ClassCastException.
        IPhysicalTable targetTable = (IPhysicalTable)getDataTargets()[0];
        
        StringBuffer sTbl_opts = new StringBuffer();               
        ITransformTableOptions targetOptions = getTableOptionObject(targetTable,false);
        sTbl_opts.append(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));
        
        // Table options for modify, without the ENCRYPT option
        StringBuffer modifyTableOptions = new StringBuffer();
        // The modify steps get a copy of the target options with ENCRYPT removed.
        // modifyTableOptions stays empty when there is no option model or no ENCRYPT definition,
        // and then the modify statement is written with no options.
        PhysicalTablePromptModelCollection c = targetOptions.getOptionModel();
        if(c != null)
        {
          IPromptDefinitionValue v = c.findDefinition("ENCRYPT");
          List lSources = new ArrayList(Arrays.asList(c.getDefinitions()));
          if(v != null)
          {
            lSources.remove(v);
            IPromptDefinitionValue[] defsList = (IPromptDefinitionValue[])(IPromptDefinitionValue[])lSources.toArray(new IPromptDefinitionValue[lSources.size()]);
            modifyTableOptions.append(targetOptions.getTableOptions(true, null, null, codeSegment.getCurrentServer(),defsList));
          }
        }

        // Determine if any of the key columns have an index defined.
        // If so the modify done needs to be on the keys, not the by clause.
        List indexList = targetTable.getIndexesList();
        // sIndexName keeps the name of the last index checked even when none matched. It is only
        // emitted when wasIndexFound is true.
        String sIndexName = "";
        boolean wasIndexFound = false;
        // An index is used only if it has exactly as many columns as there are key columns and
        // every one of its columns is a key column. Columns are compared by object identity, not
        // by name.
        for(int i=0; i < indexList.size(); i++)
        {
            IIndex index = (IIndex)indexList.get(i);
            sIndexName = index.getName();
            List colList = index.getColumnsList();
            int idxSize = colList.size();
            int keySize = lKeyColumns.size();
            //Check the number of columns defined by the index matches the number of keycolumns
            if (idxSize == keySize)
            {
                //Now make sure the columns are the same as the key columns
                for(int j=0; j < idxSize; j++)
                {
                    boolean wasColumnFound = false;
                    IColumn column = (IColumn)colList.get(j);
                    for(int k=0; k < keySize; k++)
                    {
                        IColumn keyColumn = (IColumn)lKeyColumns.get(k);
                        if (keyColumn == column)       
                        {
                            wasColumnFound = true;
                            break;
                        }
                    }
                    if (!wasColumnFound)
                         break;
                    if (wasColumnFound)
                        wasColumnFound = false;
                    // This is reached only when every index column before it was found among the
                    // keys. With no key columns the inner loop never runs, so no index is ever
                    // chosen.
                    if (j == keySize -1)   //all index columns are key columns, so use the index as the key
                        wasIndexFound = true;
                }
                if (wasIndexFound)
                {
                    break;      //break out of index for
                }
            }
        }
        //first close out dead records and handle changing columns if required
        if (isTrackChangesByDates() || (sCurrentIndColumnName != null && sCurrentIndColumnName.length() > 0))
        {
            String byList = codeSegment.makeColumnList(lKeyColumns,"   ",
                    codeSegment.isQuoting());
            StringBuffer rename = new StringBuffer();
            // This maps the work columns onto the target names. With gen key "SK" and a from-date
            // rename to "FROM_DT", it yields " (rename = (ETLS_KEY = SK\nETLS_FROMDATE =
            // FROM_DT))". With no gen key, only ETLS_FROMDATE is renamed. sGenKeyColumnName must
            // not be null.
            if(sGenKeyColumnName.length() > 0)
            {
                if(bHasFromDateRename)
                {
                   rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("\n"); 
                   rename.append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
                }
                else
                    rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("))");  
            }else
                rename.append(" (rename = (").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
            
           				  codeSegment
			.addSourceCode("%if &etls_updatecnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("data ")
			.addSourceCode(sTargetDSName);

            codeSegment.addSourceCode(";\n\n").indent();           

            // With a matching index, each close record is read with SET and its target row is
            // fetched through KEY= with /unique. Without one, MODIFY matches work.etls_close
            // against the target BY the key columns, and updatemode=nomissingcheck lets missing
            // values in the close records overwrite target values.
            if(wasIndexFound)
            {
			codeSegment.addSourceCode("set ").addSourceCode("work.etls_close")
                    .addSourceCode("\n").addSourceCode(rename)
                    .addSourceCode(";\n\n")
                    .addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n");           
            if((modifyTableOptions != null) && (modifyTableOptions.length() > 0))
                 codeSegment.addSourceCode(modifyTableOptions).newLine();
            
            codeSegment.indent()
                   .addSourceCode("key = ").addSourceCode(sIndexName)
                   .addSourceCode(" / unique;\n\n")
                   .unIndent();               
            }
            else
            {                                    
            codeSegment.addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n");           
            if((modifyTableOptions != null) && (modifyTableOptions.length() > 0))
                 codeSegment.addSourceCode(modifyTableOptions).newLine();
            
            codeSegment.indent()
                    .addSourceCode("work.etls_close").addSourceCode("\n")
                    .addSourceCode(rename).addSourceCode("\n updatemode=nomissingcheck;\n\n")
                .unIndent().addSourceCode("by ").addSourceCode(byList)
                    .addSourceCode(";\n\n");          
            }
            // The to-date is set only when a column name is given. sLoadTimeColumnName must be
            // non-null, because its length is read.
            if(sToDateColumnName != null)
                codeSegment.addSourceCode(sToDateColumnName)
                           .addSourceCode(" = ").addSourceCode("ETLS_CLSDATE")
                           .addSourceCode(";\n\n");
            if(sCurrentIndColumnName != null && sCurrentIndColumnName.length() > 0)
                codeSegment.addSourceCode(sCurrentIndColumnName)
                           .addSourceCode(" = "+currentIndicatorNoValue + ";\n\n");
            if(sLoadTimeColumnName.length() > 0)
                codeSegment.addSourceCode(sLoadTimeColumnName)
                    .addSourceCode(" = ").addSourceCode("ETLS_LOADTIME")
                    .addSourceCode(";\n\n");
            // Only rows whose lookup succeeded are replaced. Resetting _iorc_ and _error_ keeps an
            // unmatched close record from leaving the step in error.
            codeSegment
            	.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n")
            	.indent().addSourceCode("replace;\n\n")
            	.unIndent().addSourceCode("_iorc_ = 0; \n_error_ = 0;\n\n")
                .unIndent().addSourceCode("run;\n\n")    
                .genRCSetCall("&syserr").unIndent()
                .addSourceCode("%end;\n%else %do;\n\n")
                .indent().genPercentPutStatement("No records were closed on target table.").addSourceCode("\n")
                .unIndent().addSourceCode("%end;\n\n");
        }
        
        // Apply any type 1 column updates if they exist
        if(lType1Columns != null && lType1Columns.size() > 0)
        {          
            genType1ColumnnsModifyStep(lType1Columns,lKeyColumns,sGenKeyColumnName,sFromDateColumnName,sLoadTimeColumnName,sTargetDSName,sIndexName,bHasFromDateRename,codeSegment);           
        }
         
        codeSegment.addSectionComment("Append the new records and matching datasets");
        
        //Next append matching records if any
		codeSegment
			.addSourceCode("%if &etls_matchcnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("proc append base = ")
			.addSourceCode(sTargetDSName).addSourceCode("\n")
            .addSourceCode(sTbl_opts)
            .addSourceCode("\n").indent()
			.addSourceCode("data = ").addSourceCode("work.etls_match")
			.addSourceCode(" force;\n").unIndent()
			.addSourceCode("run;\n\n").genRCSetCall("&syserr", true).unIndent()
			.addSourceCode("%end;\n");
        // The %else branch is written only for version updates. Otherwise the match %if has no
        // else and nothing is logged when there are no matches.
        if(bIsVersionUpdate)
        {
            codeSegment
                .addSourceCode("%else %do;\n\n")
                .indent().genPercentPutStatement("Append the new records and matching datasets").addSourceCode("\n")
                .unIndent().addSourceCode("%end;\n\n");                    
        }
        
        //Finally append the new records if any
		codeSegment
			.addSourceCode("%if &etls_newcnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("proc append base = ")
			.addSourceCode(sTargetDSName)
            .addSourceCode("\n")
            .addSourceCode(sTbl_opts)
            .addSourceCode("\n").indent()
			.addSourceCode("data = ").addSourceCode("work.etls_newrcds")
			.addSourceCode(" force;\n").unIndent()
			.addSourceCode("run;\n\n").genRCSetCall("&syserr").unIndent()
			.addSourceCode("%end;\n%else %do;\n\n")
			.indent().genPercentPutStatement("No new dimension records were added to target table.").addSourceCode("\n")
			.unIndent().addSourceCode("%end;\n\n");
            
    }
    
    /**
     * Type 1 updates always match on the BY key columns and never use an index, even when
     * genUpdateUsingModify found one. Only the load-time column is stamped here; dates and the
     * current indicator are left unchanged.
     */
    protected void genType1ColumnnsModifyStep(List lType1Columns,List lKeyColumns,
            String sGenKeyColumnName, String sFromDateColumnName,
            String sLoadTimeColumnName,String sTargetDSName,String sIndexName,
            boolean bHasFromDateRename, ICodeSegment codeSegment)
    {
        IPhysicalTable target = getTargetTable(); 
        
        StringBuffer sTbl_opts = new StringBuffer();               
        ITransformTableOptions targetOptions = getTableOptionObject(target,false);
        sTbl_opts.append(targetOptions.getTableOptions(true, codeSegment.getCurrentServer()));
        
        // Table options for modify, without the ENCRYPT option
        StringBuffer modifyTableOptions = new StringBuffer();
        PhysicalTablePromptModelCollection c = targetOptions.getOptionModel();
        if(c != null)
        {
          IPromptDefinitionValue v = c.findDefinition("ENCRYPT");
          List lSources = new ArrayList(Arrays.asList(c.getDefinitions()));
          if(v != null)
          {
            lSources.remove(v);
            IPromptDefinitionValue[] defsList = (IPromptDefinitionValue[])lSources.toArray(new IPromptDefinitionValue[lSources.size()]);
            modifyTableOptions.append(targetOptions.getTableOptions(true, null, null, codeSegment.getCurrentServer(), defsList));
          }
        }

        // The BY list follows the order of lKeyColumns.
        String byList = codeSegment.makeColumnList(lKeyColumns,"   ",codeSegment.isQuoting());
		
        StringBuffer rename = new StringBuffer();
        if(sGenKeyColumnName.length() > 0)
        {
            if(bHasFromDateRename)
            {
               rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("\n"); 
               rename.append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
            }
            else
                rename.append(" (rename = (").append("ETLS_KEY").append(" = ").append(sGenKeyColumnName).append("))");  
        }else
            rename.append(" (rename = (").append("ETLS_FROMDATE").append(" = ").append(sFromDateColumnName).append("))");
        
        //Update the type 1 columns of the target if any update records exist
		codeSegment
			.addSourceCode("%if &etls_type1cnt gt 0 %then\n%do;\n\n")
			.indent().addSourceCode("data ")
			.addSourceCode(sTargetDSName);

        codeSegment.addSourceCode(";\n\n").indent();           
 
        // The MODIFY with BY assumes work.etls_type1 carries the key columns under their target
        // names.
        codeSegment.addSourceCode("modify ").addSourceCode(sTargetDSName).addSourceCode("\n");           
        if((modifyTableOptions != null) && (modifyTableOptions.length() > 0))
            codeSegment.addSourceCode(modifyTableOptions).newLine();
        
        codeSegment.indent()
                .addSourceCode("work.etls_type1").addSourceCode("\n")
                .addSourceCode(rename).addSourceCode("\n updatemode=nomissingcheck;\n\n")
            .unIndent().addSourceCode("by ").addSourceCode(byList)
                .addSourceCode(";\n\n");          
            
            if(sLoadTimeColumnName.length() > 0)
                codeSegment.addSourceCode(sLoadTimeColumnName)
                    .addSourceCode(" = ").addSourceCode("ETLS_LOADTIME")
                    .addSourceCode(";\n\n");
            codeSegment
            	.addSourceCode("if %sysrc(_SOK) eq _iorc_ then \n")
            	.indent().addSourceCode("replace;\n\n")
            	.unIndent().addSourceCode("_iorc_ = 0; \n_error_ = 0;\n\n")
                .unIndent().addSourceCode("run;\n\n")    
                .genRCSetCall("&syserr").unIndent()
                .addSourceCode("%end;\n%else %do;\n\n")
                .indent().genPercentPutStatement("No target table type 1 update records were found.").addSourceCode("\n")
                .unIndent().addSourceCode("%end;\n\n");
    }
}
