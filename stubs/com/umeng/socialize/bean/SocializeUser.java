package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's user: mLoginAccount is null while nobody is signed in.
 */
public class SocializeUser {
	public LoginAccount mLoginAccount;
	public SHARE_MEDIA mDefaultPlatform;
}
