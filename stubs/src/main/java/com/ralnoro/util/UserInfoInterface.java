/* Stand-in for the platform's user-info map: free key/value text attached to a prompt definition. */
package com.ralnoro.util;

import java.util.Set;

public interface UserInfoInterface {

    /** The value under the key, or null. */
    String get(String key);

    boolean contains(String key);

    void put(String key, String value);

    /** The keys in the order they were added. */
    Set keySet();
}
