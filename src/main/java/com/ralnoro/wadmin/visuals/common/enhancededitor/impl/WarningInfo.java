package com.ralnoro.wadmin.visuals.common.enhancededitor.impl;

/** A warning on the token starting at the given offset. */
public class WarningInfo extends AbstractParseInfo {
	public WarningInfo(int tokenID, int line) {
		super(tokenID, line);
	}

	public String getType() {
		return "Warning";
	}
}
