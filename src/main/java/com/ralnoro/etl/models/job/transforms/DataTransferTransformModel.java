package com.ralnoro.etl.models.job.transforms;

import com.ralnoro.etl.models.IModel;
import com.ralnoro.etl.models.IModelListener;
import com.ralnoro.etl.models.IObject;
import com.ralnoro.etl.models.NotifyEvent;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IDataObject;
import com.ralnoro.etl.models.data.ILibrary;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.data.IWorkTable;
import com.ralnoro.etl.models.impl.ModelEvent;
import com.ralnoro.etl.models.impl.ModelLogger;
import com.ralnoro.etl.models.impl.OMRAdapter;
import com.ralnoro.etl.models.impl.ObjectComparator;
import com.ralnoro.etl.models.job.ICodeGenerationEnvironment;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.IDataTransform;
import com.ralnoro.etl.models.job.ITransform;
import com.ralnoro.etl.models.job.impl.AbstractDataTransform;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.other.ISASClientConnection;
import com.ralnoro.etl.models.other.IServer;
import com.ralnoro.etl.models.prompts.IPromptModel;
import com.ralnoro.etl.models.prompts.IPromptValueChangeListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformModelListener;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformPromptModel;
import com.ralnoro.etl.models.prompts.impl.BaseDataTransformValueChangedListener;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.prompts.PromptValueChangeEventInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAppServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Stack;

import javax.swing.undo.AbstractUndoableEdit;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// ---------------------- FILE OVERVIEW --------------------------
/**
 * Class DataTransferTransformModel represents the SASDataTransfer transform.
 * 
 * These are the scenarios for building the SASDataTransfer. 
 * 
 *      prev step res  | next step res
 * 1)       A                  A       -> no transfer
 * 2)       B                  A       -> download
 * 3)       A                  B       -> upload
 * 4)       B                  C       -> upload from a remote server
 */
public class DataTransferTransformModel extends AbstractDataTransform
{
   /** Data transfer transformation class */
   private static final String      TRANSFORMATION_CLASS  = "com.ralnoro.wadmin.visuals.SASDataTransfer";
   private static final String      TRANSFORMATION_ROLE   = "DataTransfer:HIDE";

   /** Data transfer absolute name for hostcoded transformation */
   private static final String      ARM_DISPLAY_NAME      = "SASDataTransfer";

   /** remote macro used for running upload/download proc */
   private static final String      REMOTE_MACRO          = "etls_remoteMacro";

   public static final String       UPLOAD_DOWNLOAD_OPTIONS_CHANGED = "DataTransferTransformModel:UploadDownloadOptionsChanged";

   /** The name of the variable used for upload/download options. */
   private static final String PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS = "TransferOptions";

   /** options for the upload/download proc */
   private String                   m_sUploadDownloadOptions = "";
   
   /** reference to the next data transform */
   private ITransform m_nextStep; 

   /**
    * Returns the type of this transformation.
    * @return this transformations type
    */
   public static String getTransformTypeID()
   {
      return TRANSFORMATION_CLASS;
   }

   /**
    * Returns the transformation class.
    * @return transformation class
    */
   protected String getTransformClass()
   {
      return TRANSFORMATION_CLASS;
   }

   /**
    * Returns the role of this transform
    * @return transform's role
    */
   protected String getTransformRole()
   {
      return TRANSFORMATION_ROLE;
   }

   /**
    * Returns the default name of this transform (used when an object of this 
    * type is added to the job).
    */
   protected String getDefaultName()
   {
      return RB.getStringResource("DataTransferTransformModel.DisplayType.txt");
   }

   /**
    * Returns the displayable type of this object (used for message 
    * descriptions, etc).
    */
   public String getDisplayType()
   {
      return RB.getStringResource("DataTransferTransformModel.DisplayType.txt");
   }

   /**
    * Returns the constant absolute name of this transform
    * @return the absolute name of this transform
    */
   public String getAbsoluteName()
   {
      return ARM_DISPLAY_NAME;
   }
   
