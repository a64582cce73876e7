/*
 * Builds the model objects of one model, either around an existing repository id or around a fresh
 * id that the model derives from a parent id through newID. Plug-ins are tried before the built-in
 * classes, and a plug-in that returns null passes the request on. The plug-in lists are static and
 * replaced as a whole by initializePlugins, so every factory sees the same plug-ins.
 * createObjectFromOMRObject reads the repository type, public type, properties and roles of a
 * repository object to choose a creator, and falls back to a generic object. Classes built by
 * reflection go through construct, whose failures all become the unchecked ObjectFactoryException.
 */
package com.ralnoro.etl.models.impl;

import com.ralnoro.etl.models.IGenericObject;
import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.IObjectFactory;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.IDirectory;
import com.ralnoro.etl.models.data.IDocument;
import com.ralnoro.etl.models.data.IExternalTable;
import com.ralnoro.etl.models.data.IFile;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.data.IForeignKey;
import com.ralnoro.etl.models.data.IIndex;
import com.ralnoro.etl.models.data.IKey;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IMessageQueue;
import com.ralnoro.etl.models.data.IMessageQueueMS;
import com.ralnoro.etl.models.data.IMessageQueueWS;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IRole;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.externalfile.ICobolCopybook;
import com.ralnoro.etl.models.data.externalfile.IDelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFixedWidthExternalFile;
import com.ralnoro.etl.models.data.externalfile.IFormatFileColumnImport;
import com.ralnoro.etl.models.data.externalfile.impl.BaseFormatFileColumnImport;
import com.ralnoro.etl.models.data.externalfile.impl.DelimitedExternalFile;
import com.ralnoro.etl.models.data.externalfile.impl.FixedWidthExternalFile;
import com.ralnoro.etl.models.data.businessrule.impl.BaseBusinessRuleFlow;
import com.ralnoro.etl.models.data.impl.BaseColumn;
import com.ralnoro.etl.models.data.impl.BaseDatabaseSchema;
import com.ralnoro.etl.models.data.impl.BaseDirectory;
import com.ralnoro.etl.models.data.impl.BaseDocument;
import com.ralnoro.etl.models.data.impl.BaseFile;
import com.ralnoro.etl.models.data.impl.BaseFolder;
import com.ralnoro.etl.models.data.impl.BaseIndex;
import com.ralnoro.etl.models.data.impl.BaseKey;
import com.ralnoro.etl.models.data.impl.BaseLibrary;
import com.ralnoro.etl.models.data.impl.BaseMessageQueue;
import com.ralnoro.etl.models.data.impl.BasePhysicalTable;
import com.ralnoro.etl.models.data.impl.BaseRole;
import com.ralnoro.etl.models.data.impl.BaseWorkTable;
import com.ralnoro.etl.models.job.IBooleanExpression;
import com.ralnoro.etl.models.job.ICodeFragment;
import com.ralnoro.etl.models.job.IGeneratedTransformDefinition;
import com.ralnoro.etl.models.job.IGeneratedTransformPort;
import com.ralnoro.etl.models.job.IGeneratedTransformTemplate;
import com.ralnoro.etl.models.job.IJob;
import com.ralnoro.etl.models.job.IMapping;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.ITextOperand;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.IUserWrittenCodeContainer;
import com.ralnoro.etl.models.job.IValidationOperation;
import com.ralnoro.etl.models.job.JobModelTransformPluginInterface;
import com.ralnoro.etl.models.job.impl.BaseBooleanExpression;
import com.ralnoro.etl.models.job.impl.BaseCodeFragment;
import com.ralnoro.etl.models.job.impl.BaseGeneratedTransformDefinition;
import com.ralnoro.etl.models.job.impl.BaseGeneratedTransformPort;
import com.ralnoro.etl.models.job.impl.BaseJob;
import com.ralnoro.etl.models.job.impl.BaseMapping;
import com.ralnoro.etl.models.job.impl.BaseTextExpression;
import com.ralnoro.etl.models.job.impl.BaseTextOperand;
import com.ralnoro.etl.models.job.impl.BaseTransformTableOptions;
import com.ralnoro.etl.models.job.impl.UserWrittenCodeContainer;
import com.ralnoro.etl.models.job.transforms.GeneratedTransformModel;
import com.ralnoro.etl.models.job.transforms.TableLoaderTransformModel;
import com.ralnoro.etl.models.job.transforms.UserWrittenTransformModel;
import com.ralnoro.etl.models.job.transforms.common.IGroupBy;
import com.ralnoro.etl.models.job.transforms.common.IOrderBy;
import com.ralnoro.etl.models.job.transforms.common.ISQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.common.ISortColumn;
import com.ralnoro.etl.models.job.transforms.common.ISorting;
import com.ralnoro.etl.models.job.transforms.common.impl.BaseSortColumn;
import com.ralnoro.etl.models.job.transforms.common.impl.BaseSorting;
import com.ralnoro.etl.models.job.transforms.common.impl.GroupBy;
import com.ralnoro.etl.models.job.transforms.common.impl.OrderBy;
import com.ralnoro.etl.models.job.transforms.common.impl.SQLSortingColumn;
import com.ralnoro.etl.models.job.transforms.hpf.HPFMapping;
import com.ralnoro.etl.models.job.transforms.lookup.LookupMapping;
import com.ralnoro.etl.models.job.transforms.splitter.BaseRowSelector;
import com.ralnoro.etl.models.job.transforms.splitter.IRowSelector;
import com.ralnoro.etl.models.job.transforms.sql.IAliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.IAliasTable;
import com.ralnoro.etl.models.job.transforms.sql.ICaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.ICaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.IHaving;
import com.ralnoro.etl.models.job.transforms.sql.IJoin;
import com.ralnoro.etl.models.job.transforms.sql.IQuery;
import com.ralnoro.etl.models.job.transforms.sql.ISQLBooleanExpressionContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISelectResultsContainer;
import com.ralnoro.etl.models.job.transforms.sql.ISetOperator;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.job.transforms.sql.ISubqueryTargetTable;
import com.ralnoro.etl.models.job.transforms.sql.IWhere;
import com.ralnoro.etl.models.job.transforms.sql.impl.AliasColumn;
import com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable;
import com.ralnoro.etl.models.job.transforms.sql.impl.BaseQuery;
import com.ralnoro.etl.models.job.transforms.sql.impl.BooleanExpression;
import com.ralnoro.etl.models.job.transforms.sql.impl.CaseExpression;
import com.ralnoro.etl.models.job.transforms.sql.impl.CaseStatement;
import com.ralnoro.etl.models.job.transforms.sql.impl.Having;
import com.ralnoro.etl.models.job.transforms.sql.impl.Join;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLMapping;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLTextExpression;
import com.ralnoro.etl.models.job.transforms.sql.impl.SQLTextOperand;
import com.ralnoro.etl.models.job.transforms.sql.impl.SetOperator;
import com.ralnoro.etl.models.job.transforms.sql.impl.SourceTable;
import com.ralnoro.etl.models.job.transforms.sql.impl.Subquery;
import com.ralnoro.etl.models.job.transforms.sql.impl.SubqueryTargetTable;
import com.ralnoro.etl.models.job.transforms.sql.impl.Where;
import com.ralnoro.etl.models.other.ICondition;
import com.ralnoro.etl.models.other.IConditionAction;
import com.ralnoro.etl.models.other.IConditionActionSet;
import com.ralnoro.etl.models.other.IExtendedAttribute;
import com.ralnoro.etl.models.other.IFTPServer;
import com.ralnoro.etl.models.other.IHTTPServer;
import com.ralnoro.etl.models.other.IHTTPTCPIPConnection;
import com.ralnoro.etl.models.other.IHadoopServer;
import com.ralnoro.etl.models.other.INote;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.etl.models.other.IResponsibleParty;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.other.ITCPIPConnection;
import com.ralnoro.etl.models.other.impl.BaseConditionActionSetInstance;
import com.ralnoro.etl.models.other.impl.BaseExtendedAttribute;
import com.ralnoro.etl.models.other.impl.BaseFTPServer;
import com.ralnoro.etl.models.other.impl.BaseHTTPServer;
import com.ralnoro.etl.models.other.impl.BaseHTTPTCPIPConnection;
import com.ralnoro.etl.models.other.impl.BaseHadoopServer;
import com.ralnoro.etl.models.other.impl.BaseLASRServer;
import com.ralnoro.etl.models.other.impl.BaseNote;
import com.ralnoro.etl.models.other.impl.BaseProperty;
import com.ralnoro.etl.models.other.impl.BaseResponsibleParty;
import com.ralnoro.etl.models.other.impl.BaseSASClientConnection;
import com.ralnoro.etl.models.other.impl.BaseServer;
import com.ralnoro.etl.models.other.impl.BaseTCPIPConnection;
import com.ralnoro.metadata.remote.Action;
import com.ralnoro.metadata.remote.ClassifierMap;
import com.ralnoro.metadata.remote.Condition;
import com.ralnoro.metadata.remote.FeatureMap;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.plugins.PluginLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the objects of a model. create* makes the object of an existing repository id;
 * createNew* makes a new object with a new id in the repository of the given parent id. Each
 * object registers itself in the model. Transforms are found by their type (class) id: first the
 * loaded plug-ins (JobModelTransformPluginInterface) are asked, then the transforms the program
 * holds. Objects of the repository are created by their repository type, the plug-ins
 * (DataObjectFactoryPluginInterface) being asked first.
 */
