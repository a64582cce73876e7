/*
 * Generates SAS DATA step source that reads messages from a queue, in one of three shapes chosen
 * by getGeneratedCode: a text message copied into a macro variable, table messages written as rows
 * of the target table, or file messages whose attachments are saved to a file. Each receive
 * builder emits much the same sequence: declarations from buildDeclarations, the inherited init
 * and an open for FETCH with a poll timeout of 2, optional queue property checks, option values, a
 * setmap call from the matching build*Map method, then the receivemessage call and its error
 * handling. The static buffers m_attrib and m_attribVal are shared by all calls. Each builder
 * replaces them, may seed them with a transaction entry, and hands them to buildAttributeList
 * before writing them into the receivemessage call. Only the text and table builders emit a
 * transaction begin and commit around the receive.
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
import com.ralnoro.etl.models.data.dbmstypes.DBMSNamesUtil;
import com.ralnoro.workspace.SASCodeGeneration;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers called here without qualification, such as buildInit, buildOpen, buildMacroValues,
 * buildAttributeList, BuildErrorHandling and buildTerm, come from MSMQQueueCodegen or its
 * ancestors; this class adds the reader-specific steps.
 */
public class MSMQQueueReaderCodegen extends MSMQQueueCodegen  {

	/**
	 * Fixed text for section comments, comment lines and put statements in the generated code; the
	 * ones used here are passed to addSectionComment, addCommentLine or genPutStatement.
	 */
	public static final String MSMQQReaderCodegen_GlobalDefinitions_notrans = "Global definitions";

	
	public final static String MSMQQReaderCodegen_DataType_notrans = "Set up message queue data types";
	
	public final static String MSMQQReaderCodegen_ReceiveAttachment_notrans = "Receive the attachment";
	
	public final static String MSMQQReaderCodegen_ReceiveText_notrans = "Receive the text";
	
	public final static String MSMQQReaderCodegen_ReceiveTable_notrans = "Receive the table messages";
	
	public final static String MSMQQReaderCodegen_ReceiveFile_notrans = "Receive the file messages";
	
	public final static String MSMQQReaderCodegen_ReceiveFailed_notrans = "Receive failed";
	
	public final static String MSMQQReaderCodegen_BuildMap_notrans = "Build the map";
	
	public final static String MSMQQReaderCodegen_BuildMapFailed_notrans = "The map failed";
	
	public final static String MSMQQReaderCodegen_BuildTargetColumns_notrans = "Build definition for target table columns";
			
	public final static String MSMQQReaderCodegen_LetStatements_notrans = "initialize the queue option values";
	
	public final static String MSMQQReaderCodegen_DebugTurnedOn_notrans = "Debug mode turned on";
	public final static String MSMQQReaderCodegen_NoColumns_exception_txt = "The table has no columns defined";

	public final static String MSMQQReaderCodegen_EndLoop_notrans = "if number of rows equals message depth then set event to NO_MESSAGE and exit the do loop";
	public final static String MSMQQReaderCodegen_Attachment_notrans = "Attachment";
	public final static String MSMQQReaderCodegen_AttachmentFailed_notrans = "Get attachment failed";
	public final static String MSMQQReaderCodegen_AttachmentAccept_notrans = "Accept external attachment";
	public final static String MSMQQReaderCodegen_AttachmentAcceptFailed_notrans = "Accept external file failed";
	public final static String MSMQQReaderCodegen_AttachmentAcceptSuccess_notrans = "Accept external file succeeded";
	public final static String MSMQQReaderCodegen_AttachmentType_notrans = "type";
	public final static String MSMQQReaderCodegen_AttachmentLibFile_notrans = "library / file name";
	public final static String MSMQQReaderCodegen_AttachmentMember_notrans = "member name";
	public final static String MSMQQReaderCodegen_AttachmentSenderDesc_notrans = "sender description";
	public final static String MSMQQReaderCodegen_AttachmentLastFlag_notrans = "last flag";
	public final static String MSMQQReaderCodegen_LengthStatements_notrans = "Build length statements for queue api definitions";
	public final static String MSMQQReaderCodegen_Receive_notrans = "Receive attributes";

	public static final String MSMQQReaderCodegen_NoSourceQueue_msg_txt = "This transformation must have a Queue object as source.";

