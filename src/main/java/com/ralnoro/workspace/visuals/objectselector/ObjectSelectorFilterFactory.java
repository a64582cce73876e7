package com.ralnoro.workspace.visuals.objectselector;

import java.util.Arrays;
import java.util.List;

import com.ralnoro.workspace.models.IPublicTypeFilter;
import com.ralnoro.workspace.models.ISimpleObjectFilter;
import com.ralnoro.workspace.models.SimpleObject;

/** Makes the filters of the object selectors from lists of public types. */
public class ObjectSelectorFilterFactory
{
    private ObjectSelectorFilterFactory()
    {
    }

    /** Accepts the objects of the public types (null: every object). */
    public static ISimpleObjectFilter createObjectFilter(String[] aPublicTypes)
    {
        final List lTypes = aPublicTypes != null ? Arrays.asList(aPublicTypes) : null;
        return new ISimpleObjectFilter()
        {
            public boolean accept(SimpleObject obj)
            {
                return obj != null && (lTypes == null || lTypes.contains(obj.getPublicType()));
            }
        };
    }

    /** Accepts the public types listed (null: every type). */
    public static IPublicTypeFilter createTypeFilter(String[] aPublicTypes)
    {
        final List lTypes = aPublicTypes != null ? Arrays.asList(aPublicTypes) : null;
        return new IPublicTypeFilter()
        {
            public boolean accept(String sPublicType)
            {
                return lTypes == null || lTypes.contains(sPublicType);
            }
        };
    }
}
