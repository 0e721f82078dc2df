/*
 * Feeds synthetic touch gestures to LocusPassWordView laid out at 300×300 and records its listener
 * calls in order. Each gesture first produces a touch call. It then reports either the drawn
 * points as a comma list, or an error when the pattern is too short.
 */
package com.youdao.control.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;

import com.youdao.control.ui.override.paswd.LocusPassWordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocusPassWordViewTest {

	/**
	 * Shared across the three gestures, so one list shows the full order of calls.
	 */
	private final List<String> calls = new ArrayList<String>();

	/** Draws through the centres of the given points (1..9) on a 300×300 pad. */
	private void draw(LocusPassWordView view, int... points) {
		// Loops one step past the last point: the first step presses, the middle steps move, and
		// the extra step lifts at the last point, with Math.min keeping the index in range.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)] - 1;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Point p (0-based) sits at the centre of its 100-pixel cell; for example point 6 has
			// p = 5, giving x = 50 + 100·2 = 250 and y = 50 + 100·1 = 150.
			view.onTouchEvent(MotionEvent.obtain(0, i, action, 50 + 100 * (p % 3), 50 + 100 * (p / 3), 0));
		}
	}

	@Test
	public void reportsDrawnPointsAndRefusesShortPatterns() {
		LocusPassWordView view = new LocusPassWordView(RuntimeEnvironment.getApplication());
		// Laid out to the 300×300 size whose 100-pixel cells draw assumes.
		view.layout(0, 0, 300, 300);
		view.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			public void onComplete(String password) { calls.add(password); }
			public void onCompleteError() { calls.add("error"); }
			public void ontouchListen() { calls.add("touch"); }
		});
		draw(view, 1, 5, 9, 6);
		// Points passed over on the way are taken too: 1 to 3 passes 2, 3 to 9 passes 6.
		draw(view, 1, 3, 9);
		// The three-point pattern is refused with an error, while the longer patterns above were
		// accepted.
		draw(view, 4, 5, 6);
		assertEquals("[touch, 1,5,9,6, touch, 1,2,3,6,9, touch, error]", calls.toString());
	}
}
