/*
 * Holds two lists, each with a getter that returns the stored list itself and a setter that
 * replaces it. HandlingClickEvents takes entry 0 of the CommonHelper list and indexes these lists
 * by the tapped position. That position must therefore point at the same entry the panel showed.
 */
package com.g123.activity.helper;

import java.util.ArrayList;

/**
 * The two group lists of get_categories: everyday occasions and events/holidays. Both start empty.
 */
public class GetCategoriesDataClass {

	ArrayList<EverydayOccasionDataclass> arrayListEverydayOccasionDataclass = new ArrayList<EverydayOccasionDataclass>();
	ArrayList<EventAndHolyDay> arrayListEventAndHolyDays = new ArrayList<EventAndHolyDay>();

	public ArrayList<EverydayOccasionDataclass> getArrayListEverydayOccasionDataclass() {
		return arrayListEverydayOccasionDataclass;
	}

	public void setArrayListEverydayOccasionDataclass(ArrayList<EverydayOccasionDataclass> arrayListEverydayOccasionDataclass) {
		this.arrayListEverydayOccasionDataclass = arrayListEverydayOccasionDataclass;
	}

	public ArrayList<EventAndHolyDay> getArrayListEventAndHolyDays() {
		return arrayListEventAndHolyDays;
	}

	public void setArrayListEventAndHolyDays(ArrayList<EventAndHolyDay> arrayListEventAndHolyDays) {
		this.arrayListEventAndHolyDays = arrayListEventAndHolyDays;
	}
}
