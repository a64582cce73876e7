/*
 * Declares the factory a model uses to build its objects; IModel.getObjectFactory hands out an
 * instance of it. Most methods take the parent's ID as a String and return a typed object. Most
 * kinds come in pairs named createX and createNewX that share parameter and return types, so
 * callers choose between them by name alone. A few methods instead take a name, a column to copy,
 * a container object or an existing object named copyFrom. Only createMessageQueue and
 * createObjectFromOMRObject take a metadata Root and declare MdException and RemoteException, so
 * only these two force callers to handle those failures.
 */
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
import com.ralnoro.etl.models.job.transforms.hpf.HPFMapping;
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
import com.ralnoro.etl.models.job.transforms.sql.ISetOperator;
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
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.IResponsibleParty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.other.ITCPIPConnection;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;

import java.rmi.RemoteException;

public interface IObjectFactory {

	/**
	 * Takes no argument, so the template string it returns can depend only on the factory's own
	 * state.
	 */
	String getLoadFromOMRTemplate();

	IJob createJob( String parentID );

	IJob createNewJob( String parentID );

	IMapping createMapping( String parentID );

	IMapping createNewMapping( String parentID );

	ITextExpression createTextExpression( String parentID );

	ITextExpression createNewTextExpression( String parentID );

	ITextOperand createTextOperand( String parentID );

	ITextOperand createNewTextOperand( String parentID );

	IBooleanExpression createBooleanExpression( String parentID );

	IBooleanExpression createNewBooleanExpression( String parentID );

	IExternalTable createExternalTable( String parentID );

	IExternalTable createNewExternalTable( String parentID );

	IPhysicalTable createPhysicalTable( String parentID );

	IPhysicalTable createNewPhysicalTable( String parentID );

	IProperty createProperty( String parentID );

	IProperty createNewProperty( String parentID );
	
	IProperty createActionProperty( String parentID );

	IProperty createNewActionProperty( String parentID );

	IWorkTable createWorkTable( String parentID );

	IWorkTable createNewWorkTable( String parentID );

	IAliasTable createSQLAliasTable( String parentID );

	IAliasTable createNewSQLAliasTable( String parentID );

	/**
	 * Takes a name and a column to copy instead of a parentID, and has no createSQLAliasColumn
	 * counterpart.
	 */
	IAliasColumn createNewSQLAliasColumn(String name, IColumn copyOfColumn);

	ISubqueryTargetTable createSQLSubqueryTargetTable( String parentID );

	ISubqueryTargetTable createNewSQLSubqueryTargetTable( String parentID );

	ISubquery createSQLSubquery( String parentID );

	ISubquery createNewSQLSubquery( String parentID );

	ISourceTable createSQLSourceTable( String parentID );

	ISourceTable createNewSQLSourceTable( String parentID );

	IOrderBy createSQLOrderBy( String parentID );

	IOrderBy createNewSQLOrderBy( String parentID );

	/**
	 * Both SQL sorting-column variants keep parentID first and add the column to copy, whereas
	 * createNewSortColumn further down takes a name in place of the parentID.
	 */
	ISQLSortingColumn createSQLSortingColumn( String parentID, IColumn copyOfColumn );

	ISQLSortingColumn createNewSQLSortingColumn( String parentID, IColumn copyOfColumn );

	/**
	 * Here the New variant is declared before the plain one, the reverse of the neighbouring
	 * pairs; interface methods are bound by name and signature, so this order has no effect.
	 */
	IGroupBy createNewSQLGroupBy( String parentID );

	IGroupBy createSQLGroupBy( String parentID );

	IWhere createSQLWhere( String parentID );

	IWhere createNewSQLWhere( String parentID );
	
	IHaving createSQLHaving( String parentID );

	IHaving createNewSQLHaving( String parentID );

	IJoin createSQLJoin( String parentID );

	IJoin createNewSQLJoin( String parentID );

	IQuery createSQLQuery( String parentID );

	IQuery createNewSQLQuery( String parentID );

	ISetOperator createSQLSetOperator( String parentID );

	ISetOperator createNewSQLSetOperator( String parentID );

