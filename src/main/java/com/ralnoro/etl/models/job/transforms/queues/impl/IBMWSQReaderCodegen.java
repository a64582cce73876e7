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
 * Generates the code for the IBM Websphere MQ reader transform, which reads
 * text, table or file messages from a queue.
 */
public class IBMWSQReaderCodegen {
	public static final String IBMWSQReaderCodegen_MsgToMacro_Comment_notrans = "Store message to a macro variable";
	public static final String IBMWSQReaderCodegen_MsgInMacroVariable_put_fmt_notrans = "Text message in macro variable {0} is :&{0}";
	public static final String IBMWSQReaderCodegen_Keep_Comment_notrans = "Keep these fields";
	public static final String IBMWSQReaderCodegen_Attributes_Comment_notrans = "Field attributes";
	public static final String IBMWSQReaderCodegen_ReadFile_Comment_notrans = "Read file from queue";
	public static final String IBMWSQReaderCodegen_ErrorOpeningFile_put_fmt_notrans = "Error opening output file...{0}";
	public static final String IBMWSQReaderCodegen_FileProcessing_Comment_notrans = "File processing...";
	public static final String IBMWSQReaderCodegen_FileBegins_Comment_notrans = "File begins at this message";
	public static final String IBMWSQReaderCodegen_CorrelatingMsg_Comment_notrans = "Write all correlating messages to this file";
	public static final String IBMWSQReaderCodegen_MsgBelongsTo_Comment_notrans = "Make sure message belongs to this file";
	public static final String IBMWSQReaderCodegen_MsgOutOfSequence_Comment_notrans = "This message is out of sequence so search for it";
	public static final String IBMWSQReaderCodegen_IncrementSequence_Comment_notrans = "Increment sequence number for next expected message";
	public static final String IBMWSQReaderCodegen_RetrieveRecord_Comment_notrans = "Retrieve record from internal buffer";
	public static final String IBMWSQReaderCodegen_LenFirstByte_Comment_notrans = "Length of this stream is embedded as 1st byte in msg";
	public static final String IBMWSQReaderCodegen_LenStream_Comment_notrans = "Length of etls_stream is : ";
	public static final String IBMWSQReaderCodegen_WriteStream_Comment_notrans = "Write stream to file";
	public static final String IBMWSQReaderCodegen_ErrorWriting_Comment_put_notrans = "Error writing to output file buffer...";
	public static final String IBMWSQReaderCodegen_FlushToDisk_Comment_put_notrans = "Flush it to disk";
	public static final String IBMWSQReaderCodegen_ErrorWritingToFile_Comment_put_notrans = "Error writing to output file...";
	public static final String IBMWSQReaderCodegen_ReceiveUntilLast_Comment_put_notrans = "Receive until last in group";
	public static final String IBMWSQReaderCodegen_RemoveMessageFromQueue_Comment_notrans = "Now remove message from the queue...";
	public static final String IBMWSQReaderCodegen_RereadPreviousMsg_Comment_notrans = "Re-read previous message";
	public static final String IBMWSQReaderCodegen_BrowseNextMsg_Comment_notrans = "Browse next message";
	public static final String IBMWSQReaderCodegen_FinishedRetrieving_Comment_notrans = "Finished retrieving all messages belonging to this file";
	public static final String IBMWSQReaderCodegen_ResetMsgDescriptor_Comment_notrans = "Reset message descriptor";
	public static final String IBMWSQReaderCodegen_CloseFile_Comment_notrans = "Close file";
	public static final String IBMWSQReaderCodegen_ErrorClosingFile_Comment_put_notrans = "Error closing output file";
	public static final String IBMWSQReaderCodegen_MsgLengthInput_put_notrans = "Message length input by user is:";
	public static final String IBMWSQReaderCodegen_MsgLengthMinimum_put_notrans = "Message length on message being received from queue is:";
	public static final String IBMWSQReaderCodegen_MsgTypeFilter1_put_notrans = "Message did not satisfy message type filter entered by user";
	public static final String IBMWSQReaderCodegen_MsgTypeFilter2_put_notrans = "Message type entered by user is :";
	public static final String IBMWSQReaderCodegen_MsgTypeFilter3_put_notrans = "Message type on message read from queue is :";
	public static final String IBMWSQReaderCodegen_NoSourceQueue_msg_txt = "This transformation must have a Queue object as source.";
	public static final String IBMWSQReaderCodegen_QueueOptionsNotSet_txt = "Queue Options have not been set.  Please edit queue transform to set queue options.";
	public static final String IBMWSQReader_ToolTip_txt = "Writes to an IBM message system";
	public static final String IBMWSQReader_Category_txt = "Access";
	public static final String IBMWSQReader_Name_txt = "Websphere Queue Reader";
	public static final String IBMWSQReader_description_txt = "Websphere Queue Reader Transform, Copyright (C) 2006 by Example Software Corp.";
	public static final String IBMWSQReader_Insert_image = "MessageQueueIBMWebsphere.gif";
	public static final String IBMWSQReader_TSName_txt = "Websphere Queue Reader";
	public static final String IBMWSQReader_CMName_txt = "Websphere Queue Reader";
	public static final String IBMWSQReader_OutputTemplateDesc_txt = "Queue";
	public static final String IBMWSQReader_InputTemplateName_txt = "Place Queue here";
	public static final String IBMWSQReader_OutputTemplateName_txt = "Place table or transform here";
	public static final String IBMWSQReader_TemplateDesc_txt = "PhysicalTable,ExternalTable,Cube,Report,Transformation";
	public static final String IBMWSQReader_TableWithNoColumns_exception_fmt_txt = "The table {0} has no columns";
	public static final String IBMWSQReader_QueueColumnsTable_txt = "Message Queue Columns";
	protected static String ETLS_WSMQ_READER_WORKTABLE = "work.etls_wsmq_tblfromq";

