/*
 * Walks CarBrandFragment's two-step choice inside a bare FragmentActivity. Picking a brand reports
 * it with empty model fields and isFinal false, and shows the model list. Picking a model then
 * reports the brand and model with isFinal true. toVisibleBrand switches back from the model
 * layout to the brand list.
 */
package com.youdao.control.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.youdao.control.R;
import com.youdao.control.fragment.conect.BrandCityCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CarBrandFragmentTest {

	@Test
	public void brandIsStagedThenTheModelCompletesTheChoice() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(host);
		// The container needs an id for the fragment transaction to target.
		container.setId(View.generateViewId());
		host.setContentView(container);
		final List<String> picks = new ArrayList<String>();
		CarBrandFragment fragment = new CarBrandFragment();
		// as TheBoundSomeBDActivity.initPpFragment adds it
		fragment.setCallBackListen(new BrandCityCallBack() {
			@Override
			public void brandCallBackListen(String brand, String brandId, String model, String modelId, boolean isFinal) {
				picks.add(brand + "/" + brandId + "/" + model + "/" + modelId + "/" + isFinal);
			}
		});
		host.getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
		// Runs the commit now and idles the looper so the fragment's views exist before they are
		// looked up.
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		fragment.toVisibleBrand();

		ListView brands = (ListView) host.findViewById(R.id.carbrand_brand_list);
		// ChinaCity.db: A 奥迪, B 宝马 保时捷 本田, ... with a letter row before each group
		brands.performItemClick(null, 2, 2);
		brands.performItemClick(null, 4, 4);
		assertEquals(View.VISIBLE, host.findViewById(R.id.carbrand_model_layout).getVisibility());
		ListView models = (ListView) host.findViewById(R.id.carbrand_model_list);
		// Four models are listed for brand id 82.
		assertEquals(4, models.getAdapter().getCount());
		models.performItemClick(null, 1, 1);
		// The first entry is the staged brand with blank model and model id, the second the
		// completed choice from model position 1.
		assertEquals("[保时捷/82///false, 保时捷/82/Cayenne/8/true]", picks.toString());

		fragment.toVisibleBrand();
		assertEquals(View.VISIBLE, brands.getVisibility());
		assertEquals(View.GONE, host.findViewById(R.id.carbrand_model_layout).getVisibility());
	}
}
