package com.ralnoro.etl.models.job;

/**
 * An object whose code the user may write instead of having it generated.
 */
public interface IUserWritten
{
    boolean isUsingUserWrittenCode();

    void setUseUserWrittenCode(boolean bUseUserWrittenCode);

    IUserWrittenCodeContainer getUserWrittenCode();

    void setUserWrittenCode(ICodeSource code);
}
