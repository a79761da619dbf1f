/*
 * Groups a subcategory's text and id with its card list. The strings start empty and the list
 * starts as a new ArrayList. The list setter stores the caller's list object itself, so later
 * changes to that list show up here.
 */
package com.g123.activity.helper;

import java.util.ArrayList;

public class SubcategoriesDataClass {

	String subcategorytext = "";
	String subcategoryid = "";
	ArrayList<CardsDataClass> arrayListCardDataClass = new ArrayList<CardsDataClass>();

	public ArrayList<CardsDataClass> getArrayListCardDataClass() {
		return arrayListCardDataClass;
	}

	public void setArrayListCardDataClass(
			ArrayList<CardsDataClass> arrayListCardDataClass) {
		this.arrayListCardDataClass = arrayListCardDataClass;
	}

	public String getSubcategorytext() {
		return subcategorytext;
	}

	public void setSubcategorytext(String subcategorytext) {
		this.subcategorytext = subcategorytext;
	}

	public String getSubcategoryid() {
		return subcategoryid;
	}

	public void setSubcategoryid(String subcategoryid) {
		this.subcategoryid = subcategoryid;
	}

}
