package com.ralnoro.wadmin.transforms.sql;

import java.io.File;
import java.util.List;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.impl.ObjectFactory;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.IBooleanExpressionContainer;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.plugins.PluginLoader;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.IDiagramNodeAdapter;
import com.ralnoro.wadmin.jobeditor.diagram.adapters.TransformationVisualsFactoryPluginInterface;
import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsUndoManager;

/**
 * A job of the model tests with the plug-ins loaded as the designer loads them (the program's
 * plug-in list, the object factory and the transform manager), and the SQL transforms dropped
 * into it and connected to tables through their diagram node adapters.
 */
public class SqlJobSupport extends ModelTestSupport
{
    public SqlJobSupport( File folder) throws Exception
    {
        super( folder);
        PluginLoader loader = new PluginLoader();
        loader.initializePlugins();
        Workspace.getWorkspace().setPluginLoader( loader);
        ObjectFactory.initializePlugins( loader);
        TransformManager.createInstance();
        // the job's edits go to an undo manager, as in the designer (the screens follow it)
        model.setUndoManager( new WsUndoManager());
        model.setUndoSupported( true);
    }

    /** The diagram node adapter of the transform, from the visuals plug-in that knows it (as the job editor asks them). */
    public IDiagramNodeAdapter adapter( ITransform transform)
    {
        List lPlugins = Workspace.getWorkspace().getPluginLoader().getPlugins( TransformationVisualsFactoryPluginInterface.class);
        for (int i = 0; i < lPlugins.size(); i++)
        {
            IDiagramNodeAdapter adapter = ((TransformationVisualsFactoryPluginInterface) lPlugins.get( i)).createNodeAdapter( transform);
            if (adapter != null)
                return adapter;
        }
        return null;
    }

    /** A condition "column operator value" added to the container. */
    public static IBooleanExpression condition( IBooleanExpressionContainer where, IColumn column, String sOperator, String sValue)
    {
        IBooleanExpression expression = where.createNewBooleanExpression();
        ITextOperand left = where.getModel().getObjectFactory().createNewTextOperand( expression.getID());
        left.setText( column.getName(), new IObject[] { column });
        ITextOperand right = where.getModel().getObjectFactory().createNewTextOperand( expression.getID());
        right.setText( sValue, new IObject[ 0]);
        expression.setLeftOperand( left);
        expression.setOperator( sOperator);
        expression.setRightOperand( right);
        where.addBooleanExpression( expression);
        return expression;
    }
}
