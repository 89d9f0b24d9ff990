/*
 * Builds one pull-to-refresh list page per Params entry, and each page loads delivery orders
 * filtered by that entry's status and keytype. instantiateItem inflates a page and gives it its
 * own BaseNetWorker, stored as the view's tag. It also attaches an OnStartListener, which sends
 * page-numbered requests, and an OnTaskExecuteListener, which turns the replies into that page's
 * list. setPrimaryItem starts the first refresh when a page becomes current, and destroyItem sets
 * that trigger again. Every request uses the user and district name read once in the constructor.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.HemaNetWorker;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.BaseNetTaskExecuteListener;
import com.welvatro.hxl.BaseNetWorker;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.OrderRenRenActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.XtomObject;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 订单列表的ViewPagerAdapter
 */
public class OrderViewPagerAdapter extends PagerAdapter {
    /**
     * Shared with the caller; its size is the page count, and pager positions index straight into
     * it.
     */
    private ArrayList<Params> paramsList;
    protected Context mContext;
    private User user;
    private String district;

    /**
     * 构造
     *
     * @param mContext
     * @param paramsList 页面参数列表
     */
    public OrderViewPagerAdapter(Context mContext, ArrayList<Params> paramsList) {
        this.mContext = mContext;
        this.paramsList = paramsList;
        // Read once here, so each request built later reuses these same user and district values.
        user = hm_HxlApplication.getInstance().getUser_2();
        // The context must be an OrderRenRenActivity, or this cast throws ClassCastException.
        district = ((OrderRenRenActivity) mContext).getDistrictName();
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager instead of a NullPointerException.
        return paramsList == null ? 0 : paramsList.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object arg1) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return v == arg1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
                               Object object) {
        Params params = paramsList.get(position);
        View view = (View) object;
        // The flag lives on Params, so the automatic first refresh runs once per built page, the
        // first time it becomes visible; destroyItem sets the flag again.
        if (params.isFirstSetPrimary) {
            RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
                    .findViewById(R.id.refreshLoadmoreLayout);
            // This is the OnStartListener set in instantiateItem, so the first display resets
            // current_page to 0 and requests page 0.
            refreshLoadmoreLayout.getOnStartListener().onStartRefresh(refreshLoadmoreLayout);//初始化刷新
            params.isFirstSetPrimary = false;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each call builds a new page view with its own listeners and worker.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final Params params = paramsList.get(position);
        // Inflated without a parent; the view is attached to the container below.
        View view = layoutInflater.inflate(R.layout.pageritem_rllistview_progress, null);
        RefreshLoadmoreLayout refreshLoadmoreLayout = (RefreshLoadmoreLayout) view
                .findViewById(R.id.refreshLoadmoreLayout);
        HemaNetWorker netWorker = new BaseNetWorker(mContext);
        netWorker
                .setOnTaskExecuteListener(new OnTaskExecuteListener(mContext,
                        view, params));
        // The page's listener reads this tag back to find the page's worker.
        view.setTag(netWorker);
        refreshLoadmoreLayout.setOnStartListener(new OnStartListener(params,
                netWorker, view));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // A page rebuilt at this position must refresh again on first display, since its new
        // listener holds no data.
        paramsList.get(position).isFirstSetPrimary = true;
    }

    private class OnStartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
        private BaseNetWorker netWorker;
        private Params params;
        /**
         * Index of the last requested page; the request sends it and the reply echoes it back as
         * the "page" param.
         */
        private Integer current_page = 0;

        private OnStartListener(Params params, HemaNetWorker netWorker,
                                View view) {
            this.params = params;
            this.netWorker = (BaseNetWorker) netWorker;
        }

        @Override
        public void onStartRefresh(XtomRefreshLoadmoreLayout rl) {
            // A refresh always restarts from page 0, whatever was loaded before.
            current_page = 0;
            netWorker.deliveryList(user.getToken(), district, "", params.status, params.keytype, current_page);
        }

        @Override
        public void onStartLoadmore(XtomRefreshLoadmoreLayout rl) {
            // Incremented before sending, so after pages 0 and 1 the next load asks for page 2; a
            // failed load undoes this through rollbackPage.
            current_page++;
            netWorker.deliveryList(user.getToken(), district, "", params.status, params.keytype, current_page);
        }

    }

    private class OnTaskExecuteListener extends BaseNetTaskExecuteListener {
        private ProgressBar progressBar;
        private XtomRefreshLoadmoreLayout layout;
        private XtomListView listView;
        private Params params;
        private OrderRenRenAdapter adapter;
        /**
         * Owned by this page's listener and passed to OrderRenRenAdapter in freshData, which then
         * refreshes from it through notifyDataSetChanged.
         */
        private ArrayList<Delivery> goodsList = new ArrayList<Delivery>();

        private View pageView;

        private OnTaskExecuteListener(Context mContext, View v, Params params) {
            super(mContext);
            layout = (XtomRefreshLoadmoreLayout) v
                    .findViewById(R.id.refreshLoadmoreLayout);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            listView = (XtomListView) layout.findViewById(R.id.listview);
            this.params = params;
            pageView = v;
        }

        @Override
        public void onPreExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            BaseHttpInformation information = (BaseHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
            }
        }

        @Override
        public void onPostExecute(HemaNetWorker netWorker, HemaNetTask netTask) {
            BaseHttpInformation information = (BaseHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case DELIVERY_LIST:
                    // Runs after a list request completes whether it succeeded or failed, so the
                    // spinner gives way to the list.
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onServerSuccess(HemaNetWorker netWorker, HemaNetTask netTask,
                                    HemaBaseResult baseResult) {
            BaseHttpInformation information = (BaseHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case DELIVERY_LIST:
                    // The echoed page number tells a refresh ("0") apart from a load-more; it is
                    // compared as a string.
                    String page = netTask.getParams().get("page");
                    HemaPageArrayResult<Delivery> gResult = (HemaPageArrayResult<Delivery>) baseResult;
                    ArrayList<Delivery> notices = gResult.getObjects();
                    if ("0".equals(page)) {
                        layout.refreshSuccess();
                        goodsList.clear();
                        goodsList.addAll(notices);
                        hm_HxlApplication application = hm_HxlApplication.getInstance();
                        int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                        // With a system page size of 10, a first page of 7 rows disables
                        // load-more, while 10 rows keeps it on in case more follow.
                        if (notices.size() < sysPagesize) {
                            layout.setLoadmoreable(false);
                        } else {
                            layout.setLoadmoreable(true);
                        }
                    } else {
                        // Load-more results are appended to the existing rows rather than
                        // replacing them.
                        layout.loadmoreSuccess();
                        if (notices.size() > 0) {
                            goodsList.addAll(notices);
                        } else {
                            // An empty load-more page means the end was reached, so further loads
                            // are switched off and a toast is shown.
                            layout.setLoadmoreable(false);
                            XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                        }
                    }
                    freshData();
                    break;
                // This reloads page 0 of the page whose worker distributed the order.
                case DISTRIBUTE:
                    ((BaseNetWorker) netWorker).deliveryList(user.getToken(), district, "", params.status, params.keytype, 0);
                    break;
            }
        }


        /**
         * Creates the item adapter lazily on the first result or first-page failure, and only
         * notifies it afterwards.
         */
        private void freshData() {
            if (adapter == null) {
                // The item adapter is created on the first result with this page's own worker.
                adapter = new OrderRenRenAdapter(mContext,
                        goodsList, listView, (BaseNetWorker) pageView.getTag(), params.keytype);
                adapter.setEmptyString("抱歉，目前没有数据");
                listView.setAdapter(adapter);
            } else {
                adapter.setEmptyString("抱歉，目前没有数据");
                adapter.notifyDataSetChanged();
            }
        }


        private void rollbackPage() {
            // layout is the RefreshLoadmoreLayout whose OnStartListener was set in
            // instantiateItem, so both casts match that setup.
            OnStartListener listener = (OnStartListener) ((RefreshLoadmoreLayout) layout)
                    .getOnStartListener();
            // Example: a failed load of page 2 returns current_page to 1, so the next load-more
            // asks for page 2 again.
            listener.current_page--;
        }

        @Override
        public void onServerFailed(HemaNetWorker netWorker, HemaNetTask netTask,
                                   HemaBaseResult baseResult) {
            BaseHttpInformation information = (BaseHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case DELIVERY_LIST:
                    String page = netTask.getParams().get("page");
                    // A failed first page still calls freshData, so the list appears with the
                    // empty-data message.
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshData();
                    } else {
                        // Only load-more failures roll back the page counter; refresh failures
                        // leave it at 0.
                        layout.loadmoreFailed();
                        rollbackPage();
                    }
                    break;
            }
        }

        @Override
        public void onExecuteFailed(HemaNetWorker netWorker, HemaNetTask netTask,
                                    int failedType) {
            // Network-level failures get the same handling as server-reported failures in
            // onServerFailed.
            BaseHttpInformation information = (BaseHttpInformation) netTask
                    .getHttpInformation();
            switch (information) {
                case DELIVERY_LIST:
                    String page = netTask.getParams().get("page");
                    if ("0".equals(page)) {
                        layout.refreshFailed();
                        freshData();
                    } else {
                        layout.loadmoreFailed();
                        rollbackPage();
                    }
                    break;
            }
        }

    }

    /**
     * 参数集
     */
    public static class Params extends XtomObject {
        /**
         * Package-private so the adapter can set and clear it directly; true means the page's next
         * primary display triggers a refresh.
         */
        boolean isFirstSetPrimary = true;

        /**
         * Passed unchanged as the status argument of every deliveryList request for this page.
         */
        private String status;
        /**
         * Sent with every list request and also handed to OrderRenRenAdapter when it is created.
         */
        private String keytype;


        /**
         * 构造函数
         *
         * @param keytype
         * @param status
         */
        public Params(String keytype, String status) {
            super();
            this.keytype = keytype;
            this.status = status;
        }


    }
}
