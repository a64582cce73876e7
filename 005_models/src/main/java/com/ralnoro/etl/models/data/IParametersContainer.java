package com.ralnoro.etl.models.data;

import com.ralnoro.etl.models.IPersistableObject;

/**
 * An object that holds parameters (prompts).
 */
public interface IParametersContainer extends IPersistableObject
{
}
