package com.g123.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.g123.activity.helper.CommonHelper;

import billing.StoreBilling;

/**
 * Built by the splash: asks the store which ad-free purchases are owned and stores each status
 * where CommonHelper.return3MonthsPurchaseStatus / return12MonthsPurchaseStatus read it. A product
 * the store does not report as owned is stored false.
 */
public class InAppCheckQuery {

	/** Store product ids of the two ad-free purchases. */
	public static final String SKU_3_MONTHS = "ad_free_3_months";
	public static final String SKU_12_MONTHS = "ad_free_12_months";

	public InAppCheckQuery(Context context) {
		StoreBilling billing = new StoreBilling();
		SharedPreferences.Editor editor = context.getSharedPreferences(
				CommonHelper.PREFS_NAME, 0).edit();
		editor.putBoolean(CommonHelper.PURCHASE_3_MONTHS,
				billing.queryPurchased(SKU_3_MONTHS));
		editor.putBoolean(CommonHelper.PURCHASE_12_MONTHS,
				billing.queryPurchased(SKU_12_MONTHS));
		editor.commit();
	}
}
