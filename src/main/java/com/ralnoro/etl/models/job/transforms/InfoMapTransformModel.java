/*
 * Generates the code of an information map step, a step with no targets. After the base class's
 * code, it builds a classifier map named after the step in a fresh metadata object store and adds
 * one physical table for each data source. It then hands the map to InfoMapCodeGen and appends the
 * text it produces to the same code segment. The store is disposed whether or not generation
 * succeeds.
 */
package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.codegen.CodegenRequest;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdFactory;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.wadmin.transforms.infomap.InfoMapCodeGen;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * The step of the palette's information map (InfoMap): it reads one table, its source, and makes
 * no tables. Its code is the plug-in's (InfoMapCodeGen) for a classifier map named as the step
 * whose sources are the step's, as the repository holds them.
 */
public class InfoMapTransformModel extends AbstractDataTransform
{
    /**
     * Also returned as the transform type ID, so the class and the type ID stay equal.
     */
    private static final String TRANSFORMATION_CLASS = "com.ralnoro.wadmin.transforms.infomap.InfoMap";

    public InfoMapTransformModel(String sID, IModel model)
    {
        super(sID, model);
    }

    public static String getTransformTypeID()
    {
        return TRANSFORMATION_CLASS;
    }

    protected String getTransformClass()
    {
        return TRANSFORMATION_CLASS;
    }

    /**
     * False, so this step never accepts target tables.
     */
    public boolean isDataTargetsAllowed()
    {
        return false;
    }

    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment) throws CodegenException, MdException,
        RemoteException, BadServerDefinitionException, BadLibraryDefinitionException, ServerException
    {
        // The base code is written first, so the InfoMap code follows it in the segment.
        super.getGeneratedCode(codeSegment);
        MdFactory factory = Workspace.getMdFactory();
        MdObjectStore store = factory.createObjectStore();
        try
        {
            // The first eight characters of the step's ID are passed as the repository id of the
            // new map; an ID shorter than eight characters throws StringIndexOutOfBoundsException.
            String sReposId = getID().substring(0, 8);
            ClassifierMap map = (ClassifierMap) factory.createComplexMetadataObject(store, getName(), "ClassifierMap", sReposId);
            // Each source becomes an unnamed PhysicalTable object created from its ID, added to
            // the map's sources in data source order.
            for (int i = 0; i < getDataSourcesCount(); i++)
                map.getClassifierSources().add(factory.createComplexMetadataObject(store, null, "PhysicalTable", getDataSources()[i].getID()));
            CodegenRequest cgReq = new CodegenRequest();
            // The code generator fills the request's source buffer, which is read right after.
            InfoMapCodeGen.executeUtility(cgReq, map);
            codeSegment.addSourceCode(cgReq.getSourceBuffer().toString());
        }
        finally
        {
            // Disposing in finally releases the store and the map created in it, even when code
            // generation throws.
            store.dispose();
        }
        return codeSegment;
    }
}
