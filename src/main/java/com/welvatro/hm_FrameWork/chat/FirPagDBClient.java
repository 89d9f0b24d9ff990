/*
 * Keeps chat history in SQLite for whichever user ChatConfig.LOGIN_CID names, scoping every read
 * and write by an owner column so several logins can share one file. saveMessage is the single
 * writer of messages: it upserts into chat_message by (owner, dxpackid), then rewrites that peer's
 * chat_firpag row with the latest content and an adjusted unread count. select, delete, clearTalk
 * and clearCount work only on chat_firpag, and selectMessages pages through chat_message. All
 * reads go through query, which copies each row into ContentValues and closes the cursor before
 * returning.
 */
package com.welvatro.hm_FrameWork.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The chat's local store: chat_message (every message of the logged-in user with its send state)
 * and chat_firpag (one row per conversation, with its unread count). Rows belong to the user
 * logged in (ChatConfig.LOGIN_CID).
 */
public class FirPagDBClient extends SQLiteOpenHelper {
	private FirPagDBClient(Context context) {
		super(context, "chat.db", null, 1);
	}

	public static FirPagDBClient get(Context context) {
		// Each call builds a new helper on the application context, so a caller holding it keeps
		// no activity alive.
		return new FirPagDBClient(context.getApplicationContext());
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table chat_message (id integer primary key autoincrement, owner text, peer text,"
				+ " dxpackid text, dxpacktype text, stanza text, fromjid text, tojid text, dxclientid text,"
				+ " dxclientname text, dxclientavatar text, tonickname text, toavatar text, dxgroupid text,"
				+ " dxgroupname text, dxextend text, dxbigimage text, dxduration text, sendstate integer, time text)");
		// The (owner, dxclientid) primary key gives one row per conversation per user, which is
		// what lets saveMessage overwrite it with replace.
		db.execSQL("create table chat_firpag (owner text, dxclientid text, dxclientname text, dxclientavatar text,"
				+ " dxgroupid text, dxextend text, dxpacktype text, content text, time text, count integer,"
				+ " primary key (owner, dxclientid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The conversations, newest first. */
	public ArrayList<FirPagCount> select() {
		ArrayList<FirPagCount> counts = new ArrayList<FirPagCount>();
		// time is a text column, so this order compares the values as strings.
		for (ContentValues v : query("chat_firpag", "owner = ?", new String[] { ChatConfig.LOGIN_CID },
				"time desc", null))
			counts.add(new FirPagCount(v));
		return counts;
	}

	public void delete(FirPagCount count) {
		getWritableDatabase().delete("chat_firpag", "owner = ? and dxclientid = ?",
				new String[] { ChatConfig.LOGIN_CID, count.getdxclientid() });
	}

	public void clearTalk() {
		getWritableDatabase().delete("chat_firpag", "owner = ?", new String[] { ChatConfig.LOGIN_CID });
	}

	/** Marks the conversation with peer read. */
	void clearCount(String peer) {
		ContentValues v = new ContentValues();
		v.put("count", 0);
		getWritableDatabase().update("chat_firpag", v, "owner = ? and dxclientid = ?",
				new String[] { ChatConfig.LOGIN_CID, peer });
	}

	/**
	 * Stores the message, or its new state when its dxpackid is stored already, and makes it the
	 * newest of its conversation; a received one adds one to the unread count.
	 */
	void saveMessage(ChatMessage message) {
		SQLiteDatabase db = getWritableDatabase();
		String peer = message.getPeer();
		// v is the message's own values, so the owner, peer and new id written here are visible on
		// the ChatMessage afterwards.
		ContentValues v = message.values;
		v.put("owner", ChatConfig.LOGIN_CID);
		v.put("peer", peer);
		String[] key = { ChatConfig.LOGIN_CID, message.getdxpackid() };
		// update returns the number of rows matched, and 0 means this dxpackid is new for the
		// owner, so it is inserted and its row id kept in v. A known message whose state becomes
		// anything but SENDING stops here and leaves the conversation row untouched.
		if (db.update("chat_message", v, "owner = ? and dxpackid = ?", key) == 0)
			v.put("id", db.insert("chat_message", null, v));
		else if (message.getSendstate() != ChatMessage.SENDING)
			return;
		boolean mine = message.isMine();
		ContentValues c = new ContentValues();
		c.put("owner", ChatConfig.LOGIN_CID);
		c.put("dxclientid", peer);
		// A message the user sent names the conversation after its recipient (tonickname,
		// toavatar); a received one names it after its sender.
		c.put("dxclientname", v.getAsString(mine ? "tonickname" : "dxclientname"));
		c.put("dxclientavatar", v.getAsString(mine ? "toavatar" : "dxclientavatar"));
		c.put("dxgroupid", message.getdxgroupid());
		c.put("dxextend", v.getAsString("dxextend"));
		c.put("dxpacktype", message.getdxpacktype());
		c.put("content", message.getStanza());
		c.put("time", message.gettime());
		String[] where = { ChatConfig.LOGIN_CID, peer };
		Cursor cursor = db.rawQuery("select count from chat_firpag where owner = ? and dxclientid = ?", where);
		// No conversation row yet counts as 0 unread.
		int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		// Worked: a conversation with 3 unread goes to 4 on a received message, and stays at 3 on
		// one the user sends.
		c.put("count", mine ? count : count + 1);
		// replace deletes the old row with the same key and inserts c, so every column of the
		// conversation is rewritten, not merged.
		db.replace("chat_firpag", null, c);
	}

	/** The messages exchanged with peer that match where (on id), in the given order. */
	ArrayList<ChatMessage> selectMessages(String peer, String where, long id, String order, String limit) {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		// where is appended after the owner and peer filters and must hold exactly one ?, which is
		// bound to id. For example, "id < ?" with order "id desc" and limit "20" gives the 20
		// messages before id.
		for (ContentValues v : query("chat_message", "owner = ? and peer = ? and " + where,
				new String[] { ChatConfig.LOGIN_CID, peer, String.valueOf(id) }, order, limit))
			messages.add(new ChatMessage(v));
		return messages;
	}

	private ArrayList<ContentValues> query(String table, String where, String[] args, String order, String limit) {
		ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
		// The null column list selects every column.
		Cursor cursor = getReadableDatabase().query(table, null, where, args, null, null, order, limit);
		while (cursor.moveToNext()) {
			ContentValues v = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(cursor, v);
			rows.add(v);
		}
		cursor.close();
		return rows;
	}
}
