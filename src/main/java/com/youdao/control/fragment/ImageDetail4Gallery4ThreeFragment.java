/*
 * Shows three image slots in one fragment and keeps a static registry of created fragments, keyed
 * by the image id in each one's arguments. newInstance registers a fragment unless its id is
 * already present, getInstance looks it up through HasFragmeng, and onDestroy unregisters it.
 * Before onActivityCreated runs, the host must call setMessageFragment for the URLs, fetcher, h_
 * and click listener, and settypeItem for the per-slot type values and delete flags.
 * onActivityCreated then tags every view of each slot and sets each slot's visibility from its
 * URL.
 */
package com.youdao.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.youdao.control.R;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.interfaceIml.ImageDataBase;

import java.util.ArrayList;
import java.util.List;

public class ImageDetail4Gallery4ThreeFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	/**
	 * Created lazily by newInstance; getInstance returns null until then, and HasFragmeng expects
	 * it to exist.
	 */
	private static List<ImageDetail4Gallery4ThreeFragment> listFragment_;
	private ImageView item_avatar1;
	private ImageView item_avatar2;
	private ImageView item_avatar3;
	private String url_Str1;
	private String url_Str2;
	private String url_Str3;
	private RelativeLayout addpiclayout1;
	private RelativeLayout addpiclayout2;
	private RelativeLayout addpiclayout3;
	private ImageView item_im1;
	private ImageView item_im2;
	private ImageView item_im3;
	private ImageFetcher mImageFetcher;
	private int h_;
	private android.view.View.OnClickListener onclickl;
	/**
	 * Per-slot values written as string tags onto all three views of that slot, so the shared
	 * click listener gets the slot's type from whichever view was clicked.
	 */
	private int type1;
	private int type2;
	private int type3;
	/**
	 * When true, the slot's item_im view is made visible once its URL is a real image; when false,
	 * its visibility is left unchanged.
	 */
	private boolean isVisibleDel1;
	private boolean isVisibleDel2;
	private boolean isVisibleDel3;

	public void setMessageFragment(String url_Str1, String url_Str2,
			String url_Str3, ImageFetcher mImageFetcher, int h_,
			View.OnClickListener onclickl) {
		this.mImageFetcher = mImageFetcher;
		this.h_ = h_;
		this.url_Str1 = url_Str1;
		this.url_Str2 = url_Str2;
		this.url_Str3 = url_Str3;
		this.onclickl = onclickl;
	}

	/**
	 * If this is not called before onActivityCreated, every tag is "0" and this class makes no
	 * item_im view visible.
	 */
	public void settypeItem(int type1, int type2, int type3,
			boolean isVisibleDel1, boolean isVisibleDel2, boolean isVisibleDel3) {
		this.type1 = type1;
		this.type2 = type2;
		this.type3 = type3;
		this.isVisibleDel1 = isVisibleDel1;
		this.isVisibleDel2 = isVisibleDel2;
		this.isVisibleDel3 = isVisibleDel3;
	}

	public static ImageDetail4Gallery4ThreeFragment newInstance(int iamgeId,
			ImageFetcher mI, List<ImageDataBase> rp, int h) {
		final ImageDetail4Gallery4ThreeFragment f = new ImageDetail4Gallery4ThreeFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, iamgeId);
		f.setArguments(args);
		if (listFragment_ == null)
			listFragment_ = new ArrayList<ImageDetail4Gallery4ThreeFragment>();
		// A duplicate id returns the new fragment without registering it, so getInstance keeps
		// returning the first one.
		if (HasFragmeng(iamgeId) == -1)
			listFragment_.add(f);
		return f;
	}

	public static ImageDetail4Gallery4ThreeFragment newInstance(int iamgeId) {
		final ImageDetail4Gallery4ThreeFragment f = new ImageDetail4Gallery4ThreeFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, iamgeId);
		f.setArguments(args);
		if (listFragment_ == null)
			listFragment_ = new ArrayList<ImageDetail4Gallery4ThreeFragment>();
		if (HasFragmeng(iamgeId) == -1)
			listFragment_.add(f);
		return f;
	}

	/**
	 * Returns the index of the cached fragment created for the given image id,
	 * or -1 if there is none.
	 */
	private static int HasFragmeng(int imageId) {
		int hasInt = -1;
		// Linear scan in which the first fragment whose arguments hold imageId wins; fragments
		// with null arguments are skipped.
		for (int i = 0; i < listFragment_.size(); i++) {
			ImageDetail4Gallery4ThreeFragment imageFragmeng = listFragment_
					.get(i);
			Bundle args0 = imageFragmeng.getArguments();
			if (args0 != null) {
				int value = args0.getInt(IMAGE_DATA_EXTRA);
				if (value == imageId) {
					hasInt = i;
					break;
				}
			}
		}
		return hasInt;

	}

	/**
	 * Empty constructor as per the Fragment documentation
	 */
	public ImageDetail4Gallery4ThreeFragment() {
	}

	/**
	 * Returns the cached fragment for the given image id, or null.
	 */
	public static ImageDetail4Gallery4ThreeFragment getInstance(int pos) {
		if (listFragment_ == null) {
			return null;
		}
		int position = HasFragmeng(pos);
		if (position != -1) {
			return listFragment_.get(position);
		} else {
			return null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_detail_image_linear,
				container, false);
		item_avatar1 = (ImageView) v.findViewById(R.id.item_avatar1);
		item_avatar2 = (ImageView) v.findViewById(R.id.item_avatar2);
		item_avatar3 = (ImageView) v.findViewById(R.id.item_avatar3);
		addpiclayout1 = (RelativeLayout) v.findViewById(R.id.addpiclayout1);
		addpiclayout2 = (RelativeLayout) v.findViewById(R.id.addpiclayout2);
		addpiclayout3 = (RelativeLayout) v.findViewById(R.id.addpiclayout3);
		item_im1 = (ImageView) v.findViewById(R.id.item_im1);
		item_im2 = (ImageView) v.findViewById(R.id.item_im2);
		item_im3 = (ImageView) v.findViewById(R.id.item_im3);

		// All nine views share one listener, which is attached only if setMessageFragment ran
		// before the view was created.
		if (onclickl != null) {
			item_avatar1.setOnClickListener(onclickl);
			item_avatar2.setOnClickListener(onclickl);
			item_avatar3.setOnClickListener(onclickl);
			item_im2.setOnClickListener(onclickl);
			item_im1.setOnClickListener(onclickl);
			item_im3.setOnClickListener(onclickl);
			addpiclayout1.setOnClickListener(onclickl);
			addpiclayout2.setOnClickListener(onclickl);
			addpiclayout3.setOnClickListener(onclickl);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tags are strings: type1 = 2 gives "2" on item_im1, addpiclayout1 and item_avatar1 alike.
		item_im1.setTag(type1 + "");
		item_im2.setTag(type2 + "");
		item_im3.setTag(type3 + "");
		addpiclayout1.setTag(type1 + "");
		addpiclayout2.setTag(type2 + "");
		addpiclayout3.setTag(type3 + "");
		item_avatar1.setTag(type1 + "");
		item_avatar2.setTag(type2 + "");
		item_avatar3.setTag(type3 + "");
		// Each slot has three states. An empty or null URL keeps the avatar's space but hides it
		// and removes the other two views. "none" shows only the add-picture layout. Any other URL
		// shows the avatar, loads it through mImageFetcher and shows item_im only if its flag is
		// set.
		if (TextUtils.isEmpty(url_Str1)) {
			item_im1.setVisibility(View.GONE);
			item_avatar1.setVisibility(View.INVISIBLE);
			addpiclayout1.setVisibility(View.GONE);
		} else {
			if (url_Str1.equals("none")) {
				item_im1.setVisibility(View.GONE);
				addpiclayout1.setVisibility(View.VISIBLE);
				item_avatar1.setVisibility(View.GONE);
			} else {
				addpiclayout1.setVisibility(View.GONE);
				item_avatar1.setVisibility(View.VISIBLE);
				if (isVisibleDel1) {
					item_im1.setVisibility(View.VISIBLE);
				}
				mImageFetcher.loadImage(url_Str1, item_avatar1, h_, h_,
						3, true);
			}
		}
		// Same three-state rule as slot one, applied to url_Str2, item_avatar2 and isVisibleDel2.
		if (TextUtils.isEmpty(url_Str2)) {
			item_im2.setVisibility(View.GONE);
			item_avatar2.setVisibility(View.INVISIBLE);
			addpiclayout2.setVisibility(View.GONE);
		} else {
			if (url_Str2.equals("none")) {
				item_im2.setVisibility(View.GONE);
				addpiclayout2.setVisibility(View.VISIBLE);
				item_avatar2.setVisibility(View.GONE);
			} else {
				addpiclayout2.setVisibility(View.GONE);
				item_avatar2.setVisibility(View.VISIBLE);
				if (isVisibleDel2) {
					item_im2.setVisibility(View.VISIBLE);
				}
				mImageFetcher.loadImage(url_Str2, item_avatar2, h_, h_,
						3, true);
			}
		}
		// Same three-state rule again, for url_Str3 and the third slot's views.
		if (TextUtils.isEmpty(url_Str3)) {
			item_im3.setVisibility(View.GONE);
			item_avatar3.setVisibility(View.INVISIBLE);
			addpiclayout3.setVisibility(View.GONE);
		} else {
			if (url_Str3.equals("none")) {
				item_im3.setVisibility(View.GONE);
				addpiclayout3.setVisibility(View.VISIBLE);
				item_avatar3.setVisibility(View.GONE);
			} else {
				addpiclayout3.setVisibility(View.GONE);
				item_avatar3.setVisibility(View.VISIBLE);
				if (isVisibleDel3) {
					item_im3.setVisibility(View.VISIBLE);
				}
				mImageFetcher.loadImage(url_Str3, item_avatar3, h_, h_,
						3, true);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing each drawable stops the views from referencing the loaded images after the
		// fragment is destroyed.
		if (item_avatar1 != null) {
			item_avatar1.setImageDrawable(null);
		}
		if (item_avatar2 != null) {
			item_avatar2.setImageDrawable(null);
		}
		if (item_avatar3 != null) {
			item_avatar3.setImageDrawable(null);
		}
		// Removes only this instance from the registry shared by every instance.
		if (listFragment_ != null) {
			listFragment_.remove(this);
		}
		// After this, the instance needs setMessageFragment again before onActivityCreated could
		// load anything.
		mImageFetcher = null;
		h_ = 0;
	}
}
