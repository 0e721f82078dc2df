/*
 * Builds the three-wheel plate picker in a plain screen, drags its first wheel with raw touch
 * events and checks which prefix it settles on, both through WheelMain's getter and the city
 * callback. It takes a row's height as a fifth of the wheel's measured height and lets the main
 * looper run a second after each release so the settling scroll can finish.
 */
package com.youdao.control.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.youdao.control.R;
import com.youdao.control.interfaceIml.CityCallBack;
import com.youdao.control.ui.override.wheelView.WheelMain;
import com.youdao.control.ui.override.wheelView.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Runs under the platform's plain Application rather than the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelMainTest {

	/** The plate picker: dragging the first wheel up two rows picks the third prefix and reports it. */
	@Test
	public void draggedWheelSettlesOnItemAndReportsIt() {
		Activity ctx = Robolectric.setupActivity(Activity.class);
		LinearLayout pick = new LinearLayout(ctx);
		int[] ids = { R.id.selectewheelView1, R.id.selectewheelView2, R.id.selectewheelView3 };
		for (int id : ids) {
			WheelView wheel = new WheelView(ctx);
			wheel.setId(id);
			pick.addView(wheel);
		}
		final StringBuilder reported = new StringBuilder();
		ctx.setContentView(pick);
		WheelMain wheelMain = new WheelMain(pick);
		wheelMain.setCallBackListen(new CityCallBack() {
			public void callCity(String city) { reported.append(city); }
			public void callCountry(String country) { }
		});
		wheelMain.initDateTimePicker("", new String[] { "京", "津", "沪", "渝" }, new String[] { "A", "B" });
		WheelView wheel = wheelMain.three_1;
		wheel.measure(0, 0);
		// If the wheel measures 250 px high, a row is 50 px.
		int row = wheel.getMeasuredHeight() / 5;
		// Down at 300, up one row, up a second and release there: two rows up from item 0 is item
		// 2, the third prefix "沪".
		float[] ys = { 300, 300 - row, 300 - 2 * row, 300 - 2 * row };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// The events are a second apart, a slow drag.
			wheel.onTouchEvent(MotionEvent.obtain(0, i * 1000L, action, 10, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, wheel.getCurrentItem());
		assertEquals("沪", wheelMain.getCurrentValue_t1());
		assertEquals("沪", reported.toString());

		// let go past half a row down: it settles on the row above, not one further
		float[] down = { 300, 300 + Math.round(0.6f * row), 300 + Math.round(0.6f * row) };
		// With a 50 px row the finger moves 30 px down, from item 2 toward item 1 "津".
		for (int i = 0; i < down.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == down.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times start at 10 s so they follow the first drag's.
			wheel.onTouchEvent(MotionEvent.obtain(0, 10000 + i * 1000L, action, 10, down[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("津", wheelMain.getCurrentValue_t1());
	}
}