	/**
	 * Static, so one buffer is shared by every instance and every call; it holds the attribute
	 * names that are written inside single quotes in the receivemessage call.
	 */
	private static SASCodeGeneration m_attrib;
	/**
	 * Holds the attribute values written unquoted right after the names; in the transaction
	 * branches each name added to m_attrib is paired with a value added here in the same position.
	 */
	private static SASCodeGeneration m_attribVal;

	/**
	 * Only logs at debug level; generation state lives in the static buffers and in the model
	 * passed to each call.
	 */
	public MSMQQueueReaderCodegen() {
		super();
		Workspace.getDefaultLogger().debug("This is a Queue Reader..");
	}

	/**
	 * File is tested before table, so a model that reports both gets the file reader, and one that
	 * reports neither gets the text reader. Condition-check code for the success, warnings and
	 * errors status names is then appended, and the segment that came in is returned.
	 */
	protected ICodeSegment getGeneratedCode(ICodeSegment oICodeSegment, MSMQReaderTransformModel oMSMQReaderTransformModel)
			throws CodegenException, RemoteException, MdException, BadLibraryDefinitionException, BadServerDefinitionException, ServerException {

		if (oMSMQReaderTransformModel.isFileMessage()) {
			buildFileReceive(oICodeSegment, oMSMQReaderTransformModel);
		}
		else if (oMSMQReaderTransformModel.isTableMessage()) {
			buildTableReceive(oICodeSegment, oMSMQReaderTransformModel);
		}
		else {
			buildTextMsgReceive(oICodeSegment, oMSMQReaderTransformModel);
		}

		oICodeSegment.genCodeConditionCheck(oICodeSegment, "DIS_CSUCCESSFUL", oMSMQReaderTransformModel, null);
		oICodeSegment.genCodeConditionCheck(oICodeSegment, "DIS_CWARNINGS", oMSMQReaderTransformModel, null);
		oICodeSegment.genCodeConditionCheck(oICodeSegment, "DIS_CERRORS", oMSMQReaderTransformModel, null);
		
		return oICodeSegment;
	}

	/**
	 * Emits a data _null_ step that receives one message into the character variable etls and
	 * copies it into the model's macro variable with symput. With a message length of 1024 the map
	 * format is 'CHAR,,1024' and etls is declared with length $ 1024, so the variable matches what
	 * the map describes.
	 */
	public static void buildTextMsgReceive(ICodeSegment cgReq, MSMQReaderTransformModel readerModel)
			throws MdException, RemoteException {

		cgReq.addSourceCode("data _null_;\n");
		cgReq.indent();

		buildDeclarations(cgReq, readerModel);

		buildInit(cgReq);

		String sAttributes = "poll(timeout=2)";
		buildOpen(cgReq, "FETCH", sAttributes, readerModel);

		if (readerModel.isQueuePropertiesTurnedOn()) {
			buildVerifyQueueProperties(cgReq, readerModel);
		}

		cgReq.addSectionComment(MSMQQReaderCodegen_LetStatements_notrans);
		List parameterList = new ArrayList();
		buildMacroValues(readerModel, parameterList, cgReq);

		// Fresh buffers replace whatever an earlier call left in the shared static fields; without
		// this, attributes from a previous generation would carry into this receive call.
		m_attribVal = new SASCodeGeneration();
		m_attrib = new SASCodeGeneration();

		// The TRANSACTION entry is written before buildAttributeList receives the buffers; the
		// etls_transid it refers to is declared by buildDeclarations only when isTransaction is
		// true, matching this branch.
		if (readerModel.isTransaction()) {

			buildBeginTransaction(cgReq);

			m_attrib.addSourceCode("TRANSACTION").addSourceCode(",").addSourceCode(" ");
			m_attribVal.addSourceCode("etls_transid").addSourceCode(",").addSourceCode(" ");

		}

		// A fresh name is requested for each step, stored in etls_map and passed to setmap.
		String mapName = cgReq.getUniqueWorkTableName();
		cgReq.addSourceCode("etls_map='").addSourceCode(mapName).addSourceCode("';\n\n");
		buildTextMap(cgReq, readerModel, mapName);

		buildAttributeList(parameterList, true, m_attrib, m_attribVal);

		cgReq.addSectionComment(MSMQQReaderCodegen_ReceiveText_notrans);
		cgReq.addSourceCode("length etls $ ").addSourceCode(String.valueOf(readerModel.getMessageLength())).addSourceCode(";\n");

		// The attribute names go in as one quoted string, the values follow as separate arguments,
		// and etls is the last argument, whose value symput then copies into the macro variable.
		cgReq.addSourceCode("call receivemessage( etls_qid, etls_rc,\n");
		cgReq.indent().addSourceCode("etls_event, etls_attachflg,\n");
		cgReq.addSourceCode("'").addSourceCode(m_attrib.getSource()).addSourceCode("',\n");
		cgReq.addSourceCode(m_attribVal.getSource()).addSourceCode(", etls );\n");

		cgReq.addSourceCode("call symput( \"").addSourceCode(readerModel.getMacroVariable()).addSourceCode("\", etls );\n");
		cgReq.unIndent();

		// *********************************
		// Now add error handling
		// *********************************
		BuildErrorHandling(cgReq, MSMQQReaderCodegen_ReceiveFailed_notrans, true, "receive message");

		cgReq.addSourceCode("\n");
		// The commit is emitted after the error handling, so it follows the receive in the
		// generated step.
		if (readerModel.isTransaction()) {
			buildCommitTransaction(cgReq);
		}

		buildTerm(cgReq, readerModel.isDebug());

		cgReq.unIndent().addSourceCode("run;\n");

	}

