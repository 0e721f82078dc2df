package com.youdao.control.request.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.youdao.control.R;

/**
 * A dialog showing the given layout in the given theme, e.g. the loading dialog
 * (R.layout.dialog_progressbar, R.style.Theme_dialog).
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}

	/** Text of the loading dialog's message view, when the layout has one. */
	public void setMessage(CharSequence text) {
		TextView tv = (TextView) findViewById(R.id.dialog_progressbar_text);
		if (tv != null) {
			tv.setText(text);
		}
	}
}
