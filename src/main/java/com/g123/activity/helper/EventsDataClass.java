/*
 * Holds five strings and one card list, each with a plain getter and setter. The getter returns
 * the stored list itself, so cards added through it change this object. setArrayList replaces the
 * whole list and may store null, after which the getter returns null.
 */
package com.g123.activity.helper;

import java.util.ArrayList;

/**
 * One upcoming event of get_latest_events with its cards. Every string starts empty and the card list
 * starts as an empty list.
 */
public class EventsDataClass {

	String senddatestart = "";
	String eventid = "";
	String eventtitle = "";
	String eventwodate = "";
	String senddateend = "";
	/**
	 * Starts non-null, so callers can add cards without setting a list first.
	 */
	ArrayList<ThanksCardDataClass> arrayList = new ArrayList<ThanksCardDataClass>();

	public String getSenddatestart() {
		return senddatestart;
	}

	public void setSenddatestart(String senddatestart) {
		this.senddatestart = senddatestart;
	}

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getEventtitle() {
		return eventtitle;
	}

	public void setEventtitle(String eventtitle) {
		this.eventtitle = eventtitle;
	}

	public String getEventwodate() {
		return eventwodate;
	}

	public void setEventwodate(String eventwodate) {
		this.eventwodate = eventwodate;
	}

	public String getSenddateend() {
		return senddateend;
	}

	public void setSenddateend(String senddateend) {
		this.senddateend = senddateend;
	}

	public ArrayList<ThanksCardDataClass> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<ThanksCardDataClass> arrayList) {
		this.arrayList = arrayList;
	}
}
