/*
 * Holds eleven string fields for one card, each behind a plain getter and setter with no parsing
 * or validation. The send-date start and end, the country and the category name are kept as text
 * exactly as set, so any date comparison or lookup must parse them elsewhere. A setter given null
 * stores null in place of the empty-string default.
 */
package com.g123.activity.helper;

/**
 * One card of get_card_details. Every field starts as an empty string.
 */
public class GetCardDetailsDataClass {

	/**
	 * Stays an empty string until set, so an unset card cannot be told apart from one whose id is
	 * empty.
	 */
	String cardid = "";
	String cardtitle = "";
	String cardmoviepreviewurl = "";
	String cardlargeimage = "";
	String shareurl = "";
	String sharetext = "";
	String shareimgurl = "";
	/**
	 * Text only; nothing here checks that it comes before senddateend.
	 */
	String senddatestart = "";
	String senddateend = "";
	String country = "";
	String categoryname = "";

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

	public String getCardtitle() {
		return cardtitle;
	}

	public void setCardtitle(String cardtitle) {
		this.cardtitle = cardtitle;
	}

	public String getCardmoviepreviewurl() {
		return cardmoviepreviewurl;
	}

	public void setCardmoviepreviewurl(String cardmoviepreviewurl) {
		this.cardmoviepreviewurl = cardmoviepreviewurl;
	}

	public String getCardlargeimage() {
		return cardlargeimage;
	}

	public void setCardlargeimage(String cardlargeimage) {
		this.cardlargeimage = cardlargeimage;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getSharetext() {
		return sharetext;
	}

	public void setSharetext(String sharetext) {
		this.sharetext = sharetext;
	}

	public String getShareimgurl() {
		return shareimgurl;
	}

	public void setShareimgurl(String shareimgurl) {
		this.shareimgurl = shareimgurl;
	}

	public String getSenddatestart() {
		return senddatestart;
	}

	public void setSenddatestart(String senddatestart) {
		this.senddatestart = senddatestart;
	}

	public String getSenddateend() {
		return senddateend;
	}

	public void setSenddateend(String senddateend) {
		this.senddateend = senddateend;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}
}
