/*
 * Shows a month calendar with one dot per contact birthday or anniversary on each day cell, and
 * below it a list of the contacts whose date falls on the chosen day, plus a search box and an
 * edit toggle. onCreate loads the contacts into all_contacts, builds the inner GridCellAdapter and
 * lists today's matches. Tapping a cell or changing month calls findBirthdaysInSelectedDay, which
 * records the chosen date and filters by month and day. setListAdapterTodate then rebuilds the
 * rows. Cell tags and contact dates share the MM/dd/yyyy form. The static edit_status and
 * CommonHelper's selected-cell fields carry state across rebuilds.
 */
package com.g123.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.ImageLoader;
import com.g123.util.DateValidation;
import com.g123.util.ImgUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the month arrows, the view-switch button and both search
 * buttons, and as the key listener for the search field. onClick compares the clicked view with
 * each of those fields in turn.
 */
public class SimpleCalendarViewActivity extends Activity implements OnClickListener,OnKeyListener {
    /**
     * tag is useful for debugging the application as it helps to identify our application in LogCat
     */
    private static final String tag = "SimpleCalendarViewActivity";
    private TextView currentMonth;
    private ImageView prevMonth;
    private ImageView nextMonth;
    private GridView calendarView;
    /**
     * Replaced by a new instance on every month change, so per-adapter state such as the selected
     * cell starts empty again.
     */
    private GridCellAdapter adapter;
    /**
     * Holds the date behind the month header; after setGridCellAdapterToDate only its year and
     * month matter, because the day is pinned to the 1st.
     */
    private Calendar _calendar;
    /**
     * month is 1-based (1 to 12), unlike Calendar.MONTH; with year it names the month the grid
     * shows, and the arrow handlers wrap it across year ends.
     */
    private int month, year;
    @SuppressWarnings("unused")
    private final DateFormat dateFormatter = new DateFormat();
    private static final String dateTemplate = "MMMM yyyy";
    Button add_contact,edit_contact,btn_search,btn_cancel;
    Button header_back,calendar;
    LinearLayout contact_list_container;
    /**
     * Row maps; entries with a "section" key are headers, and the others carry ContactsFor,
     * birthDay, anniversary, remainingDays, age, source and picture keys that the code below
     * reads. Dates are split on '/' as month/day/year, or hold "not_present".
     */
    ArrayList<HashMap<String, Object>> all_contacts=new ArrayList<HashMap<String,Object>>();