public class ObjectFactory implements IObjectFactory
{
    /** The transforms the program holds, by class; their type ids are read from them. */
    private static final String[] BUILT_IN_TRANSFORMS = {
        "com.ralnoro.etl.models.job.transforms.AppendTransformModel",
        "com.ralnoro.etl.models.job.transforms.DataTransferTransformModel",
        "com.ralnoro.etl.models.job.transforms.ExtractTransformModel",
        "com.ralnoro.etl.models.job.transforms.FileReaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.FileWriterTransformModel",
        "com.ralnoro.etl.models.job.transforms.GeneratedTransformModel",
        "com.ralnoro.etl.models.job.transforms.InfoMapTransformModel",
        "com.ralnoro.etl.models.job.transforms.JobTransformModel",
        "com.ralnoro.etl.models.job.transforms.LibraryContentsTransformModel",
        "com.ralnoro.etl.models.job.transforms.ReturnCodeCheckerTransformModel",
        "com.ralnoro.etl.models.job.transforms.SPDSTableLoaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.TableLoaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.UserWrittenTransformModel",
        "com.ralnoro.etl.models.job.transforms.XMLWriterTransformModel",
        "com.ralnoro.etl.models.job.transforms.businessrules.BusinessRuleTransformModel",
        "com.ralnoro.etl.models.job.transforms.dataValidation.DataValidationTransformModel",
        "com.ralnoro.etl.models.job.transforms.facttable.FactTableTransformModel",
        "com.ralnoro.etl.models.job.transforms.hpa.LASRLoaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.hpa.LASRUnloaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.hpa.SASHadoopDataLoaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.hpa.SASHadoopDataUnloaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.lookup.LookupTransformModel",
        "com.ralnoro.etl.models.job.transforms.loop.impl.LoopEndTransformModel",
        "com.ralnoro.etl.models.job.transforms.miningresults.impl.MiningResultsTransformModel",
        "com.ralnoro.etl.models.job.transforms.queues.impl.IBMWSQReaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.queues.impl.IBMWSQWriterTransformModel",
        "com.ralnoro.etl.models.job.transforms.queues.impl.MSMQReaderTransformModel",
        "com.ralnoro.etl.models.job.transforms.queues.impl.MSMQWriterTransformModel",
        "com.ralnoro.etl.models.job.transforms.rank.RankTransformModel",
        "com.ralnoro.etl.models.job.transforms.scd.impl.KEDTransformModel",
        "com.ralnoro.etl.models.job.transforms.scd.impl.SCDType1TransformModel",
        "com.ralnoro.etl.models.job.transforms.scd.impl.SCDType2TransformModel",
        "com.ralnoro.etl.models.job.transforms.splitter.SplitterTransformModel",
        "com.ralnoro.etl.models.job.transforms.sql.impl.SQLJoinTransformModel",
        "com.ralnoro.etl.models.job.transforms.sql.impl.SQLSetOperatorsTransformModel",
    };

    /** The plug-ins the designer loaded; shared by all factories. */
    private static List s_lTransformPlugins = new ArrayList();
    /**
     * Asked in list order by createObjectFromOMRObject, createDataObjectForPublicType and
     * getLoadFromOMRTemplate; until initializePlugins runs, both lists are empty and only the
     * built-in classes are used.
     */
    private static List s_lDataObjectPlugins = new ArrayList();

    /** Type id to transform class, read once from the built-in transforms. */
    private static Map s_mapTransformClasses;

    /**
     * Passed to every object's constructor and asked for new ids; it is set once, so a factory
     * always builds objects for the same model.
     */
    private IModel m_model;

    /**
     * Protected, so code outside the package that is not a subclass gets a factory through
     * createFactory.
     */
    protected ObjectFactory(IModel model)
    {
        m_model = model;
    }

    /** The factory of a model. */
    public static ObjectFactory createFactory(IModel model)
    {
        // A new factory on each call; nothing is cached per model, while the plug-in lists and the
        // transform class map stay static and are shared by all factories.
        return new ObjectFactory(model);
    }

    /** Takes the transform and data object plug-ins of the loader. */
    public static synchronized void initializePlugins(PluginLoader loader)
    {
        // The loader's lists are copied into new ArrayLists and the static fields are replaced
        // rather than changed in place, so a later call swaps the plug-ins of every factory at
        // once and changes to the loader's own lists do not reach them.
        s_lTransformPlugins = new ArrayList(loader.getPlugins(JobModelTransformPluginInterface.class));
        s_lDataObjectPlugins = new ArrayList(loader.getPlugins(DataObjectFactoryPluginInterface.class));
    }

    public IModel getModel()
    {
        return m_model;
    }

    private String newID(String sParentID)
    {
        // Every createNew method goes through here, so the model alone decides the new id from the
        // parent id; the factory never makes ids itself.
        return m_model.createIDForNewObject(sParentID);
    }

