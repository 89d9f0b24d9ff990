/*
 * Reads the server's version data from the application and compares it with the installed
 * versionName. When the server's is newer, it shows a two-button dialog: one button opens the
 * update URL, the other dismisses, or for a forced update closes every activity. The offered flag
 * and the dialog belong to this instance, so a new UpGrade offers again.
 */
package com.welvatro.hxl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hxl.module.SysInitInfo;

/**
 * Offers the update when the server names a newer version than the installed one
 * (SysInitInfo's android_last_version); with android_must_update "1" the only other choice is to
 * leave the app.
 */
public class UpGrade {
	private Context mContext;
	private HemaButtonDialog mDialog;
	private boolean offered = false;

	public UpGrade(Context mContext) {
		this.mContext = mContext;
	}

	/** Shows the offer once; a must-update offer each time until the app is updated. */
	public void check() {
		SysInitInfo info = hm_HxlApplication.getInstance().getSysInitInfo();
		// Missing init info or a version that is not newer shows nothing and leaves offered
		// unchanged.
		if (info == null || !isNewer(info.getAndroid_last_version(), installedVersion()))
			return;
		final boolean must = "1".equals(info.getAndroid_must_update());
		if (offered && !must)
			return;
		offered = true;
		final String url = info.getAndroid_update_url();
		if (mDialog == null)
			mDialog = new HemaButtonDialog(mContext);
		mDialog.setText("发现新版本" + info.getAndroid_last_version() + "，是否更新？");
		mDialog.setLeftButtonText(must ? "退出" : "以后再说");
		mDialog.setRightButtonText("更新");
		mDialog.setButtonListener(new HemaButtonDialog.OnButtonListener() {
			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				if (must)
					xtom.frame.XtomActivityManager.finishAll();
			}

			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				dialog.cancel();
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(it);
			}
		});
		mDialog.show();
	}

	private String installedVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Compares dotted numbers part by part: "1.10" is newer than "1.9". */
	static boolean isNewer(String last, String installed) {
		// A blank server version never counts as newer, and an installed version that cannot be
		// read counts as older.
		if (last == null || last.trim().length() == 0)
			return false;
		if (installed == null)
			return true;
		String[] a = last.trim().split("\\.");
		String[] b = installed.trim().split("\\.");
		// Missing parts count as 0, so "1.2" and "1.2.0" are equal and not newer; "2" beats
		// "1.9.9" on the first part.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? number(a[i]) : 0;
			int y = i < b.length ? number(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			// A part such as "2b" reads as 0.
			return 0;
		}
	}
}
