package com.g123.activity.helper;

/**
 * The answer to sending a card (thank): the sent card's URL and share payload, or an error with its
 * message. Every field starts as an empty string.
 */
public class GetCardSendDetailsDataClass {

	String cardurl = "";
	String shareurl = "";
	String sharetext = "";
	String shareimgurl = "";
	String error = "";
	String display_message = "";

	public String getCardurl() {
		return cardurl;
	}

	public void setCardurl(String cardurl) {
		this.cardurl = cardurl;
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

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getDisplay_message() {
		return display_message;
	}

	public void setDisplay_message(String display_message) {
		this.display_message = display_message;
	}
}
