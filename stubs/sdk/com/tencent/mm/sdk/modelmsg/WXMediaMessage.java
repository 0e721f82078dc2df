// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage: what a share sends.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The content of a message: text, image, web page or music. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** Thumbnail image, encoded (JPEG or PNG). */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
