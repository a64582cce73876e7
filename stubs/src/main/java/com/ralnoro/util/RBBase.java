/* Stand-in for the platform's resource-bundle base class: loads the subclass package's bundle and returns its strings. */
package com.ralnoro.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class RBBase {

    private final String bundleName;
    private final ClassLoader loader;

    /**
     * @param baseName the bundle's simple name (e.g. "Resources"), looked up in the subclass's package
     */
    protected RBBase(String baseName) {
        Package pkg = getClass().getPackage();
        String pkgName = pkg != null ? pkg.getName() : packageOf(getClass().getName());
        bundleName = pkgName.length() > 0 ? pkgName + "." + baseName : baseName;
        ClassLoader cl = getClass().getClassLoader();
        loader = cl != null ? cl : ClassLoader.getSystemClassLoader();
    }

    private static String packageOf(String className) {
        int dot = className.lastIndexOf('.');
        return dot < 0 ? "" : className.substring(0, dot);
    }

    protected ResourceBundle _getResources() {
        return _getResources(Locale.getDefault());
    }

    protected ResourceBundle _getResources(Locale locale) {
        return ResourceBundle.getBundle(bundleName, locale == null ? Locale.getDefault() : locale, loader);
    }

    protected String _getStringResource(String key) {
        return _getStringResource(key, Locale.getDefault());
    }

    /** Returns the text for the key; a missing bundle or key gives the key itself, so screens still show something. */
    protected String _getStringResource(String key, Locale locale) {
        try {
            return _getResources(locale).getString(key);
        }
        catch (MissingResourceException e) {
            return key;
        }
    }
}
