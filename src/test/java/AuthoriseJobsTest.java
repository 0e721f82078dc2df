/*
 * Robolectric job tests for the owner's authorisation screen: adding authorised users, the
 * eight-user limit per car, phone and nickname checks, and re-issuing or cancelling authorisations
 * by their state. Authorisations are set up through the requests, then the screen is opened from
 * settings. row and status read the list the way a user sees it, after scrolling a row into view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import com.youdao.control.R;
import com.youdao.control.request.BoundCarRz_Request;
import com.youdao.control.request.database.SqSecCarItemBase;
import com.youdao.control.ui.override.wheelView.WheelView;

/** Jobs: the owner authorises other users for 30 minutes, revokes and re-issues authorisations. */
public class AuthoriseJobsTest extends CarJobTest {

	/** The row of the authorised mobile in the SQ list, scrolled into view, or null. */
	private static View row(Activity sq, String phone) {
		// The adapter holds every item, but only rows on screen exist as child views; this is why
		// the item is matched by phone first and the child afterwards.
		ListView lv = (ListView) sq.findViewById(R.id.thesqview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (!((SqSecCarItemBase) lv.getAdapter().getItem(i)).phone.equals(phone)) continue;
			// Scrolls the matching item into view; running the looper lays out its row before the
			// children are searched.
			lv.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			for (int k = 0; k < lv.getChildCount(); k++) {
				View r = lv.getChildAt(k);
				// The child views are recycled rows, so the one whose title shows the phone is the
				// row for that item.
				if (((TextView) r.findViewById(R.id.item_title)).getText().toString().equals(phone)) return r;
			}
		}
		// Null when no item has the phone, or when its row did not come into view.
		return null;
	}

	/** What the row shows: 已认证, 未认证, or "expired" when it offers re-issuing. */
	private static String status(Activity sq, String phone) throws InterruptedException {
		waitFor("the row of " + phone, () -> row(sq, phone) != null);
		View r = row(sq, phone);
		TextView s = (TextView) r.findViewById(R.id.theisrz);
		// The status text wins when visible; otherwise a visible re-issue button means "expired";
		// with neither shown the result is "".
		return s.getVisibility() == View.VISIBLE ? s.getText().toString() : r.findViewById(R.id.cxsqbtn).getVisibility() == View.VISIBLE ? "expired" : "";
	}

	@Test
	public void authoriseUpToEightUsersPerCar() throws Exception {
		String zhao = user("zhao", 1), car = bind(zhao, 1);
		bind(zhao, 2);
		// Eight authorisations fill car 1, so the ninth one below is refused.
		for (int i = 0; i < 8; i++) authorise(zhao, car, mobile(20 + i), "用户" + i);
		Activity sq = fromSettings("zhao", R.id.rely2);
		assertEquals("未认证", status(sq, mobile(27)));
		assertEquals("沪N80001", text(sq, R.id.cp_text_value));
		type(sq, R.id.sjh_text_value, mobile(30));
		type(sq, R.id.sbmm_text_value, "小钱");
		click(sq, R.id.submit_btn);
		assertEquals("最多可授权8位用户", toast());
		click(sq, R.id.cp_text_value);
		((WheelView) sq.findViewById(R.id.selectewheelView1)).setCurrentItem(1);
		click(sq, R.id.bottom_t_right_id);
		assertEquals("沪N80002", text(sq, R.id.cp_text_value));
		assertNull(row(sq, mobile(27)));
		// Ten digits fail the phone format check.
		type(sq, R.id.sjh_text_value, "1380000003");
		click(sq, R.id.submit_btn);
		assertEquals("手机格式不正确", toast());
		type(sq, R.id.sjh_text_value, mobile(30));
		type(sq, R.id.sbmm_text_value, "小钱小钱小钱小");
		// The nickname field keeps at most six characters, so seven typed become "小钱小钱小钱".
		assertEquals("小钱小钱小钱", text(sq, R.id.sbmm_text_value));
		click(sq, R.id.submit_btn);
		waitToast("授权成功\n授权有效期30分钟");
		assertEquals("未认证", status(sq, mobile(30)));
		assertEquals("小钱小钱小钱", ((TextView) row(sq, mobile(30)).findViewById(R.id.item_nc)).getText().toString());
	}

	@Test
	public void revokeAndReissue() throws Exception {
		String zhao = user("zhao", 1), car = bind(zhao, 1);
		authorise(zhao, car, mobile(20), "过期");
		// Moves the backend on by 31 × 60 × 1000 = 1,860,000 ms, past the 30-minute validity, so
		// mobile(20)'s authorisation is shown as expired while the two added after it stay fresh.
		post("debug/age?ms=" + 31 * 60 * 1000, null);
		authorise(zhao, car, mobile(21), "未认证");
		String code = authorise(zhao, car, mobile(22), "已认证"), li = user("li", 22);
		// li certifies with the code for mobile(22), so that row shows 已认证.
		run(new BoundCarRz_Request(ctx, false, map("deviceId", "YD1001", "rdNum", code, "customerid", li, "bluetoothAddress", "",
				"thelast", thelast(li), "currentPubKey", key, "controlkey", REG)));
		Activity sq = fromSettings("zhao", R.id.rely2);
		assertEquals("expired", status(sq, mobile(20)));
		assertEquals("未认证", status(sq, mobile(21)));
		assertEquals("已认证", status(sq, mobile(22)));

		row(sq, mobile(20)).findViewById(R.id.cxsqbtn).performClick();
		confirm();
		waitToast("授权成功\n授权有效期30分钟");
		waitFor("the re-issued authorisation", () -> "未认证".equals(((TextView) row(sq, mobile(20)).findViewById(R.id.theisrz)).getText().toString()));

		row(sq, mobile(21)).findViewById(R.id.thecallbtn).performClick();
		confirm();
		// Cancelling an uncertified authorisation answers at once with 取消成功, with no unit step.
		waitToast("取消成功");
		waitFor("the pending one gone", () -> row(sq, mobile(21)) == null);

		row(sq, mobile(22)).findViewById(R.id.thecallbtn).performClick();
		confirm();
		// Cancelling a certified one goes through the unit, so its answer comes before the
		// 取消授权请求成功 toast.
		unitAnswers();
		assertEquals("取消授权请求成功", toast());
		waitFor("the certified one gone", () -> row(sq, mobile(22)) == null);
	}
}
