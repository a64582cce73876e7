/* Stand-in for the platform's base of a prompt type's "type and values" panel in the prompt designer. */
package com.ralnoro.prompts.visuals.swing.designtime;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import javax.swing.JPanel;

public abstract class BasePromptTypesAndValuesPanel extends JPanel
{
    protected PropertiesCommunicator communicator;
    private String m_sHelpID;
    private String m_sHelpProduct;
    private boolean m_bContentsValid = true;

    protected BasePromptTypesAndValuesPanel(PropertiesCommunicator communicator)
    {
        this.communicator = communicator;
    }

    /** The prompt as the panel's values define it. */
    public abstract PromptDefinitionInterface getPromptDefinition();

    public abstract PromptTypeInfoInterface getPromptType();

    public void setHelpID(String sID)
    {
        m_sHelpID = sID;
    }

    public String getHelpID()
    {
        return m_sHelpID;
    }

    public void setHelpProduct(String sProduct)
    {
        m_sHelpProduct = sProduct;
    }

    public void setContentsValid(boolean b)
    {
        m_bContentsValid = b;
    }

    public boolean isContentsValid()
    {
        return m_bContentsValid;
    }
}
