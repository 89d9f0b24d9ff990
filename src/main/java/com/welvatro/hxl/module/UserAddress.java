/*
 * Represents one delivery address, built either from a server JSON object or from values passed in
 * directly. The JSON path reads ten text fields, including id and position, and then logs the
 * record. The second constructor takes names and ids, leaves id and position null, and does not
 * log. namepath is the only derived value: the second constructor joins the province, city and
 * district names with commas, while the JSON path takes it as sent.
 */
package com.welvatro.hxl.module;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**收货地址*/
public class UserAddress extends XtomObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String tel;
	private String province_id;
	private String city_id;
	private String district_id;
	private String namepath;
	private String address;
	private String position;
	private String zipcode;

	public UserAddress(JSONObject jsonObject) throws DataParseException {
		if (jsonObject != null) {
			try {
				id = get(jsonObject, "id");
				name = get(jsonObject, "name");
				tel = get(jsonObject, "tel");
				province_id = get(jsonObject, "province_id");
				city_id = get(jsonObject, "city_id");
				district_id = get(jsonObject, "district_id");
				namepath = get(jsonObject, "namepath");
				address = get(jsonObject, "address");
				position = get(jsonObject, "position");
				zipcode = get(jsonObject, "zipcode");
				log_i(toString());
			} catch (JSONException e) {
				throw new DataParseException(e);
			}
		}
	}

	/**
	 * The three name parameters are used only to build namepath and are not stored separately, so
	 * the getters expose only the joined string and the ids.
	 */
	public UserAddress(String name, String tel, String province_name,
			String city_name, String district_name, String address,
			String province_id, String city_id, String district_id, String zipcode) {
		super();
		this.name = name;
		this.tel = tel;
		// Plain concatenation: names "A", "B" and "C" give "A,B,C", and a null name appears as the
		// text "null" in its slot.
		this.namepath = province_name + "," + city_name + "," + district_name;
		this.address = address;
		this.province_id = province_id;
		this.city_id = city_id;
		this.district_id = district_id;
		this.zipcode = zipcode;
	}

	@Override
	public String toString() {
		return "UserAddress [id=" + id
				+ ", name=" + name
				+ ", tel=" + tel
				+ ", province_id=" + province_id
				+ ", city_id=" + city_id
				+ ", district_id=" + district_id
				+ ", namepath=" + namepath
				+ ", address=" + address
				+ ", position=" + position
				+ ", zipcode=" + zipcode
				+ "]";
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getProvince_id() {
		return province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public String getDistrict_id() {
		return district_id;
	}

	public String getNamepath() {
		return namepath;
	}

	public String getAddress() {
		return address;
	}

	public String getPosition() {
		return position;
	}

	public String getZipcode() {
		return zipcode;
	}

}
