/*
 * Provides the wizard page that creates a new Document metadata object, collects its name,
 * description and file path, and hands it back to the wizard dialog. When loading,
 * doDataExchange(false) creates the document once in the wizard's object store and fills the
 * general panel from it. validateData then copies the panel into the document and keeps the
 * trimmed path in m_fullPath. When saving, doDataExchange(true) uses that path as the URI,
 * attaches selected objects and the group tree, and publishes the document as the master object.
 * The tab also listens to the store so that reported modifications reload the general panel.
 */
package com.ralnoro.wadmin.visuals;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdEvent;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdStoreListener;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.services.information.metadata.OMRDocument;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.metadata.WsMetadataNameUtil;
import com.ralnoro.workspace.visuals.WAGeneralPanel;
import com.ralnoro.workspace.visuals.WAGeneralPropertyTab;
import com.ralnoro.workspace.visuals.WsGenericGeneralPropertyTab;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;

/**
 * This wizard tab collects information on new documents.
 * 
 */
public class NewDocumentWizardTab extends WsDescriptionWizardTab implements MdStoreListener {

     /** 
     * Used to retrieve the messages from the bundle file (resource file).
     */
    private static WAdminResource bundle = 
		WAdminResource.getBundle(NewDocumentWizardTab.class);

	/**
	 * The initially selected tree for this object.
	 */
	protected Tree m_groupTree = null;
	/**
	 * Opens a property dialog on a copy of the document so extended and generic attributes can be
	 * edited before the wizard finishes.
	 */
	protected JButton m_additionalBtn;
    protected JButton m_newButton;
	protected WAGeneralPanel m_generalPanel;
    /**
     * Created lazily on the first load exchange and reused after that, so returning to this page
     * keeps the same object and name.
     */
    protected Document m_doc;
    /**
     * Text field holding the document path chosen with the browse button or typed by the user.
     */
    protected WATextField m_doctext;
    /**
     * Trimmed path saved by validateData. It stays null until validation succeeds, and the save
     * exchange reads it as the URI.
     */
    protected String m_fullPath = null;
    
     /**
      * Used as the type for the unique default name, for creating the object and as its public
      * type, so all three stay in step.
      */
     private static final String PUBLICTYPE_DOCUMENT = "Document";

	/**
	 * Creates a new instance of NewDocumentWizardTab.
	 */
	public NewDocumentWizardTab() 
    {
	    // The description shown at the top of the page comes from the bundle and is passed to the
	    // superclass before any components exist.
	    super( bundle.getString("NewDocumentWizardTab.Description.txt") );
		
        // Builds m_generalPanel and the path controls. Every data exchange and validation call
        // depends on those fields, so this must run before any of them.
        _initialize();
        setHelpProduct("shared");
        setHelpTopic("new_doc_wiz");
	}

