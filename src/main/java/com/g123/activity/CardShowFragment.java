/*
 * Pages through a server's card list: onCreateView resets the paging state and requests page 1,
 * and the scroll listener requests each further page once the last row comes into view.
 * downloadCards builds the search or subcategory URL, downloads and parses on a new thread, then
 * passes the result to the UI thread. There, page 1 goes to showFirstPage, which sets
 * totalPageCount and creates the adapter, and later pages go to addCards, which appends to the
 * shared cards list. The loading flag and pageNumber are shared between the listener and the
 * download, so only one request runs at a time.
 */
package com.g123.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.g123.R;
import com.g123.activity.helper.CardsDataClass;
import com.g123.activity.helper.JsonParser;
import com.g123.activity.helper.NetworkCalls;
import com.g123.activity.helper.URLStoregeClass;
import com.g123.adapter.CardLIstViewFlowAdapter;
import com.g123.custominterfaces.ViewNSendCardInterface;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of CategoryActivityNew (built by TabsPagerAdapter): the cards of one subcategory, or in
 * search mode the cards matching the search text, a page at a time. The next page loads when the
 * list is scrolled to its end. A card opens ViewAndSendActivity.
 */
public class CardShowFragment extends Fragment implements ViewNSendCardInterface {

	/**
	 * In search mode subcatId carries the search text, not an id.
	 */
	String subcatName = "";
	String subcatId = "";
	boolean searchByCat = false;
	int pageNumber = 1;
	int totalPageCount = 0;
	/** True while a page is downloading, so one load runs at a time. */
	boolean loading = false;

	ListView listCards;
	TextView txtNoCards;
	View loadingPanel;
	CardLIstViewFlowAdapter adapter;
	ArrayList<CardsDataClass> cards = new ArrayList<CardsDataClass>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_card_show, container, false);
		Bundle args = getArguments();
		subcatName = args.getString("subcat_name", "");
		subcatId = args.getString("subcat_id", "");
		// Only the key's presence counts; its value is never read.
		searchByCat = args.containsKey("searchbycat");

		listCards = (ListView) view.findViewById(R.id.list_cards);
		txtNoCards = (TextView) view.findViewById(R.id.txt_no_cards);
		loadingPanel = view.findViewById(R.id.loadingPanel);

		listCards.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: with 20 rows, the first visible at 15 and 5 visible, 15 + 5 >= 20, so
				// page 2 loads when pageNumber is 1 and totalPageCount is 3. totalPageCount stays
				// 0 until page 1 is parsed, so no further page is asked for before that.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !loading && pageNumber < totalPageCount) {
					pageNumber++;
					downloadCards();
				}
			}
		});

		// Reset here so a recreated view starts again from page 1 instead of appending to the rows
		// of the old one.
		pageNumber = 1;
		cards.clear();
		adapter = null;
		downloadCards();
		return view;
	}

	/** A search page of CategoryActivityNew, unless a subcategory was picked from the search panel. */
	private boolean isSearch() {
		Activity activity = getActivity();
		return activity instanceof CategoryActivityNew && ((CategoryActivityNew) activity).search && !searchByCat;
	}

	private void downloadCards() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		loading = true;
		loadingPanel.setVisibility(View.VISIBLE);
		final String url;
		if (isSearch()) {
			url = URLStoregeClass.GETSEARCH_URL_CARDS + "&searchtext=" + URLEncoder.encode(subcatId)
					+ "&pagenumber=" + pageNumber;
		} else {
			url = URLStoregeClass.GETSUBCAT_CARDS_LIST_URL + "&subcategoryid=" + URLEncoder.encode(subcatId)
					+ "&pagenumber=" + pageNumber;
		}
		// The thread picks its parser by this captured value, not by pageNumber, which the UI
		// thread may change later.
		final int page = pageNumber;

		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String json = new NetworkCalls(activity).downloadJsonFromUrl(url);
				final HashMap<String, Object> firstPage;
				final ArrayList<HashMap<String, String>> nextPage;
				// The page 1 parse gives a map that may hold error_msg, cards and totalpagecount;
				// later pages give only the list of card values.
				if (page == 1) {
					firstPage = new JsonParser().parseGetSubcategoriesCards(json, false);
					nextPage = null;
				} else {
					firstPage = null;
					nextPage = new JsonParser().parseGetSubcategoriesCardsNextPage(json);
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached while downloading; its views must
						// not be touched then.
						if (!isAdded()) {
							return;
						}
						loading = false;
						loadingPanel.setVisibility(View.GONE);
						if (firstPage != null) {
							showFirstPage(activity, firstPage);
						} else {
							addCards(nextPage);
						}
					}
				});
			}
		}.start();
	}

	private void showFirstPage(Activity activity, HashMap<String, Object> map) {
		if (map.containsKey("error_msg")) {
			// "No results found." or its "Did you mean ...?" form
			txtNoCards.setText(map.get("error_msg").toString());
			txtNoCards.setVisibility(View.VISIBLE);
			return;
		}
		if (!map.containsKey("cards")) {
			return;
		}
		try {
			// A missing or unparsable count becomes 1, so scrolling loads no further page.
			totalPageCount = Integer.parseInt(map.get("totalpagecount").toString().trim());
		} catch (Exception e) {
			totalPageCount = 1;
		}
		// A search page has no subcategory name of its own; the server's title stands in.
		String label = subcatName;
		if (label.equals("") && map.containsKey("subcategorytext")) {
			label = map.get("subcategorytext").toString();
		}
		adapter = new CardLIstViewFlowAdapter(activity, cards, label, this);
		listCards.setAdapter(adapter);
		addCards((ArrayList<HashMap<String, String>>) map.get("cards"));
	}

	private void addCards(ArrayList<HashMap<String, String>> list) {
		// The adapter is null when page 1 brought an error or no cards; any later page is then
		// dropped.
		if (list == null || adapter == null) {
			return;
		}
		for (HashMap<String, String> values : list) {
			CardsDataClass card = new CardsDataClass();
			card.setCardid(values.get("cardid"));
			card.setCardtitle(values.get("cardtitle"));
			card.setCardsent(values.get("cardsent"));
			card.setCardviews(values.get("cardviews"));
			card.setCardicon(values.get("cardicon"));
			card.setCarddesc(values.get("carddesc"));
			cards.add(card);
		}
		// The adapter was given this same cards list, so only a redraw is needed.
		adapter.notifyDataSetChanged();
	}

	/** A card's View & Send: the compose screen, with the extras CardSubcategoriesActivity gives. */
	@Override
	public void showViewNSend(String cardId, String cardUrl, int position, String description, String icon) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		String categoryName = "";
		// Search mode sends an empty category name.
		if (activity instanceof CategoryActivityNew && !((CategoryActivityNew) activity).search) {
			categoryName = ((CategoryActivityNew) activity).category_name;
		}
		Intent viewAndSend = new Intent(activity, ViewAndSendActivity.class);
		viewAndSend.putExtra("cardId", cardId);
		viewAndSend.putExtra("cardUrl", cardUrl);
		viewAndSend.putExtra("position", position);
		viewAndSend.putExtra("description", description);
		viewAndSend.putExtra("icon", icon);
		viewAndSend.putExtra("Cat_name", categoryName);
		startActivity(viewAndSend);
	}
}
