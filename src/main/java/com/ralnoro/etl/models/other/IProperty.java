package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.job.ITextOperand;

/**
 * A named property of an object (option name, value, delimiter, role), saved as a metadata Property.
 */
public interface IProperty extends IPersistableObject
{
    String getPropertyName();

    void setPropertyName(String sValue);

    String getDefaultValue();

    void setDefaultValue(String sValue);

    String getDelimiter();

    void setDelimiter(String sValue);

    String getPropertyRole();

    void setPropertyRole(String sValue);

    boolean getUseValueOnly();

    void setUseValueOnly(boolean bValue);

    void setTranslateName(boolean bTranslate);

    ITextOperand getExpression();

    void setExpression(ITextOperand oValue);
}
