/*
 * Posts rdNum, controlkey, customerId, deviceId and an encrypted thelastaction value to the
 * hostValue_YD userrzsms path, and parses the reply into a GetPhoneBase stored in result.
 * exeBackground builds the request through createRequest, sends it synchronously and destroys the
 * sender on each return after the send. Request number 34 is given to both BaseTask and the
 * PostRequest.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.database.GetPhoneBase;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarGetPhone_Request extends BaseTask {

	public BoundCarGetPhone_Request(Context ctx, boolean isDialog,
			Map<String, String> param) {
		super(ctx, 34, isDialog, param, ctx.getResources().getString(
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
		// Error code 3 fails quietly. Code 1 triggers noticeTaskAbort_Net(1), for example, and
		// code 2 triggers noticeTaskAbort(). Only a negative code continues to parsing.
		if (resp.getErrorCode()>=0&&resp.getErrorCode() == 3) {
			sdr.destroy();
			return false;
		}
		if(resp.getErrorCode()>=0){
			sdr.destroy();
			if(resp.getErrorCode()==1){
				noticeTaskAbort_Net(resp.getErrorCode());
			}else{
				noticeTaskAbort();
			}
			return false;
		}
		GetPhoneBase rter = new GetPhoneBase();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// The parser is stored in result whether or not fromJson succeeded, and a JSONException
		// counts the same as a false return.
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}

	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/userrzsms";
		String rdNum = param.get("rdNum");
		String deviceId = param.get("deviceId");
		String customerId = param.get("customerId");
		PostRequest nrequest = new PostRequest(34, url);
		nrequest.setParams("rdNum", rdNum);
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		nrequest.setParams("customerId", customerId);
		nrequest.setParams("deviceId", deviceId);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// Unlike the comma-joined variants, this value carries no time suffix, only the
		// URL-encoded key. If encoding throws, thelastaction is not set.
		String str_Default = EncrypRSA.getKey(currentPubKey, thelast);
		try {
			str_Default = URLEncoder.encode(str_Default, "UTF-8");
			nrequest.setParams("thelastaction", str_Default);
		} catch (UnsupportedEncodingException e) {
		}
		return nrequest;
	}

}
