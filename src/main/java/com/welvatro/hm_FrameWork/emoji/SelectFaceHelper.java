/*
 * Declares the callbacks through which the face picker reports a picked face, or a press of its
 * delete key, to the chat input.
 */
package com.welvatro.hm_FrameWork.emoji;

import android.text.SpannableString;

/** The face picker of the chat input and what it tells its screen. */
public class SelectFaceHelper {
	public interface OnFaceOprateListener {
		/** A face was picked: its code with the image span over it. */
		void onFaceSelected(SpannableString spanEmojiStr);

		/** The picker's delete key was pressed. */
		void onFaceDeleted();
	}
}