   /**
    * Creates a DataTransferTransformModel.
    * 
    * @param sID
    *            id used to uniquely identify this transformation. Model
    *            identifies transformations using their ids.
    * @param model
    *            model to which this transformation belongs
    */
   public DataTransferTransformModel(String sID, IModel model)
   {
      super(sID, model);

      // The transfer itself moves the target data.
      setTargetDataAutomaticallyMoved(true);

      // Row counts are not collected for either the source or the target of a transfer.
      super.setCollectSourceTableRowCounts(false);
      super.setCollectTargetTableRowCounts(false);
   }

   /**
    * Adds the default settings to the transform.
    */
   public void addDefaultSettings()
   {
      addNewWorkTable();
   }

   /**
    * Returns the upload/download options used for this data transfer.
    *
    * @return upload/download options used for this data transfer
    */
   public String getUploadDownloadOptions()
   {
      return m_sUploadDownloadOptions;
   }
   
   protected IPromptModel createOptionModel() 
   throws IOException, ParserConfigurationException, SAXException, 
      FileNotFoundException, ServerConnectionException, ServiceException, MdException
   {
      return new DataTransferPromptModel(this);
   }

   /**
    * Sets the upload/download options to use for this data transfer.
    *
    * @param sOptions The options string.
    * @throws IllegalArgumentException if the string is <code>null</code>.
    */
   public void setUploadDownloadOptions(String sOptions)
   {
      // Null is rejected. Callers such as the prompt listener convert null to "" first.
      if (sOptions == null)
      {
         throw new IllegalArgumentException("null is not allowed for PROC UPLOAD/DOWNLOAD options");
      }
      
      // An unchanged value records no undoable edit and fires no event.
      if (m_sUploadDownloadOptions.equals(sOptions))
      {
         return;
      }

      if (isUndoSupported())
      {
         // The undoable stores the old value before the field is overwritten.
         undoableEditHappened(new SetUploadDownloadOptionsUndoable(m_sUploadDownloadOptions, sOptions));
      }

      m_sUploadDownloadOptions = sOptions;
      // The prompt model listener reacts to this event type and copies the new value back into the
      // prompt.
      fireModelChangedEvent(UPLOAD_DOWNLOAD_OPTIONS_CHANGED, m_sUploadDownloadOptions);
   }

   /** Undoable used by setUploadDownloadOptions(). */
   private class SetUploadDownloadOptionsUndoable extends AbstractUndoableEdit
   {
      private String m_sOldOptions;
      private String m_sNewOptions;

      public SetUploadDownloadOptionsUndoable(String oldOptions, String newOptions)
      {
         m_sOldOptions = oldOptions;
         m_sNewOptions = newOptions;
      }

      public void undo()
      {
         super.undo();
         setUploadDownloadOptions(m_sOldOptions);
      }

      public void redo()
      {
         super.redo();
         setUploadDownloadOptions(m_sNewOptions);
      }
   }


   /**
    * Loads DataTransferTransformModel from metadata.
    * 
    * @param omr
    *            OMR access adapter
    * @throws MdException if load from the metadata repository fails
    * @throws RemoteException if a remote error occurs during communication with the
    * metadata server
    */
   public void loadFromOMR(OMRAdapter omr) 
   throws MdException, RemoteException
   {
      super.loadFromOMR(omr);

      // The stored options default to "" when absent, which the setter accepts.
      setUploadDownloadOptions(loadPropertyFromOMR(omr, "OPTIONS", PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS, "", 2));

      // Loading goes through the setter. The changed flag is cleared afterwards, so the loaded
      // state is not treated as an unsaved edit.
      setChanged(false);

      return;
   }

   /**
    * Saves DataTransferTransformModel to metadata.
    *
    * @param omr OMR access adapter
    * @throws MdException if save to the metadata repository fails
    * @throws RemoteException if a remote error occurs during communication with the
    * metadata server
    */
   public void saveToOMR(OMRAdapter omr) 
   throws MdException, RemoteException
   {
      // An unchanged transform skips the whole save, including the superclass part.
      if (!isChanged())
         return;

      super.saveToOMR(omr);

      savePropertyToOMR(omr, "OPTIONS", PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS, PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS, PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS, getUploadDownloadOptions(), 12, 2);
   }

   protected void postAddDataTarget(IDataObject target)
   {
      target.addNotifyListener(this);
   }

   protected void postRemoveDataTarget(IDataObject target)
   {
      target.removeNotifyListener(this);
   }
   