	/**
	 * Declares a map whose only format is 'CHAR' with no length; the file reader passes no body
	 * variable to receivemessage and takes the content as attachments.
	 */
	public static void buildFileMap(ICodeSegment cgReq, MSMQReaderTransformModel readerModel, String mapName)
			throws MdException, RemoteException {

		cgReq.addSectionComment(MSMQQReaderCodegen_BuildMap_notrans);
		
		// REGISTRY is used unless the model defines its own map store; all three map builders use
		// the same default.
		String storage = "REGISTRY";
		if (readerModel.isMapStoreDefined()) {
			storage = readerModel.getMapStore();
		}

		cgReq.addSourceCode("call setmap( '").addSourceCode(mapName).addSourceCode("', '").addSourceCode(storage).addSourceCode("', etls_rc, ");
		cgReq.addSourceCode("'CHAR'");
		cgReq.addSourceCode(" );\n");

		BuildErrorHandling(cgReq, MSMQQReaderCodegen_BuildMapFailed_notrans, "map ");

		cgReq.addSourceCode("\n");
	}

	/**
	 * Same setmap call as buildFileMap, but the format carries the message length, so a length of
	 * 500 gives 'CHAR,,500'.
	 */
	public static void buildTextMap(ICodeSegment cgReq, MSMQReaderTransformModel readerModel, String mapName) throws MdException, RemoteException {

		cgReq.addSectionComment(MSMQQReaderCodegen_BuildMap_notrans);

		String storage = "REGISTRY";
		if (readerModel.isMapStoreDefined()) {
			storage = readerModel.getMapStore();
		}

		cgReq.addSourceCode("call setmap( '").addSourceCode(mapName).addSourceCode("', '").addSourceCode(storage).addSourceCode("', etls_rc, ");
		cgReq.addSourceCode("'CHAR,,").addSourceCode(String.valueOf(readerModel.getMessageLength())).addSourceCode("'");
		cgReq.addSourceCode(" );\n");

		BuildErrorHandling(cgReq, MSMQQReaderCodegen_BuildMapFailed_notrans, "map ");

		cgReq.addSourceCode("\n");

	}

	/**
	 * Here the formats come from buildColumnFormats over cList, written on indented lines between
	 * the call's leading arguments and the closing parenthesis.
	 */
	public static void buildTableMap(ICodeSegment cgReq, MSMQReaderTransformModel readerModel, List cList, String mapName) throws MdException,
			RemoteException {

		cgReq.addSectionComment(MSMQQReaderCodegen_BuildMap_notrans);

		String storage = "REGISTRY";
		if (readerModel.isMapStoreDefined()) {
			storage = readerModel.getMapStore();
		}

		cgReq.addSourceCode("call setmap( '").addSourceCode(mapName).addSourceCode("', '").addSourceCode(storage).addSourceCode("', etls_rc, ");

		cgReq.addSourceCode("\n");
		cgReq.indent();

		buildColumnFormats(cgReq, cList);

		cgReq.addSourceCode(" );\n");
		cgReq.unIndent();

		BuildErrorHandling(cgReq, MSMQQReaderCodegen_BuildMapFailed_notrans, "map ");

		cgReq.addSourceCode("\n");

	}

