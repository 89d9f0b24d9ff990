/*
 * Parses one image entry from a JSON object, holding imgurl and imgurlbig as read-only strings.
 * HouseKeepingDetailInfor builds one of these for each imgItems element. A JSONException becomes a
 * DataParseException, and a null object leaves both fields null.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**图片*/
public class ImageContentInfor extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imgurl;
	private String imgurlbig;

	public ImageContentInfor(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				imgurl = get(jsonObject, "imgurl");
				imgurlbig = get(jsonObject, "imgurlbig");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "ImageContentInfor [imgurl=" + imgurl
				+ ", imgurlbig=" + imgurlbig
				+ "]";
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getImgurlbig() {
		return imgurlbig;
	}

}
