package com.ralnoro.wadmin.visuals.properties;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.wadmin.visuals.WADialogObjectTableCellEditor;
import com.ralnoro.wadmin.visuals.WADialogObjectTableCellEditor2;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAIntTextField;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDefaultCellEditor;
import com.ralnoro.workspace.WsDefaultTableCellRenderer;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A basic implementation of PropertiesModel that holds the property data
 * inside of arrays.
 *
 * @see PropertiesModel
 */
public abstract class AbstractPropertiesModel implements PropertiesModel
{
	/**
	 * Shared by the nested Boolean renderer and editor, so both show the same Yes and No words.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(AbstractPropertiesModel.class);
	
	/**
	 * Shared defaults, created on first use by the static getters below and reused by every model;
	 * a change to one, such as its font, affects every property that uses it.
	 */
	private static TableCellRenderer g_rdrDefault;
	private static TableCellEditor g_edtDefault;
	private static TableCellRenderer g_rdrDateDefault;
	private static TableCellRenderer g_rdrBooleanDefault;
	private static TableCellEditor g_edtBooleanDefault;
	private static TableCellEditor g_edtIntDefault;
	
	/// The Metadata object that contains the properties to be exposed.
	protected Root m_mdoObject;
	
	/// The names of the properties exposed.
	private String[] m_aNames;
	/// The values of the properties exposed.
	private Object[] m_aValues;
	/// The Renderers used by the properties exposed.
	private TableCellRenderer[] m_aRenderers;
	/// Booleans that are toggled, so the properties exposed know if they are the valued of the property are editable.
	private boolean[] m_aEditables;	
	/// The Editors used by the properties exposed.
	private TableCellEditor[] m_aEditors;

	/// Threads that are used to run the updateExtendedProperty[Index] methods.
	protected Thread[] m_aUpdatePropertyThreads;

	/**
	 * Length limit applied only to the shared default text editor.
	 */
	private static final int MAX_CHARACTERS_TEXTFIELDS = 150;
	private boolean m_bDisplayErrors = true;

	/// Listeners of Property changes.
	private List m_lListeners;

	/**
	 * Constructor
	 */
	public AbstractPropertiesModel()
	{
		// A model with no metadata object; setMetadataObject can supply one later, but only stores
		// it.
		this( null );
	}

	public AbstractPropertiesModel( Root mdoObject )
	{
		m_mdoObject = mdoObject;

		// These hooks run in a fixed order. Internal attributes come first, since
		// getNumberOfProperties may depend on them. Next come the arrays it sizes, then the
		// indexes and properties that write into those arrays. Threads come last, and are only
		// created here, not started. Because the hooks run inside this constructor, subclass
		// fields with initializers are not yet assigned when the hooks read them.
		initializeInternalAttributes();

		initializeArrays();
		initializePropertyIndexes();
		initializeProperties();
		
		createUpdatePropertyThreads();
	}
	
	/**
	 * Set up internal data that is required for initializing the Property Indexes
	 * and initialize the Properties.
	 */
	public void initializeInternalAttributes()
		{}
	

	/**
	 * Creates the needed arrays depending upon the number of properties
	 * returned from getNumberOfProperties()
	 */
	private void initializeArrays()
	{
		m_lListeners = new ArrayList();
		// Every property ID must lie in 0 to nProperties - 1; any other ID throws
		// ArrayIndexOutOfBoundsException in the accessors. The count must not change later, since
		// startUpdatePropertyThreads loops on it again. With zero properties all arrays are empty.
		int nProperties = getNumberOfProperties();
		m_aNames = new String[nProperties];		
		m_aValues = new Object[nProperties];
		m_aEditables = new boolean[nProperties];
		m_aEditors = new TableCellEditor[nProperties];
		m_aRenderers = new TableCellRenderer[nProperties];
		
		m_aUpdatePropertyThreads = new Thread[nProperties];
	}
	
	/**
	 * Must be overriden to initialize all the property indexes to
	 * unique integer constant.<br>
	 * @see #initializeProperties
	 */
	protected abstract void initializePropertyIndexes();

