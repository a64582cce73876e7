package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IObject;

public class ObjectComparator {

	/**
	 * Returns true if obj1 and obj2 are both null, the same object, or obj1 equals obj2.
	 * @param obj1
	 * @param obj2
	 * @return
	 */
	public static boolean isEqual(IObject obj1, IObject obj2){
		// Two nulls count as equal. Otherwise obj1's equals decides, so a null obj1 matches only a
		// null obj2.
		return (obj1 == obj2 || (obj1 != null && obj1.equals(obj2)));
	}
	
	public static boolean isEqual(String obj1, String obj2){
		return (obj1 == obj2 || (obj1 != null && obj1.equals(obj2)));
	}	
}
