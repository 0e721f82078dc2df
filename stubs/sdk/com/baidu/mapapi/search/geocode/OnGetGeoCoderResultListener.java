// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener,
// as the map screens and MyCarGjListActivity implement it.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
