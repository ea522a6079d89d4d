package com.ixvetor.rookie.app.selcity;

/**
 * A city and its group: "热门城市", an upper-case pinyin letter or "#".
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSortLetters() {
		return sortLetters;
	}
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
