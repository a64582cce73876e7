/*
 * Netezza DBMS type built on the ODBC "other" type. Its constructor turns off index, constraint
 * and truncate support, and its index, constraint and index-query generators hand back the code
 * segment unchanged, so no such code is emitted. Table deletion delegates to the inherited
 * genTableProcDelete helper. The ID and name methods return the Netezza constants. For table
 * options it overrides the addODBCModel hook to put a Netezza prompt model, read from an XML
 * template, into the collection.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModel;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NETEZZAType extends ODBCOTHERType
{
  public NETEZZAType()
  {
  	// These three flags match the no-op generators below: index, constraint and truncate support
  	// are all off.
  	setIndexSupport(false);
  	setConstraintSupport(false);
  	setTruncateSupport(false);
  }

  public ICodeSegment genTableDelete(ICodeSegment codeSegment,
          boolean isView,
          String tableName,
          String passwordOptions) throws BadLibraryDefinitionException,
                                         CodegenException, RemoteException,
                                         ServerException, MdException,
                                         BadServerDefinitionException {


   // isView and passwordOptions pass straight through, so tables and views take the same helper
   // path.
   return genTableProcDelete(codeSegment,
                      isView,
                      tableName,
                      passwordOptions);
}

  public int getDBMSTypeID()
  {
    return NETEZZA_DBMS_TYPE;
  }

  public String getDBMSTypeName()
  {
    return NETEZZA_DBMS_TYPE_NAME;
  }

 /**
  * Returns a table option model for NETEZZA.
  *
  * @return psecial neteaza model.
  * @throws IOException
  * @throws ParserConfigurationException
  * @throws SAXException
  * @throws FileNotFoundException
  * @throws RemoteException
  * @throws MdException
  * @throws ServerConnectionException
  * @throws ServiceException
  */
 protected PhysicalTablePromptModel createODBCTableOptionModel(IModel model,IObject table)
     throws IOException, ParserConfigurationException, SAXException,
            FileNotFoundException, RemoteException, MdException,
            ServerConnectionException, ServiceException
 {
   // A new model is built on every call, so no prompt state is shared between tables.
   PhysicalTablePromptModel optionModel = new PhysicalTablePromptModel(model,
     table);
   // getClass() resolves the relative "res/" path against the runtime class's package, so a
   // subclass in another package would look for the template beside itself.
   optionModel.setPromptGroup(optionModel.createPromptGroup(getClass().getResource("res/Options_NetezzaTable_Template.xml")));
   optionModel.setUsePropertySet(false);
   optionModel.setSetRole("");
   return optionModel;
 }

 @Override
 protected void addODBCModel(
     PhysicalTablePromptModelCollection collection, IModel model, IObject table)
     throws IOException, ParserConfigurationException, SAXException,
     FileNotFoundException, RemoteException, MdException,
     ServerConnectionException, ServiceException {
   // The key "table_options_netza" is used exactly as spelled; any code that looks this model up
   // by key must use the same string.
   collection.addModel(createODBCTableOptionModel(model,table), "table_options_netza", RB.getStringResource("NETEZZAType.Options.title.txt"));
 }


  /**
   * Each generator from here on returns its input segment with nothing added, so callers that
   * chain on the result see no index or constraint statements and no index query.
   */
  public ICodeSegment createIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {
    return codeSegment;
  }

  public ICodeSegment createIndexes2(ICodeSegment codeSegment, IPhysicalTable table,List keyCols,String indexPrefix) throws CodegenException, BadLibraryDefinitionException
  {
    return codeSegment;
  }


  public ICodeSegment dropIndexes(ICodeSegment codeSegment, IPhysicalTable table,IIndex keepIndex) throws CodegenException, BadLibraryDefinitionException
  {
    return codeSegment;
  }

  public ICodeSegment queryIndexes(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {
    return codeSegment;
  }

  public ICodeSegment createConstraints(ICodeSegment codeSegment, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException
  {
    return codeSegment;
  }

} // NETEZZAType class
