/*
 * Runs the app's main screen: a bottom tab bar that swaps fragments in one container, plus a shake
 * panel that takes the container's place. On create it builds the notice and first-page fragments,
 * then starts chat and push registration, each only when a user is logged in. The static isStart
 * flag records that chat started and gates the offline-message recount, which runs from onResume
 * and from push broadcasts and toggles the static notice_point dot. The first tap on the shake tab
 * builds the ShakeListener. A shake reads the location, animates and vibrates, and two seconds
 * later opens nearby goods or nearby users depending on flag, or asks for another shake if there
 * is no location.
 */
package com.welvatro.hxl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.baidu.android.pushservice.PushManager;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaUtil;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatConnectionListener;
import com.welvatro.hm_FrameWork.chat.ChatReceiver;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.BaseLocation;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.UpGrade;
import com.welvatro.hxl.adapter.ShakeListener;
import com.welvatro.hxl.baidupush.PushUtils;
import com.welvatro.hxl.fragment.CenterFragment;
import com.welvatro.hxl.fragment.FirstPageFragment;
import com.welvatro.hxl.fragment.NoticeFragment;
import com.welvatro.hxl.fragment.ShangmenFragment;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 首页
 *
 */
public class MainActivity extends BaseFragmentActivity {
	private LinearLayout layout_bottom;
	private LinearLayout layout_firstpage;
	private RelativeLayout layout_order;
	private RelativeLayout layout_shake;
	private RelativeLayout layout_notice;
	private RelativeLayout layout_center;
	private FrameLayout layout_fragment;
	/**
	 * Static, so it holds the dot from whichever MainActivity last ran findView, and
	 * showNoticePoint and hideNoticePoint act on that view.
	 */
	public static ImageView notice_point;
	private UpGrade upGrade;
	private TextView text_fristpage;
	private TextView text_order;
	private TextView text_notice;
	private TextView text_center;

	private ImageView image_fristpage;
	private ImageView image_order;

