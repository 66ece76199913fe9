/*
 * Stand-in for the Kuguo ad SDK, which is not served by any registry. It shows no ads: each call
 * only logs what the app asked of the ad service.
 */
package com.kuguo.ad;

import android.content.Context;
import android.util.Log;

public class KuguoAdsManager {
	private static final String TAG = "KuguoAdsManager";
	private static final KuguoAdsManager instance = new KuguoAdsManager();

	public static KuguoAdsManager getInstance() {
		return instance;
	}

	public void setCooId(Context context, String cooId) {
		Log.i(TAG, "setCooId " + cooId);
	}

	public void receivePushMessage(Context context, boolean receive) {
		Log.i(TAG, "receivePushMessage " + receive);
	}

	public void setKuzaiPosition(boolean top, int height) {
		Log.i(TAG, "setKuzaiPosition " + top + " " + height);
	}

	public void removeKuguoSprite(Context context, int type) {
		Log.i(TAG, "removeKuguoSprite " + type);
	}

	public void recycle(Context context) {
		Log.i(TAG, "recycle");
	}
}
