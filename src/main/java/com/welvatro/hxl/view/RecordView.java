/*
 * Push-to-talk recording dialog. Touching the key starts a MediaRecorder that writes an AMR file
 * into the temp folder. Lifting or cancelling the touch stops it, closes the dialog and reports
 * the result. The start time taken in startRecord drives both the rounded-up duration and the
 * one-second check in stopRecord.
 */
package com.welvatro.hxl.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * The voice recorder of the chat: a dialog with one key. Holding it records, releasing it ends the
 * recording and hands its file and length in seconds to the RecordListener; a recording shorter
 * than a second, or one that could not be made, hands a null path.
 */
public class RecordView extends Dialog {
	private final Activity mActivity;
	private final TextView key;
	private RecordListener recordListener;
	private MediaRecorder recorder;
	private String path;
	private long start;

	public interface RecordListener {
		void OnFinished(String path, String duration);
	}

	public RecordView(Activity activity) {
		super(activity);
		mActivity = activity;
		setTitle("语音");
		key = new TextView(activity);
		key.setGravity(Gravity.CENTER);
		key.setPadding(40, 60, 40, 60);
		key.setTextSize(18);
		showPressed(false);
		key.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only press, release and cancel are handled; moves are ignored, so sliding off
				// the key still ends the recording only on release or cancel.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					startRecord();
				else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL)
					stopRecord();
				// Consuming every event keeps the later up and cancel events coming to this
				// listener after the down.
				return true;
			}
		});
		setContentView(key);
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	private void showPressed(boolean pressed) {
		key.setText(pressed ? "松开 发送" : "按住 说话");
		key.setTextColor(pressed ? Color.WHITE : Color.BLACK);
		key.setBackgroundColor(pressed ? Color.rgb(0x2e, 0x7d, 0x32) : Color.rgb(0xe0, 0xe0, 0xe0));
	}

	private void startRecord() {
		showPressed(true);
		// Each press gets a new name built from the time and a counter, so two presses write to
		// different files.
		path = XtomFileUtil.getTempFileDir(mActivity) + XtomBaseUtil.getFileName() + ".amr";
		start = System.currentTimeMillis();
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecord() {
		showPressed(false);
		dismiss();
		// Rounds up to whole seconds: 1001 ms gives (1001 + 999) / 1000 = 2.
		long seconds = (System.currentTimeMillis() - start + 999) / 1000;
		// A null recorder means startRecord failed to prepare or start, so there is nothing to
		// stop.
		boolean made = recorder != null;
		if (made)
			try {
				// A RuntimeException from stop counts as a failed recording; the finally releases
				// the recorder either way.
				recorder.stop();
			} catch (RuntimeException e) {
				made = false;
			} finally {
				recorder.release();
				recorder = null;
			}
		// A recording under a second, or a failed one, has its file deleted, and the listener gets
		// a null path with "0". A 1500 ms press passes and reports "2".
		if (!made || System.currentTimeMillis() - start < 1000) {
			new File(path).delete();
			recordListener.OnFinished(null, "0");
		} else
			recordListener.OnFinished(path, String.valueOf(seconds));
	}
}
