/*
 * Bundles what one request needs: its endpoint, its form parameters and optional upload files.
 * HemaNetWorker reads them on a background thread to build the POST, then calls parse on that same
 * thread with the decoded answer. Anything parse throws, checked or runtime, is reported as a
 * data-parse failure.
 */
package com.welvatro.hm_FrameWork;

import java.util.HashMap;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * One call of an endpoint: its form parameters and the files to upload with them (form field name
 * to local file path). HemaNetWorker posts it and hands the answer to parse, which reads the JSON
 * envelope described in HemaBaseResult; a task whose answer carries a list overrides parse to
 * return a HemaArrayResult or HemaPageArrayResult of its items.
 */
public class HemaNetTask extends XtomObject {
	private HemaHttpInfomation information;
	private HashMap<String, String> params;
	private HashMap<String, String> files;

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params) {
		this(information, params, null);
	}

	public HemaNetTask(HemaHttpInfomation information, HashMap<String, String> params,
			HashMap<String, String> files) {
		this.information = information;
		// A null params becomes an empty map so the form and multipart writers can iterate it;
		// files stays null, which the worker sends as a plain form post.
		this.params = params == null ? new HashMap<String, String>() : params;
		this.files = files;
	}

	public HemaHttpInfomation getHttpInformation() {
		return information;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	/** The files to upload, or null for a plain form post. */
	public HashMap<String, String> getFiles() {
		return files;
	}

	public HemaBaseResult parse(JSONObject json) throws DataParseException {
		return new HemaBaseResult(json);
	}
}
