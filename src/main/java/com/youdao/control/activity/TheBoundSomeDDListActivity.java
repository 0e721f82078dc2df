/*
 * Shows a paged list of orders that loads more rows as the user scrolls and opens
 * TheBoundSomeDDDetailActivity for a tapped row. onResume and pull-to-refresh call onWork(0),
 * while onMoreWork asks for the next page using the current row count as offset. One
 * BoundCarDDListRequest is reused for every call and reports to onTaskDone or onTaskAbort. These
 * set database and isMoreList. When the adapter draws the last row while isMoreList is true, it
 * starts the next page. setHeadGone keeps the empty-data header in step with the row count and
 * refreshes the adapter.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.youdao.control.request.BoundCarDDListRequest;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.adapter.GetDDListAdapter;
import com.youdao.control.request.database.GetDDItemBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.listview.item.DDListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TheBoundSomeDDListActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack, PullToRefresh.UpdateHandle,AdapterView.OnItemClickListener{
	/**定义一个变量判断是否有更多的数据 */
	private boolean isMoreList;
	/**定义图片的宽度 */
	private int w_;
	/**
	 * Shared image loader handed to each row in getView, so it must exist before the list draws.
	 */
	private ImageFetcher			mImageFetcher;
	private PullToRefresh pullDownView;
	private int offset;
	private ListView listView;
	private ListViewAdapter adapter;
	private View viewNone;
	private BoundCarDDListRequest task_all;
	private List<GetDDItemBase>database;
	private ImageButton 	titleBtnLeft;
	private	RelativeLayout 	title_left_invisible;
	private TextView titleNameLeft;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageViewCon();
		setContentView(R.layout.fragment_db_list);
		initLogin();
		initView();
	}

	/**
	 * Runs before setContentView and initView, so the fetcher and width are ready for the first
	 * getView. The cache, named "MyCarListActivity", may use 6% of memory.
	 */
	private void initImageViewCon() {
		/**初始化图片加载的信息  */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "MyCarListActivity");
		cacheParams.setMemCacheSizePercent(0.06f);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		w_=this.getResources().getDimensionPixelSize(R.dimen.want_page_item_image_w);
	}
	private void initView() {
		titleBtnLeft	=	(ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible	=	(RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);	
		titleNameLeft = (TextView) findViewById(R.id.titleNameLeft);
		titleNameLeft.setText(getString(R.string.canuse_ddlb));
		
		pullDownView	=	(PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView		=	(ListView)findViewById(R.id.invitelistview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		//无数据时显示的头部
		viewNone		    = getLayoutInflater().inflate(R.layout.listviewaddnone, null, true);
		// Only when Utils_4_Image.hasSDK23() is true is the empty header added up front, hidden;
		// otherwise setHeadGone only refreshes the adapter.
		if(Utils_4_Image.hasSDK23()){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			TextView listviewNoneTextValue = (TextView)viewNone.findViewById(R.id.listviewNoneTextValue);
			listviewNoneTextValue.setText("暂无数据");
			viewNone.setVisibility(View.GONE);
			//直接添加这个一个头部,处理数据的时候，控制他的显示,在初始化的时候就去添加
			listView.addHeaderView(viewNone);
		}
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.titleBtnLeft)|| v.getId() == R.id.title_left_invisible) {
			// 返回键
			finishCurrentBack();
		} 
	}
	@Override
	protected void onResume() {
		// Clears the shared YouDaoMsgReceiver.invite on every resume, before the load check.
		YouDaoMsgReceiver.invite = null;
		// Fetches only while nothing is loaded, so returning from the detail screen keeps the list
		// and its scroll state.
		if (database == null) {
			onWork(0);

		}
		super.onResume();
	}
	@Override
	public void onUpdate() {
		// A pull-to-refresh always reloads from the first page.
		onWork(0);
	}

	private void onMoreWork() {
		// The next page starts after the rows already held; with 30 rows loaded the request asks
		// for offset 30.
		onWork(database.size());
	}
	private void onWork(int offset) {
		this.offset=offset;
		Map<String,String> param = new HashMap<String,String>();
		param.put("offset", new StringBuilder(String.valueOf(offset)).toString());
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		String controlkey = JPushInterface.getRegistrationID(getApplicationContext());
		// Comma-joined request fields; with token T, time X, registration id K and flag Y the text
		// is ",T,,X,K,Y" before InDes.formatOriginalText processes it.
		String thelast = ","+ lp.getToken() + ",,"+TimeTools.initCurrentTm()+","+controlkey+","+lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		param.put("controlkey", controlkey);
		// The task and its callback are set up once; later calls only swap in the new parameters
		// before running it again.
		if(task_all==null){
			task_all = new  BoundCarDDListRequest(this,true,param);
			task_all.setCallBack(this);
		}else{
			task_all.resetParam(param,false);
		}
		task_all.exe();
	}
	@Override
	public void onTaskAbort(int taskCode, int reasonCode, Object data) {
		if(!this.isFinishing()&&this!=null){
		if(pullDownView!=null&&pullDownView.getMyState()==PullToRefresh.STATE_UPDATE){
			pullDownView.endUpdate();
		}
		// A network failure only shows a toast. database and isMoreList stay as they were, so
		// drawing the last row again retries the next page.
		if(reasonCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION)	{ //无网络的错误
			Toast toast = CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, getString(R.string.thenetunused), 200);
			toast.show();
		}else{
		// On a first-page failure the rows become an empty list, never null. The empty header shows and
		// onResume does not fetch again.
		if(database==null||this.offset==0){
			database = new ArrayList<GetDDItemBase>();
		}else{
			// A failed later page keeps the rows already loaded but stops further paging.
			isMoreList=false;
		}
		setHeadGone();
		CommonResult c = (CommonResult) task_all.getResult();
		if(c!=null){
			// Result code 5555 sends the user to LoginPageActivity, clearing activities above it,
			// and sends a broadcast carrying a gbvalue extra; other codes show c.msg in a toast.
			if(c.errorCode == 5555){ 
				Intent intent = new Intent(getApplicationContext(),LoginPageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				Intent mIntent = new Intent("发送广播");
				mIntent.putExtra("gbvalue","发送广播");
				sendBroadcast(mIntent);
			}else{
				Toast t=CustomToastUtils.makeText(this,R.drawable.failtoast, c.msg, 200);
				if(t!=null){
					t.show();
				}
			}
		}
	   }
	  }
	}
	@Override
	public void onTaskDone(int taskCode, Object result) {
		if(!this.isFinishing()&&this!=null){
		if(lp!=null){
			// After a success the BLE login flag is reset to "N", so later thelast strings carry
			// N.
			lp.setIsBleLogin("N");
		}
		GetDDListAdapter getAdapter = (GetDDListAdapter)result;
		List<GetDDItemBase> albums= getAdapter.albumList;
		// A full page means more may follow: 30 rows set isMoreList true, 12 rows or a null list
		// set it false.
		isMoreList=albums!=null&&(albums.size()>=30);
		// A refresh replaces the rows. A later page is appended, so 30 rows plus a second page of
		// 30 gives 60; otherwise the new list replaces the old.
		if(pullDownView.getMyState()==PullToRefresh.STATE_UPDATE){
			database=albums;
			pullDownView.endUpdate();
			setHeadGone();
		}else{
			if (database != null&&this.offset!=0) {
				database.addAll(albums);
			} else
				database = albums;
			setHeadGone();
		}
	  }
	}
	/**
	 * Needs database set beforehand. With 0 rows the header is shown, and added if missing. With
	 * rows present it is removed, so tapped positions match database indices.
	 */
	private void setHeadGone(){
		if(Utils_4_Image.hasSDK23()){
			viewNone.setVisibility(database.size() == 0 ? View.VISIBLE : View.GONE);
			if((database.size() == 0)&&(listView.getHeaderViewsCount()==0)){
				listView.addHeaderView(viewNone);
			}
			if((database.size() > 0)&&(listView.getHeaderViewsCount()>0)){
				listView.removeHeaderView(viewNone);
			}
		}
		adapter.notifyDataSetChanged();
	}
	private class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the activity's current rows each time, so reassigning database takes effect on
			// the next notifyDataSetChanged.
			return database == null ? 0 : database.size();
		}
		@Override
		public Object getItem(int position) {
			return (database == null ? 0 : database.get(position));
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			DDListItem item = null;
			// All rows share one view class, so a recycled convertView can be cast and refilled
			// directly.
			if(convertView==null){
				item= new DDListItem(TheBoundSomeDDListActivity.this);
				view=item;
			}else{
				item=(DDListItem)convertView;
				view=item;
			}
			//更新view
			item.update(database.get(position),position,mImageFetcher, w_);
			//判断包含已经到底部了，然后就去请求,更多的页面,当已经判断有更多的列表
			if(position==(database.size()-1)&&isMoreList){
				onMoreWork();
			}
			return view;
		}
		
	 }
	@Override
	public void onBackPressed() {
		finishCurrentBack();
		super.onBackPressed();
	}
	private void finishCurrentBack() {
		// Sets RESULT_CANCELED and finishes; onBackPressed then still runs the default back
		// handling.
		setResult(RESULT_CANCELED);
		this.finish();
		return;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long i) {
		//获取头部的数量
		int titlecount=listView.getHeaderViewsCount();
		if(titlecount>0){
			position=position-titlecount;
		}
		// A negative index means a header was tapped, which opens nothing.
		if(position>=0){
			GetDDItemBase ibase = database.get(position);
			
			Intent intent = new Intent(TheBoundSomeDDListActivity.this,TheBoundSomeDDDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("requestId", ibase.id);
			// The row id goes to the detail screen as "requestId", using request code 1 and a
			// slide animation.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
		}
	}

	@Override
	protected void onFinishTheActivity() {
		this.finish();
	}


}