	private ImageView image_shake;
	private ImageView image_notice;
	private ImageView image_center;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long time; // 点击两次退出程序的时间
	private PushReceiver pushReceiver;
	/**
	 * Set true only by initChat when a user exists; checkPoint runs only while it is true.
	 */
	public static boolean isStart = false; // 服务是否已经启动
	/**
	 * Stays true until the shake tab is first tapped; until then mShakeListener is null, which is
	 * why most paths null-check it.
	 */
	private boolean isFrist = true;
	/** 摇一摇 */
	ShakeListener mShakeListener = null;
	Vibrator mVibrator;
	private ImageView image_goods;
	private ImageView image_user;
	private TextView text_goods;
	private TextView text_user;
	/**
	 * 1 opens NearGoodsActivity and 2 opens NearUserActivity; it is set by the goods and user
	 * labels and read by the delayed shake runnable.
	 */
	private int flag = 1;
	/**
	 * lng and lat both 0 means there is no position yet; getPosition and LoacationReceiver fill
	 * them in.
	 */
	private double lng = 0;
	private double lat = 0;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private LoacationReceiver loacationReceiver;
	private FirPagDBClient mClient;// 数据库

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		upGrade = new UpGrade(mContext);
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		// Both calls go through ChangeFragment, so NoticeFragment exists before its tab is tapped,
		// and the second call makes FirstPageFragment the one shown.
		ChangeFragment(NoticeFragment.class);
		ChangeFragment(FirstPageFragment.class);
		initChat();
		startPush();
		// 初始化分享SDK
		ShareSDK.initSDK(this);
	}

	/** 开启聊天服务 */
	private void initChat() {
		// Chat is set up only for a logged-in user; without one, isStart stays false and the dot
		// is hidden.
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			SysInitInfo initInfo = hm_HxlApplication.getInstance()
					.getSysInitInfo();
			ChatConfig.SERVER_IP = initInfo.getSys_chat_ip();
			String sys_chat_port = initInfo.getSys_chat_port();
			// The port comes from a string in SysInitInfo; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			int port = Integer.parseInt(sys_chat_port);
			ChatConfig.SERVER_PORT = port;
			ChatConfig.LOGIN_CID = user.getId();
			String password = XtomSharedPreferencesUtil.get(mContext,
					"password");
			// When HemaUtil.isThirdSave reports true, a fixed literal password replaces the one
			// stored in preferences.
			if (HemaUtil.isThirdSave(mContext)) {
				password = "123456";
			}
			ChatConfig.LOGIN_PWD = password;
			ChatConfig.noticeringid = R.raw.noticering;
			// Both listeners are installed through static setters before chat.init(), so they are
			// in place when the connection starts.
			ChatConnectionListener
					.setOnOtherLoginListener(new OtherLoginListener());
			ChatReceiver.setOnNewMessageListener(new NewMessageListener());
			HemaChat chat = HemaChat.getInstance(mContext);
			chat.init();
			isStart = true;
		} else {
			isStart = false;
			hideNoticePoint(); // 隐藏
		}
	}

	@Override
	protected void onDestroy() {
		// Stops sharing, stops push work and its receiver, then stops the shake listener if one
		// was ever built.
		ShareSDK.stopSDK(this); // 停止第三方登陆分享服务
		stopPush();
		super.onDestroy();
		if (mShakeListener != null)
			mShakeListener.stop();
	}

	/** 停止推送服务 */
	private void stopPush() {
		PushManager.stopWork(getApplicationContext());
		// Clearing the bound flag makes the next startPush take the startWork branch again,
		// because that branch depends on PushUtils.hasBind.
		PushUtils.setBind(mContext, false);
		unregisterPushReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The upgrade check runs on every resume, not only the first.
		upGrade.check();
		// 服务已启动
		if (isStart)
			checkPoint();
		// The listener is null until the shake tab is first opened; after that it runs only while
		// the shake panel is visible.
		if (mShakeListener != null)
			if (layout_shake.getVisibility() != View.VISIBLE)
				mShakeListener.stop();
			else
				mShakeListener.start();
	}

	/** 查询离线消息数量 */
	private void checkPoint() {
		// Adds up the count strings of every FirPagDBClient row and the "count" preference, and
		// shows the dot if either total is non-zero. Example: rows "2" and "3" give 5, and an
		// empty preference becomes "0", so 5 and 0 lead to showNoticePoint. A non-numeric count
		// makes parseInt throw.
		mClient = FirPagDBClient.get(getApplication());
		int count = 0;
		
		ArrayList<FirPagCount> counts = mClient.select();
		if(counts == null || counts.size() <= 0){
			
		}else{
			for (int i = 0; i < counts.size(); i++) {
				FirPagCount fcount = counts.get(i);
				count = count
						+ Integer.parseInt(fcount.getcount());
			}
		}
		String count_n = XtomSharedPreferencesUtil.get(mContext, "count");
		if (isNull(count_n))
			count_n = "0";
		int c = Integer.parseInt(count_n);
		if(c == 0 && count == 0) {
			hideNoticePoint();
		} else {
			showNoticePoint();
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms is
		// 1500 ms later, under 2000, so the activity finishes. Returning true consumes the key
		// either way.
		if (System.currentTimeMillis() - time >= 2000) {
			XtomToastUtil.showShortToast(mContext, "再按一次返回键退出程序");
			time = System.currentTimeMillis();
		} else
			finish();
		return true;
	}

	/**
	 * The results of deviceSave and positionSave come back through these callbacks, and all of
	 * them are left empty, so those results are ignored here.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		// Bottom-bar views are looked up inside layout_bottom and shake-panel views inside
		// layout_shake. The two groups reuse ids such as layout_0 and imageview_0, so the parent
		// each lookup is scoped to decides which view comes back.
		layout_fragment = (FrameLayout) findViewById(R.id.fragment_contentview);
		layout_bottom = (LinearLayout) findViewById(R.id.layout);
		layout_firstpage = (LinearLayout) layout_bottom
				.findViewById(R.id.layout_0);
		image_fristpage = (ImageView) layout_bottom
				.findViewById(R.id.imageview_0);
		text_fristpage = (TextView) layout_bottom.findViewById(R.id.textview_0);
		layout_order = (RelativeLayout) layout_bottom
				.findViewById(R.id.layout_1);
		image_order = (ImageView) layout_bottom.findViewById(R.id.imageview_1);
		text_order = (TextView) layout_bottom.findViewById(R.id.textview_1);
		layout_notice = (RelativeLayout) layout_bottom
				.findViewById(R.id.layout_2);
		image_notice = (ImageView) layout_bottom.findViewById(R.id.imageview_2);
		notice_point = (ImageView) layout_bottom.findViewById(R.id.imageview_5);
		text_notice = (TextView) layout_bottom.findViewById(R.id.textview_2);
		layout_center = (RelativeLayout) layout_bottom
				.findViewById(R.id.layout_3);
		image_center = (ImageView) layout_bottom.findViewById(R.id.imageview_3);
		text_center = (TextView) layout_bottom.findViewById(R.id.textview_3);
		image_shake = (ImageView) findViewById(R.id.imageview);

		layout_shake = (RelativeLayout) findViewById(R.id.layout1);
		// Inside the shake panel the id layout_0 belongs to a TextView, the goods label, unlike
		// the bar's layout_0.
		text_goods = (TextView) layout_shake.findViewById(R.id.layout_0);
		image_goods = (ImageView) layout_shake.findViewById(R.id.imageview_0);
		text_user = (TextView) layout_shake.findViewById(R.id.layout_1);
		image_user = (ImageView) layout_shake.findViewById(R.id.imageview_1);

		// 震动图片
		mImgUp = (RelativeLayout) layout_shake.findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) layout_shake.findViewById(R.id.shakeImgDown);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		// Every tab handler repaints all tabs: it sets main_n colours and _n icons on the others
		// and main_p colours and _s icons on itself. It then chooses between the fragment
		// container and the shake panel. A new tab must be added to every handler.
		layout_firstpage.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				layout_firstpage.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_p));
				image_fristpage.setImageResource(R.drawable.img_firstpage_s);
				text_fristpage.setTextColor(mContext.getResources().getColor(
						R.color.main_p1));

				layout_order.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_order.setImageResource(R.drawable.img_shangmen_n);
				text_order.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				image_shake.setImageResource(R.drawable.image_shake_n);

				layout_notice.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_notice.setImageResource(R.drawable.img_message_n);
				text_notice.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_center.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_center.setImageResource(R.drawable.img_center_n);
				text_center.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));
				// 显示替换
				layout_fragment.setVisibility(View.VISIBLE);
				layout_shake.setVisibility(View.GONE);
				if (mShakeListener != null)
					mShakeListener.stop();
				ChangeFragment(FirstPageFragment.class);
			}
		});
		layout_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layout_firstpage.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_fristpage.setImageResource(R.drawable.img_firstpage_n);
				text_fristpage.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_order.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_p));
				image_order.setImageResource(R.drawable.img_shangmen_s);
				text_order.setTextColor(mContext.getResources().getColor(
						R.color.main_p1));

				image_shake.setImageResource(R.drawable.image_shake_n);

				layout_notice.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_notice.setImageResource(R.drawable.img_message_n);
				text_notice.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_center.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_center.setImageResource(R.drawable.img_center_n);
				text_center.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));
				// 显示替换
				layout_fragment.setVisibility(View.VISIBLE);
				layout_shake.setVisibility(View.GONE);
				if (mShakeListener != null)
					mShakeListener.stop();
				ChangeFragment(ShangmenFragment.class);
			}
		});
		// Builds the listener only on the first visit, then hides the fragment container and shows
		// the shake panel. start() is called without a null check, which relies on initShake
		// having run.
		image_shake.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				layout_firstpage.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_fristpage.setImageResource(R.drawable.img_firstpage_n);
				text_fristpage.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_order.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_order.setImageResource(R.drawable.img_shangmen_n);
				text_order.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				image_shake.setImageResource(R.drawable.image_shake_s);

				layout_notice.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_notice.setImageResource(R.drawable.img_message_n);
				text_notice.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_center.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_center.setImageResource(R.drawable.img_center_n);
				text_center.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));
				// 首次进入摇一摇时初始化
				if (isFrist) {
					isFrist = false;
					initShake();
				}
				// 显示替换
				layout_fragment.setVisibility(View.GONE);
				layout_shake.setVisibility(View.VISIBLE);
				mShakeListener.start();
			}
		});
		layout_notice.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				layout_firstpage.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_fristpage.setImageResource(R.drawable.img_firstpage_n);
				text_fristpage.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_order.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_order.setImageResource(R.drawable.img_shangmen_n);
				text_order.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				image_shake.setImageResource(R.drawable.image_shake_n);

				layout_notice.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_p));
				image_notice.setImageResource(R.drawable.img_message_s);
				text_notice.setTextColor(mContext.getResources().getColor(
						R.color.main_p1));

				layout_center.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_center.setImageResource(R.drawable.img_center_n);
				text_center.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));
				// 显示替换
				layout_fragment.setVisibility(View.VISIBLE);
				layout_shake.setVisibility(View.GONE);
				if (mShakeListener != null)
					mShakeListener.stop();
				ChangeFragment(NoticeFragment.class);
			}
		});
		layout_center.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				layout_firstpage.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_fristpage.setImageResource(R.drawable.img_firstpage_n);
				text_fristpage.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_order.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_order.setImageResource(R.drawable.img_shangmen_n);
				text_order.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				image_shake.setImageResource(R.drawable.image_shake_n);

				layout_notice.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_n));
				image_notice.setImageResource(R.drawable.img_message_n);
				text_notice.setTextColor(mContext.getResources().getColor(
						R.color.main_n1));

				layout_center.setBackgroundColor(mContext.getResources()
						.getColor(R.color.main_p));
				image_center.setImageResource(R.drawable.img_center_s);
				text_center.setTextColor(mContext.getResources().getColor(
						R.color.main_p1));
				// 显示替换
				layout_fragment.setVisibility(View.VISIBLE);
				layout_shake.setVisibility(View.GONE);
				if (mShakeListener != null)
					mShakeListener.stop();
				ChangeFragment(CenterFragment.class);
			}
		});
		// Chooses nearby goods (flag 1), highlights the goods label in the hong colour with its
		// marker, and re-arms the listener.
		text_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = 1;
				text_goods.setTextColor(mContext.getResources().getColor(
						R.color.hong));
				image_goods.setVisibility(View.VISIBLE);
				text_user.setTextColor(mContext.getResources().getColor(
						R.color.word_black));
				image_user.setVisibility(View.INVISIBLE);
				mShakeListener.start();
			}
		});
		// Chooses nearby users (flag 2), mirroring the goods handler.
		text_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = 2;
				text_goods.setTextColor(mContext.getResources().getColor(
						R.color.word_black));
				image_goods.setVisibility(View.INVISIBLE);
				text_user.setTextColor(mContext.getResources().getColor(
						R.color.hong));
				image_user.setVisibility(View.VISIBLE);
				mShakeListener.start();
			}
		});
	}

	/**
	 * On a shake it reads the position, plays the animation, and stops the listener so further
	 * shakes are ignored during the wait. It then plays sound and vibration and posts a check 2000
	 * ms later, which matches the two 1000 ms animation legs.
	 */
	private void initShake() {
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				getPosition();
				startAnim();
				mShakeListener.stop();
				startVibrato();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// A position that is still 0,0 after the wait counts as a failed fix: the
						// user gets a toast and the listener is re-armed. On success the listener
						// stays stopped.
						if (lat == 0 && lng == 0) {
							XtomToastUtil.showShortToast(mContext, "抱歉，没有定位成功，请重新摇把");
							mShakeListener.start();
						} else {
							if (flag == 1) {
								// 附近商品
								Intent it = new Intent(mContext,
										NearGoodsActivity.class);
								// The coordinates are passed as double extras under "lat" and
								// "lng".
								it.putExtra("lat", lat);
								it.putExtra("lng", lng);
								startActivity(it);
							} else {
								// 附近的人
								Intent it = new Intent(mContext,
										NearUserActivity.class);
								it.putExtra("lat", lat);
								it.putExtra("lng", lng);
								startActivity(it);
							}
							// The vibrator is cancelled only on the success path.
							mVibrator.cancel();
						}
					}
				}, 2000);
			}
		});
	}

	/**
	 * 替换Fragment
	 *
	 * @param c
	 */
	public void ChangeFragment(Class<? extends Fragment> c) {
		// The tag is the class name, so each fragment class is created at most once and reused
		// afterwards through findFragmentByTag. Example: going from the first page to the centre
		// tab creates and adds CenterFragment, hides every other fragment the manager lists, and
		// shows CenterFragment.
		FragmentManager manager = getSupportFragmentManager();
		String tag = c.getName();
		FragmentTransaction transaction = manager.beginTransaction();
		// 查找已经创建好的fragment
		Fragment fragment = manager.findFragmentByTag(tag);

		// 没创建过则实例创建
		if (fragment == null) {
			try {
				// If newInstance throws, the exception is swallowed and nothing is added.
				fragment = c.newInstance();
				transaction.add(R.id.fragment_contentview, fragment, tag);
			} catch (Exception e) {
			}
		}
		// The null check covers the case where the manager returns no fragment list.
		List<Fragment> fragments = manager.getFragments();
		if (fragments != null) {
			for (Fragment fm : fragments) {
				// 不是当前需要显示的，全部隐藏了
				if (!fm.equals(fragment)) {
					transaction.hide(fm);
				}
			}
		}
		transaction.show(fragment);
		transaction.commit();
	}

	/**
	 * Without a user it only logs. Otherwise, if push is not yet bound, it starts push work using
	 * the "api_key" meta-data value. In both branches it then sends the current uid and channel id
	 * through saveDevice and registers the broadcast receiver.
	 */
	private void startPush() {
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user == null)
			log_i("未登录，无需启动推动服务");
		else {
			if (!PushUtils.hasBind(getApplicationContext())) {
				PushManager.startWork(getApplicationContext(),
						0,
						PushUtils.getMetaValue(this, "api_key"));
				String userid = PushUtils.getuid(getApplicationContext());
				String channelid = PushUtils
						.getChannelId(getApplicationContext());
				// 保存推送发来的数据
				saveDevice(userid, channelid);
			} else {
				String userid = PushUtils.getuid(getApplicationContext());
				String channelid = PushUtils
						.getChannelId(getApplicationContext());
				// 保存推送发来的数据
				saveDevice(userid, channelid);
			}
			registerPushReceiver();
		}

	}

	/** 注册接收百度推送服务的广播接受器 */
	private void registerPushReceiver() {
		// The null guard means each activity instance registers the receiver at most once.
		if (pushReceiver == null) {
			pushReceiver = new PushReceiver();
			IntentFilter mFilter = new IntentFilter(
					"com.welvatro.hxl.baidupush.userId");
			mFilter.addAction("com.welvatro.hxl.baidupush.msg");
			registerReceiver(pushReceiver, mFilter);
		}
	}

	/** 注销广播接受器 */
	private void unregisterPushReceiver() {
		// When startPush ran without a user, no receiver was registered and this does nothing.
		if (pushReceiver != null)
			unregisterReceiver(pushReceiver);
	}

	/**
	 * 接受注册推送消息的广播
	 *
	 */
	private class PushReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleEvent(intent);
		}

		/**
		 * A registration broadcast sends the new userId and channel_id to the server. A message
		 * broadcast triggers a recount, but only after chat has started.
		 */
		private void handleEvent(Intent intent) {
			String action = intent.getAction();
			// 推送接口注册广播
			if ("com.welvatro.hxl.baidupush.userId".equals(action)) {
				String userid = intent.getStringExtra("userId");
				String channelid = intent.getStringExtra("channel_id");
				saveDevice(userid, channelid);
			}
			// 推动消息广播
			else if ("com.welvatro.hxl.baidupush.msg".equals(action)) {
				if (isStart) {
					checkPoint();// 推送一条查一次
				}
			}
		}
	}

	/** 保存推送信息数据到服务器 */
	public void saveDevice(String deviceid, String channelId) {
		// getUser_2() is dereferenced directly, so this needs a logged-in user. The id, channel
		// and the literal "2" go to deviceSave.
		String token = hm_HxlApplication.getInstance().getUser_2().getToken();
		getNetWorker().deviceSave(token, deviceid, "2", channelId);
	}

	/** 获取定位信息 */
	private void getPosition() {
		// A cached fix is copied into lng and lat and uploaded. If the position is still 0,0, a
		// receiver for the package-name-plus-".location" broadcast is registered so a later fix
		// can fill it in.
		AMapLocation location = BaseLocation.getInstance().getaMapLocation();
		if (location != null) {
			lng = location.getLongitude();
			lat = location.getLatitude();
			savePosition();
		}
		if (lng == 0 && lat == 0) {
			// 尚未定位成功时，注册定位广播等待位置信息
			hm_HxlApplication application = hm_HxlApplication.getInstance();
			String action = application.getPackageName() + ".location";
			IntentFilter mFilter = new IntentFilter(action);
			loacationReceiver = new LoacationReceiver();
			registerReceiver(loacationReceiver, mFilter);
		}
	}

	/**
	 * On the matching action it copies the current fix from BaseLocation and uploads it. Any other
	 * action resets the position to 0,0, which makes the shake check fail.
	 */
	private class LoacationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			hm_HxlApplication application = hm_HxlApplication.getInstance();
			String realAction = application.getPackageName() + ".location";
			String action = intent.getAction();
			if (realAction.equals(action)) {
				lng = BaseLocation.getInstance().getaMapLocation()
						.getLongitude();
				lat = BaseLocation.getInstance().getaMapLocation()
						.getLatitude();
				savePosition();
			} else {
				lng = 0;
				lat = 0;
			}
		}
	}

	/** 保存经纬度到后台 */
	private void savePosition() {
		// The position is uploaded only for a logged-in user, with both coordinates sent as
		// strings through String.valueOf.
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null) {
			getNetWorker().positionSave(user.getToken(), String.valueOf(lng),
					String.valueOf(lat));
		}
	}

	public void startAnim() {
		// Each panel moves a quarter of its own height over 1000 ms. A second leg, offset by 1000
		// ms, moves it back the same amount, and the set adds the two, so the panel ends where it
		// started. Example: a panel 400 px tall goes up 100 px and then returns. The lower panel
		// does the same in the opposite direction.
		AnimationSet animup = new AnimationSet(true);
		// fromXType 　　　　动画起始点X坐标的伸缩模式
		// fromXValue 　　　　动画起始点X坐标的伸缩值
		// toXType 　　　　　　动画结束点X坐标的伸缩模式
		// toXValue 　　　　　 动画结束点X坐标的伸缩值
		// fromYType 　　　　　动画起始点Y坐标的伸缩模式 ABSOLUTE绝对坐标 默认0 RELATIVE_TO_SELF相对于自身坐标（相当于缩放）
		// fromYValue 　　　　 动画起始点Y坐标的伸缩值
		// toYType 　　　　　　动画结束点Y坐标的伸缩模式
		// toYValue 　　　　　 动画结束点Y坐标的伸缩值

		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.25f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.25f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.25f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -0.25f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}

	public void startVibrato() {
		// Creates a new MediaPlayer on every shake to play R.raw.awe once.
		MediaPlayer player = MediaPlayer.create(MainActivity.this,
				R.raw.awe);
		player.setLooping(false);// 不循环
		player.start();
		// The pattern alternates off and on times in milliseconds: wait 500, vibrate 200, wait
		// 500, vibrate 200. The -1 means the pattern is not repeated.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1); // 第一个｛｝里面是节奏数组，
	}

	/** 显示图标上提示点-有离线消息 */
	public void showNoticePoint() {
		notice_point.setVisibility(View.VISIBLE);
	}

	/** 隐藏图标上的提示点-无离线消息 */
	public void hideNoticePoint() {
		notice_point.setVisibility(View.GONE);
	}

	/** 异地登录提示 */
	private class OtherLoginListener implements ChatConnectionListener.OnOtherLoginListener {

		/**
		 * Handles the chat layer's notice that the account logged in elsewhere: cancelling logs
		 * the client out, and relogin closes every activity and opens LoginActivity.
		 */
		@Override
		public void onCancel() {
			//登出
			BaseUtil.clientLoginout(mContext);
		}

		@Override
		public void onRelogin() {
			XtomActivityManager.finishAll();
			Intent it = new Intent(mContext, LoginActivity.class);
			startActivity(it);
		}

	}
	/**
	 * 新消息监听
	 */
	private class NewMessageListener implements ChatReceiver.OnNewMessageListener {
		/**
		 * New chat messages cause no change here; the dot changes only through checkPoint.
		 */
		@Override
		public void notice(Message message) {
		}
	}
}
