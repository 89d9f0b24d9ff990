/*
 * Shows a shop's goods under a header row that draws the shop's star score, and lets the user add
 * a good and raise or lower its quantity. There is one more row than there are goods: position 0
 * is the rating header (view type 0), and position n shows goods.get(n-1) (view type 1). The add,
 * plus and minus buttons change the good's count, the shared `selected` list and two running
 * totals kept in shared preferences, "food_num" and "money". Each then calls setGoodCount on the
 * hosting activity with 0, 1 or 2, so mContext must be a FoodGoodsDetailInforActivity and also a
 * BaseActivity for image loading.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodGoodsDetailInforActivity;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.ShopDetailInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class FoodShopListAdapter extends HemaAdapter {
	private ShopDetailInfor infor;
	private ArrayList<GoodsListInfor> goods;
	/**
	 * Goods that currently show the quantity controls instead of the add button; setData reads it
	 * to restore each row's state.
	 */
	public ArrayList<GoodsListInfor> selected = new ArrayList<GoodsListInfor>();
	/**
	 * The good whose button or row was clicked most recently; each click handler overwrites it.
	 */
	public GoodsListInfor good_sel;
	public FoodShopListAdapter(Context mContext,ShopDetailInfor infor,ArrayList<GoodsListInfor> goods) {
		super(mContext);
		this.goods =goods;
		this.infor=infor;
	}

	@Override
	public boolean isEmpty() {
		// Empty means a null or zero-size list; the header is not counted here.
		return goods==null?true:(goods.size()==0?true:false);
	}
	@Override
	public int getCount() {
		// One extra row for the rating header, e.g. 3 goods give 4 rows; an empty list still gives
		// 1 row, for the empty view.
		if(goods==null||goods.size()==0)
			return 1;
		else
			return 1+goods.size();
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
		// While the list is empty, IGNORE_ITEM_VIEW_TYPE keeps the empty view out of recycling;
		// otherwise the header is type 0 and every good row is type 1.
		return isEmpty()?IGNORE_ITEM_VIEW_TYPE:(position==0?0:1);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(isEmpty()){
			return getEmptyView(parent);
		}else{
			int type = getItemViewType(position);
			// A recycled view comes back only for the same type, so the holder stored in its tag
			// matches `type`.
			if(convertView==null){
				convertView = getview(type);
			}
			setdata(type,convertView,position);
			return convertView;
		}
	}

	private void setdata(int type, View view, int position) {
		switch (type) {
		case 0:
			ViewHolder_0 holder_0 = (ViewHolder_0) view.getTag(R.id.button_0);
			// The five star views, the reply count and the score go to BaseUtil.transScore, which
			// fills the stars.
			BaseUtil.transScore(holder_0.star_0, holder_0.star_1, holder_0.star_2, holder_0.star_3, holder_0.star_4,
					infor.getReplycount(), infor.getScore());
			break;
		case 1:
			ViewHolder holder = (ViewHolder) view.getTag(R.id.button);
			// Shifts by one for the header: position 1 shows goods.get(0).
			GoodsListInfor good = goods.get(position-1);
			setData(holder,view,good,position-1);
			break;
		}
	}

	private void setData(ViewHolder holder, View view, GoodsListInfor good,int pos) {
		try {
			URL url = new URL(good.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.imageView, url, mContext));
		} catch (MalformedURLException e) {
			// A missing or malformed image URL falls back to the default picture.
			holder.imageView.setImageResource(R.drawable.default_image);
		}
		holder.name.setText(good.getName());
		holder.description.setText(good.getRemaincount()+"份");
		holder.price.setText(good.getPrice());
		holder.oldprice.setText(good.getOldprice() + "元");
		holder.oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.oldprice.setVisibility(View.GONE);
		// Recycled rows keep the previous good's visibility, so both branches set the add button
		// and the controls explicitly.
		if(selected.contains(good)){
			holder.layout_operate.setVisibility(View.VISIBLE);
			holder.image_add.setVisibility(View.GONE);
			holder.text_count.setText(String.valueOf(good.getCount()));
		}else{
			holder.layout_operate.setVisibility(View.GONE);
			holder.image_add.setVisibility(View.VISIBLE);
			holder.text_count.setText("1");
		}
		// The good and its holder are stored on the button, so the handler reads the row that is
		// shown now; each button uses its own pair of tag ids.
		holder.image_add.setTag(R.id.layout, good);
		holder.image_add.setTag(R.id.textview, holder);
		holder.image_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {//点击加号
				good_sel = (GoodsListInfor) v.getTag(R.id.layout);
				contentholder = (ViewHolder) v.getTag(R.id.textview);
				contentholder.layout_operate.setVisibility(View.VISIBLE);
				contentholder.image_add.setVisibility(View.GONE);
				good_sel.setCount(1);
				selected.add(good_sel);
				//获取食品数量
				String count = XtomSharedPreferencesUtil.get(mContext,"food_num");
				// A missing total starts at zero.
				if(isNull(count))
					count = "0";
				// For example, a stored "2" becomes "3".
				int d = Integer.parseInt(count)+1;
				XtomSharedPreferencesUtil.save(mContext, "food_num",String.valueOf(d));
				
				//获取食品总价格
				String money = XtomSharedPreferencesUtil.get(mContext,"money");
				if(isNull(money))
					money = "0";
			    // Adds one unit price, e.g. "10.0" plus a price of "5" stores "15.0".
			    double m = Double.parseDouble(money)+Double.parseDouble(good_sel.getPrice());
			    XtomSharedPreferencesUtil.save(mContext,"money",String.valueOf(m));
				((FoodGoodsDetailInforActivity) mContext).setGoodCount(0);
			}
		});
		holder.img_minus.setTag(R.id.layout_0, good);
		holder.img_minus.setTag(R.id.textview_0, holder);
		holder.img_minus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { //点击减号
				good_sel = (GoodsListInfor) v.getTag(R.id.layout_0);
				contentholder = (ViewHolder) v.getTag(R.id.textview_0);
				String count = XtomSharedPreferencesUtil.get(mContext,"food_num");
				int c = Integer.parseInt(count);
				String num = contentholder.text_count.getText().toString();
				// A displayed quantity of 1 means this tap removes the good: the controls are
				// hidden, its count is set to 0 and it leaves `selected`; otherwise the shown
				// quantity drops by one.
				if(num.equals("1")){
					contentholder.layout_operate.setVisibility(View.GONE);
					contentholder.image_add.setVisibility(View.VISIBLE);
					XtomSharedPreferencesUtil.save(mContext, "food_num",String.valueOf(c-1));
					good_sel.setCount(0);
					selected.remove(good_sel);
				}else{
					int d = Integer.parseInt(num)-1;
					contentholder.text_count.setText(String.valueOf(d));
					XtomSharedPreferencesUtil.save(mContext, "food_num",String.valueOf(c-1));
					good_sel.setCount(d);
				}
				//设置食品总价格
				String money = XtomSharedPreferencesUtil.get(mContext,"money");
			    // Takes off one unit price whichever branch ran.
			    double m = Double.parseDouble(money)-Double.parseDouble(good_sel.getPrice());
			    XtomSharedPreferencesUtil.save(mContext,"money",String.valueOf(m));
			    
				((FoodGoodsDetailInforActivity) mContext).setGoodCount(1);
			}
		});
		holder.img_plus.setTag(R.id.layout_1, good);
		holder.img_plus.setTag(R.id.textview_1, holder);
		holder.img_plus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) { //点击加号
				good_sel = (GoodsListInfor) v.getTag(R.id.layout_1);
				contentholder = (ViewHolder) v.getTag(R.id.textview_1);
				String count = XtomSharedPreferencesUtil.get(mContext,"food_num");
				
				// Compares the shown quantity with the stock, e.g. showing 3 with a remaining
				// count of "3" shows the toast and changes nothing.
				int remainCount = Integer.parseInt(contentholder.text_count.getText().toString());
				if (remainCount >= Integer.parseInt(good_sel.getRemaincount())) {
					XtomToastUtil.showShortToast(mContext, "抱歉，您选择的商品数量超过了库存量，请重新选择");
					return;
				}
				// Adds the good to `selected` only if it is not already there.
				if(!selected.contains(good_sel)){
					selected.add(good_sel);
				}
				String t = contentholder.text_count.getText().toString();
				int tt = Integer.parseInt(t)+1;
				good_sel.setCount(tt);
				contentholder.text_count.setText(String.valueOf(tt));
				
				// Uses the "food_num" value read before the stock check.
				int d = Integer.parseInt(count)+1;
				XtomSharedPreferencesUtil.save(mContext, "food_num",String.valueOf(d));
				//设置食品总价格
				String money = XtomSharedPreferencesUtil.get(mContext,"money");
			    double m = Double.parseDouble(money)+Double.parseDouble(good_sel.getPrice());
			    XtomSharedPreferencesUtil.save(mContext,"money",String.valueOf(m));
				((FoodGoodsDetailInforActivity) mContext).setGoodCount(2);
			}
		});
		// Tapping anywhere else on the row asks the activity for this good's details by id.
		view.setTag(R.id.layout_2, good);
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				good_sel = (GoodsListInfor) v.getTag(R.id.layout_2);
				((FoodGoodsDetailInforActivity) mContext).getGooddetail(good_sel.getId());
			}
		});
	}
	
	/**
	 * The holder of the row whose button was clicked last; it is public, so code outside this
	 * adapter can pass it to setVisibable.
	 */
	public ViewHolder contentholder;
	/**
	 * Puts a row back to showing only the add button; a null holder is only logged.
	 */
	public void setVisibable(ViewHolder holder){
		if(holder==null){
			log_i("-----------holder is null----------");
		}else{
			holder.layout_operate.setVisibility(View.GONE);
			holder.image_add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates the layout for the given type and stores its holder under the same tag key that
	 * setdata reads (R.id.button_0 or R.id.button).
	 */
	private View getview(int type) {
		View view = null;
		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_pingjia0,null);
			ViewHolder_0 holder_0 = new ViewHolder_0();
			findView_0(holder_0,view);
			view.setTag(R.id.button_0, holder_0);
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_food,null);
			ViewHolder holder = new ViewHolder();
			findView(holder,view);
			view.setTag(R.id.button, holder);
			break;
		}
		return view;
	}
	private static  class ViewHolder_0{
		ImageView star_0;
		ImageView star_1;
		ImageView star_2;
		ImageView star_3;
		ImageView star_4;
	}

	private void findView_0(ViewHolder_0 holder, View view) {
		holder.star_0 = (ImageView) view.findViewById(R.id.imageview_0);
		holder.star_1 = (ImageView) view.findViewById(R.id.imageview_1);
		holder.star_2 = (ImageView) view.findViewById(R.id.imageview_2);
		holder.star_3 = (ImageView) view.findViewById(R.id.imageview_3);
		holder.star_4 = (ImageView) view.findViewById(R.id.imageview_4);
		
	}
	public static class ViewHolder{
		ImageView imageView;
		TextView name;
		TextView description;
		TextView price;
		TextView oldprice;
		ImageView image_add;
		LinearLayout layout_operate;
		ImageView img_minus;
		TextView text_count;
		ImageView img_plus;
	}
	private void findView(ViewHolder holder, View view) {
		holder.imageView = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.textview_0);
		holder.description = (TextView) view.findViewById(R.id.linearlayout);
		holder.price = (TextView) view.findViewById(R.id.textview_1);
		holder.oldprice = (TextView) view.findViewById(R.id.textview_3);
		// The same ids mean star images in the header layout but buttons in the food layout, since
		// each holder reads from its own layout.
		holder.image_add = (ImageView) view.findViewById(R.id.imageview_0);
		holder.layout_operate = (LinearLayout) view.findViewById(R.id.layout);
		holder.img_minus = (ImageView) view.findViewById(R.id.imageview_1);
		holder.text_count = (TextView) view.findViewById(R.id.textview_4);
		holder.img_plus = (ImageView) view.findViewById(R.id.imageview_2);
	}
}
