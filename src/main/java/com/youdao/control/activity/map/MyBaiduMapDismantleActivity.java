/*
 * Shows on a Baidu map where a device raised a power-cut alert, with the record fetched by device
 * id. While cItem is still null, onResume starts BoundCarDismantle_Request. onTaskDone stores the
 * result, writes a placeholder into the title text and calls toToLocation, which converts the GPS
 * point, drops a marker, centres the map and starts a reverse geocode. The GeoCoder listener hands
 * that result to hler as message 1, and hler rewrites the title with the resolved address and the
 * alert time. Failures go to onTaskAbort, which shows a toast or sends the user to the login page.
 */
package com.youdao.control.activity.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.youdao.control.R;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.request.BoundCarDismantle_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.Car_DismantleBase;
import com.youdao.control.request.utils.CustomToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MyBaiduMapDismantleActivity extends Activity implements View.OnClickListener, TaskCallBack{
	MapView mMapView;
	BaiduMap mBaiduMap;
	GeoCoder mSearch;
	//TitleBar
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	private TextView theTitleLocName;
	//接收参数
	private String deviceId;
	/**
	 * Created on the first onStartWork and reused after that; onTaskDone and onTaskAbort read the
	 * response from it rather than from their callback arguments.
	 */
	private BoundCarDismantle_Request car_request;
	/**
	 * Last successful response; while it is null every onResume requests again, so a record
	 * already fetched is not requested a second time.
	 */
	private Car_DismantleBase cItem;
	@SuppressLint("HandlerLeak")
	private  Handler hler = new Handler() {
		// Runs on the thread that created this Handler, the main thread here, so geocoder results
		// reach the views on the UI thread.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
					ReverseGeoCodeResult reverseResult = (ReverseGeoCodeResult) msg.obj;
					// The title is rewritten only when an address came back and the record still
					// has both coordinates; otherwise the placeholder set by setLocNameValue
					// stays.
					if (!TextUtils.isEmpty(reverseResult.getAddress())&&cItem!=null&&!TextUtils.isEmpty(cItem.cx)&&!TextUtils.isEmpty(cItem.cy)) {
						// A non-empty ctime must hold at least 16 characters; a value shaped like
						// yyyy-MM-dd HH:mm:ss is cut to yyyy-MM-dd HH:mm, while an empty or null
						// ctime is appended unchanged.
						theTitleLocName.setText(new StringBuilder().append("车载设备电源被切断,可能存在被盗风险,请及时实地查看!\n地点：").append(reverseResult.getAddress()).append("\n").append("时间：").append(TextUtils.isEmpty(cItem.ctime) ? cItem.ctime : cItem.ctime.substring(0, 16)).toString());
					}
				break;
			default:
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//接收参数
		deviceId=getIntent().getExtras().getString("deviceId");
		// The Baidu SDK must be initialised before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidumap4personaldismantle);
		titleBtnLeft=(ImageButton)findViewById(R.id.titleBtnLeft);
		title_left_invisible=(RelativeLayout)findViewById(R.id.title_left_invisible);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible.setOnClickListener(this);
		theTitleLocName=(TextView)findViewById(R.id.theTitleLocName);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap=mMapView.getMap();
		//允许我的位置（为定位做准备）
		mBaiduMap.setMyLocationEnabled(true);
		//GEO初始化
		mSearch = GeoCoder.newInstance();
		// Only reverse geocode results are forwarded; forward geocode results lead to no action.
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
				if (reverseResult != null) {
					//地址查询完毕
					Message msg = new Message();
					msg.what=1;
					msg.obj=reverseResult;
					// Posts the result with what=1, the only code hler acts on.
					hler.sendMessage(msg);
				}
			}
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null && result.error != SearchResult.ERRORNO.NO_ERROR) {
					// 错误
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		/** TitleBar*/
        if (v.getId()==R.id.titleBtnLeft||v.getId()==R.id.title_left_invisible) {//返回
     	   finish();
        }
	}
	@Override
	protected void onPause() {
		// The MapView must receive the activity's pause, resume and destroy calls to manage its
		// rendering.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		// cItem is set by onTaskDone, so after a successful fetch later resumes do not request
		// again.
		if (cItem==null) {
			onStartWork();
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// The location layer is turned off first, then the view and the geocoder are released;
		// mMapView is cleared only after its own onDestroy.
		mMapView.onDestroy();
		mSearch.destroy();
		mMapView = null;
		super.onDestroy();
	}
	/**
	 * 转换至坐标点
	 * @param x
	 * @param y
	 */
	public void toToLocation(double x,double y){
		// GPS位置
		LatLng pointDefault = new LatLng(x, y);
		// 使用百度地图
		CoordinateConverter converter = new CoordinateConverter();  
		// The raw point is treated as GPS and converted to Baidu's coordinate system, with x used
		// as latitude and y as longitude; each call adds one more marker without removing earlier
		// ones.
		converter.from(CoordinateConverter.CoordType.GPS); 
		converter.coord(pointDefault); 
		LatLng point = converter.convert();
		// 构建Marker图标
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions options = new MarkerOptions().icon(icon).position(point);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(options);
		//设定中心点坐标  
		MapStatus mMapStatus=new MapStatus.Builder().target(point).zoom(15).build(); 
		//定义MapStatusUpdate  
		MapStatusUpdate mMapStatusUpdate=MapStatusUpdateFactory.newMapStatus(mMapStatus);  
		//改变地图状态  
		mBaiduMap.setMapStatus(mMapStatusUpdate);  
		// The address comes back later through the listener registered in onCreate.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(point));
	}
	
	/**
	 * 启动工作
	 */
	private void onStartWork() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("deviceId", deviceId);
		// Later runs reuse the same request object and only swap its parameters before exe.
		if (car_request == null) {
			car_request = new BoundCarDismantle_Request(this, true, param);
			car_request.setCallBack(this);
		} else {
			car_request.resetParam(param, false);
		}
		car_request.exe();
	}
	@Override
	public void onTaskAbort(final int taskCode, int errCode, Object data) {
		//返回
		if (!isFinishing()&&this!=null) {
			// Network failures get a generic toast; every other error code is handled as a
			// server-side result.
			if(errCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){//网络失败
				CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
			}else{//业务失败
				CommonResult c=null;
				// Only task code 54 has its result read as a CommonResult; for any other code c
				// stays null and nothing is shown.
				if(taskCode==54){
					c = (CommonResult)car_request.getResult();
				}
				if (c != null) {
					// Error code 5555 opens the login page with FLAG_ACTIVITY_CLEAR_TOP and sends
					// a broadcast whose action and gbvalue extra are the same string.
					if (c.errorCode == 5555) {//TOKEN过期
						Intent intent = new Intent(getApplicationContext(),
								LoginPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Intent mIntent = new Intent("发送广播");
						mIntent.putExtra("gbvalue", "发送广播");
						sendBroadcast(mIntent);
					} else if (!TextUtils.isEmpty(c.msg)) {//服务器返回消息
						Toast t = CustomToastUtils.makeText(this,
								R.drawable.failtoast, c.msg, 200);
						if (t != null) {
							t.show();
						}
					}
				}
			}	
		}
	}
	@Override
	public void onTaskDone(int taskCode, Object result) {
		//返回
		if (!isFinishing()&&this!=null) {
			cItem=(Car_DismantleBase) car_request.getResult();
			// cx and cy are strings that must parse as doubles; a record missing either one leaves
			// both the map and the title untouched.
			if (cItem!=null&&!TextUtils.isEmpty(cItem.cx)&&!TextUtils.isEmpty(cItem.cy)) {
				// Placeholder shown until the reverse geocode returns; hler replaces it on
				// success.
				setLocNameValue("地址加载中...");
				toToLocation(Double.parseDouble(cItem.cx),Double.parseDouble(cItem.cy));
			}
		}
	}
	private void setLocNameValue(String locValue){
		// Builds the same alert text as hler, with locValue in place of the address; cItem must be
		// non-null when this is called.
		theTitleLocName.setText(new StringBuilder().append("车载设备电源被切断,可能存在被盗风险,请及时实地查看!\n地点：").append(locValue).append("\n").append("时间：").append(TextUtils.isEmpty(cItem.ctime) ? cItem.ctime : cItem.ctime.substring(0, 16)).toString());
	}
}
