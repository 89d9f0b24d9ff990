/*
 * Edits the signed-in user's nickname, sex and avatar. A picked or shot picture is compressed and
 * uploaded at once in onActivityResult, and a successful upload only changes the avatar shown
 * here. Saving sends the nickname and sex. On success it asks for the user again, and when that
 * arrives it replaces the application's user and closes. Each callback switches on the request
 * type, so the three calls each get their own progress text, result handling and failure message.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaImageWay;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.FileUploadResult;
import com.welvatro.hxl.module.User;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 编辑个人资料：昵称、性别（CLIENT_SAVE），头像（FILE_UPLOAD keytype 1）。
 */
public class EditInforActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private LinearLayout layout_avatar;
	private RoundedImageView avatar;
	private EditText edit_nickname;
	private RadioButton radio_man, radio_woman;
	private HemaImageWay imageWay;
	/**
	 * The application's user at creation. Its token and id go with every request sent from this
	 * page.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editinfor);
		super.onCreate(savedInstanceState);
		// onActivityResult treats request code 1 as the album and any other code as the camera.
		imageWay = new HemaImageWay(mContext, 1, 2);
		user = hm_HxlApplication.getInstance().getUser_2();
		// The views are already bound here, so super.onCreate has run findView against the layout
		// set just above.
		edit_nickname.setText(user.getNickname());
		// Any sex other than "女", including none, shows as male, and saving then sends "男".
		if ("女".equals(user.getSex())) {
			radio_woman.setChecked(true);
		} else {
			radio_man.setChecked(true);
		}
		showAvatar(user.getAvatar());
	}

	private void showAvatar(String url) {
		try {
			// Loaded through the shared image worker. A value that does not parse as a URL falls
			// back to the default avatar.
			imageWorker.loadImage(new XtomImageTask(avatar, new URL(url), mContext));
		} catch (MalformedURLException e) {
			avatar.setImageResource(R.drawable.default_avatar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1: a picture of the album, 2: the camera's shot; both are uploaded at once.
		if (resultCode != RESULT_OK) {
			return;
		}
		// For the album, the returned Uri is turned into a file path. For the camera, imageWay
		// hands back the path of the shot.
		String path = requestCode == 1 ? path(data.getData()) : imageWay.getCameraImage();
		try {
			// A compressed copy is written to the app's temp folder, and this copy is what gets
			// uploaded. If reading fails, the user is told and nothing is sent.
			path = XtomImageUtil.compressPictureWithSaveDir(path, 300, 300, 90,
					XtomFileUtil.getTempFileDir(mContext), mContext);
		} catch (IOException e) {
			showTextDialog("图片读取失败");
			return;
		}
		getNetWorker().fileUpload(user.getToken(), "1", "0", "0", "0", "无", path);
	}

	/** The file of a picture the album names by its Uri. */
	private String path(Uri uri) {
		// A file Uri already holds the path. Any other Uri is looked up in the media store's data
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// The result stays null when the resolver gives no cursor or the cursor has no
				// row.
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showProgressDialog("正在上传头像");
			break;
		case CLIENT_SAVE:
			showProgressDialog("正在保存");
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
		case CLIENT_SAVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Only the first object is read, and its item1 is shown as the new avatar address.
			FileUploadResult result = ((HemaArrayResult<FileUploadResult>) baseResult).getObjects().get(0);
			showAvatar(result.getItem1());
			break;
		case CLIENT_SAVE:
			// The saved profile (and the uploaded avatar) come back with the user's own data.
			getNetWorker().clientGet(user.getToken(), user.getId());
			break;
		// In this class the user is only requested after a successful save, so this reply
		// completes the save.
		case CLIENT_GET:
			// The user is replaced before finishing, so pages opened next read the saved profile.
			hm_HxlApplication.getInstance().setUser(((HemaArrayResult<User>) baseResult).getObjects().get(0));
			XtomToastUtil.showShortToast(mContext, "保存成功");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			showTextDialog("上传头像失败");
			break;
		case CLIENT_SAVE:
		// A failed reload is reported as a failed save, because the change was never confirmed to
		// this page.
		case CLIENT_GET:
			showTextDialog("保存失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		layout_avatar = (LinearLayout) findViewById(R.id.layout_0);
		avatar = (RoundedImageView) findViewById(R.id.imageview);
		edit_nickname = (EditText) findViewById(R.id.edittext);
		radio_man = (RadioButton) findViewById(R.id.radiobutton);
		radio_woman = (RadioButton) findViewById(R.id.radiobutton_0);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("个人资料");
		right.setText("保存");
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageWay.show();
			}
		});
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickname = edit_nickname.getText().toString().trim();
				// The nickname is trimmed first, so a nickname of only spaces is refused.
				if (isNull(nickname)) {
					showTextDialog("请输入昵称");
					return;
				}
				getNetWorker().clientSave(user.getToken(), nickname, radio_woman.isChecked() ? "女" : "男");
			}
		});
	}
}
