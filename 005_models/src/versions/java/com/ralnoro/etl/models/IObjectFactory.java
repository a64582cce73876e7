package com.ralnoro.etl.models;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IDirectory;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IMessageQueue;
import com.ralnoro.etl.models.data.IMessageQueueMS;
import com.ralnoro.etl.models.data.IMessageQueueWS;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IRole;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.externalfile.ICobolCopybook;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFixedWidthExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFormatFileColumnImport;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.etl.models.job.IGeneratedTransformDefinition;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.IValidationOperation;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.lookup.LookupMapping;
import com.ralnoro.etl.models.job.transforms.splitter.IRowSelector;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.IFTPServer;
import com.ralnoro.etl.models.other.IHTTPServer;
import com.ralnoro.etl.models.other.IHTTPTCPIPConnection;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.IResponsibleParty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.other.ITCPIPConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

/**
 * Factory for model objects. Most kinds come as a pair: a create method that takes an id, and a
 * createNew method that takes an unformatted name. Both methods of a pair declare the same return
 * type, so the static type does not show which one built an object. Only createMessageQueue and
 * createObjectFromOMRObject take a Root and declare RemoteException and MdException. No other
 * method here declares a checked exception.
 */
public interface IObjectFactory {

	public String getLoadFromOMRTemplate();

	/**
	 * Creates a new Job with the associated OMR ID
	 */
	public IJob createJob(String omrID);

	public IJob createNewJob(String unformattedName);

	/**
	 * Creates a new Mapping with the associated OMR ID
	 */
	public IMapping createMapping(String omrID);

	public IMapping createNewMapping(String unformattedName);

	/**
	 * Creates a Text Expression
	 */
	public ITextExpression createTextExpression(String omrID);

	public ITextExpression createNewTextExpression(String unformattedName);

	/**
	 * Creates a Text Operand
	 */
	public ITextOperand createTextOperand(String omrID);

	public ITextOperand createNewTextOperand(String unformattedName);

	/**
	 * Creates a Boolean Expression or Where Expression
	 */
	public IBooleanExpression createBooleanExpression(String omrID);

	public IBooleanExpression createNewBooleanExpression(String unformattedName);

	/**
	 * Creates an External Table
	 */
	public IExternalTable createExternalTable(String omrID);

	public IExternalTable createNewExternalTable(String unformattedName);

	/**
	 * Creates an Physical Table
	 */
	public IPhysicalTable createPhysicalTable(String omrID);

	public IPhysicalTable createNewPhysicalTable(String unformattedName);

	/**
	 * Creates a Property
	 */
	public IProperty createProperty(String omrID);

	public IProperty createNewProperty(String unformattedName);

	/**
	 * Creates an Action Property. <br>
	 * The difference between this and createProperty() is the Publictype of the
	 * object that is created
	 */
	public IProperty createActionProperty(String omrID);

	/**
	 * This returns IProperty, the same type as createNewProperty, so an action property cannot be
	 * told from a plain one by its static type.
	 */
	public IProperty createNewActionProperty(String unformattedName);

	/**
	 * Creates an Work Table
	 */
	public IWorkTable createWorkTable(String omrID);

	public IWorkTable createNewWorkTable(String unformattedName);

	/**
	 * Creates an Alias Table (from the Select tab of the SQL Query)
	 */
	public IAliasTable createSQLAliasTable(String id);

	public IAliasTable createNewSQLAliasTable(String unformattedName);

	/**
	 * Creates an Alias Column for the given column
	 */
	public IAliasColumn createNewSQLAliasColumn(String unformattedName, IColumn column);

	/**
	 * Creates an Subquery Target
	 */
	public ISubqueryTargetTable createSQLSubqueryTargetTable(String omrID);

	public ISubqueryTargetTable createNewSQLSubqueryTargetTable(String unformattedName);

