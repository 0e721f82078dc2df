// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder. There is no search
// service: a reverse geocode answers on the main looper, through the listener set by then, with an
// address made from the point's coordinates ("latitude,longitude", six decimals).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Starts the search; false when the option has no point or this coder is destroyed. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		if (point == null || destroyed) {
			return false;
		}
		final String address = String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
				}
			}
		});
		return true;
	}

	/** Releases the coder; answers still pending are dropped. */
	public void destroy() {
		destroyed = true;
	}
}
