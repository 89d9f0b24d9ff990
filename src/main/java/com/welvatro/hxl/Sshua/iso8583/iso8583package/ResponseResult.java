/*
 * Both setters discard their argument, so nothing is stored.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

public class ResponseResult {

	public void setMessage(String string) {
	}

	public void setResultCode(String string) {
	}

}
