/*
 * One required no-argument callback plus three int-taking default methods that do nothing unless
 * an implementer overrides them.
 */
package com.youdao.control.interfaceIml;

public interface SetFragmentCallBackIml {

	public void setBleBackValue();

	/** 蓝牙设置的回调(带返回值), 只有新版设置页实现 */
	public default void setBleBackValue(int reback) {
	}

	public default void setBleBackValueWinter(int winterback) {
	}

	public default void setBleBackValueFlame(int flameback) {
	}
}
