/*
 * Collects a shipment order on one form, compresses the attached pictures, and submits the order
 * and then its pictures one at a time before opening Fahuo2Activity. The district, type and time
 * pickers write into the form's TextViews, and the submit handler reads its values back from those
 * views. Submitting checks every field and requires at least one picture, then sends deliverySave.
 * On success it stores the returned delivery and starts a chain where each upload reply triggers
 * the next fileUpload. CompressPicTask fills both picture lists: images feeds the grid and the
 * uploads, and images1 keeps every path.
 */
package com.welvatro.hxl.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.Loader.OnLoadCompleteListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.FahuoImageAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.Delivery;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.util.DateTimePickerDialogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

public class FahuoActivity extends BaseActivity {
	private View rootView;
	private TextView time1TextView, time2TextView,
			typeTextView;
	private EditText goodsnameEditText;
	private EditText valueEditText;// 物品价值
	private EditText countEditText;// 物品数量
	private EditText moneyEditText;// 运费
	private EditText kgEditText;// 重量
	private GridView gridView;
	private Button next;
	private Button right;
	private TextView title, left;
	private LinearLayout laydistrict1, laydistrict2, laytime1, laytime2,
			 laytype;
	private ImageView districtchange;

	private TextView text_district1, text_district2;
	private HemaImageWay imageWay;

	/**
	 * Shared with FahuoImageAdapter and drained from the head by fileUpload, so the grid shows
	 * only pictures not yet uploaded until images1 refills it.
	 */
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Every compressed path ever added; never removed from, and copied back into images when
	 * Fahuo2Activity returns.
	 */
	private ArrayList<String> images1 = new ArrayList<String>();

	private String district1, district2, money, time1, time2, type, name, count,
			kg, value, district;

