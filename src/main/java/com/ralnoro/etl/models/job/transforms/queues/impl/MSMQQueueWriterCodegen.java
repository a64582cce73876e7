/*
 * Generates SAS DATA step source that sends one message to an MSMQ queue as a file attachment, a
 * table's rows or a text message, writing everything into the caller's ICodeSegment.
 * getGeneratedCode picks one builder from the model and then appends three condition checks. Each
 * builder follows the same path: declare variables, initialise and open the queue through
 * inherited helpers, optionally verify queue properties, emit option values, then assemble a
 * sendmessage call and close with error handling and termination. The attribute names and values
 * for that call are collected in two class-wide buffers, which each builder recreates before
 * filling, so a builder must finish before another starts.
 */
package com.ralnoro.etl.models.job.transforms.queues.impl;

import com.ralnoro.etl.models.other.BadServerDefinitionException;
import com.ralnoro.etl.models.ServerException;
import com.ralnoro.etl.models.data.BadLibraryDefinitionException;
import com.ralnoro.etl.models.data.IPhysicalTable;
import com.ralnoro.etl.models.job.ICodeSegment;
import com.ralnoro.etl.models.job.impl.CodegenException;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.workspace.SASCodeGeneration;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is to generate code for the MSMQ Send Transform.
 */

 

public class MSMQQueueWriterCodegen extends MSMQQueueCodegen{

	   // text for current transformation
	   public static final String MSMQQWriterCodegen_GlobalDefinitions_notrans = "Global definitions";


		static final public String MSMQQWriterCodegen_DataType_notrans = "Set up message queue data types";
		// send_attachment
		static final public String MSMQQWriterCodegen_SendAttachment_notrans = "Send the attachment";
		static final public String MSMQQWriterCodegen_SendText_notrans = "Send the text" ;
		// fsendfile section
		static final public String MSMQQWriterCodegen_SendFile_notrans = "Send the file";
		static final public String MSMQQWriterCodegen_SendTable_notrans = "Send the table";
		static final public String MSMQQWriterCodegen_SendFailed_notrans = "Send failed";
		static final public String MSMQQWriterCodegen_BuildMap_notrans = "Build the map";
		static final public String MSMQQWriterCodegen_BuildMapFailed_notrans = "The map failed";
		//General purpose
		static final public String MSMQQWriterCodegen_LetStatements_notrans = "initialize the queue option values";
		
	  
		static final public String MSMQQWriterCodegen_DebugTurnedOn_notrans = "Debug mode turned on";

		/**
		 * Message of the MdException that buildTableMap throws when the model yields a null or
		 * empty column list.
		 */
		static public final String MSMQQWriterCodegen_NoColumns_exception_txt =
			    "The table has no columns to send" ;

		static public final String MSMQQWriterCodegen_NoFileSpecified_msg_txt =
			    "A file to read from must be specified when a file is to be sent to queue" ;


		/**
		 * Comma-separated attribute names that form the quoted second argument of sendmessage;
		 * m_attribVal holds the matching values in the same order and is emitted right after it.
		 */
		private static SASCodeGeneration m_attrib;
		private static SASCodeGeneration m_attribVal;

		/**
		 * Base class interface to get code, any generation can happen here.
		 */
		protected ICodeSegment getGeneratedCode(ICodeSegment cgReq,MSMQWriterTransformModel model)
		throws CodegenException, RemoteException, MdException,BadLibraryDefinitionException, BadServerDefinitionException, ServerException {
			// File takes precedence over table, and any model that is neither is sent as text.
			if (model.isFileMessage()) {
				BuildSendFileCode(cgReq, model);
			} else if (model.isTableMessage()) {
				buildTableSend(cgReq, model);
			} else {
				buildTextMsgSend(cgReq, model);
			}

			// These checks are appended after the whole send step, in the order success, warnings,
			// errors.
			cgReq.genCodeConditionCheck(cgReq, "DIS_CSUCCESSFUL", model, null);
			cgReq.genCodeConditionCheck(cgReq, "DIS_CWARNINGS", model, null);
			cgReq.genCodeConditionCheck(cgReq, "DIS_CERRORS", model, null);

			return cgReq;
		}
		
	
		/**
		 * Method for building the map clause for a text message.
		 */
		public static void buildTextMap(ICodeSegment oICodeSegment, MSMQWriterTransformModel model, String mapName) throws MdException, RemoteException {
		     // set the mapname option for the send
			oICodeSegment.addSectionComment(MSMQQWriterCodegen_BuildMap_notrans);
			// Falls back to REGISTRY storage unless the model defines its own map store.
			String storage = "REGISTRY";
			if (model.isMapStoreDefined()) {
				storage = model.getMapStore();
			}
			// With map name M, default storage and message length 0, this emits call setmap( 'M',
			// 'REGISTRY', etls_rc, 'CHAR,,256' ); as a single line.
			oICodeSegment.addSourceCode("call setmap( '").addSourceCode(mapName).addSourceCode("', '");
			oICodeSegment.addSourceCode(storage);
			oICodeSegment.addSourceCode("', etls_rc, ");
			oICodeSegment.addSourceCode(
					"'CHAR,,");
			// if length is zero default to 256
			int val = model.getMessageLength();
			// Only zero is replaced, so a negative length passes through into the CHAR format
			// unchanged.
			if (val == 0){
				val = 256;
			}
			oICodeSegment.addSourceCode(String.valueOf(val));
			oICodeSegment.addSourceCode("' );\n");

			//build error handing section
			BuildErrorHandling(oICodeSegment, MSMQQWriterCodegen_BuildMapFailed_notrans, "map ");
			oICodeSegment.addSourceCode("\n");

		}

