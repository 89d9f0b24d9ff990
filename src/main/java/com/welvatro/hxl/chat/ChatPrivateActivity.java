/*
 * Runs a one-to-one chat screen: it loads the conversation through a message helper keyed by the
 * logged-in client id and the peer id read from intent extras, lists it, and sends text straight
 * through a chat client. Images (from the gallery or the camera, compressed first), recorded voice
 * and videos are first uploaded by the network worker with keytype "7", "8" or "9". When an upload
 * succeeds, that same keytype picks which chat-client send call carries the two returned items.
 * Send outcomes come back through the ChatSendListener callbacks and go to the helper. Helper
 * callbacks merge messages by pack id into the one chatMessages list that the adapter shows.
 */
package com.welvatro.hxl.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.chat.ChatClient;
import com.welvatro.hm_FrameWork.chat.ChatConfig;
import com.welvatro.hm_FrameWork.chat.ChatFresh;
import com.welvatro.hm_FrameWork.chat.ChatMessage;
import com.welvatro.hm_FrameWork.chat.ChatMessageHelper;
import com.welvatro.hm_FrameWork.chat.ChatSendListener;
import com.welvatro.hm_FrameWork.emoji.ParseEmojiMsgUtil;
import com.welvatro.hm_FrameWork.emoji.SelectFaceHelper;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.module.FileUploadResult;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.RecordView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 1对1聊天界面
 */
