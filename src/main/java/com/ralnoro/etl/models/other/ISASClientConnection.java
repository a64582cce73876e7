package com.ralnoro.etl.models.other;

import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;

/**
 * Represents the base model for SAS client connections used by application servers.
 */
public interface ISASClientConnection extends IConnection {

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     */
    public static final String FILE_REF_CHANGED = "ISASClientConnection:FileRefChanged";

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     */
    public static final String SCRIPT_FILE_CHANGED = "ISASClientConnection:ScriptFileChanged";

    /**
     * ID that can be returned from the methods of the
     * <a href=http://java.sun.com/j2se/1.3/docs/api/java/beans/PropertyChangeListener.html
     * target=doc_win>java.beans.PropertyChangeListener</a> interface used for the
     * IModelChangedListener. This is the "property name" passed back when fireModelChangedEvent() is invoked.
     */
    public static final String HOST_ADDRESS_CHANGED = "ISASClientConnection:HostAddressChanged";

    /**
     * Returns the host address specified for the connection.
     * 
     * @return the host address specified for the connection.
     */
    public String getHostAddress();

    /**
     * Returns the script file specified for the connection.
     * 
     * @return the script file specified for the connection.
     */
    public String getScriptFile();

    /**
     * Returns the other sign-on options specified for the server associated with this connection.
     * 
     * @return the sign-on options specified for the server.
     */
    public String getSignonOptions();

    /**
     * Returns the FileRef specified for the connection.
     * 
     * @return the FileRef specified for the connection.
     */
    public String getFileRef();

    /**
     * Generates the access code for this connection, working from the given code segment. Throws
     * BadServerDefinitionException when the server definition cannot yield access code.
     */
    public ICodeSegment genAccessCode(ICodeSegment vCode)
            throws BadServerDefinitionException;

    /**
     * Returns the access code for this connection.
     * 
     * @param genEnv
     *            the code generation environment.
     * @return the access code for this connection.
     */
    public StringBuffer getAccessCode(ICodeGenerationEnvironment genEnv) throws BadServerDefinitionException;

    /**
     * Generates the start submit code for this connection.
     * 
     * @param servicename
     *            the service name.
     * @param appDefaults
     *            the code segment to generate into.
     * @param useAuthDomain
     *            AuthDomain flag to either pass in the AuthDomain or the user/pass
     * @param fNestedCall
     *            whether the call is nested.
     * @param beNester
     *            whether this call nests other calls.
     * @return the code segment containing the start submit code.
     */
    public ICodeSegment genStartSubmit(String servicename, ICodeSegment appDefaults, boolean useAuthDomain, boolean fNestedCall, boolean beNester);

    /**
     * Generates the end submit code that pairs with genStartSubmit. Pass the same appDefaults
     * segment to both so the start and end code go into one place.
     */
    public ICodeSegment genEndSubmit(ICodeSegment appDefaults);

}
