/*
 * Manages a growing list of recipient rows, each a name field and an email field inflated into
 * receiverMainLinear and kept in a Vector in creation order. Every inflate, remove or fill call
 * first runs viewControls on a row, which wires that row's listeners and points the shared
 * receiverName and receiverEmail fields at it. Later reads such as getLastNameAndEmail act on
 * whichever row was bound last. Text watchers keep hasName and hasEmail in step with the fields
 * and make the external add button clickable only when both hold text. Row indexes come from
 * Constant.ReceiverDetails.RECEIVER_COUNT, which must not exceed the number of stored rows.
 */
package com.g123.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.g123.R;
import com.g123.util.Constant;
import com.g123.util.EmailValidation;

import java.util.ArrayList;
import java.util.Vector;

public class ReceiverList {
	View tmpView,removeReceiver;
	View errorview;
	static final int PICK_CONTACT = 1;
	Context context;
	LinearLayout receiverMainLinear;
	ImageButton addReceiver_ViewNSendScreen;
	ImageButton RemoveReceiver_ViewNSendScreen;
	ScrollView scrollView;
	EditText receiverName,receiverEmail;
	/**
	 * Inflated rows in creation order; most methods read the last one at index RECEIVER_COUNT-1.
	 */
	private Vector<View> allreceiverviews;
	/**
	 * Focus state of the most recently focused name and email fields, read by the text watchers to
	 * decide whether the clear buttons show.
	 */
	boolean receiverEmailHasFocus=false,receiverNameHasFocus=false;
	/**
	 * Whether the bound name and email fields hold text; both true makes the add button clickable.
	 */
	boolean hasName = false,hasEmail = false;
	/**
	 * Only stores views owned by the calling screen; no rows exist until inflateReceiverDetails is
	 * called.
	 */
	public ReceiverList(Context context,LinearLayout receiverMainLinear,ImageButton addReceiver_ViewNSendScreen,ImageButton removeReceiverButton,ScrollView scrollView) {
		this.context=context;
		this.receiverMainLinear=receiverMainLinear;
		this.addReceiver_ViewNSendScreen=addReceiver_ViewNSendScreen;
		this.RemoveReceiver_ViewNSendScreen=removeReceiverButton;
		this.scrollView=scrollView;
		allreceiverviews=new Vector<View>();
		
	}
	//====================inflate receiver details view============================
		public View inflateReceiverDetails(int i) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View receiverdetail = layoutInflater.inflate(context.getResources()
					.getLayout(R.layout.inflate_receiver_details), null);
			// Binds listeners and the shared field references to the new row, tagging its views
			// with index i, before it is appended.
			viewControls(receiverdetail,i);
			receiverMainLinear.addView(receiverdetail);
			allreceiverviews.add(receiverdetail);
				 // A fresh row is empty, so both flags are reset; the add button itself is only
				 // refreshed on the next text change.
				 hasName = false;
				 hasEmail = false;
			return receiverdetail;
		}
//=====================remove view=================================
		public View removeReceiver(int i)
		{
			// This removes the row from the list, not from receiverMainLinear. Afterwards
			// RECEIVER_COUNT-1 must be a valid index into the shortened list, or get throws.
			allreceiverviews.remove(i);
			 removeReceiver=allreceiverviews.get(Constant.ReceiverDetails.RECEIVER_COUNT-1);
			 // Rebinds the shared fields to the new last row, reusing i for its tags: removing
			 // index 1 from three rows with RECEIVER_COUNT already at 2 leaves [row0, row2], and
			 // row2 is rebound with tags like "1,RName".
			 viewControls(removeReceiver,i);
			 // If either field had focus, clearing it runs its focus listener, which hides its
			 // clear button and scrolls.
			 receiverName.clearFocus();
			 receiverEmail.clearFocus();
			return removeReceiver;		
		}
