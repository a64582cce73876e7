/*
 * Checks that a job-step transform places another job's generated code inside the outer job. The
 * test builds an inner job in its own design-time model, with two tables and an extract between
 * them, and saves it with saveToOMR. It then attaches that job to a step of the outer job through
 * a small object that supplies only the job's ID, name and public type. The outer job's code must
 * contain the inner job's table creation before the job id and name are reset, must leave that
 * code out while the step's code generation is off, and must keep the inner job's reference across
 * a save and reload.
 */
package com.ralnoro.etl.models.job.transforms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.workspace.models.SimpleObject;

class JobTransformModelTest
{
    @TempDir
    File dir;

    @Test
    void runsTheInnerJobInsideTheOuterOne() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        ILibrary lib = s.library( "stage", "BASE");

        // the inner job, saved in the repository as the designer saves a job
        DesignTimeJobModel inner = new DesignTimeJobModel();
        // The inner job is created with the outer job's ID as parent, so its objects go into the
        // repository that ModelTestSupport opened in the temporary directory.
        final IJob innerJob = inner.getObjectFactory().createNewJob( s.job.getID());
        innerJob.setName( "Load customers");
        inner.setJob( innerJob);
        inner.setMainObject( innerJob);
        IPhysicalTable src = table( inner, s, lib, "CUST_IN");
        IPhysicalTable tgt = table( inner, s, lib, "CUST_OUT");
        IDataTransform x = (IDataTransform) inner.getObjectFactory().createNewTransform( ExtractTransformModel.getTransformTypeID(), innerJob.getID());
        innerJob.getTransformsList().add( x);
        // The extract goes into the transforms list first and then into the control order, before
        // any tables are attached to it.
        innerJob.addAllUnorderedTransformsToControlOrder();
        x.addDataSource( src);
        x.addDataTarget( tgt);
        x.mapColumns();
        // The inner job is saved before it is attached, because the step receives only its ID,
        // name and type plus an adapter on the repository.
        inner.saveToOMR( s.mdFactory);

        // the outer job holds it as a step, as dropping the job from the tree does
        JobTransformModel step = (JobTransformModel) s.transform( JobTransformModel.getTransformTypeID());
        // The anonymous object answers only ID, name, public type and the public flag, and takes
        // the ID and name from the saved inner job.
        step.attachInnerJob( new SimpleObject()
        {
            public String getID()
            {
                return innerJob.getID();
            }

            public String getName()
            {
                return innerJob.getName();
            }

            public String getPublicType()
            {
                return "Job";
            }

            public boolean isPublicObject()
            {
                return true;
            }
        }, new OMRAdapter( s.model, s.mdFactory, "attach"));
        // The step's name comes from the inner job and not from the step type.
        assertEquals( "Load customers", step.getName());

        String code = s.code();
        assertTrue( code.contains( "create table stage.CUST_OUT as"), code);
        assertTrue( code.contains( "/**  Job end Load customers **/"), code);
        // The reset comment must come after the inner job's table creation, so the inner code is
        // written before the outer job restores its own id and name.
        assertTrue( code.indexOf( "/* Reset jobid and name */") > code.indexOf( "create table stage.CUST_OUT"), code);

        // code generation off: the inner job's code is left out
        step.setCodeGenerationEnabled( false);
        assertFalse( s.code().contains( "CUST_OUT"));
        // Code generation is turned back on before the save, so the reload checks the step in its
        // usual state.
        step.setCodeGenerationEnabled( true);

        // saveAndLoad returns the reloaded transforms, and the step is the outer job's single
        // transform, at index 0.
        ITransform[] back = s.saveAndLoad();
        JobTransformModel loaded = (JobTransformModel) back[ 0];
        assertEquals( "Load customers", loaded.getName());
        assertEquals( innerJob.getID(), loaded.getInnerJob().getID());
    }

    /**
     * Creates and saves a table with one character column CUSTID of length 10 in the inner job's
     * model. The library is re-created from lib's ID, so the table points at the library the
     * support object made.
     */
    private static IPhysicalTable table( DesignTimeJobModel model, ModelTestSupport s, ILibrary lib, String sName) throws Exception
    {
        IPhysicalTable table = model.getObjectFactory().createNewPhysicalTable( s.job.getID());
        table.setName( sName);
        table.setSASTableName( sName);
        table.setLibrary( model.getObjectFactory().createLibrary( lib.getID()));
        IColumn col = model.getObjectFactory().createNewColumn( table.getID());
        col.setName( "CUSTID");
        col.setType( IColumn.TYPE_CHARACTER);
        col.setLength( 10);
        table.addColumn( col);
        model.saveToOMR( table, s.mdFactory);
        return table;
    }
}
