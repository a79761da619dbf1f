/*
 * Runs the startup screen. After a short delay it checks a stored "welcome_screen_entry" flag to
 * choose between the welcome flow and loading remote data, then moves on to the tabbed main
 * screen. Loading runs in two background threads chained through two main-thread Handlers. The
 * first thread fetches the extras and the version check, and its handler starts the second thread,
 * which fetches the categories and the two mantle lists. The second handler publishes all four
 * lists to CommonHelper statics and then shows an update prompt or opens the tabs, so those
 * statics are set only after both stages succeed.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.GetCategoriesDataClass;
import com.g123.activity.helper.GetExtraDataClass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SplashScreenActivity extends Activity {

    /**
     * Handle to the per-app preferences file "com.g123", which holds the "welcome_screen_entry"
     * flag read after the splash delay; editor writes back to the same file.
     */
    SharedPreferences wPrefs;
    SharedPreferences.Editor editor;
    /**
     * Progress dialog shown while the downloads run; it is dismissed when the category stage ends
     * or when either download thread fails.
     */
    Dialog customDialogProgress;
    /**
     * These lists are filled by the worker threads, each by swapping in a new list from JsonParser
     * rather than adding to the existing one. handlerGetCategories is the only code that hands
     * them to CommonHelper.
     */
    ArrayList<GetExtraDataClass> arrayList = new ArrayList<GetExtraDataClass>();
    ArrayList<GetCategoriesDataClass> arrListgetCategories = new ArrayList<GetCategoriesDataClass>();
    ArrayList<HashMap<String, String>> arrayListOccasionsMantleDetails = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> arrayListHolidayMantleDetails = new ArrayList<HashMap<String, String>>();
    AsyncTask<Void, Void, Void> mRegisterTask;
    LinearLayout ll_layout_splash_container;
    Bitmap bitmap;

    int COUNT = 0;

    /**
     * billing
     **/

    InAppCheckQuery inappcheckquery;

    /**
     * Set by the first worker thread from the version-check response. update_status decides
     * whether the update dialog appears, and updated_ver goes into its message. app_cur_version is
     * sent as the ver query value. The empty defaults mean no prompt.
     */
    String update_status = "";
    String app_cur_version = "";
    String updated_ver = "";
    ProgressBar progress_bar;

    /**
     * Async methods
     **/

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This Handler is created during field setup on the UI thread, so this runs on the
            // main thread. It only starts the second download stage when the first thread posts
            // message 0; the message content is ignored.
            downloadGetCategoriesJson();
        }
    };

    public Handler handlerGetCategories = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The publishing to CommonHelper statics happens here on the main thread, after both
            // worker threads have replaced their lists, so later screens read the parsed data.
            CommonHelper.setArrayListgetCategoriesDataClasses(arrListgetCategories);
            CommonHelper.setArrayListOcassionsMantleDetails(arrayListOccasionsMantleDetails);
            CommonHelper.setArrayListHolidayMantleDetails(arrayListHolidayMantleDetails);
            CommonHelper.setArrlistgetExtra(arrayList);
            checkforSplashandBackGroundImage();
        }
    };
    CountDownTimer countDownTimer;
    CommonHelper commonHelper;

    /*
     * This call back will be called when the oS is running Low for Memory
     */
    @Override
    public void onLowMemory() {
        // Only prints a line; the activity keeps running and nothing is released.
        System.out.println(" ---- Warning - Low Memory Splash Activity - Quitting ---");
    }

    @Override
    public void onTrimMemory(int level) {
        System.out.println(" ---- Warning - Low Memory Splash Activity - Quitting ---");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the shared last-category value to -1 on every launch of this screen.
        CommonHelper.LAST_CATEGORY = -1;
        commonHelper = CommonHelper.getInstance();

        // The completion callback is empty, so startup does not wait for the ads SDK before
        // continuing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, or the framework throws; the
        // fullscreen flag is set on the window first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

        wPrefs = getApplicationContext().getSharedPreferences("com.g123", 0);
        editor = wPrefs.edit();

        customDialogProgress = new Dialog(SplashScreenActivity.this,
                R.style.DialogTheme);
        customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialogProgress.setContentView(R.layout.layout_custom_dialog_progress);
        // Not cancelable, so back or outside taps cannot close it while the threads run; only code
        // dismisses it.
        customDialogProgress.setCancelable(false);

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        ll_layout_splash_container = (LinearLayout) findViewById(R.id.ll_layout_splash_container);
        ll_layout_splash_container.setBackgroundDrawable(getResources().getDrawable(R.drawable.background));

        /** intialize Billing and queryinventory async callback **/
        inappcheckquery = new InAppCheckQuery(this);

        // This local Handler shadows the field named handler, so the delayed check is posted
        // through a separate main-thread Handler and does not trigger downloadGetCategoriesJson.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    // If the lookup fails, app_cur_version stays the empty string and is sent as
                    // an empty ver parameter.
                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    app_cur_version = packageInfo.versionName + "";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                CommonHelper.calledFromSplash = true;

                // Empties the shared activity stack, so code that later walks it, such as the logo
                // handler in other screens, starts from a fresh list.
                CommonHelper.getInstance().getActivityStack().clear();

                // There are three cases. If the app preferences already hold "check_in", loading
                // starts. If only the default preferences hold it, it is first copied across so
                // the next launch takes the first branch. If neither holds it, the welcome screen
                // opens. Without a network, a toast appears and the splash simply stays open.
                if (wPrefs.getString("welcome_screen_entry", "").equals("check_in")) {
                    if (new NetworkCalls(SplashScreenActivity.this).isNetworkAvalable()) {
                        CommonHelper.comingFromSplash = true;
                        customDialogProgress.show();
                        downloadExtraJsonFromUrl();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.text_no_network_available, Toast.LENGTH_LONG).show();
                    }
                } else if (PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this).getString("welcome_screen_entry", "").equals("check_in")) {
                    editor.putString("welcome_screen_entry", "check_in");
                    // commit writes synchronously, so the flag is stored before the downloads
                    // begin.
                    editor.commit();

                    if (new NetworkCalls(SplashScreenActivity.this).isNetworkAvalable()) {
                        CommonHelper.comingFromSplash = true;
                        customDialogProgress.show();
                        downloadExtraJsonFromUrl();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.text_no_network_available, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // finish removes the splash, so back from the welcome screen does not return
                    // here.
                    Intent i = new Intent(SplashScreenActivity.this, WelcomeActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 300);
    }

    /**
     * Routine to copy one stream to another
     *
     * @param in  : stream to read from
     * @param out : stream to write to
     * @throws IOException : IOException
     */

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public void deleteFolder(File folder) {
        if (folder.exists()) {
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteFolder(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        folder.delete();
    }

    public void downloadExtraJsonFromUrl() {

        Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    // Both requests run one after the other on this thread. If either request or
                    // the parsing throws, control jumps to the catch and the category stage never
                    // starts.
                    String responseJson = new NetworkCalls(SplashScreenActivity.this).downloadJsonFromUrl("https://www.cardsite.example/mobile_api/get_extras?devicetype=android");
                    String responsecheckupdatejson = new NetworkCalls(SplashScreenActivity.this).downloadJsonFromUrl("https://www.cardsite.example/mobile_api/latest_version?devicetype=android&ver=" + app_cur_version);

                    arrayList = new JsonParser().getExtraDeatils(responseJson);
                    ArrayList<String> arrayListupdateStatus = new JsonParser().getAppUpdatedVersnCheck(responsecheckupdatejson);
                    // The parsed update list must hold the status at index 0 and the version at
                    // index 1. A shorter list throws, is caught below, the user is told, and the
                    // flow stops.
                    update_status = arrayListupdateStatus.get(0).toString();
                    updated_ver = arrayListupdateStatus.get(1).toString();

                    int numberOfCardsDownloaded = arrayList.size();

                    // Hands control back to the main thread, where the field handler, not the
                    // local one in onCreate, starts the category downloads.
                    SplashScreenActivity.this.handler.sendEmptyMessage(0);

                } catch (Exception e) {
                    e.printStackTrace();
                    customDialogProgress.dismiss();
                    // Any failure, including a parse error, shows the same no-network message.
                    new NetworkCalls(SplashScreenActivity.this).showToast(getString(R.string.text_no_network_available));

                }
            }
        };
        thread.start();
    }

    private void downloadGetCategoriesJson() {

        Thread thread = new Thread() {

            @Override
            public void run() {
                try {

                    // Three sequential requests fetch the categories, then the occasion mantle,
                    // then the holiday mantle. If any request or parse throws, the dialog is
                    // dismissed and no message is sent, so the splash stays on screen.
                    String responseGetCategoryJson = new NetworkCalls(SplashScreenActivity.this).downloadJsonFromUrl("https://www.cardsite.example/mobile_api/get_categories?devicetype=android");
                    String responseOcassionsMantleJson = new NetworkCalls(SplashScreenActivity.this).downloadJsonFromUrl("https://www.cardsite.example/mobile_api/get_mantle?type=occasions");
                    String responseHolidayMantleJson = new NetworkCalls(SplashScreenActivity.this).downloadJsonFromUrl("https://www.cardsite.example/mobile_api/get_mantle?type=holidays");

                    arrListgetCategories = new JsonParser().getCategoreiesDetails(responseGetCategoryJson);
                    arrayListOccasionsMantleDetails = new JsonParser().getMentleDetails(responseOcassionsMantleJson);
                    arrayListHolidayMantleDetails = new JsonParser().getMentleDetails(responseHolidayMantleJson);


                    handlerGetCategories.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    customDialogProgress.dismiss();

                }
            }
        };
        thread.start();
    }

    /**
     * If the category images are already downloaded
     * (thumnail folder), delete and recreate the folders
     **/

    private void checkAndCreateFolder() {

        /** check for app folder and thumbnail folder **/
        File file = new File(Environment.getExternalStorageDirectory()
                + "/.CardApp/thumnail");
        if (file.exists()) {
            deleteFolder(file);
            createfolder();
        } else {
            createfolder();
        }
    }

    private void createfolder() {

        File file1 = new File(
                Environment.getExternalStorageDirectory() + "/.CardApp");
        file1.mkdir();
        File file = new File(Environment.getExternalStorageDirectory()
                + "/.CardApp/thumnail");
        file.mkdir();

        File file2 = new File(Environment.getExternalStorageDirectory()
                .getAbsoluteFile() + "/.CardApp/temp");
        file2.mkdir();
    }

    private void checkforSplashandBackGroundImage() {

        // Runs on the main thread before either the prompt or the navigation.
        customDialogProgress.dismiss();

        // Only the text "true", in any letter case, shows the prompt. For example, "TRUE" shows
        // it, while "1" or the empty default goes straight to the tabs.
        if (update_status.equalsIgnoreCase("true")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Update Available");
            builder.setMessage("A new version " + updated_ver + " is available! It contains important new features and enhancements that requires an update.");
            // The positive button, labelled Later, opens the tabs and closes the splash, the same
            // as the no-update branch.
            builder.setPositiveButton("Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            Intent i = new Intent(SplashScreenActivity.this, GreetingsTabActivity.class);
                            startActivity(i);
                            SplashScreenActivity.this.finish();
                        }

                    });
            // The negative button, labelled Update, opens the store listing but leaves the splash
            // open behind it.
            builder.setNegativeButton("Update",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            try {
                                // The market scheme needs an installed store app. Without one,
                                // startActivity throws ActivityNotFoundException and the same
                                // listing opens as a web page instead.
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.g123")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.g123&hl=en")));
                            }

                        }
                    });
            builder.show();
        } else {
            Intent i = new Intent(SplashScreenActivity.this, GreetingsTabActivity.class);
            startActivity(i);
            SplashScreenActivity.this.finish();
        }

    }


}
