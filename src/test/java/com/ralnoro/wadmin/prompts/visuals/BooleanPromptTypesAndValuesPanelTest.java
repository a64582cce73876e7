/*
 * Builds the two Boolean prompt panels over one PropertiesCommunicator and checks that the value
 * chosen in each panel's default combo becomes the default of the definition it returns. A new
 * yes/no panel starts at Yes and records its Boolean type and its prompt type in the definition's
 * user info. A true/false panel opened on an existing definition starts at that definition's
 * default.
 */
package com.ralnoro.wadmin.prompts.visuals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinition;
import com.ralnoro.prompts.visuals.swing.designtime.PropertiesCommunicator;
import com.ralnoro.wadmin.prompts.model.PromptTypesProvider;

import org.junit.jupiter.api.Test;

/** The yes/no and true/false prompt panels: the default chosen becomes the new prompt's default. */
class BooleanPromptTypesAndValuesPanelTest
{
	@Test
	void theChosenDefaultIsThePromptsDefault()
	{
		PropertiesCommunicator comm = new PropertiesCommunicator( "LOAD_ALL", new PromptTypesProvider() );
		// null in place of an existing definition, unlike the true/false panel below, so the combo
		// starts at the panel's own default.
		BooleanYesNoPromptTypesAndValuesPanel yesNo = new BooleanYesNoPromptTypesAndValuesPanel( comm, null );
		// The communicator reports the number-of-values choice as disabled once a Boolean panel is
		// built over it.
		assertFalse( comm.isNumberOfValuesEnabled() );
		assertEquals( "Yes", yesNo.m_cmbDefaultValues.getSelectedItem() );
		yesNo.m_cmbDefaultValues.setSelectedItem( "No" );
		PromptDefinitionInterface def = yesNo.getPromptDefinition();
		assertEquals( "LOAD_ALL", def.getPromptName() );
		assertEquals( "No", def.getDefaultValue() );
		assertEquals( "YesNo", def.getUserInfo().get( "Boolean Type" ) );
		assertEquals( "BooleanYesNo", def.getUserInfo().get( PromptTypesProvider.PROMPT_TYPE_KEY ) );

		// an existing true/false prompt whose default is False opens with False chosen
		TextDefinition old = new TextDefinition( "STRICT" );
		old.setDefaultValue( "False" );
		// The same communicator is reused; only the existing definition passed in sets the combo's
		// starting value.
		BooleanTrueFalsePromptTypesAndValuesPanel trueFalse = new BooleanTrueFalsePromptTypesAndValuesPanel( comm, old );
		assertEquals( "False", trueFalse.m_cmbDefaultValues.getSelectedItem() );
		assertEquals( "False", trueFalse.getPromptDefinition().getDefaultValue() );
	}
}
