/*
 * Activity that transfers money to another client in two server steps. On create it loads the
 * current user and requests that user's record again from the server. Confirming the form submits
 * an order whose keyid JSON holds the amount, the target client id and a note. A successful order
 * opens a password popup, which sends the payment call using the returned pubid. All network
 * callbacks branch on the request's BaseHttpInformation: before and after show and hide a progress
 * dialog, success moves the flow on, and failures show messages or offer a recharge.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderAddInfor;
import com.welvatro.hxl.module.User;

import xtom.frame.util.XtomToastUtil;

/**
 * 转账
 *
 */
public class ChatAccountActivity extends BaseActivity {
    private TextView left;
    private Button right;
    private TextView title;
    private EditText edit_money;
    private EditText edit_content;
    private TextView text_ok;
    /**
     * Target client id read from the launching intent in getExras; it is null when the extra is
     * absent.
     */
    private String to_client_id;
    private User user;
    private HemaButtonDialog dialog;
    private PopupWindow mWindow;
    private EditText editText_pwd;
    private TextView btn_cancel;
    private TextView btn_ok;
    private ViewGroup mViewGroup;
    /**
     * Amount text as typed when the order was submitted, kept as a string and never parsed here.
     */
    private String totalmoney;
    /**
     * Order identifier from the ORDER_ADD response; the payment request depends on it, so payment
     * can only follow a successful order.
     */
    private String pubid;

