package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat Open SDK's response base.
 */
public abstract class BaseResp {
	public String transaction;
}
