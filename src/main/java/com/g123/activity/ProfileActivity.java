/*
 * Shows and edits a single locally stored profile (name, birthday, anniversary, email and picture)
 * kept in the "com.g123" SharedPreferences. onCreate reads the stored values into the fields and
 * opens in read-only view mode when a name exists; the edit button unlocks the fields, the done
 * buttons validate and write everything back, and delete removes every key. A new picture comes
 * from the camera or gallery after runtime permission checks; onActivityResult decodes it, shows
 * it and holds it in finalBmaptoSave until the next save. Dates come from a custom picker dialog
 * as "MM/dd" or "MM/dd/yyyy", and the birthday also drives the zodiac icon.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.RoundedImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/*This activity class is for My Profile screen */
public class ProfileActivity extends Activity implements OnClickListener {

    /**
     * Scrolled to its bottom whenever the name or email field gains focus.
     */
    ScrollView ScrollView_PreviewScreen;
    /**
     * Passed to custom_dialog_show to choose the field that receives the picked date; this one
     * routes it to the birthday, which also refreshes the zodiac icon.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Routes the picked date to the anniversary field only; no zodiac update happens for it.
     */
    static final int DATE_DIALOG_ID_anniv =1;
    /**
     * btn_done is the header "done" and btn_done_down the lower one; the lower one only forwards a
     * click to the header one, so both save the same way.
     */
    Button btn_cancel, btn_done, btn_edit_down, btn_done_down, btn_delete;
    Button header_back, add_contact, calendar, edit_pic;
    TextView header_text_preview, header_txt;
    LinearLayout edit_layout,delete_layout;
    /**
     * onActivityResult uses this code and CAMERA_PIC_REQUEST to tell a gallery pick from a camera
     * capture.
     */
    private static final int SELECT_PICTURE = 1; //for gallery action
    private static final int CAMERA_PIC_REQUEST = 1337; //for camera action
    EditText profile_name, profile_bday, profile_anniv, profile_email;
    TextView profile_name_dummy;
    RoundedImageView profile_pic;
    ImageButton picdate, btn_reset_name, btn_reset_email;
    ImageButton picdate_anniv;
    /**
     * Non-cancelable progress dialog shown just before the camera or gallery is launched, and
     * dismissed in onPause when that other screen takes over.
     */
    Dialog customDialogProgress;
    SharedPreferences wPrefs; /* This is for sharedpreferance */
    /**
     * One shared editor; the save and the delete paths both write through it and end with
     * commit().
     */
    SharedPreferences.Editor editor;/* This is for sharedpreferance editor */
    String image_uri = "";
    /**
     * Null until a picture is captured or picked in this session; the header done saves the
     * picture only when this is non-null, so the stored one survives otherwise.
     */
    Bitmap finalBmaptoSave = null;
    public ImageView img_logo;
    /* Zodiac_ Image */
    public ImageView zodiac_symbol;
    /**
     * Holds the [sign name, drawable id] pair returned by determine_zodiac; setZodiacImage reads
     * the drawable id at index 1.
     */
    ArrayList<Object> zodiacSign_arr = new ArrayList<Object>();

    /**
     * Camera request code; onRequestPermissionsResult opens the camera only for this code.
     */
    int permission_requestCode = 200;
    /**
     * The storage code (201) and the media code (202) below both lead to the gallery once any
     * listed permission is granted.
     */
    int permission_requestCode_storage = 201;
    int permission_requestCode_media = 202;

