/*
 * Shows a paged, filterable goods list for the category passed in by the Intent. The list is
 * filtered by three bottom selectors: category, district and sort order. Each selection writes
 * type_id, district or orderby, resets page to 0 and calls getBlogList, which sends the whole
 * filter state to the network worker. Results come back through the GOODS_LIST callbacks, which
 * replace the list on page 0 and append on later pages. The category and district menus fill
 * lazily, on first open, from TYPE_LIST and DISTRICT_LIST responses. While a filter reload is
 * pending, the progress bar stays visible and the selectors refuse to open.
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
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.GoodsAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.DistrictInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.PopItem;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.DistrictPopupMenu;
import com.welvatro.hxl.view.HuodongPopupMenu;
import com.welvatro.hxl.view.TuiJianPopupMenu;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 分类
 */
public class TypeNongActivity extends BaseActivity {
    private String typeId;
    /**
     * Passed to goodsList, typeList, the adapter and SearchActivity exactly as received from the
     * Intent.
     */
    private String type;//该分类的类型
    private String typeName;
    //顶部
    private TextView title;
    private TextView left;
    private ImageView right_search;//搜索
    private ImageView right_baodi;//寻求保底

    //中间
    private RefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView mListView;
    private GoodsAdapter adapter;

    //底部
    private LinearLayout layout_fenlei;
    private LinearLayout layout_district;//所有商圈 弹出框
    private LinearLayout tuijian_lay;//推荐 弹出框
    private DistrictPopupMenu districtPopMenu;//商圈弹出框
    private TuiJianPopupMenu tuiJianPopMenu = null;// 显示推荐弹出框
    private ArrayList<PopItem> tuijianItems;//推荐条件
    private HuodongPopupMenu typePopMenu;//分类弹出框

    private TextView text_fenlei;//分类text
    private TextView text_district;//商圈text
    private TextView tuijiantxt;//推荐信息text

    private String cityName;

    private String lng;
    private String lat;

    private User user;
    private String token;

    /**
     * Backing list owned by the adapter. It is cleared and refilled in place, never reassigned, so
     * notifyDataSetChanged sees the changes.
     */
    private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();

