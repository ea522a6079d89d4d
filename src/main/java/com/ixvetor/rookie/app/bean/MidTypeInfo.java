/*
 * Describes one tile of a home-page category grid: a title, a second title, a width, a height, an
 * image URL and a link URL, all stored as strings with plain getters and setters.
 */
package com.ixvetor.rookie.app.bean;

/**首页中部分类图块*/
public class MidTypeInfo {
	private String title;
	private String title_1;
	/**
	 * Width and height are kept as strings, so a caller that needs numbers must parse them.
	 */
	private String width;
	private String height;
	private String imageurl;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle_1(String title_1) {
		this.title_1 = title_1;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
