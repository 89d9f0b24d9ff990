/*
 * Turns the chat input into message text by dropping its spans.
 */
package com.welvatro.hm_FrameWork.emoji;

import android.content.Context;

/**
 * Turns what the chat input holds into the text of a message. A face picked with SelectFaceHelper
 * is an image span over its code (such as "[smile]"), so the message carries the code.
 */
public class ParseEmojiMsgUtil {
	public static String convertToMsg(CharSequence cs, Context mContext) {
		// toString keeps only the characters under the image spans, which are the face codes.
		return cs.toString();
	}
}