	/**
	 * Creates a SQL Subquery which would be stored on a join or an alias table
	 */
	public ISubquery createSQLSubquery(String id);

	public ISubquery createNewSQLSubquery(String unformattedName);

	/**
	 * Creates a SQL Source Table (from the From tab of the SQL Query)
	 */
	public ISourceTable createSQLSourceTable(String id);

	public ISourceTable createNewSQLSourceTable(String unformattedName);

	/**
	 * Creates a SQL Order By (from the Sort By tab of the SQL Query)
	 */
	public IOrderBy createSQLOrderBy(String id);

	public IOrderBy createNewSQLOrderBy(String unformattedName);

	/**
	 * Creates a SQL Sorting Column (from the Sort By tab of the SQL Query)
	 */
	public ISQLSortingColumn createSQLSortingColumn(String id, IColumn column);

	/**
	 * Unlike order-by objects, sorting columns are built for a given IColumn in both the id form
	 * and the name form.
	 */
	public ISQLSortingColumn createNewSQLSortingColumn(String unformattedName, IColumn column);

	/**
	 * Creates a GroupBy of a SQL tranforms
	 */
	public IGroupBy createNewSQLGroupBy(String unformattedName);

	public IGroupBy createSQLGroupBy(String id);

	/**
	 * Creates a Where object of a SQL tranforms
	 */
	public IWhere createSQLWhere(String id);

	public IWhere createNewSQLWhere(String unformattedName);

	/**
	 * Creates a Having object of a SQL tranforms
	 */
	public IHaving createSQLHaving(String id);

	public IHaving createNewSQLHaving(String unformattedName);

	/**
	 * Creates a SQL Join (from the From tab of the SQL Query)
	 */
	public IJoin createSQLJoin(String id);

	public IJoin createNewSQLJoin(String unformattedName);

	/**
	 * Creates a SQL Query object which is the base for all SQL Transforms.
	 */
	public IQuery createSQLQuery(String id);

	public IQuery createNewSQLQuery(String unformattedName);

	/**
	 * Creates a SQL Boolean Expression
	 */
	public IBooleanExpression createNewSQLBooleanExpression(String unformattedName,
			ISQLBooleanExpressionContainer sqlBooleanExpressionContainer);

	/**
	 * The SQL variants take the owning ISQLBooleanExpressionContainer as an extra argument. They
	 * still return IBooleanExpression, the same type as createBooleanExpression.
	 */
	public IBooleanExpression createSQLBooleanExpression(String id, ISQLBooleanExpressionContainer sqlBooleanExpressionContainer);

	/**
	 * Creates a SQL Text Expression
	 */
	public ITextExpression createNewSQLTextExpression(String unformattedName, IQuery parent);

	/**
	 * The SQL text expression takes the owning IQuery as parent. It returns the same
	 * ITextExpression type as createTextExpression.
	 */
	public ITextExpression createSQLTextExpression(String id, IQuery parent);

	/**
	 * Creates a SQL Text Operand
	 */
	public ITextOperand createNewSQLTextOperand(String unformattedName, IQuery parent);

	/**
	 * The SQL text operand takes the owning IQuery, as the SQL text expression does.
	 */
	public ITextOperand createSQLTextOperand(String id, IQuery parent);

	/**
	 * Creates a SQL Mapping
	 */
	public IMapping createNewSQLMapping(String unformattedName, ISelectResultsContainer selectResultsContainer);

	/**
	 * The SQL mapping takes the ISelectResultsContainer it belongs to. It returns plain IMapping,
	 * the same type as createMapping.
	 */
	public IMapping createSQLMapping(String id, ISelectResultsContainer selectResultsContainer);

	/**
	 * Creates a SQL Case Expression
	 */
	public ICaseExpression createSQLCaseExpression(String id, ICaseStatement parentCaseStatement);