	/**
	 * Must be overriden to setup the properties info. Every property that is
	 * assigned an ID through initializePropertyIndexes should have that property
	 * initialized here, including, name, initial value, renderer, if editable,
	 * and the editor.<br>
	 * <br>
	 * Example implementation:<br>
	 * <li> <tt>setProperty( cNAME, "Name", getName(), AbstractPropertiesModel.getDefaultRenderer(), true, AbstractPropertiesModel.getDefaultEditor() );</tt>
	 * <li> <tt>setProperty( cAUTHOR, "Author", getAuthor(), AbstractPropertiesModel.getDefaultRenderer(), true, AbstractPropertiesModel.getDefaultEditor() );</tt>
	 * @see #initializePropertyIndexes
	 */
	protected abstract void initializeProperties();
	
	/**
	 * Assigns a property for a given Property ID.
	 * (<i>Only connects the property name and blank value.</i>)
	 * 
	 * @param iProperty The property ID.
	 * @param sName	The name of the property.
	 * @param rdr	The table cell renderer to be used for rendering the property.
	 */

	public void setProperty( int iProperty, String sName, TableCellRenderer rdr )
	{
		// The value is an empty string, read-only and with no editor.
		setProperty( iProperty, sName, "", rdr, false, null );
	}

	/**
	 * Assigns an property for a given Property ID.
	 * (<i>Only assigns the property name and its value</i>)
	 * 
	 * @param iProperty The property ID.
	 * @param sName	The name of the property.
	 * @param value	The value of the property.
	 * @param rdr	The table cell renderer to be used for rendering the property.
	 */
	public void setProperty( int iProperty, String sName, Object value, TableCellRenderer rdr )
	{
		setProperty( iProperty, sName, value, rdr, false, null );
	}

	/**
	 * Assigns a property for a given Property ID.
	 * (<i>Assigns all the information that can be used for a property</i>)
	 * 
	 * @param iProperty The property ID.
	 * @param sName	The name of the property.
	 * @param value The value of the property.
	 * @param rdr	The table cell renderer to be used for rendering the property.
	 * @param bEditable Whether this is an editable property ID.
	 * @param editor Required if bEditable is true.  The table cell editor used for editing the property.
	 */
	public void setProperty( int iProperty, String sName, Object value, TableCellRenderer rdr, boolean bEditable, TableCellEditor editor )
	{
		// Listeners are not notified here, unlike setPropertyValue.
		m_aNames[iProperty] = sName;
		m_aValues[iProperty] = value;
		m_aEditables[iProperty] = bEditable;
		m_aEditors[iProperty] = editor;
		m_aRenderers[iProperty] = rdr;
	}

	/**
	 * Sets the name of the property ID.
	 * @param iProperty	The property ID.
	 * @param sName	The new name for the property.
	 */
	public void setPropertyName( int iProperty, String sName ) 
	{
		m_aNames[iProperty] = sName;
	}

	/**
	 * Returns the name of a property ID.
	 * @param iProperty The property ID.
	 * @return The name of the property.
	 */
	public String getPropertyName( int iProperty ) 
	{
		return m_aNames[iProperty];
	}

	/**
	 * Sets the value to a property.
	 * <br><i>Will not set change the value, if the properties value is equal to the new value given.</i>
	 * @param iProperty The property ID.
	 * @param value	The new value to be assigned.
	 */
	public void setPropertyValue( int iProperty, Object value ) 
	{
		// An equal value is dropped without an event. A null current value is always replaced and
		// fires an event, even when the new value is also null.
		if (m_aValues[iProperty] != null) {
			if (m_aValues[iProperty].equals(value)) 
				return;
		}
		setPropertyValueImpl( iProperty, value );
	}

	/**
	 * Sets the value to a property.
	 * 
	 * @param iProperty The property ID.
	 * @param value	The new value to be assigned.
	 */
	protected void setPropertyValueImpl( int iProperty, Object value ) 
	{		
		// Stored before firing, so listeners reading getPropertyValue see the new value.
		m_aValues[iProperty] = value;		
		firePropertyChangeEvent( iProperty, value );
	}

	/**
	 * Returns the current value assigned to a property.
	 * @param iProperty The property ID.
	 * @return The current value assigned to a property.
	 */
	public Object getPropertyValue( int iProperty ) 
	{
		return m_aValues[iProperty];
	}
	
	/**
	 * Sets the cell renderer used for a certain property.
	 * @param iProperty The property ID.
	 * @param rdr The table cell renderer to be used with this property ID.
	 */
	public void setPropertyRenderer( int iProperty, TableCellRenderer rdr ) 
	{
		m_aRenderers[iProperty] = rdr;
	}

