/*
 * Lists nearby users with a rounded avatar, nickname, sex icon and distance, or a single
 * placeholder row when the list is null or empty. The sex icon shows img_boy only for "男"; any
 * other value, including null, shows img_girl. Distance is measured from the viewer's coordinates,
 * given to the constructor, to each user's stored position. A tap opens PersonHomeActivity with
 * the user's id.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.PersonHomeActivity;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class NearUserAdapter extends HemaAdapter {
	private ArrayList<User> users;
	private double lat;
	private double lng;

	/**
	 * The parameters arrive as (lng, lat), the reverse of GetDistance's (lat, lng) order, so
	 * callers pass longitude first.
	 */
	public NearUserAdapter(Context mContext, ArrayList<User> users, double lng,
			double lat) {
		super(mContext);
		this.users = users;
		this.lat = lat;
		this.lng = lng;
	}

	@Override
	public boolean isEmpty() {
		return users == null || users.size() == 0;
	}

	@Override
	public int getCount() {
		// Returns 1 when empty so the placeholder row is drawn.
		return isEmpty() ? 1 : users.size();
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

		// Views are looked up only when a row is first inflated; recycled rows take the holder
		// from R.id.TAG.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_user, null);
			holder = new ViewHolder();
			holder.imageView = (RoundedImageView) convertView
					.findViewById(R.id.imageview);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.textview);
			holder.image_sex = (ImageView) convertView
					.findViewById(R.id.imageview_0);
			holder.text_distance = (TextView) convertView
					.findViewById(R.id.textview_0);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		User user = users.get(position);
		// 设置头像
		try {
			URL url = new URL(user.getAvatar());
			// The corner radius is set before loading, so the avatar is rounded when the image
			// arrives.
			holder.imageView.setCornerRadius(90);
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			// A malformed avatar URL gives default_avatar instead of the generic default image.
			holder.imageView.setImageResource(R.drawable.default_avatar);
		}
		// 设置名字
		holder.text_name.setText(user.getNickname());
		// 设置性别
		if ("男".equals(user.getSex()))
			holder.image_sex.setImageResource(R.drawable.img_boy);
		else
			holder.image_sex.setImageResource(R.drawable.img_girl);
		// 设置距离

		String lat_temp = user.getLat();
		String lng_temp = user.getLng();

		// A missing coordinate becomes 0.0, so a user with no position is measured against the (0,
		// 0) point rather than skipped.
		double lat0 = Double.parseDouble(isNull(lat_temp) ? "0.0" : lat_temp);
		double lng0 = Double.parseDouble(isNull(lng_temp) ? "0.0" : lng_temp);

		// Arguments go in (lat, lng) order for both points: the viewer's first, then the user's.
		double dis = BaseUtil.GetDistance(lat, lng, lat0, lng0);
		// The double reaches transDistance as a float through its string form; for example 850.25
		// becomes 850.25f.
		float distance = Float.parseFloat(String.valueOf(dis));
		holder.text_distance.setText(BaseUtil.transDistance(distance));

		// The user is stored with the keyless setTag, while the holder stays under R.id.TAG, so
		// the two tags do not collide.
		convertView.setTag(user);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				User user = (User) v.getTag();
				Intent it = new Intent(mContext, PersonHomeActivity.class);
				it.putExtra("id", user.getId());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		RoundedImageView imageView;
		TextView text_name;
		ImageView image_sex;
		TextView text_distance;
	}
}
