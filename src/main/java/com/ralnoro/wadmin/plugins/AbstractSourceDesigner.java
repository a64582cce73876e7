package com.ralnoro.wadmin.plugins;

/**
 * A source designer: a "New ..." wizard that registers tables of a library of some engine. Its
 * pages are known by constants (library, tables, finish); a subclass says which engines it
 * supports and sets its transitions in m_transitionList.
 */
public abstract class AbstractSourceDesigner implements NewObjectInterface
{
    /** Page constants of getTabNameForConstant and setTabProperty. */
    public static final int LIBRARY_TAB = 1;
    public static final int TABLES_TAB = 2;
    public static final int FINISH_TAB = 4;

    /** The wizard transitions, rows of {from page, "NEXT", to page}. */
    protected String[][] m_transitionList;

    private boolean m_bTransitionsAdded;

    public String[][] getTransitions()
    {
        return m_transitionList;
    }

    /** Whether the transitions are in the wizard model already. */
    public boolean isTransitionsAdded()
    {
        return m_bTransitionsAdded;
    }

    public void setTransitionsAdded(boolean bAdded)
    {
        m_bTransitionsAdded = bAdded;
    }

    public abstract String getFinishTabName();

    /** Whether the designer imports from libraries of the engine. */
    public abstract boolean isEngineSupported(String strEngine);

    /** The page name for a page constant, or null. */
    public abstract String getTabNameForConstant(int constant);

    /** Hands a setting to the page of the constant. */
    public abstract void setTabProperty(int tab, String key, Object value);
}
