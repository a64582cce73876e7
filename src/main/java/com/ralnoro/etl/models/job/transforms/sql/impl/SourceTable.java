/*
 * Represents one table read by an SQL transform query: its alias, its per-table option set, and
 * the settings for uploading it to another library before the query runs. During code generation,
 * moveTableToUploadLibrary (or moveTable, for checks that only need the moved state) records the
 * table's library, special-character flag and case flag and marks the table moved, and
 * resetAttributes puts them back. isPassThruSupported and isSPDSTable wrap their checks in such a
 * move and undo it themselves. getGeneratedCode writes the table name, the options from
 * genTableOptions and the alias into a code segment. Each setter records a Swing undoable edit and
 * fires a model event, and the OMR save, load and delete methods persist the upload settings under
 * the SourceTableOptions property set while moving older per-property options into the option
 * model.
 */
package com.ralnoro.etl.models.job.transforms.sql.impl;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IPersistableObject;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.ITable;
import com.ralnoro.etl.models.data.dbmstypes.SASSPDSType;
import com.ralnoro.etl.models.data.impl.PhysicalTablePromptModelCollection;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITransformTableOptions;
import com.ralnoro.etl.models.job.impl.BaseTransformTableOptions;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.job.transforms.sql.IClause;
import com.ralnoro.etl.models.job.transforms.sql.ISQLSource;
import com.ralnoro.etl.models.job.transforms.sql.ISQLTransform;
import com.ralnoro.etl.models.job.transforms.sql.ISourceTable;
import com.ralnoro.etl.models.job.transforms.sql.ISubquery;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Implements {@link com.ralnoro.etl.models.job.transforms.sql.ISourceTable}.
 * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable
*/
public class SourceTable extends AliasTable implements ISourceTable
{
    //Attributes
    private static final String PROPERTY_SET_ROLE                       = "SourceTableOptions";
    /**
     * The first five names are older per-property settings. loadTransformTableOptionsFromOMR moves
     * them into the option model, and saveToOMR records them for deletion. AdditionalOptions is
     * also the prompt name read by getAdditionalOptionsString.
     */
    private static final String PROPERTY_NAME_IDXWHERE                  = "idxwhere";
    private static final String PROPERTY_NAME_FIRSTOBS                  = "firstobs";
    private static final String PROPERTY_NAME_OBS                       = "obs";
    private static final String PROPERTY_NAME_READBUFF                  = "readbuff";
    private static final String PROPERTY_NAME_DBMS_LIBRRARY             = "dbmsLibrary";
    /**
     * The names from here on are current settings of the SourceTableOptions property set:
     * saveToOMR writes them and loadFromOMR reads them back through the public setters.
     */
    private static final String PROPERTY_NAME_PREUPLOAD_ACTION          = "preUploadAction";
    private static final String PROPERTY_NAME_UPLOAD_BULKLOAD           = "bulkload";
    private static final String PROPERTY_NAME_BULKLOAD_OPTIONS          = "bl_options";
    private static final String PROPERTY_NAME_ADDITIONAL_UPLOAD_OPTIONS = "uploadOptions";
    private static final String PROPERTY_NAME_ADDITIONAL_OPTIONS        = "AdditionalOptions";
    /**
     * Booleans are stored as these texts, and on read they are compared ignoring case, so a stored
     * "yes" also counts as YES.
     */
    private static final String DEFAULT_VALUE_YES                       = "YES";
    private static final String DEFAULT_VALUE_NO                        = "NO";
    /**
     * Option set for the aliased table, read by the option accessors, hasTableOptions and
     * genTableOptions. It stays null until setAliasedTable or loadTransformTableOptionsFromOMR
     * supplies one. Replacing it through setTransformSourceTableOption puts the previous set on
     * the deleted-objects list.
     */
    private ITransformTableOptions m_sourceTableOptions = null;
    /**
     * When true, moveTableToUploadLibrary puts "bulkload = yes" first in the option list it passes
     * to the move.
     */
    private boolean m_bUploadUsingBulkload = false;
    /**
     * Destination of the move; while this is null isMoveTableToUploadLibrary is false, so
     * moveTable and moveTableToUploadLibrary do nothing.
     */
    private ILibrary m_uploadLibrary;
    /**
     * Holds "delete" or "truncate" in either case, because setPreUploadAction turns null or any
     * other text into "delete". "delete" makes the move delete the target first and the clean-up
     * drop the table; any other value makes the clean-up delete all rows instead.
     */
    private String m_sPreUploadAction = "delete";
    /**
     * Never null, because the setter turns null into ""; it is added as "bl_options = ..." only
     * when it is not blank after trimming.
     */
    private String m_sBulkloadOptions = "";
    /**
     * Never null; added to the move options as written, and only when it is not blank after
     * trimming.
     */
    private String m_sAdditionalUploadOptions = "";
    /**
     * True from a move until resetAttributes; it keeps a second move from overwriting the saved
     * old library with the upload library.
     */
    private boolean m_bTableMoved = false;
    /**
     * This field and the two flags below hold the table's state from before the move, so
     * resetAttributes can restore it; they mean something only while m_bTableMoved is true.
     */
    private ILibrary m_oldLibrary;
    private boolean m_bOldCaseSensitive;
    private boolean m_bOldSpecialCharacters;
    /**
     * Fully qualified IDs of older per-property settings found during the last saveToOMR, deleted
     * by deleteFromOMR. Null until saveToOMR gets past its change check.
     */
    private List m_lOldProperties;
    /**
     * Holds the parent clause for setParent and getParent; it is created together with this
     * object.
     */
    private SetSQLSourceParentHelper m_setParentHelper = new SetSQLSourceParentHelper( this );
    //Methods
    
    /**
     * Constructor.
     * @param sID The ID String
     * @param model The IModel
    */
    public SourceTable ( String sID, IModel model )
    {
        super( sID, model );
    }
    
    /**
     * {@link com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#createTransformTableOption(IPhysicalTable)}.
    */
    protected ITransformTableOptions createTransformTableOption ( IPhysicalTable table )
    {
        // Each call builds a new set with a new ID, marked for input access and owned by this
        // table, so repeated calls never share an option set.
        ITransformTableOptions optionSet = new BaseTransformTableOptions(createIDForNewObject(), getModel());
        optionSet.setOptionTable ( table );
        optionSet.setAccessTypeInput(true);
        optionSet.setOwner(this);
        // The display name follows getOptionDisplayName; setAliasName refreshes it when the alias
        // changes later.
        optionSet.setDisplayName(getOptionDisplayName()); 
        return optionSet;
    }
    
    /**
     * Get the display name
     * @return The name
    */
    private String getOptionDisplayName()
    {
        // Gives "" when no table is aliased. Otherwise a non-empty alias wins, and an empty alias
        // falls back to table.getTableName(false): alias "a" gives "a", while alias "" on a table
        // named ORDERS gives ORDERS.
        String sAlias = "";
        IPhysicalTable table = ( IPhysicalTable ) this.getAliasedTable();
        if ( table != null )
        {
           sAlias = this.getAliasName();
           if ( sAlias.length() == 0 )
           {
                sAlias = table.getTableName(false);
           }
        }    
        return sAlias;        
    }
        
