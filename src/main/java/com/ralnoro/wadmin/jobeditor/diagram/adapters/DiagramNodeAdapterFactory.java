package com.ralnoro.wadmin.jobeditor.diagram.adapters;

import java.util.Iterator;
import java.util.List;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.DocumentAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.ExternalTableAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.LibraryAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.data.TableAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms.DataTransformAdapter;
import com.ralnoro.workspace.Workspace;

/**
 * Makes the diagram node adapter of a model object: a transformation's from the visuals
 * plug-in that knows it (else a data transformation's generic one), an external file's, library's, document's or table's from the data
 * adapters.
 */
public class DiagramNodeAdapterFactory
{
    private static DiagramNodeAdapterFactory s_instance;

    public static synchronized DiagramNodeAdapterFactory getInstance()
    {
        if (s_instance == null)
            s_instance = new DiagramNodeAdapterFactory();
        return s_instance;
    }

    /** The adapter of the object; an object no adapter shows throws UnsupportedOperationException. */
    public IDiagramNodeAdapter createAdapter(IObject obj)
    {
        if (obj instanceof ITransform)
        {
            PluginLoader loader = Workspace.getWorkspace() != null ? Workspace.getWorkspace().getPluginLoader() : null;
            List lPlugins = loader != null ? loader.getPlugins(TransformationVisualsFactoryPluginInterface.class)
                                           : java.util.Collections.EMPTY_LIST;
            for (Iterator it = lPlugins.iterator(); it.hasNext();)
            {
                IDiagramNodeAdapter adapter = ((TransformationVisualsFactoryPluginInterface) it.next()).createNodeAdapter((ITransform) obj);
                if (adapter != null)
                    return adapter;
            }
            // the model layer's own data transformations, which no visuals plug-in shows
            if (obj instanceof IDataTransform)
                return new DataTransformAdapter((IDataTransform) obj);
            throw new UnsupportedOperationException("No diagram adapter for the transformation type " + ((ITransform) obj).getType());
        }
        if (obj instanceof IExternalTable)
            return new ExternalTableAdapter((IExternalTable) obj);
        if (obj instanceof ILibrary)
            return new LibraryAdapter((ILibrary) obj);
        if (obj instanceof IDocument)
            return new DocumentAdapter((IDocument) obj);
        if (obj instanceof ITable)
            return new TableAdapter((ITable) obj);
        throw new UnsupportedOperationException("No diagram adapter for " + obj);
    }
}
