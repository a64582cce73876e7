package com.ralnoro.dbuilder.reports.jobstatistic;

/**
 * Iterates over parsed results; call hasNext before each getNext.
 */
public interface ParsingInterface {
	
	/**
	 * Returns whether or not there are more parsed results in this parse
	 * @return boolean true iff there are more things to be parsed
	 */
	public boolean hasNext();

	/**
	 * Gets the next parsed object in this parse
	 * @return Object the next parsed object
	 */
	public Object getNext();
}
