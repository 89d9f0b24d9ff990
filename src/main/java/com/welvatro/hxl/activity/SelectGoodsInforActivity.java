/*
 * Shows one goods item taken from the first cart passed in the intent, fetches its spec list, and
 * lets the user pick a spec and a quantity before adding it to the cart or going on to order
 * submission. getExras fills carts, type and tpltype, and onCreate then takes the first item and
 * requests the specs. The network callbacks open and close a progress dialog around each request.
 * Only a successful spec reply calls init to fill the views, and the submit handler branches on
 * type.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.MarqueAdapter;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.MarqueListInfor;
import com.welvatro.hxl.module.User;
import com.welvatro.hxl.view.CityGridView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 选择商品详情
 */
public class SelectGoodsInforActivity extends BaseActivity{

	private TextView title, left, text_goodname, text_price, text_inforname,
			text_goodcount, text_remaincount, text_submit;
	private Button right;
	private ImageView image_minus, imageView, image_plus;
	private CityGridView gridView;
	private MarqueAdapter adapter;
	
	private User user;
	
	private CartGoodInfor good;
	/**
	 * Replaced in getExras by the list from the intent; in the buy branch it is cleared and
	 * rebuilt to hold a single cart.
	 */
	private ArrayList<CartListInfor> carts = new ArrayList<CartListInfor>();
	/**
	 * "0" means add to cart and "1" means buy now; it sets the title text and the branch taken on
	 * submit.
	 */
	private String type;
	private String tpltype;
	private ArrayList<MarqueListInfor> marqueList = new ArrayList<MarqueListInfor>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectgoodinfor);
		super.onCreate(savedInstanceState);
		// Needs carts to hold at least one cart with at least one item, so getExras must have
		// filled it before this line.
		good = carts.get(0).getCartItems().get(0);
		user = hm_HxlApplication.getInstance().getUser_2();
		// The screen stays unfilled until this request succeeds, because only the MARQUE_LIST
		// success branch calls init.
		getMarqueList();
	}
	
	/**
	 * 获取商品规格列表
	 */
	private void getMarqueList(){
		getNetWorker().marqueList(good.getKeyid());
	}
	
	private void init(){
		try {
			URL url = new URL(good.getImgurl());
			imageWorker.loadImage(new XtomImageTask(imageView, url, mContext));
		} catch (MalformedURLException e) {
			// A malformed image address falls back to the default image instead of aborting the
			// fill.
			imageView.setImageResource(R.drawable.default_image);
		}
		text_goodname.setText(good.getName());
		text_price.setText(isNull(good.getPrice())?"0":good.getPrice());
		// Goods without specs hide the spec label and grid and create no adapter, and submit then
		// sends an empty spec id.
		if(marqueList == null || marqueList.size() == 0){
			text_inforname.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}else{
			text_inforname.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			adapter = new MarqueAdapter(mContext, marqueList);
			gridView.setAdapter(adapter);
		}
		// The quantity always starts at 1, and the plus and minus handlers parse this text back
		// each time.
		text_goodcount.setText("1");
		text_remaincount.setText("库存" + (isNull(good.getRemaincount())?"0":good.getRemaincount()));
	}
	
	/**
	 * 修改背景色
	 */
	public void changeBackGround(){
		// Toggling the adapter's current entry and clearing every other one leaves at most one
		// spec checked. For example, tapping the checked spec again unchecks it, while tapping
		// another spec checks it and unchecks the rest.
		for(MarqueListInfor infor : marqueList){
			if(infor == adapter.marqueInfor){
				if(infor.isChecked()){
					infor.setChecked(false);
				}else{
					infor.setChecked(true);
				}
			}else{
				infor.setChecked(false);
			}
		}
		adapter.setInfors(marqueList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CART_ADD:
			showProgressDialog("正在添加...");
			break;

		case MARQUE_LIST:
			showProgressDialog("正在获取...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CART_ADD:
			cancelProgressDialog();
			break;

		case MARQUE_LIST:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CART_ADD:
			showTextDialog(baseResult.getMsg());
			// The delay lets the server message stay visible for one second before the screen
			// closes.
			title.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 1000);
			break;

		case MARQUE_LIST:
			HemaPageArrayResult<MarqueListInfor> mResult = (HemaPageArrayResult<MarqueListInfor>) baseResult;
			// The previous list is replaced, not appended to, before init rebuilds the adapter
			// from it.
			marqueList = mResult.getObjects();
			init();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,	int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case CART_ADD:
			showTextDialog("添加购物车失败");
			break;

		case MARQUE_LIST:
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
		imageView = (ImageView) findViewById(R.id.imageview);
		text_goodname = (TextView) findViewById(R.id.textview);
		text_price = (TextView) findViewById(R.id.textview_0);
		text_inforname = (TextView) findViewById(R.id.textview_1);
		gridView = (CityGridView) findViewById(R.id.gridview);
		image_minus = (ImageView) findViewById(R.id.imageview_0);
		text_goodcount = (TextView) findViewById(R.id.textview_2);
		image_plus = (ImageView) findViewById(R.id.imageview_1);
		text_remaincount = (TextView) findViewById(R.id.textview_3);
		text_submit = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void getExras() {
		carts = (ArrayList<CartListInfor>) mIntent.getSerializableExtra("infors");
		type = mIntent.getStringExtra("type");
		tpltype = mIntent.getStringExtra("tpltype");
	}

	@Override
	protected void setListener() {
		// Any value other than "0" or "1" leaves the title text unchanged.
		if("0".equals(type)){//加入购物车
			title.setText("加入购物车");
		}else if("1".equals(type)){//直接购买
			title.setText("直接购买");
		}
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		image_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String count = text_goodcount.getText().toString();
				int c = Integer.parseInt(count);
				// For example, 3 becomes 2, but at 1 a toast is shown and the count stays at 1.
				if(c == 1){
					XtomToastUtil.showShortToast(mContext, "抱歉，商品的数量至少为1");
				}else{
					c--;
					text_goodcount.setText(String.valueOf(c));
				}
			}
		});
		image_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String count = text_goodcount.getText().toString();
				int c = Integer.parseInt(count);
				// A missing stock value counts as 0. Then c=1 is already >= 0, so plus only shows
				// the toast; with stock "5", the count stops at 5.
				String remain = isNull(good.getRemaincount())?"0":good.getRemaincount();
				int r = Integer.parseInt(remain);
				if(c >= r){
					XtomToastUtil.showShortToast(mContext, "抱歉，商品的数量不能超过库存量");
				}else{
					c++;
					text_goodcount.setText(String.valueOf(c));
				}
			}
		});
		text_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String count = text_goodcount.getText().toString();
				if("0".equals(type)){
					// The count is sent as text, together with the id of the adapter's current
					// spec, or none for goods without specs.
					getNetWorker().cartAdd(user.getToken(), good.getKeyid(), count,
							adapter == null ? "" : adapter.marqueInfor.getId());
				}else{
					ArrayList<CartGoodInfor> goods = new ArrayList<CartGoodInfor>();
					goods.add(good);
					// The chosen quantity is written onto the goods object itself, which is the
					// one item sent onward.
					good.setBuycount(Integer.parseInt(count));
					CartListInfor c = carts.get(0);
					// The new cart copies the merchant and delivery-fee fields of the first cart
					// but holds only this goods item, so the order screen sees exactly one
					// product.
					CartListInfor infor = new CartListInfor(c.getMerchant_id(), c.getMerchant_name(),
							c.getMerchant_address(), c.getSendfee(), c.getSendfee_free(),
							goods);
					carts.clear();
					carts.add(infor);
					Intent it = new Intent(mContext, SubmitOtherOrderActivity.class);
					it.putExtra("infors", carts);
					it.putExtra("tpltype", tpltype);
					startActivity(it);
					// Closing here means that going back from the order screen skips this
					// selection screen.
					finish();
				}
			}
		});
	}
}
