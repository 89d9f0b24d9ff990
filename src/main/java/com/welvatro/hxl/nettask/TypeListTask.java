/*
 * Builds the result for the type_list request on top of the HemaNetTask base, passing the given
 * information and params through. Its parse turns the JSON answer into a page result whose items
 * are TypeInfor objects.
 */
package com.welvatro.hxl.nettask;

import java.util.HashMap;

import org.json.JSONObject;

import com.welvatro.hm_FrameWork.HemaHttpInfomation;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hm_FrameWork.result.HemaPageArrayResult;
import com.welvatro.hxl.module.TypeInfor;

import xtom.frame.exception.DataParseException;

/**
 * The type_list request; its answer is a page of TypeInfor.
 */
public class TypeListTask extends HemaNetTask {

	public TypeListTask(HemaHttpInfomation information, HashMap<String, String> params) {
		super(information, params);
	}

	@Override
	public HemaBaseResult parse(JSONObject json) throws DataParseException {
		return new HemaPageArrayResult<TypeInfor>(json) {
			@Override
			public TypeInfor parse(JSONObject item) throws DataParseException {
				// TypeInfor's DataParseException is declared here rather than caught.
				return new TypeInfor(item);
			}
		};
	}
}