	/**
	 * Both come from the launching Intent; tpltype and tplid go to SelectTypeActivity, and tpltype
	 * also goes to Fahuo2Activity.
	 */
	private String tpltype, tplid;
	private FahuoImageAdapter adapter;
	/**
	 * Set only by a successful DELIVERY_SAVE; every fileUpload call and the Fahuo2Activity launch
	 * read its id, so it must be set before the upload chain starts.
	 */
	private Delivery delivery_account_id;
	private User user;
	/**
	 * Sort index sent with each upload, incremented after every fileUpload call.
	 */
	private int orderby = 0;
	private InputMethodManager mInputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so any view lookup during the base class
		// setup can find this layout's views; gridView must be bound before the adapter is
		// attached below.
		setContentView(R.layout.activity_fahuo);
		super.onCreate(savedInstanceState);
		init();
		// The 1 and 2 passed here have the same values as the album and camera request codes
		// handled in onActivityResult.
		imageWay = new HemaImageWay(mContext, 1, 2);
		// The adapter gets the same images list, so later changes to the list show up after
		// notifyDataSetChanged.
		adapter = new FahuoImageAdapter(mContext, rootView, images, "1");
		gridView.setAdapter(adapter);
	}

	private void init() {
		user = hm_HxlApplication.getInstance().getUser_2();
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void showImageWay() {
		imageWay.show();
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
		// Removes only the compressed files still listed in images; File.delete reports failure by
		// returning false, and that result is ignored.
		for (String string : images) {
			File f = new File(string);
			f.delete();
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		laydistrict1 = (LinearLayout) findViewById(R.id.laydistrict1);
		text_district1 = (TextView) findViewById(R.id.district1);
		laydistrict2 = (LinearLayout) findViewById(R.id.laydistrict2);
		text_district2 = (TextView) findViewById(R.id.district2);
		districtchange = (ImageView) findViewById(R.id.districtchange);
		moneyEditText = (EditText) findViewById(R.id.money);
		laytime1 = (LinearLayout) findViewById(R.id.laytime1);
		time1TextView = (TextView) findViewById(R.id.time1);
		laytime2 = (LinearLayout) findViewById(R.id.laytime2);
		time2TextView = (TextView) findViewById(R.id.time2);
		laytype = (LinearLayout) findViewById(R.id.laytype);
		typeTextView = (TextView) findViewById(R.id.type);
		goodsnameEditText = (EditText) findViewById(R.id.name);
		valueEditText = (EditText) findViewById(R.id.value);
		countEditText = (EditText) findViewById(R.id.count);
		kgEditText = (EditText) findViewById(R.id.kg);
		rootView = (View) findViewById(R.id.father);

		gridView = (GridView) findViewById(R.id.gridview);
		next = (Button) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
	}

	@Override
	protected void setListener() {
		title.setText("我要发货");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FahuoActivity.this.finish();
			}
		});

		right.setVisibility(View.GONE);

		districtchange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text views are read first so the swap uses what is on screen; district is
				// only a temporary here, e.g. "A" and "B" become "B" and "A".
				district1 = text_district1.getText().toString();
				district2 = text_district2.getText().toString();
				district = district1;
				district1 = district2;
				district2 = district;
				text_district1.setText(district1);
				text_district2.setText(district2);
			}
		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				district1 = text_district1.getText().toString();
				district2 = text_district2.getText().toString();
				money = moneyEditText.getText().toString();
				time1 = time1TextView.getText().toString();
				time2 = time2TextView.getText().toString();

				type = typeTextView.getText().toString();
				name = goodsnameEditText.getText().toString();
				value = valueEditText.getText().toString();
				kg = kgEditText.getText().toString();
				count = countEditText.getText().toString();

				// The checks run in form order and stop at the first empty value, so each tap
				// shows at most one toast and sends nothing until all pass.
				if (isNull(district1)) {
					XtomToastUtil.showShortToast(mContext, "请填写发往地");
				} else if (isNull(district2)) {
					XtomToastUtil.showShortToast(mContext, "请填取货地");
				} else if (isNull(money)) {
					XtomToastUtil.showShortToast(mContext, "请填写运费");
				} else if (isNull(time1)) {
					XtomToastUtil.showShortToast(mContext, "请选择送达时间");
				} else if (isNull(time2)) {
					XtomToastUtil.showShortToast(mContext, "请选择经截至抢单时间");
				} else if (isNull(type)) {
					XtomToastUtil.showShortToast(mContext, "请选择物品类型");
				} else if (isNull(name)) {
					XtomToastUtil.showShortToast(mContext, "请填写物品名称");
				} else if (isNull(value)) {
					XtomToastUtil.showShortToast(mContext, "请填写物品价值");
				} else if (isNull(count)) {
					XtomToastUtil.showShortToast(mContext, "请填写物品数量");
				} else if (isNull(kg)) {
					XtomToastUtil.showShortToast(mContext, "请填写物品重量");
				} else if (images.size() == 0) {
					XtomToastUtil.showShortToast(mContext, "请至少上传一张图片");
				} else {
					showProgressDialog("请稍后...");
					// The progress dialog shown here is closed in callAfterDataBack when the
					// DELIVERY_SAVE reply arrives.
					getNetWorker().deliverySave(user.getToken(), district1,
							district2, money, time1, time2, type, name, value,
							kg, count);
				}
			}
		});

		laydistrict1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectDistrict2Activity.class);
				// View ids serve as request codes here; onActivityResult uses layout_2 and
				// layout_3 to tell which district field the picked value belongs to.
				startActivityForResult(it, R.id.layout_2);
			}
		});

		laydistrict2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectDistrict2Activity.class);
				startActivityForResult(it, R.id.layout_3);
			}
		});

		laytime1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the picker opens; the picker receives the TextView
				// whose text the submit handler later reads as time1 (time2 in the next listener).
				mInputMethodManager.hideSoftInputFromWindow(
						laytime1.getWindowToken(), 0);
				DateTimePickerDialogUtil dialog = new DateTimePickerDialogUtil(
						FahuoActivity.this, null);
				dialog.dateTimePicKDialog(time1TextView);
			}
		});

		laytime2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mInputMethodManager.hideSoftInputFromWindow(
						laytime2.getWindowToken(), 0);
				DateTimePickerDialogUtil dialog = new DateTimePickerDialogUtil(
						FahuoActivity.this, null);
				dialog.dateTimePicKDialog(time2TextView);
			}
		});

		laytype.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, SelectTypeActivity.class);
				it.putExtra("keytype", tpltype);
				it.putExtra("keyid", tplid);
				// R.id.layout is the request code under which onActivityResult copies the returned
				// "name" into the type field.
				startActivityForResult(it, R.id.layout);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored completely, including the call to super, so a
		// cancelled district pick leaves the field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case R.id.layout_2:
				district1 = data.getStringExtra("backdata");
				text_district1.setText(district1);
				break;
			case R.id.layout_3:
				district2 = data.getStringExtra("backdata");
				text_district2.setText(district2);
				break;
			case R.id.layout:
				type = data.getStringExtra("name");
				typeTextView.setText(type);
				break;
			case 2:// 拍照
				// Camera results ignore data, because the image path comes from imageWay.
				camera();
				break;
			case 1:// 相册
				album(data);
				break;
			case R.id.layout_4:
				// Coming back from Fahuo2Activity under layout_4 restores every compressed path.
				// For example, after three pictures are uploaded images is empty and images1 still
				// holds three, so the grid shows three again.
				images.clear();
				images.addAll(images1);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera() {
		// Compression runs off the main thread; its result joins the lists only in onPostExecute.
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	/**
	 * Turns the picked content Uri into a file path through the DATA column. A provider without
	 * that column, or with no row, gives no picture.
	 */
	private void album(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			final CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new OnLoadCompleteListener<Cursor>() {

				@Override
				public void onLoadComplete(Loader<Cursor> completedLoader,
						Cursor cursor) {
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String imagepath = column_index >= 0 && cursor.moveToFirst()
							? cursor.getString(column_index) : null;

					if (imagepath != null)
						new CompressPicTask().execute(imagepath);
					// The loader is stopped after the first result, so each pick compresses
					// at most one image.
					loader.stopLoading();
					if (cursor != null)
						cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_SAVE:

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
		case DELIVERY_SAVE:
			// Only the DELIVERY_SAVE reply closes the progress dialog; upload replies leave any
			// dialog as it is.
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_SAVE:// 新建
			HemaArrayResult<Delivery> sResult = (HemaArrayResult<Delivery>) baseResult;
			// Only the first returned object is kept, and its id identifies the order in every
			// following upload.
			delivery_account_id = sResult.getObjects().get(0);
			// With pictures [a, b], this uploads a; the FILE_UPLOAD reply uploads b; the next
			// reply finds the list empty and opens Fahuo2Activity after a one-second delay.
			if (images.size() > 0) {
				fileUpload();
			} else {
				// Posted on a view so the launch runs on the main thread after the delay; this
				// branch also shows a text dialog first, while the upload branch below does not.
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						showTextDialog("请稍后...");
						Intent it = new Intent(mContext, Fahuo2Activity.class);
						it.putExtra("money", money);
						it.putExtra("delivery_account_id",
								delivery_account_id.getDelivery_account_id());
						it.putExtra("tpltype", tpltype);
						startActivityForResult(it, R.id.layout_4);
					}
				}, 1000);
			}
			break;
		case FILE_UPLOAD:// 提交图片
			// Checking images.size() again ends the chain: once fileUpload has removed the last
			// path, this branch moves on to Fahuo2Activity instead of uploading.
			if (images.size() > 0) {
				fileUpload();
			} else {
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent it = new Intent(mContext, Fahuo2Activity.class);
						it.putExtra("money", money);
						it.putExtra("delivery_account_id",
								delivery_account_id.getDelivery_account_id());
						it.putExtra("tpltype", tpltype);
						startActivityForResult(it, R.id.layout_4);
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads only the head of the list and removes it. Each FILE_UPLOAD answer, failed or not,
	 * calls this again until the list is empty, so orderby numbers the images 0, 1, 2 in upload
	 * order.
	 */
	private void fileUpload() {
		String token = user.getToken();
		// The caller must have checked that images is non-empty; get(0) on an empty list would
		// throw.
		String imagePath = images.get(0);
		getNetWorker().fileUpload(token, "14",
				delivery_account_id.getDelivery_account_id(), "0",
				String.valueOf(orderby), "无", imagePath);
		orderby++;
		// remove(Object) drops the first equal element, which is the head just read, so the next
		// call uploads the following picture.
		images.remove(imagePath);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// 未成功的操作
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case DELIVERY_SAVE:
			// A failed save or upload shows the server message.
			showTextDialog(baseResult.getMsg());
			break;
		case FILE_UPLOAD:
			showTextDialog(baseResult.getMsg());
			// The upload chain goes on after the message, so one failed picture neither stops the
			// rest nor blocks the move to Fahuo2Activity.
			callBackForServerSuccess(netTask, baseResult);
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
		case DELIVERY_SAVE:
			showTextDialog("保存失败，请重试");
			break;
		case FILE_UPLOAD:
			showTextDialog("图片上传失败");
			// Passing null is acceptable because the FILE_UPLOAD branch never reads baseResult;
			// the chain goes on after a network failure too.
			callBackForServerSuccess(netTask, null);
			break;

		default:
			break;
		}
	}

	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		String compressPath;

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				// 压缩图片的临时存放目录
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// The compressed copy is written to the app's temp directory; its path is kept in
				// a field, which onPostExecute reads after the background step ends.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						640, 640, 100, savedir, mContext);
			} catch (IOException e) {
				// Code 1 marks an IOException and leaves compressPath unset, so onPostExecute adds
				// nothing to either list.
				return 1;
			}
			return 0;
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
				// The path joins both lists: images for the grid and the upload chain, images1 so
				// it can be restored when Fahuo2Activity returns.
				images.add(compressPath);
				images1.add(compressPath);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}
	}
}
