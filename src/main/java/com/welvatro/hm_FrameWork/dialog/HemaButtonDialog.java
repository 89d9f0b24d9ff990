/*
 * Builds a two-button confirm dialog entirely in code: a white vertical panel with a centred
 * message above a row of two equal-width buttons, inside a title-less Dialog with a transparent
 * window. Callers set the texts and a listener, then call show. Both buttons only forward to the
 * listener, which must call cancel itself to close the dialog.
 */
package com.welvatro.hm_FrameWork.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a message and two buttons (left usually cancel, right confirm). A click calls the
 * OnButtonListener, which decides whether to cancel the dialog.
 */
public class HemaButtonDialog {
	private Dialog dialog;
	private TextView textView;
	private Button leftButton;
	private Button rightButton;
	private OnButtonListener buttonListener;

	public HemaButtonDialog(Context context) {
		// Sizes are given in dp and multiplied by density: at density 2, the 16 dp padding is 32
		// px and the 280 dp minimum width is 560 px.
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (280 * density));

		textView = new TextView(context);
		textView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		// The message gets twice the side padding above and below.
		textView.setPadding(padding, padding * 2, padding, padding * 2);
		root.addView(textView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		leftButton = button(context, buttons);
		rightButton = button(context, buttons);
		root.addView(buttons);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a click does nothing and the dialog stays open.
				if (buttonListener != null)
					buttonListener.onLeftButtonClick(HemaButtonDialog.this);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener != null)
					buttonListener.onRightButtonClick(HemaButtonDialog.this);
			}
		});

		dialog = new Dialog(context);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		// The transparent window background leaves only the white root visible, without the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private Button button(Context context, LinearLayout parent) {
		Button button = new Button(context);
		button.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		// A width of 0 with weight 1 gives each button half the row, whatever its text.
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setRightButtonTextColor(int color) {
		rightButton.setTextColor(color);
	}

	public void setButtonListener(OnButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	public interface OnButtonListener {
		void onLeftButtonClick(HemaButtonDialog dialog);

		void onRightButtonClick(HemaButtonDialog dialog);
	}
}
