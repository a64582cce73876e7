/*
 * Defines a user-written transform in the test itself: a prompt file with one option, source code
 * that uses macro variables, and a template with a required source, an optional source and a
 * target. It saves the definition to the repository and registers it as a prototype. A generated
 * step built on it first reports its missing target. It then emits, in order, the macro variables
 * for its tables, columns and option before the user's code. Changing the option value changes the
 * code. After a save and reload, the step must keep the definition, the tables, the optional port
 * and the option value.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.impl.BaseGeneratedTransformDefinition;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.etl.models.prompts.impl.PromptUtils;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;

class GeneratedTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void runsTheDefinitionsCodeWithItsTablesAndOptions() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "mart", "BASE");
        IPhysicalTable sales = s.table( lib, "SALES", "REGION:10", "AMOUNT");
        IPhysicalTable summary = s.table( lib, "SUMMARY", "REGION:10", "AMOUNT");

        // a user-written transform definition with one option, one source and one target port
        File prompts = new File( dir, "summary.xml");
        // The prompt file declares one option, STATS, with default MEAN; the generated code turns
        // it into "%let STATS = %nrquote(MEAN);".
        Files.write( prompts.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PromptGroup name=\"Summary\">\n"
            + " <PromptGroup name=\"Options\" label=\"Options\">\n  <Prompt name=\"STATS\" label=\"Statistics:\" default=\"MEAN\"/>\n"
            + " </PromptGroup>\n</PromptGroup>\n").getBytes( StandardCharsets.UTF_8));
        BaseGeneratedTransformDefinition def = (BaseGeneratedTransformDefinition) s.factory.createGeneratedTransformDefinition( s.model.createIDForNewObject( s.job.getID()));
        def.setTransformClass( "0A1B2C3D-1111-2222-3333-444455556666");
        def.setName( "Summary");
        // The code relies on &_INPUT, &_OUTPUT and &STATS, which the step defines as macro
        // variables ahead of it.
        def.setSourceCode( "proc summary data=&_INPUT; var AMOUNT; output out=&_OUTPUT &STATS=; run;");
        def.setPromptGroup( PromptUtils.getPromptGroupFromFile( prompts.toURI().toURL()));
        IGeneratedTransformPort in = s.factory.createNewGeneratedTransformPort( def.getTemplate().getID());
        in.setName( "Source");
        IGeneratedTransformPort out = s.factory.createNewGeneratedTransformPort( def.getTemplate().getID());
        out.setName( "Target");
        // The ports are added in this order, so Source comes before Lookup; the reload check reads
        // the optional Lookup at index 1.
        def.getTemplate().addSourcePort( in);
        // a second source the user may leave out
        IGeneratedTransformPort lookup = s.factory.createNewGeneratedTransformPort( def.getTemplate().getID());
        lookup.setName( "Lookup");
        lookup.setOptional( true);
        def.getTemplate().addSourcePort( lookup);
        def.getTemplate().addTargetPort( out);
        // A minimum of 1 target is what makes the step without a target print a message instead of
        // the user's code.
        def.getTemplate().setTargetMinimum( 1);
        // The definition is saved before the step refers to it, so the reload can find it by ID.
        s.model.saveToOMR( def, s.mdFactory);
        // registered as a prototype of transformation steps, as the repository holds definitions
        MdObjectStore store = s.mdFactory.createObjectStore();
        ((Prototype) s.mdFactory.createComplexMetadataObject( store, "", "Prototype", def.getID())).setMetadataType( "TransformationStep2");
        store.updatedMetadataAll();

        GeneratedTransformModel gt = (GeneratedTransformModel) s.transform( GeneratedTransformModel.getTransformTypeID());
        gt.setTransformDefinition( def);
        // true asks the template for a free source port, and false, below, for a free target port.
        gt.addDataSource( gt.getTemplate().getNextAvailablePort( true), sales);
        // no output table yet: the step says so instead of running the code
        String code = s.code();
        assertTrue( code.contains( "/* The transformation needs at least 1 target table.  */"), code);
        assertFalse( code.contains( "proc summary"), code);

        gt.addDataTarget( gt.getTemplate().getNextAvailablePort( false), summary);
        code = s.code();
        // The parts must appear in this order: header, input count and names, output, option, kept
        // columns, the user's code, and finally the return-code check.
        assertInOrder( code, "* Transform:       Summary", "%let _INPUT_count = 1;", "%let _INPUT = mart.SALES;",
            "%let _INPUT_lib = mart;", "%let _INPUT_tbl = SALES;", "%let _OUTPUT = mart.SUMMARY;", "%let STATS = %nrquote(MEAN);",
            "%let _keep = REGION AMOUNT;", "proc summary data=&_INPUT; var AMOUNT; output out=&_OUTPUT &STATS=; run;",
            "%rcSet(&syserr);");

        // Changing the STATS prompt value alone is enough for the next code to read SUM instead of
        // MEAN.
        IPromptDefinitionValue[] values = gt.getOptionModel().getPromptDefinitionValues();
        for (int i = 0; i < values.length; i++)
            if ("STATS".equals( values[ i].getName()))
                values[ i].setValue( "SUM");
        code = s.code();
        assertTrue( code.contains( "%let STATS = %nrquote(SUM);"), code);

        // its optional input added, left without a table: it comes back optional
        gt.addInput();
        GeneratedTransformModel back = (GeneratedTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "Summary", back.getTransformDefinition().getName());
        assertEquals( "mart.SUMMARY", ((IPhysicalTable) back.getDataTargets()[ 0]).getFullNameQuotedAsNeeded( s.server, false, false));
        assertEquals( 1, back.getDataSources().length);
        assertTrue( back.getTemplate().getSourcePorts()[ 1].isOptional());
        IPromptDefinitionValue[] valuesBack = back.getOptionModel().getPromptDefinitionValues();
        boolean found = false;
        for (int i = 0; i < valuesBack.length; i++)
            found |= "STATS".equals( valuesBack[ i].getName()) && "SUM".equals( String.valueOf( valuesBack[ i].getValue()));
        assertTrue( found);
    }

    /**
     * Each search starts just past the end of the previous match, so every part must come after
     * the one before it. For "a b a", the parts "b","a" pass, but "b","b" fail because the second
     * search starts after the only b.
     */
    private static void assertInOrder( String code, String... parts)
    {
        int at = 0;
        for (int i = 0; i < parts.length; i++)
        {
            int found = code.indexOf( parts[ i], at);
            assertTrue( found >= 0, "missing or out of order: " + parts[ i] + "\n" + code);
            at = found + parts[ i].length();
        }
    }
}
