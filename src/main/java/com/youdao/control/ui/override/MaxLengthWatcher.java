package com.youdao.control.ui.override;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the text of an EditText at most maxLen characters: whatever goes past it is cut off.
 */
public class MaxLengthWatcher implements TextWatcher {

	private int maxLen;
	private EditText editText;

	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Editable editable = editText.getText();
		if (editable.length() > maxLen) {
			editable.delete(maxLen, editable.length());
		}
	}
}
