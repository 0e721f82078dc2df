// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. The stand-in map needs no
// engine or key check, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
