/*
 * Builds and runs a settings screen as an expandable list. initData fills a fixed model of three
 * row groups, plus a fourth title that has no rows, and the inner adapter turns each row into one
 * of three row views. Those views get this fragment as their click listener, so every row action
 * arrives in onClick and is routed by view id and then by numeric tag. A toggle is handled in one
 * of three ways: it is saved through LoginHelp, sent to the server through a reusable request
 * task, or sent as a Bluetooth command through the host HomePageMainActivity. Bluetooth replies
 * come back through the SetFragmentCallBackIml methods, which update the model and refresh the
 * adapter. setCurrent4Jxgd has to run before onCreateView, because onCreateView reads the three
 * states it stores.
 */
package com.youdao.control.fragment.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.activity.HomePageMainActivity;
import com.youdao.control.activity.MyCarListActivity;
import com.youdao.control.activity.TheBoundSomeActivity;
import com.youdao.control.activity.TheBoundSomeBDActivity;
import com.youdao.control.activity.TheBoundSomeRZActivity;
import com.youdao.control.activity.TheBoundSomeSQActivity;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.activity.login.ResetPageActivity;
import com.youdao.control.config.LoginHelp;
import com.youdao.control.config.TimeTools;
import com.youdao.control.encryption.InDes;
import com.youdao.control.interfaceIml.SetFragmentCallBackIml;
import com.youdao.control.request.BindCarListRequest;
import com.youdao.control.request.CarBoundNofication_Request;
import com.youdao.control.request.adapter.BindCarListAdapter;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.database.BindCarItemBase;
import com.youdao.control.request.database.MyCar_DetailBase;
import com.youdao.control.request.database.Set4ValueBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.listview.item.LocalRelativeLayout;
import com.youdao.control.ui.listview.item.SetChildView;
import com.youdao.control.ui.listview.item.SetChildViewWithBtn;
import com.youdao.control.ui.listview.item.SetChildViewWithClick;
import com.youdao.control.ui.listview.item.SetHeaderView;
import com.youdao.control.ui.listview.item.SetHeaderView2;
import com.youdao.control.ui.listview.item.SetHeaderView2Top;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Fragment_Set_SecPage extends Fragment implements View.OnClickListener, TaskCallBack, SetFragmentCallBackIml {
    /**
     * Group titles, in display order. The adapter reports one group per entry, so the fourth entry
     * makes a fourth, header-only group, and getGroupView never passes that entry to its view.
     */
    private List<String> currentTitle;
    /**
     * Rows per group, addressed by fixed indexes throughout the class. For example, the switch
     * tags 1 to 7 in onClick act on rows 0 to 6 of group 1, so reordering the adds in initData
     * changes which setting each tag controls.
     */
    private List<List<Set4ValueBase>> aHelp1;
    private LoginHelp lp;
    /**
     * Created on the first onWork call and reused after that with new parameters, so the same
     * callback stays attached.
     */
    private BindCarListRequest task_all;
    /**
     * Reused the same way as task_all. onTaskAbort tells the two tasks apart by task code 33.
     */
    private CarBoundNofication_Request task_send;
    private ExpandableListView expandableListView;
    private ListViewAdapter adapter;
    private ImageButton titleBtnLeft;

    /**
     * Index of the one expanded group, or -1 when all groups are collapsed. Only the group click
     * listener changes it.
     */
    private int sign = -1;

    private RelativeLayout title_left_invisible;
    /**
     * Set just before each startActivityForResult, so onActivityResult knows which screen
     * returned: 4 for binding, 3 for the authentication info screen, 2 for the car list.
     */
    private int currentTAG; // 跳转测标识
    private AlertDialog myDialog; // 弹出框

    private int currentTag4Jxgd; // 加垫状态，0 表示未启动
    private int currentWinterType; // 冬季模式--1(true)和0 (false)
    private int currentLcXhStatue; // 1(true)和0 (false)

    /**
     * Stores the three device states that onCreateView copies into the rows. If it is called after
     * the view exists, the rows are not refreshed; use the setBleBackValue callbacks for that.
     */
    public void setCurrent4Jxgd(int currentTag4Jxgd, int currentWinterType, int currentLcXhStatue ){
        this.currentTag4Jxgd = currentTag4Jxgd;
        this.currentWinterType = currentWinterType;
        this.currentLcXhStatue = currentLcXhStatue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate. The fragment is already attached at this point, so the
        // getString calls in initData can resolve resources, and the model exists before
        // onCreateView indexes into it.
        initData();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化加载
     */
    private void initData() {
        // cSecondType picks the row view: 1 is a plain row with no selection, 2 is a switch row
        // showing isSelected, and 3 is a row with a labelled, coloured button. currentCode_Sec is
        // the code handed to each row view, so row "12" is the third row of group 0.
        currentTitle = new ArrayList<String>();
        aHelp1 = new ArrayList<List<Set4ValueBase>>();

        // 初始化标题
        currentTitle.add("用户中心");
        currentTitle.add("功能设置");
        currentTitle.add("功能操作");
        // This title gets no child list, so getChildrenCount reports 0 rows for group 3.
        currentTitle.add("6");

        // 初始化内容1
        List<Set4ValueBase> a1 = new ArrayList<Set4ValueBase>();
        Set4ValueBase a1_Sec1 = new Set4ValueBase();
        a1_Sec1.currentCode_Sec = "10";
        a1_Sec1.TimeName_Second = getString(R.string.help_v_i1);
        a1_Sec1.cSecondType = 1;

        Set4ValueBase a1_Sec2 = new Set4ValueBase();
        a1_Sec2.currentCode_Sec = "11";
        a1_Sec2.TimeName_Second = getString(R.string.help_v_i2);
        a1_Sec2.cSecondType = 1;

        Set4ValueBase a1_Sec3 = new Set4ValueBase();
        a1_Sec3.currentCode_Sec = "12";
        a1_Sec3.TimeName_Second = getString(R.string.help_v_i3);
        a1_Sec3.cSecondType = 1;

        Set4ValueBase a1_Sec4 = new Set4ValueBase();
        a1_Sec4.currentCode_Sec = "13";
        a1_Sec4.TimeName_Second = getString(R.string.help_v_i4);
        a1_Sec4.cSecondType = 1;

        Set4ValueBase a1_Sec5 = new Set4ValueBase();
        a1_Sec5.currentCode_Sec = "14";
        a1_Sec5.TimeName_Second = getString(R.string.help_v_i5);
        a1_Sec5.cSecondType = 1;

        a1.add(a1_Sec1);
        a1.add(a1_Sec2);
        a1.add(a1_Sec3);
        a1.add(a1_Sec4);
        a1.add(a1_Sec5);

        // 初始化内容2
        List<Set4ValueBase> a2 = new ArrayList<Set4ValueBase>();
        Set4ValueBase a2_Sec1 = new Set4ValueBase();
        a2_Sec1.currentCode_Sec = "1";
        a2_Sec1.TimeName_Second = getString(R.string.help_v_i6);
        a2_Sec1.cSecondType = 2;

        Set4ValueBase a2_Sec2 = new Set4ValueBase();
        a2_Sec2.currentCode_Sec = "2";
        a2_Sec2.TimeName_Second = getString(R.string.help_v_i15_dj);
        a2_Sec2.cSecondType = 2;

        Set4ValueBase a2_Sec3 = new Set4ValueBase();
        a2_Sec3.currentCode_Sec = "3";
        a2_Sec3.TimeName_Second = getString(R.string.help_v_ible);
        a2_Sec3.cSecondType = 2;

        Set4ValueBase a2_Sec4 = new Set4ValueBase();
        a2_Sec4.currentCode_Sec = "4";
        a2_Sec4.TimeName_Second = getString(R.string.help_v_i7);
        a2_Sec4.cSecondType = 2;

        Set4ValueBase a2_Sec5 = new Set4ValueBase();
        a2_Sec5.currentCode_Sec = "5";
        a2_Sec5.TimeName_Second = getString(R.string.help_v_i8);
        a2_Sec5.cSecondType = 2;

        Set4ValueBase a2_Sec6 = new Set4ValueBase();
        a2_Sec6.currentCode_Sec = "6";
        a2_Sec6.TimeName_Second = getString(R.string.help_v_i15_lc);
        a2_Sec6.cSecondType = 2;


        Set4ValueBase a2_Sec7 = new Set4ValueBase();
        a2_Sec7.currentCode_Sec = "7";
        a2_Sec7.TimeName_Second = getString(R.string.help_v_i9);
        a2_Sec7.cSecondType = 2;

        a2.add(a2_Sec1);
        a2.add(a2_Sec2);
        a2.add(a2_Sec3);
        a2.add(a2_Sec4);
        a2.add(a2_Sec5);
        a2.add(a2_Sec6);
        a2.add(a2_Sec7);

        // 初始化内容3
        List<Set4ValueBase> a3 = new ArrayList<Set4ValueBase>();
        Set4ValueBase a3_Sec1 = new Set4ValueBase();
        a3_Sec1.currentCode_Sec = "8";
        a3_Sec1.TimeName_Second = getString(R.string.help_v_i14);
        a3_Sec1.cSecondType = 3;

        Set4ValueBase a3_Sec2 = new Set4ValueBase();
        a3_Sec2.currentCode_Sec = "9";
        a3_Sec2.TimeName_Second = getString(R.string.help_v_i12);
        // Only the GSM restart row gets a fixed button label and colour here. The label and colour
        // of row "8" are set by setBleBackValue(int), which onCreateView calls.
        a3_Sec2.cerrentCode_Sec_2 = getString(R.string.help_v_i12_value);
        a3_Sec2.cerrentCode_Sec_Bg = R.color.getyellowbtn;
        a3_Sec2.cSecondType = 3;

        a3.add(a3_Sec1);
        a3.add(a3_Sec2);

        // The order of these adds gives the group indexes 0, 1 and 2 that the adapter and every
        // handler rely on.
        aHelp1.add(a1); // add到总集合中
        aHelp1.add(a2); // add到总集合中
        aHelp1.add(a3); // add到总集合中
    }


    /**
     * 加载视图布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once and kept for the fragment's life. Almost every handler and both request
        // builders read from it.
        if (lp == null) {
            lp = new LoginHelp(getActivity());
        }

        View view = inflater.inflate(R.layout.set_secpage, container, false);
        title_left_invisible = (RelativeLayout) view.findViewById(R.id.title_left_invisible);
        title_left_invisible.setOnClickListener(this);
        titleBtnLeft = (ImageButton) view.findViewById(R.id.titleBtnLeft);
        titleBtnLeft.setOnClickListener(this);
        //蓝牙广播登录==========================================================【1】
        HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
        if(homepage!=null){
            homepage.sendBlueMessageBh(this, "");
        }

        expandableListView = (ExpandableListView) view.findViewById(R.id.listcur);
        expandableListView.setFadingEdgeLength(0); //去掉拉动的阴影边框
        expandableListView.setDividerHeight(0); //设置分割线的高度为0，即不显示
        adapter = new ListViewAdapter();
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null); //去掉默认带的箭头


        // Keeps at most one group open. For example, with group 1 open (sign 1), clicking group 2
        // collapses 1 and expands 2 (sign 2), and clicking group 2 again collapses it (sign -1).
        // Returning true consumes the click, so the list's own expand toggle does not run as well.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (sign == -1) {
                    expandableListView.expandGroup(groupPosition);
                    expandableListView.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                } else if (sign == groupPosition) {
                    expandableListView.collapseGroup(sign);
                    sign = -1;
                } else {
                    expandableListView.collapseGroup(sign);
                    expandableListView.expandGroup(groupPosition);
                    expandableListView.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                }
                return true;
            }
        });

        // 列表单个子项点击事件的监听
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Returns false and does nothing. Row actions come from the row views' own controls
            // calling onClick.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        // Seeds the seven switch rows. Rows 1 and 5 come from the integer states stored by
        // setCurrent4Jxgd, where 1 means on; the others come from values saved in LoginHelp.
        aHelp1.get(1).get(0).isSelected = lp.getSoundValue();
        aHelp1.get(1).get(1).isSelected = currentWinterType == 1;
        aHelp1.get(1).get(2).isSelected = lp.getIsTheXhBhValue();
        aHelp1.get(1).get(3).isSelected = lp.getBhValue();
        aHelp1.get(1).get(4).isSelected = lp.getGcSmValue();
        aHelp1.get(1).get(5).isSelected = currentLcXhStatue == 1;
        aHelp1.get(1).get(6).isSelected = lp.getZDKMValue();

        // Sets the start/stop label and colour of row "8" from the state passed in before the view
        // was built.
        setBleBackValue(currentTag4Jxgd); //加载设置加垫按钮
        return view;
    }



    @Override
	public void onClick(View v) {
        // Routes first by the id of the clicked control, then by that control's tag. Any tag on
        // these controls has to be a numeric string, because Integer.parseInt throws on anything
        // else.
        if (v.getId() == R.id.titleBtnLeft || v.getId() == R.id.title_left_invisible) {
            if (getActivity() instanceof HomePageMainActivity) {
                HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                homepage.onSetGoneView();
            }
        } else if (v.getId() == R.id.submit_btn) {
            // Logs the user out locally by saving the login-success flag as false. CLEAR_TOP and
            // finishing the host end the home screen along with this fragment.
            lp.saveLoginSuccessApp(false);// 保存状态为登陆未成功
            Intent intent = new Intent(getActivity(), LoginPageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish(); //同时关闭主页面
        } else if (v.getId() == R.id.therightbtn) {
            int tag = Integer.parseInt(v.getTag().toString());
            if (tag == 1) {
                // 设置提示声音
                if (aHelp1.get(1).get(0).isSelected) {
                    lp.saveSoundValue(false);
                    aHelp1.get(1).get(0).isSelected = false;
                    onWork_SendMes("0");
                } else {
                    lp.saveSoundValue(true);
                    aHelp1.get(1).get(0).isSelected = true;
                    onWork_SendMes("1");
                }
                adapter.notifyDataSetChanged();

            } else if (tag == 2) {
                // 设置冬季模式
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                    if(homepage!=null){
                        //蓝牙广播发送==========================================================【3】
                        if(aHelp1.get(1).get(1).isSelected){
                            homepage.sendBlueMessageBh(this, "WG");
                        } else  {
                            homepage.sendBlueMessageBh(this, "WK");
                        }
                    }
                }

            } else if (tag == 3) {
                // Decides from the saved value rather than the model. onCreateView seeds the model
                // from that same value, so the two agree.
                if (lp.getIsTheXhBhValue()) {
                    aHelp1.get(1).get(2).isSelected = false;
                    lp.saveIsTheXhBhValue(false);
                } else {
                    aHelp1.get(1).get(2).isSelected = true;
                    lp.saveIsTheXhBhValue(true);
                }
                adapter.notifyDataSetChanged();

            } else if (tag == 4) {
                if (aHelp1.get(1).get(3).isSelected) {
                    lp.saveBhValue(false);
                    aHelp1.get(1).get(3).isSelected = false;
                } else {
                    lp.saveBhValue(true);
                    aHelp1.get(1).get(3).isSelected = true;
                }
                adapter.notifyDataSetChanged();

            } else if (tag == 5) {
                // 先判断蓝牙是否连接
                if(getActivity() instanceof HomePageMainActivity){
                    HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                    if(!homepage.getBlueIsConnecte()){
                        CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "蓝牙未连接,操作失败", 200).show();
                        return;
                    }
                }

                // 弹框提示
                if (aHelp1.get(1).get(4).isSelected) {
                    toSetCurrentMessage(1); //直接发送
                } else {
                    alertDialogLogin("警示", "选择此项操作时，您管理项下的所有车辆都将具有此项功能，车辆熄火或蓝牙断开连接时，请确保任何人员均不能接触或占用玻璃的上升空间，谨防玻璃上升时咬合带来人员伤害！", "取消", "确定", 1);
                }

            } else if (tag == 6) {
                // Works like tag 2, but for row 5. The row changes only in setBleBackValueFlame.
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                    if(homepage!=null){
                        if(aHelp1.get(1).get(5).isSelected){
                            homepage.sendBlueMessageBh(this, "LG");
                        } else  {
                            homepage.sendBlueMessageBh(this, "LK");
                        }
                    }
                }
            } else if (tag == 7) {
                // Stored only in LoginHelp and the model; nothing is sent to the server or the
                // device.
                if (aHelp1.get(1).get(6).isSelected) {
                    lp.saveZDKMValue(false);
                    aHelp1.get(1).get(6).isSelected = false;
                } else {
                    lp.saveZDKMValue(true);
                    aHelp1.get(1).get(6).isSelected = true;
                }
                adapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.selectedViewId) {
            int tag = Integer.parseInt(v.getTag().toString());
            if (tag == 10) {
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    // onActivityResult has no branch for 4, so a result from the binding screen
                    // only reaches super.onActivityResult.
                    currentTAG = 4;
                    Intent intent = new Intent(getActivity(), TheBoundSomeBDActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("requestType", "2");
                    getActivity();
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            } else if (tag == 11) {
                // 用户中心-授权
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    // Does not open the authorisation screen directly. It fetches the bound-car
                    // list first, and onTaskDone opens the screen only if at least one car
                    // qualifies.
                    onWork();
                }
            } else if (tag == 12) {
                // 用户中心-认证信息
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    currentTAG = 3;
                    Intent intent = new Intent(getActivity(), TheBoundSomeRZActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("requestType", "2");
                    getActivity();
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            } else if (tag == 13) {
                // 用户中心-车辆管理
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    currentTAG = 2;
                    Intent intent = new Intent(getActivity(), MyCarListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity();
                    startActivityForResult(intent, 1);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            } else if (tag == 14) {
                // 修改手机号和密码
                if (lp.getLoginName().equals("游客")) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "游客用户无权操作", 200).show();
                } else {
                    // The mobile number comes from the host's car detail. If that detail is null,
                    // the click does nothing. If the host is some other activity, an empty number
                    // is passed.
                    String defaultMobile = "";
                    if(getActivity() instanceof HomePageMainActivity){
                        HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                        MyCar_DetailBase mcarDetail = homepage.getBodyValue();
                        if(mcarDetail==null){
                            return;
                        }
                        defaultMobile = mcarDetail.mobileD;
                    }
                    Intent intent = new Intent(getActivity(), ResetPageActivity.class);
                    intent.putExtra("defaultMobile", defaultMobile);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }

            }
        } else if (v.getId() == R.id.therighbtn) {
            int tag = Integer.parseInt(v.getTag().toString());
            if (tag == 9) {
                // 重启gsm按钮
                // 一分钟内不能重复重启
                long currentTime = System.currentTimeMillis() / 1000;
                long saveTime = lp.getGsmTime();
                if ((saveTime != 0) && (currentTime - saveTime < 60)) {
                    CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "操作过于频繁\n一分钟之后再尝试重启", 200).show();
                } else {
                    // 弹框提示
                    alertDialogLogin("警示", "重启车载GSM模块后,车载GSM模块需等待5分钟才可以正常工作,请确保GSM存在故障后,再点确定按钮！", "取消", "确定", 2);
                }
            } else if (tag == 8) {
                // 启动或关闭加垫
                HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                if(homepage!=null){
                    // Picks the command from the last state the device reported. Here 0 means not
                    // started. The state is updated only by setBleBackValue(int).
                    if(currentTag4Jxgd==0){
                        homepage.sendBlueMessageBh(this, "QR");
                    } else {
                        homepage.sendBlueMessageBh(this, "GR");
                    }
                }
            }
        }
    }

    // 弹框提示用户
    private void alertDialogLogin(String strTop, String strBody, String strBtnLeft, String strBtnRight, final int type) {
        // show() is called before setContentView, so the custom layout replaces the dialog
        // window's content after it is first shown. The views below are then looked up in that
        // layout. type is passed through to toSetCurrentMessage on confirm, while cancel only
        // dismisses.
        myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.alertdialogdefaultlayout);
        TextView textViewTop = (TextView) myDialog.getWindow().findViewById(R.id.alertTopID);
        textViewTop.setText(strTop);
        TextView alertBodyID = (TextView) myDialog.getWindow().findViewById(R.id.alertBodyID);
        alertBodyID.setText(strBody);
        TextView btn_cancle = (TextView) myDialog.getWindow().findViewById(R.id.btn_cancle);
        btn_cancle.setText(strBtnLeft);
        TextView btn_submit = (TextView) myDialog.getWindow().findViewById(R.id.btn_submit);
        btn_submit.setText(strBtnRight);

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                toSetCurrentMessage(type);
            }
        });

    }


    // 发送蓝牙命令
    private void toSetCurrentMessage(int type) {
        // Does nothing unless the host is HomePageMainActivity. It also does nothing for any type
        // other than 1 and 2.
        if(getActivity() instanceof HomePageMainActivity){
            HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
            if (type == 1) {
                //蓝牙广播发送==========================================================【3】
                homepage.sendBlueMessageBh(this, "AG");
            } else if (type == 2) {
                // Saves the restart time in seconds, the same unit the tag-9 check compares
                // against.
                long currentTime = System.currentTimeMillis() / 1000;
                lp.saveGsmTime(currentTime);
                //蓝牙广播发送==========================================================【3】
                homepage.sendBlueMessageBh(this, "CQ");
            }
        }

    }


    // 加载函数
    private void onWork() {
        // Builds the bound-car list request. thelast joins the fields with commas, giving an empty
        // first field, the token, an empty field, the time, the push registration id and the
        // Bluetooth-login flag, for example ",T,,time,key,flag". It is then passed through
        // InDes.formatOriginalText before being sent.
        Map<String, String> param = new HashMap<String, String>();
        String controlkey = JPushInterface.getRegistrationID(getActivity());
        param.put("controlkey", controlkey);
        param.put("offset", "0");
        param.put("customerId", lp.getToken());
        param.put("currentPubKey", lp.getPubKey());
        //加密并发送
        String thelast = "," + lp.getToken()+ "," +"," + TimeTools.initCurrentTm() + "," + controlkey + ","+lp.getIsBleLogin();
        thelast = InDes.formatOriginalText(thelast);
        param.put("thelast", thelast);

        // Registers this fragment as the callback only when the task is first built. Later calls
        // only swap the parameters.
        if (task_all == null) {
            task_all = new BindCarListRequest(getActivity(), true, param);
            task_all.setCallBack(this);
        } else {
            task_all.resetParam(param, true);
        }
        task_all.exe();
    }


    // 加载函数
    private void onWork_SendMes(String vlaue) {
        // Sends the sound flag to the server. The parameters and thelast follow the same layout as
        // onWork. Success needs no UI change, because onClick has already updated the model.
        Map<String, String> param = new HashMap<String, String>();
        param.put("flag", vlaue);
        param.put("customerId", lp.getToken());
        param.put("currentPubKey", lp.getPubKey()); // 获取客户端公钥

        String controlkey = JPushInterface.getRegistrationID(getActivity());
        param.put("controlkey", controlkey);
        String thelast = "," + lp.getToken()+ "," +"," + TimeTools.initCurrentTm() + "," + controlkey + ","+lp.getIsBleLogin();
        thelast = InDes.formatOriginalText(thelast);
        param.put("thelast", thelast);

        if (task_send == null) {
            task_send = new CarBoundNofication_Request(getActivity(), false, param);
            task_send.setCallBack(this);
        } else {
            task_send.resetParam(param, false);
        }
        task_send.exe();
    }

    @Override
    public void onTaskAbort(int taskCode, int errorCode, Object result) {
        // The task may finish after the fragment has left its activity. Returning early avoids
        // using a null activity for toasts or intents.
        if(getActivity()==null){
            return;
        }
        if (errorCode == AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
            // 弹出提示
            CustomToastUtils.makeText(getActivity().getApplicationContext(), R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
        } else {
            // 出错执行退出
            CommonResult commonResult = null;
            // Code 33 reads the sound request's result, and any other code reads the car-list
            // request's result. A null result shows nothing.
            if (taskCode == 33) {
                commonResult = (CommonResult) task_send.getResult();
            } else {
                commonResult = (CommonResult) task_all.getResult();
            }
            if (commonResult != null) {
                // Error code 5555 sends the user to the login page and broadcasts an intent whose
                // action and extra are both "发送广播". Any other error shows the server's message.
                if (commonResult.errorCode == 5555) {
                    Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Intent mIntent = new Intent("发送广播");
                    mIntent.putExtra("gbvalue", "发送广播");
                    // 发送广播
                    getActivity().sendBroadcast(mIntent);
                } else {
                    Toast t = CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, commonResult.msg, 200);
                    if (t != null) {
                        t.show();
                    }
                }
            }
        }
    }

    @Override
    public void onTaskDone(int taskCode,Object result) {
        if(getActivity() == null){
            return;
        }
        if(lp!=null){
            // Resets the Bluetooth-login flag to "N" after any successful request. The flag's
            // value at build time is what went into thelast.
            lp.setIsBleLogin("N");
        }
        if (taskCode == 33) {
            // 成功什么都不想作
        } else {

            @SuppressWarnings("unchecked")
            List<BindCarItemBase> albums = ((BindCarListAdapter) result).albumList;
            boolean isTheRealWay = false;
            // Checks whether any car has a status1 other than "0". An empty list leaves the result
            // false, which shows the "no bound car" toast.
            for (int i = 0; i < albums.size(); i++) {
                if (!albums.get(i).status1.equals("0")) {
                    isTheRealWay = true;
                    break;
                }
            }

            if (!isTheRealWay) {
                CustomToastUtils.makeText(getActivity(), R.drawable.failtoast, "您还没有绑定车辆,不能授权", 200).show();
            } else {
                MyCar_DetailBase mcarDetail = null;
                if(getActivity() instanceof HomePageMainActivity){
                    HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                    mcarDetail = homepage.getBodyValue();
                }
                // Opens authorisation for the car currently shown by the host. If the host has no
                // car detail, nothing happens after a successful fetch.
                if(mcarDetail!=null){
                    Intent intent = new Intent(getActivity(), TheBoundSomeSQActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("requestDevId", mcarDetail.deviceId);
                    intent.putExtra("requestPlate", mcarDetail.platename);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                }
            }
        }
    }

    // 另一个页面返回此activity页面时调用的方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other results, including back presses, are ignored and do not reach super.
        if (resultCode == Activity.RESULT_OK) {
            // For the car list screen, extras that are missing read as false. So a missing
            // isTheReaultCodeJb leads to a reload, and the settings view is hidden.
            if (currentTAG == 2) {
                if (data != null) {
                    boolean isTheResultCode = data.getExtras().getBoolean("isTheResultCode");
                    boolean isTheReaultCodeJb = data.getExtras().getBoolean("isTheReaultCodeJb");
                    boolean isCurrentCarNone = data.getExtras().getBoolean("isCurrentCarNone");
                    boolean isCurrentShow = data.getExtras().getBoolean("isCurrentShow");

                    // The bind screen opens, and the host finishes, only when isTheReaultCodeJb is
                    // set and isCurrentCarNone is not. Every other combination just reloads data
                    // and hides this view.
                    if (isTheReaultCodeJb && !isCurrentCarNone) {
                        Intent intent = new Intent(getActivity(), TheBoundSomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                        homepage.toLoadCurrentdate();
                        homepage.onSetGoneView();
                    }
                }
            } else if (currentTAG == 3) {
                // For the authentication info screen, isRefresh "1" only reloads the host data.
                // Any other value also hides the settings view.
                if (data.getExtras().getString("isRefresh").equals("1")) {
                    if(getActivity() instanceof HomePageMainActivity){
                        HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                        homepage.toLoadCurrentdate();
                    }
                } else {
                    if(getActivity() instanceof HomePageMainActivity){
                        HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
                        homepage.toLoadCurrentdate();
                        homepage.onSetGoneView();
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        //蓝牙广播登录取消==========================================================【4】
        HomePageMainActivity homepage = (HomePageMainActivity) getActivity();
        if(homepage!=null){
            // Passing null pairs with the call in onCreateView, so the host is no longer handed
            // this fragment once it is destroyed.
            homepage.sendBlueMessageBh(null, "");
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // 刷新页面
        aHelp1.get(1).get(3).isSelected = lp.getBhValue();
        aHelp1.get(1).get(4).isSelected = lp.getGcSmValue();
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    /**
     * ==========================================================================【SetFragmentCallBackIml】
     */
    // 接口回调修改界面
    @Override
    public void setBleBackValue() {
        // Flips row 4 and its saved value without reading any reply value. Each call therefore has
        // to match exactly one confirmed change, or the row and the device drift apart.
        if (aHelp1.get(1).get(4).isSelected) {
            lp.saveGcSmValue(false);
            aHelp1.get(1).get(4).isSelected = false;
        } else {
            lp.saveGcSmValue(true);
            aHelp1.get(1).get(4).isSelected = true;
        }
        adapter.notifyDataSetChanged();
    }

    //加垫
    @Override
    public void setBleBackValue(int reback) {
        // Also stores the state that tag 8 reads. 0 shows the "启动" label in the first colour, and
        // any other value shows "关闭" in the second.
        currentTag4Jxgd = reback;
        if(reback==0){
            aHelp1.get(2).get(0).cerrentCode_Sec_2 = "启动";
            aHelp1.get(2).get(0).cerrentCode_Sec_Bg = R.color.getyellowbtn;
        } else {
            aHelp1.get(2).get(0).cerrentCode_Sec_2 = "关闭";
            aHelp1.get(2).get(0).cerrentCode_Sec_Bg = R.color.getyellowbtn2;
        }
        adapter.notifyDataSetChanged();
    }
    //防寒冬季模式
    @Override
    public void setBleBackValueWinter(int winterback) {
        currentWinterType = winterback;
        // 1 marks the winter row as on, and any other value marks it off.
        aHelp1.get(1).get(1).isSelected = ((1==currentWinterType)?true:false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setBleBackValueFlame(int flameback) {
        currentLcXhStatue = flameback;
        // Same rule as the winter callback, applied to row 5.
        aHelp1.get(1).get(5).isSelected = ((1==currentLcXhStatue)?true:false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads currentTitle and aHelp1 directly, so changes made by the handlers appear after
     * notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return (currentTitle == null) ? 0 : currentTitle.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return (currentTitle == null) ? (Integer) 0 : (Comparable) currentTitle.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public int getGroupTypeCount() {
            // Three group types let the list recycle a header view only into a group of the same
            // kind. The casts of cache in getGroupView depend on this.
            return 3;
        }

        public int getGroupType(int groupPosition) {
            // Matches the branches in getGroupView: group 0 uses the top header, group 3 the
            // second header, and all other groups the plain header.
            return (groupPosition == 0 ? 0 : (groupPosition == 3 ? 1 : 2));
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Groups past the end of aHelp1, such as group 3, report no rows.
            return (aHelp1 == null || groupPosition >= aHelp1.size()) ? 0 : aHelp1.get(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return (aHelp1 == null) ? (Integer) 0 : aHelp1.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildTypeCount() {
            return 3;
        }

        public int getChildType(int groupPosition, int childPosition) {
            // Maps cSecondType 1 to 0 and 2 to 1, and every other value to 2. This matches the
            // branches in getChildView, so a recycled row is always cast to its own class.
            return (aHelp1.get(groupPosition).get(childPosition).cSecondType == 1 ? 0 : (aHelp1.get(groupPosition).get(childPosition).cSecondType == 2 ? 1 : 2));
        }

        @Override
        public boolean hasStableIds() {
            // IDs are positions. That holds only because the groups and rows never move after
            // initData.
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View cache, ViewGroup parent) {
            if (groupPosition == 0) {
                SetHeaderView2Top view;
                if (cache == null) {
                    view = new SetHeaderView2Top(getActivity(), Fragment_Set_SecPage.this);
                } else {
                    view = (SetHeaderView2Top) cache;
                }
                // The arrow and background drawables change with the expanded state, and the
                // position tells the header which group it shows.
                view.update(isExpanded ? R.drawable.publiccarmessageaddcardup : R.drawable.publiccarmessageaddcard, isExpanded ? R.drawable.thecompanytopv : R.drawable.thecompanybottom, currentTitle.get(groupPosition), groupPosition);
                return view;
            } else if (groupPosition == 3) {
                SetHeaderView2 view;
                if (cache == null) {
                    view = new SetHeaderView2(getActivity(), Fragment_Set_SecPage.this);
                } else {
                    view = (SetHeaderView2) cache;
                }
                // This header is returned as it is, with no title or state.
                return view;
            } else {
                SetHeaderView view;
                if (cache == null) {
                    view = new SetHeaderView(getActivity(), Fragment_Set_SecPage.this);
                } else {
                    view = (SetHeaderView) cache;
                }
                view.update(isExpanded ? R.drawable.publiccarmessageaddcardup : R.drawable.publiccarmessageaddcard, isExpanded ? R.drawable.thecompanytopv : R.drawable.thecompanybottom, currentTitle.get(groupPosition), groupPosition);
                return view;
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View cache, ViewGroup parent) {

            if (aHelp1.get(groupPosition).get(childPosition).cSecondType == 1) {
                SetChildView view;
                if (cache == null) {
                    view = new SetChildView(getActivity(), Fragment_Set_SecPage.this);
                } else {
                    view = (SetChildView) cache;
                }
                // Plain rows always get false, so they never show as selected.
                view.update(aHelp1.get(groupPosition).get(childPosition).TimeName_Second, aHelp1.get(groupPosition).get(childPosition).currentCode_Sec, false);
                return view;
            } else if (aHelp1.get(groupPosition).get(childPosition).cSecondType == 2) {
                SetChildViewWithBtn view;
                if (cache == null) {
                    view = new SetChildViewWithBtn(getActivity(), Fragment_Set_SecPage.this);
                } else {
                    view = (SetChildViewWithBtn) cache;
                }
                // Switch rows show the model's isSelected, which the handlers and callbacks keep
                // up to date.
                view.update(aHelp1.get(groupPosition).get(childPosition).TimeName_Second, aHelp1.get(groupPosition).get(childPosition).currentCode_Sec, aHelp1.get(groupPosition).get(childPosition).isSelected);
                return view;
            } else {
                SetChildViewWithClick view;
                if (cache == null) {
                    view = new SetChildViewWithClick(getActivity(), Fragment_Set_SecPage.this);
                } else {
                    view = (SetChildViewWithClick) cache;
                }

                // Button rows take their label and colour from the model. For row "8" these come
                // from setBleBackValue(int).
                view.update(aHelp1.get(groupPosition).get(childPosition).TimeName_Second, aHelp1.get(groupPosition).get(childPosition).cerrentCode_Sec_2, aHelp1.get(groupPosition).get(childPosition).currentCode_Sec, aHelp1.get(groupPosition).get(childPosition).cerrentCode_Sec_Bg);
                return view;
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