    /** Creates an object of a class the program may not hold (by name, constructor (String, IModel)). */
    private Object construct(String sClassName, Class[] aTypes, Object[] aArgs)
    {
        try
        {
            // Needs a public constructor with exactly the given parameter types in that order; for
            // the two-argument form that is (String id, IModel model), for the three-argument
            // callers (String, IModel, String).
            Constructor ctor = Class.forName(sClassName).getConstructor(aTypes);
            return ctor.newInstance(aArgs);
        }
        catch (ClassNotFoundException ex)
        {
            // The class is looked up by name only when first requested, so a class that is absent
            // at run time fails here for that kind of object and not when the factory is loaded.
            throw new ObjectFactoryException("No model class " + sClassName, ex);
        }
        catch (NoSuchMethodException ex)
        {
            throw new ObjectFactoryException("No constructor of " + sClassName, ex);
        }
        catch (InvocationTargetException ex)
        {
            // The reflection wrapper is dropped and the constructor's own exception becomes the
            // cause, so a caller sees what actually failed inside the object's constructor.
            throw new ObjectFactoryException(sClassName + " could not be created", ex.getCause());
        }
        catch (Exception ex)
        {
            // Catches the remaining reflective failures, such as InstantiationException for an
            // abstract class or IllegalAccessException; all four branches throw the same unchecked
            // ObjectFactoryException, so callers need handle only one type.
            throw new ObjectFactoryException(sClassName + " could not be created", ex);
        }
    }

    private Object construct(String sClassName, String sID)
    {
        // The common case: the id plus this factory's model, matching a (String, IModel)
        // constructor.
        return construct(sClassName, new Class[] { String.class, IModel.class }, new Object[] { sID, m_model });
    }

    // ------------------------------------------------------------------ load template

    /** The associations read with an object, for each repository type, as a template. */
    public String getLoadFromOMRTemplate()
    {
        // LinkedHashMap keeps insertion order, so the built-in types are written first and in this
        // order, followed by any type that only a plug-in adds.
        Map map = new LinkedHashMap();
        // Each repository type maps to the associations read along with it; put stores them as an
        // ArrayList because the plug-in merge below appends to these lists.
        put(map, "Job", new String[] { "Steps", "JobActivities", "PropertySets", "Properties", "Notes", "Documents", "Extensions" });
        put(map, "TransformationStep", new String[] { "Transformations", "PropertySets", "Properties", "SourceCode", "Notes", "Documents", "Extensions", "CustomAssociations" });
        put(map, "ClassifierMap", new String[] { "ClassifierSources", "ClassifierTargets", "FeatureMaps", "PropertySets" });
        put(map, "FeatureMap", new String[] { "FeatureSources", "FeatureTargets", "SourceCode", "PropertySets" });
        put(map, "PhysicalTable", new String[] { "Columns", "TablePackage", "Indexes", "UniqueKeys", "ForeignKeys", "PropertySets", "Notes", "Documents", "Extensions" });
        put(map, "WorkTable", new String[] { "Columns", "PropertySets" });
        put(map, "Column", new String[] { "Table", "PropertySets", "Notes", "Extensions" });
        put(map, "SASLibrary", new String[] { "DeployedComponents", "UsingPackages", "PropertySets", "Properties" });
        put(map, "PropertySet", new String[] { "SetProperties", "CustomAssociations" });
        // Merges each plug-in's map into the base map, in plug-in order. For a type already
        // present its associations are appended after the existing ones; for a new type a fresh
        // list is started. Example: a plug-in giving Column with Table and Keys leaves Column as
        // Table, PropertySets, Notes, Extensions, Keys, since Table is already in the list.
        for (int i = 0; i < s_lDataObjectPlugins.size(); i++)
        {
            Map mapPlugin = ((DataObjectFactoryPluginInterface) s_lDataObjectPlugins.get(i)).getLoadFromOMRTemplateMap();
            if (mapPlugin != null)
            {
                for (Iterator it = mapPlugin.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    List lAssociations = (List) map.get(entry.getKey());
                    // A type the base map lacks gets its empty list stored before the plug-in's
                    // values are read, so it appears in the output even if it ends up empty.
                    if (lAssociations == null)
                    {
                        lAssociations = new ArrayList();
                        map.put(entry.getKey(), lAssociations);
                    }
                    // A null value from a plug-in adds nothing; combined with the step above, a
                    // new type with a null value is written as an element with no children.
                    List lAdd = (List) entry.getValue();
                    for (int j = 0; lAdd != null && j < lAdd.size(); j++)
                    {
                        // Duplicates are found by equals, so two plug-ins naming the same
                        // association for a type add it only once, at the position of the first.
                        if (!lAssociations.contains(lAdd.get(j)))
                        {
                            lAssociations.add(lAdd.get(j));
                        }
                    }
                }
            }
        }
        // Writes the map as nested elements with no escaping: one element per type holding one
        // empty element per association. Example: the WorkTable entry becomes
        // <WorkTable><Columns/><PropertySets/></WorkTable>, all inside a single <Templates> root.
        StringBuffer sb = new StringBuffer("<Templates>");
        for (Iterator it = map.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append('<').append(entry.getKey()).append('>');
            List lAssociations = (List) entry.getValue();
            for (int i = 0; i < lAssociations.size(); i++)
            {
                sb.append('<').append(lAssociations.get(i)).append("/>");
            }
            sb.append("</").append(entry.getKey()).append('>');
        }
        sb.append("</Templates>");
        return sb.toString();
    }

    private static void put(Map map, String sType, String[] aAssociations)
    {
        // Each call makes a fresh list, so no two types share a list that the merge could append
        // to.
        List l = new ArrayList();
        for (int i = 0; i < aAssociations.length; i++)
        {
            l.add(aAssociations[i]);
        }
        // A type put twice keeps only the later list.
        map.put(sType, l);
    }

    // ------------------------------------------------------------------ objects of the repository