	/**
	 * Generates the code for the transformation into the code segment.
	 *
	 * @param codeSegment
	 *            the code segment to which the code is appended.
	 * @param oIBMWSQReaderTransformModel
	 *            the transformation's model.
	 * @return the code segment
	 */
	protected ICodeSegment getGeneratedCode(ICodeSegment codeSegment,
			IBMWSQReaderTransformModel oIBMWSQReaderTransformModel)
			throws CodegenException, java.rmi.RemoteException, MdException,
			BadLibraryDefinitionException, BadServerDefinitionException, ServerException
	{
		//load options and set macro vars for IBM MQ
		oIBMWSQReaderTransformModel.loadOptions();
		HashMap hmUserInput = oIBMWSQReaderTransformModel.getOptions();
		MQROOT.setMQGlobalVariables(codeSegment,hmUserInput);

		//Check user input message type . Depending on whether
		//type of messages (text, table, file) is selected, output code
		//appropriately
		if(oIBMWSQReaderTransformModel.isTextMessage()) {
			readTextFromQueue(codeSegment,oIBMWSQReaderTransformModel,hmUserInput);
		} else if(oIBMWSQReaderTransformModel.isTableMessage()) {
			readTableFromQueue(codeSegment,oIBMWSQReaderTransformModel,hmUserInput);
		} else if(oIBMWSQReaderTransformModel.isFileMessage()) {
			readFileFromQueue(codeSegment,oIBMWSQReaderTransformModel,hmUserInput);
		} else { //default to text message
			//load options and set macro vars for IBM MQ
			oIBMWSQReaderTransformModel.loadOptions();
			hmUserInput = oIBMWSQReaderTransformModel.getOptions();
			// Text reading is the fallback when no message type is selected.
			readTextFromQueue(codeSegment,oIBMWSQReaderTransformModel,hmUserInput);
		}

		//generate error code for propagation
		codeSegment.genRCSetCall("&syserr");
		codeSegment.genCodeConditionCheck(codeSegment,"DIS_CSUCCESSFUL",oIBMWSQReaderTransformModel,null);
		codeSegment.genCodeConditionCheck(codeSegment,"DIS_CWARNINGS",oIBMWSQReaderTransformModel,null);
		codeSegment.genCodeConditionCheck(codeSegment,"DIS_CERRORS",oIBMWSQReaderTransformModel,null);

		return codeSegment; //return the code segment
	}

	//The method associated generating text code
	private static void readTextFromQueue(ICodeSegment codeSegment,
			CommonQueueTransformModel oCommonQModel,HashMap hmUserInput)
			throws MdException, java.rmi.RemoteException {

		//Generate the code that stores the text message in a macro variable
		CommonQueueTransformModel.textMessageToMacroVariable(oCommonQModel,codeSegment);

		//default macro-name, read
		String sMacroVar = "etls_qms";
		// The macro name falls back to etls_qms when the option is absent, null or empty.
		if(hmUserInput.containsKey("etls_macroname")){
			sMacroVar =(String) hmUserInput.get("etls_macroname");
		}
		if(sMacroVar == null || sMacroVar.length()==0){
			sMacroVar = "etls_qms";
		}

		//initialize macro var
		codeSegment.addSourceCode("%let ");
		codeSegment.addSourceCode(sMacroVar);
		codeSegment.addSourceCode("=;\n");

		//start data step
		codeSegment.addSourceCode("data _null_;\n").indent();

		// start message on queue code
		// Start with the connection
		MQROOT mqROOT = new MQROOT(codeSegment,false,hmUserInput);
		MQCONN mqconn = new MQCONN(codeSegment,false,hmUserInput);
		mqROOT.addLengthForParametersAndOptions();
		// Next we need object descriptor
		MQOD mqod = new MQOD(codeSegment,false,hmUserInput);
		// Next we need open
		MQOPEN mqopen = new MQOPEN(codeSegment,false,hmUserInput);
		mqopen.setOption(MQOPEN.INPUT_SHARED);
		MQINQ mqinq = new MQINQ(codeSegment,false,hmUserInput);
		// The queue is opened for inquiry only when the inquiry call will be generated.
		if(mqinq.isOn())
			mqopen.setOption(MQOPEN.INQUIRE);
		// Next we need options to get message
		MQGMO mqgmo = new MQGMO(codeSegment,false,hmUserInput);
		// Next we need descriptor of message
		MQMD mqmd = new MQMD(codeSegment,false,hmUserInput);		
		mqmd.readFromTransformationInput();
		// Next we need read buffer
		MQMAP mqmap = new MQMAP(codeSegment,false,hmUserInput);
		mqmap.setDescriptors();
		// Next we need message get
		MQGET mqget = new MQGET(codeSegment,false,hmUserInput);
		// Next we need read buffer to variables
		MQGETPARMS mqgetParms = new MQGETPARMS(codeSegment,false,hmUserInput);

		// Now write out all the length statements first...
		mqconn.generateLengthStatements();
		mqod.generateLengthStatements();
		mqopen.generateLengthStatements();
		mqgmo.generateLengthStatements();
		mqmd.generateLengthStatements();
		mqmap.generateLengthStatements();
		mqget.generateLengthStatements();
		mqgetParms.generateLengthStatements();
		if(mqinq.isOn())
			mqinq.generateLengthStatements();

		// ...then assign options values to variables and call functions...
		mqconn.generateAssignmentStatements();
		mqconn.generateFunctionCall();
		mqod.generateAssignmentStatements();
		mqod.generateFunctionCall();
		mqopen.generateAssignmentStatements();
		mqopen.generateFunctionCall();
		mqgmo.generateAssignmentStatements();
		mqgmo.generateFunctionCall();
		if(mqinq.isOn())
		{
			mqinq.generateAssignmentStatements();
			mqinq.generateFunctionCall();
		}
		mqmd.generateAssignmentStatements();
		mqmd.generateFunctionCall();
		mqget.generateAssignmentStatements();
		mqget.generateFunctionCall();
		mqmap.generateAssignmentStatements();
		mqmap.generateFunctionCall();

		codeSegment.addSourceCode("\n");

		// set the char buffer's length
		codeSegment.addSourceCode("etls_desc=\"CHAR,,\" || kcompress(put(etls_rcv_msg_len, 6.));\n");
		codeSegment.addSourceCode("call mqmap(etls_hmap, etls_qrc, etls_desc);\n");
		codeSegment.addSourceCode("\n");
		
		codeSegment.addSourceCode("\n");

		//Also check if message length input by user is less than length of
		//message being read from the queue.
		codeSegment.addSourceCode("if ");
		codeSegment.addSourceCode("etls_rcv_msg_len");
		codeSegment.addSourceCode(" > ");
		codeSegment.addSourceCode((String)hmUserInput.get("etls_message_length"));
		codeSegment.addSourceCode(" then \ndo;\n");
		codeSegment.indent();
		codeSegment.genPutStatement(IBMWSQReaderCodegen_MsgLengthInput_put_notrans + (String)hmUserInput.get("etls_message_length"),"NOTE:");
		codeSegment.genPutStatement(IBMWSQReaderCodegen_MsgLengthMinimum_put_notrans,"NOTE:","etls_rcv_msg_len",false);
		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");

		//if debugging on, set debug to length also
		if(mqROOT.isDebugModeOn()) {
			mqROOT.beginDebug();
			codeSegment.addSourceCode("if ");
			codeSegment.addSourceCode("etls_rcv_msg_len");
			codeSegment.addSourceCode(" <> ");
			codeSegment.addSourceCode((String)hmUserInput.get("etls_message_length"));
			codeSegment.addSourceCode(" then \ndo;\n");
			codeSegment.indent();
			codeSegment.genPutStatement(IBMWSQReaderCodegen_MsgLengthInput_put_notrans + (String)hmUserInput.get("etls_message_length"),"NOTE:");
			codeSegment.genPutStatement(IBMWSQReaderCodegen_MsgLengthMinimum_put_notrans,"NOTE:","etls_rcv_msg_len",false);
			codeSegment.unIndent();
			codeSegment.addSourceCode("end;\n");
			mqROOT.endDebug();
		}

		//check if message length is greater then 0
		codeSegment.addSourceCode("if ");
		codeSegment.addSourceCode("etls_rcv_msg_len");
		codeSegment.addSourceCode(" > 0  then \ndo;\n");
		codeSegment.indent();

		//Now read the message read buffer into the macro variable
		mqgetParms.generateAssignmentStatements();
		mqgetParms.generateFunctionCall();
		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");
		
		//write to macro variable
		codeSegment.addCommentLine(IBMWSQReaderCodegen_MsgToMacro_Comment_notrans);
		codeSegment.addSourceCode("CALL SYMPUT('"); codeSegment.addSourceCode(sMacroVar); codeSegment.addSourceCode("',");
		codeSegment.addSourceCode("etls_read");
		codeSegment.addSourceCode(");\n");

		// Target of the generated exit lines; sync point handling and freeing the handles follow
		// it, so they run on both normal and early exit.
		codeSegment.addSourceCode("etls_mqexit"); codeSegment.addSourceCode(":\n");

		// Add syncpoint code here if necessary
		mqROOT.generateSyncPointCode();

		// free the MQ handles
		mqROOT.freeHandles();

		codeSegment.unIndent(); //unindent

		//end data step
		codeSegment.addSourceCode("run;\n");

		//if debugging on, write out tags
		if(mqROOT.isDebugModeOn())
			mqROOT.addTags();
	}

