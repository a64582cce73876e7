/*
 * Maps a library or physical table to the IDBMSType object that generates code for its database,
 * through one lazily created shared factory. A library is first reduced to a type name from its
 * engine, its servers and its schema server's product name and version. That name is turned into a
 * class name in this package, loaded by reflection and cached per class name. Unknown or
 * unloadable names fall back to a BaseDBMSType, so a lookup by name never returns null. A separate
 * product-name query reports the schema server's raw product name and throws when the schema has
 * no server.
 */
package com.ralnoro.etl.models.data.dbmstypes;

import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.other.IServer;

import java.util.HashMap;
import java.util.Map;

public class DBMSTypeFactory {

    private static DBMSTypeFactory s_instance;
    private static final String DEFAULT_DBMS = "SAS";
    /**
     * A static SASType held outside the cache, so getDefaultType returns a different object from
     * the one getDBMSType("SAS") creates and caches.
     */
    private static final IDBMSType DEFAULT_TYPE = new SASType();
    /**
     * Keyed by the full built class name and never cleared, so after the first lookup of a key
     * every later lookup returns the same object.
     */
    private Map m_typeMap = new HashMap();

    private DBMSTypeFactory() 
    {
        m_typeMap.put("DEFAULT", new BaseDBMSType());
    }

    /**
     * The first call creates the factory and later calls return it, so all callers share one type
     * cache.
     */
    public static DBMSTypeFactory getInstance()
    {
        if (s_instance == null)
            s_instance = new DBMSTypeFactory();
        return s_instance;
    }
    
    public static IDBMSType getDefaultType()
    {
        return DEFAULT_TYPE;
    }
    
    /**
     * Goes through the table's library; a table whose library is null resolves to the SAS name.
     */
    public IDBMSType getDBMSType(IPhysicalTable tbl) {
        return getDBMSType(tbl.getLibrary());
    }

    public IDBMSType getDBMSType(String sDBMSType)
    {
		// The name is upper-cased into a class in this package, so "oracle" becomes
		// com.ralnoro.etl.models.data.dbmstypes.ORACLEType. Because "oracle" and "ORACLE" build the
		// same key, they share one cache entry. A null name throws NullPointerException.
		String sDBMSTypeClass = getClass().getPackage().getName()+"."+(sDBMSType.toUpperCase())+"Type";

        IDBMSType dbmsType = (IDBMSType)m_typeMap.get(sDBMSTypeClass);

        if (dbmsType != null)
        {
            return dbmsType;
        }

        try
        {
            Class clsDBMSType = Class.forName(sDBMSTypeClass);
            dbmsType = (IDBMSType)clsDBMSType.newInstance();
        }
        catch (ClassNotFoundException ex) {}
        catch (InstantiationException ex) {}
        catch (IllegalAccessException ex) {}

        // Reached when any of the three reflective failures was caught; the fallback is cached
        // below under the failed key, so a missing class is not looked up again.
        if (dbmsType == null)
        {
            dbmsType = new BaseDBMSType();
        }

        m_typeMap.put(sDBMSTypeClass, dbmsType);

        return dbmsType;
    }

    public IDBMSType getDBMSType(ILibrary library) {
        return getDBMSType(getDBMSTypeName(library));
    }
    
    private String getDBMSTypeName(ILibrary library)
    {
        if(library == null)
            return DEFAULT_DBMS;

        IDatabaseSchema schema = library.getDatabaseSchema();
        String sEngine = library.getEngine();

        // Engine checks run before the schema check, so a SASIOLA or SASHDAT library resolves by
        // engine even when it has a schema.
        if ("SASIOLA".equalsIgnoreCase(sEngine))
            return "SASIOLA";
        
        if ("SASHDAT".equalsIgnoreCase(sEngine))
            return "SASHDAT";

        if(schema == null)
        {
            if("SPDE".equalsIgnoreCase(sEngine))
                return "SPDE";
            else if("SASESOCK".equalsIgnoreCase(sEngine))
                return "SASESOCK";
            else if ("XML".equalsIgnoreCase(sEngine))
                return "XML";
            else return DEFAULT_DBMS;
        }
        
        // if the library has Share Server Running type then always return REMOTE DBMS Type
        IServer[] servers = library.getServers();
        
        // Any SHARE server wins over the schema server, so such a library becomes REMOTE whatever
        // its product.
        for (int iComponent = 0; iComponent < servers.length; ++iComponent) {
            if ("SHARE".equals(servers[iComponent].getClassIdentifier()))
               return "REMOTE"; 
        }
        
        IServer lDeployedComponent = schema.getServer();

        if (lDeployedComponent == null) 
            return DEFAULT_DBMS;

        String sProductName = lDeployedComponent.getProductName();
        // Product names are compared case-sensitively, unlike engine names.
        if (sProductName.equals("SASSPDS"))
        {
           int major = lDeployedComponent.getMajor();
           int minor = lDeployedComponent.getMinor();
           // Version 4.2 or 3.9 gives SASSPDSPRE43; 4.3 stays SASSPDS; 5.0 also stays SASSPDS
           // because major is neither below 4 nor at most 4.
           if ((major < 4) || ((major <= 4) && (minor < 3)))
               sProductName = "SASSPDSPRE43";
        }
        else if (sProductName.equals("DataFlux Federation Server"))
        {
            return "FEDERATIONSERVER"; 
        }
        return sProductName;
    }
    
    /**
     * Unlike getDBMSTypeName it ignores SASIOLA, SASHDAT and SHARE servers, throws rather than
     * defaulting when the schema has no server, and returns the product name unmapped.
     */
    public String getDBMSProductName(ILibrary library) throws BadLibraryDefinitionException
    {
        if (library == null)
            return DEFAULT_DBMS;

        IDatabaseSchema schema = library.getDatabaseSchema();
        if (schema == null) {
            String sEngine = library.getEngine();
            if("SPDE".equalsIgnoreCase(sEngine))
                return "SPDE";
            else if("SASESOCK".equalsIgnoreCase(sEngine))
                return "SASESOCK";
            else if ("XML".equalsIgnoreCase(sEngine))
                return "XML";
            else return DEFAULT_DBMS;
        }
        IServer mdoServer = schema.getServer();
        if (mdoServer == null)
            throw new BadLibraryDefinitionException(RB.getStringResource(
				"DBMSTypeFactory.SchemaHasNoServer.msg.txt"));
        return mdoServer.getProductName();
    }
}
