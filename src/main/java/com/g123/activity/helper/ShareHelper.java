/*
 * Connects the share buttons on the current screen to their sharing targets. Each constructor
 * stores the share data, then looks up the buttons and labels in the activity's layout, sets their
 * font and registers this object as the click listener. onClick closes the optional sliding menu
 * and checks connectivity, then starts a share screen for the tapped target. The text and links
 * come from CommonHelper's static fields. When the target app is missing, onClick opens its store
 * listing instead. The image route downloads on a worker thread behind a modal progress dialog;
 * imageDownloadedHandler then dismisses the dialog and opens the image screen.
 */
package com.g123.activity.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.g123.R;
import com.g123.activity.DemoSimple;
import com.g123.activity.Instagram;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.pinterest.pinit.PinItButton;

import java.io.File;

public class ShareHelper implements View.OnClickListener {

	String shareText = "", shareUrl = "";
	String shareImageUrl = "";

	TextView txt_twitter, txt_facebook, txt_pintrest, txt_Instragram,
			txt_Tumblr, txt_whatsapp;
	Context context;

	Activity activity;
	LinearLayout layout_facebook, layout_twitter, layour_pintrest,
			layour_Instragram, layour_Tumblr, layout_whtsapp;
	View app, menu;
	SlidingMenu slidingMenu;
	/**
	 * DownloadImage creates this dialog and imageDownloadedHandler dismisses it, so the handler
	 * depends on DownloadImage having run first.
	 */
	Dialog customDialogProgress;

	/**
	 * Every constructor calls initializeHomeWidgets, so the activity's content view must already
	 * be set and must contain every button and label looked up there.
	 */
	public ShareHelper(Activity activity, String maintext, String fburl,
			String imgurl, View app, View menu) {
		this.activity = activity;
		shareImageUrl = imgurl;
		shareText = maintext;
		shareUrl = fburl;
		context = activity;
		this.app = app;
		this.menu = menu;
		initializeHomeWidgets();
	}

	public ShareHelper(Activity activity, String maintext, String fburl,
			String imgurl, View app, View menu, SlidingMenu slidingMenu) {
		this.activity = activity;
		shareImageUrl = imgurl;
		shareText = maintext;
		shareUrl = fburl;
		context = activity;
		this.app = app;
		this.menu = menu;
		initializeHomeWidgets();
		this.slidingMenu = slidingMenu;
	}

