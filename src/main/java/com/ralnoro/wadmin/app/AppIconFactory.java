package com.ralnoro.wadmin.app;

import java.net.URL;

import javax.swing.Icon;

import com.ralnoro.wadmin.visuals.TransformManager;
import com.ralnoro.wadmin.visuals.TransformationType;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsAbstractIconFactory;

/**
 * The designer's icons: of actions (by action id, "Common:Delete"), of public types ("Table"),
 * and of transformation types (from their TransformationType). The action and type icons are
 * named in this package's bundle ("AppIconFactory.Action.<id>.image",
 * "AppIconFactory.PublicType.<type>.<size>.image"); a missing image is a blank placeholder.
 */
public class AppIconFactory extends WsAbstractIconFactory
{
    private static final WAdminResource bundle = WAdminResource.getBundle(AppIconFactory.class);
    private static final AppIconFactory s_instance = new AppIconFactory();

    protected AppIconFactory()
    {
    }

    public static AppIconFactory getInstance()
    {
        return s_instance;
    }

    /** The application's icon factory (the same as getInstance). */
    public static AppIconFactory getAppInstance()
    {
        return s_instance;
    }

    public Icon getIconForAction(String sActionId)
    {
        return bundle.getImageIcon("AppIconFactory.Action." + sActionId + ".image");
    }

    public Icon getIconForPublicType(String sPublicType)
    {
        return getIconForPublicType(sPublicType, 16);
    }

    /** The icon of the public type in the size (16 or 24). */
    public Icon getIconForPublicType(String sPublicType, int iSize)
    {
        return bundle.getImageIcon("AppIconFactory.PublicType." + sPublicType + "." + iSize + ".image");
    }

    /** The icon of the transformation type in the size (16 or 24). */
    public Icon getIconForTransformation(String sTypeID, int iSize)
    {
        TransformationType type = getType(sTypeID);
        return type != null ? type.getIcon(iSize) : bundle.getImageIcon("AppIconFactory.Transformation." + iSize + ".image");
    }

    public URL getIconURLForTransformation(String sTypeID, int iSize)
    {
        TransformationType type = getType(sTypeID);
        return type != null ? type.getIconURL(iSize) : bundle.getIconURL("AppIconFactory.Transformation." + iSize + ".image");
    }

    /** The URL of the transformation type's small (16) icon. */
    public URL getIconURLForTransformation(String sTypeID)
    {
        return getIconURLForTransformation(sTypeID, 16);
    }

    private static TransformationType getType(String sTypeID)
    {
        TransformManager mgr = TransformManager.getInstance();
        return mgr != null ? mgr.getTransformationType(sTypeID) : null;
    }
}
