/*
 * Defines a fixed table of six named columns, each with SAS type 0 and a set length, all marked
 * required, and exposes one shared copy through a lazily created instance.
 */
package com.ralnoro.etl.models.job.transforms.businessrules;

import com.ralnoro.etl.models.data.IGeneratedTableColumn;
import com.ralnoro.etl.models.data.impl.BaseGeneratedTable;
import com.ralnoro.etl.models.data.impl.BaseGeneratedTableColumn;

/**
 * Represents the generated mapping table used to access the business rule definitions.
 * 
 */
public class BusinessRuleGeneratedMappingTable extends BaseGeneratedTable<IGeneratedTableColumn> {

    /**
     * Holds the shared table; it stays null until the first getInstance call builds it.
     */
    private static BusinessRuleGeneratedMappingTable _table = null;
    
    /**
	 * @param sID id of the table
	 */
	protected BusinessRuleGeneratedMappingTable(String sID) {
		super(sID);
        // The display name comes from the resource bundle, not from the ID passed in.
        setName(RB.getStringResource("BusinessRulesTransformModel.Table.Description.txt")); //$NON-NLS-1$
    	// Each column is created with this table as owner, named the same as its ID, then added,
    	// so column order follows the addColumn calls.
    	IGeneratedTableColumn col = new BaseGeneratedTableColumn(this, "table");
        col.setName("table");
        col.setSASType(0);
        col.setSASLength(100);
        this.addColumn(col);

    	col = new BaseGeneratedTableColumn(this, "column");
    	col.setName("column");
        col.setSASType(0);
        col.setSASLength(100);
        this.addColumn(col);

    	col = new BaseGeneratedTableColumn(this, "termid");
    	col.setName("termid");
        col.setSASType(0);
        col.setSASLength(100);
        this.addColumn(col);

    	col = new BaseGeneratedTableColumn(this, "type");
    	col.setName("type");
        col.setSASType(0);
        col.setSASLength(100);
        this.addColumn(col);
        
    	col = new BaseGeneratedTableColumn(this, "datasetid");
    	col.setName("datasetid");
        col.setSASType(0);
        col.setSASLength(100);
        this.addColumn(col);
        
    	col = new BaseGeneratedTableColumn(this, "column_properties");
    	col.setName("column_properties");
        col.setSASType(0);
        // This column gets length 400; each of the other five gets 100.
        col.setSASLength(400);
        this.addColumn(col);

        // All generated columns of this table are required.
        setAllGeneratedColumnsRequired(true);
    }

    /**
     * The first call builds the table with ID MAPPING_TABLE; every later call returns that same
     * object.
     */
    public static BusinessRuleGeneratedMappingTable getInstance() {
        if (_table == null) {
            _table = new BusinessRuleGeneratedMappingTable("MAPPING_TABLE");
        }
        return _table;
    }



}
