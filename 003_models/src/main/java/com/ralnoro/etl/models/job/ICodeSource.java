package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;

/**
 * An object that gives source code.
 */
public interface ICodeSource extends IObject
{
}
