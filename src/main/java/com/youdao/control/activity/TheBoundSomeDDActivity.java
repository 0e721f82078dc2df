/*
 * Runs an order screen where the user picks a brand and model, picks an option from a wheel, fills
 * in quantity and contact details, and submits an order. When the screen starts and no price list
 * is held yet, it fetches that list (task code 40). Each later brand choice looks up its unit
 * price in that list. Submitting checks every field in a fixed order, packs the brand, quantity,
 * price, wheel index and model into one star-joined string, and sends the order request (task code
 * 41). Both requests report to this activity's callbacks, and a successful order opens the order
 * list screen through a dialog.
 */
package com.youdao.control.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.evrovia.net.task.AsyncBaseTask;
import cn.evrovia.net.task.TaskCallBack;

import com.youdao.control.R;
import com.youdao.control.activity.login.LoginPageActivity;
import com.youdao.control.config.ScreenInfo;
import com.youdao.control.config.TimeTools;
import com.youdao.control.config.ValidateUtil;
import com.youdao.control.encryption.InDes;
import com.youdao.control.fragment.CarBrandFragment;
import com.youdao.control.fragment.conect.BrandCityCallBack;
import com.youdao.control.request.BoundCarDDGetMoy_Request;
import com.youdao.control.request.BoundCarDD_Request;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.adapter.GetMoneyAdapter;
import com.youdao.control.request.database.GetMoneyBase;
import com.youdao.control.request.utils.CustomToastUtils;
import com.youdao.control.ui.override.wheelView.WheelMain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every button and as the TaskCallBack for both requests; the
 * task code (40 for prices, 41 for the order) tells the callbacks which request answered.
 */
