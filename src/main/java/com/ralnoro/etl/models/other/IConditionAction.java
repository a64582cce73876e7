package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.ICodeSegment;
import java.util.List;

/**
 * An action of a condition-action set, with the code it generates.
 */
public interface IConditionAction extends IPersistableObject
{
    String getUniqueIdentifier();

    IProperty[] getActionProperties();

    List getActionPropertiesList();

    /** @return the macro call that carries out the action, with no table */
    StringBuffer getActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment);

    /** @return the macro call that carries out the action for the table of the given library */
    StringBuffer getActionMacroCall(boolean bUseNLSFormat, ICodeSegment codeSegment, ITable table, ILibrary library);

    String getHostName();

    int getPort();

    void setConditionActionSet(IConditionActionSet set);
}
