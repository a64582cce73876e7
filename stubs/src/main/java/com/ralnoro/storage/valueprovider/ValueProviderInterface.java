/* Stand-in for the platform's value provider: the list of choices a prompt offers. */
package com.ralnoro.storage.valueprovider;

import java.util.List;

public interface ValueProviderInterface {

    /** The choices (ValueItem: label and value), in order. */
    List getValueItems();

    /** The choices' values, in order. */
    List getValues();
}
