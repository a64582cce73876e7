package com.ralnoro.wadmin.transforms.sql.merge.model;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.SQLSVRType;
import com.ralnoro.etl.models.data.dbmstypes.TERADATAType;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLTextExpression;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.wadmin.transforms.sql.merge.SQLMergeTransformModel;

import java.rmi.RemoteException;

/**
 * Text expression for merge clauses that decides whether a column is written qualified by its
 * table or bare, with optional short names for target columns on Teradata and SQL Server.
 */
public class MergeTextExpression extends SQLTextExpression {
    /**
     * Metadata option name under which the short-name flag is stored.
     */
    private static final String USE_SHORT_NAME = "UseShortName";

    private IQuery m_query;
    private SQLMergeTransformModel m_merge;
    private boolean m_bShortName;

    public MergeTextExpression(String sID, IModel model, IQuery query, SQLMergeTransformModel merge, boolean bShortName) {
        super(sID, model, query);
        m_query = query;
        m_merge = merge;
        m_bShortName = bShortName;
    }

    /**
     * Load the expression from the OMR.
     *
     * @param omr the metadata adapter
     * @throws RemoteException
     * @throws MdException
     */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException 
    {
        super.loadFromOMR(omr);
        // The stored option replaces the value given to the constructor; a missing option reads as
        // false.
        m_bShortName = loadBooleanOptionFromOMR(omr, USE_SHORT_NAME, false);        
    }    

    /**
     * Save this expression to the OMR.
     *
     * @param omr the metadata adapter
     * @throws RemoteException
     * @throws MdException
     */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException 
    {
        // Unchanged expressions are not saved. The changed flag is cleared only after both saves
        // succeed, so an exception leaves the expression marked changed.
        if (!isChanged())
            return;
        super.saveToOMR(omr);
        saveBooleanOptionToOMR(omr, USE_SHORT_NAME, m_bShortName);
        setChanged(false);
    }

    /**
     * Get the text that should be substituted into the expression string.
     * @param currentServer the server - may be null if
     *  has already been determined to be a physical table
     * @param object the column or table that needs substitution
     * @param useQuotes whether or not quotes should be used in results
     * @param usePassthru the passthru flag, used to determine
     * if passthru logic should be used for the syntax
     * @return the substitution text.
     */
    protected String getSubstitutionText( IServer currentServer, Object object,
    		                           boolean useQuotes,  boolean usePassthru )
    {

       // Stays empty for null and for objects that are neither columns nor physical or external
       // tables.
       String retval = "";
       if ( object != null )
       {
          if (object instanceof IColumn)
          {
             IColumn col = (IColumn)object;
             if ( isUseSQLSyntax() )
             {
                if (col instanceof IAliasColumn)
                  retval = ((IAliasColumn)col).getFullColumnName(useQuotes, usePassthru, null);
                else
                {
                   ITable table = col.getTable();

                   IDataObject tblTarget = m_merge.getDataTarget();

                   // The bare name is used when the column belongs to the query's target table, or
                   // when short names are on and its table is the merge data target and is a
                   // physical Teradata or SQL Server table. Every other column is qualified.
                   if ((m_query.getTargetTable() != table) &&
                   	   ((!m_bShortName) || (table != tblTarget) || !(table instanceof IPhysicalTable) ||
                   		 !( ( (((IPhysicalTable) table).getDBMSType() instanceof TERADATAType) ) ||  ( (((IPhysicalTable) table).getDBMSType() instanceof SQLSVRType) ) )))
                      retval = col.getFullColumnName(useQuotes, usePassthru);
                   else
                      retval = col.getColumnName(useQuotes, usePassthru);
                }
             }
             else
                retval = col.getColumnName(useQuotes, usePassthru);
          }
          else if (object instanceof ITable)
          {
             ITable table = (ITable)object;
             if (table instanceof IPhysicalTable)
             {
                if ( isUseSQLSyntax() )
                {
                   // On a bad library definition the error is logged and an empty string is
                   // returned.
                   try
                   {
                      retval = table.getFullNameQuotedAsNeeded(currentServer, useQuotes, usePassthru);
                   }
                   catch (BadLibraryDefinitionException e)
                   {
                      ModelLogger.getDefaultLogger().error("BadlibraryDefinitionException", e);
                   }
                }
                else
                   retval = ((IPhysicalTable)table).getTableName(useQuotes, usePassthru);
             }
             else if (table instanceof IExternalTable)
             {
                // With quotes the name becomes a SAS name literal, e.g. sales gives "sales"n.
                String extName = table.getName();
                if (!useQuotes)
                  retval = extName;
                else
                  retval = "\"" + extName + "\"n";
             }
          }
       }
       return retval;
    }

}
