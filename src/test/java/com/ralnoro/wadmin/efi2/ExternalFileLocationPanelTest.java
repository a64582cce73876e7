/*
 * Builds the three-page wizard itself on the event thread, shows it, and walks it as a user would.
 * The user's steps are: type a name, pick the second entry of the folder list, type the data
 * file's path, preview it, pick double quotes in the advanced settings and press Finish. Steps run
 * through onEdt, so each one completes before the next. Clicks that open a dialog are queued with
 * invokeLater instead, so the test thread keeps running while the dialog is open, and waitFor then
 * finds the dialog by its title. Afterwards the repository is read through a new object store to
 * check the table, its folder and its file.
 */
package com.ralnoro.wadmin.efi2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.ExternalTable;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.wadmin.visuals.GroupWizardTab;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.visuals.WAGeneralPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The location page of a new external file, in a wizard as the new external file wizard puts
 * it (its general page, the folder page, then this page): the file is previewed, its name set
 * to be written in double quotes (advanced settings), and Finish writes the external table, in
 * the chosen folder, with its delimited file of the entered name to the repository.
 */
class ExternalFileLocationPanelTest
{
	@TempDir
	File dir;

	@Test
	void finishingTheWizardRegistersTheExternalFileInTheChosenFolder() throws Exception
	{
		new ModelTestSupport( dir );
		MdObjectStore store = Workspace.getMdFactory().createObjectStore();
		// The folder the wizard must file the table under, created as a Tree in the default
		// repository.
		Tree folder = (Tree) Workspace.getMdFactory().createComplexMetadataObject( store, "Data files", "Tree",
			Workspace.getWorkspace().getDefaultRepository().getFQID().substring( 9, 17 ) );
		// Committed before the wizard opens, so the folder is in the repository while the folder
		// page builds its list.
		store.updatedMetadataAll();
		File data = new File( dir, "orders.csv" );
		// A header and one record; the preview must show exactly this text.
		Files.write( data.toPath(), "id,name\n1,Oslo\n".getBytes( "UTF-8" ) );

		WAWizardDialog[] a = new WAWizardDialog[ 1 ];
		// Created outside the lambda so the test can type into its name field later; it is also
		// handed to the wizard as GENERALPANEL.
		WAGeneralPanel general = new WAGeneralPanel( "General", false, false, false );
		onEdt( () -> {
			WAWizardDialog wiz = new WAWizardDialog( Workspace.getWorkspace(), "New External File" );
			WsDescriptionWizardTab generalPage = new WsDescriptionWizardTab( "Name the file" );
			generalPage.setLayout( new BorderLayout() );
			generalPage.add( general, BorderLayout.CENTER );
			wiz.addTab( "General", "general", generalPage, null, null );
			wiz.addTab( "Folder", "group", new GroupWizardTab(), null, null );
			wiz.addTab( "File Location", "location", new ExternalFileLocationPanel( new ExternalTableDataModel(), true ), null, null, true );
			// Links the pages in order: NEXT on general goes to group, and NEXT on group goes to
			// location.
			wiz.getWizardModel().addTransitions( new String[][] { { "general", "NEXT", "group" }, { "group", "NEXT", "location" } } );
			// The general panel, a fresh data model and the DELIMITED type are shared with the
			// pages through the wizard's data under these keys.
			wiz.addWizardData( "GENERALPANEL", general );
			wiz.addWizardData( "EFIDATAMODEL", new ExternalTableDataModel() );
			wiz.addWizardData( "EFITYPE", "DELIMITED" );
			a[ 0 ] = wiz;
		} );
		WAWizardDialog wiz = a[ 0 ];
		// Shown through invokeLater, so the test thread is not held while the wizard is open; the
		// loop waits up to 100 × 50 ms, about five seconds, for it to appear.
		SwingUtilities.invokeLater( () -> wiz.show() );
		for( int i = 0; i < 100 && !wiz.isShowing(); i++ )
			Thread.sleep( 50 );

		onEdt( () -> general.getNameComponent().setText( "Orders" ) );
		click( wiz, "Next >" );
		// Index 1 is the second entry of the list, which the check on the table's tree further
		// down requires to be the Data files folder.
		onEdt( () -> ( (JList) find( wiz, JList.class ) ).setSelectedIndex( 1 ) );
		click( wiz, "Next >" );
		// The path is typed into the combo box's text editor rather than picked from its list.
		onEdt( () -> ( (WAComboBox) find( wiz, WAComboBox.class ) ).getTextComponent().setText( data.getPath() ) );
		// Queued rather than waited on, because the click opens the preview dialog; the title
		// waited for includes the full path.
		SwingUtilities.invokeLater( () -> ( (AbstractButton) find( wiz, AbstractButton.class, "Preview..." ) ).doClick() );
		Window dlg = waitFor( "Preview of " + data.getPath() );
		// the preview shows the file's records
		onEdt( () -> assertEquals( "id,name\n1,Oslo\n", ( (JTextArea) find( dlg, JTextArea.class ) ).getText() ) );
		onEdt( () -> ( (AbstractButton) find( dlg, AbstractButton.class, "OK" ) ).doClick() );
		// the name is to be written in double quotes
		SwingUtilities.invokeLater( () -> ( (AbstractButton) find( wiz, AbstractButton.class, "Advanced..." ) ).doClick() );
		Window adv = waitFor( "Advanced File Location Settings" );
		// The name-quoting choice clicked next is on tab index 2 of the advanced dialog.
		onEdt( () -> ( (JTabbedPane) find( adv, JTabbedPane.class ) ).setSelectedIndex( 2 ) );
		onEdt( () -> ( (AbstractButton) find( adv, AbstractButton.class, "Double quotes: macro variables in the name are resolved" ) ).doClick() );
		onEdt( () -> ( (AbstractButton) find( adv, AbstractButton.class, "OK" ) ).doClick() );
		// click fails with the button's text if Finish is disabled, so a page left incomplete
		// shows up here.
		click( wiz, "Finish" );
		assertTrue( !wiz.isShowing() );

		MdObjectStore read = Workspace.getMdFactory().createObjectStore();
		// Every ExternalTable in the default repository, read through a new object store, so the
		// values come from what was written and not from the wizard's objects.
		List l = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset( read,
			Workspace.getWorkspace().getDefaultRepository().getFQID(), "ExternalTable", 0, null );
		// Exactly one table, so Finish wrote a single external file.
		assertEquals( 1, l.size() );
		ExternalTable table = (ExternalTable) l.get( 0 );
		assertEquals( "Orders", table.getName() );
		assertEquals( "ExternalFile", table.getPublicType() );
		// The table's first tree must be the folder chosen on the folder page.
		assertEquals( folder.getFQID(), ( (Root) table.getTrees().get( 0 ) ).getFQID() );

		// its file, as the table's model keeps it: a delimited file of that name
		CustomAssociation files = (CustomAssociation) table.getCustomAssociations().get( 0 );
		assertEquals( "ExternalFile", files.getName() );
		// The repository's File class, written out in full because java.io.File is imported.
		com.ralnoro.metadata.remote.File file = (com.ralnoro.metadata.remote.File) files.getAssociatedObjects().get( 0 );
		assertEquals( "DelimitedExternalFile", file.getPublicType() );
		assertEquals( data.getPath(), file.getFileName() );
		// Only the presence of a property named DOUBLEQUOTE is checked, not its value.
		assertTrue( propertyNames( file ).contains( "DOUBLEQUOTE" ) );
	}

