package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's signed-in account: a name, an avatar URL and a user id.
 */
public class LoginAccount {
	private String userName;
	private String accountIconUrl;
	private String usid;

	public LoginAccount(String userName, String accountIconUrl, String usid) {
		this.userName = userName;
		this.accountIconUrl = accountIconUrl;
		this.usid = usid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountIconUrl() {
		return accountIconUrl;
	}

	public String getUsid() {
		return usid;
	}
}
