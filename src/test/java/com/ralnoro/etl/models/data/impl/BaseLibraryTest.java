/*
 * Checks how a job's generated code assigns the libraries its steps use: one library on a
 * directory path and one on a database schema tied to a server. The code is regenerated several
 * times from the same model, so each later check depends on the changes made before it. The stages
 * are a plain LIBNAME for each library, then a pre-assigned library with its LIBNAME left out,
 * then a schema library whose only known server the job cannot reach, and then that server reached
 * through a remote sign-on.
 */
package com.ralnoro.etl.models.data.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.transforms.ExtractTransformModel;
import com.ralnoro.etl.models.data.dbmstypes.ORACLEType;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.other.impl.BaseConnection;
import com.ralnoro.etl.models.other.impl.BaseServer;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;

class BaseLibraryTest
{
    @TempDir
    File dir;

    @Test
    void aJobAssignsItsSASAndDBMSLibraries() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        // The directory is created under the library's ID and added to it, which is where the
        // quoted path in the stage LIBNAME below comes from.
        ILibrary stage = s.library( "stage", "BASE");
        BaseDirectory path = (BaseDirectory) s.factory.createNewDirectory( stage.getID());
        path.setDirectoryName( "/data/stage");
        stage.addDirectory( path);
        s.save( stage);

        ILibrary ora = s.library( "ora", "ORACLE");
        IServer oracle = s.factory.createServer( "A5000001.SV000003");
        oracle.setName( "Oracle server");
        oracle.setProductName( "ORACLE");
        IDatabaseSchema schema = s.factory.createNewDatabaseSchema( ora.getID());
        schema.setName( "SALES");
        schema.setSchemaName( "SALES");
        schema.setServer( oracle);
        ora.setDatabaseSchema( schema);
        s.save( ora);

        IPhysicalTable src = s.table( ora, "ORDERS", "ORDER_ID", "CUSTOMER:20");
        IPhysicalTable tgt = s.table( stage, "ORDERS", "ORDER_ID", "CUSTOMER:20");
        ExtractTransformModel extract = (ExtractTransformModel) s.transform( ExtractTransformModel.getTransformTypeID());
        extract.addDataSource( src);
        extract.addDataTarget( tgt);
        extract.mapColumns();
        assertTrue( src.getDBMSType() instanceof ORACLEType);
        String code = s.code();
        // The expected strings keep the generator's exact spacing, including the two spaces before
        // the comment end and the space before the newline, so any change in that whitespace
        // breaks these checks.
        assertTrue( code.contains( "/* Access the data for ora  */ \nlibname ora ORACLE SCHEMA=SALES;%rcSet(&syslibrc);"), code);
        assertTrue( code.contains( "/* Access the data for stage  */ \nlibname stage BASE \"/data/stage\";%rcSet(&syslibrc);"), code);
        assertTrue( code.contains( "%let SYSLAST = %nrquote(ora.ORDERS);"), code);
        assertTrue( code.contains( "create table stage.ORDERS as"), code);

        // a library the server assigns itself gets no LIBNAME statement
        stage.setIsPreAssigned( true);
        // Only the LIBNAME statement is dropped; the step still refers to the stage table by its
        // libref.
        code = s.code();
        assertTrue( code.contains( "libname ora ORACLE SCHEMA=SALES;"), code);
        assertFalse( code.contains( "libname stage"), code);
        assertTrue( code.contains( "create table stage.ORDERS as"), code);

        // a library registered on another server only, which the job's server cannot reach
        OMRAdapter omr = new OMRAdapter( s.model, s.mdFactory, "register");
        SASLibrary mdoLibrary = (SASLibrary) omr.acquireOMRObject( ora.getID(), "SASLibrary");
        Root mdoOther = omr.acquireOMRObject( "A5000001.SV000009", "ServerComponent");
        mdoOther.setName( "Other server");
        mdoLibrary.getDeployedComponents().add( mdoOther);
        omr.save();
        omr.dispose();
        s.model.loadFromOMR( (BaseLibrary) ora, s.mdFactory);
        assertEquals( "Other server", ora.getServers()[ 0].getName());
        // Generation of the whole job throws here, and the message names the library by its
        // libref.
        BadServerDefinitionException ex = assertThrows( BadServerDefinitionException.class, () -> s.code());
        assertEquals( "The library ora has no usable server definition.", ex.getMessage());

        // the other server connects: the job signs on to it and assigns the library there
        BaseServer other = (BaseServer) ora.getServers()[ 0];
        // The server gets a sub-component with this class identifier and a client connection; the
        // expected code uses the host name as the session name and as the macro variable that
        // holds the port.
        IServer connect = s.factory.createServer( "A5000001.SV000010");
        connect.setClassIdentifier( "028e4060-d545-11d5-880d-aa0004006d06");
        other.setSubComponents( new java.util.ArrayList( java.util.Arrays.asList( connect)));
        BaseConnection client = (BaseConnection) s.factory.createSASClientConnection( "A5000001.CN000010");
        client.setHostName( "remotehost");
        client.setPort( 7551);
        other.addClientConnection( client);
        code = s.code();
        assertTrue( code.contains( "%let remotehost =  7551;\ndata _null_; \n   signon remotehost  noscript;\nrun;"), code);
        assertTrue( code.contains( "rsubmit remotehost sysrputsync = yes ;"), code);
        assertTrue( code.contains( "   %macro etls_remoteMacro;\n      libname ora ORACLE SCHEMA=SALES;%rcSet(&syslibrc);"), code);
        // the source is downloaded from the remote session to the job's server
        assertTrue( code.contains( "proc download data = ora.ORDERS\n         out = work.ORDERS;"), code);
        // After the remote block, the libref is reassigned to the work library, which holds the
        // downloaded copy.
        assertTrue( code.contains( "endrsubmit; /*  */  \n\nlibname ora (work);"), code);
    }
}