// Get Receiver Name and Email when select from contact.
		public void setReceiverNameEmail(int id,String name,String email)
		{
			// Targets the last row at RECEIVER_COUNT-1 and rebinds the shared fields to it before
			// writing.
			viewControls(allreceiverviews.get(Constant.ReceiverDetails.RECEIVER_COUNT-1),Constant.ReceiverDetails.RECEIVER_COUNT-1);
			// Only ASCII letters, spaces, dots and question marks pass, and an empty name also
			// matches; a contact name with a digit or hyphen is not copied, so the name field gets
			// focus instead while the email is still filled.
			if(name.matches("[a-zA-Z.? ]*"))
			{
				receiverName.setText(name);
				receiverEmail.setText(email);
			}
			else
			{
				receiverName.requestFocus();
				receiverEmail.setText(email);
			}
		}
		/**
		 * Collects [name, email] pairs for the first RECEIVER_COUNT rows, untrimmed and
		 * unvalidated, looking each field up by id rather than through the shared fields.
		 */
		public ArrayList<String[]> getAll()
		{
			ArrayList<String[]> receiverArray=new ArrayList<String[]>();
			for(int index=0;index<Constant.ReceiverDetails.RECEIVER_COUNT;index++){

				View v=allreceiverviews.get(index);
					EditText receiverNameEt = (EditText) v.findViewById(R.id.ReceiverName_Inflate);
					EditText receiverEmailEt= (EditText) v.findViewById(R.id.ReceiverEmail_Inflate);
					String tmpReceiverName = receiverNameEt.getText().toString();
					String tmpReceiverEmail = receiverEmailEt.getText().toString();
					receiverArray.add(new String[]{tmpReceiverName, tmpReceiverEmail});
			}
			return receiverArray;
		}
		/**
		 * Binds row v by storing its two EditTexts in the shared fields, tagging every control
		 * with i and a role, hiding both clear buttons and attaching click, focus and text
		 * listeners. The listeners read the shared fields when they fire, so they act on the row
		 * bound most recently, not necessarily v.
		 */
		private void viewControls(View v,final int i) {
			LinearLayout linear = (LinearLayout) v.findViewById(R.id.ReceiverDetails_InflateLinear);
			 receiverName=(EditText)v.findViewById(R.id.ReceiverName_Inflate);
			 receiverEmail=(EditText)v.findViewById(R.id.ReceiverEmail_Inflate);
			
			ImageButton contacts=(ImageButton)v.findViewById(R.id.Contacts_Inflate);
			final ImageButton ReceiverEmail_btn_cancel=(ImageButton)v.findViewById(R.id.ReceiverEmail_btn_cancel);
			final ImageButton ReceiverName_btn_cancel=(ImageButton)v.findViewById(R.id.ReceiverName_btn_cancel);

			// Tags join the index and a role; i = 2 gives "2,Linear", "2,RName" and "2,REmail",
			// and the clear buttons get "2,  RName_btn" with two spaces.
			linear.setTag(i + ",Linear");
			receiverName.setTag(i + ",RName");
			receiverName.setHint(Html.fromHtml("<small>Enter Recipient's Name</small>"));
			receiverEmail.setTag(i + ",REmail");
			receiverEmail.setHint(Html.fromHtml("<small>Enter Recipient's Email</small>"));
			ReceiverName_btn_cancel.setTag(i+",  RName_btn");
			ReceiverEmail_btn_cancel.setTag(i+",  REmail_btn");
			// Both clear buttons start hidden and appear only while their field is focused and
			// non-empty.
			ReceiverEmail_btn_cancel.setVisibility(View.INVISIBLE);
			ReceiverName_btn_cancel.setVisibility(View.INVISIBLE);
			contacts.setTag(i+",Contacts");
			contacts.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// From API 23 READ_CONTACTS is granted at run time, so it is checked first;
					// older releases grant it at install and go straight to the picker.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int result = ((Activity)context).checkSelfPermission(Manifest.permission.READ_CONTACTS);
						// Without the permission the request goes to the hosting activity, so
						// context must be a ViewAndSendActivity or the cast throws.
						if (result != PackageManager.PERMISSION_GRANTED) {
							((ViewAndSendActivity)context).askPermissions();
						} else {
							// The picked contact comes back to the hosting activity's
							// onActivityResult with request code PICK_CONTACT.
							Intent in = new Intent(Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI);
							((Activity)context).startActivityForResult(in, PICK_CONTACT);
						}
					}
					else
					{
						Intent in = new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						((Activity)context).startActivityForResult(in, PICK_CONTACT);
					}
				}
			});
			//clear text when click the cancel button[cross image ]showing in edittext
			ReceiverName_btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					receiverName.setText("");
				}
			});
			//show and hide cancel button and scroll when receiver name edittext focus changes
			receiverName.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					receiverNameHasFocus=hasFocus;
					if(receiverNameHasFocus && (receiverName.getText().toString().length())>0)
						ReceiverName_btn_cancel.setVisibility(View.VISIBLE);
					else
						ReceiverName_btn_cancel.setVisibility(View.INVISIBLE);
					
					// smoothScrollBy is relative: a parent bottom of 400 px scrolls down a further
					// 500 px rather than to position 500.
					int h=((View) receiverName.getParent()).getBottom()+100;
					scrollView.smoothScrollBy(0, h);
				}
			});
			//show and hide cancel button when receiver name edit text data will change
			receiverName.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Mirrors the focus listener so the clear button follows typing as well as
					// focus changes.
					if(receiverNameHasFocus && (receiverName.getText().toString().length())>0)

						ReceiverName_btn_cancel.setVisibility(View.VISIBLE);
					else
						ReceiverName_btn_cancel.setVisibility(View.INVISIBLE);


					// Recomputes hasName from the current text; hasEmail keeps the value last set
					// by the email watcher.
					if(receiverName.getText().toString().length()>0)
						hasName = true;
					else
						hasName = false;

					// Typing a name while the email is empty leaves the add button on the deselect
					// drawable and not clickable.
					if(hasName && hasEmail)
					{
						addReceiver_ViewNSendScreen.setBackgroundResource(R.drawable.plus_receiver);
						addReceiver_ViewNSendScreen.setClickable(true);
					}
					else
					{
						addReceiver_ViewNSendScreen.setBackgroundResource(R.drawable.plus_deselect_receiver);
						addReceiver_ViewNSendScreen.setClickable(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			//clear text when click the cancel button showing in edittext
			ReceiverEmail_btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					receiverEmail.setText("");
					
				}
			});

			//show and hide cancel button and scroll when receiver email edittext focus changes
			receiverEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					receiverEmailHasFocus=hasFocus;
					if(receiverEmailHasFocus && (receiverEmail.getText().toString().length())>0)
						ReceiverEmail_btn_cancel.setVisibility(View.VISIBLE);
					else
						ReceiverEmail_btn_cancel.setVisibility(View.INVISIBLE);
					
					// Unlike the name field, no extra 100 px is added, so the scroll equals the
					// parent's bottom offset.
					int h=((View) receiverEmail.getParent()).getBottom();
					scrollView.smoothScrollBy(0, h);
				}
			});
			//show and hide cancel button when receiver email edit text data will change
			receiverEmail.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(receiverEmailHasFocus && (receiverEmail.getText().toString().length())>0)
						ReceiverEmail_btn_cancel.setVisibility(View.VISIBLE);
					else
						ReceiverEmail_btn_cancel.setVisibility(View.INVISIBLE);

					// Any non-empty text counts here; the email format is checked later in
					// getLastNameAndEmail.
					if(receiverEmail.getText().toString().length()>0)
						hasEmail = true;
					else
						hasEmail = false;

					if(hasName && hasEmail)
					{
						addReceiver_ViewNSendScreen.setBackgroundResource(R.drawable.plus_receiver);
						addReceiver_ViewNSendScreen.setClickable(true);
					}
					else
					{
						addReceiver_ViewNSendScreen.setBackgroundResource(R.drawable.plus_deselect_receiver);
						addReceiver_ViewNSendScreen.setClickable(false);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
//Get receiver name and email which inflated at last
		public String[] getLastNameAndEmail()
		{
		// Reads the shared fields, so it validates whichever row viewControls bound last; the
		// email is trimmed, the name is not.
		String tmpReceiverName = receiverName.getText().toString();
		String tmpReceiverEmail = receiverEmail.getText().toString().trim();
		
		// equalsIgnoreCase("") is simply an emptiness test here.
		if(!tmpReceiverName.equalsIgnoreCase("")&&!tmpReceiverEmail.equalsIgnoreCase(""))
		{
			if(EmailValidation.isEmailValid(tmpReceiverEmail))
			{
			return new String[]{tmpReceiverName, tmpReceiverEmail};
			}
			else {
				// A non-empty email that fails validation marks the email field and falls through
				// to return null.
				setErrorMessage(true, "Please provide a valid email.");
			}
		}
		else if(Constant.ReceiverDetails.RECEIVER_COUNT>1)
		{
			// With more than one row a blank trailing row is allowed: both fields empty returns
			// ["", ""] instead of an error, while half-filled rows are rejected.
			if(tmpReceiverName.equalsIgnoreCase("") && !tmpReceiverEmail.equalsIgnoreCase(""))
			{
				setErrorMessage(false, "Please provide receiver name.");
			}
			else if(tmpReceiverEmail.equalsIgnoreCase("") && !tmpReceiverName.equalsIgnoreCase(""))
			{
				setErrorMessage(true, "Please provide a valid receiver email.");
			}
			else
			{		
				return new String[]{tmpReceiverName, tmpReceiverEmail};
			}
			
		}
		else
		{
			// With a single row both fields are required; when both are empty the name error wins
			// because it is tested first.
			if(tmpReceiverName.equalsIgnoreCase(""))
				setErrorMessage(false, "Please provide receiver name.");
			else if(tmpReceiverEmail.equalsIgnoreCase(""))
				setErrorMessage(true, "Please provide a valid receiver email.");
		}
		// null means validation failed and an error is now showing on the last row.
		return null;
		}
		
		/**
		 * Always marks the last row, found by index rather than through the shared fields, and
		 * focuses the chosen field before setting the error.
		 */
		public void setErrorMessage(boolean receiverEmailFocus, String text)
		{
			errorview=allreceiverviews.get(Constant.ReceiverDetails.RECEIVER_COUNT-1);
			if(receiverEmailFocus)
			{
				EditText tmpEmailText=(EditText) errorview.findViewById(R.id.ReceiverEmail_Inflate); 
				tmpEmailText.requestFocus();
				tmpView=tmpEmailText;
			}
			else
			{
				EditText tmpNameText=(EditText) errorview.findViewById(R.id.ReceiverName_Inflate);
				tmpNameText.requestFocus();
				tmpView=tmpNameText;
			}
			// The message is shown in red through an HTML font tag.
			if(tmpView!=null && tmpView instanceof EditText)
				((EditText) tmpView).setError(Html.fromHtml("<font color='red'>"+text+"</font>"));
			// Handler() binds to the calling thread's Looper, so this must run on a thread that
			// has one, normally the UI thread; the error is cleared after 3000 ms.
			Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	           public void run() {
	        	   if(tmpView!=null && tmpView instanceof EditText)
	        		   ((EditText) tmpView).setError(null);
	        	   else
	        		   Log.d("removeError", "else");
	           }
	        }, 3000);
		}
}
