package com.ralnoro.workspace;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

import com.ralnoro.metadata.remote.MdException;

/**
 * Shows messages to the user: in a dialog, or in the log when there is no screen.
 */
public class MessageUtil
{
    /**
     * Reports a metadata failure; operation says what was being done with the metadata
     * ("Reading", "Writing" or "Accessing").
     */
    public static void displayMetadataExceptionMessage( MdException ex, String operation)
    {
        String message = "Error " + operation.toLowerCase() + " metadata: " + ex.getMessage();
        if (GraphicsEnvironment.isHeadless())
            Workspace.getDefaultLogger().error( message);
        else
            JOptionPane.showMessageDialog( null, message, "Metadata Error", JOptionPane.ERROR_MESSAGE);
    }
}