	/**
	 * Replaces the target table with rows read from the queue: each message received in the loop
	 * fills the message columns and is written with output, until no message is left or the read
	 * limit is reached.
	 */
	public static void buildTableReceive(ICodeSegment cgReq, MSMQReaderTransformModel readerModel) throws MdException, RemoteException,
			BadLibraryDefinitionException, CodegenException, BadServerDefinitionException, ServerException {

		final String TargetColumns_txt = "Build definition for target table columns";
		final String LetStatements_txt = "initialize the queue option values";

		// The same quoting choice is applied to the keep list, the attribute statements and the
		// receive targets, so names are spelled alike in all three.
		boolean bNeedQuotes = cgReq.isQuoting(); 
		
		// get the target table name
		IPhysicalTable targetTable = readerModel.getTargetTable();
		String targetTableName = targetTable.getFullNameQuotedAsNeeded(cgReq);
		IColumn[] targetColumnList = readerModel.getTargetTable().getColumns();

		// The existing target is deleted before the data step recreates it.
		cgReq.genTableDelete(targetTable);

		// The keep= option limits the output to the target's columns, so the etls_ working
		// variables declared below are not written to the table.
		cgReq.addSourceCode("data ").addSourceCode(targetTableName).addSourceCode("(").addSourceCode(targetTable.getTableOptions(false))
				.addSourceCode(" keep =\n ");
		cgReq.indent();
		cgReq.addSourceCode(cgReq.makeColumnList(readerModel.getTargetTable().getColumns(), "", bNeedQuotes, "")).addSourceCode(");\n");
 
		cgReq.addCommentLine(TargetColumns_txt);
		// Attribute statements for each target column come before the declarations, so column
		// types and lengths are set before receivemessage fills them.
		for (int i = 0; i < targetColumnList.length; i++) {
			cgReq.addSourceCode(targetColumnList[i].getAttribStatement(bNeedQuotes, true, true, false));			
		}

		buildDeclarations(cgReq, readerModel);

		buildInit(cgReq);

		String sAttributes = "poll(timeout=2)";
		buildOpen(cgReq, "FETCH", sAttributes, readerModel);

		if (readerModel.isQueuePropertiesTurnedOn()) {
			buildVerifyQueueProperties(cgReq, readerModel);
		}

		List parameterList = new ArrayList();

		cgReq.addCommentLine(LetStatements_txt);

		buildMacroValues(readerModel, parameterList, cgReq);

		m_attribVal = new SASCodeGeneration();
		m_attrib = new SASCodeGeneration();

		if (readerModel.isTransaction()) {

			buildBeginTransaction(cgReq);

			m_attrib.addSourceCode("TRANSACTION").addSourceCode(",").addSourceCode(" ");
			m_attribVal.addSourceCode("etls_transid").addSourceCode(",").addSourceCode(" ");
		}

		// MessageColumns 
		List columnList = readerModel.buildMessageColumnsList(readerModel.getTargetTable().getColumns());

		// columnList holds String arrays whose first entry is a column name; the same list is
		// passed to buildTableMap and read again below for the receive targets.
		String mapName = cgReq.getUniqueWorkTableName();
		cgReq.addSourceCode("etls_map='").addSourceCode(mapName).addSourceCode("';\n\n");
		buildTableMap(cgReq, readerModel, columnList, mapName);

		buildAttributeList(parameterList, true, m_attrib, m_attribVal);

		cgReq.addSourceCode("\n");

		cgReq.addCommentLine(MSMQQReaderCodegen_Receive_notrans); 

		cgReq.addSourceCode("length etls_reccount 8;\n");
		cgReq.addSourceCode("etls_reccount = 0;\n");
		cgReq.addSourceCode("length etls_limit_read 8;\n");
		// Without a depth the limit is 999999, so the loop ends on NO_MESSAGE unless that many
		// messages are read first.
		if (readerModel.isDepth()) {
			cgReq.addSourceCode("etls_limit_read = ").addSourceCode(readerModel.getDepth()).addSourceCode(";\n");
		}
		else {
			// A bit of a fudge - but it should work!
			cgReq.addSourceCode("etls_limit_read = 999999").addSourceCode(";\n");
		}

		cgReq.addSourceCode("length etls_attachflag 8;\n");

		// One message is received per pass; the loop stops when the queue reports NO_MESSAGE or
		// when the count code below forces that event.
		cgReq.addSourceCode("do until (etls_event = 'NO_MESSAGE');\n");
		cgReq.indent();
		cgReq.addSectionComment(MSMQQReaderCodegen_ReceiveTable_notrans);

		// Receive the message into the message columns
		cgReq.addSourceCode("call receivemessage( etls_qid, etls_rc,\n");
		cgReq.indent().addSourceCode("etls_event, etls_attachflg,\n");
		cgReq.addSourceCode("'").addSourceCode(m_attrib.getSource()).addSourceCode("',\n");
		cgReq.addSourceCode(m_attribVal.getSource()).addSourceCode(", \n");

		// Target names are written two per line, and the comma is skipped only after the last one.
		// For columns a, b and c this gives "a, b, ", a line break, then "c" followed by the
		// closing " );".
		int sz = columnList.size();
		int j = 0;
		for (int i = 0; i < sz; i++) {
			String[] sArrayQueueFormat = (String[]) columnList.get(i);
			String sName = sArrayQueueFormat[0];
			
			if (bNeedQuotes) {
				cgReq.addSourceCode(DBMSNamesUtil.getQuotedString(sName, false));
			} else {
				cgReq.addSourceCode(sName);
			}
			
			if (i < sz - 1) {
				cgReq.addSourceCode(", ");
			}
			// This lays out the columns prettily so that a human reader can read the code.
			if (++j == 2) {
				cgReq.addSourceCode("\n");
				j = 0;
			}
		}
		cgReq.addSourceCode(" );\n");

		cgReq.unIndent();

		// Now add error handling
		BuildErrorHandling(cgReq, MSMQQReaderCodegen_ReceiveFailed_notrans, true, "receive message");

		// Counting and output happen only when a message was received. When the count reaches
		// etls_limit_read the event is set to NO_MESSAGE, but output still runs, so with a depth
		// of 5 the fifth message is written and the loop then ends.
		cgReq.addSourceCode("if (etls_event ^= 'NO_MESSAGE') then\n");
		cgReq.addSourceCode("do;\n");
		cgReq.indent();
		cgReq.addSourceCode("etls_current_reccount + 1;\n");
		cgReq.addCommentLine(MSMQQReaderCodegen_EndLoop_notrans);
		cgReq.addSourceCode("if etls_limit_read = etls_current_reccount then\n");
		cgReq.indent().addSourceCode("etls_event = 'NO_MESSAGE';\n");
		cgReq.unIndent();
		cgReq.addSourceCode("output;\n");
		cgReq.unIndent().addSourceCode("end; /* if etls_event ^= 'NO_MESSAGE' */ \n");
		// This closes the loop body; the unIndent before return closes the indent opened for the
		// keep list.
		cgReq.unIndent();
		cgReq.addSourceCode("end; /* do until (etls_event = 'NO_MESSAGE') */\n");
		cgReq.addSourceCode("\n");
		if (readerModel.isTransaction()) {
			buildCommitTransaction(cgReq);

		}

		cgReq.unIndent();
		// The return ends the normal path before the term: label, so the code from buildTerm runs
		// only when control reaches that label.
		cgReq.addSourceCode("return;\n");
		cgReq.addSourceCode("term:\n");
		cgReq.indent();

		buildTerm(cgReq, readerModel.isDebug());

		cgReq.unIndent();
		cgReq.addSourceCode("return;\n");
		cgReq.addSourceCode("run;\n");

	}

