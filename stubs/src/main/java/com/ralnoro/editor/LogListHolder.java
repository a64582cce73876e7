/* Stand-in for the platform's log list holder: the lines of a SAS log together with a type per line. */
package com.ralnoro.editor;

public class LogListHolder {

    private final String[] lines;
    private final Integer[] types;

    /**
     * @param lines the log lines, in order
     * @param types one line type per line (e.g. log, page header, error, warning, note)
     */
    public LogListHolder(String[] lines, Integer[] types) {
        this.lines = lines != null ? lines : new String[0];
        this.types = types != null ? types : new Integer[0];
    }

    public String[] getLineArray() {
        return lines;
    }
}
