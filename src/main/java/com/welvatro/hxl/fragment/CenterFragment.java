/*
 * Shows the account center tab. On creation it reads the stored user, then either shows a login
 * prompt or fetches fresh profile data from the server. The fetch goes through
 * getNetWorker().clientGet. The base class's callbacks then reveal the content, fill in the avatar
 * and nickname on success, or show a dialog on failure. Pull-to-refresh reruns the same fetch, and
 * all clickable rows share one click handler that opens a screen chosen by the clicked view's id.
 */
package com.welvatro.hxl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hxl.BaseFragment;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.AccountActivity;
import com.welvatro.hxl.activity.AddressListActivity;
import com.welvatro.hxl.activity.AllOrderActivity;
import com.welvatro.hxl.activity.EditInforActivity;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.ManagaPwdActivity;
import com.welvatro.hxl.activity.MyCangActivity;
import com.welvatro.hxl.activity.MyCouponListActivity;
import com.welvatro.hxl.activity.MyEyeRecordActivity;
import com.welvatro.hxl.activity.MyScoreActivity;
import com.welvatro.hxl.activity.MyServiceActivity;
import com.welvatro.hxl.activity.MyShopCartActivity;
import com.welvatro.hxl.activity.ReturnGoodsManageActivity;
import com.welvatro.hxl.activity.SetActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class CenterFragment extends BaseFragment {

	/**
	 * Pull-to-refresh container for the profile content; it stays hidden until the first
	 * CLIENT_GET response is back.
	 */
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	/**
	 * Prompt shown instead of the profile content when no user is stored.
	 */
	private LinearLayout layout_empty;
	private TextView text_login;
	private ImageView image_set;
	private RoundedImageView avatar;
	private TextView nickname;
	private LinearLayout layout_shopcart;
	private LinearLayout layout_allorder;
	private LinearLayout layout_tuikuan;
	private LinearLayout layout_service;
	private LinearLayout layout_account;
	private LinearLayout layout_score;
	private LinearLayout layout_youhui;
	private LinearLayout layout_cang;
	private LinearLayout layout_eyerecord;
	private LinearLayout layout_address;
	private LinearLayout layout_pwdmanage;

	/**
	 * Starts as the application's stored user, which supplies the token and id for requests. After
	 * each successful CLIENT_GET it is replaced by the server's user, so later refreshes send that
	 * object's token and id.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the visibility calls below run after it.
		// findView is the only place the view fields are assigned, so they must be filled in by
		// then or these calls fail on null.
		setContentView(R.layout.activity_center);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// No stored user: only the login prompt is shown and no request is made.
		if (user == null) {
			layout_empty.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} else {
			// Logged in: the content stays hidden behind the spinner until the response comes
			// back.
			layout_empty.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			getClientInfor();
		}
	}

	/**
	 * Requests the profile with the current user's token and id, and the answer arrives in the
	 * callbacks below under CLIENT_GET. This needs user to be non-null. The refresh that also
	 * calls it is only reachable once the content is visible, which happens only on the logged-in
	 * path.
	 */
	private void getClientInfor() {
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Runs once the CLIENT_GET response is back, swapping the spinner for the content.
		case CLIENT_GET:
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		HemaArrayResult<User> uResult = null;
		switch (information) {
		case CLIENT_GET:
			// The server result is a list of users, and its first entry becomes the current user.
			// init then redraws the header from it, and refreshSuccess ends the pull-to-refresh
			// animation.
			uResult = (HemaArrayResult<User>) baseResult;
			layout.refreshSuccess();
			user = uResult.getObjects().get(0);
			init();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the header from the current user. imageWorker loads the avatar from its URL; if the
	 * avatar string is not a valid URL, the bundled default image is shown instead. The nickname
	 * is set either way.
	 */
	private void init() {
		try {
			URL url = new URL(user.getAvatar());
			avatar.setCornerRadius(90);
			imageWorker.loadImage(new XtomImageTask(avatar, url, getActivity()));
		} catch (MalformedURLException e) {
			avatar.setImageResource(R.drawable.default_avatar);
		}
		nickname.setText(user.getNickname());
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// The server answered with an error: the refresh animation stops and the server's own
		// message is shown.
		case CLIENT_GET:
			layout.refreshFailed();
			showTextDialog(baseResult.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// The request itself failed, and failedType is not inspected: the refresh stops and a
		// fixed message is shown.
		case CLIENT_GET:
			layout.refreshFailed();
			showTextDialog("获取信息失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		// Binds generic layout ids to the named fields. The click handler below matches on these
		// same ids, so changing an id here means changing it there too.
		layout_empty = (LinearLayout) findViewById(R.id.linearlayout);
		text_login = (TextView) findViewById(R.id.textview_0);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		image_set = (ImageView) findViewById(R.id.imageview);
		avatar = (RoundedImageView) findViewById(R.id.imageview_0);
		nickname = (TextView) findViewById(R.id.textview);
		layout_shopcart = (LinearLayout) findViewById(R.id.layout);
		layout_allorder = (LinearLayout) findViewById(R.id.layout_0);
		layout_tuikuan = (LinearLayout) findViewById(R.id.layout_1);
		layout_service = (LinearLayout) findViewById(R.id.layout_2);
		layout_account = (LinearLayout) findViewById(R.id.layout_3);
		layout_score = (LinearLayout) findViewById(R.id.layout_4);
		layout_youhui = (LinearLayout) findViewById(R.id.layout_5);
		layout_cang = (LinearLayout) findViewById(R.id.layout_6);
		layout_eyerecord = (LinearLayout) findViewById(R.id.layout_7);
		layout_address = (LinearLayout) findViewById(R.id.layout_8);
		layout_pwdmanage = (LinearLayout) findViewById(R.id.layout_9);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				getClientInfor();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {
			}
		});
		// Only pull-to-refresh is used; load-more is switched off, so the empty onStartLoadmore
		// has nothing to handle.
		layout.setLoadmoreable(false);
		// Every clickable view gets its click handler from the private overload below.
		setListener(text_login);
		setListener(image_set);
		setListener(avatar);
		setListener(nickname);
		setListener(layout_shopcart);
		setListener(layout_allorder);
		setListener(layout_tuikuan);
		setListener(layout_service);
		setListener(layout_account);
		setListener(layout_score);
		setListener(layout_youhui);
		setListener(layout_cang);
		setListener(layout_eyerecord);
		setListener(layout_address);
		setListener(layout_pwdmanage);
	}

	/**
	 * Each call creates its own listener, but all of them run the same switch on the clicked
	 * view's id. Each listed id opens one target screen, and any other id does nothing.
	 */
	private void setListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textview_0:
					Intent it = new Intent(getActivity(), LoginActivity.class);
					startActivity(it);
					break;
				case R.id.imageview:
					Intent it2 = new Intent(getActivity(), SetActivity.class);
					startActivity(it2);
					break;
				// The avatar and the nickname both open the profile editor.
				case R.id.imageview_0:
				case R.id.textview:
					Intent it3 = new Intent(getActivity(),
							EditInforActivity.class);
					startActivity(it3);
					break;
				case R.id.layout:
					Intent it4 = new Intent(getActivity(),
							MyShopCartActivity.class);
					startActivity(it4);
					break;
				case R.id.layout_0:
					Intent it5 = new Intent(getActivity(),
							AllOrderActivity.class);
					startActivity(it5);

					break;
				case R.id.layout_1:
					Intent it6 = new Intent(getActivity(),
							ReturnGoodsManageActivity.class);
					startActivity(it6);
					break;
				case R.id.layout_2:
					Intent it7 = new Intent(getActivity(),
							MyServiceActivity.class);
					startActivity(it7);
					break;
				case R.id.layout_3:
					Intent it8 = new Intent(getActivity(),
							AccountActivity.class);
					startActivity(it8);
					break;
				case R.id.layout_4:
					Intent it9 = new Intent(getActivity(),
							MyScoreActivity.class);
					startActivity(it9);
					break;
				case R.id.layout_5:
					Intent it10 = new Intent(getActivity(),
							MyCouponListActivity.class);
					startActivity(it10);
					break;
				case R.id.layout_6:
					Intent it11 = new Intent(getActivity(), MyCangActivity.class);
					startActivity(it11);

					break;
				case R.id.layout_7:
					Intent it12 = new Intent(getActivity(),
							MyEyeRecordActivity.class);
					startActivity(it12);
					break;
				case R.id.layout_9:
					Intent it13 = new Intent(getActivity(),
							ManagaPwdActivity.class);
					startActivity(it13);
					break;
				case R.id.layout_8:
					Intent it14 = new Intent(getActivity(),
							AddressListActivity.class);
					// The address list is the only screen opened with an extra: the key "flag" set
					// to the string "1".
					it14.putExtra("flag", "1");
					startActivity(it14);
					break;
				default:
					break;
				}
			}
		});
	}

}
