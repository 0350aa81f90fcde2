/*
 * Ends the session through Constant.finishActivity and sends the user back to the IotLogin screen,
 * optionally showing a session-expired toast first.
 */
package com.sydadex.smartapp.utils;

import android.app.Activity;
import android.content.Context;

import com.sydadex.smartapp.R;
import com.sydadex.smartapp.activity.IotLogin;
import com.sydadex.smartapp.app.Constant;

public class LoginHelper {

	public static void reLogin(Context context) {
		reLogin(context, true);
	}

	public static void reLogin(Context context, boolean afterLogin) {
		onLogout(context);
		if (afterLogin)
			ToastUtil.shortToast(context, R.string.login_session_expired);
		// The cast requires context to be an Activity; any other Context throws
		// ClassCastException.
		ActivityUtils.gotoActivity((Activity) context,
				IotLogin.class, 0, true);
	}

	private static void onLogout(Context context) {
		exit(context);
	}

	public static void afterLogin() {
	}

	public static void exit(Context context) {
		Constant.finishActivity();
	}

}