    /**
     * Last date given to findBirthdaysInSelectedDay, in MM/dd/yyyy form; the edit toggle filters
     * again with it so the list stays on the same day.
     */
    public String current_data_visible_for_this_date="";
    TextView list_header;
    /**
     * Static, so one value is shared by every instance; row click handlers read it when tapped,
     * not when the row is built.
     */
    public static boolean edit_status = false;
    public  EditText edit_search;
    /**
     * Used only to remove pending posts of amazonADrefresher in stopADRefreshTask.
     */
    private Handler amazonADHandler;
    public ImageLoader imageLoader;
    private ImageView calendarToJournalButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_calendar_view);

        amazonADHandler = new Handler();
        imageLoader = new ImageLoader(getApplicationContext());

        add_contact = (Button) findViewById(R.id.add_contact);
        add_contact.setVisibility(Button.INVISIBLE);
        header_back = (Button) findViewById(R.id.header_back);
        header_back.setVisibility(Button.GONE);
        calendar = (Button) findViewById(R.id.calender_view);
        calendar.setBackgroundResource(R.drawable.list_white);
        calendar.setOnClickListener(this);

        contact_list_container = (LinearLayout) findViewById(R.id.contact_list_container);

        // Must be assigned before any GridCellAdapter is built, because the adapter's constructor
        // counts events from this list.
        all_contacts=CommonHelper.returnShownContacts();

        list_header= (TextView) findViewById(R.id.list_header);

        TextView header_txt = (TextView) findViewById(R.id.header_txt);
        header_txt.setText("Birthdays & Anniversaries");

        // Reset on every create because the static field may still be true from an earlier
        // instance.
        edit_status=false;
        edit_contact= (Button) findViewById(R.id.edit_contacts);
        edit_contact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Flips edit mode and swaps the pencil icon, then rebuilds the list for the day
                // already shown so every row shows or hides its edit button to match.
                if (edit_status)
                {
                    edit_status=false;
                    edit_contact.setBackgroundResource(R.drawable.pencil_edit_blue);

                }
                else
                {
                    edit_status=true;
                    edit_contact.setBackgroundResource(R.drawable.pencil_edit_white);
                }

                contact_list_container.removeAllViews();
                ArrayList<HashMap<String, Object>> filters =findBirthdaysInSelectedDay(current_data_visible_for_this_date);
                setListAdapterTodate(filters);

            }
        });

        btn_search= (Button) findViewById(R.id.btn_search);
        btn_cancel= (Button) findViewById(R.id.btn_cancel_search);

        btn_search.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        edit_search= (EditText) findViewById(R.id.edit_search);
        edit_search.setOnKeyListener(this);

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every text change, including the setText("") calls after a search, so
                // the clear button is visible only while the field holds text.
                if (edit_search.getText().toString().length()>0)
                {
                    btn_cancel.setVisibility(Button.VISIBLE);
                }
                else
                {
                    btn_cancel.setVisibility(Button.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edit_search.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the keyboard's search action is handled; it reports handled even for a
                // blank query, so that action never falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    FlurryAgent.logEvent("Search Tap Go");
                    // A query that is blank after trimming starts nothing, but the untrimmed text
                    // is what goes out as CategoryId.
                    if (edit_search.getText().toString().trim().length()>0)
                    {

                        Intent i=new Intent(SimpleCalendarViewActivity.this, CategoryActivityNew.class);
                        i.putExtra("CategoryId", edit_search .getText().toString());
                        i.putExtra("URL", "https://cards.example/mobile_api/search_subcats?devicetype=android");
                        i.putExtra("SEARCH", true);
                        i.putExtra("MENU_OPTION", false);

                        CommonHelper chelper=CommonHelper.getInstance();

                        // Each pass pops at most one activity and the pass count is the starting
                        // stack size, so get never runs on an empty stack: with 3 entries and no
                        // HomeActivity, sizes go 3, 2, 1, 0.
                        int home_index=chelper.getActivityStack().size();
                        for (int q=0;q<home_index;q++)
                        {
                            Activity d=chelper.getActivityStack().get(chelper.getActivityStack().size()-1);
                            // Always inspects the current top; once the top is a HomeActivity,
                            // later passes remove nothing, so everything from the topmost
                            // HomeActivity down is kept.
                            if (!(d instanceof HomeActivity))
                            {

                                chelper.getActivityStack().remove(chelper.getActivityStack().size()-1);
                                d.finish();
                            }
                        }

                        // Cleared before the new screen starts, which also hides the clear button
                        // through the text watcher.
                        edit_search.setText("");
                        startActivity(i);
                    }
                    handled = true;

                }
                return handled;

            }
        });

        edit_search.setHint(Html.fromHtml("<small>" +"Search ecards"+"</small>"));

        _calendar = Calendar.getInstance(Locale.getDefault());
        // Calendar.MONTH counts from 0, so 1 is added: January becomes 1, matching the 1-based
        // month the adapter and arrows use.
        month = _calendar.get(Calendar.MONTH) + 1;
        year = _calendar.get(Calendar.YEAR);

        prevMonth = (ImageView) this.findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        currentMonth = (TextView) this.findViewById(R.id.currentMonth);
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));

        nextMonth = (ImageView) this.findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        // The adapter built below fills its cells and event counts in its constructor, which is
        // why all_contacts is loaded first.
        calendarView = (GridView) this.findViewById(R.id.calendar);

        // Initialised
        adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell_btn, month, year);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
        // Today's date in the same MM/dd/yyyy form as cell tags; filtering with it lists today's
        // contacts on start and sets the list header.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Calendar c = Calendar.getInstance();
        String formattedDate = simpleDateFormat.format(c.getTime());

        ArrayList<HashMap<String, Object>> filters = findBirthdaysInSelectedDay(formattedDate);
        setListAdapterTodate(filters);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 12-month check runs only when the 3-month check returns false; neither result is
        // used here.
        if (!CommonHelper.return3MonthsPurchaseStatus(this)) {
            CommonHelper.return12MonthsPurchaseStatus(this);
        }

        FlurryAgent.logEvent("Calendar Screen");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop so each visible period of the screen forms one
        // analytics session.
        FlurryAgent.onStartSession(this,CommonHelper.Flurry_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    /**
     * When both purchase checks return false, it removes its own pending posts from
     * amazonADHandler through stopADRefreshTask.
     */
    Runnable amazonADrefresher =new Runnable()
    {

        @Override
        public void run() {

            if (!(CommonHelper.return3MonthsPurchaseStatus(SimpleCalendarViewActivity.this))){
                if (!(CommonHelper.return12MonthsPurchaseStatus(SimpleCalendarViewActivity.this))) {
                    stopADRefreshTask();
                }
            }

        }
    };
    void stopADRefreshTask() {

        // The handler is created in onCreate; the null check guards calls made before that.
        if (amazonADHandler != null) {
            amazonADHandler.removeCallbacks(amazonADrefresher);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        // Pending posts of the refresher are dropped whenever the screen leaves the foreground.
        stopADRefreshTask();
    }
    public void show_dfp_ad()
    {
    }


    /**
     * Builds a new adapter for the given 1-based month, which lays out its cells and counts its
     * events at construction, then updates the header and hands the adapter to the grid.
     */
    private void setGridCellAdapterToDate(int month, int year) {
        adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell_btn, month, year);
        // The header's date is the 1st of the month, so a day such as 31 cannot roll over into the
        // following month.
        _calendar.set(year, month - 1, 1);
        currentMonth.setText(DateFormat.format(dateTemplate, _calendar.getTime()));
        adapter.notifyDataSetChanged();
        // Setting the adapter again makes the grid drop the old cells and draw the new month.
        calendarView.setAdapter(adapter);
    }

    /**
     * Rebuilds the list from scratch: the container is emptied, then one inflated row per entry is
     * added in list order. Rows are plain views rather than an adapter, so every call inflates all
     * rows again.
     */
    private void setListAdapterTodate(
        ArrayList<HashMap<String, Object>> filteredContactsForDay)
    {
        contact_list_container.removeAllViews();

        Bitmap def_profile=null;
        try
        {
            // inSampleSize 2 halves each dimension, so a 200x200 drawable decodes to 100x100, a
            // quarter of the pixels.
            Options o = new Options();
            o.inDither = false;
            o.inPurgeable = true;
            o.inInputShareable = true;
            o.inSampleSize = 2;

            def_profile =BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    R.drawable.def_profile,o);
        }
        catch (Error e)
        {
            // Catching Error covers a failed decode such as running out of memory; rows then get a
            // null bitmap, which shows no picture.
            def_profile=null;
        }

        LayoutInflater inflater;
        View myView;
        TextView contact_name;
        Button edit_row;
        TextView contact_birth_date,ageturn_txt,sectionheader;
        TextView more_days_txt;
        ImageView contact_photo;
        ImageView contactdetector;
        ImageView side_arrow;
        LinearLayout cntact_list_row;

        inflater=(LayoutInflater)SimpleCalendarViewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < filteredContactsForDay.size(); i++) {

            HashMap<String, Object> rowData = filteredContactsForDay.get(i);

            // Inflated without a parent, so the row's root layout parameters are supplied when
            // addView attaches it.
            myView=inflater.inflate(R.layout.contactlist_bday_anniv, null);

            final LinearLayout layout = (LinearLayout)myView.findViewById(R.id.cntact_list_row);
            contact_photo = (ImageView)myView.findViewById(R.id.contacts_photo);
            contactdetector = (ImageView)myView.findViewById(R.id.contactdetector);
            contact_name = (TextView)myView.findViewById(R.id.contacts_name);
            contact_birth_date = (TextView)myView.findViewById(R.id.contacts_birthday);

            final TextView contact_cntr = (TextView)myView.findViewById(R.id.remaining_days);
            ageturn_txt = (TextView)myView.findViewById(R.id.contacts_age);
            edit_row= (Button) myView.findViewById(R.id.edit_row);
            side_arrow= (ImageView) myView.findViewById(R.id.imageView2);

            more_days_txt=(TextView)myView.findViewById(R.id.more_days_fixed);
            sectionheader=(TextView)myView.findViewById(R.id.sectionheader);

            LinearLayout nad_choices_loc= (LinearLayout) myView.findViewById(R.id.ad_choices_container);
            Button nativeAdCallToAction=(Button)myView.findViewById(R.id.nativecalltoaction);
            ImageView nativeAdImageRect = (ImageView)myView
                    .findViewById(R.id.ad_image_rect);

            // Header rows hide the contact layout and arrow and show only the section text; the
            // text is also kept as the view's tag.
            if (rowData.containsKey("section"))
            {
                layout.setVisibility(LinearLayout.GONE);
                sectionheader.setVisibility(TextView.VISIBLE);

                side_arrow.setVisibility(ImageView.INVISIBLE);

                sectionheader.setText(rowData.get("section_text").toString());

                myView.setTag(rowData.get("section_text").toString());

                // Clears any listener so taps on a header row do nothing.
                myView.setOnClickListener(null);
            }
            else
            {

                layout.setVisibility(LinearLayout.VISIBLE);
                sectionheader.setVisibility(TextView.GONE);
                side_arrow.setVisibility(ImageView.VISIBLE);

                // In edit mode the edit button replaces the arrow on every contact row.
                if (SimpleCalendarViewActivity.edit_status)
                {
                    edit_row.setVisibility(Button.VISIBLE);
                    side_arrow.setVisibility(ImageView.GONE);


                }
                else
                {
                    edit_row.setVisibility(Button.GONE);
                    side_arrow.setVisibility(ImageView.VISIBLE);

                }
                contact_name.setText(rowData.get("fullName").toString());

                final String name=rowData.get("fullName").toString();

                String sendsource="";
                Bitmap con_bmap=null;
                String con_image="";

                // These keys are read with toString, so every contact row must carry fbId, email
                // and ContactsFor; a missing key throws.
                final String FB_ID=rowData.get("fbId").toString();
                final String receiver_email=rowData.get("email").toString();

                final String rowFor=rowData.get("ContactsFor").toString();

                String birthday="";

                // Only "birth_" selects birthDay and the birthday badge; any other ContactsFor
                // value is treated as an anniversary.
                if (rowData.get("ContactsFor").toString().equals("birth_"))
                {
                    birthday=((rowData.get("birthDay").toString()));

                    contact_cntr.setBackgroundResource(R.drawable.bday_unselect);
                }
                else
                {
                    birthday=(rowData.get("anniversary").toString());
                    contact_cntr.setBackgroundResource(R.drawable.anniv_list);
                }


                String remain_d="";

                // A "not_present" date leaves the date and age texts untouched and skips the
                // remaining-days text, so remain_d stays empty.
                if (birthday.equals("not_present"))
                {
                    contact_birth_date.setText("");
                    birthday="not_present";
                }
                else
                {
                    // arr[2] is the year part of month/day/year.
                    String arr[]=birthday.split("/");

                    try {
                        // A format failure is only logged; the date text then keeps whatever the
                        // inflated layout held.
                        contact_birth_date.setText("on "+DateValidation.bday_show_format(birthday));
                    } catch (Exception e1) {

                        e1.printStackTrace();
                    }
                    // A stored year of 1970 gets text with no ordinal age: "Celebrated" when
                    // remainingDays is above 362, otherwise "Celebrating".
                    if (arr[2].equals("1970"))
                    {
                        String prepText="Celebrating ";
                        if (Integer.parseInt(rowData.get("remainingDays").toString())>362)
                            prepText="Celebrated ";

                        if (rowData.get("ContactsFor").toString().equals("birth_"))
                            ageturn_txt.setText(prepText+"Birthday");
                        else
                            ageturn_txt.setText(prepText+"Anniversary");
                    }
                    else
                    {
                        // Above 362 remaining days the occasion counts as just past, so the stored
                        // age is shown in past tense: age 30 gives "Celebrated 30th Birthday".
                        if (Integer.parseInt(rowData.get("remainingDays").toString())>362)
                        {
                            String remain_txt="Celebrated ";
                            remain_txt+=(Integer.parseInt(rowData.get("age").toString()));
                            // The suffix comes from the last digit only: 21 gives "21st", 32 gives
                            // "32nd", 25 gives "25th".
                            int suffix=Integer.parseInt(rowData.get("age").toString())%10;

                            if (suffix==1)
                                remain_txt+="st ";
                            else if (suffix==2)
                                remain_txt+="nd ";
                            else if (suffix==3)
                                remain_txt+="rd ";
                            else
                                remain_txt+="th ";

                            if (rowData.get("ContactsFor").toString().equals("birth_"))
                            {
                                // An age of 0 or below gives the plain text without a number.
                                if (Integer.parseInt(rowData.get("age").toString())>0)
                                    ageturn_txt.setText(remain_txt+"Birthday");
                                else
                                    ageturn_txt.setText("Celebrating " +"Birthday");

                            }
                            else
                            {
                                if (Integer.parseInt(rowData.get("age").toString())>0)
                                    ageturn_txt.setText(remain_txt+"Anniversary");
                                else
                                    ageturn_txt.setText("Celebrating "+"Anniversary");
                            }
                        }
                        else if (Integer.parseInt(rowData.get("remainingDays").toString())==0)
                        {

                            // On the day itself (0 remaining) the stored age is shown as is: age
                            // 40 gives "Celebrating 40th Anniversary".
                            String remain_txt="Celebrating ";
                            remain_txt+=(Integer.parseInt(rowData.get("age").toString()));
                            int suffix=Integer.parseInt(rowData.get("age").toString())%10;

                            if (suffix==1)
                                remain_txt+="st ";
                            else if (suffix==2)
                                remain_txt+="nd ";
                            else if (suffix==3)
                                remain_txt+="rd ";
                            else
                                remain_txt+="th ";

                            if (rowData.get("ContactsFor").toString().equals("birth_"))
                            {
                                if (Integer.parseInt(rowData.get("age").toString())>0)
                                    ageturn_txt.setText(remain_txt+"Birthday");
                                else
                                    ageturn_txt.setText("Celebrating "+"Birthday");

                            }
                            else
                            {
                                if (Integer.parseInt(rowData.get("age").toString())>0)
                                    ageturn_txt.setText(remain_txt+"Anniversary");
                                else
                                    ageturn_txt.setText("Celebrating "+"Anniversary");
                            }

                        }
                        else
                        {
                            // Upcoming occasions show the next age, age + 1: age 29 with 10 days
                            // left gives "Celebrating 30th Birthday". The age > 0 test below still
                            // uses the stored age, so age 0 gives plain text.
                            String remain_txt="Celebrating ";
                            remain_txt+=(Integer.parseInt(rowData.get("age").toString())+1);
                            int suffix=(Integer.parseInt(rowData.get("age").toString())+1)%10;

                            if (suffix==1)
                                remain_txt+="st ";
                            else if (suffix==2)
                                remain_txt+="nd ";
                            else if (suffix==3)
                                remain_txt+="rd ";
                            else
                                remain_txt+="th ";

                            if (rowData.get("ContactsFor").toString().equals("birth_"))
                            {
                                if (Integer.parseInt(rowData.get("age").toString())>0)
                                    ageturn_txt.setText(remain_txt+"Birthday");
                                else
                                    ageturn_txt.setText("Celebrating "+"Birthday");

                            }
                            else
                            {
                                if (Integer.parseInt(rowData.get("age").toString())>0)
                                    ageturn_txt.setText(remain_txt+"Anniversary");
                                else
                                    ageturn_txt.setText("Celebrating "+"Anniversary");
                            }


                        }
                    }

                    final Calendar c = Calendar.getInstance();

                    // Length of the current year, 365 or 366, used to turn remainingDays into days
                    // since the occasion.
                    int dayOfYear = c.getActualMaximum(Calendar.DAY_OF_YEAR);

                    // At 362 or more remaining days, days ago = year length minus remainingDays:
                    // 365 - 363 = 2 gives "2 days ago", and remain_d still reads "in 363 Day".
                    if (Integer.parseInt(rowData.get("remainingDays").toString())>=362)
                    {
                        int days=dayOfYear-Integer.parseInt(rowData.get("remainingDays").toString());

                        more_days_txt.setText(days>1?days+" days ago":days+"day ago");
                        remain_d="in "+rowData.get("remainingDays").toString()+" Day";
                    }
                    else
                    {
                        // 0 gives "Today" for both texts; 1 gives "Tomorrow"; any other count
                        // reads like "5 more days".
                        if (Integer.parseInt(rowData.get("remainingDays").toString())==0)
                        {
                            more_days_txt.setText("Today");
                            remain_d="Today";
                        }
                        else if (Integer.parseInt(rowData.get("remainingDays").toString())==1)
                        {
                            more_days_txt.setText("Tomorrow");
                            remain_d="in "+rowData.get("remainingDays").toString()+" Day";
                        }
                        else
                        {
                            more_days_txt.setText(Integer.parseInt(rowData.get("remainingDays").toString())+" more days");
                            remain_d="in "+rowData.get("remainingDays").toString()+" Day";
                        }
                    }
                }

                sendsource = rowData.get("source").toString();

                // Only source "fb" loads a remote picture through ImgUtils, and con_image keeps
                // its URL for the next screen; an empty URL shows the default drawable instead.
                if (rowData.get("source").toString().equals("fb")) 
                {
                    contactdetector.setBackgroundResource(R.drawable.address_fb);

                    if (!(rowData.get("profilePic").toString().equals("")))
                    {
                        ImgUtils imgUtils=new ImgUtils();
                        imgUtils.getServerImage(SimpleCalendarViewActivity.this,contact_photo,rowData.get("profilePic").toString(),"full");


                        con_image=rowData.get("profilePic").toString();
                    }
                    else
                    {
                        contact_photo.setBackgroundResource(R.drawable.def_profile);
                    }
                }
                else 
                {
                    // Other sources treat phPic as a Bitmap already held in the map; picture_url
                    // then carries that bitmap's toString text.
                    contactdetector.setBackgroundResource(R.drawable.address_contact);

                    if (rowData.get("phPic")!=null)
                    {
                        if (!(rowData.get("phPic").toString().equals("")))
                        {

                            con_bmap=((Bitmap) rowData.get("phPic"));
                            contact_photo.setImageBitmap(con_bmap);
                            con_image=rowData.get("phPic").toString();
                        }
                        else
                            contact_photo.setImageBitmap(def_profile);
                    }
                    else
                        contact_photo.setImageBitmap(def_profile);

                }

                // Both dates are read whatever ContactsFor holds, because the edit screen gets
                // both.
                final String edit_bdy=(rowData.get("birthDay").toString());
                final String edit_anniv=(rowData.get("anniversary").toString());

                // Anonymous classes can capture only final locals, so the values are copied into
                // finals; age_turning takes the text just written to ageturn_txt.
                final String sendsource1 = sendsource;
                final Bitmap con_bmap1 = con_bmap;
                final String con_image1 = con_image;
                final String age_turning = ageturn_txt.getText().toString();
                final String birthday1 = birthday;
                final String remain_d1 = remain_d;

                // The row's index within the filtered list, not within all_contacts.
                final int position= i;

                OnClickListener listener = new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {

                        // edit_status is read at tap time, so in edit mode tapping the row body
                        // does nothing and only edit_row acts.
                        if(!edit_status)
                        {

                            HashMap<String, Object> bday_values = new HashMap<String, Object>();
                            bday_values.put("name", name);
                            bday_values.put("birthday", birthday1);
                            bday_values.put("source",sendsource1);
                            bday_values.put("picture_url",con_image1);
                            bday_values.put("picture_bmap",con_bmap1);
                            bday_values.put("type",rowFor);
                            bday_values.put("FB_ID",FB_ID);
                            bday_values.put("email",receiver_email);
                            bday_values.put("remain_d",remain_d1);
                            bday_values.put("age_turning",age_turning);

                            String cat_id="";
                            String cat_name="";
                            // The category follows ContactsFor exactly as the row badge did:
                            // "birth_" maps to Birthday, anything else to Anniversary.
                            if (rowFor.equals("birth_"))
                            {
                                cat_id="birth_";
                                cat_name = "Birthday";
                            }
                            else
                            {
                                cat_id="anniv_";
                                cat_name = "Anniversary";
                            }


                            try {

                                Intent i = new Intent(SimpleCalendarViewActivity.this,CardSubcategoriesActivity.class);
                                i.putExtra("CategoryId",cat_id);
                                i.putExtra("CATEGORY_NAME", cat_name);
                                i.putExtra("CATEGORY_ICON", "");
                                i.putExtra("URL", "https://cards.example/mobile_api/get_card_list?devicetype=android");
                                i.putExtra("SEARCH", false);
                                i.putExtra("MENU_OPTION", false);
                                // The HashMap goes through putExtra's Serializable overload, so
                                // every value in it must be serializable when the intent is
                                // delivered.
                                i.putExtra("bdayvalues", bday_values);

                                startActivity(i);
                            } catch (Exception e) {

                            }

                        }
                    }
                };

                myView.setOnClickListener(listener);

                edit_row.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        // Sends both dates and data_pos, the filtered-list index, together with
                        // the contact's identity fields to the edit screen.
                        HashMap<String, Object> bday_values = new HashMap<String, Object>();
                        bday_values.put("name", name);
                        bday_values.put("birthday", edit_bdy);
                        bday_values.put("anniversary", edit_anniv);
                        bday_values.put("source",sendsource1);
                        bday_values.put("picture_url",con_image1);
                        bday_values.put("picture_bmap",con_bmap1);
                        bday_values.put("type",rowFor);
                        bday_values.put("FB_ID",FB_ID);
                        bday_values.put("email",receiver_email);
                        bday_values.put("data_pos",position+"");

                        Intent i=new Intent(SimpleCalendarViewActivity.this,EditContacts.class);
                        i.putExtra("contactiinfo", bday_values);
                        // Tells the edit screen which screen opened it, by this activity's class
                        // name relative to the package.
                        i.putExtra("callingfrom", SimpleCalendarViewActivity.this.getLocalClassName());
                        startActivity(i);

                    }
                });

            }

            // Header and contact rows alike are added to the container, in the same order as the
            // filtered list.
            contact_list_container.addView(myView);
        }

    }






    /**
     * Backs the month grid. The constructor fills list with one "day-COLOR-MonthName-year" string
     * per cell and counts events per day. getView decodes each string into a cell, and onClick,
     * set on every cell, filters the activity's contact list. As an inner class it reads
     * all_contacts and calls the activity's filter and list methods directly.
     */
    public class GridCellAdapter extends BaseAdapter implements OnClickListener {
        private static final String tag = "GridCellAdapter";
        private final Context _context;
        
        private final List<String> list;
        /**
         * Added when numbering the previous month's cells so that the last cell gets that month's
         * final day.
         */
        private static final int DAY_OFFSET = 1;
        private final String[] weekdays = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        private final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
        /**
         * February is listed as 28; printMonth adds the leap day for the shown month only.
         */
        private final int[] daysOfMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        private final int month;
        private final int year;
        private int daysInMonth;
        /**
         * Day of month captured when the adapter is built; printMonth marks that day number BLUE.
         */
        private int currentDayOfMonth;
        private int currentWeekDay;
        private TextView gridcell;
        private TextView num_events_per_day;
    private RelativeLayout gridcell_full;

    /**
     * Keys are day-of-month strings exactly as stored in contact dates; values are Integer counts.
     * Built once per adapter, so a new adapter is needed to pick up changed contacts.
     */
    private final HashMap eventsPerMonthMap;
        private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");

        public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
            super();
            this._context = context;
            this.list = new ArrayList<String>();
            this.month = month;
            this.year = year;

            // Calendar.getInstance gives the current date, so the BLUE marker follows today's day
            // number.
            Calendar c = Calendar.getInstance();
            setCurrentDayOfMonth(c.get(Calendar.DAY_OF_MONTH));
            setCurrentWeekDay(c.get(Calendar.DAY_OF_WEEK));

            // Print Month
            printMonth(month, year);

            // Find Number of Events
            eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
        }
        /**
         * Index is 0-based: 0 is January, 11 is December.
         */
        private String getMonthAsString(int i) {
            return months[i];
        }
        private String getWeekDayAsString(int i) {
            return weekdays[i];
        }
        private int getNumberOfDaysOfMonth(int i) {
            return daysOfMonth[i];
        }
        
        /**
         * Returns the raw cell string, for example "14-WHITE-March-" followed by the year.
         */
        public String getItem(int position){
            return list.get(position);
        }
        
        @Override
        public int getCount(){
            return list.size();
        }
        
        /**
         * Prints Month
         * 
         * @param mm
         * @param yy
         */
        private void printMonth(int mm, int yy) {
            // Cells come in three runs: grey trailing days of the previous month filling the row
            // up to the 1st, the shown month's days, then grey days of the next month numbered
            // from 1.
            int trailingSpaces = 0;
            int daysInPrevMonth = 0;
            int prevMonth = 0;
            int prevYear = 0;
            int nextMonth = 0;
            int nextYear = 0;
            
            // mm is 1-based; currentMonth is the 0-based index into the month tables.
            int currentMonth = mm - 1;
            String currentMonthName = getMonthAsString(currentMonth);
            daysInMonth = getNumberOfDaysOfMonth(currentMonth);
    
            
            GregorianCalendar cal = new GregorianCalendar(yy, currentMonth, 1);
            
            // December and January wrap the year: mm 12 gives previous 10 (November) of the same
            // year and next 0 (January) of yy+1; mm 1 gives previous 11 (December) of yy-1 and
            // next 1 (February).
            if (currentMonth == 11) {
                prevMonth = currentMonth - 1;
                // Read from the table, so a preceding February always counts 28 days here.
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 0;
                prevYear = yy;
                nextYear = yy + 1;
                
                
            } else if (currentMonth == 0) {
                prevMonth = 11;
                prevYear = yy - 1;
                nextYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                nextMonth = 1;
                
                
            } else {
                prevMonth = currentMonth - 1;
                nextMonth = currentMonth + 1;
                nextYear = yy;
                prevYear = yy;
                daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
                
            }

          
                      
            // DAY_OF_WEEK runs from Sunday = 1, so subtracting 1 gives the number of cells before
            // the 1st in a Sunday-first row: a Wednesday 1st (4) needs 3 cells.
            int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
            trailingSpaces = currentWeekDay;

            // February gets an extra day in leap years
            if (cal.isLeapYear(cal.get(Calendar.YEAR)) && currentMonth == 1) {
                ++daysInMonth;
            }
            
            // Trailing Month days
            for (int i = 0; i < trailingSpaces; i++) {                
              
              // With 3 trailing cells after a 30-day month, the numbers run 30 - 3 + 1 = 28, then
              // 29 and 30.
              list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET)+i)+"-GREY"+"-"+getMonthAsString(prevMonth)+"-"+prevYear);
            }
            
            // Current Month Days
            for (int i = 1; i <= daysInMonth; i++) {
                
                // Only the day number is compared, against the day captured in the constructor.
                if (i == getCurrentDayOfMonth()) {
                    list.add(String.valueOf(i)+"-BLUE"+"-"+getMonthAsString(currentMonth)+"-"+yy);
                    
                } else {
                    list.add(String.valueOf(i)+"-WHITE"+"-"+getMonthAsString(currentMonth)+"-"+yy);
                }
            }

            // Leading Month days
            for (int i = 0; i < list.size() % 7; i++) {
                
                // Next-month cells are numbered 1, 2, and so on, with nextMonth and nextYear from
                // the wrap logic above.
                list.add(String.valueOf(i + 1)+"-GREY"+"-"+ getMonthAsString(nextMonth)+"-"+nextYear);
            }
        }

        /**
         * Counts the birthdays and anniversaries of the given month, keyed by day of month.
         */
        private HashMap findNumberOfEventsPerMonth(int year, int month) {
            // The month is the first '/' field parsed as an int and compared with the 1-based
            // month; the day field is kept as text. So "03/07/..." in March adds to key "07", and
            // two such contacts give {"07": 2}.
            HashMap map = new HashMap();
            
            for(int i=0;i<all_contacts.size();i++)
            {
                HashMap<String, Object> rowData=all_contacts.get(i);

                // Header rows carry no dates and are skipped.
                if (rowData.containsKey("section"))
                    continue;

                String birthday;
                if (rowData.get("ContactsFor").equals("birth_"))
                    birthday=(rowData.get("birthDay").toString());
                else
                    birthday=(rowData.get("anniversary").toString());

                // Missing dates, "not_present" or empty, are not counted; any other text must
                // split into at least two numeric fields.
                if (!birthday.equals("not_present")&&!birthday.equals(""))
                {
                    String bday_arr[]=birthday.split("/");

                    if(Integer.parseInt(bday_arr[0])==month)
                    {
                        String dd=bday_arr[1];

                        if (map.containsKey(dd))
                        {
                            int count=(Integer) map.get(dd);
                            count++;
                            map.put(dd, count);
                        }
                        else
                        {
                            map.put(dd, 1);
                        }
                    }
                }

            }
            return map;
        }
      
        @Override
        public View getView(int position, View row, ViewGroup parent) {
            
            // A recycled cell view is reused as is; only a new one is inflated.
            View view = row;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
            }
            
        
            // Get a reference to the Day gridcell
            gridcell_full = (RelativeLayout) view.findViewById(R.id.calendar_layout_full);
            gridcell = (TextView) view.findViewById(R.id.calendar_day_gridcell_btn);
            // Every cell's outer layout is a click target handled by this adapter's onClick.
            gridcell_full.setOnClickListener(this);
            
            // Parts are [day, colour, month name, year], as built in printMonth; month names
            // contain no '-', so the split always gives four parts.
            String[] day_color = list.get(position).split("-");
            String theday = day_color[0];
            String themonth = day_color[2];
            String theyear = day_color[3];
        
            String designated_date=theday;
            
            // Days below 10 get a leading zero so they match the zero-padded keys in
            // eventsPerMonthMap and the tag's MM/dd/yyyy form: 7 becomes "07".
            if (Integer.parseInt(theday)<10)
                designated_date="0"+theday;        
        
            // Dots are drawn only when the cell belongs to the adapter's own month, because the
            // counts are keyed by day alone and a grey neighbour cell may share a day number.
            if ((eventsPerMonthMap != null)&&(!eventsPerMonthMap.isEmpty()))
            {
        		if(eventsPerMonthMap!=null&& eventsPerMonthMap.containsKey(designated_date))
               
        		{
        			num_events_per_day = (TextView) view.findViewById(R.id.num_events_per_day);
        			Integer num_events = (Integer) eventsPerMonthMap.get(designated_date);
        			// Set the Day Gridcell
                
        			if ((getMonthAsString(month - 1)).equals(themonth))// CELL HAS TO MATCH THE CURRENT MONTH
        			{
        				String html = "";
        				// One bullet per event: a count of 3 gives three bullets.
        				for (int i = 0; i < num_events; i++)
        					html+="<b>&#8226;";
                  
        				num_events_per_day.setText(Html.fromHtml(html));
        			}
        		}
            }
      
            gridcell.setText(theday);
            // Turns the month name back into its 1-based number, padded to two digits, so grey
            // cells carry their own month in the tag.
            int mm=Arrays.asList(months).indexOf(themonth)+1;
            String designated_month=""+mm;
        
            if (mm<10)
            	designated_month="0"+mm;
            
            // Both views carry the same MM/dd/yyyy tag, the form findBirthdaysInSelectedDay
            // expects; onClick reads it from the outer layout.
            gridcell.setTag(""+designated_month+"/"+designated_date+"/"+theyear);// SAVE month/day/year
            gridcell_full.setTag(""+designated_month+"/"+designated_date+"/"+theyear);// SAVE month/day/year
        
            
            // GREY marks cells of neighbouring months, WHITE the shown month's days, and BLUE the
            // day matching the captured day of month, which also gets a blue background.
            if (day_color[1].equals("GREY")) {
                gridcell.setTextColor(Color.LTGRAY);
                
            }
            if (day_color[1].equals("WHITE")) {
                gridcell.setTextColor(Color.BLACK);
                
            }
            if (day_color[1].equals("BLUE")) {
                gridcell_full.setBackgroundResource(R.drawable.calendar_cell_blue);
                gridcell.setTextColor(Color.WHITE);
               
                
            }
            
            // When the coming_from_edit flag is set and this cell's tag equals the stored
            // selection, the flag is cleared first so the click fires once, then performClick runs
            // onClick to select the cell and list its contacts again.
            if (CommonHelper.coming_from_edit && (""+designated_month+"/"+designated_date+"/"+theyear).equals(CommonHelper.grid_selected_cell_tag))
            {
            	CommonHelper.coming_from_edit=false;
            	gridcell_full.performClick();
            }
            
            return view;
      }
        /**
         * Selection belongs to this adapter instance, so a month change starts with no selected
         * cell.
         */
        public View selected_view=null;
        
        @Override
        public void onClick(View view) {
        
            // The MM/dd/yyyy tag written in getView.
            String date_month_year=(String) view.getTag();
            
            // The previous cell goes back to the normal selector background before the new one
            // turns orange, so only one cell looks selected.
            if (selected_view!=null)
                selected_view.setBackgroundResource(R.drawable.calendar_button_selector);

            selected_view=view;
            // Stored in CommonHelper so that getView can find the matching cell again when
            // coming_from_edit is set.
            CommonHelper.grid_selected_cell_tag=date_month_year;
            
            view.setBackgroundResource(R.drawable.calendar_bg_orange);

            ArrayList<HashMap<String, Object>> filteredContactsForDay =findBirthdaysInSelectedDay(date_month_year);

            // Filtering also stores the date as current_data_visible_for_this_date, so a later
            // edit toggle redraws this same day.
            setListAdapterTodate(filteredContactsForDay);
        }
        

        public int getCurrentDayOfMonth() {
            return currentDayOfMonth;
        }
        private void setCurrentDayOfMonth(int currentDayOfMonth) {
            this.currentDayOfMonth = currentDayOfMonth;
        }
        public void setCurrentWeekDay(int currentWeekDay) {
            this.currentWeekDay = currentWeekDay;
        }
        public int getCurrentWeekDay() {
            return currentWeekDay;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

	@Override
	public void onClick(View v) {

        // Moving back from month 1 wraps to 12 of the previous year.
        if (v==prevMonth)
		{
			// Go to previous month
			if (month <= 1) {
				month = 12;
				year--;
			} else {
				month--;
			}

			setGridCellAdapterToDate(month, year);
			
			// The list switches to the new month on today's day number: if today is the 5th and
			// the grid moves to month 12, the filter date is "12/05/" plus the new year.
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");      
			String formattedDate="";
			
			String mm=month+"";
			if (month<10)
				mm="0"+mm;
			
			Date dateobj = c.getTime();
			
			// getDate returns the day of month, 1 to 31.
			int today_date=dateobj.getDate();
			String date=today_date+"";
			if (today_date<10)
				date="0"+date;
			
			formattedDate= mm+"/"+date+"/"+year;

			ArrayList<HashMap<String, Object>> filteredContactsForDay =findBirthdaysInSelectedDay(formattedDate);

			setListAdapterTodate(filteredContactsForDay);


		}
		// Moving forward from month 12 wraps to 1 of the next year.
		if (v==nextMonth)
		{

			// Go to next month
			if (month > 11) {
				month = 1;
				year++;
			} else {
				month++;
			}

			setGridCellAdapterToDate(month, year);
			
			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");      
			String formattedDate="";
			
			String mm=month+"";
			if (month<10)
				mm="0"+mm;
			
			Date dateobj = c.getTime();
			
			int today_date=dateobj.getDate();
			String date=today_date+"";
			if (today_date<10)
				date="0"+date;
			
			formattedDate= mm+"/"+date+"/"+year;

			ArrayList<HashMap<String, Object>> filteredContactsForDay =findBirthdaysInSelectedDay(formattedDate);

			setListAdapterTodate(filteredContactsForDay);

		}
		
        // Opens GreetingsTabActivity on tab value "1" with CLEAR_TOP, then finishes this screen.
        if (v==calendar)
		{
            Intent i = new Intent(SimpleCalendarViewActivity.this,
                    GreetingsTabActivity.class);
            i.putExtra("tabvalue", 1 + "");
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(i);
            finish();
        }

        ///////////////////////////////////////
        ///  SEARCH CANCEL ///////////////////
        ///////////////////////////////////////

		if (v==btn_cancel)
        {
        	// Clearing the text also hides this button through the text watcher.
        	edit_search.setText("");
        }

        ///////////////////////////////////////
        ///  SEARCH ACTIVATED //////////////
        ///////////////////////////////////////

        if (v==btn_search)
        {
            // Same search flow as the keyboard search action, started from the button.
            FlurryAgent.logEvent("Search Tap Go");
            if (edit_search.getText().toString().trim().length()>0)
            {

            Intent i=new Intent(SimpleCalendarViewActivity.this, CategoryActivityNew.class);
            i.putExtra("CategoryId", edit_search .getText().toString());
            i.putExtra("URL", "https://cards.example/mobile_api/search_subcats?devicetype=android");
            i.putExtra("SEARCH", true);
            i.putExtra("MENU_OPTION", false);

            CommonHelper chelper=CommonHelper.getInstance();

                // Same bounded pop as in the editor action: at most one activity per pass, and it
                // stops removing once a HomeActivity is on top.
                int home_index=chelper.getActivityStack().size();
                for (int q=0;q<home_index;q++)
                {
                    Activity d=chelper.getActivityStack().get(chelper.getActivityStack().size()-1);
                    if (!(d instanceof HomeActivity))
                    {

                        chelper.getActivityStack().remove(chelper.getActivityStack().size()-1);
                        d.finish();
                    }
                }

                edit_search.setText("");
                startActivity(i);
            }
        }

	}

	/**
	 * Returns the contacts whose month and day match the given MM/dd/yyyy date, in all_contacts
	 * order, whatever the years are; it also records the date and sets the list header.
	 */
	private ArrayList<HashMap<String,Object>> findBirthdaysInSelectedDay(String date_month_year)
	{
		        
        // Recorded before filtering so the edit toggle can rerun the same day later.
        current_data_visible_for_this_date=date_month_year;

		ArrayList<HashMap<String, Object>> filteredContactsForDay=new ArrayList<HashMap<String, Object>>();
		 
		 for (int i = 0; i < all_contacts.size(); i++) 
		 {
			 HashMap<String, Object> rowData=all_contacts.get(i);

            // Header rows are skipped, so the result never holds a section row.
            if (!rowData.containsKey("section"))
            {
                Log.d("--Birth " ,rowData.get("birthDay").toString()+" Anniv " +rowData.get("anniversary").toString()+" SelectedDate"+date_month_year);
                String date;
                if (rowData.get("ContactsFor").equals("birth_"))
                    date=(rowData.get("birthDay").toString());
                else
                    date=(rowData.get("anniversary").toString());

                if (!date.equals("not_present")&&!date.equals(""))
                {
                    String[] stored=date.split("/");
                    String[] selected=date_month_year.split("/");

                    // Compares "day/month" strings, so a stored "03/14/..." matches any selected
                    // "03/14/..."; zero padding must agree on both sides, since "3/14" and "03/14"
                    // differ.
                    if((stored[1]+"/"+stored[0]).equals(selected[1]+"/"+selected[0]))
                    {
                        filteredContactsForDay.add(rowData);
                    }
                }
            }

            java.util.Date formatted_Date1 = null;
            try {
                // Parses the selected date on every pass of the loop; each pass gives the same
                // result.
                formatted_Date1 = new SimpleDateFormat("MM/dd/yyyy").parse(date_month_year);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // Set inside the loop, so when all_contacts is empty the header keeps its previous
            // text.
            list_header.setText("Birthday & Anniversary on "+ DateFormat.format("dd MMM, yyyy", formatted_Date1));
		 }
			
		return filteredContactsForDay;
	}

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Consumes the Enter key-down so the field acts on nothing else; searching from the
        // keyboard goes through the editor action listener instead.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {

            return true;}

        return false;

    }

}