    /**
     * The model object for a repository object, by its repository type (and for transforms the
     * class kept in their "Class" property); a generic object for a type the program does not model.
     */
    public IObject createObjectFromOMRObject(Root mdo) throws RemoteException, MdException
    {
        // The id, repository type and public type drive every branch below; the public type may be
        // null, and each test that reads it either checks for null or calls equals on a literal.
        String sID = mdo.getFQID();
        String sType = mdo.getCMetadataType();
        String sPublicType = mdo.getPublicType();

        // Plug-ins come first, in list order. A plug-in is asked when it supports the object's
        // name or its non-null public type, and only a non-null result ends the search, so a
        // plug-in may decline an object it claims and leave it to later plug-ins or to the
        // built-in branches.
        for (int i = 0; i < s_lDataObjectPlugins.size(); i++)
        {
            DataObjectFactoryPluginInterface plugin = (DataObjectFactoryPluginInterface) s_lDataObjectPlugins.get(i);
            if (plugin.isDataObjectSupported(mdo.getName()) || (sPublicType != null && plugin.isDataObjectSupported(sPublicType)))
            {
                IPersistableObject obj = plugin.createSubordinateObject(mdo, m_model);
                if (obj != null)
                {
                    return obj;
                }
            }
        }

        // The branches are tested in this order and the first match returns, so a narrower test
        // must stay ahead of a broader one on the same type, as the set operator role does ahead
        // of the clause roles of ClassifierMap.
        if ("TransformationStep".equals(sType))
        {
            // A transform step names its kind in a property called Class; an absent or empty value
            // falls through to a generic object of type TransformationStep.
            String sClass = findPropertyValue(mdo, "Class");
            if (sClass != null && sClass.length() > 0)
            {
                // A user-defined transform keeps its definition's class and uses the definition's template.
                if (getTransformClasses().get(sClass) == null && !mdo.getUsingPrototypes().isEmpty())
                {
                    // Only the built-in map is checked here: a class it does not know, on a step
                    // that has using prototypes, is made as the generated transform kind whatever
                    // the class says.
                    return createTransform(GeneratedTransformModel.getTransformTypeID(), sID);
                }
                // Any other class goes to createTransform, which tries the transform plug-ins and
                // then the built-in map, and throws ObjectFactoryException when neither knows it.
                return createTransform(sClass, sID);
            }
            return createGenericObject(sType, sID);
        }
        if ("Job".equals(sType))
        {
            return createJob(sID);
        }
        // A Transformation is told apart by its public type; one that is neither a message queue
        // nor a business rule flow matches no later branch and becomes a generic object at the
        // end.
        if ("Transformation".equals(sType) && "MessageQueue".equals(sPublicType))
        {
            // Only the repository object's id is read when the queue is created.
            return createMessageQueue(mdo);
        }
        if ("Transformation".equals(sType) && "BusinessRuleFlow".equals(sPublicType))
        {
            // Business rule flows are constructed directly here rather than through a create
            // method of this factory, as are LASR servers, mining results, condition/action set
            // instances and transform table options below.
            return new BaseBusinessRuleFlow(sID, m_model);
        }
        if ("PhysicalTable".equals(sType))
        {
            return createPhysicalTable(sID);
        }
        if ("WorkTable".equals(sType))
        {
            return createWorkTable(sID);
        }
        if ("ExternalTable".equals(sType))
        {
            return createExternalTable(sID);
        }
        if ("Column".equals(sType))
        {
            return createColumn(sID);
        }
        if ("SASLibrary".equals(sType))
        {
            return createLibrary(sID);
        }
        if ("FeatureMap".equals(sType))
        {
            // a lookup transform's mapping of a lookup table is kept under the lookup role
            if (mdo instanceof FeatureMap && LookupMapping.LOOKUP_TRANSFORM_ROLE.equals(((FeatureMap) mdo).getTransformRole()))
            {
                // The lookup role is read only from an actual FeatureMap instance; an object of
                // type FeatureMap that is not one, or one with any other role, becomes a plain
                // mapping.
                return createLookupMapping(sID);
            }
            return createMapping(sID);
        }
        if ("TextStore".equals(sType))
        {
            return createCodeFragment(sID);
        }
        if ("File".equals(sType))
        {
            // A File whose public type is DelimitedExternalFile or FixedWidthExternalFile gets its
            // external file model; any other public type, null included, gives a plain file.
            if ("DelimitedExternalFile".equals(sPublicType))
            {
                return createDelimitedExternalFile(sID);
            }
            if ("FixedWidthExternalFile".equals(sPublicType))
            {
                return createFixedWidthExternalFile(sID);
            }
            return createFile(sID);
        }
        if ("UniqueKey".equals(sType))
        {
            return createKey(sID);
        }
        if ("ForeignKey".equals(sType))
        {
            return createForeignKey(sID);
        }
        if ("Index".equals(sType))
        {
            return createIndex(sID);
        }
        if ("Document".equals(sType))
        {
            // A Document with public type Note becomes a note and any other Document a document;
            // the casts give both arms of the conditional the common type IObject.
            return "Note".equals(sPublicType) ? (IObject) createNote(sID) : (IObject) createDocument(sID);
        }
        if ("Extension".equals(sType))
        {
            return createExtendedAttribute(sID);
        }
        if ("Property".equals(sType))
        {
            return createProperty(sID);
        }
        if ("Tree".equals(sType))
        {
            return createFolder(sID);
        }
        if ("Directory".equals(sType))
        {
            return createDirectory(sID);
        }
        if ("DatabaseSchema".equals(sType))
        {
            return createDatabaseSchema(sID);
        }
        if ("Role".equals(sType))
        {
            return createRole(sID);
        }
        if ("ResponsibleParty".equals(sType))
        {
            return createResponsibleParty(sID);
        }
        if ("ServerComponent".equals(sType))
        {
            // Server components are matched by case-sensitive substrings of the public type,
            // tested as FTP, HTTP, Hadoop and LASR in that order, and the first hit wins. Example:
            // a public type containing both FTP and HTTP is made as an FTP server. A null or
            // unmatched public type gives a plain server.
            if (sPublicType != null && sPublicType.indexOf("FTP") >= 0)
            {
                return createFTPServer(sID);
            }
            if (sPublicType != null && sPublicType.indexOf("HTTP") >= 0)
            {
                return createHTTPServer(sID);
            }
            if (sPublicType != null && sPublicType.indexOf("Hadoop") >= 0)
            {
                return createHadoopServer(sID);
            }
            if (sPublicType != null && sPublicType.indexOf("LASR") >= 0)
            {
                return new BaseLASRServer(sID, m_model);
            }
            return createServer(sID);
        }
        if ("ServerContext".equals(sType))
        {
            // A server context is modelled as a plain server, the same class as an unmatched
            // server component.
            return createServer(sID);
        }
        if ("SASClientConnection".equals(sType))
        {
            return createSASClientConnection(sID);
        }
        if ("TCPIPConnection".equals(sType))
        {
            return createTCPIPConnection(sID);
        }
        if ("Select".equals(sType))
        {
            return createSQLQuery(sID);
        }
        if ("ClassifierMap".equals(sType) && mdo instanceof ClassifierMap
            && SetOperator.getTransformRole().equals(((ClassifierMap) mdo).getTransformRole()))
        {
            // Tested before the clause roles below, so a ClassifierMap in the set operator role is
            // never taken for a where, having or join clause.
            return createSQLSetOperator(sID);
        }
        // Clause roles are compared ignoring case, and both Join and StartJoin give a join. A
        // ClassifierMap with none of these roles, or an object of this type that is not a
        // ClassifierMap instance, matches no later branch and becomes a generic object.
        if ("ClassifierMap".equals(sType) && mdo instanceof ClassifierMap)
        {
            // the clauses of a query, by the role the query reads them under
            String sRole = ((ClassifierMap) mdo).getTransformRole();
            if ("Where".equalsIgnoreCase(sRole))
            {
                return createSQLWhere(sID);
            }
            if ("Having".equalsIgnoreCase(sRole))
            {
                return createSQLHaving(sID);
            }
            if ("Join".equalsIgnoreCase(sRole) || "StartJoin".equalsIgnoreCase(sRole))
            {
                return createSQLJoin(sID);
            }
        }
        if ("QueryTable".equals(sType))
        {
            // a table of a query's FROM keeps its source table options (SourceTable)
            List lSets = mdo.getPropertySets();
            for (int i = 0; i < lSets.size(); i++)
            {
                // The property sets are scanned in order and the first whose name or set role is
                // SourceTableOptions makes the table a source table; with no such set, an empty
                // list included, it is an alias table.
                PropertySet set = (PropertySet) lSets.get(i);
                if ("SourceTableOptions".equals(set.getName()) || "SourceTableOptions".equals(set.getSetRole()))
                {
                    return createSQLSourceTable(sID);
                }
            }
            return createSQLAliasTable(sID);
        }
        if ("RowSelector".equals(sType))
        {
            return createRowSelector(sID);
        }
        if ("OrderByClause".equals(sType))
        {
            return createSQLOrderBy(sID);
        }
        if ("GroupByClause".equals(sType))
        {
            return createSQLGroupBy(sID);
        }
        if ("MiningResult".equals(sType))
        {
            return new com.ralnoro.etl.models.job.transforms.miningresults.impl.BaseMiningResult(sID, m_model);
        }
        if ("Prototype".equals(sType))
        {
            // Prototype objects become generated transform definitions, created by id only; the
            // factory offers no createNew form for them.
            return createGeneratedTransformDefinition(sID);
        }
        if ("ConditionActionSet".equals(sType))
        {
            return new BaseConditionActionSetInstance(sID, m_model);
        }
        if ("Condition".equals(sType))
        {
            // The object is cast to Condition to read its unique identifier, which becomes the
            // condition's type; the parent set is null here, so no condition/action set is linked
            // while loading. Actions below are handled the same way.
            return createConditionInstance(((Condition) mdo).getUniqueIdentifier(), sID, null);
        }
        if ("Action".equals(sType))
        {
            return createConditionActionInstance(((Action) mdo).getUniqueIdentifier(), sID, null);
        }
        // A PropertySet becomes transform table options only when its set role matches that type's
        // role constant; any other property set becomes a generic object.
        if ("PropertySet".equals(sType) && mdo instanceof PropertySet
            && ITransformTableOptions.PROPERTY_ROLE.equals(((PropertySet) mdo).getSetRole()))
        {
            return new BaseTransformTableOptions(sID, m_model);
        }
        // Every type not matched above keeps its repository type on a generic object, so an
        // unknown type still yields an object rather than an exception here.
        return createGenericObject(sType, sID);
    }

