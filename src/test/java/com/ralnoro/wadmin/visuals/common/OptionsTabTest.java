package com.ralnoro.wadmin.visuals.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.ralnoro.wadmin.app.NewJobSupport.find;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.wadmin.transforms.sql.SqlJobSupport;
import com.ralnoro.wadmin.transforms.sql.delete.SQLDeleteTransformModel;

/** The options tab of a step: the values typed in its table are set on the step's options when saved. */
class OptionsTabTest
{
	@TempDir
	File dir;

	@Test
	void aValueTypedBeforeShowingOnlyTheOptionsWithoutValuesIsSaved() throws Exception
	{
		SqlJobSupport s = new SqlJobSupport( dir );
		SQLDeleteTransformModel delete = (SQLDeleteTransformModel) s.transform( SQLDeleteTransformModel.getTransformTypeID() );
		IPromptModel model = delete.getOptionModel();
		OptionsTab tab = new OptionsTab( model, "options_tab_loader", true );
		SwingUtilities.invokeAndWait( () -> {
			try
			{
				tab.moveDataToView();
				JTable table = find( tab, JTable.class );
				assertEquals( "Debug:", table.getValueAt( 2, 0 ) );
				table.setValueAt( "YES", 2, 1 );
				// the rows of the options with a value go and come back
				find( tab, JCheckBox.class ).doClick();
				find( tab, JCheckBox.class ).doClick();
				assertEquals( "YES", table.getValueAt( 2, 1 ) );
				tab.moveDataToStore();
			}
			catch( Exception e )
			{
				throw new RuntimeException( e );
			}
		} );
		assertEquals( "YES", String.valueOf( model.getOptionValue( "DEBUG" ) ) );
	}
}
