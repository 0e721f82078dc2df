// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay: something drawn on the map, as
// BaiduMap.addOverlay returns it.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