public class TheBoundSomeDDActivity extends DefaultActivity implements
        View.OnClickListener,TaskCallBack {
    private ScrollView scrollContent;
    private RelativeLayout title_left_invisible;
    private ImageButton titleBtnLeft;
    private TextView titleRightName;

    /**
     * The three TextViews are filled only by code (brand-model label, wheel choice label, unit
     * price), while the EditTexts hold what the user types.
     */
    private TextView ppcx_text_value, ybsx_text_value, dj_text_value;
    private EditText sl_text_value, lxr_text_value, shdz_text_value;

    private EditText lxdh_text_value, tjr_text_value;
    private Button submit_btn;

    private RelativeLayout layout1, layout2, pick_layout;
    private TextView bottom_t_left_id, bottom_t_right_id;

    private WheelMain wheelMain;

    private FrameLayout pp_layout;
    private CarBrandFragment fragment_pp;

    /**
     * Confirmed brand name; together with currentBrandCode it is set only when the fragment
     * reports a final selection, and submit refuses to run while it is empty.
     */
    private String currentBrand;
    /**
     * These sizes are static, so every instance shares them and each onCreate overwrites them
     * through initHeight.
     */
    public static int defaultSize_wheel_item_height;
    public static int defaultSize_wheel_textsize;
    public static int defaultSize_wheel_textsize_center;
    private BoundCarDD_Request carDD_Request;
    private String currentBrandCode;

    private String currentModelValue;
    private String currentModelValueCode;
    private String currentPrice;
    /**
     * Index of the confirmed wheel entry in str_csjc; it stays 0 until the user confirms a choice,
     * and it is sent as the fourth field of the order detail.
     */
    private int currentSelectedItem;

    /**
     * Price list from task 40; it stays null until a load returns a non-null list, and while it is
     * null onStart requests it again.
     */
    private List<GetMoneyBase> currentBase;

    /**
     * Entries shown by the wheel picker that opens from layout2.
     */
    private static final String[] str_csjc = { "手动", "自动", "一键启动"
    };
    private BoundCarDDGetMoy_Request getMoney;
    /**
     * Brand picked in the fragment's first step, held here until the second step confirms it.
     */
    private String currentBrandVal;
    private String currentBrandCodeVal;

    private InputMethodManager imm;

    @SuppressLint("InlinedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are computed before the layout is inflated, and initLogin runs before the views
        // are wired.
        initHeight();
        setContentView(R.layout.boundcar_dd);
        initLogin();
        initView();
    }

    /**
     * Picks sizes by screen density: above 320 dpi gives 50/40/56/240, 241 to 320 gives
     * 40/30/46/160, and anything lower gives 30/20/36/120. For example, a 480 dpi screen takes the
     * first branch.
     */
    private void initHeight() {
        ScreenInfo info = new ScreenInfo(this);
        if (info.getDensityDpi() > 320) {// 高分屏
            defaultSize_wheel_item_height = 50;
            defaultSize_wheel_textsize = 40;
            defaultSize_wheel_textsize_center = 56;
            defaultSize_request_slt = 240;
        } else if (info.getDensityDpi() > 240) {// 高分屏
            defaultSize_wheel_item_height = 40;
            defaultSize_wheel_textsize = 30;
            defaultSize_wheel_textsize_center = 46;
            defaultSize_request_slt = 160;
        } else {
            defaultSize_wheel_item_height = 30;
            defaultSize_wheel_textsize = 20;
            defaultSize_wheel_textsize_center = 36;
            defaultSize_request_slt = 120;
        }
    }

    public static int defaultSize_request_slt;

    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        scrollContent = (ScrollView) findViewById(R.id.scrollContent);
        scrollContent.setVerticalScrollBarEnabled(false);
        scrollContent.setHorizontalScrollBarEnabled(false);
        title_left_invisible = (RelativeLayout) findViewById(R.id.title_left_invisible);
        title_left_invisible.setOnClickListener(this);
        titleBtnLeft = (ImageButton) findViewById(R.id.titleBtnLeft);
        titleBtnLeft.setOnClickListener(this);
        titleRightName = (TextView) findViewById(R.id.titleRightName);
        titleRightName.setOnClickListener(this);

        ppcx_text_value = (TextView) findViewById(R.id.ppcx_text_value);
        ybsx_text_value = (TextView) findViewById(R.id.ybsx_text_value);
        dj_text_value = (TextView) findViewById(R.id.dj_text_value);
        sl_text_value = (EditText) findViewById(R.id.sl_text_value);

        lxr_text_value = (EditText) findViewById(R.id.lxr_text_value);
        lxdh_text_value = (EditText) findViewById(R.id.lxdh_text_value);
        shdz_text_value = (EditText) findViewById(R.id.shdz_text_value);
        tjr_text_value = (EditText) findViewById(R.id.tjr_text_value);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout1.setOnClickListener(this);// 品牌车系
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        layout2.setOnClickListener(this);
        pick_layout = (RelativeLayout) findViewById(R.id.pick_layout);
        bottom_t_left_id = (TextView) findViewById(R.id.bottom_t_left_id);
        bottom_t_right_id = (TextView) findViewById(R.id.bottom_t_right_id);
        bottom_t_left_id.setOnClickListener(this);
        bottom_t_right_id.setOnClickListener(this);
        // The wheel lives inside pick_layout, so it is shown and hidden only by toggling that
        // layout's visibility.
        wheelMain = new WheelMain(pick_layout);

        pp_layout = (FrameLayout) findViewById(R.id.pp_layout);
        initPpFragment();

        // Touching any input field hides the wheel picker; OntouchPersonal returns false, so the
        // field still gets focus and the keyboard.
        sl_text_value.setOnTouchListener(new OntouchPersonal());
        lxr_text_value.setOnTouchListener(new OntouchPersonal());
        lxdh_text_value.setOnTouchListener(new OntouchPersonal());
        shdz_text_value.setOnTouchListener(new OntouchPersonal());
        tjr_text_value.setOnTouchListener(new OntouchPersonal());
    }

    /**
     * Reuses a fragment found under the tag, or creates one, and sets the callback every time so a
     * reused fragment reports to this instance.
     */
    private void initPpFragment() {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        fragment_pp = (CarBrandFragment) mgr
                .findFragmentByTag("TheBoundSomeBDActivity");
        if (fragment_pp == null) {
            fragment_pp = new CarBrandFragment();
        }
        fragment_pp.setCallBackListen(new WantFragment4Brand());
        transaction.replace(R.id.pp_replace_layout, fragment_pp);
        transaction.commit();

    }

    // 品牌车系选择回调
    private class WantFragment4Brand implements BrandCityCallBack {
        /**
         * Gets a two-step answer: with isTheSelected false only the brand is stored as pending;
         * with true the pending brand is confirmed, the model is stored, the overlay closes, the
         * label shows "brand-model" (or just the brand when the model is empty), and the price is
         * looked up again.
         */
        public void brandCallBackListen(String brandValue, String brandCode,
                String value_Sec_, String value_Sec_Code,
                boolean isTheSelected) {
            if (isTheSelected) {
                pp_layout.setVisibility(View.GONE);
                currentBrand = currentBrandVal;
                currentBrandCode = currentBrandCodeVal;

                currentModelValue = value_Sec_;
                currentModelValueCode = value_Sec_Code;

                if (TextUtils.isEmpty(currentModelValue)) {
                    ppcx_text_value.setText(currentBrand);
                } else {
                    ppcx_text_value.setText(currentBrand + "-"
                            + currentModelValue);
                }
                selectedCurrentMoney();
            } else {
                currentBrandVal = brandValue;
                currentBrandCodeVal = brandCode;
            }

        }
    }

    /**
     * Matches by brand code only and defaults to "0" when no entry matches, which submit then
     * rejects. For example, code "7" with an entry of brandId "7" and unitPrice 250 shows "250元".
     * While the list is null nothing changes; onTaskDone repeats the lookup once the list arrives.
     */
    private void selectedCurrentMoney() {
        if (currentBase != null) {
            currentPrice = "0";
            for (GetMoneyBase getMoy : currentBase) {
                if (getMoy.brandId.equals(currentBrandCode)) {
                    currentPrice = getMoy.unitPrice + "";
                    break;
                }
            }
            dj_text_value.setText(currentPrice + "元");
        }

    }

    @Override
    public void onClick(View v) {
        // Checks run in screen order, and the first failure shows a toast and returns without
        // sending anything.
        if (v.getId() == R.id.submit_btn) {
            if (TextUtils.isEmpty(currentBrand)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, "请选择品牌",
                        200).show();
                return;
            }

            String ybsxValue = ybsx_text_value.getText().toString();
            if (TextUtils.isEmpty(ybsxValue)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast,
                        "请选择原变速箱类型", 200).show();
                return;
            }

            // An empty price means no brand lookup has run yet; "0" means the brand had no entry
            // in the list.
            if (TextUtils.isEmpty(currentPrice)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, "单价不存在",
                        200).show();
                return;
            }
            if (currentPrice.equals("0")) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, "单价不存在",
                        200).show();
                return;
            }

            String slValue = sl_text_value.getEditableText().toString().trim();
            if (TextUtils.isEmpty(slValue)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, "请输入数量",
                        200).show();
                return;
            }

            String lxrValue = lxr_text_value.getEditableText().toString()
                    .trim();
            if (TextUtils.isEmpty(lxrValue)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, "请输入联系人",
                        200).show();
                return;
            }

            String lxdhValue = lxdh_text_value.getEditableText().toString()
                    .trim();

            if (TextUtils.isEmpty(lxdhValue)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast,
                        "请输入联系电话", 200).show();
                return;
            }

            // The number must pass isMobileNO and must also be exactly 11 characters.
            if (!ValidateUtil.isMobileNO(lxdhValue)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast, "手机格式不正确",
                        200).show();
                return;
            } else {
                if (lxdhValue.length() != 11) {
                    CustomToastUtils.makeText(this, R.drawable.failtoast,
                            "手机格式不正确", 200).show();
                    return;
                }
            }

            String shdzValue = shdz_text_value.getEditableText().toString()
                    .trim();

            if (TextUtils.isEmpty(shdzValue)) {
                CustomToastUtils.makeText(this, R.drawable.failtoast,
                        "请输入送货地址", 200).show();
                return;
            }
            // The referrer is optional, so an empty value is passed on as is.
            String tjrValue = tjr_text_value.getEditableText().toString()
                    .trim();
            // Order detail is brandCode*quantity*price*wheelIndex*modelCode. For example, brand
            // code 5, quantity 3, price 180, first wheel entry and model code 9 give
            // "5*3*180*0*9"; a null model code would appear as "null".
            onStartWork(currentBrandCode+"*"+slValue+"*"+currentPrice+"*"+currentSelectedItem+"*"+currentModelValueCode, lxrValue, lxdhValue, shdzValue, tjrValue);
        } else if (v.getId() == R.id.layout1) {
            // Opens the brand overlay and hides the keyboard so the keyboard does not cover the
            // list.
            fragment_pp.toVisibleBrand();

            pp_layout.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
            imm.hideSoftInputFromWindow(sl_text_value.getWindowToken(), 0);

        } else if (v.getId() == R.id.titleBtnLeft
                || v.getId() == R.id.title_left_invisible) {
            this.setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.layout2) {

            goneTheinput();

            // The wheel is rebuilt with the same entries on each opening before it is shown.
            wheelMain.initDateTimePicker("", str_csjc);
            pick_layout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.bottom_t_left_id) {
            pick_layout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.bottom_t_right_id) {
            pick_layout.setVisibility(View.GONE);
            // Confirming stores both the index (sent in the order) and the label (shown and
            // checked on submit); cancelling only hides the picker.
            currentSelectedItem = wheelMain.getwv_year();
            ybsx_text_value.setText(wheelMain.getCurrentValue1());
        } else if (v.getId() == R.id.titleRightName) {
            Intent intent = new Intent(this,
                    TheBoundSomeDDListActivity.class);
            // Opens the order list with request code 1, clearing anything above it in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    /**
     * Caches the InputMethodManager on first use and hides the keyboard using the quantity field's
     * window token.
     */
    private void goneTheinput() {
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例
        }
        imm.hideSoftInputFromWindow(sl_text_value.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        // The price list is fetched only while none is held, so coming back to this screen after a
        // good load sends no new request, and a failed load is retried on the next start.
        if (currentBase == null) {
            loadParamsAwork();
        }
        super.onStart();
    }

    /**
     * Sends an empty parameter map; the request object is created once with this activity as
     * callback and reused through resetParam afterwards.
     */
    private void loadParamsAwork() {
        Map<String, String> param = new HashMap<String, String>();
        if (getMoney == null) {
            getMoney = new BoundCarDDGetMoy_Request(this, true, param);
            getMoney.setCallBack(this);
        } else {
            getMoney.resetParam(param, true);
        }
        getMoney.exe();
    }

    /**
     * Builds the order parameters from the user's input plus the session token, public key and
     * JPush registration ID held by the base class.
     */
    private void onStartWork(String mgOrderDetaile, String receiver,
            String receiverPhone, String receiverAddress, String inviter) {
        String controlkey = JPushInterface
                .getRegistrationID(getApplicationContext());
        Map<String, String> param = new HashMap<String, String>();
        param.put("mgOrderDetaile", mgOrderDetaile);// 格式：1*2*250*1*3
        param.put("customerid", lp.getToken());// String
        param.put("receiver", receiver);// String 收件人
        param.put("receiverPhone", receiverPhone);// String 收件人电话
        param.put("receiverAddress", receiverAddress);// String 收件人地址
        param.put("inviter", inviter);// 非必传参数 String 推荐人
        param.put("currentPubKey", lp.getPubKey());

        // Comma-joined as ",token,,time,registrationId,bleFlag", so the first and third fields are
        // empty; the result goes through InDes.formatOriginalText before it is sent.
        String thelast = "," + lp.getToken() + ",," + TimeTools.initCurrentTm()
                + "," + controlkey + "," + lp.getIsBleLogin();
        thelast = InDes.formatOriginalText(thelast);
        param.put("thelast", thelast);
        param.put("controlkey", controlkey);
        // As with the price request, the object is created once and later submits reuse it with
        // new parameters.
        if (carDD_Request == null) {
            carDD_Request = new BoundCarDD_Request(this, false, param);
            carDD_Request.setCallBack(this);
        } else {
            carDD_Request.resetParam(param, false);
        }
        carDD_Request.exe();
    }

    /**
     * A connection failure shows the generic network toast. Otherwise the result of the request
     * that matches the task code is read: error code 5555 opens the login page and sends a
     * broadcast, and any other result shows the server's message. Unknown task codes or a null
     * result show nothing.
     */
    public void onTaskAbort(int taskCode, int errorCode, Object data) { if(isFinishing()||this==null)return;
        if (errorCode==AsyncBaseTask.ERR_CODE_NET_CONNECT_EXCEPTION) {
            CustomToastUtils.makeText(getApplicationContext(),R.drawable.failtoast, getString(R.string.thenetunused), 200).show();
        } else {
        CommonResult c = null;
        if (taskCode == 40) {
            c = (CommonResult) getMoney.getResult();
        } else if (taskCode == 41) {
            c = (CommonResult) carDD_Request.getResult();
        }
            if (c != null) {
                if (c.errorCode == 5555) {
                    Intent intent = new Intent(getApplicationContext(),
                            LoginPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    Intent mIntent = new Intent("发送广播");
                    mIntent.putExtra("gbvalue", "发送广播");
                    sendBroadcast(mIntent);
                } else {
                    Toast t = CustomToastUtils.makeText(this,
                            R.drawable.failtoast, c.msg, 200);
                    if (t != null) {
                        t.show();
                    }
                }
            }
        }
    }

    @Override
    public void onTaskDone(int taskCode, Object result) { if(isFinishing()||this==null)return;
        if(lp!=null){
            lp.setIsBleLogin("N");
        }
        // If a brand was chosen before the price list arrived, the price is looked up now; a null
        // list leaves currentBase null, so the next onStart fetches again.
        if (taskCode == 40) {
            List<GetMoneyBase> albums = ((GetMoneyAdapter) result).albumList;
            if (albums != null) {
                currentBase = albums;
                if (!TextUtils.isEmpty(currentBrand)) {
                    selectedCurrentMoney();
                }
            }
        } else if (taskCode == 41) {
            alertDialogLogin("下单成功!", "我知道了");
        }
    }

    private AlertDialog myDialog;

    /**
     * Shows a non-cancelable dialog whose only button closes it and opens the order list. The
     * custom layout is set on the window after show(), once the dialog has created its window.
     */
    private void alertDialogLogin(String strBody, String strBtnLeft) {
        myDialog = new AlertDialog.Builder(TheBoundSomeDDActivity.this).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.alertdialoglayoutios);
        myDialog.setCancelable(false);
        TextView alertBodyID = (TextView) myDialog.getWindow().findViewById(
                R.id.alertBodyID);
        alertBodyID.setText(strBody);
        TextView btn_cancle = (TextView) myDialog.getWindow().findViewById(
                R.id.btn_cancle);
        btn_cancle.setText(strBtnLeft);
        
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent(TheBoundSomeDDActivity.this, TheBoundSomeDDListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });
    }

    /**
     * Hides the wheel picker whenever an input field is touched, without consuming the touch.
     */
    private class OntouchPersonal implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            pick_layout.setVisibility(View.GONE);
            return false;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onFinishTheActivity() {
        finish();
    }

}
