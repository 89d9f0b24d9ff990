/*
 * Shows the coupon categories of the module named by the intent extras, as a horizontal strip
 * above a ViewPager that has one coupon page per category. TYPE_LIST fills types, builds one
 * CouponViewPagerAdapter.Params per category id, and selects the first category. operate keeps the
 * strip and the pager in step: swiping calls it from onPageSelected, and it moves the pager only
 * when the pager is on another page.
 */
package com.welvatro.hxl.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.BaseHttpInformation;
import com.welvatro.hxl.R;
import com.welvatro.hxl.adapter.CouponViewPagerAdapter;
import com.welvatro.hxl.adapter.MyRecyclerAdapter;
import com.welvatro.hxl.module.TypeInfor;

import java.util.ArrayList;

/**
 * 领取优惠券：模块（tpltype 18）的分类条，每个分类一页优惠券。
 */
public class CouponListActivity extends BaseActivity {
	private TextView title, left;
	private Button right;
	private RecyclerView recyclerView;
	private ViewPager viewPager;
	/**
	 * Read from the intent in getExras; tpltype and tplid choose which categories TYPE_LIST
	 * returns, and typeName becomes the title.
	 */
	private String typeName, tpltype, tplid;
	/**
	 * Each entry's checked flag marks the highlighted category, and operate leaves exactly one
	 * flag set.
	 */
	private ArrayList<TypeInfor> types = new ArrayList<TypeInfor>();
	private MyRecyclerAdapter typeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_couponlist);
		super.onCreate(savedInstanceState);
		getNetWorker().typeList(tpltype, tplid);
	}

	/** The type strip's pick: the type's page shows. */
	public void operate(int position) {
		// For example, with three types and position 1 the flags become false, true, false.
		for (int i = 0; i < types.size(); i++) {
			types.get(i).setChecked(i == position);
		}
		typeAdapter.notifyDataSetChanged();
		// When operate comes from onPageSelected the pager is already on that page, so this call
		// is skipped.
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			// Appends to types, and page i is built from the same list as strip item i, so the two
			// always refer to the same category.
			types.addAll(((HemaPageArrayResult<TypeInfor>) baseResult).getObjects());
			ArrayList<CouponViewPagerAdapter.Params> params = new ArrayList<CouponViewPagerAdapter.Params>();
			for (TypeInfor type : types) {
				params.add(new CouponViewPagerAdapter.Params(type.getId()));
			}
			typeAdapter = new MyRecyclerAdapter(this, types);
			recyclerView.setAdapter(typeAdapter);
			viewPager.setAdapter(new CouponViewPagerAdapter(mContext, params));
			// With no categories nothing is selected, and both views stay empty.
			if (types.size() > 0) {
				operate(0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case TYPE_LIST:
			showTextDialog("获取分类失败");
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.title_text);
		left = (TextView) findViewById(R.id.title_btn_left);
		right = (Button) findViewById(R.id.title_btn_right);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void getExras() {
		typeName = mIntent.getStringExtra("typeName");
		tpltype = mIntent.getStringExtra("tpltype");
		tplid = mIntent.getStringExtra("tplid");
	}

	@Override
	protected void setListener() {
		title.setText(typeName);
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				operate(position);
			}
		});
	}
}
