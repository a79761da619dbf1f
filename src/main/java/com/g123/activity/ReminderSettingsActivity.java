/*
 * Settings screen for reminder notifications: a pre-event reminder set as a number of days before
 * plus a time of day, an additional same-day reminder at a set time, and a custom notification
 * sound. initialize adds the layout to the base screen, sets up the banner ad, and then calls
 * initHomeWidgets. initHomeWidgets reads every setting from the default SharedPreferences, mirrors
 * it into the toggles, spinner and buttons, and attaches listeners. Each listener writes its
 * change back through the shared editor. For the two reminders, it also builds a Calendar for the
 * next occurrence and passes it to alarm.CancelAlarm and then alarm.SetAlarm under the matching
 * CommonHelper request code. Times are stored as 12-hour text such as "07:30 PM" and parsed back
 * by splitting on a space and then a colon, so every writer must keep that shape.
 */
package com.g123.activity;

import android.app.Activity;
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
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * initialize must run before any listener can fire, because initHomeWidgets creates wPrefs, editor
 * and alarm, which all the listeners share.
 */
public class ReminderSettingsActivity extends BaseActivity {
    TextView textView1, textView4, textView3, text_before, soundtxt, soundfiletxt, before_event_btn_txt, text_before_spnr;
    String before_time_set;
    ToggleButton additional_toggle, sound_toggle, event_before_toggle;
    Button addition_time, sound_change, before_event_btn;
    AdView mAdView;
    Bundle bundle;
    /**
     * Preference values cached at start-up; custom_sound and additional_reminder hold "on" or
     * "off", and the listeners update the stored copies rather than always these fields.
     */
    String custom_sound, additional_reminder, additional_time_set, custom_sound_uri, custom_sound_name, event_reminder_before = "";
    /**
     * Spinner labels where index 0 is "none" and index n means n days before, so a stored index
     * maps straight onto a label.
     */
    ArrayList<String> before_days = new ArrayList<String>();
    Spinner spinner_before_event;
    ToggleButton midnight_toggle;

    /**
     * Ids passed to showDialog and matched in onCreateDialog; any two distinct values work.
     */
    static final int TIME_DIALOG_ID = 222, TIME_DIALOG_ID_before_event = 333;

    SharedPreferences wPrefs;

    /**
     * One editor shared by every listener; each change is written through it and committed
     * synchronously with commit.
     */
    SharedPreferences.Editor editor;
    /**
     * Used for every cancel and set of a reminder; the request code passed alongside tells the
     * pre-event reminder apart from the additional one.
     */
    private AlarmManagerBroadcastReceiver alarm;
    RelativeLayout rlwebview;

    @Override
    public void initialize() {
        // The screen layout is added into the base layout's middle container instead of being set
        // as the content view, so findViewById below still resolves through the whole window.
        rlwebview = (RelativeLayout) inflater.inflate(R.layout.activity_daily_reminder, null);
        llbasemiddle.addView(rlwebview);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // The completion callback is empty, and the banner request below goes out without waiting
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest1);

