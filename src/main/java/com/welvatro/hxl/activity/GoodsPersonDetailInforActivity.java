/*
 * Shows one goods contact record together with its paged reply list, and lets the poster delete
 * the record and any logged-in user like or unlike it. The record id comes from the intent, and
 * the logged-in user's token comes from the application, with "0" when nobody is logged in. The
 * detail request runs first, and its success or failure callback then requests reply page 0. Each
 * reply result updates the shared replys list and the refresh/load-more state, then freshData
 * builds or updates the single adapter. The like, unlike and delete requests show a blocking
 * progress dialog that closes when the response returns, and a successful delete closes the
 * screen.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.GoodsPersonDetailAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsPersonDetailInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 商品人脉详情
 */
public class GoodsPersonDetailInforActivity extends BaseActivity {
    private View rootView;
    private TextView left;
    private ImageButton right;
    private TextView title;

    private RefreshLoadmoreLayout layout; // 刷新适配容器
    private ProgressBar progressBar; //只在第一次显示
    private XtomListView mListView;
    private LinearLayout layout_middle;
    private TextView leftContent;
    private TextView rightContent;

    /**
     * Zero-based reply page to request next; page 0 means a refresh that replaces the list, and
     * any higher page appends to it.
     */
    private int page = 0;
    /**
     * Record id read from the intent extra "id"; both the detail and reply requests send it.
     */
    private String id;

    private User user;
    /**
     * Stays "0" when no user is logged in, so the detail request still goes out without a real
     * token.
     */
    private String token = "0";
    private LinearLayout layout_delete;

