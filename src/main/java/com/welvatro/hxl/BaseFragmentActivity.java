/*
 * Mirrors BaseActivity for screens built on the support FragmentActivity: the same onCreate order,
 * back-key hook, single lazily made BaseNetWorker and reusable progress and text dialogs. Unlike
 * BaseActivity, it makes no InputMethodManager, has no city helpers and leaves
 * callBackForServerFailed abstract, so each screen must decide what a server failure shows. Its
 * BaseFragments call its dialog methods instead of keeping their own.
 */
package com.welvatro.hxl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Base of the screens that hold BaseFragments, with the same contract as BaseActivity; its
 * fragments show their dialogs through it.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected FragmentActivity mContext;
	protected Intent mIntent;
	public XtomImageWorker imageWorker;
	private BaseNetWorker netWorker;
	private ProgressDialog progressDialog;
	private AlertDialog textDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Filled before super.onCreate so every hook can use them.
		mContext = this;
		mIntent = getIntent();
		imageWorker = new XtomImageWorker(this);
		XtomActivityManager.add(this);
		super.onCreate(savedInstanceState);
		// findView needs the content view the subclass set before calling here, and setListener
		// runs after it so the views are already found.
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are closed and the screen unregistered before super.onDestroy, so neither
		// the windows nor the manager keeps this screen.
		cancelProgressDialog();
		if (textDialog != null)
			textDialog.dismiss();
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	protected abstract void findView();

	protected abstract void getExras();

	protected abstract void setListener();

	/** The back key; true when the screen handled it. */
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when onKeyBack returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBack())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/** The screen's one net worker; its answers come back to the callBack* methods. */
	public BaseNetWorker getNetWorker() {
		// One worker per screen, kept for its lifetime; each fragment makes its own.
		if (netWorker == null) {
			netWorker = new BaseNetWorker(this);
			netWorker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
				@Override
				public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
					callBeforeDataBack(netTask);
				}

				@Override
				public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
					callAfterDataBack(netTask);
				}

				@Override
				public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
						HemaBaseResult baseResult) {
					callBackForServerSuccess(netTask, baseResult);
				}

				@Override
				public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
						HemaBaseResult baseResult) {
					callBackForServerFailed(netTask, baseResult);
				}

				@Override
				public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
						int failedType) {
					callBackForGetDataFailed(netTask, failedType);
				}
			});
		}
		return netWorker;
	}

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	public void showProgressDialog(String text) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Back cannot close it; only cancelProgressDialog or onDestroy does.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void showTextDialog(String text) {
		// Text for a finishing screen is dropped rather than shown on a closing window.
		if (isFinishing())
			return;
		if (textDialog == null)
			textDialog = new AlertDialog.Builder(this).create();
		textDialog.setMessage(text);
		textDialog.show();
	}

	public boolean isNull(String str) {
		// Trimmed before comparing, so "", "  " and " null " all count as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	protected void log_i(String msg) {
		// Tagged with the concrete screen's class name.
		Log.i(getClass().getSimpleName(), msg);
	}
}
