package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

/** An error on the token starting at the given offset. */
public class ErrorInfo extends AbstractParseInfo {
	public ErrorInfo(int tokenID, int line) {
		super(tokenID, line);
	}

	public String getType() {
		return "Error";
	}
}
