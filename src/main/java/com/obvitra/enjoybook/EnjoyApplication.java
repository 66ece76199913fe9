/*
 * Runs once per process before any activity. It sets the ad id, caches the package name for
 * getAppPackage, and fills ScreenMetrics and PreferenceStore, which BookActivity reads without
 * further setup.
 */
package com.obvitra.enjoybook;

import android.app.Application;

import com.kuguo.ad.KuguoAdsManager;
import com.obvitra.enjoybook.storage.PreferenceStore;
import com.obvitra.enjoybook.storage.ScreenMetrics;

public class EnjoyApplication extends Application {
	private static String appPackage;

	public void onCreate() {
		super.onCreate();
		KuguoAdsManager.getInstance().setCooId(this, "YOUR_COO_ID");
		appPackage = getPackageName();
		ScreenMetrics.loadScreenSize(this);
		PreferenceStore.init(this);
	}

	public static String getAppPackage() {
		return appPackage;
	}
}
