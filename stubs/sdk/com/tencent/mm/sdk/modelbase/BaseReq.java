// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq: a request the app sends to
// WeChat (IWXAPI.sendReq) or receives from it (IWXAPIEventHandler.onReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Set by the app; WeChat returns it in the matching response. */
	public String transaction;
}
