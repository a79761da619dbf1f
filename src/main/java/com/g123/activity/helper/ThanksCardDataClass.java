/*
 * Holds a card's preview icon URL, title, description and id as mutable strings, each starting
 * empty so unset fields read as empty rather than null.
 */
package com.g123.activity.helper;

public class ThanksCardDataClass {

	String cardpreviewiconurl = "", cardtitle = "", carddesc = "", cardid = "";

	public String getCardpreviewiconurl() {
		return cardpreviewiconurl;
	}

	public void setCardpreviewiconurl(String cardpreviewiconurl) {
		this.cardpreviewiconurl = cardpreviewiconurl;
	}

	public String getCardtitle() {
		return cardtitle;
	}

	public void setCardtitle(String cardtitle) {
		this.cardtitle = cardtitle;
	}

	public String getCarddesc() {
		return carddesc;
	}

	public void setCarddesc(String carddesc) {
		this.carddesc = carddesc;
	}

	public String getCardid() {
		return cardid;
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
	}

}
