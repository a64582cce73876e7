/*
 * Checks the business rule step against a repository, copied from a test resource, that holds a
 * rule flow. The step takes its ports from the chosen flow's default version: one source port, a
 * mapping table target and named output targets, with source columns mapped by name to the flow's
 * input terms. The generated code embeds the flow XML as datalines, fills the mapping table with
 * inserts for input, output and rules-fired columns, calls the flow macro and writes a header
 * naming the flow. Further tests check that a column mapped to two terms, and the fileref
 * settings, survive a save and reload.
 */
package com.ralnoro.etl.models.job.transforms.businessrules;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlow;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlowColumn;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.transforms.businessrules.mapping.IBusinessRuleMapping;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.Workspace;

class BusinessRuleTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void runsTheRuleFlowOnTheSourceIntoItsOutputs() throws Exception
    {
        // The repository file is copied into the temporary directory before the support object
        // opens it.
        ModelTestSupport s = ruleFlowRepository();
        IBusinessRuleFlow flow = ruleFlow( s);

        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        // These columns (table, column, termid, type, datasetid, column_properties) are the ones
        // the insert rows below fill in that order.
        IPhysicalTable map = s.table( lib, "BRMAP", "table:100", "column:100", "termid:100", "type:100", "datasetid:100",
            "column_properties:400");
        IPhysicalTable segments = s.table( lib, "SEGMENTS", "CUSTID:10", "SEGMENT:20");
        BusinessRuleTransformModel br = (BusinessRuleTransformModel) s.transform( BusinessRuleTransformModel.getTransformTypeID());
        // no rule flow chosen yet
        String code = s.code();
        assertTrue( code.contains( "/* No business rule flow is selected.  */"), code);
        assertFalse( code.contains( "%brs_decision_flow"), code);

        // the flow's default version gives the ports: its input, its outputs and the mapping table
        br.setBusinessRule( flow);
        // Choosing the flow takes its default version, 1.1 of its two versions.
        assertEquals( "1.1", br.getBusinessRuleVersion().toString());
        // The flow has its input at the first source port; the targets are found by their partner
        // names.
        br.addDataSource( (ITransformPort) br.getSourcePorts().get( 0), src);
        br.addDataTarget( (ITransformPort) br.findPortByPartnerName( BusinessRuleTransformModel.PORT_NAME_MAPPING_TABLE, br.getTargetPorts()), map);
        br.addDataTarget( (ITransformPort) br.findPortByPartnerName( "OUTPUT", br.getTargetPorts()), segments);
        // the source's columns are mapped to the input's terms by name
        assertEquals( 2, br.getBusinessRuleMappings().length);
        code = s.code();
        assertTrue( code.contains( "datalines4;\n<RuleFlow name=\"Customer segments\" version=\"1.1\">\n  <Rule name=\"Big\">AMOUNT &gt; 500</Rule>"), code);
        assertTrue( code.contains( "%macro etls_businessRuleFlow;"), code);
        assertTrue( code.contains( "%let OUTPUTOUTPUT = stage.SEGMENTS;"), code);
        assertTrue( code.contains( "insert into stage.BRMAP"), code);
        // Read against the table's columns: table stage.CUSTOMERS, column AMOUNT, term AMOUNT,
        // type input, dataset IN.
        assertTrue( code.contains( "('stage.CUSTOMERS','AMOUNT','AMOUNT','input','IN',"), code);
        // Output rows quote the table name in double quotes, whereas input rows use single quotes.
        assertTrue( code.contains( "(\"stage.SEGMENTS\",'SEGMENT','SEGMENT','output','OUTPUT',"), code);
        // the rules-fired output, its column as long as the flow says
        assertTrue( code.contains( "'RULE_NAME','RULE_NAME','output','RULES_FIRED',"), code);
        assertTrue( code.contains( "'length RULE_NAME $64; ')"), code);
        assertTrue( code.contains( "inputtable=stage.CUSTOMERS,\n      mapping=stage.BRMAP,"), code);
        assertTrue( code.contains( "RuleFire=Y\n   );"), code);
        // the step header names the rule flow, its folder, version and properties
        assertTrue( code.contains( " *    Customer segments                                   A5000001.A0000002 *"), code);
        assertTrue( code.contains( " *       /Rules "), code);
        assertTrue( code.contains( " *    Version:   1.1 "), code);
        assertTrue( code.contains( " *       Owner   Marketing "), code);

        BusinessRuleTransformModel back = (BusinessRuleTransformModel) s.saveAndLoad()[ 0];
        // the same step code as before the save (the rule XML's temporary file has a new name)
        String codeBack = back.getJob().getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        // Only the code from the business rule header onward is compared, with the old fileref
        // replaced by the new one, because the rule XML file gets a new name.
        code = code.substring( code.indexOf( " * Business rule flow:")).replace( br.getFileRef(), back.getFileRef());
        assertTrue( codeBack.contains( code), codeBack);

        // With the rules-fired table off, RuleFire becomes N, and a debug location adds a
        // debugcodeloc argument to the call.
        back.setGenerateRuleFiredTable( false);
        back.setDebugCodeLocation( "/tmp/brdebug");
        code = back.getJob().getCompleteCode( new CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        assertTrue( code.contains( "RuleFire=N,\n      debugcodeloc=/tmp/brdebug\n   );"), code);
    }

    @Test
    void keepsEveryTermASourceColumnIsMappedToOverASave() throws Exception
    {
        ModelTestSupport s = ruleFlowRepository();
        IBusinessRuleFlow flow = ruleFlow( s);
        IPhysicalTable src = s.table( s.library( "stage", "BASE"), "CUSTOMERS", "CUSTID:10", "AMOUNT");
        BusinessRuleTransformModel br = (BusinessRuleTransformModel) s.transform( BusinessRuleTransformModel.getTransformTypeID());
        br.setBusinessRule( flow);
        br.addDataSource( (ITransformPort) br.getSourcePorts().get( 0), src);

        // AMOUNT feeds its own term and the CUSTID term as well
        IBusinessRuleMapping[] mappings = br.getBusinessRuleMappings();
        // The order of the mappings is not fixed, so AMOUNT's index is found by name; 1 - iAmount
        // is the other mapping, for example 1 when AMOUNT is at 0.
        int iAmount = "AMOUNT".equals( mappings[ 0].getSource().getName()) ? 0 : 1;
        // AMOUNT gains the CUSTID mapping's term as a second target.
        mappings[ iAmount].addTargetBusinessRuleColumn( mappings[ 1 - iAmount].getTargetOfBusinessRuleColumn());
        assertEquals( 2, mappings[ iAmount].getTargetsOfBusinessRuleColumn().length);

        BusinessRuleTransformModel back = (BusinessRuleTransformModel) s.saveAndLoad()[ 0];
        IBusinessRuleMapping[] backMappings = back.getBusinessRuleMappings();
        iAmount = "AMOUNT".equals( backMappings[ 0].getSource().getName()) ? 0 : 1;
        IBusinessRuleFlowColumn[] terms = backMappings[ iAmount].getTargetsOfBusinessRuleColumn();
        assertEquals( 2, terms.length);
        // After the reload the terms come back in the order they were added: AMOUNT's own term
        // first, then CUSTID.
        assertEquals( "AMOUNT", terms[ 0].getName());
        assertEquals( "CUSTID", terms[ 1].getName());
    }

    @Test
    void keepsTheRuleFlowFilesFilerefAndOptionsOverASave() throws Exception
    {
        // An empty repository is enough here, because the fileref settings need no rule flow.
        ModelTestSupport s = new ModelTestSupport( dir);
        BusinessRuleTransformModel br = (BusinessRuleTransformModel) s.transform( BusinessRuleTransformModel.getTransformTypeID());
        br.setFileRef( "brflow");
        br.setFileRefLrecl( "4096");
        br.setFileRefOptions( "encoding=\"utf-8\"");

        BusinessRuleTransformModel back = (BusinessRuleTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "brflow", back.getFileRef());
        assertEquals( "4096", back.getFileRefLrecl());
        assertEquals( "encoding=\"utf-8\"", back.getFileRefOptions());
    }

    /** A repository holding a rule flow (two versions, 1.1 the default), and the rules service over it. */
    private ModelTestSupport ruleFlowRepository() throws Exception
    {
        // Files.copy without options fails if test.repos already exists, so the copy must happen
        // before any support object is made in this directory.
        Files.copy( getClass().getResourceAsStream( "rule-flow.repos"), new File( dir, "test.repos").toPath());
        ModelTestSupport s = new ModelTestSupport( dir);
        // The metadata server is built over the support object's repository factory, and the
        // workspace is given a user context whose authentication server is that service.
        final MetadataServer service = new MetadataServer( s.mdFactory, "localhost", 8561);
        new Workspace( s.mdFactory, new UserContextInterface()
        {
            public String getUserName() { return "tester"; }
            public ServerInterface getAuthServer() { return service; }
        });
        return s;
    }

    /** The rule flow of that repository. */
    private static IBusinessRuleFlow ruleFlow( ModelTestSupport s) throws Exception
    {
        OMRAdapter omr = new OMRAdapter( s.model, s.mdFactory, "rules");
        // The flow is looked up by its fixed ID as a Transformation object and turned into a model
        // object.
        IBusinessRuleFlow flow = (IBusinessRuleFlow) omr.acquireObject( omr.acquireOMRObject( "A5000001.A0000002", "Transformation"));
        // The adapter is disposed once the flow is acquired, and the tests go on using the flow
        // after that.
        omr.dispose();
        return flow;
    }
}
