/*
 * Shows a dialog with date and time pickers preset from a stored start value, and on confirm
 * writes the picked moment into the given text view. The start value is parsed with one shared
 * formatter; a null or unparseable value leaves the pickers at the current time. Nothing is
 * written if the dialog is cancelled.
 */
package com.welvatro.hxl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvatro.hxl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：选好后把"yyyy-MM-dd HH:mm"写进给定的文本框。
 * initDateTime 为同样格式的初始时间，为空时从现在开始。
 */
public class DateTimePickerDialogUtil {
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	private Activity activity;
	private String initDateTime;

	public DateTimePickerDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null) {
			try {
				calendar.setTime(FORMAT.parse(initDateTime));
			} catch (ParseException e) {
				// 格式不对时从现在开始
			}
		}
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// Calendar and DatePicker both count months from zero, so the month passes through
		// unchanged.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		// show() is called before returning, so the caller gets a dialog that is already on
		// screen.
		return new AlertDialog.Builder(activity).setTitle("选择时间").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The picker month is zero-based, hence the +1, and %02d pads each field:
						// month index 0, hour 9 and minute 5 become "01" and "09:05".
						inputDate.setText(String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getHour(),
								timePicker.getMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
