/*
 * Lists a user's collected items, each row loaded from the subclass's image URL, text and detail
 * Intent, in one of two modes. In the normal mode a tap opens the detail screen. After
 * showCheckbox, a tap toggles the row's check mark and updates values, buttons and count together.
 * hideCheckbox leaves that mode and resets all three. A null or empty list shows a single
 * placeholder row.
 */
package com.welvatro.hxl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 我的收藏的一个列表。编辑时每行前显示选择按钮，点行即选中或取消；values 为每行的选中状态（与列表同序），
 * buttons 为选中的收藏，count 为选中的个数，删除时每收到一个回复减一个。不编辑时点行打开详情。
 */
public abstract class CangListAdapter<T> extends HemaAdapter {
	private ArrayList<T> list;
	private boolean showCheck = false;
	public ArrayList<Boolean> values = new ArrayList<Boolean>();
	public ArrayList<T> buttons = new ArrayList<T>();
	public int count = 0;

	public CangListAdapter(Context mContext, ArrayList<T> list) {
		super(mContext);
		this.list = list;
	}

	/** 行的图片地址 */
	protected abstract String getImgurl(T infor);

	/** 填行的文字 */
	protected abstract void setText(View convertView, T infor);

	/** 行的详情页 */
	protected abstract Intent getDetailIntent(T infor);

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
		return list == null || list.size() == 0;
	}

	@Override
	public int getCount() {
		// An empty or null list still reports one row, so getView is asked for position 0 and
		// returns the placeholder from getEmptyView.
		return isEmpty() ? 1 : list.size();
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
			// The check icon is kept in the R.id.TAG tag so a recycled row skips the lookup. A
			// view without that tag, such as the placeholder, is inflated anew rather than reused.
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.button));
		}
		// values is filled lazily because hideCheckbox empties it and the list can grow. With five
		// rows and an empty values list, five false entries are added before values.get(position)
		// runs.
		while (values.size() < list.size())
			values.add(false);
		T infor = list.get(position);
		ImageView check = (ImageView) convertView.getTag(R.id.TAG);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		check.setImageResource(values.get(position) ? R.drawable.bt_select_s : R.drawable.bt_select_n);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
		try {
			// mContext must be a BaseActivity for its imageWorker. A string that does not parse as
			// a URL shows the default image instead.
			URL url = new URL(getImgurl(infor));
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		setText(convertView, infor);
		// The row's position is stored on the reused view and read back in onClick, so a recycled
		// view acts on the row it shows at click time.
		convertView.setTag(R.id.button, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.button);
				T infor = list.get(position);
				if (showCheck) {
					boolean checked = !values.get(position);
					values.set(position, checked);
					if (checked) {
						buttons.add(infor);
						// buttons and count change in step, so count matches the number of checked
						// rows until hideCheckbox resets it.
						count++;
					} else {
						buttons.remove(infor);
						count--;
					}
					// Redraws the list so the toggled row swaps between the selected and
					// unselected icons.
					notifyDataSetChanged();
				} else {
					mContext.startActivity(getDetailIntent(infor));
				}
			}
		});
		return convertView;
	}
}
