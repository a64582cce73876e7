package com.ralnoro.wadmin.visuals;

import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.util.HashMap;
import java.util.Map;

/**
 * Source designer page choosing the tables to register; the source designer may set its properties
 * (setTabProperty).
 */
public class DefineTablesWizardTab extends WsDescriptionWizardTab {
	private final Map m_mProperties = new HashMap();

	public DefineTablesWizardTab(String sDescription) {
		super(sDescription);
	}

	public void setTabProperty(String sKey, Object value) {
		m_mProperties.put(sKey, value);
	}

	public Object getTabProperty(String sKey) {
		return m_mProperties.get(sKey);
	}
}