	/**
	 * @param iProperty The property ID.
	 * @return The table cell renderer used for a certain property.
	 */
	public TableCellRenderer getPropertyRenderer( int iProperty ) 
	{
		return m_aRenderers[iProperty];
	}

	/**
	 * Specify whether a certain property can be edited or not.
	 * @param iProperty The property ID.
	 * @param bEditable Whether this is an editable property ID.
	 */
	public void setPropertyValueEditable( int iProperty, boolean bEditable ) 
	{
		// Fires with the unchanged value so listeners can refresh the editable state; no event
		// when the flag already matches.
		if( m_aEditables[iProperty] == bEditable ) return;
		m_aEditables[iProperty] = bEditable;
		firePropertyChangeEvent( iProperty, m_aValues[iProperty] );
	}

	/**
	 * @param iProperty The property ID.
	 * @return True if the property is editable, otherwise false.
	 */
	public boolean isPropertyValueEditable( int iProperty ) 
	{
		return	m_aEditables[iProperty];
	}


	/**
	 * Sets the editor for a property.
	 * @param iProperty The property ID.
	 * @param editor The table cell editor to be assigned to this property ID.
	 */
	public void setPropertyEditor( int iProperty, TableCellEditor editor ) 
	{
		m_aEditors[iProperty] = editor;
	}

	/**
	 * Returns the editor assigned to a property.
	 * @param iProperty The property ID.
	 * @return The table cell editor assigned to this property ID.
	 */
	public TableCellEditor getPropertyEditor( int iProperty ) 
	{
		return m_aEditors[iProperty];
	}

	/**
	 * Sets the Java Object that contains the properties to be exposed via this model.
	 * @param mdoObject The Java Object to be used for this model.
	 */
	public void setMetadataObject( Root mdoObject ) 
	{
		// Only stores the object; property values set up in the constructor are not re-read from
		// it.
		m_mdoObject = mdoObject;
	}
	
	/**
	 * Returns the Java Object used by this model.
	 * @return The Java Object used by this model.
	 */
	public Root getMetadataObject() 
	{
		return m_mdoObject;
	}
	
	/**
	 * Returns the number of properties that are used.
	 */
	public abstract int getNumberOfProperties(); 	
	
	/**
	 * Creation of threads goes here.
	 * <br>
	 * Example:<br>
	 * <tt>m_aUpdatePropertyThreads[cPRODUCTIONCLASS] = new UpdatePropertyThread("UpdateProductionClass"){
	 * &nbsp;&nbsp;&nbsp;public void runInBackground(){
	 * &nbsp;&nbsp;&nbsp;updateProductionClassProperty();}};</tt>
	 */
	public void createUpdatePropertyThreads() 
	{
		
	}
	
	/**
	 * Attempts to run any threads that are needed to retrieve information
	 */
	public void startUpdatePropertyThreads() 
	{
		// Thread.start throws IllegalThreadStateException on a second call, so this can run only
		// once unless the threads are recreated.
		for( int i = 0; i < getNumberOfProperties(); i++ ) 
		{
			Thread t = m_aUpdatePropertyThreads[i];
			if( t != null ) t.start();
		}
	}
		
	public void setDisplayErrors( boolean displayErrors )
	{
		m_bDisplayErrors = displayErrors;
	}
	public boolean isDisplayErrors()
	{
		return m_bDisplayErrors;
	}

	/**
	 * The method to add a listener that listens to all of the property changes that this
	 * model has.
	 * @param l The listener of the property changes in the model.
	 */
	public void addPropertyChangeListener( PropertyChangeListener l )
	{
		m_lListeners.add( l );
	}
	/**
	 * The method to remove a listener that listens to all of hte property changes that this
	 * model has.
	 * @param l The listener of the property changes in the model.
	 */
	public void removePropertyChangeListener( PropertyChangeListener l )
	{
		m_lListeners.remove( l );
	}
	protected void firePropertyChangeEvent( int iProperty, Object newValue )
	{
		// No event object is built when nobody listens; otherwise one event is shared by all
		// listeners.
		if( m_lListeners.size() == 0 ) return;

		PropertyChangeEvent ev = new PropertyChangeEvent( this, iProperty, newValue );
		// Walks from the end, so a listener that removes itself during its callback does not cause
		// the next listener to be skipped. A listener added during dispatch is not called for this
		// event.
		for( int iListener = m_lListeners.size() - 1; iListener >= 0; iListener-- )
		{
			PropertyChangeListener listener = (PropertyChangeListener)m_lListeners.get( iListener );
			listener.propertyChange( ev );
		}
	}
	
