/*
 * Shows one row per good, with image, name, content, price, struck-through old price and a sold
 * count; tapping a row opens GoodsDetailInforActivity with that good's id, tpltype and tplid. A
 * null or empty list shows a single empty view, and mContext must be a BaseActivity for image
 * loading.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class GoodsAdapter extends HemaAdapter {
	private ArrayList<GoodsListInfor> goods;

	public GoodsAdapter(Context mContext, ArrayList<GoodsListInfor> goods,String tpltype,String tplid) {
		super(mContext);
		this.goods = goods;
	}

	@Override
	public boolean isEmpty() {
		return goods==null?true:(goods.size()==0?true:false);
	}
	@Override
	public int getCount() {
		// Unlike the food list there is no header row, so positions map straight onto goods.
		if(goods==null||goods.size()==0)
			return 1;
		else
			return goods.size();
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
		if(isEmpty()){
			return getEmptyView(parent);
		}else{
			ViewHolder holder = null;
			// The holder is created once per inflated row and kept in its tag under R.id.TAG, so
			// recycled rows skip the findViewById lookups.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_good, null);
				holder = new ViewHolder();
				findview(convertView,holder);
				convertView.setTag(R.id.TAG, holder);
			}else{
				holder = (ViewHolder) convertView.getTag(R.id.TAG);
			}
			GoodsListInfor infor = goods.get(position);
			setdata(infor,holder,convertView);
			return convertView;
		}
	}

	private void setdata(GoodsListInfor infor, ViewHolder holder,View view) {
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.name.setText(infor.getName());
		holder.description.setText(infor.getContent());
		holder.price.setText(infor.getPrice());
		holder.oldprice.setText(infor.getOldprice() + "元");
		holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// The "已售" label shows "0" when isNull reports no pay count.
		holder.count.setText("已售"+(isNull(infor.getPaycount())?"0":infor.getPaycount()));
		// The good is stored on the row view, so the click handler opens the good that is shown
		// now even after the view is recycled.
		view.setTag(R.id.button, infor);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsListInfor infor = (GoodsListInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext,GoodsDetailInforActivity.class);
				// The detail screen gets id, tpltype and tplid from the clicked good itself.
				it.putExtra("id",infor.getId());
				it.putExtra("tpltype",infor.getTpltype());
				it.putExtra("tplid",infor.getTplid());
				mContext.startActivity(it);
			}
		});
		
	}

	private static class ViewHolder{
		ImageView imageView;
		TextView name;
		TextView description;
		TextView price;
		TextView oldprice;
		TextView count;
	}
	private void findview(View view, ViewHolder holder) {
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.textview_0);
		holder.description = (TextView) view.findViewById(R.id.linearlayout);
		holder.price = (TextView) view.findViewById(R.id.textview_1);
		holder.oldprice = (TextView) view.findViewById(R.id.textview_3);
		holder.count = (TextView) view.findViewById(R.id.textview_4);
	}
}
