/*
 * Builds a list split into sections by index title. addData appends items in order and starts a
 * new section each time the title differs from the previous one. Items must therefore arrive
 * grouped by title, because a title that comes back later opens another section and is listed
 * twice in indexTitles.
 */
package com.dorritec.hrvv.entries;

import java.util.ArrayList;
import java.util.List;

public class ListData {
	private List<ListItem> items = new ArrayList<ListItem>();
	
	private List<String> indexTitles = new ArrayList<String>();

	private String lastIndexTitle = "";
	private int sectionIndex = -1;
	
	public void addData(String indexTitle, Object value) {
		// A null title counts as empty, which equals the initial lastIndexTitle, so leading empty
		// titles open no section and keep sectionIndex -1.
		if (indexTitle == null) {
			indexTitle = "";
		}
		
		ListItem item = new ListItem();
		item.setData(value);
		
		if (!indexTitle.equals(lastIndexTitle)) {
			sectionIndex += 1;
			indexTitles.add(indexTitle);
			lastIndexTitle = indexTitle;
			item.setIsFirstInSection(true);
		}
		
		item.setSectionIndex(sectionIndex);
		items.add(item);
	}
	
	public List<String> getIndexTitles() {
		return indexTitles;
	}
	public String[] getIndexTitlesArray(){
		String[]s = new String[indexTitles.size()];
		int i = 0;
		for(String str: indexTitles){
			s[i++] = str;
		}
		return s;
	}
		
	public List<ListItem> getItems() {
		return items;
	}

	public void clear() {
		items.clear();
		indexTitles.clear();
		lastIndexTitle = "";
		sectionIndex = -1;
	}

	public int count() {
		return items.size();
	}
	
	public ListItem itemAtIndex(int index) {
		return items.get(index);
	}
	
	// 根据section index找到ListItem的index
	public int getIndexPosition(String indexTitle){
		int index = indexTitles.indexOf(indexTitle);
		if(index != -1){
			int i = 0;
			for (ListItem item : items) {
				if(item.getSectionIndex() == index){
					return i;
				}
				i++;
			}
		}
		return 0; // 找不到返回0.
	}
}
