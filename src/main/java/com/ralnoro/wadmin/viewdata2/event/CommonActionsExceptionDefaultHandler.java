package com.ralnoro.wadmin.viewdata2.event;

import com.ralnoro.workspace.Workspace;

/**
 * Default handler: it logs through the workspace logger and never rethrows, so the caller carries
 * on after a failed action.
 */
public class CommonActionsExceptionDefaultHandler implements CommonActionsExceptionHandler {

   /**
    * errorExecutingAction - write out blank message and stacktrace to
    *    Workspace.getDefaultLogger().error
    * 
    */
    @Override
   public void errorExecutingAction(Throwable e) {
      Workspace.getDefaultLogger().error("", e);
   }

   /**
    * errorExecutingAction - write caller defined message and stacktrace to
    *    Workspace.getDefaultLogger().warn and Workspace.getDefaultLogger().error respectivly
    * 
    * @param defaultMessage
    * @param e
    */
    @Override
   public void errorExecutingAction(String defaultMessage, Throwable e) {
      // The caller's message is logged at warn level, and the stack trace follows separately at
      // error level with an empty message.
      Workspace.getDefaultLogger().warn("Error executing: " + defaultMessage);
      Workspace.getDefaultLogger().error("", e);      
   }

}
