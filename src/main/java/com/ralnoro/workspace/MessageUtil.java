package com.ralnoro.workspace;

import java.awt.GraphicsEnvironment;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;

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

    /** Shows an information message. */
    public static void displayMessage( String message)
    {
        displayMessage( message, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Shows a message of the JOptionPane message type (0 error, 1 information, 2 warning ...). */
    public static void displayMessage( String message, int messageType)
    {
        displayMessage( message, null, JOptionPane.DEFAULT_OPTION, messageType);
    }

    /** Shows an information message under the title. */
    public static void displayMessage( String message, String title)
    {
        displayMessage( message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Asks with the JOptionPane option type (0 yes/no, 1 yes/no/cancel, 2 OK/cancel) and message
     * type; returns the answer (0 yes or OK, 1 no, 2 cancel, -1 closed).
     */
    public static int displayMessage( String message, int optionType, int messageType)
    {
        return displayMessage( message, null, optionType, messageType);
    }

    /** As displayMessage(message, optionType, messageType), under the title. */
    public static int displayMessage( String message, String title, int optionType, int messageType)
    {
        if (title == null)
            title = messageType == JOptionPane.ERROR_MESSAGE ? "Error"
                  : messageType == JOptionPane.WARNING_MESSAGE ? "Warning" : "Message";
        if (GraphicsEnvironment.isHeadless())
        {
            if (messageType == JOptionPane.ERROR_MESSAGE)
                Workspace.getDefaultLogger().error( title + ": " + message);
            else
                Workspace.getDefaultLogger().warn( title + ": " + message);
            return optionType == JOptionPane.DEFAULT_OPTION ? JOptionPane.OK_OPTION : JOptionPane.CLOSED_OPTION;
        }
        if (optionType == JOptionPane.DEFAULT_OPTION)
        {
            JOptionPane.showMessageDialog( null, message, title, messageType);
            return JOptionPane.OK_OPTION;
        }
        return JOptionPane.showConfirmDialog( null, message, title, optionType, messageType);
    }

    /** Shows a warning with the message followed by the list's items, one a line. */
    public static void displayListMessage( String message, List items)
    {
        StringBuilder text = new StringBuilder( message);
        for (Iterator it = items.iterator(); it.hasNext();)
            text.append( "\n    ").append( it.next());
        displayMessage( text.toString(), JOptionPane.WARNING_MESSAGE);
    }

    /** Reports a failure of a platform service. */
    public static void displayServiceExceptionMessage( ServiceException ex)
    {
        displayMessage( "Service error: " + ex.getLocalizedMessage(), JOptionPane.ERROR_MESSAGE);
    }

    /** Shows the message under the title, as a message of the type (JOptionPane.WARNING_MESSAGE ...). */
    public static void displayMessage( String message, String title, int messageType)
    {
        displayMessage( message, title, JOptionPane.DEFAULT_OPTION, messageType);
    }
}
