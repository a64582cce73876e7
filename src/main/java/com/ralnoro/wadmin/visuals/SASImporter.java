/*
 * Provides a source-designer plugin that builds a three-tab import wizard: library connection,
 * table selection, then a finish tab. The constructor runs initPlugin, which sets the two variable
 * tab names, the NEXT transition table, and the name, icon and tooltip from the resource bundle.
 * initializeWizard must run before setTabProperty, because it stores the dialog and model, creates
 * and adds the tabs in order, and then pushes the transitions into the model. Callers address the
 * tabs by the integer constants 1, 2 and 4, and by tab-name strings.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.wadmin.plugins.AbstractSourceDesigner;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class SASImporter extends AbstractSourceDesigner {
    private static WAdminResource bundle = WAdminResource.getBundle(SASImporter.class);
    protected String m_LIBRARY_TAB;
    protected String m_TABLES_TAB;
    /**
     * The literal "SASImportertab4" is repeated in the transitions, createFinishTab,
     * getFinishTabName, getLastTabNames and getTabNameForConstant rather than read from this
     * field, so renaming the finish tab means changing every copy.
     */
    protected final String m_FINISH_TAB = "SASImportertab4";
    protected String m_tooltip;
    protected String m_category;
    protected String m_strEngine;
    protected String m_name;
    protected DBMSConnectWizardTab m_libraryTab;
    protected DefineTablesWizardTab m_tablesTab;
    protected WizardFinishTab m_finishTab;
    protected WAWizardDialog m_wizardDialog;
    protected WATransitionWizardModel m_wizardModel;
    protected ImageIcon m_icon;

    public SASImporter() {
        initPlugin();
        // Marks the transitions as not yet given to a wizard model; initializeWizard sets this to
        // true after addTransitions.
        setTransitionsAdded(false);
    }

    public void initPlugin() {
        this.m_LIBRARY_TAB = "SASImportertab1";
        this.m_TABLES_TAB = "SASImportertab2";
        // Each row is {from tab, event, to tab}: tab1 goes to tab2 on NEXT, and tab2 goes to tab4
        // on NEXT. The finish tab has no outgoing row and there is no tab3.
        String[][] standardTransitionList = {{this.m_LIBRARY_TAB, "NEXT", this.m_TABLES_TAB}, {this.m_TABLES_TAB, "NEXT", "SASImportertab4"}};
        this.m_transitionList = standardTransitionList;
        // initPlugin resets m_name, so calling it again discards any value given through setName.
        this.m_name = bundle.getString("SASImporter.pluginname.notrans");
        this.m_icon = bundle.getImageIcon("SASImporter.image");
        this.m_tooltip = bundle.getString("SASImporter.ToolTip.txt");
    }

    /**
     * m_wizardDialog must be assigned before the create methods run, since each calls addTab on
     * it. Tabs are added library, tables, finish, and the transitions are added only after all
     * three exist; the result is always true.
     */
    public boolean initializeWizard(WAWizardDialog wizardDialog, WATransitionWizardModel wizardModel) {
        this.m_wizardDialog = wizardDialog;
        this.m_wizardModel = wizardModel;
        createLibraryTab();
        createTablesTab();
        createFinishTab();
        this.m_wizardModel.addTransitions(getTransitions());
        setTransitionsAdded(true);
        return true;
    }

    @Override
    public String getFinishTabName() {
        return "SASImportertab4";
    }

    protected void createLibraryTab() {
        ImageIcon image = bundle.getImageIcon("SourceDesigner.ConnectInfo.image");
        this.m_libraryTab = new DBMSLibraryConnectWizardTab("SAS", bundle.getString("SASConnectWizardTab.Description.txt"));
        this.m_libraryTab.setHelpTopic("saslib_select_win");
        this.m_wizardDialog.addTab(bundle.getString("SASConnectWizardTab.Title.txt"), this.m_LIBRARY_TAB, this.m_libraryTab, "wa_source_connectInfo.gif", image, false);
    }

    protected void createTablesTab() {
        ImageIcon image = bundle.getImageIcon("SourceDesigner.SelectTable.image");
        this.m_tablesTab = new DefineTablesWizardSASTab();
        this.m_wizardDialog.addTab(bundle.getString("DefineTablesWizardTab.Title.txt"), this.m_TABLES_TAB, this.m_tablesTab, "gen_select_table.gif", image, false);
    }

    protected void createFinishTab() {
        ImageIcon image = bundle.getImageIcon("SourceDesigner.FinishTab.image");
        this.m_finishTab = new WizardFinishTab();
        this.m_wizardDialog.addTab(bundle.getString("FinishTab.Title.txt"), "SASImportertab4", this.m_finishTab, "gen_summary.gif", image, true);
    }

    public String getInitialTabName() {
        return this.m_LIBRARY_TAB;
    }

    public String[] getLastTabNames() {
        String[] value = {"SASImportertab4"};
        return value;
    }

    public String getToolTip() {
        return this.m_tooltip;
    }

    @Override
    public boolean isEngineSupported(String strEngine) {
        // Case-insensitive match against six engine names: "v9" or "Base" give true, "ORACLE"
        // gives false; a null argument throws NullPointerException.
        if ((strEngine.equalsIgnoreCase("SAS")) || (strEngine.equalsIgnoreCase("BASE")) || (strEngine.equalsIgnoreCase("V7")) || (strEngine.equalsIgnoreCase("V701")) || (strEngine.equalsIgnoreCase("V8")) || (strEngine.equalsIgnoreCase("V9")))
            return true;
        return false;
    }

    @Override
    public String getTabNameForConstant(int constant) {
        // Maps 1 to the library tab, 2 to the tables tab and 4 to the finish tab; any other
        // constant, including 3, returns null.
        String tabName = null;
        switch (constant) {
            case 1:
                tabName = this.m_LIBRARY_TAB;
                break;
            case 2:
                tabName = this.m_TABLES_TAB;
                break;
            case 4:
                tabName = "SASImportertab4";
        }

        return tabName;
    }

    @Override
    public void setTabProperty(int tab, String key, Object value) {
        // Uses the same constants as getTabNameForConstant; other values are ignored. The tab
        // fields are null until initializeWizard has run.
        switch (tab) {
            case 1:
                this.m_libraryTab.setTabProperty(key, value);
                break;
            case 2:
                this.m_tablesTab.setTabProperty(key, value);
                break;
            case 4:
                this.m_finishTab.setTabProperty(key, value);
        }

    }

    public String getName() {
        return this.m_name;
    }

    public void setName(String name) {
        this.m_name = name;
    }

    public String getCategory() {
        return "";
    }

    public Icon getIcon() {
        return this.m_icon;
    }

    public String getDescription() {
        return bundle.getString("SASImporter.description.txt");
    }

    public void dispose() {
    }
}
