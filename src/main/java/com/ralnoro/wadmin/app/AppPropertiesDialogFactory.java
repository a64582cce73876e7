package com.ralnoro.wadmin.app;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.job.ICodeGenerator;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.visuals.common.CodeGenerationController;
import com.ralnoro.wadmin.visuals.common.CodePane;
import com.ralnoro.wadmin.visuals.common.ProcessTab;
import com.ralnoro.workspace.WAPanel;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WATabbedPanel;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;

/**
 * Opens the properties dialog of a model object that has no diagram adapter of its own (a job,
 * a table, a library, a document): its name and description, changed on OK; an object that
 * generates code (a job, a transformation) has its Code tab beside them, and a transformation
 * its Process tab (generated or user-written code). The dialog is read only when the object's
 * model is not editable.
 */
public class AppPropertiesDialogFactory
{
    private static final WAdminResource bundle = WAdminResource.getBundle(AppPropertiesDialogFactory.class);
    private static final AppPropertiesDialogFactory s_instance = new AppPropertiesDialogFactory();

    public static AppPropertiesDialogFactory getInstance()
    {
        return s_instance;
    }

    /** Shows the object's properties; returns the dialog's return value (1 after OK). */
    public int showPropertiesDialog(Window wdwParent, IObject obj)
    {
        IModel model = obj instanceof IPersistableObject ? ((IPersistableObject) obj).getModel() : null;
        return showPropertiesDialog(wdwParent, model, obj);
    }

    /** Shows the properties of a workspace object that is a model object (an inner job); 0 for any other. */
    public int showPropertiesDialog(Window wdwParent, com.ralnoro.workspace.models.SimpleObject obj)
    {
        return obj instanceof IObject ? showPropertiesDialog(wdwParent, (IObject) obj) : 0;
    }

    /** As showPropertiesDialog(window, object), editable as the given model is. */
    public int showPropertiesDialog(Window wdwParent, IModel model, IObject obj)
    {
        WAPanel pnl = new GeneralPanel(obj);
        if (obj instanceof ICodeGenerator)
        {
            ICodeGenerator generator = (ICodeGenerator) obj;
            WATabbedPanel pnlTabs = new WATabbedPanel();
            pnlTabs.addTab(bundle.getString("AppPropertiesDialogFactory.General.txt"), (GeneralPanel) pnl);
            // generated or user-written code (the user-written code itself is edited on the Code tab)
            if (obj instanceof ITransform)
                pnlTabs.addTab(bundle.getString("AppPropertiesDialogFactory.Process.txt"),
                               new ProcessTab((ITransform) obj, false, false));
            CodeGenerationController controller = new CodeGenerationController(generator);
            CodePane pane = new CodePane(generator.getUserWrittenCode(), controller);
            // the pane shows the stored user-written code; generated code is generated now
            if (!generator.isUsingUserWrittenCode())
                pane.setCodeSource(controller, generator.getUserWrittenCode(), false,
                                   generator.isGenerateDISHeaderAndFooters());
            pnlTabs.addTab(bundle.getString("AppPropertiesDialogFactory.Code.txt"), pane);
            pnl = pnlTabs;
        }
        WAStandardDialog dlg = new WAStandardDialog(wdwParent,
                                                    bundle.formatString("AppPropertiesDialogFactory.Title.fmt", obj.getName()),
                                                    true, pnl);
        dlg.setEditable(obj instanceof IPersistableObject && (model == null || model.isEditable()));
        dlg.show();
        return dlg.getReturnValue();
    }

    /** The name and description of the object. */
    private static class GeneralPanel extends WAPropertyTab
    {
        private final IObject m_obj;
        private final WATextField m_txtName = new WATextField(30);
        private final JTextArea m_txtDescription = new JTextArea(4, 30);

        GeneralPanel(IObject obj)
        {
            m_obj = obj;
            setLayout(new GridBagLayout());
            add(new JLabel(bundle.getString("AppPropertiesDialogFactory.Name.txt")),
                new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
            add(m_txtName, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
            add(new JLabel(bundle.getString("AppPropertiesDialogFactory.Description.txt")),
                new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            m_txtDescription.setLineWrap(true);
            m_txtDescription.setWrapStyleWord(true);
            add(new JScrollPane(m_txtDescription),
                new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            listenForDataChangesTo(m_txtName);
            listenForDataChangesTo(m_txtDescription);
        }

        public void setEditable(boolean bEditable)
        {
            super.setEditable(bEditable);
            m_txtName.setEditable(bEditable);
            m_txtDescription.setEditable(bEditable);
        }

        public void moveDataToView() throws MdException, RemoteException
        {
            m_txtName.setText(m_obj.getName());
            String sDescription = m_obj instanceof IPersistableObject ? ((IPersistableObject) m_obj).getDescription() : null;
            m_txtDescription.setText(sDescription != null ? sDescription : "");
        }

        public boolean validateData()
        {
            if (m_txtName.getText().trim().length() == 0)
            {
                com.ralnoro.workspace.MessageUtil.displayMessage(bundle.getString("AppPropertiesDialogFactory.NameRequired.txt"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            return true;
        }

        public void moveDataToStore() throws MdException, RemoteException
        {
            IPersistableObject obj = (IPersistableObject) m_obj;
            if (!m_txtName.getText().trim().equals(obj.getName()))
                obj.setName(m_txtName.getText().trim());
            String sOld = obj.getDescription() != null ? obj.getDescription() : "";
            if (!m_txtDescription.getText().equals(sOld))
                obj.setDescription(m_txtDescription.getText());
        }
    }
}
