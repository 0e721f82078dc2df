/*
 * Requests one page of the customer's orders from the mgOrdersList endpoint and parses the reply
 * into a GetDDListAdapter. createRequest fills the POST from the param map, and exeBackground
 * sends it synchronously. exeBackground then stores the parsed adapter in result or raises an
 * abort notice, and returns whether the run succeeded.
 */
package com.youdao.control.request;

import android.content.Context;

import cn.evrovia.net.BaseResponse;
import cn.evrovia.net.PostRequest;
import cn.evrovia.net.SyncHttpRequestSender;

import com.youdao.control.R;
import com.youdao.control.encryption.EncrypRSA;
import com.youdao.control.request.adapter.GetDDListAdapter;
import com.youdao.control.request.utils.BaseTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class BoundCarDDListRequest extends BaseTask {

	public BoundCarDDListRequest(Context context, boolean showLoadingDialog, Map<String, String> param) {
		// The id 48 matches the one passed to PostRequest in createRequest.
		super(context, 48, showLoadingDialog,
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
			// Only a negative error code leads to parsing. Code 3 fails with no notice, code 1
			// raises the network notice, and other non-negative codes raise the plain abort
			// notice.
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
				GetDDListAdapter rter = new GetDDListAdapter();
				boolean succ = true;
				try {
					succ = rter.fromJson(mBaseResponse.getBody());
				} catch (JSONException e) {
					succ = false;
				}
				// result holds the adapter even when parsing fails. That case is reported as abort
				// code 1.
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
		String url = hostValue_YD+"phone/mg/api/yc/mgOrdersList";
		String customerId = param.get("customerId");
		String offset = param.get("offset");
		String thelast = param.get("thelast");
		String currentPubKey = param.get("currentPubKey");
		String controlkey = param.get("controlkey");
		PostRequest nrequest = new PostRequest(48, url);
		nrequest.setParams("customerId", customerId);
		// offset is sent as pageNo, and the page size is fixed at 30 rows.
		nrequest.setParams("pageNo", offset);
		nrequest.setParams("pageSize", "30");
		// The converted key is URL-encoded as UTF-8 before it is sent as thelastaction.
		thelast = EncrypRSA.getKey(currentPubKey,thelast);
		try {
			nrequest.setParams("thelastaction", URLEncoder.encode(thelast,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		nrequest.setParams("controlkey", controlkey);
		return nrequest;
	}

}
