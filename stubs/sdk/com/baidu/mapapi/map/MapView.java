// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapView: a plain View that layouts inflate
// and that holds one BaiduMap; it draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Lifecycle calls the hosting screen forwards; the stand-in has no engine to start or stop. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
