/*
 * Builds a page's view once, in onCreate, from the layout given to setContentView, and hands that
 * same view back each time the framework asks for it. findViewById searches that view, dialogs are
 * delegated to the hosting BaseFragmentActivity, and requests go through a lazily made
 * BaseNetWorker whose listener is removed in onDestroy. City and district come from shared
 * preferences through BaseActivity.city.
 */
package com.welvatro.hxl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Base of the pages of the main screen (a BaseFragmentActivity, which shows their dialogs). A page
 * calls setContentView, then super.onCreate, which runs findView and setListener; its requests go
 * through getNetWorker() like a BaseActivity's.
 */
public abstract class BaseFragment extends XtomFragment {
	public XtomImageWorker imageWorker;
	private View rootView;
	private BaseNetWorker netWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Made before super.onCreate so findView and setListener can use it.
		imageWorker = new XtomImageWorker(getActivity());
		super.onCreate(savedInstanceState);
		// rootView must already be set here, since findViewById reads it; a page that skipped
		// setContentView fails with a NullPointerException.
		findView();
		setListener();
	}

	/** Call before super.onCreate. */
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the layout parameters of the layout's root are not applied
		// until it is added to a container.
		rootView = LayoutInflater.from(getActivity()).inflate(layoutResID, null);
	}

	public View findViewById(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view is returned every time. When the page's view is created again, it is still
		// inside its old container, and a view can have only one parent, so it is detached first.
		if (rootView.getParent() != null)
			((ViewGroup) rootView.getParent()).removeView(rootView);
		return rootView;
	}

	/** A page that is gone takes no more answers: they would reach a page without its activity. */
	@Override
	public void onDestroy() {
		if (netWorker != null)
			netWorker.setOnTaskExecuteListener(null);
		super.onDestroy();
	}

	protected abstract void findView();

	protected abstract void setListener();

	public BaseNetWorker getNetWorker() {
		if (netWorker == null) {
			netWorker = new BaseNetWorker(getActivity());
			// Forwards each phase to the page's hook, the same way as BaseActivity's listener.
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

	private BaseFragmentActivity activity() {
		// Holds only while the page is attached to a BaseFragmentActivity; in any other host the
		// cast throws, and after detaching, getActivity returns null.
		return (BaseFragmentActivity) getActivity();
	}

	public void showProgressDialog(String text) {
		activity().showProgressDialog(text);
	}

	public void cancelProgressDialog() {
		activity().cancelProgressDialog();
	}

	public void showTextDialog(String text) {
		activity().showTextDialog(text);
	}

	public String getCityId() {
		// Same fallback as the activity: a blank stored value gives the default resource.
		return BaseActivity.city(getActivity(), "city_id", R.string.default_city_id);
	}

	public String getCityName() {
		return BaseActivity.city(getActivity(), "city_name", R.string.default_city_name);
	}

	/** The district picked in the city, else the city itself. */
	public String getDistrictName() {
		String name = XtomSharedPreferencesUtil.get(getActivity(), "district_name");
		return isNull(name) ? getCityName() : name;
	}

	public void saveDistrictName(String name) {
		// BaseActivity.getDistrictName reads this same key, so a district saved here shows on
		// every screen.
		XtomSharedPreferencesUtil.save(getActivity(), "district_name", name);
	}

	public boolean isNull(String str) {
		// A stored "null" text counts as empty too.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}
}
