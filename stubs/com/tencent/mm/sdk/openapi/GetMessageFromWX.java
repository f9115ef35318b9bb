package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * Stand-in for the WeChat Open SDK's "WeChat asks the app for content" request and its answer.
 */
public class GetMessageFromWX {

	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			if (bundle != null) {
				transaction = bundle.getString("transaction");
			}
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}
