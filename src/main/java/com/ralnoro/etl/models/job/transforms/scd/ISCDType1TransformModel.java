/*
 * Declares the interface for a type-1 loader transform. It gets and sets the generated-key column,
 * its new-key expression, an optional surrogate key, and a last-update column with its expression.
 * It also adds columns to special work tables.
 */
package com.ralnoro.etl.models.job.transforms.scd;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ILoaderTransform;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.transforms.comparetables.ICompareTablesContainer;

public interface ISCDType1TransformModel extends ILoaderTransform, ICompareTablesContainer, ISCDMaximumKeyGeneration {
	/**
	 * The event keys share the "SCDType1TransformModel:" prefix, while the two PROPERTY_NAME
	 * constants below are plain property names.
	 */
	String SURROGATE_KEY_CHANGED = "SCDType1TransformModel:SurrogateKeyChanged";
	String NEW_SURROGATE_KEY_EXPRESSION_TEXT_CHANGED = "SCDType1TransformModel:NewSurrogateKeyExpressionTextChanged";
	String LAST_UPDATE_COLUMN_CHANGED = "SCDType1TransformModel:LastUpdateColumnChanged";
	String LAST_UPDATE_EXPRESION_CHANGED = "SCDType1TransformModel:LastUpdateExpressionChanged";
	String HAS_SURROGATE_KEY_CHANGED = "SCDType1TransformModel:HasSurrgateKeyChanged";

	public static final String PROPERTY_NAME_LAST_UPDATE_COLUMN = "UpdateDateColumn";
	public static final String PROPERTY_NAME_LAST_UPDATE_EXPRESSION = "UpdateDateExpression";

	IColumn getGenerateKeyColumn();

	void setGenerateKeyColumn(IColumn newKeyCol);

	ITextExpression getNewGenerateKeyExpression();

	String getNewGenerateKeyExpressionText();

	void setNewGenerateKeyExpressionText(String newNewKeyExprText);

	IColumn getLastUpdateColumn();

	void setLastUpdateColumn(IColumn newColumn);

	String getLastUpdateExpression();

	void setLastUpdateExpression(String newUpdateDateExprText);

	boolean hasSurrogateKey();

	void setHasSurrogateKey(boolean bHasSurrogateKey);

	void addColumnsToSpecialWorkTables();
}
