/*
 * Builds a full-screen popup once, in the constructor: a black FrameLayout holding the picture,
 * scaled to fit, and a centred spinner. show places the popup over rootView, and setImageURL
 * starts an asynchronous load through XtomImageWorker that hides the spinner when the load ends
 * either way. A click anywhere on the layout dismisses the popup.
 */
package com.welvatro.hm_FrameWork.view;

import java.net.MalformedURLException;
import java.net.URL;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Shows one picture full screen over rootView; a tap closes it.
 */
public class ShowLargeImageView {
	private Activity activity;
	private View rootView;
	private PopupWindow popup;
	private ImageView imageView;
	private ProgressBar progressBar;

	public ShowLargeImageView(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		FrameLayout layout = new FrameLayout(activity);
		layout.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(activity);
		layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The last argument makes the popup focusable, so it takes key events such as back while
		// it is shown.
		popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	public void show() {
		// rootView must already be attached to a window, since showAtLocation uses that window.
		popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	/** Loads the picture at url into the view; a bad address leaves the view empty. */
	public void setImageURL(String url) {
		try {
			// new URL parses before any loading starts, so a bad address throws
			// MalformedURLException and nothing is queued.
			new XtomImageWorker(activity).loadImage(new XtomImageTask(imageView, new URL(url), activity) {
				@Override
				public void success() {
					// The parent call runs first so the task still does its own work on success;
					// only then is the spinner hidden.
					super.success();
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void failed() {
					// The spinner is hidden and the view is left as it was.
					progressBar.setVisibility(View.GONE);
				}
			});
		} catch (MalformedURLException e) {
			Log.w("ShowLargeImageView", "bad image address " + url);
			progressBar.setVisibility(View.GONE);
		}
	}
}
