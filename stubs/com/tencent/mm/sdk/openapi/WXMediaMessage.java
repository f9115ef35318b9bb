package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's media message.
 */
public class WXMediaMessage {
	public IMediaObject mediaObject;
	public byte[] thumbData;

	public interface IMediaObject {
	}
}
