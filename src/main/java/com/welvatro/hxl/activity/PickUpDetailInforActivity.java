/*
 * Shows one listed second-hand item: it requests the item's detail, fills the page from the first
 * returned record, and lets the user toggle a favourite or call the seller. Control runs from
 * onCreate through getGoodDetail to the network worker, whose replies come back through
 * callBeforeDataBack, callAfterDataBack and then either callBackForServerSuccess or
 * callBackForGetDataFailed, each switching on the request type. The field infor holds the loaded
 * record and is shared by setdata, the favourite button and the call dialog, so those handlers
 * depend on a successful GOODS_GET. The favourite button's image and the record's loveflag are
 * kept in step after each add or remove.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.BaseImageTask;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.ImageViewPagerAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.ImageContentInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.AutoChangeViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 二手货详情页
 * 
 */
public class PickUpDetailInforActivity extends BaseActivity {
	private TextView left; // 返回按钮
	private TextView title; // 标题
	private ImageButton title_cang; // 收藏按钮
	private ImageButton title_share; // 分享按钮

	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;

	private ImageViewPagerAdapter adapter;
	private AutoChangeViewPager pager;
	private RelativeLayout view; // viewpager继续添加布局
	private TextView text_price; // 出售价格
	private TextView text_old; // 情况
	private TextView text_name; // 产品名
	private TextView text_time; // 发布时间
	private TextView text_district; // 闲置区域

	private TextView text_desc; // 描述
	private ImageView image_avatar; // 头像
	private TextView text_nickname; // 昵称

	private TextView text_phone; // 手机
	private TextView text_other; // qq

	private TextView text_danwei; // 单位
	private TextView text_liuyan; // 留言

	/**
	 * Item id read from the launching intent's "id" extra and sent with every detail and favourite
	 * request.
	 */
	private String id;
	/**
	 * Set only when GOODS_GET returns at least one record; stays null until then.
	 */
	private GoodsInfor infor;

	private ArrayList<ImageContentInfor> images = new ArrayList<ImageContentInfor>();

