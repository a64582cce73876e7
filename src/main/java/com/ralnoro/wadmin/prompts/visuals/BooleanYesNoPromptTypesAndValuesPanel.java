/*
 * Reuses the true/false panel for a yes/no boolean prompt, swapping in localized Yes and No labels
 * and storing "Yes" or "No" as the default. Loading an existing prompt goes through the inherited
 * moveDataToView, which already treats a stored "No" as the false choice.
 */
package com.ralnoro.wadmin.prompts.visuals;

import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.visuals.swing.designtime.PromptTypeInfoInterface;
import com.ralnoro.prompts.visuals.swing.designtime.PropertiesCommunicator;
import com.ralnoro.wadmin.prompts.model.PromptTypesProvider;
import com.ralnoro.workspace.WAdminResource;

public class BooleanYesNoPromptTypesAndValuesPanel extends BooleanTrueFalsePromptTypesAndValuesPanel {
	private static WAdminResource bundle = WAdminResource.getBundle(BooleanYesNoPromptTypesAndValuesPanel.class);

	public static final String HELP_ID = "prompt_boolean_yes";

    public BooleanYesNoPromptTypesAndValuesPanel( PropertiesCommunicator propertiesCommunicator, PromptDefinitionInterface oldPrompt ) {
		super( propertiesCommunicator, oldPrompt );

		// This replaces the help ID that the superclass constructor set.
		setHelpID( HELP_ID );
		setHelpProduct( "wdb" );
	}

	/**
	 * This runs from the superclass constructor, before this class's constructor body. It reads
	 * only the static bundle, which is already loaded at that point.
	 */
	@Override
	protected void initialize() {
		m_sTrueDisplayValue = bundle.getString("Common.Yes.txt");
		m_sFalseDisplayValue = bundle.getString("Common.No.txt");
	}

	/**
	 * getPromptDefinition - Overriden from  BooleanTrueFalsePromptTypesAndValuesPanel
	 * 
	 * @return PromptDefinitionInterface
	 */
	@Override
	public PromptDefinitionInterface getPromptDefinition() {
		setContentsValid( true );

		PromptTypesProvider promptTypes =
		    (PromptTypesProvider) communicator.getPromptTypesProvider();
		TextDefinition textDefinition =
		    PromptUtils.createBooleanDefinition( communicator, false );

		promptTypes.setPromptType( textDefinition, getPromptType() );

		// For example, with the No label selected the stored default is "No", and with the Yes
		// label selected it is "Yes".
		if( m_cmbDefaultValues.getSelectedItem().equals( m_sFalseDisplayValue ))
			textDefinition.setDefaultValue( "No" );
		else
			textDefinition.setDefaultValue( "Yes" );

		textDefinition.setValueProvider(
		    PromptUtils.getValueProviderForBooleanDefinition(false, true));
		return textDefinition;
	}

	/**
	 * getPromptType- Overriden from  BooleanTrueFalsePromptTypesAndValuesPanel
	 * 
	 * @return PromptTypeInfoInterface
	 */
	@Override
	public PromptTypeInfoInterface getPromptType() {
		PromptTypesProvider promptTypes =
		    (PromptTypesProvider) communicator.getPromptTypesProvider();
		return promptTypes.getBooleanYesNoPromptType();
	}	
}
