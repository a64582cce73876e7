package com.ralnoro.workspace;

import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;

/** Helpers of the palette transformations. */
public class TransformUtil
{
    private TransformUtil()
    {
    }

    /** A new unique work table name; as the code generation environment makes them. */
    public static String createWorkTableName(int iOffset)
    {
        return CodeGenerationEnvironment.createWorkTableName(iOffset);
    }
}
