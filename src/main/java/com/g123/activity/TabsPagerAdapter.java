/*
 * Supplies one CardShowFragment per subcategory to a pager that can rebuild fragments from saved
 * state. Each fragment's arguments carry the subcategory name, its id, an optional search flag and
 * the total subcategory count.
 */
package com.g123.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<HashMap<String, String>> subcatlist = new ArrayList<HashMap<String, String>>();

    public TabsPagerAdapter(FragmentManager fm, HashMap<String, Object> hashMapfromIntent) {
        super(fm);
        // The map must hold a list of string maps under "subcategories". The cast is unchecked,
        // and a missing key leaves the field null, so getCount throws.
        subcatlist = (ArrayList<HashMap<String, String>>) hashMapfromIntent.get("subcategories");
    }

    @Override
    public Fragment getItem(int id) {

        Fragment fragment = new CardShowFragment();
        String subcatname = subcatlist.get(id).get("subcategorytext").toString();
        String subcatid = subcatlist.get(id).get("subcategoryid").toString();
        int no_of_subcat = subcatlist.size();
        Bundle b = new Bundle();
        b.putString("subcat_name", subcatname);
        b.putString("subcat_id", subcatid);
        if (subcatlist.get(id).containsKey("searchbycat")) {
            b.putString("searchbycat", subcatlist.get(id).get("searchbycat").toString());
        }
        // The count is passed as text; with three subcategories, every page receives "3".
        b.putString("no_of_subcat", no_of_subcat + "");
        fragment.setArguments(b);

        return fragment;

    }

    @Override
    public int getCount() {
        return subcatlist.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are 1-based: position 0 gives "OBJECT 1".
        return "OBJECT " + (position + 1);
    }

}
