package com.ralnoro.wadmin.run;

import java.util.EventListener;

/** Told of a run model's changes (its state) and of its run's events (started, a segment done, completed). */
public interface RunModelListener extends EventListener
{
    void modelChanged(RunModelEvent ev);

    void runEventHappened(RunEvent ev);
}
