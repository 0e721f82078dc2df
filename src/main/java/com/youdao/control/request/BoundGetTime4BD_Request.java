/*
 * Asks the deviceIsBD endpoint about the device code in reqMessDevCode and parses the reply into a
 * GetTimeBase. exeBackground routes on the error code the same way as the other request task:
 * non-negative codes stop or abort without parsing, and a negative code leads to parsing. Before
 * parsing, the request values stored under the reqMess keys are copied onto the result, so whoever
 * reads the result sees them alongside the reply.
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
 * function 查询设备是否已绑定
 */
public class BoundGetTime4BD_Request extends BaseTask {

	public BoundGetTime4BD_Request(Context ctx, boolean showSpining,
			Map<String, String> param) {
		// Request id 55 is used again for the PostRequest in createRequest.
		super(ctx,
				55,showSpining,
				param, ctx.getResources().getString(R.string.loading_load_ing));
	}

	protected boolean exeBackground() {
		Context context = ctx.get();
		boolean isSuccess = false;
		if (null == context) {
			return isSuccess;
		}
		PostRequest request = createRequest();
		SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
		BaseResponse response = sender.send(request);

		// Code 3 ends quietly, code 1 reports a network abort, and other non-negative codes a
		// generic abort; only negative codes are parsed.
		if (response.getErrorCode() >= 0
				&& response.getErrorCode() == 3) {
			sender.destroy();
		} else if (response.getErrorCode() >= 0) {
			sender.destroy();
			if (response.getErrorCode() == 1) {
				noticeTaskAbort_Net(response.getErrorCode());
			} else {
				noticeTaskAbort();
			}
		} else {

			GetTimeBase rter = new GetTimeBase();
			rter.requestStr = param.get("reqMessage"); 
			// An empty or missing reqMessCode becomes 0; any other value must be a valid integer,
			// or Integer.parseInt throws NumberFormatException, which this method does not catch.
			rter.requestMesCode = Integer.parseInt(TextUtils.isEmpty(param
					.get("reqMessCode")) ? "0" : param.get("reqMessCode"));
			rter.reqMessBrand = param.get("reqMessBrand"); 
			rter.reqMessModel = param.get("reqMessModel"); 
			rter.reqMessPlate = param.get("reqMessPlate"); 
			rter.reqMessDevCode = param.get("reqMessDevCode"); 
			rter.reqMesspwdMes = param.get("reqMesspwdMes"); 
			rter.reqMessMobleD = param.get("reqMessMobleD"); 
			rter.reqMessFbAddress = param.get("reqMessFbAddress"); 
			rter.reqMessBlueAddress = param.get("reqMessBlueAddress"); 
			rter.reqMessNewMobile = param.get("reqMessNewMobile");
			rter.reqMessNewPwd = param.get("reqMessNewPwd");
			rter.reqMessDeviced = param.get("reqMessDeviced");
			rter.reqMessAuthorized_ =  param.get("reqMessAuthorized_"); 
			rter.reqMessId = param.get("reqMessId");
			rter.reqMessCustomerId = param.get("reqMessCustomerId"); 
			rter.reqMessageEditPwd = param.get("reqMessageEditPwd"); 
			rter.reqMessageForgetSb = param.get("reqMessageForgetSb");
			rter.reqMessageForgetYzm = param.get("reqMessageForgetYzm"); 
			rter.reqMessageForgetYhsjh = param.get("reqMessageForgetYhsjh");
			rter.reqMessageForgetNewpwd = param.get("reqMessageForgetNewpwd");
			rter.reqMessageForgetSbphone = param.get("reqMessageForgetSbphone"); 
			
			try {
				// If fromJson throws, isSuccess stays false and the filled-in object is still
				// published as result before the abort notice.
				isSuccess = rter.fromJson(response.getBody());
			} catch (JSONException e) {
			}
			result = rter;
			sender.destroy();
			if (isSuccess == false) {
				noticeTaskAbort(Integer.valueOf(1));
				isSuccess = false;
			} else {
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	private PostRequest createRequest() {

		String strUrl = hostValue_YD + "phone/mg/api/yc/deviceIsBD";
		// Only the device code is sent; the other copied values travel with the result object, not
		// with the request.
		String deviceID = param.get("reqMessDevCode");
		PostRequest nrequest = new PostRequest(
				55, strUrl);
		nrequest.setParams("deviceID", deviceID);
		return nrequest;
	}

}