	/**
	 * Emits a data _null_ step that keeps receiving messages and, for each one, saves its
	 * attachments through buildAttachmentReceive; this builder emits no transaction begin or
	 * commit.
	 */
	public static void buildFileReceive(ICodeSegment cgReq, MSMQReaderTransformModel readerModel) throws MdException,
			RemoteException {

		cgReq.addSourceCode("data _null_;\n");
		cgReq.indent();

		buildDeclarations(cgReq, readerModel);

		buildInit(cgReq);

		String sAttributes = "poll(timeout=2)";
		buildOpen(cgReq, "FETCH", sAttributes, readerModel);

		if (readerModel.isQueuePropertiesTurnedOn()) {
			buildVerifyQueueProperties(cgReq, readerModel);
		}

		cgReq.addSectionComment(MSMQQReaderCodegen_LetStatements_notrans);

		List parameterList = new ArrayList();
		buildMacroValues(readerModel, parameterList, cgReq);

		// The buffers are reset but no TRANSACTION entry is added, so only what buildAttributeList
		// writes reaches the receive call.
		m_attribVal = new SASCodeGeneration();
		m_attrib = new SASCodeGeneration();

		String mapName = cgReq.getUniqueWorkTableName();
		cgReq.addSourceCode("etls_map='").addSourceCode(mapName).addSourceCode("';\n\n");
		buildFileMap(cgReq, readerModel, mapName);

		buildAttributeList(parameterList, true, m_attrib, m_attribVal);

		cgReq.addCommentLine(MSMQQReaderCodegen_Receive_notrans);

		// These variables receive the details that GETATTACHMENT returns and that the success
		// notes print.
		cgReq.addSourceCode("length etls_attachid 8;\n");
		cgReq.addSourceCode("length etls_lastflag 8;\n");
		cgReq.addSourceCode("length etls_type $ 20;\n");
		cgReq.addSourceCode("length etls_qual1 $ 80;\n");
		cgReq.addSourceCode("length etls_qual2 $ 80;\n");
		cgReq.addSourceCode("length etls_desc $ 80;\n");
		cgReq.addSourceCode("length etls_minor 8;\n");
		cgReq.addSourceCode("length etls_major 8;\n");
		cgReq.addSourceCode("length etls_attachflag 8;\n");

		cgReq.addSourceCode("do until (etls_event = 'NO_MESSAGE');\n");
		cgReq.indent();
		cgReq.addSectionComment(MSMQQReaderCodegen_ReceiveFile_notrans);

		// Receive the message
		cgReq.addSourceCode("call receivemessage( etls_qid, etls_rc,\n");
		cgReq.indent();
		cgReq.addSourceCode("etls_event, etls_attachflg,\n");
		cgReq.addSourceCode("'").addSourceCode(m_attrib.getSource()).addSourceCode("',\n");
		// No body variable is passed here; the content is fetched afterwards as attachments.
		cgReq.addSourceCode(m_attribVal.getSource()).addSourceCode(" );\n");
		cgReq.unIndent();
		// Now add error handling
		BuildErrorHandling(cgReq, MSMQQReaderCodegen_ReceiveFailed_notrans, true, "receive message");

		buildAttachmentReceive(cgReq, readerModel);

		cgReq.unIndent();
		cgReq.addSourceCode("end; /* do until (etls_event = 'NO_MESSAGE') */\n");
		cgReq.addSourceCode("\n");

		buildTerm(cgReq, readerModel.isDebug());

		cgReq.unIndent().addSourceCode("run;\n");

	}

