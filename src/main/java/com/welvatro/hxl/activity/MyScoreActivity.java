/*
 * Shows the signed-in user's points in two steps: onCreate first fills the score from the cached
 * User, then sends clientGet with that user's token and id and overwrites the text when the
 * CLIENT_GET reply arrives. The title's left view closes the screen, the right button is hidden,
 * and the record row opens ScoreRecordActivity. The failure callbacks do nothing, so if the
 * request fails the cached score stays on screen.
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
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;

/**
 * 我的积分：当前积分，进入积分明细。
 */
public class MyScoreActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private TextView text_score;
	private LinearLayout layout_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myscore);
		super.onCreate(savedInstanceState);
		// text_score is only assigned in findView, so this line depends on that having run inside
		// super.onCreate. Showing the cached score first means the screen is not blank while the
		// request is pending.
		User user = hm_HxlApplication.getInstance().getUser_2();
		text_score.setText(user.getScore());
		getNetWorker().clientGet(user.getToken(), user.getId());
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			// Only the first object of the list result is read. The code assumes the reply holds
			// at least one User.
			text_score.setText(((HemaArrayResult<User>) baseResult).getObjects().get(0).getScore());
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		text_score = (TextView) findViewById(R.id.textview);
		layout_record = (LinearLayout) findViewById(R.id.layout_0);
	}

	/**
	 * Nothing is read from the Intent; the user comes from the application cache instead.
	 */
	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("我的积分");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ScoreRecordActivity.class));
			}
		});
	}
}
