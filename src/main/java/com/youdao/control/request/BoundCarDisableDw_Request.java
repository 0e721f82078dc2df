/*
 * Posts the caller's authorized-user id, disable flag, control key and a transformed last-action
 * value to the allowUseDW endpoint, then parses the reply as a CommonResult. exeBackground drives
 * the work: createRequest builds the POST from the param map, a synchronous sender runs it, and
 * the error code decides between stopping, an abort notice, or parsing the body.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.CommonResult;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

/**
 * function 禁止使用/允许禁止使用DW
 */
public class BoundCarDisableDw_Request extends BaseTask {

	public BoundCarDisableDw_Request(Context ctx, boolean showSpining,
			Map<String, String> param) {
		// The same request id 65 is passed again to the PostRequest in createRequest.
		super(ctx, 65, showSpining,
				param, ctx.getResources().getString(R.string.loading_load_ing));
	}

	protected boolean exeBackground() {
		Context context = ctx.get();
		boolean isSuccess = false;
		// Without a live context no request is sent and the task reports failure.
		if (context == null) {
			return isSuccess;
		}
		PostRequest request = createRequest();
		SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
		BaseResponse response = sender.send(request);

		// Code 3 ends the task with no abort notice, code 1 takes the network abort path and any
		// other non-negative code the generic one; only negative codes reach the parsing branch.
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
			
			CommonResult rter = new CommonResult();
			try {
				// A JSONException leaves isSuccess false, so a malformed body takes the abort path
				// below while the partly filled object is still stored as result.
				isSuccess =rter.fromJson(response.getBody());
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

		String strUrl = hostValue_YD + "phone/mg/api/yc/allowUseDW";
		String authorizedUsersId = param.get("authorizedUsersId");
		String disableDW = param.get("disableDW");
		PostRequest nrequest = new PostRequest(
				65, strUrl);
		nrequest.setParams("authorizedUsersId", authorizedUsersId);
		nrequest.setParams("disableDW", disableDW);
		// the last action
		 String  thelast = param.get("thelast");
		 String  currentPubKey = param.get("currentPubKey");
		 // thelast is passed with currentPubKey through EncrypRSA.getKey, then URL-encoded as
		 // UTF-8; if encoding threw, thelastaction would be left out of the request.
		 String thelastauth = EncrypRSA.getKey(currentPubKey, thelast);
		 try{
			 nrequest.setParams("thelastaction", URLEncoder.encode( thelastauth, "UTF-8"));;
		 }catch(UnsupportedEncodingException e){
		 }
		 String controlkey = param.get("controlkey");
		 nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}
}
