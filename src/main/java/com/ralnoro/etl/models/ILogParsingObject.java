package com.ralnoro.etl.models;

import java.util.List;

/**
 * A model object that wants lines of its run log: the log parser also collects messages holding
 * one of its tags and hands each such line back to it.
 */
public interface ILogParsingObject extends IObject {

	/** The tags to look for in the log, in addition to the default ones; null for none. */
	List<String> getTags();

	/** Receives a log message that holds one of this object's tags. */
	void addMatchingTagLine(String line);
}
