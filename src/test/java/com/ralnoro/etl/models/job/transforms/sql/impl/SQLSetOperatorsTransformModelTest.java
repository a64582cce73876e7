/*
 * Builds a set-operator transform whose sources are added one at a time, checks the generated
 * union and except queries, and checks that the operators survive a save and reload. Each source
 * after the first adds a SetOperator that joins the previous query to a new one, and the two
 * operators share the query between them. The tests change each operator's type, its duplicates
 * and match-by-name flags and its parentheses, then compare the code before and after the reload.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;

class SQLSetOperatorsTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void combinesTheQueriesOfItsSources() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable east = s.table( lib, "EAST", "ID", "NAME:20");
        IPhysicalTable west = s.table( lib, "WEST", "ID", "NAME:20");
        IPhysicalTable north = s.table( lib, "NORTH", "ID", "NAME:20");
        IPhysicalTable all = s.table( lib, "ALLCUST", "ID", "NAME:20");
        SQLSetOperatorsTransformModel setop = (SQLSetOperatorsTransformModel) s.transform( SQLSetOperatorsTransformModel.getTransformTypeID());
        // The target is attached before any source, so the first generated code already has the
        // create table statement.
        setop.addDataTarget( all);
        setop.addDataSource( east);
        // one query, its columns not mapped yet: the target's columns are missing values
        String code = s.code();
        assertTrue( code.contains( "create table stage.ALLCUST as"), code);
        assertTrue( code.contains( "      . as ID,\n      ' ' as NAME\n   from\n      stage.EAST\n   ;"), code);
        assertFalse( code.contains( "union"), code);

        setop.addDataSource( west);
        setop.addDataSource( north);
        setop.mapColumns();
        // Three sources give two operators, one between each pair of neighbouring queries.
        assertEquals( 2, setop.getSetOperatorObjects().length);
        code = s.code();
        // The default operator is written as "union all", and each later query gets its own select
        // with columns qualified by its table.
        assertTrue( code.contains( "      EAST.ID as ID,\n      EAST.NAME as NAME\n   from\n      stage.EAST\n   union all  \n"
            + "   select\n      WEST.ID as ID,"), code);
        assertTrue( code.contains( "   union all  \n   select\n      NORTH.ID as ID,"), code);

        SetOperator first = (SetOperator) setop.getSetOperatorObjects()[ 0];
        SetOperator second = (SetOperator) setop.getSetOperatorObjects()[ 1];
        // Turning off duplicates drops "all" from the first operator and leaves plain "union".
        first.setIncludeDuplicates( false);
        second.setType( "Except");
        // Except with match-by-name is written as "except corr all", and the generator puts a
        // comment line before it; duplicates are still on, hence "all".
        second.setMatchColumnsByName( true);
        code = s.code();
        assertTrue( code.contains( "      stage.EAST\n   union  \n   select"), code);
        assertTrue( code.contains( "      stage.WEST\n   /* Rows of the first query that are not in the second  */ \n   except corr all  \n"), code);

        SQLSetOperatorsTransformModel back = (SQLSetOperatorsTransformModel) s.saveAndLoad()[ 0];
        assertEquals( 2, back.getSetOperatorObjects().length);
        SetOperator backFirst = (SetOperator) back.getSetOperatorObjects()[ 0];
        SetOperator backSecond = (SetOperator) back.getSetOperatorObjects()[ 1];
        assertEquals( "Union", backFirst.getType());
        assertFalse( backFirst.useIncludeDuplicates());
        assertEquals( "Except", backSecond.getType());
        assertTrue( backSecond.useIncludeDuplicates() && backSecond.useMatchColumnsByName());
        // The operators are chained through one shared query object, and the reload keeps that
        // sharing.
        assertSame( backFirst.getSecondQuery(), backSecond.getFirstQuery());
        // The second operator's second query reads from NORTH, the last source added.
        assertEquals( north.getID(), ((SourceTable) ((BaseQuery) backSecond.getSecondQuery()).getSourcesInFrom()[ 0]).getAliasedTable().getID());
        assertTrue( back.getReasonsIncomplete().isEmpty(), back.getReasonsIncomplete().toString());
        code = back.getJob().getCompleteCode( new com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        assertTrue( code.contains( "   except corr all  \n   select\n      NORTH.ID as ID,"), code);
    }

    @Test
    void keepsTheParenthesesOfASetOperatorWhenTheJobIsSavedAndLoaded() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");
        SQLSetOperatorsTransformModel setop = (SQLSetOperatorsTransformModel) s.transform( SQLSetOperatorsTransformModel.getTransformTypeID());
        setop.addDataTarget( s.table( lib, "ALLCUST", "ID"));
        setop.addDataSource( s.table( lib, "EAST", "ID"));
        setop.addDataSource( s.table( lib, "WEST", "ID"));
        setop.mapColumns();
        ((SetOperator) setop.getSetOperatorObjects()[ 0]).setHasParenthesis( true);
        String query = "   (select\n      EAST.ID as ID\n   from\n      stage.EAST\n   union all  \n"
            + "   select\n      WEST.ID as ID\n   from\n      stage.WEST\n   );";
        String code = s.code();
        assertTrue( code.contains( query), code);

        SQLSetOperatorsTransformModel back = (SQLSetOperatorsTransformModel) s.saveAndLoad()[ 0];
        assertTrue( ((SetOperator) back.getSetOperatorObjects()[ 0]).hasParenthesis());
        code = back.getJob().getCompleteCode( new com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        assertTrue( code.contains( query), code);
    }
}
