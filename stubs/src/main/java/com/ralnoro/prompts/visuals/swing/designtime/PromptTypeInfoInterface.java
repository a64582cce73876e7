/* Stand-in for the platform's prompt type description: a kind of prompt offered in the prompt designer. */
package com.ralnoro.prompts.visuals.swing.designtime;

public interface PromptTypeInfoInterface
{
    /** The type's name, as stored with the prompts of the type. */
    String getTypeName();
}
