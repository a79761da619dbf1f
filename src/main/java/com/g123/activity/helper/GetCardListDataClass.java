/*
 * Holds one page's strings and its list of subcategories, each behind a plain getter and setter.
 * The page number and the total page count are strings, so code that pages through results must
 * parse them. An unset value is the empty string, not zero.
 */
package com.g123.activity.helper;

import java.util.ArrayList;

/**
 * One page of get_card_list: paging, share payload and the subcategories with their cards. Every string
 * starts empty and the subcategory list starts as an empty list.
 */
public class GetCardListDataClass {

	String pagenumber = "";
	String displaytitle = "";
	String shareurl = "";
	String shareText = "";
	String totalpagecount = "";
	String shareimgurl = "";
	/**
	 * Starts as an empty list, so a page without subcategories is looped over zero times. The
	 * getter returns this very list, so additions made through it stick. The setter may replace it
	 * with null.
	 */
	ArrayList<SubcategoriesDataClass> arrayListSubcategoriesDataClass = new ArrayList<SubcategoriesDataClass>();

	public String getPagenumber() {
		return pagenumber;
	}

	public void setPagenumber(String pagenumber) {
		this.pagenumber = pagenumber;
	}

	public String getDisplaytitle() {
		return displaytitle;
	}

	public void setDisplaytitle(String displaytitle) {
		this.displaytitle = displaytitle;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getTotalpagecount() {
		return totalpagecount;
	}

	public void setTotalpagecount(String totalpagecount) {
		this.totalpagecount = totalpagecount;
	}

	public String getShareimgurl() {
		return shareimgurl;
	}

	public void setShareimgurl(String shareimgurl) {
		this.shareimgurl = shareimgurl;
	}

	public ArrayList<SubcategoriesDataClass> getArrayListSubcategoriesDataClass() {
		return arrayListSubcategoriesDataClass;
	}

	public void setArrayListSubcategoriesDataClass(ArrayList<SubcategoriesDataClass> arrayListSubcategoriesDataClass) {
		this.arrayListSubcategoriesDataClass = arrayListSubcategoriesDataClass;
	}
}
