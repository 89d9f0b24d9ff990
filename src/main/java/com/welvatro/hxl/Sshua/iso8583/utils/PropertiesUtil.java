/*
 * Reads and writes settings in one properties file under a fixed app data directory, through a
 * single static Properties object that all callers share. Constructing an instance loads the file.
 * After that, getValue reads from memory, and WriteValue updates memory and then writes every
 * entry back to the file.
 */
package com.welvatro.hxl.Sshua.iso8583.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 属性文件读写.
 * 
 */
public class PropertiesUtil {
	@SuppressLint("SdCardPath")
	private static  String PROPERTY_PATH ="/data/data/com.androidos.jhl.com/JLPay";

	/**
	 * Never reassigned, so it is never null, and the null check in getValue does not trigger a
	 * load.
	 */
	private static Properties props = new Properties();

	private String pathfileName = "";

	/**
	 * The argument is ignored; each construction reloads the same fixed file into the shared
	 * props.
	 */
	public PropertiesUtil(String properetiesFileName) {
		pathfileName = PROPERTY_PATH;
		readProperties(pathfileName);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static boolean mkdirs(File file){
		if( file == null )return false;
		// Returns true only if the path is a directory afterwards, so a plain file at that path
		// gives false.
		if( !file.exists() || !file.isDirectory() )file.mkdirs();
		if( file.isDirectory() )return true;
		return false;
	}

	/**
	 * @param pathname 路径名
	 * @return 创建文件夹是否成功
	 */
	public static boolean setOutputDir(String pathname){
		File file = new File(pathname);
		return mkdirs( file );
	}

	/**
	 * @param fileName
	 *            未使用,始终读取固定路径下的properties.properties
	 */
	private static void readProperties(String fileName) {
		try {
			setOutputDir(PROPERTY_PATH);
			String fileName1 = "properties.properties";
			FileInputStream fis = new FileInputStream(PROPERTY_PATH + "/"
					+ fileName1);
			// A missing or unreadable file is only printed, and props keeps whatever it already
			// held.
			props.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取属性文件中相应键的值
	 * 
	 * @param key
	 *            主键
	 * @return String
	 */

	public static String getValue(String key) {
			if (props == null)
				readProperties("");

			String tmp = props.getProperty(key);
			return tmp;
	}


	/**
	 * 读取全部属性,以Map返回
	 * 
	 * @return Map
	 */
	public Map getAllProperty() {
		Map map = new HashMap();
		Enumeration enu = props.propertyNames();
		while (enu.hasMoreElements()) {
			String key = (String) enu.nextElement();
			String value = props.getProperty(key);
			map.put(key, value);
		}
		return map;
	}

	/**
	 * 打印配置文件内容
	 */
	public static void printProperties() {

		props.list(System.out);
	}

	public static void WriteValue(String key, String value) {
		try {
			FileOutputStream fos;
			setOutputDir(PROPERTY_PATH);
			String pathName = PROPERTY_PATH+"/properties.properties";
			// Opened in append mode, so each write adds a full copy of all entries. When the file
			// is loaded, later copies override earlier ones for the same key.
			fos = new FileOutputStream(pathName, true);
			props.setProperty(key, value);
			props.store(fos, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

	}
}
