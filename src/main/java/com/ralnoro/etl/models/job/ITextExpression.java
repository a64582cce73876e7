/*
 * Describes an expression kept as text whose tokens stand for columns and tables. A text is set
 * together with the objects it may name, and is later turned into code for a given server.
 * AbstractDataTransform.mapColumns sets a rule's expression text with the source column and its
 * table. getOrdinaryMappingCode reads the text back through getText for the code segment's current
 * server.
 */
package com.ralnoro.etl.models.job;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.AbstractTransformation;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.RowSelector;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * An expression given as text, which may name columns of tables.
 */
public interface ITextExpression extends IExpression
{
    void setUseSQLSyntax(boolean useSQLSyntax);

    /**
     * The objects array lists the columns and tables the text may refer to; mapColumns passes a
     * source column followed by its table.
     */
    void setText(String sText, IObject[] objects);

    /**
     * Producing the text can reach the server and the metadata repository over RMI, hence the
     * checked exceptions. The mapping step passes the code segment's quoting flag as quotes.
     */
    String getText(IServer currentServer, boolean quotes) throws CodegenException, MdException, RemoteException,
        BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    void replaceTableColumns(ITable oldTable, ITable newTable);

    /**
     * Takes the same arguments as the two-argument form plus a passthru flag.
     */
    String getText(IServer currentServer, boolean quotes, boolean passthru) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    String getTextStoreRole();

    void setExpressionAnchor(AbstractTransformation mdo) throws MdException, RemoteException;

    String getTokenizedText();

    void setTextStoreRole(String sRole);

    void setSubstituteVariablesAnchor(AbstractTransformation mdo) throws MdException, RemoteException;

    void setSourceCodeAnchor(RowSelector mdo) throws MdException, RemoteException;

    ICodeSegment getGeneratedCode(ICodeSegment codeSegment, boolean usePassthru) throws CodegenException, MdException, RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException;

    boolean contentEquals(Object obj);

    void dump(PrintStream strm);

    boolean containsColumn(IColumn column);

    boolean containsTable(ITable table);

    void replaceColumn(IColumn oldColumn, IColumn newColumn);

    boolean containsRememberedColumn(IColumn column);

    Map getTokenObjects();

    void setExpressionAnchorID(String sID, String sType);

    void setSourceCodeAnchorID(String sID);

    void setSubstituteVariablesAnchorID(String sID, String sType);

    void setVariablesValueType(String sValueType);

    void tokenizeText();

    IObject[] getSources();
}
