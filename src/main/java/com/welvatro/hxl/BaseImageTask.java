/*
 * Loads an image into an ImageView and adjusts it on delivery in one of two ways: it resizes the
 * view to a fixed width that keeps the image's aspect ratio, or it rounds the bitmap's corners
 * according to a flag string. The constructor chosen decides which adjustment applies, because
 * only one constructor sets screenWidth and only two set flag and size.
 */
package com.welvatro.hxl;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.net.URL;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomImageUtil;

/**
 * 圆角Bitmap设置、自动匹配控件高度
 * 
 */
public class BaseImageTask extends XtomImageTask {
	/**
	 * flag selects the rounding in setBitmap, and size is used only for flag "2". screenWidth
	 * stays 0 unless the screenWidth constructor sets it, and 0 turns resizing off.
	 */
	private String flag;
	private XtomImageTask.Size size;
	private int screenWidth;
	public BaseImageTask(ImageView iv, URL m_url, Object context, View fatherView) {
		super(iv, m_url, context, fatherView);
	}
	
	public BaseImageTask(ImageView iv, URL m_url, Object context,
						 View fatherView, XtomImageTask.Size size,String flag) {
		super(iv, m_url, context,fatherView);
		this.size = size;
		this.flag = flag;
	}

	public BaseImageTask(ImageView iv, URL m_url, Object context,
			XtomImageTask.Size size,String flag) {
		super(iv, m_url, context, size);
		this.size = size;
		this.flag = flag;
	}

	public BaseImageTask(ImageView iv, URL m_url, Object context, int screenWidth) {
		super(iv, m_url, context);
		this.screenWidth = screenWidth;
	}
	
	@Override
	public void success() {
		if (screenWidth > 0) {
			// Height is screenWidth * bitmapHeight / bitmapWidth, with the multiplication done
			// first to keep integer precision; for example, width 1080 and a 540x300 bitmap give
			// 1080*300/540 = 600.
			Bitmap bitmap = getBitmap();
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// 按屏幕宽度等比缩放高度
			int height = screenWidth * bitmapHeight / bitmapWidth;
			ViewGroup.LayoutParams params = getImageView().getLayoutParams();
			params.width = screenWidth;
			params.height = height;
			getImageView().setLayoutParams(params);
		}
		super.success();
	}
	
	@Override
	public void setBitmap(Bitmap bitmap) {
		// A null or unrecognised flag, as left by the constructors that do not take one, passes
		// the bitmap through unchanged.
		if("1".equals(flag)){
			Bitmap bit = XtomImageUtil.getRoundedCornerBitmap(bitmap, 9.0E7F);
			super.setBitmap(bit);
		}else if("0".equals(flag)){
			Bitmap bit = XtomImageUtil.getRoundedCornerBitmap(bitmap, 10.0F);
			super.setBitmap(bit);
		}else if("2".equals(flag)){
			Bitmap bit = ImageUtil.getRoundedCornerBitmap(bitmap,
                    size.getWidth(), size.getHeight(), 90000000);
			super.setBitmap(bit);
		}else {
			super.setBitmap(bitmap);
		}
	}
}
