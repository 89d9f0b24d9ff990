/*
 * Holds one merchant category entry as six strings: id, code, display value, sort key, tax rate
 * and maximum amount. They are set and read through plain accessors with no checks or conversion.
 */
package com.welvatro.hxl.Sshua.entity;

/**
 * POS的Mcc模型
 *
 */
public class PosMcc {

	private String mccid;
	private String mcc;
	private String value;
	private String taxsort;// 排序
	/**
	 * Stored as text like every other field, so callers must parse the rate and the limit before
	 * doing any arithmetic with them.
	 */
	private String tax;// 税率
	private String max;//最大额度

	public String getMccid() {
		return mccid;
	}

	public void setMccid(String mccid) {
		this.mccid = mccid;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTaxsort() {
		return taxsort;
	}

	public void setTaxsort(String taxsort) {
		this.taxsort = taxsort;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}


}