		/**
		 * Method for building the map clause for a Table message.
		 */
		public static void buildTableMap(ICodeSegment cgReq, MSMQWriterTransformModel model, String mapName) throws MdException, RemoteException {
			      // create a map for the send table message
			List columnList =  model.buildMessageColumnsList(model.getSourceTable().getColumns());
	
			// Null and empty lists are both rejected before any code is written, so no partial
			// setmap call is left in the segment.
			if (columnList == null){
				throw new MdException(MSMQQWriterCodegen_NoColumns_exception_txt);
			}
			if (columnList.size() == 0){
				throw new MdException(MSMQQWriterCodegen_NoColumns_exception_txt);
			}

			// put out the map
			cgReq.addSectionComment(MSMQQWriterCodegen_BuildMap_notrans);
		
			String storage = "REGISTRY";
			if (model.isMapStoreDefined()) {
				storage = model.getMapStore();
			}
			
			// Unlike the text map, the column formats follow on indented lines, written by the
			// inherited buildColumnFormats.
			cgReq.addSourceCode("call setmap( '").addSourceCode(mapName).addSourceCode("', '");
			cgReq.addSourceCode(storage);
			cgReq.addSourceCode("', etls_rc, \n");
			cgReq.indent();
			
			buildColumnFormats(cgReq, columnList);
			cgReq.addSourceCode(" );\n");
			cgReq.unIndent();
			BuildErrorHandling(cgReq, MSMQQWriterCodegen_BuildMapFailed_notrans, "map ");
			cgReq.addSourceCode("\n");
		}


