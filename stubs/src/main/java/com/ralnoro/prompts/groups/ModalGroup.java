/* Stand-in for the platform's modal prompt group. */
package com.ralnoro.prompts.groups;

public class ModalGroup extends PromptGroup implements ModalGroupInterface {

    public ModalGroup() {
        super();
    }

    public ModalGroup(String name) {
        super(name);
    }
}
