package com.ralnoro.etl.models;

import java.io.File;

import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.CodeGenerationEnvironment;
import com.ralnoro.etl.models.job.impl.DesignTimeJobModel;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.publicobject.TypeDescriptorInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.workspace.Workspace;

/**
 * Shared set-up of the model tests: a workspace over a repository file of its own, and a job
 * built the way the designer builds one (libraries, tables with columns, transforms in the job).
 */
public class ModelTestSupport
{
    /** The metadata server the user signed in to, as the job's header names it. */
    static final ServerInterface METADATA_SERVER = new ServerInterface()
    {
        public String getHost()
        {
            return "localhost";
        }

        public int getPort()
        {
            return 8561;
        }

        public RepositoryInterface getFoundationRepository()
        {
            return null;
        }

        public ChildServerInterface newChild( boolean bTransaction)
        {
            return null;
        }

        public MetadataInterface fetch( String sEntityKey, boolean bLock)
        {
            return null;
        }

        public TypeDescriptorInterface getTypeDescriptor( String sPublicType)
        {
            return null;
        }

        public void destroy()
        {
        }
    };

    public final MdFactory mdFactory;
    public final DesignTimeJobModel model;
    public final IObjectFactory factory;
    public final IJob job;
    public final IServer server;

    /** A new job in a workspace over the repository file in the given folder. */
    public ModelTestSupport( File folder) throws Exception
    {
        System.setProperty( "ralnoro.metadata.repository", new File( folder, "test.repos").getPath());
        mdFactory = new MdFactory();
        new Workspace( mdFactory, new UserContextInterface()
        {
            public String getUserName()
            {
                return "tester";
            }

            public ServerInterface getAuthServer()
            {
                return METADATA_SERVER;
            }
        });
        model = new DesignTimeJobModel();
        factory = model.getObjectFactory();
        server = factory.createServer( "A5000001.SV000001");
        job = factory.createNewJob( "A5000001.JB000001");
        job.setName( "Test job");
        model.setJob( job);
        model.setMainObject( job);
    }

    /** A library registered in the repository (the job reads its LIBNAME statement from there). */
    public ILibrary library( String sLibref, String sEngine) throws Exception
    {
        ILibrary lib = factory.createNewLibrary( job.getID());
        lib.setName( sLibref);
        lib.setLibref( sLibref);
        lib.setEngine( sEngine);
        save( lib);
        return lib;
    }

    /** Saves a library or table to the repository, as registering it in the designer does. */
    public void save( IPersistableObject obj) throws Exception
    {
        model.saveToOMR( obj, mdFactory);
    }

    /** A table, registered in the repository, with columns given as "NAME:length" (character) or "NAME" (numeric, length 8). */
    public IPhysicalTable table( ILibrary lib, String sName, String... aColumns) throws Exception
    {
        IPhysicalTable table = factory.createNewPhysicalTable( job.getID());
        table.setName( sName);
        table.setSASTableName( sName);
        table.setLibrary( lib);
        for (int i = 0; i < aColumns.length; i++)
        {
            String[] a = aColumns[ i].split( ":");
            IColumn col = factory.createNewColumn( table.getID());
            col.setName( a[ 0]);
            col.setType( a.length > 1 ? IColumn.TYPE_CHARACTER : IColumn.TYPE_NUMERIC);
            col.setLength( a.length > 1 ? Integer.parseInt( a[ 1]) : 8);
            table.addColumn( col);
        }
        save( table);
        return table;
    }

    public static IColumn col( IPhysicalTable table, String sName)
    {
        return table.getColumnWithMatchingName( sName);
    }

    /** A new transform of the type in the job. */
    public ITransform transform( String sType)
    {
        ITransform t = factory.createNewTransform( sType, job.getID());
        job.getTransformsList().add( t);
        job.addAllUnorderedTransformsToControlOrder();
        return t;
    }

    /** The job's code, as the job generates it for its server. */
    public String code() throws Exception
    {
        return job.getCompleteCode( new CodeGenerationEnvironment( server)).getGeneratedCode().toString();
    }

    /** Saves the job (tables first, as the designer does) and loads it in a new model; returns its transforms. */
    public ITransform[] saveAndLoad() throws Exception
    {
        model.saveChangedDataObjects( mdFactory);
        model.saveToOMR( mdFactory);
        DesignTimeJobModel loaded = DesignTimeJobModel.createModelForExistingJob( job.getID());
        loaded.loadFromOMR( mdFactory);
        return loaded.getJob().getTransforms();
    }
}
