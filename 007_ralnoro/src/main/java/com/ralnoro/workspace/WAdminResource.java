package com.ralnoro.workspace;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The designer's localized texts. Each package has one bundle, "Resources" in that package, whose
 * keys start with the class name ("RunResults.Error.txt"); getBundle(SomeClass.class) gives the
 * bundle of SomeClass's package.
 */
public class WAdminResource {

	private final ResourceBundle m_bundle;

	private WAdminResource(ResourceBundle bundle) {
		m_bundle = bundle;
	}

	public static WAdminResource getBundle(Class c) {
		String className = c.getName();
		int dot = className.lastIndexOf('.');
		String bundleName = (dot < 0 ? "" : className.substring(0, dot + 1)) + "Resources";
		ClassLoader loader = c.getClassLoader() != null ? c.getClassLoader() : WAdminResource.class.getClassLoader();
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
		} catch (MissingResourceException e) {
			bundle = null;
		}
		return new WAdminResource(bundle);
	}

	/** The text for the key; a missing bundle or key gives the key itself, so screens still show something. */
	public String getString(String key) {
		if (m_bundle != null) {
			try {
				return m_bundle.getString(key);
			} catch (MissingResourceException e) {
				// fall through
			}
		}
		return key;
	}
}
