/*
 * Shows a vehicle's track records for one chosen day, fetched page by page from the server and
 * listed with a brand logo and date selector above. onResume, a pull refresh, the
 * previous/next-day buttons and the date picker all go through onWork, which reuses one
 * BoundCarGj_Request whose results come back to onTaskDone or onTaskAbort. onTaskDone stores the
 * rows in database and calls setHeadGone, which refreshes the list and starts Baidu reverse
 * geocoding for any coordinates that still lack a place name. Geocode listeners write names back
 * into database by row index and only while database is still the list they were created for.
 * Every GeoCoder made here is kept and destroyed in onDestroy.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.request.BoundCarGj_Request;
import com.youdao.control.request.adapter.BindCarListGjAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemGjcx2Base;
import com.youdao.control.request.database.BindCarItemGjcxBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.listview.item.GjListItem;
import com.youdao.control.ui.listview.item.GjNoSecListItem;
import com.youdao.control.ui.listview.item.LocalRelativeLayout;

import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCarGjListActivity extends  DefaultActivity implements View.OnClickListener,TaskCallBack,PullToRefresh.UpdateHandle{

	private RelativeLayout title_left_invisible;
	private TextView titleName;// 标题名称
	private ImageButton titleBtnLeft;// 左侧按钮控件
	private TextView thecentext;
	private RelativeLayout seclayout1,seclayout2;
	/**
	 * Selected day as "yyyy-MM-dd"; it is displayed in thecentext and sent as the addtime request
	 * parameter.
	 */
	private String currentTime; 
	private PullToRefresh pullDownView;
	/**
	 * Offset of the last request; onTaskDone appends only when it is non-zero and the list is not
	 * in pull-refresh state.
	 */
	private int offset;// 偏移量
	private ListView listView;
	private boolean isMoreList;// 是否还有更多数据
	private ListViewAdapter adapter;
	private BoundCarGj_Request task_all;
	/**
	 * Rows currently shown; null until the first result, replaced on refresh or day change and
	 * grown in place when a later page is appended.
	 */
	private List<BindCarItemGjcxBase> database;// 全部的List列表数据
	private ImageFetcher mImageFetcher;
	private int w_;//图片渲染尺寸
	private ImageView thebrandlogo;
	private View viewNone;// 暂无数据
	private String currentUrl,currentValue,deviceId,device4CustomerId;
	

	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialised before setContentView, before the layout's views are
		// created. The four extras are required: a missing extras bundle makes getExtras() return
		// null and this line throw.
		SDKInitializer.initialize(getApplicationContext());
		currentUrl = getIntent().getExtras().getString("currentCarUrl");
		currentValue = getIntent().getExtras().getString("currentCarValue");
		deviceId=getIntent().getExtras().getString("deviceId");
		device4CustomerId=getIntent().getExtras().getString("device4CustomerId");
		setContentView(R.layout.fragment_gj_list);
		// Order matters: the image fetcher and currentTime must exist before initView, which loads
		// the logo and shows the date.
		initImageViewCon();
		initCurrentTm();
		initLogin();
		initView();//初始化界面
        mSearch = GeoCoder.newInstance();
	}

	@Override
	protected void onDestroy() {
		// This GeoCoder and the per-row ones created in toGetLocValue and onClick are destroyed
		// here.
		this.mSearch.destroy();
		for (GeoCoder coder : rowSearches) {
			coder.destroy();
		}
		super.onDestroy();
	}

	private void initImageViewCon() {//初始化图片框架
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,"MyCarGjListActivity");
	    cacheParams.setMemCacheSizePercent(0.06f); // Set memory cache to 6% of app memory
	    // The ImageFetcher takes care of loading images into our ImageView children asynchronously
	    mImageFetcher = new ImageFetcher(this);
	    mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// The same pixel size is used for both width and height when the brand logo is loaded in
		// initView.
		w_=getResources().getDimensionPixelSize(R.dimen.want_page_item_image_w_cq);
	}

	@SuppressLint("SimpleDateFormat")
	private void initCurrentTm() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		currentTime = formatter.format(curDate);
	}

	
	private void initView() {//初始化view
		titleName = (TextView) findViewById(R.id.titleName);
		thebrandlogo  = (ImageView) findViewById(R.id.thebrandlogo);
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
        titleBtnLeft.setOnClickListener(this);
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		thecentext = (TextView) findViewById(R.id.thecentext);
		thecentext.setText(currentTime);
		thecentext.setOnClickListener(this);
		seclayout1 = (RelativeLayout) findViewById(R.id.seclayout1);
		seclayout2 = (RelativeLayout) findViewById(R.id.seclayout2);
		seclayout1.setOnClickListener(this);
		seclayout2.setOnClickListener(this);
		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView = (ListView) findViewById(R.id.invitelistview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		// On devices where hasSDK23() is true, the "no data" view is a hidden list header that
		// setHeadGone later shows or removes; elsewhere it is never attached.
		viewNone = getLayoutInflater().inflate(R.layout.listviewaddnone, null, true);
		if(Utils_4_Image.hasSDK23()){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			//加载视图
			TextView tips = (TextView)viewNone.findViewById(R.id.listviewNoneTextValue);
			tips.setText("暂无数据");
			viewNone.setVisibility(View.GONE);
			listView.addHeaderView(viewNone);
		}
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		titleName.setText(currentValue);//标题值
		mImageFetcher.loadImage(currentUrl, thebrandlogo,w_,w_,0,true);//加载图片
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titleBtnLeft||v.getId() == R.id.title_left_invisible) {
			finish();	
		}else if (v.getId() == R.id.seclayout1) {
			// Stepping a day back or forward refetches from offset 0, so onTaskDone replaces the
			// list instead of appending.
			currentTime=TimeTools.getSpecifiedDayBefore(currentTime);
			thecentext.setText(currentTime);
			onWork(0);
		}else if (v.getId() == R.id.seclayout2) {
			currentTime=TimeTools.getSpecifiedDayAfter(currentTime);
			thecentext.setText(currentTime);
			onWork(0);
		}else if (v.getId() == R.id.thecentext) {
			// strToDateLong returns null when currentTime cannot be parsed, in which case no
			// picker is shown.
			Date d1 = strToDateLong(currentTime);
			if(d1!=null){
				Calendar c = Calendar.getInstance(); 
		        c.setTimeInMillis(d1.getTime());
				DatePickerDialog dPicker =new DatePickerDialog(this,
						new initDiaTime(), c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				dPicker.show();
			}
		}else if (v.getId() == R.id.thetest_tjzs_value||v.getId()==R.id.thericon_right) {//显示
			// Row views carry their row index in the tag, so it is parsed back into an index into
			// database.
			int tag = Integer.parseInt(v.getTag().toString());
			BindCarItemGjcxBase bjBase=database.get(tag);
			bjBase.isShow=true;
			List<BindCarItemGjcx2Base> secList_=bjBase.secList;
			for (int j = 0; j < secList_.size(); j++) {
				BindCarItemGjcx2Base base2 = secList_.get(j);
				// Only entries with no place name yet and both coordinates present are looked up;
				// names are filled in asynchronously by onListenResultValueTj, while
				// notifyDataSetChanged below only redraws the expanded row at once.
				if(TextUtils.isEmpty(base2.tjName)&&!TextUtils.isEmpty(base2.x)&&!TextUtils.isEmpty(base2.y)){
					LatLng latlng=new LatLng(Double.parseDouble(base2.x),Double.parseDouble(base2.y));
					latlng=convertGPSToBaidu(latlng);
			        GeoCoder mSearchVa_ = newRowSearch();
					mSearchVa_.setOnGetGeoCodeResultListener(new onListenResultValueTj(tag,j)); 
					mSearchVa_.reverseGeoCode(new ReverseGeoCodeOption()  
					.location(latlng));
				}
			}
			adapter.notifyDataSetChanged();
		}else if (v.getId() == R.id.thetest_tj_value||v.getId()==R.id.thericon_right_xia) {//隐藏
			int tag = Integer.parseInt(v.getTag().toString());
			BindCarItemGjcxBase bjBase=database.get(tag);
			// Collapsing hides the entries but keeps any names already resolved, so expanding
			// again looks up only what is still missing.
			bjBase.isShow=false;
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * 字符串转换到时间格式
	 */
	@SuppressLint("SimpleDateFormat")
	private Date strToDateLong(String strDate) {
		// The ParsePosition form of parse returns null on failure instead of throwing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	@Override
	protected void onResume() {
		YouDaoMsgReceiver.invite=null;//消除已经读入的消息
		// Data is loaded automatically only on the first resume; later resumes keep the current
		// list.
		if(database==null){
			onWork(0);
		}
		super.onResume();
	}
		
	@Override
	public void onUpdate() {
		onWork(0); 
	}

	private void onMoreWork() {
		onWork(database.size()); 
	}
	
	private void onWork(int offset) {
		this.offset = offset;
		Map<String, String> param = new HashMap<String, String>();
		param.put("deviceId", deviceId);//当前车辆id
		// customerId is the login token when no device owner id was passed; when one was, it is
		// sent empty if the token equals that id and the token otherwise.
		if(TextUtils.isEmpty(device4CustomerId)){//设备绑定人的id
			param.put("customerId", lp.getToken());
		}else{
			param.put("customerId", lp.getToken().equals(device4CustomerId)?"":lp.getToken());
		}//代表绑定人
		param.put("addtime", currentTime);
		param.put("currentPubKey", lp.getPubKey());
		String controlkey=JPushInterface.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		// Comma-joined fields: empty, token, empty, current time from TimeTools, push registration
		// id, then the BLE login flag, which onTaskDone resets to "N" after a successful call.
		String thelast=","+lp.getToken()+",,"+TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast=InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		// The request object is created once with this activity as its callback; later calls only
		// swap the parameters before exe().
		if (task_all == null) {
			task_all = new BoundCarGj_Request(this,true,param);
			task_all.setCallBack(this);
		} else {
			task_all.resetParam(param,true);
		}
		task_all.exe();
	}
	
	
	


	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object result) {
		if (isFinishing() || this==null) {
			return;
		}
		// Any failure ends a pull refresh. Code 16 only adds the network toast.
		if(pullDownView!=null){
			// A failure during pull refresh must end the refresh state, or the header would stay
			// in its updating state.
			if(pullDownView.getMyState()==PullToRefresh.STATE_UPDATE){
				pullDownView.endUpdate();
			}
		}
		if(errorCode ==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, 
            getString(R.string.thenetunused), 200).show();
		}else{
			// For non-network failures the result is read from the task; errorCode 5555 opens
			// LoginPageActivity with CLEAR_TOP and sends a broadcast, any other code shows c.msg
			// if it is non-empty.
			CommonResult c=(CommonResult)task_all.getResult();
			if(c!=null){
				if(c.errorCode==5555){
					Intent intent=new Intent(getApplicationContext(),LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent mIntent=new Intent("发送广播");  
					mIntent.putExtra("gbvalue", "发送广播");  
					sendBroadcast(mIntent);  
				}else {
					if(!TextUtils.isEmpty(c.msg)){
						 Toast t=CustomToastUtils.makeText(this, R.drawable.failtoast, c.msg, 200);
						 if(t!=null)t.show();
					}
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (isFinishing() || this==null) {
			return;
		}
		if(lp!=null){
			lp.setIsBleLogin("N");//重置蓝牙登录控制值
		}
		BindCarListGjAdapter listAdapter = (BindCarListGjAdapter) result;
		final List<BindCarItemGjcxBase> albums =listAdapter.albumList;
		    isMoreList = false;
		    // A page holding 30 or more rows sets isMoreList; fewer, or a null list, clears it.
		    if (albums != null) {// 判断是否还有更多数据
				if (albums.size() >= 30) {
					isMoreList = true;
				}
			}else {
				isMoreList = false;
			}
        	// In pull-refresh state the new page always replaces the list. Otherwise it replaces
        	// the list when offset is 0 or nothing is loaded yet, and is appended for a later
        	// offset.
        	if (pullDownView.getMyState()==PullToRefresh.STATE_UPDATE) {//刷新
        		database=albums;	
        		pullDownView.endUpdate();// 更新结束
        		setHeadGone();
			}else {// 获取更多
				if(database==null || offset==0){
					database=albums;	
				}else{
					database.addAll(albums);
				}
				setHeadGone();
			}
	}

	/**
	 * Shows the "no data" header for an empty list and removes it once rows exist, then redraws
	 * and starts address lookups for the new rows.
	 */
	private void setHeadGone() {//设置header问题
		if(Utils_4_Image.hasSDK23()){
			if (database.size()==0) {
				viewNone.setVisibility(View.VISIBLE);
				if (listView.getHeaderViewsCount()==0) {
					listView.addHeaderView(viewNone);
				}
			}
			if (database.size()>0) {
				if (listView.getHeaderViewsCount()>0) {
					listView.removeHeaderView(viewNone);
				}
			}
		}
		adapter.notifyDataSetChanged();
		toGetLocValue();
	}

	/**
	 * Each row can start up to three lookups, tagged 1 for start, 2 for end and 3 for first point;
	 * only fields with an empty name and both coordinates set are requested. A lookup still
	 * pending when this runs again is requested a second time, as its field is still empty.
	 */
	private void toGetLocValue() {
		if(database!=null){
			for (int i = 0; i < database.size(); i++) {
				BindCarItemGjcxBase bjBase=database.get(i);
				if(TextUtils.isEmpty(bjBase.adress_start)&&!TextUtils.isEmpty(bjBase.startx)&&!TextUtils.isEmpty(bjBase.starty)){
					// Coordinates are parsed with the x field as latitude and y as longitude, then
					// converted from GPS to Baidu coordinates before geocoding.
					LatLng latlng=new LatLng(Double.parseDouble(bjBase.startx),Double.parseDouble(bjBase.starty));
					latlng=convertGPSToBaidu(latlng);
			        GeoCoder mSearchVa_ = newRowSearch();
					mSearchVa_.setOnGetGeoCodeResultListener(new onListenResultValue(i,1)); 
					mSearchVa_.reverseGeoCode(new ReverseGeoCodeOption()  
					.location(latlng));
				}
				if(TextUtils.isEmpty(bjBase.adress_end)&&!TextUtils.isEmpty(bjBase.endx)&&!TextUtils.isEmpty(bjBase.endy)){
					LatLng latlng=new LatLng(Double.parseDouble(bjBase.endx),Double.parseDouble(bjBase.endy));
					latlng=convertGPSToBaidu(latlng);
			        GeoCoder mSearchVa_ = newRowSearch();
					mSearchVa_.setOnGetGeoCodeResultListener(new onListenResultValue(i,2)); 
					mSearchVa_.reverseGeoCode(new ReverseGeoCodeOption()  
					.location(latlng));
				}
				if(TextUtils.isEmpty(bjBase.firstName)&&!TextUtils.isEmpty(bjBase.firstX)&&!TextUtils.isEmpty(bjBase.firstY)){
					LatLng latlng=new LatLng(Double.parseDouble(bjBase.firstX),Double.parseDouble(bjBase.firstY));
					latlng=convertGPSToBaidu(latlng);
			        GeoCoder mSearchVa_ = newRowSearch();
					mSearchVa_.setOnGetGeoCodeResultListener(new onListenResultValue(i,3)); 
					mSearchVa_.reverseGeoCode(new ReverseGeoCodeOption()  
					.location(latlng));
				}
			}
		}
	}

	
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return database == null ? 0 : database.size();
		}

		@Override
		public Object getItem(int position) {
			return database == null ? Integer.valueOf(0) : database.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows with entries in secList use GjListItem (type 0) and the rest GjNoSecListItem (type
		 * 1); since ListView recycles views only within a type, the casts in getView match the
		 * branch taken.
		 */
		@Override
		public int getItemViewType(int position) {
			BindCarItemGjcxBase cbase=database.get(position);
			return cbase.secList.size()>0?0:1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BindCarItemGjcxBase cbase=database.get(position);
			LocalRelativeLayout layout;
			if(cbase.secList.size()>0){
				GjListItem item;
				if (convertView == null) {
					item = new GjListItem(MyCarGjListActivity.this,MyCarGjListActivity.this);
				} else {
					item = (GjListItem) convertView;
				}
				layout = item;
				item.update(cbase,position);
			}else{
				GjNoSecListItem item;
				if (convertView == null) {
					item = new GjNoSecListItem(MyCarGjListActivity.this,MyCarGjListActivity.this);
				} else {
					item = (GjNoSecListItem) convertView;
				}
				layout = item;
				item.update(cbase,position);
			}
			return layout;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private class initDiaTime implements DatePickerDialog.OnDateSetListener {
		public initDiaTime() {
		}
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are 0-based: month index 0 becomes 1 and is padded to "01", and
			// day 5 becomes "05", giving the same "yyyy-MM-dd" form that strToDateLong parses.
			monthOfYear++;
			StringBuffer sbf=new StringBuffer();
			sbf.append(year).append("-");
			if(monthOfYear<10){
				sbf.append("0"+monthOfYear);
			}else{
				sbf.append(monthOfYear);
			}
			sbf.append("-");
			if(dayOfMonth<10){
				sbf.append("0"+dayOfMonth);
			}else{
				sbf.append(dayOfMonth);
			}
			currentTime=sbf.toString();
			thecentext.setText(currentTime);
			onWork(0);
		}
	}
	
	private class onListenResultValue implements OnGetGeoCoderResultListener{
		/**
		 * Captured at construction, right after database is set, so it marks which list the row
		 * index refers to; appending a page keeps the same list object, so earlier lookups still
		 * land.
		 */
		private List<BindCarItemGjcxBase> list_ = database;
		private int curVal_;
		private int isStartOrEndBoo;
		public onListenResultValue(int curVal_,int isStartOrEnd) {
			this.curVal_=curVal_;
			this.isStartOrEndBoo=isStartOrEnd;
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				// Results arrive asynchronously and are matched to rows by index, in the list they
				// were asked for: once a refresh or a date change has replaced it, they are dropped.
				if(database!=null&&database==list_&&database.size()>curVal_){
					BindCarItemGjcxBase baseItem_ = database.get(curVal_);
					if(isStartOrEndBoo==1){
						// An empty address is stored as a fixed failure text, so the field is no
						// longer empty and toGetLocValue will not request it again.
						baseItem_.adress_start=TextUtils.isEmpty(result.getAddress())?"信息获取失败":result.getAddress();
					}else if(isStartOrEndBoo==2) {
						baseItem_.adress_end=TextUtils.isEmpty(result.getAddress())?"信息获取失败":result.getAddress();
					}else{
						baseItem_.firstName=TextUtils.isEmpty(result.getAddress())?"信息获取失败":result.getAddress();
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	
	private class onListenResultValueTj implements OnGetGeoCoderResultListener{
		private List<BindCarItemGjcxBase> list_ = database;
		private int curVal_;
		private int curVal2_;
		public onListenResultValueTj(int curVal_,int curVal2_) {
			this.curVal_=curVal_;
			this.curVal2_=curVal2_;
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null) {
				// Both the row index and the entry index are bounds-checked, as the list may have
				// shrunk or been replaced while the lookup ran.
				if(database!=null&&database==list_&&database.size()>curVal_&&database.get(curVal_).secList.size()>curVal2_){
					BindCarItemGjcxBase baseItem_ = database.get(curVal_);
					BindCarItemGjcx2Base baseItem2_ = baseItem_.secList.get(curVal2_);
					baseItem2_.tjName=TextUtils.isEmpty(result.getAddress())?"信息获取失败":result.getAddress();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}
	
	
	GeoCoder mSearch;
	private List<GeoCoder> rowSearches = new ArrayList<GeoCoder>();

	private GeoCoder newRowSearch() {
		// Each lookup gets its own GeoCoder, registered in rowSearches so onDestroy can release
		// it.
		GeoCoder coder = GeoCoder.newInstance();
		rowSearches.add(coder);
		return coder;
	}
	 
    /**
     * 百度转GPS
     */
    public static LatLng convertBaiduToGPS(LatLng sourceLatLng)
    {
        // Converts the point as if it were GPS, then reflects it back: corrected = 2 × source −
        // converted. For a source latitude 30.0 converted to 30.003, the result is 29.997, rounded
        // half-up to six decimals.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        converter.coord(sourceLatLng);

         LatLng desLatLng = converter.convert();

         // 纠偏算法
         double latitude = 2 * sourceLatLng.latitude - desLatLng.latitude;
         double longitude = 2 * sourceLatLng.longitude - desLatLng.longitude;
         BigDecimal bdLatitude = new BigDecimal(latitude);
         BigDecimal bdLongitude = new BigDecimal(longitude);
         bdLatitude = bdLatitude.setScale(6, BigDecimal.ROUND_HALF_UP);
         bdLongitude = bdLongitude.setScale(6, BigDecimal.ROUND_HALF_UP);

         return new LatLng(bdLatitude.doubleValue(),bdLongitude.doubleValue());
    }

    /**
     * GPS转百度
     */
    public static LatLng convertGPSToBaidu(LatLng sourceLatLng)
    {
        // Converts a GPS (WGS84) point into Baidu's map coordinates; every reverse geocode in this
        // class goes through it.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);

        converter.coord(sourceLatLng);

        LatLng desLatLng = converter.convert();

        return desLatLng;
    }
	
}
