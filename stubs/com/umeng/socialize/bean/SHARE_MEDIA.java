package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform list (the two the app signs in with).
 */
public enum SHARE_MEDIA {
	QZONE, SINA
}
