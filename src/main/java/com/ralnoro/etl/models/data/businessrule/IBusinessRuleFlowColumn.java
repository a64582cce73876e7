package com.ralnoro.etl.models.data.businessrule;

import com.ralnoro.etl.models.data.IGeneratedTableColumn;

/**
 * IBusinessRuleFlowColumn is an object that represents one column in a business rule flow.
 * 
 * <br>
 * The <code>registered</code> property on this object indicates whether the column is registered or not (see {@link #isRegistered <code>isRegistered()</code>}).
 *  
 * @see IBusinessRuleFlowTable
 */
public interface IBusinessRuleFlowColumn extends IGeneratedTableColumn {

	/**
	 * The data type is a plain String; this interface fixes no set of allowed values.
	 */
	public String getDataType();

	public void setDataType(String dataType);
}
