/*
 * Builds a list that can start with a header row of up to three category tiles from types,
 * followed by one row per goods item with name, price and distance. The header appears at position
 * 0 only when types is non-empty; it is view type 0 and the goods rows are type 1. getView picks
 * the view type, reuses convertView only if it carries the holder for that type under its key, and
 * then binds the data. When both lists are empty the base class's empty view is returned. Tapping
 * a tile opens PersonTypeActivity, and tapping a goods row opens GoodsPersonDetailInforActivity.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.view.RoundedImageView;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.activity.PersonTypeActivity;
import com.welvatro.hxl.module.GoodsPersonListInfor;
import com.welvatro.hxl.module.TypeInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class TypePersonAdapter extends HemaAdapter {

	private ArrayList<TypeInfor> types;
	private ArrayList<GoodsPersonListInfor> goods;
	/**
	 * Reference point for distances, as strings; if either one is missing, no distance is shown.
	 */
	private String lng,lat;
	
	public TypePersonAdapter(Context mContext, ArrayList<TypeInfor> types,
			ArrayList<GoodsPersonListInfor> goods, String lng ,String lat) {
		super(mContext);
		this.types = types;
		this.goods = goods;
		this.lng = lng;
		this.lat = lat;
	}
	
	@Override
	public boolean isEmpty() {
		return  (types == null || types.size() == 0) 
				&& (goods == null ||goods.size() == 0);
	}

	@Override
	public int getCount() {
		// Examples: types 2 and goods 5 give 6; types 0 and goods 5 give 5; types 2 and goods 0
		// give 1, only the header; both empty give 1, the row that getView fills with the empty
		// view.
		int count = 1;
		if(types == null || types.size() == 0){
			if(goods != null && goods.size() != 0){
				count = goods.size();
			}else{
				count = 1;
			}
		}else{
			if(goods != null && goods.size() != 0){
				count = goods.size() + 1;
			}else{
				count = 1;
			}
		}
		return count;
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
	public int getItemViewType(int position) {
		// Position 0 is the header only when there are types; without them every position is a
		// goods row.
		if(types != null && types.size() > 0)
			if(position == 0)
				return 0;
			else
				return 1;
		else
			return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEmpty())
			return getEmptyView(parent);
		int type = getItemViewType(position);
		// A view inflated for the other type has no tag under this type's key, so it is inflated
		// again instead of being bound with the wrong holder.
		if(convertView == null
				|| convertView.getTag(type == 0 ? R.id.button_0 : R.id.button_1) == null)
			convertView = getview(type);
		setdata(type, position, convertView);
		return convertView;
	}
	
	private void setdata(int type, int position, View view) {
		switch (type) {
		case 0:
			ViewHolder0 viewHolder0 = (ViewHolder0) view
					.getTag(R.id.button_0);
			setdata0(viewHolder0);
			break;
		case 1:
			ViewHolder1 viewholder1 = (ViewHolder1) view
					.getTag(R.id.button_1);
			setdata1(viewholder1,view,position);
			break;
		}
	}

	/**
	 * Only the first three types are shown. Slots 1 and 2 are set INVISIBLE, not GONE, when their
	 * entry is absent or null, so the tile spacing stays fixed.
	 */
	private void setdata0(ViewHolder0 holder) {
		setImageData(0, types.get(0), holder);
		if (types.size() < 2 || types.get(1) == null) {
			holder.layout1.setVisibility(View.INVISIBLE);
		} else {
			holder.layout1.setVisibility(View.VISIBLE);
			setImageData(1, types.get(1), holder);
		}
		if (types.size() < 3 || types.get(2) == null) {
			holder.layout2.setVisibility(View.INVISIBLE);
		} else {
			holder.layout2.setVisibility(View.VISIBLE);
			setImageData(2, types.get(2), holder);
		}
	}
	
	private void setdata1(ViewHolder1 holder,View view,int position) {
		GoodsPersonListInfor infor;
		// With a header, position 3 maps to goods.get(2); without one, the position is used as is.
		if(types == null || types.size() == 0)
			infor = goods.get(position);
		else
			//由于第一位是type那么后面的数据position就要-1
			infor = goods.get(position - 1);
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker
					.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.text_name.setText(infor.getName());
		// When isNull reports the price missing, "0" is shown in its place.
		holder.text_price.setText(isNull(infor.getPrice()) ? "0" : infor.getPrice());
		// Without a stored location no distance is shown. Otherwise both the item's coordinates
		// and the adapter's lat/lng must parse as numbers; a null or non-numeric value throws
		// here, and the row is not bound.
		if (isNull(lat) || isNull(lng)) {
			holder.text_distance.setText("");
		} else {
			double lat0 = Double.parseDouble(infor.getLat());
			double _lat = Double.parseDouble(lat);
			double lng0 = Double.parseDouble(infor.getLng());
			double _lng = Double.parseDouble(lng);
			// The distance goes from the adapter's point to the item. The double is turned into a
			// float through its string form before transDistance formats it.
			float f = Float.parseFloat(String.valueOf(BaseUtil.GetDistance(_lat, _lng, lat0, lng0).doubleValue()));
			holder.text_distance.setText(BaseUtil.transDistance(f));
		}
		// The item is kept under kind_10 and read back at click time, so a recycled row opens the
		// item it currently shows.
		view.setTag(R.id.kind_10, infor);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GoodsPersonListInfor infor = (GoodsPersonListInfor) v.getTag(R.id.kind_10);
				Intent it = new Intent(mContext, GoodsPersonDetailInforActivity.class);
				it.putExtra("id", infor.getId());
				mContext.startActivity(it);
			}
		});
		
	}
	

	/**
	 * position picks one of the three tiles. Each tile keeps its TypeInfor under its own key,
	 * kind_0, kind_1 or kind_2, which its click handler reads. The corner radius is set before
	 * loading, and a malformed URL falls back to default_image.
	 */
	private void setImageData(int position, final TypeInfor type, ViewHolder0 holder) {
		switch (position) {
		case 0:
			try {
				URL url = new URL(type.getImgurl());
				holder.imageView0.setCornerRadius(15);
				((BaseActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView0, url,
								mContext));
			} catch (MalformedURLException e) {
				holder.imageView0.setImageResource(R.drawable.default_image);
			}
			holder.textView0.setText(type.getName());
			holder.layout0.setTag(R.id.kind_0, type);
			holder.layout0.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TypeInfor infor = (TypeInfor) v.getTag(R.id.kind_0);
					Intent it = new Intent(mContext,
							PersonTypeActivity.class);
					it.putExtra("id", infor.getId());
					it.putExtra("name", infor.getName());
					mContext.startActivity(it);
				}
			});
			break;
		case 1:
			try {
				URL url = new URL(type.getImgurl());
				holder.imageView1.setCornerRadius(15);
				((BaseActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView1, url,
								mContext));
			} catch (MalformedURLException e) {
				holder.imageView1.setImageResource(R.drawable.default_image);
			}
			holder.textView1.setText(type.getName());
			holder.layout1.setTag(R.id.kind_1, type);
			holder.layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TypeInfor infor = (TypeInfor) v.getTag(R.id.kind_1);
					Intent it = new Intent(mContext,
							PersonTypeActivity.class);
					it.putExtra("id", infor.getId());
					it.putExtra("name", infor.getName());
					mContext.startActivity(it);
				}
			});
			break;
		case 2:
			try {
				URL url = new URL(type.getImgurl());
				holder.imageView2.setCornerRadius(15);
				((BaseActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView2, url,
								mContext));
			} catch (MalformedURLException e) {
				holder.imageView2.setImageResource(R.drawable.default_image);
			}
			holder.textView2.setText(type.getName());
			holder.layout2.setTag(R.id.kind_2, type);
			holder.layout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TypeInfor infor = (TypeInfor) v.getTag(R.id.kind_2);
					Intent it = new Intent(mContext,
							PersonTypeActivity.class);
					it.putExtra("id", infor.getId());
					it.putExtra("name", infor.getName());
					mContext.startActivity(it);
				}
			});
			break;
		}
	}

	/**
	 * Inflates the layout for the view type and attaches the new holder under button_0 or
	 * button_1, the key getView checks before reusing a view.
	 */
	private View getview(int type) {
		View view = null;
		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_typeperson0, null);
			ViewHolder0 holder0 = new ViewHolder0();
			findview0(holder0, view);
			view.setTag(R.id.button_0, holder0);
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_typeperson1, null);
			ViewHolder1 holder1 = new ViewHolder1();
			findview1(holder1, view);
			view.setTag(R.id.button_1, holder1);
			break;
		}
		return view;
	}

	private void findview0(ViewHolder0 holder, View view) {
		holder.layout0 = (RelativeLayout) view.findViewById(R.id.layout_0);
		holder.imageView0 = (RoundedImageView) view
				.findViewById(R.id.imageview_0);
		holder.textView0 = (TextView) view.findViewById(R.id.textview_0);
		holder.layout1 = (RelativeLayout) view.findViewById(R.id.layout_1);
		holder.imageView1 = (RoundedImageView) view
				.findViewById(R.id.imageview_1);
		holder.textView1 = (TextView) view.findViewById(R.id.textview_1);
		holder.layout2 = (RelativeLayout) view.findViewById(R.id.layout_2);
		holder.imageView2 = (RoundedImageView) view
				.findViewById(R.id.imageview_2);
		holder.textView2 = (TextView) view.findViewById(R.id.textview_2);
	}
	
	/**
	 * Name, price and distance come from textview_0, textview_1 and textview_3 in the goods row
	 * layout.
	 */
	private void findview1(ViewHolder1 holder, View view) {
		holder.imageView = (ImageView) view
				.findViewById(R.id.imageview);
		holder.text_name = (TextView) view.findViewById(R.id.textview_0);
		holder.text_price = (TextView) view.findViewById(R.id.textview_1);
		holder.text_distance = (TextView) view.findViewById(R.id.textview_3);
	}

	/**
	 * Holds the three header tiles; index n matches layout_n, imageview_n and textview_n.
	 */
	private static class ViewHolder0 {
		RelativeLayout layout0, layout1, layout2;
		RoundedImageView imageView0, imageView1, imageView2;
		TextView textView0, textView1, textView2;
	}
	private static class ViewHolder1 {
		ImageView imageView;
		TextView text_name,text_price,text_distance;
	}

}
