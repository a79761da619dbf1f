package com.g123.activity.helper;

import java.util.ArrayList;

/**
 * The two group lists of get_categories: everyday occasions and events/holidays. Both start empty.
 */
public class GetCategoriesDataClass {

	ArrayList<EverydayOccasionDataclass> arrayListEverydayOccasionDataclass = new ArrayList<EverydayOccasionDataclass>();
	ArrayList<EventAndHolyDay> arrayListlEventAndHolyDays = new ArrayList<EventAndHolyDay>();

	public ArrayList<EverydayOccasionDataclass> getArrayListEverydayOccasionDataclass() {
		return arrayListEverydayOccasionDataclass;
	}

	public void setArrayListEverydayOccasionDataclass(ArrayList<EverydayOccasionDataclass> arrayListEverydayOccasionDataclass) {
		this.arrayListEverydayOccasionDataclass = arrayListEverydayOccasionDataclass;
	}

	public ArrayList<EventAndHolyDay> getArrayListlEventAndHolyDays() {
		return arrayListlEventAndHolyDays;
	}

	public void setArrayListlEventAndHolyDays(ArrayList<EventAndHolyDay> arrayListlEventAndHolyDays) {
		this.arrayListlEventAndHolyDays = arrayListlEventAndHolyDays;
	}
}
