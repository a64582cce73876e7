package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IObject;

/**
 * These are null-safe equality helpers. Two nulls are equal, one null is not, and otherwise the
 * first argument's equals decides.
 */
public class ObjectComparator
{
	static public boolean isEqual(IObject obj1, IObject obj2)
	{
		// if both are the same (or both null) indicate true
		if (obj1 == obj2)
			return true;
		
		// if the first is null or not equal to the second then false
		if (obj1 == null || !obj1.equals(obj2))
			return false;
		
		// indicate they are equal
		return true;
	}

	static public boolean isEqual(String obj1, String obj2)
	{
		// if both are the same (or both null) indicate true
		if (obj1 == obj2)
			return true;
		
		// if the first is null or not equal to the second then false
		if (obj1 == null || !obj1.equals(obj2))
			return false;
		
		// indicate they are equal
		return true;
	}

	static public boolean isEqual(String obj1, String obj2, boolean isCaseSensitive)
	{
		// if both are the same (or both null) indicate true
		if (obj1 == obj2)
			return true;
		
		// if the first is null or not equal to the second then false
		if (obj1 == null || !(isCaseSensitive ? obj1.equals(obj2) : obj1.equalsIgnoreCase(obj2)))
			return false;
		
		// indicate they are equal
		return true;
	}
}
