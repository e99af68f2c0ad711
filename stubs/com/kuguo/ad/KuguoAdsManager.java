package com.kuguo.ad;

import android.content.Context;

/** Stand-in for the ad SDK: only the members MainActivity calls, doing nothing. */
public class KuguoAdsManager {

	private static final KuguoAdsManager INSTANCE = new KuguoAdsManager();

	public static KuguoAdsManager getInstance() {
		return INSTANCE;
	}

	public void receivePushMessage(Context context, boolean push) {
	}

	public void showKuguoSprite(Context context, int position) {
	}

	public void recycle(Context context) {
	}
}
