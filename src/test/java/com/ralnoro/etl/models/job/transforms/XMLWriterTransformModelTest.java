/*
 * Checks the XML writer step. The XML library gets its libname, SYSLAST is captured into
 * etls_lastTable, and an etls_xmlwriter macro copies that table into the target with a data step.
 * The option model reflects settings changed on the step after the model was built. Extra XML
 * options go into the target's data set options, and a target column that the source lacks is set
 * to blank. A reload keeps the options and the target, and a second input makes generation throw.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;

class XMLWriterTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void writesATableThroughAnXmlLibrary() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IPhysicalTable cust = s.table( s.library( "stage", "BASE"), "CUST", "CUSTID:10", "AMOUNT");
        ILibrary xml = s.library( "xmlout", "XML");
        IPhysicalTable doc = s.table( xml, "CUSTXML", "CUSTID:10", "AMOUNT");
        XMLWriterTransformModel writer = (XMLWriterTransformModel) s.transform( XMLWriterTransformModel.getTransformTypeID());
        writer.addDataSource( cust);
        writer.addDataTarget( doc);
        writer.mapColumns();

        String code = s.code();
        assertTrue( code.contains( "libname xmlout XML;"), code);
        assertTrue( code.contains( "%let etls_lastTable = &SYSLAST; \n"), code);
        assertTrue( code.contains( "%macro etls_xmlwriter;"), code);
        // With no extra XML options the target's option parentheses stay empty.
        assertTrue( code.contains( "data xmlout.CUSTXML(   ) ;\n      set &etls_lastTable.(&etls_tableOptions);\n   run;"), code);

        // a setting changed on the model shows in its options
        writer.getOptionModel();
        writer.setSYSLASTVariableGenerationEnabled( false);
        writer.setAppendForceEnabled( false);
        // Each switched-off setting reads "NO" under its option name.
        assertEquals( "NO", writer.getOptionModel().getOptionValue( "SYSLAST"));
        assertEquals( "NO", writer.getOptionModel().getOptionValue( "APPENDFORCE"));

        // the XML options go on the target; a target column the source lacks: mapped first
        writer.setAdditionalXMLOptions( "xmltype=generic");
        IPhysicalTable wide = s.table( xml, "CUSTWIDE", "CUSTID:10", "AMOUNT", "REGION:8");
        // The new target replaces doc, and the columns are mapped again for it.
        writer.replaceTargetTable( doc, wide, (Integer[]) null);
        writer.mapColumns();
        code = s.code();
        assertTrue( code.contains( "data xmlout.CUSTWIDE(  xmltype=generic ) ;"), code);
        // No source column feeds REGION, so it is assigned a blank.
        assertTrue( code.contains( "REGION = ' ';"), code);

        XMLWriterTransformModel back = (XMLWriterTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "xmltype=generic", back.getAdditionalXMLOptions());
        assertEquals( "CUSTWIDE", back.getTargetTables()[ 0].getName());

        // a second input is refused
        writer.addDataSource( s.table( s.library( "more", "BASE"), "CUST2", "CUSTID:10"));
        // Any Exception is accepted, so the check rests on the message; String.valueOf guards
        // against a null message.
        Exception ex = assertThrows( Exception.class, () -> s.code());
        assertTrue( String.valueOf( ex.getMessage()).contains( "only one input"), String.valueOf( ex));
    }
}
