/*
 * Fetches the server's current time from phone/mg/api/yc/currnetServerTime with a POST that
 * carries no parameters, and returns it in a GetTimeBase through result. As in the ids variant,
 * exeBackground first fills the bean with a pending request string, its task code and the reqMess*
 * values from param, then parses the body, so those values travel back to the caller alongside the
 * time. Any non-negative error code from the sender stops the task before parsing.
 */
package com.youdao.control.request;

import android.content.Context;
import android.text.TextUtils;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.database.GetTimeBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 获取服务器时间信息，做预处理
 * 
 */
public class BoundGetTime_Request extends BaseTask {
	/** 请求 */
	public BoundGetTime_Request(Context context, boolean bShowLoading, Map<String, String> param) {
		// Task 52 matches the id of the PostRequest built in createRequest.
		super(context, 52, bShowLoading,
				param, context.getResources().getString(
						R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {

		boolean nReturn = false;
		// A missing Context means no request is made and false is returned with no abort notice.
		Context contextLocal = ctx.get();
		if (contextLocal != null) {
			PostRequest postRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(contextLocal);
			BaseResponse response = requestSender.send(postRequest);
			// The sender is destroyed and false returned on any non-negative code. Code 3 gives no
			// notice, code 1 is passed to noticeTaskAbort_Net, and the rest call noticeTaskAbort,
			// so only negative codes reach the bean below.
			if (response.getErrorCode() >= 0) {
				if (response.getErrorCode() == 3) {
					requestSender.destroy();
					return false;
				} else if (response.getErrorCode() >= 0) {
					requestSender.destroy();
					if (response.getErrorCode() == 1) {
						noticeTaskAbort_Net(response.getErrorCode());
					} else {
						noticeTaskAbort();
					}
					return false;
				}
			}

			GetTimeBase versionBase = new GetTimeBase();// 相应参数的JavaBean
			boolean blParseResult = false;
			try {
				{
					versionBase.requestStr = param.get("reqMessage");// 底层请求包
					// An absent or empty reqMessCode parses as "0", giving 0, while "7" gives 7.
					// Text that is not a number throws NumberFormatException, which escapes the
					// JSONException catch.
					versionBase.requestMesCode = Integer.parseInt(TextUtils.isEmpty(param.get("reqMessCode"))? "0":param.get("reqMessCode"));// 底层请求任务号
					// ////////////////////////////////////////////异常参数
					versionBase.reqMessBrand = param.get("reqMessBrand");
					versionBase.reqMessModel = param.get("reqMessModel");// 车型
					versionBase.reqMessPlate = param.get("reqMessPlate");// 车牌
					versionBase.reqMessDevCode = param.get("reqMessDevCode");// 设备码
					versionBase.reqMesspwdMes = param.get("reqMesspwdMes");
					versionBase.reqMessMobleD = param.get("reqMessMobleD");// 手机码
					versionBase.reqMessFbAddress = param.get("reqMessFbAddress");
					versionBase.reqMessBlueAddress = param.get("reqMessBlueAddress");// 蓝牙地址
					versionBase.reqMessNewMobile = param.get("reqMessNewMobile");// 新手机号
					versionBase.reqMessNewPwd = param.get("reqMessNewPwd");// 新密码
					versionBase.reqMessDeviced = param.get("reqMessDeviced");// 唯一deviceid
					versionBase.reqMessAuthorized_ = param.get("reqMessAuthorized_");// 是否授权
					versionBase.reqMessId = param.get("reqMessId");// 购买人ID
					versionBase.reqMessCustomerId = param.get("reqMessCustomerId");// 购买人人ID
					versionBase.reqMessageEditPwd = param.get("reqMessageEditPwd");// 修改密码
					versionBase.reqMessageForgetSb = param.get("reqMessageForgetSb");// 忘记密码设备码
					versionBase.reqMessageForgetYzm = param.get("reqMessageForgetYzm");// 忘记密码验证码
					versionBase.reqMessageForgetYhsjh = param.get("reqMessageForgetYhsjh");// 忘记密码用户手机号
					versionBase.reqMessageForgetNewpwd = param.get("reqMessageForgetNewpwd");// 忘记密码新密码
					versionBase.reqMessageForgetSbphone = param.get("reqMessageForgetSbphone");// 忘记密码设备号
				}
				// A JSONException here is swallowed, leaving blParseResult false so that
				// noticeTaskAbort(1) runs below.
				blParseResult = versionBase.fromJson(response.getBody());// 解析代码
			} catch (JSONException e) {

			}
			// result receives the bean even on a failed parse, with the copied param values
			// already set.
			result = versionBase;
			requestSender.destroy();
			/** 解析失败通知 */
			if (!blParseResult) {
				noticeTaskAbort(1);
				return false;
			}
			nReturn = true;
		}
		return nReturn;
	}

	/** 创建请求包 */
	private PostRequest createRequest() {
		String strURL = hostValue_YD + "phone/mg/api/yc/currnetServerTime";

		// No parameters are added, so the request carries only its task id and URL.
		PostRequest nrequest = new PostRequest(52, strURL);

		return nrequest;
	}
}