	public static TableCellRenderer getDefaultRenderer()
	{
		if( g_rdrDefault == null ) g_rdrDefault = new WsDefaultTableCellRenderer();

		return g_rdrDefault;
	}
	
	public static TableCellEditor getDefaultEditor()
	{
		if( g_edtDefault == null )
		{
			WATextField txt = new WATextField();		
			// Typing stops at 150 characters.
			txt.setMaxCharacters( MAX_CHARACTERS_TEXTFIELDS );
			g_edtDefault = new WsDefaultCellEditor( txt );
		}

		return g_edtDefault;
	}
	
	public static TableCellRenderer getDefaultDateRenderer()
	{
		if( g_rdrDateDefault == null ) g_rdrDateDefault = new DefaultDateTableCellRenderer();

		return g_rdrDateDefault;
	}

	public static TableCellRenderer getDefaultBooleanRenderer()
	{
		if( g_rdrBooleanDefault == null ) g_rdrBooleanDefault = new DefaultBooleanTableCellRenderer();

		return g_rdrBooleanDefault;
	}
	public static TableCellEditor getDefaultBooleanEditor()
	{
		if( g_edtBooleanDefault == null ) g_edtBooleanDefault = new DefaultBooleanTableCellEditor();

		return g_edtBooleanDefault;
	}

	public static TableCellEditor getDefaultIntEditor()
	{
		// Allows negative numbers and has no missing value; getIntEditor gives other settings.
		if( g_edtIntDefault == null ) g_edtIntDefault = new DefaultIntTableCellEditor( true, null );

		return g_edtIntDefault;
	}	
	/**
	 * Creates an editor for integer values.
	 * @param bAllowNegative - true = allow numbers with negative value.
	 *                         false = don't allow numbers with negative value.
	 * @param iMissingValue The value used when the field is left empty.
	 */
	public static TableCellEditor getIntEditor( boolean bAllowNegative, Integer iMissingValue)
	{
		// Unlike the default getters, this and the list and metadata factories below build a new
		// instance on every call.
		return new DefaultIntTableCellEditor( bAllowNegative, iMissingValue );
	}
	
	/**
	 * The lists are parallel: entry i of translatedValues is the text shown for entry i of
	 * untranslatedValues, the stored value. For example, translated ["Yes", "No"] with
	 * untranslated ["Y", "N"] shows "No" for a stored "N".
	 */
	public static TableCellEditor getListEditor( List translatedValues, List untranslatedValues )
	{
		return new DefaultListTableCellEditor( translatedValues, untranslatedValues );
	}
	
	public static TableCellRenderer getListRenderer( List translatedValues, List untranslatedValues )
	{
		return new DefaultListTableCellRenderer( translatedValues, untranslatedValues );
	}

	public static TableCellRenderer getMetadataRender(Class type)
	{
		return new DefaultMetadataTableCellRenderer(type);
	}
	
	/** get a way too common metadata editor */
	public static TableCellEditor getMetadataEditor(IModel model, int metadataType)
	{
		// The text field is read-only, so the value changes only through the dialog, and editing
		// ends when the dialog closes.
		WADialogObjectTableCellEditor2 ws = new WADialogObjectTableCellEditor2(model, metadataType);
		ws.setTextFieldEditable(false);
		ws.setStopEditingOnDialogClose(true);
		return ws;
	}
	
	public static TableCellEditor getMetadataEditor(MdObjectStore store, String metadataType)
	{
		WADialogObjectTableCellEditor ws = new WADialogObjectTableCellEditor(store, metadataType);
		ws.setTextFieldEditable(false);
		ws.setStopEditingOnDialogClose(true);
		return ws;
	}
	
	
	
	public static class DefaultDateTableCellRenderer extends WsDefaultTableCellRenderer
	{
		/**
		 * One formatter for all instances. It formats a Date or a Number; any other value type
		 * throws IllegalArgumentException.
		 */
		static private DateFormat g_fmt = DateFormat.getDateTimeInstance( java.text.DateFormat.MEDIUM, java.text.DateFormat.MEDIUM );

		public DefaultDateTableCellRenderer()
		{}

