/*
 * Builds a job with one proxy step between two tables in different libraries, and checks that the
 * generated code describes the source, assigns the target library and points SYSLAST at the
 * source. It then saves and reloads the job to check that the step keeps its concrete class, both
 * tables and its column mappings.
 */
package com.ralnoro.etl.models.job.transforms.proxy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ITransform;

class ProxyTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void aStepWithNoClassComesBackAsAProxyWithItsTables() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IPhysicalTable src = s.table( s.library( "src", "BASE"), "CUST", "ID", "NAME:20");
        IPhysicalTable tgt = s.table( s.library( "tgt", "BASE"), "CUST2", "ID", "NAME:20");
        // The proxy is built directly rather than through s.transform, so the next two lines put
        // it into the job's transform list and control order before any code is generated or
        // saved.
        ProxyTransformModel p = new ProxyTransformModel( s.model.createIDForNewObject( s.job.getID()), s.model);
        s.job.getTransformsList().add( p);
        s.job.addAllUnorderedTransformsToControlOrder();
        p.addDataSource( src);
        p.addDataTarget( tgt);
        p.mapColumns();

        String code = s.code();
        assertTrue( code.contains( " * Source table:    CUST - src.CUST"), code);
        assertTrue( code.contains( "libname tgt BASE;%rcSet(&syslibrc);"), code);
        assertTrue( code.contains( "%let SYSLAST = %nrquote(src.CUST);"), code);

        // saved with no class, the step came back as a generic object the job refused
        ITransform[] back = s.saveAndLoad();
        assertEquals( ProxyTransformModel.class, back[ 0].getClass());
        ProxyTransformModel proxy = (ProxyTransformModel) back[ 0];
        assertEquals( "CUST", proxy.getDataSources()[ 0].getName());
        assertEquals( "CUST2", proxy.getDataTargets()[ 0].getName());
        // Both tables hold ID and NAME, so mapColumns gives the two mappings counted here.
        assertEquals( 2, proxy.getMappings().length);
    }
}
