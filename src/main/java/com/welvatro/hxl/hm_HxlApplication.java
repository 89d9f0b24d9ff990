/*
 * Holds app-wide state for the process. It keeps a static reference to itself, plus cached copies
 * of the user and init info that are loaded from their tables on first read and written through on
 * every set. It also holds in-memory lists that screens share. onCreate registers the instance and
 * starts BaseLocation.
 */
package com.welvatro.hxl;

import java.util.ArrayList;
import java.util.HashMap;

import android.app.Application;

import com.welvatro.hxl.db.SysInfoDBClient;
import com.welvatro.hxl.db.UserDBClient;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.SysInitInfo;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;

/**
 * The application: keeps the logged-in user and the system init info (both in DBHelper's tables,
 * so they survive a restart) and the lists the screens share while the app runs.
 */
public class hm_HxlApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static hm_HxlApplication application;
	private User user;
	private SysInitInfo sysInitInfo;
	/** 地图搜索的模块 */
	private ArrayList<ModuleInfor> types;
	/** 地图搜索各模块的分类, by the module's id */
	private HashMap<String, ArrayList<TypeInfor>> circles = new HashMap<String, ArrayList<TypeInfor>>();
	/** 外卖已选的商品 */
	private ArrayList<GoodsListInfor> selected_goods;

	public static hm_HxlApplication getInstance() {
		return application;
	}

	@Override
	public void onCreate() {
		// Assigned before super.onCreate and the location start, so code those trigger can already
		// reach getInstance.
		application = this;
		super.onCreate();
		BaseLocation.getInstance().start(this);
	}

	/**
	 * The logged-in user, or null. (There is no getUser(): the framework's hidden
	 * Context.getUser() in android-all takes that name.)
	 */
	public User getUser_2() {
		// The table is queried only while the cache is null. If the table is empty too, the result
		// stays null and the next call queries again.
		if (user == null)
			user = UserDBClient.get(this).select();
		return user;
	}

	/** Null logs the user out. */
	public void setUser(User user) {
		this.user = user;
		UserDBClient client = UserDBClient.get(this);
		// A null user empties the table; any other user is swapped in as the only row by
		// replaceAll.
		if (user == null)
			client.clear();
		else
			client.insert(user);
	}

	public SysInitInfo getSysInitInfo() {
		if (sysInitInfo == null)
			sysInitInfo = SysInfoDBClient.get(this).select();
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
		// insert reads every getter of its argument, so this expects a non-null value.
		SysInfoDBClient.get(this).insert(sysInitInfo);
	}

	public void addtypes(ArrayList<ModuleInfor> types) {
		// Keeps the caller's list object itself, replacing any earlier one.
		this.types = types;
	}

	public void addtypes(String id, ArrayList<TypeInfor> types) {
		// A second call with the same id overwrites the earlier list.
		circles.put(id, types);
	}

	public ArrayList<TypeInfor> getcircles(String id) {
		// Returns null for an id that was never added.
		return circles.get(id);
	}

	public ArrayList<GoodsListInfor> getSelected_goods() {
		return selected_goods;
	}

	public void setSelected_goods(ArrayList<GoodsListInfor> selected_goods) {
		this.selected_goods = selected_goods;
	}
}
