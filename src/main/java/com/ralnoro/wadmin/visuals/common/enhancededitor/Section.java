package com.ralnoro.wadmin.visuals.common.enhancededitor;

import java.util.List;

/** A foldable part of the document: its lines, offsets, nesting level and the sections inside it. */
public class Section {
	public int id;
	public int classfication;
	public int startLine;
	public int endLine;
	public int startIndex;
	public int endIndex;
	public boolean isCollapse;
	public List<Section> subSection;
}
