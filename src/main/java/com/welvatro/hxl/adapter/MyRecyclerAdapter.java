/*
 * Feeds a RecyclerView of category names. The checked category is drawn in status_hong with its
 * indicator image visible, and the others in status_hui with the image invisible. Either
 * CouponListActivity or TypeHouseKeepingActivity can host the adapter: each constructor fills one
 * of two context fields. Every method picks the filled field by testing mContext with instanceof,
 * which is false when mContext is null. Tapping a name calls the host's operate(position).
 */
package com.welvatro.hxl.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.CouponListActivity;
import com.welvatro.hxl.activity.TypeHouseKeepingActivity;
import com.welvatro.hxl.module.TypeInfor;

import java.util.ArrayList;

public class MyRecyclerAdapter extends
		RecyclerView.Adapter<MyRecyclerAdapter.MyViewHolder> {
	private ArrayList<TypeInfor> types;
	/**
	 * Set only by the CouponListActivity constructor; it stays null when TypeHouseKeepingActivity
	 * hosts the adapter.
	 */
	private CouponListActivity mContext;
	/**
	 * Set only by the TypeHouseKeepingActivity constructor; it is used whenever mContext is null.
	 */
	private TypeHouseKeepingActivity mContext1;

	public MyRecyclerAdapter(CouponListActivity mContext,
			ArrayList<TypeInfor> types) {
		this.types = types;
		this.mContext = mContext;
	}

	public MyRecyclerAdapter(TypeHouseKeepingActivity mContext,
			ArrayList<TypeInfor> types) {
		this.types = types;
		this.mContext1 = mContext;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		ImageView imageView;

		public MyViewHolder(View itemView) {
			super(itemView);
			this.textView = (TextView) itemView.findViewById(R.id.textview);
			imageView = (ImageView) itemView.findViewById(R.id.imageview);
		}

	}

	@Override
	public int getItemCount() {
		// Null and empty lists both give 0 rows; unlike the HemaAdapter lists, there is no
		// placeholder row.
		return types != null && types.size() != 0 ? types.size() : 0;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {

		holder.textView.setText(types.get(position).getName());
		if (types.get(position).isChecked()) {
			if (mContext instanceof CouponListActivity) {
				holder.textView.setTextColor(mContext.getResources().getColor(
						R.color.status_hong));
			} else {
				holder.textView.setTextColor(mContext1.getResources()
						.getColor(R.color.status_hong));
			}

			// A checked row shows the image, and an unchecked row hides it with INVISIBLE, so the
			// space stays reserved and the text does not shift between states.
			holder.imageView.setVisibility(View.VISIBLE);
		} else {
			if (mContext instanceof CouponListActivity) {
				holder.textView.setTextColor(mContext.getResources().getColor(
						R.color.status_hui));
			} else {
				holder.textView.setTextColor(mContext1.getResources()
						.getColor(R.color.status_hui));
			}

			holder.imageView.setVisibility(View.INVISIBLE);

		}
		// The listener captures the position at bind time and passes it to the host's operate
		// method.
		holder.textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mContext instanceof CouponListActivity) {
					mContext.operate(position); // 给当前的holder设置回调操作
				} else {
					mContext1.operate(position);
				}
			}
		});
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// The same item_category layout is inflated whichever activity hosts the adapter.
		if (mContext instanceof CouponListActivity) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_category, null);
		} else {
			view = LayoutInflater.from(mContext1).inflate(
					R.layout.item_category, null);
		}
		MyViewHolder holder = new MyViewHolder(view);

		return holder;
	}
}
