/* Stand-in for the platform's modal prompt group: a group shown apart (as a dialog) that can be hidden. */
package com.ralnoro.prompts.groups;

public interface ModalGroupInterface extends PromptGroupInterface {
}
