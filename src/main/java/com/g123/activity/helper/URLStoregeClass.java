package com.g123.activity.helper;

/**
 * Every URL here is built from HOST_NAME over https. Most already carry a query parameter, such as
 * devicetype=android or device_type=phone, so callers must append further parameters with "&".
 * ACCESS_TOKEN_URL ends in "?", so its first parameter is appended without a separator.
 * GETAPPVERSION_URL ends in "ver=" and GET_MANTLE_URL ends in "type=", so the caller appends the
 * value directly. TRACK_URL has no query string at all.
 */
public class URLStoregeClass {

	// Host name used by the API URLs below
	public static final String HOST_NAME = "www.cardsite.example";

	// URL to get access token
	public static final String ACCESS_TOKEN_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_access_token?";

	// Constants to get category lists
	public static final String GETCATEGORIES_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_categories?devicetype=android";

	// Constants to get sub category lists
	public static final String GETSUBCAT_LIST_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_sub_categories?devicetype=android";

	// Constants to get card lists
	public static final String GETCARD_LIST_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_card_list?devicetype=android";

	// Constants to get card details lists
	public static final String GETCARD_DETAILS_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_card_details?devicetype=android";

	// Constants to get Popularly lists
	public static final String GETPOPULAR_URL = "https://" + HOST_NAME
			+ "/mobile_api/menu_topcards_v2?devicetype=android";

	// Constants to get Most Viewed lists
	public static final String GETMOSTVIEWED_URL = "https://" + HOST_NAME
			+ "/mobile_api/menu_topcards?subcategoryid=most_viewed&devicetype=android";

	// Constants to get Highest rated lists
	public static final String GETHIGEST_URL = "https://" + HOST_NAME
			+ "/mobile_api/menu_topcards?subcategoryid=highest_rated&devicetype=android";
	// Constants to get Latest card lists
	public static final String GETLATEST_URL = "https://" + HOST_NAME
			+ "/mobile_api/menu_topcards?subcategoryid=latest_additions&devicetype=android";
	// Constants to get Extras lists
	public static final String GETEXTRA_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_extras?devicetype=android";

	// Constants to get Just To Say lists
	public static final String GETJUSTTOSAY_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_just_to_say?devicetype=android";

	// Constants to get Search Data
	public static final String GETSEARCH_URL = "https://" + HOST_NAME
			+ "/mobile_api/search_subcats?devicetype=android";

	// Constants to get Search Data Cards
	public static final String GETSEARCH_URL_CARDS = "https://" + HOST_NAME
			+ "/mobile_api/search_ecards_v2?devicetype=android";

	// Constants to get sub category cards lists
	public static final String GETSUBCAT_CARDS_LIST_URL = "https://"
			+ HOST_NAME
			+ "/mobile_api/get_sub_categories_cards?devicetype=android";

	// URL to get App Version Update
	public static final String GETAPPVERSION_URL = "https://"
			+ HOST_NAME
			+ "/mobile_api/latest_version?devicetype=android&ver=";

	// Constants to get THANKS Data
	public static final String GETCARD_THANKS_URL = "https://" + HOST_NAME
			+ "/mobile_api/thank?devicetype=android";

	// Constants to register for push notification
	public static final String PUSHNOTIFICATION_URL = "https://"
			+ HOST_NAME
			+ "/mobile_api/register_device_for_push?devicetype=android";

	// Constants for push debugging
	public static final String PUSH_DEBUG_DATA = "https://" + HOST_NAME
			+ "/mobile_api/debug_data?devicetype=android";

	// Constants to get track data
	public static final String TRACK_URL = "https://" + HOST_NAME
			+ "/mobile_api/track_sent";

	// Constants to get Mantle Response
	public static final String GET_MANTLE_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_mantle?type=";

	/**
	 * This endpoint uses the same devicetype=android parameter as the older endpoints above.
	 */
	public static final String GET_LOCALPUSHEVENTS_URL = "https://" + HOST_NAME
			+ "/mobile_api/get_local_push_events?devicetype=android";

	public static final String GET_EVENTS_CALENDER = "https://" + HOST_NAME
			+ "/mobile_api/get_events_calendar?devicetype=android";
	
	/**
	 * This and the next two endpoints send device_type=phone instead of devicetype=android.
	 */
	public static final String GET_FCP_DETAILS = "https://" + HOST_NAME
			+ "/mobile_api/fcp?device_type=phone";
	
	public static final String GET_EXTRA_BAR = "https://" + HOST_NAME
			+ "/mobile_api/extra_bar_api?device_type=phone";

	public static final String GET_UNKNOWN_DEEPLINK_DETAILS = "https://" + HOST_NAME
			+ "/mobile_api/unknown_uri?device_type=phone";

	/**
	 * Unlike the other URLs, this one is not final, so it can be reassigned at runtime and every
	 * later reader sees the new value.
	 */
	public static String GET_LATEST_EVENTS =  "https://" + HOST_NAME
			+ "/mobile_api/get_latest_events?devicetype=android";

}
