/*
 * Shows the detail rows of one order, whose id arrives in the launching intent's "requestId"
 * extra. onResume starts the first fetch and a pull-to-refresh starts another, both through
 * onWork(0), which reuses one request task. The task reports back through onTaskDone or
 * onTaskAbort. Those set database and call setHeadGone, which toggles the empty-data header and
 * refreshes ListViewAdapter. The adapter draws rows in two view types. The second type is filled
 * from fields of the whole response kept in getAdapter, not from its own row.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.request.BoundCarDDDetail_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.adapter.GetDDDetailAdapter;
import com.youdao.control.request.database.GetDDDetailItemBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.listview.item.DDDetailItem1;
import com.youdao.control.ui.listview.item.DDDetailItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TheBoundSomeDDDetailActivity extends DefaultActivity implements View.OnClickListener, TaskCallBack, PullToRefresh.UpdateHandle{
	/**
	 * Rows currently shown; null means nothing has loaded yet, and onResume relies on that to
	 * decide whether to fetch.
	 */
	private List<GetDDDetailItemBase> database;
	private ImageButton 	titleBtnLeft;
	private	RelativeLayout 	title_left_invisible;
	private TextView titleNameLeft;
	/**
	 * Offset of the last request, checked in onTaskDone to choose between appending and replacing
	 * rows.
	 */
	private int offset;
	private PullToRefresh pullDownView;
	private ListView listView;
	private ListViewAdapter adapter;
	private View viewNone;
	private BoundCarDDDetail_Request task_all;
	/**
	 * Last successful response, kept because the second row type draws its id, orderStatus,
	 * aggregateAmount and addtime from it.
	 */
	private GetDDDetailAdapter getAdapter;
	private String requestId;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with "requestId"; the list screen sets it to the tapped
		// row's id.
		Bundle extras=getIntent().getExtras();
		requestId=extras.getString("requestId");
		setContentView(R.layout.fragment_db_list);
		initLogin();
		initView();
	}
	private void initView() {
		titleBtnLeft	=	(ImageButton)findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		title_left_invisible	=	(RelativeLayout)findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);	
		titleNameLeft = (TextView) findViewById(R.id.titleNameLeft);
		titleNameLeft.setText("订单详情");
		
		pullDownView	=	(PullToRefresh) findViewById(R.id.pullDownView);
		pullDownView.setUpdateHandle(this);
		listView		=	(ListView)findViewById(R.id.invitelistview);
		listView.setFadingEdgeLength(0);
		listView.setDividerHeight(0);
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
		// Fetches only while nothing is loaded, so coming back to this screen keeps the shown
		// rows; after a non-network failure database is an empty list and no refetch happens.
		if (database == null) {
			onWork(0);

		}
		
		super.onResume();
	}
	@Override
	public void onUpdate() {
		// A pull-to-refresh always reloads from offset 0.
		onWork(0);
	}
	private void onWork(int offset) {
		this.offset=offset;
		Map<String,String> param = new HashMap<String,String>();
		param.put("offset", new StringBuilder(String.valueOf(offset)).toString());
		param.put("customerId", lp.getToken());
		param.put("currentPubKey", lp.getPubKey());
		param.put("id", requestId);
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
			task_all = new  BoundCarDDDetail_Request(this,true,param);
			task_all.setCallBack(this);
		}else{
			task_all.resetParam(param,false);
		}
		task_all.exe();
	}
	@Override
	public void onTaskAbort(int taskCode, int reasonCode, Object data) {
		
		// Any running pull-to-refresh animation is ended first, whatever the failure.
		if(!this.isFinishing()&&this!=null){
		if(pullDownView!=null&&pullDownView.getMyState()==PullToRefresh.STATE_UPDATE){
			pullDownView.endUpdate();
		}
		// A network failure only shows a toast and leaves database untouched, so if it is still
		// null the next onResume tries again.
		if(reasonCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION)	{ //无网络的错误
			Toast toast = CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, getString(R.string.thenetunused), 200);
			toast.show();
		}else{
		// Any other failure clears the rows and shows the empty header before the server message
		// is handled.
		database = new ArrayList<GetDDDetailItemBase>();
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
		getAdapter = (GetDDDetailAdapter)result;
		List<GetDDDetailItemBase> albums= getAdapter.albumList;
		// A refresh replaces the rows. Otherwise rows are appended only when data exists and
		// offset is non-zero; in every other case they replace what was there.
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
	 * rows present it is removed, so ListView positions line up with database indices.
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
		public int getItemViewType(int position) {
			// typd 0 maps to type 0 and any other value to type 1, matching the two types declared
			// below. The ListView therefore recycles only views of the same class.
			return database.get(position).typd==0?0:1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The convertView casts below depend on getItemViewType giving this row the same type
			// as the recycled view.
			if(database.get(position).typd==0){
				DDDetailItem1 item1 = null;
				if(convertView==null){
					item1= new DDDetailItem1(TheBoundSomeDDDetailActivity.this);
					view=item1;
				}else{
					item1=(DDDetailItem1)convertView;
					view=item1;
				}
				item1.update(database.get(position),position);
			}else{
				DDDetailItem2 item2 = null;
				if(convertView==null){
					item2= new DDDetailItem2(TheBoundSomeDDDetailActivity.this);
					view=item2;
				}else{
					item2=(DDDetailItem2)convertView;
					view=item2;
				}
				//更新view
				item2.update(getAdapter.id,getAdapter.orderStatus,new StringBuilder(String.valueOf(getAdapter.aggregateAmount)).toString(),getAdapter.addtime);
			}
			return view;
		}
		
	 }
	@Override
	public void onBackPressed() {
		// Sets RESULT_CANCELED and finishes before the default back handling runs.
		finishCurrentBack();
		super.onBackPressed();
	}
	private void finishCurrentBack() {
		setResult(RESULT_CANCELED);
		this.finish();
		return;
	}

	@Override
	protected void onFinishTheActivity() {
		this.finish();
	}
}
