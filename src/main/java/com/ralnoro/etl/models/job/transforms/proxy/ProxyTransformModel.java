package com.ralnoro.etl.models.job.transforms.proxy;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;

public class ProxyTransformModel extends AbstractDataTransform {

    /**
     * Work name to display for the transform.
     */
    private static final String ARM_DISPLAY_NAME = "Proxy";

    public ProxyTransformModel(final String sID, final IModel model) {
        super(sID, model);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.TransformModel#getTransformClass()
     */
    protected String getTransformClass() {
        // Returns null, so this transform names no control class.
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.impl.TransformModel#getTransformRole()
     */
    protected String getTransformRole() {
        return null;
    }


    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.job.ITransformModel#getDisplayType()
     */
    public String getDisplayType() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.IModelObject#getAbsoluteName()
     */
    public String getAbsoluteName() {
        // The absolute name is always the "Proxy" constant, never the ID given to the constructor.
        return ARM_DISPLAY_NAME;
    }

    

}
