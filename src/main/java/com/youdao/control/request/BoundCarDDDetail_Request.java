/*
 * Loads the detail of one order, identified by id, from the mgOrderDetaile endpoint into a
 * GetDDDetailAdapter. createRequest maps the param entries onto POST fields, and exeBackground
 * sends them synchronously. exeBackground then stores the parsed adapter in result or raises an
 * abort notice, returning whether the run succeeded.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.GetDDDetailAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarDDDetail_Request extends BaseTask {

	public BoundCarDDDetail_Request(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 49 matches the one passed to PostRequest in createRequest.
		super(context, 49, showLoadingDialog,
				param, context.getResources().getString(R.string.loading_load_ing));
	}

	@Override
	protected boolean exeBackground() {
		boolean result = true;
		Context context = ctx.get();
		if (context != null) {
			PostRequest request = createRequest();
			SyncHttpRequestSender sender = SyncHttpRequestSender.normalSender(context);
			BaseResponse mBaseResponse = sender.send(request);
			// Success is a negative error code. Code 3 fails without a notice, code 1 uses the
			// network abort notice, and other non-negative codes use the plain one.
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
				GetDDDetailAdapter rter = new GetDDDetailAdapter();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// The adapter is stored before the parse outcome is checked, so result is set even
				// when false is returned after abort code 1.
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
		String url = hostValue_YD+"phone/mg/api/yc/mgOrderDetaile";
		String customerId = param.get("customerId");
		String id = param.get("id");
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String controlkey = param.get("controlkey");
		PostRequest nrequest = new PostRequest(49, url);
		nrequest.setParams("customerId", customerId);
		nrequest.setParams("id", id);
		// thelast is converted with EncrypRSA.getKey using currentPubKey, then URL-encoded as
		// UTF-8 and sent as thelastaction.
		thelast = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(thelast,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}

}
