/*
 * Starts the login screen from the given context; it neither finishes the caller nor clears the
 * user.
 */
package com.welvatro.hxl;

import android.content.Context;
import android.content.Intent;

import com.welvatro.hxl.activity.LoginActivity;

/**
 * Sends a visitor who is not logged in to the login screen.
 */
public class ToLogin {

	public static void showLogin(Context context) {
		Intent it = new Intent(context, LoginActivity.class);
		context.startActivity(it);
	}
}
