/*
 * Lets the user edit the withdrawal bank account (bank, holder name, card number and branch) and
 * save it to the server. initBank fills the four TextViews from the application's current user.
 * Each row opens a bank picker or a text-input screen, and onActivityResult writes the returned
 * value back into the matching TextView. SaveListener checks the four values, keeps them in fields
 * and sends them through the network worker. The BANK_SAVE callbacks then show and hide progress,
 * copy the saved values into the in-memory user on success, or show an error.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Bank;
import com.welvatro.hxl.module.User;

/**
 * 编辑银行卡
 */
public class EditBankCardInforActivity extends BaseActivity implements OnClickListener {
    private TextView titleText;
    private TextView titleLeft;
    private Button titleRight;
    private LinearLayout layout_0;
    private TextView bankname;
    private LinearLayout layout_1;
    private TextView bankuser;
    private LinearLayout layout_2;
    private TextView bankcard;
    private LinearLayout layout_3;
    private TextView bankaddress;

    /**
     * Snapshot of the user taken in onCreate, used only to prefill the text-input screens with the
     * stored values, not the ones edited on this screen.
     */
    private User infor;
    private boolean needtoCashAdd;// 是否需要跳转到申请页面
    /**
     * These four are set by SaveListener at click time and read back in callBackForServerSuccess,
     * so the user object gets exactly the values that were sent, even if a TextView changes while
     * the request runs.
     */
    private String name;
    private String user;
    private String card;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_editcard);
        super.onCreate(savedInstanceState);
        infor = hm_HxlApplication.getInstance().getUser_2();
        initBank();
    }

    /**
     * 初始化收款账号信息
     */
    private void initBank() {
        // If there is no current user, the four views keep whatever the layout gives them. Writing
        // into them requires findView to have bound the views first.
        User user = getApplicationContext().getUser_2();
        if (user != null) {
            bankname.setText(user.getBankname());
            bankuser.setText(user.getBankuser());
            bankcard.setText(user.getBankcard());
            bankaddress.setText(user.getBankaddress());
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) (netTask.getHttpInformation());
        // Only BANK_SAVE gets a progress dialog; any other task passes through untouched.
        switch (information) {
            case BANK_SAVE:
                showProgressDialog("正在保存银行卡信息");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) (netTask
                .getHttpInformation());
        switch (information) {
            case BANK_SAVE:
                // Closes the dialog opened in callBeforeDataBack, whether the request succeeded or
                // failed.
                cancelProgressDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) (netTask
                .getHttpInformation());
        switch (information) {
            case BANK_SAVE: {
                // The user is not null-checked here: SaveListener already read its token before
                // sending. The activity finishes before CashAddActivity starts, so the new screen
                // takes its place and going back does not return to this editor.
                User user = getApplicationContext().getUser_2();
                user.setBankname(name);
                user.setBankuser(this.user);
                user.setBankcard(card);
                user.setBankaddress(address);
                finish();
                if (needtoCashAdd) {// 如果需要跳转到申请页面最终跳转到申请页面
                    Intent it = new Intent(mContext,
                            CashAddActivity.class);
                    startActivity(it);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) (netTask
                .getHttpInformation());
        switch (information) {
            case BANK_SAVE:
                // The server-reported error shows the same message as a transport failure below.
                // The progress dialog is closed separately in callAfterDataBack.
                showTextDialog("保存失败");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask,
                                            int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) (netTask
                .getHttpInformation());
        switch (information) {
            case BANK_SAVE:
                showTextDialog("保存失败");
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
        layout_0 = (LinearLayout) findViewById(R.id.layout_0);
        bankname = (TextView) findViewById(R.id.bankname);
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        bankuser = (TextView) findViewById(R.id.bankuser);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        bankcard = (TextView) findViewById(R.id.bankcard);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        bankaddress = (TextView) findViewById(R.id.bankaddress);
    }

    @Override
    protected void getExras() {
        // Without the extra this is false, so a successful save just closes the screen.
        needtoCashAdd = mIntent.getBooleanExtra("needtoCashAdd", false);
    }

    @Override
    protected void setListener() {
        titleText.setText("编辑提现账号");
        // Back finishes without saving, so any values picked or typed on this screen are
        // discarded.
        titleLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleRight.setText("保存");
        titleRight.setOnClickListener(new SaveListener());
        layout_0.setOnClickListener(this);
        layout_1.setOnClickListener(this);
        layout_2.setOnClickListener(this);
        layout_3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent it;
        // The second argument of each startActivityForResult (0 to 3) must match the cases in
        // onActivityResult. The "requestCode" extra is a separate view id passed to the input
        // screen. For example, tapping layout_2 starts request 2, and its "data" result lands in
        // bankcard.
        switch (v.getId()) {
            case R.id.layout_0:
                it = new Intent(mContext, BankActivity.class);
                startActivityForResult(it, 0);
                break;
            case R.id.layout_1:
                it = new Intent(mContext, SetInputActivity.class);
                it.putExtra("requestCode", R.id.textview);
                it.putExtra("name", "户主姓名");
                // The prefill comes from infor, so reopening a field after editing it shows the
                // originally stored value, not the one just entered.
                if (infor != null && !isNull(infor.getBankuser())) {
                    it.putExtra("value", infor.getBankuser());
                }
                startActivityForResult(it, 1);
                break;
            case R.id.layout_2:
                it = new Intent(mContext, SetInputActivity.class);
                it.putExtra("requestCode", R.id.layout3);
                if (infor != null && !isNull(infor.getBankcard())) {
                    it.putExtra("value", infor.getBankcard());
                }
                it.putExtra("name", "银行卡号");
                startActivityForResult(it, 2);
                break;
            case R.id.layout_3:
                it = new Intent(mContext, SetInputActivity.class);
                it.putExtra("requestCode", R.id.textview_4);
                it.putExtra("name", "开户行名称");
                if (infor != null && !isNull(infor.getBankaddress())) {
                    it.putExtra("value", infor.getBankaddress());
                }
                startActivityForResult(it, 3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result leaves the field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // The picker returns a whole Bank object, but only its name is shown and later
                    // saved.
                    Bank bank = (Bank) (data.getSerializableExtra("bank"));
                    bankname.setText(bank.getName());
                    break;
                case 1:
                    String user = data.getStringExtra("data");
                    bankuser.setText(user);
                    break;
                case 2:
                    String card = data.getStringExtra("data");
                    bankcard.setText(card);
                    break;
                case 3:
                    String address = data.getStringExtra("data");
                    bankaddress.setText(address);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 保存银行卡信息
     */
    private class SaveListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Fields are checked in the order bank, holder, card, branch. The first empty one
            // shows its message and stops without a request. Fields checked before the failing one
            // keep their newly read values.
            name = bankname.getText().toString();
            if (isNull(name)) {
                showTextDialog("请选择一个银行");
                return;
            }
            user = bankuser.getText().toString();
            if (isNull(user)) {
                showTextDialog("请输入户主姓名");
                return;
            }
            card = bankcard.getText().toString();
            if (isNull(card)) {
                showTextDialog("请输入银行卡号");
                return;
            }
            address = bankaddress.getText().toString();
            if (isNull(address)) {
                showTextDialog("请输入开户行名称");
                return;
            }
            //保存银行卡信息
            String token = getApplicationContext().getUser_2().getToken();
            // The argument order is token, holder, bank, card, branch, which differs from the
            // order the fields are read, so keep it matched to bankSave's parameters.
            getNetWorker().bankSave(token, user, name, card, address);
        }

    }

}
