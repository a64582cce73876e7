/*
 * Generates the program text for a step that works with an MSMQ queue, appending it to an
 * ICodeSegment through call routines for init, openqueue, getqueueprops, begintransaction, commit,
 * freetransaction, closequeue and term. Each builder writes a section comment and the call, then
 * hands off to BuildErrorHandling, which emits the same return-code check each time. The emitted
 * calls pass etls_tid, etls_qid, etls_transid and etls_rc between one another, so the init and
 * open sections must be emitted before the sections that use those ids, and a transaction must be
 * begun before it is committed or freed. buildMacroValues declares an etls_ variable for each
 * prompt whose value differs from its default and records the prompt name in a list.
 * buildAttributeList then turns that list into two parallel lists, one of attribute names and one
 * of variable names.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.prompts.IPromptDefinitionValue;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.storage.exception.ServerConnectionException;
import com.ralnoro.workspace.SASCodeGeneration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MSMQQueueCodegen 
{
	/**
	 * Message texts written into the generated code, either as section comments or as put
	 * statements; they are emitted exactly as written here.
	 */
	public static final String MSMQQueueCodegen_Initialize_notrans = "Initialize the common MSMQ interface";
	public static final String MSMQQueueCodegen_InitializeFailed_notrans = "Initialize failed";
	public static final String MSMQQueueCodegen_OpenSend_notrans = "Open the queue for sending";
	public static final String MSMQQueueCodegen_OpenFailed_notrans = "Open failed";
	public static final String MSMQQueueCodegen_CloseQueue_notrans = "Close the queue";
	public static final String MSMQQueueCodegen_CloseFailed_notrans = "Close failed";
	public static final String MSMQQueueCodegen_OpenReceive_notrans = "Open the queue for receiving";
	public static final String MSMQQueueCodegen_Term_notrans = "Terminate the interface";
	public static final String MSMQQueueCodegen_TermFailed_notrans = "Term failed";
	public static final String MSMQQueueCodegen_CommitTransFailed_notrans = "Commit transaction failed";
	public static final String MSMQQueueCodegen_BeginTransFailed_notrans = "Begin transaction failed";
	public static final String MSMQQueueCodegen_FreeTransFailed_notrans = "Free transaction failed";
	public static final String MSMQQueueCodegen_QueueProperties_notrans = "Queue Properties";
	public static final String MSMQQueueCodegen_QueuePropertiesFailed_notrans = "Queue properties failed";
	public static final String MSMQQueueCodegen_AuthMsg_notrans = "Authenticated messages are required";
	public static final String MSMQQueueCodegen_PrivMsg_notrans = "Private messages are required";
	public static final String MSMQQueueCodegen_PrivOptMsg_notrans = "Privacy is optional";
	public static final String MSMQQueueCodegen_PubMsg_notrans = "Public messages are required";
	public static final String MSMQQueueCodegen_TransMsgRequired_notrans = "Transactional messages are required to write to this queue";
	public static final String MSMQQueueCodegen_TransMsgNotPermitted_notrans = "Transactional messages are not permitted";
	public static final String MSMQQueueCodegen_QueuePropertiesDepth_notrans = "Depth =";
	public static final String MSMQQueueCodegen_QueuePropertiesMaxDepth_notrans = "Maximum depth =";
	public static final String MSMQQueueCodegen_QueuePropertiesMaxMsgL_notrans = "Maximum Message Length =";
	public static final String MSMQQueueCodegen_QueuePropertiesCreateTime_notrans = "Creation time =";
	public static final String MSMQQueueCodegen_QueuePropertiesDesc_notrans = "Description =";
	public static final String MSMQQueueCodegen_QueueTypeFailed_notrans = "Encountered queue type";
	public static final String MSMQQueueCodegen_QueueTypeRequired_notrans = "Microsoft Message Queue required";
	public static final String MSMQQueueCodegen_TransactionRequired_notrans = "This transformation requires a transactional queue to send messages properly.";
	public static final String MSMQQueueCodegen_BeginTransaction_notrans = "Begin transaction";
	public static final String MSMQQueueCodegen_CommitTransaction_notrans = "Commit transaction";
	public static final String MSMQQueueCodegen_FreeTransaction_notrans = "Free transaction";
	public static final String MSMQQueueCodegen_RCCheck_msg_notrans = "Return code check for Microsoft Message Queue";
	public static final String MSMQQueueCodegen_DebugTurnedOn_notrans = "Debug mode turned on";
	public static final String MSMQQueueCodegen_TermRoutine_notrans = "Terminate routine";
	public static final String MSMQQueueCodegen_TermRoutineEnd_notrans = "End of terminate routine";
	
	/**
	 * Compared to the open mode, ignoring case, to decide whether the open section is labelled as
	 * sending or receiving.
	 */
	protected static final String DELIVERY   = "DELIVERY";
	/**
	 * Prefix for generated variable names; a prompt named PRIORITY becomes the variable
	 * etls_priority.
	 */
	protected static final String PREFIX     = "etls_";
	protected static final String SPACE 	= " ";
	protected static final String LENGTH    = "length ";
	/**
	 * Length suffixes for generated declarations: DEF_CHAR is for ordinary string prompts, DEF_ID
	 * for MSGID and CORRELATIONID, DEF_DESC for DESCRIPTION and DEF_INT for any prompt that is not
	 * a string.
	 */
	protected static final String DEF_CHAR  = " $ 20;\n";
	protected static final String DEF_INT   = " 8;\n";
	protected static final String DEF_ID    = " $ 48;\n";
	protected static final String DEF_DESC  = " $ 200;\n";
	protected static final String QUOTE     = "\"";
	protected static final String SUCCESS   = " successful";
	protected static final String OPENATTR  = "OPENATTR";
	protected static final String DEBUG     = "MQDEBUG";
	protected static final String ATTACHLIST   = "ATTACHLIST";
	protected static final String ALLOWREADPROTECT   = "ALLOWREADPROTECT";
	protected static final String HASHALG   = "HASHALG";
	protected static final String SENDERCERT   = "SENDERCERT";
	protected static final String ENCRYPT    = "ENCRYPT";
	protected static final String ENCRYPTALG    = "ENCRYPTALG";
	protected static final String DESCRIPTION    = "DESCRIPTION";
	protected static final String AUTHENTICATE = "AUTHENTICATE";
	protected static final String PERSIST = "PERSIST";
	protected static final String TIMEOUT = "TIMEOUT";
	protected static final String MSGTYPE = "MSGTYPE";
	protected static final String ADMINQUEUE = "ADMINQUEUE";
	protected static final String RESPQUEUE = "RESPQUEUE";
	protected static final String TRANSACTION = "TRANSACTION";
	protected static final String ACKNOWLEDGE = "ACKNOWLEDGE";
	protected static final String CORRELATIONID = "CORRELATIONID";
	protected static final String JOURNAL = "JOURNAL";
	protected static final String PRIORITY = "PRIORITY";
	protected static final String MSGID  = "MSGID";
	protected static final String OPTIONS  = "OPTIONS";
	protected static final String OPENMODE  = "OPENMODE";
	/**
	 * The prompt name behind this constant is LIMIT_READ, not DEPTH, and it is one of the names
	 * that ignoreString skips.
	 */
	protected static final String DEPTH = "LIMIT_READ";
	
	/**
	 * Activity labels passed to BuildErrorHandling; SUCCESS is appended to them to build the debug
	 * note, so OPEN yields "open queue successful".
	 */
	protected static final String INIT   	= "initialize queue";
	protected static final String OPEN   	= "open queue";
	protected static final String SENDMESSAGE   	= "send message";
	protected static final String RECEIVEMESSAGE   	= "receive message";
	protected static final String CLOSE   	= "close queue";
	protected static final String TERM   	= "terminate queue";
	protected static final String BEGINTRANS = "begin transaction";
	protected static final String FREETRANS  = "free transaction";
	protected static final String COMMITTRANS  = "commit transaction";
	protected static final String QUEUEPROPS  = "queue properties";
	protected static final String MAP         = "map ";

	/**
	 * In this class these three names are used only in ignoreString, so prompts with these names
	 * never become macro variables.
	 */
	protected static final String QUEUEPROP  = "QUEUEPROP";
	protected static final String MAPSTORE   = "MAPSTORE";
	protected static final String USERMAP    = "USERMAP";
	
	// Prompt names that are not emitted as macro values
	protected static final String[] ignoreString = { USERMAP, MAPSTORE, TRANSACTION, "XFILE", DEPTH, OPENMODE, OPENATTR, DEBUG, QUEUEPROP };

	/**
	 * Calls the full form with isEvent false and no termination, so a failure is logged and the
	 * step keeps running.
	 */
	protected static void BuildErrorHandling(ICodeSegment cgReq, 
											String errorMessage,
											String mode){
		BuildErrorHandling(cgReq, errorMessage, false, mode, false);
	}

	/**
	 * Calls the full form with isEvent false; terminate decides whether a failure ends the step.
	 */
	protected static void BuildErrorHandling(ICodeSegment cgReq, 
											String errorMessage,
											String mode,
											boolean terminate){
		BuildErrorHandling(cgReq, errorMessage, false, mode, terminate);
	}

	/**
	 * Calls the full form with termination off; isEvent decides whether a failure also sets
	 * etls_event.
	 */
	protected static void BuildErrorHandling(ICodeSegment cgReq, 
											String errorMessage, 
											boolean isEvent,
											String mode){
		BuildErrorHandling(cgReq, errorMessage, isEvent, mode, false);
	}

	/**
	 * Emits an if/else on etls_rc, which the call emitted just before must have set. A nonzero
	 * code logs the system message, forces the return code to 8000 and may mark the event or end
	 * the step. Zero passes etls_rc through and, in debug mode, reports success.
	 */
	protected static void BuildErrorHandling(ICodeSegment cgReq, 
											String errorMessage, 
											boolean isEvent,
											String mode,
											boolean isTerminate){
		cgReq.addSourceCode("if etls_rc ^= 0 then\n");
		cgReq.addSourceCode("do;\n");
		// sysmsg() captures the text of the last system message so the error line can show why the
		// call failed.
		cgReq.indent().addSourceCode("etls_msg = sysmsg();\n");
		cgReq.genPutStatement(errorMessage,"ERROR%QUOTE(:)", "etls_msg", false);
		// Any failure is reported as 8000, whatever the exact etls_rc value was.
		cgReq.addSourceCode("%rcSetDS( 8000 );\n");

		// Only receive paths pass isEvent true, so a failed receive leaves etls_event showing that
		// no message arrived.
		if(isEvent){
			// flag that no message was received
			cgReq.addSourceCode("etls_event = 'NO_MESSAGE';\n");
		}
		
		// The emitted link needs a term label defined elsewhere in the same generated step; stop
		// then ends the step so no later queue calls run.
		if (isTerminate) {
			cgReq.addSourceCode("link term;\n");
			cgReq.addSourceCode("stop;\n");
		}		
		
		// The unIndent comes before end so that end lines up with the if that opened the block.
		cgReq.unIndent().addSourceCode("end; /* if etls_rc ^= 0 */\n");

		cgReq.addSourceCode("else\n");
		cgReq.addSourceCode("do;\n");
		// In the success branch the code from the call, normally 0, is passed on unchanged.
		cgReq.indent().addSourceCode("%rcSetDS( etls_rc );\n");
		
		// The success note appears only when etls_mqdebug holds exactly "YES".
		cgReq.addSourceCode("if etls_mqdebug = \"YES\" then\n");
		
		// Builds the debug note from the mode label; for example, CLOSE gives "close queue
		// successful".
		StringBuffer succMsg = new StringBuffer(mode);
		succMsg.append(SUCCESS);

		cgReq.indent().genPutStatement(succMsg.toString());
		cgReq.unIndent();
	
		// The second unIndent undoes the indent opened for the else block, so the else/end pair
		// lines up with the if/end pair.
		cgReq.unIndent();
		
		cgReq.addSourceCode("end;/* else do */\n");
	}

	/**
	 * Emits the init call, which fills etls_tid for the later calls. A failure is logged but does
	 * not end the step.
	 */
	protected static void buildInit(ICodeSegment cgReq) throws MdException, RemoteException{

		cgReq.addSectionComment(MSMQQueueCodegen_Initialize_notrans);

		cgReq.addSourceCode("call init( etls_tid, 'MSMQ', etls_rc );\n");

		BuildErrorHandling(cgReq,MSMQQueueCodegen_InitializeFailed_notrans, INIT);

		cgReq.addSourceCode("\n");

	}

	/**
	 * Calls the full form with no extra open attributes, so only the model's OPENATTR value can
	 * add them.
	 */
	protected static void buildOpen(	ICodeSegment cgReq, 
										String mode,
										CommonQueueTransformModel model) throws MdException, RemoteException
	{

		buildOpen(cgReq, mode, "", model);
	}
	
	/**
	 * The model's open mode and open attributes take precedence over the arguments, and the
	 * arguments are used only when the model value is null or empty.
	 */
	protected static void buildOpen(	ICodeSegment cgReq, 
										String mode,
										String addOptions,
										CommonQueueTransformModel model) throws MdException, RemoteException
	{
	

		// Resolves the open mode, using the model's value unless it is null or empty, in which
		// case mode is used.
		String modeActivity = model.getOpenMode();
		if(modeActivity == null)
		{
			modeActivity = mode;
		}
		else
		{
			if(modeActivity.length() == 0)
				modeActivity = mode;
		}
		
		// Resolves the open attributes the same way; when both sources are empty the attribute
		// argument is left out of the call.
		String addAttrs = model.getOpenAttr();
		if(addAttrs == null)
		{
			addAttrs = addOptions;
		}
		
		else
		{
			if(addAttrs.length() == 0)
				addAttrs = addOptions;
		}

		// Only DELIVERY, in any case, gets the send comment; every other mode gets the receive
		// comment.
		if( modeActivity.equalsIgnoreCase(DELIVERY))
			cgReq.addSectionComment(MSMQQueueCodegen_OpenSend_notrans);
		else
			cgReq.addSectionComment(MSMQQueueCodegen_OpenReceive_notrans);

		// For mode DELIVERY and no attributes this emits `call openqueue( etls_qid, etls_tid,
		// etls_queue,` followed by `"DELIVERY", etls_rc);`. With attributes X the second line
		// becomes `"DELIVERY", etls_rc, "X" );`.
		cgReq.addSourceCode("call openqueue( etls_qid, etls_tid, etls_queue,\n");
		cgReq.indent();
		cgReq.addSourceCode(QUOTE);
		cgReq.addSourceCode(modeActivity);
		cgReq.addSourceCode(QUOTE);
		cgReq.addSourceCode(", etls_rc");
		
		if(addAttrs.length() > 0)
		{
			cgReq.addSourceCode(", ");
			cgReq.addSourceCode(QUOTE);
			cgReq.addSourceCode(addAttrs);
			cgReq.addSourceCode(QUOTE);
			cgReq.addSourceCode(" );\n");

		}
		else
		{
			cgReq.addSourceCode(");\n");
		}	

		cgReq.unIndent();

		BuildErrorHandling(cgReq,MSMQQueueCodegen_OpenFailed_notrans, OPEN);
		
		cgReq.addSourceCode("\n");
	}


	/**
	 * Emits the close call and then the term call, each followed by its own return-code check. A
	 * failed close is logged but does not stop the term call from being emitted or run.
	 */
	protected static void buildTerm(	ICodeSegment cgReq,
						boolean debug
	) throws MdException, RemoteException
	{
		
		cgReq.addSectionComment(MSMQQueueCodegen_CloseQueue_notrans);

		cgReq.addSourceCode("call closequeue( etls_qid, etls_rc );\n");

		BuildErrorHandling(cgReq,MSMQQueueCodegen_CloseFailed_notrans, CLOSE);

		cgReq.addSourceCode("\n");					

		cgReq.addSectionComment(MSMQQueueCodegen_Term_notrans);
		
		cgReq.addSourceCode("call term( etls_tid, etls_rc );\n");

		BuildErrorHandling(cgReq,MSMQQueueCodegen_TermFailed_notrans, TERM);
		
		cgReq.addSourceCode("\n");

		
	}

	/**
	 * Joins element 1 of each String[] entry into one single-quoted list separated by "; ", adding
	 * a line break after every third format. For formats A, B, C and D it emits 'A; B; C; , a new
	 * line, then D'. An empty list emits nothing, and each entry needs at least two elements.
	 */
	protected static void buildColumnFormats(ICodeSegment cgReq, List cList){
		int sz = cList.size();
		int j = 0;
		
		for (int i = 0; i < sz; i++) {
			String[] sArrayQueueFormat = (String[]) cList.get(i);
			String sFormat = sArrayQueueFormat[1];

			// The opening quote goes before the first format and the closing quote after the last,
			// so a list of one format emits 'A'.
			if (i == 0) {
				cgReq.addSourceCode("'");
			}
				
			cgReq.addSourceCode(sFormat);

			if (i < sz-1) {
				cgReq.addSourceCode("; ");
			}	
			else {
				cgReq.addSourceCode("'");
			}

			// three formats per line
			j++;
			if (j==3) {
				cgReq.addSourceCode("\n");
				j=0;
			}
		}

	}
	
	/**
	 * Emits the begin-transaction call with its error check; the caller must have emitted init
	 * first, because the call uses etls_tid.
	 */
	public static void	buildBeginTransaction( ICodeSegment cgReq) throws MdException, RemoteException{

      cgReq.addSectionComment(MSMQQueueCodegen_BeginTransaction_notrans);
      // Sets etls_transid to 0 before the call so that no id from an earlier transaction is passed
      // in.
      cgReq.addSourceCode("etls_transid=0;\n");
      cgReq.addSourceCode("call begintransaction( etls_transid, etls_tid, etls_rc );\n");

      BuildErrorHandling(cgReq, MSMQQueueCodegen_BeginTransFailed_notrans , BEGINTRANS);

      cgReq.addSourceCode("\n");
	}

	/**
	 * Commits and then frees the transaction in one step.
	 */
	public static void buildCommitTransaction( ICodeSegment cgReq) throws MdException, RemoteException{
		buildCommitTransaction( cgReq, true);
	}

    /**
     * The commit call is skipped when etls_rc is already nonzero. The check that follows tests
     * that same etls_rc, so a nonzero code left by an earlier call is reported as a failed commit.
     */
    public static void buildCommitTransaction( ICodeSegment cgReq, boolean freeTransaction) throws MdException, RemoteException{
      
      cgReq.addSectionComment(MSMQQueueCodegen_CommitTransaction_notrans);
      cgReq.addSourceCode("if etls_rc = 0 then call commit( etls_transid, etls_rc );\n");

      BuildErrorHandling(cgReq,MSMQQueueCodegen_CommitTransFailed_notrans, COMMITTRANS);

      cgReq.addSourceCode("\n");
      
      // When freeTransaction is false the caller must emit buildFreeTransaction itself later on.
      if( freeTransaction )
    	  buildFreeTransaction( cgReq );

	}

    /**
     * Emits the call that releases etls_transid, with its error check; it should come after begin
     * and commit.
     */
    public static void buildFreeTransaction( ICodeSegment cgReq) throws MdException, RemoteException{

      cgReq.addSectionComment(MSMQQueueCodegen_FreeTransaction_notrans);
      cgReq.addSourceCode("call freetransaction( etls_transid, etls_rc );\n");

      BuildErrorHandling(cgReq,MSMQQueueCodegen_FreeTransFailed_notrans, FREETRANS);

      cgReq.addSourceCode("\n");

	}

    /**
     * Declares and zeroes the property variables, fetches the queue properties, checks them and
     * writes them to the log as notes. Each check only writes notes and never changes etls_rc, so
     * a queue that does not match still lets the step go on.
     */
    public static void buildVerifyQueueProperties(ICodeSegment cgReq, CommonQueueTransformModel oCommonQueueTransformModel) throws MdException, RemoteException{

      cgReq.addSectionComment(MSMQQueueCodegen_QueueProperties_notrans);
      
      cgReq.addSourceCode("length etls_ttype $ 10;\n");
      cgReq.addSourceCode("length etls_pmask 8;\n");
      cgReq.addSourceCode("length etls_depth 8;\n");
      cgReq.addSourceCode("length etls_maxdepth 8;\n");
      cgReq.addSourceCode("length etls_maxmsgl 8;\n");
      cgReq.addSourceCode("length etls_ctime $ 80;\n");
      cgReq.addSourceCode("length etls_desc $ 80;\n");

      // Resets etls_rc and the output variables so that no leftover values from earlier rows or
      // calls appear in the notes.
      cgReq.addSourceCode("etls_rc=0;\n");
      cgReq.addSourceCode("etls_ttype='';\n");
      cgReq.addSourceCode("etls_pmask=0;\n");
      cgReq.addSourceCode("etls_depth=0;\n");
      cgReq.addSourceCode("etls_maxdepth=0;\n");
      cgReq.addSourceCode("etls_maxmsgl=0;\n");
      cgReq.addSourceCode("etls_ctime='';\n");

      cgReq.addSourceCode("call getqueueprops(etls_qid, etls_rc,\n");
      cgReq.indent();
      cgReq.addSourceCode("etls_ttype, etls_pmask,\n");
      cgReq.addSourceCode("etls_depth, etls_maxdepth,\n");
      cgReq.addSourceCode("etls_maxmsgl, etls_ctime,\n");
      cgReq.addSourceCode("etls_desc);\n");
      cgReq.unIndent();

      BuildErrorHandling(cgReq,MSMQQueueCodegen_QueuePropertiesFailed_notrans, QUEUEPROPS);

      cgReq.addSourceCode("\n");
      // A queue whose type is not 'MSMQ' gets only a note naming the type it has; the mask and
      // property notes are emitted only inside the MSMQ branch.
      cgReq.addSourceCode("if etls_ttype ne 'MSMQ' then \n");
      cgReq.indent();
      
      cgReq.genPutStatement(MSMQQueueCodegen_QueueTypeFailed_notrans, "NOTE:", "etls_ttype", false);
      cgReq.unIndent();
      cgReq.addSourceCode("else\n");
      cgReq.addSourceCode("do;\n");
      cgReq.indent().addSourceCode("if etls_pmask='1'b then \n");
      cgReq.indent().genPutStatement(MSMQQueueCodegen_AuthMsg_notrans);
      cgReq.unIndent();
      cgReq.addSourceCode("else if etls_pmask='1.'b then \n");
      cgReq.indent().genPutStatement(MSMQQueueCodegen_PrivMsg_notrans);
      cgReq.unIndent();
      cgReq.addSourceCode("else if etls_pmask='1..'b then\n");
      cgReq.indent().genPutStatement(MSMQQueueCodegen_PubMsg_notrans);
      cgReq.unIndent();
      cgReq.addSourceCode("else ");
      cgReq.genPutStatement(MSMQQueueCodegen_PrivOptMsg_notrans);
      cgReq.addSourceCode("if etls_pmask='1...'b then\n");
      cgReq.addSourceCode("do; \n");
      cgReq.indent().genPutStatement( MSMQQueueCodegen_TransMsgRequired_notrans );
      
      // The extra warning is emitted only when the model is a file message or is transactional,
      // because only those paths depend on a transactional queue for sending.
      if ((oCommonQueueTransformModel.isFileMessage())|| oCommonQueueTransformModel.isTransaction() )
      {
    	  
    	  cgReq.genPutStatement( MSMQQueueCodegen_TransactionRequired_notrans );
      }
      cgReq.unIndent().addSourceCode("end; /* if etls_pmask='1...'b */\n");
      cgReq.addSourceCode("else ");
      cgReq.genPutStatement(MSMQQueueCodegen_TransMsgNotPermitted_notrans);
      // These five notes follow the transactional check and run for every MSMQ queue.
      cgReq.genPutStatement(MSMQQueueCodegen_QueuePropertiesDepth_notrans, "NOTE:", "etls_depth", false);
      cgReq.genPutStatement(MSMQQueueCodegen_QueuePropertiesMaxDepth_notrans, "NOTE:", "etls_maxdepth", false);
      cgReq.genPutStatement(MSMQQueueCodegen_QueuePropertiesMaxMsgL_notrans, "NOTE:", "etls_maxmsgl", false);
      cgReq.genPutStatement(MSMQQueueCodegen_QueuePropertiesCreateTime_notrans, "NOTE:", "etls_ctime", false);
      cgReq.genPutStatement(MSMQQueueCodegen_QueuePropertiesDesc_notrans, "NOTE:", "etls_desc", false);
      cgReq.unIndent().addSourceCode("end; /* etls_ttype eq 'MSMQ' */\n\n");
	}


	/**
	 * Works through the model's prompts and skips the names in ignoreString. A prompt is emitted
	 * only when its value is not null and differs, ignoring case, from its default, which counts
	 * as "" when none is set. For example, PRIORITY with value 3 and default 0 emits `length
	 * etls_priority 8;` and then etls_priority, the prompt's delimiter and 3. Returns the segment
	 * it was given.
	 */
	public static ICodeSegment buildMacroValues(	CommonQueueTransformModel model,
									List parameterList,
									ICodeSegment codeSegment ) throws MdException, RemoteException
	{
		
		try
		{
			IPromptDefinitionValue[] promptValues = model.getPromptDefinitionValues();
			
			for (int iPrompts = 0; iPrompts < promptValues.length; iPrompts++)
			{
				
				String sDefaultValue = "";
				boolean isString = false;
				if(validMacroValue(promptValues[iPrompts].getName()))
				{
					if (promptValues[iPrompts].isDefaultValueSet())
					{
						sDefaultValue = promptValues[iPrompts].getDefaultValue().toString();
					}
					
					if (sDefaultValue != null)
					{
						// SQL type 12 is java.sql.Types.VARCHAR; that type decides whether the
						// value is quoted and given a character length.
						isString = (promptValues[iPrompts].getDefinition().getPromptDataType().getSQLType() == 12);
					}
								
					// only values that differ from the default are emitted
					if (promptValues[iPrompts].getValue() != null)
						if (promptValues[iPrompts].getValue().toString().compareToIgnoreCase(sDefaultValue) != 0)
						{
							String propName = promptValues[iPrompts].getName();
							String propNameLower = propName.toLowerCase();
												
							codeSegment.addSourceCode(LENGTH ).addSourceCode(PREFIX).addSourceCode(propNameLower); 
							// The name is stored with its original case, and buildAttributeList
							// later uses it both as the attribute name and, lowercased, to rebuild
							// the etls_ variable name.
							parameterList.add(propName);

							if (isString)
							{
								// IDs get length 48, DESCRIPTION gets 200 and other strings get
								// 20, so a longer value is cut to that length when it is assigned.
								if (propName.equals(MSGID)||propName.equals(CORRELATIONID))
								{  codeSegment.addSourceCode(DEF_ID); }
								else if (propName.equals(DESCRIPTION))
								  {  codeSegment.addSourceCode(DEF_DESC); }
								else
								  {   codeSegment.addSourceCode(DEF_CHAR);  }
							}
							else
							{
								codeSegment.addSourceCode(DEF_INT);
							}									
							
							codeSegment.addSourceCode(PREFIX).addSourceCode(propNameLower);
							codeSegment.addSourceCode(promptValues[iPrompts].getDelimiter());
							
							// String values are wrapped in double quotes; numeric values are
							// emitted bare.
							if (isString)
								codeSegment.addSourceCode(QUOTE);
										
							Object val = promptValues[iPrompts].getValue();

							if(val!=null){
								codeSegment.addSourceCode(val.toString());
							}
							
							if (isString)
								codeSegment.addSourceCode(QUOTE);
												
							codeSegment.addSourceCode(";\n");						
						}
				}
			}
		}
		catch (ServiceException e)
		{
			// Failures are passed to the caller as a RemoteException carrying the cause.
			throw new RemoteException(e.getMessage(), e);
		}
		catch (ServerConnectionException e)
		{
			// Each checked failure is wrapped the same way, with its message and the original
			// cause kept.
			throw new RemoteException(e.getMessage(), e);
		}
		catch (FileNotFoundException e1)
		{
			throw new RemoteException(e1.getMessage(), e1);
		}
		catch (ParserConfigurationException e2)
		{
			throw new RemoteException(e2.getMessage(), e2);
		}
		catch (SAXException e3)
		{
			throw new RemoteException(e3.getMessage(), e3);
		}
		catch (IOException e4)
		{
			throw new RemoteException(e4.getMessage(), e4);
		}
		
		// Returns the same segment it was given, so the call can be chained.
		return codeSegment;
	}
	
	/**
	 * Matches case-sensitively against ignoreString, so "transaction" passes while "TRANSACTION"
	 * is skipped; propName must not be null.
	 */
	private static boolean validMacroValue(String propName){
		
		int len = ignoreString.length;
		
		for(int i=0; i<len; i++)
		{
			if(propName.equals(ignoreString[i]) )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Writes each name to attrib and etls_ plus the lowercased name to attribVal, each followed by
	 * ", ", and breaks both lines after every second entry. For PRIORITY, TIMEOUT and JOURNAL,
	 * attrib gets "PRIORITY, TIMEOUT, ", a new line, then "JOURNAL, ", and attribVal gets the
	 * matching etls_ names.
	 */
	protected static void buildAttributeList(	List parameterList,
										boolean isReader,
										SASCodeGeneration attrib,
										SASCodeGeneration attribVal){
		
		int j = 0;
		for( int i = 0; i < parameterList.size();i++){
			String nm = (String)parameterList.get(i);
			
			attrib.addSourceCode(nm).addSourceCode(",").addSourceCode((SPACE));
			attribVal.addSourceCode(PREFIX).addSourceCode(nm.toLowerCase()).addSourceCode(",").addSourceCode(SPACE);

			// two attributes per line
			j++;
			if ((j%2) == 0) {
				attrib.addSourceCode("\n");
				attribVal.addSourceCode("\n");
				j=0;
			}
		}
		
		// A reader adds MSGTYPE and MAP together with etls_msgtype and etls_map, and these close
		// both lists. A writer's lists end with the ", " of the last entry, or are empty when no
		// parameters were recorded.
		if (isReader) {
			attrib.addSourceCode(MSGTYPE).addSourceCode(",");
			attrib.addSourceCode(" MAP");
			attribVal.addSourceCode("etls_msgtype").addSourceCode(",");
			attribVal.addSourceCode(" etls_map");
		}
	}
}
