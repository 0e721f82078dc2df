/*
 * Shows one position of a device on a Baidu map, with the resolved street address in the title. If
 * the launching intent carries deviced_x and deviced_y, onResume maps them directly. Otherwise it
 * requests BoundCarStatus_Request with the device id and the stored token, and onTaskDone maps the
 * returned x and y. toToLocation converts the GPS point, drops a marker, centres at zoom 15 and
 * starts a reverse geocode, whose result the GeoCoder listener posts to hler as message 1 for
 * display. onTaskAbort shows a toast for errors or returns the user to login when the token has
 * expired.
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
import com.youdao.control.config.LoginHelp;
import com.youdao.control.request.BoundCarStatus_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.Car_LocalBase;
import com.youdao.control.request.utils.CustomToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 百度地图查看个人动态某一条详情
 */
public class MyBaiduMapSomeActivity extends Activity implements View.OnClickListener, TaskCallBack{
	/**
	 * The map view, its map and the geocoder are created in onCreate and released in onDestroy.
	 */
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
	 * Optional coordinates taken from the intent; when both are non-empty they replace the network
	 * request.
	 */
	private String deviced_x;
	private String deviced_y;
	//用户信息
	private LoginHelp lp;
	/**
	 * Built on first use in onStartWork, then reused with new parameters.
	 */
	private BoundCarStatus_Request car_request;
	/**
	 * Set by onTaskDone; while it is null and the intent gave no coordinates, every onResume
	 * requests again.
	 */
	private Car_LocalBase cItem;
	@SuppressLint("HandlerLeak")
	private  Handler hler = new Handler() {
		// Executes on the main thread, where this Handler was created, so view updates triggered
		// by geocoder callbacks happen on the UI thread.
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
					ReverseGeoCodeResult reverseResult = (ReverseGeoCodeResult) msg.obj;
					// The title is made visible here and shows the address exactly as returned,
					// even when it is empty.
					theTitleLocName.setVisibility(View.VISIBLE);
					theTitleLocName.setText(reverseResult.getAddress());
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
		// getExtras() must be non-null, so the launching intent has to carry extras; a missing
		// coordinate extra simply comes back as null.
		deviced_x=getIntent().getExtras().getString("deviced_x");
		deviced_y=getIntent().getExtras().getString("deviced_y");
		// The Baidu SDK is initialised before the layout holding the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.baidumap4personalitem);
		// Supplies the token that onStartWork sends as customerId.
		lp=new LoginHelp(this);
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
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
				if (reverseResult != null) {
					//地址查询完毕
					Message msg = new Message();
					msg.what=1;
					msg.obj=reverseResult;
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
		// Forwards the activity's lifecycle to the MapView, as the SDK requires.
		mMapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mMapView.onResume();
		// Both extras must parse as doubles; because this runs on every resume, each return to the
		// screen adds another marker and repeats the reverse geocode.
		if (!TextUtils.isEmpty(deviced_x)&&!TextUtils.isEmpty(deviced_y)) {
			toToLocation(Double.parseDouble(deviced_x),Double.parseDouble(deviced_y));
		}else{
			// The network path is used only while no record has been loaded yet.
			if (cItem==null) {
				onStartWork();
			}
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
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
		// The input is treated as GPS coordinates and converted to Baidu's system, with x becoming
		// latitude and y longitude.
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
		// The address is delivered asynchronously to the listener registered in onCreate.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(point));
	}
	
	/**
	 * 启动工作
	 */
	private void onStartWork() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("deviceId", deviceId);
		param.put("customerId", lp.getToken());
		// Later runs reuse the same request object and only reset its parameters before exe.
		if (car_request == null) {
			car_request = new BoundCarStatus_Request(this, true, param);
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
			if(errCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){//网络失败
				CustomToastUtils.makeText(getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
			}else{//业务失败
				CommonResult c=null;
				// Only task code 35 has its result read as a CommonResult; otherwise c stays null
				// and no message is shown.
				if(taskCode==35){
					c = (CommonResult)car_request.getResult();
				}
				if (c != null) {
					// Code 5555 means the token has expired: the login page opens with
					// FLAG_ACTIVITY_CLEAR_TOP and a broadcast goes out whose action and gbvalue
					// extra are the same string.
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
			// Reads the parsed record from car_request, not from the result argument.
			cItem=(Car_LocalBase) car_request.getResult();
			if (cItem!=null) {
				// Here x and y are numeric fields passed in without parsing; a null record leaves
				// the map unchanged.
				toToLocation(cItem.x,cItem.y);
			}
		}
	}
}
