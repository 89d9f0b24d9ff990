/*
 * Closes the loop when the server drops the chat connection because the same account connected
 * elsewhere. Only a stream error whose condition is conflict shows a dialog; it is built on the
 * main thread and has no cancel. Its two buttons call onCancel or onRelogin on the static
 * OnOtherLoginListener. Other errors and normal closes are ignored here.
 */
package com.welvatro.hm_FrameWork.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;

/**
 * Watches the chat connection. When the server ends it because the same account logged in elsewhere
 * (a conflict), a dialog asks whether to log in again or to leave.
 */
public class ChatConnectionListener implements ConnectionListener {
	/**
	 * Static, so one listener serves every instance; it is read when the dialog is built, not when
	 * the error arrives.
	 */
	private static OnOtherLoginListener onOtherLoginListener;
	private final Context mContext;

	public interface OnOtherLoginListener {
		/** The user leaves: log out. */
		void onCancel();

		/** The user logs in again. */
		void onRelogin();
	}

	ChatConnectionListener(Context context) {
		mContext = context;
	}

	public static void setOnOtherLoginListener(OnOtherLoginListener listener) {
		onOtherLoginListener = listener;
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// This may be called off the main thread, hence the post to the main looper before any UI
		// is touched.
		if (e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) e)
				.getStreamError().getCondition() == StreamError.Condition.conflict)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showOtherLogin();
				}
			});
	}

	private void showOtherLogin() {
		final OnOtherLoginListener listener = onOtherLoginListener;
		// With no listener set, the conflict is dropped and no dialog appears; mContext must be a
		// context that can host a dialog.
		if (listener == null)
			return;
		// With setCancelable(false), back and outside taps cannot dismiss it, so the user must
		// choose.
		new AlertDialog.Builder(mContext).setMessage("您的账号已在其他设备登录").setCancelable(false)
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onRelogin();
					}
				}).show();
	}
}