    /**
     * stopADRefreshTask removes any pending posts of amazonADrefresher from this handler when the
     * activity pauses.
     */
    private Handler amazonADHandler;
    Runnable amazonADrefresher = new Runnable() {
        @Override
        public void run() {
            if (CommonHelper.return3MonthsPurchaseStatus(ProfileActivity.this) || CommonHelper.return12MonthsPurchaseStatus(ProfileActivity.this)) {


            } else {

            }
        }

    };
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.acitivity_profile);
        // The ad request below is issued straight away and does not wait for this initialization
        // callback.
        MobileAds.initialize(ProfileActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);

        // The banner is requested in every case; the purchase check after it only decides whether
        // it is visible.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // A 3-month or a 12-month purchase is enough to hide the banner.
        if (CommonHelper.return3MonthsPurchaseStatus(ProfileActivity.this) || CommonHelper.return12MonthsPurchaseStatus(ProfileActivity.this)){
            mAdView.setVisibility(View.GONE);
        }else {
            mAdView.setVisibility(View.VISIBLE);
        }

        // Of these callbacks only a failed load changes anything: it hides the banner so no empty
        // ad slot stays on screen.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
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
        amazonADHandler = new Handler();
        // Mode 0 is MODE_PRIVATE. The keys used in this activity are sender_name, profile_bday,
        // sender_email, profile_anniv and profile_image.
        wPrefs = getApplicationContext().getSharedPreferences("com.g123", 0);
        editor = wPrefs.edit();

        // Shared header buttons that this screen does not use are hidden.
        add_contact = (Button) findViewById(R.id.add_contact);
        add_contact.setVisibility(View.INVISIBLE);
        calendar = (Button) findViewById(R.id.calender_view);
        calendar.setVisibility(View.INVISIBLE);
        header_back = (Button) findViewById(R.id.header_back);
        header_back.setVisibility(View.GONE);

        // Retrieving the values from shared preferance
        final String profile_Name = wPrefs.getString("sender_name", "");
        String profile_Bday = wPrefs.getString("profile_bday", "");
        String profile_Email = wPrefs.getString("sender_email", "");
        wPrefs.getString("profile_image", "");
        String profile_Anniv = wPrefs.getString("profile_anniv", "");

        // Set Profile Header
        header_txt = (TextView) findViewById(R.id.header_txt);
        header_txt.setText("My Profile");
        // Fields declaration

        profile_pic = (RoundedImageView) findViewById(R.id.profile_pic);

        // Tapping the round thumbnail opens a fullscreen dialog showing the same drawable at a
        // larger size.
        profile_pic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Displaying the profile pic in a bigger size when clicked on the thumbnail
                final Dialog openDialog = new Dialog(ProfileActivity.this,
                        android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.setContentView(R.layout.bday_big_profile_pic_dialog);
                String imagePath = "";

                ImageView myImage = (ImageView) openDialog.findViewById(R.id.profilepic);

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inDither = false; // Disable Dithering mode
                o2.inPurgeable = true; // Tell to gc that whether it needs free
                // memory, the Bitmap can be cleared
                o2.inInputShareable = true; // Which kind of reference will be
                // used to recover the Bitmap data
                // after being clear, when it will be
                // used in the future
                try {
                    // Shows the picture the thumbnail holds (nothing writes a display file).
                    myImage.setImageDrawable(profile_pic.getDrawable());
                } catch (Error e) {

                }
                // The dialog still opens if setting the image failed, because the Error is caught
                // above.
                openDialog.show();

            }
        });
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(policy);

        // For retrieving the profile image from shared preferance
        String profile_Image_toStore = wPrefs.getString("profile_image", "");
        // The stored picture is the Base64 text of JPEG bytes written by the save path; an empty
        // value leaves the layout's default image in place.
        if (!profile_Image_toStore.equalsIgnoreCase("")) {
            byte[] imageAsBytes1 = Base64.decode(profile_Image_toStore, Base64.DEFAULT);
            Bitmap bitmap1 = BitmapFactory.decodeByteArray(imageAsBytes1, 0, imageAsBytes1.length);
            profile_pic.setImageBitmap(bitmap1);
        }
        edit_pic = (Button) findViewById(R.id.edit_pic);
        edit_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index 0 is Gallery and index 1 is Camera, matching the i == 0 test below.
                final CharSequence[] items = {"Gallery", "Camera"};
                AlertDialog.Builder alert = new AlertDialog.Builder(ProfileActivity.this);
                alert.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            // On API 23+ permissions are granted at runtime, so both storage and
                            // media-image permission must already be held to open the gallery
                            // directly; the first one missing picks the request code that is sent.
                            // Older versions grant at install time and open the gallery at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                    askPermissions(permission_requestCode_storage);
                                } else {
                                    if (checkSelfPermission("android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                                        askPermissions(permission_requestCode_media);
                                    } else {
                                        do_gallery_work();
                                    }

                                }
                            }else {
                                do_gallery_work();
                            }


                        } else {
                            // The camera path needs only the CAMERA permission; with it missing
                            // the request goes out under the camera request code.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                                    askPermissions(permission_requestCode);
                                } else {
                                    do_cam_work();
                                }
                            }else {
                                do_cam_work();
                            }

                        }
                    }
                });
                alert.show();
            }
        });

        Button edit_contacts = (Button) findViewById(R.id.edit_contacts);
        edit_contacts.setVisibility(View.GONE);
        // Clear buttons start hidden and appear only while their field holds text.
        btn_reset_name = (ImageButton) findViewById(R.id.btn_reset_name);
        btn_reset_name.setVisibility(ViewGroup.INVISIBLE);
        btn_reset_email = (ImageButton) findViewById(R.id.btn_reset_email);
        btn_reset_email.setVisibility(ViewGroup.INVISIBLE);
        profile_name_dummy = (TextView) findViewById(R.id.profile_name_dummy);
        // Read-only copy of the stored name; it is not updated as the editable field changes.
        profile_name_dummy.setText(profile_Name);
        profile_name = (EditText) findViewById(R.id.profile_name);
        profile_name.setText(profile_Name);
        profile_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s, which holds the same text at this point; an empty
                // field hides the clear button.
                if (profile_name.getText().toString().length() > 0)
                    btn_reset_name.setVisibility(ViewGroup.VISIBLE);
                else
                    btn_reset_name.setVisibility(ViewGroup.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        /* Scroll view preview screen */
        ScrollView_PreviewScreen = (ScrollView) findViewById(R.id.ScrollView_PreviewScreen);

        profile_name.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field both has focus and holds text;
                // losing focus always hides it.
                if (hasFocus && profile_name.getText().toString().length() > 0) {
                    btn_reset_name.setVisibility(ViewGroup.VISIBLE);
                } else {
                    btn_reset_name.setVisibility(ViewGroup.INVISIBLE);
                }

                // Asking for a scroll to the full height puts the view at its bottom, since the
                // ScrollView clamps to its largest offset.
                ScrollView_PreviewScreen.smoothScrollTo(0, ScrollView_PreviewScreen.getHeight());
            }
        });

        profile_bday = (EditText) findViewById(R.id.profile_bday);
        profile_bday.setText(profile_Bday);

        profile_anniv = (EditText) findViewById(R.id.profile_anniv);
        profile_anniv.setText(profile_Anniv);

        // Dates are only entered through the date picker dialog
        profile_bday.setFocusableInTouchMode(false);
        profile_bday.setFocusable(false);

        profile_anniv.setFocusableInTouchMode(false);
        profile_anniv.setFocusable(false);


        profile_email = (EditText) findViewById(R.id.profile_email);
        profile_email.setText(profile_Email);
        profile_email.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same focus rule and scroll as the name field, for the email field and its clear
                // button.
                if (hasFocus && profile_email.getText().toString().length() > 0) {
                    btn_reset_email.setVisibility(ViewGroup.VISIBLE);
                } else {
                    btn_reset_email.setVisibility(ViewGroup.INVISIBLE);
                }

                ScrollView_PreviewScreen.smoothScrollTo(0, ScrollView_PreviewScreen.getHeight());
            }
        });
        profile_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the email clear button in step with whether the field is empty.
                if (profile_email.getText().toString().length() > 0)
                    btn_reset_email.setVisibility(ViewGroup.VISIBLE);
                else
                    btn_reset_email.setVisibility(ViewGroup.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        // Clearing the text fires the watcher, which then hides this button because the length
        // drops to 0.
        btn_reset_name.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_name.setText("");
            }
        });
        btn_reset_email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                profile_email.setText("");
            }
        });


        zodiac_symbol = (ImageView) findViewById(R.id.zodiac_symbol);
        // Done only for a non-empty stored birthday; otherwise the icon stays as the layout sets
        // it.
        setZodiacImage(profile_Bday);
        // Calendar call for birthday
        picdate = (ImageButton) findViewById(R.id.picdate);
        picdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                custom_dialog_show(DATE_DIALOG_ID);

            }
        });

        // Calendar call for Anniversary
        picdate_anniv = (ImageButton) findViewById(R.id.picdate_anniv);
        picdate_anniv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                custom_dialog_show(DATE_DIALOG_ID_anniv);
            }
        });

        // Clicks on the header and bottom buttons go to this activity's onClick(View), which
        // switches on the view id.
        header_back = (Button) findViewById(R.id.header_back);
        header_back.setOnClickListener(this);
        btn_done = (Button) findViewById(R.id.btn_done_header);
        btn_done.setVisibility(ViewGroup.VISIBLE);
        btn_done.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(ViewGroup.VISIBLE);
        btn_cancel.setOnClickListener(this);
        btn_done_down = (Button) findViewById(R.id.btn_done);
        btn_done_down.setOnClickListener(this);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        delete_layout = (LinearLayout) findViewById(R.id.delete_layout);
        btn_edit_down = (Button) findViewById(R.id.btn_edit);
        btn_edit_down.setOnClickListener(this);
        // A stored name opens view mode: fields and date buttons disabled, the lower done greyed
        // and disabled, edit and delete shown. The header done stays enabled in both modes, so it
        // can save unchanged values. Without a name, edit and delete are hidden and every field is
        // open for first entry.
        if (profile_name.getText().toString().length() > 0) {
            btn_edit_down.setVisibility(View.VISIBLE);
            edit_layout.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);
            delete_layout.setVisibility(View.VISIBLE);
            btn_done_down.setBackgroundResource(R.drawable.btn_profile_grey);
            btn_done_down.setEnabled(false);
            profile_name.setEnabled(false);
            profile_email.setEnabled(false);
            profile_bday.setEnabled(false);
            profile_anniv.setEnabled(false);
            picdate.setEnabled(false);
            picdate_anniv.setEnabled(false);
        } else {
            btn_edit_down.setVisibility(View.GONE);
            edit_layout.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            delete_layout.setVisibility(View.GONE);
            profile_name.setEnabled(true);
            profile_email.setEnabled(true);
            profile_bday.setEnabled(true);
            profile_anniv.setEnabled(true);
            picdate.setEnabled(true);
            picdate_anniv.setEnabled(true);
        }
    }

    /* Calendar Dialog box UI layout */
    public void custom_dialog_show(final int dialogid) {
        // "Today" is captured once when the dialog opens and serves as the latest date allowed.
        final Calendar current = Calendar.getInstance();
        final int currentYear = current.get(Calendar.YEAR);
        final Dialog myDialog = new Dialog(ProfileActivity.this, android.R.style.Animation_Dialog);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent_black)));
        myDialog.setContentView(R.layout.custom_datepicker);

        final DatePicker datePicker = (DatePicker) myDialog.findViewById(R.id.datePicker1);
        final CheckBox checkBox = (CheckBox) myDialog.findViewById(R.id.checkBox1);
        checkBox.setChecked(false);
        // Checking the box hides the picker's year column and sets the year to 1900, which the
        // done handler reads as "no year"; unchecking shows the column again and puts back the
        // current year. The child path 0 → 0 → 2 depends on the platform's DatePicker view layout.
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CheckBox cb = (CheckBox) arg0;
                if (cb.isChecked()) {
                    checkBox.setText("Hide Year");
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
                    datePicker.updateDate(1900, datePicker.getMonth(), datePicker.getDayOfMonth());
                } else {
                    checkBox.setText("Hide Year");
                    ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
                    datePicker.updateDate(currentYear, datePicker.getMonth(), datePicker.getDayOfMonth());
                }

            }
        });

        // Starts at today, with months zero-based as in Calendar. The listener snaps any future
        // date back to today: a later year, a later month in this year, or a later day in this
        // month. Example: on the 10th of this month, choosing the 12th of the same month resets
        // the picker to the 10th.
        datePicker.init(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (year > current.get(Calendar.YEAR))
                    view.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
                if (monthOfYear > current.get(Calendar.MONTH) && year == current.get(Calendar.YEAR))
                    view.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
                if (dayOfMonth > current.get(Calendar.DAY_OF_MONTH) && year == current.get(Calendar.YEAR) && monthOfYear == current.get(Calendar.MONTH))
                    view.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
            }
        });

        Button doneButton = (Button) myDialog.findViewById(R.id.done);
        Button cancelButton = (Button) myDialog.findViewById(R.id.cancel);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is closed first; the picker's values can still be read afterwards.
                myDialog.cancel();
                String date = String.valueOf(datePicker.getDayOfMonth()) + "-" + String.valueOf(datePicker.getMonth() + 1) + "-" +
                        String.valueOf(datePicker.getYear());

                // getMonth is zero-based, hence the +1. One-digit values get a leading zero, so
                // March 7th becomes "03/07".
                String mon = String.valueOf(datePicker.getMonth() + 1);
                String day = String.valueOf(datePicker.getDayOfMonth());

                if (mon.trim().length() == 1)
                    mon = "0" + mon;

                if (day.trim().length() == 1)
                    day = "0" + day;

                // Year 1900 is the hidden-year marker set by the checkbox, so only "MM/dd" is
                // stored; otherwise "/yyyy" is appended. Both shapes put the month first, which is
                // what setZodiacImage parses.
                if (datePicker.getYear() == 1900) {
                    date = mon + "/" + day;
                } else {
                    date = mon + "/" + day + "/" + String.valueOf(datePicker.getYear());
                }

                // dialogid decides which field gets the text; only the birthday refreshes the
                // zodiac icon.
                if (dialogid == DATE_DIALOG_ID_anniv) {
                    profile_anniv.setText(date);
                } else if (dialogid == DATE_DIALOG_ID) {
                    profile_bday.setText(date);
                    setZodiacImage(date);
                }

            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myDialog.cancel();
            }
        });
        myDialog.show();
    }


    /**
     * Every call asks for the same whole set of permissions; the request code only tags the answer
     * for onRequestPermissionsResult. The parameter shadows the field of the same name, and the
     * parameter's value is the one sent.
     */
    protected void askPermissions(int permission_requestCode) {
        String[] permissions;
        // READ_MEDIA_IMAGES exists only from API 33 (TIRAMISU), so it is added to the request only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissions = new String[] {
                    "android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE",

            };
        }else {
            permissions = new String[] {
                    "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };
        }
        requestPermissions(permissions, permission_requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Collects which of the three known permissions were granted; grantResults lines up index
        // by index with permissions.
        ArrayList<String> arraylistPermission = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];

            // Collect the granted permissions
            if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    arraylistPermission.add(permission);
                }
            }

            if (permission.equals("android.permission.READ_MEDIA_IMAGES")) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    arraylistPermission.add(permission);
                }
            }

            if (permission.equals("android.permission.CAMERA")) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    arraylistPermission.add(permission);
                }
            }

        }


        // Any one granted permission from the list is enough to go ahead, except that the camera
        // needs the camera permission. The request code decides whether the camera or the gallery
        // opens.
        if (arraylistPermission.contains("android.permission.WRITE_EXTERNAL_STORAGE") || arraylistPermission.contains("android.permission.CAMERA") || arraylistPermission.contains("android.permission.READ_MEDIA_IMAGES")) {
            // A camera request opens the camera only when CAMERA itself was granted; when none of
            // the three is granted, nothing opens and no message is shown.
            if (requestCode == permission_requestCode && arraylistPermission.contains("android.permission.CAMERA")) {
                do_cam_work();
            } else if ((requestCode == permission_requestCode_storage) || (requestCode == permission_requestCode_media)) {
                do_gallery_work();
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (CommonHelper.return3MonthsPurchaseStatus(this)
                || CommonHelper.return12MonthsPurchaseStatus(this)) {

        } else {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Starts the Flurry analytics session in onStart; onStop ends it, so each visible period
        // makes up one session.
        FlurryAgent.onStartSession(ProfileActivity.this, CommonHelper.Flurry_API_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(ProfileActivity.this);
    }

    /**
     * Cancels any pending run of amazonADrefresher; the null check covers a call made before
     * onCreate has created the handler.
     */
    void stopADRefreshTask() {
        if (amazonADHandler != null)
            amazonADHandler.removeCallbacks(amazonADrefresher);

    }

    public void onClick(final View v) {
        int id = v.getId();
        switch (id) {

            case R.id.btn_cancel:
                // Cancel acts exactly like the header back button, leaving without saving.
                header_back.performClick();
                break;

            case R.id.btn_done_header:

                // The name is the only required field; birthday, email and anniversary are saved
                // as shown, empty ones included.
                if (!profile_name.getText().toString().equals("")) {
                    FlurryAgent.logEvent("Settings_MyProfile_Edit");

                    // Save all value to SharPreferance
                    editor.putString("sender_name", profile_name.getText().toString());
                    editor.putString("profile_bday", profile_bday.getText().toString());
                    editor.putString("sender_email", profile_email.getText().toString());
                    editor.putString("profile_anniv", profile_anniv.getText().toString());
                    // The picture is written by the block below, only when a new one was chosen
                    // this session; otherwise the stored one is kept.
                    editor.commit();
                    if (finalBmaptoSave != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // JPEG at quality 100, then Base64 with DEFAULT flags, the same flags
                        // onCreate uses to decode it.
                        finalBmaptoSave.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] finalByteArray = baos.toByteArray();
                        String base64Image = Base64.encodeToString(finalByteArray, Base64.DEFAULT);
                        editor.putString("profile_image", base64Image);
                        editor.commit();
                    }
                    Toast.makeText(getApplicationContext(), "Successfully saved profile details.", Toast.LENGTH_LONG).show();

                    FlurryAgent.logEvent("Settings_MyProfile_Done");
                    // Closes the screen after saving, the same way a back press would.
                    super.onBackPressed();
                } else {
                    AlertDialog.Builder profileErrDialog = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    profileErrDialog.setTitle("Validation Error");
                    profileErrDialog.setMessage("Please enter your name.");
                    profileErrDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing OK puts focus back on the name field and asks for the soft
                            // keyboard so the user can type at once.
                            profile_name.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(profile_name, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                    profileErrDialog.show();

                }

                break;

            case R.id.header_back:
                // Leaves without writing anything, so edits from this session, a newly picked
                // picture included, are lost.
                FlurryAgent.logEvent("Settings_MyProfile_Cancel");
                super.onBackPressed();
                break;

            case R.id.btn_edit:

                // Switches from view mode to edit mode: edit is greyed and disabled, the lower
                // done becomes active, and the fields and date buttons are unlocked.
                btn_edit_down.setBackgroundResource(R.drawable.btn_profile_grey);
                btn_done_down.setBackgroundResource(R.drawable.btn_view_and_send);
                btn_done_down.setEnabled(true);
                btn_edit_down.setEnabled(false);
                profile_name.setEnabled(true);
                profile_email.setEnabled(true);
                profile_bday.setEnabled(true);
                profile_anniv.setEnabled(true);
                picdate.setEnabled(true);
                picdate_anniv.setEnabled(true);
                break;

            case R.id.btn_done:
                // Forwards to the header done so that both buttons share one save path.
                btn_done.performClick();
                break;

            case R.id.btn_delete:

                // The delete button stays greyed and disabled while the question is open; the
                // dialog can't be dismissed, so either YES closes the screen or NO restores the
                // button.
                btn_delete.setBackgroundResource(R.drawable.btn_profile_grey);
                btn_delete.setEnabled(false);
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ProfileActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                alertDialog.setMessage("Are you sure you want to delete this account?");
                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes all five profile keys, so the next visit opens in first-entry
                        // mode with no picture.
                        editor.remove("sender_name");
                        editor.remove("profile_bday");
                        editor.remove("sender_email");
                        editor.remove("profile_anniv");
                        editor.remove("profile_image");
                        editor.commit();
                        Toast.makeText(ProfileActivity.this, "Your account is removed successfully.", Toast.LENGTH_LONG).show();
                        // ProfileActivity.super is needed because plain super here would refer to
                        // the anonymous listener class.
                        ProfileActivity.super.onBackPressed();
                    }

                });

                alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        btn_delete.setBackgroundResource(R.drawable.btn_view_and_send);
                        btn_delete.setEnabled(true);
                        Log.e("AccountDeleteNo", "Account delete cancel clicked");
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
                break;

        }
    }

    public void do_cam_work() {
        // The progress dialog covers the gap until the camera opens; onPause dismisses it.
        customDialogProgress = new Dialog(ProfileActivity.this, R.style.DialogTheme);
        customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
        customDialogProgress.setCancelable(false);
        customDialogProgress.show();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The captured image is stored temporarily in this file
        String imagePathTemp = Environment.getExternalStorageDirectory() + File.separator + "file_image" + ".jpg";
        File file = new File(imagePathTemp);
        Uri imageFileUri = Uri.fromFile(file); //Created a Uri for the file
        // EXTRA_OUTPUT makes the camera write the full-size photo to this file instead of
        // returning a thumbnail in the result intent.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }

    public void do_gallery_work() {
        customDialogProgress = new Dialog(ProfileActivity.this, R.style.DialogTheme);
        customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
        customDialogProgress.setCancelable(false);
        customDialogProgress.show();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_CANCELED is handled, so a cancelled pick leaves the current
        // picture and finalBmaptoSave unchanged.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_PIC_REQUEST) {
                String imagePathTemp = Environment.getExternalStorageDirectory() + File.separator + "file_image" + ".jpg";
                File f1 = new File(imagePathTemp);
                // The photo is decoded at roughly 500 px wide, then turned upright from its EXIF
                // tag; if the EXIF read fails, the bitmap is kept as decoded.
                Bitmap decodedByte = decodeSampledBitmapFromFile(f1.getAbsolutePath(), 500, 250);
                try {
                    decodedByte = rotateImageIfRequired(decodedByte, f1.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The temporary file is deleted only after a successful decode. A null decode
                // shows the default picture but leaves finalBmaptoSave as it was, so a save keeps
                // the earlier picture.
                if (decodedByte != null) {
                    profile_pic.setImageBitmap(decodedByte);
                    this.finalBmaptoSave = decodedByte;
                    f1.delete();
                } else {
                    profile_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.def_profile));
                }

            } else if (requestCode == SELECT_PICTURE) {
                // The chosen image is read through the content resolver from its Uri; if opening
                // the stream fails, in stays null.
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    InputStream in = null;
                    try {
                        in = getContentResolver().openInputStream(selectedImageUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Bitmap bmap = null;
                    try {
                        // Decoded at full size with no sampling; on OutOfMemoryError the default
                        // picture is shown and bmap stays null.
                        bmap = BitmapFactory.decodeStream(in);
                        profile_pic.setImageBitmap(bmap);
                    } catch (OutOfMemoryError oe) {
                        profile_pic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.def_profile));
                    }

                    // A null bmap clears finalBmaptoSave, so saving then keeps the stored picture
                    // rather than the default one shown.
                    this.finalBmaptoSave = bmap;
                }
            }

        }
    }

    /**
     * Returns the DATA column of the first row for the given Uri, or null when the query gives no
     * cursor.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else
            return null;
    }

    public Bitmap getBitmapFromExternalStorageDirectory(File f) {
        Bitmap bitmap = null;
        // Holds 0, 90, 180 or 270, as returned by exifToDegrees for the file's EXIF orientation.
        int orientationDegrees = 0;

        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            orientationDegrees = exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inDither = false; // Disable Dithering mode
            options.inPurgeable = true; // Tell to gc that whether it needs free
            // memory, the Bitmap can be cleared
            options.inInputShareable = true; // Which kind of reference will be
            // used to recover the Bitmap data
            // after being clear, when it will be
            // used in the future
            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

            //rotate the image
            // Getting width & height of the given image.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Setting pre rotate
            Matrix mtx = new Matrix();
            mtx.postRotate(orientationDegrees);
            // Rotating Bitmap

            try {
                return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

            } catch (OutOfMemoryError e2) {
                return Bitmap.createBitmap(bitmap, 0, 0, w / 2, w / 2, mtx, true);
            }

        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPause() {
        // Launching the camera or gallery pauses this activity, so the progress dialog is
        // dismissed here; the null and isShowing checks cover pauses with no dialog open.
        if (customDialogProgress != null && customDialogProgress.isShowing()) {
            customDialogProgress.dismiss();
        }
        super.onPause();
        stopADRefreshTask();
    }

    /**
     * Null or empty text gives false; otherwise the whole text must match the platform
     * EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public void show_dfp_ad() {
    }

    // Zodiac sign shown next to the profile pic, derived from the birthday (MM/dd[/yyyy])
    public void setZodiacImage(String profile_Bday_) {
        // Expects "MM/dd" or "MM/dd/yyyy" as built by the date dialog; any year part is ignored.
        // Example: "03/25" splits to ["03", "25"], so determine_zodiac(3, 25) returns Aries
        // because 25 is not below 21. Text without two "/"-separated numbers throws here.
        if (!profile_Bday_.equals("")) {
            String[] dob_parts;
            dob_parts = profile_Bday_.split("/");
            zodiacSign_arr = determine_zodiac(Integer.parseInt(dob_parts[0]), (Integer.parseInt(dob_parts[1])));
            // Index 1 is the drawable id; a month outside 1–12 leaves the list empty, and this get
            // then throws.
            zodiac_symbol.setImageResource((Integer) zodiacSign_arr.get(1));
            zodiac_symbol.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each month has a cutoff day: days before it get the sign that ends in that month, and the
     * rest get the next sign. Example: m = 1, d = 19 gives Capricorn, while d = 20 gives Aquarius.
     * The result is [sign name, drawable id]; a month outside 1–12 gives an empty list.
     */
    public ArrayList<Object> determine_zodiac(int m, int d) {
        ArrayList<Object> zodiac_element = new ArrayList<Object>();
        switch (m) {
            case 1:
                if (d < 20) {
                    zodiac_element.add("Capricorn");
                    zodiac_element.add(R.drawable.capricorn);
                } else {
                    zodiac_element.add("Aquarius");
                    zodiac_element.add(R.drawable.aquarius);
                }
                break;
            case 2:
                if (d < 18) {
                    zodiac_element.add("Aquarius");
                    zodiac_element.add(R.drawable.aquarius);
                } else {
                    zodiac_element.add("Pisces");
                    zodiac_element.add(R.drawable.pisces);
                }
                break;
            case 3:
                if (d < 21) {
                    zodiac_element.add("Pisces");
                    zodiac_element.add(R.drawable.pisces);
                } else {
                    zodiac_element.add("Aries");
                    zodiac_element.add(R.drawable.aries);
                }
                break;
            case 4:
                if (d < 20) {
                    zodiac_element.add("Aries");
                    zodiac_element.add(R.drawable.aries);
                } else {
                    zodiac_element.add("Taurus");
                    zodiac_element.add(R.drawable.taurus);
                }
                break;
            case 5:
                if (d < 21) {
                    zodiac_element.add("Taurus");
                    zodiac_element.add(R.drawable.taurus);
                } else {
                    zodiac_element.add("Gemini");
                    zodiac_element.add(R.drawable.gemini);
                }
                break;
            case 6:
                if (d < 21) {
                    zodiac_element.add("Gemini");
                    zodiac_element.add(R.drawable.gemini);
                } else {
                    zodiac_element.add("Cancer");
                    zodiac_element.add(R.drawable.cancer);
                }
                break;
            case 7:
                if (d < 23) {
                    zodiac_element.add("Cancer");
                    zodiac_element.add(R.drawable.cancer);
                } else {
                    zodiac_element.add("Leo");
                    zodiac_element.add(R.drawable.leo);
                }
                break;
            case 8:
                if (d < 23) {
                    zodiac_element.add("Leo");
                    zodiac_element.add(R.drawable.leo);
                } else {
                    zodiac_element.add("Virgo");
                    zodiac_element.add(R.drawable.virgo);
                }
                break;
            case 9:
                if (d < 23) {
                    zodiac_element.add("Virgo");
                    zodiac_element.add(R.drawable.virgo);
                } else {
                    zodiac_element.add("Libra");
                    zodiac_element.add(R.drawable.libra);
                }
                break;
            case 10:
                if (d < 23) {
                    zodiac_element.add("Libra");
                    zodiac_element.add(R.drawable.libra);
                } else {
                    zodiac_element.add("Scorpio");
                    zodiac_element.add(R.drawable.scorpio);
                }
                break;
            case 11:
                if (d < 22) {
                    zodiac_element.add("Scorpio");
                    zodiac_element.add(R.drawable.scorpio);
                } else {
                    zodiac_element.add("Sagittarius");
                    zodiac_element.add(R.drawable.saggitarius);
                }
                break;
            case 12:
                if (d < 22) {
                    zodiac_element.add("Sagittarius");
                    zodiac_element.add(R.drawable.saggitarius);
                } else {
                    zodiac_element.add("Capricorn");
                    zodiac_element.add(R.drawable.capricorn);
                }
                break;
        }
        return zodiac_element;
    }

    /**
     * Decodes in two passes: the inJustDecodeBounds pass reads only the size into outWidth and
     * outHeight without allocating pixels, and the second pass decodes using the sample size
     * worked out from that size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        bitmapOptions.inDither = false; // Disable Dithering mode
        bitmapOptions.inPurgeable = true; // Tell to gc that whether it needs free
        // memory, the Bitmap can be cleared
        bitmapOptions.inInputShareable = true; // Which kind of reference will be
        // used to recover the Bitmap data
        // after being clear, when it will be
        // used in the future
        BitmapFactory.decodeFile(path, bitmapOptions);
        final int height = bitmapOptions.outHeight;
        final int width = bitmapOptions.outWidth;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int inSampleSize = 1;
        // Only the width is checked. Example: 3000 px wide with reqWidth 500 gives round(6.0) = 6,
        // about 500 px; 700 px gives round(1.4) = 1, so no reduction; at or below 500 px it stays
        // 1.
        if (width / inSampleSize > reqWidth) {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        bitmapOptions.inSampleSize = inSampleSize;
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, bitmapOptions);
    }

    /**
     * Only the plain 90, 180 and 270 tags rotate the bitmap; every other tag, flips and "normal"
     * included, returns the input unchanged. An unreadable file throws IOException to the caller.
     */
    private static Bitmap rotateImageIfRequired(Bitmap bitmap, String fpath) throws IOException {
        ExifInterface ei = new ExifInterface(fpath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(bitmap, 270);
            default:
                return bitmap;
        }
    }

    private static Bitmap rotateImage(Bitmap bitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing true turns on filtering, which smooths the rotated pixels; the result is a new
        // bitmap with width and height swapped for 90 and 270.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled, so callers must use only the returned bitmap and never the one
        // they passed in.
        bitmap.recycle();
        return rotated;
    }

    /**
     * Same three cases as rotateImageIfRequired, but returns the angle in degrees instead of a
     * rotated bitmap; any other value gives 0.
     */
    public int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
