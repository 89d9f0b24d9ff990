/*
 * Runs a screen where the user writes a review. The user taps one of five stars for a score, picks
 * one of three reply types, types up to 140 characters and attaches photos. Photos picked from the
 * album or taken with the camera are compressed on a background task, and their paths are
 * collected in imageLists, which also feeds the grid adapter. Submitting posts the review first.
 * Its success stores the returned id and then uploads the pending images one per request, each
 * success starting the next, until the list is empty. Then a success dialog shows and the screen
 * closes. Compressed files still listed are deleted on destroy.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.AddImageAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.CityGridView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;

public class PingJiaAddActivity extends BaseActivity {
	private View rootView;
	private String keytype, keyid;
	// header
	private TextView left, title;
	private Button right;
	private ImageView star_0, star_1, star_2, star_3, star_4;
	private RelativeLayout layout_0, layout_1, layout_2;
	private ImageView image_0, image_1, image_2;
	private TextView text_0, text_1, text_2;
	private EditText editText;
	private TextView text_count;
	private CityGridView gridView;
	private AddImageAdapter imageAdapter;
	private HemaImageWay imageWay;
	private User user;
	private String pubid;
	/**
	 * Stays empty until a star is tapped; submitting is refused while it is empty.
	 */
	private String score = ""; // 评分
	/**
	 * Starts at "1", so a reply type is sent even if none of the three layouts is tapped.
	 */
	private String replytype = "1";// 评价类型： 1、2、3
	private String content = "";// 内容
	private ArrayList<ImageView> images = new ArrayList<ImageView>();
	/**
	 * Paths of compressed images waiting to be uploaded; it is passed to the adapter, and
	 * fileUpload consumes it from the front.
	 */
	private ArrayList<String> imageLists = new ArrayList<String>();
	/**
	 * Sort index sent with each upload and incremented after each one, so the first image goes up
	 * as "0", the second as "1", and so on.
	 */
	private int orderby = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// gridView and rootView are used below but are assigned only in findView, so the layout is
		// set before super.onCreate for those lookups to find their views.
		setContentView(R.layout.activity_addpingjia);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// Picks come back through onActivityResult, where request code 1 is handled as an album
		// result and 2 as a camera result.
		imageWay = new HemaImageWay(mContext, 1, 2) {

			@Override
			public void album() {
				Intent it = new Intent(PingJiaAddActivity.this.mContext, AlbumActivity.class);
				it.putExtra("limitCount", 4);
				startActivityForResult(it, albumRequestCode);
			}
		};
		imageAdapter = new AddImageAdapter(mContext, rootView, imageLists, "1");
		gridView.setAdapter(imageAdapter);
	}

	/**
	 * Opens the image source chooser; whatever is chosen returns through onActivityResult.
	 */
	public void showImageWay() {
		imageWay.show();
	}

	@Override
	protected void onDestroy() {
		deleteCompressPics();
		super.onDestroy();
	}

	/**
	 * Deletes only the files still listed; images already uploaded were removed from the list, so
	 * they are not touched here, and the result of delete is ignored.
	 */
	private void deleteCompressPics() {
		// 删除压缩图片
		File file;
		for (String imagePath : imageLists) {
			file = new File(imagePath);
			file.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera() {
		String imagepath = imageWay.getCameraImage();
		new CompressPicTask().execute(imagepath);
	}

	/**
	 * Each returned path gets its own CompressPicTask, so several compressions can be running,
	 * each showing and cancelling the same progress dialog.
	 */
	private void album(Intent data) {
		if (data == null) {
			return;
		}
		ArrayList<String> imgList = data.getStringArrayListExtra("images");
		if (imgList != null) {
			for (String img : imgList) {
				log_i(img);
				new CompressPicTask().execute(img);
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传图片...");
			break;
		case REPLY_ADD:
			showProgressDialog("正在提交...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			cancelProgressDialog();
			break;
		case REPLY_ADD:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * REPLY_ADD has no break and falls into FILE_UPLOAD: the first returned object is kept as
	 * pubid, and the same list check then starts the uploads. With two images, the review success
	 * uploads image one with orderby 0, that success uploads image two with orderby 1, and the
	 * third success finds the list empty and reports success.
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case REPLY_ADD:
			HemaArrayResult<String> sResult = (HemaArrayResult<String>) baseResult;
			pubid = sResult.getObjects().get(0);
		case FILE_UPLOAD:
			if(imageLists.size() > 0){
				fileUpload();
			}else{
				showTextDialog("提交成功");
				// Closes after one second so the dialog stays visible first; when keytype is "2",
				// RESULT_OK is set on mIntent for the caller.
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						if("2".equals(keytype)){
							setResult(RESULT_OK, mIntent);
							finish();
						}else{
							finish(); 
						}
					}
				}, 1000);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Needs pubid from a successful REPLY_ADD and a non-empty list. It sends the head path, then
	 * removes it by value, which drops the first equal entry, the head itself.
	 */
	private void fileUpload(){
		String token = user.getToken();
		String imagePath = imageLists.get(0);
		getNetWorker().fileUpload(token, "2", pubid, "0", String.valueOf(orderby), "无", imagePath);
		orderby++;
		imageLists.remove(imagePath);
	}

	/**
	 * Only shows a dialog; after a failed upload the chain stops, and the remaining paths stay in
	 * imageLists until onDestroy deletes their files.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("上传图片失败");
			break;
		case REPLY_ADD:
			showTextDialog("添加评论失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.father);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		star_0 = (ImageView) findViewById(R.id.imageview_0);
		star_1 = (ImageView) findViewById(R.id.imageview_1);
		star_2 = (ImageView) findViewById(R.id.imageview_2);
		star_3 = (ImageView) findViewById(R.id.imageview_3);
		star_4 = (ImageView) findViewById(R.id.imageview_4);
		images.add(0, star_0);
		images.add(1, star_1);
		images.add(2, star_2);
		images.add(3, star_3);
		images.add(4, star_4);
		layout_0 = (RelativeLayout) findViewById(R.id.layout_0);
		layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
		layout_2 = (RelativeLayout) findViewById(R.id.layout_2);
		image_0 = (ImageView) findViewById(R.id.imageview_5);
		image_1 = (ImageView) findViewById(R.id.imageview_6);
		image_2 = (ImageView) findViewById(R.id.imageview_7);
		text_0 = (TextView) findViewById(R.id.textview_0);
		text_1 = (TextView) findViewById(R.id.textview_1);
		text_2 = (TextView) findViewById(R.id.textview_2);
		editText = (EditText) findViewById(R.id.edittext);
		text_count = (TextView) findViewById(R.id.textview);
		gridView = (CityGridView) findViewById(R.id.gridview);

	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
	}

	@Override
	protected void setListener() {
		title.setText("评价"); 
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setText("评价");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The score is checked before the content, so a missing score is reported first.
				content = editText.getText().toString();
				if (isNull(score)) { 
					showTextDialog("请进行评分");
					return;
				}
				if (isNull(content)) { 
					showTextDialog("请填写评价内容");
					return;
				}
				// Posts only the text review; images follow one by one from
				// callBackForServerSuccess once its id arrives.
				getNetWorker().replyAdd(user.getToken(), keytype, keyid,
						replytype, score, content);
			}
		});
		setScoreListener(star_0);
		setScoreListener(star_1);
		setScoreListener(star_2);
		setScoreListener(star_3);
		setScoreListener(star_4);

		setReplyLisenter(layout_0);
		setReplyLisenter(layout_1);
		setReplyLisenter(layout_2);
		// The length cap matches the "/140" counter, so the counter can never pass 140.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length, for example "12/140" after twelve characters.
				text_count.setText(s.toString().length() + "/140");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Each layout selects its own reply type, highlights its text, shows its image, and resets the
	 * other two to the unselected look.
	 */
	private void setReplyLisenter(RelativeLayout layout) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_0:
					replytype = "1";
					text_0.setBackgroundResource(R.drawable.bg_reply_selected);
					text_0.setTextColor(mContext.getResources().getColor(
							R.color.hong));
					image_0.setVisibility(View.VISIBLE);
					text_1.setBackgroundResource(R.drawable.bg_reply_select);
					text_1.setTextColor(mContext.getResources().getColor(
							R.color.word_black));
					image_1.setVisibility(View.INVISIBLE);
					text_2.setBackgroundResource(R.drawable.bg_reply_select);
					text_2.setTextColor(mContext.getResources().getColor(
							R.color.word_black));
					image_2.setVisibility(View.INVISIBLE);
					break;
				case R.id.layout_1:
					replytype = "2";
					text_0.setBackgroundResource(R.drawable.bg_reply_select);
					text_0.setTextColor(mContext.getResources().getColor(
							R.color.word_black));
					image_0.setVisibility(View.INVISIBLE);
					text_1.setBackgroundResource(R.drawable.bg_reply_selected);
					text_1.setTextColor(mContext.getResources().getColor(
							R.color.hong));
					image_1.setVisibility(View.VISIBLE);
					text_2.setBackgroundResource(R.drawable.bg_reply_select);
					text_2.setTextColor(mContext.getResources().getColor(
							R.color.word_black));
					image_2.setVisibility(View.INVISIBLE);
					break;
				case R.id.layout_2:
					replytype = "3";
					text_0.setBackgroundResource(R.drawable.bg_reply_select);
					text_0.setTextColor(mContext.getResources().getColor(
							R.color.word_black));
					image_0.setVisibility(View.INVISIBLE);
					text_1.setBackgroundResource(R.drawable.bg_reply_select);
					text_1.setTextColor(mContext.getResources().getColor(
							R.color.word_black));
					image_1.setVisibility(View.INVISIBLE);
					text_2.setBackgroundResource(R.drawable.bg_reply_selected);
					text_2.setTextColor(mContext.getResources().getColor(
							R.color.hong));
					image_2.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * The star at index i sets score to i + 1 as a string, so the fourth star gives "4".
	 */
	private void setScoreListener(ImageView imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.imageview_0:
					score = "1";
					setBackGround(0);
					break;
				case R.id.imageview_1:
					score = "2";
					setBackGround(1);
					break;
				case R.id.imageview_2:
					score = "3";
					setBackGround(2);
					break;
				case R.id.imageview_3:
					score = "4";
					setBackGround(3);
					break;
				case R.id.imageview_4:
					score = "5";
					setBackGround(4);
					break;
				}
			}
		});
	}

	/**
	 * Fills stars 0 through position and empties the rest. For position 2, stars 0 and 1 are first
	 * set empty on their own passes, then overwritten as filled at i = 2, while stars 3 and 4 stay
	 * empty.
	 */
	private void setBackGround(int position) {
		for (int i = 0; i < images.size(); i++) {
			if (i == position) {
				for (int j = 0; j <= i; j++) {
					images.get(j).setImageResource(R.drawable.img_addreply_s);
				}
			} else {
				images.get(i).setImageResource(R.drawable.img_addreply_n);
			}
		}
	}
	
	/**
	 * Compresses one image into the temp directory with the arguments 640, 640 and 100, returning
	 * 0 on success and 1 when an IOException is thrown.
	 */
	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on
		 * the UI thread.
		 */
		String compressPath;
		@Override
		protected Integer doInBackground(String... params) {
			try {
				String path = params[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path, 640, 640, 100, savedir, mContext);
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
			case 0://succ
				// Adds the compressed path to the upload list and refreshes the grid so the new
				// image appears.
				imageLists.add(compressPath);
				imageAdapter.notifyDataSetChanged();
				break;
			case 1://failed
				showTextDialog("图片压缩失败");
				break;
			}
		}
	}
}
