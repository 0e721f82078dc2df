// Stand-in for the WeChat SDK's IWXAPI implementation (what WXAPIFactory.createWXAPI returns).
// There is no WeChat app: sent requests are kept here in order, and a response arrives as the
// extras of an intent (see BaseResp.toBundle).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class StandInWXAPI implements IWXAPI {

	/** WeChat is one app: what every IWXAPI of the app sent reaches it. */
	private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	StandInWXAPI() {
	}

	/** Nothing to register with; the app id is accepted as it is. */
	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null || !extras.containsKey(BaseResp.KEY_ERR_CODE)) {
			return false;
		}
		// The app only sends share requests, so every response is a share's.
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		sentRequests.add(req);
		return true;
	}

	/** The requests sent so far, oldest first. */
	public static List<BaseReq> getSentRequests() {
		return sentRequests;
	}
}
