/*
 * Builds the rows of a scrolling home-page list with four row kinds. Row 0 is an auto-advancing
 * advert pager and row 1 a paged category strip. Row 2 holds up to three module tiles when the
 * bottom list is non-empty. Every later row shows two goods side by side. getCount sizes the list
 * from the goods and bottom lists, and getItemViewType maps each position to a kind. getView
 * inflates through getview and fills through setdata. The pagers and the advert adapter bound most
 * recently are kept in fields so setAdds, setPosition and stopPagerNext can act on the live rows.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseFragmentActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.CouponListActivity;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.GoodsDetailInforActivity;
import com.welvatro.hxl.activity.TypeOneYuanActivity;
import com.welvatro.hxl.fragment.FirstPageFragment;
import com.welvatro.hxl.module.AddListInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.view.AutoChangeViewPager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.XtomFragment;
import xtom.frame.image.load.XtomImageTask;

public class FirstPageAdapter extends HemaAdapter {

	/**
	 * Advert pager from the most recently bound row 0; setData_0 stops the old one before
	 * replacing it.
	 */
	private AutoChangeViewPager pager;
	/**
	 * Category pager from the most recently bound row 1; null until that row has been bound, so
	 * setPosition does nothing before then.
	 */
	private ViewPager typepager;

	/**
	 * Adapter of the current advert pager, kept so setAdds can refresh the row in place without a
	 * rebind.
	 */
	private TopAddViewPagerAdapter adapter;

	private ArrayList<AddListInfor> adds;
	private ArrayList<ModuleInfor> middle;
	private ArrayList<ModuleInfor> bottom;
	private ArrayList<GoodsListInfor> goods;

	private BaseFragmentActivity fragmentActivity;

	/**
	 * Screen width in pixels, read once here; setImageSize splits it into two goods columns.
	 */
	private int width;

	public FirstPageAdapter(XtomFragment mFragment,
			ArrayList<AddListInfor> adds, ArrayList<ModuleInfor> middle,
			ArrayList<ModuleInfor> bottom, ArrayList<GoodsListInfor> goods,
			FragmentActivity fragmentActivity) {
		super(mFragment);
		this.adds = adds;
		this.middle = middle;
		this.bottom = bottom;
		this.goods = goods;
		// The activity must be a BaseFragmentActivity, or this cast throws.
		this.fragmentActivity = (BaseFragmentActivity) fragmentActivity;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}

	/**
	 * Pushes new adverts into the live pager adapter as well as the field. The middle, bottom and
	 * goods setters below only swap the field, so their rows change when the list next binds them.
	 */
	public void setAdds(ArrayList<AddListInfor> adds) {
		this.adds = adds;
		if (adapter != null) {
			adapter.setInfors(adds);
			adapter.notifyDataSetChanged();
		}
	}

	public void setPosition(int page) {
		if (typepager != null) {
			typepager.setCurrentItem(page);
		}
	}

	public void setMiddle(ArrayList<ModuleInfor> middle) {
		this.middle = middle;
	}

	public void setBottom(ArrayList<ModuleInfor> bottom) {
		this.bottom = bottom;
	}

	public void setGoods(ArrayList<GoodsListInfor> goods) {
		this.goods = goods;
	}

	/**
	 * True only when all four lists are null or empty; getView then shows the empty view and
	 * getItemViewType returns IGNORE_ITEM_VIEW_TYPE.
	 */
	@Override
	public boolean isEmpty() {
		boolean isAdd = false;
		if (adds == null || adds.size() == 0) {
			isAdd = true;
		}
		boolean isMiddle = false;
		if (middle == null || middle.size() == 0) {
			isMiddle = true;
		}
		boolean isBottom = false;
		if (bottom == null || bottom.size() == 0) {
			isBottom = true;
		}
		boolean isGood = false;
		if (goods == null || goods.size() == 0) {
			isGood = true;
		}
		return isAdd && isMiddle && isBottom && isGood;
	}

	/**
	 * Two fixed rows (advert and category), one more when bottom has items, then one row per pair
	 * of goods rounded up. For example, 5 goods with bottom modules gives number 2 and left 1, so
	 * 2 + 4 = 6 rows: three headers and three goods rows.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (goods == null || goods.size() == 0) {// 没有商品信息
			if (bottom != null && bottom.size() != 0) {// 有底部模块
				count = 3;
			} else {
				count = 2;
			}
		} else {// 有商品信息
			int number = goods.size() / 2;
			int left = goods.size() % 2;
			if (bottom != null && bottom.size() != 0) {// 有底部模块
				if (left == 0) {
					count = number + 3;
				} else {
					count = number + 4;
				}
			} else {// 没有底部模块
				if (left == 0) {
					count = number + 2;
				} else {
					count = number + 3;
				}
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

	/**
	 * Positions 0 and 1 keep their own kind. With bottom modules, position 2 is kind 2 and each
	 * later position is kind 3; without them, every position from 2 on is kind 3. This must agree
	 * with the header offset subtracted in setData_3.
	 */
	@Override
	public int getItemViewType(int position) {
		if (isEmpty())
			return IGNORE_ITEM_VIEW_TYPE;
		if (position >= 2) {
			if (bottom == null || bottom.size() == 0) {
				position = 3;
			} else {
				if (position == 2) {
					position = 2;
				} else {
					position = 3;
				}
			}
		}
		return position;
	}

	/**
	 * Matches the four cases handled in getview and setdata.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	public void stopPagerNext() {
		if (pager != null) {
			pager.stopNext();
		}
	}

	/**
	 * A recycled convertView is filled again rather than re-inflated, relying on the list to hand
	 * back only views of the same kind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			convertView = getEmptyView(parent);
		} else {
			int type = getItemViewType(position);
			if (null == convertView) {
				convertView = getview(type);
			}
			setdata(position, type, convertView);
		}
		return convertView;
	}

	/**
	 * Each kind stores its holder under its own tag key, set in getview, so the cast here matches
	 * the layout inflated for that kind.
	 */
	private void setdata(int position, int type, View view) {

		switch (type) {
		case 0:
			TopHolder topHolder = (TopHolder) view.getTag(R.id.button);
			setData_0(topHolder);

			break;
		case 1:
			TypeHolder typeHolder = (TypeHolder) view.getTag(R.id.button_0);
			setData_1(typeHolder);
			
			break;
		case 2:
			ModuleHolder moduleHolder = (ModuleHolder) view
					.getTag(R.id.button_1);
			setData_2(moduleHolder);
			
			break;
		case 3:
			GoodsHolder goodsHolder = (GoodsHolder) view.getTag(R.id.button_2);
			setData_3(goodsHolder, position);
			
			break;
		}

	}

	/**
	 * Stops the previous pager first so that only the newly bound one keeps auto-advancing. A
	 * fresh adapter is built on every bind and stored in the field so setAdds updates the live
	 * one.
	 */
	private void setData_0(TopHolder holder) {
		if (pager != null) {
			pager.stopNext();
		}
		pager = holder.pager;
		adapter = new TopAddViewPagerAdapter(mContext, adds, holder.layout);
		adapter.setInfors(adds);
		adapter.notifyDataSetChanged();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener(adapter));
	}
	
	/**
	 * A fresh category adapter is built on each bind; its listener reports page changes back to
	 * the fragment.
	 */
	private void setData_1(TypeHolder holder) {
		typepager = holder.pager;
		TypeViewPagerAdapter adapter_type = new TypeViewPagerAdapter(mContext,
				middle, holder.layout, fragmentActivity);
		adapter_type.setInfors(middle);
		typepager.setAdapter(adapter_type);
		typepager
				.setOnPageChangeListener(new TypePageChangeListener(adapter_type));
	}

	/**
	 * Shows one tile per bottom item for 1 to 3 items and hides the unused tiles with INVISIBLE,
	 * which keeps their space so the shown tiles stay in place. Any other size leaves the tiles as
	 * they were.
	 */
	private void setData_2(ModuleHolder holder) {
		int size = bottom.size();
		switch (size) {
		case 1:
			holder.layout_0.setVisibility(View.VISIBLE);
			holder.layout_1.setVisibility(View.INVISIBLE);
			holder.layout_2.setVisibility(View.INVISIBLE);

			ModuleInfor info_0 = bottom.get(0);
			setmoduledata(1, info_0, holder, holder.layout_0);

			break;
		case 2:
			holder.layout_0.setVisibility(View.VISIBLE);
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.INVISIBLE);

			ModuleInfor info_a = bottom.get(0);
			setmoduledata(1, info_a, holder, holder.layout_0);
			ModuleInfor info_b = bottom.get(1);
			setmoduledata(2, info_b, holder, holder.layout_1);

			break;
		case 3:
			holder.layout_0.setVisibility(View.VISIBLE);
			holder.layout_1.setVisibility(View.VISIBLE);
			holder.layout_2.setVisibility(View.VISIBLE);

			ModuleInfor info_c = bottom.get(0);
			setmoduledata(1, info_c, holder, holder.layout_0);
			ModuleInfor info_d = bottom.get(1);
			setmoduledata(2, info_d, holder, holder.layout_1);
			ModuleInfor info_e = bottom.get(2);
			setmoduledata(3, info_e, holder, holder.layout_2);
			break;

		default:
			break;
		}

	}

	/**
	 * index 1 to 3 picks which tile's widgets to fill. The image loads through the activity's
	 * image worker, and a malformed URL falls back to the default image. The item is then stored
	 * on the tile's tag for the click handler.
	 */
	private void setmoduledata(int index, ModuleInfor info,
			ModuleHolder holder, View view) {
		switch (index) {
		case 1:
			holder.name_0.setText(info.getName());
			holder.desc_0.setText(info.getContent());

			try {
				// mContext is cast to BaseFragmentActivity to reach its imageWorker.
				URL url = new URL(info.getImgurl());
				((BaseFragmentActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView_0, url,
								mContext));
				holder.imageView_0.setBackgroundColor(mContext.getResources()
						.getColor(R.color.transparent));
			} catch (MalformedURLException e) {
				holder.imageView_0
						.setImageResource(R.drawable.default_image);
			}
			break;
		case 2:

			holder.name_1.setText(info.getName());
			holder.desc_1.setText(info.getContent());

			try {
				URL url = new URL(info.getImgurl());
				((BaseFragmentActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView_1, url,
								mContext));
				holder.imageView_1.setBackgroundColor(mContext.getResources()
						.getColor(R.color.transparent));
			} catch (MalformedURLException e) {
				holder.imageView_1
						.setImageResource(R.drawable.default_image);
			}

			break;
		case 3:
			holder.name_2.setText(info.getName());
			holder.desc_2.setText(info.getContent());

			try {
				URL url = new URL(info.getImgurl());
				((BaseFragmentActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.imageView_2, url,
								mContext));
				holder.imageView_2.setBackgroundColor(mContext.getResources()
						.getColor(R.color.transparent));
			} catch (MalformedURLException e) {
				holder.imageView_2
						.setImageResource(R.drawable.default_image);
			}
			break;

		}
		// The handler reads the item back from the tag, so a recycled tile opens whichever item it
		// was last bound to.
		view.setTag(R.id.kind_0, info);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ModuleInfor infor = (ModuleInfor) v.getTag(R.id.kind_0);
				// tpltype "18" opens the coupon list and "17" the one-yuan type screen, each with
				// the name, tpltype and id. Any other tpltype makes the click do nothing.
				if ("18".equals(infor.getTpltype())) {
					Intent it = new Intent(mContext, CouponListActivity.class);
					it.putExtra("typeName", infor.getName());
					it.putExtra("tpltype", infor.getTpltype());
					it.putExtra("tplid", infor.getId());
					mContext.startActivity(it);
				} else if ("17".equals(infor.getTpltype())) {
					Intent it = new Intent(mContext,
							TypeOneYuanActivity.class);
					it.putExtra("typeName", infor.getName());
					it.putExtra("tpltype", infor.getTpltype());
					it.putExtra("tplid", infor.getId());
					mContext.startActivity(it);
				}
			}
		});
	}

	/**
	 * Subtracts the header rows (2, or 3 with bottom modules) to get the goods-row index p, then
	 * takes goods 2p and 2p+1. For example, with bottom modules, position 4 gives p = 1 and goods
	 * 2 and 3; with only 3 goods, infor_1 stays null.
	 */
	private void setData_3(GoodsHolder holder, int position) {
		int p = 0;
		if (bottom == null || bottom.size() == 0) {
			p = position - 2;
		} else {
			p = position - 3;
		}

		GoodsListInfor infor_0 = null, infor_1 = null;
		if (p * 2 < goods.size()) {
			infor_0 = goods.get(p * 2);
		}
		if (p * 2 + 1 < goods.size()) {
			infor_1 = goods.get(p * 2 + 1);
		}

		setData(holder, infor_0, infor_1);
	}

	/**
	 * infor_0 is used without a null check. getCount creates only ceil(size/2) goods rows, so 2p
	 * always indexes an existing item.
	 */
	private void setData(GoodsHolder holder, GoodsListInfor infor_0,
			GoodsListInfor infor_1) {
		if (isNull(infor_0.getImgurl())) {
			holder.image_0.setImageResource(R.drawable.default_image);
		} else {
			try {
				URL url = new URL(infor_0.getImgurl());
				((BaseFragmentActivity) mContext).imageWorker
						.loadImage(new XtomImageTask(holder.image_0, url,
								mContext));
			} catch (MalformedURLException e) {
				holder.image_0.setImageResource(R.drawable.default_image);
			}
		}
		holder.name_0.setText(infor_0.getName());
		// An empty price shows as "0" after the currency sign.
		holder.price_0.setText("￥"
				+ (isNull(infor_0.getPrice()) ? "0" : infor_0.getPrice()));
		// The old price is struck through when present, but the next line sets the view to GONE in
		// either branch.
		if (isNull(infor_0.getOldprice())) {
			holder.oldprice_0.setText("");
		} else {
			holder.oldprice_0.setText("￥" + infor_0.getOldprice());
			holder.oldprice_0.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		holder.oldprice_0.setVisibility(View.GONE);

		// The right cell is INVISIBLE on the last row of an odd count, so the left cell keeps its
		// half-width position.
		if (infor_1 == null) {
			holder.view_1.setVisibility(View.INVISIBLE);
		} else {
			holder.view_1.setVisibility(View.VISIBLE);
			if (isNull(infor_1.getImgurl())) {
				holder.image_1.setImageResource(R.drawable.default_image);
			} else {
				try {
					URL url = new URL(infor_1.getImgurl());
					((BaseFragmentActivity) mContext).imageWorker
							.loadImage(new XtomImageTask(holder.image_1, url,
									mContext));
				} catch (MalformedURLException e) {
					holder.image_1.setImageResource(R.drawable.default_image);
				}
			}
			holder.name_1.setText(infor_1.getName());
			holder.price_1.setText("￥"
					+ (isNull(infor_1.getPrice()) ? "0" : infor_1.getPrice()));
			if (isNull(infor_1.getOldprice())) {
				holder.oldprice_1.setText("");
			} else {
				holder.oldprice_1.setText("￥" + infor_1.getOldprice());
				holder.oldprice_1.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.oldprice_1.setVisibility(View.GONE);

			// The item is stored on the cell's tag and read back on click, so recycled rows open
			// their current item.
			holder.view_1.setTag(R.id.kind_11, infor_1);
			holder.view_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					GoodsListInfor infor = (GoodsListInfor) v
							.getTag(R.id.kind_11);
					// tpltype "9" opens the shop detail by shop_id; any other value opens goods
					// detail with id, tpltype and tplid.
					if ("9".equals(infor.getTpltype())) {
						Intent it = new Intent(mContext,
								FoodShopDetailInforActivity.class);
						it.putExtra("id", infor.getShop_id());
						mContext.startActivity(it);
					} else {
						Intent it = new Intent(mContext,
								GoodsDetailInforActivity.class);
						it.putExtra("id", infor.getId());
						it.putExtra("tpltype", infor.getTpltype());
						it.putExtra("tplid", infor.getTplid());
						mContext.startActivity(it);
					}
				}
			});
			setImageSize(holder.image_1);
		}
		// The left cell gets the same tag-and-click scheme under its own key.
		holder.view_0.setTag(R.id.kind_10, infor_0);
		holder.view_0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsListInfor infor = (GoodsListInfor) v
						.getTag(R.id.kind_10);
				if ("9".equals(infor.getTpltype())) {
					Intent it = new Intent(mContext,
							FoodShopDetailInforActivity.class);
					it.putExtra("id", infor.getShop_id());
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							GoodsDetailInforActivity.class);
					it.putExtra("id", infor.getId());
					it.putExtra("tpltype", infor.getTpltype());
					it.putExtra("tplid", infor.getTplid());
					mContext.startActivity(it);
				}
			}
		});

		setImageSize(holder.image_0);
	}

	/**
	 * Two columns with three margins (left, middle, right) share the screen width. For example,
	 * width 1080 and margin 20 gives w = (1080 - 60) / 2 = 510 and a height of 490. The
	 * RelativeLayout params assume the image sits in a RelativeLayout.
	 */
	private void setImageSize(View imageView) {
		int margin = mContext.getResources().getDimensionPixelOffset(
				R.dimen.margin_20);
		int w = (width - margin * 3) / 2;
		imageView
				.setLayoutParams(new RelativeLayout.LayoutParams(w, w - 20));
	}

	/**
	 * Inflates the layout for a row kind and attaches a holder under that kind's tag key; a kind
	 * outside 0 to 3 returns null.
	 */
	private View getview(int type) {
		View view = null;

		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_first0, null);
			TopHolder topHolder = new TopHolder();
			topHolder.pager = (AutoChangeViewPager) view
					.findViewById(R.id.viewpager);
			topHolder.layout = (RelativeLayout) view.findViewById(R.id.layout);
			view.setTag(R.id.button, topHolder);
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_first1, null);
			TypeHolder typeHolder = new TypeHolder();
			typeHolder.pager = (ViewPager) view.findViewById(R.id.viewpager1);
			typeHolder.layout = (RelativeLayout) view.findViewById(R.id.layout_0);
			view.setTag(R.id.button_0, typeHolder);

			break;
		case 2:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_first2, null);
			ModuleHolder moduleHolder = new ModuleHolder();
			findview_2(moduleHolder, view);
			view.setTag(R.id.button_1, moduleHolder);

			break;
		case 3:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_first3, null);
			GoodsHolder goodsHolder = new GoodsHolder();
			findview_3(goodsHolder, view);
			view.setTag(R.id.button_2, goodsHolder);
			break;
		}

		return view;
	}

	/**
	 * The left cell uses text views 0 to 2 and the right cell 4 to 6.
	 */
	private void findview_3(GoodsHolder holder, View view) {
		holder.view_0 = (RelativeLayout) view.findViewById(R.id.layout_0);
		holder.image_0 = (ImageView) view.findViewById(R.id.imageview_0);
		holder.name_0 = (TextView) view.findViewById(R.id.textview_0);
		holder.price_0 = (TextView) view.findViewById(R.id.textview_1);
		holder.oldprice_0 = (TextView) view.findViewById(R.id.textview_2);

		holder.view_1 = (RelativeLayout) view.findViewById(R.id.layout_1);
		holder.image_1 = (ImageView) view.findViewById(R.id.imageview_1);
		holder.name_1 = (TextView) view.findViewById(R.id.textview_4);
		holder.price_1 = (TextView) view.findViewById(R.id.textview_5);
		holder.oldprice_1 = (TextView) view.findViewById(R.id.textview_6);

	}

	/**
	 * Each of the three tiles uses a layout, two text views and an image view, numbered in step.
	 */
	private void findview_2(ModuleHolder holder, View view) {

		holder.layout_0 = (LinearLayout) view.findViewById(R.id.layout_0);
		holder.name_0 = (TextView) view.findViewById(R.id.textview_0);
		holder.desc_0 = (TextView) view.findViewById(R.id.textview_1);
		holder.imageView_0 = (ImageView) view.findViewById(R.id.imageview_0);

		holder.layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
		holder.name_1 = (TextView) view.findViewById(R.id.textview_2);
		holder.desc_1 = (TextView) view.findViewById(R.id.textview_3);
		holder.imageView_1 = (ImageView) view.findViewById(R.id.imageview_1);

		holder.layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);
		holder.name_2 = (TextView) view.findViewById(R.id.textview_4);
		holder.desc_2 = (TextView) view.findViewById(R.id.textview_5);
		holder.imageView_2 = (ImageView) view.findViewById(R.id.imageview_2);

	}

	private static class TopHolder {
		AutoChangeViewPager pager;
		RelativeLayout layout;
	}

	private static class TypeHolder {
		ViewPager pager;
		RelativeLayout layout;
	}

	private static class ModuleHolder {
		LinearLayout layout_0;
		TextView name_0;
		TextView desc_0;
		ImageView imageView_0;

		LinearLayout layout_1;
		TextView name_1;
		TextView desc_1;
		ImageView imageView_1;

		LinearLayout layout_2;
		TextView name_2;
		TextView desc_2;
		ImageView imageView_2;
	}

	private static class GoodsHolder {
		RelativeLayout view_0;
		ImageView image_0;
		TextView name_0;
		TextView price_0;
		TextView oldprice_0;

		RelativeLayout view_1;
		ImageView image_1;
		TextView name_1;
		TextView price_1;
		TextView oldprice_1;
	}

	/**
	 * On page change, checks the radio button at the same index in the adapter's indicator; a
	 * missing indicator or child is ignored.
	 */
	private class PageChangeListener implements OnPageChangeListener {

		TopAddViewPagerAdapter mAdapter;

		public PageChangeListener(TopAddViewPagerAdapter mAdapter) {
			super();
			this.mAdapter = mAdapter;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					RadioButton rbt = (RadioButton) indicator
							.getChildAt(position);
					if (rbt != null)
						rbt.setChecked(true);
				}
			}
		}
	}

	/**
	 * Also records the selected category page in the fragment's typepage field before updating the
	 * indicator.
	 */
	private class TypePageChangeListener implements OnPageChangeListener {

		TypeViewPagerAdapter mAdapter;

		public TypePageChangeListener(TypeViewPagerAdapter mAdapter) {
			super();
			this.mAdapter = mAdapter;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// mFragment must be a FirstPageFragment for this cast to succeed.
			FirstPageFragment mFirstPageFragment = (FirstPageFragment) mFragment;
			mFirstPageFragment.typepage = position;
			if (mAdapter != null) {
				ViewGroup indicator = mAdapter.getIndicator();
				if (indicator != null) {
					RadioButton rbt = (RadioButton) indicator
							.getChildAt(position);
					if (rbt != null)
						rbt.setChecked(true);
				}
			}
		}
	}
}
