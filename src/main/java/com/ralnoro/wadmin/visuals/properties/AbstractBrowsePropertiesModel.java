/*
 * Base for a table-backed properties model. Each property is an integer index into parallel arrays
 * that hold its name, value, renderer, editor, editable flag and an optional update thread. The
 * constructor runs a fixed sequence of hooks, and subclasses fill the arrays through setProperty.
 * Value and editability changes go to registered PropertyChangeListeners. Static factories hand
 * out renderers and editors, several of them lazily built singletons shared by every model.
 */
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
import com.ralnoro.workspace.models.SimpleBrowseObject;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Provides the basic functionality for a browse model that has a metadata object
 * backing it.
 */
abstract public class AbstractBrowsePropertiesModel implements PropertiesModel
{
	/**
	 * Localized text for the Yes and No labels used by the boolean renderer and editor.
	 */
	private static WAdminResource bundle = WAdminResource.getBundle(AbstractBrowsePropertiesModel.class);
	
	public static class DefaultDateTableCellRenderer extends WsDefaultTableCellRenderer
	{
		/**
		 * One formatter serves every instance; format accepts only a Date or a Number and throws
		 * IllegalArgumentException for other values.
		 */
		private static	DateFormat	g_fmt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
		
		protected void setValue(Object value)
		{
			if (value == null)
				setText("");
			else
			{
				setText(g_fmt.format(value));
			}
		}
	}
	
	public static class DefaultMetadataTableCellRenderer extends WsDefaultTableCellRenderer
	{
		private	Class	m_type = null;
		
		public DefaultMetadataTableCellRenderer(Class type)
		{
			m_type = type;
		}
		
		protected void setValue(Object value)
		{
			// Null values and values that are not instances of the configured type show blank
			// text. A RemoteException from getName goes to Workspace, and this call then leaves
			// the text unchanged.
			if ((value == null) || !m_type.isInstance(value))
				setText("");
			else
			{
				try {
	                if (value instanceof CMetadata){
	                    setText(((CMetadata)value).getName());
	                } else if (value instanceof IComplexPersistableObject){
	                	setText(((IComplexPersistableObject)value).getName());
	                } else {
	                	setText(value.toString());
	                }
                } catch (RemoteException re) {
                	Workspace.handleRemoteException(re);
                }
			}
		}
	}

	public static class DefaultListTableCellRenderer extends WsDefaultTableCellRenderer
	{
		private	List	m_translatedValues;
		private	List	m_untranslatedValues;
		
		/**
		 * The two lists are parallel: entry i of transValues is the display text for the raw value
		 * at entry i of untransValues.
		 */
		public DefaultListTableCellRenderer(List transValues, List untransValues)
		{
			m_translatedValues = transValues;
			m_untranslatedValues = untransValues;
		}
		
		protected void setValue(Object value)
		{
			if (value == null)
				setText("");
			else
			{
				// Example: untranslated ["A","B"] and translated ["Alpha","Beta"]. Value "B" gives
				// index 1 and displays Beta. An unknown value, or a translated list too short for
				// the index, shows blank.
				int index = m_untranslatedValues.indexOf(value);
				
				if (index > -1)
				{
					try
					{
						setText(m_translatedValues.get(index).toString());
					}
					catch (IndexOutOfBoundsException exc)
					{
						setText("");
					}
				}
				else
					setText("");
			}
		}
	}
	public static class DefaultListTableCellEditor extends WsDefaultCellEditor
	{
		private	List	m_translatedValues;
		private	List	m_untranslatedValues;
		
		public DefaultListTableCellEditor(List transValues, List untransValues)
		{
			m_translatedValues = transValues;
			m_untranslatedValues = untransValues;
			
			WAComboBox	cmb = new WAComboBox(transValues.toArray());
			
			initialize(cmb, new WsDefaultCellEditor.cComboBoxDelegate(this, cmb));
			cmb.setEditable(false);
		}
		
