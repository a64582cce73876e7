package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.wadmin.plugins.NewObjectInterface;
import com.ralnoro.workspace.WATransitionWizardModel;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.LibraryWizard;
import com.ralnoro.workspace.plugins.MultipleNodeInterface;

import java.rmi.RemoteException;
import java.text.Collator;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This is the class that is expected for any plugin.  It 
 * creates a new global resource.
 * 
 */
public class NewGlobalsWizard implements NewObjectInterface, MultipleNodeInterface {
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
     * The category name
     */
    protected String m_category;
    
    /** 
     * Used to retrieve the messages from the bundle file (resource file).
     */
    private static WAdminResource bundle = 
		WAdminResource.getBundle(NewGlobalsWizard.class);

    /**
	 * Type definitions for the nodes that this plugin handles.
	 */
    protected static final int LIBRARY		= 1;
    /**
     * Values are 1 and 3. m_iType holds one of them and starts as LIBRARY.
     */
    protected static final int SOURCEDESIGNER	= 3;


    /**
     * Identifier for the type of global under this plugin.
     */
    protected int	m_iType = LIBRARY;

	/**
	 * Creates a new instance of NewGlobalsWizard.
	 */
	public NewGlobalsWizard() 
	{
		// No wizard pages come from this plugin. Each global type opens its own wizard through
		// launchGlobalWizard.
		super();
		m_name = bundle.getString("NewGlobalsWizard.pluginname.txt");
        m_icon = bundle.getImageIcon("Common.ClosedTree.image");
		m_tooltip = bundle.getString("NewGlobalsWizard.ToolTip.txt");
        m_category = "";
	}

