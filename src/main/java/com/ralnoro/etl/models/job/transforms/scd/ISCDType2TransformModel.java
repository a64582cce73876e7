/*
 * Declares the interface for a type-2 transform. It selects how changes are tracked, by current
 * indicator or version number, and the columns each option uses. It covers the generated key,
 * whether it is retained or unique-retained, and its text expressions for changed and new records.
 * It also keeps ordered lists of digest columns and type-1 columns.
 */
package com.ralnoro.etl.models.job.transforms.scd;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.job.ITextExpression;

import java.util.List;

public interface ISCDType2TransformModel extends ISCDTransformModel, ISCDMaximumKeyGeneration {

	/**
	 * Each constant is a change-event key prefixed "SCDType2TransformModel:", so the keys from
	 * this interface do not collide with those of other transforms.
	 */
	String DIGEST_VAR_ADDED = "SCDType2TransformModel:DigestVarAdded";
	String DIGEST_VAR_REMOVED = "SCDType2TransformModel:DigestVarRemoved";
	String DIGEST_VAR_MOVED = "SCDType2TransformModel:DigestVarMoved";

	String TYPE1_COLUMN_ADDED = "SCDType2TransformModel:Type1ColumnAdded";
	String TYPE1_COLUMN_REMOVED = "SCDType2TransformModel:Type1ColumnRemoved";
	String TYPE1_COLUMN_MOVED = "SCDType2TransformModel:Type1ColumnMoved";

	String GENERATED_KEY_COLUMN_CHANGED = "SCDType2TransformModel:GeneratedKeyColumnChanged";
	String GENERATE_RETAINED_KEY_CHANGED = "SCDType2TransformModel:GenerateRetainedKeyChanged";
	String GENERATE_UNIQUE_RETAINED_KEY_CHANGED = "SCDType2TransformModel:GenerateUniqueRetainedKeyChanged";

	/**
	 * Key expressions can be set as an expression object or as text, and a separate getter and
	 * setter is declared for each form.
	 */
	String CHANGED_RECORD_GENERATED_KEY_EXPRESSION_CHANGED = "SCDType2TransformModel:ChgRecGenKeyExpressionChanged";
	String NEW_RECORD_GENERATED_KEY_EXPRESSION_CHANGED = "SCDType2TransformModel:NewRecGenKeyExpressionChanged";

	String VERSION_COLUMN_CHANGED = "SCDType2TransformModel:VersionColumnChanged";
	String VERSION_NUMBER_TRACKING_CHANGED = "SCDType2TransformModel:VersionNumberTrackingChanged";

	String CURRENT_INDICATOR_COLUMN_CHANGED = "SCDType2TransformModel:CurrentIndicatiorColumnChanged";
	String CURRENT_INDICATOR_TRACKING_CHANGED = "SCDType2TransformModel:CurrentIndicatorTrackingChanged";

	// methods
	boolean isTrackChangesByCurrentIndicator();

	void setTrackChangesByCurrentIndicator(boolean bCurInd);

	boolean isTrackChangesByVersionNumber();

	void setTrackChangesByVersionNumber(boolean bVersion);

	IColumn getVersionColumn();

	void setVersionColumn(IColumn column);

	IColumn getCurrentIndicatorColumn();

	void setCurrentIndicatorColumn(IColumn column);

	IColumn getGenerateKeyColumn();

	void setGenerateKeyColumn(IColumn keyColumn);

	boolean isGenerateRetainedKey();

	void setGenerateRetainedKey(boolean bRetainedKey);

	boolean isGenerateUniqueRetainedKey();

	void setGenerateUniqueRetainedKey(boolean bUniqueRetainedKey);

	ITextExpression getChangedRecordGenKeyExpression();

	void setChangedRecordGenKeyExpression(ITextExpression expr);

	String getChangedRecordGenKeyExpressionText();

	void setChangedRecordGenKeyExpressionText(String sExpressionText);

	ITextExpression getNewRecordGenKeyExpression();

	void setNewRecordGenKeyExpression(ITextExpression expr);

	String getNewRecordGenKeyExpressionText();

	void setNewRecordGenKeyExpressionText(String sExpressionText);

	/**
	 * The indexed overload places a column at a given position, which together with the MOVED
	 * events points to an order that matters.
	 */
	void addDigestVar(IColumn col);

	void addDigestVar(int index, IColumn col);

	/**
	 * The digest columns can be read either as a List or as an IColumn array.
	 */
	List getDigestVarsList();

	IColumn[] getDigestVars();

	void removeDigestVar(IColumn col);

	/**
	 * The type-1 columns repeat the digest methods: an appending add, an indexed add, list and
	 * array views, and a remove.
	 */
	void addType1Column(IColumn column);

	void addType1Column(int index, IColumn column);

	List getType1ColumnsList();

	IColumn[] getType1Columns();

	void removeType1Column(IColumn col);
}
