/*
 * Loads every image path from the media store once in onCreate, newest first, and shows them in a
 * grid. Tapping a cell toggles it in selected, capped at limitCount. The adapter reads paths and
 * selected straight from the activity. The title's right button returns selected, in the order
 * picked, as the result; the left button leaves without one.
 */
package com.welvatro.hxl.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 相册：列出设备媒体库中的图片（最新的在前），最多选 limitCount 张，完成时以 "images"（文件路径列表）返回 RESULT_OK。
 */
public class AlbumActivity extends BaseActivity {
	private TextView left, title;
	private Button right;
	private GridView gridView;
	private int limitCount;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_album);
		super.onCreate(savedInstanceState);
		// Only the file path column is read. A null cursor leaves paths empty, so the grid shows
		// its empty text.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext())
				paths.add(cursor.getString(0));
			cursor.close();
		}
		AlbumAdapter adapter = new AlbumAdapter();
		adapter.setEmptyString("相册中没有图片");
		gridView.setAdapter(adapter);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		title = (TextView) findViewById(R.id.title_text);
		right = (Button) findViewById(R.id.title_btn_right);
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void getExras() {
		// Without the extra, only one image may be picked.
		limitCount = mIntent.getIntExtra("limitCount", 1);
	}

	@Override
	protected void setListener() {
		title.setText("相册");
		right.setText("完成");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIntent.putStringArrayListExtra("images", selected);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});
	}

	private class AlbumAdapter extends HemaAdapter {

		public AlbumAdapter() {
			super(AlbumActivity.this);
		}

		@Override
		public boolean isEmpty() {
			return paths.size() == 0;
		}

		@Override
		public int getCount() {
			// Reports one row when empty so that getView can return the empty view.
			return isEmpty() ? 1 : paths.size();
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
			// The empty view carries no TAG, so it is never reused as an image cell; a new cell
			// caches its select mark under R.id.TAG.
			if (convertView == null || convertView.getTag(R.id.TAG) == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_album, null);
				convertView.setTag(R.id.TAG, convertView.findViewById(R.id.button));
			}
			String path = paths.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview);
			// The placeholder goes in first so a recycled cell does not show its old image while
			// the new one loads at 200x200.
			imageView.setImageResource(R.drawable.default_image);
			imageWorker.loadImage(new XtomImageTask(imageView, path, mContext, new XtomImageTask.Size(200, 200)));
			((ImageView) convertView.getTag(R.id.TAG)).setImageResource(
					selected.contains(path) ? R.drawable.bt_select_s : R.drawable.bt_select_n);
			// The path is stored on the view so the click reads the cell's current path even after
			// recycling.
			convertView.setTag(R.id.button, path);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = (String) v.getTag(R.id.button);
					// Tapping a picked image removes it. A new pick beyond limitCount, such as a
					// third with limitCount 2, only shows a toast and changes nothing.
					if (selected.contains(path)) {
						selected.remove(path);
					} else if (selected.size() < limitCount) {
						selected.add(path);
					} else {
						XtomToastUtil.showShortToast(mContext, "最多选择" + limitCount + "张图片");
						return;
					}
					// Redraws the grid so every cell's mark matches selected.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}
}
