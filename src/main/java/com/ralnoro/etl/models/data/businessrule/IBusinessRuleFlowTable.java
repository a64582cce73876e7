package com.ralnoro.etl.models.data.businessrule;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IGeneratedTable;

import java.util.List;

/**
 * IBusinessRuleFlowTable is an object that represents the InTable and OutTable of the MTA package.
 * 
 * <br><br>
 * The <code>registered</code> property on this object indicates whether the table is registered or not (see {@link #isRegistered <code>isRegistered()</code>}).
 * 
 * @see IBusinessRuleFlowColumn 
 *
 */
public interface IBusinessRuleFlowTable extends IGeneratedTable<IBusinessRuleFlowColumn> {

	/**
	 * Define the INTABLE type
	 */
	public static final String TYPE_INPUT = "INPUT";
	
	/**
	 * Define the RULES FIRED OUTTABLE type
	 */
	public static final String TYPE_RULES_FIRED = "RULES_FIRED";
	
	/**
	 * Define the OUTTABLE type
	 */
	public static final String TYPE_OUTPUT = "OUTPUT";

	/**
	 * Business rule flow this table belongs to.
	 */
	public IBusinessRuleFlowVersion getBusinessRuleFlowVersion();
	
	/**
	 *  Type of the table (INPUT, RULES_FIRED, OUTPUT)
	 * @see #TYPE_INPUT
	 * @see #TYPE_RULES_FIRED
	 * @see #TYPE_OUTPUT
	 */
	public String getType();

	/**
	 * Set the table type
	 * @see #TYPE_INPUT
	 * @see #TYPE_RULES_FIRED
	 * @see #TYPE_OUTPUT
	 */
	public void setType(String type);

	/**
	 * Set the business rule flow
	 */
	public void setBusinessRuleFlowVersion(IBusinessRuleFlowVersion businessRuleFlow);
	
	/**
	 * Whether the corresponding port structure on a transform is complete.
	 * @param ports - ports of the corresponding port structure to compare with this table's columns.
	 * @return true if all columns and table exists on the ports, false otherwise.
	 * @see #getReasonsIncomplete
	 */
	boolean isComplete(IColumn[] ports);
	
	/**
	 * Collection of reasons that explain why the corresponding port structure is incomplete
	 * @see #isComplete
	 * @return  List of strings containing reasons that explain why the corresponding port structure is incomplete.
	 */
	List getReasonsIncomplete(IColumn[] ports);
	
}
