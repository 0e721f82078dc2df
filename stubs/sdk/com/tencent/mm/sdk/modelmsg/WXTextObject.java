// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject: text content of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;

	public WXTextObject() {
	}

	public WXTextObject(String text) {
		this.text = text;
	}
}
