/*
 * Collects a courier application made of three photos, a district, name, ID number, phone, a
 * working-hours range and a work area, then sends it in two stages. Tapping a photo slot records
 * the slot in flag and opens the picker. The picked or captured image is compressed off the main
 * thread, and its path is kept in images and slotPaths. Submitting validates the fields and calls
 * deliveryApply, whose success yields an application id. The photos are then uploaded one per
 * request, each success starting the next, and after the last one the user's check flag is set to
 * "1" and the screen closes.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.DeliveryTime2ListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.wheelview.WheelView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 申请快递员的界面
 */
public class ApplyKuaiDiActivity extends BaseActivity {
    private TextView left, title, clear, ok;
    private Button right;
    private ImageView idcard1, idcard2, idcard3, idcard;
    private EditText namEditText, idEditText, telEditText, districtEditText;
    private TextView timeEditText;
    private Button button;
    private HemaImageWay imageWay;
    /**
     * Paths of compressed photos in the order they will be uploaded, with at most one per slot,
     * because re-picking a slot replaces its entry in place.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Indexed by flag - 1, this holds the compressed path currently shown in each of the three
     * slots, or null before that slot has a photo; it is used to find and replace the slot's entry
     * in images.
     */
    private String[] slotPaths = new String[3];
    /**
     * Hour labels, filled in onCreate so that index i holds the label for hour i.
     */
    private ArrayList<String> times = new ArrayList<String>();
    private User user;
    /**
     * Delivery returned by the apply request; its application id tags every photo upload.
     */
    private Delivery application_id;
    /**
     * flag is the photo slot (1 to 3) last tapped, and orderby is the index in images of the photo
     * currently being uploaded.
     */
    private int flag, orderby;
    private String district, name, id, telphone, time, workdistrict;
    /**
     * Placeholder drawable loaded only for its pixel size, which sets both the preview views'
     * layout size and the image load size.
     */
    private Bitmap bitmap;
    private XtomImageTask.Size size;
    private TextView text_district;
    private LinearLayout layout_time;
    private PopupWindow timePop;
    private WheelView timeListView, dayListView;
    private ViewGroup timeViewGroup;
    private LinearLayout layout_district;
    private CheckBox checkBox;
    private TextView agree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_applykuaiyi);
        super.onCreate(savedInstanceState);
        imageWay = new HemaImageWay(mContext, 1, 2);
        // This user supplies the token for both requests and receives the check flag after a
        // complete submission.
        user = hm_HxlApplication.getInstance().getUser_2();
        bitmap = ((BitmapDrawable) mContext.getResources().getDrawable(
                R.drawable.img_idcard1)).getBitmap();
        size = new XtomImageTask.Size(bitmap.getWidth(), bitmap.getHeight());
        // Each label is inserted at the front, so after the 24 inserts the list runs from "0点" at
        // index 0 to "23点" at index 23; the time popup relies on index equalling hour.
        times.add(0, "23点");
        times.add(0, "22点");
        times.add(0, "21点");
        times.add(0, "20点");
        times.add(0, "19点");
        times.add(0, "18点");
        times.add(0, "17点");
        times.add(0, "16点");
        times.add(0, "15点");
        times.add(0, "14点");
        times.add(0, "13点");
        times.add(0, "12点");
        times.add(0, "11点");
        times.add(0, "10点");
        times.add(0, "9点");
        times.add(0, "8点");
        times.add(0, "7点");
        times.add(0, "6点");
        times.add(0, "5点");
        times.add(0, "4点");
        times.add(0, "3点");
        times.add(0, "2点");
        times.add(0, "1点");
        times.add(0, "0点");
    }

    @Override
    protected void onDestroy() {
        deleteCompressPics();
        super.onDestroy();
    }

    /**
     * 删除压缩图片
     */
    private void deleteCompressPics() {
        // Deletes the compressed temp files whose paths are still in images. Uploaded paths stay
        // in the list until this point.
        for (String path : images) {
            File file = new File(path);
            file.delete();
        }
    }

    @Override
    protected void findView() {
        left = (TextView) findViewById(R.id.title_btn_left);
        right = (Button) findViewById(R.id.title_btn_right);
        title = (TextView) findViewById(R.id.title_text);
        idcard1 = (ImageView) findViewById(R.id.idcard1);
        idcard2 = (ImageView) findViewById(R.id.idcard2);
        idcard3 = (ImageView) findViewById(R.id.idcard3);
        layout_district = (LinearLayout) findViewById(R.id.layoutdiqu);
        text_district = (TextView) findViewById(R.id.diqu);
        namEditText = (EditText) findViewById(R.id.my_name);
        idEditText = (EditText) findViewById(R.id.myid);
        telEditText = (EditText) findViewById(R.id.mytelphone);
        layout_time = (LinearLayout) findViewById(R.id.laytime);
        timeEditText = (TextView) findViewById(R.id.time);
        districtEditText = (EditText) findViewById(R.id.workdiqu);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        agree = (TextView) findViewById(R.id.areement);
        button = (Button) findViewById(R.id.button);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        title.setText("申请快递员");
        right.setVisibility(View.GONE);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        idcard1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // flag is read when compression finishes, not here, so its value at that moment
                // decides which slot receives the picture.
                flag = 1;
                imageWay.show();
            }
        });
        idcard2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                flag = 2;
                imageWay.show();
            }
        });
        idcard3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                flag = 3;
                imageWay.show();
            }
        });
        layout_district.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext,
                        SelectDistrictActivity.class);
                // The request code R.id.layout_2 is matched in onActivityResult, which reads the
                // chosen district from the result's "name" extra.
                it.putExtra("parentid", getCityId());
                it.putExtra("count", 2);
                it.putExtra("name", "选择地区");
                startActivityForResult(it, R.id.layout_2);
            }
        });
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The submit button is enabled only while the agreement box is checked.
                if (checkBox.isChecked()) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }

            }
        });
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard opened by the text fields before the full-screen popup
                // appears.
                mInputMethodManager.hideSoftInputFromWindow(
                        idEditText.getWindowToken(), 0);
                showTimePop();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Values are read from the views at tap time, and the photo count is checked
                // first, so a missing photo is reported before any field error.
                district = text_district.getText().toString();
                name = namEditText.getText().toString();
                id = idEditText.getText().toString();
                telphone = telEditText.getText().toString();
                time = timeEditText.getText().toString();
                workdistrict = districtEditText.getText().toString();
                if (images.size() < 3) {
                    XtomToastUtil.showShortToast(mContext, "请上传3张图片");
                    return;
                }
                // Checks run in order and only the first failing one is shown. The ID number must
                // be 15 or 18 characters, with its content unchecked, while time and work area are
                // sent as they are, possibly empty.
                if (isNull(district)) {
                    XtomToastUtil.showShortToast(mContext, "请选择地区");
                } else if (isNull(name)) {
                    XtomToastUtil.showShortToast(mContext, "请填写姓名");
                } else if (isNull(id)) {
                    XtomToastUtil.showShortToast(mContext, "请填写身份证号");
                } else if (id.length() != 18 && id.length() != 15) {
                    XtomToastUtil.showShortToast(mContext, "请填写正确的身份证号");
                } else if (isNull(telphone)) {
                    XtomToastUtil.showShortToast(mContext, "请填写联系电话");
                } else {
                    // The reply is handled in callBackForServerSuccess, which then starts the
                    // photo uploads.
                    getNetWorker().deliveryApply(user.getToken(), district, name,
                            id, telphone, time, workdistrict
                            );
                }
            }
        });
        // Flag value 8 is Paint.UNDERLINE_TEXT_FLAG, so the agreement text is drawn underlined.
        agree.setPaintFlags(8);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The agreement page URL is the server's web root with a fixed path appended, and
                // it is shown in ShowInternetPageActivity.
                String webRoot = getApplicationContext().getSysInitInfo()
                        .getSys_web_service();

                String pathStr = webRoot + "webview/parm/p2p";
                Intent it = new Intent(mContext, ShowInternetPageActivity.class);
                it.putExtra("name", "人人快递协议");
                it.putExtra("path", pathStr);
                startActivity(it);
            }
        });

    }

    private void showTimePop() {
        // Any earlier popup is dismissed and a new one built each time, so the wheels always start
        // from the defaults below rather than the last choice.
        if (timePop != null) {
            timePop.dismiss();
        }
        timePop = new PopupWindow(mContext);
        timePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        timePop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        timePop.setBackgroundDrawable(new BitmapDrawable());
        timePop.setFocusable(true);
        timePop.setAnimationStyle(R.style.PopupAnimation);
        timeViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.pop_time2, null);
        timeListView = (WheelView) timeViewGroup.findViewById(R.id.listview);
        dayListView = (WheelView) timeViewGroup.findViewById(R.id.listview1);
        clear = (TextView) timeViewGroup.findViewById(R.id.clear);
        ok = (TextView) timeViewGroup.findViewById(R.id.ok);
        timePop.setContentView(timeViewGroup);
        timePop.showAtLocation(timeViewGroup, Gravity.CENTER, 0, 0);
        // Both wheels show the same 24 hour labels and start at index 1, which is hour 1.
        dayListView.setVisibleItems(4);
        dayListView.setViewAdapter(new DeliveryTime2ListAdapter(mContext, times));
        dayListView.setCurrentItem(1);
        timeListView.setVisibleItems(4);
        timeListView.setViewAdapter(new DeliveryTime2ListAdapter(mContext, times));
        timeListView.setCurrentItem(1);
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                timePop.dismiss();
                // Clearing leaves the field empty, and the submit handler then sends an empty
                // time.
                timeEditText.setText(null);

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                timePop.dismiss();
                // dayListView gives the start hour and timeListView the end hour; since index
                // equals hour, each index is zero-padded to two digits. Example: the day wheel at
                // 8 and the time wheel at 18 give "08:00--18:00".
                int t = timeListView.getCurrentItem();
                int d = dayListView.getCurrentItem();
                String t1;
                String t2;
                if (d < 10) {
                    t1 = "0" + d + ":00--";
                } else {
                    t1 = d + ":00--";
                }
                if (t < 10) {
                    t2 = "0" + t + ":00";
                } else {
                    t2 = t + ":00";
                }
                timeEditText.setText(t1 + t2);

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super is called only for them. Codes 1 and 2 are
        // the values passed to the HemaImageWay constructor, routed here to the album and camera
        // paths.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    album(data);
                    break;
                case 2:
                    camera();
                    break;
                case R.id.layout_2:
                    district = data.getStringExtra("name");
                    text_district.setText(district);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void camera() {
        // The captured image's path comes from imageWay and is compressed the same way as an album
        // pick.
        String imagepath = imageWay.getCameraImage();
        new CompressPicTask().execute(imagepath);
    }

    private void album(Intent data) {
        if (data != null) {
            final Uri selectedImageUri = data.getData();
            // Queries MediaStore for the DATA column of the picked Uri to get a file path, and the
            // result arrives asynchronously in onLoadComplete.
            final String[] proj = {MediaStore.Images.Media.DATA};
            final CursorLoader loader = new CursorLoader(mContext);
            loader.setUri(selectedImageUri);
            loader.setProjection(proj);
            loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {
                @Override
                public void onLoadComplete(Loader<Cursor> completedLoader,
                                           Cursor cursor) {
                    // A null cursor, a missing column or an empty cursor leaves imagepath null;
                    // then nothing is compressed and no message is shown.
                    int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(proj[0]);
                    String imagepath = columnIndex >= 0 && cursor.moveToFirst()
                            ? cursor.getString(columnIndex) : null;
                    if (imagepath != null)
                        new CompressPicTask().execute(imagepath);
                    // The loader is stopped and the cursor closed in every case once the path has
                    // been read.
                    loader.stopLoading();
                    if (cursor != null)
                        cursor.close();
                }
            });
            loader.startLoading();
        }
    }

    /**
     * Compresses one image into the app's temp directory, then on the main thread records it in
     * the slot named by flag and shows it there. compressPath is written in doInBackground and
     * read in onPostExecute, which AsyncTask runs after the background step returns.
     */
    private class CompressPicTask extends AsyncTask<String, Void, Integer> {
        String compressPath;

        @Override
        protected Integer doInBackground(String... params) {
            try {
                String path = params[0];
                String savedir = XtomFileUtil.getTempFileDir(mContext);
                // The values 640, 640 and 100 go to the library's compressor, and the saved file's
                // path becomes compressPath. Result 0 means success, 1 means an IOException.
                compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
                        640, 640, 100, savedir, mContext);
                return 0;
            } catch (IOException e) {
                return 1;
            }

        }

        @Override
        protected void onPreExecute() {
            showProgressDialog("正在压缩图片");
        }

        @Override
        protected void onPostExecute(Integer result) {
            cancelProgressDialog();
            switch (result) {
                case 0:
                    // If the slot already had a photo, its entry in images is overwritten at the
                    // same index and the old file deleted, so images keeps one path per slot.
                    // Example: re-picking slot 2 when images holds [a, b, c] with b in slot 2
                    // gives [a, b2, c] and deletes b, while a first pick for a slot appends
                    // instead.
                    String old = slotPaths[flag - 1];
                    int index = old == null ? -1 : images.indexOf(old);
                    if (index >= 0) {
                        images.set(index, compressPath);
                        if (!old.equals(compressPath))
                            new File(old).delete();
                    } else {
                        images.add(compressPath);
                    }
                    slotPaths[flag - 1] = compressPath;
                    // The preview view is chosen by flag and sized to the placeholder bitmap, and
                    // the compressed file is then loaded into it at that same size.
                    if (flag == 1)
                        idcard = idcard1;
                    if (flag == 2)
                        idcard = idcard2;
                    if (flag == 3)
                        idcard = idcard3;
                    idcard.setLayoutParams(new LinearLayout.LayoutParams(
                            bitmap.getWidth(),
                            bitmap.getHeight()));
                    idcard.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    XtomImageTask imageTask = new XtomImageTask(idcard,
                            compressPath, mContext, size);
                    imageWorker.loadImage(imageTask);
                    break;
                case 1:
                    showTextDialog("图片压缩失败");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case DELIVERY_APPLY:
                showProgressDialog("正在提交...");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case DELIVERY_APPLY:
                cancelProgressDialog();
                break;
            default:
                break;
        }

    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask,
                                            HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case DELIVERY_APPLY:
                // The first object of the array result carries the application id used by every
                // upload, and orderby is reset to 0 so uploads start with the first picture.
                HemaArrayResult<Delivery> sResult = (HemaArrayResult<Delivery>) baseResult;
                application_id = sResult.getObjects().get(0);
                orderby = 0;
                // With no pictures the application is complete at once, with the same success
                // message, check flag and delayed finish as after the last upload.
                if (images.size() > 0) {
                    fileUpload();
                } else {
                    showTextDialog("提交成功");
                    user.setP2p_checkflag("1");
                    title.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
                break;
            case FILE_UPLOAD:
                // orderby advances by one per successful upload. When every picture has been sent
                // the application is marked as submitted and the screen closes after 1000 ms.
                orderby++;
                if (orderby < images.size()) {
                    fileUpload();
                } else {
                    showTextDialog("提交成功");
                    user.setP2p_checkflag("1");
                    title.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 逐张上传图片
     */
    private void fileUpload() {
        String token = user.getToken();
        // orderby indexes the list and starts at 0, so the pictures are sent with order 0, 1, 2
        // in the order they were compressed.
        String imagePath = images.get(orderby);
        // Each call sends one picture with the application id and orderby as its order; the next
        // call is made only from the FILE_UPLOAD success branch.
        getNetWorker().fileUpload(token, "13",
                application_id.getApplication_id(), "0",
                String.valueOf(orderby), "无", imagePath);
    }

    /**
     * Failure messages are shown for DELIVERY_APPLY and FILE_UPLOAD.
     */
    @Override
    protected void callBackForServerFailed(HemaNetTask netTask,
                                           HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case DELIVERY_APPLY:
            case FILE_UPLOAD:
                // The server's own message is shown. A failed upload neither advances orderby nor
                // calls fileUpload again, so the remaining pictures are not sent.
                showTextDialog(baseResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case DELIVERY_APPLY:
                // Request-level failures get a fixed message for each request type.
                showTextDialog("申请失败");
                break;
            case FILE_UPLOAD:
                showTextDialog("图片上传失败");
                break;
            default:
                break;
        }
    }

}