    @Override
    protected void onCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_chataccount);
        super.onCreate(paramBundle);
        // The application's user supplies the token and id for the first request; the CLIENT_GET
        // success handler later replaces it.
        user = hm_HxlApplication.getInstance().getUser_2();
        getNetWorker().clientGet(user.getToken(), user.getId());

    }

    @Override
    protected void callBeforeDataBack(HemaNetTask paramHemaNetTask) {
        BaseHttpInformation information = (BaseHttpInformation) paramHemaNetTask
                .getHttpInformation();
        // Only these three requests have progress text; any other request type falls through
        // without a dialog.
        switch (information) {
            case CLIENT_GET:
                showProgressDialog("正在获取...");
                break;
            case FEEACCOUNT_REMOVE:
                showProgressDialog("正在支付...");
                break;
            case ORDER_ADD:
                showProgressDialog("正在生成订单...");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask paramHemaNetTask) {
        BaseHttpInformation information = (BaseHttpInformation) paramHemaNetTask
                .getHttpInformation();
        // Each request shown in callBeforeDataBack gets its progress dialog closed here, whether
        // the call succeeded or failed.
        switch (information) {
            case CLIENT_GET:
                cancelProgressDialog();
                break;
            case FEEACCOUNT_REMOVE:
                cancelProgressDialog();
                break;
            case ORDER_ADD:
                cancelProgressDialog();
                break;

        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask paramHemaNetTask,
                                            HemaBaseResult paramHemaBaseResult) {
        BaseHttpInformation information = (BaseHttpInformation) paramHemaNetTask
                .getHttpInformation();
        switch (information) {
            case CLIENT_GET:
                HemaArrayResult<User> uResult = (HemaArrayResult<User>) paramHemaBaseResult;
                // Takes the first object and assumes the server returned at least one user.
                user = uResult.getObjects().get(0);
                break;
            case FEEACCOUNT_REMOVE:
                showTextDialog("支付成功");
                // The title view only serves to post a delayed task, so the success dialog stays
                // visible for 1000 ms before the activity closes.
                title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            case ORDER_ADD:
                HemaArrayResult<OrderAddInfor> sResult = (HemaArrayResult<OrderAddInfor>) paramHemaBaseResult;
                pubid = sResult.getObjects().get(0).getPubid();
                // The popup opens only after the order exists, so pubid is set before any payment
                // attempt.
                toInputPaypwd();
                break;

            default:
                break;
        }
    }

    private void toInputPaypwd() {
        // Closes a popup left from an earlier order so repeated order successes do not stack
        // windows.
        if (mWindow != null)
            mWindow.dismiss();
        mWindow = new PopupWindow(mContext);
        mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // An empty background drawable lets the focusable popup close on an outside touch or the
        // back key.
        mWindow.setBackgroundDrawable(new BitmapDrawable());
        mWindow.setFocusable(true);
        mWindow.setAnimationStyle(R.style.PopupAnimation);
        mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pop_inputpwd, null);
        editText_pwd = (EditText) mViewGroup.findViewById(R.id.textview);
        btn_cancel = (TextView) mViewGroup.findViewById(R.id.textview_0);
        btn_ok = (TextView) mViewGroup.findViewById(R.id.textview_1);
        mWindow.setContentView(mViewGroup);

        // The popup is anchored to its own inflated view and centred full screen; the click
        // listeners are attached right after and are in place before any tap.
        mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWindow.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = editText_pwd.getText().toString();
                // An empty password only shows a toast and keeps the popup open for another try.
                if (isNull(pwd)) {
                    XtomToastUtil.showShortToast(mContext, "请输入支付密码");
                } else {
                    // Uses the user's token, which the order click handler re-reads from the
                    // application, and the pubid from the latest order.
                    getNetWorker().feeaccountRemove(user.getToken(), pubid, pwd);
                    // The popup closes as soon as the request is sent; the outcome arrives through
                    // the FEEACCOUNT_REMOVE callbacks.
                    mWindow.dismiss();
                }
            }
        });
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask paramHemaNetTask,
                                           HemaBaseResult paramHemaBaseResult) {
        BaseHttpInformation information = (BaseHttpInformation) paramHemaNetTask
                .getHttpInformation();
        switch (information) {
            case FEEACCOUNT_REMOVE:
                // Server error 107 offers a recharge instead of showing the server's message; any
                // other error shows the message text.
                if (paramHemaBaseResult.getError_code() == 107) {//余额不足
                    showButton();
                } else {
                    showTextDialog(paramHemaBaseResult.getMsg());
                }
                break;
        }
    }

    private void showButton() {
        // The recharge dialog is built once and reused on later balance failures.
        if (dialog == null) {
            dialog = new HemaButtonDialog(mContext);
            dialog.setText("您的账户余额不足，是否去充值?");
            dialog.setLeftButtonText("取消");
            dialog.setRightButtonText("去充值");
            dialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.hong));
            dialog.setButtonListener(new ButtonListener());
        }
        dialog.show();
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask paramHemaNetTask,
                                            int paramInt) {
        // Handles failures of the request itself, as opposed to error replies from the server,
        // with one fixed message per request type.
        BaseHttpInformation information = (BaseHttpInformation) paramHemaNetTask
                .getHttpInformation();
        switch (information) {
            case CLIENT_GET:
                showTextDialog("获取用户信息失败");
                break;
            case FEEACCOUNT_REMOVE:
                showTextDialog("支付失败");
                break;
            case ORDER_ADD:
                showTextDialog("提交订单失败");
                break;
        }
    }

    @Override
    protected void findView() {
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (Button) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);
        edit_money = (EditText) findViewById(R.id.edittext_0);
        edit_content = (EditText) findViewById(R.id.edittext_1);
        text_ok = (TextView) findViewById(R.id.button);
    }

    @Override
    protected void getExras() {
        to_client_id = mIntent.getStringExtra("to_client_id");
    }

    @Override
    protected void setListener() {
        title.setText("转账");
        // The right title button is hidden but still takes up its layout space.
        right.setVisibility(View.INVISIBLE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                totalmoney = edit_money.getText().toString();
                String content = edit_content.getText().toString();
                // Only an empty amount is rejected; the note may be empty.
                if (isNull(totalmoney)) {
                    showTextDialog("抱歉，请输入转账金额");
                } else {
                    // Re-reads the user from the application, replacing the one loaded by
                    // CLIENT_GET before the order is sent.
                    user = hm_HxlApplication.getInstance().getUser_2();

                    // user-entered values are quoted so they cannot break the JSON
                    String keyid = "[" + "{\"total_fee\":" + JSONObject.quote(totalmoney)
                            + ",\"to_client_id\":\"" + to_client_id + "\","
                            + "\"content\":" + JSONObject.quote(content) + "}" + "]";

                    // The response comes back through the ORDER_ADD branches of the callbacks.
                    getNetWorker().orderAdd(user.getToken(), "6", keyid, "0",
                            "0", "0");

                }
            }
        });
    }

    /**
     * Buttons of the low-balance dialog: the left one only closes it, and the right one opens the
     * recharge screen while this activity stays on the stack, so the user can return and retry.
     */
    private class ButtonListener implements
            HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
            Intent it = new Intent(mContext, ChargeMoneyActivity.class);
            startActivity(it);
        }
    }

}
