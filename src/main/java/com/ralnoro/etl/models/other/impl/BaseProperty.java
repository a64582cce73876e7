/*
 * Holds one repository property (name, role, default value, delimiter, a use-value-only flag and
 * an optional text-operand expression) as an editable model object that syncs with the remote
 * store through OMRAdapter. Each string setter rejects null and skips an unchanged value;
 * otherwise it records an undoable edit when undo is supported, stores the value and fires a
 * model-changed event. The private undoable classes replay changes through those same setters.
 * loadFromOMR fills the fields through the setters and then clears the changed flag, while
 * saveToOMR writes them back only when this object or its expression reports a change.
 */
package com.ralnoro.etl.models.other.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.impl.AbstractPersistableObject;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

public class BaseProperty extends AbstractPersistableObject implements
		IProperty {

	/**
	 * The string fields start non-null because each setter calls equals on the value the field
	 * holds.
	 */
	private String m_sDefaultValue = ""; //$NON-NLS-1$
	private String m_sDelimiter = "="; //$NON-NLS-1$
	private String m_sPropertyName = ""; //$NON-NLS-1$
	private String m_sPropertyRole = ""; //$NON-NLS-1$
	private boolean m_bUseValueOnly = false;
	/**
	 * Null means no expression; isChanged, saveToOMR and updateIDs each check for null before
	 * using it.
	 */
	private ITextOperand m_oTextOperand = null;
	private boolean m_bTranslateName = true;

	public BaseProperty(String sID, IModel model) {
		super(sID, model);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#getDefaultValue()
	 */
	public String getDefaultValue() {
		return m_sDefaultValue;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#getDelimiter()
	 */
	public String getDelimiter() {
		return m_sDelimiter;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#getPropertyName()
	 */
	public String getPropertyName() {
		return m_sPropertyName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#isTranslateName()
	 */
	public boolean isTranslateName() {
		return m_bTranslateName;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#setTranslateName(boolean)
	 */
	public void setTranslateName(boolean bTranslate) {
		m_bTranslateName = bTranslate;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#getPropertyRole()
	 */
	public String getPropertyRole() {
		return m_sPropertyRole;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#getUseValueOnly()
	 */
	public boolean getUseValueOnly() {
		return m_bUseValueOnly;
	}
	
	/**
	 * Unlike the string setters, this neither rejects null nor skips an unchanged operand, so
	 * every call records an edit and fires an event; the finally block closes the compound
	 * undoable even if a listener throws.
	 */
	public void setExpression(ITextOperand oValue) {
		startCompoundUndoable();
		try {
			if (isUndoSupported())
				undoableEditHappened( new SetExpressionUndoable(m_oTextOperand,oValue) );
			m_oTextOperand = oValue;
			fireModelChangedEvent("Property:ExpressionChanged",null); //$NON-NLS-1$
		} finally {
			endCompoundUndoable();
		}
	}
	
	public ITextOperand getExpression() {
		return m_oTextOperand;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#setDefaultValue(java.lang.String)
	 */
	public void setDefaultValue(String sValue) {
		if (sValue == null)
			throw new IllegalArgumentException("Value may not be null"); //$NON-NLS-1$
		// An equal value returns before any undo edit or event is produced, so re-setting the same
		// text leaves the undo history untouched.
		if (sValue.equals(m_sDefaultValue))
			return;
		// The edit is built before the field is overwritten so that it captures the old value.
		if (isUndoSupported())
			undoableEditHappened( new SetDefaultValueUndoable(m_sDefaultValue,sValue) );
		m_sDefaultValue = sValue;
		fireModelChangedEvent("Property:DefaultValue",null); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#setDelimiter(java.lang.String)
	 */
	public void setDelimiter(String sValue) {
		if (sValue == null)
			throw new IllegalArgumentException("Value may not be null"); //$NON-NLS-1$
		if (sValue.equals(m_sDelimiter))
			return;
		if (isUndoSupported())
			undoableEditHappened( new SetDelimiterUndoable(m_sDelimiter,sValue) );
		m_sDelimiter = sValue;
		fireModelChangedEvent("Property:Delimiter",null); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#setPropertyName(java.lang.String)
	 */
	public void setPropertyName(String sValue) {
		if (sValue == null)
			throw new IllegalArgumentException("Value may not be null"); //$NON-NLS-1$
		if (sValue.equals(m_sPropertyName))
			return;
		if (isUndoSupported())
			undoableEditHappened( new SetPropertyNameUndoable(m_sPropertyName,sValue) );
		m_sPropertyName = sValue;
		fireModelChangedEvent("Property:PropertyName",null); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#setPropertyRole(java.lang.String)
	 */
	public void setPropertyRole(String sValue) {
		if (sValue == null)
			throw new IllegalArgumentException("Value may not be null"); //$NON-NLS-1$
		if (sValue.equals(m_sPropertyRole))
			return;
		if (isUndoSupported())
			undoableEditHappened( new SetPropertyRoleUndoable(m_sPropertyRole,sValue) );
		m_sPropertyRole = sValue;
		fireModelChangedEvent("Property:PropertyRole",null); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.other.IProperty#setUseValueOnly(boolean)
	 */
	public void setUseValueOnly(boolean bValue) {
		// Same no-op rule as the string setters; null needs no check for a primitive.
		if (bValue == m_bUseValueOnly)
			return;
		if (isUndoSupported())
			undoableEditHappened( new SetUseValueOnlyUndoable(m_bUseValueOnly,bValue) );
		m_bUseValueOnly = bValue;
		fireModelChangedEvent("Property:UseValueOnly",null); //$NON-NLS-1$
	}
	
	/**
	 * A change made only inside the expression still counts, so saveToOMR rewrites the whole
	 * property in that case.
	 */
	public boolean isChanged() {
		return super.isChanged() || (m_oTextOperand != null && m_oTextOperand.isChanged());
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#loadFromOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException {
		super.loadFromOMR(omr);
		// Values go through the public setters, so a null string from the remote object raises
		// IllegalArgumentException and events fire during loading; setChanged(false) at the end
		// marks the freshly loaded state as unchanged.
		Property mdoProperty = (Property) omr.acquireOMRObject(this);
		setDefaultValue( mdoProperty.getDefaultValue() );
		setPropertyRole( mdoProperty.getPropertyRole() );
		setPropertyName( mdoProperty.getPropertyName() );
		setDelimiter( mdoProperty.getDelimiter() );
		// The remote flag is an int: 0 maps to false and any other value, e.g. 2, to true.
		int iUseValueOnly = mdoProperty.getUseValueOnly();
		if (iUseValueOnly == 0)
			setUseValueOnly(false);
		else
			setUseValueOnly(true);
		// An expression is loaded only for a property named "Value" with role "parameter",
		// compared ignoring case (so "VALUE"/"Parameter" also matches), and only the first spec
		// target transformation is used; the field is assigned directly, so no undo edit or event
		// is produced.
		if (mdoProperty.getPropertyName().equalsIgnoreCase("Value") //$NON-NLS-1$
				&& mdoProperty.getPropertyRole().equalsIgnoreCase("parameter") //$NON-NLS-1$
				&& mdoProperty.getSpecTargetTransformations().size() > 0) {
			FeatureMap fm = (FeatureMap) mdoProperty.getSpecTargetTransformations().get(0);
			ITextOperand oOperand = getModel().getObjectFactory().createTextOperand(fm.getFQID());
			omr.populateFor(oOperand);
			oOperand.loadFromOMR(omr);
			m_oTextOperand = oOperand;
		}
		setChanged(false);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#getOMRLoadTemplateMap()
	 */
	public Map getOMRLoadTemplateMap() {
		// Relies on the parent map holding a mutable list under "Property"; the three association
		// names are appended to that list.
		Map map = super.getOMRLoadTemplateMap();
		List lAssociations = (List) map.get("Property"); //$NON-NLS-1$
		lAssociations.add("Properties"); //$NON-NLS-1$
		lAssociations.add("PropertySets"); //$NON-NLS-1$
		lAssociations.add("CustomAssociations"); //$NON-NLS-1$
		return map;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.impl.AbstractPersistableObject#saveToOMR(com.ralnoro.etl.models.impl.OMRAdapter)
	 */
	public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException {
		// An unchanged property returns before super.saveToOMR, so nothing at all is written.
		if (!isChanged())
			return;
		super.saveToOMR(omr);
		Property mdoProperty = (Property) omr.acquireOMRObject(this);
		mdoProperty.setDefaultValue(m_sDefaultValue);
		mdoProperty.setPropertyRole(m_sPropertyRole);
		mdoProperty.setPropertyName(m_sPropertyName);
		mdoProperty.setDelimiter(m_sDelimiter);
		// Writes 1 or 0, which loadFromOMR reads back as true or false.
		if (m_bUseValueOnly)
			mdoProperty.setUseValueOnly(1);
		else
			mdoProperty.setUseValueOnly(0);
		// Save the code or expression
		if (m_oTextOperand != null) {
			// The remote transformation list is cleared and given just this operand's FeatureMap,
			// so it is the first entry that loadFromOMR later reads; with no expression the list
			// is left as it is.
			FeatureMap fm = (FeatureMap) omr.acquireOMRObject( m_oTextOperand );
			mdoProperty.getSpecTargetTransformations().clear();
			mdoProperty.getSpecTargetTransformations().add(fm);
			m_oTextOperand.saveToOMR(omr);
		}
	}

	public String getOMRType() {
		return "Property"; //$NON-NLS-1$
	}


	/**
	 * Undoable block
	 */
	private class SetDefaultValueUndoable extends AbstractUndoableEdit {
		/**
		 * Both values are captured when the edit is made; undo and redo call super first, which in
		 * AbstractUndoableEdit throws CannotUndoException or CannotRedoException when the edit is
		 * not in the right state.
		 */
		private String m_oldValue;
		private String m_newValue;

		public SetDefaultValueUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setDefaultValue(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setDefaultValue(m_newValue);
		}
	}
	
	/**
	 * The expression is remapped too, since it carries its own IDs.
	 */
	public void updateIDs(Map mapIDs) {
		super.updateIDs(mapIDs);
		if (m_oTextOperand != null)
			m_oTextOperand.updateIDs(mapIDs);
	}

	/**
	 * Undoable block
	 */
	private class SetExpressionUndoable extends AbstractUndoableEdit {
		/**
		 * Replays through setExpression, so undo restores the previous operand reference,
		 * including null.
		 */
		private ITextOperand m_oldValue;
		private ITextOperand m_newValue;

		public SetExpressionUndoable(ITextOperand oldValue, ITextOperand newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setExpression(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setExpression(m_newValue);
		}
	}

	/**
	 * Undoable block
	 */
	private class SetDelimiterUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;

		public SetDelimiterUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setDelimiter(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setDelimiter(m_newValue);
		}
	}

	/**
	 * Undoable block
	 */
	private class SetPropertyNameUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;

		public SetPropertyNameUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setPropertyName(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setPropertyName(m_newValue);
		}
	}

	/**
	 * Undoable block
	 */
	private class SetPropertyRoleUndoable extends AbstractUndoableEdit {
		private String m_oldValue;
		private String m_newValue;

		public SetPropertyRoleUndoable(String oldValue, String newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setPropertyRole(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setPropertyRole(m_newValue);
		}
	}

	/**
	 * Undoable block
	 */
	private class SetUseValueOnlyUndoable extends AbstractUndoableEdit {
		private boolean m_oldValue;
		private boolean m_newValue;

		public SetUseValueOnlyUndoable(boolean oldValue, boolean newValue) {
			m_oldValue = oldValue;
			m_newValue = newValue;
		}
		
		public void undo() {
			super.undo();
			setUseValueOnly(m_oldValue);
		}
		
		public void redo() {
			super.redo();
			setUseValueOnly(m_newValue);
		}
	}

	/**
	 * Copies the name, description and property settings onto the target through its setters, so
	 * the target applies its own null and equality rules; the expression is not copied, and the
	 * compound undoable is opened on this object rather than on the target.
	 */
	public void copy(IProperty property) {
		startCompoundUndoable();
		try {
			property.setName(getName());
			property.setDefaultValue(getDefaultValue());
			property.setDelimiter(getDelimiter());
			property.setDescription(getDescription());
			property.setPropertyName(getPropertyName());
			property.setPropertyRole(getPropertyRole());
			property.setUseValueOnly(getUseValueOnly());
		} finally {
			endCompoundUndoable();
		}
	}

}
