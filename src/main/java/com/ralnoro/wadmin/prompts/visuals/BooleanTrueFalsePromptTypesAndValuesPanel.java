/*
 * Builds a Swing panel for designing a boolean prompt whose default is picked from a two-item
 * combo box holding localized true and false labels from a resource bundle. The constructor runs
 * initialize, layoutWidgets and moveDataToView in that order: the labels must exist before the
 * combo is built, and the combo must exist before an existing prompt's default can be shown in it.
 * getPromptDefinition reads the combo back and builds a new text definition tagged with the type
 * from getPromptType. It stores the default as the fixed text "True" or "False" rather than the
 * localized label.
 */
package com.ralnoro.wadmin.prompts.visuals;

import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.visuals.swing.designtime.BasePromptTypesAndValuesPanel;
import com.ralnoro.prompts.visuals.swing.designtime.PromptTypeInfoInterface;
import com.ralnoro.prompts.visuals.swing.designtime.PropertiesCommunicator;
import com.ralnoro.wadmin.prompts.model.PromptTypesProvider;
import com.ralnoro.workspace.WAComboBox;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class BooleanTrueFalsePromptTypesAndValuesPanel extends BasePromptTypesAndValuesPanel {
	private static WAdminResource bundle = WAdminResource.getBundle(BooleanTrueFalsePromptTypesAndValuesPanel.class);

	protected String m_sTrueDisplayValue;
	protected String m_sFalseDisplayValue;
	private PromptDefinitionInterface m_prompt;
	private JLabel m_lblDefaultValues;
	protected WAComboBox m_cmbDefaultValues;
	
	public static final String HELP_ID = "prompt_boolean_true";
	
    /**
     * A subclass that overrides initialize has its version run inside this super constructor,
     * before the subclass constructor body. The help ID set here can be replaced by the subclass
     * afterwards.
     */
    public BooleanTrueFalsePromptTypesAndValuesPanel( PropertiesCommunicator propertiesCommunicator, PromptDefinitionInterface oldPrompt ) {
		super( propertiesCommunicator );

		setHelpID( HELP_ID );
		setHelpProduct( "wdb" );

		m_prompt = oldPrompt;

		initialize();
		layoutWidgets();
		moveDataToView();

		// Set number-of-values to be disabled
		propertiesCommunicator.setNumberOfValuesEnabled( false );
	}
	
	protected void initialize() {
		m_sTrueDisplayValue = bundle.getString("Common.True.txt");
		m_sFalseDisplayValue = bundle.getString("Common.False.txt");
	}

	/**
	 * The combo items are the two display strings, true first, so initialize must have run before
	 * this method.
	 */
	protected void layoutWidgets() {
		setLayout( new GridBagLayout() );

		Object aoItems[] = { m_sTrueDisplayValue, m_sFalseDisplayValue };
		m_cmbDefaultValues = new WAComboBox(aoItems);

		m_lblDefaultValues = WsUIUtilities.createLabelForComponent(m_cmbDefaultValues, bundle.getString("BooleanTrueFalsePromptTypesAndValuesPanel.DefaultValue.txt"));
		
		add( m_lblDefaultValues, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0 , 0) );
		add( m_cmbDefaultValues, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0) );
	}	

	/**
	 * getPromptDefinition - Overriden from  BasePromptTypesAndValuesPanel
	 * 
	 * @return PromptDefinitionInterface
	 */
	public PromptDefinitionInterface getPromptDefinition() {
		setContentsValid( true );

		PromptTypesProvider promptTypes =
		    (PromptTypesProvider) communicator.getPromptTypesProvider();
		TextDefinition textDefinition =
		    PromptUtils.createBooleanDefinition( communicator, true );

		promptTypes.setPromptType( textDefinition, getPromptType() );

		// The combo holds only the two display strings, so any selection other than the false
		// label is stored as "True", whatever the display language.
		if( m_cmbDefaultValues.getSelectedItem().equals( m_sFalseDisplayValue ))
			textDefinition.setDefaultValue( "False" );
		else
			textDefinition.setDefaultValue( "True" );

		textDefinition.setValueProvider(
		    PromptUtils.getValueProviderForBooleanDefinition(true, true));
		return textDefinition;
	}

	/**
	 * getPromptType- Overriden from  BasePromptTypesAndValuesPanel
	 * 
	 * @return PromptTypeInfoInterface
	 */
	public PromptTypeInfoInterface getPromptType() {
		PromptTypesProvider promptTypes =
		    (PromptTypesProvider) communicator.getPromptTypesProvider();
		return promptTypes.getBooleanTrueFalsePromptType();
	}	

	public void moveDataToView() {
		// A missing prompt, or one with no default set, starts on the true label.
		if( m_prompt == null || !m_prompt.isDefaultValueSet() ) {
			// Default to "True"
			m_cmbDefaultValues.setSelectedItem( m_sTrueDisplayValue );
		} else {
			// The stored false values or the false display string select false; any other stored
			// default shows as true.
			Object oDefault = m_prompt.getDefaultValue();
			if( m_sFalseDisplayValue.equals( oDefault ) || "False".equals( oDefault ) || "No".equals( oDefault )) {
				m_cmbDefaultValues.setSelectedItem( m_sFalseDisplayValue );
			} else {
				m_cmbDefaultValues.setSelectedItem( m_sTrueDisplayValue );
			}
		}
	}

}
