/*
 * Builds a home screen as a single list. The list shows top ads, two module groups and goods for
 * the saved city and district, and a button opens a district popup. Loading is a fixed chain of
 * requests, each started from the previous one's callback: ads, then modules with keytype 1, then
 * modules with keytype 2, then goods. freshData then fills the shared adapter. The district button
 * only reacts after that data has arrived or the goods request has failed. A new district or city
 * restarts the chain.
 */
package com.welvatro.hxl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseFragment;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.CityActivity;
import com.welvatro.hxl.activity.CodeCaptureActivity;
import com.welvatro.hxl.activity.MapSearchActivity;
import com.welvatro.hxl.activity.SearchActivity;
import com.welvatro.hxl.adapter.FirstPageAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.AddListInfor;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.CityPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class FirstPageFragment extends BaseFragment {
	private User user;
	private CityPopupMenu districtpop;
	/**
	 * Null means the districts of the current city are not loaded yet; the city click fetches them
	 * on demand.
	 */
	private ArrayList<DistrictInfor> districts = null;
	private String city_name, district_name,city_id;
	/**
	 * False until freshData's delayed runnable or a goods failure sets it, so the popup cannot
	 * open while the first load is running.
	 */
	private boolean isClickable = false;
	private Button left;
	private ImageButton title_map;
	private TextView title_search;
	private ImageButton title_code;
	private ArrayList<AddListInfor> tops = new ArrayList<AddListInfor>();
	private ArrayList<ModuleInfor> types_middle = new ArrayList<ModuleInfor>();
	private ArrayList<ModuleInfor> types_bottom = new ArrayList<ModuleInfor>();
	public int typepage = 0;
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	private FirstPageAdapter adapter;
	private RefreshLoadmoreLayout layout;
	private int page = 0;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private String lng,lat;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_firstpage);
		super.onCreate(savedInstanceState);
		// lng and lat are read once here and sent with every goods request.
		user = hm_HxlApplication.getInstance().getUser_2();
		lng = XtomSharedPreferencesUtil.get(getActivity(), "lng");
		lat = XtomSharedPreferencesUtil.get(getActivity(), "lat");
		// resetCity writes to left, layout and progressBar, so those views must already be bound
		// when it runs.
		resetCity();
	}

	/**
	 * 重置行政区域
	 */
	private void resetCity() {
		// Clearing districts and the popup forces the next city click to build a new popup and
		// fetch districts for the new city_id.
		districts = null;
		districtpop = null;
		city_name = getCityName();
		city_id = getCityId();
		district_name = getDistrictName();
		String value = null;
		// When "全城" was chosen, district_name equals city_name, so the name is shown once instead
		// of twice.
		if(city_name.equals(district_name)){
			value = district_name;
		}else{
			value = city_name + district_name;
		}
		// A label longer than five characters keeps its first four plus "..."; for example,
		// "ABCDEF" becomes "ABCD...".
		if (value.length() > 5) {
			left.setText(value.substring(0, 4) + "...");
		} else {
			left.setText(value);
		}
		resetDistrict();
	}

	/**
	 * 重置二级行政区域
	 */
	private void resetDistrict() {
		// The list stays hidden behind the progress bar until callAfterDataBack handles a module
		// response.
		layout.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		tops.clear();
		getTopAd();
	}

	/**
	 * 得到顶部广告列表
	 */
	private void getTopAd() {
		// Starts the request chain; the AD_LIST callbacks continue it with typeList("1") whether
		// the server reports success or failure.
		getNetWorker().adList("2", "0");
	}

	/**
	 * 模块列表
	 */
	private void typeList(String keytype) {
		getNetWorker().moduleList(keytype, "0");
	}

	/**
	 * 商品列表
	 */
	private void getgoodList() {
		String token =null;
		// Without a logged-in user, the token "0" is sent.
		if(user == null){
			token="0";
		}else{
			token = user.getToken();
		}
		
		// The district parameter is the saved district name that resetCity or the item click last
		// set, not the possibly shortened button label.
		String district = district_name;
		getNetWorker().goodsList(token, "4", "0", "无", "0", "0", "5", "0",
				district, "0", lng, lat, page);
	}

	private OnClickListener cityclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isClickable) {
				// The popup is reused across clicks until resetCity discards it.
				if (districtpop == null) {
					districtpop = new CityPopupMenu(getActivity());
				}
				districtpop.setgridviewclick(districtclicklistener);
				districtpop.setnowlisner(nowcityclicklistener);
				districtpop.showAsDropDown(v, city_name);
				// Districts are requested only once per city; the success callback hands them to
				// this popup.
				if (districts == null) {
					districtList();
				}
			}
		}
	};
	
	/**
	 * 改变城市
	 */
	private OnClickListener nowcityclicklistener=new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent it = new Intent(getActivity(), CityActivity.class);
			// Request code 1 is matched in onActivityResult, which reloads everything for the
			// chosen city.
			startActivityForResult(it, 1);
			districtpop.dimiss();
		}
	};
	
	/**
	 * 获取二级行政区域
	 */
	private void districtList() {
		getNetWorker().districtList(city_id);
	}

	private OnItemClickListener districtclicklistener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes districts directly, so index 0 is the "全城" entry inserted by
			// the success callback.
			DistrictInfor sel_dis = districts.get(position);
			String selid = sel_dis.getId();
			if ("0".equals(selid)) {
				district_name = city_name;
				left.setText(district_name);
				saveDistrictName(district_name);//保存地区
			} else {
				district_name = sel_dis.getName();
				left.setText(city_name + district_name);
				saveDistrictName(district_name);//保存地区
			}
			districtpop.dimiss();
			resetDistrict();
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is Activity.RESULT_OK; cancelled picks change nothing.
		if (resultCode != -1) {
			return;
		}
		switch (requestCode) {
		case 1:
			resetCity();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onResume() {
		if(adapter != null){
			// Pushes the current ad list and the typepage position back into the adapter when the
			// page comes back into view.
			adapter.setAdds(tops);
			adapter.setPosition(typepage);
		}
		super.onResume();
	}
	@Override
	public void onDestroy() {
		if(adapter != null){
			// Stops the adapter's automatic pager advance so it does not run after the fragment is
			// gone.
			adapter.stopPagerNext();
		}
		super.onDestroy();
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		// Both module responses end here, so the list becomes visible after the first module
		// reply, before goods arrive.
		case MODULE_LIST:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
			districts = dResult.getObjects();
			// The "全城" entry with id "0" is added only when the server returned at least one
			// district.
			if (districts != null && districts.size() > 0) {
				DistrictInfor alldis = new DistrictInfor("0", "全城", city_id,
						null, null, null, null, null);
				districts.add(0, alldis);
			}
			districtpop.setdistricts(districts);
			break;
		case GOODS_LIST:
			String page = netTask.getParams().get("page");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> banks = nResult.getObjects();
			// The page parameter comes back as a string; "0" means a refresh that replaces the
			// goods list.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(banks);
				hm_HxlApplication application = hm_HxlApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// Load-more stays enabled only after a full page; for example, with a system page
				// size of 20, a reply of 12 turns it off.
				if (banks.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (banks.size() > 0) {
					goods.addAll(banks);
				} else {
					// An empty later page marks the end of the data.
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}
			freshData();
			break;
		case MODULE_LIST:
			String type = netTask.getParams().get("keytype");
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<ModuleInfor> tResult = (HemaPageArrayResult<ModuleInfor>) baseResult;
			ArrayList<ModuleInfor> infors = tResult.getObjects();
			if ("1".equals(type)) {
				if (types_middle != null || types_middle.size() > 0) {
					types_middle.clear();
				}
				types_middle.addAll(infors);
				// The keytype 1 reply triggers the keytype 2 request, and that reply triggers the
				// goods request.
				typeList("2");
			} else {
				if (types_bottom != null || types_bottom.size() > 0) {
					types_bottom.clear();
				}
				types_bottom.addAll(infors);
				getgoodList();
			}
			break;
		case AD_LIST:
			@SuppressWarnings("unchecked")
			HemaPageArrayResult<AddListInfor> aResult = (HemaPageArrayResult<AddListInfor>) baseResult;
			// tops is replaced by the result's list rather than refilled, which is why freshData
			// and onResume hand it to the adapter again.
			tops = aResult.getObjects();
			typeList("1");
			break;
		default:
			break;
		}
	}

	private void freshData() {
		if (adapter == null) {
			// The adapter is created once; later calls re-set every list, because tops may now be
			// a different object.
			adapter = new FirstPageAdapter(this,tops,types_middle,types_middle,goods,getActivity());
			adapter.setEmptyString("抱歉，获取数据失败");
			adapter.setGoods(goods);
			adapter.setAdds(tops);
			adapter.setMiddle(types_middle);
			adapter.setBottom(types_bottom);
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，获取数据失败");
			adapter.setGoods(goods);
			adapter.setAdds(tops);
			adapter.setMiddle(types_middle);
			adapter.setBottom(types_bottom);
			adapter.notifyDataSetChanged();
		}
		// The city button becomes usable only 500 ms after the list is filled.
		left.postDelayed(new Runnable() {
			public void run() {
				isClickable = true;
			}
		}, 500);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DISTRICT_LIST:
			showTextDialog("获取数据失败");
			break;
		case GOODS_LIST:
			showTextDialog("获取数据失败");
			// Unlocks the city button even though freshData did not run.
			isClickable = true;
			String pageinfor = netTask.getParams().get("page");
			if(isNull(pageinfor) || "0".equals(pageinfor)){
				layout.refreshFailed();
			}else{
				layout.loadmoreFailed();
			}
			break;
		case MODULE_LIST:
			String type = netTask.getParams().get("keytype");
			// A module failure still moves the chain to the next request, so goods are loaded even
			// without modules.
			if ("1".equals(type)) {
				typeList("2");
			} else {
				getgoodList();
			}
			break;
		case AD_LIST:
			typeList("1");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// Only district and goods requests are handled here; ad and module requests fall to the
		// default branch and do not continue the chain.
		switch (information) {
		case DISTRICT_LIST:
			showTextDialog("获取数据失败");
			break;
		case GOODS_LIST:
			showTextDialog("获取数据失败");
			isClickable = true;
			String pageinfor = netTask.getParams().get("page");
			if(isNull(pageinfor) || "0".equals(pageinfor)){
				layout.refreshFailed();
				// On a failed first page, freshData still runs so the list shows the adapter's
				// empty text.
				freshData();
			}else{
				layout.loadmoreFailed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.title_btn_left);
		title_map = (ImageButton) findViewById(R.id.title_btn_right);
		title_search = (TextView) findViewById(R.id.title_text);
		title_code = (ImageButton) findViewById(R.id.title_btn_code);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		
	}
	@Override
	protected void setListener() {
		left.setOnClickListener(cityclicklistener);//选择城市
		title_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SearchActivity.class);
				// The search and map screens both receive tpltype and tplid as "0".
				it.putExtra("tpltype", "0");
				it.putExtra("tplid", "0");
				startActivity(it);
			}
		});
		title_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), CodeCaptureActivity.class);
				startActivity(it);
			}
		});
		title_map.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), MapSearchActivity.class);
				it.putExtra("tpltype", "0");
				it.putExtra("tplid", "0");
				startActivity(it);
			}
		});
	}

	
}
