/* Stand-in for the platform's column prompt definition: columns chosen from the data sources set on it. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;
import com.ralnoro.models.datasources.DataSourceColumnInterface;

import java.util.ArrayList;
import java.util.List;

public class DataSourceColumnDefinition extends PromptDefinition
        implements DataSourceColumnDefinitionInterface, SelectableDefinitionInterface {

    private List dataSources;
    private boolean allowMultipleDataSources;

    public DataSourceColumnDefinition(String name) {
        super(name);
        setMaximumValueCount(0);
    }

    public DataTypeInterface getPromptDataType() {
        return PromptDataType.DATA_SOURCE_COLUMN;
    }

    public List getDataSources() {
        return dataSources;
    }

    /** The data sources the columns may come from; null for none known (any column is taken). */
    public void setDataSources(List dataSources) {
        if (dataSources != null && !allowMultipleDataSources && dataSources.size() > 1)
            dataSources = new ArrayList(dataSources.subList(0, 1));
        this.dataSources = dataSources;
    }

    public boolean isAllowMultipleDataSources() {
        return allowMultipleDataSources;
    }

    public void setAllowMultipleDataSources(boolean allow) {
        this.allowMultipleDataSources = allow;
    }

    /** A column; when data sources are set and the column names its source, the source must be one of them. */
    protected boolean isSingleValueValid(Object value) {
        if (!(value instanceof DataSourceColumnInterface))
            return false;
        DataSourceColumnInterface col = (DataSourceColumnInterface) value;
        if (dataSources == null || dataSources.isEmpty() || col.getDataSource() == null)
            return true;
        return dataSources.contains(col.getDataSource());
    }

    public PromptDefinition copy() {
        DataSourceColumnDefinition d = (DataSourceColumnDefinition) super.copy();
        if (dataSources != null)
            d.dataSources = new ArrayList(dataSources);
        return d;
    }
}
