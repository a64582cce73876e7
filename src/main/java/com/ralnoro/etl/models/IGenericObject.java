package com.ralnoro.etl.models;

/**
 * A repository object the designer knows only by its repository type and public type.
 */
public interface IGenericObject extends IComplexPersistableObject
{
	String getPublicType();

	void setPublicType(String sPublicType);

	void setOMRType(String sType);
}
