/*
 * Shows a help screen as an expandable list with three groups: a warnings list, a common-questions
 * list, and a contact-service entry that places a phone call. On resume, data comes from one of
 * two places. If a LoginHelp flag marks a newer help version, Help_Request fetches it from the
 * network. Otherwise the JSON cached through LoginHelp is read, and the network is used only when
 * that cache is empty. Both paths assign aHelp1/aHelp2, rebuild allItemList through initValued,
 * and refresh the inner adapter, which reads allItemList directly. Group clicks keep a single
 * group expanded, tracked in sign, and child clicks in the second group toggle one answer at a
 * time.
 */
package com.youdao.control.fragment.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.request.Help_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.adapter.HelpListAdapter;
import com.youdao.control.request.database.HelpAllItemBase;
import com.youdao.control.request.database.HelpItemBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.HelpChildView;
import com.youdao.control.ui.listview.item.HelpHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the click listener for the title-bar back controls and as the TaskCallBack for
 * Help_Request, so request results arrive in onTaskDone or onTaskAbort.
 */
public class Fragment_MesPage extends Fragment implements View.OnClickListener,TaskCallBack{
	private LoginHelp loginHelp;
	private ImageButton titleBtnLeft;
	private RelativeLayout title_left_invisible;
	private ExpandableListView expandableListView;
	/**
	 * Child rows for the first and second groups; they stay null until data loads, and onResume
	 * checks aHelp1 for null to decide whether the cache still needs reading.
	 */
	private List<HelpItemBase> aHelp1;
	private List<HelpItemBase> aHelp2;

	/**
	 * Group rows rebuilt by initValued; while it is null the adapter reports zero groups.
	 */
	private List<HelpAllItemBase> allItemList;
	private ListViewAdapter adapter;
	private Help_Request task;
	/**
	 * Position of the currently expanded group, or -1 when no group is open.
	 */
	private int sign = -1;
	private Button submit_btn;
	//为了控制高度
	private int currentitem;
	private int currentmargin;
	private int currentbtnHeight;
	
	private static String ThePhoneNum = "13000000000";
	
