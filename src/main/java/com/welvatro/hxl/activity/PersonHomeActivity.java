/*
 * Shows one user's profile. The "id" extra picks which user, and the signed-in user's token goes
 * with a single clientGet request. On success, the first User in the CLIENT_GET reply fills the
 * avatar, nickname, sex icon and district. The progress bar is hidden after any reply. Failures
 * only show a dialog, so the fields stay at their layout defaults.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 个人主页（附近的人）：id为该用户的id，显示其头像、昵称、性别和所在区域。
 */
public class PersonHomeActivity extends BaseActivity {
	private TextView left;
	private RoundedImageView imageView;
	private TextView text_name;
	private ImageView image_sex;
	private TextView text_district;
	private ProgressBar progressBar;
	/**
	 * Taken from the "id" extra in getExras. It is used by the request in onCreate, after
	 * super.onCreate has returned.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personhome);
		super.onCreate(savedInstanceState);
		User user = hm_HxlApplication.getInstance().getUser_2();
		getNetWorker().clientGet(user.getToken(), id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			@SuppressWarnings("unchecked")
			User person = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			setData(person);
			break;
		default:
			break;
		}
	}

	private void setData(User person) {
		try {
			// A null or badly formed avatar string makes the URL constructor throw
			// MalformedURLException, and the catch then shows the default avatar.
			URL url = new URL(person.getAvatar());
			imageView.setCornerRadius(90);
			imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_avatar);
		}
		text_name.setText(person.getNickname());
		// Only the exact string "男" picks the boy icon. Any other value, including null, gets the
		// girl icon.
		if ("男".equals(person.getSex()))
			image_sex.setImageResource(R.drawable.img_boy);
		else
			image_sex.setImageResource(R.drawable.img_girl);
		// When isNull reports no district name, "未知" is shown after the label.
		text_district.setText("所在区域："
				+ (isNull(person.getDistrict_name()) ? "未知" : person.getDistrict_name()));
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取数据失败");
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		imageView = (RoundedImageView) findViewById(R.id.imageview);
		text_name = (TextView) findViewById(R.id.textview);
		image_sex = (ImageView) findViewById(R.id.imageview_0);
		text_district = (TextView) findViewById(R.id.textview_0);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
