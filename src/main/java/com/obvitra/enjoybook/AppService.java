/*
 * Configures the ad manager when the service is created and switches on its push-message
 * receiving; the service cannot be bound, as onBind returns null.
 */
package com.obvitra.enjoybook;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.kuguo.ad.KuguoAdsManager;

public class AppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		initAds(this);
		super.onCreate();
	}

	private void initAds(Context context) {
		KuguoAdsManager.getInstance().setCooId(this, "YOUR_COO_ID");
		// to receive push message
		KuguoAdsManager.getInstance().receivePushMessage(context, true);
	}
}