	/**
	 * Collects the name of each property in each property set of the object, in order, keeping
	 * duplicates.
	 */
	private static List<String> propertyNames( Root mdo ) throws Exception
	{
		List<String> l = new ArrayList<>();
		for( Object set : mdo.getPropertySets() )
			for( Object p : ( (PropertySet) set ).getSetProperties() )
				l.add( ( (Property) p ).getPropertyName() );
		return l;
	}

	/**
	 * Scans the showing dialogs for the exact title up to 100 times, 50 ms apart, for about five
	 * seconds, then fails with the title it waited for.
	 */
	private static Window waitFor( String sTitle ) throws Exception
	{
		for( int i = 0; i < 100; i++ )
		{
			for( Window w : Window.getWindows() )
				if( w.isShowing() && w instanceof Dialog && sTitle.equals( ( (Dialog) w ).getTitle() ) )
					return w;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "no window " + sTitle );
	}

	/**
	 * Lookup and click happen in one task on the event thread, so the button that is checked for
	 * being enabled is the one pressed.
	 */
	private static void click( WAWizardDialog wiz, String sText ) throws Exception
	{
		onEdt( () -> {
			AbstractButton b = (AbstractButton) find( wiz, AbstractButton.class, sText );
			assertTrue( b.isEnabled(), sText );
			b.doClick();
		} );
	}

	private static void onEdt( Runnable r ) throws Exception
	{
		SwingUtilities.invokeAndWait( r );
	}

	/**
	 * The same search with no text, so any showing component of the class matches.
	 */
	private static Component find( Container c, Class cls )
	{
		return find( c, cls, null );
	}

	/** The first showing component of the class (the button with the text) in the container. */
	private static Component find( Container c, Class cls, String sText )
	{
		for( Component cmp : c.getComponents() )
		{
			// Depth first, with the component itself tested before its children; a component that
			// is not showing is never returned, and when text is given the match is cast to
			// AbstractButton, so the class must be a button type.
			if( cmp.isShowing() && cls.isInstance( cmp )
				&& ( sText == null || sText.equals( ( (AbstractButton) cmp ).getText() ) ) )
				return cmp;
			if( cmp instanceof Container )
			{
				Component f = find( (Container) cmp, cls, sText );
				if( f != null )
					return f;
			}
		}
		return null;
	}
}
