/*
 * Posts flag, mobile, deviceId and controlkey, plus an encrypted thelastaction value, to the
 * hostValue_YD sendMobileForget path, and parses the reply into a GetPhoneBase2 kept in result.
 * exeBackground calls createRequest, sends the request synchronously and destroys the sender
 * before each return that follows the send. The constructor passes request number 37 to BaseTask,
 * and createRequest passes the same number to the PostRequest.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.database.GetPhoneBase2;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarGetPhone2_Request extends BaseTask {

	public BoundCarGetPhone2_Request(Context ctx, boolean isDialog,
			Map<String, String> param) {
		super(ctx, 37, isDialog, param, ctx.getResources().getString(
				R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		// Without a live Context no sender can be built, so the task returns false before anything
		// is sent.
		Context ctxref = this.ctx.get();
		if (ctxref == null) {
			return false;
		}
		PostRequest nrequest = createRequest();
		SyncHttpRequestSender sdr = SyncHttpRequestSender.normalSender(ctxref);
		final BaseResponse resp = sdr.send(nrequest);
		// Code 3 returns false with no notice. Code 1 goes to noticeTaskAbort_Net, any other
		// non-negative code goes to noticeTaskAbort, and only a negative code reaches parsing.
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
		GetPhoneBase2 rter = new GetPhoneBase2();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// result holds the GetPhoneBase2 even when parsing failed. The failure is reported
		// afterwards through noticeTaskAbort(1).
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}

	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/sendMobileForget";
		String flag = param.get("flag");
		String mobile = param.get("mobile");
		String theCurrentTime = param.get("theCurrentTime");
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String controlkey = param.get("controlkey");
		String deviceId = param.get("deviceId");
		PostRequest nrequest = new PostRequest(37, url);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("flag", flag);
		nrequest.setParams("mobile", mobile);
		// getKey combines the public key and the thelast value taken from the map.
		String str_Default = EncrypRSA.getKey(currentPubKey, thelast);
		try {
			// encrypted key, URL-encoded, followed by the current time
			str_Default = URLEncoder.encode(str_Default, "UTF-8");
			// Encoding runs before the comma is added, so the separator stays a literal comma: an
			// encoded key K and a time of 1700 give "K,1700". If encoding throws, thelastaction is
			// left out of the request.
			str_Default = str_Default + "," + theCurrentTime;
			nrequest.setParams("thelastaction", str_Default);
		} catch (UnsupportedEncodingException e) {
		}

		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}

}