   public void notify(NotifyEvent ev)
   {
      super.notify(ev);

      ModelEvent modelEvent = ev.getModelEvent();

      if (modelEvent != null)
      {
         // Only the first target is watched, and it is cast to IPhysicalTable.
         if (getDataTargetsCount() > 0)
         {
            IPhysicalTable target = (IPhysicalTable) getTargetTables()[0];
    
            // A library change on the target can change the target server and so the generated
            // transfer.
            if ((target == modelEvent.getModelObject()) && "PhysicalTable:LibraryChanged".equals(modelEvent.getType()))
            {
                 fireModelChangedEvent("ITransform:TransformChanged", null);
            }

            // The first consumer of the first target is tracked as the next step. The old step's
            // listener is removed before reassigning, so a replaced step no longer sends events
            // here. With no consumers, the next step stays null.
            if ((target == modelEvent.getModelObject()) && ("IDataObject:ConsumerAdded".equals(modelEvent.getType()) || "IDataObject:ConsumerRemoved".equals(modelEvent.getType())))
             {
                if( m_nextStep != null )
                   m_nextStep.removeNotifyListener( this );  // detach from old next step
                   
                m_nextStep = null;
                            
                if( target.getConsumerTransforms().length > 0 )
                   m_nextStep = target.getConsumerTransforms()[0];
                
                if( m_nextStep != null )
                   m_nextStep.addNotifyListener( this );
             }            
          }

         // The transfer direction depends on the next step's server. A change there is re-fired as
         // a transform change.
         if (m_nextStep == modelEvent.getModelObject())
         {
            if( "ITransform:ExecutionServerChanged".equals(modelEvent.getType()))
               fireModelChangedEvent("ITransform:TransformChanged", null);
         }
      }
   }
   
   
   public boolean isComplete()
   {
      boolean complete = super.isComplete();
      if (! complete)
      {
         return false;
      }
      
      // check the logical management libraries to make sure the next step is not
      // one of our kind
      IPhysicalTable table = (IPhysicalTable) getTargetTables()[0];
      
      ILibrary lib = table.getLibrary();
      
      if (lib == null)
      {
         return false;
      }
      
      // Any exception while resolving servers leaves the step complete; complete is always true at
      // this point.
      try
      {
         IServer defaultServer = getDefaultServer();
         ITransform[] transforms = table.getConsumerTransforms();
         for (int i = 0; i < transforms.length; i++)
         {
            ITransform transform = transforms[i]; 
            // A data transfer may not directly feed another data transfer.
            if (transform instanceof DataTransferTransformModel)
            {
               return false;
            }

            // compare the next transform's server to the library's best server
            IServer stepServer = transform.getServerForStep(defaultServer);
            // The library's best server must equal the server the consuming step runs on.
            // Otherwise the data would land on a server the next step does not use.
            IServer libraryServer = lib.getBestServer(defaultServer);
            if(! ObjectComparator.isEqual(stepServer, libraryServer) )
            {
               return false;
            }
         }
      }
      catch (Exception e)
      {
         return complete;
      }
      
      return complete;
   }
   
   protected IServer getDefaultServer() 
   throws RemoteException, MdException
   {   
      IModel model = getModel();
      String appServerId = WsAppServer.getDefaultAppServerFQID();

      // A server already loaded into the model under the default application server id is reused.
      // Otherwise one is created and loaded from metadata.
      IServer server = (IServer) model.getObject(appServerId);
      if (server != null)
      {
         return server;
      }
      
      server = model.getObjectFactory().createServer(appServerId);
      
      OMRAdapter omr = new OMRAdapter(
         model, 
         Workspace.getMdFactory(),  
         "acquireServer"); 
                                                         
      // Undo is off during the load, so populating the new server records no undoable edits. The
      // finally block restores the previous setting and disposes the adapter even if the load
      // fails.
      boolean bUndo = model.isUndoSupported();
      model.setUndoSupported(false);

      try
      {
         omr.populateFor(server);
         server.loadFromOMR(omr);
      }
      finally
      {
         model.setUndoSupported(bUndo);
         omr.dispose();
      }

      return server;
   }
   
