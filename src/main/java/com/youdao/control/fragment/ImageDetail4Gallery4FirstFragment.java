/*
 * Shows a single image in a fragment and keeps a static registry of created fragments, keyed by
 * the image id stored in each one's arguments. newInstance registers a fragment unless its id is
 * already present, getInstance finds it again through HasFragmeng, and onDestroy unregisters it.
 * The host must call setMessageFragment before onActivityCreated, which picks the image view's
 * visibility from the URL and starts the load.
 */
package com.youdao.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youdao.control.R;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.interfaceIml.ImageDataBase;

import java.util.ArrayList;
import java.util.List;

public class ImageDetail4Gallery4FirstFragment extends Fragment {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	/**
	 * Created lazily by newInstance; getInstance returns null until then, and HasFragmeng expects
	 * it to exist.
	 */
	private static List<ImageDetail4Gallery4FirstFragment> listFragment_;
	private ImageView item_avatar1;
	private String url_Str1;
	private ImageFetcher mImageFetcher;
	private int h_;
	private android.view.View.OnClickListener onclickl;

	/**
	 * Must run before onCreateView for the click listener to be attached, and before
	 * onActivityCreated, since both read these fields.
	 */
	public void setMessageFragment(String url_Str1, ImageFetcher mImageFetcher,
			int h_, View.OnClickListener onclickl) {
		this.mImageFetcher = mImageFetcher;
		this.h_ = h_;
		this.url_Str1 = url_Str1;
		this.onclickl = onclickl;
	}

	public static ImageDetail4Gallery4FirstFragment newInstance(int iamgeId,
			ImageFetcher mI, List<ImageDataBase> rp, int h) {
		final ImageDetail4Gallery4FirstFragment f = new ImageDetail4Gallery4FirstFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, iamgeId);
		f.setArguments(args);
		if (listFragment_ == null)
			listFragment_ = new ArrayList<ImageDetail4Gallery4FirstFragment>();
		// If the id is already registered, the new fragment is still returned but not added, so
		// getInstance keeps returning the earlier one.
		if (HasFragmeng(iamgeId) == -1)
			listFragment_.add(f);
		return f;
	}

	public static ImageDetail4Gallery4FirstFragment newInstance(int iamgeId) {
		final ImageDetail4Gallery4FirstFragment f = new ImageDetail4Gallery4FirstFragment();
		final Bundle args = new Bundle();
		args.putInt(IMAGE_DATA_EXTRA, iamgeId);
		f.setArguments(args);
		if (listFragment_ == null)
			listFragment_ = new ArrayList<ImageDetail4Gallery4FirstFragment>();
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
		for (int i = 0; i < listFragment_.size(); i++) {
			ImageDetail4Gallery4FirstFragment imageFragmeng = listFragment_
					.get(i);
			Bundle args0 = imageFragmeng.getArguments();
			if (args0 != null) {
				// The first match wins; fragments whose arguments are null are skipped.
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
	public ImageDetail4Gallery4FirstFragment() {
	}

	/**
	 * Returns the cached fragment for the given image id, or null.
	 */
	public static ImageDetail4Gallery4FirstFragment getInstance(int pos) {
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
		final View v = inflater.inflate(R.layout.fragment_theimage_one,
				container, false);
		item_avatar1 = (ImageView) v.findViewById(R.id.item_avatar1);
		if (onclickl != null) {
			item_avatar1.setOnClickListener(onclickl);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An empty or null URL hides the image but keeps its space (INVISIBLE), while the literal
		// "none" removes it from layout (GONE). Any other value is loaded through mImageFetcher,
		// which must then be non-null.
		if (TextUtils.isEmpty(url_Str1)) {
			item_avatar1.setVisibility(View.INVISIBLE);
		} else {
			if (url_Str1.equals("none")) {
				item_avatar1.setVisibility(View.GONE);
			} else {
				item_avatar1.setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(url_Str1, item_avatar1, h_, h_,
						4, true);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (item_avatar1 != null) {
			item_avatar1.setImageDrawable(null);
		}
		// Removes only this instance from the registry shared by every instance.
		if (listFragment_ != null)
			listFragment_.remove(this);
		// With the fetcher dropped and h_ reset, the instance needs setMessageFragment again
		// before it can load an image.
		mImageFetcher = null;
		h_ = 0;
	}
}
