/*
 * Binds a list of neighborhood notices to rows showing a relative time, an optional image and a
 * title, and opens a detail screen when a row's content area is tapped. A null or empty list is
 * reported as one row, and getView fills that single slot with the inherited empty view. Otherwise
 * each row is inflated once, its widgets are cached in a ViewHolder stored as a view tag, and
 * setdata refills them for each position. The template type and id given at construction are
 * passed unchanged to every detail screen this adapter opens.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;
import com.welvatro.hxl.activity.NeighborhoodNoticeDetailActivity;
import com.welvatro.hxl.module.NeighborhoodNoticeInfor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 邻居通知适配器
 *
 */
public class NeighborhoodNoticeListAdapter extends HemaAdapter {
	private ArrayList<NeighborhoodNoticeInfor> infors;
	private String tpltype;
	private String tplid;
	public NeighborhoodNoticeListAdapter(Context mContext, ArrayList<NeighborhoodNoticeInfor> infors,String tpltype,String tplid) {
		super(mContext);
		this.infors = infors;
		this.tpltype = tpltype;
		this.tplid = tplid;
	}

	@Override
	public boolean isEmpty() {
		return infors == null || infors.size() == 0;
	}

	@Override
	public int getCount() {
		// Example: with 0 notices the count is 1, the placeholder row; with 3 notices it is 3.
		return (infors == null || infors.size() == 0) ? 1 : infors.size();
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
		// With no data the only position is the placeholder, so this must return before
		// infors.get, which would fail on a null or empty list.
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_neighborhood, null);
			holder = new ViewHolder();
			findview(holder, convertView);
			// The holder is stored under R.id.TAG, and the recycled branch reads it back with that
			// same key.
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		NeighborhoodNoticeInfor infor = infors.get(position);
		setdata(infor, holder);
		return convertView;
	}

	/**
	 * 给item设置数据
	 * 
	 * @param infor
	 * @param holder
	 */
	private void setdata(NeighborhoodNoticeInfor infor, ViewHolder holder) {
			// A missing date shows a fixed error text instead of being passed to the time
			// formatter.
			if(isNull(infor.getRegdate())){
				holder.text_regdate.setText("数据错误");
			}else{
				holder.text_regdate.setText(BaseUtil.transTimeChat(infor.getRegdate()));
			}
		// Rows are recycled, so both branches set visibility; otherwise a row with an image could
		// stay hidden after showing one without.
		if (isNull(infor.getImgurl())) {
			holder.image_content.setVisibility(View.GONE);
		} else {
			holder.image_content.setVisibility(View.VISIBLE);
			URL url;
			try {
				// The load goes through the hosting activity's image worker, so mContext must be a
				// BaseActivity. A malformed URL falls back to the default image.
				url = new URL(infor.getImgurl());
				((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(holder.image_content, url, mContext));
			} catch (MalformedURLException e) {
				holder.image_content.setImageResource(R.drawable.default_image_big);
			}
		}
		holder.text_title.setText(infor.getName());
		// The listener reads the notice from this tag at click time, so a recycled row opens the
		// notice it currently shows.
		holder.layout_content.setTag(R.id.button, infor);
		holder.layout_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NeighborhoodNoticeInfor infor = (NeighborhoodNoticeInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext,NeighborhoodNoticeDetailActivity.class);
				// The detail screen receives the notice id plus this adapter's template type and
				// id under these keys.
				it.putExtra("id", infor.getId());
				it.putExtra("tpltype", tpltype);
				it.putExtra("tplid", tplid);
				mContext.startActivity(it);
			}
		});

	}

	/**
	 * 找到item的控件集合，便于赋值
	 * 
	 * @param holder
	 * @param view
	 */
	private void findview(ViewHolder holder, View view) {
		// The layout ids are generic, so this mapping is the only record of which widget holds
		// which field.
		holder.text_regdate = (TextView) view.findViewById(R.id.textview);
		holder.layout_content = (LinearLayout) view.findViewById(R.id.layout);
		holder.image_content = (ImageView) view.findViewById(R.id.imageview);
		holder.text_title = (TextView) view.findViewById(R.id.textview_0);
	 }

	/**
	 * 控件集合，便于数据赋值
	 *
	 */
	private static class ViewHolder {
		TextView text_regdate ;
		LinearLayout layout_content ;
		ImageView image_content;
		TextView text_title;
	}
}
