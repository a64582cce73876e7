package com.ralnoro.etl.models.job;

/**
 * A piece of code kept in the repository.
 */
public interface ICodeFragment extends ICodeSource
{
    void setTextRole(String string);

    void setTextType(String string);
}
