/*
 * Runs the new folder and new document wizards page by page as a user would, then reads the
 * repository for the objects they wrote. start builds a WAWizardDialog on the event thread, lets
 * the plug-in fill it, queues show and waits for it to appear. click and onEdt run every widget
 * action on the event thread with invokeAndWait. find locates a showing widget by type and
 * position, or by button text. only asserts that exactly one object of a type is in the repository
 * and returns it. The second test checks that choosing a folder, going back and choosing another
 * leaves the document in the last folder alone.
 */
package com.ralnoro.wadmin.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.Document;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.wadmin.plugins.NewObjectInterface;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The new folder and new document wizards, gone through as a user does: their objects land in the repository. */
class NewObjectWizardsTest
{
	@TempDir
	File dir;

	@Test
	void aNewFolderAndADocumentInItAreWrittenToTheRepository() throws Exception
	{
		ModelTestSupport s = new ModelTestSupport( dir );

		WAWizardDialog wiz = start( new NewGroupWizard() );
		// The first showing text component on the folder wizard's first page is taken as the name
		// field.
		onEdt( () -> ( (JTextComponent) find( wiz, JTextComponent.class, 0 ) ).setText( "Sales documents" ) );
		click( wiz, "Next >" );
		click( wiz, "Finish" );

		// only fails unless Finish left exactly one Tree in the repository.
		Tree folder = (Tree) only( "Tree" );
		assertEquals( "Sales documents", folder.getName() );

		WAWizardDialog wiz2 = start( new NewDocumentWizard() );
		onEdt( () -> {
			// The document's name goes into the first text component of the tab, while its
			// location is set directly on the tab's m_doctext field.
			NewDocumentWizardTab tab = (NewDocumentWizardTab) find( wiz2, NewDocumentWizardTab.class, 0 );
			( (JTextComponent) find( tab, JTextComponent.class, 0 ) ).setText( "Q3 report" );
			tab.m_doctext.setText( "/docs/q3.pdf" );
		} );
		click( wiz2, "Next >" );
		click( wiz2, "Next >" );
		// the folder made above is the one to choose
		onEdt( () -> ( (JList) find( wiz2, JList.class, 0 ) ).setSelectedIndex( 1 ) );
		// the folder page may finish the wizard
		click( wiz2, "Finish" );

		Document doc = (Document) only( "Document" );
		assertEquals( "Q3 report", doc.getName() );
		assertEquals( "/docs/q3.pdf", doc.getURI() );
		// The document's folder is read back through getTrees and cast to Root for its name.
		assertEquals( "Sales documents", ( (Root) doc.getTrees().get( 0 ) ).getName() );
	}

	@Test
	void aDocumentWhoseFolderIsChosenAgainIsOnlyInTheLastChosenFolder() throws Exception
	{
		new ModelTestSupport( dir );
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		String sRepos = Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 );
		// Both folders are written before the wizard opens so that its folder list can offer them.
		// chooseFolder then picks them by name rather than by list position.
		Workspace.getMdFactory().createComplexMetadataObject( store, "Drafts", "Tree", sRepos );
		Workspace.getMdFactory().createComplexMetadataObject( store, "Final", "Tree", sRepos );
		store.updatedMetadataAll();

		WAWizardDialog wiz = start( new NewDocumentWizard() );
		onEdt( () -> {
			NewDocumentWizardTab tab = (NewDocumentWizardTab) find( wiz, NewDocumentWizardTab.class, 0 );
			( (JTextComponent) find( tab, JTextComponent.class, 0 ) ).setText( "Q4 report" );
			tab.m_doctext.setText( "/docs/q4.pdf" );
		} );
		click( wiz, "Next >" );
		click( wiz, "Next >" );
		// "Drafts" is stored (on to the summary), then the user goes back and takes "Final"
		chooseFolder( wiz, "Drafts" );
		click( wiz, "Next >" );
		click( wiz, "< Back" );
		chooseFolder( wiz, "Final" );
		click( wiz, "Finish" );

