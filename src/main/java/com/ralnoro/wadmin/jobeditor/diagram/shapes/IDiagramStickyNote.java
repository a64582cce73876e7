package com.ralnoro.wadmin.jobeditor.diagram.shapes;

import com.ralnoro.etl.models.job.IDesignTimeModel;

/** A sticky note on a job diagram: its text, colour (note style) and whether it is collapsed. */
public interface IDiagramStickyNote
{
    String getId();

    String getName();

    void setName(String sName);

    String getText();

    void setText(String sText);

    String getNoteStyleContext();

    void setNoteStyleContext(String sStyle);

    boolean isCollapsed();

    void setCollapsed(boolean bCollapsed);

    /** Opens the note (shows its text). */
    void expand();

    String writeToXML(IDesignTimeModel job);
}