	/**
	 * A case expression is created against its parent ICaseStatement, and a case statement against
	 * an IQuery. Both the id form and the name form need that owner.
	 */
	public ICaseExpression createNewSQLCaseExpression(String unformattedName, ICaseStatement parentCaseStatement);

	/**
	 * Creates a SQL Case Statement
	 */
	public ICaseStatement createSQLCaseStatement(String id, IQuery simpleCaseSQLQuery);

	public ICaseStatement createNewSQLCaseStatement(String unformattedName, IQuery simpleCaseSQLQuery);

	/**
	 * Creates a a Column
	 */
	public IColumn createColumn(String id);

	public IColumn createNewColumn(String unformattedName);

	/**
	 * Creates a a Index
	 */
	public IIndex createIndex(String id);

	public IIndex createNewIndex(String unformattedName);

	/**
	 * Creates a a Key
	 */
	public IKey createKey(String id);

	public IKey createNewKey(String unformattedName);

	/**
	 * Creates a a Foreign Key
	 */
	public IForeignKey createForeignKey(String id);

	public IForeignKey createNewForeignKey(String unformattedName);

	/**
	 * Creates a a Library
	 */
	public ILibrary createLibrary(String id);

	/**
	 * Creates a database schema
	 */
	public IDatabaseSchema createDatabaseSchema(String id);

	/**
	 * Creates a document
	 */
	public IDocument createDocument(String id);

	public IDocument createNewDocument(String unformattedName);

	/**
	 * Creates a message queue
	 */
	public IMessageQueue createMessageQueue(Root omrObject) throws RemoteException, MdException;

	/**
	 * Creates a message queue
	 */
	public IMessageQueueWS createMessageQueueWS(String id);

	/**
	 * Creates a message queue
	 */
	public IMessageQueueMS createMessageQueueMS(String id);

	/**
	 * Creates a note
	 */
	public INote createNote(String id);

	public INote createNewNote(String unformattedName);

	/**
	 * Creates a code fragment
	 */
	public ICodeFragment createCodeFragment(String id);

	public ICodeFragment createNewCodeFragment(String unformattedName);

	/**
	 * Creates a file
	 */
	public IFile createFile(String id);

	public IFile createNewFile(String unformattedName);

	/**
	 * Creates a fixed width external file
	 */
	public IFixedWidthExternalFile createFixedWidthExternalFile(String id);

	public IFixedWidthExternalFile createNewFixedWidthExternalFile(String unformattedName);

	/**
	 * Creates a delimited external file
	 */
	public IDelimitedExternalFile createDelimitedExternalFile(String id);

	public IDelimitedExternalFile createNewDelimitedExternalFile(String unformattedName);

	/**
	 * Creates a format file column import
	 */
	public IFormatFileColumnImport createFormatFileColumnImport(String id);

	public IFormatFileColumnImport createNewFormatFileColumnImport(String unformattedName);

	/**
	 * Creates a cobol copybook
	 */
	public ICobolCopybook createCobolCopybook(String id);

	public ICobolCopybook createNewCobolCopybook(String unformattedName);

	/**
	 * Creates a transform
	 */

	public ITransform createNewTransform(String unformattedName, String publicType);

	/**
	 * The public type is a plain String, so the compiler does not check it. A value the
	 * implementation does not handle can only be found at run time.
	 */
	public IGenericObject createGenericObject(String id, String publicType);

	public IGenericObject createNewGenericObject(String unformattedName, String publicType);

	/**
	 * This has the same id-plus-public-type shape as createGenericObject, but it returns
	 * ITransform.
	 */
	public ITransform createTransform(String id, String publicType);

	/**
	 * Creates a server
	 */
	public IServer createServer(String id);

	/**
	 * Creates an FTP server
	 */
	public IFTPServer createFTPServer(String id);

	/**
	 * Creates an HTTP server
	 */
	public IHTTPServer createHTTPServer(String id);

	/**
	 * Creates an HTTP TCP/IP connection
	 */
	public IHTTPTCPIPConnection createHTTPTCPIPConnection(String id);