		/**
		 * Method for building a table message send
		 * 
		 * @param cgReq
		 * @throws MdException
		 * @throws BadLibraryDefinitionException 
		 */
		public static void buildTableSend(ICodeSegment cgReq, MSMQWriterTransformModel model) throws MdException, RemoteException, BadLibraryDefinitionException,CodegenException {
			

			// When quoting is on, each column name in the send call is written as a SAS name
			// literal, for example COL becomes "COL"n.
			boolean bNeedQuotes = cgReq.isQuoting();

			IPhysicalTable sourceTable = model.getSourceTable(); 
			String sourceTableName = sourceTable.getFullNameQuotedAsNeeded(cgReq);
		
			cgReq.addSourceCode("data _null_;\n");
			cgReq.indent();
			// end=etls_last flags the final observation so that commit and termination run once,
			// after the last row is sent.
			cgReq.addSourceCode("set ").addSourceCode(sourceTableName)
			.addSourceCode(" ")
			.addSourceCode(sourceTable.getTableOptions(true)).addSourceCode(" end=etls_last;\n");

			cgReq.addSourceCode("length etls_queue  $ 200;\n");
			cgReq.addSourceCode("etls_queue = '").addSourceCode(model.getMessageQueue().getMessageQueueName()).addSourceCode("';\n");

			// put out definitions of variables
			cgReq.addSectionComment(MSMQQWriterCodegen_DataType_notrans);
			buildDeclarations(cgReq,model);
			cgReq.addSourceCode("length etls_msg $ 200;\n");
			cgReq.addSourceCode("length etls_qid 8;\n");
			cgReq.addSourceCode("length etls_tid 8;\n");
			if (model.isTransaction()) {
				cgReq.addSourceCode("length etls_transid 8;\n");
			}
			// Queue and transaction handles are set only on the first iteration, so they must be
			// retained or they would reset to missing on later rows.
			StringBuffer s_retain = new StringBuffer();
			s_retain.append("retain etls_qid etls_tid");
			if (model.isTransaction()) {
				s_retain.append(" etls_transid");
			}
			s_retain.append(";\n");

			cgReq.addSourceCode("length etls_rc 8;\n\n");
			cgReq.addSourceCode(s_retain.toString());

			
		
		
			// Initialisation, queue open, option values and map creation run only for the first
			// observation; every row then reuses them.
			cgReq.addSourceCode("if _n_ = 1 then\n");
			cgReq.addSourceCode("do;\n");
			
			cgReq.indent();
			buildInit(cgReq);
			buildOpen(cgReq, "DELIVERY", "", model);

			if (model.isQueuePropertiesTurnedOn()) {
				buildVerifyQueueProperties(cgReq, model);
			}

			cgReq.addSectionComment(MSMQQWriterCodegen_LetStatements_notrans);
			List parameterList =  new ArrayList();
			buildMacroValues(model, parameterList, cgReq);
			cgReq.addSourceCode("\n");
			// Each parameter becomes etls_ plus its lowercased name, two per line; for parameters
			// A, B, C the output is retain etls_a etls_b, a newline, then etls_c;. An empty list
			// emits no retain statement.
			int pSize = parameterList.size();
			int scSize = pSize - 1;
			int k = 0;
			if (pSize > 0) {
				cgReq.addSourceCode("retain ");
				for (int i = 0; i < pSize; i++) {
					cgReq.addSourceCode("etls_").addSourceCode(((String)parameterList.get(i)).toLowerCase());
					if (i == scSize){
						cgReq.addSourceCode(";\n");
						break;
					}
					
					cgReq.addSourceCode(" ");

					// allow only two enteries per line
					if (++k == 2){
						cgReq.addSourceCode("\n");
						k = 0;
					}
				}
			}
			
			m_attribVal = new SASCodeGeneration();
			m_attrib = new SASCodeGeneration();
			
			// The transaction attribute is added first, so TRANSACTION and etls_transid lead their
			// buffers; here no space follows the comma.
			if (model.isTransaction()) {
				buildBeginTransaction(cgReq);

				
				m_attrib.addSourceCode("TRANSACTION").addSourceCode(",");
				m_attribVal.addSourceCode("etls_transid").addSourceCode(",");
			}

			// The same unique work table name is used both in the setmap call and as the MAP
			// attribute value, which ties the send to the map built above.
			String mapName = cgReq.getUniqueWorkTableName();
			cgReq.addSourceCode("etls_map='").addSourceCode(mapName).addSourceCode("';\n\n");

			buildTableMap(cgReq, model, mapName);

			
		

			cgReq.unIndent() ;
			cgReq.addSourceCode("end;/* if _n_ = 1 */\n");
		

			// Option attributes are appended before MAP, and the value buffer ends with a trailing
			// comma, so the column list can follow it directly.
			buildAttributeList(parameterList, false, m_attrib, m_attribVal);
			m_attrib.addSourceCode("MAP");
			m_attribVal.addSourceCode("\"").addSourceCode(mapName).addSourceCode("\"").addSourceCode(",");

			cgReq.addSectionComment(MSMQQWriterCodegen_SendTable_notrans);	
			
			// The list is rebuilt from the source table; buildTableMap has already thrown if it
			// was empty, so at least one column is written here.
			List columnList =  model.buildMessageColumnsList(model.getSourceTable().getColumns());

			cgReq.addSourceCode("call sendmessage( etls_qid, etls_rc,\n");
			cgReq.indent().addSourceCode("'");
			cgReq.addSourceCode(m_attrib.getSource()).addSourceCode("',\n");
			cgReq.addSourceCode(m_attribVal.getSource()).addSourceCode(" \n");
		
			// builds the map for send table function call
			int sz = columnList.size();

			int j = 0;
			// Names are separated by ", " with none after the last, and a newline follows every
			// second name; three columns give "a, b, " then a newline then "c".
			for (int i = 0; i < sz; i++) {
		
				final String[] sArrayQueueFormat = (String[]) columnList.get(i);
			
				String sName = sArrayQueueFormat[0];
				// put out double quotes around variable names.
				if (bNeedQuotes) {
					cgReq.addSourceCode("\"");
				}
				
				cgReq.addSourceCode(sName);
				if (bNeedQuotes) {
					cgReq.addSourceCode("\"");
					cgReq.addSourceCode("n");
				}
				
				if (i < sz-1)
					cgReq.addSourceCode(", ");
				
				 j++;
			 // allow two enteries per line
			 if (j == 2){
					cgReq.addSourceCode("\n");
					j = 0;
			 }  
				
				
			}
			// Closes the sendmessage call after the last column name.
			cgReq.addSourceCode(");\n");
			cgReq.unIndent();
			BuildErrorHandling(cgReq, MSMQQWriterCodegen_SendFailed_notrans, "send message", true);
			// Only on the final observation is the transaction committed and the terminate routine
			// linked.
			cgReq.addSourceCode("if (etls_last) then\n");
			cgReq.addSourceCode("do;\n");
			
			cgReq.indent();
			if (model.isTransaction()) {
				buildCommitTransaction(cgReq, false);
			}
			
			// call the terminate routine
			cgReq.addSourceCode("link term;\n");

		

			// close of the last record if loop
			cgReq.unIndent();
			cgReq.addSourceCode("end; /* if (etls_last) */\n");
			// This return ends each iteration before the term label, so the terminate routine runs
			// only when reached through link term.
			cgReq.addSourceCode("return;\n");
			// put out terminate routine
			cgReq.addSectionComment("Terminate routine");
			// The transaction is freed before the queue is terminated.
			cgReq.addSourceCode("term:\n");
			cgReq.indent();
			if (model.isTransaction()) {
				buildFreeTransaction(cgReq);
			}
			buildTerm(cgReq, model.isDebug());
			
			cgReq.unIndent();
			cgReq.addSourceCode("return; ").addCommentLine("End of terminate routine");

			// close off data step.
			cgReq.unIndent();
			cgReq.addSourceCode("run;\n");
			
		}
		
		
		/**
		 * Sets etls_mqdebug to YES or NO according to the model's debug flag.
		 */
		protected static void buildDeclarations(ICodeSegment cgReq, MSMQWriterTransformModel model) {
			cgReq.addSourceCode("length etls_mqdebug $ 10;\n");
			if (model.isDebug())
				cgReq.addSourceCode("etls_mqdebug=\"YES\";\n");
			else
				cgReq.addSourceCode("etls_mqdebug=\"NO\";\n");
		}