	//The method associated generating table code
	private static void readTableFromQueue(ICodeSegment codeSegment,
			CommonQueueTransformModel oCommonQModel,HashMap hmUserInput)
			throws MdException, java.rmi.RemoteException, BadLibraryDefinitionException, CodegenException, BadServerDefinitionException, ServerException {

		IPhysicalTable oIPhysicalTable = oCommonQModel.getTargetTable();

		//Generate the code

		// start data step
		MQROOT mqROOT = new MQROOT(codeSegment,false,hmUserInput);
		// The target table is deleted first, so the data step recreates it from the messages.
		codeSegment.genTableDelete(oIPhysicalTable); //delete table

		boolean bNeedQuotes = codeSegment.isQuoting();
		//Get the target table columns and name
		String targetTableName = oIPhysicalTable.getFullNameQuotedAsNeeded(codeSegment);
		IColumn[] targetColumnList = oIPhysicalTable.getColumns();

		//check if columns are actually defined
		if (targetColumnList.length == 0)
		{
			String msgString = MQLog.formatString(IBMWSQReader_TableWithNoColumns_exception_fmt_txt, targetTableName); //nls
			throw new MdException(msgString);
		}
		// The same message column list drives the buffer map descriptors and the variables the get
		// parameters read into.
		List listMessageColumns = oCommonQModel.buildMessageColumnsList(targetColumnList);

		codeSegment.addSourceCode("data ");
		codeSegment.addSourceCode(targetTableName).addSourceCode(" ");
		codeSegment.addSourceCode(oIPhysicalTable.getTableOptions(true));
		codeSegment.addSourceCode(";\n");
		codeSegment.indent();

		// code statements for accessing user variables
		mqROOT.addLengthForParametersAndOptions();

		readUserInput(codeSegment,hmUserInput);

		mqROOT.addBlankLine();

		//Now we keep the needed table columns
		codeSegment.addCommentLine(IBMWSQReaderCodegen_Keep_Comment_notrans);
		// The keep list limits the output table to the target columns and drops the MQ work
		// variables.
		codeSegment.addSourceCode("keep ");
		codeSegment.addSourceCode(codeSegment.makeColumnList(targetColumnList,"",bNeedQuotes," "));
		codeSegment.addSourceCode(";\n");

		mqROOT.addBlankLine();
		codeSegment.addCommentLine(IBMWSQReaderCodegen_Attributes_Comment_notrans);

		//loop through the columns and put out an attrib statement for each column
		for (int ir = 0; ir < targetColumnList.length; ir++)
		{
			codeSegment.addSourceCode(targetColumnList[ir].getAttribStatement(bNeedQuotes, true, true, false));
		}
		mqROOT.addBlankLine();

		// conn
		MQCONN mqconn = new MQCONN(codeSegment,false,hmUserInput);
		MQOD mqod = new MQOD(codeSegment,false,hmUserInput);
		MQOPEN mqopen = new MQOPEN(codeSegment,false,hmUserInput);
		mqopen.setOption(MQOPEN.INPUT_SHARED);
		mqopen.setOption(MQOPEN.INQUIRE);
		MQGMO mqgmo = new MQGMO(codeSegment,false,hmUserInput);
		MQMD mqmd = new MQMD(codeSegment,false,hmUserInput);
		MQMAP mqmap = new MQMAP(codeSegment,false,hmUserInput);
		mqmap.setDescriptors(listMessageColumns);
		MQMD mqmd2 = new MQMD(codeSegment,false,hmUserInput);		
		mqmd2.readFromTransformationInput();
		MQGET mqget = new MQGET(codeSegment,false,hmUserInput);
		MQGETPARMS mqgetParms = new MQGETPARMS(codeSegment,false,hmUserInput);		
		mqgetParms.addDescriptor(listMessageColumns); //configure getparms to include variables
        
		//Write out length statements
		mqconn.generateLengthStatements();
		mqod.generateLengthStatements();
		mqopen.generateLengthStatements();
		mqgmo.generateLengthStatements();
		mqmd.generateLengthStatements();
		mqmap.generateLengthStatements();
		mqmd2.generateLengthStatements();
		MQINQ mqinq = new MQINQ(codeSegment,false,hmUserInput);
		if(mqinq.isOn())
			mqinq.generateLengthStatements();
		mqget.generateLengthStatements();
		mqgetParms.generateLengthStatements();
		
		// Handles set up once in the _N_=1 block must be retained, or the data step would reset
		// them to missing on the next iteration.
		mqROOT.generateRetainStatement();

		//Initialize connection, descriptor, open object and
		//populate message handle to be used in the get
		codeSegment.addSourceCode("if _N_=1 then \ndo;\n");
		codeSegment.indent();	

		mqconn.generateAssignmentStatements();
		mqconn.generateFunctionCall();
		mqod.generateAssignmentStatements();
		mqod.generateFunctionCall();
		mqopen.generateAssignmentStatements();
		mqopen.generateFunctionCall();
		mqgmo.generateAssignmentStatements();
		mqgmo.generateFunctionCall();
		mqmd.generateAssignmentStatements();
		mqmd.generateFunctionCall();

		//Variable length read defaults to off, freeing data in the loop defaults to on
		boolean bVarLengthRead = false; //allow variable length read flag
		// Variable length reads are on only for "YES", and freeing data in the loop is off only
		// for "NO", in any letter case; other values keep the defaults.
		if(hmUserInput.containsKey("MQVARLENREAD")){
			String sValue = (String)hmUserInput.get("MQVARLENREAD");
			if(sValue.compareToIgnoreCase("YES")==0)
				bVarLengthRead = true;
		}		
		boolean bFreeData = true; //free data in loop flag
		if(hmUserInput.containsKey("MQFREEDATA")){
			String sValue = (String)hmUserInput.get("MQFREEDATA");
			if(sValue.compareToIgnoreCase("NO")==0)
				bFreeData = false;
		}
		
		//If data is not freed in the loop, allocate the buffer once here
		if(!bFreeData){
			//Allocate the memory for the buffer
			mqmap.generateAssignmentStatements();
			mqmap.generateFunctionCall();
		}

		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");

		// The loop runs at most 99999999 times unless LIMIT_READ supplies another literal bound.
		String sLimit="99999999";

		if(hmUserInput.containsKey("LIMIT_READ")){
			sLimit = (String)hmUserInput.get("LIMIT_READ");
		}
		if(mqinq.isOn())
		{
			mqinq.generateAssignmentStatements();
			mqinq.generateFunctionCall();
		}
		codeSegment.addSourceCode("do i=1 to "); codeSegment.addSourceCode(sLimit.trim()); codeSegment.addSourceCode(";\n");
		codeSegment.indent();

		//For a variable length read, get the message first and allocate the buffer afterwards
		if(bVarLengthRead){
			mqmd2.generateAssignmentStatements();
			mqmd2.generateFunctionCall();

			mqget.generateAssignmentStatements();
			mqget.generateFunctionCall();
			if(bFreeData){
				mqmap.generateAssignmentStatements();
				mqmap.generateFunctionCall();
			}
		} else
		{
			if(bFreeData){
				//Allocate the memory for the buffer
				mqmap.generateAssignmentStatements();
				mqmap.generateFunctionCall();
			}
			
			mqmd2.generateAssignmentStatements();
			mqmd2.generateFunctionCall();

			mqget.generateAssignmentStatements();
			mqget.generateFunctionCall();
		}

		//add code for reading buffer to variables and all the code that
		//is necessary for that...
		mqgetParms.setQuoteCols(bNeedQuotes); // send whether to quote or not
		mqgetParms.generateAssignmentStatements();
		mqgetParms.generateFunctionCall();
		// Values unpacked from the buffer are copied into the target columns before output writes
		// one row per message.
		mqgetParms.moveVarsToColumns();

		//we have to output the data...
		codeSegment.addSourceCode("output;\n");

		//Free message buffers if those are allocated in loop...
		mqROOT.freeDataHandles(hmUserInput); //this will free allocations in loop
		
		codeSegment.addSourceCode("\n");

		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");
		codeSegment.addSourceCode("etls_mqexit"); codeSegment.addSourceCode(":\n");

		// Add syncpoint code here if necessary
		mqROOT.generateSyncPointCode();

		// free the MQ handles
		mqROOT.freeHandles();

		codeSegment.unIndent(); //unindent

		//end data step
		codeSegment.addSourceCode("run;\n");

		//if debugging on, write out tags
		if(mqROOT.isDebugModeOn())
			mqROOT.addTags();

	}

