package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback SDK: opens no feedback screen and gets no replies.
 */
public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
	}
}