	private RelativeLayout submit_btn_layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		currentitem = this.getResources().getDimensionPixelSize(R.dimen.top_bar_height);
		currentmargin = this.getResources().getDimensionPixelSize(R.dimen.thehelpmargin);
		currentbtnHeight = this.getResources().getDimensionPixelSize(R.dimen.detail_btn_height);
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Builds the groups in display order: warnings from aHelp1, common questions from aHelp2, then
	 * the contact entry. It stores the list references as they are at call time, so it must run
	 * after aHelp1/aHelp2 are assigned.
	 */
	private void initValued()
	{
		allItemList= new ArrayList<HelpAllItemBase>();
		
		HelpAllItemBase itB1 = new HelpAllItemBase();
		itB1.logoList = R.drawable.htlpicon2;
		itB1.titleList = "警告";
		itB1.isTheCallPhone = false;
		itB1.theCurList = aHelp1;
		
		HelpAllItemBase itB2= new HelpAllItemBase();
		itB2.logoList = R.drawable.htlpicon1;
		itB2.titleList = "常见问题";
		itB2.isTheCallPhone = false;
		itB2.theCurList = aHelp2;
		
		HelpAllItemBase itB3=  new HelpAllItemBase();
		itB3.logoList = R.drawable.first_bottom_telicon;
		itB3.titleList = "联系客服";
		itB3.isTheCallPhone = true;
		// An empty list rather than null, so getChildrenCount returns 0 for the contact group.
		itB3.theCurList = new ArrayList<HelpItemBase>();
		
		allItemList.add(itB1);
		allItemList.add(itB2);
		allItemList.add(itB3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Created once and kept when the view is recreated.
		if(loginHelp == null){
			loginHelp = new LoginHelp(getActivity());
		}

        View view = inflater.inflate(R.layout.mes_page, container, false);
		
		title_left_invisible = (RelativeLayout) view.findViewById(R.id.title_left_invisible);
		title_left_invisible.setOnClickListener(this);
		
		titleBtnLeft = (ImageButton) view.findViewById(R.id.titleBtnLeft);
		titleBtnLeft.setOnClickListener(this);
		
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.listcur);
		expandableListView.setFadingEdgeLength(0);
		expandableListView.setDividerHeight(0);
		
		adapter = new ListViewAdapter();
		expandableListView.setAdapter(adapter);
		// Hides the default arrow; HelpHeaderView shows its own icon for the expanded or collapsed
		// state.
		expandableListView.setGroupIndicator(null);

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Example: with group 0 open (sign 0), tapping group 1 collapses 0,
						// expands 1 and sets sign to 1; tapping group 1 again collapses it and
						// resets sign to -1.
						if (sign == -1) {
							// 展开被选的group
							expandableListView.expandGroup(groupPosition);
							// 设置被选中的group置于顶端
							expandableListView.setSelectedGroup(groupPosition);
							sign = groupPosition;
						} else if (sign == groupPosition) {
							expandableListView.collapseGroup(sign);
							sign = -1;
						} else {
							expandableListView.collapseGroup(sign);
							// 展开被选的group
							expandableListView.expandGroup(groupPosition);
							// 设置被选中的group置于顶端
							expandableListView.setSelectedGroup(groupPosition);
							sign = groupPosition;
						}
						
						// The contact group starts a call right away, after the expand/collapse
						// handling above has run.
						if (allItemList.get(groupPosition).isTheCallPhone) {
							Intent dialIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:"+ThePhoneNum));
							startActivity(dialIntent);
						}
						
						// Returning true consumes the click, so the list's built-in expand toggle
						// does not also run.
						return true;
					}
				});
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				HelpItemBase hItem = null;
				// Only the common-questions group has toggleable answers. The tapped child flips
				// its isShow and every other child is hidden, so at most one answer is open; for
				// example, tapping child 2 while child 0 is shown hides 0 and shows 2.
				if(groupPosition == 1){
					for(int i = 0 ; i < aHelp2.size();i++){
						hItem = aHelp2.get(i);
						if(i == childPosition){
							hItem.isShow = (!hItem.isShow);
						}else{
							hItem.isShow = false;
						}
					}
					adapter.notifyDataSetChanged();//刷新整个列表
				}
				return false;
			}     
		});
		return view;
	}
	
	@Override
	public void onResume() {
		// A pending help-version flag forces a network fetch; otherwise the cache is read only if
		// this fragment has not loaded anything yet.
		if(loginHelp.getPubVersion4HelpBoo()){
			onWork();
		}else {
			if(aHelp1 == null){
				toReadTheJsonLocal();
			}
		}
		super.onResume();
	};
	
	/**
	 * Sends the help request. thelast joins the token, time, registration ID and BLE-login value
	 * with commas and is passed through InDes.formatOriginalText before it is added to the
	 * parameters. The task is created once with this fragment as its callback and is then reused
	 * with new parameters.
	 */
	private void onWork(){
		String controlkey = JPushInterface
				.getRegistrationID(getActivity());
		Map<String, String> param = new HashMap<String, String>();
		param.put("currentPubKey", loginHelp.getPubKey());
		String theCurrentTime = TimeTools.initCurrentTm();
		String thelast = "," + loginHelp.getToken() + ",,"
				+ theCurrentTime + "," + controlkey
				+ ","+loginHelp.getIsBleLogin();
		thelast = InDes.formatOriginalText(thelast);
		param.put("theCurrentTime", theCurrentTime);
		param.put("thelast", thelast);
		param.put("controlkey", controlkey);
		if (task == null) {
			task = new Help_Request(getActivity(), true, param);
			task.setCallBack(this);
		} else {
			task.resetParam(param, false);
		}
		task.exe();
	}

	@Override
	public void onTaskAbort(int arg0, int errorCode, Object arg2) {
		if (getActivity() != null) {
			// A connection failure only shows a toast; any other failure reads the task's
			// CommonResult.
			if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
				CustomToastUtils.makeText(getActivity().getApplicationContext(),
						R.drawable.failtoast,
						getString(R.string.thenetunused), 200).show();
			} else {
				CommonResult c = (CommonResult) task.getResult();
				if (c != null) {
					// Error code 5555 opens the login page and sends a broadcast whose action and
					// extra use the string below; any other code shows the server message in a
					// toast.
					if (c.errorCode == 5555) {
						Intent intent = new Intent(getActivity(),
								LoginPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Intent mIntent = new Intent("发送广播");
						mIntent.putExtra("gbvalue", "发送广播");
						// 发送广播
						getActivity().sendBroadcast(mIntent);
					} else {
						Toast t = CustomToastUtils.makeText(getActivity(),
								R.drawable.failtoast, c.msg, 200);
						if(t != null){
							t.show();
						}
					}
				}
			}
		}
	}

	@Override
	public void onTaskDone(int taskCode, Object result) {
		if (getActivity() != null) {
			if(loginHelp != null){
				// Resets the BLE-login value to N after a successful request.
				loginHelp.setIsBleLogin("N");
			}
			// Stores the version reported by the network and clears the pending flag, so the next
			// onResume reads the cache instead of fetching again.
			loginHelp.savePubVersion4Help(loginHelp.getPubVersion4HelpNet());
			loginHelp.savePubVersion4HelpBoo(false);
			List<HelpItemBase> albums1 = ((HelpListAdapter) result).aHelp1;
			List<HelpItemBase> albums2 = ((HelpListAdapter) result).aHelp2;
			// The response's second list feeds the first group and its first list feeds the second
			// group; toReadTheJsonLocal does the same swap, so both paths show the same order.
			this.aHelp1 = albums2;
			this.aHelp2 =albums1;
			// The raw JSON is cached so toReadTheJsonLocal can rebuild the lists without a
			// request.
			loginHelp.saveApkEnalbleArray(((HelpListAdapter) result).jsonValue);
			initValued();
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * 本地读取Json字段串，如果没有再去后台拿数据
	 */
	private void toReadTheJsonLocal(){
			String jsonV_ = loginHelp.getApkEnalbleArray();
			if(TextUtils.isEmpty(jsonV_)){
				onWork();
			}else{
				HelpListAdapter helpadapter = new HelpListAdapter();
				try {
					// A parse error is ignored, and the lists are taken from whatever the adapter
					// holds after the failed parse.
					helpadapter.fromJson(jsonV_);
				} catch (JSONException e) {}
				this.aHelp1 =helpadapter.aHelp2;
				this.aHelp2 = helpadapter.aHelp1;
				initValued();
				adapter.notifyDataSetChanged();
			}
	}
	
	

	@Override
	public void onClick(View v) {
	  if(v.getId() == R.id.titleBtnLeft || v.getId() == R.id.title_left_invisible){
		  // onSetGoneView is only called when the host activity is HomePageMainActivity; in any
		  // other host the click does nothing.
		  if(getActivity() instanceof HomePageMainActivity){
			  HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
			  homepage.onSetGoneView();
		  }
	  }
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class ListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Reports zero groups until initValued has run.
			return (allItemList == null) ? 0 : allItemList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return (allItemList == null) ? 0 : allItemList.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return (allItemList == null) ? 0 : allItemList.get(groupPosition).theCurList.size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return (allItemList == null) ? 0 : allItemList.get(groupPosition).theCurList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View cache, ViewGroup parent) {
			HelpHeaderView item;
			if (cache == null) {
				item = new HelpHeaderView(getActivity());
			} else {
				item = (HelpHeaderView) cache;
			}
			
			// The header icon follows isExpanded, so it changes whenever the list redraws after an
			// expand or collapse.
			item.update(allItemList.get(groupPosition),isExpanded ? R.drawable.thecompanytopv:R.drawable.thecompanybottom);
			return item;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View cache, ViewGroup parent) {
			HelpChildView item;
			if (cache == null) {
				item = new HelpChildView(getActivity());
			} else {
				item = (HelpChildView) cache;
			}

			// isShow decides whether the answer is shown; the child click listener sets it before
			// calling notifyDataSetChanged.
			item.update(allItemList.get(groupPosition).theCurList.get(childPosition).question,
					allItemList.get(groupPosition).theCurList.get(childPosition).answer,
					allItemList.get(groupPosition).theCurList.get(childPosition).isShow);
			return item;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
