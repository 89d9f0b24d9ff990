/*
 * Binds ChatMessage rows into the chat_listitem_private layout and acts as the click listener for
 * every bubble and send-state label, each tagged with its message. The message kind comes from
 * getdxpacktype: 2 is an image, 3 is voice, 4 is video and anything else is text. Voice playback
 * goes through the single XtomVoicePlayer owned here. A row shows as playing only when its message
 * flag is set and the player is playing that message's stanza path. mContext must be the
 * ChatPrivateActivity, which supplies the image worker and sendAgain.
 */
package com.welvatro.hxl.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaAdapter;
import com.welvatro.hm_FrameWork.chat.ChatMessage;
import com.welvatro.hm_FrameWork.view.ShowLargeImageView;
import com.welvatro.hxl.BaseUtil;
import com.welvatro.hxl.R;

import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.view.XtomListView;

/**
 * The messages of a private chat: the other party's on the left with their avatar, the user's own
 * on the right with their send state; a failed one is sent again when its state is tapped. A tap
 * on an image shows it large, on a voice message plays or stops it, on a video opens it.
 */
public class ChatPrivateAdapter extends HemaAdapter implements View.OnClickListener {
	private ChatPrivateActivity activity;
	private View rootView;
	private ArrayList<ChatMessage> messages;
	/**
	 * One player serves the whole list, so every row checks its playing state against the same
	 * instance.
	 */
	private XtomVoicePlayer voicePlayer;

	public ChatPrivateAdapter(Context mContext, View rootView, ArrayList<ChatMessage> messages,
			XtomListView listView) {
		super(mContext);
		this.activity = (ChatPrivateActivity) mContext;
		this.rootView = rootView;
		this.messages = messages;
		voicePlayer = new XtomVoicePlayer(mContext);
	}

	/**
	 * Exposes the player so that code holding the adapter can reach it.
	 */
	public XtomVoicePlayer getVoicePlayer() {
		return voicePlayer;
	}

	@Override
	public boolean isEmpty() {
		return messages.size() == 0;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : messages.size();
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
		View view = convertView;
		// A view without chat_row, such as the empty-row view, is not reused.
		if (view == null || view.findViewById(R.id.chat_row) == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.chat_listitem_private, null);
		ChatMessage message = messages.get(position);
		boolean mine = message.isMine();
		((TextView) view.findViewById(R.id.chat_time)).setText(BaseUtil.transTimeChat(message.gettime()));
		((LinearLayout) view.findViewById(R.id.chat_row)).setGravity(
				(mine ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
		ImageView avatar = (ImageView) view.findViewById(R.id.chat_avatar);
		avatar.setVisibility(mine ? View.GONE : View.VISIBLE);
		// The placeholder is set first so a recycled row does not show another sender's avatar
		// while the new one loads.
		avatar.setImageResource(R.drawable.default_avatar);
		if (!mine)
			load(avatar, message.getdxclientavatar());
		view.findViewById(R.id.chat_bubble).setBackgroundColor(mine ? Color.rgb(0xc8, 0xe6, 0xc9) : Color.WHITE);

		TextView content = (TextView) view.findViewById(R.id.chat_content);
		ImageView image = (ImageView) view.findViewById(R.id.chat_image);
		String type = message.getdxpacktype();
		// The text and image views swap by kind, and only image messages hide the text view.
		content.setVisibility("2".equals(type) ? View.GONE : View.VISIBLE);
		image.setVisibility("2".equals(type) ? View.VISIBLE : View.GONE);
		if ("2".equals(type)) {
			// The image is cleared before loading so the previous message's picture does not
			// linger on a recycled row.
			image.setImageDrawable(null);
			load(image, message.getStanza());
		} else if ("3".equals(type)) {
			// All three checks must hold, so a stale flag after playback ends, or a player busy
			// with another path, still shows the play mark. With a duration of 5, an idle voice
			// row reads ▶ 语音 5″.
			boolean playing = message.isVoicePlaying() && voicePlayer.isPlaying()
					&& message.getStanza().equals(voicePlayer.getPlayingPath());
			content.setText((playing ? "■ 语音 " : "▶ 语音 ") + message.getdxduration() + "″");
		} else if ("4".equals(type)) {
			content.setText("▶ 视频 " + message.getdxduration() + "″");
		} else
			BaseUtil.SetMessageTextView(mContext, content, message.getStanza());
		// Tagging the bubble lets onClick find the message for whichever row was tapped.
		view.findViewById(R.id.chat_bubble).setTag(message);
		view.findViewById(R.id.chat_bubble).setOnClickListener(this);

		TextView state = (TextView) view.findViewById(R.id.chat_state);
		int sendstate = message.getSendstate();
		// The state label is shown only on the user's own messages that are not yet SENT, and any
		// state other than FAILED reads as sending.
		state.setVisibility(mine && sendstate != ChatMessage.SENT ? View.VISIBLE : View.GONE);
		state.setText(sendstate == ChatMessage.FAILED ? "发送失败，点击重发" : "发送中…");
		state.setTag(message);
		state.setOnClickListener(this);
		return view;
	}

	private void load(ImageView imageView, String url) {
		try {
			activity.imageWorker.loadImage(new XtomImageTask(imageView, new URL(url), mContext));
		} catch (Exception e) {
			// no picture: the placeholder stays
		}
	}

	@Override
	public void onClick(View v) {
		// Both the bubble and the state label carry the message as their tag, so the view id alone
		// decides which action runs.
		ChatMessage message = (ChatMessage) v.getTag();
		if (v.getId() == R.id.chat_state) {
			// Taps on a state that is sending or sent do nothing; only a FAILED message is sent
			// again.
			if (message.getSendstate() == ChatMessage.FAILED)
				activity.sendAgain(message);
			return;
		}
		String type = message.getdxpacktype();
		if ("2".equals(type)) {
			ShowLargeImageView large = new ShowLargeImageView(activity, rootView);
			// Falls back to the stanza when isNull reports no big image URL.
			large.setImageURL(isNull(message.getdxbigimage()) ? message.getStanza() : message.getdxbigimage());
			large.show();
		} else if ("3".equals(type)) {
			boolean playing = message.isVoicePlaying() && voicePlayer.isPlaying()
					&& message.getStanza().equals(voicePlayer.getPlayingPath());
			// Every flag is cleared first so that at most one message is marked as playing.
			// Tapping the playing message stops it, and tapping any other message sets its flag
			// and plays its stanza.
			for (ChatMessage m : messages)
				m.setVoicePlaying(false);
			if (playing)
				voicePlayer.stop();
			else {
				message.setVoicePlaying(true);
				voicePlayer.play(message.getStanza());
			}
			// Redraws all rows so the ▶ and ■ marks follow the new state.
			notifyDataSetChanged();
		} else if ("4".equals(type)) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			// Opens the stanza as video through an implicit intent, leaving the choice of player
			// app to the system.
			it.setDataAndType(Uri.parse(message.getStanza()), "video/*");
			activity.startActivity(it);
		}
	}
}
