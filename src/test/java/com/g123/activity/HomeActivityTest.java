package com.g123.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.host.AppRun;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static List<String> texts(ViewGroup rows, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString().trim());
        }
        return out;
    }

    private static View row(ViewGroup rows, String name) {
        return rows.getChildAt(texts(rows, R.id.txt_category_name).indexOf(name));
    }

    private static void opens(Class<?> screen, String categoryId, String name) {
        Intent next = AppRun.nextStarted(1000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(categoryId, next.getStringExtra("CategoryId"));
        assertEquals(name, next.getStringExtra("CATEGORY_NAME"));
        AppRun.settle(600); // a category tap counts once per half second
    }

    @Test
    public void panelsFromTheCatalogueCollapseExpandAndOpenTheirCards() {
        AppRun.server();
        SplashScreenActivityTest.checkIn();
        SplashScreenActivityTest.launch();
        GreetingsTabActivity tabs = AppRun.launch(AppRun.nextStarted(15000));
        HomeActivity home = (HomeActivity) tabs.getLocalActivityManager().getActivity("Home");
        CommonHelper.categoryClick = true;

        ViewGroup mantle = home.findViewById(R.id.ll_mantle_occasions);
        assertEquals("[Birthday Ecards, Anniversary Ecards, Thank You Ecards]", texts(mantle, R.id.mantle_title).toString());
        ViewGroup occasions = home.findViewById(R.id.ll_dynamic_for_Event_occation);
        assertEquals("[Birthday, Thank You, Get Well, Anniversary, View More Occasions]",
                texts(occasions, R.id.txt_category_name).toString());
        ViewGroup holidays = home.findViewById(R.id.ll_dynamic_for_Event_holiday);
        List<String> names = texts(holidays, R.id.txt_category_name);
        List<String> dates = texts(holidays, R.id.txt_edate);
        assertEquals("View More Events", names.get(4));
        TreeMap<String, String> dated = new TreeMap<>();
        for (int i = 0; i < 4; i++) {
            dated.put(names.get(i), dates.get(i).replace('\n', ' '));
        }
        assertEquals("{Christmas=Dec 25, Halloween=Oct 31, New Year=Jan 1, Valentine's Day=Feb 14}", dated.toString());

        home.findViewById(R.id.relativeLayout1).performClick();
        AppRun.settle(() -> occasions.getChildCount() == 0, 2000);
        assertEquals(0, occasions.getChildCount());
        home.findViewById(R.id.relativeLayout1).performClick();
        row(occasions, "View More Occasions").performClick();
        assertEquals("[Birthday, Thank You, Get Well, Anniversary, Congratulations, Friendship]",
                texts(occasions, R.id.txt_category_name).toString());

        row(occasions, "Anniversary").performClick();
        opens(CardSubcategoriesActivity.class, "104", "Anniversary");
        mantle.getChildAt(2).performClick();
        opens(CardSubcategoriesActivity.class, "102", "Thank You");
        row(holidays, "Christmas").performClick();
        opens(CategoryActivityNew.class, "204", "Christmas");
    }
}
