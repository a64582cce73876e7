package com.ralnoro.etl.models.job.transforms.miningresults.impl;

import com.ralnoro.util.RBBase;

/**
 * Resource bundle for display text, error messages, etc. of this package.
 */
public final class RB extends RBBase {

	/** shared instance. */
	private static RB rb = new RB();

	/**
	 * default constructor.
	 */
	public RB() {
		super("Resources");
	}

	/**
	 * Retrieve a resource by key.
	 * @param key
	 * @return text found in resource bundle
	 */
	static public String getStringResource(String key) {
		return rb._getStringResource(key);
	}
}
