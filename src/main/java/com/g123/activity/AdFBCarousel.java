/*
 * Shows a swipeable carousel of native ads in a panel with left and right arrow buttons. The
 * constructor inflates the arrow layout and builds the gesture detector, but the flipper only
 * exists once createAndAddHolders is called with a loaded ads manager. That call builds one card
 * per unique ad, registers each card for ad interaction, and connects both touch flings and arrow
 * clicks to the same flipper. Both paths use the same animation pairs: the left animations with
 * showNext and the right ones with showPrevious. The ad listener callbacks are empty.
 */
package com.g123.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.g123.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
public class AdFBCarousel extends LinearLayout implements AdListener{
	ViewFlipper vf;
	Context ctx;
	private final LayoutInflater inflater;
	Button next_slide,prev_slide;
	LinearLayout cards_panel;
	private final View view_cards;
	private GestureDetector gd;
	// Minimum horizontal distance in pixels between the start and end of a fling; a fling that
	// moves 10 px or less in either direction leaves the card unchanged.
	float sensitivity=10;

	private final GestureDetector.OnGestureListener gl=new GestureDetector.SimpleOnGestureListener(){


		// Compares the start and end x positions, not the velocity: a fling from x=300 to x=100
		// (difference 200 > 10) shows the next card, and one from 100 to 300 shows the previous
		// card. This is only reached through the flipper's touch listener, so vf is set by then.
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY){
			boolean result=false;
			if((e1.getX()-e2.getX())>sensitivity){
				vf.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.left_out));
				vf.showNext();
				result=true;
			}else if((e2.getX()-e1.getX())>sensitivity){
				vf.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_out));
				vf.showPrevious();
				result=true;
			}

			return result;

		}
	};
	public AdFBCarousel(Context context){
		this(context,null);
	}

	// The arrow layout is inflated without a parent and added to fill this view. The arrows get no
	// click listeners here, so they do nothing until createAndAddHolders runs.
	public AdFBCarousel(Context context, AttributeSet attrs){
		super(context, attrs);
		ctx=context;
		inflater=LayoutInflater.from(ctx);
		view_cards=inflater.inflate(R.layout.cardlistarrow, null);
		prev_slide=(Button)view_cards.findViewById(R.id.arrow_left);
		next_slide=(Button)view_cards.findViewById(R.id.arrow_right);
		cards_panel=(LinearLayout)view_cards.findViewById(R.id.cards_panel);
		addView(view_cards, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The detector is fed only by the touch listener that createAndAddHolders puts on the
		// flipper.
		gd=new GestureDetector(context, gl, null);

	}

	// Each call creates a new flipper, adds it to cards_panel and rebinds both arrows to it. With
	// a count of zero the loop is skipped and an empty flipper is added.
	public void createAndAddHolders(NativeAdsManager pub_ads){
		int count=pub_ads.getUniqueNativeAdCount();
		vf=new ViewFlipper(ctx);

		for(int i=0;i<count;i++){
			NativeAd ad=pub_ads.nextNativeAd();
			// Detaches the ad from any view it was registered on before, so that the registration
			// further down binds it to this card only.
			ad.unregisterView();
			View v=inflater.inflate(R.layout.adapter_pubnative_ad_display, null);

			RelativeLayout layout_lower=(RelativeLayout)v.findViewById(R.id.layout_lower);
			LinearLayout clickable_area=(LinearLayout)v.findViewById(R.id.layout_ad_details);
			// For totals of 1 to 4, the drawable is picked by position and total: count=3 with i=1
			// uses card_list_bg1_2_3. With 5 or more ads, the first four cards get bg1 to bg4 and
			// every card from index 4 on shares card_list_bg5_1_5.
			if(count==1){
				if(i==0){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_1));
				}
			}else if(count==2){
				if(i==0){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_2));
				}else if(i==1){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_2_2));
				}
			}else if(count==3){
				if(i==0){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_3));
				}else if(i==1){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_2_3));
				}else if(i==2){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_3_3));
				}
			}else if(count==4){
				if(i==0){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_4));
				}else if(i==1){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_2_4));
				}else if(i==2){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_3_4));
				}else if(i==3){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_4_4));
				}
			}else if(count>=5){
				if(i==0){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg1_1_5));
				}else if(i==1){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg2_1_5));
				}else if(i==2){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg3_1_5));
				}else if(i==3){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg4_1_5));
				}else if(i>=4){
					layout_lower.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_list_bg5_1_5));
				}
			}
			TextView txt_adTitle=(TextView)v.findViewById(R.id.pub_ad_cardTitle);
			
			TextView txt_adDesc=(TextView)v.findViewById(R.id.pub_ad_cardDesc);
			ImageView img_icon=(ImageView)v.findViewById(R.id.pub_card_image);
			RatingBar ad_rating=(RatingBar)v.findViewById(R.id.pub_ad_rating);
			TextView ad_button=(TextView)v.findViewById(R.id.pub_ad_clicked);
			txt_adTitle.setText(ad.getAdTitle());
			txt_adDesc.setText(ad.getAdBody());
			ad_button.setText(ad.getAdCallToAction());
			// With no star rating the bar is hidden. Otherwise the scale, truncated to int, sets
			// the number of stars and the value sets how much is filled: scale 5 with value 4.3
			// shows 4.3 of 5 stars.
			if(ad.getAdStarRating()!=null){
				ad_rating.setNumStars((int)ad.getAdStarRating().getScale());
				ad_rating.setRating((float)ad.getAdStarRating().getValue());
			}else{
				ad_rating.setVisibility(View.GONE);
			}
			NativeAd.downloadAndDisplayImage(ad.getAdIcon(), img_icon);
			// Only the call-to-action text and the icon are passed as clickable views, inside the
			// details area that is registered as the ad's view.
			List<View> clickable_views=new ArrayList<View>();
			clickable_views.add(ad_button);
			clickable_views.add(img_icon);
			ad.registerViewForInteraction(clickable_area,clickable_views);
			
			vf.addView(v);
		}
		// Returning true consumes every touch, including the down event, so the detector receives
		// the whole gesture it needs to report a fling.
		vf.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {

				gd.onTouchEvent(event);

				return true;

			}

		});
		// Arrow clicks use the same animations and direction as flings in the matching direction.
		prev_slide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vf.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.right_out));
				vf.showPrevious();
			}
		});
		next_slide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vf.setInAnimation(AnimationUtils.loadAnimation(ctx, R.anim.left_in));
				vf.setOutAnimation(AnimationUtils.loadAnimation(ctx, R.anim.left_out));
				vf.showNext();
			}
		});
		cards_panel.addView(vf);
		// Asks for a new layout pass so the panel measures the flipper that was just added.
		this.requestLayout();
	}
	// These callbacks have empty bodies, so ad events change nothing in this view.
	@Override
	public void onAdClicked(Ad ad) {
		
	}
	@Override
	public void onLoggingImpression(Ad ad) {
		
	}
	@Override
	public void onAdLoaded(Ad ad) {
		
	}
	@Override
	public void onError(Ad ad, AdError error) {
		
	}
}