		protected void setValue( Object value ) 
		{		
			if( value == null ) this.setText(""); 
			else setText(g_fmt.format( value ) );
		}
	}
	
	public static class DefaultMetadataTableCellRenderer extends WsDefaultTableCellRenderer
	{
		private Class m_type = null;
		
		public DefaultMetadataTableCellRenderer(Class type)
		{
			m_type = type;
		}

		protected void setValue( Object value ) 
		{
			// Null values and values not of the given type render blank rather than through
			// toString.
			if( value == null || !m_type.isInstance(value) )
			{
				setText("");
			}
			else 
			{
				try {
					if (value instanceof CMetadata){
						setText(((CMetadata)value).getName() );
					}
					else if (value instanceof IComplexPersistableObject){
						setText(((IComplexPersistableObject)value).getName() );
					}
					else {
						setText(value.toString());
					}
				}
				catch(RemoteException re) {
					Workspace.handleRemoteException(re);
				}
			}
		} 
	}
	
	public static class DefaultListTableCellRenderer extends WsDefaultTableCellRenderer
	{
		private List m_translatedValues;
		private List m_untranslatedValues;
		
		public DefaultListTableCellRenderer( List transValues, List untransValues )
		{		
			m_translatedValues = transValues;
			m_untranslatedValues = untransValues;
		}
		
		protected void setValue( Object value ) 
		{		
			if( value == null ) this.setText(""); 
			else 
			{
				// Matched with equals against the stored list. A value not in it, or with no
				// translated entry at that index, renders blank.
				int index = m_untranslatedValues.indexOf( value );
				if( index > -1 )
				{
					try
					{
						this.setText( m_translatedValues.get( index ).toString() );
					}
					catch (IndexOutOfBoundsException exc)
					{
						this.setText("");
					}
				}
				else this.setText("");
			}
		}
	}

	public static class DefaultListTableCellEditor extends WsDefaultCellEditor
	{
		private List m_translatedValues;
		private List m_untranslatedValues;
		
		public DefaultListTableCellEditor( List transValues, List untransValues )
		{
			m_translatedValues = transValues;
			m_untranslatedValues = untransValues;
			
			// The combo lists the translated text; getCellEditorValue maps the chosen text back to
			// the stored value.
			WAComboBox cmb = new WAComboBox( transValues.toArray() );

			initialize( cmb, new WsDefaultCellEditor.cComboBoxDelegate( this, cmb ) );
			
			cmb.setEditable( false );
		}
		
		public Object getCellEditorValue()
		{
			Object obj = m_delegate.getValue();
			// Text not found, or with no stored entry at that index, yields an empty string, never
			// null.
			int index = m_translatedValues.indexOf( obj );
			if( index > -1 )
			{
				try
				{
					return m_untranslatedValues.get( index );
				}
				catch (IndexOutOfBoundsException exc)
				{
					return "";
				}
			}
			return "";
		}
	}
	
	public static class DefaultBooleanTableCellRenderer extends WsDefaultTableCellRenderer
	{
		protected void setValue( Object value ) 
		{		
			// Any non-Boolean value throws ClassCastException.
			if( value == null ) this.setText(""); 
			else if( ((Boolean)value).booleanValue() ) setText( bundle.getString("Common.Yes.txt") );
			else setText( bundle.getString("Common.No.txt") );
		}
	}
		
	public static class DefaultBooleanTableCellEditor extends WsDefaultCellEditor
	{
		/**
		 * Built once, from the same bundle keys the renderer uses.
		 */
		static private String[] g_saValues = { bundle.getString("Common.No.txt"), bundle.getString("Common.Yes.txt") };
		public DefaultBooleanTableCellEditor()
		{
			WAComboBox cmb = new WAComboBox( g_saValues );

			initialize( cmb, new WsDefaultCellEditor.cBooleanComboDelegate( this, cmb ) );

			cmb.setEditable( false );
		}
	}
	
	public static class DefaultIntTableCellEditor extends WsDefaultCellEditor
	{
		public DefaultIntTableCellEditor( boolean bAllowNegative, Integer iMissingValue )
		{
			WAIntTextField txt = new WAIntTextField(bAllowNegative);
			initialize( txt, new WsDefaultCellEditor.cIntTextFieldDelegate( this, txt ) );
			setMissingValue(iMissingValue);
		}
	}
}