    private boolean isSelf = false;//是否为当前用户自己发布的，决定是否显示删除
    /**
     * First object of the detail result; stays null if the detail request fails.
     */
    private GoodsPersonDetailInfor infor;
    private GoodsPersonDetailAdapter adapter;
    /**
     * Replies gathered across all loaded pages; the adapter is given this same list.
     */
    private ArrayList<Reply> replys = new ArrayList<Reply>();
    public int type = 0;//0 代表显示详情page 1代表显示评论page

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_goodpersondetail);
        super.onCreate(savedInstanceState);
        // A null user turns like/unlike into a login prompt and leaves isSelf unchanged in
        // freshData.
        user = hm_HxlApplication.getInstance().getUser_2();
        if (user != null) {
            token = user.getToken();
        }
        // Only the detail is requested here; the reply list is requested later from the detail
        // callbacks, whether the detail call succeeded or failed.
        getDetailInfor();
    }

    /**
     * 请求商品人脉详情
     */
    private void getDetailInfor() {
        getNetWorker().goodsPersonGet(token, id);
    }

    /**
     * 获取评论列表
     */
    private void getReplyList() {
        getNetWorker().replyList("1", id, page);
    }

    /**
     * 点 赞 / 取消点赞
     * keyType 0：点赞 其他：取消点赞
     */
    public void operate(String keytype) {
        // Users who are not logged in are sent to login and no request is made.
        if (user == null) {
            ToLogin.showLogin(mContext);
            return;
        }
        if ("0".equals(keytype)) { //点赞
            getNetWorker().shipAdd(user.getToken(), "1", infor.getId());
        } else {  //取消点赞
            getNetWorker().shipRemove(user.getToken(), "1", infor.getId());
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Only the three user actions (like, unlike, delete) show the blocking dialog; the detail
        // and reply loads run without one.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case SHIP_ADD: //点赞
                showProgressDialog("请稍后...");
                break;
            case SHIP_REMOVE: //取消点赞
                showProgressDialog("请稍后...");
                break;
            case REMOVE:
                showProgressDialog("请稍后...");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        // The list and its spinner are switched only for the reply list, so the screen stays on
        // the spinner until the reply request returns, whatever the outcome.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case REPLY_LIST:
                layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            case SHIP_ADD: //点赞
                cancelProgressDialog();
                break;
            case SHIP_REMOVE: //取消点赞
                cancelProgressDialog();
                break;
            case REMOVE:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }


    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case REPLY_LIST:
                // The page is read from the request's own params rather than the field, so each
                // response is handled as the page it was actually requested for.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<Reply> pResult = (HemaPageArrayResult<Reply>) baseResult;
                ArrayList<Reply> pays = pResult.getObjects();
                if ("0".equals(page)) { //刷新
                    layout.refreshSuccess();
                    replys.clear();
                    replys.addAll(pays);
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    // If the page size is 10 and a refresh returns 7 replies, load-more is turned
                    // off; if it returns exactly 10, load-more stays on even if no more exist.
                    int sysPagesize = application.getSysInitInfo().getSys_pagesize();
                    if (pays.size() < sysPagesize) {  //当前获取的数据不足以支撑下次加载更多
                        layout.setLoadmoreable(false);
                    } else {   //下次加载更多可能还有数据
                        layout.setLoadmoreable(true);
                    }
                } else { //加载更多
                    layout.loadmoreSuccess();
                    // An empty load-more page turns load-more off, but the page counter is not
                    // stepped back.
                    if (pays.size() > 0) { //本次加载到了新数据
                        replys.addAll(pays);
                    } else { //说明下次加载更多不再有数据
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            case GOODS_PERSON_GET: //人脉详情
                HemaArrayResult<GoodsPersonDetailInfor> hResult = (HemaArrayResult<GoodsPersonDetailInfor>) baseResult;
                // With no detail object the user sees an error, and the screen closes after one
                // second; the title view is used only to post the delayed finish.
                if (hResult.getObjects() == null || hResult.getObjects().size() == 0) {
                    showTextDialog("抱歉，服务器出现问题");
                    title.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                } else {
                    // A successful detail load always chains to the reply list, so a
                    // pull-to-refresh reloads both.
                    infor = hResult.getObjects().get(0);
                    getReplyList();
                }
                break;
            case SHIP_ADD: //点赞
                // The like flag is updated locally only after the server accepts the request; the
                // record is not fetched again.
                infor.setLoveflag("1");
                adapter.setInfor(infor);
                adapter.notifyDataSetChanged();
                break;
            case SHIP_REMOVE: //取消点赞
                infor.setLoveflag("0");
                adapter.setInfor(infor);
                adapter.notifyDataSetChanged();
                break;
            case REMOVE:
                showTextDialog("删除成功");
                // The screen closes one second after the success message, giving the user time to
                // read it.
                title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes ownership, shows or hides the delete bar, then creates the adapter once and
     * updates it on every later call.
     */
    private void freshData() {
        if (infor != null && user != null) {
            // The delete option appears only when the logged-in user's id matches the record's
            // client id.
            if (user.getId().equals(infor.getClient_id())) {
                isSelf = true;
            } else {
                isSelf = false;
            }
        }
        if (isSelf) {
            layout_delete.setVisibility(View.VISIBLE);
        } else {
            layout_delete.setVisibility(View.GONE);
        }
        // The first call creates and attaches the adapter; later calls pass the current record and
        // list to the same adapter and refresh it.
        if (adapter == null) {
            adapter = new GoodsPersonDetailAdapter(mContext, infor, replys, mListView,rootView);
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
            case REPLY_LIST:
                // Failed refreshes still call freshData, so the adapter is built and its empty
                // text can show.
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) { //刷新
                    layout.refreshFailed();
                    freshData();
                } else { //加载更多
                    // Undoes the increment made when the load-more started, so a retry asks for
                    // the same page again.
                    this.page--;
                    layout.loadmoreFailed();
                }
                break;
            case GOODS_PERSON_GET:
                // When the detail load fails, the replies are still requested, and infor stays
                // null.
                getReplyList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        rootView = findViewById(R.id.father);
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (ImageButton) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
        layout_middle = (LinearLayout) findViewById(R.id.layout);
        leftContent = (TextView) findViewById(R.id.textview_0);
        rightContent = (TextView) findViewById(R.id.textview_1);
        layout_delete = (LinearLayout) findViewById(R.id.linearlayout);
    }

    @Override
    protected void getExras() {
        id = mIntent.getStringExtra("id");
    }

    @Override
    protected void setListener() {
        title.setText("详情");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XtomToastUtil.showShortToast(mContext, "您点击了分享按钮");
            }
        });
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {// 开始刷新
                // Refresh starts again from the detail request, which in turn asks for reply page
                // 0.
                page = 0;
                getDetailInfor();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {// 开始加载更多
                // The page is advanced before the request; a load-more that fails steps it back.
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
                // Once the first list row has scrolled off the top, the floating tab bar is shown
                // and styled for the current tab; at row 0 it is hidden again. The visibility
                // checks keep it from being restyled on every scroll event.
                if (firstVisibleItem >= 1) {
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
        leftContent.setText("详细描述");
        leftContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switches to the details tab and redraws the list through freshData.
                type = 0;
                freshData();
            }
        });
        rightContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = 1;
                freshData();
            }
        });
        // This runs before any data arrives, so isSelf is still false and the delete bar starts
        // hidden.
        if (isSelf) {
            layout_delete.setVisibility(View.VISIBLE);
        } else {
            layout_delete.setVisibility(View.GONE);
        }

        layout_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
    }

    private HemaButtonDialog dialog;

    private void showDeleteDialog() {
        // The dialog is built once on first use and reused on later taps.
        if (dialog == null) {
            dialog = new HemaButtonDialog(mContext);
            dialog.setText("确定要删除当前服务吗?");
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("删除");
            dialog.setRightButtonTextColor(mContext.getResources().getColor(
                    R.color.word_black));
            dialog.setButtonListener(new ButtonListener());
        }
        dialog.show();

    }

    private class ButtonListener implements HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            // The delete request uses the loaded record's id, not the intent id.
            getNetWorker().remove("1", infor.getId());
        }

    }

    /**
     * Type 0 highlights the left (details) tab and type 1 the right (comments) tab by swapping
     * background drawables and text colours, then redraws the list.
     */
    public void setBackGround(int type) {
        if (type == 0) {
            leftContent.setBackgroundResource(R.drawable.bg_image_left_s);
            leftContent.setTextColor(mContext.getResources()
                    .getColor(R.color.white));
            rightContent.setBackgroundResource(R.drawable.bg_image_right_n);
            rightContent.setTextColor(mContext.getResources().getColor(
                    R.color.title));
        } else {
            leftContent.setBackgroundResource(R.drawable.bg_image_left_n);
            leftContent.setTextColor(mContext.getResources().getColor(
                    R.color.title));
            rightContent.setBackgroundResource(R.drawable.bg_image_right_s);
            rightContent.setTextColor(mContext.getResources().getColor(
                    R.color.white));
        }
        adapter.notifyDataSetChanged();
    }
}
