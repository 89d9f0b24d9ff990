/*
 * Parses one JSON object and copies each top-level key, with its value's string form, into a new
 * HashMap, so key order is not kept. Any JSON syntax error is rethrown as SAXException.
 */
package com.welvatro.hxl.Sshua.net.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

/**
 * 把 JSON 对象报文拆成键值对, 值一律取其字符串形式
 */
public class Jsonparse {

    /**
     * @throws SAXException 报文不是 JSON 对象
     */
    public HashMap<String, String> parse(String message) throws SAXException, ParserConfigurationException {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(message);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // The JSONException is kept as the cause, so the parse error stays available to
            // callers.
            throw new SAXException(e);
        }
        return map;
    }
}
