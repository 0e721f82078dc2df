/*
 * Posts mobile, userId, deviceId, controlkey and an encrypted thelastaction value to the
 * hostValue_YD restAuthorizedUsers path, and parses the reply into a CommonResult kept in result.
 * exeBackground builds the request through createRequest, sends it synchronously and destroys the
 * sender before every return that follows the send. The request number 32 is passed to BaseTask
 * and reused for the PostRequest.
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

public class BoundCarReset_Request extends BaseTask {

	public BoundCarReset_Request(Context ctx, boolean isDialog,
			Map<String, String> param) {
		super(ctx, 32, isDialog, param, ctx.getResources().getString(
				R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		Context ctxref = this.ctx.get();
		if (ctxref == null) {
			return false;
		}
		PostRequest nrequest = createRequest();
		SyncHttpRequestSender sdr = SyncHttpRequestSender.normalSender(ctxref);
		final BaseResponse resp = sdr.send(nrequest);
		// Code 3 ends the task with false and raises no notice. Code 1 is reported through
		// noticeTaskAbort_Net and any other non-negative code through noticeTaskAbort. Only a
		// negative code is parsed.
		if (resp.getErrorCode() >= 0 && resp.getErrorCode() == 3) {
			sdr.destroy();
			return false;
		}
		if (resp.getErrorCode() >= 0) {
			sdr.destroy();
			if (resp.getErrorCode() == 1) {
				noticeTaskAbort_Net(resp.getErrorCode());
			} else {
				noticeTaskAbort();
			}
			return false;
		}
		CommonResult rter = new CommonResult();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// result holds the CommonResult even after a failed parse, and the failure is then
		// signalled with noticeTaskAbort(1).
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}

	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/restAuthorizedUsers";
		String mobile = param.get("mobile");
		String userId = param.get("userId");
		String deviceId = param.get("deviceId");
		PostRequest nrequest = new PostRequest(32, url);
		nrequest.setParams("mobile", mobile);
		nrequest.setParams("userId", userId);
		nrequest.setParams("deviceId", deviceId);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// getKey takes currentPubKey and thelast from the map. The result is URL-encoded with no
		// time suffix, and if encoding throws, the request goes out without thelastaction.
		String str_Default = EncrypRSA.getKey(currentPubKey, thelast);
		try {
			str_Default = URLEncoder.encode(str_Default, "UTF-8");
			nrequest.setParams("thelastaction", str_Default);
		} catch (UnsupportedEncodingException e) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}
}