public class ChatPrivateActivity extends BaseActivity implements
		ChatSendListener, ChatFresh.ChatFreshListener {
	private User user;
	private ChatClient mClient;
	private ChatMessageHelper messageHelper;
	private String to_client_id;
	private String to_nickname;
	private String to_avatar;
	/**
	 * The single message list shown on screen; the adapter is built on this same instance, so the
	 * helper callbacks only mutate it and then notify.
	 */
	private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private ChatPrivateAdapter mAdapter;

	private View rootView;
	private TextView titleText;
	private TextView titleLeft;
	private Button right;
	private XtomRefreshLoadmoreLayout layout;
	private XtomListView listView;
	private EditText editText;
	private Button sendButton;
	private ImageButton addButton;
	private View addView;
	private ImageButton voiceButton;
	private ImageButton albumButton;
	private ImageButton cameraButton;

	/**
	 * Set by the recorder callback just before the voice upload that uses them.
	 */
	private String voicePath;
	private String voiceDuration;
	/**
	 * Written by the camera launcher before the capture starts, because the camera result brings
	 * back no path and case 1 of onActivityResult compresses this file.
	 */
	private String cameraPath;
	/**
	 * Created by the VoiceListener constructor, which runs when setListener is called.
	 */
	private RecordView recordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatprivate);
		super.onCreate(savedInstanceState);
		user = getApplicationContext().getUser_2();
		// The client and the helper are both keyed by to_client_id, which getExras reads from the
		// intent; both are built only after super.onCreate returns.
		mClient = new ChatClient(to_client_id, "1", user.getNickname(),
					user.getAvatar(), this,getApplicationContext());
		messageHelper = ChatMessageHelper.getSINInstance(
				getApplicationContext(), ChatConfig.LOGIN_CID, to_client_id);
		messageHelper.setHelperListener(new MessageHelperListener());
	}

	@Override
	protected boolean onKeyBack() {
		// A back press with the attachment panel open only closes the panel; the screen is left on
		// the next press. True is returned in both branches.
		if (addView.getVisibility() == View.VISIBLE) {
			addView.setVisibility(View.GONE);
		} else
			finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Code 0 comes from AlbumListener and code 1 from CameraListener; results that are not
			// RESULT_OK are ignored.
			switch (requestCode) {
			case 0:
				album(data);
				break;
			case 1:
				CompressPicTask task = new CompressPicTask();
				task.execute(cameraPath);
				break;
			case 2:
				albumVideo(data);
				break;
			case 3:
				recordVideo(data);
				break;
			default:
				break;
			}
		}
	}

	private void recordVideo(Intent data) {
		Uri uri = data.getData();
		// Resolves the returned content URI to a file path through its DATA column; a null or
		// empty cursor means nothing is sent.
		Cursor cursor = this.getContentResolver().query(uri, null, null, null,
				null);
		if (cursor != null && cursor.moveToNext()) {
			String videoPath = cursor.getString(cursor
					.getColumnIndex(MediaStore.Video.Media.DATA));
			cursor.close();
			log_i("videoPath=" + videoPath);
			sendVideo(videoPath);
		}
	}

	private void albumVideo(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			// The lookup runs asynchronously through a CursorLoader, and the video is sent from
			// its completion callback rather than from this method.
			CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {

				@Override
				public void onLoadComplete(Loader<Cursor> loader1, Cursor cursor) {
					// A null cursor or a missing column gives index -1, so the path stays null and
					// nothing is sent.
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					String videoPath = column_index >= 0 && cursor.moveToFirst()
							? cursor.getString(column_index) : null;
					if (videoPath != null)
						sendVideo(videoPath);
					// Each completion stops the loader and closes the cursor, so one pick sends at
					// most one upload.
					loader.stopLoading();
					if (cursor != null)
						cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	private void sendVideo(String videoPath) {
		File file = new File(videoPath);
		if (!file.exists()) {
			XtomToastUtil.showShortToast(mContext, "视频文件不存在");
			return;
		}
		long size = file.length();
		// Size limit check: 6,000,000 bytes gives 5859 KB by integer division, then about 5.72 MB,
		// which is rejected; 5,242,880 bytes gives exactly 5.0 and is accepted.
		long fileKb = size / 1024;// 计算文件kb数
		double fileM = fileKb / (double) 1024;// 计算文件M数
		if (fileM > 5) {
			XtomToastUtil.showShortToast(mContext, "您选择的视频太大了哦，亲");
			return;
		}
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {
							User user = getApplicationContext().getUser_2();
							// Turns milliseconds into whole seconds, then adds one unless that
							// second count is a multiple of 1000; for example, 12,500 ms gives 12
							// and then 13.
							Integer duration = mediaPlayer.getDuration() / 1000;
							if ((duration % 1000) != 0) {
								duration = duration + 1;
							}
							// The upload uses keytype "9"; the success callback reads that key
							// back to choose the video send call.
							getNetWorker().fileUpload(user.getToken(), "9",
									"0", String.valueOf(duration), "0", "无",
									videoPath);
							// The player exists only to read the duration, so it is released as
							// soon as the upload has been requested.
							mediaPlayer.release();
						}
					});
			mediaPlayer.prepareAsync();
		} catch (IOException e1) {
			return;
		}
	}

	class SizeChangedListener implements XtomListView.XtomSizeChangedListener {

		@Override
		public void onSizeChanged(XtomListView v, int w, int h, int oldw,
				int oldh) {
			ListAdapter adapter = v.getAdapter();
			if (null == adapter) {
				return;
			}
			// A shrinking list, as when the soft keyboard opens, jumps the selection to position
			// count, past the last row, so the newest messages stay in view.
			if (oldh > h) {
				v.setSelection(adapter.getCount());
			}
		}
	}

	private void album(Intent data) {
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(mContext);
			loader.setUri(selectedImageUri);
			loader.setProjection(proj);
			loader.registerListener(0, new Loader.OnLoadCompleteListener<Cursor>() {

				@Override
				public void onLoadComplete(Loader<Cursor> loader1, Cursor cursor) {
					int column_index = cursor == null ? -1 : cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// Same lookup as albumVideo, but the image path goes to CompressPicTask, which
					// uploads the image after compressing it.
					String imagepath = column_index >= 0 && cursor.moveToFirst()
							? cursor.getString(column_index) : null;
					if (imagepath != null) {
						CompressPicTask task = new CompressPicTask();
						task.execute(imagepath);
					}
					loader.stopLoading();
					if (cursor != null)
						cursor.close();
				}
			});
			loader.startLoading();
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		// The keytype request parameter is what tells image, voice and video uploads apart; other
		// keytypes show no progress dialog.
		String keytype=netTask.getParams().get("keytype");
		switch (information) {
		case FILE_UPLOAD:
			if("7".equals(keytype)){
				showProgressDialog("正在发送图片");
			}else if("8".equals(keytype)){
				showProgressDialog("正在发送语音");
			}else if("9".equals(keytype)){
				showProgressDialog("正在发送视频");
			}
			break;
		default:
			break;
		}	
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// Dismisses the dialog for every upload, whether it succeeded or failed.
			cancelProgressDialog();
			break;
		default:
			break;
		}	
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		String keytype;
		switch (information) {
		case FILE_UPLOAD:
			HemaArrayResult<FileUploadResult> fResult = (HemaArrayResult<FileUploadResult>) baseResult;
			// Only the first returned object is used. Its item2 goes in the second argument for
			// images but in the third for voice and video.
			FileUploadResult uploadResult = fResult.getObjects().get(0);
			String item1 = uploadResult.getItem1();
			String item2 = uploadResult.getItem2();
			keytype=netTask.getParams().get("keytype");
			if("7".equals(keytype)){
				mClient.sendImage_siliao(item1, item2, "", to_client_id, to_avatar,
						to_nickname, "");				
			}else if("8".equals(keytype)){
				mClient.sendVoice_siliao(item1, "", item2, to_client_id,
						to_avatar, to_nickname, "");				
			}else if("9".equals(keytype)){
				mClient.sendVedio_siliao(item1, "",
						item2, to_client_id, to_avatar, to_nickname, "");				
			}		
			break;
		default:
			break;
		}	
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			// A server-side rejection and a failed request (next callback) show the same toast.
			XtomToastUtil.showShortToast(mContext, "文件发送失败");
			break;
		default:
			break;
		}	
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case FILE_UPLOAD:
			XtomToastUtil.showShortToast(mContext, "文件发送失败");
			break;
		default:
			break;
		}	
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.rootView);
		titleText = (TextView) findViewById(R.id.title_text);
		titleLeft = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edittext);
		sendButton = (Button) findViewById(R.id.button);
		addButton = (ImageButton) findViewById(R.id.addbutton);
		addView = findViewById(R.id.add);
		voiceButton = (ImageButton) findViewById(R.id.voice);
		albumButton = (ImageButton) findViewById(R.id.album);
		cameraButton = (ImageButton) findViewById(R.id.camera);
	}

	@Override
	protected void getExras() {
		// Each extra is null if the starting intent did not supply it.
		to_client_id = mIntent.getStringExtra("to_client_id");
		to_nickname = mIntent.getStringExtra("to_nickname");
		to_avatar = mIntent.getStringExtra("to_avatar");
	}

	@Override
	protected void setListener() {
		// The title shows the peer's nickname; load-more is disabled, since older history comes
		// only from pull-to-refresh.
		titleText.setText(to_nickname);
		titleLeft.setOnClickListener(new BackListener());
		right.setVisibility(View.INVISIBLE);
		editText.addTextChangedListener(new OnTextChangeListener());
		editText.setOnClickListener(new EditClickListener());
		sendButton.setOnClickListener(new SendListener());
		addButton.setOnClickListener(new AddListener());
		// Constructing VoiceListener also creates the RecordView and registers the upload callback
		// on it.
		voiceButton.setOnClickListener(new VoiceListener());
		albumButton.setOnClickListener(new AlbumListener());
		cameraButton.setOnClickListener(new CameraListener());
		listView.setXtomSizeChangedListener(new SizeChangedListener());
		layout.setOnStartListener(new StartListener());
		layout.setLoadmoreable(false);
	}

	private class EditClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			addView.setVisibility(View.GONE);
		}
		
	}
	
	private class VoiceRecordListener implements RecordView.RecordListener{

		@Override
		public void OnFinished(String path,String duration) {
			voicePath = path;
			voiceDuration = duration;
			// An empty path from the recorder means there is nothing to send, so no upload is
			// made.
			if(isNull(voicePath)){
				log_i("不用发送录音");
				return;
			}
			User user = getApplicationContext().getUser_2();
			// Uploads with keytype "8" and the recorder's duration string passed through
			// unchanged.
			getNetWorker().fileUpload(user.getToken(), "8", "0",
					voiceDuration, "0", "无",
					voicePath);
		}
		
	}
	
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Asks the helper for the next page of older history; it arrives in
			// MessageHelperListener.onNextPage, which also ends the refresh.
			messageHelper.getNextPage();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
		}
	}

	private class BackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private class SendListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Converts the editable text, including any emoji spans, into message text. Clearing
			// the field afterwards re-runs checkSendable, which disables the button.
			String content = ParseEmojiMsgUtil.convertToMsg(
					editText.getText(), mContext);
			sendText(content);
			editText.setText(null);
		}

	}
	
	public void sendText(String str) {
		mClient.sendText_siliao(str,to_client_id,
				to_avatar, to_nickname, "");
	}

	public void sendAgain(ChatMessage cMessage) {
		// Resends an existing message object instead of building a new one.
		mClient.sendMsg(cMessage);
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

	private void checkSendable() {
		String content = editText.getText().toString();
		boolean can = true;
		// The send button is enabled only while isNull reports the input as not null.
		if (isNull(content)) {
			can = false;
		}
		if (can) {
			sendButton.setEnabled(true);
		} else {
			sendButton.setEnabled(false);
		}
	}

	@Override
	public void noStart(ChatMessage cMessage) {
		// Each of the four send callbacks hands the message's new state to the helper, which
		// stores it. Only sucess also posts a push record.
		showSendState(cMessage);
	}

	@Override
	public void noConnect(ChatMessage cMessage) {
		XtomToastUtil.showShortToast(mContext, "发送失败，无法连接服务器");
		showSendState(cMessage);
	}

	@Override
	public void sucess(ChatMessage cMessage) {
		showSendState(cMessage);
		chatPush(cMessage);
	}

	// 聊天推送
	private void chatPush(ChatMessage cMessage) {
		String msgtype = cMessage.getdxpacktype();
		String content = cMessage.getStanza();
		// The push body is capped at 50 chars: an 80-char message sends only its first 50.
		if (content.length() > 50) {
			content = content.substring(0, 50);
		}
		String group_id = cMessage.getdxgroupid();
		String recv_id = cMessage.getTojid();
		String group_name = cMessage.getdxgroupname();
		String token = getApplicationContext().getUser_2()
				.getToken();
		getNetWorker().chatpushAdd(token, msgtype, content, group_id, recv_id,
				group_name);
	}

	@Override
	public void failed(ChatMessage cMessage) {
		showSendState(cMessage);
	}

	private void showSendState(ChatMessage cMessage) {
		messageHelper.updateMessage(cMessage);
	}

	@Override
	public void onResume() {
		// Pulls any pending messages first, then subscribes to refresh events. Both onStop and
		// onDestroy unsubscribe.
		chatFresh();
		ChatFresh.addChatFreshListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		ChatFresh.removeChatFreshListener(this);
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		ChatFresh.removeChatFreshListener(this);
		super.onDestroy();
		// Stops the adapter's voice player if the adapter was ever built, so audio does not
		// outlive the screen.
		releaseVoicePlayer();
	}
	/**
	 * 释放正在使用的音频播放器
	 */
	private void releaseVoicePlayer() {
		if(null!=mAdapter){
			XtomVoicePlayer voicePlayer = mAdapter.getVoicePlayer();
			if(null!=voicePlayer){
				voicePlayer.release();
			}
		}
	}
	@Override
	public void finish() {
		// Both the back key and the title back button end here, so the helper's count is cleared
		// on every exit through finish.
		messageHelper.clearcount();
		super.finish();
	}

	@Override
	public void chatFresh() {
		log_w("chatFresh --");
		messageHelper.getNewMessages();
	}

	private void freshUI() {
		// The adapter is built on the first data callback and then scrolled to the end; after
		// that, changes to chatMessages only need a notify.
		if (mAdapter == null) {
			mAdapter = new ChatPrivateAdapter(ChatPrivateActivity.this,
					rootView, chatMessages, listView);
			mAdapter.setEmptyString("没有聊天记录");
			listView.setAdapter(mAdapter);
			listView.setSelection(mAdapter.getCount());
		} else
			mAdapter.notifyDataSetChanged();
	}
	/***
	 * 隐藏软键盘
	 */
	public void hideInputManager(Context ct) {
		try {
			// getCurrentFocus can return null when no view has focus; the exception is caught and
			// logged.
			mInputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e("sendpaperactivity", "hideInputManager Catch error,skip it!",
					e);
		}
	}

	private class MessageHelperListener implements ChatMessageHelper.HelperListener {

		@Override
		public void onNextPage(ArrayList<ChatMessage> messages) {
			// A null page disables pull-to-refresh. Otherwise selecting index size keeps the row
			// that was first before the prepend in view, for example row 20 after 20 older
			// messages are added.
			layout.stopRefresh();
			addAll(messages, true);
			freshUI();
			if(null==messages){
				layout.setRefreshable(false);
			}else{
				int size = messages.size();
				listView.setSelection(size);
			}
		}

		@Override
		public void onNewMessages(ArrayList<ChatMessage> messages) {
			// The bottom check must come before adding, because afterwards the last visible
			// position no longer equals count minus one.
			boolean isBottom = isNeedToBottom();
			addAll(messages, false);
			freshUI();
			if (isBottom) {
				toBottom();
			}
		}

		@Override
		public void onUpdate(ChatMessage message) {
			boolean isBottom = isNeedToBottom();
			addOrUpdate(message, false);
			freshUI();
			if (isBottom) {
				// Removing the pending runnable first makes a burst of updates scroll only once,
				// 300 ms after the last one.
				listView.removeCallbacks(bottomRunable);
				listView.postDelayed(bottomRunable,300);
			}
		}

		private boolean isNeedToBottom() {
			boolean isBottom = true;
			// Counts as at the bottom when there is no adapter yet, or when the last visible row
			// is the final one (with 30 rows, last visible 29).
			if (null != mAdapter) {
				int last = listView.getLastVisiblePosition();		
				int count = mAdapter.getCount()-1;
				if(last!=count){
					isBottom = false;
				}
			}
			return isBottom;
		}

		
		private Runnable bottomRunable = new Runnable() {
			
			@Override
			public void run() {
				toBottom();
			}
		};
		
		private void toBottom() {
			listView.setSelection(mAdapter.getCount());
		}

		private void addAll(ArrayList<ChatMessage> messages, boolean isTop) {
			if (null == messages) {
				return;
			}
			int size = messages.size();
			if (isTop) {
				// Older pages are walked backwards while each item is inserted at index 0, so the
				// page keeps its own order: [a,b,c] inserts c, then b, then a, giving a,b,c in
				// front.
				for (int i = size - 1; i >= 0; i--) {
					ChatMessage cm = messages.get(i);
					addOrUpdate(cm, isTop);
				}
			} else {
				for (ChatMessage cm : messages) {
					addOrUpdate(cm, isTop);
				}
			}
		}

		private void addOrUpdate(ChatMessage message, boolean isTop) {
			if (message == null) {
				return;
			}
			// Pack ids keep the list free of duplicates, so a fetched or updated message replaces
			// its earlier copy instead of being added again.
			ChatMessage cm = contains(message);
			if (cm == null) {
				if (isTop) {
					chatMessages.add(0, message);
				} else {
					chatMessages.add(message);
				}
			} else {
				int index = chatMessages.indexOf(cm);
				chatMessages.remove(index);
				// The replacement keeps its list position and inherits the voice-playing flag, so
				// an update does not reset a playing indicator.
				message.setVoicePlaying(cm.isVoicePlaying());
				chatMessages.add(index, message);
			}
		}

		private ChatMessage contains(ChatMessage message) {
			// Linear scan by pack id; each stored message must have a non-null pack id for equals
			// to be called on it.
			for (ChatMessage cm : chatMessages) {
				String packid = message.getdxpackid();
				if (cm.getdxpackid().equals(packid)) {
					return cm;
				}
			}
			return null;
		}

	}

	private class VoiceListener implements View.OnClickListener {

		public VoiceListener() {
			recordView = new RecordView(ChatPrivateActivity.this);
			recordView.setRecordListener(new VoiceRecordListener());
		}

		@Override
		public void onClick(View v) {
			recordView.show();
		}

	}

	private class AddListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the keyboard before toggling the attachment panel so the two do not overlap.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 从控件所在的窗口中隐藏
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (addView.getVisibility() == View.VISIBLE) {
				addView.setVisibility(View.GONE);
			} else {
				addView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class AlbumListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 0 routes the picked image through album() in onActivityResult.
			startActivityForResult(it, 0);
		}
	}

	private class CameraListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String fileName = XtomBaseUtil.getFileName() + ".jpg";
			Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
			String fileDir = XtomFileUtil.getTempFileDir(mContext);
			cameraPath = fileDir + fileName;
			File file = new File(fileDir);
			if (!file.exists()) {
				// mkdir creates only the last directory level, not any missing parents.
				file.mkdir();
			}
			File out = new File(file, fileName);
			Uri uri = Uri.fromFile(out);
			it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// Request code 1 makes onActivityResult compress the file at cameraPath.
			startActivityForResult(it, 1);
		}

	}

	private class CompressPicTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Written on the background thread and read in onPostExecute; it is valid only when the
		 * result is 0.
		 */
		String compressPath;

		@Override
		protected Integer doInBackground(String... arg0) {
			try {
				String path = arg0[0];
				String savedir = XtomFileUtil.getTempFileDir(mContext);
				// Compresses to fit 640 by 640 at quality 100 into the temp directory. An
				// IOException maps to result 1, which shows an error dialog instead of uploading.
				compressPath = XtomImageUtil.compressPictureWithSaveDir(path,
						640, 640, 100, savedir, mContext);
			} catch (IOException e) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在压缩图片");
		}

		@Override
		protected void onPostExecute(Integer result) {
			cancelProgressDialog();
			switch (result) {
			case 0:
				User user = getApplicationContext()
						.getUser_2();
				// Image uploads use keytype "7" with a duration of "0".
				getNetWorker().fileUpload(user.getToken(), "7", "0", "0", "0",
						"无", compressPath);
				break;
			case 1:
				showTextDialog("图片压缩失败");
				break;
			default:
				break;
			}
		}

	}

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {

		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (null != spanEmojiStr) {
				editText.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			int selection = editText.getSelectionStart();
			String text = editText.getText().toString();
			// If the char before the cursor is ']', everything back to the previous '[' is removed
			// as one emoji code: with "ab[xy]" and the cursor at 6, '[' is found at 2 and the
			// range 2 to 6 is deleted, leaving "ab". Otherwise, or if no '[' exists, one char is
			// deleted.
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				if ("]".equals(text2)) {
					int start = text.lastIndexOf("[", selection - 1);
					int end = selection;
					if (start >= 0) {
						editText.getText().delete(start, end);
						return;
					}
				}
				editText.getText().delete(selection - 1, selection);
			}
		}
	};

}
