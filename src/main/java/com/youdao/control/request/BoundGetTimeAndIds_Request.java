/*
 * Asks phone/mg/api/yc/userrzcustomerids for data tied to the device id in reqMessDeviced and
 * returns it as a GetTimeAndIdsBase in result. Before the reply body is parsed, exeBackground
 * copies a pending request string, its task code and a set of reqMess* values from param into the
 * bean. The caller therefore gets those values back together with the server data. As in the other
 * request tasks, a non-negative error code from the sender stops the task before parsing, and a
 * failed parse reports noticeTaskAbort(1).
 */
package com.youdao.control.request;

import android.content.Context;
import android.text.TextUtils;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.request.database.GetTimeAndIdsBase;
import com.youdao.control.request.utils.BaseTask;

import java.util.Map;

import org.json.JSONException;

/**
 * 获取服务器时间 和 用户id 信息，做预处理
 * 
 */
public class BoundGetTimeAndIds_Request extends BaseTask {
	/** 请求 */
	public BoundGetTimeAndIds_Request(Context context, boolean bShowLoading, Map<String, String> param) {
		// Task 53 is the same id that createRequest gives to the PostRequest.
		super(context, 53, bShowLoading,
				param, context.getResources().getString(
						R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {

		boolean nReturn = false;
		Context contextLocal = ctx.get();
		if (contextLocal != null) {
			PostRequest postRequest = createRequest();
			SyncHttpRequestSender requestSender = SyncHttpRequestSender.normalSender(contextLocal);
			BaseResponse response = requestSender.send(postRequest);
			// Only a negative error code continues to parsing. Code 3 returns silently, code 1
			// calls noticeTaskAbort_Net, and any other non-negative code calls noticeTaskAbort;
			// each path destroys the sender before returning false.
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

			GetTimeAndIdsBase dataBase = new GetTimeAndIdsBase();// 相应参数的JavaBean
			boolean blParseResult = false;
			try {
				{
					dataBase.requestStr = param.get("reqMessage");// 底层请求包
					// TextUtils.isEmpty treats null and "" alike, so a missing reqMessCode becomes
					// 0 and "12" becomes 12. A non-numeric value throws NumberFormatException,
					// which the JSONException catch does not handle.
					dataBase.requestMesCode = Integer.parseInt(TextUtils.isEmpty(param.get("reqMessCode"))? "0":param.get("reqMessCode"));// 底层请求任务号
					// ////////////////////////////////////////////异常参数
					dataBase.reqMessBrand = param.get("reqMessBrand");
					dataBase.reqMessModel = param.get("reqMessModel");// 车型
					dataBase.reqMessPlate = param.get("reqMessPlate");// 车牌
					dataBase.reqMessDevCode = param.get("reqMessDevCode");// 设备码
					dataBase.reqMesspwdMes = param.get("reqMesspwdMes");
					dataBase.reqMessMobleD = param.get("reqMessMobleD");// 手机码
					dataBase.reqMessFbAddress = param.get("reqMessFbAddress");
					dataBase.reqMessBlueAddress = param.get("reqMessBlueAddress");// 蓝牙地址
					dataBase.reqMessNewMobile = param.get("reqMessNewMobile");// 新手机号
					dataBase.reqMessNewPwd = param.get("reqMessNewPwd");// 新密码
					dataBase.reqMessDeviced = param.get("reqMessDeviced");// 唯一deviceid
					dataBase.reqMessAuthorized_ = param.get("reqMessAuthorized_");// 是否授权
					dataBase.reqMessId = param.get("reqMessId");// 购买人ID
					dataBase.reqMessCustomerId = param.get("reqMessCustomerId");// 购买人人ID
					dataBase.reqMessageEditPwd = param.get("reqMessageEditPwd");// 修改密码
					dataBase.reqMessageForgetSb = param.get("reqMessageForgetSb");// 忘记密码设备码
					dataBase.reqMessageForgetYzm = param.get("reqMessageForgetYzm");// 忘记密码验证码
					dataBase.reqMessageForgetYhsjh = param.get("reqMessageForgetYhsjh");// 忘记密码用户手机号
					dataBase.reqMessageForgetNewpwd = param.get("reqMessageForgetNewpwd");// 忘记密码新密码
					dataBase.reqMessageForgetSbphone = param.get("reqMessageForgetSbphone");// 忘记密码设备号
				}
				// The copied fields are set before fromJson runs, so they are present on the bean
				// that goes into result even when parsing fails.
				blParseResult = dataBase.fromJson(response.getBody());// 解析代码
			} catch (JSONException e) {

			}
			result = dataBase;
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
		String strURL = hostValue_YD + "phone/mg/api/yc/userrzcustomerids";
		/** 参数 **/
		String reqMessDeviced = param.get("reqMessDeviced");

		PostRequest nrequest = new PostRequest(53, strURL);

		// Only the device id is sent; the other reqMess* values stay on the client side in the
		// bean.
		nrequest.setParams("deviceId", reqMessDeviced);

		return nrequest;
	}
}
