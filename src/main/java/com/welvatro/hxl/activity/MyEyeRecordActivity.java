/*
 * Shows the user's locally stored browsing history of goods and of shops in two tabs, and lets
 * them wipe the history of the visible tab. Goods history is read from its database helper in
 * init, straight after onCreate. Shop history is read only the first time the shop tab is opened.
 * The flag field is shared by the tab clicks, which set it, and by the clear button, the dialog
 * text and ButtonListener, which all branch on it to choose which list, adapter and helper to act
 * on. Clearing calls the helper's clear, empties the same list instance that was given to the
 * adapter, and then refreshes the list.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.GoodsVisitAdapter;
import com.welvatro.hxl.adapter.ShopVisitListAdapter;
import com.welvatro.hxl.db.VisitGoodDBHelper;
import com.welvatro.hxl.db.VisitShopDBHelper;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.ShopDetailInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class MyEyeRecordActivity extends BaseActivity{
	/******* 从各组件中获取******/
	/** 返回 */
	private TextView left;
	/** 清除 */
	private Button right;
	/** 标题 */
	private TextView title;
	/** 商品 */
	private TextView text_goods;
	/** 商品的小箭头 */
	private ImageView image_goods;
	/** 商品list的容器 */
	private RefreshLoadmoreLayout layout_goods;
	/** 商品清单用的xtomlistview */
	private XtomListView listView_good;
	/** 商家 */
	private TextView text_shop;
	/** 商家的小箭头 */
	private ImageView image_shop;
	/** 商家list的容器 */
	private RefreshLoadmoreLayout layout_shop;
	/** 商家清单用的xtomlistview */
	private XtomListView listView_shop;
	/** 进度条 */
	private ProgressBar progressBar;

	/******* click事件******/
	private HemaButtonDialog mDialog;

	/******* 其它变量或类******/
	/** goods清单用的adapter */
	private GoodsVisitAdapter adapter_goods;
	/** 清单的array */
	private ArrayList<GoodsInfor> goods=new ArrayList<GoodsInfor>();
	/** 商家 */
	private ArrayList<ShopDetailInfor> shops=new ArrayList<ShopDetailInfor>();
	/** shop清单用的adapter */
	private ShopVisitListAdapter adapter_shops;
	/** 起一个op的dbhelper */
	private VisitGoodDBHelper helper;
	/** 起一个op的dbhelper */
	private VisitShopDBHelper helper_shop;
	/** 当前选中的标签：1商品，2商家 */
	private int flag=1;
	/** 是不是第一次 */
	private boolean isFirst=true;

	/**
	 * Network callbacks are left empty because this screen only reads local database data and
	 * starts no network task.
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
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	/**
	 * The goods views use the unsuffixed ids and the shop views use the ids ending in 1; the tab
	 * clicks and init depend on this pairing.
	 */
	@Override
	protected void findView() {
		left=(TextView) findViewById(R.id.title_btn_left);
		right=(Button) findViewById(R.id.title_btn_right);
		title=(TextView) findViewById(R.id.title_text);

		text_goods=(TextView) findViewById(R.id.layout_0);
		image_goods=(ImageView) findViewById(R.id.imageview_0);
		layout_goods=(RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView_good=(XtomListView) findViewById(R.id.listview);

		text_shop=(TextView) findViewById(R.id.layout_1);
		image_shop=(ImageView) findViewById(R.id.imageview_1);
		layout_shop=(RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout1);
		listView_shop=(XtomListView) findViewById(R.id.listview1);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and init runs last because it uses view fields
		// that must already be assigned.
		setContentView(R.layout.activity_eyerecord);
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * This replaces the initial empty goods list with the result of select, so the adapter and
	 * later clears use that returned list.
	 */
	private void init(){
		helper=VisitGoodDBHelper.get(mContext);
		goods=helper.select();
		adapter_goods=new GoodsVisitAdapter(mContext,goods);
		adapter_goods.setEmptyString("抱歉，您尚未浏览任何商品");
		listView_good.setAdapter(adapter_goods);
		// Only the goods tab is shown at start, which matches the initial flag value of 1.
		progressBar.setVisibility(View.GONE);
		layout_goods.setVisibility(View.VISIBLE);
		layout_shop.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		title.setText("浏览记录");
		right.setText("清空");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty check keeps the confirmation dialog from opening when there is nothing
				// to clear; a null or size-0 list shows a toast instead.
				if(flag==1){
					if(goods==null||goods.size()==0){					
						XtomToastUtil.showShortToast(mContext, "您尚未收藏任何商品");
						return;
					}
				}else{
					if(shops==null||shops.size()==0){					
						XtomToastUtil.showShortToast(mContext, "您尚未收藏任何商家");
						return;
					}
				}
				showClearDialog();
			}
		});
		text_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag=1;
				text_goods.setTextColor(mContext.getResources().getColor(R.color.hong));
				image_goods.setVisibility(View.VISIBLE);
				layout_goods.setVisibility(View.VISIBLE);
				layout_shop.setVisibility(View.GONE);

				text_shop.setTextColor(mContext.getResources().getColor(R.color.word_black));
				image_shop.setVisibility(View.INVISIBLE);
				layout_goods.setVisibility(View.VISIBLE);
				layout_shop.setVisibility(View.GONE);
			}
		});
		// Neither list supports pull-to-refresh or load-more, since the whole history is read in
		// one go.
		layout_goods.setLoadmoreable(false);
		layout_goods.setRefreshable(false);
		text_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag=2;
				text_goods.setTextColor(mContext.getResources().getColor(R.color.word_black));
				image_goods.setVisibility(View.INVISIBLE);
				layout_goods.setVisibility(View.GONE);
				layout_shop.setVisibility(View.VISIBLE);

				text_shop.setTextColor(mContext.getResources().getColor(R.color.hong));
				image_shop.setVisibility(View.VISIBLE);
				layout_shop.setVisibility(View.VISIBLE);
				layout_goods.setVisibility(View.GONE);
				// isFirst makes the shop history load only once; later visits to this tab reuse
				// the same list and adapter. The progress bar is shown and hidden within this same
				// click, around the synchronous select.
				if(isFirst){
					isFirst=false;
					progressBar.setVisibility(View.VISIBLE);
					helper_shop=VisitShopDBHelper.get(mContext);
					shops=helper_shop.select();
					adapter_shops=new ShopVisitListAdapter(mContext,shops);
					adapter_shops.setEmptyString("抱歉，您尚未浏览任何商家");
					listView_shop.setAdapter(adapter_shops);
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		layout_shop.setLoadmoreable(false);
		layout_shop.setRefreshable(false);
	}
	
	/** 显示是否清空的dialog*/
	private void showClearDialog(){
		// The dialog is built once and reused, but its message is reset on every call so that it
		// names the tab currently selected.
		if(mDialog==null){
			mDialog=new HemaButtonDialog(mContext);
			mDialog.setLeftButtonText("取消");
			mDialog.setRightButtonText("清空");
			mDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.word_black));
			mDialog.setButtonListener(new ButtonListener());
		}
		if(flag==1){
			mDialog.setText("是否清空商品的浏览记录?");
		}else{				
			mDialog.setText("是否清空商家的浏览记录?");
		}
		mDialog.show();
	}
	
	/** 内部类处理dialog*/
	private class ButtonListener implements HemaButtonDialog.OnButtonListener{

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// The shop branch can only run after the shop tab has been clicked, because that click
			// is the only place flag becomes 2, and the same click assigns helper_shop and
			// adapter_shops. The goods branch uses objects assigned in init.
			if(flag==1){
				helper.clear();
				goods.clear();
				adapter_goods.notifyDataSetChanged();
			}else{
				helper_shop.clear();
				shops.clear();
				adapter_shops.notifyDataSetChanged();
			}
		}
		
	}
	
}
