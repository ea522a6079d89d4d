/*
 * Data holder for one product's detail: id, name, description, list and sale price, images, score,
 * stock, praise, score count and a show link, all kept as strings.
 */
package com.ixvetor.rookie.app.bean;

/**商品详情*/
public class FoodDetailEntity {
	private String id;
	private String name;
	private String content;
	/**
	 * Prices are stored as strings as received, so any arithmetic needs a conversion such as new
	 * BigDecimal(saleprice), the way AppContext handles coupon amounts.
	 */
	private String defaultprice;
	private String saleprice;
	private String images;
	private String score;
	private String stock;
	private String praise;
	private String scorenum;
	private String showurl;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDefaultprice(String defaultprice) {
		this.defaultprice = defaultprice;
	}

	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public void setScorenum(String scorenum) {
		this.scorenum = scorenum;
	}

	public String getShowurl() {
		return showurl;
	}

	public void setShowurl(String showurl) {
		this.showurl = showurl;
	}
}
