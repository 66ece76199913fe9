/*
 * Stand-in for the Cooguo video ad SDK, which is not served by any registry. It plays no ads: each
 * call only logs what the app asked of the ad service.
 */
package com.cooguo.advideo;

import android.content.Context;
import android.util.Log;

public class VideoAdsManager {
	private static final VideoAdsManager instance = new VideoAdsManager();

	public static VideoAdsManager getInstance(Context context) {
		return instance;
	}

	public void release() {
		Log.i("VideoAdsManager", "release");
	}
}
