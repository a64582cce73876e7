package com.ralnoro.etl.models.data.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.job.transforms.UserWrittenTransformModel;

class BaseFileTest
{
    @TempDir
    File dir;

    @Test
    void aStepsCodeKeptInAFileOfTheServer() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        File onServer = new File( dir, "summary.sas");
        IFile file = s.factory.createNewFile( s.job.getID());
        file.setFileName( onServer.getPath());

        // no server yet: the file cannot be written
        assertThrows( ServerException.class, () -> file.setCode( "%put hello;"));

        file.setServer( s.server);
        file.setCode( "proc summary data=&SYSLAST; run;");
        assertEquals( "proc summary data=&SYSLAST; run;", new String( Files.readAllBytes( onServer.toPath()), "UTF-8"));

        UserWrittenTransformModel uw = (UserWrittenTransformModel) s.transform( UserWrittenTransformModel.getTransformTypeID());
        uw.getUserWrittenCode().setUserWrittenSourceCode( file);
        assertTrue( s.code().contains( "proc summary data=&SYSLAST; run;"));
        // the server the file is on is registered while the job is edited (saved apart from the job)
        s.save( s.server);

        // the code is read from the server each time
        Files.write( onServer.toPath(), "proc means data=&SYSLAST; run;".getBytes( "UTF-8"));
        assertTrue( s.code().contains( "proc means data=&SYSLAST; run;"));

        UserWrittenTransformModel back = (UserWrittenTransformModel) s.saveAndLoad()[ 0];
        IFile loaded = (IFile) back.getUserWrittenCode().getUserWrittenSourceCode();
        assertEquals( onServer.getPath(), loaded.getFileName());
        assertEquals( "proc means data=&SYSLAST; run;", loaded.getCode());
    }

    /** Code that differs from the file's only in letter case is written too (a macro value keeps its case). */
    @Test
    void codeDifferingOnlyInCaseIsWritten() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        File onServer = new File( dir, "mode.sas");
        IFile file = s.factory.createNewFile( s.job.getID());
        file.setFileName( onServer.getPath());
        file.setServer( s.server);
        file.setCode( "%let mode = test;");
        file.setCode( "%let mode = TEST;");
        assertEquals( "%let mode = TEST;", new String( Files.readAllBytes( onServer.toPath()), "UTF-8"));
    }
}
