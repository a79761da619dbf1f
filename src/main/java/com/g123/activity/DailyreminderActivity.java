/*
 * Drives a notification-settings screen split into four accordion sections (birthday, anniversary,
 * event, push), restoring their controls from the default SharedPreferences in onCreate and
 * writing each change straight back through one shared Editor. Reminder times are stored as "hh:mm
 * AM/PM" strings; listeners turn these strings, or TimePickerDialog results, into a Calendar set
 * to the next future occurrence. That Calendar goes to an AlarmManagerBroadcastReceiver under a
 * fixed request code, usually after cancelling the previous alarm for that code. Toggle and
 * spinner listeners trigger one another, so a pre-event toggle moves its spinner and the spinner
 * listener stores and schedules. Every alarm call checks the alarm field for null, since it is
 * assigned late in onCreate.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fields hold view references found in onCreate and values read from preferences, and the
 * anonymous listeners read and write them. The static rem_type fields tell a shared time-picker
 * callback which reminder it is editing.
 */
public class DailyreminderActivity extends Activity {
    /**
     * Dialog ids passed to showDialog. onCreateDialog maps each one to its own OnTimeSetListener:
     * this one to the on-the-day birthday/anniversary picker, 222 to the additional event time,
     * 888 to the birthday/anniversary pre-event time, and 333 to the event pre-event time.
     */
    static final int TIME_DIALOG_ID = 999;
    static final int TIME_DIALOG_ID_EVENT = 222;
    static final int TIME_DIALOG_ID_before = 888;
    static final int TIME_DIALOG_ID_before_event = 333;
    /**
     * Spinner labels filled in onCreate. Index 0 is "none" and index n is the n-day label, so a
     * spinner position equals the number of days and is stored as that count.
     */
    ArrayList<String> before_days = new ArrayList<>();
    /**
     * Says which on-the-day reminder the shared TIME_DIALOG_ID picker is editing, "birth_" or
     * "anniv_". The field is static, so its value is shared by every instance of this activity.
     */
    static String rem_type = "";
    /**
     * Picks the target of the shared pre-event picker. Its listener only tests for "birth_"; any
     * other value, including the "anniv_" written by the anniversary button, selects the
     * anniversary path.
     */
    static String rem_type_before = "";
    /**
     * Additional event time as "hh:mm AM/PM". It is loaded in onCreate and re-read when the
     * additional toggle is switched on.
     */
    String additional_time_set;
    /**
     * Stored pre-event day count for the event section, either "none" or a spinner position such
     * as "3".
     */
    String before_time_set;
    /**
     * URI string of the chosen notification sound. It falls back to the system default
     * notification URI when nothing has been stored.
     */
    String custom_sound_uri;
    String custom_sound;
    String custom_sound_name;
    /**
     * "on" or "off" flag for the event pre-event reminder, read in onCreate to restore the toggle
     * and spinner.
     */
    String event_reminder_before = "";
    /**
     * Default SharedPreferences of the application context, read at startup and by listeners that
     * need the latest stored time.
     */
    SharedPreferences wPrefs;
    /**
     * One Editor created in onCreate and reused by every handler, so a put that is not followed by
     * commit is written by the next commit made through it.
     */
    SharedPreferences.Editor editor;
    TextView header_txt;
    ToggleButton bday_toggle;
    ToggleButton anniv_toggle;
    ToggleButton aniv_before_toggle;
    ToggleButton bday_before_toggle;
    Button bday_time;
    Button anniv_time;
    Button before_event_btn;
    Button aniv_before_event_btn;
    Button bday_before_event_btn;
    Button header_back;
    Button cross;
    Button sound_change;
    TextView text_before;
    TextView text_before_aniv;
    TextView text_before_bday;
    TextView bday_text_before_spnr;
    TextView aniv_text_before_spnr;
    TextView bday_before_event_btn_txt;
    TextView aniv_before_event_btn_txt;
    TextView text_before_spnr;
    TextView textView1;
    TextView textView1_event;
    TextView textView2;
    TextView textView3;
    TextView textView3_event;
    TextView textView4_event;
    TextView textView4;
    TextView textView5;
    ToggleButton push_toggle;
    TextView soundtxt;
    TextView soundfiletxt;
    Button addition_time;
    Button add_contact;
    Button calendar;
    ToggleButton additional_toggle;
    ToggleButton midnight_toggle;
    ToggleButton sound_toggle;
    ToggleButton event_before_toggle;
    TextView before_event_btn_txt;
    Spinner spinner_before_event;
    Spinner spinner_aniv_before_event;
    Spinner spinner_bday_before_event;
    String additional_reminder;
    LinearLayout birthday_section;
    LinearLayout anniversary_section;
    LinearLayout event_section;
    LinearLayout push_section;
    LinearLayout birthday_header;
    LinearLayout anniversary_header;
    LinearLayout event_header;
    LinearLayout push_part;
    LinearLayout birthday_reminder_part;
    LinearLayout anniversary_reminder_part;
    LinearLayout event_reminder_part;
    LinearLayout push_header;
    ImageView bdy_reminder_collapse;
    ImageView anniv_reminder_collapse;
    ImageView event_reminder_collapse;
    ImageView push_collapse;
    /**
     * Receiver used only through SetAlarm and CancelAlarm with a request code. Any callback that
     * runs before onCreate assigns it finds null and skips scheduling.
     */
    private AlarmManagerBroadcastReceiver alarm;
    /**
     * Handler whose pending amazonADrefresher callbacks are removed in onPause.
     */
    private Handler amazonADHandler;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the window feature
        // request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daily_reminder_bday_aniv);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        amazonADHandler = new Handler();
        // The application context gives the same default preferences file from anywhere in the
        // app, so values written here can be read elsewhere under the same keys.
        wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = wPrefs.edit();
        header_txt = findViewById(R.id.header_txt);
        header_txt.setText("Notification Settings");
        bdy_reminder_collapse = findViewById(R.id.bdy_reminder_collapse);
        anniv_reminder_collapse = findViewById(R.id.anniv_reminder_collapse);
        event_reminder_collapse = findViewById(R.id.event_reminder_collapse);
        push_collapse = findViewById(R.id.push_collapse);
        birthday_section = findViewById(R.id.birthday_section);
        anniversary_section = findViewById(R.id.anniversary_section);
        event_section = findViewById(R.id.event_section);
        push_section = findViewById(R.id.push_section);
        birthday_header = findViewById(R.id.birthday_header);
        birthday_reminder_part = findViewById(R.id.birthday_reminder_part);
        // Accordion behaviour: a header only acts when its own part is hidden. It then shows that
        // part, hides the other three, sets the close and arrow icons, and moves the row
        // background from the header onto the whole section. Tapping an open header does not
        // collapse it, so one part stays open.
        birthday_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (birthday_reminder_part.getVisibility() != View.VISIBLE) {
                    birthday_reminder_part.setVisibility(View.VISIBLE);
                    anniversary_reminder_part.setVisibility(View.GONE);
                    event_reminder_part.setVisibility(View.GONE);
                    push_part.setVisibility(View.GONE);
                    bdy_reminder_collapse.setImageResource(R.drawable.reminder_close);
                    event_reminder_collapse.setImageResource(R.drawable.arrow);
                    anniv_reminder_collapse.setImageResource(R.drawable.arrow);
                    push_collapse.setImageResource(R.drawable.arrow);
                    // Closed sections keep the row shape on their header, while the open one draws
                    // it on its section. The 0 resource id removes the background.
                    push_header.setBackgroundResource(R.drawable.list_rows_shape);
                    anniversary_header.setBackgroundResource(R.drawable.list_rows_shape);
                    event_header.setBackgroundResource(R.drawable.list_rows_shape);
                    birthday_header.setBackgroundResource(0);
                    birthday_section.setBackgroundResource(R.drawable.list_rows_shape);
                    anniversary_section.setBackgroundResource(0);
                    event_section.setBackgroundResource(0);
                    push_section.setBackgroundResource(0);
                }
            }
        });
        // Same accordion pattern as the birthday header, with the anniversary part as the one
        // opened.
        anniversary_header = findViewById(R.id.anniversary_header);
        anniversary_reminder_part = findViewById(R.id.anniversary_reminder_part);
        anniversary_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses the part's visibility rather than the icon state, so the icons
                // and backgrounds are only reset when the section actually opens.
                if (anniversary_reminder_part.getVisibility() != View.VISIBLE) {
                    anniversary_reminder_part.setVisibility(View.VISIBLE);
                    event_reminder_part.setVisibility(View.GONE);
                    birthday_reminder_part.setVisibility(View.GONE);
                    push_part.setVisibility(View.GONE);
                    anniv_reminder_collapse.setImageResource(R.drawable.reminder_close);
                    bdy_reminder_collapse.setImageResource(R.drawable.arrow);
                    event_reminder_collapse.setImageResource(R.drawable.arrow);
                    push_collapse.setImageResource(R.drawable.arrow);
                    birthday_header.setBackgroundResource(R.drawable.list_rows_shape);
                    event_header.setBackgroundResource(R.drawable.list_rows_shape);
                    anniversary_header.setBackgroundResource(0);
                    push_header.setBackgroundResource(R.drawable.list_rows_shape);
                    birthday_section.setBackgroundResource(0);
                    event_section.setBackgroundResource(0);
                    anniversary_section.setBackgroundResource(R.drawable.list_rows_shape);
                    push_section.setBackgroundResource(0);
                }
            }
        });
        // Same accordion pattern for the event section. The listener is attached here, but the
        // event_reminder_part it hides is only looked up on the next line, before any click can
        // occur.
        event_header = findViewById(R.id.event_header);
        event_reminder_part = findViewById(R.id.event_reminder_part);
        event_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (event_reminder_part.getVisibility() != View.VISIBLE) {
                    event_reminder_part.setVisibility(View.VISIBLE);
                    anniversary_reminder_part.setVisibility(View.GONE);
                    birthday_reminder_part.setVisibility(View.GONE);
                    push_part.setVisibility(View.GONE);
                    event_reminder_collapse.setImageResource(R.drawable.reminder_close);
                    anniv_reminder_collapse.setImageResource(R.drawable.arrow);
                    bdy_reminder_collapse.setImageResource(R.drawable.arrow);
                    push_collapse.setImageResource(R.drawable.arrow);
                    birthday_header.setBackgroundResource(R.drawable.list_rows_shape);
                    anniversary_header.setBackgroundResource(R.drawable.list_rows_shape);
                    push_header.setBackgroundResource(R.drawable.list_rows_shape);
                    event_header.setBackgroundResource(0);
                    birthday_section.setBackgroundResource(0);
                    anniversary_section.setBackgroundResource(0);
                    push_section.setBackgroundResource(0);
                    event_section.setBackgroundResource(R.drawable.list_rows_shape);
                }
            }
        });
        // Same accordion pattern for push notifications. Assigning push_header here, before the
        // performClick below, means the other headers' listeners never dereference a null
        // push_header.
        push_header = findViewById(R.id.push_header);
        push_part = findViewById(R.id.push_part);
        push_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (push_part.getVisibility() != View.VISIBLE) {
                    push_part.setVisibility(View.VISIBLE);
                    anniversary_reminder_part.setVisibility(View.GONE);
                    birthday_reminder_part.setVisibility(View.GONE);
                    event_reminder_part.setVisibility(View.GONE);
                    push_collapse.setImageResource(R.drawable.reminder_close);
                    event_reminder_collapse.setImageResource(R.drawable.arrow);
                    anniv_reminder_collapse.setImageResource(R.drawable.arrow);
                    bdy_reminder_collapse.setImageResource(R.drawable.arrow);
                    birthday_header.setBackgroundResource(R.drawable.list_rows_shape);
                    anniversary_header.setBackgroundResource(R.drawable.list_rows_shape);
                    event_header.setBackgroundResource(R.drawable.list_rows_shape);
                    push_header.setBackgroundResource(0);
                    birthday_section.setBackgroundResource(0);
                    anniversary_section.setBackgroundResource(0);
                    event_section.setBackgroundResource(0);
                    push_section.setBackgroundResource(R.drawable.list_rows_shape);
                }
            }
        });

        // Starting state: birthday open, the other three parts hidden.
        birthday_reminder_part.setVisibility(View.VISIBLE);
        anniversary_reminder_part.setVisibility(View.GONE);
        event_reminder_part.setVisibility(View.GONE);
        push_part.setVisibility(View.GONE);

        // The birthday part was made visible just above, so its listener sees VISIBLE and changes
        // nothing. The icons are therefore set explicitly on the following lines, and the header
        // and section backgrounds stay as the layout defines them.
        birthday_header.performClick();

        bdy_reminder_collapse.setImageResource(R.drawable.reminder_close);
        anniv_reminder_collapse.setImageResource(R.drawable.arrow);
        event_reminder_collapse.setImageResource(R.drawable.arrow);
        push_collapse.setImageResource(R.drawable.arrow);

        // The on-the-day reminders default to "on" when no value has been stored yet. Only the
        // exact strings "on" and "off" are handled further down.
        String bdy_reminder = wPrefs.getString("bday_reminder", "on");
        String anniv_reminder = wPrefs.getString("anniv_reminder", "on");
        // Times default to CommonHelper.default_time. The listeners below split it on a space and
        // a colon, so it must follow the "hh:mm AM/PM" shape.
        String anniv_time_set = wPrefs.getString("anniv_time", CommonHelper.default_time);
        String bday_time_set = wPrefs.getString("bday_time", CommonHelper.default_time);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        // Html.fromHtml renders the bold and big tags as styled spans, so the labels appear bold
        // and enlarged.
        textView1.setText(Html.fromHtml("<b><big>On the day</big></b>"));
        textView2.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        textView3.setText(Html.fromHtml("<b><big>On the day</big></b>"));
        textView4.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        textView5.setText(Html.fromHtml("<b><big>Send Me Notifications for Major Events</big></b>"));

        // Pre-event settings use three keys per type: a day count ("none" or a digit string), a
        // time string, and an "on"/"off" flag. The spinner listener writes the count and the flag
        // together.
        String bday_before_evnt_days = wPrefs.getString("bday_before_evnt_days", "none");
        String bday_before_evnt_time = wPrefs.getString("bday_before_evnt_time", CommonHelper.bday_before_evnt_time);
        String bday_reminder_before = wPrefs.getString("bday_reminder_before", "off");
        String aniv_before_evnt_days = wPrefs.getString("aniv_before_evnt_days", "none");
        String aniv_before_evnt_time = wPrefs.getString("aniv_before_evnt_time", CommonHelper.aniv_before_evnt_time);
        String aniv_reminder_before = wPrefs.getString("aniv_reminder_before", "off");
        // Push flag stored as a boolean, unlike the other switches, which are stored as "on"/"off"
        // strings.
        Boolean push_notification = wPrefs.getBoolean("push_notification", CommonHelper.push_notification_status);
        bday_before_event_btn_txt = findViewById(R.id.bday_before_event_btn_txt);
        text_before_bday = findViewById(R.id.text_before_bday);
        bday_before_event_btn = findViewById(R.id.bday_before_event_btn);
        bday_before_event_btn.setText(bday_before_evnt_time);
        aniv_before_event_btn_txt = findViewById(R.id.aniv_before_event_btn_txt);
        text_before_aniv = findViewById(R.id.text_before_aniv);
        aniv_before_event_btn = findViewById(R.id.aniv_before_event_btn);
        aniv_before_event_btn.setText(aniv_before_evnt_time);
        bday_text_before_spnr = findViewById(R.id.bday_text_before_spnr);
        aniv_text_before_spnr = findViewById(R.id.aniv_text_before_spnr);
        text_before_bday.setText(Html.fromHtml("<b><big>Pre Event Day</big></b>"));
        bday_before_event_btn_txt.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        text_before_aniv.setText(Html.fromHtml("<b><big>Pre Event Day</big></b>"));
        aniv_before_event_btn_txt.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        bday_text_before_spnr.setText(Html.fromHtml("<b><big>Scheduled Day</big></b>"));
        aniv_text_before_spnr.setText(Html.fromHtml("<b><big>Scheduled Day</big></b>"));
        bday_before_toggle = findViewById(R.id.bday_before_toggle);
        aniv_before_toggle = findViewById(R.id.aniv_before_toggle);
        push_toggle = findViewById(R.id.push_toggle);

        int i;
        // Builds 31 labels: position 0 "none", position 1 "1 day before", positions 2 to 30 "N
        // days before". For example, position 7 gives "7 days before".
        for (i = 0; i < 31; i++) {
            String s;
            if (i == 0)
                s = "none";
            else if (i == 1)
                s = i + " day before";
            else
                s = i + " days before";
            before_days.add(s);
        }

        spinner_bday_before_event = findViewById(R.id.bday_before_event_spnr);
        // This adapter is shared by the birthday and anniversary spinners, so both show the same
        // before_days list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, before_days);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bday_before_event.setAdapter(dataAdapter);
        // The stored state is restored before any listener is attached, so setChecked and
        // setSelection here do not write preferences back.
        if (bday_reminder_before.equals("off")) {
            spinner_bday_before_event.setSelection(0);
            bday_before_event_btn.setVisibility(View.INVISIBLE);
            text_before_bday.setTextColor(Color.parseColor("#000000"));
            bday_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            bday_before_toggle.setChecked(false);
            spinner_bday_before_event.setEnabled(false);
        } else {
            // Parses the stored day count as the spinner index. This relies on the count being a
            // digit string between 1 and 30 whenever the flag is "on"; for example "3" selects "3
            // days before".
            spinner_bday_before_event.setSelection(Integer.parseInt(bday_before_evnt_days));
            bday_before_event_btn.setVisibility(View.VISIBLE);
            text_before_bday.setTextColor(Color.parseColor("#000000"));
            bday_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            bday_before_toggle.setChecked(true);
            spinner_bday_before_event.setEnabled(true);
        }

        // Restored before the listener below is attached, so this does not commit the value again.
        if (push_notification) {
            push_toggle.setChecked(true);
        } else {
            push_toggle.setChecked(false);
        }

        push_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new push flag at once with commit. The setChecked call inside passes
                // the state the button already has, so CompoundButton does not fire the listener
                // again.
                if (isChecked) {
                    editor.putBoolean("push_notification", true);
                    editor.commit();
                    push_toggle.setChecked(true);
                    textView5.setTextColor(Color.parseColor("#000000"));
                } else {
                    editor.putBoolean("push_notification", false);
                    editor.commit();
                    push_toggle.setChecked(false);
                    textView5.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        // Switching on selects position 1, which makes the spinner listener store a one-day count
        // and schedule the alarm. Switching off selects position 0, which makes it store "none"
        // and cancel. The time button is hidden in both branches here; the spinner listener makes
        // it visible again for positions above 0.
        bday_before_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("bday_reminder_before", "on");
                    editor.commit();
                    // Moving the spinner off its current position runs its onItemSelected, which
                    // does the storing and scheduling.
                    spinner_bday_before_event.setSelection(1);
                    spinner_bday_before_event.setEnabled(true);
                    text_before_bday.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn.setVisibility(View.INVISIBLE);
                    bday_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                } else {
                    editor.putString("bday_reminder_before", "off");
                    editor.commit();
                    spinner_bday_before_event.setSelection(0);
                    spinner_bday_before_event.setEnabled(false);
                    text_before_bday.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn.setVisibility(View.INVISIBLE);
                    bday_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        // Central handler for birthday pre-event changes. Position 0 turns the reminder off and
        // cancels its alarm. Any other position stores that position as the day count, marks the
        // reminder on and reschedules the alarm at the stored pre-event time.
        spinner_bday_before_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(12);
                // Choosing "none" also unchecks the toggle. If the toggle was checked, its
                // listener then runs its own off branch.
                if (position == 0) {
                    editor.putString("bday_before_evnt_days", "none");
                    editor.putString("bday_reminder_before", "off");
                    editor.commit();
                    text_before_bday.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn.setVisibility(View.INVISIBLE);
                    bday_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    bday_before_toggle.setChecked(false);
                    FlurryAgent.logEvent("bday_before_event_notification_off");
                    // Guarded, because alarm is assigned later in onCreate than this listener.
                    if (alarm != null)
                        alarm.CancelAlarm(getApplicationContext(), CommonHelper.bday_before_notification_reqqcode);
                } else {
                    // The position is stored as the day count; for example, position 5 stores "5".
                    // The Calendar built below carries only the time of day, and the count is left
                    // in preferences.
                    editor.putString("bday_before_evnt_days", position + "");
                    editor.putString("bday_reminder_before", "on");
                    editor.commit();
                    text_before_bday.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    bday_before_event_btn.setVisibility(View.VISIBLE);
                    bday_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    bday_before_toggle.setChecked(true);
                    FlurryAgent.logEvent("bday_before_event_notification_on");
                    // Parses the stored "hh:mm AM/PM" string. For "07:30 PM", _time is
                    // {"07:30","PM"} and sTime is {"07","30"}.
                    String time = wPrefs.getString("bday_before_evnt_time", CommonHelper.bday_before_evnt_time);
                    String[] _time = time.split(" ");
                    String[] sTime = _time[0].split(":");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    // Seconds are zeroed so the alarm fires on the minute.
                    calendar.set(Calendar.MINUTE, Integer.parseInt(sTime[1]));
                    // Any marker other than "AM" is treated as PM.
                    String amPm = _time[1];
                    if (amPm.equals("AM"))
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    else
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    // Calendar.HOUR takes 0 to 11, so 12 is set through HOUR_OF_DAY, which also
                    // overrides the AM_PM set above. "12:15 PM" gives 12:15, while "07:30 PM" sets
                    // HOUR 7 with PM and gives 19:30.
                    if (Integer.parseInt(sTime[0]) == 12)
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTime[0]));
                    else
                        calendar.set(Calendar.HOUR, Integer.parseInt(sTime[0]));
                    // A time that is not later than now moves to the next day. At 20:00, a time of
                    // 19:30 is scheduled for 19:30 tomorrow.
                    if (calendar.compareTo(Calendar.getInstance()) <= 0)
                        calendar.add(Calendar.DATE, 1);
                    Context mContext = getApplicationContext();
                    // Cancelling before setting leaves one pending alarm for this request code.
                    if (alarm != null)
                        alarm.CancelAlarm(mContext, CommonHelper.bday_before_notification_reqqcode);
                    if (alarm != null)
                        alarm.SetAlarm(mContext, CommonHelper.bday_before_notification_reqqcode, calendar);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Reuses the birthday adapter and repeats the restore logic with the anniversary keys.
        spinner_aniv_before_event = findViewById(R.id.aniv_before_event_spnr);
        spinner_aniv_before_event.setAdapter(dataAdapter);
        if (aniv_reminder_before.equals("off")) {
            spinner_aniv_before_event.setSelection(0);
            aniv_before_event_btn.setVisibility(View.INVISIBLE);
            text_before_aniv.setTextColor(Color.parseColor("#000000"));
            aniv_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            aniv_before_toggle.setChecked(false);
            spinner_aniv_before_event.setEnabled(false);
        } else {
            // Needs the same numeric count ("1" to "30") whenever the anniversary flag is "on".
            spinner_aniv_before_event.setSelection(Integer.parseInt(aniv_before_evnt_days));
            aniv_before_event_btn.setVisibility(View.VISIBLE);
            text_before_aniv.setTextColor(Color.parseColor("#000000"));
            aniv_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            aniv_before_toggle.setChecked(true);
            spinner_aniv_before_event.setEnabled(true);
        }

        // Same coupling as the birthday pre-event toggle: position 1 or 0 is selected and the
        // spinner listener stores and schedules. Unlike the birthday toggle, switching on shows
        // the time button at once.
        aniv_before_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("aniv_reminder_before", "on");
                    editor.commit();
                    spinner_aniv_before_event.setSelection(1);
                    spinner_aniv_before_event.setEnabled(true);
                    text_before_aniv.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn.setVisibility(View.VISIBLE);
                    aniv_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                } else {
                    editor.putString("aniv_reminder_before", "off");
                    editor.commit();
                    spinner_aniv_before_event.setSelection(0);
                    spinner_aniv_before_event.setEnabled(false);
                    text_before_aniv.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn.setVisibility(View.INVISIBLE);
                    aniv_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        // Anniversary counterpart of the birthday pre-event spinner listener, using the aniv_ keys
        // and aniv_before_notification_reqqcode.
        spinner_aniv_before_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(12);
                // "none" stores the count as "none", the flag as "off", unchecks the toggle and
                // cancels the anniversary pre-event alarm.
                if (position == 0) {
                    editor.putString("aniv_before_evnt_days", "none");
                    editor.putString("aniv_reminder_before", "off");
                    editor.commit();
                    text_before_aniv.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn.setVisibility(View.INVISIBLE);
                    aniv_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    aniv_before_toggle.setChecked(false);
                    FlurryAgent.logEvent("aniv_before_event_notification_off");
                    if (alarm != null)
                        alarm.CancelAlarm(getApplicationContext(), CommonHelper.aniv_before_notification_reqqcode);
                } else {
                    // For example, position 2 stores "2" and flag "on", then schedules the stored
                    // time for its next occurrence.
                    editor.putString("aniv_before_evnt_days", position + "");
                    editor.putString("aniv_reminder_before", "on");
                    editor.commit();
                    text_before_aniv.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    aniv_before_event_btn.setVisibility(View.VISIBLE);
                    aniv_text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    aniv_before_toggle.setChecked(true);
                    FlurryAgent.logEvent("aniv_before_event_notification_on");
                    // Falls back to CommonHelper.aniv_before_evnt_time if no time has been stored
                    // yet, so that default must also be in "hh:mm AM/PM" form.
                    String time = wPrefs.getString("aniv_before_evnt_time", CommonHelper.aniv_before_evnt_time);
                    String[] _time = time.split(" ");
                    String[] sTime = _time[0].split(":");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(sTime[1]));
                    String amPm = _time[1];
                    if (amPm.equals("AM"))
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    else
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    // Twelve goes through HOUR_OF_DAY because Calendar.HOUR only takes 0 to 11.
                    if (Integer.parseInt(sTime[0]) == 12)
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTime[0]));
                    else
                        calendar.set(Calendar.HOUR, Integer.parseInt(sTime[0]));
                    // A time already past today is pushed to tomorrow, so the alarm does not fire
                    // immediately.
                    if (calendar.compareTo(Calendar.getInstance()) <= 0)
                        calendar.add(Calendar.DATE, 1);
                    Context mContext = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(mContext, CommonHelper.aniv_before_notification_reqqcode);
                    if (alarm != null)
                        alarm.SetAlarm(mContext, CommonHelper.aniv_before_notification_reqqcode, calendar);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Records the target before opening the shared pre-event dialog. Its OnTimeSetListener
        // reads rem_type_before when the user confirms.
        bday_before_event_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rem_type_before = "birth_";
                showDialog(TIME_DIALOG_ID_before);
            }
        });

        // "anniv_" does not equal "birth_", so the picker listener takes its anniversary branch.
        aniv_before_event_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rem_type_before = "anniv_";
                showDialog(TIME_DIALOG_ID_before);
            }
        });

        // Header controls from the shared layout that this screen does not use are hidden. GONE
        // frees their space, while INVISIBLE keeps it.
        Button edit_contacts = findViewById(R.id.edit_contacts);
        edit_contacts.setVisibility(View.GONE);

        add_contact = findViewById(R.id.add_contact);
        add_contact.setVisibility(View.INVISIBLE);

        calendar = findViewById(R.id.calender_view);
        calendar.setVisibility(View.GONE);

        header_back = findViewById(R.id.header_back);
        header_back.setVisibility(View.INVISIBLE);
        cross = findViewById(R.id.cross);
        cross.setVisibility(View.VISIBLE);
        // The cross button closes the screen through the normal back-press path.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backPress();
            }
        });

        // The receiver is created only here. Alarm calls made by callbacks that ran earlier were
        // skipped by their null checks.
        alarm = new AlarmManagerBroadcastReceiver();

        bday_toggle = findViewById(R.id.bday_toggle);
        anniv_toggle = findViewById(R.id.anniv_toggle);
        bday_time = findViewById(R.id.bday_time);
        anniv_time = findViewById(R.id.anniv_time);
        // Restores the birthday switch. When it is on, the button shows the stored time and opens
        // the picker; when it is off, the button stays invisible.
        if (bdy_reminder.equals("off")) {
            bday_toggle.setChecked(false);
            bday_time.setVisibility(View.INVISIBLE);
        } else if (bdy_reminder.equals("on")) {
            bday_toggle.setChecked(true);
            bday_time.setVisibility(View.VISIBLE);
            bday_time.setText(bday_time_set);
        }
        if (anniv_reminder.equals("off")) {
            anniv_toggle.setChecked(false);
            anniv_time.setVisibility(View.INVISIBLE);
        } else if (anniv_reminder.equals("on")) {
            anniv_toggle.setChecked(true);
            anniv_time.setVisibility(View.VISIBLE);
            anniv_time.setText(anniv_time_set);
        }
        // Switching on marks the reminder on, cancels request code 5, and rebuilds the alarm from
        // the stored time through setReminder. setReminder also rewrites the stored string and
        // re-arms code 5. Switching off only cancels code 5.
        bday_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("bday_reminder", "on");
                    editor.commit();
                    // Sets the shared static so that a later TIME_DIALOG_ID pick also targets the
                    // birthday reminder.
                    rem_type = "birth_";
                    bday_time.setVisibility(View.VISIBLE);
                    // Logs a select_content event to Firebase Analytics; the same switch is also
                    // logged to Flurry just below.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings_Reminder_Bday_on Android New Changes");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    FlurryAgent.logEvent("Settings_Reminder_Bday_on");
                    Context mContext = getApplicationContext();
                    if (alarm != null) {
                        alarm.CancelAlarm(mContext, 5);
                    } else {
                        System.out.println("Alarm cancel object null bday toogle on");
                    }
                    // Converts the stored 12-hour string to a 24-hour value for setReminder.
                    // "07:30 PM" gives 19 and 30; "12:10 PM" keeps 12; any AM hour, including 12,
                    // is passed unchanged.
                    String time = wPrefs.getString("bday_time", CommonHelper.default_time);
                    String[] _time = time.split(" ");
                    String[] sTime = _time[0].split(":");
                    int insertHour = Integer.parseInt(sTime[0]);
                    String amPm = _time[1];
                    // PM hours other than 12 are shifted by 12, because setReminder treats values
                    // above 12 as afternoon.
                    if (amPm.equals("PM") && insertHour != 12) {
                        insertHour = insertHour + 12;
                    }
                    setReminder(insertHour, Integer.parseInt(sTime[1]), rem_type);
                } else {
                    // Turning off persists "off", hides the time button and cancels request code 5
                    // without scheduling anything.
                    editor.putString("bday_reminder", "off");
                    editor.commit();
                    bday_time.setVisibility(View.INVISIBLE);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings_Reminder_Bday_off Android New Changes");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    FlurryAgent.logEvent("Settings_Reminder_Bday_off");
                    Context mContext = getApplicationContext();
                    if (alarm != null) {
                        alarm.CancelAlarm(mContext, 5);
                    } else {
                        System.out.println("Alarm cancel object null bday toogle off");
                    }
                }
            }
        });
        // Anniversary version of the birthday switch: request code 6, the anniv_ keys, and
        // rem_type set to "anniv_".
        anniv_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("anniv_reminder", "on");
                    editor.commit();
                    rem_type = "anniv_";
                    anniv_time.setVisibility(View.VISIBLE);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings_Reminder_Anniv_on Android New Changes");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    FlurryAgent.logEvent("Settings_Reminder_Anniv_on");
                    Context mContext = getApplicationContext();
                    if (alarm != null) {
                        alarm.CancelAlarm(mContext, 6);
                    } else {
                        System.out.println("Alarm cancel object null aniv toogle on");
                    }
                    String time = wPrefs.getString("anniv_time", CommonHelper.default_time);
                    String[] _time = time.split(" ");
                    String[] sTime = _time[0].split(":");
                    int insertHour = Integer.parseInt(sTime[0]);
                    String amPm = _time[1];
                    // Same conversion as the birthday switch; for example, "09:45 PM" becomes hour
                    // 21, minute 45.
                    if (amPm.equals("PM") && insertHour != 12) {
                        insertHour = insertHour + 12;
                    }
                    setReminder(insertHour, Integer.parseInt(sTime[1]), rem_type);
                } else {
                    editor.putString("anniv_reminder", "off");
                    editor.commit();
                    anniv_time.setVisibility(View.INVISIBLE);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings_Reminder_Anniv_off Android New Changes");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                    FlurryAgent.logEvent("Settings_Reminder_Anniv_off");
                    Context mContext = getApplicationContext();
                    if (alarm != null) {
                        alarm.CancelAlarm(mContext, 6);
                    } else {
                        System.out.println("Alarm cancel object null aniv toogle off");
                    }
                }
            }
        });

        // Both time buttons open the same dialog id. rem_type decides whether the result goes to
        // the birthday or the anniversary reminder.
        bday_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rem_type = "birth_";
                showDialog(TIME_DIALOG_ID);
            }
        });
        anniv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                rem_type = "anniv_";
                showDialog(TIME_DIALOG_ID);
            }
        });
        // Looks up the device's default notification sound to use as the fallback URI and display
        // name.
        Uri currentSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this, currentSound);
        String title;
        // Any exception while reading the title leaves the name as "none", which is shown as "No
        // file selected" below.
        try {
            title = r.getTitle(this);
        } catch (Exception e) {
            title = "none";
        }

        // Event-section values. The additional time falls back to
        // CommonHelper.default_additional_time and the pre-event count to "none".
        additional_reminder = wPrefs.getString("additional_reminder", "off");
        additional_time_set = wPrefs.getString("additional_time", CommonHelper.default_additional_time);
        before_time_set = wPrefs.getString("before_event_time", "none");
        custom_sound_uri = wPrefs.getString("custom_sound_uri", currentSound.toString());
        custom_sound = wPrefs.getString("custom_sound", "on");
        custom_sound_name = wPrefs.getString("custom_sound_name", title);
        event_reminder_before = wPrefs.getString("event_reminder_before", "off");
        additional_toggle = findViewById(R.id.additional_toggle);
        sound_toggle = findViewById(R.id.sound_toggle);
        event_before_toggle = findViewById(R.id.event_before_toggle);
        addition_time = findViewById(R.id.addition_time);
        addition_time.setText(additional_time_set);
        sound_change = findViewById(R.id.sound_change);
        textView3_event = findViewById(R.id.textView3_event);
        textView4_event = findViewById(R.id.textView4_event);
        text_before = findViewById(R.id.text_before);
        soundtxt = findViewById(R.id.soundtxt);
        soundfiletxt = findViewById(R.id.soundfiletxt);
        text_before_spnr = findViewById(R.id.text_before_spnr);
        String event_before_evnt_time = wPrefs.getString("event_before_evnt_time", CommonHelper.event_before_evnt_time);
        before_event_btn = findViewById(R.id.before_event_btn);
        before_event_btn_txt = findViewById(R.id.before_event_btn_txt);
        before_event_btn_txt.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        before_event_btn.setText(event_before_evnt_time);

        text_before.setText(Html.fromHtml("<b><big>Pre Event Day</big></b>"));
        textView3_event.setText(Html.fromHtml("<b><big>On the day</big></b>"));
        textView4_event.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        text_before_spnr.setText(Html.fromHtml("<b><big>Scheduled Day</big></b>"));
        soundtxt.setText(Html.fromHtml("<b><big>Custom Sound</big></b>"));

        // "none" is the marker for no sound name; any other stored name is shown as it is.
        if (custom_sound_name.equals("none")) {
            soundfiletxt.setText(Html.fromHtml("No file selected"));
        } else {
            soundfiletxt.setText(Html.fromHtml(custom_sound_name));
        }
        // Only "on" and "off" are handled. Any other stored value leaves the toggle as the layout
        // sets it.
        if (custom_sound.equals("off")) {
            soundfiletxt.setTextColor(Color.parseColor("#000000"));
            soundtxt.setTextColor(Color.parseColor("#000000"));
            sound_toggle.setChecked(false);
        } else if (custom_sound.equals("on")) {
            soundfiletxt.setTextColor(Color.parseColor("#000000"));
            soundtxt.setTextColor(Color.parseColor("#000000"));
            sound_toggle.setChecked(true);
        }
        // The event spinner gets its own adapter, but it wraps the same before_days list.
        spinner_before_event = findViewById(R.id.before_event_spnr);
        ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, before_days);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_before_event.setAdapter(dataAdapter1);
        // Restored before the listener is attached, so it does not trigger a store or an alarm.
        if (event_reminder_before.equals("off")) {
            spinner_before_event.setSelection(0);
            spinner_before_event.setEnabled(false);
            before_event_btn.setVisibility(View.INVISIBLE);
            before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            event_before_toggle.setChecked(false);
        } else {
            // Requires before_event_time to hold a numeric position whenever event_reminder_before
            // is "on".
            spinner_before_event.setSelection(Integer.parseInt(before_time_set));
            spinner_before_event.setEnabled(true);
            before_event_btn.setVisibility(View.VISIBLE);
            before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            event_before_toggle.setChecked(true);
        }
        // Same toggle-to-spinner coupling as the other pre-event toggles. The spinner listener
        // writes before_event_time and schedules or cancels before_notification_reqqcode.
        event_before_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("event_reminder_before", "on");
                    editor.commit();
                    spinner_before_event.setSelection(1);
                    spinner_before_event.setEnabled(true);
                    before_event_btn.setVisibility(View.VISIBLE);
                    before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                } else {
                    editor.putString("event_reminder_before", "off");
                    editor.commit();
                    spinner_before_event.setSelection(0);
                    spinner_before_event.setEnabled(false);
                    before_event_btn.setVisibility(View.INVISIBLE);
                    before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        // Event pre-event handler: position 0 disables the reminder and cancels its alarm; a
        // position n from 1 to 30 stores n and schedules the stored event pre-event time.
        spinner_before_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextSize(12);
                if (position == 0) {
                    editor.putString("before_event_time", "none");
                    editor.putString("event_reminder_before", "off");
                    editor.commit();
                    text_before.setTextColor(Color.parseColor("#000000"));
                    text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    before_event_btn.setVisibility(View.INVISIBLE);
                    before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    event_before_toggle.setChecked(false);
                    FlurryAgent.logEvent("before_event_notification_off");
                    if (alarm != null)
                        alarm.CancelAlarm(getApplicationContext(), CommonHelper.before_notification_reqqcode);
                } else {
                    // The count goes under before_event_time, unlike the
                    // bday_/aniv_before_evnt_days keys used by the other two sections.
                    editor.putString("before_event_time", position + "");
                    editor.putString("event_reminder_before", "on");
                    editor.commit();
                    text_before.setTextColor(Color.parseColor("#000000"));
                    text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    before_event_btn.setVisibility(View.VISIBLE);
                    before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    event_before_toggle.setChecked(true);
                    FlurryAgent.logEvent("before_event_notification_on");
                    // Reads event_before_evnt_time, which setBeforeDayReminder(int,int,int) writes
                    // in "hh:mm AM/PM" form.
                    String time = wPrefs.getString("event_before_evnt_time", CommonHelper.event_before_evnt_time);
                    String[] _time = time.split(" ");
                    String[] sTime = _time[0].split(":");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(sTime[1]));
                    String amPm = _time[1];
                    if (amPm.equals("AM"))
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    else
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    if (Integer.parseInt(sTime[0]) == 12)
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTime[0]));
                    else
                        calendar.set(Calendar.HOUR, Integer.parseInt(sTime[0]));
                    // The alarm is set for the next occurrence of the time; the day count is left
                    // in preferences.
                    if (calendar.compareTo(Calendar.getInstance()) <= 0)
                        calendar.add(Calendar.DATE, 1);
                    Context mContext = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(mContext, CommonHelper.before_notification_reqqcode);
                    if (alarm != null)
                        alarm.SetAlarm(mContext, CommonHelper.before_notification_reqqcode, calendar);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Opens the event pre-event picker, whose listener calls the three-argument
        // setBeforeDayReminder.
        before_event_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog(TIME_DIALOG_ID_before_event);
            }
        });
        // Only the exact "on" or "off" values update the controls.
        if (additional_reminder.equals("off")) {
            additional_toggle.setChecked(false);
            textView3_event.setTextColor(Color.parseColor("#000000"));
            textView4_event.setTextColor(Color.parseColor("#000000"));
            addition_time.setVisibility(View.INVISIBLE);
        } else if (additional_reminder.equals("on")) {
            additional_toggle.setChecked(true);
            textView3_event.setTextColor(Color.parseColor("#000000"));
            textView4_event.setTextColor(Color.parseColor("#000000"));
            addition_time.setVisibility(View.VISIBLE);
        }
        // Switching on re-reads the additional time, schedules it under
        // additional_notification_reqqcode and writes the same string back. Switching off cancels
        // that code.
        additional_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("additional_reminder", "on");
                    editor.commit();
                    textView3_event.setTextColor(Color.parseColor("#000000"));
                    textView4_event.setTextColor(Color.parseColor("#000000"));
                    addition_time.setVisibility(View.VISIBLE);
                    FlurryAgent.logEvent("additional_notification_on");
                    // The stored value is re-read here because the picker may have changed it
                    // after onCreate loaded the field.
                    additional_time_set = wPrefs.getString("additional_time", CommonHelper.default_additional_time);
                    String[] _time = additional_time_set.split(" ");
                    String[] sTime = _time[0].split(":");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(sTime[1]));
                    String amPm = _time[1];
                    if (amPm.equals("AM"))
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    else
                        calendar.set(Calendar.AM_PM, Calendar.PM);
                    if (Integer.parseInt(sTime[0]) == 12)
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sTime[0]));
                    else
                        calendar.set(Calendar.HOUR, Integer.parseInt(sTime[0]));
                    // A time that has already passed today is pushed to tomorrow. At 21:00, "08:00
                    // PM" gives 20:00 tomorrow.
                    if (calendar.compareTo(Calendar.getInstance()) <= 0)
                        calendar.add(Calendar.DATE, 1);
                    Context mContext = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(mContext, CommonHelper.additional_notification_reqqcode);
                    if (alarm != null)
                        alarm.SetAlarm(mContext, CommonHelper.additional_notification_reqqcode, calendar);
                    // Writes back the string rebuilt from its own parts. The put is not committed
                    // here, so it is written by the next commit on the shared editor.
                    addition_time.setText(sTime[0] + ":" + sTime[1] + " " + _time[1]);
                    editor.putString("additional_time", sTime[0] + ":" + sTime[1] + " " + _time[1]);
                } else {
                    // Off persists "off", hides the time button and cancels the additional alarm;
                    // nothing is rescheduled.
                    editor.putString("additional_reminder", "off");
                    editor.commit();
                    textView3_event.setTextColor(Color.parseColor("#000000"));
                    textView4_event.setTextColor(Color.parseColor("#000000"));
                    addition_time.setVisibility(View.INVISIBLE);
                    FlurryAgent.logEvent("additional_notification_off");
                    Context mContext = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(mContext, CommonHelper.additional_notification_reqqcode);
                }
            }
        });
        // Only stores the custom-sound flag. The text colours are set to the same black in both
        // branches.
        sound_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putString("custom_sound", "on");
                    editor.commit();
                    soundtxt.setTextColor(Color.parseColor("#000000"));
                    soundfiletxt.setTextColor(Color.parseColor("#000000"));
                } else {
                    editor.putString("custom_sound", "off");
                    editor.commit();
                    soundtxt.setTextColor(Color.parseColor("#000000"));
                    soundfiletxt.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        // Opens the additional-time picker, whose listener formats, stores and schedules the
        // chosen time.
        addition_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog(TIME_DIALOG_ID_EVENT);
            }
        });

        // Launches the system ringtone picker for notification sounds with no preselected sound.
        // Its result arrives in onActivityResult with request code 5.
        sound_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle());
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 5);
            }
        });
    }

    public void show_dfp_ad() {
    }

    /**
     * Re-runs the purchase checks: the 12-month status is only queried when the 3-month status is
     * false.
     */
    Runnable amazonADrefresher = new Runnable() {
        @Override
        public void run() {
            if (!CommonHelper.return3MonthsPurchaseStatus(DailyreminderActivity.this)) {
                CommonHelper.return12MonthsPurchaseStatus(DailyreminderActivity.this);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The same purchase check runs on every resume: the 12-month query only happens when the
        // 3-month one returns false.
        if (!CommonHelper.return3MonthsPurchaseStatus(this)) {
            CommonHelper.return12MonthsPurchaseStatus(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts a Flurry session on onStart, paired with onEndSession in onStop, so the
        // FlurryAgent.logEvent calls made by listeners fall inside a session.
        FlurryAgent.onStartSession(this, CommonHelper.Flurry_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Delegates to the default back handling, which finishes the activity unless the back stack
     * says otherwise.
     */
    public void backPress() {
        super.onBackPressed();
    }

    /**
     * Removes any pending amazonADrefresher posts; called from onPause.
     */
    void stopADRefreshTask() {
        if (amazonADHandler != null)
            amazonADHandler.removeCallbacks(amazonADrefresher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopADRefreshTask();
    }

    /**
     * Handles the ringtone picker result. Request code 5 here belongs to activity results and has
     * nothing to do with alarm request code 5.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled picker or another request code is ignored.
        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI can come back when the user picks "silent" or nothing, and in that case
            // nothing is stored.
            if (uri != null) {
                editor.putString("custom_sound_uri", uri.toString());
                // The URI and its title are committed together, so custom_sound_uri and
                // custom_sound_name stay paired.
                Ringtone ring = RingtoneManager.getRingtone(this, uri);
                String name = ring.getTitle(this);
                soundfiletxt.setText(name);
                editor.putString("custom_sound_name", name);
                editor.commit();
            }
        }
    }

    /**
     * Activity's managed-dialog mechanism calls this the first time each id is shown and reuses
     * that dialog afterwards, so the preset hour and minute are those of the first opening.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar c;
        switch (id) {
            case TIME_DIALOG_ID:
                c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // The false argument sets 12-hour display. Each id gets its own listener, and the
                // two shared ids rely on rem_type and rem_type_before to choose a target.
                return new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, timePickerListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            case TIME_DIALOG_ID_EVENT:
                c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                return new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, timePickerListener_event, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            case TIME_DIALOG_ID_before_event:
                c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                return new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, timePickerListener_before_event, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            case TIME_DIALOG_ID_before:
                c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                return new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, timePickerListener_before_bday, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        }
        // Unknown ids get no dialog.
        return null;
    }

    /**
     * On-the-day birthday/anniversary result. It maps rem_type to alarm code 5 or 6, cancels that
     * alarm and lets setReminder format, store and re-arm it.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            // Stays 0 when rem_type is neither "birth_" nor "anniv_"; setReminder then also uses
            // code 0 and updates no button.
            int reqCode = 0;
            if (rem_type.equals("birth_")) {
                reqCode = 5;
            } else if (rem_type.equals("anniv_")) {
                reqCode = 6;
            }
            Context mContext = getApplicationContext();
            if (alarm != null) {
                alarm.CancelAlarm(mContext, reqCode);
            } else {
                System.out.println("Alarm cancel object null timepicker");
            }
            setReminder(selectedHour, selectedMinute, rem_type);
        }
    };
    /**
     * Pre-event birthday/anniversary result. The picker's 24-hour value goes straight to
     * setBeforeDayReminder with the matching request code.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener_before_bday = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            // Every value other than "birth_" goes to the anniversary branch, which passes "aniv_"
            // so that setBeforeDayReminder updates the anniversary button.
            if (rem_type_before.equals("birth_")) {
                int reqCode = CommonHelper.bday_before_notification_reqqcode;
                setBeforeDayReminder(selectedHour, selectedMinute, "birth_", reqCode);
            } else {
                int reqCode = CommonHelper.aniv_before_notification_reqqcode;
                setBeforeDayReminder(selectedHour, selectedMinute, "aniv_", reqCode);
            }
        }
    };
    /**
     * Event pre-event result, handled by the overload that always writes event_before_evnt_time
     * and before_event_btn.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener_before_event = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            int reqCode = CommonHelper.before_notification_reqqcode;
            setBeforeDayReminder(selectedHour, selectedMinute, reqCode);
        }
    };
    /**
     * Additional event time result. It formats the 24-hour pick as "hh:mm AM/PM", commits it, and
     * schedules additional_notification_reqqcode for the next occurrence.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener_event = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, selectedMinute);
            // Afternoon hours are shifted down: 15:05 becomes hour 3, shown as "03:05 PM", with
            // AM_PM set to PM.
            if (selectedHour > 12) {
                selectedHour = selectedHour - 12;
                calendar.set(Calendar.AM_PM, Calendar.PM);
                String minString = "" + selectedMinute;
                String hoursString = "" + selectedHour;
                if (selectedMinute < 10) {
                    minString = "0" + selectedMinute;
                }
                if (selectedHour < 10) {
                    hoursString = "0" + selectedHour;
                }
                String amString = "PM";
                addition_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("additional_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            } else if (selectedHour == 12) {
                String amString = "";
                String minString = "" + selectedMinute;
                String hoursString = "" + selectedHour;
                if (selectedMinute >= 0) {
                    amString = "PM";
                } else {
                    amString = "AM";
                    calendar.set(Calendar.AM_PM, Calendar.AM);
                }
                if (selectedMinute < 10) {
                    minString = "0" + selectedMinute;
                }
                if (selectedHour < 10) {
                    hoursString = "0" + selectedHour;
                }
                addition_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("additional_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            } else {
                String amString = "AM";
                calendar.set(Calendar.AM_PM, Calendar.AM);
                String minString = "" + selectedMinute;
                String hoursString = "" + selectedHour;
                if (selectedHour < 10) {
                    hoursString = "0" + selectedHour;
                }
                if (selectedMinute < 10) {
                    minString = "0" + selectedMinute;
                }
                addition_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("additional_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            }
            // Twelve is set through HOUR_OF_DAY because Calendar.HOUR only accepts 0 to 11. The
            // other hours combine with the AM_PM chosen above; for example, HOUR 3 with PM gives
            // 15:00.
            if (selectedHour == 12)
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            else
                calendar.set(Calendar.HOUR, selectedHour);
            // Pushes past or current times to the same time tomorrow before arming the alarm.
            if (calendar.compareTo(Calendar.getInstance()) <= 0)
                calendar.add(Calendar.DATE, 1);
            Context mContext = getApplicationContext();
            if (alarm != null)
                alarm.CancelAlarm(mContext, CommonHelper.additional_notification_reqqcode);
            if (alarm != null)
                alarm.SetAlarm(mContext, CommonHelper.additional_notification_reqqcode, calendar);
        }
    };

    /**
     * Takes a 24-hour time and a type, records the hour and minute in CommonHelper's static
     * fields, then shows, stores and schedules the time under code 5 (birth_) or 6 (anniv_).
     * Callers cancel that code first; this method only sets.
     */
    public void setReminder(int hourOfDay, int minute, String rem_type) {
        // Stays 0 for an unknown type, and in that case no button or preference is updated.
        int reqCode = 0;
        if (rem_type.equals("birth_")) {
            CommonHelper.bday_selected_hour = hourOfDay;
            CommonHelper.bday_selected_min = minute;
            reqCode = 5;
        } else if (rem_type.equals("anniv_")) {
            CommonHelper.anniv_selected_hour = hourOfDay;
            CommonHelper.anniv_selected_min = minute;
            reqCode = 6;
        }
        // The alarm time starts from now with seconds zeroed; hour and AM/PM are applied by the
        // branches below.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        // Afternoon: 18:05 becomes hourOfDay 6 with PM and is stored as "6:05 PM". The hour is not
        // zero-padded in this branch, and parsing it back with parseInt still gives 6.
        if (hourOfDay > 12) {
            hourOfDay = hourOfDay - 12;
            calendar.set(Calendar.AM_PM, Calendar.PM);
            String minString = "" + minute;
            String hoursString = "" + hourOfDay;
            if (minute < 10) {
                minString = "0" + minute;
            }
            String amString = "PM";
            if (rem_type.equals("birth_")) {
                bday_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("bday_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            } else if (rem_type.equals("anniv_")) {
                anniv_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("anniv_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            }
        } else if (hourOfDay == 12) {
            String amString = "";
            String minString = "" + minute;
            String hoursString = "" + hourOfDay;
            if (minute >= 0) {
                amString = "PM";
            } else {
                amString = "AM";
                calendar.set(Calendar.AM_PM, Calendar.AM);
            }
            if (minute < 10) {
                minString = "0" + minute;
            }

            if (hourOfDay < 10) {
                hoursString = "0" + hourOfDay;
            }
            if (rem_type.equals("birth_")) {
                bday_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("bday_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            } else if (rem_type.equals("anniv_")) {
                anniv_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("anniv_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            }
        } else {
            // Hours 0 to 11 are AM and zero-padded, so midnight (0) with minute 15 is stored as
            // "00:15 AM".
            String amString = "AM";
            calendar.set(Calendar.AM_PM, Calendar.AM);
            String minString = "" + minute;
            String hoursString = "" + hourOfDay;
            if (hourOfDay < 10) {
                hoursString = "0" + hourOfDay;
            }
            if (minute < 10) {
                minString = "0" + minute;
            }
            if (rem_type.equals("birth_")) {
                bday_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("bday_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            } else if (rem_type.equals("anniv_")) {
                anniv_time.setText(hoursString + ":" + minString + " " + amString);
                editor.putString("anniv_time", hoursString + ":" + minString + " " + amString);
                editor.commit();
            }
        }
        // Using HOUR_OF_DAY for 12 gives 12:mm. The other hours use Calendar.HOUR with the AM_PM
        // set above, so 6 with PM gives 18:00.
        if (hourOfDay == 12)
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        else
            calendar.set(Calendar.HOUR, hourOfDay);
        // A result that is not after now moves forward one day, so the alarm always targets a
        // future moment.
        if (calendar.compareTo(Calendar.getInstance()) <= 0)
            calendar.add(Calendar.DATE, 1);
        Context mContext = getApplicationContext();
        if (alarm != null) {
            alarm.SetAlarm(mContext, reqCode, calendar);
        } else {
            System.out.println("Alarm set object setreminder off");
        }
    }

    /**
     * Pre-event time for birthday ("birth_") or anniversary ("aniv_"). The picker's 24-hour value
     * is put straight into the Calendar, then formatted as "hh:mm AM/PM", stored, and rescheduled
     * under reqCode after cancelling the old alarm.
     */
    public void setBeforeDayReminder(int hourOfDay, int minute, String rem_type_before, int reqCode) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        // The Calendar is set before hourOfDay is changed for display, so it keeps the true
        // 24-hour value; for example, 21:07 schedules 21:07.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        if (calendar.compareTo(Calendar.getInstance()) <= 0)
            calendar.add(Calendar.DATE, 1);
        String amString;
        String minString;
        if (minute < 10)
            minString = "0" + minute;
        else
            minString = minute + "";
        String hoursString;
        // Display conversion: 21 becomes "09" with PM, 12 stays "12" with PM, and 0 becomes "00"
        // with AM.
        if (hourOfDay > 12) {
            hourOfDay = hourOfDay - 12;
            amString = "PM";
            if (hourOfDay < 10)
                hoursString = "0" + hourOfDay;
            else
                hoursString = hourOfDay + "";
        } else {
            if (hourOfDay < 10)
                hoursString = "0" + hourOfDay;
            else
                hoursString = hourOfDay + "";
            // minute is never negative, so 12 is labelled PM and every hour below 12 is labelled
            // AM.
            if (hourOfDay == 12 && minute >= 0)
                amString = "PM";
            else
                amString = "AM";
        }
        // A type other than "birth_" or "aniv_" stores no string, yet the alarm below is still
        // rescheduled.
        if (rem_type_before.equals("birth_")) {
            bday_before_event_btn.setText(hoursString + ":" + minString + " " + amString);
            editor.putString("bday_before_evnt_time", hoursString + ":" + minString + " " + amString);
            editor.commit();
        } else if (rem_type_before.equals("aniv_")) {
            aniv_before_event_btn.setText(hoursString + ":" + minString + " " + amString);
            editor.putString("aniv_before_evnt_time", hoursString + ":" + minString + " " + amString);
            editor.commit();
        }
        Context mContext = getApplicationContext();
        // Cancel then set, so each request code has one pending alarm.
        if (alarm != null) {
            alarm.CancelAlarm(mContext, reqCode);
            alarm.SetAlarm(mContext, reqCode, calendar);
        }
    }

    /**
     * Event-section version of setBeforeDayReminder. The Calendar and formatting are the same, but
     * it always writes before_event_btn and event_before_evnt_time, the key the event spinner
     * listener reads back.
     */
    public void setBeforeDayReminder(int hourOfDay, int minute, int reqCode) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, minute);
        // The Calendar gets the 24-hour pick before hourOfDay is changed for the label.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        if (calendar.compareTo(Calendar.getInstance()) <= 0)
            calendar.add(Calendar.DATE, 1);
        String amString;
        String minString;
        if (minute < 10)
            minString = "0" + minute;
        else
            minString = minute + "";
        String hoursString;
        // For example, 13:00 is shown as "01:00 PM", 12:30 as "12:30 PM" and 8:05 as "08:05 AM".
        if (hourOfDay > 12) {
            hourOfDay = hourOfDay - 12;
            amString = "PM";
            if (hourOfDay < 10)
                hoursString = "0" + hourOfDay;
            else
                hoursString = hourOfDay + "";
        } else {
            if (hourOfDay < 10)
                hoursString = "0" + hourOfDay;
            else
                hoursString = hourOfDay + "";
            if (hourOfDay == 12 && minute >= 0)
                amString = "PM";
            else
                amString = "AM";
        }
        // The time is committed before the alarm is set, so a later spinner change that re-reads
        // event_before_evnt_time gets this value.
        before_event_btn.setText(hoursString + ":" + minString + " " + amString);
        editor.putString("event_before_evnt_time", hoursString + ":" + minString + " " + amString);
        editor.commit();
        Context mContext = getApplicationContext();
        if (alarm != null) {
            alarm.CancelAlarm(mContext, reqCode);
            alarm.SetAlarm(mContext, reqCode, calendar);
        }
    }
}
