package com.ralnoro.etl.models.job;

/**
 * An object with code run before and after it.
 */
public interface IPrePostCode
{
    boolean isUsingPreProcessCode();

    IUserWrittenCodeContainer getPreProcessCode();

    boolean isPreProcessEnabled();

    boolean isUsingPostProcessCode();

    IUserWrittenCodeContainer getPostProcessCode();

    boolean isPostProcessEnabled();
}
