/*
 * Runs a one-to-one chat screen that polls the server for the message list and sends text messages
 * to the user whose id arrives in the intent. Polling is driven by loadRunnable, which resets to
 * page 0 and fetches. onResume starts it, each successful list reply re-posts it after 3 seconds,
 * a failed one after 5 seconds, and onStop and onDestroy remove it. Replies are merged by dealMsgs
 * into the shared chatMsgs list that backs the adapter. Pull-to-refresh asks for older pages, and
 * a send pauses polling until the request completes.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.SixinAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.ChatInfor;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ChatJiaActivity extends BaseActivity {
	private RefreshLoadmoreLayout layout;

	/**
	 * to_id comes from getExras and token from the stored user in onCreate; both are sent with
	 * every list and add request.
	 */
	private String to_id,token, content,to_nickname;
	private Button sendbtn,right;
	private TextView back,title;
	private EditText medittext;
	private XtomListView mListView;
	private ImageButton addButton,account;
	private LinearLayout layout_add;

	/**
	 * Kept in ascending id order, because dealMsgs only inserts a message at the front or the end.
	 */
	private ArrayList<ChatInfor> chatMsgs = new ArrayList<>();

	/**
	 * Page sent with the next list request: 0 for polling, a growing number for pulls that load
	 * older messages.
	 */
	private int page = 0;
	/**
	 * Posted on the refresh layout's handler so it can be cancelled with removeCallbacks before
	 * being rescheduled.
	 */
	private Runnable loadRunnable = new Runnable() {

		@Override
		public void run() {
			page = 0;
			getData();
		}
	};

	private SixinAdapter mAdapter;

	/**
	 * Scrolls the list to its last row; posted with a delay in freshData so the adapter has laid
	 * out the new rows first.
	 */
	private Runnable bottomRunable = new Runnable() {

		@Override
		public void run() {
			mListView.setSelection(mAdapter.getCount());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatjia);
		super.onCreate(savedInstanceState);
		User user = hm_HxlApplication.getInstance().getUser_2();
		token = user.getToken();
	}

	/**
	 * The reply arrives in callBackForServerSuccess or callBackForGetDataFailed, which decide when
	 * the next poll runs.
	 */
	private void getData() {
			getNetWorker().msgList(token, to_id, page);
	}
	/**
	 * The "1" argument is passed through unchanged; content must already hold the text read in the
	 * send button's click handler.
	 */
	private void sendText() {
		getNetWorker().msgAdd(token, to_id, "1", content);
	}

	@Override
	public void onResume() {
		super.onResume();
		layout.post(loadRunnable);

	}

	@Override
	public void onStop() {
		super.onStop();
		layout.removeCallbacks(loadRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		layout.removeCallbacks(loadRunnable);

	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case MSG_ADD:
			// Polling stops while a send is in flight, and callAfterDataBack restarts it when the
			// send finishes.
			layout.removeCallbacks(loadRunnable);
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
			case MSG_ADD:
				layout.post(loadRunnable);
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
		// This local page and the chatMsgs below shadow the fields of the same names; the page
		// value is the one the request was sent with.
		String page;
		switch (information) {
			case MSG_LIST:
				// The pending poll is removed first so that only one delayed poll is ever queued.
				layout.removeCallbacks(loadRunnable);
				layout.postDelayed(loadRunnable, 3000);
				page = netTask.getParams().get("page");
				HemaPageArrayResult<ChatInfor> cResult = (HemaPageArrayResult<ChatInfor>) baseResult;
				ArrayList<ChatInfor> chatMsgs = cResult.getObjects();
				// Page 0 is a poll, so its reply is always merged. A later page that comes back
				// empty means nothing older remains, so pull-to-refresh is switched off and a
				// short toast is shown.
				if ("0".equals(page)) {
					layout.refreshSuccess();
					freshData(chatMsgs);
				} else {
					layout.refreshSuccess();
					if (chatMsgs.size() > 0) {
						freshData(chatMsgs);
					} else {
						layout.setRefreshable(false);
						XtomToastUtil.showShortToast(this, "已经到最后啦");
					}
				}
				break;
			case MSG_ADD:
				medittext.setText("");
				// Clearing the field fires checkSendable through the text watcher, which disables
				// the send button.
				this.page = 0;
				break;
			default:
				break;
		}
	}

	private void freshData(ArrayList<ChatInfor> chatMsgs) {
		// This must be read before the merge, while the row count still reflects what the user was
		// looking at.
		boolean needToBottom = isNeedToBottom();
		// 需要处理一下list 不能重复
		dealMsgs(chatMsgs);
		if (mAdapter == null) {
			mAdapter = new SixinAdapter(mContext, this.chatMsgs, mListView);
			mAdapter.setEmptyString("没有聊天消息");

			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setEmptyString("没有聊天消息");

			mAdapter.notifyDataSetChanged();
		}
		if (needToBottom) {
			mListView.postDelayed(bottomRunable, 300);
		}
	}

	/**
	 * Merges in arrival order and ignores items already present by equals. When the list is [5, 6,
	 * 7], id 3 goes to the front, 9 goes to the end, and a new 6 matching neither bound is not
	 * added. Ids must parse as int, or parseInt throws NumberFormatException.
	 */
	private void dealMsgs(ArrayList<ChatInfor> chatMsgs) {
		for (ChatInfor chatMsg : chatMsgs) {
			int size = this.chatMsgs.size();
			if (size > 0) {
				if (!this.chatMsgs.contains(chatMsg)) {
					ChatInfor fistMsg = this.chatMsgs.get(0);
					ChatInfor lastMsg = this.chatMsgs.get(size - 1);
					int fistID = Integer.parseInt(fistMsg.getId());
					int lastID = Integer.parseInt(lastMsg.getId());
					int id = Integer.parseInt(chatMsg.getId());
					if (id < fistID) {
						this.chatMsgs.add(0, chatMsg);
					}
					if (id > lastID) {
						this.chatMsgs.add(chatMsg);
					}
				}
			} else {
				this.chatMsgs.add(chatMsg);
			}
		}
	}

	/**
	 * Returns true when no adapter exists yet, or when the last visible position equals the last
	 * index. For example, with 20 rows the last visible position must be 19.
	 */
	private boolean isNeedToBottom() {
		boolean b = false;
		if (mAdapter != null) {
			int last = mListView.getLastVisiblePosition();
			int count = mAdapter.getCount() - 1;
			if (last == count) {
				b = true;
			} else {
				b = false;
			}
		} else {
			b = true;
		}
		return b;
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
			case MSG_LIST:
				layout.removeCallbacks(loadRunnable);
				// After a failure the next poll waits 5 seconds instead of the 3 used after a
				// success.
				layout.postDelayed(loadRunnable, 5000);
				break;

			default:
				break;
		}
	}

	@Override
	protected void findView() {
		back = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);

		title = (TextView) findViewById(R.id.title_text);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) findViewById(R.id.listview);
		sendbtn = (Button) findViewById(R.id.button);
		medittext = (EditText) findViewById(R.id.edittext);
		addButton = (ImageButton) findViewById(R.id.addbutton);
		layout_add = (LinearLayout) findViewById(R.id.add);
		account= (ImageButton) findViewById(R.id.account);
	}
	@Override
	protected void getExras() {
		to_id = mIntent.getStringExtra("to_id");
		to_nickname=mIntent.getStringExtra("to_nickname");
	}

	@Override
	protected void setListener() {

		title.setText(to_nickname);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		OnTextChangeListener l = new OnTextChangeListener();
		medittext.addTextChangedListener(l);

		mListView.setXtomSizeChangedListener(new XtomListView.XtomSizeChangedListener() {

			@Override
			public void onSizeChanged(XtomListView view, int w, int h,
									  int oldw, int oldh) {
				ListAdapter adapter = view.getAdapter();
				if (adapter != null) {
					// A shrinking height, for example from 1200 to 700 when the soft keyboard
					// opens, keeps the newest message in view.
					if (oldh > h) {
						view.setSelection(adapter.getCount());
					}
				}
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			// This counter is separate from the page field, so a pull asks for page 1, then 2, and
			// so on. A poll resetting page to 0 does not reset it.
			private Integer currPage = 0;

			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				page = ++currPage;
				getData();
			}

			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
		// Older messages are loaded only through pull-to-refresh, so load-more is switched off.
		layout.setLoadmoreable(false);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏虚拟键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden before the extra panel is toggled so the two do not
				// overlap.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (layout_add.getVisibility() == View.VISIBLE) {
					layout_add.setVisibility(View.GONE);
				} else {
					layout_add.setVisibility(View.VISIBLE);
				}
			}
		});
		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChatAccountActivity.class);
				it.putExtra("to_client_id", to_id);
				startActivity(it);
			}
		});

		sendbtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						content = medittext.getText().toString();
						// An empty message is rejected with a toast and no request is sent.
						if (isNull(content)) {
							XtomToastUtil.showShortToast(mContext, "请输入聊天内容");
						} else {
							sendText();
						}
					}
				});
	}

	/**
	 * Runs after every edit, so the send button is enabled only while the field holds text that
	 * isNull rejects.
	 */
	private void checkSendable() {
		String content = medittext.getText().toString();
		boolean can = !isNull(content);
		if (can) {
			sendbtn.setEnabled(true);
		} else {
			sendbtn.setEnabled(false);
		}
	}

	private class OnTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkSendable();
		}

	}

}
