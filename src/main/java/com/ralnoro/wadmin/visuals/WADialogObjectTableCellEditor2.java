package com.ralnoro.wadmin.visuals;

import com.ralnoro.etl.models.IComplexPersistableObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.impl.BaseModel;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Table cell editor of a property whose value is an object of a model (a table, a column...): the
 * dialog offers the model's persistable objects.
 */
public class WADialogObjectTableCellEditor2 extends WADialogObjectTableCellEditor {
	private final IModel m_model;
	private final int m_iType;

	/** iMetadataType is kept for the owner; the model's persistable objects are offered. */
	public WADialogObjectTableCellEditor2(IModel model, int iMetadataType) {
		m_model = model;
		m_iType = iMetadataType;
	}

	protected List getChoices() {
		List l = new ArrayList();
		if (m_model instanceof BaseModel) {
			IObject[] a = ((BaseModel) m_model).getAllObjects();
			for (int i = 0; i < a.length; i++)
				if (a[i] instanceof IComplexPersistableObject)
					l.add(a[i]);
		}
		return l;
	}

	protected String nameOf(Object o) throws RemoteException {
		return o instanceof IObject ? ((IObject) o).getName() : super.nameOf(o);
	}
}
