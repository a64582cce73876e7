/* Stand-in for the platform's user-info map implementation: an ordered key/value map of strings. */
package com.ralnoro.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class UserInfo implements UserInfoInterface {

    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public String get(String key) {
        return map.get(key);
    }

    public boolean contains(String key) {
        return map.containsKey(key);
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    public Set keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }
}