    /**
     * Location filter sent with each goods request. It is the city name alone for the whole city,
     * or the city name followed by the district name.
     */
    private String district;
    private String districtName;
    /**
     * "0" selects every category, matching the synthetic first entry added to typeItems on
     * TYPE_LIST success.
     */
    private String type_id = "0";//全部分类ID
    /**
     * Starts at "1", matching the one PopItem created with checked set to true in
     * showTuijianPopMenu.
     */
    private String orderby = "1";//评价最高
    //保底
    private LinearLayout layout_baodi;
    private TextView text_baodi;
    /**
     * Zero-based page index. 0 means a full refresh and any higher value means load more.
     */
    private int page = 0;
    /**
     * Tracks whether the layout_baodi overlay is shown, so the right_baodi button toggles it.
     */
    private boolean isShow = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_typenong);
        // title and typeName are assigned only in findView and getExras, so both must have run by
        // the end of this call, before title.setText below.
        super.onCreate(savedInstanceState);
        // The user is read once here. A later login is not seen by token or by the baodi check
        // until the activity is created again.
        user = hm_HxlApplication.getInstance().getUser_2();
        if (user != null) {
            token = user.getToken();
        } else {
            // With no logged-in user, the string "0" is sent in place of a token.
            token = "0";
        }
        lng = XtomSharedPreferencesUtil.get(mContext, "lng");
        lat = XtomSharedPreferencesUtil.get(mContext, "lat");
        cityName = getCityName();
        // The initial district is the bare city name, the same value chosen by the whole-city
        // entry in the district menu.
        district = cityName;
        title.setText(typeName);
        getBlogList();
    }

    /**
     * 获取商品列表
     */
    private void getBlogList() {
        // Sends every current filter field plus page. The page value comes back in
        // netTask.getParams() and is used by the callbacks to tell a refresh from a load more.
        getNetWorker().goodsList(token, "1", "0", "0", type, typeId, orderby, type_id, district, "0", lng,
                lat, page);
    }

    /**
     * 分类
     */

    private void typeList() {
        getNetWorker().typeList(type, typeId);
    }

    /**
     * 商圈
     */
    private void districtList() {
        getNetWorker().districtList(getCityId());
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // None of the three requests needs work before its data is handled.
        switch (information) {
            case DISTRICT_LIST:
                break;
            case GOODS_LIST:

                break;
            case TYPE_LIST:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                break;
            case GOODS_LIST:
                // Undoes the progress state set by the three filter listeners: the list becomes
                // visible again and the spinner disappears.
                layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case TYPE_LIST:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<DistrictInfor> dResult = (HemaPageArrayResult<DistrictInfor>) baseResult;
                ArrayList<DistrictInfor> districts = dResult.getObjects();
                // Rebuilt on each response. A leading "全城" entry carrying the city id is placed
                // ahead of the server districts, so that entry always sits at position 0.
                districtItems = new ArrayList<DistrictInfor>();
                DistrictInfor dAll = new DistrictInfor(getCityId(), "全城", "", "", "", "", "", "");
                districtItems.add(dAll);
                districtItems.addAll(districts);
                districtPopMenu.setitems(districtItems);
                break;
            case GOODS_LIST:
                // Reads the page sent with this request rather than the field, since the field may
                // already have moved on to a newer request.
                String page = netTask.getParams().get("page");
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<GoodsListInfor> nResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
                ArrayList<GoodsListInfor> banks = nResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    goods.clear();
                    goods.addAll(banks);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo()
                            .getSys_pagesize();
                    // A short first page means nothing more to load. With a system page size of 20
                    // and 12 results, load more is turned off; with 20 results it stays on.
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
                        // An empty later page marks the end of the list. Load more is disabled and
                        // a toast tells the user.
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case TYPE_LIST:
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
                ArrayList<TypeInfor> types = tResult.getObjects();
                // Built the same way as the district list: a fixed "0" entry for all categories,
                // followed by the server types.
                typeItems = new ArrayList<TypeInfor>();
                typeItems.add(new TypeInfor("0", "全部分类"));
                typeItems.addAll(types);
                typePopMenu.setitems(typeItems);
                break;
        }
    }

    private void freshData() {
        // The adapter is created once on the first goods response. Later responses only notify it,
        // because it holds the same goods list.
        if (adapter == null) {
            adapter = new GoodsAdapter(mContext, goods,type,typeId);
            adapter.setEmptyString("抱歉，目前尚没有任何信息");
            mListView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉，目前尚没有任何信息");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                showTextDialog(baseResult.getMsg());
                break;
            case GOODS_LIST:
                showTextDialog("获取数据失败啦");
                String page = netTask.getParams().get("page");
                // A missing or "0" page counts as a failed refresh; anything else is a failed load
                // more.
                if (isNull(page) || "0".equals(page)) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                    // This rolls back only when the failed page is still the current one, so the
                    // next load more asks for it again. For example, if page 3 fails while page is
                    // 3, page becomes 2 and the next load more requests 3.
                    if (String.valueOf(this.page).equals(page)) {
                        this.page = this.page - 1;
                    }
                }
                break;
            case TYPE_LIST:
                showTextDialog(baseResult.getMsg());
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case DISTRICT_LIST:
                showTextDialog("获取数据失败啦");
                break;
            case GOODS_LIST:
                showTextDialog("获取数据失败啦");
                // Same page rollback as in callBackForServerFailed, applied here when the data
                // could not be fetched at all.
                String page = netTask.getParams().get("page");
                if (isNull(page) || "0".equals(page)) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                    if (String.valueOf(this.page).equals(page)) {
                        this.page = this.page - 1;
                    }
                }
                break;
            case TYPE_LIST:
                showTextDialog("获取数据失败啦");
                break;
        }
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.title_text);
        left = (TextView) findViewById(R.id.title_btn_left);
        right_search = (ImageView) findViewById(R.id.title_btn_right);
        right_baodi = (ImageView) findViewById(R.id.title_btn_right1);

        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);

        layout_fenlei = (LinearLayout) findViewById(R.id.fenlei_lay);
        text_fenlei = (TextView) findViewById(R.id.fenleitxt);

        layout_district = (LinearLayout) findViewById(R.id.district_lay);
        text_district = (TextView) findViewById(R.id.districttxt);

        tuijian_lay = (LinearLayout) findViewById(R.id.tuijian_lay);
        tuijiantxt = (TextView) findViewById(R.id.tuijiantxt);
        layout_baodi = (LinearLayout) findViewById(R.id.layout_1);
        text_baodi = (TextView) findViewById(R.id.textview);
    }

    @Override
    protected void getExras() {
        typeName = mIntent.getStringExtra("typeName");
        // typeId, type and typeName are taken from the launching Intent unchanged.
        typeId = mIntent.getStringExtra("typeId");
        type = mIntent.getStringExtra("type");
    }

    @Override
    protected void setListener() {
        // 顶部

        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, SearchActivity.class);
                // Forwards the same type and typeId under the extra names SearchActivity reads.
                it.putExtra("tpltype", type);
                it.putExtra("tplid", typeId);
                startActivity(it);
            }
        });
        right_baodi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // This button toggles the overlay. Showing it goes through showBaodiPop, which
                // also sets isShow.
                if (isShow) {
                    isShow = false;
                    layout_baodi.setVisibility(View.GONE);
                } else {
                    layout_baodi.setVisibility(View.VISIBLE);
                    showBaodiPop();
                }
            }
        });
        // 中间
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // A pull to refresh restarts at page 0, so the success handler replaces the list
                // instead of appending to it.
                page = 0;
                getBlogList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // Advances before requesting. The failure handlers step it back if this page
                // fails.
                page = page + 1;
                getBlogList();
            }
        });

        // 底部
        layout_fenlei.setOnClickListener(new View.OnClickListener() {
            // 分类

            @Override
            public void onClick(View v) {
                showTpePopMenu(v);
                // The menu is shown first and then filled on first open. typeItems stays null
                // until TYPE_LIST succeeds, so a failed load is retried on the next tap.
                if (typeItems == null) {
                    typeList();
                }
            }
        });

        layout_district.setOnClickListener(new View.OnClickListener() {
            // 所有商圈

            @Override
            public void onClick(View v) {
                showDistrictPopMenu(v);
                if (districtItems == null) {
                    districtList();
                }
            }
        });

        tuijian_lay.setOnClickListener(new View.OnClickListener() {
            // 推荐信息

            @Override
            public void onClick(View v) {
                showTuijianPopMenu(v);
            }
        });
    }

    /**
     * 显示推荐弹出框
     *
     * @param v
     */

    private void showTuijianPopMenu(View v) {

        // The menu opens only when no filtered load is pending, so a second filter change cannot
        // start while the spinner is showing.
        if (progressBar.getVisibility() != View.VISIBLE) {
            tuijiantxt.setTextColor(0xffDC0139);
            tuijiantxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hd_sel_yes, 0);
            // The menu and its three items are built once. Each item's second argument equals the
            // orderby code its name maps to in popItemClickListener2.
            if (tuiJianPopMenu == null) {
                tuiJianPopMenu = new TuiJianPopupMenu(this);
                tuijianItems = new ArrayList<PopItem>();
                tuijianItems.add(new PopItem("购买数据", "2", false));
                tuijianItems.add(new PopItem("浏览最多", "3", false));
                tuijianItems.add(new PopItem("评价最高", "1", true));
                tuiJianPopMenu.setitems(tuijianItems);
            }
            tuiJianPopMenu.setlistviewclick(popItemClickListener2);
            // Each show attaches a fresh dismiss listener. Code 2 makes it restore the look of
            // this selector.
            tuiJianPopMenu.setondismisslisener(new OnDismissListener(2));
            tuiJianPopMenu.showAsDropDown(v);
        }
    }

    private AdapterView.OnItemClickListener popItemClickListener2 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PopItem item = (PopItem) parent.getItemAtPosition(position);
            tuijiantxt.setText(item.name);
            String name = item.name;
            // orderby is chosen by matching the item's display name, not by reading the item's
            // code field.
            if ("评价最高".equals(name)) {
                orderby = "1";
            } else if ("购买数据".equals(name)) {
                orderby = "2";
            } else if ("浏览最多".equals(name)) {
                orderby = "3";
            }
            // Exactly one item stays checked: all flags are cleared here, and the chosen one is
            // set at the end of the method.
            for (PopItem it : tuijianItems) {
                it.checked = false;
            }
            tuiJianPopMenu.dimiss();
            page = 0;
            getBlogList();
            // Hides the list behind the spinner until callAfterDataBack reveals it for GOODS_LIST.
            progressBar.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
            item.checked = true;
        }
    };

    /**
     * 显示商圈弹出框
     *
     * @param v
     */

    private void showDistrictPopMenu(View v) {
        // Uses the same pending-load guard as the other two menus.
        if (progressBar.getVisibility() != View.VISIBLE) {
            text_district.setTextColor(0xffDC0139);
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
     * Stays null until DISTRICT_LIST succeeds. The district button uses that null to decide
     * whether to request the list.
     */
    private ArrayList<DistrictInfor> districtItems;

    private AdapterView.OnItemClickListener popItemClickListener1 = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            DistrictInfor item = (DistrictInfor) parent
                    .getItemAtPosition(position);
            districtName = item.getName();
            districtPopMenu.dimiss();
            text_district.setText(districtName);
            // A name containing "全城" resets to the bare city. Any other name is appended to the
            // city, so city A with district B becomes AB.
            if (districtName != null && districtName.contains("全城")) {
                district = cityName;
            } else {
                district = cityName + districtName;
            }
            // Every filter change restarts paging, so the new results replace the old ones.
            page = 0;
            getBlogList();
            progressBar.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 显示分类弹出框
     *
     * @param v
     */

    private void showTpePopMenu(View v) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            text_fenlei.setTextColor(0xffDC0139);
            text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.hd_sel_yes, 0);
            if (typePopMenu == null) {
                typePopMenu = new HuodongPopupMenu(this);
            }
            typePopMenu.setlistviewclick(popItemClickListener);
            typePopMenu.setondismisslisener(new OnDismissListener(0));
            typePopMenu.showAsDropDown(v);
        }
    }

    /**
     * Filled on TYPE_LIST success. Checked for null by the category button to decide whether to
     * fetch.
     */
    private ArrayList<TypeInfor> typeItems;
    private AdapterView.OnItemClickListener popItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            TypeInfor item = (TypeInfor) parent.getItemAtPosition(position);
            String name = item.getName();
            type_id = item.getId();
            // Any name containing "全部" is normalised to the all-categories label and id "0",
            // whatever id the item carried.
            if (name.contains("全部")) {
                name = "全部分类";
                type_id = "0";
            }
            typePopMenu.dimiss();
            text_fenlei.setText(name);
            page = 0;
            getBlogList();
            progressBar.setVisibility(View.VISIBLE);
            layout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * 显示保底弹出框
     */
    private void showBaodiPop() {
        // Listeners are attached each time the overlay is shown. Tapping the overlay itself only
        // hides it.
        isShow = true;
        layout_baodi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isShow = false;
                layout_baodi.setVisibility(View.GONE);
            }
        });

        text_baodi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isShow = false;
                layout_baodi.setVisibility(View.GONE);
                //未登录 去登录
                if (user == null) {
                    ToLogin.showLogin(mContext);
                } else {
                    Intent it = new Intent(mContext, BaoDiApplyActivity.class);
                    startActivity(it);
                }

            }
        });
    }

    /**
     * Restores a selector's idle look, grey text and the hd_sel_no icon, after its menu closes.
     * This undoes the highlight applied when the menu opened.
     */
    private class OnDismissListener implements
            PopupWindow.OnDismissListener {

        /**
         * Chooses which of the three selectors to restore. The codes match those passed by
         * showTpePopMenu, showDistrictPopMenu and showTuijianPopMenu.
         */
        int type;//0分类1商圈2推荐

        public OnDismissListener(int type) {
            this.type = type;
        }

        @Override
        public void onDismiss() {
            switch (type) {
                case 0:
                    text_fenlei.setTextColor(0xff9d9d9d);
                    text_fenlei.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.hd_sel_no, 0);
                    break;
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
            }
        }
    }

}
