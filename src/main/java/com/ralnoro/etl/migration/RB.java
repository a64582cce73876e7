/*
 * Static access to strings in the resource bundle named "Resources", through a single shared
 * instance created when the class loads.
 */
package com.ralnoro.etl.migration;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase {
    private static RB rb = new RB();
    
	public RB()
	{
		super("Resources");
	}
	
    /**
     * The two keys are joined with no separator, so classKey "Foo." and subKey "title" look up
     * "Foo.title".
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }
    
    public static String getStringResource(String classKey, String subKey, Locale locale) {
        return rb._getStringResource(classKey + subKey, locale);
    }
    
    public static String getStringResource(String key){
        return rb._getStringResource(key);
    }

    public static String getStringResource(String key, Locale locale){
        return rb._getStringResource(key, locale);
    }
    
    public static ResourceBundle getResources(){
        return rb._getResources();
    }
	
}
