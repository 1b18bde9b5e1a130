/*
 * One entry of an index list: it wraps any data object together with its section number and a flag
 * that marks the first entry of a section, both of which ListData sets.
 */
package com.dorritec.hrvv.entries;

/**
 * 首字母索引列表的每一个条目
 *
 */
public class ListItem {

	private boolean isFirstInSection = false;
	private Object data;
	private int sectionIndex = 0;
	
	public void setIsFirstInSection(boolean value) {
		isFirstInSection = value;
	}

	public boolean isFirstInSection() {
		return isFirstInSection;
	}

	public void setData(Object value) {
		data = value;
	}

	public Object getData() {
		return data;
	}
	
	public void setSectionIndex(int value) {
		sectionIndex = value;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}
}
