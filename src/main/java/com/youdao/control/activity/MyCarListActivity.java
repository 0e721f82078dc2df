/*
 * Shows the user's bound vehicles in a pull-to-refresh list and loads them page by page from a
 * server request. Resuming with nothing loaded, a pull refresh, a return from a detail screen and
 * reaching the last row all go through onWork, which builds the parameters and reuses one
 * BindCarListRequest. Its callbacks onTaskDone and onTaskAbort replace or extend the shared
 * database list, then setHeadGone toggles the empty-state header and refreshes the adapter. An
 * empty result opens the add-vehicle screen, and a tapped row opens a detail screen for result
 * whose flags are handed back when this screen closes.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.listview.item.ZxsxListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCarListActivity extends DefaultActivity implements View.OnClickListener,TaskCallBack,
		   PullToRefresh.UpdateHandle,AdapterView.OnItemClickListener{

	private ListView listView;//展示数据
	private ImageButton titleBtnLeft;//返回前边界面
	private PullToRefresh pullDownView;//刷新
	private ListViewAdapter adapter;//适配器
	
	private ImageFetcher mImageFetcher;//图片加载器及缓存
    private int imageWidth;//imageview每张图片的宽度
	
	private List<BindCarItemBase> database;//展示LIST集合数据
	/**
	 * Created by the first onWork call and reused after that with new parameters, so onTaskAbort
	 * reads the latest request's result from it.
	 */
	private BindCarListRequest task_all;
	private RelativeLayout title_left_invisible;
	
	/**
	 * Set when a page came back with 30 or more items; getView checks it to decide whether drawing
	 * the last row fetches another page.
	 */
	private boolean isMoreList;//是否存在下一页LIST展示数据
	/**
	 * Kept from the last onWork call so the callbacks know whether to replace the list (0) or
	 * append to it.
	 */
	private int offset;//LIST展示数据的偏移量
	private View viewNone;
	/**
	 * Posts the delayed reload that follows a return from the detail screen.
	 */
	private Handler handerWorkList=new Handler();
	
	/**
	 * Filled from the detail screen's isBoo and isBooJb extras and returned to the caller by
	 * finishCurrentBack; isTheReaultCodeJb also turns on the current-car check after a load.
	 */
	private boolean isTheResultCode;//返回的状态
	private boolean isTheReaultCodeJb;
	
	@Override
	@SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image fetcher and row width are set up first because getView hands both to every row
		// it draws.
		initImageViewCon();
		setContentView(R.layout.fragment_db_list);
		initLogin();
		initView();		
		
	}
	
	/** 初始化图片缓存 */
    private void initImageViewCon() {
 		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
 				"MyCarListActivity");
 		cacheParams.setMemCacheSizePercent(0.06f);
 		mImageFetcher = new ImageFetcher(this);
 		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
 		imageWidth = getResources().getDimensionPixelSize(R.dimen.want_page_item_image_w);
    }
	
	private void initView(){
		titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible= (RelativeLayout) findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		
		listView=(ListView)findViewById(R.id.invitelistview);
		
		/**设置listview的属性*/
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		viewNone = getLayoutInflater().inflate(R.layout.listviewaddnone, null, true);
		// Only when hasSDK23 is true is the empty-state view attached as a hidden header, which
		// setHeadGone later shows or removes; otherwise no empty-state view is added.
		if(Utils_4_Image.hasSDK23()){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		     TextView listviewValue=(TextView)viewNone.findViewById(R.id.listviewNoneTextValue);
			 listviewValue.setText("暂无数据");
			 viewNone.setVisibility(View.GONE);
			 listView.addHeaderView(viewNone);
		 }
		
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titleBtnLeft||v.getId()==R.id.title_left_invisible){
			finishCurrentBack();
		}
	}

	@Override
	protected void onResume() {
		YouDaoMsgReceiver.invite=null;
		// Loads only while nothing has been loaded, so coming back to this screen keeps the
		// current list; later reloads come from a pull refresh or onActivityResult.
		if(database==null)onWork(0);
		super.onResume();
	}

	@Override
	public void onUpdate() {
		// A pull refresh always restarts from the first page.
		onWork(0);
	}
	
	/** 加载更多的LIST数据 */
	private void onMoreWork(){
		
		// The next page starts at the number of items already held, e.g. 30 loaded items give
		// offset 30.
		onWork(database.size());
	}
	
	/** 加载车辆LIST数据 */
	private void onWork(int offset){
		this.offset=offset;
		Map<String, String> param =null;
        param = new HashMap<String, String>();
        param.put("offset", offset+"");
        param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		String controlkey=JPushInterface.getRegistrationID(getApplicationContext());
		// thelast joins a leading empty field, the token, an empty field, the current time, the
		// push registration ID and the BLE login flag with commas, then InDes.formatOriginalText
		// transforms it before it is sent.
		String thelast=","+lp.getToken()+",,"+TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast=InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		param.put("controlkey", controlkey);
		// Reusing the task keeps one callback target; resetParam swaps in the new parameters
		// before exe runs it again.
		if(task_all == null){
			task_all = new BindCarListRequest(this, true,param);
			task_all.setCallBack(this);
		}else{
			task_all.resetParam(param, false);
		}
		task_all.exe();
	}
	
	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object result) {
		if(isFinishing()||this==null){
			return ;
		}
		// Any failure ends a pending pull refresh.
		if (pullDownView != null
				&& pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {

			pullDownView.endUpdate();
		}
		// This branch only shows a toast; the list is left as it is.
		if(errorCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION){
			Toast t = CustomToastUtils.makeText(
					getApplicationContext(), R.drawable.failtoast, 
					getString(R.string.thenetunused), 200);
			t.show();
		}else{
			// On a failed first load, an empty list lets the adapter and the empty header show the no-data state.
			if(database==null||offset==0)database=new ArrayList<BindCarItemBase>();
			else isMoreList=false;
			setHeadGone();
			// The error details come from the request object itself, not from the result argument.
			CommonResult c = (CommonResult) task_all.getResult();
			if (c != null) {
				// Error code 5555 opens the login screen and sends a broadcast whose action string
				// is also its gbvalue extra.
				if (c.errorCode == 5555) {
					Intent intent = new Intent(getApplicationContext(),
							LoginPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Intent mIntent=new Intent("\u53d1\u9001\u5e7f\u64ad");
					mIntent.putExtra("gbvalue", "\u53d1\u9001\u5e7f\u64ad");
					sendBroadcast(mIntent);
				} else if(c.errorCode==9999){
					// Leaves for the add-vehicle screen only when the detail screen reported
					// isBooJb and no earlier ispkCurrentValue run has seen any item.
					if(isTheReaultCodeJb&&!isCurrentCarNone){
						goToBoundSomeActivity();
					}
				}else {
					Toast t = CustomToastUtils.makeText(this,
							R.drawable.failtoast, c.msg, 200);
					if(t!=null)t.show();
				}
			}
		}
	}
	
	/**跳转到绑定车页面**/
	private void goToBoundSomeActivity(){
		// Replaces this screen with the add-vehicle screen and sends the same broadcast as the
		// 5555 branch.
		Intent intent = new Intent(this, TheBoundSomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		Intent mIntent=new Intent("\u53d1\u9001\u5e7f\u64ad");
		mIntent.putExtra("gbvalue", "\u53d1\u9001\u5e7f\u64ad");
		sendBroadcast(mIntent);
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if(isFinishing()||this==null){
			return ;
		}
		// A successful load sets the BLE login flag to "N", so later thelast values carry that
		// flag.
		if(lp!=null)lp.setIsBleLogin("N");
		List<BindCarItemBase> albums = ((BindCarListAdapter) result).albumList;

		// A full page hints at more data: 30 items set it true, 12 set it false.
		isMoreList = albums != null && albums.size() >= 30;
		
		// A pull refresh always replaces the list; other loads replace it at offset 0 and append
		// at any other offset.
		if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
			database=albums;
			pullDownView.endUpdate();
			setHeadGone();
			if(database.size()==0){
				goToBoundSomeActivity();
			}
		} else {
			if (database == null || offset == 0) {
				database = albums;
			} else {
				database.addAll(albums);
			}
			setHeadGone();
			// Checks the current car only on non-refresh loads.
			if(isTheReaultCodeJb)ispkCurrentValue();
			if(database.size()==0){
				goToBoundSomeActivity();
			}
		}
	}
	
	private boolean isCurrentCarNone;//当前车是否存在
	private boolean isCurrentShow;//是否显示当前车
	
	/**
	 * Looks for the stored car ID among the loaded items; if it is absent, the first item's ID
	 * becomes the current car. isCurrentCarNone turns true as soon as any item is seen, and
	 * isCurrentShow records whether the stored ID matched.
	 */
	private void ispkCurrentValue(){
		String isCurrentCarId="";
		isCurrentShow=false;
		for(int i=0;i<database.size();i++){
			isCurrentCarNone=true;
			BindCarItemBase bitem=database.get(i);
			if(i==0)isCurrentCarId=bitem.id;
			if(bitem.id.equals(lp.getCarId())){
				isCurrentShow=true;
			}
		}
		if(!isCurrentShow)lp.saveCarId(isCurrentCarId);
	}
	
	/**
	 * Needs database to be non-null because it reads its size; the header is removed once items
	 * exist so it does not take a row position.
	 */
	private void setHeadGone(){
		if(Utils_4_Image.hasSDK23()){
			 viewNone.setVisibility(database.size()==0 ? View.VISIBLE : View.GONE);
			 if(database.size()==0&&listView.getHeaderViewsCount()==0){
				 listView.addHeaderView(viewNone);
			 }
			 if(database.size()>0&&listView.getHeaderViewsCount()>0){
				 listView.removeHeaderView(viewNone);
			 }
		}
		adapter.notifyDataSetChanged();
	}
	
	//点击android操作系统键触发返回事件
	@Override
	public void onBackPressed() {
		// finishCurrentBack sets the result and finishes before the default back handling runs.
		finishCurrentBack();
		super.onBackPressed();
	}

	/**当前页面的销毁事件*/
	private void finishCurrentBack(){
		// The flags are returned with RESULT_OK only when the detail screen reported isBoo;
		// otherwise the caller gets RESULT_CANCELED.
		if(isTheResultCode) { 
		    Intent intent = new Intent();     
		    intent.putExtra("isTheResultCode", isTheResultCode);    
		    intent.putExtra("isTheReaultCodeJb", isTheReaultCodeJb);   
		    intent.putExtra("isCurrentCarNone", isCurrentCarNone);
		    intent.putExtra("isCurrentShow", isCurrentShow);
		    setResult(RESULT_OK, intent); 
		}else{
			setResult(RESULT_CANCELED);  
		}
		
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Header rows shift positions: with the empty header attached, a tap at position 1 maps to
		// item 0, and a tap on the header gives a negative index that is ignored.
		int titlecount = listView.getHeaderViewsCount();
		if (titlecount > 0) {
			position -= titlecount;
		}
		
		if(position>=0){
			BindCarItemBase ibase=database.get(position);
			Intent intent = new Intent(this, TheBoundSomeJBActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("requestId", ibase.id);
			intent.putExtra("requestType", ibase.status1);
			// Request code 1 is the one onActivityResult checks before reading the returned flags.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Every return, whatever its result, schedules a reload from offset 0 one second later.
		handerWorkList.postDelayed(new Runnable() {              
	        @Override
	        public void run() { 
	        	onWork(0);
	    }}, 1000);
		
		if (resultCode == RESULT_OK && requestCode == 1) {
			
			if (data != null) {
				isTheResultCode = data.getExtras().getBoolean("isBoo");
				isTheReaultCodeJb = data.getExtras().getBoolean("isBooJb");
			}
			super.onActivityResult(requestCode, resultCode, data);
		  }
		
		}
	
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the first load sets database.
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
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZxsxListItem zxsxListView;
			if (convertView == null) {
				zxsxListView = new ZxsxListItem(MyCarListActivity.this);	
			} else {
				zxsxListView = (ZxsxListItem) convertView;
			}
			// Rows are reused through convertView, so update must overwrite everything a row shows
			// for the new position.
			zxsxListView.update(database.get(position), position, mImageFetcher, imageWidth);
			
			// Drawing the last row while isMoreList is set starts loading the next page.
			if (position == database.size()-1 && isMoreList) {
				MyCarListActivity.this.onMoreWork();
			}
			
			return zxsxListView;
		}
	}
	
	@Override
	protected void onFinishTheActivity() {
		// Unlike finishCurrentBack, this closes without setting a result first.
		finish();
	}

}
