package com.ralnoro.wadmin.jobeditor.diagram.adapters;

/** Marks an adapter whose message about a refused link from its node comes before the target's. */
public interface ISourceInvalidMessage
{
}
