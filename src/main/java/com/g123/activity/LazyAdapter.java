/*
 * Binds a list of hash-map items to rows of a single recycled layout, drawing each item as a
 * section header, a sponsored row or a contact's birthday or anniversary line, chosen by which
 * keys the map holds. Each getView call resets every view the chosen kind does not use, because
 * any recycled row may have held another kind before. Contact rows work out a countdown, an
 * ordinal "Celebrating" label and a profile image, and attach two click handlers. The row handler
 * may record today's visit in shared preferences, recount the tab badge from the database and then
 * open the card list. The edit button opens the contact editor instead.
 */
package com.g123.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.activity.helper.EverydayOccasionDataclass;
import com.g123.activity.helper.ImageLoader;
import com.g123.db.DBAdapter;
import com.g123.util.DateValidation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class LazyAdapter extends BaseAdapter {
	
    private Activity activity;
    private ArrayList<HashMap<String, Object>> data=null;
    /**
     * Static, so every adapter instance shares one inflater, and each constructor call replaces
     * it.
     */
    private static LayoutInflater inflater=null;
    /**
     * Fetches images by URL for rows whose source is "fb"; other rows take bitmaps straight from
     * the item.
     */
    public ImageLoader imageLoader; 
	/**
	 * "birth_" selects birthday fields, labels and preference keys; any other value is treated as
	 * anniversary throughout.
	 */
	public String list_type="";

	/**
	 * Bitmap cache keyed by row position as a string. Once a position has an entry, later binds of
	 * that position show the stored bitmap rather than the item's current one.
	 */
	HashMap<String, Object> bitmapHolder=new HashMap<String, Object>();
	/**
	 * Fallback image for contact rows with no phone picture; it stays null if decoding throws an
	 * Error.
	 */
	Bitmap defaultProfileBitmap=null; 
	DecimalFormat df=new DecimalFormat();

    public LazyAdapter(Activity activity, ArrayList<HashMap<String, Object>> data,String list_type) {
        this.activity = activity;
        this.data=data;
		this.list_type=list_type;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Decodes the placeholder at half width and height, a quarter of the pixels.
        options.inSampleSize = 2;
        try{
            defaultProfileBitmap=BitmapFactory.decodeResource(activity.getApplicationContext().getResources(),R.drawable.def_profile,options);
        }catch (Error err){ 
            defaultProfileBitmap =null;
        }
        df.setMaximumFractionDigits(2);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position boxed as an Integer, not the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    /******** ViewHolder class caching the views of a row **********/
    private static class Holder{
        public final TextView contact_name;
        public final TextView contact_birthday;
        public final TextView remaining_days;
        public final LinearLayout cntact_list_row;
        public final TextView contact_age;
        public final Button edit_contact_row;
        public final ImageView side_arrow;
        public final TextView more_days;
        public final TextView sectionheader;
        public ImageView contact_image,contact_detector,ad_image_rect;
        public final LinearLayout ad_choices_container;
        public final Button nativecalltoaction ;
        /**
         * Holds the fourteen views looked up once per inflated row, stored as the row's tag so
         * recycled rows skip findViewById.
         */
        private Holder(LinearLayout cntact_list_row,ImageView contact_image,ImageView contact_detector, TextView contact_name, TextView contact_birthday, TextView remaining_days,TextView contact_age,Button edit_contact_row,ImageView side_arrow,TextView more_days,TextView sectionheader,LinearLayout ad_choices_container,Button nativecalltoaction,ImageView ad_image_rect){
            this.contact_name = contact_name;
            this.contact_birthday = contact_birthday;
            this.remaining_days = remaining_days;
            this.contact_image = contact_image;
            this.cntact_list_row = cntact_list_row;
            this.contact_detector = contact_detector;
            this.contact_age = contact_age;
            this.edit_contact_row = edit_contact_row;
            this.side_arrow = side_arrow;
            this.more_days = more_days;
            this.sectionheader = sectionheader;
            this.ad_choices_container = ad_choices_container;
            this.nativecalltoaction = nativecalltoaction;
            this.ad_image_rect = ad_image_rect;
        }
    }
	
	int dataPos=0;
	int check_cnt=0;
	@Override
	public int getItemViewType(int position)
	{
		// Every row, of each kind, is drawn in the same layout: the one declared type.
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		// One type matches getItemViewType, so any recycled view may arrive for any row, which is
		// why each branch below resets the views it does not use.
		return 1; 
	}

	 

    public View getView(final int data_position, View convertView, ViewGroup parent) {
		View vi;
		Holder holder;
		// The map decides the row kind: a "section" key makes a header, an "adType" key without
		// "section" makes a sponsored row, and anything else must carry the contact keys read
		// below.
		HashMap<String, Object> item=data.get(data_position);
		// A new view is inflated only when the list has none to recycle; the holder is built once
		// and reused through the tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.contactlist_bday_anniv, null);
			
			LinearLayout cntact_list_row=(LinearLayout)vi.findViewById(R.id.cntact_list_row); 
			ImageView contact_image=(ImageView)vi.findViewById(R.id.contacts_photo); 
			ImageView contact_detector=(ImageView)vi.findViewById(R.id.contactdetector); 
			TextView contact_name=(TextView)vi.findViewById(R.id.contacts_name); 
			TextView contact_birthday=(TextView)vi.findViewById(R.id.contacts_birthday); 
			TextView remaining_days=(TextView)vi.findViewById(R.id.remaining_days); 
			TextView contact_age=(TextView)vi.findViewById(R.id.contacts_age);
			Button edit_contact_row=(Button)vi.findViewById(R.id.edit_row); 
			final ImageView side_arrow=(ImageView)vi.findViewById(R.id.imageView2); 
			TextView more_days=(TextView)vi.findViewById(R.id.more_days_fixed);
			TextView sectionheader=(TextView)vi.findViewById(R.id.sectionheader);
			final LinearLayout ad_choices_container=(LinearLayout)vi.findViewById(R.id.ad_choices_container);
			Button nativecalltoaction=(Button)vi.findViewById(R.id.nativecalltoaction);
			ImageView ad_image_rect=(ImageView)vi.findViewById(R.id.ad_image_rect);
			

			holder=new Holder(cntact_list_row,contact_image,contact_detector,contact_name, contact_birthday, remaining_days, contact_age, edit_contact_row,side_arrow,more_days,sectionheader,ad_choices_container,nativecalltoaction,ad_image_rect);
			
			vi.setTag(holder);

			
		}else{
			holder=(Holder)convertView.getTag();
			vi=convertView;
		}
		
		// A map with both keys is drawn as a section header, since "section" is tested first.
		if(item.containsKey("adType")|| item.containsKey("section")){
			
			if(item.containsKey("section")){
				// Section rows hide the whole contact row and show only the header text from
				// "section_text", clearing ad views and the click handler a recycled row may still
				// carry.
				holder.cntact_list_row.setVisibility(View.GONE);
				holder.cntact_list_row.setBackgroundResource(0);
				holder.sectionheader.setVisibility(View.VISIBLE);
				holder.sectionheader.setText(item.get("section_text").toString());
				holder.edit_contact_row.setVisibility(View.GONE);
				holder.side_arrow.setVisibility(View.INVISIBLE);
				holder.contact_name .setText("");
				holder.contact_age .setText("");
				holder.contact_birthday .setText("");
			    holder.remaining_days.setAnimation(null);
			    holder.remaining_days.setBackgroundDrawable(null);
			    holder.remaining_days.setText("");
				holder.more_days.setText("");
				holder.more_days.setVisibility(View.GONE);
				holder.contact_detector.setBackgroundDrawable(null);
				holder.contact_image.setBackgroundDrawable(null);
				holder.ad_image_rect.setBackgroundDrawable(null);
				holder.contact_image.setVisibility(View.GONE);
				holder.ad_image_rect.setVisibility(View.GONE);
				holder.remaining_days.setVisibility(View.GONE);
				holder.ad_choices_container.setVisibility(View.GONE);
				holder.nativecalltoaction.setVisibility(View.GONE);
				holder.nativecalltoaction.setText(" ");
				holder.ad_choices_container.removeAllViews();
				vi.setOnClickListener(null);
			}else{
				holder.cntact_list_row.setVisibility(View.VISIBLE);
				// Sponsored rows keep the row visible with the ad background and the "Sponsored"
				// caption; name, age and countdown are blanked, and the row click handler is
				// removed.
				holder.cntact_list_row.setBackgroundResource(R.drawable.list_rows_shape_ad);
				holder.sectionheader.setVisibility(View.GONE);
				holder.edit_contact_row.setVisibility(View.GONE);
				holder.side_arrow.setVisibility(View.INVISIBLE);
				holder.contact_birthday.setText("Sponsored");
			    holder.remaining_days.setAnimation(null);
			    holder.remaining_days.setBackgroundDrawable(null);
			    holder.remaining_days.setText(" ");
				holder.more_days.setText(" ");
				holder.more_days.setVisibility(View.GONE);
				holder.contact_detector.setBackgroundDrawable(null);
				holder.contact_image.setBackgroundDrawable(null);
				holder.contact_image.setVisibility(View.GONE);
				holder.ad_image_rect.setVisibility(View.VISIBLE);
				holder.contact_name .setText("");
				holder.contact_age .setText("");
				vi.setOnClickListener(null);
			}
			
		}else{
			holder.cntact_list_row.setVisibility(View.VISIBLE);
			holder.cntact_list_row.setBackgroundResource(R.drawable.list_rows_shape);
			holder.sectionheader.setVisibility(View.GONE);
			holder.remaining_days.setVisibility(View.VISIBLE);
			holder.ad_choices_container.setVisibility(View.GONE);
			holder.nativecalltoaction.setVisibility(View.GONE);
			holder.nativecalltoaction.setText(" ");
			holder.ad_choices_container.removeAllViews();
			holder.ad_image_rect.setBackgroundDrawable(null);
			holder.contact_image.setVisibility(View.VISIBLE);
			holder.ad_image_rect.setVisibility(View.GONE);
			
			// The activity's edit flag swaps the arrow for the edit button on every contact row at
			// once.
			if(ContactListActivity.edit_status){
				holder.edit_contact_row.setVisibility(View.VISIBLE);
				holder.side_arrow.setVisibility(View.GONE);
			}else{
				holder.edit_contact_row.setVisibility(View.GONE);
				holder.side_arrow.setVisibility(View.VISIBLE);
			}
			
			holder.contact_name .setText(item.get("fullName").toString());
			final String source=item.get("source").toString();
		String age_turning="";
			
			final String name=item.get("fullName").toString();
			final String email=item.get("email").toString();
			final String fbId=item.get("fbId").toString();
			
			final String birthdayText;
			
			// Chooses which date field drives the label and countdown, so the same row layout
			// serves both lists.
			if(list_type.equals("birth_")){
				birthdayText=item.get("birthDay").toString();
			}else{
				birthdayText=item.get("anniversary").toString();
			}
		
		
		// "not_present" marks a missing date; the row then shows no date, age label or countdown.
		if(birthdayText.equals("not_present")){
			holder.contact_birthday .setText("");
			holder.contact_age .setText("");
		}else{
			// Expects at least three slash-separated parts, the third being the year, which
			// decides whether an age number is shown.
			String birthday_arr[]=birthdayText.split("/");
			try {
				holder.contact_birthday .setText("on "+DateValidation.bday_show_format(birthdayText));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A year of 1970 shows the label without a number, e.g. remainingDays 363 gives
			// "Celebrated Birthday" and 10 gives "Celebrating Birthday".
			if(birthday_arr[2].equals("1970")){
			String prepText="Celebrating ";
			if(Integer.parseInt(item.get("remainingDays").toString())>362){
					prepText="Celebrated ";
			}
			if(list_type.equals("birth_")){
				age_turning=prepText+"Birthday";
			}else{
				age_turning=prepText+"Anniversary";
			}
			holder.contact_age .setText(age_turning);
			}else{
				String prepText="Celebrating ";
				int total_age;

				// Above 362 days the date counts as just past, so the stored age is used; on the
				// day itself the stored age is also used; otherwise the coming age is age+1.
				// Example: age 29 with 40 days left gives "Celebrating 30".
				if(Integer.parseInt(item.get("remainingDays").toString())>362){
					prepText="Celebrated "+Integer.parseInt(item.get("age").toString());
					total_age =  Integer.parseInt(item.get("age").toString())%10;
				}else if(Integer.parseInt(item.get("remainingDays").toString())==0){
					prepText="Celebrating "+Integer.parseInt(item.get("age").toString());
					total_age =  Integer.parseInt(item.get("age").toString())%10;
				}else{
					prepText="Celebrating "+(Integer.parseInt(item.get("age").toString())+1);
					total_age =  (Integer.parseInt(item.get("age").toString())+1)%10;
				}

				// The suffix comes from the last digit alone: 22 gives "22nd ", 30 gives "30th ".
				switch (total_age)
				{
					case 1:
						prepText+="st ";
						break;
					case 2:
						prepText+="nd ";
						break;
					case 3:
						prepText+="rd ";
						break;
					default:
						prepText+="th ";
						break;
				}
				if(list_type.equals("birth_")){
					// With an age of zero or less the numbered label is replaced by the plain one.
					if(Integer.parseInt(item.get("age").toString())>0){
						prepText+="Birthday";
						age_turning=prepText;
					}else{
						age_turning="Celebrating Birthday";
					}
				}else{
					if(Integer.parseInt(item.get("age").toString())>0){
						prepText+="Anniversary";
						age_turning=prepText;
					}else{
						age_turning="Celebrating Anniversary";
					}
				}
				holder.contact_age .setText(age_turning);
			}
		}

		 String remain_d;
		if(birthdayText.equals("not_present")){
			holder.remaining_days.setAnimation(null);
			holder.remaining_days.setBackgroundDrawable(null);
			holder.remaining_days.setText("");
			holder.more_days.setText("");
			remain_d="";
		}else{
			remain_d="";
			// The blink animation is loaded on every bind and kept at its end state by
			// setFillAfter.
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.blink);
			animation.setFillAfter(true);
			holder.more_days.setVisibility(View.VISIBLE);

			// Zero days shows an icon instead of a number, blinks it and overrides the date text
			// with "Today", which also marks the row for the visit tracking in the click handler.
			if(item.get("remainingDays").toString().equals("0")){
				holder.remaining_days.setText("");
				if(list_type.equals("birth_")){
					holder.remaining_days.setBackgroundResource(R.drawable.bday_unselect);
				}else{
					holder.remaining_days.setBackgroundResource(R.drawable.anniv_list);
				}
				holder.contact_birthday.setText("Today");
				holder.more_days.setText("");
				holder.remaining_days.startAnimation(animation);
				remain_d="Today";
			}else{
				holder.remaining_days.setAnimation(null);
				holder.remaining_days.setBackgroundDrawable(null);
				// Values 362 to 364 are shown as days already past: 362 gives "03 days ago", 363
				// "02 days ago" and 364 "01 day ago" with "Yesterday".
				if(item.get("remainingDays").toString().equals("1")){
					remain_d="in "+item.get("remainingDays").toString()+" Day";
					holder.contact_birthday.setText("Tomorrow");
					holder.remaining_days.setText("0"+"1");
					holder.more_days.setText("more day");
				}else if(item.get("remainingDays").toString().equals("362")){
					remain_d="in "+item.get("remainingDays").toString()+" Days";
					holder.remaining_days.setText("0"+"3");
					holder.more_days.setText("days ago");
				}else if(item.get("remainingDays").toString().equals("363")){
					remain_d="in "+item.get("remainingDays").toString()+" Days";
					holder.remaining_days.setText("0"+"2");
					holder.more_days.setText("days ago");
				}else if(item.get("remainingDays").toString().equals("364")){
					remain_d="in "+item.get("remainingDays").toString()+" Days";
					holder.contact_birthday.setText("Yesterday");
					holder.remaining_days.setText("0"+"1");
					holder.more_days.setText("day ago");
				}else{
					remain_d="in "+item.get("remainingDays").toString()+" Days";
					// Counts below ten get a leading zero, so 7 shows as "07" while 45 shows as
					// "45".
					if(Integer.parseInt(item.get("remainingDays").toString())<10){
						holder.remaining_days.setText("0"+item.get("remainingDays").toString());
						holder.more_days.setText("more days");
					}else{
						holder.remaining_days.setText(item.get("remainingDays").toString());
						holder.more_days.setText("more days");
					}
				}
			}
		}

		Bitmap profilePic=null;
		String profilePicURLstring="";
		// Facebook rows load their picture by URL or fall back to the placeholder resource; all
		// others use the item's "phPic" bitmap or the decoded placeholder, both through
		// bitmapHolder.
		if(item.get("source").toString().equals("fb")){
			holder.contact_detector .setBackgroundResource(R.drawable.address_fb);
			if(!item.get("profilePic").toString().equals("")){
				imageLoader.DisplayImage(item.get("profilePic").toString(),holder.contact_image);
				profilePicURLstring=item.get("profilePic").toString();
			}else{
				holder.contact_image.setImageDrawable(null);
				holder.contact_image.setBackgroundResource(R.drawable.def_profile);
			}
			
		}else{
			holder.contact_detector .setBackgroundResource(R.drawable.address_contact);
			if(item.get("phPic")!=null)
			{
				if(!item.get("phPic").toString().equals("")){
					profilePic=(Bitmap)item.get("phPic");
					if(bitmapHolder.get(data_position+"")==null){
						holder.contact_image.setImageBitmap(profilePic);
						bitmapHolder.put(data_position+"", profilePic);
					}
					else{
						holder.contact_image.setImageBitmap((Bitmap)bitmapHolder.get(data_position+""));
					}
					// Stores the string form of the phone bitmap in the same slot that holds the
					// URL for Facebook rows.
					profilePicURLstring=item.get("phPic").toString();
				}
				else{
					if(bitmapHolder.get(data_position+"")==null){
						holder.contact_image.setImageBitmap(defaultProfileBitmap);
						bitmapHolder.put(data_position+"", defaultProfileBitmap);
					}
					else{
						holder.contact_image.setImageBitmap((Bitmap)bitmapHolder.get(data_position+""));
					}
				}
			}
			else{
				if(bitmapHolder.get(data_position+"")==null){
					holder.contact_image.setImageBitmap(defaultProfileBitmap);
					bitmapHolder.put(data_position+"", defaultProfileBitmap);
				}
				else{
					holder.contact_image.setImageBitmap((Bitmap)bitmapHolder.get(data_position+""));
				}
			}
		}

		
		// Both date fields are read for every contact row, so each contact map must hold
		// "birthDay" and "anniversary" even if one is "not_present".
		final String birthday=item.get("birthDay").toString();
		
		final String anniversary=item.get("anniversary").toString();
		
		// Final copies let the click handlers below capture the values computed for this bind.
		final String age_turn=age_turning;
		
		final String remain_days=remain_d;
		
		final Bitmap b1=profilePic;
		final String fbPicURL=profilePicURLstring;
		// A new listener replaces the one from any earlier bind of this recycled view.
		vi.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
		{ 
			// While editing is on, row clicks do nothing; only the edit button responds.
			if(!ContactListActivity.edit_status){
			
			final HashMap<String, Object>bdayvalues=new HashMap<String, Object>();
			bdayvalues.put("name", name);
			bdayvalues.put("birthday", birthdayText);
			bdayvalues.put("source", source);
			bdayvalues.put("picture_url", fbPicURL);
			bdayvalues.put("picture_bmap", b1);
			bdayvalues.put("type", list_type);
			bdayvalues.put("FB_ID", fbId);
			bdayvalues.put("email", email);
			bdayvalues.put("remain_d", remain_days);
			bdayvalues.put("age_turning", age_turn);
			
			// Opening today's occasion updates the unvisited count on the tab bubble
			if(remain_days.equals("Today")){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
				SharedPreferences.Editor editor=prefs.edit();
				String getClickedPerDay=prefs.getString("birthday_click", "[]");
				if(!list_type.equals("birth_"))
					getClickedPerDay=prefs.getString("anniversary_click", "[]");
				
				// The check runs on the array's JSON text, so an id is added only when that text
				// does not already contain it.
				if(!getClickedPerDay.contains(fbId)){
					try {
						JSONArray clickArray=new JSONArray(getClickedPerDay);
						clickArray.put(fbId);
						// Tab index of the badge to update: 1 for birthdays, 2 for anniversaries.
						int position=1;
						if(list_type.equals("birth_")){
							editor.putString("birthday_click", clickArray.toString());
						}else{
							editor.putString("anniversary_click", clickArray.toString());
							position=2;
						}
						editor.commit();

						
						// Builds a zero-padded "MM/DD" key for today; Calendar.MONTH is
						// zero-based, hence the +1, so March 5 becomes "03/05".
						Calendar c = Calendar.getInstance();
						int month=c.get(Calendar.MONTH);
						int day=c.get(Calendar.DAY_OF_MONTH);
						month+=1;
						String month1 = "" + month;
						String day1 = "" + day;
						if (month < 10) {
							month1 = "0" + month;
						}   
						if (day < 10) {
							day1 = "0" + day;

						} 
						String date = month1 +"/"+ day1;
						int getCountNotVisited=0;
						// The database is opened here and closed after the badge is updated.
						DBAdapter db = new DBAdapter(activity);
						db.open();
						if(list_type.equals("birth_")){
							Cursor cur1=db.getTodaysBday(date);
							int b=0;
							// Each cursor row overwrites the result, so the count comes from the
							// last row's first column minus the number of visited ids, e.g. 4
							// occasions with 3 visited leaves 1.
							while(cur1.moveToNext())
							{
								b=Integer.parseInt(cur1.getString(0));
								getCountNotVisited=b-clickArray.length();
							}
						}else{
							Cursor cur2=db.getTodaysAnnvrsry(date);
							int b=0;
							while(cur2.moveToNext())
							{
								b=Integer.parseInt(cur2.getString(0));
								getCountNotVisited=b-clickArray.length();
							}
						}
						// Reads the badge through the static tab host, which must already be set
						// up when the row is clicked.
						TabWidget tabWidget=GreetingsTabActivity.tabHost.getTabWidget();
						TextView bubTextView=(TextView)tabWidget.getChildAt(position).findViewById(R.id.bubblenoofbdays);
						
						// A positive count shows the badge; zero or less hides it.
						if(getCountNotVisited>0)
						{
							bubTextView.setVisibility(View.VISIBLE);
							bubTextView.setText(""+getCountNotVisited);
						}else{
							
							bubTextView.setVisibility(View.GONE);
							bubTextView.setText(""+getCountNotVisited);
						}
						
						
						
						db.close();
					} catch (JSONException e) {e.printStackTrace();}
				}
			}
			
			// Index of the occasion in the first category's list: 0 for birthdays, 3 for
			// anniversaries.
			int position=0;
			if(!list_type.equals("birth_")){
				position=3;
			}
			
			try {
				EverydayOccasionDataclass selected = CommonHelper.getArrayListgetCategoriesDataClasses().get(0).getArrayListEverydayOccasionDataclass().get(position);
				Intent intent;
				intent = new Intent(activity, CardSubcategoriesActivity.class);
				intent.putExtra("CategoryId", selected.getCategoryid());
				intent.putExtra("CATEGORY_NAME", selected.getCategoryname());
				intent.putExtra("CATEGORY_ICON", selected.getCategoryicon());
				intent.putExtra("URL", "https://cards.example/mobile_api/get_card_list?devicetype=android" );
				intent.putExtra("SEARCH", false);
				intent.putExtra("MENU_OPTION", false);
				// The collected contact and occasion values travel to the card list as one
				// serializable map.
				intent.putExtra("bdayvalues", bdayvalues);
				activity.startActivity(intent);
			} catch (Exception e) {
			// Any exception while reading the categories or starting the activity ends here and
			// shows a centred long toast with the network error message.
			LayoutInflater inflater = activity.getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast,
			                               (ViewGroup) activity.findViewById(R.id.DateValidationToastLinear));
			TextView txtMsg=(TextView)layout.findViewById(R.id.DateValidationToastText);
			txtMsg.setText("Network error! Please try again later!");
			Toast toast = new Toast(activity);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(layout);
			toast.show();
			}
			
		}	}	});
		
		// The edit button listener is also replaced on each bind and passes both date fields so
		// the editor can show either.
		holder.edit_contact_row.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) 
		{
			// Position in the contact list without the inserted extra rows
			int displaypos;
			// Positions above 19 all take the same fixed offset.
			if(data_position>19){
				// Positions 0 to 19 subtract one for every four rows, e.g. 7 gives 7-2=5 and 19
				// gives 19-5=14; above 19 the offset stays 5, so 20 gives 15.
				displaypos=data_position-5;
			}else{
				displaypos=data_position-((data_position+1)/4);
			}
			
			HashMap<String, Object>extras=new HashMap<String, Object>();
			extras.put("name", name);
			extras.put("birthday", birthday);
			extras.put("anniversary", anniversary);
			extras.put("source", source);
			extras.put("picture_url", fbPicURL);
			extras.put("picture_bmap", b1);
			extras.put("type", list_type);
			extras.put("FB_ID", fbId);
			extras.put("email", email);
			// The adjusted position is sent as a string under "data_pos", and the caller's class
			// name under "callingfrom".
			extras.put("data_pos", displaypos+"");
			
			Intent contact_details_intent=new Intent(activity, EditContacts.class);
			contact_details_intent.putExtra("contactiinfo", extras);
			contact_details_intent.putExtra("callingfrom", activity.getLocalClassName());
			activity.startActivity(contact_details_intent);
		}	});
		}
		return vi;
	}
}
