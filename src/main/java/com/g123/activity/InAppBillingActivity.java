package com.g123.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.g123.R;
import com.g123.activity.helper.CommonHelper;

import billing.StoreBilling;

/**
 * The purchase screen (the ad-free dot and the side menu's purchase entry): the 3-month and the
 * 12-month ad-free purchases, each bought through the store. Only a purchase the store completes is
 * stored, where CommonHelper's purchase status reads it.
 */
public class InAppBillingActivity extends Activity implements OnClickListener,
		StoreBilling.PurchaseListener {

	Button btn_buy_3_months, btn_buy_12_months;
	TextView txt_purchase_status;
	StoreBilling billing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inapp_billing);
		billing = new StoreBilling();
		btn_buy_3_months = (Button) findViewById(R.id.btn_buy_3_months);
		btn_buy_12_months = (Button) findViewById(R.id.btn_buy_12_months);
		txt_purchase_status = (TextView) findViewById(R.id.txt_purchase_status);
		btn_buy_3_months.setOnClickListener(this);
		btn_buy_12_months.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_buy_3_months) {
			billing.purchase(this, InAppCheckQuery.SKU_3_MONTHS, this);
		} else if (v == btn_buy_12_months) {
			billing.purchase(this, InAppCheckQuery.SKU_12_MONTHS, this);
		}
	}

	@Override
	public void onPurchaseFinished(String sku, boolean purchased) {
		String message;
		if (purchased) {
			String key = InAppCheckQuery.SKU_3_MONTHS.equals(sku) ? CommonHelper.PURCHASE_3_MONTHS
					: CommonHelper.PURCHASE_12_MONTHS;
			getSharedPreferences(CommonHelper.PREFS_NAME, 0).edit()
					.putBoolean(key, true).commit();
			message = "Purchase completed";
		} else {
			message = "Purchase not completed";
		}
		txt_purchase_status.setText(message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
