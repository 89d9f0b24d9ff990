/*
 * Shows the details of one returned-goods order. The order id comes from the launching intent and
 * the user token from the application object. Both go into a single ORDER_MAP_GET request, and the
 * callbacks handle it. A progress dialog opens before the request and closes after it. The first
 * returned record then fills the views found in findView, or the screen closes if no record comes
 * back.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderGoodListInfor;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

public class ReturnGoodsDetailActivity extends BaseActivity{

	private User user;
	
	private TextView left;
	private Button right;
	private TextView title;
	
	/**
	 * Set only from the first record of a successful ORDER_MAP_GET; init reads it, so init must
	 * not run before that.
	 */
	private OrderGoodListInfor infor;
	/**
	 * Order id from the intent extra "id"; it is sent unchanged with the token and may be null if
	 * the extra is absent.
	 */
	private String id;
	
	/**
	 * Views shown when the return was refused, from the return type "2" branch of init.
	 */
	private LinearLayout layout_failed;
	private TextView text_failedtime;
	private TextView text_failedreason;
	
	/**
	 * Views for the pending ("1") and completed ("3") states; init swaps this and layout_failed.
	 */
	private RelativeLayout layout_success;
	private ImageView image_status;
	private TextView text_status;
	private TextView text_statusdesc;
	private TextView text_successtitle;
	private TextView text_successtime;
	
	/**
	 * Goods summary views, looked up inside the container with id layout.
	 */
	private ImageView imageView;
	private TextView text_goodname;
	private TextView text_desc;
	private TextView text_price;
	private TextView text_buycount;
	private TextView text_cancel;
	private TextView text_ok;
	private LinearLayout layout_status;
	
	private TextView text_returnreason;
	private TextView text_returntime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate, so it is already in place for anything the base
		// class does there.
		setContentView(R.layout.activity_returngoodsdetail);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		getdetail();
		
	}
	
	private void getdetail() {

		// Uses the token of the user read in onCreate and the id read from the intent.
		getNetWorker().orderMapGet(user.getToken(), id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_MAP_GET:
			showProgressDialog("正在获取...");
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
		case ORDER_MAP_GET:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * The unchecked cast assumes an ORDER_MAP_GET result always arrives as an array result of
	 * OrderGoodListInfor.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_MAP_GET:
			HemaArrayResult<OrderGoodListInfor> oResult = (HemaArrayResult<OrderGoodListInfor>) baseResult;
			// A null or empty list counts as bad data: a message is shown, then the activity
			// finishes 1000 ms later, posted through the title view.
			if (oResult.getObjects() == null || oResult.getObjects().size() == 0) {
				showTextDialog("抱歉，获取数据有问题");
				title.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}else {
				// Only the first record is used; any further records are ignored.
				infor = oResult.getObjects().get(0);
				init();
			}
			break;
			
		default:
			break;
		}
	}

	private void init(){
		// Return type "1" shows the pending image and text and hides the success date. "2" shows
		// the refusal reason and date. "3" shows the success state with its date. Any other value
		// leaves both layouts as the layout file defines them.
		if ("1".equals(infor.getReturntype()) ) {
			layout_failed.setVisibility(View.GONE);
			layout_success.setVisibility(View.VISIBLE);
			image_status.setImageResource(R.drawable.img_return_using);
			text_status.setText("审核中~");
			text_statusdesc.setText("您的申请正在审核中，请耐心等候~");
			text_successtime.setVisibility(View.GONE);
			text_successtitle.setVisibility(View.GONE);
		}else if ("2".equals(infor.getReturntype())) {
				layout_failed.setVisibility(View.VISIBLE);
				layout_success.setVisibility(View.GONE);
				text_failedreason.setText(infor.getRefusereason());
				// subSequence(0, 10) keeps the first ten characters, so a "yyyy-MM-dd HH:mm:ss"
				// value shows as "yyyy-MM-dd". The date must have at least ten characters.
				text_failedtime.setText(infor.getDisposedate().subSequence(0, 10));
		}else if ("3".equals(infor.getReturntype()) ) {
				layout_failed.setVisibility(View.GONE);
				layout_success.setVisibility(View.VISIBLE);
				image_status.setImageResource(R.drawable.img_return_success);
				text_status.setText("退货成功!");
				text_statusdesc.setText("您的退款将退回到您的原始账户，请查收");
				text_successtitle.setVisibility(View.VISIBLE);
				text_successtime.setVisibility(View.VISIBLE);
				text_successtime.setText(infor.getDisposedate().subSequence(0, 10));
		}
		URL url;
		try {
			// If the image address is not a valid URL, MalformedURLException is caught and the
			// default image is shown instead.
			url = new URL(infor.getImgurl());
			((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch ( MalformedURLException e) {
			imageView.setImageResource(R.drawable.default_image);
		}
		text_goodname.setText(infor.getName());
		text_desc.setText(infor.getMarque());
		text_price.setText(infor.getPrice());
		// The count is prefixed with "X", so a buycount of 2 shows as "X2".
		text_buycount.setText("X"+infor.getBuycount());
		// The cancel, ok and status controls of the shared goods row are hidden here.
		text_cancel.setVisibility(View.GONE);
		text_ok.setVisibility(View.GONE);
		layout_status.setVisibility(View.GONE);
		text_returnreason.setText(infor.getReason());
		// An empty return date shows an error text instead; otherwise it is cut to its first ten
		// characters like the other dates.
		text_returntime.setText(isNull(infor.getTeturndate()) ? "数据错误":infor.getTeturndate().substring(0, 10));
		
	}
	
	/**
	 * On a failed request only a message is shown; the activity stays open with its views
	 * unfilled.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case ORDER_MAP_GET:
			showTextDialog("获取数据失败");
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
		
		layout_failed = (LinearLayout) findViewById(R.id.layout_0);
		text_failedtime = (TextView) findViewById(R.id.textview_0);
		text_failedreason = (TextView) findViewById(R.id.textview_1);
		
		layout_success = (RelativeLayout) findViewById(R.id.layout_1);
		image_status = (ImageView) findViewById(R.id.imageview_0);
		text_status = (TextView) findViewById(R.id.textview_2);
		text_statusdesc = (TextView) findViewById(R.id.textview_3);
		text_successtitle = (TextView) findViewById(R.id.textview_4);
		text_successtime = (TextView) findViewById(R.id.textview_5);
		
		// Ids such as textview_0 are reused inside this container, so these lookups are scoped to
		// it to reach its own children.
		View view = (View) findViewById(R.id.layout);
		imageView = (ImageView) view.findViewById(R.id.imageview);
		text_goodname = (TextView) view.findViewById(R.id.textview_0);
		text_desc = (TextView) view.findViewById(R.id.textview);
		text_price = (TextView) view.findViewById(R.id.textview_1);
		text_buycount = (TextView) view.findViewById(R.id.textview_2);
		text_cancel = (TextView) view.findViewById(R.id.textview_3);
		text_ok = (TextView) view.findViewById(R.id.textview_4);
		layout_status = (LinearLayout) view.findViewById(R.id.linearlayout);
		
		text_returnreason = (TextView) findViewById(R.id.textview_6);
		text_returntime = (TextView) findViewById(R.id.textview_7);
		
	}

	@Override
	protected void getExras() {
		// Must be set before getdetail sends the request, because id is passed as-is.
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		title.setText("订单详情");
		// The right title button is made invisible, not gone, so it still takes up its space in
		// the title bar.
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
