/*
 * Builds the rows of a housekeeping list from HouseKeepingListInfor records, and shows one empty
 * view when the list is null or empty. getView inflates or reuses a row, keeps its child views in
 * a ViewHolder stored under the R.id.TAG tag, then setdata fills in the name, address, star rating
 * and a distance measured from the lat and lng stored in shared preferences. Tapping a row opens
 * the detail screen with the record's id. Tapping the phone icon saves the record in houseInfor
 * and shows a confirmation dialog whose right button calls that record's number.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.HouseKeepingDetailActivity;
import com.welvatro.hxl.module.HouseKeepingListInfor;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;

public class HouseKeepingListAdapter extends HemaAdapter {
	private ArrayList<HouseKeepingListInfor> infors;
	private HouseKeepingListInfor houseInfor;
	public HouseKeepingListAdapter(Context mContext,
			ArrayList<HouseKeepingListInfor> infors) {
		super(mContext);
		this.infors = infors;
	}
	@Override
	public boolean isEmpty() {
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
		// Returning 1 for an empty list leaves one slot for the empty view: a null list gives 1,
		// three records give 3.
		return infors == null || infors.size() == 0 ? 1 : infors.size();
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
		View view = null;
		// In the empty case convertView is ignored and infors.get is never reached, so position 0
		// cannot index an empty list.
		if (isEmpty()) {
			view = getEmptyView(parent);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_housekeeping, null);
				holder = new ViewHolder();
				findview(holder, view);
				view.setTag(R.id.TAG, holder);
			} else {
				view = convertView;
				// A reused row is expected to carry the holder that the inflate branch stored
				// under R.id.TAG.
				holder = (ViewHolder) view.getTag(R.id.TAG);
			}
			HouseKeepingListInfor infor = infors.get(position);
			setdata(holder, infor);
		}
		return view;
	}
	private void setdata(ViewHolder holder, HouseKeepingListInfor infor) {
		holder.text_name.setText(infor.getName());
		holder.text_address.setText("地址:" + infor.getAddress());
		BaseUtil.transScore(holder.star_0, holder.star_1, holder.star_2,
				holder.star_3, holder.star_4, infor.getReplycount(),
				infor.getScore());
		// The stored lat and lng must be numeric strings. If either is missing, no distance is
		// shown; if either is malformed, parseDouble throws and getView fails for the row.
		String lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		String lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		if (isNull(lat) || isNull(lng)) {
			holder.text_distance.setText("");
		} else {
			double latitude = Double.parseDouble(lat);
			double longitude = Double.parseDouble(lng);
			
			// The item's own coordinates go through parseDouble too, so they must also be numeric
			// strings.
			double infor_lat = Double.parseDouble(infor.getLat());// 获取item中的经纬度信息
			double infor_lng = Double.parseDouble(infor.getLng());
			double distance = BaseUtil
					.GetDistance(latitude, longitude, infor_lat, infor_lng);
			// The double distance becomes a float through its string form before transDistance
			// formats it, for example 1234.5 becomes "1234.5" and then 1234.5f.
			String distance_str = String.valueOf(distance);
			float f_infor = Float.parseFloat(distance_str);
			holder.text_distance.setText(BaseUtil.transDistance(f_infor));
		}
		// The tag holds the record bound most recently, so a click on a recycled row acts on the
		// current record and not the one the view was first made for.
		holder.image_phone.setTag(infor);
		holder.image_phone.setOnClickListener(new View.OnClickListener() {
			// A new listener is set on every bind, so each listener builds its own dialog on the
			// first tap and afterwards only updates the text.
			private HemaButtonDialog buttonDialog;

			@Override
			public void onClick(View v) {
				// houseInfor is shared by the whole adapter, so the most recent phone-icon tap
				// decides which number ButtonListener dials.
				houseInfor = (HouseKeepingListInfor) v.getTag();
				String phone = houseInfor.getTelphone();
				showButtonDialog("确认呼叫电话\n" + phone + "?");
			}

			private void showButtonDialog(String msg) {
				if (buttonDialog == null) {
					buttonDialog = new HemaButtonDialog(mContext);
					buttonDialog.setText(msg);
					buttonDialog.setLeftButtonText("取消");
					buttonDialog.setRightButtonText("呼叫");
					buttonDialog
							.setRightButtonTextColor(mContext.getResources()
									.getColor(R.color.title));
					buttonDialog.setButtonListener(new ButtonListener());
				} else {
					buttonDialog.setText(msg);
				}
				buttonDialog.show();
			}
		});
		// The key R.id.button keeps the record tag apart from the holder stored under R.id.TAG on
		// the same view.
		holder.layout.setTag(R.id.button, infor);
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HouseKeepingListInfor infor = (HouseKeepingListInfor) v
						.getTag(R.id.button);
				Intent it = new Intent(mContext,
						HouseKeepingDetailActivity.class);
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
	}
	private void findview(ViewHolder holder, View view) {
		holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
		holder.text_name = (TextView) view.findViewById(R.id.textview_0);
		holder.star_0 = (ImageView) view.findViewById(R.id.imageview_0);
		holder.star_1 = (ImageView) view.findViewById(R.id.imageview_1);
		holder.star_2 = (ImageView) view.findViewById(R.id.imageview_2);
		holder.star_3 = (ImageView) view.findViewById(R.id.imageview_3);
		holder.star_4 = (ImageView) view.findViewById(R.id.imageview_4);
		holder.text_address = (TextView) view.findViewById(R.id.textview_1);
		holder.image_phone = (ImageView) view.findViewById(R.id.imageview);
		holder.text_distance = (TextView) view.findViewById(R.id.textview_2);
	}
	private static class ViewHolder {
		RelativeLayout layout;
		TextView text_name;
		ImageView star_0;
		ImageView star_1;
		ImageView star_2;
		ImageView star_3;
		ImageView star_4;
		TextView text_address;
		TextView text_distance;
		ImageView image_phone;
	}
	/**
	 * The right button reads houseInfor when it is clicked, so a phone-icon click must have set
	 * houseInfor before the dialog is shown.
	 */
	private class ButtonListener implements HemaButtonDialog.OnButtonListener {
		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}
		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			String phone = houseInfor.getTelphone();
			// The CALL action places the call directly instead of only opening the dialer with the
			// number filled in.
			Intent intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + phone));
			mContext.startActivity(intent);
		}
	}
}