   /**
    * Determines whether mappings of source columns to target columns are 
    * complete.
    *
    * @return <code>true</code> if mappings of source columns to target columns are complete, <code>false</code> otherwise.
    */
   protected boolean areMappingsComplete()
   {
      // mappings are not used by this transform
      return true;
   }


   /**
    * Determines whether no mappings means that this step is incomplete.
    * 
    * @return whether no mappings means that this step is incomplete.
    */
   protected boolean doesNoMappingsMeanIncomplete()
   {
      return false;
   }
   
   /**
    * Returns the list of reasons why this transformation is incomplete.
    */
	public List getReasonsIncomplete()
	{
      List lReasons = super.getReasonsIncomplete();
      
      // check the logical management libraries to make sure the next step is not
      // one of our kind
      if (getDataTargetsCount() > 0)
      {
      
         IPhysicalTable table = (IPhysicalTable) getTargetTables()[0];
         
         ILibrary lib = table.getLibrary();
         
         if (lib == null)
         {
            lReasons.add(MessageFormat.format(RB.getStringResource("DataTransferTransformModel.TargetLibrary.Error.txt"), table.getName()));
         }
         
         try
         {
            IServer defaultServer = getDefaultServer();
            ITransform[] transforms = table.getConsumerTransforms();
            for (int i = 0; i < transforms.length; i++)
            {
               ITransform transform = transforms[i]; 
               // The reason list returns early here, so the server checks on the remaining
               // consumers are skipped.
               if (transform instanceof DataTransferTransformModel)
               {
                  lReasons.add(RB.getStringResource("DataTransferTransformModel.NextStepTransfer.Error.txt"));
                  return lReasons;
               }
               
               // compare the next transform's server to the library's best server
               IServer stepServer = transform.getServerForStep(defaultServer);
               IServer libraryServer = lib.getBestServer(defaultServer);
               if(! ObjectComparator.isEqual(stepServer, libraryServer) )
               {
                  lReasons.add(
                    MessageFormat.format(RB.getStringResource("DataTransferTransformModel.LibraryServerNotNextStepServer.txt"), 
                       new String[] {lib.getName(), table.getName(), transform.getName() }));
               }
            }
         }
         catch (Exception e)
         {
         }
      }
      
      return lReasons; 
	}

   /**
    * Returns the segment unchanged. Access paths are generated inside getGeneratedCode, once the
    * code is on the server that needs them.
    */
   public ICodeSegment getGeneratedLibnameCodeForSources(final ICodeSegment codeSegment) 
   throws 
      MdException, 
      RemoteException, 
      BadServerDefinitionException, 
      BadLibraryDefinitionException,
      CodegenException,
      ServerException
   {  
     return codeSegment; 
   }

   /**
    * Returns the segment unchanged for the same reason as the sources.
    */
   public ICodeSegment getGeneratedLibnameCodeForTargets(final ICodeSegment codeSegment) 
   throws 
      MdException, 
      RemoteException, 
      BadServerDefinitionException, 
      BadLibraryDefinitionException,
      CodegenException,
      ServerException
   {  
     return codeSegment; 
   }

   /**
    * The step itself runs on the default server. Server switches happen within the generated code.
    */
   public IServer getServerForStep(IServer defaultServer)
   throws BadServerDefinitionException, BadLibraryDefinitionException
   {
      return defaultServer;
   }


   /**
    * Returns the segment unchanged.
    */
   public ICodeSegment getGenerateTableIndexes(final ICodeSegment codeSegment)
   {
      // indexes are created in getGeneratedCode along with the transfer
      return codeSegment;
   }
   
