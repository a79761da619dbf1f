/*
 * Plain holder of seven string fields, each with a getter and setter and no checks, so a setter
 * can store null and the getter then returns null. GetCategoriesDataClass keeps these objects in
 * its event list. HandlingClickEvents reads the category id and name from the tapped entry to open
 * CategoryActivityNew.
 */
package com.g123.activity.helper;

/**
 * One category of the "Events & Holidays" group, with its date. Every field starts as an empty string.
 */
public class EventAndHolyDay {

	String categoryid = "";
	String categoryname = "";
	/**
	 * Kept as text exactly as set; nothing here parses or checks it.
	 */
	String edate = "";
	String groupName = "";
	String sharepagetext = "";
	String sharepageurl = "";
	String shareImageUrl = "";

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public void setCategoryname(String categoryname) {
		this.categoryname = categoryname;
	}

	public String getEdate() {
		return edate;
	}

	public void setEdate(String edate) {
		this.edate = edate;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSharepagetext() {
		return sharepagetext;
	}

	public void setSharepagetext(String sharepagetext) {
		this.sharepagetext = sharepagetext;
	}

	public String getSharepageurl() {
		return sharepageurl;
	}

	public void setSharepageurl(String sharepageurl) {
		this.sharepageurl = sharepageurl;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public void setShareImageUrl(String shareImageUrl) {
		this.shareImageUrl = shareImageUrl;
	}
}
