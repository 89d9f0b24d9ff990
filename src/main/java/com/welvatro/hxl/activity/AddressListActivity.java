/*
 * Shows up to three delivery addresses of the logged-in user in three fixed rows, loaded by one
 * address-list request. It either returns a tapped address to the calling screen or opens
 * SetAddressActivity to add or edit one. onCreate sends the request, and the success callback
 * stores the reply in infor; managedata and setdata then paint each row from it, leaving rows past
 * the end of the list as add prompts. The intent extra flag fixes the mode for the whole visit:
 * with "1" every row opens the editor, otherwise the type field, toggled by the right title
 * button, decides between choosing and editing. After an edit returns, the row is painted from the
 * result and the list is requested again, so the server copy has the final say.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.module.UserAddress;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 收货地址
 */
public class AddressListActivity extends BaseActivity {
    private TextView left, title;
    private Button right;
    private ProgressBar progressBar;

    /**
     * Pull-to-refresh container around the rows; callAfterDataBack makes it visible and hides
     * progressBar once the list request ends.
     */
    private RefreshLoadmoreLayout layout;
    /**
     * Parallel lists filled by findView at indices 0 to 2, so index i in every list is a view of
     * row i; setdata, check and the click handler all rely on this alignment, and loops over names
     * cover exactly these three rows.
     */
    private ArrayList<RelativeLayout> layouts = new ArrayList<RelativeLayout>();
    private ArrayList<TextView> names = new ArrayList<TextView>();
    private ArrayList<TextView> tels = new ArrayList<TextView>();
    private ArrayList<TextView> text_addresses = new ArrayList<TextView>();
    private ArrayList<ImageView> images = new ArrayList<ImageView>();
    private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();
    private RelativeLayout layout1, layout2, layout3;
    private TextView name1, name2, name3, tel1, tel2, tel3, text_address_1,
            text_address_2, text_address_3;
    private ImageView img_gonext_1, img_gonext_2, img_gonext_3;
    private CheckBox checkBox_1, checkBox_2, checkBox_3;
    /**
     * The server's addresses in the order received; entry i fills row i. It starts empty, so taps
     * before the first reply see size 0, and managedata treats a null reply like an empty one.
     */
    private ArrayList<UserAddress> infor = new ArrayList<UserAddress>();
    /**
     * Id of the address last sent to SetAddressActivity from rows 1, 2 and 3.
     */
    private String id1 = "", id2 = "", id3 = "";
    /**
     * Most recent address returned by SetAddressActivity in onActivityResult.
     */
    private UserAddress addr;
    /**
     * Logged-in user from the application; its token goes with both list requests, from getList
     * and from pull-to-refresh.
     */
    private User user;
    /**
     * 0 means choose mode, where tapping a filled row returns it to the caller. 1 means edit mode,
     * where tapping a row opens SetAddressActivity. The right button toggles it, and a saved edit
     * returns to choose mode, as the button's label then shows.
     */
    private int type = 0;
    /**
     * Value of the intent extra "flag". "1" hides the right button and the checkboxes and makes
     * every row open SetAddressActivity; any other value, null included, gives the choose/edit
     * behaviour, because every test uses "1".equals.
     */
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so any view lookup the base class makes
        // during onCreate finds this layout's views. The list request is sent last, after user has
        // been read.
        setContentView(R.layout.activity_addresslist);
        super.onCreate(savedInstanceState);
        user = hm_HxlApplication.getInstance().getUser_2();
        getList();
    }

    /**
     * Asks the server for the user's addresses. The reply is handled by the callbacks below under
     * ADDRESS_LIST.
     */
    private void getList() {
        getNetWorker().addressList(user.getToken());
    }

    /**
     * Handles the editor's result: requestCode 1, 2 or 3 is the row that was tapped, as set by the
     * click handler. Only RESULT_OK is handled, and data must then carry a UserAddress under
     * "address".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A saved edit drops back to choose mode. The "编辑" label set in each case keeps the
            // button in step with type, since the toggle reads the label to decide.
            type = 0;
            switch (requestCode) {
                case 1:
                    // The row is painted at once from the returned address, position text followed
                    // by the street address, so the change shows before the server replies.
                    addr = (UserAddress) data.getSerializableExtra("address");
                    name1.setText(addr.getName());
                    name1.setTextColor(mContext.getResources().getColor(
                            R.color.word_black));
                    tel1.setText(addr.getTel());
                    tel1.setVisibility(View.VISIBLE);
                    tel1.setTextColor(mContext.getResources().getColor(
                            R.color.word_black));
                    text_address_1.setText(addr.getPosition() + addr.getAddress());
                    text_address_1.setVisibility(View.VISIBLE);
                    text_address_1.setTextColor(mContext.getResources().getColor(
                            R.color.qianhui));
                    right.setText("编辑");
                    // Refetch so infor matches the server. Until the reply arrives, infor still
                    // holds the old list, so a tap on this row in choose mode returns the old
                    // entry.
                    getList();
                    break;
                case 2:
                    addr = (UserAddress) data.getSerializableExtra("address");
                    name2.setText(addr.getName());
                    name2.setTextColor(mContext.getResources().getColor(
                            R.color.word_black));
                    tel2.setText(addr.getTel());
                    tel2.setVisibility(View.VISIBLE);
                    text_address_2.setText(addr.getPosition() + addr.getAddress());
                    text_address_2.setVisibility(View.VISIBLE);
                    right.setText("编辑");
                    getList();
                    break;
                case 3:
                    addr = (UserAddress) data.getSerializableExtra("address");
                    name3.setText(addr.getName());
                    name3.setTextColor(mContext.getResources().getColor(
                            R.color.word_black));
                    tel3.setText(addr.getTel());
                    tel3.setVisibility(View.VISIBLE);
                    text_address_3.setText(addr.getPosition() + addr.getAddress());
                    text_address_3.setVisibility(View.VISIBLE);
                    right.setText("编辑");
                    getList();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps a missing or empty list to setdata(0) and otherwise passes the list's size; for
     * example, a list of two gives setdata(2).
     */
    private void managedata() {
        if (infor == null || infor.size() == 0) {
            setdata(0);
        } else {
            setdata(infor.size());
        }
    }

    /**
     * Paints the three rows: rows below size show the address at the same index, and the rest
     * become grey add prompts with phone and address INVISIBLE, so the row keeps its height. For
     * size 0, row 0 reads "添加默认收货地址" and rows 1 and 2 read "添加备用收货地址"; for size 2, rows 0 and 1
     * are filled and row 2 is a backup prompt. Entries past the third are never shown, because the
     * loop stops at names.size().
     */
    private void setdata(int size) {
        if (size == 0) {
            for (int i = 0; i < names.size(); i++) {
                if (i == 0) {
                    names.get(i).setText("添加默认收货地址");
                } else {
                    names.get(i).setText("添加备用收货地址");
                }
                names.get(i).setTextColor(mContext.getResources().getColor(R.color.qianhui));
                tels.get(i).setVisibility(View.INVISIBLE);
                text_addresses.get(i).setVisibility(View.INVISIBLE);
                if ("1".equals(flag)) {
                    images.get(i).setVisibility(View.VISIBLE);
                    checkBoxs.get(i).setVisibility(View.GONE);
                } else {
                    images.get(i).setVisibility(View.GONE);
                    checkBoxs.get(i).setVisibility(View.VISIBLE);
                }
            }
        } else {
            for (int i = 0; i < names.size(); i++) {
                // Size is at least 1 here, so i >= size only hits rows 1 and 2, which is why only
                // the backup prompt text is used.
                if (i >= size) {
                    names.get(i).setText("添加备用收货地址");
                    names.get(i).setTextColor(
                            mContext.getResources().getColor(R.color.qianhui));
                    tels.get(i).setVisibility(View.INVISIBLE);
                    text_addresses.get(i).setVisibility(View.INVISIBLE);
                    // In every row, flag "1" shows the arrow image and removes the checkbox; any
                    // other flag does the reverse.
                    if ("1".equals(flag)) {
                        images.get(i).setVisibility(View.VISIBLE);
                        checkBoxs.get(i).setVisibility(View.GONE);
                    } else {
                        images.get(i).setVisibility(View.GONE);
                        checkBoxs.get(i).setVisibility(View.VISIBLE);
                    }
                } else {
                    UserAddress address = infor.get(i);
                    names.get(i).setText(address.getName());
                    tels.get(i).setVisibility(View.VISIBLE);
                    tels.get(i).setText(address.getTel());
                    text_addresses.get(i).setVisibility(View.VISIBLE);
                    text_addresses.get(i).setText(
                            address.getPosition() + address.getAddress());
                    if ("1".equals(flag)) {
                        images.get(i).setVisibility(View.VISIBLE);
                        checkBoxs.get(i).setVisibility(View.GONE);
                    } else {
                        images.get(i).setVisibility(View.GONE);
                        checkBoxs.get(i).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // No request needs work at this stage, so every case falls through to default.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ADDRESS_LIST:
                layout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the returned objects as infor, ends the pull-to-refresh animation and repaints the
     * rows. The cast assumes the list request is parsed into a HemaPageArrayResult of UserAddress.
     */
    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ADDRESS_LIST:
                HemaPageArrayResult<UserAddress> iResult = (HemaPageArrayResult<UserAddress>) baseResult;
                infor = iResult.getObjects();
                layout.refreshSuccess();
                managedata();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the server's message and ends the matching layout state. A missing page or page "0"
     * counts as a refresh, and any other value as load-more, which setListener switches off for
     * this layout.
     */
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ADDRESS_LIST:
                showTextDialog(baseResult.getMsg());
                String page = netTask.getParams().get("page");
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
     * Same split as for server errors, but for a request that got no usable reply, so a fixed
     * message is shown instead of the server's.
     */
    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case ADDRESS_LIST:
                showTextDialog("获取收货地址失败");
                String page = netTask.getParams().get("page");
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
     * Looks up the title bar, the refresh layout and the three rows. Each row's views are added to
     * the parallel lists at that row's index; calling add(index, view) in the order 0, 1, 2 leaves
     * every list as [row 1, row 2, row 3].
     */
    @Override
    protected void findView() {
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (Button) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layouts.add(0, layout1);
        name1 = (TextView) findViewById(R.id.name1);
        names.add(0, name1);
        tel1 = (TextView) findViewById(R.id.tel1);
        tels.add(0, tel1);
        text_address_1 = (TextView) findViewById(R.id.address1);
        text_addresses.add(0, text_address_1);
        img_gonext_1 = (ImageView) findViewById(R.id.imageview_0);
        images.add(0, img_gonext_1);
        checkBox_1 = (CheckBox) findViewById(R.id.checkbox_0);
        checkBoxs.add(0, checkBox_1);

        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        layouts.add(1, layout2);
        name2 = (TextView) findViewById(R.id.name2);
        names.add(1, name2);
        tel2 = (TextView) findViewById(R.id.tel2);
        tels.add(1, tel2);
        text_address_2 = (TextView) findViewById(R.id.address2);
        text_addresses.add(1, text_address_2);
        img_gonext_2 = (ImageView) findViewById(R.id.imageview_1);
        images.add(1, img_gonext_2);
        checkBox_2 = (CheckBox) findViewById(R.id.checkbox_1);
        checkBoxs.add(1, checkBox_2);

        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        layouts.add(2, layout3);
        name3 = (TextView) findViewById(R.id.name3);
        names.add(2, name3);
        tel3 = (TextView) findViewById(R.id.tel3);
        tels.add(2, tel3);
        text_address_3 = (TextView) findViewById(R.id.address3);
        text_addresses.add(2, text_address_3);
        img_gonext_3 = (ImageView) findViewById(R.id.imageview_2);
        images.add(2, img_gonext_3);
        checkBox_3 = (CheckBox) findViewById(R.id.checkbox_2);
        checkBoxs.add(2, checkBox_3);
    }

    @Override
    protected void getExras() {
        // flag stays null when the caller passes no extra.
        flag = mIntent.getStringExtra("flag");
    }

    @Override
    protected void setListener() {
        title.setText("收货地址");
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With flag "1" there is no edit toggle, because every row already opens the editor.
        if ("1".equals(flag)) {
            right.setVisibility(View.INVISIBLE);
        } else {
            right.setVisibility(View.VISIBLE);
            right.setText("编辑");
            right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The current label is the mode state the toggle reads: "编辑" switches to edit
                    // mode (type 1, arrows shown, checkboxes gone) and "完成" switches back to
                    // choose mode. Any other label does nothing, so the button must only ever
                    // carry one of these two labels.
                    String str = right.getText().toString();
                    if ("编辑".equals(str)) {
                        for (int i = 0; i < images.size(); i++) {
                            checkBoxs.get(i).setVisibility(View.GONE);
                            images.get(i).setVisibility(View.VISIBLE);
                        }
                        type = 1;
                        right.setText("完成");
                    } else if ("完成".equals(str)) {
                        for (int i = 0; i < images.size(); i++) {
                            checkBoxs.get(i).setVisibility(View.VISIBLE);
                            images.get(i).setVisibility(View.GONE);
                        }
                        type = 0;
                        right.setText("编辑");
                    }
                }
            });
        }
        // Pull-to-refresh sends the same list request as getList. Load-more does nothing and is
        // switched off just below.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
                getNetWorker().addressList(user.getToken());
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
            }
        });
        layout.setLoadmoreable(false);
        // The three rows and the three checkboxes share one kind of handler that dispatches on the
        // clicked view's id; the arrow images get no listener of their own.
        setListener(layout1);
        setListener(layout2);
        setListener(layout3);
        setListener(checkBox_1);
        setListener(checkBox_2);
        setListener(checkBox_3);

    }

    /**
     * Attaches a click handler that works out the row from the clicked view's id. A checkbox tap
     * unchecks the other two boxes and, in choose mode, returns that row's address if the list has
     * one at that index, or else shows a toast. A row tap opens SetAddressActivity with request
     * code 1 to 3 when flag is "1" or type is 1; in choose mode it checks the row's box and
     * returns its address.
     */
    private void setListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.checkbox_0:
                        check(0);
                        if (type == 0) {
                            if (infor.size() > 0) {
                                // The chosen address is put on the intent this activity was
                                // started with, and that same intent goes back as the result
                                // before finish.
                                mIntent.putExtra("address", infor.get(0));
                                setResult(RESULT_OK, mIntent);
                                finish();
                            } else {
                                XtomToastUtil.showShortToast(mContext,
                                        "抱歉，您需要先编辑地址");
                            }
                        }
                        break;
                    case R.id.checkbox_1:
                        check(1);
                        if (type == 0) {
                            if (infor.size() > 1) {
                                mIntent.putExtra("address", infor.get(1));
                                setResult(RESULT_OK, mIntent);
                                finish();
                            } else {
                                XtomToastUtil.showShortToast(mContext,
                                        "抱歉，您需要先编辑地址");
                            }
                        }
                        break;
                    case R.id.checkbox_2:
                        check(2);
                        if (type == 0) {
                            // Row 3 needs three addresses; with only two, infor.get(2) would be
                            // out of range, so a toast is shown instead.
                            if (infor.size() < 3) {
                                XtomToastUtil.showShortToast(mContext,
                                        "抱歉,此地址尚未添加,请添加");
                            } else {
                                check(2);
                                checkBox_3.setChecked(true);
                                mIntent.putExtra("address", infor.get(2));
                                setResult(RESULT_OK, mIntent);
                                finish();
                            }
                        }
                        break;
                    case R.id.layout1:
                        if ("1".equals(flag)) {
                            Intent it = new Intent(mContext, SetAddressActivity.class);
                            // Only a filled row sends its id and address; for an empty row the
                            // editor is opened with no extras.
                            if (infor.size() > 0) {
                                id1 = infor.get(0).getId();
                                it.putExtra("id", id1);
                                it.putExtra("address", infor.get(0));
                            }
                            // Request code 1 ties the result to row 1 in onActivityResult; rows 2
                            // and 3 use codes 2 and 3.
                            startActivityForResult(it, 1);
                        } else {
                            if (type == 1) {
                                Intent it = new Intent(mContext,
                                        SetAddressActivity.class);
                                if (infor.size() > 0) {
                                    id1 = infor.get(0).getId();
                                    it.putExtra("id", id1);
                                    it.putExtra("address", infor.get(0));
                                }
                                startActivityForResult(it, 1);
                            } else if (type == 0) {
                                check(0);
                                // check(0) clears the other boxes and setChecked marks this one.
                                // setChecked does not run the box's click listener, so the
                                // checkbox branch is not entered again.
                                checkBox_1.setChecked(true);
                                if (infor.size() > 0) {
                                    mIntent.putExtra("address", infor.get(0));
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                } else {
                                    XtomToastUtil.showShortToast(mContext,
                                            "抱歉，您需要先编辑地址");
                                }
                            }
                        }
                        break;
                    case R.id.layout2:
                        if ("1".equals(flag)) {
                            Intent it = new Intent(mContext, SetAddressActivity.class);
                            if (infor.size() > 1) {
                                id2 = infor.get(1).getId();
                                it.putExtra("id", id2);
                                it.putExtra("address", infor.get(1));
                            }
                            startActivityForResult(it, 2);
                        } else {
                            if (1 == type) {
                                Intent it = new Intent(mContext,
                                        SetAddressActivity.class);
                                if (infor.size() > 1) {
                                    id2 = infor.get(1).getId();
                                    it.putExtra("id", id2);
                                    it.putExtra("address", infor.get(1));
                                }
                                startActivityForResult(it, 2);
                            } else if (type == 0) {
                                // Row 2 needs at least two addresses; with one or none, the toast
                                // replaces the return.
                                if (infor.size() < 2) {
                                    XtomToastUtil.showShortToast(mContext,
                                            "抱歉，您需要先编辑地址");
                                } else {
                                    check(1);
                                    checkBox_2.setChecked(true);
                                    mIntent.putExtra("address", infor.get(1));
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }
                            }
                        }

                        break;
                    case R.id.layout3:
                        if ("1".equals(flag)) {
                            Intent it = new Intent(mContext, SetAddressActivity.class);
                            if (infor.size() > 2) {
                                id3 = infor.get(2).getId();
                                it.putExtra("id", id3);
                                it.putExtra("address", infor.get(2));
                            }
                            startActivityForResult(it, 3);
                        } else {
                            if (type == 1) {
                                Intent it = new Intent(mContext,
                                        SetAddressActivity.class);
                                if (infor.size() > 2) {
                                    id3 = infor.get(2).getId();
                                    it.putExtra("id", id3);
                                    it.putExtra("address", infor.get(2));
                                }
                                startActivityForResult(it, 3);
                            } else if (type == 0) {
                                if (infor.size() < 3) {
                                    XtomToastUtil.showShortToast(mContext,
                                            "抱歉,此地址尚未添加,请添加");
                                } else {
                                    check(2);
                                    checkBox_3.setChecked(true);
                                    mIntent.putExtra("address", infor.get(2));
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    /** Unchecks every checkbox except the one at the given position. */
    private void check(int position) {
        // Works on the checkbox list only, so a position outside 0 to 2 unchecks all three.
        for (int i = 0; i < checkBoxs.size(); i++) {
            if (i != position) {
                checkBoxs.get(i).setChecked(false);
            }
        }
    }

}
