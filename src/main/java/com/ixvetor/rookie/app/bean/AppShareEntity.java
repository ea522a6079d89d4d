/*
 * Data holder for share content: title, body text, image address and target link, all kept as
 * plain strings.
 */
package com.ixvetor.rookie.app.bean;

/**分享内容*/
public class AppShareEntity {
	private String share_title;
	private String share_content;
	private String share_images;
	private String share_url;

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getShare_images() {
		return share_images;
	}

	public void setShare_images(String share_images) {
		this.share_images = share_images;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
