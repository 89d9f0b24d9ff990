/*
 * Start-up page. It sends the installed app version with the init request, stores the system
 * settings that come back in the application, and opens the main page in its place. Failures only
 * show a message, and nothing here sends the request again.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.SysInitInfo;

/**
 * 启动页：系统初始化（INIT），保存系统信息后进入首页。
 */
public class LauncherActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String version;
		try {
			// The installed version name. If the package cannot be found, an empty string is sent
			// instead.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		getNetWorker().init(version);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case INIT:
			@SuppressWarnings("unchecked")
			SysInitInfo info = ((HemaArrayResult<SysInitInfo>) baseResult)
					.getObjects().get(0);
			// Stored before MainActivity starts, because other pages read settings such as
			// sys_pagesize from the application.
			hm_HxlApplication.getInstance().setSysInitInfo(info);
			startActivity(new Intent(mContext, MainActivity.class));
			// Finishing keeps the start-up page out of the back stack.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// The server's own message is shown as it is.
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("网络连接失败，请稍后重试");
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
	}
}
