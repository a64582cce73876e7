package com.ralnoro.wadmin.visuals.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

import com.ralnoro.workspace.WsDefaultCellEditor;

/** A property sheet's model: changed values heard by the sheet, list and number editors giving stored values. */
class AbstractPropertiesModelTest
{
	/** A sheet of two properties: a load method chosen from a list, and a row limit. */
	static class LoadProperties extends AbstractPropertiesModel
	{
		static final int METHOD = 0;
		static final int LIMIT = 1;

		protected void initializePropertyIndexes()
		{
		}

		protected void initializeProperties()
		{
			setProperty( METHOD, "Load method", "APPEND", getListRenderer( Arrays.asList( "Append", "Replace" ), Arrays.asList( "APPEND", "REPLACE" ) ),
				true, getListEditor( Arrays.asList( "Append", "Replace" ), Arrays.asList( "APPEND", "REPLACE" ) ) );
			setProperty( LIMIT, "Row limit", null, getDefaultRenderer(), true, getIntEditor( false, Integer.valueOf( -1 ) ) );
		}

		public int getNumberOfProperties()
		{
			return 2;
		}
	}

	@Test
	void editedValuesReachTheModelAndItsListeners()
	{
		LoadProperties props = new LoadProperties();
		List<Object> heard = new ArrayList<Object>();
		props.addPropertyChangeListener( ev -> heard.add( ev.getProperty() + "=" + ev.getNewValue() ) );

		// the user picks "Replace" in the method's list: the stored value is REPLACE
		JTable table = new JTable( 2, 2 );
		TableCellEditor method = props.getPropertyEditor( LoadProperties.METHOD );
		method.getTableCellEditorComponent( table, "APPEND", true, 0, 1 );
		( (javax.swing.JComboBox) ( (AbstractPropertiesModel.DefaultListTableCellEditor) method ).getComponent() ).setSelectedItem( "Replace" );
		props.setPropertyValue( LoadProperties.METHOD, method.getCellEditorValue() );
		// setting the same value again is no change
		props.setPropertyValue( LoadProperties.METHOD, "REPLACE" );

		// an emptied row limit stands for its missing value
		TableCellEditor limit = props.getPropertyEditor( LoadProperties.LIMIT );
		limit.getTableCellEditorComponent( table, "", true, 1, 1 );
		props.setPropertyValue( LoadProperties.LIMIT, limit.getCellEditorValue() );

		assertEquals( Arrays.asList( "0=REPLACE", "1=-1" ), heard );
	}

	@Test
	void aRowLimitTooLargeForANumberKeepsTheEditOpenAndTheOldValue()
	{
		LoadProperties props = new LoadProperties();
		JTable table = new JTable( new Object[][] { { "Row limit", Integer.valueOf( 500 ) } }, new Object[] { "Name", "Value" } );
		TableCellEditor limit = props.getPropertyEditor( LoadProperties.LIMIT );
		table.getColumnModel().getColumn( 1 ).setCellEditor( limit );
		table.editCellAt( 0, 1 );
		( (JTextField) ( (WsDefaultCellEditor) limit ).getComponent() ).setText( "99999999999" );
		table.getCellEditor().stopCellEditing();
		assertTrue( table.isEditing() );
		assertEquals( Integer.valueOf( 500 ), table.getValueAt( 0, 1 ) );
	}
}
