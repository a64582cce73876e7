package com.ralnoro.etl.models.prompts;

import com.ralnoro.prompts.PromptValueChangeListener;

/**
 * A prompt value change listener that the prompt models hand to their prompt values and
 * definition values. Its owner can turn listening off while it sets values itself.
 */
public interface IPromptValueChangeListener extends PromptValueChangeListener
{
    /**
     * @return true when changes of prompt values are acted on
     */
    public boolean isListeningForChanges();

    /**
     * Turn change listening on or off.
     * @param isListening
     */
    public void setListeningForChanges(boolean isListening);
}