	/** 
     * Exchanges data between the tab and the wizard.  When loading, a new
     * document with a unique default name is created in the default
     * repository if none exists yet.
     *
     * @param bSaveToModel Indicates if the data should be moved from the
	 * wizard pages to the model.
	 */
	public boolean doDataExchange(boolean bSaveToModel)
						throws MdException, RemoteException 
    {
		// On load, the page's view is filled from the model. On save, the finished document is
		// pushed into the wizard data.
		if(bSaveToModel == false)
        {
            WAWizardDialog myParent = (WAWizardDialog)getTopLevelAncestor();
            myParent = (WAWizardDialog)getTopLevelAncestor();
            MdObjectStore store = 
            (MdObjectStore)myParent.getWizardData("OBJECTSTORE");
            // Registers on every load exchange, so that MdObjectsModified refreshes the panel when
            // the store changes the document.
            store.addMdStoreListener(this);
            if(m_doc == null) 
            {
                CMetadata repos =
                Workspace.getWorkspace().getDefaultRepository();
                // The name is made unique among objects of the Document type, starting from the
                // localized default name.
                String defaultName =  WsMetadataNameUtil.getUniqueNameForType(
                    PUBLICTYPE_DOCUMENT, bundle.getString("NewDocumentWizardTab.DefaultDocumentName.txt"));
                // Characters 9 through 16 of the default repository's FQID become the ID for the
                // new object. The real repository ID is applied later by fixupID during the save
                // exchange.
                m_doc = (Document)Workspace.getMdFactory().createComplexMetadataObject(
                    store, "",
                    PUBLICTYPE_DOCUMENT,
                    repos.getFQID().substring(9,17));      //Create an ID             
                m_doc.setName(defaultName);
		        // These keys are written only when the document is first created, so later loads
		        // leave any values set by other pages unchanged.
		        myParent.addWizardData("DEFAULTTREEROLE", "Documents");
                myParent.addWizardData("MYNEWOBJECTTYPE", bundle.getString("NewDocumentWizardTab.NewObjectType.Name.txt"));
            }   
            // Binds the panel to the document before loading it, so the panel shows the default
            // name on first entry and the user's edits on later ones.
            m_generalPanel.setMetadataObject( m_doc );
			m_generalPanel.doDataExchange(false);
	    	// The public type and usage version are reapplied on every load, after the panel
	    	// exchange.
	    	m_doc.setPublicType(PUBLICTYPE_DOCUMENT);
	    	m_doc.setUsageVersion(OMRDocument.CURRENT_VERSION.encode());
		}
		else 
        {
            WAWizardDialog myParent = (WAWizardDialog)getTopLevelAncestor();
            myParent = (WAWizardDialog)getTopLevelAncestor();
            MdObjectStore store=(MdObjectStore)myParent.getWizardData("OBJECTSTORE");
            CMetadata repository = (CMetadata)myParent.getWizardData("REPOSITORY");
            // Rewrites the document's ID against the repository the user selected on another page.
            myParent.fixupID(m_doc, repository.getFQID());         
            //get the objects to attach to this document
            Vector m_validObjects = (Vector)myParent.getWizardData("ATTACHOBJECTS");
            //loop through the vector and get data from each object
            if (m_validObjects!=null){
              for (int i=0; i<m_validObjects.size(); i++){
				// Each selected object is recreated in this wizard's store from its type and FQID,
				// so the document's associations point at objects in the same store as the
				// document itself.
				CMetadata metaObject = (CMetadata)m_validObjects.get(i);
				String metatype = metaObject.getCMetadataType();
				CMetadata m_attachObject =  Workspace.getMdFactory().createComplexMetadataObject(
                         store, "",
                         metatype,
                         metaObject.getFQID());
				Workspace.getMdFactory().getOMIUtil().getMetadataAllDepths(m_attachObject, null, null, "", 8);
				m_doc.getObjects().add(m_attachObject);
            } //end loop
          }//end if
            //now, get the file name out of the tab, and set the URI
            String newDocText = m_fullPath.trim();  
            // Relies on validateData having run first. Until then m_fullPath is null and this trim
            // fails.
            m_doc.setURI(newDocText);
            // set the tree
            if (myParent.getWizardData("GROUP")==null)
            {
                // When no group was chosen, the document gets no tree.
                myParent.addWizardData("GROUP", null);
            }
            else 
            {
                // A chosen group tree is added to the document's trees so the new document is
                // filed under that group.
                m_doc.getTrees().add(myParent.getWizardData("GROUP"));
            }
            // put the metadata in the WizardData
            myParent.setMasterObject(m_doc);
            myParent.addWizardData("DOC",m_doc);
        }
        // Both directions report success. Failures surface only as MdException or RemoteException
        // thrown to the caller.
        return true;
	}

