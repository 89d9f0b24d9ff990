/*
 * Adapts HemaButtonDialog's listener so that callers receive this ButtonDialog. setButtonListener
 * wraps the given listener and forwards each click with ButtonDialog.this, ignoring the base
 * dialog argument. The listener must not be null, because the wrapper calls it without a check.
 */
package com.welvatro.hxl.view;

import android.content.Context;

import com.welvatro.hm_FrameWork.dialog.HemaButtonDialog;

/**
 * 两个按钮的提示框：即HemaButtonDialog，监听器收到的是ButtonDialog。
 */
public class ButtonDialog extends HemaButtonDialog {

	public ButtonDialog(Context context) {
		super(context);
	}

	public void setButtonListener(final OnButtonListener listener) {
		super.setButtonListener(new HemaButtonDialog.OnButtonListener() {

			@Override
			public void onLeftButtonClick(HemaButtonDialog dialog) {
				listener.onLeftButtonClick(ButtonDialog.this);
			}

			@Override
			public void onRightButtonClick(HemaButtonDialog dialog) {
				listener.onRightButtonClick(ButtonDialog.this);
			}
		});
	}

	public interface OnButtonListener {
		void onLeftButtonClick(ButtonDialog dialog);

		void onRightButtonClick(ButtonDialog dialog);
	}
}
