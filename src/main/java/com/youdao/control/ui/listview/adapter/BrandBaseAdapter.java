/*
 * Supplies a sectioned brand list to a PullListView4City. Rows whose initType is 1 become
 * BrandItemHeader section rows and all other rows become BrandItem rows. The adapter also drives a
 * pinned header that shows the current section title. Callers load data with setListBase and then
 * call changeValue to build a MySectionIndexer from the section titles and counts. Until
 * changeValue runs, every section lookup returns -1 and getPinnedHeaderState reports no header.
 * onScroll passes the first visible position to the list's configureHeaderView.
 */
package com.youdao.control.ui.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.fragment.conect.SearchBrandBase;
import com.youdao.control.request.utils.MySectionIndexer;
import com.youdao.control.ui.listview.item.BrandItem;
import com.youdao.control.ui.listview.item.BrandItemHeader;
import com.youdao.control.ui.listview.item.LocalRelativeLayout;
import com.youdao.control.ui.override.PullListView4City;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandBaseAdapter extends BaseAdapter implements PullListView4City.PinnedHeaderAdapter,AbsListView.OnScrollListener,
		SectionIndexer {
	private Context ctx;
	private List<SearchBrandBase> data_Brand;
	/**
	 * Built only by changeValue and null before that. Every indexer-backed method below falls back
	 * to a fixed value while it is null.
	 */
	private SectionIndexer mIndexer;
	private String[] mSections;
	/**
	 * Item count for each section, parallel to mSections and parsed from the strings given to
	 * setListBase.
	 */
	private int[] mCounts;
	/**
	 * Maps a section title to the view currently showing it. replaceSectionViewsInMaps keeps each
	 * view under at most one title.
	 */
	private Map<String, View> currentViewSections = new HashMap<String, View>();
	public BrandBaseAdapter(Context ctx) {
		this.ctx = ctx;
	}
	/**
	 * Each count string is parsed to an int, so a non-numeric entry throws NumberFormatException
	 * after mCounts is replaced but before the sections and data are. The indexer is not rebuilt
	 * here, so changeValue must follow. For example, counts {"2","3"} with sections {"A","B"}
	 * describe two sections of two and three items.
	 */
	public void setListBase(String[] mCounts,String[] mSections,ArrayList<SearchBrandBase> brand){
		this.mCounts=new int[mCounts.length];
		for(int j=0;j<mCounts.length;j++){
			this.mCounts[j]=Integer.parseInt(mCounts[j]);
		}
		this.mSections=mSections;
		this.data_Brand=brand;
	}
	public List<SearchBrandBase> getStrList(){
		return data_Brand;
	}
	/**
	 * Rebuilds the indexer from the current mSections and mCounts. Section lookups keep using the
	 * old indexer until this runs after setListBase.
	 */
	public void changeValue() {
		mIndexer = new MySectionIndexer(mSections, mCounts);
	}
	@Override
	public int getCount() {
		return data_Brand == null ? 0 : data_Brand.size();
	}

	@Override
	public Object getItem(int position) {
		return data_Brand == null ? 0 : data_Brand.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public static final int TYPE1 = 0;
	public static final int TYPE2 = 1;
	
	/**
	 * Maps initType 1 to TYPE1 and every other value to TYPE2, with the same test getView uses. A
	 * recycled convertView therefore always matches the class it is cast to.
	 */
	@Override
	public int getItemViewType(int position) {
		SearchBrandBase oItem = data_Brand.get(position);
		return (oItem.initType == 1) ? TYPE1 : TYPE2;
	}
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LocalRelativeLayout layout = null;
		// This test must stay in step with getItemViewType, or the cast of a recycled view to
		// BrandItemHeader or BrandItem would fail.
		if (data_Brand.get(position).initType == 1) {
			BrandItemHeader item = null;
			if (convertView == null)
				layout = item = new BrandItemHeader(ctx);
			else {
				item = (BrandItemHeader) convertView;
				layout = item;
			}
			item.update(data_Brand.get(position));
		} else {
			BrandItem item = null;
			if (convertView == null)
				layout = item = new BrandItem(ctx);
			else {
				item = (BrandItem) convertView;
				layout = item;
			}
			item.update(data_Brand.get(position));
		}
		return layout;
	}

	protected Integer getLinkedPosition(int groupPosition) {
		return groupPosition;
	}
	protected synchronized void replaceSectionViewsInMaps(String sectionTitle, View theView) {
		// Removing theView from any older title first keeps each view registered under a single
		// title. values().remove drops one matching entry.
		if (currentViewSections.containsValue(theView)) {
			currentViewSections.values().remove(theView);
		}
		currentViewSections.put(sectionTitle, theView);
	}
	@Override
	public int getPinnedHeaderState(int position) {
		// 0: no header, 1: header visible, 2: header pushed up by the next section
		int realPosition = position;
		int state = 0;
		if (mIndexer == null || realPosition < 0) {
			return state;
		}
		int section = getSectionForPosition(realPosition);
		// For example, if section 0 covers positions 0 to 4 and section 1 starts at 5, position 4
		// gets state 2 and position 2 gets state 1. A result of -1 is treated as no following
		// section, so the header stays fully shown.
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1
				&& realPosition == nextSectionPosition - 1) {
			state = 2;
		} else {
			state = 1;
		}
		return state;
	}
	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		int realPosition = position;
		try {
			// Any exception here, such as a null indexer or a section of -1 used as an array
			// index, is caught and leaves the header text unchanged.
			int section = getSectionForPosition(realPosition);
			String title = (String) mIndexer.getSections()[section];
			TextView tv=(TextView)header.findViewById(R.id.header_text);
			tv.setText(title);
		} catch (Exception e) {
		}
	}
	@Override
	public Object[] getSections() {
		if (mIndexer == null) {
			// Guards against a missing indexer
			return new String[] { "" };
		} else {
			return mIndexer.getSections();
		}
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		return mIndexer == null ? -1 : mIndexer
				.getPositionForSection(sectionIndex);
	}
	@Override
	public int getSectionForPosition(int position) {
		return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		 // Only a PullListView4City gets its pinned header updated. Scroll events from other list
		 // views are ignored.
		 if (view instanceof PullListView4City) {
             ((PullListView4City) view).configureHeaderView(firstVisibleItem);
         }
	}
	/**
	 * Reads the title straight from mSections without the indexer. It needs setListBase to have
	 * run and an index within range.
	 */
	public String getStr(int name){
		return mSections[name];
	}
}
