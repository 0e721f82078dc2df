// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult: the answer to an
// address -> point search, which the app never asks for (it only appears in the listener).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
