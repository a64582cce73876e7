package com.ralnoro.wadmin.jobeditor.diagram.adapters.transforms;

import java.awt.Window;

import javax.swing.Icon;

import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.wadmin.app.AppIconFactory;
import com.ralnoro.wadmin.app.AppPropertiesDialogFactory;
import com.ralnoro.workspace.WAPropertyTab;

/**
 * The node adapter of a data transformation no visuals plug-in shows (the model layer's own
 * transformations: extract, loader, append ...): the transformation type's icon, the ports of
 * its sources and targets, and the properties dialog of its name and description.
 */
public class DataTransformAdapter extends AbstractDataTransformAdapter
{
    public DataTransformAdapter(IDataTransform transform)
    {
        super(transform);
    }

    public Icon getIcon(int iSize)
    {
        return AppIconFactory.getAppInstance().getIconForTransformation(getTransform().getType(), iSize);
    }

    protected WAPropertyTab[] getPropertyTabs()
    {
        throw new UnsupportedOperationException(
            "This method is not supported because this class overrides the showPropertiesDialog method");
    }

    public int showPropertiesDialog(Window wdwParent)
    {
        return AppPropertiesDialogFactory.getInstance().showPropertiesDialog(wdwParent, getTransform());
    }
}