	//The method associated generating file code
	private static void readFileFromQueue(ICodeSegment codeSegment,
			CommonQueueTransformModel oCommonQModel,HashMap hmUserInput)
			throws MdException, java.rmi.RemoteException {
		//initialize local variable
		String sGroupMessages = (String)hmUserInput.get("GROUP_MESSAGES");
		// Grouping is on unless GROUP_MESSAGES is "NO" in any letter case; a missing option means
		// grouped messages.
		boolean bGroupMessages = false;
		if (sGroupMessages != null && sGroupMessages.compareToIgnoreCase("NO")==0) {
			bGroupMessages=false;
		} else {
			bGroupMessages=true;
		}
		// start message on queue code
		MQROOT mqROOT = new MQROOT(codeSegment,true,hmUserInput);
		if (bGroupMessages) {
			// The &group_mask and &last_group_mask macro variables used by the receive-until-last
			// test are set here, so they exist only in grouped mode.
			MQROOT.setV51ReceiveMacroVars(codeSegment,hmUserInput);
		}
		mqROOT.addBlankLine();
		codeSegment.addCommentLine(IBMWSQReaderCodegen_ReadFile_Comment_notrans);
		codeSegment.addSourceCode("data _null_;\n");
		codeSegment.indent();
		codeSegment.addSourceCode("length etls_streamlen 8;\n");
		mqROOT.addLengthForParametersAndOptions();

		codeSegment.addSourceCode("length etls_msgbuf $ ");
		codeSegment.addSourceCode((String)hmUserInput.get("etls_message_length"));
		codeSegment.addSourceCode(";\n");

		codeSegment.addSourceCode("length etls_stream $ ");
		codeSegment.addSourceCode((String)hmUserInput.get("etls_message_length"));
		codeSegment.addSourceCode(";\n");

		readUserInput(codeSegment,hmUserInput);
		// A blank correlation id filter is replaced by '0', and etls_lencorrid is the length of
		// the filter that follows; for example 'ABC' gives 3 and a blank filter becomes '0' with
		// length 1.
		if (!bGroupMessages) {
			codeSegment.addSourceCode("length etls_lencorrid 3.;\n");
			codeSegment.addSourceCode("if etls_ui_correlid eq '' then\n");
			codeSegment.addSourceCode("   etls_ui_correlid='0' ;\n");
			codeSegment.addSourceCode("etls_lencorrid =length(etls_ui_correlid) * (etls_ui_correlid ne '');;\n");
		}

		// get ready to begin reading from queue
		mqROOT.addBlankLine();
		codeSegment.addCommentLine(IBMWSQReaderCodegen_ReadFile_Comment_notrans);
		// define the file
		codeSegment.addSourceCode("filename etls_fn1 \"");
		codeSegment.addSourceCode((String)hmUserInput.get("etls_filename"));
		codeSegment.addSourceCode("\";\n");

		mqROOT.addBlankLine();
		// The output file is opened in binary mode with record length 0; a fileid of 0 means the
		// open failed, and the step exits.
		codeSegment.addSourceCode("fileid = fopen('etls_fn1', 'o', 0, 'b');\n");

		codeSegment.addSourceCode("if( fileid = 0 ) then \ndo;\n");
		codeSegment.indent();
		String msgString = MQLog.formatString(IBMWSQReaderCodegen_ErrorOpeningFile_put_fmt_notrans,hmUserInput.get("etls_filename")); //nls
		codeSegment.genPutStatement(msgString,"ERROR%QUOTE(:)");
		mqROOT.addExitLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");
 
		MQCONN mqconn = new MQCONN(codeSegment,false,hmUserInput);
		MQOD mqod = new MQOD(codeSegment,false,hmUserInput);
		MQOPEN mqopen= new MQOPEN(codeSegment,false,hmUserInput);
		mqopen.setOption(MQOPEN.INPUT_SHARED);
		if (bGroupMessages) {
			mqopen.setOption(MQOPEN.BROWSE);
			mqopen.setOption(MQOPEN.INQUIRE);
		} else {
			mqopen.setOption(MQOPEN.BROWSE);
			mqopen.setOption(MQOPEN.INQUIRE);
		}
		MQGMO mqgmo= new MQGMO(codeSegment,false,hmUserInput);
		// All reads on the first handle are browses, which leave messages on the queue until they
		// are removed later with a get under the cursor.
		mqgmo.setValue(MQGMO.OPTIONS,MQGMO.BROWSE_NEXT);
		//grouped messages are matched on the sequence number
		if (bGroupMessages) {
			mqgmo.setValue(MQGMO.MATCHOPTIONS,"seqnumber");
		}

		mqgmo.setAction("GEN");
		// Browse gets are kept outside the unit of work, so the sync point option is removed from
		// each of them.
		mqgmo.removeOption(MQGMO.SYNCPOINT);

		MQMD mqmd = new MQMD(codeSegment,false,hmUserInput);
		// For grouped messages start with MsgSeqNumber= 1.
		if (bGroupMessages) {
			// Group sequence numbers start at 1, so matching on sequence number 1 finds the first
			// message of a group.
			mqmd.setValue(MQMD.MSGSEQNUMBER,"1");
		}

		MQGET mqget= new MQGET(codeSegment,false,hmUserInput);

		//create MQMD copy for reading file
		MQMD mqmd2 = new MQMD(codeSegment,false,hmUserInput);
		// generates code for viewing the MQMD values you need
		mqmd2.setAction("INQ");
		if (bGroupMessages) {
			mqmd2.setMQMDVersion("");
			mqmd2.setParameter(MQMD.MSGTYPE);
			mqmd2.setParameter(MQMD.GROUPID);
			mqmd2.setParameter(MQMD.MSGSEQNUMBER);
			// Message flags are inquired so the receive loop can tell whether this is the last
			// message in its group.
			mqmd2.setParameter(MQMD.MSGFLAGS);
		} else {
			//need a MQMD V2 here, set it
			mqmd2.setMQMDVersion("2");
			mqmd2.setParameter(MQMD.CORRELID);
			mqmd2.setParameter(MQMD.MSGTYPE);
		}

		//get options structure
		MQGMO mqgmo2= new MQGMO(codeSegment,false,hmUserInput);
		if (!bGroupMessages) {
			//browse to the next message
			mqgmo2.setAction("SET");
			mqgmo2.setValue(MQGMO.OPTIONS,MQGMO.BROWSE_NEXT);
			mqgmo2.removeOption(MQGMO.SYNCPOINT);
		}

		//get msg memory
		MQMAP mqmap= new MQMAP(codeSegment,false,hmUserInput);
		//have to allocate space for MQ functions
		mqmap.setDescriptors();
		//open 2nd copy of message queue
		MQOPEN mqopen2= new MQOPEN(codeSegment,false,hmUserInput);
		if (bGroupMessages) {
			mqopen2.setOption(MQOPEN.INPUT_SHARED);
		} else {
			//set open options
			mqopen2.setOption(MQOPEN.INPUT_SHARED);
			mqopen2.setOption(MQOPEN.BROWSE);
			//need a MQHobj V2
			mqopen2.setObjectHandleVersion("2");
		}

		//creates MQMD copy for reading file
		MQMD mqmd3 = new MQMD(codeSegment,false,hmUserInput);
		//create MQMD V3
		mqmd3.setMQMDVersion("3");
		// generates code for setting the MQMD values you need
		mqmd3.setAction("SET");
		if (bGroupMessages) {
			mqmd3.setParameter(MQMD.GROUPID);
			//set values for MQMD descriptor
			mqmd3.setValue(MQMD.GROUPID,"etls_groupid");
			//do not quote this value
			mqmd3.setCharacterQuoting(MQMD.GROUPID,false);
		} else {
			mqmd3.setParameter(MQMD.MSGID);
			mqmd3.setParameter(MQMD.CORRELID);
			mqmd3.setValue(MQMD.MSGID,"");
			mqmd3.setValue(MQMD.CORRELID,"etls_correlid2");
			// etls_correlid2 is a variable holding the id built from the prefix and sequence
			// number, so it is left unquoted.
			mqmd3.setCharacterQuoting(MQMD.CORRELID, false);
		}

		MQGMO mqgmo3 = new MQGMO(codeSegment,false,hmUserInput);
		if (bGroupMessages) {
			//set get options and matchoptions for this read
			mqgmo3.setValue(MQGMO.MATCHOPTIONS,"groupid");
			// Grouped reads wait until the whole group is on the queue and take its members in
			// logical order, matching on the group id held in etls_groupid.
			mqgmo3.setValue(MQGMO.OPTIONS,MQGMO.LOGICAL_ORDER+","+MQGMO.COMPLETE_MSG+","+ MQGMO.ALL_MSGS_AVAILABLE);
		} else {
			//browse from the first message
			mqgmo3.setValue(MQGMO.OPTIONS,MQGMO.BROWSE_FIRST);
			mqgmo3.removeOption(MQGMO.SYNCPOINT);
		}

		mqgmo3.setAction("SET");
		MQGET mqget2 = new MQGET(codeSegment,false,hmUserInput);
		if (!bGroupMessages) {
			//use the second object handle
			mqget2.setObjectHandleVersion("2");
		}
		//initialize object for reading data
		MQGETPARMS mqgetParms = new MQGETPARMS(codeSegment,false,hmUserInput);
		mqgetParms.addDescriptorForFileRead();		

		MQGMO mqgmo4 = new MQGMO(codeSegment,false,hmUserInput);
		//set values for getting the message under the cursor
		mqgmo4.setValue(MQGMO.OPTIONS,MQGMO.MSG_UNDER_CURSOR);
		mqgmo4.setAction("SET");
		MQGET mqget3 = new MQGET(codeSegment,false,hmUserInput);
		mqget3.setObjectHandleVersion("2");

		MQGMO mqgmo5 = new MQGMO(codeSegment,false,hmUserInput);
		//set values for reading next message in sequence by rereading the message currently under the cursor
		mqgmo5.setValue(MQGMO.OPTIONS,MQGMO.BROWSE_MSG_UNDER_CURSOR);
		mqgmo5.setAction("SET");
		mqgmo5.removeOption(MQGMO.SYNCPOINT);
		MQGET mqget4 = new MQGET(codeSegment,false,hmUserInput);

		MQGMO mqgmo6 = new MQGMO(codeSegment,false,hmUserInput);
		//set values for browsing the next message
		mqgmo6.setValue(MQGMO.OPTIONS,MQGMO.BROWSE_NEXT);
		mqgmo6.setAction("SET");
		mqgmo6.removeOption(MQGMO.SYNCPOINT);

		// Before looping back to etls_recv, the message and correlation ids are reset so the next
		// browse is not restricted to the ids of the message just written.
		MQMD mqmd4 = new MQMD(codeSegment,false,hmUserInput);
		// generates code for setting the message and correlation ids
		mqmd4.setMQMDVersion("4");
		mqmd4.setAction("SET");
		mqmd4.setParameter(MQMD.MSGID);
		mqmd4.setParameter(MQMD.CORRELID);

		mqconn.generateLengthStatements();
		mqod.generateLengthStatements();
		mqopen.generateLengthStatements();
		mqgmo.generateLengthStatements();
		mqmd.generateLengthStatements();
		mqget.generateLengthStatements();
		mqmd2.generateLengthStatements();
		mqmap.generateLengthStatements();
		mqmd3.generateLengthStatements();
		mqgetParms.generateLengthStatements();
		mqmd4.generateLengthStatements();

		//initialize the descriptor id variables
		codeSegment.addSourceCode("etls_CORRELID4=\"\";\n");
		codeSegment.addSourceCode("etls_MSGID4=\"\";\n");
		codeSegment.addSourceCode("etls_correlid2=\"\";\n");
		MQINQ mqinq = new MQINQ(codeSegment,false,hmUserInput);
		if(mqinq.isOn())
			mqinq.generateLengthStatements();

		mqconn.generateAssignmentStatements();
		mqconn.generateFunctionCall();
		mqod.generateAssignmentStatements();
		mqod.generateFunctionCall();
		mqopen.generateAssignmentStatements();
		mqopen.generateFunctionCall();
		mqgmo.generateAssignmentStatements();
		mqgmo.generateFunctionCall();
		mqmd.generateAssignmentStatements();
		mqmd.generateFunctionCall();
		if (!bGroupMessages) {
	        // set sequence number counter
			codeSegment.addSourceCode("etls_seqno=0;\n\n");
			// TAG for receiving / getting the next record
			codeSegment.addSourceCode("etls_recv:\n\n");
		}
		if(mqinq.isOn())
		{
			mqinq.generateAssignmentStatements();
			mqinq.generateFunctionCall();
		}

      mqget.generateAssignmentStatements();
		mqget.generateFunctionCall();
      mqmd2.generateAssignmentStatements();
		mqmd2.generateFunctionCall();

		// keep the previous correlation id
		codeSegment.addSourceCode("etls_correlid3=etls_correlid2;\n");
		if (!bGroupMessages) {
			mqgmo2.generateAssignmentStatements();
			mqgmo2.generateFunctionCall();
		}

		codeSegment.addSourceCode("\n");

		// An etls_ui_msgtype of 0 accepts any message type.
		if (bGroupMessages) {
			//check for message type set in UI
			codeSegment.addSourceCode("if ((etls_msgtype=etls_ui_msgtype) or (etls_ui_msgtype = 0)) then \ndo;\n");
		} else {
			//non-grouped messages check the type from the second descriptor
			codeSegment.addSourceCode("if ((etls_msgtype2=etls_ui_msgtype) or (etls_ui_msgtype = 0)) then \ndo;\n");
		}
		codeSegment.indent();
		codeSegment.addCommentLine(IBMWSQReaderCodegen_FileProcessing_Comment_notrans);
		if (!bGroupMessages) {
			//sets out of sequence flag to false for not-grouped message
			codeSegment.addSourceCode("etls_outofseq=0;\n");
			codeSegment.addSourceCode("\n");
			//Start at intialize correlid2 and sequence to current msg
			codeSegment.addSourceCode("if( upcase(substr(etls_ui_correlid,1,etls_lencorrid)) = upcase(substr(etls_correlid2,1,etls_lencorrid)) ) then \ndo;\n").indent();
			codeSegment.addCommentLine(IBMWSQReaderCodegen_FileBegins_Comment_notrans);
			codeSegment.addSourceCode("\n");
			codeSegment.addCommentLine(IBMWSQReaderCodegen_CorrelatingMsg_Comment_notrans);
			codeSegment.addSourceCode("etls_ui_correlid = upcase(substr(etls_correlid2,1,etls_lencorrid));\n");
			codeSegment.addSourceCode("\n");
		}

		//put data into string length equal to input message length
		mqmap.generateAssignmentStatements();
		mqmap.generateFunctionCall();
		if(bGroupMessages) {
			MQCLOSE mqclose = new MQCLOSE(codeSegment,false,hmUserInput);
			mqclose.generateSASCode();
		} else {
			//verify current message sequence is entered message
			codeSegment.unIndent();
			codeSegment.addSourceCode("end;\n");
			codeSegment.addSourceCode("\n");
			codeSegment.addCommentLine(IBMWSQReaderCodegen_MsgBelongsTo_Comment_notrans);
			codeSegment.addSourceCode("if( upcase(substr(etls_correlid2,1,etls_lencorrid)) = upcase(etls_ui_correlid) ) then \ndo;\n").indent();
			// The four characters right after the correlation-id prefix carry the sequence number
			// as hex, read with hex4.; for example an expected etls_seqno of 2 matches "0002", and
			// any other value marks this message as out of sequence.
			codeSegment.addSourceCode("if( etls_seqno ^= input(substr(etls_correlid2,etls_lencorrid+1,4), hex4.) ) ");
			codeSegment.addSourceCode("then \ndo;\n");
			codeSegment.indent();
			codeSegment.addCommentLine(IBMWSQReaderCodegen_MsgOutOfSequence_Comment_notrans);
			codeSegment.addSourceCode("etls_outofseq=1;\n");
		}
		codeSegment.addSourceCode("\n");

		//open the queue a second time
		mqopen2.generateAssignmentStatements();
		mqopen2.generateFunctionCall();

		if (!bGroupMessages) {
			//set seq counter
			codeSegment.addSourceCode("etls_correlid2 = upcase(etls_ui_correlid);\n");
			codeSegment.addSourceCode("substr(etls_correlid2,etls_lencorrid+1,4) = put(etls_seqno, hex4.);\n");
		}
		if (bGroupMessages) {
			//get options for reading the whole group
			mqgmo3.generateAssignmentStatements();
			mqgmo3.generateFunctionCall();
			//match on the group id
			mqmd3.generateAssignmentStatements();
			mqmd3.generateFunctionCall();
		} else {
			mqmd3.generateAssignmentStatements();
			mqmd3.generateFunctionCall();
			mqgmo3.generateAssignmentStatements();
			mqgmo3.generateFunctionCall();
		}

		//called if msg is not last in group and reads until it is
		if (bGroupMessages) {
			codeSegment.addSourceCode("etls_next:;\n");
		}
		//get the message
		mqget2.generateAssignmentStatements();
		mqget2.generateFunctionCall();
		if (bGroupMessages) {
			mqmd2.generateAssignmentStatements();
			mqmd2.generateFunctionCall();
		} else {
			// This end closes only the out-of-sequence search block, so the sequence counter
			// advances after every message that belongs to the file, whether it was found in order
			// or by searching.
			codeSegment.unIndent();
			codeSegment.addSourceCode("end;\n");
			codeSegment.addCommentLine(IBMWSQReaderCodegen_IncrementSequence_Comment_notrans);
			codeSegment.addSourceCode("etls_seqno+1;\n");
			codeSegment.addSourceCode("\n");
		}
		codeSegment.addSourceCode("\n");

		// The map descriptor is rebuilt with the received length; for example etls_rcv_msg_len 120
		// gives "CHAR,,120", and kcompress drops the leading blanks that the 6. format pads on the
		// left.
		codeSegment.addSourceCode("etls_desc=\"CHAR,,\" || kcompress(put(etls_rcv_msg_len, 6.));\n");
		codeSegment.addSourceCode("call mqmap(etls_hmap, etls_qrc, etls_desc);\n");
		codeSegment.addSourceCode("\n");
		codeSegment.addSourceCode("\n");

		codeSegment.addCommentLine(IBMWSQReaderCodegen_RetrieveRecord_Comment_notrans);
		mqgetParms.generateAssignmentStatements();
		mqgetParms.generateFunctionCall();
		// mqgetParms is nulled here, after its last use.
		mqgetParms = null;

		// Only the received number of bytes is written, so the padding beyond the message in
		// etls_stream never reaches the file.
		codeSegment.addSourceCode("etls_streamlen = etls_rcv_msg_len;\n");

		//program debugging
		if(mqROOT.isDebugModeOn()){
			mqROOT.beginDebug();
			codeSegment.genPutStatement(IBMWSQReaderCodegen_LenStream_Comment_notrans,"NOTE:","etls_rcv_msg_len",false);
			mqROOT.endDebug();
		}

		//get value from SAS Buffer and write to file
		codeSegment.addSourceCode("etls_stream = substr(etls_msgbuf,1);\n");

		codeSegment.addCommentLine(IBMWSQReaderCodegen_WriteStream_Comment_notrans);

		//write the received stream to the file buffer
		codeSegment.addSourceCode("rc = fput(fileid, substr(etls_stream,1,etls_streamlen));\n");

		codeSegment.addSourceCode("if( rc ) then \ndo;\n");
		codeSegment.indent();
		codeSegment.genPutStatement(IBMWSQReaderCodegen_ErrorWriting_Comment_put_notrans,"ERROR%QUOTE(:)");
		mqROOT.addExitLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");

		codeSegment.addSourceCode("\n");
		codeSegment.addCommentLine(IBMWSQReaderCodegen_FlushToDisk_Comment_put_notrans);
		// fput only fills the file buffer; fwrite writes that record to disk, and a nonzero return
		// code in either step exits.
		codeSegment.addSourceCode("rc = fwrite(fileid);\n");
		codeSegment.addSourceCode("if( rc ) then \ndo;\n");
		codeSegment.indent();
		codeSegment.genPutStatement(IBMWSQReaderCodegen_ErrorWritingToFile_Comment_put_notrans,"ERROR%QUOTE(:)");
		mqROOT.addExitLine();
		codeSegment.unIndent();
		codeSegment.addSourceCode("end;\n");
		codeSegment.addSourceCode("\n");

		codeSegment.addSourceCode("\n");
		if (bGroupMessages) {
			//keep receiving until last message in group has been found
			codeSegment.addCommentLine(IBMWSQReaderCodegen_ReceiveUntilLast_Comment_put_notrans);
			// A message that is in a group but is not its last member loops back to etls_next for
			// the next member; the last member, or a message outside any group, leaves through the
			// exit line.
			codeSegment.addSourceCode("if( (etls_msgflags=&group_mask) AND ");
			codeSegment.addSourceCode(" (NOT(etls_msgflags=&last_group_mask)) )");
			codeSegment.addSourceCode(" then \ngoto etls_next;\n");
			codeSegment.addSourceCode("else \n");
			codeSegment.indent();
			mqROOT.addExitLine();
			codeSegment.unIndent();
			codeSegment.unIndent();
			codeSegment.addSourceCode("end;\n");
		} else {
			//remove the message from the queue
			codeSegment.addCommentLine(IBMWSQReaderCodegen_RemoveMessageFromQueue_Comment_notrans);
			// The message-under-cursor get options must be set before either destructive get
			// below, since both gets consume them.
			mqgmo4.generateAssignmentStatements();
			mqgmo4.generateFunctionCall();
			// An out-of-sequence message was found on the second handle, so it is removed there
			// and that handle is closed; the first handle then re-browses its current message so
			// its cursor is positioned again. Otherwise the message browsed on the first handle is
			// removed and browsing moves to the next one.
			codeSegment.addSourceCode("if( etls_outofseq ) then \ndo;\n").indent();
			//remove the message under the cursor
			mqget3.generateAssignmentStatements();
			mqget3.generateFunctionCall();
			//reset cursor and close object
			MQCLOSE mqclose2 = new MQCLOSE(codeSegment,false,hmUserInput);
			//use the second object handle
			mqclose2.setObjectHandleVersion("2");
			mqclose2.generateSASCode();
			mqclose2 = null;
			codeSegment.addCommentLine(IBMWSQReaderCodegen_RereadPreviousMsg_Comment_notrans);
			mqgmo5.generateAssignmentStatements();
			mqgmo5.generateFunctionCall();

			codeSegment.addSourceCode("end;\n");
			codeSegment.addSourceCode("else \ndo;\n").indent();
			mqget4.generateAssignmentStatements();
			mqget4.generateFunctionCall();
			codeSegment.addCommentLine(IBMWSQReaderCodegen_BrowseNextMsg_Comment_notrans);
			mqgmo6.generateAssignmentStatements();
			mqgmo6.generateFunctionCall();
			codeSegment.unIndent();
			// These ends close, in order, the else branch, the "message belongs to this file"
			// block and the message type filter block.
			codeSegment.addSourceCode("end;\n").unIndent();
			codeSegment.addSourceCode("end;\n").unIndent();
			codeSegment.addSourceCode("end;\n").unIndent();
			codeSegment.addSourceCode("\n");
			codeSegment.addCommentLine(IBMWSQReaderCodegen_FinishedRetrieving_Comment_notrans);
			codeSegment.addSourceCode("\n");
			codeSegment.addCommentLine(IBMWSQReaderCodegen_ResetMsgDescriptor_Comment_notrans);
			codeSegment.addSourceCode("etls_s_msgid=\"\";\n");
			codeSegment.addSourceCode("etls_s_correlid=\"\";\n");
			mqmd4.generateAssignmentStatements();
			mqmd4.generateFunctionCall();
			// Non-grouped mode returns to etls_recv after each message and leaves the loop only
			// through a jump to etls_mqexit.
			codeSegment.addSourceCode("goto etls_recv;\n");
		}

		// Sync point handling, freeing the handles and closing the file all follow the exit label,
		// so they run on normal completion and on every jump to etls_mqexit.
		codeSegment.addSourceCode("etls_mqexit"); codeSegment.addSourceCode(":\n");

		mqROOT.generateSyncPointCode();
		mqROOT.freeHandles();

		//close file
		codeSegment.addCommentLine(IBMWSQReaderCodegen_CloseFile_Comment_notrans);
		codeSegment.addSourceCode("rc = fclose(fileid);\n");
		codeSegment.addSourceCode("if (rc) then ");
		codeSegment.indent();
		codeSegment.genPutStatement(IBMWSQReaderCodegen_ErrorClosingFile_Comment_put_notrans,"ERROR%QUOTE(:)");

		codeSegment.unIndent();

		codeSegment.unIndent();

		//end data step
		codeSegment.addSourceCode("run;\n").unIndent();

		//if debugging on, write out tags
		if(mqROOT.isDebugModeOn())
			mqROOT.addTags();
	}

