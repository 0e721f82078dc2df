package com.youdao.control;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.config.Configuration;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.fragment.Fragment_Social;

/**
 * The app keeps state in static fields: LoginHelp's values, the preferences Configuration opened, the
 * screen the push receiver refreshes, the open home screen, the share panel. In Robolectric's sandbox
 * they outlive a test, so one test's leftovers could decide another's result.
 */
public class AppStaticState {

	/** Sets those fields as a new process has them. */
	public static void reset() throws IllegalAccessException {
		for (Class<?> c : new Class<?>[] { LoginHelp.class, Configuration.class, YouDaoMsgReceiver.class,
				HomePageMainActivity.class, Fragment_Social.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? (Object) false : f.getType().isPrimitive() ? (Object) 0 : null);
				}
			}
		}
	}
}
