/*
 * Checks the library contents step, which lists library members by querying dictionary.tables.
 * With no input library the query has no where clause. Adding the library adds its libname
 * statement, member column attributes and a where on the upper-cased libref, and a row selector
 * expression is joined to that where with "and". Removing the output table suppresses the query,
 * and a save and reload keeps the library, the expression and one target.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.job.transforms.splitter.BaseRowSelector;

class LibraryContentsTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void listsTheMembersOfTheLibraryThatTheSelectorKeeps() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "sales", "BASE");
        LibraryContentsTransformModel lc = (LibraryContentsTransformModel) s.transform( LibraryContentsTransformModel.getTransformTypeID());
        // After the default settings the step has an output table, which the test takes from
        // getDataTargets further down.
        lc.addDefaultSettings();

        // no library chosen yet: the members of every library
        String code = s.code();
        assertTrue( code.contains( "from dictionary.tables\n   ;"), code);
        assertFalse( code.contains( "where libname"), code);

        lc.addDataSource( lib);
        code = s.code();
        assertTrue( code.contains( "libname sales BASE;"), code);
        assertTrue( code.contains( "memname length = 32 label = 'Member name',"), code);
        // The libref "sales" is compared against the dictionary in upper case, as "SALES".
        assertTrue( code.contains( "from dictionary.tables\n      where libname = \"SALES\"\n"), code);

        ((BaseRowSelector) lc.getRowSelector()).createNewTextExpression().setText( "memtype = 'DATA'", new IObject[ 0]);
        code = s.code();
        assertTrue( code.contains( "where libname = \"SALES\" and memtype = 'DATA'\n"), code);

        // without its output table the step is not written
        IDataObject target = lc.getDataTargets()[ 0];
        lc.removeDataTarget( target);
        code = s.code();
        assertTrue( code.contains( "/* The transformation has no target.  */"), code);
        assertFalse( code.contains( "dictionary.tables"), code);
        // A new work table is added back before the save, so the reloaded step is expected to have
        // exactly one target.
        lc.addNewWorkTable();

        LibraryContentsTransformModel back = (LibraryContentsTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "sales", back.getInputLibrary().getLibref());
        assertEquals( "memtype = 'DATA'", back.getRowSelector().getExpression().getText( s.server, false));
        assertEquals( 1, back.getDataTargets().length);
    }
}
