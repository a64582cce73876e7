package com.ralnoro.workspace.visuals;

import com.ralnoro.workspace.Workspace;

/**
 * How the designer submits code to the application server: the library its work tables go to
 * (the application defaults' "SubmitType.WorkLibrary", else WORK).
 */
public class SubmitType
{
    private static final SubmitType s_instance = new SubmitType();

    public static SubmitType getInstance()
    {
        return s_instance;
    }

    public String getSubmittedWorkLibrary()
    {
        return Workspace.getWorkspace().getAppDefaultsFile().getPropertyString("SubmitType.WorkLibrary", "WORK");
    }
}