   /**
    * Generates code for the signon, connectCode, procs (for upload/download), 
    * and signoff.  It assumes the first source table is the dataset you want 
    * to upload/download.
    */
   protected ICodeSegment getGeneratedCode(final ICodeSegment codeSegment) 
   throws 
      CodegenException, 
      MdException, 
      RemoteException, 
      BadServerDefinitionException, 
      BadLibraryDefinitionException,
      ServerException
   {
      super.getGeneratedCode(codeSegment);

      // The server the surrounding job code runs on, the "A" in the scenarios above.
      IServer currentServer = codeSegment.getCurrentServer();
      
      // grab the source table and determine where it executes
      IPhysicalTable sourceTable = (IPhysicalTable) getSourceTables()[0];
    
      // grab the target table execution server
      IPhysicalTable targetTable = (IPhysicalTable) getTargetTables()[0];

      
      ITransform previousStep = null; 
      IDataTransform previousSteps[] = sourceTable.getProducerTransforms();
      if( previousSteps.length > 0 )
         previousStep = previousSteps[0];         
      
      ILibrary sourceLibrary = sourceTable.getCodeGenLibrary(currentServer); 
      ILibrary targetLibrary = targetTable.getCodeGenLibrary(currentServer); 

      
      IServer sourceServer = sourceLibrary != null ? 
                               sourceLibrary.getBestServer(currentServer) :
                               currentServer;
     
      // With no producer step, the source library's best server is used. With no library either,
      // the current server is used.
      IServer prevServer = previousStep != null ? 
                             previousStep.getServerForStep(currentServer) :
                             sourceServer;
           
           
      // The target library's best server is where the data must end up. Without a library, the
      // current server is assumed.
      IServer nextServer = targetLibrary != null ? 
                             targetLibrary.getBestServer(currentServer) :
                             currentServer;
           
      //
      // we'll need these when we actually build our rsubmit strings
      //
      IServer localServer = null;
      ILibrary localLibrary = null;
      IServer remoteServer = null;
      ILibrary remoteLibrary = null; 

      boolean noneAreLocal = false;
      boolean bothAreLocal = false;
      String proc = null;
      boolean fTargetIsLocal = true;  // used to delete the before copy if the target is now local

      // The branch order decides the direction. Equal previous and next servers are tested first,
      // so when all three servers match, nothing is transferred. Next equal to the current server
      // is tested before previous equal to current, so B->A gives a download. Previous equal to
      // current gives an upload. Anything else gives an upload that runs from the previous step's
      // server.
      if( ObjectComparator.isEqual(prevServer, nextServer) )
      {           
         //  A->B->A
         //
         // there's no transfer!
         bothAreLocal = true;
         localServer = currentServer;
         remoteServer = nextServer;
         localLibrary = targetTable.getClientLibrary(localServer);
         remoteLibrary = sourceTable.getClientLibrary(remoteServer);
         fTargetIsLocal = true;
         
         // no transfer
         codeSegment.addCommentLine(RB.getStringResource("DataTransferTransformModel.NoTransferPerformed.msg.txt"));
      }
      else if( ObjectComparator.isEqual(nextServer, currentServer) )
      {           
         // B->A->B
         //
         // we just have a download
         remoteServer = prevServer;
         localServer = nextServer;
         proc = "download";
         localLibrary = targetTable.getClientLibrary(localServer);
         remoteLibrary = sourceTable.getClientLibrary(remoteServer);
         fTargetIsLocal = true;
      }
      else if( ObjectComparator.isEqual(prevServer, currentServer) )
      {
         //  A->B->C  
         // 
         // we just have an upload
         remoteServer = nextServer;
         localServer = prevServer;
         proc = "upload";
         localLibrary = sourceTable.getClientLibrary(localServer);
         remoteLibrary = targetTable.getClientLibrary(remoteServer);
         fTargetIsLocal = false;
      }
      else
      {
         // none are local - the upload runs from the previous step's server
         remoteServer = nextServer;
         localServer = prevServer;
         proc = "upload";
         noneAreLocal = true;
         localLibrary = sourceTable.getClientLibrary(localServer);
         remoteLibrary = targetTable.getClientLibrary(remoteServer);
         fTargetIsLocal = false;
      }
 
      
      // connections whose remote submit blocks are still open
      Stack rsubmitStack = new Stack();
      
      //
      // DRIVER -  change environments
      //
      ICodeGenerationEnvironment environment = codeSegment.getCodeGenerationEnvironment();
      // Here the previous step is on neither the current nor the next server. The code first
      // submits to the previous step's server, and the upload to the next server is nested inside
      // that block.
      if (noneAreLocal)
      {
         if (genSignonAndRsubmit(codeSegment, localServer, rsubmitStack))
         {
            environment.setCurrentServer(localServer);                              
         }
      }            
      

      //
      // LOCAL- change environments
      //
      if (! bothAreLocal)
      {
         // set up the accesss path
         if (localLibrary != null)
         {
            localLibrary.genAccessPath(codeSegment);
         }
         
         // delete the existing target table if the target is local
         if (fTargetIsLocal)
         {
            codeSegment.genTableDelete(targetTable);
         }
      }

      //
      // REMOTE - change environments
      //
      if (! ObjectComparator.isEqual(localServer, remoteServer))
      {
         if (genSignonAndRsubmit(codeSegment, remoteServer, rsubmitStack))
         {
            environment.setCurrentServer(remoteServer);                              
         }
      }     

      //
      // LOCAL - set the access path again
      //
      if (bothAreLocal)
      {
         // set up the accesss path
         if (localLibrary != null)
         {
            localLibrary.genAccessPath(codeSegment);
         }
         
         // delete the existing target table if the target is local
         if (fTargetIsLocal)
         {
            codeSegment.genTableDelete(targetTable);
         }
      }
   
   
      if (remoteLibrary != null)
      {
         remoteLibrary.genAccessPath(codeSegment);
      }

      
      // remove any remote tables that might exist
      if (! fTargetIsLocal)
      {
         codeSegment.genTableDelete(targetTable);
      }

      
      //
      // DATA TRANSFER STEP
      //
      codeSegment.genSyslast(sourceTable); 
         
      String dsOptions = getUploadDownloadOptions();
      
      String sourceOptions = sourceTable.getTableOptions(true);
      String targetOptions = targetTable.getTableOptions(true);
      

      if (bothAreLocal)
      {
         //
         // BOTH ARE LOCAL
         //
         String targetTableName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
         codeSegment.addSourceCode("data " + targetTableName);
         
         if (targetOptions != null && targetOptions.length() > 0)
         {
            codeSegment.addSourceCode(" ").addSourceCode(targetOptions);
         }
   
         // A work-table view becomes a view named after itself, instead of a copied table.
         if (targetTable instanceof IWorkTable && targetTable.isView())
         {
            codeSegment.addSourceCode(" / view = " + targetTableName);
         }
         
         codeSegment.addSourceCode(";\n")
            .indent()
            .addSourceCode("set &SYSLAST " + sourceOptions + ";\n")
            .unIndent()
            .addSourceCode("run;\n")
            .genRCSetCall("&syserr");
             
         environment.setCurrentServer(localServer);    
         
      }
      else if (localServer != null)
      {
         String targetTableName = targetTable.getFullNameQuotedAsNeeded(codeSegment);
         codeSegment
            .addSourceCode("proc " + proc + " data = &SYSLAST " + sourceOptions + " \n")
            .addSourceCode("     out = " + targetTableName);
         
         if (targetOptions != null && targetOptions.length() > 0)
         {
            codeSegment.addSourceCode(" ").addSourceCode(targetOptions);
         }
            
         if (dsOptions != null && dsOptions.length() > 0)
         {
            codeSegment.addSourceCode("\n")
               .addSourceCode("     ").addSourceCode(dsOptions);
         }
            
         codeSegment.addSourceCode(";\n");
              
         //
         // RUN IT 
         //
         codeSegment.addSourceCode("run;\n");
              
         // check the error code! If the error code is non-zero,
         // that means the proc failed.
         codeSegment.genRCSetCall("&syserr");
         
         //
         // INDEXES ON AN UPLOADED TARGET ARE CREATED REMOTELY
         // 
         if (isGenerateIndexesOnTargetTables())
         {
            if ("UPLOAD".equalsIgnoreCase(proc))
            {
               if (targetTable.hasIndexes())
               {
                  targetTable.getDBMSType().createIndexes2(codeSegment, targetTable, null, null); 
               }
            }       
         }
         //
         // REMOTE CLEANUP
         //
         genRemoteSubmitEnding(codeSegment, rsubmitStack);

         
         //
         // SET US BACK FOR LOCAL PURPOSES
         // 
         environment.setCurrentServer(localServer);           
         
         // For a download the target is local. Its indexes are generated only after the remote
         // block has closed and the environment points back at the local server.
         if (isGenerateIndexesOnTargetTables())
         {
            if ("DOWNLOAD".equalsIgnoreCase(proc))
            {
               if (targetTable.hasIndexes())
               {
                  targetTable.getDBMSType().createIndexes2(codeSegment, targetTable, null, null); 
               }     
            }
         }
      }
    
      
      //
      // REMOTE CLEANUP (maybe redundant)
      //
      if (noneAreLocal)
      {
         genRemoteSubmitEnding(codeSegment, rsubmitStack);
         environment.setCurrentServer(currentServer);           
      }
      
      // This is reached only in the no-transfer case. That case signed on to the next server but
      // never closed the block.
      if (!rsubmitStack.isEmpty())
      {
         genRemoteSubmitEnding(codeSegment, rsubmitStack);
         environment.setCurrentServer(localServer);           
      }
      
      return codeSegment;
   }
   