    /*
    * Initializes the elements of the container.
    */
    public void _initialize( )
    {
        // The grid puts the general panel in rows 0–1 across all four columns. Row 3 holds the
        // label, the field (columns 1–2) and the browse button (column 3). Row 4 holds the
        // additional-properties button in columns 2–3.
        setLayout( new GridBagLayout() );
        m_generalPanel = new WAGeneralPanel(
                                bundle.getString("WAGeneralPropertyTab.Title.txt"),
                                false, false, false);
        m_generalPanel.setPreferredSize(new Dimension(200, 100));
        this.add(m_generalPanel, 
                 new GridBagConstraints(0, 0, 4, 2, 1.0, 1.0, 
                                        GridBagConstraints.NORTHWEST, 
                                        GridBagConstraints.BOTH, 
                                        new Insets(0, 0, 0, 0), 0, 0));
        JLabel m_doclabel = new JLabel(bundle.getString("NewDocumentWizardTab.Label.Path.txt"));
        // The first character of the bundle's mnemonic string serves as both the label mnemonic
        // and the field's focus accelerator, so the two keys match.
        m_doclabel.setDisplayedMnemonic(bundle.getString("NewDocumentWizardTab.Label.Path.mnem").charAt(0));
        this.add(m_doclabel,
                new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            	                     GridBagConstraints.NORTHWEST, 
                	                 GridBagConstraints.NONE,
                    	             new Insets(5, 0, 0, 0), 0, 0));
        m_doctext=new WATextField();
        m_doctext.setBehavior(WATextField.BEHAVIOR_EDITABLE);
        m_doctext.setToolTipText(bundle.getString("NewDocumentWizardTab.Label.Path.Tooltip.txt")); 
        m_doctext.setFocusAccelerator(
    		bundle.getString("NewDocumentWizardTab.Label.Path.mnem").charAt(0) );
        m_doctext.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        this.add(m_doctext,
                new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
             	                     GridBagConstraints.NORTHWEST, 
                 	                 GridBagConstraints.HORIZONTAL, 
                    	             new Insets(5, 42, 0, 0), 0, 0));                 
        m_newButton = new JButton(bundle.getString("NewDocumentWizardTab.NewButton.txt"));
        m_newButton.setMnemonic( 
    		bundle.getString("NewDocumentWizardTab.NewButton.mnem").charAt(0) );
        m_newButton.setToolTipText( 
    		bundle.getString("NewDocumentWizardTab.NewButton.Tooltip.txt") );
       	m_newButton.addActionListener(new ActionListener() { 
       	          // Belongs to the single listener instance, so the directory from the last dialog
       	          // carries over to the next click.
       	          String m_selectedDir = null;
       	             public void actionPerformed(ActionEvent event) 
       	             { 
       	                  String wholeName=null;
       	                  
       	                  FileDialog m_fileSelect = null;
       	               
       	                  m_fileSelect = new FileDialog(Workspace.getWorkspace().getMainWindow());
       	                  
       	                  // The first use, or a dialog that returned no directory, falls back to
       	                  // the workspace default path.
       	                  if(m_selectedDir != null) {
       	                	  m_fileSelect.setDirectory(m_selectedDir);
       	                  } else {
       	                	  m_fileSelect.setDirectory(
       	                			  Workspace.getWorkspace().getDefaultPath());
       	                  }
                    	                  
       	                  m_fileSelect.setMode(FileDialog.LOAD);
       	                  // Blocks until the user picks or cancels. Cancelling leaves getFile
       	                  // null, so the field keeps its old text.
       	                  m_fileSelect.show();
    
       	                  String uFile = m_fileSelect.getFile();
       	                  m_selectedDir =  m_fileSelect.getDirectory();

       	                  if(uFile != null) { 
       	                     String uDir = m_fileSelect.getDirectory();
       	                     // Directory and file are joined by plain concatenation. For example,
       	                     // "/home/u/" plus "a.txt" gives "/home/u/a.txt".
       	                     wholeName =  uDir+uFile;
       	                     if (wholeName!=null){
       	                          //if we have something, put it in the docuri
       	                          //field
       	                          m_doctext.setText(wholeName);
       	                     }
       	                  }   
       	              }//end actionperformed
       	});		    
    	this.add(m_newButton, 
                 new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, 
                                        GridBagConstraints.EAST, 
                                        GridBagConstraints.BOTH, 
                                        new Insets(5, 5, 0, 0), 0, 0));

	m_additionalBtn = new JButton(bundle.getString("NewDocumentWizardTab.AdditionalProp.txt"));
   	m_additionalBtn.setMnemonic(bundle.getString("NewDocumentWizardTab.AdditionalProp.mnem").charAt(0));
	m_additionalBtn.setToolTipText( 
			bundle.getString("NewDocumentWizardTab.AdditionalProp.Tooltip.txt") );
   	m_additionalBtn.addActionListener(new ActionListener() { 
		public void actionPerformed(ActionEvent event) 
		{ 
            try 
            {
				// A new object store built from the document's store holds the copy, so the dialog
				// edits tempNewNote and not m_doc directly.
				MdObjectStore store = Workspace.getMdFactory().createObjectStore(m_doc.getObjectStore());
				WAPropertyDialog buttonDialog = new WAPropertyDialog(Workspace.getWorkspace(), 
					bundle.getString("NewDocumentWizardTab.AdditionalProp.Dialog.Title.txt"), true);
				// Pushes the panel's current name and description into m_doc first, so the copy
				// starts from what the user typed.
				m_generalPanel.doDataExchange(true);
				Document tempNewNote = (Document)Workspace.getMdFactory().createComplexMetadataObject(store, 
					m_doc.getObjectStore(), m_doc);
				buttonDialog.setMetadataObject(tempNewNote);
				buttonDialog.addTab(bundle.getString("Common.General.txt"), new WAGeneralPropertyTab(tempNewNote));
				buttonDialog.addTab(
					bundle.getString("NewDocumentWizardTab.ExtAttrTab.Title.txt"), 
					new WAExtAttrPropertyTab(tempNewNote));
				buttonDialog.addTab(
					 bundle.getString("WsGenericGeneralPropertyTab.Title.txt"),
					 new WsGenericGeneralPropertyTab(tempNewNote));
				buttonDialog.show();                					
			} 
            catch (MdException e) 
            {
				MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
			} 
            catch (java.rmi.RemoteException re) 
            {
				Workspace.handleRemoteException(re);
			}
		}
       	});	
        this.add(m_additionalBtn, 
        		new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, 
               	    	               GridBagConstraints.EAST, 
               		                   GridBagConstraints.NONE, 
               		                   new Insets(10, 0, 0, 0), 0, 0));
    }

    /**
     * Validates the general data and the path of the new document.
     */
    public boolean validateData() 
    {
    	// The general panel's checks run first, so a bad name is reported before the path is
    	// examined.
    	boolean state = m_generalPanel.validateData();
		
    	if (!state) return state;

    	
        // Whitespace-only input counts as empty and triggers the no-document error.
        String m_docPath = m_doctext.getText().trim();
        if (m_docPath == null || m_docPath.trim().equals("")) // didn't select a file to load?
        {
               JOptionPane.showMessageDialog(this,
            		   bundle.getString("NewDocumentWizardTab.errornodoc.txt"),
            		   bundle.getString("NewDocumentWizardTab.Title.errornodoc.txt"),
                                       JOptionPane.ERROR_MESSAGE);              
               return false; 
        }
        else {
        try 
		{
    		// On success the panel values are written into m_doc before the path is captured, so
    		// the finish summary shows current values.
    		m_generalPanel.doDataExchange(true);
    		m_fullPath = m_docPath;
    		// The field is blanked to a single space after the path is saved. If validation runs
    		// again without setDocPath restoring the field, " " trims to "" and the no-document
    		// error appears.
    		m_doctext.setText(" ");
    		WAWizardDialog myParent = (WAWizardDialog)getTopLevelAncestor();
    		// Stores the tab itself under this key rather than the path string, so a holder of the
    		// key can call setDocPath to put the saved path back.
    		myParent.addWizardData("THEDOCPATH",this);
		} 
        catch (MdException e) 
		{
			MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
			return false;
		} 
        catch (java.rmi.RemoteException re) 
		{
			Workspace.handleRemoteException(re);
			return false;
		}
		
        // Returns true only when the data exchange succeeded; on failure the error has already been
        // shown to the user and false is returned.
        return true;
        }
    }

    /**
     * Puts the stored document path back into the path field.
     */
    public void setDocPath() 
    {	
        // Restores the text that validateData cleared. It shows null text if validation has not
        // yet succeeded.
        m_doctext.setText(m_fullPath);
    }

	/**
	 * Creates the summary string for the finish tab.
     * @return String for the finish line.
	 */
	public String createFinishString( ) 
    {
	    // The summary is built as intro, blank line, then repository, group, name and description
	    // lines, each from a bundle format.
	    StringBuffer sbFinish = new StringBuffer(300);

	    // Retrieve the needed wizard data.
		try {
			WAWizardDialog myParent = (WAWizardDialog)getTopLevelAncestor();
			CMetadata repos = (CMetadata)myParent.getWizardData("REPOSITORY");

		    // Create the finish string
	    	sbFinish.append(
    		    	 bundle.getString("NewDocumentWizardTab.FinishString.Intro.txt"));
    		sbFinish.append("\n\n");

	    	sbFinish.append(
	    				      bundle.formatString("NewDocumentWizardTab.FinishString.Repository.txt",
	    					  repos.getName()) );
	    	sbFinish.append("\n");

	    	// Falls back to the literal "Ungrouped" when no group was stored, so the group line
	    	// always appears.
	    	Tree groupTree = (Tree)myParent.getWizardData("GROUP");
		    if ( groupTree!=null )
		    {
		    	sbFinish.append( bundle.formatString("NewDocumentWizardTab.FinishString.Group.txt",
		    				      groupTree.getName()) );
		    }
		    else
		    {
		        sbFinish.append( bundle.formatString("NewDocumentWizardTab.FinishString.Group.txt",
		    				      "Ungrouped") );
		    }

		    sbFinish.append("\n");
		   
		    sbFinish.append( bundle.formatString("NewDocumentWizardTab.FinishString.Name.fmt.txt",
					  m_doc.getName()) );
		    sbFinish.append("\n");

		    // Append the description.
		    sbFinish.append( bundle.formatString("NewDocumentWizardTab.FinishString.Desc.fmt.txt",
		    					   m_doc.getDesc()) );
            sbFinish.append( "\n\n" );
        } catch (RemoteException ex) 
        {
            // A remote failure ends the summary early, and the text already appended is still
            // returned.
            Workspace.handleRemoteException( ex );
        }
        return(sbFinish.toString());
	}
    
    public void	MdObjectsModified(MdEvent e, List items) 
    {
        try {
            // Reloads the panel from the bound document so that changes reported by the store
            // appear on the page.
            m_generalPanel.doDataExchange(false);
        } catch (MdException ex) {
            MessageUtil.displayMetadataExceptionMessage(ex,"Accessing");
        } catch (RemoteException re) {
            Workspace.handleRemoteException(re);
        }
    }
    
    /**
     * Removals and additions in the store are ignored by this page.
     */
    public void	MdObjectsRemoved(MdEvent e, List items) 
    {
        
    }
    
    public void	MdObjectsAdded(MdEvent e, List items) 
    {
        
    }   
}
