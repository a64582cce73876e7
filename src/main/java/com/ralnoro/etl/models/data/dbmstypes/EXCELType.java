/*
 * Adapts the shared DBMS code generation to Excel libraries by switching off index, constraint,
 * random-access, delete-all-rows and truncate support and overriding the matching generators. The
 * index, constraint and index-query generators hand back the code segment untouched, so they add
 * no code. Row deletion and truncation both fall back to dropping the whole table with forced
 * deletion.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;

import java.util.List;

public class EXCELType extends BaseDBMSType
{

    /**
     * Each setter turns off one capability inherited from BaseDBMSType, so this type reports no
     * indexes, constraints, random access, delete-all-rows or truncate.
     */
    public EXCELType()
    {
        setIndexSupport(false);
        setConstraintSupport(false);
        setRandomAccessSupport(false);
        setDeleteAllRowsSupport(false);
        setTruncateSupport(false); 
    }

    public String getDBNULL(ICodeSegment cs, IPhysicalTable table){
        return "";
    }
         
    /**
     * Like the other index and constraint methods here, this returns the segment without adding
     * anything, in line with the support flags cleared in the constructor.
     */
    public ICodeSegment createIndexes(ICodeSegment cs, IPhysicalTable table)
        throws CodegenException,
               BadLibraryDefinitionException
    {
        return cs;
    }

    public ICodeSegment createIndexes2(ICodeSegment cs, IPhysicalTable table,
            List altIndexList,
            String altTableName)
        throws CodegenException,
               BadLibraryDefinitionException
    {
        return cs;
    }

    public ICodeSegment dropIndexes(ICodeSegment cs, IPhysicalTable table,
          IIndex keepIndex)
          throws CodegenException, 
                 BadLibraryDefinitionException {
        return cs;
    }

    public ICodeSegment queryIndexes(ICodeSegment cs, IPhysicalTable table)
          throws CodegenException, 
                 BadLibraryDefinitionException {
        return cs;
    }
      
    /**
     * The useTruncate flag is ignored, and the table is dropped with forceDelete set to true, so
     * after this code runs the table is gone rather than empty.
     */
    public ICodeSegment deleteAllRows(ICodeSegment cs, IPhysicalTable table,
          boolean useTruncate)
          throws CodegenException, 
                 BadLibraryDefinitionException, RemoteException, MdException, BadServerDefinitionException, ServerException {
        return drop(cs, table, true);
    }

    /**
     * Truncation gets the same drop fallback as deleteAllRows.
     */
    public ICodeSegment truncate(ICodeSegment cs, IPhysicalTable table)
          throws CodegenException, 
                 BadLibraryDefinitionException, RemoteException, MdException, BadServerDefinitionException, ServerException {
        return drop(cs, table, true);
    }

    public ICodeSegment createConstraints(ICodeSegment cs, IPhysicalTable table)
          throws CodegenException {
        return cs;
    }

}
