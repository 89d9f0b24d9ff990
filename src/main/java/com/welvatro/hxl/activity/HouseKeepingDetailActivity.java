/*
 * Shows one item's detail with a paged reply list below it, identified by the "id" intent extra.
 * Loading is chained: getDetail requests the detail, and its success or failure callback then
 * requests page 0 of the replies, so both reach the adapter together through freshData.
 * Pull-to-refresh repeats the whole chain, while load-more asks only for the next reply page. A
 * two-tab strip floats over the list once it is scrolled past its first row, and the chosen tab is
 * kept in type.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.HouseKeepingDetailAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.HouseKeepingDetailInfor;
import com.welvatro.hxl.module.Reply;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 *家政公司详情
 */
public class HouseKeepingDetailActivity extends BaseActivity{
    private TextView title;
    private View rootView;
    private Button right;
    private TextView left;
    private RefreshLoadmoreLayout layout;
    private HouseKeepingDetailAdapter adapter;
    private String id;
    private HouseKeepingDetailInfor infor;
    /**
     * Shared with the adapter: cleared and refilled on a page-0 result, appended to on later
     * pages.
     */
    private ArrayList<Reply> replys = new ArrayList<>();
    /**
     * Zero-based reply page index; load-more raises it before the request and a failed load-more
     * lowers it again.
     */
    private int page = 0;
    private ProgressBar progressBar;
    private XtomListView mListView;
    private LinearLayout layout_middle;
    private TextView leftContent, rightContent;
    public int type = 0; // 0：左侧标签 1：右侧标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and getDetail comes after it, because the
        // request needs id, which only getExras assigns.
        setContentView(R.layout.activity_housekeepingdetail);
        super.onCreate(savedInstanceState);
        getDetail();
    }

    private void getDetail(){
        // Its result arrives in the success or failure callback below, and each of them goes on to
        // request the reply list.
        getNetWorker().houseKeepGet(id);

    }

    private void getReplyList() {
        getNetWorker().replyList("1", id, page);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {

        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // Only the reply request swaps the spinner for the list, so the progress bar stays up
        // through both chained requests.
        switch (information) {
            case REPLY_LIST:
                layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        HemaArrayResult<HouseKeepingDetailInfor> hResult;
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case HOUSEKEEPING_GET: // 详情
                hResult = (HemaArrayResult<HouseKeepingDetailInfor>) baseResult;
                // With no detail object the screen shows an error and closes itself one second
                // later, and replies are not requested.
                if (hResult.getObjects() == null || hResult.getObjects().size() == 0) {
                    showTextDialog("抱歉，服务器出现问题");
                    title.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },1000);
                    return;
                }
                // Only the first returned object is used as the detail.
                infor = hResult.getObjects().get(0);
                getReplyList();
                break;
            case REPLY_LIST: // 回复列表
                // This local string is the page parameter the request was sent with, not the page
                // field it shadows.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<Reply> pResult = (HemaPageArrayResult<Reply>) baseResult;
                ArrayList<Reply> pays = pResult.getObjects();
                if ("0".equals(page)) {
                    // 刷新成功
                    layout.refreshSuccess();
                    replys.clear();
                    replys.addAll(pays);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo()
                            .getSys_pagesize();
                    // A short first page means nothing follows, for example 7 replies against a
                    // system page size of 10 turns load-more off.
                    if (pays.size() < sysPagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    // 加载更多成功
                    layout.loadmoreSuccess();
                    // An empty later page is the end of the list: load-more is switched off and a
                    // toast tells the user.
                    if (pays.size() > 0) {
                        replys.addAll(pays);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
        }
    }

    private void freshData() {
        // The first call builds the adapter around the shared replys list, and later calls pass it
        // the current detail and list and redraw.
        if (adapter == null) {

            adapter = new HouseKeepingDetailAdapter(mContext, infor, replys, mListView, rootView);
            adapter.setEmptyString("抱歉，获取数据失败");
            mListView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉，获取数据失败");
            adapter.setInfor(infor);
            adapter.setReplys(replys);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {

            case HOUSEKEEPING_GET: // 详情
                // A failed detail request still loads the replies, so infor keeps whatever value
                // it had before, null on the first load.
                getReplyList();
                break;
            case REPLY_LIST:
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    // A failed refresh still calls freshData, so the adapter exists and can show
                    // its empty-data message.
                    freshData();
                } else {
                    layout.loadmoreFailed();
                    // Undoes the increment from onStartLoadmore, so retrying asks for the same
                    // page again.
                    this.page--;
                }
                break;

        }
    }

    @Override
    protected void findView() {
        rootView = findViewById(R.id.rootView);
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (Button) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        layout_middle = (LinearLayout) findViewById(R.id.layout);
        leftContent = (TextView) findViewById(R.id.textview_0);
        rightContent = (TextView) findViewById(R.id.textview_1);
    }

    @Override
    protected void getExras() {
        id = mIntent.getStringExtra("id");
    }

    @Override
    protected void setListener() {
        title.setText("详情");
        right.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout mlayout) {
                // A refresh goes back to page 0 and reloads the detail first, which then chains
                // into the reply request.
                page = 0;
                getDetail();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout mlayout) {
                page++;
                getReplyList();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The floating tabs appear once the first row has scrolled off, and are restyled
                // from type because they were hidden while it changed.
                if (firstVisibleItem >= 1) {
                    // Visibility changes only on a transition, so the many scroll callbacks do not
                    // restyle the tabs again and again.
                    if (layout_middle.getVisibility() == View.GONE) {
                        layout_middle.setVisibility(View.VISIBLE);
                        setBackGround(type);
                    }
                } else {
                    if (layout_middle.getVisibility() == View.VISIBLE) {
                        layout_middle.setVisibility(View.GONE);
                    }
                }
            }
        });
        leftContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab stores its index in type, restyles both tabs, and rebinds the adapter
                // through freshData.
                type = 0;
                setBackGround(type);
                freshData();
            }
        });
        rightContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 1;
                setBackGround(type);
                freshData();
            }
        });
    }

    /**
     * Any value other than 0 selects the right tab. The final notifyDataSetChanged needs the
     * adapter that freshData creates, so it must not run before the first load has finished.
     */
    public void setBackGround(int type) {
        if (type == 0) {
            leftContent.setBackgroundResource(R.drawable.bg_image_left_s);
            leftContent.setTextColor(mContext.getResources().getColor(R.color.white));
            rightContent.setBackgroundResource(R.drawable.bg_image_right_n);
            rightContent.setTextColor(mContext.getResources().getColor(R.color.title));
        } else {
            leftContent.setBackgroundResource(R.drawable.bg_image_left_n);
            leftContent.setTextColor(mContext.getResources().getColor(R.color.title));
            rightContent.setBackgroundResource(R.drawable.bg_image_right_s);
            rightContent.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        adapter.notifyDataSetChanged();
    }

}
