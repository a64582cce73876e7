/*
 * Wraps a SimpleBrowseObject and passes its accessor calls through to it, while keeping a cached
 * copy of its browse metadata handle. Static helpers walk browse metadata associations to build a
 * library reference, find a library's schema, name a table's DBMS product, find a table's library
 * and collect directory paths. Most helpers look only at the first entry of an association list.
 */
package com.ralnoro.wadmin.visuals.properties;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.workspace.models.SimpleBrowseObject;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class BrowseObjectUtil implements SimpleBrowseObject 
{
	SimpleBrowseObject m_browseObject = null;
	BrowseMetadataInterface m_browse;
	
	private static final String BASE_SAS_LIBRARY = "BASE";
	
	public BrowseObjectUtil(SimpleBrowseObject object)
	{
		if (object == null){
			throw new IllegalArgumentException("object cannot be null");
		}
		m_browseObject = object;
		// get and getBrowseObject read this cached handle, not the wrapped object. A handle
		// changed directly on the wrapped object is not seen here unless setBrowseObject is called
		// on this wrapper.
		m_browse = m_browseObject.getBrowseObject();
	}
	
	public BrowseMetadataInterface getBrowseObject() 
	{
		return m_browse;
	}

	public String getChangeState() 
	{
		return m_browseObject.getChangeState();
	}

	public String getISEntityKey() 
	{
		return m_browseObject.getISEntityKey();
	}

	public String getLockedBy() 
	{
		return m_browseObject.getLockedBy();
	}

	public boolean isAFolder() 
	{	
		return m_browseObject.isAFolder();
	}

	public void setBrowseObject(BrowseMetadataInterface browseObject) 
	{
		// Updating both the wrapped object and the cache keeps the two views of the browse handle
		// in step.
		m_browseObject.setBrowseObject(browseObject);
		m_browse = browseObject;
	}

	public String getID() 
	{
		return m_browseObject.getID();
	}

	public String getMetadataType() 
	{
		return m_browseObject.getMetadataType();
	}

	public String getName() 
	{
		return m_browseObject.getName();
	}

	public String getPublicType() 
	{
		return m_browseObject.getPublicType();
	}

	public boolean isNew() 
	{
		return m_browseObject.isNew();
	}

	public boolean isPublicObject() 
	{
		return m_browseObject.isPublicObject();
	}
	
	/** Gets a property of this object by key */
	public Object get(String key)
	{
		return m_browse.get(key);
	}
	
	/**
	 * Produces the Libref, plus ".SchemaName" when the library's schema is found. For example,
	 * Libref MYLIB with schema dbo gives "MYLIB.dbo", and MYLIB with no schema gives "MYLIB".
	 */
	public static String generateLibRef(BrowseMetadataInterface library){
		StringBuffer libref = new StringBuffer();
		libref.append(library.get("Libref"));

		BrowseMetadataInterface schema = getSchemaForLibrary(library);
		if (schema != null){
			libref.append('.');
			libref.append(schema.get("SchemaName"));
		}
		return libref.toString();
	}
	public static BrowseMetadataInterface getSchemaForLibrary(BrowseMetadataInterface library){
		if (library == null){
			return null;
		}
		List schemaList = (List)library.get("UsingPackages");
		// Only the first UsingPackages entry is checked. If it is not a DatabaseSchema, null is
		// returned even when a later entry is one.
		if (schemaList != null && schemaList.size() > 0){
			BrowseMetadataInterface schema = (BrowseMetadataInterface) schemaList.get(0);
			if ("DatabaseSchema".equals(schema.getNativeType())){
				return schema;
			}
		}
		return null;
	}
			
	// util method for determining the DBMS product name
	// given a table or DBMS table class object.
	// it should return null if the schema for the database 
	// table cannot be determined
	//
	// returns one of "SAS", "SPDE", etc.
	// 
	/** this will return a product name if given a DatabaseTable mdo.
	 */
	public static String getDBMSProductName(BrowseMetadataInterface table)
		throws MdException, RemoteException
	{
        // check to see if the Table Description points to a SAS Library
        // this would indicate the table is a work table or table in WORK or a member of a SAS library

		List tablePackages = (List)table.get( "TablePackage" );
		BrowseMetadataInterface schema = null;
		if (tablePackages != null && tablePackages.size() > 0){
			schema = (BrowseMetadataInterface)tablePackages.get(0);
		}		
		// A WorkTable with no table package counts as SAS. A WorkTable that has a package goes on
		// to the package checks below.
		if ("WorkTable".equals(table.getNativeType()) && schema == null){
			return "SAS";
		}
		// Null means the table has no package at all. The empty string returned further down means
		// a package was found but it has no deployed component.
		if (schema == null){
			return null;
		}
		else if ("SASLibrary".equals(schema.getNativeType())){
			String libEng = (String)schema.get( "Engine" );
			// A blank Engine, or any engine other than SPDE, gives "SAS". The match ignores case,
			// so "spde" gives "SPDE".
			if (libEng.length() == 0  || !libEng.equalsIgnoreCase( "SPDE" )){
				return "SAS";
			}
			else return "SPDE" ;
			
			
		}
		else { // could be a database 
			// For any other package type, the answer is the ProductName of the first deployed
			// component.
			List dcList = (List)schema.get( "DeployedComponents" );
			if (dcList == null || dcList.size() <= 0){
				return "";
			}
			else {
				BrowseMetadataInterface dc = (BrowseMetadataInterface)dcList.get(0);
				if (dc == null){
					return "";
				}
				else {
					String productName = (String)dc.get("ProductName");
					return productName;
				}
			}
		}
	}
	
	public static BrowseMetadataInterface findLibraryForTable(List tablePackages)
		throws MdException, RemoteException
	{

		BrowseMetadataInterface lib = null;
		if (tablePackages != null){
			// Searches depth-first in list order and returns the first SASLibrary found. A
			// DatabaseSchema is searched through its UsedByPackages, and the result is null when
			// nothing matches.
			for (int i = 0; i < tablePackages.size(); i++){
				BrowseMetadataInterface tablePackage = (BrowseMetadataInterface)tablePackages.get(i);
				if ("SASLibrary".equals(tablePackage.getNativeType())){
					lib = tablePackage;
					return lib;
				}
				else if ("DatabaseSchema".equals(tablePackage.getNativeType())){
					//get the libraries for that data schema.
					List dbLibList = (List)tablePackage.get("UsedByPackages");
					lib = findLibraryForTable(dbLibList);
					if (lib != null){
						return lib;
					}
				}
			}
		}
		return lib;
	}
	
	public static List getLibraryPaths(BrowseMetadataInterface browseLibrary)
		throws RemoteException
	{
		List paths = new ArrayList();;
		// Each UsingPackages entry is read as a directory. Null entries and entries with no
		// DirectoryName are skipped, so the returned list may be empty but is never null.
		List alPaths = (List)browseLibrary.get("UsingPackages") ;
		if (alPaths != null){
			for (int i = 0; i < alPaths.size(); i++){
				BrowseMetadataInterface directory = (BrowseMetadataInterface)alPaths.get(i);
				if (directory != null){
					String dirName = (String)directory.get("DirectoryName");
					if (dirName != null){
						paths.add(dirName);
					}
				}
			}
		}
		return paths;
	}
}
