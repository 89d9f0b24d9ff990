/*
 * Lays out product models as grid cells and highlights the checked one. The constructor checks the
 * first model and makes it marqueInfor. A tap stores the tapped model in marqueInfor and calls
 * changeBackGround on the hosting SelectGoodsInforActivity, so mContext must be that activity.
 * After the constructor, this adapter never sets or clears checked flags itself.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.SelectGoodsInforActivity;
import com.welvatro.hxl.module.MarqueListInfor;

import java.util.ArrayList;

/**
 * 商品型号网格：选中的型号高亮，点击后由SelectGoodsInforActivity切换选中状态。
 */
public class MarqueAdapter extends HemaAdapter {
	private ArrayList<MarqueListInfor> infors;
	/** 当前选中的型号，开始时为第一个 */
	public MarqueListInfor marqueInfor;

	public MarqueAdapter(Context mContext, ArrayList<MarqueListInfor> infors) {
		super(mContext);
		this.infors = infors;
		// With a null or empty list, marqueInfor stays null and nothing is checked.
		if (infors != null && infors.size() > 0) {
			marqueInfor = infors.get(0);
			marqueInfor.setChecked(true);
		}
	}

	/**
	 * Replaces only the list. marqueInfor and the checked flags are left as they were.
	 */
	public void setInfors(ArrayList<MarqueListInfor> infors) {
		this.infors = infors;
	}

	@Override
	public int getCount() {
		// Unlike the other list adapters here, a null list gives zero cells and no placeholder.
		return infors == null ? 0 : infors.size();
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
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.griditem_marque, null);
		TextView name = (TextView) convertView.findViewById(R.id.textview);
		MarqueListInfor infor = infors.get(position);
		name.setText(infor.getName());
		// Both branches set background and text colour, so a recycled cell never keeps the
		// previous model's highlight.
		if (infor.isChecked()) {
			name.setBackgroundResource(R.color.title);
			name.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			name.setBackgroundResource(R.color.main_p);
			name.setTextColor(mContext.getResources().getColor(R.color.word_black));
		}
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				marqueInfor = (MarqueListInfor) v.getTag(R.id.button);
				((SelectGoodsInforActivity) mContext).changeBackGround();
			}
		});
		return convertView;
	}
}
