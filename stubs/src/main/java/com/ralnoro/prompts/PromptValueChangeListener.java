/* Stand-in for the platform's listener of prompt value changes. */
package com.ralnoro.prompts;

import java.util.EventListener;

public interface PromptValueChangeListener extends EventListener {

    void promptValueChanged(PromptValueChangeEventInterface event);
}
