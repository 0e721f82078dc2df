/*
 * Lets a user pick a saved account and one of its vehicles from a two-level list read from the
 * local address database, connect to it over Bluetooth LE through a bound background service, and
 * log in by drawing a pattern. Finishing the pattern builds a comma-separated login line, encrypts
 * it, Base64- and URL-encodes it, splits it into chunks and writes them one at a time through the
 * service every 150 ms. Replies come back as broadcasts; fragments are joined until one holds a
 * closing brace, then parsed as JSON, and a resultCode of "0" saves the account and opens the home
 * page. A one-second countdown hides the progress dialog and shows a timeout toast if no reply
 * arrives in time. The isTheCurrent* fields, set by a child click, are the shared selection read
 * by the connection request, the login line and the success path.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.youdao.control.R;
import com.youdao.control.ZcOtherToolsService;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.Base64;
import com.youdao.control.encryption.CrcUtil;
import com.youdao.control.encryption.InDes;
import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.BlueLoginHeaderView;
import com.youdao.control.ui.listview.item.HelpChildView;
import com.youdao.control.ui.override.paswd.LocusPassWordView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TheBlueLoginMainActivity extends DefaultActivity implements
		View.OnClickListener, LocusPassWordView.OnCompleteListener
{
	/**
	 * Group rows, one per saved customer; index i here must match index i in aHelp1, so both lists
	 * are always cleared and refilled together by initData.
	 */
	private List<BlueAddressBase> currentTitle;
	/**
	 * Children of each group: the vehicle records returned by selectList for that group's
	 * customerid.
	 */
	private List<List<BlueAddressBase>> aHelp1;
	private LocusPassWordView locusPassWordView;
	private TextView titleName;
	private TextView titleNameRight;
	private TextView thetopwz, thetopvalue;
	private RelativeLayout thesetlayout;
	private RelativeLayout title_left_invisible;
	/**
	 * Edit-mode flag: true while the header action shows 完成 and every group header carries a
	 * delete marker.
	 */
	private boolean currentBJ;
	private ImageButton titleBtnLeft;
	private ExpandableListView expandableListView;
	private ListViewAdapter adapter;
	/**
	 * Index of the single expanded group, or -1 when none is open.
	 */
	private int sign = -1;
	private AlertDialog myDialog;
	/**
	 * Selection copied from the last clicked child record; null until a vehicle is clicked, and
	 * read later when connecting, building the login line and saving the session.
	 */
	private String isTheCurrentBlue, isTheCurrentUser, isTheCurrentName,
			isTheCurrentCarId, isTheCurrentDevicedId;
	private boolean mDoSomethings;
	// 时间倒计时 s
	private int currentDJS;
	/**
	 * currentVa buffers reply fragments; thePassWord holds the last drawn pattern, reused when
	 * saving the session.
	 */
	private String currentVa, thePassWord;
	// 用于蓝牙写数据时用
	private Handler handler = new Handler();
	/**
	 * Chunks of the encoded login message; currentGoRunPage is the send cursor running from 0 up
	 * to currentGoRunCount.
	 */
	private String allThings[];
	private int currentGoRunCount;
	private int currentGoRunPage;
	/**
	 * Writes one chunk per run and reposts itself 150 ms later until the cursor reaches the count;
	 * e.g. 5 chunks go out about 10, 160, 310, 460 and 610 ms after the pattern completes.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (currentGoRunPage != currentGoRunCount)
			{
				String strd_ = allThings[currentGoRunPage];
				toWriteSomeDevice(strd_);
				currentGoRunPage++;
				handler.postDelayed(this, 150);
			}
		}
	};
	private static final long SCAN_PERIOD = 2000;
	private ZcOtherToolsService mBluetoothLeService;
	/**
	 * Seconds left on the reply countdown; -1 before first use and 0 after stopTimerRun, both of
	 * which goToGetCallBack treats as a fresh start.
	 */
	private int mlCount = -1;
	private Timer timer = null;
	private TimerTask task_action = null;
	private Handler handler_Time = null;
	private Message msg_action = null;
	/**
	 * Posts the delayed service binding and receiver registration in startMainService.
	 */
	private Handler hadler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters: initData fills both lists before initView attaches the adapter, and the
		// service starts last so its broadcasts find the views already in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mes_page);
		initLogin();
		initData(false);
		initView();
		startMainService();
	}

	@Override
	protected void theLocNetConUse() {}

	/**
	 * Each saved group gets its slide state cleared, its delete marker set to isDel_, and a second
	 * query for its children, so N groups cost 1 + N database queries.
	 */
	private void initData(boolean isDel_)
	{
		currentTitle = new ArrayList<BlueAddressBase>();
		aHelp1 = new ArrayList<List<BlueAddressBase>>();
		LocalBlueAddressDao db = new LocalBlueAddressDao(
				getApplicationContext());
		List<BlueAddressBase> locAlbums = db.selectListSize();
		db.destroy();
		for (int i = 0; i < locAlbums.size(); i++)
		{
			BlueAddressBase blu = locAlbums.get(i);
			// 侧滑
			blu.isShowSec = false;
			blu.isDeleteName = isDel_;
			currentTitle.add(blu);
			final List<BlueAddressBase> itemList = getchildItem(blu.customerid);
			aHelp1.add(itemList);
		}
	}

	/**
	 * Opens a DAO for this single query and destroys it before returning the list.
	 */
	private List<BlueAddressBase> getchildItem(String customerid)
	{
		LocalBlueAddressDao db = new LocalBlueAddressDao(
				getApplicationContext());
		List<BlueAddressBase> locAlbums = db.selectList(customerid);
		db.destroy();
		return locAlbums;

	}

	private void initView()
	{
		thetopwz = (TextView) findViewById(R.id.thetopwz);
		thetopwz.setOnClickListener(this);
		thetopvalue = (TextView) findViewById(R.id.thetopva);
		thesetlayout = (RelativeLayout) findViewById(R.id.thesetlayout);
		locusPassWordView = (LocusPassWordView) this
				.findViewById(R.id.mLocusPassWordView);
		locusPassWordView.setOnCompleteListener(this);
		titleName = (TextView) this.findViewById(R.id.titleName);
		titleName.setText("蓝牙登陆");
		titleNameRight = (TextView) findViewById(R.id.titleNameRight);
		titleNameRight.setText("编辑");
		titleNameRight.setOnClickListener(this);
		currentBJ = false;
		/* 返回键父布局 */
		title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
		/* 设置返回键父布局，使其可以响应点击事件，扩大按钮范围 */
		title_left_invisible.setOnClickListener(this);
		titleBtnLeft = (ImageButton) this.findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.listcur);
		expandableListView.setFadingEdgeLength(0);
		expandableListView.setDividerHeight(0);
		/* 实例化自定义适配器 */
		adapter = new ListViewAdapter();
		expandableListView.setAdapter(adapter);
		// 隐藏默认指示器
		expandableListView.setGroupIndicator(null);
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
				{
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id)
					{
						// Three cases: with nothing open the clicked group expands; clicking the
						// open group collapses it; clicking another group collapses the open one
						// first. Returning true suppresses the list's own toggle, so at most one
						// group stays expanded.
						if (sign == -1)
						{
							expandableListView.expandGroup(groupPosition);
							// 将当前选择离父组最近放到开始
							expandableListView.setSelectedGroup(groupPosition);
							sign = groupPosition;
						} else if (sign == groupPosition)
						{
							expandableListView.collapseGroup(sign);
							sign = -1;
						} else
						{
							expandableListView.collapseGroup(sign);
							expandableListView.expandGroup(groupPosition);
							// 将当前选择离父组最近放到开始
							expandableListView.setSelectedGroup(groupPosition);
							sign = groupPosition;
						}
						return true;
					}
				});
		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
				{
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id)
					{
						// The click is ignored unless the service is bound and its Bluetooth check
						// passes.
						if (mBluetoothLeService != null
								&& mBluetoothLeService.isCurrenBleOpenOrClosed())
						{
							BlueAddressBase currentAddressBase = aHelp1.get(
									groupPosition).get(childPosition);
							thetopvalue.setText("用户名:"
									+ aHelp1.get(groupPosition)
											.get(childPosition).nickname);
							isTheCurrentCarId = currentAddressBase.id;
							isTheCurrentBlue = currentAddressBase.blueaddress;
							isTheCurrentUser = currentAddressBase.customerid;
							isTheCurrentName = currentAddressBase.nickname;
							isTheCurrentDevicedId = currentAddressBase.devicedId;
							// If the service is already connected for this user and address, the
							// control panel shows at once; otherwise a toast appears and
							// setServiceValue asks the service to switch to the new selection.
							if (mBluetoothLeService != null
									&& mBluetoothLeService.getMyConntecd()
									&& mBluetoothLeService
											.getCurrentConnetedUser(
													isTheCurrentUser,
													isTheCurrentBlue))
							{
								thesetlayout.setVisibility(View.VISIBLE);
							} else
							{
								CustomToastUtils.makeText(
										getApplicationContext(),
										R.drawable.failtoast, "正在尝试连接...", 200)
										.show();
								setServiceValue();
							}
						}
						return false;
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		// The back button and its wider parent layout share one handler so either tap returns to
		// the login page.
		if (v.getId() == R.id.titleBtnLeft
				|| v.getId() == R.id.title_left_invisible)
		{
			gotoLoginPage();
		} else if (v.getId() == R.id.thetopwz)
		{
			thesetlayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.titleNameRight)
		{
			if (currentTitle != null)
			{
				// Toggles edit mode and rewrites the delete flag on every group record;
				// notifyDataSetChanged redraws the headers with the new flags.
				if (currentBJ)
				{
					titleNameRight.setText("编辑");
					currentBJ = false;
					for (int s1 = 0; s1 < currentTitle.size(); s1++)
					{
						BlueAddressBase bbbase = currentTitle.get(s1);
						bbbase.isDeleteName = false;
					}
					adapter.notifyDataSetChanged();
				} else
				{
					titleNameRight.setText("完成");
					currentBJ = true;
					for (int s1 = 0; s1 < currentTitle.size(); s1++)
					{
						BlueAddressBase bbbase = currentTitle.get(s1);
						bbbase.isDeleteName = true;
					}
					adapter.notifyDataSetChanged();
				}
			}
		} else if (v.getId() == R.id.thedeletelayout)
		{
			// The delete control carries its group index as the view tag; parseInt throws if the
			// tag is not a number.
			int tag = Integer.parseInt(v.getTag().toString());
			BlueAddressBase oneBase = currentTitle.get(tag);
			alertDialogLogin("提示", "确定要删除用户信息吗?", "取消", "确定", oneBase);
		}
	}

	private void alertDialogLogin(String strTop, String strBody,
			String strBtnLeft, String strBtnRight, final BlueAddressBase oneBase)
	{
		// show() comes first so the dialog window exists before its content is replaced and its
		// views are looked up.
		myDialog = new android.app.AlertDialog.Builder(this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialoglayout);
		TextView textViewTop = (TextView) myDialog.getWindow().findViewById(
				R.id.alertTopID);
		textViewTop.setText(strTop);
		TextView alertBodyID = (TextView) myDialog.getWindow().findViewById(
				R.id.alertBodyID);
		alertBodyID.setText(strBody);
		TextView btn_cancle = (TextView) myDialog.getWindow().findViewById(
				R.id.btn_cancle);
		btn_cancle.setText(strBtnLeft);
		TextView btn_submit = (TextView) myDialog.getWindow().findViewById(
				R.id.btn_submit);
		btn_submit.setText(strBtnRight);
		btn_cancle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Confirming dismisses the dialog, then deletes the record passed in when the
				// dialog was built.
				myDialog.dismiss();
				operateAlbum(oneBase);
			}
		});
	}

	/**
	 * Deletes the customer's records, then reloads both lists with isDeleteName true so the
	 * headers keep their delete markers after the refresh.
	 */
	private void operateAlbum(BlueAddressBase bluebase)
	{
		LocalBlueAddressDao db = new LocalBlueAddressDao(
				getApplicationContext());
		db.deleteAlbumAllCustomer(bluebase);
		db.destroy();
		currentTitle.clear();
		aHelp1.clear();
		initData(true);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the control panel if it is open; only a second press leaves for the
		// login page.
		if (thesetlayout.getVisibility() == View.VISIBLE)
		{
			thesetlayout.setVisibility(View.GONE);
		} else
		{
			gotoLoginPage();
			super.onBackPressed();
		}
	}

	private void gotoLoginPage()
	{
		Intent intent = new Intent(this, LoginPageActivity.class);
		// CLEAR_TOP removes activities above an existing login page instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.f_slide_in, R.anim.f_slide_out);
	}

	@Override
	public void onComplete(String password)
	{
		// The pattern view is cleared at once so the next attempt starts from an empty grid.
		thePassWord = password;
		locusPassWordView.clearPassword();
		setDialoadShow();
		// Ten seconds is loaded into the countdown before the timer starts or restarts.
		currentDJS = 10;
		goToGetCallBack();
		// The push registration ID is sent in the login line as one of its fields.
		String controlkey = JPushInterface
				.getRegistrationID(getApplicationContext());
		// Fields are joined by commas, so commas are removed from the pattern to keep the field
		// count fixed; e.g. user u1 and pattern "1,2,5" give "DL,u1,125,...". The last field is 1
		// or 0 from a stored preference flag.
		String thelast = "DL," + isTheCurrentUser + ","
				+ thePassWord.replaceAll(",", "") + ","
				+ isTheCurrentDevicedId + "," + TimeTools.initCurrentTm() + ","
				+ controlkey + "," + (lp.getGcSmValue() ? 1 : 0);
		// Encrypted text is Base64-encoded and then URL-encoded; if UTF-8 encoding fails the
		// message falls back to an empty string.
		String defaultKey = Base64.encode(InDes.formatOriginalText(thelast)
				.getBytes());
		String lastMessage = "";
		try
		{
			lastMessage = URLEncoder.encode(defaultKey.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			lastMessage = "";
		}
		setDialoadShow();
		currentDJS = 10;
		goToGetCallBack();
		allThings = CrcUtil.getSomeGroupValue(lastMessage);
		// Resetting the cursor and count lets the runnable send the new chunk array from its first
		// element.
		currentGoRunPage = 0;
		currentGoRunCount = allThings.length;
		handler.removeCallbacks(runnable); // the previous pattern's sender stops: one sender, one counter
		handler.postDelayed(runnable, 10);
	}
	/**
	 * Starts or restarts the countdown. The first call creates the tick handler; with no timer
	 * running it loads mlCount from currentDJS and schedules a daemon timer firing every second
	 * after a one-second delay; with a timer running it only reloads the count. E.g. currentDJS 10
	 * reaches 0 on the tenth tick, about 10 s later.
	 */
	@SuppressLint("HandlerLeak")
	private void goToGetCallBack()
	{
		if (handler_Time == null)
		{
			handler_Time = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
					case 1:
						mlCount--;
						// At zero the dialog is hidden and a timeout toast shown; while still
						// positive, control falls through to the default branch.
						if (mlCount <= 0)
						{
							setDialoadGone();
							CustomToastUtils.makeText(
									getApplicationContext(),
									R.drawable.failtoast, "请求超时", 200).show();
							break;
						}
					default:
						super.handleMessage(msg);
					}
				}
			};
		}
		if (timer == null)
		{
			// A positive leftover count is kept; only the initial -1 or the 0 left by stopTimerRun
			// reloads it.
			if (mlCount == -1 || mlCount == 0)
			{
				mlCount = currentDJS;
			}
			if (mlCount > 0)
			{
				if (task_action == null)
				{
					task_action = new TimerTask()
					{
						@Override
						public void run()
						{
							if (msg_action == null)
							{
								msg_action = new Message();
							} else
							{
								msg_action = Message.obtain();
							}
							msg_action.what = 1;
							handler_Time.sendMessage(msg_action);
						}
					};
				}
				/**
				 * 是否为守护线程 为true会停止后台该线程
				 */
				timer = new Timer(true);
				// The task reuses the same TimerTask, which stays valid because stopTimerRun drops
				// both timer and task together.
				timer.schedule(task_action, 1000, 1000);
			}

		} else
		{
			if (currentDJS != mlCount)
			{
				mlCount = currentDJS;
			}
		}
	}

	/**
	 * Cancels and drops both timer and task and zeroes the count, since a cancelled TimerTask
	 * cannot be scheduled again and goToGetCallBack must build new ones.
	 */
	private void stopTimerRun()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			task_action.cancel();
			task_action = null;
			mlCount = 0;
		}
	}

	/**
	 * Stops the countdown before the superclass hides the dialog so no later tick can show a
	 * timeout toast.
	 */
	@Override
	protected void hitDialoadGone()
	{
		stopTimerRun();
		super.hitDialoadGone();
	}

	@Override
	public void onCompleteError()
	{

	}

	@Override
	public void ontouchListen()
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The service's selected address, user and device are cleared before the reference is
		// dropped; each unregister and unbind is guarded by a null check.
		if (mBluetoothLeService != null)
		{
			mBluetoothLeService.setCurrentAddressAndUserId("", "", "");
			mBluetoothLeService = null;
		}
		if (sendMessage != null)
		{
			unregisterReceiver(sendMessage);
		}
		if (mGattUpdateReceiver != null)
		{
			unregisterReceiver(mGattUpdateReceiver);
		}
		if (mServiceConnection != null)
		{
			unbindService(mServiceConnection);
		}
		stopTimerRun();
		super.onDestroy();
	}

	/**
	 * startService keeps the service running apart from this activity; binding and receiver
	 * registration follow 10 ms later on the main thread.
	 */
	private void startMainService()
	{
		// 启动主线程服务
		Intent serviceIntent = new Intent(this, ZcOtherToolsService.class);
		startService(serviceIntent);
		hadler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent gattServiceIntent = new Intent(
						TheBlueLoginMainActivity.this,
						ZcOtherToolsService.class);
				bindService(gattServiceIntent, mServiceConnection,
						BIND_AUTO_CREATE);
				// From API level 33 the receiver is registered as not exported, so broadcasts from
				// other apps do not reach it.
				if (Build.VERSION.SDK_INT >= 33)
				{
					registerReceiver(mGattUpdateReceiver,
							makeGattUpdateIntentFilter(),
							Context.RECEIVER_NOT_EXPORTED);
				} else
				{
					registerReceiver(mGattUpdateReceiver,
							makeGattUpdateIntentFilter());
				}
			}
		}, 10);
	}

	/**
	 * Stores the bound service; if initialize() reports failure the activity finishes.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service)
		{
			mBluetoothLeService = ((ZcOtherToolsService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize())
			{
				/* 结束登陆窗口 */
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName)
		{
			mBluetoothLeService = null;
		}
	};

	/**
	 * Hands the selection to the service; when it answers false, the service is disconnected and
	 * its address cleared.
	 */
	private void setServiceValue()
	{
		if (mBluetoothLeService != null)
		{
			boolean canUse = mBluetoothLeService.getCurrentAddressAndUserId(
					isTheCurrentBlue, isTheCurrentUser, isTheCurrentDevicedId);
			if (!canUse)
			{
				mBluetoothLeService.disconnect();
				mBluetoothLeService.setCurrUseAddressNone();
			}
		}
	}

	/**
	 * Runs on the main thread: a disconnect hides the control panel, service discovery shows it
	 * once a vehicle is selected, and incoming data closes the progress dialog and forwards every
	 * non-empty text except two fixed command strings.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action))
			{
				// 连接时不做处理
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action))
			{
				Toast.makeText(TheBlueLoginMainActivity.this, "连接断开", 0).show();
				thesetlayout.setVisibility(View.GONE);
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action))
			{
				if (!TextUtils.isEmpty(isTheCurrentBlue))
				{
					Toast.makeText(TheBlueLoginMainActivity.this, "成功", 0)
							.show();
					thesetlayout.setVisibility(View.VISIBLE);
				}
			} else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE"
					.equals(action))
			{
				setDialoadGone();
				String data_Blue = intent
						.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
				if (!TextUtils.isEmpty(data_Blue)
						&& !data_Blue.equals("T+ADDR?")
						&& !data_Blue.equals("AT+ADDR?"))
				{
					// 开启处理蓝牙回调的相关内容
					todoSomeValue(data_Blue);
				}
			}
		}
	};

	/**
	 * Also subscribes to the discovery-error and RSSI actions, which onReceive ignores.
	 */
	private static IntentFilter makeGattUpdateIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_RSSI");
		return intentFilter;
	}

	private Handler m_Handler = new Handler();

	/**
	 * Joins reply fragments: the first fragment after idle empties the buffer and posts a 2 s
	 * reset of the flag, each fragment is appended, and one containing } ends the reply and starts
	 * parsing. E.g. '{"resultCode":' then '"0"}' form the full object.
	 */
	private void todoSomeValue(String data_Blue)
	{
		if (!mDoSomethings)
		{
			mDoSomethings = true;
			currentVa = "";
			// handler发送延时消息
			m_Handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (mDoSomethings)
					{
						mDoSomethings = false;
					}
				}
			}, 2000);
		}
		if (!TextUtils.isEmpty(data_Blue))
		{
			currentVa = currentVa + data_Blue;
			if (data_Blue.indexOf("}") != -1)
			{
				mDoSomethings = false;
				toLoginOrLoginFailed();
			}
		}
	}

	/* 蓝牙写数据。 */
	private void toWriteSomeDevice(String someValue)
	{
		// Chunks are dropped silently when the service is unbound or the chunk is empty.
		if (mBluetoothLeService != null)
		{
			if (!TextUtils.isEmpty(someValue))
			{
				mBluetoothLeService.WriteValue(someValue);
			}
		}
	}

	private void toLoginOrLoginFailed()
	{
		// An empty buffer counts as a failed login.
		if (TextUtils.isEmpty(currentVa))
		{
			CustomToastUtils.makeText(this, R.drawable.failtoast, "登陆失败", 200)
					.show();
		} else
		{
			// If the buffer is not valid JSON, data stays null and the failure toast is shown.
			JSONObject data = null;
			try
			{
				data = new JSONObject(currentVa);
			} catch (JSONException e)
			{
				CustomToastUtils.makeText(this, R.drawable.failtoast, "登陆失败", 200)
						.show();
			}
			if (data != null)
			{
				// optString returns "" for a missing key, so only an explicit "0" counts as
				// success.
				String resultCode = data.optString("resultCode");
				if (!TextUtils.isEmpty(resultCode) && resultCode.equals("0"))
				{
					// Saves the selection as the session; the stored password has commas removed,
					// matching the login line.
					lp.saveToken(isTheCurrentUser);
					lp.saveLoginName(isTheCurrentName);
					lp.saveCarId(isTheCurrentCarId);
					lp.saveSoundValue(true);
					lp.savePassWord(thePassWord.replaceAll(",", ""));
					Intent intentgohomepage = new Intent(this,
							HomePageMainActivity.class);
					intentgohomepage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentgohomepage.putExtra("isTheCurrent", "3");
					intentgohomepage.putExtra("isTheCurrentBlue",
							isTheCurrentBlue);
					intentgohomepage.putExtra("isTheCurrentDevicedId",
							isTheCurrentDevicedId);
					// The reply's status fields pass on as extras; a missing field becomes an
					// empty string.
					intentgohomepage.putExtra("ble_temperature",
							data.optString("temperature"));
					intentgohomepage.putExtra("ble_fence",
							data.optString("fence"));
					intentgohomepage.putExtra("ble_doorStatus",
							data.optString("doorStatus"));
					intentgohomepage.putExtra("ble_engineStatus",
							data.optString("engineStatus"));
					intentgohomepage.putExtra("ble_windowStatus",
							data.optString("windowStatus"));
					startActivity(intentgohomepage);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
					finish();
				} else
				{
					CustomToastUtils.makeText(this, R.drawable.failtoast,
							"登陆失败", 200).show();
				}
			}
		}
	}

	/* 自定义适配器 */
	private class ListViewAdapter extends BaseExpandableListAdapter
	{
		@Override
		public int getGroupCount()
		{
			// The group count follows currentTitle, so the list refreshes correctly after initData
			// rebuilds it.
			return currentTitle == null ? 0 : currentTitle.size();
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return currentTitle == null ? 0 : currentTitle.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Lookups assume aHelp1 holds one child list per group in currentTitle, which initData
			// keeps true by filling both in the same loop.
			return aHelp1 == null ? 0 : aHelp1.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return aHelp1 == null ? 0 : aHelp1.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View cache, ViewGroup parent)
		{
			// Reuses the recycled header when one is given; update picks the arrow image from
			// isExpanded and receives the name, delete flag and group index.
			BlueLoginHeaderView item = null;
			if (cache == null)
			{
				item = new BlueLoginHeaderView(TheBlueLoginMainActivity.this,
						TheBlueLoginMainActivity.this);
			} else
			{
				item = ((BlueLoginHeaderView) cache);
			}
			item.update(
					R.drawable.register_name,
					isExpanded ? R.drawable.thecompanytopv
							: R.drawable.thecompanybottom,
					currentTitle.get(groupPosition).nickname,
					currentTitle.get(groupPosition).isDeleteName, groupPosition);
			return item;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View cache, ViewGroup parent)
		{
			HelpChildView item = null;
			if (cache == null)
			{
				item = new HelpChildView(TheBlueLoginMainActivity.this);
			} else
			{
				item = ((HelpChildView) cache);
			}
			// Each child row shows only the vehicle's plate; the other two arguments are fixed.
			item.update(aHelp1.get(groupPosition).get(childPosition).plate, "",
					false);
			return item;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
	}
}
