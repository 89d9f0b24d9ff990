/*
 * Shows one product's detail page and drives its loading chain: the detail request runs first, and
 * on success the product is saved to the visit-history database. The first page of replies is then
 * fetched, and the first page of related goods after that, and only then are the list and bottom
 * bar revealed. All three results are held in fields and pushed into one shared GoodsDetailAdapter
 * by freshData. A floating three-tab bar sets type, which decides whether load-more pages replies
 * or related goods. The bottom buttons lead to a reservation popup that opens SubmitOrderActivity,
 * or build a one-item cart for SelectGoodsInforActivity.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaArrayResult;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hm_FrameWork.view.RefreshLoadmoreLayout;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.ToLogin;
import com.welvatro.hxl.adapter.GoodsDetailAdapter;
import com.welvatro.hxl.db.VisitGoodDBHelper;
import com.welvatro.hxl.hm_HxlApplication;
import com.welvatro.hxl.module.CartGoodInfor;
import com.welvatro.hxl.module.CartListInfor;
import com.welvatro.hxl.module.GoodsInfor;
import com.welvatro.hxl.module.GoodsListInfor;
import com.welvatro.hxl.module.Reply;
import com.welvatro.hxl.module.User;

import java.util.ArrayList;

import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GoodsDetailInforActivity extends BaseActivity {
	private TextView left;
	private TextView title;
	private ImageButton right;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private LinearLayout layout_bottom;
	private XtomListView mListView;
	private TextView text_schedule;
	// 有实体商品
	private LinearLayout layout_entity;
	private TextView text_join, text_buy;

	private View rootView;
	private String id, tpltype, tplid;

	// 动态数据
	private String token = "0";
	private User user;
	private GoodsInfor infor;
	private ArrayList<Reply> replys = new ArrayList<Reply>();
	private ArrayList<GoodsListInfor> goods = new ArrayList<GoodsListInfor>();
	private GoodsDetailAdapter adapter;
	/**
	 * Reply page, separate from page1 (related-goods page) so each tab pages on its own; a
	 * pull-to-refresh resets both to 0.
	 */
	private int page = 0;
	private int page1 = 0;

	private PopupWindow mWindow_name;
	private ViewGroup mViewGroup_name;
	private LinearLayout layout_middle;
	private TextView leftContent, middleContent, rightContent;
	/**
	 * Also chooses which tab the floating bar highlights and which list onStartLoadmore pages.
	 */
	public int type = 0;// 0,商品详情,1,评论,2,相关商品

	// 数据库
	private VisitGoodDBHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gooddetail);
		super.onCreate(savedInstanceState);
		user = hm_HxlApplication.getInstance().getUser_2();
		helper = VisitGoodDBHelper.get(mContext);
		if (user != null)
			token = user.getToken();
		getGoodsDetail();
	}

	/**
	 * 获取商品详情
	 */
	private void getGoodsDetail() {
		// Starts the chain; id comes from the intent extras read in getExras.
		getNetWorker().goodsGet(token, id);

	}

	/**
	 * 获取评价列表
	 */
	private void getReplyList() {
		getNetWorker().replyList("1", id, page);

	}

	/**
	 * 获取相关商品列表
	 */
	private void getGoodsList() {
		String lng = XtomSharedPreferencesUtil.get(mContext, "lng");
		String lat = XtomSharedPreferencesUtil.get(mContext, "lat");
		String city = getCityName();
		String district = getDistrictName();
		// A district that differs from the city is prefixed with it, e.g. city "A" and district
		// "B" are sent as "AB"; when both are equal only the city is sent.
		if (!district.equals(city))
			district = city + district;
		getNetWorker().goodsList(token, "8", id, "", tpltype, tplid, "1", "0",
				district, "0", lng, lat, page1);

	}

	/**
	 * 关注或取消关注
	 */
	public void operate(String keytype) {
		// Ignored until the detail has loaded, since the request needs the product id. keytype "0"
		// follows the product and anything else unfollows it.
		if (infor == null)
			return;
		if (user == null) {
			ToLogin.showLogin(mContext);
		} else {
			if ("0".equals(keytype)) {
				getNetWorker().shipAdd(user.getToken(), "2", infor.getId());
			} else {
				getNetWorker().shipRemove(user.getToken(), "2", infor.getId());
			}
		}
	}

	/**
	 * 按type设置标签样式
	 */
	public void setBackGround(int type) {
		// The selected tab gets the "_s" drawable with white text and the other two get "_n" with
		// the title colour. Any type other than 0 or 1 highlights the right tab. The closing
		// notifyDataSetChanged needs an adapter already built by freshData.
		if (type == 0) {
			leftContent.setBackgroundResource(R.drawable.bg_image_left_s);
			leftContent.setTextColor(mContext.getResources().getColor(
					R.color.white));
			middleContent.setBackgroundResource(R.drawable.bg_image_middle_n);
			middleContent.setTextColor(mContext.getResources().getColor(
					R.color.title));
			rightContent.setBackgroundResource(R.drawable.bg_image_right_n);
			rightContent.setTextColor(mContext.getResources().getColor(R.color.title));
		} else if (type == 1) {
			leftContent.setBackgroundResource(R.drawable.bg_image_left_n);
			leftContent.setTextColor(mContext.getResources().getColor(
					R.color.title));
			middleContent.setBackgroundResource(R.drawable.bg_image_middle_s);
			middleContent.setTextColor(mContext.getResources().getColor(
					R.color.white));
			rightContent.setBackgroundResource(R.drawable.bg_image_right_n);
			rightContent.setTextColor(mContext.getResources().getColor(
					R.color.title));
		} else {
			leftContent.setBackgroundResource(R.drawable.bg_image_left_n);
			leftContent.setTextColor(mContext.getResources().getColor(
					R.color.title));
			middleContent.setBackgroundResource(R.drawable.bg_image_middle_n);
			middleContent.setTextColor(mContext.getResources().getColor(
					R.color.title));
			rightContent.setBackgroundResource(R.drawable.bg_image_right_s);
			rightContent.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// A blocking progress dialog is shown only for follow and unfollow requests;
		// callAfterDataBack closes it.
		switch (information) {
		case SHIP_ADD:
			showProgressDialog("请稍后...");
			break;
		case SHIP_REMOVE:
			showProgressDialog("请稍后...");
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
		case GOODS_LIST:
			// The content and bottom bar stay hidden behind the progress bar until the
			// related-goods request, the last step of the chain, comes back.
			layout.setVisibility(View.VISIBLE);
			layout_bottom.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			break;
		case SHIP_ADD:
			cancelProgressDialog();
			break;
		case SHIP_REMOVE:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_LIST: {
			// Read from the request's own params, so a late response is judged by the page it
			// asked for rather than the current field; this local shadows the field page1.
			String page1 = netTask.getParams().get("page");
			HemaPageArrayResult<GoodsListInfor> gResult = (HemaPageArrayResult<GoodsListInfor>) baseResult;
			ArrayList<GoodsListInfor> result = gResult.getObjects();
			if ("0".equals(page1)) {
				layout.refreshSuccess();
				goods.clear();
				goods.addAll(result);
				hm_HxlApplication application = hm_HxlApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A first page shorter than the server page size means nothing more to load: with
				// a page size of 10, 7 results turn load-more off and 10 leave it on.
				if (result.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (result.size() > 0) {
					goods.addAll(result);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// On the very first load this creates the adapter, so replies and goods become visible
			// together.
			freshData();
			break;
		}
		case GOODS_GET:
			HemaArrayResult<GoodsInfor> hResult = (HemaArrayResult<GoodsInfor>) baseResult;
			// An empty detail result cannot fill the page, so an error dialog is shown and the
			// activity closes 1000 ms later; the return skips the rest of the chain.
			if (hResult.getObjects() == null
					|| hResult.getObjects().size() == 0) {
				showTextDialog("抱歉，服务器出现问题");
				title.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 1000);
				return;
			} else {
				infor = hResult.getObjects().get(0);
				// Records the visit before the screen is filled; each successful detail load,
				// including each refresh, inserts again.
				helper.insert(infor);
				setdata();
				// Uses the current page, which is 0 both on first open and after a refresh.
				getReplyList();
			}
			break;
		case REPLY_LIST: {
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<Reply> pResult = (HemaPageArrayResult<Reply>) baseResult;
			ArrayList<Reply> pays = pResult.getObjects();
			// Same page-size rule as the goods list: a short first page disables load-more and an
			// empty later page ends paging.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				replys.clear();
				replys.addAll(pays);
				hm_HxlApplication application = hm_HxlApplication.getInstance();
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				if (pays.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (pays.size() > 0) {
					replys.addAll(pays);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			// Related goods are requested after the first reply page, so a refresh reloads all
			// three parts in order.
			if ("0".equals(page))
				getGoodsList();
			else
				freshData();
			break;
		}
		case SHIP_ADD:
			// Loveflag "1" marks the product as followed and "0" as not; the adapter gets the
			// updated object and redraws.
			infor.setLoveflag("1");
			adapter.setInfor(infor);
			adapter.notifyDataSetChanged();
			break;
		case SHIP_REMOVE:
			infor.setLoveflag("0");
			adapter.setInfor(infor);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	/**
	 * 设置按钮
	 */
	private void setdata() {
		// Entityflag "0" shows only the reservation button, and any other value shows the
		// add-to-cart and buy pair instead.
		if ("0".equals(infor.getEntityflag())) {
			text_schedule.setVisibility(View.VISIBLE);
			layout_entity.setVisibility(View.GONE);
		} else {
			text_schedule.setVisibility(View.GONE);
			layout_entity.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新数据
	 */
	private void freshData() {
		// The adapter holds the same reply and goods lists that the callbacks fill, so later calls
		// only hand over the current references and detail and redraw.
		if (adapter == null) {
			adapter = new GoodsDetailAdapter(mContext, infor, replys, mListView,
					rootView, goods, tpltype, tplid);
			adapter.setEmptyString("抱歉，获取数据失败");
			mListView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉，获取数据失败");
			adapter.setInfor(infor);
			adapter.setReplys(replys);
			adapter.setGoods(goods);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case GOODS_GET:
			// A failed detail load still requests replies so the chain reaches the goods list and
			// the page is revealed, with infor left as it was.
			getReplyList();
			break;
		case REPLY_LIST:
			String page = netTask.getParams().get("page");
			if ("0".equals(page)) {
				// A failed first page still redraws and goes on to the related goods, so the
				// progress bar is cleared.
				layout.refreshFailed();
				freshData();
				getGoodsList();
			} else {
				layout.loadmoreFailed();
				// Undoes the increment from onStartLoadmore so the next load-more asks again: if
				// page 2 fails, page returns to 1 and the next attempt requests 2.
				this.page--;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		rootView = findViewById(R.id.father);
		left = (TextView) findViewById(R.id.title_btn_left);
		title = (TextView) findViewById(R.id.title_text);
		right = (ImageButton) findViewById(R.id.title_btn_right);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout_bottom = (LinearLayout) findViewById(R.id.linearlayout);
		text_schedule = (TextView) findViewById(R.id.textview);
		layout_entity = (LinearLayout) findViewById(R.id.layout);
		text_join = (TextView) findViewById(R.id.textview_0);
		text_buy = (TextView) findViewById(R.id.textview_1);
		// 中间
		layout_middle = (LinearLayout) findViewById(R.id.layout_0);
		// The tab views are looked up inside layout_middle because their ids also appear elsewhere
		// in the layout (text_join uses textview_0 too); an activity-wide lookup could return the
		// wrong view.
		leftContent = (TextView) layout_middle.findViewById(R.id.textview_0);
		middleContent = (TextView) layout_middle.findViewById(R.id.textview_1);
		rightContent = (TextView) layout_middle.findViewById(R.id.textview_2);
	}

	@Override
	protected void getExras() {
		// id is sent by the detail, reply and related-goods requests, and tpltype and tplid by the
		// related-goods request and the reservation order.
		id = mIntent.getStringExtra("id");
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
	}

	@Override
	protected void setListener() {
		title.setText("商品详情");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				XtomToastUtil.showShortToast(mContext, "您点击了分享按钮");
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout arg0) {
				// Resetting both pages makes the chain reload page 0 of replies and goods after
				// the detail returns.
				page = 0;
				page1 = 0;
				getGoodsDetail();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout arg0) {
				// Load-more on the detail tab (type 0) sends no request.
				if (type == 1)// 评论列表
				{
					page = page + 1;
					getReplyList();
				} else if (type == 2)// 相关商品
				{
					page1 = page1 + 1;
					getGoodsList();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The tab bar floats once the first row has scrolled off and hides again at the
				// top. The visibility check keeps it from restyling on every scroll event, only
				// when it reappears.
				if (firstVisibleItem >= 1) {
					if (layout_middle.getVisibility() == View.GONE) {
						layout_middle.setVisibility(View.VISIBLE);
						setBackGround(type);

					}
				} else {
					if (layout_middle.getVisibility() == View.VISIBLE) {
						layout_middle.setVisibility(View.GONE);
					}
				}
			}
		});
		leftContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tab clicks only change type and redraw; they fetch nothing new.
				type = 0;
				freshData();
			}
		});
		middleContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 1;
				freshData();
			}
		});
		rightContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = 2;
				freshData();
			}
		});
		text_schedule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user == null) {
					ToLogin.showLogin(mContext);

				} else
					showNamePop();
			}
		});
		text_join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (user == null) {
					ToLogin.showLogin(mContext);

				} else {
					if (infor == null)
						return;
					// A null or empty remaining count counts as 0 and blocks the action; any other
					// value is parsed as an integer.
					int c = Integer.parseInt(isNull(infor.getRemaincount()) ? "0"
							: infor.getRemaincount());
					if (c > 0) {
						// dealData must run before cart is put in the intent, since it rebuilds
						// the list for this product; type "0" marks add-to-cart and "1" below
						// marks buy-now.
						dealData();
						Intent it = new Intent(mContext,
								SelectGoodsInforActivity.class);
						it.putExtra("infors", cart);
						it.putExtra("type", "0");
						it.putExtra("tpltype", infor.getTpltype());
						startActivity(it);
					} else {
						XtomToastUtil.showShortToast(mContext, "抱歉，商品库存量为0，无法加入购物车");
					}
				}
			}
		});
		text_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (user == null) {
					ToLogin.showLogin(mContext);

				} else {
					if (infor == null)
						return;
					int c = Integer.parseInt(isNull(infor.getRemaincount()) ? "0"
							: infor.getRemaincount());
					if (c > 0) {
						dealData();
						Intent it = new Intent(mContext,
								SelectGoodsInforActivity.class);
						it.putExtra("infors", cart);
						it.putExtra("type", "1");
						it.putExtra("tpltype", infor.getTpltype());
						startActivity(it);
					} else {
						XtomToastUtil.showShortToast(mContext, "抱歉，商品库存量为0，无法购买");
					}
				}
			}
		});
	}

	private void showNamePop() {
		// Closing any earlier popup keeps only one reservation window on screen.
		if (mWindow_name != null) {
			mWindow_name.dismiss();
		}
		mWindow_name = new PopupWindow(mContext);
		mWindow_name.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow_name.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		// A background drawable is set so that the focusable full-screen popup can be closed by an
		// outside touch or the back key.
		mWindow_name.setBackgroundDrawable(new BitmapDrawable());
		mWindow_name.setFocusable(true);
		mWindow_name.setAnimationStyle(R.style.PopupAnimation);
		mViewGroup_name = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.pop_name, null);
		// Must run before setData_name, which sets text and listeners on the views bound here.
		findview_name();
		mWindow_name.setContentView(mViewGroup_name);
		mWindow_name.showAtLocation(mViewGroup_name, Gravity.CENTER, 0, 0);
		setData_name();
	}

	/**
	 * Bound anew each time the popup is built, so they always point at the current popup's views.
	 */
	private TextView kind;
	private EditText edit_name, edit_telephone, edit_desc;
	private TextView text_cancel, text_ok;

	private void findview_name() {
		kind = (TextView) mViewGroup_name.findViewById(R.id.textview);
		edit_name = (EditText) mViewGroup_name.findViewById(R.id.edittext_0);
		edit_telephone = (EditText) mViewGroup_name
				.findViewById(R.id.edittext_1);
		edit_desc = (EditText) mViewGroup_name.findViewById(R.id.edittext_2);
		text_cancel = (TextView) mViewGroup_name.findViewById(R.id.textview_0);
		text_ok = (TextView) mViewGroup_name.findViewById(R.id.textview_1);
	}

	private void setData_name() {
		kind.setText("预定");
		text_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mWindow_name.dismiss();
			}
		});
		text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String name = edit_name.getText().toString();
				String telephone = edit_telephone.getText().toString();
				String desc = edit_desc.getText().toString();
				// Checks run in a fixed order and only the first failure is shown: name, phone,
				// description, then phone format.
				if (isNull(name))
					XtomToastUtil.showShortToast(mContext, "请填写姓名");
				else if (isNull(telephone))
					XtomToastUtil.showShortToast(mContext, "请填写手机号");
				else if (isNull(desc))
					XtomToastUtil.showShortToast(mContext, "请填写描述");
				else if (telephone
						.matches("^[1][3-8]\\d{9}$") == false) {
					XtomToastUtil.showShortToast(mContext, "请填写正确的手机号码");
				} else {
					mWindow_name.dismiss();
					Intent it = new Intent(mContext, SubmitOrderActivity.class);
					// The whole loaded product goes to the order screen along with the contact
					// fields and the template values from the intent.
					it.putExtra("good", infor);
					it.putExtra("name", name);
					it.putExtra("telephone", telephone);
					it.putExtra("desc", desc);
					it.putExtra("tpltype", tpltype);
					it.putExtra("tplid", tplid);
					startActivity(it);
				}
			}
		});
	}

	/**
	 * Holds one shop entry with one product; dealData rebuilds it before each add-to-cart or buy.
	 */
	private ArrayList<CartListInfor> cart = new ArrayList<CartListInfor>();

	private void dealData() {
		// Always a quantity of 1, built from the loaded product and the user's id.
		CartGoodInfor good = new CartGoodInfor(user.getId(), infor.getId(),
				infor.getName(), infor.getPrice(), 1, infor.getContent(),
				infor.getImgurl(), infor.getBuycount(), infor.getRegdate(),
				infor.getRemaincount());
		ArrayList<CartGoodInfor> goods = new ArrayList<CartGoodInfor>();
		goods.add(good);
		// Clearing first keeps repeated taps from piling up duplicate shop entries.
		cart.clear();
		CartListInfor c = new CartListInfor(infor.getShop_id(),
				infor.getShop_name(), infor.getAddress(), infor.getTransmoney(),
				infor.getMintransmoney(), goods);
		cart.add(c);
	}

}
