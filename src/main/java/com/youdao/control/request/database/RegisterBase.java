/*
 * Holds a member profile. The string overload runs the base result check and passes the "data"
 * object to the JSONObject overload, which copies identity, verification, card and amount fields.
 * Only the avatar path is rewritten, into a full address using BaseTask.ImageUrl. Every other
 * value is stored as received, with strings empty and amounts 0 when their keys are missing.
 */
package com.youdao.control.request.database;

import android.text.TextUtils;

import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterBase extends CommonResult {

    /**
     * 用户加密传递
     */
    public String memberEncode;

    /**
     * 用户真实姓名
     */
    public String realName;
    /**
     * 登录帐号(手机号)
     */
    public String loginName;
    /**
     * Filled from its own "mobile" key, separately from loginName.
     */
    public String mobile;
    /**
     * 头像
     */
    public String headPic;
    /**
     * 認證狀態
     */
    public String mtyp;
    /**
     * 3未認證2成功1失敗0驗證中
     */
    public String verify;
    /**
     * OBD值
     */
    public String pointvalue;
    /**
     * 渠道票据
     */
    public int amount;
    /**
     * 未用
     */
    public int unUseAmount;
    /**
     * 已用
     */
    public int useAmount;
    public String adress;
    /**
     * 身份正面
     */
    public String cardpiczm;
    /**
     * 身份反面
     */
    public String cardpicfm;
    /**
     * 身份證
     */
    public String cardNum;
    /**
     * 渠道编码
     */
    public String chanel;
    /**
     * 姓名（其实是认证姓名，非注册用户名）
     */
    public String name;
    public String id;

    public boolean fromJson(JSONObject result) {
        if (result == null)
            return false;
        this.memberEncode = result.optString("memberEncode");
        this.realName = result.optString("realName");
        this.loginName = result.optString("loginName");
        this.mobile = result.optString("mobile");
        this.headPic = result.optString("headPic");
        // Skips the prefix for empty text and for the literal string "null", so neither is turned
        // into a bare prefix or a prefix followed by "null".
        if(!TextUtils.isEmpty(headPic) && !headPic.equals("null")){
            headPic = BaseTask.ImageUrl + headPic;
        }
        this.mtyp = result.optString("mtyp");
        this.verify = result.optString("verify");
        // optInt gives 0 for missing counts, so an absent amount looks the same as a real zero.
        this.amount = result.optInt("amount");
        this.unUseAmount = result.optInt("unUseAmount");
        this.useAmount = result.optInt("useAmount");
        this.adress = result.optString("adress");
        this.cardpiczm = result.optString("cardpiczm");
        this.cardpicfm = result.optString("cardpicfm");
        this.cardNum = result.optString("cardNum");
        this.pointvalue = result.optString("pointvalue");
        this.chanel = result.optString("chanel");
        this.name = result.optString("name");
        this.id = result.optString("id");
        return true;
    }

    @Override
    public boolean fromJson(String result) throws JSONException {
        // Returns false on a failed base check. A reply with no "data" object returns true with
        // the fields left unset.
        if (!super.fromJson(result)) {
            return false;
        }
        JSONObject json = new JSONObject(result);
        JSONObject dataObj = json.optJSONObject("data");
        if (dataObj != null)
            return fromJson(dataObj);
        return true;
    }

}
