/* Stand-in for the platform's GUID maker: new globally unique identifiers as text. */
package com.ralnoro.entities;

import java.util.UUID;

public final class GUID {

    private GUID() {
    }

    /** A new random identifier, 32 upper-case hex digits in the 8-4-4-4-12 form. */
    public static String newGUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }
}
