/*
 * Shows the current user's score history as a paged list. onCreate reads the user from the
 * application and requests the page held in page with the user's token. The framework callbacks
 * then route the SCORE_LIST response by the request's page parameter: "0" replaces the list, and
 * any other value appends to it. The scores list is the shared state that freshData hands to the
 * adapter. The RefreshLoadmoreLayout is told whether refresh or load-more succeeded or failed, and
 * whether more loading is allowed.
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
import com.welvatro.hxl.adapter.ScoreListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Score;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

/**
 * 积分明细
 */
public class ScoreRecordActivity extends BaseActivity {
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private ScoreListAdapter adapter;
	/**
	 * Holds every row shown so far; first-page results replace its contents and later pages are
	 * appended.
	 */
	private ArrayList<Score> scores = new ArrayList<Score>();
	private TextView title,left;
	private Button right;
	/**
	 * Sent as the page parameter of the score list request; the callbacks compare that parameter
	 * with "0" to tell a fresh load from a load-more.
	 */
	private int page = 0;
	
    private User user;


    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scorerecord);
    	super.onCreate(savedInstanceState);
    	// getRecordList calls getToken on this user without a null check, so a null user would
    	// throw there.
    	user = hm_HxlApplication.getInstance().getUser_2();
    	getRecordList();
    }

    /**
     * 获取列表
     */
    private void getRecordList() {
        getNetWorker().scoreList(user.getToken(),page);
    }

    /**
     * @param netTask 网络请求任务
     */
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            default:
                break;
        }
    }

    /**
     * @param netTask 网络请求任务
     */
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SCORE_LIST: {
                // For the score list request the progress bar is hidden and the list layout shown
                // here, apart from the success and failure handling below.
                progressBar.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                break;
            }

            default:
                break;
        }
    }

    /**
     * @param netTask    网络请求任务
     * @param baseResult 服务器返回的结果实体
     */
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SCORE_LIST: {
                // The page is read back from the request's own parameters, so the branch matches
                // the request that produced this result.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<Score> pResult = (HemaPageArrayResult<Score>) baseResult;
                // This local list shadows the field; this.scores is the accumulated list the
                // adapter shows.
                ArrayList<Score> scores = pResult.getObjects();
                if ("0".equals(page)) {
                    layout.refreshSuccess();
                    this.scores.clear();
                    this.scores.addAll(scores);
                    hm_HxlApplication application= hm_HxlApplication.getInstance();
                    int sys_pagesize=application.getSysInitInfo().getSys_pagesize();
                    // A short first page means nothing follows. With a system page size of 20, 15
                    // rows turn load-more off, while exactly 20 rows turn it on.
                    if(scores.size()<sys_pagesize){
                        layout.setLoadmoreable(false);
                    }else{
                        layout.setLoadmoreable(true);
                    }
                } else {
                    layout.loadmoreSuccess();
                    // An empty later page ends paging: load-more is disabled and a toast says the
                    // end has been reached.
                    if (scores.size() > 0) {
                        this.scores.addAll(scores);
                    } else {// 没有更多数据时，隐藏加载更多
                        layout.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(mContext, "已经到最后啦");
                    }
                }

                // Runs after both branches so the adapter reflects the new rows.
                freshData();

                break;
            }

            default:
                break;
        }
    }

    private void freshData() {
        // The adapter is created on the first call and bound to the list view; later calls only
        // reset the empty message and notify it.
        if (adapter == null) {
            adapter = new ScoreListAdapter(mContext, scores);
            adapter.setEmptyString("抱歉，目前尚未有积分明细");
            mListView.setAdapter(adapter);
        } else {
            adapter.setEmptyString("抱歉，目前尚未有积分明细");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param netTask    网络请求任务
     * @param baseResult 服务器返回的错误实体
     */
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SCORE_LIST: {
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    // A failed first page still calls freshData so the list view gets an adapter
                    // carrying the empty-list message. A failed later page only ends the load-more
                    // state and keeps the existing rows.
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * @param netTask 网络请求任务
     * @param failedType  失败类型
     */
    protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case SCORE_LIST: {
                String page = netTask.getParams().get("page");
                if ("0".equals(page)) {
                    // Same handling as a server-reported failure, here for a request that returned
                    // no usable data.
                    layout.refreshFailed();
                    freshData();
                } else {
                    layout.loadmoreFailed();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取控件
     */
    protected void findView() {
    	// setListener uses title, left and right, so these lookups must run before it.
    	title = (TextView)findViewById(R.id.title_text);
    	left = (TextView)findViewById(R.id.title_btn_left);
    	right = (Button)findViewById(R.id.title_btn_right);
    	layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mListView = (XtomListView) findViewById(R.id.listview);
    }

    /**
     * 获取要传递的参数
     */
    protected void getExras() {
    }

    /**
     * 事件监听
     */
    protected void setListener() {
        title.setText("积分明细");
        // INVISIBLE hides the right title button but keeps its space in the title bar.
        right.setVisibility(View.INVISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The left title button closes this screen.
				finish();
			}
		});
    }

}
