package com.youdao.control.ui.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新: wraps one list (its only child in the layout). Pulling the list down from its top shows
 * a bar above it; released past the bar's height it starts a refresh: the state becomes
 * STATE_UPDATE (6), UpdateHandle.onUpdate() is called and the bar stays until endUpdate().
 */
public class PullToRefresh extends ViewGroup {

	public static final int STATE_CLOSE = 1;
	/** Pulled less than the bar's height: letting go closes it. */
	public static final int STATE_PULL = 2;
	/** Pulled past the bar's height: letting go refreshes. */
	public static final int STATE_RELEASE = 3;
	/** Refresh in progress, from the release until endUpdate(); the screens test for it. */
	public static final int STATE_UPDATE = 6;

	public interface UpdateHandle {
		void onUpdate();
	}

	private UpdateHandle mUpdateHandle;
	private int mState = STATE_CLOSE;
	private final LinearLayout mBar;
	private final ProgressBar mProgress;
	private final TextView mStateText;
	private final TextView mUpdatedAt;
	private final int mTouchSlop;
	private final Scroller mScroller;
	private float mStartY;
	private boolean mPulling;

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	public PullToRefresh(Context context) {
		this(context, null);
	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		mBar = new LinearLayout(context);
		mBar.setGravity(Gravity.CENTER);
		mBar.setPadding(pad, pad, pad, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		mBar.addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		mStateText = new TextView(context);
		mStateText.setTextColor(Color.parseColor("#666666"));
		mStateText.setText("下拉刷新");
		mUpdatedAt = new TextView(context);
		mUpdatedAt.setTextColor(Color.parseColor("#999999"));
		mUpdatedAt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mUpdatedAt.setVisibility(View.GONE);
		texts.addView(mStateText);
		texts.addView(mUpdatedAt);
		mBar.addView(texts);
		addView(mBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setUpdateHandle(UpdateHandle handle) {
		mUpdateHandle = handle;
	}

	public int getMyState() {
		return mState;
	}

	/** Ends the refresh and closes the bar. */
	public void endUpdate() {
		mUpdatedAt.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		mUpdatedAt.setVisibility(View.VISIBLE);
		setState(STATE_CLOSE);
		scrollSmooth(0);
	}

	private void setState(int state) {
		mState = state;
		mProgress.setVisibility(state == STATE_UPDATE ? View.VISIBLE : View.GONE);
		mStateText.setText(state == STATE_UPDATE ? "正在刷新..." : state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
	}

	private void scrollSmooth(int y) {
		removeCallbacks(mAnimator);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
		post(mAnimator);
	}

	private View getContent() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = getContent();
		int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
		if (content != null) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
			w = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
			h = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		mBar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bar sits just above the top edge; scrolling up by its height shows it.
		mBar.layout(0, -mBar.getMeasuredHeight(), r - l, 0);
		View content = getContent();
		if (content != null) {
			content.layout(0, 0, r - l, b - t);
		}
	}

	private boolean canPull() {
		View content = getContent();
		return mState != STATE_UPDATE && content != null && !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mStartY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling && canPull()
				&& ev.getY() - mStartY > mTouchSlop) {
			mPulling = true;
			mStartY = ev.getY();
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mPulling && canPull() && ev.getY() - mStartY > mTouchSlop) {
				mPulling = true;
				mStartY = ev.getY();
			}
			if (mPulling) {
				// The bar follows the finger at half its speed.
				int pull = Math.max(0, (int) ((ev.getY() - mStartY) / 2));
				scrollTo(0, -pull);
				setState(pull >= mBar.getMeasuredHeight() ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mState == STATE_RELEASE) {
					setState(STATE_UPDATE);
					scrollSmooth(-mBar.getMeasuredHeight());
					if (mUpdateHandle != null) {
						mUpdateHandle.onUpdate();
					}
				} else {
					setState(STATE_CLOSE);
					scrollSmooth(0);
				}
			}
			return true;
		}
		return true;
	}
}
