package com.ralnoro.workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The path through a wizard's pages: transitions {from page, action, to page} ("NEXT" is the
 * action of the Next button), added by the wizard plug-in.
 */
public class WATransitionWizardModel
{
    public static final String NEXT = "NEXT";

    private final List m_lTransitions = new ArrayList();

    /** Adds rows of {from page, action, to page}. */
    public void addTransitions(String[][] aTransitions)
    {
        for (int i = 0; i < aTransitions.length; i++)
            m_lTransitions.add(aTransitions[i]);
    }

    /** The page the action leads to from the page; a later transition wins; null when none. */
    public String getTransition(String sFrom, String sAction)
    {
        String sTo = null;
        for (int i = 0; i < m_lTransitions.size(); i++)
        {
            String[] t = (String[]) m_lTransitions.get(i);
            if (t[0].equals(sFrom) && t[1].equals(sAction))
                sTo = t[2];
        }
        return sTo;
    }
}