    /**
     * {@link com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#setTransformTableOption(ITransformTableOptions)}.
    */
    public void setTransformSourceTableOption ( ITransformTableOptions tableOptions )
    {
        // The same instance means nothing to record, delete or announce.
        if ( tableOptions == m_sourceTableOptions )
        {
            return;
        }
        
        if ( m_sourceTableOptions != null )
        {
            // The outgoing set goes on the deleted-objects list so that a later save removes it
            // from the metadata.
            addToDeletedObjects ( m_sourceTableOptions );
        }
        
        // The edit keeps both the old and the new set, so undo and redo call back into this same
        // setter.
        if ( isUndoSupported() )
            undoableEditHappened( new SetTransformSourceTableOptionUndoable(m_sourceTableOptions, tableOptions) );
        
        m_sourceTableOptions = tableOptions;
        
        if ( m_sourceTableOptions != null )
        {
            // The incoming set is taken off the deleted list. This matters on undo, when the set
            // being restored was put on that list by the replacement being undone.
            removeFromDeletedObjects ( m_sourceTableOptions );
            m_sourceTableOptions.setOwner ( this );
        }
        
        // Fired even when the new set is null; listeners must match this exact event string.
        fireModelChangedEvent("DataTransform.TransformTableOptionAddded", m_sourceTableOptions);
    }
    
