/*
 * Shows a crash prompt as soon as the activity starts: onCreate reads the crash text from the
 * launching intent and builds a custom dialog through RunshowCustomDialogs on the UI thread. The
 * dialog hides its title and message, leaving a Report button that mails the crash text through
 * SettingsActivity.mailSupport and an Ok button. Either button closes the dialog and finishes the
 * activity. alertDialog holds the current dialog so that a new one replaces any still showing.
 */
package com.g123.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g123.R;

public class SendCrashReport extends Activity {
	private String crash;
	public AlertDialog.Builder alertBuilder;
	public AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Throws if the intent has no extras. Report sends the crash text by mail.
		crash = b.getString("crash");
		// The empty title keeps the title row hidden and View.GONE hides the "Sorry" message, so
		// only the two buttons remain visible.
		showAlertDialog("", "Sorry", "Report", "Ok", "report", true, View.GONE, Gravity.LEFT|Gravity.CENTER_VERTICAL);
	}
	
	public void showAlertDialog(String strTitle, String strMessage, String firstBtnName, String secondBtnName, String from, boolean isCancelable, int messageVisibility, int tvtitleGravity){
		// Building the dialog touches views, so it is posted to the UI thread; called from
		// onCreate it runs immediately.
		runOnUiThread(new RunshowCustomDialogs(strTitle, strMessage, firstBtnName, secondBtnName, from, isCancelable, messageVisibility, tvtitleGravity));
	}
    
    /**
     * Runnable holding one dialog's settings; the constructors differ in which optional settings
     * they copy, and int fields left unset stay 0, which run() treats as keeping the layout's
     * default.
     */
    class RunshowCustomDialogs implements Runnable{
    	
    	private String from;
    	private String strTitle;
    	private String strMessage;
    	private String firstBtnName;
    	private String secondBtnName;
    	private boolean isCancelable;
    	private int messageVisibility;
    	private int titleGravity;
    	private Object object;
    	
    	public RunshowCustomDialogs(String strTitle,String strMessage, String firstBtnName,String secondBtnName,String from){
    		this.strTitle = strTitle;
    		this.strMessage = strMessage;
    		this.firstBtnName = firstBtnName;
    		this.secondBtnName = secondBtnName;
    		// A null from is stored as an empty string.
    		if (from != null) {
				this.from=from;
			}
			else {
				this.from="";
			}
    	}
    	public RunshowCustomDialogs(String strTitle,String strMessage, String firstBtnName,String secondBtnName,String from, boolean isCancelable, int messageVisibility, int tvtitleGravity){
    		this.strTitle = strTitle;
    		this.strMessage = strMessage;
    		this.firstBtnName = firstBtnName;
    		this.secondBtnName = secondBtnName;
    		if (from != null) {
				this.from=from;
			}
			else {
				this.from="";
			}
    		this.messageVisibility = messageVisibility;
    		this.titleGravity = tvtitleGravity;
    	}
    	public RunshowCustomDialogs(String strTitle,String strMessage, String firstBtnName,String secondBtnName,String from, boolean isCancelable, Object object){
    		this.strTitle = strTitle;
    		this.strMessage = strMessage;
    		this.firstBtnName = firstBtnName;
    		this.secondBtnName = secondBtnName;
    		this.isCancelable = isCancelable;
    		if (from != null) {
				this.from=from;
			}
			else {
				this.from="";
			}
    		this.object = object;
    	}
		@Override
		public void run() {
			// Dismisses a dialog still on screen so this activity shows at most one.
			if (alertDialog != null){
				if(alertDialog.isShowing()){
					alertDialog.dismiss();
				}
			}
			alertBuilder = new AlertDialog.Builder(SendCrashReport.this);
			alertBuilder.setCancelable(isCancelable);
			LayoutInflater vi = getLayoutInflater();
			LinearLayout main = (LinearLayout) vi.inflate(R.layout.notification_dailog, null);
			
			LinearLayout llMain = (LinearLayout) main.findViewById(R.id.llAlertDialogMain);
			
			TextView tvTitle = (TextView) main.findViewById(R.id.tvTitle);
			TextView tvMessage = (TextView) main.findViewById(R.id.tvMessage);
			
			Button btnYes = (Button) main.findViewById(R.id.btnYes);
			Button btnNo = (Button) main.findViewById(R.id.btnNo);
			View viewLine = main.findViewById(R.id.viewLine);
			LinearLayout llTitle = (LinearLayout) main.findViewById(R.id.llTitle);
			// The title row stays hidden unless a non-empty title is given.
			llTitle.setVisibility(View.GONE);
			if(strTitle!=null && !strTitle.equalsIgnoreCase("")){
				viewLine.setVisibility(View.VISIBLE);
				llTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(""+strTitle);
			}
			// String concatenation turns a null message into the text "null".
			tvMessage.setText(""+strMessage);
			
			// 0 equals View.VISIBLE, so it doubles as keeping the default; here View.GONE is
			// passed in.
			if (messageVisibility != 0){
				tvMessage.setVisibility(messageVisibility);
			}
			// 0 is Gravity.NO_GRAVITY and skips both the gravity and the 35 px padding on the
			// left, top and bottom.
			if (titleGravity != 0){
				tvTitle.setGravity(titleGravity);
				tvTitle.setPadding(35, 35, 0, 35);
			}
			
			
			btnYes.setText(firstBtnName);
			btnYes.setOnClickListener(new View.OnClickListener()
				{
				public void onClick(View v) 
				{
					// Report mails the crash text to the Report A Problem address.
					alertDialog.cancel();					
					SettingsActivity.mailSupport(SendCrashReport.this, null, crash);
					finish();
				}
			});
			
			// The second button is shown only for a non-blank name, "Ok" here.
			btnNo.setVisibility(View.GONE);
			if(secondBtnName!=null && secondBtnName.trim().length()>0){
				btnNo.setText(secondBtnName);
				btnNo.setVisibility(View.VISIBLE);
				btnNo.setOnClickListener(new View.OnClickListener()
				{
				public void onClick(View v) 
				{
					alertDialog.cancel();
					finish();
				}
			});
				      
				      
			}

			// Any failure creating or showing the dialog is printed and swallowed, leaving the
			// activity open without a dialog.
			try {
				alertDialog = alertBuilder.create();
				// Zero spacing on all four sides lets the custom layout fill the dialog.
				alertDialog.setView(main, 0, 0, 0, 0);
				alertDialog.setInverseBackgroundForced(true);
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
    }
    
}
