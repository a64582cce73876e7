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

public class NewGroupWizard implements NewObjectInterface 
{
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
	protected String m_name = bundle.getString("NewGroupWizard.pluginname.txt");

	/**
	 * The icon displayed with this plugin.
	 */
	protected ImageIcon m_icon = bundle.getImageIcon("Common.ClosedTree.image");

	/**
	 * The tool tip (small info window) for this plugin.
	 */
	protected String m_tooltip = bundle.getString("NewGroupWizard.ToolTip.txt");

    /**
     * The category name of this plugin.
     */
    protected String m_category = "";
    
    /** 
     * Used to retrieve the messages from the bundle file (resource file).
     */
    private static WAdminResource bundle = 
		WAdminResource.getBundle(NewGroupWizard.class);

	/**
	 * Creates a new instance of NewGroupWizard.
	 */
	public NewGroupWizard() 
	{
	    // The fields read bundle in their initializers even though it is declared below them. This
	    // works because static fields are set when the class loads, before any instance is
	    // created.
	    super();
	}

	 /**
     * Brief description to display in the UI.
     */
    public String getDescription() 
    {
    	return ( bundle.getString("NewGroupWizard.description.txt") );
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


   		// Unlike NewGroupTypeWizard, this wizard has no grouping tab. The name tab leads straight
   		// to the summary.
   		ImageIcon image = bundle.getImageIcon("NewGroupWizardTab.image");
        // "NewGroupWizardtab2" and "NewGroupWizardtab3" must match the transitions,
        // getInitialTabName and getLastTabNames.
        m_wizardDialog.addTab( bundle.getString("NewGroupWizardTab.Title.txt"),
                               "NewGroupWizardtab2",
                                new NewGroupWizardTab(),
                                "gen_name_description.gif",
		                        image,
								false );

		// description = This is the special finish tab for this wizard.
		image = bundle.getImageIcon("NewGroupWizardTab.FinishTab.image");
        m_wizardDialog.addTab( bundle.getString("FinishTab.Title.txt"),
                               "NewGroupWizardtab3",
                               new WizardFinishTab(),
                               "gen_summary.gif",
		                       image,
                               true );

		String[][] transitionList = {
		                            {"NewGroupWizardtab2", 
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
