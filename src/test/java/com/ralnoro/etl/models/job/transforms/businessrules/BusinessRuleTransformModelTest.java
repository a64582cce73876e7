package com.ralnoro.etl.models.job.transforms.businessrules;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.businessrule.IBusinessRuleFlow;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.transforms.common.ITransformPort;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.information.metadata.businessruleflow.BusinessRuleFlowInterface;
import com.ralnoro.services.information.metadata.businessruleflow.DataSetInterface;
import com.ralnoro.services.information.metadata.businessruleflow.TermInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.util.UsageVersion;

class BusinessRuleTransformModelTest
{
    @TempDir
    File dir;

    private static TermInterface term( final String sName, final String sType)
    {
        return new TermInterface()
        {
            public String getId() { return sName; }
            public String getName() { return sName; }
            public String getDescription() { return ""; }
            public String getDataType() { return sType; }
        };
    }

    private static DataSetInterface dataSet( final String sId, final String sName, final TermInterface... aTerms)
    {
        return new DataSetInterface()
        {
            public String getId() { return sId; }
            public String getName() { return sName; }
            public List<TermInterface> getTerms() { return Arrays.asList( aTerms); }
        };
    }

    /** The rule flow as the business rules service serves it: one version, its XML, input and output. */
    static class RuleService implements ChildServerInterface, BusinessRuleFlowInterface
    {
        public List getObjectProperties() { return Collections.EMPTY_LIST; }
        public String defaultVersion() { return "1.0"; }
        public List<String> getVersions() { return Arrays.asList( "1.0"); }
        public Map<String, Integer> getRulesFiredColumnLengths() { return Collections.emptyMap(); }
        public byte[] getXml( String sVersion) { return "<RuleFlow name=\"Segments\"/>".getBytes(); }
        public List<DataSetInterface> getInputsForVersion( String sVersion)
        {
            return Arrays.asList( dataSet( "IN", "CUSTOMERS", term( "CUSTID", "STRING"), term( "AMOUNT", "DECIMAL")));
        }
        public List<DataSetInterface> getOutputsForVersion( String sVersion)
        {
            return Arrays.asList( dataSet( "OUTPUT", "SEGMENTS", term( "CUSTID", "STRING"), term( "SEGMENT", "STRING")));
        }
        public List<DataSetInterface> getRulesFiredOutput( String sVersion) { return Collections.emptyList(); }
        public String getHost() { return "localhost"; }
        public int getPort() { return 8561; }
        public RepositoryInterface getFoundationRepository() { return null; }
        public ChildServerInterface newChild( boolean bTransaction) { return this; }
        public MetadataInterface fetch( String sEntityKey, boolean bLock) { return this; }
        public String getName() { return "Segments"; }
        public Object getRepositoryEntity() { return null; }
        public PathUrl getPathUrl() { return null; }
        public UsageVersion getUsageVersion() { return new UsageVersion( 1, 0); }
        public void delete() {}
        public TypeDescriptorInterface getTypeDescriptor( String sPublicType) { return null; }
        public void destroy() {}
        public void commit() {}
        public void rollback() {}
    }

    @Test
    void runsTheRuleFlowOnTheSourceIntoItsOutputs() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        final RuleService service = new RuleService();
        new Workspace( s.mdFactory, new UserContextInterface()
        {
            public String getUserName() { return "tester"; }
            public ServerInterface getAuthServer() { return service; }
        });
        // the rule flow as the repository holds it
        MdObjectStore store = s.mdFactory.createObjectStore();
        Root mdoFlow = (Root) s.mdFactory.createComplexMetadataObject( store, "Segments", "Transformation", "A5000001.BR000001");
        mdoFlow.setPublicType( "BusinessRuleFlow");
        mdoFlow.setName( "Segments");
        mdoFlow.getTrees().add( s.mdFactory.createComplexMetadataObject( store, "Rules", "Tree", "A5000001"));
        store.updatedMetadataAll();
        OMRAdapter omr = new OMRAdapter( s.model, s.mdFactory, "rules");
        IBusinessRuleFlow flow = (IBusinessRuleFlow) omr.acquireObject( omr.acquireOMRObject( "A5000001.BR000001", "Transformation"));
        omr.dispose();

