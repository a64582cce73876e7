package com.ralnoro.wadmin.visuals;

import com.ralnoro.wadmin.plugins.NewObjectInterface;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This is the class that is expected for any plugin.  It 
 * creates a new grouping folder.
 * 
 */

public class NewGroupTypeWizard implements NewObjectInterface 
{
    /** 
     * Used to retrieve the messages from the bundle file (resource file).
     */
    private static WAdminResource bundle = 
		WAdminResource.getBundle(NewGroupWizard.class);

	/**
	 * The wizard dialog, which allows access to the wizard model.
	 */
	protected WAWizardDialog m_wizardDialog;

	/**
	 * The wizard model, which is the list of usable tabs.
	 */
	protected WATransitionWizardModel m_wizardModel;

	/**
	 * The plugin Name, which is shown in the New Object Wizard.
	 */
	protected String m_name;

	/**
	 * The icon displayed with this plugin.
	 */
	protected ImageIcon m_icon;

	/**
	 * The tool tip (small info window) for this plugin.
	 */
	protected String m_tooltip;

    /**
     * The category name of this plugin.
     */
    protected String m_category;

    /**
     * The bundle key of the description of this plugin.
     */
    protected String m_sDesc;

    /**
     * The type of group created by this plugin.
     */
    protected int m_iGroupType;

    
	/**
	 * Creates a new instance of NewGroupTypeWizard.
	 */
	public NewGroupTypeWizard( String sPrefix, int  sType) 
	{
        // Every resource key is built from sPrefix. For example, prefix "P" reads
        // "P.pluginname.txt", "P.icon.image", "P.ToolTip.txt" and "P.Category.txt". Those keys are
        // looked up in NewGroupWizard's bundle, so they must exist there.
        super( );
        m_name = bundle.getString( sPrefix+".pluginname.txt");
        m_icon = bundle.getImageIcon(sPrefix+".icon.image");
        m_tooltip = bundle.getString(sPrefix+".ToolTip.txt");
        m_category = bundle.getString(sPrefix+ ".Category.txt");
        // Only the key is stored here; getDescription looks up the text on each call.
        m_sDesc = sPrefix+".description.txt";
        // The group type is handed to NewGroupWizardTab when the wizard is initialized.
        m_iGroupType = sType;

	}

	 /**
     * Brief description to display in the UI.
     */
    public String getDescription() 
    {
    	return ( bundle.getString(m_sDesc) );
    }

	/**
	 *        description = Do nothing on initialization of this plugin.
	 */

	public void initPlugin()
	{
	}

	/**
	 *       description = Do nothing upon disposal of this plugin.
	 */
	public void dispose()
	{
	}

	/**
	 *        description = Obtain the name of this plugin.
	 */
	public String getName()
	{
		return ( m_name );
	}

	/**
	 *        description = Set the name of the plugin.
	 */
	public void setName( String name )
	{
		m_name = name;
	}

	/**
	 *        description = Set up the pages for the new group wizard.
	 */
	public boolean initializeWizard( WAWizardDialog wizardDialog, 
									 WATransitionWizardModel wizardModel )
	{
		m_wizardDialog = wizardDialog;
		m_wizardModel = wizardModel;


   		ImageIcon image = bundle.getImageIcon("NewGroupWizardTab.image");
        // The tab names given here must match the transitions, getInitialTabName and
        // getLastTabNames.
        m_wizardDialog.addTab( bundle.getString("NewGroupWizardTab.Title.txt"),
                               "NewGroupWizardtab2",
                                new NewGroupWizardTab(m_iGroupType),
                                "gen_name_description.gif",
		                        image,
								false );

		image = bundle.getImageIcon("gen_target_location.image");
		GroupWizardTab groupTab = new GroupWizardTab();
		// The "NEWFOLDERWIZARD" flag is set in the wizard data before the grouping tab is added.
		m_wizardDialog.addWizardData("NEWFOLDERWIZARD",Boolean.TRUE);
        m_wizardDialog.addTab( bundle.getString("GroupWizardTab.Title.txt"),
                               "GroupingTab",
                               groupTab,
                               "gen_target_location.gif",
		                       image,
                               true );

		// description = This is the special finish tab for this wizard.
		image = bundle.getImageIcon("NewGroupWizardTab.FinishTab.image");
        m_wizardDialog.addTab( bundle.getString("FinishTab.Title.txt"),
                               "NewGroupWizardtab3",
                               new WizardFinishTab(),
                               "gen_summary.gif",
		                       image,
                               true );

		// Order of pages: name and description, then grouping location, then the summary. The
		// summary is the only last tab.
		String[][] transitionList = {
		                            {"NewGroupWizardtab2", 
		                              "NEXT", "GroupingTab"},
									{"GroupingTab",
                                     "NEXT", "NewGroupWizardtab3"}
		                           };

		wizardModel.addTransitions( transitionList );


     	m_wizardModel = wizardModel;

	    return ( true );
	}


	/**
	 *        description = The name of the initial tab.
	 *
	 *       @return 	The name of the initial tab for this wizard.
	 */
	public String getInitialTabName()
	{
		return ( ("NewGroupWizardtab2" ) );
	}

	/**
	 *        description = The names of the tabs which can be a final tab
	 *   					of the wizard.
	 *
	 *       @return An array of valid last tab names.
	 */
	public String[] getLastTabNames()
	{
		String[] value = { ("NewGroupWizardtab3") };
		return ( value );
	}

	/**
	 *        description = Obtain the icon associated with this plugin.
	 *
	 *       @return 	The icon associated with this plugin.
	 */
	public Icon getIcon()
	{
		return ( m_icon );
	}

	/**
	 *        description = Obtain the tool tip associated with this plugin.
	 *
	 *       @return 	The tool tip text associated with this plugin.
	 */
	public String getToolTip()
	{
		return ( m_tooltip );
	}

    /**
     * Obtain the category associated with this plugin.
     * @return The category associated with this plugin.
     */
    public String getCategory()
    {
        return ( m_category );
    }

}