	/**
	 * For the SQL boolean expression, text expression, text operand and mapping pairs, the New
	 * variant's String is a name and its second argument is the container or query, while the
	 * plain variant takes a String parentID plus that object. A parent ID passed to a New variant
	 * would therefore be received as a name.
	 */
	IBooleanExpression createNewSQLBooleanExpression( String name, ISQLBooleanExpressionContainer parentID);

	IBooleanExpression createSQLBooleanExpression( String parentID, ISQLBooleanExpressionContainer container );

	ITextExpression createNewSQLTextExpression( String name, IQuery parentID );

	ITextExpression createSQLTextExpression( String parentID, IQuery container );

	ITextOperand createNewSQLTextOperand( String name, IQuery query );

	ITextOperand createSQLTextOperand( String parentID, IQuery query );

	IMapping createNewSQLMapping( String name, ISelectResultsContainer parentID );

	IMapping createSQLMapping( String parentID, ISelectResultsContainer container );
	
	/**
	 * Unlike the SQL pairs above, both case-expression and both case-statement variants take a
	 * name plus the owning ICaseStatement or IQuery, so none of the four takes a String parent ID.
	 */
	public ICaseExpression createSQLCaseExpression(String name, ICaseStatement parentID);
	
	public ICaseExpression createNewSQLCaseExpression(String name, ICaseStatement parentID);

	public ICaseStatement createSQLCaseStatement(String name, IQuery parentID);
	
	public ICaseStatement createNewSQLCaseStatement(String name, IQuery parentID);

	IColumn createColumn( String parentID );

	IColumn createNewColumn( String parentID );

	IIndex createIndex( String parentID );

	IIndex createNewIndex( String parentID );

	IKey createKey( String parentID );

	IKey createNewKey( String parentID );

	IForeignKey createForeignKey( String parentID );

	IForeignKey createNewForeignKey( String parentID );

	ILibrary createLibrary( String parentID );

	ILibrary createNewLibrary( String parentID );

	IDatabaseSchema createDatabaseSchema( String parentID );

	IDatabaseSchema createNewDatabaseSchema( String parentID );

	IDocument createDocument( String parentID );

	IDocument createNewDocument( String parentID );

	/**
	 * Builds the queue from a metadata Root rather than from a parent ID, and is one of only two
	 * methods here that declare RemoteException and MdException.
	 */
	IMessageQueue createMessageQueue( Root object ) throws java.rmi.RemoteException, MdException;
	
	/**
	 * The WS and MS queue variants take only a name, with no parent or Root, and declare no
	 * checked exceptions.
	 */
	IMessageQueueWS createMessageQueueWS(String name);
	
	IMessageQueueMS createMessageQueueMS(String name);

	INote createNote( String parentID );

	INote createNewNote( String parentID );

	ICodeFragment createCodeFragment( String parentID );

	ICodeFragment createNewCodeFragment( String parentID );

	IFile createFile( String parentID );

	IFile createNewFile( String parentID );

	IFixedWidthExternalFile createFixedWidthExternalFile( String parentID );

	IFixedWidthExternalFile createNewFixedWidthExternalFile( String parentID );

	IDelimitedExternalFile createDelimitedExternalFile( String parentID );

	IDelimitedExternalFile createNewDelimitedExternalFile( String parentID );

	IFormatFileColumnImport createFormatFileColumnImport( String parentID );

	IFormatFileColumnImport createNewFormatFileColumnImport( String parentID );

	ICobolCopybook createCobolCopybook( String parentID );

	ICobolCopybook createNewCobolCopybook( String parentID );

	/**
	 * A type string comes ahead of parentID for transforms and generic objects, and the return
	 * type stays fixed, so which transform results depends only on the string passed.
	 */
	ITransform createNewTransform( String type, String parentID );

	IGenericObject createGenericObject( String type, String parentID );

	IGenericObject createNewGenericObject( String type, String parentID );

	ITransform createTransform( String type, String parentID );

	/**
	 * Servers and connections have only the plain variant: none of these six methods has a
	 * createNew counterpart.
	 */
	IServer createServer( String parentID );

	IFTPServer createFTPServer( String parentID );

	IHTTPServer createHTTPServer( String parentID );