    /** The value of a property of the repository object; null when it has none of the name. */
    private static String findPropertyValue(Root mdo, String sName) throws RemoteException
    {
        List lProperties = mdo.getProperties();
        // A linear scan in list order: when two properties share the name, the first one's default
        // value is returned, and that value may itself be null.
        for (int i = 0; i < lProperties.size(); i++)
        {
            Property prop = (Property) lProperties.get(i);
            if (sName.equals(prop.getPropertyName()))
            {
                return prop.getDefaultValue();
            }
        }
        return null;
    }

    public IDataObject createDataObjectForPublicType(String sPublicType, String sParentID)
    {
        // Plug-ins come first; each plug-in that claims the type is handed an id newly made for
        // that attempt, so when one returns null the next attempt asks the model for another id.
        for (int i = 0; i < s_lDataObjectPlugins.size(); i++)
        {
            DataObjectFactoryPluginInterface plugin = (DataObjectFactoryPluginInterface) s_lDataObjectPlugins.get(i);
            if (plugin.isDataObjectSupported(sPublicType))
            {
                IDataObject obj = plugin.createDataObject(sPublicType, newID(sParentID), m_model);
                if (obj != null)
                {
                    return obj;
                }
            }
        }
        // The built-in public types each accept two spellings, Table or PhysicalTable and Library
        // or SASLibrary, while WorkTable has one. Any other type throws ObjectFactoryException, so
        // unlike loading, creating by public type never falls back to a generic object.
        if ("Table".equals(sPublicType) || "PhysicalTable".equals(sPublicType))
        {
            return createNewPhysicalTable(sParentID);
        }
        if ("WorkTable".equals(sPublicType))
        {
            return createNewWorkTable(sParentID);
        }
        if ("Library".equals(sPublicType) || "SASLibrary".equals(sPublicType))
        {
            return createNewLibrary(sParentID);
        }
        throw new ObjectFactoryException("No data object of public type " + sPublicType);
    }

    // ------------------------------------------------------------------ transforms

    private static synchronized Map getTransformClasses()
    {
        // Built on first use; every read goes through this synchronized method and the finished
        // map is stored only at the end, so a half-filled map is never returned.
        if (s_mapTransformClasses == null)
        {
            Map map = new HashMap();
            for (int i = 0; i < BUILT_IN_TRANSFORMS.length; i++)
            {
                try
                {
                    // Each class is loaded and asked for its static getTransformTypeID, and stored
                    // under that id and under its own class name; this is why createTransform
                    // accepts either. invoke with a null target works only for a static method, so
                    // a class whose method is not static throws and is skipped.
                    Class cls = Class.forName(BUILT_IN_TRANSFORMS[i]);
                    Method method = cls.getMethod("getTransformTypeID");
                    map.put(method.invoke(null), cls);
                    map.put(cls.getName(), cls);
                }
                catch (Exception | LinkageError ex)
                {
                    // A class that is missing or fails to link is logged at debug level and left
                    // out, so the remaining transforms still register; catching LinkageError
                    // covers classes whose dependencies cannot be loaded.
                    ModelLogger.getDefaultLogger().debug("Transform " + BUILT_IN_TRANSFORMS[i] + " is not available", ex);
                }
            }
            // The palette's compute step is a step of user-written code: the user-written transform.
            map.put("com.ralnoro.wadmin.visuals.SASComputeStep", map.get(UserWrittenTransformModel.getTransformTypeID()));
            // The palette's table loader is made as the table loader that replaces it (getReplacingTransformClass).
            map.put("com.ralnoro.wadmin.visuals.SASLoader", map.get(TableLoaderTransformModel.getTransformTypeID()));
            // If the user-written or table loader transform failed to load, map.get returned null
            // and the palette name is stored with a null class, which createTransform treats like
            // an unknown type and rejects.
            s_mapTransformClasses = map;
        }
        return s_mapTransformClasses;
    }

    /** The transform of the type (its type id or class) with the given id. */
    public ITransform createTransform(String sType, String sID)
    {
        // Transform plug-ins are matched by exact equality of their type id and take precedence
        // over a built-in class with the same id; a plug-in returning null lets the search go on
        // to later plug-ins and then the built-in map.
        for (int i = 0; i < s_lTransformPlugins.size(); i++)
        {
            JobModelTransformPluginInterface plugin = (JobModelTransformPluginInterface) s_lTransformPlugins.get(i);
            if (plugin.getTransformModelTypeID().equals(sType))
            {
                ITransform transform = plugin.createTransformModel(sType, sID, m_model);
                if (transform != null)
                {
                    return transform;
                }
            }
        }
        // The built-in map resolves a type id, a class name or one of the two palette names;
        // anything else throws ObjectFactoryException.
        Class cls = (Class) getTransformClasses().get(sType);
        if (cls == null)
        {
            throw new ObjectFactoryException("No transform of type " + sType);
        }
        // Built by class name through construct, so the class needs a public (String, IModel)
        // constructor; a failure inside that constructor reaches the caller as the cause of
        // ObjectFactoryException.
        return (ITransform) construct(cls.getName(), sID);
    }

    public ITransform createNewTransform(String sType, String sParentID)
    {
        // The id is requested before the type is checked, so a call with an unknown type still
        // asks the model for an id before it throws.
        return createTransform(sType, newID(sParentID));
    }

    public IGenericObject createGenericObject(String sType, String sID)
    {
        // The generic object keeps the repository type passed in alongside the id, so the type of
        // an unmodelled object is not lost.
        return new BaseGenericObject(sType, sID, m_model);
    }

    public IGenericObject createNewGenericObject(String sType, String sParentID)
    {
        return createGenericObject(sType, newID(sParentID));
    }

    public IUserWrittenCodeContainer createUserWrittenHelper(IPersistableObject owner)
    {
        // Tied to its owner rather than to an id, so it has no createNew form and asks the model
        // for no id.
        return new UserWrittenCodeContainer(owner);
    }

    // ------------------------------------------------------------------ jobs, mappings, expressions

    public IJob createJob(String sID)
    {
        // Each create method here wraps a given id, and where a createNew partner exists it only
        // obtains an id under the parent through newID and delegates, so both forms always build
        // the same class.
        return new BaseJob(sID, m_model);
    }

    public IJob createNewJob(String sParentID)
    {
        return createJob(newID(sParentID));
    }

    public IMapping createMapping(String sID)
    {
        return new BaseMapping(sID, m_model);
    }

    public IMapping createNewMapping(String sParentID)
    {
        return createMapping(newID(sParentID));
    }

    public LookupMapping createLookupMapping(String sID)
    {
        // Returns the concrete LookupMapping, which createObjectFromOMRObject picks for feature
        // maps in the lookup role.
        return new LookupMapping(sID, m_model);
    }

