/*
 * Generates Informix-specific code: the constructor disables index, constraint and truncate
 * support and lowercases unquoted table names, and the index generators add nothing. Constraint
 * creation is the one real generator. createConstraints reads the table's foreign and unique key
 * lists and, when either is non-empty, emits a single PROC SQL step. That step connects, opens a
 * pass-through execute and issues one ALTER TABLE with an add-constraint clause per key: foreign
 * keys first, then primary or unique keys, separated by commas. It then closes the execute,
 * commits, disconnects and passes the SQL return code on.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.List;

/**
 * DBMS type for INFORMIX tables.
 */
public class INFORMIXType extends BaseDBMSType
{

	/**
	 * Creates an instance of INFORMIXType.
	 */
	public INFORMIXType()
	{
        setIndexSupport(false);
        setConstraintSupport(false);
    	// Unquoted names are lowercased here, whereas both DB2 types uppercase them.
    	setUnquotedTableNameAction(BaseDBMSType.UNQUOTED_ACTION_LOWERCASE);
        setTruncateSupport(false);
	}


    /**
     * This method and the next three index methods return the segment unchanged, so no index code
     * is generated for these tables.
     */
    public ICodeSegment createIndexes(ICodeSegment cs, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException {
        return cs;
    }

    public ICodeSegment createIndexes2(ICodeSegment cs, IPhysicalTable table, List altIndexList, String altTableName) throws CodegenException, BadLibraryDefinitionException {
            return cs;
    }

    public ICodeSegment dropIndexes(ICodeSegment cs, IPhysicalTable table, IIndex keepIndex) throws CodegenException, BadLibraryDefinitionException {
        return cs;
    }

    public ICodeSegment queryIndexes(ICodeSegment cs, IPhysicalTable table) throws CodegenException, BadLibraryDefinitionException {
        return cs;
    }

    public ICodeSegment createConstraints(
                                   ICodeSegment cs,
                                   IPhysicalTable table)
        throws CodegenException, BadLibraryDefinitionException {
            // Create constraints if necessary ...
        
            List foreignKeys = table.getForeignKeysList();
            List uniqueKeys = table.getKeysList();
            // Both lists must be non-null because isEmpty is called on them directly. A table with
            // neither foreign nor unique keys skips the whole PROC SQL step and adds no code.
            if (!foreignKeys.isEmpty() ||
                !uniqueKeys.isEmpty()) {
                // The table name is quoted as needed once and becomes the ALTER TABLE target.
                String tabname = table.getFullNameQuotedAsNeeded(cs, true);
                cs.addSectionComment(
                    RB.getStringResource("BaseDBMSType.CreateConstraint.msg.notrans"));
                cs.genPercentPutStatement(
                    RB.getStringResource("BaseDBMSType.CreateConstraint.note.sasmacro.notrans"));
                cs.addSourceCode("proc sql;\n");
                cs.indent();
                // The order here is required: connect, reset noprint, then open the execute block
                // with an empty alias. The closing calls after the clauses end it, commit and
                // disconnect with that same empty alias.
                genConnect(cs, table);
                cs.addSourceCode(
                    "reset noprint; \n\n");
                genExecuteBegin(cs, table, "");
                cs.addSourceCode("alter table ").
                    addSourceCode(tabname).
                    addSourceCode("\n").indent();

                /* Generate access codes for foreign keys tables */
                int size = foreignKeys.size();
                // Access-path code for every referenced table is written into the segment after
                // the ALTER TABLE header and before any clause. Each checked failure from
                // genAccessPath is rethrown as a CodegenException naming the referenced table.
                for (int i = 0; i < size; i++) {
                    IForeignKey foreignKey = (IForeignKey)foreignKeys.get(i);
                    IPhysicalTable primKeyTable = foreignKey.getTable();
                    
                    try {
                        primKeyTable.genAccessPath(cs);
                    } catch (MdException e) {
                        throw new CodegenException(e, primKeyTable);                        
                    } catch (BadLibraryDefinitionException e) {
                        throw new CodegenException(e,primKeyTable);                        
                    } catch (BadServerDefinitionException e) {
                        throw new CodegenException(e, primKeyTable);                        
                    } catch (RemoteException e) {
                        throw new CodegenException(e, primKeyTable);                        
                    } catch (ServerException e) {
                        throw new CodegenException(e, primKeyTable);
                    }
                }
                
                for (int i = 0; i < size; i++) {
                    IForeignKey key = (IForeignKey)foreignKeys.get(i);
                    // Column names in the list are quoted only when the segment's quoting is on.
                    String colList =
                        cs.makeColumnList( key.getColumnsList(),
                                                    false,
                                                    cs.getIndentString() + "   ",
                                                    false,
                                                    " ",
                                                    "",
                                                    cs.isQuoting(),
                                                    "",
                                                    false);
                    // Each clause after the first is preceded by a comma.
                    if (i > 0) cs.addSourceCode(", ");
                    cs.addSourceCode("add constraint foreign key ");
                    cs.addSourceCode("(").addSourceCode(colList).
                           addSourceCode(") references ");
                    IPhysicalTable primKeyTable = key.getTable();
                    String primKeyTableName =primKeyTable
                            .getFullNameQuotedAsNeeded(cs, true);
                    cs.addSourceCode(primKeyTableName).addSourceCode("\n");
                }

                // The counter is reused for the unique keys once the foreign-key clauses are
                // written.
                size = uniqueKeys.size();
                for (int i = 0; i < size; i++) {
                    IKey key = (IKey)uniqueKeys.get(i);
                    String colList =
                           cs.makeColumnList( key.getColumnsList(),
                                               false,
                                               cs.getIndentString() + "   ",
                                               false,
                                               " ",
                                               "",
                                               cs.isQuoting(),
                                               "",
                                               false);
                   // The first unique clause gets a leading comma only if foreign clauses were
                   // written. Two foreign keys and a primary key give FK, FK, primary key; with no
                   // foreign keys, the first unique clause starts the list without a comma.
                   if (i > 0 || !foreignKeys.isEmpty()) cs.addSourceCode(", ");
                   cs.addSourceCode("add constraint ");
                   // Keys flagged primary become primary key clauses, and every other key in the
                   // list becomes a unique clause.
                   if(key.isPrimary()) {
                       cs.addSourceCode("primary key ");
                   } else {
                       cs.addSourceCode("unique ");
                   }
                   cs.addSourceCode("(").addSourceCode(colList).addSourceCode(")\n");
                }
                // A blank line ends the ALTER TABLE text and undoes the indent added after the
                // table name, before the execute block is closed.
                cs.addSourceCode("\n").unIndent();
                genExecuteEnd(cs, table, "");
                genExecuteCommit(cs, table, "");
                genDisconnect(cs, table);
                cs.unIndent();
                cs.addSourceCode("quit;\n\n");
                // The automatic SQLRC macro variable is passed so the rc set call gets this PROC
                // SQL step's return code.
                cs.genRCSetCall("&sqlrc");
            }   // if there are foreign or unique keys
           return cs;
    }

}
