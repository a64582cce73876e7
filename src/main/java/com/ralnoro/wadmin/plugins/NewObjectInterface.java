package com.ralnoro.wadmin.plugins;

import javax.swing.Icon;

import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;

/**
 * A "New ..." wizard plug-in: it names itself, adds its pages to the wizard dialog and their
 * transitions to the wizard model, and says which page starts and which pages may finish.
 */
public interface NewObjectInterface
{
    void initPlugin();

    void dispose();

    String getName();

    void setName(String name);

    String getDescription();

    Icon getIcon();

    String getToolTip();

    String getCategory();

    /** Adds the pages and transitions; false stops the wizard. */
    boolean initializeWizard(WAWizardDialog wizardDialog, WATransitionWizardModel wizardModel);

    String getInitialTabName();

    String[] getLastTabNames();
}