	/**
	 * This constructor leaves app and menu null.
	 */
	public ShareHelper(Activity activity, String maintext, String fburl,
			String imgurl, SlidingMenu slidingMenu) {
		this.activity = activity;
		shareImageUrl = imgurl;
		shareText = maintext;
		shareUrl = fburl;
		context = activity;
		initializeHomeWidgets();
		this.slidingMenu = slidingMenu;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the helper. When built
	 * from an activity, handleMessage therefore runs on the main thread, where dialogs and
	 * activities may be touched. The message contents are ignored: any message means the download
	 * has ended.
	 */
	public Handler imageDownloadedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			customDialogProgress.dismiss();
			File imageFile = new File(Environment.getExternalStorageDirectory()+ "/123Greetings/Instragram.png");
			// The image screen opens only if the file exists. A failed download is only logged by
			// NetworkCalls, so in that case the dialog just closes.
			if (imageFile.exists()) {
				Intent i = new Intent(activity, Instagram.class);
				Uri myUrl = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/123Greetings/Instragram.png"));
				i.putExtra("URI", myUrl);
				context.startActivity(i);

			}

		}
	};

	/**
	 * A missing id yields null, and the setTypeface or setOnClickListener call on it throws, which
	 * fails the constructor.
	 */
	private void initializeHomeWidgets() {

		layout_twitter = (LinearLayout) activity
				.findViewById(R.id.layout_twitter);
		layour_pintrest = (LinearLayout) activity
				.findViewById(R.id.layour_pintrest);
		layour_Instragram = (LinearLayout) activity
				.findViewById(R.id.layour_Instragram);
		layour_Tumblr = (LinearLayout) activity
				.findViewById(R.id.layour_Tumblr);
		layout_whtsapp = (LinearLayout) activity
				.findViewById(R.id.layout_whtsapp);

		txt_facebook = (TextView) activity.findViewById(R.id.txt_facebook);
		txt_twitter = (TextView) activity.findViewById(R.id.txt_twitter);
		txt_pintrest = (TextView) activity.findViewById(R.id.txt_pintrest);
		txt_Instragram = (TextView) activity.findViewById(R.id.txt_Instragram);
		txt_Tumblr = (TextView) activity.findViewById(R.id.txt_Tumblr);
		txt_whatsapp = (TextView) activity.findViewById(R.id.txt_whatsapp);

		// The font asset is loaded again for each label.
		txt_facebook.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara" + ".ttf"));
		txt_twitter.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara" + ".ttf"));
		txt_pintrest.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara" + ".ttf"));
		txt_Instragram.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara" + ".ttf"));
		txt_Tumblr.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara" + ".ttf"));
		txt_whatsapp.setTypeface(Typeface.createFromAsset(
				activity.getAssets(), "Candara" + ".ttf"));

		layout_twitter.setOnClickListener(this);
		layour_pintrest.setOnClickListener(this);
		layour_Instragram.setOnClickListener(this);
		layour_Tumblr.setOnClickListener(this);
		layout_whtsapp.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The menu closes before the network check, so it closes even when offline. A helper built
		// without a sliding menu has none to close.
		if (slidingMenu != null)
			slidingMenu.toggle(false);
		// Offline, no target runs; only the network-error toast shows.
		if (new NetworkCalls(activity).isNetworkAvalable()) {

			if (v == layout_facebook) {
				FlurryAgent.logEvent("Tap  fb icon");

			} else if (v == layout_twitter) {

				FlurryAgent.logEvent("Tap  twitter icon");
				// Each target branch except the first clears CommonHelper.menuOutRight before
				// leaving the screen.
				CommonHelper.menuOutRight = false;
				try {
					// The screen is started by an implicit action name, so an activity must
					// declare a matching intent filter. Otherwise startActivity throws and the
					// error toast shows.
					Intent intent = new Intent(
							"com.g123.socialnetworking.twitter.TwitterExampleActivity");
					intent.putExtra("SHARE_TEXT", CommonHelper.shareText);
					intent.putExtra("SHARE_URL", CommonHelper.shareUrl);
					context.startActivity(intent);
				} catch (Exception e) {
					showToast("Ops! There was an unknown problem. Please try again after sometime!");
					e.printStackTrace();
				}

			} else if (v == layour_pintrest) {
				FlurryAgent.logEvent("Tap Pint icon");
				CommonHelper.menuOutRight = false;
				try {

					PinItButton.setDebugMode(true);
					PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");
					// The image source, link and text passed as extras come from CommonHelper's
					// static share fields, not from this helper's fields.
					Intent appMainIntent = new Intent(activity, DemoSimple.class);
					appMainIntent.putExtra("IMAGE_SOURCE",
							CommonHelper.shareImage);
					appMainIntent.putExtra("SHARE_URL", CommonHelper.shareUrl);
					appMainIntent
							.putExtra("SHARE_TEXT", CommonHelper.shareText);
					appMainIntent.putExtra("SHARE_TEXT", CommonHelper.shareText);
					appMainIntent.putExtra("SHARE_URL", CommonHelper.shareUrl);
					context.startActivity(appMainIntent);
				} catch (Exception e) {
					showToast("Ops! There was an unknown error, please try again!");
					e.printStackTrace();
				}

			} else if (v == layour_Instragram) {
				FlurryAgent.logEvent("Tap instagram icon");

				CommonHelper.menuOutRight = false;
				// With the app installed, its folder is ensured and the image is fetched in the
				// background. Otherwise the store app's listing opens, and the web listing is the
				// fallback when nothing handles market: links.
				if (appInstalledOrNot()) {
					createIntragramFolder();
					DownloadImage();
					CommonHelper.menuOutRight = false;
				} else {
					showToast("Instagram Application is not installed.");
					try {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.instagram.android")));
					} catch (ActivityNotFoundException anfe) {
						activity.startActivity(new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
					}
				}

			} else if (v == layour_Tumblr) {
				FlurryAgent.logEvent("Tap tumblr icon");
				CommonHelper.menuOutRight = false;
				try {
					try {
						Intent intent = new Intent(
								"com.g123.activity.TumblrExampleActivity");
						intent.putExtra("SHARE_TEXT", CommonHelper.shareText);
						intent.putExtra("SHARE_URL", CommonHelper.shareUrl);
						context.startActivity(intent);
					} catch (Exception e) {
						showToast("Ops! There was an unknown error, please try again!");
						e.printStackTrace();
					}
				} finally {

				}

			} else if (v == layout_whtsapp) {
				FlurryAgent.logEvent("Tap whatsapp icon");
				CommonHelper.menuOutRight = false;
				// Android app whatsapp

				try {
					try {
						// setPackage limits the chooser to that app's share handlers.
						if (isPackageExists("com.whatsapp")) {

							FlurryAgent.logEvent("Whatsapp_Tab");

							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							// The sent message is the shared link followed by a fixed promotional
							// footer; the share text is not included.
							String shareUrl = "\n" + CommonHelper.shareUrl
									+ "\n\nvia 123Greetings App - Download for FREE \n http://short.example/app";

							sendIntent.setPackage("com.whatsapp");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
							context.startActivity(Intent.createChooser(
									sendIntent, "Share with"));

						} else {
							try {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=com.whatsapp")));
							} catch (ActivityNotFoundException e) {
								context.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
							}
						}
					} catch (Exception e) {
						showToast("Ops! There was an unknown error, please try again!");

						e.printStackTrace();
					}
				} finally {

				}

			}
		} else {
			showToast("Network error please try later!");
		}

	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed. Flags 0
	 * request no extra details.
	 */
	public boolean isPackageExists(String targetPackage) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}

	/**
	 * mkdir creates only the last directory level and its result is ignored. If it fails, the
	 * later download cannot open its output file, and that error is only logged.
	 */
	private void createIntragramFolder() {
		File mainDir = new File(Environment.getExternalStorageDirectory()+ "/123Greetings");
		if (!mainDir.exists()) {
			mainDir.mkdir();
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, then deletes any earlier image on a worker thread
	 * and downloads the new one to the same path. The handler message is sent whether or not the
	 * download worked, because the download method catches its own errors, so the dialog is always
	 * dismissed.
	 */
	private void DownloadImage() {
		customDialogProgress = new Dialog(activity, R.style.DialogTheme);
		customDialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customDialogProgress
				.setContentView(R.layout.layout_custom_dialog_progress);
		customDialogProgress.setCancelable(false);
		customDialogProgress.show();

		Thread imageDownload = new Thread() {
			public void run() {
				try {
					File imageFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/123Greetings/Instragram.png");
					if (imageFile.exists()) {
						// Deleting first ensures the handler's exists() check reflects this
						// download rather than a stale image.
						imageFile.delete();
					}
					NetworkCalls networkCall = new NetworkCalls(activity);
					networkCall
							.downloadthumpnailForInstragram("Instragram",
									shareImageUrl);
					imageDownloadedHandler.sendEmptyMessage(0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		imageDownload.start();
	}

	/**
	 * The Ok button only closes the dialog; because it is cancelable, Back dismisses it too.
	 */
	public void showDialog(String Msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(Msg).setCancelable(true)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Unlike NetworkCalls.showToast, this runs on the calling thread, so it must be called on the
	 * main thread. Every call here comes from onClick.
	 */
	private void showToast(String msg) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.custom_toast,
				(ViewGroup) activity
						.findViewById(R.id.DateValidationToastLinear));
		TextView text = (TextView) layout
				.findViewById(R.id.DateValidationToastText);
		text.setText(msg);
		Toast toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Checks for the Instagram package by name; getApplicationInfo throws NameNotFoundException
	 * when it is absent.
	 */
	private boolean appInstalledOrNot() {
		try {
			activity.getPackageManager()
					.getApplicationInfo("com.instagram.android", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
