/*
 * Collects housing details for one residential compound, whose id and name arrive as intent
 * extras. Three rows open a wheel picker for building, unit and room number, and two fields take
 * the owner's name and phone. The first tap on a row fetches its option list through
 * villageInforList with keytype "1", "2" or "3". The success callback caches that list and opens
 * the picker, and the picker's OK button stores the chosen name. Submit checks all five values in
 * order and calls houseAdd; on success the user's village id is updated and the screen closes a
 * second later.
 */
package com.welvatro.hxl.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.Time2ListAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.module.VillageTypeInfor;
import com.welvatro.hxl.view.wheelview.WheelView;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;

/**
 * 填写住房信息
 */
public class CompleteHouseInforActivity extends BaseActivity {
	/**
	 * The three labels text_0 to text_2 show the chosen building, unit and room. clear, ok and
	 * type belong to the picker popup and are reassigned each time it is built.
	 */
	private TextView left, title, text_village, text_0, text_1, text_2, clear,
			ok, type, text_submit;
	private RelativeLayout layout_0, layout_1, layout_2;
	private EditText edit_name, edit_phone;
	private Button right;
	/**
	 * id and name come from the intent extras. building, cell and room hold the names picked in
	 * the wheel and stay null until picked. client_name and client_phone are read from the edit
	 * boxes only when submit is tapped.
	 */
	private String id, name, building, cell, room,client_name,
			client_phone;

