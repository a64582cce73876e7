package com.ralnoro.etl.models.job.transforms.scd.impl;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IDatabaseSchema;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.dbmstypes.DB2OS390Type;
import com.ralnoro.etl.models.data.dbmstypes.DB2UNXPCType;
import com.ralnoro.etl.models.data.dbmstypes.IDBMSType;
import com.ralnoro.etl.models.data.impl.BaseDatabaseSchema;
import com.ralnoro.etl.models.data.impl.BaseLibrary;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.ITextExpression;
import com.ralnoro.etl.models.job.impl.AbstractLoaderTransform;
import com.ralnoro.etl.models.job.transforms.scd.ISCDTransformModel;
import com.ralnoro.etl.models.other.IProperty;
import com.ralnoro.metadata.remote.MdException;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class AbstractSCDTransformModel  extends AbstractLoaderTransform
                                                 implements ISCDTransformModel
{

    // Copy of a library under the libref "etlstmp", registered with the code
    // generation environment of the given code segment.
    private class cTempLibrary extends BaseLibrary
    {
          /**
           * The copy takes the original's ID and model, so the original is put into the model
           * again right after the base constructor runs. The schema copy below does the same with
           * its original schema.
           */
          public cTempLibrary( ICodeSegment codeSegment, ILibrary original )
          {
                super( original.getID(), original.getModel() );
                getModel().putObject( original );
                IDatabaseSchema originalSchema = original.getDatabaseSchema();
                IDatabaseSchema schema = null;
                // If the original has no schema, the copy's schema stays null and is set to null
                // further down.
                if (originalSchema != null)
                {
                      // The copy gets its own schema object, so the SESSION or empty schema name
                      // set here does not change the original schema.
                      schema = new BaseDatabaseSchema( originalSchema.getID(), originalSchema.getModel() );
                      getModel().putObject( originalSchema );
                      schema.setName( originalSchema.getName() );
                      IDBMSType dbmsType = original.getDBMSType();
                      // DB2 libraries use the SESSION schema, all others an empty schema name
                      if (!(dbmsType instanceof DB2UNXPCType) && !(dbmsType instanceof DB2OS390Type))
                      {
                            String schemaName = "";
                            schema.setSchemaName( schemaName );
                      }
                      else
                      {
                            String schemaName = "SESSION";
                            schema.setSchemaName( schemaName );
                      }
                      schema.setServer( originalSchema.getServer() );
                }
                setEngine( original.getEngine() );
                // The libref is always "etlstmp" whatever the original's libref is, while the
                // name, engine and connection come from the original.
                setLibref( "etlstmp" );
                setDatabaseSchema( schema );
                setIsDBMSLibname( original.isDBMSLibname() );
                setIsPreAssigned( original.isPreAssigned() );
                setLibraryConnection( original.getLibraryConnection() );
                setName( original.getName() );
                setServerLibrary( original.getServerLibrary() );
                // Registration comes last so the library is added to the context list only after
                // all its fields are set.
                codeSegment.getCodeGenerationEnvironment().addLibraryToContextList( this );
          }

          // Adds CONNECTION = GLOBAL (except for SASSPDS) and, for INFORMIX,
          // CONNECTION_GROUP = ETLSGRP unless the options already set them.
          public String getConnectionOptions() throws MdException, RemoteException
          {
                // A null result from the base is treated as "", so appended options then start
                // with a space. For example, an INFORMIX library with no options gives "
                // CONNECTION = GLOBAL CONNECTION_GROUP = ETLSGRP".
                String opts = super.getConnectionOptions();
                if (opts == null)
                {
                      opts = "";
                }
                // Only the option property list is checked, not the text returned by the base
                // call. Names are matched case-insensitively, and a name listed more than once
                // counts the same as once.
                List existingProps = getOptionsList();
                boolean hasConnection = false;
                boolean hasConnectionGroup = false;
                for (int i = 0; i < existingProps.size(); i++)
                {
                      IProperty prop = (IProperty) existingProps.get( i );
                      if ("CONNECTION".equalsIgnoreCase( prop.getPropertyName() ))
                      {
                            hasConnection = true;
                      }
                      if ("CONNECTION_GROUP".equalsIgnoreCase( prop.getPropertyName() ))
                      {
                            hasConnectionGroup = true;
                      }
                }
                // SASSPDS libraries never get CONNECTION = GLOBAL, even when no CONNECTION option
                // exists.
                if (!hasConnection && !"SASSPDS".equalsIgnoreCase( getEngine() ))
                {
                      opts = opts + " CONNECTION = GLOBAL";
                }
                // The INFORMIX group is added whether or not a CONNECTION option was found.
                if ("INFORMIX".equalsIgnoreCase( getEngine() ) && !hasConnectionGroup)
                {
                      opts = opts + " CONNECTION_GROUP = ETLSGRP";
                }
                return opts;
          }
    }

    /**
     * Each Set...Undoable below keeps the value before and after one setter call. Undo reapplies
     * the old value and redo the new one through the enclosing model's setter.
     */
    private class SetXrefTableNameUndoable extends AbstractUndoableEdit
	   {
			  private String m_oldXrefTableName = null;
			  private String m_newXrefTableName = null;

			  public SetXrefTableNameUndoable( String oldXrefTableName,
			                                         String newXrefTableName )
			  {
					m_oldXrefTableName = oldXrefTableName;
					m_newXrefTableName = newXrefTableName;
			  }

			  public void undo()
			  {
					// super.undo() runs first so that an edit that cannot be undone throws
					// CannotUndoException before the value is changed.
					super.undo();
					setXrefTableName( m_oldXrefTableName );
			  }

			   public void redo()
			   {
					// super.redo() runs first so that an edit that cannot be redone throws
					// CannotRedoException before the value is changed.
					super.redo();
					setXrefTableName( m_newXrefTableName );
			   }
	   }

    private class SetDateFormatTypeUndoable extends AbstractUndoableEdit
    {
          private String m_sOldOption = null;
          private String m_sNewOption = null;

          public SetDateFormatTypeUndoable( String oldOption,
                                                 String newOption )
          {
                m_sOldOption = oldOption;
                m_sNewOption = newOption;
          }

          public void undo()
          {
                super.undo();
                setDateFormatType( m_sOldOption );
          }

           public void redo()
           {
                super.redo();
                setDateFormatType( m_sNewOption );
           }
    }

    private class SetSQLOptionsUndoable extends AbstractUndoableEdit
    {
          private String m_sOldOption = null;
          private String m_sNewOption = null;

          public SetSQLOptionsUndoable( String oldOption,
                                          String newOption )
          {
                m_sOldOption = oldOption;
                m_sNewOption = newOption;
          }

          public void undo()
          {
                super.undo();
                setSQLOptions( m_sOldOption );
          }

          public void redo()
          {
                super.redo();
                setSQLOptions( m_sNewOption );
          }
    }

    private class SetTempTableLibrefUndoable extends AbstractUndoableEdit
    {
          private String m_sOldOption = null;
          private String m_sNewOption = null;

          public SetTempTableLibrefUndoable( String oldOption, String newOption )
          {
                m_sOldOption = oldOption;
                m_sNewOption = newOption;
          }

          public void undo()
          {
                super.undo();
                setTempTableLibref( m_sOldOption );
          }

          public void redo()
          {
                super.redo();
                setTempTableLibref( m_sNewOption );
          }
    }

    /**
     * The edits that hold booleans keep no object references, so they do not override die().
     */
    private class SetUseSQLPassthruUndoable extends AbstractUndoableEdit
    {
          private boolean m_bOldOption = false;
          private boolean m_bNewOption = false;

          public SetUseSQLPassthruUndoable( boolean oldOption,
                                                  boolean newOption )
          {
                m_bOldOption = oldOption;
                m_bNewOption = newOption;
          }

          public void undo()
          {
                super.undo();
                setUseSQLPassthru( m_bOldOption );
          }

          public void redo()
          {
                super.redo();
                setUseSQLPassthru( m_bNewOption );
          }

    }

    private class SetTrackChangesByDatesUndoable
                              extends AbstractUndoableEdit
       {
          private boolean m_bOldOption = false;
          private boolean m_bNewOption = false;

          public SetTrackChangesByDatesUndoable( boolean oldOption,
                                                       boolean newOption )
          {
                                    m_bOldOption = oldOption;
                                    m_bNewOption = newOption;
          }

          public void undo()
          {
                                    super.undo();
                                    setTrackChangesByDates( m_bOldOption );
          }

          public void redo()
          {
                                    super.redo();
                                    setTrackChangesByDates( m_bNewOption );
          }

    }

    private class SetFromDateColumnUndoable extends AbstractUndoableEdit
    {
          /**
           * The edits that hold columns, expressions or libraries clear both references in die(),
           * so a discarded edit no longer refers to those objects.
           */
          private IColumn m_oldValue;
          private IColumn m_newValue;

          public SetFromDateColumnUndoable( IColumn oldValue,
                                                  IColumn newValue )
          {
                m_oldValue = oldValue;
                m_newValue = newValue;
          }

          public void undo()
          {
                super.undo();
                setFromDateColumn( m_oldValue );
          }

           public void redo()
           {
                super.redo();
                setFromDateColumn( m_newValue );
           }

           /**
            * super.die() is called before the references are dropped. After die(), undo and redo
            * throw, so the null fields are never passed to the setter.
            */
           public void die()
           {
                super.die();
                m_oldValue = null;
                m_newValue = null;
           }
    }

    private class SetFromDateExpressionUndoable extends AbstractUndoableEdit
    {
          private ITextExpression m_oldValue;
          private ITextExpression m_newValue;

          public SetFromDateExpressionUndoable( ITextExpression oldValue,
                                                      ITextExpression newValue )
          {
                m_oldValue = oldValue;
                m_newValue = newValue;
          }

         public void undo()
         {
                super.undo();
                setFromDateExpression( m_oldValue );
         }

         public void redo()
         {
                super.redo();
                setFromDateExpression( m_newValue );
         }

         public void die()
         {
                super.die();
                m_oldValue = null;
                m_newValue = null;
         }

    }

    private class SetToDateColumnUndoable extends AbstractUndoableEdit
    {
          private IColumn m_oldValue;
          private IColumn m_newValue;

          public SetToDateColumnUndoable( IColumn oldValue,
                                                IColumn newValue )
          {
                m_oldValue = oldValue;
                m_newValue = newValue;
          }

          public void undo()
          {
                super.undo();
                setToDateColumn( m_oldValue );
          }

          public void redo()
          {
                super.redo();
                setToDateColumn( m_newValue );
          }

          public void die()
          {
                super.die();
                m_oldValue = null;
                m_newValue = null;
          }

    }

      private class SetToDateExpressionUndoable extends AbstractUndoableEdit
      {
            private ITextExpression m_oldValue;
            private ITextExpression m_newValue;

            public SetToDateExpressionUndoable( ITextExpression oldValue,
                                                      ITextExpression newValue )
            {
                  m_oldValue = oldValue;
                  m_newValue = newValue;
            }

            public void undo()
            {
                  super.undo();
                  setToDateExpression( m_oldValue );
            }

            public void redo()
            {
                  super.redo();
                  setToDateExpression( m_newValue );
            }

            public void die()
            {
                  super.die();
                  m_oldValue = null;
                  m_newValue = null;
            }
      }

    private class SetCloseRecsNotInSourceUndoable extends AbstractUndoableEdit
	   {
			  private boolean m_bOldOption = false;
			  private boolean m_bNewOption = false;

			  public SetCloseRecsNotInSourceUndoable( boolean oldOption,
			                                                boolean newOption )
			  {
					m_bOldOption = oldOption;
					m_bNewOption = newOption;
			  }

			  public void undo()
			  {
					super.undo();
					setCloseRecsNotInSource( m_bOldOption );
			  }

           public void redo()
           {
                super.redo();
                setCloseRecsNotInSource( m_bNewOption );
           }
	   }

    private class SetUploadLibraryUndoable extends AbstractUndoableEdit
     {
              private ILibrary m_oldUploadLibrary;
              private ILibrary m_newUploadLibrary;

              public SetUploadLibraryUndoable( ILibrary oldUploadLibrary,
                                                     ILibrary newUploadLibrary )
              {
                    m_oldUploadLibrary = oldUploadLibrary;
                    m_newUploadLibrary = newUploadLibrary;
              }

              public void undo()
              {
                    super.undo();
                    setUploadLibrary( m_oldUploadLibrary );
              }

               public void redo()
               {
                    super.redo();
                    setUploadLibrary( m_newUploadLibrary );
               }

               public void die()
               {
                    super.die();
                    m_oldUploadLibrary = null;
                    m_newUploadLibrary = null;
               }
     }

    private class SetMultiUpdatesPerDayAllowedUndoable
	                        extends AbstractUndoableEdit
	   {
			  private boolean m_bOldOption = false;
			  private boolean m_bNewOption = false;

			  public SetMultiUpdatesPerDayAllowedUndoable( boolean oldOption,
			                                                     boolean newOption )
			  {
					m_bOldOption = oldOption;
					m_bNewOption = newOption;
			  }

			  public void undo()
			  {
					super.undo();
					setMultiUpdatesPerDayAllowed( m_bOldOption );
			  }

           public void redo()
           {
                super.redo();
                setMultiUpdatesPerDayAllowed( m_bNewOption );
           }
	   }

    private class SetIndexAddedToUpdateTempTableUndoable
                                          extends AbstractUndoableEdit
    {
         private boolean m_bOldOption = false;
         private boolean m_bNewOption = false;

         public SetIndexAddedToUpdateTempTableUndoable( boolean oldOption,
                                                              boolean newOption )
         {
               m_bOldOption = oldOption;
               m_bNewOption = newOption;
         }

         public void undo()
         {
               super.undo();
               setIndexAddedToUpdateTempTable( m_bOldOption );
         }

          public void redo()
          {
               super.redo();
               setIndexAddedToUpdateTempTable( m_bNewOption );
          }
    }

    private class SetUseIndexIfReadingSasdsUndoable
                                          extends AbstractUndoableEdit
    {
         private boolean m_bOldOption = false;
         private boolean m_bNewOption = false;

         public SetUseIndexIfReadingSasdsUndoable( boolean oldOption,
                                                         boolean newOption )
         {
               m_bOldOption = oldOption;
               m_bNewOption = newOption;
         }

         public void undo()
         {
               super.undo();
               setUseIndexIfReadingSasds( m_bOldOption );
         }

         public void redo()
         {
               super.redo();
               setUseIndexIfReadingSasds( m_bNewOption );
         }
    }

    private class SetUseBulkloadUndoable extends AbstractUndoableEdit
    {
          private boolean m_bOldOption = false;
          private boolean m_bNewOption = false;

          public SetUseBulkloadUndoable( boolean oldOption, boolean newOption )
          {
                m_bOldOption = oldOption;
                m_bNewOption = newOption;
          }

          public void undo()
          {
                super.undo();
                setUseBulkload( m_bOldOption );
          }

          public void redo()
          {
                super.redo();
                setUseBulkload( m_bNewOption );
          }
    }

    private class SetSortTempXrefUndoable extends AbstractUndoableEdit
    {
           private boolean m_bOldOption = false;
           private boolean m_bNewOption = false;

           public SetSortTempXrefUndoable( boolean oldOption,
                                                 boolean newOption )
           {
                 m_bOldOption = oldOption;
                 m_bNewOption = newOption;
           }

           public void undo()
           {
                 super.undo();
                 setSortTempXref( m_bOldOption );
           }

           public void redo()
           {
                 super.redo();
                 setSortTempXref( m_bNewOption );
           }
    }

    private class SetTargetTblIndexAddUndoable extends AbstractUndoableEdit
    {
           private boolean m_bOldOption = false;
           private boolean m_bNewOption = false;

           public SetTargetTblIndexAddUndoable( boolean oldOption,
                                                      boolean newOption )
           {
                 m_bOldOption = oldOption;
                 m_bNewOption = newOption;
           }

           public void undo()
           {
                 super.undo();
                 setTargetTblIndexAdd( m_bOldOption );
           }

           public void redo()
           {
                        super.redo();
                        setTargetTblIndexAdd( m_bNewOption );
           }
    }

    /**
     * The old and new techniques are kept as given, null included. Undo passes the old one back to
     * setSPDSUpdateTechnique unchanged.
     */
    private class SetSPDSUpdateTechniqueUndoable extends AbstractUndoableEdit
    {
            private String m_sOldOption = null;
            private String m_sNewOption = null;

            public SetSPDSUpdateTechniqueUndoable( String oldOption,
                                                         String newOption )
            {
                  m_sOldOption = oldOption;
                  m_sNewOption = newOption;
            }

            public void undo()
            {
                  super.undo();
                  setSPDSUpdateTechnique( m_sOldOption );
            }

            public void redo()
            {
                  super.redo();
                  setSPDSUpdateTechnique( m_sNewOption );
            }
    }

}
