package com.ralnoro.workspace;

/**
 * A piece of SAS source built up by appending, with the SAS quoting helpers code generation
 * needs.
 */
public class SASCodeGeneration
{
    /** The remote-submit option that returns %sysrput macro variables at once. */
    public static final String SYSRPUTSYNC_YES = "sysrputsync = yes";

    private final StringBuffer m_source = new StringBuffer();

    public SASCodeGeneration addSourceCode( String text)
    {
        m_source.append( text);
        return this;
    }

    public StringBuffer getSource()
    {
        return m_source;
    }

    /**
     * Escapes the characters that would end or change a macro variable value (% ' " ( )) with
     * a leading %; a value already wrapped in %str( is kept as it is.
     */
    public String escapeMacroValue( String value)
    {
        if (value.startsWith( "%str("))
            return value;
        StringBuffer escaped = new StringBuffer( value.length() + 8);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt( i);
            if (c == '%' || c == '\'' || c == '"' || c == '(' || c == ')')
                escaped.append( '%');
            escaped.append( c);
        }
        return escaped.toString();
    }
}
