package com.youdao.control.request.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon (R.drawable.failtoast / successtoast) beside the text.
 */
public class CustomToastUtils {

	/**
	 * @return the toast, not shown yet; null when the text is empty (a server message may be
	 *         missing), so callers check before show().
	 */
	public static Toast makeText(Context context, int iconRes, CharSequence text, int duration) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				context.getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xCC333333);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		layout.addView(icon);
		TextView tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(pad, 0, 0, 0);
		tv.setText(text);
		layout.addView(tv);
		Toast toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(layout);
		return toast;
	}
}
