package com.ralnoro.etl.migration.batch;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundle for display text, error messages, etc.
 */
public final class RB extends RBBase {

	/** shared instance. */
	private static RB rb;
	
	/** static initializer. */
	static {
		// A single instance is built at class load, and every static accessor goes through it.
		rb = new RB();
	}
	
	/**
	 * default constructor.
	 */
	public RB() {
		// Base name of the bundle the keys are looked up in.
		super("Resources");
	}
	
	/**
	 * Retrieve a resource using <classKey>+<subKey>.
	 * @param classKey class key
	 * @param subKey sub key
	 * @return text found in resource bundle using <classKey>+<subKey>
	 */
	static public String getStringResource(String classKey, String subKey) {
		// The keys are joined with no separator, so classKey must end with the dot.
		// "BatchETLMigration." + "Complete.txt" gives "BatchETLMigration.Complete.txt".
		return rb._getStringResource(classKey+subKey);
	}
	
	/**
	 * Retrieve a resource using <classKey>+<subKey>.
	 * @param classKey class key
	 * @param subKey sub key
	 * @param locale locale-based resource bundle
	 * @return text found in resource bundle using <classKey>+<subKey>
	 */
	static public String getStringResource(String classKey, String subKey, Locale locale) {
		return rb._getStringResource(classKey+subKey, locale);
	}
	
	/**
	 * Retrieve a resource by key.
	 * @param key
	 * @return text found in resource bundle
	 */
	static public String getStringResource(String key) {
		return rb._getStringResource(key);
	}
	
	/**
	 * Retrieve a resource by key.
	 * @param key
	 * @param locale locale-based resource bundle
	 * @return text found in resource bundle
	 */
	static public String getStringResource(String key, Locale locale) {
		return rb._getStringResource(key, locale);
	}
	
	/**
	 * Retrieve a reference to the resource bundle as a ResourceBundle.  This is useful
	 * for passing the ResourceBundle to Message.format(...)
	 * @return ResourceBundle
	 */
	static public ResourceBundle getResources() {
		// Passed to Message.format, which takes the bundle plus a key.
		return rb._getResources();
	}
}
