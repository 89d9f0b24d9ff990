/*
 * Shows the signed-in user's published services, gated on the user's personal verification flag.
 * onCreate reads the flag: "0" or "1" shows an empty panel whose link leads to verification or a
 * toast, while any other value shows a spinner and requests the first page. The base activity's
 * network callbacks toggle the spinner and list, merge each returned page into the shared goods
 * list that the adapter draws, and step the page counter back when a load-more fails. The
 * refresh/load-more listener drives paging by resetting or incrementing page before each request.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.MyGoodsPersonListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 我的服务
 */
public class MyServiceActivity extends BaseActivity {
	// !-----相关控件声明-----!
	private LinearLayout layout_empty;
	private TextView left;// 标题左边控件
	private Button right; // 标题右边控件
	private TextView title;// 标题
	private TextView text_toverify;
	private XtomListView mListView;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	// !-----------相关变量声明-------------!
	private MyGoodsPersonListAdapter adapter;
	private int page = 0;
	private ArrayList<GoodsPersonListInfor> goods = new ArrayList<GoodsPersonListInfor>();
	private User user;
	private String person_flag;// 个人认证标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The view fields are used right after super.onCreate, so they must already be bound from
		// this layout by then.
		setContentView(R.layout.activity_myservice);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		person_flag = user.getPerson_checkflag();
		// Only "0" and "1" take the empty-panel path; any other value, null included, falls to the
		// else branch and loads the list.
		if ("0".equals(person_flag) || "1".equals(person_flag)) {
			layout_empty.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			text_toverify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is re-read from user at click time: "0" opens verification, and
					// anything else here only toasts.
					if ("0".equals(user.getPerson_checkflag())) {
						Intent it = new Intent(mContext,
								VerifyPersonInforActivity.class);
						startActivity(it);
					} else {
						XtomToastUtil.showShortToast(mContext, "您已经提交过申请，现在正在审核，请稍后...");
					}
				}
			});

		} else {
			layout_empty.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// page is still 0 here, so the success handler treats this first response as a
			// refresh.
			getServiceList();
		}
	}

	private void getServiceList() {
		// The page value goes out as the "page" parameter, which the callbacks read back to tell a
		// refresh ("0") from a load-more.
		getNetWorker().goodsPersonList(user.getToken(), "5", "0", "", "1", "0",
				"0", page);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only removal shows a blocking dialog; list loads use the spinner and the pull layout
		// instead.
		switch (information) {
		case REMOVE:
			showProgressDialog("正在删除...");
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_PERSON_LIST:
			// Reveals the list and hides the initial spinner once a list response has come back.
			layout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case REMOVE:
			cancelProgressDialog();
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
		switch (information) {
		case GOODS_PERSON_LIST:
			// This local shadows the field and holds the page the request was sent with, not the
			// current counter.
			String page = netTask.getParams().get("page"); // 0表示刷新
			HemaPageArrayResult<GoodsPersonListInfor> cResult = (HemaPageArrayResult<GoodsPersonListInfor>) baseResult;
			ArrayList<GoodsPersonListInfor> cashs = cResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(cashs);
				hm_HxlApplication application = hm_HxlApplication
						.getInstance();
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// For example, with a system page size of 10, a first page of 7 items turns
				// load-more off, while 10 items keeps it on.
				if (cashs.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty load-more page marks the end: paging stops and the user is told.
				if (cashs.size() > 0) {
					goods.addAll(cashs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case REMOVE:
			showTextDialog(baseResult.getMsg());
			// Removes the item the adapter holds in its good field, then redraws the list.
			goods.remove(adapter.good);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	/**
	 * The adapter is built once over goods; later calls only notify it, so updates depend on goods
	 * being changed in place and never reassigned.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new MyGoodsPersonListAdapter(mContext, goods);
			adapter.setEmptyString("抱歉，您暂时没有发布服务");
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，您暂时没有发布服务");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_PERSON_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// For example, load-more raised page to 3 and the request for "3" failed, so page
				// drops to 2 and the next load-more asks for 3 again. If a refresh has reset page
				// to 0 in the meantime, the values no longer match and page is left alone.
				if (String.valueOf(this.page).equals(page)) this.page--;
			}
			break;
		case REMOVE:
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
		case GOODS_PERSON_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Same rollback as for a server failure, so a lost load-more page can be requested
				// again.
				if (String.valueOf(this.page).equals(page)) this.page--;
			}
			break;
		case REMOVE:
			showTextDialog("删除服务失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		layout_empty = (LinearLayout) findViewById(R.id.linearlayout);
		text_toverify = (TextView) findViewById(R.id.textview_0);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("我的服务");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("发布");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "2" is the only flag that allows publishing; "1" means the application is
				// pending, and anything else means not verified.
				if ("2".equals(user.getPerson_checkflag())) {
					Intent it = new Intent(mContext,
							PublishPersonGoodsActivity.class);
					startActivity(it);
				} else if ("1".equals(user.getPerson_checkflag())) {
					XtomToastUtil.showShortToast(mContext, "您已经提交了申请，现在正在审核...");
				} else {
					XtomToastUtil.showShortToast(mContext, "抱歉，您尚未进行身份验证，请先验证");
				}
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Resetting to 0 makes the response replace goods instead of appending to it.
				page = 0;
				getServiceList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				// The counter moves up before the request; the failure handlers undo this step.
				page = page + 1;
				getServiceList();
			}
		});
	}
}
