// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map a MapView shows. It keeps
// its overlays (markers) and its status; nothing is drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus.Builder().build();

	BaiduMap() {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay. */
	public void clear() {
		overlays.clear();
	}

	/** The overlays on the map, oldest first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.status;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** Shows the device's own position layer; the stand-in has no location source to show. */
	public void setMyLocationEnabled(boolean enabled) {
	}
}