    public LookupMapping createNewLookupMapping(String sParentID)
    {
        return createLookupMapping(newID(sParentID));
    }

    public HPFMapping createHPFMapping(String sID)
    {
        return new HPFMapping(sID, m_model);
    }

    public HPFMapping createNewHPFMapping(String sParentID)
    {
        return createHPFMapping(newID(sParentID));
    }

    public ITextExpression createTextExpression(String sID)
    {
        return new BaseTextExpression(sID, m_model);
    }

    public ITextExpression createNewTextExpression(String sParentID)
    {
        return createTextExpression(newID(sParentID));
    }

    public ITextOperand createTextOperand(String sID)
    {
        return new BaseTextOperand(sID, m_model);
    }

    public ITextOperand createNewTextOperand(String sParentID)
    {
        return createTextOperand(newID(sParentID));
    }

    public IBooleanExpression createBooleanExpression(String sID)
    {
        return new BaseBooleanExpression(sID, m_model);
    }

    public IBooleanExpression createNewBooleanExpression(String sParentID)
    {
        return createBooleanExpression(newID(sParentID));
    }

    public ICodeFragment createCodeFragment(String sID)
    {
        return new BaseCodeFragment(sID, m_model);
    }

    public ICodeFragment createNewCodeFragment(String sParentID)
    {
        return createCodeFragment(newID(sParentID));
    }

    public IValidationOperation createValidationOperation(String sValidationType, String sID)
    {
        // Built by reflection with the id and model first and the validation type last, so the
        // class needs a public (String, IModel, String) constructor in that order.
        return (IValidationOperation) construct("com.ralnoro.etl.models.job.impl.BaseValidationOperation",
            new Class[] { String.class, IModel.class, String.class }, new Object[] { sID, m_model, sValidationType });
    }

    public IValidationOperation createNewValidationOperation(String sValidationType, String sParentID)
    {
        return createValidationOperation(sValidationType, newID(sParentID));
    }

    public ISorting createSorting(String sID)
    {
        return new BaseSorting(sID, m_model);
    }

    public ISorting createNewSorting(String sParentID)
    {
        return createSorting(newID(sParentID));
    }

    public ISortColumn createNewSortColumn(String sParentID, IColumn copyOfColumn)
    {
        // Sort columns have only a createNew form; the given column goes to the constructor
        // together with the new id.
        return new BaseSortColumn(newID(sParentID), m_model, copyOfColumn);
    }

    public IRowSelector createRowSelector(String sID)
    {
        return new BaseRowSelector(sID, m_model);
    }

    public IRowSelector createNewRowSelector(String sParentID)
    {
        return createRowSelector(newID(sParentID));
    }

    public IGeneratedTransformDefinition createGeneratedTransformDefinition(String sID)
    {
        // Definitions have no createNew form here, so they are only made for existing ids, as when
        // loading prototypes.
        return new BaseGeneratedTransformDefinition(sID, m_model);
    }

    public IGeneratedTransformPort createGeneratedTransformPort(String sID)
    {
        return new BaseGeneratedTransformPort(sID, m_model);
    }

    public IGeneratedTransformPort createNewGeneratedTransformPort(String sParentID)
    {
        return createGeneratedTransformPort(newID(sParentID));
    }

    public IGeneratedTransformTemplate createGeneratedTransformTemplate(String sID)
    {
        // Built by reflection from the class name, so a missing template class fails here with
        // ObjectFactoryException.
        return (IGeneratedTransformTemplate) construct("com.ralnoro.etl.models.job.impl.BaseGeneratedTransformTemplate", sID);
    }

    public IGeneratedTransformTemplate createNewGeneratedTransformTemplate(String sParentID)
    {
        return createGeneratedTransformTemplate(newID(sParentID));
    }

    // ------------------------------------------------------------------ SQL

    public IAliasTable createSQLAliasTable(String sID)
    {
        // The SQL objects follow the same pairing; those that take a query, container or statement
        // pass it to the constructor, so the object holds it from creation on.
        return new AliasTable(sID, m_model);
    }

    public IAliasTable createNewSQLAliasTable(String sParentID)
    {
        return createSQLAliasTable(newID(sParentID));
    }

    public IAliasColumn createNewSQLAliasColumn(String sParentID, IColumn copyOfColumn)
    {
        // Alias columns have only a createNew form; the given column is handed to the constructor
        // with the new id.
        return new AliasColumn(newID(sParentID), m_model, copyOfColumn);
    }

    public ISubqueryTargetTable createSQLSubqueryTargetTable(String sID)
    {
        return new SubqueryTargetTable(sID, m_model);
    }

    public ISubqueryTargetTable createNewSQLSubqueryTargetTable(String sParentID)
    {
        return createSQLSubqueryTargetTable(newID(sParentID));
    }

    public ISubquery createSQLSubquery(String sID)
    {
        return new Subquery(sID, m_model);
    }

    public ISubquery createNewSQLSubquery(String sParentID)
    {
        return createSQLSubquery(newID(sParentID));
    }

    public ISourceTable createSQLSourceTable(String sID)
    {
        return new SourceTable(sID, m_model);
    }

    public ISourceTable createNewSQLSourceTable(String sParentID)
    {
        return createSQLSourceTable(newID(sParentID));
    }

    public IOrderBy createSQLOrderBy(String sID)
    {
        return new OrderBy(sID, m_model);
    }

    public IOrderBy createNewSQLOrderBy(String sParentID)
    {
        return createSQLOrderBy(newID(sParentID));
    }

    public ISQLSortingColumn createSQLSortingColumn(String sID, IColumn copyOfColumn)
    {
        // Unlike sort columns, sorting columns also have a create-by-id form, taking the column in
        // the same position.
        return new SQLSortingColumn(sID, m_model, copyOfColumn);
    }

    public ISQLSortingColumn createNewSQLSortingColumn(String sParentID, IColumn copyOfColumn)
    {
        return createSQLSortingColumn(newID(sParentID), copyOfColumn);
    }

    public IGroupBy createSQLGroupBy(String sID)
    {
        return new GroupBy(sID, m_model);
    }

    public IGroupBy createNewSQLGroupBy(String sParentID)
    {
        return createSQLGroupBy(newID(sParentID));
    }

    public IWhere createSQLWhere(String sID)
    {
        return new Where(sID, m_model);
    }

    public IWhere createNewSQLWhere(String sParentID)
    {
        return createSQLWhere(newID(sParentID));
    }

    public IHaving createSQLHaving(String sID)
    {
        return new Having(sID, m_model);
    }

    public IHaving createNewSQLHaving(String sParentID)
    {
        return createSQLHaving(newID(sParentID));
    }

    public IJoin createSQLJoin(String sID)
    {
        return new Join(sID, m_model);
    }

    public IJoin createNewSQLJoin(String sParentID)
    {
        return createSQLJoin(newID(sParentID));
    }

    public IQuery createSQLQuery(String sID)
    {
        return new BaseQuery(sID, m_model);
    }

    public IQuery createNewSQLQuery(String sParentID)
    {
        return createSQLQuery(newID(sParentID));
    }

    public ISetOperator createSQLSetOperator(String sID)
    {
        return new SetOperator(sID, m_model);
    }

    public ISetOperator createNewSQLSetOperator(String sParentID)
    {
        return createSQLSetOperator(newID(sParentID));
    }