   /**
    * This fellow generates the rsubmit termination code.
    */
   private ICodeSegment genRemoteSubmitEnding(final ICodeSegment codeSegment, Stack rsubmitStack) 
   throws MdException, RemoteException
   {
      // A null entry is popped but produces no ending code.
      ISASClientConnection serverSupport = (ISASClientConnection) rsubmitStack.pop();

      if( serverSupport != null )
      {
         //
         // process the return code, if it exists
         //
         codeSegment.genReturnCodeRemoteEnding(false);
         
         // End remsubmit macro
         codeSegment.unIndent();    
         // This closes the macro opened in genSignonAndRsubmit and then invokes it, so its body
         // runs on the remote server.
         codeSegment.addSourceCode("%mend ").addSourceCode(REMOTE_MACRO)
           .addSourceCode("; \n")
           .addSourceCode("%").addSourceCode(REMOTE_MACRO).addSourceCode("; \n\n")
           .unIndent();
          
         serverSupport.genEndSubmit(codeSegment);
      }
   
      return codeSegment;
   }


   /**
    * This never returns false; a server without a client connection throws instead. The access
    * code and system options are emitted only the first time a server is signed on. Later sign-ons
    * rely on the signon cache.
    */
   private boolean genSignonAndRsubmit(final ICodeSegment codeSegment, IServer server, Stack rsubmitStack)
   throws BadServerDefinitionException 
   {
      ISASClientConnection connectClient = server.getConnectClient();
      if (connectClient == null)
      {
         throw new BadServerDefinitionException(MessageFormat.format(RB.getStringResource("DataTransferTransformModel.NoClientConnection.msg.txt"), server.getName()));
      }

      
      ICodeGenerationEnvironment environment = codeSegment.getCodeGenerationEnvironment();
      boolean inRemoteSubmit = false;
      
      // if we're not in the cache, we gotta sign on
      boolean alreadySignedOn = environment.isOnSignonCache(server);
      if (! alreadySignedOn)
      {
         // capture the MDS signon macro        
         connectClient.genAccessCode(codeSegment);

         // add to the cache
         environment.addToSignonCache(server);   
      }

      //
      // SIGNON from our client layer
      //
      codeSegment.genReturnCodeRemoteSetup(connectClient, getRuntimeStatsConnectMacros(codeSegment), false);
      codeSegment.genRemoteMacroVariablesSetup(connectClient.getHostName())
         .addSourceCode("\n");

      //
      // RSUBMIT from our client layer
      //
      connectClient.genStartSubmit(SASCodeGeneration.SYSRPUTSYNC_YES, codeSegment, true, codeSegment.isRunStatisticsEnabled(), codeSegment.isRunTableStatisticsEnabled());
      // The push is paired with the pop in genRemoteSubmitEnding, which closes this submit.
      rsubmitStack.push(connectClient);

      //
      // CREATE A MACRO IN OUR TARGET SERVER
      //
      codeSegment
         .addSourceCode("%macro ").addSourceCode(REMOTE_MACRO)
            .addSourceCode("; \n")
            .indent();

      //
      // SIGN ON TO TARGET SERVER FROM THIS SERVER
      //
      if (! alreadySignedOn)
      {
         codeSegment.genSystemOptions(getSystemOptions());
      }

      inRemoteSubmit = true;

      if( codeSegment.isQuoting() )
         codeSegment.genValidvarnameOptionAny(false);

      return inRemoteSubmit;
   }

