package com.ralnoro.etl.models.data.externalfile.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralnoro.etl.models.ModelTestSupport;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFixedWidthExternalFile;

class AbstractStructuredExternalFileTest
{
    @TempDir
    File dir;

    /** The objects of the type in the repository file. */
    private long objects( String sType) throws Exception
    {
        return Files.readAllLines( new File( dir, "test.repos").toPath()).stream()
            .filter( l -> l.startsWith( "object\t") && l.endsWith( "\t" + sType)).count();
    }

    /** A second save of an edited file updates the TextStores the first save made (it added new ones). */
    @Test
    void aSecondSaveUpdatesTheFilesTextStores() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IFixedWidthExternalFile txt = s.factory.createNewFixedWidthExternalFile( s.job.getID());
        txt.setFileName( "/data/customers.txt");
        txt.setAdditionalInfileOptions( "termstr=crlf");
        s.save( txt);
        assertEquals( 5, objects( "TextStore"));

        txt.setAdditionalInfileOptions( "termstr=lf");
        s.save( txt);
        assertEquals( 5, objects( "TextStore"));
    }

    /** A second save of an edited delimited file updates its delimiter TextStore and option Properties. */
    @Test
    void aSecondSaveUpdatesTheDelimitedFilesObjects() throws Exception
    {
        ModelTestSupport s = new ModelTestSupport( dir);
        IDelimitedExternalFile csv = s.factory.createNewDelimitedExternalFile( s.job.getID());
        csv.setFileName( "/data/customers.csv");
        csv.setDelimiters( ",");
        s.save( csv);
        long lTextStores = objects( "TextStore"), lProperties = objects( "Property");

        csv.setDelimiters( ";");
        s.save( csv);
        assertEquals( lTextStores, objects( "TextStore"));
        assertEquals( lProperties, objects( "Property"));
    }
}