    public IBooleanExpression createSQLBooleanExpression(String sID, ISQLBooleanExpressionContainer container)
    {
        // The container is fixed at construction; createNewSQLBooleanExpression passes it through
        // unchanged.
        return new BooleanExpression(sID, m_model, container);
    }

    public IBooleanExpression createNewSQLBooleanExpression(String sParentID, ISQLBooleanExpressionContainer container)
    {
        return createSQLBooleanExpression(newID(sParentID), container);
    }

    public ITextExpression createSQLTextExpression(String sID, IQuery query)
    {
        return new SQLTextExpression(sID, m_model, query);
    }

    public ITextExpression createNewSQLTextExpression(String sParentID, IQuery query)
    {
        return createSQLTextExpression(newID(sParentID), query);
    }

    public ITextOperand createSQLTextOperand(String sID, IQuery query)
    {
        return new SQLTextOperand(sID, m_model, query);
    }

    public ITextOperand createNewSQLTextOperand(String sParentID, IQuery query)
    {
        return createSQLTextOperand(newID(sParentID), query);
    }

    public IMapping createSQLMapping(String sID, ISelectResultsContainer container)
    {
        return new SQLMapping(sID, m_model, container);
    }

    public IMapping createNewSQLMapping(String sParentID, ISelectResultsContainer container)
    {
        return createSQLMapping(newID(sParentID), container);
    }

    public ICaseExpression createSQLCaseExpression(String sID, ICaseStatement statement)
    {
        return new CaseExpression(sID, m_model, statement);
    }

    public ICaseExpression createNewSQLCaseExpression(String sParentID, ICaseStatement statement)
    {
        return createSQLCaseExpression(newID(sParentID), statement);
    }

    public ICaseStatement createSQLCaseStatement(String sID, IQuery query)
    {
        return new CaseStatement(sID, m_model, query);
    }

    public ICaseStatement createNewSQLCaseStatement(String sParentID, IQuery query)
    {
        return createSQLCaseStatement(newID(sParentID), query);
    }

    // ------------------------------------------------------------------ data

    public IExternalTable createExternalTable(String sID)
    {
        // Built by reflection, so an absent external table class fails only when such a table is
        // requested, including when loading an ExternalTable.
        return (IExternalTable) construct("com.ralnoro.etl.models.data.impl.BaseExternalTable", sID);
    }

    public IExternalTable createNewExternalTable(String sParentID)
    {
        return createExternalTable(newID(sParentID));
    }

    public IPhysicalTable createPhysicalTable(String sID)
    {
        return new BasePhysicalTable(sID, m_model);
    }

    public IPhysicalTable createNewPhysicalTable(String sParentID)
    {
        return createPhysicalTable(newID(sParentID));
    }

    public IWorkTable createWorkTable(String sID)
    {
        return new BaseWorkTable(sID, m_model);
    }

    public IWorkTable createNewWorkTable(String sParentID)
    {
        return createWorkTable(newID(sParentID));
    }

    public IColumn createColumn(String sID)
    {
        return new BaseColumn(sID, m_model);
    }

    public IColumn createNewColumn(String sParentID)
    {
        return createColumn(newID(sParentID));
    }

    public IIndex createIndex(String sID)
    {
        return new BaseIndex(sID, m_model);
    }

    public IIndex createNewIndex(String sParentID)
    {
        return createIndex(newID(sParentID));
    }

    public IKey createKey(String sID)
    {
        return new BaseKey(sID, m_model);
    }

    public IKey createNewKey(String sParentID)
    {
        return createKey(newID(sParentID));
    }

    public IForeignKey createForeignKey(String sID)
    {
        // Built by reflection like external tables; loading a ForeignKey repository object comes
        // here as well.
        return (IForeignKey) construct("com.ralnoro.etl.models.data.impl.BaseForeignKey", sID);
    }

    public IForeignKey createNewForeignKey(String sParentID)
    {
        return createForeignKey(newID(sParentID));
    }

    public ILibrary createLibrary(String sID)
    {
        return new BaseLibrary(sID, m_model);
    }

    public ILibrary createNewLibrary(String sParentID)
    {
        return createLibrary(newID(sParentID));
    }

    public IDatabaseSchema createDatabaseSchema(String sID)
    {
        return new BaseDatabaseSchema(sID, m_model);
    }

    public IDatabaseSchema createNewDatabaseSchema(String sParentID)
    {
        return createDatabaseSchema(newID(sParentID));
    }

    public IDocument createDocument(String sID)
    {
        return new BaseDocument(sID, m_model);
    }

    public IDocument createNewDocument(String sParentID)
    {
        return createDocument(newID(sParentID));
    }

    /** The message queue of a repository object (its type read from the object on load). */
    public IMessageQueue createMessageQueue(Root object) throws RemoteException, MdException
    {
        // Only the repository object's id is read here, and the method declares the remote
        // exceptions that reading it can raise.
        return new BaseMessageQueue(object.getFQID(), m_model);
    }

    public IMessageQueueWS createMessageQueueWS(String sID)
    {
        // Both queue kinds are built by reflection from their class names and have no createNew
        // forms.
        return (IMessageQueueWS) construct("com.ralnoro.etl.models.data.impl.BaseMessageQueueWS", sID);
    }

    public IMessageQueueMS createMessageQueueMS(String sID)
    {
        return (IMessageQueueMS) construct("com.ralnoro.etl.models.data.impl.BaseMessageQueueMS", sID);
    }

    public INote createNote(String sID)
    {
        return new BaseNote(sID, m_model);
    }

    public INote createNewNote(String sParentID)
    {
        return createNote(newID(sParentID));
    }

    public IFile createFile(String sID)
    {
        return new BaseFile(sID, m_model);
    }

    public IFile createNewFile(String sParentID)
    {
        return createFile(newID(sParentID));
    }

    public IFixedWidthExternalFile createFixedWidthExternalFile(String sID)
    {
        return new FixedWidthExternalFile(sID, m_model);
    }

    public IFixedWidthExternalFile createNewFixedWidthExternalFile(String sParentID)
    {
        return createFixedWidthExternalFile(newID(sParentID));
    }

    public IDelimitedExternalFile createDelimitedExternalFile(String sID)
    {
        return new DelimitedExternalFile(sID, m_model);
    }

    public IDelimitedExternalFile createNewDelimitedExternalFile(String sParentID)
    {
        return createDelimitedExternalFile(newID(sParentID));
    }

    public IFormatFileColumnImport createFormatFileColumnImport(String sID)
    {
        return new BaseFormatFileColumnImport(sID, m_model);
    }

    public IFormatFileColumnImport createNewFormatFileColumnImport(String sParentID)
    {
        return createFormatFileColumnImport(newID(sParentID));
    }

    public ICobolCopybook createCobolCopybook(String sID)
    {
        // Built by reflection, so a missing copybook class fails with ObjectFactoryException when
        // first requested.
        return (ICobolCopybook) construct("com.ralnoro.etl.models.data.externalfile.impl.BaseCobolCopybook", sID);
    }

    public ICobolCopybook createNewCobolCopybook(String sParentID)
    {
        return createCobolCopybook(newID(sParentID));
    }

    public IFolder createFolder(String sID)
    {
        // Folders have no createNew form; they are only made for existing ids, as when loading a
        // Tree object.
        return new BaseFolder(sID, m_model);
    }

    public IDirectory createDirectory(String sID)
    {
        return new BaseDirectory(sID, m_model);
    }

    public IDirectory createNewDirectory(String sParentID)
    {
        return createDirectory(newID(sParentID));
    }

