/*
 * Reuses the notice list for property notices. It changes the layout and the request, which sends
 * no type, and adds a fee-records button in the title bar and a pay button.
 */
package com.welvatro.hxl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welvatro.hxl.R;

/**
 * 物业：物业通知列表，缴物业费，查看缴费记录
 */
public class TypePropertyActivity extends TypeNeighborhoodActivity {
	/** 缴费类型：物业费 */
	private static final String PROPERTY_FEE = "1";
	private TextView text_pay;

	@Override
	protected int getLayout() {
		return R.layout.activity_typeproperty;
	}

	@Override
	protected void getNoticeList() {
		getNetWorker().propertyNoticeList(user.getToken(), page);
	}

	@Override
	protected void findView() {
		super.findView();
		text_pay = (TextView) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		// The parent hides the right button, so the parent must run first and the button is shown
		// again afterwards.
		super.setListener();
		right.setVisibility(View.VISIBLE);
		right.setText("缴费记录");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PropertyMoneyListActivity.class);
				// Both screens get the same fee type "1", so the records and the payment refer to
				// property fees.
				it.putExtra("keytype", PROPERTY_FEE);
				startActivity(it);
			}
		});
		// keyid "0" asks for the fee of this kind still to be paid
		text_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, ChargePropertyMoneyActivity.class);
				it.putExtra("type", PROPERTY_FEE);
				it.putExtra("keyid", "0");
				startActivity(it);
			}
		});
	}
}