	 /**
     * Brief description to display in the UI.
     */
    public String getDescription() 
    {
        return bundle.getString("NewGlobalsWizard.description.txt");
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
	 *        description = Store the wizard dialog and model; no pages are added.
	 */
	public boolean initializeWizard( WAWizardDialog wizardDialog, 
									 WATransitionWizardModel wizardModel )
	{
		// Only stores the dialog and model; no tabs or transitions are added. This matches the
		// empty initial and last tab names below.
		m_wizardDialog = wizardDialog;
		m_wizardModel = wizardModel;

		return ( true );
	}

	/**
	 *  description = Validate the global selection.
	 */
	public boolean checkGlobalSelection(String nodeName)
	{
		// Comparison uses the default locale's collator. A name matching neither label returns
		// false and leaves m_iType as it was.
		Collator collator = Collator.getInstance();
		boolean fReturn	  = false;

		if(collator.compare(nodeName,
			bundle.getString("NewGlobalsWizard.Name.Library.txt"))==0)
		{
			m_iType = LIBRARY;
			fReturn = true;
		}
		else if(collator.compare(nodeName,
			bundle.getString("NewGlobalsWizard.Name.SourceDesigner.txt"))==0)
		{
			m_iType = SOURCEDESIGNER;
			fReturn = true;
		}

		return(fReturn);
	}

	/**
	 *  description = Launch the appropriate 'New Global' wizard...
	 */
	public void launchGlobalWizard()
	{
		try 
		{
			Workspace		work = Workspace.getWorkspace();
			WAWizardDialog	wizard = null;

			// This class only ever sets m_iType to LIBRARY or SOURCEDESIGNER, so one branch
			// assigns the wizard.
			if(m_iType == LIBRARY)
			{
				wizard = new LibraryWizard(work, work.getDefaultRepository().getFQID());
			}
			else if(m_iType == SOURCEDESIGNER)
			{
				wizard = new SourceDesigner(work, 
					bundle.getString("SourceDesigner.Title"));
			}
			wizard.show();
		}
		catch(java.rmi.RemoteException e)
		{
			Workspace.handleRemoteException(e);
		}
		catch(com.ralnoro.metadata.remote.MdException e)
		{
			// the repository stand-in may fail to be read where the platform's cannot
			MessageUtil.displayMetadataExceptionMessage(e, "Reading");
		}
	}

    /**
     *  description = Get any node specific information and launch the appropriate global wizard.
     * @param tree If of type Tree, it's the tree that the new plugin object should 
     * be added to.  If not of type Tree, then the plugin should do it's default behavior.
     */
    public void launchGlobalWizard(Object tree){
        try{
            // Only a Tree argument is used, and only SourceDesigner receives it. The library
            // wizard opens the same way with or without a tree. Any other argument falls back to
            // launchGlobalWizard().
            if (tree instanceof Tree){
                Tree groupTree = (Tree)tree;
                Workspace work = Workspace.getWorkspace();
                WAWizardDialog wizard = null;
                if(m_iType == LIBRARY){
                    wizard = new LibraryWizard(work, work.getDefaultRepository().getFQID());
                }else if (m_iType == SOURCEDESIGNER){
                    wizard = new SourceDesigner(work, bundle.getString("SourceDesigner.Title"), groupTree);
                }
                wizard.show();
            }else{
                launchGlobalWizard();
            }
        }catch(java.rmi.RemoteException e){
            Workspace.handleRemoteException(e);
        }catch(com.ralnoro.metadata.remote.MdException e){
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
        }
    }

	/**
	 *        description = The name of the initial tab.
	 *
	 *       @return 	The name of the initial tab for this wizard.
	 */
	public String getInitialTabName()
	{
		return ( ("" ) );
	}

	/**
	 *        description = The names of the tabs which can be a final tab
	 *              of the wizard.
	 *
	 *       @return An array of valid last tab names.
	 */
	public String[] getLastTabNames()
	{
		String[] value = { ("") };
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
    public String getCategory(){
        return ( m_category );
    }

	/**
	 *  Obtain a list of the display labels for each of the types
	 *  of objects managed by this plugin.
	 *
	 *	@return An ArrayList object containing the labels.
	 */
	public ArrayList getNames()
	{
		// 8 is only the initial capacity.
		ArrayList	names = new ArrayList(8);

		// Index 0 is Library and index 1 is SourceDesigner. getToolTips, getIcons and
		// getDescriptions must keep this order, and these labels must match the names
		// checkGlobalSelection compares.
		names.add(bundle.getString("NewGlobalsWizard.Name.Library.txt"));
		names.add(bundle.getString("NewGlobalsWizard.Name.SourceDesigner.txt"));

		return(names);
	}

	/**
	 * Obtain a list of the tool tips text for the object types
	 * managed by this plugin.
	 *
	 *	@return An ArrayList object containing the appropriate "short"
	 *			descriptions for each object type.
	 */
	public ArrayList getToolTips()
	{
		ArrayList	names = new ArrayList(8);

		names.add(bundle.getString("NewGlobalsWizard.ToolTip.Library.txt"));
		names.add(bundle.getString("NewGlobalsWizard.ToolTip.SourceDesigner.txt"));

		return(names);
	}

    /**
     * Obtain a list of the images (Icons) for the object types
     * managed by this plugin.
     *
     *  @return An ArrayList object containing the icon for each
     *          object type.
     */
    public ArrayList getIcons(){
        ArrayList   names = new ArrayList(8);

        names.add(bundle.getImageIcon("NewGlobalsWizard.Library.image"));
        names.add(bundle.getImageIcon("NewGlobalsWizard.SourceDesigner.image"));

        return(names);
    }

	/**
	 * Obtain a list of the descriptions for the object types
	 * managed by this plugin.
	 *
	 *	@return An ArrayList object containing the appropriate "long"
	 *			descriptions for each object type.
	 */
	public ArrayList getDescriptions()
	{
		ArrayList	names = new ArrayList(8);

		names.add(bundle.getString("NewGlobalsWizard.description.Library.txt"));
		names.add(bundle.getString("NewGlobalsWizard.description.SourceDesigner.txt"));

		return(names);
	}
}
