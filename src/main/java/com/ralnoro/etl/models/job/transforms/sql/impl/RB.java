package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.util.RBBase;

/**
 * The strings of this package, from its Resources bundle.
 */
public final class RB extends RBBase {
    /**
     * One shared instance, created at class load, serves all the static lookups.
     */
    private static RB rb = new RB();

	public RB()
	{
		super("Resources");
	}

    public static String getStringResource(String key){
        return rb._getStringResource(key);
    }
}
