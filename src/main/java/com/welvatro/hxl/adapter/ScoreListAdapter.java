/*
 * Lists score entries as rows of content, time and amount, or a single placeholder row when the
 * list is null or empty. Views are reused through a ViewHolder stored under R.id.TAG. All three
 * values are shown exactly as the Score strings hold them.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.Score;

import java.util.ArrayList;

/**
 * 积分明细（也用于充值、提现记录）：说明、时间、数额。
 */
public class ScoreListAdapter extends HemaAdapter {
	private ArrayList<Score> scores;

	public ScoreListAdapter(Context mContext, ArrayList<Score> scores) {
		super(mContext);
		this.scores = scores;
	}

	@Override
	public boolean isEmpty() {
		return scores == null || scores.size() == 0;
	}

	@Override
	public int getCount() {
		// One row is reported for the empty case so getView can return the placeholder.
		return isEmpty() ? 1 : scores.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// A recycled view without a holder tag, such as the placeholder row, is inflated again.
		// Only views built here are reused.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_score, null);
			holder = new ViewHolder();
			holder.text_content = (TextView) convertView.findViewById(R.id.textview);
			holder.text_time = (TextView) convertView.findViewById(R.id.textview_0);
			holder.text_score = (TextView) convertView.findViewById(R.id.textview_1);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		Score score = scores.get(position);
		holder.text_content.setText(score.getContent());
		holder.text_time.setText(score.getRegdate());
		holder.text_score.setText(score.getScore());
		return convertView;
	}

	/**
	 * Caches the three text views of a row so that rebinding skips the lookups.
	 */
	private static class ViewHolder {
		TextView text_content;
		TextView text_time;
		TextView text_score;
	}
}