        // The banner is shown only when neither the 3-month nor the 12-month purchase is active,
        // yet it is loaded in both cases.
        if (!CommonHelper.return3MonthsPurchaseStatus(ReminderSettingsActivity.this)
                && !CommonHelper.return12MonthsPurchaseStatus(ReminderSettingsActivity.this)) {
            // user has not purchased anything
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);

        }

        // Only a load failure changes anything: the banner is hidden so no empty slot stays on
        // screen; the other overrides just call through.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                mAdView.setVisibility(View.GONE);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

        });
        // All preference reading, widget binding and listener registration happen here, after the
        // ad setup.
        this.initHomeWidgets();
    }

    private void initHomeWidgets() {
        bundle = getIntent().getExtras();
        // The share button is reused as a close button; onClick treats a tap on it as back.
        btn_share.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_cross_selector));
        btn_menu.setVisibility(View.GONE);
        btn_share.setOnClickListener(this);

        FrameLayout rootView = (FrameLayout) this.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        alarm = new AlarmManagerBroadcastReceiver();
        wPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = wPrefs.edit();
        // The default notification tone supplies both the fallback URI and the fallback display
        // name when no custom sound has been saved.
        Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(this, defaultRingtoneUri);

        String defaultRingtoneName = r.getTitle(this);
        // Defaults for absent keys: both reminders off, pre-event days "none", sound on, and both
        // times taken from CommonHelper.
        additional_reminder = wPrefs.getString("additional_reminder", "off");
        additional_time_set = wPrefs.getString("additional_time", CommonHelper.default_additional_time);
        before_time_set = wPrefs.getString("before_event_time", "none");
        custom_sound_uri = wPrefs.getString("custom_sound_uri", defaultRingtoneUri.toString());
        custom_sound = wPrefs.getString("custom_sound", "on");
        custom_sound_name = wPrefs.getString("custom_sound_name", defaultRingtoneName);
        event_reminder_before = wPrefs.getString("event_reminder_before", "off");
        additional_toggle = (ToggleButton) findViewById(R.id.additional_toggle);
        sound_toggle = (ToggleButton) findViewById(R.id.sound_toggle);
        event_before_toggle = (ToggleButton) findViewById(R.id.event_before_toggle);
        addition_time = (Button) findViewById(R.id.addition_time);
        addition_time.setText(additional_time_set);
        sound_change = (Button) findViewById(R.id.sound_change);
        textView1 = (TextView) findViewById(R.id.textView1);

        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        text_before = (TextView) findViewById(R.id.text_before);
        soundtxt = (TextView) findViewById(R.id.soundtxt);
        soundfiletxt = (TextView) findViewById(R.id.soundfiletxt);
        text_before_spnr = (TextView) findViewById(R.id.text_before_spnr);
        // Stored pre-event time text, e.g. "09:00 AM", shown on the button until the picker
        // replaces it.
        String event_before_evnt_time = wPrefs.getString("event_before_evnt_time", CommonHelper.event_before_evnt_time);
        before_event_btn = (Button) findViewById(R.id.before_event_btn);
        before_event_btn_txt = (TextView) findViewById(R.id.before_event_btn_txt);
        before_event_btn_txt.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        before_event_btn.setText(event_before_evnt_time);
        text_before.setText(Html.fromHtml("<b><big>Pre Event Day</big></b>"));
        textView3.setText(Html.fromHtml("<b><big>On the day</big></b>"));
        textView4.setText(Html.fromHtml("<b><big>Scheduled Time</big></b>"));
        text_before_spnr.setText(Html.fromHtml("<b><big>Scheduled Day</big></b>"));
        soundtxt.setText(Html.fromHtml("<b><big>Custom Sound</big></b>"));
        // A stored name of "none" is shown as a placeholder instead of a file name.
        if (custom_sound_name.equals("none"))
            soundfiletxt.setText(Html.fromHtml("No file selected"));
        else
            soundfiletxt.setText(Html.fromHtml(custom_sound_name));

        // Any value other than "on" or "off" leaves the toggle at its layout default.
        if (custom_sound.equals("off")) {

            soundfiletxt.setTextColor(Color.parseColor("#000000"));
            soundtxt.setTextColor(Color.parseColor("#000000"));
            sound_toggle.setChecked(false);
        } else if (custom_sound.equals("on")) {
            soundfiletxt.setTextColor(Color.parseColor("#000000"));
            soundtxt.setTextColor(Color.parseColor("#000000"));

            sound_toggle.setChecked(true);
        }

        // Builds 31 labels: i = 0 gives "none", i = 1 gives "1 day before", and i = 2 to 30 give
        // "i days before", so a stored "7" later selects "7 days before".
        for (int i = 0; i < 31; i++) {
            if (i == 0) {
                before_days.add("none");
                continue;
            }
            if (i == 1)
                before_days.add(i + " day before");
            else
                before_days.add(i + " days before");

        }

        spinner_before_event = (Spinner) findViewById(R.id.before_event_spnr);
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, before_days);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_before_event.setAdapter(dataAdapter);
        // When the reminder is not "off", before_event_time must hold a numeric index from 0 to 30
        // because it goes through Integer.parseInt; the spinner listener keeps the two keys paired
        // by always writing them together.
        if (event_reminder_before.equals("off")) {
            spinner_before_event.setSelection(0);
            spinner_before_event.setEnabled(false);
            before_event_btn.setVisibility(View.INVISIBLE);
            before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            event_before_toggle.setChecked(false);

        } else {
            spinner_before_event.setSelection(Integer.parseInt(before_time_set));
            spinner_before_event.setEnabled(true);
            before_event_btn.setVisibility(View.VISIBLE);
            before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
            event_before_toggle.setChecked(true);

        }

        // Toggle and spinner drive each other: checking selects day 1, unchecking selects "none",
        // and the spinner listener then sets the toggle to match. The loop stops because
        // setChecked only notifies on a real change and reselecting the current position does not
        // fire again.
        event_before_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    // Only the on/off flag is written here; the day count and the alarm are
                    // handled by the spinner listener reacting to setSelection(1).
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

        // Source of truth for the pre-event reminder: position 0 turns it off, and any other
        // position stores the day count and reschedules at the stored time of day.
        spinner_before_event.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                System.out.println("spinner position " + position);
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

                    editor.putString("before_event_time", position + "");
                    editor.putString("event_reminder_before", "on");
                    editor.commit();
                    text_before.setTextColor(Color.parseColor("#000000"));
                    text_before_spnr.setTextColor(Color.parseColor("#000000"));
                    before_event_btn.setVisibility(View.VISIBLE);
                    before_event_btn_txt.setTextColor(Color.parseColor("#000000"));
                    event_before_toggle.setChecked(true);

                    FlurryAgent.logEvent("before_event_notification_on");

                    // Parses the stored 12-hour time, e.g. "07:30 PM": splitting on the space
                    // gives ["07:30", "PM"], splitting on the colon gives ["07", "30"], and with
                    // AM_PM set to PM and HOUR set to 7 the calendar reads 19:30 today.
                    String event_before_evnt_time = wPrefs.getString("event_before_evnt_time", CommonHelper.event_before_evnt_time);
                    String[] event_befor_split = event_before_evnt_time.split(" ");
                    String[] event_before_time = event_befor_split[0].split(":");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MINUTE, Integer.parseInt(event_before_time[1]));
                    if (event_befor_split[1].equals("AM")) {
                        calendar.set(Calendar.AM_PM, Calendar.AM);
                    } else
                        calendar.set(Calendar.AM_PM, Calendar.PM);

                    // Calendar.HOUR takes only 0 to 11, so an hour of 12 is written through
                    // HOUR_OF_DAY instead.
                    if (Integer.parseInt(event_before_time[0]) == 12)
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(event_before_time[0]));
                    else
                        calendar.set(Calendar.HOUR, Integer.parseInt(event_before_time[0]));

                    // A time not after now moves to tomorrow, e.g. 19:30 when it is already 20:00
                    // becomes 19:30 the next day; the selected day count is stored but not applied
                    // to this calendar.
                    if (calendar.compareTo(Calendar.getInstance()) <= 0)

                        calendar.add(Calendar.DATE, 1);
                    // Cancel runs before set under the same request code, so every new time goes
                    // through both calls in that order.
                    Context con = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(con, CommonHelper.before_notification_reqqcode);
                    if (alarm != null)
                        alarm.SetAlarm(con, CommonHelper.before_notification_reqqcode, calendar);

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the managed time dialog for the pre-event time; its result reaches
        // setBeforeDayReminder.
        before_event_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(TIME_DIALOG_ID_before_event);
            }
        });
        // The saved state is applied before the listener below is attached, so restoring it
        // neither writes preferences nor touches the alarm.
        if (additional_reminder.equals("off")) {

            additional_toggle.setChecked(false);

            textView3.setTextColor(Color.parseColor("#000000"));
            textView4.setTextColor(Color.parseColor("#000000"));
            addition_time.setVisibility(View.INVISIBLE);

        } else if (additional_reminder.equals("on")) {

            additional_toggle.setChecked(true);
            textView3.setTextColor(Color.parseColor("#000000"));
            textView4.setTextColor(Color.parseColor("#000000"));
            addition_time.setVisibility(View.VISIBLE);

        }
        // Turning on reuses the stored time, rebuilds the next occurrence the same way as the
        // spinner listener, and reschedules; turning off only cancels.
        additional_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {

                    editor.putString("additional_reminder", "on");
                    editor.commit();

                    textView3.setTextColor(Color.parseColor("#000000"));
                    textView4.setTextColor(Color.parseColor("#000000"));
                    addition_time.setVisibility(View.VISIBLE);

                    FlurryAgent.logEvent("additional_notification_on");

                    // Same format as in the spinner listener, e.g. "08:15 AM" gives hour 8, minute
                    // 15 and AM.
                    additional_time_set = wPrefs.getString("additional_time", CommonHelper.default_additional_time);
                    String[] additional_time_splt = additional_time_set.split(" ");
                    String[] additional_time = additional_time_splt[0].split(":");
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.SECOND, 0);
                    calendar1.set(Calendar.MINUTE, Integer.parseInt(additional_time[1]));
                    if (additional_time_splt[1].equals("AM")) {
                        calendar1.set(Calendar.AM_PM, Calendar.AM);
                    } else
                        calendar1.set(Calendar.AM_PM, Calendar.PM);

                    if (Integer.parseInt(additional_time[0]) == 12)
                        calendar1.set(Calendar.HOUR_OF_DAY, Integer.parseInt(additional_time[0]));
                    else
                        calendar1.set(Calendar.HOUR, Integer.parseInt(additional_time[0]));

                    if (calendar1.compareTo(Calendar.getInstance()) <= 0)

                        calendar1.add(Calendar.DATE, 1);
                    Context con = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(con, CommonHelper.additional_notification_reqqcode);
                    if (alarm != null)
                        alarm.SetAlarm(con, CommonHelper.additional_notification_reqqcode, calendar1);

                    // The button text is rebuilt from the parsed pieces, so it shows the same
                    // string that was read.
                    addition_time.setText(additional_time[0] + ":" + additional_time[1] + " " + additional_time_splt[1]);
                    editor.putString("additional_time", additional_time[0] + ":" + additional_time[1] + " " + additional_time_splt[1]);

                } else {
                    editor.putString("additional_reminder", "off");
                    editor.commit();


                    textView3.setTextColor(Color.parseColor("#000000"));
                    textView4.setTextColor(Color.parseColor("#000000"));
                    addition_time.setVisibility(View.INVISIBLE);

                    FlurryAgent.logEvent("additional_notification_off");

                    // Only the additional reminder's request code is cancelled; the pre-event
                    // reminder is left as it is.
                    Context con = getApplicationContext();
                    if (alarm != null)
                        alarm.CancelAlarm(con, CommonHelper.additional_notification_reqqcode);

                }

            }
        });

        // Only the on/off flag changes; the chosen URI and name stay stored, so turning the sound
        // back on restores them.
        sound_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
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

        addition_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(TIME_DIALOG_ID);

            }
        });

        // Launches the system ringtone picker for notification tones under request code 5, which
        // onActivityResult checks; a null existing URI opens it with nothing preselected.
        sound_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                        getTitle());
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                        ((Uri) null));
                startActivityForResult(intent, 5);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed picks return early and leave the stored sound settings untouched.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == 5) {
            Uri pickedUri = intent.getParcelableExtra(
                    RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick stores nothing; otherwise the URI and the display title are saved
            // together and the label is updated.
            if (pickedUri != null) {
                editor.putString("custom_sound_uri", pickedUri.toString());
                final Ringtone r = RingtoneManager.getRingtone(this, pickedUri);
                final String name = r.getTitle(this);
                soundfiletxt.setText(name);

                editor.putString("custom_sound_name", name);
                editor.commit();

            }
            return;
        }
    }

    /**
     * The pre-event picker result is passed on with the pre-event request code; formatting,
     * storage and scheduling all happen in setBeforeDayReminder.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener_before_event = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {

            int requestCode = CommonHelper.before_notification_reqqcode;
            setBeforeDayReminder(selectedHour, selectedMinute, requestCode);


        }
    };
    /**
     * Receives the picker hour in 0 to 23 form, formats it as 12-hour text for the button and the
     * additional_time key, then schedules the next occurrence.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.SECOND, 0);
            calendar1.set(Calendar.MINUTE, selectedMinute);
            // Afternoon hours become 1 to 11 with PM, e.g. 15:05 gives hour 3 and the text "03:05
            // PM", and the calendar becomes 15:05 once HOUR is set below.
            if (selectedHour > 12) {
                selectedHour = selectedHour - 12;
                calendar1.set(Calendar.AM_PM, Calendar.PM);
                String attach = "PM";
                String bsetHour = "" + selectedHour;
                String isetMinut = "" + selectedMinute;

                if (selectedMinute < 10)
                    isetMinut = "0" + isetMinut;
                if (selectedHour < 10)
                    bsetHour = "0" + bsetHour;
                addition_time.setText(bsetHour + ":" + isetMinut + " " + attach);
                editor.putString("additional_time", bsetHour + ":" + isetMinut + " " + attach);
                editor.commit();

            } else {
                // Hours 0 to 12 keep their number: 9:07 gives "09:07 AM", 12:40 gives "12:40 PM",
                // and 0:20 gives "00:20 AM".
                String attach = "AM";
                if (selectedHour == 12) {
                    if (selectedMinute >= 0) {
                        attach = "PM";
                    } else

                        calendar1.set(Calendar.AM_PM, Calendar.AM);


                } else {
                    calendar1.set(Calendar.AM_PM, Calendar.AM);
                }

                String bsetHour = "" + selectedHour;
                String isetMinut = "" + selectedMinute;
                if (selectedHour < 10)
                    bsetHour = "0" + bsetHour;
                if (selectedMinute < 10)
                    isetMinut = "0" + isetMinut;

                addition_time.setText(bsetHour + ":" + isetMinut + " " + attach);
                editor.putString("additional_time", bsetHour + ":" + isetMinut + " " + attach);
                editor.commit();
            }
            // Hour 12 goes through HOUR_OF_DAY because HOUR accepts only 0 to 11; other hours
            // combine with the AM_PM value set above.
            if (selectedHour == 12)
                calendar1.set(Calendar.HOUR_OF_DAY, selectedHour);
            else
                calendar1.set(Calendar.HOUR, selectedHour);

            // A time not after now rolls to the same time tomorrow, so the alarm always gets a
            // future moment.
            if (calendar1.compareTo(Calendar.getInstance()) <= 0)
                calendar1.add(Calendar.DATE, 1);
            Context con = getApplicationContext();
            if (alarm != null)
                alarm.CancelAlarm(con, CommonHelper.additional_notification_reqqcode);

            if (alarm != null)
                alarm.SetAlarm(con, CommonHelper.additional_notification_reqqcode, calendar1);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog keeps the dialog for each id after the first call, so both pickers open at
        // the time they were first created, not at the current time on later opens.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        switch (id) {
            case TIME_DIALOG_ID:
                // set time picker as current time
                return new TimePickerDialog(this, timePickerListener,
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
            case TIME_DIALOG_ID_before_event:
                // set time picker as current time
                return new TimePickerDialog(this, timePickerListener_before_event,
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
        }
        // Unknown ids yield no dialog.
        return null;
    }


    /**
     * The close button acts as back, and the logo clears the tracked activity stack and returns
     * home.
     */
    @Override
    public void onClick(View v) {
        if (v == btn_share) {
            super.onBackPressed();
        }
        if (v == img_logo) {
            if (CommonHelper.imglogoClick) {
                // The flag is cleared before any work, so repeated logo taps are ignored while it
                // stays false.
                CommonHelper.imglogoClick = false;

                CommonHelper mInstance = CommonHelper.getInstance();
                // The size is read once and the loop always takes the last entry, so it finishes
                // and removes activities from the top of the stack down until that many are gone.
                int size = mInstance.getActivityStack().size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Activity lastActivity = mInstance.getActivityStack().get(
                                mInstance.getActivityStack().size()
                                        - 1);
                        lastActivity.finish();
                        mInstance.getActivityStack().remove(
                                mInstance.getActivityStack().size() - 1);

                    }
                }

                // Home is started by an action string, so it depends on an activity declaring a
                // matching intent filter.
                Intent intent = new Intent(
                        "com.app.greetings123.activity.HomeActivity");
                startActivity(intent);

                finish();
                // Only a request for garbage collection; the runtime may ignore it.
                Runtime.getRuntime().gc();


                CommonHelper.maintainClickableStateForImagelogoclick();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs a screen view every time the screen comes to the front, not only when it is first
        // created.
        FlurryAgent.logEvent("NotificationSettings");


    }

    /**
     * Takes a 24-hour picker time, builds its next occurrence directly with HOUR_OF_DAY, and
     * converts only the displayed and stored text to 12-hour form.
     */
    public void setBeforeDayReminder(int selectedHour, int selectedMinute, int before_notification_reqqcode) {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);


        // Past or current times roll to tomorrow, e.g. picking 06:00 at 07:00 schedules 06:00 the
        // next day.
        if (calendar.compareTo(Calendar.getInstance()) <= 0)
            calendar.add(Calendar.DATE, 1);

        String attach = "AM";
        String bsetHour = "" + selectedHour;
        String isetMinut = "" + selectedMinute;

        // E.g. 21:05 gives "09:05 PM", 8:00 gives "08:00 AM" and 12:30 gives "12:30 PM"; the
        // calendar was already set from the 24-hour value, so this only shapes the text.
        if (selectedHour > 12) {
            selectedHour = selectedHour - 12;
            if (selectedHour < 10)
                bsetHour = "0" + selectedHour;
            else
                bsetHour = "" + selectedHour;
            attach = "PM";
        } else {
            if (selectedHour < 10)
                bsetHour = "0" + selectedHour;
            else
                bsetHour = "" + selectedHour;

            if (selectedHour == 12) {
                if (selectedMinute >= 0) {

                    attach = "PM";
                }

            }
        }
        if (selectedMinute < 10)
            isetMinut = "0" + isetMinut;


        before_event_btn.setText(bsetHour + ":" + isetMinut + " " + attach);
        // Stored in the same "hh:mm AM/PM" shape that the spinner listener parses later, so the
        // two must stay in step.
        editor.putString("event_before_evnt_time", bsetHour + ":" + isetMinut + " " + attach);
        editor.commit();

        // Reschedules under the given request code; the day offset chosen in the spinner is not
        // applied here.
        Context con = getApplicationContext();
        if (alarm != null)
            alarm.CancelAlarm(con, before_notification_reqqcode);
        if (alarm != null)
            alarm.SetAlarm(con, before_notification_reqqcode, calendar);
    }
}
