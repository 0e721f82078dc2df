package com.youdao.control.request.utils;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Section index of a list made of consecutive groups: counts[i] rows belong to sections[i].
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/** First row of the section, or -1 when there is no such section. */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/** Section of the row, or -1 when the row is outside the list. */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		// An exact hit is a section's first row; otherwise the row lies in the section before
		// the insertion point.
		int index = Arrays.binarySearch(mPositions, position);
		return index >= 0 ? index : -index - 2;
	}
}
