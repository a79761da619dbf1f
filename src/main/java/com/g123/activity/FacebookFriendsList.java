/*
 * Lists the signed-in user's Facebook friends and lets the user post a share to the timeline of a
 * tapped friend. initialize inflates the screen and queues getAllFriends. If no session is open,
 * getAllFriends starts a publish login, and the status callback retries the fetch once the session
 * opens. The FQL response fills vecFriends, then the listener installs the adapter. Tapping a row
 * opens a feed dialog addressed to that friend, and each outcome of the dialog shows a toast and
 * finishes the screen.
 */
package com.g123.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;
import com.g123.R;
import com.g123.activity.helper.CommonHelper;
import com.g123.util.FacebookHelperListnear;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsList extends BaseActivity {
	private RelativeLayout rlFacebookFriends;
	ListView facebookFriends;
	/**
	 * Rows are appended by the FQL callback and never cleared. The adapter reads the size and each
	 * row by position.
	 */
	Vector<Friends> vecFriends;
	ProgressBar progress;
	/**
	 * Holds the dialog from the latest tap. The completion listener acts on whichever dialog this
	 * field refers to when it runs.
	 */
	WebDialog feedDialog;
	/**
	 * The message passed to onComplete is ignored.
	 */
	FacebookHelperListnear listnear;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	@Override
	public void initialize() {
		rlFacebookFriends = (RelativeLayout)inflater.inflate(R.layout.facebook_friends_list, null);
		llbasemiddle.addView(rlFacebookFriends);
		facebookFriends = (ListView)rlFacebookFriends.findViewById(R.id.facebookfriendlist);
		progress = (ProgressBar) rlFacebookFriends.findViewById(R.id.progress);
		vecFriends = new Vector<FacebookFriendsList.Friends>();
		listnear = new FacebookHelperListnear() {

			@Override
			public void onComplete(String message) {
				// The adapter is installed and the spinner hidden; with no friends the list is
				// empty.
				if(vecFriends!=null){
					CustomAdapter adapter=	new CustomAdapter(FacebookFriendsList.this);
					facebookFriends.setAdapter(adapter);
					progress.setVisibility(View.GONE);
				}
			}
		};
		// The Handler uses the looper of the thread running initialize, so the fetch runs after
		// initialize returns rather than inside it.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				getAllFriends(listnear);
			}
		});
	}
	/**
	 * With an open session, queries /fql for the friends' uid, name and birthday_date, sorted by
	 * name. Without one, it opens a new session for publishing, and the status callback calls this
	 * method again once that session is open.
	 */
	private void getAllFriends(final FacebookHelperListnear listnear) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			String fqlQuery = "select uid, name, birthday_date from user where uid in (select uid2 from friend where uid1=me()) ORDER BY name";
			Bundle params = new Bundle();
			params.putString("q", fqlQuery);
			Request request = new Request(Session.getActiveSession(), "/fql", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					try {
						GraphObject graphObject = response.getGraphObject();
						if (graphObject == null) {
							graphObject = response.getGraphObject();
						}
						if (graphObject != null) {
							JSONObject jsonObject = graphObject.getInnerJSONObject();
							// A response with a "data" array holds the rows, none when the user
							// has no friends. A response without it never reaches onComplete.
							if (jsonObject.has("data")) {
								JSONArray array = jsonObject.getJSONArray("data");
								// Each row becomes a Friends holding the uid, the name and a Graph
								// picture URL built from the uid. birthday_date is not stored.
								for (int i = 0; i < (array.length()); i++) {
									JSONObject f = array.getJSONObject(i);
									Friends fr = new Friends();
									fr.Id = f.getString("uid");
									fr.UserName = f.getString("name");
									fr.image = "http://graph.facebook.com/"+f.getString("uid")+"/picture?type=normal";
									vecFriends.add(fr);
								}
								listnear.onComplete("success");
							}
						} else {
							// The request failed (no network, expired session): no friends to
							// list, so the screen reports it and closes.
							showToast(CommonHelper.facebookShareFail);
							finish();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			Request.executeBatchAsync(request);

		} else {
			Session.OpenRequest op = new Session.OpenRequest(FacebookFriendsList.this);
			// SSO_WITH_FALLBACK tries single sign-on through the installed Facebook app first and
			// falls back to a web login.
			op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
			op.setCallback(statusCallback);
			op.setPermissions(CommonHelper.getPermissions());
			// The new session becomes the active one before it opens, so later calls to
			// getActiveSession in getAllFriends and publishFeedDialog return it.
			session = new Session.Builder(FacebookFriendsList.this).build();
			Session.setActiveSession(session);
			session.openForPublish(op);

		}
	}
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private class SessionStatusCallback implements Session.StatusCallback {
		public void call(final Session session, SessionState state, Exception exception) {
			// Only an opened session triggers the fetch. A failed or cancelled login leaves the
			// spinner showing.
			if (session != null && session.isOpened()) {
				getAllFriends(listnear);
			}
		}
	}
	private class Friends {
		public String UserName = null, Id = null,image;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private class CustomAdapter extends BaseAdapter {
		Context context;
		/**
		 * Every construction initialises the shared ImageLoader singleton and rebuilds the options
		 * in the activity fields. The default profile icon is shown while loading, for an empty
		 * URL and after a failed download, with caching in memory and on disk and RGB_565
		 * decoding.
		 */
		public CustomAdapter(Context context) {
			this.context = context;
			imageLoader = ImageLoader.getInstance();
			
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.com_facebook_profile_default_icon)
			.showImageForEmptyUri(R.drawable.com_facebook_profile_default_icon)
			.showImageOnFail(R.drawable.com_facebook_profile_default_icon).cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}

		@Override
		public int getCount() {
			return vecFriends.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself, not the Friends row; getView reads vecFriends directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so only new rows are inflated and
			// searched for their views.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.facebook_friend_list_item, null);
				holder = new ViewHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.friendName);
				holder.imageView = (ImageView)convertView.findViewById(R.id.profilepic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.textView.setText(vecFriends.get(position).UserName);
			imageLoader.displayImage(vecFriends.get(position).image, holder.imageView,options);
			// A new listener is set on each bind and captures the current position, so a recycled
			// row posts to the friend it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishFeedDialog(vecFriends.get(position).Id, position);
				}
			});
			return convertView;
		}

		/**
		 * Addresses the feed post to the friend's id through "to", using the shared name, text,
		 * link and picture. It relies on the active session, which is open because rows only
		 * appear after a successful fetch.
		 */
		private void publishFeedDialog(String id, final int position) {
			Bundle params = new Bundle();
			params.putString("name", CommonHelper.shareName);
			params.putString("description", CommonHelper.shareText);
			params.putString("link", CommonHelper.shareUrl);
			params.putString("picture", CommonHelper.shareImage);
			params.putString("to", id);
			WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
				@Override
				public void onComplete(final Bundle values, final FacebookException error) {
					// Runs the toasts, the dialog calls and finish on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (error == null) {
								final String postId = values.getString("post_id");
								// Only a returned post_id counts as success. A completion without
								// an error but without a post_id is handled as a failure.
								if (postId != null) {
									showToastGreen(String.format(CommonHelper.facebookFriendTimeLineShareSuccess,vecFriends.get(position).UserName));
									finish();
								} else {
									showToast(CommonHelper.facebookShareFail);
									feedDialog.cancel();
									feedDialog.dismiss();
									feedDialog.hide();
									finish();
									feedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											finish();
										}
									});
								}
							} else {
								showToast(CommonHelper.facebookShareFail);
								if(!feedDialog.isShowing())
									feedDialog.cancel();
								feedDialog.dismiss();
								feedDialog.hide();
								finish();
								feedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
							}
						}
					});
				}
			};

			// A new dialog is built on every tap and stored in feedDialog before it is shown.
			feedDialog = new WebDialog.FeedDialogBuilder(context, Session.getActiveSession(), params).setOnCompleteListener(listener).build();
			feedDialog.show();
		}
	}

	public class ViewHolder {
		public TextView textView;
		public ImageView imageView;
	}

}
