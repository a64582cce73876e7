package com.ralnoro.wadmin.jobeditor.diagram.adapters.data;

import javax.swing.JTable;

import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;

/** The adapter of a data object's node, which can show the object's columns in a table. */
public interface IDataNodeAdapter extends IDiagramNodeAdapter
{
    JTable getTableComponent();

    void disposeTableComponent();
}
