package com.ralnoro.etl.models.data.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IFolder;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.data.dbmstypes.DBMSTypeFactory;

import java.util.Map;

/**
 * Base implementation of {@link IWorkTable} which extends the {@link BasePhysicalTable}
 * class.
 */
public class BaseWorkTable extends BasePhysicalTable implements IWorkTable {

	/**
	 * Constructor.
	 * 
	 * @param sID a string representing an internal identifier
	 * @param model a IModel
	 */
	public BaseWorkTable(String sID, IModel model) {
		// The name is generated at construction, so a new work table always starts with one.
		super(sID, model);

		// Explicitly set the table name.
		setSASTableName(createWorkTableName());

	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModel#getPublicType()
	 */	
	public String getPublicType() {
		return "WorkTable";
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModel#isPublicObject()
	 */	
	public boolean isPublicObject()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IPersistableObject#getOMRType()
	 */	
	public String getOMRType() {
		return "WorkTable";
	}
	
	public Map getOMRCheckOutTemplateMap() {
		return null;
	}
		
	public String getSASTableName() {
		String tableName = super.getSASTableName();
		// A null or empty name is regenerated on read, so callers never get an empty table name.
		if(tableName==null || tableName.length()==0) {
			setSASTableName(createWorkTableName());
			tableName = super.getSASTableName();
		}
		return tableName;
	}

    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.impl.BasePhysicalTable#doesNoLibraryMeanIncomplete()
     */
    public boolean doesNoLibraryMeanIncomplete() 
    {
        // A work table without a library still counts as complete.
        return false;
    }
   
	/** Creates a unique name for the work table. It uses the current system
	 * time to generate a base36 string prefixed with 'W'.
	 */
    private String createWorkTableName() 
    {
        return createWorkTableName(0);
    }

    /** Creates a unique name for the work table. It uses the current system
     * time to generate a base36 string prefixed with 'W'.
     * @param offset an offset to play by, in case the clash occurs
     */
    private String createWorkTableName(int offset) 
    {            
        final char[] cArray = new char[] 
        { 
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z'};
            
        //force a sleep of one tenth of a second
        try { Thread.sleep(100);    } catch ( Exception exc ) { }
            
        // Time is counted in tenths of a second. Each offset unit adds 10 ticks, which is one
        // second.
        long iTime = (System.currentTimeMillis() / 100) + (offset * 10);
        boolean bDone = false;
        int iVal;
        StringBuffer sbVal = new StringBuffer("");
        
        // The do-while always emits at least one digit, even when iTime is 0. Example: iTime 1295
        // = 35*36+35 gives "ZZ", so the name is "WZZ".
        do
        {
            iVal = (int)(iTime %  (long)36);
            iTime = iTime / (long)36;
            sbVal.insert(0, cArray[iVal]);
            if (iTime == 0) bDone = true;
            
        } while (!bDone);
        sbVal.insert(0, 'W');
        return sbVal.substring(0);
    }

	/* (non-Javadoc)
	 * @see com.ralnoro.etl.models.IModel#getSBIPUrl()
	 */	
	public String getSBIPUrl()
	{
		String url = "";
		IFolder folder = getFolder();
		if(folder!=null)
		{
			// The form is folder URL + "/" + name + "(WorkTable)". Without a folder, it is just
			// "/name(WorkTable)".
			url = folder.getURLtoFolder() + "/" + getName() + "(" + getOMRType() + ")";
		}
		else
		{
			url = "/" + getName() + "(" + getOMRType() + ")";        	
		}
		return url;
	}
    
    /* (non-Javadoc)
     * @see com.ralnoro.etl.models.data.impl.BasePhysicalTable#getDBMSProductName()
     */
    public String getDBMSProductName() throws  BadLibraryDefinitionException
    {
        return DBMSTypeFactory.getInstance().getDBMSProductName(getLibrary());
    }
}
