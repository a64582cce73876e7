package com.ralnoro.wadmin.jobeditor.diagram.shapes;

/** A control link of a job diagram (the order of the steps, not data). */
public interface IControlLink extends IDiagramLink
{
}
