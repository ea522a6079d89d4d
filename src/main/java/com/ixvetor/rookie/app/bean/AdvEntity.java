/*
 * Data holder for one home-page ad: title, text, image address and link. It is Serializable with a
 * fixed serialVersionUID, so it can be put in a Bundle or an Intent extra.
 */
package com.ixvetor.rookie.app.bean;

import java.io.Serializable;

/**首页广告(活动)*/
public class AdvEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String imagesurl;
	private String url;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContents(String content) {
		this.content = content;
	}

	public String getImagesurl() {
		return imagesurl;
	}

	public void setImagesurl(String imagesurl) {
		this.imagesurl = imagesurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
