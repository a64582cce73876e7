package com.ralnoro.etl.models.job.transforms.sql;

import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;

/**
 * A query's source table with its read, upload and bulkload options. It is both an alias table and
 * an SQL source, so it can be passed wherever either is expected.
 */
public interface ISourceTable extends IAliasTable, ISQLSource { 
	// the change events
	public static final String IDX_WHERE_CHANGED             = "SQLSourceTable:IndexWhereChanged";
	/**
	 * These event values use the "SQLSourceTable:" prefix, which keeps them distinct from the
	 * "SQLTargetTable:" events of the same name. A value need not match its constant name, so
	 * compare against the constant, not a spelled-out string.
	 */
	public static final String FIRST_OBS_CHANGED             = "SQLSourceTable:FirstObsChanged";
	public static final String OBS_CHANGED                   = "SQLSourceTable:ObsChanged";
	public static final String READBUFF_CHANGED              = "SQLSourceTable:ReadBuffChanged";
	public static final String DBMS_LIBRARY_CHANGED          = "SQLSourceTable:DbmsLibraryChanged";
	public static final String PREUPLOAD_ACTION_CHANGED      = "SQLSourceTable:PreUploadActionChanged";
	public static final String UPLOAD_USING_BULKLOAD_CHANGED = "SQLSourceTable:AdditionalUploadBulkloadChanged";
	public static final String BULKLOAD_OPTIONS_CHANGED      = "SQLSourceTable:BulkloadOptionsChanged";
	public static final String ADDITIONAL_UPLOAD_OPTIONS_CHANGED = "SQLSourceTable:UploadOptionsChanged";
	public static final String ADDITIONAL_OPTIONS_CHANGED    = "SQLSourceTable:AdditionalOptionsChanged";

    // Pre-upload actions
    public static final String PREUPLOAD_DELETE = "delete";
    public static final String PREUPLOAD_TRUNCATE = "truncate";
    /**
     * The two pre-upload choices, in this order. setPreUploadAction takes a plain String, so this
     * array is the list of values to offer.
     */
    public static final String[] PREUPLOAD_ACTIONS = { PREUPLOAD_DELETE, PREUPLOAD_TRUNCATE };

  /**
   * Sets the boolean flag used to determine if SAS creates a temporary index on a table in the WHERE clause based on SQL analysis.
   */
  public abstract void setIndexWhere(boolean setIndex);
  /**
   * Returns the boolean flag used to determine if SAS creates a temporary index on a table in the WHERE clause based on SQL analysis.
   */
  public abstract boolean isIndexWhere();
  /**
   * One is the default. The first observation from which the tranformation reads data.
   */
  public abstract void setFirstObs(String firstObs);
  /**
   * One is the default. The first observation from which the tranformation reads data.
   */
  public abstract String getFirstObs();
  /**
   * This is by the maximum number of rows SAS fetches from the table referenced by this tableName for the particular CONNECT TO connection-to-db-name specified by this connectionLibName argument.
   */
  public abstract void setObs(String obs);
  /**
   * This is by the maximum number of rows SAS fetches from the table referenced by this tableName for the particular CONNECT TO connection-to-db-name specified by this connectionLibName argument.
   */
  public abstract String getObs();
  /**
   * This is the read-buffer size.
   */
  public abstract void setReadBuffer(String readBuff);
  /**
   * This is the read-buffer size.
   */
  public abstract String getReadBuffer();
  /**
   * Sets upload library.
   */
  public abstract void setUploadLibrary(ILibrary oModel);
  /**
   * Returns upload library.
   */
  public abstract ILibrary getUploadLibrary();

  /**
   * Sets pre-upload action.
   */
  public abstract void setPreUploadAction(String action);
  /**
   * Returns pre-upload action.
   */
  public abstract String getPreUploadAction();

  /**
   * Sets Upload using bulkload
   */
  public abstract void setUploadUsingBulkload(boolean bulkLoad);
  /**
   * Returns true if Update using bulkload
   */
  public abstract boolean isUploadUsingBulkload();

  /**
   * Sets bulkload options
   */
  public abstract void setBulkloadOptions(String s);
  /**
   *Returns bulkload options
   */
  public abstract String getBulkloadOptions();
  
  /**
   * Sets read/write upload options.
   */
  public abstract void setAdditionalUploadOptions(String s);
  /**
   * Returns read/write upload options.
   */
  public abstract String getAdditionalUploadOptions();
  
  /**
   * Sets read/write additional options.
   */
  public abstract void setAdditionalOptions(String s);
  /**
   * Returns read/write additional options.
   */
  public abstract String getAdditionalOptions();
  
  /**
   * Tells whether the table is to be copied into the upload library. moveTableToUploadLibrary does
   * the copy.
   */
  public abstract boolean isMoveTableToUploadLibrary();
  /**
   * Creates and sets the table assigned to the upload library.
   */
  public abstract void moveTableToUploadLibrary(ICodeSegment oStatement) throws BadLibraryDefinitionException, MdException, BadServerDefinitionException, RemoteException, CodegenException, ServerException;
  /**
   * Cleans up table (drop/deassign) in upload library
   */
  public abstract ICodeSegment genCleanUpMovedTableCode(ICodeSegment oStatement) throws MdException, RemoteException, CodegenException, BadLibraryDefinitionException, BadServerDefinitionException, ServerException;

  /**
   * Resets (clears) index where, first obs, obs, read buff, dbms library, pre-upload action, upload library and bulkload options
   */
  public abstract void resetAttributes();
  
  /**
   * Returns an ISourceTable. Use isMoved to tell whether a move has taken place.
   */
  public ISourceTable moveTable();

  public boolean isMoved();
  
  /**
   * A flag only. This type holds no rule tying it to the upload or pass-through settings.
   */
  public boolean isSPDSTable();
  
  /**
   * Reported per source table, separately from the transform's own isPassThru.
   */
  public boolean isPassThruSupported();

  /**
   * Returns the transform's options of this source table (its read options in the query).
   */
  public ITransformTableOptions getTransformSourceTableOption();
}
