/*
 * Shows a shop's goods list with a cart summary bar and a popup for a single product's details. On
 * create it resets the stored cart count and money to "0", reads the location and the user's
 * token, then requests the shop. The shop callback fills the header and fee text, refreshes the
 * cart bar and only then requests the goods list, whose results are appended to goods and bound
 * through FoodShopListAdapter. A product detail request leads to showPop, which inflates the popup
 * and fills it from good and images. Cart state is shared among the list adapter's good_sel and
 * selected, the application's selected goods, and the "food_num" and "money" preferences that
 * setGoodCount reads to update the bar.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.FoodAdapter;
import com.welvatro.hxl.adapter.FoodShopListAdapter;
import com.welvatro.hxl.adapter.FoodViewPagerAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.ImageContentInfor;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.AutoChangeViewPager;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class FoodGoodsDetailInforActivity extends BaseActivity{
	private TextView left;
	private TextView title;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	
	private RelativeLayout relativeLayout;
	private TextView text_goodcount,
		text_sendfee,text_ok;
	private TextView text_totalprice;
	private ImageView image_container;
	private ListView foodListView;
	private FoodAdapter foodAdapter;
	private LinearLayout foodPopMenu;
	private String flag;//查看商家信息 
	private ShopDetailInfor infor ;
	private FoodShopListAdapter adapter;
	/**
	 * Accumulates every page of goods list results; GOODS_LIST successes append to it and nothing
	 * clears it, and the list adapter is built over this same list.
	 */
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	private ArrayList<ImageContentInfor> images = new ArrayList<ImageContentInfor>();
	/**
	 * Page index sent with the goods list request; nothing here changes it, so it stays 0.
	 */
	private int page = 0;
	/**
	 * Shop id from the intent, used for both the shop request and the goods list request, and
	 * passed on when opening the shop detail screen.
	 */
	private String id;
	private String tpltype;
	private String tplid;
	private String lng;
	private String lat;
	private PopupWindow mWindow;
	private FoodViewPagerAdapter adapter_img;
	private ViewGroup mViewGroup;
	private AutoChangeViewPager pager;
	private TextView text_jianjie,good_title,text_good_desc,
			text_old,text_price;
	private ImageView bt_close;
	private RelativeLayout view;

	private GoodsInfor good;
	/**
	 * Tracks whether the selected-goods panel is open, so the cart icon can toggle it.
	 */
	private boolean isShow = false;
	private User user;
	/**
	 * Sent as "0" in every request when no user is stored; otherwise onCreate replaces it with the
	 * user's token.
	 */
	private String token = "0";// 令牌
	private String district;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_fooddetailinfor);
		super.onCreate(savedInstanceState);
		// Joins city and district unless they are equal: city "X" and district "Y" give "XY",
		// while a district equal to its city is used alone. The result filters the goods list.
		district = getDistrictName();
		String city = getCityName();
		if(!district.equals(city)){
			district = city + district;
		}
		// Resets the shared cart totals so setGoodCount starts this screen from a zero count and
		// zero money.
		XtomSharedPreferencesUtil.save(mContext, "money", "0");
		XtomSharedPreferencesUtil.save(mContext, "food_num", "0");
		text_goodcount.setText("0");
		text_totalprice.setText("0元");
		user = hm_HxlApplication.getInstance().getUser_2();
		if(user != null){
			token = user.getToken();
		}
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		// Only the shop is requested here; the goods list waits for the shop response, because the
		// list adapter and the price calculation both read infor.
		getshopdetail();
	}
	private void getshopdetail() {
		getNetWorker().shopGet(token, id);
	}
	private void getBlogList() {
		// Apart from the fixed arguments, the goods list is filtered by shop id, template type and
		// id, district and location, for the current page.
		getNetWorker().goodsList(token, "5", id, "", tpltype, tplid, "1", "0", district, "0", lng, lat, page);
	}
	public void getGooddetail(String id){
		getNetWorker().goodsGet(token, id);
	}
	
	private void showPop(GoodsInfor good) {
		// Dismisses any earlier popup so only one is visible; a fresh window and layout are built
		// on every call.
		if(mWindow != null){
			mWindow.dismiss();
		}
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// The background drawable together with focusability lets the popup be dismissed by
		// touching outside it.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		mWindow.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup = (ViewGroup)LayoutInflater.from(mContext)
				.inflate(R.layout.popup_food, null);
		// findview must run after mViewGroup is inflated and setData after findview, because both
		// work on the popup's own views, not the activity's.
		findview();
		mWindow.setContentView(mViewGroup);
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
		setData();
		
	}
	private void findview() {
		pager = (AutoChangeViewPager) mViewGroup.findViewById(R.id.viewpager);
		good_title = (TextView) mViewGroup.findViewById(R.id.textview_0);
		bt_close = (ImageView) mViewGroup.findViewById(R.id.image);
		view = (RelativeLayout) mViewGroup.findViewById(R.id.layout);
		text_jianjie = (TextView) mViewGroup.findViewById(R.id.textview_1);
		text_good_desc = (TextView) mViewGroup.findViewById(R.id.textview_3);
		text_old = (TextView) mViewGroup.findViewById(R.id.textview_4);
		text_price = (TextView)mViewGroup.findViewById(R.id.textview_5);
		
	}
	private void setData() {
		good_title.setText(good.getName());
		bt_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});
		//图片
		if(images == null || images.size() == 0){
			pager.stopNext();
		}
		adapter_img = new FoodViewPagerAdapter(mContext, images,
				view);
		pager.setAdapter(adapter_img);
		// The listener keeps the adapter's radio-button indicator in step with the visible page.
		pager.setOnPageChangeListener(new PageChangeListener(adapter_img));
		//描述
		text_jianjie.setVisibility(View.GONE);
		text_good_desc.setText(good.getContent());
		text_old.setText(good.getOldprice() +"元");
		text_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线;
		
		text_price.setText(good.getPrice());
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_GET:
			showProgressDialog("正在获取...");
			break;

			
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case GOODS_LIST:
			// Once the goods request has completed, the list area and cart bar are revealed and
			// the spinner is hidden.
			layout.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case GOODS_GET:
			cancelProgressDialog();
			
			break;
		
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation)netTask.getHttpInformation();
		switch(information){
			
		case GOODS_LIST:
			// Each page's objects are appended, then freshdata binds or refreshes the adapter.
			HemaPageArrayResult<GoodsListInfor> gResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> infors = gResult.getObjects();
			goods.addAll(infors);
			freshdata();
			break;
		case GOODS_GET:
			HemaArrayResult<GoodsInfor> iResult = (HemaArrayResult<GoodsInfor>) baseResult;
			// Only the first object is used; images is replaced by its image items before setData
			// reads it.
			good = iResult.getObjects().get(0);
			images = good.getImgItems();
			showPop(good);
			break;
		case SHOP_GET:
			HemaArrayResult<ShopDetailInfor> sResult = (HemaArrayResult<ShopDetailInfor>) baseResult;
			infor = sResult.getObjects().get(0);
			// infor must be assigned before setGoodCount and freshdata, which both read it.
			saveShopInfor(infor);
			title.setText(infor.getName());
			text_sendfee.setText("配送费"
					+ infor.getTransmoney() + "元,满" + infor.getMintransmoney()
					+ "元免运费");
			// Type 3 matches none of the list-editing branches, so this call only stores the
			// selection back and refreshes the count and total from preferences; it runs before
			// the list adapter exists.
			setGoodCount(3);
			getBlogList();
			break;
		default:
			break;
		}
	}
	private void freshdata() {
		// The adapter is created once, with the shop info, over the shared goods list; later calls
		// only notify it, because the list is changed in place.
		if(adapter == null){
			adapter = new FoodShopListAdapter(mContext,infor, goods);
			adapter.setEmptyString("抱歉, 该商家尚没有商品");
			mListView.setAdapter(adapter);
		}else{
			adapter.setEmptyString("抱歉, 该商家尚没有商品");
			adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation)netTask.getHttpInformation();
		switch(information){
		case IMG_LIST:
			cancelProgressDialog();
			showTextDialog("获取数据失败");
			break;
			
		case GOODS_LIST:
			// The page value is read from the request's parameters, not from the field. A missing
			// or "0" page means the first load failed, so the refresh is marked failed and
			// freshdata still binds the adapter to show its empty text; later pages report a
			// load-more failure instead.
			String page = netTask.getParams().get("page");
			if(isNull(page)||"0".equals(page)){
				layout.refreshFailed();
				freshdata();
			}else{
				layout.loadmoreFailed();
			}
			break;
		default:break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView)findViewById(R.id.title_btn_left);
		title = (TextView)findViewById(R.id.title_text);
		layout = (RefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		mListView = (XtomListView)findViewById(R.id.listview);
		relativeLayout = (RelativeLayout)findViewById(R.id.layout);
		text_goodcount = (TextView)findViewById(R.id.textview_0);
		image_container = (ImageView)findViewById(R.id.imageview_1);
		text_sendfee = (TextView)findViewById(R.id.textview_1);
		text_totalprice = (TextView)findViewById(R.id.textview_2);
		text_ok = (TextView)findViewById(R.id.textview_3);
		foodPopMenu = (LinearLayout)findViewById(R.id.layout_0);
		foodListView = (ListView)findViewById(R.id.listview1);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
		flag = mIntent.getStringExtra("flag");
	}
	
	/**
	 * Applies a change from the list adapter to the application's selected goods, by type. Type 0
	 * adds good_sel. Type 1 removes good_sel when its count is zero, or else replaces equal
	 * entries. Type 2 replaces equal entries. Type 4 removes the panel's chosen entry from both
	 * lists and refreshes both adapters. Any other type changes nothing. The selection is then
	 * stored back, and the count and total are read from the "food_num" and "money" preferences,
	 * with empty values read as "0".
	 */
	public void setGoodCount(int type){
		//获取已经选择的商品
		ArrayList<GoodsListInfor> goods = hm_HxlApplication.getInstance().getSelected_goods();
		if (goods == null) {
			goods = new ArrayList<GoodsListInfor>();
		}
		if(type == 0){
			goods.add(adapter.good_sel);
		}else if(type == 1){
			if(adapter.good_sel.getCount() == 0){
				goods.remove(adapter.good_sel);
			}else{
				for(int i = 0;i<goods.size();i++){
					if(goods.get(i).equals(adapter.good_sel)){
						goods.set(i, adapter.good_sel);
					}
				}
			}
		}else if(type == 2){
			for(int i = 0;i<goods.size();i++){
				if(goods.get(i).equals(adapter.good_sel)){
					goods.set(i, adapter.good_sel);
				}
			}
		}else if(type == 4){
			if(foodAdapter != null){
				goods.remove(foodAdapter.operateInfor);
				foodAdapter.setfenleis(goods);
				foodAdapter.notifyDataSetChanged();
				adapter.selected.remove(foodAdapter.operateInfor);
				if(adapter.contentholder == null){
					log_i(" -----------contentHolder is null-------------");
				}
				adapter.setVisibable(adapter.contentholder);
				adapter.notifyDataSetChanged();
			}
		}
		hm_HxlApplication.getInstance().setSelected_goods(goods);
		String count = XtomSharedPreferencesUtil.get(mContext, "food_num");
		if(isNull(count)){
			count = "0";
		}
		text_goodcount.setText(count);
		// A count of zero hides the selected-goods panel; a non-zero count leaves the panel's
		// visibility unchanged.
		if(isNull(count)||"0".equals(count)){
			foodPopMenu.setVisibility(View.GONE);
		}
		String money = XtomSharedPreferencesUtil.get(mContext, "money");
		if(isNull(money)){
			money = "0";
		}
		double value = 0;
		String mintransmoney = infor.getMintransmoney();
		String transmoney = infor.getTransmoney();
		double v1 = Double.parseDouble(money);
		if(isNull(mintransmoney)){
			mintransmoney = "0";
		}
		double v2 = Double.parseDouble(mintransmoney);
		if(isNull(transmoney)){
			transmoney = "0";
		}
		double v3 = Double.parseDouble(transmoney);
		// The delivery fee is added only below the free-delivery minimum. Money 20, minimum 30 and
		// fee 5 give 25.0元, while money 30 gives 30.0元. The values are doubles, so the text keeps
		// a decimal.
		if(v1 < v2){
			value = v1 + v3;
		}else{
			value = v1;
		}
		text_totalprice.setText(value + "元");
	}

	@Override
	protected void setListener() {
		title.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With flag "1" tapping the title closes this screen; otherwise it opens the shop
				// detail screen with flag "1".
				if("1".equals(flag)){
					finish();
				}else{
					Intent it = new Intent(mContext,FoodShopDetailInforActivity.class);
					it.putExtra("id", id);
					it.putExtra("flag", "1");
					startActivity(it);
				}
			}
		});
		left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Refresh and load-more are both off, so the goods list is loaded once with page 0.
		layout.setRefreshable(false);
		layout.setLoadmoreable(false);
		
		text_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The count comes from the displayed text, which setGoodCount fills from
				// preferences. A login is required before anything else; before the order screen
				// opens, the application's selected goods are replaced by adapter.selected.
				String count = text_goodcount.getText().toString();
				if(isNull(count)){
					count = "0";
				}
				if(user == null){
					ToLogin.showLogin(mContext);
				}else if(Integer.parseInt(count) == 0){
					XtomToastUtil.showShortToast(mContext, "抱歉,您尚未选中任何商品");
				}else{
					Intent it = new Intent(mContext, FoodOrderActivity.class);
					it.putExtra("shop_infor", infor);
					hm_HxlApplication.getInstance().setSelected_goods(adapter.selected);
					startActivity(it);
				}
			}
		});
		
		image_container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart icon toggles the panel; it opens only when the list adapter exists and
				// has at least one selected item.
				if(isShow){
					isShow = false;
					foodPopMenu.setVisibility(View.GONE);
				}else{
					if(adapter == null){
						XtomToastUtil.showShortToast(mContext, "抱歉,您尚未选中任何商品");
					}else{
						if( adapter.selected.size() == 0){
							XtomToastUtil.showShortToast(mContext, "抱歉,您尚未选中任何商品");
						}else{
							isShow = true;
							foodPopMenu.setVisibility(View.VISIBLE);
							showSelectedGood();
						}
					}
				}
			}
		});
	}
	private void showSelectedGood() {
		// The panel adapter is created once over adapter.selected; later calls hand it that list
		// again before notifying.
		if(foodAdapter == null){
			foodAdapter = new FoodAdapter(mContext, adapter.selected);
			foodAdapter.setEmptyString("抱歉,您尚未选中任何商品");
			foodListView.setAdapter(foodAdapter);
		}else{
			foodAdapter.setfenleis(adapter.selected);
			foodAdapter.setEmptyString("抱歉,您尚未选中任何商品");
			foodAdapter.notifyDataSetChanged();
		}
		// Tapping the panel itself closes it and clears isShow, so the next cart tap opens it
		// again.
		foodPopMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				foodPopMenu.setVisibility(View.GONE);
				isShow = false;
			}
		});
	}

	/**
	 * Checks the indicator radio button whose index matches the selected page; a missing adapter,
	 * indicator or button is skipped.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		FoodViewPagerAdapter mAdapter;

		public PageChangeListener(FoodViewPagerAdapter adapter) {
			this.mAdapter = adapter;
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
					RadioButton rbt = (RadioButton) indicator.getChildAt(arg0);
					if (rbt != null) {
						rbt.setChecked(true);
					}
				}
			}
		}

	}
}
