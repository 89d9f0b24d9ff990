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
import com.welvatro.hxl.activity.GoodsPersonDetailInforActivity;
import com.welvatro.hxl.module.GoodsPersonListInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 我的收藏：服务。编辑时每行前显示选择按钮，点行即选中或取消；values 为每行的选中状态（与列表同序），
 * buttons 为选中的服务，count 为选中的个数，删除成功一个减一个。
 */
public class ServiceCangListAdapter extends HemaAdapter {
	private ArrayList<GoodsPersonListInfor> services;
	private boolean showCheck = false;
	public ArrayList<Boolean> values = new ArrayList<Boolean>();
	public ArrayList<GoodsPersonListInfor> buttons = new ArrayList<GoodsPersonListInfor>();
	public int count = 0;

	public ServiceCangListAdapter(Context mContext, ArrayList<GoodsPersonListInfor> services) {
		super(mContext);
		this.services = services;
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
		return services == null || services.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : services.size();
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
		while (values.size() < services.size())
			values.add(false);
		GoodsPersonListInfor infor = services.get(position);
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
		((TextView) convertView.findViewById(R.id.textview_1)).setText("￥" + infor.getPrice());
		convertView.setTag(R.id.button, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.button);
				GoodsPersonListInfor infor = services.get(position);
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
					Intent it = new Intent(mContext, GoodsPersonDetailInforActivity.class);
					it.putExtra("id", infor.getId());
					mContext.startActivity(it);
				}
			}
		});
		return convertView;
	}
}
