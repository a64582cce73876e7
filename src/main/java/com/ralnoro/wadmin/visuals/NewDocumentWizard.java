package com.ralnoro.wadmin.visuals;

import com.ralnoro.wadmin.plugins.NewObjectInterface;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.visuals.WizardFinishTab;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** This class manages everything for the create a new document wizard. */
public class NewDocumentWizard implements NewObjectInterface
	{
	protected WAWizardDialog       m_wizardDialog;
	protected WATransitionWizardModel m_wizardModel;

	/**
	 * The instance initializers can use bundle even though it is declared below, because a static
	 * field is set when the class is loaded, before any instance exists.
	 */
	protected String         m_name    = bundle.getString( "NewDocumentWizard.pluginname.txt" );
	protected ImageIcon      m_icon    = bundle.getImageIcon( "NewDocumentWizard.icon.image" );
	protected String         m_tooltip = bundle.getString( "NewDocumentWizard.ToolTip.txt" );
	/**
	 * An empty category is returned as is.
	 */
	protected String         m_category = "";
	private static WAdminResource bundle = WAdminResource.getBundle( NewDocumentWizard.class );

	/**
	 * Get the description of this plugin.
	 */
	public String getDescription()
		{
		return bundle.getString( "NewDocumentWizard.description.txt" );
		}

	/**
	 * Plugin specific initialization.
	 */
	public void initPlugin()
		{
		}

	/**
	 * Called when this plugin is destructed.  Allows particular
	 * plugins to clean up resources.
	 */
	public void dispose()
		{
		}

	/**
	 * Get the name of this plugin.  Each plugin must return a unique
	 * name so that it can be retrieved from a list of plugins.
	 * @return the unique name of this plugin
	 */
	public String getName()
		{
		return m_name;
		}

	/**
	 * Set the name of this plugin. The name of a plugin can be dynamically set
	 * so that the plugin can be retrieved from a list of plugins by its name.
	 *
	 * @param name name of this plugin
	 */
	public void setName( String name )
		{
		// This replaces the name from the bundle, so later lookups by name must use the new value.
		m_name = name;
		}

	/**
	 * Initializes this wizard with the dialog and pages that it should use
	 * A wizard should add whatever pages and transitions it would like to use to 
	 * the dialog and model that were passed in.
	 *
	 * @return true if the wizard was initialized successfully and the dialog should
	 * continue executing the wizard.
	 * @param wizardDialog wizard dialog that will display the wizard to the user.
	 * @param wizardModel model that keeps track of the transitions between the
	 *   pages in the wizardDialog.
	 */
	public boolean initializeWizard( WAWizardDialog         wizardDialog
								   , WATransitionWizardModel wizardModel )
		{
		m_wizardDialog = wizardDialog;
		m_wizardModel  = wizardModel;

                // Add pages and any necessary decision constraints to the wizard
		ImageIcon image = bundle.getImageIcon( "NewDocumentWizardTab1.image" );
		// Tab ids such as "NewDocWizardtab2" must match the transition table, getInitialTabName
		// and getLastTabNames exactly. A mismatch leaves a tab that cannot be reached.
		m_wizardDialog.addTab( bundle.getString( "NewDocumentWizardTab.Title.txt" )
		                     , "NewDocWizardtab2", new NewDocumentWizardTab()
								, "wa_document_info.gif"
								, image
								);
                image = bundle.getImageIcon( "NewDocumentWizardTab2.image" );							
		m_wizardDialog.addTab( bundle.getString( "NewNoteDocAttachWizardTab.Title.txt" )
		                     , "NewDocWizardtab4", new NewNoteDocAttachWizardTab()
								, "gen_attach_items.gif"
								, image
								);

                // Add target location tab for metadata grouping
    		image = bundle.getImageIcon( "gen_target_location.image" );
    		GroupWizardTab groupTab = new GroupWizardTab();
    		m_wizardDialog.addTab(bundle.getString("GroupWizardTab.Title.txt"), "GroupingTab", groupTab, "gen_target_location.gif",
    				image, true);
								
                image = bundle.getImageIcon( "NewDocumentWizardTab3.image" );							
		m_wizardDialog.addTab( bundle.getString( "FinishTab.Title.txt" )
		                     , "NewDocWizardtab5", new WizardFinishTab()
								, "gen_summary.gif"
								, image
								);
		
		// Now add the list of transitions.
                String[][] transitionList = new String[][] { { "NewDocWizardtab2", "NEXT", "NewDocWizardtab4" }
                                                            ,{ "NewDocWizardtab4", "NEXT", "GroupingTab" }
                                                            ,{ "GroupingTab","NEXT","NewDocWizardtab5"}
							   };
		// Each row is {from tab, action, to tab}. Only NEXT steps are given, making a single path:
		// document info, attachments, target location, finish.
		wizardModel.addTransitions(transitionList);
		
		m_wizardModel = wizardModel;
		return true;
		}
		
	/**
	 * Gets the name of the tab that the wizard model should start on.
	 * @return name of first tab in the model
	*/
	public String getInitialTabName()
		{
		// This must be the id given to NewDocumentWizardTab above.
		return "NewDocWizardtab2";
		}
		
	/**
	 * Returns the last tabs that this wizard will be visiting.
	 * @return the names of the last tabs in the wizard
	 */
	public String[] getLastTabNames()
		{
		// Only the finish tab ends the wizard, and its id must match the one used with
		// WizardFinishTab.
		String[] value = { "NewDocWizardtab5" };
		return value;
		}

	/**
	 * Returns the icon used to represent the wizard.
	 *
	 * @return icon used to represent the wizard
	 */
	public Icon getIcon()
	   {
	   return m_icon;
	   }

	/**
	 * Returns the string to be used as the tooltip text.
	 *
	 * @return string to be used as the tooltip text.
	 */
	public String getToolTip()
		{
		return m_tooltip;
		}

	/**
	* Get the category that this plugins should be listed in.  One can think
	* of New as the root node and this chooses what type of folder should
	* display the new object.
	*
	* @return name of category of this plugin.
	*/
	public String getCategory()
		{
		return m_category;
		}

	}
