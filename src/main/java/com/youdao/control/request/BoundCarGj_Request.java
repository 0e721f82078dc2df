/*
 * Posts addtime, deviceId, customerId, controlkey and an encrypted thelastaction value to the
 * hostValue_YD navigationList path, and parses the reply into a BindCarListGjAdapter kept in
 * result. exeBackground calls createRequest, sends the request synchronously and destroys the
 * sender before every return after the send. The same request number, 20, goes to BaseTask and to
 * the PostRequest.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.BindCarListGjAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarGj_Request extends BaseTask {

	public BoundCarGj_Request(Context ctx, boolean isDialog,
			Map<String,String> param) {
		super(ctx,20,isDialog,param,ctx.getResources().getString(R.string.loading_load_ing));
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
		// Code 3 returns false without any abort notice. Code 1 is passed to noticeTaskAbort_Net
		// and other non-negative codes go to noticeTaskAbort, so only negative codes are parsed.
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
		BindCarListGjAdapter rter = new BindCarListGjAdapter();
		boolean isOK = false;
		try {
			isOK = rter.fromJson(resp.getBody());
		} catch (JSONException e) {
			isOK = false;
		}
		// result is set before isOK is checked, so it holds the adapter even when the body did not
		// parse.
		result = rter;
		sdr.destroy();
		if (!isOK) {
			noticeTaskAbort(1);
			return false;
		}
		return true;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD + "phone/mg/api/yc/navigationList";
		String addtime = param.get("addtime");
		String deviceId = param.get("deviceId");
		String customerId = param.get("customerId");
		PostRequest nrequest = new PostRequest(20, url);
		nrequest.setParams("addtime", addtime);
		nrequest.setParams("deviceId", deviceId);
		nrequest.setParams("customerId", customerId);
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// The key comes from currentPubKey and thelast in the map, and is URL-encoded with UTF-8.
		// If encoding throws, the request goes out without thelastaction.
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
