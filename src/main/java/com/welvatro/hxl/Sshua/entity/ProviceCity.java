/*
 * Holds one row of a code table with owner, key, type, value, description and reserve columns. The
 * six-argument constructor fills every column at once, and the upper-case-named accessors read or
 * replace single columns, with no checks.
 */
package com.welvatro.hxl.Sshua.entity;

/**
 * 在线审核模型
 *
 */
public class ProviceCity {
	/** 行业号 **/
	private String OWNER;
	/** 键或者区县 **/
	private String KEY;
	/** 名称 **/
	private String TYPE;
	/** 名称简写 **/
	private String VALUE;
	/** 描述 ***/
	private String DESCR;
	/** 预留 **/
	private String RESERVE;

	public String getOWNER() {
		return OWNER;
	}

	/**
	 * This is the only constructor, so every instance must be built with all six values; any of
	 * them may be null, since none is checked.
	 */
	public ProviceCity(String oWNER, String kEY, String tYPE, String vALUE,
			String dESCR, String rESERVE) {
		super();
		OWNER = oWNER;
		KEY = kEY;
		TYPE = tYPE;
		VALUE = vALUE;
		DESCR = dESCR;
		RESERVE = rESERVE;
	}

	public void setOWNER(String OWNER) {
		this.OWNER = OWNER;
	}

	public String getKEY() {
		return KEY;
	}

	public void setKEY(String KEY) {
		this.KEY = KEY;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String VALUE) {
		this.VALUE = VALUE;
	}

	public String getDESCR() {
		return DESCR;
	}

	public void setDESCR(String DESCR) {
		this.DESCR = DESCR;
	}

	public String getRESERVE() {
		return RESERVE;
	}

	public void setRESERVE(String RESERVE) {
		this.RESERVE = RESERVE;
	}
}
