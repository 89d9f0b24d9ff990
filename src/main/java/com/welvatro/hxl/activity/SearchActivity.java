/*
 * Shows a search screen with a keyword box, a toggle between shop and goods search, a grid of hot
 * words loaded from the network and a list of past searches read from a local database. Typing or
 * tapping a hot word or history entry starts a result activity chosen by searchType, passing the
 * keyword with the tplid and tpltype taken from the launching intent. The hot-word request reports
 * through the callBefore/After/ServerSuccess/DataFailed callbacks, and a successful response fills
 * hots and lays out the grid in initData. History is reloaded from SearchDBClient on a background
 * task each time the screen resumes, and new keywords are prepended to both the list and the
 * database.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.SearchHistoryAdapter;
import com.welvatro.hxl.db.SearchDBClient;
import com.welvatro.hxl.module.HotListInfor;

import java.util.ArrayList;

/**
 * @Title: SearchActivity.java
 * @Description: 搜索
 */
public class SearchActivity extends BaseActivity implements
		OnEditorActionListener {

	private TextView fenleitxt;
	private ImageView image_0;
	private ImageView image_1;
	private ImageView image_2;
	private ImageView image_3;
	private ImageView image_4;
	private ImageView image_5;
	private ImageView image_6;
	private ImageView image_7;
	private ImageView image_8;
	private ImageView image_9;
	private LinearLayout fenlei_lay;
	private ListView listview;
	private EditText edittext;
	private SearchDBClient mClient;
	private ArrayList<String> search_strs;
	/**
	 * Tracks whether the shop/goods picker (view) is shown, so each tap on fenlei_lay flips it;
	 * picking either option resets it to false.
	 */
	private boolean isShow = false;
	private View view;
	private LinearLayout text_shop;
	private LinearLayout text_good;
	private LinearLayout layout_0;
	private LinearLayout layout_1;
	private int searchType = 2; // 搜索类型
	// 1代表搜索商家
	// 2代表搜索商品
	private TextView text_0;
	private TextView text_1;
	private TextView text_2;
	private TextView text_3;
	private TextView text_4;
	private TextView text_5;
	private TextView text_6;
	private TextView text_7;
	private TextView text_8;
	private TextView text_9;
	private TextView text_10;

	/**
	 * Starts empty and is replaced whole by the server result; index i here matches index i in
	 * texts, which setListener relies on.
	 */
	private ArrayList<HotListInfor> hots = new ArrayList<HotListInfor>();
	/**
	 * Filled in order by findView with 11 labels; initData fills slot i with hots entry i.
	 */
	private ArrayList<TextView> texts = new ArrayList<TextView>();
	/**
	 * Ten separator images, filled by findView; initData shows the first hots.size() of them for
	 * four or more hot words.
	 */
	private ArrayList<ImageView> images = new ArrayList<ImageView>();
	private SearchHistoryAdapter search_adapter;
	private String keyword;
	private String tplid;
	private String tpltype;
	private Button right;
	private static final int HISTOTY_LIST = 0;
	/**
	 * Only HISTOTY_LIST is ever assigned, so getHistoryList_done always installs the history
	 * adapter when there is history.
	 */
	private int list_type = HISTOTY_LIST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		getHotWord();
		// The hot-word request is sent before mClient is set, so nothing on its response path may
		// touch the database client.
		mClient = SearchDBClient.get(mContext);

	}

	private void getHotWord() {
		getNetWorker().hotWordList();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so entries added or cleared while a result activity was open are
		// reread from the database.
		getHistoryList();
		super.onResume();
	}


	/**
	 * 方法名：Clear_HistoryList <br/>
	 * 功能：清除搜索历史<br>
	 * 返回：void
	 **/
	public void Clear_HistoryList() {
		mClient.clear();
		search_strs.clear();
		search_adapter.notifyDataSetChanged();
	}


	/**
	 * 方法名：select_search_str <br/>
	 * 功能：记录搜索历史并跳转到搜索结果 参数：@param str 返回：void
	 **/
	public void select_search_str(String str, boolean addhistory) {
		if (addhistory) {
			if (search_strs != null && search_strs.size() > 0) {
				boolean istrue = false;
				for (String hstr : search_strs) {
					if (hstr.equals(str)) {
						istrue = true;
						break;
					}
				}
				if (!istrue) {
					if (search_strs == null) {
						search_strs = new ArrayList<String>();
					}
					search_strs.add(0, str);
					if (search_adapter != null) {
						search_adapter.notifyDataSetChanged();
					}
					mClient.insert(str);
				}
			} else {
				// Reached when the list is null or empty; here the keyword is stored but the
				// adapter is not notified, since one may not exist yet.
				if (search_strs == null) {
					search_strs = new ArrayList<String>();
				}
				search_strs.add(0, str);
				mClient.insert(str);
			}
		}
		// Navigation always happens, whether or not history was recorded.
		gotofenleiactivity(str);
	}


	private void gotofenleiactivity(String str) {
		// searchType 1 opens the shop results and any other value opens the goods results; both
		// get the same three extras.
		if (searchType == 1) {
			Intent it = new Intent(mContext, SearchShopResultActivity.class);
			it.putExtra("keyword", str);
			it.putExtra("tpltype", tpltype);
			it.putExtra("tplid", tplid);
			startActivity(it);
		} else {
			Intent it = new Intent(mContext, SearchGoodResultActivity.class);
			it.putExtra("keyword", str);
			it.putExtra("tpltype", tpltype);
			it.putExtra("tplid", tplid);
			startActivity(it);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// The progress dialog opened here for the hot-word request is closed in callAfterDataBack.
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case HOTWORD_LIST:
			showProgressDialog("正在获取热门词汇");
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case HOTWORD_LIST:
			cancelProgressDialog();
			break;

		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case HOTWORD_LIST:
			HemaPageArrayResult<HotListInfor> hResult = (HemaPageArrayResult<HotListInfor>) baseResult;
			// Replaces the list wholesale; initData then decides visibility purely from the new
			// size.
			hots = hResult.getObjects();
			initData();
			break;

		default:
			break;
		}

	}

	/**
	 * Lays out the 11 labels and 10 images by the number of hot words. With none, the first three
	 * labels stay INVISIBLE to keep the row's space and the rest are GONE. For 5 words, labels 0-4
	 * get names and click handlers, labels 5-7 go INVISIBLE, labels 8-10 GONE, images 0-4 show,
	 * layout_0 shows and layout_1 is hidden. Sizes above 11 fall to default and leave the grid as
	 * it was.
	 */
	private void initData() {
		switch (hots.size()) {
		case 0:
			for (int i = 0; i < texts.size(); i++) {
				if (i < 3) {
					texts.get(i).setVisibility(View.INVISIBLE);
				} else {
					texts.get(i).setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < images.size(); i++) {
				images.get(i).setVisibility(View.GONE);
			}
			layout_0.setVisibility(View.GONE);
			layout_1.setVisibility(View.GONE);
			break;

		case 1:
			for (int i = 0; i < texts.size(); i++) {
				if (i < 1) {
					texts.get(i).setText(hots.get(i).getName());
					texts.get(i).setVisibility(View.VISIBLE);
					setListener(texts.get(i), i);
				} else if (i < 3) {
					texts.get(i).setVisibility(View.INVISIBLE);
				} else {
					texts.get(i).setVisibility(View.GONE);
				}
			}
			// For one word, images 0 and 1 stay visible around the single label.
			for (int i = 0; i < images.size(); i++) {
				if (i < 2) {
					images.get(i).setVisibility(View.VISIBLE);
				} else {
					images.get(i).setVisibility(View.GONE);
				}
			}
			layout_0.setVisibility(View.GONE);
			layout_1.setVisibility(View.GONE);
			break;

		case 2:
			for (int i = 0; i < texts.size(); i++) {
				if (i < 2) {
					texts.get(i).setText(hots.get(i).getName());
					texts.get(i).setVisibility(View.VISIBLE);
					setListener(texts.get(i), i);
				} else if (i < 3) {
					texts.get(i).setVisibility(View.INVISIBLE);
				} else {
					texts.get(i).setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < images.size(); i++) {
				if (i < 3) {
					images.get(i).setVisibility(View.VISIBLE);
				} else {
					images.get(i).setVisibility(View.GONE);
				}
			}
			layout_0.setVisibility(View.GONE);
			layout_1.setVisibility(View.GONE);
			break;

		case 3:
			for (int i = 0; i < texts.size(); i++) {
				if (i < 3) {
					texts.get(i).setText(hots.get(i).getName());
					texts.get(i).setVisibility(View.VISIBLE);
					setListener(texts.get(i), i);
				} else if (i < 3) {
					texts.get(i).setVisibility(View.INVISIBLE);
				} else {
					texts.get(i).setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < images.size(); i++) {
				if (i < 4) {
					images.get(i).setVisibility(View.VISIBLE);
				} else {
					images.get(i).setVisibility(View.GONE);
				}
			}
			layout_0.setVisibility(View.GONE);
			layout_1.setVisibility(View.GONE);
			break;

		case 4:
		case 5:
		case 6:
		case 7:
			for (int i = 0; i < texts.size(); i++) {
				// Row two (indices up to 7) keeps its empty cells INVISIBLE so the filled cells
				// keep their width.
				if (i < hots.size()) {
					texts.get(i).setText(hots.get(i).getName());
					texts.get(i).setVisibility(View.VISIBLE);
					setListener(texts.get(i), i);
				} else if (i < 8) {
					texts.get(i).setVisibility(View.INVISIBLE);
				} else {
					texts.get(i).setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < images.size(); i++) {
				if (i < hots.size()) {
					images.get(i).setVisibility(View.VISIBLE);
				} else {
					images.get(i).setVisibility(View.GONE);
				}
			}
			layout_0.setVisibility(View.VISIBLE);
			layout_1.setVisibility(View.GONE);
			break;

		case 8:
		case 9:
		case 10:
			for (int i = 0; i < texts.size(); i++) {
				if (i < hots.size()) {
					texts.get(i).setText(hots.get(i).getName());
					texts.get(i).setVisibility(View.VISIBLE);
					setListener(texts.get(i), i);
				} else {
					texts.get(i).setVisibility(View.GONE);
				}
			}
			for (int i = 0; i < images.size(); i++) {
				if (i < hots.size()) {
					images.get(i).setVisibility(View.VISIBLE);
				} else {
					images.get(i).setVisibility(View.GONE);
				}
			}
			if (hots.size() < 8) {
				layout_0.setVisibility(View.VISIBLE);
				layout_1.setVisibility(View.GONE);
			} else {
				layout_0.setVisibility(View.VISIBLE);
				layout_1.setVisibility(View.VISIBLE);
			}
			break;

		case 11:
			// With exactly 11 words every label has a matching hots entry, so indexing hots by i
			// stays in range.
			for (int i = 0; i < texts.size(); i++) {
				texts.get(i).setVisibility(View.VISIBLE);
				texts.get(i).setText(hots.get(i).getName());
				setListener(texts.get(i), i);
			}
			for (int i = 0; i < images.size(); i++) {
				images.get(i).setVisibility(View.VISIBLE);
			}
			layout_0.setVisibility(View.VISIBLE);
			layout_1.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * The handler reads hots, searchType, tplid and tpltype when clicked, not when attached, so a
	 * later shop/goods switch changes where a hot word leads. Hot-word taps never go through
	 * select_search_str and are not added to history.
	 */
	private void setListener(View view, final int position) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchType == 1) {
					Intent it = new Intent(mContext,
							SearchShopResultActivity.class);
					it.putExtra("keyword", hots.get(position).getName());
					it.putExtra("tpltype", tpltype);
					it.putExtra("tplid", tplid);
					startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							SearchGoodResultActivity.class);
					it.putExtra("keyword", hots.get(position).getName());
					it.putExtra("tpltype", tpltype);
					it.putExtra("tplid", tplid);
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case HOTWORD_LIST:
			// Only a message is shown; the grid keeps whatever state it had.
			showTextDialog("获取热门词汇失败");
			break;

		default:
			break;
		}

	}

	@Override
	protected void findView() {

		fenleitxt = (TextView) findViewById(R.id.fenleitxt);
		fenlei_lay = (LinearLayout) findViewById(R.id.fenlei_lay);
		edittext = (EditText) findViewById(R.id.edittext);
		right = (Button) findViewById(R.id.button_title_right);
		listview = (ListView) findViewById(R.id.listview);
		view = findViewById(R.id.layout);
		// The shop and goods options are looked up inside the picker container view.
		text_shop = (LinearLayout) view.findViewById(R.id.layout_0);
		text_good = (LinearLayout) view.findViewById(R.id.layout_2);
		// 0
		text_0 = (TextView) findViewById(R.id.textview_0);
		// Insertion order fixes each label's index, which must match the hot-word order used by
		// initData and setListener.
		texts.add(0, text_0);
		// 1
		text_1 = (TextView) findViewById(R.id.textview_1);
		texts.add(1, text_1);
		// 2
		text_2 = (TextView) findViewById(R.id.textview_2);
		texts.add(2, text_2);
		// 3
		text_3 = (TextView) findViewById(R.id.textview_3);
		texts.add(3, text_3);
		// 4
		text_4 = (TextView) findViewById(R.id.textview_4);
		texts.add(4, text_4);
		// 5
		text_5 = (TextView) findViewById(R.id.textview_5);
		texts.add(5, text_5);
		// 6
		text_6 = (TextView) findViewById(R.id.textview_6);
		texts.add(6, text_6);
		// 7
		text_7 = (TextView) findViewById(R.id.textview_7);
		texts.add(7, text_7);
		// 8
		text_8 = (TextView) findViewById(R.id.textview_8);
		texts.add(8, text_8);
		// 9
		text_9 = (TextView) findViewById(R.id.textview_9);
		texts.add(9, text_9);
		// 10
		text_10 = (TextView) findViewById(R.id.textview_10);
		texts.add(10, text_10);

		image_0 = (ImageView) findViewById(R.id.imageview_0);
		images.add(0, image_0);
		image_1 = (ImageView) findViewById(R.id.imageview_1);
		images.add(1, image_1);
		image_2 = (ImageView) findViewById(R.id.imageview_2);
		images.add(2, image_2);
		image_3 = (ImageView) findViewById(R.id.imageview_3);
		images.add(3, image_3);
		image_4 = (ImageView) findViewById(R.id.imageview_4);
		images.add(4, image_4);
		image_5 = (ImageView) findViewById(R.id.imageview_5);
		images.add(5, image_5);
		image_6 = (ImageView) findViewById(R.id.imageview_6);
		images.add(6, image_6);
		image_7 = (ImageView) findViewById(R.id.imageview_7);
		images.add(7, image_7);
		image_8 = (ImageView) findViewById(R.id.imageview_8);
		images.add(8, image_8);
		image_9 = (ImageView) findViewById(R.id.imageview_9);
		images.add(9, image_9);
		layout_0 = (LinearLayout) findViewById(R.id.layout_0);
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);

	}

	@Override
	protected void getExras() {
		// Either value may be null if the caller did not supply it; it is forwarded as is to the
		// result activities.
		tplid = mIntent.getStringExtra("tplid");
		tpltype = mIntent.getStringExtra("tpltype");
	}

	@Override
	protected void setListener() {
		edittext.setOnEditorActionListener(this);
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The button label doubles as its mode: 搜索 when there is text, 取消 when empty. The
				// click handler below compares against this exact string.
				if (s.length() > 0) {
					right.setText("搜索");
				} else {
					right.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		fenlei_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the picker; isShow must stay in step with the view's visibility or the
				// next tap does the reverse of what is shown.
				if (!isShow) {
					isShow = true;
					view.setVisibility(View.VISIBLE);
				} else {
					isShow = false;
					view.setVisibility(View.GONE);
				}
			}
		});

		right.setText("取消");
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chooses the action from the current label, so changing either literal without
				// the other breaks the search button.
				String str = ((Button) v).getText().toString();
				if ("搜索".equals(str)) {
					// Reuses the keyboard search path with a null event, which onEditorAction
					// never reads.
					onEditorAction(edittext, EditorInfo.IME_ACTION_SEARCH, null);
				} else {
					finish();
				}

			}
		});

		text_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
				// Switching type also updates the label beside the search box and hides the
				// picker.
				searchType = 1;
				fenleitxt.setText("商家");
				isShow = false;
			}
		});

		text_good.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				view.setVisibility(View.GONE);
				searchType = 2;
				fenleitxt.setText("商品");
				isShow = false;
			}
		});

	}

	private void getHistoryList() {
		// Runs the database read off the main thread; the result is applied in onPostExecute.
		new LoadDBTask().execute();
	}

	private void getHistoryList_done() {
		// Empty or missing history leaves the list view and any old adapter unchanged.
		if (search_strs == null || search_strs.size() == 0) {
			return;
		}
		if (list_type == HISTOTY_LIST) {
			// A new adapter wraps the freshly loaded list, replacing the one from the previous
			// resume.
			search_adapter = new SearchHistoryAdapter(this, search_strs);
			listview.setAdapter(search_adapter);
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 修改回车键功能
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			// A keyword that isNull rejects still returns true, consuming the action without
			// searching.
			if (isNull(keyword)) {
				return true;
			}
			if (keyword.length() > 0) {
				right.setText("搜索");
			} else {
				right.setText("取消");
			}
			// Hides the keyboard before opening the result screen, then records the keyword in
			// history.
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			select_search_str(keyword, true);
			return true;
		}
		return false;
	}

	// 读取数据库初始化数据
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Assigned on the background thread; the list is only read on the main thread after
			// onPostExecute runs.
			search_strs = mClient.select();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			getHistoryList_done();
		}
	}
}
