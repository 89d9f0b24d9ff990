/*
 * Shows one property-fee bill and lets the user pay it from their account balance with a payment
 * password. onCreate requests the bill with the intent's type and keyid. Every network callback
 * then switches on the request kind. A loaded bill is kept in infor and shown by init, and the
 * submit button sends the payment using that record and the user's token. A successful payment
 * opens the payment list after one second. A failure with code 107 also offers a recharge dialog.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.PropertyPayInfor;
import com.welvatro.hxl.module.User;

/**
 * 物业缴费
 */
public class ChargePropertyMoneyActivity extends BaseActivity {

    /**
     * The bill returned by PROPERTY_PAY_GET. It stays null until that request succeeds with at
     * least one record, which is why submit checks it.
     */
    private PropertyPayInfor infor;
    private TextView text_money, text_name, text_telphone, text_number;
    private TextView left, title;
    private Button right;
    private User user;
    /**
     * type and keyid select the bill to load, and type is passed on as "keytype" to the list
     * screen. A flag of "1" makes the screen view-only: the password field and submit button are
     * hidden, and the record button just finishes.
     */
    private String type, keyid, flag;
    private EditText edit_paypwd;
    private Button btn_submit;
    /**
     * Built on the first insufficient-balance failure and reused on later ones.
     */
    private HemaButtonDialog mDialog;

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_chargepropertymoney);
        super.onCreate(arg0);
        // The request uses type and keyid, which are only assigned in getExras, so that must have
        // run by this point.
        getPropertyPay();
    }

    private void getPropertyPay() {
        // The user is kept in a field because the payment request later reuses the same token.
        user = hm_HxlApplication.getInstance().getUser_2();
        getNetWorker().propertyPayGet(user.getToken(), type, keyid);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // The progress dialog shown here for either request is dismissed in callAfterDataBack.
        switch (information) {
            case FEEACCOUNT_REMOVE:
                showProgressDialog("正在支付...");
                break;
            case PROPERTY_PAY_GET:
                showProgressDialog("正在获取...");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case FEEACCOUNT_REMOVE:
                cancelProgressDialog();
                break;
            case PROPERTY_PAY_GET:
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
            case FEEACCOUNT_REMOVE:
                showTextDialog(baseResult.getMsg());
                // The delay of 1000 ms lets the server message be read before the list opens. This
                // activity is not finished, so Back returns to it.
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent it = new Intent(mContext, PropertyMoneyListActivity.class);
                        it.putExtra("keytype", type);
                        startActivity(it);
                    }
                }, 1000);

                break;
            case PROPERTY_PAY_GET:
                HemaArrayResult<PropertyPayInfor> pResult = (HemaArrayResult<PropertyPayInfor>) baseResult;
                // If no record comes back, the screen closes one second after the notice. The
                // return keeps init from running with a null infor.
                if (pResult.getObjects() == null || pResult.getObjects().size() == 0) {
                    showTextDialog("抱歉，没有获取到数据");
                    title.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    return;
                }
                // Only the first record is used, even if the server returns several.
                infor = pResult.getObjects().get(0);
                init();
                break;
            default:
                break;
        }

    }

    private void init() {
        // An empty total is shown as "0" instead of a blank field.
        text_money.setText(isNull(infor.getTotalmoney()) ? "0" : infor.getTotalmoney());
        text_name.setText(infor.getClient_name());
        text_telphone.setText(infor.getTelphone());
        text_number.setText(infor.getTrade_no());
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case FEEACCOUNT_REMOVE:
                // Code 107 opens the recharge prompt, and the server message is still shown right
                // after it.
                if (baseResult.getError_code() == 107) {
                    showChargeDialog();
                }
                showTextDialog(baseResult.getMsg());
                break;
            case PROPERTY_PAY_GET:
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }

    }

    private void showChargeDialog() {
        // The dialog is set up only once, so later failures call show on the same instance.
        if (mDialog == null) {
            mDialog = new HemaButtonDialog(mContext);
            mDialog.setText("余额不足,是否去充值？");
            mDialog.setLeftButtonText("取消");
            mDialog.setRightButtonText("充值");
            mDialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.hong));
            mDialog.setButtonListener(new ButtonListener());
        }
        mDialog.show();
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case FEEACCOUNT_REMOVE:
                showTextDialog("抱歉，支付失败");
                break;
            case PROPERTY_PAY_GET:
                showTextDialog("抱歉，获取失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void findView() {
        left = (TextView) findViewById(R.id.title_btn_left);
        title = (TextView) findViewById(R.id.title_text);
        right = (Button) findViewById(R.id.title_btn_right);
        text_money = (TextView) findViewById(R.id.textview_0);
        text_name = (TextView) findViewById(R.id.textview_1);
        text_telphone = (TextView) findViewById(R.id.textview_2);
        text_number = (TextView) findViewById(R.id.textview_3);
        edit_paypwd = (EditText) findViewById(R.id.edittext);
        btn_submit = (Button) findViewById(R.id.button);
    }

    @Override
    protected void getExras() {
        type = mIntent.getStringExtra("type");
        keyid = mIntent.getStringExtra("keyid");
        flag = mIntent.getStringExtra("flag");
    }

    @Override
    protected void setListener() {
        title.setText("缴费");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setText("缴费记录");
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In view-only mode the screen was presumably reached from the record list, so it
                // just closes. Otherwise it opens the list for this type.
                if ("1".equals(flag)) {
                    finish();
                } else {
                    Intent it = new Intent(mContext, PropertyMoneyListActivity.class);
                    it.putExtra("keytype", type);
                    startActivity(it);
                }
            }
        });
        if ("1".equals(flag)) {
            edit_paypwd.setVisibility(View.GONE);
            btn_submit.setVisibility(View.GONE);
        } else {
            edit_paypwd.setVisibility(View.VISIBLE);
            btn_submit.setVisibility(View.VISIBLE);
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing can be paid until a record has been loaded.
                if (infor == null) {
                    return;
                }
                // A tradetype of "1" marks the bill as already paid, so no request is sent.
                if ("1".equals(infor.getTradetype())) {
                    showTextDialog("您已经缴过费用了，无需缴费");
                } else {
                    String paypwd = edit_paypwd.getText().toString();
                    // An empty password is caught here before any network call.
                    if (isNull(paypwd)) {
                        showTextDialog("抱歉，请填写支付密码");
                    } else {
                        // The payment is tied to the loaded record's id. The progress dialog and
                        // the results are handled by the FEEACCOUNT_REMOVE cases above.
                        getNetWorker().feeaccountRemove(user.getToken(), infor.getId(), paypwd);
                    }
                }
            }
        });
    }

    /**
     * 充值的监听
     */
    private class ButtonListener implements HemaButtonDialog.OnButtonListener {

        @Override
        public void onLeftButtonClick(HemaButtonDialog dialog) {
            dialog.cancel();
        }

        @Override
        public void onRightButtonClick(HemaButtonDialog dialog) {
            // The recharge screen opens on top of this one, so the user can come back and pay
            // again.
            dialog.cancel();
            Intent it = new Intent(mContext, ChargeMoneyActivity.class);
            startActivity(it);
        }
    }

}