	/**
	 * Option caches for keytype "1" (building), "2" (unit) and "3" (room). Each is replaced
	 * wholesale when its list arrives, and read by index when OK is tapped.
	 */
	private ArrayList<VillageTypeInfor> infors_0 = new ArrayList<VillageTypeInfor>();
	private ArrayList<VillageTypeInfor> infors_1 = new ArrayList<VillageTypeInfor>();
	private ArrayList<VillageTypeInfor> infors_2 = new ArrayList<VillageTypeInfor>();
	/**
	 * Only the latest popup is kept; showPopWindow dismisses it before building a new one.
	 */
	private PopupWindow timePop;
	private ViewGroup timeViewGroup;
	private WheelView timeListView;
	/**
	 * Its token is sent with houseAdd, and its village id is updated after a successful submit.
	 */
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_completehouseinfor);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		// text_village and name are assigned only in findView and getExras, so this line depends
		// on those having run inside super.onCreate.
		text_village.setText("所属小区:" + name);
	}

	/**
	 * Shows a progress message for the two request types this screen sends; callAfterDataBack
	 * removes it for the same two types.
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case VILLAGE_INFOR_LIST:
			showProgressDialog("正在获取...");
			break;
		case HOUSE_ADD:
			showProgressDialog("正在提交...");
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
		case VILLAGE_INFOR_LIST:
			cancelProgressDialog();
			break;
		case HOUSE_ADD:
			cancelProgressDialog();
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
		case VILLAGE_INFOR_LIST:
			HemaPageArrayResult<VillageTypeInfor> vResult = (HemaPageArrayResult<VillageTypeInfor>) baseResult;
			// The keytype sent with the request picks the cache to fill and the picker to open.
			// For example, a request with keytype "2" fills infors_1.
			String keytype = netTask.getParams().get("keytype");
			ArrayList<VillageTypeInfor> infors = vResult.getObjects();
			if ("1".equals(keytype)) {
				infors_0.clear();
				infors_0.addAll(infors);
			} else if ("2".equals(keytype)) {
				infors_1.clear();
				infors_1.addAll(infors);
			} else if ("3".equals(keytype)) {
				infors_2.clear();
				infors_2.addAll(infors);
			}
			// The picker opens even when the returned list is empty; its OK handler then shows a
			// toast instead of picking.
			showPopWindow(keytype);
			break;
		case HOUSE_ADD:
			showTextDialog("提交成功");
			// Records the submitted compound on the shared user object before the screen closes.
			user.setVillage_id(id);
			// finish is delayed by 1000 ms so the success message can be seen; title serves only
			// as a view to post on.
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Only a failed submit shows a message here.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case HOUSE_ADD:
			showTextDialog("提交失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		title = (TextView) findViewById(R.id.title_text);
		text_village = (TextView) findViewById(R.id.textview);
		layout_0 = (RelativeLayout) findViewById(R.id.layout_0);
		text_0 = (TextView) findViewById(R.id.textview_0);
		layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
		text_1 = (TextView) findViewById(R.id.textview_1);
		layout_2 = (RelativeLayout) findViewById(R.id.layout_2);
		text_2 = (TextView) findViewById(R.id.textview_2);
		edit_name = (EditText) findViewById(R.id.edittext);
		edit_phone = (EditText) findViewById(R.id.edittext_0);
		text_submit = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
		name = mIntent.getStringExtra("name");
	}

	@Override
	protected void setListener() {
		title.setText("填写住房信息");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setListener(layout_0);
		setListener(layout_1);
		setListener(layout_2);
		text_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				client_name = edit_name.getText().toString();
				client_phone = edit_phone.getText().toString();
				// Checks run in form order, and only the first missing value is reported.
				// building, cell and room can only be set through the picker.
				if (isNull(building)) {
					showTextDialog("请填写所在楼栋");
				} else if (isNull(cell)) {
					showTextDialog("请填写所在单元");
				} else if (isNull(room)) {
					showTextDialog("请填写房号");
				} else if (isNull(client_name)) {
					showTextDialog("请填写户主姓名");
				} else if (isNull(client_phone)) {
					showTextDialog("请填写户主电话");
				} else {
					// Sends the house record with the user's token and the compound id from the
					// intent.
					getNetWorker().houseAdd(user.getToken(), id, building,
							cell, room, client_name, client_phone);
				}
			}
		});
	}

	/**
	 * One click handler shared by the three picker rows, routed by view id. A row fetches its list
	 * only while its cache is empty. For example, if the room list came back with zero entries,
	 * the next tap on layout_2 requests it again instead of reopening the picker.
	 */
	private void setListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_0:
					if (infors_0 == null || infors_0.size() == 0) {
						getTypeList("1");
					} else {
						showPopWindow("1");
					}
					break;
				case R.id.layout_1:
					if (infors_1 == null || infors_1.size() == 0) {
						getTypeList("2");
					} else {
						showPopWindow("2");
					}
					break;
				case R.id.layout_2:
					if (infors_2 == null || infors_2.size() == 0) {
						getTypeList("3");
					} else {
						showPopWindow("3");
					}
					break;
				default:
					break;
				}
			}
		});
	}

	private void getTypeList(String keytype) {
		// Each list is requested with only the compound id and keytype; the building or unit
		// already picked is not sent.
		getNetWorker().villageInforList(id, keytype);
	}

	/**
	 * Builds a fresh full-screen popup on every call, fills the wheel from the cache for keytype
	 * and wires its buttons. Any keytype other than "1" or "2" shows the room list.
	 */
	private void showPopWindow(final String keytype) {
		if (timePop != null) {
			timePop.dismiss();
		}
		timePop = new PopupWindow(mContext);
		timePop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		timePop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		timePop.setBackgroundDrawable(new BitmapDrawable());
		timePop.setFocusable(true);
		timePop.setAnimationStyle(R.style.PopupAnimation);
		timeViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.pop_time1, null);
		timeListView = (WheelView) timeViewGroup.findViewById(R.id.listview1);
		clear = (TextView) timeViewGroup.findViewById(R.id.clear);
		ok = (TextView) timeViewGroup.findViewById(R.id.ok);
		type = (TextView) timeViewGroup.findViewById(R.id.textview);
		timePop.setContentView(timeViewGroup);
		timePop.showAtLocation(title, Gravity.CENTER, 0, 0);
		if ("1".equals(keytype)) {
			type.setText("选择楼栋");
			timeListView.setViewAdapter(new Time2ListAdapter(mContext, infors_0));
		} else if("2".equals(keytype)){
			type.setText("选择单元");
			timeListView.setViewAdapter(new Time2ListAdapter(mContext, infors_1));
		} else {
			type.setText("选择房号");
			timeListView.setViewAdapter(new Time2ListAdapter(mContext, infors_2));
		}
		// Five rows are visible, and the wheel starts at index 1, the second entry.
		timeListView.setVisibleItems(5);
		timeListView.setCurrentItem(1);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePop.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timePop.dismiss();
				// t is the wheel's current index into the same cached list the adapter was built
				// from. keytype is the value captured when this popup was built.
				int t = timeListView.getCurrentItem();

				if ("1".equals(keytype)) {
					// An empty cache gets a toast and leaves the previous choice unchanged.
					if (infors_0 == null || infors_0.size() == 0) {
						XtomToastUtil.showShortToast(mContext, "抱歉，目前尚无该小区的楼栋信息");
					} else {
						// For example, if the wheel stops on index 2, building becomes the name of
						// infors_0.get(2) and text_0 shows it.
						building = infors_0.get(t).getName();
						text_0.setText(building);
					}
				} else if ("2".equals(keytype)) {
					if (infors_1 == null || infors_1.size() == 0) {
						XtomToastUtil.showShortToast(mContext, "抱歉，目前尚无该楼栋的单元信息");
					} else {
						cell = infors_1.get(t).getName();
						text_1.setText(cell);
					}
				} else if ("3".equals(keytype)) {
					if (infors_2 == null || infors_2.size() == 0) {
						XtomToastUtil.showShortToast(mContext, "抱歉，目前尚无该单元的房间信息");
					} else {
						room = infors_2.get(t).getName();
						text_2.setText(room);
					}
				}
			}
		});
	}
}
