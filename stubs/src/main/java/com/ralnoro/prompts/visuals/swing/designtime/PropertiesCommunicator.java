/* Stand-in for the platform's link between a prompt's properties dialog and its type and values panel. */
package com.ralnoro.prompts.visuals.swing.designtime;

public class PropertiesCommunicator
{
    private final String m_sPromptName;
    private final Object m_typesProvider;
    private boolean m_bNumberOfValuesEnabled = true;

    /** The dialog of the prompt with the name, offering the types of the provider. */
    public PropertiesCommunicator(String sPromptName, Object typesProvider)
    {
        m_sPromptName = sPromptName;
        m_typesProvider = typesProvider;
    }

    public String getPromptName()
    {
        return m_sPromptName;
    }

    public Object getPromptTypesProvider()
    {
        return m_typesProvider;
    }

    /** Whether the dialog lets the user choose how many values the prompt takes. */
    public void setNumberOfValuesEnabled(boolean b)
    {
        m_bNumberOfValuesEnabled = b;
    }

    public boolean isNumberOfValuesEnabled()
    {
        return m_bNumberOfValuesEnabled;
    }
}