		Document doc = (Document) only( "Document" );
		// If the wizard added Final to Drafts instead of replacing it, getTrees would hold 2
		// folders and this assertion would fail.
		assertEquals( 1, doc.getTrees().size() );
		assertEquals( "Final", ( (Root) doc.getTrees().get( 0 ) ).getName() );
	}

	/**
	 * The list is fetched on the event thread, while its model is read on the test thread. Every
	 * Tree element with the name is selected in turn, so with duplicate names the last one wins,
	 * and no match leaves the selection unchanged. iFolder copies i because the lambda needs an
	 * effectively final value.
	 */
	private static void chooseFolder( WAWizardDialog wiz, String sName ) throws Exception
	{
		JList[] l = new JList[ 1 ];
		onEdt( () -> l[ 0 ] = (JList) find( wiz, JList.class, 0 ) );
		for( int i = 0; i < l[ 0 ].getModel().getSize(); i++ )
		{
			int iFolder = i;
			if( l[ 0 ].getModel().getElementAt( i ) instanceof Tree && sName.equals( ( (Tree) l[ 0 ].getModel().getElementAt( i ) ).getName() ) )
				onEdt( () -> l[ 0 ].setSelectedIndex( iFolder ) );
		}
	}

	/**
	 * Reads every object of the type from the default repository through a new store, so a test
	 * that makes a second object of the type fails here.
	 */
	private static Object only( String sType ) throws Exception
	{
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		List l = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( store,
			Workspace.getWorkspace().getDefaultRepository().getFQID(), sType, 0, null );
		assertEquals( 1, l.size() );
		return l.get( 0 );
	}

	/** The plug-in's new-object wizard, shown as the designer shows it. */
	static WAWizardDialog start( NewObjectInterface plugin ) throws Exception
	{
		// A one-element array lets the event-thread lambda hand back the dialog, since a lambda
		// cannot assign a local variable.
		WAWizardDialog[] a = new WAWizardDialog[ 1 ];
		onEdt( () -> {
			a[ 0 ] = new WAWizardDialog( Workspace.getWorkspace(), plugin.getName() );
			// An assertion failing inside the lambda reaches the test as the exception
			// invokeAndWait throws.
			assertTrue( plugin.initializeWizard( a[ 0 ], a[ 0 ].getWizardModel() ) );
		} );
		// show is queued with invokeLater, so a dialog that blocks while shown does not hold the
		// test thread. The loop waits at most 100 times 50 ms, and the dialog is returned even if
		// it never showed.
		SwingUtilities.invokeLater( () -> a[ 0 ].show() );
		for( int i = 0; i < 100 && !a[ 0 ].isShowing(); i++ )
			Thread.sleep( 50 );
		return a[ 0 ];
	}

	static void click( WAWizardDialog wiz, String sText ) throws Exception
	{
		onEdt( () -> {
			// The enabled check names the button in its message, so a page that keeps Next or
			// Finish disabled is reported by the button's text.
			AbstractButton b = (AbstractButton) find( wiz, AbstractButton.class, sText );
			assertTrue( b.isEnabled(), sText );
			b.doClick();
		} );
	}

	private static void onEdt( Runnable r ) throws Exception
	{
		SwingUtilities.invokeAndWait( r );
	}

	/** The n-th showing component of the class (or the button with the text) in the container. */
	static Component find( Container c, Class cls, Object key )
	{
		// The key chooses the search. An Integer n asks for the n-th showing match, counted down
		// in a one-element array that the recursion shares. A String matches a button's text, so
		// cls must then be a button type or the cast below fails.
		int[] n = { key instanceof Integer ? (Integer) key : 0 };
		return find( c, cls, key instanceof String ? (String) key : null, n );
	}

	/**
	 * Searches depth first, testing a component before its children. The counter drops only for
	 * showing instances of cls, so with n = 1 the first match turns it to 0 and the second match
	 * is returned. Returns null when nothing matches.
	 */
	private static Component find( Container c, Class cls, String sText, int[] n )
	{
		for( Component cmp : c.getComponents() )
		{
			if( cmp.isShowing() && cls.isInstance( cmp )
				&& ( sText == null ? n[ 0 ]-- == 0 : sText.equals( ( (AbstractButton) cmp ).getText() ) ) )
				return cmp;
			if( cmp instanceof Container )
			{
				Component f = find( (Container) cmp, cls, sText, n );
				if( f != null )
					return f;
			}
		}
		return null;
	}
}
