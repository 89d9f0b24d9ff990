package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.FoodShopDetailInforActivity;
import com.welvatro.hxl.activity.ShopDetailInforActivity;
import com.welvatro.hxl.module.ShopListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 我的收藏：商家。编辑时每行前显示选择按钮，点行即选中或取消；values 为每行的选中状态（与列表同序），
 * buttons 为选中的商家，count 为选中的个数，删除成功一个减一个。
 */
public class ShopCangListAdapter extends HemaAdapter {
	private ArrayList<ShopListInfor> shops;
	private boolean showCheck = false;
	public ArrayList<Boolean> values = new ArrayList<Boolean>();
	public ArrayList<ShopListInfor> buttons = new ArrayList<ShopListInfor>();
	public int count = 0;

	public ShopCangListAdapter(Context mContext, ArrayList<ShopListInfor> shops) {
		super(mContext);
		this.shops = shops;
	}

	public void showCheckbox() {
		showCheck = true;
		notifyDataSetChanged();
	}

	public void hideCheckbox() {
		showCheck = false;
		values.clear();
		buttons.clear();
		count = 0;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return shops == null || shops.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : shops.size();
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
		if (isEmpty())
			return getEmptyView(parent);
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_cang, null);
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.button));
		}
		while (values.size() < shops.size())
			values.add(false);
		ShopListInfor infor = shops.get(position);
		ImageView check = (ImageView) convertView.getTag(R.id.TAG);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		check.setImageResource(values.get(position) ? R.drawable.bt_select_s : R.drawable.bt_select_n);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
		try {
			URL url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		((TextView) convertView.findViewById(R.id.textview_0)).setText(infor.getName());
		convertView.setTag(R.id.button, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.button);
				ShopListInfor infor = shops.get(position);
				if (showCheck) {
					boolean checked = !values.get(position);
					values.set(position, checked);
					if (checked) {
						buttons.add(infor);
						count++;
					} else {
						buttons.remove(infor);
						count--;
					}
					notifyDataSetChanged();
				} else {
					// 9 为餐饮商家
					Intent it = new Intent(mContext, "9".equals(infor.getTpltype()) ? FoodShopDetailInforActivity.class
							: ShopDetailInforActivity.class);
					it.putExtra("id", infor.getId());
					it.putExtra("flag", "2");
					mContext.startActivity(it);
				}
			}
		});
		return convertView;
	}
}