	/**
	 * Creates an SAS client connection
	 */
	public ISASClientConnection createSASClientConnection(String id);

	/**
	 * Creates an TCP/IP connection
	 */
	public ITCPIPConnection createTCPIPConnection(String id);

	/**
	 * Creates an extended attribute
	 */
	public IExtendedAttribute createExtendedAttribute(String id);

	public IExtendedAttribute createNewExtendedAttribute(String unformattedName);

	/**
	 * Creates an Validation Operation
	 */
	public IValidationOperation createValidationOperation(String id, String publicType);

	/**
	 * Creates an Validation Operation
	 */
	public IValidationOperation createNewValidationOperation(String unformattedName, String publicType);

	/**
	 * Creates an Sorting
	 */
	public ISorting createSorting(String id);

	public ISorting createNewSorting(String unformattedName);

	/**
	 * Creates an Sort Column
	 */
	public ISortColumn createNewSortColumn(String unformattedName, IColumn column);

	/**
	 * Creates a Lookup Mapping
	 */
	public LookupMapping createLookupMapping(String id);

	public LookupMapping createNewLookupMapping(String unformattedName);

	/**
	 * Creates a basic object from an OMR object.
	 */
	public IObject createObjectFromOMRObject(Root omrObject) throws RemoteException, MdException;

	public IFolder createFolder(String id);

	public IDirectory createDirectory(String id);

	public IDirectory createNewDirectory(String unformattedName);

	public IRowSelector createNewRowSelector(String unformattedName);

	public IRowSelector createRowSelector(String id);

	public IGeneratedTransformDefinition createGeneratedTransformDefinition(String id);

	public IGeneratedTransformPort createGeneratedTransformPort(String id);

	public IGeneratedTransformPort createNewGeneratedTransformPort(String id);

	public IGeneratedTransformTemplate createGeneratedTransformTemplate(String id);

	public IGeneratedTransformTemplate createNewGeneratedTransformTemplate(String unformattedName);

	/**
	 * This takes only the parent object, with neither an id nor a name.
	 */
	public IUserWrittenCodeContainer createUserWrittenHelper(IPersistableObject parent);

	/**
	 * Condition and action templates and instances all take an id and a public type. All except
	 * the set template also take the owning IConditionActionSet.
	 */
	public IConditionActionSet createConditionActionSetTemplate(String id, String publicType);

	public ICondition createConditionInstance(String id, String publicType, IConditionActionSet parent);

	public IConditionAction createConditionActionTemplate(String id, String publicType, IConditionActionSet parent);

	public IConditionAction createConditionActionInstance(String id, String publicType, IConditionActionSet parent);

	/**
	 * This overloads the id-only form below. It also takes a public type and the set template that
	 * the new instance is built from.
	 */
	public IConditionActionSet createNewConditionActionSetInstance(String id, String publicType,
			IConditionActionSet parentConditionActionSetTemplate);

	public IConditionActionSet createNewConditionActionSetInstance(String id);

	/**
	 * The owning set and the action template are separate arguments here, while the
	 * id-plus-public-type forms above take only the set.
	 */
	public IConditionAction createNewConditionActionInstance(String id, IConditionActionSet parentConditionActionSet,
			IConditionAction parentConditionActionTemplate);

	/**
	 * As with actions, the owning set and the condition template are passed separately.
	 */
	public ICondition createNewConditionInstance(String id, IConditionActionSet parentConditionActionSet,
			ICondition parentConditionTemplate);

	public IResponsibleParty createResponsibleParty(String unformattedName);

	public IResponsibleParty createNewResponsibleParty();

	/**
	 * This returns the general IDataObject. Callers need a cast to reach the specific interface
	 * for the given public type.
	 */
	public IDataObject createDataObjectForPublicType(String id, String publicType);

	public IRole createRole(String id);

}
