/*
 * Fetches one page of list entries for a device and car from the myInfoList endpoint and parses
 * the reply into a BindCarHistroyListAdapter. The caller puts every value in the param map.
 * createRequest turns those values into POST fields, and exeBackground sends the request
 * synchronously. On success the parsed adapter goes into the inherited result field; on failure
 * the BaseTask abort notices are raised. The returned boolean tells the base task whether the run
 * succeeded.
 */
package com.youdao.control.request;

import android.content.Context;
import android.text.TextUtils;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.BindCarHistroyListAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BindCarHistroyListRequest extends BaseTask {

	public BindCarHistroyListRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 25 given here is the same one given to PostRequest in createRequest, and the
		// dialog text comes from the loading string resource.
		super(context, 25, showLoadingDialog,
				param, context.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean result = true;
		Context context = ctx.get();
		// Without a context no sender can be built, so the run returns false without sending
		// anything or raising a notice.
		if (context != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse mBaseResponse = sender.send(request);
			// Only a negative error code counts as a usable response. Code 3 fails with no notice,
			// code 1 raises the network abort notice, and any other non-negative code raises the
			// plain abort notice.
			if(mBaseResponse.getErrorCode()>=0){
				if (mBaseResponse.getErrorCode() == 3) {
					sender.destroy();
					result = false;
				}else{
					sender.destroy();
					if(mBaseResponse.getErrorCode()==1){
						noticeTaskAbort_Net(mBaseResponse.getErrorCode());
					}else{
						noticeTaskAbort();	
					}
					result = false;
				}
			} else {
				BindCarHistroyListAdapter rter = new BindCarHistroyListAdapter();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// The adapter is stored even when parsing fails, so anyone reading result must
				// also check the returned flag.
				this.result = rter;
				sender.destroy();
				if (!succ) {
					noticeTaskAbort(1);
					result = false;
				}
			}
		}else{
			result = false;
		}
		return result;
	}
	
	private PostRequest createRequest() {
		String url = hostValue_YD+"phone/mg/api/yc/myInfoList";
		String deviceId = param.get("deviceId");
		String addtime = param.get("addtime");
		String customerId = param.get("customerId");
		String carId = param.get("carId");
		String offset = param.get("offset");
		PostRequest nrequest = new PostRequest(25, url);
		nrequest.setParams("deviceId", deviceId);
		// addtime is left out entirely when it is null or empty, instead of being sent blank.
		if (!TextUtils.isEmpty(addtime)) {
			nrequest.setParams("addtime", addtime);
		}
		nrequest.setParams("carId", carId);
		// The caller's offset is sent as the page number, with the page size fixed at 30.
		nrequest.setParams("pageNo", offset);
		nrequest.setParams("pageSize", "30");
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		// thelast is run through EncrypRSA.getKey with the caller's public key, then URL-encoded
		// as UTF-8 and sent as thelastaction.
		thelast = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(thelast,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		String controlkey = param.get("controlkey");
		nrequest.setParams("controlkey", controlkey);
		nrequest.setParams("customerId", customerId);
		return nrequest;
	}

}