   private class DataTransferPromptModel extends BaseDataTransformPromptModel
   {

      public DataTransferPromptModel(DataTransferTransformModel owner)
      throws IOException, ParserConfigurationException, SAXException,
         FileNotFoundException, ServerConnectionException, ServiceException, MdException
      {
         super(owner.getModel(), owner);      
      }
      
      protected PromptGroupInterface getPromptGroup() throws IOException,
         ParserConfigurationException, SAXException, FileNotFoundException
      {
         PromptGroupInterface grp = super.getPromptGroup();
         // The template is loaded relative to this class and combined with the base option group.
         PromptGroupInterface grp1 = createPromptGroup(DataTransferPromptModel.class.getResource("res/Options_DataTransfer_Template.xml"));
         PromptGroupInterface result = combinePromptGroups(grp1, grp);
         
         // SYSLAST is set by the generated code from the first source table, so it is not offered
         // as an option.
         removeOption("SYSLAST", result);
         
         return result;
      }

      protected IModelListener createModelListener()
      {
         return new DataTransferModelListener(getOwner(), this);
      }

       protected void setValuesFromModel()
      throws
         RemoteException,
         MdException,
         ServerConnectionException,
         ServiceException
      {
         super.setValuesFromModel();
         setOptionValue(PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS, ((DataTransferTransformModel) getOwner()).getUploadDownloadOptions()); 
      }

