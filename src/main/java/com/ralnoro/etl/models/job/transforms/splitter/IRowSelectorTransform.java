package com.ralnoro.etl.models.job.transforms.splitter;

import java.util.List;

/**
 * A transform that selects the rows of its source with row selectors (one per target).
 */
public interface IRowSelectorTransform
{
    /**
     * @return the row selectors of the transform
     */
    public IRowSelector[] getRowSelectorObjects();

    /**
     * @return the list holding the row selectors of the transform
     */
    public List getRowSelectorList();
}
