package com.youdao.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.control.R;
import com.youdao.control.fragment.conect.BrandCityCallBack;
import com.youdao.control.fragment.conect.DataBaseSelected;
import com.youdao.control.fragment.conect.SearchBrandBase;
import com.youdao.control.request.database.Two_Base;
import com.youdao.control.ui.listview.adapter.BrandBaseAdapter;
import com.youdao.control.ui.listview.item.CitySecItem;
import com.youdao.control.ui.override.PullListView4City;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌车型选择（绑定车辆、下单、修改品牌页面的 pp_replace_layout）。
 * First the brands of ChinaCity.db, grouped by letter; a tapped brand is reported with isFinal
 * false (the host stages it), then its models are listed and the tapped model is reported with
 * isFinal true. A brand without models is reported at once as final with an empty model.
 */
public class CarBrandFragment extends Fragment {

	private BrandCityCallBack callBack;
	private DataBaseSelected dataBase;
	private BrandBaseAdapter brandAdapter;
	private ModelAdapter modelAdapter;
	private View brandLayout;
	private View modelLayout;
	private TextView modelTitle;
	private SearchBrandBase currentBrand;

	public CarBrandFragment() {
	}

	public void setCallBackListen(BrandCityCallBack callBack) {
		this.callBack = callBack;
	}

	/** 显示品牌列表（每次打开选择面板时调用） */
	public void toVisibleBrand() {
		if (brandLayout != null) {
			brandLayout.setVisibility(View.VISIBLE);
			modelLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.carbrand_fragment_picker, container, false);
		brandLayout = view.findViewById(R.id.carbrand_brand_list);
		modelLayout = view.findViewById(R.id.carbrand_model_layout);
		modelTitle = (TextView) view.findViewById(R.id.carbrand_model_title);
		PullListView4City brandList = (PullListView4City) brandLayout;
		ListView modelList = (ListView) view.findViewById(R.id.carbrand_model_list);

		dataBase = new DataBaseSelected(getActivity());
		dataBase.initValue();
		ArrayList<String> sections = dataBase.getEngLishName();
		ArrayList<String> counts = dataBase.getBrandCount();
		brandAdapter = new BrandBaseAdapter(getActivity());
		brandAdapter.setListBase(counts.toArray(new String[counts.size()]),
				sections.toArray(new String[sections.size()]), dataBase.getBrand());
		brandAdapter.changeValue();
		brandList.setAdapter(brandAdapter);
		brandList.setOnScrollListener(brandAdapter);
		brandList.setPinnedHeaderView(inflater.inflate(R.layout.city_list_select, brandList, false));
		brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				SearchBrandBase brand = brandAdapter.getStrList().get(position);
				if (brand.initType != 1) {
					toSelectedBrand(brand);
				}
			}
		});

		modelAdapter = new ModelAdapter();
		modelList.setAdapter(modelAdapter);
		modelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Two_Base model = modelAdapter.models.get(position);
				callBack.brandCallBackListen(currentBrand.name, currentBrand.id,
						model.firstStr, model.secondStr, true);
			}
		});
		modelTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toVisibleBrand();
			}
		});
		toVisibleBrand();
		return view;
	}

	@Override
	public void onDestroy() {
		if (dataBase != null) {
			dataBase.clearAll();
		}
		super.onDestroy();
	}

	/** 选中品牌：先回传品牌，再显示它的车型 */
	private void toSelectedBrand(SearchBrandBase brand) {
		for (SearchBrandBase item : brandAdapter.getStrList()) {
			item.selecteType = item == brand ? 1 : 0;
		}
		brandAdapter.notifyDataSetChanged();
		currentBrand = brand;
		callBack.brandCallBackListen(brand.name, brand.id, "", "", false);

		dataBase.getBrandNames4SQ(brand.id);
		List<Two_Base> models = dataBase.getBrandName();
		if (models.isEmpty()) {
			callBack.brandCallBackListen(brand.name, brand.id, "", "", true);
			return;
		}
		modelAdapter.models = models;
		modelAdapter.notifyDataSetChanged();
		modelTitle.setText("< " + brand.name);
		brandLayout.setVisibility(View.GONE);
		modelLayout.setVisibility(View.VISIBLE);
	}

	/** 车型列表 */
	private class ModelAdapter extends BaseAdapter {
		private List<Two_Base> models = new ArrayList<Two_Base>();

		@Override
		public int getCount() {
			return models.size();
		}

		@Override
		public Object getItem(int position) {
			return models.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CitySecItem item = convertView == null ? new CitySecItem(getActivity()) : (CitySecItem) convertView;
			item.update(models.get(position).firstStr);
			return item;
		}
	}
}
