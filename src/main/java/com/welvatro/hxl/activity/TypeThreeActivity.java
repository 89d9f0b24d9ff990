/*
 * Shows a paged list of goods that the user can narrow by district, price and sort order, and
 * fetches each page from the server through the base activity's net worker. The filter fields,
 * `page` and `token` are read only when getBlogList sends a request, so every filter listener
 * first updates its field, then resets `page` to 0 and requests again. Responses come back through
 * the callBack methods, which either replace or extend the shared `goods` list and then refresh
 * the adapter. District and price options are fetched once, the first time their popup menu is
 * opened, while the sort options are built locally.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.GoodsAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.PopItem;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.DistrictPopupMenu;
import com.welvatro.hxl.view.TuiJianPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TypeThreeActivity extends BaseActivity {

    private TextView title, left;//标题和标题左侧
    private ImageView right;//标题右侧的button
    private LinearLayout layout_district, layout_price, tuijian_lay;
    private TextView text_district, text_price, tuijiantxt;
    private DistrictPopupMenu districtPopMenu;//选择地区下拉菜单
    private TuiJianPopupMenu pricePopMenu;//选择分类下拉菜单
    private TuiJianPopupMenu tuiJianPopMenu = null;//排序方式下拉菜单

    /**
     * Both stay null until their menu first gets items; a null `priceItems` makes a tap on the
     * price bar fetch the price list.
     */
    private ArrayList<PopItem> priceItems, tuijianItems;
    /**
     * The adapter is built around this same list object, so it is changed in place (clear and
     * addAll) rather than replaced.
     */
    private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
    private RefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView mListView;// 内容显示列表
    private GoodsAdapter adapter;// 内容适配器
    /**
     * Null until the first district list arrives; after that, taps on the district bar no longer
     * refetch it.
     */
    private ArrayList<DistrictInfor> districtItems;
    /**
     * Read as strings from shared preferences and sent with every goods request.
     */
    private String lat, lng;
    /**
     * Holds the district filter as sent to the server: the city name alone, or the city name
     * followed by the chosen district.
     */
    private String district;
    private String type_id = "0";
    /**
     * The initial value 1 is not among the sort menu's codes, so requests use it until the user
     * picks a sort item.
     */
    private String orderby = "1";//排序方式，2:购买数量,3:浏览最多,5:评价最高,6:距离最近
    private String keytype = "1";
    private String keyid = "0";
    /**
     * Holds the chosen price item's name exactly as it is sent to the server.
     */
    private String price = "不限";
    /**
     * Zero-based page index: 0 means a refresh; load-more increments it before the request, and a
     * failed load-more decrements it again.
     */
    private int page = 0;
    /**
     * Stays "0" when no user is logged in.
     */
    private String token = "0";
    private String type;
    private String typeName;
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_typethree);
        super.onCreate(savedInstanceState);
        // The district filter starts from the base activity's district name, before the user picks
        // anything.
        district = getDistrictName();
        title.setText(typeName);
        lng = XtomSharedPreferencesUtil.get(mContext, "lng");
        lat = XtomSharedPreferencesUtil.get(mContext, "lat");
        User user = hm_HxlApplication.getInstance().getUser_2();
        if (user != null) {
            this.token = user.getToken();
        }
        // First load always asks for page 0, so its response takes the replace branch.
        getBlogList();
    }

    // 获取商品列表
    private void getBlogList() {
        // All current filter fields are sent together, so any one of them changed before this call
        // applies to the next page.
        getNetWorker().goodsList(this.token, keytype, keyid, "", type, typeId, orderby, type_id, district, price, lng, lat, page);
    }

    private void districtList() {
        // Districts are requested for the current city id, the same id used for the synthetic
        // whole-city entry.
        getNetWorker().districtList(getCityId());
    }

    private void priceList() {
        // Price options depend on the type and typeId passed in the intent.
        getNetWorker().priceList(this.token, type, typeId);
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
            // Runs after every goods response, success or failure, and undoes what the filter
            // listeners do: it hides the spinner and shows the list again.
            case GOODS_LIST:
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
        switch (information) {
            case DISTRICT_LIST:
                // Builds the menu list with a synthetic whole-city entry first, followed by the
                // server's districts.
                HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
                ArrayList<DistrictInfor> districts = dResult.getObjects();
                districtItems = new ArrayList<DistrictInfor>();
                DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "", "", "", "", "");
                districtItems.add(dAll);
                districtItems.addAll(districts);
                districtPopMenu.setitems(districtItems);
                break;
            case GOODS_LIST:
                // The page is read from the request's own params rather than from the field, so
                // each response is handled according to the request that produced it.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
                ArrayList<GoodsListInfor> banks = nResult.getObjects();
                // Example: with a system page size of 10, a first page of 7 items disables
                // load-more, and one of exactly 10 enables it.
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    goods.clear();
                    goods.addAll(banks);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo()
                            .getSys_pagesize();
                    if (banks.size() < sysPagesize) {// 不可加载更多
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    // On a later page, a non-empty result is appended even when it is shorter than
                    // a full page; load-more is turned off only once a page comes back empty.
                    layout.loadmoreSuccess();
                    if (banks.size() > 0) {
                        goods.addAll(banks);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case PRICE_LIST:
                HemaPageArrayResult<PopItem> pResult = (HemaPageArrayResult<PopItem>) baseResult;
                ArrayList<PopItem> pricesList = pResult.getObjects();
                // Each success replaces the list with a fresh copy, so a repeated fetch would not
                // duplicate entries.
                priceItems = new ArrayList<PopItem>();
                priceItems.addAll(pricesList);
                pricePopMenu.setitems(priceItems);
                break;
            default:
                break;
        }

    }

    private void freshData() {
        // The adapter is created once on the first result; after that, only a change notification
        // is needed because it shares `goods`.
        if (adapter == null) {
            adapter = new GoodsAdapter(mContext, goods, type, typeId);
            adapter.setEmptyString("抱歉，目前尚没有任何信息");
            mListView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉，目前尚没有任何信息");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                showTextDialog("获取数据失败啦");
                break;
            case GOODS_LIST:
                showTextDialog("获取数据失败啦");
                // Example: if the request for page 2 fails, the field goes back to 1, so the next
                // load-more asks for page 2 again.
                String page = netTask.getParams().get("page");
                // A missing page param is treated as a failed refresh.
                if (isNull(page) || "0".equals(page)) {
                    layout.refreshFailed();
                } else {
                    this.page--;
                    layout.loadmoreFailed();
                }
                break;
            case PRICE_LIST:
                showTextDialog("获取数据失败啦");
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.title_text);
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (ImageView) findViewById(R.id.title_btn_right);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        layout_district = (LinearLayout) findViewById(R.id.district_lay);
        text_district = (TextView) findViewById(R.id.districttxt);
        layout_price = (LinearLayout) findViewById(R.id.fenlei_lay);
        text_price = (TextView) findViewById(R.id.fenleitxt);
        tuijian_lay = (LinearLayout) findViewById(R.id.tuijian_lay);
        tuijiantxt = (TextView) findViewById(R.id.tuijiantxt);
    }

    @Override
    protected void getExras() {
        typeName = mIntent.getStringExtra("typeName");
        typeId = mIntent.getStringExtra("typeId");
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void setListener() {
        title.setText(typeName);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen receives the current type and typeId under its own extra keys.
                Intent it = new Intent(mContext, SearchActivity.class);
                it.putExtra("tpltype", type);
                it.putExtra("tplid", typeId);
                startActivity(it);
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Refresh restarts from page 0; load-more increments the page before requesting,
                // and the failure handler relies on this.
                page = 0;
                getBlogList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                page++;
                getBlogList();
            }
        });
        layout_district.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu is shown first because doing so creates `districtPopMenu` on the first
                // tap, which lets the null check below pass and start the fetch. While the spinner
                // is visible, no menu is created and nothing is fetched.
                showDistrictPopMenu(v);
                if (districtItems == null && districtPopMenu != null) {
                    districtList();
                }
            }
        });
        layout_price.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same order as the district bar: create and show the menu first, then fetch the
                // price options if none are loaded yet.
                showPricePopMenu(v);
                if (priceItems == null && pricePopMenu != null) {
                    priceList();
                }
            }
        });
        tuijian_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTuijianPopMenu(v);
            }
        });
    }

    /**
     * Ignored while a request is loading. The sort items are built only once, with the
     * highest-rated entry pre-checked, and the click and dismiss listeners are set again on every
     * show.
     */
    private void showTuijianPopMenu(View v) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            // Highlights the bar while the menu is open; the matching dismiss listener restores
            // the grey colour and the unselected icon.
            tuijiantxt.setTextColor(0xffdc0139);
            tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.hd_sel_yes, 0);
            if (tuiJianPopMenu == null) {
                tuiJianPopMenu = new TuiJianPopupMenu(this);
                tuijianItems = new ArrayList<PopItem>();
                tuijianItems.add(new PopItem("购买数量", "2", false));
                tuijianItems.add(new PopItem("浏览最多", "3", false));
                tuijianItems.add(new PopItem("评价最高", "5", true));
                tuijianItems.add(new PopItem("距离最近", "6", false));
                tuiJianPopMenu.setitems(tuijianItems);
            }
            tuiJianPopMenu.setlistviewclick(popItemClickListener2);
            tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
            tuiJianPopMenu.showAsDropDown(v);
        }
    }

    private void showPricePopMenu(View v) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            text_price.setTextColor(0xffdc0139);
            text_price.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.hd_sel_yes, 0);
            if (pricePopMenu == null) {
                pricePopMenu = new TuiJianPopupMenu(mContext);
            }
            pricePopMenu.setlistviewclick(popItemClickListener3);
            pricePopMenu.setondismisslisener(new OnDismissListener(3));
            pricePopMenu.showAsDropDown(v);
        }
    }

    private void showDistrictPopMenu(View v) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            text_district.setTextColor(0xffdc0139);
            text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.hd_sel_yes, 0);
            if (districtPopMenu == null) {
                districtPopMenu = new DistrictPopupMenu(mContext);
            }
            districtPopMenu.setlistviewclick(popItemClickListener1);
            districtPopMenu.setondismisslisener(new OnDismissListener(1));
            districtPopMenu.showAsDropDown(v);
        }
    }

    /**
     * Maps the tapped item's name to a sort code; an unknown name leaves `orderby` unchanged but
     * still reloads page 0.
     */
    private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            PopItem item = (PopItem) parent.getItemAtPosition(position);
            tuijiantxt.setText(item.name);
            if ("评价最高".equals(item.name)) {
                orderby = "5";
            } else if ("购买数量".equals(item.name)) {
                orderby = "2";
            } else if ("浏览最多".equals(item.name)) {
                orderby = "3";
            } else if ("距离最近".equals(item.name)) {
                orderby = "6";
            }
            // Every item is unchecked here, and only the tapped item is checked again at the end,
            // after the request has been sent.
            for (PopItem it : tuijianItems) {
                it.checked = false;
            }
            tuiJianPopMenu.dimiss();
            page = 0;
            getBlogList();
            // The list stays hidden behind the spinner until callAfterDataBack shows it again.
            progressBar.setVisibility(ProgressBar.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
            item.checked = true;
        }
    };
    private AdapterView.OnItemClickListener popItemClickListener3 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            PopItem item = (PopItem) parent.getItemAtPosition(position);
            // The price filter is the item's display name, sent unchanged.
            price = item.getName();
            pricePopMenu.dimiss();
            text_price.setText(price);
            page = 0;
            getBlogList();
            progressBar.setVisibility(ProgressBar.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    };
    private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The bar shows the raw district name, but the field is rewritten before sending.
            // Example: with city "A" and district "B", the request uses "AB"; the whole-city entry
            // sends just "A".
            DistrictInfor item = (DistrictInfor) parent.getItemAtPosition(position);
            district = item.getName();
            districtPopMenu.dimiss();
            text_district.setText(district);
            if (district.contains("全城")) {
                district = getCityName();
            } else {
                district = getCityName() + district;
            }
            page = 0;
            getBlogList();
            progressBar.setVisibility(ProgressBar.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Restores a bar's unselected look when its popup closes: 1 is district, 2 is sort and 3 is
     * price, matching the values the show methods pass. Any other value changes nothing.
     */
    private class OnDismissListener implements PopupWindow.OnDismissListener {
        int type;

        public OnDismissListener(int type) {
            this.type = type;
        }

        @Override
        public void onDismiss() {
            switch (type) {
                case 1:
                    text_district.setTextColor(0xff9d9d9d);
                    text_district.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.hd_sel_no, 0);
                    break;
                case 2:
                    tuijiantxt.setTextColor(0xff9d9d9d);
                    tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.hd_sel_no, 0);
                    break;
                case 3:
                    text_price.setTextColor(0xff9d9d9d);
                    text_price.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.hd_sel_no, 0);
                    break;
            }
        }
    }

}
