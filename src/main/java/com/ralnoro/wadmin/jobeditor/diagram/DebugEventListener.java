package com.ralnoro.wadmin.jobeditor.diagram;

import java.util.EventListener;

/** Runs the part of the job a debug event asks for. */
public interface DebugEventListener extends EventListener
{
    void debugActionTriggered(DebugEvent ev);
}
