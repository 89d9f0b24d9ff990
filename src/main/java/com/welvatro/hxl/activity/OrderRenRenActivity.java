/*
 * Shows two switchable panels, each with a three-page ViewPager and a row of three tab labels that
 * have an indicator image under each. The title texts text_delivery and text_fahuo swap which
 * panel is visible. The delivery pager gets its adapter in onCreate. The fahuo pager gets its
 * adapter the first time its title is tapped. Swiping a pager and tapping a label both end in
 * setBackGround, which highlights the label at the page's index and shows that label's indicator
 * image. This relies on the label lists, the image lists and the pager pages sharing indexes 0 to
 * 2.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.OrderViewPagerAdapter;
import com.welvatro.hxl.adapter.OrderViewPagerAdapter.Params;

import java.util.ArrayList;

public class OrderRenRenActivity extends BaseActivity {

	private TextView left;
	private Button right;

	private TextView text_delivery;
	private TextView text_fahuo;

	private LinearLayout layout_delivery;
	private LinearLayout layout_fahuo;
	
	private TextView layout_0;
	private TextView layout_1;
	private TextView layout_2;
	private TextView layout_3;
	private TextView layout_4;
	private TextView layout_5;

	/**
	 * Filled by findView with layout_0 to layout_2 and image_0 to image_2, in page order;
	 * setBackGround indexes both lists with the same i, so they must stay the same length.
	 */
	private ArrayList<TextView> layouts_delivery = new ArrayList<TextView>();
	private ImageView image_0;
	private ImageView image_1;
	private ImageView image_2;
	private ArrayList<ImageView> images_delivery = new ArrayList<ImageView>();

	
	/**
	 * The fahuo counterparts: layout_3 to layout_5 and image_3 to image_5 at indexes 0 to 2.
	 */
	private ArrayList<TextView> layouts_fahuo = new ArrayList<TextView>();
	private ImageView image_3;
	private ImageView image_4;
	private ImageView image_5;
	private ArrayList<ImageView> images_fahuo = new ArrayList<ImageView>();

	private ViewPager pager_delivery;
	private ViewPager pager_fahuo;
	
	private OrderViewPagerAdapter adapter_delivery;
	private OrderViewPagerAdapter adapter_fahuo;

	/**
	 * Stays true until the fahuo title is first tapped, so the fahuo adapter is created only once.
	 */
	private boolean isFrist = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because findView uses findViewById, which needs
		// the content view; the lines after super use fields that only findView assigns.
		setContentView(R.layout.activity_orderrenren);
		super.onCreate(savedInstanceState);
		// Hiding the fahuo panel makes the delivery panel the first one shown.
		layout_fahuo.setVisibility(View.GONE);
		pager_delivery.setCurrentItem(0);
		// A limit of 100 is far above the three pages, so once built no page is destroyed when the
		// user swipes away.
		pager_delivery.setOffscreenPageLimit(100);
		adapter_delivery = new OrderViewPagerAdapter(mContext, getParams("2"));
		pager_delivery.setAdapter(adapter_delivery);
	}

	/**
	 * Returns one Params per page, in page order. The type "2" gets the first set; any other
	 * value, including null, gets the second set. For example, "2" yields Params("2","5") at index
	 * 0.
	 */
	private ArrayList<Params> getParams(String type) {
		if ("2".equals(type)) {
			ArrayList<Params> params = new ArrayList<OrderViewPagerAdapter.Params>();
			params.add(0, new Params("2", "5"));
			params.add(1, new Params("2", "3"));
			params.add(2, new Params("2", "4"));
			return params;
		} else {
			ArrayList<Params> params = new ArrayList<OrderViewPagerAdapter.Params>();
			params.add(0, new Params("1", "0"));
			params.add(1, new Params("1", "1"));
			params.add(2, new Params("1", "3"));
			return params;
		}
	}
	
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);

		text_delivery = (TextView) findViewById(R.id.title_text_0);
		text_fahuo = (TextView) findViewById(R.id.title_text_1);

		layout_delivery = (LinearLayout) findViewById(R.id.layout_9);
		layout_fahuo = (LinearLayout) findViewById(R.id.layout_8);

		layout_0 = (TextView) findViewById(R.id.layout_0);
		// Each add(index, ...) appends because the list is empty and the indexes come in order;
		// inserting index 1 before index 0 would throw IndexOutOfBoundsException.
		layouts_delivery.add(0, layout_0);
		
		layout_1 = (TextView) findViewById(R.id.layout_1);
		layouts_delivery.add(1, layout_1);
		
		layout_2 = (TextView) findViewById(R.id.layout_2);
		layouts_delivery.add(2, layout_2);
		
		layout_3 = (TextView) findViewById(R.id.layout_3);
		layouts_fahuo.add(0, layout_3);
		
		layout_4 = (TextView) findViewById(R.id.layout_4);
		layouts_fahuo.add(1, layout_4);
		
		layout_5 = (TextView) findViewById(R.id.layout_5);
		layouts_fahuo.add(2, layout_5);

		image_0 = (ImageView) findViewById(R.id.imageview_0);
		images_delivery.add(0, image_0);
		
		image_1 = (ImageView) findViewById(R.id.imageview_1);
		images_delivery.add(1, image_1);
		
		image_2 = (ImageView) findViewById(R.id.imageview_2);
		images_delivery.add(2, image_2);
		
		image_3 = (ImageView) findViewById(R.id.imageview_3);
		images_fahuo.add(0, image_3);
		
		image_4 = (ImageView) findViewById(R.id.imageview_4);
		images_fahuo.add(1, image_4);
		
		image_5 = (ImageView) findViewById(R.id.imageview_5);
		images_fahuo.add(2, image_5);

		pager_delivery = (ViewPager) findViewById(R.id.viewpager);
		pager_fahuo = (ViewPager) findViewById(R.id.viewpager1);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		// INVISIBLE hides the button but keeps its space in the title bar.
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Swaps the title styling and the panel visibility only; neither pager's page nor its
		// label highlight is reset.
		text_delivery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text_delivery
						.setBackgroundResource(R.drawable.bg_title_select);
				text_delivery.setTextColor(mContext.getResources().getColor(
						R.color.white));
				text_fahuo.setBackgroundColor(mContext.getResources().getColor(
						R.color.transparent));
				text_fahuo.setTextColor(mContext.getResources().getColor(
						R.color.black));
				layout_delivery.setVisibility(View.VISIBLE);
				layout_fahuo.setVisibility(View.GONE);
			}

		});

		text_fahuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				text_delivery.setBackgroundColor(mContext.getResources()
						.getColor(R.color.transparent));
				text_delivery.setTextColor(mContext.getResources().getColor(
						R.color.black));
				text_fahuo
						.setBackgroundResource(R.drawable.bg_title_select);
				text_fahuo.setTextColor(mContext.getResources().getColor(
						R.color.white));

				layout_delivery.setVisibility(View.GONE);
				layout_fahuo.setVisibility(View.VISIBLE);
				// Lazy setup of the fahuo pager on the first tap; later taps only switch panels
				// and keep the existing adapter and page.
				if(isFrist){
					isFrist = false;
					pager_fahuo.setCurrentItem(0);
					pager_fahuo.setOffscreenPageLimit(100);
					adapter_fahuo = new OrderViewPagerAdapter(mContext, getParams("1"));
					pager_fahuo.setAdapter(adapter_fahuo);
				}
			}
		});

		// Type 1 routes swipes on the delivery pager to the delivery labels, so the highlight
		// follows the visible page.
		pager_delivery.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setBackGround(1, arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Type 2 does the same for the fahuo pager and its labels.
		pager_fahuo.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				setBackGround(2, arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// All six labels share one handler that works out the pager and the page from the clicked
		// view's id.
		setListener(layout_0);
		setListener(layout_1);
		setListener(layout_2);
		setListener(layout_3);
		setListener(layout_4);
		setListener(layout_5);
	}
	
	/**
	 * Moves the matching pager to the tapped label's page and applies the highlight directly. If
	 * the page listener also fires, setBackGround runs twice with the same arguments and gives the
	 * same result.
	 */
	private void setListener(final View view){
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.layout_0:
					pager_delivery.setCurrentItem(0);
					setBackGround(1, 0);
					break;
				case R.id.layout_1:
					pager_delivery.setCurrentItem(1);
					setBackGround(1, 1);
					break;
				case R.id.layout_2:
					pager_delivery.setCurrentItem(2);
					setBackGround(1, 2);
					break;
				case R.id.layout_3:
					pager_fahuo.setCurrentItem(0);
					setBackGround(2, 0);
					break;
				case R.id.layout_4:
					pager_fahuo.setCurrentItem(1);
					setBackGround(2, 1);
					break;
				case R.id.layout_5:
					pager_fahuo.setCurrentItem(2);
					setBackGround(2, 2);
					break;
				// Only the six label views get this listener, so no other id reaches here; it does
				// nothing.
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Type 1 selects the delivery lists; any other value selects the fahuo lists. For example, (2,
	 * 1) colours layout_4 hong and shows image_4, while layout_3 and layout_5 turn word_black and
	 * their images go INVISIBLE. A position outside 0 to 2 leaves every label unhighlighted.
	 */
	private void setBackGround(int type,int position){
		if(type==1){
			for (int i = 0; i < layouts_delivery.size(); i++) {
				if(i==position){
					layouts_delivery.get(i).setTextColor(mContext.getResources().getColor(R.color.hong));
					images_delivery.get(i).setVisibility(View.VISIBLE);
				}else{
					layouts_delivery.get(i).setTextColor(mContext.getResources().getColor(R.color.word_black));
					images_delivery.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}else{
			for (int i = 0; i < layouts_fahuo.size(); i++) {
				if(i==position){
					layouts_fahuo.get(i).setTextColor(mContext.getResources().getColor(R.color.hong));
					images_fahuo.get(i).setVisibility(View.VISIBLE);
				}else{
					layouts_fahuo.get(i).setTextColor(mContext.getResources().getColor(R.color.word_black));
					images_fahuo.get(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
