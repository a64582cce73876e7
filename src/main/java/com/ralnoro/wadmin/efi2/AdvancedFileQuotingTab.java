/*
 * Shows the file model's two quoting flags, double quotes and no quotes, as three radio buttons
 * and writes the choice back. Single quotes has no flag of its own: it is the state where both
 * flags are off. moveDataToView maps the flags to one button, and moveDataToStore maps the
 * selected button back to the two flags.
 */
package com.ralnoro.wadmin.efi2;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The quoting tab of an external file's advanced location settings: how the file name is written
 * in the generated code: in single quotes (as it is), in double quotes (macro variables in it
 * resolve) or without quotes (the name is a fileref).
 */
public class AdvancedFileQuotingTab extends WAPropertyTab
{
	private static final WAdminResource bundle = WAdminResource.getBundle( AdvancedFileQuotingTab.class );

	private final ExternalTableDataModel m_mdlTable;
	private final JRadioButton m_rbnSingleQuotes;
	private final JRadioButton m_rbnDoubleQuotes;
	private final JRadioButton m_rbnNoQuotes;

	public AdvancedFileQuotingTab( ExternalTableDataModel mdlTable )
	{
		m_mdlTable = mdlTable;
		setHelpProduct( "wdb" );
		setHelpTopic( "adv_file_loc_quoting" );

		m_rbnSingleQuotes = WsUIUtilities.createRadioButton( bundle, "AdvancedFileQuotingTab.RadioButton.SingleQuotes", 0 );
		m_rbnDoubleQuotes = WsUIUtilities.createRadioButton( bundle, "AdvancedFileQuotingTab.RadioButton.DoubleQuotes", 0 );
		m_rbnNoQuotes = WsUIUtilities.createRadioButton( bundle, "AdvancedFileQuotingTab.RadioButton.NoQuotes", 0 );
		// The group lets only one button be selected at a time, so after moveDataToStore at most
		// one of the two flags is true.
		ButtonGroup grp = new ButtonGroup();
		grp.add( m_rbnSingleQuotes );
		grp.add( m_rbnDoubleQuotes );
		grp.add( m_rbnNoQuotes );

		setLayout( new GridBagLayout() );
		add( m_rbnSingleQuotes, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( m_rbnDoubleQuotes, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
		add( m_rbnNoQuotes, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
		// This empty panel has the only non-zero vertical weight, so it takes all extra height and
		// the three buttons stay packed at the top.
		add( new JPanel(), new GridBagConstraints( 0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

		// The buttons are registered with the tab's data-change tracking, which moveDataToStore
		// resets once the flags are written.
		listenForDataChangesTo( m_rbnSingleQuotes );
		listenForDataChangesTo( m_rbnDoubleQuotes );
		listenForDataChangesTo( m_rbnNoQuotes );
	}

	public void moveDataToView() throws MdException, RemoteException
	{
		// Double quotes is checked first, so if the model has both flags set, the double-quotes
		// button is shown. Single quotes is the fallback, and it is also what shows when the table
		// has no file.
		if( m_mdlTable.isDoubleQuotesEnabled() )
			m_rbnDoubleQuotes.setSelected( true );
		else if( m_mdlTable.isNoQuotesEnabled() )
			m_rbnNoQuotes.setSelected( true );
		else
			m_rbnSingleQuotes.setSelected( true );
	}

	public void moveDataToStore() throws MdException, RemoteException
	{
		// Both flags are written from the buttons. For example, choosing no quotes writes
		// double=false and no=true, and choosing single quotes writes false to both. Each setter
		// on the data model writes to the object store at once.
		m_mdlTable.setDoubleQuotesEnabled( m_rbnDoubleQuotes.isSelected() );
		m_mdlTable.setNoQuotesEnabled( m_rbnNoQuotes.isSelected() );
		setDataChanged( false );
	}

	public void setEditable( boolean bEditable )
	{
		super.setEditable( bEditable );
		m_rbnSingleQuotes.setEnabled( bEditable );
		m_rbnDoubleQuotes.setEnabled( bEditable );
		m_rbnNoQuotes.setEnabled( bEditable );
	}
}
