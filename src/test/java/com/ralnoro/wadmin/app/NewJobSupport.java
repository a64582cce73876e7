package com.ralnoro.wadmin.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.wadmin.jobeditor.diagram.DiagramDropTarget;
import com.ralnoro.wadmin.visuals.common.CodePane;
import com.ralnoro.workspace.DNDObject;
import com.ralnoro.workspace.Workspace;

/** The designer tests' shared setup: a new job of a repository in a test's folder, opened in the designer (needs DISPLAY). */
public class NewJobSupport
{
    /** Starts the workspace on a repository and settings in the folder, saves a new job of the name and opens it. */
    public static Designer openNewJob(File dir, String sName) throws Exception
    {
        startWorkspace(dir);
        DesignTimeJobModel model = new DesignTimeJobModel();
        IJob job = model.getObjectFactory().createNewJob("A5000001");
        job.setName(sName);
        model.setJob(job);
        model.setMainObject(job);
        model.saveToOMR(Workspace.getMdFactory());
        return open(job.getID());
    }

    /** Starts the workspace on the repository job.repos and the settings in the folder. */
    public static void startWorkspace(File dir) throws Exception
    {
        System.setProperty("ralnoro.metadata.repository", new File(dir, "job.repos").getPath());
        System.setProperty("ralnoro.designer.settings", new File(dir, "settings").getPath());
        Designer.startWorkspace(new String[0]);
    }

    /** Opens the job of the id in the designer. */
    public static Designer open(String sJobID) throws Exception
    {
        Designer[] designer = new Designer[1];
        SwingUtilities.invokeAndWait(() -> designer[0] = Designer.open(sJobID));
        return designer[0];
    }

    /** Closes the designer, if one opened, and forgets the repository and settings. */
    public static void close(Designer designer) throws Exception
    {
        if (designer != null)
            SwingUtilities.invokeAndWait(() -> designer.close());
        System.clearProperty("ralnoro.metadata.repository");
        System.clearProperty("ralnoro.designer.settings");
    }

    /** Drops the designer object, as a drag from the palette carries it, on the job's diagram at the point; whether it was taken. */
    public static boolean drop(Designer designer, Object object, Point at) throws Exception
    {
        List objects = (List) new DNDObject(Collections.singletonList(object)).getTransferData(DNDObject.dndObjectDataFlavor);
        boolean[] taken = new boolean[1];
        SwingUtilities.invokeAndWait(() -> taken[0] = new DiagramDropTarget(designer.getDiagramTab().getDiagramPanel()).drop(at, objects));
        return taken[0];
    }

    /** Opens the step's properties and reads its Code tab, then closes them. */
    public static String code(Designer designer, ITransform xfm) throws Exception
    {
        SwingUtilities.invokeLater(() -> designer.getDiagramTab().showPropertiesDialog(xfm));
        CodePane pane = codePane();
        String sCode = pane.getText();
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
        return sCode;
    }

    /** The code pane of the dialog being shown, once it shows (null if none does). */
    public static CodePane codePane() throws Exception
    {
        return inDialog(CodePane.class);
    }

    /** The first component of the type in a dialog being shown, once one shows (null if none does). */
    public static <T> T inDialog(Class<T> type) throws Exception
    {
        Object[] found = new Object[1];
        for (int i = 0; i < 200 && found[0] == null; i++)
        {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (java.awt.Window w : java.awt.Window.getWindows())
                    if (w instanceof javax.swing.JDialog && w.isShowing())
                        found[0] = find(w, type);
            });
        }
        return type.cast(found[0]);
    }

    /** The first component of the type in the container, at any depth. */
    public static <T> T find(Container c, Class<T> type)
    {
        return type.cast(find(c, type::isInstance));
    }

    /** The first component in the container, at any depth (depth first), that passes the test. */
    public static Component find(Container c, Predicate<Component> test)
    {
        for (Component child : c.getComponents())
        {
            Component found = test.test(child) ? child : child instanceof Container ? find((Container) child, test) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The first button in the container, at any depth, that shows the text. */
    public static AbstractButton button(Container c, String sText)
    {
        return (AbstractButton) find(c, child -> child instanceof AbstractButton && sText.equals(((AbstractButton) child).getText()));
    }
}
