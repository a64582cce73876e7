package com.ralnoro.etl.models;

/**
 * A model object of the designer (a job, a transform, a table ...).
 */
public interface IObject {
}
