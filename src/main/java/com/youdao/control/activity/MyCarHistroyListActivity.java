/*
 * Shows a paged history list for one car and device, loaded by BindCarHistroyListRequest and drawn
 * by an inner BaseAdapter that reads the shared database list. The first request runs in onResume.
 * Pull-to-refresh, picking a date and a successful child result each reload from offset 0. Binding
 * the last row loads the next page while isMoreList is set. onTaskDone and onTaskAbort replace or
 * extend database, switch the empty-list header and may overwrite the stored car id. A title-bar
 * toggle swaps the title for a date filter, and its yyyy-MM-dd value is sent as addtime. Flags
 * from the child screen are handed back when this screen closes.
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

import com.youdao.control.R;
import com.youdao.control.YouDaoMsgReceiver;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.img.read.ImageCache;
import com.youdao.control.img.read.ImageFetcher;
import com.youdao.control.img.read.Utils_4_Image;
import com.youdao.control.request.BindCarHistroyListRequest;
import com.youdao.control.request.adapter.BindCarHistroyListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarHistroyItemBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.PullToRefresh;
import com.youdao.control.ui.listview.item.HistroyListItem;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyCarHistroyListActivity extends DefaultActivity implements
		View.OnClickListener, TaskCallBack, PullToRefresh.UpdateHandle {

	/**
	 * Loads the brand logo into thebrandlogo at a square size of w_ pixels, read from a dimension
	 * resource.
	 */
	private ImageFetcher mImageFetcher;
	private ImageButton titleBtnLeft;
	private TextView titleName, thecanclebtn, titleBtnRight, thetextv;
	// 品牌图标
	private ImageView thebrandlogo;
	// 跳來的值
	private String currentCarValue, currentCarLogo, deviceId, requestCarId,
			currentTime;
	/**
	 * Date-filter widgets that the titleBtnRight and thecanclebtn handlers show and hide together.
	 * thelayoutzz is also hidden after each non-refresh load.
	 */
	private RelativeLayout title_left_invisible, therelayoutvalue, thelayoutzz;
	private ListView listView;
	private View viewNone;
	private ListViewAdapter adapter;
	private PullToRefresh pullDownView;
	/**
	 * Stays null until the first response or failure. onResume reads null as "never loaded", and
	 * the adapter reads this list directly.
	 */
	private List<BindCarHistroyItemBase> database;
	/**
	 * Offset of the request in flight. The callbacks use it to choose between replacing the list
	 * and appending to it.
	 */
	private int offset, w_;
	/**
	 * isMoreList is set when the last page held at least 30 items. isTheResultCode and
	 * isTheReaultCodeJb come from the child result. isCurrentShow and isCurrentCarNone are set by
	 * ispkCurrentValue, and all four are returned by finishCurrentBack.
	 */
	private boolean isMoreList, isCurrentShow, isTheResultCode,
			isTheReaultCodeJb, isCurrentCarNone;
	/**
	 * One request object serves every page; after the first call only its parameters are reset.
	 */
	private BindCarHistroyListRequest task_all;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The launching intent must carry extras, since getExtras() returns null when it has none.
		this.deviceId = intent.getExtras().getString("deviceId");
		this.currentCarValue = intent.getExtras().getString("currentCarValue");
		this.currentCarLogo = intent.getExtras().getString("currentCarLogo");
		this.requestCarId = intent.getExtras().getString("requestCarId");
		setContentView(R.layout.fragment_dbhistroy_list);
		// Must run before initView, which ends by loading the logo through mImageFetcher at size
		// w_.
		initImageViewCon();
		initLogin();
		initView();
	}

	private void initImageViewCon() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				"MyCarHistroyListActivity");
		cacheParams.setMemCacheSizePercent(0.06f);
		mImageFetcher = new ImageFetcher(this);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		w_ = getResources().getDimensionPixelSize(
				R.dimen.want_page_item_image_w_cq);
	}

	@SuppressLint("SimpleDateFormat")
	private void initCurrentTm() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		this.currentTime = formatter.format(curDate);
	}

	private void initView() {
		this.titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
		this.titleBtnLeft.setOnClickListener(this);
		this.title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		this.title_left_invisible.setOnClickListener(this);
		this.titleBtnRight = (TextView) findViewById(R.id.titleBtnRight);
		this.titleBtnRight.setVisibility(View.VISIBLE);
		this.titleBtnRight.setOnClickListener(this);
		this.thecanclebtn = (TextView) findViewById(R.id.thecanclebtn);
		this.thecanclebtn.setOnClickListener(this);
		// 时间view
		this.therelayoutvalue = (RelativeLayout) findViewById(R.id.therelayoutvalue);
		this.thetextv = (TextView) findViewById(R.id.thetextv);
		this.thetextv.setOnClickListener(this);
		// currentTime is still null here because initCurrentTm runs only from the click handlers,
		// so the date text starts empty and the first request sends no date.
		this.thetextv.setText(this.currentTime);
		this.thelayoutzz = (RelativeLayout) findViewById(R.id.thelayoutzz);
		this.pullDownView = (PullToRefresh) findViewById(R.id.pullDownView);
		this.pullDownView.setUpdateHandle(this);
		this.listView = (ListView) findViewById(R.id.invitelistview);
		this.listView.setFadingEdgeLength(0);
		this.listView.setDividerHeight(0);
		this.viewNone = getLayoutInflater().inflate(R.layout.listviewaddnone,
				null, true);
		if (Utils_4_Image.hasSDK23()) {//新版本系统上添加“暂无数据”头部
			// overScroll could bring some visual effects when it reaches the
			// upper/lower bound of the listview's content.
			this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			TextView emptyText = (TextView) this.viewNone
					.findViewById(R.id.listviewNoneTextValue);
			emptyText.setText("暂无数据");
			this.viewNone.setVisibility(View.GONE);
			// Added before setAdapter, the order that older ListView versions require for header
			// views. It stays hidden until setHeadGone finds an empty list.
			this.listView.addHeaderView(this.viewNone);
		}
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		this.titleName = (TextView) findViewById(R.id.titleName);
		this.thebrandlogo = (ImageView) findViewById(R.id.thebrandlogo);
		onRefreshInitView();
	}

	private void onRefreshInitView() {
		this.titleName.setText(currentCarValue);
		mImageFetcher.loadImage(currentCarLogo, this.thebrandlogo, w_, w_, 0, true);
	}

	@Override
	public void onClick(View v) {
		// This path sets the result code without an intent, unlike finishCurrentBack, which also
		// attaches the flags.
		if (v.getId() == R.id.titleBtnLeft
				|| v.getId() == R.id.title_left_invisible) {
			// 区分是否有值得变化
			if (this.isTheResultCode) {
				setResult(RESULT_OK);
			} else {
				setResult(RESULT_CANCELED);
			}
			finish();
			return;
		}
		if (v.getId() == R.id.titleBtnRight) {
			//显示日期布局
			if (TextUtils.isEmpty(this.currentTime)) {
				initCurrentTm();
				this.thetextv.setText(this.currentTime);
			}
			this.titleBtnLeft.setVisibility(View.GONE);
			this.titleName.setVisibility(View.GONE);
			this.thebrandlogo.setVisibility(View.GONE);
			this.title_left_invisible.setVisibility(View.GONE);
			this.titleBtnRight.setVisibility(View.GONE);
			this.thecanclebtn.setVisibility(View.VISIBLE);
			this.therelayoutvalue.setVisibility(View.VISIBLE);
			this.thetextv.setVisibility(View.VISIBLE);
			this.thelayoutzz.setVisibility(View.VISIBLE);
			return;
		}
		if (v.getId() == R.id.thecanclebtn) {
			//隐藏日期布局
			this.titleBtnLeft.setVisibility(View.VISIBLE);
			this.titleName.setVisibility(View.VISIBLE);
			this.thebrandlogo.setVisibility(View.VISIBLE);
			this.title_left_invisible.setVisibility(View.VISIBLE);
			this.titleBtnRight.setVisibility(View.VISIBLE);
			this.thecanclebtn.setVisibility(View.GONE);
			this.therelayoutvalue.setVisibility(View.GONE);
			this.thetextv.setVisibility(View.GONE);
			this.thelayoutzz.setVisibility(View.GONE);
			// Later requests now send an empty addtime. The list itself is not reloaded until the
			// next refresh or page.
			currentTime = "";
			return;
		}
		if (v.getId() == R.id.thetextv) {
			//显示日期选择对话框
			if (TextUtils.isEmpty(this.currentTime)) {
				initCurrentTm();
				this.thetextv.setText(currentTime);
			}
			// Returns null when the text does not parse as yyyy-MM-dd, and then no dialog opens.
			// Calendar.MONTH is zero-based, which matches the month argument of DatePickerDialog.
			Date d1 = strToDateLong(this.currentTime);
			if (d1 != null) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(d1.getTime());
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						MyCarHistroyListActivity.this, new initDiaTime(),
						c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DATE));
				datePickerDialog.show();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private Date strToDateLong(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		// With a ParsePosition, parse returns null on failure instead of throwing, and it ignores
		// any text after the date.
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}

	@Override
	protected void onResume() {
		YouDaoMsgReceiver.invite = null;
		// 第一次去执行请求
		if (this.database == null) {
			// Resuming after another screen does not reload once a list exists. After a network
			// error database is still null, so the next resume tries again.
			this.onWork(0);
		}
		super.onResume();
	}

	@Override
	public void onUpdate() {
		// 下拉刷新
		onWork(0);
	}

	private class ListViewAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return database == null ? 0 : database.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are bound straight from database in getView, so this value is only what the
			// adapter contract exposes.
			return database == null ? 0 : database.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistroyListItem item = null;
			if (convertView == null) {
				item = new HistroyListItem(MyCarHistroyListActivity.this);
			} else {
				item = (HistroyListItem) convertView;
			}
			item.update(database.get(position));
			// 滑到最后一项且还有更多数据时加载下一页
			if (position == database.size() - 1 && isMoreList) {
				onMoreWork();
			}
			return item;
		}

	}

	private void onMoreWork() {
		onWork(this.database.size());
	}

	private void onWork(int offset) {
		// Stored before the request so the callbacks can tell a first page (0) from a further
		// page.
		this.offset = offset;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("carId", requestCarId);
		param.put("deviceId", deviceId);
		param.put("addtime", currentTime);
		param.put("customerId", lp.getToken());
		param.put("offset", offset + "");
		param.put("currentPubKey", lp.getPubKey());
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		param.put("controlkey", controlkey);
		// Comma-joined fields are empty, token, empty, the current time from TimeTools, the push
		// registration id and the BLE login flag. The result is passed through
		// InDes.formatOriginalText before it is sent.
		String thelast = ","
				+ lp.getToken()
				+ ",,"
				+ TimeTools.initCurrentTm()
				+ ","
				+ controlkey + "," + lp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("thelast", thelast);
		// The callback is attached only once, when the task is created, and later calls just swap
		// in the new parameters.
		if(task_all==null){
			task_all = new BindCarHistroyListRequest(this, true, param);
			task_all.setCallBack(this);
		}else{
			task_all.resetParam(param, true);
		}
		task_all.exe();
	}

	@Override
	public void onTaskAbort(int taskCode, int errorCode, Object result) {
		if (!MyCarHistroyListActivity.this.isFinishing()
				&& MyCarHistroyListActivity.this != null) {
			// Any failure ends a pull refresh. For error 16 a toast is shown and database stays as
			// it was, so while it is still null the next onResume requests again.
			if (pullDownView != null && pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				pullDownView.endUpdate();
			}
			// A network failure only shows a toast, and database is left as it was.
			if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
				CustomToastUtils.makeText(
						getApplicationContext(),
						R.drawable.failtoast,
						getString(R.string.thenetunused), 200).show();
			} else {
				// Any other failure on the first page leaves an empty list, which also stops
				// onResume from requesting again; items already loaded are kept.
				if (this.offset == 0 || this.database == null) {
					this.database = new ArrayList<BindCarHistroyItemBase>();
				} else {
					this.isMoreList = false;
				}
				setHeadGone();
				// The task's own result may hold a server error code and message. When it is null,
				// no further action is taken.
				CommonResult c = (CommonResult) task_all.getResult();
				if (c != null) {
					if (c.errorCode == 5555) {
						// 退出登录状态,跳转到登录页
						Intent intent = new Intent(getApplicationContext(), LoginPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						//发送广播
						Intent mIntent = new Intent("发送广播");
						mIntent.putExtra("gbvalue", "发送广播");
						sendBroadcast(mIntent);
					} else {
						// Any other server error shows its message. The null check covers makeText
						// returning no toast.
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
		if (!MyCarHistroyListActivity.this.isFinishing()
				&& MyCarHistroyListActivity.this != null) {
			if (lp != null) {
				lp.setIsBleLogin("N");
			}
			// A page of 30 or more items is taken to mean more may follow. For example, 30 items
			// set isMoreList and 12 items clear it, which stops paging.
			List<BindCarHistroyItemBase> albums = ((BindCarHistroyListAdapter) result).albumList;
			this.isMoreList = ((albums != null) && albums.size() >= 30);
			// A pull refresh always replaces the list. Otherwise the list is extended only for a
			// nonzero offset, and a first page replaces it.
			if (pullDownView.getMyState() == PullToRefresh.STATE_UPDATE) {
				database = albums;
				pullDownView.endUpdate();
				setHeadGone();
			} else {
				if (database != null && offset != 0) {
					database.addAll(albums);
				} else {
					database = albums;
				}
				setHeadGone();
				// The stored car id is checked only when the child screen reported isBooJb.
				if (this.isTheReaultCodeJb) {
					ispkCurrentValue();
				}
				this.thelayoutzz.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Scans every item and keeps the first item's id. If the stored car id is not among the items,
	 * the first item's id is saved instead; for an empty list that is an empty string.
	 * isCurrentCarNone becomes true only when at least one item exists.
	 */
	private void ispkCurrentValue() {
		String isCurrentCarId = "";
		this.isCurrentShow = false;
		for (int i = 0; i < database.size(); i++) {
			this.isCurrentCarNone = true;
			BindCarHistroyItemBase bitem = database.get(i);
			// 获取第一个car的id
			if (i == 0) {
				isCurrentCarId = bitem.id;
			}
			if (bitem.id.equals(lp.getCarId())) {
				this.isCurrentShow = true;
			}
		}
		if (!this.isCurrentShow) {
			// 如果当前的carid在列表中没有找到
			lp.saveCarId(isCurrentCarId);
		}
	}

	/**
	 * Expects database to be non-null. On API 23 and above the empty header is shown and re-added
	 * when the list is empty and removed when it has items. The adapter is notified in every case.
	 */
	private void setHeadGone() {
		if (Utils_4_Image.hasSDK23()) {
			if (this.database.size() == 0) {
				this.viewNone.setVisibility(View.VISIBLE);
			}
			if (this.database.size() == 0 && listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(this.viewNone);
			}
			if (this.database.size() > 0 && listView.getHeaderViewsCount() > 0) {
				listView.removeHeaderView(this.viewNone);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// 区分是否有值得变化
		finishCurrentBack();
		// The result is set before super.onBackPressed, so it is the one the caller receives.
		super.onBackPressed();
	}
	
	private void finishCurrentBack() {
		if (isTheResultCode) {
			Intent intent = new Intent();
			intent.putExtra("isTheResultCode", isTheResultCode);
			intent.putExtra("isTheReaultCodeJb", isTheReaultCodeJb);
			intent.putExtra("isCurrentCarNone", isCurrentCarNone);
			intent.putExtra("isCurrentShow", isCurrentShow);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request code 1 reloads from offset 0 and stores the child's isBoo
		// and isBooJb flags.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				//执行刷新
				onWork(0);
				if (data != null) {
					this.isTheResultCode = data.getExtras().getBoolean("isBoo");
					this.isTheReaultCodeJb = data.getExtras().getBoolean("isBooJb");
				}
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
	}

	@Override
	protected void onFinishTheActivity() {
		finish();
	}

	@SuppressLint("SimpleDateFormat")
	private class initDiaTime implements DatePickerDialog.OnDateSetListener {

		public initDiaTime() {

		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int i = monthOfYear + 1;
			StringBuffer sbf = new StringBuffer();
			sbf.append(year).append("-");
			if (i < 10) {
				sbf.append("0" + i);
			} else {
				sbf.append(i);
			}
			sbf.append("-");
			if (dayOfMonth < 10) {
				sbf.append("0" + dayOfMonth);
			} else {
				sbf.append(dayOfMonth);
			}
			currentTime = sbf.toString();
			thetextv.setText(currentTime);
			// Picking a date always reloads from the first page with the new addtime.
			onWork(0);
		}

	}
}
