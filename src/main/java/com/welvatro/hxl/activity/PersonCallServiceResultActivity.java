/*
 * Shows a paged list of service providers that match filters passed in the Intent, fetched through
 * the network worker. The filter fields from getExras and the token chosen in onCreate feed every
 * getList call, and currentPage tracks which page was last requested. Pull-to-refresh resets the
 * page to zero and load-more advances it. Server responses arrive in the callBack methods, which
 * either replace the list (page "0") or append to it, then redraw through freshData. A failed
 * load-more steps currentPage back so the next attempt repeats the same page.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.GoodsPersonListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 按找人方式提交呼叫服务后显示搜索结果
 */
public class PersonCallServiceResultActivity extends BaseActivity {
	private TextView titleText, titleLeft;
    private Button titleRight;
    private RefreshLoadmoreLayout layout;
    private ProgressBar progressBar;
    private XtomListView listView;

    private GoodsPersonListAdapter adapter;
    /**
     * Holds every loaded row. Refreshes clear and refill it in place rather than reassigning it,
     * because this same object is handed to the adapter in freshData.
     */
    private ArrayList<GoodsPersonListInfor> cashs = new ArrayList<GoodsPersonListInfor>();
    /**
     * Zero-based index of the latest requested page; after two load-mores it is 2.
     */
    private Integer currentPage = 0;
    /**
     * Sent as the token when no user is logged in; onCreate replaces it with the user's token when
     * there is one.
     */
    private String token = "0";

    //取得Intent传入的参数
    private String type_id,district_name,minprice,maxprice;
    /**
     * Default to 0 when the Intent carries no coordinates; they are passed to the adapter only
     * when it is first built.
     */
    private double lat,lng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_callserviceresult);
        super.onCreate(savedInstanceState);
        User user = hm_HxlApplication.getInstance().getUser_2();
        if (user != null) {
            token = user.getToken();
        }
        // Loads page 0 at once. The Intent filters and the views must already be set by this
        // point, since getList and the callbacks use them without null checks.
        getList();
    }

    private void getList() {
        // The page number goes out with the request; the callbacks read it back from the task's
        // params to tell a refresh from a load-more.
        getNetWorker().goodsPersonList(token,"2",type_id,district_name,"0",minprice,maxprice, currentPage);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation info = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation info = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case GOODS_PERSON_LIST:
                // Hides the loading spinner and reveals the list once the list request has
                // returned.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation info = (BaseHttpInformation) netTask
                .getHttpInformation();
        hm_HxlApplication application;
        switch (info) {
            case GOODS_PERSON_LIST:
                // This is the page the request was actually sent with, not the current value of
                // currentPage, so each response is matched to its own request.
                String page = netTask.getParams().get("page");
                @SuppressWarnings("unchecked")
                HemaPageArrayResult<GoodsPersonListInfor> cResult = (HemaPageArrayResult<GoodsPersonListInfor>) baseResult;
                // This local shadows the field; the field is reached through this.cashs below.
                ArrayList<GoodsPersonListInfor> cashs = cResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    this.cashs.clear();
                    this.cashs.addAll(cashs);
                    application = hm_HxlApplication.getInstance();
                    int pagesize = application.getSysInitInfo().getSys_pagesize();
                    // With a page size of 10, a first page of 7 rows means there is nothing more,
                    // so load-more is turned off; a full page of 10 rows keeps it on.
                    if (cashs.size() < pagesize) {
                        layout.setLoadmoreable(false);
                    } else {
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // An empty load-more page marks the end: load-more is switched off and a toast
                    // tells the user there is nothing further.
                    if (cashs.size() > 0) {
                        this.cashs.addAll(cashs);
                    } else {
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }
                freshData();
                break;
            default:
                break;
        }
    }

    private void freshData() {
        // The adapter is built only once, using the coordinates as they are at that moment; later
        // calls only notify it that the list changed.
        if (adapter == null) {
            adapter = new GoodsPersonListAdapter(mContext, cashs, lng, lat);
            adapter.setEmptyString("抱歉，没有找到匹配的服务");
            listView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉，没有找到匹配的服务");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation info = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case GOODS_PERSON_LIST:
                String page = netTask.getParams().get("page");
                // A failed refresh still calls freshData, so the adapter is created and attached
                // even when the very first load fails.
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    // Undoes the increment made in onStartLoadmore. If page 3 fails, currentPage
                    // goes back to 2 and the next load-more asks for page 3 again.
                    currentPage = currentPage - 1;
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

        BaseHttpInformation info = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (info) {
            case GOODS_PERSON_LIST:
                String page = netTask.getParams().get("page");
                // Handled the same way as a server-reported failure, so the paging state is
                // consistent whichever way the request failed.
                if ("0".equals(page)) {
                    layout.refreshFailed();
                    freshData();
                } else {
                    currentPage = currentPage - 1;
                    layout.loadmoreFailed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        titleText = (TextView) findViewById(R.id.title_text);
        titleLeft = (TextView) findViewById(R.id.title_btn_left);
        titleRight = (Button) findViewById(R.id.title_btn_right);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (XtomListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        titleText.setText("匹配服务");
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setVisibility(View.GONE);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                // Resets paging; the page "0" response clears the list before adding rows.
                currentPage = 0;
                getList();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                // Advances before sending; the failure callbacks roll this back if the request
                // fails.
                currentPage = currentPage + 1;
                getList();
            }
        });
    }

    @Override
    protected void getExras() {
        // Any missing string extra stays null and is sent as is by getList.
        type_id = mIntent.getStringExtra("type_id");
        district_name = mIntent.getStringExtra("district_name");
        minprice = mIntent.getStringExtra("minprice");
        maxprice = mIntent.getStringExtra("maxprice");
        lat = mIntent.getDoubleExtra("lat", 0);
        lng = mIntent.getDoubleExtra("lng", 0);

    }
}
