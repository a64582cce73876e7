/* Stand-in for the platform's data source prompt definition: a table (or cube, information map) of the allowed types. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;
import com.ralnoro.models.datasources.DataSourceInterface;

public class DataSourceDefinition extends PromptDefinition implements DataSourceDefinitionInterface {

    /** Bit set of the allowed data source types (1 table, 2 cube, 4 and 8 information maps). */
    private long allowedTypes = DataSourceInterface.TYPE_TABLE;

    public DataSourceDefinition(String name) {
        super(name);
    }

    public DataTypeInterface getPromptDataType() {
        return PromptDataType.DATA_SOURCE;
    }

    public boolean isDataSourceTypeAllowed(long type) {
        return (allowedTypes & type) != 0;
    }

    public void setAllowedDataSourceTypes(long types) {
        this.allowedTypes = types;
    }

    public long getAllowedDataSourceTypes() {
        return allowedTypes;
    }

    /** A data source of an allowed type; one of unknown type (0) is taken as it is. */
    protected boolean isSingleValueValid(Object value) {
        if (!(value instanceof DataSourceInterface))
            return false;
        long type = ((DataSourceInterface) value).getDataSourceType();
        return type == 0L || isDataSourceTypeAllowed(type);
    }
}
