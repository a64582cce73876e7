package com.ralnoro.etl.models.job.transforms.hpa;

import com.ralnoro.util.RBBase;

/**
 * The texts of this package, from its Resources bundle.
 */
public final class RB extends RBBase {

    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }
}
