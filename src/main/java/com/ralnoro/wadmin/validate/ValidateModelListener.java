package com.ralnoro.wadmin.validate;

import java.util.EventListener;

/** Told of a validate model's changes (its state) and of its validation's events. */
public interface ValidateModelListener extends EventListener
{
    void modelChanged(ValidateModelEvent ev);

    void validateEventHappened(ValidateEvent ev);
}