    public IRole createRole(String sID)
    {
        return new BaseRole(sID, m_model);
    }

    public IRole createNewRole(String sParentID)
    {
        return createRole(newID(sParentID));
    }

    // ------------------------------------------------------------------ other

    public IProperty createProperty(String sID)
    {
        return new BaseProperty(sID, m_model);
    }

    public IProperty createNewProperty(String sParentID)
    {
        return createProperty(newID(sParentID));
    }

    /** A property of an action (of a condition/action set). */
    public IProperty createActionProperty(String sID)
    {
        // Made as a plain property in the same way as createProperty;
        // createNewConditionActionInstance builds the copied action options through its createNew
        // partner.
        return new BaseProperty(sID, m_model);
    }

    public IProperty createNewActionProperty(String sParentID)
    {
        return createActionProperty(newID(sParentID));
    }

    public IExtendedAttribute createExtendedAttribute(String sID)
    {
        return new BaseExtendedAttribute(sID, m_model);
    }

    public IExtendedAttribute createNewExtendedAttribute(String sParentID)
    {
        return createExtendedAttribute(newID(sParentID));
    }

    public IServer createServer(String sID)
    {
        // The server and connection classes below are made for existing ids only and have no
        // createNew forms.
        return new BaseServer(sID, m_model);
    }

    public IFTPServer createFTPServer(String sID)
    {
        return new BaseFTPServer(sID, m_model);
    }

    public IHTTPServer createHTTPServer(String sID)
    {
        return new BaseHTTPServer(sID, m_model);
    }

    public IHadoopServer createHadoopServer(String sID)
    {
        return new BaseHadoopServer(sID, m_model);
    }

    public IHTTPTCPIPConnection createHTTPTCPIPConnection(String sID)
    {
        return new BaseHTTPTCPIPConnection(sID, m_model);
    }

    public ISASClientConnection createSASClientConnection(String sID)
    {
        return new BaseSASClientConnection(sID, m_model);
    }

    public ITCPIPConnection createTCPIPConnection(String sID)
    {
        return new BaseTCPIPConnection(sID, m_model);
    }

    public IResponsibleParty createResponsibleParty(String sID)
    {
        return new BaseResponsibleParty(sID, m_model);
    }

    /** A new responsible party in the repository of the model's main object. */
    public IResponsibleParty createNewResponsibleParty()
    {
        // The id of the new party is placed under the model's main object, which only a BaseModel
        // supplies; any other model, or a BaseModel without a main object, throws
        // ObjectFactoryException before an id is requested.
        IObject main = m_model instanceof BaseModel ? ((BaseModel) m_model).getMainObject() : null;
        if (main == null)
        {
            throw new ObjectFactoryException("The model has no main object to place a responsible party by");
        }
        return createResponsibleParty(newID(main.getID()));
    }

    // ------------------------------------------------------------------ conditions and actions

    /** The template condition/action set of a repository id (first argument) and unique id. */
    public IConditionActionSet createConditionActionSetTemplate(String sID, String sUniqueIdentifier)
    {
        // The repository id goes first and the unique identifier last, matching the (String,
        // IModel, String) constructor looked up by reflection.
        return (IConditionActionSet) construct("com.ralnoro.etl.models.other.impl.BaseConditionActionSetTemplate",
            new Class[] { String.class, IModel.class, String.class }, new Object[] { sID, m_model, sUniqueIdentifier });
    }

    public ICondition createConditionInstance(String sType, String sID, IConditionActionSet parentActionSet)
    {
        // The type is the third constructor argument; when a parent set is given, the condition is
        // linked to it afterwards through setCondition.
        ICondition condition = (ICondition) construct("com.ralnoro.etl.models.other.impl.BaseConditionInstance",
            new Class[] { String.class, IModel.class, String.class }, new Object[] { sID, m_model, sType });
        if (parentActionSet != null)
        {
            parentActionSet.setCondition(condition);
        }
        return condition;
    }

    public IConditionAction createConditionActionTemplate(String sType, String sID, IConditionActionSet parentActionSet)
    {
        // Templates and instances of actions are built alike; a given parent set is linked through
        // the action's own setConditionActionSet.
        IConditionAction action = (IConditionAction) construct("com.ralnoro.etl.models.other.impl.BaseConditionActionTemplate",
            new Class[] { String.class, IModel.class, String.class }, new Object[] { sID, m_model, sType });
        if (parentActionSet != null)
        {
            action.setConditionActionSet(parentActionSet);
        }
        return action;
    }

    public IConditionAction createConditionActionInstance(String sType, String sID, IConditionActionSet parentActionSet)
    {
        IConditionAction action = (IConditionAction) construct("com.ralnoro.etl.models.other.impl.BaseConditionActionInstance",
            new Class[] { String.class, IModel.class, String.class }, new Object[] { sID, m_model, sType });
        if (parentActionSet != null)
        {
            action.setConditionActionSet(parentActionSet);
        }
        return action;
    }

    /** A new instance of a condition/action set of the type, copying the set given (parent id first, as callers pass it). */
    public IConditionActionSet createNewConditionActionSetInstance(String sParentID, String sType, IConditionActionSet copyFrom)
    {
        // From copyFrom only the name and description are taken; the type comes from sType, and
        // nothing else of the source set is copied by this method.
        BaseConditionActionSetInstance set = new BaseConditionActionSetInstance(newID(sParentID), m_model, sType);
        if (copyFrom != null)
        {
            set.setName(copyFrom.getName());
            set.setDescription(copyFrom.getDescription());
        }
        return set;
    }

    public IConditionActionSet createNewConditionActionSetInstance(String sParentID)
    {
        // Without a type argument, the two-argument constructor is used.
        return new BaseConditionActionSetInstance(newID(sParentID), m_model);
    }

    public IConditionAction createNewConditionActionInstance(String sParentID, IConditionActionSet parentActionSet,
        IConditionAction copyFrom)
    {
        // A copy takes the source action's unique identifier as its type, and with no source the
        // type is null; the parent set, if given, is linked inside createConditionActionInstance.
        IConditionAction action = createConditionActionInstance(copyFrom == null ? null : copyFrom.getUniqueIdentifier(),
            newID(sParentID), parentActionSet);
        if (copyFrom != null)
        {
            action.setName(copyFrom.getName());
            // the instance takes the options (properties) of the action it is made from
            List lProperties = copyFrom.getActionPropertiesList();
            for (int i = 0; i < lProperties.size(); i++)
            {
                IProperty from = (IProperty) lProperties.get(i);
                // Each option becomes a new property whose id is placed under the new action's id,
                // with its name, property name, role and default value copied, so the source's
                // property objects are not shared. Example: a source action with three options
                // yields three new properties, appended in the same order.
                IProperty property = createNewActionProperty(action.getID());
                property.setName(from.getName());
                property.setPropertyName(from.getPropertyName());
                property.setPropertyRole(from.getPropertyRole());
                property.setDefaultValue(from.getDefaultValue());
                action.getActionPropertiesList().add(property);
            }
        }
        return action;
    }

    public ICondition createNewConditionInstance(String sParentID, IConditionActionSet parentActionSet,
        ICondition copyOfCondition)
    {
        // A copied condition takes the source's unique identifier as its type and, below, its
        // name; nothing else of the source is copied.
        ICondition condition = createConditionInstance(
            copyOfCondition == null ? null : copyOfCondition.getUniqueIdentifier(), newID(sParentID), parentActionSet);
        if (copyOfCondition != null)
        {
            condition.setName(copyOfCondition.getName());
        }
        return condition;
    }
}
