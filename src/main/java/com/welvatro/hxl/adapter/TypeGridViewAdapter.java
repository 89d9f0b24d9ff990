/*
 * Shows a grid of module entries, each as an icon with a name, and opens a screen picked by the
 * tapped entry's template type string. getView inflates a cell or reuses one, binds the name and
 * icon, and stores the entry as the cell's plain tag. onClick reads that tag back to choose where
 * to go. Codes "1" and "2" first check the logged-in user: no user shows the login prompt, a
 * village id of "0" opens EmptyLiveInforActivity, and a check flag of "0" shows a dialog. The
 * other codes open their screen directly, and a code that matches no branch does nothing.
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
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.activity.EmptyLiveInforActivity;
import com.welvatro.hxl.activity.PickUpSelectedActivity;
import com.welvatro.hxl.activity.TypeFoodActivity;
import com.welvatro.hxl.activity.TypeFourActivity;
import com.welvatro.hxl.activity.TypeGroupBuyActivity;
import com.welvatro.hxl.activity.TypeHouseKeepingActivity;
import com.welvatro.hxl.activity.TypeNeighborhoodActivity;
import com.welvatro.hxl.activity.TypeNongActivity;
import com.welvatro.hxl.activity.TypePersonActivity;
import com.welvatro.hxl.activity.TypePropertyActivity;
import com.welvatro.hxl.activity.TypeRenRenActivity;
import com.welvatro.hxl.activity.TypeThreeActivity;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * The adapter itself is the click listener for every cell, so the only way to tell cells apart at
 * click time is the entry stored in each cell's plain tag.
 */
public class TypeGridViewAdapter extends HemaAdapter implements View.OnClickListener{
	/**
	 * Context used to inflate cells and to start the target activities.
	 */
	private Context mActivity;
	/**
	 * Held by reference, not copied; a null list gives a count of 0.
	 */
	private ArrayList<ModuleInfor> types;
	/**
	 * Used only for the login prompt and the review dialog.
	 */
	private BaseFragmentActivity mFragmentActivity;
	class ViewHolder {
		public ImageView avatar;
		public TextView name;
	}

	public TypeGridViewAdapter(Context mActivity, ArrayList<ModuleInfor> types, BaseFragmentActivity mFragmentActivity) {
		super(mActivity);
		this.mActivity = mActivity;
		this.types = types;
		this.mFragmentActivity=mFragmentActivity;
	}

	@Override
	public int getCount() {
		return types == null ? 0 : types.size();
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
		ViewHolder viewHolder = null;
		// The holder goes under the keyed tag TAG_VIEWHOLDER because the plain tag is taken by the
		// bound entry.
		if(convertView==null){
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_type, null);
			viewHolder = new ViewHolder();
			viewHolder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			convertView.setTag(R.id.TAG_VIEWHOLDER, viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag(R.id.TAG_VIEWHOLDER);
		}
		ModuleInfor type = types.get(position);
		viewHolder.name.setText(type.getName());
		try {
			// If the image URL is malformed, the cell falls back to the default_type icon. Loading
			// goes through the imageWorker of the context cast to BaseFragmentActivity, so that
			// cast needs mContext to be one.
			URL url = new URL(type.getImgurl());
			((BaseFragmentActivity)mContext)
					.imageWorker
					.loadImage(new XtomImageTask(viewHolder.avatar,url, mContext));
		} catch (MalformedURLException e) {
			viewHolder.avatar.setImageResource(R.drawable.default_type);
		}
		// The tag is overwritten on every bind, so a recycled cell always opens the entry it
		// currently shows.
		convertView.setTag(type);
		convertView.setOnClickListener(this);
		return convertView;
	}
	@Override
	public void onClick(View v) {
		ModuleInfor type = (ModuleInfor) v.getTag();
		// A null user means nobody is logged in; only branches "1" and "2" check it.
		User user = hm_HxlApplication.getInstance().getUser_2();
		// Compared with constant.equals, so a null template type matches no branch and the tap is
		// ignored.
		String linkurl = type.getTpltype();
		if ("1".equals(linkurl)) {
			//物业
			if (user == null) {
				ToLogin.showLogin(mFragmentActivity);
			} else {
				// This branch passes typeName and type but no typeId.
				if ("0".equals(user.getVillage_id())) {
					Intent it = new Intent(mActivity,
							EmptyLiveInforActivity.class);
					it.putExtra("typeName", type.getName());
					it.putExtra("type", linkurl);
					mActivity.startActivity(it);
				} else {
					// A check flag of "0" blocks navigation and only shows the dialog.
					if ("0".equals(user.getVillage_checkflag())) {
						mFragmentActivity.showTextDialog("抱歉，您的信息正在审核,\n目前无法查看信息");
					} else {
						Intent it = new Intent(mActivity,
								TypePropertyActivity.class);
						it.putExtra("typeName", type.getName());
						it.putExtra("typeId", type.getId());
						it.putExtra("type", linkurl);
						mActivity.startActivity(it);
					}
				}
			}

		} else if ("2".equals(linkurl)) {
			//周边
			if (user == null) {
				ToLogin.showLogin(mFragmentActivity);
			} else {
				if ("0".equals(user.getVillage_id())) {
					Intent it = new Intent(mActivity,
							EmptyLiveInforActivity.class);
					it.putExtra("typeName", type.getName());
					it.putExtra("type", linkurl);
					mActivity.startActivity(it);
				} else {
					if ("0".equals(user.getVillage_checkflag())) {
						mFragmentActivity.showTextDialog("抱歉，您的信息正在审核,\n目前无法查看信息");
					} else {
						Intent it = new Intent(mActivity,
								TypeNeighborhoodActivity.class);
						it.putExtra("typeName", type.getName());
						it.putExtra("typeId", type.getId());
						it.putExtra("type", linkurl);
						mActivity.startActivity(it);
					}
				}
			}

		} else if ("3".equals(linkurl)) {
			//家政
			Intent it = new Intent(mActivity,TypeHouseKeepingActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("4".equals(linkurl)) {
			Intent it = new Intent(mContext, TypePersonActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("5".equals(linkurl)) {
			//人人
			Intent it = new Intent(mActivity, TypeRenRenActivity.class);
			 it.putExtra("typeName", type.getName());
			 it.putExtra("typeId", type.getId());
			 it.putExtra("type", linkurl);
			 mActivity.startActivity(it);

		} else if ("6".equals(linkurl)) {
			//跑腿
			Intent it = new Intent(mActivity, PickUpSelectedActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("7".equals(linkurl) || "8".equals(linkurl) || "16".equals(linkurl)) {
			Intent it = new Intent(mActivity, TypeFourActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("11".equals(linkurl)) {
			//好农金
			Intent it = new Intent(mContext,TypeNongActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("15".equals(linkurl) || "13".equals(linkurl) || "14".equals(linkurl) || "12".equals(linkurl)) {
			Intent it = new Intent(mContext, TypeThreeActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("9".equals(linkurl)) {
			//美食
			Intent it = new Intent(mContext, TypeFoodActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		} else if ("10".equals(linkurl)) {
			//团购
			Intent it = new Intent(mContext, TypeGroupBuyActivity.class);
			it.putExtra("typeName", type.getName());
			it.putExtra("typeId", type.getId());
			it.putExtra("type", linkurl);
			mActivity.startActivity(it);

		}
	}

}
