/*
 * Shows the user's own services as rows with an image, name and price, or a single placeholder row
 * when the list is null or empty. A tap opens the detail screen by id. A long press stores the
 * pressed item in the public field good and shows a confirmation dialog; the dialog's right button
 * asks the hosting MyServiceActivity's net worker to remove that item. mContext must be a
 * BaseActivity for image loading and a MyServiceActivity for deletion.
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
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.activity.MyServiceActivity;
import com.welvatro.hxl.module.GoodsPersonListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class MyGoodsPersonListAdapter extends HemaAdapter {
	private ArrayList<GoodsPersonListInfor> infors;
	/**
	 * Built on the first long press and then reused, together with its single ButtonListener.
	 */
	private HemaButtonDialog exitDialog;// 删除确认Dialog

	public MyGoodsPersonListAdapter(Context mContext,
			ArrayList<GoodsPersonListInfor> infors) {
		super(mContext);
		this.infors = infors;
	}

	@Override
	public boolean isEmpty() {
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
		// Returns 1 when empty so the placeholder row from getEmptyView is drawn.
		return isEmpty() ? 1 : infors.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_typeperson1, null);
			holder = new ViewHolder();
			findview(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		final GoodsPersonListInfor infor = infors.get(position);
		// All binding is delegated to setGoodsData, so getView only deals with placeholder and
		// recycling.
		setGoodsData(holder, infor, convertView);
		return convertView;
	}

	private void setGoodsData(ViewHolder holder, GoodsPersonListInfor infor,
			View convertView) {
		try {
			// A malformed image URL makes the row show default_image; otherwise the hosting
			// BaseActivity's imageWorker loads the image into the holder's ImageView.
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(
					holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.text_name.setText(infor.getName());

		String price = infor.getPrice();
		// A missing price is shown as "0".
		holder.text_price.setText(isNull(price) ? "0" : price);

		// The distance view in this shared layout is always hidden for this list.
		holder.text_distance.setVisibility(View.GONE);
		// The same item sits under two tag keys, kind_10 for the tap and bus_btn for the long
		// press, and both handlers read it back from the view at event time.
		convertView.setTag(R.id.kind_10, infor);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 打开detail
				GoodsPersonListInfor infor = (GoodsPersonListInfor) v
						.getTag(R.id.kind_10);
				Intent it = new Intent(mContext,
						GoodsPersonDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		
		convertView.setTag(R.id.bus_btn, infor);
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The target is stored before the dialog opens, because the one reused listener
				// reads good only when the user confirms.
				good = (GoodsPersonListInfor) v.getTag(R.id.bus_btn);
				showdelete();
				// Returning true consumes the long press, so the ordinary click does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * Set only by the long-press handler and read by the confirm button.
	 */
	public GoodsPersonListInfor good;
	private void showdelete() {
		if (exitDialog == null) {
			exitDialog = new HemaButtonDialog(mContext);
			exitDialog.setText("确定要删除当前服务？");
			exitDialog.setLeftButtonText("取消");
			exitDialog.setRightButtonText("确定");
			exitDialog.setRightButtonTextColor(mContext.getResources()
					.getColor(R.color.title));
			exitDialog.setButtonListener(new ButtonListener());
		}
		exitDialog.show();
	}

	private class ButtonListener implements HemaButtonDialog.OnButtonListener {

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			// The dialog is dismissed first, then removal of good's id is requested; this
			// adapter's list is not changed here.
			dialog.cancel();
			((MyServiceActivity) mContext).getNetWorker().remove("1", good.getId());
		}
	}

	private void findview(ViewHolder holder, View convertView) {
		holder.imageView = (ImageView) convertView
				.findViewById(R.id.imageview);
		holder.text_name = (TextView) convertView
				.findViewById(R.id.textview_0);
		holder.text_price = (TextView) convertView
				.findViewById(R.id.textview_1);
		holder.text_distance = (TextView) convertView
				.findViewById(R.id.textview_3);
	}

	private static class ViewHolder {
		ImageView imageView;
		TextView text_name;
		TextView text_price;
		TextView text_distance;
	}
}
