/*
 * Generates SAS data step code that writes a message to an IBM MQ queue, appending it to the
 * ICodeSegment passed in. getGeneratedCode loads the transformation options into a HashMap and
 * picks one of three writers: a text message taken from a macro variable, one message per row of a
 * source table, or a file sent in fixed-size chunks. Each writer builds MQ call helpers from the
 * same option map and emits their code in a fixed order: every length statement first, then the
 * assignments and calls for connect, describe, open, put options, descriptor, map, set parameters
 * and put. Each writer ends with a label, syncpoint and handle-freeing code. After the writer
 * returns, the return code is set from &syserr and the condition checks are added.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IColumn;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.metadata.remote.MdException;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static text and code generators; getGeneratedCode is the sole non-private entry point
 * and returns the same segment it was given.
 */
public class IBMWSQWriterCodegen {

    /**
     * The _notrans strings in this group are placed verbatim into generated SAS comments or PUT
     * statements, while the _txt strings are user-facing messages.
     */
    public static final String IBMWSQWriterCodegen_CheckMessageTrunc_Comment_notrans = "Check for message truncation";

    public static final String IBMWSQWriterCodegen_MsgLengthInput_put_notrans = "Message truncated.  Message length input by user is:";

    public static final String IBMWSQWriterCodegen_MsgLengthMinimum_put_notrans = "Minimum message length required is:";

    public static final String IBMWSQWriterCodegen_MsgWrittenToQueue_put_notrans = "Message written to queue is:";

    public static final String IBMWSQWriterCodegen_DefaultCorrelid_notrans = "46696C65212121008F00";

    public static final String IBMWSQWriterCodegen_EmbedLength_Comment_notrans = "Set length of this record embedded as first byte of message";

    public static final String IBMWSQWriterCodegen_GenerateMsgid_Comment_notrans = "Set correlation id and let MQ generate msgid for this message";

    public static final String IBMWSQWriterCodegen_AddSequenceNumber_Comment_notrans = "Add sequence number to correlation id";

    public static final String IBMWSQWriterCodegen_MQFREE_Comment_notrans = "Free data";

    public static final String IBMWSQWriterCodegen_ResetMsgBuffer_Comment_notrans = "Reset message buffer entities";

    public static final String IBMWSQWriterCodegen_NoTargetQueue_msg_txt = "This transformation must have a Queue object as target.";

    public static final String IBMWSQWriterCodegen_NoFileSpecified_msg_txt = "A file to read from must be specified when a file is to be sent to queue";

    public static final String IBMWSQWriterCodegen_NoMessage_txt = "Message to be written to queue is blank";

    /**
     * Uses {0} for the length the user specified and {1} for the length the message needs.
     */
    public static final String IBMWSQWriterCodegen_InsuffLength_fmt_txt = "Specified length of {0} is insufficient for sending message of length {1}.  Do you want to correct the length?";

    /**
     * The {0} placeholder receives the source table name when writeTableToQueue finds a table with
     * no columns.
     */
    public static final String IBMWSQReader_TableWithNoColumns_exception_fmt_txt = "The table {0} has no columns.";

    protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment, IBMWSQWriterTransformModel oIBMWSQWriterTransformModel) throws CodegenException,
        RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, ServerException {

	    // Options must be loaded before getOptions, otherwise the map holds no current user input
	    // for the generators below.
	    oIBMWSQWriterTransformModel.loadOptions();
	    HashMap hmUserInput = oIBMWSQWriterTransformModel.getOptions();
	
	    //Set global variables
	    MQROOT.setMQGlobalVariables(codeSegment, hmUserInput);
	    // Fills in default macro options in the same map that every later generator reads.
	    MQROOT.setDefaultMacroOptions(hmUserInput);
	
	    // Checks text first, then table, then file, so a model that reports more than one kind is
	    // written as text.
	    if (oIBMWSQWriterTransformModel.isTextMessage()) {
	        //Entering a text message
	        writeTextToQueue(codeSegment, oIBMWSQWriterTransformModel, hmUserInput);
	    } else if (oIBMWSQWriterTransformModel.isTableMessage()) { 
	        //Entering a table as message
	        writeTableToQueue(codeSegment, oIBMWSQWriterTransformModel, hmUserInput);
	    } else if (oIBMWSQWriterTransformModel.isFileMessage()) { 
	        //Entering file name as message
	        writeFileToQueueV51(codeSegment, oIBMWSQWriterTransformModel, hmUserInput);
	    } else { //default is text message
	        //Reload the user input
	        oIBMWSQWriterTransformModel.loadOptions();
	        // The fallback reloads the options before writing text, so it works from a fresh map
	        // rather than the one the defaults were applied to.
	        hmUserInput = oIBMWSQWriterTransformModel.getOptions();
	        writeTextToQueue(codeSegment, oIBMWSQWriterTransformModel, hmUserInput);
	    }

	    // check rc
	    codeSegment.genRCSetCall("&syserr");
	    // The three checks are emitted in this order: successful, warnings, errors.
	    codeSegment.genCodeConditionCheck(codeSegment, "DIS_CSUCCESSFUL", oIBMWSQWriterTransformModel, null);
	    codeSegment.genCodeConditionCheck(codeSegment, "DIS_CWARNINGS", oIBMWSQWriterTransformModel, null);
	    codeSegment.genCodeConditionCheck(codeSegment, "DIS_CERRORS", oIBMWSQWriterTransformModel, null);


	    return codeSegment;
	}


    private static void writeTextToQueue(ICodeSegment codeSegment,
	        CommonQueueTransformModel oCommonQModel,
	        HashMap hmUserInput) throws MdException,
	    RemoteException {

	    // Places the text message into the etls_msg macro variable, which the generated step reads
	    // back with symget.
	    CommonQueueTransformModel.textMessageToMacroVariable(oCommonQModel, codeSegment);
	
	    //Build data step
	    codeSegment.addSourceCode("data _null_;\n");
	    // Every indent here is later matched by an unIndent before "run;", so the code that
	    // follows stays aligned.
	    codeSegment.indent();
	
	    MQROOT mqROOT = new MQROOT(codeSegment, true, hmUserInput);
	    mqROOT.addLengthForParametersAndOptions();
	
	    // Add parm length statements for etls_msg
	    codeSegment.addSourceCode("etls_inplength = length(symget('");
	    codeSegment.addSourceCode("etls_msg");
	    codeSegment.addSourceCode("'));\n");
	
	    codeSegment.addSourceCode("\n");
	    //check for message truncation
	    codeSegment.addCommentLine(IBMWSQWriterCodegen_CheckMessageTrunc_Comment_notrans);
	    // The comparison uses the configured etls_message_length. With a limit of 20 and a
	    // 30-character message, the two NOTE lines are written to the log, and the step then goes
	    // on to the MQ calls.
	    codeSegment.addSourceCode("if (etls_inplength >");
	    codeSegment.addSourceCode((String)hmUserInput.get("etls_message_length"));
	    codeSegment.addSourceCode(") then\ndo;\n");
	    codeSegment.indent();
	
	    codeSegment.genPutStatement(IBMWSQWriterCodegen_MsgLengthInput_put_notrans + (String)hmUserInput.get("etls_message_length"), "NOTE:");
	    // Writes the message-length note together with the value of etls_inplength, which is the
	    // minimum length needed.
	    codeSegment.genPutStatement(IBMWSQWriterCodegen_MsgLengthMinimum_put_notrans, "NOTE:", "etls_inplength", false);
	    codeSegment.unIndent();
	    codeSegment.addSourceCode("end;\n");
	
	    //Options for script IBMWMQWriter
	    MQCONN mqconn = new MQCONN(codeSegment, true, hmUserInput);
	    MQOD mqod = new MQOD(codeSegment, true, hmUserInput);
	    MQOPEN mqopen = new MQOPEN(codeSegment, true, hmUserInput);
	    
	    // A writer must open the queue for output, whatever the user chose.
	    mqopen.setOption(MQOPEN.OUTPUT);                    // always OUTPUT for writer

	    // Created with false, so the inquiry is produced only when isOn reports the option as
	    // enabled. When it is on, the open also requests INQUIRE so that the inquiry call is
	    // allowed on the handle.
	    MQINQ mqinq = new MQINQ(codeSegment, false, hmUserInput);
	    if (mqinq.isOn()) {
	        mqopen.setOption(MQOPEN.INQUIRE);
	    }
	    MQPMO mqpmo = new MQPMO(codeSegment, true, hmUserInput);
	    MQMD mqmd = new MQMD(codeSegment, true, hmUserInput);
	    // Takes the message descriptor fields from the transformation's input options.
	    mqmd.readFromTransformationInput();
	    MQMAP mqmap = new MQMAP(codeSegment, true, hmUserInput);           // etls_msg
	    mqmap.setDescriptors();
	    MQSETPARMS mqsetparms = new MQSETPARMS(codeSegment, true, hmUserInput);       // etls_msg
	    mqsetparms.addMessageDescriptor();
	    MQPUT mqput = new MQPUT(codeSegment, true, hmUserInput);           // etls_msg
	
	
	    // add length statements
	    mqconn.generateLengthStatements();
	    mqod.generateLengthStatements();
	    mqopen.generateLengthStatements();
	    mqpmo.generateLengthStatements();
	    mqmd.generateLengthStatements();
	    mqmap.generateLengthStatements();
	    mqsetparms.generateLengthStatements();
	    mqput.generateLengthStatements();
	    if (mqinq.isOn()) {
	        mqinq.generateLengthStatements();
	    }
	
	    // The calls are emitted in MQ order: connect, then describe the object, open, set put
	    // options, build the descriptor, map, set parameters and put. Each call depends on handles
	    // that the earlier calls produce.
	    mqconn.generateAssignmentStatements();
	    mqconn.generateFunctionCall();
	
	    mqod.generateAssignmentStatements();
	    mqod.generateFunctionCall();
	
	    mqopen.generateAssignmentStatements();
	    mqopen.generateFunctionCall();
	
	    mqpmo.generateAssignmentStatements();
	    mqpmo.generateFunctionCall();
	
	    mqmd.generateAssignmentStatements();
	    mqmd.generateFunctionCall();
	
	    mqmap.generateAssignmentStatements();
	    mqmap.generateFunctionCall();
	
	    mqsetparms.generateAssignmentStatements();
	    mqsetparms.generateFunctionCall();
	
	    mqput.generateAssignmentStatements();
	    mqput.generateFunctionCall();
	
	    // The inquiry is emitted after the put, so it reports the queue state once this message
	    // has been written.
	    if (mqinq.isOn()) {
	        mqinq.generateAssignmentStatements();
	        mqinq.generateFunctionCall();
	    }
	    
	    // The etls_mqexit label sits before the cleanup code, so any branch to it still runs the
	    // syncpoint and frees the handles.
	    codeSegment.addSourceCode("etls_mqexit");
	    codeSegment.addSourceCode(":\n");
	    	
	    //Options for all scripts
	    mqROOT.generateSyncPointCode();
	    mqROOT.freeHandles();
	    if (mqROOT.isDebugModeOn()) {
	        mqROOT.beginDebug();
	        // The debug note prints the value of etls_read, and only when debug mode is on.
	        codeSegment.genPutStatement(MQLog.IBMWSQWriterCodegen_MsgWrittenToQueue, "NOTE:", "etls_read", false);
	        mqROOT.endDebug();
	    }
	    codeSegment.unIndent();
	    codeSegment.addSourceCode("run;\n");
	    if (mqROOT.isDebugModeOn()) {
	        // Tags are added after "run;", outside the data step.
	        mqROOT.addTags();
	    }
	}
	
	  private static void writeTableToQueue(ICodeSegment codeSegment,
	                                          CommonQueueTransformModel oCommonQModel,
	                                          HashMap hmUserInput) throws MdException,
	                  RemoteException, CodegenException, BadLibraryDefinitionException {
	      // Check for quoting needed
	      boolean bNeedQuotes = codeSegment.isQuoting();
	      // Get table name
	      IPhysicalTable sourceTable = oCommonQModel.getSourceTable();
	  	  // The table name is quoted only when the code segment asks for quoting.
	  	  String sourceTableName = sourceTable.getFullNameQuotedAsNeeded(codeSegment);
	      //Get source columns
	      IColumn[] sourceColumnList = oCommonQModel.getSourceTable().getColumns();
	      // A table without columns cannot form a message, so generation stops here with an
	      // MdException that names the table.
	      if (sourceColumnList.length == 0) {
	          String msgString = MQLog.formatString(IBMWSQReader_TableWithNoColumns_exception_fmt_txt, sourceTableName);
	          throw new MdException(msgString);
	      }
	      // Builds the list of columns that becomes the message layout for both the map and the
	      // set-parameters descriptors.
	      List listMessageColumns = oCommonQModel.buildMessageColumnsList(sourceColumnList);
	
	
	      //Build data step
	      codeSegment.addSourceCode("data _null_;\n").indent();
	      codeSegment.addSourceCode("set ");
	
	      // Table name and options
	      codeSegment.addSourceCode(sourceTableName).addSourceCode(" ");
		  codeSegment.addSourceCode(sourceTable.getTableOptions(true));
		  // end=etls_last flags the final row, which triggers the one-time cleanup block further
		  // down.
		  codeSegment.addSourceCode(" end=etls_last;\n");

	
	      MQROOT mqROOT = new MQROOT(codeSegment, true, hmUserInput);
	      mqROOT.addLengthForParametersAndOptions();
	
	      //Options for all scripts
	      MQCONN mqconn = new MQCONN(codeSegment, true, hmUserInput);
	      MQOD mqod = new MQOD(codeSegment, true, hmUserInput);
	      MQOPEN mqopen = new MQOPEN(codeSegment, true, hmUserInput);
	      // This helper is given the option as the string "OUTPUT", while the text writer uses the
	      // MQOPEN.OUTPUT constant.
	      mqopen.setOption("OUTPUT");                    // always OUTPUT for writer
	
	      MQINQ mqinq = new MQINQ(codeSegment, false, hmUserInput);
	      if (mqinq.isOn()) {
	          mqopen.setOption(MQOPEN.INQUIRE);
	      }
	      MQPMO mqpmo = new MQPMO(codeSegment, true, hmUserInput);
	      MQMAP mqmap = new MQMAP(codeSegment, true, hmUserInput);           // list of columns
	      mqmap.setDescriptors(listMessageColumns);
	      MQSETPARMS mqsetparms = new MQSETPARMS(codeSegment, true, hmUserInput);       // list of columns
	      mqsetparms.addDescriptor(listMessageColumns);
	      // Tells the set-parameters code whether column names need quoting, matching the quoting
	      // of the table name.
	      mqsetparms.setQuoteCols(bNeedQuotes);
	      MQMD mqmd = new MQMD(codeSegment, true, hmUserInput);
	      mqmd.readFromTransformationInput();
	      MQPUT mqput = new MQPUT(codeSegment, true, hmUserInput);           // list of columns
		
	      // add length statements
  	    mqconn.generateLengthStatements();
	      mqod.generateLengthStatements();
	      mqopen.generateLengthStatements();
	      mqpmo.generateLengthStatements();
	      mqmap.generateLengthStatements();
	      mqsetparms.generateLengthStatements();
	      mqmd.generateLengthStatements();
	      mqput.generateLengthStatements();
	      if (mqinq.isOn()) {
	          mqinq.generateLengthStatements();
	      }
	      //add global code
	      mqROOT.generateRetainStatement();
       
	      // Connect, describe, open and put-options run only for the first row. For example, with
	      // 3 rows there is 1 connection and 3 puts.
	      codeSegment.addSourceCode("if _N_=1 then \ndo;\n");
	      codeSegment.indent();

	      mqconn.generateAssignmentStatements();
	      mqconn.generateFunctionCall(); 
	      mqod.generateAssignmentStatements();
	      mqod.generateFunctionCall();

	      mqopen.generateAssignmentStatements();
	      mqopen.generateFunctionCall();
	
	      mqpmo.generateAssignmentStatements();
	      mqpmo.generateFunctionCall();
	      codeSegment.unIndent();

        codeSegment.addSourceCode("end;\n");
        
	
	      // Map, set parameters, descriptor and put run for every row, so each row becomes one
	      // message.
	      mqmap.generateAssignmentStatements();
	      mqmap.generateFunctionCall();
	
	      mqsetparms.generateAssignmentStatements();
	      mqsetparms.generateFunctionCall();
	
	      mqmd.generateAssignmentStatements();
	      mqmd.generateFunctionCall();
	
	      mqput.generateAssignmentStatements();
	      mqput.generateFunctionCall();



	
	      // Only the data handles are freed here, once per row, while the connection and queue
	      // handles stay open for the next row.
	      mqROOT.freeDataHandles(hmUserInput);
	       
	      //code for mqback
	      
	      codeSegment.addSourceCode("etls_mqexit"); 
	      codeSegment.addSourceCode(":\n");
	      // MQBACK code is placed right after the exit label.
	      mqROOT.generateMQBACKCode();

	      // Syncpoint, inquiry and freeing of the connection handles run once, after the last row
	      // or after a failed MQ call.
	      codeSegment.addSourceCode("etls_stop = (etls_compcode>0);\n");
	      // The final block runs once, on the last row or when a call fails. It issues the
	      // syncpoint, the optional inquiry and frees the handles.
	      codeSegment.addSourceCode("if etls_last or etls_stop then \n");
	      codeSegment.addSourceCode("do;");
	      
	      codeSegment.indent();
	      //sync point code for the last record
	      mqROOT.generateSyncPointCode();
	        
	      if (mqinq.isOn()) {
	          mqinq.generateAssignmentStatements();
	          mqinq.generateFunctionCall();
	      }
	
	      mqROOT.freeHandles();
          codeSegment.unIndent();
          codeSegment.addSourceCode("end;\n");
	      // STOP ends the data step after a failure, so no further rows are read once the handles
	      // have been freed.
	      codeSegment.addSourceCode("if etls_stop then STOP;\n");  
	      codeSegment.unIndent();
	      codeSegment.addSourceCode("run;\n");
	      if (mqROOT.isDebugModeOn()) {
	          mqROOT.addTags();
	      }
	      
	  }
  
  private static void writeFileToQueueV51(ICodeSegment codeSegment,
                                        CommonQueueTransformModel oCommonQModel,
                                        HashMap hmUserInput) throws MdException,
                RemoteException {
	      // Grouping is the default. Only a case-insensitive "NO" turns it off: for example, "no"
	      // disables grouping, while "N", null or any other value keeps it on.
	      boolean bGroupMessages = true;
	      String sGroupMessages = (String)hmUserInput.get("GROUP_MESSAGES");
	      if(sGroupMessages!=null && sGroupMessages.compareToIgnoreCase("NO")==0)
	          bGroupMessages = false;
	
	      MQROOT mqROOT = new MQROOT(codeSegment, true, hmUserInput);
	      
	      if (bGroupMessages) {
	        MQROOT.setV51SendMacroVars(codeSegment, hmUserInput);
	      }
	      //Build data step
	      codeSegment.addSourceCode("data _null_;\n").indent();
	      
	      codeSegment.addSourceCode("length etls_correlid $ 48;\n");
	      codeSegment.addSourceCode("length etls_correlid2 $ 48;\n");
	      // The message buffer is exactly etls_message_length bytes, which is also the chunk size
	      // each put sends.
	      codeSegment.addSourceCode("length etls_msgbuf $ ");
	      codeSegment.addSourceCode((String)hmUserInput.get("etls_message_length"));
	      codeSegment.addSourceCode(";\n");
	      
	      codeSegment.addSourceCode("length etls_ui_correlid $48;\n");
	      // When the CORRELID key is present, its value is upper-cased in the generated code;
	      // otherwise the user correlation id is blank.
	      if ( hmUserInput.containsKey(MQMD.CORRELID)) {
	    	  codeSegment.addSourceCode("etls_ui_correlid=upcase('");
	    	  codeSegment.addSourceCode((String)hmUserInput.get(MQMD.CORRELID));
	    	  codeSegment.addSourceCode("');\n");
	      }else{
	    	  codeSegment.addSourceCode("etls_ui_correlid=\"\";\n");
	      }
	      
	      if(!bGroupMessages){
	       // For ungrouped sends, etls_lencorrid holds the length of the user correlation id,
	       // where the sequence number is appended later.
	       codeSegment.addSourceCode("length etls_lencorrid 3.;\n");
	       codeSegment.addSourceCode("etls_lencorrid =length(etls_ui_correlid);\n");
	      }
	      
	      mqROOT.addLengthForParametersAndOptions();
	
	      String sFileName = (String)hmUserInput.get("etls_filename");
	
	      codeSegment.addCommentLine("Write file to queue");
	      codeSegment.addSourceCode("infile \"");
	      codeSegment.addSourceCode(sFileName.trim());
	      // recfm=f with lrecl=1 makes each input statement read one byte, and end=eof marks the
	      // last byte.
	      codeSegment.addSourceCode("\" recfm=f lrecl=1 end=eof;\n");
	
	      // This helper is given the macro variable name etls_buffsize and the message length; the
	      // read loop compares its counter against &etls_buffSize.
	      mqROOT.assignMacroVariable("SASVAR_BUFFSIZE", "etls_buffsize", (String)hmUserInput.get("etls_message_length"), false);
	
	
	      MQCONN mqconn = new MQCONN(codeSegment, true, hmUserInput);
	      MQOD mqod = new MQOD(codeSegment, true, hmUserInput);
	      MQOPEN mqopen = new MQOPEN(codeSegment, true, hmUserInput);
	      mqopen.setOption("OUTPUT");                     // always OUTPUT for writer
	      
	      MQINQ mqinq = new MQINQ(codeSegment, false, hmUserInput);
	      if (mqinq.isOn()) {
	          mqopen.setOption(MQOPEN.INQUIRE);
	      }   
	      MQPMO mqpmo = new MQPMO(codeSegment, true, hmUserInput);
	      if(bGroupMessages){
	        // With grouping on, each chunk gets a new message id and the chunks are put in logical
	        // order.
	        mqpmo.setOption(MQPMO.NEW_MSGID);
	        mqpmo.setOption(MQPMO.LOGICAL_ORDER);
	      }
	        
	      MQMD mqmd = new MQMD(codeSegment, true, hmUserInput);
	      mqmd.readFromTransformationInput();
	      if(bGroupMessages)
	        mqmd.setValue(MQMD.MSGFLAGS, "&group");
	      
	      MQMAP mqmap = new MQMAP(codeSegment, true, hmUserInput);
	      mqmap.setDescriptors();
	      
	      MQSETPARMS mqsetparms = new MQSETPARMS(codeSegment, true, hmUserInput);
	      mqsetparms.addDescriptorForFileWrite();
	      
	      // This second descriptor, version 2, sets fields before each put. Its call is generated
	      // inside the read loop rather than with the other setup calls.
	      MQMD mqmd2 = new MQMD(codeSegment, false, hmUserInput);
	      mqmd2.setMQMDVersion("2");
	      mqmd2.setAction("SET");
	      if(bGroupMessages){
	        mqmd2.setValue(MQMD.MSGFLAGS, "&group + &last_group");
	      }
	      else{
	          // In ungrouped mode each chunk gets a blank message id and the user's correlation id
	          // as a quoted character value.
	          mqmd2.setParameter(MQMD.MSGID);
	          mqmd2.setParameter(MQMD.CORRELID);
	          mqmd2.setValue(MQMD.MSGID, "");
	          mqmd2.setValue(MQMD.CORRELID, (String)hmUserInput.get(MQMD.CORRELID));
	          mqmd2.setCharacterQuoting(MQMD.CORRELID, true);
	      }
	      
	      MQPUT mqput = new MQPUT(codeSegment, true, hmUserInput);
	      
	
	      // add length statements
	      mqconn.generateLengthStatements();
	      mqod.generateLengthStatements();
	      mqopen.generateLengthStatements();
	      mqpmo.generateLengthStatements();
	      mqmd.generateLengthStatements();
	      mqmap.generateLengthStatements();
	      mqsetparms.generateLengthStatements();
	      mqput.generateLengthStatements();
	      if (mqinq.isOn()) {
	          mqinq.generateLengthStatements();
	      }
	
	      mqconn.generateAssignmentStatements();
	      mqconn.generateFunctionCall();
	
	      mqod.generateAssignmentStatements();
	      mqod.generateFunctionCall();
	
	      mqopen.generateAssignmentStatements();
	      mqopen.generateFunctionCall();
	
	      mqpmo.generateAssignmentStatements();
	      mqpmo.generateFunctionCall();
	
	      mqmd.generateAssignmentStatements();
	      mqmd.generateFunctionCall();
	
	      mqmap.generateAssignmentStatements();
	      mqmap.generateFunctionCall();
	
	      // The correlation id is copied into etls_correlid before the loop only when the user
	      // supplied a non-empty value.
	      String sCorrelid = (String)hmUserInput.get(MQMD.CORRELID);
	      if(sCorrelid == null)
	          sCorrelid = "";
	      if(sCorrelid.length()>0){
	          codeSegment.addSourceCode("\n");
	          codeSegment.addSourceCode("etls_correlid=etls_ui_correlid;\n");
	      }
	      codeSegment.addSourceCode("\n");
	      
	      if(!bGroupMessages){
	        codeSegment.addSourceCode("etls_seqno = 0;\n");
	        codeSegment.addSourceCode("\n");
	        
	      }
	      
	      // i counts the bytes in the current chunk and goes back to 0 after each put.
	      codeSegment.addSourceCode("i=0;\n");
	      codeSegment.addSourceCode("do until(eof);\n").indent();
	      codeSegment.addCommentLine("Read a byte at a time");
	      codeSegment.addSourceCode("input x $char1.;\n");
	      codeSegment.addSourceCode("i+1;\n");
	      codeSegment.addSourceCode("substr(etls_msgbuf,i,1) = x;\n");
	      // A chunk is sent when the buffer is full or the file ends. For example, a 250-byte file
	      // with a 100-byte buffer is sent as 100, 100 and 50 bytes.
	      codeSegment.addSourceCode("if( i = &etls_buffSize or eof ) then \n");
	      codeSegment.addSourceCode("do;\n").indent();
	      codeSegment.addSourceCode("if (eof) then \n");
	      codeSegment.addSourceCode("do;\n").indent();
	      // For a short final chunk, the map descriptor is rebuilt with the real byte count. In
	      // the 250-byte example, i is 50, so etls_desc becomes "CHAR,," followed by 50 in a
	      // 6-wide field.
	      codeSegment.addSourceCode("etls_desc=\"CHAR,,\" || put(i,6.);\n");
	      codeSegment.addSourceCode("call mqmap(etls_hmap, etls_qrc, etls_desc);\n");
	      codeSegment.unIndent();
	      codeSegment.addSourceCode("end;\n");
	      codeSegment.addSourceCode("\n");
	      
	      mqsetparms.generateAssignmentStatements();
	      mqsetparms.generateFunctionCall();
	      codeSegment.addSourceCode("\n");
	      
	      codeSegment.addCommentLine(RB.getStringResource("IBMWSQWriterCodegen.GenerateMsgid.Comment.notrans"));
	      mqmd2.generateAssignmentStatements();
	      
	      // In grouped mode, the descriptor call is emitted inside "if ( eof ) then do;", so only
	      // the last chunk gets the last-in-group flag.
	      if (bGroupMessages){
	        codeSegment.addSourceCode("if ( eof ) then \n");
	        codeSegment.addSourceCode("do;\n").indent();
	      }else {
	        codeSegment.addCommentLine(RB.getStringResource("IBMWSQWriterCodegen.AddSequenceNumber.Comment.notrans"));
	        // The sequence number is written as four hex characters just after the user id. For
	        // example, with id "ABC" and sequence 10, "000A" goes into positions 4 to 7 of
	        // etls_correlid2.
	        codeSegment.addSourceCode("etls_seqstr = put(etls_seqno, hex4.);\n");
	        codeSegment.addSourceCode("substr(etls_correlid2,etls_lencorrid+1,4) = etls_seqstr;\n");
	        codeSegment.addSourceCode("etls_seqno+1;\n");
	      }
	      
	      
	      mqmd2.generateFunctionCall();
	      codeSegment.addSourceCode("\n");
	      
	      if (bGroupMessages){
	          codeSegment.unIndent();
	          codeSegment.addSourceCode("end;\n");
	      }
	      
	      mqput.generateAssignmentStatements();
	      mqput.generateFunctionCall();
	
	      // When inquiry is on, it runs after every chunk's put.
	      if (mqinq.isOn()) {
	          mqinq.generateAssignmentStatements();
	          mqinq.generateFunctionCall();
	      }
	      
	      codeSegment.addSourceCode("\n");
	      codeSegment.addCommentLine(RB.getStringResource("IBMWSQWriterCodegen.MQFREE.Comment.notrans"));
	      codeSegment.addSourceCode("\n");
	      // The data handle is freed after each chunk, so the next chunk starts with a fresh one.
	      codeSegment.addSourceCode("call mqfree(");
	      codeSegment.addSourceCode("etls_hdata");
	      codeSegment.addSourceCode(");\n");
	      codeSegment.addSourceCode("\n");
	      
	      codeSegment.addCommentLine(RB.getStringResource("IBMWSQWriterCodegen.ResetMsgBuffer.Comment.notrans"));
	      // Resetting i makes the next byte land at position 1 of the buffer.
	      codeSegment.addSourceCode("i=0;\n");
	      codeSegment.unIndent();
	      codeSegment.addSourceCode("end;\n");
	      codeSegment.unIndent();
	      codeSegment.addSourceCode("end;\n");
	      codeSegment.addSourceCode("\n");
	      codeSegment.addSourceCode("etls_mqexit");
	      codeSegment.addSourceCode(":\n");
	
	      //Options for all scripts
	      mqROOT.generateSyncPointCode();
	      mqROOT.freeHandles();
	      // The whole file is read in the first iteration, so STOP ends the step instead of
	      // letting a new iteration run the connect and open code again.
	      codeSegment.addSourceCode("stop;\n");
	      codeSegment.unIndent();
	      // The final unIndent matches the indent added when "data _null_;" was emitted.
	      codeSegment.addSourceCode("run;\n").unIndent();
	      if (mqROOT.isDebugModeOn()) {
	          mqROOT.addTags();
	      }
	  }
}
