/* Stand-in for the platform's static value provider: a fixed list of choices (ValueItem or plain values). */
package com.ralnoro.storage.valueprovider;

import com.ralnoro.util.ValueItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StaticValueProvider implements ValueProviderInterface {

    private final List items;
    private final Locale locale;

    /** Items are ValueItems; any other object is taken as a value shown as itself. */
    public StaticValueProvider(List items, Locale locale) {
        List l = new ArrayList();
        if (items != null) {
            for (Object o : items)
                l.add(o instanceof ValueItem ? o : new ValueItem(String.valueOf(o), o));
        }
        this.items = Collections.unmodifiableList(l);
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public List getValueItems() {
        return items;
    }

    public List getValues() {
        List values = new ArrayList(items.size());
        for (Object o : items)
            values.add(((ValueItem) o).getValue());
        return values;
    }
}