	//Generate the user's message type and correlation id filters
	public static void readUserInput(ICodeSegment codeSegment,
			HashMap hmUserInput) {
		// The filters are emitted with fixed lengths, a message type of 8 when none is given and a
		// 48-character correlation id.
		codeSegment.addSourceCode("length etls_ui_msgtype 8;\n");
		if (hmUserInput.containsKey(MQMD.MSGTYPE)) {
			codeSegment.addSourceCode("etls_ui_msgtype=");
			codeSegment.addSourceCode((String)hmUserInput.get(MQMD.MSGTYPE));
			codeSegment.addSourceCode(";\n");
		} else {
			codeSegment.addSourceCode("etls_ui_msgtype=8;\n");
		}
		codeSegment.addSourceCode("length etls_ui_correlid $48;\n");
		if (hmUserInput.containsKey(MQMD.CORRELID)) {
			// The correlation id filter is placed inside single quotes and upper-cased, so
			// file-mode comparisons ignore case.
			codeSegment.addSourceCode("etls_ui_correlid=upcase('");
			codeSegment.addSourceCode((String)hmUserInput.get(MQMD.CORRELID));
			codeSegment.addSourceCode("');\n");
		} else {
			//initialize to empty
			codeSegment.addSourceCode("etls_ui_correlid=\"\";\n");
		}
	}

	// Always write to the log
	public static boolean isWriteToLog() {
    	// Callers always get true, so log output is always written.
    	return true;
    }
}