		public Object getCellEditorValue()
		{
			// Reverses the renderer's mapping: with the same lists, choosing Beta returns "B".
			// Text that is not found, or an untranslated list that is too short, returns an empty
			// string rather than null.
			Object obj = m_delegate.getValue();
			int index = m_translatedValues.indexOf(obj);
			
			if (index > -1)
			{
				try
				{
					return m_untranslatedValues.get(index);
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
		protected void setValue(Object value)
		{
			if (value == null)
				setText("");
			else if (((Boolean)value).booleanValue())
				setText(bundle.getString("Common.Yes.txt"));
			else
				setText(bundle.getString("Common.No.txt"));
		}
	}
	
	public static class DefaultBooleanTableCellEditor extends WsDefaultCellEditor
	{
		private static		String[]	g_saValues = { bundle.getString("Common.No.txt"), bundle.getString("Common.Yes.txt") };
		
		public DefaultBooleanTableCellEditor()
		{
			WAComboBox	cmb = new WAComboBox(g_saValues);
			
			initialize(cmb, new WsDefaultCellEditor.cBooleanComboDelegate(this, cmb));
			cmb.setEditable(false);
		}
	}
	
	public static class DefaultIntTableCellEditor extends WsDefaultCellEditor
	{
		/**
		 * iMissingValue goes to setMissingValue; getDefaultIntEditor passes null.
		 */
		public DefaultIntTableCellEditor(boolean bAllowNegative, Integer iMissingValue)
		{
			WAIntTextField	txt = new WAIntTextField(bAllowNegative);
			
			initialize(txt, new WsDefaultCellEditor.cIntTextFieldDelegate(this, txt));
			setMissingValue(iMissingValue);
		}
	}

	/**
	 * Lazily created singletons returned by the static getters below and shared by every model and
	 * table that uses them.
	 */
	private static TableCellRenderer g_rdrDefault;
	private static TableCellEditor	g_edtDefault;
	
	private static	TableCellRenderer g_rdrDateDefault;
	private static	TableCellRenderer g_rdrBooleanDefault;
	private static TableCellEditor	g_edtBooleanDefault;
	private static TableCellEditor	g_edtIntDefault;
	
	protected	SimpleBrowseObject	m_browseObject;
	
	/**
	 * Parallel arrays indexed by property number, all sized in initializeArrays from
	 * getNumberOfProperties. An index outside that range throws ArrayIndexOutOfBoundsException in
	 * every accessor.
	 */
	private String	m_aNames[];
	private Object	m_aValues[];
	private TableCellRenderer	m_aRenderers[];
	private boolean	m_aEditables[];
	private TableCellEditor	m_aEditors[];
	
	/**
	 * Slot i holds an optional thread for property i; startUpdatePropertyThreads skips null slots.
	 */
	protected Thread[]	m_aUpdatePropertyThreads;
	
	private static final int MAX_CHARACTERS_TEXTFIELDS=150;
	
	private boolean		m_bDisplayErrors = true;
	
	private List	m_lListeners;
	
	public AbstractBrowsePropertiesModel()
	{
		this(null);
	}

	public AbstractBrowsePropertiesModel(SimpleBrowseObject mdoObject)
	{	
		// The order matters: the hook runs first, the arrays are sized next, then subclasses
		// assign indexes and fill properties, and only then are update threads created. All of
		// this runs inside this constructor, before any subclass field initializers, so
		// getNumberOfProperties and the hooks cannot rely on subclass fields set by initializers.
		m_browseObject = mdoObject;
		
		initializeInternalAttributes();
		initializeArrays();
		initializePropertyIndexes();
		initializeProperties();
		createUpdatePropertyThreads();
	}

	public void initializeInternalAttributes()
	{
	}
	
	private void initializeArrays()
	{
		m_lListeners = new ArrayList();
		
		// The count is read only once here; if it later changes, the arrays keep their original
		// size.
		int nProperties = getNumberOfProperties();
		
		m_aNames = new String[nProperties];
		m_aValues = new Object[nProperties];
		m_aEditables = new boolean[nProperties];
		m_aEditors = new TableCellEditor[nProperties];
		m_aRenderers = new TableCellRenderer[nProperties];
		m_aUpdatePropertyThreads = new Thread[nProperties];
	}

	protected abstract void initializePropertyIndexes();
	protected abstract void initializeProperties();
	
	public void setProperty(int iProperty, String sName, TableCellRenderer rdr)
	{
		setProperty(iProperty, sName, "", rdr, false, null);
	}
	
	public void setProperty(int iProperty, String sName, Object value, TableCellRenderer rdr)
	{
		setProperty(iProperty, sName, value, rdr, false, null);	
	}
	
	/**
	 * Overwrites every slot for the index at once and fires no change event. The shorter overloads
	 * make the property non-editable with no editor, and the three-argument form stores an empty
	 * string as the value.
	 */
	public void setProperty(int iProperty, String sName, Object value, TableCellRenderer rdr, boolean bEditable, TableCellEditor editor)
	{
		m_aNames[iProperty] = sName;
		m_aValues[iProperty] = value;
		m_aEditables[iProperty] = bEditable;
		m_aEditors[iProperty] = editor;
		
		m_aRenderers[iProperty] = rdr;
	}
	
	public void setPropertyName(int iProperty, String sName)
	{
		m_aNames[iProperty] = sName;
	}
	
	public String getPropertyName(int iProperty)
	{
		return m_aNames[iProperty];
	}
	
	public void setPropertyValue(int iProperty, Object value)
	{
		// Skips both the update and the event when the stored value is non-null and equal to the
		// new one. A null stored value always goes through, so setting null over null still fires.
		if ((m_aValues[iProperty] != null ) && (m_aValues[iProperty].equals(value)))
			return;
		
		setPropertyValueImpl(iProperty, value);
	}
	
	protected void setPropertyValueImpl(int iProperty, Object value)
	{
		m_aValues[iProperty] = value;
		
		firePropertyChangeEvent(iProperty, value);
	}

	public Object getPropertyValue(int iProperty)
	{
		return m_aValues[iProperty];
	}

	public void setPropertyRenderer(int iProperty, TableCellRenderer rdr)
	{
		m_aRenderers[iProperty] = rdr;
	}
	
	public TableCellRenderer getPropertyRenderer(int iProperty)
	{
		return m_aRenderers[iProperty];
	}
	
	public void setPropertyValueEditable(int iProperty, boolean bEditable)
	{
		if (m_aEditables[iProperty] == bEditable)
			return;
		// Fires with the unchanged value so that listeners learn the editability changed.
		m_aEditables[iProperty] = bEditable;
		
		firePropertyChangeEvent(iProperty, m_aValues[iProperty]);
	}
	
	public boolean isPropertyValueEditable(int iProperty)
	{
		return m_aEditables[iProperty];
	}

	public void setPropertyEditor(int iProperty, TableCellEditor editor)
	{
		m_aEditors[iProperty] = editor;
	}
	
	public TableCellEditor getPropertyEditor(int iProperty)
	{
		return m_aEditors[iProperty];
	}
	
	public void setMetadataObject(SimpleBrowseObject mdoObject)
	{
		m_browseObject = mdoObject;
	}
	
	public Root getMetadataObject()
	{
		// In this class it always returns null.
		return null;
	}
	
	public abstract int getNumberOfProperties();

	public void createUpdatePropertyThreads()
	{
	}
	
	public void startUpdatePropertyThreads()
	{
		// Starts each non-null thread; a second call throws IllegalThreadStateException from
		// Thread.start on the threads already started.
		for (int i = 0; i < getNumberOfProperties(); i++)
		{
			Thread t = m_aUpdatePropertyThreads[i];
			if (t != null) t.start();
		}		
	}

	public void setDisplayErrors(boolean displayErrors)
	{
		m_bDisplayErrors = displayErrors;
	}
	
	public boolean isDisplayErrors()
	{
		return m_bDisplayErrors;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		m_lListeners.add(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		m_lListeners.remove(l);
	}
	
	protected void firePropertyChangeEvent(int iProperty, Object newValue)
	{
		// Listeners are called from the last added to the first. A listener that removes itself
		// during its callback therefore does not make the loop skip the others. All listeners
		// receive the same event object.
		if (m_lListeners.size() == 0)
			return;
		
		PropertyChangeEvent	ev = new PropertyChangeEvent(this, iProperty, newValue);
		PropertyChangeListener	listener;
		
		for (int iListener = m_lListeners.size() - 1; iListener >= 0; iListener--)
		{
			listener = (PropertyChangeListener) m_lListeners.get(iListener);
			
			listener.propertyChange(ev);
		}
	}
	
	public static TableCellRenderer getDefaultRenderer()
	{
		if (g_rdrDefault == null)
			g_rdrDefault = new WsDefaultTableCellRenderer();
		
		return g_rdrDefault;
	}

	public static TableCellEditor getDefaultEditor()
	{
		if (g_edtDefault == null)
		{
			WATextField textField = new WATextField();
			// The shared default text editor accepts at most 150 characters.
			textField.setMaxCharacters(MAX_CHARACTERS_TEXTFIELDS);
			g_edtDefault =  new WsDefaultCellEditor(textField);
		}
		
		return g_edtDefault;
	}

	public static TableCellRenderer getDefaultDateRenderer()
	{
		if (g_rdrDateDefault == null)
			g_rdrDateDefault = new DefaultDateTableCellRenderer();
		
		return g_rdrDateDefault;
	}

	public static TableCellRenderer getDefaultBooleanRenderer()
	{
		if (g_rdrBooleanDefault == null)
			g_rdrBooleanDefault = new DefaultBooleanTableCellRenderer();
		
		return g_rdrBooleanDefault;
	}

	public static TableCellEditor getDefaultBooleanEditor()
	{
		if (g_edtBooleanDefault == null)
			g_edtBooleanDefault = new DefaultBooleanTableCellEditor();
		
		return g_edtBooleanDefault;
	}

	public static TableCellEditor getDefaultIntEditor()
	{
		if (g_edtIntDefault == null)
			g_edtIntDefault = new DefaultIntTableCellEditor(true, null);
		
		return g_edtIntDefault;
	}
	
	public static TableCellEditor getIntEditor(boolean bAllowNegative, Integer iMissingValue)
	{
		// Unlike getDefaultIntEditor, builds a new editor on every call, so its settings are not
		// shared.
		return new DefaultIntTableCellEditor(bAllowNegative, iMissingValue);
	}

	public static TableCellEditor getListEditor(List translatedValues, List untranslatedValues)
	{
		return new DefaultListTableCellEditor(translatedValues, untranslatedValues);
	}

	public static TableCellRenderer getListRenderer(List translatedValues, List untranslatedValues)
	{
		return new DefaultListTableCellRenderer(translatedValues, untranslatedValues);
	}

	public static TableCellRenderer getMetadataRender(Class type)
	{
		return new DefaultMetadataTableCellRenderer(type);
	}
	
	public static TableCellEditor getMetadataEditor(IModel model, int metadataType)
	{
		// This variant leaves the text field editable, while the MdObjectStore variant below makes
		// it read-only. Both stop editing when the dialog closes.
		WADialogObjectTableCellEditor2 ws = new WADialogObjectTableCellEditor2(model, metadataType);
		ws.setTextFieldEditable(true);
		ws.setStopEditingOnDialogClose(true);
	    return ws;
	}
	
	public static TableCellEditor getMetadataEditor(MdObjectStore store, String metadataType)
	{
		WADialogObjectTableCellEditor ws = new WADialogObjectTableCellEditor(store,metadataType);
		ws.setTextFieldEditable(false);
		ws.setStopEditingOnDialogClose(true);
	    return ws;
	}
}
