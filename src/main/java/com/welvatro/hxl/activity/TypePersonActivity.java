/*
 * Shows a refreshable, paged list of goods from people for one category, whose type, id and name
 * arrive as intent extras, with a bottom bar for calling service. On create it reads the saved
 * coordinates and the logged-in user's token, then requests the type list. Success or failure of
 * that request both go on to request goods, so goods always follow types. A goods response with
 * page "0" replaces the list, and any other page is appended. freshData gives the shared types and
 * goods lists to one adapter. Pull-to-refresh resets the page and restarts the chain, while
 * load-more moves the page forward and steps it back if that request fails.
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
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.TypePersonAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 按人找货物页面
 *
 */
public class TypePersonActivity extends BaseActivity{
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private TextView left, title;
	private Button right;
	private XtomListView mListView;
	private LinearLayout layout_bottom,layout_callservice;
	/**
	 * Index of the goods page to request. 0 means a fresh load, load-more raises it before its
	 * request, and the failure handlers lower it again.
	 */
	private int page = 0;
	private TypePersonAdapter adapter;

	/**
	 * These lists go to the adapter by reference once, so they are cleared and refilled in place
	 * rather than replaced, and the adapter sees each change.
	 */
	private ArrayList<TypeInfor> types = new ArrayList<TypeInfor>();
	private ArrayList<GoodsPersonListInfor> goods = new ArrayList<GoodsPersonListInfor>();
	/**
	 * Only token starts with a value, "0", which is sent when no user is logged in. The other
	 * strings stay null until onCreate or getExras sets them.
	 */
	private String tplid,tpltype,typeName,lat,lng,token = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_typeperson);
		super.onCreate(savedInstanceState);
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user != null){
			token = user.getToken();
		}

		// Only the type list is requested here. Goods are requested from its success or failure
		// callback.
		getTypeList();
	}
	
	private void getTypeList(){
		getNetWorker().typeList(tpltype, tplid);
	}
	private void getGoodList(){
		// The current page goes out as the last argument, and the callbacks read it back from the
		// task's "page" parameter.
		getNetWorker().goodsPersonList(token,"4","0","","0","0","0",page);
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			break;
		case GOODS_PERSON_LIST:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			break;
		case GOODS_PERSON_LIST:
			// Runs after every goods response, success or failure, so the list and bottom bar are
			// revealed and the spinner hidden once the first answer arrives.
			layout.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			types.clear();
			types.addAll(tResult.getObjects());

			// Goods are requested only after the types are stored, so the adapter has both.
			getGoodList();
			break;
		case GOODS_PERSON_LIST:
			// This local shadows the page field and holds the page of this response as a string.
			String page = netTask.getParams().get("page");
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
				// load-more off and a page of 10 turns it on. If nothing more exists, the next
				// load-more returns empty, turns it off and shows the end-of-list toast.
				if (cashs.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}

			} else {
				layout.loadmoreSuccess();
				if (cashs.size() > 0) {
					goods.addAll(cashs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}

			freshData();
			break;
		}
	}
	private void freshData(){
		// The adapter is built once with the shared lists and coordinates, and later updates only
		// notify it.
		if(adapter == null){
			adapter = new TypePersonAdapter(mContext, types, goods,lng,lat);
			adapter.setEmptyString("抱歉, 目前尚未有此类数据");
			mListView.setAdapter(adapter);
		}
		else{
			adapter.setEmptyString("抱歉, 目前尚未有此类数据");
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
			// A failed refresh still calls freshData, so the list shows whatever it holds or the
			// empty message.
			if ("0".equals(page)) {
				layout.refreshFailed();
				freshData();
			} else {
				layout.loadmoreFailed();
				// Stepping the page back makes the next load-more ask for the same page again.
				this.page--;
			}
			break;
		case TYPE_LIST:
			// A failed type request still goes on to request goods, so the screen does not stay on
			// the spinner.
			showTextDialog(baseResult.getMsg());
			getGoodList();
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
				this.page--;
			}
			break;
		case TYPE_LIST:
			showTextDialog("获取数据失败");
			getGoodList();
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView)findViewById(R.id.title_btn_left);
		right = (Button)findViewById(R.id.title_btn_right);
		title = (TextView)findViewById(R.id.title_text);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView)findViewById(R.id.listview);
		layout_bottom = (LinearLayout)findViewById(R.id.linearlayout);
		layout_callservice = (LinearLayout)findViewById(R.id.layout);
	}

	@Override
	protected void getExras() {
		tpltype = mIntent.getStringExtra("type");
		tplid = mIntent.getStringExtra("typeId");
		typeName = mIntent.getStringExtra("typeName");
	}

	@Override
	protected void setListener() {
		// The title comes from the typeName extra read in getExras.
		title.setText(typeName);
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
				// Refresh starts again from the type list, which then chains to page 0 of goods.
				page = 0;
				getTypeList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
				page++;
				getGoodList();
			}
		});
		layout_callservice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				User user = hm_HxlApplication.getInstance()
						.getUser_2();
				if(user == null){
					ToLogin.showLogin(mContext);
				}else{
					// "0" shows the verification dialog and "1" a toast about pending review. Any
					// other value, null included, opens the call-service screen with the current
					// type and id.
					String personCheckflag = user.getPerson_checkflag();
					if ("0".equals(personCheckflag)) {
						showVerifyDialog();
					} else if ("1".equals(personCheckflag)) {
						XtomToastUtil.showShortToast(mContext, "您的身份正在审核，请耐心等待...");
					} else {
						Intent it = new Intent(mContext, PersonCallServiceActivity.class);
						it.putExtra("keytype", tpltype);
						it.putExtra("keyid", tplid);
						startActivity(it);
					}
					
				}
			}
		});
	}
	
	private HemaButtonDialog dialog;
	private void showVerifyDialog() {
		// The dialog is built on first use and reused after that.
		if (dialog == null) {
			dialog = new HemaButtonDialog(mContext);
			dialog.setText("对不起您还没有呼叫权限\n请先进行身份验证");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("去验证");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(
					R.color.hong));
			dialog.setButtonListener(new ButtonListener());
		}
		dialog.show();

	}

	private class ButtonListener implements
			HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// The dialog is cancelled before the verification screen opens, so it is not left
			// showing on return.
			dialog.cancel();
			Intent it = new Intent(mContext,VerifyPersonInforActivity.class);
			startActivity(it);
		}

	}
}
