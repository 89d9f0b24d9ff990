/*
 * Shows a three-tab message screen: chat conversations read from a local database, and replies and
 * system notices fetched page by page from the server. The flag field records the visible tab (0
 * chat, 1 reply, 2 system). It decides what the title-bar popup's clear-all and mark-all-read
 * actions and the confirm dialog act on. Requests go out through getNetWorker and come back
 * through the callBefore/After/Success/Failed hooks, which update the reply or system list and
 * then build or notify its adapter through freshData. Chat rows are reloaded from FirPagDBClient
 * on resume, on show or hide, and on each chatFresh callback while registered with ChatFresh;
 * their unread totals drive MainActivity's notice dot.
 */
package com.welvatro.hxl.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.FirPagCount;
import com.welvatro.hm_FrameWork.chat.FirPagDBClient;
import com.welvatro.hm_FrameWork.chat.HemaChat;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseFragment;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.LoginActivity;
import com.welvatro.hxl.activity.MainActivity;
import com.welvatro.hxl.adapter.NoticeReplyAdapter;
import com.welvatro.hxl.adapter.NoticeSysAdapter;
import com.welvatro.hxl.chat.ChatListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.MsgListInfor;
import com.welvatro.hxl.module.Notice;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 功能:消息界面
 */
public class NoticeFragment extends BaseFragment implements ChatFresh.ChatFreshListener {
    private TextView title, left;
    private ImageButton right;
    private ProgressBar progressBar;

    private LinearLayout layout_empty, layout_all;
    private TextView text_login;

    private TextView text_chat, text_reply, text_sys;
    private RefreshLoadmoreLayout layout_chat, layout_reply, layout_sys;
    private XtomListView chat_listview, reply_listview, sys_listview;
    /**
     * Written only by the three tab click handlers; refreshData, the popup's mark-all-read and the
     * dialog's clear-all all read it to decide which list they act on.
     */
    private int flag = 0;// 0——聊天，1——回复，2——系统

    /**
     * Makes only the first tap on the reply tab request a page; later taps just switch visibility
     * and leave reloading to pull-to-refresh.
     */
    private boolean isFirstReply = true;
    /**
     * Zero-based index of the last requested reply page: set to 0 on refresh, incremented before
     * load-more, and decremented on a failed load-more so the next attempt asks for the same page
     * again.
     */
    private int page_reply = 0;

    private boolean isFirstSys = true;
    private int page_sys = 0;
    /**
     * Type sent with the notice list request; the initial value is overwritten with "1" (tab
     * click, refresh) or "2" (load-more) before any request uses it.
     */
    private String keytype = "3";

    /**
     * One entry per chat conversation, refilled in place by refreshData so that the
     * ChatListAdapter holding this same list sees the change; each getcount() is treated as an
     * integer unread count.
     */
    private ArrayList<FirPagCount> counts = new ArrayList<FirPagCount>();
    /**
     * Passed to NoticeReplyAdapter and mutated in place by the success handlers, so the adapter
     * only needs notifyDataSetChanged.
     */
    private ArrayList<MsgListInfor> replys = new ArrayList<MsgListInfor>();
    /**
     * Shared with NoticeSysAdapter in the same way as replys.
     */
    private ArrayList<Notice> sysNotices = new ArrayList<Notice>();

    private ChatListAdapter adapter;
    /**
     * Obtained lazily in refreshData and closed in onDestroy.
     */
    private FirPagDBClient firPagDBClient;
    private NoticeReplyAdapter adapter_reply;
    private NoticeSysAdapter adapter_sys;

    /**
     * Cached by init; only the system-tab click reads it again, so token-using requests rely on it
     * being non-null.
     */
    private User user;

    /**
     * Rebuilt on every showPopWindow call after dismissing the previous instance.
     */
    private PopupWindow mWindow;
    private ViewGroup mViewGroup;
    private TextView send_allclear, send_allread, send_cancel;

