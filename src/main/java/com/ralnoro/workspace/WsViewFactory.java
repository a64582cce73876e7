package com.ralnoro.workspace;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Root;

/**
 * Opens the property views of metadata objects. A view is named by its class: a JInternalFrame
 * class with a public (CMetadata) constructor, loaded through the plug-in's class loader. When
 * no such class can be had, the view shows the object's name, type, id and description.
 */
public class WsViewFactory
{
    private WsViewFactory()
    {
    }

    /** An open property view. */
    public static class PropertyView
    {
        private final JInternalFrame m_frame;

        PropertyView(JInternalFrame frame)
        {
            m_frame = frame;
        }

        public JInternalFrame getFrame()
        {
            return m_frame;
        }
    }

    /** Opens the view of the class for the object and shows its frame. */
    public static PropertyView showPropertyView(CMetadata mdo, String sViewClass, ClassLoader loader)
    {
        JInternalFrame frame = createView(mdo, sViewClass, loader);
        frame.pack();
        frame.setVisible(true);
        return new PropertyView(frame);
    }

    private static JInternalFrame createView(CMetadata mdo, String sViewClass, ClassLoader loader)
    {
        try
        {
            Class c = Class.forName(sViewClass, true, loader != null ? loader : WsViewFactory.class.getClassLoader());
            if (JInternalFrame.class.isAssignableFrom(c))
            {
                Constructor ctor = c.getConstructor(new Class[] { CMetadata.class });
                return (JInternalFrame) ctor.newInstance(new Object[] { mdo });
            }
        }
        catch (ClassNotFoundException ex)
        {
            Workspace.getDefaultLogger().debug("No property view class " + sViewClass + "; the general view is shown.");
        }
        catch (Exception ex)
        {
            Workspace.getDefaultLogger().warn("Property view " + sViewClass + " cannot be made: " + ex);
        }
        return createGeneralView(mdo);
    }

    private static JInternalFrame createGeneralView(CMetadata mdo)
    {
        JPanel pnl = new JPanel(new GridLayout(0, 2, 5, 5));
        pnl.setBorder(new EmptyBorder(8, 8, 8, 8));
        String sName = "";
        try
        {
            sName = mdo.getName();
            addRow(pnl, "Name:", sName);
            addRow(pnl, "Type:", mdo.getCMetadataType());
            addRow(pnl, "Id:", mdo.getFQID());
            if (mdo instanceof Root)
                addRow(pnl, "Description:", ((Root) mdo).getDesc());
        }
        catch (RemoteException ex)
        {
            Workspace.handleRemoteException(ex);
        }
        JInternalFrame frame = new JInternalFrame(sName + " Properties", true, true, true, true);
        frame.getContentPane().add(pnl, BorderLayout.CENTER);
        return frame;
    }

    private static void addRow(JPanel pnl, String sLabel, String sValue)
    {
        pnl.add(new JLabel(sLabel));
        JTextField txt = new JTextField(sValue != null ? sValue : "");
        txt.setEditable(false);
        pnl.add(txt);
    }
}
