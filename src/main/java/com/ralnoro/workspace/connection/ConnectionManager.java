package com.ralnoro.workspace.connection;

import java.net.PasswordAuthentication;

import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WorkspaceFile;

/**
 * The logins of the workspace, as its workspace file (the metadata server profile) holds them:
 * the login the user signed in with ("user", "password") and the stored logins of the
 * authentication domains ("Login.&lt;domain&gt;.User", "Login.&lt;domain&gt;.Password").
 */
public class ConnectionManager
{
    /**
     * The login the workspace signed in to the metadata server with, or null when the profile
     * names no user.
     */
    public PasswordAuthentication getAuthenticatedLogin()
    {
        return makeLogin( "user", "password");
    }

    /**
     * The login stored for the authentication domain, or null when there is none.
     */
    public PasswordAuthentication getLogin( String domainName)
    {
        if (domainName == null)
            return null;
        return makeLogin( "Login." + domainName + ".User", "Login." + domainName + ".Password");
    }

    private PasswordAuthentication makeLogin( String userKey, String passwordKey)
    {
        WorkspaceFile file = Workspace.getWorkspace().getWorkspaceFile();
        if (file == null)
            return null;
        String user = file.getPropertyString( userKey);
        if (user == null || user.length() == 0)
            return null;
        String password = file.getPropertyString( passwordKey, "");
        return new PasswordAuthentication( user, password.toCharArray());
    }
}