    /**
     * Created once and reused; its text and button listener are replaced on each showDialog call.
     */
    private HemaButtonDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; init then reads view fields, so they must
        // already have been assigned by findView when init runs.
        setContentView(R.layout.activity_notice);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Picks between the logged-out layout (login link, popup button hidden) and the logged-in
     * tabbed layout from the user held by the application.
     */
    private void init() {
        user = hm_HxlApplication.getInstance().getUser_2();
        if (user == null) {
            layout_empty.setVisibility(View.VISIBLE);
            right.setVisibility(View.INVISIBLE);

            layout_all.setVisibility(View.GONE);
            text_login.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(), LoginActivity.class);
                    startActivity(it);
                }
            });
        } else {
            layout_empty.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);

            layout_all.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Sends the notice list request with the user's token; the reply arrives in NOTICE_LIST, where
     * the page is read back from the request parameters rather than from page_sys.
     */
    private void getNoticeList(String keytype, int page) {
        getNetWorker().noticeList(user.getToken(), keytype, page);
    }

    /**
     * Same pattern for replies; the result is handled under NEW_MSG_LIST.
     */
    private void getMsgList(int page) {
        getNetWorker().newMsgList(user.getToken(), page);
    }

    /**
     * Both branches reload chat data; they differ only in whether this fragment registers for or
     * leaves ChatFresh callbacks. The notice dot is rechecked afterwards.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (MainActivity.isStart) {
            if (!hidden) {
                refreshData();
                ChatFresh.addChatFreshListener(this);
            } else {
                refreshData();
                ChatFresh.removeChatFreshListener(this);
            }
            checkPoint();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Chat data is reloaded and chat callbacks re-registered on every resume, and the dot is
        // rechecked once the base class has resumed.
        if (MainActivity.isStart) {
            refreshData();
            ChatFresh.addChatFreshListener(this);
        }
        super.onResume();
        if (MainActivity.isStart) {
            checkPoint();
        }
    }

    /**
     * Shows the dot when either the summed chat unread counts or the stored "count" preference is
     * non-zero; an empty preference counts as 0. Example: counts "2" and "3" with no stored value
     * give 5 and 0, so the dot is shown.
     */
    private void checkPoint() {
        MainActivity activity = (MainActivity) getActivity();
        if (user == null) {
            activity.hideNoticePoint();
        } else {
            int count = 0;
            if (counts != null && counts.size() > 0) {
                for (int i = 0; i < counts.size(); i++) {
                    FirPagCount fcount = counts.get(i);
                    count += Integer.parseInt(fcount.getcount());
                }
            }
            String count_n = XtomSharedPreferencesUtil.get(
                    getActivity(), "count");
            if (isNull(count_n)) {
                count_n = "0";
            }
            int c = Integer.parseInt(count_n);
            if (c == 0 && count == 0) {
                activity.hideNoticePoint();
            } else {
                activity.showNoticePoint();
            }
        }
    }

    /**
     * Matches the registration made in onResume and onHiddenChanged so callbacks stop once the
     * fragment is no longer visible.
     */
    @Override
    public void onStop() {
        if (MainActivity.isStart) {
            ChatFresh.removeChatFreshListener(this);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown runs only under the same MainActivity.isStart condition as the setup in
        // onResume.
        if (MainActivity.isStart) {
            ChatFresh.removeChatFreshListener(this);
            if (firPagDBClient != null) {
                firPagDBClient.close();
            }
            releaseChat();
        }
        super.onDestroy();
    }

    /**
     * Releases the shared chat instance only when a user was loaded by init.
     */
    private void releaseChat() {
        if (user != null) {
            HemaChat chat = HemaChat.getInstance(getActivity());
            chat.release();
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NOTICE_SAVEOPERATE:
                showProgressDialog("\u8bf7\u7a0d\u540e...");
                break;
            case MSG_READ:
                showProgressDialog("");
                break;
            case NEW_MSG_SAVEOPERATE:
                showProgressDialog("\u8bf7\u7a0d\u540e...");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NOTICE_LIST:
                progressBar.setVisibility(View.GONE);
                break;
            case NOTICE_SAVEOPERATE:
                cancelProgressDialog();
                break;
            case NEW_MSG_LIST:
                progressBar.setVisibility(View.GONE);
                break;
            case MSG_READ:
                cancelProgressDialog();
                break;
            case NEW_MSG_SAVEOPERATE:
                cancelProgressDialog();
                break;
        }
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NOTICE_LIST: {
                String page1 = netTask.getParams().get("page");
                HemaPageArrayResult<Notice> nResult = (HemaPageArrayResult<Notice>) baseResult;
                ArrayList<Notice> pays1 = nResult.getObjects();
                // Page "0" means a refresh: the list is replaced and load-more is enabled only if
                // a full page came back. Example: with a page size of 20, 12 rows disable
                // load-more and 20 rows enable it.
                if ("0".equals(page1)) {
                    layout_sys.refreshSuccess();
                    sysNotices.clear();
                    sysNotices.addAll(pays1);

                    // 控制是否可以上拉加载
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo()
                            .getSys_pagesize();
                    if (pays1.size() < sysPagesize) {
                        layout_sys.setLoadmoreable(false);
                    } else {
                        layout_sys.setLoadmoreable(true);
                    }
                } else {
                    // A later page appends; an empty page turns load-more off and shows a toast
                    // instead.
                    layout_sys.loadmoreSuccess();
                    if (pays1.size() > 0) {
                        sysNotices.addAll(pays1);
                    } else {
                        layout_sys.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(getActivity(), "\u5df2\u7ecf\u5230\u6700\u540e\u5566");
                    }
                }
                // Builds the system adapter on the first result and notifies it afterwards.
                freshData(2);
                break;
            }
            case NOTICE_SAVEOPERATE: {
                showTextDialog(baseResult.getMsg());
                // The operation is read from the "operatetype" parameter. "4" clears the whole
                // system list, which is the value the clear-all dialog sends. Any other value
                // removes only the notice held in adapter_sys.notice.
                String keytype1 = netTask.getParams().get("operatetype");
                if ("4".equals(keytype1)) {
                    sysNotices.clear();
                } else {
                    // adapter_sys.notice is the item whose delete was confirmed through
                    // showDialog(3), so only that row disappears.
                    sysNotices.remove(adapter_sys.notice);
                }
                adapter_sys.setReplys(sysNotices);
                adapter_sys.notifyDataSetChanged();
                break;
            }
            case NEW_MSG_LIST: {
                // Mirrors NOTICE_LIST for the reply list, using the same system page size to
                // decide load-more.
                String page = netTask.getParams().get("page");
                HemaPageArrayResult<MsgListInfor> pResult = (HemaPageArrayResult<MsgListInfor>) baseResult;
                ArrayList<MsgListInfor> pays = pResult.getObjects();
                if ("0".equals(page)) {
                    layout_reply.refreshSuccess();
                    replys.clear();
                    replys.addAll(pays);

                    // 控制是否可以上拉加载
                    hm_HxlApplication application = hm_HxlApplication.getInstance();
                    int sysPagesize = application.getSysInitInfo()
                            .getSys_pagesize();
                    if (pays.size() < sysPagesize) {
                        layout_reply.setLoadmoreable(false);
                    } else {
                        layout_reply.setLoadmoreable(true);
                    }
                } else {
                    layout_reply.loadmoreSuccess();
                    if (pays.size() > 0) {
                        replys.addAll(pays);
                    } else {
                        layout_reply.setLoadmoreable(false);
                        XtomToastUtil.showShortToast(getActivity(), "\u5df2\u7ecf\u5230\u6700\u540e\u5566");
                    }
                }
                freshData(1);
                break;
            }
            case MSG_READ:
                // After the server accepts the read mark, only the adapter's current item is
                // flipped to looktype "1" locally; no list reload happens.
                adapter_reply.count.setLooktype("1");
                adapter_reply.notifyDataSetChanged();
                break;
            case NEW_MSG_SAVEOPERATE: {
                // "2" is the clear-all request sent from the reply-tab confirm dialog and empties
                // the list; "1" deletes adapter_reply.deleteNotice, the row confirmed through
                // showDialog(2).
                String keytype2 = netTask.getParams().get("keytype");
                if ("2".equals(keytype2)) {
                    replys.clear();
                } else {
                    replys.remove(adapter_reply.deleteNotice);
                }
                adapter_reply.setReplys(replys);
                adapter_reply.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * type 1 handles the reply list and any other value the system list. The adapter is created on
     * first use with the shared list and attached to its ListView; later calls only reset the
     * empty text and notify.
     */
    private void freshData(int type) {
        if (type == 1) {
            if (adapter_reply == null) {
                adapter_reply = new NoticeReplyAdapter(this, replys,
                        reply_listview);
                adapter_reply.setEmptyString("\u62b1\u6b49\uff0c\u76ee\u524d\u5c1a\u672a\u6709\u4efb\u4f55\u56de\u590d");
                reply_listview.setAdapter(adapter_reply);
            } else {
                adapter_reply.setEmptyString("\u62b1\u6b49\uff0c\u76ee\u524d\u5c1a\u672a\u6709\u4efb\u4f55\u56de\u590d");
                adapter_reply.notifyDataSetChanged();
            }
        } else {
            if (adapter_sys == null) {
                adapter_sys = new NoticeSysAdapter(this, sysNotices,
                        sys_listview);
                adapter_sys.setEmptyString("\u62b1\u6b49\uff0c\u76ee\u524d\u5c1a\u672a\u6709\u4efb\u4f55\u901a\u77e5");
                sys_listview.setAdapter(adapter_sys);
            } else {
                adapter_sys.setEmptyString("\u62b1\u6b49\uff0c\u76ee\u524d\u5c1a\u672a\u6709\u4efb\u4f55\u901a\u77e5");
                adapter_sys.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NOTICE_LIST:
                showTextDialog(baseResult.getMsg());
                String page1 = netTask.getParams().get("page");
                if (isNull(page1) || "0".equals(page1)) {
                    layout_sys.refreshFailed();
                    freshData(2);
                } else {
                    layout_sys.loadmoreFailed();
                    page_sys--;
                }
                break;
            case NEW_MSG_LIST:
                showTextDialog(baseResult.getMsg());
                String page = netTask.getParams().get("page");
                if (isNull(page) || "0".equals(page)) {
                    layout_reply.refreshFailed();
                    freshData(1);
                } else {
                    layout_reply.loadmoreFailed();
                    page_reply--;
                }
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case NOTICE_LIST:
                showTextDialog("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                String page1 = netTask.getParams().get("page");
                if (isNull(page1) || "0".equals(page1)) {
                    layout_sys.refreshFailed();
                    freshData(2);
                } else {
                    layout_sys.loadmoreFailed();
                    page_sys--;
                }
                break;
            case NEW_MSG_LIST:
                showTextDialog("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                String page = netTask.getParams().get("page");
                if (isNull(page) || "0".equals(page)) {
                    layout_reply.refreshFailed();
                    freshData(1);
                } else {
                    layout_reply.loadmoreFailed();
                    page_reply--;
                }
                break;
        }
    }

    @Override
    protected void findView() {
        // 标题栏
        title = (TextView) findViewById(R.id.title_text);
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (ImageButton) findViewById(R.id.title_btn_right);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // 未登录
        layout_empty = (LinearLayout) findViewById(R.id.linearlayout);
        text_login = (TextView) findViewById(R.id.textview);

        // 已登录
        layout_all = (LinearLayout) findViewById(R.id.linearlayout2);
        // text
        text_chat = (TextView) findViewById(R.id.textview_0);
        text_reply = (TextView) findViewById(R.id.textview_1);
        text_sys = (TextView) findViewById(R.id.textview_2);

        // chat
        layout_chat = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        chat_listview = (XtomListView) findViewById(R.id.listview);

        // reply
        layout_reply = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout1);
        reply_listview = (XtomListView) findViewById(R.id.listview1);

        // sys
        layout_sys = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout2);
        sys_listview = (XtomListView) findViewById(R.id.listview2);
    }

    @Override
    protected void setListener() {
        // 标题栏
        title.setText("\u6d88\u606f");
        left.setVisibility(View.INVISIBLE);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });

        // text
        text_chat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                text_chat
                        .setBackgroundResource(R.drawable.bg_button_login);
                text_chat.setTextColor(getActivity().getResources()
                        .getColor(R.color.white));
                layout_chat.setVisibility(View.VISIBLE);

                text_reply.setBackgroundResource(getActivity()
                        .getResources().getColor(R.color.transparent));
                text_reply.setTextColor(getActivity().getResources()
                        .getColor(R.color.notice_hui));
                layout_reply.setVisibility(View.GONE);

                text_sys.setBackgroundResource(getActivity().getResources()
                        .getColor(R.color.transparent));
                text_sys.setTextColor(getActivity().getResources().getColor(
                        R.color.notice_hui));
                layout_sys.setVisibility(View.GONE);

                flag = 0;
            }
        });
        text_reply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                text_chat.setBackgroundResource(getActivity().getResources()
                        .getColor(R.color.transparent));
                text_chat.setTextColor(getActivity().getResources().getColor(
                        R.color.notice_hui));
                layout_chat.setVisibility(View.GONE);

                text_reply.setBackgroundResource(R.drawable.bg_button_login);
                text_reply.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                layout_reply.setVisibility(View.VISIBLE);

                text_sys.setBackgroundResource(getActivity().getResources()
                        .getColor(R.color.transparent));
                text_sys.setTextColor(getActivity().getResources().getColor(
                        R.color.notice_hui));
                layout_sys.setVisibility(View.GONE);

                flag = 1;
                if (isFirstReply) {
                    isFirstReply = false;
                    getMsgList(page_reply);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        text_sys.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                text_chat.setBackgroundResource(getActivity().getResources()
                        .getColor(R.color.transparent));
                text_chat.setTextColor(getActivity().getResources().getColor(
                        R.color.notice_hui));
                layout_chat.setVisibility(View.GONE);

                text_reply.setBackgroundResource(getActivity()
                        .getResources().getColor(R.color.transparent));
                text_reply.setTextColor(getActivity().getResources()
                        .getColor(R.color.notice_hui));
                layout_reply.setVisibility(View.GONE);

                text_sys.setBackgroundResource(R.drawable.bg_button_login);
                text_sys.setTextColor(getActivity().getResources().getColor(
                        R.color.white));
                layout_sys.setVisibility(View.VISIBLE);

                flag = 2;
                keytype = "1";
                // The user is read again here before the first notice request, since the cached
                // value may be older than a later login.
                if (isFirstSys) {
                    isFirstSys = false;
                    user = hm_HxlApplication.getInstance().getUser_2();
                    getNoticeList(keytype, page_sys);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // chat
        layout_chat.setRefreshable(false);
        layout_chat.setLoadmoreable(false);

        // reply
        layout_reply
                .setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
                    @Override
                    public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                        // A refresh always restarts from page 0; the success handler sees "0" and
                        // replaces the list.
                        page_reply = 0;
                        getMsgList(page_reply);
                    }

                    @Override
                    public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                        // Incremented before the request; a failure handler decrements it again.
                        page_reply++;
                        getMsgList(page_reply);
                    }
                });

        // sys
        layout_sys
                .setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
                    @Override
                    public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                        page_sys = 0;
                        // Refresh sends type "1" and load-more sends type "2" alongside the page
                        // number.
                        keytype = "1";
                        getNoticeList(keytype,page_sys);
                    }

                    @Override
                    public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
                        page_sys++;
                        keytype = "2";
                        getNoticeList(keytype,page_sys);
                    }
                });
    }

    /**
     * Replaces any open popup with a new full-screen, focusable one built from pop_imageway.
     * Listeners are attached only after the content is shown and its three TextViews found.
     */
    private void showPopWindow() {
        if (mWindow != null) {
            mWindow.dismiss();
        }
        mWindow = new PopupWindow(getActivity());
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        mWindow.setAnimationStyle(R.style.PopupAnimation);
        mViewGroup = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_imageway, null);
        send_allclear = (TextView) mViewGroup.findViewById(R.id.textview);
        send_allread = (TextView) mViewGroup.findViewById(R.id.textview_0);
        send_cancel = (TextView) mViewGroup.findViewById(R.id.textview_1);
        mWindow.setContentView(mViewGroup);
        mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
        setPopListener();
    }

    /**
     * Depends on showPopWindow having just assigned the three views and mWindow; every action
     * dismisses the popup first.
     */
    private void setPopListener() {
        // cancel
        send_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
        // clear all
        send_allclear.setText("\u5168\u90e8\u6e05\u7a7a");
        send_allclear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
                showDialog(1);
            }
        });
        // mark all as read
        send_allread.setText("\u5168\u90e8\u5df2\u8bfb");
        send_allread.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
                // On the chat tab the unread counts are zeroed in memory only and the database is
                // not written. This relies on adapter having been created by refreshData while
                // flag was 0.
                if (flag == 0) {
                    for (int i = 0; i < counts.size(); i++) {
                        FirPagCount count = counts.get(i);
                        int c = Integer.parseInt(count.getcount());
                        if (c != 0) {
                            count.setCount("0");
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On the other tabs a notice operation of type "2" is sent; its result is
                    // handled under NOTICE_SAVEOPERATE.
                    deleteAll("", "", "", "2");
                }
            }
        });
    }

    /**
     * type 1 asks to clear the current tab, and any other type asks to delete one record. A new
     * ButtonListener captures the type, so the confirm button knows which action to run.
     */
    public void showDialog(int type) {
        if (dialog == null) {
            dialog = new HemaButtonDialog(getActivity());
            dialog.setLeftButtonText("\u53d6\u6d88");
            dialog.setRightButtonText("\u786e\u5b9a");
            dialog.setRightButtonTextColor(getActivity()
                    .getResources().getColor(R.color.title));
        }
        if (type == 1) {
            dialog.setText("\u786e\u5b9a\u6e05\u7a7a\u5f53\u524d\u754c\u9762\u5185\u5bb9?");
        } else {
            dialog.setText("\u786e\u5b9a\u5220\u9664\u6b64\u8bb0\u5f55?");
        }
        dialog.setButtonListener(new ButtonListener(type));
        dialog.show();
    }

    /**
     * Carries the dialog type to the confirm click; the left button only closes the dialog.
     */
    private class ButtonListener implements HemaButtonDialog.OnButtonListener {
        int type = 0;

        public ButtonListener(int type) {
            this.type = type;
        }

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            if (type == 1) {
                // The chat tab is cleared locally: the database rows and in-memory counts are
                // removed and the notice dot recomputed. The reply and system tabs send clear-all
                // requests whose success handlers empty their lists.
                if (flag == 0) {
                    firPagDBClient.clearTalk();
                    counts.clear();
                    checkCount();
                    adapter.notifyDataSetChanged();
                } else if (flag == 1) {
                    deleteMsgAll("2", "");
                } else if (flag == 2) {
                    deleteAll("", "", "", "4");
                }
            } else if (type == 2) {
                // deleteNotice must already have been set by the reply adapter before
                // showDialog(2), since its id is sent with keytype "1".
                MsgListInfor notice = adapter_reply.deleteNotice;
                deleteMsgAll("1", notice.getId());
            } else if (type == 3) {
                // Sends the selected notice's id, keytype and keyid with operation "3"; the
                // success handler then removes that same adapter_sys.notice.
                Notice notice = adapter_sys.notice;
                deleteAll(notice.getId(), notice.getKeytype(), notice.getKeyid(), "3");
            }
        }

    }

    /**
     * The last argument selects the operation; the response is handled under NOTICE_SAVEOPERATE.
     */
    private void deleteAll(String id, String keytype, String keyid, String type) {
        getNetWorker().noticeSaveOperate(user.getToken(), id, keytype, keyid, type);
    }

    /**
     * keytype "2" clears all replies and "1" deletes the one with keyid; the success handler reads
     * the same keytype back.
     */
    private void deleteMsgAll(String keytype, String keyid) {
        getNetWorker().newMsgSaveoperate(user.getToken(), keytype, keyid);
    }

    // 聊天相关操作
    @Override
    public void chatFresh() {
        refreshData();
    }

    /**
     * Reloads chat rows into the shared counts list and refreshes the dot. When the chat tab is
     * the visible one, it also installs a fresh ChatListAdapter and hides the progress bar.
     */
    private void refreshData() {
        if (firPagDBClient == null) {
            firPagDBClient = FirPagDBClient.get(getActivity());
        }

        if (flag == 0) {
            layout_chat.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        // The local variable shadows the field; this.counts is cleared and refilled so references
        // held elsewhere stay valid, and a null select result leaves it empty.
        ArrayList<FirPagCount> counts = firPagDBClient.select();
        this.counts.clear();
        if (counts != null) {
            this.counts.addAll(counts);
        }
        checkCount();

        if (flag == 0) {
            adapter = new ChatListAdapter(getActivity(), this.counts, chat_listview);
            adapter.setEmptyString("\u6ca1\u6709\u804a\u5929\u8bb0\u5f55");
            chat_listview.setAdapter(adapter);
        }
    }

    /**
     * Sums chat unread counts, counting any value that fails to parse as 0; it ignores the stored
     * "count" preference that checkPoint also adds. Example: "3", "x", "2" give 5, so the dot is
     * shown.
     */
    public void checkCount() {
        int all = 0;
        for (FirPagCount firPagCount : counts) {
            String count = firPagCount.getcount();
            int c = 0;
            try {
                c = Integer.parseInt(count);
            } catch (Exception e) {
            }
            all += c;
        }
        MainActivity activity = (MainActivity) getActivity();
        if (all == 0) {
            activity.hideNoticePoint();
        } else {
            activity.showNoticePoint();
        }
    }

    /**
     * Builds a status-bar notification from an XMPP message's body and its "dxclientname"
     * property. Tapping it opens MainActivity with extra flag "1". Using the fixed id 0 makes each
     * new notice replace the previous one.
     */
    public void sendNotice(Message message) {
        // 1.获取通知管理器（关联到系统的通知服务）
        NotificationManager nm = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 2.创建一个Builder对象（简化了将复杂的Notification
        // 控件和布局代码进行简化）
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
        String content = message.getBody();
        builder.setSmallIcon(R.drawable.ic_launcher) // 设置小图标
                .setWhen(System.currentTimeMillis()) // 设置时间，时间用于对通知进行排序
                .setContentTitle("\u5168\u57ce\u8d2d");
        String nickname = get(message, "dxclientname");
        builder.setContentText(nickname + "\uff1a" + content);
        // 创建打开的Intent对象并配置
        Intent it = new Intent(getActivity(), MainActivity.class);
        it.putExtra("flag", "1");
        PendingIntent pi = PendingIntent.getActivity(getActivity(), 0, it,
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // 将Intent对象设置到Builder中
        builder.setContentIntent(pi);
        // 通过Builder获取最终的Notification对象
        Notification notification = builder.build();
        // Assigning rather than OR-ing sets the flags field to auto-cancel alone, so the
        // notification is removed once tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 显示通知
        nm.notify(0, notification);
    }

    /**
     * Returns the named message property as a string, or null when the message has no such
     * property.
     */
    private String get(Message message, String name) {
        Object obj = JivePropertiesManager.getProperty(message, name);
        return obj == null ? null : obj.toString();
    }
}
