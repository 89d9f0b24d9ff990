/*
 * Gives its subclasses a shared context and one default reaction to a failed request: a short
 * toast that asks the user to retry later.
 */
package com.welvatro.hxl;

import android.content.Context;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;

import xtom.frame.util.XtomToastUtil;

/**
 * A listener for a BaseNetWorker that is not the screen's own (the pages of a ViewPager). A
 * request that does not reach the server is told with a toast unless the subclass handles it.
 */
public abstract class BaseNetTaskExecuteListener implements HemaNetWorker.OnTaskExecuteListener {
	protected Context mContext;

	public BaseNetTaskExecuteListener(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
		// The same toast appears whatever failedType is; a subclass overrides this method to tell
		// failure kinds apart or to stay silent.
		XtomToastUtil.showShortToast(mContext, "网络连接失败，请稍后重试");
	}
}
