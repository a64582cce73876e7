package com.ralnoro.workspace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The designer's localized texts. Each package has one bundle, "Resources" in that package, whose
 * keys start with the class name ("RunResults.Error.txt"); getBundle(SomeClass.class) gives the
 * bundle of SomeClass's package.
 */
public class WAdminResource {

	private final ResourceBundle m_bundle;
	/** The resource path of the class's package ("com/ralnoro/x/"), where its images are. */
	private final String m_sPackagePath;
	private final ClassLoader m_loader;

	/** The blank image standing for a missing one (created once). */
	private static ImageIcon s_iconBlank;
	private static URL s_urlBlank;

	/** The bundle of the class's package, as getBundle(c). */
	public WAdminResource(Class c) {
		String className = c.getName();
		int dot = className.lastIndexOf('.');
		String bundleName = (dot < 0 ? "" : className.substring(0, dot + 1)) + "Resources";
		m_loader = c.getClassLoader() != null ? c.getClassLoader() : WAdminResource.class.getClassLoader();
		m_sPackagePath = dot < 0 ? "" : className.substring(0, dot + 1).replace('.', '/');
		ResourceBundle bundle;
		try {
			bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), m_loader);
		} catch (MissingResourceException e) {
			bundle = null;
		}
		m_bundle = bundle;
	}

	public static WAdminResource getBundle(Class c) {
		return new WAdminResource(c);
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

	/** The key's text as a message format filled with the arguments ({0}, {1} ...). */
	public String formatString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}

	/**
	 * The URL of the image the key names (a path relative to the bundle's package, or absolute
	 * from the class path root with a leading "/"); a missing image gives a blank placeholder.
	 */
	public URL getIconURL(String key) {
		String sImage = getString(key).trim();
		URL url = sImage.startsWith("/") ? m_loader.getResource(sImage.substring(1))
				: m_loader.getResource(m_sPackagePath + sImage);
		return url != null ? url : getBlankImageURL();
	}

	/** The image the key names; a missing image gives a blank placeholder. */
	public ImageIcon getImageIcon(String key) {
		URL url = getIconURL(key);
		return url == getBlankImageURL() ? getBlankIcon() : new ImageIcon(url);
	}

	public Icon getIcon(String key) {
		return getImageIcon(key);
	}

	static synchronized ImageIcon getBlankIcon() {
		if (s_iconBlank == null)
			s_iconBlank = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		return s_iconBlank;
	}

	/** A file URL of a blank 16x16 PNG, written once to the temporary directory. */
	private static synchronized URL getBlankImageURL() {
		if (s_urlBlank == null) {
			try {
				File f = File.createTempFile("wadmin-blank", ".png");
				f.deleteOnExit();
				ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", f);
				s_urlBlank = f.toURI().toURL();
			} catch (IOException e) {
				try {
					s_urlBlank = new URL("file:/dev/null");
				} catch (MalformedURLException e2) {
					throw new IllegalStateException(e2);
				}
			}
		}
		return s_urlBlank;
	}
}