	IHTTPTCPIPConnection createHTTPTCPIPConnection( String parentID );

	ISASClientConnection createSASClientConnection( String parentID );

	ITCPIPConnection createTCPIPConnection( String parentID );

	IExtendedAttribute createExtendedAttribute( String parentID );

	IExtendedAttribute createNewExtendedAttribute( String parentID );

	/**
	 * A validationType string, passed before parentID, selects the kind of operation for both
	 * variants.
	 */
	IValidationOperation createValidationOperation( String validationType, String parentID );

	IValidationOperation createNewValidationOperation( String validationType, String parentID );

	ISorting createSorting( String parentID );

	ISorting createNewSorting( String parentID );
	
	ISortColumn createNewSortColumn(String name, IColumn copyOfColumn);

	LookupMapping createLookupMapping( String parentID );

	LookupMapping createNewLookupMapping( String parentID );

	HPFMapping createHPFMapping( String parentID );

	HPFMapping createNewHPFMapping( String parentID );

	/**
	 * Accepts any metadata Root and returns the base IObject type, so the concrete kind is settled
	 * inside the implementation. MdException and RemoteException propagate to the caller.
	 */
	IObject createObjectFromOMRObject( Root omrObject ) throws java.rmi.RemoteException, MdException;

	/**
	 * Folders have only the plain variant, while directories on the next lines have both.
	 */
	IFolder createFolder( String parentID );

	IDirectory createDirectory( String parentID );

	IDirectory createNewDirectory( String parentID );

	IRowSelector createNewRowSelector( String parentID );

	IRowSelector createRowSelector( String parentID );

	IGeneratedTransformDefinition createGeneratedTransformDefinition( String parentID );

	IGeneratedTransformPort createGeneratedTransformPort( String parentID );

	IGeneratedTransformPort createNewGeneratedTransformPort( String parentID );

	IGeneratedTransformTemplate createGeneratedTransformTemplate( String parentID );

	IGeneratedTransformTemplate createNewGeneratedTransformTemplate( String parentID );

	/**
	 * Takes the parent as an IPersistableObject, the only method here typed that way, and it has
	 * no New variant.
	 */
	IUserWrittenCodeContainer createUserWrittenHelper( IPersistableObject parentID );

	/**
	 * Only the set template takes just a type and a parentID. The condition and action methods
	 * below, whether template or instance, also receive the IConditionActionSet they belong to.
	 */
	IConditionActionSet createConditionActionSetTemplate( String type, String parentID );

	ICondition createConditionInstance( String type, String parentID, IConditionActionSet parentActionSet );

	IConditionAction createConditionActionTemplate( String type, String parentID, IConditionActionSet parentActionSet );

	IConditionAction createConditionActionInstance( String type, String parentID, IConditionActionSet parentActionSet );

	/**
	 * Two overloads: one takes a type and a set named copyFrom, the other only a parentID, so it
	 * is given neither a type nor a source set.
	 */
	IConditionActionSet createNewConditionActionSetInstance( String type, String parentID, IConditionActionSet copyFrom );

	IConditionActionSet createNewConditionActionSetInstance( String parentID );

	/**
	 * The parent action set comes before copyFrom here. createNewConditionInstance instead passes
	 * its set in the parentID position and the source condition last.
	 */
	IConditionAction createNewConditionActionInstance( String parentID, IConditionActionSet parentActionSet, IConditionAction copyFrom );

	ICondition createNewConditionInstance(String type, IConditionActionSet parentID, ICondition copyOfCondition);

	IResponsibleParty createResponsibleParty(String parentID);

	/**
	 * Takes no argument at all, unlike createResponsibleParty, which needs a parentID.
	 */
	IResponsibleParty createNewResponsibleParty();

	/**
	 * The publicType string selects the kind of data object, and the declared return is the
	 * general IDataObject, so callers needing a narrower type must cast.
	 */
	IDataObject createDataObjectForPublicType( String publicType, String parentID );

	IRole createRole( String parentID );

	IRole createNewRole( String parentID );
	
	/**
	 * Takes a name rather than a parentID, like the WS and MS queue methods, and has no New
	 * variant.
	 */
	IHadoopServer createHadoopServer(String name);

}
