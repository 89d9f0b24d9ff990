/*
 * Shows the user's favourite goods, shops and services as three tabs, each with its own label,
 * refresh layout, list view, adapter, backing list and page counter. Goods load when the screen
 * opens, and shops and services load on the first click of their tab. Every request returns
 * through the callbacks keyed by request kind: a "page" of "0" replaces a tab's rows, any other
 * page appends them, and freshData then builds or redraws the adapter. The field flag records the
 * active tab and routes edit mode, deletion and the replies to removal requests. Those requests go
 * out one per checked row and are counted down on the adapter, so the progress dialog closes after
 * the last reply.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.welvatro.hxl.adapter.GoodsCangListAdapter;
import com.welvatro.hxl.adapter.ServiceCangListAdapter;
import com.welvatro.hxl.adapter.ShopCangListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.ShopListInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Holds three parallel groups of fields, one per tab. The goods group is the default: flag starts
 * at 1, and onCreate loads only goods.
 */
public class MyCangActivity extends BaseActivity {
    /**
     * Supplies the token sent with every list and removal request.
     */
    private User user;
    private TextView left;
    private Button right;
    private TextView title;

    private TextView text_goods;
    private ImageView image_goods;
    private RefreshLoadmoreLayout layout_goods;
    private XtomListView listView_good;
    /**
     * Stays null until the first goods reply, success or failure, reaches freshData. Edit mode and
     * delete call it directly, so they need that first reply to have arrived.
     */
    private GoodsCangListAdapter adapter_goods;
    /**
     * Written only in delete, where it keeps the last goods row handed to a removal request.
     */
    private GoodsListInfor good;

    private TextView text_shop;
    private ImageView image_shop;
    private RefreshLoadmoreLayout layout_shop;
    private XtomListView listView_shop;
    /**
     * Stays null until the shop list's first reply reaches freshData(2), and that list is
     * requested only on the first click of the shop tab.
     */
    private ShopCangListAdapter adapter_shops;
    /**
     * Written only in delete. The shop-list success branch declares a local of the same name that
     * hides this field inside its block.
     */
    private ShopListInfor shop;

    private TextView text_service;
    private ImageView image_service;
    private RefreshLoadmoreLayout layout_service;
    private XtomListView listView_service;
    /**
     * Stays null until the service list's first reply reaches freshData(3), after the first click
     * of the service tab.
     */
    private ServiceCangListAdapter adapter_service;
    /**
     * Written only in delete. The service-list success branch declares a local of the same name
     * that hides it.
     */
    private GoodsPersonListInfor service;

    /**
     * One progress bar shared by all tabs. The first click of the shop or service tab shows it,
     * and callAfterDataBack hides it when any list reply arrives.
     */
    private ProgressBar progressBar;
    /**
     * Bottom bar holding the delete text. It is visible only while edit mode is on.
     */
    private LinearLayout layout_bottom;
    private TextView text_delete;

    /**
     * Coordinates read as strings from shared preferences once, in onCreate. They are sent with
     * the goods and shop list requests but not with the service list.
     */
    private String lng, lat;

    @Override
    protected void onCreate(Bundle paramBundle) {
        // The layout is set before super.onCreate, so it already exists when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_mycang);
        super.onCreate(paramBundle);
        user = hm_HxlApplication.getInstance().getUser_2();
        lng = XtomSharedPreferencesUtil.get(mContext, "lng");
        lat = XtomSharedPreferencesUtil.get(mContext, "lat");
        // Only the goods list is requested here. Shops and services wait for the first click of
        // their tab, guarded by isFirst and isFirst1.
        getGoodsList();
    }

    /**
     * 获取商品列表
     */
    private void getGoodsList() {
        // Every argument except page_good is fixed. page_good is 0 for a refresh and grows by one
        // per load-more, and the reply handlers tell the two apart by whether the request's "page"
        // parameter is "0".
        getNetWorker().goodsList(user.getToken(), "3", "0", "无", "0", "0", "1",
                "0", getDistrictName(), "0", lng, lat, page_good);
    }

