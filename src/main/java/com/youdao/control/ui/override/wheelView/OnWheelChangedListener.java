package com.youdao.control.ui.override.wheelView;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {

	/**
	 * Called with the wheel whose value changed, plus its old and new values.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
