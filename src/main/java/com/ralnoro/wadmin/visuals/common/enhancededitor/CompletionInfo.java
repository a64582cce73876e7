package com.ralnoro.wadmin.visuals.common.enhancededitor;

/** One entry of the completion list: the code it inserts. */
public class CompletionInfo {
	public String code;

	public CompletionInfo(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
