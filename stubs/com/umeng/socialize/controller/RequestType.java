package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng social SDK's service kinds.
 */
public enum RequestType {
	SOCIAL
}
