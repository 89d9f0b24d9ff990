/*
 * Carries the outcome of a card purchase as three strings: a message, a result code and a
 * reference number. Each starts as an empty string, so a getter returns empty text rather than
 * null until its setter runs.
 */
package com.welvatro.hxl.Sshua.iso8583.iso8583package;

public class CardConsumerResult {

	private String message = "";
	private String ResultCode = "";
	private String Cankaohao = "";

	/**
	 * 设置消息
	 * 
	 * @param strMessage
	 */
	public void setMessage(String strMessage) {
		this.message = strMessage;
	}

	/**
	 * 获取消息
	 * 
	 * @return
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * 设置返回码
	 * 
	 * @param strResultCode
	 */
	public void setResultCode(String strResultCode) {
		this.ResultCode = strResultCode;
	}

	/**
	 * 获取返回码
	 * 
	 * @return
	 */
	public String getResultCode() {
		return this.ResultCode;
	}

	/**
	 * 设置参考号
	 * 
	 * @param strCankaohao
	 */
	public void setCankaohao(String strCankaohao) {
		this.Cankaohao = strCankaohao;
	}

	/**
	 * 获取参考号
	 * 
	 * @return
	 */
	public String getCankaohao() {
		return this.Cankaohao;
	}
}