	/**
	 * Writes the length statements and initial values that every receive builder relies on;
	 * etls_mqdebug is set to YES or NO from the model's debug flag, and etls_transid is declared
	 * only for transactions.
	 */
	public static void buildDeclarations(ICodeSegment cgReq, MSMQReaderTransformModel readerModel) throws MdException, RemoteException {

		// Declare the queue
		cgReq.addCommentLine(MSMQQReaderCodegen_LengthStatements_notrans);

		cgReq.addSourceCode("length etls_queue  $ 200;\n");

		if (readerModel.isDebug()) {
			cgReq.addSourceCode("length etls_msg $ 200;\n");
		}

		cgReq.addSourceCode("length etls_qid 8;\n");
		cgReq.addSourceCode("length etls_rc 8;\n");
		cgReq.addSourceCode("length etls_tid 8;\n");

		if (readerModel.isTransaction()) {
			cgReq.addSourceCode("length etls_transid 8;\n");
		}

		cgReq.addSourceCode("length etls_map $ 80;\n");
		cgReq.addSourceCode("length etls_msgtype 8;\n");
		cgReq.addSourceCode("length etls_event $ 10;\n");
		cgReq.addSourceCode("length etls_msg $ 200;\n");
		cgReq.addSourceCode("length etls_mqdebug $ 10;\n");

		if (readerModel.isDebug()) {
			cgReq.addSourceCode("etls_mqdebug=\"YES\";\n");
		}
		else {
			cgReq.addSourceCode("etls_mqdebug=\"NO\";\n");
		}

		// The queue name is written between single quotes exactly as the model returns it.
		cgReq.addSourceCode("etls_queue = '").addSourceCode(readerModel.getMessageQueue().getMessageQueueName()).addSourceCode("';\n");

		cgReq.addSourceCode("\n");

	}

