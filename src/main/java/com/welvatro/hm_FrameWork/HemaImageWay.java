/*
 * Starts the album picker or the camera for a result and remembers where a camera shot will be
 * written. Both launches go through mContext as an Activity, so the result arrives in that
 * screen's onActivityResult under the request code given here. camera must run before
 * getCameraImage, which returns null until then, and each camera call replaces the remembered
 * path.
 */
package com.welvatro.hm_FrameWork;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

/**
 * Lets the user take a picture or pick one from the album for the screen mContext. show offers
 * the two; the album pick comes back to the screen's onActivityResult under albumRequestCode
 * (its data Uri names the picture), the camera shot under cameraRequestCode, after which
 * getCameraImage is the shot's file path. A screen overrides album to use its own picker.
 */
public class HemaImageWay {
	protected Context mContext;
	protected int albumRequestCode;
	protected int cameraRequestCode;
	/**
	 * The path set by the latest camera() call.
	 */
	private String cameraImage;

	public HemaImageWay(Context mContext, int albumRequestCode, int cameraRequestCode) {
		this.mContext = mContext;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	public void show() {
		new AlertDialog.Builder(mContext)
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the first item and opens the camera; any other choice opens
						// the album.
						if (which == 0)
							camera();
						else
							album();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Public so a screen can override it with its own picker; mContext must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	public void album() {
		Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		((Activity) mContext).startActivityForResult(it, albumRequestCode);
	}

	public void camera() {
		// The path is fixed before launch and passed in EXTRA_OUTPUT, so the camera app writes
		// there and getCameraImage reports this same path afterwards.
		cameraImage = XtomFileUtil.getTempFileDir(mContext) + XtomBaseUtil.getFileName() + ".jpg";
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImage)));
		((Activity) mContext).startActivityForResult(it, cameraRequestCode);
	}

	/** The file the last camera shot was written to. */
	public String getCameraImage() {
		return cameraImage;
	}
}
