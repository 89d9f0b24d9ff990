/*
 * Gives every screen the same lifecycle and request plumbing. onCreate fills the shared fields,
 * registers the screen with XtomActivityManager and then runs the subclass hooks in a fixed order;
 * onDestroy closes the dialogs and unregisters. Requests go through one lazily made BaseNetWorker
 * whose listener forwards each phase to an abstract callBack* method. The city lookup is shared
 * with BaseFragment through the static city method.
 */
package com.welvatro.hxl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.db.VisitShopDBHelper;
import com.welvatro.hxl.module.ShopDetailInfor;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Base of the app's screens. A screen sets its content view, then calls super.onCreate, which runs
 * getExras, findView and setListener. Its requests go through getNetWorker(), whose answers come
 * back to the callBack* methods on the main thread.
 */
public abstract class BaseActivity extends Activity {
	protected Activity mContext;
	protected Intent mIntent;
	protected InputMethodManager mInputMethodManager;
	public XtomImageWorker imageWorker;
	private BaseNetWorker netWorker;
	private ProgressDialog progressDialog;
	private AlertDialog textDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are filled first so they are ready for every hook.
		mContext = this;
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imageWorker = new XtomImageWorker(this);
		XtomActivityManager.add(this);
		super.onCreate(savedInstanceState);
		// findView can find views only because the subclass set its content view before calling
		// here, and setListener runs last so the views it wires are already found.
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialogs from outliving the screen's window.
		cancelProgressDialog();
		if (textDialog != null)
			textDialog.dismiss();
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	@Override
	public hm_HxlApplication getApplicationContext() {
		// The cast holds only when the manifest's application class is hm_HxlApplication;
		// otherwise it throws ClassCastException.
		return (hm_HxlApplication) super.getApplicationContext();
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
		// Back is consumed only when onKeyBack returns true; every other key, and an unhandled
		// back, goes to the platform.
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBack())
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/** The screen's one net worker; its answers come back to the callBack* methods. */
	public BaseNetWorker getNetWorker() {
		// Made on first use and then kept, so every request of the screen reports to the same
		// listener.
		if (netWorker == null) {
			netWorker = new BaseNetWorker(this);
			netWorker.setOnTaskExecuteListener(new NetTaskExecuteListener());
		}
		return netWorker;
	}

	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	protected abstract void callAfterDataBack(HemaNetTask netTask);

	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	/** By default the server's message is shown. */
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		// Subclasses override this to handle a failure themselves.
		showTextDialog(baseResult.getMsg());
	}

	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	/**
	 * Forwards each phase of every task to the matching hook, without filtering by task.
	 */
	private class NetTaskExecuteListener implements HemaNetWorker.OnTaskExecuteListener {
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
		public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask, int failedType) {
			callBackForGetDataFailed(netTask, failedType);
		}
	}

	public void showProgressDialog(String text) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so back cannot close it; only cancelProgressDialog or onDestroy
			// does.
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
		// A dialog shown on a finishing activity would fail, so the text is dropped instead.
		if (isFinishing())
			return;
		if (textDialog == null)
			textDialog = new AlertDialog.Builder(this).create();
		textDialog.setMessage(text);
		textDialog.show();
	}

	/** The city the lists are for: the one picked, else the default. */
	public String getCityId() {
		return city(this, "city_id", R.string.default_city_id);
	}

	public String getCityName() {
		return city(this, "city_name", R.string.default_city_name);
	}

	/** The district picked in the city, else the city itself. */
	public String getDistrictName() {
		String name = XtomSharedPreferencesUtil.get(this, "district_name");
		// isNull also treats the text "null" as empty, so a stored "null" shows the city name.
		return isNull(name) ? getCityName() : name;
	}

	static String city(Context context, String key, int defaultId) {
		String value = XtomSharedPreferencesUtil.get(context, key);
		// A value that is missing, empty or only spaces falls back to the string resource; for
		// example, "  " stored under city_id gives the text of R.string.default_city_id.
		return value == null || value.trim().length() == 0 ? context.getString(defaultId) : value;
	}

	/** Keeps a shop the user opened in the visit history. */
	public void saveShopInfor(ShopDetailInfor infor) {
		VisitShopDBHelper.get(this).insert(infor);
	}

	public boolean isNull(String str) {
		// Trims before comparing, so " null " counts as empty too.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	protected void log_i(String msg) {
		// The tag is the concrete screen's class name, not BaseActivity.
		Log.i(getClass().getSimpleName(), msg);
	}

	protected void log_d(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), msg);
	}
}
