/*
 * Shows one order's details and lets the user act on it. The order id and tpltype are read from
 * the intent, the order is fetched with getDetail, and the first returned OrderListInfor is kept
 * in infor. init then fills the address block, summary, bottom buttons and one row per goods item
 * from infor. The bottom buttons go through showdialog and ButtonListener to orderSaveoperate, and
 * success closes the screen after a second. The return and review links on a row start child
 * screens, and an OK result from either reloads the order.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.OrderGoodListInfor;
import com.welvatro.hxl.module.OrderListInfor;
import com.welvatro.hxl.module.User;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

/**
 * 订单详情
 */
public class OrderDetailInforActivity extends BaseActivity{
	private TextView title,left,text_receviename,text_recevietelphone,text_recevieaddress,text_serviceaddress
	,text_servicetime,text_shopname,text_orderno,text_ordertime,text_totalmoney,text_paytype,text_ok,text_cancel;
	private Button right;
	private LinearLayout layout_noaddress,layout_good,layout_bottom;
	private RelativeLayout layout_addresscontent;
	private ImageView image_gonext;
	/**
	 * tpltype only changes which bottom-button rules init applies; id is the order fetched and
	 * acted on.
	 */
	private String id,tpltype;//tpltype 9--商城订单，11--店内商家订单
	/**
	 * Null until the ORDER_GET success callback fills it. Every later use, including the dialog
	 * actions, reads this field.
	 */
	private OrderListInfor infor;//订单信息
	private User user;
	/**
	 * Created on first use by showdialog and then reused for every confirm action.
	 */
	private HemaButtonDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. image_gonext and the intent's id are used right
		// after it returns, so both must already be filled by then.
		setContentView(R.layout.activity_orderdetail);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		image_gonext.setVisibility(View.INVISIBLE);
		getDetail();
	}
	
	private void getDetail(){
		// The reply arrives in callBackForServerSuccess as ORDER_GET. The screen stays empty until
		// then.
		getNetWorker().orderGet(user.getToken(), id);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// Shows a progress dialog for the two request kinds this screen sends. callAfterDataBack
		// closes it again.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
			showProgressDialog("请稍后");
			break;
		case ORDER_GET:
			showProgressDialog("正在获取订单详情");
			break;

		default:
			break;
		}	
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_SAVEOPERATE:
			cancelProgressDialog();
			break;
		case ORDER_GET:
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
		switch (information) {
		// A save-operate reply (cancel, delete or confirm) shows the server message. The screen
		// then closes after 1000 ms so the message can be seen first.
		case ORDER_SAVEOPERATE:
			showTextDialog(baseResult.getMsg());
			title.postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;
		case ORDER_GET:
			@SuppressWarnings("unchecked")
			HemaArrayResult<OrderListInfor> oResult = (HemaArrayResult<OrderListInfor>) baseResult;
			// An empty or missing list closes the screen. The return keeps init from running with
			// a null infor.
			if(oResult.getObjects() == null || oResult.getObjects().size() == 0){
				showTextDialog("抱歉，数据出现问题");
				title.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				
				return;
			}
			// Only the first object is used, even if the server returns more than one.
			infor = oResult.getObjects().get(0);
			init();
			break;

		default:
			break;
		}		
	}

	/**
	 * 初始化
	 */
	private void init() {
		// entityflag "1" with servicetype "2" (pickup in store), and every entityflag other than
		// "1", show the shop address block. Only entityflag "1" with any other servicetype shows
		// the consignee, phone and delivery address.
		if("1".equals(infor.getEntityflag())){//1--本店有暂时只有商品，0-客户服务中心有暂时只有服务
			if("2".equals(infor.getServicetype())){//1--商城发货，2--本店自取
				//地址
				layout_addresscontent.setVisibility(View.GONE);
				layout_noaddress.setVisibility(View.VISIBLE);
				text_serviceaddress.setText(infor.getShop_address());
				text_servicetime.setText(infor.getServicecontent());	
			}else{
				layout_addresscontent.setVisibility(View.VISIBLE);
				layout_noaddress.setVisibility(View.GONE);
				text_receviename.setText(infor.getConsignee());
				text_recevietelphone.setText(infor.getPhone());
				text_recevieaddress.setText(infor.getAddress());
			}
		}else{//客户服务中心
			layout_addresscontent.setVisibility(View.GONE);
			layout_noaddress.setVisibility(View.VISIBLE);
			text_serviceaddress.setText(infor.getShop_address());
			// This branch blanks an empty service content through isNull. The store-pickup branch
			// above sets it as is.
			text_servicetime.setText(isNull(infor.getServicecontent()) ? "" : infor.getServicecontent());	
		}
		
		text_shopname.setText(infor.getShop_name());
		text_totalmoney.setText("￥" + infor.getTotalmoney());
		text_orderno.setText(infor.getTrade_no());
		// Keeps the first ten characters of regdate. A shorter string throws
		// StringIndexOutOfBoundsException and stops init at this point.
		text_ordertime.setText(infor.getRegdate().substring(0, 10));
		// Only paytype "4" is shown as offline payment. Every other value, including null, is
		// shown as online.
		if("4".equals(infor.getPaytype())){
			text_paytype.setText("线下支付");
		}else{
			text_paytype.setText("在线支付");
		}
		
		//底部条的显示
		layout_bottom.setVisibility(View.VISIBLE);
		// For tpltype 9 or 11, tradetype "2" shows only the confirm button. Under the
		// ordinary-order rules below, "2" falls into the delete case. Example: tpltype "9" with
		// tradetype "2" gives confirm only, while tpltype "3" with tradetype "2" gives delete
		// only.
		if("9".equals(tpltype) || "11".equals(tpltype) ){//商城订单--店内商家订单
			if("0".equals(infor.getTradetype())   ){//0--未支付
				text_cancel.setVisibility(View.VISIBLE);
				text_cancel.setText("取消订单");
				text_ok.setVisibility(View.VISIBLE);
				text_ok.setText("去支付");
			}else if("1".equals(infor.getTradetype())){//1--未发货
				text_cancel.setVisibility(View.VISIBLE);
				text_cancel.setText("取消订单");
				text_ok.setVisibility(View.VISIBLE);
				text_ok.setText("确认收货");
			}else if("2".equals(infor.getTradetype())){//2--已发货 
				text_cancel.setVisibility(View.GONE);
				text_ok.setVisibility(View.VISIBLE);
				text_ok.setText("确认收货");
			}else{
				text_cancel.setVisibility(View.VISIBLE);
				text_cancel.setText("删除订单");
				text_ok.setVisibility(View.GONE);
			}
		}else{//普通订单
			if("0".equals(infor.getTradetype())   ){//0--未支付
				text_cancel.setVisibility(View.VISIBLE);
				text_cancel.setText("取消订单");
				text_ok.setVisibility(View.VISIBLE);
				text_ok.setText("去支付");
			}else if("1".equals(infor.getTradetype())){//1--未消费
				text_cancel.setVisibility(View.VISIBLE);
				text_cancel.setText("取消订单");
				text_ok.setVisibility(View.VISIBLE);
				text_ok.setText("确认收货");
			}else{
				text_cancel.setVisibility(View.VISIBLE);
				text_cancel.setText("删除订单");
				text_ok.setVisibility(View.GONE);
			}
		}
		// The click handlers tell the actions apart by the button's current text. These strings
		// must stay identical to the labels set above, or taps do nothing.
		text_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = ((TextView)v).getText().toString();
				if("取消订单".equals(temp)){
					showdialog(0);
				}else if("删除订单".equals(temp)){
					showdialog(1);
				}
			}
		});
		text_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = ((TextView)v).getText().toString();
				if("确认收货".equals(temp)){
					showdialog(2);
				}else if("去支付".equals(temp)){
					// Hands the amount and the user's feeaccount to PayOrderActivity. Nothing here
					// refreshes the order when payment returns.
					Intent it = new Intent(mContext,PayOrderActivity.class);
					it.putExtra("id", infor.getId());
					it.putExtra("totalmoney", infor.getTotalmoney());
					it.putExtra("feeaccount", user.getFeeaccount());
					mContext.startActivity(it);
				}
			}
		});
		
		//商品列表
		ArrayList<OrderGoodListInfor> goods = infor.getMapItems();//订单中的商品记录
		if(goods == null || goods.size() == 0){
			layout_good.setVisibility(View.GONE);
		}else{
			layout_good.setVisibility(View.VISIBLE);
			// Rows are cleared before rebuilding, so a reload from onActivityResult does not
			// duplicate them.
			layout_good.removeAllViews();
			for (int i = 0; i < goods.size(); i++) {
				//商城
				View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_ordergood, null);
				
				ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
				// This local title hides the title field inside the loop, so title here is the
				// row's name text.
				TextView title = (TextView) view.findViewById(R.id.textview_0);
				TextView desc = (TextView) view.findViewById(R.id.textview);
				TextView price = (TextView) view.findViewById(R.id.textview_1);
				TextView count = (TextView) view.findViewById(R.id.textview_2);
				
				LinearLayout layoutActions = (LinearLayout) view
						.findViewById(R.id.layout);
				TextView tuihuo = (TextView) view.findViewById(R.id.textview_3);
				TextView pingjia = (TextView) view.findViewById(R.id.textview_4);
				LinearLayout layoutStatus = (LinearLayout) view.findViewById(R.id.linearlayout);
				TextView text_status = (TextView) view.findViewById(R.id.textview_5);
				OrderGoodListInfor good = goods.get(i);
				try {
					// A malformed image URL falls back to default_image instead of loading.
					URL url = new URL(good.getImgurl());
					((BaseActivity) mContext).imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
				} catch (MalformedURLException e) {
					imageView.setImageResource(R.drawable.default_image);
				}
				title.setText(good.getName());
				desc.setText(good.getMarque());
				price.setText(good.getPrice());
				count.setText("X" + good.getBuycount());

				// Rows with returntype "0" get action links, but only when the order's tradetype
				// is "3". Returntype 1, 2 or 3 shows a status text instead, and any other non-"0"
				// value leaves that text unset.
				if ("0".equals(good.getReturntype())) {// 0--无退货处理
					if ("3".equals(infor.getTradetype())) {// 3--已完成

						layoutActions.setVisibility(View.VISIBLE);
						layoutStatus.setVisibility(View.GONE);
						tuihuo.setVisibility(View.VISIBLE);
						// The item is stored under R.id.bus_btn, and the same id is the request
						// code, so onActivityResult can tell a return result from a review result.
						tuihuo.setTag(R.id.bus_btn, goods.get(i));
						tuihuo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderGoodListInfor infor = (OrderGoodListInfor) v
										.getTag(R.id.bus_btn);
								Intent it = new Intent(mContext,
										CancelOrderActivity.class);
								it.putExtra("infor", infor);
								startActivityForResult(it, R.id.bus_btn);
							}
						});
					}else{
						tuihuo.setVisibility(View.GONE);
					}
					
					// When the item is not yet reviewed, the review link uses R.id.button both as
					// its tag key and as its request code. Otherwise the review grade is shown,
					// and any replytype other than 1 or 2 is shown as the lowest grade.
					if ("3".equals(infor.getTradetype())) {// 3--已完成
						if ("0".equals(goods.get(i).getReplyflag())) {// 0--未评价
							layoutActions.setVisibility(View.VISIBLE);
							layoutStatus.setVisibility(View.GONE);
							pingjia.setVisibility(View.VISIBLE);
							pingjia.setTag(R.id.button, goods.get(i));
							pingjia.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									OrderGoodListInfor infor = (OrderGoodListInfor) v
											.getTag(R.id.button);
									Intent it = new Intent(mContext,
											PingJiaAddActivity.class);
									it.putExtra("keytype", "2");// 2--订单评价
									it.putExtra("keyid", infor.getId());
									startActivityForResult(it, R.id.button);
								}
							});
						} else {// 1--已评价
							layoutActions.setVisibility(View.GONE);
							layoutStatus.setVisibility(View.VISIBLE);
							if ("1".equals(goods.get(i).getReplytype())) {
								text_status.setText("好评");
							} else if ("2".equals(goods.get(i).getReplytype())) {
								text_status.setText("中评");
							} else {
								text_status.setText("差评");
							}
						}
					} else {
						// When the order is not finished, the actions layout stays visible, but
						// both the return and the review links are hidden.
						layoutActions.setVisibility(View.VISIBLE);
						layoutStatus.setVisibility(View.GONE);
						pingjia.setVisibility(View.GONE);
					}
				} else {
					layoutActions.setVisibility(View.GONE);
					layoutStatus.setVisibility(View.VISIBLE);
					if ("1".equals(good.getReturntype())) {
						text_status.setText("处理中");
					} else if ("2".equals(good.getReturntype())) {
						text_status.setText("退款成功");
					} else if ("3".equals(good.getReturntype())) {
						text_status.setText("退款失败");
					}
					
				}
				

				layout_good.addView(view);
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. Either request code reloads the order, which rebuilds every
		// row with its new state.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case R.id.button:
				getDetail();
				break;
			case R.id.bus_btn:
				getDetail();
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/**弹框**/
	private void showdialog(int type){
		// The dialog is built once, and only its text and listener change per call.
		if(dialog == null){
			dialog = new HemaButtonDialog(mContext);
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setRightButtonTextColor(mContext.getResources().getColor(R.color.title));
		}
		// 对话框会复用，每次按当前操作更新提示与回调
		if(type == 0){
			dialog.setText("确定要取消当前订单？");
		}else if(type == 1){
			dialog.setText("确定要删除当前订单？");
		}else if(type == 2){
			dialog.setText("确定要确认当前订单？");
		}
		// A new listener replaces the previous one, so the right button always acts on the latest
		// type.
		dialog.setButtonListener(new ButtonListener(type));
		dialog.show();
	}
	
	private class ButtonListener implements HemaButtonDialog.OnButtonListener{
		int type;//0--取消 1--删除 2--确定
		
		public ButtonListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onLeftButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
		}

		@Override
		public void onRightButtonClick(HemaButtonDialog dialog) {
			dialog.cancel();
			// Confirm (type 2) sends operation "2". Cancel (0) and delete (1) both send operation
			// "1" for the same order id.
			if(type == 2){
				 //订单操作，设置确认收货成功
				getNetWorker().orderSaveoperate(user.getToken(), "2", infor.getId());
			}else{
				getNetWorker().orderSaveoperate(user.getToken(), "1", infor.getId());
			}
		}
		
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Only a failed ORDER_GET shows a message. A failed save-operate shows nothing here.
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case ORDER_GET:
			showTextDialog("获取数据失败");
			break;

		default:
			break;
		}	
	}

	@Override
	protected void findView() {
		// Several ids such as textview_0 and linearlayout also appear in listitem_ordergood. These
		// lookups run on the activity layout, so they do not clash with the per-row lookups in
		// init.
		title = (TextView) findViewById(R.id.title_text);
		
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		
		layout_addresscontent = (RelativeLayout) findViewById(R.id.layout_1);
		text_receviename = (TextView) findViewById(R.id.textview_15);//收货人
		text_recevietelphone = (TextView) findViewById(R.id.textview_16);//手机号码
		text_recevieaddress = (TextView) findViewById(R.id.textview_17);//详细地址
		image_gonext = (ImageView) findViewById(R.id.imageview_5);
		layout_noaddress = (LinearLayout) findViewById(R.id.layout_0);
		text_serviceaddress = (TextView) findViewById(R.id.textview_0);
		text_servicetime = (TextView) findViewById(R.id.textview_1);
		text_shopname = (TextView) findViewById(R.id.textview_2);
		layout_good = (LinearLayout) findViewById(R.id.linearlayout);
		text_orderno = (TextView) findViewById(R.id.textview_3);
		text_ordertime = (TextView) findViewById(R.id.textview_4);
		text_paytype = (TextView) findViewById(R.id.textview_5);
		text_totalmoney= (TextView) findViewById(R.id.textview_6);
		layout_bottom= (LinearLayout) findViewById(R.id.layout);
		text_cancel= (TextView) findViewById(R.id.cancel);
		text_ok= (TextView) findViewById(R.id.ok);
	}

	@Override
	protected void getExras() {
		// Either extra may be null. A null tpltype falls to the ordinary-order rules in init.
		id = mIntent.getStringExtra("id");
		tpltype = mIntent.getStringExtra("tpltype");//tpltype 9--商城订单，11--店内商家订单
	}

	@Override
	protected void setListener() {
		title.setText("订单详情");
		// The right title button is made invisible but still takes up its space. Only the left
		// button has a handler, and it closes the screen.
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
