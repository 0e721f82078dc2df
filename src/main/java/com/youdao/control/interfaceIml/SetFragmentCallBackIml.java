package com.youdao.control.interfaceIml;

public interface SetFragmentCallBackIml {

	/**
	 * Takes no arguments, so any value must be read elsewhere.
	 */
	public void setBleBackValue();
}