	/**
	 * Sent with the detail request; stays "0" when no user is logged in, otherwise it is replaced
	 * by the user's token in onCreate.
	 */
	private String token = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the title buttons and id are used right
		// after it, so this code relies on the base setup having found the views and read the
		// extras by then.
		setContentView(R.layout.activity_pickupdetail);
		super.onCreate(savedInstanceState);
		// Favourite and share stay hidden until setdata has a record, so neither can be tapped
		// before infor exists.
		title_cang.setVisibility(android.view.View.INVISIBLE);
		title_share.setVisibility(android.view.View.INVISIBLE);
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			token = user.getToken();
		}
		getGoodDetail();
	}

	// 网络请求
	private void getGoodDetail() {
		// Also run by pull-to-refresh; the reply is handled by the callbacks below according to
		// its request type.
		getNetWorker().goodsGet(token, id);
	}

	// 显示进度框
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHIP_ADD:
			showProgressDialog("正在添加收藏...");
			break;
		case SHIP_REMOVE:
			showProgressDialog("正在取消收藏...");
			break;
		default:
			break;
		}
	}

	// 隐藏进度条
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Runs whether the detail request succeeded or failed, so the content is revealed and the
		// spinner removed in both cases.
		case GOODS_GET: // 错误，依然显示
			layout.setVisibility(android.view.View.VISIBLE);
			progressBar.setVisibility(android.view.View.GONE);
			break;
		case SHIP_ADD:
			cancelProgressDialog();
			break;
		case SHIP_REMOVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	// 成功
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_GET:
			HemaArrayResult<GoodsInfor> gResult = (HemaArrayResult<GoodsInfor>) baseResult;
			layout.refreshSuccess();// 刷新完成
			// Only the first record is used; an empty list shows a notice and closes the page
			// after 1000 ms instead of filling it.
			if (gResult.getObjects().size() > 0) {
				infor = gResult.getObjects().get(0);
			} else {
				showTextDialog("数据尚未添加");
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
				// Leaves the switch here so setdata is never called while infor may still be null.
				break;
			}
			setdata();
			break;
		case SHIP_ADD:
			showTextDialog("添加收藏成功");
			title_cang.setImageResource(R.drawable.title_cang_s);
			// Keeping loveflag in sync makes the next tap on the button send a remove instead of
			// another add.
			infor.setLoveflag("1");
			break;
		case SHIP_REMOVE:
			showTextDialog("取消收藏成功");
			title_cang.setImageResource(R.drawable.title_cang_n);
			infor.setLoveflag("0");
			break;
		default:
			break;
		}
	}

	private void setdata() {
		title_cang.setVisibility(android.view.View.VISIBLE);
		title_share.setVisibility(android.view.View.VISIBLE);
		images = infor.getImgItems();
		// With no images the auto-advance is stopped, but the adapter is still built and set with
		// the same list.
		if(images==null||images.size()==0){//没有轮播图，停止轮播
			pager.stopNext();
		}
		adapter = new ImageViewPagerAdapter(mContext, images, view);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener(adapter));

		title.setText("详情");

		// A price of "0" or an empty one shows a negotiable-price label and hides the unit text;
		// any other value is shown as it is with the unit visible.
		if ("0".equals(infor.getPrice()) || isNull(infor.getPrice())) {
			text_price.setText("价格面议");
			text_danwei.setVisibility(android.view.View.INVISIBLE);
		} else {
			text_price.setText(infor.getPrice());
			text_danwei.setVisibility(android.view.View.VISIBLE);
		}
		text_old.setText(infor.getLevel());
		text_name.setText(infor.getName());
		// Shows only the first ten characters of the registration date, so the value must have at
		// least ten characters or substring throws.
		text_time.setText("发布时间:" + infor.getRegdate().substring(0, 10));
		text_district.setText(infor.getSec_hand_district());

		text_desc.setText(infor.getContent());

		image_avatar = (ImageView) findViewById(R.id.imageview_1);
		// The default avatar's own pixel size is used as the target size for loading the remote
		// avatar.
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(
				R.drawable.default_avatar)).getBitmap();
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		XtomImageTask.Size size = new XtomImageTask.Size(width, height);
		if (isNull(infor.getAvatar())) {
			image_avatar.setImageResource(R.drawable.default_avatar);
		} else {
			// An avatar string that is not a valid URL falls back to the default image as a
			// background instead of loading.
			try {
				URL url = new URL(infor.getAvatar());
				imageWorker
						.loadImage(new BaseImageTask(image_avatar, url,
								mContext, size, "2"));
			} catch (MalformedURLException e) {
				image_avatar.setBackgroundResource(R.drawable.default_avatar);
			}
		}
		text_nickname.setText(infor.getLxr_name());
		text_phone.setText("手机号:" + infor.getTelphone());
		text_other.setText("QQ:" + infor.getOthertelphone());

		// Only "0" counts as not favourited; any other value, including null, shows the selected
		// icon.
		if ("0".equals(infor.getLoveflag())) {
			title_cang.setImageResource(R.drawable.title_cang_n);
		} else {
			title_cang.setImageResource(R.drawable.title_cang_s);
		}
	}

	// 失败
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_GET:
			showTextDialog("获取数据失败");
			// The failed request's "page" parameter decides the layout state: absent or "0" is
			// reported as a refresh failure, any other value as a load-more failure.
			String page = netTask.getParams().get("page");
			if (isNull(page) || "0".equals(page)) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
			}
			break;
		case SHIP_ADD:
			showTextDialog("添加收藏失败");
			break;
		case SHIP_REMOVE:
			showTextDialog("取消收藏失败");
			break;
		default:
			break;
		}
	}

	// 查找视图
	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		title = (TextView) findViewById(R.id.title_text);
		title_cang = (ImageButton) findViewById(R.id.title_btn_right1);
		title_share = (ImageButton) findViewById(R.id.title_btn_right);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		pager = (AutoChangeViewPager) findViewById(R.id.viewpager);
		view = (RelativeLayout) findViewById(R.id.layout);
		text_price = (TextView) findViewById(R.id.textview_0);
		text_danwei = (TextView) findViewById(R.id.textview_1);
		text_old = (TextView) findViewById(R.id.textview_2);
		text_name = (TextView) findViewById(R.id.textview_3);
		text_time = (TextView) findViewById(R.id.textview_4);
		text_district = (TextView) findViewById(R.id.textview_5);

		text_desc = (TextView) findViewById(R.id.textview_7);
		image_avatar = (ImageView) findViewById(R.id.imageview_1);
		text_nickname = (TextView) findViewById(R.id.textview_9);
		text_phone = (TextView) findViewById(R.id.textview_10);
		text_other = (TextView) findViewById(R.id.textview_11);
		text_liuyan = (TextView) findViewById(R.id.textview_12);
	}

	// 获取额外
	@Override
	protected void getExras() {
		// Null when the intent carries no "id" extra; it is passed on to the requests as it is.
		id = mIntent.getStringExtra("id");
	}

	// 设置监听器
	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 收藏按钮
		title_cang.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The user is looked up on each tap, so logging in after the page opened is picked
				// up here; with no user the login screen is shown instead.
				User user = hm_HxlApplication.getInstance().getUser_2();
				if (user == null) {
					ToLogin.showLogin(mContext);
				} else {
					// Chooses add or remove from the record's current loveflag; the success
					// handler then flips both the icon and the flag.
					if ("0".equals(infor.getLoveflag())) {
						getNetWorker().shipAdd(user.getToken(), "2", id);
					} else {
						getNetWorker().shipRemove(user.getToken(), "2", id);
					}
				}
			}
		});

		// 分享按钮
		title_share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				XtomToastUtil.showShortToast(mContext, "抱歉，此功能尚未添加");
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getGoodDetail();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Only pull-to-refresh is supported here; load-more is turned off, so onStartLoadmore
		// stays empty.
		layout.setLoadmoreable(false);
		text_liuyan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps until the detail has loaded, because the phone number comes from
				// infor.
				if (infor == null) {
					return;
				}
				String phone = infor.getTelphone();
				showButtonDialog("确认呼叫电话\n"+phone+"?");
			}
			
			// One dialog is created on first use and reused afterwards, with only its message
			// replaced each time.
			private HemaButtonDialog buttonDialog;

			private void showButtonDialog(String msg) {
				if (buttonDialog == null) {
					buttonDialog = new HemaButtonDialog(mContext);
					buttonDialog.setText(msg);
					buttonDialog.setLeftButtonText("取消");
					buttonDialog.setRightButtonText("呼叫");
					buttonDialog.setRightButtonTextColor(mContext
							.getResources().getColor(R.color.title));
					buttonDialog
							.setButtonListener(new ButtonListener());
				} else {
					buttonDialog.setText(msg);
				}
				buttonDialog.show();
			}
		});
	}

	private class ButtonListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// Builds a tel: URI from the loaded phone number and starts the standard call action
			// with it.
			dialog.cancel();
			String phone = infor.getTelphone();
			Intent intent = new Intent("android.intent.action.CALL", Uri
					.parse("tel:" + phone));
			mContext.startActivity(intent);
		}
	}

	/**
	 * Keeps the page indicator in step with the image pager by checking the radio button whose
	 * index matches the selected page.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		ImageViewPagerAdapter mAdapter;

		public PageChangeListener(ImageViewPagerAdapter mAdapter) {
			this.mAdapter = mAdapter;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					// getChildAt returns null for an index outside the indicator, so a missing
					// button is skipped; selecting page 2, for example, checks the third radio
					// button.
					RadioButton rbt = (RadioButton) indicator.getChildAt(arg0);
					if (rbt != null) {
						rbt.setChecked(true);
					}
				}
			}
		}
	}
}