		/**
		 * The text step has no set statement, so its body runs once and needs no first-observation
		 * guard or end flag.
		 */
		public static void buildTextMsgSend(ICodeSegment cgReq, MSMQWriterTransformModel model) throws MdException, RemoteException {
			
			// allow the text message to be placed on more than one line
			model.textMessageToMacroVariable( cgReq);

			cgReq.addSourceCode("data _null_;\n");
			cgReq.indent();
			cgReq.addSourceCode("length etls_queue  $ 200;\n");

			cgReq.addSourceCode("etls_queue = '").addSourceCode(model.getMessageQueue().getMessageQueueName().trim()).addSourceCode("';\n");

			// put out definitions of variables
			cgReq.addSectionComment(MSMQQWriterCodegen_DataType_notrans);			
			buildDeclarations(cgReq,model);
			
			cgReq.addSourceCode("length etls_msg $ 200;\n");
			cgReq.addSourceCode("length etls_qid 8;\n");
			cgReq.addSourceCode("length etls_tid 8;\n");

			cgReq.addSourceCode("length etls_rc 8;\n");
			if (model.isTransaction()) {
				cgReq.addSourceCode("length etls_transid 8;\n");
			}
			cgReq.addSourceCode("\n");

		
			buildInit(cgReq);
			buildOpen(cgReq, "DELIVERY", "", model);

			if (model.isQueuePropertiesTurnedOn()) {
				buildVerifyQueueProperties(cgReq, model);
			}

			cgReq.addSectionComment(MSMQQWriterCodegen_LetStatements_notrans);
			List parameterList =  new ArrayList();
			buildMacroValues(model, parameterList, cgReq);
			cgReq.addSourceCode("\n");

			m_attribVal = new SASCodeGeneration();
			m_attrib = new SASCodeGeneration();
			

			if (model.isTransaction()) {
				buildBeginTransaction(cgReq);
				
				// In this path a space follows each comma, unlike in the table send.
				m_attrib.addSourceCode("TRANSACTION").addSourceCode(",").addSourceCode(" ");
				
				m_attribVal.addSourceCode("etls_transid").addSourceCode(",").addSourceCode(" ");
				
			}

			// The map name is assigned to etls_map and reused as the MAP attribute value below.
			String mapName = cgReq.getUniqueWorkTableName();
			cgReq.addSourceCode("etls_map='").addSourceCode(mapName).addSourceCode("';\n\n");
			buildTextMap(cgReq, model, mapName);

			buildAttributeList(parameterList, false, m_attrib, m_attribVal);
			m_attrib.addSourceCode("MAP");
			
				m_attribVal.addSourceCode("\"").addSourceCode(mapName).addSourceCode("\"").addSourceCode(",");
			

			cgReq.addSectionComment(MSMQQWriterCodegen_SendText_notrans);
			cgReq.addSourceCode("call sendmessage( etls_qid, etls_rc,\n");
			cgReq.indent();
			cgReq.addSourceCode("'").addSourceCode(m_attrib.getSource()).addSourceCode("',\n");
			// The message is the last value, following the MAP value's trailing comma.
			cgReq.addSourceCode(m_attribVal.getSource()).addSourceCode(" \"&etls_msg\");\n");
			cgReq.unIndent();
			BuildErrorHandling(cgReq, MSMQQWriterCodegen_SendFailed_notrans, "send message");
			cgReq.addSourceCode    ("\n");
			if (model.isTransaction()) {
				// The commit comes after error handling and before termination, as the step ends
				// straight after the send.
				buildCommitTransaction(cgReq);
			}
			buildTerm(cgReq,model.isDebug());

			// close off data step.
			cgReq.unIndent().addSourceCode("run;\n");
			
		}
		
		
		
	
		/**
		 * Method for building a file message send
		 * 
		 * @param cgReq
		 * @throws MdException 
		 */
		public static void BuildSendFileCode(ICodeSegment cgReq, MSMQWriterTransformModel model) throws MdException, RemoteException {
			String	sFileName = model.getFileName();

			// Binds the fileref etls_fr to the trimmed file name; the attachment list below refers
			// to the file only by this fileref.
			cgReq.addSourceCode("filename etls_fr '").addSourceCode(sFileName.trim()).addSourceCode("';\n");
			// Passes the automatic &sysrc from the filename statement to the %rcSet macro before
			// the DATA step begins.
			cgReq.addSourceCode("%rcSet(&sysrc);\n");
			  
			cgReq.addSourceCode("data _null_;\n");
			cgReq.indent();
			cgReq.addSectionComment(MSMQQWriterCodegen_GlobalDefinitions_notrans);
		
			cgReq.addSourceCode("length etls_queue  $ 200;\n");

			cgReq.addSourceCode("etls_queue = '").addSourceCode(model.getMessageQueue().getMessageQueueName().trim()).addSourceCode("';\n");

			// put out definitions of variables
			cgReq.addSectionComment(MSMQQWriterCodegen_DataType_notrans);
			buildDeclarations(cgReq,model);
			cgReq.addSourceCode("length etls_msg $ 200;\n");
			cgReq.addSourceCode("length etls_qid 8;\n");
			cgReq.addSourceCode("length etls_tid 8;\n");

			cgReq.addSourceCode("length etls_rc 8;\n\n");

			buildInit(cgReq);
			buildOpen(cgReq, "DELIVERY", "", model);

			if (model.isQueuePropertiesTurnedOn()) {
				buildVerifyQueueProperties(cgReq, model);
			}

			cgReq.addSectionComment(MSMQQWriterCodegen_SendAttachment_notrans);
			cgReq.addSourceCode("length etls_alist $ 80;\n");
			// Describes the attachment as external binary data read through fileref etls_fr.
			cgReq.addSourceCode("etls_alist = 'external_bin, fileref, etls_fr';\n");

			cgReq.addSectionComment(MSMQQWriterCodegen_LetStatements_notrans);
			List parameterList =  new ArrayList();
			buildMacroValues(model, parameterList, cgReq);
			cgReq.addSourceCode("\n");

			// The file path adds neither a transaction nor a map, so its buffers contain only the
			// option attributes followed by ATTACHLIST.
			m_attribVal = new SASCodeGeneration();
			m_attrib = new SASCodeGeneration();

			buildAttributeList(parameterList, false, m_attrib, m_attribVal);
			m_attrib.addSourceCode("ATTACHLIST");

			// send message
			cgReq.addSectionComment(MSMQQWriterCodegen_SendFile_notrans);	
			cgReq.addSourceCode("call sendmessage( etls_qid, etls_rc,\n");
			cgReq.indent();
			cgReq.addSourceCode("'").addSourceCode(m_attrib.getSource()).addSourceCode("',\n");
			// etls_alist is appended straight after the value buffer, supplying the value that
			// matches ATTACHLIST.
			cgReq.addSourceCode(m_attribVal.getSource()).addSourceCode("etls_alist);\n");
			cgReq.unIndent();
			BuildErrorHandling(cgReq, MSMQQWriterCodegen_SendFailed_notrans, "send message");
			cgReq.addSourceCode("\n");
			// With no transaction to commit, the queue is terminated right after the error
			// handling.
			buildTerm(cgReq, model.isDebug());

			// close off data step.
			cgReq.unIndent().addSourceCode("run;\n");
		
		}
	

}
