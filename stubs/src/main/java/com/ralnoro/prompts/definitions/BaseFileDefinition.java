/* Stand-in for the platform's file prompt definition: a file or directory location. */
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.PromptDataType;
import com.ralnoro.models.FileLocation;

public class BaseFileDefinition extends PromptDefinition {

    /** Selection modes: files only, directories only, both. */
    public static final int FILES_ONLY = 0;
    public static final int DIRECTORIES_ONLY = 1;
    public static final int FILES_AND_DIRECTORIES = 2;

    private int fileSelectionMode = FILES_ONLY;

    public BaseFileDefinition(String name) {
        super(name);
    }

    public DataTypeInterface getPromptDataType() {
        return PromptDataType.FILE;
    }

    public int getFileSelectionMode() {
        return fileSelectionMode;
    }

    public void setFileSelectionMode(int mode) {
        this.fileSelectionMode = mode;
    }

    protected boolean isSingleValueValid(Object value) {
        if (!(value instanceof FileLocation))
            return false;
        FileLocation f = (FileLocation) value;
        if (fileSelectionMode == FILES_ONLY && f.isDirectory())
            return false;
        return fileSelectionMode != DIRECTORIES_ONLY || f.isDirectory() || f.getFileLocation() != null;
    }
}
