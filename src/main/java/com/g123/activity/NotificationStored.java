/*
 * Shows the stored notifications for today, yesterday and the day before, grouped under one
 * section header per day, with one row per event and one row per birthday or anniversary. onCreate
 * works out the three yyyy-MM-dd strings once, folds the tab bubble count into preferences and
 * calls init, which clears the list and rebuilds it from DBAdapter cursors. A broadcast carrying
 * NOTIFY_ACTIVITY_ACTION, the delete-all button and delete_all_record all rebuild the list through
 * init. A swipe on a row deletes its record and slides the row out. A tap marks the row as read,
 * both in the database and in the view, then opens a card, category or contact screen. Each row's
 * touch listener stores the touched row in clicked_view before the gesture callbacks run, and
 * those callbacks read it.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EverydayOccasionDataclass;
import com.g123.db.DBAdapter;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class NotificationStored extends Activity {
    LayoutInflater inflater;
    TextView header_txt;
    Button header_back, calendar, add_contact;
    LinearLayout container;
    /**
     * Built with the activity as context when the field is initialised; init, the delete-all
     * button and delete_all_record open it before each use and close it afterwards, so it is not
     * held open between calls.
     */
    DBAdapter db = new DBAdapter(this);
    /**
     * Set once in onCreate in yyyy-MM-dd form and passed to every count and list query; init and
     * the delete methods reuse them and do not recompute them.
     */
    String today = "", yesterday = "", day_befr_yestrday = "";
    private BroadcastReceiver broadcastReciver;
    /**
     * The same string is registered as the receiver's filter in onStart and checked in onReceive,
     * so a broadcast only reloads the list if it uses this action and carries an extras bundle.
     */
    public static final String NOTIFY_ACTIVITY_ACTION = "notify_activity";
    /**
     * Minimum horizontal distance, in pixels, between the start and end of a fling for it to count
     * as a swipe; with 10, a fling that moves 12 pixels deletes the row and one that moves 8 does
     * nothing.
     */
    float sensitivity = 10;
    /**
     * Running count of rows added by init; after every third row a hidden ad placeholder is added,
     * tagged with tagSet / 3.
     */
    int tagSet = 0;
    Animation anim;
    /**
     * Overwritten by a row's touch listener on every touch event before the event reaches that
     * row's gesture detector, so the tap handlers always restyle the row that was just touched.
     */
    public LinearLayout clicked_view;
    /**
     * Holds keys of the form rowid + "_event" or rowid + "_birth", loaded from the database in
     * init; a row whose key is present is drawn in normal weight, and any other row is drawn bold
     * as unread.
     */
    ArrayList<String> checked_noti = new ArrayList<String>();
    /**
     * Set from the "alarm_val" extra of the reload broadcast; the shown code only stores it.
     */
    public String bundlevalue = "no";
    SharedPreferences wPrefs;
    SharedPreferences.Editor editor;
    Button delete_all;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notificationstored_list);

        // Created here so that stopADRefreshTask, called from onPause, has a handler whose pending
        // amazonADrefresher posts it can remove.
        amazonADHandler = new Handler();
        wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = wPrefs.edit();
        add_contact = (Button) findViewById(R.id.add_contact);
        add_contact.setVisibility(View.INVISIBLE);
        calendar = (Button) findViewById(R.id.calender_view);
        calendar.setVisibility(View.INVISIBLE);

        delete_all = (Button) findViewById(R.id.delete_all);
        delete_all.setVisibility(View.VISIBLE);
        delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the stored notifications for the three days before asking, so pressing
                // the button on an empty list shows no dialog and does nothing.
                db.open();
                Cursor totEvent = db.getAllEventsNotis(today, yesterday, day_befr_yestrday);
                int tot_event = 0;
                while (totEvent.moveToNext()) {
                    // Each count cursor is read to its last row, and column 0 of that row is
                    // parsed as the count; a single row holding "4" gives 4, no rows leave 0, and
                    // non-numeric text throws NumberFormatException.
                    tot_event = Integer.parseInt(totEvent.getString(0));
                }
                Cursor totBday = db.getAllBdayAnnivNotis(today, yesterday, day_befr_yestrday);
                int tot_bdayAnniv = 0;
                while (totBday.moveToNext()) {
                    tot_bdayAnniv = Integer.parseInt(totBday.getString(0));
                }
                db.close();
                // For example, 2 events plus 3 birthdays or anniversaries gives 5, which is above
                // 0, so the confirmation dialog appears.
                int tot_event_birth = tot_event + tot_bdayAnniv;
                if (tot_event_birth > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NotificationStored.this,
                            AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Are you sure you want to remove all the notifications?");
                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion only happens after the user confirms; delete_all_record
                            // then rebuilds the list through init.
                            delete_all_record();
                        }
                    });
                    // A null listener means Cancel only dismisses the dialog.
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }

            }
        });

        header_back = (Button) findViewById(R.id.header_back);
        header_back.setVisibility(View.GONE);
        Button btn_edit = (Button) findViewById(R.id.edit_contacts);
        btn_edit.setVisibility(View.GONE);

        header_txt = (TextView) findViewById(R.id.header_txt);
        header_txt.setText("Notifications");

        container = (LinearLayout) findViewById(R.id.stored_notifctn_list);

        /* Get Date and calculate day */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The same Calendar is moved back one day twice, giving today, yesterday and the day
        // before in that order; Calendar.add carries the change across month and year boundaries.
        Calendar calendar = Calendar.getInstance();
        String formatedDate = sdf.format(calendar.getTime());
        today = formatedDate;

        calendar.add(Calendar.DATE, -1);
        formatedDate = sdf.format(calendar.getTime());
        yesterday = formatedDate;

        calendar.add(Calendar.DATE, -1);
        formatedDate = sdf.format(calendar.getTime());
        day_befr_yestrday = formatedDate;

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        anim = AnimationUtils.loadAnimation(this, R.anim.blink);
        anim.setFillAfter(true);

        df.setMaximumFractionDigits(2);

        // Child 4 of GreetingsTabActivity's tab widget must already exist with a bubblenoofbdays
        // view, or this lookup throws before the list is built.
        TextView bubbleNotyBtn = (TextView) GreetingsTabActivity.tabHost.getTabWidget().getChildAt(4)
                .findViewById(R.id.bubblenoofbdays);
        String tot_bdays_checked = wPrefs.getString("event_bubble_checked_no", "0");

        String noti_no = bubbleNotyBtn.getText().toString();
        bubbleNotyBtn.setText("0");
        bubbleNotyBtn.setVisibility(View.GONE);
        editor.putString("event_bubble_checked", "yes");
        // Adds the bubble's shown number to the stored total before the bubble is reset to "0" and
        // hidden; a stored "2" and a bubble of "3" store "5". Both strings must be integers, or
        // parseInt throws.
        int total_tab_bubble_no = Integer.parseInt(tot_bdays_checked)
                + Integer.parseInt(noti_no);
        String total_bdays_checked_txt = String.valueOf(total_tab_bubble_no);
        editor.putString("event_bubble_checked_no", total_bdays_checked_txt);
        // commit writes both keys synchronously, so the stored total is in place before init runs.
        editor.commit();

        // Must run after the three date strings and the inflater are set, because init queries
        // with the dates and inflates rows.
        init();
    }

    @Override
    public void onBackPressed() {
        // When this screen is hosted inside a parent activity such as a tab container, Back goes
        // to the parent so the container handles it instead of this child finishing on its own.
        if (getParent() == null) {
            super.onBackPressed();
        }
        else {
            getParent().onBackPressed();
        }
    }

    private Handler mHandler;
    private int mInterval = 15000;

    /**
     * Each run posts itself again after mInterval milliseconds, so mHandler must be non-null
     * before run is called, and the loop repeats until stopRepeatingTask removes the pending post.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    void updateStatus() {
        // Only changes the delay used the next time mStatusChecker posts itself; a post already
        // waiting keeps its old delay.
        mInterval = 7000;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 12-month status is only checked when the 3-month check returns false; this method
        // keeps neither result.
        boolean is3MonthPurchase = CommonHelper.return3MonthsPurchaseStatus(this);
        if (!is3MonthPurchase) {
            CommonHelper.return12MonthsPurchaseStatus(this);
        }

        FlurryAgent.logEvent("Notification Screen");
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopADRefreshTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session is started here and ended in onStop, so the two calls stay paired for
        // every visible period.
        FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
        // Reload the list when a notification broadcast arrives
        broadcastReciver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(NOTIFY_ACTIVITY_ACTION)) {
                    Bundle bun = intent.getExtras();
                    // getExtras is dereferenced directly, so a sender must attach at least one
                    // extra; "alarm_val" may be absent, which leaves bundlevalue null.
                    bundlevalue = bun.getString("alarm_val");
                    // init clears the container and rebuilds every section, so the reload also
                    // picks up rows added since the last build.
                    init();

                }
            }
        };

        IntentFilter broadcastFilter = new IntentFilter(NOTIFY_ACTIVITY_ACTION);
        registerReceiver(broadcastReciver, broadcastFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
        // Must match the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(broadcastReciver);
    }

    private Handler amazonADHandler;

    void stopADRefreshTask() {
        if (amazonADHandler != null) {
            amazonADHandler.removeCallbacks(amazonADrefresher);
        }
    }

    /**
     * Runs the same purchase-status check as onResume; stopADRefreshTask removes any pending post
     * of this runnable.
     */
    Runnable amazonADrefresher = new Runnable() {
        @Override
        public void run() {
            boolean is3MonthPurchase = CommonHelper.return3MonthsPurchaseStatus(NotificationStored.this);
            if (!is3MonthPurchase) {
                CommonHelper.return12MonthsPurchaseStatus(NotificationStored.this);
            }
        }
    };

    /**
     * ad_shown_count is set by init to the notification total divided by 3.
     */
    int total_ad_count = 0, ad_visible_count = 0, ad_shown_count = 0;
    DecimalFormat df = new DecimalFormat();
    int no_of_fb_ads_slab = 5;

    // Adds a hidden placeholder row for an ad slot
    public void Ad_List() {
        // The placeholder is inflated from the normal row layout but filled with no data and set
        // to GONE, so it takes no space in the list.
        View noti_view = inflater.inflate(R.layout.notification_stored_row, null);
        // Integer division numbers placeholders in order: the one after the 3rd row is tagged 1
        // and the one after the 6th row is tagged 2.
        noti_view.setTag(Integer.valueOf(tagSet / 3));
        noti_view.setVisibility(View.GONE);
        container.addView(noti_view);
    }

    /**
     * Builds one event row from the cursor's current position, which the caller has already
     * advanced; column 0 is the row id, 1 the category id, 2 the title and category name, 3 the
     * message, 5 a yyyy-MM-dd date and 6 an optional card number.
     */
    public void Stored_Event_Noti_List(Cursor cursor) {
        final View noti_view = inflater.inflate(R.layout.notification_stored_row, null);

        final LinearLayout noti_list_row = (LinearLayout) noti_view
                .findViewById(R.id.noti_list_row);
        ImageView icon = (ImageView) noti_view.findViewById(R.id.noti_icon);
        final TextView title = (TextView) noti_view.findViewById(R.id.noti_title);
        final TextView msg = (TextView) noti_view.findViewById(R.id.noti_msg);
        TextView date = (TextView) noti_view.findViewById(R.id.noti_date);
        final TextView wish_this_date = (TextView) noti_view.findViewById(R.id.event_date);
        final TextView more_text = (TextView) noti_view.findViewById(R.id.more_text);
        more_text.setText("Now");
        more_text.setTextColor(Color.parseColor("#163667"));
        date.setText("Wish");
        date.setTextColor(Color.parseColor("#163667"));
        more_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);

        ImageView img1 = (ImageView) noti_view.findViewById(R.id.imageView2);
        img1.setImageResource(R.drawable.arrow);

        icon.setBackgroundResource(R.drawable.calendar_row);
        // Title and message are parsed as HTML, so stored markup such as <b> is rendered instead
        // of shown as text.
        title.setText(Html.fromHtml(cursor.getString(2)));
        msg.setText(Html.fromHtml(cursor.getString(3)));
        msg.setTypeface(null, Typeface.BOLD);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat isFormat = new SimpleDateFormat("MMM dd");
        String occdWishDate = "";
        try {
            // Reformats the stored yyyy-MM-dd date as "MMM dd"; if parsing fails the stack trace
            // is printed and the date label stays empty.
            occdWishDate = isFormat.format(sdf.parse(cursor.getString(5)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Replacing the space with <br> stacks the month abbreviation above the day number in the
        // narrow date column.
        wish_this_date.setText(Html.fromHtml(occdWishDate.replace(" ", "<br>")));

        final String cat_id = cursor.getString(1);
        final String cat_name = cursor.getString(2);
        final int rowid = cursor.getInt(0);

        String tmp = cursor.getString(6);
        String cardNo;
        // A null card number becomes "", so the equals checks in the tap handler never run on
        // null.
        if (null == tmp) {
            cardNo = "";
        }
        else {
            cardNo = cursor.getString(6);
        }
        final String card_no = cardNo;

        String event_notiJSON = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("event_noti_click", "[]");
        // A row counts as read if its "_event" key came from the database or if the JSON array
        // saved under "event_noti_click" holds its row id.
        if (checked_noti.contains(rowid + "_event") || event_notiJSON.contains("\"" + rowid + "\"")) {
            title.setTypeface(null, Typeface.NORMAL);
            msg.setTypeface(null, Typeface.NORMAL);
            wish_this_date.setTypeface(null, Typeface.NORMAL);
        }
        else {
            title.setTypeface(null, Typeface.BOLD);
            msg.setTypeface(null, Typeface.BOLD);
            wish_this_date.setTypeface(null, Typeface.BOLD);
        }

        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {

                        // Only the x distance between the first and last touch is compared, so
                        // vertical flings and short horizontal ones return false and leave the row
                        // in place.
                        if (e1.getX() - e2.getX() > sensitivity) {

                            noti_list_row
                                    .startAnimation(outtoLeftAnimation(noti_view));
                            // The database record is deleted at once, while the view is only
                            // removed from the container when the 700 ms slide animation ends.
                            delete_Event_Notification(rowid);
                            return true;
                        }
                        else if (e2.getX() - e1.getX() > sensitivity) {
                            noti_list_row
                                    .startAnimation(outtoRightAnimation(noti_view));
                            delete_Event_Notification(rowid);
                            return true;
                        }
                        return false;

                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // On the first tap of a row whose id is not yet in the saved JSON array,
                        // the id is appended and saved, and the tab bubble is recounted.
                        SharedPreferences wPrefs1 = PreferenceManager
                                .getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor1 = wPrefs1.edit();
                        String event_notiJSON = wPrefs1.getString("event_noti_click",
                                "[]");
                        DBAdapter db = new DBAdapter(NotificationStored.this);
                        db.open();
                        if (!event_notiJSON.contains("\"" + rowid + "\"")) {
                            JSONArray event_bubcheck = null;
                            try {
                                event_bubcheck = new JSONArray(event_notiJSON);
                                event_bubcheck.put(rowid + "");
                                editor1.putString("event_noti_click", event_bubcheck.toString());
                                editor1.commit();

                                Calendar calendar = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String date = sdf.format(calendar.getTime());
                                String today = date;

                                calendar.add(Calendar.DATE, -1);
                                date = sdf.format(calendar.getTime());
                                String yesterday = date;

                                calendar.add(Calendar.DATE, -1);
                                date = sdf.format(calendar.getTime());
                                String daybeforeYesterday = date;

                                Cursor tot = db.getAllEventsNotis(today, yesterday,
                                        daybeforeYesterday);
                                int tot_no = 0;
                                while (tot.moveToNext()) {
                                    // The bubble shows the event total minus the number of tapped
                                    // ids in the array; 5 events and 2 tapped ids show 3, and a
                                    // result of 0 or less hides the bubble.
                                    tot_no = Integer.parseInt(tot.getString(0)) - event_bubcheck.length();
                                }

                                TextView bubbleNotyBtn = (TextView) GreetingsTabActivity.tabHost.getTabWidget()
                                        .getChildAt(4)
                                        .findViewById(R.id.bubblenoofbdays);
                                if (tot_no > 0) {
                                    bubbleNotyBtn.setVisibility(View.VISIBLE);
                                    bubbleNotyBtn.setText(tot_no + "");
                                }
                                else {
                                    bubbleNotyBtn.setVisibility(View.GONE);
                                    bubbleNotyBtn.setText(tot_no + "");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (!checked_noti.contains(rowid + "_event")) {
                            // Saves the read key so the next init draws this row in normal weight;
                            // checked_noti itself is not updated here, which is why the views
                            // below are restyled directly.
                            db.insertCheckedNotification(rowid + "_event");
                        }
                        db.close();

                        // Relies on the row layout's child structure: child 0 is a FrameLayout
                        // whose child 1 is the title, and child 1 is a LinearLayout holding the
                        // message and then the date; changing that layout makes these casts throw
                        // ClassCastException.
                        FrameLayout clicked_msg = (FrameLayout) clicked_view.getChildAt(0);
                        LinearLayout click_linear = (LinearLayout) clicked_view.getChildAt(1);
                        TextView clicked_title = (TextView) clicked_msg.getChildAt(1);
                        TextView clicked_msgTxt = (TextView) click_linear.getChildAt(0);
                        TextView wish_date = (TextView) click_linear.getChildAt(1);

                        clicked_title.setTypeface(null, Typeface.NORMAL);
                        clicked_msgTxt.setTypeface(null, Typeface.NORMAL);
                        wish_date.setTypeface(null, Typeface.NORMAL);

                        // A card number other than "", "null" or "0" opens the send screen for
                        // that card; any other value opens the category screen for the row's
                        // category with the listed extras.
                        if (!card_no.equals("") && !card_no.equals("null") && !card_no.equals("0")) {
                            Intent sendcard_intent = new Intent(NotificationStored.this,
                                    ViewAndSendActivity.class);
                            sendcard_intent.putExtra("cardId", card_no);
                            sendcard_intent.putExtra("Cat_name", cat_name);
                            startActivity(sendcard_intent);
                        }
                        else {
                            Intent intent = new Intent(NotificationStored.this,
                                    CategoryActivityNew.class);
                            intent.putExtra("CategoryId", cat_id);
                            intent.putExtra("URL",
                                    "https://www.cards.example/mobile_api/get_sub_categories?devicetype=android");
                            intent.putExtra("CATEGORY_NAME", cat_name);
                            intent.putExtra("SEARCH", false);
                            intent.putExtra("MENU_OPTION", false);
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing CategoryActivityNew to
                            // the front and clears the activities above it instead of stacking
                            // another copy.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        // SimpleOnGestureListener's default returns false, so the tap is reported
                        // as not consumed after the work above is done.
                        return super.onSingleTapConfirmed(e);
                    }

                });

        // Returning true consumes every touch event, starting with ACTION_DOWN, so the gesture
        // detector receives the whole sequence it needs to recognise a fling or a confirmed single
        // tap.
        noti_list_row.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clicked_view = (LinearLayout) view;
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        container.addView(noti_view);
    }

    public void init() {
        // The list is rebuilt from scratch on each call: the old views are removed, the counts are
        // read, and the three day sections are added in date order.
        container.removeAllViews();

        db.open();
        Cursor totEvent = db.getAllEventsNotis(today, yesterday, day_befr_yestrday);
        int tot_event = 0;
        while (totEvent.moveToNext()) {
            tot_event = Integer.parseInt(totEvent.getString(0));
        }

        Cursor totBday = db.getAllBdayAnnivNotis(today, yesterday, day_befr_yestrday);
        int tot_bdayAnniv = 0;
        while (totBday.moveToNext()) {
            tot_bdayAnniv = Integer.parseInt(totBday.getString(0));
        }
        int tot_event_birth = tot_event + tot_bdayAnniv;

        // Integer division means a total below 3 leaves ad_shown_count unchanged; a total of 7
        // sets it to 2 and runs the purchase-status check.
        if ((tot_event_birth / 3) >= 1) {
            ad_shown_count = tot_event_birth / 3;

            boolean is3MonthPurchase = CommonHelper.return3MonthsPurchaseStatus(this);
            if (!is3MonthPurchase) {
                CommonHelper.return12MonthsPurchaseStatus(this);
            }
        }

        if (tot_event_birth == 0) {
            TextView no_noti = new TextView(this);
            no_noti.setText("Currently there is no new notification.");
            no_noti.setTypeface(null, Typeface.BOLD);
            no_noti.setTextColor(Color.parseColor("#ffffff"));
            no_noti.setGravity(Gravity.CENTER);
            no_noti.setTextSize(TypedValue.COMPLEX_UNIT_PT, 13);
            // Casts the container's layout params to FrameLayout.LayoutParams, so the container
            // must sit inside a FrameLayout; vertical centering keeps the single empty-list
            // message in the middle of the screen.
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) container
                    .getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            container.addView(no_noti);
        }
        else {
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) container
                    .getLayoutParams();
            // When rows exist, gravity is reset so the sections start at the top instead of
            // staying centred from an earlier empty state.
            params.gravity = Gravity.NO_GRAVITY;

        }

        // Loads every read key saved by the tap handlers before any row is built, because both row
        // builders decide bold or normal weight from checked_noti.
        Cursor checkednoti = db.getCheckedNotification();
        while (checkednoti.moveToNext()) {
            checked_noti.add(checkednoti.getString(0));
        }

        // Look for Today Notifications
        Cursor eventNoti = db.getEventNotification(today);
        Cursor bdayAnnivNoti = db.getBdayAnnivNotification(today);
        // A day gets a header only when it has at least one event or at least one birthday or
        // anniversary, so empty days add nothing to the list.
        if (eventNoti.getCount() > 0 || bdayAnnivNoti.getCount() > 0) {
            Add_section_header("Today");
        }
        while (eventNoti.moveToNext()) {
            // tagSet is incremented before the row is added, and the count runs on across row
            // types and day sections; 2 events today followed by 1 birthday today puts a
            // placeholder after the birthday row.
            tagSet++;
            Stored_Event_Noti_List(eventNoti);
            if ((tagSet % 3) == 0) {
                Ad_List();
            }
        }
        while (bdayAnnivNoti.moveToNext()) {
            tagSet++;
            Stored_BdayAnnv_Noti_List(bdayAnnivNoti);
            if ((tagSet % 3) == 0) {
                Ad_List();
            }
        }

        // Look for Yesterday Notifications
        Cursor eventNoti1 = db.getEventNotification(yesterday);
        Cursor bdayAnnivNoti1 = db.getBdayAnnivNotification(yesterday);

        if (eventNoti1.getCount() > 0 || bdayAnnivNoti1.getCount() > 0) {
            Add_section_header("Yesterday");
        }
        while (eventNoti1.moveToNext()) {
            tagSet++;
            Stored_Event_Noti_List(eventNoti1);
            if ((tagSet % 3) == 0) {
                Ad_List();
            }
        }
        while (bdayAnnivNoti1.moveToNext()) {
            tagSet++;
            Stored_BdayAnnv_Noti_List(bdayAnnivNoti1);
            if ((tagSet % 3) == 0) {
                Ad_List();
            }

        }

        // Look for 2 days ago Notifications
        Cursor eventNoti2 = db.getEventNotification(day_befr_yestrday);
        Cursor bdayAnnivNoti2 = db.getBdayAnnivNotification(day_befr_yestrday);
        if (eventNoti2.getCount() > 0 || bdayAnnivNoti2.getCount() > 0) {
            Add_section_header("2 Days ago");
        }
        while (eventNoti2.moveToNext()) {
            tagSet++;
            Stored_Event_Noti_List(eventNoti2);
            if ((tagSet % 3) == 0) {
                Ad_List();
            }
        }
        while (bdayAnnivNoti2.moveToNext()) {
            tagSet++;
            Stored_BdayAnnv_Noti_List(bdayAnnivNoti2);
            if ((tagSet % 3) == 0) {
                Ad_List();
            }
        }

        db.close();
        // Each cursor has been read to its end by its loop, so all six can be closed here
        // together.
        eventNoti.close();
        bdayAnnivNoti.close();
        eventNoti1.close();
        bdayAnnivNoti1.close();
        eventNoti2.close();
        bdayAnnivNoti2.close();
    }

    /**
     * Has no body; calling it does nothing.
     */
    public void show_dfp_ad() {
    }

    /**
     * Top margin and padding are raw pixel values, while the text size is given in points, so the
     * header text scales with screen density.
     */
    public void Add_section_header(String head_name) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 0);

        TextView head_txt = new TextView(this);
        head_txt.setLayoutParams(lp);
        head_txt.setText(head_name);
        head_txt.setBackgroundColor(Color.parseColor("#00154E"));
        head_txt.setPadding(10, 15, 0, 15);
        head_txt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6);
        head_txt.setTextColor(Color.parseColor("#FFFFFF"));
        head_txt.setTypeface(Typeface.DEFAULT_BOLD);
        head_txt.setGravity(Gravity.CENTER);
        container.addView(head_txt);

    }

    /**
     * Uses its own adapter instance, so the field db is not opened or closed by a swipe. After
     * deleting, it recounts all three days; only when the total is 0 does it clear the list and
     * show the empty message, otherwise it leaves the views for the slide animation to remove.
     */
    public void delete_Event_Notification(int rowid) {
        DBAdapter db1 = new DBAdapter(this);
        db1.open();
        db1.deleteEventNotification(rowid);

        Cursor totEvent = db1.getAllEventsNotis(today, yesterday, day_befr_yestrday);
        int tot_event = 0;
        while (totEvent.moveToNext()) {
            tot_event = Integer.parseInt(totEvent.getString(0));
        }

        Cursor totBday = db1.getAllBdayAnnivNotis(today, yesterday, day_befr_yestrday);
        int tot_bdayAnniv = 0;
        while (totBday.moveToNext()) {
            tot_bdayAnniv = Integer.parseInt(totBday.getString(0));
        }

        int tot_event_birth = tot_event + tot_bdayAnniv;

        if (tot_event_birth == 0) {
            container.removeAllViews();
            TextView no_noti = new TextView(this);
            no_noti.setText("Currently there is no new notification.");
            no_noti.setTypeface(null, Typeface.BOLD);
            no_noti.setTextColor(Color.parseColor("#ffffff"));
            no_noti.setGravity(Gravity.CENTER);
            no_noti.setTextSize(TypedValue.COMPLEX_UNIT_PT, 13);
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) container
                    .getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            container.addView(no_noti);
        }
        db1.close();
    }

    /**
     * Same flow as delete_Event_Notification, but deletes from the birthday and anniversary
     * records before recounting both kinds.
     */
    public void delete_BdayAnniv_Notification(int rowid) {
        DBAdapter db1 = new DBAdapter(this);
        db1.open();
        db1.deleteBdayAnnivNotification(rowid);

        Cursor totEvent = db1.getAllEventsNotis(today, yesterday, day_befr_yestrday);
        int tot_event = 0;
        while (totEvent.moveToNext()) {
            tot_event = Integer.parseInt(totEvent.getString(0));
        }

        Cursor totBday = db1.getAllBdayAnnivNotis(today, yesterday, day_befr_yestrday);
        int tot_bdayAnniv = 0;
        while (totBday.moveToNext()) {
            tot_bdayAnniv = Integer.parseInt(totBday.getString(0));
        }

        int tot_event_birth = tot_event + tot_bdayAnniv;

        if (tot_event_birth == 0) {
            container.removeAllViews();
            TextView no_noti = new TextView(this);
            no_noti.setText("Currently there is no new notification.");
            no_noti.setTypeface(null, Typeface.BOLD);
            no_noti.setTextColor(Color.parseColor("#ffffff"));
            no_noti.setGravity(Gravity.CENTER);
            no_noti.setTextSize(TypedValue.COMPLEX_UNIT_PT, 13);
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) container
                    .getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            container.addView(no_noti);
        }
        db1.close();
    }

    /**
     * Slides the row from its place to one full parent width to the left over 700 ms with
     * acceleration; when it ends, the whole inflated row view passed in is removed from the
     * container, not just the inner row that was animated.
     */
    private Animation outtoLeftAnimation(final View notiview) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        a.setDuration(700);
        a.setInterpolator(new AccelerateInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation a) {
                container.removeView(notiview);
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationStart(Animation a) {
            }
        });
        return a;
    }

    /**
     * Mirror of outtoLeftAnimation, moving to one parent width to the right before removing the
     * same inflated row.
     */
    private Animation outtoRightAnimation(final View notiview) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        a.setDuration(700);
        a.setInterpolator(new AccelerateInterpolator());
        a.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation a) {
                container.removeView(notiview);
            }

            public void onAnimationRepeat(Animation a) {
            }

            public void onAnimationStart(Animation a) {
            }
        });
        return a;
    }

    /**
     * Builds one birthday or anniversary row from the cursor's current position: column 0 is the
     * row id, 1 the contact id, 2 the type, where "birth_" means birthday and any other value
     * anniversary, 3 the title, 4 the message and 5 the occasion date.
     */
    public void Stored_BdayAnnv_Noti_List(Cursor cursor) {

        final View noti_view = inflater.inflate(R.layout.notification_stored_row, null);
        final LinearLayout noti_list_row = (LinearLayout) noti_view
                .findViewById(R.id.noti_list_row);
        ImageView icon = (ImageView) noti_view.findViewById(R.id.noti_icon);
        final TextView title = (TextView) noti_view.findViewById(R.id.noti_title);
        final TextView msg = (TextView) noti_view.findViewById(R.id.noti_msg);
        TextView date = (TextView) noti_view.findViewById(R.id.noti_date);
        final TextView wish_this_date = (TextView) noti_view.findViewById(R.id.event_date);

        final TextView more_text = (TextView) noti_view.findViewById(R.id.more_text);
        more_text.setText("Now");
        more_text.setTextColor(Color.parseColor("#163667"));
        date.setText("Wish");
        date.setTextColor(Color.parseColor("#163667"));
        more_text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);

        ImageView img1 = (ImageView) noti_view.findViewById(R.id.imageView2);
        img1.setImageResource(R.drawable.arrow);

        if (cursor.getString(2).equals("birth_")) {
            icon.setBackgroundResource(R.drawable.bday_unselect);
        }
        else {
            icon.setBackgroundResource(R.drawable.anniv_unselect);
        }

        String occasion_date = cursor.getString(5);

        // Only occasions dated today blink; this is a plain string comparison with today, so
        // column 5 must use the same yyyy-MM-dd form.
        if (occasion_date.equals(today)) {
            icon.startAnimation(anim);
        }
        else {
            icon.setAnimation(null);
        }
        title.setText(Html.fromHtml(cursor.getString(3)));
        msg.setText(Html.fromHtml(cursor.getString(4)));

        final String cat_id = cursor.getString(2);
        final String contactid = cursor.getString(1);
        final int rowid = cursor.getInt(0);

        // Birthdays and anniversaries both use the "_birth" suffix, and only checked_noti is
        // consulted, not the shared preferences used for events.
        if (checked_noti.contains(rowid + "_birth")) {
            title.setTypeface(null, Typeface.NORMAL);
            msg.setTypeface(null, Typeface.NORMAL);
            wish_this_date.setTypeface(null, Typeface.NORMAL);
        }
        else {
            title.setTypeface(null, Typeface.BOLD);
            msg.setTypeface(null, Typeface.BOLD);
            wish_this_date.setTypeface(null, Typeface.BOLD);
        }

        final GestureDetector gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                            float velocityY) {

                        if (e1.getX() - e2.getX() > sensitivity) {
                            noti_list_row
                                    .startAnimation(outtoLeftAnimation(noti_view));
                            delete_BdayAnniv_Notification(rowid);
                            return true;
                        }
                        else if (e2.getX() - e1.getX() > sensitivity) {
                            noti_list_row
                                    .startAnimation(outtoRightAnimation(noti_view));
                            delete_BdayAnniv_Notification(rowid);
                            return true;
                        }
                        return false;

                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        final String type;
                        final int indices;
                        // type is both the contact column that holds the date and the word shown
                        // in the text; indices picks entry 0 for birthdays or 3 for anniversaries
                        // from the first category's everyday occasions.
                        if (cat_id.equals("birth_")) {
                            type = "birthday";
                            indices = 0;
                        }
                        else {
                            type = "anniversary";
                            indices = 3;
                        }
                        final Context context = NotificationStored.this;
                        DBAdapter db = new DBAdapter(context);
                        db.open();

                        try {
                            // Each matching contact row builds a value map and starts the details
                            // screen; any exception in this block is swallowed by the empty catch,
                            // so a failure means no screen opens, and finally always closes the
                            // adapter.
                            Cursor cursor_Values = db.getSingleContacts(cat_id, contactid);
                            while (cursor_Values.moveToNext()) {
                                final HashMap<String, Object> bdayvalue = new HashMap<String, Object>();
                                final String msg, suffix, remain_days;
                                String fb_id = cursor_Values.getString(cursor_Values
                                        .getColumnIndex("fb_id"));

                                bdayvalue.put("FB_ID", fb_id);
                                String picture_url = cursor_Values.getString(cursor_Values
                                        .getColumnIndex("fbImageUrl"));
                                bdayvalue.put("picture_url", picture_url);
                                String fullname = cursor_Values.getString(cursor_Values
                                        .getColumnIndex("fullName"));
                                bdayvalue.put("name", cursor_Values.getString(cursor_Values
                                        .getColumnIndex("fullName")));
                                bdayvalue.put("birthday", cursor_Values.getString(cursor_Values
                                        .getColumnIndex(type)));
                                bdayvalue.put("email", cursor_Values.getString(cursor_Values
                                        .getColumnIndex("email")));
                                bdayvalue.put("source", cursor_Values.getString(cursor_Values
                                        .getColumnIndex("sourceType")));
                                bdayvalue.put("type", cat_id);
                                // phPicid must hold an integer; only a positive value triggers a
                                // contacts-provider lookup, and 0 or less stores a null picture.
                                int photoId = Integer.parseInt(cursor_Values.getString(cursor_Values
                                        .getColumnIndex("phPicid")));

                                if (photoId > 0) {
                                    bdayvalue.put("picture_bmap", queryContactImage(photoId,
                                            context));
                                }
                                else {
                                    bdayvalue.put("picture_bmap", null);
                                }
                                String days;
                                if (cursor_Values.getString(cursor_Values.getColumnIndex(type))
                                        .equals("not_present")) {
                                    days = "";
                                    bdayvalue.put("remainingDays", days);
                                }
                                else {
                                    days = calculateRemainingDays(cursor_Values.getString(cursor_Values
                                            .getColumnIndex(type)));
                                    bdayvalue.put("remainingDays", days);
                                }

                                // Both branches build the same message; only the day label
                                // differs, so "0" gives "Today" and "12" gives "in 12 Days".
                                if (days.equals("0")) {
                                    msg = "Wish " + fullname + " now with a lovely ecard.";
                                    remain_days = "Today";
                                }
                                else {
                                    msg = "Wish " + fullname + " now with a lovely ecard.";
                                    remain_days = "in " + days + " Days";
                                }

                                bdayvalue.put("remain_d", remain_days);

                                String agevalue = cursor_Values.getString(cursor_Values
                                        .getColumnIndex(type));

                                String agecal = CalculateAge(agevalue);
                                // A 1970 year means the year of the occasion is unknown
                                if (cursor_Values.getString(cursor_Values.getColumnIndex(type))
                                        .toString().split("/")[2].equals("1970")) {
                                    // With an unknown year, more than 362 days to the next
                                    // occasion means it fell in the last few days; an occasion
                                    // yesterday is about 364 days away and gives "Celebrated
                                    // birthday".
                                    if ((Integer.parseInt(days)) > 362)
                                        suffix = "Celebrated " + type;
                                    else
                                        suffix = "Celebrating " + type;
                                }

                                else {
                                    int numberToAdd;
                                    String agecaltest;

                                    // agecal is the number of completed years. A just-passed
                                    // occasion shows that number, an occasion today shows it too,
                                    // because the year has already been counted, and an upcoming
                                    // one shows agecal + 1; 20 completed years with the birthday
                                    // 10 days away gives "Celebrating 21st birthday".
                                    if ((Integer.parseInt(days)) > 362) {
                                        agecaltest = "Celebrated " + Integer.parseInt(agecal);
                                        numberToAdd = Integer.parseInt(agecal) % 10;
                                    }

                                    else if ((Integer.parseInt(days)) == 0) {
                                        agecaltest = "Celebrating " + Integer.parseInt(agecal);
                                        numberToAdd = Integer.parseInt(agecal) % 10;
                                    }

                                    else {
                                        agecaltest = "Celebrating "
                                                + (Integer.parseInt(agecal) + 1);
                                        numberToAdd = (Integer.parseInt(agecal) + 1) % 10;
                                    }
                                    // The suffix follows the last digit only: 21 gives "st", 22
                                    // "nd", 23 "rd", and 25 or 30 gives "th".
                                    if (numberToAdd == 1) {
                                        agecaltest = agecaltest + "st ";
                                    }
                                    else if (numberToAdd == 2) {
                                        agecaltest = agecaltest + "nd ";
                                    }
                                    else if (numberToAdd == 3) {
                                        agecaltest = agecaltest + "rd ";
                                    }
                                    else {
                                        agecaltest = agecaltest + "th ";
                                    }

                                    // When agecal is 0 or less, for example when the stored year
                                    // is the current one, no number is shown and the text is just
                                    // "Celebrating birthday" or "Celebrating anniversary".
                                    if (Integer.parseInt(agecal) > 0) {
                                        suffix = agecaltest + type;
                                    }
                                    else {
                                        suffix = "Celebrating " + type;
                                    }
                                }
                                bdayvalue.put("age_turning", suffix);
                                if (!checked_noti.contains(rowid + "_birth")) {
                                    db.insertCheckedNotification(rowid + "_birth");
                                }
                                db.close();

                                // Same child-structure assumption as the event tap: title at child
                                // 1 of the FrameLayout, and message and date at children 0 and 1
                                // of the LinearLayout.
                                FrameLayout clicked_msg = (FrameLayout) clicked_view
                                        .getChildAt(0);
                                LinearLayout click_linear = (LinearLayout) clicked_view
                                        .getChildAt(1);
                                TextView clicked_title = (TextView) clicked_msg.getChildAt(1);
                                TextView clicked_msgTxt = (TextView) click_linear.getChildAt(0);
                                TextView wish_date = (TextView) click_linear.getChildAt(1);

                                clicked_title.setTypeface(null, Typeface.NORMAL);
                                clicked_msgTxt.setTypeface(null, Typeface.NORMAL);
                                wish_date.setTypeface(null, Typeface.NORMAL);

                                // Requires CommonHelper's category list to hold at least one
                                // category with at least four everyday occasions; otherwise get
                                // throws and the empty catch means nothing opens.
                                EverydayOccasionDataclass everydayOccasionDataclass = CommonHelper
                                        .getArrayListgetCategoriesDataClasses().get(0)
                                        .getArrayListEverydayOccasionDataclass().get(indices);
                                Intent intent = new Intent(context, CardSubcategoriesActivity.class);
                                intent.putExtra("message", msg);
                                intent.putExtra("CategoryId", cat_id);
                                intent.putExtra("URL",
                                        "https://www.cards.example/mobile_api/get_card_list?devicetype=android");
                                intent.putExtra("SEARCH", false);
                                intent.putExtra("MENU_OPTION", false);
                                intent.putExtra("CATEGORY_ICON",
                                        everydayOccasionDataclass.getCategoryicon());
                                // The HashMap travels as a Serializable extra, carrying the
                                // contact details, the picture, the remaining days and the age
                                // text to the details screen.
                                intent.putExtra("bdayvalues", bdayvalue);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        } catch (Exception e1) {
                        } finally {
                            db.close();
                        }

                        return super.onSingleTapConfirmed(e);
                    }

                });

        noti_list_row.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clicked_view = (LinearLayout) view;
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });
        container.addView(noti_view);
    }

    /**
     * Looks up one ContactsContract.Data row by its _ID and reads its photo blob. A null cursor,
     * no matching row or a null blob gives a null result, and an Error thrown while decoding also
     * returns null instead of ending the screen.
     */
    private Bitmap queryContactImage(int imageDataRow, Context mcontext) {
        byte[] imageBytes;
        Bitmap bitmap;
        Cursor c = mcontext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Photo.PHOTO
                }, ContactsContract.Data._ID + "=?",
                new String[] {
                        Integer.toString(imageDataRow)
                }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                imageBytes = c.getBlob(0);
            }
            else {
                imageBytes = null;
            }
            c.close();
        }
        else {
            imageBytes = null;
        }
        if (imageBytes != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            } catch (Error e) {
                return null;
            }
        }
        else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Parses an MM/dd/yyyy date, moves it into the current year, and moves it one more year ahead
     * when its month and day have already passed. Both times are cleared to midnight before the
     * millisecond difference is divided by one day and rounded, so a daylight-saving hour between
     * them does not lose a day. An occasion 2 days ahead gives "2", today
     * gives "0", and yesterday gives about "364". On an unparsable date birthDate stays null and
     * setTime throws.
     */
    public String calculateRemainingDays(String birthDateString) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date birthDate = null;
        try {
            birthDate = sdf.parse(birthDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar birthC = Calendar.getInstance();
        birthC.setTime(birthDate);
        Calendar todayC = Calendar.getInstance();
        int birthMonth = birthC.get(Calendar.MONTH);
        int todayMonth = todayC.get(Calendar.MONTH);
        // Calendar is lenient by default, so a 29 February date moved into a non-leap year rolls
        // forward to 1 March.
        birthC.set(Calendar.YEAR, todayC.get(Calendar.YEAR));
        if (birthMonth < todayMonth) {
            birthC.set(Calendar.YEAR, todayC.get(Calendar.YEAR) + 1);
        }
        else if (birthMonth == todayMonth) {
            int birthDay = birthC.get(Calendar.DAY_OF_MONTH);
            int todayDay = todayC.get(Calendar.DAY_OF_MONTH);
            if (birthDay < todayDay) {
                birthC.set(Calendar.YEAR, todayC.get(Calendar.YEAR) + 1);
            }
        }
        birthC.set(Calendar.HOUR_OF_DAY, 0);
        birthC.set(Calendar.MINUTE, 0);
        birthC.set(Calendar.SECOND, 0);
        birthC.set(Calendar.MILLISECOND, 0);
        todayC.set(Calendar.HOUR_OF_DAY, 0);
        todayC.set(Calendar.MINUTE, 0);
        todayC.set(Calendar.SECOND, 0);
        todayC.set(Calendar.MILLISECOND, 0);
        long diffMillis = birthC.getTimeInMillis() - todayC.getTimeInMillis();
        long daysUntil = Math.round(diffMillis / (3600 * 24 * 1000.0));
        return String.valueOf(daysUntil);
    }

    /**
     * Returns whole completed years as text: the difference between the years, minus one when the
     * month and day have not yet been reached this year. Someone born 30 calendar years ago whose
     * birthday is later this year gives "29", and on the day itself "30". As in
     * calculateRemainingDays, an unparsable date leaves birthDate null and setTime throws.
     */
    public String CalculateAge(String birthDateString) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date birthDate = null;
        try {
            birthDate = sdf.parse(birthDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar birthC = Calendar.getInstance();
        birthC.setTime(birthDate);

        Calendar todayC = Calendar.getInstance();

        birthC.set(Calendar.HOUR_OF_DAY, 0);
        birthC.set(Calendar.MINUTE, 0);
        birthC.set(Calendar.SECOND, 0);
        birthC.set(Calendar.MILLISECOND, 0);
        todayC.set(Calendar.HOUR_OF_DAY, 0);
        todayC.set(Calendar.MINUTE, 0);
        todayC.set(Calendar.SECOND, 0);
        todayC.set(Calendar.MILLISECOND, 0);
        long years = todayC.get(Calendar.YEAR) - birthC.get(Calendar.YEAR);
        int birthMonth = birthC.get(Calendar.MONTH);
        int todayMonth = todayC.get(Calendar.MONTH);
        if (birthMonth > todayMonth) {
            years--;
        }
        else if (birthMonth == todayMonth) {
            int birthDay = birthC.get(Calendar.DAY_OF_MONTH);
            int todayDay = todayC.get(Calendar.DAY_OF_MONTH);
            if (birthDay > todayDay) {
                years--;
            }
        }
        return String.valueOf(years);
    }

    /**
     * Removes every stored notification, then init rebuilds the list; with both counts now 0 it
     * shows the empty-list message.
     */
    public void delete_all_record() {
        db.open();
        db.deleteAllNoti();
        db.close();
        init();
    }
}