	/**
	 * For a received message whose etls_attachflg is 1, generates a loop that fetches attachments
	 * one at a time until etls_lastflag is nonzero. Each attachment is accepted into the fileref
	 * etlref, which points at the model's file name, so every attachment of a message goes to that
	 * same file.
	 */
	public static void buildAttachmentReceive(ICodeSegment cgReq, MSMQReaderTransformModel readerModel) throws MdException, RemoteException {

		cgReq.addSourceCode("if (etls_event ^= 'NO_MESSAGE') then\n");
		cgReq.addSourceCode("do;\n");
		// Flags are reset for each message so that a lastflag left at 1 by the previous message
		// does not skip this message's attachment loop.
		cgReq.indent()
				.addSourceCode("etls_lastflag = 0;\n")
				.addSourceCode("etls_minor = 0;\n")
				.addSourceCode("etls_major = 0;\n");
		cgReq.addSourceCode("if (etls_attachflg eq 1) then\n");
		cgReq.addSourceCode("do;\n");
		cgReq.indent().addSourceCode("do while (etls_lastflag eq 0);\n");
		cgReq.indent();

		cgReq.genPutStatement(MSMQQReaderCodegen_Attachment_notrans);

		cgReq.addSourceCode("call GETATTACHMENT( etls_qid, etls_lastflag,\n").indent()
				.addSourceCode("etls_attachid, etls_type,\n")
				.addSourceCode("etls_qual1, etls_qual2,\n")
				.addSourceCode("etls_rc, etls_desc );\n");
		cgReq.unIndent();
		cgReq.addSourceCode("if (etls_rc ^= 0) then do;\n");
		cgReq.indent();

		cgReq.addSourceCode("etls_msg = sysmsg();\n");

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentFailed_notrans, "ERROR%QUOTE(:)", "etls_msg", false);
		// Setting lastflag to 1 ends the while loop after a failed fetch instead of fetching
		// again.
		cgReq.addSourceCode("etls_lastflag = 1;\n");

		cgReq.unIndent().addSourceCode("end; /* if (etls_rc ^= 0) */\n");
		cgReq.addSourceCode("else do;\n");
		cgReq.indent();

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentAccept_notrans);

		// The FILENAME statement is emitted inside the loop, so etlref is assigned again before
		// each accept.
		cgReq.addSourceCode("FILENAME etlref ").addSourceCode("\"").addSourceCode(readerModel.getFileName()).addSourceCode("\"").addSourceCode(";\n");
		cgReq.addSourceCode("\n");
		cgReq.addSourceCode("call acceptattachment(etls_qid, etls_attachid, 'fileref',\n");
		cgReq.indent();
		cgReq.addSourceCode("'etlref', etls_rc);\n");
		cgReq.unIndent();
		cgReq.addSourceCode("if etls_rc ^= 0 then\n");
		cgReq.addSourceCode("do;\n");
		cgReq.indent();
		cgReq.addSourceCode("etls_msg=sysmsg();\n");

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentAcceptFailed_notrans, "ERROR%QUOTE(:)", "etls_msg", false);

		cgReq.unIndent().addSourceCode("end; /* else (etls_rc = 0) */\n");
		cgReq.addSourceCode("else ");

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentAcceptSuccess_notrans);

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentType_notrans, "NOTE:", "etls_type", false);

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentLibFile_notrans, "NOTE:", "etls_qual1", false);

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentMember_notrans, "NOTE:", "etls_qual2", false);

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentSenderDesc_notrans, "NOTE:", "etls_desc", false);

		cgReq.genPutStatement(MSMQQReaderCodegen_AttachmentLastFlag_notrans, "NOTE:", "etls_lastflag", false);

		// The four end statements close, in order, the else block after a successful fetch, the
		// while loop, the attachment-flag block and the outer NO_MESSAGE block.
		cgReq.unIndent().addSourceCode("end; /* if etls_attachflg eq 1 */\n");
		cgReq.unIndent().addSourceCode("end; /* do while (etls_lastflag eq 0) */\n");
		cgReq.unIndent().addSourceCode("end; /* if (etls_attachflg eq 1) */\n");
		cgReq.unIndent().addSourceCode("end; /* if (event ^= 'NO_MESSAGE') */\n");

	}

}