       protected IPromptValueChangeListener createChangeListener() 
       { 
          return new DataTransferValueChangeListener(
             (DataTransferTransformModel) getOwner(), 
             this);              
       }
       private class DataTransferValueChangeListener extends BaseDataTransformValueChangedListener
       {
          
          public DataTransferValueChangeListener(
             DataTransferTransformModel owner,
             IPromptModel promptModel)
          {
             super(owner, promptModel);
          }
   
          public void promptValueChanged(PromptValueChangeEventInterface event)
             {
                   if (!isListeningForChanges())
                   {
                         return;
                   }
                   
                   // The base handling and the options setter are grouped into one compound
                   // undoable. The finally block closes the group even if either one throws.
                   getOwner().getModel().startCompoundUndoable();
                   
                   try
                   {
                         super.promptValueChanged(event);
                         
                      PromptDefinitionInterface def = event.getPromptDefinition();
                      if( DataTransferTransformModel.PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS.equals(def.getPromptName()) )
                      {
                         Object value = m_model.getOptionValue(def.getPromptName());
                         // A cleared prompt is stored as "", because the setter rejects null.
                         if (value == null)
                         {
                            value = "";
                         }
                         
                         DataTransferTransformModel.this.setUploadDownloadOptions(value.toString());
                      }
                   }
                   finally
                   {
                         getOwner().getModel().endCompoundUndoable();
                   }
             }      
       }
      
       
      private class DataTransferModelListener extends BaseDataTransformModelListener
      {
         public DataTransferModelListener(IObject object, IPromptModel promptModel)
         {
            super(object, promptModel);
         }

         public void modelChanged(ModelEvent ev)
         {
            // Events from other objects are ignored.
            if (ev.getModelObject() != getModelObject())
               return;                

            super.modelChanged(ev);               
              
            String type = ev.getType();
            
            // ignore prompt changes caused by the update below
            getPromptModel().setListeningForChanges(false);               

            try
            {
               // Only the options event is copied back. Listening is off while this runs, so the
               // update does not loop back into setUploadDownloadOptions.
               if( UPLOAD_DOWNLOAD_OPTIONS_CHANGED.equals(type) )
               {
                  m_promptModel.setOptionValue(PROPERTY_NAME_UPLOAD_DOWNLOAD_OPTIONS,
                     DataTransferTransformModel.this.getUploadDownloadOptions());
               }
            }
            catch (ServerConnectionException exc)
            {
               ModelLogger.getDefaultLogger().error("ServerConnectionException", exc);
            }
            catch (ServiceException exc)
            {
               ModelLogger.getDefaultLogger().error("ServiceException", exc);
            }
            catch (RemoteException exc)
            {
               ModelLogger.getDefaultLogger().error("RemoteException", exc);
            }
            catch (MdException exc)
            {
               ModelLogger.getDefaultLogger().error("MdException", exc);
            }
            finally
            {
               // re-enable listening
               getPromptModel().setListeningForChanges(true);               
            }        
         }   
         
      }
       
   }   
}
