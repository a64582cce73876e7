/*
 * Builds a join transform in a repository under a temporary directory through ModelTestSupport,
 * generates its code, then saves and reloads the job and checks it again. The first test puts two
 * aliased sources on the join's ports, leaves the ON condition empty and then sets it, adds a
 * WHERE and an ORDER BY, and switches the join type. It then checks that the reloaded model keeps
 * each setting and generates the same step from "proc sql;" onward. The second test saves twice
 * and checks that the sort column's property set in the repository file is rewritten, not
 * duplicated.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import static com.ralnoro.etl.models.ModelTestSupport.col;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.job.impl.AbstractBooleanExpressionContainer;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;

class SQLJoinTransformModelTest
{
    /**
     * JUnit gives each test a fresh directory, so every test starts with an empty repository; the
     * second test reads test.repos back from it.
     */
    @TempDir
    File dir;

    @Test
    void joinsTwoTablesConnectedToItsPorts() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable cust = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20");
        IPhysicalTable ord = s.table( lib, "ORDERS", "ORDERID", "CUSTID:10", "AMOUNT");
        IPhysicalTable tgt = s.table( lib, "CUST_ORDERS", "CUSTID:10", "CITY:20", "ORDERID", "AMOUNT");
        SQLJoinTransformModel sj = (SQLJoinTransformModel) s.transform( SQLJoinTransformModel.getTransformTypeID());
        // a new join has two open ports, one on each side of an inner join
        sj.addDefaultSettings();
        // addDefaultSettings alone gives the join its two port descriptions; the first one is the
        // left side.
        assertEquals( 2, sj.getPortDescriptions().length);
        assertEquals( "Left", sj.getPortDescriptions()[ 0].getJoinSide());
        sj.addDataSource( cust);
        // The aliases c and o are the names the select list, the ON expression and the WHERE
        // expression refer to, as in "c.CITY as CITY".
        sj.addAliasedDataSource( 1, cust, "c");
        sj.addDataSource( ord);
        sj.addAliasedDataSource( 2, ord, "o");
        // Swaps the transform's first target for CUST_ORDERS before mapColumns runs, so its four
        // columns are the ones mapped; the reload later expects exactly four mappings.
        sj.replaceTargetTable( (ITable) sj.getDataTargets()[ 0], tgt, null, new Integer[] { new Integer( 0) });
        sj.mapColumns();
        // The join is the query's FROM source; later changes to it show up because each s.code()
        // call generates the code again.
        Join join = (Join) sj.getQuery().getSourceOfFrom();

        // no ON condition yet
        String code = s.code();
        // With no ON expression the generator writes only a note and no proc sql step.
        assertTrue( code.contains( "/* The condition has no expression.  */"), code);
        assertFalse( code.contains( "proc sql;"), code);

        // The expression text is used only once user-written code is switched on.
        join.setUseUserWrittenCode( true);
        join.setUserWrittenExpression( "c.CUSTID = o.CUSTID");
        code = s.code();
        assertTrue( code.contains( "create table stage.CUST_ORDERS as"), code);
        assertTrue( code.contains( "c.CITY as CITY,"), code);
        assertTrue( code.contains( "o.AMOUNT as AMOUNT"), code);
        // (?s) lets .* cross line breaks, and \s+ accepts any indentation or line breaks between
        // the tables, the join keyword and the condition.
        assertTrue( code.matches( "(?s).*stage\\.CUSTOMERS as c\\s+inner join\\s+stage\\.ORDERS as o\\s+on\\s+c\\.CUSTID = o\\.CUSTID.*"), code);
        // Every target column is mapped after mapColumns, so no warning about unmapped columns
        // appears.
        assertFalse( code.contains( "are not mapped"), code);

        // rows selected and ordered
        AbstractBooleanExpressionContainer where = (AbstractBooleanExpressionContainer) sj.getQuery().addClause( ClauseType.WHERE);
        where.setUseUserWrittenCode( true);
        where.setUserWrittenExpression( "o.AMOUNT > 100");
        // The sort column comes from the target table, so it is written unqualified as "order by
        // CUSTID".
        IOrderBy orderBy = (IOrderBy) sj.getQuery().addClause( ClauseType.ORDERBY);
        orderBy.addSortColumn( 0, orderBy.createSortColumn( col( tgt, "CUSTID")));
        code = s.code();
        // The clauses must follow in the order ON, WHERE, ORDER BY, and the statement ends with
        // the semicolon after the sort column.
        assertTrue( code.matches( "(?s).*on\\s+c\\.CUSTID = o\\.CUSTID\\s+where\\s+o\\.AMOUNT > 100\\s+order by\\s+CUSTID;.*"), code);

        join.setJoinType( "Left");
        code = s.code();
        assertTrue( code.matches( "(?s).*stage\\.CUSTOMERS as c\\s+left join\\s+stage\\.ORDERS as o.*"), code);

        // saveAndLoad writes the job and reads it back; element 0 is the reloaded join transform.
        SQLJoinTransformModel back = (SQLJoinTransformModel) s.saveAndLoad()[ 0];
        Join joinBack = (Join) back.getQuery().getSourceOfFrom();
        assertEquals( "Left", joinBack.getJoinType());
        assertEquals( 4, back.getMappings().length);
        assertEquals( 2, back.getPortDescriptions().length);
        assertEquals( "o.AMOUNT > 100", ((AbstractBooleanExpressionContainer) back.getQuery().getWhere()).getUserWrittenCode().getCode());
        assertEquals( 1, back.getQuery().getOrderBy().getSortColumns().length);
        // the same join, where clause and order as before the save
        String codeBack = back.getJob().getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        // Only the text from "proc sql;" on is compared, so anything generated before the step may
        // differ after the reload.
        assertTrue( codeBack.contains( code.substring( code.indexOf( "proc sql;"))), codeBack);
    }

    @Test
    void keepsOnePropertySetPerSortColumnWhenSavedTwice() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable cust = s.table( lib, "CUSTOMERS", "CUSTID:10", "CITY:20");
        IPhysicalTable tgt = s.table( lib, "CUST_SORTED", "CUSTID:10", "CITY:20");
        SQLJoinTransformModel sj = (SQLJoinTransformModel) s.transform( SQLJoinTransformModel.getTransformTypeID());
        sj.addDefaultSettings();
        sj.addDataSource( cust);
        sj.replaceTargetTable( (ITable) sj.getDataTargets()[ 0], tgt, null, new Integer[] { new Integer( 0) });
        sj.mapColumns();
        IOrderBy orderBy = (IOrderBy) sj.getQuery().addClause( ClauseType.ORDERBY);
        orderBy.addSortColumn( 0, orderBy.createSortColumn( col( tgt, "CUSTID")));
        // The first save; the orderBy object kept here still belongs to the in-memory model that
        // the next save writes.
        s.saveAndLoad();
        // the order is changed and the job saved again: its ORDER BY set is rewritten, not added
        orderBy.getSortColumns()[ 0].setDirection( "descending");
        SQLJoinTransformModel back = (SQLJoinTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "descending", back.getQuery().getOrderBy().getSortColumns()[ 0].getDirection());
        String repos = new String( Files.readAllBytes( new File( dir, "test.repos").toPath()), StandardCharsets.UTF_8);
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
        // of occurrences even when the marker ends the file: "a M b M" gives 3 pieces, which is 2
        // occurrences.
        assertEquals( 1, repos.split( "attr\tSetRole\tColumnProperties\n", -1).length - 1, repos);
        assertEquals( 1, repos.split( "attr\tPropertyRole\tSortOrder\n", -1).length - 1, repos);
    }
}