        ILibrary lib = s.library( "stage", "BASE");
        IPhysicalTable src = s.table( lib, "CUSTOMERS", "CUSTID:10", "AMOUNT");
        IPhysicalTable map = s.table( lib, "BRMAP", "table:100", "column:100", "termid:100", "type:100", "datasetid:100",
            "column_properties:400");
        IPhysicalTable segments = s.table( lib, "SEGMENTS", "CUSTID:10", "SEGMENT:20");
        BusinessRuleTransformModel br = (BusinessRuleTransformModel) s.transform( BusinessRuleTransformModel.getTransformTypeID());
        // no rule flow chosen yet
        String code = s.code();
        assertTrue( code.contains( "/* No business rule flow is selected.  */"), code);
        assertFalse( code.contains( "%brs_decision_flow"), code);

        // the flow's version gives the ports: its input, its output and the mapping table
        br.setBusinessRule( flow);
        assertEquals( "1.0", br.getBusinessRuleVersion().toString());
        br.addDataSource( (ITransformPort) br.getSourcePorts().get( 0), src);
        br.addDataTarget( (ITransformPort) br.findPortByPartnerName( BusinessRuleTransformModel.PORT_NAME_MAPPING_TABLE, br.getTargetPorts()), map);
        br.addDataTarget( (ITransformPort) br.findPortByPartnerName( "OUTPUT", br.getTargetPorts()), segments);
        // the source's columns are mapped to the input's terms by name
        assertEquals( 2, br.getBusinessRuleMappings().length);
        code = s.code();
        assertTrue( code.contains( "datalines4;\n<RuleFlow name=\"Segments\"/>\n;;;;"), code);
        assertTrue( code.contains( "%macro etls_businessRuleFlow;"), code);
        assertTrue( code.contains( "%let OUTPUTOUTPUT = stage.SEGMENTS;"), code);
        assertTrue( code.contains( "insert into stage.BRMAP"), code);
        assertTrue( code.contains( "('stage.CUSTOMERS','CUSTID','CUSTID','input','IN',"), code);
        assertTrue( code.contains( "(\"stage.SEGMENTS\",'SEGMENT','SEGMENT','output','OUTPUT',"), code);
        assertTrue( code.contains( "%include \"&etls_brmMacroLocation.brs_decision_flow.sas\";"), code);
        assertTrue( code.contains( "inputtable=stage.CUSTOMERS,\n      mapping=stage.BRMAP,"), code);
        assertTrue( code.contains( "RuleFire=Y\n   );"), code);
        // the step header names the rule flow, its folder and version
        assertTrue( code.contains( " * Business rule flow:"), code);
        assertTrue( code.contains( " *    Segments"), code);
        assertTrue( code.contains( "A5000001.BR000001 *"), code);
        assertTrue( code.contains( " *    Version:   1.0 "), code);

        br.setGenerateRuleFiredTable( false);
        br.setDebugCodeLocation( "/tmp/brdebug");
        code = s.code();
        assertTrue( code.contains( "RuleFire=N,\n      debugcodeloc=/tmp/brdebug\n   );"), code);

        BusinessRuleTransformModel back = (BusinessRuleTransformModel) s.saveAndLoad()[ 0];
        assertEquals( "A5000001.BR000001", back.getBusinessRule().getID());
        assertEquals( "1.0", back.getBusinessRuleVersion().toString());
        assertEquals( 2, back.getBusinessRuleMappings().length);
        assertFalse( back.isGenerateRuleFiredTable());
        assertEquals( "/tmp/brdebug", back.getDebugCodeLocation());
        assertTrue( back.getReasonsIncomplete().isEmpty(), back.getReasonsIncomplete().toString());
        code = back.getJob().getCompleteCode( new com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment( s.server)).getGeneratedCode().toString();
        assertTrue( code.contains( "inputtable=stage.CUSTOMERS,\n      mapping=stage.BRMAP,"), code);
    }
}