    /**
     * 获取商家列表
     */
    private void getShopList() {
        // Same fixed filters as the goods request, but it fetches shops, paged by page_shop.
        getNetWorker().shopList(user.getToken(), "3", "0", "无", "0", "0", "1",
                "0", getDistrictName(), "0", lng, lat, page_shop);
    }

    /**
     * 获取服务列表
     */
    private void getPersonList() {
        // Takes fewer arguments than the other two list requests and no coordinates; it is paged
        // by page_service.
        getNetWorker().goodsPersonList(user.getToken(), "3", "0",
                getDistrictName(), "1", "0", "0", page_service);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Every SHIP_REMOVE request opens the progress dialog; it is closed in callAfterDataBack
        // once the active adapter's count of pending removals reaches 0.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SHIP_REMOVE:
                showProgressDialog("正在删除");
                break;
        }
    }

    /**
     * For a list load it shows that tab's layout and hides the shared progress bar. The bar
     * started by a first tab click therefore goes away whether the load succeeds or fails.
     */
    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GOODS_LIST:
                layout_goods.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case SHOP_LIST:
                layout_shop.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case GOODS_PERSON_LIST:
                layout_service.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case SHIP_REMOVE:
                // flag names the tab that sent the removal: 1 goods, 2 shops, 3 services. Each
                // reply, removed or refused, counts that tab down here, before its own handler
                // runs; the dialog closes when no removal is pending.
                if (flag == 1) {
                    // The count is lowered first and then compared, so the dialog closes on the
                    // reply that takes it from 1 to 0.
                    if (--adapter_goods.count == 0) {
                        cancelProgressDialog();
                    }
                } else if (flag == 2) {
                    if (--adapter_shops.count == 0) {
                        cancelProgressDialog();
                    }
                } else if (flag == 3) {
                    if (--adapter_service.count == 0) {
                        cancelProgressDialog();
                    }
                }
                break;
        }
    }

    /**
     * 数据获取成功的回调
     */
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        // Each list case follows the same steps. It reads the request's page, then either replaces
        // the rows and sets load-more from the page size, or appends them, and finally redraws
        // through freshData.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GOODS_LIST: {
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<GoodsListInfor> cResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
                ArrayList<GoodsListInfor> cashs = cResult.getObjects();
                // A refresh sets load-more from how full the first page is. With a system page
                // size of 20, 20 rows turn load-more on and 12 rows turn it off.
                if ("0".equals(page)) {
                    layout_goods.refreshSuccess();
                    goods.clear();
                    goods.addAll(cashs);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    if (cashs.size() < sysPagesize) {
                        layout_goods.setLoadmoreable(false);
                    } else {
                        layout_goods.setLoadmoreable(true);
                    }
                } else {
                    // A load-more page with rows is appended and leaves load-more on even when it
                    // is short. Only an empty page turns load-more off and shows the end-of-list
                    // toast. With a page size of 20, a 5-row page is appended, and the next pull,
                    // if it returns 0 rows, ends paging.
                    layout_goods.loadmoreSuccess();
                    if (cashs.size() > 0) {
                        goods.addAll(cashs);
                    } else {
                        layout_goods.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData(1);
                break;
            }
            case SHOP_LIST: {
                String page1 = netTask.getParams().get("page");
                HemaPageArrayResult<ShopListInfor> sResult = (HemaPageArrayResult<ShopListInfor>) baseResult;
                // This local list hides the shop field of the same name; the field is not touched
                // here.
                ArrayList<ShopListInfor> shop = sResult.getObjects();
                if ("0".equals(page1)) {
                    layout_shop.refreshSuccess();
                    shops.clear();
                    shops.addAll(shop);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    if (shop.size() < sysPagesize) {
                        layout_shop.setLoadmoreable(false);
                    } else {
                        layout_shop.setLoadmoreable(true);
                    }
                } else {
                    layout_shop.loadmoreSuccess();
                    if (shop.size() > 0) {
                        shops.addAll(shop);
                    } else {
                        layout_shop.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData(2);
                break;
            }
            case GOODS_PERSON_LIST: {
                String page2 = netTask.getParams().get("page");
                HemaPageArrayResult<GoodsPersonListInfor> pResult = (HemaPageArrayResult<GoodsPersonListInfor>) baseResult;
                // This local list hides the service field of the same name; the field is not
                // touched here.
                ArrayList<GoodsPersonListInfor> service = pResult.getObjects();
                if ("0".equals(page2)) {
                    layout_service.refreshSuccess();
                    services.clear();
                    services.addAll(service);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    if (service.size() < sysPagesize) {
                        layout_service.setLoadmoreable(false);
                    } else {
                        layout_service.setLoadmoreable(true);
                    }
                } else {
                    layout_service.loadmoreSuccess();
                    if (service.size() > 0) {
                        services.addAll(service);
                    } else {
                        layout_service.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData(3);
                break;
            }
            case SHIP_REMOVE:
                if (flag == 1) {
                    // Each successful removal takes out the row whose id the request carried; the
                    // list is redrawn once no removal is pending.
                    for (int i = goods.size() - 1; i >= 0; i--)
                        if (goods.get(i).getId().equals(netTask.getParams().get("keyid")))
                            goods.remove(i);
                    // Suppose count stood at 2 when two removals were sent. The first success
                    // removes its row with count already at 1, so nothing is redrawn. The second
                    // removes its row at 0 and redraws both removals at once.
                    if (adapter_goods.count == 0) {
                        adapter_goods.notifyDataSetChanged();
                    }
                } else if (flag == 2) {
                    // Same id match and redraw rule as the goods branch, applied to the shop list
                    // and its adapter.
                    for (int i = shops.size() - 1; i >= 0; i--)
                        if (shops.get(i).getId().equals(netTask.getParams().get("keyid")))
                            shops.remove(i);
                    if (adapter_shops.count == 0) {
                        adapter_shops.notifyDataSetChanged();
                    }
                } else if (flag == 3) {
                    for (int i = services.size() - 1; i >= 0; i--)
                        if (services.get(i).getId().equals(netTask.getParams().get("keyid")))
                            services.remove(i);
                    if (adapter_service.count == 0) {
                        adapter_service.notifyDataSetChanged();
                    }
                }
                break;

        }
    }

    // 刷新数据
    private void freshData(int type) {
        // type picks the tab: 1 is goods, 2 is shops, and any other value is services. The first
        // call for a tab builds its adapter from that tab's list and attaches it to the tab's list
        // view. Later calls reset the empty-list text and ask the adapter to redraw.
        if (type == 1) {
            if (adapter_goods == null) {
                adapter_goods = new GoodsCangListAdapter(mContext, goods);
                adapter_goods.setEmptyString("抱歉，您尚未收藏任何商品");
                listView_good.setAdapter(adapter_goods);
            } else {
                adapter_goods.setEmptyString("抱歉，您尚未收藏任何商品");
                adapter_goods.notifyDataSetChanged();
            }
        } else if (type == 2) {
            if (adapter_shops == null) {
                adapter_shops = new ShopCangListAdapter(mContext, shops);
                adapter_shops.setEmptyString("抱歉，您尚未收藏任何商家");
                listView_shop.setAdapter(adapter_shops);
            } else {
                adapter_shops.setEmptyString("抱歉，您尚未收藏任何商家");
                adapter_shops.notifyDataSetChanged();
            }
        } else {
            if (adapter_service == null) {
                adapter_service = new ServiceCangListAdapter(mContext, services);
                adapter_service.setEmptyString("抱歉，您尚未收藏任何服务");
                listView_service.setAdapter(adapter_service);
            } else {
                adapter_service.setEmptyString("抱歉，您尚未收藏任何服务");
                adapter_service.notifyDataSetChanged();
            }
        }
    }

    /**
     * 服务器返回错误信息后的回调
     */
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GOODS_LIST:
                String page = netTask.getParams().get("page");
                // A failed refresh still runs freshData so the list, or its empty text, is drawn
                // even if the first load never succeeded; a failed load-more ends the footer
                // animation and steps the page back.
                if ("0".equals(page)) {
                    layout_goods.refreshFailed();
                    freshData(1);
                } else {
                    layout_goods.loadmoreFailed();
                    page_good--;
                }

                break;
            // Shops and services follow the same refresh and load-more rules as goods, each with
            // its own layout, page counter and freshData type.
            case SHOP_LIST:
                String page1 = netTask.getParams().get("page");
                if ("0".equals(page1)) {
                    layout_shop.refreshFailed();
                    freshData(2);
                } else {
                    layout_shop.loadmoreFailed();
                    page_shop--;
                }
                break;
            case GOODS_PERSON_LIST:
                String page2 = netTask.getParams().get("page");
                if ("0".equals(page2)) {
                    layout_service.refreshFailed();
                    freshData(3);
                } else {
                    layout_service.loadmoreFailed();
                    page_service--;
                }
                break;
            case SHIP_REMOVE:
                // On a server refusal the server's own message is shown, and the list is redrawn
                // with the rows that earlier replies removed and the refused row unchecked.
                showTextDialog(baseResult.getMsg());
                freshData(flag);
                break;
        }
    }

    /**
     * 获取数据失败的回调（服务器或网络异常）
     */
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        // Network and server failures get the same list handling as server refusals; only the
        // removal message differs.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case GOODS_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout_goods.refreshFailed();
                    freshData(1);
                } else {
                    layout_goods.loadmoreFailed();
                    // Load-more raises page_good before sending, so from 2 a pull asks for page 3.
                    // When that request fails the counter returns to 2, and the next pull asks for
                    // page 3 again.
                    page_good--;
                }
                break;
            case SHOP_LIST:
                String page1 = netTask.getParams().get("page");
                if ("0".equals(page1)) {
                    layout_shop.refreshFailed();
                    freshData(2);
                } else {
                    layout_shop.loadmoreFailed();
                    page_shop--;
                }
                break;
            case GOODS_PERSON_LIST:
                String page2 = netTask.getParams().get("page");
                if ("0".equals(page2)) {
                    layout_service.refreshFailed();
                    freshData(3);
                } else {
                    layout_service.loadmoreFailed();
                    page_service--;
                }
                break;
            case SHIP_REMOVE:
                // On a network or server failure a fixed message is shown instead of a server
                // message, and the list is redrawn as on a refusal.
                showTextDialog("删除关系失败");
                freshData(flag);
                break;
        }
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void findView() {
        // Each tab has a label, an image shown only while that tab is selected, a refresh layout
        // and a list view. The goods views use the ids without a numeric suffix, shops use suffix
        // 1 and services suffix 2.
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (Button) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);

        text_goods = (TextView) findViewById(R.id.layout_0);
        image_goods = (ImageView) findViewById(R.id.imageview_0);
        layout_goods = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listView_good = (XtomListView) findViewById(R.id.listview);

        text_shop = (TextView) findViewById(R.id.layout_1);
        image_shop = (ImageView) findViewById(R.id.imageview_1);
        layout_shop = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout1);
        listView_shop = (XtomListView) findViewById(R.id.listview1);

        text_service = (TextView) findViewById(R.id.layout_2);
        image_service = (ImageView) findViewById(R.id.imageview_2);
        layout_service = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout2);
        listView_service = (XtomListView) findViewById(R.id.listview2);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        layout_bottom = (LinearLayout) findViewById(R.id.linearlayout);
        text_delete = (TextView) findViewById(R.id.textview);
    }

    @Override
    protected void setListener() {
        title.setText("我的收藏");
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setText("编辑");
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode is read from the button's own text. The first label turns it on and
                // any other text turns it off, so the text is the only record of the mode.
                String value = ((Button) v).getText().toString();
                if ("编辑".equals(value)) {
                    right.setText("保存");
                    layout_bottom.setVisibility(View.VISIBLE);
                    // Only the active tab's adapter shows or hides its checkboxes.
                    if (flag == 1) {
                        adapter_goods.showCheckbox();
                    } else if (flag == 2) {
                        adapter_shops.showCheckbox();
                    } else if (flag == 3) {
                        adapter_service.showCheckbox();
                    }
                } else {
                    right.setText("编辑");
                    layout_bottom.setVisibility(View.GONE);
                    if (flag == 1) {
                        adapter_goods.hideCheckbox();
                    } else if (flag == 2) {
                        adapter_shops.hideCheckbox();
                    } else if (flag == 3) {
                        adapter_service.hideCheckbox();
                    }
                }
            }
        });

        text_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the goods label only switches views. It never reloads, because onCreate
                // already requested the goods list.
                flag = 1;
                text_goods.setTextColor(mContext.getResources().getColor(
                        R.color.hong));
                image_goods.setVisibility(View.VISIBLE);
                layout_goods.setVisibility(View.VISIBLE);
                layout_shop.setVisibility(View.GONE);
                layout_service.setVisibility(View.GONE);
                text_shop.setTextColor(mContext.getResources().getColor(
                        R.color.word_black));
                image_shop.setVisibility(View.INVISIBLE);
                text_service.setTextColor(mContext.getResources().getColor(
                        R.color.word_black));
                image_service.setVisibility(View.INVISIBLE);
            }
        });
        // Refresh restarts at page 0, which the success handler treats as a full replacement.
        // Load-more raises the page before requesting, and the failure handlers lower it again.
        layout_goods.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
                page_good = 0;
                getGoodsList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
                page_good++;
                getGoodsList();
            }

        });
        text_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 2;
                text_goods.setTextColor(mContext.getResources().getColor(
                        R.color.word_black));
                image_goods.setVisibility(View.INVISIBLE);
                layout_goods.setVisibility(View.GONE);
                layout_service.setVisibility(View.GONE);
                layout_shop.setVisibility(View.VISIBLE);
                text_shop.setTextColor(mContext.getResources().getColor(
                        R.color.hong));
                image_shop.setVisibility(View.VISIBLE);
                text_service.setTextColor(mContext.getResources().getColor(
                        R.color.word_black));
                image_service.setVisibility(View.INVISIBLE);
                // The first shop click starts the first load and shows the progress bar. Later
                // clicks only switch views; further loads come from pull to refresh or load-more.
                if (isFirst) {
                    isFirst = false;
                    progressBar.setVisibility(View.VISIBLE);
                    getShopList();
                }
            }
        });
        // Same paging rules as the goods layout, using page_shop.
        layout_shop.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
                page_shop = 0;
                getShopList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
                page_shop++;
                getShopList();
            }

        });
        text_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 3;
                text_goods.setTextColor(mContext.getResources().getColor(
                        R.color.word_black));
                image_goods.setVisibility(View.INVISIBLE);
                layout_goods.setVisibility(View.GONE);
                layout_shop.setVisibility(View.GONE);
                layout_service.setVisibility(View.VISIBLE);
                text_shop.setTextColor(mContext.getResources().getColor(
                        R.color.word_black));
                image_shop.setVisibility(View.INVISIBLE);
                text_service.setTextColor(mContext.getResources().getColor(
                        R.color.hong));
                image_service.setVisibility(View.VISIBLE);
                // Same one-time first load as the shop tab, guarded by isFirst1 for services.
                if (isFirst1) {
                    isFirst1 = false;
                    progressBar.setVisibility(View.VISIBLE);
                    getPersonList();
                }
            }
        });
        // Same paging rules as the goods layout, using page_service.
        layout_service.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
                page_service = 0;
                getPersonList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout paramXtomRefreshLoadmoreLayout) {
                page_service++;
                getPersonList();
            }

        });
        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes from whichever tab flag currently names.
                delete();
            }
        });
    }

    /**
     * Sends one removal request per checked row of the active tab. The rows themselves leave the
     * lists only as each request succeeds. Each tab passes its own fixed type argument with the
     * row id: "2" for goods, "3" for shops, "1" for services.
     */
    private void delete() {
        if (flag == 1) {
            // An empty tab stops here with a toast, so no request or progress dialog starts.
            if(goods == null || goods.size() == 0){
                XtomToastUtil.showShortToast(mContext, "您尚未收藏商品，无法删除");
                return;
            }
            // values is read as one checked flag per row, matched by position with goods, and the
            // checked entry is taken out of values before the request is sent; walking from the
            // end keeps the lower positions matched.
            for (int i = adapter_goods.values.size() - 1; i >= 0; i--) {
                if (adapter_goods.values.get(i)) {
                    // good is the row being removed; it leaves the adapter's checked items too.
                    good = goods.get(i);
                    adapter_goods.values.remove(i);
                    adapter_goods.buttons.remove(good);
                    // goods itself is not changed in this loop, so goods.get(i) is still the row
                    // just found checked.
                    getNetWorker().shipRemove(user.getToken(), "2",
                            goods.get(i).getId());
                }
            }
        } else if (flag == 2) {
            if (shops == null || shops.size() == 0) {
                XtomToastUtil.showShortToast(mContext, "您尚未收藏商家，无法删除");
                return;
            }
            // Same backward walk as the goods tab, using the shop adapter's values and buttons.
            for (int i = adapter_shops.values.size() - 1; i >= 0; i--) {
                if (adapter_shops.values.get(i)) {
                    shop = shops.get(i);
                    adapter_shops.values.remove(i);
                    adapter_shops.buttons.remove(shop);
                    getNetWorker().shipRemove(user.getToken(), "3",
                            shops.get(i).getId());
                }
            }
        } else if (flag == 3) {
            if (services == null || services.size() == 0) {
                XtomToastUtil.showShortToast(mContext, "您尚未收藏服务，无法删除");
                return;
            }
            // Same backward walk, using the service adapter's values and buttons.
            for (int i = adapter_service.values.size() - 1; i >= 0; i--) {
                if (adapter_service.values.get(i)) {
                    service = services.get(i);
                    adapter_service.values.remove(i);
                    adapter_service.buttons.remove(service);
                    getNetWorker().shipRemove(user.getToken(), "1",
                            services.get(i).getId());
                }
            }
        }
    }

    /**
     * Zero-based page index for goods. 0 means refresh, and each failed load-more steps it back by
     * one.
     */
    private int page_good = 0;
    /**
     * Rows shown on the goods tab. They are cleared and refilled on refresh, extended on
     * load-more, and trimmed by id on each successful removal.
     */
    private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();

    /**
     * Page index and rows for the shop tab, kept by the same rules as the goods pair.
     */
    private int page_shop = 0;
    private ArrayList<ShopListInfor> shops = new ArrayList<ShopListInfor>();

    /**
     * Page index and rows for the service tab, kept by the same rules as the goods pair.
     */
    private int page_service = 0;
    private ArrayList<GoodsPersonListInfor> services = new ArrayList<GoodsPersonListInfor>();

    // flag=1为商品
    private int flag = 1;
    /**
     * isFirst guards the shop tab's one-time first load and isFirst1 the service tab's. Each turns
     * false on the first click of its tab and stays false.
     */
    private boolean isFirst = true, isFirst1 = true;
}
