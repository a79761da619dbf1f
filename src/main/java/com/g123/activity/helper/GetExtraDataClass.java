/*
 * Holds nine strings and a list of splash images, each behind a plain getter and setter that store
 * whatever they are given, null included. HandleClickEventsForMenu reads the help URL from entry 0
 * of CommonHelper.arrlistgetExtra to open the FAQ page. Any exception there, such as from an empty
 * list, is caught, and the menu tap then does nothing.
 */
package com.g123.activity.helper;

import java.util.ArrayList;

/**
 * The get_extras answer: page URLs, settings and the splash images. Every string starts empty and the
 * image list starts as an empty list.
 */
public class GetExtraDataClass {

	/**
	 * Read by the side menu's FAQ entry; if it is left empty, WebViewActivity is still started,
	 * with an empty LOAD_URL.
	 */
	String helpurl = "";
	String contacturl = "";
	String terms = "";
	String about = "";
	String background_image = "";
	String admob = "";
	String google_analytics = "";
	String privacyurl = "";
	String copyrighturl = "";
	/**
	 * Starts empty rather than null, so loops over the splash images run zero times until a list
	 * is set.
	 */
	ArrayList<SplashImageDataClass> arrayList = new ArrayList<SplashImageDataClass>();

	public String getHelpurl() {
		return helpurl;
	}

	public void setHelpurl(String helpurl) {
		this.helpurl = helpurl;
	}

	public String getContacturl() {
		return contacturl;
	}

	public void setContacturl(String contacturl) {
		this.contacturl = contacturl;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getBackground_image() {
		return background_image;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	public String getAdmob() {
		return admob;
	}

	public void setAdmob(String admob) {
		this.admob = admob;
	}

	public String getGoogle_analytics() {
		return google_analytics;
	}

	public void setGoogle_analytics(String google_analytics) {
		this.google_analytics = google_analytics;
	}

	public String getPrivacyurl() {
		return privacyurl;
	}

	public void setPrivacyurl(String privacyurl) {
		this.privacyurl = privacyurl;
	}

	public String getCopyrighturl() {
		return copyrighturl;
	}

	public void setCopyrighturl(String copyrighturl) {
		this.copyrighturl = copyrighturl;
	}

	public ArrayList<SplashImageDataClass> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<SplashImageDataClass> arrayList) {
		this.arrayList = arrayList;
	}
}