    /**
     * {@link com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#getTransformTableOption()}.
    */
    public ITransformTableOptions getTransformSourceTableOption()
    {
        return m_sourceTableOptions;
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#setAdditionalUploadOptions(java.lang.String)
    */
    public void setAdditionalUploadOptions ( String sOptions )
    {
        // The comparison ignores case, so changing only the letter case of the text records
        // nothing. A null argument never equals the stored text and goes on to be stored as "".
        if ( m_sAdditionalUploadOptions.equalsIgnoreCase(sOptions) )
        {
            return;
        }
        
        if ( sOptions == null )
        {
            sOptions = "";
        }
        
        if ( isUndoSupported() )
            undoableEditHappened( new SetAdditionalUploadOptionsUndoable(m_sAdditionalUploadOptions, sOptions) );
        
        m_sAdditionalUploadOptions = sOptions;
        
        fireModelChangedEvent("SQLSourceTable:UploadOptionsChanged", null);
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getAdditionalUploadOptions()
    */
    public String getAdditionalUploadOptions()
    {
        return m_sAdditionalUploadOptions;
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#setBulkloadOptions(java.lang.String)
    */
    public void setBulkloadOptions ( String sOptions )
    {
        // Same rule as the upload options: a change of letter case alone is ignored, and null is
        // stored as "".
        if ( m_sBulkloadOptions.equalsIgnoreCase(sOptions) )
        {
            return;
        }
        
        if ( sOptions == null )
        {
            sOptions = "";
        }
                
        if ( isUndoSupported() )
            undoableEditHappened( new SetBulkloadOptionsUndoable(m_sBulkloadOptions, sOptions) );
        
        m_sBulkloadOptions = sOptions;
        
        fireModelChangedEvent("SQLSourceTable:BulkloadOptionsChanged", null);
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getBulkloadOptions()
    */
    public String getBulkloadOptions()
    {
        return m_sBulkloadOptions;
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#moveTable()
    */
    public ISourceTable moveTable()
    {
        // Runs only when a physical table and an upload library are both set and no move is in
        // effect, so a second call returns without touching the saved state.
        if ( isMoveTableToUploadLibrary() && !m_bTableMoved )
        {
            IPhysicalTable table = ( IPhysicalTable ) getAliasedTable();
            IModel model = getModel();
            // Undo is switched off so the library and flag changes are not recorded as user edits;
            // the old setting comes back in finally.
            boolean oldUndo = model.isUndoSupported();
            model.setUndoSupported( false );
            // The changed flag is captured here and restored in finally, so the temporary move
            // does not mark the table as needing a save.
            boolean oldChanged = table.isChanged();
            try
            {
                m_oldLibrary = table.getLibrary();
                m_bOldSpecialCharacters = table.isSpecialCharacters();
                m_bOldCaseSensitive = table.isCaseSensitive();
                // The flag is set before the setters below, so the values saved above are restored
                // by a later resetAttributes even if one of those setters throws.
                m_bTableMoved = true;
                table.setLibrary( m_uploadLibrary );
                // The table takes this source table's special-character and case flags, which
                // setAliasedTable copied from the table and which may have been changed since.
                table.setSpecialCharacters( this.isSpecialCharacters() );
                table.setCaseSensitive( this.isCaseSensitive() );
            }
            finally
            {
                table.setChanged( oldChanged );
                model.setUndoSupported( oldUndo );
            }
        }
        // Returns this whether or not a move happened, so calls can be chained.
        return this;
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#isMoved()
    */
    public boolean isMoved()
    {
        return m_bTableMoved;
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#isPassThruSupported()
    */
    public boolean isPassThruSupported()
    {
        // Starts true, so a missing or non-physical aliased table counts as supported.
        boolean supported = true;
        boolean moveBack = false;
        // Moves only when no move is in effect and notes whether this call did it. moveBack stays
        // false when the move was skipped, so a move already made by moveTableToUploadLibrary is
        // left in place.
        if ( !isMoved() )
        {
            moveTable();
            moveBack = isMoved();
        }
        try
        {
            // The DBMS type is read after the move, while the table's library is the upload
            // library if one is set.
            ITable table = getAliasedTable();
            if ( table != null 
                 && table instanceof IPhysicalTable
                 && !((IPhysicalTable) table).getDBMSType().isPassThroughSupported() )
                supported = false;
        }
        finally
        {
            // Restores the library and flags even when the DBMS check throws, but only for a move
            // made by this call.
            if ( moveBack )
                resetAttributes();
        }
        return supported;
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#isSPDSTable()
    */
    public boolean isSPDSTable()
    {
        // Starts true, so a missing or non-physical aliased table reports SPDS.
        boolean spds = true;
        boolean moveBack = false;
        if ( !isMoved() )
        {
            moveTable();
            moveBack = isMoved();
        }
        try
        {
            // Same move-check-restore pattern as isPassThruSupported; here the test is whether the
            // DBMS type object is a SASSPDSType.
            ITable table = getAliasedTable();
            if ( table != null 
                 && table instanceof IPhysicalTable
                 && !(((IPhysicalTable) table).getDBMSType() instanceof SASSPDSType) )
                spds = false;
        }
        finally
        {
            if ( moveBack )
                resetAttributes();
        }
        return spds;
    }

    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLMove#isMoveTableToUploadLibrary()
    */
    public boolean isMoveTableToUploadLibrary()
    {
        ITable table = getAliasedTable();
        // Both conditions are evaluated on each call, because the aliased table or the upload
        // library can change after the other is set.
        return table instanceof IPhysicalTable && m_uploadLibrary != null;
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLMove#moveTableToUploadLibrary(ICodeSegment)
    */
    public void moveTableToUploadLibrary(ICodeSegment codeSegment)
                throws  BadLibraryDefinitionException, MdException, BadServerDefinitionException, 
                        RemoteException, CodegenException, ServerException  
    {
        // Skipped when a move is already in effect, for example one made by moveTable, or when
        // there is no physical table or no upload library.
        if ( !isMoved() && isMoveTableToUploadLibrary() )
        {
            // This comparison ignores case, as setPreUploadAction accepts either case.
            // The value "delete", in any case, asks for the table to be deleted before upload.
            boolean deleteTableAction = ( "delete".equalsIgnoreCase(m_sPreUploadAction) );
            IPhysicalTable table = ( IPhysicalTable ) getAliasedTable();
            // The old state is saved and the moved flag is set before any code is generated, so
            // that the catch blocks below can roll them back with resetAttributes.
            m_oldLibrary = table.getLibrary();
            m_bOldSpecialCharacters = table.isSpecialCharacters();
            m_bOldCaseSensitive = table.isCaseSensitive();
            m_bTableMoved = true;
            // Example: with bulkload on, bulkload options "abc" and additional options "" the list
            // becomes ["bulkload = yes", "bl_options = abc"]. Blank or whitespace-only texts add
            // nothing, and additional options go in untrimmed as one entry.
            List optionList = new ArrayList();
            if ( m_bUploadUsingBulkload )
            	optionList.add ( "bulkload = yes" );
            	
            if ( m_sBulkloadOptions.trim().length() > 0 )
                optionList.add ( "bl_options = " + m_sBulkloadOptions );
            
            if ( m_sAdditionalUploadOptions.trim().length() > 0 )
                optionList.add ( m_sAdditionalUploadOptions );
            
            try
            {
                // Generates the move code into the segment, passing this source table's case and
                // special-character flags rather than the table's current ones. This method does
                // not call setLibrary itself, unlike moveTable.
                table.moveTableToLibrary(   codeSegment, 
                                            m_uploadLibrary, 
                                            deleteTableAction, 
                                            optionList, 
                                            isCaseSensitive(), 
                                            isSpecialCharacters() ); 
            }
            catch ( BadLibraryDefinitionException e )
            {
                // Each declared exception first clears the moved state and restores the table, so
                // a failed generation does not leave the object marked moved, and is then rethrown
                // unchanged; the catch blocks below follow the same pattern.
                resetAttributes();
                throw e;
            }
            catch ( MdException e )
            {
                resetAttributes();
                throw e;
            }
            catch ( BadServerDefinitionException e )
            {
                resetAttributes();
                throw e;
            }
            catch ( RemoteException e )
            {
                resetAttributes();
                throw e;
            }
            catch ( CodegenException e )
            {
                resetAttributes();
                throw e;
            }
            catch ( ServerException e )
            {
                resetAttributes();
                throw e;
            }
        }
    }
    
    /**
     * Resets the table.
    */
    public void resetAttributes()
    {
        // Does nothing unless a move is in effect; the flag is cleared first, so a second call
        // does nothing.
        if ( m_bTableMoved )
        {
            m_bTableMoved = false;
            // If the aliased table has been replaced by a non-physical one since the move, only
            // the flag is cleared and the saved values go unused.
            if ( getAliasedTable() instanceof IPhysicalTable )
            {
                IPhysicalTable table = ( IPhysicalTable ) getAliasedTable();
                // Undo is suppressed and the table's changed flag is kept, as in moveTable, so the
                // restore is neither recorded as an edit nor marks the table for saving.
                boolean oldUndo = getModel().isUndoSupported();
                getModel().setUndoSupported( false );
                boolean bChanged = table.isChanged();
                try                
	            {
	                table.setLibrary( m_oldLibrary );
	                table.setSpecialCharacters ( m_bOldSpecialCharacters );
	                table.setCaseSensitive ( m_bOldCaseSensitive );
	            }
	            finally
	            {
	                table.setChanged( bChanged );
	                getModel().setUndoSupported(oldUndo);
	            }
            }
        }
    }
    
    /**
     * Generates code that drops the moved table or deletes its rows, depending on the pre-upload action.
     * @param codeSegment The code segment to add the code to
     * @return Codesegment
     * @throws RemoteException
     * @throws MdException
     * @throws BadLibraryDefinitionException
     * @throws BadServerDefinitionException
     * @throws CodegenException
     * @throws ServerException
    */
    public ICodeSegment genCleanUpMovedTableCode ( ICodeSegment codeSegment ) throws RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, CodegenException, ServerException 
    {
        // No clean-up code is generated when the query's target table is a view.
        if ( !getParent().getParentQuery().getTargetTable().isView() )
        {
            if ( getAliasedTable() instanceof IPhysicalTable )
            {
	            IPhysicalTable table = ( IPhysicalTable ) getAliasedTable();
	            // "delete", in any case, drops the moved table; any other action, in practice
	            // "truncate", deletes all its rows and keeps the table.
	            if ( "delete".equalsIgnoreCase(m_sPreUploadAction) )
	            { 
	                table.getDBMSType().drop ( codeSegment, table, false );
	            }
	            else 
	            {
	                table.getDBMSType().deleteAllRows ( codeSegment, table, true );
	            } 
            }            
        }
        // The same segment is returned so that calls can be chained.
        return codeSegment;
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#setPreUploadAction(java.lang.String)
    */
    public void setPreUploadAction ( String sAction )
    {
        // The comparison ignores case, so "DELETE" over "delete" is ignored and the stored text
        // keeps its old case. Null never matches here and is handled next.
        if ( m_sPreUploadAction.equalsIgnoreCase(sAction) )
        {
            return;
        }
        
        if ( sAction == null )
        {
            sAction = "delete";
        }
        // Example: stored "truncate" and argument "append" gives a debug log, then "delete" is
        // recorded and stored. With stored "delete" and an invalid argument, the method returns
        // straight after logging, with no edit or event.
        if ( !sAction.equalsIgnoreCase("delete") 
             && !sAction.equalsIgnoreCase("truncate") )
        {
            ModelLogger.getDefaultLogger().debug ( "Invalid value has been given, " + sAction + ", forcing the value to be the default." );
            if ( m_sPreUploadAction.equalsIgnoreCase("delete") )
            {
                return;
            }            
            sAction = "delete";
        }        

        // The edit records the normalized value, so redo replays "delete" rather than the rejected
        // text.
        if ( isUndoSupported() )
            undoableEditHappened( new SetPreUploadActionUndoable(m_sPreUploadAction, sAction) );
        
        m_sPreUploadAction = sAction;
        
        fireModelChangedEvent("SQLSourceTable:PreUploadActionChanged", null);
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getPreUploadAction()
     */  
    public String getPreUploadAction()
    {
        return m_sPreUploadAction;
    }        
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#setUploadLibrary(com.ralnoro.etl.models.data.ILibrary)
    */
    public void setUploadLibrary ( ILibrary library )
    {
        // Identity test: an equal but distinct library object still counts as a change and is
        // recorded.
        if ( m_uploadLibrary == library )
        {
            return;
        }
        
        if ( isUndoSupported() )
            undoableEditHappened( new SetUploadLibraryUndoable(m_uploadLibrary, library) );
        
        m_uploadLibrary = library;
        
        fireModelChangedEvent("SQLSourceTable:DbmsLibraryChanged", null);
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getUploadLibrary()
    */
    public ILibrary getUploadLibrary()
    {
        return m_uploadLibrary;
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#setUploadUsingBulkload(boolean)
    */
    public void setUploadUsingBulkload ( boolean bBulkload )
    {
        if ( m_bUploadUsingBulkload == bBulkload )
        {
            return;
        }
        
        
        // The edit keeps both booleans; undo and redo go back through this setter.
        if ( isUndoSupported() )
            undoableEditHappened( new SetUploadUsingBulkloadUndoable(m_bUploadUsingBulkload, bBulkload) );
        
        m_bUploadUsingBulkload = bBulkload;
        
        // Listeners match this exact event string.
        fireModelChangedEvent("SQLSourceTable:AdditionalUploadBulkloadChanged", null);
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#isUploadUsingBulkload()
    */
    public boolean isUploadUsingBulkload()
    {
        return m_bUploadUsingBulkload;
    }

    /**
     * This is alwys false for SourceTable.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#hasOpenPorts()
    */
    public boolean hasOpenPorts()
    {
        return false;
    }

    /**
     * This always return an empty array of ISQLSource.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getObjectsWithOpenPorts()
    */
    public ISQLSource[] getObjectsWithOpenPorts()
    {
        return new ISQLSource[0];
    }

    /**
     * Return an array containing itself.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getSQLSourceTables()
    */
    public ISourceTable[] getSQLSourceTables()
    {
        return new ISourceTable[]{ this };
    }

    /**
     * Return an array containing itself.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getInputTables()
    */
    public ITable[] getInputTables()
    {
        return new ITable[] {this};
    }

    /**
     * Return an empty array of ISubquery.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getSQLSourceSubqueries()
    */
    public ISubquery[] getSQLSourceSubqueries()
    {
        return new ISubquery[0];
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#setAliasedTable(ITable)
    */
    public void setAliasedTable ( final ITable table )
    {
        // For the same table nothing is recorded, and the existing option set and flags are kept.
        if ( getAliasedTable() == table )
        {
            return;
        }
        
        // The compound edit groups the alias change, the flag copies and the option replacement
        // into one undo step.
        startCompoundUndoable();
        try
        {
            super.setAliasedTable(table);
            
            if ( table != null )
            {
                // The table's special-character and case flags become this object's, and later
                // moves and code generation use them; a null table leaves the current flags
                // unchanged.
                this.setSpecialCharacters(table.isSpecialCharacters());
                this.setCaseSensitive(table.isCaseSensitive());
            }
            
            // A new option set is built on every table change, even for null, and
            // setTransformSourceTableOption puts the previous set on the deleted-objects list.
            ITransformTableOptions option = createTransformTableOption((IPhysicalTable)table);
    
            setTransformSourceTableOption(option);
        }
        finally
        {
            // Closed in finally so that an exception does not leave the compound edit open.
            endCompoundUndoable();
        }
        
    }
    
	/**
	 * {@inheritDoc}
	 * @see com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#setAliasName(String)
	 */
	public void setAliasName(String sName)
	{
	    super.setAliasName(sName);
	    if ( m_sourceTableOptions != null )
        {
            // Keeps the option set's display name in step with the alias; an empty alias makes it
            // the table name.
            m_sourceTableOptions.setDisplayName(getOptionDisplayName() );
        }
	}
    
    
	/**
	 * This doesn't do anything.
	 * {@inheritDoc}
	 * @see com.ralnoro.etl.models.job.transforms.sql.IClauseItem#replaceColumn(IColumn, IColumn)
	 */
	public void replaceColumn(IColumn oldColumn, IColumn newColumn)
	{
	}

	/**
	 * This returns always false.
	 * {@inheritDoc}
	 * @see com.ralnoro.etl.models.job.transforms.sql.IClauseItem#containsRememberedColumn(IColumn)
	 */
	public boolean containsRememberedColumn(IColumn column)
	{
	    return false;
	}

    /**
     * Get port descriptions.
     * @return list of descriptors
    */
    public List getPortDescriptions()
    {
        // Fixed positions of the four entries in each descriptor list, used as insertion indexes
        // below.
        final int iName		= 0;
        final int iObject	= 1;
        final int iContainer	= 2;
        final int iJoinSide     = 3;
        
        List list = new ArrayList();
        List lObjects = new ArrayList();
        // Builds one descriptor: the name, this object, the parent clause and an empty join-side
        // text; the result is a list holding that single descriptor.
        lObjects.add ( iName, this.getName() );
        lObjects.add ( iObject, this );
        IClause parent = this.getParent();
        lObjects.add ( iContainer, parent );
        lObjects.add ( iJoinSide, "" );
        list.add ( lObjects );
        return list;
    }
    
    /**
     * This returns an empty list.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#getAllJoins() 
     */
    public List getAllJoins()
    {
        return new ArrayList();
    }
    
    /**
     * This returns always false.
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISQLSource#hasImplicitJoin() 
     */
    public boolean hasImplicitJoin()
    {
        return false;
    }
    
    /**
    * {@inheritDoc}
    * @see com.ralnoro.etl.models.job.transforms.sql.impl.ClauseItem#setParent(IClause)
    * 
    */
    public void setParent(IClause clause)
    {
        // The parent is stored only in the helper; no field of this class keeps it.
        m_setParentHelper.set( clause );
    }
    
    /**
    * {@inheritDoc}
    * @see com.ralnoro.etl.models.job.transforms.sql.impl.ClauseItem#getParent()
    * 
    */
    public IClause getParent()
    {
        return ( IClause ) m_setParentHelper.get();
    }
   
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#hasTableOptions
     */
    public boolean hasTableOptions( ICodeSegment codeSegment )
    {
        //Check for transform table options being set.
        ISQLTransform model = getParent().getParentQuery().getTransformModel();
        // Pass-thru decides which text counts: outside pass-thru the full option string for the
        // current server, in pass-thru only the AdditionalOptions prompt.
        boolean passthru = model.isPassThru();
        
        IPhysicalTable realTable = ( IPhysicalTable ) getAliasedTable();
        
        String allTableOptions = null;

        if ( !passthru )
        {
            // Gives "" when no table is aliased.
            allTableOptions = realTable != null ? m_sourceTableOptions.getTableOptions( false, "", codeSegment.getCurrentServer()) : "";
        }
        else
        {
            StringBuffer additionalOpts = getAdditionalOptionsString();
            // A null buffer, as when there is no AdditionalOptions prompt or building the text
            // fails, counts as no options.
            allTableOptions = ( additionalOpts != null ? additionalOpts.toString() : null );
        }
        
        // True only for a non-empty string; whitespace alone still counts as content.
        if ( allTableOptions != null && allTableOptions.length() > 0 )
            return true;
        
        return false;
    }
    
    /**
     * The one-option accessors of ISourceTable below read and write the prompts of the source
     * table option model, where loadTransformTableOptionsFromOMR also puts the older
     * per-property settings: IDXWHERE, FIRSTOBS, OBS, READBUFF and AdditionalOptions.
     */
    public boolean isIndexWhere()
    {
        // Reads the IDXWHERE prompt: YES in any case gives true, while NO, other text, or a
        // missing prompt or option set gives false.
        return DEFAULT_VALUE_YES.equalsIgnoreCase( getOptionText( PROPERTY_NAME_IDXWHERE.toUpperCase() ) );
    }

    public void setIndexWhere(boolean bIdxWhere)
    {
        // Writes YES or NO; does nothing when there is no option set.
        setOptionText( PROPERTY_NAME_IDXWHERE.toUpperCase(), bIdxWhere ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO );
    }

    public String getFirstObs()
    {
        // Gives the prompt text as stored, or "" when it is unset or there is no option set.
        return getOptionText( PROPERTY_NAME_FIRSTOBS.toUpperCase() );
    }

    public void setFirstObs(String sFirstObs)
    {
        // The prompt names are upper-cased before lookup, for example "firstobs" becomes FIRSTOBS.
        setOptionText( PROPERTY_NAME_FIRSTOBS.toUpperCase(), sFirstObs );
    }

    public String getObs()
    {
        return getOptionText( PROPERTY_NAME_OBS.toUpperCase() );
    }

    public void setObs(String sObs)
    {
        setOptionText( PROPERTY_NAME_OBS.toUpperCase(), sObs );
    }

    public String getReadBuffer()
    {
        return getOptionText( PROPERTY_NAME_READBUFF.toUpperCase() );
    }

    public void setReadBuffer(String sReadBuffer)
    {
        setOptionText( PROPERTY_NAME_READBUFF.toUpperCase(), sReadBuffer );
    }

    public String getAdditionalOptions()
    {
        // This prompt name is used in its mixed case as is, while the other accessors upper-case
        // theirs.
        return getOptionText( PROPERTY_NAME_ADDITIONAL_OPTIONS );
    }

    public void setAdditionalOptions(String sOptions)
    {
        setOptionText( PROPERTY_NAME_ADDITIONAL_OPTIONS, sOptions );
    }

    /**
     * The value of a prompt of the source table option model, "" when it has none.
     */
    private String getOptionText(String sName)
    {
        // Each step allows null: no option set, no option model, no such prompt or no value all
        // give "".
        PhysicalTablePromptModelCollection optionModel =
            m_sourceTableOptions != null ? m_sourceTableOptions.getOptionModel() : null;
        IPromptDefinitionValue definition = optionModel != null ? optionModel.findDefinition( sName ) : null;
        Object value = definition != null ? definition.getValue() : null;
        return value != null ? value.toString() : "";
    }

    /**
     * Sets a prompt of the source table option model; a table without options takes none.
     */
    private void setOptionText(String sName, String sValue)
    {
        // Without an option set the value is dropped and nothing is logged.
        if ( m_sourceTableOptions == null )
            return;
        try
        {
            // Errors from the option model are logged and swallowed, so callers get no sign that
            // the value was not set.
            m_sourceTableOptions.getOptionModel().setOptionValue( sName, sValue );
        }
        catch (MdException e)
        {
            ModelLogger.getDefaultLogger().error( "MdException", e );
        }
        catch (RemoteException e)
        {
            ModelLogger.getDefaultLogger().error( "RemoteException", e );
        }
        catch (ServiceException e)
        {
            ModelLogger.getDefaultLogger().error( "ServiceException", e );
        }
        catch (ServerConnectionException e)
        {
            ModelLogger.getDefaultLogger().error( "ServerConnectionException", e );
        }
    }

    /**
     * Retrieves the additional options.
     * @return The options in a StringBuffer. If an exception occurs, null is returned.
     */
    private StringBuffer getAdditionalOptionsString()
    {
        IPhysicalTable realTable = ( IPhysicalTable ) getAliasedTable();
        
        // The option model is read only when a table is aliased.
        PhysicalTablePromptModelCollection optionModel =
            realTable != null ?
                m_sourceTableOptions.getOptionModel() : null;

        if ( optionModel != null )
        {
            IPromptDefinitionValue definition = optionModel.findDefinition( PROPERTY_NAME_ADDITIONAL_OPTIONS );
            if ( definition != null )
            {
                try
                {
                    // Builds the options text for this single prompt; the two null arguments are
                    // passed through to getOptionsString.
                    return optionModel.getOptionsString(new IPromptDefinitionValue[] { definition }, null, null);
                }
                catch (RemoteException e)
                {
                    // Every failure is logged and falls through to the null return, which callers
                    // treat as no options.
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (ServerConnectionException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (ServiceException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (MdException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (BadLibraryDefinitionException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (BadServerDefinitionException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (CodegenException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
                catch (ServerException e)
                {
                    ModelLogger.getDefaultLogger().error("", e);
                }
            }
        }//if (optionModel != null )
        
        // Also reached when there is no table, no option model or no AdditionalOptions prompt.
        return null;
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#genTableOptions( ICodeSegment )
    */
    public void genTableOptions( ICodeSegment codeSegment )
    {
        //Check for transform table options being set.
        if ( hasTableOptions(codeSegment))
        {
            // Pass-thru is read from the query's transform model, the same source hasTableOptions
            // used, so the two agree on which text they test and write.
            ISQLTransform model = getParent().getParentQuery().getTransformModel();
            boolean passthru = 
                model.isPassThru();
            
            // Outside pass-thru the options go into an indented block in parentheses: a newline,
            // "(" and a newline, then the options and a newline, then ")", which closes the block
            // opened here.
            if ( !passthru )
            {
	            codeSegment.addSourceCode("\n");
	            codeSegment.addSourceCode("(\n");
	            codeSegment.indent();
            }
	            
            IPhysicalTable realTable = ( IPhysicalTable ) getAliasedTable();
	        if ( !passthru )
	        {
	            // Fetched again for the current server, the same call hasTableOptions made for its
	            // test.
	            final String allTableOptions =
	                realTable != null ?
	                    m_sourceTableOptions.getTableOptions( false, "", codeSegment.getCurrentServer()) : "";
	            if ( allTableOptions.length() > 0 )
	            {
	                    codeSegment.addSourceCode(allTableOptions);
	                codeSegment.addSourceCode("\n");
	            }
	        }
	        //Put the additional options in alone.
	        else
	        {
	            // In pass-thru the additional options text goes in bare, with no parentheses,
	            // indentation or newline around it.
	            StringBuffer additionalOpts = getAdditionalOptionsString();
	            if ( additionalOpts != null && additionalOpts.length() > 0)
	            {
	            	codeSegment.addSourceCode( additionalOpts );
	            }
	        }
	        // unIndent pairs with the indent above; both run only outside pass-thru.
	        if ( !passthru )
	        {
                codeSegment.unIndent();
                codeSegment.addSourceCode(")");
	        }
        }
    }
    
    /**
     * {@inheritDoc}
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#getGeneratedCode( ICodeSegment, boolean )
     */
    public ICodeSegment getGeneratedCode ( ICodeSegment codeSegment, boolean passthru ) throws  
                                                            CodegenException, MdException, RemoteException, 
                                                            BadServerDefinitionException, BadLibraryDefinitionException, 
                                                            ServerException
    {
        // Without a parent clause, or further down without an aliased table, the segment is
        // returned unchanged.
        if( getParent() == null )
        {
            return codeSegment;
        }
        
        ISQLTransform model = getParent().getParentQuery().getTransformModel();
        
        ITable table = getAliasedTable();
        if( table == null )
        {
            return codeSegment;
        }
        
        if( table instanceof IPhysicalTable )
        {
            // Only a physical table writes a name; whether it is quoted depends on the segment and
            // on pass-thru.
            codeSegment.addSourceCode(
                    ((IPhysicalTable) table).getFullNameQuotedAsNeeded(codeSegment, passthru) );
        }        
        
        // Options follow the name directly, so their text carries any needed spacing, such as the
        // newline that genTableOptions writes before the parenthesis.
        genTableOptions ( codeSegment );
        
        // Example: in pass-thru with no alias, keyword K and table name T, the output is the full
        // name, the options, then K and T. Outside pass-thru an unaliased table gets no alias or
        // keyword at all, and an empty keyword is simply left out.
        if ( isAliased() || passthru )
        {
            String aliasWord = 
                model.getDBMSType().getTableAliasKeyword( passthru );
            if ( aliasWord != null && aliasWord.length() > 0 )
            {
                codeSegment.addSourceCode(aliasWord);
            }
            //In pass-thru without an alias, the table name is used as the alias.
            codeSegment.addSourceCode(
                (passthru && !isAliased() ) ?
                    getTableName( false ) :
                    getAliasName() );
        }
        
        return codeSegment;
    }
    
    /**
     * {@inheritDoc}.
     * @see com.ralnoro.etl.models.job.transforms.sql.ISourceTable#isChanged()
    */
    public boolean isChanged()
    {
        if (super.isChanged())
        {
            return true;
        }
        
        return false;
    }
        
    /**
     * Implementation of the {@link com.ralnoro.etl.models.job.transforms.sql.ISourceTable#saveToOMR(OMRAdapter)} abstract method.
     * @param omr The OMR Adapter
    */
    public void saveToOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // An unchanged object writes nothing, and this also leaves m_lOldProperties as it was.
        if ( !isChanged() )
        {
            return;
        }
        
        // Inherited state is saved first; the upload settings then go into the SourceTableOptions
        // property set.
        super.saveToOMR(omr); 
        
        // The boolean is stored as YES or NO, which loadFromOMR reads back ignoring case, with NO
        // as the default.
        saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_UPLOAD_BULKLOAD, 
                                        ( isUploadUsingBulkload() ? DEFAULT_VALUE_YES : DEFAULT_VALUE_NO ) );
        saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, this.getBulkloadOptions() ); 
        saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_PREUPLOAD_ACTION, this.getPreUploadAction() );
        saveStringOptionToOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_UPLOAD_OPTIONS, this.getAdditionalUploadOptions() );
        
        ILibrary uploadLibrary = getUploadLibrary();
        // A null library is saved as an empty list, which loadFromOMR reads back as null.
        IPersistableObject [] aObjects = ( uploadLibrary == null ? new IPersistableObject[0] : new IPersistableObject[] { uploadLibrary } );
        
        // The upload library is saved as an object list under the dbmsLibrary name, which is
        // passed for all three name arguments.
        saveObjectListPropertyToOMR( omr, PROPERTY_SET_ROLE, 
                        PROPERTY_NAME_DBMS_LIBRRARY, PROPERTY_NAME_DBMS_LIBRRARY, 
                        PROPERTY_NAME_DBMS_LIBRRARY, aObjects, 2000, 0 );
        
        Root mdo = omr.acquireOMRObject ( this );
        
        // The list is rebuilt on each save from the older per-property settings still present on
        // the metadata object: AdditionalOptions, firstobs, idxwhere, obs and readbuff. Their
        // values went into the option model on load, and deleteFromOMR deletes these properties by
        // ID.
        m_lOldProperties = new ArrayList();
        Property property =
            findProperty(omr, mdo, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS, 0);
        if ( property != null )
            m_lOldProperties.add(property.getFQID());  
        
        property = 
            findProperty(omr, mdo, PROPERTY_SET_ROLE, PROPERTY_NAME_FIRSTOBS, 0);
        if ( property != null )
            m_lOldProperties.add(property.getFQID());    
        
        property = 
            findProperty(omr, mdo, PROPERTY_SET_ROLE, PROPERTY_NAME_IDXWHERE, 0);
        if ( property != null )
            m_lOldProperties.add(property.getFQID());  
        
        property = 
            findProperty(omr, mdo, PROPERTY_SET_ROLE, PROPERTY_NAME_OBS, 0);
        if ( property != null )
            m_lOldProperties.add(property.getFQID());    
        
        property = 
            findProperty(omr, mdo, PROPERTY_SET_ROLE, PROPERTY_NAME_READBUFF, 0);
        if ( property != null )
            m_lOldProperties.add(property.getFQID());    
        
        // Cleared only after every write has succeeded; an exception above leaves the object
        // changed, so a later save tries again.
        setChanged( false );
    }
    
    /**
     * Implementation of the {@link com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#saveTransformTableOptions(OMRAdapter)} method.
     * @param omr The OMR Adapter  
    */
    protected void saveTransformTableOptions(OMRAdapter omr) throws MdException, RemoteException
    {
        // Nothing is written when there is no option set.
        if ( m_sourceTableOptions != null )
        {
            m_sourceTableOptions.saveToOMR(omr);
        }
    }
    
    /**
     * Implementation of the {@link com.ralnoro.etl.models.job.transforms.sql.ISourceTable#deleteFromOMR(OMRAdapter)} abstract method.
     * @param omr The OMR Adapter
    */
    public void deleteFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // A new object has no metadata to delete.
        if ( isNew() )
            return;
        
        // Stays null unless saveToOMR ran on this object, in which case there are no older
        // properties to remove.
        if ( m_lOldProperties != null )
        {
            for ( int i = 0; i < m_lOldProperties.size(); i++ )
            {
                //Delete any other properties. This might comprise an empty set.
                omr.deleteOMRObject((String) m_lOldProperties.get( i ), "Property" );            
            }
        }
        // The base delete runs after the older properties have been removed.
        super.deleteFromOMR(omr);
    }
    
    /**
     * Implementation of the {@link com.ralnoro.etl.models.job.transforms.sql.ISourceTable#loadFromOMR(OMRAdapter)} abstract method.
     * @param omr The OMR Adapter
    */
    public void loadFromOMR(OMRAdapter omr) throws MdException, RemoteException
    {
        // Base state loads first; the option-set matching below compares each set against
        // getAliasedTable.
        super.loadFromOMR(omr);
        // Stored values go through the public setters, so case folding and null handling apply,
        // and an unknown stored action becomes "delete".
        setUploadUsingBulkload ( loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_UPLOAD_BULKLOAD, DEFAULT_VALUE_NO ).equalsIgnoreCase(DEFAULT_VALUE_YES) );
        setBulkloadOptions ( loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_BULKLOAD_OPTIONS, "") );
        setPreUploadAction ( loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_PREUPLOAD_ACTION, "delete") );
        setAdditionalUploadOptions ( loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_UPLOAD_OPTIONS, "") );
        
        //There should only be one.
        IPersistableObject [] aObjects = 
            loadObjectListPropertyFromOMR(omr, omr.acquireOMRObject(this), PROPERTY_SET_ROLE, PROPERTY_NAME_DBMS_LIBRRARY, 0);
        // Only the first stored library is used; an empty list gives null.
        ILibrary uploadLibrary = ( aObjects.length > 0 ? 
                ( ILibrary ) aObjects[0] : null);
        setUploadLibrary(uploadLibrary);  
        // setChanged below overrides whatever the setters above marked, so after a load the object
        // counts as changed only when option sets were migrated, created or discarded.
        boolean isChanged = false;
        if ( loadTransformTableOptionsFromOMR ( omr ) )
           isChanged = true;
        setChanged( isChanged );
    }
    
    /**
     * Implementation of the {@link com.ralnoro.etl.models.job.transforms.sql.impl.AliasTable#loadTransformTableOptionsFromOMR(OMRAdapter)} method.
     * @param omr The OMR Adapter
     * @return true if the loaded options changed the object
    */
    protected boolean loadTransformTableOptionsFromOMR ( OMRAdapter omr ) throws MdException, RemoteException
    {           
        Root mdAnchor = omr.acquireOMRObject(this);
        boolean changed = false;
        // Scans every property set on the metadata object; each one whose role is
        // TransformTableOptions is loaded as an option set owned by this table.
        List propertySets = mdAnchor.getPropertySets();
        for(int i=0;i<propertySets.size();i++)
        {
            PropertySet pSet = (PropertySet)propertySets.get(i);
            
            if ("TransformTableOptions".equals(pSet.getSetRole()))
            {
                ITransformTableOptions transformOpts =
                    new BaseTransformTableOptions(pSet.getFQID(), getModel());
                transformOpts.setOwner(this);
                transformOpts.loadFromOMR(omr);
                
                // Identity comparison. A set whose table is the aliased table becomes current; if
                // several match, the last one wins and the setter moves earlier ones to deleted
                // objects. Any other set is deleted and marks the object changed.
                if (getAliasedTable() == transformOpts.getOptionTable())
                {
                    setTransformSourceTableOption(transformOpts);
                }
                else
                {
                    addToDeletedObjects(transformOpts);
                    transformOpts.delete();
                    changed = true;
                }
            }
        }              
        
        //Add a transform table option object
        IPhysicalTable table = (IPhysicalTable)getAliasedTable();
        
        // A physical aliased table with no matching set gets a new one, which also counts as a
        // change.
        if( table != null
            && m_sourceTableOptions == null )
        {
            setTransformSourceTableOption( createTransformTableOption( table ) );            
            changed = true;
        }
        
        // Copies the older per-property settings into the prompt model: idxwhere only when it is
        // YES, the others only when they are non-empty. Each copy marks the object changed, so the
        // next save writes the values into the option set.
        if (m_sourceTableOptions != null)
        {
            //Add the option to the table option object.
            try
            {
                PhysicalTablePromptModelCollection optionModel = m_sourceTableOptions.getOptionModel();
                // Example: a stored "yes" passes the case-insensitive test and is written to the
                // IDXWHERE prompt as YES; a stored NO, or no property at all, writes nothing.
                String sIdxWhereVal = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_IDXWHERE, DEFAULT_VALUE_NO );
                if ( sIdxWhereVal.equalsIgnoreCase(DEFAULT_VALUE_YES) )
                {
                    optionModel.setOptionValue( PROPERTY_NAME_IDXWHERE.toUpperCase(), DEFAULT_VALUE_YES );
                    changed = true;
                }
                String sAdditionalOptions = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_ADDITIONAL_OPTIONS, "" );
                if ( sAdditionalOptions.length() > 0 )
                {
                    // Unlike the other names, AdditionalOptions is used without upper-casing,
                    // matching getAdditionalOptionsString.
                    optionModel.setOptionValue( PROPERTY_NAME_ADDITIONAL_OPTIONS, sAdditionalOptions  );
                    changed = true;
                }
                String sFirstObs = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_FIRSTOBS, "" );
                if ( sFirstObs.length() > 0 )
                {
                    optionModel.setOptionValue( PROPERTY_NAME_FIRSTOBS.toUpperCase(), sFirstObs  );
                    changed = true;
                }
                String sObs = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_OBS, "" );
                if ( sObs.length() > 0 )
                {
                    optionModel.setOptionValue( PROPERTY_NAME_OBS.toUpperCase(), sObs  );
                    changed = true;
                }
                String sReadBuffer = loadStringOptionFromOMR(omr, PROPERTY_SET_ROLE, PROPERTY_NAME_READBUFF, "" );
                if ( sReadBuffer.length() > 0 )
                {
                    optionModel.setOptionValue( PROPERTY_NAME_READBUFF.toUpperCase(), sReadBuffer );
                    changed = true;
                }                     
            }
            catch (IllegalStateException e)
            {
                // Failures are logged, not rethrown; copies made before the failure still count
                // toward the result.
                ModelLogger.getDefaultLogger().error( "IllegalStateException", e );
            }
            catch (ServiceException e)
            {
                ModelLogger.getDefaultLogger().error( "ServiceException", e );
            }
            catch (ServerConnectionException e)
            {
                ModelLogger.getDefaultLogger().error( "ServerConnectionException", e );
            }
        }        
        // True when any set was discarded or created or any older setting was copied, which makes
        // loadFromOMR leave the object changed.
        return changed;
    }

    //Undoable stuff
    
    //SetTransformSourceTableOptionUndoable
    /**
     * Provides a setTransformSourceTableOption undo support.
    */
    private class SetTransformSourceTableOptionUndoable extends AbstractUndoableEdit
    {
        /**
         * References to both option sets, kept for undo and redo and dropped in die.
         */
        private ITransformTableOptions m_oldObject;
        private ITransformTableOptions m_newObject;
        
        /**
         * Constructor.
         * @param oldObject The old object
         * @param newObject The new object
        */
        public SetTransformSourceTableOptionUndoable(ITransformTableOptions oldObject, ITransformTableOptions newObject)
        {            
            m_oldObject = oldObject;
            m_newObject = newObject;
        }
        
        /**
         * @see javax.swing.undo.UndoableEdit#undo()
        */
        public void undo()
        {
            // super.undo checks and updates the edit's state first, throwing CannotUndoException
            // when undo is not allowed. The setter then brings back the old set and takes it off
            // the deleted list.
            super.undo(); 
            SourceTable.this.setTransformSourceTableOption(m_oldObject);
        }
        
        /**
         * @see javax.swing.undo.UndoableEdit#redo()
        */
        public void redo()
        {
            super.redo();     
            // Redo puts the new set back through the setter, which again sends the set in place to
            // deleted objects.
            SourceTable.this.setTransformSourceTableOption(m_newObject);
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#die()
        */
        public void die()
        {
            // Drops both references so that a discarded edit does not keep option sets reachable.
            super.die();    
            m_oldObject = null;
            m_newObject = null;
        }
    }  
    
    //SetPreUploadActionUndoable
    /**
     * Handles setPreUploadAction undo behaviour.
     */
    private class SetPreUploadActionUndoable extends AbstractUndoableEdit
    {
        /**
         * Values as recorded by the setter, already normalized to "delete" when the given text was
         * invalid.
         */
        private String m_oldPreUploadAction;
        private String m_newPreUploadAction;
            
            
        /**
         * Constructor.
         * @param oldPreUploadAction The old PreUploadAction
         * @param newPreUploadAction The new PreUploadAction
         */
        public SetPreUploadActionUndoable(String oldPreUploadAction, String newPreUploadAction)
        {            
            m_oldPreUploadAction = oldPreUploadAction;
            m_newPreUploadAction = newPreUploadAction;
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#undo()
         */
        public void undo()
        {
            super.undo(); 
            // Replays through the setter, so its case-insensitive check, validation and event all
            // apply again.
            SourceTable.this.setPreUploadAction(m_oldPreUploadAction);
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();     
            SourceTable.this.setPreUploadAction(m_newPreUploadAction);
        }
    }
    
    //SetUploadLibraryUndoable
    /**
     * Handles setUploadLibrary undo behaviour.
     */
    private class SetUploadLibraryUndoable extends AbstractUndoableEdit
    {
        /**
         * The libraries on either side of the change; either may be null, and both are dropped in
         * die.
         */
        private ILibrary m_oldUploadLibrary;
        private ILibrary m_newUploadLibrary;
            
        /**
         * Constructor.
         * @param oldUploadLibrary The old ILibrary
         * @param newUploadLibrary The new ILibrary
        */
        public SetUploadLibraryUndoable( ILibrary oldUploadLibrary, ILibrary newUploadLibrary)
        {            
            m_oldUploadLibrary = oldUploadLibrary;
            m_newUploadLibrary = newUploadLibrary;
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#undo()
        */
        public void undo()
        {
            super.undo(); 
            // Goes through setUploadLibrary, whose identity check makes a replay onto the same
            // library do nothing.
            SourceTable.this.setUploadLibrary(m_oldUploadLibrary);
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#redo()
        */
        public void redo()
        {
            super.redo();     
            SourceTable.this.setUploadLibrary(m_newUploadLibrary);
        }
        
        /**
         * @see javax.swing.undo.AbstractUndoableEdit#die()
        */
        public void die()
        {
            super.die();    
            // Drops both library references so that a discarded edit does not keep them reachable.
            m_newUploadLibrary = null;
            m_oldUploadLibrary = null;
        }
    } 
    
    //SetUploadUsingBulkloadUndoable
    /**
     * Handles setUploadUsingBulkLoad undo behaviour.
     */
    private class SetUploadUsingBulkloadUndoable extends AbstractUndoableEdit 
    {
        //Attributes
        private boolean m_oldUploadUsingBulkload;
        /**
         * The two booleans on either side of the change; undo and redo replay them through
         * setUploadUsingBulkload.
         */
        private boolean m_newUploadUsingBulkload;
            
        //Methods
        /**
         * Constructor.
         * @param oldUploadUsingBulkload The old boolean
         * @param newUploadUsingBulkload The new boolean
         */
        public SetUploadUsingBulkloadUndoable(boolean oldUploadUsingBulkload, boolean newUploadUsingBulkload)
        {            
            m_oldUploadUsingBulkload = oldUploadUsingBulkload;
            m_newUploadUsingBulkload = newUploadUsingBulkload;
        }
           
        /**
         * @see javax.swing.undo.UndoableEdit#undo()
         */
        public void undo()
        {
            super.undo(); 
            // Replays through the setter, which returns early when the value already matches.
            SourceTable.this.setUploadUsingBulkload(m_oldUploadUsingBulkload);
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();     
            SourceTable.this.setUploadUsingBulkload(m_newUploadUsingBulkload);
        }
    
    }

    //SetBulkloadOptionsUndoable
    /**
     * Handles setBulkloadOptions undo behaviour.
     */
    private class SetBulkloadOptionsUndoable extends AbstractUndoableEdit 
    {
        /**
         * Texts as the setter recorded them, with null already turned into "".
         */
        private String m_oldBulkloadOptions;
        private String m_newBulkloadOptions;
            
        /**
         * Constructor.
         * @param oldBulkloadOptions The old String
         * @param newBulkloadOptions The new String
         */
        public SetBulkloadOptionsUndoable(String oldBulkloadOptions, String newBulkloadOptions)
        {            
            m_oldBulkloadOptions = oldBulkloadOptions;
            m_newBulkloadOptions = newBulkloadOptions;
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#undo()
         */
        public void undo()
        {
            super.undo(); 
            // Replays through the setter, so a value that differs only in letter case is ignored.
            SourceTable.this.setBulkloadOptions(m_oldBulkloadOptions);
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();     
            SourceTable.this.setBulkloadOptions(m_newBulkloadOptions);
        }
    } 
    
    //SetAdditionalUploadOptionsUndoable
    /**
     * Handles setAdditionalUploadOptions undo behaviour
     */
    private class SetAdditionalUploadOptionsUndoable extends AbstractUndoableEdit 
    {
        /**
         * Texts as the setter recorded them, with null already turned into "".
         */
        private String m_oldAdditionalUploadOptions;
        private String m_newAdditionalUploadOptions;
            
        /**
         * Constructor.
         * @param oldUploadOptions The old String
         * @param newUploadOptions The new String
         */
        public SetAdditionalUploadOptionsUndoable(String oldUploadOptions, String newUploadOptions)
        {            
            m_oldAdditionalUploadOptions = oldUploadOptions;
            m_newAdditionalUploadOptions = newUploadOptions;
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#undo()
         */
        public void undo()
        {
            super.undo(); 
            // Replays through setAdditionalUploadOptions, which fires its own change event.
            SourceTable.this.setAdditionalUploadOptions(m_oldAdditionalUploadOptions);
        }
            
        /**
         * @see javax.swing.undo.UndoableEdit#redo()
         */
        public void redo()
        {
            super.redo();     
            SourceTable.this.setAdditionalUploadOptions(m_newAdditionalUploadOptions);
        }
    } 
}
