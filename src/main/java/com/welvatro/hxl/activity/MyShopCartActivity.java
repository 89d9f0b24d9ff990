/*
 * Shows the user's shopping cart as an expandable list of groups and their items, and tracks which
 * items are selected and their total price. Selected groups are passed on to the order submission
 * screen. On start, `init` requests the cart list with the token. A successful response rebuilds
 * `cms` and the parallel `goods` list, carries over earlier check flags, builds a new adapter and
 * recalculates the total. Save operations (delete, clear, change quantity) are told apart by the
 * request's `keytype` parameter, which picks both the progress text and the success handling.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.ShopCartAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.view.ButtonDialog;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyShopCartActivity extends BaseActivity {
    // 返回按钮
    private TextView backBtn;
    private Button clear;
    private TextView title;
    private ProgressBar bar;
    private RefreshLoadmoreLayout layout;
    private String token;
    private ExpandableListView listView;
    private ShopCartAdapter adapter;
    private Button addBtn;
    /**
     * Cart groups from the last successful load; the adapter is built over this same list object,
     * so it is cleared and refilled in place.
     */
    private List<CartListInfor> cms = new ArrayList<CartListInfor>();
    /**
     * Parallel to `cms`: `goods.get(i)` holds the items of `cms.get(i)`, as set up by `dealData`.
     */
    private List<List<CartGoodInfor>> goods = new ArrayList<List<CartGoodInfor>>();
    /**
     * Flat snapshot of every item shown after the previous load, used only to restore check flags
     * when the list is fetched again.
     */
    private List<CartGoodInfor> cs = new ArrayList<CartGoodInfor>();
    /**
     * State of the select-all toggle; `setBac` draws the icon from it and the `allchoose` click
     * flips it.
     */
    public boolean isChecked;
    public ImageView allchoose;
    public TextView total;
    /**
     * Rebuilt by `getCmsChecked` on each checkout tap, holding only groups that have at least one
     * checked item.
     */
    private ArrayList<CartListInfor> cmsChecked = new ArrayList<CartListInfor>();
    private double totalFee = 0.00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shopcart);
        super.onCreate(savedInstanceState);
        // The token is read once here and every cart request below sends it.
        token = hm_HxlApplication.getInstance().getUser_2().getToken();
        init();

    }

    /**
     * Also run by pull-to-refresh, so each reload starts with select-all off before the list is
     * fetched again.
     */
    public void init() {
        isChecked = false;
        getList();
    }

    public void getList() {
        getNetWorker().cartList(token);
    }

    public void cartSaveOperate(String id, String type, String num) {
        getNetWorker().cartSaveoperate(token, id, type, num);
    }

    /**
     * Only save operations get a progress dialog, and only for `keytype` "1", "2" or "3"; any
     * other value shows none.
     */
    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case CART_SAVEOPERATE:
                String keytype = netTask.getParams().get("keytype");
                if ("1".equals(keytype)) {
                    showProgressDialog("正在删除");
                } else if ("2".equals(keytype)) {
                    showProgressDialog("正在清空");
                } else if ("3".equals(keytype)) {
                    showProgressDialog("正在修改数量");
                }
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
            case CART_SAVEOPERATE:
                // Closes the progress dialog opened in `callBeforeDataBack` for the same save
                // request.
                cancelProgressDialog();
                break;
            case CART_LIST:
                // The list is only made visible, and the progress bar hidden, once a list response
                // has come back.
                layout.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);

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
            case CART_SAVEOPERATE:
                String keytype = netTask.getParams().get("keytype");
                if ("1".equals(keytype)) {
                    for (int i = 0; i < cms.size(); i++) {
                        adapter.check(i);
                    }
                    adapter.checkAll();
                    adapter.notifyDataSetChanged();
                } else if ("2".equals(keytype)) {
                    // Clearing empties both parallel lists together so their sizes stay equal. The
                    // adapter was built over these same list objects, so the refresh shows an
                    // empty cart.
                    cms.clear();
                    goods.clear();
                    isChecked = false;
                    setBac();
                    adapter.notifyDataSetChanged();
                } else if ("3".equals(keytype)) {
                    adapter.notifyDataSetChanged();
                }
                // The total is recomputed after every save result, including an unrecognised
                // `keytype`.
                cal();

                break;
            case CART_LIST:
                HemaPageArrayResult<CartListInfor> smResult = (HemaPageArrayResult<CartListInfor>) baseResult;
                layout.refreshSuccess();
                // This local `cms` shadows the field; the two loops below walk it, which is safe
                // because `this.cms` is refilled from it and has the same size.
                ArrayList<CartListInfor> cms = smResult.getObjects();
                this.cms.clear();
                this.cms.addAll(cms);
                // `dealData` must run before the adapter is built. `cs` still holds the previous
                // load's items at this point, because `dealD` only replaces it afterwards.
                dealData();
                layout.setLoadmoreable(false);
                adapter = new ShopCartAdapter(MyShopCartActivity.this, this.cms,
                        goods);
                listView.setAdapter(adapter);
                // Takes the snapshot after the adapter exists, so the next reload can restore
                // these check flags.
                dealD();
                int i;
                for (i = 0; i < cms.size(); i++) {
                    adapter.check(i);
                }
                adapter.checkAll();

                for (i = 0; i < cms.size(); i++) {
                    listView.expandGroup(i);
                }
                // `isChecked` was reset by `init`, so after a reload the select-all icon shows
                // unselected. An empty cart forces that state again.
                setBac();
                if (this.cms.size() == 0) {
                    isChecked = false;
                    setBac();
                }
                cal();
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        String page;
        switch (information) {
            case CART_SAVEOPERATE:
                showTextDialog(baseResult.getMsg());
                break;
            case CART_LIST:
                showTextDialog(baseResult.getMsg());
                page = netTask.getParams().get("page");
                // A missing or "0" page is treated as a refresh; any other page value counts as a
                // failed load-more.
                if (isNull(page) || "0".equals(page)) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        backBtn = (TextView) findViewById(R.id.title_btn_left);
        clear = (Button) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listView = (ExpandableListView) findViewById(R.id.f_cart_list);
        bar = (ProgressBar) findViewById(R.id.progressbar);
        allchoose = (ImageView) findViewById(R.id.f_cart_allchoose);
        total = (TextView) findViewById(R.id.f_cart_total);
        addBtn = (Button) findViewById(R.id.f_cart_add);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        title.setText("购物车");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clear.setText("清空");
        clear.setOnClickListener(new View.OnClickListener() {
            private ButtonDialog buttonDialog;

            @Override
            public void onClick(View v) {
                showDialog("确定清空购物车?");
            }

            private void showDialog(String msg) {
                // The dialog is created on the first tap and reused afterwards, with only its text
                // updated.
                if (buttonDialog == null) {
                    buttonDialog = new ButtonDialog(mContext);
                    buttonDialog.setText(msg);
                    buttonDialog.setLeftButtonText("取消");
                    buttonDialog.setRightButtonText("确定");
                    buttonDialog.setRightButtonTextColor(mContext.getResources()
                            .getColor(R.color.title));
                    buttonDialog.setButtonListener(new ButtonListener());
                } else {
                    buttonDialog.setText(msg);
                }

                buttonDialog.show();
            }


        });
        // `totalFee` starts at 0.00, so the label first reads "￥0.00" until `cal` runs.
        total.setText("￥" + format(totalFee));
        allchoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every group and item is set to the opposite of the current toggle, then the
                // toggle flips. For example, with `isChecked` false everything becomes checked,
                // `isChecked` turns true and the icon switches to `bt_select_s`.
                for (CartListInfor cm : cms
                        ) {
                    cm.setChecked(!isChecked);
                }
                for (List<CartGoodInfor> cgs : goods
                        ) {
                    for (CartGoodInfor cg : cgs
                            ) {
                        cg.setChecked(!isChecked);

                    }
                }


                // The adapter is null until the first successful list load, so the toggle can
                // still flip flags before then.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                isChecked = !isChecked ? true : false;
                setBac();
                cal();
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                init();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

            }


        });
        // Load-more stays off because the cart arrives in one response; `onStartLoadmore` does
        // nothing.
        layout.setLoadmoreable(false);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCmsChecked();
                // Checkout needs at least one checked item. On success the selection is sent as
                // "infors" with flag "1", and this screen closes.
                if (cmsChecked.size() == 0) {
                    showTextDialog("您还没有选择商品");
                } else {
                    Intent i = new Intent(mContext, SubmitOtherOrderActivity.class);
                    i.putExtra("infors", cmsChecked);
                    i.putExtra("flag", "1");
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * Each group whose items include a checked one is added to `cmsChecked`, holding only those
     * checked items. For example, group A with one of two items checked and group B with none give
     * `cmsChecked` = [A with one item]. Group objects in `cms` are changed by this.
     */
    private void getCmsChecked() {
        cmsChecked.clear();
        // Walks `goods` by index and reads `cms` at the same index, relying on `dealData` and the
        // clear branch keeping both lists the same length.
        for (int i = 0; i < goods.size(); i++) {
            CartListInfor cm = cms.get(i);
            ArrayList<CartGoodInfor> cgs = new ArrayList<CartGoodInfor>();
            cm.setBlog_array(cgs);
            boolean bb = false;
            for (int j = 0; j < goods.get(i).size(); j++) {

                if (goods.get(i).get(j).isChecked()) {
                    cm.getCartItems().add(goods.get(i).get(j));
                    bb = true;
                }
            }
            if (bb) {
                cmsChecked.add(cm);
            }
        }
        for (CartListInfor cm : cmsChecked
                ) {
            log_i(cm.toString());
        }
    }

    /**
     * 清空
     */
    private class ButtonListener implements ButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(ButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(ButtonDialog dialog) {
            dialog.cancel();
            // Sends a save request with type "2"; the callbacks treat `keytype` "2" as clearing
            // the cart.
            cartSaveOperate("0", "2", "0");
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        String page;
        switch (information) {
            case CART_SAVEOPERATE:
                // This handles a request that got no server result at all, so only a fixed message
                // is shown instead of a server message.
                showTextDialog("操作失败");
                break;
            case CART_LIST:
                showTextDialog("获取数据失败");
                page = netTask.getParams().get("page");
                if (isNull(page) || "0".equals(page)) {
                    layout.refreshFailed();
                } else {
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sums price times buy count over checked items only. For example, "12.50" × "2" plus "3" ×
     * "1" gives 28.00, shown as "￥28.00". A non-numeric price or count throws
     * `NumberFormatException`.
     */
    private void cal() {
        totalFee = 0.00;
        for (List<CartGoodInfor> bs : goods
                ) {
            for (CartGoodInfor b : bs
                    ) {
                if (b.isChecked()) {
                    Log.i("ss", b.getPrice());
                    totalFee += Double.valueOf(b.getPrice()) * Integer.valueOf(b.getBuycount());
                }
            }
        }
        total.setText("￥" + format(totalFee));
    }

    private String format(double d) {
        // Rounds to two decimals using the device's default locale.
        return String.format("%.2f", d);
    }

    private void setBac() {
        if (!isChecked) {
            allchoose.setBackgroundResource(R.drawable.bt_select_n);
        } else {
            allchoose.setBackgroundResource(R.drawable.bt_select_s);
        }
    }

    /**
     * Rebuilds `goods` in the same group order as `cms`, then copies check flags from the `cs`
     * snapshot onto new items with the same id. If the snapshot holds duplicate ids, the last
     * match wins.
     */
    private void dealData() {
        goods.clear();
        for (CartListInfor cm : cms
                ) {
            List<CartGoodInfor> cartGoods = cm.getCartItems();
            goods.add(cartGoods);
        }
        // keep the checked state of goods from the previous list
        for (List<CartGoodInfor> cgs : goods
                ) {
            for (CartGoodInfor cg : cs
                    ) {
                log_d(cg.toString());
                for (CartGoodInfor c : cgs
                        ) {
                    // A null id on a new item would throw `NullPointerException` here.
                    if (c.getId().equals(cg.getId())) {
                        c.setChecked(cg.isChecked());
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null adapter, so it must only be called after the adapter is set. It flattens
     * the adapter's item lists into `cs`, replacing the earlier snapshot.
     */
    public void dealD() {
        cs.clear();
        for (List<CartGoodInfor> cgs : adapter.getGoods()
                ) {
            for (CartGoodInfor cg : cgs
                    ) {
                cs.add(cg);
            }
        }
    }
}
