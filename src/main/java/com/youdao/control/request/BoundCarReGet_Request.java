/*
 * Posts deviceId, customerId, controlkey and an encrypted thelastaction value to the hostValue_YD
 * carsetupcs path, and parses the reply into a BindCarListBdTimeOutAdapter stored in result.
 * exeBackground calls createRequest, sends the request synchronously and destroys the sender on
 * each return after the send. Request number 38 is used both for BaseTask and for the PostRequest.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.BindCarListBdTimeOutAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarReGet_Request extends BaseTask {

	public BoundCarReGet_Request(Context ctx, boolean isDialog,
			Map<String,String> param) {
		super(ctx,38,isDialog,param,ctx.getResources().getString(R.string.loading_load_ing));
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
		// Code 3 returns false silently. Code 1 reaches noticeTaskAbort_Net and other non-negative
		// codes reach noticeTaskAbort, while a negative code goes on to parsing.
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
		BindCarListBdTimeOutAdapter rter = new BindCarListBdTimeOutAdapter();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// The adapter lands in result whether or not parsing succeeded, and a JSONException counts
		// as a failed parse.
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/carsetupcs";
		String deviceId = param.get("deviceId");
		PostRequest nrequest = new PostRequest(38, url);
		nrequest.setParams("deviceId", deviceId);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String customerId = param.get("customerId");
		// The key comes from currentPubKey and thelast. It is URL-encoded and sent without a time
		// suffix, and if encoding throws, thelastaction is not added.
		String str_Default = EncrypRSA.getKey(currentPubKey, thelast);
		try {
			str_Default = URLEncoder.encode(str_Default, "UTF-8");
			nrequest.setParams("thelastaction", str_Default);
		} catch (UnsupportedEncodingException e) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		nrequest.setParams("customerId", customerId);
		return nrequest;
	}
	
}
