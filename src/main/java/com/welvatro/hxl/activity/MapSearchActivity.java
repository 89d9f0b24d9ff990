/*
 * Shows shops on an AMap map around the camera centre, filtered by a two-level category picker.
 * onCreate requests the module list and sets up the map, whose location source takes one fix,
 * saves it to preferences and sets keyid to "longitude,latitude". When the camera stops at zoom 11
 * or more, a runnable posted with a 500 ms delay requests the shop list around the new centre,
 * unless the move came from a marker tap. Each shop image is loaded into the hidden markerView,
 * rounded and captured as a marker icon, and tapping a marker's info window opens a detail screen.
 * The popup's first list holds modules with "全部" at index 0, and its second holds sub-types
 * fetched per module and cached in the application.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.ModuleInfor;
import com.welvatro.hxl.module.ShopDetailInfor;
import com.welvatro.hxl.module.ShopListInfor;
import com.welvatro.hxl.module.TypeInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.nettask.TypeListTask;
import com.welvatro.hxl.view.MapTypePopupMenu;

import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

// 地图操作
public class MapSearchActivity extends BaseActivity implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnCameraChangeListener {
	/**
	 * Created in activate and destroyed and nulled in deactivate, so a non-null value means a
	 * location request is running.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private MapView mapView;
	private ImageButton back_btn, loc_btn;
	private AMap aMap;
	/**
	 * lat and lng are the saved coordinates as strings, sent with the shop request; token is "0"
	 * with no logged-in user; sel is the name of the last module picked in the first list and
	 * selcircle the picked sub-type name or null.
	 */
	private String lat, lng, token, sel, selcircle;
	/**
	 * Set by the map in activate and cleared in deactivate; onLocationChanged only reports a fix
	 * while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private ArrayList<ShopListInfor> merchants;
	/**
	 * Search centre in the form "longitude,latitude", for example "116.39,39.9"; written by the
	 * location callback and by onCameraChangeFinish.
	 */
	private String keyid;
	/**
	 * Read from the starting intent in getExras and passed unchanged to every shop list request.
	 */
	private String tpltype, tplid;
	/**
	 * Drawing surface for marker icons: each shop image is loaded into it and its drawing cache
	 * becomes the marker bitmap.
	 */
	private ImageView markerView;
	/**
	 * Set by a marker tap so the camera stop that follows starts no search; mapMoveRunnable clears
	 * it.
	 */
	private boolean isCameraMoveByMarker;
	private TextView type_txt;

	// 模块类型
	private ArrayList<ModuleInfor> typeItems = new ArrayList<ModuleInfor>();
	/**
	 * Copy of typeItems with "全部" (id "0") inserted at index 0, so its indices match the popup's
	 * first list, while typeItems is offset by one.
	 */
	private ArrayList<ModuleInfor> typeItems_2 = new ArrayList<ModuleInfor>();
	private MapTypePopupMenu typePopMenu;
	/**
	 * Row last picked in the first list, used as an index into typeItems_2.
	 */
	private int current_type2_sel = 0;
	/**
	 * Category id sent with the shop request; "0" means all.
	 */
	private String type_id = "0";
	/**
	 * True while a type list request is in flight; first-list taps are ignored while it is set.
	 */
	private boolean gettingcircle = false;
	/**
	 * Filled by ImageTask.success; clearMarkers removes these from the map before each new search.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mapsearch);
		super.onCreate(savedInstanceState);
		// The map view must get the saved state before initMap reads its map.
		mapView.onCreate(savedInstanceState);
		// A missing user is sent to the server as token "0".
		User user = hm_HxlApplication.getInstance().getUser_2();
		if (user == null) {
			token = "0";
		} else {
			token = user.getToken();
		}
		lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		lng = XtomSharedPreferencesUtil.get(mContext, "lng");

		// Fills the first category list asynchronously; the reply is handled under MODULE_LIST in
		// callBackForServerSuccess.
		moduleList();
		initMap();
	}

	private void moduleList() {
		getNetWorker().moduleList("5", "0");
	}

	private void typeList(String keytype, String type_id) {
		getNetWorker().typeList(keytype, type_id);
	}

	private void merchantList(String keyid) {
		// An unset keyid, before any fix or camera stop, skips the request.
		if (!isNull(keyid)) {
			clearMarkers();
			getNetWorker().shopList(token, "2", keyid, "", tpltype, tplid, "1",
					type_id, getDistrictName(), "0", lng, lat, 0);
		}
	}

	private void clearMarkers() {
		for (Marker marker : markers) {
			marker.remove();
		}
	}

	// 初始化
	private void initMap() {
		// 初始化地图控制器对象
		if (aMap == null) {
			aMap = mapView.getMap();
			registerListener();
			aMap.setLocationSource(this);
			UiSettings ui = aMap.getUiSettings();
			ui.setZoomControlsEnabled(false);// 关闭缩放按钮
			// Turning on my-location makes the map call activate, which starts a location request.
			aMap.setMyLocationEnabled(true);
			// Centres the camera at zoom 15 on the saved fix; if nothing parseable is saved,
			// parseDouble throws and the camera keeps the map's default position.
			try {
				String slat = XtomSharedPreferencesUtil.get(mContext,
						"lat");
				String slng = XtomSharedPreferencesUtil.get(mContext,
						"lng");
				double lat = Double.parseDouble(slat);
				double lng = Double.parseDouble(slng);
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
						new LatLng(lat, lng), 15f);
				aMap.moveCamera(update);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 注册监听
	 */
	private void registerListener() {
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops any running location request whenever the screen is left.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			// Marks the sub-type request busy and shows the popup's second progress bar until
			// callAfterDataBack clears both.
			gettingcircle = true;
			if (typePopMenu != null) {
				typePopMenu.setProgressBar2vis(true);
			}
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
		case TYPE_LIST:
			gettingcircle = false;
			if (typePopMenu != null) {
				typePopMenu.setProgressBar2vis(false);
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case SHOP_LIST:
			HemaPageArrayResult<ShopListInfor> bResult = (HemaPageArrayResult<ShopListInfor>) baseResult;
			// Each shop is handled on its own: its image loads asynchronously and a marker appears
			// only when loading succeeds.
			merchants = bResult.getObjects();
			for (ShopListInfor merchant : merchants) {
				String image = merchant.getMapimgurl();
				try {
					// A bad image URL, or a bad latitude or longitude thrown from the ImageTask
					// constructor, lands in the catch, which sets the default icon on markerView
					// but adds no marker for that shop.
					URL url = new URL(image);
					ImageTask task = new ImageTask(markerView, url, this,
							merchant);
					imageWorker.loadImage(task);
				} catch (Exception e) {
					markerView.setImageResource(R.drawable.ic_location);
				}
			}
			break;
		case MODULE_LIST:
			HemaPageArrayResult<ModuleInfor> mResult = (HemaPageArrayResult<ModuleInfor>) baseResult;
			typeItems = mResult.getObjects();
			savetypes();
			break;
		case TYPE_LIST:
			HemaPageArrayResult<TypeInfor> tResult = (HemaPageArrayResult<TypeInfor>) baseResult;
			TypeListTask task = (TypeListTask) netTask;
			// Results are cached in the application under the request's keyid, the module id that
			// getcircles looks them up by.
			String parentId = task.getParams().get("keyid");
			// The reply is cached under the module id that was requested, which is the id
			// quyuclicklistener later passes to getcircles.
			String areaid = parentId;
			ArrayList<TypeInfor> circles = new ArrayList<TypeInfor>();

			ArrayList<TypeInfor> tps = tResult.getObjects();
			// Only id and name are copied; a null or empty reply still stores an empty list under
			// areaid.
			if (tps != null && tps.size() > 0) {
				for (TypeInfor t : tps) {
					TypeInfor c = new TypeInfor(t.getId(), t.getName());
					circles.add(c);
				}
			}
			hm_HxlApplication.getInstance().addtypes(areaid, circles);
			// typePopMenu exists here because type lists are only requested from its first list's
			// click handler.
			typePopMenu.setitems2(circles, false);

			break;
		default:
			break;
		}
	}

	/**
	 * Builds typeItems_2 for the popup with "全部" prepended, and hands a separate copy without it
	 * to the application; for modules A and B, typeItems_2 becomes ["全部", A, B].
	 */
	private void savetypes() {
		if (typeItems != null) {
			ArrayList<ModuleInfor> dislis = new ArrayList<ModuleInfor>();
			typeItems_2.clear();
			for (ModuleInfor dis : typeItems) {
				typeItems_2
						.add(new ModuleInfor(dis.getId(), dis.getName()));
				dislis.add(new ModuleInfor(dis.getId(), dis.getName()));
			}
			typeItems_2.add(0, new ModuleInfor("0", "全部"));
			hm_HxlApplication.getInstance().addtypes(dislis);
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}

	@Override
	protected void findView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		type_txt = (TextView) findViewById(R.id.type_txt);
		loc_btn = (ImageButton) findViewById(R.id.loc_btn);
		mapView = (MapView) findViewById(R.id.bmapView);
		markerView = (ImageView) findViewById(R.id.markerview);
	}

	@Override
	protected void getExras() {
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
	}

	@Override
	protected void setListener() {
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loc_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling my-location off and on makes the map call deactivate and then activate,
				// requesting a fresh fix.
				aMap.setMyLocationEnabled(false);
				aMap.setMyLocationEnabled(true);
			}
		});

		type_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypePopMenu(v);
			}
		});
	}

	private AdapterView.OnItemClickListener quyuclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!gettingcircle) {
				typePopMenu.setitems_sel(position);
				current_type2_sel = position;
				// Row 0 is "全部": the sub-type is cleared, the label reset, the popup closed and
				// the search rerun with type_id "0".
				if (position == 0) {
					selcircle = null;
					typePopMenu.setitems2(null, true);
					typePopMenu.dimiss();
					type_txt.setText("全部");
					type_txt.setTag(null);
					type_id = "0";
					merchantList(keyid);
				} else {
					// position - 1 because typeItems lacks the leading "全部" row; row 2 maps to
					// typeItems index 1.
					ModuleInfor areastr = typeItems.get(position - 1);
					String type=areastr.getTpltype();
					String areaid = areastr.getId();
					sel = areastr.getName();
					ArrayList<TypeInfor> circles = hm_HxlApplication
							.getInstance().getcircles(areaid);
					// Cached sub-types are shown at once; otherwise type_id becomes the module id
					// and a request is sent whose reply fills the second list.
					if (circles != null) {
						typePopMenu.setitems2(circles, false);
					} else {
						type_id = areaid;
						typeList(type, type_id);
					}
				}
			}
		}
	};

	// 显示类别
	private void showTypePopMenu(View v) {
		ArrayList<ModuleInfor> areas_str = new ArrayList<ModuleInfor>();
		int sel_index = 0;
		for (ModuleInfor str : typeItems_2) {
			if (str.getName().equals("全部")) {
				areas_str.add(new ModuleInfor(str.getId(), str.getName()));
			} else {
				areas_str.add(new ModuleInfor(str.getId(), str.getName()));
			}
		}
		// The label's tag holds the module picked last time; its position by name in areas_str
		// becomes the preselected row, or 0 when there is no tag or no match.
		ModuleInfor disselstr = (ModuleInfor) type_txt.getTag();
		String dis_id = "";
		if (disselstr != null) {
			String dis_name = disselstr.getName();
			dis_id = disselstr.getId();
			int i = 0;
			boolean found = false;
			for (ModuleInfor str : areas_str) {
				if (dis_name.equals(str.getName())) {
					found = true;
					break;
				}
				i++;
			}
			sel_index = found ? i : 0;
		}

		// Sub-types are shown only for a non-zero selection with a known id, taken from the
		// application cache.
		ArrayList<TypeInfor> selcircles = null;
		if (sel_index != 0) {
			if (!isNull(dis_id)) {
				selcircles = hm_HxlApplication.getInstance().getcircles(dis_id);
			}
		}
		type_txt.setTextColor(mContext.getResources().getColor(R.color.white));
		type_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.arrow_up, 0);
		if (typePopMenu == null) {
			typePopMenu = new MapTypePopupMenu(this.mContext, areas_str,
					sel_index);
		} else {
			typePopMenu.setitems(areas_str, sel_index);
		}

		if (sel_index == 0) {
			typePopMenu.setitems2(null, true);
		} else {
			typePopMenu.setitems2(selcircles, false);
		}

		typePopMenu.setlistviewclick(quyuclicklistener);
		typePopMenu.setlistviewclick2(shangqclicklistener);
		typePopMenu.setondismisslisener(new OnDismissListener(0));
		typePopMenu.showAsDropDown(v);
	}

	private AdapterView.OnItemClickListener shangqclicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A row's tag holds its TypeInfor; a row without a tag counts as no sub-type and gives
			// type_id "0".
			TypeInfor c = (TypeInfor) view.getTag(R.id.TAG);
			if (c != null) {
				selcircle = c.getName();
				type_id = c.getId();
			} else {
				selcircle = null;
				type_id = "0";
			}

			// With no sub-type picked and a module selected in the first list, the module itself
			// becomes the filter: its id goes to type_id and its name to the label and selcircle.
			if (isNull(selcircle)) {
				if (current_type2_sel == 0) {
					type_txt.setText(sel);
					type_txt.setTag(null);
				} else {
					ModuleInfor disstr = typeItems_2.get(current_type2_sel);
					String disname = disstr.getName();
					type_txt.setText(disname);
					type_txt.setTag(disstr);
					selcircle = disname;
					type_id= disstr.getId();
				}
			} else {
				// Row 0 of the second list shows the module name held in sel rather than a
				// sub-type name.
				if (position == 0) {
					type_txt.setText(sel);
				} else {
					type_txt.setText(selcircle);
				}
				ModuleInfor disstr = typeItems_2.get(current_type2_sel);
				type_txt.setTag(disstr);
			}
			typePopMenu.dimiss();
			merchantList(keyid);
		}
	};

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Loads one shop's image into markerView and, when loading succeeds, captures the view as that
	 * shop's marker at the shop's coordinates.
	 */
	private class ImageTask extends XtomImageTask {
		LatLng latLng;
		ShopListInfor merchant;

		private ImageTask(ImageView imageView, URL url, Object context,
				ShopListInfor merchant) {
			super(imageView, url, context);
			// Throws on a missing or non-numeric coordinate, which the caller's catch absorbs.
			double lat = Double.parseDouble(merchant.getLat());
			double lng = Double.parseDouble(merchant.getLng());
			LatLng latLng = new LatLng(lat, lng);
			this.latLng = latLng;
			this.merchant = merchant;
		}

		@Override
		public void success() {
			super.success();
			// The drawing cache is switched on to capture markerView and off after the marker is
			// added, so the next image is captured anew.
			imageView.setDrawingCacheEnabled(true);
			Bitmap bitmap = imageView.getDrawingCache();
			BitmapDescriptor descriptor = BitmapDescriptorFactory
					.fromBitmap(bitmap);
			// anchor(0, 0) puts the icon's top-left corner at the shop position; the shop set as
			// the marker object is read back by onInfoWindowClick.
			Marker marker = aMap.addMarker(new MarkerOptions()
					.icon(descriptor).position(latLng).anchor(0, 0)
					.title(merchant.getName()));
			marker.setObject(merchant);
			markers.add(marker);
			imageView.setDrawingCacheEnabled(false);
		}

		/**
		 * 把图片转为圆角图片即可
		 */
		@Override
		public void setBitmap(Bitmap bitmap) {
			// The loaded bitmap is rounded before it is shown in markerView and captured.
			super.setBitmap(XtomImageUtil
					.getRoundedCornerBitmap(bitmap, 1000f));
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Any camera movement cancels a pending search, so only a stop that lasts 500 ms starts
		// one.
		back_btn.removeCallbacks(mapMoveRunnable);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		LatLng latLng = position.target;
		// Below zoom 11 only a toast is shown and keyid keeps its earlier value; at zoom 10.5 no
		// search is made.
		if (position.zoom < 11) {
			XtomToastUtil.showShortToast(mContext, "范围太大了不能搜索哦");
		} else {
			keyid = latLng.longitude + "," + latLng.latitude;
			back_btn.postDelayed(mapMoveRunnable, 500);// 延迟0.5秒搜索
		}
	}

	private class OnDismissListener implements
			PopupWindow.OnDismissListener {

		int type;

		public OnDismissListener(int type) {
			this.type = type;
		}

		@Override
		public void onDismiss() {
			switch (type) {
			case 0:
				type_txt.setTextColor(mContext.getResources().getColor(
						R.color.white));
				type_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.arrow_down, 0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
		ShopListInfor merchant = (ShopListInfor) marker.getObject();
		// Shops with tpltype "9" open the food shop detail screen and all others the general one;
		// both get the shop id.
		if ("9".equals(merchant.getTpltype())) {
			Intent it = new Intent(MapSearchActivity.this,
					FoodShopDetailInforActivity.class);
			it.putExtra("id", merchant.getId());
			startActivity(it);
		} else {
			Intent mIntent = new Intent(MapSearchActivity.this,
					ShopDetailInforActivity.class);
			mIntent.putExtra("id", merchant.getId());
			startActivity(mIntent);
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here and from getInfoWindow keeps the map's default info window, which
		// shows the marker title.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Marks the camera move that may follow this tap so mapMoveRunnable skips its search.
		isCameraMoveByMarker = true;
		if (!marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		} else {
			marker.hideInfoWindow();
		}
		// Returning false lets the map also run its default marker handling after this one.
		return false;
	}

	private Runnable mapMoveRunnable = new Runnable() {

		@Override
		public void run() {
			if (!isCameraMoveByMarker) {
				merchantList(keyid);
			}
			// Cleared after every run, so one tap skips at most one search.
			isCameraMoveByMarker = false;
		}
	};

	// 地图重写的方法
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			Double geoLat = aLocation.getLatitude();
			Double geoLng = aLocation.getLongitude();
			keyid = geoLng+ "," + geoLat;
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			// Turns the location dot to match the current camera bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);

			// 保存定位
			hm_HxlApplication application = hm_HxlApplication.getInstance();
			// Saved as strings, read back by onCreate and initMap the next time the screen opens.
			XtomSharedPreferencesUtil.save(application, "lat",
					geoLat.toString());
			XtomSharedPreferencesUtil.save(application, "lng",
					geoLng.toString());
		}
		// deactivate runs on every callback, so each activation yields at most one fix; another
		// needs a new activate, as the locate button triggers.
		deactivate();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// Asks for updates every 2000 ms or 10 m, though only the first is used because
			// onLocationChanged deactivates.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationData(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
}
