package com.youdao.control.request.database;

import com.youdao.control.request.adapter.CommonResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses only the top-level "data" string of a response into dataTime, once the base class accepts
 * it. The remaining fields are left untouched by parsing, so their values must come from outside
 * this class.
 */
public class GetTimeBase extends CommonResult {
	
	public int requestMesCode; // 当前请求的类型
	public String reqMessMobleD; // 当前客服号码
	public String reqMessCustomerId; // 当前客服的ID
	public String reqMessId; // 当前订单id
	public String reqMessPlate; // 当前车牌
	public String reqMessDeviced; // 当前设备号
	public String reqMessModel; // 当前车型
	public String reqMessBrand; // 当前车品牌
	public String reqMessNewPwd; // 当前新密码
	public String reqMessNewMobile; // 当前手机号
	public String reqMessBlueAddress; // 当前蓝牙地址
	public String reqMessFbAddress; // 当前封包地址
	public String reqMessDevCode; // 输入的设备号码
	public String reqMessAuthorized_; // 授权的id
	public String reqMessageForgetYhsjh; // 忘记密码，用户输入的手机号码
	public String reqMessageForgetYzm; // 忘记密码，用户输入的验证码
	public String reqMessageForgetSb; // 忘记密码，用户第一次已绑定的设备号
	public String reqMessageForgetSbphone; // 忘记密码，用户第一次已绑定的设备的手机号码
	public String reqMessageForgetNewpwd; // 忘记密码，用户入输的新密码
	public String reqMesspwdMes; // 当前旧密码
	public String reqMessageEditPwd; // 修改密码，用户输入的旧密码
	public String requestStr; // 发送后台的请求参数
	public String dataTime; // 时间

	@Override
	public boolean fromJson(String json) throws JSONException {
		boolean back = false;
		if (super.fromJson(json)) {
			JSONObject object = new JSONObject(json);
			back = true;
			// The timestamp is the whole "data" value. If "data" holds an object, optString
			// returns its text form.
			this.dataTime = object.optString("data");
		}
		return back;
	}

}
