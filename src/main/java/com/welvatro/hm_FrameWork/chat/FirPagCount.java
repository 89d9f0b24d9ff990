/*
 * A view of one chat-list row held in ContentValues; each getter returns the stored text, or null
 * when the column is absent.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.ContentValues;

/**
 * One conversation of the chat list (a row of chat_firpag): the other party, the newest message
 * and the number of its messages not read yet.
 */
public class FirPagCount {
	final ContentValues values;

	FirPagCount(ContentValues values) {
		this.values = values;
	}

	public String getdxclientid() {
		return values.getAsString("dxclientid");
	}

	public String getdxclientname() {
		return values.getAsString("dxclientname");
	}

	public String getdxclientavatar() {
		return values.getAsString("dxclientavatar");
	}

	public String getdxgroupid() {
		return values.getAsString("dxgroupid");
	}

	public String getdxextend() {
		return values.getAsString("dxextend");
	}

	public String getdxpacktype() {
		return values.getAsString("dxpacktype");
	}

	public String getcontent() {
		return values.getAsString("content");
	}

	public String gettime() {
		return values.getAsString("time");
	}

	/**
	 * The count is held as text, so callers parse it before doing arithmetic; setCount replaces it
	 * in this object's values.
	 */
	public String getcount() {
		return values.getAsString("count");
	}

	public void setCount(String count) {
		values.put("count", count);
	}
}
