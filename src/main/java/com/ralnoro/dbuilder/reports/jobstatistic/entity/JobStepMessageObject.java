package com.ralnoro.dbuilder.reports.jobstatistic.entity;

/**
 * One error or warning of a job step: a row of the message table (RECORDSID, MESGTYPE, MESSAGE).
 */
public class JobStepMessageObject {

	/** RECORDSID, the step row the message belongs to */
	private int recordSid;
	/** MESGTYPE, "error" or "warning" */
	private String msgType;
	/** MESSAGE */
	private String message;

	public int getRecordSid() {
		return recordSid;
	}
	public void setRecordSid(int recordSid) {
		this.recordSid = recordSid;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
